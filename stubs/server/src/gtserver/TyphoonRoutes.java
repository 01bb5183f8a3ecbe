package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public cloud service's typhoon tracks, which the maps read (stand-in, see RestServer; its
 * shelters are CloudRoutes'): data "typhoons": Name, Valid = still active,
 * PositionRows = observed positions, ForecastPositionRows = one list of forecast points per
 * forecasting office). Its callers send id=YOUR_SERVICE_ID, not a user token.
 */
final class TyphoonRoutes {
    private TyphoonRoutes() { }

    static void register(RestServer s) {
        // GetTyphoonPathPageList?id&valid&page&perpagecount -> {"TotalPageCount","SearchPage",
        // "TotalRecordCount","TyphoonPathRows":[{"Name","PositionRows","ForecastPositionRows"}]}:
        // the typhoons whose Valid is `valid` (all when it is empty), one page of them.
        s.route("GetTyphoonPathPageList", r -> {
            String valid = r.p("valid").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : RestServer.list(s.arr("typhoons")))
                if (valid.isEmpty() || String.valueOf(t.optBoolean("Valid")).equalsIgnoreCase(valid))
                    rows.add(RestServer.pick(t, "Name", "PositionRows", "ForecastPositionRows"));
            return RestServer.page(rows, "TyphoonPathRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });
    }
}
