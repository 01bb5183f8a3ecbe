package gtserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Rain monitoring (stand-in, see RestServer). Data "rainStations" holds the stations (SID, Name,
 * RID, WGS-84 Lo/La) and "rainReadings" their hourly readings (SID, Time = end of the hour,
 * Rainfall in mm). The newest reading time of all stations is the time of the latest
 * observation, from which the accumulated rainfall is counted.
 */
final class RainRoutes {
    private RainRoutes() { }

    /** The rain types of GetRainStationList: 1..4 = the last 3, 6, 12 or 24 hours. */
    private static final int[] HOURS = {3, 6, 12, 24};

    static void register(RestServer s) {
        // GetRainStationList?id&type -> {"RainStationRows":[{"SID","Name","RID","Lo","La","Rainfall"}]}:
        // the stations inside the user's region with the rain of the readings in the `type` period
        // ending at the latest observation (one decimal), most rain first. Type outside 1..4: 24 h.
        s.route("GetRainStationList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            int type = r.i("type", 4);
            long hours = HOURS[type >= 1 && type <= 4 ? type - 1 : 3];
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long latest = Long.MIN_VALUE;
            for (JSONObject reading : RestServer.list(s.arr("rainReadings"))) latest = Math.max(latest, time(f, reading));
            Map<String, Double> sums = new HashMap<>();
            for (JSONObject reading : RestServer.list(s.arr("rainReadings"))) {
                long t = time(f, reading);
                if (t > latest - hours * 3600000L && t <= latest)
                    sums.merge(reading.optString("SID"), reading.optDouble("Rainfall", 0), Double::sum);
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject st : RestServer.list(s.arr("rainStations"))) {
                if (!RestServer.within(st.optString("RID"), u.optString("RID"))) continue;
                JSONObject row = RestServer.pick(st, "SID", "Name", "RID", "Lo", "La");
                row.put("Rainfall", Math.round(sums.getOrDefault(st.optString("SID"), 0.0) * 10) / 10.0);
                rows.add(row);
            }
            rows.sort((a, b) -> Double.compare(b.optDouble("Rainfall"), a.optDouble("Rainfall")));
            return RestServer.obj("RainStationRows", new JSONArray(rows)).toString();
        });
    }

    private static long time(SimpleDateFormat f, JSONObject reading) {
        try {
            return f.parse(reading.optString("Time")).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }
}
