/*
 * Suggestion payload with the submitter's mobile, editable text, and a platform code that defaults
 * to "ihoco".
 */
package com.melrirex.superihoco.service.bean.request

data class AdviceRequestBean(
    val mobile: String,
    var content: String,
    val platCode: String = "ihoco"
)
