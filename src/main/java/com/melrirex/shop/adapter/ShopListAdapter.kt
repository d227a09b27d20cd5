/*
 * Binds each mall article to a grid cell of item_shop: its image is loaded from imgUrl into
 * imageIv through the shared Glide engine, and its title goes through printNoNull into titleTv.
 * The list starts empty and is filled by the fragment.
 */
package com.melrirex.shop.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.printNoNull
import com.melrirex.shop.R
import com.melrirex.shop.bean.GetArticleMallResponse

class ShopListAdapter :
    BaseQuickAdapter<GetArticleMallResponse.ArticleMallBean, BaseViewHolder>(
        R.layout.item_shop,
        ArrayList()
    ) {


    override fun convert(holder: BaseViewHolder, item: GetArticleMallResponse.ArticleMallBean) {
        GlideEngine.createGlideEngine().loadImage(context, item.imgUrl, holder.getView(R.id.imageIv))

        holder.setText(
            R.id.titleTv,
            printNoNull(item.title)
        )
    }

}
