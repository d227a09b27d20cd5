/*
 * Renders health-knowledge articles as item_health_knowleg rows, each with a cover image loaded
 * from imgUrl and the article title. The adapter starts with an empty list that callers fill.
 */
package com.melrirex.scenes.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetHealthKnowledgeResponse

class HealthListAdapter : BaseQuickAdapter<GetHealthKnowledgeResponse.HealthBean, BaseViewHolder>(R.layout.item_health_knowleg, mutableListOf<GetHealthKnowledgeResponse.HealthBean>()) {
    override fun convert(holder: BaseViewHolder, item: GetHealthKnowledgeResponse.HealthBean) {
        // The image goes into this holder's imageIv, so a recycled row gets the current item's
        // cover.
        GlideEngine.createGlideEngine()!!.loadImage(
            context,
            item.imgUrl, holder.getView(R.id.imageIv)
        )
        holder.getView<ImageView>(R.id.imageIv)

        holder.setText(R.id.titleTv, item.title.printNoNull())
    }

}
