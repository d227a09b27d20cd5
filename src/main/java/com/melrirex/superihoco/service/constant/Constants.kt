/*
 * Request code, result code and bundle key shared by order screens.
 */
package com.melrirex.superihoco.service.constant

object Constants {
    const val RAT = 1001

    const val DELETE_ORDER = 100

    const val INFO_DETAIL_BEAN = "detailBean"
}
