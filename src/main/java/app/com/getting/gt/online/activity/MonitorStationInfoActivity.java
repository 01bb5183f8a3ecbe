/*
 * Builds the station screen from two background requests whose replies come back to mHandler on
 * the main thread. The station reply fills the detail fields, then starts a worker that downloads
 * thumbnails, pairs them two per row and posts them back as message 20; the device reply fills the
 * device list. Captured or picked media return through onActivityResult and are placed into rows
 * by AddLocalMedia. Saving collects the unsaved slots, records them with UploadMediaFile and
 * starts the upload from a thread before closing. mIntent is shared as a launch guard, and
 * mMediaListInfoAdapter is replaced when server media arrive, so code must read that field afresh.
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测站点信息: one monitoring station, opened with {"id": station ID} at request code 100 by the
 * station list, the station map, the dynamic and record grids and the maintenance and inspection
 * grids. Callers only clear their launch guard on return, so no result is set.
 *
 * Shows the station's details and media (GetMonitorStationInfo) and its devices
 * (GetMonitorDeviceList). A device row opens MonitorDeviceInfoActivity. Users with
 * 监测监控_监测一览_监测站点_新增媒体 can add photos and videos, uploaded under the "monitorstation"
 * flag with the station id as sid.
 */
public class MonitorStationInfoActivity extends AppCompatActivity {

    /**
     * Set to "站点信息：" plus the station name once the station reply parses.
     */
    TextView mTitle;
    /**
     * 10, 20 and 30 are Handler message codes. 1000, 1001 and 1100 are activity request codes,
     * viewers use 19 and the station's devices use 100.
     */
    int mGetMonitorStationInfoOperate = 10; //拿站点数据
    int mUpdateMediaListViewOperate = 20;  //更新媒体界面
    int mGetMonitorDeviceListOperate = 30; //拿设备列表
    int mTakePhotoOperate = 1000;//拍照
    int mSelectPhotoOperate = 1001; //选择图片 标记
    int mTakeVideoOperate = 1100;//录像
    /**
     * Compared with getMediaItemCount, which counts filled slots rather than rows. For example, 7
     * full rows plus one half row is 15, and that blocks further adds.
     */
    int mMaxMediaCount = 15;  //媒体最多能发几个
    /**
     * Namespace under which UploadMediaFile stores and uploads this screen's media (sid=station id).
     */
    String mMediaFlag = "monitorstation";
    /**
     * Shown from onCreate until the thumbnail worker or a failed reply closes it; it is reused
     * with its own text while saving.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Launch guard that is non-null while a child activity started here is open. onActivityResult
     * clears it; the video capture and OpenDeviceInfo refuse to launch while it is set.
     */
    private Intent mIntent = null;

    /**
     * Nulled in onDestroy; mHandler treats that null as the sign to drop late replies.
     */
    AppFunction mAppFunction = new AppFunction(this);    //函数文件
    GuideToMap mGuideToMap = new GuideToMap();

    ScrollView mScrollView;
    CustomListView mMediaListView;
    CustomListView mDeviceListView;
    /**
     * Replaced rather than refilled when message 20 arrives, so listeners must go through this
     * field instead of keeping their own reference.
     */
    MediaListInfoAdapter mMediaListInfoAdapter;
    DeviceListInfoAdapter mDeviceListInfoAdapter;

    private Uri mTakeMediaUri = null;  //拍照图片保存的url
    /**
     * The video branch writes the extracted frame here; the photo branch only needs it to be
     * non-null for its result check to pass.
     */
    private Uri mTakePhoneThumbnailUri = null;   //拍摄图片小图的保存地址
    /**
     * Replaced by every popuDialogMsg call; the buttons inside the sheet dismiss whichever one is
     * current.
     */
    private Dialog mPopuDialog = null;  //弹出框
    /**
     * Never null after onCreate; an empty value makes the save throw 站点编号为空.
     */
    String mSelectStationID = "";   //选择站点的ID
    String mStationName = "";   //站点名称

