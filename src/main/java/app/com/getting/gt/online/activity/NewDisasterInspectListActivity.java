/*
 * Shows a worklist of risk points in two tabs, not yet inspected and already inspected, and lets
 * the user record an inspection with a time, a description, deformation checkboxes, photos, video
 * and voice. Each network call runs on a background thread and posts its reply to mHandler, which
 * picks a branch by comparing Message.what with the operation codes held in fields; a negative
 * arg1 marks failure. The list reply is split by inspection state and sorted by distance, then
 * paged ten rows at a time by posting each page's GNo values to fetch detail rows. Captured media
 * collect in MediaListInfoAdapter and are queued through UploadMediaFile and uploaded in the
 * background once the inspection record is accepted. Location fixes from the AMap client update
 * the shared coordinates and the distance shown to the selected point.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.text.method.KeyListener;
import android.view.KeyEvent;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.CustomListView;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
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
 * Implements RefreshListView.IReflashListener, so the two lists call onReflashData on
 * pull-to-refresh and onAppendData when more rows are wanted.
 */
public class NewDisasterInspectListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {
    /**
     * Operation codes travel as Message.what from the service threads back to mHandler, and the
     * 1000-series codes are request codes for startActivityForResult; every code must stay
     * distinct because both dispatchers match on equality alone.
     */
    int mGetListOperate = 10;
    int mNoInspectGetDetailOperate = 20;
    int mAlreadyInspectGetDetailOperate = 30;
    int mGetSingleDisasterInfoOperate = 40;
    int mGetSingleCutSlopeInfoOperate = 50;
    int mAddInspectInfoOperte = 60;
    int mGetInspectInfoOperate = 90;
    int mUpdateMediaListViewOperate = 100;
    int mTakePhotoOperate = 1000;
    int mSelectPhotoOperate = 1001;
    int mTakeVideoOperate = 1100;
    int mTakeVoiceOperate = 1200;
    /**
     * Voice clip length in seconds that maps to the full base width of the voice bar in
     * MediaListInfoAdapter.getView; a 60-second clip fills the base width and a 30-second clip
     * half of it.
     */
    int mRecordVoiceLength = 60;
    int mRecordVideoLength = 30;
    /**
     * Each add-media entry point refuses to start when the media adapter already holds this many
     * items, so a form never passes 15 entries through the buttons.
     */
    int mMaxMediaCount = 15;
    /**
     * Key passed with mSelectPID to every UploadMediaFile call, so the stored pending-upload
     * record is found again under the same flag and point ID.
     */
    String mMediaFlag = "inspect";
    LoadDataProgress mLoadDataProgress = null;
    TextView mTitle;
    LinearLayout mInspectListFrame;
    RelativeLayout mNoInspectFrame;
    RelativeLayout mAlreadyInspectFrame;
    TextView mNoInspectTitle;
    TextView mAlreadyInspectTitle;
    ImageView mNoInspectLine;
    ImageView mAlreadyInspectLine;
    private Intent mIntent = null;
    RefreshListView mNoInspectListView = null;
    RefreshListView mAlreadyInspectListView = null;
    NoInspectListInfoAdapter mNoInspectAdapter;
    AlreadyInspectListInfoAdapter mAlreadyInspectAdapter;
    ProgressBar mNoInspectFootProgressBar;
    TextView mNoInspectFootTextView;
    ProgressBar mAlreadyInspectFootProgressBar;
    TextView mAlreadyInspectFootTextView;
    /**
     * Holds every not-yet-inspected row from the latest list reply, sorted by Distance, while the
     * adapter holds only the pages fetched so far; it is null between a pull-to-refresh and the
     * next list reply.
     */
    JSONArray mNoInspectJSONArry;
    int mNoInspectTotalPageCount = 0;
    /**
     * Page index is 1-based: page n covers array indices (n-1)*mPerPageCount up to
     * n*mPerPageCount-1, so page 2 with 10 per page covers indices 10 to 19.
     */
    int mNoInspectCurrentPageIndex = 0;
    JSONArray mAlreadyInspectJSONArry;
    int mAlreadyInspectTotalPageCount = 0;
    int mAlreadyInspectCurrentPageIndex = 0;
    /**
     * Page size used both to slice the sorted arrays and to decide whether the footer reports that
     * no rows are left.
     */
    int mPerPageCount = 10;
    Boolean mIsLoading = true;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    RelativeLayout mBeginInspectFrame;
    TextView mInspectTime;
    EditText mInspectDescribe;
    CheckBox mDeformation1;
    CheckBox mDeformation2;
    CheckBox mDeformation3;
    CheckBox mDeformation4;
    CheckBox mDeformation5;
    CheckBox mDeformation6;
    CheckBox mDeformation7;
    CheckBox mDeformation8;
    ImageView mAddPicture;
    ImageView mSelectPicture;
    ImageView mAddVideo;
    ImageView mAddVoice;
    CustomListView mMediaListView;
    MediaListInfoAdapter mMediaListInfoAdapter;
    /**
     * File URI of the capture target, set by TakePhoto, TakeCamera and TakeVoice before launching,
     * read back in onActivityResult and then cleared there.
     */
    private Uri mTakeMediaUri = null;
    /**
     * Thumbnail file in the external cache directory; only the video result writes to it, yet the
     * photo result also requires it to be non-null.
     */
    private Uri mTakePhoneThumbnailUri = null;
    TextView mAddDisplayDistance;
    TextView mModifyDisplayDistance;
    Button mInspectOK;
    ScrollView mScrollView;
    /**
     * True when the form was opened from the not-inspected list, so submit posts a new record;
     * false when it shows an existing record, so submit only queues newly added local media.
     */
    Boolean mIsAddNewNodify = true;
    String mPID = "";
    /**
     * Coordinates of the selected point taken from its list row; onLocationChanged passes them
     * through TransLoLaUtil.gps84_To_Gcj02 before measuring the distance to the device.
     */
    double mSelectPointLo = 0;
    double mSelectPointLa = 0;
    /**
     * ID of the selected inspection row; it is sent as pid when submitting and is the key of the
     * pending-upload record, while mSelectGeoNo drives the detail lookup.
     */
    String mSelectPID = "";
    String mSelectDisType = "";
    String mSelectGeoNo = "";
    /**
     * Collect the id and type of deleted media items that carry a server id; fresh lists are
     * created each time a row is opened.
     */
    ArrayList<String> mDeleteMediaIDColl = null;
    ArrayList<String> mDeleteMediaTypeColl = null;
    /**
     * Original key listener of the description field, saved in onCreate so the field can be made
     * read-only with a null listener for existing records and editable again for a new one.
     */
    KeyListener mStoredKeylistener;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Runs on every location fix, at the 30-second interval set in onCreate; it refreshes the
     * shown inspection time, stores the fix in the shared ConstantDefine coordinates and shows the
     * distance to the selected point.
     */
    public AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            String timename = DateUtil.GetCurrentTime();
            // Keeps the first 16 characters of DateUtil's time string; a shorter string would
            // throw here.
            mInspectTime.setText(timename.substring(0, 16));
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    // Absolute values go into the shared ConstantDefine fields that the list
                    // sorting, the item-click location check and the submission all read.
                    ConstantDefine._longitude = Math.abs(amapLocation.getLongitude());
                    ConstantDefine._latitude = Math.abs(amapLocation.getLatitude());
                    double[] pointlola = TransLoLaUtil.gps84_To_Gcj02(mSelectPointLa, mSelectPointLo);
                    // calculateLineDistance returns metres, measured between the device fix and
                    // the selected point after conversion.
                    double distance = AMapUtils.calculateLineDistance(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude), new LatLng(pointlola[0], pointlola[1]));
                    String distancestring;
                    // Below 1000 m the raw value is appended unrounded with the metre unit;
                    // otherwise it is shown in kilometres with one decimal, so 2345 m gives 2.3
                    // with the kilometre unit.
                    if (distance < 1000) {
                        distancestring = distance + "米";
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        distancestring = decimalFormat.format(distance / 1000) + "千米";
                    }
                    mAddDisplayDistance.setText("您现在距离目的地" + distancestring);
                } else {
                    // A failing fix shows the text that AMapLocationError maps its error code to,
                    // while a null location is ignored without notice.
                    Toast.makeText(NewDisasterInspectListActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(amapLocation.getErrorCode()), Toast.LENGTH_LONG).show();
                }
            }
        }
    };
    /**
     * Bound to the main looper, so replies posted by the service threads and by the media-loading
     * thread are handled on the UI thread, where views may be touched.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Any negative arg1 is treated as failure for every operation: only the list operation
            // stops both refresh spinners, the progress dialog closes if shown, and the reply text
            // is toasted.
            if (message.arg1 < 0) {
                if (mGetListOperate == message.what) {
                    mNoInspectListView.reflashComplete();
                    mAlreadyInspectListView.reflashComplete();
                }

                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetListOperate == message.what) {
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(message.obj.toString());
                    }
                    // The current fix is converted with gcj02_To_Gps84 so it can be compared with
                    // the server coordinates; index 0 is used as latitude and index 1 as
                    // longitude.
                    double[] pointlola = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    JSONObject jsonObjectResult = new JSONObject(message.obj.toString());
                    // Both arrays are rebuilt on each list reply, so rows from an earlier reply
                    // never linger in either tab.
                    mNoInspectJSONArry = new JSONArray();
                    mAlreadyInspectJSONArry = new JSONArray();
                    JSONArray jsonArray = new JSONArray(jsonObjectResult.getString("InspectPointInfoRows"));
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject json = jsonArray.getJSONObject(index);
                        // Rows whose AlreadyInspect equals the fixed marker text go to the
                        // inspected array; any other value, including other text, places the row
                        // in the not-inspected array.
                        if (json.getString("AlreadyInspect").equals("已巡检")) {
                            mAlreadyInspectJSONArry.put(json);
                        } else {
                            mNoInspectJSONArry.put(json);
                        }
                    }
                    for (int index = 0; index < mAlreadyInspectJSONArry.length(); index++) {
                        JSONObject json = mAlreadyInspectJSONArry.getJSONObject(index);
                        double distince = 0;
                        // Distance is computed only when both converted coordinates are positive;
                        // with no fix yet every row gets 0 and the order then depends on how
                        // JsonSort treats equal keys.
                        if (pointlola[1] > 0 && pointlola[0] > 0) {
                            distince = AMapUtils.calculateLineDistance(new LatLng(json.getDouble("La"), json.getDouble("Lo")), new LatLng(pointlola[0], pointlola[1]));
                        }
                        json.put("Distance", distince);
                    }
                    // JsonSort reorders the array on the Distance key, and all paging below
                    // follows that order rather than the reply order.
                    mAlreadyInspectJSONArry = mAppFunction.JsonSort(mAlreadyInspectJSONArry, "Distance");
                    for (int index = 0; index < mNoInspectJSONArry.length(); index++) {
                        JSONObject json = mNoInspectJSONArry.getJSONObject(index);
                        json.put("Distance", (pointlola[1] > 0 && pointlola[0] > 0) ? AMapUtils.calculateLineDistance(new LatLng(json.getDouble("La"), json.getDouble("Lo")), new LatLng(pointlola[0], pointlola[1])) : 0.0);
                    }
                    mNoInspectJSONArry = mAppFunction.JsonSort(mNoInspectJSONArry, "Distance");
                    // Titles are updated before paging starts, then both tabs restart at page 1
                    // and request the detail rows of their first page.
                    updateTitleCount();
                    mAlreadyInspectCurrentPageIndex = 1;
                    mNoInspectCurrentPageIndex = 1;
                    refreshInspectPointList(REFRESHTYPE.ALL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Refresh spinners stop whether or not parsing succeeded, so a malformed reply
                // still ends the pull-to-refresh state.
                mNoInspectListView.reflashComplete();
                mAlreadyInspectListView.reflashComplete();
                // The progress dialog closes from a worker thread after two seconds, whether or
                // not the detail replies have arrived.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            } else if (mNoInspectGetDetailOperate == message.what) {
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    ArrayList<NoInspectListInfo> listInfoLs = new ArrayList<NoInspectListInfo>();
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("DangerPointRows"));
                    // Walks the slice in sorted order, so the list order follows distance and not
                    // the order of the detail reply; the inner loop stops at the first matching
                    // GNo.
                    for (int index = (mNoInspectCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mNoInspectCurrentPageIndex; index++) {
                        if (index >= mNoInspectJSONArry.length()) {
                            break;
                        }
                        // Every key read here must exist, because getString and getDouble throw
                        // JSONException and the catch then drops the whole page.
                        String gno = mNoInspectJSONArry.getJSONObject(index).getString("GNo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            if (gno.equals(json.getString("GNo"))) {
                                NoInspectListInfo item = new NoInspectListInfo();
                                item.id = mNoInspectJSONArry.getJSONObject(index).getString("ID");
                                item.geono = gno;
                                item.name = json.getString("Name");
                                item.lo = mNoInspectJSONArry.getJSONObject(index).getDouble("Lo");
                                item.la = mNoInspectJSONArry.getJSONObject(index).getDouble("La");
                                item.distince = mNoInspectJSONArry.getJSONObject(index).getDouble("Distance");
                                // The four address parts are joined with no separator between
                                // them.
                                item.address = json.getString("BelongCounty") + json.getString("BelongTown") + json.getString("BelongVillage") + json.getString("GroupName");
                                item.distype = mNoInspectJSONArry.getJSONObject(index).getString("DisType");
                                item.ctime = mNoInspectJSONArry.getJSONObject(index).getString("CTime");
                                item.etime = mNoInspectJSONArry.getJSONObject(index).getString("ETime");
                                listInfoLs.add(item);
                                break;
                            }
                        }
                    }
                    // The first page creates and attaches the adapter; later pages append to it,
                    // which is why a refresh sets the adapter to null beforehand.
                    if (null == mNoInspectAdapter) {
                        mNoInspectAdapter = new NoInspectListInfoAdapter(listInfoLs);
                        mNoInspectListView.setAdapter(mNoInspectAdapter);
                    } else {
                        mNoInspectAdapter.addNewData(listInfoLs);
                    }
                    // Footer state comes from comparing the page end with the array length: with
                    // 23 rows, page 2 ends at 20 and keeps the loading text, while page 3 ends at
                    // 30 and shows that no more rows exist.
                    if (mPerPageCount * mNoInspectCurrentPageIndex >= mNoInspectJSONArry.length()) {
                        mNoInspectFootProgressBar.setVisibility(View.GONE);
                        mNoInspectFootTextView.setText("没有更多的数据");
                    } else {
                        mNoInspectFootProgressBar.setVisibility(View.VISIBLE);
                        mNoInspectFootTextView.setText("正在加载数据");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (mAlreadyInspectGetDetailOperate == message.what) {
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    ArrayList<AlreadyInspectListInfo> listInfoLs = new ArrayList<AlreadyInspectListInfo>();
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("DangerPointRows"));
                    // Slice bounds come from mAlreadyInspectCurrentPageIndex, so that index must
                    // be set before refreshInspectPointList posts the request.
                    for (int index = (mAlreadyInspectCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mAlreadyInspectCurrentPageIndex; index++) {
                        if (index >= mAlreadyInspectJSONArry.length()) {
                            break;
                        }
                        String gno = mAlreadyInspectJSONArry.getJSONObject(index).getString("GNo");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);
                            if (gno.equals(json.getString("GNo"))) {
                                AlreadyInspectListInfo item = new AlreadyInspectListInfo();
                                item.id = mAlreadyInspectJSONArry.getJSONObject(index).getString("ID");
                                item.geono = gno;
                                item.name = json.getString("Name");
                                item.lo = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("Lo");
                                item.la = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("La");
                                item.distince = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("Distance");
                                item.address = json.getString("BelongCounty") + json.getString("BelongTown") + json.getString("BelongVillage") + json.getString("GroupName");
                                item.distype = mAlreadyInspectJSONArry.getJSONObject(index).getString("DisType");
                                item.ctime = mAlreadyInspectJSONArry.getJSONObject(index).getString("CTime");
                                item.etime = mAlreadyInspectJSONArry.getJSONObject(index).getString("ETime");
                                // These two keys are read only for inspected rows; if either is
                                // missing the JSONException drops the whole page.
                                item.inspectuser = mAlreadyInspectJSONArry.getJSONObject(index).getString("DutyRealName");
                                item.inspectusermobile = mAlreadyInspectJSONArry.getJSONObject(index).getString("DutyMobile");
                                listInfoLs.add(item);
                                break;
                            }
                        }
                    }
                    // The adapter is created when null, which happens on the first page, after a
                    // refresh and after a submission resets it.
                    if (null == mAlreadyInspectAdapter) {
                        mAlreadyInspectAdapter = new AlreadyInspectListInfoAdapter(listInfoLs);
                        mAlreadyInspectListView.setAdapter(mAlreadyInspectAdapter);
                    } else {
                        mAlreadyInspectAdapter.addNewData(listInfoLs);
                    }
                    // Footer rule matches the not-inspected tab: once the page end reaches the
                    // array length the spinner hides.
                    if (mPerPageCount * mAlreadyInspectCurrentPageIndex >= mAlreadyInspectJSONArry.length()) {
                        mAlreadyInspectFootProgressBar.setVisibility(View.GONE);
                        mAlreadyInspectFootTextView.setText("没有更多的数据");
                    } else {
                        mAlreadyInspectFootProgressBar.setVisibility(View.VISIBLE);
                        mAlreadyInspectFootTextView.setText("正在加载数据");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (mGetSingleDisasterInfoOperate == message.what) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    // An empty DisasterPointRows array throws here, and the catch resets mIntent
                    // so later launches are not blocked.
                    ConstantDefine._transJSONObject = new JSONArray(jsonObject.getString("DisasterPointRows")).getJSONObject(0);
                    mIntent = new Intent(NewDisasterInspectListActivity.this, DisasterPositionActivity.class);
                    startActivityForResult(mIntent, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mIntent = null;
                }
            } else if (mGetSingleCutSlopeInfoOperate == message.what) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(message.obj.toString());
                    ConstantDefine._transJSONObject = new JSONArray(jsonObject.getString("CutSlopePointRows")).getJSONObject(0);
                    mIntent = new Intent(NewDisasterInspectListActivity.this, CutslopePositionActivity.class);
                    String hostname = ConstantDefine._transJSONObject.getString("HostName");
                    // Trailing semicolons are removed but at least one character always remains,
                    // so a value with two trailing semicolons loses both while a lone semicolon is
                    // kept.
                    while (hostname.length() > 1 && hostname.endsWith(";")) {
                        hostname = hostname.substring(0, hostname.length() - 1);
                    }
                    String hostphone = ConstantDefine._transJSONObject.getString("HostPhone");
                    while (hostphone.length() > 1 && hostphone.endsWith(";")) {
                        hostphone = hostphone.substring(0, hostphone.length() - 1);
                    }
                    String hostmovephone = ConstantDefine._transJSONObject.getString("HostMovePhone");
                    while (hostmovephone.length() > 1 && hostmovephone.endsWith(";")) {
                        hostmovephone = hostmovephone.substring(0, hostmovephone.length() - 1);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("hostname", hostname);
                    bundle.putString("hostphone", hostphone);
                    bundle.putString("hostmovephone", hostmovephone);
                    // This extra is always the string true when the cut-slope screen is opened
                    // from here.
                    bundle.putString("notifyorinspect", "true");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mIntent = null;
                }
            } else if (mAddInspectInfoOperte == message.what) {
                if (message.obj.toString().equals("1")) {
                    // With no media the record is done; otherwise every item is serialised with
                    // type, file and smallfile into a rows array for the upload queue.
                    if (mMediaListInfoAdapter.getCount() < 1) {
                        Toast.makeText(NewDisasterInspectListActivity.this, "信息提交成功", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            JSONArray mediainfoarray = new JSONArray();
                            for (int index = 0; index < mMediaListInfoAdapter.getCount(); index++) {
                                MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(index);
                                JSONObject json = new JSONObject();
                                json.put("type", item.type);
                                json.put("file", item.file);
                                json.put("smallfile", item.smallfile);
                                mediainfoarray.put(json);
                            }
                            //新线程上传媒体数据
                            JSONObject retJson = new JSONObject();
                            retJson.put("rows", mediainfoarray);
                            // The rows are saved through UploadMediaFile.AddMediaUploadIDColl
                            // under flag and point ID before the upload thread starts; if saving
                            // fails the exception skips the upload.
                            if (!UploadMediaFile.AddMediaUploadIDColl(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID, retJson.toString())) {
                                throw new Exception("无法保存本地配置信息");
                            }
                            Toast.makeText(NewDisasterInspectListActivity.this, "后台提交媒体信息，请不要关闭【风险巡检】", Toast.LENGTH_LONG).show();
                            // Upload starts on its own thread after a three-second pause, reading
                            // the record just saved under the same flag and ID.
                            Thread uploadFiles = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(3000);
                                        UploadMediaFile.BeginUpload(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            uploadFiles.start();
                        } catch (Exception ex) {
                            Toast.makeText(NewDisasterInspectListActivity.this, "信息提交成功，但媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            // After the media queue fails the record still counts as submitted,
                            // and the flag is cleared so any later submit from this form only
                            // queues media.
                            mIsAddNewNodify = false;
                        }
                    }
                    // Moves the submitted row locally instead of reloading the list: it is
                    // appended to the end of the inspected array, not re-sorted, and removed from
                    // the not-inspected array and adapter.
                    try {
                        for (int index = 0; index < mNoInspectJSONArry.length(); index++) {
                            JSONObject json = mNoInspectJSONArry.getJSONObject(index);
                            if (json.getString("ID").equals(mSelectPID)) {
                                mAlreadyInspectJSONArry.put(json);
                                mNoInspectJSONArry.remove(index);
                                break;
                            }
                        }
                        // removeItem matches by ID, so only the first row with mSelectPID leaves
                        // the visible list.
                        mNoInspectAdapter.removeItem(mSelectPID);
                        updateTitleCount();
                        // The inspected tab restarts at page 1, and the adapter is set to null so
                        // the detail reply builds a new list rather than appending page 1 to the
                        // old rows.
                        mAlreadyInspectCurrentPageIndex = 1;
                        mAlreadyInspectAdapter = null;
                        refreshInspectPointList(REFRESHTYPE.ALREADYNOTIFY);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The form closes only on success, so after a failure the user can resubmit
                    // with the same entries.
                    mBeginInspectFrame.setVisibility(View.GONE);
                    mInspectListFrame.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(NewDisasterInspectListActivity.this, "信息提交失败，错误代码：" + message.obj.toString(), Toast.LENGTH_LONG).show();
                }
                // The progress dialog closes one second later on a worker thread, on both success
                // and failure.
                Thread hideprogress = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                hideprogress.start();
            } else if (mGetInspectInfoOperate == message.what) {
                try {
                    if (message.arg1 < 0) {
                        Toast.makeText(NewDisasterInspectListActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    JSONObject json = new JSONObject(message.obj.toString());
                    // Only the first 16 characters of ITime are shown; a shorter value throws and
                    // the form is not opened.
                    mInspectTime.setText(json.getString("ITime").substring(0, 16));
                    mInspectDescribe.setText(json.getString("Describe"));
                    String deformation = json.getString("Deform");
                    // Each checkbox is ticked when its label occurs anywhere in Deform, which
                    // matches the semicolon-joined string the submit button builds from the same
                    // labels.
                    if (deformation.indexOf("拉张裂缝") >= 0) {
                        mDeformation1.setChecked(true);
                    } else {
                        mDeformation1.setChecked(false);
                    }
                    if (deformation.indexOf("地面隆起") >= 0) {
                        mDeformation2.setChecked(true);
                    } else {
                        mDeformation2.setChecked(false);
                    }
                    if (deformation.indexOf("剪切裂缝") >= 0) {
                        mDeformation3.setChecked(true);
                    } else {
                        mDeformation3.setChecked(false);
                    }
                    if (deformation.indexOf("剥、坠落") >= 0) {
                        mDeformation4.setChecked(true);
                    } else {
                        mDeformation4.setChecked(false);
                    }
                    if (deformation.indexOf("树木歪斜") >= 0) {
                        mDeformation5.setChecked(true);
                    } else {
                        mDeformation5.setChecked(false);
                    }
                    if (deformation.indexOf("地面沉降") >= 0) {
                        mDeformation6.setChecked(true);
                    } else {
                        mDeformation6.setChecked(false);
                    }
                    if (deformation.indexOf("建筑变形") >= 0) {
                        mDeformation7.setChecked(true);
                    } else {
                        mDeformation7.setChecked(false);
                    }
                    if (deformation.indexOf("冒渗混水") >= 0) {
                        mDeformation8.setChecked(true);
                    } else {
                        mDeformation8.setChecked(false);
                    }
                    double lo = json.getDouble("Lo");
                    double la = json.getDouble("La");
                    double ilo = json.getDouble("ILo");
                    double ila = json.getDouble("ILa");
                    // Distance between the point position Lo and La and the recorded inspection
                    // position ILo and ILa, shown with the same metre and kilometre rule as the
                    // location listener.
                    double distance = AMapUtils.calculateLineDistance(new LatLng(la, lo), new LatLng(ila, ilo));
                    String distancestring;
                    if (distance < 1000) {
                        distancestring = distance + "米";
                    } else {
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        distancestring = decimalFormat.format(distance / 1000) + "千米";
                    }
                    mModifyDisplayDistance.setText("巡检位置相距隐患点" + distancestring);
                    //判断是否可以编辑巡检
                    if (DateUtil.IsOver24Hource(json.getString("ITime"), DateUtil.GetCurrentTime(), 24)) {
                        // When DateUtil.IsOver24Hource reports ITime more than 24 hours back, the
                        // add-media buttons hide and the button turns into a Return button;
                        // otherwise editing stays available.
                        EnabledEditInspectInfo(false);
                    } else {
                        EnabledEditInspectInfo(true);
                    }
                    // Opening an existing record always selects the media-only submit path.
                    mIsAddNewNodify = false;
                    mInspectListFrame.setVisibility(View.INVISIBLE);
                    mBeginInspectFrame.setVisibility(View.VISIBLE);
                    // Thumbnails are fetched on a worker thread because GetBitmap is given a URL;
                    // the adapter is built there and a message asks the UI thread to attach it.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ArrayList<MediaListInfo> item = new ArrayList<>();
                                // Each media array is paired index by index with its small-picture
                                // array; if the small array is shorter, the JSON access throws and
                                // no media list is attached.
                                JSONArray videoarr = json.getJSONObject("VideoRows").getJSONArray("MediaInfoRows");
                                JSONArray videosmallarr = json.getJSONObject("VideoSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < videoarr.length(); index++) {
                                    JSONObject obj = videoarr.getJSONObject(index);
                                    MediaListInfo mediaListInfo = new MediaListInfo();
                                    mediaListInfo.id = obj.getString("MNo");
                                    mediaListInfo.type = "video";
                                    mediaListInfo.second = obj.getInt("Length");
                                    mediaListInfo.url = obj.getString("Url");
                                    mediaListInfo.bitmap = mAppFunction.GetBitmap(videosmallarr.getJSONObject(index).getString("Url"));
                                    item.add(mediaListInfo);
                                }
                                JSONArray picturearr = json.getJSONObject("PictureRows").getJSONArray("MediaInfoRows");
                                JSONArray picturesmallarr = json.getJSONObject("PictureSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < picturearr.length(); index++) {
                                    JSONObject obj = picturearr.getJSONObject(index);
                                    MediaListInfo mediaListInfo = new MediaListInfo();
                                    mediaListInfo.id = obj.getString("MNo");
                                    mediaListInfo.type = "picture";
                                    mediaListInfo.url = obj.getString("Url");
                                    mediaListInfo.bitmap = mAppFunction.GetBitmap(picturesmallarr.getJSONObject(index).getString("Url"));
                                    item.add(mediaListInfo);
                                }
                                JSONArray voicearr = json.getJSONObject("VoiceRows").getJSONArray("MediaInfoRows");
                                JSONArray voicesmalllarr = json.getJSONObject("VoiceSmallPicRows").getJSONArray("MediaInfoRows");
                                for (int index = 0; index < voicearr.length(); index++) {
                                    JSONObject obj = voicearr.getJSONObject(index);
                                    MediaListInfo mediaListInfo = new MediaListInfo();
                                    mediaListInfo.id = obj.getString("MNo");
                                    mediaListInfo.type = "voice";
                                    mediaListInfo.second = obj.getInt("Length");
                                    mediaListInfo.url = obj.getString("Url");
                                    mediaListInfo.bitmap = mAppFunction.GetBitmap(voicesmalllarr.getJSONObject(index).getString("Url"));
                                    item.add(mediaListInfo);
                                }
                                // The adapter field is assigned on this worker thread, and the UI
                                // thread reads it when the update message arrives.
                                mMediaListInfoAdapter = new MediaListInfoAdapter(item);
                                Message msg = mHandler.obtainMessage();
                                msg.what = mUpdateMediaListViewOperate;
                                msg.obj = "";
                                msg.arg1 = 1;
                                mHandler.sendMessage(msg);
                                // Waits two seconds after posting the update before closing the
                                // progress dialog.
                                Thread.sleep(2000);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        }
                    }).start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (mUpdateMediaListViewOperate == message.what) {
                mMediaListView.setAdapter(mMediaListInfoAdapter);
                refreshListView();
            }
        }
    };
    MediaPlayer mMediaPlayer;

    /**
     * Sets up layout, permissions, views, the location client and every listener, then requests
     * the worklist; the progress dialog shown here is closed by the list reply branch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar and locks portrait orientation, so the activity never handles a
        // rotation.
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_new_disaster_inspect_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //如果Android版本为5.0以上，设置状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        //动态获取GPS权限
        String[] permissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_SETTINGS
        };
        // The permission request is asynchronous and its result is not handled here; until
        // location is granted and a fix arrives, item clicks on the not-inspected list are
        // refused.
        ActivityCompat.requestPermissions(this, permissions, 1);
        mTitle = findViewById(R.id.textview_title);
        mInspectListFrame = findViewById(R.id.frame_inspectlist);
        mAlreadyInspectFrame = findViewById(R.id.frame_alreadyinspectlist);
        mNoInspectFrame = findViewById(R.id.frame_noinspectlist);
        mAlreadyInspectListView = findViewById(R.id.listview_alreadyinspectlist);
        mNoInspectListView = findViewById(R.id.listview_noinspectlist);
        mAlreadyInspectTitle = findViewById(R.id.textview_alreadyinspect);
        mNoInspectTitle = findViewById(R.id.textview_noinspect);
        mAlreadyInspectLine = findViewById(R.id.imageview_alreadyinspect);
        mNoInspectLine = findViewById(R.id.imageview_noinspect);
        // Two separate footer views are inflated because one view can be the footer of only one
        // list.
        View footView = this.getLayoutInflater().inflate(R.layout.footview_hint, null);
        mNoInspectFootProgressBar = footView.findViewById(R.id.listview_footview_progressBar);
        mNoInspectFootTextView = footView.findViewById(R.id.listview_footview_textview);
        View footView2 = this.getLayoutInflater().inflate(R.layout.footview_hint, null);
        mAlreadyInspectFootProgressBar = footView2.findViewById(R.id.listview_footview_progressBar);
        mAlreadyInspectFootTextView = footView2.findViewById(R.id.listview_footview_textview);
        mBeginInspectFrame = findViewById(R.id.frame_begininspect);
        mInspectTime = findViewById(R.id.textview_inspecttime);
        mInspectDescribe = findViewById(R.id.edittext_describe);
        mDeformation1 = findViewById(R.id.checkbox_def1);
        mDeformation2 = findViewById(R.id.checkbox_def2);
        mDeformation3 = findViewById(R.id.checkbox_def3);
        mDeformation4 = findViewById(R.id.checkbox_def4);
        mDeformation5 = findViewById(R.id.checkbox_def5);
        mDeformation6 = findViewById(R.id.checkbox_def6);
        mDeformation7 = findViewById(R.id.checkbox_def7);
        mDeformation8 = findViewById(R.id.checkbox_def8);
        mAddPicture = findViewById(R.id.imageview_addpicture);
        mSelectPicture = findViewById(R.id.imageview_selectpicture);
        mAddVideo = findViewById(R.id.imageview_addvideo);
        mAddVoice = findViewById(R.id.imageview_addvoice);
        mMediaListView = findViewById(R.id.listview_medialist);
        mAddDisplayDistance = findViewById(R.id.textview_addstatusdistance);
        mModifyDisplayDistance = findViewById(R.id.textview_modifystatusdistance);
        mInspectOK = findViewById(R.id.button_ok);
        mScrollView = findViewById(R.id.scrollview_list);
        // Progress shown before the first request; the list reply branch closes it two seconds
        // after handling the reply.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        mAlreadyInspectListView.setIReflashListener(this);
        mNoInspectListView.setIReflashListener(this);
        // Footers are added before any adapter is set, and each footer keeps its own progress bar
        // and text fields.
        mNoInspectListView.addFooterView(footView);
        mAlreadyInspectListView.addFooterView(footView2);
        // Saved before any setKeyListener(null) call, so the editable listener can be restored
        // later.
        mStoredKeylistener = mInspectDescribe.getKeyListener();
        //定位-----------------------------------------------------------------------
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mLocationListener);
        // High-accuracy mode with a 30-second interval; every fix calls mLocationListener.
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位间隔时间 单位毫秒
        mLocationOption.setInterval(30000);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // Location updates run until onDestroy destroys the client.
        mLocationClient.startLocation();
        //---------------------------------------------------------------------------------
        Button button = this.findViewById(R.id.button_close);
        // Close button: if the form is open a confirmation dialog is shown, otherwise the activity
        // finishes; the back key also routes here.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBeginInspectFrame.getVisibility() == View.VISIBLE) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(NewDisasterInspectListActivity.this);
                    builder.setIcon(R.drawable.systempic);
                    builder.setTitle("确定退出开展巡检界面吗");
                    // Confirm sits on the negative button and cancel on the positive one;
                    // confirming stops any playing voice, discards the media adapter and returns
                    // to the list.
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (mMediaPlayer != null) {
                                    mMediaPlayer.stop();
                                    mMediaPlayer.reset();
                                    mMediaPlayer.release();
                                    mMediaPlayer = null;
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            mMediaListInfoAdapter = null;
                            mBeginInspectFrame.setVisibility(View.GONE);
                            mInspectListFrame.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                } else {
                    finish();
                }
            }
        });
        ImageView guideButton = findViewById(R.id.imageview_browsegeo);
        // Opens the detail screen of the selected point; mIntent acts as a busy flag, so nothing
        // starts while another launched screen has not yet returned a result.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIntent == null) {
                    try {
                        // A type starting with the fixed cut-slope prefix selects the cut-slope
                        // detail service; every other type uses the disaster detail service.
                        if (mSelectDisType.startsWith("削坡建房")) {
                            mLoadDataProgress.showProgress();
                            Thread detailThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // The request is sent from a worker thread after a
                                        // one-second pause, and its reply arrives through mHandler
                                        // under the chosen code.
                                        Thread.sleep(1000);
                                        GetInterfaceData(mGetSingleCutSlopeInfoOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectGeoNo));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            detailThread.start();
                        } else {
                            mLoadDataProgress.showProgress();
                            Thread detailThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        Thread.sleep(1000);
                                        GetInterfaceData(mGetSingleDisasterInfoOperate, String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectGeoNo));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            detailThread.start();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(NewDisasterInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mNoInspectTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyTabClick(SIGNTAB.NONOTIFY);
            }
        });
        mAlreadyInspectTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyTabClick(SIGNTAB.ALREADYNOTIFY);
            }
        });
        // Opens a blank form for a not-yet-inspected point; the item comes from id, which the list
        // takes from the adapter's getItemId, so header rows in the list do not shift it.
        mNoInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Both shared coordinates must exceed 1, which holds only after a successful
                    // fix has been stored, so a form is never opened without a device position.
                    if (ConstantDefine._latitude > 1. && ConstantDefine._longitude > 1.) {
                        NoInspectListInfo item = (NoInspectListInfo) mNoInspectAdapter.getItem((int) id);
                        mSelectPointLa = item.la;
                        mSelectPointLo = item.lo;
                        mSelectPID = item.id;
                        mSelectDisType = item.distype;
                        mSelectGeoNo = item.geono;
                        //获取当前时间
                        String timename = DateUtil.GetCurrentTime();
                        // The time shown is the click time and is refreshed on every later
                        // location fix while the form is open.
                        mInspectTime.setText(timename.substring(0, 16));
                        mInspectDescribe.setText("");
                        mDeformation1.setChecked(false);
                        mDeformation2.setChecked(false);
                        mDeformation3.setChecked(false);
                        mDeformation4.setChecked(false);
                        mDeformation5.setChecked(false);
                        mDeformation6.setChecked(false);
                        mDeformation7.setChecked(false);
                        mDeformation8.setChecked(false);
                        mInspectDescribe.setEnabled(true);
                        mDeformation1.setEnabled(true);
                        mDeformation2.setEnabled(true);
                        mDeformation3.setEnabled(true);
                        mDeformation4.setEnabled(true);
                        mDeformation5.setEnabled(true);
                        mDeformation6.setEnabled(true);
                        mDeformation7.setEnabled(true);
                        mDeformation8.setEnabled(true);
                        mAddDisplayDistance.setText("");
                        mAddDisplayDistance.setVisibility(View.VISIBLE);
                        mModifyDisplayDistance.setVisibility(View.INVISIBLE);
                        TextView distype = NewDisasterInspectListActivity.this.findViewById(R.id.textview_detail_distype);
                        distype.setText("类型：" + item.distype);
                        TextView location = NewDisasterInspectListActivity.this.findViewById(R.id.textview_detail_location);
                        location.setText("地址：" + item.address);
                        ArrayList<MediaListInfo> item2 = new ArrayList<>();
                        // A new empty media adapter per opened form, so media from an earlier
                        // point never carries over.
                        mMediaListInfoAdapter = new MediaListInfoAdapter(item2);
                        mMediaListView.setAdapter(mMediaListInfoAdapter);
                        refreshListView();
                        mDeleteMediaIDColl = new ArrayList<>();
                        // Marks the form as a new record and restores editing: add-media buttons
                        // shown, button tagged Commit and the saved key listener put back.
                        mIsAddNewNodify = true;
                        EnabledEditInspectInfo(true);
                        mInspectDescribe.setEnabled(true);
                        mInspectDescribe.setKeyListener(mStoredKeylistener);
                        // Tapping the description explicitly shows the soft keyboard.
                        mInspectDescribe.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mInspectDescribe, 0);
                            }
                        });
                        // List frame becomes invisible rather than gone, so the list keeps its
                        // layout while the form is shown.
                        mInspectListFrame.setVisibility(View.INVISIBLE);
                        mBeginInspectFrame.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(NewDisasterInspectListActivity.this, "请开启定位权限！", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Opens an existing inspection read-only: progress is shown, the selection fields are set,
        // the description and checkboxes are disabled, and the record is requested; the reply
        // branch then fills and shows the form.
        mAlreadyInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mLoadDataProgress.showProgress();
                try {
                    // Uses id, which is the adapter position, and the already adapter; the catch
                    // closes the progress if anything here throws.
                    AlreadyInspectListInfo item = (AlreadyInspectListInfo) mAlreadyInspectAdapter.getItem((int) id);
                    mSelectPointLa = item.la;
                    mSelectPointLo = item.lo;
                    mSelectPID = item.id;
                    mSelectDisType = item.distype;
                    mSelectGeoNo = item.geono;
                    mAddDisplayDistance.setVisibility(View.INVISIBLE);
                    mModifyDisplayDistance.setVisibility(View.VISIBLE);
                    mModifyDisplayDistance.setText("");
                    mDeleteMediaIDColl = new ArrayList<>();
                    mDeleteMediaTypeColl = new ArrayList<>();
                    mMediaListInfoAdapter = null;
                    TextView distype = NewDisasterInspectListActivity.this.findViewById(R.id.textview_detail_distype);
                    distype.setText("类型：" + item.distype);
                    TextView location = NewDisasterInspectListActivity.this.findViewById(R.id.textview_detail_location);
                    location.setText("地址：" + item.address);
                    mInspectDescribe.setEnabled(false);
                    // Removing the key listener makes the text field reject typing in addition to
                    // being disabled.
                    mInspectDescribe.setKeyListener(null);//使EditText不可编辑
                    mDeformation1.setEnabled(false);
                    mDeformation2.setEnabled(false);
                    mDeformation3.setEnabled(false);
                    mDeformation4.setEnabled(false);
                    mDeformation5.setEnabled(false);
                    mDeformation6.setEnabled(false);
                    mDeformation7.setEnabled(false);
                    mDeformation8.setEnabled(false);
                    //获取巡检点被巡检的详细信息
                    GetInterfaceData(mGetInspectInfoOperate, String.format(ConstantDefine.GETDISASTERINSPECTPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectPID));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            }
        });
        // Submit button: any playing voice is stopped first; a button tagged Return just closes
        // the form, otherwise the entries are validated and sent.
        mInspectOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.stop();
                        mMediaPlayer.reset();
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (mInspectOK.getTag() != null && mInspectOK.getTag().toString().endsWith("Return")) {
                    mMediaListInfoAdapter = null;
                    mBeginInspectFrame.setVisibility(View.GONE);
                    mInspectListFrame.setVisibility(View.VISIBLE);
                } else {
                    String describe = mInspectDescribe.getText().toString();
                    String deform = "";
                    // Labels of ticked checkboxes are joined with semicolons and the trailing one
                    // is removed, so ticking the first and third boxes gives the first label, a
                    // semicolon and the third label.
                    if (mDeformation1.isChecked()) {
                        deform += "拉张裂缝;";
                    }
                    if (mDeformation2.isChecked()) {
                        deform += "地面隆起;";
                    }
                    if (mDeformation3.isChecked()) {
                        deform += "剪切裂缝;";
                    }
                    if (mDeformation4.isChecked()) {
                        deform += "剥、坠落;";
                    }
                    if (mDeformation5.isChecked()) {
                        deform += "树木歪斜;";
                    }
                    if (mDeformation6.isChecked()) {
                        deform += "地面沉降;";
                    }
                    if (mDeformation7.isChecked()) {
                        deform += "建筑变形;";
                    }
                    if (mDeformation8.isChecked()) {
                        deform += "冒渗混水;";
                    }
                    if (deform.length() > 0) {
                        deform = deform.substring(0, deform.length() - 1);
                    }
                    // At least one of description, media or deformation is required; an empty form
                    // only shows a notice.
                    if (describe.length() < 1 && mMediaListInfoAdapter.getCount() < 1 && deform.length() < 1) {
                        Toast.makeText(NewDisasterInspectListActivity.this, "请输入文字信息或上传媒体信息", Toast.LENGTH_LONG).show();
                    } else {
                        // Any running upload is stopped before a new record is posted or media are
                        // queued.
                        UploadMediaFile.StopUpload();
                        if (mIsAddNewNodify) {
                            mLoadDataProgress.showProgress("正在提交巡检信息，请稍候");
                            // The device position is converted back with gcj02_To_Gps84 and sent
                            // as la from index 0 and lo from index 1.
                            double[] pointlola = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                            // The form body is built by plain concatenation of login ID, point ID,
                            // position, deformation and description.
                            PostInterfaceData(mAddInspectInfoOperte, ConstantDefine.ADDDISASTERINSPECTINFO_FUNC_URL, "id=" + CommonFunction.EncryptLoginID() + "&pid=" + mSelectPID +
                                    "&lo=" + String.valueOf(pointlola[1]) + "&la=" + String.valueOf(pointlola[0]) +
                                    "&deform=" + deform + "&describe=" + describe
                            );
                        } else {
                            // Existing record path: only items with an empty id, which are the
                            // locally added ones, are queued, merged with any rows still pending
                            // for the same point, and saved before the upload thread starts.
                            try {
                                JSONArray mediainfoarray = new JSONArray();
                                for (int index = 0; index < mMediaListInfoAdapter.getCount(); index++) {
                                    MediaListInfo item = (MediaListInfo) mMediaListInfoAdapter.getItem(index);
                                    if (item.id.length() < 1) {
                                        JSONObject json = new JSONObject();
                                        json.put("type", item.type);
                                        json.put("file", item.file);
                                        json.put("smallfile", item.smallfile);
                                        mediainfoarray.put(json);
                                    }
                                }
                                if (mediainfoarray.length() > 0) {
                                    //新线程上传媒体数据
                                    //判断是否有未上传的媒体数据
                                    if (UploadMediaFile.IsExistUploadID(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID)) {
                                        //如果存在之前未上传的信息，则将本地的未上传数据也进行合并上传
                                        String retData = UploadMediaFile.GetMediaJsonString(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID);
                                        // Rows left pending from an earlier attempt are appended
                                        // after the new ones, so one upload record covers both.
                                        JSONObject obj = new JSONObject(retData);
                                        JSONArray array = obj.getJSONArray("rows");
                                        for (int index = 0; index < array.length(); index++) {
                                            mediainfoarray.put(array.getJSONObject(index));
                                        }
                                    }
                                    //保存需要上传的数据
                                    JSONObject retJson = new JSONObject();
                                    retJson.put("rows", mediainfoarray);
                                    // Saving replaces the stored record for this flag and point
                                    // with the merged rows; failure skips the upload and shows the
                                    // reason.
                                    if (!UploadMediaFile.AddMediaUploadIDColl(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID, retJson.toString())) {
                                        throw new Exception("无法保存本地配置信息");
                                    }
                                    Toast.makeText(NewDisasterInspectListActivity.this, "后台提交媒体信息，请不要关闭【风险巡检】", Toast.LENGTH_LONG).show();
                                    Thread uploadFiles = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(3000);
                                                UploadMediaFile.BeginUpload(NewDisasterInspectListActivity.this, mMediaFlag, mSelectPID);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    };
                                    uploadFiles.start();
                                }
                            } catch (Exception ex) {
                                Toast.makeText(NewDisasterInspectListActivity.this, "媒体信息提交失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // The form closes after this path whether or not queuing the media
                            // succeeded.
                            mBeginInspectFrame.setVisibility(View.GONE);
                            mInspectListFrame.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        // The four media buttons delegate to their capture or pick methods, and any exception is
        // only logged.
        mAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TakeCamera();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TakePhoto();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mSelectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    SelectPhoto();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        mAddVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    TakeVoice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Media item click: mIntent as busy guard; tapping a playing voice item only stops it,
        // otherwise any playback stops and the item opens by type.
        mMediaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIntent == null) {
                    MediaListInfo info = (MediaListInfo) mMediaListInfoAdapter.getItem(position);
                    if (info.play) {
                        StopVoice();
                        return;
                    }
                    StopVoice();
                    if (info.type.equals("video")) {
                        // Local items open their file directly; server items are first downloaded
                        // into gtOnline/images on a worker thread, and nothing opens if the
                        // download returns an empty name.
                        if (info.file.length() > 0) {
                            PlayVideo(info.file);
                        } else {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File sdcardFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                    String filename = mAppFunction.DownloadUrlFile(info.url, sdcardFile.getAbsolutePath());
                                    if (filename.length() > 0) {
                                        PlayVideo(new File(sdcardFile, filename).getAbsolutePath());
                                    }
                                }
                            });
                            thread.start();
                        }
                    } else if (info.type.equals("picture")) {
                        if (info.file.length() > 0) {
                            PlayPhoto(info.file);
                        } else {
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File sdcardFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                    String filename = mAppFunction.DownloadUrlFile(info.url, sdcardFile.getAbsolutePath());
                                    if (filename.length() > 0) {
                                        PlayPhoto(new File(sdcardFile, filename).getAbsolutePath());
                                    }
                                }
                            });
                            thread.start();
                        }
                    } else {
                        // The play flag is set before any download so the icon switches at once;
                        // PlayVoice clears it when playback ends or fails.
                        info.play = true;
                        refreshListView();
                        if (info.file.length() > 0) {
                            PlayVoice(info.file, info);
                        } else {
                            //下载文件
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    File sdcardFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
                                    String filename = mAppFunction.DownloadUrlFile(info.url, sdcardFile.getAbsolutePath());
                                    if (filename.length() > 0) {
                                        final String voicePath = new File(sdcardFile, filename).getAbsolutePath();
                                        // Playback of the downloaded voice is moved to the UI
                                        // thread through runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                PlayVoice(voicePath, info);
                                            }
                                        });
                                    }
                                }
                            });
                            thread.start();
                        }
                    }
                } else {
                    Toast.makeText(NewDisasterInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both page indexes start at 1 before the first list request, so the detail slices begin
        // at index 0.
        mNoInspectCurrentPageIndex = 1;
        mAlreadyInspectCurrentPageIndex = 1;
        //获取需要巡检的风险点信息
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", "true"));
    }

    /**
     * Handles results of capture, pick and every screen launched from here; the capture URIs are
     * cleared at the end whatever the outcome.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing mIntent first releases the busy guard for every result, including request codes
        // 19 and 100 from the viewer and detail screens.
        mIntent = null;
        // The camera app writes to the FileProvider URI of the same file that mTakeMediaUri names,
        // so its path is read back from the file URI.
        if (requestCode == mTakePhotoOperate && mTakeMediaUri != null && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK) {
            String strdDiskPath = mTakeMediaUri.getPath();
            File srcFile = new File(strdDiskPath);
            if (srcFile.exists()) {
                String strphotopath = srcFile.getAbsolutePath();
                // The full photo is decoded as the list bitmap; a decode failure leaves a null
                // bitmap, which the adapter skips when drawing.
                Bitmap thumbnails = BitmapFactory.decodeFile(strphotopath);
                MediaListInfo items = new MediaListInfo();
                items.id = "";
                items.type = "picture";
                items.file = strphotopath;
                items.bitmap = thumbnails;
                ArrayList<MediaListInfo> infos = new ArrayList<>();
                infos.add(items);
                // addNewData appends and resizes the list; the post then scrolls to the bottom
                // after layout so the new item is visible.
                mMediaListInfoAdapter.addNewData(infos);
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                Toast.makeText(NewDisasterInspectListActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == mSelectPhotoOperate && resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            Uri uri = data.getData();
            if (DocumentsContract.isDocumentUri(this, uri)) {
                //如果是document类型的uri，则通过document id
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // 解析出数字格式的id
                    String id = docId.split(":")[1];
                    // The numeric part of a media document id becomes an _ID selection, so an id
                    // such as image:1234 selects the row with _ID 1234.
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    // The download document id is parsed as a long. A non-numeric id leaves the
                    // path unresolved.
                    try {
                        // The download document id is joined to the public downloads content URI
                        // and that row is queried for its path.
                        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                        imagePath = getImagePath(contentUri, null);
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                //如果是content类型的Uri，则使用普通方式处理
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                //如果是file类型的Uri，直接获取图片路径即可
                imagePath = uri.getPath();
            }
            // Any branch that leaves imagePath null, or a path whose file does not exist, ends in
            // the failure notice.
            File srcFile = imagePath == null ? null : new File(imagePath);
            if (srcFile != null && srcFile.exists()) {
                String strphotopath = srcFile.getAbsolutePath();
                Bitmap thumbnails = BitmapFactory.decodeFile(strphotopath);
                MediaListInfo items = new MediaListInfo();
                items.id = "";
                items.type = "picture";
                items.file = strphotopath;
                items.bitmap = thumbnails;
                ArrayList<MediaListInfo> infos = new ArrayList<>();
                infos.add(items);
                mMediaListInfoAdapter.addNewData(infos);
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                Toast.makeText(NewDisasterInspectListActivity.this, "获取照片操作失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == mTakeVideoOperate && mTakeMediaUri != null && mTakePhoneThumbnailUri != null && resultCode == Activity.RESULT_OK) {
            String strdDiskPath = mTakeMediaUri.getPath();
            File srcFile = new File(strdDiskPath);
            if (srcFile.exists()) {
                //创建视频缩略图
                MediaMetadataRetriever media = new MediaMetadataRetriever();
                media.setDataSource(mTakeMediaUri.getPath());
                Bitmap thumbnails = media.getFrameAtTime();
                try {
                    media.release();
                    FileOutputStream out = new FileOutputStream(new File(mTakePhoneThumbnailUri.getPath()));
                    thumbnails.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                MediaListInfo items = new MediaListInfo();
                items.id = "";
                items.type = "video";
                items.file = srcFile.getAbsolutePath();
                items.smallfile = new File(mTakePhoneThumbnailUri.getPath()).getAbsolutePath();
                items.bitmap = thumbnails;
                // Duration comes from getMediaDuration, which never returns less than 1.
                items.second = getMediaDuration(strdDiskPath);
                ArrayList<MediaListInfo> infos = new ArrayList<>();
                infos.add(items);
                mMediaListInfoAdapter.addNewData(infos);
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                Toast.makeText(NewDisasterInspectListActivity.this, "获取视频操作失败", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == mTakeVoiceOperate && mTakeMediaUri != null && resultCode == Activity.RESULT_OK) {
            String strdDiskPath = mTakeMediaUri.getPath();
            File srcFile = new File(strdDiskPath);
            if (srcFile.exists()) {
                MediaListInfo items = new MediaListInfo();
                items.id = "";
                items.type = "voice";
                items.file = srcFile.getAbsolutePath();
                items.second = getMediaDuration(strdDiskPath);
                ArrayList<MediaListInfo> infos = new ArrayList<>();
                infos.add(items);
                mMediaListInfoAdapter.addNewData(infos);
                mScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            } else {
                Toast.makeText(NewDisasterInspectListActivity.this, "获取语音操作失败", Toast.LENGTH_LONG).show();
            }
        }
        // Both URIs are cleared so a stale target cannot be read by a later, unrelated result.
        mTakeMediaUri = null;
        mTakePhoneThumbnailUri = null;
    }

    /**
     * Releases the voice player and destroys the location client so no further fixes are
     * delivered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mNoInspectJSONArry = null;
        mAlreadyInspectJSONArry = null;
        mNoInspectAdapter = null;
        mAlreadyInspectAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (mLocationClient != null) {
            mLocationClient.onDestroy();//销毁定位客户端。
            mLocationClient = null;
            mLocationOption = null;
        }
    }

    /**
     * Back is routed through the close button so the same confirmation applies when the form is
     * open.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button button = NewDisasterInspectListActivity.this.findViewById(R.id.button_close);
            button.callOnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * After one second, resets both tabs to page 1, drops adapters and arrays, and requests the
     * list again; while the arrays are null, onAppendData does nothing.
     */
    @Override
    public void onReflashData() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mNoInspectCurrentPageIndex = 1;
                mAlreadyInspectCurrentPageIndex = 1;
                mAlreadyInspectAdapter = null;
                mNoInspectAdapter = null;
                mAlreadyInspectJSONArry = null;
                mNoInspectJSONArry = null;
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), "true", "false"));
            }
        }, 1000);
    }

    /**
     * Loads the next page of the visible tab two seconds later, unless the list reply is still
     * awaited or the current page already reaches the end.
     */
    @Override
    public void onAppendData() {
        // With 23 rows and page index 2, the end 20 is below 23, so page 3 is requested and covers
        // indices 20 to 22.
        if (mNoInspectFrame.getVisibility() == View.VISIBLE) {
            // No request is made once the current page already reaches the end of the array, or
            // while the list reply is still awaited.
            if (mNoInspectJSONArry == null || mPerPageCount * mNoInspectCurrentPageIndex >= mNoInspectJSONArry.length()) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mNoInspectCurrentPageIndex++;
                    refreshInspectPointList(REFRESHTYPE.NONOTIFY);
                }
            }, 2000);
        } else {
            if (mAlreadyInspectJSONArry == null || mPerPageCount * mAlreadyInspectCurrentPageIndex >= mAlreadyInspectJSONArry.length()) {
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlreadyInspectCurrentPageIndex++;
                    refreshInspectPointList(REFRESHTYPE.ALREADYNOTIFY);
                }
            }, 2000);
        }
    }

    /**
     * Starts the system camera for a photo saved under gtOnline/images with a random name, once
     * the media limit check passes.
     */
    public void TakePhoto() {
        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
            Toast.makeText(NewDisasterInspectListActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
            return;
        }
        File imageDiskFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
        if (!imageDiskFile.exists()) {
            imageDiskFile.mkdirs();
        }
        //创建保存磁盘照片的文件
        File diskImage = new File(imageDiskFile, CommonFunction.getRandomNo() + ".jpg");
        if (diskImage.exists()) {
            diskImage.delete();
        }
        // The file URI is kept for reading back the result, while the camera app receives a
        // FileProvider content URI for the same file.
        mTakeMediaUri = Uri.fromFile(diskImage);
        Uri sysImageUri = FileProvider.getUriForFile(NewDisasterInspectListActivity.this, "app.com.getting.gt.online.android.fileprovider", diskImage);
        //创建照片缩略图文件
        File diskThumbnails = new File(getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
        if (diskThumbnails.exists()) {
            diskThumbnails.delete();
        }
        // A thumbnail file is prepared because the photo result requires this URI to be non-null.
        mTakePhoneThumbnailUri = Uri.fromFile(diskThumbnails);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //拍摄的照片保存到指定的文件
        intent.putExtra(MediaStore.EXTRA_OUTPUT, sysImageUri);
        startActivityForResult(intent, mTakePhotoOperate);
    }

    /**
     * Opens the system picker for any image type; the result is resolved to a file path in
     * onActivityResult.
     */
    public void SelectPhoto() {
        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
            Toast.makeText(NewDisasterInspectListActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
            return;
        }
        // 调用系统相册选择图片
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, mSelectPhotoOperate);
    }

    /**
     * Starts CameraActivity with the target folder and a random .mp4 name as extras and remembers
     * the file and thumbnail URIs for the result.
     */
    public void TakeCamera() {
        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
            Toast.makeText(NewDisasterInspectListActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
            return;
        }
        File cameraDiskFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
        if (!cameraDiskFile.exists()) {
            cameraDiskFile.mkdirs();
        }
        //创建保存磁盘视频文件
        String diskCameraFIleName = CommonFunction.getRandomNo() + ".mp4";
        File diskCamera = new File(cameraDiskFile, diskCameraFIleName);
        if (diskCamera.exists()) {
            diskCamera.delete();
        }
        mTakeMediaUri = Uri.fromFile(diskCamera);
        FileProvider.getUriForFile(NewDisasterInspectListActivity.this, "app.com.getting.gt.online.android.fileprovider", diskCamera);
        //创建视频缩略图文件
        File diskThumbnails = new File(getExternalCacheDir(), CommonFunction.getRandomNo() + ".jpg");
        if (diskThumbnails.exists()) {
            diskThumbnails.delete();
        }
        mTakePhoneThumbnailUri = Uri.fromFile(diskThumbnails);
        // Launch happens only when no other launched screen is pending, and mIntent is then set
        // until onActivityResult clears it.
        if (mIntent == null) {
            mIntent = new Intent(NewDisasterInspectListActivity.this, CameraActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", cameraDiskFile.getAbsolutePath());
            bundle.putString("filename", diskCameraFIleName);
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, mTakeVideoOperate);
        } else {
            Toast.makeText(NewDisasterInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts VoiceActivity with the target folder and a random .m4a name; no thumbnail is prepared
     * for voice.
     */
    public void TakeVoice() {
        if (mMediaListInfoAdapter.getCount() >= mMaxMediaCount) {
            Toast.makeText(NewDisasterInspectListActivity.this, "媒体的数量不能多于" + String.valueOf(mMaxMediaCount) + "个", Toast.LENGTH_LONG).show();
            return;
        }
        File cameraDiskFile = new File(Environment.getExternalStorageDirectory(), "gtOnline/images");
        if (!cameraDiskFile.exists()) {
            cameraDiskFile.mkdirs();
        }
        //创建保存磁盘语音文件
        String diskCameraFIleName = CommonFunction.getRandomNo() + ".m4a";
        File diskCamera = new File(cameraDiskFile, diskCameraFIleName);
        if (diskCamera.exists()) {
            diskCamera.delete();
        }
        mTakeMediaUri = Uri.fromFile(diskCamera);
        FileProvider.getUriForFile(NewDisasterInspectListActivity.this, "app.com.getting.gt.online.android.fileprovider", diskCamera);
        if (mIntent == null) {
            mIntent = new Intent(NewDisasterInspectListActivity.this, VoiceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("path", cameraDiskFile.getAbsolutePath());
            bundle.putString("filename", diskCameraFIleName);
            mIntent.putExtras(bundle);
            startActivityForResult(mIntent, mTakeVoiceOperate);
        } else {
            Toast.makeText(NewDisasterInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the photo viewer with request code 19; setting mIntent blocks other launches until the
     * result returns.
     */
    public void PlayPhoto(String file) {
        mIntent = new Intent(NewDisasterInspectListActivity.this, PlayPhotoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("file", file);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    /**
     * Opens the video viewer with the path under the extra key Url, also with request code 19.
     */
    public void PlayVideo(String url) {
        mIntent = new Intent(NewDisasterInspectListActivity.this, PlayVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Url", url);
        mIntent.putExtras(bundle);
        startActivityForResult(mIntent, 19);
    }

    /**
     * Plays a voice file with a new MediaPlayer after releasing any earlier one; completion or an
     * IOException releases it and clears the item's play flag.
     */
    public void PlayVoice(String file, MediaListInfo info) {
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mMediaPlayer = new MediaPlayer();
            // The completion listener also releases the player and clears the flag, so the icon
            // returns to idle when the clip ends.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    info.play = false;
                    refreshListView();
                }
            });
            mMediaPlayer.setDataSource(file);
            // prepare is synchronous, so the call returns only once the file is ready to start.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException ex) {
            Toast.makeText(NewDisasterInspectListActivity.this, "播放语音失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            }
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            info.play = false;
            refreshListView();
        }
    }

    /**
     * Returns a media length in whole seconds, rounded down, with a minimum of 1: 2999 ms gives 2,
     * and 400 ms gives 0 which becomes 1.
     */
    private int getMediaDuration(String filePath) {
        MediaPlayer player = new MediaPlayer();
        try {
            //设置数据源
            player.setDataSource(filePath);
            // 初始化播放器
            player.prepare();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Duration is read even when prepare failed; any result below one second becomes 1.
        int sec = (int) Math.floor(player.getDuration() / 1000.0);
        player.release();
        if (sec < 1) {
            sec = 1;
        }
        return sec;
    }

    /**
     * Clears the play flag on every media item, redraws the list and releases the voice player if
     * one exists.
     */
    private void StopVoice() {
        for (int index = 0; index < mMediaListInfoAdapter.getCount(); index++) {
            MediaListInfo obj = (MediaListInfo) mMediaListInfoAdapter.getItem(index);
            obj.play = false;
        }
        refreshListView();
        try {
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the DATA column of the first row matched by the query, or null when there is no
     * cursor or no row; the cursor is always closed.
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
     * Starts a GET on a new thread; the reply is handled by mHandler in the branch that matches
     * operate.
     */
    protected void GetInterfaceData(int operate, String url) {
        GetRestfulServiceThread thread = new GetRestfulServiceThread(mHandler, operate, url);
        new Thread(thread).start();
    }

    /**
     * Starts a POST with the given form body on a new thread; the reply is matched by operate as
     * for GET.
     */
    protected void PostInterfaceData(int operate, String url, String param) {
        PostRestfulServiceThread thread = new PostRestfulServiceThread(mHandler, operate, url, param);
        new Thread(thread).start();
    }

    /**
     * Both arrays must be non-null here; the main title shows the sum, for example 7 pending and 5
     * inspected give 12.
     */
    private void updateTitleCount() {
        mTitle.setText("风险巡检(" + String.valueOf(mAlreadyInspectJSONArry.length() + mNoInspectJSONArry.length()) + ")");
        mNoInspectTitle.setText("待巡检(" + String.valueOf(mNoInspectJSONArry.length()) + ")");
        mAlreadyInspectTitle.setText("已巡检(" + String.valueOf(mAlreadyInspectJSONArry.length()) + ")");
    }

    /**
     * Switches tabs by swapping frame visibility, underline and title colour; onAppendData checks
     * the frame visibility to know which list to page.
     */
    private void notifyTabClick(SIGNTAB tab) {
        if (tab == SIGNTAB.NONOTIFY) {
            mNoInspectLine.setVisibility(View.VISIBLE);
            mAlreadyInspectLine.setVisibility(View.INVISIBLE);
            mNoInspectFrame.setVisibility(View.VISIBLE);
            mAlreadyInspectFrame.setVisibility(View.GONE);
            mNoInspectTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadyInspectTitle.setTextColor(Color.parseColor("#1E000000"));
        } else if (tab == SIGNTAB.ALREADYNOTIFY) {
            mNoInspectLine.setVisibility(View.INVISIBLE);
            mAlreadyInspectLine.setVisibility(View.VISIBLE);
            mNoInspectFrame.setVisibility(View.GONE);
            mAlreadyInspectFrame.setVisibility(View.VISIBLE);
            mNoInspectTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyInspectTitle.setTextColor(Color.parseColor("#3F51B5"));
        }
    }

    /**
     * Toggles the add-media buttons and the submit button; the Return tag makes the submit handler
     * close the form instead of sending.
     */
    private void EnabledEditInspectInfo(Boolean EnabledEdit) {
        if (EnabledEdit) {
            mSelectPicture.setVisibility(View.VISIBLE);
            mAddPicture.setVisibility(View.VISIBLE);
            mAddVoice.setVisibility(View.VISIBLE);
            mAddVideo.setVisibility(View.VISIBLE);
            mInspectOK.setText("提交风险巡检成果");
            mInspectOK.setTag("Commit");
        } else {
            mSelectPicture.setVisibility(View.INVISIBLE);
            mAddPicture.setVisibility(View.INVISIBLE);
            mAddVoice.setVisibility(View.INVISIBLE);
            mAddVideo.setVisibility(View.INVISIBLE);
            mInspectOK.setText("返      回");
            mInspectOK.setTag("Return");
        }
    }

    /**
     * Posts the GNo values of the current page of the chosen tab, each followed by a semicolon, so
     * page 1 with rows A and B sends A;B;.
     */
    private void refreshInspectPointList(REFRESHTYPE type) {
        if (type == REFRESHTYPE.ALL || type == REFRESHTYPE.NONOTIFY) {
            try {
                String gnos = "";
                // An index past the array end stops the loop, so a short last page sends fewer
                // values and an empty array sends an empty string.
                for (int index = (mNoInspectCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mNoInspectCurrentPageIndex; index++) {
                    if (index >= mNoInspectJSONArry.length()) {
                        break;
                    }
                    gnos += mNoInspectJSONArry.getJSONObject(index).getString("GNo") + ";";
                }
                PostInterfaceData(mNoInspectGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnos));
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
        if (type == REFRESHTYPE.ALL || type == REFRESHTYPE.ALREADYNOTIFY) {
            try {
                String gnos = "";
                for (int index = (mAlreadyInspectCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mAlreadyInspectCurrentPageIndex; index++) {
                    if (index >= mAlreadyInspectJSONArry.length()) {
                        break;
                    }
                    gnos += mAlreadyInspectJSONArry.getJSONObject(index).getString("GNo") + ";";
                }
                PostInterfaceData(mAlreadyInspectGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnos));
            } catch (Exception ex) {
                ex.printStackTrace();
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    }

    /**
     * Redraws the media list and sizes it to its content for the screen width; an empty list is
     * forced to 10 pixels high.
     */
    private void refreshListView() {
        mMediaListInfoAdapter.notifyDataSetChanged();
        if (mMediaListInfoAdapter.getCount() > 0) {
            mAppFunction.SetCustomListViewHeight(mMediaListView, this.getWindowManager().getDefaultDisplay().getWidth());
        } else {
            mAppFunction.SetCustomListViewHeight(mMediaListView, this.getWindowManager().getDefaultDisplay().getWidth());
            ViewGroup.LayoutParams temp = mMediaListView.getLayoutParams();
            temp.height = 10;
            mMediaListView.setLayoutParams(temp);
        }
    }

    /**
     * Selects which tab notifyTabClick shows.
     */
    public enum SIGNTAB {NONOTIFY, ALREADYNOTIFY}

    /**
     * Selects which tab refreshInspectPointList requests a page for; ALL requests both.
     */
    public enum REFRESHTYPE {ALL, ALREADYNOTIFY, NONOTIFY}

    /**
     * One not-yet-inspected row, combining fields from the list reply and the matched detail row;
     * distince is in metres and select is not read by the code shown.
     */
    public class NoInspectListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean select = false;
        public String distype = "";
        public String address = "";
        public String ctime = "";
        public String etime = "";
    }

    /**
     * Adapter over a list it appends to; getItemId returns the position, which the item-click
     * handler uses to look up the row.
     */
    private class NoInspectListInfoAdapter extends BaseAdapter {
        private List<NoInspectListInfo> mData;

        public NoInspectListInfoAdapter(List<NoInspectListInfo> mData) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final NoInspectListInfo info = mData.get(position);
            // A new view is inflated for every row and convertView is not reused.
            View linearLayout = View.inflate(NewDisasterInspectListActivity.this, R.layout.item_newdisasterinspectlist, null);
            TextView textView = (TextView) linearLayout.findViewById(R.id.textview_name);
            textView.setText(info.name);

            // Below 1000 m the distance is truncated to whole metres, so 812.7 gives 812 m;
            // otherwise kilometres with two decimals, so 1234.5 gives 1.23 km.
            if (info.distince < 1000) {
                textView = (TextView) linearLayout.findViewById(R.id.textview_distance);
                textView.setText(String.valueOf((int) info.distince));
                textView = (TextView) linearLayout.findViewById(R.id.textview_distanceunit);
                textView.setText("m");
            } else {
                double distancn2 = info.distince / 1000;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String distanceText = decimalFormat.format(distancn2);
                textView = (TextView) linearLayout.findViewById(R.id.textview_distance);
                textView.setText(distanceText);
                textView = (TextView) linearLayout.findViewById(R.id.textview_distanceunit);
                textView.setText("km");
            }

            ImageView guide = (ImageView) linearLayout.findViewById(R.id.imageview_guide);
            // The guide icon passes the point name, longitude and latitude to
            // GuideToMap.StartGuide in that order.
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] pointlola = {info.la, info.lo};
                    mGuideToMap.StartGuide(NewDisasterInspectListActivity.this, info.name, pointlola[1], pointlola[0]);
                }
            });
            textView = (TextView) linearLayout.findViewById(R.id.textview_distype);
            textView.setText(info.distype);
            textView = (TextView) linearLayout.findViewById(R.id.textview_address);
            textView.setText(info.address);
            return linearLayout;
        }

        /**
         * Appends a fetched page and redraws the list.
         */
        public void addNewData(List<NoInspectListInfo> List) {
            mData.addAll(List);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches, then redraws; an unknown id leaves the list
         * unchanged.
         */
        public void removeItem(String DutyOrganizationID) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(DutyOrganizationID)) {
                    mData.remove(index);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One inspected row; it adds the inspector name and mobile read from the list reply, which the
     * row view does not show.
     */
    public class AlreadyInspectListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean select = false;
        public String distype = "";
        public String address = "";
        public String inspectuser = "";
        public String inspectusermobile = "";
        public String ctime = "";
        public String etime = "";
    }

    /**
     * Same layout, distance format and guide action as the not-inspected adapter, applied to
     * inspected rows.
     */
    private class AlreadyInspectListInfoAdapter extends BaseAdapter {
        private List<AlreadyInspectListInfo> mData;

        public AlreadyInspectListInfoAdapter(List<AlreadyInspectListInfo> mData) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final AlreadyInspectListInfo info = mData.get(position);
            View layout = View.inflate(NewDisasterInspectListActivity.this, R.layout.item_newdisasterinspectlist, null);
            TextView textView = (TextView) layout.findViewById(R.id.textview_name);
            textView.setText(info.name);
            if (info.distince < 1000) {
                textView = (TextView) layout.findViewById(R.id.textview_distance);
                textView.setText(String.valueOf((int) info.distince));
                textView = (TextView) layout.findViewById(R.id.textview_distanceunit);
                textView.setText("m");
            } else {
                double distancn2 = info.distince / 1000;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                String distanceText = decimalFormat.format(distancn2);
                textView = (TextView) layout.findViewById(R.id.textview_distance);
                textView.setText(distanceText);
                textView = (TextView) layout.findViewById(R.id.textview_distanceunit);
                textView.setText("km");
            }
            ImageView guide = (ImageView) layout.findViewById(R.id.imageview_guide);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] pointlola = {info.la, info.lo};
                    mGuideToMap.StartGuide(NewDisasterInspectListActivity.this, info.name, pointlola[1], pointlola[0]);
                }
            });
            textView = (TextView) layout.findViewById(R.id.textview_distype);
            textView.setText(info.distype);
            textView = (TextView) layout.findViewById(R.id.textview_address);
            textView.setText(info.address);
            return layout;
        }

        public void addNewData(List<AlreadyInspectListInfo> List) {
            mData.addAll(List);
            notifyDataSetChanged();
        }

        public void removeItem(String DutyOrganizationID) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(DutyOrganizationID)) {
                    mData.remove(index);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One media entry: a locally captured item has an empty id and url and a local file, while a
     * server item has its MNo as id and a url; second is the length and play marks an active
     * voice.
     */
    public class MediaListInfo {
        public String id = "";
        public String file = "";
        public String smallfile = "";
        public String type = "";
        public Bitmap bitmap = null;
        public int second = 0;
        public String url = "";
        public Boolean play = false;
    }

    /**
     * Adapter for the form's media list; additions and removals call refreshListView so the list
     * height follows the item count.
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

        /**
         * A view is built from scratch for each item, and its type selects which picture, video or
         * voice widgets are visible.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MediaListInfo info = mData.get(position);
            View layout = View.inflate(NewDisasterInspectListActivity.this, R.layout.item_medialist, null);
            ImageView image;
            TextView textview;
            // Pictures show only the image view, with the bitmap when one is present.
            if (info.type.equals("picture")) {
                textview = layout.findViewById(R.id.textview_mediaduration);
                textview.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_picture);
                image.setVisibility(View.VISIBLE);
                image = layout.findViewById(R.id.imageview_play);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_video);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_voice);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_voicelength);
                image.setVisibility(View.GONE);
                textview = layout.findViewById(R.id.textview_voiceduration);
                textview.setVisibility(View.GONE);
                if (info.bitmap != null) {
                    image = layout.findViewById(R.id.imageview_picture);
                    image.setImageBitmap(info.bitmap);
                }
            } else if (info.type.equals("video")) {
                // Video shows its length in seconds with a double-prime mark, a play overlay and
                // its frame bitmap.
                textview = layout.findViewById(R.id.textview_mediaduration);
                textview.setVisibility(View.VISIBLE);
                textview.setText(String.valueOf(info.second) + "″");
                image = layout.findViewById(R.id.imageview_video);
                image.setVisibility(View.VISIBLE);
                image = layout.findViewById(R.id.imageview_play);
                image.setVisibility(View.VISIBLE);
                image = layout.findViewById(R.id.imageview_picture);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_voice);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_voicelength);
                image.setVisibility(View.GONE);
                textview = layout.findViewById(R.id.textview_voiceduration);
                textview.setVisibility(View.GONE);
                if (info.bitmap != null) {
                    image = layout.findViewById(R.id.imageview_video);
                    image.setImageBitmap(info.bitmap);
                }
            } else {
                // Any type other than picture or video is drawn as voice, with a length text and a
                // bar whose width grows with the clip length.
                textview = layout.findViewById(R.id.textview_mediaduration);
                textview.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_video);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_play);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_picture);
                image.setVisibility(View.GONE);
                image = layout.findViewById(R.id.imageview_voice);
                image.setVisibility(View.VISIBLE);
                textview = layout.findViewById(R.id.textview_voiceduration);
                textview.setVisibility(View.VISIBLE);
                textview.setText(String.valueOf(info.second) + "″");
                image = layout.findViewById(R.id.imageview_voicelength);
                image.setVisibility(View.VISIBLE);
                WindowManager wm = (WindowManager) NewDisasterInspectListActivity.this.getSystemService(Context.WINDOW_SERVICE);
                int width = wm.getDefaultDisplay().getWidth();
                // Bar width is three fifths of the screen width scaled by second over
                // mRecordVoiceLength, after truncating the base to int: on a 1080-pixel screen the
                // base is 648, so a 15-second clip gets 162 pixels.
                double baseVoiceLength = ((double) width / 5) * 3;
                int second = info.second;
                ViewGroup.LayoutParams temp = image.getLayoutParams();
                temp.width = (int) baseVoiceLength * info.second / mRecordVoiceLength;
                image.setLayoutParams(temp);
                // The icon shows the playing state while the play flag is set.
                if (!info.play) {
                    image = layout.findViewById(R.id.imageview_voice);
                    image.setImageDrawable(NewDisasterInspectListActivity.this.getDrawable(R.drawable.voice));
                } else {
                    image = layout.findViewById(R.id.imageview_voice);
                    image.setImageDrawable(NewDisasterInspectListActivity.this.getDrawable(R.drawable.playvoice));
                }
            }
            // The delete icon is shown only for items without a url, that is ones added locally
            // and not yet uploaded; server items get an invisible icon.
            if (info.url.length() < 1) {
                image = layout.findViewById(R.id.imageview_mediadelete);
                image.setVisibility(View.VISIBLE);
                image = layout.findViewById(R.id.imageview_mediadelete);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewDisasterInspectListActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("确定删除媒体吗");
                        builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Items carrying an id are recorded in both delete collections
                                // before removal; the removal uses the position captured when this
                                // row was drawn.
                                if (info.id.length() > 0) {
                                    mDeleteMediaIDColl.add(info.id);
                                    mDeleteMediaTypeColl.add(info.type);
                                }
                                mMediaListInfoAdapter.removeItem(position);
                            }
                        });
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        builder.show();
                    }
                });
            } else {
                image = layout.findViewById(R.id.imageview_mediadelete);
                image.setVisibility(View.INVISIBLE);
            }
            return layout;
        }

        /**
         * Appends items and resizes the list; any exception is only logged.
         */
        public void addNewData(List<MediaListInfo> List) {
            try {
                mData.addAll(List);
                refreshListView();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Removes the first item whose id matches, then resizes the list.
         */
        public void removeItem(String id) {
            for (int inedx = 0; inedx < mData.size(); inedx++) {
                if (mData.get(inedx).id.equals(id)) {
                    mData.remove(inedx);
                    break;
                }
            }
            refreshListView();
        }

        /**
         * Removes by position, as the delete dialog does, then resizes the list.
         */
        public void removeItem(int currentIndex) {
            mData.remove(currentIndex);
            refreshListView();
        }
    }
}
