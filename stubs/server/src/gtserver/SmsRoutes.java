package gtserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SMS sending and its statistics (stand-in, see RestServer). Data "smsTasks" keeps every batch of
 * SMS: TaskID, Type (1 management staff, 2 hazard points, 3 cut slopes, 4 office, 5 alarm SMS sent
 * by the warning platform, with its AlarmNo), UID and RID of the sender (for alarm SMS the region
 * of the alarmed point), UTime, Msg, Notes, Template (No of the template the text came from, 0 for
 * none), Resends (the times failed messages were queued again) and Receivers [{Mobile, State}]
 * with State 0 = not sent (queued), 1 = delivered, 2 = failed. Data "smsTemplates" holds the text
 * templates per Type with how often each was used. Nothing is sent anywhere: a well-formed mobile
 * number counts as delivered, any other as failed.
 */
final class SmsRoutes {
    private SmsRoutes() { }

    static void register(RestServer s) {
        // The four manual sends. Form fields (a POST body, or the query): id, codecoll = mobiles
        // separated by ';', msg, notes (ridcoll and rolecoll are taken but not needed). Each send
        // is kept as a task of the user; the reply is the number of messages sent. An empty text,
        // no mobile or an unknown user is refused with 0 and nothing is kept.
        s.route("SendManagePeopleSMS", r -> send(s, r, 1));
        s.route("SendDisasterPointSMS", r -> send(s, r, 2));
        s.route("SendCutSlopePointSMS", r -> send(s, r, 3));
        s.route("SendOfficePeopleSMS", r -> send(s, r, 4));

        // GetCustomSMSTempLates?id&type -> {"CustomSMSTempLatesRows":[{"TempLatesContent"}]}: the
        // templates of that type, the most used first.
        s.route("GetCustomSMSTempLates", r -> {
            if (s.user(r) == null) return "{}";
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : RestServer.list(s.arr("smsTemplates")))
                if (t.optString("Type").equals(r.p("type").trim())) rows.add(t);
            rows.sort((a, b) -> Integer.compare(b.optInt("UseCount"), a.optInt("UseCount")));
            JSONArray out = new JSONArray();
            for (JSONObject t : rows) out.put(RestServer.pick(t, "TempLatesContent"));
            return RestServer.obj("CustomSMSTempLatesRows", out).toString();
        });

