/*
 * Declares a view model that adds nothing to BaseViewModel.
 */
package com.velrivik.tsmart.app.vm

import com.velrivik.base.BaseViewModel

class AdViewModel : BaseViewModel() {


}
