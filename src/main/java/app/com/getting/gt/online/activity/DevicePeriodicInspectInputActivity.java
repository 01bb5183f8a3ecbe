/*
 * Lets a user file a periodic inspection report for one device, then attach photos, videos and
 * voice recordings to it, or view a saved report with its media. onCreate reads the id, deviceid
 * and type extras, picks which frames to show, and starts background requests whose replies reach
 * mHandler, told apart by msg.what; the device reply chains a station request, and a saved-report
 * reply fills the read-only view and builds the media list on a worker thread. Capture and pick
 * flows leave through startActivityForResult and return in onActivityResult, which adds to
 * MediaListInfoAdapter in rows of two pictures or videos, or one voice clip. mIntent doubles as a
 * busy marker between launching a child screen and its result, and mCurrentMediaListInfo,
 * mMediaPlayer, mTimer and mTask together hold the state of the one voice clip that can play at a
 * time. Unsent media are handed to UploadMediaFile under mMediaFlag and the report id before the
 * screen closes.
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UploadMediaFile;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

// Screen for entering a device periodic inspection report: builds the view, wires up the click and
// check listeners, and starts the initial data loads.
public class DevicePeriodicInspectInputActivity extends AppCompatActivity {
    /**
     * Codes 10 to 40 tag handler messages for the server calls and list refresh. Codes 1000 to
     * 1200 are request codes for startActivityForResult. Request codes must stay distinct from
     * each other and from the literal 100 used for the exception report.
     */
    //查询设备巡检信息（异步http）
    int mGetPeriodicInspectInfoOperate = 10;
    //添加巡检信息（异步http）
    int mAddPeriodicInspectInfoOperte = 20;
    //刷新媒体列表
    int mUpdateMediaListViewOperate = 30;
    //获取设备信息
    int mGetDeviceInfoOperate = 40;
    //获取检测点信息
    int mGetStationInfoOperate = 50;
    /**
     * Request codes for the capture and pick flows. They are kept distinct from each other and
     * from 0x13, which the viewers use.
     */
    //拍照
    int mTakePhotoOperate = 1000;
    //选择图片
    int mSelectPhotoOperate = 1001;
    //录制视频
    int mTakeVideoOperate = 1100;
    //录音
    int mTakeVoiceOperate = 1200;
    /**
     * Full-scale length in seconds. A recording this long fills the voice bar width computed in
     * getView.
     */
    //最大录音时间
    int mRecordVoiceLength = 60;
    //最大录像时间
    int mRecordVideoLength = 30;
    /**
     * Each add-media button compares mMediaListInfoAdapter.getCount() against this limit before
     * creating a file or launching anything.
     */
    //最大媒体数量
    int mMaxMediaCount = 15;
    //媒体标识
    String mMediaFlag = "examine";
    //操作时的等待操作框
    LoadDataProgress mLoadDataProgress = null;
    //调用Activity的Intent
    private Intent mIntent = null;
    //公共函数初始化
    AppFunction mAppFunction = new AppFunction(this);
    //转到地图及导航
    GuideToMap mGuideToMap = new GuideToMap();
    //定时器
    Timer mTimer = null;
    /**
     * Paired with mTimer: PlayVoice creates both for each clip, and each queued tick compares
     * itself with mTask, so a tick left over from an earlier clip does nothing. The last tick,
     * StopVoice and onDestroy cancel and clear them.
     */
    TimerTask mTask = null;
    /**
     * Voice item compared against in getView to decide between stop and play. While it is null,
     * every tap starts playback.
     */
    //当前媒体信息
    MediaListInfo mCurrentMediaListInfo =null;
    //音量管理器
    AudioManager mAudioManager = null;
    //拍照或录制视频的Uri
    private Uri mTakeMediaUri = null;
    /**
     * Target for the JPEG thumbnail of a captured video, in the app's external cache directory.
     * The photo flow sets it as well, but the photo result only checks that it is non-null; only
     * the video result writes to it. onActivityResult clears both capture Uris when it finishes.
     */
    private Uri mTakePhoneThumbnailUri =null;
    //弹出框
    private Dialog mPopuDialog = null;
    //数据ID
    String mSelectID ="";
    //所选设备ID
    String mSelectDeviceID = "";
    //是否使用扬声器
    boolean mIsSpeakerphoneOn = true;
    //巡检方式（true为远程检测，false为现场巡检）
    boolean mIsRemoteType = true;
    //设备是否正常
    boolean mIsDeviceNormal = false;
    //描述输入框
    EditText mDescribe;
    //备注输入框
    EditText mNotes;
    //零件1状态
    Switch mPart1;
    //零件2状态
    Switch mPart2;
    //零件3状态
    Switch mPart3;
    //零件4状态
    Switch mPart4;
    //零件5状态
    Switch mPart5;
    //零件6状态
    Switch mPart6;
    //现场巡检类型
    TextView mOnsiteType;
    //远程巡检类型
    TextView mRemoteType;
    //异常报告按钮
    ImageView mAddExceptionReport;
    //滚动视图
    ScrollView mScrollView;
    //媒体列表
    CustomListView mMediaListView;
    //媒体适配器对象
    MediaListInfoAdapter mMediaListInfoAdapter;
    //媒体播放器
    MediaPlayer mMediaPlayer;
    //定义媒体临时信息
    public class  MediaPicAndVideoTempInfo {
        /**
         * Staging record for one picture or video from the saved-report reply. The worker thread
         * in handleMessage fills a list of these, pictures first, then pairs them into
         * MediaListInfo rows. totalvideosecond stays 0 for pictures.
         */
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap = null;
        public int totalvideosecond = 0;
    }
    /**
     * One row of the media list. The fields ending in 1 and 2 hold up to two pictures or videos
     * side by side. The unsuffixed fields describe a single voice recording.
     */
    //定义一条媒体信息
    public class  MediaListInfo {
        //图片或视频信息（每行两个）
        public String id1 = "";
        /**
         * file1 is the local path of a captured or picked item and is empty for items from the
         * server. Tap handlers use file1 when it is set, and otherwise download or stream url1.
         */
        public String file1 ="";
        public String url1 = "";
        public String type1 ="";
        /**
         * Thumbnail drawn in slot 1. It is decoded from the full file for local photos, grabbed as
         * a frame for captured videos, or fetched with GetBitmap from the small-picture url for
         * server items. A null bitmap leaves the slot without a click handler.
         */
        public Bitmap bitmap1 = null;
        public int totalvideosecond1 = 0;
        /**
         * Path of the JPEG frame written for a captured video. The save button sends it as
         * smallfile so the upload carries a thumbnail; it stays empty for pictures.
         */
        public String smallfile1 ="";
        /**
         * The first tap on the remove button sets this, so getView swaps in the second-stage icon;
         * the next tap on the same slot deletes the item.
         */
        private Boolean begindelete1 = false;
        /**
         * Slot 2 follows the same rules as slot 1. An empty type2 means the row still has room,
         * which the pairing checks in onActivityResult rely on.
         */
        public String id2 = "";
        public String file2 ="";
        public String url2 = "";
        public String type2 ="";
        public Bitmap bitmap2 = null;
        public int totalvideosecond2 = 0;
        public String smallfile2 ="";
        private Boolean begindelete2 = false;
        //语音信息
        public String id ="";
        /**
         * Voice fields are used only when type is "voice", and such a row carries no picture or
         * video slot. file is a local path for a new recording and empty for a server clip, which
         * is downloaded from url when tapped.
         */
        public String file ="";
        public String url = "";
        /**
         * A non-empty type marks the row as a voice row. getView then draws the voice layout, and
         * the pairing checks in onActivityResult start a new row after it instead of filling slot
         * 2.
         */
        public String type ="";
        /**
         * Clip length in whole seconds, at least 1 when measured locally by getMediaDuration. It
         * sets the bar width in getView and the point at which the playback timer stops.
         */
        public int  totalvoicesecond = 0;
        /**
         * True while the timer is driving this row. getView then shows elapsed and total seconds,
         * the progress bars and an animated level icon.
         */
        public boolean isplayvoice =false;
        /**
         * Seconds counted by the playback timer, one per tick; reset to 0 when playback ends or
         * StopVoice runs.
         */
        public int currentvoicesecond = 0;
        /**
         * Level 1 to 8, chosen at random on each tick and mapped to the playvoice1 to playvoice8
         * icons; it is 0 once playback is over.
         */
        public int currentvoicesize = 0;
        /**
         * Two-tap delete flag for a voice row, used the same way as begindelete1 and begindelete2.
         */
        private Boolean begindelete = false;
    }
    /*
        消息处理
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper, so every branch may touch views. Replies are told apart by
        // msg.what, which matches the id given to GetInterfaceData or PostInterfaceData. msg.obj
        // carries the reply text, and a negative arg1 is treated as an error whose text is shown
        // as a toast.
        @Override
        public void handleMessage(android.os.Message msg){
            // Error path for any request: it closes the progress box if it is open and shows
            // msg.obj, so obj must be non-null even on failure.
            if(msg.arg1 < 0){
                if(mLoadDataProgress.isShow()==true) {  mLoadDataProgress.closeProgress(); }
                Toast.makeText(DevicePeriodicInspectInputActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else {
                // Saved-report reply: fills the read-only frame from the JSON, then builds the
                // media list on a worker thread. The progress box opened in onCreate is closed by
                // that thread or by the catch at the end of this branch.
                if (mGetPeriodicInspectInfoOperate == msg.what) {
                    //加载巡检数据
                    try {
                        if(msg.arg1 < 0) {  throw new Exception("读取数据出错");  }
                        // InspectionTime is cut by position: characters 0-3, 5-6, 8-9 and 11-15
                        // give year, month, day and hour:minute, so the separators are skipped
                        // whatever they are. The text needs at least 16 characters; a shorter
                        // value throws into the catch below. InspectionTypeCode 1 shows on-site
                        // and any other value shows remote.
                        final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //设置现场或远程检测
                        if(jsonObject.getInt("InspectionTypeCode") == 1){
                            ((TextView)findViewById(R.id.textview_browsereporttype)).setText("现场检查");
                        }else{
                            ((TextView)findViewById(R.id.textview_browsereporttype)).setText("远程检查");
                        }
                        //设置描述
                        ((TextView)findViewById(R.id.textview_browsedescribe)).setText(jsonObject.getString("Description"));
                        //设置备注
                        ((TextView)findViewById(R.id.textview_browsenotes)).setText(jsonObject.getString("Remark"));
                        //设置巡检时间
                        ((TextView)findViewById(R.id.textview_browsereporttime)).setText(jsonObject.getString("InspectionTime").substring(0,4)+"年"+
                                jsonObject.getString("InspectionTime").substring(5,7)+"月"+
                                jsonObject.getString("InspectionTime").substring(8,10)+"日"+" "+
                                jsonObject.getString("InspectionTime").substring(11,16));
                        // status1 to status6 record which part codes equal exactly 1. Any other
                        // code, including the -1 the save request sends for an unchecked switch,
                        // shows as abnormal.
                        boolean status1 = false;
                        boolean status2 = false;
                        boolean status3 = false;
                        boolean status4 = false;
                        boolean status5 = false;
                        boolean status6 = false;
                        // Each part gets the select icon with 正常 for code 1, and the jinggao icon
                        // with 不正常 otherwise. Parts 2 to 6 below repeat the same test on their own
                        // key.
                        if(jsonObject.getInt("PartStatusCode1") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus1)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus1)).setText("正常");
                            status1 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus1)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus1)).setText("不正常");
                        }
                        if(jsonObject.getInt("PartStatusCode2") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus2)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus2)).setText("正常");
                            status2 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus2)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus2)).setText("不正常");
                        }
                        if(jsonObject.getInt("PartStatusCode3") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus3)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus3)).setText("正常");
                            status3 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus3)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus3)).setText("不正常");
                        }
                        if(jsonObject.getInt("PartStatusCode4") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus4)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus4)).setText("正常");
                            status4 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus4)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus4)).setText("不正常");
                        }
                        if(jsonObject.getInt("PartStatusCode5") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus5)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus5)).setText("正常");
                            status5 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus5)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus5)).setText("不正常");
                        }
                        if(jsonObject.getInt("PartStatusCode6") == 1){
                            ((ImageView)findViewById(R.id.imageview_browsestatus6)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus6)).setText("正常");
                            status6 = true;
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus6)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus6)).setText("不正常");
                        }
                        // One abnormal part is enough to mark the whole device abnormal.
                        // mIsDeviceNormal then lets the exception report button open its screen,
                        // while a normal device makes that button return at once.
                        if (status1 == false || status2 == false || status3 == false || status4 == false ||
                            status5 == false || status6 == false){
                            ((TextView)findViewById(R.id.textview_browsereportstatus)).setText("不正常，需要处理");
                            // addhostinfo marks the exception button as usable and select marks it
                            // as not needed. The click handler decides from mIsDeviceNormal, not
                            // from the icon.
                            mAddExceptionReport.setImageDrawable(getDrawable(R.drawable.addhostinfo));
                            mIsDeviceNormal = false;
                        } else {
                            ((TextView)findViewById(R.id.textview_browsereportstatus)).setText("正常");
                            mAddExceptionReport.setImageDrawable(getDrawable(R.drawable.select));
                            mIsDeviceNormal = true;
                        }
                        ((TextView)findViewById(R.id.textview_browsereportuser)).setText(jsonObject.getString("InspectionRealName")+"："+jsonObject.getString("InspectionMobile"));
                        //点击拨打电话
                        final String reportMobile = jsonObject.getString("InspectionMobile");
                        ((ImageView)findViewById(R.id.imageview_browseinspectuser_mobile)).setOnClickListener(new View.OnClickListener() {
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed. reportMobile is captured as final because
                            // the listener runs after this message has been handled.
                            @Override
                            public void onClick(View view) {
                                Intent intent_mobile = new Intent(Intent.ACTION_DIAL);
                                Uri data_mobile = Uri.parse("tel:" + reportMobile);
                                intent_mobile.setData(data_mobile);
                                startActivity(intent_mobile);
                            }
                        });
                        //开启线程，加载媒体
                        new Thread(new Runnable() {
                            // Runs off the UI thread because GetBitmap is called once per picture
                            // and video with its small-picture url. The finished adapter is passed
                            // back through a mUpdateMediaListViewOperate message, since only the
                            // handler attaches it to the list view. The progress box is closed
                            // after the try whether parsing succeeded or not.
                            @Override
                            public void run() {
                                try {
                                    //加载图片及视频信息(解析媒体)
                                    ArrayList<MediaPicAndVideoTempInfo> mediaPictanduploadlist = new ArrayList<MediaPicAndVideoTempInfo>();
                                    // Pictures and their thumbnails are matched by index, so
                                    // PictureSmallPicRows must hold at least as many rows as
                                    // PictureRows. A shorter array throws, the catch logs it, and
                                    // the list keeps whatever adapter it already had.
                                    JSONArray pictures = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                    JSONArray picturesmallpics = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i=0;i<pictures.length();i++){
                                        JSONObject picture = pictures.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediainfo = new MediaPicAndVideoTempInfo();
                                        // MNo becomes id1 or id2 after pairing. A non-empty id
                                        // marks media already on the server, so getView shows no
                                        // remove button for it and the save button skips it.
                                        mediainfo.id = picture.getString("MNo");
                                        mediainfo.type = "picture";
                                        mediainfo.url = picture.getString("Url");
                                        mediainfo.bitmap = mAppFunction.GetBitmap(picturesmallpics.getJSONObject(i).getString("Url"));
                                        mediaPictanduploadlist.add(mediainfo);
                                    }
                                    // Videos follow the same index matching against
                                    // VideoSmallPicRows. They are appended after every picture, so
                                    // the pairing below can put a picture and a video in one row.
                                    JSONArray video = jsonObject.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                    JSONArray videosmallpics = jsonObject.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i=0;i<video.length();i++){
                                        JSONObject picturevideo = video.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediainfo = new MediaPicAndVideoTempInfo();
                                        mediainfo.id = picturevideo.getString("MNo");
                                        mediainfo.type = "video";
                                        // Length is the server's duration in seconds, shown as
                                        // 0:ss on the thumbnail.
                                        mediainfo.totalvideosecond = picturevideo.getInt("Length");
                                        mediainfo.url = picturevideo.getString("Url");
                                        mediainfo.bitmap = mAppFunction.GetBitmap(videosmallpics.getJSONObject(i).getString("Url"));
                                        mediaPictanduploadlist.add(mediainfo);
                                    }
                                    //把图片和视频每两个组成一行媒体数据
                                    ArrayList<MediaListInfo> mediaListInfolist = new ArrayList<>();
                                    // Steps two at a time over the combined list. Three pictures
                                    // and two videos (five items) give rows (p,p), (p,v) and
                                    // (v,empty); the i+1 test leaves slot 2 blank when the count
                                    // is odd.
                                    for (int i=0;i<mediaPictanduploadlist.size();i+=2) {
                                        MediaListInfo mediainfo = new MediaListInfo();
                                        mediainfo.id1 = mediaPictanduploadlist.get(i).id;
                                        mediainfo.type1 = mediaPictanduploadlist.get(i).type;
                                        mediainfo.totalvideosecond1 = mediaPictanduploadlist.get(i).totalvideosecond;
                                        mediainfo.url1 = mediaPictanduploadlist.get(i).url;
                                        mediainfo.bitmap1 = mediaPictanduploadlist.get(i).bitmap;
                                        if(i+1 < mediaPictanduploadlist.size()) {
                                            mediainfo.id2 = mediaPictanduploadlist.get(i + 1).id;
                                            mediainfo.type2 = mediaPictanduploadlist.get(i + 1).type;
                                            mediainfo.totalvideosecond2 = mediaPictanduploadlist.get(i + 1).totalvideosecond;
                                            mediainfo.url2 = mediaPictanduploadlist.get(i + 1).url;
                                            mediainfo.bitmap2 = mediaPictanduploadlist.get(i + 1).bitmap;
                                        }
                                        mediaListInfolist.add(mediainfo);
                                    }
                                    //加载语音信息
                                    JSONArray voices = jsonObject.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                    jsonObject.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                    // Each voice clip gets a row of its own after all picture
                                    // rows. file stays empty, so a tap downloads the clip from
                                    // url.
                                    for (int i=0;i<voices.length();i++){
                                        JSONObject voice = voices.getJSONObject(i);
                                        MediaListInfo mediainfo = new MediaListInfo();
                                        mediainfo.id = voice.getString("MNo");
                                        mediainfo.type = "voice";
                                        mediainfo.totalvoicesecond = voice.getInt("Length");
                                        mediainfo.url = voice.getString("Url");
                                        mediaListInfolist.add(mediainfo);
                                    }
                                    //把数据显示到媒体列表中
                                    mMediaListInfoAdapter = new MediaListInfoAdapter(mediaListInfolist);
                                    // arg1 of 1 keeps the message out of the error path at the top
                                    // of handleMessage; the update branch itself reads neither obj
                                    // nor arg1.
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = mUpdateMediaListViewOperate;
                                    msg.obj = "";
                                    msg.arg1 = 1;
                                    mHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.e("Mingle", ex.getMessage());
                                }
                                // Reached on success and on a parse error alike, so the box opened
                                // in onCreate does not stay up.
                                if (mLoadDataProgress.isShow() == true) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                        }).start();
                    } catch (Exception exdiary) {
                        // Parse failures in the synchronous part, such as a missing key or a short
                        // InspectionTime, are only logged, and whatever fields were already set
                        // stay on screen.
                        exdiary.printStackTrace();
                        Log.e("Mingle", exdiary.getMessage());
                        if (mLoadDataProgress.isShow() == true) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                } else if (mUpdateMediaListViewOperate == msg.what) {
                    //刷新媒体列表
                    ((ScrollView)findViewById(R.id.scrollview_inputlist)).post(new Runnable(){
                                                                                   // Posted so the scroll runs after the list has been
                                                                                   // laid out, bringing the page back to the top when
                                                                                   // the adapter is replaced.
                                                                                   public void run(){
                                                                                       ((ScrollView)findViewById(R.id.scrollview_inputlist)).fullScroll(ScrollView.FOCUS_UP);
                                                                                   }
                                                                               });
                    // Rebinds whichever adapter is current: onCreate, the saved-report worker and
                    // the save reply each replace mMediaListInfoAdapter right before sending this
                    // message.
                    mMediaListView.setAdapter(mMediaListInfoAdapter);
                    mMediaListInfoAdapter.notifyDataSetChanged();
                    //设置媒体列表高度
                    mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
                }else if (mAddPeriodicInspectInfoOperte == msg.what){
                    // A non-blank reply body is taken as the id of the newly saved report, and a
                    // blank one goes to the failure toast. The checks below read the input widgets
                    // again, so the read-only view shows what the form holds when the reply
                    // arrives.
                    if(msg.obj.toString().trim().length() > 0){
                        //保存后返回的巡检ID
                        mSelectID = msg.obj.toString().trim();
                        //把输入的描述和备注显示到页面上
                        ((TextView)findViewById(R.id.textview_browsedescribe)).setText(mDescribe.getText().toString().trim());
                        ((TextView)findViewById(R.id.textview_browsenotes)).setText(mNotes.getText().toString().trim());
                        //设置巡检方式
                        if(mIsRemoteType ==true){
                            ((TextView)findViewById(R.id.textview_browsereporttype)).setText("远程检查");
                        }else{
                            ((TextView)findViewById(R.id.textview_browsereporttype)).setText("现场检查");
                        }
                        //判断此时的设备状态
                        if(mPart1.isChecked() && mPart2.isChecked() && mPart3.isChecked() && mPart4.isChecked() && mPart5.isChecked() && mPart6.isChecked()){
                            ((TextView)findViewById(R.id.textview_browsereportstatus)).setText("正常");
                            // All six switches checked marks the device normal, the same rule the
                            // saved-report branch applies to the part codes.
                            mAddExceptionReport.setImageDrawable(getDrawable(R.drawable.select));
                            mIsDeviceNormal = true;
                        }else{
                            ((TextView)findViewById(R.id.textview_browsereportstatus)).setText("不正常，需要处理");
                            mAddExceptionReport.setImageDrawable(getDrawable(R.drawable.addhostinfo));
                            mIsDeviceNormal = false;
                        }
                        //显示每个零件的状态
                        if(mPart1.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus1)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus1)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus1)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus1)).setText("不正常");
                        }
                        // Parts 2 to 6 copy each switch state into the read-only frame in the same
                        // way as part 1.
                        if(mPart2.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus2)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus2)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus2)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus2)).setText("不正常");
                        }
                        if(mPart3.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus3)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus3)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus3)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus3)).setText("不正常");
                        }
                        if(mPart4.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus4)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus4)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus4)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus4)).setText("不正常");
                        }
                        if(mPart5.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus5)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus5)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus5)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus5)).setText("不正常");
                        }
                        if(mPart6.isChecked()){
                            ((ImageView)findViewById(R.id.imageview_browsestatus6)).setImageDrawable(getDrawable(R.drawable.select));
                            ((TextView)findViewById(R.id.textview_browsestatus6)).setText("正常");
                        }else{
                            ((ImageView)findViewById(R.id.imageview_browsestatus6)).setImageDrawable(getDrawable(R.drawable.jinggao));
                            ((TextView)findViewById(R.id.textview_browsestatus6)).setText("不正常");
                        }
                        //巡检人
                        ((TextView)findViewById(R.id.textview_browsereportuser)).setText(ConstantDefine._loginUserInfo.UName+"："+ConstantDefine._loginUserInfo.MPhone);
                        ((ImageView)findViewById(R.id.imageview_browseinspectuser_mobile)).setOnClickListener(new View.OnClickListener() {
                            // Uses the logged-in user's phone, read when the icon is tapped,
                            // matching the name shown in textview_browsereportuser.
                            @Override
                            public void onClick(View view) {
                                Intent intent_mobile = new Intent(Intent.ACTION_DIAL);
                                Uri data_mobile = Uri.parse("tel:" + ConstantDefine._loginUserInfo.MPhone);
                                intent_mobile.setData(data_mobile);
                                startActivity(intent_mobile);
                            }
                        });
                        //添加空的媒体至媒体列表中
                        ArrayList<MediaListInfo> mediaListInfolist = new ArrayList<>();
                        // The new report starts with an empty media list. Media can only be added
                        // once mSelectID holds the returned id, since the save button files
                        // uploads under it.
                        mMediaListInfoAdapter = new MediaListInfoAdapter(mediaListInfolist);
                        Message msgupdate = mHandler.obtainMessage();
                        msgupdate.what = mUpdateMediaListViewOperate;
                        msgupdate.obj = "";
                        msgupdate.arg1 = 1;
                        mHandler.sendMessage(msgupdate);
                        //设置页面显示内容
                        ((RelativeLayout)findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_save)).setVisibility(View.GONE);
                        ((LinearLayout)findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                        ((LinearLayout)findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
                    }else{
                        Toast.makeText(DevicePeriodicInspectInputActivity.this,
                                "信息提交失败，错误代码："+msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    //稍后关闭等待框
                    new Thread(new Runnable() {
                        // Closes the progress box from a separate thread one second after the
                        // reply, so the box stays up at least that long on both the success and
                        // failure paths.
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow()==true) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }else if (mGetDeviceInfoOperate == msg.what) {
                    // Device reply: sets the device name in both frames, shows the parts for its
                    // DeviceTypeCode, then chains the station request with StationID. The station
                    // name therefore appears only after this reply parses.
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //显示设备名称
                        ((TextView)findViewById(R.id.textview_browsedevicename)).setText(jsonObject.getString("Name"));
                        //显示设备名称
                        ((TextView)findViewById(R.id.textview_devicename)).setText(jsonObject.getString("Name"));
                        //按设备类型显示各零件
                        switch (jsonObject.getInt("DeviceTypeCode")) {
                            // Every case writes the same visibility and labels to the input slots
                            // (frame_partN, textview_partnameN) and to the read-only slots
                            // (frame_browsepartN, textview_browsepartnameN). Slots keep their
                            // numbers when others are hidden, so switch N, the statusN it sends
                            // and the Nth browse status icon all belong to the Nth label.
                            case 1:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装墩");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装墩");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            // Cases 2, 3, 5, 7, 8, 9, 10 and 11 are identical: slots 1, 2 and 6
                            // are shown with 安装固定, 供电 and 数据接收, and slots 3 to 5 are hidden with
                            // empty labels.
                            case 2:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 3:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");
                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            // Cases 4 and 6 show all six slots and differ only in the labels of
                            // slots 1 and 4.
                            case 4:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装杆");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("雨量计");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("采集箱");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装杆");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("雨量计");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("采集箱");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 5:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 6:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装孔");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("含水率计");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("采集箱");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装孔");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("物联网卡");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("含水率计");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("采集箱");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 7:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 8:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 9:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 10:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            case 11:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("数据接收");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("数据接收");
                                break;
                            // Case 12 also shows all six slots, with its own set of six labels.
                            case 12:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("立杆");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("光纤网络");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("摄像机");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("录像机");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("分析软件");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("立杆");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("光纤网络");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("摄像机");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("录像机");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("分析软件");
                                break;
                            // Case 13 shows only slots 1 and 4, so a type 13 report has just two
                            // visible switches.
                            case 13:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("报警器");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("报警器");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("");
                                break;
                            // Case 14 shows slots 1 to 4 and hides slots 5 and 6.
                            case 14:
                                ((RelativeLayout) findViewById(R.id.frame_part1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_part5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_part6)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.textview_partname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_partname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_partname3)).setText("网络通讯");
                                ((TextView) findViewById(R.id.textview_partname4)).setText("语音报警器");
                                ((TextView) findViewById(R.id.textview_partname5)).setText("");
                                ((TextView) findViewById(R.id.textview_partname6)).setText("");

                                ((RelativeLayout) findViewById(R.id.frame_browsepart1)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart2)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart3)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart4)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart5)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.frame_browsepart6)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.textview_browsepartname1)).setText("安装固定");
                                ((TextView) findViewById(R.id.textview_browsepartname2)).setText("供电");
                                ((TextView) findViewById(R.id.textview_browsepartname3)).setText("网络通讯");
                                ((TextView) findViewById(R.id.textview_browsepartname4)).setText("语音报警器");
                                ((TextView) findViewById(R.id.textview_browsepartname5)).setText("");
                                ((TextView) findViewById(R.id.textview_browsepartname6)).setText("");
                                break;
                            // An unknown type code leaves the slots and labels as they were; the
                            // station request after the switch still goes out.
                            default:
                                break;
                        }
                        //获取检测点信息
                        GetInterfaceData(mGetStationInfoOperate, String.format(ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL,
                                CommonFunction.EncryptLoginID(),jsonObject.getString("StationID")));
                    }catch (Exception e){
                        // A reply that fails to parse is only logged. If it fails before StationID
                        // is read, the station request is not sent and neither name appears.
                        e.printStackTrace();
                    }
                }else if (mGetStationInfoOperate == msg.what) {
                    // Station reply: the same name goes into the input frame and the read-only
                    // frame, since either one may be visible.
                    try {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //显示检测点名称
                        ((TextView)findViewById(R.id.textview_browsename)).setText(jsonObject.getString("Name"));
                        //显示检测点名称
                        ((TextView)findViewById(R.id.textview_name)).setText(jsonObject.getString("Name"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Sets up the screen in one of three modes from the intent extras and binds listeners for the
     * form, the capture buttons, the media list and the exception report. It then starts the
     * device request and, for a saved report, the report request; their replies reach mHandler in
     * no fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_periodic_inspect_input);
        // With portrait locked, rotating the device does not recreate the activity, so the form,
        // the capture Uris and the busy marker in mIntent are kept.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Colouring the status bar needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        // One request with code 1 covers location, storage, microphone, camera and WRITE_SETTINGS;
        // onCreate carries on without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS,}, 1);

        // Views are bound before the extras are read because the mode branches below and the
        // listeners use these fields.
        mDescribe=(EditText)findViewById(R.id.edittext_describe);
        mNotes=(EditText)findViewById(R.id.edittext_notes);
        mAddExceptionReport=(ImageView)findViewById(R.id.imageview_add_exceptonreportinfo);
        mRemoteType=(TextView)findViewById(R.id.textview_remotetype);
        mOnsiteType=(TextView)findViewById(R.id.textview_onsitetype);
        mPart1=(Switch)findViewById(R.id.switch_partstatus1);
        mPart2=(Switch)findViewById(R.id.switch_partstatus2);
        mPart3=(Switch)findViewById(R.id.switch_partstatus3);
        mPart4=(Switch)findViewById(R.id.switch_partstatus4);
        mPart5=(Switch)findViewById(R.id.switch_partstatus5);
        mPart6=(Switch)findViewById(R.id.switch_partstatus6);
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);
        mScrollView = (ScrollView) findViewById(R.id.scrollview_inputlist);


        Intent intent = getIntent();
        // id is the saved report's id; null or empty selects the new-report form. deviceid is used
        // by the device request, the save request and the exception report.
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceID = intent.getStringExtra("deviceid");
        // A type of append opens a saved report with the media controls shown; any other value, or
        // none, opens it read-only.
        String viewtype = intent.getStringExtra("type");
        // The current time is sliced the same way as InspectionTime in the handler and fills both
        // time labels; a saved-report reply later overwrites the read-only one.
        String curtime = DateUtil.GetCurrentTime();
        ((TextView) findViewById(R.id.textview_reporttime)).setText(curtime.substring(0, 4) + "年" + curtime.substring(5, 7) + "月" + curtime.substring(8, 10) + "日" + " " + curtime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_browsereporttime)).setText(curtime.substring(0, 4) + "年" + curtime.substring(5, 7) + "月" + curtime.substring(8, 10) + "日" + " " + curtime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_reportuser)).setText(ConstantDefine._loginUserInfo.UName);
        ((TextView) findViewById(R.id.textview_reportmobile)).setText(ConstantDefine._loginUserInfo.MPhone);

        // New report: only the input form and the save button show. The media controls stay hidden
        // until the save reply returns an id.
        if (mSelectID == null || mSelectID.length() < 1) {
            ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.textview_title)).setText("检查报告");
            // Read-only mode hides the media controls and the divider line and clears the scroll
            // view's bottom margin. The else branch below keeps them for append mode.
            if (viewtype == null || !viewtype.equals("append")) {
                ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageview_line)).setVisibility(View.GONE);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
                params.bottomMargin = 0;
                mScrollView.setLayoutParams(params);
            } else {
                ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
            }
        }

        // Starts with an empty adapter so every button that calls mMediaListInfoAdapter.getCount()
        // has a list to count before any reply arrives.
        ArrayList<MediaListInfo> medialist = new ArrayList<MediaListInfo>();
        mMediaListInfoAdapter = new MediaListInfoAdapter(medialist);
        // Queued rather than handled directly, so the empty adapter is attached when the main
        // looper next processes messages, after onCreate returns.
        Message msg = mHandler.obtainMessage();
        msg.what = mUpdateMediaListViewOperate;
        msg.obj = "";
        msg.arg1 = 1;
        mHandler.sendMessage(msg);

        // Must exist before the requests at the end of onCreate start, because the handler's error
        // path and the saved-report branch call isShow on it.
        mLoadDataProgress = new LoadDataProgress(this, this);

        //获取系统声音服务
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //模式
        if (Build.VERSION.SDK_INT >= 11) {
            // Communication mode on API 11 and later, in-call mode before that. onDestroy turns
            // the speaker off and restores MODE_NORMAL.
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // Speaker on matches the initial mIsSpeakerphoneOn value of true, which the long press
        // toggles.
        mAudioManager.setSpeakerphoneOn(true);

        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Switch listeners only update the label next to each switch. The states are read again
        // when the save request is built and when its reply comes back.
        mPart1.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus1)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus1)).setText("不正常");
                }
            }
        });

        mPart2.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus2)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus2)).setText("不正常");
                }
            }
        });

        mPart3.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus3)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus3)).setText("不正常");
                }
            }
        });

        mPart4.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus4)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus4)).setText("不正常");
                }
            }
        });

        mPart5.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus5)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus5)).setText("不正常");
                }
            }
        });

        mPart6.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) findViewById(R.id.textview_partstatus6)).setText("正常");
                } else {
                    ((TextView) findViewById(R.id.textview_partstatus6)).setText("不正常");
                }
            }
        });

        // Remote and on-site act as a two-way toggle. The filled shape marks the chosen side, and
        // mIsRemoteType, true by default, becomes type=remote or type=onsite in the save request.
        mRemoteType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRemoteType.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mOnsiteType.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mIsRemoteType = true;
            }
        });

        mOnsiteType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRemoteType.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mOnsiteType.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));
                mIsRemoteType = false;
            }
        });

        //音频播放切换为扬声器播放或耳机播放
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Only voice rows react, while returning true marks the long press as handled for
            // every row.
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaListInfo o = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                if (o.type.equals("voice")) {
                    // The flag and the audio route flip together, so the toast names the route now
                    // in use. The setting lasts until it is toggled again or onDestroy turns the
                    // speaker off.
                    mIsSpeakerphoneOn = !mIsSpeakerphoneOn;
                    if (mIsSpeakerphoneOn) {
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "声音播放切换为扬声器播放", Toast.LENGTH_SHORT).show();
                    } else {
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "声音播放切换为耳机播放", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });

        ((TextView) findViewById(R.id.textview_beginwork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog shown before the report is submitted. Its text asks the user
                // to upload media afterwards, which the media controls shown by the save reply
                // allow.
                AlertDialog.Builder builder = new AlertDialog.Builder(DevicePeriodicInspectInputActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("确定新增设备检查报告吗？");
                builder.setMessage("【确定】提交设备检查报告，请上传相关媒体信息。\n【取消】取消本次操作.");
                // The confirming 确定 action sits in the negative button slot and 取消 in the positive
                // one, so the dialog places them by slot, not by meaning.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mLoadDataProgress.setmDisplayText("正在提交数据，请稍候");
                        mLoadDataProgress.showProgress();
                        // The request is built on a worker thread after a one-second pause and
                        // reads the switches and text fields from that thread. Its reply returns
                        // to mHandler as mAddPeriodicInspectInfoOperte.
                        Thread t = new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    // Each switch becomes "1" when checked and "-1" otherwise; the
                                    // saved-report branch later shows any code other than 1 as
                                    // abnormal.
                                    String type = mIsRemoteType ? "remote" : "onsite";
                                    String status1 = mPart1.isChecked() ? "1" : "-1";
                                    String status2 = mPart2.isChecked() ? "1" : "-1";
                                    String status3 = mPart3.isChecked() ? "1" : "-1";
                                    String status4 = mPart4.isChecked() ? "1" : "-1";
                                    String status5 = mPart5.isChecked() ? "1" : "-1";
                                    String status6 = mPart6.isChecked() ? "1" : "-1";

                                    // A form-style body of key=value pairs joined by &, not JSON.
                                    // id is the encrypted login id and did is the device, followed
                                    // by type, the six statuses, and the trimmed describe and
                                    // remark text as typed.
                                    String requestJson = "id=" + CommonFunction.EncryptLoginID()
                                            + "&did=" + mSelectDeviceID + "&type=" + type
                                            + "&status1=" + status1 + "&status2=" + status2
                                            + "&status3=" + status3 + "&status4=" + status4
                                            + "&status5=" + status5 + "&status6=" + status6
                                            + "&describe=" + mDescribe.getText().toString().trim()
                                            + "&remark=" + mNotes.getText().toString().trim();
                                    PostInterfaceData(mAddPeriodicInspectInfoOperte,
                                            ConstantDefine.ADDPERIODICINSPECTIONINFO_FUNC_URL,
                                            requestJson);
                                } catch (Exception ex) {
                                    // A failure before the request starts closes the box here.
                                    // Once PostInterfaceData has run, closing is left to the
                                    // handler.
                                    ex.printStackTrace();
                                    if (mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        };
                        t.start();
                    }
                });
                // Cancel does nothing beyond closing the dialog.
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.show();
            }
        });

        ((ImageView) findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getCount counts rows, and a picture row holds two items, so the limit of 15 rows
                // can allow up to 30 pictures and videos; a voice row holds one clip.
                if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
                    intent.setType("image/*");
                    startActivityForResult(intent, mSelectPhotoOperate);
                }
            }
        });

        ((ImageView) findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bottom sheet with return, photo and video choices. Each choice hides the sheet
                // first, and popuDialogMsg dismisses the old dialog the next time one is shown.
                View selectView=View.inflate(DevicePeriodicInspectInputActivity.this,R.layout.popumenu_taskmediatypeselect,null);
                View imgviewReturn=selectView.findViewById(R.id.imageview_mediatype_return);
                imgviewReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.hide();
                    }
                });

                View imgviewPhoto=selectView.findViewById(R.id.imageview_phototype);
                imgviewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.hide();
                        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                            Toast.makeText(DevicePeriodicInspectInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                        } else {
                            // Photos, videos and recordings all go to gtOnline/images on external
                            // storage, and downloaded server media go there too.
                            File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // getRandomNo gives the file name, and any existing file of that name
                            // is removed so the camera writes a fresh one.
                            File file = new File(dir, CommonFunction.getRandomNo()+".jpg");
                            if(file.exists()){
                                file.delete();
                            }
                            // Two Uris point to one file. The file Uri stays in mTakeMediaUri so
                            // onActivityResult can recover the path, while the camera gets the
                            // FileProvider content Uri, whose authority must match the app's
                            // provider declaration.
                            mTakeMediaUri = Uri.fromFile(file);
                            Uri van = FileProvider.getUriForFile(DevicePeriodicInspectInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                            //缩略图路径
                            File thumbnailfile = new File(DevicePeriodicInspectInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                            if (thumbnailfile.exists()) {
                                thumbnailfile.delete();
                            }
                            // The photo result only checks that this Uri is set; nothing is
                            // written to it for photos.
                            mTakePhoneThumbnailUri = Uri.fromFile(thumbnailfile);
                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //保存照片路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, van);
                            // The camera writes the full-size image to the file, and on success
                            // onActivityResult decodes it through mTakeMediaUri.
                            startActivityForResult(intent, mTakePhotoOperate);
                        }
                    }
                });

                View imgviewVideo=selectView.findViewById(R.id.imageview_videotype);
                imgviewVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPopuDialog.hide();
                        if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                            Toast.makeText(DevicePeriodicInspectInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                        }else{
                            File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!dir.exists()){
                                dir.mkdirs();
                            }
                            // The bare file name is kept because CameraActivity receives the
                            // folder and the name as separate extras.
                            String videopath = CommonFunction.getRandomNo() + ".mp4";
                            File file = new File(dir, videopath);
                            if (file.exists()) {
                                file.delete();
                            }
                            // As with photos, the file Uri in mTakeMediaUri is how the result
                            // handler finds the video.
                            mTakeMediaUri = Uri.fromFile(file);
                            FileProvider.getUriForFile(DevicePeriodicInspectInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);

                            //缩略图路径
                            File thumbnailfile = new File(DevicePeriodicInspectInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                            if (thumbnailfile.exists()) {
                                thumbnailfile.delete();
                            }
                            // The video result writes the frame it grabs into this file.
                            mTakePhoneThumbnailUri = Uri.fromFile(thumbnailfile);

                            // mIntent doubles as a busy marker: it is set here and cleared at the
                            // start of onActivityResult. While a child screen launched from this
                            // activity is open, including a viewer opened by PlayPhoto or
                            // PlayVideo, this shows the busy toast instead.
                            if(mIntent == null) {
                                // CameraActivity is given the folder and file name. The result
                                // handler only looks at the file behind mTakeMediaUri, so the
                                // recording must be saved under exactly that path.
                                mIntent = new Intent(DevicePeriodicInspectInputActivity.this, CameraActivity.class);
                                Bundle bun = new Bundle();
                                bun.putString("path", dir.getAbsolutePath());
                                bun.putString("filename", videopath);
                                mIntent.putExtras(bun);
                                startActivityForResult(mIntent, mTakeVideoOperate);
                            }else{
                                Toast.makeText(DevicePeriodicInspectInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Shows the three-choice sheet at the bottom of the screen.
                popuDialogMsg(DevicePeriodicInspectInputActivity.this,selectView);
            }
        });

        ((ImageView) findViewById(R.id.imageview_recordvoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                    Toast.makeText(DevicePeriodicInspectInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                }else{
                    // Voice recordings follow the same folder, random-name and busy-marker rules
                    // as video, with an m4a name.
                    File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    String voicepath = CommonFunction.getRandomNo() + ".m4a";
                    File file = new File(dir, voicepath);
                    if (file.exists()) {
                        file.delete();
                    }
                    mTakeMediaUri = Uri.fromFile(file);
                    FileProvider.getUriForFile(DevicePeriodicInspectInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                    if(mIntent == null) {
                        // VoiceActivity receives the folder and file name; a row is added only on
                        // RESULT_OK with an existing file.
                        mIntent = new Intent(DevicePeriodicInspectInputActivity.this, VoiceActivity.class);
                        Bundle bun = new Bundle();
                        bun.putString("path", dir.getAbsolutePath());
                        bun.putString("filename", voicepath);
                        mIntent.putExtras(bun);
                        startActivityForResult(mIntent, mTakeVoiceOperate);
                    }else{
                        Toast.makeText(DevicePeriodicInspectInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        ((ImageView) findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            // Collects every item that has no server id into JSON rows, stores them locally under
            // mMediaFlag and the report id, starts the upload and closes the screen. With nothing
            // new, it just closes.
            @Override
            public void onClick(View view) {
                try {
                    MediaListInfo mediaInfo;
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                        mediaInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                        // Picture rows never set the row-level id, so they always enter here and
                        // each slot is then checked by its own id; a voice row enters only when
                        // its clip has not been uploaded.
                        if (mediaInfo.id.length() <= 0) {
                            if (mediaInfo.type == "voice") {
                                // Each entry carries type, the local file path and smallfile;
                                // voice and picture entries send an empty smallfile.
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", mediaInfo.type);
                                jsonObject.put("file", mediaInfo.file);
                                jsonObject.put("smallfile", "");
                                jsonArray.put(jsonObject);
                            } else {
                                if (mediaInfo.id1.length() < 1 && mediaInfo.type1 == "picture") {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("type", mediaInfo.type1);
                                    jsonObject.put("file", mediaInfo.file1);
                                    jsonObject.put("smallfile", "");
                                    jsonArray.put(jsonObject);
                                } else if (mediaInfo.id1.length() < 1 && mediaInfo.type1 == "video") {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("type", mediaInfo.type1);
                                    jsonObject.put("file", mediaInfo.file1);
                                    jsonObject.put("smallfile", mediaInfo.smallfile1);
                                    jsonArray.put(jsonObject);
                                }

                                // Slot 2 is checked on its own, so a row can contribute none, one
                                // or two entries.
                                if (mediaInfo.id2.length() < 1 && mediaInfo.type2 == "picture") {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("type", mediaInfo.type2);
                                    jsonObject.put("file", mediaInfo.file2);
                                    jsonObject.put("smallfile", "");
                                    jsonArray.put(jsonObject);
                                } else if (mediaInfo.id2.length() < 1 && mediaInfo.type2 == "video") {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("type", mediaInfo.type2);
                                    jsonObject.put("file", mediaInfo.file2);
                                    jsonObject.put("smallfile", mediaInfo.smallfile2);
                                    jsonArray.put(jsonObject);
                                }
                            }
                        }
                    }

                    // With nothing new to send, the screen closes without showing progress.
                    if (jsonArray.length() < 1) {
                        finish();
                    } else {
                        // The box stays up until the upload thread closes it or the catch below
                        // does.
                        mLoadDataProgress.showProgress("正在上传检查报告，请稍候");
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("rows", jsonArray);
                        // The rows are recorded under mMediaFlag and mSelectID before any upload
                        // begins. A false return throws to the catch below, which closes the box
                        // and shows the message.
                        if (!UploadMediaFile.AddMediaUploadIDColl(DevicePeriodicInspectInputActivity.this, mMediaFlag, mSelectID, jsonResult.toString())) {
                            throw new Exception("无法保存本地配置信息");
                        }
                        // Waits three seconds, starts UploadMediaFile.BeginUpload for this report,
                        // waits one more second, then closes the box and the screen.
                        Thread t = new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(3000);
                                    UploadMediaFile.BeginUpload(DevicePeriodicInspectInputActivity.this, mMediaFlag, mSelectID);
                                    Thread.sleep(1000);
                                    mLoadDataProgress.closeProgress();
                                    finish();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        t.start();
                    }
                } catch (Exception ex) {
                    // Any failure while building or storing the rows ends up here.
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opens the exception report screen for this device, with an empty id and type. It does so
        // only when the device is marked abnormal, the user has the new-report right, and no other
        // child screen is pending.
        mAddExceptionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIsDeviceNormal){
                    return;
                }
                if(!UserRight.HaveRight(UserRight.RightName.监测监控_运行检查_新增报告)){
                    return;
                }
                if(mIntent == null) {
                    mIntent = new Intent(DevicePeriodicInspectInputActivity.this, DeviceExceptionInputActivity.class);
                    Bundle bun = new Bundle();
                    bun.putString("id", "");
                    bun.putString("deviceid", mSelectDeviceID);
                    bun.putString("type", "");
                    mIntent.putExtras(bun);
                    // Request 100 has no branch of its own in onActivityResult, which still clears
                    // mIntent for it.
                    startActivityForResult(mIntent, 100);
                }else{
                    Toast.makeText(DevicePeriodicInspectInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A saved report loads its details with the progress box showing; the handler's worker
        // thread closes it.
        if (mSelectID != null && mSelectID.length() > 0) {
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetPeriodicInspectInfoOperate, String.format(ConstantDefine.GETPERIODICINSPECTIONINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectID));
        }

        // The device request is sent in every mode, because the part labels, the device name and
        // the station lookup all depend on it.
        GetInterfaceData(mGetDeviceInfoOperate, String.format(ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectDeviceID));
    }

    /**
     * Handles the photo, pick, video and voice results by adding them to the adapter, then clears
     * the capture Uris. Viewer and exception report results fall through and only clear the busy
     * marker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, for every request code, so the capture, record and exception buttons work
        // again after any child screen returns.
        mIntent = null;

        if (requestCode == mTakePhotoOperate) {
            // 拍照回调

            if (resultCode == RESULT_OK && mTakeMediaUri != null && mTakePhoneThumbnailUri != null) {
                // The path comes from the file Uri kept at launch; the camera wrote to the same
                // file through the content Uri.
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {

                    // Decodes the whole image for the row thumbnail, so the bitmap is full size.
                    Bitmap cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    // A new row is needed when the list is empty, when the last row is a voice
                    // row, or when its slot 2 is taken; otherwise the photo fills slot 2. A last
                    // row of [pic, empty] gets the photo in slot 2, while a last row of [pic, pic]
                    // or [voice] leads to a new row.
                    boolean newitem = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "picture";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        item.bitmap1 = cameraBitmap;

                        datas.add(item);

                        // addNewData appends and refreshes. The else branch edits the row in
                        // place, so it only needs notifyDataSetChanged.
                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "picture";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.bitmap2 = cameraBitmap;

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    // Scrolls after layout so the new item is in view at the bottom.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    // Shown when the camera reports success but the file is missing.
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                }
            }

        } else if (requestCode == mSelectPhotoOperate) {//选择相册
            if (resultCode == RESULT_OK) {
                String imagePath = null;
                Uri uri = data.getData();
                // Document Uris from the system picker carry an id rather than a path, so they are
                // looked up in the provider named by their authority.
                if (DocumentsContract.isDocumentUri(DevicePeriodicInspectInputActivity.this, uri)) {
                    //如果是document类型的uri,通过document id进行处理
                    String docId = DocumentsContract.getDocumentId(uri);
                    if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                        // The media provider's document id is a prefix and a number separated by a
                        // colon, such as image:42; the number is used as the _ID in the MediaStore
                        // images query.
                        String id = docId.split(":")[1];//解析数字格式ID
                        String selection = MediaStore.Images.Media._ID + "=" + id;
                        imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                    } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                        // docId is parsed as a long here. A non-numeric document id leaves
                        // imagePath null, so the failure toast below is shown.
                        try {
                            // The numeric id is appended to the public downloads content Uri, and
                            // that single row is queried with no selection.
                            Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                            imagePath = getImagePath(contentUri, null);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                } else if ("content".equalsIgnoreCase(uri.getScheme())) {//如果是content类型的uri,则使用普通的方式进行处理
                    // Plain content Uris are queried directly for the DATA column.
                    imagePath = getImagePath(uri, null);
                } else if ("file".equalsIgnoreCase(uri.getScheme())) {//如果是file类型的uri,则直接获取图片路径
                    // file Uris already hold the path.
                    imagePath = uri.getPath();
                }

                // A null path becomes an empty name, which does not exist, so any unresolved Uri
                // ends at the failure toast.
                File file = new File(imagePath != null ? imagePath : "");
                if (file.exists()) {

                    Bitmap cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                    // Same pairing rule as the camera result.
                    boolean newitem = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "picture";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        item.bitmap1 = cameraBitmap;

                        datas.add(item);

                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "picture";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.bitmap2 = cameraBitmap;

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mTakeVideoOperate) {
            // 拍视频回调

            if (resultCode == RESULT_OK && mTakeMediaUri != null && mTakePhoneThumbnailUri != null) {
                // As with photos, the video's file Uri gives its path.
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {


                    // The retriever returns a representative frame of the new video, which becomes
                    // both the row bitmap and the saved thumbnail.
                    MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
                    mmRetriever.setDataSource(mTakeMediaUri.getPath());
                    Bitmap cameraBitmap;
                    cameraBitmap = mmRetriever.getFrameAtTime();
                    try {
                        mmRetriever.release();
                        // The frame is written as JPEG at quality 100 to the cache file. A write
                        // failure is only logged, and the row is still added with smallfile
                        // pointing at that path.
                        FileOutputStream foutput = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                        cameraBitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput);
                        foutput.flush();
                        foutput.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                    // Same pairing rule as for photos, so a video can share a row with a picture.
                    boolean newitem = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        newitem = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        newitem = true;
                    }

                    if (newitem) {
                        ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                        MediaListInfo item = new MediaListInfo();
                        item.id1 = "";
                        item.type1 = "video";
                        item.url1 = "";
                        item.file1 = file.getAbsolutePath();
                        // smallfile is what the save button uploads as the video's thumbnail.
                        item.smallfile1 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        item.bitmap1 = cameraBitmap;
                        // getMediaDuration opens the file again to read its length in whole
                        // seconds.
                        item.totalvideosecond1 = getMediaDuration(mTakeMediaUri.getPath());

                        datas.add(item);

                        mMediaListInfoAdapter.addNewData(datas);
                    } else {
                        MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);

                        item.id2 = "";
                        item.type2 = "video";
                        item.url2 = "";
                        item.file2 = file.getAbsolutePath();
                        item.smallfile2 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        item.bitmap2 = cameraBitmap;
                        item.totalvideosecond2 = getMediaDuration(mTakeMediaUri.getPath());

                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "获取视频操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mTakeVoiceOperate) {
            //拍音频回调
            if (resultCode == RESULT_OK && mTakeMediaUri != null) {
                // Voice results only need mTakeMediaUri; no thumbnail is involved.
                File file = new File(mTakeMediaUri.getPath());
                if (file.exists()) {
                    // A voice clip always gets a row of its own, never a slot in a picture row.
                    MediaListInfo item = new MediaListInfo();
                    item.id = "";
                    item.type = "voice";
                    item.file = file.getAbsolutePath();

                    item.totalvoicesecond = getMediaDuration(mTakeMediaUri.getPath());

                    ArrayList<MediaListInfo> datas = new ArrayList<MediaListInfo>();
                    datas.add(item);

                    mMediaListInfoAdapter.addNewData(datas);

                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            //滚动到底部
                            mScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(this, "获取语音操作失败", Toast.LENGTH_LONG).show();
                }
            }
        }

        // Cleared for every result, so a later result cannot pick up the Uris of an earlier
        // launch.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    /**
     * Releases what this screen holds: the popup, the audio route, the playback timer and the
     * media player.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;

        // Dismissed rather than hidden, so the dialog window does not outlive the activity.
        if (mPopuDialog != null) {
            mPopuDialog.dismiss();
            mPopuDialog = null;
        }

        // Turns the speaker off and restores MODE_NORMAL, undoing the communication mode set in
        // onCreate.
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }

        mMediaListInfoAdapter = null;

        // Cancelling the timer stops any further playback ticks.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;

        // stop, reset and release run in that order, and any exception is only logged.
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the photo viewer with a local file path. mIntent is set, so the capture buttons report
     * busy until the viewer returns.
     */
    public void PlayPhoto(String file) {
        mIntent = new Intent(this, PlayPhotoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("file", file);
        mIntent.putExtras(localBundle);
        // 0x13 has no branch in onActivityResult, which just clears mIntent for it.
        startActivityForResult(mIntent, 0x13);
    }

    /**
     * The Url extra receives either a local path or a server url: the tap handlers pass file1 or
     * file2 when set, and url1 or url2 otherwise.
     */
    public void PlayVideo(String url) {
        mIntent = new Intent(this, PlayVideoActivity.class);
        Bundle localBundle = new Bundle();
        localBundle.putString("Url", url);
        mIntent.putExtras(localBundle);
        startActivityForResult(mIntent, 0x13);
    }


    /**
     * Plays one clip through a fresh MediaPlayer and drives the row's progress with a one-second
     * timer that posts to the UI thread. The caller passes the row so the timer can update it; the
     * getView tap handler calls StopVoice first.
     */
    public void PlayVoice(String file, MediaListInfo mediaListInfo) {
        try {
            // Any previous player is released before a new one is made, so only one clip plays at
            // a time.
            if(mMediaPlayer != null ) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }

            mMediaPlayer = new MediaPlayer();
            // When the clip ends the player is released. The row display is reset separately, by
            // the timer, when its count reaches totalvoicesecond.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });

            // prepare works synchronously; an IOException from it or from setDataSource goes to
            // the catch below.
            mMediaPlayer.setDataSource(file);
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            // Set only after start succeeds, so a failed start leaves no row marked as current.
            mCurrentMediaListInfo = mediaListInfo;

            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    // Captured so the UI-thread part can tell whether this tick still belongs to
                    // the current timer.
                    final TimerTask tick = this;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A tick queued before StopVoice or a newer PlayVoice replaced mTask
                            // is dropped here instead of advancing the wrong row.
                            if (mTask != tick || mCurrentMediaListInfo == null) {
                                return;
                            }
                            mCurrentMediaListInfo.isplayvoice = true;
                            // The first tick fires at once, so the count runs about one second
                            // ahead of the audio.
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;

                            // Math.random()*10 lies in [0, 10); the cast gives 0 to 9, and the
                            // clamps map 0 to 1 and 9 to 8, so the level is always 1 to 8. For
                            // example, 0.37 gives 3.7 and level 3.
                            double voicesize = Math.random() * 10;
                            int voicesizetrue = (int) voicesize;
                            if (voicesizetrue < 1) {
                                voicesizetrue = 1;
                            }

                            if (voicesizetrue > 8) {
                                voicesizetrue = 8;
                            }

                            mCurrentMediaListInfo.currentvoicesize = voicesizetrue;
                            mMediaListInfoAdapter.notifyDataSetChanged();

                            // With totalvoicesecond 3, ticks at 0, 1 and 2 s raise the count to 1,
                            // 2 and 3, and the third tick resets the row and cancels the timer.
                            if (mCurrentMediaListInfo.currentvoicesecond >= mCurrentMediaListInfo.totalvoicesecond) {
                                mCurrentMediaListInfo.isplayvoice = false;
                                mCurrentMediaListInfo.currentvoicesize = 0;
                                mCurrentMediaListInfo.currentvoicesecond = 0;

                                mMediaListInfoAdapter.notifyDataSetChanged();

                                // The timer is cancelled from inside its own tick via the UI
                                // thread, and both fields are nulled, so StopVoice and onDestroy
                                // find nothing to cancel.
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

            // First run immediately, then every 1000 ms.
            mTimer.schedule(mTask, 0, 1000);
        } catch (IOException e) {
            // An IOException from setDataSource or prepare shows a toast and undoes the partial
            // start.
            Toast.makeText(this, "播放语音失败，信息：" + e.getMessage(), Toast.LENGTH_LONG).show();

            // mMediaPlayer is created before setDataSource or prepare can throw, so it is non-null
            // here. stop() throws if prepare never succeeded.
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;

            if (mCurrentMediaListInfo != null) {
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo.isplayvoice = false;
            }

            // the timer is only created after a successful prepare
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }

            // Refreshes the list so no row keeps showing progress after the failure.
            mMediaListInfoAdapter.notifyDataSetChanged();
            mCurrentMediaListInfo = null;
        }
    }

    /**
     * Stops playback and clears progress on every row. It is called before each voice play and
     * before a photo or video opens from the list, so a clip does not keep playing under a viewer.
     */
    private void StopVoice() {
        // mTask is cancelled only when a timer exists. Both are created together in PlayVoice and
        // nulled together, so they are set or unset as a pair.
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

        // Clears isplayvoice on all rows, not only the current one, so a row left marked by an
        // earlier timer is also reset.
        for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
            ((MediaListInfo) mMediaListInfoAdapter.getItem(i)).isplayvoice = false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;

        // Stopping a player that is already stopped or was never prepared can throw; the catch
        // keeps that from reaching the caller.
        try {
            if(mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measures a local file's length by preparing a throwaway MediaPlayer, rounds down to whole
     * seconds and returns at least 1.
     */
    private int getMediaDuration(String path) {
        MediaPlayer mp = new MediaPlayer();

        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Rounded down to whole seconds: 2500 ms gives 2, and 400 ms gives 0, which the check
        // below raises to 1.
        int second = ((int) Math.floor(mp.getDuration() / 1000.0));
        if (second < 1) {
            second = 1;
        }

        // Released in every case, including after a failed prepare.
        mp.release();

        return second;
    }

    /**
     * Queries the Uri, filtered by selection when one is given, and returns the DATA column of the
     * first row. It returns null when the query yields no cursor or no rows.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;

        //通过Uri 和selection来获取真实的图片路径
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
        // The cursor is closed in the finally block even if reading the column throws.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * Runs the GET on a new thread. GetRestfulServiceThread is handed mHandler and the id, and the
     * handler tells replies apart by msg.what against these ids.
     */
    protected void GetInterfaceData(final int id, final String url) {
        new Thread(new GetRestfulServiceThread(mHandler, id, url)).start();
    }

    /**
     * Same as GetInterfaceData, but for the form body built on save.
     */
    protected void PostInterfaceData(final int id, final String url, final String jsonStr) {
        new Thread(new PostRestfulServiceThread(mHandler, id, url, jsonStr)).start();
    }

    /**
     * Replaces any existing popup with a new Dialog styled as a bottom sheet: full width (-1 is
     * MATCH_PARENT), height wrapping its content (-2 is WRAP_CONTENT), anchored to the bottom with
     * the AnimBottom animation.
     */
    protected void popuDialogMsg(Context context, View content) {
        if (mPopuDialog != null) {
            mPopuDialog.dismiss();
        }
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(content);
        Window window = mPopuDialog.getWindow();
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }

    /**
     * Backs the media list; each entry is a row holding one voice clip or up to two pictures or
     * videos. getView builds a new row view every time, so any change to a MediaListInfo followed
     * by notifyDataSetChanged redraws it.
     */
    private class MediaListInfoAdapter extends BaseAdapter {

        /**
         * The list passed in is kept as is, not copied, so addNewData and the remove methods
         * change the caller's list as well.
         */
        private List<MediaListInfo> mData;

        public MediaListInfoAdapter(List<MediaListInfo> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final MediaListInfo info = mData.get(position);
            // A fresh view is inflated for every row and convertView is ignored, so no listener or
            // size from another row carries over.
            final View view = View.inflate(DevicePeriodicInspectInputActivity.this, R.layout.item_browsemedialist, null);

            // Voice rows are told apart by type alone; all other rows go to the picture and video
            // branch.
            if(info.type.length()>0 && info.type.equals("voice")) {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setVisibility(View.VISIBLE);
                // voice bar spans up to five sixths of the screen width, scaled by the recording length
                double screenVoiceLength = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 6.0 * 5.0;
                // The bar scales linearly with clip length. On a 1080 px wide screen the full
                // length is 900 px, and a 15 s clip gets (int)900*15/60 = 225 px using integer
                // division.
                double personvoicelength = (int) screenVoiceLength * info.totalvoicesecond / mRecordVoiceLength;
                ViewGroup.LayoutParams para = ((ImageView) view.findViewById(R.id.imageview_voicelength)).getLayoutParams();
                para.width = (int) personvoicelength;
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setLayoutParams(para);
                // The red progress bar is at least as wide as imageview_sourcevoicelength's layout
                // width, while the imageview_voicelength bar set above keeps the unclamped width.
                int sourcevoicelength = ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).getLayoutParams().width;
                if(sourcevoicelength>personvoicelength)
                    personvoicelength=sourcevoicelength;
                ViewGroup.LayoutParams para1 = ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                para1.width = (int) personvoicelength;
                ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(para1);

                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
                    // Both bars forward their taps to the play icon, so the row behaves as one
                    // button.
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView) view.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });
                ((ImageView) view.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items are compared by object, or by id when the id is set. Tapping the item already current only stops
                        // it, and any other tap stops the current one before playing this one.
                        if(mCurrentMediaListInfo!=null && (mCurrentMediaListInfo == info || (info.id.length() > 0 && mCurrentMediaListInfo.id.equals(info.id)))){
                            StopVoice();
                        } else {
                            StopVoice();
                            // Recordings made on this screen have a file path and play
                            // immediately.
                            if (info.file.length() > 0) {
                                PlayVoice(info.file, info);
                            } else {
                                // The download runs off the UI thread, and PlayVoice is then
                                // posted back to the UI thread. An empty file name from the download
                                // means nothing is played and no message is shown.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        // DownloadUrlFile returns a file name inside fileDir,
                                        // which is joined to that folder before playing.
                                        final String voicefile = mAppFunction.DownloadUrlFile(info.url, fileDir.getAbsolutePath());
                                        if (voicefile.length() > 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayVoice(new File(fileDir,voicefile).getAbsolutePath(), info);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });
                // Idle rows show only the total, such as 12″, with the playvoice0 icon and the
                // progress bars hidden.
                if(!info.isplayvoice){
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.totalvoicesecond) + '\u2033');
                    ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.currentvoicesecond) + '\u2033' + "/" + String.valueOf(info.totalvoicesecond) + '\u2033');
                    // Blue progress grows from the left spacer's width to the full bar. With a 50
                    // px spacer, a 225 px bar and 5 of 15 s played, the width is 50 + 175*5/15 =
                    // 50 + 58 = 108 px.
                    int spacesizerightwidth = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).getLayoutParams().width;
                    ViewGroup.LayoutParams blueparam = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).getLayoutParams();
                    blueparam.width = spacesizerightwidth + (int)(personvoicelength - spacesizerightwidth)*info.currentvoicesecond/info.totalvoicesecond;
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setLayoutParams(blueparam);

                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // Levels 1 to 8 from the timer pick the matching icon; 0 or any other value
                    // falls back to playvoice1.
                    switch (info.currentvoicesize) {
                        case 1:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                        case 2:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice2));
                            break;
                        case 3:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice3));
                            break;
                        case 4:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice4));
                            break;
                        case 5:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice5));
                            break;
                        case 6:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice6));
                            break;
                        case 7:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice7));
                            break;
                        case 8:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice8));
                            break;
                        default:
                            ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                    }
                }
                ((ImageView) view.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
                // Only clips not yet on the server (empty id) get a remove button. Removal takes
                // two taps: the first switches to the seconddelete icon, and the second drops the
                // row.
                if(info.id.length()<1){
                    if(info.begindelete){
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(info.begindelete) {
                                // position is the one captured when this view was built; every
                                // change calls notifyDataSetChanged, which rebuilds all views with
                                // fresh positions.
                                removeItem(position);
                            } else {
                                info.begindelete=true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.GONE);
                // Slot 1 picture: the video play icon and the duration are hidden, and without a
                // bitmap the slot gets no click handler.
                if(info.type1.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    if(info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // StopVoice runs first, so a playing clip stops before the viewer
                                // opens. Local pictures open directly; server pictures are first
                                // downloaded into gtOnline/images on a worker thread.
                                StopVoice();
                                if (info.file1.length() > 0)
                                    PlayPhoto(info.file1);
                                else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String webfile = mAppFunction.DownloadUrlFile(info.url1, fileDir.getAbsolutePath());
                                            if (webfile.length() > 0) {
                                                PlayPhoto(new File(fileDir,webfile).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if(info.type1.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    // Slot 1 video: the thumbnail and the play icon both open the player. A video
                    // without a bitmap shows no duration and gets no click handler.
                    if(info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        // Seconds are padded to two digits after 0:, so 7 s shows as 0:07″.
                        String totalvideosecond=String.valueOf(info.totalvideosecond1);
                        if(info.totalvideosecond1<10)
                            totalvideosecond="0"+totalvideosecond;
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setText("0:" + totalvideosecond + '\u2033');
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same stop-first rule as for pictures. Local videos pass their
                                // file path; server videos are passed by url to the player rather
                                // than downloaded.
                                StopVoice();
                                if (info.file1.length() > 0)
                                    PlayVideo(info.file1);
                                else {
                                    try {
                                        PlayVideo(info.url1);
                                    } catch (Exception ex) {
                                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "播放视频失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                }
                // Slot 2 repeats the slot 1 rules on the second set of fields. An empty type2
                // matches neither branch and leaves the slot with its default look.
                if(info.type2.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if(info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0)
                                    PlayPhoto(info.file2);
                                else {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File fileDir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String webfile = mAppFunction.DownloadUrlFile(info.url2, fileDir.getAbsolutePath());
                                            if (webfile.length() > 0) {
                                                PlayPhoto(new File(fileDir,webfile).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                } else if(info.type2.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if(info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        String totalvideosecond=String.valueOf(info.totalvideosecond2);
                        if(info.totalvideosecond2<10)
                            totalvideosecond="0"+totalvideosecond;
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setText("0:" + totalvideosecond + '\u2033');
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0)
                                    PlayVideo(info.file2);
                                else {
                                    try {
                                        PlayVideo(info.url2);
                                    } catch (Exception ex) {
                                        Toast.makeText(DevicePeriodicInspectInputActivity.this, "播放视频失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                }
                ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                // Remove buttons appear only on filled slots whose media has no server id.
                if(info.id1.length()<1 && info.type1.length()>0){
                    if(info.begindelete1){
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(info.begindelete1){
                                // On the second tap, a row whose slot 2 is empty is removed;
                                // otherwise slot 2 moves into slot 1, so the row stays filled from
                                // the left.
                                if(info.type2.length()<1){
                                    removeItem(position);
                                } else {
                                    // move the second media into the first slot, then clear the second
                                    info.id1 = info.id2;
                                    info.file1 = info.file2;
                                    info.url1 = info.url2;
                                    info.type1 = info.type2;
                                    info.bitmap1 = info.bitmap2;
                                    info.totalvideosecond1 = info.totalvideosecond2;
                                    info.smallfile1 = info.smallfile2;
                                    // begindelete2 moves with the item, so a pending second tap on
                                    // slot 2 carries over to its new place in slot 1.
                                    info.begindelete1 = info.begindelete2;

                                    info.id2 = "";
                                    info.file2 = "";
                                    info.url2 = "";
                                    info.type2 = "";
                                    info.bitmap2 = null;
                                    info.totalvideosecond2 = 0;
                                    info.smallfile2 = "";
                                    info.begindelete2 = false;
                                    notifyDataSetChanged();
                                }
                            } else {
                                info.begindelete1 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Slot 2's remove button appears under the same condition as slot 1's.
                if(info.id2.length()<1 && info.type2.length()>0){
                    if(info.begindelete2){
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second tap empties every slot 2 field and resets its flag,
                            // leaving the row with just its slot 1 item. If this is the last row,
                            // the next new picture or video fills slot 2 again.
                            if(info.begindelete2) {
                                info.id2 = "";
                                info.file2 = "";
                                info.url2 = "";
                                info.type2 = "";
                                info.bitmap2 = null;
                                info.totalvideosecond2 = 0;
                                info.smallfile2 = "";
                                info.begindelete2 = false;
                                notifyDataSetChanged();
                            } else {
                                info.begindelete2 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            return view;
        }

        /**
         * Appends the given rows and refreshes; an exception from addAll is only logged.
         */
        public void addNewData(List<MediaListInfo> mData){
            try {
                this.mData.addAll(mData);
                notifyDataSetChanged();
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * Removes the first row whose voice id equals the argument, and refreshes even when none
         * matched. Picture rows carry an empty row id, so only an empty argument would match them.
         */
        public void removeItem(String id){
            for(int i=0;i<this.mData.size();i++) {
                if(this.mData.get(i).id.equals(id)) {
                    this.mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        /**
         * Removes by position. The caller's position must be current, which getView's rebuild on
         * every change keeps true.
         */
        public void removeItem(int position){
            this.mData.remove(position);
            notifyDataSetChanged();
        }
        /**
         * Removes rows from the end down to index 0, then refreshes once.
         */
        public void removeAll(){
            for(int i=this.mData.size()-1;i>=0;i--) {
                this.mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }
}
