/*
 * Shows a searchable, distance-sorted list of warning hazard points that an earlier screen leaves
 * in ConstantDefine._transJSONArray, plus the warning times read from
 * ConstantDefine._transJSONObject. onCreate builds the filter controls and starts a one-shot
 * location request, then a worker thread waits two seconds and posts a message to mHandler. The
 * handler measures each point's distance from the stored position, sorts the full array nearest
 * first and triggers the search button. The search click copies matching records into
 * mCurrentJSONArray, and refreshDisasterList feeds them to ListInfoAdapter 30 rows at a time as
 * the user scrolls to the footer. Tapping a row stores that record back in
 * ConstantDefine._transJSONObject and opens AlarmDisasterPositionActivity.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The screen works on two arrays: mJSONArray holds every point, re-sorted by distance once, and
 * mCurrentJSONArray holds the subset that passes the current region and keyword filter. Paging,
 * the title count and row clicks all index into the filtered array.
 */
public class AlarmDisasterPointListActivity extends AppCompatActivity {

    /**
     * Value of Message.what that the worker thread sends and mHandler checks before it computes
     * distances and loads the list.
     */
    int mGetListOperate = 10; //消息标识
    ListView mListView = null;
    Spinner mTown;
    Spinner mCounty;
    EditText mSearchKey;
    Button mBeginSearch;
    TextView mTitle;

    LoadDataProgress mLoadDataProgress = null;

    /**
     * Non-null while the detail screen is open; a second row tap in that time only shows a busy
     * toast. onActivityResult clears it again.
     */
    private Intent mIntent= null;

    int mTotalPageCount = 0;
    /**
     * One-based page counter: page n covers filtered indices (n-1)*mPerPageCount up to
     * n*mPerPageCount-1. Zero means nothing has been loaded yet.
     */
    int mCurrentPageIndex = 0;
    int mPerPageCount = 30; //每页条数
    Boolean mIsLoading = false;
    /**
     * The three warning times come from ConstantDefine._transJSONObject in onCreate and are passed
     * unchanged as extras to the detail screen.
     */
    String mPublishTime = "";
    String mBeginAlarmTime = "";
    String mEndAlarmTime = "";

    /**
     * Full point list, replaced by a distance-sorted copy in mHandler; each record gains a
     * "Distance" key there.
     */
    JSONArray mJSONArray;
    /**
     * Records that match the current region and keyword, in the sorted order of mJSONArray. Row
     * positions in the list map directly onto this array.
     */
    JSONArray mCurrentJSONArray;

    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * Each entry has the form "<12-character region ID>;<display name>;"; the town spinner shows
     * the names in the same order, so spinner position 0 is entry 0.
     */
    ArrayList<String> mTownRegionArray;

    /**
     * Set to null by every search so that refreshDisasterList builds a new adapter and does not
     * append to the old rows.
     */
    ListInfoAdapter mAdapter;


    GuideToMap mGuideToMap = new GuideToMap();

    /**
     * One-shot location client. Its listener writes the fix into ConstantDefine._latitude and
     * _longitude, which mHandler then reads.
     */
    private AMapLocationClient mLocationClient = null; //定位
    private AMapLocationClientOption mLocationOption = null; //定位配置

