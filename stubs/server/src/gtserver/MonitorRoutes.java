package gtserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Monitoring stations and their devices (stand-in, see RestServer). Data keys:
 * <ul>
 * <li>"monitorStations": {ID, Name, RID, BelongCity/County/Town, Location, GNo (the monitored
 * disaster point or cut slope), Lo/La (WGS-84), BuildTime, MonitorType, MonitorObjectCode (int),
 * MonitorObjectText, ConstructUnit, ConChargeName/Mobile, ContMCUnit, ContMCName/Mobile,
 * MaintainName/Mobile}.</li>
 * <li>"monitorDevices": {ID, StationID, Name, DeviceTypeCode (int: 1 GPS ... 12 camera, 14 voice
 * alarm), DeviceTypeText, InstallPos, Lo/La, DeviceSupplier, EquipmentSN, PurchaseTime,
 * ContMCUnit/Name/Mobile, Remark, SMSTemplate1..4, AlarmValueRows, ConfigValueRows (one per data
 * series: DataValueText, DataValueUnit, MinValueShow00/MaxValueShow00, MinValueShow24/MaxValueShow24),
 * VideoUrl (cameras)}.</li>
 * <li>"monitorReadings": {DeviceID, HoursAgo, Values: [one per series]}; "deviceAlarms": {ID,
 * DeviceID, SendStatus ("0" unsent, "1" waiting, "2" sent, "-1" failed), HoursAgo, Content,
 * FailText}. HoursAgo is counted back from the server's start into MonitorTime / AlarmTime.</li>
 * <li>"monitorPeople": {StationID, PName, Post, Mobile}, who may get a station's monitoring SMS.</li>
 * <li>Kept at run time: "monitorMedia" {MNo, Owner ("station", "device"), OwnerID, Type, Extens,
 * Data, Small (base64), Length, Time, UID}; "monitorSmsLog" {Mobile, Msg, SendTime, UID}.</li>
 * </ul>
 */
final class MonitorRoutes {
    static final String[] STATION_KEYS = {"ID", "Name", "RID", "BelongCity", "BelongCounty", "BelongTown", "Location",
            "GNo", "Lo", "La", "BuildTime", "MonitorType", "MonitorObjectCode", "MonitorObjectText", "ConstructUnit",
            "ConChargeName", "ConChargeMobile", "ContMCUnit", "ContMCName", "ContMCMobile", "MaintainName", "MaintainMobile"};
    static final String[] DEVICE_KEYS = {"ID", "StationID", "Name", "DeviceTypeCode", "DeviceTypeText", "InstallPos",
            "Lo", "La", "DeviceSupplier", "EquipmentSN", "PurchaseTime", "ContMCUnit", "ContMCName", "ContMCMobile",
            "Remark", "SMSTemplate1", "SMSTemplate2", "SMSTemplate3", "SMSTemplate4"};
    private static final String[] BRIEF_DEVICE_KEYS = {"ID", "Name", "DeviceTypeCode", "DeviceTypeText", "InstallPos"};

    private MonitorRoutes() { }

