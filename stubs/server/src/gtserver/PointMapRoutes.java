package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud service's shelters and typhoon tracks that the point maps draw (stand-in, see
 * RestServer). Its requests carry id=YOUR_SERVICE_ID, not a user. Data: "emergencyShelters"
 * (WGS-84 Lo/La, RID), "typhoons" {Name, Valid, PositionRows, ForecastPositionRows (one array a
 * publishing body)}; shelter photos are "pointMedia" records owned by the shelter ID.
 */
final class PointMapRoutes {
    private PointMapRoutes() { }

    static void register(RestServer s) {
        // GetEmergencyShelterList?id&rid -> {"EmergencyShelterRows":[{ID, Name, Address, RID,
        // BelongUnit, CPeople, CMobile, ODTel, Remark, BuildArea, CapPeople, Lo, La}]}: the
        // shelters whose RID starts with rid (a region prefix such as 4414).
        s.route("GetEmergencyShelterList", r -> {
            JSONArray rows = new JSONArray();
            String rid = r.p("rid").trim();
            for (JSONObject e : RestServer.list(s.arr("emergencyShelters")))
                if (!rid.isEmpty() && e.optString("RID").startsWith(rid))
                    rows.put(RestServer.pick(e, "ID", "Name", "Address", "RID", "BelongUnit", "CPeople", "CMobile", "ODTel",
                            "Remark", "BuildArea", "CapPeople", "Lo", "La"));
            return RestServer.obj("EmergencyShelterRows", rows).toString();
        });

        // GetEmergencyShelterMediaList?id&shelterid -> {"MediaInfoRows":[{SmallUrl, LargeUrl}]}.
        s.route("GetEmergencyShelterMediaList", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject m : RestServer.list(s.arr("pointMedia")))
                if (m.optString("Owner").equals(r.p("shelterid").trim()))
                    rows.put(RestServer.obj("SmallUrl", PointRoutes.mediaUrl(r, m, true), "LargeUrl", PointRoutes.mediaUrl(r, m, false)));
            return RestServer.obj("MediaInfoRows", rows).toString();
        });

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
