/*
 * Shows the monitoring stations in the logged-in user's region as a paged, searchable list.
 * onCreate fills the town and county spinners, shows a progress overlay and starts a background
 * request. mHandler receives the reply on the main thread, parses it into mJSONArry and copies it
 * into the filtered set mCurrentJSONArry. refreshMonitorStationList turns one page of
 * mCurrentJSONArry into ListInfo rows and either creates ListInfoAdapter or appends to it. The
 * scroll listener advances mCurrentPageIndex, and the search button rebuilds mCurrentJSONArry and
 * restarts at page one. Row taps open station, device, chart or alarm screens, and mIntent blocks
 * a second launch until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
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
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorRecordListActivity extends AppCompatActivity {

    /**
     * Operate code handed to the request thread. handleMessage parses only replies whose msg.what
     * equals this value, so another request type would need its own code and its own branch there.
     */
    int mGetListOperate = 10;                                       //获取数据接口的调用标识
    LoadDataProgress mLoadDataProgress = null;                      //数据加载转圈画面类
    /**
     * Pending-launch guard. It is non-null from the moment a row tap starts a child activity until
     * onActivityResult resets it, and while it is set any further tap only shows a busy toast.
     */
    private Intent mIntent = null;

    ListInfoAdapter mAdapter;                                                       //列表项数据适配器
    /**
     * Full, unfiltered station list from the last reply. Searches always filter from this array,
     * never from the previous result, so clearing the keyword and searching again restores every
     * row.
     */
    JSONArray mJSONArry = new JSONArray();                 //保存连接后，从接口获取的JSON集合
    /**
     * Rows currently being paged into the list. The paging bounds, the footer text and the title
     * count all read its length.
     */
    JSONArray mCurrentJSONArry;                            //检索结果，当前集合，与JSON集合相同、或者是JSON集合的子集
    int mTotalPageCount = 0;                                                        //列表数据总页数
    /**
     * One-based page number: page n covers indices 30*(n-1) to 30*n-1 of mCurrentJSONArry. It must
     * be 1 or more before refreshMonitorStationList runs.
     */
    int mCurrentPageIndex = 0;                                                      //当前页数
    /**
     * Rows added per page. With 45 matching rows the list loads 30 rows, then the remaining 15.
     */
    int mPerPageCount = 30;                                                         //每页装载的数据项数量
    Boolean mIsLoading = false;                                                     //分页加载的标识
    ListView mListView = null;

    Spinner mTown;                                                                  //乡镇下拉框
    Spinner mCounty;                                                                //县区域下拉框
    EditText mSearchKey;                                                            //检索关键字
    Button mBeginSearch;                                                            //开始检索按钮
    TextView mTitle;                                                                                //视图标题行标识文字
    ProgressBar mFootProgressBar;                                                                   //滚动到视图底部，接口加载时状态图片指示
    TextView mFootTextView;                                                                         //滚动到视图底部，接口加载时状态文字提醒
    /**
     * Each entry has the form id;name; with the region ID first and the display name as the second
     * semicolon field. The spinner shows only the names, and the search handler maps the chosen
     * name back to an entry here.
     */
    ArrayList<String> mTownRegionArray;                                                             //区域下拉框数据集


    GuideToMap mGuideToMap = new GuideToMap();                                                                                          //引导到地图功能函数类
    AppFunction mAppFunction = new AppFunction(this);

    //消息处理，子线程从服务器获取的数据，通过msg返回主线程
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //操作失败
            if (msg.arg1 < 0) {
                // On failure the overlay is closed at once, whereas after a successful reply it is
                // closed only after a two-second delay.
                Toast.makeText(MonitorRecordListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
            } else {
                //获取接口数据
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(MonitorRecordListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                        // The reply is an object whose BriefMonitorStationRows field is read as
                        // text and parsed into a new station array.
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        mJSONArry = new JSONArray(obj.getString("BriefMonitorStationRows"));
                        // The filtered set starts as a copy of every row, so the first page shows
                        // the unfiltered list. A separate array is built so that later filtering
                        // never changes mJSONArry.
                        mCurrentJSONArry = new JSONArray();
                        for (int index = 0; index < mJSONArry.length(); index++) {
                            mCurrentJSONArry.put(mJSONArry.getJSONObject(index));
                        }
                        // On the first reply mAdapter is still null and mCurrentPageIndex was set
                        // to 1 in onCreate, so this creates a fresh adapter holding rows 0 to 29.
                        refreshMonitorStationList();
                        Toast.makeText(MonitorRecordListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(MonitorRecordListActivity.this, "数据查询失败", Toast.LENGTH_SHORT).show();
                    }
                    mIsLoading = false;
                    //开辟一个子线程，延迟2秒后再关闭转轮画面
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                // The isShow check skips the close when the overlay is already
                                // gone.
                                if(mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action bar is hidden and the screen is locked to portrait before any views are
        // looked up.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_record_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor exists only from API 21, so older devices keep the default status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mListView = (ListView) findViewById(R.id.listview_list);
        mTitle = (TextView) findViewById(R.id.textview_title);
        mTown = (Spinner) findViewById(R.id.spinner_town);
        mCounty = (Spinner) findViewById(R.id.spinner_county);
        mSearchKey = (EditText) findViewById(R.id.edittext_key);
        mBeginSearch = (Button) findViewById(R.id.button_search);

        // The overlay is shown before the request starts, and mHandler closes it once a reply
        // arrives.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        //装载乡镇下拉框数据集
        mTownRegionArray = new ArrayList<>();
        // A user region ending in six zeros gets an all-regions entry first, then one entry per
        // sub-region. Any other region gets a single entry for itself, so its town spinner offers
        // only one choice.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            // The first entry reuses the user's own region ID under the label - 全部 -, so choosing
            // it filters by the user's own region.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList<String> subNameArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            // Each sub-region string gets a trailing semicolon so that the search handler can find
            // the name by looking for ;name;, even when the name is the last field.
            for (int index = 0; index < subNameArray.size(); index++)
                mTownRegionArray.add(subNameArray.get(index).toString() + ";");
        } else
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        // Spinner labels are the second semicolon field of each entry; for example, an entry
        // R;Town A; is shown as Town A.
        String[] townArray = new String[mTownRegionArray.size()];
        for (int index = 0; index < mTownRegionArray.size(); index++)
            townArray[index] = mTownRegionArray.get(index).toString().split(";")[1];
        ArrayAdapter<String> townadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, townArray);
        townadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(townadapter);

        // The county spinner shows one fixed name, looked up from the first six characters of the
        // user region padded with six zeros; for example, 330102003000 gives 330102000000. It is
        // disabled because it never offers another choice.
        String[] countyArray = new String[]{
                RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 6) + "000000")
        };
        ArrayAdapter<String> countyadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countyArray);
        countyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCounty.setAdapter(countyadapter);
        mCounty.setEnabled(false);

        // The footer sits below the rows and reports whether more pages remain.
        // refreshMonitorStationList updates its spinner and text after every page.
        View vwFoot = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar) vwFoot.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) vwFoot.findViewById(R.id.listview_footview_textview);
        // The footer is added before setAdapter, which older Android versions require.
        mListView.addFooterView(vwFoot);

        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dropping the adapter makes the next refresh create a new one instead of
                // appending to the old one, so the list is replaced rather than extended.
                mAdapter = null;
                String regionID = "", keyWord = mSearchKey.getText().toString();
                // Position 0, which is the all-regions entry or the only entry, means the user's
                // own region. Otherwise the selected name is matched as ;name; against the stored
                // entries, and the first hit supplies the region ID. If nothing matches, regionID
                // stays empty and rows from every region pass.
                if (mTown.getSelectedItemPosition() != 0) {
                    for (int index = 0; index < mTownRegionArray.size(); index++) {
                        if (mTownRegionArray.get(index).toString().indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                            // This takes a fixed 12 characters, so each entry is expected to start
                            // with a 12-character region ID.
                            regionID = mTownRegionArray.get(index).toString().substring(0, 12);
                            break;
                        }
                    }
                } else regionID = ConstantDefine._userRegionID;
                // Trailing zero groups are cut off so the ID becomes a prefix. For example,
                // 330102000000 becomes 330102, 330100000000 becomes 3301 and 330000000000 becomes
                // 33. If even the first two digits end up as 00, the prefix becomes empty and no
                // region filter applies.
                if (regionID.endsWith("000")) {
                    regionID = regionID.substring(0, 9);
                    if (regionID.endsWith("000")) {
                        regionID = regionID.substring(0, 6);
                        if (regionID.endsWith("00")) {
                            regionID = regionID.substring(0, 4);
                            if (regionID.endsWith("00")) {
                                regionID = regionID.substring(0, 2);
                                if (regionID.endsWith("00"))
                                    regionID = "";
                            }
                        }
                    }
                }
                // Filtering always restarts from the full mJSONArry, not from the previous search
                // result.
                mCurrentJSONArry = new JSONArray();
                for (int index = 0; index < mJSONArry.length(); index++) {
                    try {
                        // An empty regionID skips the region test; otherwise the row's RID must
                        // start with the prefix.
                        if (regionID.length() != 0)
                            if (mJSONArry.getJSONObject(index).getString("RID").startsWith(regionID) == false) continue;
                        // A non-empty keyword keeps a row only if it appears as a substring in at
                        // least one of seven text fields. Matching is exact and case-sensitive, as
                        // indexOf is.
                        if (keyWord.length() > 0)
                            if ((mJSONArry.getJSONObject(index).getString("Name").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("Location").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("RID").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("BelongCity").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("BelongCounty").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("BelongTown").indexOf(keyWord) < 0) &&
                                    (mJSONArry.getJSONObject(index).getString("MonitorObjectText").indexOf(keyWord) < 0)) continue;
                        mCurrentJSONArry.put(mJSONArry.getJSONObject(index));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(MonitorRecordListActivity.this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                mAdapter = null;
                // The page index resets to 1 so the new result starts from its first 30 rows. With
                // 45 matches the title then reads 监测记录(30/45).
                mCurrentPageIndex = 1;
                refreshMonitorStationList();
            }
        });

        //定义关闭按钮
        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //列表滚动事件，当滚动到底部时，按照设定的PageCount单位追加新的列表数据项
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // A new page is considered only once scrolling has stopped.
                    case SCROLL_STATE_IDLE:
                        // Nothing more loads once the pages cover every row: with 45 rows on page
                        // 2, 30*2=60 >= 45, so the listener returns early.
                        if (mPerPageCount * mCurrentPageIndex >= mCurrentJSONArry.length()) return;
                        //滚动到达底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Advancing the page index before the refresh makes
                            // refreshMonitorStationList load the next 30 indices and append them.
                            mCurrentPageIndex = mCurrentPageIndex + 1;
                            refreshMonitorStationList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // The page index is set before the request so that the first reply loads page one.
        mCurrentPageIndex = 1;
        // The URL template is filled with the encrypted login ID, an empty second argument and a
        // fixed semicolon-separated code list. handleMessage parses the reply because it carries
        // operate code 10.
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETBRIEFMONITORSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "1;2;3;4;5;6;7;8;9;10;11;14"));
    }

    //页面返回事件，重置页面跳转标识
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clearing the guard lets a row tap open another screen once the child returns, whatever
        // its request or result code.
        mIntent = null;
    }

    //页面销毁事件，清除内存对象
    @Override
    protected void onDestroy() {
        // The adapter, helpers and both JSON arrays are released from this activity's fields after
        // super.onDestroy.
        super.onDestroy();
        mAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
        mJSONArry = null;
        mCurrentJSONArry = null;
    }

    //从网络接口获取功能数据方法
    protected void GetInterfaceData(int operate, String url) {
        // The request runs on a new thread. GetRestfulServiceThread is given mHandler and the
        // operate code, and handleMessage compares msg.what with mGetListOperate to pick which
        // replies to parse.
        Thread t = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        t.start();
    }

    //向网络接口提交数据方法
    protected void PostInterfaceData(int operate, String url, String message) {
        // Follows the same pattern as GetInterfaceData but also sends a request body. Replies
        // reach the same mHandler, which parses only the list operate code.
        Thread t = new Thread(new PostRestfulServiceThread(mHandler, operate, url, message));
        t.start();
    }

    //适配器类，提供数据项的UI显示
    private class ListInfoAdapter extends BaseAdapter {
        /**
         * Holds the list passed to the constructor; addNewData grows this same list in place as
         * pages load.
         */
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data) {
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
            // The position serves as the ID because rows are only appended, or replaced along with
            // the whole adapter.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners below capture this row's data.
            final ListInfo info = mData.get(position);
            // A new row is inflated on every call rather than recycling convertView, so no device
            // slots or listeners carry over from another row.
            View view = View.inflate(MonitorRecordListActivity.this, R.layout.item_monitor_record_list, null);

            //定义小图标的图片显示，按照监测对象类型来显示
            switch (info.monitorobjecttype) {
                case 1:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                    break;
                case 2:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                    break;
                case 3:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                    break;
                case 4:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                    break;
                case 5:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                    break;
                case 6:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                    break;
                case 7:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                    break;
                default:
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.mine));
                    break;
            }
            ((ImageView) view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a child screen is pending, a tap here only shows the busy toast.
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorStationInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.id);
                        mIntent.putExtras(bundle);
                        // Request code 100 is never checked, because onActivityResult resets the
                        // guard for any return.
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });

            ((TextView) view.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.textview_location)).setText(info.location);
            // resid is recomputed for each device. Type codes 1 to 13 select device1 to device13
            // and any other code selects device14; for example, type 12 shows device12 and type 20
            // shows device14.
            int resid = 0;
            // The four device lists are parallel, so one index selects a single device's ID, type,
            // name and install position.
            for (int index = 0; index < info.deviceIDColl.size(); index++) {
                /* 按照ID类别的序号，对应到相应的图片地址 */
                if (info.deviceTypeIDColl.get(index) == 1) resid = R.drawable.device1;
                else if (info.deviceTypeIDColl.get(index) == 2) resid = R.drawable.device2;
                else if (info.deviceTypeIDColl.get(index) == 3) resid = R.drawable.device3;
                else if (info.deviceTypeIDColl.get(index) == 4) resid = R.drawable.device4;
                else if (info.deviceTypeIDColl.get(index) == 5) resid = R.drawable.device5;
                else if (info.deviceTypeIDColl.get(index) == 6) resid = R.drawable.device6;
                else if (info.deviceTypeIDColl.get(index) == 7) resid = R.drawable.device7;
                else if (info.deviceTypeIDColl.get(index) == 8) resid = R.drawable.device8;
                else if (info.deviceTypeIDColl.get(index) == 9) resid = R.drawable.device9;
                else if (info.deviceTypeIDColl.get(index) == 10) resid = R.drawable.device10;
                else if (info.deviceTypeIDColl.get(index) == 11) resid = R.drawable.device11;
                else if (info.deviceTypeIDColl.get(index) == 12) resid = R.drawable.device12;
                else if (info.deviceTypeIDColl.get(index) == 13) resid = R.drawable.device13;
                else resid = R.drawable.device14;
                // The row layout has slots for only the first eight devices, and devices at index
                // 8 or later get no slot. Each filled slot is made visible, so a slot with no
                // device keeps the visibility the layout gives it.
                switch (index) {
                    case 0:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype01)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename01)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos01)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device01)).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype02)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename02)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos02)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device02)).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype03)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename03)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos03)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device03)).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype04)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename04)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos04)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device04)).setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype05)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename05)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos05)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device05)).setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype06)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename06)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos06)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device06)).setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype07)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename07)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos07)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device07)).setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        ((ImageView) view.findViewById(R.id.imageview_devicetype08)).setImageDrawable(getDrawable(resid));
                        ((TextView) view.findViewById(R.id.textview_devicename08)).setText(info.deviceNameColl.get(index));
                        ((TextView) view.findViewById(R.id.textview_installpos08)).setText(info.deviceInstallPosColl.get(index));
                        ((RelativeLayout) view.findViewById(R.id.frame_device08)).setVisibility(View.VISIBLE);
                        break;
                }
            }

            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        // The shared ConstantDefine._transStringValue is cleared before either
                        // target screen opens.
                        ConstantDefine._transStringValue = "";
                        if (info.deviceTypeIDColl.get(0) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        // The type code is sent as a string through String.valueOf, so the
                        // receiving screen has to read it with getString, not getInt.
                        Bundle bundle = new Bundle();
                        // Slot 1 always reads index 0 of the device lists, and each later slot n
                        // reads index n-1 in the same way.
                        bundle.putString("id", info.deviceIDColl.get(0));
                        bundle.putString("name", info.deviceNameColl.get(0));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(0)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a slot's icon instead of its frame opens the device detail screen,
                    // passing only the device ID.
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(0));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The second slot applies the same type routing to index 1 of the device
                        // lists.
                        if (info.deviceTypeIDColl.get(1) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(1));
                        bundle.putString("name", info.deviceNameColl.get(1));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(1)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        // The second icon passes the device ID at index 1.
                        bundle.putString("id", info.deviceIDColl.get(1));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The third slot routes by the type at index 2.
                        if (info.deviceTypeIDColl.get(2) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(2));
                        bundle.putString("name", info.deviceNameColl.get(2));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(2)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(2));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The fourth slot routes by the type at index 3.
                        if (info.deviceTypeIDColl.get(3) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(3));
                        bundle.putString("name", info.deviceNameColl.get(3));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(3)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(3));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The fifth slot routes by the type at index 4.
                        if (info.deviceTypeIDColl.get(4) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(4));
                        bundle.putString("name", info.deviceNameColl.get(4));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(4)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(4));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The sixth slot routes by the type at index 5.
                        if (info.deviceTypeIDColl.get(5) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(5));
                        bundle.putString("name", info.deviceNameColl.get(5));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(5)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(5));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The seventh slot routes by the type at index 6.
                        if (info.deviceTypeIDColl.get(6) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(6));
                        bundle.putString("name", info.deviceNameColl.get(6));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(6)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(6));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            //DeviceTypeID小于12的打开监测记录图表，其余打开声音报警列表
            ((RelativeLayout) view.findViewById(R.id.frame_device08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        ConstantDefine._transStringValue = "";
                        // The eighth and last slot routes by the type at index 7, matching case 7
                        // of the fill switch above.
                        if (info.deviceTypeIDColl.get(7) < 12) {
                            mIntent = new Intent(MonitorRecordListActivity.this, MonitorRecordCharActivity.class);
                        } else {
                            mIntent = new Intent(MonitorRecordListActivity.this, DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(7));
                        bundle.putString("name", info.deviceNameColl.get(7));
                        bundle.putString("type", String.valueOf(info.deviceTypeIDColl.get(7)));
                        bundle.putString("stationname", info.name);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            ((ImageView) view.findViewById(R.id.imageview_devicetype08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(MonitorRecordListActivity.this, MonitorDeviceInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.deviceIDColl.get(7));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(MonitorRecordListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            // Every listener on the returned view is bound to this position's ListInfo.
            return view;
        }

        //更新新的数据
        public void addNewData(List<ListInfo> newData) {
            //定义重绘列表的时候，是追加到列表的
            mData.addAll(newData);
            // The new rows are added to the same list the adapter holds, and the notify makes the
            // ListView redraw with them appended after the existing rows.
            notifyDataSetChanged();
        }
    }

    //列表项类
    public class ListInfo {
        /**
         * One station row built by refreshMonitorStationList. id is the station ID passed to the
         * station info screen.
         */
        public String id;
        public String name;
        public String location;

        /**
         * Selects the row icon in getView. Until it is set it stays 0, which shows the default
         * icon.
         */
        public int monitorobjecttype;

        /**
         * These four lists are parallel and stay null after construction until
         * refreshMonitorStationList assigns them, so getView must only ever receive fully built
         * rows.
         */
        public ArrayList<String> deviceIDColl;
        public ArrayList<Integer> deviceTypeIDColl;
        public ArrayList<String> deviceNameColl;
        public ArrayList<String> deviceInstallPosColl;

        public ListInfo() {
            id = "";
            name = "";
            location = "";

            monitorobjecttype = 0;

            deviceIDColl = null;
            deviceTypeIDColl = null;
            deviceNameColl = null;
            deviceInstallPosColl = null;
        }
    }

    //主动刷新数据列表画面，操作另见mData.addAll(newData);方法
    private void refreshMonitorStationList() {
        try {
            // Rows for this page only, covering indices 30*(page-1) up to 30*page-1 and cut short
            // at the array length; for example, page 2 of 45 rows covers indices 30 to 44.
            ArrayList<MonitorRecordListActivity.ListInfo> newData = new ArrayList<MonitorRecordListActivity.ListInfo>();
            //按照当前页数，获取本次需要装载的数据行
            for (int index = mPerPageCount * (mCurrentPageIndex - 1); index < mPerPageCount * mCurrentPageIndex && index < mCurrentJSONArry.length(); index++) {
                JSONObject obj = mCurrentJSONArry.getJSONObject(index);
                MonitorRecordListActivity.ListInfo listInfo = new MonitorRecordListActivity.ListInfo();

                ArrayList<String> deviceIDReg = new ArrayList<String>();
                ArrayList<Integer> deviceTypeIDReg = new ArrayList<Integer>();
                ArrayList<String> deviceNameReg = new ArrayList<String>();
                ArrayList<String> deviceInstallPosReg = new ArrayList<String>();

                // Each station's BriefMonitorDeviceRows array adds one entry per device to all
                // four lists, in the same order.
                JSONArray arry = obj.getJSONArray("BriefMonitorDeviceRows");
                for (int index2 = 0; index2 < arry.length(); index2++) {
                    deviceIDReg.add(arry.getJSONObject(index2).getString("ID"));
                    // DeviceTypeCode is read as an int, and getView picks both the icon and the
                    // target screen from it.
                    deviceTypeIDReg.add(arry.getJSONObject(index2).getInt("DeviceTypeCode"));
                    deviceNameReg.add(arry.getJSONObject(index2).getString("Name"));
                    deviceInstallPosReg.add(arry.getJSONObject(index2).getString("InstallPos"));
                }

                listInfo.id = obj.getString("ID");
                listInfo.name = obj.getString("Name");
                // The location text is BelongTown followed directly by Location, with no separator
                // between them.
                listInfo.location = obj.getString("BelongTown") + obj.getString("Location");
                listInfo.monitorobjecttype = obj.getInt("MonitorObjectCode");

                listInfo.deviceIDColl = deviceIDReg;
                listInfo.deviceTypeIDColl = deviceTypeIDReg;
                listInfo.deviceNameColl = deviceNameReg;
                listInfo.deviceInstallPosColl = deviceInstallPosReg;
                newData.add(listInfo);
            }
            // When the adapter is null, as on the first load or right after a search, a new
            // adapter is created and set on the list; otherwise the page is appended. Because this
            // step comes after the loop, an exception on any row leaves the whole page out.
            if (mAdapter == null) {
                mAdapter = new ListInfoAdapter(newData);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(newData);
            }
            // The title shows loaded rows over the filtered total, for example 30/45 after the
            // first page of 45.
            mTitle.setText("监测记录(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mCurrentJSONArry.length()) + ")");
            // This uses the same end test as the scroll listener: the footer reads 没有更多的数据 once
            // the pages cover every row, and otherwise shows the spinner with loading text.
            if (mPerPageCount * mCurrentPageIndex >= mCurrentJSONArry.length()) {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            } else {
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }
        } catch (Exception ex) {
            // Errors are only printed and not rethrown, so a failed page shows no message to the
            // user.
            ex.printStackTrace();
        }
    }

}