    /**
     * The two requests go out at the very end. Their replies are handled on the main looper, so
     * they can run only after onCreate has finished wiring every view and listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_station_info);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //竖向
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The permission request is asynchronous, so onCreate and the buttons carry on without
        // waiting for the user's answer.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                },1);

        mTitle = (TextView) findViewById(R.id.textview_title);
        mMediaListView = (CustomListView) findViewById(R.id.listview_medialist);
        mDeviceListView = (CustomListView) findViewById(R.id.listview_devicelist);
        mScrollView=(ScrollView) findViewById(R.id.scrollview_inputlist);

        // The station id from the "id" extra is used in both requests and as the upload record key.
        mSelectStationID = getIntent().getStringExtra("id");
        // A missing extra becomes an empty string, so every later length check sees a non-null
        // value.
        if(mSelectStationID == null) mSelectStationID = "";
        // Without the add-media right, the media buttons and their captions are hidden and the
        // ScrollView takes the freed space.
        if(!UserRight.HaveRight(UserRight.RightName.监测监控_监测一览_监测站点_新增媒体))
        {
            ((ImageView)findViewById(R.id.imageview_line)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.frame_mediaoperate)).setVisibility(View.GONE);
            ((LinearLayout)findViewById(R.id.frame_mediaoperatetext)).setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)mScrollView.getLayoutParams();
            p.setMargins(p.leftMargin,p.topMargin,p.rightMargin,0);
            mScrollView.setLayoutParams(p);
        }

        // Empty until the station reply arrives, so the media buttons never meet a null adapter.
        mMediaListInfoAdapter = new MediaListInfoAdapter(new ArrayList<MediaListInfo>());
        mMediaListView.setAdapter(mMediaListInfoAdapter);

        // Stays up until the station thumbnail worker closes it, or until any reply reports
        // failure through arg1 < 0.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        //关闭按钮事件
        (findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonitorStationInfoActivity.this.finish();
            }
        });
        //设备列表：进入设备信息
        mDeviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDeviceListInfoAdapter is assigned only when the device reply parses. Before
                // that the list has no rows to click, so this never reads a null adapter.
                DeviceListInfo info = (DeviceListInfo) mDeviceListInfoAdapter.getItem(position);
                OpenDeviceInfo(info);
            }
        });
        //文件
        (findViewById(R.id.imageview_file)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The limit is checked only when the picker opens; the picked image is later added
                // by AddLocalMedia without a second check.
                if (getMediaItemCount() >= mMaxMediaCount) {
                    Toast.makeText(MonitorStationInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                    return;
                }
                // The result arrives with request code 1001, whose branch in onActivityResult
                // resolves the returned URI to a file path.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, mSelectPhotoOperate);
            }
        });
        //照片和视频
        (findViewById(R.id.imageview_photoandvideo)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Bottom sheet with return, photo and video choices; the same count limit is
                // checked again inside the photo and video handlers.
                View mediaTypeSelect = View.inflate(MonitorStationInfoActivity.this, R.layout.popumenu_taskmediatypeselect, null);
                mediaTypeSelect.findViewById(R.id.imageview_mediatype_return).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // mPopuDialog is assigned by popuDialogMsg after these listeners are
                        // built, but it is already set by the time a tap can happen.
                        mPopuDialog.dismiss();
                    }
                });
                mediaTypeSelect.findViewById(R.id.imageview_phototype).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The sheet is dismissed first, so the toast or the camera appears over
                        // the page itself.
                        mPopuDialog.dismiss();
                        if (getMediaItemCount() >= mMaxMediaCount) {
                            Toast.makeText(MonitorStationInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                        } else {
                            //拍照逻辑
                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!mediaPath.exists()) mediaPath.mkdirs();
                            File file = new File(mediaPath, CommonFunction.getRandomNo() + ".jpg");
                            // A random name is used, and any existing file of that name is deleted
                            // so the camera writes a fresh file.
                            if (file.exists()) file.delete();
                            // The camera writes through the FileProvider URI; the file URI is kept
                            // so onActivityResult can turn it back into a path.
                            mTakeMediaUri = Uri.fromFile(file);
                            Uri realtakeMediaUri = FileProvider.getUriForFile(MonitorStationInfoActivity.this,"app.com.getting.gt.online.android.fileprovider",file);
                            //保存小图的相册地址
                            File imageFile = new File(getExternalCacheDir(), CommonFunction.getRandomNo()+ ".jpg");
                            if (imageFile.exists()) imageFile.delete();
                            mTakePhoneThumbnailUri = Uri.fromFile(imageFile);
                            //开始拍照
                            Intent intentBc = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intentBc.putExtra(MediaStore.EXTRA_OUTPUT, realtakeMediaUri);
                            // The result returns with code 1000, and the photo branch checks that
                            // the file now exists.
                            startActivityForResult(intentBc, mTakePhotoOperate);
                        }
                    }
                });
                mediaTypeSelect.findViewById(R.id.imageview_videotype).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        mPopuDialog.dismiss();
                        if (getMediaItemCount() >= mMaxMediaCount) {
                            Toast.makeText(MonitorStationInfoActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
                        } else {
                            //录像逻辑
                            File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                            if (!mediaPath.exists()) mediaPath.mkdirs();
                            String fileName = CommonFunction.getRandomNo() +".mp4";
                            File file = new File(mediaPath, fileName);
                            if (file.exists()) file.delete();
                            mTakeMediaUri = Uri.fromFile(file);
                            //保存小图的相册地址
                            File imageFile = new File(getExternalCacheDir(), CommonFunction.getRandomNo()+ ".jpg");
                            if (imageFile.exists()) imageFile.delete();
                            mTakePhoneThumbnailUri = Uri.fromFile(imageFile);
                            // Only this launch checks the guard; while another child activity is
                            // open it shows the busy toast and launches nothing.
                            if(mIntent == null)
                            {
                                mIntent = new Intent(MonitorStationInfoActivity.this, CameraActivity.class);
                                // 获取Bundle
                                Bundle bundle = new Bundle();
                                // 传递路径参数
                                bundle.putString( "path" , mediaPath.getAbsolutePath());
                                // CameraActivity gets the directory and the file name separately.
                                // The video branch of onActivityResult then looks for exactly that
                                // file through mTakeMediaUri.
                                bundle.putString("filename", fileName);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, mTakeVideoOperate);
                            }else{
                                Toast.makeText(MonitorStationInfoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                // Shows the sheet and stores it in mPopuDialog, which the three listeners above
                // rely on.
                popuDialogMsg(MonitorStationInfoActivity.this, mediaTypeSelect);
            }
        });
        //保存
        (findViewById(R.id.imageview_savemedia)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try{
                    // Payload shape for the local store, for example
                    // {"rows":[{"type":"video","file":"…/a.mp4","smallfile":"…/b.jpg"}]}.
                    JSONArray mediainfos = new JSONArray();
                    // Walks every row and checks slot 1 and then slot 2, so entries keep their
                    // on-screen order.
                    for(int index = 0; index < mMediaListInfoAdapter.getCount(); index++)
                    {
                        MediaListInfo item = (MediaListInfo)mMediaListInfoAdapter.getItem(index);
                        // Only new local items, with an empty id, are sent. Videos send their
                        // thumbnail path as smallfile; pictures send an empty one.
                        if(item.id1.length() < 1 && item.type1.equals("picture"))
                        {
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type1);
                            mediainfo.put("file",item.file1);
                            mediainfo.put("smallfile","");
                            mediainfos.put(mediainfo);
                        }else if(item.id1.length() < 1 && item.type1.equals("video")){
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type1);
                            mediainfo.put("file",item.file1);
                            mediainfo.put("smallfile",item.smallfile1);
                            mediainfos.put(mediainfo);
                        }
                        if(item.id2.length() < 1 && item.type2.equals("picture"))
                        {
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type2);
                            mediainfo.put("file",item.file2);
                            mediainfo.put("smallfile","");
                            mediainfos.put(mediainfo);
                        }else if(item.id2.length() < 1 && item.type2.equals("video")){
                            JSONObject mediainfo = new JSONObject();
                            mediainfo.put("type",item.type2);
                            mediainfo.put("file",item.file2);
                            mediainfo.put("smallfile",item.smallfile2);
                            mediainfos.put(mediainfo);
                        }
                    }

                    // With nothing new to upload, the screen simply closes.
                    if(mediainfos.length() < 1){
                        MonitorStationInfoActivity.this.finish();
                        return;
                    }
                    // This check comes after the empty case, so a screen with nothing new closes
                    // even without a station id.
                    if(mSelectStationID.length() < 1) throw new Exception("站点编号为空");
                    mLoadDataProgress.showProgress("正在上传站点资料，请稍候");
                    //上传媒体文件
                    JSONObject uploadrows = new JSONObject();
                    // Wraps the entries under "rows", the shape passed to AddMediaUploadIDColl.
                    uploadrows.put("rows",mediainfos);
                    //保存到本地配置，失败则报错
                    if(!UploadMediaFile.AddMediaUploadIDColl(MonitorStationInfoActivity.this,mMediaFlag,mSelectStationID,uploadrows.toString())) throw new Exception("无法保存本地配置信息");
                    //开启上传成功，退出
                    new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            try{
                                sleep(3000);
                                //开始上传
                                UploadMediaFile.BeginUpload(MonitorStationInfoActivity.this,mMediaFlag,mSelectStationID);
                                sleep(1000);
                                mLoadDataProgress.closeProgress();
                                MonitorStationInfoActivity.this.finish();
                            }catch (Exception ecr){ecr.printStackTrace();}
                        }
                    }.start();
                }catch (Exception e){
                    // Reached on JSON errors, a missing station id or a failed local save; the
                    // screen stays open with the media intact.
                    mLoadDataProgress.closeProgress();
                    Toast.makeText(MonitorStationInfoActivity.this, "媒体信息提交失败，信息："+e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Both requests run in parallel on separate threads. Each URL is formatted with the
        // encrypted login id and the station id, and each reply comes back with its operate code
        // as msg.what.
        GetInterfaceData(mGetMonitorStationInfoOperate, String.format(ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL, CommonFunction.EncryptLoginID(),mSelectStationID));
        GetInterfaceData(mGetMonitorDeviceListOperate, String.format(ConstantDefine.GETMONITORDEVICELIST_FUNC_URL, CommonFunction.EncryptLoginID(),mSelectStationID));
    }

    /**
     * Handles three cases: photo (1000), gallery (1001) and video (1100). Whatever the request
     * code, the two capture URIs are reset at the end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning activity clears the launch guard.
        mIntent = null;
        //拍照
        if ((requestCode == mTakePhotoOperate )&& (mTakeMediaUri != null) && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK) {
            File filephoto = new File(mTakeMediaUri.getPath());
            if (!filephoto.exists())
            {
                Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = filephoto.getAbsolutePath();
                // The full-size decoded bitmap is kept in the row as its preview; pictures carry
                // an empty smallfile and a duration of 0.
                Bitmap bitmap = BitmapFactory .decodeFile(fileName);
                AddLocalMedia("picture", fileName, "", bitmap, 0);
            }
            //相册
        }else if(requestCode == mSelectPhotoOperate && resultCode == RESULT_OK && data != null){
            //获取图片
            Uri uri = data.getData();
            String imagePath = null;
            if (DocumentsContract.isDocumentUri(this, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id such as "image:42" splits into "42", which gives the
                    // selection "_id=42" against the external images table.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    try {
                        // The downloads provider uses a numeric document id. A non-numeric id
                        // throws NumberFormatException, which is caught and leaves imagePath null.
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
            // An unresolved path or a missing file ends in the failure toast, and no row is added.
            if (imagePath == null || !(new File(imagePath)).exists())
            {
                Toast.makeText(this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = new File(imagePath).getAbsolutePath();
                Bitmap bitmap = BitmapFactory .decodeFile(fileName);
                AddLocalMedia("picture", fileName, "", bitmap, 0);
            }
            //录像
        }else if(requestCode == mTakeVideoOperate && (mTakeMediaUri != null) && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK){
            File filevideo = new File(mTakeMediaUri.getPath());
            if (!filevideo.exists())
            {
                Toast.makeText(this, "获取视频操作失败", Toast.LENGTH_LONG).show();
            }else{
                String fileName = mTakeMediaUri.getPath();
                // The first frame becomes the preview and is saved as the thumbnail uploaded as
                // smallfile.
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(fileName);
                // The frame is both the row's preview bitmap and the image saved as the thumbnail
                // file.
                Bitmap bitmap = media.getFrameAtTime();
                try {
                    media.release();
                    FileOutputStream fos2=new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                    // The frame is written as a JPEG at quality 100. A null frame or a write error
                    // is only logged, and the row is still added with the thumbnail path.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos2);
                    fos2.flush();
                    fos2.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // smallfile is the thumbnail path, and the duration is in whole seconds from
                // getMediaDuration.
                AddLocalMedia("video", filevideo.getAbsolutePath(), new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath(), bitmap, getMediaDuration(fileName));
            }
        }
        // The URIs are cleared so a later, unrelated result cannot reuse stale capture paths.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    /**
     * Puts a new local picture or video into slot 2 of the last row when it is free, else into a
     * new row, then scrolls to the bottom.
     */
    private void AddLocalMedia(String type, String file, String smallfile, Bitmap bitmap, int totalvideosecond)
    {
        // A new row is needed when there are no rows or the last row's slot 2 is taken. For
        // example, rows (A,B) plus C become (A,B),(C,-), while a single row (A,-) plus C becomes
        // (A,C).
        boolean new1 = false;
        if (mMediaListInfoAdapter.getCount() < 1) { //一个都没有，直接放
            new1 = true;
        } else if (((MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1)).type2.length() > 0) { //另起一行
            new1 = true;
        }
        if (new1) {
            ArrayList<MediaListInfo> mDatas = new ArrayList<>();
            MediaListInfo mediaListInfo = new MediaListInfo();
            // An empty id marks the item as unsaved, which both the save button and the remove
            // icons look for.
            mediaListInfo.id1 = "";
            mediaListInfo.type1 = type;
            mediaListInfo.url1 = "";
            mediaListInfo.file1 = file;
            mediaListInfo.smallfile1 = smallfile;
            mediaListInfo.bitmap1 = bitmap;
            mediaListInfo.totalvideosecond1 = totalvideosecond;
            mDatas.add(mediaListInfo);
            // addNewData appends to the adapter's own list and notifies the list view.
            mMediaListInfoAdapter.addNewData(mDatas);
        } else {
            MediaListInfo mediaListInfo = (MediaListInfo) mMediaListInfoAdapter.getItem(mMediaListInfoAdapter.getCount() - 1);
            mediaListInfo.id2 = "";
            mediaListInfo.type2 = type;
            mediaListInfo.url2 = "";
            mediaListInfo.file2 = file;
            mediaListInfo.smallfile2 = smallfile;
            mediaListInfo.bitmap2 = bitmap;
            mediaListInfo.totalvideosecond2 = totalvideosecond;
            // The row object changed in place, so only a redraw is needed.
            mMediaListInfoAdapter.notifyDataSetChanged();
        }
        // The list height is recomputed from the screen width after each change, so the new row
        // becomes visible.
        mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
        //滚动到最下方
        mScrollView.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);  //滚动到底部
            }
        });
    }

    /**
     * mHandler treats the nulled mAppFunction as the signal to drop replies that arrive later. The
     * thumbnail worker catches the exceptions these nulls can cause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mMediaListInfoAdapter = null;
        mDeviceListInfoAdapter = null;
    }

    //打开设备信息
    private void OpenDeviceInfo(DeviceListInfo info)
    {
        // Guarded by mIntent. The device screen is opened with request code 100, and
        // onActivityResult clears the guard when it returns.
        if(mIntent == null){
            mIntent = new Intent(MonitorStationInfoActivity.this, MonitorDeviceInfoActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", info.id);
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, 100);
        }else{
            Toast.makeText(MonitorStationInfoActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    //打开图片
    public void PlayPhoto(final String filepath) {
        // Sets the guard without checking it. It is called both from click listeners and from the
        // download thread in OpenPhoto.
        mIntent = new Intent(MonitorStationInfoActivity.this, PlayPhotoActivity.class);
        // 获取Bundle
        Bundle bundle = new Bundle();
        // 传递路径参数
        bundle.putString("file", filepath);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //打开视频
    public void PlayVideo(final String filepath) {
        // The "Url" extra holds either a local file path or the server URL passed by OpenVideo.
        mIntent = new Intent(MonitorStationInfoActivity.this, PlayVideoActivity.class);
        // 获取Bundle
        Bundle bundle = new Bundle();
        // 传递路径参数
        bundle.putString("Url", filepath);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    //得到视频的时长(返回秒，最少1秒)
    private int getMediaDuration(String filepath)
    {
        // Returns whole seconds rounded down, with at least 1. For example, 2500 ms gives 2 and
        // 800 ms gives 0, which becomes 1. If preparing fails, the error is only logged.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(filepath);
            mediaPlayer.prepare();
        } catch (IOException exr) {
            exr.printStackTrace();
        } catch (Exception ecr) {
            ecr.printStackTrace();
        }
        int duration = (int)(Math.floor(mediaPlayer.getDuration()/1000.0));
        mediaPlayer.release();
        if(duration < 1) duration = 1;
        return duration;
    }

    //媒体个数（每行最多两个）
    private int getMediaItemCount() {
        // Counts non-empty types. For example, rows (A,B),(C,D),(E,-) give 5.
        int count = 0;
        for (int index = 0; index < mMediaListInfoAdapter.getCount(); index++) {
            MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(index);
            if (item.type1.length() > 0) count++;
            if (item.type2.length() > 0) count++;
        }
        return count;
    }

    /**
     * Reads the _data column of the first matching row. It returns null when the query gives no
     * cursor or no rows.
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

    //拨打电话：号码为空时隐藏图标
    private void SetDialIcon(int iconId, final String mobile)
    {
        // INVISIBLE keeps the icon's space so the layout does not shift. ACTION_DIAL opens the
        // dialer with the number filled in and places no call itself.
        ImageView icon = (ImageView)findViewById(iconId);
        if(mobile.length() < 1) {
            icon.setVisibility(View.INVISIBLE);
        }else{
            icon.setVisibility(View.VISIBLE);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent phoneintent = new Intent(Intent.ACTION_DIAL);
                    phoneintent.setData(Uri.parse("tel:"+mobile));
                    startActivity(phoneintent);
                }
            });
        }
    }

    //姓名：电话，缺一项时去掉冒号
    private String JoinNameMobile(String name, String mobile)
    {
        // Examples: "A" and "123" give "A：123", "A" and "" give "A", and two empty values give "".
        String info = name+"："+mobile;
        if(name.length()<1 || mobile.length()<1)
        {
            info = info.replace("：","");
        }
        return info;
    }

    //下载打开线上图片
    private void OpenPhoto(final String file, final String url)
    {
        // Only local items have a file path. Server items are downloaded into gtOnline/images on
        // each tap, and nothing opens if DownloadUrlFile returns an empty name.
        if(file.length()>0)
        {   //直接打开
            PlayPhoto(file);
        }else{
            //是未同步，下载到本地
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File mediaPath = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                    if (!mediaPath.exists()) mediaPath.mkdirs();
                    //DownloadFile
                    String downloadfilename= mAppFunction.DownloadUrlFile(url, mediaPath.getAbsolutePath());
                    //打开图片
                    if (downloadfilename.length() > 0) {
                        PlayPhoto(new File(mediaPath, downloadfilename).getAbsolutePath());
                    }
                }
            }).start();
        }
    }

    //打开本地或线上视频
    private void OpenVideo(String file, String url)
    {
        try{
            // A local path is preferred; otherwise the server URL is handed to the player as is.
            PlayVideo(file.length()>0?file:url);
        }catch(Exception ecr){
            Toast.makeText(MonitorStationInfoActivity.this, "播放视频失败，信息："+ecr.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so addNewData and removeItem change that list
     * itself.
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
            final MediaListInfo info = mData.get(position);
            // A new view is inflated on every call, ignoring the recycled one, so all listeners
            // below are rebound each time a row is drawn.
            final View view1 = View.inflate(MonitorStationInfoActivity.this, R.layout.item_browsemedialist, null);
            // Station media are pictures and videos only, two per row.
            ((RelativeLayout)view1.findViewById(R.id.frame_picture)).setVisibility(View.VISIBLE);
            ((RelativeLayout)view1.findViewById(R.id.frame_voice)).setVisibility(View.GONE);

            // A picture hides the play icon and the duration. It is clickable only when its bitmap
            // exists, so a thumbnail that failed to download leaves the slot inert.
            if (info.type1.equals("picture")) { //图片
                ((ImageView) view1.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.GONE);
                ((TextView) view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.GONE);
                if(info.bitmap1 != null)  //有本地图片
                {
                    ((ImageView)view1.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                    ((ImageView)view1.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenPhoto(info.file1, info.url1);
                        }
                    });
                }
            } else if (info.type1.equals("video")) { //视频
                ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).setVisibility(View.VISIBLE);
                ((TextView)view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.VISIBLE);
                if(info.bitmap1 != null){  //有本地图片
                    ((ImageView)view1.findViewById(R.id.imageview_picture1)).setImageBitmap(info.bitmap1);
                    String totalvideoseconds = String.valueOf(info.totalvideosecond1);
                    // Seconds are shown as 0:ss, for example 7 becomes "0:07″" and 45 becomes
                    // "0:45″".
                    if(info.totalvideosecond1 < 10) {
                        totalvideoseconds = "0" + totalvideoseconds;
                    }
                    ((TextView)view1.findViewById(R.id.textview_videoduration1)).setText("0:"+ totalvideoseconds +"″");
                    ((ImageView)view1.findViewById(R.id.imageview_picture1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).callOnClick();
                        }
                    });
                    ((ImageView)view1.findViewById(R.id.imageview_vedioplay1)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenVideo(info.file1, info.url1);
                        }
                    });
                }else{
                    ((TextView)view1.findViewById(R.id.textview_videoduration1)).setVisibility(View.INVISIBLE);
                }
            }

            if (info.type2.equals("picture")) { //图片
                ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
                if(info.bitmap2 != null){  //有本地图片
                    ((ImageView)view1.findViewById(R.id.imageview_picture2)).setImageBitmap(info.bitmap2);
                    ((ImageView)view1.findViewById(R.id.imageview_picture2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenPhoto(info.file2, info.url2);
                        }
                    });
                }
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
                            ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).callOnClick();
                        }
                    });
                    ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OpenVideo(info.file2, info.url2);
                        }
                    });
                }else{
                    ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.INVISIBLE);
                }
            } else {
                ((ImageView)view1.findViewById(R.id.imageview_vedioplay2)).setVisibility(View.GONE);
                ((TextView)view1.findViewById(R.id.textview_videoduration2)).setVisibility(View.GONE);
            }
            //未保存的媒体可删除（两次点击）
            ((ImageView)view1.findViewById(R.id.imageview_remove)).setVisibility(View.GONE);
            ((ImageView)view1.findViewById(R.id.imageview_remove1)).setVisibility(View.GONE);
            ((ImageView)view1.findViewById(R.id.imageview_remove2)).setVisibility(View.GONE);
            // Deleting takes two taps. The first sets begindelete1 and redraws with the
            // seconddelete icon; the second tap removes the item.
            if(info.id1.length() < 1 && info.type1.length() > 0){
                ((ImageView)view1.findViewById(R.id.imageview_remove1)).setImageDrawable(getDrawable(info.begindelete1?R.drawable.seconddelete:R.drawable.onedelete));
                ((ImageView)view1.findViewById(R.id.imageview_remove1)).setVisibility(View.VISIBLE);
                ((ImageView)view1.findViewById(R.id.imageview_remove1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if( info.begindelete1){
                            // If slot 2 is empty the whole row goes. Otherwise slot 2 moves into
                            // slot 1, including its armed flag, and slot 2 is emptied.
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
            if(info.id2.length() < 1 && info.type2.length() > 0){
                ((ImageView)view1.findViewById(R.id.imageview_remove2)).setImageDrawable(getDrawable(info.begindelete2?R.drawable.seconddelete:R.drawable.onedelete));
                ((ImageView)view1.findViewById(R.id.imageview_remove2)).setVisibility(View.VISIBLE);
                ((ImageView)view1.findViewById(R.id.imageview_remove2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Slot 2 is cleared in place and the row stays, so the next local item
                        // fills it again through AddLocalMedia.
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
            return view1;
        }

        /**
         * Appends to the shared list; any exception is only logged.
         */
        public void addNewData(List<MediaListInfo> data) {
            try{
                mData.addAll(data);
                notifyDataSetChanged(); //通知 listview刷新数据
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        public void removeItem(int position)
        {
            mData.remove(position);
            notifyDataSetChanged();
            // The height is recomputed because the row count shrank.
            mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
        }
    }

    private class DeviceListInfoAdapter extends BaseAdapter {
        private List<DeviceListInfo> mData;

        public DeviceListInfoAdapter(List<DeviceListInfo> data) {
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
            final DeviceListInfo info = mData.get(position);
            final View view1 = View.inflate(MonitorStationInfoActivity.this, R.layout.item_monitor_station_info_device, null);
            // Codes 1 to 13 have their own icons, anything else shows device14 (as in the grids).
            int[] deviceIcons = new int[]{R.drawable.device1, R.drawable.device2, R.drawable.device3, R.drawable.device4,
                    R.drawable.device5, R.drawable.device6, R.drawable.device7, R.drawable.device8, R.drawable.device9,
                    R.drawable.device10, R.drawable.device11, R.drawable.device12, R.drawable.device13};
            // For example, code 5 reads index 4, which is device5, while 0 or 20 show device14.
            int icon = (info.devicetypecode >= 1 && info.devicetypecode <= 13) ? deviceIcons[info.devicetypecode - 1] : R.drawable.device14;
            ((ImageView)view1.findViewById(R.id.imageview_devicetype)).setImageDrawable(getDrawable(icon));
            ((TextView)view1.findViewById(R.id.textview_devicename)).setText(info.name);
            ((TextView)view1.findViewById(R.id.textview_installpos)).setText(info.installpos);
            return view1;
        }
    }

    /**
     * One picture or video from the server before pairing into rows.
     */
    public class MediaPicAndVideoTempInfo {
        public String id = "";
        public String url = "";
        public String type = "";
        public Bitmap bitmap  = null;
        public int totalvideosecond = 0;
    }

    /**
     * One media row with up to two pictures or videos, in slots 1 and 2. An empty type marks an
     * empty slot; an empty id marks a local file not yet uploaded.
     */
    public class MediaListInfo {
        /**
         * Holds the server MNo; it stays empty for local items until an upload replaces the
         * screen.
         */
        public String id1 = "";
        public String file1 = "";
        public String url1 = "";
        public String type1 = "";
        public Bitmap bitmap1 = null;
        public int totalvideosecond1 = 0;
        public String smallfile1 = "";
        /**
         * Armed by the first tap on remove1; a second tap while it is true deletes the item.
         */
        private Boolean begindelete1 = false;

        public String id2 = "";
        public String file2 = "";
        public String url2 = "";
        public String type2 = "";
        public Bitmap bitmap2 = null;
        public int totalvideosecond2 = 0;
        public String smallfile2 = "";
        private Boolean begindelete2 = false;
    }

    /**
     * One device of the station (GetMonitorDeviceList row).
     */
    public class DeviceListInfo {
        /**
         * Passed as the "id" extra to MonitorDeviceInfoActivity.
         */
        public String id = "";
        public String name = "";
        public int devicetypecode = 0;
        public String installpos = "";
    }

    /**
     * Runs on the main looper. The message codes are 10 (station), 20 (media rows from the worker)
     * and 30 (devices), and arg1 < 0 means failure.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A reply arriving after onDestroy is dropped.
            if (mAppFunction == null) return;
            // On failure, obj holds the text shown in the toast, whichever request it came from.
            if (msg.arg1 < 0) {
                if(mLoadDataProgress.isShow())
                {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(MonitorStationInfoActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            if(mGetMonitorStationInfoOperate == msg.what) {
                try {
                    final JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    //填数据
                    mStationName = jsonObject.getString("Name");
                    mTitle.setText("站点信息："+mStationName);
                    //设置站点位置
                    double[] gt84 = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    LatLng latLngTo = new LatLng(jsonObject.getDouble("La"),jsonObject.getDouble("Lo"));
                    LatLng latLngMy = new LatLng(gt84[0],gt84[1]);
                    double distancem = AMapUtils.calculateLineDistance(latLngTo, latLngMy);
                    // Below 1000 m the distance is shown in whole metres, otherwise in km with one
                    // decimal. For example, 850.4 gives "850m" and 1234 gives "1.2km".
                    String distanceShow = distancem <1000?((new DecimalFormat("0")).format(distancem)+"m"):((new DecimalFormat("0.0")).format(distancem/1000)+"km");
                    ((TextView)findViewById(R.id.textview_name)).setText(mStationName+"("+distanceShow+")");  //站点名称
                    (findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try{
                                // Reads the name and coordinates again from the captured reply
                                // when tapped; StartGuide takes longitude before latitude.
                                mGuideToMap.StartGuide(MonitorStationInfoActivity.this, jsonObject.getString("Name"),jsonObject.getDouble("Lo"),jsonObject.getDouble("La"));
                            }catch(Exception ecr)
                            {
                                ecr.printStackTrace();
                                Log.e("Robin", ""+ecr.getMessage());
                            }
                        }
                    });

                    // Monitored object: codes 1 to 7 select distype00 to distype06, others mine.
                    int[] objectIcons = new int[]{R.drawable.distype00, R.drawable.distype01, R.drawable.distype02, R.drawable.distype03,
                            R.drawable.distype04, R.drawable.distype05, R.drawable.distype06};
                    // For example, code 3 shows distype02, while 0 or 8 show mine.
                    int objectCode = jsonObject.getInt("MonitorObjectCode");
                    ((ImageView)findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(
                            (objectCode >= 1 && objectCode <= 7) ? objectIcons[objectCode - 1] : R.drawable.mine));

                    ((TextView)findViewById(R.id.textview_location)).setText(jsonObject.getString("BelongTown")+jsonObject.getString("Location"));  //站点位置
                    String buildtime = jsonObject.getString("BuildTime");
                    // Characters 0–3, 5–6, 8–9 and 11–15 are taken as year, month, day and hh:mm.
                    // Shorter strings are shown unchanged.
                    if(buildtime.length() >= 16){
                        buildtime = buildtime.substring(0,4)+"年"+buildtime.substring(5,7)+"月"+buildtime.substring(8,10)+"日"+" "+buildtime.substring(11,16);
                    }
                    ((TextView)findViewById(R.id.textview_buildtime)).setText(buildtime);  //建设时间
                    ((TextView)findViewById(R.id.textview_monitortype)).setText(jsonObject.getString("MonitorType"));  //监测类型
                    ((TextView)findViewById(R.id.textview_constructunit)).setText(jsonObject.getString("ConstructUnit"));  //建设单位
                    ((TextView)findViewById(R.id.textview_constructinfo)).setText(JoinNameMobile(jsonObject.getString("ConChargeName"), jsonObject.getString("ConChargeMobile")));
                    // Each phone icon hides when its number is empty.
                    SetDialIcon(R.id.imageview_constructmobile, jsonObject.getString("ConChargeMobile"));
                    ((TextView)findViewById(R.id.textview_contmcunit)).setText(jsonObject.getString("ContMCUnit"));  //维护单位
                    ((TextView)findViewById(R.id.textview_contmcinfo)).setText(JoinNameMobile(jsonObject.getString("ContMCName"), jsonObject.getString("ContMCMobile")));
                    SetDialIcon(R.id.imageview_contmcmobile, jsonObject.getString("ContMCMobile"));
                    ((TextView)findViewById(R.id.textview_maintaininfo)).setText(JoinNameMobile(jsonObject.getString("MaintainName"), jsonObject.getString("MaintainMobile")));
                    SetDialIcon(R.id.imageview_maintainmobile, jsonObject.getString("MaintainMobile"));

                    //下载图片
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                List<MediaPicAndVideoTempInfo> tempData = new ArrayList<MediaPicAndVideoTempInfo>();
                                //处理图片（小图与大图按序号对应）
                                JSONArray picturerows1 = jsonObject.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                // Entry i of PictureSmallPicRows is used as the thumbnail of
                                // PictureRows entry i. If the small list is shorter, the lookup
                                // throws and the whole media build is abandoned.
                                JSONArray picturerows2 = jsonObject.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < picturerows1.length(); index++) {
                                    JSONObject mediaInfoPic = picturerows1.getJSONObject(index);
                                    MediaPicAndVideoTempInfo model = new MediaPicAndVideoTempInfo();
                                    model.id = mediaInfoPic.getString("MNo");
                                    model.type = "picture";
                                    model.url = mediaInfoPic.getString("Url");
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
                                final List<MediaListInfo> datas = new ArrayList<>();
                                //两个一行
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
                                //更新界面
                                Message msg = mHandler.obtainMessage();
                                msg.what = mUpdateMediaListViewOperate;
                                msg.obj = datas;
                                // arg1 = 1 lets the message pass the failure check in
                                // handleMessage.
                                msg.arg1 = 1;
                                mHandler.sendMessage(msg);
                            }catch (Exception ecr){
                                ecr.printStackTrace();
                            }
                            // The progress closes one second later whether or not the media list
                            // was built.
                            try{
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
                    e.printStackTrace();
                    if(mLoadDataProgress.isShow())
                    {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(MonitorStationInfoActivity.this, "读取站点信息出错", Toast.LENGTH_LONG).show();
                }
            } else if(mUpdateMediaListViewOperate == msg.what){
                // Covers a message that arrives after onDestroy has nulled the adapter.
                if(mMediaListInfoAdapter == null) return;
                // Server media go first; anything the user already added locally stays after them.
                List<MediaListInfo> datas = (List<MediaListInfo>) msg.obj;
                List<MediaListInfo> localdatas = new ArrayList<>();
                for(int index = 0; index < mMediaListInfoAdapter.getCount(); index++)
                {
                    localdatas.add((MediaListInfo) mMediaListInfoAdapter.getItem(index));
                }
                // Server rows come first, followed by the rows the user added meanwhile. The same
                // local row objects are reused, so half-filled rows and armed deletes keep their
                // state.
                datas.addAll(localdatas);
                // A fresh adapter over the merged list; the save button and AddLocalMedia read it
                // through the field.
                mMediaListInfoAdapter = new MediaListInfoAdapter(datas);
                mMediaListView.setAdapter(mMediaListInfoAdapter);
                //设置数据的长度
                mAppFunction.SetCustomListViewHeight(mMediaListView,getWindowManager().getDefaultDisplay().getWidth());
                //滚动到顶部
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_UP);  //滚动到顶部
                    }
                });
            } else if(mGetMonitorDeviceListOperate == msg.what){
                try {
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // The field is read as text and then parsed, which works whether the server
                    // sends a JSON array or a string holding one.
                    JSONArray deviceRows = new JSONArray(jsonObject.getString("MonitorDeviceRows"));
                    List<DeviceListInfo> datas = new ArrayList<DeviceListInfo>();
                    for (int i = 0; i < deviceRows.length(); i++) {
                        JSONObject row = deviceRows.getJSONObject(i);
                        DeviceListInfo model = new DeviceListInfo();
                        model.id = row.getString("ID");
                        model.name = row.getString("Name");
                        model.devicetypecode = row.getInt("DeviceTypeCode");
                        model.installpos = row.getString("InstallPos");
                        datas.add(model);
                    }
                    ((TextView)findViewById(R.id.textview_devicecount)).setText("监测设备("+String.valueOf(datas.size())+")");
                    mDeviceListInfoAdapter = new DeviceListInfoAdapter(datas);
                    mDeviceListView.setAdapter(mDeviceListInfoAdapter);
                    //设置数据的长度
                    mAppFunction.SetCustomListViewHeight(mDeviceListView,getWindowManager().getDefaultDisplay().getWidth());
                }catch(Exception e){
                    e.printStackTrace();
                    Toast.makeText(MonitorStationInfoActivity.this, "读取设备列表出错", Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    //调用线程
    protected void GetInterfaceData(int operate, String url) {
        // Each call gets its own thread, so the station and device replies can arrive in either
        // order.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    protected void popuDialogMsg(Context context, View view) {
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window win = mPopuDialog.getWindow();
        // The width is set to MATCH_PARENT (-1) and the height to WRAP_CONTENT (-2), with the
        // sheet anchored to the bottom and given a slide animation style.
        win.setLayout(-1, -2);
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
}
