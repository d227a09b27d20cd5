package com.melrirex.superApp.main.bean

/**
 * 句子
 **/
data class SentenceBean(
    val id: Int,
    val sentenceTimeId: Int,
    val content: String,
    var createTime: Long?,
    val updateTime: Long?
)
