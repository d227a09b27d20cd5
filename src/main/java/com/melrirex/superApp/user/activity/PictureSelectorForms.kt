package com.melrirex.superApp.user.activity

import com.luck.picture.lib.PictureSelectionModel

/** PictureSelector 2.7 dropped glideOverride; its image engine sizes the grid thumbnails itself. */
fun PictureSelectionModel.glideOverride(width: Int, height: Int): PictureSelectionModel = this
