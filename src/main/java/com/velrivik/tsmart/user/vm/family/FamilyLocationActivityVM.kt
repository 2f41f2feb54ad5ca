/*
 * Resolves a family's position to an Address for display and saves a family's coordinates with
 * country and city. getLocation picks the family's stored coordinates or a GPS fix, then
 * getAddress reverse-geocodes them into getAddressLiveData, where null means the lookup failed.
 * setFamilyLocation geocodes the family's coordinates and then saves them through the family API
 * whatever the geocoding outcome.
 */
package com.velrivik.tsmart.user.vm.family

import android.location.Address
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velrivik.amaplib.AMapHttpCallback
import com.velrivik.amaplib.AMapManager
import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils

class FamilyLocationActivityVM : BaseViewModel() {
    val getAddressLiveData = MutableLiveData<Address?>()
    val setFamilyLocationLiveData = MutableLiveData<JsonObject>()

    fun getLocation(family: FamilyEntity) {
        if (!TextUtils.isEmpty(family.latotide) && !TextUtils.isEmpty(family.longitude)) {
            getAddress(family.latotide.toDouble(), family.longitude.toDouble())
        } else {
            AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
                override fun onLocation(latitude: Double, longitude: Double) {
                    getAddress(latitude, longitude)
                }

                override fun onFailure() {
                    getAddressLiveData.postValue(null)
                }
            })
        }
    }

    fun getAddress(latitude: Double, longitude: Double) {
        // The geocoding call takes longitude before latitude, the reverse of this method's own
        // parameters.
        AMapManager.getInstance().getAddress(AppLanguageUtils.getAppLanguage(), longitude, latitude, object :AMapHttpCallback<Address> {
            override fun onSuccess(t: Address?) {
                // The queried coordinates are written onto the returned Address, so observers see
                // exactly the position that was looked up; a null Address is posted as is.
                t?.latitude = latitude
                t?.longitude = longitude
                getAddressLiveData.postValue(t)
            }

            override fun onFailure(code: Int, msg: String) {
                getAddressLiveData.postValue(null)
            }
        })
    }

    fun setFamilyLocation(family: FamilyEntity) {
        showLoading(true)
        AMapManager.getInstance().getAddress(AppLanguageUtils.getAppLanguage(), family.longitude.toDouble(), family.latotide.toDouble(),
            object : AMapHttpCallback<Address> {
                override fun onSuccess(address: Address?) {
                    // City is locality, or adminArea when locality is null.
                    TSmartApi.TSmartFamily().familySetLocation(family.id,
                        family.longitude,
                        family.latotide,
                        address?.countryName,
                        address?.locality ?: address?.adminArea,
                        object : HttpUICallback<JsonObject>(setFamilyLocationLiveData) {})
                }

                override fun onFailure(code: Int, msg: String) {
                    // A geocoding failure still saves the coordinates, with country and city left
                    // null.
                    TSmartApi.TSmartFamily().familySetLocation(family.id,
                        family.longitude,
                        family.latotide,
                        null,
                        null,
                        object : HttpUICallback<JsonObject>(setFamilyLocationLiveData) {})
                }
            })

    }
}
