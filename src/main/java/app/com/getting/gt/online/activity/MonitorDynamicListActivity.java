/*
 * Shows a filterable, paged list of monitoring stations and their devices. The data is loaded with
 * one GET request, and all filtering and paging then happen on the device. onCreate wires the
 * views, sets up the region spinners from the user's region code and sends the request. The reply
 * reaches mHandler on the main thread, which stores every row in mJSONArry, copies them into
 * mCurrentJSONArry and renders page 1. The search button rebuilds mCurrentJSONArry from mJSONArry
 * by region prefix and keyword, and scrolling to the end appends further pages through
 * refreshMonitorStationList into ListInfoAdapter. Taps on a row's icons and device frames start
 * other activities, and the shared mIntent field blocks a second launch until onActivityResult
 * clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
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
 * The handler, the search button, the scroll listener and refreshMonitorStationList share state
 * through these fields: the full reply in mJSONArry, the filtered rows in mCurrentJSONArry, and
 * the page counters.
 */
public class MonitorDynamicListActivity extends AppCompatActivity {
    TextView mTitle=null;
    Spinner mTown=null;
    Spinner mCounty=null;
    Spinner mCity=null;
    Spinner mProvince=null;
    EditText mSearchKey=null;
    Button mBeginSearch=null;

    /**
     * Request code sent as Message.what with the list request; handleMessage only processes
     * replies whose what equals this value.
     */
    int mGetListOperate=10;

    /**
     * Set to null whenever a fresh list must be shown, so that refreshMonitorStationList builds a
     * new adapter instead of appending to the old one.
     */
    ListInfoAdapter mAdapter=null;

    ProgressBar mFootProgressBar=null;
    TextView mFootTextView=null;

    /**
     * The loading dialog is shown in onCreate and closed either on an error reply or two seconds
     * after a list reply.
     */
    LoadDataProgress mLoadDataProgress=null;

    /**
     * Non-null while a screen started from a row is open. Every tap handler checks it, so only one
     * launch happens until onActivityResult sets it back to null.
     */
    private Intent mIntent=null;

    /**
     * Every station row from the last parsed reply. Search always filters from this array, never
     * from the filtered one, so clearing the keyword and region brings back all rows.
     */
    JSONArray mJSONArry=null;
    /**
     * Rows currently shown after filtering. Paging bounds, the title total and the footer text are
     * all measured against its length.
     */
    JSONArray mCurrentJSONArry=null;

    int mTotalPageCount=0;
    /**
     * Page number starting at 1. Page n covers indexes (n-1)*mPerPageCount through
     * n*mPerPageCount-1 of mCurrentJSONArry, clipped to its length.
     */
    int mCurrentPageIndex=0;
    /**
     * Rows added per page. The scroll listener and refreshMonitorStationList both multiply by it
     * to find the page bounds.
     */
    int mPerPageCount=30;
    Boolean mIsLoading=false;

    /**
     * Besides the station rows, holds the footer view added in onCreate, so its item count is one
     * more than the adapter's.
     */
    ListView mListView =null;
    
    //工程类方法类
    GuideToMap mGuideToMap =new GuideToMap();
    AppFunction mAppFunction=new AppFunction(this);
    /**
     * Created in onCreate over the four spinners; the search button later reads the selected
     * region code from it.
     */
    RegionControl mRegionControl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //隐藏顶部标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_dynamic_list);
        // Portrait is forced so the activity is not recreated by rotation, which would restart the
        // request and drop the loaded list.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //强制竖屏

        //设置顶部状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.以上的可以用
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mListView = findViewById(R.id.listview_list);
        mTitle=findViewById(R.id.textview_title);
        mTown=findViewById(R.id.spinner_town);
        mCounty=findViewById(R.id.spinner_county);
        mCity=findViewById(R.id.spinner_city);
        mProvince=findViewById(R.id.spinner_province);
        mSearchKey=findViewById(R.id.edittext_key);
        mBeginSearch=findViewById(R.id.button_search);

        mLoadDataProgress=new LoadDataProgress(this,this);
        // The dialog stays visible until mHandler receives the reply to the request sent at the
        // end of onCreate.
        mLoadDataProgress.showProgress();   //让进度条显示出来

