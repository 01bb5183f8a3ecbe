package gtserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * House notification (入户通知), the overview side (stand-in, see RestServer): the newest tasks,
 * statistics by region and by person, the task history and the records. Everything is counted
 * from "houseNotifyTasks" and "houseNotifyPoints" (see NotifyRoutes for their fields), over the
 * points that lie in the caller's region.
 *
 * A point is unassigned (DutyUser ""), assigned and not yet notified (NoFinish) or notified
 * (NTime set, AlreadyFinish); AlreadySignCount counts the last two. A date range (sdate, edate:
 * yyyy-MM-dd or yyyy-MM-dd HH:mm:ss, "" = open, a bare edate covers its day) picks the tasks
 * created (CTime) in it; type "1" picks 隐患点 tasks, "2" 削坡建房点 tasks, "" (or "all") both.
 * The statistics, history and records cover published tasks only (a task named by ID is taken
 * as it is).
 */
final class NotifyStatisticsRoutes {
    private NotifyStatisticsRoutes() { }

    static void register(RestServer s) {
        // GetNewHouseNotifyTaskInfo?id -> {"HouseNotifyTaskRows":[{"ID","TaskTypeCode","TaskTypeText",
        // "CTime","ETime"}]}: the caller's current task of each type (NotifyRoutes.currentTasks),
        // when it is published.
        s.route("GetNewHouseNotifyTaskInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            JSONArray rows = new JSONArray();
            for (JSONObject t : NotifyRoutes.currentTasks(s, u.optString("RID")))
                if (t.optInt("StateCode") == 1) rows.put(RestServer.pick(t, "ID", "TaskTypeCode", "TaskTypeText", "CTime", "ETime"));
            return RestServer.obj("HouseNotifyTaskRows", rows).toString();
        });

