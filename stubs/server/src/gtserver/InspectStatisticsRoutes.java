package gtserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Disaster inspection statistics (巡检动态, 巡检统计, 巡检记录) for the overview screens (stand-in, see
 * RestServer). Counted on each request from "inspectPoints" (DisasterInspectRoutes explains the
 * data), over the points of the caller's region whose task was created in the period asked for.
 * A point counts as: unassigned, assigned and pending (NoFinish), inspected (AlreadyFinish) or
 * overdue (OutTime); AlreadySignCount is the sum of the last three.
 */
final class InspectStatisticsRoutes {
    private InspectStatisticsRoutes() { }

    static void register(RestServer s) {
        // GetDisasterInspectRegionStatistics?id&type&sdate&edate -> {"RegionInspectStatisticsRows":[{RID,
        // RName,TotalCount,AlreadySignCount,NoFinishCount,AlreadyFinishCount,OutTimeCount}]}: one row
        // per region directly under the caller's (the caller's own region when it has none), in the
        // data's order, zero rows included. type: "" both, 1 隐患点, 2 削坡建房点.
        s.route("GetDisasterInspectRegionStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<JSONObject> ps = points(s, u, "", r);
            List<JSONObject> regions = new ArrayList<>();
            for (JSONObject g : RestServer.list(s.arr("regions")))
                if (g.optString("BelongTo").equals(u.optString("RID"))) regions.add(g);
            if (regions.isEmpty()) regions.add(RestServer.find(s.arr("regions"), "RID", u.optString("RID")));
            JSONArray rows = new JSONArray();
            for (JSONObject g : regions) {
                if (g == null) continue;
                int[] c = new int[4];
                for (JSONObject p : ps)
                    if (RestServer.within(DisasterInspectRoutes.site(s, p).optString("RID"), g.optString("RID"))) c[DisasterInspectRoutes.state(p)]++;
                rows.put(RestServer.obj("RID", g.optString("RID"), "RName", g.optString("Name"), "TotalCount", c[0] + c[1] + c[2] + c[3],
                        "AlreadySignCount", c[1] + c[2] + c[3], "NoFinishCount", c[1], "AlreadyFinishCount", c[2], "OutTimeCount", c[3]));
            }
            return RestServer.obj("RegionInspectStatisticsRows", rows).toString();
        });

        // GetDisasterInspectUserStatistics?id&type&sdate&edate -> {"UserInspectStatisticsRows":[{UID,UName,
        // AlreadyFinishCount,NoFinishCount,OutTimeCount}]}: one row per inspector holding points of the
        // caller's region, in the order of their accounts.
        s.route("GetDisasterInspectUserStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            Map<String, int[]> counts = new TreeMap<>();
            for (JSONObject p : points(s, u, "", r)) {
                int state = DisasterInspectRoutes.state(p);
                if (state != 0) counts.computeIfAbsent(p.optString("DutyUser"), k -> new int[4])[state]++;
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<String, int[]> e : counts.entrySet()) {
                JSONObject x = RestServer.find(s.arr("users"), "UID", e.getKey());
                int[] c = e.getValue();
                rows.put(RestServer.obj("UID", e.getKey(), "UName", x == null ? e.getKey() : x.optString("UName"),
                        "AlreadyFinishCount", c[2], "NoFinishCount", c[1], "OutTimeCount", c[3]));
            }
            return RestServer.obj("UserInspectStatisticsRows", rows).toString();
        });

        // GetHistoryWorkDisasterInspectUserList?id&rid&sdate&edate -> {"SignUserInfoRows":[{User (UID),UName,
        // Mobile,Unit}]}: the inspectors points of rid (the caller's region when empty) were assigned
        // to, over the tasks of the period, in the order of their accounts.
        s.route("GetHistoryWorkDisasterInspectUserList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<String> uids = new ArrayList<>();
            for (JSONObject p : points(s, u, r.p("rid").trim(), r))
                if (DisasterInspectRoutes.state(p) != 0 && !uids.contains(p.optString("DutyUser"))) uids.add(p.optString("DutyUser"));
            uids.sort(null);
            JSONArray rows = new JSONArray();
            for (String uid : uids) {
                JSONObject x = RestServer.find(s.arr("users"), "UID", uid);
                if (x != null) rows.put(RestServer.obj("User", uid, "UName", x.optString("UName"), "Mobile", x.optString("MPhone"), "Unit", x.optString("CPName")));
            }
            return RestServer.obj("SignUserInfoRows", rows).toString();
        });
    }

    /**
     * The points in rid (the caller's region when empty) whose task was created between the
     * request's sdate and edate, of the request's type ("" both, 1 隐患点, 2 削坡建房点); overdue ones
     * marked first.
     */
    static List<JSONObject> points(RestServer s, JSONObject u, String rid, RestServer.Req r) throws Exception {
        DisasterInspectRoutes.markOverdue(s);
        String area = rid.isEmpty() ? u.optString("RID") : rid;
        String type = r.p("type").trim();
        String disType = type.equals("1") ? "隐患点" : type.equals("2") ? "削坡建房点" : "";
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : RestServer.list(s.arr("inspectPoints"))) {
            JSONObject site = DisasterInspectRoutes.site(s, p);
            if (RestServer.within(site.optString("RID"), area) && DisasterInspectRoutes.inPeriod(p.optString("CTime"), r.p("sdate"), r.p("edate"))
                    && (disType.isEmpty() || site.optString("DisType").equals(disType))) l.add(p);
        }
        return l;
    }
}
