// Stand-in for the AMap map SDK, written for this project: a circle drawn on the map.
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
    private final List<Circle> owner;
    private final CircleOptions options;

    /** Made by the map, which passes the list it keeps its circles in. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        this.options = options;
    }

    public void remove() {
        owner.remove(this);
    }
}
