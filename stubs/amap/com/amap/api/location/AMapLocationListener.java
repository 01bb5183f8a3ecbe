// Stand-in for the AMap location SDK, written for this project: receives the client's reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
