/*
 * init posts an empty ad list to adResult from an IO coroutine.
 */
package com.velrivik.tsmart.app.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.entity.AdEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WelcomeVM : BaseViewModel() {


    val adResult = MutableLiveData<List<AdEntity>>()


    fun init() {

        GlobalScope.launch(Dispatchers.IO) {
            // postValue is used because this runs off the main thread.
            adResult.postValue(ArrayList())
        }
    }

}
