package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Region list, help documents and the version check (stand-in, see RestServer).
 */
final class SystemRoutes {
    private SystemRoutes() { }

    static void register(RestServer s) {
        // GetRegionList?id&searchRID -> {"RegionInfoRows":[{"RID","Name","BelongTo"}]}, sorted by RID.
        // With searchRID: that region and everything under it. Without: the user's region, its
        // parents up to the province, and everything under it (none for an unknown id).
        s.route("GetRegionList", r -> {
            String search = r.p("searchRID").trim();
            JSONObject u = s.user(r);
            String home = search.isEmpty() ? (u == null ? null : u.optString("RID").trim()) : search;
            List<JSONObject> rows = new ArrayList<>();
            if (home != null && !home.isEmpty()) {
                for (JSONObject g : RestServer.list(s.arr("regions"))) {
                    String rid = g.optString("RID");
                    boolean parent = search.isEmpty() && !rid.equals(home) && RestServer.within(home, rid);
                    if (parent || RestServer.within(rid, home)) rows.add(RestServer.pick(g, "RID", "Name", "BelongTo"));
                }
            }
            rows.sort((a, b) -> a.optString("RID").compareTo(b.optString("RID")));
            return RestServer.obj("RegionInfoRows", new JSONArray(rows)).toString();
        });

        // GetHelpDocInfoList?id&type[&page&perpagecount] -> {"HelpDocInfoRows":[{"ID","Title",
        // "FileType","Url","PublishTime","Description","UserRightColl"}],"TotalPageCount",
        // "SearchPage","TotalRecordCount"}: the documents of that type, newest first. The app
        // itself hides rows whose UserRightColl the user lacks.
        s.route("GetHelpDocInfoList", r -> {
            if (s.user(r) == null) return "{}";
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : RestServer.list(s.arr("helpDocs")))
                if (r.p("type").isEmpty() || d.optString("Type").equals(r.p("type").trim()))
                    rows.add(RestServer.pick(d, "ID", "Title", "FileType", "Url", "PublishTime", "Description", "UserRightColl"));
            rows.sort((a, b) -> b.optString("PublishTime").compareTo(a.optString("PublishTime")));
            return RestServer.page(rows, "HelpDocInfoRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // CompareVersion?user&appname&versionnumber -> "" when versionnumber is the current one (or
        // newer, or the app is unknown), else "downloadUrl;currentVersion".
        s.route("CompareVersion", r -> {
            JSONObject v = RestServer.find(s.arr("versions"), "AppName", r.p("appname").trim());
            if (v == null || compare(r.p("versionnumber").trim(), v.optString("Version")) >= 0) return "";
            return v.optString("DownloadUrl") + ";" + v.optString("Version");
        });
    }

    /** Compares dotted version numbers part by part, numerically where both parts are numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(p), Long.parseLong(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) return c;
        }
        return 0;
    }
}
