/*
 * Selects one of three hard-coded regional profiles by the prefix of an area code and publishes it
 * into the shared static fields of GuestInfoDefine. It then derives every service endpoint
 * template in ConstantDefine from the base addresses it has just copied. loadGuest is the only
 * public method: it tests the prefixes, copies fifteen fields from the matching nested profile
 * class and, only on a match, calls initInterface. That call must come after the copy, because
 * initInterface reads GuestInfoDefine.RESTFULSERVICE_URL and CITYRESTFULSERVICE_URL. A false
 * result leaves both shared classes as they were, and a later successful call overwrites the
 * previous profile and all templates.
 */
package app.com.getting.gt.online.func;

import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;

/**
 * Holds no instance state; the selector, the three profile classes and the URL builder are all
 * static, so the applied profile is global to the process.
 */
public class LoadGuestConfigs {
    /**
     * Returns true when areaID matches one of the three prefixes and the profile has been applied,
     * and false otherwise. areaID must not be null, because startsWith is called on it directly
     * and a null throws NullPointerException. An empty string matches no prefix and returns false.
     * The first prefix is a full twelve-character code, so a code such as 440100000000 matches no
     * branch at all.
     */
    public static boolean loadGuest(String areaID){
        // The three prefixes differ within their first four characters, so no code can match two
        // of them and the branch order does not change which profile is chosen. For example,
        // 441402004000 differs from the first prefix at its third character ('1' against '0') and
        // matches 4414.
        if (areaID.startsWith("440000000000")){//广东省
            // These are plain assignments. String and int values are copied, but defaultLoLa,
            // alarmRegionID and alarmDefineGuide are array references, so GuestInfoDefine ends up
            // sharing the same arrays as the profile class. A write to an element through either
            // name is seen through the other.
            GuestInfoDefine.systemName = gdGuestInfoDefine.systemName;
            GuestInfoDefine.shortSystemName = gdGuestInfoDefine.shortSystemName;
            GuestInfoDefine.infoPublishName = gdGuestInfoDefine.infoPublishName;
            GuestInfoDefine.defaultRegionName = gdGuestInfoDefine.defaultRegionName;
            GuestInfoDefine.defaultLoLa = gdGuestInfoDefine.defaultLoLa;
            GuestInfoDefine.defaultMapZoom = gdGuestInfoDefine.defaultMapZoom;
            GuestInfoDefine.alarmPublishUnit = gdGuestInfoDefine.alarmPublishUnit;
            GuestInfoDefine.alarmPublishUnitUrl = gdGuestInfoDefine.alarmPublishUnitUrl;
            GuestInfoDefine.downloadUrl = gdGuestInfoDefine.downloadUrl;
            GuestInfoDefine.helpUrl = gdGuestInfoDefine.helpUrl;
            GuestInfoDefine.alarmRegionID = gdGuestInfoDefine.alarmRegionID;
            GuestInfoDefine.alarmDefineGuide = gdGuestInfoDefine.alarmDefineGuide;
            // The last three sources are final fields of the profile, so they can only change by
            // editing the profile itself; GuestInfoDefine receives their string values at call
            // time.
            GuestInfoDefine.RESTFULSERVICE_URL = gdGuestInfoDefine.RESTFULSERVICE_URL;
            GuestInfoDefine.CITYLOGINID = gdGuestInfoDefine.CITYLOGINID;
            GuestInfoDefine.CITYRESTFULSERVICE_URL = gdGuestInfoDefine.CITYRESTFULSERVICE_URL;
        }else if (areaID.startsWith("4414")) {//梅州市
            // These are the same fifteen assignments as in the branch above, taken from the
            // multi-row profile. Any field later added to GuestInfoDefine must be assigned in all
            // three branches, or it keeps whatever value it held before the call.
            GuestInfoDefine.systemName = mzxqGuestInfoDefine.systemName;
            GuestInfoDefine.shortSystemName = mzxqGuestInfoDefine.shortSystemName;
            GuestInfoDefine.infoPublishName = mzxqGuestInfoDefine.infoPublishName;
            GuestInfoDefine.defaultRegionName = mzxqGuestInfoDefine.defaultRegionName;
            GuestInfoDefine.defaultLoLa = mzxqGuestInfoDefine.defaultLoLa;
            GuestInfoDefine.defaultMapZoom = mzxqGuestInfoDefine.defaultMapZoom;
            GuestInfoDefine.alarmPublishUnit = mzxqGuestInfoDefine.alarmPublishUnit;
            GuestInfoDefine.alarmPublishUnitUrl = mzxqGuestInfoDefine.alarmPublishUnitUrl;
            GuestInfoDefine.downloadUrl = mzxqGuestInfoDefine.downloadUrl;
            GuestInfoDefine.helpUrl = mzxqGuestInfoDefine.helpUrl;
            GuestInfoDefine.alarmRegionID = mzxqGuestInfoDefine.alarmRegionID;
            GuestInfoDefine.alarmDefineGuide = mzxqGuestInfoDefine.alarmDefineGuide;
            GuestInfoDefine.RESTFULSERVICE_URL = mzxqGuestInfoDefine.RESTFULSERVICE_URL;
            GuestInfoDefine.CITYLOGINID = mzxqGuestInfoDefine.CITYLOGINID;
            GuestInfoDefine.CITYRESTFULSERVICE_URL = mzxqGuestInfoDefine.CITYRESTFULSERVICE_URL;
        }else if (areaID.startsWith("440781")){//江门台山
            // The third branch follows the identical copy pattern; keep its field list in step
            // with the other two branches.
            GuestInfoDefine.systemName = jmtsGuestInfoDefine.systemName;
            GuestInfoDefine.shortSystemName = jmtsGuestInfoDefine.shortSystemName;
            GuestInfoDefine.infoPublishName = jmtsGuestInfoDefine.infoPublishName;
            GuestInfoDefine.defaultRegionName = jmtsGuestInfoDefine.defaultRegionName;
            GuestInfoDefine.defaultLoLa = jmtsGuestInfoDefine.defaultLoLa;
            GuestInfoDefine.defaultMapZoom = jmtsGuestInfoDefine.defaultMapZoom;
            GuestInfoDefine.alarmPublishUnit = jmtsGuestInfoDefine.alarmPublishUnit;
            GuestInfoDefine.alarmPublishUnitUrl = jmtsGuestInfoDefine.alarmPublishUnitUrl;
            GuestInfoDefine.downloadUrl = jmtsGuestInfoDefine.downloadUrl;
            GuestInfoDefine.helpUrl = jmtsGuestInfoDefine.helpUrl;
            GuestInfoDefine.alarmRegionID = jmtsGuestInfoDefine.alarmRegionID;
            GuestInfoDefine.alarmDefineGuide = jmtsGuestInfoDefine.alarmDefineGuide;
            GuestInfoDefine.RESTFULSERVICE_URL = jmtsGuestInfoDefine.RESTFULSERVICE_URL;
            GuestInfoDefine.CITYLOGINID = jmtsGuestInfoDefine.CITYLOGINID;
            GuestInfoDefine.CITYRESTFULSERVICE_URL = jmtsGuestInfoDefine.CITYRESTFULSERVICE_URL;
        }else {
            // Returns before initInterface, so a failed lookup neither copies profile fields nor
            // rebuilds any URL. Callers keep the values from the last successful call, or whatever
            // the fields held before any call.
            return false;
        }
        // Must follow the copy. Every template is built by concatenating the base addresses that
        // were just assigned, so calling it earlier would build the URLs on the previous profile's
        // addresses.
        initInterface();
        return true;
    }

