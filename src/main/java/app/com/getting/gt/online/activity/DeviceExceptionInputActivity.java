/*
 * Shows a device exception report and lets the user create one or attach picture, video and voice
 * media to it. onCreate reads the report id and device id from the launching intent and picks
 * which frames are visible. It then starts background GET or POST threads, and their replies come
 * back to mHandler keyed by the operation codes below. Captured or chosen media return through
 * onActivityResult, which appends them to MediaListInfoAdapter: pictures and videos are packed two
 * to a row, and each voice clip gets its own row. The save button turns the entries without a
 * server id into JSON, stores it through UploadMediaFile and starts the upload before closing.
 * Voice playback shares mMediaPlayer, mTimer, mTask and mCurrentMediaListInfo between PlayVoice,
 * StopVoice and onDestroy.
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
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UploadMediaFile;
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

/**
 * Two kinds of integer codes are used. Operation codes travel as Message.what between the request
 * threads and mHandler. Request codes go to startActivityForResult and are matched again in
 * onActivityResult. Any new code must differ from every existing one in its group, and request
 * codes must also avoid 19 and 100, which are used further down.
 */
public class DeviceExceptionInputActivity extends AppCompatActivity {
    /**
     * Operation codes. Each one selects a branch in mHandler.handleMessage. GetInterfaceData and
     * PostInterfaceData pass the code along, so a reply lands in the branch of the request that
     * produced it.
     */
    int mGetExceptionInfoOperate = 10;
    int mAddExceptionInfoOperte = 20;
    int mUpdateMediaListViewOperate = 30;
    int mGetDeviceInfoOperate = 40;
    int mGetStationInfoOperate = 50;
    /**
     * Request codes for child activities. onActivityResult compares requestCode against these four
     * values to decide how the returned media is added to the list.
     */
    int mTakePhotoOperate = 1000;
    int mSelectPhotoOperate = 1001;
    int mTakeVideoOperate = 1100;
    int mTakeVoiceOperate = 1200;
    /**
     * Voice length, in seconds, that fills the whole width of the voice bar in getView. A clip's
     * bar width scales as its seconds divided by this value.
     */
    int mRecordVoiceLength = 60;
    int mRecordVideoLength = 30;
    /**
     * Compared with the adapter's getCount(), which counts rows rather than media items. A row
     * holding two pictures counts once, while every voice clip counts as one row of its own.
     */
    int mMaxMediaCount = 15;
    /**
     * Key passed to UploadMediaFile together with mSelectID, so queued uploads are stored and
     * started under this flag and report id.
     */
    String mMediaFlag = "exception";
    /**
     * Created in onCreate after the first list refresh message has been queued. The handler
     * branches and worker threads below call it to show and close the waiting indicator.
     */
    LoadDataProgress mLoadDataProgress = null;//调用的载入数据对象
    /**
     * Doubles as a busy marker. It is non-null while a child activity launched from this screen is
     * pending. The video, voice and modify launches refuse to start while it is set, and
     * onActivityResult clears it first thing.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(DeviceExceptionInputActivity.this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Timer and task behind the once-per-second voice progress tick. PlayVoice creates them, and
     * the tick itself, StopVoice and onDestroy cancel them.
     */
    Timer mTimer = null;//设置计时器
    TimerTask mTask = null;
    /**
     * Row whose voice clip is currently playing, or null when nothing plays. The voice button
     * compares against it by identity, so a second tap on the same row stops playback.
     */
    MediaListInfo mCurrentMediaListInfo = null;
    MediaListInfoAdapter mMediaListInfoAdapter;
    /**
     * File URI of the output file handed to the camera, video or voice activity. onActivityResult
     * reads the recorded file back from its path, then sets it to null so a later result cannot
     * reuse it.
     */
    private Uri mTakeMediaUri = null;
    /**
     * File URI in the external cache where a video's first-frame JPEG is written. The photo and
     * video branches of onActivityResult require it to be non-null before they accept a result.
     */
    private Uri mTakePhoneThumbnailUri = null;
    private Dialog mPopuDialog = null;
    /**
     * Server id of the report. Empty or null means the report has not been saved yet. It is filled
     * from the intent, or from the add reply, and later keys the media upload and the modify
     * screen.
     */
    String mSelectID = "";
    String mSelectDeviceID = "";
    AudioManager mAudioManager = null;
    EditText mDescribe;
    EditText mNotes;
    ImageView mAddModify;
    CustomListView mMediaListView;
    MediaPlayer mMediaPlayer;
    ScrollView mScrollView;
    /**
     * Current speaker choice, flipped by a long press on a voice row. The two fields below hold
     * the audio mode and speaker state found at startup, so onDestroy can put them back.
     */
    boolean mIsSpeakerphoneOn = true;
    int mPreviousAudioMode = AudioManager.MODE_NORMAL;
    boolean mPreviousSpeakerphoneOn = false;
    /**
     * Bound to the main looper so every branch may touch views. Messages carry the operation code
     * in what, the reply text in obj and a sign in arg1. Besides the request threads, this class
     * posts the list refresh (mUpdateMediaListViewOperate) to it from worker threads and from
     * other branches.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 is treated as a failure for every operation. The reply text in obj
            // is shown as a toast and none of the branches below run.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DeviceExceptionInputActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetExceptionInfoOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        throw new Exception("读取数据出错");
                    }
                    // The reply is the report's detail object. ManageTime is cut at fixed
                    // positions: year from 0 to 4, month from 5 to 7, day from 8 to 10, and hour
                    // and minute from 11 to 16. A shorter string throws here and ends in the catch
                    // below, which closes the progress indicator.
                    final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    ((TextView) findViewById(R.id.textview_browsedescribe)).setText(jsonObject.getString("Description"));
                    ((TextView) findViewById(R.id.textview_browsenotes)).setText(jsonObject.getString("Remark"));
                    ((TextView) findViewById(R.id.textview_browsereportstatus)).setText(jsonObject.getString("StatusText"));
                    ((TextView) findViewById(R.id.textview_browsereporttime)).setText(jsonObject.getString("ManageTime").substring(0, 4) + "年" +
                            jsonObject.getString("ManageTime").substring(5, 7) + "月" +
                            jsonObject.getString("ManageTime").substring(8, 10) + "日" + " " +
                            jsonObject.getString("ManageTime").substring(11, 16));
                    ((TextView) findViewById(R.id.textview_browsereportuser)).setText(jsonObject.getString("ReportRealName") + "：" +
                            jsonObject.getString("ReportMobile"));
                    // Kept in a final local so the dial listener can still read the number after
                    // this method returns. The dial intent only opens the dialer with the number
                    // filled in.
                    final String reportMobile = jsonObject.getString("ReportMobile");
                    ((ImageView) findViewById(R.id.imageview_browseinspectuser_mobile)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + reportMobile);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    // StatusCode 1 hides the modify button, and any other status shows it.
                    // INVISIBLE keeps the button's space in the layout.
                    if (jsonObject.getInt("StatusCode") != 1) {
                        mAddModify.setVisibility(View.VISIBLE);
                    } else {
                        mAddModify.setVisibility(View.INVISIBLE);
                    }
                    // Captures this handler so the worker thread below can post the refresh
                    // message back to the main looper once the list data is built.
                    final Handler tempHandler = this;
                    // Runs on its own thread because it calls GetBitmap for every thumbnail URL.
                    // Only plain data is built here; the new adapter is attached to the list view
                    // when the refresh message is handled on the main thread.
                    final Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                List<MediaPicAndVideoTempInfo> tempresult = new ArrayList<MediaPicAndVideoTempInfo>();
                                // Full-size rows and thumbnail rows are walked with the same
                                // index, so entry i of PictureSmallPicRows must be the thumbnail
                                // of entry i of PictureRows. If the thumbnail array is shorter,
                                // getJSONObject throws and the whole list is abandoned in the
                                // catch.
                                final JSONArray pictureRows = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                final JSONArray pictureSmallRows = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int i = 0; i < pictureRows.length(); i++) {
                                    JSONObject mediainfo = pictureRows.getJSONObject(i);
                                    MediaPicAndVideoTempInfo mediaPicAndVideoTempInfo = new MediaPicAndVideoTempInfo();
                                    mediaPicAndVideoTempInfo.id = mediainfo.getString("MNo");
                                    mediaPicAndVideoTempInfo.type = "picture";
                                    mediaPicAndVideoTempInfo.url = mediainfo.getString("Url");
                                    mediaPicAndVideoTempInfo.bitmap = mAppFunction.GetBitmap(pictureSmallRows.getJSONObject(i).getString("Url"));
                                    tempresult.add(mediaPicAndVideoTempInfo);
                                }
                                final JSONArray videoRows = jsonObject.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                final JSONArray videoSmallRows = jsonObject.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int i = 0; i < videoRows.length(); i++) {
                                    JSONObject mediainfo = videoRows.getJSONObject(i);
                                    MediaPicAndVideoTempInfo mediaPicAndVideoTempInfo = new MediaPicAndVideoTempInfo();
                                    mediaPicAndVideoTempInfo.id = mediainfo.getString("MNo");
                                    mediaPicAndVideoTempInfo.type = "video";
                                    mediaPicAndVideoTempInfo.totalvideosecond = mediainfo.getInt("Length");
                                    mediaPicAndVideoTempInfo.url = mediainfo.getString("Url");
                                    mediaPicAndVideoTempInfo.bitmap = mAppFunction.GetBitmap(videoSmallRows.getJSONObject(i).getString("Url"));
                                    tempresult.add(mediaPicAndVideoTempInfo);
                                }
                                // Pictures come first and videos after them, then the items are
                                // packed two to a row. Example: 3 pictures and 2 videos make 5
                                // items, giving the rows (p1,p2), (p3,v1) and (v2,empty). An empty
                                // second slot keeps the "" defaults of MediaListInfo.
                                List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                                for (int i = 0; i < tempresult.size(); i += 2) {
                                    MediaListInfo mediaListInfo = new MediaListInfo();
                                    mediaListInfo.id1 = tempresult.get(i).id;
                                    mediaListInfo.type1 = tempresult.get(i).type;
                                    mediaListInfo.totalvideosecond1 = tempresult.get(i).totalvideosecond;
                                    mediaListInfo.url1 = tempresult.get(i).url;
                                    mediaListInfo.bitmap1 = tempresult.get(i).bitmap;
                                    if ((i + 1) < tempresult.size()) {
                                        mediaListInfo.id2 = tempresult.get(i + 1).id;
                                        mediaListInfo.type2 = tempresult.get(i + 1).type;
                                        mediaListInfo.totalvideosecond2 = tempresult.get(i + 1).totalvideosecond;
                                        mediaListInfo.url2 = tempresult.get(i + 1).url;
                                        mediaListInfo.bitmap2 = tempresult.get(i + 1).bitmap;
                                    }
                                    mData.add(mediaListInfo);
                                }
                                // Voice clips are added after all picture and video rows, one per
                                // row. They use the unsuffixed id, type, url and totalvoicesecond
                                // fields, and a non-empty type marks the row as voice everywhere
                                // else in the class.
                                final JSONArray voiceRows = jsonObject.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                jsonObject.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int i = 0; i < voiceRows.length(); i++) {
                                    JSONObject mediainfo = voiceRows.getJSONObject(i);
                                    MediaListInfo mediaListInfo = new MediaListInfo();
                                    mediaListInfo.id = mediainfo.getString("MNo");
                                    mediaListInfo.type = "voice";
                                    mediaListInfo.totalvoicesecond = mediainfo.getInt("Length");
                                    mediaListInfo.url = mediainfo.getString("Url");
                                    mData.add(mediaListInfo);
                                }
                                // The adapter field is replaced from this worker thread. The list
                                // view keeps its old adapter until the refresh message below is
                                // handled on the main looper.
                                mMediaListInfoAdapter = new MediaListInfoAdapter(mData);
                                Message msg = tempHandler.obtainMessage();
                                msg.what = mUpdateMediaListViewOperate;
                                msg.obj = "";
                                msg.arg1 = 1;
                                tempHandler.sendMessage(msg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Log.e("AppLog", ex.getMessage());
                            }
                            // Closed here whether parsing succeeded or failed, because the outer
                            // catch only covers errors thrown before this thread started.
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        }
                    };
                    new Thread(runnable).start();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("AppLog", e.getMessage());
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                }
            } else if (mUpdateMediaListViewOperate == msg.what) {
                ((ScrollView) findViewById(R.id.scrollview_inputlist)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView) findViewById(R.id.scrollview_inputlist)).fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                // Binds whichever adapter the field holds right now, whether built by the loader
                // thread, the add branch or onCreate. CustomListView's height is then recomputed
                // from the screen width, because the list sits inside a ScrollView. The scroll to
                // top is posted so it runs after this layout pass.
                mMediaListView.setAdapter(mMediaListInfoAdapter);
                mMediaListInfoAdapter.notifyDataSetChanged();
                mAppFunction.SetCustomListViewHeight(mMediaListView, getWindowManager().getDefaultDisplay().getWidth());
            } else if (mAddExceptionInfoOperte == msg.what) {
                // A successful add reply carries the new report id in obj. A blank reply is shown
                // as a failure, with the empty text after the error label.
                if (msg.obj.toString().trim().length() > 0) {
                    // Storing the id moves the screen into append mode. Later saves upload under
                    // this id, and the modify button passes it on as reportid.
                    mSelectID = msg.obj.toString().trim();
                    ((TextView) findViewById(R.id.textview_browsedescribe)).setText(mDescribe.getText().toString().trim());
                    ((TextView) findViewById(R.id.textview_browsenotes)).setText(mNotes.getText().toString().trim());
                    ((TextView) findViewById(R.id.textview_browsereportstatus)).setText("待处理");
                    ((TextView) findViewById(R.id.textview_browsereportuser)).setText(ConstantDefine._loginUserInfo.UName + "：" +
                            ConstantDefine._loginUserInfo.MPhone);
                    ((ImageView) findViewById(R.id.imageview_browseinspectuser_mobile)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + ConstantDefine._loginUserInfo.MPhone);
                            intent.setData(data);
                            startActivity(intent);
                        }
                    });
                    // A fresh empty list replaces any media shown before the report existed. This
                    // works because media can only be attached once the report has an id.
                    List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                    mMediaListInfoAdapter = new MediaListInfoAdapter(mData);
                    Message newmsg = mHandler.obtainMessage();
                    newmsg.what = mUpdateMediaListViewOperate;
                    newmsg.obj = "";
                    newmsg.arg1 = 1;
                    // The refresh is queued, so the frame switch below finishes first. After it,
                    // the screen looks the same as a launch with type "append": the saved view
                    // plus the media buttons.
                    mHandler.sendMessage(newmsg);
                    ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                    ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                    ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "信息提交失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                // The indicator is closed one second after the reply, from a separate thread,
                // whether the add succeeded or not.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else if (mGetDeviceInfoOperate == msg.what) {
                try {
                    // Device info fills both device name views, then starts the station request
                    // with the device's StationID. The station reply therefore always comes after
                    // this one.
                    final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    ((TextView) findViewById(R.id.textview_browsedevicename)).setText(jsonObject.getString("Name"));
                    ((TextView) findViewById(R.id.textview_devicename)).setText(jsonObject.getString("Name"));
                    GetInterfaceData(mGetStationInfoOperate, String.format(ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(), jsonObject.getString("StationID")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mGetStationInfoOperate == msg.what) {
                try {
                    // Fills both the form and browse copies of the station name. Parse errors are
                    // only printed, so the fields keep their previous text.
                    final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    ((TextView) findViewById(R.id.textview_browsename)).setText(jsonObject.getString("Name"));
                    ((TextView) findViewById(R.id.textview_name)).setText(jsonObject.getString("Name"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_exception_input);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        // Location, storage, audio, camera and settings permissions are requested together with
        // request code 1. The activity does not wait for the answer before going on.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_SETTINGS}, 1);
        mDescribe = ((EditText) findViewById(R.id.edittext_describe));
        mNotes = ((EditText) findViewById(R.id.edittext_notes));
        mAddModify = ((ImageView) findViewById(R.id.imageview_add_modifyinfo));
        mMediaListView = ((CustomListView) findViewById(R.id.listview_medialist));
        mScrollView = ((ScrollView) findViewById(R.id.scrollview_inputlist));
        Intent intent = this.getIntent();
        // Extras: id is the report id (absent or empty for a new report), deviceid is the device,
        // and type "append" opens a saved report with media editing enabled.
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceID = intent.getStringExtra("deviceid");
        String type = intent.getStringExtra("type");
        // The current time is sliced the same way as ManageTime in mHandler. It fills both the
        // form and browse time fields until a loaded report overwrites the browse copy.
        final String currenttime = DateUtil.GetCurrentTime();
        ((TextView) findViewById(R.id.textview_reporttime)).setText(currenttime.substring(0, 4) + "年" +
                currenttime.substring(5, 7) + "月" +
                currenttime.substring(8, 10) + "日" + " " +
                currenttime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_browsereporttime)).setText(currenttime.substring(0, 4) + "年" +
                currenttime.substring(5, 7) + "月" +
                currenttime.substring(8, 10) + "日" + " " +
                currenttime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_reportuser)).setText(ConstantDefine._loginUserInfo.UName);
        ((TextView) findViewById(R.id.textview_reportmobile)).setText(ConstantDefine._loginUserInfo.MPhone);
        // Three layouts are possible. With no id, the blank report form with its save frame is
        // shown. With an id and type "append", the saved view and the media buttons are shown.
        // With any other type, the view is read-only.
        if (mSelectID == null || mSelectID.length() < 1) {
            ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.textview_title)).setText("异常报告");
            if (type != null && type.equals("append")) {
                ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.VISIBLE);
            } else {
                ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageview_line)).setVisibility(View.GONE);
                // In the read-only case the media bar and separator are hidden, so the
                // ScrollView's bottom margin, which leaves room for that bar, is set to 0.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mScrollView.getLayoutParams();
                layoutParams.bottomMargin = 0;
                mScrollView.setLayoutParams(layoutParams);
            }
        }
        // An empty adapter is created and bound through the refresh message. This way getCount in
        // the button handlers and onActivityResult never meets a null adapter.
        List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
        mMediaListInfoAdapter = new MediaListInfoAdapter(mData);
        Message msg = mHandler.obtainMessage();
        msg.what = mUpdateMediaListViewOperate;
        msg.obj = "";
        msg.arg1 = 1;
        mHandler.sendMessage(msg);
        mLoadDataProgress = new LoadDataProgress(this, this);
        mAudioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
        // The audio state found at startup is saved before it is changed, so onDestroy can restore
        // it. Communication mode is used on API 11 and later and in-call mode before that, and the
        // speaker is turned on to match mIsSpeakerphoneOn.
        mPreviousAudioMode = mAudioManager.getMode();
        mPreviousSpeakerphoneOn = mAudioManager.isSpeakerphoneOn();
        if (Build.VERSION.SDK_INT >= 11) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        mAudioManager.setSpeakerphoneOn(true);
        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A long press on a voice row switches output between speaker and earpiece. Picture and
        // video rows have an empty type and are ignored. Returning true consumes the press in both
        // cases.
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(position);
                if (mediaListInfo.type.equals("voice")) {
                    mIsSpeakerphoneOn = !mIsSpeakerphoneOn;
                    if (mIsSpeakerphoneOn) {
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(DeviceExceptionInputActivity.this, "声音播放切换为扬声器播放", Toast.LENGTH_SHORT).show();
                    } else {
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(DeviceExceptionInputActivity.this, "声音播放切换为耳机播放", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        ((TextView) findViewById(R.id.textview_beginwork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm action sits on the negative button and the cancel action on the
                // positive one. Only the negative button's handler does any work.
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceExceptionInputActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("确定新增设备异常报告吗？");
                builder.setMessage("【确定】提交设备异常报告，请上传相关媒体信息。\n【取消】取消本次操作.");
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadDataProgress.setmDisplayText("正在提交数据，请稍候");
                        mLoadDataProgress.showProgress();
                        // Waits one second, then posts the new report. The fields are joined as
                        // id, did, describe and remark, taking the trimmed form text as typed.
                        // PostInterfaceData starts yet another thread, and the reply arrives at
                        // the mAddExceptionInfoOperte branch.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    PostInterfaceData(mAddExceptionInfoOperte, ConstantDefine.ADDEXCEPTIONREPORTINFO_FUNC_URL, "id=" +
                                            CommonFunction.EncryptLoginID() + "&did=" + mSelectDeviceID + "&describe=" + mDescribe.getText().toString().trim() +
                                            "&remark=" + mNotes.getText().toString().trim());
                                } catch (Exception e) {
                                    // Only failures thrown before the post starts are caught here.
                                    // A failed request is reported later through mHandler's
                                    // negative arg1 branch.
                                    e.printStackTrace();
                                    if (mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        }.start();
                    }
                });
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        ((ImageView) findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses once the row count reaches mMaxMediaCount. Otherwise any image is picked
                // through ACTION_GET_CONTENT, and the result is resolved in the
                // mSelectPhotoOperate branch of onActivityResult.
                if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                    Toast.makeText(DeviceExceptionInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
                intent.setType("image/*");
                startActivityForResult(intent, mSelectPhotoOperate);
            }
        });
        ((ImageView) findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a bottom sheet offering photo or video capture. Every choice dismisses it
                // first, through the mPopuDialog set by popuDialogMsg.
                View mPopupView = View.inflate(DeviceExceptionInputActivity.this, R.layout.popumenu_taskmediatypeselect, null);
                mPopupView.findViewById(R.id.imageview_mediatype_return).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopuDialog.dismiss();
                    }
                });
                mPopupView.findViewById(R.id.imageview_phototype).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopuDialog.dismiss();
                        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                            Toast.makeText(DeviceExceptionInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The photo goes under external storage in gtOnline/images with a random
                        // name. The file URI is kept so onActivityResult can read the file from
                        // its path. The camera app receives a FileProvider content URI instead,
                        // because handing file URIs to other apps throws on API 24 and later.
                        File outputImagepath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        if (!outputImagepath.exists()) {
                            outputImagepath.mkdirs();
                        }
                        File outputImage = new File(outputImagepath, CommonFunction.getRandomNo() + ".jpg");
                        if (outputImage.exists()) {
                            outputImage.delete();
                        }
                        mTakeMediaUri = Uri.fromFile(outputImage);
                        Uri uriForFile = FileProvider.getUriForFile(DeviceExceptionInputActivity.this,
                                "app.com.getting.gt.online.android.fileprovider", outputImage);
                        // The photo branch of onActivityResult never writes this cache file, but
                        // the URI must be non-null for that branch to accept the result.
                        File outputThumbnailImage = new File(getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (outputThumbnailImage.exists()) {
                            outputThumbnailImage.delete();
                        }
                        mTakePhoneThumbnailUri = Uri.fromFile(outputThumbnailImage);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                        startActivityForResult(intent, mTakePhotoOperate);
                    }
                });
                mPopupView.findViewById(R.id.imageview_videotype).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopuDialog.dismiss();
                        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                            Toast.makeText(DeviceExceptionInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个",
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Video is recorded by this app's CameraActivity, which receives the
                        // target directory and file name as extras. The result comes back under
                        // mTakeVideoOperate, and mTakeMediaUri points to the same file.
                        File outputVideopath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                        if (!outputVideopath.exists()) {
                            outputVideopath.mkdirs();
                        }
                        String filename1 = CommonFunction.getRandomNo() + ".mp4";
                        File outputVideo = new File(outputVideopath, filename1);
                        if (outputVideo.exists()) {
                            outputVideo.delete();
                        }
                        mTakeMediaUri = Uri.fromFile(outputVideo);
                        FileProvider.getUriForFile(DeviceExceptionInputActivity.this,
                                "app.com.getting.gt.online.android.fileprovider", outputVideo);
                        // Target for the first-frame JPEG that onActivityResult extracts from the
                        // recorded video. It later becomes the smallfile sent with the upload.
                        File outputThumbnailImage = new File(getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                        if (outputThumbnailImage.exists()) {
                            outputThumbnailImage.delete();
                        }
                        mTakePhoneThumbnailUri = Uri.fromFile(outputThumbnailImage);
                        // While mIntent is non-null another child activity is pending, so the
                        // launch is refused with a busy toast.
                        if (mIntent == null) {
                            mIntent = new Intent(DeviceExceptionInputActivity.this, CameraActivity.class);
                            Bundle b = new Bundle();
                            b.putString("path", outputVideopath.getAbsolutePath());
                            b.putString("filename", filename1);
                            mIntent.putExtras(b);
                            startActivityForResult(mIntent, mTakeVideoOperate);
                        } else {
                            Toast.makeText(DeviceExceptionInputActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                popuDialogMsg(DeviceExceptionInputActivity.this, mPopupView);
            }
        });
        ((ImageView) findViewById(R.id.imageview_recordvoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice follows the same flow as video, using VoiceActivity and an .m4a name in
                // gtOnline/images. No thumbnail URI is set, because the voice branch of
                // onActivityResult only checks mTakeMediaUri.
                if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                    Toast.makeText(DeviceExceptionInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个",
                            Toast.LENGTH_LONG).show();
                    return;
                }
                File outputVoicepath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                if (!outputVoicepath.exists()) {
                    outputVoicepath.mkdirs();
                }
                String filename1 = CommonFunction.getRandomNo() + ".m4a";
                File outputVoice = new File(outputVoicepath, filename1);
                if (outputVoice.exists()) {
                    outputVoice.delete();
                }
                mTakeMediaUri = Uri.fromFile(outputVoice);
                FileProvider.getUriForFile(DeviceExceptionInputActivity.this,
                        "app.com.getting.gt.online.android.fileprovider", outputVoice);
                if (mIntent == null) {
                    mIntent = new Intent(DeviceExceptionInputActivity.this, VoiceActivity.class);
                    Bundle b = new Bundle();
                    b.putString("path", outputVoicepath.getAbsolutePath());
                    b.putString("filename", filename1);
                    mIntent.putExtras(b);
                    startActivityForResult(mIntent, mTakeVoiceOperate);
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ((ImageView) findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Collects only entries that have no server id, meaning media recorded or
                    // picked on this device. Entries loaded from the server carry an MNo in id,
                    // id1 or id2 and are skipped.
                    JSONArray rows = new JSONArray();
                    for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                        MediaListInfo mediaitem = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                        // Only voice rows have a non-empty id, so this skips server voice clips.
                        // Picture and video rows always pass this test and are filtered slot by
                        // slot below.
                        if (mediaitem.id.length() > 0) {
                            continue;
                        }
                        // A voice row sends its local file with an empty smallfile. In picture and
                        // video rows each slot is checked on its own: pictures send an empty
                        // smallfile, and videos send the extracted frame JPEG.
                        if (mediaitem.type == "voice") {
                            JSONObject row = new JSONObject();
                            row.put("type", mediaitem.type);
                            row.put("file", mediaitem.file);
                            row.put("smallfile", "");
                            rows.put(row);
                        } else {
                            if (mediaitem.id1.length() < 1 && mediaitem.type1 == "picture") {
                                JSONObject row = new JSONObject();
                                row.put("type", mediaitem.type1);
                                row.put("file", mediaitem.file1);
                                row.put("smallfile", "");
                                rows.put(row);
                            } else if (mediaitem.id1.length() < 1 && mediaitem.type1 == "video") {
                                JSONObject row = new JSONObject();
                                row.put("type", mediaitem.type1);
                                row.put("file", mediaitem.file1);
                                row.put("smallfile", mediaitem.smallfile1);
                                rows.put(row);
                            }
                            if (mediaitem.id2.length() < 1 && mediaitem.type2 == "picture") {
                                JSONObject row = new JSONObject();
                                row.put("type", mediaitem.type2);
                                row.put("file", mediaitem.file2);
                                row.put("smallfile", "");
                                rows.put(row);
                            } else if (mediaitem.id2.length() < 1 && mediaitem.type2 == "video") {
                                JSONObject row = new JSONObject();
                                row.put("type", mediaitem.type2);
                                row.put("file", mediaitem.file2);
                                row.put("smallfile", mediaitem.smallfile2);
                                rows.put(row);
                            }
                        }
                    }
                    // With nothing new to send, the screen just closes and no upload is queued.
                    if (rows.length() < 1) {
                        finish();
                        return;
                    }
                    // The JSON of new files is stored locally under mMediaFlag and the report id
                    // before any upload starts. If storing fails, an exception is thrown, the
                    // catch below closes the indicator and shows the message, and the screen stays
                    // open.
                    mLoadDataProgress.showProgress("正在上传异常报告，请稍候");
                    JSONObject uploadparams = new JSONObject();
                    uploadparams.put("rows", rows);
                    if (!UploadMediaFile.AddMediaUploadIDColl(DeviceExceptionInputActivity.this,
                            mMediaFlag, mSelectID, uploadparams.toString())) {
                        throw new Exception("无法保存本地配置信息");
                    }
                    // Waits three seconds, starts BeginUpload for this flag and id, waits one more
                    // second, then closes the indicator and the activity.
                    new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            try {
                                Thread.sleep(3000);
                                UploadMediaFile.BeginUpload(DeviceExceptionInputActivity.this, mMediaFlag, mSelectID);
                                Thread.sleep(1000);
                                mLoadDataProgress.closeProgress();
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                } catch (Exception e) {
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(DeviceExceptionInputActivity.this, "媒体信息提交失败，信息：" + e.getMessage(),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        // Opens DeviceModifyInputActivity for a new modify record (empty id and type) tied to this
        // device and report. Request code 100 has no branch in onActivityResult, so the return
        // only clears mIntent.
        mAddModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIntent == null) {
                    mIntent = new Intent(DeviceExceptionInputActivity.this, DeviceModifyInputActivity.class);
                    Bundle b = new Bundle();
                    b.putString("id", "");
                    b.putString("deviceid", mSelectDeviceID);
                    b.putString("reportid", mSelectID);
                    b.putString("type", "");
                    mIntent.putExtras(b);
                    startActivityForResult(mIntent, 100);
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The report itself is fetched only when an id exists. Device info is always requested,
        // and its reply goes on to request the station.
        if (mSelectID != null && mSelectID.length() > 0) {
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetExceptionInfoOperate, String.format(ConstantDefine.GETEXCEPTIONREPORTINFO_FUNC_URL,
                    CommonFunction.EncryptLoginID(), mSelectID));
        }
        GetInterfaceData(mGetDeviceInfoOperate, String.format(ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL,
                CommonFunction.EncryptLoginID(), mSelectDeviceID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;
        // The camera wrote straight to the file behind mTakeMediaUri. If that file is missing, a
        // failure toast is shown. A cancelled capture does nothing.
        if (requestCode == mTakePhotoOperate) {//获取相机的图片信息
            if (mTakeMediaUri != null && mTakePhoneThumbnailUri != null && resultCode == RESULT_OK) {
                String file = mTakeMediaUri.getPath();
                File f = new File(file);
                if (f.exists()) {
                    final String path = f.getAbsolutePath();
                    Boolean issavenew = false;
                    // The full-size image is decoded and stored as the row bitmap, where getView
                    // shows it directly.
                    Bitmap bitmap = BitmapFactory.decodeFile(path);
                    // Picks a new row or the free second slot of the last row. A new row is used
                    // when the list is empty, when the last row is a voice row (type is set), or
                    // when its second slot is taken. Example: rows [(p1,p2)] get a new row,
                    // [(p1,empty)] gets slot 2 filled, and [voice] gets a new row.
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        issavenew = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        issavenew = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        issavenew = true;
                    }
                    if (issavenew) {
                        List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                        MediaListInfo mediaListInfo = new MediaListInfo();
                        mediaListInfo.id1 = "";
                        mediaListInfo.type1 = "picture";
                        mediaListInfo.url1 = "";
                        mediaListInfo.file1 = path;
                        mediaListInfo.bitmap1 = bitmap;
                        mData.add(mediaListInfo);
                        mMediaListInfoAdapter.addNewData(mData);
                    } else {
                        MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                        mediaListInfo.id2 = "";
                        mediaListInfo.type2 = "picture";
                        mediaListInfo.url2 = "";
                        mediaListInfo.file2 = path;
                        mediaListInfo.bitmap2 = bitmap;
                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }
                    // Posted so the scroll runs after the list has been laid out with the new
                    // item, which brings it into view.
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mSelectPhotoOperate && resultCode == RESULT_OK) {
            String imagePath = null;
            // Resolves the picked URI to a file path: document URIs through their provider,
            // content URIs through a MediaStore query, and file URIs directly.
            Uri uri = data.getData();
            // Document URIs are resolved by provider. For the media provider, the document id has
            // the form "type:number", and the number after the colon is the image row id. For the
            // downloads provider, a numeric id is appended to the public downloads URI; other ids
            // leave the path unknown.
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // The part after the colon becomes the _ID in the selection against external
                    // images.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        // A document id that is not a number throws NumberFormatException. The
                        // path then stays null and the user sees the failure toast.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                imagePath = uri.getPath();
            }
            // The path stays unknown for providers not handled above
            File f = imagePath != null ? new File(imagePath) : null;
            // From here on a picked image is placed exactly like a camera photo: it goes into a
            // new row or into the free second slot of the last row.
            if (f != null && f.exists()) {
                final String path = f.getAbsolutePath();
                Boolean issavenew = false;
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (mMediaListInfoAdapter.getCount() < 1) {
                    issavenew = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                    issavenew = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                    issavenew = true;
                }
                if (issavenew) {
                    List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                    MediaListInfo mediaListInfo = new MediaListInfo();
                    mediaListInfo.id1 = "";
                    mediaListInfo.type1 = "picture";
                    mediaListInfo.url1 = "";
                    mediaListInfo.file1 = path;
                    mediaListInfo.bitmap1 = bitmap;
                    mData.add(mediaListInfo);
                    mMediaListInfoAdapter.addNewData(mData);
                } else {
                    MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                    mediaListInfo.id2 = "";
                    mediaListInfo.type2 = "picture";
                    mediaListInfo.url2 = "";
                    mediaListInfo.file2 = path;
                    mediaListInfo.bitmap2 = bitmap;
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                Toast.makeText(DeviceExceptionInputActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == mTakeVideoOperate) {
            // After the video file is checked, its first frame is saved as the thumbnail, and the
            // same row or slot rule as for photos decides where it goes.
            if (mTakeMediaUri != null && mTakePhoneThumbnailUri != null && resultCode == RESULT_OK) {
                String file = mTakeMediaUri.getPath();
                File f = new File(file);
                if (f.exists()) {
                    final String path = f.getAbsolutePath();
                    String smallPath = "";
                    // getFrameAtTime with no argument returns a representative frame. It is
                    // written as a JPEG at quality 100 into the cache file, and the same bitmap
                    // becomes the row's preview.
                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                    media.setDataSource(mTakeMediaUri.getPath());
                    Bitmap videoframe = media.getFrameAtTime();
                    try {
                        media.release();
                        FileOutputStream fos = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                        videoframe.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                        fos.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Boolean issavenew = false;
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        issavenew = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) {
                        issavenew = true;
                    } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) {
                        issavenew = true;
                    }
                    if (issavenew) {
                        // The thumbnail path is stored as smallfile so the save button can send it
                        // next to the video.
                        smallPath = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                        MediaListInfo mediaListInfo = new MediaListInfo();
                        mediaListInfo.id1 = "";
                        mediaListInfo.type1 = "video";
                        mediaListInfo.url1 = "";
                        mediaListInfo.file1 = f.getAbsolutePath();
                        mediaListInfo.smallfile1 = smallPath;
                        mediaListInfo.bitmap1 = videoframe;
                        // The duration is read by getMediaDuration in whole seconds, at least 1,
                        // and getView prints it as 0:ss.
                        mediaListInfo.totalvideosecond1 = getMediaDuration(path);
                        mData.add(mediaListInfo);
                        mMediaListInfoAdapter.addNewData(mData);
                    } else {
                        MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                        mediaListInfo.id2 = "";
                        mediaListInfo.type2 = "video";
                        mediaListInfo.url2 = "";
                        mediaListInfo.file2 = f.getAbsolutePath();
                        mediaListInfo.smallfile2 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                        mediaListInfo.bitmap2 = videoframe;
                        mediaListInfo.totalvideosecond2 = getMediaDuration(path);
                        mMediaListInfoAdapter.notifyDataSetChanged();
                    }
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "获取视频操作失败", Toast.LENGTH_LONG).show();
                }
            }
        } else if (requestCode == mTakeVoiceOperate) {//获取录音的语音信息
            // Voice clips never share a row, so each recording adds a new row with the unsuffixed
            // fields, an empty id to mark it as local, and its duration.
            if (mTakeMediaUri != null && resultCode == RESULT_OK) {
                String file = mTakeMediaUri.getPath();
                File f = new File(file);
                if (f.exists()) {
                    String path = f.getAbsolutePath();
                    MediaListInfo mediaListInfo = new MediaListInfo();
                    mediaListInfo.id = "";
                    mediaListInfo.type = "voice";
                    mediaListInfo.file = f.getAbsolutePath();
                    mediaListInfo.totalvoicesecond = getMediaDuration(path);
                    List<MediaListInfo> mData = new ArrayList<MediaListInfo>();
                    mData.add(mediaListInfo);
                    mMediaListInfoAdapter.addNewData(mData);
                    mScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    Toast.makeText(DeviceExceptionInputActivity.this, "获取语音操作失败", Toast.LENGTH_LONG).show();
                }
            }
        }
        // Both URIs are cleared after any result, so a later result with another request code
        // cannot reuse a stale capture target.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    @Override
    protected void onDestroy() {
        // Puts back the audio mode and speaker state saved in onCreate, stops the progress timer
        // and releases any player still running.
        super.onDestroy();
        if (mAudioManager != null) {
            mAudioManager.setMode(mPreviousAudioMode);
            mAudioManager.setSpeakerphoneOn(mPreviousSpeakerphoneOn);
        }
        mAppFunction = null;
        mGuideToMap = null;
        mMediaListInfoAdapter = null;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;
        try {
            if (mMediaPlayer != null) {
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
     * Backs the media list view. It holds the same List object passed to the constructor, so
     * addNewData and the remove methods change that list in place.
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        private List<MediaListInfo> mData;

        public MediaListInfoAdapter(List<MediaListInfo> mData) {
            this.mData = mData;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call, and convertView is ignored. All listeners
            // capture this row's info and position, and they redraw through notifyDataSetChanged.
            final MediaListInfo info = mData.get(position);
            final View view = View.inflate(DeviceExceptionInputActivity.this, R.layout.item_browsemedialist, null);
            if (info.type.length() > 0 && info.type.equals("voice")) {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setVisibility(View.VISIBLE);
                // The bar is at most 5/6 of the screen width and grows with clip length in integer
                // arithmetic. Example: a 1080 px wide screen gives a maximum of 900, so a 12 s
                // clip gets 900*12/60 = 180 px.
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                final double maxvoicelength = (wm.getDefaultDisplay().getWidth() / 6.0) * 5.0;
                final double currentvoicelength = ((int) maxvoicelength * info.totalvoicesecond) / mRecordVoiceLength;
                ViewGroup.LayoutParams layoutParams = ((ImageView) view.findViewById(R.id.imageview_voicelength)).getLayoutParams();
                layoutParams.width = (int) currentvoicelength;
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParams1 = ((ImageView) view.findViewById(R.id.imageview_sourcevoicelength)).getLayoutParams();
                // The coloured bar is at least as wide as the source bar's layout width, so short
                // clips still get a visible bar.
                double voicestepwidth = layoutParams1.width;
                double voicebluewidth = currentvoicelength;
                if (voicestepwidth > voicebluewidth) {
                    voicebluewidth = voicestepwidth;
                }
                ViewGroup.LayoutParams layoutParamsblue = ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                layoutParamsblue.width = (int) voicebluewidth;
                ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(layoutParamsblue);
                ((ImageView) view.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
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
                        // Tapping the row that is already playing stops it. Otherwise any playback
                        // stops and this clip starts: a local file plays at once, and a server
                        // clip is first downloaded into gtOnline/images on a worker thread and
                        // then played on the UI thread. An empty downloaded name means nothing
                        // plays.
                        if (mCurrentMediaListInfo != null && mCurrentMediaListInfo == info) {
                            StopVoice();
                        } else {
                            StopVoice();
                            if (info.file.length() > 0) {
                                PlayVoice(info.file, info);
                            } else {
                                final Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        File outputpath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        String filename = mAppFunction.DownloadUrlFile(info.url, outputpath.getAbsolutePath());
                                        if (filename.length() > 0) {
                                            final String voiceplayfile = new File(outputpath, filename).getAbsolutePath();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayVoice(voiceplayfile, info);
                                                }
                                            });
                                        }
                                    }
                                };
                                new Thread(runnable).start();
                            }
                        }
                    }
                });
                // Idle rows show the total duration and hide the progress pieces. Playing rows
                // show current and total seconds, the progress bar and an animated icon, all
                // driven by the timer in PlayVoice.
                if (!info.isplayvoice) {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.totalvoicesecond) + "″");
                    ((ImageView) view.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                } else {
                    ((TextView) view.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.currentvoicesecond) + "″/" +
                            String.valueOf(info.totalvoicesecond) + "″");
                    ViewGroup.LayoutParams layoutParamsblueleft = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).getLayoutParams();
                    // Progress width is the left piece plus the remaining gap scaled by
                    // current/total, in integer arithmetic. Example: a bar of 180 and a left piece
                    // of 20 leave a gap of 160, so at 3 of 12 s the width is 20 + 160*3/12 = 60.
                    double voicegapwidth = voicebluewidth - layoutParamsblueleft.width;
                    ViewGroup.LayoutParams layoutParamsblue1 = ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).getLayoutParams();
                    layoutParamsblue1.width = layoutParamsblueleft.width + (int) voicegapwidth * info.currentvoicesecond / info.totalvoicesecond;
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setLayoutParams(layoutParamsblue1);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);
                    // currentvoicesize is a value from 1 to 8 chosen by the timer tick, and it
                    // picks one of eight icon frames. Any other value falls back to the first
                    // frame.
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
                // Only local clips (empty id) can be removed, in two taps. The first tap sets
                // begindelete and redraws with the second-stage icon, and the second removes the
                // row at the position captured when the view was built.
                if (info.id.length() < 1) {
                    if (info.begindelete) {
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info.begindelete) {
                                removeItem(position);
                            } else {
                                info.begindelete = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else {
                ((RelativeLayout) view.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.frame_voice)).setVisibility(View.GONE);
                // A picture opens in PlayPhoto. A local file is shown directly, and a server
                // picture is first downloaded into gtOnline/images on a worker thread.
                if (info.type1.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    if (info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file1.length() > 0) {
                                    PlayPhoto(info.file1);
                                } else {
                                    final Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            File outputpath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String filename = mAppFunction.DownloadUrlFile(info.url1, outputpath.getAbsolutePath());
                                            if (filename.length() > 0) {
                                                final String imageplayfile = new File(outputpath, filename).getAbsolutePath();
                                                PlayPhoto(imageplayfile);
                                            }
                                        }
                                    };
                                    new Thread(runnable).start();
                                }
                            }
                        });
                    }
                } else if (info.type1.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    if (info.bitmap1 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        // Seconds are padded to two digits after a fixed "0:", so 7 becomes 0:07″
                        // and 25 becomes 0:25″.
                        String totalvideosecond = String.valueOf(info.totalvideosecond1);
                        if (info.totalvideosecond1 < 10) {
                            totalvideosecond = "0" + totalvideosecond;
                        }
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setText("0:" + totalvideosecond + "″");
                        ((ImageView) view.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView) view.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file1.length() > 0) {
                                    // PlayVideo receives either the local file path or the server
                                    // URL as its Url extra.
                                    PlayVideo(info.file1);
                                } else {
                                    try {
                                        PlayVideo(info.url1);
                                    } catch (Exception e) {
                                        Toast.makeText(DeviceExceptionInputActivity.this, "播放视频失败，信息：" +
                                                e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else {
                        ((TextView) view.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                    }
                }
                if (info.type2.equals("picture")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if (info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                StopVoice();
                                if (info.file2.length() > 0) {
                                    PlayPhoto(info.file2);
                                } else {
                                    final Runnable runnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            File outputpath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            String filename = mAppFunction.DownloadUrlFile(info.url2, outputpath.getAbsolutePath());
                                            if (filename.length() > 0) {
                                                final String imageplayfile = new File(outputpath, filename).getAbsolutePath();
                                                PlayPhoto(imageplayfile);
                                            }
                                        }
                                    };
                                    new Thread(runnable).start();
                                }
                            }
                        });
                    }
                } else if (info.type2.equals("video")) {
                    ((ImageView) view.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if (info.bitmap2 != null) {
                        ((ImageView) view.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        String totalvideosecond2 = String.valueOf(info.totalvideosecond2);
                        if (info.totalvideosecond2 < 10) {
                            totalvideosecond2 = "0" + totalvideosecond2;
                        }
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setText("0:" + totalvideosecond2 + "″");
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
                                if (info.file2.length() > 0) {
                                    PlayVideo(info.file2);
                                } else {
                                    try {
                                        PlayVideo(info.url2);
                                    } catch (Exception e) {
                                        Toast.makeText(DeviceExceptionInputActivity.this, "播放视频失败，信息：" +
                                                e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    } else {
                        ((TextView) view.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                    }
                }
                ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                // Slot removal also takes two taps. On the second tap, if slot 2 is empty the row
                // is removed. Otherwise slot 2 is moved into slot 1 and cleared. This keeps the
                // rule that slot 2 is filled only when slot 1 is, which onActivityResult relies on
                // when it checks only type2.
                if (info.id1.length() < 1 && info.type1.length() > 0) {
                    if (info.begindelete1) {
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info.begindelete1) {
                                if (info.type2.length() < 1) {
                                    removeItem(position);
                                } else {
                                    info.id1 = info.id2;
                                    info.file1 = info.file2;
                                    info.url1 = info.url2;
                                    info.type1 = info.type2;
                                    info.bitmap1 = info.bitmap2;
                                    info.totalvideosecond1 = info.totalvideosecond2;
                                    info.smallfile1 = info.smallfile2;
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
                // Removing slot 2 resets every slot-2 field to its default. The row then has a
                // free slot again, so the next picture or video fills it instead of starting a new
                // row.
                if (info.id2.length() < 1 && info.type2.length() > 0) {
                    if (info.begindelete2) {
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else {
                        ((ImageView) view.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView) view.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (info.begindelete2) {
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
         * Appends to the shared list and redraws. Errors are only printed, so a failed append
         * leaves the list unchanged.
         */
        public void addNewData(List<MediaListInfo> mData) {
            try {
                this.mData.addAll(mData);
                this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the first row whose unsuffixed id matches. Picture and video rows keep that id
         * as "", so an empty argument would remove the first such row.
         */
        public void removeItem(String id) {
            for (int i = 0; i < this.mData.size(); i++) {
                if (this.mData.get(i).id.equals(id)) {
                    this.mData.remove(i);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }

        /**
         * Removes by position. Rows after it shift up by one, so positions captured by older row
         * views become stale until getView runs again.
         */
        public void removeItem(int i) {
            this.mData.remove(i);
            this.notifyDataSetChanged();
        }

        /**
         * Removes from the last index down to 0, so removing an entry never shifts an index that
         * is still to be visited.
         */
        public void removeAll() {
            for (int i = this.mData.size() - 1; i >= 0; i--) {
                this.mData.remove(i);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * Flat record for one picture or video, used by the report loader before items are packed two
     * to a row.
     */
    public class MediaPicAndVideoTempInfo {
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap = null;
        public int totalvideosecond = 0;
    }

    /**
     * One list row. It holds either up to two pictures or videos in the fields suffixed 1 and 2,
     * or one voice clip in the unsuffixed fields, and a non-empty type marks the voice form. An
     * empty id means local media not yet uploaded. file is a local path and url a server address.
     * The begindelete flags hold the first tap of the two-tap delete.
     */
    public class MediaListInfo {
        public String id1 = "";
        public String file1 = "";
        public String url1 = "";
        public String type1 = "";
        public Bitmap bitmap1 = null;
        public int totalvideosecond1 = 0;
        public String smallfile1 = "";
        private Boolean begindelete1 = false;
        public String id2 = "";
        public String file2 = "";
        public String url2 = "";
        public String type2 = "";
        public Bitmap bitmap2 = null;
        public int totalvideosecond2 = 0;
        public String smallfile2 = "";
        private Boolean begindelete2 = false;
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public int totalvoicesecond = 0;
        /**
         * Playback state written by the PlayVoice timer and reset by StopVoice. getView reads it
         * to draw the progress and the icon.
         */
        public boolean isplayvoice = false;
        public int currentvoicesecond = 0;
        public int currentvoicesize = 0;
        private Boolean begindelete = false;
    }

    /**
     * Opens the picture viewer with request code 19. Because mIntent is set, capture and modify
     * launches are refused until the viewer returns.
     */
    public void PlayPhoto(String imagepath) {
        mIntent = new Intent(DeviceExceptionInputActivity.this, PlayPhotoActivity.class);
        Bundle b = new Bundle();
        b.putString("file", imagepath);
        mIntent.putExtras(b);
        startActivityForResult(mIntent, 19);
    }

    /**
     * Same flow as PlayPhoto, but the path or URL goes to the video player under the Url key.
     */
    public void PlayVideo(String videopath) {
        mIntent = new Intent(DeviceExceptionInputActivity.this, PlayVideoActivity.class);
        Bundle b = new Bundle();
        b.putString("Url", videopath);
        mIntent.putExtras(b);
        startActivityForResult(mIntent, 19);
    }

    /**
     * Releases any earlier player, prepares the new source synchronously and starts it. The
     * on-screen progress comes from a one-second timer that counts up to the stored
     * totalvoicesecond, not from the player's position, so the stored duration decides when the
     * row returns to idle.
     */
    public void PlayVoice(String voicepath, MediaListInfo mediaListInfo) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            // Completion only releases the player. The timer keeps ticking until its own count
            // reaches the stored total.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
            });
            mMediaPlayer.setDataSource(voicepath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mCurrentMediaListInfo = mediaListInfo;
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCurrentMediaListInfo.isplayvoice = true;
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;
                            // Math.random()*10 gives 0 to 9, which is clamped to 1 to 8: 0 becomes
                            // 1 and 9 becomes 8. Each tick picks a random icon frame.
                            int voicesize = (int) (Math.random() * 10);
                            if (voicesize < 1) {
                                voicesize = 1;
                            }
                            if (voicesize > 8) {
                                voicesize = 8;
                            }
                            mCurrentMediaListInfo.currentvoicesize = voicesize;
                            mMediaListInfoAdapter.notifyDataSetChanged();
                            // The first tick runs at once (delay 0) and sets second 1. For a 12 s
                            // clip the twelfth tick, at 11 s, reaches the total and resets the
                            // row, the timer and mCurrentMediaListInfo.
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
            mTimer.schedule(mTask, 0, 1000);
        } catch (IOException e) {
            final String message = e.getMessage();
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
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mTask != null) {
                mTask.cancel();
                mTask = null;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(DeviceExceptionInputActivity.this, "播放语音失败，信息：" + message, Toast.LENGTH_LONG).show();
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }
            });
            mCurrentMediaListInfo = null;
        }
    }

