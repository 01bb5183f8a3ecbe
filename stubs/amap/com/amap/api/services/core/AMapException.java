// Stand-in for the AMap search SDK, written for this project: the result code of a search.
package com.amap.api.services.core;

public class AMapException {
    public static final int CODE_AMAP_SUCCESS = 1000;

    private AMapException() {
    }
}
