// Stand-in for the AMap search SDK, written for this project: only named by
// RouteSearch.OnRouteSearchListener; the stand-in never searches walk routes.
package com.amap.api.services.route;

public class WalkRouteResult {
    private WalkRouteResult() {
    }
}
