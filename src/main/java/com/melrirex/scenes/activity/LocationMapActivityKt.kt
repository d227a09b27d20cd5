package com.melrirex.scenes.activity

/**
 * Returned instead of RESULT_OK; callers must compare resultCode with this value.
 */
const val RESULT_CODE = 2001
