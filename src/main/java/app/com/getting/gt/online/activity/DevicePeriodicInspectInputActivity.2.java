package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UploadMediaFile;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

// Screen for entering a device periodic inspection report: builds the view, wires up the click and
// check listeners, and starts the initial data loads.
public class DevicePeriodicInspectInputActivity extends AppCompatActivity {
    EditText mDescribe;
    EditText mNotes;
    ImageView mAddExceptionReport;
    TextView mRemoteType;
    TextView mOnsiteType;
    Switch mPart1;
    Switch mPart2;
    Switch mPart3;
    Switch mPart4;
    Switch mPart5;
    Switch mPart6;
    ScrollView mScrollView;
    CustomListView mMediaListView;
    MediaListInfoAdapter mMediaListInfoAdapter;
    /**
     * Codes 10 to 40 tag handler messages for the server calls and list refresh. Codes 1000 to
     * 1200 are request codes for startActivityForResult. Request codes must stay distinct from
     * each other and from the literal 100 used for the exception report.
     */
    int mGetPeriodicInspectInfoOperate = 10;
    int mAddPeriodicInspectInfoOperte = 20;
    int mUpdateMediaListViewOperate = 30;
    int mGetDeviceInfoOperate = 40;
    int mTakePhotoOperate = 1000;
    int mSelectPhotoOperate = 1001;
    int mTakeVideoOperate = 1100;
    int mTakeVoiceOperate = 1200;
    /**
     * Each add-media button compares mMediaListInfoAdapter.getCount() against this limit before
     * creating a file or launching anything.
     */
    int mMaxMediaCount = 15;
    String mMediaFlag = "examine";
    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;
    AudioManager mAudioManager = null;
    private Uri mTakeMediaUri = null;
    private Uri mTakePhoneThumbnailUri = null;
    private Dialog mPopuDialog = null;
    String mSelectID = "";
    String mSelectDeviceID = "";
    boolean mIsSpeakerphoneOn = true;
    boolean mIsRemoteType = true;
    boolean mIsDeviceNormal = false;


    /**
     * One row of the media list. The fields ending in 1 and 2 hold up to two pictures or videos
     * side by side. The unsuffixed fields describe a single voice recording.
     */
    public class MediaListInfo {
        public String id1 = "";
        public String file1 = "";
        public String url1 = "";
        public String type1 = "";
        public Bitmap  bitmap1 = null;
        public int totalvideosecond1 = 0;
        public String smallfile1 = "";
        private Boolean begindelete1 = false;

