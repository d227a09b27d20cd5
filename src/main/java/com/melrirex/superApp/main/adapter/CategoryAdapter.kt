/*
 * Shows device categories as a row of labels with exactly one highlighted: the row whose position
 * equals pos gets white text on a rounded background, and every other row gets black text and no
 * background. setCurrentItem moves the highlight and rebinds all rows.
 */
package com.melrirex.superApp.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superApp.main.R
import com.melrirex.superApp.main.bean.DeviceCategoryBean

class CategoryAdapter : BaseQuickAdapter<DeviceCategoryBean, BaseViewHolder>(R.layout.layout_item_device_type) {

    /**
     * Starts at 0, so the first category is highlighted until setCurrentItem is called.
     */
    private var pos = 0
    override fun convert(holder: BaseViewHolder, item: DeviceCategoryBean) {
        holder.setText(R.id.tv_device_category, item.name)
        if (pos == getItemPosition(item)) {
            holder.setTextColorRes(R.id.tv_device_category, R.color.white)
            holder.setBackgroundResource(R.id.tv_device_category, R.drawable.shape_bg_17bb_r25)
        } else {
            holder.setTextColorRes(R.id.tv_device_category, R.color.black)
            // Resource 0 removes the background, so a recycled row does not keep the highlight.
            holder.setBackgroundResource(R.id.tv_device_category, 0)
        }
    }

    fun setCurrentItem(pos: Int) {
        this.pos = pos
        notifyDataSetChanged()
    }


}
