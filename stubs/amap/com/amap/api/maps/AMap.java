// Stand-in for the AMap map SDK, written for this project: keeps what the app puts on the map,
// the camera, and the listeners; it draws nothing.
package com.amap.api.maps;

import app.com.getting.gt.online.util.TransLoLaUtil;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int LOCATION_TYPE_LOCATE = 1;

    private static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;
    private static final int TILE_PX = 256;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final List<Circle> circles = new ArrayList<Circle>();
    LatLng cameraTarget = new LatLng(0, 0);
    float cameraZoom = 10f;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled;
    private boolean myLocationEnabled;
    private int myLocationType = LOCATION_TYPE_LOCATE;
    private MyLocationStyle myLocationStyle;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private InfoWindowAdapter infoWindowAdapter;

    AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(options, circles);
        circles.add(circle);
        return circle;
    }

    /**
     * This only updates the stored cameraTarget and cameraZoom. Unlike the real AMap, nothing is
     * redrawn and no camera-change listener runs, because this class offers no way to register
     * one.
     */
    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** There is no animation: the camera ends where the update says at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    /**
     * Turning it on reports, on the main looper, the last GPS fix Android's LocationManager holds
     * (in GCJ-02) to the OnMyLocationChangeListener; with no fix it reports a Location at 0,0.
     */
    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        if (enabled) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    reportMyLocation();
                }
            });
        }
    }

    /**
     * This is only stored, and nothing in this class ever calls it. The real AMap calls the
     * listener when a marker is tapped.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        this.onMyLocationChangeListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    void clearOnDestroy() {
        markers.clear();
        polylines.clear();
        circles.clear();
        myLocationEnabled = false;
    }

    private void reportMyLocation() {
        OnMyLocationChangeListener listener = onMyLocationChangeListener;
        if (!myLocationEnabled || listener == null) {
            return;
        }
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) view.getContext()
                    .getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException noPermission) {
            fix = null;
        }
        // Like the map's own location layer, it reports GCJ-02: the GPS (WGS-84) fix is shifted.
        Location shown = new Location(LocationManager.GPS_PROVIDER);
        if (fix != null) {
            double[] gcj = TransLoLaUtil.gps84_To_Gcj02(fix.getLatitude(), fix.getLongitude());
            shown.setLatitude(gcj[0]);
            shown.setLongitude(gcj[1]);
        }
        listener.onMyLocationChange(shown);
    }

    private void apply(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
            return;
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
    }

    /** Centres on the bounds and takes the largest zoom at which they fit, in Web Mercator tiles. */
    private void fit(LatLngBounds bounds, int padding) {
        int width = view.getWidth() > 0 ? view.getWidth()
                : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight()
                : view.getResources().getDisplayMetrics().heightPixels;
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double yFraction = (north - south) / (2 * Math.PI);
        double zoomX = log2(Math.max(1, width - 2 * padding) / (TILE_PX * xFraction));
        double zoomY = log2(Math.max(1, height - 2 * padding) / (TILE_PX * yFraction));
        cameraZoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
        cameraTarget = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
    }

    private static double mercatorY(double latitude) {
        double rad = Math.toRadians(latitude);
        return Math.log(Math.tan(Math.PI / 4 + rad / 2));
    }

    private static double log2(double x) {
        return Math.log(x) / Math.log(2);
    }
}