        // GetNotifyTaskRegionStatistics?id&tidcoll=T1;T2 -> {"RegionNotifyStatisticsRows":[{"RID",
        // "RName","TotalCount","AlreadySignCount","NoFinishCount","AlreadyFinishCount"}]}: one row a
        // sub-region of the caller's region (the region itself when it has none), counting the
        // points of the tasks named.
        s.route("GetNotifyTaskRegionStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<String> tids = NotifyRoutes.split(r.p("tidcoll"));
            return regionRows(s, u, points(s, u, t -> tids.contains(t.optString("ID")))).toString();
        });

        // GetNotifyRegionStatistics?id&type&sdate&edate -> the same rows, over the published tasks
        // of that type created in the range.
        s.route("GetNotifyRegionStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            return regionRows(s, u, points(s, u, inRange(r.p("type"), r.p("sdate"), r.p("edate")))).toString();
        });

        // GetNotifyTaskUserStatistics?id&tidcoll -> {"UserNotifyStatisticsRows":[{"UName","UID",
        // "AlreadyFinishCount","NoFinishCount"}]}: one row a person holding points of the tasks
        // named, counting the ones notified and the ones not yet.
        s.route("GetNotifyTaskUserStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<String> tids = NotifyRoutes.split(r.p("tidcoll"));
            return userRows(s, points(s, u, t -> tids.contains(t.optString("ID")))).toString();
        });

        // GetNotifyUserStatistics?id&type&sdate&edate -> the same rows, over the published tasks of
        // that type created in the range.
        s.route("GetNotifyUserStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            return userRows(s, points(s, u, inRange(r.p("type"), r.p("sdate"), r.p("edate")))).toString();
        });

        // GetHouseNotifyTaskList?id&date=yyyy-MM-dd&page&perpagecount -> paged {"HouseNotifyTaskRows":
        // [{"ID","CTime","ETime","TotalCount","AlreadySignCount","NoFinishCount","AlreadyFinishCount"}]},
        // newest first: the published tasks created on that day or before it that have points in the
        // caller's region, counted over those points.
        s.route("GetHouseNotifyTaskList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String date = r.p("date").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : RestServer.list(s.arr("houseNotifyTasks"))) {
                if (t.optInt("StateCode") != 1 || t.optString("CTime").substring(0, 10).compareTo(date) > 0) continue;
                int[] c = count(points(s, u, x -> x == t));
                if (c[0] == 0) continue;
                rows.add(RestServer.pick(t, "ID", "CTime", "ETime").put("TotalCount", c[0]).put("AlreadySignCount", c[1])
                        .put("NoFinishCount", c[2]).put("AlreadyFinishCount", c[3]));
            }
            rows.sort((a, b) -> b.optString("CTime").compareTo(a.optString("CTime")));
            return RestServer.page(rows, "HouseNotifyTaskRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // GetNotifyRecordInfoList?id&tid&rid&user&type&sdate&edate&page&perpagecount -> paged
        // {"NotifyRecordInfoRows":[{"ID","Name","GNo","Distance","BelongCounty","BelongTown",
        // "BelongVillage","GroupName","Location","NTime","ETime","Grade","DutyRealName","DutyMobile",
        // "AlreadyNotify","AlreadySign"}]}: the points of task tid (all published tasks when empty,
        // those created in the range), inside rid, held by user (a UID) when given; type "yes" keeps
        // the notified ones, "no" the others. Newest NTime first (the notification time, else the
        // assignment time, else the task's creation).
        s.route("GetNotifyRecordInfoList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String tid = r.p("tid").trim(), rid = r.p("rid").trim(), user = r.p("user").trim(), type = r.p("type").trim();
            Predicate<JSONObject> tasks = tid.isEmpty() ? inRange("", r.p("sdate"), r.p("edate")) : t -> t.optString("ID").equals(tid);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject[] x : points(s, u, tasks)) {
                JSONObject p = x[0], d = x[2];
                boolean notified = !p.optString("NTime").isEmpty();
                if (!rid.isEmpty() && !RestServer.within(d.optString("RID"), rid) || !user.isEmpty() && !p.optString("DutyUser").equals(user)
                        || type.equals("yes") && !notified || type.equals("no") && notified) continue;
                JSONObject row = NotifyRoutes.pointRow(s, p, x[1], d);
                for (String k : new String[] {"Name", "BelongCounty", "BelongTown", "BelongVillage", "GroupName", "Location"}) row.put(k, d.optString(k));
                rows.add(row.put("ETime", x[1].optString("ETime")).put("Distance", p.optDouble("Distance", 0)));
            }
            rows.sort((a, b) -> a.optString("NTime").equals(b.optString("NTime")) ? a.optString("ID").compareTo(b.optString("ID"))
                    : b.optString("NTime").compareTo(a.optString("NTime")));
            return RestServer.page(rows, "NotifyRecordInfoRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // GetHistoryWorkNotifyUserList?id&tid&rid&type -> {"SignUserInfoRows":[{"User","UName","Unit",
        // "RName","Mobile"}]}: the people who hold or held points of task tid (of all published tasks
        // when empty, of that type when given) inside rid, for the record screens' person filter.
        s.route("GetHistoryWorkNotifyUserList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String tid = r.p("tid").trim(), rid = r.p("rid").trim();
            Predicate<JSONObject> tasks = tid.isEmpty() ? inRange(r.p("type"), "", "") : t -> t.optString("ID").equals(tid);
            Map<String, JSONObject> people = new LinkedHashMap<>();
            for (JSONObject[] x : points(s, u, tasks)) {
                JSONObject duty = RestServer.find(s.arr("users"), "UID", x[0].optString("DutyUser"));
                if (duty == null || !rid.isEmpty() && !RestServer.within(x[2].optString("RID"), rid)) continue;
                JSONObject region = RestServer.find(s.arr("regions"), "RID", duty.optString("RID"));
                people.put(duty.optString("UID"), RestServer.obj("User", duty.optString("UID"), "UName", duty.optString("UName"),
                        "Unit", duty.optString("CPName"), "RName", region == null ? "" : region.optString("Name"), "Mobile", duty.optString("MPhone")));
            }
            return RestServer.obj("SignUserInfoRows", new JSONArray(people.values())).toString();
        });
    }

    /** Published tasks of that type ("1", "2", "" or "all" for both) created between sdate and edate. */
    private static Predicate<JSONObject> inRange(String type, String sdate, String edate) {
        String ty = type.trim();
        return t -> t.optInt("StateCode") == 1 && (ty.isEmpty() || ty.equals("all") || ty.equals(t.optString("TaskTypeCode")))
                && DisasterInspectRoutes.inPeriod(t.optString("CTime"), sdate, edate);
    }

    /** {point, its task, its place (NotifyRoutes.detail)} for the points of the tasks taken that lie in u's region. */
    private static List<JSONObject[]> points(RestServer s, JSONObject u, Predicate<JSONObject> taskOk) throws Exception {
        List<JSONObject[]> out = new ArrayList<>();
        for (JSONObject p : RestServer.list(s.arr("houseNotifyPoints"))) {
            JSONObject t = RestServer.find(s.arr("houseNotifyTasks"), "ID", p.optString("TID"));
            if (t == null || !taskOk.test(t)) continue;
            JSONObject d = NotifyRoutes.detail(s, p.optString("GNo"));
            if (d != null && RestServer.within(d.optString("RID"), u.optString("RID"))) out.add(new JSONObject[] {p, t, d});
        }
        return out;
    }

    /** {TotalCount, AlreadySignCount, NoFinishCount, AlreadyFinishCount} of these points. */
    private static int[] count(List<JSONObject[]> points) {
        int[] c = new int[4];
        for (JSONObject[] x : points) {
            c[0]++;
            if (!x[0].optString("NTime").isEmpty()) c[3]++;
            else if (!x[0].optString("DutyUser").isEmpty()) c[2]++;
        }
        c[1] = c[2] + c[3];
        return c;
    }

    private static JSONObject regionRows(RestServer s, JSONObject u, List<JSONObject[]> points) throws Exception {
        List<JSONObject> regions = new ArrayList<>();
        for (JSONObject g : RestServer.list(s.arr("regions"))) if (g.optString("BelongTo").equals(u.optString("RID"))) regions.add(g);
        if (regions.isEmpty() && RestServer.find(s.arr("regions"), "RID", u.optString("RID")) != null)
            regions.add(RestServer.find(s.arr("regions"), "RID", u.optString("RID")));
        JSONArray rows = new JSONArray();
        for (JSONObject g : regions) {
            List<JSONObject[]> in = new ArrayList<>();
            for (JSONObject[] x : points) if (RestServer.within(x[2].optString("RID"), g.optString("RID"))) in.add(x);
            int[] c = count(in);
            rows.put(RestServer.obj("RID", g.optString("RID"), "RName", g.optString("Name"), "TotalCount", c[0],
                    "AlreadySignCount", c[1], "NoFinishCount", c[2], "AlreadyFinishCount", c[3]));
        }
        return RestServer.obj("RegionNotifyStatisticsRows", rows);
    }

    private static JSONObject userRows(RestServer s, List<JSONObject[]> points) throws Exception {
        Map<String, int[]> byUser = new LinkedHashMap<>();
        for (JSONObject[] x : points) {
            String uid = x[0].optString("DutyUser");
            if (uid.isEmpty()) continue;
            byUser.computeIfAbsent(uid, k -> new int[2])[x[0].optString("NTime").isEmpty() ? 1 : 0]++;
        }
        JSONArray rows = new JSONArray();
        for (Map.Entry<String, int[]> e : byUser.entrySet()) {
            JSONObject duty = RestServer.find(s.arr("users"), "UID", e.getKey());
            rows.put(RestServer.obj("UName", duty == null ? "" : duty.optString("UName"), "UID", e.getKey(),
                    "AlreadyFinishCount", e.getValue()[0], "NoFinishCount", e.getValue()[1]));
        }
        return RestServer.obj("UserNotifyStatisticsRows", rows);
    }
}
