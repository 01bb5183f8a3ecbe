/*
 * Shows one field-inspection record of a geological hazard point. The record is requested as JSON
 * on a background thread, and the reply reaches mHandler on the main thread, which draws the
 * hazard and inspection positions on an AMap view and fills in the text fields and deformation
 * checkboxes. A second worker thread then turns the record's picture, video and voice arrays into
 * rows for MediaListInfoAdapter, and a handler message binds them to the list. Voice rows play
 * through a MediaPlayer while a one-second Timer advances the progress shown on screen. The audio
 * mode and speakerphone are switched in onCreate and set back in onDestroy.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.MapContainer;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state lives in instance fields shared by the main-thread handler, the button
 * listeners and the worker threads started for the media list and downloads. Messages on mHandler
 * are told apart by msg.what, using the operate codes below. A negative arg1 on any message is
 * treated as an error, and its obj text is shown in a toast.
 */
public class BrowseDisasterInspectInfoActivity extends AppCompatActivity  {
    //region 【UI页面控件对象】
    CheckBox mDeformation1;
    /**
     * The eight deformation checkboxes, counting the one above, only display data: onCreate
     * disables them, and the record handler ticks each one whose Chinese keyword appears anywhere
     * in the record's Deform string.
     */
    CheckBox mDeformation2;
    CheckBox mDeformation3;
    CheckBox mDeformation4;
    CheckBox mDeformation5;
    CheckBox mDeformation6;
    CheckBox mDeformation7;
    CheckBox mDeformation8;
    TextView mNotifyTime;
    TextView mNotifyNotes;
    TextView mDisplayDistance;
    /**
     * Sits inside the scrolling page. After each binding, mHandler passes it with the screen width
     * to AppFunction.SetCustomListViewHeight.
     */
    CustomListView mMediaListView;
    /**
     * Null until the media worker thread has built the rows. The bind message returns early while
     * it is null, and onDestroy sets it back to null so a late bind message or timer tick does
     * nothing. The voice playback code reads it to redraw rows.
     */
    MediaListInfoAdapter mMediaListInfoAdapter;
    //endregion

    //region 【接口类型识别】
    int mGetInspectInfoOperate = 10;
    /**
     * Operate codes sent as msg.what. 10 is the record request, 20 binds the media list, 30 moves
     * the camera to the LatLngBounds.Builder in obj, and 40 is queued by onCreate for the county
     * border. The handler branch for 10 expects the request's reply under the same code.
     */
    int mUpdateMediaListViewOperate = 20;
    int mSetMapCustomFullOperate = 30;
    int mDrawCountyBorderOperate = 40;
    //endregion

    //region 【10. 地图视图区域】
    private MapView mMapView = null;
    /**
     * Taken from mMapView in onCreate before any message is sent. Every marker, circle, polyline
     * and camera move goes through it, so it is set before any handler branch for 10 or 30 can
     * run.
     */
    private AMap mMap = null;
    /**
     * Position in the map style cycle, from 1 to 3 (see onSwitchMapTypeClickListener). It starts
     * at 1 to match the normal map with traffic that onCreate sets up.
     */
    protected int mMapType = 1;
    /**
     * Chooses the framing for the next press of the full-map button. Loading the record already
     * frames both markers, so the value starts at 1. Presses then run 1, 2, 0, 1, …, which frames
     * the inspection marker, then the hazard marker, then both.
     */
    protected int mZoomFullType = 1;
    /**
     * Number of seconds that fills the full voice bar width in getView. A 30-second clip gets half
     * the maximum width, and a clip longer than 60 seconds gets a bar wider than that maximum.
     */
    int mRecordVoiceLength = 60;
    //endregion

    //region 【公共变量】
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null from the moment a child screen is started from here with startActivityForResult
     * until onActivityResult runs. While it is set, a tap on the hazard icon shows a busy toast
     * instead of launching again. onActivityResult resets it for every request code.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Both markers are assigned while the record reply is handled. The full-map button does
     * nothing until both exist.
     */
    Marker mDisasterMarker = null;
    Marker mNotifyMarker = null;
    /**
     * mTimer and mTask drive the progress display of mCurrentMediaListInfo, the voice row now
     * playing. PlayVoice, StopVoice, the timer task itself and onDestroy clear them.
     */
    Timer mTimer = null;
    TimerTask mTask = null;
    MediaListInfo mCurrentMediaListInfo = null;
    AudioManager mAudioManager = null;
    /**
     * At most one player is kept. PlayVoice and StopVoice release the previous instance before
     * anything else, and the completion listener releases it when a clip ends.
     */
    MediaPlayer mMediaPlayer;
    /**
     * Record id read from the launching Intent's "pid" extra. It is formatted into the request
     * URL, so a missing extra appears there as the text "null".
     */
    String mSelectPID = "";
    /**
     * Tracks the speakerphone state this screen has set. It starts true to match
     * setSpeakerphoneOn(true) in onCreate, and each long press on a voice row flips both this flag
     * and the device setting.
     */
    boolean mIsSpeakerphoneOn = true;
    /**
     * The audio mode and speakerphone state are captured before onCreate changes them and are
     * written back in onDestroy.
     */
    int mPrevAudioMode = AudioManager.MODE_NORMAL;
    boolean mPrevSpeakerphoneOn = false;
    /**
     * Hazard number copied from the record's GNo. It stays empty until the record loads, so a tap
     * on the hazard icon before then throws inside that click handler's try, which only resets
     * mIntent.
     */
    String mGeoNo = "";
    //endregion

    //region 【父类函数】
    @Override
    protected void onCreate(Bundle savedInstanceState){
        // The order matters here. Views, the map, the handler messages and the listeners are all
        // set up first, and the record request is sent last, so its reply finds everything in
        // place.
        super.onCreate(savedInstanceState);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();  //删除Title
        actionBar.hide();
        setContentView(R.layout.activity_browse_disaster_inspect_info);  //指定页面
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //禁止横屏显示
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // Requested with request code 1. The request is asynchronous, so onCreate carries on at
        // once without waiting for the user's answer.
        String[] permissions = { Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS};   //A. 定义权限变量
        ActivityCompat.requestPermissions(this, permissions, 1); //B. 请求权限

        //region 【声明空间变量】
        mMapView = (MapView) findViewById(R.id.map);  //空间管理
        mNotifyTime = (TextView) findViewById(R.id.textview_inspecttime);  //查勘时间
        mNotifyNotes = (TextView) findViewById(R.id.textview_notes);  //查勘备注说明
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);  //媒体结果列表
        mDisplayDistance = (TextView) findViewById(R.id.textview_distance);  //与地图信息点距离
        mDeformation1 = (CheckBox) findViewById(R.id.checkbox_deformation1);  //拉张裂缝
        mDeformation2 = (CheckBox) findViewById(R.id.checkbox_deformation2);  //剪切裂缝
        mDeformation3 = (CheckBox) findViewById(R.id.checkbox_deformation3);  //地面隆起
        mDeformation4 = (CheckBox) findViewById(R.id.checkbox_deformation4);  //地面沉降
        mDeformation5 = (CheckBox) findViewById(R.id.checkbox_deformation5);  //剥、坠落
        mDeformation6 = (CheckBox) findViewById(R.id.checkbox_deformation6);  //树木歪斜
        mDeformation7 = (CheckBox) findViewById(R.id.checkbox_deformation7);  //建筑变形
        mDeformation8 = (CheckBox) findViewById(R.id.checkbox_deformation8);  //冒渗混水
        //endregion

