/*
 * Shows one geological-hazard point for an on-site inspection: its type, address, times and
 * distance from the device, a map with the point, the device position, range rings and a driving
 * route, and either an input form or the stored inspection record. onCreate reads the point from
 * the launching Intent, fills the header, sets up the map and audio, and wires every button. Map
 * moves, route drawing, list refreshes and network replies are funnelled through mHandler on the
 * main looper and keyed by the m...Operate ids. Photos, videos and voice clips come back through
 * onActivityResult, are packed into MediaListInfo rows drawn by MediaListInfoAdapter, and are
 * handed to UploadMediaFile when saved. mIntent is a one-at-a-time guard for child screens and is
 * cleared on every result.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UploadMediaFile;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectInfoInputActivity extends AppCompatActivity {
    /**
     * These ids double as Message.what values for mHandler, and handleMessage picks its branch by
     * equality, so every id here must stay distinct from the others.
     */
    int mGetInspectInfoOperate=10;//获取巡检信息操作
    int mSetMapCustomFullOperate=20;//地图设置缩放屏幕操作
    int mDrawCountyBorderOperate=30;//绘制区县边界缩放屏幕操作
    int mDrawLineOperate=40;//标记轨迹操作
    int mAddInspectInfoOperte=50;//保存巡检记录操作
    int mUpdateMediaListViewOperate=60;//更新列表操作

    /**
     * Request codes for startActivityForResult, matched in onActivityResult; they must not collide
     * with each other or with the codes 100 (position editors) and 19 (photo and video viewers)
     * used elsewhere in this class.
     */
    int mTakePhotoOperate=1000;//拍照操作
    int mSelectPhotoOperate=1001;//选择照片操作
    int mTakeVideoOperate=1100;//拍摄视频操作
    int mTakeVoiceOperate=1200;//录音操作
    /**
     * Divisor when sizing a voice row's bar in getView: a clip of this many seconds gets the full
     * bar width, shorter clips a proportional part.
     */
    int mRecordVoiceLength=60;//录音长度
    int mRecordVideoLength=30;//录像长度
    /**
     * Compared against the adapter's row count, not the number of files, so a row holding two
     * pictures counts once toward this limit.
     */
    int mMaxMediaCount=15;//记录最多媒体数量
    /**
     * Key under which the pending upload job is stored and later started through UploadMediaFile;
     * the store call and the start call must pass the same value together with mSelectPID.
     */
    String mMediaFlag="inspect";//巡检记录媒体上传唯一开关标注

    private MapView mMapView = null;//地图控件
    private AMap mMap = null;//地图对象
    /**
     * Advanced by onSwitchMapTypeClickListener and wrapped back to 1 after 3.
     */
    protected int mMapType= 1;//1-普通模式 2-卫星模式 3-卫星图+路况图
    /**
     * Cycled 1, 2, 3 by onSwitchFullMapClickListener; the third state centres on the hazard marker
     * at zoom 12.
     */
    protected int mZoomFullType = 1;//1-单条信息显示 2-显示所有信息
    LoadDataProgress mLoadDataProgress=null;//进度条
    /**
     * Non-null while a child screen launched from here is open. Click handlers that find it set
     * refuse with a busy toast, and onActivityResult clears it first thing, so any new launch path
     * has to come back through onActivityResult to reset it.
     */
    private Intent mIntent=null;//Intent对象
    ScrollView mScrollView;
    AppFunction mAppFunction=new AppFunction(this);
    GuideToMap mGuideToMap=new GuideToMap();
    /**
     * Hazard code from the Intent; the two characters at indexes 6 and 7 select the hazard type
     * for icons and labels and decide which position editor opens.
     */
    String mGeoNo="";
    Marker mDisasterMarker=null;
    Marker mCurrentPosMarker;//当前位置标示物
    TextView mInspectTime,mInspectNotes,mDisplayDistance;
    AlertDialog mInputNotesDialog;
    Timer mTimer = null;
    TimerTask mTask=null;
    /**
     * Voice row whose progress the playback timer is advancing, or null when nothing is playing;
     * the voice button compares rows against it by reference to decide between stop and play.
     */
    MediaListInfo mCurrentMediaListInfo=null;
    MediaListInfoAdapter mMediaListInfoAdapter;
    CustomListView mMediaListView;
    /**
     * Single player shared by all voice rows; PlayVoice, StopVoice, the completion listener and
     * onDestroy each stop and release it and then set it to null.
     */
    MediaPlayer mMediaPlayer;
    AudioManager mAudioManager=null;
    /**
     * Captured in onCreate before the mode is changed and written back in onDestroy, together with
     * the speakerphone state below.
     */
    int mOldAudioMode=AudioManager.MODE_NORMAL;//进入页面前的音频模式
    boolean mOldSpeakerphoneOn=false;//进入页面前的扬声器状态

    /**
     * Set by the capture buttons right before launching and cleared at the end of
     * onActivityResult; the photo, video and voice branches ignore a result while it is null.
     */
    private Uri mTakeMediaUri= null;//记载拍照时媒体临时文件Uri
    /**
     * For photos this Uri only has to be non-null; for video the first frame is written to it and
     * its path becomes the row's thumbnail file.
     */
    private Uri mTakePhoneThumbnailUri=null;//记载拍照时缩略图临时文件Uri
    private Dialog mPopuDialog=null;//弹出对话框

    /**
     * Straight-line metres from the device to the hazard point; recomputed on each location
     * update, used to gate the start of an inspection and posted with the record.
     */
    double mDistance=0;
    /**
     * Hazard coordinates as received in the Intent; they go through gps84_To_Gcj02 before any map
     * or distance use, while the navigation launch receives them unconverted.
     */
    double mSelectPointLa=0,mSelectPointLo=0;
    String mSelectPID="";
    /**
     * Mirrors the speakerphone setting made in onCreate; a long press on a voice row flips it and
     * applies it to mAudioManager.
     */
    boolean mIsSpeakerphoneOn=true;

    RouteSearch mGDRouteSearch;
    /**
     * Every point of the driving route is added here so zoom mode 2 can fit the whole route; it
     * stays empty until a route result arrives.
     */
    ArrayList<LatLng> mBoundsPoint;
    /**
     * Order matters here: the Intent extras are read before the header uses them, and the map must
     * exist before FullMap and the markers. Messages queued on mHandler are handled in order, so
     * on the non-inspected path the marker bounds sent later replace the region bounds from
     * FullMap. createtime and endtime are cut by position and must follow a yyyy-MM-dd HH:mm
     * layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_info_input);

        //禁止手机横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置顶部信息颜色
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            Window window=this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }
        //申请手机权限
        String[] permissions=new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS};
        // Request code 1; the request is asynchronous and onCreate carries on without waiting, so
        // location, storage, camera and audio may not yet be granted when the code below runs.
        ActivityCompat.requestPermissions(this,permissions,1);
        //获取控件引用
        mMapView= (MapView)this.findViewById(R.id.map);
        mInspectTime=(TextView)this.findViewById(R.id.textview_inspecttime);
        mInspectNotes=(TextView)this.findViewById(R.id.textview_notes);
        mMediaListView=(CustomListView) this.findViewById(R.id.listview_medialist);
        mDisplayDistance=(TextView)this.findViewById(R.id.textview_distance);
        mScrollView=(ScrollView) this.findViewById(R.id.scrollview_inputlist);

        // The tag holds the raw notes text and stays an empty string until the user enters
        // something. Submission and the notes dialog read the tag, never the visible text, so the
        // prompt shown in the view is never posted.
        mInspectNotes.setTag("");
        mBoundsPoint=new ArrayList<LatLng>();
        //读取新增页面传入的参数
        Intent temp = this.getIntent();
        // type picks the layout: noinspect shows the start-inspection frame and hides the form and
        // media bar, any other value shows them, and alreadyinspect additionally loads the saved
        // record further down.
        mSelectPID=temp.getStringExtra("pid");
        String type=temp.getStringExtra("type");
        if(type.equals("noinspect")){
            ((RelativeLayout)this.findViewById(R.id.frame_noinspect)).setVisibility(View.VISIBLE);
            ((ScrollView) this.findViewById(R.id.scrollview_inputlist)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
        }else{
            ((RelativeLayout)this.findViewById(R.id.frame_noinspect)).setVisibility(View.GONE);
            ((ScrollView) this.findViewById(R.id.scrollview_inputlist)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
        }

        // geono, name, address, createtime, endtime, lo and la are required extras: they are
        // dereferenced, cut or parsed without checks, so an absent or malformed value throws and
        // onCreate stops.
        mGeoNo=temp.getStringExtra("geono");
        String name=temp.getStringExtra("name");
        String address=temp.getStringExtra("address");
        String createtime=temp.getStringExtra("createtime");
        String endtime=temp.getStringExtra("endtime");
        mSelectPointLo=Double.valueOf(temp.getStringExtra("lo"));
        mSelectPointLa=Double.valueOf(temp.getStringExtra("la"));

        // Compares the characters at indexes 6-7 of mGeoNo with 00 to 06; any other pair falls
        // through to the cutslope icon and label. mGeoNo needs at least eight characters or
        // substring throws. Each item is written twice because the start-inspection frame and the
        // inspected view keep separate copies of the header.
        if(mGeoNo.substring(6,8).equals("00")) {//不稳定斜坡
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype00));
            ((TextView) this.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype00));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("不稳定斜坡:" + name);
        }else if(mGeoNo.substring(6,8).equals("01")) {//滑坡
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype01));
            ((TextView) this.findViewById(R.id.textview_name)).setText("滑坡:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype01));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("滑坡:" + name);
        }else if(mGeoNo.substring(6,8).equals("02")) {//崩塌
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype02));
            ((TextView) this.findViewById(R.id.textview_name)).setText("崩塌:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype02));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("崩塌:" + name);
        }else if(mGeoNo.substring(6,8).equals("03")) {//泥石流
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype03));
            ((TextView) this.findViewById(R.id.textview_name)).setText("泥石流:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype03));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("泥石流:" + name);
        }else if(mGeoNo.substring(6,8).equals("04")) {//地面塌陷
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype04));
            ((TextView) this.findViewById(R.id.textview_name)).setText("地面塌陷:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype04));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("地面塌陷:" + name);
        }else if(mGeoNo.substring(6,8).equals("05")) {//地裂缝
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype05));
            ((TextView) this.findViewById(R.id.textview_name)).setText("地裂缝:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype05));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("地裂缝:" + name);
        }else if(mGeoNo.substring(6,8).equals("06")) {//地面沉降
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.distype06));
            ((TextView) this.findViewById(R.id.textview_name)).setText("地面沉降:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.distype06));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("地面沉降:" + name);
        }
        else {//削坡建房
            ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(R.drawable.cutslope));
            ((TextView) this.findViewById(R.id.textview_name)).setText("削坡建房:" + name);
            ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setImageDrawable(this.getDrawable(R.drawable.cutslope));
            ((TextView) this.findViewById(R.id.textview_inspectname)).setText("削坡建房:" + name);
        }

        ((TextView)this.findViewById(R.id.textview_location)).setText(address);
        ((TextView)this.findViewById(R.id.textview_inspectlocation)).setText(address);
        ((TextView)this.findViewById(R.id.textview_createtime)).setText(createtime.substring(0,4)+"年"+createtime.substring(5,7)+"月"+createtime.substring(8,10)+"日 "+createtime.substring(11,16));
        ((TextView)this.findViewById(R.id.textview_endtime)).setText(endtime.substring(0,4)+"年"+endtime.substring(5,7)+"月"+endtime.substring(8,10)+"日 "+endtime.substring(11,16));

        //计算距离
        double[] temppoint=TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa,mSelectPointLo);
        // The device side comes from the shared ConstantDefine position and the hazard side from
        // the converted point, with index 0 of the conversion result used as latitude and index 1
        // as longitude. The begin-work handler separately refuses to start while either device
        // coordinate is 0.
        mDistance= AMapUtils.calculateLineDistance(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude),
                new LatLng(temppoint[0],temppoint[1]));
        String displaydistance;
        // Below 1000 m the raw double is printed unformatted, so several decimals can appear; from
        // 1000 m on the value is shown in km with the 0.0 pattern, for example 2360 m gives 2.4km.
        if(mDistance<1000){
            displaydistance=String.valueOf(mDistance)+"m";
        }else{
            displaydistance=new DecimalFormat("0.0").format(mDistance/1000)+"km";
        }
        ((TextView)this.findViewById(R.id.textview_distance)).setText(displaydistance);
        ((TextView)this.findViewById(R.id.textview_inspectdistance)).setText(displaydistance);

        // Bands: under 100 m good, under 1000 ok, under 10000 err, otherwise no. 10000 m is also
        // the limit past which starting an inspection is refused, and 100, 1000 and 10000 are
        // among the ring radii drawn on the map later.
        if(mDistance<100){
            ((ImageView)this.findViewById(R.id.imageview_good)).setImageDrawable(this.getDrawable(R.drawable.distancegood));
            ((ImageView)this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(this.getDrawable(R.drawable.distancegood));
        }else if(mDistance<1000){
            ((ImageView)this.findViewById(R.id.imageview_good)).setImageDrawable(this.getDrawable(R.drawable.distanceok));
            ((ImageView)this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(this.getDrawable(R.drawable.distanceok));
        }else if(mDistance<10000){
            ((ImageView)this.findViewById(R.id.imageview_good)).setImageDrawable(this.getDrawable(R.drawable.distanceerr));
            ((ImageView)this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(this.getDrawable(R.drawable.distanceerr));
        }else{
            ((ImageView)this.findViewById(R.id.imageview_good)).setImageDrawable(this.getDrawable(R.drawable.distanceno));
            ((ImageView)this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(this.getDrawable(R.drawable.distanceno));
        }

        ((ImageView)this.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // Navigation gets the raw received coordinates and the address followed by the
                    // name as its label; any failure while launching it is only printed.
                    mGuideToMap.StartGuide(DisasterInspectInfoInputActivity.this,address+name,mSelectPointLo,mSelectPointLa);//调起地图进行导航
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
        ((ImageView)this.findViewById(R.id.imageview_inspectguide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    mGuideToMap.StartGuide(DisasterInspectInfoInputActivity.this,address+name,mSelectPointLo,mSelectPointLa);//调起地图进行导航
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        // Created once and shared by the submit, record-load and upload paths; each of them closes
        // it, some from a worker thread.
        mLoadDataProgress=new LoadDataProgress(this,this);

        //显示发生位置
        mMapView.onCreate(null);
        // onCreate(null) passes no saved map state; the camera position comes from the bounds
        // messages queued after this.
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //地图全屏显示所有信息（根据区县信息定位）
        FullMap();
        mMap.setTrafficEnabled(true);//显示实时交通状况
        Message returnmsg = mHandler.obtainMessage();
        returnmsg.what = mDrawCountyBorderOperate;
        returnmsg.obj = "";
        mHandler.sendMessage(returnmsg);

        //获取系统的音频控制权限
        mAudioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        // The current audio mode and speakerphone state are saved before being changed so
        // onDestroy can put them back; onDestroy restores them only if mAudioManager is non-null.
        mOldAudioMode=mAudioManager.getMode();
        mOldSpeakerphoneOn=mAudioManager.isSpeakerphoneOn();
        //根据系统版本设置音频模式
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }else{
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mAudioManager.setSpeakerphoneOn(true);//使用扬声器进行播放进行

        //关闭页面
        this.findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //切换地图模式-1-普通状态下的地图（带交通图） 2-卫星图 3-卫星图（带交通图）
        ((Button)this.findViewById(R.id.button_switchmaptype)).setOnClickListener(onSwitchMapTypeClickListener);
        //切换全屏显示（选中的归集点和代码本身点）
        ((Button)this.findViewById(R.id.button_switchfullmap)).setOnClickListener(onSwitchFullMapClickListener);
        //定位自己位置
       ((Button)this.findViewById(R.id.button_locatepos)).setOnClickListener(onLocatePosClickListener);

        //绑定长按事件-用于切换声音播放窗口-扬声器/耳机
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only voice rows toggle the output; for picture and video rows nothing changes,
                // but the press is still consumed by returning true.
                MediaListInfo temp=(MediaListInfo) mMediaListInfoAdapter.getItem(i);
                if(temp.type.equals("voice")){//语音
                    mIsSpeakerphoneOn=!mIsSpeakerphoneOn;
                    if(mIsSpeakerphoneOn){
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(DisasterInspectInfoInputActivity.this,"声音播放切换为扬声器播放",Toast.LENGTH_SHORT).show();
                    }else{
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(DisasterInspectInfoInputActivity.this,"声音播放切换为耳机播放",Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        //调整点位
        ((ImageView)this.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Busy guard shared with the other child screens. mIntent is cleared in
                // onActivityResult, and if the launch itself throws, the catch clears it so the
                // icon keeps working.
                if(mIntent!=null){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Only code 51 at indexes 6-7 opens CutslopePositionActivity; every other code
                    // opens DisasterPositionActivity. Request code 100 has no branch in
                    // onActivityResult beyond the mIntent reset.
                    if (mGeoNo.substring(6, 8).equals("51")) {//削坡建房
                        mIntent = new Intent(DisasterInspectInfoInputActivity.this, CutslopePositionActivity.class);
                        Bundle temp = new Bundle();
                        temp.putString("geono", mGeoNo);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent, 100);
                    } else {
                        mIntent = new Intent(DisasterInspectInfoInputActivity.this, DisasterPositionActivity.class);
                        Bundle temp = new Bundle();
                        temp.putString("geono", mGeoNo);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent, 100);
                    }
                }catch(Exception ex){
                    mIntent=null;
                    ex.printStackTrace();
                }
            }
        });
        //调整点位
        ((ImageView)this.findViewById(R.id.imageview_inspectdistype)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same position-editor launch as the header icon, for the copy of the icon shown
                // in the inspected view.
                if(mIntent!=null){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    if (mGeoNo.substring(6, 8).equals("51")) {//削坡建房
                        mIntent = new Intent(DisasterInspectInfoInputActivity.this, CutslopePositionActivity.class);
                        Bundle temp = new Bundle();
                        temp.putString("geono", mGeoNo);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent, 100);
                    } else {
                        mIntent = new Intent(DisasterInspectInfoInputActivity.this, DisasterPositionActivity.class);
                        Bundle temp = new Bundle();
                        temp.putString("geono", mGeoNo);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent, 100);
                    }
                }catch(Exception ex){
                    mIntent=null;
                    ex.printStackTrace();
                }
            }
        });
        //输入巡检记录信息
        mInspectNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is rebuilt on every tap and prefilled from the tag, so reopening
                // shows the last accepted text; mInputNotesDialog keeps the shown instance so both
                // buttons can hide the keyboard and dismiss it.
                AlertDialog.Builder temp = new AlertDialog.Builder(DisasterInspectInfoInputActivity.this);
                final View dialogview = View.inflate(DisasterInspectInfoInputActivity.this, R.layout.dialog_input_inspect_notes, null);
                ((EditText) dialogview.findViewById(R.id.edittext_notes)).setText(mInspectNotes.getTag().toString());//输入巡检情况时,记录原始数据
                ((Button) dialogview.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Whitespace-only input counts as empty: the prompt text comes back and
                        // the tag is reset to an empty string. Otherwise the untrimmed text goes
                        // into both text and tag; trimming happens only when the notes are posted.
                        if (((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString().trim().length() < 1) {
                            mInspectNotes.setText("请点击开始巡检描述录入");
                            mInspectNotes.setTag("");
                        } else {
                            mInspectNotes.setText(((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString());
                            mInspectNotes.setTag(((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString());
                        }
                        // The click already runs on the UI thread; the Runnable only defers hiding
                        // the keyboard and dismissing. The catch also covers a dialog with no
                        // focused view, where getCurrentFocus returns null.
                        DisasterInspectInfoInputActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputMethodManager temp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//输入键盘管理类
                                    temp.hideSoftInputFromWindow(mInputNotesDialog.getCurrentFocus().getWindowToken(), 0);
                                    mInputNotesDialog.dismiss();//关掉对话框
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
                ((Button) dialogview.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DisasterInspectInfoInputActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    InputMethodManager temp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//输入键盘管理类
                                    temp.hideSoftInputFromWindow(mInputNotesDialog.getCurrentFocus().getWindowToken(), 0);
                                    mInputNotesDialog.dismiss();//关掉对话框
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
                temp.setView(dialogview);
                mInputNotesDialog = temp.show();
            }
        });

        //开始巡检
        ((TextView)this.findViewById(R.id.textview_beginwork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Zero in either coordinate is taken as no position yet. Gating after that: under
                // 1000 m asks a plain confirmation, 1000 to 9999 m asks with a far-away warning,
                // and 10000 m or more is refused before any dialog is shown.
                if (ConstantDefine._longitude == 0 || ConstantDefine._latitude == 0) {
                    Toast.makeText(DisasterInspectInfoInputActivity.this, "没有定位，经纬度=0：您似乎未开启手机的定位功能，请检查后再执行任务", Toast.LENGTH_LONG).show();
                    return;
                }

                if(mDistance>=10000){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"您距离巡检点太远，不允许开展巡检任务",Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder temp = new AlertDialog.Builder(DisasterInspectInfoInputActivity.this);
                temp.setIcon(R.drawable.systempic);
                if(mDistance<1000){
                    temp.setTitle("您确认已到达现场吗？");
                }else {
                    temp.setTitle("您距离巡检点较远，请确认是否已到达现场？");
                }
                temp.setMessage("【到达】开展风险巡检工作，请上传相关媒体信息。\n【取消】取消本次操作.");
                // The confirm action sits on the negative button and cancel on the positive one,
                // which sets their on-screen order; swapping the setter calls would also swap what
                // each label does.
                temp.setNegativeButton("到达", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //显示处理进度
                        mLoadDataProgress.setmDisplayText("正在提交数据，请稍候");
                        mLoadDataProgress.showProgress();
                        // Runs off the UI thread. After a one-second pause it converts the current
                        // device position with gcj02_To_Gps84 (index 0 latitude, index 1
                        // longitude) and builds the form body; any exception before the post only
                        // prints and closes the progress.
                        new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    double[] temppoint = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                                    // Checked boxes are joined in box order with semicolons and
                                    // the trailing one removed: boxes 1 and 3 give 拉张裂缝;地面隆起, no
                                    // box gives an empty string. The read-only view later ticks
                                    // boxes by searching this string.
                                    String deform = "";
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation1)).isChecked()) {
                                        deform += "拉张裂缝;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation2)).isChecked()) {
                                        deform += "剪切裂缝;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation3)).isChecked()) {
                                        deform += "地面隆起;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation4)).isChecked()) {
                                        deform += "地面沉降;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation5)).isChecked()) {
                                        deform += "剥、坠落;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation6)).isChecked()) {
                                        deform += "树木歪斜;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation7)).isChecked()) {
                                        deform += "建筑变形;";
                                    }
                                    if (((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation8)).isChecked()) {
                                        deform += "冒渗混水;";
                                    }
                                    if (deform.length() > 0) {
                                        deform = deform.substring(0, deform.length() - 1);
                                    }
                                    // The body is a plain key=value string: encrypted login id,
                                    // point id, converted position, deformation list, trimmed
                                    // notes from the tag and the distance in metres. mHandler and
                                    // mAddInspectInfoOperte are handed on, and handleMessage's
                                    // branch for that id treats obj "1" as success.
                                    PostInterfaceData(
                                            mAddInspectInfoOperte,
                                            ConstantDefine.ADDDISASTERINSPECTINFO_FUNC_URL,
                                            "id=" + CommonFunction.EncryptLoginID() +
                                                    "&pid=" + mSelectPID +
                                                    "&lo=" + String.valueOf(temppoint[1]) +
                                                    "&la=" + String.valueOf(temppoint[0]) +
                                                    "&deform=" + deform +
                                                    "&describe=" + mInspectNotes.getTag().toString().trim() +
                                                    "&distance=" + String.valueOf(mDistance)
                                    );
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();//隐藏进度点
                                }
                            }
                        }.start();
                    }
                });
                temp.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                temp.show();
            }
        });

        //文件浏览
        ((android.widget.ImageView) this.findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit counts adapter rows. mMediaListInfoAdapter is created by mHandler,
                // after the saved record loads or after a submit succeeds, and must exist before
                // any media button runs.
                if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                    return;
                }

                // The picked item comes back under mSelectPhotoOperate as a document, content or
                // file Uri, which onActivityResult resolves to a file path.
                Intent temp=new Intent(Intent.ACTION_GET_CONTENT,null);
                temp.setType("image/*");;
                startActivityForResult(temp,mSelectPhotoOperate);
            }
        });
        //拍照和视频
        ((android.widget.ImageView) this.findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bottom sheet offering photo or video; each choice dismisses the sheet first and
                // then checks the media limit before preparing any file.
                View temp= View.inflate(DisasterInspectInfoInputActivity.this,R.layout.popumenu_taskmediatypeselect,null);
                temp.findViewById(R.id.imageview_mediatype_return).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                    }
                });

                //拍照
                temp.findViewById(R.id.imageview_phototype).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.dismiss();

                        if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                            Toast.makeText(DisasterInspectInfoInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                            return;
                        }

                        //创建拍照缓存文件
                        File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        if (!outputImage.exists()) {
                            outputImage.mkdirs();
                        }
                        File file = new File(outputImage, CommonFunction.getRandomNo() + ".jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        // mTakeMediaUri keeps the file form for reading the path back, while the
                        // camera app receives the FileProvider content Uri for the same file; the
                        // authority string must match the provider declared for the app.
                        mTakeMediaUri = Uri.fromFile(file);
                        Uri photouri = FileProvider.getUriForFile(DisasterInspectInfoInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                        // The photo branch of onActivityResult requires this Uri to be non-null
                        // but writes nothing to it.
                        File photozoomfile = new File(DisasterInspectInfoInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (photozoomfile.exists()) {
                            photozoomfile.delete();
                        }
                        mTakePhoneThumbnailUri = Uri.fromFile(photozoomfile);
                        //拍照
                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
                        startActivityForResult(cameraintent, mTakePhotoOperate);
                    }
                });

                //摄像
                temp.findViewById(R.id.imageview_videotype).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.dismiss();

                        if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                            Toast.makeText(DisasterInspectInfoInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Video is recorded by CameraActivity rather than the system camera, with
                        // the target folder and file name as extras; onActivityResult later reads
                        // the file at mTakeMediaUri, so the extras and that Uri must describe the
                        // same file.
                        File outputVideo = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        if (!outputVideo.exists()) {
                            outputVideo.mkdirs();
                        }
                        String filename = CommonFunction.getRandomNo() + ".mp4";
                        File file = new File(outputVideo, filename);
                        if (file.exists()) {
                            file.delete();
                        }
                        mTakeMediaUri = Uri.fromFile(file);
                        FileProvider.getUriForFile(DisasterInspectInfoInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);

                        // Path where the video branch of onActivityResult saves the first frame as
                        // a JPEG thumbnail.
                        File videozoomfile = new File(DisasterInspectInfoInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (videozoomfile.exists()) {
                            videozoomfile.delete();
                        }
                        mTakePhoneThumbnailUri = Uri.fromFile(videozoomfile);

                        if(mIntent!=null){
                            Toast.makeText(DisasterInspectInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        mIntent=new Intent(DisasterInspectInfoInputActivity.this, CameraActivity.class);
                        Bundle temp=new Bundle();
                        temp.putString("path",outputVideo.getAbsolutePath());
                        temp.putString("filename",filename);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent,mTakeVideoOperate);
                    }
                });
                popuDialogMsg(DisasterInspectInfoInputActivity.this,temp);
            }
        });

        //录音
        ((android.widget.ImageView) this.findViewById(R.id.imageview_recordvoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                    return;
                }

                // Voice clips go to the same folder with an .m4a name; VoiceActivity receives
                // folder and file name, and the voice branch of onActivityResult only needs
                // mTakeMediaUri.
                File outputVideo = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                if (!outputVideo.exists()) {
                    outputVideo.mkdirs();
                }
                String filename = CommonFunction.getRandomNo() + ".m4a";
                File file = new File(outputVideo, filename);
                if (file.exists()) {
                    file.delete();
                }
                mTakeMediaUri = Uri.fromFile(file);

                FileProvider.getUriForFile(DisasterInspectInfoInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);

                if(mIntent!=null){
                    Toast.makeText(DisasterInspectInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    return;
                }

                mIntent=new Intent(DisasterInspectInfoInputActivity.this, VoiceActivity.class);
                Bundle temp=new Bundle();
                temp.putString("path",outputVideo.getAbsolutePath());
                temp.putString("filename",filename);
                mIntent.putExtras(temp);
                startActivityForResult(mIntent, mTakeVoiceOperate);
            }
        });

        //保存媒体信息
        ((android.widget.ImageView) this.findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Collects only items not yet on the server. The top-level id is set only on
                    // voice rows, so picture and video rows are always walked and each slot is
                    // judged by its own id; a slot is sent when that id is empty and its type is
                    // picture or video, a video also carrying its thumbnail path. A voice row
                    // sends one entry with an empty thumbnail.
                    JSONArray rows = new JSONArray();
                    for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                        MediaListInfo temp = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                        if (temp.id.length() > 0) continue;//文件信息已上传，不需要再上传一次

                        if (temp.type == "voice") {//语音类型只有一个文件
                            JSONObject addrow = new JSONObject();
                            addrow.put("type", temp.type);
                            addrow.put("file", temp.file);
                            addrow.put("smallfile", "");
                            rows.put(addrow);
                        } else {
                            if (temp.id1.length() < 1 && temp.type1 == "picture") {//第一项为图片
                                JSONObject addrow = new JSONObject();
                                addrow.put("type", temp.type1);
                                addrow.put("file", temp.file1);
                                addrow.put("smallfile", "");
                                rows.put(addrow);
                            } else if (temp.id1.length() < 1 && temp.type1 == "video") {//第一项为视频
                                JSONObject addrow = new JSONObject();
                                addrow.put("type", temp.type1);
                                addrow.put("file", temp.file1);
                                addrow.put("smallfile", temp.smallfile1);
                                rows.put(addrow);
                            }

                            if (temp.id2.length() < 1 && temp.type2 == "picture") {//第二项为图片
                                JSONObject addrow = new JSONObject();
                                addrow.put("type", temp.type2);
                                addrow.put("file", temp.file2);
                                addrow.put("smallfile", "");
                                rows.put(addrow);
                            } else if (temp.id2.length() < 1 && temp.type2 == "video") {//第二项为视频
                                JSONObject addrow = new JSONObject();
                                addrow.put("type", temp.type2);
                                addrow.put("file", temp.file2);
                                addrow.put("smallfile", temp.smallfile2);
                                rows.put(addrow);
                            }
                        }
                    }

                    // Nothing new to upload: the page simply closes.
                    if (rows.length() < 1) {
                        finish();
                        return;
                    }

                    //显示处理进度
                    mLoadDataProgress.showProgress("正在上传巡检资料，请稍候");
                    JSONObject uploadfile = new JSONObject();
                    uploadfile.put("rows", rows);

                    // The job is stored first, keyed by mMediaFlag and the point id; if storing
                    // fails the exception jumps to the outer catch, which closes the progress,
                    // shows the message and leaves the page open.
                    if (!UploadMediaFile.AddMediaUploadIDColl(DisasterInspectInfoInputActivity.this, mMediaFlag, mSelectPID, uploadfile.toString())) {
                        throw new Exception("无法保存本地配置信息");
                    }//将媒体任务写入配置表
                    // The worker waits 3 s, starts the upload for the same key, waits 1 s more,
                    // then closes the progress and finishes the page; an exception here is printed
                    // and skips both the close and the finish.
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(3000);
                                UploadMediaFile.BeginUpload(DisasterInspectInfoInputActivity.this, mMediaFlag, mSelectPID);//执行上传
                                Thread.sleep(1000);
                                mLoadDataProgress.closeProgress();
                                finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(DisasterInspectInfoInputActivity.this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //显示巡检信息
        if(type.equals("alreadyinspect")){//显示已巡检的信息
            // Saved-record path: no hazard marker, rings, route or location updates are set up, so
            // the map keeps the region bounds from FullMap and only the record and its media are
            // loaded.
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetInspectInfoOperate,String.format(ConstantDefine.GETDISASTERINSPECTPOINTINFO_FUNC_URL,CommonFunction.EncryptLoginID(),mSelectPID));
        }else{//未提交信息计算距离与绘制曲线操作
            // Not-yet-inspected path: draws the hazard marker with its type icon and range rings,
            // adds the device marker, frames both, requests a driving route and starts periodic
            // location updates.
            double[] tempcenterpoint=TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa,mSelectPointLo);
            //获取标记图片（根据类型）
            InputStream disastertype = null;
            // Same type selection as the header: the pair at indexes 6-7 picks the icon, with
            // cutslope for every other pair.
            if(mGeoNo.substring(6,8).equals("00")) {//不稳定斜坡
                disastertype=this.getResources().openRawResource(R.drawable.distype00);
            }else if(mGeoNo.substring(6,8).equals("01")) {//滑坡
                disastertype=this.getResources().openRawResource(R.drawable.distype01);
            }else if(mGeoNo.substring(6,8).equals("02")) {//崩塌
                disastertype=this.getResources().openRawResource(R.drawable.distype02);
            }else if(mGeoNo.substring(6,8).equals("03")) {//泥石流
                disastertype=this.getResources().openRawResource(R.drawable.distype03);
            }else if(mGeoNo.substring(6,8).equals("04")) {//地面塌陷
                disastertype=this.getResources().openRawResource(R.drawable.distype04);
            }else if(mGeoNo.substring(6,8).equals("05")) {//地裂缝
                disastertype=this.getResources().openRawResource(R.drawable.distype05);
            }else if(mGeoNo.substring(6,8).equals("06")) {//地面沉降
                disastertype=this.getResources().openRawResource(R.drawable.distype06);
            }
            else {//削坡建房
                disastertype=this.getResources().openRawResource(R.drawable.cutslope);
            }
            // The raw resource stream is decoded once into a BitmapDescriptor and then closed;
            // anchor 0.5,0.5 centres the icon on the point instead of standing it on its bottom
            // edge.
            BitmapDescriptor BDF = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(disastertype));
            try {
                disastertype.close();
            }catch (IOException ex){
                ex.printStackTrace();
            }
            MarkerOptions markerOption = new MarkerOptions();
            markerOption.icon(BDF).position(new LatLng(tempcenterpoint[0],tempcenterpoint[1]));
            mDisasterMarker=mMap.addMarker(markerOption);
            mDisasterMarker.setAnchor(0.5f,0.5f);
            mDisasterMarker.setVisible(true);

            LatLng centerpoint=new LatLng(tempcenterpoint[0],tempcenterpoint[1]);
            // Rings at 100, 200, 500, 1000 and 10000 m around the hazard point, drawn with a red 3
            // px outline and a fill whose alpha is 0, so the map under them stays visible.
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(100).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(200).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(500).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(1000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(10000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));

            //显示自己的位置
            try {
                LatLng currentpoint=new LatLng(ConstantDefine._latitude,ConstantDefine._longitude);
                // Device marker at the last known position from ConstantDefine; onLocationChanged
                // moves it on each update, and the zoom button needs it together with the hazard
                // marker.
                mCurrentPosMarker = mMap.addMarker(new MarkerOptions().position(currentpoint).title("您的位置"));
                mCurrentPosMarker.setAnchor(0.5f,0.5f);
                mCurrentPosMarker.setVisible(true);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //定位自己与标记点
            LatLngBounds.Builder bounds=new LatLngBounds.Builder();
            // The two-marker bounds go through mHandler like every other camera move, where
            // handleMessage pads them by 100 px; being queued after the FullMap message, this
            // framing is the one left in place.
            bounds.include(mDisasterMarker.getPosition());
            bounds.include(mCurrentPosMarker.getPosition());
            Message tempmessage=mHandler.obtainMessage();
            tempmessage.what=mSetMapCustomFullOperate;
            tempmessage.obj=bounds;
            mHandler.sendMessage(tempmessage);

            //计算驾车路线
            try {
                // Route from the device position to the hazard marker's converted position, with
                // query mode 0 and no waypoints or avoid areas; the result arrives in
                // onRouteSearchListener.
                RouteSearch.FromAndTo airfromandto = new RouteSearch.FromAndTo(
                        new LatLonPoint(ConstantDefine._latitude, ConstantDefine._longitude),
                        new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude));
                mGDRouteSearch = new RouteSearch(this);
                mGDRouteSearch.setRouteSearchListener(onRouteSearchListener);
                RouteSearch.DriveRouteQuery tempairquery = new RouteSearch.DriveRouteQuery(airfromandto, 0, null, null, "");
                mGDRouteSearch.calculateDriveRouteAsyn(tempairquery);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //开启定位功能
            mLocationClient = new AMapLocationClient(getApplicationContext());//声明AMapLocationClient类对象
            mLocationClient.setLocationListener(mLocationListener);//设定定位回调监听器
            //初始化AMapLocationClientOption对象
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
            mLocationOption.setInterval(30000);//30秒执行一次定位
            mLocationClient.setLocationOption(mLocationOption);//给定位客户端对象设置定位参数
            mLocationClient.startLocation();//启动高德地图扫描当前设备位置
        }
    }

    //定位操作
    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;//定位参数

    /**
     * 驾车规划结果回调
     */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener=new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            // 1000 is the only result code treated as success; any other code shows a toast and
            // draws nothing. Each step's polyline is posted as its own draw message, and every
            // point is also kept in mBoundsPoint so zoom mode 2 can frame the whole route.
            if (i == 1000) {
                List<DrivePath> paths = driveRouteResult.getPaths();
                for (int k = 0; k < paths.size(); k++) {
                    List<DriveStep> steps = paths.get(k).getSteps();
                    for (int j = 0; j < steps.size(); j++) {
                        List<LatLonPoint> tempp = steps.get(j).getPolyline();
                        Message returnmsg = mHandler.obtainMessage();
                        returnmsg.what = mDrawLineOperate;
                        returnmsg.obj = tempp;
                        mHandler.sendMessage(returnmsg);
                        for (LatLonPoint temppoint : tempp) {
                            mBoundsPoint.add(new LatLng(temppoint.getLatitude(),temppoint.getLongitude()));
                        }
                    }
                }
            }else{
                Toast.makeText(DisasterInspectInfoInputActivity.this,"无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }
    };

    /**
     * 定位监听
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Error code 0 is success. Math.abs forces both coordinates positive before they
            // overwrite the shared ConstantDefine position that the begin-work check and the
            // submit body read.
            if (null != location) {
                //errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
                if (location.getErrorCode() == 0) {
                    ConstantDefine._longitude=Math.abs(location.getLongitude());//获取经度
                    ConstantDefine._latitude=Math.abs(location.getLatitude());//获取纬度

                    //计算距离
                    double[] temppoint=TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa,mSelectPointLo);
                    // Repeats the onCreate distance logic so the label, icons and begin-work limit
                    // follow the device; the formatting and the 100/1000/10000 bands here must be
                    // kept in step with onCreate by hand.
                    mDistance= AMapUtils.calculateLineDistance(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude),
                            new LatLng(temppoint[0],temppoint[1]));
                    String displaydistance;
                    if(mDistance<1000){
                        displaydistance=String.valueOf(mDistance)+"m";
                    }else{
                        displaydistance=new DecimalFormat("0.0").format(mDistance/1000)+"km";
                    }

                    if(mDistance<100){
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_good)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distancegood));
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distancegood));
                    }else if(mDistance<1000){
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_good)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceok));
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceok));
                    }else if(mDistance<10000){
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_good)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceerr));
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceerr));
                    }else{
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_good)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceno));
                        ((ImageView)DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.distanceno));
                    }

                    ((TextView)DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_distance)).setText(displaydistance);
                    ((TextView)DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspectdistance)).setText(displaydistance);

                    //重定义标记位置
                    mCurrentPosMarker.setPosition(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
                    mDisasterMarker.setAnchor(0.5f,0.5f);
                } else {
                    //定位失败
                    Toast.makeText(DisasterInspectInfoInputActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(location.getErrorCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    //切换地图模式
    android.view.View.OnClickListener onSwitchMapTypeClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            // Wraps after 3 back to 1, and the traffic layer is switched together with the map
            // type so each state shows a fixed combination.
            mMapType++;
            if(mMapType>3) mMapType=1;
            switch (mMapType)
            {
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);//普通地图模式
                    mMap.setTrafficEnabled(true);//显示实时交通状况
                    break;
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星地图
                    mMap.setTrafficEnabled(false);//隐藏实时交通状况
                    break;
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);//卫星地图
                    mMap.setTrafficEnabled(true);//显示实时交通状况
                    break;
            }
        }
    };

    //切换全屏显示
    android.view.View.OnClickListener onSwitchFullMapClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            // Needs both markers, which exist only on the not-yet-inspected path, so on the
            // saved-record path the button does nothing. Mode 2 queues no message while
            // mBoundsPoint is empty, leaving the camera where it is until a route has arrived.
            if(mDisasterMarker==null||mCurrentPosMarker==null) return;
            mZoomFullType++;
            if(mZoomFullType>3) mZoomFullType=1;

            LatLngBounds.Builder temp=new LatLngBounds.Builder();
            if(mZoomFullType==1){//显示当前点信息
                temp.include(mDisasterMarker.getPosition());
                temp.include(mCurrentPosMarker.getPosition());

                Message returnmsg=mHandler.obtainMessage();
                returnmsg.what=mSetMapCustomFullOperate;
                returnmsg.obj=temp;
                mHandler.sendMessage(returnmsg);
            }else if(mZoomFullType==2){//显示所有信息
                for(int i=0;i<mBoundsPoint.size();i++){
                    temp.include(mBoundsPoint.get(i));
                }

                if(mBoundsPoint.size()>0) {
                    Message returnmsg=mHandler.obtainMessage();
                    returnmsg.what=mSetMapCustomFullOperate;
                    returnmsg.obj=temp;
                    mHandler.sendMessage(returnmsg);
                }
            }else{//显示当前信息
                // Mode 3 skips the handler and moves the camera directly, centred on the hazard
                // marker at zoom 12.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDisasterMarker.getPosition(),12));
            }
        }
    };

    /**
     * 定位自己位置
     */
    android.view.View.OnClickListener onLocatePosClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View view) {
            locatePos();
        }
    };
    /**
     * 开启手机GPS定位功能
     */
    private void locatePos() {
        // Turns on the map's own location layer with the locateflag icon and an invisible accuracy
        // circle (stroke and fill colour 0); this method does not touch mLocationClient or the
        // ConstantDefine position.
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//只定位一次。
        myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0);// 设置圆形的填充颜色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.locateflag)));//设置小蓝点的图标
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位模式，有定位、跟随或地图根据面向方向旋转几种
        mMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        mMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    //消息处理函数
    protected Handler mHandler = new Handler(Looper.getMainLooper())//使用主线程的消息队列
    {
        @Override
        public void handleMessage(Message msg)
        {
            //获取返回数据错误
            if(msg.arg1<0){
                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectInfoInputActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }else{//处理逻辑代码
                if (mSetMapCustomFullOperate == msg.what) {//地图缩放至全屏
                    LatLngBounds.Builder temp=(LatLngBounds.Builder)msg.obj;
                    // The 100 px padding keeps the framed points off the screen edge; the Builder
                    // arrives unbuilt and is built here.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(temp.build(),100));
                } else if (mGetInspectInfoOperate == msg.what) {//获取巡检信息
                    try{
                        if(msg.arg1<0) throw new Exception("读取数据出错");
                        // obj is the JSON text of the record. ITime is cut by position like the
                        // times in onCreate and needs the same yyyy-MM-dd HH:mm layout.
                        JSONObject inspectinfo=new JSONObject(msg.obj.toString());

                        ((TextView) DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspecttime)).setText(inspectinfo.getString("ITime").substring(0,4)+"年"+inspectinfo.getString("ITime").substring(5,7)+"月"+inspectinfo.getString("ITime").substring(8,10)+"日 "+inspectinfo.getString("ITime").substring(11,16));
                        // Stored-distance bands differ from the live ones: under 100 good, over
                        // 1000 err, 100 to 1000 inclusive ok. So exactly 1000 m shows ok here,
                        // while the live bands show err for it.
                        double distance=inspectinfo.getDouble("Distance");
                        if(distance<100){
                            ((ImageView) DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(getDrawable(R.drawable.distancegood));
                        }else if(distance>1000){
                            ((ImageView) DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(getDrawable(R.drawable.distanceerr));
                        }else{
                            ((ImageView) DisasterInspectInfoInputActivity.this.findViewById(R.id.imageview_inspectgood)).setImageDrawable(getDrawable(R.drawable.distanceok));
                        }

                        String displaydistance;
                        if(distance<1000){
                            displaydistance=String.valueOf(distance)+"m";
                        }else{
                            displaydistance=new DecimalFormat("0.0").format(distance/1000)+"km";
                        }
                        ((TextView) DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspectdistance)).setText(displaydistance);
                        //(形变情况)
                        if(inspectinfo.getString("Deform").indexOf("拉张裂缝")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation1)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("剪切裂缝")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation2)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("地面隆起")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation3)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("地面沉降")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation4)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("剥、坠落")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation5)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("树木歪斜")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation6)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("建筑变形")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation7)).setChecked(true);
                        if(inspectinfo.getString("Deform").indexOf("冒渗混水")>=0) ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation8)).setChecked(true);
                        //(巡检描述)
                        ((TextView) DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspectnotes)).setText(inspectinfo.getString("Describe"));

                        //多线程处理数据
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    //组装信息
                                    ArrayList<MediaPicAndVideoTempInfo> mediainfo=new ArrayList<MediaPicAndVideoTempInfo>();
                                    // Full items and their thumbnails are paired by index, so the
                                    // server must return thumbnail rows in the same order and at
                                    // least as many; a shorter thumbnail array throws, the catch
                                    // prints it and no list is shown.
                                    JSONArray PictureRows = inspectinfo.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                    JSONArray PictureSmallPicRows = inspectinfo.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                    for(int i=0;i<PictureRows.length();i++) {//图片
                                        JSONObject temp=PictureRows.getJSONObject(i);
                                        MediaPicAndVideoTempInfo temppicinfo = new MediaPicAndVideoTempInfo();
                                        temppicinfo.id = temp.getString("MNo");
                                        temppicinfo.type = "picture";
                                        temppicinfo.url = temp.getString("Url");
                                        temppicinfo.bitmap=mAppFunction.GetBitmap(PictureSmallPicRows.getJSONObject(i).getString("Url"));

                                        mediainfo.add(temppicinfo);
                                    }

                                    JSONArray VideoRows = inspectinfo.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                    JSONArray VideoSmallPicRows = inspectinfo.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                    for(int i=0;i<VideoRows.length();i++) {//视频
                                        JSONObject temp=VideoRows.getJSONObject(i);

                                        MediaPicAndVideoTempInfo tempvideoinfo = new MediaPicAndVideoTempInfo();
                                        tempvideoinfo.id = temp.getString("MNo");
                                        tempvideoinfo.type = "video";
                                        tempvideoinfo.totalvideosecond =temp.getInt("Length");
                                        tempvideoinfo.url = temp.getString("Url");
                                        tempvideoinfo.bitmap=mAppFunction.GetBitmap(VideoSmallPicRows.getJSONObject(i).getString("Url"));

                                        mediainfo.add(tempvideoinfo);
                                    }

                                    //将处理完的信息转换过到实例中
                                    ArrayList<MediaListInfo> temp=new ArrayList<MediaListInfo>();
                                    // Pictures come first, then videos, and consecutive items
                                    // share a row. Example: 3 pictures and 2 videos give rows
                                    // [p,p], [p,v], [v,-]; the last row's empty slot keeps type2
                                    // as an empty string.
                                    for(int i=0;i<mediainfo.size();i+=2){
                                        MediaListInfo tempinfo=new MediaListInfo();
                                        tempinfo.id1=mediainfo.get(i).id;
                                        tempinfo.type1=mediainfo.get(i).type;
                                        tempinfo.totalvideosecond1=mediainfo.get(i).totalvideosecond;
                                        tempinfo.url1=mediainfo.get(i).url;
                                        tempinfo.bitmap1=mediainfo.get(i).bitmap;

                                        if(1+i<mediainfo.size()){
                                            tempinfo.id2=mediainfo.get(1+i).id;
                                            tempinfo.type2=mediainfo.get(1+i).type;
                                            tempinfo.totalvideosecond2=mediainfo.get(1+i).totalvideosecond;
                                            tempinfo.url2=mediainfo.get(1+i).url;
                                            tempinfo.bitmap2=mediainfo.get(1+i).bitmap;
                                        }

                                        temp.add(tempinfo);
                                    }

                                    // Voice clips come after all picture and video rows, one clip
                                    // per row, using the top-level fields with type set to voice.
                                    JSONArray VoiceRows = inspectinfo.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                    inspectinfo.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                    for(int i=0;i<VoiceRows.length();i++) {//语音
                                        JSONObject itemtemp = VoiceRows.getJSONObject(i);

                                        MediaListInfo tempvoiceinfo = new MediaListInfo();
                                        tempvoiceinfo.id = itemtemp.getString("MNo");
                                        tempvoiceinfo.type = "voice";
                                        tempvoiceinfo.totalvoicesecond=itemtemp.getInt("Length");
                                        tempvoiceinfo.url = itemtemp.getString("Url");

                                        temp.add(tempvoiceinfo);
                                    }

                                    // The adapter field is replaced from this worker thread; the
                                    // list view only switches to it when the update message is
                                    // handled on the UI thread.
                                    mMediaListInfoAdapter = new MediaListInfoAdapter(temp);
                                    Message returnmsg=mHandler.obtainMessage();
                                    returnmsg.what=mUpdateMediaListViewOperate;
                                    returnmsg.obj="";
                                    returnmsg.arg1=1;
                                    mHandler.sendMessage(returnmsg);
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                }
                                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();//隐藏进度点
                            }
                        }).start();
                    }catch (Exception ex){
                        ex.printStackTrace();
                        if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();//隐藏进度点
                    }
                } else if(mUpdateMediaListViewOperate==msg.what){//更新列表
                    ((ScrollView)DisasterInspectInfoInputActivity.this.findViewById(R.id.scrollview_inputlist)).post(new Runnable() {
                        @Override
                        public void run() {
                            ((ScrollView)findViewById(R.id.scrollview_inputlist)).fullScroll(ScrollView.FOCUS_UP);
                        }
                    });

                    mMediaListView.setAdapter(mMediaListInfoAdapter);
                    mMediaListInfoAdapter.notifyDataSetChanged();
                    // The list height is recomputed through SetCustomListViewHeight with the
                    // screen width every time the adapter is replaced.
                    mAppFunction.SetCustomListViewHeight(mMediaListView,DisasterInspectInfoInputActivity.this.getWindowManager().getDefaultDisplay().getWidth());
                } else if(mDrawLineOperate==msg.what){//绘制线段
                    // One message arrives per drive step, so the route is drawn as many touching
                    // polylines, each blue, 10 px wide and half transparent.
                    List<LatLonPoint> tempp=(List<LatLonPoint>)msg.obj;
                    //地图上添加折线
                    List<LatLng> ls = new ArrayList<LatLng>();
                    for (LatLonPoint temppoint : tempp) {
                        ls.add(new LatLng(temppoint.getLatitude(),temppoint.getLongitude()));
                    }

                    mMap.addPolyline((new PolylineOptions())
                            .transparency(0.5f)
                            .addAll(ls)
                            .width(10)
                            .setDottedLine(false)
                            .color(Color.argb(255, 1, 1, 255)));
                } else if(mAddInspectInfoOperte==msg.what){//保存巡检记录信息
                    // obj "1" means saved. The page then mirrors the input into the read-only
                    // view, stops location updates, starts an empty media list, reports RESULT_OK
                    // to the caller and shows the form and media bar; any other obj is shown as an
                    // error code.
                    if(msg.obj.toString().equals("1")){//添加成功
                        // The slicing expects a yyyy-MM-dd HH:mm layout: characters 0-3 year, 5-6
                        // month, 8-9 day and 11-15 hour and minute, the same cuts used for
                        // createtime, endtime and ITime.
                        String currenttime= DateUtil.GetCurrentTime();
                        ((TextView)DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspecttime)).setText(currenttime.substring(0,4)+"年"+currenttime.substring(5,7)+"月"+currenttime.substring(8,10)+"日 "+currenttime.substring(11,16));//巡检时间
                        ((TextView) DisasterInspectInfoInputActivity.this.findViewById(R.id.textview_inspectnotes)).setText(mInspectNotes.getText().toString());

                        //(形变情况)
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation1)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation1)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation2)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation2)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation3)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation3)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation4)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation4)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation5)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation5)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation6)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation6)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation7)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation7)).isChecked());
                        ((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_inspectdeformation8)).setChecked(((CheckBox) DisasterInspectInfoInputActivity.this.findViewById(R.id.checkbox_deformation8)).isChecked());

                        if(mLocationClient!=null) {
                            mLocationClient.onDestroy();//销毁定位客户端
                            mLocationClient = null;
                            mLocationOption = null;
                        }

                        ArrayList<MediaListInfo> temp=new ArrayList<MediaListInfo>();
                        // A fresh empty list replaces any earlier one; everything added from now
                        // on is local until the save button uploads it.
                        mMediaListInfoAdapter = new MediaListInfoAdapter(temp);
                        Message returnmsg=mHandler.obtainMessage();
                        returnmsg.what=mUpdateMediaListViewOperate;
                        returnmsg.obj="";
                        returnmsg.arg1=1;
                        mHandler.sendMessage(returnmsg);

                        Intent returnintent=new Intent();
                        setResult(RESULT_OK,returnintent);

                        ((RelativeLayout)DisasterInspectInfoInputActivity.this.findViewById(R.id.frame_noinspect)).setVisibility(View.GONE);
                        ((ScrollView)DisasterInspectInfoInputActivity.this.findViewById(R.id.scrollview_inputlist)).setVisibility(View.VISIBLE);
                        ((LinearLayout) DisasterInspectInfoInputActivity.this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                        ((LinearLayout) DisasterInspectInfoInputActivity.this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(DisasterInspectInfoInputActivity.this,"信息提交失败，错误代码："+msg.obj.toString(),Toast.LENGTH_LONG).show();
                    }
                    //开启子线程关闭进度对话框
                    new Thread(new Runnable() {//多线程代码
                        public void run() {
                            try{
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * 获取地图原始信息（边界）
     */
    private void FullMap(String... region){
        // With no argument the code is the first six characters of _userRegionID followed by six
        // zeros, so a region id starting 123456 looks up 123456000000; _userRegionID needs at
        // least six characters. A defaultLoLa row holds the code, then longitude and latitude of
        // one corner, then of the other, and only the first matching row is framed.
        String curregion="";
        if(region==null||region.length<1){
            curregion=ConstantDefine._userRegionID.substring(0,6)+"000000";
        }else{
            curregion=region[0];
        }

        for(int i=0;i<GuestInfoDefine.defaultLoLa.length;i++){
            if(GuestInfoDefine.defaultLoLa[i][0].equals(curregion)){
                LatLngBounds.Builder temp=new LatLngBounds.Builder();
                temp.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]),Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                temp.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]),Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));

                Message returnmsg = mHandler.obtainMessage();
                returnmsg.what = mSetMapCustomFullOperate;
                returnmsg.obj = temp;
                mHandler.sendMessage(returnmsg);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before any branch so the busy guard resets even on cancel or on request codes
        // with no branch here, such as 19 and 100.
        mIntent=null;
        // The camera wrote through the FileProvider Uri; the same file is read back through the
        // file path kept in mTakeMediaUri and decoded at full size with no sampling.
        if(requestCode==mTakePhotoOperate&&mTakeMediaUri!=null&&mTakePhoneThumbnailUri!=null){//拍照操作返回->1-照片 2-路径
            if(resultCode == RESULT_OK) {
                String filePath=mTakeMediaUri.getPath();
                File file = new File(filePath);
                if(file.exists()){
                    final String absolutefilePath=file.getAbsolutePath();
                    final Bitmap resourcebitmap=BitmapFactory.decodeFile(absolutefilePath);
                    // A new row is needed when the list is empty, the last row is a voice row (its
                    // type is set) or its second slot is taken; otherwise the picture fills slot 2
                    // of the last row. Example: [pic,pic][pic,-] plus a photo gives
                    // [pic,pic][pic,pic], and one more photo starts a third row.
                    Boolean needadd=false;
                    if(mMediaListInfoAdapter.getCount()<1){
                        needadd=true;
                    }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type.length()>0){
                        needadd=true;
                    }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type2.length()>0){
                        needadd=true;
                    }

                    if(needadd){
                        ArrayList<MediaListInfo> addinfo =new ArrayList<MediaListInfo>();

                        MediaListInfo temp=new MediaListInfo();
                        temp.id1="";
                        temp.type1="picture";
                        temp.url1="";
                        temp.file1=absolutefilePath;
                        temp.bitmap1=resourcebitmap;

                        addinfo.add(temp);
                        mMediaListInfoAdapter.addNewData(addinfo);
                    }else{
                        MediaListInfo temp=(MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1);
                        temp.id2="";
                        temp.type2="picture";
                        temp.url2="";
                        temp.file2=absolutefilePath;
                        temp.bitmap2=resourcebitmap;
                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    // Scrolls after the list has been re-laid out so the new item is visible at
                    // the bottom.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }else{
                    Toast.makeText(this,"获取照片操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==mSelectPhotoOperate&&resultCode == RESULT_OK){//选择照片操作返回->1-照片 2-路径
            Uri uri=data.getData();
            String temppath=null;

            // Media-document ids such as image:42 are split on the colon and queried in MediaStore
            // by _ID; download ids are parsed as numbers and appended to the public downloads Uri;
            // plain content Uris are queried directly and file Uris used as they are. Any case not
            // handled leaves temppath null.
            if(DocumentsContract.isDocumentUri(this,uri)){
                //如果是document类型的uri，则通过document id处理
                String docId=DocumentsContract.getDocumentId(uri);
                if("com.android.providers.media.documents".equals(uri.getAuthority())){
                    String id=docId.split(":")[1];//解析出数字格式的id
                    String selection= MediaStore.Images.Media._ID+"="+id;
                    temppath=getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection);
                }else if("com.android.providers.downloads.documents".equals(uri.getAuthority())){
                    // The downloads document id is parsed as a long. A non-numeric id leaves the
                    // path unresolved.
                    try {
                        Uri contentUri= ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),Long.valueOf(docId));
                        temppath=getImagePath(contentUri,null);
                    }catch (NumberFormatException ex){
                        ex.printStackTrace();
                    }
                }
            }else if("content".equalsIgnoreCase(uri.getScheme())){
                //如果是content类型的uri，则使用普通方式处理
                temppath=getImagePath(uri,null);
            }else if("file".equalsIgnoreCase(uri.getScheme())){
                //如果是file类型的uri直接获取图片路径即可
                temppath=uri.getPath();
            }

            // A null path becomes an empty path, and an empty File never exists, so every
            // unresolved pick ends in the failure toast rather than an exception.
            File file = new File(temppath==null?"":temppath);
            if(file.exists()){
                final String absolutefilePath=file.getAbsolutePath();
                final Bitmap resourcebitmap=BitmapFactory.decodeFile(absolutefilePath);

                Boolean needadd=false;
                if(mMediaListInfoAdapter.getCount()<1){
                    needadd=true;
                }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type.length()>0){
                    needadd=true;
                }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type2.length()>0){
                    needadd=true;
                }

                if(needadd){
                    ArrayList<MediaListInfo> addinfo =new ArrayList<MediaListInfo>();

                    MediaListInfo temp=new MediaListInfo();
                    temp.id1="";
                    temp.type1="picture";
                    temp.url1="";
                    temp.file1=absolutefilePath;
                    temp.bitmap1=resourcebitmap;

                    addinfo.add(temp);
                    mMediaListInfoAdapter.addNewData(addinfo);
                }else{
                    MediaListInfo temp=(MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1);
                    temp.id2="";
                    temp.type2="picture";
                    temp.url2="";
                    temp.file2=absolutefilePath;
                    temp.bitmap2=resourcebitmap;
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }

                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }else{
                Toast.makeText(this,"获取照片操作失败",Toast.LENGTH_LONG).show();
            }
        }else if(requestCode==mTakeVideoOperate&&mTakeMediaUri!=null&&mTakePhoneThumbnailUri!=null){//拍摄视频
            if(resultCode == RESULT_OK) {
                String filePath=mTakeMediaUri.getPath();
                File file = new File(filePath);
                if(file.exists()){
                    //获取视频的首帧图片并保存为图片
                    MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                    mRetriever.setDataSource(mTakeMediaUri.getPath());
                    final Bitmap resourcebitmap=mRetriever.getFrameAtTime();
                    FileOutputStream fos = null;
                    try {
                        mRetriever.release();
                        fos = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                        resourcebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Boolean needadd=false;
                    if(mMediaListInfoAdapter.getCount()<1){
                        needadd=true;
                    }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type.length()>0){
                        needadd=true;
                    }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type2.length()>0){
                        needadd=true;
                    }

                    if(needadd){
                        ArrayList<MediaListInfo> addinfo =new ArrayList<MediaListInfo>();

                        MediaListInfo temp=new MediaListInfo();
                        temp.id1="";
                        temp.type1="video";
                        temp.url1="";
                        temp.file1=file.getAbsolutePath();
                        temp.smallfile1=(new File(mTakePhoneThumbnailUri.getPath())).getAbsolutePath();
                        temp.bitmap1=resourcebitmap;
                        // Length in whole seconds through getMediaDuration, at least 1, later
                        // shown as the 0:ss label.
                        temp.totalvideosecond1=getMediaDuration(filePath);

                        addinfo.add(temp);
                        mMediaListInfoAdapter.addNewData(addinfo);
                    }else{
                        MediaListInfo temp=(MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1);
                        temp.id2="";
                        temp.type2="video";
                        temp.url2="";
                        temp.file2=file.getAbsolutePath();
                        temp.smallfile2=(new File(mTakePhoneThumbnailUri.getPath())).getAbsolutePath();
                        temp.bitmap2=resourcebitmap;
                        temp.totalvideosecond2=getMediaDuration(filePath);
                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }else{
                    Toast.makeText(this,"获取视频操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==mTakeVoiceOperate&&mTakeMediaUri!=null){//记录语音操作
            if(resultCode == RESULT_OK){
                String filePath=mTakeMediaUri.getPath();
                File file = new File(filePath);
                if(file.exists()){
                    // Voice clips always get a row of their own; setting type to voice is what
                    // marks the row as voice for getView, needadd and the save loop.
                    MediaListInfo addinfo=new MediaListInfo();
                    addinfo.id="";
                    addinfo.type="voice";
                    addinfo.file=file.getAbsolutePath();
                    addinfo.totalvoicesecond=getMediaDuration(filePath);

                    ArrayList<MediaListInfo> infolist=new ArrayList<MediaListInfo>();
                    infolist.add(addinfo);
                    mMediaListInfoAdapter.addNewData(infolist);

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }else{
                    Toast.makeText(this,"获取语音操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }

        // Cleared after every result so a later, unrelated result cannot pick up a capture path
        // left from an earlier launch.
        mTakeMediaUri =null;
        mTakePhoneThumbnailUri=null;
    }

    //播放照片
    public void PlayPhoto(String file){
        // Sets mIntent without checking it, so the other launches stay blocked until the viewer
        // returns; for server pictures this is called from the download thread.
        mIntent=new Intent(this,PlayPhotoActivity.class);
        Bundle temp=new Bundle();
        temp.putString("file",file);
        mIntent.putExtras(temp);
        startActivityForResult(mIntent,19);
    }

    //播放视频
    public void PlayVideo(String url){
        // url is either a local file path or a remote Url; remote videos are passed straight
        // through without downloading.
        mIntent=new Intent(this,PlayVideoActivity.class);
        Bundle temp=new Bundle();
        temp.putString("Url",url);
        mIntent.putExtras(temp);
        startActivityForResult(mIntent,19);
    }

    //播放声音
    public void PlayVoice(String filename,MediaListInfo mediainfo){
        // Stops any earlier clip and its timer, then prepares and starts filename synchronously.
        // Progress is not read from the player: a Timer ticks once a second and, on the UI thread,
        // adds a second, sets a random level and redraws, ending when the count reaches the total.
        // Example: a 3 s clip ticks at 0, 1 and 2 s, showing 1″/3″, 2″/3″ and then resetting at
        // 3/3.
        try {
            if(mTimer!=null){
                mTimer.cancel();
                mTimer=null;
            }
            if(mTask!=null){
                mTask.cancel();
                mTask=null;
            }
            if(mCurrentMediaListInfo!=null){
                mCurrentMediaListInfo.isplayvoice=false;
                mCurrentMediaListInfo.currentvoicesize=0;
                mCurrentMediaListInfo.currentvoicesecond=0;
                mCurrentMediaListInfo=null;
            }
            if(mMediaPlayer!=null){
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer=null;
            }

            mMediaPlayer = new MediaPlayer();
            // The completion listener releases the player by itself; the timer runs independently
            // until the counted seconds reach the total.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer=null;
                }
            });

            mMediaPlayer.setDataSource(filename);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mCurrentMediaListInfo=mediainfo;
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    DisasterInspectInfoInputActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Drops ticks already queued on the UI thread after StopVoice or a new
                            // PlayVoice has cleared the state.
                            if(mCurrentMediaListInfo==null||mTimer==null) return;
                            mCurrentMediaListInfo.isplayvoice=true;
                            mCurrentMediaListInfo.currentvoicesecond+=1;
                            // Math.random()*10 truncates to 0-9; clamping maps 0 to 1 and 9 to 8,
                            // matching the eight playvoice icons that getView picks by this value.
                            int randomsize= (int) (Math.random()*10);
                            if(randomsize<1) randomsize=1;
                            if(randomsize>8) randomsize=8;
                            mCurrentMediaListInfo.currentvoicesize=randomsize;

                            mMediaListInfoAdapter.notifyDataSetChanged();
                            if(mCurrentMediaListInfo.currentvoicesecond>=mCurrentMediaListInfo.totalvoicesecond){
                                mCurrentMediaListInfo.isplayvoice=false;
                                mCurrentMediaListInfo.currentvoicesize=0;
                                mCurrentMediaListInfo.currentvoicesecond=0;
                                mMediaListInfoAdapter.notifyDataSetChanged();

                                mTimer.cancel();
                                mTimer = null;
                                mTask.cancel();
                                mTask = null;

                                mCurrentMediaListInfo=null;
                            }
                        }
                    });
                }
            };
            mTimer.schedule(mTask, 0, 1000);//每隔一秒执行一次
        }catch (IOException ex){//播放的曲目有问题，释资源
            Toast.makeText(this,"播放语音失败，信息："+ex.getMessage(),Toast.LENGTH_LONG).show();
            try {
                mMediaPlayer.stop();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer=null;

            if(mCurrentMediaListInfo!=null) {
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo.isplayvoice = false;
            }
            //计时器只在播放成功后创建
            if(mTimer!=null) {
                mTimer.cancel();
                mTimer = null;
            }
            if(mTask!=null) {
                mTask.cancel();
                mTask = null;
            }
            mMediaListInfoAdapter.notifyDataSetChanged();
            mCurrentMediaListInfo=null;
        }
    }

    //停止播放语音
    private void StopVoice(){
        // mTask is cancelled without its own null check because every place that sets or clears
        // mTimer does the same to mTask. Playback flags are cleared on every row, not only the
        // current one, and the player is released.
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
            mTask.cancel();
            mTask = null;

            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize=0;
                mCurrentMediaListInfo.currentvoicesecond=0;
            }
        }

        for(int i=0;i<mMediaListInfoAdapter.getCount();i++){
            ((MediaListInfo)mMediaListInfoAdapter.getItem(i)).isplayvoice=false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo=null;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 获取媒体时长（秒，最小为1）
     */
    private int getMediaDuration(String filename){
        // Prepares a throwaway player only to read the length in milliseconds, then releases it.
        // Integer division drops the fraction, so 30500 ms gives 30 and anything under 1000 ms
        // gives 0, which is raised to 1.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filename);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        int duration = (int) Math.floor(mediaPlayer.getDuration()/1000);//转为秒为单位
        mediaPlayer.release();

        if(duration<1) duration=1;
        return duration;
    }

    /**
     * 根据Uri获取实际的图片路径
     */
    private String getImagePath(Uri uri,String selection){
        // Reads the DATA column of the first row; returns null when the cursor is null or empty,
        // and the cursor is closed in finally even if reading throws.
        String path=null;
        //通过Uri和selection类获取真实的图片路径
        Cursor cursor=getContentResolver().query(uri,null,selection,null,null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    @Override
    protected void onDestroy() {
        // Restores the audio mode and speakerphone state saved in onCreate, then releases the map
        // view, timer, location client and player; the adapter is nulled too, so no list callback
        // may run after this.
        super.onDestroy();

        mAppFunction=null;
        mGuideToMap=null;
        mMapView.onDestroy();//销毁地图
        //恢复进入页面前的音频设置
        if(mAudioManager!=null){
            mAudioManager.setSpeakerphoneOn(mOldSpeakerphoneOn);
            mAudioManager.setMode(mOldAudioMode);
        }
        mMediaListInfoAdapter=null;
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask=null;
        if(mLocationClient!=null) {
            mLocationClient.onDestroy();//销毁定位客户端
            mLocationClient=null;
            mLocationOption=null;
        }

        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 构建媒体组附加类
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        private List<MediaListInfo> mData;
        public MediaListInfoAdapter(List<MediaListInfo> source){
            mData=source;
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
        public android.view.View getView(final int position, android.view.View view, ViewGroup group) {
            final MediaListInfo temp=mData.get(position);
            final android.view.View view2=android.view.View.inflate(DisasterInspectInfoInputActivity.this,R.layout.item_browsemedialist,null);

            // type is set only on voice rows, so an empty type always means a picture/video row.
            if(temp.type.length()>0&&temp.type.equals("voice")){//语音
                ((RelativeLayout)view2.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout)view2.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);

                ImageView tempextend=(ImageView)view2.findViewById(R.id.imageview_voicelength);
                tempextend.setVisibility(View.VISIBLE);

                // Bar width is five sixths of the screen scaled by clip length over
                // mRecordVoiceLength, with integer arithmetic after the cast. Example: a 1080 px
                // screen gives 900, and a 12 s clip gets 900*12/60 = 180 px.
                int screenwidth=((WindowManager)DisasterInspectInfoInputActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                double maxvoicewidth=((double)screenwidth/6)*5;
                int tempwidth=(int)maxvoicewidth*temp.totalvoicesecond/mRecordVoiceLength;
                ViewGroup.LayoutParams params = tempextend.getLayoutParams();
                params.width = tempwidth;
                tempextend.setLayoutParams(params);

                int sourcevoicelengthwidth=((ImageView) (view2.findViewById(R.id.imageview_sourcevoicelength))).getLayoutParams().width;
                // The red progress track never gets narrower than the layout width of the
                // source-length image; the clamped width is also the right end of the blue
                // progress.
                if(sourcevoicelengthwidth>tempwidth) tempwidth=sourcevoicelengthwidth;

                ViewGroup.LayoutParams params2 = (view2.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                params2.width = tempwidth;
                ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(params2);

                final int finaltempwidth=tempwidth;
                ((ImageView) view2.findViewById(R.id.imageview_voicelength)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView) view2.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });

                ((ImageView) view2.findViewById(R.id.imageview_voice)).setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // Tapping the clip that is playing stops it; tapping another stops the
                        // current one and starts this. Server clips are downloaded into
                        // gtOnline/images on a worker thread and played on the UI thread, and an
                        // empty file name from the download skips playback.
                        if(mCurrentMediaListInfo!=null&&mCurrentMediaListInfo==temp){
                            StopVoice();
                            return;
                        }

                        StopVoice();
                        if(temp.file.length()>0){//存在本地文件
                            PlayVoice(temp.file,temp);
                        }else{
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                    String filename=mAppFunction.DownloadUrlFile(temp.url,outputImage.getAbsolutePath());
                                    if(filename.length()>0){
                                        final File file=new File(outputImage, filename);
                                        DisasterInspectInfoInputActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayVoice(file.getAbsolutePath(),temp);
                                            }
                                        });
                                    }
                                }
                            }).start();
                        }
                    }
                });

                if(!temp.isplayvoice){//未播放，隐藏播放进度
                    ((TextView)view2.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(temp.totalvoicesecond)+"″");
                    ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice0));
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                }else {//显示播放进度
                    ((TextView)view2.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(temp.currentvoicesecond)+"″/"+String.valueOf(temp.totalvoicesecond)+"″");
                    int currenttempwidth=((ImageView) (view2.findViewById(R.id.imageview_voiceprogressblueleft))).getLayoutParams().width;
                    ImageView voiceprogressblue=((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue));
                    ViewGroup.LayoutParams params4 = voiceprogressblue.getLayoutParams();
                    // Blue progress grows from the left image's width to the full track in
                    // whole-second steps. Example: left 40, track 180, second 3 of 12 gives 40 +
                    // 140*3/12 = 75 px.
                    params4.width = currenttempwidth + (finaltempwidth-currenttempwidth)*temp.currentvoicesecond/temp.totalvoicesecond;
                    voiceprogressblue.setLayoutParams(params4);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // Levels 2 to 8 pick the matching icon; 1 and any other value show playvoice1.
                    if(temp.currentvoicesize==2){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice2));
                    }else if(temp.currentvoicesize==3){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice3));
                    }else if(temp.currentvoicesize==4){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice4));
                    }else if(temp.currentvoicesize==5){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice5));
                    }else if(temp.currentvoicesize==6){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice6));
                    }else if(temp.currentvoicesize==7){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice7));
                    }else if(temp.currentvoicesize==8){
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice8));
                    }else{
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.playvoice1));
                    }
                }

                ((ImageView)view2.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
                // Delete takes two taps: the first sets begindelete and redraws with the confirm
                // icon, the second removes the whole row. Rows loaded from the server have an id
                // and never show the button.
                if(temp.id.length()<1){//本地信息，才允许删除
                    if(temp.begindelete){
                        ((ImageView)view2.findViewById(R.id.imageview_remove)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.seconddelete));
                    }else {
                        ((ImageView)view2.findViewById(R.id.imageview_remove)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view2.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove)).setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if(temp.begindelete) {
                                removeItem(position);
                            }else{
                                temp.begindelete=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }else{
                ((RelativeLayout)view2.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout)view2.findViewById(R.id.frame_voice)).setVisibility(View.GONE);

                // Slots 1 and 2 are drawn the same way, and a slot with an empty type draws
                // nothing of its own. Pictures open PlayPhoto from the local file or, for server
                // items, after a download; a slot whose bitmap is null gets no click handler.
                if(temp.type1.equals("picture")){
                    ((ImageView)view2.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView)view2.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);

                    if(temp.bitmap1!=null){
                        ((ImageView)view2.findViewById(R.id.imageview_picture1)).setImageBitmap(temp.bitmap1);
                        ((ImageView)view2.findViewById(R.id.imageview_picture1)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                StopVoice();
                                if(temp.file1.length()>0) {//本地文件
                                    PlayPhoto(temp.file1);
                                }else{
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String filename=mAppFunction.DownloadUrlFile(temp.url1,outputImage.getAbsolutePath());
                                            if(filename.length()>0){
                                                File file=new File(outputImage, filename);
                                                PlayPhoto(file.getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                }else if(temp.type1.equals("video")){
                    ((ImageView)view2.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView)view2.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);

                    if(temp.bitmap1!=null){
                        ((ImageView)view2.findViewById(R.id.imageview_picture1)).setImageBitmap(temp.bitmap1);

                        // Label in the form 0:ss with a leading zero below ten: 7 s gives 0:07″
                        // and 25 s gives 0:25″.
                        String tempduration=String.valueOf(temp.totalvideosecond1);
                        if(temp.totalvideosecond1<10) tempduration="0"+tempduration;
                        ((TextView)view2.findViewById(R.id.textview_videoduration1)).setText("0:"+tempduration+"″");
                        ((ImageView)view2.findViewById(R.id.imageview_picture1)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                ((ImageView)view2.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView)view2.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                StopVoice();
                                if(temp.file1.length()>0) {//本地文件
                                    PlayVideo(temp.file1);
                                }else{
                                    try{
                                        PlayVideo(temp.url1);
                                    }catch (Exception ex){
                                        Toast.makeText(DisasterInspectInfoInputActivity.this,"播放视频失败，信息："+ex.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)view2.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                    }
                }

                if(temp.type2.equals("picture")){
                    ((ImageView)view2.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView)view2.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);

                    if(temp.bitmap2!=null){
                        ((ImageView)view2.findViewById(R.id.imageview_picture2)).setImageBitmap(temp.bitmap2);
                        ((ImageView)view2.findViewById(R.id.imageview_picture2)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                StopVoice();
                                if(temp.file2.length()>0) {//本地文件
                                    PlayPhoto(temp.file2);
                                }else{
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String filename=mAppFunction.DownloadUrlFile(temp.url2,outputImage.getAbsolutePath());
                                            if(filename.length()>0){
                                                File file=new File(outputImage, filename);
                                                PlayPhoto(file.getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                }else if(temp.type2.equals("video")){
                    ((ImageView)view2.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView)view2.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);

                    if(temp.bitmap2!=null){
                        ((ImageView)view2.findViewById(R.id.imageview_picture2)).setImageBitmap(temp.bitmap2);

                        String tempduration=String.valueOf(temp.totalvideosecond2);
                        if(temp.totalvideosecond2<10) tempduration="0"+tempduration;
                        ((TextView)view2.findViewById(R.id.textview_videoduration2)).setText("0:"+tempduration+"″");
                        ((ImageView)view2.findViewById(R.id.imageview_picture2)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                ((ImageView)view2.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView)view2.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new android.view.View.OnClickListener() {
                            @Override
                            public void onClick(android.view.View v) {
                                StopVoice();
                                if(temp.file2.length()>0) {//本地文件
                                    PlayVideo(temp.file2);
                                }else{
                                    try{
                                        PlayVideo(temp.url2);
                                    }catch (Exception ex){
                                        Toast.makeText(DisasterInspectInfoInputActivity.this,"播放视频失败，信息："+ex.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)view2.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                    }
                }

                ((ImageView)view2.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView)view2.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                // Confirmed delete in slot 1 removes the row when slot 2 is empty; otherwise slot
                // 2, including its pending-delete mark, moves into slot 1 and slot 2 is cleared.
                // Example: [A,B] with A deleted becomes [B,-].
                if(temp.id1.length()<1&&temp.type1.length()>0){//本地信息，才允许删除
                    if(temp.begindelete1){
                        ((ImageView)view2.findViewById(R.id.imageview_remove1)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.seconddelete));
                    }else {
                        ((ImageView)view2.findViewById(R.id.imageview_remove1)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view2.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove1)).setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if(temp.begindelete1) {
                                if(temp.type2.length()<1) {
                                    removeItem(position);
                                }else{//需要向前进位
                                    temp.id1=temp.id2;
                                    temp.file1=temp.file2;
                                    temp.url1=temp.url2;
                                    temp.type1=temp.type2;
                                    temp.bitmap1=temp.bitmap2;
                                    temp.totalvideosecond1=temp.totalvideosecond2;
                                    temp.smallfile1=temp.smallfile2;
                                    temp.begindelete1=temp.begindelete2;

                                    temp.id2="";
                                    temp.file2="";
                                    temp.url2="";
                                    temp.type2="";
                                    temp.bitmap2=null;
                                    temp.totalvideosecond2=0;
                                    temp.smallfile2="";
                                    temp.begindelete2=false;
                                    notifyDataSetChanged();
                                }
                            }else{
                                temp.begindelete1=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                // Deleting slot 2 only clears that slot and keeps the row; the next picture or
                // video added can fill it again, since needadd checks type2.
                if(temp.id2.length()<1&&temp.type2.length()>0){//本地信息，才允许删除
                    if(temp.begindelete2){
                        ((ImageView)view2.findViewById(R.id.imageview_remove2)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.seconddelete));
                    }else {
                        ((ImageView)view2.findViewById(R.id.imageview_remove2)).setImageDrawable(DisasterInspectInfoInputActivity.this.getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view2.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove2)).setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            if(temp.begindelete2) {
                                temp.id2="";
                                temp.file2="";
                                temp.url2="";
                                temp.type2="";
                                temp.bitmap2=null;
                                temp.totalvideosecond2=0;
                                temp.smallfile2="";
                                temp.begindelete2=false;
                                notifyDataSetChanged();
                            }else{
                                temp.begindelete2=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }

            return view2;
        }
        //添加数据
        public void addNewData(List<MediaListInfo> data)
        {
            try{
                // Appends to the shared list and redraws; an exception is only printed.
                mData.addAll(data);
                notifyDataSetChanged();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
        //移除指定序列内容
        public void removeItem(String id)
        {
            // Matches the top-level id, which only voice rows carry, and removes the first match
            // only.
            for(int i=0;i<mData.size();i++){
                if(mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        //移除指定项
        public void removeItem(int index)
        {
            // Called from a row's delete button with the position captured when that row was
            // drawn; each removal redraws the list, so every row's captured position is refreshed.
            mData.remove(index);
            notifyDataSetChanged();
        }
        //清空所有数据
        public void removeAll()
        {
            // Removes from the end so the indexes still to be visited stay valid during the loop.
            for(int i=mData.size()-1;i>=0;i--){
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 媒体列表信息
     */
    public class MediaListInfo{
        /**
         * One list row. Slots 1 and 2 each carry a picture or video with id, file, url, type,
         * bitmap, length and thumbnail path; the unnumbered fields describe a voice clip and its
         * playback state. An empty id means the item exists only on the device and may be deleted
         * and uploaded; file is set for local items and url for server ones.
         */
        public MediaListInfo(){

        }

        public String id1="";
        public String file1="";//[本地]图片/视频文件地址
        public String url1="";//[远程]图片/视频文件网络地址
        /**
         * picture, video, or an empty string for a free slot; needadd and getView read an empty
         * value as free.
         */
        public String type1="";//图片类型
        public Bitmap bitmap1=null;//图片实体
        public int totalvideosecond1=0;//视频总时长
        public String smallfile1="";//视频压缩图地址

        /**
         * First-tap mark for the two-step delete of slot 1; it moves with the item when slot 2
         * shifts into slot 1.
         */
        private Boolean begindelete1=false;//开始删除操作

        public String id2="";
        public String file2="";//[本地]图片/视频文件地址
        public String url2="";//[远程]图片/视频文件网络地址
        public String type2="";//图片类型
        public Bitmap bitmap2=null;//图片实体
        public int totalvideosecond2=0;//视频总时长
        public String smallfile2="";//视频压缩图地址

        private Boolean begindelete2=false;//开始删除操作

        /**
         * Non-empty only for voice rows loaded from the server; the save loop skips rows where it
         * is set.
         */
        public String id="";
        public String file="";//[本地]录音文件地址
        public String url="";//[远程]录音网络文件地址
        /**
         * Set only to voice; picture and video rows leave it empty, which is how getView, needadd
         * and the save loop tell the two kinds apart.
         */
        public String type="";//信息类型
        public int totalvoicesecond=0;//录音总时长
        /**
         * Driven by PlayVoice's timer and reset by StopVoice; getView reads these fields to draw
         * the progress bar and the speaker icon.
         */
        public boolean isplayvoice=false;//是否正在播放录音
        public int currentvoicesecond=0;//当前录音时长
        /**
         * 1 to 8 while playing, choosing one of the speaker icons; 0 when idle.
         */
        public int currentvoicesize=0;//当前录音大小

        private Boolean begindelete=false;//开始删除操作
    }

    /**
     * 附加类
    */
    public class MediaPicAndVideoTempInfo{
        /**
         * Flat form of one server picture or video, built while loading the record before items
         * are paired into MediaListInfo rows.
         */
        public MediaPicAndVideoTempInfo(){

        }

        public String id="";
        public String file="";//[本地]图片/视频文件地址
        public String url="";//[远程]图片/视频文件网络地址
        public String type="";//图片类型
        public Bitmap bitmap=null;//图片实体
        public int totalvideosecond=0;//视频总时长
    }

    protected void GetInterfaceData(int operateid,String url){
        // Each call starts a new thread; GetRestfulServiceThread receives mHandler and the operate
        // id, which match a branch in handleMessage.
        new Thread(new GetRestfulServiceThread(mHandler, operateid, url)).start();
    }

    protected void PostInterfaceData(int operateid,String url,String postvalue){
        // Same as the GET helper, with the body passed as an already built key=value string.
        new Thread(new PostRestfulServiceThread(mHandler, operateid, url,postvalue)).start();
    }

    /***
     * 弹出底部对话框
     * @param context  上下文
     * @param layout 布局
     */
    protected void popuDialogMsg(Context context, View layout) {
        // Replaces mPopuDialog on every call, so the popup's own buttons dismiss it through this
        // field; the dialog spans the full width, sits at the bottom and slides in with
        // AnimBottom.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(layout);
        Window dialogWindow = mPopuDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置窗口大小
        dialogWindow.setGravity(Gravity.BOTTOM);//设置窗口位置
        dialogWindow.setWindowAnimations(R.style.AnimBottom);//设置窗口动画
        mPopuDialog.show();//显示窗口
    }
}
