package gtserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Device upkeep: exception reports, their repairs (modifications) and periodic inspections
 * (stand-in, see RestServer). Data keys:
 * <ul>
 * <li>"exceptionReports": {ID, DeviceID, HoursAgo (counted back from the server's start into
 * ReportTime), Description, Remark, StatusCode (0 open, 1 closed), ReportUserName (the reporter's
 * UID), ReportRealName, ReportMobile, ManageHoursAgo (into ManageTime), ManageUserName}. ManageTime is
 * the time of the last handling: the report time until the report is closed, then the closing time.</li>
 * <li>"exceptionModifies": {ID, ReportID, DeviceID, HoursAgo (into ModifyTime), Description, Remark,
 * ModifyUserName (UID), ModifyRealName, ModifyMobile}.</li>
 * <li>"periodicInspections": {ID, DeviceID, HoursAgo (into InspectionTime), InspectionTypeCode (1
 * on site, 2 remote), PartStatusCode1..6 (1 normal, -1 not), Description, Remark,
 * InspectionUserName (UID), InspectionRealName, InspectionMobile}.</li>
 * <li>Their media are kept with MonitorRoutes' media, under the owners "exception", "excepmodify"
 * and "examine".</li>
 * </ul>
 */
final class DeviceUpkeepRoutes {
    private static final String[] REPORT_ROW_KEYS = {"ID", "DeviceID", "ReportTime", "Description", "StatusText", "StatusCode",
            "ReportUserName", "ReportRealName", "ReportMobile"};
    private static final String[] MODIFY_ROW_KEYS = {"ID", "ReportID", "DeviceID", "ModifyTime", "Description", "Remark",
            "ModifyUserName", "ModifyRealName", "ModifyMobile"};
    private static final String[] INSPECTION_ROW_KEYS = {"ID", "DeviceID", "InspectionTime", "InspectionTypeCode",
            "PartStatusCode1", "PartStatusCode2", "PartStatusCode3", "PartStatusCode4", "PartStatusCode5", "PartStatusCode6",
            "InspectionUserName", "InspectionRealName", "InspectionMobile"};

    private DeviceUpkeepRoutes() { }

    static void register(RestServer s) throws Exception {
        long start = System.currentTimeMillis();
        for (JSONObject e : RestServer.list(s.arr("exceptionReports"))) {
            e.put("ReportTime", hoursBack(start, e.optInt("HoursAgo")));
            e.put("ManageTime", e.has("ManageHoursAgo") ? hoursBack(start, e.optInt("ManageHoursAgo")) : e.getString("ReportTime"));
        }
        for (JSONObject m : RestServer.list(s.arr("exceptionModifies"))) m.put("ModifyTime", hoursBack(start, m.optInt("HoursAgo")));
        for (JSONObject p : RestServer.list(s.arr("periodicInspections"))) p.put("InspectionTime", hoursBack(start, p.optInt("HoursAgo")));

        // GetExceptionReportList?id&did&alreadymanage&page&perpagecount -> one page of
        // "ExceptionReportRows", newest first: the device's reports, closed ones for alreadymanage
        // true, open ones for false, all when empty.
        s.route("GetExceptionReportList", r -> {
            String manage = r.p("alreadymanage").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject e : RestServer.list(s.arr("exceptionReports"))) {
                boolean closed = e.optInt("StatusCode") == 1;
                if (!e.optString("DeviceID").equals(r.p("did").trim())
                        || manage.equals("true") && !closed || manage.equals("false") && closed) continue;
                rows.add(RestServer.pick(withStatus(e), REPORT_ROW_KEYS));
            }
            rows.sort((a, b) -> b.optString("ReportTime").compareTo(a.optString("ReportTime")));
            return RestServer.page(rows, "ExceptionReportRows", r.i("page", 1), r.i("perpagecount", 10)).toString();
        });

        // GetExceptionReportInfo?id&reportid -> the report with its media groups, "{}" when unknown.
        s.route("GetExceptionReportInfo", r -> {
            JSONObject e = RestServer.find(s.arr("exceptionReports"), "ID", r.p("reportid").trim());
            if (e == null) return "{}";
            JSONObject o = RestServer.pick(withStatus(e), "ID", "DeviceID", "ReportTime", "Description", "Remark", "StatusText",
                    "StatusCode", "ManageTime", "ReportUserName", "ReportRealName", "ReportMobile");
            return MonitorRoutes.putMedia(s, r, o, "exception", e.optString("ID")).toString();
        });

