/*
 * Persists a few string settings in the private "setting" preferences file through paired static
 * getters and setters, all of which go through getConfigValue and setConfigValue. Getters return
 * trimmed text, or an empty string when the key is absent or reading throws. Setters write with
 * commit and return true unless an exception is thrown. Each save date and its JSON string live
 * under separate keys, so callers must set both to keep them in step.
 */
package app.com.getting.gt.online.func;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferConfig {

    //自动登录ID
    private static String AUTOLOGINID = "autologinid";
    private static String EMERGENCYSAVEDATE = "emergencyshelterdate";
    private static String EMERGENCYJSONSTRING = "emergencyshelterstring";
    private static String REGIONLISTJSONSTRING = "regionliststring";
    private static String REGIONLISTDATE = "regionlistdate";
    private static String USERBELONGREGIONID = "userregionid";

    public static String GetAutoLoginID(Context context) {
        return getConfigValue(context, AUTOLOGINID);
    }

    public static Boolean SetAutoLoginID(Context context, String autoLoginID) {
        return setConfigValue(context, AUTOLOGINID, autoLoginID);
    }

    public static String GetEmergencySaveDate(Context context) {
        return getConfigValue(context, EMERGENCYSAVEDATE);
    }

    public static Boolean SetEmergencySaveDate(Context context, String saveDate) {
        return setConfigValue(context, EMERGENCYSAVEDATE, saveDate);
    }

    public static String GetEmergencyJsonString(Context context) {
        return getConfigValue(context, EMERGENCYJSONSTRING);
    }

    public static Boolean SetEmergencyJsonString(Context context, String jsonString) {
        return setConfigValue(context, EMERGENCYJSONSTRING, jsonString);
    }

    public static String GetRegionListSaveDate(Context context) {
        return getConfigValue(context, REGIONLISTDATE);
    }

    public static Boolean SetRegionListSaveDate(Context context, String saveDate) {
        return setConfigValue(context, REGIONLISTDATE, saveDate);
    }

    public static String GetRegionListJsonString(Context context) {
        return getConfigValue(context, REGIONLISTJSONSTRING);
    }

    public static Boolean SetRegionListJsonString(Context context, String jsonRegionList) {
        return setConfigValue(context, REGIONLISTJSONSTRING, jsonRegionList);
    }

    private static String getConfigValue(Context context, String key) {
        String value = "";
        try {
            SharedPreferences spf = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // Trimming means stored leading or trailing spaces never come back. An empty result
            // cannot be told apart from a missing key.
            value = spf.getString(key, "").trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static Boolean setConfigValue(Context context, String key, String value) {
        Boolean ret = false;
        try {
            SharedPreferences spf = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = spf.edit();
            editor.putString(key, value);
            // commit writes to storage before returning, so it blocks the calling thread. ret
            // records only that no exception occurred.
            editor.commit();
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

}
