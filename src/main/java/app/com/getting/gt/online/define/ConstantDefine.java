/*
 * Holds the app's shared values as static fields, with one copy per process that every screen
 * reads and overwrites. The mutable fields carry login, location, upload and data hand-off state
 * between screens. The fixed version strings and cloud service URL templates have %s slots that
 * callers fill with String.format. The local chart page addresses point inside the app's assets.
 * The long block of service addresses starts empty and must be assigned at run time before any
 * request can use it.
 */
package app.com.getting.gt.online.define;

import app.com.getting.gt.online.activity.HomePageActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declared final so it cannot be subclassed; every member is static, so code reads and writes them
 * as ConstantDefine.NAME without an instance.
 */
public final class ConstantDefine {
    /**
     * A boxed Boolean that starts true; using it in a condition unboxes it, so if null were ever
     * assigned here the condition would throw NullPointerException.
     */
    public static Boolean _IsFinishOperate = true;						//是否完成操作
    /**
     * Starts as the empty string rather than null, so a region that has not been set yet reads as
     * "" and string methods on it do not throw.
     */
    public static String _userRegionID = "";							//用户权限区域

    /**
     * Starts null, so a reader that runs before any writer gets null; because there is one shared
     * slot, a second writer replaces whatever an earlier writer left for its reader.
     */
    public static JSONObject _transJSONObject = null;					//缓存用传输的数据，用于传递来回传递数据
    /**
     * Follows the same hand-off rule as the JSONObject slot above, but for arrays; it also starts
     * null.
     */
    public static JSONArray _transJSONArray = null;						//缓存用传输的数据数组，用于传递来回传递数据

    public static String _deviceID = "";								//当前设备ID

    /**
     * Starts empty, so a reader that checks it before any result is stored sees "" rather than
     * null.
     */
    public static String _getReturnResultJSONString = "";               //返回的JSON字符串

    /**
     * Follows the same hand-off pattern as the JSON slots, but starts as "" instead of null.
     */
    public static String _transStringValue = "";						//缓存用传输的字符串，用于传递来回传递数据

    /**
     * Boxed and starting false; like the other Boolean flags here, it unboxes in conditions and
     * must hold true or false, not null.
     */
    public static Boolean _uploadingFileFlag = false;					//当前正在传输文件的异步任务标志
    /**
     * Kept separate from the in-progress flag, so a stop request can be recorded while an upload
     * is still marked as running.
     */
    public static Boolean _stopUploadFileFlag = false;					//停止上传文件的异步任务标志

    /**
     * A primitive double with no initializer, so it reads 0.0 until a position is stored; the pair
     * 0.0, 0.0 is a real coordinate, so these fields alone cannot tell "no fix" from a fix.
     */
    public static double _latitude;										//纬度
    public static double _longitude;									//经度

    /**
     * Has no initializer, so it is null until something stores the logged-in user; a screen that
     * reads it earlier gets null.
     */
    public static JSONObject _loginUserObject;							//登录用户的JSONObject对象
    /**
     * Its type is nested inside HomePageActivity, so this file cannot compile without that
     * activity class.
     */
    public static HomePageActivity.LoginUserInfo _loginUserInfo;		//登录用户信息类
    public static String _loginID = "";									//登录用户的账号

    /**
     * Kept apart from _userRegionID, so the guest region and the logged-in user's region are
     * stored and changed independently.
     */
    public static String GuestRegionID = "";                            //公客版区域ID

    /**
     * A compile-time constant, so its value is copied into every class compiled against it;
     * changing it takes effect only after those classes are recompiled.
     */
    public static final String InterfaceVER = "Ver20200601";                          //接口版本
    /**
     * Being a constant expression, this value is folded into UPDATE_SERVICEURL at compile time,
     * not joined at run time.
     */
    public static final String AppVER = "1.0.2008.1112";							  //应用版本
    /**
     * Joining a literal with the constant AppVER is itself a constant expression, so the
     * versionnumber parameter always equals AppVER exactly; with the value above, the URL ends in
     * versionnumber=1.0.2008.1112, and raising AppVER changes what is sent.
     */
    public static final String UPDATE_SERVICEURL = "http://203.0.113.20:8002/CompareVersion?user=updateuser&appname=GTOnline&versionnumber=" + AppVER;

