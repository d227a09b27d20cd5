/*
 * Binds each shared-device record to an item_device_share row, showing its type image, its name
 * and how many times it is shared. It also registers the row's bt view for child clicks, so the
 * host screen can react to the button.
 */
package com.melrirex.scenes.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

class DeviceShareListAdapter(list: MutableList<GetDeviceShareManagerResponse>) : BaseQuickAdapter<GetDeviceShareManagerResponse, BaseViewHolder>(R.layout.item_device_share, list) {
    override fun convert(holder: BaseViewHolder, item: GetDeviceShareManagerResponse) {
        // Registration runs on each bind, and the child-click listener that the adapter's owner
        // sets receives the tapped position.
        addChildClickViewIds(R.id.bt)
        // No load is started for a device without deviceTypeImg; its row shows no image.
        item.deviceTypeImg?.let { GlideEngine.createGlideEngine()!!.loadImage(context, it, holder.getView(R.id.imageIv)) }
        holder.setText(R.id.nameTv, item.userDeviceName.printNoNull())
            .setText(R.id.shareNumberTv, item.sharedTotal.printNoNull())

    }

}
