/*
 * Reuses the service-order layout for a suggestion screen. It swaps in the suggestion icon and
 * title, hides both tips, adds a SuggestFragment, and makes the commit button call that fragment's
 * commitAdvice.
 */
package com.melrirex.superihoco.service.activity

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.melrirex.base.base.BaseActivity
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.fragment.SuggestFragment

/**
 * 建议
 */
class SuggestActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_server
    private lateinit var suggestFragment: SuggestFragment

    override fun initView() {
        super.initView()

        findViewById<ImageView>(R.id.iv_type).setImageResource(R.drawable.icon_suggest_server)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.suggestions)
        findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
        findViewById<TextView>(R.id.tv_install_tip).visibility = View.GONE

        // Assigned before the commit listener is set, because that listener reads the lateinit
        // field.
        suggestFragment = SuggestFragment()
        supportFragmentManager.beginTransaction().add(R.id.fl_content, suggestFragment).commitAllowingStateLoss()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener {
            suggestFragment.commitAdvice()
        }
    }
}