    /**
     * Sets up the whole screen. Data must already sit in ConstantDefine._transJSONArray and
     * _transJSONObject before this activity starts; the actual list fill happens later on the main
     * thread through mHandler.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_alarm_disaster_point_list);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置成竖屏

        // Status bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // 设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // A missing PTime, BTime or ETime key throws here and leaves the later times as empty
        // strings; the ones read before the failure keep their values.
        try {
            mPublishTime = ConstantDefine._transJSONObject.getString("PTime");
            mBeginAlarmTime = ConstantDefine._transJSONObject.getString("BTime"); //预警时间
            mEndAlarmTime = ConstantDefine._transJSONObject.getString("ETime"); //预警结束时间
        } catch (Exception e) {
            e.printStackTrace();
        }
        mJSONArray = ConstantDefine._transJSONArray;
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mCounty = (Spinner)findViewById(R.id.spinner_county);
        mSearchKey = (EditText)findViewById(R.id.edittext_key);
        mBeginSearch = (Button)findViewById(R.id.button_search);
        mListView = (ListView) findViewById(R.id.listview_list);
        // Opens the detail screen for the tapped record, allowing only one such screen at a time.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                if (mIntent == null) {
                    try {
                        // Position indexes the filtered array because the adapter rows follow it.
                        // A tap on the footer row gives a position one past the end, so
                        // getJSONObject throws and the catch resets mIntent.
                        ConstantDefine._transJSONObject = mCurrentJSONArray.getJSONObject(position);

                        mIntent = new Intent(AlarmDisasterPointListActivity.this, AlarmDisasterPositionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("publishtime", mPublishTime); //预警发布时间
                        bundle.putString("beginalarmtime", mBeginAlarmTime); //预警时间
                        bundle.putString("endalarmtime", mEndAlarmTime); //预警结束时间
                        mIntent.putExtras(bundle);

                        // Request code 100 only serves to get the onActivityResult callback that
                        // clears mIntent; the result itself is not read.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        mIntent = null;
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(AlarmDisasterPointListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mTitle = (TextView)findViewById(R.id.textview_title);
        // Runs the filter. The handler also calls it through callOnClick after sorting, so it
        // builds the first page as well as later searches.
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A null adapter makes refreshDisasterList create a fresh one, so a new search
                // replaces the rows and does not append to them.
                mAdapter = null;
                String RegionID = "";

                // An empty key matches everything, since indexOf("") returns 0 for any string.
                String key = mSearchKey.getText().toString(); //关键字
                //检索当前选中的区划
                if (mTown.getSelectedItemPosition() != 0) {
                    for (int i = 0;i < mTownRegionArray.size();i++) {
                        String strRString = mTownRegionArray.get(i).toString(); //取区划名称项
                        // Finds the entry whose name field equals the selected name exactly,
                        // because the name is wrapped in semicolons. The 12 characters before the
                        // first semicolon are then taken as the region ID.
                        if (strRString.indexOf(";" +  mTown.getSelectedItem().toString() + ";") >= 0) { //取出来的是RegionID + 项名称，检查当前名称是否在行政区名类表中
                            RegionID = strRString.substring(0, 12); //取行政区ID
                            break;
                        }
                    }
                } else {
                    // Position 0 is either the "- 全部 -" entry or the user's own single region, and
                    // both mean the user's region ID.
                    RegionID = ConstantDefine._userRegionID; //使用默认ID
                }

                //隐藏键盘
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                //检查行政区名称和关键字
                try {
                    // The results are built into a new array each time, so earlier search results
                    // never leak into this one.
                    mCurrentJSONArray = new JSONArray();
                    for (int i = 0;i < mJSONArray.length();i++) {
                        JSONObject jsonResult = mJSONArray.getJSONObject(i);

                        //去掉行政区ID末尾的零位，得到用于前缀匹配的部分
                        if (RegionID.length() > 0 && RegionID.endsWith("000")) {
                            // Drops trailing zero levels so that the ID can be used as a prefix.
                            // For example, "330100000000" goes to "330100000", then "330100", then
                            // "3301", where the cascade stops because "3301" does not end in "00".
                            // "330000000000" ends as "33", and an ID that is all zeros ends as "".
                            // After the first record the trimmed ID no longer ends in "000", so
                            // later records reuse it as it is.
                            RegionID = RegionID.substring(0, 9); //截断最后1级标识
                            if (RegionID.endsWith("000")) {
                                RegionID = RegionID.substring(0, 6);
                                if (RegionID.endsWith("00")) {
                                    RegionID = RegionID.substring(0, 4);
                                    if (RegionID.endsWith("00")) {
                                        RegionID = RegionID.substring(0, 2);
                                        if (RegionID.endsWith("00")) {
                                            RegionID = "";
                                        }
                                    }
                                }
                            }
                        }

                        // The region test passes when the trimmed ID occurs at index 0 or 1 of the
                        // record's RID. An empty ID is found at index 0, so every record passes.
                        // For example, "3301" accepts an RID of "330102…" but rejects one that
                        // holds "3301" only further along.
                        if (jsonResult.getString("RID").indexOf(RegionID) >=0 && jsonResult.getString("RID").indexOf(RegionID) <= 1) { //找到行政区
                            // A record is kept if the keyword appears anywhere in any of these
                            // text fields. If any of these keys is missing, getString throws and
                            // the catch ends the scan, keeping only the records found so far.
                            if (jsonResult.getString("SearchWords").indexOf(key) >=0 ||
                                    jsonResult.getString("OTime").indexOf(key) >=0 ||
                                    jsonResult.getString("GNo").indexOf(key) >=0 ||
                                    jsonResult.getString("Name").indexOf(key) >=0 ||
                                    jsonResult.getString("BelongCity").indexOf(key) >=0 ||
                                    jsonResult.getString("BelongCity").indexOf(key) >= 0 ||
                                    jsonResult.getString("Location").indexOf(key) >= 0 ||
                                    jsonResult.getString("DisType").indexOf(key) >= 0 ||
                                    jsonResult.getString("DimGrade").indexOf(key) >= 0 ||
                                    jsonResult.getString("DisDn").indexOf(key) >= 0 ||
                                    jsonResult.getString("SupStatus").indexOf(key) >= 0 ||
                                    jsonResult.getString("DanGrade").indexOf(key) >= 0 ||
                                    jsonResult.getString("DisGrade").indexOf(key) >= 0 ||
                                    jsonResult.getString("IsDangerPoint").indexOf(key) >= 0 ||
                                    jsonResult.getString("TPeople").indexOf(key) >= 0 ||
                                    jsonResult.getString("TProperty").indexOf(key) >= 0 ||
                                    jsonResult.getString("DPeople").indexOf(key) >= 0 ||
                                    jsonResult.getString("DDamage").indexOf(key) >= 0 ||
                                    jsonResult.getString("SCName").indexOf(key) >= 0 ||
                                    jsonResult.getString("SCTel").indexOf(key) >= 0 ||
                                    jsonResult.getString("SCMobile").indexOf(key) >= 0 ||
                                    jsonResult.getString("SName").indexOf(key) >= 0 ||
                                    jsonResult.getString("STel").indexOf(key) >= 0 ||
                                    jsonResult.getString("SMobile").indexOf(key) >= 0 ||
                                    jsonResult.getString("ReportWay").indexOf(key) >= 0 ||
                                    jsonResult.getString("ReportSignal").indexOf(key) >= 0 ||
                                    jsonResult.getString("ReportPerson").indexOf(key) >= 0 ||
                                    jsonResult.getString("ReportPhone").indexOf(key) >= 0 ||
                                    jsonResult.getString("ReportMobile").indexOf(key) >= 0) //找到符合条件的记录
                                mCurrentJSONArray.put(jsonResult); //加入检索条件的数组集
                        }
                    }
                } catch(Exception ex) {
                    // On failure mCurrentJSONArray still holds whatever had matched up to that
                    // record, and paging below shows that partial result.
                    Log.e("Tag", String.valueOf(ex.getMessage()));
                }

                // Each search restarts at page 1, so the first 30 matches are shown.
                mCurrentPageIndex = 1;
                refreshDisasterList();


            }
        });


        Button buttonClose = (Button)findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseActivity();
            }
        });

        /////////初始化行政区///////////////////////////////////
        mTownRegionArray = new ArrayList<String>();
        // An ID ending in six zeros is treated as a county-level user, who gets an "all" entry
        // followed by the sub-regions from RegionOperate. Any other user gets only their own
        // region as a single entry.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList subRegionList = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i=0;i<subRegionList.size();i++) {
                mTownRegionArray.add(subRegionList.get(i).toString() + ";");
            }
        } else {
            mTownRegionArray.add(ConstantDefine._userRegionID  + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        }
        // Spinner labels are the middle field of each entry, e.g. "…;- 全部 -;" yields "- 全部 -".
        String[] strTownRegionArray = new String[mTownRegionArray.size()];
        for (int i=0;i<mTownRegionArray.size();i++) {
            strTownRegionArray[i] = mTownRegionArray.get(i).toString().split(";")[1]; //取中间名
        }
        ArrayAdapter<String> adaTown = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,strTownRegionArray);
        adaTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        mTown.setAdapter(adaTown);

        //县级用户无法修改地区，只是示意
        String[] strCountyRegionArray = new String[1];
        // The county spinner only displays the name of the county the user belongs to, built from
        // the first six digits of the user's ID plus six zeros, and it is disabled so it cannot be
        // changed.
        strCountyRegionArray[0] = RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 6) + "000000");
        ArrayAdapter<String> adaCounty = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,strCountyRegionArray);
        adaCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCounty.setAdapter(adaCounty);
        mCounty.setEnabled(false); //锁定
        /////////////////////////////////////////////////////////

        //设置listView底部
        View footView = this.getLayoutInflater().inflate(R.layout.footview_hint,null);
        mFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)footView.findViewById(R.id.listview_footview_textview);
        // The footer counts as a list row: it is the last position that the scroll check below
        // tests, and its text shows whether more pages remain.
        mListView.addFooterView(footView);
        // Loads the next page when scrolling stops with the footer visible. This is the only path
        // to pages after the first.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {//设置是listview的可滚动监听器

            public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}

            //滚动状态改变时触发
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://屏幕停止滚动
                        //判断已经全部加载完成，直接退出
                        if (mPerPageCount * mCurrentPageIndex >= mCurrentJSONArray.length()) {
                            // For example, with 75 matches and page 3 loaded, 30*3 = 90 ≥ 75, so
                            // nothing more is loaded.
                            return;
                        }
                        //已滚动到最后一项，加载下一页
                        if (view.getLastVisiblePosition() == view.getCount() - 1)
                        {
                            // getCount includes the footer, so this fires only when the footer row
                            // itself is the last visible one.
                            mCurrentPageIndex++;
                            refreshDisasterList();
                        }
                        break;
                }
            }
        });

        // The progress dialog stays open until mHandler or refreshDisasterList closes it.
        mLoadDataProgress = new LoadDataProgress(this, AlarmDisasterPointListActivity.this );
        //定位初始化
        mLocationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        mLoadDataProgress.showProgress();

        // The two-second sleep gives the one-shot location request time to report before distances
        // are computed. If no fix arrives by then, the coordinates already stored in
        // ConstantDefine are used.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(2000);
                    // 等待定位后通知界面计算距离并加载列表
                    Message msg = mHandler.obtainMessage(); //取一个handler实例
                    // The message carries arg1 = 0, so the error branch in mHandler is skipped and
                    // the list-building branch runs.
                    msg.what = mGetListOperate;//把消息标识区分开，不管是谁执行的，都好判
                    msg.obj = "";
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {//回调
        // Any return from the detail screen re-enables row taps, whatever the result code.
        mIntent= null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//捕获物理按键
        switch (keyCode)
        {
            // Back closes the screen through the same path as the close button and consumes the
            // key.
            case KeyEvent.KEYCODE_BACK:
                CloseActivity();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void CloseActivity() {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the location client so that its listener no longer calls into a finished
        // activity.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }


    /*********************************************************************************************
     * 内部函数定义区
     *********************************************************************************************/

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main thread because the handler is bound to the main looper, so it may touch
        // views and mJSONArray freely. A negative arg1 is treated as an error whose message text
        // is in obj.
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) { //有错误
                Toast.makeText(AlarmDisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                return;
            }

            if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(AlarmDisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // Converts the stored fix from GCJ-02 to WGS-84. The result is used with
                    // element 0 as latitude and element 1 as longitude.
                    double[] dPosition = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude); //GCJ-02转GPS84

                    //更新已载列表
                    mCurrentPageIndex = 1;
                    //计算每个点的距离
                    for (int i=0;i< mJSONArray.length();i++)
                    {
                        JSONObject jsonResult = mJSONArray.getJSONObject(i);

                        //计算距离
                        double dLenth = 0;
                        // Without a positive stored position every distance stays 0. The later
                        // sort then keeps the original order, since Collections.sort is stable.
                        if (dPosition[1] > 0 && dPosition[0] > 0) {
                            dLenth = AMapUtils.calculateLineDistance(new LatLng(jsonResult.getDouble("La"), jsonResult.getDouble("Lo")), new LatLng(dPosition[0], dPosition[1]));
                        }
                        // Writes the distance into the shared record object, so both the sort and
                        // refreshDisasterList read it from there.
                        jsonResult.put("Distance", dLenth);
                    }

                    //排序
                    List<JSONObject> sortData = new ArrayList<JSONObject>();
                    for (int i = 0; i < mJSONArray.length(); i++) {
                        sortData.add(mJSONArray.optJSONObject(i));
                    }
                    // do the sorting
                    mJSONArray = null;
                    // Sorts ascending by Distance so that the nearest points come first; the
                    // filtered array inherits this order.
                    Collections.sort(sortData, new AlarmDisasterPointListActivity.JsonComparator("Distance"));

                    mJSONArray = new JSONArray();

                    for (int i = 0; i < sortData.size(); i++) {
                        JSONObject temp = sortData.get(i);
                        mJSONArray.put(temp);
                    }

                    // Triggers the search click, which filters with the current spinner and key
                    // values and shows page 1.
                    mBeginSearch.callOnClick(); //列表初始化

                    Toast.makeText(AlarmDisasterPointListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The progress dialog is closed here even when the distance step threw, so the
                // screen does not stay blocked.
                mLoadDataProgress.closeProgress();

                mIsLoading = false;
            }
        }
    };

    //刷新已载信息列表
    private void refreshDisasterList() {
        // Converts the current page of filtered records into ListInfo rows and appends them to the
        // adapter, or creates the adapter on the first page. Then it updates the title count and
        // the footer text.
        try {
            //更新已载列表
            List<ListInfo> tempData = new ArrayList<ListInfo>();
            // Page 2 with 30 rows per page reads indices 30 to 59, capped at the array length, so
            // a last page of 75 matches reads 60 to 74.
            for (int i = (mCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount*mCurrentPageIndex && i < mCurrentJSONArray.length(); i ++) {
                final JSONObject jsonResult = mCurrentJSONArray.getJSONObject(i);
                // Records without GNo make this throw, and the catch then leaves the list
                // unchanged for the whole page.
                jsonResult.getString("GNo");
                ListInfo item = new ListInfo();
                // The displayed name joins county, town and point name with no separator.
                item.name = jsonResult.getString("BelongCounty") + jsonResult.getString("BelongTown") + jsonResult.getString("Name");
                item.lo = jsonResult.getDouble("Lo");
                item.la = jsonResult.getDouble("La");
                item.supstatus =  jsonResult.getString("SupStatus"); //隐患点路防治现状
                item.dangrade =  jsonResult.getString("DanGrade"); //隐患级别
                item.tpeople =  jsonResult.getString("TPeople"); //威胁人口
                item.tproperty =  jsonResult.getString("TProperty"); //威胁财产
                item.scname =  jsonResult.getString("SCName"); //监测人姓名
                item.scmobile =  jsonResult.getString("SCMobile"); //监测人手机号码
                item.sctel =  jsonResult.getString("SCTel"); //监测人固定电话
                item.sname =  jsonResult.getString("SName"); //责任人姓名
                item.smobile =  jsonResult.getString("SMobile"); //责任人手机号码
                item.stel =  jsonResult.getString("STel"); //负责人固定电话
                item.aname =  jsonResult.getString("ReportPerson"); //报告人姓名
                item.amobile =  jsonResult.getString("ReportMobile"); //报告人手机号码
                item.atel =  jsonResult.getString("ReportPhone"); //报告人固定电话
                item.alarmgrade = jsonResult.getInt("Grade");

                // Distance is in metres, as put there by mHandler.
                item.distince = mCurrentJSONArray.getJSONObject(i).getDouble("Distance");

                tempData.add(item);

            }
            if (mAdapter == null) {
                mAdapter = new ListInfoAdapter(tempData);
                mListView.setAdapter(mAdapter);
            } else {
                // Appending keeps the rows of earlier pages, so the adapter count grows by one
                // page per call.
                mAdapter.addNewData(tempData);
            }
            // The title shows loaded rows over total matches, e.g. "预警隐患点(30/75)" after the first
            // page of 75.
            mTitle.setText("预警隐患点(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mCurrentJSONArray.length()) + ")");
            // Uses the same end test as the scroll listener, so the footer text agrees with
            // whether another page can be loaded.
            if (mPerPageCount * mCurrentPageIndex >= mCurrentJSONArray.length()) {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            } else {
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Also closes the dialog when a search runs outside the first load; the check avoids
        // closing a dialog that is not showing.
        if (mLoadDataProgress.isShow() ) {
            mLoadDataProgress.closeProgress();
        }

    }

    //——————————————————————————————定位回调—————————————————————————————————————————————————————――――
    //当定位结果变化以后，onLocationChanged方法会被调用
    AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
        // Stores the fix in ConstantDefine only when there is no error code and both coordinates
        // are positive; other outcomes show a toast and leave the previous values in place.
        @Override
        public void onLocationChanged(AMapLocation loc) {
            if (null != loc) {
                //解析定位结果
                int errorCode = loc.getErrorCode();
                if (errorCode == 0) {
                    double dCurrentLat = loc.getLatitude();
                    double dCurrentLon = loc.getLongitude();
                    // Zero or negative values are treated as an unusable fix, so coordinates
                    // outside the positive quadrant are never stored.
                    if ((dCurrentLon > 0) && (dCurrentLat > 0)) { //正常坐标
                        ConstantDefine._longitude = dCurrentLon;
                        ConstantDefine._latitude = dCurrentLat;
                    } else {
                        Toast.makeText(AlarmDisasterPointListActivity.this, "获取位置信息不准确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // The text after the prefix comes from AMapLocationError.GetErrorInfo for the
                    // returned code.
                    Toast.makeText(AlarmDisasterPointListActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(errorCode), Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    //——————————————————————————————定位回调—————————————————————————————————————————————————————――――
    public class ListInfo {
        /**
         * One list row, filled from a record's fields in refreshDisasterList. Text fields default
         * to "" so the empty checks in getView work on a row that was never filled.
         */
        public String name = "";
        /**
         * Straight-line distance in metres; 0 when no position was available.
         */
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        /**
         * Selects the grade icon: 1 to 4 each have their own drawable, and any other value hides
         * the icon.
         */
        public int alarmgrade = 0;
        public String dangrade = ""; //隐患级别
        public String supstatus = ""; //工程防治现状
        public String tpeople = ""; //威胁人口
        public String tproperty = ""; //威胁财产
        public String scname = ""; //监测人姓名
        public String sname = ""; //责任人姓名
        public String aname = ""; //报告人姓名
        public String sctel = ""; //监测人固定电话
        public String stel = ""; //责任人固定电话
        public String atel = ""; //报告人固定电话
        public String scmobile = ""; //监测人手机号码
        public String smobile = ""; //责任人手机号码
        public String amobile = ""; //报告人手机号码
    }


    /**
     * Adapter over a list that grows by pages. addNewData appends to the list and notifies the
     * view, and getView builds every row afresh from its ListInfo.
     */
    private class ListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        /**
         * Keeps the given list itself rather than a copy, so addNewData appends to the caller's
         * list.
         */
        public ListInfoAdapter(List<ListInfo> Data){
            mData = Data;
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
            // Uses the position as the ID, since rows have no stable key of their own.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final ListInfo info = mData.get(i);
            // Inflates a new row view on every call rather than reusing the recycled view, so each
            // row gets fresh click listeners for its own data.
            View view1 = View.inflate(AlarmDisasterPointListActivity.this, R.layout.item_alarmdisasterpointlist, null);
            ((TextView) view1.findViewById(R.id.textview_name)).setText(info.name);

            // For example, 850.7 m shows as "850" with unit m, by truncation. 1234.5 m shows as
            // "1.23" with unit km.
            if (info.distince < 1000.0) {// 1000米以内按米显示
                ((TextView) view1.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince)); //转为整型
                ((TextView) view1.findViewById(R.id.textview_distanceunit)).setText("m");
            } else {
                double dKilometer = info.distince / 1000.0;
                DecimalFormat dfDistance = new DecimalFormat("0.00");
                ((TextView) view1.findViewById(R.id.textview_distance)).setText(dfDistance.format(dKilometer));
                ((TextView) view1.findViewById(R.id.textview_distanceunit)).setText("km");
            }

            // Starts navigation to this row's point, passing the name, then the longitude, then
            // the latitude.
            ImageView buttonGuide = (ImageView) view1.findViewById(R.id.imageview_guide); //导航
            buttonGuide.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   double[] dPosition = {info.la, info.lo};

                   mGuideToMap.StartGuide(AlarmDisasterPointListActivity.this, info.name, dPosition[1], dPosition[0]);
               }
            });


            //设置告警等级图标
            switch (info.alarmgrade) {
                // Grades 1 to 4 each set their own circle drawable as the background.
                case 1:
                    ((ImageView) view1.findViewById(R.id.imageview_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm1));
                    break;
                case 2:
                    ((ImageView) view1.findViewById(R.id.imageview_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm2));
                    break;
                case 3:
                    ((ImageView) view1.findViewById(R.id.imageview_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm3));
                    break;
                case 4:
                    ((ImageView) view1.findViewById(R.id.imageview_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm4));
                    break;
                // Any other grade, including the default 0, hides the icon but keeps its space in
                // the layout.
                default:
                    ((ImageView) view1.findViewById(R.id.imageview_alarmgrade)).setVisibility(View.INVISIBLE);
                    break;
            }

            ((TextView) view1.findViewById(R.id.textview_dangrade)).setText(info.dangrade); //隐患级别
            ((TextView) view1.findViewById(R.id.textview_supstatus)).setText(info.supstatus); //工程防治现状

            ((TextView) view1.findViewById(R.id.textview_tpeople)).setText(info.tpeople + "(人)"); //威胁人口

            // A numeric TProperty is shown with four decimals, so "12.5" becomes "12.5000".
            // Any other value is shown as received.
            DecimalFormat df=new DecimalFormat("0.0000");//格式化
            String tproperty;
            try {
                tproperty = df.format(Double.valueOf(info.tproperty));
            } catch (NumberFormatException ex) {
                tproperty = info.tproperty;
            }
            ((TextView) view1.findViewById(R.id.textview_tproperty)).setText(tproperty + "(万元)"); //威胁财产

            //联系人信息
            ((TextView) view1.findViewById(R.id.textview_scname)).setText(info.scname); //监测人姓名
            ((TextView) view1.findViewById(R.id.textview_sname)).setText(info.sname); //责任人姓名
            ((TextView) view1.findViewById(R.id.textview_aname)).setText(info.aname); //报告人姓名

            //初始化监测人联系方式
            if (info.sctel.length() < 1 && info.scmobile.length() < 1) {
                ((TextView) view1.findViewById(R.id.textview_sctel)).setText("");
                ((ImageView) view1.findViewById(R.id.imageview_sctel)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) view1.findViewById(R.id.imageview_sctel)).setVisibility(View.VISIBLE);
                // The mobile number wins over the fixed line. The icon shows which kind is used,
                // and a tap opens the dialer with that number.
                final String telCode;
                if (info.scmobile.length() > 0) {
                    ((ImageView) view1.findViewById(R.id.imageview_sctel)).setBackground(getDrawable(R.drawable.mobile));
                    telCode = info.scmobile;
                } else {
                    ((ImageView) view1.findViewById(R.id.imageview_sctel)).setBackground(getDrawable(R.drawable.tel));
                    telCode = info.sctel;
                }
                ((TextView) view1.findViewById(R.id.textview_sctel)).setText(telCode); //监测人联系方式

                ((ImageView) view1.findViewById(R.id.imageview_sctel)).setOnClickListener(new View.OnClickListener() { //拨号
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only fills in the number in the dialer; the user still has
                        // to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }
            //初始化责任人联系方式
            if (info.stel.length() < 1 && info.smobile.length() < 1) {
                ((TextView) view1.findViewById(R.id.textview_stel)).setText("");
                ((ImageView) view1.findViewById(R.id.imageview_stel)).setVisibility(View.INVISIBLE);
            }else {
                ((ImageView) view1.findViewById(R.id.imageview_stel)).setVisibility(View.VISIBLE);
                // Same rule for the responsible person: mobile first, fixed line otherwise, and
                // icon hidden when both are empty.
                final String telCode;
                if (info.smobile.length() > 0) {
                    ((ImageView) view1.findViewById(R.id.imageview_stel)).setBackground(getDrawable(R.drawable.mobile));
                    telCode = info.smobile;
                } else {
                    ((ImageView) view1.findViewById(R.id.imageview_stel)).setBackground(getDrawable(R.drawable.tel));
                    telCode = info.stel;
                }
                ((TextView) view1.findViewById(R.id.textview_stel)).setText(telCode); //责任人联系方式
                ((ImageView) view1.findViewById(R.id.imageview_stel)).setOnClickListener(new View.OnClickListener() { //拨号
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }
            //初始化报告人联系方式
            if (info.atel.length() < 1 && info.amobile.length() < 1) {
                ((TextView) view1.findViewById(R.id.textview_atel)).setText("");
                ((ImageView) view1.findViewById(R.id.imageview_atel)).setVisibility(View.INVISIBLE);
            } else {
                ((ImageView) view1.findViewById(R.id.imageview_atel)).setVisibility(View.VISIBLE);
                // Same rule for the reporter, using ReportMobile before ReportPhone.
                final String telCode;
                if (info.amobile.length() > 0) {
                    ((ImageView) view1.findViewById(R.id.imageview_atel)).setBackground(getDrawable(R.drawable.mobile));
                    telCode = info.amobile;
                } else {
                    ((ImageView) view1.findViewById(R.id.imageview_atel)).setBackground(getDrawable(R.drawable.tel));
                    telCode = info.atel;
                }
                ((TextView) view1.findViewById(R.id.textview_atel)).setText(telCode); //报告人联系方式
                ((ImageView) view1.findViewById(R.id.imageview_atel)).setOnClickListener(new View.OnClickListener() { //拨号
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }

            return view1;
        }

        /**
         * Appends a page and asks the ListView to redraw. The scroll position is kept because the
         * existing rows do not change.
         */
        public void addNewData(List<ListInfo> DataEx) {
            mData.addAll(DataEx);

            notifyDataSetChanged();
        }
    }

    //按指定字段的数值升序比较
    public class JsonComparator implements Comparator<JSONObject> {
        /**
         * Name of the numeric JSON field to compare; the screen only uses "Distance".
         */
        String dateName = "";
        JsonComparator(String date) {
            dateName = date;
        }

        @Override
        public int compare(JSONObject arg0, JSONObject arg1) {
            // optDouble gives NaN for a missing or non-numeric value, and Double.compareTo orders
            // NaN above every number, so such records sort last.
            Double A = arg0.optDouble(dateName);
            Double B = arg1.optDouble(dateName);

            // Returns only -1, 0 or 1, giving ascending order.
            if (A.compareTo(B) < 0) {
                return -1;
            } else if (A.compareTo(B) > 0) {
                return 1;
            } else {
                return 0;
            }

        }

    }

}
