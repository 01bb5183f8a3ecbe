// Stand-in for the AMap location SDK, written for this project. startLocation reports, on the main
// looper, the last fix Android's LocationManager holds for the GPS provider. With no fix, no
// LocationManager or no permission it reports error code 12, which the app's AMapLocationError
// shows as "请开启定位权限" ("turn on location permission"). Like the real SDK, it reports GCJ-02
// coordinates: the GPS (WGS-84) fix is shifted with the app's own TransLoLaUtil.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.com.getting.gt.online.util.TransLoLaUtil;

public class AMapLocationClient {
    private static final int ERROR_LOCATION_FAILED = 12;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.onceLocation) {
                started = false;
            } else {
                mainHandler.postDelayed(this, Math.max(1000, option.interval));
            }
            AMapLocationListener current = listener;
            if (current != null) {
                current.onLocationChanged(lastGpsFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        started = true;
        mainHandler.removeCallbacks(locate);
        mainHandler.post(locate);
    }

    /** Stops reporting and forgets the listener. */
    public void onDestroy() {
        started = false;
        mainHandler.removeCallbacks(locate);
        listener = null;
    }

    private AMapLocation lastGpsFix() {
        Location fix = null;
        try {
            LocationManager manager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (manager != null) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
        } catch (SecurityException noPermission) {
            fix = null;
        }
        if (fix == null) {
            return new AMapLocation(0, 0, ERROR_LOCATION_FAILED);
        }
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(fix.getLatitude(), fix.getLongitude());
        return new AMapLocation(gcj[0], gcj[1], 0);
    }
}
