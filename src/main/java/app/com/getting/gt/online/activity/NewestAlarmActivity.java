/*
 * Hosts a full-screen web page for the newest-alarm view and connects it to native features:
 * server queries, location, photo and video capture, voice recording, and opening media files or
 * child screens. onCreate loads the page and exposes the WebJsInteration object to its scripts
 * under the name "app". It also starts one background request; the reply reaches mHandler as what
 * 10, fills mJSONBuffer and the shared transfer array, and decides whether the disaster-list icon
 * shows. Page calls that open another screen check and set mIntent, which onActivityResult clears.
 * Capture calls leave file URIs in fields that onActivityResult turns into a thumbnail and a
 * setImage call, while voice results reach the page through OperateHandler on the main thread.
 */
package app.com.getting.gt.online.activity;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.BaseWebView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//最新预警
public class NewestAlarmActivity extends BaseActivity {

    private Uri mTakePhoneUri = null;
    private Uri mTakePhoneThumbnailUri = null;
    /**
     * AlarmAttrInfo object from the reply to the request started in onCreate. It stays null until
     * that reply arrives, and the disaster-list icon passes whatever it holds to the next screen
     * through ConstantDefine._transJSONObject.
     */
    JSONObject mJSONBuffer = null;
    /**
     * Progress dialog shown while the initial request runs. mHandler closes it two seconds after
     * the reply; openDialogProgress replaces it and closeDialogProgress nulls it.
     */
    LoadDataProgress mLoadDataProgress;
    /**
     * Non-null only from a successful start in RecordVoice until the release in FinishRecordVoice,
     * or RecordVoice's own failure path. FinishRecordVoice relies on the null check to ignore a
     * stop request when nothing is recording.
     */
    MediaRecorder mMediaRecorder;
    File mRecordVoiceFile;
    /**
     * Created in onCreate on the main thread, so messages sent to it from the JavaScript bridge
     * thread are handled on the main thread.
     */
    OperateHandler mOperateHandler;
    /**
     * Icon that opens the alarm disaster-point list; its visibility is set from the initial reply
     * and the user's rights.
     */
    ImageView mMapDisaster = null;

