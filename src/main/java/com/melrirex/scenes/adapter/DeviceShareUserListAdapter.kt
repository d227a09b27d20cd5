/*
 * Binds each user a device is shared with to an item_device_share_user row, showing avatar,
 * nickname and mobile. The row's bt button takes its text, text color and background from the
 * user's deviceStatus.
 */
package com.melrirex.scenes.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.GlideEngine
import com.melrirex.base.utils.printNoNull
import com.melrirex.scenes.R
import com.melrirex.scenes.bean.GetDeviceShareManagerResponse

class DeviceShareUserListAdapter(list: MutableList<GetDeviceShareManagerResponse.SharedUserBean>) : BaseQuickAdapter<GetDeviceShareManagerResponse.SharedUserBean, BaseViewHolder>(R.layout.item_device_share_user, list) {
    override fun convert(holder: BaseViewHolder, item: GetDeviceShareManagerResponse.SharedUserBean) {
        // The image load runs only when the user has an avatar URL.
        if (item.userAvatar != null) {
            GlideEngine.createGlideEngine()!!.loadImage(
                context,
                item.userAvatar!!, holder.getView(R.id.imageIv)
            )
        }
        holder.setText(R.id.nameTv, item.userNickName.printNoNull())
            .setText(R.id.phoneTv, item.userMobile.printNoNull())
        // A status of 0 gives the release_limit label on an outlined style. Every other value,
        // including unknown ones, gives the forbidden label on a filled style. Both branches set
        // all three properties because a recycled row keeps whatever the previous item left on the
        // button.
        if (item.deviceStatus == 0) {
            holder.setText(
                R.id.bt, R.string.release_limit
            )?.setTextColor(
                R.id.bt, Color.parseColor("#17BB89")
            )?.setBackgroundResource(
                R.id.bt,
                R.drawable.shape_bg_white_stroke_17bb_r25
            )
        } else {
            holder.setText(
                R.id.bt, R.string.forbidden
            )?.setTextColor(
                R.id.bt, Color.parseColor("#fffefefe")
            )?.setBackgroundResource(
                R.id.bt,
                R.drawable.shape_bg_17bb_r25
            )
        }

    }

}
