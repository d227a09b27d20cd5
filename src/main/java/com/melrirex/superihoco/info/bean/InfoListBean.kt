/*
 * Holds one page of info items together with its paging state.
 */
package com.melrirex.superihoco.info.bean

data class InfoListBean(
    val pageNum: Int,
    val size: Int,
    val total: String,
    val hasNextPage: Boolean,
    val list: MutableList<InfoListDetailBean>
)
