/*
 * Hosts the signed-in home screen, a WebView page whose JavaScript calls back into this activity
 * through the interface registered as "app". onCreate replays a stored auto-login ID; the reply
 * arrives as message 30 on mHandler and starts a chain of background requests. Each request is a
 * worker thread that posts its result back under a numeric message code: 10 user info, 200
 * position warning grade, 300 newest warning, 450 region list, 40 notify tasks. All UI changes
 * happen in mHandler on the main thread. The shared mIntent field serves as a single-screen gate,
 * so that only one child screen is open at a time, and onActivityResult clears it again.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.app.VerUpdate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.LoadGuestConfigs;
import app.com.getting.gt.online.func.SharedPreferConfig;
import app.com.getting.gt.online.func.UploadMediaFile;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.FileUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.misc.BASE64Encoder;

public class HomePageActivity extends BaseActivity {
    /**
     * Set by the first back press and cleared by a one-second timer; a second back press while it
     * is still true ends the process.
     */
    private boolean isExit=false; //双击退出标识

    //人员中心弹出界面用
    protected Dialog mPopuDialog = null;  //系统弹出框
    /**
     * Stays null until the personnel-center popup has been inflated; the message-100 branch
     * updates this view only when it is non-null.
     */
    ImageView mPersonPic; //人像弹出界面用
    /**
     * Found in onCreate, so it is set before any message-100 avatar result can arrive.
     */
    ImageView mHomePagePersonPic; //主界面人像
    /**
     * A plain file Uri of the camera output, set before request 76 is launched; onActivityResult
     * reads this field for code 76 instead of the returned Intent.
     */
    Uri mTakePhoneUri; //拍照保存位置

    /**
     * Starts at -1 and is overwritten only when a message-300 reply has No above zero. Otherwise
     * the previous value, possibly -1, is what ActiveNewAlarm receives on the page.
     */
    int mHeighAlarm = -1;  //最高预警等级

    /*关于GPS定位用-----begin*/
    //定位相关变量
    private AMapLocationClient mHomePageLocationClient = null;
    /**
     * Built in the message-30 branch for high-accuracy single-shot fixes, so each startLocation
     * call yields at most one callback.
     */
    private AMapLocationClientOption mHomePageLocationOption = null;
    /**
     * Created in the message-30 branch; nothing here posts messages to it.
     */
    private HomePageActivity.GetCoordHandler mHomePageGetCoordHandler;
    /**
     * Writes successful fixes into the shared ConstantDefine coordinates and does not notify
     * anyone. Readers, such as the three-second thread in the message-30 branch, poll those
     * globals.
     */
    AMapLocationListener mHomePageLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The callback can deliver null, and then it is ignored without a toast.
            if (null != aMapLocation) {
                int errCode = aMapLocation.getErrorCode();
                // An error code of zero means the fix succeeded; any other code is turned into
                // readable text by AMapLocationError and shown.
                if (errCode == 0) //定位成功
                {
                    double _lat = aMapLocation.getLatitude();
                    double _lon = aMapLocation.getLongitude();
                    // Only strictly positive pairs are accepted. A zero or negative coordinate
                    // leaves the globals at whatever they held before, so later readers never see
                    // such a value from this path.
                    if (_lon > 0 && _lat > 0) {
                        ConstantDefine._longitude = _lon;
                        ConstantDefine._latitude = _lat;
                    } else {
                        Toast.makeText(_webview.getContext(), "获取位置信息不准确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    String errInfo = AMapLocationError.GetErrorInfo(errCode);
                    Toast.makeText(_webview.getContext(), "定位失败，信息：" + errInfo, Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /* ***************************************************************************
     * @function 消息异步接收处理类
     * **************************************************************************/
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so every branch may touch views. Workers report back by posting
        // a Message whose what selects a branch and whose obj carries the reply text or a Bitmap.
        // For the reply branches shown, arg1 below zero marks a failed request.
        @Override
        public void handleMessage(Message msg) {
            // A generic branch that shows obj as a short toast; the avatar upload thread uses it
            // to report its result text.
            if (msg.what == -1) //通用
            {
                Toast.makeText(HomePageActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 10) {  //获取用户信息
                // Parses the user-info JSON, loads the region outline and region list, fills
                // LoginUserInfo, starts the avatar download and schedules the newest-warning
                // query. Any exception, including a missing key read by getString, ends in the
                // single error toast at the bottom.
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject _tempJson = new JSONObject(msg.obj.toString());
                        // The user's region code is required: an empty value after trimming aborts
                        // the whole branch through the catch.
                        ConstantDefine._userRegionID = _tempJson.getString("RID").trim();
                        if (ConstantDefine._userRegionID.length() < 1) {
                            throw new Exception("未设定用户行政编码");
                        }

                        //加载区域轮廓
                        FileUtil _currentFile = new FileUtil(HomePageActivity.this);
                        // The guest region level picks the outline file, but both names are cut
                        // from the user's region code. At level 1 the first two digits plus ten
                        // zeros are used, otherwise the first six digits plus six zeros, so both
                        // names have twelve digits before ".Dat".
                        if (RegionOperate.getRegionLevel(ConstantDefine.GuestRegionID) == 1){
                            GuestInfoDefine.countyBorder = _currentFile.readAssetsFileString(String.format("regionBoundary/%s0000000000.Dat", ConstantDefine._userRegionID.substring(0,2)));
                        }else {
                            GuestInfoDefine.countyBorder = _currentFile.readAssetsFileString(String.format("regionBoundary/%s000000.Dat", ConstantDefine._userRegionID.substring(0,6)));
                        }

                        // Stays null unless a usable cached region list is found; null later
                        // triggers a fresh download.
                        JSONArray _cachedRegionRows = null;
                        try //需要时尝试加载区划信息
                        {
                            String Str_RegionListSaveDate = SharedPreferConfig.GetRegionListSaveDate(HomePageActivity.this);
                            String strCurrentDateTime = DateUtil.GetCurrentTime();

                            // The saved timestamp is moved ten days ahead and compared with the
                            // current time; the cache is reused only when that comparison holds.
                            String strPasstTime = DateUtil.AddDay(Str_RegionListSaveDate, 10);
                            if (DateUtil.CompareDate(strPasstTime, strCurrentDateTime)) //缓存有效期10天
                            {
                                String RegionListString = SharedPreferConfig.GetRegionListJsonString(HomePageActivity.this);
                                JSONObject _jsonObject = new JSONObject(RegionListString);
                                JSONArray _regionInfoRows = _jsonObject.getJSONArray("RegionInfoRows");
                                // A cached but empty RegionInfoRows array counts as no cache, so a
                                // fresh list is requested.
                                if (_regionInfoRows.length() > 0) //缓存可用
                                    _cachedRegionRows = _regionInfoRows;
                            }
                        } catch (Exception ex) {
                            // A missing, unparsable or undated cache only logs here, which leaves
                            // _cachedRegionRows null and falls through to the download.
                            ex.printStackTrace();
                        }

                        // The download path fills the region globals later, in the message-450
                        // branch, and also refreshes the cache there.
                        if (_cachedRegionRows == null) {
                            //加载区划最新结构信息
                            new Thread(new GetRestfulServiceThread(mHandler, 450, String.format(ConstantDefine.GETREGIONLIST_FUNC_URL,
                                    CommonFunction.EncryptLoginID(),
                                    ""))).start();
                        } else {
                            // The cache path fills the same region globals at once, before the
                            // warning query below is scheduled.
                            RegionOperate.loadRegionFromJsonArray(_cachedRegionRows);
                        }

                        // A fresh object replaces the previous one each time this branch runs,
                        // including the rerun after a successful avatar upload.
                        ConstantDefine._loginUserInfo = new LoginUserInfo();
                        ConstantDefine._loginUserInfo.UID = _tempJson.getString("UID");
                        ConstantDefine._loginUserInfo.RName = _tempJson.getString("RName");
                        ConstantDefine._loginUserInfo.CPName = _tempJson.getString("CPName");
                        ConstantDefine._loginUserInfo.TPhone = _tempJson.getString("TPhone");
                        ConstantDefine._loginUserInfo.MPhone = _tempJson.getString("MPhone");
                        ConstantDefine._loginUserInfo.Addr = _tempJson.getString("Addr");
                        ConstantDefine._loginUserInfo.EM = _tempJson.getString("EM");
                        ConstantDefine._loginUserInfo.RID = _tempJson.getString("RID");
                        ConstantDefine._loginUserInfo.UName = _tempJson.getString("UName");
                        ConstantDefine._loginUserInfo.WID = _tempJson.getString("WID");
                        // Trimmed so that a whitespace-only URL counts as empty and no download is
                        // attempted.
                        ConstantDefine._loginUserInfo.PicUrl = _tempJson.getString("PicUrl").trim();

                        //人员图片
                        if (ConstantDefine._loginUserInfo.PicUrl.length() > 0) {
                            // The download opens a network connection and so runs off the main
                            // thread. The Bitmap comes back through message 100, which is the only
                            // place it reaches the views.
                            new Thread() {
                                public void run() {
                                    // Also kept on the shared user object, so the field holds the
                                    // last downloaded picture even when it is null.
                                    ConstantDefine._loginUserInfo.PersonPic = getBitmap(ConstantDefine._loginUserInfo.PicUrl);
                                    //将消息发送到主线程
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = 100;
                                    msg.obj = ConstantDefine._loginUserInfo.PersonPic;
                                    msg.arg1 = 0;
                                    mHandler.sendMessage(msg);
                                }
                            }.start();
                        }

                        //显示登录信息
                        String strUsrInfo = "";
                        // Greets by user name, or by mobile number when the name is empty,
                        // followed by the time-of-day text from CommonFunction and the character
                        // "好".
                        strUsrInfo = (ConstantDefine._loginUserInfo.UName.length() > 0 ? ConstantDefine._loginUserInfo.UName : ConstantDefine._loginUserInfo.MPhone) + "," + CommonFunction.getTimePartText() + "好";
                        ((TextView) findViewById(R.id.textview_usrinfo)).setText(strUsrInfo);
                        Date _dt = new Date();
                        // Date.getMonth is zero-based, hence the +1; getDate is the day of the
                        // month.
                        strUsrInfo = String.valueOf(_dt.getMonth() + 1) + "月" + String.valueOf(_dt.getDate()) + "日";
                        ((TextView) findViewById(R.id.textview_time)).setText(strUsrInfo);

                        //界面最后，等待两秒查询预警（用于更新当前区域预警）
                        new Thread(new Runnable() {
                            // Waits two seconds before asking for the newest warnings of the
                            // user's region; the reply is handled as message 300.
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    new Thread(new GetRestfulServiceThread(mHandler, 300, String.format(ConstantDefine.GETNEWALARMRESULTINFO_FUNC_URL,
                                            CommonFunction.EncryptLoginID(),
                                            ConstantDefine._userRegionID,
                                            "true",
                                            "false",
                                            "fase"
                                    ))).start();
                                } catch (Exception ex) {
                                }
                            }
                        }).start();
                    } else {
                        // A negative arg1 means the user-info request failed, and it is reported
                        // through the same catch and toast.
                        throw new Exception("获取用户信息失败");
                    }
                } catch (Exception ex) {
                    Toast.makeText(HomePageActivity.this, "错误，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            } else if (msg.what == 30) //自动登录结果
            {
                // A failed auto-login request only shows the error, then falls through to the
                // login screen below.
                if (msg.arg1 < 0) {
                    Toast.makeText(HomePageActivity.this, "无法验证，信息：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // An empty JSON object is thrown as an exception so that the catch clears
                        // the stored auto-login ID.
                        JSONObject _tempJson = new JSONObject(msg.obj.toString());
                        if (_tempJson.length() > 0) {
                            // A non-empty trimmed LoginID marks a successful login;
                            // CommonFunction.EncryptLoginID() calls further down take no argument.
                            ConstantDefine._loginID = _tempJson.getString("LoginID").trim();
                            if (ConstantDefine._loginID.length() > 0) {
                                // The whole reply is kept because the page hooks below read
                                // UserRightCodeColl from it on every page load.
                                ConstantDefine._loginUserObject = _tempJson;

                                // Rights select one of three pages in priority order: county or
                                // town rights first, then browse rights, and every other user gets
                                // the village page.
                                if (UserRight.HaveRight(UserRight.RightName.县级界面) || UserRight.HaveRight(UserRight.RightName.镇级界面)) {
                                    _webview.loadUrl("file:///android_asset/appHtml/homePage/countyindex.html");
                                    // The client is attached right after loadUrl; onPageFinished
                                    // hides the progress bar and passes the trimmed right codes to
                                    // the page's SetUserRight as a single-quoted string.
                                    _webview.setWebViewClient(new WebViewClient() {
                                        @Override
                                        //网页加载结束后获调用
                                        public void onPageFinished(WebView view, String url) {
                                            ((ProgressBar) findViewById(R.id.progressBar_web)).setVisibility(View.INVISIBLE);

                                            //将当前登录用户权限信息给与js
                                            try {

                                                _webview.loadUrl("javascript:SetUserRight('" + ConstantDefine._loginUserObject.getString("UserRightCodeColl").trim() + "')");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    });
                                } else if (UserRight.HaveRight(UserRight.RightName.浏览界面)) {
                                    _webview.loadUrl("file:///android_asset/appHtml/homePage/browseindex.html");
                                    _webview.setWebViewClient(new WebViewClient() {
                                        @Override
                                        //网页加载结束后获调用
                                        public void onPageFinished(WebView view, String url) {


                                            try {
                                                // Same injection as the county page, but the
                                                // progress bar is hidden only after the call.
                                                _webview.loadUrl("javascript:SetUserRight('" + ConstantDefine._loginUserObject.getString("UserRightCodeColl").trim() + "')");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            ((ProgressBar) findViewById(R.id.progressBar_web)).setVisibility(View.INVISIBLE);
                                        }
                                    });
                                } else {
                                    _webview.loadUrl("file:///android_asset/appHtml/homePage/villageindex.html");
                                    _webview.setWebViewClient(new WebViewClient() {
                                        @Override
                                        //网页加载结束后获调用
                                        public void onPageFinished(WebView view, String url) {
                                            try {
                                                // The village page gets the same SetUserRight call;
                                                // a failure to read the codes is logged and the
                                                // progress bar is still hidden.
                                                _webview.loadUrl("javascript:SetUserRight('" + ConstantDefine._loginUserObject.getString("UserRightCodeColl").trim() + "')");
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            ((ProgressBar) findViewById(R.id.progressBar_web)).setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }

                                //检查更新
                                VerUpdate _verUpdate = new VerUpdate();
                                // The version check starts only after a successful login, never on
                                // the path to the login screen.
                                _verUpdate.Run(HomePageActivity.this);
                                //获取用户账号信息（含顶部用户信息）
                                new Thread(new GetRestfulServiceThread(mHandler, 10, String.format(ConstantDefine.GETUSERINFO_FUNC_URL,
                                        CommonFunction.EncryptLoginID()))).start();

                                //请求重要权限
                                String[] _needPermission = {Manifest.permission.SYSTEM_ALERT_WINDOW,
                                        Manifest.permission.REQUEST_INSTALL_PACKAGES,
                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION};
                                // Request code 1 is what onRequestPermissionsResult checks before
                                // restarting location. The avatar picker also asks with code 1, so
                                // its result can restart location too.
                                ActivityCompat.requestPermissions(HomePageActivity.this, _needPermission, 1);

                                //获取位置信息
                                mHomePageGetCoordHandler = new HomePageActivity.GetCoordHandler();
                                // The client is created only on this successful-login path; before
                                // this runs, the field is still null.
                                mHomePageLocationClient = new AMapLocationClient(getApplicationContext());
                                mHomePageLocationClient.setLocationListener(mHomePageLocationListener);
                                mHomePageLocationOption = new AMapLocationClientOption();
                                mHomePageLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                                // Single-shot mode, so the one fix that matters for the warning
                                // query below comes from this call or from the restart after
                                // permission is granted.
                                mHomePageLocationOption.setOnceLocation(true); //单次定位
                                mHomePageLocationClient.setLocationOption(mHomePageLocationOption);
                                mHomePageLocationClient.startLocation();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {  //等待3秒看是否能取到
                                            // Gives the one-shot fix three seconds to arrive. A
                                            // fix that comes later is still stored by the listener
                                            // but starts no position query from this thread.
                                            Thread.sleep(3000);

                                            // Zero or negative coordinates mean no usable fix, so
                                            // no position query is sent.
                                            if (ConstantDefine._longitude > 0 && ConstantDefine._latitude > 0) {
                                                // Converts from GCJ-02 to WGS-84 before querying;
                                                // the URL receives element 1 of the result, then
                                                // element 0. The reply is handled as message 200.
                                                double[] _tempPos = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                                                //查询当前位置警报级别：经度、纬度
                                                new Thread(new GetRestfulServiceThread(mHandler, 200, String.format(ConstantDefine.GETCURRENTPOSALARMGRADE_FUNC_URL,
                                                        CommonFunction.EncryptLoginID(),
                                                        _tempPos[1],
                                                        _tempPos[0]))).start();
                                            }
                                        } catch (Exception ex) {

                                        }
                                    }
                                }).start();
                                //两秒后结束Splash
                                new Thread(new StopSplashActivityThread()).start();

                                //存在待上传文件时延时开始上传
                                if (UploadMediaFile.IsExistUploadID(HomePageActivity.this)) {
                                    // Pending uploads begin three seconds after login, through
                                    // message 676, so they start on the main thread.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {  //等待3秒再开始上传
                                                Thread.sleep(3000);
                                                //将消息发送到主线程
                                                Message msg = mHandler.obtainMessage();
                                                msg.what = 676;
                                                msg.obj = "";
                                                msg.arg1 = 1;
                                                mHandler.sendMessage(msg);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }
                                // This return skips the StartLoginActivity call at the end of the
                                // branch; every other outcome of message 30 reaches it.
                                return;
                            } else {
                                // A reply without a LoginID shows this toast and then drops to the
                                // login screen, but does not clear the stored auto-login ID.
                                Toast.makeText(HomePageActivity.this, "用户数据出现意料之外的错误，无法登录", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            throw new Exception();
                        }
                    } catch (Exception ex) {
                        // Reached by an empty reply or any parse or key error. It clears the
                        // auto-login ID so the next launch does not retry it, then falls through
                        // to the login screen.
                        ex.printStackTrace();
                        //清空自动登录ID
                        SharedPreferences _configFile = HomePageActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor _shareEdit = _configFile.edit();
                        _shareEdit.putString("autologinid", "");
                        _shareEdit.commit();
                        Toast.makeText(HomePageActivity.this, "登录信息已改变，请重新验证", Toast.LENGTH_LONG).show();
                    }
                }
                //启动登录Activity
                StartLoginActivity();
            } else if (msg.what == 40) //获取入户通知点数据
            {
                try {
                    // The notify-task reply opens a screen only when no child screen is open; the
                    // NewHouseNotifySign JS method sends this query without checking the gate
                    // itself.
                    if (mIntent == null) {
                        JSONObject _jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray _NewHouseNotifyTaskRows = _jsonObject.getJSONArray("NewHouseNotifyTaskRows");

                        // Becomes true at the first row that is pending (StateCode 0) and visible
                        // to the user's rights; the loops stop at that row.
                        Boolean _existTask = false;
                        //同时有削坡建房和地质灾害权限
                        if (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) && UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)) {
                            // With both notify rights, a pending row of any task type counts.
                            for (int i = 0; i < _NewHouseNotifyTaskRows.length(); i++) {
                                JSONObject _NewHouseNotifyTaskObj = _NewHouseNotifyTaskRows.getJSONObject(i);
                                if (_NewHouseNotifyTaskObj.getInt("StateCode") == 0) //待处理任务
                                {
                                    _existTask = true;
                                    break;
                                }
                            }
                        }
                        //只有削坡建房权限
                        else if (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房)) {
                            //查询是否有待处理的削坡建房任务
                            for (int i = 0; i < _NewHouseNotifyTaskRows.length(); i++) {
                                JSONObject _NewHouseNotifyTaskObj = _NewHouseNotifyTaskRows.getJSONObject(i);
                                // With only the cut-slope right, only pending rows of TaskTypeCode
                                // 2 count.
                                if (_NewHouseNotifyTaskObj.getInt("TaskTypeCode") == 2 && _NewHouseNotifyTaskObj.getInt("StateCode") == 0) //待处理任务
                                {
                                    _existTask = true;
                                    break;
                                }
                            }
                        }
                        //地质灾害权限
                        else {
                            //查询是否有待处理的地质灾害任务
                            for (int i = 0; i < _NewHouseNotifyTaskRows.length(); i++) {
                                JSONObject _NewHouseNotifyTaskObj = _NewHouseNotifyTaskRows.getJSONObject(i);
                                // This else is reached whenever the cut-slope right is missing,
                                // with or without the geological right; only pending rows of
                                // TaskTypeCode 1 count.
                                if (_NewHouseNotifyTaskObj.getInt("TaskTypeCode") == 1 && _NewHouseNotifyTaskObj.getInt("StateCode") == 0) //待处理任务
                                {
                                    _existTask = true;
                                    break;
                                }
                            }
                        }
                        //启动主页或者列表页
                        if (_existTask ==
                                true) {
                            // A pending task opens the task main screen, otherwise the sign
                            // screen; both use request code 100, so onActivityResult reopens the
                            // gate.
                            mIntent = new Intent(HomePageActivity.this, app.com.getting.gt.online.activity.NewHouseNotifyMainActivity.class);
                            startActivityForResult(mIntent, 100);
                        } else {
                            mIntent = new Intent(HomePageActivity.this, NewHouseNotifySignActivity.class);
                            startActivityForResult(mIntent, 100);
                        }
                    } else {
                        //防止重复点击而创建的界面
                        Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    // Shows the raw reply text, which for a failed request carries the error from
                    // the worker.
                    Toast.makeText(HomePageActivity.this, "获取数据失败，信息：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 676) //开始上传待上传文件
            {
                // Empty strings are passed for both arguments of BeginUpload.
                UploadMediaFile.BeginUpload(HomePageActivity.this, "", "");
            } else if (msg.what == 100) //显示头像
            {
                try {
                    // A null Bitmap, as getBitmap returns on failure, shows the lost-avatar toast;
                    // a wrong type in obj would be caught and logged.
                    Bitmap _bitmap = (Bitmap) msg.obj;
                    if (_bitmap != null) {
                        if (mPersonPic != null) {
                            mPersonPic.setImageBitmap(_bitmap);
                        }
                        if (mHomePagePersonPic != null) {
                            mHomePagePersonPic.setImageBitmap(_bitmap);
                        }
                    } else {
                        Toast.makeText(HomePageActivity.this, "用户头像数据丢失", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == 200) //获取当前位置的预警
            {
                // Parse failures, such as an error text in obj, leave the grade at 0, which means
                // no warning.
                int _alarmGrade = 0;  //为1-4则有预警
                try {
                    _alarmGrade = Integer.valueOf(msg.obj.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Any value below 1 becomes 0. For example, a reply of "-1" selects entry 0 of the
                // content array and "3" selects entry 3.
                _alarmGrade = _alarmGrade < 1 ? 0 : _alarmGrade; //小于1都算没有

                //首次提示、距上次提示超过1小时或等级变化后提示
                Boolean ifShow = false;
                try {
                    SharedPreferences _shareFile = HomePageActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    String _oldReminderTime = _shareFile.getString("remindertime", "").trim().toString();
                    String _oldReminderGrade = _shareFile.getString("remindergrade", "").trim().toString();

                    // A missing stored time or grade means nothing has been shown yet, so this is
                    // the first reminder.
                    if ((_oldReminderTime.length() < 1) || (_oldReminderGrade.length() < 1)) {
                        ifShow = true;
                    } else
                        //距上次提醒超过1小时则提醒
                        if (isReminder(_oldReminderTime)) {
                            ifShow = true;
                        }
                        //等级变化后提醒一次
                        else if (!String.valueOf(_alarmGrade).equals(_oldReminderGrade)) {
                            // Within the hour, a grade that differs from the stored one is still
                            // shown once; storing the new grade below stops repeats.
                            ifShow = true;
                        }
                } catch (Exception ex) {
                    // Unreadable stored values, such as a malformed time string that makes
                    // isReminder throw, err toward showing the notice.
                    ifShow = true;
                    ex.printStackTrace();
                }

                if (ifShow) {
                    HomePageActivity _currentHomePageActivity = HomePageActivity.this;
                    // Index 0 is the no-warning text, and indexes 1 to 4 hold the texts for
                    // warning grades one to four.
                    String[] _alarmGradeDetail_content = {
                            "提高防灾意识，规避安全隐患，请关注预警信息变化",
                            "一级预警（风险很高），提高防灾意识，规避安全隐患:请紧急疏散灾害易发地点附近的人员，撤离避让，关注预警信息变化",
                            "二级预警（风险高），提高防灾意识，规避安全隐患:请暂停地质灾害隐患点附近的户外作业，发现异常情况及时撤离避让，关注预警信息变化",
                            "三级预警（风险较高），提高防灾意识，规避安全隐患:请做好房前、屋后地质灾害隐患点的巡查排查工作，关注预警信息变化",
                            "四级预警（有一定风险），提高防灾意识，规避安全隐患:请对重要地质灾害隐患点加强监测，关注预警信息变化",
                    };
                    String _strAlarmTitle = "警告：当前位置有预警";
                    String _strAlarmContent = _alarmGradeDetail_content[_alarmGrade];
                    // A fixed ID makes each new notice replace the previous one in the status bar.
                    Integer notifacationId = 1;
                    NotificationManager notificationManager = (NotificationManager) HomePageActivity.this.getSystemService(NOTIFICATION_SERVICE);

                    //无等级显示正常无预警
                    if (_alarmGrade < 1) {
                        // Only the title changes for grade 0; the content stays the general advice
                        // text at index 0.
                        _strAlarmTitle = "当前位置无预警";
                    }

                    //显示弹出框
                    ((RelativeLayout) HomePageActivity.this.findViewById(R.id.frame_notice)).setVisibility(View.VISIBLE);
                    ((TextView) HomePageActivity.this.findViewById(R.id.textview_notice_title)).setText(_strAlarmTitle);
                    ((TextView) HomePageActivity.this.findViewById(R.id.textview_notice_content)).setText(_strAlarmContent);
                    //延后隐藏
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The banner hides itself five seconds later through message 999.
                                Thread.sleep(5000); //5秒后关闭
                                //将消息发送到主线程
                                Message msg = mHandler.obtainMessage();
                                msg.what = 999;
                                msg.obj = "";
                                msg.arg1 = 0;
                                mHandler.sendMessage(msg);
                            } catch (Exception ex) {
                            }
                        }
                    }).start();

                    //发送到系统通知栏
                    PendingIntent pendingIntent = PendingIntent.getActivity(_currentHomePageActivity, 1, new Intent(), 0);
                    // From Android O on, a notification needs a channel. The channel ID passed to
                    // the builder must match the one created just below. The notice is ongoing and
                    // also set to cancel on tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        Notification.Builder builder = new Notification.Builder(_currentHomePageActivity, "gtonline")
                                .setOngoing(true)   //常驻
                                .setWhen(System.currentTimeMillis())
                                .setContentTitle(_strAlarmTitle)
                                .setContentText(_strAlarmContent)
                                .setContentIntent(pendingIntent)
                                .setAutoCancel(true)
                                .setSmallIcon(R.mipmap.ic_launcher_jt);
                        // Creating a channel whose ID already exists does not add a second
                        // channel, so running this on every notice is harmless.
                        NotificationChannel channel = new NotificationChannel("gtonline", "当前位置预警", NotificationManager.IMPORTANCE_HIGH);
                        notificationManager.createNotificationChannel(channel);
                        notificationManager.notify(notifacationId, builder.build());
                    } else {
                        // The compat builder without a channel is used before O; DEFAULT_ALL turns
                        // on the default sound, vibration and lights.
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(_currentHomePageActivity);
                        builder.setContentTitle(_strAlarmTitle);
                        builder.setContentText(_strAlarmContent);
                        builder.setDefaults(Notification.DEFAULT_ALL);
                        builder.setSmallIcon(R.mipmap.ic_launcher_jt);
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);
                        Notification notification = builder.build();
                        notificationManager.notify(notifacationId, notification);
                    }
                    long time = System.currentTimeMillis();
                    // This pattern must keep the fixed character positions that isReminder slices,
                    // for example year at 0 to 4 and seconds at 17 to 19.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeText = sdf.format(new Date(time));

                    //更新上次提醒时间和等级
                    SharedPreferences _shareFile = HomePageActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
                    SharedPreferences.Editor _shareEdit = _shareFile.edit();
                    // Time and grade are stored together, so the next check compares against the
                    // notice that was just shown.
                    _shareEdit.putString("remindertime", timeText);
                    _shareEdit.putString("remindergrade", String.valueOf(_alarmGrade));
                    _shareEdit.commit();
                }
            } else if (msg.what == 300) //获取最新高预警
            {
                try {
                    // An empty reply object, or one without AlarmAttrInfo, leaves mHeighAlarm
                    // unchanged.
                    JSONObject _jsonObject = new JSONObject(msg.obj.toString());
                    if (_jsonObject.length() > 0) {
                        JSONObject _AlarmAttrInfo = _jsonObject.getJSONObject("AlarmAttrInfo");
                        // HighGrade is taken only when No is above zero.
                        if (_AlarmAttrInfo.getInt("No") > 0) {
                            mHeighAlarm = _AlarmAttrInfo.getInt("HighGrade");
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //发送有预警信息给网页显示
                if (RegionOperate.mRegionBelongArray != null) {
                    // The region name is looked up for the first six digits of the user's region
                    // code padded with six zeros. The page receives the grade and that name as two
                    // quoted strings.
                    _webview.loadUrl("javascript:ActiveNewAlarm('" + String.valueOf(mHeighAlarm) + "','" + RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 6) + "000000") + "')");
                }
            } else if (msg.what == 450) //获取区划结构信息
            {
                try {
                    // Both the globals and the cache come from the same reply. The raw text is
                    // cached as-is so that the message-10 branch can parse it again within the
                    // cache window.
                    JSONObject _jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray _regionInfoRows = _jsonObject.getJSONArray("RegionInfoRows");

                    //加载区划到全局变量
                    RegionOperate.loadRegionFromJsonArray(_regionInfoRows);

                    //保存加载时间和原始区划信息
                    String strCurrentDateTime = DateUtil.GetCurrentTime();
                    // Both values are written only after loadRegionFromJsonArray succeeds; a
                    // failed parse keeps the previous cache.
                    SharedPreferConfig.SetRegionListSaveDate(HomePageActivity.this, strCurrentDateTime);
                    SharedPreferConfig.SetRegionListJsonString(HomePageActivity.this, msg.obj.toString());
                } catch (Exception ex) {
                    // A failed download or parse only shows a toast, so the region globals stay as
                    // they were.
                    Toast.makeText(HomePageActivity.this, "获取数据失败，信息：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 999) //隐藏警报信息
            {
                ((RelativeLayout) findViewById(R.id.frame_notice)).setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The guest region is read before anything else, because LoadGuestConfigs.loadGuest and
        // the outline choice in message 10 depend on it.
        super.onCreate(savedInstanceState);

        //从文件读取客户行政区划
        FileUtil _currentGuestFile = new FileUtil(this);
        ConstantDefine.GuestRegionID = _currentGuestFile.readPrivateFile("userregion.dat");

        // The splash screen is started from a worker thread. StopSplashActivityThread closes it
        // later, after a successful auto-login.
        new Thread(new StartSplashThread()).start();

        getSupportActionBar().hide(); //隐藏默认标题栏

        //设置view
        setContentView(R.layout.activity_homepage_webview);
        //强制竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //状态栏与系统标题栏颜色一致，且不能透明
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //获取设备唯一ID
        ConstantDefine._deviceID = CommonFunction.getDeviceUniqueID(this);
        //webview初始化配置
        _webview = findViewById(R.id.homepage_webview_web); //初始化全局变量
        // BaseActivity's shared WebView setup runs first; the JS interface and the data handler
        // are attached to the configured view afterwards.
        InitWebViewSet(_webview); //通用的配置
        //注册js调用接口
        _webview.addJavascriptInterface(new WebJsInteration(), "app");
        mSetDataToJsHandler = new BaseActivity.SetDataToJsHandler(_webview);

        //个人信息按钮点击事件
        mHomePagePersonPic = findViewById(R.id.imageview_person_pic);
        // A tap builds the personnel-center popup again each time; it reads
        // ConstantDefine._loginUserInfo, which the message-10 branch fills.
        mHomePagePersonPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initPersonnelCenter();
            }
        });

        try {
            SharedPreferences _configFile = HomePageActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
            // A stored, non-empty ID is the only way into the auto-login request; a missing or
            // blank value goes straight to the login screen.
            String _strAutoLoginId = _configFile.getString("autologinid", "").trim();
            if (_strAutoLoginId.length() > 0) {
                // If the guest configuration does not load, no request is made and the login
                // screen opens.
                if (LoadGuestConfigs.loadGuest(ConstantDefine.GuestRegionID)) //加载客户配置数据
                {
                    String _postUrl = String.format(ConstantDefine.AUTOLOGIN_FUNC_URL,
                            CommonFunction.EncryptLoginID(_strAutoLoginId),
                            ConstantDefine._deviceID);
                    // The worker posts its reply as message 30, where the rest of the start-up
                    // happens.
                    new Thread(new GetRestfulServiceThread(mHandler, 30, _postUrl)).start();
                } else {
                    StartLoginActivity();
                }
            } else //启动登录Activity
            {
                StartLoginActivity();
            }
        } catch (Exception ex) {
            // Only a toast is shown here; the activity stays open without a page loaded.
            Toast.makeText(HomePageActivity.this, "错误，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here, so the WebView never navigates back and the base class never sees
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitByDoubleClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class handles the result first; the restart below only adds to that.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The one-time fix started while the prompt was open is taken again once location is granted.
        if (requestCode == 1 && mHomePageLocationClient != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mHomePageLocationClient.startLocation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every child-screen result clears the gate, whatever its request code, so the next JS
        // call can open a screen.
        mIntent = null; //子界面返回后允许再次打开界面
        // Only the camera (76) and gallery (77) results continue into the avatar upload; any other
        // code stops after clearing the gate.
        if (requestCode == 76 || requestCode == 77) {
            Uri uri = null;
            if (requestCode == 76) {
                uri = mTakePhoneUri;
            } else if (requestCode == 77) {
                // A cancelled gallery pick returns no Intent, and nothing more is done.
                if (data != null) {
                    uri = data.getData();
                } else {
                    return;
                }
            }
            try {
                // An absent file ends quietly, for example after a cancelled camera capture left
                // no picture behind.
                File tempFile = CommonFunction.getFileByUri(HomePageActivity.this, uri);
                if (!tempFile.exists()) {
                    return;
                }

                //有效文件，首先进行压缩
                String picPath = tempFile.getPath();
                // Shrinks toward 100 by 100 before upload. A 4000 by 3000 photo gives ratios 40
                // and 30, and the smaller one, 30, becomes the sample size.
                Bitmap compressedBitmap = compressByResolution(picPath, 100, 100);

                //保存图片作为上传用处理
                String IMAGE_PATH = Environment.getExternalStorageDirectory() + "/image";
                // The compressed copy goes to an "image" folder on external storage, created when
                // missing.
                File file = new File(IMAGE_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
                //压缩后的图重新保存
                File tempCompressFile = new File(file, CommonFunction.getRandomNo() + ".jpg");
                // A random name that already exists is deleted and created again, so the write
                // starts from an empty file.
                if (tempCompressFile.exists()) {
                    tempCompressFile.delete();
                }
                tempCompressFile.createNewFile();

                FileOutputStream fos1 = new FileOutputStream(tempCompressFile);
                try {
                    // JPEG quality 100 leaves the size reduction to the sampling step above.
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos1);
                    fos1.flush();
                } finally {
                    fos1.close();
                }


                //进行Base64转换
                FileInputStream fis = new FileInputStream(tempCompressFile);
                // The buffer is sized from the file length; the file is read in one call and then
                // Base64 encoded.
                byte[] bytes = new byte[(int) tempCompressFile.length()];
                fis.read(bytes); //读取文件二进制数据流
                fis.close();
                BASE64Encoder encoder = new BASE64Encoder();
                // Final so that the upload thread below can capture it.
                final String fileBase64 = encoder.encode(bytes);

                //启动上传文件到服务器线程
                new Thread() {
                    // The POST runs off the main thread and always ends by posting message -1 with
                    // a result text, whether it succeeded, failed or threw.
                    @Override
                    public void run() {
                        String content = "";
                        try {
                            // The form carries the encrypted login ID and the Base64 image, posted
                            // to ConstantDefine.UPLOADUSERPIC_FUNC_URL with a five-second connect
                            // timeout.
                            URL url = new URL(ConstantDefine.UPLOADUSERPIC_FUNC_URL);
                            //声明一个连接对象
                            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                            //连接主机的超时时间 ms
                            connection.setConnectTimeout(5000);
                            //设置连接方式
                            connection.setRequestMethod("POST");
                            //编译参数
                            String pamars = "id=" + CommonFunction.EncryptLoginID() + "&" + "imgbase64=" + fileBase64;
                            //设置请求头
                            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            //设置内容长度
                            connection.setRequestProperty("Content-Length", pamars.length() + "");
                            //设置输出方式
                            connection.setDoOutput(true);
                            //写一个字节数组数据到输出流
                            connection.getOutputStream().write(pamars.getBytes());
                            //判断请求是否成功
                            if (connection.getResponseCode() == 200) {
                                //服务器返回回来的流
                                InputStream is = connection.getInputStream();
                                // The whole response body is collected into memory and compared as
                                // text.
                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                byte[] bytes = new byte[1024];
                                int len = -1;
                                while ((len = is.read(bytes)) != -1) {
                                    baos.write(bytes, 0, len);
                                }
                                is.close();
                                baos.close();
                                String _res = baos.toString();
                                // A body of exactly "1" means success. The user info is then
                                // fetched again, as message 10, so that the new PicUrl downloads
                                // and both avatar views refresh.
                                if (_res.equals("1")) {
                                    content = "上传头像成功";

                                    //重新获取用户账号信息以更新头像
                                    new Thread(new GetRestfulServiceThread(mHandler, 10, String.format(ConstantDefine.GETUSERINFO_FUNC_URL,
                                            CommonFunction.EncryptLoginID()))).start();
                                } else {
                                    content = "上传头像失败，请重新上传";
                                }
                            } else {
                                // Any status other than 200 reports a request failure, without
                                // reading the body.
                                content = "请求失败，请检查接口";
                            }
                        } catch (Exception ex) {
                            content = "意料之外的错误，信息：" + ex.getMessage();
                        }
                        //将消息发送到主线程
                        Message msg = mHandler.obtainMessage();
                        // arg1 is -1 here, but the -1 branch only shows obj and never reads arg1.
                        msg.what = -1;
                        msg.obj = content;
                        msg.arg1 = -1;
                        mHandler.sendMessage(msg);
                    }
                }.start();
            } catch (Exception ex) {
                // Covers decode, file and encoding errors before the upload thread starts; errors
                // inside the thread are reported through message -1.
                Toast.makeText(HomePageActivity.this, "选择头像失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /***
     * 初始化人员中心界面
     */
    private void initPersonnelCenter() {
        // Builds the personnel-center popup from ConstantDefine._loginUserInfo each time it opens,
        // wires logout, avatar change and help, then shows it as a left-side dialog.
        View _currentPopupViewUI = View.inflate(this, R.layout.popumenu_personcenter, null);
        //显示欢迎信息
        String strUsrInfo = (ConstantDefine._loginUserInfo.UName.length() > 0 ? ConstantDefine._loginUserInfo.UName : ConstantDefine._loginUserInfo.MPhone) + "";
        ((TextView) _currentPopupViewUI.findViewById(R.id.textview_personcenter_welcome)).setText(strUsrInfo);
        //按钮点击事件
        ((Button) _currentPopupViewUI.findViewById(R.id.button_logout)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Logout asks for confirmation first; only the confirm button clears anything.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(HomePageActivity.this);
                alertDialog.setIcon(R.drawable.systempic);
                alertDialog.setTitle("退出登录");
                alertDialog.setMessage("确定注销当前帐户吗？");
                alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //清空自动登录ID
                        SharedPreferences _configFile = HomePageActivity.this.getSharedPreferences("setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor _shareEdit = _configFile.edit();
                        // Clearing the ID stops the next launch from signing in automatically;
                        // StartLoginActivity then closes this screen.
                        _shareEdit.putString("autologinid", "");
                        _shareEdit.commit();
                        StartLoginActivity();
                    }
                });
                alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                alertDialog.show();
            }
        });
        //头像
        mPersonPic = _currentPopupViewUI.findViewById(R.id.imageview_person_pic);
        //更新头像图片
        if (ConstantDefine._loginUserInfo.PicUrl.length() > 0) {
            // Downloads the avatar again for the popup; message 100 sets it on both avatar views.
            new Thread() {
                public void run() {
                    Bitmap _tempBitmap = getBitmap(ConstantDefine._loginUserInfo.PicUrl);
                    //将消息发送到主线程
                    Message msg = mHandler.obtainMessage();
                    msg.what = 100;
                    msg.obj = _tempBitmap;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                }
            }.start();
        }
        //修改头像图片用
        mPersonPic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Storage, camera and settings access are requested before the picker is shown,
                // with the same request code 1 as the location request.
                String[] _needPermission = {Manifest.permission.WRITE_EXTERNAL_STORAGE
                        , Manifest.permission.CAMERA
                        , Manifest.permission.WRITE_SETTINGS};
                //请求重要权限
                ActivityCompat.requestPermissions(HomePageActivity.this, _needPermission, 1);

                DialogInterface.OnClickListener click_OK = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // One listener serves all three buttons: negative opens the gallery (77),
                        // positive opens the camera (76), and neutral only closes the dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:  //相册选择
                                mIntent = new Intent(Intent.ACTION_PICK);
                                mIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(mIntent, 77);
                                break;
                            case DialogInterface.BUTTON_POSITIVE:  //拍照
                                // Camera files go to a "gtOnline/images" folder on external
                                // storage, created when missing.
                                File _tempCaptureFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                if (!_tempCaptureFile.exists()) {
                                    _tempCaptureFile.mkdirs();
                                }

                                File tempFile = new File(_tempCaptureFile, CommonFunction.getRandomNo() + ".jpg");
                                if (tempFile.exists()) {
                                    tempFile.delete();
                                }

                                //系统拍照指定目录
                                mTakePhoneUri = Uri.fromFile(tempFile);
                                // 第二个参数为 包名.fileprovider
                                Uri contentUri = FileProvider.getUriForFile(HomePageActivity.this, "app.com.getting.gt.online.android.fileprovider", tempFile);
                                // The camera app gets the FileProvider content Uri; the authority
                                // string must match a provider declared for this package or
                                // getUriForFile throws.
                                Intent intentCamera = new Intent("android.media.action.IMAGE_CAPTURE"); // 拍照
                                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
                                startActivityForResult(intentCamera, 76);
                                break;
                            case DialogInterface.BUTTON_NEUTRAL:  //取消
                                break;
                        }
                    }
                };
                AlertDialog.Builder build = new AlertDialog.Builder(HomePageActivity.this);
                build.setIcon(R.mipmap.ic_launcher_jt);
                build.setTitle("选择头像");
                build.setMessage("请选择【拍照】或者【相册】获得头像图片");
                //拍照
                build.setPositiveButton("拍照", click_OK);
                //相册
                build.setNegativeButton("相册", click_OK);
                //取消
                build.setNeutralButton("取消", click_OK);
                build.create().show();
            }
        });

        //基本信息
        List<Map<String, Object>> _userInfo_coll = new ArrayList<Map<String, Object>>();
        // Each map is one list row: "ItemImage" holds a drawable ID and "ItemText" the text,
        // concatenated with an empty string so that the text is a String.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.region); //添加图像
        map.put("ItemText", ConstantDefine._loginUserInfo.RName + "");
        _userInfo_coll.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.company); //添加图像
        map.put("ItemText", ConstantDefine._loginUserInfo.CPName + "");
        _userInfo_coll.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.mobile); //添加图像
        map.put("ItemText", ConstantDefine._loginUserInfo.MPhone + "");
        _userInfo_coll.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.tel); //添加图像
        map.put("ItemText", ConstantDefine._loginUserInfo.TPhone + "");
        _userInfo_coll.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.locatepos); //添加图像
        map.put("ItemText", ConstantDefine._loginUserInfo.Addr + "");
        _userInfo_coll.add(map);
        map = new HashMap<String, Object>();
        map.put("ItemImage", R.drawable.sybz); //添加图像
        map.put("ItemText", "使用帮助");
        _userInfo_coll.add(map);

        // The two key names map, in order, to the image and the text view of each row layout.
        SimpleAdapter mSchedule = new SimpleAdapter(this,
                _userInfo_coll,
                R.layout.item_personcenteruserinfo,
                new String[]{"ItemImage", "ItemText"},
                new int[]{R.id.imageview_personcenter_usrinfoimg, R.id.text_personcenter_usrinfo});
        ListView _userInfoList = (ListView) _currentPopupViewUI.findViewById(R.id.list_personcenter_userinfo);
        _userInfoList.setAdapter(mSchedule);
        //点击“使用帮助”打开帮助列表
        _userInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // SimpleAdapter returns the position as the item ID, so ID 5 is the sixth row, the
                // help entry; the other rows do nothing when tapped.
                if (id == 5) {
                    if (mIntent == null) {
                        //创建前判断
                        try {
                            mIntent = new Intent(HomePageActivity.this, HelpListActivity.class);
                            startActivityForResult(mIntent, 100);
                        } catch (Exception ex) {
                            // If the start fails, the gate is reopened at once, because no result
                            // will come back to clear it.
                            mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        //防止重复点击而创建的界面
                        Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // The popup is shown last, after every view inside it has been filled and wired.
        popuLeftDialogMsg(this, _currentPopupViewUI);
    }

    /**
     * Back pressed once shows a hint and arms isExit for one second; pressed again within that
     * second it finishes the activity and ends the process.
     */
    private void exitByDoubleClick() {
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出App", Toast.LENGTH_SHORT).show();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            };
            //1秒内未再按则取消退出
            new Timer().schedule(task, 1000);
        } else {
            finish();
            // System.exit ends the whole process, not only this activity.
            System.exit(0);
        }
    }

    /***
     * 用于加载网络图片工具类
     *
     * @param url
     * @return
     */
    private Bitmap getBitmap(String url) {
        // Called on worker threads only, since it opens a network connection. Any status other
        // than 200, or any exception, returns null. The message-100 branch reports that as a lost
        // avatar.
        return new AppFunction(this).GetBitmap(url);
    }

    /**
     * Returns a decoded Bitmap whose sides are shrunk by the smaller of the two integer ratios
     * between the real size and the requested size.
     */
    private Bitmap compressByResolution(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 该属性设置为true,这样options只保存图片尺寸，不保存像素，减少内存消耗
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.decodeFile(path, options);

        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        int widthRatio = outWidth / width;
        int heightRation = outHeight / height;

        // The smaller ratio keeps both sides at or above the target. Integer division gives 0 for
        // images smaller than the target, for example 80 by 60 against 100 by 100.
        options.inSampleSize = widthRatio <= heightRation ? widthRatio : heightRation;

        // A value of 0 is raised to 1, which decodes at full size.
        if (options.inSampleSize < 1) {
            options.inSampleSize = 1;
        }

        // Must be reset, or the second decode would again return only the bounds.
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(path, options);
    }

    /***
     * 展示左边界面用
     *
     * @param context
     * @param layout
     */
    protected void popuLeftDialogMsg(Context context, View layout) {
        // The dialog style and the slide animation come from app resources; the window is set up
        // before show() is called.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(layout);
        Window dialogWindow = mPopuDialog.getWindow();
        // Width is a fixed 800 pixels and the height fills the screen.
        dialogWindow.setLayout(800, -1); // ViewGroup.LayoutParams.MATCH_PARENT
        //指定位置
        dialogWindow.setGravity(Gravity.LEFT);
        dialogWindow.setWindowAnimations(R.style.AnimRight);
        mPopuDialog.show();
    }

    /***
     * 本地方法——开启登录界面
     */
    private void StartLoginActivity() {
        // Used for every path that does not end in a successful login, and for logout.
        try {
            Intent mIntent_temp = new Intent(HomePageActivity.this, LoginActivity.class);
            startActivity(mIntent_temp);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally makes the home screen close even when the login screen fails to start.
            finish();
        }
    }

    /***
     * 本地方法——判断是否需要提醒
     *
     * @param _date 上次提醒时间，距今超过1小时则提醒
     */
    private Boolean isReminder(String _date) {
        //取上次提醒时间与当前时间的间隔值
        Calendar cal1 = Calendar.getInstance();
        // The fixed offsets assume the "yyyy-MM-dd HH:mm:ss" layout written by the message-200
        // branch; a shorter or other layout throws, and the caller then shows the notice.
        int Year = Integer.valueOf(_date.substring(0, 4)).intValue();
        // Calendar months are zero-based, hence the -1.
        int MonthOfYear = Integer.valueOf(_date.substring(5, 7)).intValue() - 1; //0开始
        int DayOfMonth = Integer.valueOf(_date.substring(8, 10)).intValue();
        int Hour = Integer.valueOf(_date.substring(11, 13)).intValue();
        int Minute = Integer.valueOf(_date.substring(14, 16)).intValue();
        int Second = Integer.valueOf(_date.substring(17, 19)).intValue();
        cal1.set(Year, MonthOfYear, DayOfMonth, Hour, Minute, Second);
        Date date1 = cal1.getTime();

        //计算间隔
        Calendar _currentDate = Calendar.getInstance();
        Date date2 = _currentDate.getTime();
        // Holds the gap in milliseconds, despite its name; a stored time in the future gives a
        // negative gap and so no reminder.
        long days = date2.getTime() - date1.getTime();

        // Any gap above 372 days, 31 days or one day is also above one hour, so the result is true
        // exactly when more than an hour has passed. For example, 61 minutes gives true and 59
        // minutes gives false.
        if (days > 372 * 24 * 60 * 60 * 1000L) {  //1年以上提醒
            return true;
        }
        if (days > 31 * 24 * 60 * 60 * 1000L) { //1个月以上提醒
            return true;
        }
        if (days > 24 * 60 * 60 * 1000L) { //1天以上提醒
            return true;
        }
        if (days > 60 * 60 * 1000L) //1小时以上提醒
        {
            return true;
        }
        //其他时间段不提醒
        return false;
    }

    /**
     * 登录用户信息
     */
    public class LoginUserInfo {
        /**
         * Every string field starts empty, so the length checks on UName and PicUrl never meet
         * null when a field was not filled.
         */
        public String UID = "";
        public String UName = "";
        public String CPName = "";
        public String TPhone = "";
        public String MPhone = "";
        public String Addr = "";
        public String EM = "";
        public String RID = "";
        public String RName = "";
        public String WID = "";
        public String PicUrl = "";
        /**
         * Set by the avatar download thread in the message-10 branch; the popup download does not
         * write it.
         */
        public Bitmap PersonPic = null;
    }

    /**
     * 本地类——延时关闭启动画面
     */
    private class StopSplashActivityThread implements Runnable {
        @Override
        public void run() {
            try {
                // Two seconds pass before the splash closes; an interrupted sleep closes it early.
                Thread.sleep(2000);
            } catch (Exception ex) {
            }
            //关闭启动动画
            if (SplashActivity._instance != null) {
                // The splash screen exposes its running instance through a static field; null
                // means it is already gone.
                SplashActivity._instance.finish();
            }
        }
    }

    /***
     * 本地类——启动启动画面线程
     */
    private class StartSplashThread implements Runnable
    {
        @Override
        public void run() {
            // Opens the splash only when no instance is running, so a second start-up run does not
            // stack two of them.
            try {
                //SplashActivity未打开时打开SplashActivity
                if (SplashActivity._instance == null) {
                    Intent intent = new Intent(HomePageActivity.this, SplashActivity.class);
                    startActivity(intent);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 用于获取GPS坐标用
     */
    private class GetCoordHandler extends Handler {
        /**
         * The no-argument constructor binds to the looper of the thread that creates it, here the
         * main thread inside the message-30 branch.
         */
        public GetCoordHandler() {
        }

        public GetCoordHandler(Looper looper) {
            super(looper);
        }

        /**
         * Only reads the data bundle of each message and does not use it.
         */
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            message.getData();
        }
    }

    /* ***************************************************************************
     * @function js可调用的方法定义
     * **************************************************************************/
    public class WebJsInteration {
        /**
         * 提示信息给用户
         */
        @JavascriptInterface
        public void ShowHint(String _content) {
            // The toast is built from the WebView's context.
            Toast.makeText(_webview.getContext(), _content, Toast.LENGTH_SHORT).show();
        }

        /**
         * 获取GPS位置用
         */
        @JavascriptInterface
        public void GetCoord() {
            // Starts another single-shot fix. The result only updates the shared coordinates
            // through mHomePageLocationListener and is not passed back to the page.
            mHomePageLocationClient.startLocation();
            //此时不检查，定位完毕会自动回传的
        }

        /**
         * 有新版预警查看，打开APP
         */
        @JavascriptInterface
        public void OpenAlarmSearch() {
            //判断是否安装了该APP
            final String mAlarmSearch = "cn.getting.alarmsearch";
            // A null launch Intent means the package is not installed, so the download URL from
            // GuestInfoDefine is opened in a viewer instead.
            PackageManager packageManager = getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(mAlarmSearch);
            if (intent == null) {
                //未安装，应该去下载安装
                intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(GuestInfoDefine.alarmSearchDownloadUrl);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                startActivity(intent);
            }
        }

        /**
         * 预警处理--最新处理预警
         */
        @JavascriptInterface
        public void AlarmNewestAlarm() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                // Most methods below follow the same pattern: open a screen only when mIntent is
                // null, keep it set until onActivityResult clears it, and otherwise show the busy
                // toast.
                mIntent = new Intent(HomePageActivity.this, NewestAlarmActivity.class);
                Bundle _bundle = new Bundle();
                String LocUrl = "file:///android_asset/appHtml/alarmNewestAlarm/AlarmNewestAlarm.html";
                // The page URL carries the user's region code as the regionID query parameter.
                LocUrl += "?regionID=" + ConstantDefine._userRegionID;
                _bundle.putString("Url", LocUrl);
                // Passed as the string "0" under "closeflag"; the newest-warning screen receives
                // it together with "Url".
                _bundle.putString("closeflag", "0");

                mIntent.putExtras(_bundle);
                // Request code 19 has no case of its own in onActivityResult beyond clearing the
                // gate.
                startActivityForResult(mIntent, 19);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 预警信息--预警短信
         */
        @JavascriptInterface
        public void AlarmSMS() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                // Opens the warning SMS list screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, NewAlarmSmsActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 预警信息--短信统计
         */
        @JavascriptInterface
        public void AlarmSMSStatistics() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomSmsStatisticsActivity.class);
                Bundle _bundle = new Bundle();
                // The shared SMS statistics screen is told which category to show by "type"; this
                // warning entry uses "5".
                _bundle.putString("type", "5");
                mIntent.putExtras(_bundle);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 预警信息--预警统计
         */
        @JavascriptInterface
        public void AlarmStatistics() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                // Opens the warning-grade statistics screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, AlarmGradeStatisticsActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 实时监测——雨情监测
         */
        @JavascriptInterface
        public void RainMonitor() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                // Opens the rain monitoring list with request code 100.
                mIntent = new Intent(HomePageActivity.this, RainListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 监测站列表
         */
        @JavascriptInterface
        public void MonitorStationList() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                // Opens the monitoring-station list with request code 100.
                mIntent = new Intent(HomePageActivity.this, MonitorStationListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 监测站动态
         */
        @JavascriptInterface
        public void MonitorDynamic() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, MonitorDynamicListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 监测维护记录
         */
        @JavascriptInterface
        public void MonitorRecord() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, MonitorRecordListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 巡查记录
         */
        @JavascriptInterface
        public void MonitorInspection() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, ExamineDeviceListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 维护记录
         */
        @JavascriptInterface
        public void MonitorMaintenance() {
            //防止重复点击而创建的界面
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, MaintainDeviceListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 入户通知——签收
         */
        @JavascriptInterface
        public void NewHouseNotifySign() {
            // Users with the task-start right go through the message-40 query, which decides
            // between the task main screen and the sign screen. Everyone else goes straight to the
            // sign screen under the usual gate.
            try {
                //拥有任务启动权限则先查询任务数据
                if (UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务启动)) {
                    String _postUrl = String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            "rid",
                            "regionid",
                            "false",
                            ""
                    );
                    // The query runs even while a child screen is open; the message-40 branch
                    // checks the gate when the reply arrives.
                    new Thread(new GetRestfulServiceThread(mHandler, 40, _postUrl)).start();
                } else if (mIntent == null) {
                    // Users without the task-start right open the sign screen at once, under the
                    // same gate as the other entries.
                    mIntent = new Intent(HomePageActivity.this, NewHouseNotifySignActivity.class);
                    startActivityForResult(mIntent, 100);
                } else {
                    //防止重复点击而创建的界面
                    Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 新版工单接收
         */
        @JavascriptInterface
        public void NewHouseNotifyReveice() {
            if (mIntent == null) {
                // Opens the new work-order receive screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, NewHouseNotifyReceiveActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 新版入户通知----工单进度
         */
        @JavascriptInterface
        public void NewHouseNotifyProgress() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewHouseNotifyProgressActivity.class);
                // Request code 10 here is also the code of the user-info message, but these two
                // live in separate channels: one is a request code in onActivityResult, the other
                // is a Handler message code.
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 新版入户通知----工单列表
         */
        @JavascriptInterface
        public void NewHouseNotifyList() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewHouseNotifyWorkListActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 入户通知——统计
         */
        @JavascriptInterface
        public void NotifyStatistics() {
            // Users without the village right get the general statistics screen; village users get
            // the village statistics screen.
            if (mIntent == null) {
                //村级用户打开村级统计
                if (!UserRight.HaveRight(UserRight.RightName.村级界面)) {
                    mIntent = new Intent(HomePageActivity.this, NotifyStatisticsActivity.class);
                } else {
                    mIntent = new Intent(HomePageActivity.this, NotifyVillageUserStatisticsActivity.class);
                }
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }


        /**
         * 入户通知——工单动态
         */
        @JavascriptInterface
        public void NotifyDynamic() {
            if (mIntent == null) {
                // Opens the work-order dynamic statistics screen with request code 10.
                mIntent = new Intent(HomePageActivity.this, NotifyDynamicStatisticsActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 入户通知——工单记录
         */
        @JavascriptInterface
        public void NotifyRecord() {
            // Users with neither county nor browse rights get the town and village record list;
            // the others get the general record screen.
            if (mIntent == null) {
                //非县级且非浏览用户打开镇村记录列表
                if (!UserRight.HaveRight(UserRight.RightName.县级界面) && !UserRight.HaveRight(UserRight.RightName.浏览界面)) {
                    mIntent = new Intent(HomePageActivity.this, NotifyRecordTownVillageListActivity.class);
                } else {
                    mIntent = new Intent(HomePageActivity.this, NotifyRecordActivity.class);
                }
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——任务巡检
         */
        @JavascriptInterface
        public void DisasterInspectTask() {
            if (mIntent == null) {
                // Opens the inspection task list with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterInspectTaskListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——接收任务
         */
        @JavascriptInterface
        public void DisasterInspectReceive() {
            if (mIntent == null) {
                // Opens the inspection receive screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterInspectReceiveActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——灾害巡检进度
         */
        @JavascriptInterface
        public void NewDisasterInspectProgress() {
            if (mIntent == null) {
                // Opens the inspection progress screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterInspectProgressActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——灾害巡检上报
         */
        @JavascriptInterface
        public void NewDisasterInspectList() {
            if (mIntent == null) {
                // Opens the inspection report list with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterInspectWorkListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——灾害巡检动态
         */
        @JavascriptInterface
        public void DisasterInspectDynamic() {
            if (mIntent == null) {
                // Opens the inspection dynamic statistics screen with request code 10.
                mIntent = new Intent(HomePageActivity.this, DisasterInspectDynamicStatisticsActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——灾害巡检统计
         */
        @JavascriptInterface
        public void DisasterInspectStatistics() {
            // The same village split as NotifyStatistics, applied to the inspection statistics
            // screens.
            if (mIntent == null) {
                //村级用户打开村级统计
                if (!UserRight.HaveRight(UserRight.RightName.村级界面))
                    mIntent = new Intent(HomePageActivity.this, DisasterInspectStatisticsActivity.class);
                else
                    mIntent = new Intent(HomePageActivity.this, DisasterInspectVillageUserStatisticsActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 灾害巡检——灾害巡检记录
         */
        @JavascriptInterface
        public void DisasterInspectRecord() {
            // The same county and browse split as NotifyRecord, applied to the inspection record
            // screens.
            if (mIntent == null) {
                //非县级且非浏览用户打开镇村记录列表
                if (!UserRight.HaveRight(UserRight.RightName.县级界面) && !UserRight.HaveRight(UserRight.RightName.浏览界面))
                    mIntent = new Intent(HomePageActivity.this, DisasterInspectRecordTownVillageListActivity.class);
                else
                    mIntent = new Intent(HomePageActivity.this, DisasterInspectRecordActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾转移——灾害管理人员短信
         */
        @JavascriptInterface
        public void ManagementSMSSend() {
            if (mIntent == null) {
                // Opens the managed-people list with request code 100.
                mIntent = new Intent(HomePageActivity.this, ManagePeopleListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾转移——撤离统计
         */
        @JavascriptInterface
        public void ManagementStatistics() {
            if (mIntent == null) {
                // Opens the managed-people evacuation statistics screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, ManagePeopleStatisticsActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾转移——人员新建短信
         */
        @JavascriptInterface
        public void ManagePeopleNewestSMSSend() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewCustomSmsActivity.class);

                Bundle _bundle = new Bundle();
                // The shared new-SMS screen takes its category from "type"; this entry uses "1",
                // the same value as the managed-people statistics entries below.
                _bundle.putString("type", "1");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾转移——统计短信
         */
        @JavascriptInterface
        public void ManagePeopleSMSStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomSmsStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                // Category "1" in the shared SMS statistics screen matches the managed-people
                // new-SMS entry.
                _bundle.putString("type", "1");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾转移——巡查统计
         */
        @JavascriptInterface
        public void ManagePeopleWorkStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomWorkStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                _bundle.putString("type", "1");
                // The user name comes from the object filled by message 10, so it is empty until
                // that reply has been processed.
                _bundle.putString("username", ConstantDefine._loginUserInfo.UName);   //要求指定用户
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避灾方案——灾害点短信
         */
        @JavascriptInterface
        public void DisasterSMSSend() {
            if (mIntent == null) {
                // Opens the disaster point list with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterPointListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避灾方案——撤离统计
         */
        @JavascriptInterface
        public void DisasterStatistics() {
            if (mIntent == null) {
                // Opens the disaster evacuation statistics screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterStatisticsActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避灾方案——灾害新建短信
         */
        @JavascriptInterface
        public void DisasterNewestSMSSend() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewCustomSmsActivity.class);

                Bundle _bundle = new Bundle();
                // Category "2" is the value shared by the three disaster-point SMS and work
                // entries.
                _bundle.putString("type", "2");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避灾方案——统计短信
         */
        @JavascriptInterface
        public void DisasterSMSStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomSmsStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                // The disaster category "2" in the shared SMS statistics screen.
                _bundle.putString("type", "2");
                mIntent.putExtras(_bundle);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避灾方案——巡查统计
         */
        @JavascriptInterface
        public void DisasterWorkStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomWorkStatisticsActivity.class);
                Bundle _bundle = new Bundle();
                _bundle.putString("type", "2");
                // Like the other work statistics entries, this one restricts the screen to the
                // signed-in user's name.
                _bundle.putString("username", ConstantDefine._loginUserInfo.UName);   //要求指定用户
                mIntent.putExtras(_bundle);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 削坡建房——隐患点短信
         */
        @JavascriptInterface
        public void CutSlopeSMSSend() {
            if (mIntent == null) {
                // Opens the cut-slope point list with request code 100.
                mIntent = new Intent(HomePageActivity.this, CutslopePointListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 削坡建房——工单统计
         */
        @JavascriptInterface
        public void CutSlopeStatistics() {
            if (mIntent == null) {
                // Opens the cut-slope work-order statistics screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, CutslopeStatisticsActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 削坡建房——新建短信
         */
        @JavascriptInterface
        public void CutSlopeNewestSMSSend() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewCustomSmsActivity.class);

                Bundle _bundle = new Bundle();
                // Category "3" is the value shared by the cut-slope SMS and work entries.
                _bundle.putString("type", "3");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 削坡建房——统计短信
         */
        @JavascriptInterface
        public void CutSlopeSMSStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomSmsStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                // The cut-slope category "3" in the shared SMS statistics screen.
                _bundle.putString("type", "3");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 削坡建房——巡查统计
         */
        @JavascriptInterface
        public void CutSlopeWorkStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomWorkStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                _bundle.putString("type", "3");
                // The same user-name restriction, for the cut-slope category.
                _bundle.putString("username", ConstantDefine._loginUserInfo.UName);   //要求指定用户
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 地下空间——办公人员短信
         */
        @JavascriptInterface
        public void OfficeSMSSend() {
            if (mIntent == null) {
                // Opens the office SMS send screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, OfficeSmsSendActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 地下空间——避灾人群
         */
        @JavascriptInterface
        public void OfficePeopleList() {
            if (mIntent == null) {
                // Opens the office people list with request code 100.
                mIntent = new Intent(HomePageActivity.this, OfficePeopleListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 地下空间——新建短信
         */
        @JavascriptInterface
        public void OfficeNewestSMSSend() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, NewCustomSmsActivity.class);

                Bundle _bundle = new Bundle();
                // Category "4" is the value shared by the office SMS and work entries.
                _bundle.putString("type", "4");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 地下空间——统计短信
         */
        @JavascriptInterface
        public void OfficeSMSStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomSmsStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                // The office category "4" in the shared SMS statistics screen.
                _bundle.putString("type", "4");
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 地下空间——巡查统计
         */
        @JavascriptInterface
        public void OfficeWorkStatistics() {
            if (mIntent == null) {
                mIntent = new Intent(HomePageActivity.this, CustomWorkStatisticsActivity.class);

                Bundle _bundle = new Bundle();
                _bundle.putString("type", "4");
                // The same user-name restriction, for the office category.
                _bundle.putString("username", ConstantDefine._loginUserInfo.UName);   //要求指定用户
                mIntent.putExtras(_bundle);

                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 自助手册【跳转到SeftHelpBookActivity】
         */
        @JavascriptInterface
        public void SelftHelpBook() {
            if (mIntent == null) {
                // Opens the self-help book screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, SeftHelpBookActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 防灾科普知识【跳转到DisasterScienceActivity】
         */
        @JavascriptInterface
        public void DisasterScience() {
            if (mIntent == null) {
                // Opens the disaster science screen with request code 100.
                mIntent = new Intent(HomePageActivity.this, DisasterScienceActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 避护场所【跳转到EmergencyShelterListActivity】
         */
        @JavascriptInterface
        public void EmergencyShelterList() {
            if (mIntent == null) {
                // Opens the emergency shelter list with request code 100.
                mIntent = new Intent(HomePageActivity.this, EmergencyShelterListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 系统帮助页【跳转到HelpListActivity】
         */
        @JavascriptInterface
        public void SystemHelp() {
            if (mIntent == null) {
                // The same help screen as the sixth row of the personnel-center list, behind the
                // same gate.
                mIntent = new Intent(HomePageActivity.this, HelpListActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 其他巡查列表【跳转到OtherInspectListActivity】
         */
        @JavascriptInterface
        public void OtherInspectList() {
            if (mIntent == null) {
                // Opens the other-inspection list with request code 10; any result clears the
                // gate.
                mIntent = new Intent(HomePageActivity.this, OtherInspectListActivity.class);
                startActivityForResult(mIntent, 10);
            } else {
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 下载【跳转到DownloadActivity】
         */
        @JavascriptInterface
        public void Download() {
            if (mIntent == null) {
                // Opens the download screen with request code 100; like every gated entry, it
                // waits for onActivityResult before another screen can open.
                mIntent = new Intent(HomePageActivity.this, DownloadActivity.class);
                startActivityForResult(mIntent, 100);
            } else {
                //防止重复点击而创建的界面
                Toast.makeText(HomePageActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
