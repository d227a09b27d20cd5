/*
 * List adapter for scanned BLE devices. It starts with an empty list and shows each device's name
 * in a row.
 */
package com.melrirex.bleconnect.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.base.utils.printNoNull
import com.melrirex.bleconnect.R
import com.melrirex.supper.basecommon.bean.BleDeviceBean

class ScanBleListAdapter :
    BaseQuickAdapter<BleDeviceBean, BaseViewHolder>(R.layout.item_dialog_bottom_scan_ble_list, ArrayList()) {

    override fun convert(holder: BaseViewHolder, item: BleDeviceBean) {

        holder.setText(R.id.nameTv, item.bleName.printNoNull())
        // The selection mark is hidden on every bind; ScanBleListDialog toggles it directly on the
        // row views.
        holder.setVisible(R.id.iv_select, false)
    }
}
