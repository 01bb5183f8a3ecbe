package gtserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Disaster inspection (风险巡检) tasks and points (stand-in, see RestServer).
 *
 * Data model (data.json):
 * - "inspectTasks": {ID, CTime, ETime, Remark, Creator (UID)}. ETime is the deadline day's 23:59:59.
 * - "inspectPoints": one row per point of a task: {ID (the pid), TID, GNo (a "disasterPoints" or
 *   "cutSlopePoints" row), CTime (the task's), ETime (the task's), AlreadySign 未指派|已指派, DutyUser (UID,
 *   "" when unassigned), DutyRealName, DutyMobile, STime (assignment time), AlreadyInspect
 *   待巡检|已巡检|已过期, ITime, ILo, ILa (WGS-84, where it was inspected), Distance (metres), Deform
 *   (labels joined by ';'), Describe}. An assigned point still 待巡检 after ETime is marked 已过期
 *   before every request (the app never sets it).
 * - "inspectMedia": {MNo, PID, Type picture|video|voice, Extens, Data (base64), Small (base64 of a
 *   video's frame, else ""), Length (seconds, 0 when unknown), Time}.
 * - "workSms": the urging SMS sent through SendWorkSMS: {Time, Sender (UID), Send, Type (1 notify,
 *   2 inspection), Mobile, Name, EDate, Text}.
 * An inspector is a user with right R101312 (风险巡检_开展巡检); the inspectors of a village are the
 * ones SignUserList offers there and the ones auto-assignment picks.
 */
final class DisasterInspectRoutes {
    private DisasterInspectRoutes() { }

    static final String UNSIGNED = "未指派", SIGNED = "已指派";
    static final String PENDING = "待巡检", DONE = "已巡检", OVERDUE = "已过期";
    static final String INSPECTOR_RIGHT = "R101312";

    static void register(RestServer s) {
        // GetDisasterInspectTaskList?id&sdate&edate&page&perpagecount -> paged {"DisasterInspectTaskRows":
        // [{ID,CTime,ETime,Remark,NoSignCount,NoFinishCount,AlreadyFinishCount,OutTimeCount}]}, newest
        // first: the tasks created between sdate and edate ("" = open) with points in the caller's
        // region, counted over those points.
        s.route("GetDisasterInspectTaskList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            markOverdue(s);
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject t : RestServer.list(s.arr("inspectTasks"))) {
                if (!inPeriod(t.optString("CTime"), r.p("sdate"), r.p("edate"))) continue;
                int[] c = new int[4];
                for (JSONObject p : points(s, t.optString("ID")))
                    if (RestServer.within(site(s, p).optString("RID"), u.optString("RID"))) c[state(p)]++;
                if (c[0] + c[1] + c[2] + c[3] == 0) continue;
                JSONObject row = RestServer.pick(t, "ID", "CTime", "ETime", "Remark");
                row.put("NoSignCount", c[0]).put("NoFinishCount", c[1]).put("AlreadyFinishCount", c[2]).put("OutTimeCount", c[3]);
                rows.add(row);
            }
            rows.sort((a, b) -> b.optString("CTime").compareTo(a.optString("CTime")));
            return RestServer.page(rows, "DisasterInspectTaskRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // CreateDisasterInspectTask (POST id&sdate&edate&gnocoll&remark) -> the new task's ID, or "" when
        // the caller, the deadline (yyyy年MM月dd日 or yyyy-MM-dd) or the points are not valid. Makes one
        // unassigned point per known GNo of gnocoll.
        s.route("CreateDisasterInspectTask", r -> {
            JSONObject u = s.user(r);
            String edate = r.p("edate").trim().replace("年", "-").replace("月", "-").replace("日", "");
            if (u == null || !edate.matches("\\d{4}-\\d\\d-\\d\\d") || r.p("remark").trim().isEmpty()) return "";
            String ctime = r.p("sdate").trim().length() == 19 ? r.p("sdate").trim() : RestServer.now();
            String etime = edate + " 23:59:59";
            List<String> gnos = new ArrayList<>();
            for (String g : r.p("gnocoll").split(";"))
                if (!g.trim().isEmpty() && site(s, g.trim()) != null && !gnos.contains(g.trim())) gnos.add(g.trim());
            if (gnos.isEmpty() || etime.compareTo(ctime) <= 0) return "";
            String tid = nextId(s.arr("inspectTasks"), "T");
            s.arr("inspectTasks").put(RestServer.obj("ID", tid, "CTime", ctime, "ETime", etime,
                    "Remark", r.p("remark").trim(), "Creator", u.optString("UID")));
            for (String g : gnos) {
                s.arr("inspectPoints").put(RestServer.obj("ID", nextId(s.arr("inspectPoints"), "P"), "TID", tid, "GNo", g,
                        "CTime", ctime, "ETime", etime, "AlreadySign", UNSIGNED, "DutyUser", "", "DutyRealName", "",
                        "DutyMobile", "", "STime", "", "AlreadyInspect", PENDING, "ITime", "", "ILo", 0, "ILa", 0,
                        "Distance", 0, "Deform", "", "Describe", ""));
            }
            RestServer.log("inspection task " + tid + " created with " + gnos.size() + " points");
            return tid;
        });

        // CancelDisasterInspectTask?id&tid -> "1" after deleting the task and its points; "0" when the
        // task is unknown or any of its points is assigned.
        s.route("CancelDisasterInspectTask", r -> {
            if (s.user(r) == null) return "-1";
            JSONObject t = RestServer.find(s.arr("inspectTasks"), "ID", r.p("tid").trim());
            if (t == null) return "0";
            for (JSONObject p : points(s, t.optString("ID"))) if (state(p) != 0) return "0";
            remove(s.arr("inspectTasks"), t);
            for (JSONObject p : points(s, t.optString("ID"))) remove(s.arr("inspectPoints"), p);
            return "1";
        });

        // GetDisasterInspectRecordList?id&tid&rid&user&type&sdate&edate&page&perpagecount -> paged
        // {"AutoSignCode", "InspectRecordInfoRows":[point rows]}. Filters: task, region (the caller's
        // when empty), assignee UID, type (1 已巡检, 2 待巡检 assigned, 3 已过期), task creation between
        // sdate and edate. AutoSignCode is 1 when some unassigned point of the task tid lies in a
        // village that has an inspector (so AutoSignDisasterInspect would assign it).
        s.route("GetDisasterInspectRecordList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            markOverdue(s);
            String area = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
            String type = r.p("type").trim();
            List<JSONObject> rows = new ArrayList<>();
            int autoSign = 0;
            for (JSONObject p : RestServer.list(s.arr("inspectPoints"))) {
                JSONObject site = site(s, p);
                if (!r.p("tid").trim().isEmpty() && !p.optString("TID").equals(r.p("tid").trim())) continue;
                if (!RestServer.within(site.optString("RID"), area)) continue;
                if (!r.p("tid").trim().isEmpty() && state(p) == 0 && inspectorOf(s, site.optString("RID")) != null) autoSign = 1;
                if (!r.p("user").trim().isEmpty() && !p.optString("DutyUser").equals(r.p("user").trim())) continue;
                if (type.equals("1") && state(p) != 2 || type.equals("2") && state(p) != 1 || type.equals("3") && state(p) != 3) continue;
                if (!inPeriod(p.optString("CTime"), r.p("sdate"), r.p("edate"))) continue;
                rows.add(row(s, p, false));
            }
            rows.sort((a, b) -> a.optString("GNo").compareTo(b.optString("GNo")));
            JSONObject out = RestServer.page(rows, "InspectRecordInfoRows", r.i("page", 1), r.i("perpagecount", 0));
            return out.put("AutoSignCode", autoSign).toString();
        });

        // GetNewDisasterInspectPointInfo?id&rid&searchkey&owner -> {"InspectPointInfoRows":[point rows]}.
        // owner=true: the points assigned to the caller. Otherwise the points in rid (the caller's
        // region when empty) whose GNo, name, place or search words hold searchkey, less the unassigned
        // points of ended tasks. The inspector's list keeps only points whose ITime is within 24 h, so
        // a point not yet inspected reports the current time as its ITime (it stays on that list).
        s.route("GetNewDisasterInspectPointInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            markOverdue(s);
            boolean owner = r.p("owner").trim().equals("true");
            String area = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
            String key = r.p("searchkey").trim();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject p : RestServer.list(s.arr("inspectPoints"))) {
                JSONObject site = site(s, p);
                if (owner) {
                    if (!p.optString("DutyUser").equals(u.optString("UID"))) continue;
                } else {
                    if (!RestServer.within(site.optString("RID"), area)) continue;
                    if (state(p) == 0 && p.optString("ETime").compareTo(RestServer.now()) < 0) continue;
                    if (!key.isEmpty() && !(site.optString("GNo") + site.optString("Name") + site.optString("Location")
                            + site.optString("SearchWords")).contains(key)) continue;
                }
                rows.add(row(s, p, true));
            }
            rows.sort((a, b) -> a.optString("GNo").compareTo(b.optString("GNo")));
            return RestServer.obj("InspectPointInfoRows", new JSONArray(rows)).toString();
        });

        // GetSignInspectUserList?id&rid -> {"SignUserInfoRows":[{User (UID),UName,Unit,RName,Mobile}]}: the
        // inspectors whose region lies in rid.
        s.route("GetSignInspectUserList", r -> {
            if (s.user(r) == null) return "{}";
            JSONArray rows = new JSONArray();
            for (JSONObject x : RestServer.list(s.arr("users")))
                if (isInspector(x) && !r.p("rid").trim().isEmpty() && RestServer.within(x.optString("RID"), r.p("rid").trim()))
                    rows.put(RestServer.obj("User", x.optString("UID"), "UName", x.optString("UName"), "Unit", x.optString("CPName"),
                            "RName", regionName(s, x.optString("RID")), "Mobile", x.optString("MPhone")));
            return RestServer.obj("SignUserInfoRows", rows).toString();
        });

        // SignDisasterInspect (POST id&user&pidcoll) -> "1" after assigning every pid to the user (UID):
        // an assignment by a manager or a claim by the inspector. "-1" for an unknown caller or user,
        // "-2" when a pid is unknown, already assigned or inspected (nothing is changed then).
        s.route("SignDisasterInspect", r -> {
            JSONObject duty = RestServer.find(s.arr("users"), "UID", r.p("user").trim());
            if (s.user(r) == null || duty == null) return "-1";
            markOverdue(s);
            List<JSONObject> ps = new ArrayList<>();
            for (String pid : ids(r.p("pidcoll"))) {
                JSONObject p = RestServer.find(s.arr("inspectPoints"), "ID", pid);
                if (p == null || state(p) != 0) return "-2";
                ps.add(p);
            }
            if (ps.isEmpty()) return "-2";
            for (JSONObject p : ps) assign(p, duty);
            return "1";
        });

        // AutoSignDisasterInspect (POST id&tid) -> "1" after assigning each unassigned point of the task
        // in the caller's region to the first inspector of the point's village; "0" when none could be.
        s.route("AutoSignDisasterInspect", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "-1";
            int n = 0;
            for (JSONObject p : points(s, r.p("tid").trim())) {
                String rid = site(s, p).optString("RID");
                JSONObject duty = inspectorOf(s, rid);
                if (state(p) == 0 && duty != null && RestServer.within(rid, u.optString("RID"))) {
                    assign(p, duty);
                    n++;
                }
            }
            return n > 0 ? "1" : "0";
        });

        // CancelSignDisasterInspectPoint (POST id&pidcoll, "P1;P2;" or "P1") -> "1" after taking the
        // assignment back from each pid not yet inspected; "-2" when a pid is unknown or inspected.
        s.route("CancelSignDisasterInspectPoint", r -> {
            if (s.user(r) == null) return "-1";
            List<JSONObject> ps = new ArrayList<>();
            for (String pid : ids(r.p("pidcoll"))) {
                JSONObject p = RestServer.find(s.arr("inspectPoints"), "ID", pid);
                if (p == null || p.optString("AlreadyInspect").equals(DONE)) return "-2";
                ps.add(p);
            }
            for (JSONObject p : ps) {
                p.put("AlreadySign", UNSIGNED).put("DutyUser", "").put("DutyRealName", "").put("DutyMobile", "")
                        .put("STime", "").put("AlreadyInspect", PENDING);
            }
            return ps.isEmpty() ? "-2" : "1";
        });

        // DeleteDisasterInspectPoint (POST id&pidcoll) -> "1" after removing the unassigned points from
        // their task; "-2" when a pid is unknown or assigned.
        s.route("DeleteDisasterInspectPoint", r -> {
            if (s.user(r) == null) return "-1";
            List<JSONObject> ps = new ArrayList<>();
            for (String pid : ids(r.p("pidcoll"))) {
                JSONObject p = RestServer.find(s.arr("inspectPoints"), "ID", pid);
                if (p == null || state(p) != 0) return "-2";
                ps.add(p);
            }
            for (JSONObject p : ps) remove(s.arr("inspectPoints"), p);
            return ps.isEmpty() ? "-2" : "1";
        });

        // AddDisasterInspectInfo (POST id&pid&lo&la&deform&describe[&distance]) -> "1" after recording the
        // inspection of a point assigned to the caller: 已巡检, ITime now, the position, deformations
        // and notes. Without distance it is measured from the point to lo/la. "-1" for an unknown
        // caller or a point not assigned to them, "-2" for unreadable coordinates.
        s.route("AddDisasterInspectInfo", r -> {
            JSONObject u = s.user(r);
            JSONObject p = RestServer.find(s.arr("inspectPoints"), "ID", r.p("pid").trim());
            if (u == null || p == null || !p.optString("DutyUser").equals(u.optString("UID"))) return "-1";
            double lo, la, dist;
            try {
                lo = Double.parseDouble(r.p("lo").trim());
                la = Double.parseDouble(r.p("la").trim());
                JSONObject site = site(s, p);
                dist = r.p("distance").trim().isEmpty()
                        ? AlarmRoutes.km(lo, la, site.optDouble("Lo"), site.optDouble("La")) * 1000
                        : Double.parseDouble(r.p("distance").trim());
            } catch (NumberFormatException e) {
                return "-2";
            }
            p.put("AlreadyInspect", DONE).put("ITime", RestServer.now()).put("ILo", lo).put("ILa", la)
                    .put("Distance", Math.round(dist * 10) / 10.0).put("Deform", r.p("deform").trim()).put("Describe", r.p("describe").trim());
            return "1";
        });

        // UploadDisasterInspectMedia (POST id&pid&type&extens&mediabase64&smallimgbase64) -> "1" after
        // keeping the file (and a video's frame) for the point; "-1"/"-2" for an unknown caller or
        // point, or data that is not base64.
        s.route("UploadDisasterInspectMedia", r -> {
            if (s.user(r) == null) return "-1";
            if (RestServer.find(s.arr("inspectPoints"), "ID", r.p("pid").trim()) == null) return "-2";
            String type = r.p("type").trim();
            if (!type.equals("picture") && !type.equals("video") && !type.equals("voice")) return "-2";
            byte[] file;
            try {
                file = Base64.getMimeDecoder().decode(r.p("mediabase64"));
                Base64.getMimeDecoder().decode(r.p("smallimgbase64"));
            } catch (IllegalArgumentException e) {
                return "-2";
            }
            s.arr("inspectMedia").put(RestServer.obj("MNo", nextId(s.arr("inspectMedia"), "M"), "PID", r.p("pid").trim(),
                    "Type", type, "Extens", r.p("extens").trim(), "Data", r.p("mediabase64"), "Small", r.p("smallimgbase64"),
                    "Length", NotifyRoutes.mp4Seconds(file), "Time", RestServer.now()));
            return "1";
        });

        // DisasterInspectMedia?mno[&small=1] -> the bytes of a kept file (its frame with small=1 for a
        // video; a picture is its own small picture). This is the Url E13 hands out.
        s.route("DisasterInspectMedia", r -> {
            JSONObject m = RestServer.find(s.arr("inspectMedia"), "MNo", r.p("mno").trim());
            if (m == null) return null;
            String b64 = r.p("small").equals("1") && m.optString("Small").length() > 0 ? m.optString("Small") : m.optString("Data");
            return Base64.getMimeDecoder().decode(b64);
        });

        // GetDisasterInspectPointInfo?id&pid -> the point row (with ILo, ILa, Deform, Describe) and its
        // media: PictureRows, PictureSmallPicRows, VideoRows, VideoSmallPicRows, VoiceRows,
        // VoiceSmallPicRows, each {"MediaInfoRows":[...]}. "{}" for an unknown point.
        s.route("GetDisasterInspectPointInfo", r -> {
            JSONObject p = RestServer.find(s.arr("inspectPoints"), "ID", r.p("pid").trim());
            if (s.user(r) == null || p == null) return "{}";
            markOverdue(s);
            JSONObject out = row(s, p, false);
            for (String k : new String[]{"ILo", "ILa", "Deform", "Describe"}) out.put(k, p.opt(k));
            JSONArray pic = new JSONArray(), picSmall = new JSONArray(), video = new JSONArray(), videoSmall = new JSONArray(), voice = new JSONArray();
            for (JSONObject m : RestServer.list(s.arr("inspectMedia"))) {
                if (!m.optString("PID").equals(p.optString("ID"))) continue;
                String url = r.base() + "DisasterInspectMedia?mno=" + m.optString("MNo");
                if (m.optString("Type").equals("picture")) {
                    pic.put(RestServer.obj("MNo", m.optString("MNo"), "Url", url));
                    picSmall.put(RestServer.obj("Url", url + "&small=1"));
                } else if (m.optString("Type").equals("video")) {
                    video.put(RestServer.obj("MNo", m.optString("MNo"), "Url", url, "Length", m.optInt("Length")));
                    videoSmall.put(RestServer.obj("Url", url + "&small=1"));
                } else {
                    voice.put(RestServer.obj("MNo", m.optString("MNo"), "Url", url, "Length", m.optInt("Length")));
                }
            }
            out.put("PictureRows", media(pic)).put("PictureSmallPicRows", media(picSmall)).put("VideoRows", media(video))
                    .put("VideoSmallPicRows", media(videoSmall)).put("VoiceRows", media(voice)).put("VoiceSmallPicRows", media(new JSONArray()));
            return out.toString();
        });

        // SendWorkSMS (POST id&send&type&mobilecoll&namecoll&edatecoll, parallel ';' lists) -> "1" after
        // keeping one urging message per mobile in "workSms"; "0" when the lists are empty or differ
        // in length.
        s.route("SendWorkSMS", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "-1";
            String[] mobiles = r.p("mobilecoll").split(";"), names = r.p("namecoll").split(";"), edates = r.p("edatecoll").split(";");
            if (r.p("mobilecoll").trim().isEmpty() || mobiles.length != names.length || mobiles.length != edates.length) return "0";
            String what = r.p("type").trim().equals("1") ? "入户通知" : "风险巡检";
            for (int i = 0; i < mobiles.length; i++) {
                String text = names[i] + "，您有" + what + "任务将于" + edates[i] + "到期，请尽快完成。" + r.p("send");
                s.arr("workSms").put(RestServer.obj("Time", RestServer.now(), "Sender", u.optString("UID"), "Send", r.p("send"),
                        "Type", r.p("type").trim(), "Mobile", mobiles[i], "Name", names[i], "EDate", edates[i], "Text", text));
                RestServer.log("SMS to " + mobiles[i] + ": " + text);
            }
            return "1";
        });

        // ---- point look-ups these screens share with the point and house-notify screens


        // GetDisasterPointList?id&rid&tpeoplemin&tpeoplemax&key -> {"TotalPageCount":1,"DisasterPointRows":
        // [disaster point rows]}: the points in rid (the caller's region when empty) whose TPeople lies
        // in [min, max] (open ends when empty) and whose GNo, name or search words hold key.
        s.route("GetDisasterPointList", r -> {
            JSONObject u = s.user(r);
            JSONArray rows = new JSONArray();
            if (u != null) {
                String area = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
                int min = r.i("tpeoplemin", Integer.MIN_VALUE), max = r.i("tpeoplemax", Integer.MAX_VALUE);
                for (JSONObject d : RestServer.list(s.arr("disasterPoints"))) {
                    int people = d.optInt("TPeople");
                    if (RestServer.within(d.optString("RID"), area) && people >= min && people <= max
                            && (d.optString("GNo") + d.optString("Name") + d.optString("SearchWords")).contains(r.p("key").trim()))
                        rows.put(new JSONObject(d.toString()));
                }
            }
            return RestServer.obj("TotalPageCount", 1, "DisasterPointRows", rows).toString();
        });

        // GetCutSlopePointList?id&split&rid&sgradeid&dgradeid&key&page&perpagecount -> paged
        // {"CutSlopePointListRows":[cut slope rows]} from data "cutSlopePoints" (GNo, RID, Lo, La, Name...):
        // those in rid (the caller's region when empty) whose GNo, name or search words hold key, and
        // whose SGradeID/DGradeID match when given. With split=true one row a householder (the
        // HostName/HostPhone/HostMovePhone ';' lists), that one's SingleHostName/Phone/MovePhone added.
        s.route("GetCutSlopePointList", r -> {
            JSONObject u = s.user(r);
            List<JSONObject> rows = new ArrayList<>();
            if (u != null) {
                String area = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
                for (JSONObject c : RestServer.list(s.arr("cutSlopePoints"))) {
                    if (RestServer.within(c.optString("RID"), area)
                            && (r.p("sgradeid").trim().isEmpty() || c.optString("SGradeID").equals(r.p("sgradeid").trim()))
                            && (r.p("dgradeid").trim().isEmpty() || c.optString("DGradeID").equals(r.p("dgradeid").trim()))
                            && (c.optString("GNo") + c.optString("Name") + c.optString("SearchWords")).contains(r.p("key").trim())) {
                        String[] names = c.optString("HostName").split(";", -1);
                        int n = "true".equals(r.p("split").trim()) ? names.length : 0;
                        if (n == 0) rows.add(new JSONObject(c.toString()));
                        for (int i = 0; i < n; i++) {
                            JSONObject row = new JSONObject(c.toString());
                            row.put("SingleHostName", names[i]);
                            row.put("SingleHostPhone", part(c.optString("HostPhone"), i));
                            row.put("SingleHostMovePhone", part(c.optString("HostMovePhone"), i));
                            rows.add(row);
                        }
                    }
                }
            }
            return RestServer.page(rows, "CutSlopePointListRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });
    }

    // ---------------------------------------------------------------- helpers

    /** Entry i of a ';' list, "" when it has fewer. */
    static String part(String list, int i) {
        String[] p = list.split(";", -1);
        return i < p.length ? p[i] : "";
    }

    /** 0 unassigned, 1 assigned and pending, 2 inspected, 3 overdue. */
    static int state(JSONObject p) {
        if (!p.optString("AlreadySign").equals(SIGNED)) return 0;
        String i = p.optString("AlreadyInspect");
        return i.equals(DONE) ? 2 : i.equals(OVERDUE) ? 3 : 1;
    }

    /** Marks assigned points still pending after their deadline as 已过期. */
    static void markOverdue(RestServer s) throws JSONException {
        String now = RestServer.now();
        for (JSONObject p : RestServer.list(s.arr("inspectPoints")))
            if (state(p) == 1 && p.optString("ETime").compareTo(now) < 0) p.put("AlreadyInspect", OVERDUE);
    }

    /** The points of a task. */
    static List<JSONObject> points(RestServer s, String tid) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject p : RestServer.list(s.arr("inspectPoints"))) if (p.optString("TID").equals(tid)) l.add(p);
        return l;
    }

    /**
     * The inspected place of a point, or of a GNo: a "disasterPoints" or "cutSlopePoints" row with
     * BelongVillage (the name of its village region), GroupName, Address and DisType (隐患点 or
     * 削坡建房点) filled in; null when the GNo is unknown (an empty object for a point's).
     */
    static JSONObject site(RestServer s, JSONObject point) throws JSONException {
        JSONObject o = site(s, point.optString("GNo"));
        return o == null ? new JSONObject() : o;
    }

    static JSONObject site(RestServer s, String gno) throws JSONException {
        JSONObject d = RestServer.find(s.arr("disasterPoints"), "GNo", gno);
        boolean cut = d == null;
        if (cut) d = RestServer.find(s.arr("cutSlopePoints"), "GNo", gno);
        if (d == null) return null;
        JSONObject o = new JSONObject(d.toString());
        String rid = o.optString("RID");
        if (!o.has("BelongVillage")) o.put("BelongVillage", rid.endsWith("000") ? "" : regionName(s, rid));
        if (!o.has("GroupName")) o.put("GroupName", "");
        if (!o.has("Address")) o.put("Address", o.optString("BelongCounty") + o.optString("BelongTown") + o.optString("BelongVillage") + o.optString("Location"));
        o.put("DisType", cut ? "削坡建房点" : "隐患点");
        return o;
    }

    /** A point as the lists read it; withNowITime gives a not yet inspected point the current time as ITime. */
    static JSONObject row(RestServer s, JSONObject p, boolean withNowITime) throws JSONException {
        JSONObject site = site(s, p);
        JSONObject o = RestServer.pick(site, "GNo", "Name", "RID", "DisType", "BelongCity", "BelongCounty", "BelongTown",
                "BelongVillage", "GroupName", "Location", "La", "Lo");
        for (String k : new String[]{"ID", "TID", "CTime", "ETime", "ITime", "AlreadySign", "AlreadyInspect", "DutyUser", "DutyRealName", "DutyMobile"})
            o.put(k, p.optString(k));
        o.put("Distance", p.optDouble("Distance", 0));
        if (withNowITime && !p.optString("AlreadyInspect").equals(DONE)) o.put("ITime", RestServer.now());
        return o;
    }

    static JSONObject media(JSONArray rows) throws JSONException {
        return RestServer.obj("MediaInfoRows", rows);
    }

    static void assign(JSONObject p, JSONObject duty) throws JSONException {
        p.put("AlreadySign", SIGNED).put("DutyUser", duty.optString("UID")).put("DutyRealName", duty.optString("UName"))
                .put("DutyMobile", duty.optString("MPhone")).put("STime", RestServer.now());
    }

    static boolean isInspector(JSONObject user) {
        return (";" + user.optString("UserRightCodeColl") + ";").contains(";" + INSPECTOR_RIGHT + ";");
    }

    /** The first inspector of the village rid, or null. */
    static JSONObject inspectorOf(RestServer s, String rid) {
        for (JSONObject x : RestServer.list(s.arr("users")))
            if (isInspector(x) && x.optString("RID").equals(rid)) return x;
        return null;
    }

    static String regionName(RestServer s, String rid) {
        JSONObject g = RestServer.find(s.arr("regions"), "RID", rid);
        return g == null ? "" : g.optString("Name");
    }

    /** True when time lies between sdate and edate; empty bounds are open, a bare date edate covers its day. */
    static boolean inPeriod(String time, String sdate, String edate) {
        sdate = sdate.trim();
        edate = edate.trim();
        if (edate.length() == 10) edate += " 23:59:59";
        return (sdate.isEmpty() || time.compareTo(sdate) >= 0) && (edate.isEmpty() || time.compareTo(edate) <= 0);
    }

    /** The non-empty items of a ';' list. */
    static List<String> ids(String coll) {
        List<String> l = new ArrayList<>();
        for (String x : coll.split(";")) if (!x.trim().isEmpty()) l.add(x.trim());
        return l;
    }

    /** prefix + (the highest number among the IDs with that prefix, plus one), 4 digits at least. */
    static String nextId(JSONArray a, String prefix) {
        int max = 0;
        for (JSONObject o : RestServer.list(a)) {
            String id = o.optString("ID", o.optString("MNo"));
            if (id.startsWith(prefix) && id.substring(prefix.length()).matches("\\d+")) max = Math.max(max, Integer.parseInt(id.substring(prefix.length())));
        }
        return prefix + String.format("%04d", max + 1);
    }

    static void remove(JSONArray a, JSONObject o) {
        for (int i = 0; i < a.length(); i++) if (a.opt(i) == o) { a.remove(i); return; }
    }
}