    /**
     * Stops any tick and resets the row that was playing, clears isplayvoice on every row,
     * redraws, then releases the player. Release errors are only printed, so callers may call this
     * even when nothing plays.
     */
    private void StopVoice() {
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
        for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
            ((MediaListInfo) mMediaListInfoAdapter.getItem(i)).isplayvoice = false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;
        try {
            if (mMediaPlayer != null) {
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
     * Prepares a throwaway player to read the duration in milliseconds, rounds it down to whole
     * seconds and returns at least 1. Example: 12700 ms gives 12 and 400 ms gives 1. Preparation
     * errors are only printed.
     */
    private int getMediaDuration(String file) {
        MediaPlayer media = new MediaPlayer();
        try {
            media.setDataSource(file);
            media.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int time = (int) Math.floor(media.getDuration() / 1000.0);
        media.release();
        if (time < 1) {
            time = 1;
        }
        return time;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows. The cursor is always closed.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        Cursor cursor = getContentResolver().query(uri, null, selection, null, null);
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
     * Every request runs on a new thread. The reply reaches mHandler with the given operation code
     * as what.
     */
    protected void GetInterfaceData(int operate, String url) {
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler, operate, url);
        new Thread(getRestfulServiceThread).start();
    }

    /**
     * POST form of GetInterfaceData. params is sent as built by the caller.
     */
    protected void PostInterfaceData(int operate, String url, String params) {
        PostRestfulServiceThread postRestfulServiceThread = new PostRestfulServiceThread(mHandler, operate, url, params);
        new Thread(postRestfulServiceThread).start();
    }

    /**
     * Shows the view as a full-width dialog at the bottom of the screen with the bottom animation.
     * It is kept in mPopuDialog so the view's own buttons can dismiss it.
     */
    protected void popuDialogMsg(Context context, View view) {
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window dlgwindow = mPopuDialog.getWindow();
        dlgwindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dlgwindow.setGravity(Gravity.BOTTOM);
        dlgwindow.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
}
