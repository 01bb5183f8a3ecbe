/*
 * Shows a paged list of monitoring stations and their devices, filtered on the client, and lets
 * each row open a station, device or device-exception screen. onCreate sets up the region spinners
 * from the user's region code and starts a background GET; its reply reaches mHandler on the main
 * thread. The handler stores the full station array in mJSONArry and copies it into
 * mCurrentJSONArry, the working subset that the search button later rebuilds by region-code prefix
 * and keyword without a new request. refreshMonitorStationList turns one page of that subset into
 * ListInfo rows for ListInfoAdapter, and scrolling to the footer appends the next page. Every row
 * click shares mIntent, so only one child screen is started until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RegionControl;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fields are read and written on the main thread through mHandler, click and scroll callbacks,
 * except mLoadDataProgress, which the delayed closing thread also touches.
 */
public class MaintainDeviceListActivity extends AppCompatActivity {
    /**
     * Built in onCreate after the four spinners are looked up; its GetSelectRegionID supplies the
     * code that the search button turns into a matching prefix.
     */
    RegionControl mRegionControl;//行政区域选择控件

    Spinner mProvince;  //行政区域选择省控件
    Spinner mCity;      //行政区域选择市控件
    Spinner mCounty;    //行政区域选择县控件
    Spinner mTown;      //行政区域选择镇控件
    EditText mSearchKey; //查询关键字编辑框
    ImageView mMapDisplay; //图形方式显示按钮

    ProgressBar mFootProgressBar; //列表底部进度条控件
    TextView mFootTextView; //列表底部文本提示控件
    TextView mTitle;   //标题显示

    Button mBeginSearch; //单击开始查询按钮

    /**
     * Operation code sent with the station-list GET; mHandler compares msg.what with it to
     * recognise the list reply.
     */
    int mGetListOperate = 10; //获取列表数据ID

    /**
     * Replaced as a whole on each list reply and null until the first one arrives, so a search run
     * earlier yields an empty list.
     */
    JSONArray mJSONArry; //获取监测站列表情况，服务端返回的JSON数据
    /**
     * Holds records taken from mJSONArry in their original order; paging, the title count and the
     * footer text all read its length.
     */
    JSONArray mCurrentJSONArry; //当前选择的监测站列表情况，用于控制服务端返回的JSON数据的显示情况

    /**
     * Shown in onCreate before the request, then closed at once on a failure message or about two
     * seconds after a list reply.
     */
    LoadDataProgress mLoadDataProgress = null;//数据加载进度框对象
    /**
     * When null, the next refresh creates a new adapter and replaces the list content; otherwise
     * the refresh appends to the existing rows.
     */
    ListInfoAdapter mAdapter; //当前监测站列表信息适配器对象

    /**
     * Non-null while a launched child screen has not come back; row clicks check it before
     * starting another screen, and onActivityResult resets it.
     */
    private Intent mIntent = null; //控件切换时的Intent对象

    int mTotalPageCount = 0;    //监测站列表的总页数
    /**
     * Once onCreate or a search sets it, this is 1-based: page P covers subset indexes (P-1)*30
     * through P*30-1.
     */
    int mCurrentPageIndex = 0;  //监测站列表的当前页数
    /**
     * The same page size drives both the slice built in refreshMonitorStationList and the
     * more-data test in the scroll listener.
     */
    int mPerPageCount = 30;     //监测站列表每页显示个数

    Boolean mIsLoading = false; //当前是否正在加载数据

    ListView mListView = null;  //监测站列表界面对象
    GuideToMap mGuideToMap = new GuideToMap();  //导航到地图对象

    //框架功能对象
    AppFunction mAppFunction = new AppFunction(this);

