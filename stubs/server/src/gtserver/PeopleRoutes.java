package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Management staff and office contacts (stand-in, see RestServer). Data: "managePeople" [{Name,
 * Sex, Mobile, Tel, RID, RealPost, UnitName, BelongRole}] (a person's role level is the level of
 * its RID: 3 county, 4 town, 5 village), "officePeople" [{SName, Mobile, RID}]. Their SMS and the
 * SMS templates are SmsRoutes'.
 */
final class PeopleRoutes {
    private PeopleRoutes() { }

    static void register(RestServer s) {
        // GetManagePeopleList?id&rid&rolelevel&key -> {"TotalPageCount","SearchPage",
        // "TotalRecordCount","ManagePeopleRows":[...]}: the staff within both the user's region
        // and rid (the user's region when rid is empty), of the levels in rolelevel ("3;4;" ...,
        // every level when empty), whose name, mobile, unit or post holds key; all on one page
        // unless perpagecount is given. "{}" for an unknown id.
        s.route("GetManagePeopleList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String rid = r.p("rid").trim(), key = r.p("key").trim();
            List<String> levels = new ArrayList<>();
            for (String l : r.p("rolelevel").split(";")) if (!l.trim().isEmpty()) levels.add(l.trim());
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : RestServer.list(s.arr("managePeople"))) {
                String prid = p.optString("RID");
                if (!RestServer.within(prid, u.optString("RID")) || (!rid.isEmpty() && !RestServer.within(prid, rid))) continue;
                if (!levels.isEmpty() && !levels.contains(String.valueOf(level(prid)))) continue;
                if (!key.isEmpty() && !(p.optString("Name") + "|" + p.optString("Mobile") + "|" + p.optString("UnitName")
                        + "|" + p.optString("RealPost")).contains(key)) continue;
                JSONObject row = RestServer.pick(p, "Name", "Sex", "Mobile", "Tel", "RID", "RealPost", "UnitName", "BelongRole");
                row.put("BelongCity", name(s, prid, 4));
                row.put("BelongCounty", name(s, prid, 6));
                row.put("BelongTown", name(s, prid, 9));
                rows.add(row);
            }
            rows.sort((a, b) -> a.optString("RID").compareTo(b.optString("RID")));
            return RestServer.page(rows, "ManagePeopleRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // GetManagePeopleStatistics?id -> {"ManagePeopleStatisticsRows":[{"RName","Count"}]}: the
        // staff of the user's region itself (when there are any), then of each region directly
        // under it, counted from "managePeople".
        s.route("GetManagePeopleStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String home = u.optString("RID").trim();
            JSONArray rows = new JSONArray();
            int own = 0;
            for (JSONObject p : RestServer.list(s.arr("managePeople"))) if (p.optString("RID").equals(home)) own++;
            JSONObject region = RestServer.find(s.arr("regions"), "RID", home);
            if (own > 0) rows.put(RestServer.obj("RName", region == null ? home : region.optString("Name"), "Count", own));
            for (JSONObject g : RestServer.list(s.arr("regions"))) {
                if (!g.optString("BelongTo").equals(home)) continue;
                int n = 0;
                for (JSONObject p : RestServer.list(s.arr("managePeople")))
                    if (RestServer.within(p.optString("RID"), g.optString("RID"))) n++;
                rows.put(RestServer.obj("RName", g.optString("Name"), "Count", n));
            }
            return RestServer.obj("ManagePeopleStatisticsRows", rows).toString();
        });

        // GetOfficePeopleList?id -> {"OfficePeopleRows":[{"SName","Mobile"}]}: the office contacts
        // within the user's region.
        s.route("GetOfficePeopleList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            JSONArray rows = new JSONArray();
            for (JSONObject p : RestServer.list(s.arr("officePeople")))
                if (RestServer.within(p.optString("RID"), u.optString("RID"))) rows.put(RestServer.pick(p, "SName", "Mobile"));
            return RestServer.obj("OfficePeopleRows", rows).toString();
        });
    }

    /** Region level by the significant digits: 2 -> 1, 4 -> 2, 6 -> 3, 9 -> 4, 12 -> 5. */
    static int level(String rid) {
        int n = RestServer.regionPrefix(rid).length();
        return n <= 2 ? 1 : n <= 4 ? 2 : n <= 6 ? 3 : n <= 9 ? 4 : 5;
    }

    /** The name of rid's ancestor (or itself) kept to the first digits, "" above rid's level. */
    private static String name(RestServer s, String rid, int digits) {
        if (RestServer.regionPrefix(rid).length() < digits) return "";
        String id = rid.substring(0, digits) + "000000000000".substring(digits);
        JSONObject g = RestServer.find(s.arr("regions"), "RID", id);
        return g == null ? "" : g.optString("Name");
    }
}
