/*
 * Base for screens that host a web page. It sets up the WebView, runs GET and POST requests on
 * background threads and passes each reply to a named JavaScript function. The worker Runnables
 * post a Bundle with returnresult, callbackfuncname and errormessage to a SetDataToJsHandler,
 * which decodes the text and calls evaluateJavascript on its WebView. The location listener
 * converts a fix with TransLoLaUtil.gcj02_To_Gps84 and sends it through GetCoordHandler to the
 * page's locatePlace function. The back key goes to the page unless mCloseFlag is "1".
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import app.com.getting.gt.online.app.BaseWebView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 基础Activity
 */
public class BaseActivity  extends AppCompatActivity
{
    /**
     * Used for the location toasts and by the back key; a subclass must assign it before either
     * can fire.
     */
    protected BaseWebView _webview;
    //意图
    protected Intent mIntent=null;
    //是否可以关闭
    protected String mCloseFlag="0";
    //设置交互数据Handler
    protected SetDataToJsHandler mSetDataToJsHandler;
    /**
     * Must be created with the page's web view before the location listener reports a fix, since
     * the listener dereferences both this and _webview.
     */
    protected GetCoordHandler mGetCoordHandler;

    protected AMapLocationClient mLocationClient = null;
    protected  AMapLocationClientOption mLocationOption = null;

