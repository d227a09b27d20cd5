/*
 * Binds each info bean to a list row showing its image, title and formatted deploy time. It also
 * shows an inline player when the bean's video URL is not empty. Tapping that player's fullscreen
 * button opens FullScreenActivity with the video URL and title, and records the row in
 * curPlayPosition.
 */
package com.melrirex.superihoco.info.adapter

import android.content.Intent
import android.widget.ImageView
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.AppUtil
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.activity.FullScreenActivity
import com.melrirex.superihoco.info.bean.InfoListDetailBean

class InfoListAdapter(list: MutableList<InfoListDetailBean>)
    : BaseQuickAdapter<InfoListDetailBean, BaseViewHolder>(R.layout.layout_item_info, list) {
    /**
     * Stays -1 until a fullscreen button is tapped; only this adapter can write it, while callers
     * can read it.
     */
    var curPlayPosition = -1
        private set

    override fun convert(holder: BaseViewHolder, item: InfoListDetailBean) {
        GlideEngine.createGlideEngine().loadImage(context, item.imgUrl, holder.getView<ImageView>(R.id.iv_info))
        holder.setText(R.id.tv_info_title, item.title)
            .setText(R.id.tv_info_time, AppUtil.timeToDate(item.deployTime))
        // 视频播放
        if (!item.videoUrl.isEmptyStr()) {
            // Both branches set visibility because a recycled holder keeps whatever the row it
            // showed before had.
            holder.setVisible(R.id.videoplayer, true)
            val jzvdStd = holder.getView<JzvdStd>(R.id.videoplayer)
            jzvdStd.setUp(item.videoUrl, item.title, Jzvd.SCREEN_NORMAL)
            jzvdStd.fullscreenButton.setOnClickListener {
                val intent = Intent(context, FullScreenActivity::class.java)
                intent.putExtra("url", item.videoUrl)
                intent.putExtra("title", item.title)
                // The position is looked up in the data list when the button is tapped, not when
                // the row is bound.
                curPlayPosition = getItemPosition(item)
                context.startActivity(intent)
            }
            Glide.with(context).load(item.imgUrl).into(jzvdStd.posterImageView)
        } else {
            holder.setVisible(R.id.videoplayer, false)
        }
    }

}