    static void register(RestServer s) throws Exception {
        long start = System.currentTimeMillis();
        for (JSONObject m : RestServer.list(s.arr("monitorReadings"))) m.put("MonitorTime", hoursBack(start, m.optInt("HoursAgo")));
        for (JSONObject a : RestServer.list(s.arr("deviceAlarms"))) a.put("AlarmTime", hoursBack(start, a.optInt("HoursAgo")));

        // GetMonitorStationList?id&getll -> {"MonitorStationRows":[stations in the user's region]}; Lo/La
        // are always sent, since the list reads them with getll=false too.
        s.route("GetMonitorStationList", r -> {
            JSONArray rows = new JSONArray();
            JSONObject u = s.user(r);
            for (JSONObject st : RestServer.list(s.arr("monitorStations")))
                if (u != null && RestServer.within(st.optString("RID"), u.optString("RID"))) rows.put(RestServer.pick(st, STATION_KEYS));
            return RestServer.obj("MonitorStationRows", rows).toString();
        });

        // GetMonitorStationInfo?id&sid -> the station's fields and its media groups, "{}" when unknown.
        s.route("GetMonitorStationInfo", r -> {
            JSONObject st = RestServer.find(s.arr("monitorStations"), "ID", r.p("sid").trim());
            if (st == null) return "{}";
            return putMedia(s, r, RestServer.pick(st, STATION_KEYS), "station", st.optString("ID")).toString();
        });

        // GetBriefMonitorStationList?id&rid&devicetypecoll -> {"BriefMonitorStationRows":[station +
        // "BriefMonitorDeviceRows"]}: stations in rid (the user's region when empty) with their devices
        // of the ';'-separated type codes (all when empty); a station with none of those types is left out.
        s.route("GetBriefMonitorStationList", r -> {
            JSONArray rows = new JSONArray();
            JSONObject u = s.user(r);
            String rid = r.p("rid").trim().isEmpty() && u != null ? u.optString("RID") : r.p("rid").trim();
            List<String> types = r.p("devicetypecoll").trim().isEmpty() ? null : Arrays.asList(r.p("devicetypecoll").trim().split(";"));
            for (JSONObject st : RestServer.list(s.arr("monitorStations"))) {
                if (u == null || !RestServer.within(st.optString("RID"), rid)) continue;
                JSONArray devices = new JSONArray();
                for (JSONObject d : devicesOf(s, st.optString("ID")))
                    if (types == null || types.contains(String.valueOf(d.optInt("DeviceTypeCode")))) devices.put(RestServer.pick(d, BRIEF_DEVICE_KEYS));
                if (types != null && devices.length() == 0) continue;
                JSONObject row = RestServer.pick(st, "ID", "Name", "RID", "BelongCity", "BelongCounty", "BelongTown", "Location",
                        "MonitorObjectCode", "MonitorObjectText");
                rows.put(row.put("BriefMonitorDeviceRows", devices));
            }
            return RestServer.obj("BriefMonitorStationRows", rows).toString();
        });

        // GetMonitorDeviceList?id&sid -> {"MonitorDeviceRows":[the station's devices]}.
        s.route("GetMonitorDeviceList", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject d : devicesOf(s, r.p("sid").trim())) rows.put(RestServer.pick(d, BRIEF_DEVICE_KEYS));
            return RestServer.obj("MonitorDeviceRows", rows).toString();
        });

        // GetMonitorDeviceInfo?id&did -> the device's fields, AlarmValueRows and media groups, "{}" when unknown.
        s.route("GetMonitorDeviceInfo", r -> {
            JSONObject d = RestServer.find(s.arr("monitorDevices"), "ID", r.p("did").trim());
            if (d == null) return "{}";
            JSONObject o = RestServer.pick(d, DEVICE_KEYS);
            o.put("AlarmValueRows", d.optJSONArray("AlarmValueRows") == null ? new JSONArray() : d.optJSONArray("AlarmValueRows"));
            return putMedia(s, r, o, "device", d.optString("ID")).toString();
        });

        // GetMonitorDataInfo?id&did&type&sdate&edate&getcount -> {"ConfigValueRows":[the device's series],
        // "MonitorInfoRows":[{MonitorTime, MonitorDataRows:[{MValue} per series]}]}: the readings between
        // sdate and edate, oldest first, the last getcount of them. type 1 gives one row a day, each series
        // the mean of that day's readings; type 0 the readings themselves.
        s.route("GetMonitorDataInfo", r -> {
            JSONObject d = RestServer.find(s.arr("monitorDevices"), "ID", r.p("did").trim());
            JSONArray config = d == null || d.optJSONArray("ConfigValueRows") == null ? new JSONArray() : d.optJSONArray("ConfigValueRows");
            String from = dayStart(r.p("sdate")), to = dayEnd(r.p("edate"));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : RestServer.list(s.arr("monitorReadings"))) {
                String t = m.optString("MonitorTime");
                if (d != null && m.optString("DeviceID").equals(d.optString("ID")) && t.compareTo(from) >= 0 && t.compareTo(to) <= 0) found.add(m);
            }
            found.sort((a, b) -> a.optString("MonitorTime").compareTo(b.optString("MonitorTime")));
            List<Object[]> rows = new ArrayList<>(); // {time, double[] values}
            if ("1".equals(r.p("type").trim())) {
                Map<String, List<JSONObject>> days = new LinkedHashMap<>();
                for (JSONObject m : found) days.computeIfAbsent(m.optString("MonitorTime").substring(0, 10), k -> new ArrayList<>()).add(m);
                for (Map.Entry<String, List<JSONObject>> day : days.entrySet()) {
                    double[] mean = new double[config.length()];
                    for (JSONObject m : day.getValue())
                        for (int j = 0; j < mean.length; j++) mean[j] += m.getJSONArray("Values").optDouble(j, 0) / day.getValue().size();
                    rows.add(new Object[]{day.getKey() + " 00:00:00", mean});
                }
            } else {
                for (JSONObject m : found) {
                    double[] v = new double[config.length()];
                    for (int j = 0; j < v.length; j++) v[j] = m.getJSONArray("Values").optDouble(j, 0);
                    rows.add(new Object[]{m.optString("MonitorTime"), v});
                }
            }
            int count = r.i("getcount", 0);
            if (count > 0 && rows.size() > count) rows = rows.subList(rows.size() - count, rows.size());
            JSONArray info = new JSONArray();
            for (Object[] row : rows) {
                JSONArray values = new JSONArray();
                for (double v : (double[]) row[1]) values.put(RestServer.obj("MValue", Math.round(v * 100) / 100.0));
                info.put(RestServer.obj("MonitorTime", row[0], "MonitorDataRows", values));
            }
            return RestServer.obj("ConfigValueRows", config, "MonitorInfoRows", info).toString();
        });

        // GetMonitorVideoUrl?id&did -> the camera's address as text; 404 for a device without one.
        s.route("GetMonitorVideoUrl", r -> {
            JSONObject d = RestServer.find(s.arr("monitorDevices"), "ID", r.p("did").trim());
            return d == null || d.optString("VideoUrl").isEmpty() ? null : d.optString("VideoUrl");
        });

        // GetMonitorSMSPeopleList?id&did -> {"MonitorPeopleRows":[{PName, Post, Mobile}]} of the device's station.
        s.route("GetMonitorSMSPeopleList", r -> {
            JSONObject d = RestServer.find(s.arr("monitorDevices"), "ID", r.p("did").trim());
            JSONArray rows = new JSONArray();
            for (JSONObject p : RestServer.list(s.arr("monitorPeople")))
                if (d != null && p.optString("StationID").equals(d.optString("StationID"))) rows.put(RestServer.pick(p, "PName", "Post", "Mobile"));
            return RestServer.obj("MonitorPeopleRows", rows).toString();
        });

        // SendMonitorSMS, POST id&codecoll (mobiles joined by ';')&msg -> the number of messages sent,
        // each kept in "monitorSmsLog".
        s.route("SendMonitorSMS", r -> {
            JSONObject u = s.user(r);
            String msg = r.p("msg").trim();
            if (u == null || msg.isEmpty()) return "0";
            int sent = 0;
            for (String mobile : r.p("codecoll").split(";")) {
                if (mobile.trim().isEmpty()) continue;
                s.arr("monitorSmsLog").put(RestServer.obj("Mobile", mobile.trim(), "Msg", msg, "SendTime", RestServer.now(), "UID", u.optString("UID")));
                sent++;
            }
            return String.valueOf(sent);
        });

        // UploadMonitorStationMedia (sid) and UploadMonitorDeviceMedia (did), POST id&type&extens&
        // mediabase64&smallimgbase64 (videos) -> "1" once kept, "0" for an unknown record or empty media.
        s.route("UploadMonitorStationMedia", r -> saveMedia(s, r, "station", "monitorStations", r.p("sid").trim()));
        s.route("UploadMonitorDeviceMedia", r -> saveMedia(s, r, "device", "monitorDevices", r.p("did").trim()));

        // GetMonitorMediaFile?mno[&small=1] -> the uploaded bytes (the thumbnail with small, where there is one).
        s.route("GetMonitorMediaFile", r -> {
            JSONObject m = RestServer.find(s.arr("monitorMedia"), "MNo", r.p("mno").trim());
            if (m == null) return null;
            String data = r.p("small").isEmpty() || m.optString("Small").isEmpty() ? m.optString("Data") : m.optString("Small");
            return Base64.getMimeDecoder().decode(data);
        });

        // GetDeviceAlarmInfoList?id&did&type&sdate&edate&page&perpagecount -> one page of
        // "DeviceAlarmInfoRows" {ID, SendStatus, AlarmTime, Content, FailText}, newest first: the device's
        // alarms of status type (any when empty) between sdate and edate (a bare date ends at 23:59:59).
        s.route("GetDeviceAlarmInfoList", r -> {
            String from = dayStart(r.p("sdate")), to = dayEnd(r.p("edate")), type = r.p("type").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : RestServer.list(s.arr("deviceAlarms"))) {
                String t = a.optString("AlarmTime");
                if (a.optString("DeviceID").equals(r.p("did").trim()) && (type.isEmpty() || a.optString("SendStatus").equals(type))
                        && t.compareTo(from) >= 0 && t.compareTo(to) <= 0)
                    rows.add(RestServer.pick(a, "ID", "SendStatus", "AlarmTime", "Content", "FailText"));
            }
            rows.sort((a, b) -> b.optString("AlarmTime").compareTo(a.optString("AlarmTime")));
            return RestServer.page(rows, "DeviceAlarmInfoRows", r.i("page", 1), r.i("perpagecount", 10)).toString();
        });

        // UpdateAlarmVoiceStatus?id&vid&status -> "1" once the alarm's SendStatus is set, else "0".
        s.route("UpdateAlarmVoiceStatus", r -> {
            JSONObject a = RestServer.find(s.arr("deviceAlarms"), "ID", r.p("vid").trim());
            String status = r.p("status").trim();
            if (s.user(r) == null || a == null || !Arrays.asList("0", "1", "2", "-1").contains(status)) return "0";
            a.put("SendStatus", status);
            return "1";
        });

        // SendAlarmVoice, POST id&didcoll (device ids joined by ';')&msg -> "1" once a waiting alarm (status
        // "1") with msg is queued for each known voice device, "0" when none.
        s.route("SendAlarmVoice", r -> {
            String msg = r.p("msg").trim();
            if (s.user(r) == null || msg.isEmpty()) return "0";
            int queued = 0;
            for (String did : r.p("didcoll").split(";")) {
                if (RestServer.find(s.arr("monitorDevices"), "ID", did.trim()) == null) continue;
                s.arr("deviceAlarms").put(RestServer.obj("ID", nextId(s.arr("deviceAlarms"), "ID", "A"), "DeviceID", did.trim(),
                        "SendStatus", "1", "AlarmTime", RestServer.now(), "Content", msg, "FailText", ""));
                queued++;
            }
            return queued > 0 ? "1" : "0";
        });
    }

    static List<JSONObject> devicesOf(RestServer s, String stationId) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject d : RestServer.list(s.arr("monitorDevices"))) if (d.optString("StationID").equals(stationId)) l.add(d);
        return l;
    }

    /**
     * Adds the six media groups the detail screens read, each {"MediaInfoRows":[{MNo, Url, Length}]},
     * from the "monitorMedia" records of owner/ownerId. A picture's small list holds the picture itself.
     */
    static JSONObject putMedia(RestServer s, RestServer.Req r, JSONObject into, String owner, String ownerId) throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (String g : new String[]{"Picture", "Video", "Voice"}) {
            groups.put(g + "Rows", new JSONArray());
            groups.put(g + "SmallPicRows", new JSONArray());
        }
        for (JSONObject m : RestServer.list(s.arr("monitorMedia"))) {
            if (!m.optString("Owner").equals(owner) || !m.optString("OwnerID").equals(ownerId)) continue;
            String g = m.optString("Type").equals("video") ? "Video" : m.optString("Type").equals("voice") ? "Voice" : "Picture";
            String url = r.base() + "GetMonitorMediaFile?mno=" + m.optString("MNo");
            groups.get(g + "Rows").put(RestServer.obj("MNo", m.optString("MNo"), "Url", url, "Length", m.optInt("Length")));
            groups.get(g + "SmallPicRows").put(RestServer.obj("MNo", m.optString("MNo"), "Url", url + "&small=1", "Length", 0));
        }
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) into.put(g.getKey(), RestServer.obj("MediaInfoRows", g.getValue()));
        return into;
    }

    /** Keeps one uploaded file for the record ownerId of data key table under owner; "1", or "0" when refused. */
    static String saveMedia(RestServer s, RestServer.Req r, String owner, String table, String ownerId) throws Exception {
        JSONObject u = s.user(r);
        String type = r.p("type").trim(), data = r.p("mediabase64").trim();
        if (u == null || RestServer.find(s.arr(table), "ID", ownerId) == null || data.isEmpty()
                || !Arrays.asList("picture", "video", "voice").contains(type)) return "0";
        byte[] file;
        try {
            file = Base64.getMimeDecoder().decode(data);
            Base64.getMimeDecoder().decode(r.p("smallimgbase64").trim());
        } catch (IllegalArgumentException e) {
            return "0";
        }
        s.arr("monitorMedia").put(RestServer.obj("MNo", nextId(s.arr("monitorMedia"), "MNo", "M"), "Owner", owner, "OwnerID", ownerId,
                "Type", type, "Extens", r.p("extens").trim(), "Data", data, "Small", r.p("smallimgbase64").trim(), "Length", NotifyRoutes.mp4Seconds(file),
                "Time", RestServer.now(), "UID", u.optString("UID")));
        return "1";
    }

    /** prefix + the next 4-digit number after the largest one in key. */
    static String nextId(JSONArray a, String key, String prefix) {
        int max = 0;
        for (JSONObject o : RestServer.list(a)) {
            try { max = Math.max(max, Integer.parseInt(o.optString(key).substring(prefix.length()))); } catch (RuntimeException ignored) { }
        }
        return prefix + String.format("%04d", max + 1);
    }

    private static String hoursBack(long from, int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(from - hours * 3600000L));
    }

    /** A bare yyyy-MM-dd as the start of that day; a full time as given. */
    private static String dayStart(String t) {
        t = t.trim();
        return t.length() == 10 ? t + " 00:00:00" : t;
    }

    /** A bare yyyy-MM-dd as the end of that day; a full time as given; no limit when empty. */
    private static String dayEnd(String t) {
        t = t.trim();
        return t.isEmpty() ? "9999" : t.length() == 10 ? t + " 23:59:59" : t;
    }
}
