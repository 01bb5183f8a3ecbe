package gtserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * House notification (入户通知) tasks and points, the working side (stand-in, see RestServer).
 *
 * Data model (data.json):
 * - "houseNotifyTasks": {ID, RID (the region the task covers), TaskTypeCode (1 隐患点, 2 削坡建房点),
 *   TaskTypeText, CTime, ETime, PTime (publish time), StateCode (0 created, 1 published),
 *   AutoSignCode (1 = 关联分派 allowed)}. Tasks are made on the server only. The current task of a
 *   type is the newest one (by CTime) whose region meets the user's region; older ones are history.
 * - "houseNotifyPoints": {ID, TID, GNo, Grade, DutyUser (a user UID, "" = unassigned), SignTime,
 *   NTime (notification time, "" = not notified), NLo, NLa (where the notifier stood, WGS-84),
 *   Distance (metres notifier to point), Remark, Media: [{MNo, Type picture|video|voice, Ext,
 *   File (base64), Small (base64 thumbnail or ""), Length (seconds)}]}. The point's place (RID, Lo,
 *   La, Name, Belong*) comes from its GNo in "disasterPoints" or "cutSlopePoints"; its DisType from
 *   its task's type.
 * - "workSms": the urging messages sent (SendWorkSMS, served by DisasterInspectRoutes for both kinds of task).
 * What the app reads is derived: AlreadySign 已指派/未指派 from DutyUser, AlreadyNotify
 * 已通知/未通知 from NTime, DutyRealName/DutyMobile from the user.
 */
final class NotifyRoutes {
    private NotifyRoutes() { }

    /** 入户通知_开展入户: users who can be given points to notify. */
    static final String NOTIFY_RIGHT = "R101209";

    static void register(RestServer s) {
        // GetNewHouseNotifyPointInfo?id&rid&searchkey&owner&check -> {"NewHouseNotifyTaskRows":[..],
        // "NotifyPointInfoRows":[..]}: the user's current tasks (published ones only with
        // check=true) and their points inside the user's region, narrowed to rid, to searchkey (GNo,
        // name, place) and with owner=true to the points assigned to the user.
        s.route("GetNewHouseNotifyPointInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            List<JSONObject> tasks = new ArrayList<>();
            for (JSONObject t : currentTasks(s, u.optString("RID")))
                if (!"true".equals(r.p("check")) || t.optInt("StateCode") == 1) tasks.add(t);
            String rid = r.p("rid").trim(), key = r.p("searchkey").trim();
            JSONArray points = new JSONArray();
            for (JSONObject p : RestServer.list(s.arr("houseNotifyPoints"))) {
                JSONObject t = taskOf(tasks, p), d = detail(s, p.optString("GNo"));
                if (t == null || d == null || !RestServer.within(d.optString("RID"), u.optString("RID"))) continue;
                if (!rid.isEmpty() && !RestServer.within(d.optString("RID"), rid)) continue;
                if (!key.isEmpty() && !(d.optString("GNo") + d.optString("Name") + d.optString("Address")).contains(key)) continue;
                if ("true".equals(r.p("owner")) && !p.optString("DutyUser").equals(u.optString("UID"))) continue;
                points.put(pointRow(s, p, t, d));
            }
            JSONArray taskRows = new JSONArray();
            for (JSONObject t : tasks)
                taskRows.put(RestServer.pick(t, "ID", "CTime", "ETime", "TaskTypeCode", "TaskTypeText", "StateCode", "AutoSignCode"));
            return RestServer.obj("NewHouseNotifyTaskRows", taskRows, "NotifyPointInfoRows", points).toString();
        });

        // GetDangerPointDetail, POST id&gno=G1;G2;... -> {"DangerPointRows":[{"GNo","Name",
        // "BelongCounty","BelongTown","BelongVillage","GroupName","Location","Address"}]}: the
        // disaster points and cut slopes named, those that exist.
        s.route("GetDangerPointDetail", r -> {
            JSONArray rows = new JSONArray();
            for (String gno : split(r.p("gno"))) {
                JSONObject d = detail(s, gno);
                if (d != null) rows.put(RestServer.pick(d, "GNo", "Name", "BelongCounty", "BelongTown", "BelongVillage", "GroupName", "Location", "Address"));
            }
            return RestServer.obj("DangerPointRows", rows).toString();
        });

