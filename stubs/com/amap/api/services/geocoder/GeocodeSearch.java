// Stand-in for the AMap search SDK (com.amap.api:search, served, but its searches go to AMap's
// remote service): reverse geocoding answered by android.location.Geocoder (Robolectric's
// ShadowGeocoder sets its answers) in the ServiceSettings language, on a worker thread, the result
// on the main thread; geocoder(context, language) is the phone's Geocoder it asks, through which a
// test sets the answers. Code 1000 is success; no address found answers 1000 with a null result as
// AMap does, a Geocoder failure 1804 (network).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.ServiceSettings;

import java.util.List;
import java.util.Locale;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private static Geocoder geocoder;
    private static Context geocoderContext;
    private static String geocoderLanguage;

    private final Context context;
    private OnGeocodeSearchListener listener;

    public static synchronized Geocoder geocoder(Context context, String language) {
        Context app = context.getApplicationContext();
        if (geocoder == null || geocoderContext != app || !language.equals(geocoderLanguage)) {
            geocoder = new Geocoder(app, new Locale(language));
            geocoderContext = app;
            geocoderLanguage = language;
        }
        return geocoder;
    }

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            RegeocodeResult result = null;
            int code = 1000;
            try {
                LatLonPoint p = query.getPoint();
                List<Address> list = geocoder(context, ServiceSettings.getInstance().getLanguage())
                        .getFromLocation(p.getLatitude(), p.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    Address a = list.get(0);
                    result = new RegeocodeResult(query, new RegeocodeAddress(a.getAddressLine(0), a.getCountryName(),
                            a.getAdminArea(), a.getLocality(), a.getSubLocality()));
                }
            } catch (Exception e) {
                code = 1804;
            }
            RegeocodeResult r = result;
            int c = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onRegeocodeSearched(r, c);
                }
            });
        }).start();
    }
}