    //处理服务端返回的数据
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request for any operation code: the text in obj is
            // shown and the progress box closes at once rather than after the delay.
            if (msg.arg1 < 0) {
                Toast.makeText(MaintainDeviceListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mLoadDataProgress != null && mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            } else if (mGetListOperate == msg.what) {
                // Only list replies reach this block. If the reply is not JSON or lacks
                // BriefMonitorStationRows, parsing throws before mJSONArry is replaced, the
                // refresh and the done toast are skipped, and the box still closes.
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(MaintainDeviceListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // The rows field is read with getString and parsed again, which works whether
                    // the server sends a nested array or an array encoded as a JSON string.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    mJSONArry = new JSONArray(jsonObject.getString("BriefMonitorStationRows"));
                    // The subset starts as a full copy holding the same JSONObject references, so
                    // the first display shows every station no matter what the spinners or keyword
                    // box hold.
                    mCurrentJSONArry = new JSONArray();
                    for (int N = 0; N < mJSONArry.length(); N ++) {
                        mCurrentJSONArry.put(mJSONArry.getJSONObject(N));
                    }
                    // mAdapter and the page index are not reset here; on the first reply mAdapter
                    // is still null and the page is 1 from onCreate, so the first 30 stations fill
                    // a new adapter.
                    refreshMonitorStationList();
                    Toast.makeText(MaintainDeviceListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mIsLoading = false;
                //延时关闭数据加载进度框
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The sleep runs on its own thread so the main thread keeps handling
                            // input while the box stays up for two more seconds.
                            Thread.sleep(2000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏系统标题栏
        ActionBar actionBar = this.getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar, so this call
        // needs a theme that has one.
        actionBar.hide();
        setContentView(R.layout.activity_maintain_device_list);
        // The list screen is shown only in portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, and
            // both exist only from API 21, hence the version check.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        // These lookups must come after setContentView, because findViewById searches the layout
        // it inflated.
        mListView = (ListView) this.findViewById(R.id.listview_list);
        mTitle = (TextView) this.findViewById(R.id.textview_title);
        mTown = (Spinner) this.findViewById(R.id.spinner_town);
        mCounty = (Spinner) this.findViewById(R.id.spinner_county);
        mCity = (Spinner) this.findViewById(R.id.spinner_city);
        mProvince = (Spinner) this.findViewById(R.id.spinner_province);
        mSearchKey = (EditText) this.findViewById(R.id.edittext_key);
        mBeginSearch = (Button) this.findViewById(R.id.button_search);

        //显示数据加载进度框
        mLoadDataProgress = new LoadDataProgress(this, MaintainDeviceListActivity.this);
        // The progress box opens before the request and is closed by the handler when the reply
        // or a failure arrives.
        mLoadDataProgress.showProgress();

        //根据用户注册行政区域，初始化行政区域选择控件
        String userRegionID = ConstantDefine._userRegionID;
        //五级行政区域时，改用其上一级行政区域码
        if(RegionOperate.getRegionLevel(userRegionID) == 5) {
            // Codes are handled as 12 characters; a level-5 code keeps its first nine characters
            // and gains three zeros, e.g. 123456789012 becomes 123456789000.
            userRegionID = userRegionID.substring(0, 9) + "000";
        }
        // The level is computed again after the possible rewrite, so it is at most 4 from here on,
        // which is why the town spinner is locked only for exactly 4.
        int userRegionLevel = RegionOperate.getRegionLevel(userRegionID);
        // The province spinner is locked whatever the user's level is.
        mProvince.setEnabled(false); //不可选择省
        //二级及以下行政区域要隐藏市控件
        if(userRegionLevel >= 2) {
            //隐藏市
            RelativeLayout relativeLayout = (RelativeLayout) this.findViewById(R.id.frame_city);
            // At level 2 and below the city frame is hidden and the region label is changed.
            // Levels 3 and 4 also lock the county spinner, and level 4 locks the town spinner as
            // well.
            relativeLayout.setVisibility(View.GONE);
            TextView textview_region = (TextView) this.findViewById(R.id.textview_region);
            textview_region.setText("行政区域");
            if (userRegionLevel >= 3) {
                //县以下都不可选择县
                mCounty.setEnabled(false);
            }
            if (userRegionLevel == 4) {
                mTown.setEnabled(false);
            }
        }

        // RegionControl gets the four spinners, which must already be looked up, and null as its
        // last argument. InitRegion then receives a 12-character range code built from the first
        // two characters of GuestRegionID plus ten zeros (12 gives 120000000000), together with
        // the possibly rewritten user code.
        mRegionControl =
                new RegionControl(MaintainDeviceListActivity.this, mProvince, mCity, mCounty, mTown, null);
        //范围取客户单位区域码的头两位，其余补零
        mRegionControl.InitRegion(ConstantDefine.GuestRegionID.substring(0, 2) + "0000000000", userRegionID, true);

        //添加列表底部提示文本内容
        View footView = this.getLayoutInflater().inflate(R.layout.footview_hint, null);
        // The footer stays attached for the life of the activity and serves as the end-of-list
        // indicator that refreshMonitorStationList updates.
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview);
        // After addFooterView the ListView wraps the adapter, so view.getCount() in the scroll
        // listener counts the footer as the last position.
        mListView.addFooterView(footView);

        //开始查询按钮绑定事件，处理重新加载数据，自己采用客户端筛选的处理方式
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter = null;
                // Keyword matching is a case-sensitive substring test (indexOf) on each listed
                // field; an empty box turns keyword filtering off.
                String searchKey = mSearchKey.getText().toString();
                String regionID = mRegionControl.GetSelectRegionID();
                //去掉行政区域编码末尾的零，得到匹配前缀
                if(regionID.endsWith("000")) {
                    regionID = regionID.substring(0, 9);
                    if(regionID.endsWith("000")) {
                        regionID = regionID.substring(0, 6);
                        if(regionID.endsWith("00")) {
                            regionID = regionID.substring(0, 4);
                            if(regionID.endsWith("00")) {
                                regionID = regionID.substring(0, 2);
                                if(regionID.endsWith("00")) {
                                    regionID = "";
                                }
                            }
                        }
                    }
                }
                // A fresh array is built on every search, so earlier filters never stack; while
                // mJSONArry is still null the loop does not run and the list comes out empty.
                mCurrentJSONArry = new JSONArray();
                for(int N = 0; mJSONArry != null && N < mJSONArry.length(); N ++) {
                    // Each record is tried on its own: if a field lookup throws, the catch drops
                    // only that record and the loop goes on with the next one.
                    try {
                        //没有选择行政区域范围，逐条取记录
                        if (regionID.length() == 0) {
                            // With no region prefix every record is a candidate, and only the
                            // keyword decides whether it is kept.
                            if (searchKey.length() <= 0) {
                                mCurrentJSONArry.put(mJSONArry.getJSONObject(N)); //当前选择的监测站列表情况，添加服务端返回的JSON对象元素
                            } else {
                                //按照监测站名称、位置、行政区域编码、所属地市、所属县、所属乡镇、监测对象来查询
                                if (mJSONArry.getJSONObject(N).getString("Name").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("Location").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("RID").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("BelongCity").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("BelongCounty").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("BelongTown").indexOf(searchKey) >= 0 ||
                                        mJSONArry.getJSONObject(N).getString("MonitorObjectText").indexOf(searchKey) >= 0) {
                                    mCurrentJSONArry.put(mJSONArry.getJSONObject(N)); //当前选择的监测站列表情况，添加服务端返回的JSON对象元素
                                }
                            }
                        } else {
                            // With a prefix, RID must start with it before the same keyword test
                            // applies; prefix 1234 keeps RID 123456000000 and drops 125600000000.
                            if (mJSONArry.getJSONObject(N).getString("RID").startsWith(regionID)) {
                                if (searchKey.length() <= 0) {
                                    mCurrentJSONArry.put(mJSONArry.getJSONObject(N)); //当前选择的监测站列表情况，添加服务端返回的JSON对象元素
                                } else {
                                    //按照监测站名称、位置、行政区域编码、所属地市、所属县、所属乡镇、监测对象来查询
                                    if (mJSONArry.getJSONObject(N).getString("Name").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("Location").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("RID").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("BelongCity").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("BelongCounty").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("BelongTown").indexOf(searchKey) >= 0 ||
                                            mJSONArry.getJSONObject(N).getString("MonitorObjectText").indexOf(searchKey) >= 0) {
                                        mCurrentJSONArry.put(mJSONArry.getJSONObject(N)); //当前选择的监测站列表情况，添加服务端返回的JSON对象元素
                                    }
                                }
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                //隐藏软键盘
                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                // The decor view's window token closes the soft keyboard whichever view currently
                // has focus.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                //重新加载数据
                mAdapter = null;
                // With mAdapter null (already cleared at the top of this handler), the refresh
                // builds a new adapter and replaces the old rows; page 1 starts the filtered
                // results from the top.
                mCurrentPageIndex = 1;
                refreshMonitorStationList();
            }
        });

        //监测站列表查询窗口关闭事件
        Button button_close = (Button) this.findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the activity returns no result to the screen that opened it.
                MaintainDeviceListActivity.this.finish();
            }
        });

        //给监测站列表添加滚动条事件监听器
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) { // 状态改变时的回调方法
                // 当停止滚动时
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 停止滚动后，当滑到当前显示列表最后一项时，自动显示下一页数据
                    if(mCurrentJSONArry == null || (mPerPageCount * mCurrentPageIndex) >= mCurrentJSONArry.length()) {
                        // No paging happens when nothing is loaded or when the pages shown already
                        // cover the subset; with 45 records, 30*2 = 60 >= 45 means page 2 was the
                        // last.
                        return;
                    } else { // 如果view中显示的最后一项的index等于view的总数量
                        // The last visible position equals getCount()-1 only when the footer row
                        // is on screen, and that is what triggers loading the next page.
                        if(view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            // Incrementing first makes the refresh build only the new page and,
                            // since an adapter already exists, append it under the rows already
                            // shown.
                            mCurrentPageIndex ++;
                            refreshMonitorStationList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { // 在滚动时，改变滚动位置的回调方法

            }
        });

        //从第一页开始显示
        mCurrentPageIndex = 1;
        //获取监测站列表数据接口
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETBRIEFMONITORSTATIONLIST_FUNC_URL,
                CommonFunction.EncryptLoginID(), "",""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child screen, whatever its request code or result, clears mIntent so rows
        // can start screens again; the returned data is not read.
        mIntent = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the framework teardown, references to the adapter, helpers and both JSON arrays
        // are dropped.
        mAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
        mJSONArry = null;
        mCurrentJSONArry = null;
    }

    //访问远程服务的线程--GET请求
    protected void GetInterfaceData(int getOperate, String url) {
        // Each call starts a new thread that gets mHandler and the operation code; mHandler later
        // compares msg.what with mGetListOperate to recognise the list reply.
        new Thread(new GetRestfulServiceThread(this.mHandler, getOperate, url)).start();
    }

    //向服务器提交数据--POST请求
    protected void PostInterfaceData(int postOperate, String postURL, String postData) {
        // The POST path uses the same handler, and mHandler acts only on failures (negative arg1)
        // and on mGetListOperate replies, so a successful reply carrying another code is ignored.
        new Thread(new PostRestfulServiceThread(this.mHandler, postOperate, postURL, postData)).start();
    }

    //刷新监测站列表数据
    private void refreshMonitorStationList() {
        // Only the current page is built, into a local list, so an exception partway through
        // leaves the adapter, title and footer as they were; the catch also covers a null
        // mCurrentJSONArry.
        try {
            //定义监测站列表数据集合
            List<ListInfo> data = new ArrayList<ListInfo>();

            // The window is [(page-1)*30, page*30) cut off at the subset length: with 45 records,
            // page 1 reads indexes 0-29 and page 2 reads 30-44.
            for(int N = (mCurrentPageIndex - 1) * mPerPageCount; (N < (mPerPageCount * mCurrentPageIndex)) && N < mCurrentJSONArry.length(); N ++) {
                JSONObject jsonObject = mCurrentJSONArry.getJSONObject(N);
                // The four lists run in parallel with one entry per device in the same order, so
                // index i in each describes the same device; getView and the click listeners rely
                // on that.
                ArrayList deviceIDColl = new ArrayList<String>();
                ArrayList deviceTypeIDColl = new ArrayList<Integer>();
                ArrayList deviceNameColl = new ArrayList<String>();
                ArrayList deviceInstallPosColl = new ArrayList<String>();
                // Every station must carry a BriefMonitorDeviceRows array with the four device
                // fields; if one is missing, the exception leaves this loop and the whole page is
                // dropped.
                JSONArray deviceJSONArray = jsonObject.getJSONArray("BriefMonitorDeviceRows");
                for(int i = 0; i < deviceJSONArray.length(); i ++) {
                    deviceIDColl.add(deviceJSONArray.getJSONObject(i).getString("ID"));
                    deviceTypeIDColl.add(deviceJSONArray.getJSONObject(i).getInt("DeviceTypeCode"));
                    deviceNameColl.add(deviceJSONArray.getJSONObject(i).getString("Name"));
                    deviceInstallPosColl.add(deviceJSONArray.getJSONObject(i).getString("InstallPos"));
                }

                ListInfo listInfo = new ListInfo();
                listInfo.id = jsonObject.getString("ID");
                listInfo.name = jsonObject.getString("Name");
                // The shown address is BelongTown followed directly by Location, with no separator
                // between them.
                listInfo.location = jsonObject.getString("BelongTown") + jsonObject.getString("Location");
                // MonitorObjectCode is read as an int and later chooses the row's leading icon in
                // getView.
                listInfo.monitorobjecttype = jsonObject.getInt("MonitorObjectCode");

                listInfo.deviceIDColl = deviceIDColl;
                listInfo.deviceTypeIDColl = deviceTypeIDColl;
                listInfo.deviceNameColl = deviceNameColl;
                listInfo.deviceInstallPosColl = deviceInstallPosColl;

                data.add(listInfo);
            }

            // A null adapter means a first load or a new search, so this page becomes the entire
            // list; otherwise the page is appended, which happens on scroll paging.
            if(mAdapter == null) {
                //创建适配器对象
                mAdapter = new ListInfoAdapter(data);
                //将适配器对象加载到列表
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(data);
            }
            //表标题显示当前记录数
            mTitle.setText("设备维护" + "(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mCurrentJSONArry.length()) + ")");

            //更新底部信息
            if((mPerPageCount * mCurrentPageIndex) >= mCurrentJSONArry.length()) {
                // This is the same end test the scroll listener uses: when page*30 reaches the
                // subset length nothing is left and the spinner hides, and an empty subset shows
                // the end text at once since 30 >= 0. The title above reads rows shown over subset
                // size, e.g. (30/45) after page 1.
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            } else {
                // Otherwise the spinner and loading text stay visible as the cue that scrolling to
                // the footer loads more rows.
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //监测站列表适配器
    private class ListInfoAdapter extends BaseAdapter {

        /**
         * This list grows only through addNewData; positions index straight into it, and getItemId
         * returns them unchanged.
         */
        private List<ListInfo> mData; //监测站列表数据

        //构造函数
        public ListInfoAdapter(List<ListInfo> data) {
            // The caller's list is kept itself, not a copy, so the page list built by
            // refreshMonitorStationList becomes the adapter's storage.
            this.mData = data;
        }

        //列表大小
        @Override
        public int getCount() {
            // Only station rows are counted here; the ListView's wrapper adds the footer on top of
            // this number.
            return mData.size();
        }

        //列表数据项
        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        //列表数据项ID
        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since rows carry no other id here.
            return i;
        }

        //获取列表每一项视图
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // The row's station is final so every click listener below can capture it.
            final ListInfo info = mData.get(position);
                // A new row view is inflated on each call and the recycled convertView is ignored,
                // so no device slot or listener from an earlier row carries over.
                convertView = View.inflate(MaintainDeviceListActivity.this, R.layout.item_maintain_device_list, null);
                //根据监测对象类型设置图标
                switch(info.monitorobjecttype) {
                    // Monitor object codes 1 to 7 map to distype00 to distype06, one lower in the
                    // resource suffix; any other code, including the default 0, shows the mine
                    // icon.
                    case 1: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                        break;
                    case 2: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                        break;
                    case 3: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                        break;
                    case 4: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                        break;
                    case 5: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                        break;
                    case 6: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                        break;
                    case 7: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                        break;
                    default: ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.mine));
                }
                ((ImageView) convertView.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The station icon opens the station info screen with the station id.
                        // Every launch here uses request code 100, which onActivityResult does not
                        // check.
                        if (mIntent == null) {
                            mIntent = new Intent(MaintainDeviceListActivity.this, MonitorStationInfoActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", info.id);
                            mIntent.putExtras(bundle);
                            MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                        } else {
                            // This branch runs when an earlier launch has not yet come back
                            // through onActivityResult.
                            Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                //绑定数据信息
                ((TextView) convertView.findViewById(R.id.textview_name)).setText(info.name);
                ((TextView) convertView.findViewById(R.id.textview_location)).setText(info.location);

                //顺序添加设备信息，最多显示8个设备
                for(int i = 0; i < info.deviceIDColl.size(); i ++) {
                    // Types 1 to 13 choose device1 to device13 and any other value falls through
                    // to device14; the Integer from the list is unboxed for each == comparison.
                    int resourceId = 0;

                    //根据设备类型选择图标
                    if(info.deviceTypeIDColl.get(i) == 1) {
                        resourceId = R.drawable.device1;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 2) {
                        resourceId = R.drawable.device2;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 3) {
                        resourceId = R.drawable.device3;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 4) {
                        resourceId = R.drawable.device4;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 5) {
                        resourceId = R.drawable.device5;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 6) {
                        resourceId = R.drawable.device6;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 7) {
                        resourceId = R.drawable.device7;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 8) {
                        resourceId = R.drawable.device8;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 9) {
                        resourceId = R.drawable.device9;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 10) {
                        resourceId = R.drawable.device10;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 11) {
                        resourceId = R.drawable.device11;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 12) {
                        resourceId = R.drawable.device12;
                    } else
                    if(info.deviceTypeIDColl.get(i) == 13) {
                        resourceId = R.drawable.device13;
                    } else
                        resourceId = R.drawable.device14;
                    // Slot i shows the ith device's icon, name and install position in its frame
                    // and makes the frame visible; frames for devices that are absent are left as
                    // the row layout defines them.
                    switch(i) {
                        case 0 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype01)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename01)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos01)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device01)).setVisibility(View.VISIBLE);
                            break; }
                        case 1 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype02)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename02)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos02)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device02)).setVisibility(View.VISIBLE);
                            break; }
                        case 2 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype03)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename03)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos03)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device03)).setVisibility(View.VISIBLE);
                            break; }
                        case 3 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype04)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename04)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos04)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device04)).setVisibility(View.VISIBLE);
                            break; }
                        case 4 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype05)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename05)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos05)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device05)).setVisibility(View.VISIBLE);
                            break; }
                        case 5 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype06)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename06)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos06)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device06)).setVisibility(View.VISIBLE);
                            break; }
                        case 6 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype07)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename07)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos07)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device07)).setVisibility(View.VISIBLE);
                            break; }
                        case 7 : {
                            ((ImageView)convertView.findViewById(R.id.imageview_devicetype08)).setImageDrawable(getDrawable(resourceId));
                            ((TextView)convertView.findViewById(R.id.textview_devicename08)).setText(info.deviceNameColl.get(i));
                            ((TextView)convertView.findViewById(R.id.textview_installpos08)).setText(info.deviceInstallPosColl.get(i));
                            ((RelativeLayout)convertView.findViewById(R.id.frame_device08)).setVisibility(View.VISIBLE);
                            break; }
                    }
                }

            ((RelativeLayout) convertView.findViewById(R.id.frame_device01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each slot frame opens the exception list with its device's id and name,
                    // while the matching icon opens the device info screen with the id only; the
                    // pair repeats for slots 2 to 8 with device indexes 1 to 7.
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(0));
                        bundle.putString("name", info.deviceNameColl.get(0));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device index must match the frame slot above; frame_device01 and
                    // imageview_devicetype01 both refer to index 0.
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(0));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(1));
                        bundle.putString("name", info.deviceNameColl.get(1));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All sixteen device listeners and the station icon share the single mIntent
                    // guard, so at most one of these screens is pending at a time.
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(1));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listeners read the row's ListInfo lists when clicked; nothing changes a
                    // ListInfo after refreshMonitorStationList builds it, so the captured entries
                    // stay as they were when the row was drawn.
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(2));
                        bundle.putString("name", info.deviceNameColl.get(2));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(2));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(3));
                        bundle.putString("name", info.deviceNameColl.get(3));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(3));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(4));
                        bundle.putString("name", info.deviceNameColl.get(4));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(4));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(5));
                        bundle.putString("name", info.deviceNameColl.get(5));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(5));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(6));
                        bundle.putString("name", info.deviceNameColl.get(6));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(6));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((RelativeLayout) convertView.findViewById(R.id.frame_device08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, DeviceExceptionListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(7));
                        bundle.putString("name", info.deviceNameColl.get(7));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView) convertView.findViewById(R.id.imageview_devicetype08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(MaintainDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(7));
                        mIntent.putExtras(bundle);
                        MaintainDeviceListActivity.this.startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(MaintainDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The fully bound new view is returned; when the ListView hands it back later as
            // convertView, it is not reused.
            return convertView;
        }

        //将新增的数据添加到列表中
        public void addNewData(List<ListInfo> listInfos) {
            // New rows go after the existing ones so earlier pages keep their positions, and
            // notifyDataSetChanged makes the ListView read getCount again and draw the added rows.
            mData.addAll(listInfos);
            notifyDataSetChanged();
        }
    }

    //监测站列表信息类
    public class ListInfo {
        /**
         * Every field starts as an empty string or zero except the device lists, which stay null
         * until refreshMonitorStationList assigns them; getView needs them set.
         */
        public String id = "";                  //监测站ID号
        public String name = "";                //监测站名称
        public String location = "";            //监测站地址
        /**
         * Chooses the row icon in getView; the default 0 falls to the fallback icon.
         */
        public int monitorobjecttype = 0;       //监测对象类型
        /**
         * Only the first eight entries appear in a row, and the click listeners index these lists
         * directly by slot number.
         */
        public ArrayList<String> deviceIDColl = null;            //监测站所有设备ID
        public ArrayList<Integer> deviceTypeIDColl = null;            //监测站所有设备类型
        public ArrayList<String> deviceNameColl = null;          //监测站所有设备名称
        public ArrayList<String> deviceInstallPosColl = null;          //监测站所有设备安装位置
    }
}
