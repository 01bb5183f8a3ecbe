/*
 * Shows the details of one monitoring device and lets the user attach new photos, gallery pictures
 * and recorded videos to it, then queue them for upload. onCreate wires the buttons, installs an
 * empty media adapter and starts a REST request whose answer reaches mHandler on the main looper.
 * The handler fills the text fields and the alarm-value list, then starts a worker thread that
 * fetches thumbnails, pairs the media into two-slot rows and hands a new adapter back through
 * mHandler. New captures arrive in onActivityResult and go into the same rows, and the save button
 * gathers the slots that have no server id, stores them through UploadMediaFile and starts the
 * upload on a thread. Voice rows play through one shared MediaPlayer and a one-second Timer that
 * drives the progress display, and StopVoice and onDestroy tear both down.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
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
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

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
 * Most state here is shared between the UI thread, the response handler and several worker
 * threads, above all mMediaListInfoAdapter, which is replaced once the media load finishes, and
 * the pair mTakeMediaUri and mTakePhoneThumbnailUri, which is set before a capture and read back
 * in onActivityResult.
 */
public class MonitorDeviceInfoActivity extends AppCompatActivity {

    TextView mTitle;
    /**
     * Passed as the operate code to GetInterfaceData, so the device info response comes back to
     * mHandler with this value as msg.what.
     */
    int mGetMonitorDeviceInfoOperate = 10; //拿数据
    /**
     * msg.what that tells mHandler to attach the current mMediaListInfoAdapter to the media list
     * and resize it.
     */
    int mUpdateMediaListViewOperate = 20;  //更新媒体界面
    /**
     * Request codes 1000, 1001 and 1100 are what onActivityResult dispatches on. PlayPhoto and
     * PlayVideo use 19, which matches no branch, so their results only clear mIntent.
     */
    int mTakePhotoOperate = 1000;//拍照
    int mSelectPhotoOperate = 1001; //选择图片 标记
    int mTakeVideoOperate = 1100;//录像
    /**
     * Full scale of the voice bar: a clip of this many seconds is drawn at five sixths of the
     * screen width, and shorter clips get a proportional width.
     */
    int mRecordVoiceLength = 60;  //录音时长
    int mRecordVideoLength = 30;  //录像时长
    /**
     * Compared with the adapter's getCount(), which counts rows. A picture or video row holds up
     * to two items, so the limit applies to rows and not to single files.
     */
    int mMaxMediaCount = 15;  //媒体最多能发几个
    /**
     * Used together with mSelectDeviceID as the key under which UploadMediaFile stores and then
     * uploads this screen's batch.
     */
    String mMediaFlag = "monitordevice";
    /**
     * Shown in onCreate and closed by the handler, by the media-loading thread or by the upload
     * thread. Each of them checks isShow() first, except the upload thread.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while an activity started by PlayPhoto, PlayVideo or the video capture is pending.
     * onActivityResult clears it, and the video button refuses to start a capture while it is set.
     */
    private Intent mIntent = null;

    /**
     * Does the downloads, thumbnail fetches and list-height fixes. onDestroy sets it to null, and
     * mHandler checks for that so a late message after destroy does not touch the views.
     */
    AppFunction mAppFunction = new AppFunction(this);    //函数文件
    GuideToMap mGuideToMap = new GuideToMap();

    ScrollView mScrollView;
    /**
     * Both lists sit inside mScrollView, so their heights are set by hand through
     * SetCustomListViewHeight every time data is attached.
     */
    CustomListView mMediaListView;
    CustomListView mAlarmValueListView;
    /**
     * Non-null from onCreate until onDestroy. The button handlers, onActivityResult and StopVoice
     * all read it without a null check.
     */
    MediaListInfoAdapter mMediaListInfoAdapter;

