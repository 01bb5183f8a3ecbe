package gtserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Other (综合) inspections (stand-in, see RestServer): records made at the phone's position with
 * a type, a location text, a description and photos. Data: "otherInspectTypes" {TypeCode,
 * TypeText}, "otherInspects" {ID, TypeCode, TypeText, Location, Describe, ILo, ILa (WGS-84),
 * ITime, DutyUser (UID), DutyRealName, DutyMobile, RID}; photos are "pointMedia" records owned
 * by other:ID.
 */
final class OtherInspectRoutes {
    private OtherInspectRoutes() { }

    static void register(RestServer s) {
        // GetOtherInspectInfoList?id&signbrowse&detail&sdate&edate&page&perpagecount -> one page
        // of {ID, Location, ILa, ILo, TypeText, ITime, DutyRealName, DutyMobile}, newest first,
        // with ITime from sdate to edate (a day-only edate counts to its end). signbrowse=false:
        // the user's own records; true: the others' records inside the user's region.
        s.route("GetOtherInspectInfoList", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            boolean others = "true".equals(r.p("signbrowse").trim());
            String from = r.p("sdate").trim(), to = r.p("edate").trim();
            if (to.length() == 10) to += " 23:59:59";
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject o : RestServer.list(s.arr("otherInspects"))) {
                boolean mine = o.optString("DutyUser").equals(u.optString("UID"));
                String t = o.optString("ITime");
                if (others == mine || others && !RestServer.within(o.optString("RID"), u.optString("RID"))
                        || t.compareTo(from) < 0 || t.compareTo(to) > 0) continue;
                rows.add(RestServer.pick(o, "ID", "Location", "ILa", "ILo", "TypeText", "ITime", "DutyRealName", "DutyMobile"));
            }
            rows.sort((a, b) -> b.optString("ITime").compareTo(a.optString("ITime")));
            return RestServer.page(rows, "OtherInspectInfoRows", r.i("page", 1), r.i("perpagecount", 0)).toString();
        });

        // GetOtherInspectTypeList?id -> {"OtherInspectTypeRows":[{TypeCode, TypeText}]}.
        s.route("GetOtherInspectTypeList", r -> {
            JSONArray rows = new JSONArray();
            if (s.user(r) != null)
                for (JSONObject t : RestServer.list(s.arr("otherInspectTypes"))) rows.put(RestServer.pick(t, "TypeCode", "TypeText"));
            return RestServer.obj("OtherInspectTypeRows", rows).toString();
        });

        // GetOtherInspectInfo?id&pid -> {TypeText, Location, Describe, ITime, DutyRealName,
        // DutyMobile, PictureRows:{MediaInfoRows:[{MNo, Url}]}, PictureSmallPicRows:{...}};
        // "{}" for an unknown id or pid.
        s.route("GetOtherInspectInfo", r -> {
            JSONObject o = RestServer.find(s.arr("otherInspects"), "ID", r.p("pid").trim());
            if (s.user(r) == null || o == null) return "{}";
            JSONObject out = RestServer.pick(o, "TypeText", "Location", "Describe", "ITime", "DutyRealName", "DutyMobile");
            out.put("PictureRows", new JSONObject(PointRoutes.mediaList(s, r, "other:" + o.optString("ID"), false)));
            out.put("PictureSmallPicRows", new JSONObject(PointRoutes.mediaList(s, r, "other:" + o.optString("ID"), true)));
            return out.toString();
        });

        // AddOtherInspectInfo, POST id&type&location&describe&lo&la (WGS-84) -> the new record's
        // ID, made by the user now; "" for an unknown id or type, a blank location or a position
        // that is not positive.
        s.route("AddOtherInspectInfo", r -> {
            JSONObject u = s.user(r);
            JSONObject type = RestServer.find(s.arr("otherInspectTypes"), "TypeCode", r.p("type").trim());
            double lo, la;
            try {
                lo = Double.parseDouble(r.p("lo").trim());
                la = Double.parseDouble(r.p("la").trim());
            } catch (NumberFormatException e) {
                return "";
            }
            if (u == null || type == null || r.p("location").trim().isEmpty() || lo <= 0 || la <= 0) return "";
            String id = "OI" + String.format("%04d", s.arr("otherInspects").length() + 1);
            s.arr("otherInspects").put(RestServer.obj("ID", id, "TypeCode", type.optString("TypeCode"), "TypeText", type.optString("TypeText"),
                    "Location", r.p("location").trim(), "Describe", r.p("describe").trim(), "ILo", lo, "ILa", la, "ITime", RestServer.now(),
                    "DutyUser", u.optString("UID"), "DutyRealName", u.optString("UName"), "DutyMobile", u.optString("MPhone"),
                    "RID", u.optString("RID")));
            return id;
        });

        // UploadOtherInspectMedia, POST id&pid&type&extens&mediabase64&smallimgbase64 -> "1" once
        // the file is kept as a photo of record pid; "0" for an unknown id or pid, or no data.
        s.route("UploadOtherInspectMedia", r -> {
            JSONObject o = RestServer.find(s.arr("otherInspects"), "ID", r.p("pid").trim());
            if (s.user(r) == null || o == null || r.p("mediabase64").trim().isEmpty()) return "0";
            String no = MonitorRoutes.nextId(s.arr("pointMedia"), "MNo", "PM");
            s.arr("pointMedia").put(RestServer.obj("MNo", no, "Owner", "other:" + o.optString("ID"), "Type", r.p("type").trim(),
                    "Extens", r.p("extens").trim(), "Data", r.p("mediabase64")));
            return "1";
        });
    }
}
