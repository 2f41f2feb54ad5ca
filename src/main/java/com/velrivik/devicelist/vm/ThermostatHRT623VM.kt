/*
 * Declares a view model that adds no state or behavior to BaseViewModel.
 */
package com.velrivik.devicelist.vm

import com.velrivik.base.BaseViewModel

class ThermostatHRT623VM() :BaseViewModel() {

}
