// Stand-in for the AMap 3D map SDK (com.amap.api:3dmap, served, but its map needs Android-only
// native libraries and AMap's tile service): the map's state without tiles. It keeps the camera
// (centre and zoom), the markers and the user's location from the LocationSource, and hands taps
// that MapView reports to the marker or map click listeners. No POIs are drawn, so none is tapped.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Poi;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnPOIClickListener {
        void onPOIClick(Poi poi);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = 10f;
    private String mapLanguage = "zh_cn";
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle = new MyLocationStyle();
    private Location myLocation;
    private OnMapClickListener mapClickListener;
    private OnPOIClickListener poiClickListener;
    private OnMarkerClickListener markerClickListener;

    public void moveCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (update.zoom != null) zoom = Math.max(3f, Math.min(20f, update.zoom));
    }

    public LatLng getCameraTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public void setMapLanguage(String language) {
        mapLanguage = language;
    }

    public String getMapLanguage() {
        return mapLanguage;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /**
     * In this stub, with no LocationSource set only the flag changes and no location is ever
     * obtained, unlike AMap, which then uses its own built-in positioning. A source set after
     * enabling is not activated either.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(location -> myLocation = location);
        } else {
            locationSource.deactivate();
        }
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public Location getMyLocation() {
        return myLocation;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    /**
     * Returns every added marker, whatever the camera shows, unlike AMap, which returns only the
     * markers on the current screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnPOIClickListener(OnPOIClickListener listener) {
        poiClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** A tap at the given place; a marker within toleranceDegrees takes it first. */
    void onTap(LatLng latLng, double toleranceDegrees) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker m = markers.get(i);
            LatLng p = m.getPosition();
            if (p != null && Math.abs(p.latitude - latLng.latitude) <= toleranceDegrees
                    && Math.abs(p.longitude - latLng.longitude) <= toleranceDegrees) {
                if (markerClickListener != null && markerClickListener.onMarkerClick(m)) return;
                break;
            }
        }
        if (mapClickListener != null) mapClickListener.onMapClick(latLng);
    }
}
