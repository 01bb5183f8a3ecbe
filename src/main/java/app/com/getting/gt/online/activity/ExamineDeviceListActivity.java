/*
 * Shows a searchable, page-by-page list of monitoring stations and their devices. The list is
 * fetched once from a REST endpoint and then filtered locally. onCreate wires the region spinners,
 * search button, scroll listener and footer, then calls GetInterfaceData; the worker thread
 * answers through mHandler, which stores the full array in mJSONArry, copies it into
 * mCurrentJSONArry and renders page one with refreshMonitorStationList. The search button rebuilds
 * mCurrentJSONArry by region prefix and keyword and restarts at page 1, while scrolling to the
 * bottom appends the next 30 rows to the same ListInfoAdapter. Taps on a station icon or a device
 * row open a detail screen, and the shared mIntent field blocks a second launch until
 * onActivityResult clears it.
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
import android.view.LayoutInflater;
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
 * The paging fields, the two JSON arrays and mAdapter are read together by
 * refreshMonitorStationList and the scroll listener. Any code that replaces mCurrentJSONArry must
 * also set mCurrentPageIndex back to 1 and drop mAdapter, as the search handler does, or new rows
 * get appended to stale ones.
 */
public class ExamineDeviceListActivity extends AppCompatActivity {

    /**
     * Four region spinners handed to RegionControl; onCreate disables some of them depending on
     * the level of the user's region code.
     */
    Spinner mProvince;
    Spinner mCity;
    Spinner mCounty;
    Spinner mTown;
    TextView mTitle;
    EditText mSearchKey;
    Button mBeginSearch;

    /**
     * Owns the spinner cascade; the search handler reads the chosen region back from it with
     * GetSelectRegionID.
     */
    RegionControl mRegionControl;

    /**
     * Operation id sent with the list request; mHandler compares msg.what against this value to
     * recognise the list response.
     */
    int mGetListOperate = 10;

    /**
     * Opened in onCreate before the request starts, and closed either on an error message or two
     * seconds after the list response is handled.
     */
    LoadDataProgress mLoadDataProgress = null;//加载数据进度条

    /**
     * Non-null while a screen launched from this list is open; every click handler checks it
     * before starting another activity, and onActivityResult resets it to null.
     */
    private Intent mIntent = null;

    /**
     * mJSONArry keeps every station from the server and is never filtered; mCurrentJSONArry is the
     * filtered view that paging, the footer state and the title count are computed from.
     */
    JSONArray mJSONArry;          //监测站点列表JSON数组
    JSONArray mCurrentJSONArry;   //当前可视的监测站点列表JSON数组

    /**
     * mCurrentPageIndex is 1-based: page p covers indexes (p-1)*30 up to p*30-1 of
     * mCurrentJSONArry. It also equals the number of pages already in the adapter.
     */
    int mTotalPageCount = 0;   //ListView总页数
    int mCurrentPageIndex = 0; //当前页索引
    int mPerPageCount = 30;    //每页显示条目数

    /**
     * Reset to false by mHandler after the list response.
     */
    Boolean mIsLoading = false;//标识是否正在加载数据

    ListView mListView = null;

    TextView mFootTextView;
    ProgressBar mFootProgressBar;

    /**
     * When this is null, the next refreshMonitorStationList call builds a new adapter that
     * replaces the list contents; otherwise the page is appended to the existing one.
     */
    ListInfoAdapter mAdapter;

    GuideToMap mGuideToMap = new GuideToMap();

    AppFunction mAppFunction = new AppFunction(this);

    /**
     * One row built from a station JSON object. The four device lists are parallel, so index i in
     * each refers to the same device, and they are filled together in a single loop.
     */
    public class ListInfo
    {
        public String id = "";
        public String name = "";
        public String location = "";
        public int monitorobjecttype = 0;
        /**
         * refreshMonitorStationList creates these as empty lists for every row, so they are
         * non-null even when a station has no devices.
         */
        public ArrayList<String> deviceIDColl = null;
        public ArrayList<Integer> deviceTypeIDColl = null;
        public ArrayList<String> deviceNameColl = null;
        public ArrayList<String> deviceInstallPosColl = null;
    }