    /**
     * Builds the screen, then starts the page load and the initial alarm query side by side. The
     * location client is configured here but only asks for a position when the page calls
     * GetCoord.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Must run before setContentView; requesting a window feature after content is set throws.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        getSupportActionBar().hide();
        setContentView( R.layout.activity_newest_alarm );
        // Fixed portrait, so rotating the device causes no orientation configuration change on
        // this screen.
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        //检查版本是否是5.0以上
        if ( Build.VERSION.SDK_INT >= 21 ) {
            // setStatusBarColor exists only from API 21, hence the version check; the
            // system-bar-backgrounds flag is needed for the colour to be drawn.
            Window window = this.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( getResources().getColor( R.color.systemHead_color) );
        }

        //接收上一活动发送的Intent消息
        Intent intent = getIntent();
        //绑定Layout里面的Button，Id为close
        Button close = (Button) findViewById(R.id.button_close);
        // Close just finishes the activity; onDestroy then releases the location client and clears
        // the shared transfer fields.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMapDisaster = (ImageView) findViewById( R.id.imageview_disaster_list );
        mMapDisaster.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // mIntent doubles as a busy flag: it is non-null while a child screen launched
                // from here is open and is reset in onActivityResult, so a second tap in the
                // meantime only shows the busy toast.
                if ( mIntent == null ) {
                    // The alarm attributes travel through a static field, not the Intent; if the
                    // reply has not arrived yet, the value handed over is null.
                    ConstantDefine._transJSONObject = mJSONBuffer;
                    // Request code 100 is not inspected on return; any returning result clears
                    // mIntent.
                    mIntent = new Intent( NewestAlarmActivity.this, AlarmDisasterPointListActivity.class );
                    // 设置Intent的返回界面
                    NewestAlarmActivity.this.startActivityForResult( mIntent, 100);
                } else {
                    Toast.makeText( NewestAlarmActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        } );

        // The page address and the close-button flag come from the launching Intent's "Url" and
        // "closeflag" extras; an absent extra yields null.
        String _url = intent.getStringExtra("Url");
        //是否关闭按钮控制标识
        mCloseFlag = intent.getStringExtra("closeflag");
        // _webview, mCloseFlag, the two data handlers and the location fields belong to
        // BaseActivity and are filled here before the page can call back into them.
        _webview = (BaseWebView) findViewById(R.id.modelfunc_webview_web);
        InitWebViewSet( _webview );
        _webview.loadUrl( _url );
        // Page scripts reach every @JavascriptInterface method of WebJsInteration as window.app,
        // for example app.GetCoord().
        _webview.addJavascriptInterface( new WebJsInteration(), "app" );
        //WebViewClient
        _webview.setWebViewClient( new WebViewClient() {
            // Hides the progress bar when a page finishes; this callback also fires for later
            // navigations inside the same WebView.
            @Override
            public void onPageFinished( WebView view, String url ) {
                //加载完毕后隐藏进度条
                ProgressBar progressBar = (ProgressBar) findViewById( R.id.modulefunc_progressBar_web );
                progressBar.setVisibility( View.INVISIBLE );
            }
        });
        // mSetDataToJsHandler is the handler that every query method in WebJsInteration passes
        // along with its URL.
        mSetDataToJsHandler = new SetDataToJsHandler( _webview );
        mGetCoordHandler = new GetCoordHandler( _webview );
        mOperateHandler = new OperateHandler();
        //检查GPS权限
        ActivityCompat.requestPermissions(this,new String[]{permission.ACCESS_FINE_LOCATION,permission.ACCESS_COARSE_LOCATION},1);

        // Blocking progress dialog that mHandler closes two seconds after the reply, whether the
        // query succeeded or failed.
        mLoadDataProgress = new LoadDataProgress( this, this );
        mLoadDataProgress.showProgress();
        // Runs the initial alarm query off the main thread. The 10 is the message what value
        // mHandler tests for, and the five format values are the encrypted login id, the user's
        // region id and three boolean strings.
        new Thread( new GetRestfulServiceThread( mHandler, 10,
                String.format(
                    ConstantDefine.GETNEWALARMRESULTINFO_FUNC_URL,
                    CommonFunction.EncryptLoginID(),
                    ConstantDefine._userRegionID,
                    "false", "false", "true" ) ) ).start();
        // The client is bound to the application context and is destroyed in onDestroy.
        mLocationClient = new AMapLocationClient( getApplicationContext() );
        mLocationClient.setLocationListener( mLocationListener );
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode( AMapLocationClientOption.AMapLocationMode.Hight_Accuracy );
        // One fix per startLocation call: the page must call GetCoord again for each new position,
        // and every fix goes to mLocationListener.
        mLocationOption.setOnceLocation( true );
        mLocationClient.setLocationOption( mLocationOption );
    }

    /**
     * Handles every returning activity, whatever its request code: camera, video, list and
     * web-view screens all return here.
     */
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Cleared first and for every result, including cancellations and camera returns, so the
        // next page or icon launch is accepted again.
        mIntent = null;
        // Only an OK result with both capture URIs set does more. On other results the URIs are
        // left as they are until the next TakePhoto or TakeCamera replaces them.
        if ( resultCode == RESULT_OK ) {
            if ( mTakePhoneUri != null && mTakePhoneThumbnailUri != null ) {
                //检查文件是否存在
                String videoPath = mTakePhoneUri.getPath();
                File file = new File( videoPath );
                // Existence is checked because the result code alone does not show that the output
                // file was written.
                if ( file.exists() ) {
                    String fileType;
                    // 创建缩略图
                    Bitmap bitmap = null;
                    // Video versus photo is chosen by the path suffix, not the request code: a
                    // path ending in 123.mp4 gives fileType "1" and a frame thumbnail, while
                    // 123.jpg gives "0" and a scaled copy.
                    if ( videoPath.endsWith( "mp4" ) ) {
                        fileType = "1";
                        // 创建视频缩略图的方法
                        MediaMetadataRetriever media = new MediaMetadataRetriever();
                        // 根据视频的路径获取视频的缩略图
                        media.setDataSource( mTakePhoneUri.getPath() );
                        // getFrameAtTime with no time argument returns a representative frame at
                        // the video's own size; only the photo branch scales to 150 by 150.
                        bitmap = media.getFrameAtTime();
                        try {
                            media.release();
                        } catch ( Exception e ) {
                            e.printStackTrace();
                        }
                    } else {
                        // Photo branch: the whole file is decoded at full resolution, then
                        // ThumbnailUtils scales and centre-crops it to exactly 150x150. A
                        // 4000x3000 photo therefore keeps only its middle 3000x3000 square.
                        fileType = "0";
                        // 当期是照片的时候的缩略图生成的方法
                        Bitmap imgbitmap = BitmapFactory.decodeFile( file.getAbsolutePath() );
                        //根据图片的路径获取压缩后的缩略图
                        bitmap = ThumbnailUtils.extractThumbnail( imgbitmap, 150, 150 );
                    }
                    FileOutputStream out;
                    try {
                        // The thumbnail is written as JPEG at quality 100 to the cache path. A
                        // write failure is only logged, and the page is still given the thumbnail
                        // address.
                        out = new FileOutputStream( new File( mTakePhoneThumbnailUri.getPath() ) );
                        bitmap.compress( Bitmap.CompressFormat.JPEG, 100, out );
                        out.flush();
                        out.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    _webview.loadUrl( "javascript:setImage('" + mTakePhoneUri.toString() + "','" + mTakePhoneThumbnailUri.toString() + "','" + fileType + "')" );
                } else {
                    // Reached when the camera returned OK but no file exists at the expected path.
                    Toast.makeText( _webview.getContext(), "操作失败", Toast.LENGTH_SHORT ).show();
                }
                // Both URIs are cleared after use, so a later unrelated OK result is not treated
                // as a capture.
                mTakePhoneUri = null;
                mTakePhoneThumbnailUri = null;
            }
        }
    }

    /**
     * Stops the location client before the base teardown. It then clears the static transfer
     * fields this screen filled, so a later screen reading them finds null rather than this
     * screen's alarm data.
     */
    @Override
    protected void onDestroy() {
        if ( mLocationClient != null ) {
            mLocationClient.onDestroy();
        }
        super.onDestroy();
        ConstantDefine._transJSONArray = null;
        ConstantDefine._transJSONObject = null;
    }

    /**
     * Background watcher started by openDialogProgress: it waits until the shared
     * ConstantDefine._IsFinishOperate flag turns true, then closes the dialog. OperateHandler sets
     * that flag for codes 0, 2 and -1.
     */
    private class MonitorCloseProgressThread implements Runnable {

        public MonitorCloseProgressThread()
        {
        }

        @Override
        public void run() {
            // Polls every 10 ms. The flag is static, so whichever code sets it ends the wait, and
            // if it is already true when the thread starts the loop is skipped.
            while ( !ConstantDefine._IsFinishOperate ) {
                try {
                    Thread.sleep( 10 );
                }
                catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }

            try
            {
                // After the flag flips, the dialog closes between 500 and roughly 510 ms later: up
                // to one 10 ms poll plus this pause.
                Thread.sleep( 500 );
            }
            catch ( Exception e )
            {
            }

            // Runs on this background thread, not the main thread.
            closeDialogProgress();
        }
    }

    //用于与操作有关的页面交互
    protected class OperateHandler extends Handler {

        private WebView mWebView;

        /**
         * The no-argument form binds to the Looper of the constructing thread; onCreate builds it
         * on the main thread.
         */
        public OperateHandler() {
            super();
        }

        public OperateHandler(Looper looper) {
            super( looper );
        }

