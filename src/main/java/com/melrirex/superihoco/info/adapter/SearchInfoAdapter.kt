/*
 * Binds search results to rows that show only the title and an image. Glide loads the image from
 * the bean's image URL.
 */
package com.melrirex.superihoco.info.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superihoco.info.R
import com.melrirex.superihoco.info.bean.InfoListDetailBean

class SearchInfoAdapter(list: List<InfoListDetailBean>)
    : BaseQuickAdapter<InfoListDetailBean, BaseViewHolder>(R.layout.layout_item_search_info, null) {

    override fun convert(holder: BaseViewHolder, item: InfoListDetailBean) {
        holder.setText(R.id.tv_info_title, item.title)
        // The image is loaded on every bind, so a recycled row gets the new item's picture.
        Glide.with(context).load(item.imgUrl).into(holder.getView<ImageView>(R.id.iv_info))
    }
}