    //智慧城市数据接口部分---------------------------------------------------------------------------------------------------
    public static final String GETEMERGENCYSHELTERLIST_FUNC_URL = "http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s";//获取应急避难场所列表
    /**
     * Has two %s slots, filled in order as page then perpagecount; String.format(url, 1, 20) ends
     * the URL in page=1&perpagecount=20, fewer than two arguments throws
     * MissingFormatArgumentException, and extra arguments are ignored.
     */
    public static final String GETTYPHOONPATHLIST_FUNC_URL = "http://203.0.113.10:8071/CloudService/GetTyphoonPathPageList?id=YOUR_SERVICE_ID&valid=true&page=%s&perpagecount=%s";//获取台风路径列表
    /**
     * Has one %s slot for shelterid; formatting it with 7 ends the URL in shelterid=7, while the
     * id and valid-style parameters before it are fixed in the literal.
     */
    public static final String GETEMERGENCYSHELTERMEDIALIST_FUNC_URL = "http://203.0.113.10:8071/CloudService/GetEmergencyShelterMediaList?id=YOUR_SERVICE_ID&shelterid=%s";//根据应急避难场所ID获取相关联的媒体资源列表
    /**
     * The four %s are filled by String.format in order: userflag (the user's region, _userRegionID
     * at the time of the request), title, page, perpagecount.
     */
    public static final String GETSEFTHELPBOOKLIST_FUNC_URL = "http://203.0.113.10:8071/CloudService/GetSeftHelpBookPageList?id=YOUR_SERVICE_ID&userflag=%s&title=%s&page=%s&perpagecount=%s";//自我互助手册列表
    /**
     * Same rule as the self-help list: the %s are userflag, title, page and perpagecount.
     */
    public static final String GETDISASTERSCIENCELIST_FUNC_URL = "http://203.0.113.10:8071/CloudService/GetDisasterSciencePageList?id=YOUR_SERVICE_ID&userflag=%s&title=%s&page=%s&perpagecount=%s";//防灾科普列表

    //---------------------------------------------------------------------------------------------------------------------

    //------------------------网页地址------------------------------------------------------------------
    //雨量图表页面URL
    public static final String RAINCHAR_PAGE_URL = "file:///android_asset/appHtml/mobileChart/MobileChart.html";
    //首页村级统计页面URL
    public static final String HOMEPAGE_VILLAGE_PAGE_URL = "file:///android_asset/appHtml/homePage/villageindex.html";
    //首页县级统计页面URL
    public static final String HOMEPAGE_COUNTY_PAGE_URL = "file:///android_asset/appHtml/homePage/countyindex.html";
    //首页浏览统计页面URL
    public static final String HOMEPAGE_BROWSE_PAGE_URL = "file:///android_asset/appHtml/homePage/browseindex.html";
    //预警主页面URL
    public static final String NOTIFYSTATISTICSMAINCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/NotifyStatisticsMainChart.html";
    //预警区域图表统计页面URL
    public static final String NOTIFYSTATISTICSREGIONCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/NotifyStatisticsRegionChart.html";
    //预警动态图表统计页面URL
    public static final String NOTIFYSTATISTICSDYNAMICCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/NotifyStatisticsDynamicChart.html";
    //监测动态图表页面URL
    public static final String MONITORDYNAMICCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/MonitorDynamicChar.html";
    //排查区域图表统计页面URL
    public static final String DISASTERINSPECTISTICSREGIONCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/DisasterInspectStatisticsRegionChart.html";
    //排查图表主页面URL
    public static final String DISASTERINSPECTSTATISTICSCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/InspectStatisticsChart.html";
    //排查动态图表统计页面URL
    public static final String INSPECTSTATISTICSDYNAMICCHAR_PAGE_URL="file:///android_asset/appHtml/mobileChart/InspectStatisticsDynamicChart.html";
    //------------------------------------------------------------------------------------------------

