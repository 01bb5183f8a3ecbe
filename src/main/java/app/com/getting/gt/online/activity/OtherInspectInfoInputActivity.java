/*
 * Collects and shows one inspection record, with network and thumbnail work done on background
 * threads that report back to a single main-thread Handler keyed by operation codes. In create
 * mode, onCreate starts a one-shot position fix and a type-list request; Save posts the record,
 * the reply's ID becomes mSelectPID, and UploadMedia then queues the local photos with
 * UploadMediaFile and closes the screen. In view mode the record reply fills the read-only fields,
 * and a second thread fetches thumbnails and posts them back as a list update. Camera and picker
 * results arrive through onActivityResult and are added to the shared adapter. Only rows without a
 * server id are uploaded or removable, and mIntent blocks opening a second child screen until a
 * result comes back.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UploadMediaFile;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Input and view of one other (综合) inspection record.
 * Without a "pid" extra it creates a record at the phone's position (type, location text,
 * description) and then uploads the photos taken for it. With "pid" it shows the record; when
 * "type" is "append" more photos can be added, any other type is read-only.
 */
public class OtherInspectInfoInputActivity extends AppCompatActivity {
    /**
     * Handler message codes.
     */
    int mGetTypeListOperate = 10;//获取巡查类型
    int mGetInspectInfoOperate = 20;//获取巡查记录
    int mAddInspectInfoOperate = 30;//保存巡查记录
    /**
     * Not a network request: the thumbnail thread posts this code itself, with arg1 set to 1 so
     * the Handler does not treat it as a failure.
     */
    int mUpdateMediaListViewOperate = 40;//更新照片列表
    /**
     * Activity request codes. 19 is the photo viewer.
     */
    int mTakePhotoOperate = 1000;//拍照操作
    int mSelectPhotoOperate = 1001;//选择照片操作
    /**
     * CanAddPhoto counts every row, server photos included, so in append mode a record with 12
     * server photos can take 3 more and one with 15 can take none.
     */
    int mMaxMediaCount = 15;//记录最多照片数量
    /**
     * UploadMediaFile sends records queued under this flag to UploadOtherInspectMedia with pid.
     */
    String mMediaFlag = "other";

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Set just before each startActivityForResult and cleared in onActivityResult or when the
     * launch throws; while it is non-null the photo buttons and the viewer only show a busy toast.
     */
    private Intent mIntent = null;//跳转意图，非空时表示有子页面打开
    AppFunction mAppFunction = new AppFunction(this);
    /**
     * After a successful add this holds the new ID, so if queuing the photos then fails, the next
     * Save tap goes to UploadMedia and retries only the upload instead of adding the record again.
     */
    String mSelectPID = "";//巡查记录ID，空表示新增
    String mType = "";//append-追加照片 browse-浏览
    Spinner mTypeSpinner;
    EditText mLocation;
    EditText mDescribe;
    TextView mSave;
    CustomListView mMediaListView;
    MediaListInfoAdapter mMediaListInfoAdapter;
    /**
     * TypeCode of each spinner entry, index for index.
     */
    ArrayList<String> mTypeCodeArray = new ArrayList<String>();
    private Uri mTakeMediaUri = null;//拍照文件
    /**
     * Created only in create mode and null in view mode, which onDestroy and
     * onRequestPermissionsResult check before using it.
     */
    private AMapLocationClient mLocationClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_other_inspect_info_input);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置系统状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }
        // Request code 1 is matched in onRequestPermissionsResult; the dialog is asynchronous, so
        // the rest of onCreate, including the first startLocation, runs before the user answers.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);

        mTypeSpinner = (Spinner) findViewById(R.id.spinner_type);
        mLocation = (EditText) findViewById(R.id.edittext_location);
        mDescribe = (EditText) findViewById(R.id.edittext_describe);
        mSave = (TextView) findViewById(R.id.textview_save);
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);
        mLoadDataProgress = new LoadDataProgress(this, this);

        Intent intent = this.getIntent();
        mSelectPID = intent.getStringExtra("pid");
        mType = intent.getStringExtra("type");
        // Missing extras become empty strings so later length() and equals() calls need no null
        // checks; an empty pid selects create mode.
        if (mSelectPID == null) mSelectPID = "";
        if (mType == null) mType = "";

        // The list is bound empty at once, so the buttons and onActivityResult can count rows.
        mMediaListInfoAdapter = new MediaListInfoAdapter(new ArrayList<MediaInfo>());
        mMediaListView.setAdapter(mMediaListInfoAdapter);

        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //查看照片
        mMediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIntent != null) {
                    Toast.makeText(OtherInspectInfoInputActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    return;
                }
                ArrayList<String> imagelist = new ArrayList<String>();
                for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                    MediaInfo info = (MediaInfo) mMediaListInfoAdapter.getItem(i);
                    // A row with a local file contributes a file URI, otherwise its server URL, so
                    // local and server photos share one list in display order and the clicked
                    // position indexes it directly.
                    imagelist.add(info.file.length() > 0 ? Uri.fromFile(new File(info.file)).toString() : info.url);
                }
                mIntent = new Intent(OtherInspectInfoInputActivity.this, ViewPagerActivity.class);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("list_image", imagelist);
                bundle.putInt("index", position);
                mIntent.putExtra("bundle", bundle);
                // Request code 19 has no branch in onActivityResult; returning from the viewer
                // only clears mIntent.
                startActivityForResult(mIntent, 19);
            }
        });

        //拍照
        ((TextView) findViewById(R.id.textview_takephoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CanAddPhoto()) return;
                try {
                    // Captures go under gtOnline/images on external storage with a random name; an
                    // existing file of that name is deleted first so the camera writes a fresh
                    // one.
                    File outputImage = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                    if (!outputImage.exists()) {
                        outputImage.mkdirs();
                    }
                    File file = new File(outputImage, CommonFunction.getRandomNo() + ".jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    mTakeMediaUri = Uri.fromFile(file);
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws and the catch below reports it.
                    Uri photouri = FileProvider.getUriForFile(OtherInspectInfoInputActivity.this, "app.com.getting.gt.online.android.fileprovider", file);
                    mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    mIntent.putExtra(MediaStore.EXTRA_OUTPUT, photouri);
                    // Grants the camera app write access to the content URI so it can store the
                    // picture there.
                    mIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(mIntent, mTakePhotoOperate);
                } catch (Exception ex) {
                    // Cleared so a failed launch does not leave the busy guard set for good.
                    mIntent = null;
                    Toast.makeText(OtherInspectInfoInputActivity.this, "无法启动拍照，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        //选择照片
        ((TextView) findViewById(R.id.textview_selectphoto)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CanAddPhoto()) return;
                try {
                    // The picker may return a document, content or file URI; GetSelectPhotoPath
                    // handles each form.
                    mIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
                    mIntent.setType("image/*");
                    startActivityForResult(mIntent, mSelectPhotoOperate);
                } catch (Exception ex) {
                    mIntent = null;
                    Toast.makeText(OtherInspectInfoInputActivity.this, "无法选择照片，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        //保存：新增时提交巡查记录，追加时上传照片
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectPID.length() > 0) {
                    UploadMedia();
                } else {
                    AddInspectInfo();
                }
            }
        });

        // Create mode: shows the input frame, fills time and user locally, starts locating and
        // loads the type list.
        if (mSelectPID.length() < 1) {//新增巡查记录
            ((TextView) findViewById(R.id.textview_title)).setText("新增综合巡查");
            ((LinearLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.GONE);
            mSave.setText("提交巡查记录");
            String currenttime = DateUtil.GetCurrentTime();
            ((TextView) findViewById(R.id.textview_inspecttime)).setText(FormatTime(currenttime));
            // With no logged-in user the user line keeps its layout text.
            if (ConstantDefine._loginUserInfo != null) {
                ((TextView) findViewById(R.id.textview_inspectuser)).setText(ConstantDefine._loginUserInfo.UName + "    " + ConstantDefine._loginUserInfo.MPhone);
            }

            //定位当前位置（一次）
            try {
                mLocationClient = new AMapLocationClient(getApplicationContext());
                mLocationClient.setLocationListener(mLocationListener);
                AMapLocationClientOption option = new AMapLocationClientOption();
                option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // One-shot mode: a single fix is delivered to mLocationListener and the client
                // stops.
                option.setOnceLocation(true);
                mLocationClient.setLocationOption(option);
                mLocationClient.startLocation();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The Handler closes this progress when the type list arrives or the request fails.
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetTypeListOperate, String.format(ConstantDefine.GETOTHERINSPECTTYPELIST_FUNC_URL, CommonFunction.EncryptLoginID()));
        } else {//浏览或追加照片
            ((TextView) findViewById(R.id.textview_title)).setText("综合巡查");
            ((LinearLayout) findViewById(R.id.frame_nosavedata)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.frame_alreadysavedata)).setVisibility(View.VISIBLE);
            // Only the exact value "append" allows adding photos; any other value, empty included,
            // hides the photo operations and leaves the record read-only.
            if (mType.equals("append")) {
                mSave.setText("上传照片");
            } else {
                ((LinearLayout) findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            }
            mLoadDataProgress.showProgress();
            GetInterfaceData(mGetInspectInfoOperate, String.format(ConstantDefine.GETOTHERINSPECTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectPID));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client so no listener callback reaches this finished activity.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mAppFunction = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Restarts the fix once coarse location is granted, covering the first startLocation in
        // onCreate having run before permission existed; only the coarse permission is checked.
        if (requestCode == 1 && mLocationClient != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationClient.startLocation();
        }
    }

    /**
     * 定位监听：记录当前位置（GCJ-02）
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            if (location == null) return;
            // Error code 0 means success; the position goes to static fields that outlive this
            // screen and that AddInspectInfo reads.
            if (location.getErrorCode() == 0) {
                ConstantDefine._longitude = Math.abs(location.getLongitude());
                ConstantDefine._latitude = Math.abs(location.getLatitude());
            } else {
                Toast.makeText(OtherInspectInfoInputActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(location.getErrorCode()), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 提交新的巡查记录。回复为新记录ID，随后上传已选照片
     */
    private void AddInspectInfo() {
        // A zero in either coordinate blocks the submit; the fields are static, so a position
        // stored before this screen opened also passes.
        if (ConstantDefine._longitude == 0 || ConstantDefine._latitude == 0) {
            Toast.makeText(this, "没有定位，经纬度=0：您似乎未开启手机的定位功能，请检查后再执行任务", Toast.LENGTH_LONG).show();
            return;
        }
        int typeindex = mTypeSpinner.getSelectedItemPosition();
        // The spinner position doubles as the index into mTypeCodeArray; getSelectedItemPosition
        // gives -1 with nothing selected, and if the type list failed to load the array is empty,
        // so every position fails here.
        if (typeindex < 0 || typeindex >= mTypeCodeArray.size()) {
            Toast.makeText(this, "请选择巡查类型", Toast.LENGTH_LONG).show();
            return;
        }
        // Only the location text is required; the description may be empty.
        if (mLocation.getText().toString().trim().length() < 1) {
            Toast.makeText(this, "请输入巡查地点", Toast.LENGTH_LONG).show();
            return;
        }
        // The server stores WGS-84, so the GCJ-02 position is converted back. The array is [lat, lon].
        double[] temppoint = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
        mLoadDataProgress.showProgress("正在提交数据，请稍候");
        // Save stays disabled until the Handler re-enables it on a failure or a blank reply, so
        // one tap posts at most one record.
        mSave.setEnabled(false);
        // Sent as a form-style body; lo takes index 1 and la index 0 of the converted pair.
        PostInterfaceData(mAddInspectInfoOperate, ConstantDefine.ADDOTHERINSPECTINFO_FUNC_URL,
                "id=" + CommonFunction.EncryptLoginID() +
                        "&type=" + mTypeCodeArray.get(typeindex) +
                        "&location=" + mLocation.getText().toString().trim() +
                        "&describe=" + mDescribe.getText().toString().trim() +
                        "&lo=" + String.valueOf(temppoint[1]) +
                        "&la=" + String.valueOf(temppoint[0]));
    }

    /**
     * 将本地照片写入上传任务并开始上传，然后关闭页面。没有新照片时直接关闭
     */
    private void UploadMedia() {
        try {
            // Collects only rows with an empty id, meaning photos taken or picked on this device;
            // server photos are skipped.
            JSONArray rows = new JSONArray();
            for (int i = 0; i < mMediaListInfoAdapter.getCount(); i++) {
                MediaInfo info = (MediaInfo) mMediaListInfoAdapter.getItem(i);
                if (info.id.length() > 0) continue;//已上传的照片
                JSONObject row = new JSONObject();
                row.put("type", "picture");
                row.put("file", info.file);
                row.put("smallfile", "");
                rows.put(row);
            }
            // With no new photos nothing is queued and the screen just closes.
            if (rows.length() < 1) {
                finish();
                return;
            }
            JSONObject uploadfile = new JSONObject();
            uploadfile.put("rows", rows);
            // Stores the rows under the flag and record ID for UploadMediaFile; a false return is
            // turned into an exception so the catch below restores Save.
            if (!UploadMediaFile.AddMediaUploadIDColl(this, mMediaFlag, mSelectPID, uploadfile.toString())) {
                throw new Exception("无法保存本地配置信息");
            }
            // Uses the application context because this activity finishes right after starting the
            // upload.
            UploadMediaFile.BeginUpload(getApplicationContext(), mMediaFlag, mSelectPID);
            Toast.makeText(this, "照片已加入后台上传", Toast.LENGTH_SHORT).show();
            finish();
        } catch (Exception ex) {
            // On any failure the screen stays open with Save enabled so the user can retry.
            if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
            mSave.setEnabled(true);
            Toast.makeText(this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the photo limit and the open-child guard before a capture or a selection.
     */
    private boolean CanAddPhoto() {
        // A child screen is still open, so no second capture or selection is started.
        if (mIntent != null) {
            Toast.makeText(this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
            Toast.makeText(this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every returning request, including the viewer and cancelled captures, so the
        // buttons work again.
        mIntent = null;
        String path = null;
        // If mTakeMediaUri is null, for example in a recreated instance, a camera result is
        // ignored.
        if (requestCode == mTakePhotoOperate && mTakeMediaUri != null) {
            if (resultCode == RESULT_OK) {
                path = mTakeMediaUri.getPath();
                // RESULT_OK alone is not enough; the file must exist at the captured path before
                // it is added.
                if (path == null || !new File(path).exists()) {
                    Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                    path = null;
                }
            }
        } else if (requestCode == mSelectPhotoOperate && resultCode == RESULT_OK && data != null && data.getData() != null) {
            path = GetSelectPhotoPath(data.getData());
            if (path == null || !new File(path).exists()) {
                Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
                path = null;
            }
        }
        // Cleared after every result so a later result never reuses an old capture target.
        mTakeMediaUri = null;
        if (path != null) {
            MediaInfo info = new MediaInfo();
            // New local rows get a file and a thumbnail but no id, which makes them removable and
            // uploadable; they are appended at the end.
            info.file = new File(path).getAbsolutePath();
            info.bitmap = DecodeThumbnail(info.file);
            mMediaListInfoAdapter.addNewData(info);
            // Recomputes the list height after each change, as the removal and server-load paths
            // also do.
            mAppFunction.SetCustomListViewHeight(mMediaListView, getWindowManager().getDefaultDisplay().getWidth());
        }
    }

    /**
     * Resolves a picked image to a file path: document, content and file URIs.
     */
    private String GetSelectPhotoPath(Uri uri) {
        String temppath = null;
        try {
            // Document URIs carry an ID that must be mapped to a provider query; plain content and
            // file URIs are handled in the later branches.
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document IDs have the form type:number; the part after the colon is
                    // the row ID in the external images table.
                    String id = docId.split(":")[1];
                    temppath = GetImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + id);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // Downloads document IDs are parsed as a number; a non-numeric ID throws, the
                    // catch logs it, and null is returned.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    temppath = GetImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                temppath = GetImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                temppath = uri.getPath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return temppath;
    }

    /**
     * Returns the DATA column of the first row, or null when the query gives no cursor or no rows;
     * the cursor is closed in every case.
     */
    private String GetImagePath(Uri uri, String selection) {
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
     * Decodes a local photo at a reduced size for the list.
     */
    private Bitmap DecodeThumbnail(String file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at one quarter of each dimension, so a 4000x3000 photo becomes 1000x750, one
        // sixteenth of the pixels.
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * yyyy-MM-dd HH:mm:ss -> yyyy年MM月dd日 HH:mm
     */
    private String FormatTime(String time) {
        // Null gives an empty string and a value shorter than 16 characters is returned as is;
        // otherwise characters 0-3, 5-6, 8-9 and 11-15 are kept, dropping the seconds.
        if (time == null || time.length() < 16) return time == null ? "" : time;
        return time.substring(0, 4) + "年" + time.substring(5, 7) + "月" + time.substring(8, 10) + "日 " + time.substring(11, 16);
    }

    /**
     * 创建子线程，获取网络数据
     */
    protected void GetInterfaceData(int operate, String url) {
        // The thread posts its reply to mHandler with this operate code in what, so the reply is
        // handled on the main thread.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * 创建子线程，提交网络数据
     */
    protected void PostInterfaceData(int operate, String url, String param) {
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, param)).start();
    }

    /**
     * 处理线程返回的数据
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, with the error text in obj.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                // Only the add request disabled Save, so only its failure re-enables it.
                if (mAddInspectInfoOperate == msg.what) mSave.setEnabled(true);
                Toast.makeText(OtherInspectInfoInputActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetTypeListOperate == msg.what) {//巡查类型
                try {
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // OtherInspectTypeRows holds a JSON string that is parsed a second time as an
                    // array.
                    JSONArray rows = new JSONArray(json.getString("OtherInspectTypeRows"));
                    ArrayList<String> typetext = new ArrayList<String>();
                    // Codes and texts are rebuilt in parallel, so spinner position i always maps
                    // to mTypeCodeArray entry i.
                    mTypeCodeArray.clear();
                    for (int i = 0; i < rows.length(); i++) {
                        mTypeCodeArray.add(rows.getJSONObject(i).getString("TypeCode"));
                        typetext.add(rows.getJSONObject(i).getString("TypeText"));
                    }
                    ArrayAdapter<String> typeadapter = new ArrayAdapter<String>(OtherInspectInfoInputActivity.this, android.R.layout.simple_spinner_item, typetext);
                    typeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mTypeSpinner.setAdapter(typeadapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Toast.makeText(OtherInspectInfoInputActivity.this, "读取巡查类型出错", Toast.LENGTH_LONG).show();
                }
                // Closed whether or not parsing succeeded, so a bad reply does not leave the
                // progress open.
                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
            } else if (mGetInspectInfoOperate == msg.what) {//巡查记录
                try {
                    // Declared final so the thumbnail thread below can read it after this handler
                    // returns.
                    final JSONObject info = new JSONObject(msg.obj.toString());
                    ((TextView) findViewById(R.id.textview_browsetype)).setText(info.getString("TypeText"));
                    ((TextView) findViewById(R.id.textview_browselocation)).setText(info.getString("Location"));
                    ((TextView) findViewById(R.id.textview_browsedescribe)).setText(info.getString("Describe"));
                    ((TextView) findViewById(R.id.textview_inspecttime)).setText(FormatTime(info.getString("ITime")));
                    ((TextView) findViewById(R.id.textview_inspectuser)).setText(info.getString("DutyRealName") + "    " + info.getString("DutyMobile"));
                    // Thumbnails are fetched by URL, so the rows are built off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Full pictures and small pictures are paired by index, so the
                                // small list needs at least as many rows; otherwise the exception
                                // ends the loop and no update message is sent.
                                JSONArray pictureRows = info.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                JSONArray pictureSmallRows = info.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                ArrayList<MediaInfo> data = new ArrayList<MediaInfo>();
                                for (int i = 0; i < pictureRows.length(); i++) {
                                    MediaInfo media = new MediaInfo();
                                    media.id = pictureRows.getJSONObject(i).getString("MNo");
                                    media.url = pictureRows.getJSONObject(i).getString("Url");
                                    // Thumbnails come from the small picture URL, while the
                                    // full-size URL is kept for the viewer.
                                    media.bitmap = mAppFunction.GetBitmap(pictureSmallRows.getJSONObject(i).getString("Url"));
                                    data.add(media);
                                }
                                Message returnmsg = mHandler.obtainMessage();
                                returnmsg.what = mUpdateMediaListViewOperate;
                                returnmsg.obj = data;
                                // A positive arg1 keeps this message out of the failure branch.
                                returnmsg.arg1 = 1;
                                mHandler.sendMessage(returnmsg);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // The thumbnail thread never started, so the progress is closed here.
                    if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                    Toast.makeText(OtherInspectInfoInputActivity.this, "读取巡查记录出错", Toast.LENGTH_LONG).show();
                }
            } else if (mUpdateMediaListViewOperate == msg.what) {//更新照片列表
                // Photos from the server go before any taken while the reply was loading.
                List<MediaInfo> data = (List<MediaInfo>) msg.obj;
                mMediaListInfoAdapter.insertData(data);
                mAppFunction.SetCustomListViewHeight(mMediaListView, getWindowManager().getDefaultDisplay().getWidth());
            } else if (mAddInspectInfoOperate == msg.what) {//保存巡查记录
                // A non-blank reply is the new record's ID, under which the photos are uploaded.
                if (msg.obj.toString().trim().length() > 0) {
                    mSelectPID = msg.obj.toString().trim();
                    // The result is set before UploadMedia, which finishes the activity, so the
                    // caller sees RESULT_OK even if no photos are queued.
                    setResult(RESULT_OK, new Intent());
                    Toast.makeText(OtherInspectInfoInputActivity.this, "巡查记录已提交", Toast.LENGTH_SHORT).show();
                    if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                    // mSelectPID now holds the new ID, so the photos are queued under it.
                    UploadMedia();
                } else {
                    // A blank reply means nothing was created, so Save is re-enabled for another
                    // submit.
                    mSave.setEnabled(true);
                    if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                    Toast.makeText(OtherInspectInfoInputActivity.this, "信息提交失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * One photo a row. Only local photos (no id) can be removed.
     */
    private class MediaListInfoAdapter extends BaseAdapter {
        /**
         * The adapter changes the list passed to its constructor directly.
         */
        private List<MediaInfo> mData;

        public MediaListInfoAdapter(List<MediaInfo> data) {
            this.mData = data;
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
            // The item ID is just the position and carries no server number.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MediaInfo info = mData.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            View view = View.inflate(OtherInspectInfoInputActivity.this, R.layout.item_other_inspect_info_media, null);
            if (info.bitmap != null) {
                ((ImageView) view.findViewById(R.id.imageview_picture)).setImageBitmap(info.bitmap);
            }
            TextView remove = (TextView) view.findViewById(R.id.textview_mediadelete);
            // Rows with an empty id are local photos; only they show the remove button.
            if (info.id.length() < 1) {
                remove.setVisibility(View.VISIBLE);
                remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MediaInfo does not override equals, so this removes exactly the clicked
                        // object.
                        mData.remove(info);
                        notifyDataSetChanged();
                        mAppFunction.SetCustomListViewHeight(mMediaListView, getWindowManager().getDefaultDisplay().getWidth());
                    }
                });
            } else {
                remove.setVisibility(View.GONE);
            }
            return view;
        }

        /**
         * Appends at the end; used for photos taken or picked on this device.
         */
        public void addNewData(MediaInfo info) {
            mData.add(info);
            notifyDataSetChanged();
        }

        /**
         * Inserts at the front, so server photos come before local ones added while they were
         * loading.
         */
        public void insertData(List<MediaInfo> data) {
            mData.addAll(0, data);
            notifyDataSetChanged();
        }
    }

    /**
     * 照片信息
     */
    public class MediaInfo {
        /**
         * UploadMedia skips rows whose id is non-empty.
         */
        public String id = "";//服务器照片编号，空表示本地照片
        public String file = "";//[本地]照片文件
        public String url = "";//[远程]照片地址
        public Bitmap bitmap = null;//缩略图
    }
}
