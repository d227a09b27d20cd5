/*
 * Holds one info item's detail fields, with creation and update times stored as Long values.
 */
package com.melrirex.superihoco.info.bean

data class InfoDetailBean(
    val id: Int,
    val platId: Int,
    val title: String,
    val imgUrl: String,
    val orderNum: Int,
    val publishStatus: Int,
    val content: String,
    val createTime: Long,
    val updateTime: Long
)
