package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The cloud service's typhoon tracks that the point maps draw (stand-in, see RestServer; its
 * shelters are CloudRoutes'). Its requests carry id=YOUR_SERVICE_ID, not a user. Data: "typhoons"
 * {Name, Valid, PositionRows, ForecastPositionRows (one array a publishing body)}.
 */
final class PointMapRoutes {
    private PointMapRoutes() { }

    static void register(RestServer s) {
        // GetTyphoonPathPageList?id&valid&page&perpagecount -> one page of {Name, PositionRows,
        // ForecastPositionRows} under "TyphoonPathRows"; valid=true keeps the active typhoons.
        s.route("GetTyphoonPathPageList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : RestServer.list(s.arr("typhoons")))
                if (!"true".equals(r.p("valid").trim()) || t.optBoolean("Valid"))
                    rows.add(RestServer.pick(t, "Name", "PositionRows", "ForecastPositionRows"));
            return RestServer.page(rows, "TyphoonPathRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });
    }
}