        /**
         * Dispatches on the "operatecode" bundle string: 0 is cancel, 1 passes a media file to a
         * page callback, 2 is success and -1 is failure. Any other number is ignored.
         */
        @Override
        public void handleMessage( Message msg ) {
            super.handleMessage(msg);
            Bundle dataBundle = msg.getData();

            // A missing "operatecode" throws NullPointerException at trim, and non-numeric text
            // throws NumberFormatException; either happens on the main thread.
            int OperateCode = Integer.valueOf( dataBundle.getString( "operatecode" ).trim() );

            // Cancel only sets the shared flag and toasts; if a watcher thread is running, it
            // closes the dialog.
            if ( OperateCode == 0 ) {
                ConstantDefine._IsFinishOperate = true;
                Toast.makeText( _webview.getContext(), "上报操作已取消", Toast.LENGTH_SHORT ).show();
            } else if ( OperateCode == 1 ) {
                String callbackfuncname = dataBundle.getString( "callbackfuncname" ).trim();
                //格式如：file://+Uri.toString()
                String imgurl = dataBundle.getString( "params1" ).trim();
                //格式为0：照片，1：视频，2：语音
                String filetype = dataBundle.getString( "params2" ).trim();

                _webview.loadUrl("javascript:" + callbackfuncname + "('" + imgurl + "','" + imgurl + "','" + filetype + "')");
            } else if ( OperateCode == 2 ) {
                // Success closes the dialog directly as well as setting the flag, then finishes
                // this screen.
                closeDialogProgress();
                ConstantDefine._IsFinishOperate = true;
                Toast.makeText( _webview.getContext(), "信息已上报，谢谢", Toast.LENGTH_SHORT).show();
                //关闭本界面
                finish();
            } else if ( OperateCode == -1 ) {
                closeDialogProgress();
                ConstantDefine._IsFinishOperate = true;
                // The error text must be present; a missing "errormessage" throws at trim before
                // the toast.
                String errormessage = dataBundle.getString( "errormessage" ).trim();
                Toast.makeText( _webview.getContext(), "操作失败，信息：" + errormessage, Toast.LENGTH_LONG ).show();
            }
        }
    }

    /**
     * Shows a new dialog and starts the watcher that closes it once _IsFinishOperate turns true.
     */
    private void openDialogProgress() {
        mLoadDataProgress = new LoadDataProgress( this, this );
        mLoadDataProgress.showProgress();
        new Thread( new MonitorCloseProgressThread() ).start();
    }

    private void closeDialogProgress()
    {
        // Nulling the field after closing means a second call does nothing, whether it comes from
        // the watcher thread or from OperateHandler.
        if ( mLoadDataProgress != null ) {
            mLoadDataProgress.closeProgress();
            mLoadDataProgress = null;
        }
    }

    // 按比例对图片进行压缩
    private Bitmap compressByResolution( String filepath, int sampleSize ) {
        // Two-pass decode: the first pass only reads the image size, and the second decodes pixels
        // at the chosen sample size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 设置成了true,不占用内存，只获取bitmap宽高
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile( filepath, options );
        // After the bounds pass, BitmapFactory has filled outHeight and outWidth without
        // allocating pixels.
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Values below 1 are raised to 1, which means full size; 0 or -3 both become 1. A value of
        // 4 gives about a quarter of each side, so a 4000x3000 file decodes to roughly 1000x750.
        sampleSize = sampleSize < 1 ? 1 : sampleSize;

        options.inSampleSize = sampleSize;
        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        options.inJustDecodeBounds = false;

        // The only pass that returns a Bitmap; a file that cannot be decoded gives null.
        return BitmapFactory.decodeFile( filepath, options );
    }

    //用于与Js交互
    public class WebJsInteration {

