package com.melrirex.superApp.user.fragment

const val URL_ABOUT_US = "http://vendor-site.example/brand"
