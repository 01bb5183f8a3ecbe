// Stand-in for the AMap search SDK, written for this project. It has no road data: a drive query
// is answered, on the main looper, with one path of one straight step from the start to the end,
// whose distance is the great-circle distance and whose duration assumes 40 km/h.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public static final int DRIVING_SINGLE_DEFAULT = 0;

    private static final int CODE_INVALID_PARAMETER = 1901;
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double DRIVING_SPEED_M_PER_S = 40000.0 / 3600.0;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        final LatLonPoint from;
        final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final int mode;

        /** Waypoints, avoided areas and the avoided road are accepted but not used. */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /** The context is not needed: there is nothing to load. */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    public void calculateDriveRouteAsyn(final DriveRouteQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnRouteSearchListener current = listener;
                if (current == null) {
                    return;
                }
                if (query == null || query.fromAndTo == null
                        || query.fromAndTo.from == null || query.fromAndTo.to == null) {
                    current.onDriveRouteSearched(null, CODE_INVALID_PARAMETER);
                    return;
                }
                current.onDriveRouteSearched(straightRoute(query.fromAndTo.from, query.fromAndTo.to),
                        AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static DriveRouteResult straightRoute(LatLonPoint from, LatLonPoint to) {
        double metres = distance(from, to);
        DriveStep step = new DriveStep(new ArrayList<LatLonPoint>(Arrays.asList(from, to)),
                (float) metres, (float) (metres / DRIVING_SPEED_M_PER_S));
        List<DrivePath> paths = new ArrayList<DrivePath>();
        paths.add(new DrivePath(Collections.singletonList(step)));
        return new DriveRouteResult(paths);
    }

    /** Haversine distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }
}