    /**
     * Profile chosen only for codes beginning with the full provincial code. Its defaultLoLa has a
     * single row, and its CITYRESTFULSERVICE_URL is empty, so the city-based templates built in
     * initInterface reduce to a bare path and query under this profile.
     */
    public static class gdGuestInfoDefine{
        /**
         * These fields are public, static and not final, so other code may reassign them;
         * loadGuest copies whatever they hold at the moment it runs.
         */
        public static String systemName = "示例地质灾害气象风险预警信息云平台";//地质灾害气象风险预警信息云平台
        public static String shortSystemName = "地灾随身行";
        public static String infoPublishName = "广东省地质环境监测总站";//信息发布名称
        public static String defaultRegionName = "广东省";
        /**
         * Each row holds five strings in the order named by the trailing comment. Here the single
         * row spans longitude 109.617175 to 117.408578 and latitude 20.120273 to 25.53008. The
         * values are text, so a consumer has to parse them before comparing them with a position.
         */
        public static String[][] defaultLoLa = {{"440000000000","109.617175","20.120273","117.408578","25.53008"}//广东省
        };//区域代码，最小经纬度，最大经纬度
        /**
         * The same value of 10 is used by all three profiles.
         */
        public static int defaultMapZoom = 10;//区域地图放大倍数
        public static String alarmPublishUnit = "梅州市省地质环境信息网";//预警信息发布单位
        public static String alarmPublishUnitUrl = "";//预警信息公布单位网站地址
        public static String downloadUrl = "http://www.vendor.example/downloads/MZOnline.html";//地灾随身行软件下载地址
        public static String helpUrl = "http://www.vendor.example/downloads/help/GTOnline.html";//地灾随身行软件使用说明地址
        /**
         * A one-element array holding the same code as the single defaultLoLa row.
         */
        public static String[] alarmRegionID = {"440000000000"};//预警订阅区域ID
        /**
         * Four entries ordered from level one (red) to level four (blue), so level n sits at index
         * n-1; for example, the blue level-four guide is at index 3. Each entry starts with six
         * spaces that are part of the string.
         */
        public static String[] alarmDefineGuide = {"      【一级防御指引】红色预警，气象因素致地质灾害发生风险很高。请紧急疏散灾害易发地点附近的居民、学生、厂矿、企事业单位人员，关闭有关道路，组织人员准备抢险。",
                "      【二级防御指引】橙色预警，气象因素致地质灾害发生风险高。暂停地质灾害隐患点附近的户外作业，加强24小时检查、巡查，各有关单位值班指挥人员到岗准备应急措施，组织抢险队伍，发现异常情况采取临时避让措施，撤离受威胁群众。密切关注地质灾害气象风险预警。",
                "      【三级防御指引】黄色预警，气象因素致地质灾害发生风险较高。请做好地质灾害隐患点的巡查排查工作,特别是对房前、屋后人工边坡加强巡查。提醒隐患点附近的居民、厂矿、学校、企事业单位密切关注地质灾害气象风险预警。",
                "      【四级防御指引】蓝色预警，气象因素致地质灾害发生有一定风险。风险预警时间内对重要地质灾害隐患点24小时监测，密切关注地质灾害气象风险预警。"
        };//预警防御指引
        /**
         * Being final, this is a compile-time constant. It becomes the base of every template in
         * initInterface except the seven built on the city address. It ends with a slash, which is
         * why the endpoint names are appended with no separator.
         */
        public static final String RESTFULSERVICE_URL = "http://192.168.10.239:1111/Ver20200601/OnlineService/";//在线服务地址
        /**
         * Empty in all three profiles; loadGuest copies it, but initInterface never reads it.
         */
        public static final String CITYLOGINID = "";
        /**
         * Empty for this profile, so the image-list and position or host-info update templates
         * contain no host part.
         */
        public static final String CITYRESTFULSERVICE_URL = "";//市级在线服务地址
    }
    /**
     * Profile for codes starting with 4414. Unlike the provincial profile it sets a city base
     * address, so seven templates (images, position and host-info updates) are built on a
     * different base address from all the others.
     */
    public static class mzxqGuestInfoDefine{
        public static String systemName = "示例地质灾害气象风险预警信息云平台";//地质灾害气象风险预警信息云平台
        public static String shortSystemName = "地灾随身行";
        public static String infoPublishName = "梅州市地质环境监测中心";//梅州市地质环境监测中心
        public static String defaultRegionName = "梅州市";
        /**
         * Holds 25 rows. The eight commented rows come first, followed by finer codes under two of
         * them: seven rows under 441402 and ten under 441427. Each row bounds only its own code;
         * for example, 441402000000 covers longitude 115.9806 to 116.336 and latitude 24.009 to
         * 24.5286.
         */
        public static String[][] defaultLoLa = {{"441402000000","115.9806","24.009","116.336","24.5286"},//梅江区
                {"441421000000","115.759","23.895","116.561","24.8267"},//梅县区
                {"441422000000","116.3011","23.9033","116.9554","24.801"},//大埔县
                {"441423000000","115.603","23.30521","117.206","24.541"},//丰顺县
                {"441424000000","115.295","23.3606","116.032","24.2958"},//五华县
                {"441426000000","115.624","24.1147","116.1248","25.08311"},//平远县
                {"441427000000","116.023092","24.30484","116.46237","24.992482"},//蕉岭县
                {"441481000000","115.455","23.81246","116.059","24.7078"},//兴宁市
                {"441402004000","116.09819","24.26371","116.13577","24.3093685"},
                {"441402006000","116.08939","24.3039682","116.1340119","24.329740"},
                {"441402007000","116.090243","24.2987358","116.11099949","24.3179212"},
                {"441402102000","116.0839800","24.227262","116.173306","24.294469"},
                {"441402103000","116.075101","24.125796","116.206983802","24.2447062"},
                {"441402105000","115.986860","24.2742620","116.176337","24.428696"},
                {"441402108000","116.1510298","24.109999","116.33343762","24.350131488"},
                {"441427100000","116.132676","24.5924668","116.21676878","24.69057269"},
                {"441427101000","116.0290784","24.553985","116.1993494","24.6092673"},
                {"441427102000","116.0572348","24.611664","116.1763562","24.7750540482"},
                {"441427103000","116.00208","24.5430021","116.1484405","24.68453157"},
                {"441427106000","116.024988482","24.6800061","116.26270","24.805971515"},
                {"441427107000","116.065916","24.75290","116.24732","24.8870340"},
                {"441427110000","116.2246870","24.63954671460","116.4123751","24.885480"},
                {"441427112000","116.013092","24.4222163","116.190157","24.6279633"},
                {"441427113000","116.184600","24.5588010","116.3094678","24.7174343"},
                {"441427401000","116.241544","24.72456969","116.290282","24.77243096"}
        };//区域代码，最小经纬度，最大经纬度
        /**
         * Same zoom as the other profiles, even though this profile carries many smaller areas.
         */
        public static int defaultMapZoom = 10;//区域地图放大倍数
        public static String alarmPublishUnit = "梅州市省地质环境信息网";//预警信息发布单位
        public static String alarmPublishUnitUrl = "";//预警信息公布单位网站地址
        public static String downloadUrl = "http://www.vendor.example/downloads/MZOnline.html";//地灾随身行软件下载地址
        public static String helpUrl = "http://www.vendor.example/downloads/help/GTOnline.html";//地灾随身行软件使用说明地址
        /**
         * A single code that shares the 4414 prefix loadGuest tests for this profile.
         */
        public static String[] alarmRegionID = {"441400000000"};//预警订阅区域ID
        public static String[] alarmDefineGuide = {"      【一级防御指引】红色预警，气象因素致地质灾害发生风险很高。请紧急疏散灾害易发地点附近的居民、学生、厂矿、企事业单位人员，关闭有关道路，组织人员准备抢险。",
                "      【二级防御指引】橙色预警，气象因素致地质灾害发生风险高。暂停地质灾害隐患点附近的户外作业，加强24小时检查、巡查，各有关单位值班指挥人员到岗准备应急措施，组织抢险队伍，发现异常情况采取临时避让措施，撤离受威胁群众。密切关注地质灾害气象风险预警。",
                "      【三级防御指引】黄色预警，气象因素致地质灾害发生风险较高。请做好地质灾害隐患点的巡查排查工作,特别是对房前、屋后人工边坡加强巡查。提醒隐患点附近的居民、厂矿、学校、企事业单位密切关注地质灾害气象风险预警。",
                "      【四级防御指引】蓝色预警，气象因素致地质灾害发生有一定风险。风险预警时间内对重要地质灾害隐患点24小时监测，密切关注地质灾害气象风险预警。"
        };//预警防御指引
        /**
         * Base for the general endpoints of this profile; it differs from the city base below in
         * both host and port.
         */
        public static final String RESTFULSERVICE_URL = "http://203.0.113.10:8081/Ver20200601/OnlineService/";//在线服务地址
        public static final String CITYLOGINID = "";
        /**
         * Non-empty, so the seven city templates in initInterface resolve to this address when
         * this profile is loaded.
         */
        public static final String CITYRESTFULSERVICE_URL = "http://203.0.113.11:8090/Ver20200601/OnlineService/";//市级在线服务地址
    }
    /**
     * 江门市台山市
     */
    public static class jmtsGuestInfoDefine{
        /**
         * Profile for codes starting with 440781. Its city base address is empty, as in the
         * provincial profile, so its city templates carry no host part.
         */
        public static String systemName = "示例地质灾害气象风险预警信息云平台";//地质灾害气象风险预警信息云平台
        public static String shortSystemName = "地灾随身行";
        public static String infoPublishName = "台山市自然资源局";//信息发布名称
        public static String defaultRegionName = "台山市";
        /**
         * The first row bounds the whole area and the remaining eighteen are finer codes within
         * it. The rows are not in numeric order (…107000 and …108000 come before …105000), so
         * finding a row by code needs a scan, not a binary search.
         */
        public static String[][] defaultLoLa = {{"440781000000","112.400902463984","21.366221251872","113.085001097537","22.650000000"},//台山市
                {"440781001000","112.678676312023","22.181508184827","112.840782765712","22.3345224813975"},//台城街道
                {"440781100000","112.745770224048","22.345638024758","112.870277550229","22.4455897319016"},
                {"440781101000","112.7033976","22.29052011","112.9101989","22.4068327147"},
                {"440781102000","112.7920023","22.126279549","112.99303036","22.3369357588"},
                {"440781107000","112.88356913","22.00770006350","113.03137503","22.152998473"},
                {"440781108000","112.814501409","21.7714354387","113.04514923","22.04567285431"},
                {"440781105000","112.735045008","22.077675936","112.9199754360","22.180817296"},
                {"440781106000","112.7722525","21.979922607","112.9239517","22.1388144154"},
                {"440781110000","112.6855196","21.8501662526","112.83804150","22.0271993831"},
                {"440781103000","112.56005535","22.1430285219","112.73520386","22.36218614527"},
                {"440781104000","112.57916887","22.0475070","112.79718781","22.242052626"},
                {"440781109000","112.553438589","21.901823924","112.78894397","22.1359045641"},
                {"440781111000","112.48448471954","21.7490266489","112.69084517","21.915147791"},
                {"440781112000","112.40417693","21.775047741","112.56339977","21.9456658365"},
                {"440781113000","112.35409506","21.9027595909","112.596588158","22.1392159717"},
                {"440781114000","112.29467876","21.703818551","112.419791098","21.935013087"},
                {"440781115000","112.42725441","21.56383350","112.900300040","21.91592510434"},
                {"440781401000","112.49671071","21.7693883653","112.56329192","21.81563755255"}
        };//区域代码，最小经纬度，最大经纬度
        public static int defaultMapZoom = 10;//区域地图放大倍数
        public static String alarmPublishUnit = "台山市自然资源局";//预警信息发布单位
        public static String alarmPublishUnitUrl = "";//预警信息公布单位网站地址
        public static String downloadUrl = "http://www.vendor.example/downloads/MZOnline.html";//地灾随身行软件下载地址
        public static String helpUrl = "http://www.vendor.example/downloads/help/GTOnline.html";//地灾随身行软件使用说明地址
        public static String[] alarmRegionID = {"440700000000"};//预警订阅区域ID
        /**
         * Same four-level guide text as the other two profiles, indexed the same way.
         */
        public static String[] alarmDefineGuide = {"      【一级防御指引】红色预警，气象因素致地质灾害发生风险很高。请紧急疏散灾害易发地点附近的居民、学生、厂矿、企事业单位人员，关闭有关道路，组织人员准备抢险。",
                "      【二级防御指引】橙色预警，气象因素致地质灾害发生风险高。暂停地质灾害隐患点附近的户外作业，加强24小时检查、巡查，各有关单位值班指挥人员到岗准备应急措施，组织抢险队伍，发现异常情况采取临时避让措施，撤离受威胁群众。密切关注地质灾害气象风险预警。",
                "      【三级防御指引】黄色预警，气象因素致地质灾害发生风险较高。请做好地质灾害隐患点的巡查排查工作,特别是对房前、屋后人工边坡加强巡查。提醒隐患点附近的居民、厂矿、学校、企事业单位密切关注地质灾害气象风险预警。",
                "      【四级防御指引】蓝色预警，气象因素致地质灾害发生有一定风险。风险预警时间内对重要地质灾害隐患点24小时监测，密切关注地质灾害气象风险预警。"
        };//预警防御指引
        /**
         * Base for every non-city template while this profile is active.
         */
        public static final String RESTFULSERVICE_URL = "http://203.0.113.12:8084/Ver20200601/OnlineService/";//在线服务地址
        public static final String CITYLOGINID = "";
        /**
         * Empty, so the seven templates built on it become a path and query with no host.
         */
        public static final String CITYRESTFULSERVICE_URL = "";
    }
    /**
     * Rebuilds each ConstantDefine template by concatenating a base address with an endpoint path.
     * There are no branches, so every template is overwritten on each call. The %s slots are
     * positional placeholders in java.util.Formatter syntax; for example, with the 4414 profile
     * AUTOLOGIN_FUNC_URL is that profile's base followed by LoginValidate?id=%s&unique=%s, and it
     * takes two arguments, id then unique.
     */
    private static void initInterface(){
        //**************************************************************************************************************
        //系统用户操作接口
        //**************************************************************************************************************
        ConstantDefine.AUTOLOGIN_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "LoginValidate?id=%s&unique=%s";//自动登录
        // The placeholder order is part of the template: mobile, code, unique. Reordering the
        // query text changes which argument lands in which parameter.
        ConstantDefine.BEGINLOGIN_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "LoginValidateByMobile?mobile=%s&code=%s&unique=%s";//手机验证码登录
        ConstantDefine.GETVALIDATECODE_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetValidateCode?mobile=%s&unique=%s";//发验证码短信
        ConstantDefine.GETUSERINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetUserInfo?id=%s";//获取用户信息
        // Templates without %s, like this one, take no query arguments, so any data sent with them
        // cannot come from formatting this string.
        ConstantDefine.UPLOADUSERPIC_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadUserPic";//完成用户头像上传
        //**************************************************************************************************************
        //气象预警告警信息
        //**************************************************************************************************************
        ConstantDefine.GETRAINSTATIONLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetRainStationList?id=%s&type=%s";//获取雨量站列表
        // Expects longitude before latitude, the same order used in the defaultLoLa rows.
        ConstantDefine.GETCURRENTPOSALARMGRADE_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetCurrentPosAlarmGrade?id=%s&lo=%s&la=%s";//获取某位置当前预警等级
        // Takes five positional arguments, in the order id, rid, getword, getll, getpoint.
        ConstantDefine.GETNEWALARMRESULTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNewAlarmResultInfo?id=%s&rid=%s&getword=%s&getll=%s&getpoint=%s";//获取告警信息列表
        ConstantDefine.GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNowDayAlarmSMSSendStatistics?id=%s";//获取当天告警短信后台自动发送统计
        ConstantDefine.REPEATALARMSENDFAILSMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "RepeatAlarmSendFailSMS?id=%s&type=%s";//后台自动重发告警短信
        ConstantDefine.GETALARMSMSSENDSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetAlarmSMSSendStatistics?id=%s";//获取气象告警短信历史发送记录
        ConstantDefine.GETALARMINFOSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetAlarmInfoStatistics?id=%s";//获取当前用户区域告警信息统计
        //**************************************************************************************************************
        //行政村人员信息
        //**************************************************************************************************************
        ConstantDefine.GETMANAGEPEOPLELIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetManagePeopleList?id=%s&rid=%s&rolelevel=%s&key=%s";//获取人员名单
        ConstantDefine.GETMANAGEPEOPLESTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetManagePeopleStatistics?id=%s";//获取管理人员统计
        ConstantDefine.SENDMANAGEPEOPLESMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SendManagePeopleSMS";//给管理人员发送短信
        //**************************************************************************************************************
        //地灾点信息
        //**************************************************************************************************************
        ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterPointList?id=%s&rid=%s&tpeoplemin=%s&tpeoplemax=%s&key=%s";//获取地灾点信息列表
        // Built on CITYRESTFULSERVICE_URL rather than RESTFULSERVICE_URL. Under the provincial
        // profile or the 440781 profile that base is empty, so the template is only the path and
        // query.
        ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL = GuestInfoDefine.CITYRESTFULSERVICE_URL + "GetDisasterPointSmallImgList?id=%s&gno=%s";//获取地灾点图像列表(小图)
        ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL = GuestInfoDefine.CITYRESTFULSERVICE_URL + "GetDisasterPointLargeImgList?id=%s&gno=%s";//获取地灾点图像列表(大图)
        ConstantDefine.GETDISASTERPOINTSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterPointStatistics?id=%s";//获取地灾短信发送情况
        // Eight arguments are substituted straight into the query. Free text such as msg or notes
        // must be URL-encoded before formatting, or an & inside it would begin a new parameter.
        ConstantDefine.SENDDISASTERPOINTSMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SendDisasterPointSMS?id=%s&rolecoll=%s&msg=%s&notes=%s&rid=%s&tpeoplemin=%s&tpeoplemax=%s&key=%s";//给当前群防员发送地灾点短信
        //**************************************************************************************************************
        //切坡建房信息
        //**************************************************************************************************************
        ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetCutSlopePointList?id=%s&split=%s&rid=%s&sgradeid=%s&dgradeid=%s&key=%s&page=%s&perpagecount=%s";//获取切坡信息列表，具备分页功能
        ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "GetCutSlopePointDetail?id=%s&gno=%s";//获取切坡建房信息
        // This image list and the large-image list below both use the city base, like the
        // disaster-point image templates.
        ConstantDefine.GETCUTSLOPEPOINTSMALLIMGLIST_FUNC_URL= GuestInfoDefine.CITYRESTFULSERVICE_URL + "GetCutSlopePointSmallImgList?id=%s&gno=%s";//获取切坡建房图像列表(小图)
        ConstantDefine.GETCUTSLOPEPOINTLARGELIST_FUNC_URL= GuestInfoDefine.CITYRESTFULSERVICE_URL + "GetCutSlopePointLargeImgList?id=%s&gno=%s";//获取切坡建房图像列表(大图)
        // Returns to the general base; only the image and update templates in this group use the
        // city address.
        ConstantDefine.GETCUTSLOPEPOINTSTATISTICS_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "GetCutSlopePointStatistics?id=%s";//获取切坡点短信发送情况
        ConstantDefine.SENDCUTSLOPEPOINTSMS_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "SendCutSlopePointSMS";//给当前村群防员发送切坡点短信
        //**************************************************************************************************************
        //政府官员信息
        //**************************************************************************************************************
        ConstantDefine.GETOFFICEPEOPLELIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetOfficePeopleList?id=%s";//获取政府负责人、值班员、责任片长列表
        ConstantDefine.SENDOFFICEPEOPLESMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SendOfficePeopleSMS";//给政府负责人，值班员，责任片长发送短信
        ConstantDefine.REPEATCUSTOMSENDFAILSMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "RepeatCustomSendFailSMS?id=%s&taskid=%s";//重新发送失败的人工下发短信
        ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNewSendSMSStatistics?id=%s&type=%s&date=%s";//获取最新短信发送统计
        ConstantDefine.GETSENDSMSSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetSendSMSStatistics?id=%s&type=%s";//获取短信发送统计
        ConstantDefine.GETWORKSMSSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetWorkSMSStatistics?id=%s&type=%s";//获取应急短信发送统计
        ConstantDefine.GETCUSTOMSMSTEMPLATES_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetCustomSMSTempLates?id=%s&type=%s";//获取用户自定义文本模板
        ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterPointDetail?id=%s&gno=%s";// 获取地灾详细信息
        // This and the next two update templates use the city base, so under profiles with an
        // empty city base they carry no host part.
        ConstantDefine.UPDATEDISASTERPOSLOLA_FUNC_URL = GuestInfoDefine.CITYRESTFULSERVICE_URL + "UpdateDisasterPosLoLa?id=%s&gno=%s&lo=%s&la=%s";// 更新地灾点位置信息
        ConstantDefine.UPDATECUTSLOPEHOSTINFO_FUNC_URL = GuestInfoDefine.CITYRESTFULSERVICE_URL + "UpdateCutSlopeHostInfo?id=%s&gno=%s&hostinfo=%s";// 更新切坡点户主信息
        ConstantDefine.UPDATECUTSLOPEPOSLOLA_FUNC_URL = GuestInfoDefine.CITYRESTFULSERVICE_URL + "UpdateCutSlopePosLoLa?id=%s&gno=%s&lo=%s&la=%s";// 更新切坡点位置信息
        //**************************************************************************************************************
        //其他查询
        //**************************************************************************************************************
        ConstantDefine.GETOTHERINSPECTTYPELIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetOtherInspectTypeList?id=%s";//获取其他巡查点类型
        ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDangerPointDetail";//获取隐患点详细信息
        // The second placeholder is the region whose list is requested, separate from the id in
        // the first.
        ConstantDefine.GETREGIONLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetRegionList?id=%s&searchRID=%s";//获取行政区域名单
        //**************************************************************************************************************
        //拟迁移工作
        //**************************************************************************************************************
        ConstantDefine.GETNEWHOUSENOTIFYTASKINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNewHouseNotifyTaskInfo?id=%s";//获取新的拟迁移工作信息
        ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNewHouseNotifyPointInfo?id=%s&rid=%s&searchkey=%s&owner=%s&check=%s";//获取拟迁户信息列表
        ConstantDefine.GETSIGNNOTIFYUSERLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetSignNotifyUserList?id=%s&rid=%s";//获取指定行政区域的拟迁负责人列表
        ConstantDefine.SIGNHOUSENOTIFY_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SignHouseNotify";//完成指定拟迁移点签到通知操作
        ConstantDefine.AUTOSIGNHOUSENOTIFY_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AutoSignHouseNotify";//自动完成拟迁移点签到操作
        ConstantDefine.CANCELNOTIFYTASK_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "CancelNotifyTask?id=%s&tid=%s";//撤回拟迁任务
        ConstantDefine.CANCELSIGNNOTIFYPOINT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "CancelSignNotifyPoint";//取消点的拟迁工作
        ConstantDefine.DELETENOTIFYPOINT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "DeleteNotifyPoint?id=%s&pidcoll=%s";//删除拟迁户点
        ConstantDefine.PUBLISHNOTIFYTASK_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "PublishNotifyTask?id=%s&tidcoll=%s";//完成拟迁工作任务发布
        ConstantDefine.ADDNOTIFYINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AddNotifyInfo";//增加拟迁移信息
        ConstantDefine.UPLOADNOTIFYMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadNotifyMedia";//上传拟迁移多媒体信息
        ConstantDefine.GETNOTIFYREGIONSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyRegionStatistics?id=%s&type=%s&sdate=%s&edate=%s";//获取某时间段内管理范围某种类型的拟移民点完成情况
        ConstantDefine.GETNOTIFYUSERSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyUserStatistics?id=%s&type=%s&sdate=%s&edate=%s";//获取某时间段内按负责人统计的拟移民点完成情况
        ConstantDefine.GETNOTIFYTASKREGIONSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyTaskRegionStatistics?id=%s&tidcoll=%s";//获取指定拟移民任务完成情况,分村县统计
        ConstantDefine.GETNOTIFYTASKUSERSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyTaskUserStatistics?id=%s&tidcoll=%s";//获取指定拟移民任务完成情况,分负责人统计
        // A paged list: four arguments, with page and perpagecount last.
        ConstantDefine.GETHOUSEHOTIFYTASKLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetHouseNotifyTaskList?id=%s&date=%s&page=%s&perpagecount=%s";//获取拟移民工作列表，该列表具备分页功能
        // Takes nine arguments, with a date range and then paging at the end.
        ConstantDefine.GETNOTIFYRECORDINFOLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyRecordInfoList?id=%s&tid=%s&rid=%s&user=%s&type=%s&sdate=%s&edate=%s&page=%s&perpagecount=%s";//获取拟移民信息列表
        ConstantDefine.GETHISTORYWORKNOTIFYUSERLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetHistoryWorkNotifyUserList?id=%s&tid=%s&rid=%s&type=%s";//获取已完成工作的拟移民用户列表
        ConstantDefine.GETNOTIFYPOINTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNotifyPointInfo?id=%s&pid=%s";//获取拟移点信息
        //**************************************************************************************************************
        //地灾巡查工作地灾和险情
        //**************************************************************************************************************
        ConstantDefine.CREATEDISASTERINSPECTTASK_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "CreateDisasterInspectTask";//创建地灾巡查任务
        ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetNewDisasterInspectPointInfo?id=%s&rid=%s&searchkey=%s&owner=%s";//获取新地灾巡查工作坐标列表信息
        ConstantDefine.GETSIGNINSPECTUSERLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetSignInspectUserList?id=%s&rid=%s";//获取签到巡查点负责人名单
        ConstantDefine.SIGNDISASTERINSPECT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SignDisasterInspect";//完成指定签到点签到通知
        ConstantDefine.AUTOSIGNDISASTERINSPECT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AutoSignDisasterInspect";//完成指定巡查点签到操作
        ConstantDefine.CANCELDISASTERINSPECTTASK_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "CancelDisasterInspectTask?id=%s&tid=%s";//撤回地灾巡查任务
        ConstantDefine.CANCELSIGNDISASTERINSPECTPOINT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "CancelSignDisasterInspectPoint";// 撤消地灾巡查点的巡查工作
        ConstantDefine.DELETEDISASTERINSPECTPOINT_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "DeleteDisasterInspectPoint";//删除挂到当前巡查工作的巡查点
        ConstantDefine.ADDDISASTERINSPECTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AddDisasterInspectInfo";//增加地灾巡查信息
        ConstantDefine.UPLOADDISASTERINSPECTMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadDisasterInspectMedia";//上传地灾巡查多媒体信息
        ConstantDefine.GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterInspectRegionStatistics?id=%s&type=%s&sdate=%s&edate=%s";//获取指定区域的巡查情况
        ConstantDefine.GETDISASTERINSPECTUSERSTATISTICS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterInspectUserStatistics?id=%s&type=%s&sdate=%s&edate=%s";//获取当前用户负责的巡查情况
        // Nine arguments, in the same order as the relocation record list above: id, tid, rid,
        // user, type, sdate, edate, page, perpagecount.
        ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterInspectRecordList?id=%s&tid=%s&rid=%s&user=%s&type=%s&sdate=%s&edate=%s&page=%s&perpagecount=%s";//获取地灾巡查信息列表
        ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterInspectTaskList?id=%s&sdate=%s&edate=%s&page=%s&perpagecount=%s";//获取地灾巡查任务列表
        ConstantDefine.GETDISASTERINSPECTPOINTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetDisasterInspectPointInfo?id=%s&pid=%s";//获取指定地灾巡查点信息
        // Takes a date range but no paging arguments.
        ConstantDefine.GETHISTORYWORKDISASTERINSPECTUSERLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetHistoryWorkDisasterInspectUserList?id=%s&rid=%s&sdate=%s&edate=%s";//获得历史有效巡查的用户列表
        //**************************************************************************************************************
        //其他巡查点工作
        //**************************************************************************************************************
        ConstantDefine.GETOTHERINSPECTINFOLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetOtherInspectInfoList?id=%s&signbrowse=%s&detail=%s&sdate=%s&edate=%s&page=%s&perpagecount=%s";//获取日常巡查点信息
        ConstantDefine.GETOTHERINSPECTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetOtherInspectInfo?id=%s&pid=%s";//获取指定其他巡查点信息
        ConstantDefine.ADDOTHERINSPECTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AddOtherInspectInfo";//上报日常巡查点信息
        ConstantDefine.UPLOADOTHERINSPECTMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadOtherInspectMedia";//上传日常巡查点多媒体信息
        //**************************************************************************************************************
        //监测预警短信下发
        //**************************************************************************************************************
        ConstantDefine.SENDWORKSMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SendWorkSMS";//群发人工下发短信
        //**************************************************************************************************************
        //系统帮助
        //**************************************************************************************************************
        ConstantDefine.GETHELPDOCINFOLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetHelpDocInfoList?id=%s&type=%s";//获取帮助文档信息列表
        //**************************************************************************************************************
        //野外工作
        //**************************************************************************************************************
        ConstantDefine.GETMONITORSTATIONLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorStationList?id=%s&getll=%s";//获取可观测的测站信息列表
        ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorStationInfo?id=%s&sid=%s";//获取测站基准信息
        ConstantDefine.GETBRIEFMONITORSTATIONLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetBriefMonitorStationList?id=%s&rid=%s&devicetypecoll=%s";//获取指定区域的全部指定设备类型测站代码
        ConstantDefine.GETMONITORDEVICELIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorDeviceList?id=%s&sid=%s";//获取指定观测点的观测设备列表
        ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorDeviceInfo?id=%s&did=%s";//获取指定观测设备的基准信息
        // Six arguments, with getcount last after the date range.
        ConstantDefine.GETMONITORDATAINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorDataInfo?id=%s&did=%s&type=%s&sdate=%s&edate=%s&getcount=%s";//获取指定观测设备的监测数据
        ConstantDefine.GETMONITORVIEOURL_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorVideoUrl?id=%s&did=%s";//获取指定观测设备的视频地址
        ConstantDefine.UPLOADMONITORSTATIONMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadMonitorStationMedia";//上传指定测站多媒体信息
        ConstantDefine.UPLOADMONITORDEVICEMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadMonitorDeviceMedia";//上传指定观测设备多媒体信息
        ConstantDefine.SENDMONITORSMS_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "SendMonitorSMS";//发送监测短信
        ConstantDefine.GETMONITORSMSPEOPLELIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetMonitorSMSPeopleList?id=%s&did=%s";//获取可接收监测短信的人员列表
        ConstantDefine.GETEXCEPTIONREPORTLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetExceptionReportList?id=%s&did=%s&alreadymanage=%s&page=%s&perpagecount=%s";//获取指定观测设备异常上报记录
        ConstantDefine.GETEXCEPTIONREPORTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetExceptionReportInfo?id=%s&reportid=%s";//获取指定上报信息记录详细信息
        ConstantDefine.ADDEXCEPTIONREPORTINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AddExceptionReportInfo";//指定观测设备上报异常信息
        ConstantDefine.UPLOADEXCEPTIONREPORTMEDIA_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "UploadExceptionReportMedia";//上传异常上报多媒体信息
        ConstantDefine.GETEXCEPTIONMODIFYLIST_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "GetExceptionModifyList?id=%s&reportid=%s";//获取指定异常上报信息的处理列表
        ConstantDefine.GETEXCEPTIONMODIFYINFO_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "GetExceptionModifyInfo?id=%s&modifyid=%s";//获取指定异常处理记录详细信息
        ConstantDefine.ADDEXCEPTIONMODIFYINFO_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "AddExceptionModifyInfo";//为指定异常上报信息添加处理结果
        ConstantDefine.UPLOADEXCEPTIONMODIFYMEDIA_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "UploadExceptionModifyMedia";//为指定异常上报信息添加处理结果添加多媒体信息
        ConstantDefine.UPDATEEXCEPTIONREPORTSTATUS_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "UpdateExceptionReportStatus?id=%s&reportid=%s&ismanage=%s";//更新异常上报信息状态
        // A paged list: five arguments, with paging last.
        ConstantDefine.GETPERIODICINSPECTIONLIST_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetPeriodicInspectionList?id=%s&did=%s&type=%s&page=%s&perpagecount=%s";//获取指定观测设备定期巡检记录
        ConstantDefine.GETPERIODICINSPECTIONINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "GetPeriodicInspectionInfo?id=%s&inspectionid=%s";//获取指定定期巡检记录信息
        ConstantDefine.ADDPERIODICINSPECTIONINFO_FUNC_URL = GuestInfoDefine.RESTFULSERVICE_URL + "AddPeriodicInspectionInfo";//为指定测站或测点添加定期巡检信息
        ConstantDefine.UPLOADPERIODICINSPECTIONMEDIA_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "UploadPeriodicInspectionMedia";//为指定测站或测点添加定期巡检信息上传多媒体信息
        // Seven arguments: device, type, date range, then paging.
        ConstantDefine.GETDEVICEALARMINFO_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "GetDeviceAlarmInfoList?id=%s&did=%s&type=%s&sdate=%s&edate=%s&page=%s&perpagecount=%s";//获取指定监测设备的预警信息列表
        ConstantDefine.UPDATEALARMVOICESTATUS_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "UpdateAlarmVoiceStatus?id=%s&vid=%s&status=%s";//更新语音预警状态
        // The last template. Any template added to this method is rebuilt on every successful
        // loadGuest like the rest, and it must pick the general or the city base deliberately.
        ConstantDefine.SENDALARMINFO_FUNC_URL= GuestInfoDefine.RESTFULSERVICE_URL + "SendAlarmVoice";//下发语音预警
    }
}
