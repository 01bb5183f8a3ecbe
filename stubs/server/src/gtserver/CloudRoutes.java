package gtserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public CloudService (stand-in, see RestServer): emergency shelters with their photos, the
 * self-help book and the disaster-science articles. Data: "emergencyShelters" [{ID, Name,
 * Address, RID, BelongUnit, CPeople, CMobile, ODTel, Remark, BuildArea, CapPeople, Lo, La (WGS-84),
 * Media:[photo names]}], "selfHelpBooks" and "disasterScience" [{ID, Title, Summary, Content,
 * PublishTime}]. Photos and covers are drawn on request by GetCloudImage, article pages are
 * served by GetCloudArticle; the lists hand out their addresses under the service root asked.
 */
final class CloudRoutes {
    private CloudRoutes() { }

    static void register(RestServer s) {
        // GetEmergencyShelterList?id&rid -> {"EmergencyShelterRows":[{"ID","Name","Address","RID",
        // "BelongUnit","CPeople","CMobile","ODTel","Remark","BuildArea","CapPeople","Lo","La"}]}:
        // the shelters whose RID starts with rid (a region prefix such as 4414), all when empty.
        s.route("GetEmergencyShelterList", r -> {
            JSONArray rows = new JSONArray();
            for (JSONObject e : RestServer.list(s.arr("emergencyShelters")))
                if (e.optString("RID").startsWith(r.p("rid").trim()))
                    rows.put(RestServer.pick(e, "ID", "Name", "Address", "RID", "BelongUnit", "CPeople", "CMobile", "ODTel",
                            "Remark", "BuildArea", "CapPeople", "Lo", "La"));
            return RestServer.obj("EmergencyShelterRows", rows).toString();
        });

        // GetEmergencyShelterMediaList?id&shelterid -> {"MediaInfoRows":[{"SmallUrl","LargeUrl"}]},
        // one row a photo of that shelter; 404 for an unknown shelter.
        s.route("GetEmergencyShelterMediaList", r -> {
            JSONObject e = RestServer.find(s.arr("emergencyShelters"), "ID", r.p("shelterid").trim());
            if (e == null) return null;
            JSONArray rows = new JSONArray();
            JSONArray media = e.optJSONArray("Media");
            for (int i = 0; media != null && i < media.length(); i++) {
                String img = r.base() + "GetCloudImage?name=" + media.getString(i) + "&size=";
                rows.put(RestServer.obj("SmallUrl", img + "small", "LargeUrl", img + "large"));
            }
            return RestServer.obj("MediaInfoRows", rows).toString();
        });

        // Get<SeftHelpBook|DisasterScience>PageList?id&userflag&title&page&perpagecount ->
        // {"TotalPageCount","SearchPage","TotalRecordCount","<kind>Rows":[{"Title","Summary",
        // "ContentUrl","ImgUrl"}]}: the articles whose title holds title, newest first, one page.
        s.route("GetSeftHelpBookPageList", r -> articles(s, r, "selfHelpBooks", "SeftHelpBookRows"));
        s.route("GetDisasterSciencePageList", r -> articles(s, r, "disasterScience", "DisasterScienceRows"));

        // GetCloudArticle?kind&id -> the article as an HTML page; 404 when unknown.
        s.route("GetCloudArticle", r -> {
            JSONObject a = RestServer.find(s.arr(r.p("kind")), "ID", r.p("id"));
            if (a == null) return null;
            return "<html><head><meta charset=\"utf-8\"><title>" + a.optString("Title") + "</title></head><body><h3>"
                    + a.optString("Title") + "</h3><p>" + a.optString("PublishTime") + "</p><p>" + a.optString("Content")
                    + "</p></body></html>";
        });

        // GetCloudImage?name&size -> a JPEG (small 160x120, large 640x480) in a colour made from
        // the name, with the name written on it.
        s.route("GetCloudImage", r -> {
            boolean large = "large".equals(r.p("size"));
            BufferedImage img = new BufferedImage(large ? 640 : 160, large ? 480 : 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (r.p("name").hashCode() & 0xBFBFBF)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.setColor(Color.WHITE);
            g.drawString(r.p("name"), 8, 20);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "jpg", out);
            return out.toByteArray();
        });
    }

    private static String articles(RestServer s, RestServer.Req r, String data, String rowsKey) throws Exception {
        String title = r.p("title").trim();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject a : RestServer.list(s.arr(data))) {
            if (!a.optString("Title").contains(title)) continue;
            JSONObject row = RestServer.pick(a, "Title", "Summary", "PublishTime");
            row.put("ContentUrl", r.base() + "GetCloudArticle?kind=" + data + "&id=" + a.optString("ID"));
            row.put("ImgUrl", r.base() + "GetCloudImage?name=" + a.optString("ID") + "&size=small");
            rows.add(row);
        }
        rows.sort((a, b) -> b.optString("PublishTime").compareTo(a.optString("PublishTime")));
        return RestServer.page(rows, rowsKey, r.i("page", 1), r.i("perpagecount", 0)).toString();
    }
}
