/*
 * Checks that AMapManager reports the phone's own GPS fix and turns coordinates into an Address
 * through the platform Geocoder. The test first prepares Robolectric's location manager and
 * geocoder and only then calls init, so both lookups find their data ready.
 */
package com.velrivik.amaplib

import android.app.Application
import android.content.Context
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.amap.api.services.geocoder.GeocodeSearch
import com.velrivik.lib.Await
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.Locale

/** AMapManager on the AMap stand-in (phone's location, Geocoder). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AMapManagerTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun locationAndAddressComeFromThePhone() {
        // The grant comes before init and before the location request, so both run with fine
        // location already held.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.68; longitude = 139.76; time = 1 }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // This fix of 35.68, 139.76 is the value that onLocation must report below.
        shadowOf(lm).simulateLocation(fix)
        val address = Address(Locale.ENGLISH).apply { countryName = "Japan"; adminArea = "Tokyo"; locality = "Chiyoda"; setAddressLine(0, "1 Chiyoda, Tokyo") }
        // The geocoder that GeocodeSearch.geocoder hands out for this app and "en" is set to
        // answer reverse lookups with this single address.
        shadowOf(GeocodeSearch.geocoder(app, "en")).setFromLocation(listOf(address))
        AMapManager.getInstance().init(app, true)

        var got: DoubleArray? = null
        AMapManager.getInstance().getGPSLocation2(object : AMapManager.AAMapLocationListener {
            override fun onLocation(latitude: Double, longitude: Double) { got = doubleArrayOf(latitude, longitude) }
            override fun onFailure() {}
        })
        // Idling the main looper runs whatever the location request queued there before got is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(35.68, got!![0], 1e-9)

        var result: Address? = null
        // Coordinates go in as longitude, then latitude, the reverse of onLocation's order: 139.76
        // is the longitude of the fix above.
        AMapManager.getInstance().getAddress(Locale.ENGLISH, 139.76, 35.68, object : AMapHttpCallback<Address> {
            override fun onSuccess(t: Address?) { result = t }
            override fun onFailure(code: Int, msg: String) {}
        })
        // Each poll idles the main looper first, so a callback posted to it from another thread
        // can still run while Await waits for result.
        Await.until { shadowOf(Looper.getMainLooper()).idle(); result != null }
        assertEquals("Chiyoda", result!!.locality)
        assertEquals("Japan", result!!.countryName)
    }
}
