package com.melrirex.superihoco.info.activity

import android.content.pm.ActivityInfo
import android.view.WindowManager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.info.R

/**
 * Plays the extra "url" with the extra "title" in a full-screen player, in landscape. The
 * player's back and shrink buttons close the screen.
 */
class FullScreenActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_full_screen

    override fun initView() {
        super.initView()
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        val player = findViewById<JzvdStd>(R.id.videoplayer)
        player.setUp(intent.getStringExtra("url"), intent.getStringExtra("title"), Jzvd.SCREEN_FULLSCREEN)
        player.backButton.setOnClickListener { finish() }
        player.fullscreenButton.setOnClickListener { finish() }
        player.startVideo()
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }
}
