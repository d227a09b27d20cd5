/*
 * The body of the share-answer PUT; id and status are strings and start null.
 */
package com.melrirex.superApp.user.bean.request

class PutDeviceShareRequest {
    var id: String? = null
    var status: String? = null
}
