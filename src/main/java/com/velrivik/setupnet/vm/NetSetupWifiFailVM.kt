/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package com.velrivik.setupnet.vm

import com.velrivik.base.BaseViewModel

/**
 * Takes no arguments and calls BaseViewModel's no-argument constructor.
 */
class NetSetupWifiFailVM : BaseViewModel()
