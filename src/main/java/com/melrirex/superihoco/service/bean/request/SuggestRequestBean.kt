/*
 * Carries a phone and text content; type and platCode default when omitted.
 */
package com.melrirex.superihoco.service.bean.request

data class SuggestRequestBean(
    val phone: Long,
    var content: String,
    val type: Int = 2,
    val platCode: String = "ihoco"
)
