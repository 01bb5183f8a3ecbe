/*
 * Runs the on-site notification screen for one assigned point. onCreate reads the launch extras,
 * fills both the start panel and the record panel, and draws the point with distance rings on an
 * AMap view; for a point not yet notified it also plots the current position, a driving route and
 * periodic location fixes. Network requests run on worker threads and report back through
 * mHandler, whose what code picks the branch; route drawing and camera moves go through the same
 * handler so they run on the main thread. A submit reply of "1" reveals the media panels. Captured
 * photos, videos and recordings collect in MediaListInfoAdapter, and the save button queues the
 * unsent ones with UploadMediaFile before the page closes. mIntent is shared as a busy flag across
 * child pages, and the audio mode changed in onCreate is put back in onDestroy.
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
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 入户通知录入：对已指派给本人的入户通知点开展现场通知，提交通知记录后上传照片、视频与录音。
 * Started by NewHouseNotifyWorkListActivity (request 100) with the String extras pid, type
 * ("nonotify"|"alreadynotify"), geono, name, address, alarmgrade, createtime, endtime, lo, la
 * (lo/la are WGS-84). RESULT_OK is set once AddNotifyInfo answers "1"; the caller then marks the
 * row as notified.
 */
public class NotifyInfoInputActivity extends AppCompatActivity {
    /**
     * Message codes for mHandler's what field. They are kept apart from the activity request codes
     * below.
     */
    int mGetNotifyInfoOperate=10;//获取入户通知信息操作
    /**
     * Messages with this code carry a LatLngBounds.Builder in obj; the handler builds it and moves
     * the camera with 100 px padding.
     */
    int mSetMapCustomFullOperate=20;//地图设置缩放屏幕操作
    /**
     * Messages with this code carry the List<LatLonPoint> of one drive step in obj, drawn as one
     * polyline.
     */
    int mDrawLineOperate=40;//标记轨迹操作
    /**
     * Messages with this code carry the server reply for the submit request in obj; only the exact
     * text "1" counts as success.
     */
    int mAddNotifyInfoOperate=50;//保存入户通知记录操作
    /**
     * Messages with this code carry the rebuilt List<MediaListInfo> in obj, which replaces the
     * adapter's whole content.
     */
    int mUpdateMediaListViewOperate=60;//更新列表操作

    /**
     * Request codes matched in onActivityResult.
     */
    int mTakePhotoOperate=1000;//拍照操作
    /**
     * The gallery result arrives as a URI in the returned Intent and is resolved to a file path in
     * onActivityResult.
     */
    int mSelectPhotoOperate=1001;//选择照片操作
    /**
     * This result is handled only while both mTakeMediaUri and mTakePhoneThumbnailUri are set; the
     * first video frame is written to the thumbnail path.
     */
    int mTakeVideoOperate=1100;//拍摄视频操作
    /**
     * This result needs only mTakeMediaUri, because a recording has no thumbnail.
     */
    int mTakeVoiceOperate=1200;//录音操作
    /**
     * Voice bars are scaled so a recording of this many seconds fills the maximum width.
     */
    int mRecordVoiceLength=60;//录音长度
    /**
     * The upper limit on list rows checked before each new capture or selection.
     */
    int mMaxMediaCount=15;//记录最多媒体数量
    /**
     * The key under which queued uploads are stored and later started, together with the pid.
     * UploadMediaFile sends records whose key ends with "notify" to UPLOADNOTIFYMEDIA_FUNC_URL.
     */
    String mMediaFlag="notify";//入户通知媒体上传唯一开关标注

    private MapView mMapView = null;//地图控件
    private AMap mMap = null;//地图对象
    protected int mMapType= 1;//1-普通模式 2-卫星模式 3-卫星图+路况图
    protected int mZoomFullType = 1;//1-单条信息显示 2-显示所有信息
    /**
     * Shown while a request runs; the handler branches or the worker threads close it again.
     */
    LoadDataProgress mLoadDataProgress=null;//进度条
    /**
     * Non-null while a child page started for a result is open; the position, video, voice and
     * playback launchers refuse to open another page while it is set.
     */
    private Intent mIntent=null;//Intent对象
    ScrollView mScrollView;
    AppFunction mAppFunction=new AppFunction(this);
    GuideToMap mGuideToMap=new GuideToMap();
    /**
     * Point code from the geono extra; characters 6–7 choose the type icon, the label and which
     * detail page the type icon opens.
     */
    String mGeoNo="";
    Marker mDisasterMarker=null;//通知点标示物
    Marker mCurrentPosMarker=null;//当前位置（已通知时为通知位置）标示物
    /**
     * Tapping this view opens the remark dialog.
     */
    TextView mNotifyNotes;
    AlertDialog mInputNotesDialog;
    /**
     * Created in PlayVoice to advance the playing row once a second, and cancelled in StopVoice
     * and onDestroy.
     */
    Timer mTimer = null;
    TimerTask mTask=null;
    /**
     * The row that is playing; it is compared by reference, so a second tap on the same row stops
     * playback instead of restarting it.
     */
    MediaListInfo mCurrentMediaListInfo=null;
    MediaListInfoAdapter mMediaListInfoAdapter;
    CustomListView mMediaListView;
    /**
     * At most one player exists at a time; ReleasePlayer stops, resets and releases it and sets
     * this field back to null.
     */
    MediaPlayer mMediaPlayer;
    AudioManager mAudioManager=null;

    private Uri mTakeMediaUri= null;//记载拍照时媒体临时文件Uri
    private Uri mTakePhoneThumbnailUri=null;//记载拍照时缩略图临时文件Uri
    private Dialog mPopuDialog=null;//弹出对话框

    /**
     * Distance in metres from the current position to the point, after coordinate conversion.
     */
    double mDistance=0;
    /**
     * Coordinates from the lo/la extras in WGS-84; they are converted with gps84_To_Gcj02 before
     * any distance or map use.
     */
    double mSelectPointLa=0,mSelectPointLo=0;
    /**
     * pid extra, used for the submit request, the saved-record query and, together with
     * mMediaFlag, as the upload queue key.
     */
    String mSelectPID="";
    /**
     * Starts true to match the setSpeakerphoneOn(true) call in onCreate; a long press on a voice
     * row flips it.
     */
    boolean mIsSpeakerphoneOn=true;
    int mOldAudioMode=AudioManager.MODE_NORMAL;//进入页面前的音频模式
    boolean mOldSpeakerphoneOn=false;//进入页面前的扬声器状态

    /**
     * Created only for a point not yet notified; its one drive search reports to
     * onRouteSearchListener.
     */
    RouteSearch mGDRouteSearch;
    /**
     * Route points collected from the drive search for zoom mode 2.
     */
    ArrayList<LatLng> mBoundsPoint;

    //定位操作
    private AMapLocationClient mLocationClient = null;//定位发起端
    private AMapLocationClientOption mLocationOption = null;//定位参数

