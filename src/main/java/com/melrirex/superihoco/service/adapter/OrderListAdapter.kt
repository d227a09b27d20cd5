/*
 * Binds each OrderListBean to an order-list row. serviceType picks the icon and label, the order
 * number is appended to a localized prefix, and orderStatus decides whether the action button
 * shows and what it says.
 */
package com.melrirex.superihoco.service.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melrirex.superihoco.service.R
import com.melrirex.superihoco.service.bean.response.OrderListBean

class OrderListAdapter(list: MutableList<OrderListBean>) :
    BaseQuickAdapter<OrderListBean, BaseViewHolder>(R.layout.layout_item_order_list, list) {

    /**
     * Indexed by serviceType 0, 1, 2. This array and typeTexts must keep the same order.
     */
    private val typeImgs = arrayOf(
        R.drawable.icon_install_list,
        R.drawable.icon_move_list,
        R.drawable.icon_fix_list
    )
    private val typeTexts = arrayOf(
        R.string.install_server,
        R.string.move_server,
        R.string.fix_server
    )

    override fun convert(holder: BaseViewHolder, item: OrderListBean) {
        holder.setImageResource(R.id.iv_server_type, typeImgs[item.serviceType])
            .setText(R.id.tv_server_type, typeTexts[item.serviceType])
            ?.setText(R.id.tv_order_num, context.getString(R.string.order_num) + item.orderNo)
        // Status 0 hides the button. Any status other than 1 or 2 shows it without setting its
        // text here.
        holder.setVisible(R.id.tv_action, item.orderStatus != 0)
        when (item.orderStatus) {
            1 -> {
                holder.setText(R.id.tv_action, R.string.go_evaluation)
            }
            2 -> {
                holder.setText(R.id.tv_action, R.string.watch_evaluation)
            }
        }
    }
}
