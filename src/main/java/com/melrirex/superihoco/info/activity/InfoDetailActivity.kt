/*
 * Shows one article. actionStart puts the id in the intent; initView registers an observer on the
 * view model's detail and then requests the detail by that id. Each delivered detail fills the
 * title, the formatted creation time, the picture and the HTML body.
 */
package com.melrirex.superihoco.info.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.melrirex.base.base.BaseViewModelActivity
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.viewmodel.InfoDetailViewModel

/**
 * One article: its title, date, picture and HTML content, fetched by the Int extra "id" (route
 * /info/activity_info_detail, or actionStart).
 */
class InfoDetailActivity : BaseViewModelActivity<InfoDetailViewModel>() {

    companion object {
        fun actionStart(context: Context, id: Int) {
            val intent = Intent(context, InfoDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_info_detail

    override fun setVMClass(): Class<InfoDetailViewModel> = InfoDetailViewModel::class.java

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.info_detail))
        stateObserver(true)
        viewModel.infoDetailBean.observe(this) {
            findViewById<TextView>(R.id.tv_info_title).text = it.title
            findViewById<TextView>(R.id.tv_info_time).text = AppUtil.timeToDate(it.createTime)
            val image = findViewById<ImageView>(R.id.iv_info)
            // An empty image URL takes the picture out of the layout instead of leaving a blank
            // gap.
            if (it.imgUrl.isEmptyStr()) {
                image.visibility = View.GONE
            } else {
                GlideEngine.createGlideEngine().loadImage(this, it.imgUrl, image)
            }
            // The content is a string of HTML rendered as UTF-8, with no base URL and no history
            // URL.
            findViewById<WebView>(R.id.wv_content).loadDataWithBaseURL(null, it.content, "text/html", "utf-8", null)
        }
        // A missing extra gives id 0, which is still requested.
        viewModel.getInfoDetail(intent.getIntExtra("id", 0))
    }
}
