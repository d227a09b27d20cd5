/*
 * Lists shops as item_location_shop_info rows showing name and address, and marks the chosen shop
 * with a red pin and red title. The choice lives in the item's own isSelect flag, so changing it
 * takes updating that flag and re-binding the row.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetShopInfoResponse

class LocationShopListAdapter : BaseQuickAdapter<GetShopInfoResponse, BaseViewHolder>(R.layout.item_location_shop_info, mutableListOf<GetShopInfoResponse>()) {
    override fun convert(holder: BaseViewHolder, item: GetShopInfoResponse) {
        holder.setText(R.id.titleTv, item.name.printNoNull())
            .setText(R.id.secondTitleTv, item.addr.printNoNull())
        // Each branch resets both the icon and the title color, since a recycled row may still
        // carry the selected look.
        if (item.isSelect) {
            holder.setImageResource(R.id.dingweiIv, R.drawable.red_location)
                .setTextColor(R.id.titleTv, context.getColor(R.color.colorRed))
        } else {
            holder.setImageResource(R.id.dingweiIv, R.drawable.img_yuanquan)
                .setTextColor(R.id.titleTv, context.getColor(R.color.black))
        }
    }

}