        // GetNewSendSMSStatistics?id&type&date -> {"NewSendSMSStatisticsRows":[{"TaskID","UTime",
        // "SuccessSMSCount","FailSMSCount","NoSendSMSCount"}]}: the tasks of that type inside the
        // user's region sent on the newest day that has any, on or before the day of `date`
        // (yyyy-MM-dd..., today when empty), newest first. The app pages back by asking again with
        // the last row's time less one day.
        s.route("GetNewSendSMSStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String until = (r.p("date").trim().isEmpty() ? RestServer.now() : r.p("date").trim());
            until = until.substring(0, Math.min(10, until.length()));
            String day = "";
            List<JSONObject> tasks = tasks(s, u, r.p("type").trim());
            for (JSONObject t : tasks) {
                String d = t.optString("UTime").substring(0, 10);
                if (d.compareTo(until) <= 0 && d.compareTo(day) > 0) day = d;
            }
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : tasks) {
                if (day.isEmpty() || !t.optString("UTime").startsWith(day)) continue;
                int[] c = counts(t);
                rows.add(RestServer.obj("TaskID", t.optInt("TaskID"), "UTime", t.optString("UTime"),
                        "SuccessSMSCount", c[1], "FailSMSCount", c[2], "NoSendSMSCount", c[0]));
            }
            rows.sort((a, b) -> b.optString("UTime").compareTo(a.optString("UTime")));
            return RestServer.obj("NewSendSMSStatisticsRows", new JSONArray(rows)).toString();
        });

        // RepeatCustomSendFailSMS?id&taskid -> 1 when the failed messages of that task (one of the
        // user's region) were queued again, the resend being recorded on the task; else 0.
        s.route("RepeatCustomSendFailSMS", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "0";
            for (JSONObject t : RestServer.list(s.arr("smsTasks")))
                if (t.optString("TaskID").equals(r.p("taskid").trim()) && t.optInt("Type") != 5
                        && RestServer.within(t.optString("RID"), u.optString("RID")))
                    return requeue(Collections.singletonList(t)) ? "1" : "0";
            return "0";
        });

        // GetSendSMSStatistics?id&type -> {"SendSMSStatisticsRows":[{"Month","UnsentSMSCount",
        // "SuccessSMSCount","FailSMSCount"}]}: the messages of the tasks of that type (1..5) inside
        // the user's region, in the year of the newest task, counted per month by state.
        s.route("GetSendSMSStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            Map<Integer, int[]> months = perMonth(tasks(s, u, r.p("type").trim()));
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, int[]> e : months.entrySet())
                rows.put(RestServer.obj("Month", e.getKey(), "UnsentSMSCount", e.getValue()[0],
                        "SuccessSMSCount", e.getValue()[1], "FailSMSCount", e.getValue()[2]));
            return RestServer.obj("SendSMSStatisticsRows", rows).toString();
        });

        // GetWorkSMSStatistics?id&type -> {"WorkSMSStatisticsRows":[{"Month","SMSCount"}]}: the
        // messages the user sent in tasks of that type, in the year of the newest, per month.
        s.route("GetWorkSMSStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<JSONObject> own = new ArrayList<>();
            for (JSONObject t : tasks(s, u, r.p("type").trim()))
                if (t.optString("UID").equals(u.optString("UID"))) own.add(t);
            JSONArray rows = new JSONArray();
            for (Map.Entry<Integer, int[]> e : perMonth(own).entrySet())
                rows.put(RestServer.obj("Month", e.getKey(), "SMSCount", e.getValue()[0] + e.getValue()[1] + e.getValue()[2]));
            return RestServer.obj("WorkSMSStatisticsRows", rows).toString();
        });

        // GetNowDayAlarmSMSSendStatistics?id -> [{"UTime","SuccessSMSCount","FailSMSCount",
        // "NoSendSMSCount"}] (a bare array): the alarm SMS sent into the user's region on the day
        // of the newest of them, summed; UTime is that newest send. [] when there are none.
        s.route("GetNowDayAlarmSMSSendStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "[]";
            List<JSONObject> day = alarmDay(s, u);
            if (day.isEmpty()) return "[]";
            int[] sum = new int[3];
            String last = "";
            for (JSONObject t : day) {
                int[] c = counts(t);
                for (int i = 0; i < 3; i++) sum[i] += c[i];
                if (t.optString("UTime").compareTo(last) > 0) last = t.optString("UTime");
            }
            return new JSONArray().put(RestServer.obj("UTime", last, "SuccessSMSCount", sum[1],
                    "FailSMSCount", sum[2], "NoSendSMSCount", sum[0])).toString();
        });

        // RepeatAlarmSendFailSMS?id&type -> 1 when failed alarm SMS of that day (see above) were
        // queued again, the resend being recorded on their tasks; else 0.
        s.route("RepeatAlarmSendFailSMS", r -> {
            JSONObject u = s.user(r);
            return u != null && requeue(alarmDay(s, u)) ? "1" : "0";
        });
    }

    private static String send(RestServer s, RestServer.Req r, int type) throws Exception {
        JSONObject u = s.user(r);
        String msg = r.p("msg").trim();
        JSONArray receivers = new JSONArray();
        for (String m : r.p("codecoll").split(";"))
            if (!m.trim().isEmpty())
                receivers.put(RestServer.obj("Mobile", m.trim(), "State", m.trim().matches("1[3-9]\\d{9}") ? 1 : 2));
        if (u == null || msg.isEmpty() || receivers.length() == 0) return "0";
        int no = 0, template = 0;
        for (JSONObject t : RestServer.list(s.arr("smsTasks"))) no = Math.max(no, t.optInt("TaskID"));
        for (JSONObject t : RestServer.list(s.arr("smsTemplates")))
            if (t.optInt("Type") == type && msg.contains(t.optString("TempLatesContent"))) {
                template = t.optInt("No");
                t.put("UseCount", t.optInt("UseCount") + 1);
                break;
            }
        s.arr("smsTasks").put(RestServer.obj("TaskID", no + 1, "Type", type, "UID", u.optString("UID"),
                "RID", u.optString("RID"), "UTime", RestServer.now(), "Msg", msg, "Notes", r.p("notes").trim(),
                "Template", template, "Resends", new JSONArray(), "Receivers", receivers));
        RestServer.log("SMS task " + (no + 1) + " of type " + type + ": " + receivers.length() + " messages");
        return String.valueOf(receivers.length());
    }

    /** The tasks of a type inside the user's region. */
    private static List<JSONObject> tasks(RestServer s, JSONObject u, String type) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : RestServer.list(s.arr("smsTasks")))
            if (t.optString("Type").equals(type) && RestServer.within(t.optString("RID"), u.optString("RID"))) out.add(t);
        return out;
    }

    /** The alarm SMS tasks inside the user's region sent on the day of the newest of them. */
    private static List<JSONObject> alarmDay(RestServer s, JSONObject u) {
        List<JSONObject> all = tasks(s, u, "5");
        String day = "";
        for (JSONObject t : all) if (t.optString("UTime").substring(0, 10).compareTo(day) > 0) day = t.optString("UTime").substring(0, 10);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : all) if (t.optString("UTime").startsWith(day)) out.add(t);
        return out;
    }

    /** Messages of a task by state: [not sent, delivered, failed]. */
    private static int[] counts(JSONObject task) {
        int[] c = new int[3];
        JSONArray rec = task.optJSONArray("Receivers");
        for (int i = 0; rec != null && i < rec.length(); i++) {
            int state = rec.optJSONObject(i).optInt("State");
            if (state >= 0 && state <= 2) c[state]++;
        }
        return c;
    }

    /** Message counts by state per month, in the year of the newest task. */
    private static Map<Integer, int[]> perMonth(List<JSONObject> tasks) {
        String year = "";
        for (JSONObject t : tasks) if (t.optString("UTime").substring(0, 4).compareTo(year) > 0) year = t.optString("UTime").substring(0, 4);
        Map<Integer, int[]> months = new TreeMap<>();
        for (JSONObject t : tasks) {
            if (!t.optString("UTime").startsWith(year)) continue;
            int[] c = counts(t), m = months.computeIfAbsent(Integer.parseInt(t.optString("UTime").substring(5, 7)), k -> new int[3]);
            for (int i = 0; i < 3; i++) m[i] += c[i];
        }
        return months;
    }

    /** Queues the failed messages of the tasks again; true when there was any. */
    private static boolean requeue(List<JSONObject> tasks) throws Exception {
        boolean any = false;
        for (JSONObject t : tasks) {
            boolean here = false;
            JSONArray rec = t.optJSONArray("Receivers");
            for (int i = 0; rec != null && i < rec.length(); i++) {
                if (rec.optJSONObject(i).optInt("State") == 2) {
                    rec.optJSONObject(i).put("State", 0);
                    here = true;
                }
            }
            if (here) t.getJSONArray("Resends").put(RestServer.now());
            any |= here;
        }
        return any;
    }
}