    /**
     * The list request is issued last, after every view and listener that mHandler and
     * refreshMonitorStationList use has been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The support action bar is hidden; the title text view from the layout shows the
        // loaded/total count instead.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_examine_device_list);
        //强制为竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //更改系统栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //5.0及以上
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        mListView = (ListView) findViewById(R.id.listview_list);

        mTitle =(TextView)findViewById(R.id.textview_title);
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mCounty = (Spinner)findViewById(R.id.spinner_county);
        mCity = (Spinner)findViewById(R.id.spinner_city);
        mProvince = (Spinner)findViewById(R.id.spinner_province);
        mSearchKey = (EditText)findViewById(R.id.edittext_key);
        mBeginSearch = (Button)findViewById(R.id.button_search);
        // The progress indicator opens now and stays until mHandler closes it.
        mLoadDataProgress = new LoadDataProgress(this,ExamineDeviceListActivity.this);
        mLoadDataProgress.showProgress();
        // The user's region code decides which spinners are locked. The substring arithmetic below
        // assumes a code of 12 characters.
        String strRegionID = ConstantDefine._userRegionID;
        //区域级别为5时，将末三位置为000，按上一级区域处理
        int levl = RegionOperate.getRegionLevel(strRegionID);
        // When getRegionLevel reports 5, characters 0 to 8 are kept and the last three are
        // replaced by "000"; for example "123456789123" becomes "123456789000".
        if(levl == 5)
           strRegionID = strRegionID.substring(0,9) + "000";

        // The level is recomputed so the checks below see the level of the adjusted code rather
        // than 5.
        levl = RegionOperate.getRegionLevel(strRegionID);
        mProvince.setEnabled(false);
        // Province is locked for every user. At level 2 or more the city frame is hidden and the
        // label reads "行政区域"; level 3 or more also locks county, and only level 4 locks town.
        // Example: at level 3 the city frame is hidden and province and county are disabled, but
        // town is still selectable.
        if(levl >= 2)
        {
            RelativeLayout frame_city = (RelativeLayout) findViewById(R.id.frame_city);
            frame_city.setVisibility(View.GONE);
            TextView textview_region = (TextView) findViewById(R.id.textview_region);
            textview_region.setText("行政区域");
            if(levl >= 3)
                mCounty.setEnabled(false);
            if(levl == 4)
               mTown.setEnabled(false);
        }
        // No street spinner is passed. The root code given to InitRegion is the first two
        // characters of GuestRegionID followed by ten zeros, so it has 12 characters like the user
        // code.
        mRegionControl = new RegionControl(this,
                mProvince,
                mCity,
                mCounty,
                mTown,
                null);     //没有街道信息通过null填充
        //自动填充行政区域选择表
        mRegionControl.InitRegion(ConstantDefine.GuestRegionID.substring(0,2) + "0000000000", strRegionID,true);

        // The footer shows either a spinner with "正在加载数据" or only the text "没有更多的数据";
        // refreshMonitorStationList switches between the two.
        LayoutInflater inflater = getLayoutInflater();
        View view_load = inflater.inflate(R.layout.footview_hint,null);
        mFootProgressBar = (ProgressBar)view_load.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)view_load.findViewById(R.id.listview_footview_textview);

        // Because the footer counts as an item, ListView.getCount includes it. The scroll listener
        // relies on this when it compares the last visible position with getCount() - 1.
        mListView.addFooterView(view_load);

        // Each search rebuilds the filtered array from the full list, so filters never stack on
        // earlier results.
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                mAdapter = null;

                // An empty keyword means only the region filter applies.
                String strSearchKey = mSearchKey.getText().toString();
                // Trailing zero groups are stripped 3, 3, 2, 2 and 2 characters at a time to get
                // the prefix that a station RID must start with; stripping stops at the first
                // group that is not all zeros. Example: "123400000000" becomes "123400000", then
                // "123400", then "1234", which does not end in "00", so the RID must start with
                // "1234". If all groups are stripped, the prefix is "" and the region filter is
                // off.
                String strCurrentRegionID = mRegionControl.GetSelectRegionID();
                if(strCurrentRegionID.endsWith("000") == true)
                {
                    strCurrentRegionID = strCurrentRegionID.substring(0,9);
                    if(strCurrentRegionID.endsWith("000") == true)
                    {
                        strCurrentRegionID = strCurrentRegionID.substring(0,6);
                        if(strCurrentRegionID.endsWith("00") == true)
                        {
                            strCurrentRegionID = strCurrentRegionID.substring(0,4);
                            if(strCurrentRegionID.endsWith("00") == true)
                            {
                                strCurrentRegionID = strCurrentRegionID.substring(0,2);
                                if(strCurrentRegionID.endsWith("00") == true)
                                    strCurrentRegionID = "";
                            }
                        }
                    }
                }
                // Before the list response has arrived there is nothing to filter, so the click
                // returns and the current list and page stay as they are.
                if(mJSONArry == null)
                    return;
                mCurrentJSONArry = new JSONArray();
                for(int i = 0;i < mJSONArry.length(); i++)
                {
                    try
                    {
                        // Skips stations whose RID lacks the prefix; with an empty prefix every
                        // station passes this test.
                        if(strCurrentRegionID.length() != 0 && mJSONArry.getJSONObject(i).getString("RID").startsWith(strCurrentRegionID) == false)
                            continue;

                        if(strSearchKey.length() > 0)
                        {
                            // A plain, case-sensitive substring match over seven text fields; a
                            // station is kept if any one of them contains the keyword.
                            if(mJSONArry.getJSONObject(i).getString("Name").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("Location").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("RID").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("BelongCity").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("BelongCounty").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("BelongTown").indexOf(strSearchKey) >= 0
                                    || mJSONArry.getJSONObject(i).getString("MonitorObjectText").indexOf(strSearchKey) >= 0)               //根据关键字进行筛选
                            {
                                mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                            }
                        }
                        else
                        {
                            //行政区域筛选
                            mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                        }
                    }
                    catch (Exception ex)
                    {
                        // A getString on a missing key throws here, so that station is left out
                        // and the loop moves on. Because || stops at the first match, fields after
                        // a matching one are never read.
                        ex.printStackTrace();
                    }
                }
                // Hides the soft keyboard opened by the keyword box so the refreshed list is not
                // covered.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                mAdapter = null;
                // Page 1 combined with a null adapter makes refreshMonitorStationList create a
                // fresh adapter holding only the first 30 matches, replacing the previous results.
                mCurrentPageIndex = 1;
                refreshMonitorStationList();
            }
        });

        Button button_close = (Button)findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Infinite scroll: more rows load only when scrolling stops, never from onScroll.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only the idle state triggers a load, so at most one page is added each time a
                // scroll ends at the bottom.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    // All filtered stations are already shown once page*30 reaches the array
                    // length. Example: with 75 matches on page 3, 90 >= 75, so nothing more is
                    // loaded.
                    if(mCurrentPageIndex * mPerPageCount >= mCurrentJSONArry.length())
                       return;
                    // The footer is the last item, so this holds once the footer comes into view.
                    // The page counter is advanced before the refresh so that the next 30 items
                    // are appended.
                    if (view.getLastVisiblePosition() == view.getCount() - 1)
                    {
                        //已经到达最底部
                        mCurrentPageIndex++;
                        refreshMonitorStationList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Starting at page 1 makes the response handler's refresh begin at index 0.
        mCurrentPageIndex = 1;

        // Requests the brief station list for the encrypted login id with the remaining two URL
        // parameters empty; mHandler picks up the reply by matching msg.what against
        // mGetListOperate.
        GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETBRIEFMONITORSTATIONLIST_FUNC_URL,CommonFunction.EncryptLoginID(),"",""));
    }

    /**
     * Any child result arrives here, whatever its request code. The result code and data are
     * ignored and only the launch guard is cleared, which enables taps on the list again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        mIntent = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops the adapter, the helpers and both JSON arrays once the activity is destroyed.
        mAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
        mJSONArry = null;
        mCurrentJSONArry = null;
    }

    //通过线程调用接口进行数据读取,参数Operate为调用方关系标识(一个页面可能会调用多个接口，因此标识操作类型)
    protected void GetInterfaceData(int Operate,String RequestUrl)
    {
        // Runs the GET request on a new plain thread; Operate travels with the request so mHandler
        // can tell which call a message answers.
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler,Operate,RequestUrl);
        new Thread(getRestfulServiceThread).start();
    }
    //POST提交数据
    protected  void PostInterfaceData(int Operate,String RequestUrl,String JSONParams)
    {
        // Same pattern for a POST with a JSON body; the reply comes back through mHandler under
        // the given Operate.
        PostRestfulServiceThread postRestfulServiceThread = new PostRestfulServiceThread(mHandler,Operate,RequestUrl,JSONParams);
        new Thread(postRestfulServiceThread).start();
    }

    /**
     * Converts the current page of mCurrentJSONArry into ListInfo rows, then either creates the
     * adapter (first page after a reset) or appends to it, and finally updates the title count and
     * the footer state. Callers must have set mCurrentPageIndex to 1 or more and filled
     * mCurrentJSONArry.
     */
    private  void refreshMonitorStationList()
    {
        try
        {
            ArrayList<ListInfo> data = new ArrayList<ListInfo>();

            ArrayList<ListInfo> list = new ArrayList<>();
            // Example with 75 stations: page 1 reads indexes 0-29, page 2 reads 30-59, and page 3
            // starts at 60 and is cut at 75 by the check below.
            int start = (mCurrentPageIndex - 1) * mPerPageCount;
            int end = mCurrentPageIndex * mPerPageCount;
            for(int i = start; i < end; i++)
            {
                // Stops at the end of the array on the last, partly filled page.
                if(i >= mCurrentJSONArry.length())
                   break;

                JSONObject jo = mCurrentJSONArry.getJSONObject(i);
                ListInfo l = new ListInfo();
                l.id = jo.getString("ID");
                l.name = jo.getString("Name");
                // The displayed location is the town name followed directly by the location text,
                // with no separator.
                l.location = jo.getString("BelongTown") + jo.getString("Location");
                // MonitorObjectCode chooses the station icon in getView.
                l.monitorobjecttype = jo.getInt("MonitorObjectCode");

                ArrayList deviceidlist = new ArrayList();
                l.deviceIDColl = deviceidlist;
                ArrayList devicedagresstypecodelist = new ArrayList();
                l.deviceTypeIDColl = devicedagresstypecodelist;
                ArrayList devicenamelist = new ArrayList();
                l.deviceNameColl = devicenamelist;
                ArrayList deviceinstallposlist = new ArrayList();
                l.deviceInstallPosColl =deviceinstallposlist;

                // Every station must carry a BriefMonitorDeviceRows array. If it is missing, or
                // any device key is missing, the exception reaches the catch below and the whole
                // page is dropped, including stations already parsed.
                JSONArray ja = jo.getJSONArray("BriefMonitorDeviceRows");
                for(int j = 0; j < ja.length(); j++)
                {
                    l.deviceIDColl.add(ja.getJSONObject(j).getString("ID"));
                    l.deviceTypeIDColl.add(ja.getJSONObject(j).getInt("DeviceTypeCode"));
                    l.deviceNameColl.add(ja.getJSONObject(j).getString("Name"));
                    l.deviceInstallPosColl.add(ja.getJSONObject(j).getString("InstallPos"));
                }
                list.add(l);
            }
            data.addAll(list);
            // With a null adapter, the ListView gets a new adapter backed by this page's list,
            // which discards rows from earlier pages; otherwise the page is appended and the view
            // is notified.
            if(mAdapter == null)
            {
                mAdapter = new ListInfoAdapter(data);
                mListView.setAdapter(mAdapter);
            }
            else
                mAdapter.addNewData(data);
            // The title shows rows loaded against the filtered total; after the first page of 75
            // stations it reads "运行检查(30/75)".
            mTitle.setText("运行检查(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mCurrentJSONArry.length()) + ")");

            // This is the same end-of-data test as in the scroll listener: once page*30 reaches
            // the total, the footer spinner is hidden and the text says there is no more data.
            if(mCurrentPageIndex * mPerPageCount >= mCurrentJSONArry.length())
            {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            }
            else
            {
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }
        }
        catch (Exception ex)
        {
            // JSON errors are only printed, so the title and footer keep their previous state.
            ex.printStackTrace();
        }
    }


