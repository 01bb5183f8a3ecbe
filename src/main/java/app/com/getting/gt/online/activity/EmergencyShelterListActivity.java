/*
 * Shows a list of emergency shelters sorted by distance from the device, with keyword search,
 * 30-row paging, and per-row dialing and map-guide actions. loadData takes one location fix, and
 * its listener requests the shelter list. Replies come back through mHandler on the main thread,
 * where each row gets a computed distance, the rows are sorted, and they are copied into mJSONArry
 * (all rows) and mListJSONArray (the current filter). refreshEmergencyShelterList then turns one
 * page of mListJSONArray into EmergencyShelterInfo items for EmergencyShelterAdapter, creating the
 * adapter when mAdapter is null and appending otherwise. Tapping a row fetches its media list and
 * opens EmergencyshelterPositionActivity, while mIntent and mMediaLoading stop a second tap from
 * starting another request or screen.
 */
package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.MapToGuide;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyShelterListActivity  extends AppCompatActivity implements RefreshListView.IReflashListener {

    /**
     * Non-null from the moment the position screen is launched until onActivityResult clears it;
     * while set, row taps and media replies are turned away.
     */
    private Intent mIntent = null;
    /**
     * True between sending a media request (what 200) and the handler receiving its reply, success
     * or failure.
     */
    private boolean mMediaLoading = false;

    RefreshListView mListView;
    EmergencyShelterAdapter mAdapter;

    ProgressBar mFootProgressBar; //底部上拉加载进度条
    TextView mFootTextView; //底部文字

    /**
     * Every row of the last list reply, sorted by ascending distance; search always filters from
     * this array, never from the filtered one.
     */
    JSONArray mJSONArry;
    /**
     * Rows matching the current search, holding the same JSONObject instances as mJSONArry; paging
     * and the title count read from this array.
     */
    JSONArray mListJSONArray;

    Button mSearch;
    TextView mTextViewSearchKeys;
    String mSearchKeys;

    /**
     * One-based number of pages currently in the adapter; 0 only between a location fix and the
     * list reply, which sets it back to 1.
     */
    int mCurrentPageIndex = 0;
    /**
     * Rows added per page; both the page slice and the "all loaded" test multiply it by
     * mCurrentPageIndex.
     */
    int mPerPageCount = 30;

    Boolean mIsLoading = false;


    /**
     * Holds only the most recently created guide dialog, because popuDialogMsg replaces it on
     * every call.
     */
    protected Dialog mPopuDialog = null;
    LoadDataProgress mLoadDataProgress = null;

    private AMapLocationClient mHomePageLocationClient = null;//初始化locationClient
    private AMapLocationClientOption mHomePageLocationOption = null;//声明mLocationOption对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_emergencyshelterlist);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制竖屏

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        Button button = (Button) findViewById(R.id.button_helpReturn);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (RefreshListView) findViewById(R.id.list_seftHelpBook);

        mListView.setIReflashListener(this);

        // Finds the tapped row's full JSON by the ID held in the row's hidden textview_shelterid,
        // then asks the server for that shelter's media before opening the position screen.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                JSONObject jsonObject = null;

                try {
                    String strId =  ((TextView)view.findViewById(R.id.textview_shelterid)).getText().toString();
                    // Linear search through all rows, not only the filtered ones, so a tap still
                    // resolves after a search narrows the list.
                    for(int j = 0;j < mJSONArry.length(); j++)
                    {
                        JSONObject jSONObject = mJSONArry.getJSONObject(j);
                        if(jSONObject.getString("ID").equals(strId))
                        {
                            jsonObject = mJSONArry.getJSONObject(j);
                            break;
                        }
                    }

                    if(null == jsonObject)
                    {
                        Toast.makeText(EmergencyShelterListActivity.this, "数据出现不可预料的错误", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A request is sent only when no position screen is open and no media request
                    // is pending, so repeated taps cannot queue several requests or launches.
                    if(null == mIntent && !mMediaLoading) {
                        // The selected row is left in this shared static field before the request
                        // goes out; the media reply itself carries only image URLs.
                        ConstantDefine._transJSONObject = jsonObject;
                        //获取媒体数据
                        String url = "http://203.0.113.10:8071/CloudService/GetEmergencyShelterMediaList?id=YOUR_SERVICE_ID&shelterid=%s";

                        url = String.format(url, strId);
                        GetInterfaceData(200, url);
                        // Set after the thread is started; the reply is delivered through the
                        // main-thread handler, so it cannot clear this flag before this line runs.
                        mMediaLoading = true;
                    }
                    else
                    {
                        Toast.makeText(EmergencyShelterListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any JSON error while matching the ID clears mIntent so later taps are not
                    // refused.
                    mIntent = null;
                }

            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View footView = inflater.inflate(R.layout.footview_hint , null);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview);
        mListView.addFooterView(footView);

        mSearch = (Button) findViewById(R.id.button_searchSeftHelpBook);
        // Filters mJSONArry into a fresh mListJSONArray by substring match, then shows its first
        // page in a new adapter.
        mSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSearchKeys = mTextViewSearchKeys.getText().toString();
                // Forces refreshEmergencyShelterList to build a new adapter instead of appending
                // the results under the old list.
                mAdapter = null;
                try {
                    mListJSONArray = new JSONArray();
                    for (int i = 0; i < mJSONArry.length(); i++) {
                        JSONObject jsonObject = mJSONArry.getJSONObject(i);
                        // A row is kept if any of the eight fields contains the keys. An empty
                        // search matches every row, since indexOf("") returns 0. A row missing any
                        // of these fields makes getString throw, which ends the loop, so only rows
                        // matched so far are kept.
                        if (jsonObject.getString("Name").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("Address").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("RID").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("BelongUnit").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("CPeople").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("CMobile").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("ODTel").indexOf(mSearchKeys) >= 0
                                || jsonObject.getString("Remark").indexOf(mSearchKeys) >= 0) {
                            mListJSONArray.put(jsonObject);
                        }
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Search results always restart at page 1, so the first slice is rows 0 to 29.
                mCurrentPageIndex = 1;
                refreshEmergencyShelterList();

                //隐藏关闭软键盘
                ((InputMethodManager) EmergencyShelterListActivity.this.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(EmergencyShelterListActivity.this
                        .getWindow().getDecorView().getWindowToken(), 0);

                Toast.makeText(EmergencyShelterListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
            }
        });

        mTextViewSearchKeys = (EditText) findViewById(R.id.text_seftHelpBookSearch);
        mTextViewSearchKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done and Go IME actions and a hardware Enter key-down all run the same
                // search as the button.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event
                        .getAction())) {

                    mSearch.callOnClick();
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });

        SpannableString ss = new SpannableString("请输入关键词搜索");
        // The true argument makes the size 15 density-independent pixels rather than raw pixels.
        AbsoluteSizeSpan textSize = new AbsoluteSizeSpan(15, true);
        ss.setSpan(textSize, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewSearchKeys.setHint(new SpannableString(ss));

        // The progress indicator shown here is closed by the handler once a list reply (what 10)
        // arrives or fails.
        mLoadDataProgress = new LoadDataProgress(EmergencyShelterListActivity.this, EmergencyShelterListActivity.this);
        mLoadDataProgress.showProgress();
        loadData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the latest guide dialog is dismissed here, because mPopuDialog holds just the last
        // one created.
        if(null != mPopuDialog) {
            mPopuDialog.dismiss();
        }
        // Stops the location client so it no longer calls the listener after the activity is gone.
        if(null != mHomePageLocationClient) {
            mHomePageLocationClient.onDestroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The one-time fix started while the prompt was open is taken again once location is granted.
        if(requestCode == 1 && null != mHomePageLocationClient
                && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            mHomePageLocationClient.startLocation();
        }
    }

    @Override

    protected void onPause() {

        super.onPause();

    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing mIntent on any return from the position screen lets the next row tap fetch
        // media again.
        mIntent = null;
    }


    @Override
    public void onReflashData() {
        mTextViewSearchKeys.setText("");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1000);

    }

    @Override
    public void onAppendData() {
        // Stops once every filtered row is shown, or while the first reply is still awaited. With
        // 60 rows and page 2 loaded, 30 * 2 = 60 >= 60 and nothing more is appended.
        if (mListJSONArray == null || (mPerPageCount * mCurrentPageIndex) >= mListJSONArray.length()) {
            return;
        }

        // After a two-second delay, advances one page and appends that page to the existing
        // adapter.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex++;
                refreshEmergencyShelterList();
            }
        }, 2000);
    }


    /**
     * Requests location permission, then replaces any existing location client with a new
     * one-shot, high-accuracy client and starts it. The list request is sent only from the
     * location callback, never from here.
     */
    private void loadData() {

        //获取定位权限
        String []permissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        // Request code 1 is the value onRequestPermissionsResult checks before restarting the fix.
        ActivityCompat.requestPermissions(EmergencyShelterListActivity.this, permissions ,1);


        //初始化定位
        if(null != mHomePageLocationClient) {
            // Destroying the previous client first prevents a refresh from leaving an older client
            // running alongside the new one.
            mHomePageLocationClient.onDestroy();
        }
        mHomePageLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mHomePageLocationClient.setLocationListener(mHomePageLocationListener);
        //初始化定位参数
        mHomePageLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mHomePageLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置只定位一次
        mHomePageLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mHomePageLocationClient.setLocationOption(mHomePageLocationOption);
        //启动定位
        mHomePageLocationClient.startLocation();
    }

    //声明定位回调监听器
    public AMapLocationListener mHomePageLocationListener = new AMapLocationListener() {
        // Called once per loadData, because of setOnceLocation. The list is requested even when
        // the fix fails, in which case the previously stored coordinates are used for distances.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // With a null location nothing happens, so no list request is sent and the progress
            // indicator stays open.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    //定位成功回调信息，设置相关消息

                    ConstantDefine._longitude = Math.abs(amapLocation.getLongitude());
                    // Stores magnitudes of both coordinates in shared static fields that the list
                    // handler reads later.
                    ConstantDefine._latitude = Math.abs(amapLocation.getLatitude());

                } else {
                    Toast.makeText(EmergencyShelterListActivity.this, "对不起，定位失败", Toast.LENGTH_SHORT).show();
                }

                mSearchKeys = "";
                mAdapter = null;
                // Resetting the page, search keys and adapter here means the coming reply rebuilds
                // the list from scratch.
                mCurrentPageIndex = 0;

                // The region parameter is the first four characters of _userRegionID; a shorter ID
                // makes substring throw, and then no request is sent.
                String strUrl = "http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s";
                strUrl = String.format(strUrl, ConstantDefine._userRegionID.substring(0, 4));
                GetInterfaceData(10, strUrl);
            }
        }
    };


    /**
     * Runs each request on a new thread. GetRestfulServiceThread reports back through mHandler
     * with what set to iMsgWhat; the handler treats a negative arg1 as failure and shows obj as
     * the message.
     */
    protected void GetInterfaceData(int iMsgWhat, String url)
    {
        new Thread(new GetRestfulServiceThread(mHandler, iMsgWhat, url)).start();
    }

    /**
     * Bound to the main looper, so all view updates below run on the UI thread no matter which
     * thread sent the message.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            // Cleared before the failure check so that a failed media request also lets the user
            // tap again.
            if (200 == msg.what) {
                mMediaLoading = false;
            }

            // Failures other than what 102 only show a toast, and what 10 also ends the refresh
            // state. A what 102 reply goes to the switch, which has no case for it, so it is
            // ignored.
            if (msg.arg1 < 0 && 102 != msg.what) {
                Toast.makeText(EmergencyShelterListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (10 == msg.what) {
                    mListView.reflashComplete();
                    mIsLoading = false;
                    mLoadDataProgress.closeProgress();
                }
            } else {
                switch (msg.what) {
                    // List reply: adds a distance to every row, sorts ascending, rebuilds both
                    // arrays and shows page 1.
                    case 10:
                        try {
                            if(msg.arg1 >= 0)
                            {
                                JSONObject jSONObject = new JSONObject(msg.obj.toString());

                                mJSONArry = new JSONArray(jSONObject.getString("EmergencyShelterRows"));
                                // Converts the stored GCJ-02 fix back to WGS-84 so it shares a
                                // frame with the rows' La/Lo, which the guide popup also treats as
                                // WGS-84. Element 0 is latitude and element 1 is longitude.
                                double[] doubles = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);

                                for (int i = 0; i < mJSONArry.length(); i++) {
                                    JSONObject jSONObject1 = mJSONArry.getJSONObject(i);
                                    LatLng latLng1 = new LatLng(jSONObject1.getDouble("La"), jSONObject1.getDouble("Lo"));
                                    LatLng latLng2 = new LatLng(doubles[0], doubles[1]);
                                    // Straight-line distance in metres, truncated to int, for
                                    // example 1534.8 becomes 1534. The misspelt key "Distince"
                                    // must match the sort key and the read in
                                    // refreshEmergencyShelterList.
                                    double dis = AMapUtils.calculateLineDistance(latLng1, latLng2);
                                    jSONObject1.put("Distince", (int) dis);
                                }

                                List<JSONObject> jsonlist = new ArrayList<JSONObject>();
                                for(int i = 0;i < mJSONArry.length();i++)
                                {
                                    jsonlist.add(mJSONArry.optJSONObject(i));
                                }
                                // The sort is on the JSON field, so the comparator's missing-value
                                // handling decides where rows without coordinates end up.
                                Collections.sort(jsonlist, new  JsonComparator("Distince"));

                                mJSONArry = new JSONArray();
                                mListJSONArray = new JSONArray();
                                for(int i = 0;i < jsonlist.size();i++)
                                {
                                   // Both arrays receive the same objects, so the distance written
                                   // above is visible whichever array is read.
                                   jSONObject = jsonlist.get(i);
                                   mJSONArry.put(jSONObject);
                                   mListJSONArray.put(jSONObject);
                                }

                                mCurrentPageIndex = 1;
                                mAdapter = null;
                                // mAdapter was nulled first, so this call creates a new adapter
                                // instead of appending under the old rows.
                                refreshEmergencyShelterList();
                            }
                            else
                            {
                                Toast.makeText(EmergencyShelterListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //加载完毕，关闭并令进度条不可显示
                        mListView.reflashComplete();
                        // Runs after both success and a parse exception, so the pull-to-refresh
                        // header and the progress indicator always close.
                        mIsLoading = false;
                        mLoadDataProgress.closeProgress();

                        break;

                    // Media reply: collects paired small and large image URLs and opens the
                    // position screen, unless one is already open.
                    case 200:
                        try {
                            if(msg.arg1 >= 0)
                            {
                                // A screen opened in the meantime causes the reply to be dropped
                                // with a busy toast.
                                if(null == mIntent) {
                                    ArrayList<String> list_SmallImage = new ArrayList<String>();
                                    ArrayList<String> list_LargeImage = new ArrayList<String>();

                                    JSONObject jSONObject = new JSONObject(msg.obj.toString());

                                    // The i-th entry of list_SmallImage and of list_LargeImage
                                    // comes from the same media row, so the two lists stay
                                    // index-aligned.
                                    JSONArray jSONArry = new JSONArray(jSONObject.getString("MediaInfoRows"));
                                    for(int i = 0;i < jSONArry.length();i++) {
                                        JSONObject jsonObject = jSONArry.getJSONObject(i);
                                        list_SmallImage.add(jsonObject.getString("SmallUrl"));
                                        list_LargeImage.add(jsonObject.getString("LargeUrl"));
                                    }

                                    mIntent = new Intent(EmergencyShelterListActivity.this, EmergencyshelterPositionActivity.class);

                                    Bundle mBundle = new Bundle();
                                    mBundle.putStringArrayList("list_SmallImage", list_SmallImage);
                                    mBundle.putStringArrayList("list_LargeImage", list_LargeImage);

                                    mIntent.putExtra("bundle", mBundle);
                                    mIntent.setClass(EmergencyShelterListActivity.this, EmergencyshelterPositionActivity.class);
                                    // Request code 100; onActivityResult ignores the code and
                                    // clears mIntent for any result.
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                {
                                    Toast.makeText(EmergencyShelterListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(EmergencyShelterListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };


    private void refreshEmergencyShelterList()
    {
        try {
            // With 30 rows per page, 65 filtered rows and page 2: 60 < 65, so the footer still
            // shows loading. Page 3 gives 90 >= 65 and shows all data loaded.
            if ((mPerPageCount * mCurrentPageIndex) >= mListJSONArray.length()) {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("数据加载完毕");
            } else {
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }

            List<EmergencyShelterInfo> list = new ArrayList<EmergencyShelterInfo>();
            // Takes the slice [(page-1)*30, page*30) capped at the array length; page 3 of 65 rows
            // yields indices 60 to 64.
            for (int i = (mCurrentPageIndex - 1) * mPerPageCount;
                 (i < mPerPageCount * mCurrentPageIndex) && i < mListJSONArray.length();i++) {

                // Every field is read with getString or getDouble, so a row missing any of them
                // throws and aborts the whole refresh, leaving the adapter unchanged.
                JSONObject jsonObject = mListJSONArray.getJSONObject(i);
                EmergencyShelterInfo emergencyshelterInfo = new EmergencyShelterInfo();
                emergencyshelterInfo.id = jsonObject.getString("ID");
                emergencyshelterInfo.distance = jsonObject.getString("Distince");
                emergencyshelterInfo.name = jsonObject.getString("Name");
                emergencyshelterInfo.address = jsonObject.getString("Address");
                emergencyshelterInfo.buildarea = jsonObject.getString("BuildArea");
                emergencyshelterInfo.cappeople = jsonObject.getString("CapPeople");
                emergencyshelterInfo.connectpeople = jsonObject.getString("CPeople");
                emergencyshelterInfo.mobile = jsonObject.getString("CMobile");
                emergencyshelterInfo.tel = jsonObject.getString("ODTel");
                emergencyshelterInfo.lo = jsonObject.getDouble("Lo");
                emergencyshelterInfo.la = jsonObject.getDouble("La");
                list.add(emergencyshelterInfo);
            }

            // A null adapter means a new list, which starts from this page alone; otherwise the
            // page is appended to the rows already shown.
            if (null == mAdapter) {
                mAdapter = new EmergencyShelterAdapter(list);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(list);
            }

            TextView textView = (TextView) findViewById(R.id.textview_title);
            // Shows rows displayed over rows matched, for example "避险场所(60/65)" after two pages of
            // a 65-row result.
            textView.setText("避险场所(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mListJSONArray.length()) + ")");
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Display values for one list row. String fields default to "" because getView tests their
     * length to decide what to hide.
     */
    public class EmergencyShelterInfo
    {
        public String id = "";
        public String distance = "";
        public String name = "";
        public String address = "";
        public String buildarea = "";
        public String cappeople = "";
        public String connectpeople = "";
        public String mobile = "";
        public String tel = "";
        public double lo = 0;
        public double la = 0;
    }

    /**
     * Delegates to AppFunction.GetBitmap with this activity as its context.
     */
    private Bitmap getBitmap(String result) {
        return new AppFunction(this).GetBitmap(result);
    }

    /**
     * Holds the growing list of rows for the list view; addNewData appends pages to the same list
     * it was built with.
     */
    private class EmergencyShelterAdapter extends BaseAdapter
    {
        private List<EmergencyShelterInfo> mData;
        public EmergencyShelterAdapter(List<EmergencyShelterInfo> data)
        {
            this.mData = data;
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final EmergencyShelterInfo emergencyshelterInfo = mData.get(i);
            // A fresh row is inflated on every call and the recycled view is ignored, so the
            // listeners attached below always belong to this row's data.
            view = View.inflate(EmergencyShelterListActivity.this, R.layout.item_emergencyshelter, null);

            ImageView imageviewGuide = ((ImageView) view.findViewById(R.id.imageview_guide));
            imageviewGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        View view2 = View.inflate(EmergencyShelterListActivity.this, R.layout.popumenu_mapguideselect, null);
                        view2.findViewById(R.id.imageview_mapguide_return).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Closes the dialog held in mPopuDialog, which is always
                                        // the most recently opened one.
                                        mPopuDialog.dismiss();
                                    }
                                }
                        );

                        // Row coordinates are treated as WGS-84. They are converted to GCJ-02 for
                        // Gaode and BD-09 for Baidu and passed unchanged to the browser route;
                        // element 0 is latitude and element 1 is longitude.
                        String strAelocalhost = emergencyshelterInfo.name;
                        double lo = emergencyshelterInfo.lo;
                        double la = emergencyshelterInfo.la;
                        double[] gdArr = TransLoLaUtil.gps84_To_Gcj02(la, lo);
                        double[] bdArr = TransLoLaUtil.gps84_To_bd09(la, lo);

                        final MapToGuide mapToGDGuide = new MapToGuide(getPackageManager(), strAelocalhost,  gdArr[0], gdArr[1]);
                        final MapToGuide mapToBDGuide = new MapToGuide(getPackageManager(),
                                strAelocalhost,  bdArr[0], bdArr[1]);
                        final MapToGuide mapToWEBGuide = new MapToGuide(getPackageManager(), strAelocalhost, la, lo);

                        // The Gaode and Baidu buttons appear only when MapToGuide reports that the
                        // matching app is present; the browser button is always available.
                        if(mapToGDGuide.haveGaodeMap())
                        {
                            view2.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
                            view2.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(mapToGDGuide.openGaodeMapToGuide());
                                        }
                                    }
                            );
                        }
                        else {
                            view2.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);
                        }

                        if(mapToBDGuide.haveBaiduMap())
                        {
                            view2.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
                            view2.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(mapToBDGuide.openBaiduMapToGuide());
                                        }
                                    }
                            );
                        }
                        else {
                            view2.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);
                        }

                        view2.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(mapToWEBGuide.openBrowserToGuide());
                                    }
                                }
                        );

                        // Each tap builds a new dialog, and mPopuDialog then points at it, which
                        // is the dialog the return button closes.
                        popuDialogMsg(EmergencyShelterListActivity.this, view2);
                    }
                    catch (Exception e)
                    {
                        try{
                            e.printStackTrace();
                        }catch (Exception ee)
                        {
                            ee.printStackTrace();
                        }
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_shelterid)).setText(emergencyshelterInfo.id);

            //显示时距
            try {
                // Under 1000 the distance is shown as whole metres, for example "845m". Otherwise
                // it is shown in kilometres to two decimals, so 2468 gives "2.47Km". A non-numeric
                // value shows "无法获取".
                double distance = Double.valueOf(emergencyshelterInfo.distance);
                if(distance < 1000)
                {
                    ((TextView) view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)distance) + "m");
                }
                else
                {
                    DecimalFormat df = new DecimalFormat("0.00");
                    ((TextView) view.findViewById(R.id.textview_distance)).setText(df.format(distance / 1000 ) + "Km");
                }
            }
            catch (Exception e)
            {
                ((TextView) view.findViewById(R.id.textview_distance)).setText("无法获取");
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.textview_name)).setText(emergencyshelterInfo.name);
            ((TextView) view.findViewById(R.id.textview_address)).setText(emergencyshelterInfo.address);

            // Empty, zero (including "0.0") or non-numeric shows the placeholder.
            if(emergencyshelterInfo.buildarea.length() < 1 || CommonFunction.numberOrZero(emergencyshelterInfo.buildarea)==0)
            {
                ((TextView) view.findViewById(R.id.textview_area)).setText("待调查");
            }
            else {
                ((TextView) view.findViewById(R.id.textview_area)).setText(emergencyshelterInfo.buildarea + "m²");
            }

            // Capacity uses the same placeholder test as the area and adds "人" only when a real
            // number is shown.
            if(emergencyshelterInfo.cappeople.length() < 1 || CommonFunction.numberOrZero(emergencyshelterInfo.cappeople)==0)
            {
                ((TextView) view.findViewById(R.id.textview_peoplecount)).setText("待调查");
            }
            else {
                ((TextView) view.findViewById(R.id.textview_peoplecount)).setText(emergencyshelterInfo.cappeople + "人");
            }

            // When the contact person and both numbers are empty, the whole contact block is
            // hidden and no dial listeners are attached.
            if(emergencyshelterInfo.connectpeople.length() < 1 && emergencyshelterInfo.mobile.length() < 1 && emergencyshelterInfo.tel.length() < 1)
            {
                ((TextView) view.findViewById(R.id.textview_connectpeopletitle)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.textview_connectpeople)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.textview_tel1)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.textview_tel2)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_tel1) ).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_tel2) ).setVisibility(View.GONE);
            }
            else {
                ((TextView) view.findViewById(R.id.textview_connectpeople)).setText(emergencyshelterInfo.connectpeople);
                // The landline icon is the default for the first slot; it is switched to the
                // mobile icon below only when the mobile number is the sole number.
                Bitmap bitmap = CommonFunction.decodeRawBitmap(getResources(), R.drawable.tel);
                ((ImageView) view.findViewById(R.id.imageview_tel1)).setImageBitmap(bitmap);

                // With both numbers present, the landline goes in slot 1 and the mobile in slot 2,
                // matching tranTel1 and tranTel2 below.
                if(emergencyshelterInfo.mobile.length() > 0 && emergencyshelterInfo.tel.length() > 0)
                {
                    ((TextView) view.findViewById(R.id.textview_tel1)).setText(emergencyshelterInfo.tel);
                    ((TextView) view.findViewById(R.id.textview_tel2)).setText(emergencyshelterInfo.mobile);
                }
                else if(emergencyshelterInfo.mobile.length() < 1 && emergencyshelterInfo.tel.length() < 1)
                {
                    ((TextView) view.findViewById(R.id.textview_tel1)).setVisibility(View.GONE);
                    ((TextView) view.findViewById(R.id.textview_tel2)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_tel1) ).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_tel2) ).setVisibility(View.GONE);
                }
                else
                {
                    ((TextView) view.findViewById(R.id.textview_tel2)).setVisibility(View.GONE);
                    ((ImageView) view.findViewById(R.id.imageview_tel2) ).setVisibility(View.GONE);
                    // With exactly one number, slot 2 is hidden and slot 1 shows whichever number
                    // exists.
                    if(emergencyshelterInfo.mobile.length() < 1)
                    {
                        ((TextView) view.findViewById(R.id.textview_tel1)).setText(emergencyshelterInfo.tel);
                    }
                    else
                    {
                        ((TextView) view.findViewById(R.id.textview_tel1)).setText(emergencyshelterInfo.mobile);
                        bitmap = CommonFunction.decodeRawBitmap(getResources(), R.drawable.mobile);
                        ((ImageView) view.findViewById(R.id.imageview_tel1)).setImageBitmap(bitmap);
                    }
                }

                // Slot 1 dials the landline if there is one, otherwise the mobile. With only a
                // mobile, tranTel2 becomes the empty landline, but its icon is already hidden.
                final String tranTel1 = emergencyshelterInfo.tel.length() > 0 ? emergencyshelterInfo.tel : emergencyshelterInfo.mobile;
                final String tranTel2 = emergencyshelterInfo.tel.length() > 0 ? emergencyshelterInfo.mobile : emergencyshelterInfo.tel;

                ((ImageView) view.findViewById(R.id.imageview_tel1)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tranTel1));
                        startActivity(i);
                    }
                });

                ((ImageView) view.findViewById(R.id.imageview_tel2)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tranTel2));
                        startActivity(i);
                    }
                });
            }

            return view;
        }

        /**
         * Appends to the same list the adapter was created with and redraws; calling it with an
         * empty page changes nothing but the redraw.
         */
        public void addNewData(List<EmergencyShelterInfo> shelterInfolist)
        {
            mData.addAll(shelterInfolist);
            this.notifyDataSetChanged();
        }

    }


    /**
     * Creates a new bottom-anchored, full-width dialog with the slide animation, replaces
     * mPopuDialog with it and shows it.
     */
    protected void popuDialogMsg(Context activity, View layout)
    {
        mPopuDialog = new Dialog(activity, R.style.dialog);
        mPopuDialog.setContentView(layout);
        Window window = mPopuDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT); // 设置布局
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom); // 添加动画
        mPopuDialog.show();
    }

    /**
     * Orders rows ascending by the numeric value of the field named in the constructor; it is used
     * here with "Distince".
     */
    public class JsonComparator implements Comparator<JSONObject>{
        String dateName = "";
        JsonComparator(String dateName){
            this.dateName = dateName;
        }

        public int compare(JSONObject object1, JSONObject o2) {

            // optDouble gives NaN for a missing or non-numeric field. Double.compareTo ranks NaN
            // above every number and equal to another NaN, so such rows sort to the end.
            Double lg = object1.optDouble(dateName);
            Double rg = o2.optDouble(dateName);

            if(lg.compareTo(rg) < 0){
                return -1;
            }else if(lg.compareTo(rg) > 0){
                return 1;
            }else{
                return 0;
            }

        }
    }
}