    //监听回调方法
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        //监听回调
        public void onLocationChanged(AMapLocation aMapLocation) {
            // Null fixes are ignored; an error code of 0 means success, and any other code only
            // shows a failure toast.
            if (aMapLocation != null) {
                //获取定位状态码
                if (aMapLocation.getErrorCode() == 0) {
                    //定位成功
                    double longitude = Math.abs(aMapLocation.getLongitude());
                    // Only magnitudes are passed on. gcj02_To_Gps84 takes latitude first, and its
                    // result holds latitude at [0] and longitude at [1], as the indexing below
                    // shows.
                    double latitude = Math.abs(aMapLocation.getLatitude());

                    //转换坐标为gps84
                    double[] gpsLocation = TransLoLaUtil.gcj02_To_Gps84(latitude,longitude);

                    //数字格式化
                    DecimalFormat classFormat = new DecimalFormat("0.0000");
                    // DecimalFormat rounds to four decimals for the toast only. For example,
                    // {30.12345678, 120.98765432} shows (120.9877,30.1235).
                    String latitudeStr = classFormat.format(gpsLocation[0]);
                    String longitudeStr = classFormat.format(gpsLocation[1]);

                    Toast.makeText(_webview.getContext(), "定位经纬度(" + longitudeStr + "," + latitudeStr + ")", Toast.LENGTH_SHORT).show();

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // The page receives full precision as "longitude;latitude", for example
                    // "120.98765432;30.12345678".
                    bundle.putString("coord", String.valueOf(gpsLocation[1]) + ";" + String.valueOf(gpsLocation[0]));

                    msg.setData(bundle);
                    mGetCoordHandler.sendMessage(msg);
                } else {
                    Toast.makeText(_webview.getContext(), "对不起，定位失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onPause()  {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returned result is ignored; the only effect is clearing mIntent.
        mIntent= null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key. With mCloseFlag "1" the activity finishes;
        // otherwise the page's clickKeyBack function decides what to do.
        if(keyCode==KeyEvent.KEYCODE_BACK){
           if(mCloseFlag.equals("1"))
            {
                finish();
            }
            else
            {
                _webview.loadUrl("javascript:clickKeyBack()");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化WebView设置
    protected void InitWebViewSet(BaseWebView baseWebView)
    {
        WebSettings webSetting = baseWebView.getSettings();
        // JavaScript must be on for the javascript: URLs and evaluateJavascript calls used in this
        // class.
        webSetting.setJavaScriptEnabled(true);
        //启用DOM存储
        webSetting.setDomStorageEnabled(true);
        baseWebView.setWebChromeClient(new WebChromeClient());
        // A zoom of 100 keeps page text at 100% whatever the system font size is.
        baseWebView.getSettings().setTextZoom(100);//设置字体缩放比例（百分比形式）
        //不使用缓存
        baseWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        baseWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    //调用方式;GetInterfaceData(mSetDataToJsHandler,_getInterfaceUrl,_callbackFuncName)
    protected void GetInterfaceData(SetDataToJsHandler mSetDataToJsHandler,String serviceUrl,String callbackFuncName)
    {
        // One new thread per request; the reply, or the error, reaches mSetDataToJsHandler.
        new Thread(new GetRestfulServiceDataThread(mSetDataToJsHandler,serviceUrl, callbackFuncName)).start();
    }

    //调用方式;PostInterfaceData(mSetDataToJsHandler,_getInterfaceUrl,_postdata,_callbackFuncName)
    protected void PostInterfaceData(SetDataToJsHandler mSetDataToJsHandler,String serviceUrl,String postdata,String callbackFuncName)
    {
        new Thread(new PostRestfulServiceDataThread(mSetDataToJsHandler,serviceUrl,postdata,callbackFuncName)).start();
    }

    //获取Get模式的 rest 服务类
    protected class GetRestfulServiceDataThread implements  Runnable
    {
        private String mCallBackFuncName;
        private  String mServiceUrl;
        private SetDataToJsHandler mSetDataToJsHandler;

        public GetRestfulServiceDataThread(SetDataToJsHandler setDataToJsHandler,String postUrl,String callBackFuncName) {
            mServiceUrl = postUrl;
            mCallBackFuncName = callBackFuncName;
            mSetDataToJsHandler = setDataToJsHandler;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                String resUrl = mServiceUrl;
                conn = (HttpURLConnection) new URL(resUrl).openConnection();
                conn.setRequestMethod("GET");
                // 30-second connect timeout. A non-200 status is turned into an exception below,
                // so it takes the same error path with the code in the message.
                conn.setConnectTimeout(30000);
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Reads the whole body in 1 KB chunks before any processing.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    outStream.close();

                    // ByteArrayOutputStream.toString decodes with the platform default charset.
                    String returnJSONObjectStr = outStream.toString();
                    // Escapes single quotes so that the tokener in SetDataToJsHandler, which reads
                    // up to an unescaped ', consumes the whole body.
                    returnJSONObjectStr = returnJSONObjectStr.replace("'","\\'");

                    //处理带外套（"）的情况
                    if (returnJSONObjectStr.length() > 1 && returnJSONObjectStr.startsWith("\"") && returnJSONObjectStr.endsWith("\"")) {
                        returnJSONObjectStr = returnJSONObjectStr.substring(1, returnJSONObjectStr.length());
                        returnJSONObjectStr = returnJSONObjectStr.substring(0, returnJSONObjectStr.length() - 1);
                    }
                    //获取监测点列表
                    if (mServiceUrl.indexOf("GetDisasterPointList") >= 0) {
                        ConstantDefine._getReturnResultJSONString = returnJSONObjectStr;
                    }

                    // With an empty callback name a successful reply posts nothing, whereas the
                    // catch below always posts.
                    if (mCallBackFuncName.length() > 0) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("returnresult", returnJSONObjectStr);
                        bundle.putString("callbackfuncname", mCallBackFuncName);
                        bundle.putString("errormessage", "");
                        msg.setData(bundle);
                        mSetDataToJsHandler.sendMessage(msg);
                    }
                } else {
                    throw new Exception("出错，返回代码：" + Integer.toString(conn.getResponseCode()));
                }
            }
            catch (Exception e)  {
                // The error path posts an empty result, so the JavaScript callback is still
                // called, with "", after the failure toast.
                e.printStackTrace();
                //如果发生异常，将错误信息发回主线程。
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("returnresult", "");
                bundle.putString("callbackfuncname", mCallBackFuncName);
                bundle.putString("errormessage",e.getMessage());
                msg.setData(bundle);
                mSetDataToJsHandler.sendMessage(msg);
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    //获取POST类接口服务数据
    protected class PostRestfulServiceDataThread implements  Runnable
    {
        private String mData="";
        private SetDataToJsHandler mSetDataToJsHandler;
        private String mCallBackFuncName;
        private String mServiceUrl;

        public PostRestfulServiceDataThread(SetDataToJsHandler setDataToJsHandler,String postUrl, String data,String callBackFuncName) {
            mServiceUrl = postUrl;
            mData = data;
            mCallBackFuncName = callBackFuncName;
            mSetDataToJsHandler = setDataToJsHandler;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(mServiceUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // 5-second connect timeout, shorter than the GET path's 30 seconds.
                conn.setConnectTimeout(5000);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length counts the bytes of the same getBytes() call used for the write,
                // so the two agree.
                conn.setRequestProperty("Content-Length", "" +  mData.getBytes().length);
                // 设置可以输出
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                //写入请求数据
                os.write(mData.getBytes());
                os.close();
                // The status is read only after the body is written and the stream is closed.
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = inputStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    inputStream.close();
                    outStream.close();

                    String returnJSONObjectStr = outStream.toString();
                    returnJSONObjectStr = returnJSONObjectStr.replace("'","\\'");

                    //处理带外套（"）的情况
                    if (returnJSONObjectStr.length() > 1 && returnJSONObjectStr.startsWith("\"") && returnJSONObjectStr.endsWith("\"")) {
                        returnJSONObjectStr = returnJSONObjectStr.substring(1, returnJSONObjectStr.length());
                        returnJSONObjectStr = returnJSONObjectStr.substring(0, returnJSONObjectStr.length() - 1);
                    }

                    if (mCallBackFuncName.length() > 0) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("returnresult", returnJSONObjectStr);
                        bundle.putString("callbackfuncname", mCallBackFuncName);
                        bundle.putString("errormessage","");
                        msg.setData(bundle);
                        mSetDataToJsHandler.sendMessage(msg);
                    }
                } else {
                    throw new Exception("出错，返回代码：" + Integer.toString(conn.getResponseCode()));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                //如果发生异常，将错误信息发回主线程。
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("returnresult", "");
                bundle.putString("callbackfuncname", mCallBackFuncName);
                bundle.putString("errormessage",e.getMessage());
                msg.setData(bundle);
                mSetDataToJsHandler.sendMessage(msg);
            }
            finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    //主线程加载JSON需要的类
    protected class SetDataToJsHandler extends Handler {

        /**
         * Set only by the WebView constructor. handleMessage dereferences it, so the other two
         * constructors cannot serve replies.
         */
        private WebView mWebView;

        /**
         * The constructors without a Looper bind to the creating thread's looper, so create this
         * on the main thread for the WebView calls.
         */
        public SetDataToJsHandler(){
        }

        public SetDataToJsHandler(WebView webViewx) {
            mWebView=webViewx;
        }

        public SetDataToJsHandler(Looper L) {
            super(L);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String returnJSONObjectStr = bundle.getString("returnresult").trim();
            String callbackfuncname = bundle.getString("callbackfuncname").trim();
            // The default turns a missing or null message into "", since e.getMessage() may be
            // null.
            String errormessage = bundle.getString("errormessage", "").trim();

            if(errormessage.length()>0){
                Toast.makeText(mWebView.getContext(), "访问数据失败，信息:" + errormessage, Toast.LENGTH_SHORT).show();
            }

            String jsArgument;
            try {
                // The appended ' closes the tokener's string, and backslash escapes are decoded.
                // For example, a body "{\"a\":1}" is stripped to {\"a\":1} by the worker, becomes
                // {"a":1} here and is quoted again as a JavaScript string literal.
                jsArgument = JSONObject.quote(new JSONTokener(returnJSONObjectStr + "'").nextString('\''));
            } catch (JSONException e) {
                // If decoding fails, the raw text is quoted as it is.
                jsArgument = JSONObject.quote(returnJSONObjectStr);
            }
            // For example, callback cb with body {"a":1} runs cb("{\"a\":1}"); on error it runs
            // cb("").
            mWebView.evaluateJavascript(callbackfuncname + "(" + jsArgument + ")", null);
        }
    }

    //设置坐标的Handler
    protected class GetCoordHandler extends Handler {

        private BaseWebView mWebView;

        public GetCoordHandler(BaseWebView webViewx) {
            mWebView=webViewx;
        }

        public GetCoordHandler(Looper L) {
            super(L);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String coordvalue = bundle.getString("coord");

            // Sends the coordinate as a single-quoted argument, for example
            // locatePlace('120.98765432;30.12345678').
            mWebView.loadUrl("javascript:locatePlace('" + coordvalue + "')");
        }
    }
}
