/*
 * Wraps the AMap SDK for one-shot location and reverse geocoding through one shared instance. init
 * must run first: it stores the application context that every other call uses and sends the
 * privacy flags to both the location and search SDKs. getAddress runs getPositionInfo and turns
 * its RegeocodeResult into an android.location.Address, so both go through the same search and
 * language setting.
 */
package com.velrivik.amaplib

import android.content.Context
import android.location.Address
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import java.util.Locale

/**
 * 高德定位与逆地理编码
 */
class AMapManager private constructor() {

    companion object {
        @get:JvmName("instance")
        val instance by lazy { AMapManager() }

        @JvmStatic
        fun getInstance() = instance
    }

    interface AAMapLocationListener {
        fun onLocation(latitude: Double, longitude: Double)

        fun onFailure()
    }

    /**
     * Set only by init; any call made before init fails because this lateinit property is still
     * unassigned.
     */
    private lateinit var context: Context

    fun init(context: Context, privacyShow: Boolean) {
        this.context = context.applicationContext
        AMapLocationClient.updatePrivacyShow(this.context, true, privacyShow)
        ServiceSettings.updatePrivacyShow(this.context, true, privacyShow)
    }

    fun updatePrivacyAgree(agree: Boolean) {
        AMapLocationClient.updatePrivacyAgree(context, agree)
        ServiceSettings.updatePrivacyAgree(context, agree)
    }

    /**
     * 单次定位
     */
    fun getGPSLocation2(listener: AAMapLocationListener) {
        // A new client per call, destroyed inside its own listener before the result is passed on,
        // so each request cleans up after its one fix.
        val client = AMapLocationClient(context)
        client.setLocationOption(AMapLocationClientOption().setOnceLocation(true))
        client.setLocationListener {
            client.onDestroy()
            // A null location or any nonzero errorCode is reported as onFailure with no detail.
            if (it != null && it.errorCode == 0) {
                listener.onLocation(it.latitude, it.longitude)
            } else {
                listener.onFailure()
            }
        }
        client.startLocation()
    }

    /**
     * 逆地理编码，结果转为 Address
     */
    fun getAddress(language: Locale, longitude: Double, latitude: Double, callback: AMapHttpCallback<Address>) {
        getPositionInfo(language, longitude, latitude, object : AMapHttpCallback<RegeocodeResult?> {
            override fun onSuccess(t: RegeocodeResult?) {
                // A null result or null address ends here as onFailure with code 1000 and "no
                // address"; the Address keeps the caller's coordinates, not ones from the result.
                val r = t?.regeocodeAddress ?: return callback.onFailure(1000, "no address")
                callback.onSuccess(Address(language).apply {
                    setAddressLine(0, r.formatAddress)
                    countryName = r.country
                    adminArea = r.province
                    locality = r.city
                    subLocality = r.district
                    this.latitude = latitude
                    this.longitude = longitude
                })
            }

            override fun onFailure(code: Int, msg: String) {
                callback.onFailure(code, msg)
            }
        })
    }

    /**
     * 逆地理编码
     */
    fun getPositionInfo(language: Locale, longitude: Double, latitude: Double, callback: AMapHttpCallback<RegeocodeResult?>) {
        // Set on the shared ServiceSettings instance, so it also applies to later searches; any
        // Chinese-language locale, such as Chinese in Taiwan, selects Chinese, and all others
        // select English.
        ServiceSettings.getInstance().language =
            if (language.language == Locale.CHINESE.language) ServiceSettings.CHINESE else ServiceSettings.ENGLISH
        val search = GeocodeSearch(context)
        search.setOnGeocodeSearchListener { result, rCode ->
            if (rCode == 1000) callback.onSuccess(result) else callback.onFailure(rCode, "regeocode failed")
        }
        // LatLonPoint takes latitude first, the reverse of this method's parameters; rCode 1000 in
        // the listener above is the only success value.
        search.getFromLocationAsyn(RegeocodeQuery(LatLonPoint(latitude, longitude), 200f, GeocodeSearch.AMAP))
    }
}
