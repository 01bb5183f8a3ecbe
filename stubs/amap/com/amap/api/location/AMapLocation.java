// Stand-in for the AMap location SDK, written for this project: one location report.
// getErrorCode() is 0 for a fix; otherwise the coordinates are 0 and carry no meaning.
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final int errorCode;

    AMapLocation(double latitude, double longitude, int errorCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.errorCode = errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
