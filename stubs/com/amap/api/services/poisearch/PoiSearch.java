// Stand-in for the AMap search SDK (com.amap.api:search, served, but its searches go to AMap's
// remote service): a keyword search answered by android.location.Geocoder.getFromLocationName
// (Robolectric's ShadowGeocoder sets its answers) in the ServiceSettings language, on a worker thread,
// the result on the main thread. Code 1000 is success (possibly with no places), a Geocoder failure
// 1804 (network).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    private static final int MAX_RESULTS = 20;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }
    }

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<PoiItem> pois = new ArrayList<>();
            int code = 1000;
            try {
                String name = query.getCity() == null || query.getCity().isEmpty()
                        ? query.getQueryString() : query.getQueryString() + ", " + query.getCity();
                Locale locale = new Locale(ServiceSettings.getInstance().getLanguage());
                List<Address> list = new Geocoder(context, locale).getFromLocationName(name, MAX_RESULTS);
                if (list != null) {
                    for (Address a : list) {
                        if (!a.hasLatitude() || !a.hasLongitude()) continue;
                        String title = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                        pois.add(new PoiItem(String.valueOf(pois.size()), new LatLonPoint(a.getLatitude(), a.getLongitude()),
                                title, a.getAddressLine(0)));
                    }
                }
            } catch (Exception e) {
                code = 1804;
            }
            PoiResult r = new PoiResult(query, pois);
            int c = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(r, c);
                }
            });
        }).start();
    }
}
