/*
 * Holds guest-mode display and map settings as static fields: a fixed system flag, mutable strings
 * and arrays that start empty or null until assigned at run time, a default zoom of 10, and preset
 * map attribution text.
 */
package app.com.getting.gt.online.define;

public final class GuestInfoDefine {
    public static final String systemFlag = "GTOnline";
    public static String defaultRegionName = "";
    public static String infoPublishName = "";
    public static String shortSystemName = "";
    public static String systemName = "";
    /**
     * Null until assigned; it is two-dimensional, so readers must check both the outer array and
     * each inner one before indexing.
     */
    public static String[][] defaultLoLa = null;
    public static String countyBorder = "";
    public static int defaultMapZoom = 10;
    public static String alarmPublishUnit = "";
    public static String alarmPublishUnitUrl = "";
    public static String mapSource = "高德地图";
    public static String mapSourceUrl = "https://www.amap.com/";
    public static String mapCheckVer = "GS(2016)710号";
    public static String technicalSupport = "示例软件公司";
    public static String technicalSupportUrl = "http://www.vendor.example";
    public static String downloadUrl = "";
    public static String helpUrl = "";
    public static String alarmSearchDownloadUrl = "http://www.vendor.example/downloads/GTAlarmPush.html";
    public static String[] alarmRegionID = null;
    public static String[] alarmDefineGuide = null;
    public static String RESTFULSERVICE_URL = "";
    public static String CITYLOGINID = "";
    public static String CITYRESTFULSERVICE_URL = "";
}
