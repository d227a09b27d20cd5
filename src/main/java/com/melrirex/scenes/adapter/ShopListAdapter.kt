/*
 * Shows shops as item_shop_info rows with name, address and the distance text supplied with each
 * item. The adapter starts with an empty list.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetShopInfoResponse

class ShopListAdapter : BaseQuickAdapter<GetShopInfoResponse, BaseViewHolder>(R.layout.item_shop_info, mutableListOf<GetShopInfoResponse>()) {
    public var longitude = ""
    public var latitude = ""
    override fun convert(holder: BaseViewHolder, item: GetShopInfoResponse) {
        // A null or empty distance shows a fixed placeholder text. Any other value is shown
        // exactly as received, with no unit added.
        if (item.distance.isNullOrEmpty()) {
            holder.setText(R.id.distanceTv, "暂无数据")
        } else {
            holder.setText(R.id.distanceTv, item.distance)
        }
        holder.setText(R.id.nameTv, item.name.printNoNull())
            .setText(R.id.addrTv, item.addr.printNoNull())
    }

}
