package gtserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Disaster points and cut slopes (stand-in, see RestServer): their details and statistics, their
 * photos, and the city server's position and householder corrections (the lists and the
 * inspection tasks made from them are DisasterInspectRoutes', the SMS to their contacts
 * SmsRoutes').
 * Data: "disasterPoints" (WGS-84 Lo/La; the type is DisType, the GNo's chars 6-7 give the icon),
 * "cutSlopePoints" (HostName/HostPhone/HostMovePhone are ';' lists, one entry a householder),
 * "pointMedia" {MNo, Owner (a GNo or other:ID), Type, Color or Data (base64)}.
 */
final class PointRoutes {
    /** Disaster types in the order of GetDisasterPointStatistics' count keys. */
    static final String[][] TYPES = {{"不稳定斜坡", "SlopeCount"}, {"滑坡", "CoastCount"}, {"崩塌", "FallCount"},
            {"泥石流", "FloodCount"}, {"地面塌陷", "CaveCount"}, {"地裂缝", "CreviceCount"}, {"地面沉降", "SubsideCount"}};

    private PointRoutes() { }

    static void register(RestServer s) {
        // GetDisasterPointDetail?id&gno -> {"DisasterPointRows":[the point]} ([] when unknown).
        s.route("GetDisasterPointDetail", r -> {
            JSONArray rows = new JSONArray();
            JSONObject p = RestServer.find(s.arr("disasterPoints"), "GNo", r.p("gno").trim());
            if (s.user(r) != null && p != null) rows.put(p);
            return RestServer.obj("DisasterPointRows", rows).toString();
        });

        // GetDisasterPointStatistics?id -> {"DisasterTypeStatisticsRows":[{RName, SlopeCount,
        // CoastCount, FallCount, FloodCount, CaveCount, CreviceCount, SubsideCount}]}: one row a
        // sub-region of the user's region (the region itself when it has none), counting its
        // points by DisType.
        s.route("GetDisasterPointStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            JSONArray rows = new JSONArray();
            for (JSONObject g : subRegions(s, u.optString("RID"))) {
                JSONObject row = RestServer.obj("RName", g.optString("Name"));
                for (String[] t : TYPES) row.put(t[1], 0);
                for (JSONObject p : RestServer.list(s.arr("disasterPoints"))) {
                    if (!RestServer.within(p.optString("RID"), g.optString("RID"))) continue;
                    for (String[] t : TYPES) if (t[0].equals(p.optString("DisType"))) row.put(t[1], row.getInt(t[1]) + 1);
                }
                rows.put(row);
            }
            return RestServer.obj("DisasterTypeStatisticsRows", rows).toString();
        });

        // GetCutSlopePointDetail?id&gno -> {"CutSlopePointRows":[full rows]}: gno is one GNo or
        // a ';' list of them; each known slope once.
        s.route("GetCutSlopePointDetail", r -> {
            JSONArray rows = new JSONArray();
            if (s.user(r) == null) return RestServer.obj("CutSlopePointRows", rows).toString();
            Map<String, JSONObject> found = new LinkedHashMap<>();
            for (String g : r.p("gno").split(";")) {
                JSONObject c = RestServer.find(s.arr("cutSlopePoints"), "GNo", g.trim());
                if (c != null) found.put(g.trim(), c);
            }
            for (JSONObject c : found.values()) rows.put(c);
            return RestServer.obj("CutSlopePointRows", rows).toString();
        });

        // GetCutSlopePointStatistics?id -> {"CutSlopePointStatisticsRows":[{RName,
        // CutSlopeCount, HostCount}]}: per sub-region of the user's region, its slopes and their
        // householders.
        s.route("GetCutSlopePointStatistics", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            JSONArray rows = new JSONArray();
            for (JSONObject g : subRegions(s, u.optString("RID"))) {
                int slopes = 0, hosts = 0;
                for (JSONObject c : RestServer.list(s.arr("cutSlopePoints"))) {
                    if (!RestServer.within(c.optString("RID"), g.optString("RID"))) continue;
                    slopes++;
                    for (String h : c.optString("HostName").split(";")) if (!h.trim().isEmpty()) hosts++;
                }
                rows.put(RestServer.obj("RName", g.optString("Name"), "CutSlopeCount", slopes, "HostCount", hosts));
            }
            return RestServer.obj("CutSlopePointStatisticsRows", rows).toString();
        });

        // Get{DisasterPoint,CutSlopePoint}{Small,Large}ImgList?id&gno (city server; any id) ->
        // {"MediaInfoRows":[{MNo, Url}]}: the point's photos, small or full size.
        for (String kind : new String[]{"DisasterPoint", "CutSlopePoint"}) {
            s.route("Get" + kind + "SmallImgList", r -> mediaList(s, r, r.p("gno").trim(), true));
            s.route("Get" + kind + "LargeImgList", r -> mediaList(s, r, r.p("gno").trim(), false));
        }

        // GetPointMediaFile?mno&size -> the photo's JPEG (a kept upload, or one drawn in the
        // record's colour, 64 px small and 640 px large).
        s.route("GetPointMediaFile", r -> {
            JSONObject m = RestServer.find(s.arr("pointMedia"), "MNo", r.p("mno").trim());
            if (m == null) return null;
            if (!m.optString("Data").isEmpty()) return Base64.getMimeDecoder().decode(m.optString("Data"));
            int size = "small".equals(r.p("size").trim()) ? 64 : 640;
            BufferedImage img = new BufferedImage(size, size * 3 / 4, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.decode(m.optString("Color", "#808080")));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        });

        // UpdateDisasterPosLoLa / UpdateCutSlopePosLoLa?id&gno&lo&la (city server; any id) ->
        // "1" once the record's WGS-84 Lo/La are set, "0" for an unknown gno or bad numbers.
        s.route("UpdateDisasterPosLoLa", r -> updatePos(s.arr("disasterPoints"), r));
        s.route("UpdateCutSlopePosLoLa", r -> updatePos(s.arr("cutSlopePoints"), r));

        // UpdateCutSlopeHostInfo?id&gno&hostinfo=names|mobiles|tels (each a ';' list, as many
        // entries as names) -> "1" once the slope's HostName/HostMovePhone/HostPhone are set;
        // "0" for an unknown gno, a malformed hostinfo or a blank name.
        s.route("UpdateCutSlopeHostInfo", r -> {
            JSONObject c = RestServer.find(s.arr("cutSlopePoints"), "GNo", r.p("gno").trim());
            String[] parts = r.p("hostinfo").split("\\|", -1);
            if (c == null || parts.length != 3) return "0";
            String[] names = parts[0].split(";", -1);
            for (String n : names) if (n.trim().isEmpty()) return "0";
            if (parts[1].split(";", -1).length != names.length) return "0";
            c.put("HostName", parts[0]);
            c.put("HostMovePhone", parts[1]);
            c.put("HostPhone", parts[2]);
            return "1";
        });
    }

    /** The sub-regions of rid (BelongTo rid), or rid itself when it has none. */
    static List<JSONObject> subRegions(RestServer s, String rid) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : RestServer.list(s.arr("regions"))) if (g.optString("BelongTo").equals(rid.trim())) out.add(g);
        if (out.isEmpty()) {
            JSONObject self = RestServer.find(s.arr("regions"), "RID", rid.trim());
            if (self != null) out.add(self);
        }
        return out;
    }

    /** {"MediaInfoRows":[{MNo, Url}]} for the pictures of owner, at the service root asked. */
    static String mediaList(RestServer s, RestServer.Req r, String owner, boolean small) throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject m : RestServer.list(s.arr("pointMedia")))
            if (m.optString("Owner").equals(owner) && "picture".equals(m.optString("Type")))
                rows.put(RestServer.obj("MNo", m.optString("MNo"), "Url", mediaUrl(r, m, small)));
        return RestServer.obj("MediaInfoRows", rows).toString();
    }

    static String mediaUrl(RestServer.Req r, JSONObject m, boolean small) {
        return r.base() + "GetPointMediaFile?mno=" + m.optString("MNo") + "&size=" + (small ? "small" : "large");
    }

    private static String updatePos(JSONArray records, RestServer.Req r) {
        JSONObject p = RestServer.find(records, "GNo", r.p("gno").trim());
        try {
            double lo = Double.parseDouble(r.p("lo").trim()), la = Double.parseDouble(r.p("la").trim());
            if (p == null || lo <= 0 || la <= 0) return "0";
            p.put("Lo", lo);
            p.put("La", la);
            return "1";
        } catch (Exception e) {
            return "0";
        }
    }
}