        // PublishNotifyTask?id&tidcoll=T1;T2 -> "1" once every task named is published, else "0".
        s.route("PublishNotifyTask", r -> {
            List<String> ids = split(r.p("tidcoll"));
            if (s.user(r) == null || ids.isEmpty()) return "0";
            for (String id : ids) if (RestServer.find(s.arr("houseNotifyTasks"), "ID", id) == null) return "0";
            for (String id : ids) {
                JSONObject t = RestServer.find(s.arr("houseNotifyTasks"), "ID", id);
                if (t.optInt("StateCode") == 0) {
                    t.put("StateCode", 1);
                    t.put("PTime", RestServer.now());
                }
            }
            return "1";
        });

        // DeleteNotifyPoint, POST id&pidcoll=P1;P2 (the app posts to the unformatted template
        // DeleteNotifyPoint?id=%s&pidcoll=%s; the body's values win) -> "1" when points were taken
        // out of their task, else "0".
        s.route("DeleteNotifyPoint", r -> {
            if (s.user(r) == null) return "0";
            int removed = 0;
            JSONArray points = s.arr("houseNotifyPoints");
            for (String id : split(r.p("pidcoll"))) {
                for (int i = 0; i < points.length(); i++) {
                    if (points.getJSONObject(i).optString("ID").equals(id)) {
                        points.remove(i);
                        removed++;
                        break;
                    }
                }
            }
            return removed > 0 ? "1" : "0";
        });

