package gtserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Weather-risk alarms (stand-in, see RestServer). An alarm in data.json covers a region (RID),
 * has times PTime/BTime/ETime, a text Word and Points: [{GNo, Grade}] naming disaster points
 * (data "disasterPoints", WGS-84 Lo/La) with a grade 1 (most severe) to 4. The newest alarm of
 * each region is the current one.
 */
final class AlarmRoutes {
    private AlarmRoutes() { }

    static void register(RestServer s) {
        // GetCurrentPosAlarmGrade?id&lo&la -> integer text: the most severe grade (1-4) among the
        // points of the current alarms within data "alarmRadiusKm" of lo/la; 0 when none, -1 for
        // an unknown id or unreadable coordinates.
        s.route("GetCurrentPosAlarmGrade", r -> {
            double lo, la;
            try {
                lo = Double.parseDouble(r.p("lo").trim());
                la = Double.parseDouble(r.p("la").trim());
            } catch (NumberFormatException e) {
                return "-1";
            }
            if (s.user(r) == null) return "-1";
            double radius = s.data.optDouble("alarmRadiusKm", 5);
            int best = 0;
            for (JSONObject alarm : current(s)) {
                for (JSONObject pt : RestServer.list(alarm.optJSONArray("Points") == null ? new JSONArray() : alarm.optJSONArray("Points"))) {
                    JSONObject dp = RestServer.find(s.arr("disasterPoints"), "GNo", pt.optString("GNo"));
                    int g = pt.optInt("Grade");
                    if (dp == null || g < 1 || g > 4) continue;
                    if (km(lo, la, dp.optDouble("Lo"), dp.optDouble("La")) <= radius && (best == 0 || g < best)) best = g;
                }
            }
            return String.valueOf(best);
        });

        // GetNewAlarmResultInfo?id&rid&getword&getll&getpoint -> {"AlarmAttrInfo":{"No","HighGrade",
        // "RID","RName","PTime","BTime","ETime","PointCount","Word"},"AlarmPointRows":[disaster point
        // rows + "Grade"]}: the newest alarm with points inside rid (the user's region when rid is
        // empty). No is 0 when there is none. Word only with getword=true, rows only with getpoint=true.
        s.route("GetNewAlarmResultInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String rid = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
            JSONObject newest = null;
            JSONArray rows = new JSONArray();
            int high = 0;
            for (JSONObject alarm : RestServer.list(s.arr("alarms"))) {
                if (newest != null && alarm.optString("PTime").compareTo(newest.optString("PTime")) <= 0) continue;
                JSONArray in = new JSONArray();
                int g = 0;
                for (JSONObject pt : RestServer.list(alarm.optJSONArray("Points") == null ? new JSONArray() : alarm.optJSONArray("Points"))) {
                    JSONObject dp = RestServer.find(s.arr("disasterPoints"), "GNo", pt.optString("GNo"));
                    if (dp == null || !RestServer.within(dp.optString("RID"), rid)) continue;
                    JSONObject row = new JSONObject(dp.toString());
                    row.put("Grade", pt.optInt("Grade"));
                    in.put(row);
                    if (g == 0 || pt.optInt("Grade") < g) g = pt.optInt("Grade");
                }
                if (in.length() == 0) continue;
                newest = alarm;
                rows = in;
                high = g;
            }
            JSONObject info = RestServer.obj("No", 0, "HighGrade", 0, "RID", rid, "RName", "", "PTime", "", "BTime", "",
                    "ETime", "", "PointCount", 0, "Word", "");
            if (newest != null) {
                JSONObject region = RestServer.find(s.arr("regions"), "RID", newest.optString("RID"));
                info = RestServer.obj("No", newest.optInt("No"), "HighGrade", high, "RID", newest.optString("RID"),
                        "RName", region == null ? "" : region.optString("Name"), "PTime", newest.optString("PTime"),
                        "BTime", newest.optString("BTime"), "ETime", newest.optString("ETime"), "PointCount", rows.length(),
                        "Word", "true".equals(r.p("getword")) ? newest.optString("Word") : "");
            }
            return RestServer.obj("AlarmAttrInfo", info, "AlarmPointRows", "true".equals(r.p("getpoint")) ? rows : new JSONArray()).toString();
        });

        // GetAlarmInfoStatistics?id -> {"AlarmInfoStatisticsRows":[{"Month","Grade1Count",
        // "Grade2Count","Grade3Count","Grade4Count"}]}: the alarms that named points inside the
        // user's region, in the year of the newest of them, counted per month of PTime under the
        // most severe grade they gave that region. Months without alarms are left out.
        s.route("GetAlarmInfoStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            Map<String, Integer> graded = new HashMap<>(); // PTime -> grade in the region
            for (JSONObject alarm : RestServer.list(s.arr("alarms"))) {
                int g = 0;
                for (JSONObject pt : RestServer.list(alarm.optJSONArray("Points") == null ? new JSONArray() : alarm.optJSONArray("Points"))) {
                    JSONObject dp = RestServer.find(s.arr("disasterPoints"), "GNo", pt.optString("GNo"));
                    int pg = pt.optInt("Grade");
                    if (dp != null && RestServer.within(dp.optString("RID"), u.optString("RID")) && pg >= 1 && pg <= 4 && (g == 0 || pg < g)) g = pg;
                }
                if (g > 0) graded.put(alarm.optString("PTime"), g);
            }
            String year = graded.keySet().stream().max(String::compareTo).map(t -> t.substring(0, 4)).orElse("");
            Map<Integer, int[]> months = new TreeMap<>();
            for (Map.Entry<String, Integer> e : graded.entrySet()) {
                if (!e.getKey().startsWith(year)) continue;
                months.computeIfAbsent(Integer.parseInt(e.getKey().substring(5, 7)), m -> new int[4])[e.getValue() - 1]++;
            }
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, int[]> e : months.entrySet())
                rows.put(RestServer.obj("Month", e.getKey(), "Grade1Count", e.getValue()[0], "Grade2Count", e.getValue()[1],
                        "Grade3Count", e.getValue()[2], "Grade4Count", e.getValue()[3]));
            return RestServer.obj("AlarmInfoStatisticsRows", rows).toString();
        });
    }

    /** The newest alarm of each region. */
    private static List<JSONObject> current(RestServer s) {
        Map<String, JSONObject> byRegion = new HashMap<>();
        for (JSONObject a : RestServer.list(s.arr("alarms"))) {
            JSONObject had = byRegion.get(a.optString("RID"));
            if (had == null || a.optString("PTime").compareTo(had.optString("PTime")) > 0) byRegion.put(a.optString("RID"), a);
        }
        return new ArrayList<>(byRegion.values());
    }

    /** Great-circle distance in km. */
    static double km(double lo1, double la1, double lo2, double la2) {
        double dLa = Math.toRadians(la2 - la1), dLo = Math.toRadians(lo2 - lo1);
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2)
                + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 6371.0 * 2 * Math.asin(Math.sqrt(h));
    }
}