    //-----------------------服务接口线路地址----------------------------------------------------------------------------
    public static String AUTOLOGIN_FUNC_URL = "";               //自动登录
    /**
     * Like every address in this block, this field is non-final and starts as "": the real address
     * must be assigned at run time, and a request built before that assignment gets an empty URL
     * rather than a compile or load error.
     */
    public static String BEGINLOGIN_FUNC_URL = "";               //发起登录
    public static String GETVALIDATECODE_FUNC_URL = "";      //获取验证码
    public static String GETUSERINFO_FUNC_URL = "";               //用户信息获取
    public static String UPLOADUSERPIC_FUNC_URL = "";             //上传用户图片
    public static String GETRAINSTATIONLIST_FUNC_URL = "";      //获取雨量站列表
    /**
     * Being a plain static field, any code can replace this address at any time, and later readers
     * see the new value at once.
     */
    public static String GETCURRENTPOSALARMGRADE_FUNC_URL = "";      //获取当前位置预警等级
    public static String GETNEWALARMRESULTINFO_FUNC_URL = "";      //获取最新预警结果信息
    public static String GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL = "";      //获取当天预警短信发送统计
    public static String REPEATALARMSENDFAILSMS_FUNC_URL = "";      //重发预警发送失败的短信
    public static String GETALARMSMSSENDSTATISTICS_FUNC_URL = "";      //获取预警短信发送统计
    public static String GETALARMINFOSTATISTICS_FUNC_URL = "";      //获取预警信息统计
    public static String GETMANAGEPEOPLELIST_FUNC_URL = "";         //获取管理列表
    public static String GETMANAGEPEOPLESTATISTICS_FUNC_URL = "";    //获取管理统计
    public static String SENDMANAGEPEOPLESMS_FUNC_URL = "";          //发送管理短信
    public static String GETDISASTERPOINTLIST_FUNC_URL = "";          //获取地质灾害点
    public static String GETDISASTERPOINTSMALLIMGLIST_FUNC_URL = "";          //获取地质灾害点小图列表
    public static String GETDISASTERPOINTLARGELIST_FUNC_URL = "";          //获取地质灾害点大图列表
    public static String GETDISASTERPOINTSTATISTICS_FUNC_URL = "";          //获取地质灾害点统计
    public static String SENDDISASTERPOINTSMS_FUNC_URL = "";          //发送地质灾害短信
    public static String GETCUTSLOPEPOINTLIST_FUNC_URL = "";          //获取切坡点
    public static String GETCUTSLOPEPOINTDETAIL_FUNC_URL = "";          //获取切坡点详情
    public static String GETCUTSLOPEPOINTSMALLIMGLIST_FUNC_URL = "";          //获取切坡点小图列表
    public static String GETCUTSLOPEPOINTLARGELIST_FUNC_URL = "";          //获取切坡点大图列表
    public static String GETCUTSLOPEPOINTSTATISTICS_FUNC_URL = "";          //获取切坡点统计
    public static String SENDCUTSLOPEPOINTSMS_FUNC_URL = "";          //发送切坡点短信
    public static String GETOFFICEPEOPLELIST_FUNC_URL = "";         //获取其他人员列表
    public static String SENDOFFICEPEOPLESMS_FUNC_URL = "";          //发送其他人员短信
    public static String REPEATCUSTOMSENDFAILSMS_FUNC_URL = "";          //重发自定义发送失败的短信
    public static String GETNEWSENDSMSSTATISTICS_FUNC_URL = "";          //获取最新短信发送统计
    public static String GETSENDSMSSTATISTICS_FUNC_URL = "";          //获取短信发送统计
    public static String GETWORKSMSSTATISTICS_FUNC_URL = "";          //获取工作短信统计
    public static String GETCUSTOMSMSTEMPLATES_FUNC_URL = "";          //获取自定义短信模板
    public static String GETDISASTERPOINTDETAIL_FUNC_URL = "";          //获取地质灾害详情
    /**
     * The update addresses for location and host information sit beside the read addresses; each
     * still needs its own assignment, because setting one field never fills in another.
     */
    public static String UPDATEDISASTERPOSLOLA_FUNC_URL = "";          //修改地质灾害经纬度
    public static String UPDATECUTSLOPEHOSTINFO_FUNC_URL = "";          //修改切坡屋后信息
    public static String UPDATECUTSLOPEPOSLOLA_FUNC_URL = "";          //修改切坡经纬度
    public static String GETOTHERINSPECTTYPELIST_FUNC_URL = "";          //获取其他巡检类型列表
    public static String GETDANGERPOINTDETAIL_FUNC_URL = "";          //获取隐患点信息
    public static String GETREGIONLIST_FUNC_URL = "";          //获取区域列表
    public static String GETNEWHOUSENOTIFYTASKINFO_FUNC_URL = "";          //获取最新屋后任务详情
    public static String GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL = "";          //获取最新屋后预警点详情
    public static String GETSIGNNOTIFYUSERLIST_FUNC_URL = "";          //获取可签到人员列表
    /**
     * The manual and automatic sign-in addresses are separate fields, so both must be set for both
     * kinds of sign-in to have a target.
     */
    public static String SIGNHOUSENOTIFY_FUNC_URL = "";          //屋后预警签到
    public static String AUTOSIGNHOUSENOTIFY_FUNC_URL = "";          //屋后自动签到
    public static String CANCELNOTIFYTASK_FUNC_URL = "";          //撤销屋后预警任务
    public static String CANCELSIGNNOTIFYPOINT_FUNC_URL = "";          //撤销屋后签到点
    public static String DELETENOTIFYPOINT_FUNC_URL = "";          //删除屋后预警点
    public static String PUBLISHNOTIFYTASK_FUNC_URL = "";          //发布屋后预警任务
    public static String ADDNOTIFYINFO_FUNC_URL = "";          //增加屋后预警信息
    public static String UPLOADNOTIFYMEDIA_FUNC_URL = "";          //上传屋后预警媒体信息
    public static String GETNOTIFYREGIONSTATISTICS_FUNC_URL = "";          //获取屋后预警区域统计信息
    public static String GETNOTIFYUSERSTATISTICS_FUNC_URL = "";          //获取屋后预警人员统计
    public static String GETNOTIFYTASKREGIONSTATISTICS_FUNC_URL = "";          //根据屋后预警任务获取各区域统计信息
    public static String GETNOTIFYTASKUSERSTATISTICS_FUNC_URL = "";          //根据屋后预警任务获取人员统计信息
    public static String GETHOUSEHOTIFYTASKLIST_FUNC_URL = "";          //获取屋后预警任务列表
    public static String GETNOTIFYRECORDINFOLIST_FUNC_URL = "";          //获取屋后预警记录列表
    public static String GETHISTORYWORKNOTIFYUSERLIST_FUNC_URL = "";          //获取最近一次输入的人员
    public static String GETNOTIFYPOINTINFO_FUNC_URL = "";          //获取屋后预警点详情
    /**
     * The inspection task addresses start here; they follow the same empty-until-assigned rule as
     * the notice task addresses above.
     */
    public static String CREATEDISASTERINSPECTTASK_FUNC_URL = "";         //发起地质灾害排查任务
    public static String GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL = "";         //获取最新排查点详情
    public static String GETSIGNINSPECTUSERLIST_FUNC_URL = "";         //获取可选排查人员
    public static String SIGNDISASTERINSPECT_FUNC_URL = "";         //签到地质灾害排查
    public static String AUTOSIGNDISASTERINSPECT_FUNC_URL = "";         //地质灾害排查自动签到
    public static String CANCELDISASTERINSPECTTASK_FUNC_URL = "";         //撤销地质灾害排查任务
    public static String CANCELSIGNDISASTERINSPECTPOINT_FUNC_URL = "";         //撤销排查签到点
    public static String DELETEDISASTERINSPECTPOINT_FUNC_URL = "";         //删除排查点
    public static String ADDDISASTERINSPECTINFO_FUNC_URL = "";         //增加排查信息
    /**
     * Media upload addresses are separate from the matching add-info addresses, so a record can
     * have a target while its media does not, if only one of the two is assigned.
     */
    public static String UPLOADDISASTERINSPECTMEDIA_FUNC_URL = "";         //上传排查媒体信息
    public static String GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL = "";         //获取排查区域统计
    public static String GETDISASTERINSPECTUSERSTATISTICS_FUNC_URL = "";         //获取排查人员统计
    public static String GETDISASTERINSPECTRECORDLIST_FUNC_URL = "";         //获取排查记录列表
    public static String GETDISASTERINSPECTTASKLIST_FUNC_URL = "";         //获取排查任务列表
    public static String GETDISASTERINSPECTPOINTINFO_FUNC_URL = "";         //获取排查点详情
    public static String GETHISTORYWORKDISASTERINSPECTUSERLIST_FUNC_URL = "";         //获取最近一次排查的人员
    public static String GETOTHERINSPECTINFOLIST_FUNC_URL = "";         //获取其他巡检信息列表
    public static String GETOTHERINSPECTINFO_FUNC_URL = "";         //获取其他巡检信息
    public static String ADDOTHERINSPECTINFO_FUNC_URL = "";         //增加其他巡检信息
    public static String UPLOADOTHERINSPECTMEDIA_FUNC_URL = "";         //上传其他巡检媒体信息
    public static String SENDWORKSMS_FUNC_URL = "";         //发送工作短信
    public static String GETHELPDOCINFOLIST_FUNC_URL = "";         //获取帮助文档列表
    public static String GETMONITORSTATIONLIST_FUNC_URL = "";         //获取监测站列表
    public static String GETMONITORSTATIONINFO_FUNC_URL = "";         //获取监测站详情
    public static String GETBRIEFMONITORSTATIONLIST_FUNC_URL = "";         //获取监测站简要列表
    public static String GETMONITORDEVICELIST_FUNC_URL = "";         //获取监测设备列表
    public static String GETMONITORDEVICEINFO_FUNC_URL = "";         //获取监测设备详情
    public static String GETMONITORDATAINFO_FUNC_URL = "";         //获取监测数据
    public static String GETMONITORVIEOURL_FUNC_URL = "";         //获取监测视频地址
    public static String UPLOADMONITORSTATIONMEDIA_FUNC_URL = "";         //上传监测站媒体信息
    public static String UPLOADMONITORDEVICEMEDIA_FUNC_URL = "";         //上传监测设备媒体信息
    public static String SENDMONITORSMS_FUNC_URL = "";         //发送监测短信
    public static String GETMONITORSMSPEOPLELIST_FUNC_URL = "";         //获取监测短信人员列表
    /**
     * The exception report and exception modify groups each have their own list, info, add and
     * upload fields; neither group reuses the other's addresses.
     */
    public static String GETEXCEPTIONREPORTLIST_FUNC_URL = "";         //获取异常上报列表
    public static String GETEXCEPTIONREPORTINFO_FUNC_URL = "";         //获取异常上报详情
    public static String ADDEXCEPTIONREPORTINFO_FUNC_URL = "";         //增加异常上报信息
    public static String UPLOADEXCEPTIONREPORTMEDIA_FUNC_URL = "";         //上传异常上报媒体信息
    public static String GETEXCEPTIONMODIFYLIST_FUNC_URL = "";         //获取异常整改列表
    public static String GETEXCEPTIONMODIFYINFO_FUNC_URL = "";         //获取异常整改详情
    public static String ADDEXCEPTIONMODIFYINFO_FUNC_URL = "";         //增加异常整改信息
    public static String UPLOADEXCEPTIONMODIFYMEDIA_FUNC_URL = "";         //上传异常整改媒体信息
    public static String UPDATEEXCEPTIONREPORTSTATUS_FUNC_URL = "";         //更新异常上报状态
    public static String GETPERIODICINSPECTIONLIST_FUNC_URL = "";         //获取定期巡查列表
    public static String GETPERIODICINSPECTIONINFO_FUNC_URL = "";         //获取定期巡查详情
    public static String ADDPERIODICINSPECTIONINFO_FUNC_URL = "";         //增加定期巡查信息
    public static String UPLOADPERIODICINSPECTIONMEDIA_FUNC_URL = "";         //上传定期巡查媒体信息
    public static String GETDEVICEALARMINFO_FUNC_URL = "";         //获取设备预警信息
    public static String UPDATEALARMVOICESTATUS_FUNC_URL = "";         //更新预警语音状态
    /**
     * Last of the run-time service addresses; a new one is declared here with an empty start
     * value, and it stays empty until whatever assigns the others assigns it too.
     */
    public static String SENDALARMINFO_FUNC_URL = "";         //发送预警
}
