/*
 * A mutable body for user feedback: the text, a type and four image fields, each null until set.
 */
package com.melrirex.superApp.user.bean.request

/** The images are Base64 text. */
class UserFeedBacksRequest {
    var content: String? = null
    var type: String? = null
    var image1: String? = null
    var image2: String? = null
    var image3: String? = null
    var image4: String? = null
}