    /**
     * Setup order matters: the extras are read before the type switch and the distance; the map is
     * created before markers and rings are added. FullMap and SendFullMapMessage only queue
     * handler messages, which run after onCreate returns and in the order they were sent. The
     * region bounds are therefore applied first and the point/position bounds second, so for an
     * unsubmitted point the camera ends up framing the point and the current position.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_info_input);

        //禁止手机横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置顶部信息颜色
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
            // setStatusBarColor exists only from API 21 on, hence the version check around this
            // block.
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
                Manifest.permission.CAMERA};
        // The request is asynchronous: onCreate goes straight on without waiting for the user's
        // answer, and the result is not looked at in this method.
        ActivityCompat.requestPermissions(this,permissions,1);
        //获取控件引用
        mMapView= (MapView)this.findViewById(R.id.map);
        mNotifyNotes=(TextView)this.findViewById(R.id.textview_notes);
        mMediaListView=(CustomListView) this.findViewById(R.id.listview_medialist);
        mScrollView=(ScrollView) this.findViewById(R.id.scrollview_inputlist);

        // The tag holds the raw remark that is submitted, while the text may show a placeholder.
        mNotifyNotes.setTag("");
        mBoundsPoint=new ArrayList<LatLng>();
        // The media list starts empty, so the media buttons work even before (or without) the
        // saved record being read back.
        mMediaListInfoAdapter=new MediaListInfoAdapter(new ArrayList<MediaListInfo>());
        mMediaListView.setAdapter(mMediaListInfoAdapter);

        //读取列表页面传入的参数
        Intent temp = this.getIntent();
        // pid must be present for the later string joins and the saved-record URL to carry a real
        // id.
        mSelectPID=temp.getStringExtra("pid");
        // type is read twice: here for the panel choice and again near the end of onCreate to
        // choose between loading the saved record and starting location and route search.
        String type=temp.getStringExtra("type");
        // "nonotify" shows only the start panel. Any other value shows the record and media
        // panels, and "alreadynotify" also loads the saved record.
        if("nonotify".equals(type)){
            ((RelativeLayout)this.findViewById(R.id.frame_nonotify)).setVisibility(View.VISIBLE);
            // The scroll area with the record and media list stays hidden until a submit is
            // answered with "1".
            mScrollView.setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
        }else{
            ((RelativeLayout)this.findViewById(R.id.frame_nonotify)).setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
        }

        // The same code is read again by the position listener, which opens the cut-slope page
        // only when characters 6–7 are "51".
        mGeoNo=temp.getStringExtra("geono");
        // name and address are final because the guide listener below captures them.
        final String name=temp.getStringExtra("name");
        final String address=temp.getStringExtra("address");
        String alarmgrade=temp.getStringExtra("alarmgrade");
        // createtime and endtime go through FormatTime, which shows the raw string, or an empty
        // one for null, when it is shorter than 16 characters.
        String createtime=temp.getStringExtra("createtime");
        String endtime=temp.getStringExtra("endtime");
        // A missing or non-numeric lo/la extra throws here and onCreate fails.
        mSelectPointLo=Double.valueOf(temp.getStringExtra("lo"));
        mSelectPointLa=Double.valueOf(temp.getStringExtra("la"));

        // geono needs at least 8 characters, and characters 6–7 select the type. Any code other
        // than 00–06 is shown with the cut-slope icon and label.
        int distypeicon;
        String distypename;
        // Example: a geono whose characters 6–7 are "03" gets the distype03 icon and its label,
        // while "51" matches none of these tests and falls through to the final branch.
        if(mGeoNo.substring(6,8).equals("00")) {//不稳定斜坡
            distypeicon=R.drawable.distype00;
            distypename="不稳定斜坡";
        }else if(mGeoNo.substring(6,8).equals("01")) {//滑坡
            distypeicon=R.drawable.distype01;
            distypename="滑坡";
        }else if(mGeoNo.substring(6,8).equals("02")) {//崩塌
            distypeicon=R.drawable.distype02;
            distypename="崩塌";
        }else if(mGeoNo.substring(6,8).equals("03")) {//泥石流
            distypeicon=R.drawable.distype03;
            distypename="泥石流";
        }else if(mGeoNo.substring(6,8).equals("04")) {//地面塌陷
            distypeicon=R.drawable.distype04;
            distypename="地面塌陷";
        }else if(mGeoNo.substring(6,8).equals("05")) {//地裂缝
            distypeicon=R.drawable.distype05;
            distypename="地裂缝";
        }else if(mGeoNo.substring(6,8).equals("06")) {//地面沉降
            distypeicon=R.drawable.distype06;
            distypename="地面沉降";
        }else {//削坡建房
            // The chosen icon is reused later as the map marker image for the point.
            distypeicon=R.drawable.cutslope;
            distypename="削坡建房";
        }
        ((ImageView)this.findViewById(R.id.imageview_distype)).setImageDrawable(this.getDrawable(distypeicon));
        ((TextView) this.findViewById(R.id.textview_name)).setText(distypename+":" + name);
        ((ImageView)this.findViewById(R.id.imageview_notifydistype)).setImageDrawable(this.getDrawable(distypeicon));
        ((TextView) this.findViewById(R.id.textview_notifyname)).setText(distypename+":" + name);

        ((TextView)this.findViewById(R.id.textview_location)).setText(address);
        ((TextView)this.findViewById(R.id.textview_notifylocation)).setText(address);

        //风险等级
        String alarmgradetext="无";
        int alarmgradeicon=0;
        try{
            // Integer.valueOf throws on a null or non-numeric grade, and the catch keeps the
            // default text and icon 0; a number outside 1–4 matches no case and keeps the same
            // defaults.
            switch (Integer.valueOf(alarmgrade)){
                case 1:
                    alarmgradetext="一级（风险很高）";
                    alarmgradeicon=R.drawable.circlealarm1;
                    break;
                case 2:
                    alarmgradetext="二级（风险高）";
                    alarmgradeicon=R.drawable.circlealarm2;
                    break;
                case 3:
                    alarmgradetext="三级（风险较高）";
                    alarmgradeicon=R.drawable.circlealarm3;
                    break;
                case 4:
                    alarmgradetext="四级（有一定风险）";
                    alarmgradeicon=R.drawable.circlealarm4;
                    break;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        ((TextView)this.findViewById(R.id.textview_alarmgrade)).setText(alarmgradetext);
        ((TextView)this.findViewById(R.id.textview_notifyalarmgrade)).setText(alarmgradetext);
        // Example: grade "2" sets the second-level icon on both panels, while grade "7" makes both
        // images invisible but keeps their space in the layout.
        if(alarmgradeicon!=0){
            ((ImageView)this.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(this.getDrawable(alarmgradeicon));
            ((ImageView)this.findViewById(R.id.imageview_notifyalarmgrade)).setImageDrawable(this.getDrawable(alarmgradeicon));
        }else{
            ((ImageView)this.findViewById(R.id.imageview_alarmgrade)).setVisibility(View.INVISIBLE);
            ((ImageView)this.findViewById(R.id.imageview_notifyalarmgrade)).setVisibility(View.INVISIBLE);
        }

        ((TextView)this.findViewById(R.id.textview_createtime)).setText(FormatTime(createtime));
        ((TextView)this.findViewById(R.id.textview_endtime)).setText(FormatTime(endtime));

        //计算距离
        ShowDistance();

        // One listener serves the guide icon on the start panel and the one on the record panel.
        View.OnClickListener onGuideClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The WGS-84 coordinates from the extras are passed unchanged, with address
                    // and name joined as the destination label; any failure is only logged.
                    mGuideToMap.StartGuide(NotifyInfoInputActivity.this,address+name,mSelectPointLo,mSelectPointLa);//调起地图进行导航
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        };
        ((ImageView)this.findViewById(R.id.imageview_guide)).setOnClickListener(onGuideClickListener);
        ((ImageView)this.findViewById(R.id.imageview_notifyguide)).setOnClickListener(onGuideClickListener);

        // Shared by the submit, saved-record and upload steps; each step shows it before its
        // request and closes it when the reply is handled.
        mLoadDataProgress=new LoadDataProgress(this,this);

        //显示通知点位置
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //地图全屏显示所有信息（根据区县信息定位）
        FullMap();
        // Traffic on matches map type 1, the starting value of mMapType, so the first switch press
        // moves cleanly to type 2.
        mMap.setTrafficEnabled(true);//显示实时交通状况

        //获取系统的音频控制权限
        mAudioManager=(AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        mOldAudioMode=mAudioManager.getMode();
        mOldSpeakerphoneOn=mAudioManager.isSpeakerphoneOn();
        //根据系统版本设置音频模式
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.HONEYCOMB){
            // Communication mode together with the speakerphone routes voice playback through the
            // loudspeaker; a long press on a voice row switches it to the earpiece.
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
        //切换全屏显示（通知点与当前位置/行车路线/通知点）
        ((Button)this.findViewById(R.id.button_switchfullmap)).setOnClickListener(onSwitchFullMapClickListener);
        //定位自己位置
        ((Button)this.findViewById(R.id.button_locatepos)).setOnClickListener(onLocatePosClickListener);

        //绑定长按事件-用于切换声音播放窗口-扬声器/耳机
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaListInfo temp=(MediaListInfo) mMediaListInfoAdapter.getItem(i);
                // Only voice rows react; because true is always returned, long presses on picture
                // or video rows are consumed and do nothing.
                if(temp.type.equals("voice")){//语音
                    mIsSpeakerphoneOn=!mIsSpeakerphoneOn;
                    if(mIsSpeakerphoneOn){
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(NotifyInfoInputActivity.this,"声音播放切换为扬声器播放",Toast.LENGTH_SHORT).show();
                    }else{
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(NotifyInfoInputActivity.this,"声音播放切换为耳机播放",Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        //查看点位详情
        View.OnClickListener onPositionClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mIntent doubles as a busy flag. It is cleared only in onActivityResult.
                if(mIntent!=null){
                    Toast.makeText(NotifyInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Only code "51" opens the cut-slope position page.
                    if (mGeoNo.substring(6, 8).equals("51")) {//削坡建房
                        mIntent = new Intent(NotifyInfoInputActivity.this, CutslopePositionActivity.class);
                    } else {
                        mIntent = new Intent(NotifyInfoInputActivity.this, DisasterPositionActivity.class);
                    }
                    Bundle temp = new Bundle();
                    temp.putString("geono", mGeoNo);
                    mIntent.putExtras(temp);
                    // The position page receives only the geono extra.
                    startActivityForResult(mIntent, 100);
                }catch(Exception ex){
                    // Cleared again so a failed launch does not leave the busy flag set, which
                    // would block every later launch.
                    mIntent=null;
                    ex.printStackTrace();
                }
            }
        };
        ((ImageView)this.findViewById(R.id.imageview_distype)).setOnClickListener(onPositionClickListener);
        ((ImageView)this.findViewById(R.id.imageview_notifydistype)).setOnClickListener(onPositionClickListener);

        //输入入户通知备注
        mNotifyNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder temp = new AlertDialog.Builder(NotifyInfoInputActivity.this);
                // A fresh dialog view is inflated on every tap, so nothing typed in a cancelled
                // dialog is kept.
                final View dialogview = View.inflate(NotifyInfoInputActivity.this, R.layout.dialog_input_notify_notes, null);
                ((EditText) dialogview.findViewById(R.id.edittext_notes)).setText(mNotifyNotes.getTag().toString());//输入备注时,记录原始数据
                ((Button) dialogview.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank input restores the placeholder and clears the tag.
                        String notes=((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString();
                        if (notes.trim().length() < 1) {
                            mNotifyNotes.setText("请点击录入入户通知备注");
                            mNotifyNotes.setTag("");
                        } else {
                            mNotifyNotes.setText(notes);
                            mNotifyNotes.setTag(notes);
                        }
                        CloseNotesDialog();
                    }
                });
                ((Button) dialogview.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CloseNotesDialog();
                    }
                });
                temp.setView(dialogview);
                // The dialog is kept in a field so CloseNotesDialog can hide the keyboard from its
                // focused view and dismiss it.
                mInputNotesDialog = temp.show();
            }
        });

        //开始入户通知
        ((TextView)this.findViewById(R.id.textview_beginwork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 0 in either coordinate means no location fix yet.
                if (ConstantDefine._longitude == 0 || ConstantDefine._latitude == 0) {
                    Toast.makeText(NotifyInfoInputActivity.this, "没有定位，经纬度=0：您似乎未开启手机的定位功能，请检查后再执行任务", Toast.LENGTH_LONG).show();
                    return;
                }

                // The same 10 km limit as the "no" distance band.
                if(mDistance>=10000){
                    Toast.makeText(NotifyInfoInputActivity.this,"您距离通知点太远，不允许开展入户通知",Toast.LENGTH_LONG).show();
                    return;
                }

                AlertDialog.Builder temp = new AlertDialog.Builder(NotifyInfoInputActivity.this);
                temp.setIcon(R.drawable.systempic);
                // Example: at 650 m the plain arrival question is asked and at 4200 m the far-away
                // one; at 12000 m the check above has already returned.
                if(mDistance<1000){
                    temp.setTitle("您确认已到达现场吗？");
                }else {
                    temp.setTitle("您距离通知点较远，请确认是否已到达现场？");
                }
                temp.setMessage("【到达】开展入户通知工作，请上传相关媒体信息。\n【取消】取消本次操作.");
                // Arrival is bound to the negative button and cancel to the positive one.
                temp.setNegativeButton("到达", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //显示处理进度
                        mLoadDataProgress.setmDisplayText("正在提交数据，请稍候");
                        // The progress is closed by the mAddNotifyInfoOperate branch of mHandler
                        // one second after the reply, or by the error branch when the request
                        // fails.
                        mLoadDataProgress.showProgress();
                        // The current position is converted back to WGS-84 before sending. The
                        // array is [lat, lon], so la is index 0 and lo is index 1.
                        double[] temppoint = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                        // The body is a form string built by joining the parts; remark is the
                        // trimmed tag text, never the placeholder shown in the view, and distance
                        // is the value from the latest ShowDistance call.
                        PostInterfaceData(
                                mAddNotifyInfoOperate,
                                ConstantDefine.ADDNOTIFYINFO_FUNC_URL,
                                "id=" + CommonFunction.EncryptLoginID() +
                                        "&pid=" + mSelectPID +
                                        "&lo=" + String.valueOf(temppoint[1]) +
                                        "&la=" + String.valueOf(temppoint[0]) +
                                        "&remark=" + mNotifyNotes.getTag().toString().trim() +
                                        "&distance=" + String.valueOf(mDistance)
                        );
                    }
                });
                // The dialog closes itself when a button is pressed, so the cancel handler has
                // nothing left to do.
                temp.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

                temp.show();
            }
        });

        //文件浏览
        ((ImageView) this.findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsMediaFull()) return;

                Intent temp=new Intent(Intent.ACTION_GET_CONTENT,null);
                temp.setType("image/*");
                startActivityForResult(temp,mSelectPhotoOperate);
            }
        });
        //拍照和视频
        ((ImageView) this.findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bottom sheet offers photo or video; each choice dismisses it before doing
                // anything else.
                View temp= View.inflate(NotifyInfoInputActivity.this,R.layout.popumenu_taskmediatypeselect,null);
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
                        // The limit is checked after the sheet closes, so a full list still
                        // dismisses the sheet and then shows the limit toast.
                        if(IsMediaFull()) return;

                        //创建拍照缓存文件
                        File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        // Photos, videos, recordings and downloaded media all share this folder on
                        // external storage.
                        if (!outputImage.exists()) {
                            outputImage.mkdirs();
                        }
                        // getRandomNo supplies the file name; a file already at that name is
                        // deleted first, so the existence check in onActivityResult sees only the
                        // new capture.
                        File file = new File(outputImage, CommonFunction.getRandomNo() + ".jpg");
                        if (file.exists()) {
                            file.delete();
                        }
                        mTakeMediaUri = Uri.fromFile(file);
                        // The authority string has to match the provider declared in the app
                        // manifest, or getUriForFile throws.
                        Uri photouri = FileProvider.getUriForFile(NotifyInfoInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                        // For photos this thumbnail file is never written. Its URI only needs to
                        // be non-null for the photo result branch to run.
                        File photozoomfile = new File(NotifyInfoInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (photozoomfile.exists()) {
                            photozoomfile.delete();
                        }
                        mTakePhoneThumbnailUri = Uri.fromFile(photozoomfile);
                        //拍照
                        Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to photouri, so the result Intent's
                        // data is not needed for a photo.
                        cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
                        startActivityForResult(cameraintent, mTakePhotoOperate);
                    }
                });

                //摄像
                temp.findViewById(R.id.imageview_videotype).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                        if(IsMediaFull()) return;

                        if(mIntent!=null){
                            Toast.makeText(NotifyInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                            return;
                        }

                        File outputVideo = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        if (!outputVideo.exists()) {
                            outputVideo.mkdirs();
                        }
                        // The name is built separately because CameraActivity receives the folder
                        // and the file name as two extras.
                        String filename = CommonFunction.getRandomNo() + ".mp4";
                        File file = new File(outputVideo, filename);
                        if (file.exists()) {
                            file.delete();
                        }
                        // The plain file URI is what onActivityResult reads the video path from.
                        mTakeMediaUri = Uri.fromFile(file);

                        // The first frame is written here after recording and uploaded as
                        // smallfile.
                        File videozoomfile = new File(NotifyInfoInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (videozoomfile.exists()) {
                            videozoomfile.delete();
                        }
                        // Setting this URI is what lets the video result branch run; it also gives
                        // the frame file path stored as smallfile.
                        mTakePhoneThumbnailUri = Uri.fromFile(videozoomfile);

                        // CameraActivity writes the video at exactly this folder and name.
                        mIntent=new Intent(NotifyInfoInputActivity.this, CameraActivity.class);
                        Bundle temp=new Bundle();
                        temp.putString("path",outputVideo.getAbsolutePath());
                        temp.putString("filename",filename);
                        mIntent.putExtras(temp);
                        startActivityForResult(mIntent,mTakeVideoOperate);
                    }
                });
                // The sheet is shown only after both choices are wired; mPopuDialog then refers to
                // it for the dismiss calls.
                popuDialogMsg(NotifyInfoInputActivity.this,temp);
            }
        });

        //录音
        ((ImageView) this.findViewById(R.id.imageview_recordvoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(IsMediaFull()) return;

                if(mIntent!=null){
                    Toast.makeText(NotifyInfoInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    return;
                }

                File outputVoice = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                if (!outputVoice.exists()) {
                    outputVoice.mkdirs();
                }
                // The .m4a name is handed to VoiceActivity; after recording, getMediaDuration
                // reads its length from the same path.
                String filename = CommonFunction.getRandomNo() + ".m4a";
                File file = new File(outputVoice, filename);
                if (file.exists()) {
                    file.delete();
                }
                // Only the media URI is set, because the voice result branch checks no thumbnail.
                mTakeMediaUri = Uri.fromFile(file);

                // VoiceActivity writes the .m4a at exactly this folder and name.
                mIntent=new Intent(NotifyInfoInputActivity.this, VoiceActivity.class);
                Bundle temp=new Bundle();
                temp.putString("path",outputVoice.getAbsolutePath());
                temp.putString("filename",filename);
                mIntent.putExtras(temp);
                startActivityForResult(mIntent, mTakeVoiceOperate);
            }
        });

        //保存媒体信息
        ((ImageView) this.findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Collects one job row per local item that has not been sent yet.
                    JSONArray rows = new JSONArray();
                    // Rows are visited in list order, so the queued jobs follow the order shown on
                    // screen.
                    for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                        MediaListInfo temp = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                        // Items read back from the server carry their MNo as id and are never
                        // queued again.
                        if (temp.type.equals("voice")) {//语音类型只有一个文件
                            if (temp.id.length() > 0) continue;//文件信息已上传，不需要再上传一次
                            // A recording's job row always has an empty smallfile.
                            rows.put(CreateMediaRow(temp.type, temp.file, ""));
                        } else {
                            // A video sends its saved frame image in smallfile, a picture sends an
                            // empty one.
                            if (temp.id1.length() < 1 && temp.type1.length() > 0) {
                                // Example: a row holding a local video in slot 1 and a server
                                // picture in slot 2 adds one job row, carrying the video file and
                                // its saved frame image.
                                rows.put(CreateMediaRow(temp.type1, temp.file1, temp.type1.equals("video") ? temp.smallfile1 : ""));
                            }
                            if (temp.id2.length() < 1 && temp.type2.length() > 0) {
                                rows.put(CreateMediaRow(temp.type2, temp.file2, temp.type2.equals("video") ? temp.smallfile2 : ""));
                            }
                        }
                    }

                    // When nothing new is queued the page closes straight away.
                    if (rows.length() < 1) {
                        finish();
                        return;
                    }

                    //显示处理进度
                    mLoadDataProgress.showProgress("正在上传入户通知资料，请稍候");
                    JSONObject uploadfile = new JSONObject();
                    // The stored job is a JSON object of the form
                    // {"rows":[{"type","file","smallfile"},…]}.
                    uploadfile.put("rows", rows);

                    // The job is stored under mMediaFlag and mSelectPID before any upload starts,
                    // so an interrupted upload can be resumed later.
                    if (!UploadMediaFile.AddMediaUploadIDColl(NotifyInfoInputActivity.this, mMediaFlag, mSelectPID, uploadfile.toString())) {
                        // This message reaches the user through the toast in the outer catch.
                        throw new Exception("无法保存本地配置信息");
                    }//将媒体任务写入配置表
                    // The upload runs off the main thread: it waits 3 s, calls BeginUpload, waits
                    // 1 s after it returns, then closes the progress and finishes the page.
                    new Thread() {
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(3000);
                                UploadMediaFile.BeginUpload(NotifyInfoInputActivity.this, mMediaFlag, mSelectPID);//执行上传
                                Thread.sleep(1000);
                                mLoadDataProgress.closeProgress();
                                finish();
                            } catch (Exception ex) {
                                // An exception on this thread is only logged.
                                ex.printStackTrace();
                            }
                        }
                    }.start();
                } catch (Exception ex) {
                    // Reached when building or storing the job fails; the page stays open with the
                    // list unchanged.
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(NotifyInfoInputActivity.this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //绘制通知点及距离圈
        double[] tempcenterpoint=TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa,mSelectPointLo);
        // The type icon picked earlier in onCreate doubles as the marker image, decoded from the
        // drawable's raw stream.
        BitmapDescriptor BDF = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(this.getResources().openRawResource(distypeicon)));
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.icon(BDF).position(new LatLng(tempcenterpoint[0],tempcenterpoint[1]));
        mDisasterMarker=mMap.addMarker(markerOption);
        // A 0.5/0.5 anchor centres the icon on the point instead of placing it above it.
        mDisasterMarker.setAnchor(0.5f,0.5f);
        mDisasterMarker.setVisible(true);

        LatLng centerpoint=new LatLng(tempcenterpoint[0],tempcenterpoint[1]);
        // The rings at 100, 200, 500, 1000 and 10000 m mark the distance band edges.
        int[] radiuscoll=new int[]{100,200,500,1000,10000};
        for(int radius:radiuscoll){
            // Example: five rings from 100 m to 10 km around the point, each with a transparent
            // fill and a 3 px red outline, so only the outlines show.
            mMap.addCircle((new CircleOptions()).center(centerpoint).radius(radius).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3));
        }

        if("alreadynotify".equals(type)){//显示已通知的信息
            // The progress closes in the mGetNotifyInfoOperate branch, or in the error branch when
            // the request fails.
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetNotifyInfoOperate,String.format(ConstantDefine.GETNOTIFYPOINTINFO_FUNC_URL,CommonFunction.EncryptLoginID(),mSelectPID));
        }else{//未提交信息计算距离与绘制路线
            //显示自己的位置
            LatLng currentpoint=new LatLng(ConstantDefine._latitude,ConstantDefine._longitude);
            // The stored position is used without conversion, unlike the point; it is already in
            // map coordinates, as the submit step shows when it converts it back to WGS-84.
            mCurrentPosMarker = mMap.addMarker(new MarkerOptions().position(currentpoint).title("您的位置"));
            mCurrentPosMarker.setAnchor(0.5f,0.5f);
            mCurrentPosMarker.setVisible(true);

            //定位自己与标记点
            SendFullMapMessage(mDisasterMarker,mCurrentPosMarker);

            //计算驾车路线
            try {
                // The route runs from the stored position to the marker's converted position, both
                // in map coordinates.
                RouteSearch.FromAndTo airfromandto = new RouteSearch.FromAndTo(
                        new LatLonPoint(ConstantDefine._latitude, ConstantDefine._longitude),
                        new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude));
                mGDRouteSearch = new RouteSearch(this);
                mGDRouteSearch.setRouteSearchListener(onRouteSearchListener);
                RouteSearch.DriveRouteQuery tempairquery = new RouteSearch.DriveRouteQuery(airfromandto, 0, null, null, "");
                // The call returns at once; the result arrives later in onRouteSearchListener.
                mGDRouteSearch.calculateDriveRouteAsyn(tempairquery);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            //开启定位功能
            try {
                // Location updates run only for a point not yet notified; a saved record shows the
                // stored notify position instead.
                mLocationClient = new AMapLocationClient(getApplicationContext());//声明AMapLocationClient类对象
                mLocationClient.setLocationListener(mLocationListener);//设定定位回调监听器
                mLocationOption = new AMapLocationClientOption();
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
                // A fix every 30 s updates the distance and the position marker.
                mLocationOption.setInterval(30000);//30秒执行一次定位
                mLocationClient.setLocationOption(mLocationOption);//给定位客户端对象设置定位参数
                // Fixes arrive in mLocationListener until the submit succeeds or the page is
                // destroyed, which both call onDestroy on the client.
                mLocationClient.startLocation();//启动扫描当前设备位置
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * 时间显示格式：yyyy年MM月dd日 HH:mm（输入需为yyyy-MM-dd HH:mm:ss，至少16位）
     */
    private String FormatTime(String time){
        try {
            // Characters 0–3, 5–6, 8–9 and 11–15 are taken as year, month, day and HH:mm; a
            // shorter string makes substring throw, and the catch returns it unchanged.
            return time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日 " + time.substring(11, 16);
        }catch (Exception ex){
            return time==null?"":time;
        }
    }

