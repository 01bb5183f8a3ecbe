package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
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
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for entering and viewing a device's periodic inspection. Results of the asynchronous
 * requests all come back through mHandler, keyed by the operation codes below.
 */
public class DevicePeriodicInspectInputActivity extends AppCompatActivity {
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
    //拍照
    int mTakePhotoOperate = 1000;
    //选择图片
    int mSelectPhotoOperate = 1001;
    //录制视频
    int mTakeVideoOperate = 1100;
    //录音
    int mTakeVoiceOperate = 1200;
    //最大录音时间
    int mRecordVoiceLength = 60;
    //最大录像时间
    int mRecordVideoLength = 30;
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
    TimerTask mTask = null;
    //当前媒体信息
    MediaListInfo mCurrentMediaListInfo =null;
    //音量管理器
    AudioManager mAudioManager = null;
    //拍照或录制视频的Uri
    private Uri mTakeMediaUri = null;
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
         * Flat holder for one picture or video before items are paired into rows. type is
         * "picture" or "video", bitmap is the thumbnail, and url is the full item.
         */
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap = null;
        /**
         * Set only for videos; stays 0 for pictures.
         */
        public int totalvideosecond = 0;
    }
    //定义一条媒体信息
    public class  MediaListInfo {
        //图片或视频信息（每行两个）
        public String id1 = "";
        /**
         * Slot 1 of a picture/video row. It is always filled for rows built from pictures and
         * videos.
         */
        public String file1 ="";
        public String url1 = "";
        public String type1 ="";
        public Bitmap bitmap1 = null;
        public int totalvideosecond1 = 0;
        public String smallfile1 ="";
        private Boolean begindelete1 = false;
        /**
         * Slot 2 keeps its defaults when the row holds the last of an odd number of items.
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
         * A voice row uses only these fields, with type "voice", and its picture/video slots stay
         * empty. Picture/video rows leave these fields empty.
         */
        public String file ="";
        public String url = "";
        public String type ="";
        public int  totalvoicesecond = 0;
        public boolean isplayvoice =false;
        public int currentvoicesecond = 0;
        public int currentvoicesize = 0;
        private Boolean begindelete = false;
    }
    /*
        消息处理
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        // Bound to the main looper, so views can be touched here whichever thread sent the
        // message. what selects the operation (one of the m...Operate codes) and arg1 signals
        // success or failure. obj carries the reply as text: JSON, a saved ID or an error message.
        @Override
        public void handleMessage(android.os.Message msg){
            // A negative arg1 marks a failed request for every operation code. obj then holds the
            // error text and must not be null, because toString() is called on it. Only messages
            // with arg1 >= 0 reach the per-operation branches below.
            if(msg.arg1 < 0){
                // Closed only if it is showing, because this branch handles failures of every
                // operation.
                if(mLoadDataProgress.isShow()==true) {  mLoadDataProgress.closeProgress(); }
                Toast.makeText(DevicePeriodicInspectInputActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else {
                if (mGetPeriodicInspectInfoOperate == msg.what) {
                    //加载巡检数据
                    try {
                        if(msg.arg1 < 0) {  throw new Exception("读取数据出错");  }
                        // Final because the dial listener and the media thread both capture it.
                        // InspectionTime must be at least 16 characters, laid out as
                        // yyyy?MM?dd?HH:mm. Year, month, day and time are cut at the fixed ranges
                        // 0-4, 5-7, 8-10 and 11-16. A shorter value throws
                        // StringIndexOutOfBoundsException, which lands in the catch below and
                        // skips every later field and the media load.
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
                        // These record which of the six parts report code 1, for the overall
                        // status below.
                        boolean status1 = false;
                        boolean status2 = false;
                        boolean status3 = false;
                        boolean status4 = false;
                        boolean status5 = false;
                        boolean status6 = false;
                        // Only code 1 means normal; any other value shows the warning icon and
                        // text. getInt throws if the key is missing or not numeric, which skips
                        // all remaining fields and the media load.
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
                        // The device counts as normal only when all six codes are 1. Parts hidden
                        // for this device type are still included, so a hidden part with any other
                        // code marks the report as needing attention.
                        if (status1 == false || status2 == false || status3 == false || status4 == false ||
                            status5 == false || status6 == false){
                            ((TextView)findViewById(R.id.textview_browsereportstatus)).setText("不正常，需要处理");
                            mAddExceptionReport.setImageDrawable(getDrawable(R.drawable.addhostinfo));
                            // mIsDeviceNormal follows the status text. When the device is not
                            // normal, the report icon switches to the add drawable.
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
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL only opens the dialer with the number filled in; the
                                // user still places the call.
                                Intent intent_mobile = new Intent(Intent.ACTION_DIAL);
                                // Uses the mobile number returned with the record, not the
                                // logged-in user's.
                                Uri data_mobile = Uri.parse("tel:" + reportMobile);
                                intent_mobile.setData(data_mobile);
                                startActivity(intent_mobile);
                            }
                        });
                        //开启线程，加载媒体
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Parsing and thumbnail loading run on this thread, not on the
                                // main looper. The result reaches the UI only through the refresh
                                // message.
                                try {
                                    //加载图片及视频信息(解析媒体)
                                    ArrayList<MediaPicAndVideoTempInfo> mediaPictanduploadlist = new ArrayList<MediaPicAndVideoTempInfo>();
                                    // Thumbnails are matched to full pictures by index, so
                                    // PictureSmallPicRows must hold at least as many rows as
                                    // PictureRows. If the thumbnail array is shorter,
                                    // getJSONObject(i) throws JSONException, the whole media load
                                    // is abandoned and the list is not refreshed.
                                    JSONArray pictures = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                    JSONArray picturesmallpics = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i=0;i<pictures.length();i++){
                                        JSONObject picture = pictures.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediainfo = new MediaPicAndVideoTempInfo();
                                        // MNo becomes the media ID of the slot.
                                        mediainfo.id = picture.getString("MNo");
                                        mediainfo.type = "picture";
                                        mediainfo.url = picture.getString("Url");
                                        // The thumbnail comes from the small-picture row at the
                                        // same index, while url keeps the full picture's address.
                                        mediainfo.bitmap = mAppFunction.GetBitmap(picturesmallpics.getJSONObject(i).getString("Url"));
                                        mediaPictanduploadlist.add(mediainfo);
                                    }
                                    JSONArray video = jsonObject.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                    // Uses the same index pairing as pictures: row i of
                                    // VideoSmallPicRows is the thumbnail of row i of VideoRows and
                                    // must exist.
                                    JSONArray videosmallpics = jsonObject.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                    for (int i=0;i<video.length();i++){
                                        JSONObject picturevideo = video.getJSONObject(i);
                                        MediaPicAndVideoTempInfo mediainfo = new MediaPicAndVideoTempInfo();
                                        mediainfo.id = picturevideo.getString("MNo");
                                        mediainfo.type = "video";
                                        // Length becomes totalvideosecond. getInt throws if it is
                                        // absent or not a number, which aborts the load.
                                        mediainfo.totalvideosecond = picturevideo.getInt("Length");
                                        mediainfo.url = picturevideo.getString("Url");
                                        mediainfo.bitmap = mAppFunction.GetBitmap(videosmallpics.getJSONObject(i).getString("Url"));
                                        mediaPictanduploadlist.add(mediainfo);
                                    }
                                    //把图片和视频每两个组成一行媒体数据
                                    ArrayList<MediaListInfo> mediaListInfolist = new ArrayList<>();
                                    // Pairs the flat list into grid rows of two, pictures before
                                    // videos. Example: 3 pictures and 2 videos make 5 items,
                                    // giving rows (p1,p2), (p3,v1) and (v2,empty). In the last row
                                    // the second slot keeps its default empty strings, a length of
                                    // 0 and a null bitmap.
                                    for (int i=0;i<mediaPictanduploadlist.size();i+=2) {
                                        MediaListInfo mediainfo = new MediaListInfo();
                                        mediainfo.id1 = mediaPictanduploadlist.get(i).id;
                                        mediainfo.type1 = mediaPictanduploadlist.get(i).type;
                                        mediainfo.totalvideosecond1 = mediaPictanduploadlist.get(i).totalvideosecond;
                                        mediainfo.url1 = mediaPictanduploadlist.get(i).url;
                                        mediainfo.bitmap1 = mediaPictanduploadlist.get(i).bitmap;
                                        // Guards the second slot when the list has an odd length.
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
                                    for (int i=0;i<voices.length();i++){
                                        JSONObject voice = voices.getJSONObject(i);
                                        MediaListInfo mediainfo = new MediaListInfo();
                                        mediainfo.id = voice.getString("MNo");
                                        mediainfo.type = "voice";
                                        mediainfo.totalvoicesecond = voice.getInt("Length");
                                        mediainfo.url = voice.getString("Url");
                                        // Voice rows are added after all picture/video rows, one
                                        // voice per row, so voices always sit below the grid.
                                        mediaListInfolist.add(mediainfo);
                                    }
                                    //把数据显示到媒体列表中
                                    mMediaListInfoAdapter = new MediaListInfoAdapter(mediaListInfolist);
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = mUpdateMediaListViewOperate;
                                    msg.obj = "";
                                    // A positive arg1 keeps the refresh from being taken as an
                                    // error by the arg1 < 0 check.
                                    msg.arg1 = 1;
                                    mHandler.sendMessage(msg);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Log.e("Mingle", ex.getMessage());
                                }
                                // Runs after both success and failure of the media load. The
                                // progress dialog therefore stays up until the thumbnails are
                                // fetched or the load fails.
                                if (mLoadDataProgress.isShow() == true) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                        }).start();
                    } catch (Exception exdiary) {
                        exdiary.printStackTrace();
                        Log.e("Mingle", exdiary.getMessage());
                        // If the main fields fail to parse, the media thread is never started, so
                        // the progress dialog has to be closed here instead.
                        if (mLoadDataProgress.isShow() == true) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                } else if (mUpdateMediaListViewOperate == msg.what) {
                    //刷新媒体列表
                    ((ScrollView)findViewById(R.id.scrollview_inputlist)).post(new Runnable(){
                                                                                   // Posted rather than run directly, so the scroll to
                                                                                   // the top is queued behind the adapter swap and
                                                                                   // height change below.
                                                                                   public void run(){
                                                                                       ((ScrollView)findViewById(R.id.scrollview_inputlist)).fullScroll(ScrollView.FOCUS_UP);
                                                                                   }
                                                                               });
                    // The adapter object is replaced on every refresh, so setAdapter is needed
                    // each time. notifyDataSetChanged alone would leave the view bound to the
                    // previous adapter.
                    mMediaListView.setAdapter(mMediaListInfoAdapter);
                    // After the adapter swap, the list height is set again from the display width.
                    mMediaListInfoAdapter.notifyDataSetChanged();
                    //设置媒体列表高度
                    mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
                }else if (mAddPeriodicInspectInfoOperte == msg.what){
                    // Success is a non-blank reply, and the trimmed text is the ID of the saved
                    // inspection. An empty or whitespace-only reply counts as failure, and its
                    // text is shown as the error code.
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
                            // Normal only when all six switches are on, including the switches of
                            // parts hidden for this device type.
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
                            @Override
                            public void onClick(View view) {
                                Intent intent_mobile = new Intent(Intent.ACTION_DIAL);
                                // The phone number is read from the login info when the icon is
                                // tapped, not when the record was saved.
                                Uri data_mobile = Uri.parse("tel:" + ConstantDefine._loginUserInfo.MPhone);
                                intent_mobile.setData(data_mobile);
                                startActivity(intent_mobile);
                            }
                        });
                        //添加空的媒体至媒体列表中
                        ArrayList<MediaListInfo> mediaListInfolist = new ArrayList<>();
                        // A freshly saved record has no media yet, so the list is reset to an
                        // empty adapter.
                        mMediaListInfoAdapter = new MediaListInfoAdapter(mediaListInfolist);
                        Message msgupdate = mHandler.obtainMessage();
                        msgupdate.what = mUpdateMediaListViewOperate;
                        msgupdate.obj = "";
                        msgupdate.arg1 = 1;
                        // Sent from inside the handler, so the refresh is queued and runs after
                        // this message finishes. The frame switches below therefore take effect
                        // first: they hide the input and save frames and show the saved view with
                        // the media controls.
                        mHandler.sendMessage(msgupdate);
                        //设置页面显示内容
                        ((RelativeLayout)findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_save)).setVisibility(View.GONE);
                        ((LinearLayout)findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                        ((LinearLayout)findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
                    }else{
                        // On failure the frames are left as they were, so the input form stays
                        // visible.
                        Toast.makeText(DevicePeriodicInspectInputActivity.this,
                                "信息提交失败，错误代码："+msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    //稍后关闭等待框
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The progress dialog closes one second after the result, on both
                                // success and failure. Sleeping on a worker thread keeps the main
                                // thread free during the wait.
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
                    try {
                        // The station lookup at the end of this block depends on this parse. A
                        // missing field or an unparsable reply skips that lookup, and the error is
                        // only printed.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //显示设备名称
                        ((TextView)findViewById(R.id.textview_browsedevicename)).setText(jsonObject.getString("Name"));
                        //显示设备名称
                        ((TextView)findViewById(R.id.textview_devicename)).setText(jsonObject.getString("Name"));
                        //按设备类型显示各零件
                        switch (jsonObject.getInt("DeviceTypeCode")) {
                            // DeviceTypeCode picks which of the six part rows show and what they
                            // are called. Each case sets the input copy (frame_part,
                            // textview_partname) and the browse copy (frame_browsepart,
                            // textview_browsepartname) to the same values, so any change to a type
                            // must be made in both halves. Hidden parts get empty labels.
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
                            // Types 2, 3, 5, 7, 8, 9, 10 and 11 share one layout: parts 1, 2 and 6
                            // only, with the same labels.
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
                            // Types 4, 6 and 12 show all six parts, each with its own labels.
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
                            // Type 13 shows only parts 1 and 4.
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
                            // Type 14 shows parts 1 to 4.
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
                            // Any other code leaves part visibility and labels as they were, from
                            // the layout or an earlier reply.
                            default:
                                break;
                        }
                        //获取检测点信息
                        GetInterfaceData(mGetStationInfoOperate, String.format(ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL,
                                CommonFunction.EncryptLoginID(),jsonObject.getString("StationID")));
                    }catch (Exception e){
                        // Failures are only printed. No toast is shown, and this path does not
                        // close the progress dialog.
                        e.printStackTrace();
                    }
                }else if (mGetStationInfoOperate == msg.what) {
                    try {
                        // The station name goes to both the browse view and the input view, as the
                        // device name does.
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
}
