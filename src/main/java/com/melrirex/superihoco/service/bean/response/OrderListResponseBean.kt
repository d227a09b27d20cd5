/*
 * Paged order-list response: page number, size, total, more-pages flag, and rows.
 */
package com.melrirex.superihoco.service.bean.response

data class OrderListResponseBean(
    val pageNum: Int,
    val size: Int,
    val total: Int,
    val hasNextPage: Boolean,
    val list: MutableList<OrderListBean>
)
