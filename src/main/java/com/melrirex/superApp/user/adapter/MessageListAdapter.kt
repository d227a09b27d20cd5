/*
 * Binds each share record to one row of item_user_message. A row shows a sentence built from the
 * sender's mobile and the device name, a status word, and accept and refuse buttons.
 */
package com.melrirex.superApp.user.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.user.R
import com.melrirex.superApp.user.bean.response.GetDeviceShareResponse

/** A share message: who shares which device; waiting ones offer accept and refuse. */
class MessageListAdapter(data: MutableList<GetDeviceShareResponse>) :
    BaseQuickAdapter<GetDeviceShareResponse, BaseViewHolder>(R.layout.item_user_message, data) {

    override fun convert(holder: BaseViewHolder, item: GetDeviceShareResponse) {
        holder.setText(R.id.tv_message_content, context.getString(R.string.share_message, item.mobile, item.deviceName))
        holder.setText(R.id.tv_message_status, context.getString(
            when (item.status) {
                1 -> R.string.share_accepted
                2 -> R.string.share_refused
                else -> R.string.share_waiting
            }
        ))
        // setGone hides a view when its flag is true, so both buttons appear only for status 0.
        holder.setGone(R.id.acceptBt, item.status != 0)
        holder.setGone(R.id.refuseBt, item.status != 0)
    }
}