        // AddExceptionReportInfo, POST id&did&describe&remark -> the new report's ID; "" when the
        // user or the device is unknown or the description is empty.
        s.route("AddExceptionReportInfo", r -> {
            JSONObject u = s.user(r);
            String did = r.p("did").trim(), describe = r.p("describe").trim();
            if (u == null || RestServer.find(s.arr("monitorDevices"), "ID", did) == null || describe.isEmpty()) return "";
            String id = MonitorRoutes.nextId(s.arr("exceptionReports"), "ID", "E");
            String now = RestServer.now();
            s.arr("exceptionReports").put(RestServer.obj("ID", id, "DeviceID", did, "ReportTime", now, "Description", describe,
                    "Remark", r.p("remark").trim(), "StatusCode", 0, "ReportUserName", u.optString("UID"),
                    "ReportRealName", u.optString("UName"), "ReportMobile", u.optString("MPhone"), "ManageTime", now, "ManageUserName", ""));
            return id;
        });

        // UploadExceptionReportMedia, POST id&reportid&type&extens&mediabase64&smallimgbase64 -> "1" once kept.
        s.route("UploadExceptionReportMedia", r -> MonitorRoutes.saveMedia(s, r, "exception", "exceptionReports", r.p("reportid").trim()));

        // GetExceptionModifyList?id&reportid -> {"ExceptionModifyRows":[the report's repairs, oldest first]}.
        s.route("GetExceptionModifyList", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : RestServer.list(s.arr("exceptionModifies")))
                if (m.optString("ReportID").equals(r.p("reportid").trim())) rows.add(RestServer.pick(m, MODIFY_ROW_KEYS));
            rows.sort((a, b) -> a.optString("ModifyTime").compareTo(b.optString("ModifyTime")));
            return RestServer.obj("ExceptionModifyRows", new JSONArray(rows)).toString();
        });

        // GetExceptionModifyInfo?id&modifyid -> the repair with its media groups, "{}" when unknown.
        s.route("GetExceptionModifyInfo", r -> {
            JSONObject m = RestServer.find(s.arr("exceptionModifies"), "ID", r.p("modifyid").trim());
            if (m == null) return "{}";
            return MonitorRoutes.putMedia(s, r, RestServer.pick(m, MODIFY_ROW_KEYS), "excepmodify", m.optString("ID")).toString();
        });

        // AddExceptionModifyInfo, POST id&reportid&did&describe&remark -> the new repair's ID; "" when
        // the user is unknown, the report unknown, of another device or closed, or the description empty.
        s.route("AddExceptionModifyInfo", r -> {
            JSONObject u = s.user(r);
            JSONObject e = RestServer.find(s.arr("exceptionReports"), "ID", r.p("reportid").trim());
            String describe = r.p("describe").trim();
            if (u == null || e == null || !e.optString("DeviceID").equals(r.p("did").trim()) || e.optInt("StatusCode") == 1
                    || describe.isEmpty()) return "";
            String id = MonitorRoutes.nextId(s.arr("exceptionModifies"), "ID", "F");
            s.arr("exceptionModifies").put(RestServer.obj("ID", id, "ReportID", e.optString("ID"), "DeviceID", e.optString("DeviceID"),
                    "ModifyTime", RestServer.now(), "Description", describe, "Remark", r.p("remark").trim(),
                    "ModifyUserName", u.optString("UID"), "ModifyRealName", u.optString("UName"), "ModifyMobile", u.optString("MPhone")));
            return id;
        });

        // UploadExceptionModifyMedia, POST id&modifyid&type&extens&mediabase64&smallimgbase64 -> "1" once kept.
        s.route("UploadExceptionModifyMedia", r -> MonitorRoutes.saveMedia(s, r, "excepmodify", "exceptionModifies", r.p("modifyid").trim()));

        // UpdateExceptionReportStatus?id&reportid&ismanage -> "1" once done, else "0". ismanage true
        // closes an open report that has at least one repair; false opens a closed one again.
        s.route("UpdateExceptionReportStatus", r -> {
            JSONObject u = s.user(r);
            JSONObject e = RestServer.find(s.arr("exceptionReports"), "ID", r.p("reportid").trim());
            String manage = r.p("ismanage").trim();
            if (u == null || e == null) return "0";
            if (manage.equals("true")) {
                if (e.optInt("StatusCode") == 1 || RestServer.find(s.arr("exceptionModifies"), "ReportID", e.optString("ID")) == null) return "0";
                e.put("StatusCode", 1).put("ManageTime", RestServer.now()).put("ManageUserName", u.optString("UID"));
                return "1";
            }
            if (!manage.equals("false") || e.optInt("StatusCode") != 1) return "0";
            e.put("StatusCode", 0).put("ManageTime", RestServer.now()).put("ManageUserName", u.optString("UID"));
            return "1";
        });

        // GetPeriodicInspectionList?id&did&type&page&perpagecount -> one page of
        // "PeriodicInspectionRows", newest first: the device's inspections, on site ones for type
        // onsite, remote ones for remote, all when empty.
        s.route("GetPeriodicInspectionList", r -> {
            String type = r.p("type").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : RestServer.list(s.arr("periodicInspections"))) {
                int code = p.optInt("InspectionTypeCode");
                if (!p.optString("DeviceID").equals(r.p("did").trim())
                        || type.equals("onsite") && code != 1 || type.equals("remote") && code == 1) continue;
                rows.add(RestServer.pick(p, INSPECTION_ROW_KEYS));
            }
            rows.sort((a, b) -> b.optString("InspectionTime").compareTo(a.optString("InspectionTime")));
            return RestServer.page(rows, "PeriodicInspectionRows", r.i("page", 1), r.i("perpagecount", 10)).toString();
        });

        // GetPeriodicInspectionInfo?id&inspectionid -> the inspection with its media groups, "{}" when unknown.
        s.route("GetPeriodicInspectionInfo", r -> {
            JSONObject p = RestServer.find(s.arr("periodicInspections"), "ID", r.p("inspectionid").trim());
            if (p == null) return "{}";
            JSONObject o = RestServer.pick(p, INSPECTION_ROW_KEYS);
            o.put("Description", p.optString("Description")).put("Remark", p.optString("Remark"));
            return MonitorRoutes.putMedia(s, r, o, "examine", p.optString("ID")).toString();
        });

        // AddPeriodicInspectionInfo, POST id&did&type (onsite/remote)&status1..6 (1/-1)&describe&remark
        // -> the new inspection's ID; "" when the user or device is unknown or a value is not one of those.
        s.route("AddPeriodicInspectionInfo", r -> {
            JSONObject u = s.user(r);
            String did = r.p("did").trim(), type = r.p("type").trim();
            if (u == null || RestServer.find(s.arr("monitorDevices"), "ID", did) == null
                    || !type.equals("onsite") && !type.equals("remote")) return "";
            String id = MonitorRoutes.nextId(s.arr("periodicInspections"), "ID", "P");
            JSONObject p = RestServer.obj("ID", id, "DeviceID", did, "InspectionTime", RestServer.now(),
                    "InspectionTypeCode", type.equals("onsite") ? 1 : 2, "Description", r.p("describe").trim(), "Remark", r.p("remark").trim(),
                    "InspectionUserName", u.optString("UID"), "InspectionRealName", u.optString("UName"), "InspectionMobile", u.optString("MPhone"));
            for (int i = 1; i <= 6; i++) {
                String status = r.p("status" + i).trim();
                if (!status.equals("1") && !status.equals("-1")) return "";
                p.put("PartStatusCode" + i, Integer.parseInt(status));
            }
            s.arr("periodicInspections").put(p);
            return id;
        });

        // UploadPeriodicInspectionMedia, POST id&inspectionid&type&extens&mediabase64&smallimgbase64 -> "1" once kept.
        s.route("UploadPeriodicInspectionMedia", r -> MonitorRoutes.saveMedia(s, r, "examine", "periodicInspections", r.p("inspectionid").trim()));
    }

    /** The report with StatusText set from its StatusCode. */
    private static JSONObject withStatus(JSONObject e) throws Exception {
        return e.put("StatusText", e.optInt("StatusCode") == 1 ? "已处理" : "待处理");
    }

    private static String hoursBack(long from, int hours) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(from - hours * 3600000L));
    }
}