    /**
     * Backed by the list it was created with; addNewData appends to that same list, so rows
     * accumulate page by page until a new adapter replaces it.
     */
    private class ListInfoAdapter extends BaseAdapter
    {
        private List<ListInfo> mData;

        /**
         * Keeps the caller's list itself rather than a copy, so the list built in
         * refreshMonitorStationList becomes the adapter's storage.
         */
        public ListInfoAdapter(List<ListInfo> data)
        {
            mData = data;
        }

        @Override
        public int getCount()
        {
            return mData.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply list positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row view is inflated on every call, so the icon, texts, device slots and
            // click listeners are all set from scratch each time.
            final ListInfo info = mData.get(position);
            View view = View.inflate(ExamineDeviceListActivity.this,R.layout.item_examine_device_list,null);

            // Station icon: codes 1 to 7 select distype00 to distype06 in order, and any other
            // code falls back to mine.
            switch (info.monitorobjecttype)
            {
                case 1:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype00));
                }break;
                case 2:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype01));
                }break;
                case 3:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype02));
                }break;
                case 4:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype03));
                }break;
                case 5:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype04));
                }break;
                case 6:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype05));
                }
                break;
                case 7:
                {//通过监测站点所属类型显示不同的图标
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.distype06));
                }
                break;
                default:
                {//通过监测站点所属类型显示不同的图标,默认显示该图片(mine)
                    ImageView distype = (ImageView)view.findViewById(R.id.imageview_distype);      //显示图标
                    distype.setImageDrawable(getDrawable(R.drawable.mine));
                }
                break;
            }

            ((ImageView) view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    //防止重复打开页面
                    if(mIntent == null)
                    {
                        // The station icon opens MonitorStationInfoActivity with the station ID
                        // under key "id". It is started with request code 100, and its result
                        // resets mIntent.
                        mIntent = new Intent(ExamineDeviceListActivity.this, MonitorStationInfoActivity.class);
                        Bundle bundle = new Bundle();
                        String id = info.id;
                        bundle.putString("id", id);
                        mIntent.putExtras(bundle);
                        //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                        startActivityForResult(mIntent, 100);
                    }
                    else
                        android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", android.widget.Toast.LENGTH_SHORT).show();

                }
            });

            TextView name = (TextView)view.findViewById(R.id.textview_name);
            name.setText(info.name);

            TextView location = (TextView)view.findViewById(R.id.textview_location);
            location.setText(info.location);

            // One pass per device of this station. Only the first eight devices get a slot in the
            // row, because the switch below has cases for indexes 0 to 7 and higher indexes match
            // none of them.
            for(int i = 0; i < info.deviceIDColl.size(); i++)      //获取监测设备类型图标
            {
                int distype = 0;
                // Device type codes 1 to 12 map to device1 through device12; any other code uses
                // device13. Example: code 12 gives device12, while 0 or 15 gives device13.
                if(info.deviceTypeIDColl.get(i) == 1)
                    distype = R.drawable.device1;
                else if(info.deviceTypeIDColl.get(i) == 2)
                    distype = R.drawable.device2;
                else if(info.deviceTypeIDColl.get(i) == 3)
                    distype = R.drawable.device3;
                else if(info.deviceTypeIDColl.get(i) == 4)
                    distype = R.drawable.device4;
                else if(info.deviceTypeIDColl.get(i) == 5)
                    distype = R.drawable.device5;
                else if(info.deviceTypeIDColl.get(i) == 6)
                    distype = R.drawable.device6;
                else if(info.deviceTypeIDColl.get(i) == 7)
                    distype = R.drawable.device7;
                else if(info.deviceTypeIDColl.get(i) == 8)
                    distype = R.drawable.device8;
                else if(info.deviceTypeIDColl.get(i) == 9)
                    distype = R.drawable.device9;
                else if(info.deviceTypeIDColl.get(i) == 10)
                    distype = R.drawable.device10;
                else if(info.deviceTypeIDColl.get(i) == 11)
                    distype = R.drawable.device11;
                else if(info.deviceTypeIDColl.get(i) == 12)
                    distype = R.drawable.device12;
                else
                    distype = R.drawable.device13;                          //(为其它类型)图标

                // Index i picks the slot: i = 0 fills the views whose ids end in 01, and i = 7
                // fills those ending in 08. Each case shows its frame and wires two listeners that
                // use the fixed index matching i.
                switch (i)
                {
                    case 0:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype01);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name01 = (TextView)view.findViewById(R.id.textview_devicename01);
                        name01.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos01);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        // A device frame is made visible only when this device exists; slots for
                        // absent devices keep the visibility the layout gives them.
                        RelativeLayout frame_device =(RelativeLayout)view.findViewById(R.id.frame_device01);
                        frame_device.setVisibility(View.VISIBLE);

                        // Tapping the frame opens DevicePeriodicInspectListActivity with the
                        // device id and name; the icon gets its own listener just below.
                        frame_device.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    // Only this screen receives the device name along with its id.
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(0));
                                    bundle.putString("name", info.deviceNameColl.get(0));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });

                        // This is the same icon view set above. Its own listener opens
                        // MonitorDeviceInfoActivity with the device id, so taps on the icon go
                        // there instead of to the frame's inspection screen.
                        ImageView close_device01 = (ImageView)view.findViewById(R.id.imageview_devicetype01);
                        close_device01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(0));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    // Slot 2 mirrors slot 1 with index 1 hard-coded in both listeners. The
                    // remaining cases repeat this pattern up to index 7, so a change to one slot
                    // has to be repeated in all eight.
                    case 1:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype02);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name02 = (TextView)view.findViewById(R.id.textview_devicename02);
                        name02.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos02);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device02 =(RelativeLayout)view.findViewById(R.id.frame_device02);
                        frame_device02.setVisibility(View.VISIBLE);

                        frame_device02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(1));
                                    bundle.putString("name", info.deviceNameColl.get(1));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device02 = (ImageView)view.findViewById(R.id.imageview_devicetype02);
                        close_device02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(1));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case 2:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype03);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name03 = (TextView)view.findViewById(R.id.textview_devicename03);
                        name03.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos03);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device03 =(RelativeLayout)view.findViewById(R.id.frame_device03);
                        frame_device03.setVisibility(View.VISIBLE);

                        frame_device03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(2));
                                    bundle.putString("name", info.deviceNameColl.get(2));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device03 = (ImageView)view.findViewById(R.id.imageview_devicetype03);
                        close_device03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(2));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case 3:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype04);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name04 = (TextView)view.findViewById(R.id.textview_devicename04);
                        name04.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos04);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device04 =(RelativeLayout)view.findViewById(R.id.frame_device04);
                        frame_device04.setVisibility(View.VISIBLE);

                        frame_device04.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(3));
                                    bundle.putString("name", info.deviceNameColl.get(3));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device04 = (ImageView)view.findViewById(R.id.imageview_devicetype04);
                        close_device04.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(3));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case 4:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype05);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name05 = (TextView)view.findViewById(R.id.textview_devicename05);
                        name05.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos05);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device05 =(RelativeLayout)view.findViewById(R.id.frame_device05);
                        frame_device05.setVisibility(View.VISIBLE);

                        frame_device05.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(4));
                                    bundle.putString("name", info.deviceNameColl.get(4));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device05 = (ImageView)view.findViewById(R.id.imageview_devicetype05);
                        close_device05.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(4));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case 5:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype06);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name06 = (TextView)view.findViewById(R.id.textview_devicename06);
                        name06.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos06);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device06 =(RelativeLayout)view.findViewById(R.id.frame_device06);
                        frame_device06.setVisibility(View.VISIBLE);

                        frame_device06.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(5));
                                    bundle.putString("name", info.deviceNameColl.get(5));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device06 = (ImageView)view.findViewById(R.id.imageview_devicetype06);
                        close_device06.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(5));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case 6:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype07);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name07 = (TextView)view.findViewById(R.id.textview_devicename07);
                        name07.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos07);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device07 =(RelativeLayout)view.findViewById(R.id.frame_device07);
                        frame_device07.setVisibility(View.VISIBLE);

                        frame_device07.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(6));
                                    bundle.putString("name", info.deviceNameColl.get(6));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device07 = (ImageView)view.findViewById(R.id.imageview_devicetype07);
                        close_device07.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(6));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    // This is the last slot; a ninth device reaches no case and is not shown.
                    case 7:
                    {
                        ImageView device = (ImageView)view.findViewById(R.id.imageview_devicetype08);      //显示图标
                        device.setImageDrawable(getDrawable(distype));

                        TextView name08 = (TextView)view.findViewById(R.id.textview_devicename08);
                        name08.setText(info.deviceNameColl.get(i));     //显示设备名称

                        TextView installpos = (TextView)view.findViewById(R.id.textview_installpos08);
                        installpos.setText(info.deviceInstallPosColl.get(i));     //显示安装位置

                        RelativeLayout frame_device08 =(RelativeLayout)view.findViewById(R.id.frame_device08);
                        frame_device08.setVisibility(View.VISIBLE);

                        frame_device08.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, DevicePeriodicInspectListActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(7));
                                    bundle.putString("name", info.deviceNameColl.get(7));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        ImageView close_device08 = (ImageView)view.findViewById(R.id.imageview_devicetype08);
                        close_device08.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                //防止重复打开页面
                                if(mIntent == null)
                                {
                                    mIntent = new Intent(ExamineDeviceListActivity.this, MonitorDeviceInfoActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("id", info.deviceIDColl.get(7));
                                    mIntent.putExtras(bundle);
                                    //传递mIntent参数通过onActivityResult回调函数对mIntent进行重置
                                    startActivityForResult(mIntent, 100);
                                }
                                else
                                    android.widget.Toast.makeText(ExamineDeviceListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                }
            }

            return view;
        }

        /**
         * Appends a page to the backing list and triggers a redraw of the visible rows.
         */
        public void addNewData(List<ListInfo> data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Bound to the main looper, so JSON parsing, adapter changes and toasts run on the UI thread
     * even though worker threads post the messages.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A negative arg1 marks a failed call for any operation. The text in obj is shown as a
            // toast, the progress indicator is closed if open, and nothing else changes.
            if(msg.arg1 < 0)
            {
                //传入的arg1为负值时，msg.obj为错误提示信息
                Toast.makeText(ExamineDeviceListActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                //关闭加载进度条
                if(mLoadDataProgress.isShow() == true)
                   mLoadDataProgress.closeProgress();
                return;
            }

            // Only the list operation is handled; messages with any other what value are ignored.
            if(mGetListOperate == msg.what)
            {
                try
                {
                    if(msg.arg1 < 0)
                    {
                        Toast.makeText(ExamineDeviceListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // The reply body is a JSON object whose BriefMonitorStationRows value is read
                    // as a string and then parsed again as an array.
                    JSONObject jsonObject  = new JSONObject(msg.obj.toString());
                    mJSONArry = new JSONArray(jsonObject.getString("BriefMonitorStationRows"));
                    // The filtered view starts as a full copy, so before any search every station
                    // is listed and counted in the title.
                    mCurrentJSONArry = new JSONArray();
                    for(int i = 0; i < mJSONArry.length(); i++)
                    {
                        mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                    }

                    // mCurrentPageIndex was set to 1 in onCreate and the adapter is still null, so
                    // this creates the adapter with the first 30 stations.
                    refreshMonitorStationList();

                    // The success toast appears only when parsing did not throw.
                    Toast.makeText(ExamineDeviceListActivity.this,"数据查询完毕", Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Runs whether parsing succeeded or failed, and so does the delayed close below.
                mIsLoading = false;      //标识数据加载完毕

                // The progress indicator is closed from a separate thread after 2000 ms, so
                // mHandler returns at once instead of holding the main thread for the delay.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            Thread.sleep(2000);
                            //关闭加载进度条
                            if(mLoadDataProgress.isShow() == true)
                               mLoadDataProgress.closeProgress();
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
    };
}