        public String id2 = "";
        public String file2 = "";
        public String url2 = "";
        public String type2 = "";
        public Bitmap  bitmap2 = null;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_periodic_inspect_input);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor is only available from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        // Request code 1 identifies this permission request in the result callback.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS,}, 1);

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
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceID = intent.getStringExtra("deviceid");
        String viewtype = intent.getStringExtra("type");
        // The substrings assume a time string laid out as "YYYY-MM-DD HH:MM…", read as year 0–4,
        // month 5–7, day 8–10 and hour:minute 11–16. A string shorter than 16 characters throws
        // StringIndexOutOfBoundsException.
        String curtime = DateUtil.GetCurrentTime();
        ((TextView) findViewById(R.id.textview_reporttime)).setText(curtime.substring(0, 4) + "年" + curtime.substring(5, 7) + "月" + curtime.substring(8, 10) + "日" + " " + curtime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_browsereporttime)).setText(curtime.substring(0, 4) + "年" + curtime.substring(5, 7) + "月" + curtime.substring(8, 10) + "日" + " " + curtime.substring(11, 16));
        ((TextView) findViewById(R.id.textview_reportuser)).setText(ConstantDefine._loginUserInfo.UName);
        ((TextView) findViewById(R.id.textview_reportmobile)).setText(ConstantDefine._loginUserInfo.MPhone);

        // A missing or empty id means a new report, with only the input form and save bar shown.
        // With an id, the saved report is displayed and loaded from the server further below.
        if (mSelectID == null || mSelectID.length() < 1) {
            ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.GONE);
            ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.textview_title)).setText("检查报告");
            // Any type other than "append", including null, gives a read-only view. "append" also
            // shows the media toolbar so more media can be attached to the saved report.
            if (viewtype == null || !viewtype.equals("append")) {
                ((RelativeLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
                ((RelativeLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_medialist)).setVisibility(View.VISIBLE);
                ((RelativeLayout) findViewById(R.id.frame_save)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.imageview_line)).setVisibility(View.GONE);
                // The save bar and media toolbars are hidden in read-only mode, so the scroll
                // view's bottom margin is dropped to let it reach the bottom of the screen.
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

        // The list starts empty. Its first refresh is posted through mHandler as a message instead
        // of running inline, with obj "" and arg1 1.
        ArrayList<MediaListInfo> medialist = new ArrayList<MediaListInfo>();
        mMediaListInfoAdapter = new MediaListInfoAdapter(medialist);
        Message msg = mHandler.obtainMessage();
        msg.what = mUpdateMediaListViewOperate;
        msg.obj = "";
        msg.arg1 = 1;
        mHandler.sendMessage(msg);

        mLoadDataProgress = new LoadDataProgress(this, this);

        //获取系统声音服务
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        //模式
        if (Build.VERSION.SDK_INT >= 11) {
            mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            mAudioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        // The speakerphone starts on, matching the initial value of mIsSpeakerphoneOn that the
        // long-press toggle flips.
        mAudioManager.setSpeakerphoneOn(true);

        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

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

        mRemoteType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRemoteType.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mOnsiteType.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                // The two type labels act as a segmented toggle. The filled background marks the
                // selected one, and mIsRemoteType records the choice.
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
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                MediaListInfo o = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                // Only voice rows toggle the output route. Returning true consumes the long press
                // for every row, so no click follows it.
                if (o.type.equals("voice")) {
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
                AlertDialog.Builder builder = new AlertDialog.Builder(DevicePeriodicInspectInputActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("确定新增设备检查报告吗？");
                builder.setMessage("【确定】提交设备检查报告，请上传相关媒体信息。\n【取消】取消本次操作.");
                // Submission is wired to the negative button, labelled "确定", and cancel to the
                // positive button, labelled "取消". Changing the labels or the button roles means
                // moving the listeners too.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mLoadDataProgress.setmDisplayText("正在提交数据，请稍候");
                        mLoadDataProgress.showProgress();
                        Thread t = new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    Thread.sleep(1000);
                                    // mIsRemoteType defaults to true, so the report type is
                                    // "remote" unless the on-site option was tapped.
                                    String type = mIsRemoteType ? "remote" : "onsite";
                                    // A switch that is on is sent as "1" (normal) and one that is
                                    // off as "-1". The same on/off state drives the 正常 / 不正常 label
                                    // next to each switch.
                                    String status1 = mPart1.isChecked() ? "1" : "-1";
                                    String status2 = mPart2.isChecked() ? "1" : "-1";
                                    String status3 = mPart3.isChecked() ? "1" : "-1";
                                    String status4 = mPart4.isChecked() ? "1" : "-1";
                                    String status5 = mPart5.isChecked() ? "1" : "-1";
                                    String status6 = mPart6.isChecked() ? "1" : "-1";

                                    // The body is a form string of key=value pairs joined by "&",
                                    // despite the variable name. The description and remark are
                                    // trimmed before sending.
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
                if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                } else {
                    // The picker is limited to images, and its result returns under
                    // mSelectPhotoOperate.
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
                    intent.setType("image/*");
                    startActivityForResult(intent, mSelectPhotoOperate);
                }
            }
        });

        ((ImageView) findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View selectView=View.inflate(DevicePeriodicInspectInputActivity.this,R.layout.popumenu_taskmediatypeselect,null);
                View imgviewReturn=selectView.findViewById(R.id.imageview_mediatype_return);
                imgviewReturn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // hide() keeps the dialog object, so mPopuDialog is still set after this.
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
                            File dir = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // Names come from CommonFunction.getRandomNo(). An existing file with
                            // the same name is deleted so the capture starts from an empty path.
                            File file = new File(dir, CommonFunction.getRandomNo()+".jpg");
                            if(file.exists()){
                                file.delete();
                            }
                            mTakeMediaUri = Uri.fromFile(file);
                            Uri van = FileProvider.getUriForFile(DevicePeriodicInspectInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                            //缩略图路径
                            File thumbnailfile = new File(DevicePeriodicInspectInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                            if (thumbnailfile.exists()) {
                                thumbnailfile.delete();
                            }
                            mTakePhoneThumbnailUri = Uri.fromFile(thumbnailfile);
                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            //保存照片路径
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, van);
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
                            String videopath = CommonFunction.getRandomNo() + ".mp4";
                            File file = new File(dir, videopath);
                            if (file.exists()) {
                                file.delete();
                            }
                            mTakeMediaUri = Uri.fromFile(file);
                            FileProvider.getUriForFile(DevicePeriodicInspectInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);

                            //缩略图路径
                            File thumbnailfile = new File(DevicePeriodicInspectInputActivity.this.getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
                            if (thumbnailfile.exists()) {
                                thumbnailfile.delete();
                            }
                            mTakePhoneThumbnailUri = Uri.fromFile(thumbnailfile);

                            // mIntent is shared by the video, voice and exception-report launches.
                            // While it is non-null, none of them starts another activity and the
                            // user sees a busy toast instead.
                            if(mIntent == null) {
                                mIntent = new Intent(DevicePeriodicInspectInputActivity.this, CameraActivity.class);
                                Bundle bun = new Bundle();
                                // CameraActivity and VoiceActivity receive the directory and the
                                // file name separately, not a single path.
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
                popuDialogMsg(DevicePeriodicInspectInputActivity.this,selectView);
            }
        });

        ((ImageView) findViewById(R.id.imageview_recordvoice)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mMediaListInfoAdapter.getCount()>=mMaxMediaCount){
                    Toast.makeText(DevicePeriodicInspectInputActivity.this,"媒体的数量不能多于"+String.valueOf(mMaxMediaCount)+"个",Toast.LENGTH_LONG).show();
                }else{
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
            @Override
            public void onClick(View view) {
                try {
                    MediaListInfo mediaInfo;
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                        mediaInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(i);
                        // Only rows with an empty id are collected, meaning media not yet known to
                        // the server. A voice row uses the unsuffixed fields. Any other row can
                        // carry two entries, slot 1 and slot 2, and each slot is added only when
                        // its own id is empty.
                        if (mediaInfo.id.length() <= 0) {
                            if (mediaInfo.type == "voice") {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("type", mediaInfo.type);
                                jsonObject.put("file", mediaInfo.file);
                                jsonObject.put("smallfile", "");
                                jsonArray.put(jsonObject);
                            } else {
                                // A picture entry sends an empty smallfile. A video entry sends
                                // its thumbnail path as smallfile.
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

                    // With no new media to send, the screen simply closes and nothing is uploaded.
                    if (jsonArray.length() < 1) {
                        finish();
                    } else {
                        mLoadDataProgress.showProgress("正在上传检查报告，请稍候");
                        JSONObject jsonResult = new JSONObject();
                        jsonResult.put("rows", jsonArray);
                        // The pending upload list is saved locally under mMediaFlag and mSelectID
                        // before the upload starts. If saving fails, an exception is thrown and
                        // the outer catch closes the progress and shows its message.
                        if (!UploadMediaFile.AddMediaUploadIDColl(DevicePeriodicInspectInputActivity.this, mMediaFlag, mSelectID, jsonResult.toString())) {
                            throw new Exception("无法保存本地配置信息");
                        }
                        Thread t = new Thread() {
                            public void run() {
                                super.run();
                                try {
                                    // The upload runs three seconds after the progress appears.
                                    // The screen then waits one more second before closing the
                                    // progress and finishing.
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
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(DevicePeriodicInspectInputActivity.this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        mAddExceptionReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exception report can be opened only when the device is not marked normal and
                // the user holds the add-report right. Otherwise the tap is silently ignored.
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
                    // Request code 100 is a literal here, not one of the operation fields above.
                    startActivityForResult(mIntent, 100);
                }else{
                    Toast.makeText(DevicePeriodicInspectInputActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The saved report is fetched only when an id was supplied. Device info is always
        // requested for mSelectDeviceID.
        if (mSelectID != null && mSelectID.length() > 0) {
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetPeriodicInspectInfoOperate, String.format(ConstantDefine.GETPERIODICINSPECTIONINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectID));
        }

        GetInterfaceData(mGetDeviceInfoOperate, String.format(ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectDeviceID));
    }

}