        // GetSignNotifyUserList?id&rid -> {"SignUserInfoRows":[{"User","UName","Unit","RName",
        // "Mobile"}]}: the users inside rid (the caller's region when empty) who carry out
        // notifications.
        s.route("GetSignNotifyUserList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            String rid = r.p("rid").trim().isEmpty() ? u.optString("RID") : r.p("rid").trim();
            JSONArray rows = new JSONArray();
            for (JSONObject x : RestServer.list(s.arr("users")))
                if (RestServer.within(x.optString("RID"), rid) && hasRight(x, NOTIFY_RIGHT)) rows.put(userRow(s, x));
            return RestServer.obj("SignUserInfoRows", rows).toString();
        });

        // SignHouseNotify, POST id&user=<UID>&pidcoll=P1;P2; -> "1" when the points nobody holds
        // yet are assigned to that user (assigning to oneself is the claim), else "0".
        s.route("SignHouseNotify", r -> {
            JSONObject duty = RestServer.find(s.arr("users"), "UID", r.p("user").trim());
            if (s.user(r) == null || duty == null) return "0";
            int signed = 0;
            for (String id : split(r.p("pidcoll"))) {
                JSONObject p = RestServer.find(s.arr("houseNotifyPoints"), "ID", id);
                if (p == null || !p.optString("DutyUser").isEmpty() || !p.optString("NTime").isEmpty()) continue;
                sign(p, duty.optString("UID"));
                signed++;
            }
            return signed > 0 ? "1" : "0";
        });

        // AutoSignHouseNotify, POST id&tidcoll=T1;T2 -> "1": each unassigned point of these
        // published tasks, inside the caller's region, goes to a user of the point's own village
        // who carries out notifications (none there: it stays unassigned). "0" when no published
        // task is named.
        s.route("AutoSignHouseNotify", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "0";
            List<String> tids = new ArrayList<>();
            for (String id : split(r.p("tidcoll"))) {
                JSONObject t = RestServer.find(s.arr("houseNotifyTasks"), "ID", id);
                if (t != null && t.optInt("StateCode") == 1) tids.add(id);
            }
            if (tids.isEmpty()) return "0";
            for (JSONObject p : RestServer.list(s.arr("houseNotifyPoints"))) {
                JSONObject d = detail(s, p.optString("GNo"));
                if (!tids.contains(p.optString("TID")) || d == null || !p.optString("DutyUser").isEmpty()
                        || !p.optString("NTime").isEmpty() || !RestServer.within(d.optString("RID"), u.optString("RID"))) continue;
                for (JSONObject x : RestServer.list(s.arr("users"))) {
                    if (x.optString("RID").equals(d.optString("RID")) && hasRight(x, NOTIFY_RIGHT)) {
                        sign(p, x.optString("UID"));
                        break;
                    }
                }
            }
            return "1";
        });

        // CancelSignNotifyPoint, POST id&pidcoll=P1;P2; -> "1" when the points not yet notified
        // are unassigned again, else "0".
        s.route("CancelSignNotifyPoint", r -> {
            if (s.user(r) == null) return "0";
            int cancelled = 0;
            for (String id : split(r.p("pidcoll"))) {
                JSONObject p = RestServer.find(s.arr("houseNotifyPoints"), "ID", id);
                if (p == null || p.optString("DutyUser").isEmpty() || !p.optString("NTime").isEmpty()) continue;
                sign(p, "");
                cancelled++;
            }
            return cancelled > 0 ? "1" : "0";
        });

        // AddNotifyInfo, POST id&pid&lo&la&remark&distance -> "1" when the point assigned to the
        // caller is recorded as notified now, at lo/la (WGS-84), distance metres from the point.
        s.route("AddNotifyInfo", r -> {
            JSONObject u = s.user(r);
            JSONObject p = RestServer.find(s.arr("houseNotifyPoints"), "ID", r.p("pid").trim());
            if (u == null || p == null || !p.optString("DutyUser").equals(u.optString("UID"))) return "0";
            double lo, la, distance;
            try {
                lo = Double.parseDouble(r.p("lo").trim());
                la = Double.parseDouble(r.p("la").trim());
                distance = Double.parseDouble(r.p("distance").trim());
            } catch (NumberFormatException e) {
                return "0";
            }
            p.put("NLo", lo);
            p.put("NLa", la);
            p.put("Distance", distance);
            p.put("Remark", r.p("remark"));
            p.put("NTime", RestServer.now());
            return "1";
        });

        // UploadNotifyMedia, POST id&pid&type&extens&mediabase64&smallimgbase64 (raw base64 with
        // line breaks) -> "1" when the file is kept with the point's record, else "0".
        s.route("UploadNotifyMedia", r -> {
            JSONObject p = RestServer.find(s.arr("houseNotifyPoints"), "ID", r.p("pid").trim());
            String type = r.p("type").trim();
            if (s.user(r) == null || p == null || !(type.equals("picture") || type.equals("video") || type.equals("voice"))) return "0";
            byte[] file;
            try {
                file = Base64.getMimeDecoder().decode(r.p("mediabase64").trim());
                Base64.getMimeDecoder().decode(r.p("smallimgbase64").trim());
            } catch (IllegalArgumentException e) {
                return "0";
            }
            if (file.length == 0) return "0";
            JSONArray media = p.optJSONArray("Media");
            if (media == null) p.put("Media", media = new JSONArray());
            media.put(RestServer.obj("MNo", "NM" + nextMediaNo(s), "Type", type, "Ext", r.p("extens").trim(),
                    "File", r.p("mediabase64").trim(), "Small", r.p("smallimgbase64").trim(), "Length", mp4Seconds(file)));
            return "1";
        });

        // GetNotifyMedia?file=<MNo>.<ext> (or <MNo>s.<ext>, the thumbnail) -> the file's bytes. The
        // name is the last part of the Url, which the app keeps as the downloaded file's name.
        s.route("GetNotifyMedia", r -> {
            String f = r.p("file");
            String mno = f.contains(".") ? f.substring(0, f.indexOf('.')) : f;
            boolean small = mno.endsWith("s");
            if (small) mno = mno.substring(0, mno.length() - 1);
            for (JSONObject p : RestServer.list(s.arr("houseNotifyPoints"))) {
                JSONObject m = RestServer.find(p.optJSONArray("Media") == null ? new JSONArray() : p.optJSONArray("Media"), "MNo", mno);
                if (m != null) return Base64.getMimeDecoder().decode(small ? m.optString("Small") : m.optString("File"));
            }
            return null;
        });

        // GetNotifyPointInfo?id&pid -> one point's record, flat: place, task times, notification
        // (NTime, NLo, NLa, Distance, Remark), assignee and media groups with fetchable Urls.
        s.route("GetNotifyPointInfo", r -> {
            JSONObject p = RestServer.find(s.arr("houseNotifyPoints"), "ID", r.p("pid").trim());
            if (s.user(r) == null || p == null) return "{}";
            JSONObject t = RestServer.find(s.arr("houseNotifyTasks"), "ID", p.optString("TID"));
            JSONObject d = detail(s, p.optString("GNo"));
            if (t == null || d == null) return "{}";
            JSONObject o = RestServer.pick(d, "GNo", "Name", "BelongCounty", "BelongTown", "BelongVillage", "GroupName", "Location", "Lo", "La");
            JSONObject duty = RestServer.find(s.arr("users"), "UID", p.optString("DutyUser"));
            o.put("NLo", p.optDouble("NLo", 0));
            o.put("NLa", p.optDouble("NLa", 0));
            o.put("Grade", p.optInt("Grade"));
            o.put("CTime", t.optString("CTime"));
            o.put("ETime", t.optString("ETime"));
            o.put("NTime", p.optString("NTime"));
            o.put("Distance", p.optDouble("Distance", 0));
            o.put("DutyRealName", duty == null ? "" : duty.optString("UName"));
            o.put("DutyMobile", duty == null ? "" : duty.optString("MPhone"));
            o.put("Remark", p.optString("Remark"));
            JSONArray pics = new JSONArray(), picSmall = new JSONArray(), videos = new JSONArray(), videoSmall = new JSONArray(), voices = new JSONArray();
            for (JSONObject m : RestServer.list(p.optJSONArray("Media") == null ? new JSONArray() : p.optJSONArray("Media"))) {
                String url = r.base() + "GetNotifyMedia?file=" + m.optString("MNo") + "." + m.optString("Ext");
                String smallUrl = m.optString("Small").isEmpty() ? url : r.base() + "GetNotifyMedia?file=" + m.optString("MNo") + "s.jpg";
                if (m.optString("Type").equals("picture")) {
                    pics.put(RestServer.obj("MNo", m.optString("MNo"), "Url", url));
                    picSmall.put(RestServer.obj("Url", smallUrl));
                } else if (m.optString("Type").equals("video")) {
                    videos.put(RestServer.obj("MNo", m.optString("MNo"), "Length", m.optInt("Length"), "Url", url));
                    videoSmall.put(RestServer.obj("Url", smallUrl));
                } else {
                    voices.put(RestServer.obj("MNo", m.optString("MNo"), "Length", m.optInt("Length"), "Url", url));
                }
            }
            o.put("PictureRows", RestServer.obj("MediaInfoRows", pics));
            o.put("PictureSmallPicRows", RestServer.obj("MediaInfoRows", picSmall));
            o.put("VideoRows", RestServer.obj("MediaInfoRows", videos));
            o.put("VideoSmallPicRows", RestServer.obj("MediaInfoRows", videoSmall));
            o.put("VoiceRows", RestServer.obj("MediaInfoRows", voices));
            o.put("VoiceSmallPicRows", RestServer.obj("MediaInfoRows", new JSONArray()));
            return o.toString();
        });

    }

    /** For each task type, the newest task whose region meets region rid (contains it or lies in it). */
    static List<JSONObject> currentTasks(RestServer s, String rid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject t : RestServer.list(s.arr("houseNotifyTasks"))) {
            if (!RestServer.within(rid, t.optString("RID")) && !RestServer.within(t.optString("RID"), rid)) continue;
            JSONObject had = null;
            for (JSONObject o : out) if (o.optInt("TaskTypeCode") == t.optInt("TaskTypeCode")) had = o;
            if (had == null) out.add(t);
            else if (t.optString("CTime").compareTo(had.optString("CTime")) > 0) out.set(out.indexOf(had), t);
        }
        out.sort((a, b) -> Integer.compare(a.optInt("TaskTypeCode"), b.optInt("TaskTypeCode")));
        return out;
    }

    private static JSONObject taskOf(List<JSONObject> tasks, JSONObject p) {
        for (JSONObject t : tasks) if (t.optString("ID").equals(p.optString("TID"))) return t;
        return null;
    }

    /** A point as the lists read it (reply P's NotifyPointInfoRows). */
    static JSONObject pointRow(RestServer s, JSONObject p, JSONObject t, JSONObject d) throws Exception {
        JSONObject duty = RestServer.find(s.arr("users"), "UID", p.optString("DutyUser"));
        boolean notified = !p.optString("NTime").isEmpty();
        String ntime = notified ? p.optString("NTime") : duty != null ? p.optString("SignTime") : t.optString("CTime");
        return RestServer.obj("ID", p.optString("ID"), "TID", p.optString("TID"), "RID", d.optString("RID"),
                "GNo", p.optString("GNo"), "DisType", t.optInt("TaskTypeCode") == 1 ? "隐患点" : "削坡建房点",
                "Lo", d.optDouble("Lo"), "La", d.optDouble("La"), "Grade", p.optInt("Grade"),
                "AlreadySign", duty == null ? "未指派" : "已指派", "AlreadyNotify", notified ? "已通知" : "未通知",
                "DutyUser", duty == null ? "" : duty.optString("UID"), "DutyRealName", duty == null ? "" : duty.optString("UName"),
                "DutyMobile", duty == null ? "" : duty.optString("MPhone"), "NTime", ntime);
    }

    /**
     * The disaster point or cut slope with this GNo: its own fields plus BelongVillage (the name of
     * its village region when it has none), GroupName and Address (county to location), or null.
     */
    static JSONObject detail(RestServer s, String gno) throws Exception {
        JSONObject src = RestServer.find(s.arr("disasterPoints"), "GNo", gno);
        if (src == null) src = RestServer.find(s.arr("cutSlopePoints"), "GNo", gno);
        if (src == null) return null;
        JSONObject d = new JSONObject(src.toString());
        if (!d.has("BelongVillage")) {
            JSONObject village = RestServer.find(s.arr("regions"), "RID", d.optString("RID"));
            d.put("BelongVillage", village == null || d.optString("RID").endsWith("000") ? "" : village.optString("Name"));
        }
        d.put("GroupName", d.optString("GroupName"));
        d.put("Address", d.optString("BelongCounty") + d.optString("BelongTown") + d.optString("BelongVillage")
                + d.optString("GroupName") + d.optString("Location"));
        return d;
    }

    private static JSONObject userRow(RestServer s, JSONObject x) throws Exception {
        JSONObject region = RestServer.find(s.arr("regions"), "RID", x.optString("RID"));
        return RestServer.obj("User", x.optString("UID"), "UName", x.optString("UName"), "Unit", x.optString("CPName"),
                "RName", region == null ? "" : region.optString("Name"), "Mobile", x.optString("MPhone"));
    }

    private static void sign(JSONObject p, String uid) throws Exception {
        p.put("DutyUser", uid);
        p.put("SignTime", uid.isEmpty() ? "" : RestServer.now());
    }

    static boolean hasRight(JSONObject user, String code) {
        return (";" + user.optString("UserRightCodeColl") + ";").contains(";" + code + ";");
    }

    /** The non-empty items of a ;-list, in order, without repeats. */
    static List<String> split(String coll) {
        Set<String> out = new LinkedHashSet<>();
        for (String x : coll.split(";")) if (!x.trim().isEmpty()) out.add(x.trim());
        return new ArrayList<>(out);
    }

    private static int nextMediaNo(RestServer s) {
        int max = 0;
        for (JSONObject p : RestServer.list(s.arr("houseNotifyPoints")))
            for (JSONObject m : RestServer.list(p.optJSONArray("Media") == null ? new JSONArray() : p.optJSONArray("Media")))
                if (m.optString("MNo").matches("NM\\d+")) max = Math.max(max, Integer.parseInt(m.optString("MNo").substring(2)));
        return max + 1;
    }

    /** The length in whole seconds an MP4/M4A file's movie header (mvhd) gives, 0 for other files. */
    static int mp4Seconds(byte[] f) {
        for (int i = 4; i + 32 < f.length; i++) {
            if (f[i] != 'm' || f[i + 1] != 'v' || f[i + 2] != 'h' || f[i + 3] != 'd') continue;
            boolean v1 = f[i + 4] == 1;
            int at = i + 8 + (v1 ? 16 : 8);
            long scale = num(f, at, 4), length = num(f, at + 4, v1 ? 8 : 4);
            return scale > 0 ? (int) Math.round((double) length / scale) : 0;
        }
        return 0;
    }

    private static long num(byte[] f, int at, int n) {
        long v = 0;
        for (int k = 0; k < n && at + k < f.length; k++) v = (v << 8) | (f[at + k] & 0xff);
        return v;
    }
}
