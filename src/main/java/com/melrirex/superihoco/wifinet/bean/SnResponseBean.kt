/*
 * Immutable value holding three strings, cmd, code and sn, with generated equality.
 */
package com.melrirex.superihoco.wifinet.bean

data class SnResponseBean(
    val cmd: String,
    val code: String,
    val sn: String,
)
