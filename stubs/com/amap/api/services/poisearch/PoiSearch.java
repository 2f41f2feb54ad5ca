// Stand-in for the AMap search SDK (com.amap.api:search, served, but its searches go to AMap's
// remote service): a keyword search answered by the phone's Geocoder (GeocodeSearch.geocoder;
// Robolectric's ShadowGeocoder sets its answers) in the ServiceSettings language, through its
// listener from API 33 on, before on a worker thread; the result on the main thread. Code 1000 is
// success (possibly with no places), a Geocoder failure 1804 (network).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.ServiceSettings;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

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
        String name = query.getCity() == null || query.getCity().isEmpty()
                ? query.getQueryString() : query.getQueryString() + ", " + query.getCity();
        // the phone's Geocoder that reverse geocoding asks too (GeocodeSearch.geocoder)
        Geocoder geocoder = GeocodeSearch.geocoder(context, ServiceSettings.getInstance().getLanguage());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the platform's own asynchronous search from API 33 on
            geocoder.getFromLocationName(name, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> list) {
                    answer(list, 1000);
                }

                @Override
                public void onError(String message) {
                    answer(null, 1804);
                }
            });
            return;
        }
        new Thread(() -> {
            try {
                answer(geocoder.getFromLocationName(name, MAX_RESULTS), 1000);
            } catch (Exception e) {
                answer(null, 1804);
            }
        }).start();
    }

    private void answer(List<Address> list, int code) {
        ArrayList<PoiItem> pois = new ArrayList<>();
        if (list != null) {
            for (Address a : list) {
                if (!a.hasLatitude() || !a.hasLongitude()) continue;
                String title = a.getFeatureName() != null ? a.getFeatureName() : a.getAddressLine(0);
                pois.add(new PoiItem(String.valueOf(pois.size()), new LatLonPoint(a.getLatitude(), a.getLongitude()),
                        title, a.getAddressLine(0)));
            }
        }
        PoiResult r = new PoiResult(query, pois);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onPoiSearched(r, code);
            }
        });
    }
}
