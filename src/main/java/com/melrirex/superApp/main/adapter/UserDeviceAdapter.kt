/*
 * Lists the user's devices with a name, type, image, an edit-mode checkbox, a share or disabled
 * badge, a QR code button and a connected highlight. Each checkbox's state comes from isShowEdit,
 * isAllSelect and item.checked. Turning edit mode off also clears select-all. Checkbox changes and
 * QR taps go to listeners set by the host, and check writes item.checked and redraws that one row.
 */
package com.melrirex.superApp.main.adapter

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.UserDeviceBean
import com.melrirex.supper.basecommon.data.DataManager

class UserDeviceAdapter : BaseQuickAdapter<UserDeviceBean, BaseViewHolder>(R.layout.layout_item_main) {
    /**
     * Select-all is cleared on every false assignment, but rows are redrawn only when the mode
     * actually changes.
     */
    var isShowEdit = false
        set(value) {
            if (!value) isAllSelect = false //  没有编辑模式就全不选
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }
    private var isAllSelect = false //  是否全选
    private var onCheckChangeListener: OnCbCheckChangeListener? = null
    private var onQrcodeListener: OnQrcodeListener? = null

    override fun convert(holder: BaseViewHolder, item: UserDeviceBean) {
        // A null name falls back to categoryName.
        holder.setText(R.id.tv_name, item.name ?: item.categoryName)

        holder.setText(R.id.tv_type, item.typeName)
        Glide.with(context).load(item.imageSrc).into(holder.getView<ImageView>(R.id.iv_chair))
        holder.setVisible(R.id.cb_item, isShowEdit)
        val cbItem: CheckBox = holder.getView(R.id.cb_item)
        cbItem.setOnCheckedChangeListener { _, isChecked ->
            onCheckChangeListener?.onCheckChange(isChecked, item)
        }
        // Outside edit mode the box is unchecked; in edit mode select-all wins, otherwise the
        // item's own checked flag is shown.
        if (!isShowEdit) {
            cbItem.isChecked = false
        } else {
            if (isShowEdit && isAllSelect) {
                cbItem.isChecked = true
            } else {
                cbItem.isChecked = item.checked
            }
        }

        val ivPermission: ImageView = holder.getView(R.id.iv_permission)
        // The badge appears only for devices with a quoteUserDeviceId: enable equal to 1 shows the
        // share icon, and any other value shows the disabled icon.
        if (item.quoteUserDeviceId == null) {
            ivPermission.visibility = View.GONE
        } else {
            ivPermission.visibility = View.VISIBLE
            if (item.enable == 1) {
                ivPermission.setImageResource(R.drawable.icon_share)
            } else {
                ivPermission.setImageResource(R.drawable.icon_disable)
            }
        }

        holder.getView<View>(R.id.iv_qrcode).setOnClickListener {
            onQrcodeListener?.onQrcodeClick(bean = item)
        }
        // Bluetooth devices get no QR code button.
        holder.setGone(R.id.iv_qrcode, item.netMethod == "bluetooth")
        when (item.netMethod) {
            "wifi", "qrcode" -> {
                // Any nonzero connStatus highlights the row; 0 leaves it unselected.
                holder.getView<ImageView>(R.id.iv_bg).isSelected = item.connStatus != 0
            }
            "bluetooth" -> {
                // Bluetooth rows without a name are shown unselected, whatever the reused view held.
                if (item.bluetoothName.isNullOrEmpty()) {
                    holder.getView<ImageView>(R.id.iv_bg).isSelected = false
                    return
                }
                val iv_bg = holder.getView<ImageView>(R.id.iv_bg)
                val mac = DataManager.getInstance().bleDevice?.device?.address
                // The row is highlighted when the current BLE device's address equals androidUuid;
                // a null address matches only a null androidUuid.
                iv_bg.isSelected = mac.equals(item.androidUuid)
            }
        }
    }

    /**
     * Setting this redraws every row but leaves each item's checked flag unchanged.
     */
    var selectAll: Boolean
        get() = isAllSelect
        set(selectAll) {
            isAllSelect = selectAll
            notifyDataSetChanged()
        }

    fun setOnCheckChangeListener(listener: OnCbCheckChangeListener) {
        this.onCheckChangeListener = listener
    }

    fun setOnQrcodeListener(listener: OnQrcodeListener) {
        this.onQrcodeListener = listener
    }

    interface OnCbCheckChangeListener {
        fun onCheckChange(isChecked: Boolean, item: UserDeviceBean)
    }

    interface OnQrcodeListener {
        fun onQrcodeClick(bean: UserDeviceBean)
    }

    /**
     * The flag is stored on the item so it survives rebinding; only that row is redrawn.
     */
    fun check(position: Int, isCheck: Boolean) {
        getItem(position).checked = isCheck
        notifyItemChanged(position)
    }

}