        //获得用户信息
        @JavascriptInterface
        public void GetUserInfo() {
            // Every query method follows one pattern. It fills a ConstantDefine URL template with
            // the encrypted login id first and the page's arguments in order, then hands it to
            // GetInterfaceData with mSetDataToJsHandler and a callback name. The overload without
            // a name passes its own method name, here "GetUserInfo". The other passes the name the
            // page chose. Bridge methods run on the WebView's background thread, not the main
            // thread.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                        ConstantDefine.GETUSERINFO_FUNC_URL,
                        CommonFunction.EncryptLoginID()
                    ), "GetUserInfo" );
        }

        //获得用户信息
        @JavascriptInterface
        public void GetUserInfo( String callbackfuncname ) {
            // Same request as the no-argument form; only the callback name differs.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETUSERINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //获取用户关联的雨量站列表
        @JavascriptInterface
        public void GetRainStationList( String regionid ) {
            // regionid is inserted into the template exactly as the page supplies it; this method
            // does no encoding.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETRAINSTATIONLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            regionid
                    ), "GetRainStationList" );
        }

        //获得用户关联的雨量站列表
        @JavascriptInterface
        public void GetRainStationList( String callbackfuncname, String regionid ) {
            // The callback name comes first, then regionid, mirroring the single-argument form.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETRAINSTATIONLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            regionid
                    ), callbackfuncname );
        }

        //获得位置上的预警等级
        @JavascriptInterface
        public void GetCurrentPosAlarmGrade( String x, String y ) {
            // x and y stay strings as the page passes them and fill the two slots after the login
            // id; for example ('1.5','2.5') gives …,id,1.5,2.5 in template order.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCURRENTPOSALARMGRADE_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            x, y
                    ), "GetCurrentPosAlarmGrade" );
        }

        //获得位置上的预警等级
        @JavascriptInterface
        public void GetCurrentPosAlarmGrade( String callbackfuncname, String x, String y ) {
            // Same coordinates and template as above, with the page's own callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCURRENTPOSALARMGRADE_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            x, y
                    ), callbackfuncname );
        }

        //获得最新预警结果信息
        @JavascriptInterface
        public void GetNewAlarmResultInfo( String pageindex, String pagecount, String starttime, String endtime ) {
            // Same template as onCreate's initial request, filled here with the page's four values
            // after the login id. String.format ignores extra values but throws if the template
            // has more slots than values.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNEWALARMRESULTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            pageindex, pagecount, starttime, endtime
                    ), "GetNewAlarmResultInfo" );
        }

        //获得最新预警结果信息
        @JavascriptInterface
        public void GetNewAlarmResultInfo( String callbackfuncname, String pageindex, String pagecount, String starttime, String endtime ) {
            // Callback name first, then the four paging and time values in the same order.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNEWALARMRESULTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            pageindex, pagecount, starttime, endtime
                    ), callbackfuncname );
        }

        //获得当天发布预警短信统计
        @JavascriptInterface
        public void GetNowDayAlarmSMSSendStatistics() {
            // Only the login id is needed; the server side decides which day counts as current.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetNowDayAlarmSMSSendStatistics" );
        }

        //获得当天发布预警短信统计
        @JavascriptInterface
        public void GetNowDayAlarmSMSSendStatistics( String callbackfuncname ) {
            // Page-named callback variant of the same statistics query.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //重发预警失败的短信内容
        @JavascriptInterface
        public void RepeatAlarmSendFailSMS( String alarmbusinessid, String phoneno, String smstext ) {
            // phoneno and smstext go into the URL as given; characters such as & or spaces are not
            // escaped by this method.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.REPEATALARMSENDFAILSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            alarmbusinessid, phoneno, smstext
                    ), "RepeatAlarmSendFailSMS" );
        }

        //重发预警失败的短信内容
        @JavascriptInterface
        public void RepeatAlarmSendFailSMS( String callbackfuncname, String alarmbusinessid, String phoneno, String smstext ) {
            // Same resend request; the page chooses where the result goes.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.REPEATALARMSENDFAILSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            alarmbusinessid, phoneno, smstext
                    ), callbackfuncname );
        }

        //获得预警短信发送统计
        @JavascriptInterface
        public void GetAlarmSMSSendStatistics() {
            // Login id only; the reply reaches the callback "GetAlarmSMSSendStatistics".
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETALARMSMSSENDSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetAlarmSMSSendStatistics" );
        }

        //获得预警短信发送统计
        @JavascriptInterface
        public void GetAlarmSMSSendStatistics( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETALARMSMSSENDSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //获得预警信息统计
        @JavascriptInterface
        public void GetAlarmInfoStatistics() {
            // Login id only, no filters.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETALARMINFOSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetAlarmInfoStatistics" );
        }

        //获得预警信息统计
        @JavascriptInterface
        public void GetAlarmInfoStatistics( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETALARMINFOSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //获得区域的责任人列表
        @JavascriptInterface
        public void GetManagePeopleList( String gno, String regionid, String startindex, String endindex, String namekeyword ) {
            // All five values fill the template in declaration order after the login id, so the
            // template's slot order must match gno, regionid, startindex, endindex, namekeyword.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETMANAGEPEOPLELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, regionid, startindex, endindex, namekeyword
                    ), "GetManagePeopleList" );
        }

        //获得区域的责任人列表
        @JavascriptInterface
        public void GetManagePeopleList( String callbackfuncname, String gno, String regionid, String startindex, String endindex, String namekeyword ) {
            // Callback name first, then the same five values.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETMANAGEPEOPLELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, regionid, startindex, endindex, namekeyword
                    ), callbackfuncname );
        }

        //获得区域的责任人发送短信的统计信息
        @JavascriptInterface
        public void GetManagePeopleStatistics() {
            // Login id only; scope comes from the server's view of the user.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETMANAGEPEOPLESTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetManagePeopleStatistics" );
        }

        //获得区域的责任人发送短信的统计信息
        @JavascriptInterface
        public void GetManagePeopleStatistics( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETMANAGEPEOPLESTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //发送责任人短信
        @JavascriptInterface
        public void SendManagePeopleSMS( String gno, String userids, String phones, String names, String smscontent ) {
            // userids, phones and names are each a single string; any combining of several people
            // happens in the page before the call.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDMANAGEPEOPLESMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, userids, phones, names, smscontent
                    ), "SendManagePeopleSMS" );
        }

        //发送责任人短信
        @JavascriptInterface
        public void SendManagePeopleSMS( String callbackfuncname, String gno, String userids, String phones, String names, String smscontent  ) {
            // Callback name first, then the same five values in the same order.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDMANAGEPEOPLESMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, userids, phones, names, smscontent
                    ), callbackfuncname );
        }

        //获得区域的灾害点列表
        @JavascriptInterface
        public void GetDisasterPointList( String gno, String regionid, String pageindex, String pagesize ) {
            // pageindex and pagesize are strings, so the page controls their format.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, regionid, pageindex, pagesize
                    ), "GetDisasterPointList" );
        }

        //获得区域的灾害点列表
        @JavascriptInterface
        public void GetDisasterPointList( String callbackfuncname, String gno, String regionid, String pageindex, String pagesize ) {
            // Same four values, written one per line, with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                String.format(
                    ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL,
                    CommonFunction.EncryptLoginID(),
                    gno,
                    regionid,
                    pageindex,
                    pagesize
                ), callbackfuncname);
        }

        //获得灾害点小地图列表
        @JavascriptInterface
        public void GetDisasterPointSmallImgList( String dpid ) {
            // Small and large image lists use different templates with the same single dpid
            // argument.
            GetInterfaceData( mSetDataToJsHandler,
                String.format(
                    ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL,
                    CommonFunction.EncryptLoginID(),
                    dpid
                ), "GetDisasterPointSmallImgList");
        }

        //获得灾害点小地图列表
        @JavascriptInterface
        public void GetDisasterPointSmallImgList( String callbackfuncname, String dpid ) {
            // Page-named callback variant of the small-image list.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            dpid
                    ), callbackfuncname );
        }

        //获得灾害点大地图列表
        @JavascriptInterface
        public void GetDisasterPointLargeImgList( String dpid ) {
            // Uses the GETDISASTERPOINTLARGELIST template, not the small-image one.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            dpid
                    ), "GetDisasterPointLargeImgList" );
        }
        //获得灾害点大地图列表
        @JavascriptInterface
        public void GetDisasterPointLargeImgList( String callbackfuncname, String dpid ) {
            // Page-named callback variant of the large-image list.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            dpid
                    ), callbackfuncname );
        }

        //获得区域的灾害点统计信息
        @JavascriptInterface
        public void GetDisasterPointStatistics() {
            // Login id only.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTSTATISTICS_FUNC_URL,
                                    CommonFunction.EncryptLoginID()
                    ), "GetDisasterPointStatistics" );
        }

        //获得区域的灾害点统计信息
        @JavascriptInterface
        public void GetDisasterPointStatistics( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETDISASTERPOINTSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //发送灾害点短信
        @JavascriptInterface
        public void SendDisasterPointSMS( String sendgroupid, String ruleid, String sendtimer, String isuseworkphone, String sendphones, String sendnames, String smscontent ) {
            // Seven values follow the login id in the template, in parameter order from
            // sendgroupid to smscontent.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDDISASTERPOINTSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            sendgroupid, ruleid, sendtimer, isuseworkphone, sendphones, sendnames, smscontent
                    ), "SendDisasterPointSMS" );
        }

        //发送灾害点短信
        @JavascriptInterface
        public void SendDisasterPointSMS( String callbackfuncname, String sendgroupid, String ruleid, String sendtimer, String isuseworkphone, String sendphones, String sendnames, String smscontent ) {
            // Callback name first, then the same seven values.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDDISASTERPOINTSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            sendgroupid, ruleid, sendtimer, isuseworkphone, sendphones, sendnames, smscontent
                    ), callbackfuncname );
        }

        //获得区域的切坡点列表
        @JavascriptInterface
        public void GetCutSlopePointList( String gno, String regionid, String pageindex, String pagesize ) {
            // Same four-value shape as the disaster-point list, with the cut-slope template.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, regionid, pageindex, pagesize
                    ), "GetCutSlopePointList" );
        }

        //获得区域的切坡点列表
        @JavascriptInterface
        public void GetCutSlopePointList( String callbackfuncname,String gno, String regionid, String pageindex, String pagesize ) {
            // Callback name first, then the same four values.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            gno, regionid, pageindex, pagesize
                    ), callbackfuncname );
        }

        //获得区域的切坡点统计信息
        @JavascriptInterface
        public void GetCutSlopePointStatistics(  ) {
            // Login id only.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUTSLOPEPOINTSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetCutSlopePointStatistics" );
        }

        //获得区域的切坡点统计信息
        @JavascriptInterface
        public void GetCutSlopePointStatistics( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUTSLOPEPOINTSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //发送切坡点手机短信
        @JavascriptInterface
        public void SendCutSlopePointSMS( String ridColl, String roleColl, String codeColl, String msg, String notes ) {
            // Unlike the other calls, this one builds a form body for a POST to a fixed URL. The
            // encrypted login id goes in the "id" field and each value is inserted unchanged, so
            // the body holds exactly the text the page passed.
            String arguments = String.format(
                "id=%s&ridcoll=%s&rolecoll=%s&codecoll=%s&msg=%s&notes=%s",
                CommonFunction.EncryptLoginID(),
                ridColl, roleColl, codeColl, msg, notes
            );

            // The address and the body are passed separately; with no callback name supplied, the
            // method name is used.
            PostInterfaceData( mSetDataToJsHandler, ConstantDefine.SENDCUTSLOPEPOINTSMS_FUNC_URL, 
            arguments, "SendCutSlopePointSMS");
        }

        //发送切坡点手机短信
        @JavascriptInterface
        public void SendCutSlopePointSMS( String callbackfuncname, String ridColl, String roleColl, String codeColl, String msg, String notes ) {
            // Same body layout as the overload above.
            String arguments = String.format(
                "id=%s&ridcoll=%s&rolecoll=%s&codecoll=%s&msg=%s&notes=%s",
                CommonFunction.EncryptLoginID(),
                ridColl, roleColl, codeColl, msg, notes
            );

            // Posted like the overload above, but the result goes to the page's chosen callback.
            PostInterfaceData( mSetDataToJsHandler, ConstantDefine.SENDCUTSLOPEPOINTSMS_FUNC_URL,
            arguments, callbackfuncname );
        }

        //获得区域的值班人员列表
        @JavascriptInterface
        public void GetOfficePeopleList() {
            // Login id only.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETOFFICEPEOPLELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), "GetOfficePeopleList" );
        }

        //获得区域的值班人员列表
        @JavascriptInterface
        public void GetOfficePeopleList( String callbackfuncname ) {
            // Same query with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETOFFICEPEOPLELIST_FUNC_URL,
                            CommonFunction.EncryptLoginID()
                    ), callbackfuncname );
        }

        //发送值班人员自定义短信
        @JavascriptInterface
        public void SendOfficePeopleSMS( String okcodes, String smscontent ) {
            // okcodes and smscontent follow the login id in that order.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDOFFICEPEOPLESMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            okcodes, smscontent
                    ), "SendOfficePeopleSMS" );
        }

        //发送值班人员自定义短信
        @JavascriptInterface
        public void SendOfficePeopleSMS( String callbackfuncname, String okcodes, String smscontent ) {
            // Callback name first, then okcodes and smscontent.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.SENDOFFICEPEOPLESMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            okcodes, smscontent
                    ), callbackfuncname );
        }

        //重发自定义短信失败的短信内容
        @JavascriptInterface
        public void RepeatCustomSendFailSMS( String smsbusinessid ) {
            // One identifier after the login id.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.REPEATCUSTOMSENDFAILSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), "RepeatCustomSendFailSMS" );
        }

        //重发自定义短信失败的短信内容
        @JavascriptInterface
        public void RepeatCustomSendFailSMS( String callbackfuncname, String smsbusinessid ) {
            // Same resend with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.REPEATCUSTOMSENDFAILSMS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), callbackfuncname );
        }

        //获得自定义短信的发送统计列表
        @JavascriptInterface
        public void GetNewSendSMSStatistics( String pageindex, String pagesize ) {
            // pageindex and pagesize follow the login id.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            pageindex, pagesize
                    ), "GetNewSendSMSStatistics" );
        }

        //获得自定义短信的发送统计列表
        @JavascriptInterface
        public void GetNewSendSMSStatistics( String callbackfuncname, String pageindex, String pagesize ) {
            // Callback name first, then the two paging values.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETNEWSENDSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            pageindex, pagesize
                    ), callbackfuncname );
        }

        //获得自定义短信详细发送内容
        @JavascriptInterface
        public void GetSendSMSStatistics( String smsbusinessid ) {
            // One identifier after the login id; it uses a different template from
            // GetNewSendSMSStatistics.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETSENDSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), "GetSendSMSStatistics" );
        }

        //获得自定义短信详细发送内容
        @JavascriptInterface
        public void GetSendSMSStatistics( String callbackfuncname, String smsbusinessid ) {
            // Same request with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETSENDSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), callbackfuncname );
        }

        //获得自定义短信工作内容
        @JavascriptInterface
        public void GetWorkSMSStatistics( String smsbusinessid ) {
            // Same single-identifier shape, with the work-SMS template.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETWORKSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), "GetWorkSMSStatistics" );
        }

        //获得自定义短信工作内容
        @JavascriptInterface
        public void GetWorkSMSStatistics( String callbackfuncname, String smsbusinessid ) {
            // Same request with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETWORKSMSSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            smsbusinessid
                    ), callbackfuncname );
        }

        //获得自定义短信模版信息
        @JavascriptInterface
        public void GetCustomSMSTempLates( String sendsmstype ) {
            // sendsmstype is the only value after the login id.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUSTOMSMSTEMPLATES_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            sendsmstype
                    ), "GetCustomSMSTempLates" );
        }

        //获得自定义短信模版信息
        @JavascriptInterface
        public void GetCustomSMSTempLates( String callbackfuncname, String sendsmstype ) {
            // Same request with the page's callback name.
            GetInterfaceData( mSetDataToJsHandler,
                    String.format(
                            ConstantDefine.GETCUSTOMSMSTEMPLATES_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            sendsmstype
                    ), callbackfuncname );
        }

        //打开合计图层返回的灾害点详细位置
        @JavascriptInterface
        public void OpenDisasterPos( String gno ) {
            // Same mIntent guard as the icon: while a child screen is open, the call only shows
            // the busy toast.
            if ( mIntent == null ) {
                try {
                    // Looks the point up in the last stored result text, which must be an object
                    // with a "DisasterPointRows" array. Malformed or missing data throws and ends
                    // in the toast below.
                    JSONObject jo = new JSONObject( ConstantDefine._getReturnResultJSONString );
                    JSONArray ja = jo.getJSONArray( "DisasterPointRows" );
                    Boolean hasfind = false;
                    // Linear search for the first row whose "GNo" string equals gno exactly, so
                    // "A12" does not match "a12". The matching row is passed on through the static
                    // _transJSONObject.
                    for ( int i = 0; i < ja.length(); i ++ ) {
                        JSONObject joRow = ja.getJSONObject( i );
                        if ( joRow.getString( "GNo" ).equals( gno ) ) {
                            hasfind = true;
                            ConstantDefine._transJSONObject = ja.getJSONObject( i );
                            break;
                        }
                    }

                    if ( !hasfind ) {
                        // No match becomes an exception, so the same catch shows its message as a
                        // toast.
                        throw new Exception( "无法找到数据" );
                    }

                    // mIntent is set only after a successful lookup, so a failed search leaves the
                    // guard open.
                    mIntent = new Intent( NewestAlarmActivity.this, DisasterPositionActivity.class );
                    mIntent.putExtra( "geono", gno );
                    // Request code 100, like the icon; onActivityResult clears mIntent whatever
                    // comes back.
                    NewestAlarmActivity.this.startActivityForResult( mIntent, 100 );
                }
                catch ( Exception e )
                {
                    // Shows either the not-found message or the JSON parser's message.
                    Toast.makeText( NewestAlarmActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            else {
                Toast.makeText( NewestAlarmActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        //从当前Activiyt打开一个新的WebView
        @JavascriptInterface
        public void LoadUrl( String url ) {
            // Opens the url in a separate WebViewActivity with closeflag "1". LoadFile does the
            // same with "0"; both use request code 19 and the mIntent guard.
            if ( mIntent == null ) {
                mIntent = new Intent( NewestAlarmActivity.this, WebViewActivity.class );
                Bundle bundle = new Bundle();
                //关闭按钮控制标识
                bundle.putString( "Url", url );
                bundle.putString( "closeflag", "1" );
                mIntent.putExtras( bundle );
                // 设置Intent的返回界面
                NewestAlarmActivity.this.startActivityForResult( mIntent, 19 );
            } else {
                Toast.makeText( NewestAlarmActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        }

        //从当前Activiyt打开一个新的WebView
        @JavascriptInterface
        public void LoadFile( String Url ) {
            // Same as LoadUrl except for closeflag "0".
            if ( mIntent == null ) {
                mIntent = new Intent( NewestAlarmActivity.this, WebViewActivity.class );
                Bundle bundle = new Bundle();
                //关闭按钮控制标识
                bundle.putString( "Url", Url );
                bundle.putString( "closeflag", "0" );
                mIntent.putExtras( bundle );
                // 设置Intent的返回界面
                NewestAlarmActivity.this.startActivityForResult( mIntent, 19 );
            } else {
                Toast.makeText( NewestAlarmActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT ).show();
            }
        }

        // 通过Js关闭打开的WebView
        @JavascriptInterface
        public void CloseWindow() {
            // Finishes this activity; onDestroy still runs its cleanup.
            NewestAlarmActivity.this.finish();
        }

        //提示信息
        @JavascriptInterface
        public void ShowHint( String msg ) {
            Toast.makeText( NewestAlarmActivity.this, msg, Toast.LENGTH_SHORT).show();
        }

        // 获取当前坐标
        @JavascriptInterface
        public void GetCoord() {
            // Each call asks for one fix, because once-location was set in onCreate. The position
            // goes to mLocationListener and is not returned by this method.
            mLocationClient.startLocation();
        }

        //调用当前设备的摄像头进行拍照
        @JavascriptInterface
        public void TakePhoto() {
            //检查SD卡写权限、使用摄像头权限、写设置权限
            ActivityCompat.requestPermissions(NewestAlarmActivity.this,new String[]{ permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA, permission.WRITE_SETTINGS},1);
            //获取外部存储dir地址
            //拍照后原图放到文件夹中
            File outputImage = new File( Environment.getExternalStorageDirectory(),"gdAlarmService/images");
            // The permission request above returns without waiting for an answer, so the folder is
            // created at once; mkdirs also creates missing parent folders.
            if ( !outputImage.exists() ) {
                outputImage.mkdirs();
            }

            // A random name from CommonFunction.getRandomNo; if a file with that name already
            // exists, it is deleted so the camera writes a fresh one.
            outputImage = new File( outputImage, CommonFunction.getRandomNo() + ".jpg" );
            if ( outputImage.exists() ) {
                outputImage.delete();
            }
            //将File转换为Uri
            mTakePhoneUri = Uri.fromFile( outputImage );
            //通过FileProvider共享文件
            Uri imageUri = FileProvider.getUriForFile( NewestAlarmActivity.this, "gd.com.getting.gt.gdappframe.android.fileprovider", outputImage);
            //拍照后缩略图放到软件目录中
            outputImage = new File( getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg" );
            if ( outputImage.exists() ) {
                outputImage.delete();
            }
            mTakePhoneThumbnailUri = Uri.fromFile( outputImage );

            // Request code 1000; onActivityResult tells photo from video by file suffix, not by
            // this code.
            Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
            //将拍照所得图片的Uri与Intent相关联，实现图片的输出
            intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
            NewestAlarmActivity.this.startActivityForResult( intent, 1000 );
        }

        //调用当前设备的摄像头进行录像
        @JavascriptInterface
        public void TakeCamera() {
            //检查SD卡写权限、使用摄像头权限、写设置权限
            ActivityCompat.requestPermissions(NewestAlarmActivity.this,new String[]{permission.WRITE_EXTERNAL_STORAGE,permission.CAMERA,permission.WRITE_SETTINGS},1);
            //获取外部存储dir地址
            File outputImage = new File(Environment.getExternalStorageDirectory(),"gdAlarmService/images");
            // Same folder as photos; the video differs only by its .mp4 suffix, which
            // onActivityResult relies on.
            if ( !outputImage.exists() ) {
                outputImage.mkdirs();
            }
            outputImage = new File( outputImage, CommonFunction.getRandomNo() + ".mp4" );
            if ( outputImage.exists() ) {
                outputImage.delete();
            }

            //将File转换为Uri
            mTakePhoneUri = Uri.fromFile( outputImage );
            //通过FileProvider共享文件
            Uri imageUri = FileProvider.getUriForFile( NewestAlarmActivity.this, "gd.com.getting.gt.gdappframe.android.fileprovider", outputImage);
            //拍照后缩略图放到软件目录中
            outputImage = new File( getExternalCacheDir(),CommonFunction.getRandomNo() + ".jpg" );
            if ( outputImage.exists() ) {
                outputImage.delete();
            }
            // Thumbnail path set up as for photos; onActivityResult fills it with a frame from the
            // video.
            mTakePhoneThumbnailUri = Uri.fromFile( outputImage );

            // EXTRA_DURATION_LIMIT is in seconds, so 12 caps recordings at twelve seconds; request
            // code 1001.
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            //录制视频的长度限制为12秒
            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 12);
            //将录像所得视频的Uri与Intent相关联，实现视频的输出
            intent.putExtra( MediaStore.EXTRA_OUTPUT, imageUri );
            NewestAlarmActivity.this.startActivityForResult( intent, 1001 );
        }

        //开始录音
        //返回结果 0:操作失败；1：操作成功
        @JavascriptInterface
        public int RecordVoice() {
            //检查SD卡写权限、录音权限、写设置权限
            ActivityCompat.requestPermissions(NewestAlarmActivity.this,new String[]{permission.WRITE_EXTERNAL_STORAGE,permission.RECORD_AUDIO,permission.WRITE_SETTINGS},1);
            // Stays 0 unless every step up to start succeeds. Only FinishRecordVoice stops the
            // recorder and reports the file.
            int result = 0;
            try {
                //获取外部存储dir地址
                File outputVoice = new File(Environment.getExternalStorageDirectory(),"gdAlarmService/images");
                if ( !outputVoice.exists() ) {
                    outputVoice.mkdirs();
                }
                // Voice files share the images folder and are recognised later by their .m4a
                // suffix, for example in OpenPicture.
                mRecordVoiceFile = new File( outputVoice, CommonFunction.getRandomNo() + ".m4a" );
                if ( mRecordVoiceFile.exists() ) {
                    mRecordVoiceFile.delete();
                }
                // A new recorder for each recording. Its setters must run in this order: audio
                // source, output format, encoder settings and output file, then prepare, then
                // start.
                mMediaRecorder = new MediaRecorder();
                try {
                    // createNewFile throws IOException if the file cannot be created, which lands
                    // in the catch below before the recorder is configured.
                    mRecordVoiceFile.createNewFile();
                    //设置音频录入源
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    //设置音频输出格式
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    //设置音频采样率，44100是目前的标准，但是某些设备仍然支持22050，16000，11025
                    mMediaRecorder.setAudioSamplingRate(44100);
                    //设置音频的编码为AAC
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    //设置音频的比特频率
                    mMediaRecorder.setAudioEncodingBitRate(96000);
                    //设置录制好的音频文件保存路径
                    mMediaRecorder.setOutputFile(mRecordVoiceFile.getAbsolutePath());
                    //准备录制
                    mMediaRecorder.prepare();
                    //开始录制
                    mMediaRecorder.start();
                    // Set only after start returns; a throw anywhere above leaves result at 0.
                    result = 1;
                } catch (Exception e) {
                    // On failure the recorder is released and nulled, so a later FinishRecordVoice
                    // returns at once.
                    Toast.makeText(_webview.getContext(), "录音失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
            catch ( Exception e )
            {
                // Covers failures outside the recorder block, such as resolving the storage
                // folder; result stays 0.
                e.printStackTrace();
            }
            return result;
        }

        //完成录音
        @JavascriptInterface
        public void FinishRecordVoice( String OnlyGet ) {
            // No active recording: there is nothing to stop and nothing to report.
            if ( mMediaRecorder == null ) {
                return;
            }
            //停止录制
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start. The throw is only logged, and the recorder is still released
                // below.
                mMediaRecorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            //释放资源
            mMediaRecorder.release();
            mMediaRecorder = null;

            // OnlyGet "true", in any letter case, stops without telling the page; any other value
            // reports the file. A null OnlyGet throws here, after the recorder has already been
            // released.
            if ( OnlyGet.toLowerCase().equals( "true" ) ) {
                return;
            }

            // Built like the messages OperateHandler expects: code 1, the file address, type "2"
            // for voice and the page function setImage.
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString( "operatecode", "1" );
            //格式如：file://+Uri.toString()
            bundle.putString( "params1", "file://" + mRecordVoiceFile.toString() );
            //格式为0：照片，1：视频，2：语音
            bundle.putString( "params2", "2" );
            bundle.putString( "callbackfuncname", "setImage" );
            msg.setData(bundle);
            // Handed to the main-thread handler because this method runs on the bridge thread and
            // the WebView must be called from its own thread.
            mOperateHandler.sendMessage(msg);
        }

        //打开照片
        @JavascriptInterface
        public void OpenPicture( String picurl ) {
            if ( picurl.toLowerCase().endsWith( "jpg" ) || picurl.toLowerCase().endsWith( "mp4" ) ) {
                String filetype;
                if ( picurl.toLowerCase().endsWith( "jpg" ) ) {
                    filetype = "image/*";
                } else {
                    filetype = "video/mp4";
                }

                Intent intent = new Intent();
                intent.setAction( android.content.Intent.ACTION_VIEW );
                //授予读取Uri的权限
                intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                File file = new File( picurl.replace("file://", ""));
                Uri fileUri = FileProvider.getUriForFile( NewestAlarmActivity.this, "gd.com.getting.gt.gdappframe.android.fileprovider", file);
                intent.setDataAndType( fileUri, filetype );
                // startActivity throws ActivityNotFoundException when no installed app handles the
                // type.
                startActivity( intent );
            } else if ( picurl.toLowerCase().endsWith( "m4a" ) ) {
                // Only the audio branch catches failures; they are logged and nothing opens.
                try {
                    Intent intent = new Intent();
                    intent.setAction( android.content.Intent.ACTION_VIEW );
                    //授予读取Uri的权限
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    //new一个文件，传入文件的路径
                    File file = new File( picurl.replace("file://", "") );
                    Uri fileUri = FileProvider.getUriForFile( NewestAlarmActivity.this, "gd.com.getting.gt.gdappframe.android.fileprovider", file);
                    intent.setDataAndType( fileUri, "audio/m4a" );
                    startActivity( intent );
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            } else {
                // Any other suffix, including a file with no extension, only shows this toast.
                Toast.makeText( _webview.getContext(), "无效文件", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Bound to the main looper, so replies posted from GetRestfulServiceThread's background thread
     * are handled where views may be changed.
     */
    protected Handler mHandler = new Handler( Looper.getMainLooper() ) {
        @Override
        public void handleMessage( Message msg ) {
            // Only what 10, the code given to the request in onCreate, is handled; other messages
            // are ignored.
            if ( 10 == msg.what ) {
                try {
                    // A negative arg1 marks failure, and obj then carries the text to show;
                    // otherwise obj is the JSON reply text.
                    if ( msg.arg1 < 0 ) {
                        Toast.makeText( NewestAlarmActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT ).show();
                    } else {
                        ArrayList<JSONObject> jaBuffer = new ArrayList<JSONObject>();
                        JSONObject joReturn = new JSONObject( msg.obj.toString() );
                        // getJSONObject throws if AlarmAttrInfo is absent. mJSONBuffer then keeps
                        // its old value, the icon is not updated, and the catch only logs.
                        mJSONBuffer = joReturn.getJSONObject( "AlarmAttrInfo" );
                        // AlarmPointRows is read as a string and parsed again into an array in the
                        // static transfer field, which onDestroy clears.
                        ConstantDefine._transJSONArray = new JSONArray( joReturn.getString( "AlarmPointRows" ) );

                        // Icon rule: it is visible only when there is at least one row and the
                        // user holds the right checked here. Three rows without the right, or zero
                        // rows with it, both hide the icon.
                        if ( ConstantDefine._transJSONArray.length() > 0 ) {
                            if ( UserRight.HaveRight( UserRight.RightName.预警预报_最新预警_预警隐患点 ) ) {
                                mMapDisaster.setVisibility( View.VISIBLE );
                            } else {
                                mMapDisaster.setVisibility( View.INVISIBLE );
                            }
                        } else {
                            mMapDisaster.setVisibility( View.INVISIBLE );
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
                // Runs for every what-10 message, success or failure, closing the dialog 2000 ms
                // later; new Handler() here uses the main looper because handleMessage runs on it.
                new Handler().postDelayed( new Runnable() {
                            public void run() {
                                mLoadDataProgress.closeProgress();
                            }
                        },
                        2000 );
            }
        }
    };
}
