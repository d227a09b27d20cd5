/*
 * Binds each device detail entry to a list row, showing typeName and loading imageSrc with Glide
 * into the row's image; the starting list is passed in through the constructor.
 */
package com.melrirex.superApp.main.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceListDetailBean

class DetailAdapter(detailBeans: MutableList<DeviceListDetailBean>) : BaseQuickAdapter<DeviceListDetailBean, BaseViewHolder>(R.layout.layout_item_type_list,detailBeans) {
    override fun convert(holder: BaseViewHolder, item: DeviceListDetailBean) {
        holder.setText(R.id.tv_device_name,item.typeName)
        // Glide is tied to the adapter's context.
        Glide.with(context).load(item.imageSrc).into(holder.getView<ImageView>(R.id.iv_type_img))
    }
}
