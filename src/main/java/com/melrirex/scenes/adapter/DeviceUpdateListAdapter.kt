/*
 * Shows devices returned by the upgrade check as item_device_update rows, with device image, name
 * and code. An update-notes block appears only when the item carries non-empty update content. The
 * adapter starts with an empty list that callers fill later.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.isEmptyStr
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceUpdateponse

class DeviceUpdateListAdapter : BaseQuickAdapter<GetDeviceUpdateponse, BaseViewHolder>(R.layout.item_device_update, mutableListOf<GetDeviceUpdateponse>()) {
    override fun convert(holder: BaseViewHolder, item: GetDeviceUpdateponse) {
        GlideEngine.createGlideEngine()!!.loadImage(context, item.deviceImg, holder.getView(R.id.imageIv))

        holder.setText(R.id.nameTv, item.deviceName.printNoNull())
        holder.setText(R.id.secondTitleTv, item.deviceCode.printNoNull())
        // The block needs both a non-null centerResult and non-empty updateContent. The else
        // branch hides the block so a recycled row does not keep notes from another device.
        if (item.centerResult != null && !item.centerResult!!.updateContent.isEmptyStr()) {
            holder.setVisible(R.id.updateContentLL, true)
            holder.setText(R.id.updateContentTv, item.centerResult!!.updateContent.printNoNull())
        } else {
            holder.setVisible(R.id.updateContentLL, false)
        }
    }

}