        //得到行政区域编码,如果是第5级区域，则截取前9位后补零
        String UserRegionID=ConstantDefine._userRegionID;
        // A level-5 code is cut to its first nine characters followed by three zeros, so the
        // spinners start from a coarser code. The level is then read again from the trimmed code.
        if (RegionOperate.getRegionLevel(UserRegionID)==5){
            UserRegionID=UserRegionID.substring(0,9)+"000";
        }
        int RegionLevel=RegionOperate.getRegionLevel(UserRegionID);
        // The province spinner is always locked. From level 2 down the city box is hidden, levels
        // 3 and deeper also lock the county, and exactly level 4 locks the town, so the user can
        // only choose below their own region.
        mProvince.setEnabled(false);
        if (RegionLevel>=2){    //表示是地市以下级别账号，可进一步簡化地域选择风格
            //隐藏地市选择框
            ((RelativeLayout)findViewById(R.id.frame_city)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.textview_region)).setText("行政区域");
            if (RegionLevel>=3){
                mCounty.setEnabled(false);
            }
            if (RegionLevel==4){
                mTown.setEnabled(false);
            }
        }
        mRegionControl=new RegionControl(this,mProvince,mCity,mCounty,mTown,null);
        // The first argument is built from the first two characters of GuestRegionID padded with
        // ten zeros, giving a 12-character code. The user's possibly trimmed code is passed as the
        // second argument.
        mRegionControl.InitRegion(ConstantDefine.GuestRegionID.substring(0,2)+"0000000000",UserRegionID,true);

        //创建底部Footview
        LayoutInflater inflater = this.getLayoutInflater();
        // A null parent is passed because the ListView itself takes ownership of the footer when
        // it is added below.
        View v = inflater.inflate(R.layout.footview_hint,null);
        mFootProgressBar = (ProgressBar) v.findViewById(R.id.listview_footview_progressBar);
        mFootTextView=(TextView) v.findViewById(R.id.listview_footview_textview);
        // The footer is attached before any adapter is set, as ListView requires on older platform
        // versions. It always stays the last row, which is what the scroll listener checks for.
        mListView.addFooterView(v);

        //查询按钮
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search rebuilds the list from scratch. The old adapter is dropped so that no
                // earlier pages stay on screen.
                mAdapter=null;
                String searchKey=mSearchKey.getText().toString();
                // The selected code is trimmed from the right while its tail is zeros, so that
                // matching later works by prefix. For example, 123400000000 becomes 123400000,
                // then 123400, then 1234, and stops because 34 is not 00. A code made only of
                // zeros becomes empty, which matches every row.
                String RID=mRegionControl.GetSelectRegionID();
                //逐级去掉编码末尾为零的部分，得到用于前缀匹配的区域编码
                if (RID.endsWith("000")) {
                    RID=RID.substring(0,9);
                    if (RID.endsWith("000")) {
                        RID=RID.substring(0, 6);
                        if (RID.endsWith("00")) {
                            RID=RID.substring(0, 4);
                            if (RID.endsWith("00")) {
                                RID=RID.substring(0, 2);
                                if (RID.endsWith("00")) {
                                    RID="";
                                }
                            }
                        }
                    }
                }
                // A new array is built, so mJSONArry keeps every row for later searches. The null
                // check lets a search run before the reply has arrived, in which case the result
                // is empty.
                mCurrentJSONArry=new JSONArray();
                for (int u=0;mJSONArry!=null && u<mJSONArry.length();u++){
                    try {
                        // A row is kept when its RID starts with the trimmed code and the keyword
                        // appears, case-sensitively, in any of seven text fields. An empty keyword
                        // keeps every row in the region. The fields are tested in order and the
                        // test stops at the first match, so a missing field only throws if it is
                        // reached; the throw is caught per row and drops only that row.
                        if (RID.length()==0 || mJSONArry.getJSONObject(u).getString("RID").startsWith(RID)) {
                            if (searchKey.length()<=0 ||
                                    mJSONArry.getJSONObject(u).getString("Name").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("Location").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("RID").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("BelongCity").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("BelongCounty").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("BelongTown").indexOf(searchKey)>=0 ||
                                    mJSONArry.getJSONObject(u).getString("MonitorObjectText").indexOf(searchKey)>=0) {
                                    mCurrentJSONArry.put(mJSONArry.getJSONObject(u));
                                }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the decor view's window token, because the
                // focused EditText may still hold the keyboard open after the tap.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

                mAdapter=null;
                // Page 1 with a null adapter makes refreshMonitorStationList create a new adapter
                // holding only the first 30 filtered rows.
                mCurrentPageIndex=1;
                refreshMonitorStationList();
            }
        });

        //关闭监测设备列表界面，返回
        Button buttonClose=findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the activity with no result; nothing loaded here is saved.
                finish();
            }
        });

        //滑动到底部时加载下一页
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当scroll的状态是空闲的时候
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    //当我们取到的View的最后一个Item的位置信息和adapter的所有数据count数相等时，我认为它到底部了
                    if (view.getLastVisiblePosition() == view.getCount()-1) {
                        // Runs only when scrolling stops with the footer as the last visible row.
                        // With 75 filtered rows, page 1 shows 0–29. Since 30 < 75, page 2 appends
                        // 30–59, and since 60 < 75, page 3 appends 60–74. After that 90 >= 75, so
                        // nothing more loads.
                        if (mPerPageCount*mCurrentPageIndex<mCurrentJSONArry.length()) {
                            mCurrentPageIndex++;
                            refreshMonitorStationList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //firstVisibleItem 当前能看见的第一个条目的索引值
                //visibleItemCount 当前一个屏幕所见的条目数
                //totalItemCount 条目总数
            }
        });

        /**
         * 服务器取值
         */
        //地区值
        String RID="";
        // The page is set to 1 before the request, so the first reply renders rows 0 to 29.
        mCurrentPageIndex=1;
        // The empty RID and the fixed semicolon-separated list fill the second and third format
        // slots, and CommonFunction.EncryptLoginID fills the first. The request runs off the main
        // thread, and its reply comes back tagged with mGetListOperate.
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETBRIEFMONITORSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(),RID,"1;2;3;4;5;6;7;8;9;10;11;12;14"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Clears the launch guard whatever the request or result code. Every launch from this
        // screen uses request code 100, so the result data is not read.
        mIntent=null;
    }

    @Override
    protected void onDestroy(){
        // Dropping these references lets the large JSON arrays and the adapter be collected even
        // if a request thread still holds mHandler.
        super.onDestroy();

        mAdapter=null;
        mAppFunction=null;
        mGuideToMap=null;
        mJSONArry=null;
        mCurrentJSONArry=null;
    }

    //接口返回值处理函数
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper, so it can update views directly. Both request helpers pass this
        // handler to their worker along with the request code.
        @Override
        public void handleMessage(Message msg) {

            // A negative arg1 marks a failed request, with the message text in obj. The list is
            // left as it was, and the dialog is closed right away.
            if(msg.arg1 < 0) {
                Toast.makeText(MonitorDynamicListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
            }else{
                //根据传入的请求Code值，进行对应的接口返回值进行处理
                if(mGetListOperate==msg.what){
                    // The reply text is parsed as a JSON object whose BriefMonitorStationRows
                    // value is read as a string and parsed again as an array. A failure while
                    // parsing is printed and skips the refresh, but the dialog is still closed
                    // below.
                    try {
                        if(msg.arg1 < 0) {
                            Toast.makeText(MonitorDynamicListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                        JSONObject res=new JSONObject(msg.obj.toString());

                        mJSONArry=new JSONArray(res.getString("BriefMonitorStationRows"));
                        // Every row is copied into a separate array, so the first view is
                        // unfiltered and later filtering never changes mJSONArry.
                        mCurrentJSONArry=new JSONArray();
                        for (int i=0;i<mJSONArry.length();i++){
                            mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                        }
                        // Uses the page number set before the request. On the first load mAdapter
                        // is null, so a new adapter is created.
                        refreshMonitorStationList();
                        Toast.makeText(MonitorDynamicListActivity.this,"数据查询完毕",Toast.LENGTH_SHORT).show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    mIsLoading=false;

                    // The dialog is closed from a separate thread after sleeping 2000 ms, so the
                    // main thread is not blocked during the delay. This runs whether or not
                    // parsing succeeded.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //延迟2秒后关闭加载进度框
                            try {
                                Thread.sleep(2000);
                                if (mLoadDataProgress.isShow()){
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    //get访问服务器接口
    protected void GetInterfaceData(int what,String url){
        // Starts a new thread per call with the given request code. The reply is handed to
        // mHandler, where what selects the processing branch.
        new Thread(new GetRestfulServiceThread(mHandler,what,url)).start();
    }

    //post访问服务器接口
    protected void PostInterfaceData(int what,String url,String strConent){
        // Same as GetInterfaceData but sends strConent as the POST body; replies go through the
        // same handler and request-code check.
        new Thread(new PostRestfulServiceThread(mHandler,what,url,strConent)).start();
    }

    /**
     * One row's display data. The four device lists are parallel, so index k in each describes the
     * same device, in the order of the station's BriefMonitorDeviceRows.
     */
    public class ListInfo{
        public String id="";
        public String name="";
        public String location="";
        /**
         * Copied from MonitorObjectCode. Values 1 to 7 choose a type icon in getView, and any
         * other value gets a fallback icon.
         */
        public int monitorobjecttype=0;
        public ArrayList<String> deviceIDColl=null;
        public ArrayList<Integer> deviceTypeIDColl=null;
        public ArrayList<String> deviceNameColl=null;
        public ArrayList<String> deviceInstallPosColl=null;
    }

    /**
     * Turns the rows of the current page into ListInfo objects. It either creates the adapter or
     * appends to the existing one, then updates the title and footer. It relies on
     * mCurrentJSONArry being non-null, and on mCurrentPageIndex being 1 with a null adapter for a
     * fresh list.
     */
    private void refreshMonitorStationList(){
        try{
            List<ListInfo> list = new ArrayList<>();
            // The range is clipped to the array length. With 75 rows, page 3 runs i from 60 while
            // i < 90 and i < 75, so it adds 15 rows. A page past the end adds nothing.
            for (int i=(mCurrentPageIndex-1)*mPerPageCount;i<mPerPageCount*mCurrentPageIndex && i<mCurrentJSONArry.length();i++) {
                JSONObject node = mCurrentJSONArry.getJSONObject(i);
                ArrayList<String> deviceIDColl=new ArrayList<String>();
                ArrayList<Integer> deviceTypeIDColl=new ArrayList<Integer>();
                ArrayList<String> deviceNameColl=new ArrayList<String>();
                ArrayList<String> deviceInstallPosColl=new ArrayList<String>();
                // Each station must carry a BriefMonitorDeviceRows array, and each device its ID,
                // DeviceTypeCode, Name and InstallPos. A missing key throws to the outer catch, so
                // this page is not added and the title and footer are not updated.
                JSONArray deviceArray=node.getJSONArray("BriefMonitorDeviceRows");
                for (int j=0;j<deviceArray.length();j++){
                    deviceIDColl.add(deviceArray.getJSONObject(j).getString("ID"));
                    deviceTypeIDColl.add(deviceArray.getJSONObject(j).getInt("DeviceTypeCode"));
                    deviceNameColl.add(deviceArray.getJSONObject(j).getString("Name"));
                    deviceInstallPosColl.add(deviceArray.getJSONObject(j).getString("InstallPos"));
                }
                ListInfo data = new ListInfo();
                data.id = node.getString("ID");
                data.name = node.getString("Name");
                // The town name and the location text are joined with no separator to make one
                // display string.
                data.location = node.getString("BelongTown") + node.getString("Location");
                data.monitorobjecttype=node.getInt("MonitorObjectCode");
                data.deviceIDColl=deviceIDColl;
                data.deviceTypeIDColl=deviceTypeIDColl;
                data.deviceNameColl=deviceNameColl;
                data.deviceInstallPosColl=deviceInstallPosColl;
                list.add(data);
            }
            // A new adapter takes ownership of this list. Later pages go through addNewData, which
            // appends to that same list and calls notifyDataSetChanged.
            if(mAdapter==null){
                mAdapter=new ListInfoAdapter(list);
                mListView.setAdapter(mAdapter);
            }else{
                mAdapter.addNewData(list);
            }

            //设定标题框
            mTitle.setText("监测动态("+String.valueOf(mAdapter.getCount())+"/"+String.valueOf(mCurrentJSONArry.length())+")");

            // The title above shows loaded over total, for example 30/75 after page 1. Once
            // page*30 reaches the total, as with 90 >= 75 on page 3, the footer hides its spinner
            // and shows the no-more-data text.
            if (mPerPageCount*mCurrentPageIndex>=mCurrentJSONArry.length()){
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            }else{
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the list it was built with and grows it in place. Item ids are just positions, so an
     * id does not identify a station across lists.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data){
            // Keeps the caller's list object itself; addNewData appends later pages to it.
            mData=data;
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
         * Inflates a new row on every call and does not reuse convertView. It sets the station
         * icon and texts, fills one slot per device up to eight, and attaches click listeners to
         * all eight slots. Each listener captures this position's info.
         */
        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final ListInfo info=mData.get(i);
            View v= View.inflate(MonitorDynamicListActivity.this, R.layout.item_monitor_dynamic_list,null);
            //根据监测站类型区分出相应的logo图标
            switch (info.monitorobjecttype){
                case 1:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                    break;
                case 2:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                    break;
                case 3:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                    break;
                case 4:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                    break;
                case 5:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                    break;
                case 6:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                    break;
                case 7:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                    break;
                default:
                    ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.mine));
                    break;
            }
            //进入监测站详情
            ((ImageView)v.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the station detail screen with the station id as the only extra. While
                    // another launch is pending, it shows a busy message instead.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorStationInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.id);
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //设置监测站名字位置
            ((TextView)v.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView)v.findViewById(R.id.textview_location)).setText(info.location);
            //循环对应的监测设备类别图标
            int maxCount=info.deviceIDColl.size();
            // Device type codes 1 to 13 each pick the drawable with the same number, and any other
            // code, including 14 and above, uses device14.
            for (int u=0;u<maxCount;u++){
                int drawID=0;
                if (info.deviceTypeIDColl.get(u)==1){
                    drawID=R.drawable.device1;
                }else if (info.deviceTypeIDColl.get(u)==2){
                    drawID=R.drawable.device2;
                }else if (info.deviceTypeIDColl.get(u)==3){
                    drawID=R.drawable.device3;
                }else if (info.deviceTypeIDColl.get(u)==4){
                    drawID=R.drawable.device4;
                }else if (info.deviceTypeIDColl.get(u)==5){
                    drawID=R.drawable.device5;
                }else if (info.deviceTypeIDColl.get(u)==6){
                    drawID=R.drawable.device6;
                }else if (info.deviceTypeIDColl.get(u)==7){
                    drawID=R.drawable.device7;
                }else if (info.deviceTypeIDColl.get(u)==8){
                    drawID=R.drawable.device8;
                }else if (info.deviceTypeIDColl.get(u)==9){
                    drawID=R.drawable.device9;
                }else if (info.deviceTypeIDColl.get(u)==10){
                    drawID=R.drawable.device10;
                }else if (info.deviceTypeIDColl.get(u)==11){
                    drawID=R.drawable.device11;
                }else if (info.deviceTypeIDColl.get(u)==12){
                    drawID=R.drawable.device12;
                }else if (info.deviceTypeIDColl.get(u)==13){
                    drawID=R.drawable.device13;
                }else {
                    drawID=R.drawable.device14;
                }
                // The loop index picks the slot, so the k-th device fills slot k+1 and only filled
                // slots are made visible. A station with more than eight devices shows only its
                // first eight.
                switch (u){
                    case 0:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype01)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename01)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos01)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device01)).setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype02)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename02)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos02)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device02)).setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype03)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename03)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos03)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device03)).setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype04)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename04)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos04)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device04)).setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype05)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename05)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos05)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device05)).setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype06)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename06)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos06)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device06)).setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype07)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename07)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos07)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device07)).setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        ((ImageView)v.findViewById(R.id.imageview_devicetype08)).setImageDrawable(getDrawable(drawID));
                        ((TextView)v.findViewById(R.id.textview_devicename08)).setText(info.deviceNameColl.get(u));
                        ((TextView)v.findViewById(R.id.textview_installpos08)).setText(info.deviceInstallPosColl.get(u));
                        ((RelativeLayout)v.findViewById(R.id.frame_device08)).setVisibility(View.VISIBLE);
                        break;
                }
            }
            //监控设备区的点击者监听逻辑
            ((RelativeLayout)v.findViewById(R.id.frame_device01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device's type code picks the target. Below 12 opens
                    // MonitorDynamicCharActivity, exactly 12 opens MonitorVideoPlayActivity, and
                    // 13 or more opens DeviceVoiceAlarmListActivity. For example, type 5 goes to
                    // the chart screen and type 14 to the alarm list. The extras carry the device
                    // id, name and type, the station name, and dynamic set to "1".
                    if (mIntent==null){
                        //根据不同设备类型，定义出不同的intet跳转类
                        if (info.deviceTypeIDColl.get(0)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(0)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(0));
                        bundle.putString("name",info.deviceNameColl.get(0));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(0)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //下面为各个监测图标的点击事件，统一进入设备信息界面
            ((ImageView)v.findViewById(R.id.imageview_devicetype01)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The type icon always opens MonitorDeviceInfoActivity with only the device
                    // id, whatever the device type.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(0));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch as the first slot, reading index 1 of the parallel lists;
                    // it works only if the station has at least two devices.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(1)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(1)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(1));
                        bundle.putString("name",info.deviceNameColl.get(1));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(1)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype02)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second slot's icon opens the device info screen for the device at index
                    // 1.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(1));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch, using the device at index 2.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(2)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(2)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(2));
                        bundle.putString("name",info.deviceNameColl.get(2));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(2)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype03)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The third slot's icon opens the device info screen for the device at index
                    // 2.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(2));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch, using the device at index 3.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(3)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(3)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(3));
                        bundle.putString("name",info.deviceNameColl.get(3));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(3)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype04)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fourth slot's icon opens the device info screen for the device at index
                    // 3.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(3));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch, using the device at index 4.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(4)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(4)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(4));
                        bundle.putString("name",info.deviceNameColl.get(4));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(4)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype05)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fifth slot's icon opens the device info screen for the device at index
                    // 4.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(4));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch, using the device at index 5.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(5)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(5)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(5));
                        bundle.putString("name",info.deviceNameColl.get(5));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(5)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype06)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sixth slot's icon opens the device info screen for the device at index
                    // 5.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(5));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same dispatch, using the device at index 6.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(6)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(6)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(6));
                        bundle.putString("name",info.deviceNameColl.get(6));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(6)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype07)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The seventh slot's icon opens the device info screen for the device at index
                    // 6.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(6));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((RelativeLayout)v.findViewById(R.id.frame_device08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The last slot uses index 7, the highest device index this row can show.
                    if (mIntent==null){
                        if (info.deviceTypeIDColl.get(7)<12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDynamicCharActivity.class);
                        }else if (info.deviceTypeIDColl.get(7)==12){
                            mIntent=new Intent(MonitorDynamicListActivity.this,MonitorVideoPlayActivity.class);
                        }else{
                            mIntent=new Intent(MonitorDynamicListActivity.this,DeviceVoiceAlarmListActivity.class);
                        }
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(7));
                        bundle.putString("name",info.deviceNameColl.get(7));
                        bundle.putString("type",String.valueOf(info.deviceTypeIDColl.get(7)));
                        bundle.putString("stationname",info.name);
                        bundle.putString("dynamic","1");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((ImageView)v.findViewById(R.id.imageview_devicetype08)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The eighth slot's icon opens the device info screen for the device at index
                    // 7.
                    if(mIntent==null){
                        mIntent=new Intent(MonitorDynamicListActivity.this,MonitorDeviceInfoActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("id",info.deviceIDColl.get(7));
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent,100);
                    }else{
                        Toast.makeText(MonitorDynamicListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Returns the freshly inflated row. Since the view is never reused, the state of one
            // row cannot leak into another.
            return v;
        }
        //加载新的数据集合
        public void addNewData(List<ListInfo> data) {
            //追加新数据元素
            mData.addAll(data);
            //通知listview更新界面
            notifyDataSetChanged();
        }
    }
}