        //设置MapContainer
        MapContainer readmy_map_container = (MapContainer) findViewById(R.id.map_container);
        readmy_map_container.setScrollView((ScrollView) findViewById(R.id.scrollview_list));

        //region 【获取参数】
        mSelectPID = getIntent().getStringExtra("pid");
        //endregion

        //进度条
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        //Disable CheckBox
        mDeformation1.setEnabled(false); mDeformation2.setEnabled(false); mDeformation3.setEnabled(false); mDeformation4.setEnabled(false);
        mDeformation5.setEnabled(false); mDeformation6.setEnabled(false); mDeformation7.setEnabled(false); mDeformation8.setEnabled(false);

        //region 【初始化地图】
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);  //隐藏自带的放大缩小按钮
        // Called with no argument, so it frames the default area taken from the user's region id.
        FullMap();  //全屏地图
        mMap.setTrafficEnabled(true);  //启用路况

        //绘制县级区域边界
        Message DrawCountyBorderMessage = mHandler.obtainMessage();
        DrawCountyBorderMessage.what = mDrawCountyBorderOperate;
        DrawCountyBorderMessage.obj = "";
        mHandler.sendMessage(DrawCountyBorderMessage);

        //设置播放器
        mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);  //声音控制器
        // Saved before any change so onDestroy can put the system audio back as it was.
        mPrevAudioMode = mAudioManager.getMode();
        mPrevSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        // Communication mode is used from Honeycomb on and in-call mode before it. In both cases,
        // voice clips come out of the speakerphone until a long press on a voice row switches the
        // route.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mAudioManager.setSpeakerphoneOn(true);   //默认打开扬声器

        //设置关闭按钮
        Button mCloseButton = (Button)findViewById(R.id.button_close);
        // finish leads to onDestroy, which releases the player and restores the audio settings.
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //切换地图模式
        Button mSwitchMapButton = (Button)findViewById(R.id.button_switchmaptype);
        // The next three buttons cycle the map style, step through the camera framings and turn on
        // the device-location layer.
        mSwitchMapButton.setOnClickListener(onSwitchMapTypeClickListener);

        //全屏地图
        Button mSwitchFullMapButton = (Button)findViewById(R.id.button_switchfullmap);
        mSwitchFullMapButton.setOnClickListener(onSwitchFullMapClickListener);

        //地图上即时定位
        Button mLocatePosButton = (Button)findViewById(R.id.button_locatepos);
        mLocatePosButton.setOnClickListener(onLocatePosClickListener);

        //触摸地图时禁止ScrollView拦截事件
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While a finger is down or moving on the map, the enclosing ScrollView is told
                // not to intercept, so the map pans instead of the page scrolling. ACTION_UP hands
                // control back. Returning false leaves the event to the map view's own handling.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP){
                    ((ScrollView)findViewById(R.id.scrollview_list)).requestDisallowInterceptTouchEvent(false);
                }else {
                    ((ScrollView)findViewById(R.id.scrollview_list)).requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        //语音切换播放声音
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only voice rows switch the output route. The listener returns true for every
                // row, which consumes the long press so no click follows.
                if (((MediaListInfo) mMediaListInfoAdapter.getItem(i)).type.equals("voice")) {
                    mIsSpeakerphoneOn = !mIsSpeakerphoneOn;
                    if ( mIsSpeakerphoneOn ) {
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(BrowseDisasterInspectInfoActivity.this, "声音播放切换为扬声器播放", Toast.LENGTH_SHORT).show();
                    }else{
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(BrowseDisasterInspectInfoActivity.this, "声音播放切换为耳机播放", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        //调整拍摄隐患点位置
        ((ImageView)findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a position screen for the loaded hazard with request code 100. Characters
                // 6 and 7 of the hazard number choose the screen: "51" goes to
                // CutslopePositionActivity and any other pair to DisasterPositionActivity. Both
                // receive the number as "geono". mIntent is set before launching, so a second tap
                // before the result returns only shows the busy toast. If anything throws, mIntent
                // is reset so later taps work again.
                if (mIntent == null) {
                    try {
                        if ( mGeoNo.substring(6, 8).equals("51") ) {
                            mIntent = new Intent(BrowseDisasterInspectInfoActivity.this, CutslopePositionActivity.class);
                            Bundle mbundle = new Bundle();
                            mbundle.putString("geono", mGeoNo);
                            mIntent.putExtras(mbundle);
                            BrowseDisasterInspectInfoActivity.this.startActivityForResult(mIntent, 100);
                        }else {
                            mIntent = new Intent(BrowseDisasterInspectInfoActivity.this, DisasterPositionActivity.class);
                            Bundle mbundle = new Bundle();
                            mbundle.putString("geono", mGeoNo);
                            mIntent.putExtras(mbundle);
                            BrowseDisasterInspectInfoActivity.this.startActivityForResult(mIntent, 100);
                        }
                    } catch (Exception err) {
                        mIntent = null;
                        err.printStackTrace();
                    }
                }else{
                    Toast.makeText(BrowseDisasterInspectInfoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //调用函数
        GetInterfaceData(mGetInspectInfoOperate, String.format(ConstantDefine.GETDISASTERINSPECTPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectPID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the launch guard whatever the request code or result, so coming back from the
        // photo, video or position screens re-enables the hazard icon.
        mIntent = null;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // AMap's MapView needs its host's lifecycle calls passed on to it: onResume and onPause
        // here, onCreate and onDestroy in the methods that own them.
        mMapView.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy(){
        // The map is torn down first. The fields nulled afterwards make late work back off: the
        // bind message returns when the adapter or AppFunction is null, and a timer tick returns
        // when the adapter is null.
        mMapView.onDestroy();
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mMediaListInfoAdapter = null;
        // Cancelling the timer stops any further progress ticks. A tick already queued on the UI
        // thread sees the null adapter and returns.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;
        try {
            // MediaPlayer.stop throws IllegalStateException in states that do not allow it, which
            // is why the release sits inside a try.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();     //重置多媒体
                mMediaPlayer.release();   //释放资源
                mMediaPlayer = null;
            }
        }catch (Exception err){
            err.printStackTrace();
        }
        if (mAudioManager != null) {
            // Puts back the speakerphone state and audio mode saved in onCreate.
            mAudioManager.setSpeakerphoneOn(mPrevSpeakerphoneOn);
            mAudioManager.setMode(mPrevAudioMode);
        }
    }
    //endregion

    //region 【全屏地图】
    private void FullMap(String... TypeParams) {
        // Frames a preset area on the map. With no argument, the key is the first six characters
        // of the user's region id followed by six zeros; a passed argument replaces it. The first
        // GuestInfoDefine.defaultLoLa row whose column 0 equals the key supplies two corners,
        // reading columns 1 and 3 as longitudes and 2 and 4 as latitudes. If no row matches, the
        // camera is left alone. A region id shorter than six characters makes substring throw.
        String FullType = ConstantDefine._userRegionID.substring(0, 6) + "000000";  //默认值
        if (TypeParams != null && TypeParams.length > 0) {
            FullType = TypeParams[0];
        }
        for(int n=0; n<GuestInfoDefine.defaultLoLa.length; n++){
            if (GuestInfoDefine.defaultLoLa[n][0].equals(FullType)) {
                LatLngBounds.Builder customBuilder = new LatLngBounds.Builder();
                // LatLng takes latitude first, hence column 2 before column 1 and column 4 before
                // column 3.
                customBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[n][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[n][1])));
                customBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[n][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[n][3])));
                // The camera move goes through message 30, the same path the full-map button and
                // the record handler use, so it happens when the main looper reaches the message.
                Message SetMapCustomFullMessage = mHandler.obtainMessage();
                SetMapCustomFullMessage.what = mSetMapCustomFullOperate;
                SetMapCustomFullMessage.obj = customBuilder;
                mHandler.sendMessage(SetMapCustomFullMessage);
                break;
            }
        }
    }
    //endregion

    //region 【切换地图模式】
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // Advances 1 → 2 → 3 → 1, which gives the normal map with traffic, then satellite
            // without traffic, then satellite with traffic. The counter starts at 1, so the first
            // press shows satellite without traffic.
            mMapType++;
            if(mMapType>3) {
                mMapType = 1;
            }
            switch (mMapType){
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    mMap.setTrafficEnabled(true);
                    break;
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(false);
                    break;
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(true);
                    break;
            }
        }
    };
    //endregion

    //region 【最佳地图显示位置】
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            // There is nothing to frame until the record handler has placed both markers.
            if (mDisasterMarker == null || mNotifyMarker == null) {
                return;
            }
            // Wraps the counter once it has passed 2. For example, after the presses that framed
            // the inspection marker (1) and the hazard marker (2), the counter reads 3 and is
            // reset to 0, which frames both.
            if (mZoomFullType > 2) {
                mZoomFullType = 0;
            }
            LatLngBounds.Builder customBuilder = new LatLngBounds.Builder();
            switch(mZoomFullType) {
                case 0:
                    customBuilder.include(mDisasterMarker.getPosition());
                    customBuilder.include(mNotifyMarker.getPosition());
                break;
                case 1:
                    customBuilder.include(mNotifyMarker.getPosition());
                break;
                case 2:
                    customBuilder.include(mDisasterMarker.getPosition());
                break;
            }
            // The counter is advanced only after the bounds are posted, so the value read at the
            // top of this method is the framing shown now.
            Message ShowDrawPositionMessage = mHandler.obtainMessage();
            ShowDrawPositionMessage.what = mSetMapCustomFullOperate;
            ShowDrawPositionMessage.obj = customBuilder;
            mHandler.sendMessage(ShowDrawPositionMessage);
            mZoomFullType++;
        }
    };
    //endregion

    //region 【即时定位】
    View.OnClickListener onLocatePosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view){
            locatePos();
        }
    };
    //endregion

    //region 【消息处理】
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. A negative arg1 on any message means the request failed: the
        // overlay is closed and the text in obj is shown. Otherwise msg.what picks the branch.
        public void handleMessage(Message msg) {
            //判断有无连接错误提示
            if (msg.arg1 < 0) {
                //关闭进度条
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(BrowseDisasterInspectInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else {
                //判断操作类型
                if (mSetMapCustomFullOperate == msg.what) {
                    LatLngBounds.Builder customBuilder = (LatLngBounds.Builder)msg.obj;
                    // The 100 is padding in pixels around the bounds, which keeps markers at the
                    // edge of the bounds on screen.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(customBuilder.build(), 100));  //按照给定的边界屏幕刚好能放得下
                }else if (mGetInspectInfoOperate == msg.what) {
                    // Every step from parsing to attaching the icon listeners runs in one try. A
                    // missing key, a short GNo or a short time string stops the rest of the screen
                    // from filling, and the catch closes the overlay.
                    try {
                        //判断页面状态
                        if (msg.arg1 < 0) {
                            throw new Exception("读取数据出错");
                        }else {
                            //加载隐患位置信息
                            JSONObject json_Result = new JSONObject(msg.obj.toString());
                            // The record stores GPS coordinates. The conversion helper is called
                            // latitude first, and its result is read as [latitude, longitude], the
                            // order LatLng uses.
                            double Lo84 = json_Result.getDouble("Lo");
                            double La84 = json_Result.getDouble("La");
                            double[] lolaDev = TransLoLaUtil.gps84_To_Gcj02(La84, Lo84);  //地图上显示的都是火星坐标
                            Bitmap zoomMarker = null;
                            // Characters 6 and 7 of GNo pick the hazard icon. The pairs 00 through
                            // 06 each have their own drawable, and any other pair gets the
                            // cut-slope icon. A GNo shorter than eight characters throws here.
                            if (json_Result.getString("GNo").substring(6, 8).equals("00")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("01")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("02")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("03")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("04")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("05")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("06")) {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));
                            }else {
                                zoomMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.cutslope));
                            }
                            // The decoded bitmap is wrapped as a marker icon and placed at the
                            // converted position, not at the raw GPS values.
                            BitmapDescriptor pinMarker = BitmapDescriptorFactory.fromBitmap(zoomMarker);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(pinMarker).position(new LatLng(lolaDev[0], lolaDev[1]));
                            mDisasterMarker = mMap.addMarker(markerOptions);
                            // Anchored at the icon's centre, so the icon sits over the point
                            // itself.
                            mDisasterMarker.setAnchor(0.5f, 0.5f);  //中心位置
                            mDisasterMarker.setVisible(true);

                            //画上警戒范围
                            LatLng latLngc1 = new LatLng(lolaDev[0], lolaDev[1]);
                            mMap.addCircle(new CircleOptions().center(latLngc1).radius(100)
                                    .fillColor(Color.argb(0, 1, 1, 1))
                                    .strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
                            mMap.addCircle(new CircleOptions().center(latLngc1).radius(200)
                                    .fillColor(Color.argb(0, 1, 1, 1))
                                    .strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
                            mMap.addCircle(new CircleOptions().center(latLngc1).radius(500)
                                    .fillColor(Color.argb(0, 1, 1, 1))
                                    .strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
                            mMap.addCircle(new CircleOptions().center(latLngc1).radius(1000)
                                    .fillColor(Color.argb(0, 1, 1, 1))
                                    .strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
                            mMap.addCircle(new CircleOptions().center(latLngc1).radius(10000)
                                    .fillColor(Color.argb(0, 1, 1, 1))
                                    .strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));

                            //加载查勘位置信息
                            double ILo84 = json_Result.getDouble("ILo");
                            double ILa84 = json_Result.getDouble("ILa");
                            double[] ILolaDev = TransLoLaUtil.gps84_To_Gcj02(ILa84, ILo84);  //地图上显示的都是火星坐标
                            Bitmap zoomNotifyMarker = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.whiteinspect));
                            BitmapDescriptor pinNotifyMarker = BitmapDescriptorFactory.fromBitmap(zoomNotifyMarker);
                            MarkerOptions markerNotifyOptions = new MarkerOptions();
                            markerNotifyOptions.icon(pinNotifyMarker).position(new LatLng(ILolaDev[0], ILolaDev[1]));
                            mNotifyMarker = mMap.addMarker(markerNotifyOptions);
                            mNotifyMarker.setAnchor(0.5f, 0.5f);  // 中心位置
                            mNotifyMarker.setVisible(true);

                            // A dashed blue line joins the two markers, and the camera is framed
                            // on both through message 30. That is why mZoomFullType starts past
                            // this view.
                            List<LatLng> points = new ArrayList<LatLng>();
                            points.add(mDisasterMarker.getPosition());
                            points.add(mNotifyMarker.getPosition());
                            mMap.addPolyline(new PolylineOptions().
                                    transparency(0.5f).addAll(points).width(5).setDottedLine(true).color(Color.argb(255, 1, 1, 255)));
                            LatLngBounds.Builder customBuilder = new LatLngBounds.Builder();
                            customBuilder.include(mDisasterMarker.getPosition());
                            customBuilder.include(mNotifyMarker.getPosition());
                            Message ShowDrawPositionMessage = mHandler.obtainMessage();
                            ShowDrawPositionMessage.what = mSetMapCustomFullOperate;
                            ShowDrawPositionMessage.obj = customBuilder;
                            mHandler.sendMessage(ShowDrawPositionMessage);

                            //加载复制信息点主要信息功能
                            TextView GeoNo = (TextView)findViewById(R.id.textview_geono);
                            GeoNo.setText(json_Result.getString("GNo"));
                            ((ImageView)findViewById(R.id.imageview_copy)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        String CopyText = "统一编号:" + json_Result.getString("GNo") + "\n";
                                        CopyText = CopyText + "名称:" + json_Result.getString("Name") + "\n";
                                        CopyText = CopyText + "位置:" + json_Result.getString("BelongCounty") + json_Result.getString("BelongTown")
                                                + json_Result.getString("BelongVillage") + "\n" + json_Result.getString("GroupName")
                                                + "\n" + json_Result.getString("Location") + "\n";
                                        CopyText = CopyText + "经纬度:" + json_Result.getString("Lo") + "，" + json_Result.getString("La");
                                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                        cmb.setPrimaryClip( ClipData.newPlainText(null, CopyText) );
                                        Toast.makeText(BrowseDisasterInspectInfoActivity.this, "已复制，可通过微信、QQ等方式向他人分享隐患点信息", Toast.LENGTH_SHORT).show();
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                            // Only reached when every step above succeeded, so the hazard icon's
                            // click needs a fully loaded record.
                            mGeoNo = json_Result.getString("GNo");  //传递编号

                            //加载基本信息
                            if (json_Result.getString("GNo").substring(6, 8).equals("00")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                                ((TextView)findViewById(R.id.textview_name)).setText("不稳定斜坡" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("01")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                                ((TextView)findViewById(R.id.textview_name)).setText("滑坡" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("02")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                                ((TextView)findViewById(R.id.textview_name)).setText("崩塌" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("03")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                                ((TextView)findViewById(R.id.textview_name)).setText("泥石流" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("04")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                                ((TextView)findViewById(R.id.textview_name)).setText("地面塌陷" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("05")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                                ((TextView)findViewById(R.id.textview_name)).setText("地裂缝" + ":" + json_Result.getString("Name"));
                            }else if (json_Result.getString("GNo").substring(6, 8).equals("06")) {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                                ((TextView)findViewById(R.id.textview_name)).setText("地面沉降" + ":" + json_Result.getString("Name"));
                            }else {
                                ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                                ((TextView)findViewById(R.id.textview_name)).setText("削坡建房" + ":" + json_Result.getString("Name"));
                            }
                            ((TextView)findViewById(R.id.textview_location)).setText( json_Result.getString("BelongCounty") + json_Result.getString("BelongTown")
                                    + json_Result.getString("BelongVillage") + json_Result.getString("GroupName") + json_Result.getString("Location") );

                            //加载导航功能
                            ((ImageView)findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        mGuideToMap.StartGuide(BrowseDisasterInspectInfoActivity.this,
                                                json_Result.getString("BelongCounty") + json_Result.getString("BelongTown") +
                                                        json_Result.getString("BelongVillage") + json_Result.getString("Name"),
                                                json_Result.getDouble("Lo"), json_Result.getDouble("La"));
                                    }catch(Exception err) {
                                        err.printStackTrace();
                                    }
                                }
                            });
                            ((TextView)findViewById(R.id.textview_createtime)).setText(json_Result.getString("CTime").substring(0, 4) + "年"
                                    + json_Result.getString("CTime").substring(5, 7) + "月"
                                    + json_Result.getString("CTime").substring(8, 10) + "日 "
                                    + json_Result.getString("CTime").substring(11, 16));
                            ((TextView)findViewById(R.id.textview_endtime)).setText(json_Result.getString("ETime").substring(0, 4) + "年"
                                    + json_Result.getString("ETime").substring(5, 7) + "月"
                                    + json_Result.getString("ETime").substring(8, 10) + "日 "
                                    + json_Result.getString("ETime").substring(11, 16));
                            ((TextView)findViewById(R.id.textview_inspecttime)).setText(json_Result.getString("ITime").substring(0, 4) + "年"
                                    + json_Result.getString("ITime").substring(5, 7) + "月"
                                    + json_Result.getString("ITime").substring(8, 10) + "日 "
                                    + json_Result.getString("ITime").substring(11, 16));
                            // Distance picks the badge. Below 100 gets the good icon, above 1000
                            // the error icon, and 100 to 1000 inclusive the middle icon. For
                            // example, exactly 1000 gets the middle badge, yet the step below
                            // writes it as 1.0km.
                            double distance = json_Result.getDouble("Distance");
                            if (distance < 100) {
                                ((ImageView)findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distancegood));
                            }else if (distance > 1000){
                                ((ImageView)findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distanceerr));
                            }else{
                                ((ImageView)findViewById(R.id.imageview_good)).setImageDrawable(getDrawable(R.drawable.distanceok));
                            }
                            String distance_text = "";
                            // Below 1000 the double is printed as it is, so 85 shows as "85.0m".
                            // From 1000 upward it is divided by 1000 and kept to one decimal, so
                            // 1234 shows as "1.2km".
                            if (distance < 1000) {
                                distance_text = String.valueOf(distance) + "m";
                            }else{ //单位统一为公里
                                DecimalFormat decimalFormat=new DecimalFormat("0.0");//保留1位小数
                                distance_text = decimalFormat.format(distance/1000) + "km";
                            }
                            ((TextView)findViewById(R.id.textview_distance)).setText(distance_text);
                            ((TextView)findViewById(R.id.textview_notes)).setText(json_Result.getString("Describe"));
                            ((TextView)findViewById(R.id.textview_userinfo)).setText(json_Result.getString("DutyRealName") + ":" + json_Result.getString("DutyMobile"));
                            // Captured for the phone icon. ACTION_DIAL only opens the dialer with
                            // the number filled in; it does not place the call.
                            final String mobile = json_Result.getString("DutyMobile");
                            ((ImageView)findViewById(R.id.imageview_mobile)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intre = new Intent(Intent.ACTION_DIAL);
                                    intre.setData(Uri.parse("tel:"+ mobile));
                                    startActivity(intre);
                                }
                            });

                            //加载形变数据CheckBox
                            String DeformationInfos = json_Result.getString("Deform");
                            if (DeformationInfos.indexOf("拉张裂缝") >= 0) { mDeformation1.setChecked(true); }else{ mDeformation1.setChecked(false); }
                            if (DeformationInfos.indexOf("剪切裂缝") >= 0) { mDeformation2.setChecked(true); }else{ mDeformation2.setChecked(false); }
                            if (DeformationInfos.indexOf("地面隆起") >= 0) { mDeformation3.setChecked(true); }else{ mDeformation3.setChecked(false); }
                            if (DeformationInfos.indexOf("地面沉降") >= 0) { mDeformation4.setChecked(true); }else{ mDeformation4.setChecked(false); }
                            if (DeformationInfos.indexOf("剥、坠落") >= 0) { mDeformation5.setChecked(true); }else{ mDeformation5.setChecked(false); }
                            if (DeformationInfos.indexOf("树木歪斜") >= 0) { mDeformation6.setChecked(true); }else{ mDeformation6.setChecked(false); }
                            if (DeformationInfos.indexOf("建筑变形") >= 0) { mDeformation7.setChecked(true); }else{ mDeformation7.setChecked(false); }
                            if (DeformationInfos.indexOf("冒渗混水") >= 0) { mDeformation8.setChecked(true); }else{ mDeformation8.setChecked(false); }

                            //加载多媒体列表
                            Thread MediaListThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        List<MediaPicAndVideoTempInfo> listData = new ArrayList<MediaPicAndVideoTempInfo>();

                                        //图片
                                        JSONArray jsonArray_Picture = json_Result.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                        JSONArray jsonArray_PictureSmallPic = json_Result.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                        for (int n = 0; n < jsonArray_Picture.length(); n++) {
                                            JSONObject jsonObject = jsonArray_Picture.getJSONObject(n);
                                            MediaPicAndVideoTempInfo temp = new MediaPicAndVideoTempInfo();
                                            temp.id = jsonObject.getString("MNo");
                                            temp.type = "picture";
                                            temp.url = jsonObject.getString("Url");
                                            temp.bitmap = mAppFunction.GetBitmap(jsonArray_PictureSmallPic.getJSONObject(n).getString("Url"));
                                            listData.add(temp);
                                        }

                                        //视频
                                        JSONArray jsonArray_Video = json_Result.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                        JSONArray jsonArray_VideoSmallPic = json_Result.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                        for (int n = 0; n < jsonArray_Video.length(); n++) {
                                            JSONObject jsonObject = jsonArray_Video.getJSONObject(n);
                                            MediaPicAndVideoTempInfo temp = new MediaPicAndVideoTempInfo();
                                            temp.id = jsonObject.getString("MNo");
                                            temp.type = "video";
                                            // Only video items carry a length. Pictures keep a
                                            // duration of 0, which getView never shows for them.
                                            temp.totalvideosecond = jsonObject.getInt("Length");
                                            temp.url = jsonObject.getString("Url");
                                            temp.bitmap = mAppFunction.GetBitmap(jsonArray_VideoSmallPic.getJSONObject(n).getString("Url"));
                                            listData.add(temp);
                                        }

                                        //合并处理
                                        List<MediaListInfo> vlistData = new ArrayList<MediaListInfo>();
                                        // Pictures come first, then videos, packed two to a row.
                                        // For example, three pictures and two videos give five
                                        // items and three rows: (p1, p2), (p3, v1) and (v2,
                                        // empty). An empty second slot keeps type2 empty, so
                                        // getView draws nothing there.
                                        for(int n = 0; n < listData.size(); n = n + 2) {  //图片和视频的合并处理
                                            MediaListInfo temp = new MediaListInfo();
                                            temp.id1 = listData.get(n).id;
                                            temp.type1 = listData.get(n).type;
                                            temp.totalvideosecond1 = listData.get(n).totalvideosecond;
                                            temp.url1 = listData.get(n).url;
                                            temp.bitmap1 = listData.get(n).bitmap;
                                            if ( (n + 1) < listData.size()) {
                                                temp.id2 = listData.get(n+1).id;
                                                temp.type2 = listData.get(n+1).type;
                                                temp.totalvideosecond2 = listData.get(n+1).totalvideosecond;
                                                temp.url2 = listData.get(n+1).url;
                                                temp.bitmap2 = listData.get(n+1).bitmap;
                                            }
                                            vlistData.add(temp);
                                        }

                                        //语音
                                        JSONArray jsonArray_Voice = json_Result.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                        // Each voice clip gets a row of its own after the paired
                                        // rows. Voice rows use the unsuffixed fields, which
                                        // getView reads for voice.
                                        JSONArray jsonArray_VoiceSmallPic = json_Result.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                        for(int n = 0; n < jsonArray_Voice.length(); n++) {
                                            JSONObject jsonObject = jsonArray_Voice.getJSONObject(n);
                                            MediaListInfo temp = new MediaListInfo();
                                            temp.id = jsonObject.getString("MNo");
                                            temp.type = "voice";
                                            temp.totalvoicesecond = jsonObject.getInt("Length");
                                            temp.url = jsonObject.getString("Url");
                                            vlistData.add(temp);
                                        }

                                        //展示
                                        mMediaListInfoAdapter = new MediaListInfoAdapter(vlistData);
                                        Message msg = mHandler.obtainMessage();
                                        msg.what = mUpdateMediaListViewOperate;
                                        msg.obj = "";
                                        msg.arg1 = 1;
                                        mHandler.sendMessage(msg); //更新页面状态
                                    }catch (Exception err){
                                        err.printStackTrace();
                                    }
                                        //关闭进度条
                                    if (mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            });
                            MediaListThread.start();
                        }
                    }catch (Exception err){
                        err.printStackTrace();
                        //关闭进度条
                        if (mLoadDataProgress.isShow()) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                }else if (mUpdateMediaListViewOperate == msg.what) {
                    // Skipped once onDestroy has cleared these fields, or when the list build
                    // never produced an adapter.
                    if (mMediaListInfoAdapter == null || mAppFunction == null) {
                        return;
                    }
                    ((ScrollView)findViewById(R.id.scrollview_list)).post(new Runnable() {
                        @Override
                        public void run() {  // 让ScrollView恢复在顶部
                            ((ScrollView)findViewById(R.id.scrollview_list)).fullScroll(View.FOCUS_UP);

                        }
                    });
                    mMediaListView.setAdapter(mMediaListInfoAdapter);
                    mMediaListInfoAdapter.notifyDataSetChanged();
                    // The list's height is set from the screen width after the data is in place,
                    // because the row content decides it.
                    mAppFunction.SetCustomListViewHeight(mMediaListView, BrowseDisasterInspectInfoActivity.this.getWindowManager().getDefaultDisplay().getWidth());
                }
            }
        }
    };
    //endregion

    //region 【即时定位】
    private void locatePos() {
        // Shows the device position with the locateflag icon and a transparent accuracy circle.
        // The numeric location types are passed to AMap unchanged.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag))));
        mMap.setMyLocationType(1);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setMyLocationEnabled(true);
    }
    //endregion

    //region 【播放图片】
    public void PlayPhoto(String file){
        // Opens PlayPhotoActivity with request code 19. Setting mIntent also blocks the hazard
        // icon until onActivityResult runs. After a download, this method is called from the
        // downloading worker thread.
        mIntent = new Intent(BrowseDisasterInspectInfoActivity.this, PlayPhotoActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putString("file", file);  //文件名路径
        mIntent.putExtras(mbundle);
        BrowseDisasterInspectInfoActivity.this.startActivityForResult(mIntent, 19);  //更新页面
    }
    //endregion

    //region 【播放视频】
    public void PlayVideo(String url){
        // Receives a local path when the row has one and the remote Url otherwise, under the "Url"
        // extra, with the same request code and mIntent guard as PlayPhoto.
        mIntent = new Intent(BrowseDisasterInspectInfoActivity.this, PlayVideoActivity.class);
        Bundle mbundle = new Bundle();
        mbundle.putString("Url", url);  //视频文件路径或地址
        mIntent.putExtras(mbundle);
        BrowseDisasterInspectInfoActivity.this.startActivityForResult(mIntent, 19);  //更新页面
    }
    //endregion

    //region 【播放语音】
    public void PlayVoice(String file, final MediaListInfo info){
        // Plays file and ties the progress display to info. First any old timer is stopped, the
        // previously playing row is cleared and the old player released. Then a new player is
        // prepared and started synchronously. Only after start succeeds does info become the
        // current row and a timer start, ticking at once and then every second. Progress is
        // counted by the timer, not read from the player.
        try{
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo = null;
            }
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();     //重置多媒体
                mMediaPlayer.release();   //释放资源
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            // When playback ends, the player releases itself. The progress display ends
            // separately, when the timer count reaches totalvoicesecond.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();     // 重置多媒体
                    mMediaPlayer.release();   // 释放资源
                    mMediaPlayer = null;
                }
            });
            mMediaPlayer.setDataSource(file);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mCurrentMediaListInfo = info;

            //普通的Timer
            mTimer=  new Timer();
            // Each tick hops to the UI thread. A tick left over from an earlier clip finds that
            // info is no longer the current row and does nothing.
            mTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mCurrentMediaListInfo != info || mMediaListInfoAdapter == null) {
                                return;
                            }
                            mCurrentMediaListInfo.isplayvoice = true;
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;
                            // A random level from 0 to 9, clamped to 1–8, picks one of the eight
                            // playvoice icons: 0 becomes 1 and 9 becomes 8.
                            int voicesize = (int)(Math.random()*10);
                            if (voicesize < 1) { voicesize = 1;}
                            if (voicesize > 8) { voicesize = 8;}
                            mCurrentMediaListInfo.currentvoicesize = voicesize;
                            mMediaListInfoAdapter.notifyDataSetChanged();
                            // With a 3-second clip, the ticks at 0, 1 and 2 seconds count 1, 2 and
                            // 3. At the third tick 3 ≥ 3, so the row is reset and redrawn and the
                            // timer cancelled.
                            if (mCurrentMediaListInfo.currentvoicesecond >= mCurrentMediaListInfo.totalvoicesecond) {
                                mCurrentMediaListInfo.isplayvoice = false;
                                mCurrentMediaListInfo.currentvoicesize = 0;
                                mCurrentMediaListInfo.currentvoicesecond = 0;
                                mMediaListInfoAdapter.notifyDataSetChanged();
                                mTimer.cancel();
                                mTimer = null;
                                mTask.cancel();
                                mTask = null;
                                mCurrentMediaListInfo = null;
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTask, 0, 1000);  // 立即开始，每秒执行一次
        }catch (IOException err) {
            Toast.makeText(BrowseDisasterInspectInfoActivity.this, "播放语音失败，信息：" + err.getMessage(), Toast.LENGTH_LONG).show();
            mMediaPlayer.stop();
            mMediaPlayer.reset();     // 重置多媒体
            mMediaPlayer.release();   // 释放资源
            mMediaPlayer = null;
            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
            }
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            mMediaListInfoAdapter.notifyDataSetChanged();
            mCurrentMediaListInfo = null;
        }
    }
    //endregion

    //region 【停止播放语音】
    private void StopVoice(){
        // Stops whatever is playing, resets isplayvoice on every row and not only the current one,
        // then redraws. The voice, picture and video tap handlers all call it first, so opening
        // any medium ends voice playback.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTask.cancel();
            mTask = null;
            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
            }
        }
        for(int n=0; n<mMediaListInfoAdapter.getCount(); n++) {
            ((MediaListInfo) mMediaListInfoAdapter.getItem(n)).isplayvoice = false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;

        //释放资源
        try {
            // The player is released last, after the rows are redrawn. It sits in a try because
            // stop can throw in some player states.
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();     // 重置多媒体
                mMediaPlayer.release();   // 释放资源
                mMediaPlayer = null;
            }
        }catch (Exception err){
            err.printStackTrace();
        }
    }
    //endregion

    //region 【Media列表】
    public class MediaListInfo{
        /**
         * A row holds either one voice clip, using the unsuffixed fields and the playback fields
         * below, or up to two pictures or videos in the slots ending in 1 and 2. getView decides
         * by whether type equals "voice". An empty file field means the item is opened from its
         * url.
         */
        public String id1= "";                           //资源Id
        public String file1="";                          //资源本地路径
        public String url1="";                           //资源远程地址
        public String type1="";                          //资源类型(picture图片|video视频|voice语音)
        public Bitmap bitmap1=null;                      //资源图片
        public int totalvideosecond1=0;                 //视频时长(秒)
        public String id2= "";                           //资源Id
        public String file2="";                          //资源本地路径
        public String url2="";                           //资源远程地址
        public String type2="";                          //资源类型(picture图片|video视频|voice语音)
        public Bitmap bitmap2=null;                      //资源图片
        public int totalvideosecond2=0;                 //视频时长(秒)
        public String id= "";                           //资源Id
        public String file="";                          //资源本地路径
        public String url="";                           //资源远程地址
        public String type="";                          //资源类型(picture图片|video视频|voice语音)
        public int totalvoicesecond=0;                  //语音时长(秒)
        public boolean isplayvoice=false;               //是否正在播放语音
        public int currentvoicesecond=0;                //语音播放当前秒数
        /**
         * Index of the playvoice icon chosen by the timer while a clip plays; 0 when idle.
         */
        public int currentvoicesize=0;                  //语音大小为(1-8)
    }

    /**
     * Holds one picture or video with its thumbnail between parsing and pairing into MediaListInfo
     * rows.
     */
    public class MediaPicAndVideoTempInfo{  //图片和视频中转容器
        public String id= "";                           //资源Id
        public String file="";                          //资源本地路径
        public String url="";                           //资源远程地址
        public String type="";                          //资源类型(picture图片|video视频|voice语音)
        public Bitmap bitmap=null;                      //资源图片
        public int totalvideosecond=0;                  //视频时长(秒)
    }

    /**
     * Backs the media list with MediaListInfo rows. getView inflates a new row view on each call
     * and attaches fresh listeners, so each notifyDataSetChanged during voice playback rebuilds
     * the visible rows with the current progress.
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        private List<MediaListInfo> mData;

        public MediaListInfoAdapter(List<MediaListInfo> data) {
            // The list is kept by reference. addNewData and both removeItem methods change this
            // same list.
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final MediaListInfo data = mData.get(i);
            final View itemView = View.inflate(BrowseDisasterInspectInfoActivity.this, R.layout.item_browsemedialist, null);

            // Voice rows show the voice frame and hide the picture frame; all other rows do the
            // opposite.
            if (data.type.length() > 0 && data.type.equals("voice")) {
                ((RelativeLayout)itemView.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout)itemView.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);

                //当前播放进度
                ImageView VoiceLengthImageView = ((ImageView)itemView.findViewById(R.id.imageview_voicelength));
                VoiceLengthImageView.setVisibility(View.VISIBLE);
                // The bar is scaled against five sixths of the screen width. For a 720-pixel
                // screen the maximum is 600, and a 45-second clip gets 600 × 45 / 60 = 450 pixels,
                // computed in integer arithmetic.
                int ScreenWidth = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                double MaxWidth = ScreenWidth/6.0*5.0;
                int AbsVoiceSecond = data.totalvoicesecond;
                double AbsVoiceLengthWidth = (int)MaxWidth*data.totalvoicesecond/mRecordVoiceLength;
                ViewGroup.LayoutParams layoutParams = VoiceLengthImageView.getLayoutParams();
                layoutParams.width = (int)AbsVoiceLengthWidth;
                VoiceLengthImageView.setLayoutParams(layoutParams);
                // The red progress track is at least as wide as the layout width of the source
                // bar, and widens to the clip's bar when that is longer.
                double VoiceProgrssRedWidth = ((ImageView)itemView.findViewById(R.id.imageview_sourcevoicelength)).getLayoutParams().width;
                if (VoiceProgrssRedWidth < AbsVoiceLengthWidth) { VoiceProgrssRedWidth = AbsVoiceLengthWidth; };
                ViewGroup.LayoutParams vparams=((ImageView)itemView.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                vparams.width = (int)VoiceProgrssRedWidth;
                ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(vparams);
                ((ImageView)itemView.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
                    // Taps on either bar behind the play icon are passed on to it, so the whole
                    // bar acts as the play button.
                    @Override
                    public void onClick(View view) {
                        ((ImageView)itemView.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView)itemView.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ImageView)itemView.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView)itemView.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row that is playing stops it. Tapping another row stops the
                        // current clip first, then plays this one from its local file. When there
                        // is no local file, the url is downloaded into gtOnline/images on external
                        // storage and played on the UI thread. If the download returns an empty
                        // file name, nothing plays.
                        if ( mCurrentMediaListInfo != null && mCurrentMediaListInfo.id.equals(data.id) ) {
                            StopVoice();
                        }else{
                            StopVoice();
                            if (data.file.length() > 0) {
                                PlayVoice(data.file, data);
                            }else{
                                Thread ThumbPictureThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File NewDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        String VoiceDownloadFile = mAppFunction.DownloadUrlFile(data.url, NewDir.getAbsolutePath());
                                        if (VoiceDownloadFile.length() > 0) {
                                            final String VoicePath = new File(NewDir, VoiceDownloadFile).getAbsolutePath();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayVoice(VoicePath, data);
                                                }
                                            });
                                        }
                                    }
                                });
                                ThumbPictureThread.start();
                            }
                        }
                    }
                });

                //语音信息显示处理
                if (!data.isplayvoice) {
                    ((TextView)itemView.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(data.totalvoicesecond) + "″");
                    ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                }else{
                    ((TextView)itemView.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(data.currentvoicesecond) + "″/" + String.valueOf(data.totalvoicesecond) + "″" );
                    // The blue bar grows from its left cap toward the red track's width in
                    // proportion to the seconds played. With a left width of 20, a track of 400
                    // and 15 of 60 seconds played: 20 + 380 × 15 / 60 = 115 pixels.
                    double VoiceProgressBlueLeftWidth = ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblueleft)).getLayoutParams().width;
                    ViewGroup.LayoutParams vpbluelefiparams=((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblue)).getLayoutParams();
                    vpbluelefiparams.width = (int)VoiceProgressBlueLeftWidth + (int)(VoiceProgrssRedWidth - VoiceProgressBlueLeftWidth)*data.currentvoicesecond/data.totalvoicesecond;
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblue)).setLayoutParams(vpbluelefiparams);
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView)itemView.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    //设置音量播放图片
                    switch (data.currentvoicesize) {
                        case 1:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                        case 2:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice2));
                            break;
                        case 3:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice3));
                            break;
                        case 4:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice4));
                            break;
                        case 5:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice5));
                            break;
                        case 6:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice6));
                            break;
                        case 7:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice7));
                            break;
                        case 8:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice8));
                            break;
                        default:
                            ((ImageView)itemView.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                    }
                }
            }else{
                ((RelativeLayout)itemView.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout)itemView.findViewById(R.id.frame_voice)).setVisibility(View.GONE);

                // Slot 1 as a picture hides the video badge and duration. A tap stops voice
                // playback, then opens the local file or downloads url1 first. Without a
                // thumbnail, the slot gets no listener.
                if (data.type1.equals("picture")) {
                    ((ImageView)itemView.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView)itemView.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    if (data.bitmap1 != null) {
                        ((ImageView) itemView.findViewById(R.id.imageview_picture1)).setImageBitmap(data.bitmap1);
                        ((ImageView) itemView.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StopVoice();
                                if (data.file1.length() > 0) {
                                    PlayPhoto(data.file1);
                                }else{
                                    Thread ThumbPictureThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File NewDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String PictureDownloadFile = mAppFunction.DownloadUrlFile(data.url1, NewDir.getAbsolutePath());
                                            if (PictureDownloadFile.length() > 0) {
                                                // Opens the photo only when the download produced a
                                                // file name; an empty result leaves the tap without
                                                // effect.
                                                PlayPhoto(new File(NewDir, PictureDownloadFile).getAbsolutePath());
                                            }
                                        }
                                    });
                                    ThumbPictureThread.start();
                                }
                            }
                        });
                    }
                }else if (data.type1.equals("video")) {
                    ((ImageView)itemView.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    // The duration is shown as "0:" plus the seconds padded to two digits, so 7
                    // becomes 0:07″ and 42 becomes 0:42″. A tap on the thumbnail is passed to the
                    // play badge, which stops voice playback and opens the local file or the url.
                    if ( data.bitmap1 != null) {
                        ((ImageView) itemView.findViewById(R.id.imageview_picture1)).setImageBitmap(data.bitmap1);
                        String sec = String.valueOf(data.totalvideosecond1);
                        if (data.totalvideosecond1 < 10){
                            sec = "0" + sec;
                        }
                        ((TextView)itemView.findViewById(R.id.textview_videoduration1)).setText("0:" + sec  +"″");
                        ((ImageView) itemView.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ImageView) itemView.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView) itemView.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StopVoice();
                                if (data.file1.length() > 0) {
                                    PlayVideo(data.file1);
                                }else{
                                    try {
                                        PlayVideo(data.url1);
                                    }catch (Exception err){
                                        Toast.makeText(BrowseDisasterInspectInfoActivity.this, "播放视频失败，信息：" + err.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)itemView.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                    }
                }
                // Slot 2 repeats slot 1 with the suffix-2 fields. When a row holds only one item,
                // type2 is empty and neither branch runs.
                if (data.type2.equals("picture")) {
                    ((ImageView)itemView.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView)itemView.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if (data.bitmap2 != null) {
                        ((ImageView) itemView.findViewById(R.id.imageview_picture2)).setImageBitmap(data.bitmap2);
                        ((ImageView) itemView.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StopVoice();
                                if (data.file2.length() > 0) {
                                    PlayPhoto(data.file2);
                                }else{
                                    Thread ThumbPictureThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File NewDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String PictureDownloadFile = mAppFunction.DownloadUrlFile(data.url2, NewDir.getAbsolutePath());
                                            if (PictureDownloadFile.length() > 0) {
                                                PlayPhoto(new File(NewDir, PictureDownloadFile).getAbsolutePath());
                                            }
                                        }
                                    });
                                    ThumbPictureThread.start();
                                }
                            }
                        });
                    }
                }else if (data.type2.equals("video")) {
                    ((ImageView)itemView.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView)itemView.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if ( data.bitmap2 != null) {
                        ((ImageView) itemView.findViewById(R.id.imageview_picture2)).setImageBitmap(data.bitmap2);
                        String sec = String.valueOf(data.totalvideosecond2);
                        if (data.totalvideosecond2 < 10){
                            sec = "0" + sec;
                        }
                        ((TextView)itemView.findViewById(R.id.textview_videoduration2)).setText("0:" + sec  +"″");
                        ((ImageView) itemView.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((ImageView) itemView.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView) itemView.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                StopVoice();
                                if (data.file2.length() > 0) {
                                    PlayVideo(data.file2);
                                }else{
                                    try {
                                        PlayVideo(data.url2);
                                    }catch (Exception err){
                                        Toast.makeText(BrowseDisasterInspectInfoActivity.this, "播放视频失败，信息：" + err.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)itemView.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                    }
                }
            }
            return itemView;
        }

        /**
         * Appends to the shared list and redraws. A failure is only printed.
         */
        public void addNewData(List<MediaListInfo> listInfos) {
            try{
                mData.addAll(listInfos);
                notifyDataSetChanged();
            }catch (Exception err) {
                err.printStackTrace();
            }
        }
        /**
         * Matches on the unsuffixed id, which only voice rows fill; paired picture and video rows
         * keep the empty default. Only the first match is removed.
         */
        public void removeItem(String id) {
            for(int n = 0; n < mData.size(); n++) {
                if (mData.get(n).id.equals(id)) {
                    mData.remove(n);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        /**
         * An index outside the list makes List.remove throw IndexOutOfBoundsException.
         */
        public void removeItem(int index) {
            mData.remove(index);
            notifyDataSetChanged();
        }
    }
    //endregion

    //region 【读取接口数据】
    protected void GetInterfaceData(int operate_type, String URL){
        // Starts a new thread for each call and hands over mHandler with the operate code. The
        // handler branch for that code deals with the reply on the main thread.
        new Thread(new GetRestfulServiceThread(mHandler, operate_type, URL)).start();
    }

    protected void PostInterfaceData(int operate_type, String URL, String dataOut){
        // Works like GetInterfaceData, with dataOut passed along to PostRestfulServiceThread as
        // well.
        new Thread(new PostRestfulServiceThread(mHandler, operate_type, URL, dataOut)).start();
    }
    //endregion
}
