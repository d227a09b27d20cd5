/*
 * Scenes main screen view model with no state beyond BaseViewModel.
 */
package com.melrirex.scenes.viewmodel

import com.melrirex.base.viewmodel.BaseViewModel

class SecenesMainViewModel : BaseViewModel()
