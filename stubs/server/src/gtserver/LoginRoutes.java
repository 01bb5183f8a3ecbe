package gtserver;

import java.util.Base64;
import java.util.Random;

import org.json.JSONObject;

/**
 * Login and the user's own record (stand-in, see RestServer): GetValidateCode,
 * LoginValidateByMobile, LoginValidate, GetUserInfo, UploadUserPic and GetUserPic (the address
 * GetUserInfo hands out as PicUrl once a picture was uploaded).
 */
final class LoginRoutes {
    /** A validation code stays valid this long after it was made. */
    private static final long CODE_MS = 10 * 60 * 1000L;

    private static final Random random = new Random();

    private LoginRoutes() { }

    static void register(RestServer s) {
        // GetValidateCode?mobile&unique -> "1" when a code was made (kept on the user as
        // ValidateCode/ValidateTime); "-1" for an unknown mobile.
        s.route("GetValidateCode", r -> {
            String mobile = r.p("mobile").trim();
            JSONObject u = RestServer.find(s.arr("users"), "MPhone", mobile);
            if (u == null) return "-1";
            String code = String.valueOf(10000 + random.nextInt(90000));
            u.put("ValidateCode", code);
            u.put("ValidateTime", System.currentTimeMillis());
            RestServer.log("validation code for " + mobile + ": " + code);
            return "1";
        });

        // LoginValidateByMobile?mobile&code&unique -> login object; "{}" for an unknown mobile,
        // "-110" when no live code was made for it, "-100" for a wrong code.
        s.route("LoginValidateByMobile", r -> {
            String mobile = r.p("mobile").trim();
            JSONObject u = RestServer.find(s.arr("users"), "MPhone", mobile);
            if (u == null) return "{}";
            String code = u.optString("ValidateCode");
            if (code.isEmpty() || System.currentTimeMillis() - u.optLong("ValidateTime") > CODE_MS) return "-110";
            if (!code.equals(r.p("code").trim())) return "-100";
            u.remove("ValidateCode");
            u.remove("ValidateTime");
            u.put("Unique", r.p("unique"));
            u.put("LastLogin", RestServer.now());
            return loginObject(u).toString();
        });

        // LoginValidate?id&unique (auto-login) -> login object, or "{}" when id names no user.
        s.route("LoginValidate", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            u.put("LastLogin", RestServer.now());
            return loginObject(u).toString();
        });

        // GetUserInfo?id -> {RID,UID,RName,CPName,TPhone,MPhone,Addr,EM,UName,WID,PicUrl}, or "{}".
        s.route("GetUserInfo", r -> {
            JSONObject u = s.user(r);
            if (u == null) return "{}";
            JSONObject o = RestServer.pick(u, "RID", "UID", "CPName", "TPhone", "MPhone", "Addr", "EM", "UName", "WID");
            JSONObject region = RestServer.find(s.arr("regions"), "RID", u.optString("RID"));
            o.put("RName", region == null ? "" : region.optString("Name"));
            o.put("PicUrl", u.optString("Pic").isEmpty() ? ""
                    : r.base() + "GetUserPic?uid=" + u.optString("UID") + "&t=" + u.optString("PicTime"));
            return o.toString();
        });

        // UploadUserPic, POST id&imgbase64 (raw base64, may hold line breaks) -> "1", else "0".
        s.route("UploadUserPic", r -> {
            JSONObject u = s.user(r);
            String pic = r.p("imgbase64").trim();
            if (u == null || pic.isEmpty()) return "0";
            try {
                if (Base64.getMimeDecoder().decode(pic).length == 0) return "0";
            } catch (IllegalArgumentException e) {
                return "0";
            }
            u.put("Pic", pic);
            u.put("PicTime", String.valueOf(System.currentTimeMillis()));
            return "1";
        });

        // GetUserPic?uid -> the uploaded JPEG bytes, 404 when there is none.
        s.route("GetUserPic", r -> {
            JSONObject u = RestServer.find(s.arr("users"), "UID", r.p("uid"));
            return u == null || u.optString("Pic").isEmpty() ? null : Base64.getMimeDecoder().decode(u.optString("Pic"));
        });
    }

    /** What both login routes answer: the app keeps LoginID and reads UserRightCodeColl. */
    private static JSONObject loginObject(JSONObject u) throws Exception {
        return RestServer.pick(u, "LoginID", "UID", "UName", "MPhone", "RID", "UserRightCodeColl");
    }
}
