// Stand-in for the AMap map SDK, written for this project: a line drawn on the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final PolylineOptions options;
    private boolean visible = true;

    /** Made by the map from the options the app passed to addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(options.points);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