    /**
     * The timer and task exist only while a voice clip plays. Both are cancelled and set to null
     * together, and StopVoice tests mTimer alone before cancelling mTask.
     */
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * The row whose clip is playing. The voice button compares its id with the tapped row to
     * decide between stopping and switching, and the timer task stops once it is null.
     */
    MediaListInfo mCurrentMediaListInfo = null; //当前播放音频对象
    MediaPlayer mMediaPlayer; //声音播放对象
    AudioManager mAudioManager = null;
    private Uri mTakeMediaUri = null;  //拍照图片保存的url
    /**
     * Must be non-null, together with mTakeMediaUri, for onActivityResult to accept a photo or
     * video result. Both are cleared after every result.
     */
    private Uri mTakePhoneThumbnailUri = null;   //拍摄图片小图的保存地址
    private Dialog mPopuDialog = null;  //弹出框
    /**
     * Taken from the launching intent's "id" extra. It goes into the info request URL and into the
     * upload key.
     */
    String mSelectDeviceID = "";   //选择设备的ID
    /**
     * Starts true to match setSpeakerphoneOn(true) in onCreate, and is flipped by a long press on
     * a voice row.
     */
    boolean mIsSpeakerphoneOn = true;  //是否开启扬声器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout supplies its own title bar, mTitle, and a
        // close button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_device_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖向
        // Window.setStatusBarColor exists from API 21 only, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The request is asynchronous, and the rest of onCreate runs at once whatever the user
        // answers.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_SETTINGS,
                },1);

        mTitle = (TextView) findViewById(R.id.textview_title);
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);
        mAlarmValueListView = (CustomListView) findViewById(R.id.listview_alarmvaluelist);
        mScrollView=(ScrollView) findViewById(R.id.scrollview_inputlist);

        mSelectDeviceID = getIntent().getStringExtra("id");
        // Without the add-media right the media toolbar and its labels are hidden. The scroll
        // view's bottom margin, which left room for that toolbar, is set to zero so the content
        // reaches the bottom.
        if(!UserRight.HaveRight(UserRight.RightName.监测监控_监测一览_监测站点_监测设备_新增媒体))
        {
            ((ImageView)findViewById(R.id.imageview_line)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
            p.setMargins(p.leftMargin,p.topMargin,p.rightMargin,0);
            mScrollView.setLayoutParams(p);
        }

        // Stays up until the device info is handled, or until the media thread finishes one second
        // after it.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // Speakerphone routing follows the audio mode, so the mode is switched to call or
        // communication first. onDestroy puts back MODE_NORMAL and turns the speaker off.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // MODE_IN_COMMUNICATION was added in API 11, so older devices fall back to MODE_IN_CALL.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        else mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        mAudioManager.setSpeakerphoneOn(true);

        //关闭按钮事件
        (findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorDeviceInfoActivity.this.finish();
            }
        });
        //媒体文件切换扬声器
        mMediaListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only voice rows toggle the output. Returning true consumes the long press for
                // every row type, so no click follows it.
                MediaListInfo currentMediaInfo = (MediaListInfo)mMediaListInfoAdapter.getItem(position);
                if(currentMediaInfo.type.equals("voice")){
                    mIsSpeakerphoneOn = !mIsSpeakerphoneOn;
                    if (mIsSpeakerphoneOn) {
                        mAudioManager.setSpeakerphoneOn(true);
                        Toast.makeText(MonitorDeviceInfoActivity.this, "声音播放切换为扬声器播放", android.widget.Toast.LENGTH_SHORT).show();
                    } else {
                        mAudioManager.setSpeakerphoneOn(false);
                        Toast.makeText(MonitorDeviceInfoActivity.this, "声音播放切换为耳机播放", android.widget.Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        //文件
        (findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Checked before the picker opens. The picked image is placed by the
                // mSelectPhotoOperate branch of onActivityResult.
                if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                    Toast.makeText(MonitorDeviceInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                    return;
                }
                // Opens any app that can return one image. The returned URI is turned into a file
                // path in onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, mSelectPhotoOperate);
            }
        });
        //照片和视频
        (findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The popup offers photo or video. Each tap builds a new Dialog and overwrites
                // mPopuDialog. popuDialogMsg dismisses the old one first.
                View saveNoReportReason = View.inflate(MonitorDeviceInfoActivity.this, R.layout.popumenu_taskmediatypeselect, null);
                saveNoReportReason.findViewById(R.id.imageview_mediatype_return).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                    }
                });
                saveNoReportReason.findViewById(R.id.imageview_phototype).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                        // The limit is checked again here because it is tested after the chooser
                        // closes, not when it opens.
                        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                            Toast.makeText(MonitorDeviceInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                        } else {
                            //拍照逻辑
                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!mediaPath.exists()) mediaPath.mkdirs();
                            File file = new File(mediaPath, CommonFunction.getRandomNo() + ".jpg");
                            // A random name is used, and any leftover file with the same name is
                            // deleted so the existence check in onActivityResult only sees the new
                            // capture.
                            if (file.exists()) file.delete();
                            mTakeMediaUri = Uri.fromFile(file);
                            Uri realtakeMediaUri = FileProvider.getUriForFile(MonitorDeviceInfoActivity.this,"app.com.getting.gt.online.android.fileprovider",file);
                            //保存小图的相册地址
                            File imageFile = new File(getExternalCacheDir(), CommonFunction.getRandomNo()+ ".jpg");
                            if (imageFile.exists()) imageFile.delete();
                            mTakePhoneThumbnailUri = Uri.fromFile(imageFile);
                            //开始拍照
                            Intent intentBc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentBc.putExtra(MediaStore.EXTRA_OUTPUT, realtakeMediaUri);
                            startActivityForResult(intentBc, mTakePhotoOperate);
                        }
                    }
                });
                saveNoReportReason.findViewById(R.id.imageview_videotype).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                            Toast.makeText(MonitorDeviceInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                        } else {
                            //录像逻辑
                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!mediaPath.exists()) mediaPath.mkdirs();
                            // The same directory and file name are passed to CameraActivity, and
                            // onActivityResult looks for the finished video at mTakeMediaUri,
                            // which points to that file.
                            String fileName = CommonFunction.getRandomNo() +".mp4";
                            File file = new File(mediaPath, fileName);
                            if (file.exists()) file.delete();
                            mTakeMediaUri = Uri.fromFile(file);
                            FileProvider.getUriForFile(MonitorDeviceInfoActivity.this,"app.com.getting.gt.online.android.fileprovider",file);
                            //保存小图的相册地址
                            File imageFile = new File(getExternalCacheDir(), CommonFunction.getRandomNo()+ ".jpg");
                            if (imageFile.exists()) imageFile.delete();
                            mTakePhoneThumbnailUri = Uri.fromFile(imageFile);
                            // A pending PlayPhoto, PlayVideo or capture leaves mIntent set, so a
                            // second capture is refused with a busy message until onActivityResult
                            // clears it.
                            if(mIntent == null)
                            {
                                mIntent = new Intent(MonitorDeviceInfoActivity.this, CameraActivity.class);
                                // 获取Bundle
                                Bundle bundle = new Bundle();
                                // 传递路径参数
                                bundle.putString( "path" , mediaPath.getAbsolutePath());
                                bundle.putString("filename", fileName);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, mTakeVideoOperate);
                            }else{
                                Toast.makeText(MonitorDeviceInfoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Shows the chooser as a bottom sheet, dismissing any older dialog first.
                popuDialogMsg(MonitorDeviceInfoActivity.this, saveNoReportReason);
            }
        });
        //保存
        (findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Builds the upload batch from local media only. An empty id marks an item that
                // came from this device and has not been stored on the server.
                try{
                    JSONArray mediainfos = new JSONArray();
                    for(int index = 0; index < mMediaListInfoAdapter.getCount(); index++)
                    {
                        MediaListInfo item = (MediaListInfo)mMediaListInfoAdapter.getItem(index);
                        // Server voice rows have a non-empty id and are skipped whole. Picture and
                        // video rows leave the row-level id empty, so they always go on to the
                        // slot checks.
                        if(item.id.length() > 0) continue;
                        // A local voice entry is sent with its file and an empty smallfile.
                        if(item.type == "voice")
                        {
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type);
                            mediainfo.put("file",item.file);
                            mediainfo.put("smallfile","");
                            mediainfos.put(mediainfo);
                            continue;
                        }
                        // Each slot is checked on its own. For example, a row with a server
                        // picture in slot one (id1 non-empty) and a new photo in slot two adds a
                        // single entry for slot two. Videos also carry their thumbnail path as
                        // smallfile.
                        if(item.id1.length() < 1 && item.type1 == "picture")
                        {
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type1);
                            mediainfo.put("file",item.file1);
                            mediainfo.put("smallfile","");
                            mediainfos.put(mediainfo);
                        }else if(item.id1.length() < 1 && item.type1 == "video"){
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type1);
                            mediainfo.put("file",item.file1);
                            mediainfo.put("smallfile",item.smallfile1);
                            mediainfos.put(mediainfo);
                        }
                        if(item.id2.length() < 1 && item.type2 == "picture")
                        {
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type2);
                            mediainfo.put("file",item.file2);
                            mediainfo.put("smallfile","");
                            mediainfos.put(mediainfo);
                        }else if(item.id2.length() < 1 && item.type2 == "video"){
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type2);
                            mediainfo.put("file",item.file2);
                            mediainfo.put("smallfile",item.smallfile2);
                            mediainfos.put(mediainfo);
                        }
                    }

                    // With nothing new to send the screen simply closes, and no upload record is
                    // written.
                    if(mediainfos.length() < 1){
                        MonitorDeviceInfoActivity.this.finish();
                        return;
                    }
                    mLoadDataProgress.showProgress("正在上传巡查资料，请稍候");
                    //上传媒体文件
                    JSONObject uploadrows = new JSONObject();
                    uploadrows.put("rows",mediainfos);
                    //保存到本地配置，失败则报错
                    if(!UploadMediaFile.AddMediaUploadIDColl(MonitorDeviceInfoActivity.this,mMediaFlag,mSelectDeviceID,uploadrows.toString())) throw new Exception("无法保存本地配置信息");
                    //开启上传成功，退出
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try{
                                sleep(3000);
                                //开始上传
                                UploadMediaFile.BeginUpload(MonitorDeviceInfoActivity.this,mMediaFlag,mSelectDeviceID);
                                sleep(1000);
                                mLoadDataProgress.closeProgress();
                                MonitorDeviceInfoActivity.this.finish();
                            }catch (Exception ecr){ecr.printStackTrace();}
                        }
                    }.start();
                }catch (Exception e){
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(MonitorDeviceInfoActivity.this, "媒体信息提交失败，信息："+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // An empty adapter is installed at once, so the media buttons and onActivityResult work
        // even when the device info request or its JSON fails.
        mMediaListInfoAdapter = new MediaListInfoAdapter(new ArrayList<MediaListInfo>());
        // The empty adapter is attached through the handler, on the main looper, like the real one
        // later.
        mHandler.sendEmptyMessage(mUpdateMediaListViewOperate);
        // The URL is filled with the encrypted login id and the device id. The response comes back
        // to mHandler under mGetMonitorDeviceInfoOperate.
        GetInterfaceData(mGetMonitorDeviceInfoOperate, String.format(ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL, CommonFunction.EncryptLoginID(),mSelectDeviceID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including cancels and the code 19 of the viewers, so a video
        // capture can be started again.
        mIntent = null;
        //拍照
        if ((requestCode == mTakePhotoOperate )&& (mTakeMediaUri != null) && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK) {
            File filephoto = new File(mTakeMediaUri.getPath());
            if (!filephoto.exists())
            {
                Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = filephoto.getAbsolutePath();

                // The photo is decoded scaled down to roughly half the screen width, so a
                // full-size camera image is not kept in memory.
                Bitmap bitmap = decodeSampledBitmap(fileName);

                // Placement rule: start a new row if the list is empty, if the last row is a voice
                // row (its type is set) or if the last row's slot two is taken. Otherwise fill
                // slot two. For example, rows [pic, pic] get a new row, and [pic, empty] gets the
                // photo in slot two.
                boolean new1 = false;
                if (mMediaListInfoAdapter.getCount() < 1) { //一个都没有，直接放
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) { //另起一行
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) { //另起一行
                    new1 = true;
                }
                if (new1) {
                    ArrayList<MediaListInfo> mDatas = new ArrayList<>();
                    MediaListInfo mediaListInfo = new MediaListInfo();
                    mediaListInfo.id1 = "";
                    mediaListInfo.type1 = "picture";
                    mediaListInfo.url1 = "";
                    mediaListInfo.file1 = fileName;
                    mediaListInfo.bitmap1 = bitmap;
                    mDatas.add(mediaListInfo);
                    mMediaListInfoAdapter.addNewData(mDatas);
                } else {
                    MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                    mediaListInfo.id2 = "";
                    mediaListInfo.type2 = "picture";
                    mediaListInfo.url2 = "";
                    mediaListInfo.file2 = fileName;
                    mediaListInfo.bitmap2 = bitmap;
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }
                //滚动到最下方
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                    }
                });
            }
            //相册
        }else if(requestCode == mSelectPhotoOperate && resultCode == RESULT_OK){
            //获取图片
            Uri uri = data.getData();
            // Stays null when the URI form is not recognised, and the check below then reports
            // failure.
            String imagePath = null;
            // Turns the picked URI into a file path. Media documents carry ids such as "image:42",
            // and only the part after the colon, "42", is matched against _ID. A numeric download
            // document id is appended to the downloads URI; other ids leave the path null. Other
            // content URIs are queried directly, and file URIs already hold the path.
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        // A downloads document whose id is not a number throws
                        // NumberFormatException here, which is caught and leaves the path null.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId).longValue());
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
            // A null path becomes an empty file name, which never exists, so the failure toast is
            // shown.
            File filephoto = new File(imagePath == null ? "" : imagePath);
            if (!filephoto.exists())
            {
                Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = filephoto.getAbsolutePath();

                // Unlike the camera branch, the picked file is decoded at full size.
                Bitmap bitmap = BitmapFactory .decodeFile(fileName);

                // Same row placement as the photo branch: a new row unless the last picture row
                // still has slot two free.
                boolean new1 = false;
                if (mMediaListInfoAdapter.getCount() < 1) { //一个都没有，直接放
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) { //另起一行
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) { //另起一行
                    new1 = true;
                }
                if (new1) {
                    ArrayList<MediaListInfo> mDatas = new ArrayList<>();
                    MediaListInfo mediaListInfo = new MediaListInfo();
                    mediaListInfo.id1 = "";
                    mediaListInfo.type1 = "picture";
                    mediaListInfo.url1 = "";
                    mediaListInfo.file1 = fileName;
                    mediaListInfo.bitmap1 = bitmap;
                    mDatas.add(mediaListInfo);
                    mMediaListInfoAdapter.addNewData(mDatas);
                } else {
                    MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                    mediaListInfo.id2 = "";
                    mediaListInfo.type2 = "picture";
                    mediaListInfo.url2 = "";
                    mediaListInfo.file2 = fileName;
                    mediaListInfo.bitmap2 = bitmap;
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }
                //滚动到最下方
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                    }
                });
            }
            //录像
        }else if(requestCode == mTakeVideoOperate && (mTakeMediaUri != null) && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK){
            File filevideo = new File(mTakeMediaUri.getPath());
            if (!filevideo.exists())
            {
                Toast.makeText(this, "获取视频操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = mTakeMediaUri.getPath();

                // A frame is taken from the video to serve as both the on-screen thumbnail and the
                // uploaded smallfile. The retriever is released straight away, and release errors
                // are only logged.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(mTakeMediaUri.getPath());
                Bitmap bitmap = media.getFrameAtTime();
                try { media.release(); } catch (Exception e) { e.printStackTrace(); }

                try {
                    // Writes the frame as a JPEG at quality 100 to the cache path chosen before
                    // capture. Write errors are only logged, and smallfile still points at that
                    // path.
                    FileOutputStream fos2=new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                    fos2.flush();
                    fos2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                boolean new1 = false;
                if (mMediaListInfoAdapter.getCount() < 1) { //一个都没有，直接放
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type.length() > 0) { //另起一行
                    new1 = true;
                } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) { //另起一行
                    new1 = true;
                }
                if (new1) {
                    ArrayList<MediaListInfo> mDatas = new ArrayList<>();
                    MediaListInfo mediaListInfo = new MediaListInfo();
                    mediaListInfo.id1 = "";
                    mediaListInfo.type1 = "video";
                    mediaListInfo.url1 = "";
                    mediaListInfo.file1 = filevideo.getAbsolutePath();
                    mediaListInfo.smallfile1 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                    mediaListInfo.bitmap1 = bitmap;
                    // Whole seconds, rounded down and never below 1, as computed by
                    // getMediaDuration.
                    mediaListInfo.totalvideosecond1 = getMediaDuration(fileName);
                    mDatas.add(mediaListInfo);
                    mMediaListInfoAdapter.addNewData(mDatas);
                } else {
                    MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
                    mediaListInfo.id2 = "";
                    mediaListInfo.type2 = "video";
                    mediaListInfo.url2 = "";
                    mediaListInfo.file2 = filevideo.getAbsolutePath();
                    mediaListInfo.smallfile2 = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                    mediaListInfo.bitmap2 = bitmap;
                    mediaListInfo.totalvideosecond2 = getMediaDuration(fileName);
                    mMediaListInfoAdapter.notifyDataSetChanged();
                }
                //滚动到最下方
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
                    }
                });
            }
        }
        // Reset after every result, whatever the branch, so each capture must set fresh URIs
        // before the next result can be accepted.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The chooser dialog is dismissed so its window does not outlive the activity.
        if (mPopuDialog != null) mPopuDialog.dismiss();
        // Undoes the audio mode and speaker settings made in onCreate.
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
        // mHandler checks mAppFunction for null to ignore a media-list update that arrives after
        // destroy.
        mAppFunction = null;
        mGuideToMap = null;
        mMediaListInfoAdapter = null;
        // Stops the voice progress timer so its task no longer posts to this activity.
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
        }
        mTask = null;
        // Player errors during teardown are only logged, so onDestroy always finishes.
        try{
            if(mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.reset();// 不能 再次播放
                mMediaPlayer.release();// 释放资源
                mMediaPlayer = null;
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    //打开图片
    public void PlayPhoto(final String filepath) {
        // Request code 19 matches no branch in onActivityResult, so the only effect of the result
        // is clearing mIntent.
        mIntent = new Intent(MonitorDeviceInfoActivity.this, PlayPhotoActivity.class);
        // 获取Bundle
        Bundle bundle = new Bundle();
        // 传递路径参数
        bundle.putString("file", filepath);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //打开视频
    public void PlayVideo(final String filepath) {
        // The "Url" extra carries either a local file path or a remote URL, whichever the row has.
        mIntent = new Intent(MonitorDeviceInfoActivity.this, PlayVideoActivity.class);
        // 获取Bundle
        Bundle bundle = new Bundle();
        // 传递路径参数
        bundle.putString("Url", filepath);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //播放音频
    public void PlayVoice(final String filepath, MediaListInfo currentPlayMedia)
    {
        // Callers call StopVoice first, which cancels any running timer. This method releases any
        // previous player but creates a new Timer without cancelling an old one.
        try{
            if(mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.reset();//不能 再次播放
                mMediaPlayer.release();//释放资源
                mMediaPlayer = null;
            }
            //逻辑
            mMediaPlayer = new MediaPlayer();
            // On natural completion the player is released and set to null, while the progress
            // display is ended separately by the timer task.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();//不能 再次播放
                    mMediaPlayer.release();//释放资源
                    mMediaPlayer = null;
                }
            });
            mMediaPlayer.setDataSource(filepath);
            // prepare() is synchronous, so the file is opened before start(). A failure here lands
            // in the IOException catch with mCurrentMediaListInfo not yet assigned in this call.
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mCurrentMediaListInfo = currentPlayMedia;
            // The timer ticks at once and then every second, and each tick is posted to the UI
            // thread. With totalvoicesecond 3, the ticks at 0 s, 1 s and 2 s set the count to 1, 2
            // and 3, and the third tick resets the row and cancels the timer.
            mTimer = new Timer();
            mTask = new TimerTask(){
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mCurrentMediaListInfo == null) return;
                            mCurrentMediaListInfo.isplayvoice = true;
                            mCurrentMediaListInfo.currentvoicesecond = mCurrentMediaListInfo.currentvoicesecond + 1;
                            // A random level from 0 to 9, clamped to the range 1 to 8, picks one
                            // of the playvoice1 to playvoice8 icons. The animation does not follow
                            // the audio signal.
                            int mycur = (int)(Math.random()*10)  ;
                            if(mycur < 1) mycur = 1;
                            if(mycur > 8) mycur = 8;
                            mCurrentMediaListInfo.currentvoicesize = mycur;
                            mMediaListInfoAdapter.notifyDataSetChanged();
                            // Playback time is counted by ticks against totalvoicesecond, not read
                            // from the player.
                            if(mCurrentMediaListInfo.currentvoicesecond >= mCurrentMediaListInfo.totalvoicesecond)
                            {
                                mCurrentMediaListInfo.isplayvoice = false;
                                mCurrentMediaListInfo.currentvoicesize = 0;
                                mCurrentMediaListInfo.currentvoicesecond = 0;
                                mMediaListInfoAdapter.notifyDataSetChanged();

                                // Cancelling from inside the task works because this runs on the
                                // UI thread and the timer's thread only posts here.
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


        }catch(IOException e){
            Toast.makeText(MonitorDeviceInfoActivity.this, "播放语音失败，信息："+e.getMessage(),Toast.LENGTH_LONG).show();
            // stop() can throw IllegalStateException when the player was never prepared, so it is
            // guarded, and reset and release then return it to a clean state.
            try { mMediaPlayer.stop(); } catch (IllegalStateException ise) { ise.printStackTrace(); }
            mMediaPlayer.reset();//不能 再次播放
            mMediaPlayer.release();//释放资源
            mMediaPlayer = null;
            // Clears the display state of a row left over from an earlier play, if any.
            if(mCurrentMediaListInfo != null)
            {
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
                mCurrentMediaListInfo.isplayvoice= false;
            }

            if(mTimer != null)
            {
                mTimer.cancel();
                mTimer = null;
                mTask.cancel();
                mTask = null;
            }
            mMediaListInfoAdapter.notifyDataSetChanged();
            mCurrentMediaListInfo = null;
        }
    }

    //停止播放音频
    private void StopVoice()
    {
        // The row state is reset only when a timer was running. The loop below still clears
        // isplayvoice on every row.
        if(mTimer != null)
        {
            mTimer.cancel();
            mTimer = null;
            mTask.cancel();
            mTask = null;
            if(mCurrentMediaListInfo != null)
            {
                mCurrentMediaListInfo.isplayvoice = false;
                mCurrentMediaListInfo.currentvoicesize = 0;
                mCurrentMediaListInfo.currentvoicesecond = 0;
            }
        }
        // Clears every row's playing flag, so no row keeps showing progress even if it was not the
        // current one.
        for(int index = 0; index < mMediaListInfoAdapter.getCount(); index++)
        {
            ((MediaListInfo)mMediaListInfoAdapter.getItem(index)).isplayvoice =false;
        }
        mMediaListInfoAdapter.notifyDataSetChanged();
        mCurrentMediaListInfo = null;
        // Releasing the player is the last step, after the display is reset. Errors are only
        // logged.
        try{
            if(mMediaPlayer != null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.reset();// 不能 再次播放
                mMediaPlayer.release();// 释放资源
                mMediaPlayer = null;
            }
        }catch(Exception e) {e.printStackTrace();}
    }

    // Decodes the picture scaled down by powers of two until its shorter side is about half the
    // screen width, the width of one slot in a row.
    private Bitmap decodeSampledBitmap(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size and returns no bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);
        // Example: with a 1080 px wide screen reqSize is 540. For a 4000x3000 photo size is 3000:
        // 1500 ≥ 540 gives 2, 750 ≥ 540 gives 4, and 375 < 540 stops, so the photo is decoded at
        // 1000x750. The reqSize > 0 guard stops an endless loop when the width is 0.
        int reqSize = getWindowManager().getDefaultDisplay().getWidth() / 2;
        int size = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (reqSize > 0 && size / (options.inSampleSize * 2) >= reqSize) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    //得到视频的时长(返回秒，最少1秒)
    private int getMediaDuration(String filepath)
    {
        // If setDataSource or prepare fails, the error is only logged and the duration is still
        // read from this player.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filepath);
            mediaPlayer.prepare();
        } catch (IOException exr) {
            exr.printStackTrace();
        } catch (Exception ecr) {
            ecr.printStackTrace();
        }
        // Example: 30500 ms gives floor(30.5) = 30 s, and 800 ms gives 0, which is raised to 1.
        int duration = (int)(Math.floor(mediaPlayer.getDuration()/1000.0));
        mediaPlayer.release();
        if(duration < 1) duration = 1;
        return duration;
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query returns no cursor
     * or no rows. The cursor is always closed.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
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
     * Each row is either a voice row (type is "voice") or a picture/video row with two slots.
     * getView inflates a fresh view on every call, and each listener captures that call's row
     * object and position.
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        private List<MediaListInfo> mData;

        public MediaListInfoAdapter(List<MediaListInfo> data) {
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
        public View getView(final int position, View view, ViewGroup parent) {
            // info is the live row object, so the listeners below change the adapter's data
            // directly and then refresh.
            final MediaListInfo info = mData.get(position);
            final View view1 = View.inflate(MonitorDeviceInfoActivity.this, R.layout.item_browsemedialist, null);
            //填数据
            if(info.type.length() > 0 && info.type.equals("voice")) {  //语音
                ((RelativeLayout)view1.findViewById(R.id.frame_picture)).setVisibility(View.GONE);
                ((RelativeLayout)view1.findViewById(R.id.frame_voice)).setVisibility(View.VISIBLE);
                //进度条最大为60秒
                ImageView imageviewvoicelength = (ImageView) view1.findViewById(R.id.imageview_voicelength);
                imageviewvoicelength.setVisibility(View.VISIBLE);
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                double width = wm.getDefaultDisplay().getWidth();
                double mWidthLen = width / 6 * 5; //5/6的宽度
                // Example: a 1080 px screen gives 900 px for a full 60 s clip. A 15 s clip gets
                // 900 * 15 / 60 = 225 px, computed with int arithmetic.
                double nameWidthLen = (int) mWidthLen * info.totalvoicesecond / mRecordVoiceLength;
                ViewGroup.LayoutParams linearParams1 = imageviewvoicelength.getLayoutParams();
                linearParams1.width = (int)nameWidthLen;// 控件的宽强制设成XXpx
                imageviewvoicelength.setLayoutParams(linearParams1);

                // The red bar is at least as wide as the layout width of the source bar image.
                double nameWidthLen2 = ((ImageView) view1.findViewById(R.id.imageview_sourcevoicelength)).getLayoutParams().width;
                if(nameWidthLen2 > nameWidthLen) nameWidthLen = nameWidthLen2;
                //给播放控件赋值（控制原色条的宽度）
                ViewGroup.LayoutParams linearParams2 = ((ImageView) view1.findViewById(R.id.imageview_voiceprogressred)).getLayoutParams();
                linearParams2.width = (int)nameWidthLen;
                ((ImageView) view1.findViewById(R.id.imageview_voiceprogressred)).setLayoutParams(linearParams2);

                ((ImageView)view1.findViewById(R.id.imageview_voicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView)view1.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });

                ((ImageView)view1.findViewById(R.id.imageview_sourcevoicelength)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((ImageView)view1.findViewById(R.id.imageview_voice)).callOnClick();
                    }
                });

                ((ImageView)view1.findViewById(R.id.imageview_voice)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row that is playing stops it. Tapping any other row stops
                        // the current clip and starts this one.
                        if(mCurrentMediaListInfo != null && mCurrentMediaListInfo.id.equals(info.id))
                        {
                            //停止播放
                            StopVoice();
                        }else{
                            //停止其它播放
                            StopVoice();
                            //开启新的
                            if(info.file.length()>0)
                            {
                                PlayVoice(info.file,info);
                            } else{
                                //是未同步，下载到本地
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                        //DownloadFile
                                        String downloadfilename= mAppFunction.DownloadUrlFile(info.url, mediaPath.getAbsolutePath());
                                        //播放语音
                                        if (downloadfilename.length() > 0) {
                                            final String voicePath = new File(mediaPath, downloadfilename).getAbsolutePath();
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    PlayVoice(voicePath,info);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                    }
                });

                // Idle rows show the total length and the first icon, and hide the progress bars.
                if(info.isplayvoice == false){
                    ((TextView)view1.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.totalvoicesecond)+"″");
                    ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice0));
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.GONE);
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.GONE);
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.GONE);
                } else{
                    ((TextView)view1.findViewById(R.id.textview_voiceduration)).setText(String.valueOf(info.currentvoicesecond)+"″/"+ String.valueOf(info.totalvoicesecond)+"″");
                    //控制蓝色条的宽度
                    ViewGroup.LayoutParams linearParamsblueleft = ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblueleft)).getLayoutParams();
                    // Example: left width 40, red width 225, 5 of 15 seconds played: 40 + 185 * 5
                    // / 15 = 40 + 61 = 101 px, using integer division.
                    double nameWidthLenBlueLeft = linearParamsblueleft.width;
                    ViewGroup.LayoutParams linearParams3 = ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblue)).getLayoutParams();
                    linearParams3.width = (int)nameWidthLenBlueLeft +
                            ((int)(nameWidthLen - nameWidthLenBlueLeft) *  info.currentvoicesecond / info.totalvoicesecond);// 控件的宽强制设成XXpx
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblue)).setLayoutParams(linearParams3);

                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressred)).setVisibility(View.VISIBLE);
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblue)).setVisibility(View.VISIBLE);
                    ((ImageView) view1.findViewById(R.id.imageview_voiceprogressblueleft)).setVisibility(View.VISIBLE);

                    // Levels 2 to 8 select their own icon, and level 1 or 0 falls to the default
                    // playvoice1.
                    switch (info.currentvoicesize){
                        case 2:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice2));
                            break;
                        case 3:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice3));
                            break;
                        case 4:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice4));
                            break;
                        case 5:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice5));
                            break;
                        case 6:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice6));
                            break;
                        case 7:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice7));
                            break;
                        case 8:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice8));
                            break;
                        default:
                            ((ImageView)view1.findViewById(R.id.imageview_voice)).setImageDrawable(getDrawable(R.drawable.playvoice1));
                            break;
                    }
                }
                //选择的图片显示为删除
                ((ImageView)view1.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
                // Only local voice rows, with an empty id, can be deleted. The first tap arms the
                // delete and swaps the icon, and the second tap removes the row.
                if(info.id.length() < 1){
                    if( info.begindelete){
                        ((ImageView)view1.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else{
                        ((ImageView)view1.findViewById(R.id.imageview_remove)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view1.findViewById(R.id.imageview_remove)).setVisibility(View.VISIBLE);
                    ((ImageView)view1.findViewById(R.id.imageview_remove)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( info.begindelete){
                                removeItem(position);
                            }else{
                                info.begindelete = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            } else{ //图片
                ((RelativeLayout)view1.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
                ((RelativeLayout)view1.findViewById(R.id.frame_voice)).setVisibility(View.GONE);

                if (info.type1.equals("picture")) { //图片
                    ((ImageView) view1.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                    ((TextView) view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                    // Without a bitmap the slot gets no image and no tap handler.
                    if(info.bitmap1 != null)  //有本地图片
                    {
                        ((ImageView)view1.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);

                        ((ImageView)view1.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止语音播放
                                StopVoice();
                                // A local file opens directly. Otherwise the full image is
                                // downloaded on a thread first, and nothing opens if the download
                                // returns an empty name.
                                if(info.file1.length()>0)
                                {   //直接打开
                                    PlayPhoto(info.file1);
                                }else{
                                    //是未同步，下载到本地
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            //DownloadFile
                                            String downloadfilename= mAppFunction.DownloadUrlFile(info.url1, mediaPath.getAbsolutePath());
                                            //打开图片
                                            if (downloadfilename.length() > 0) {
                                                PlayPhoto(new File(mediaPath, downloadfilename).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                    //如果是视频
                } else if (info.type1.equals("video")) { //视频
                    ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                    ((TextView)view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                    if(info.bitmap1 != null){  //有本地图片
                        ((ImageView)view1.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                        // Shown as "0:" plus a two-digit count, for example 7 becomes "0:07″" and
                        // 25 becomes "0:25″".
                        String totalvideoseconds = String.valueOf(info.totalvideosecond1);
                        if(info.totalvideosecond1 < 10) {
                            totalvideoseconds = "0" + totalvideoseconds;
                        }
                        ((TextView)view1.findViewById(R.id.textview_videoduration1)).setText("0:"+ totalvideoseconds +"″");

                        ((ImageView)view1.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调用播放视频接口
                                ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                            }
                        });
                        ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止语音播放
                                StopVoice();
                                //已有文件
                                if(info.file1.length()>0){
                                    PlayVideo(info.file1);
                                } else{
                                    //是未同步，播放线上视频
                                    try{
                                        PlayVideo(info.url1);
                                    }catch(Exception ecr){
                                        Toast.makeText(MonitorDeviceInfoActivity.this, "播放视频失败，信息："+ecr.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                    }
                }

                // Slot two follows the same picture and video rules as slot one, using the fields
                // ending in 2.
                if (info.type2.equals("picture")) { //图片
                    ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                    ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                    if(info.bitmap2 != null){  //有本地图片
                        ((ImageView)view1.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        ((ImageView)view1.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止语音播放
                                StopVoice();
                                if(info.file2.length()>0)
                                {   //直接打开
                                    PlayPhoto(info.file2);
                                }else{
                                    //是未同步，下载到本地
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                            //DownloadFile
                                            String downloadfilename= mAppFunction.DownloadUrlFile(info.url2, mediaPath.getAbsolutePath());
                                            //打开图片
                                            if (downloadfilename.length() > 0) {
                                                PlayPhoto(new File(mediaPath, downloadfilename).getAbsolutePath());
                                            }
                                        }
                                    }).start();
                                }
                            }
                        });
                    }
                    //如果是视频
                } else if (info.type2.equals("video")) { //视频
                    ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.VISIBLE);
                    ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.VISIBLE);
                    if(info.bitmap2 != null){  //有本地图片
                        ((ImageView)view1.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                        String totalvideoseconds = String.valueOf(info.totalvideosecond2);
                        if(info.totalvideosecond2 < 10) {
                            totalvideoseconds = "0" + totalvideoseconds;
                        }
                        ((TextView)view1.findViewById(R.id.textview_videoduration2)).setText("0:"+ totalvideoseconds +"″");

                        ((ImageView)view1.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调用播放视频接口
                                ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                            }
                        });
                        ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //停止语音播放
                                StopVoice();
                                //已有文件
                                if(info.file2.length()>0){
                                    PlayVideo(info.file2);
                                } else{
                                    //是未同步，播放线上视频
                                    try{
                                        PlayVideo(info.url2);
                                    }catch(Exception ecr){
                                        Toast.makeText(MonitorDeviceInfoActivity.this, "播放视频失败，信息："+ecr.getMessage(),Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        });
                    }else{
                        ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                    }
                }
                //选择的图片显示为删除
                ((ImageView)view1.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
                ((ImageView)view1.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
                // Only local, filled slots get a delete button. The row-placement rule in
                // onActivityResult relies on slot one being filled whenever slot two is.
                if(info.id1.length() < 1 && info.type1.length() > 0){
                    if( info.begindelete1){
                        ((ImageView)view1.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else{
                        ((ImageView)view1.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view1.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                    ((ImageView)view1.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( info.begindelete1){
                                // With slot two empty the whole row goes. Otherwise slot two moves
                                // into slot one and slot two is cleared, so a row never has slot
                                // two filled and slot one empty.
                                if( info.type2.length() < 1){ //只有一个
                                    removeItem(position);
                                }else{   //前挪一个位置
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
                            }else{
                                info.begindelete1 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
                // Clearing slot two keeps the row with slot one, so the next capture fills slot
                // two again.
                if(info.id2.length() < 1 && info.type2.length() > 0){
                    if( info.begindelete2){
                        ((ImageView)view1.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                    } else{
                        ((ImageView)view1.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(R.drawable.onedelete));
                    }
                    ((ImageView)view1.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                    ((ImageView)view1.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if( info.begindelete2){
                                info.id2 = "";
                                info.file2 = "";
                                info.url2 = "";
                                info.type2 = "";
                                info.bitmap2 = null;
                                info.totalvideosecond2 = 0;
                                info.smallfile2 = "";
                                info.begindelete2 = false;
                                notifyDataSetChanged();
                            }else{
                                info.begindelete2 = true;
                                notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
            return view1;
        }

        /**
         * Appends rows and refreshes the list. Any exception is only logged.
         */
        public void addNewData(List<MediaListInfo> data) {
            try{
                mData.addAll(data);
                notifyDataSetChanged(); //通知 listview刷新数据
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        /**
         * Removes the first row whose voice id matches, and refreshes even when none matches.
         */
        public void removeItem(String id)
        {
            for(int index=0; index <mData.size();index++)
            {
                if(mData.get(index).id.equals(id))
                {
                    mData.remove(index);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        /**
         * The position is the one captured when getView built the row's delete button.
         */
        public void removeItem(int position)
        {
            mData.remove(position);
            notifyDataSetChanged();
        }
        public void removeAll()
        {
            // Removes from the end so the remaining indexes do not shift during the loop.
            for(int index=mData.size()-1; index >=0;index--)
            {
                mData.remove(index);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One row per alarm-value entry: a label for the data type and interval, and four threshold
     * values. The handler builds it once per device info response.
     */
    private class AlarmValueInfoAdapter extends BaseAdapter {
        private List<AlarmValueInfo> mData;

        public AlarmValueInfoAdapter(List<AlarmValueInfo> data) {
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
        public View getView(final int position, View view, ViewGroup parent) {
            final AlarmValueInfo info = mData.get(position);
            final View view1 = View.inflate(MonitorDeviceInfoActivity.this, R.layout.item_alarm_value_list, null);
            ((TextView)view1.findViewById(R.id.textview_type)).setText(info.type);
            ((TextView)view1.findViewById(R.id.textview_alarmvalue1)).setText(info.alarmvalue1);
            ((TextView)view1.findViewById(R.id.textview_alarmvalue2)).setText(info.alarmvalue2);
            ((TextView)view1.findViewById(R.id.textview_alarmvalue3)).setText(info.alarmvalue3);
            ((TextView)view1.findViewById(R.id.textview_alarmvalue4)).setText(info.alarmvalue4);
            return view1;
        }

        public void addNewData(List<AlarmValueInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged(); //通知 listview刷新数据
        }
    }

    /**
     * A flat media entry used while the server media are read, before they are paired into
     * two-slot rows.
     */
    public class MediaPicAndVideoTempInfo {
        public String id = "";
        public String file = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap  = null;
        public int totalvideosecond = 0;
    }

    /**
     * Holds two picture/video slots (fields ending in 1 and 2) and one voice entry (no suffix). An
     * empty id means local media not yet uploaded, an empty type means an unused slot, and the
     * begindelete flags record a first delete tap.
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
        public boolean isplayvoice = false;
        public int currentvoicesecond = 0;
        public int currentvoicesize = 0;
        private Boolean begindelete = false;
    }

    /**
     * Text for one alarm-value row, with four threshold levels as plain strings.
     */
    public class AlarmValueInfo {
        public String type = "";
        public String alarmvalue1 = "";
        public String alarmvalue2 = "";
        public String alarmvalue3 = "";
        public String alarmvalue4 = "";
    }

    /**
     * Runs on the main looper, so the view updates are on the UI thread even when worker threads
     * send the messages.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 is treated as an error for any message: the progress closes and
            // msg.obj is shown. sendEmptyMessage leaves arg1 at 0, so the media updates pass.
            if (msg.arg1 < 0) {
                if(mLoadDataProgress.isShow())
                {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(MonitorDeviceInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            if(mGetMonitorDeviceInfoOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) throw new Exception("读取数据出错");
                    final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    //填数据
                    mTitle.setText("设备信息："+jsonObject.getString("Name"));
                    //设置站点位置
                    double[] gt84 = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    LatLng latLngTo = new LatLng(jsonObject.getDouble("La"),jsonObject.getDouble("Lo"));
                    LatLng latLngMy = new LatLng(gt84[0],gt84[1]);
                    double distancem = AMapUtils.calculateLineDistance(latLngTo, latLngMy);
                    // Example: 850.4 m shows "850m", and 1234 m shows "1.2km" (1.234 with one
                    // decimal).
                    String distanceShow = distancem <1000?((new DecimalFormat("0")).format(distancem)+"m"):((new DecimalFormat("0.0")).format(distancem/1000)+"km");
                    ((TextView)findViewById(R.id.textview_name)).setText(jsonObject.getString("Name")+"("+distanceShow+")");  //站点名称
                    (findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // StartGuide takes the name and then longitude before latitude.
                                mGuideToMap.StartGuide(MonitorDeviceInfoActivity.this, jsonObject.getString("Name"),jsonObject.getDouble("Lo"),jsonObject.getDouble("La"));
                            }catch(Exception ecr)
                            {
                                ecr.printStackTrace();
                                Log.e("Robin", ecr.getMessage());
                            }
                        }
                    });
                    ((TextView)findViewById(R.id.textview_devicetype)).setText(jsonObject.getString("DeviceTypeText"));  //设备类型

                    // Codes 1 to 14 select the matching icon, and any other code hides the icon
                    // but keeps its space.
                    if(jsonObject.getInt("DeviceTypeCode") == 1){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device1));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 2){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device2));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 3){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device3));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 4){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device4));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 5){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device5));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 6){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device6));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 7){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device7));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 8){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device8));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 9){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device9));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 10){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device10));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 11){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device11));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 12){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device12));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 13){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device13));
                    } else if(jsonObject.getInt("DeviceTypeCode") == 14){
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(R.drawable.device14));
                    } else{
                        ((ImageView)findViewById(R.id.imageview_devicetype)).setVisibility(View.INVISIBLE);
                    }

                    ((TextView)findViewById(R.id.textview_location)).setText(jsonObject.getString("InstallPos"));  //安装位置
                    ((TextView)findViewById(R.id.textview_devicesupplier)).setText(jsonObject.getString("DeviceSupplier"));  //设备供应商
                    ((TextView)findViewById(R.id.textview_equipmentsn)).setText(jsonObject.getString("EquipmentSN"));  //设备编号
                    ((TextView)findViewById(R.id.textview_purchasetime)).setText(
                            jsonObject.getString("PurchaseTime").substring(0,4)+"年"+
                            jsonObject.getString("PurchaseTime").substring(5,7)+"月"+
                            jsonObject.getString("PurchaseTime").substring(8,10)+"日"+" "+
                            jsonObject.getString("PurchaseTime").substring(11,16));  //采购时间
                    ((TextView)findViewById(R.id.textview_contmcunit)).setText(jsonObject.getString("ContMCUnit"));  //维护单位
                    // The full-width colon joins name and mobile, and it is removed when either
                    // part is empty. For example, an empty name and the mobile "123" show "123".
                    String contmcinfo = jsonObject.getString("ContMCName")+"："+jsonObject.getString("ContMCMobile");
                    if(jsonObject.getString("ContMCName").length()<1 || jsonObject.getString("ContMCMobile").length()<1)
                    {
                        contmcinfo = contmcinfo.replace("：","");
                    }
                    ((TextView)findViewById(R.id.textview_contmcinfo)).setText(contmcinfo);  //联系方式
                    final String  contmcMobile = jsonObject.getString("ContMCMobile");  //联系方式
                    // The dial icon is hidden without a number. ACTION_DIAL only opens the dialer
                    // with the number filled in.
                    if(contmcMobile.length() <1 ) {
                        ((ImageView)findViewById(R.id.imageview_contmcmobile)).setVisibility(View.INVISIBLE);
                    }else{
                        ((ImageView)findViewById(R.id.imageview_contmcmobile)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent phoneintent = new Intent(Intent.ACTION_DIAL);
                                phoneintent.setData(Uri.parse("tel:"+contmcMobile));
                                startActivity(phoneintent);
                            }
                        });
                    }
                    ((TextView)findViewById(R.id.textview_remark)).setText(jsonObject.getString("Remark"));  //备注

                    // When all four SMS templates are empty, the SMS rows and the alarm-value list
                    // are hidden together.
                    if(jsonObject.getString("SMSTemplate1").length() < 1 &&
                            jsonObject.getString("SMSTemplate2").length() < 1 &&
                            jsonObject.getString("SMSTemplate3").length() < 1 &&
                            jsonObject.getString("SMSTemplate4").length() < 1)
                    {
                        ((RelativeLayout)findViewById(R.id.frame_alarmgradesms1)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alarmgradesms2)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alarmgradesms3)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alarmgradesms4)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_alarmvaluelist)).setVisibility(View.GONE);
                    }else{
                        //短信等级1
                        ((TextView)findViewById(R.id.textview_alarmgradesms1)).setText(jsonObject.getString("SMSTemplate1"));  //短信预警等级1
                        ((TextView)findViewById(R.id.textview_alarmgradesms2)).setText(jsonObject.getString("SMSTemplate2"));  //短信预警等级2
                        ((TextView)findViewById(R.id.textview_alarmgradesms3)).setText(jsonObject.getString("SMSTemplate3"));  //短信预警等级3
                        ((TextView)findViewById(R.id.textview_alarmgradesms4)).setText(jsonObject.getString("SMSTemplate4"));  //短信预警等级4
                        //获取预警值列表
                        JSONArray alarmvalueRows = jsonObject.getJSONArray("AlarmValueRows");
                        List<MonitorDeviceInfoActivity.AlarmValueInfo> mData = new ArrayList<MonitorDeviceInfoActivity.AlarmValueInfo>();
                        for (int i = 0; i < alarmvalueRows.length(); i++) {
                            String datatype = alarmvalueRows.getJSONObject(i).getString("DataTypeText");
                            // An interval of "0" is labelled as real-time (collection frequency),
                            // and any other value is shown as that many hours.
                            String typetext = alarmvalueRows.getJSONObject(i).getString("DataInterval").equals("0")?datatype+"【实时(采集频率)】":datatype+"【"+ alarmvalueRows.getJSONObject(i).getString("DataInterval")+"小时】";
                            MonitorDeviceInfoActivity.AlarmValueInfo model = new MonitorDeviceInfoActivity.AlarmValueInfo();
                            model.type = typetext;
                            model.alarmvalue1 = alarmvalueRows.getJSONObject(i).getString("AlarmValue1");
                            model.alarmvalue2 = alarmvalueRows.getJSONObject(i).getString("AlarmValue2");
                            model.alarmvalue3 = alarmvalueRows.getJSONObject(i).getString("AlarmValue3");
                            model.alarmvalue4 = alarmvalueRows.getJSONObject(i).getString("AlarmValue4");
                            mData.add(model);
                        }
                        final AlarmValueInfoAdapter alarmvalueAdapter = new AlarmValueInfoAdapter(mData);
                        mAlarmValueListView.setAdapter(alarmvalueAdapter);
                        //设置数据的长度
                        mAppFunction.SetCustomListViewHeight(mAlarmValueListView,getWindowManager().getDefaultDisplay().getWidth());
                    }

                    //下载图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                List<MediaPicAndVideoTempInfo> tempData = new ArrayList<MediaPicAndVideoTempInfo>();
                                //处理图片
                                JSONArray picturerows1 = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                JSONArray picturerows2 = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < picturerows1.length(); index++) {
                                    JSONObject mediaInfoPic = picturerows1.getJSONObject(index);
                                    MediaPicAndVideoTempInfo model = new MediaPicAndVideoTempInfo();
                                    model.id = mediaInfoPic.getString("MNo");
                                    model.type = "picture";
                                    model.url = mediaInfoPic.getString("Url");
                                    // Thumbnails are matched to media by index, so the
                                    // small-picture array must list the same items in the same
                                    // order. A shorter array throws and lands in the catch.
                                    model.bitmap = mAppFunction.GetBitmap(picturerows2.getJSONObject(index).getString("Url"));
                                    tempData.add(model);
                                }
                                //处理媒体
                                JSONArray videorows1 = jsonObject.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                JSONArray videorows2 = jsonObject.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < videorows1.length(); index++) {
                                    JSONObject mediaInfoVideo = videorows1.getJSONObject(index);
                                    MediaPicAndVideoTempInfo model = new MediaPicAndVideoTempInfo();
                                    model.id = mediaInfoVideo.getString("MNo");
                                    model.type = "video";
                                    model.totalvideosecond = mediaInfoVideo.getInt("Length");
                                    model.url = mediaInfoVideo.getString("Url");
                                    model.bitmap = mAppFunction.GetBitmap(videorows2.getJSONObject(index).getString("Url"));
                                    tempData.add(model);
                                }
                                List<MediaListInfo> datas = new ArrayList<>();
                                // Entries are paired in order, with pictures first and then
                                // videos. Example: 3 pictures and 2 videos give the rows [p, p],
                                // [p, v] and [v, empty].
                                for(int index = 0 ; index < tempData.size(); index=index+2)
                                {
                                    MediaListInfo model = new MediaListInfo();
                                    model.id1 = tempData.get(index).id;
                                    model.type1 = tempData.get(index).type;
                                    model.totalvideosecond1 = tempData.get(index).totalvideosecond;
                                    model.url1 = tempData.get(index).url;
                                    model.bitmap1 = tempData.get(index).bitmap;
                                    if(index + 1 < tempData.size()){
                                        model.id2 = tempData.get(index+1).id;
                                        model.type2 = tempData.get(index+1).type;
                                        model.totalvideosecond2 = tempData.get(index+1).totalvideosecond;
                                        model.url2 = tempData.get(index+1).url;
                                        model.bitmap2 = tempData.get(index+1).bitmap;
                                    }
                                    datas.add(model);
                                }
                                // The media adapter is replaced here and in the catch below. The
                                // onCreate button handlers, onActivityResult and StopVoice all
                                // read it. It is assigned on the worker thread but only attached
                                // to the ListView from the handler, on the main looper.
                                mMediaListInfoAdapter = new MediaListInfoAdapter(datas);
                                //更新界面
                                Message msg = mHandler.obtainMessage();
                                msg.what = mUpdateMediaListViewOperate;
                                msg.obj = "";
                                msg.arg1 = 1;
                                mHandler.sendMessage(msg);
                            }catch (Exception ecr){
                                ecr.printStackTrace();
                                // On any failure, including missing JSON keys, an empty adapter is
                                // attached, so the list still works and new media can be added.
                                mMediaListInfoAdapter = new MediaListInfoAdapter(new ArrayList<MediaListInfo>());
                                mHandler.sendEmptyMessage(mUpdateMediaListViewOperate);
                            }
                            try{
                                // Waits one second after the list update before closing the
                                // progress, if it is still showing.
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow())
                                {
                                    mLoadDataProgress.closeProgress();
                                }
                            }catch (Exception ecr){
                                ecr.printStackTrace();
                            }
                        }
                    }).start();

                }catch(Exception e){
                    // A parse failure only closes the progress. The media list keeps the empty
                    // adapter installed in onCreate.
                    e.printStackTrace();
                    if(mLoadDataProgress.isShow())
                    {
                        mLoadDataProgress.closeProgress();
                    }
                }
            } else if(mUpdateMediaListViewOperate == msg.what){
                // A null mAppFunction means onDestroy has run, so the update is ignored.
                if(mAppFunction == null) return;
                //滚动到顶部
                (findViewById(R.id.scrollview_inputlist)).post(new Runnable() {
                    @Override
                    public void run() {
                        ((ScrollView)findViewById(R.id.scrollview_inputlist)).fullScroll(ScrollView.FOCUS_UP);  //滚动到顶部
                    }
                });
                // Attaches whichever adapter was assigned last, either the empty one from onCreate
                // or the one from the media thread.
                mMediaListView.setAdapter(mMediaListInfoAdapter);
                mMediaListInfoAdapter.notifyDataSetChanged();
                //设置数据的长度
                mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
            }
        }
    };

    //调用线程
    protected void GetInterfaceData(int operate, String url) {
        // The request runs on its own thread, and its result is posted to mHandler with operate as
        // msg.what.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }
    //调用线程
    protected void PostInterfaceData(int operate, String url, String paramcontent) {
        // Like GetInterfaceData, but sends paramcontent as the request body.
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, paramcontent)).start();
    }

    protected void popuDialogMsg(Context context, View view) {
        // Only one popup is kept, so any earlier one is closed before a new one is built.
        if (mPopuDialog != null) mPopuDialog.dismiss();
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window win = mPopuDialog.getWindow();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, giving a full-width sheet
        // anchored to the bottom.
        win.setLayout(-1, -2);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
}