    /**
     * 距离显示：1000米以下显示米，以上显示一位小数的公里
     */
    private String FormatDistance(double distance){
        // Example: 1234 m gives 1.234 km formatted as "1.2km", and exactly 1000 m gives "1.0km";
        // anything below 1000 is printed in metres with String.valueOf.
        if(distance<1000){
            return String.valueOf(distance)+"m";
        }else{
            return new DecimalFormat("0.0").format(distance/1000)+"km";
        }
    }

    /**
     * 计算并显示当前位置与通知点的距离
     * Icon bands: under 100 m good, under 1 km ok, under 10 km err, otherwise no. The start button
     * refuses from 10 km up.
     */
    private void ShowDistance(){
        // The point is converted to GCJ-02 so that both ends of the measurement are in the same
        // system as the stored position.
        double[] temppoint=TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa,mSelectPointLo);
        // calculateLineDistance returns the straight-line distance in metres; mDistance feeds the
        // start check, the dialog title and the submitted distance.
        mDistance= AMapUtils.calculateLineDistance(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude),
                new LatLng(temppoint[0],temppoint[1]));
        int distanceicon;
        // Example: 420 m falls in the second band and shows the ok icon; 9500 m shows the err icon
        // but may still start; 10000 m shows the no icon and is refused.
        if(mDistance<100){
            distanceicon=R.drawable.distancegood;
        }else if(mDistance<1000){
            distanceicon=R.drawable.distanceok;
        }else if(mDistance<10000){
            distanceicon=R.drawable.distanceerr;
        }else{
            distanceicon=R.drawable.distanceno;
        }
        ((ImageView)this.findViewById(R.id.imageview_good)).setImageDrawable(this.getDrawable(distanceicon));
        ((ImageView)this.findViewById(R.id.imageview_notifygood)).setImageDrawable(this.getDrawable(distanceicon));
        ((TextView)this.findViewById(R.id.textview_distance)).setText(FormatDistance(mDistance));
        ((TextView)this.findViewById(R.id.textview_notifydistance)).setText(FormatDistance(mDistance));
    }

    /**
     * 关闭备注输入对话框
     */
    private void CloseNotesDialog(){
        try {
            InputMethodManager temp = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);//输入键盘管理类
            // getCurrentFocus is null when nothing in the dialog has focus, and the keyboard call
            // is skipped then.
            if(mInputNotesDialog.getCurrentFocus()!=null) {
                temp.hideSoftInputFromWindow(mInputNotesDialog.getCurrentFocus().getWindowToken(), 0);
            }
            mInputNotesDialog.dismiss();//关掉对话框
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 媒体数量是否已达上限（按列表行计）
     */
    private boolean IsMediaFull(){
        // Example: with 15 rows, whether each holds two pictures or one recording, the next
        // capture or selection is refused.
        if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
            Toast.makeText(NotifyInfoInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
            return true;
        }
        return false;
    }

    /**
     * 构建媒体上传任务行
     */
    private JSONObject CreateMediaRow(String type,String file,String smallfile) throws Exception{
        JSONObject addrow = new JSONObject();
        addrow.put("type", type);
        addrow.put("file", file);
        addrow.put("smallfile", smallfile);
        return addrow;
    }

    /**
     * 地图缩放至包含指定的标示物（忽略为空的标示物）
     */
    private void SendFullMapMessage(Marker... markers){
        LatLngBounds.Builder bounds=new LatLngBounds.Builder();
        // count skips null markers, so a caller can pass mCurrentPosMarker before any position
        // marker exists.
        int count=0;
        for(Marker marker:markers){
            if(marker==null) continue;
            bounds.include(marker.getPosition());
            count++;
        }
        // With every marker null nothing is sent and the camera stays where it is.
        if(count<1) return;
        // The camera move goes through mHandler so it runs on the main thread whichever thread
        // calls this.
        Message tempmessage=mHandler.obtainMessage();
        tempmessage.what=mSetMapCustomFullOperate;
        tempmessage.obj=bounds;
        mHandler.sendMessage(tempmessage);
    }

    /**
     * 驾车规划结果回调
     */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener=new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {
            // 1000 is the AMap success code. Each step's polyline is drawn through its own handler
            // message, and its points are kept for zoom mode 2.
            if (i == 1000) {
                // Every path and every step is handled, one handler message per step.
                List<DrivePath> paths = driveRouteResult.getPaths();
                for (int k = 0; k < paths.size(); k++) {
                    List<DriveStep> steps = paths.get(k).getSteps();
                    for (int j = 0; j < steps.size(); j++) {
                        List<LatLonPoint> tempp = steps.get(j).getPolyline();
                        Message returnmsg = mHandler.obtainMessage();
                        returnmsg.what = mDrawLineOperate;
                        returnmsg.obj = tempp;
                        mHandler.sendMessage(returnmsg);
                        // Each point is also appended to mBoundsPoint, which zoom mode 2 reads
                        // later.
                        for (LatLonPoint temppoint : tempp) {
                            mBoundsPoint.add(new LatLng(temppoint.getLatitude(),temppoint.getLongitude()));
                        }
                    }
                }
            }else{
                // Any other code adds no route points, so zoom mode 2 leaves the camera unchanged
                // afterwards.
                Toast.makeText(NotifyInfoInputActivity.this,"无法获取通行路径",Toast.LENGTH_SHORT).show();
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
            if (null != location) {
                //errCode等于0代表定位成功
                if (location.getErrorCode() == 0) {
                    // Math.abs stores the fix without its sign; ConstantDefine's fields are
                    // static, so every other reader of them sees the new fix too.
                    ConstantDefine._longitude=Math.abs(location.getLongitude());//获取经度
                    ConstantDefine._latitude=Math.abs(location.getLatitude());//获取纬度

                    //计算距离
                    ShowDistance();

                    //重定义标记位置
                    if(mCurrentPosMarker!=null) {
                        // Only the marker moves; the drive route drawn at start is not searched
                        // again.
                        mCurrentPosMarker.setPosition(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                    }
                } else {
                    //定位失败
                    Toast.makeText(NotifyInfoInputActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(location.getErrorCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    //切换地图模式
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Types cycle 1→2→3→1: normal with traffic, satellite, satellite with traffic.
            mMapType++;
            // Example: pressing at type 3 wraps back to 1, the normal map with traffic.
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
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Modes cycle 1→2→3→1. Mode 1 fits the point and the (current or notify) position,
            // mode 2 fits the route, and mode 3 centres the point.
            mZoomFullType++;
            if(mZoomFullType>3) mZoomFullType=1;

            if(mZoomFullType==1){//显示当前点信息
                SendFullMapMessage(mDisasterMarker,mCurrentPosMarker);
            }else if(mZoomFullType==2){//显示所有信息
                // Before any route points have arrived, mode 2 leaves the camera unchanged.
                if(mBoundsPoint.size()>0) {
                    LatLngBounds.Builder temp=new LatLngBounds.Builder();
                    for(int i=0;i<mBoundsPoint.size();i++){
                        temp.include(mBoundsPoint.get(i));
                    }
                    Message returnmsg=mHandler.obtainMessage();
                    returnmsg.what=mSetMapCustomFullOperate;
                    returnmsg.obj=temp;
                    mHandler.sendMessage(returnmsg);
                }
            }else{//显示当前信息
                // Zoom level 12 centred on the point marker, whatever other markers exist.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDisasterMarker.getPosition(),12));
            }
        }
    };

    /**
     * 定位自己位置
     */
    View.OnClickListener onLocatePosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            locatePos();
        }
    };
    /**
     * 开启手机GPS定位功能
     */
    private void locatePos() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        // The map's own location layer is used here, separate from mLocationClient and from the
        // stored position.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//只定位一次。
        myLocationStyle.strokeColor(0);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(0);// 设置圆形的填充颜色
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag))));//设置小蓝点的图标
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//设置定位的类型为定位模式
        mMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
        // Enabling the layer makes the map locate and draw the locate-flag icon at the device's
        // position.
        mMap.setMyLocationEnabled(true);// 启动显示定位蓝点
    }

    //消息处理函数
    protected Handler mHandler = new Handler(Looper.getMainLooper())//使用主线程的消息队列
    {
        @Override
        public void handleMessage(Message msg)
        {
            //获取返回数据错误
            if(msg.arg1<0){
                // A negative arg1 marks a failed request whatever the what code, so this test
                // comes before every other branch; obj then holds a message shown as a toast.
                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                Toast.makeText(NotifyInfoInputActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }else if (mSetMapCustomFullOperate == msg.what) {//地图缩放至全屏
                LatLngBounds.Builder temp=(LatLngBounds.Builder)msg.obj;
                // The bounds are built when the message is handled and applied with 100 px
                // padding.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(temp.build(),100));
            } else if (mGetNotifyInfoOperate == msg.what) {//获取入户通知信息
                try{
                    // getString and getDouble throw when a key is missing, which lands in the
                    // outer catch, closes the progress and shows the read-error toast.
                    final JSONObject notifyinfo=new JSONObject(msg.obj.toString());

                    ((TextView) NotifyInfoInputActivity.this.findViewById(R.id.textview_notifytime)).setText(FormatTime(notifyinfo.getString("NTime")));
                    double distance=notifyinfo.getDouble("Distance");
                    // Saved records use the Browse bands: under 100 m good, over 1000 m err,
                    // otherwise ok.
                    if(distance<100){
                        ((ImageView) NotifyInfoInputActivity.this.findViewById(R.id.imageview_notifygood)).setImageDrawable(getDrawable(R.drawable.distancegood));
                    }else if(distance>1000){
                        ((ImageView) NotifyInfoInputActivity.this.findViewById(R.id.imageview_notifygood)).setImageDrawable(getDrawable(R.drawable.distanceerr));
                    }else{
                        ((ImageView) NotifyInfoInputActivity.this.findViewById(R.id.imageview_notifygood)).setImageDrawable(getDrawable(R.drawable.distanceok));
                    }
                    ((TextView) NotifyInfoInputActivity.this.findViewById(R.id.textview_notifydistance)).setText(FormatDistance(distance));
                    //(备注)
                    ((TextView) NotifyInfoInputActivity.this.findViewById(R.id.textview_notifynotes)).setText(notifyinfo.getString("Remark"));

                    //绘制通知时所在位置
                    try {
                        // NLa and NLo are treated as WGS-84 like the extras and converted before
                        // drawing; a failure here skips the marker and line but the media list
                        // still loads.
                        double[] notifypoint = TransLoLaUtil.gps84_To_Gcj02(notifyinfo.getDouble("NLa"), notifyinfo.getDouble("NLo"));
                        MarkerOptions notifyOption = new MarkerOptions();
                        notifyOption.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.whitenotify))))
                                .position(new LatLng(notifypoint[0], notifypoint[1])).title("通知位置");
                        // The notify position reuses mCurrentPosMarker, so zoom mode 1 frames the
                        // point and the notify position for a saved record.
                        mCurrentPosMarker = mMap.addMarker(notifyOption);
                        mCurrentPosMarker.setAnchor(0.5f, 0.5f);
                        mCurrentPosMarker.setVisible(true);

                        List<LatLng> linepoints = new ArrayList<LatLng>();
                        linepoints.add(mDisasterMarker.getPosition());
                        linepoints.add(mCurrentPosMarker.getPosition());
                        // A dotted, half-transparent blue line joins the point to the position
                        // where the notification was made.
                        mMap.addPolyline(new PolylineOptions().transparency(0.5f).addAll(linepoints).width(5).setDottedLine(true).color(Color.argb(255, 1, 1, 255)));
                        // This request follows the FullMap request, so the point and notify
                        // position win over the region bounds.
                        SendFullMapMessage(mDisasterMarker, mCurrentPosMarker);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                    //多线程处理媒体信息（缩略图需网络读取）
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Thumbnails are fetched over the network, which Android does not
                                // allow on the main thread; the finished list goes back through
                                // mHandler.
                                ArrayList<MediaPicAndVideoTempInfo> mediainfo=new ArrayList<MediaPicAndVideoTempInfo>();
                                // Each picture takes its thumbnail from the entry at the same index
                                // in PictureSmallPicRows, so the two arrays must line up.
                                JSONArray PictureRows = notifyinfo.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                // Both arrays come from the same reply; a missing key throws and
                                // the media list stays empty.
                                JSONArray PictureSmallPicRows = notifyinfo.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                for(int i=0;i<PictureRows.length();i++) {//图片
                                    JSONObject temp=PictureRows.getJSONObject(i);
                                    MediaPicAndVideoTempInfo temppicinfo = new MediaPicAndVideoTempInfo();
                                    temppicinfo.id = temp.getString("MNo");
                                    temppicinfo.type = "picture";
                                    temppicinfo.url = temp.getString("Url");
                                    // GetBitmap fetches each thumbnail one after another, so the
                                    // list appears only when all have been read.
                                    temppicinfo.bitmap=mAppFunction.GetBitmap(PictureSmallPicRows.getJSONObject(i).getString("Url"));
                                    mediainfo.add(temppicinfo);
                                }

                                JSONArray VideoRows = notifyinfo.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                JSONArray VideoSmallPicRows = notifyinfo.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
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

                                // Pictures first, videos after them, two to a row.
                                ArrayList<MediaListInfo> temp=new ArrayList<MediaListInfo>();
                                // Example: 3 pictures and 2 videos give rows (p,p), (p,v) and (v),
                                // and only the last row has an empty slot 2.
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

                                // Each recording becomes its own voice row after the picture/video
                                // rows.
                                JSONArray VoiceRows = notifyinfo.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                for(int i=0;i<VoiceRows.length();i++) {//语音
                                    JSONObject itemtemp = VoiceRows.getJSONObject(i);
                                    MediaListInfo tempvoiceinfo = new MediaListInfo();
                                    // A non-empty id marks a server recording: it gets no delete
                                    // button and is never queued for upload again.
                                    tempvoiceinfo.id = itemtemp.getString("MNo");
                                    tempvoiceinfo.type = "voice";
                                    tempvoiceinfo.totalvoicesecond=itemtemp.getInt("Length");
                                    tempvoiceinfo.url = itemtemp.getString("Url");
                                    temp.add(tempvoiceinfo);
                                }

                                // The list is handed to the main thread, which rebinds the view.
                                Message returnmsg=mHandler.obtainMessage();
                                returnmsg.what=mUpdateMediaListViewOperate;
                                returnmsg.obj=temp;
                                // arg1 must not be negative, or the handler would treat this
                                // message as a failed request.
                                returnmsg.arg1=1;
                                mHandler.sendMessage(returnmsg);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            // The progress is closed from this worker thread after both success
                            // and failure.
                            if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();//隐藏进度点
                        }
                    }).start();
                }catch (Exception ex){
                    ex.printStackTrace();
                    if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();//隐藏进度点
                    Toast.makeText(NotifyInfoInputActivity.this,"读取入户通知信息出错",Toast.LENGTH_LONG).show();
                }
            } else if(mUpdateMediaListViewOperate==msg.what){//更新列表
                if(mMediaListInfoAdapter==null) return;//页面已关闭
                // Everything is replaced, including any local media added while the thumbnails
                // were loading.
                mMediaListInfoAdapter.removeAll();
                if(msg.obj instanceof List){
                    mMediaListInfoAdapter.addNewData((List<MediaListInfo>)msg.obj);
                }
                // The scroll is posted so it runs after the list has been laid out.
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                // The list height is recomputed after every rebind, from the screen width.
                mAppFunction.SetCustomListViewHeight(mMediaListView,NotifyInfoInputActivity.this.getWindowManager().getDefaultDisplay().getWidth());
            } else if(mDrawLineOperate==msg.what){//绘制线段
                // Each message holds one drive step, so a route appears as many joined polylines
                // of width 10.
                List<LatLonPoint> tempp=(List<LatLonPoint>)msg.obj;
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
            } else if(mAddNotifyInfoOperate==msg.what){//保存入户通知记录信息
                // The server reply "1" means the record was added. Any other reply is shown as
                // the error code.
                if(msg.obj.toString().equals("1")){//添加成功
                    ((TextView)NotifyInfoInputActivity.this.findViewById(R.id.textview_notifytime)).setText(FormatTime(DateUtil.GetCurrentTime()));//入户通知时间
                    ((TextView)NotifyInfoInputActivity.this.findViewById(R.id.textview_notifynotes)).setText(mNotifyNotes.getTag().toString());

                    // Location updates stop once the record is saved, so the distance stays at
                    // the value that was submitted.
                    if(mLocationClient!=null) {
                        mLocationClient.onDestroy();//销毁定位客户端
                        mLocationClient = null;
                        mLocationOption = null;
                    }

                    // The caller marks the point as notified when it gets RESULT_OK, however the
                    // page is closed afterwards.
                    setResult(RESULT_OK,new Intent());

                    ((RelativeLayout)NotifyInfoInputActivity.this.findViewById(R.id.frame_nonotify)).setVisibility(View.GONE);
                    // Showing the same panels as the "alreadynotify" layout lets media capture
                    // start without reopening the page.
                    mScrollView.setVisibility(View.VISIBLE);
                    ((LinearLayout) NotifyInfoInputActivity.this.findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                    ((LinearLayout) NotifyInfoInputActivity.this.findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
                }else{
                    // Example: a reply of "0" shows the failure toast with code 0, and the page
                    // keeps the start panel so the user can try again.
                    Toast.makeText(NotifyInfoInputActivity.this,"信息提交失败，错误代码："+msg.obj.toString(),Toast.LENGTH_LONG).show();
                }
                //开启子线程关闭进度对话框
                new Thread(new Runnable() {
                    // The progress closes one second later from a worker thread, on success and on
                    // failure.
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
    };

    /**
     * 获取地图原始信息（边界）
     */
    private void FullMap(){
        try {
            // The region is the first six characters of the user's region id followed by six
            // zeros. Only the first match in defaultLoLa is used.
            String curregion = ConstantDefine._userRegionID.substring(0, 6) + "000000";
            for (int i = 0; i < GuestInfoDefine.defaultLoLa.length; i++) {
                // Example: a region id beginning with six digits d becomes d followed by "000000",
                // compared against column 0 of each row.
                if (GuestInfoDefine.defaultLoLa[i][0].equals(curregion)) {
                    LatLngBounds.Builder temp = new LatLngBounds.Builder();
                    // Each row holds two corners: column 2 with column 1 and column 4 with column
                    // 3 give latitude and longitude.
                    temp.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                    temp.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));

                    Message returnmsg = mHandler.obtainMessage();
                    returnmsg.what = mSetMapCustomFullOperate;
                    returnmsg.obj = temp;
                    mHandler.sendMessage(returnmsg);
                    // Only the first matching row is used.
                    break;
                }
            }
        }catch (Exception ex){
            // A region id shorter than six characters or a bad number only skips the initial
            // framing.
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning child page clears the busy flag, including request codes 100 and 19.
        mIntent=null;
        // The photo branch needs both URIs, which only the photo choice in the bottom sheet sets.
        if(requestCode==mTakePhotoOperate&&mTakeMediaUri!=null&&mTakePhoneThumbnailUri!=null){//拍照操作返回
            if(resultCode == RESULT_OK) {
                File file = new File(mTakeMediaUri.getPath());
                if(file.exists()){
                    // The full-size file is decoded as the row image, and a photo has no
                    // smallfile.
                    AddPictureOrVideo("picture",file.getAbsolutePath(),"",BitmapFactory.decodeFile(file.getAbsolutePath()),0);
                }else{
                    Toast.makeText(this,"获取照片操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==mSelectPhotoOperate&&resultCode == RESULT_OK&&data!=null){//选择照片操作返回
            Uri uri=data.getData();
            String temppath=null;

            // Document URIs are resolved through their provider. Plain content URIs are queried
            // directly, and file URIs already carry the path.
            try {
                if (DocumentsContract.isDocumentUri(this, uri)) {
                    String docId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // A media document id has the form type:number; the part after the colon
                        // is matched against the images table's _ID column.
                        String id = docId.split(":")[1];//解析出数字格式的id
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        temppath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // The document id is parsed as a number and appended to the public
                        // downloads URI; a non-numeric id throws and is caught below.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        temppath = getImagePath(contentUri, null);
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                    temppath = getImagePath(uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                    temppath = uri.getPath();
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // A path that could not be resolved falls through to the failure toast.
            File file = new File(temppath==null?"":temppath);
            if(file.exists()){
                AddPictureOrVideo("picture",file.getAbsolutePath(),"",BitmapFactory.decodeFile(file.getAbsolutePath()),0);
            }else{
                Toast.makeText(this,"获取照片操作失败",Toast.LENGTH_LONG).show();
            }
        }else if(requestCode==mTakeVideoOperate&&mTakeMediaUri!=null&&mTakePhoneThumbnailUri!=null){//拍摄视频
            if(resultCode == RESULT_OK) {
                String filePath=mTakeMediaUri.getPath();
                File file = new File(filePath);
                if(file.exists()){
                    //获取视频的首帧图片并保存为图片（上传时作为缩略图）
                    Bitmap resourcebitmap=null;
                    MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                    try {
                        mRetriever.setDataSource(filePath);
                        // getFrameAtTime with no time argument returns a frame from near the start
                        // of the video, or null.
                        resourcebitmap = mRetriever.getFrameAtTime();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    try {
                        // The retriever is released even when reading the frame failed.
                        mRetriever.release();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    if(resourcebitmap!=null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                            // The frame is saved as a JPEG at quality 100; this file is what the
                            // save button uploads as smallfile.
                            resourcebitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                            fos.flush();
                            fos.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The row keeps the decoded frame as its on-screen image and the frame file
                    // path as smallfile for upload.
                    AddPictureOrVideo("video",file.getAbsolutePath(),(new File(mTakePhoneThumbnailUri.getPath())).getAbsolutePath(),resourcebitmap,getMediaDuration(filePath));
                }else{
                    Toast.makeText(this,"获取视频操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }else if(requestCode==mTakeVoiceOperate&&mTakeMediaUri!=null){//记录语音操作
            if(resultCode == RESULT_OK){
                String filePath=mTakeMediaUri.getPath();
                File file = new File(filePath);
                if(file.exists()){
                    // Each recording becomes its own voice row, with an empty id marking it as
                    // local.
                    MediaListInfo addinfo=new MediaListInfo();
                    addinfo.id="";
                    addinfo.type="voice";
                    addinfo.file=file.getAbsolutePath();
                    // The duration is read back from the finished file and is at least 1 second.
                    addinfo.totalvoicesecond=getMediaDuration(filePath);

                    ArrayList<MediaListInfo> infolist=new ArrayList<MediaListInfo>();
                    infolist.add(addinfo);
                    // Recordings are always appended as new rows, never placed into a picture
                    // row's slot.
                    mMediaListInfoAdapter.addNewData(infolist);
                    // The list height is recomputed before scrolling so the new row is reachable.
                    ScrollToBottom();
                }else{
                    Toast.makeText(this,"获取语音操作失败",Toast.LENGTH_LONG).show();
                }
            }
        }

        // Both URIs are cleared after any result, so a later result never reuses an earlier
        // capture's paths.
        mTakeMediaUri =null;
        // Cleared together with mTakeMediaUri so a later result cannot pass the photo or video
        // branch checks with stale paths.
        mTakePhoneThumbnailUri=null;
    }

    /**
     * 将本地图片/视频加入媒体列表
     * A new row is started when the list is empty, when the last row is a voice row, or when the
     * last row's second slot is taken; otherwise the item fills slot 2 of the last row.
     */
    private void AddPictureOrVideo(String type,String file,String smallfile,Bitmap bitmap,int totalsecond){
        // Example: with rows (p,p) and (v,·), the last row has an empty type and an empty type2,
        // so the next picture fills slot 2 of that row.
        boolean needadd=false;
        if(mMediaListInfoAdapter.getCount()<1){
            needadd=true;
        }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type.length()>0){
            needadd=true;
        }else if(((MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1)).type2.length()>0){
            needadd=true;
        }

        if(needadd){
            MediaListInfo temp=new MediaListInfo();
            // An empty id1 marks the item as local, which shows its delete button and queues it on
            // save.
            temp.id1="";
            temp.type1=type;
            temp.url1="";
            temp.file1=file;
            temp.smallfile1=smallfile;
            temp.bitmap1=bitmap;
            temp.totalvideosecond1=totalsecond;

            ArrayList<MediaListInfo> addinfo =new ArrayList<MediaListInfo>();
            addinfo.add(temp);
            mMediaListInfoAdapter.addNewData(addinfo);
        }else{
            MediaListInfo temp=(MediaListInfo)mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount()-1);
            temp.id2="";
            temp.type2=type;
            temp.url2="";
            temp.file2=file;
            temp.smallfile2=smallfile;
            temp.bitmap2=bitmap;
            temp.totalvideosecond2=totalsecond;
            // Slot 2 is filled in the existing row object, so the adapter has to be told to redraw
            // it.
            mMediaListInfoAdapter.notifyDataSetChanged();
        }
        // Scrolling runs for both a new row and a filled slot, so the latest item is always
        // brought into view.
        ScrollToBottom();
    }

    /**
     * 列表高度调整并滚动至底部，使新加入的媒体可见
     */
    private void ScrollToBottom(){
        // The list is laid out at full height inside the scroll view, so its height is recomputed
        // from the screen width after each change.
        mAppFunction.SetCustomListViewHeight(mMediaListView,this.getWindowManager().getDefaultDisplay().getWidth());
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * 下载远程文件后在主线程中执行播放操作（type：picture/voice）
     */
    private void DownloadAndPlay(final String url,final String type,final MediaListInfo mediainfo){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                // The file is saved in the shared media folder; when DownloadUrlFile returns null
                // or an empty name nothing plays and no message is shown.
                final String filename=mAppFunction.DownloadUrlFile(url,outputImage.getAbsolutePath());
                if(filename!=null&&filename.length()>0){
                    final File file=new File(outputImage, filename);
                    // Playback is started on the UI thread, where the adapter and the activity
                    // launch calls are used.
                    NotifyInfoInputActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(type.equals("voice")){
                                PlayVoice(file.getAbsolutePath(),mediainfo);
                            }else{
                                PlayPhoto(file.getAbsolutePath());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    //播放照片
    public void PlayPhoto(String file){
        // A set mIntent means another child page is open, and the tap is ignored without a
        // message.
        if(mIntent!=null) return;
        mIntent=new Intent(this,PlayPhotoActivity.class);
        Bundle temp=new Bundle();
        temp.putString("file",file);
        mIntent.putExtras(temp);
        // The photo page always receives a local path, downloaded first when the item came from
        // the server.
        startActivityForResult(mIntent,19);
    }

    //播放视频
    public void PlayVideo(String url){
        if(mIntent!=null) return;
        mIntent=new Intent(this,PlayVideoActivity.class);
        Bundle temp=new Bundle();
        // Receives a local path when one exists, otherwise the remote URL, under the same key.
        temp.putString("Url",url);
        mIntent.putExtras(temp);
        startActivityForResult(mIntent,19);
    }

    //播放声音
    public void PlayVoice(String filename,MediaListInfo mediainfo){
        try {
            // Only one player exists at a time.
            ReleasePlayer();

            // The timer from an earlier playback is cancelled by the StopVoice call the row
            // listener makes before calling this.
            mMediaPlayer = new MediaPlayer();
            // Completion only releases the player; the timer keeps counting until
            // currentvoicesecond reaches totalvoicesecond, and then StopVoice resets the row.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaplayer) {
                    ReleasePlayer();
                }
            });

            mMediaPlayer.setDataSource(filename);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // The row is marked as current only after start succeeds, so a failure leaves no row
            // highlighted.
            mCurrentMediaListInfo=mediainfo;
            // The timer fires every second; the row update is posted to the UI thread.
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    NotifyInfoInputActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // These checks skip ticks that arrive after StopVoice or onDestroy
                            // cleared the row or the adapter.
                            if(mCurrentMediaListInfo==null||mMediaListInfoAdapter==null) return;
                            mCurrentMediaListInfo.isplayvoice=true;
                            mCurrentMediaListInfo.currentvoicesecond+=1;
                            // The level only picks the animation frame (1–8).
                            int randomsize= (int) (Math.random()*10);
                            // Math.random()*10 gives 0–9, and the two clamps keep it in 1–8; for
                            // example 0 becomes 1 and 9 becomes 8.
                            if(randomsize<1) randomsize=1;
                            if(randomsize>8) randomsize=8;
                            mCurrentMediaListInfo.currentvoicesize=randomsize;

                            mMediaListInfoAdapter.notifyDataSetChanged();
                            // Example: the first tick runs at once, so a 5 s recording reaches 5
                            // on the fifth tick, about 4 s after playback starts.
                            if(mCurrentMediaListInfo.currentvoicesecond>=mCurrentMediaListInfo.totalvoicesecond){
                                StopVoice();
                            }
                        }
                    });
                }
            };
            // No initial delay and a one-second period.
            mTimer.schedule(mTask, 0, 1000);//每隔一秒执行一次
        }catch (Exception ex){//播放的曲目有问题，释资源
            Toast.makeText(this,"播放语音失败，信息："+ex.getMessage(),Toast.LENGTH_LONG).show();
            StopVoice();
        }
    }

    /**
     * 释放播放器
     */
    private void ReleasePlayer(){
        try {
            if (mMediaPlayer != null) {
                // stop can throw in some player states; the catch still lets the field be cleared
                // below.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        // Nulling the field lets the next PlayVoice or ReleasePlayer call see that no player
        // exists.
        mMediaPlayer = null;
    }

    //停止播放语音
    private void StopVoice(){
        if(mTimer!=null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTask!=null) {
            mTask.cancel();
            mTask = null;
        }
        if (mCurrentMediaListInfo != null) {
            mCurrentMediaListInfo.currentvoicesize=0;
            mCurrentMediaListInfo.currentvoicesecond=0;
        }
        if(mMediaListInfoAdapter!=null) {
            // Every row's flag is cleared, not only the current one, so no row keeps showing
            // progress.
            for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                ((MediaListInfo) mMediaListInfoAdapter.getItem(i)).isplayvoice = false;
            }
            mMediaListInfoAdapter.notifyDataSetChanged();
        }
        mCurrentMediaListInfo=null;
        // The player is released last, after the timer is cancelled, so no tick redraws a row that
        // is being reset.
        ReleasePlayer();
    }

    /**
     * 获取媒体时长（秒，最小为1）
     */
    private int getMediaDuration(String filename){
        int duration=0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filename);
            mediaPlayer.prepare();
            // Example: a 4700 ms file gives 4 seconds through integer division.
            duration = mediaPlayer.getDuration()/1000;//转为秒为单位
        }catch (Exception ex){
            ex.printStackTrace();
        }
        mediaPlayer.release();
        // A failed read or a clip shorter than 1 s becomes 1, which also keeps the progress
        // division in getView away from zero for local recordings.
        if(duration<1) duration=1;
        return duration;
    }

    /**
     * 根据Uri获取实际的图片路径
     */
    private String getImagePath(Uri uri,String selection){
        String path=null;
        Cursor cursor=getContentResolver().query(uri,null,selection,null,null);
        if(cursor!=null){
            try {
                if(cursor.moveToFirst()){
                    // getColumnIndex returns -1 when the provider has no DATA column, and
                    // getString then throws; the caller's try block catches it and the failure
                    // toast is shown.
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
        // Stops the timer, location client and player, so no callbacks run after the page is gone.
        super.onDestroy();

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
        ReleasePlayer();
        if(mAudioManager!=null) {
            // The audio mode and speaker state saved in onCreate are put back, so the
            // communication mode set there ends with the page.
            mAudioManager.setMode(mOldAudioMode);
            mAudioManager.setSpeakerphoneOn(mOldSpeakerphoneOn);
        }
        if(mMapView!=null) mMapView.onDestroy();
        // Nulling the adapter makes the handler's list-update branch and any pending timer tick
        // return early.
        mMediaListInfoAdapter=null;
        mGuideToMap=null;
    }

    /**
     * 构建媒体组附加类
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        /**
         * The list passed to the constructor is used directly, so adds and removes change it in
         * place.
         */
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
        public View getView(final int position, View view, ViewGroup group) {
            final MediaListInfo temp=mData.get(position);
            // A fresh row view is inflated on every call and the recycled view is not reused, so
            // all row state has to live in MediaListInfo.
            final View view2=View.inflate(NotifyInfoInputActivity.this,R.layout.item_browsemedialist,null);

            // An empty type marks a picture/video row. Only "voice" selects the voice layout.
            if(temp.type.equals("voice")){//语音
                ((RelativeLayout)view2.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout)view2.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);

                ImageView tempextend=(ImageView)view2.findViewById(R.id.imageview_voicelength);
                tempextend.setVisibility(View.VISIBLE);

                int screenwidth=((WindowManager)NotifyInfoInputActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                // Example: a 1080 px wide screen gives 900 px for a recording of full length.
                double maxvoicewidth=((double)screenwidth/6)*5;
                // The bar is scaled to 5/6 of the screen width for mRecordVoiceLength seconds.
                int tempwidth=(int)maxvoicewidth*temp.totalvoicesecond/mRecordVoiceLength;
                // Example: 900 × 15 / 60 = 225 px for a 15 s recording.
                ViewGroup.LayoutParams params = tempextend.getLayoutParams();
                params.width = tempwidth;
                tempextend.setLayoutParams(params);

                int sourcevoicelengthwidth=((ImageView) (view2.findViewById(R.id.imageview_sourcevoicelength))).getLayoutParams().width;
                // The red track is never narrower than the layout width of the base bar image.
                if(sourcevoicelengthwidth>tempwidth) tempwidth=sourcevoicelengthwidth;

                ViewGroup.LayoutParams params2 = (view2.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                params2.width = tempwidth;
                ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(params2);

                final int finaltempwidth=tempwidth;
                View.OnClickListener onVoiceBarClickListener=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view2.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                };
                ((ImageView) view2.findViewById(R.id.imageview_voicelength)).setOnClickListener(onVoiceBarClickListener);
                ((ImageView) view2.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(onVoiceBarClickListener);

                ((ImageView) view2.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row being played stops it.
                        if(mCurrentMediaListInfo!=null&&mCurrentMediaListInfo==temp){
                            StopVoice();
                            return;
                        }

                        // Any other row is stopped first, so only one recording plays at a time.
                        StopVoice();
                        // A local recording plays straight from its file, and a server recording
                        // is downloaded into the shared folder first.
                        if(temp.file.length()>0){//存在本地文件
                            PlayVoice(temp.file,temp);
                        }else{
                            DownloadAndPlay(temp.url,"voice",temp);
                        }
                    }
                });

                // isplayvoice is set by the timer tick and cleared by StopVoice for every row.
                if(!temp.isplayvoice){//未播放，隐藏播放进度
                    ((TextView)view2.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(temp.totalvoicesecond)+"″");
                    ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(NotifyInfoInputActivity.this.getDrawable(R.drawable.playvoice0));
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                }else {//显示播放进度
                    ((TextView)view2.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(temp.currentvoicesecond)+"″/"+String.valueOf(temp.totalvoicesecond)+"″");
                    // The left cap width is the starting width of the blue bar.
                    int currenttempwidth=((ImageView) (view2.findViewById(R.id.imageview_voiceprogressblueleft))).getLayoutParams().width;
                    ImageView voiceprogressblue=((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue));
                    ViewGroup.LayoutParams params4 = voiceprogressblue.getLayoutParams();
                    // Example: left cap 20, bar 225, 6 of 15 s played: 20 + 205 × 6 / 15 = 102 px.
                    params4.width = currenttempwidth + (finaltempwidth-currenttempwidth)*temp.currentvoicesecond/temp.totalvoicesecond;
                    voiceprogressblue.setLayoutParams(params4);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view2.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // Sizes 2–8 pick their own frame. Anything else shows frame 1.
                    int[] voiceframes=new int[]{R.drawable.playvoice1,R.drawable.playvoice1,R.drawable.playvoice2,R.drawable.playvoice3,R.drawable.playvoice4,
                            R.drawable.playvoice5,R.drawable.playvoice6,R.drawable.playvoice7,R.drawable.playvoice8};
                    int frame=(temp.currentvoicesize>=2&&temp.currentvoicesize<=8)?temp.currentvoicesize:1;
                    ((ImageView) view2.findViewById(R.id.imageview_voice)).setImageDrawable(NotifyInfoInputActivity.this.getDrawable(voiceframes[frame]));
                }

                ((ImageView)view2.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
                // Only local recordings can be deleted. The first tap arms the delete, the second
                // removes the row.
                if(temp.id.length()<1){//本地信息，才允许删除
                    ((ImageView)view2.findViewById(R.id.imageview_remove)).setImageDrawable(NotifyInfoInputActivity.this.getDrawable(temp.begindelete?R.drawable.seconddelete:R.drawable.onedelete));
                    ((ImageView)view2.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: the first tap sets begindelete and shows the second-stage
                            // icon; the next tap stops this row if it is playing and removes it.
                            if(temp.begindelete) {
                                if(mCurrentMediaListInfo==temp) StopVoice();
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

                BindPictureSlot(view2,temp.type1,temp.file1,temp.url1,temp.bitmap1,temp.totalvideosecond1,
                        R.id.imageview_picture1,R.id.imageview_vedioplay1,R.id.textview_videoduration1);
                BindPictureSlot(view2,temp.type2,temp.file2,temp.url2,temp.bitmap2,temp.totalvideosecond2,
                        R.id.imageview_picture2,R.id.imageview_vedioplay2,R.id.textview_videoduration2);

                ((ImageView)view2.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView)view2.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                if(temp.id1.length()<1&&temp.type1.length()>0){//本地信息，才允许删除
                    ((ImageView)view2.findViewById(R.id.imageview_remove1)).setImageDrawable(NotifyInfoInputActivity.this.getDrawable(temp.begindelete1?R.drawable.seconddelete:R.drawable.onedelete));
                    ((ImageView)view2.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second tap removes the item. When slot 2 holds an item it moves
                            // into slot 1, so slot 1 is never empty while slot 2 is filled.
                            if(temp.begindelete1) {
                                // With slot 2 empty the whole row goes; otherwise slot 2 is copied
                                // into slot 1.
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
                                    // The delete stage moves along with the item, so a slot 2 item
                                    // already armed stays armed in slot 1.
                                    temp.begindelete1=temp.begindelete2;
                                    // Slot 2 is emptied after the copy, so the row then holds one
                                    // item in slot 1.
                                    ClearSlot2(temp);
                                    notifyDataSetChanged();
                                }
                            }else{
                                temp.begindelete1=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }

                if(temp.id2.length()<1&&temp.type2.length()>0){//本地信息，才允许删除
                    ((ImageView)view2.findViewById(R.id.imageview_remove2)).setImageDrawable(NotifyInfoInputActivity.this.getDrawable(temp.begindelete2?R.drawable.seconddelete:R.drawable.onedelete));
                    ((ImageView)view2.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView)view2.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting slot 2 never removes the row, because slot 1 still holds an
                            // item.
                            if(temp.begindelete2) {
                                ClearSlot2(temp);
                            }else{
                                temp.begindelete2=true;
                            }
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            return view2;
        }

        /**
         * 绑定图片/视频单元格
         */
        private void BindPictureSlot(final View view2,final String type,final String file,final String url,Bitmap bitmap,int totalvideosecond,
                                     int pictureid,final int playid,int durationid){
            // type decides the slot look: picture, video, or hidden when empty.
            if(type.equals("picture")){
                ((ImageView)view2.findViewById(playid)).setVisibility(View.GONE);
                ((TextView)view2.findViewById(durationid)).setVisibility(View.GONE);
                // A null bitmap leaves the layout's default image in place.
                if(bitmap!=null){
                    ((ImageView)view2.findViewById(pictureid)).setImageBitmap(bitmap);
                }
                ((ImageView)view2.findViewById(pictureid)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StopVoice();
                        if(file.length()>0) {//本地文件
                            PlayPhoto(file);
                        }else{
                            // A server picture is downloaded into the shared folder before the
                            // photo page opens.
                            DownloadAndPlay(url,"picture",null);
                        }
                    }
                });
            }else if(type.equals("video")){
                ((ImageView)view2.findViewById(playid)).setVisibility(View.VISIBLE);
                ((TextView)view2.findViewById(durationid)).setVisibility(View.VISIBLE);
                if(bitmap!=null){
                    ((ImageView)view2.findViewById(pictureid)).setImageBitmap(bitmap);
                }
                // The duration is shown as "0:SS″" with a leading zero. Example: 7 → "0:07″".
                String tempduration=String.valueOf(totalvideosecond);
                if(totalvideosecond<10) tempduration="0"+tempduration;
                ((TextView)view2.findViewById(durationid)).setText("0:"+tempduration+"″");
                ((ImageView)view2.findViewById(pictureid)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView)view2.findViewById(playid)).callOnClick();
                    }
                });
                ((ImageView)view2.findViewById(playid)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StopVoice();
                        // The video page receives the local file when one exists, otherwise the
                        // server URL.
                        PlayVideo(file.length()>0?file:url);//本地文件优先
                    }
                });
            }else{
                ((ImageView)view2.findViewById(pictureid)).setVisibility(View.INVISIBLE);
                ((ImageView)view2.findViewById(playid)).setVisibility(View.GONE);
                ((TextView)view2.findViewById(durationid)).setVisibility(View.GONE);
            }
        }

        /**
         * 清空第二个单元格
         */
        private void ClearSlot2(MediaListInfo temp){
            temp.id2="";
            temp.file2="";
            temp.url2="";
            temp.type2="";
            temp.bitmap2=null;
            temp.totalvideosecond2=0;
            temp.smallfile2="";
            temp.begindelete2=false;
        }

        //添加数据
        public void addNewData(List<MediaListInfo> data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
        //移除指定项
        public void removeItem(int index)
        {
            // Later positions shift after a removal; notifyDataSetChanged rebuilds every row, so
            // each listener again holds its row's current position.
            mData.remove(index);
            notifyDataSetChanged();
            // The list height follows the row count, so it is recomputed after a removal.
            mAppFunction.SetCustomListViewHeight(mMediaListView,NotifyInfoInputActivity.this.getWindowManager().getDefaultDisplay().getWidth());
        }
        //清空所有数据
        public void removeAll()
        {
            mData.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 媒体列表信息：图片/视频每行两项（id1..、id2..），语音单独一行（id..）。id为空表示本地未上传的媒体
     */
    public class MediaListInfo{
        public MediaListInfo(){

        }

        /**
         * An empty id1 with a non-empty type1 marks a local picture or video in slot 1; a server
         * item carries its MNo here.
         */
        public String id1="";
        public String file1="";//[本地]图片/视频文件地址
        public String url1="";//[远程]图片/视频文件网络地址
        public String type1="";//图片类型
        public Bitmap bitmap1=null;//图片实体
        public int totalvideosecond1=0;//视频总时长
        public String smallfile1="";//视频压缩图地址
        /**
         * Private, yet still read and written by the adapter, because nested classes share access
         * with their enclosing class.
         */
        private boolean begindelete1=false;//开始删除操作

        /**
         * Slot 2 follows the same rules as slot 1 and is cleared by ClearSlot2.
         */
        public String id2="";
        public String file2="";//[本地]图片/视频文件地址
        public String url2="";//[远程]图片/视频文件网络地址
        public String type2="";//图片类型
        public Bitmap bitmap2=null;//图片实体
        public int totalvideosecond2=0;//视频总时长
        public String smallfile2="";//视频压缩图地址
        private boolean begindelete2=false;//开始删除操作

        /**
         * A recording row has type "voice" and uses only these fields; an empty id marks a local
         * recording.
         */
        public String id="";
        public String file="";//[本地]录音文件地址
        public String url="";//[远程]录音网络文件地址
        public String type="";//信息类型
        public int totalvoicesecond=0;//录音总时长
        public boolean isplayvoice=false;//是否正在播放录音
        public int currentvoicesecond=0;//当前录音时长
        /**
         * Animation level 1–8 while playing and 0 after StopVoice.
         */
        public int currentvoicesize=0;//当前录音大小
        private boolean begindelete=false;//开始删除操作
    }

    /**
     * 附加类
     */
    public class MediaPicAndVideoTempInfo{
        public MediaPicAndVideoTempInfo(){

        }

        /**
         * One server picture or video held between parsing and pairing into two-slot rows.
         */
        public String id="";
        public String url="";//[远程]图片/视频文件网络地址
        public String type="";//图片类型
        public Bitmap bitmap=null;//图片实体
        public int totalvideosecond=0;//视频总时长
    }

    /**
     * The request runs on a new thread. operateid is the message code mHandler branches on.
     */
    protected void GetInterfaceData(int operateid,String url){
        // Each call starts its own thread, so two requests in flight can answer in either order.
        new Thread(new GetRestfulServiceThread(mHandler, operateid, url)).start();
    }

    /**
     * postvalue is sent exactly as given. operateid is the message code mHandler branches on.
     */
    protected void PostInterfaceData(int operateid,String url,String postvalue){
        new Thread(new PostRestfulServiceThread(mHandler, operateid, url,postvalue)).start();
    }

    /***
     * 弹出底部对话框
     * @param context  上下文
     * @param layout 布局
     */
    protected void popuDialogMsg(Context context, View layout) {
        // Each call creates a new dialog and overwrites mPopuDialog, whose dismiss calls then
        // close the latest sheet.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(layout);
        Window dialogWindow = mPopuDialog.getWindow();
        // Full width and content height place the sheet across the bottom of the screen.
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置窗口大小
        dialogWindow.setGravity(Gravity.BOTTOM);//设置窗口位置
        dialogWindow.setWindowAnimations(R.style.AnimBottom);//设置窗口动画
        mPopuDialog.show();//显示窗口
    }
}
