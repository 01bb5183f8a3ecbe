/*
 * Shows a searchable, paged list of monitoring stations near the user. onCreate wires the views,
 * limits the region spinners to the logged-in user's region, starts a single location fix and
 * sends a background GET whose reply comes back through mHandler. The handler parses the rows,
 * adds a Distance to each from the stored position, sorts by it, copies them into mCurrentJSONArry
 * and shows page one. The search button rebuilds mCurrentJSONArry from mJSONArry by region prefix
 * and keyword, and scrolling to the footer appends the next 30 rows through
 * refreshMonitorStationList. mIntent is a guard so that only one child screen is launched at a
 * time.
 */
package app.com.getting.gt.online.activity;

import android.annotation.SuppressLint;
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorStationListActivity extends AppCompatActivity {

    /**
     * Operation code given to the request thread; handleMessage recognizes the station-list reply
     * by comparing msg.what with this value.
     */
    int mGetListOperate=10;

    /**
     * Shown at the start of onCreate. It is closed at once when an error message arrives, or about
     * two seconds after the list reply has been handled.
     */
    LoadDataProgress mLoadDataProgress=null;

    TextView mTitle;
    ImageView mMapDisplay;
    Spinner mTown;
    Spinner mCounty;
    Spinner mCity;
    Spinner mProvince;
    EditText mSearchKey;
    Button mBeginSearch;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * Non-null while a child screen started from this list is open. Every launcher checks it first
     * and shows a busy toast instead of opening a second screen. onActivityResult clears it, and
     * so does a failed launch.
     */
    private Intent mIntent=null;

    /**
     * Every row from the server, each with an added Distance field. It stays null until the reply
     * arrives.
     */
    JSONArray mJSONArry;
    /**
     * The subset of mJSONArry that the list, title, paging and map button work on. It starts as
     * all rows and is rebuilt on each search.
     */
    JSONArray mCurrentJSONArry;
    int mTotalPageCount=0;
    /**
     * One-based page number. Page n covers indexes (n-1)*mPerPageCount to n*mPerPageCount-1; for
     * example, page 2 is 30 to 59.
     */
    int mCurrentPageIndex=0;
    int mPerPageCount=30;
    Boolean mIsLoading =false;

    ListView mListView=null;
    ListInfoAdapter mAdapter;

    RegionControl mRegionControl;
    GuideToMap mGuideToMap=new GuideToMap();
    AppFunction mAppFunction=new AppFunction(MonitorStationListActivity.this);

    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Receives the single location fix and stores it in ConstantDefine for the distance step in
     * handleMessage. The fix and the list request run at the same time, so the handler uses
     * whatever position is stored when the reply arrives.
     */
    AMapLocationListener mAMapLocationListener=new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (null != aMapLocation) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) {
                    //解析定位结果，
                    double clatitude=aMapLocation.getLatitude();
                    double clongitude=aMapLocation.getLongitude();
                    // Both coordinates must be positive. Otherwise the previously stored position
                    // is kept, and only a toast about the inaccurate position is shown.
                    if(clongitude>0&&clatitude>0){
                        ConstantDefine._longitude=clongitude;
                        ConstantDefine._latitude=clatitude;
                    }
                    else {
                        Toast.makeText(MonitorStationListActivity.this,"获取位置信息不准确",Toast.LENGTH_LONG).show();
                    }
                } else {
                    // A non-zero error code is turned into readable text by AMapLocationError and
                    // shown in a toast; the stored position is left unchanged.
                    Toast.makeText(MonitorStationListActivity.this,"定位失败，信息："+ AMapLocationError.GetErrorInfo(errorCode),Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Releases the launch guard for any child screen, whatever the request code, result code
        // or returned data, so another row or button can open a screen.
        mIntent=null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_station_list);//设置页面Layout布局
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//横竖屏

        //获取系统版本
        int currentapiversion= Build.VERSION.SDK_INT;
        if (currentapiversion >= 21) {//修改状态栏颜色，21以下API版本无效
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mListView=(ListView) findViewById(R.id.listview_list);
        mTitle=(TextView) findViewById(R.id.textview_title);
        mMapDisplay=(ImageView) findViewById(R.id.imageview_mapdisplay);
        //行政区域
        mTown=(Spinner) findViewById(R.id.spinner_town);
        mCounty=(Spinner) findViewById(R.id.spinner_county);
        mCity=(Spinner) findViewById(R.id.spinner_city);
        mProvince=(Spinner) findViewById(R.id.spinner_province);

        mSearchKey=(EditText) findViewById(R.id.edittext_key);
        mBeginSearch=(Button) findViewById(R.id.button_search);

        //加载提示
        mLoadDataProgress=new LoadDataProgress(MonitorStationListActivity.this,MonitorStationListActivity.this);
        mLoadDataProgress.showProgress();//打开进度条

        //地图显示功能有控制权限
        if(!UserRight.HaveRight(UserRight.RightName.监测监控_监测一览_地图查看)){
            mMapDisplay.setVisibility(View.GONE);
        }

        String userRegionID= ConstantDefine._userRegionID;
        // A level-5 ID keeps its first nine characters and gets "000" appended, for example
        // "123456789012" becomes "123456789000". The level is then computed again from the
        // shortened ID.
        if(RegionOperate.getRegionLevel(userRegionID)==5){
            userRegionID=userRegionID.substring(0,9)+"000";
        }
        int userRegionLevelNumber=RegionOperate.getRegionLevel(userRegionID);

        // The province spinner is always locked. From level 2 the city frame is hidden and the
        // label changes, from level 3 the county is locked too, and at level 4 the town is locked
        // as well.
        mProvince.setEnabled(false);//只能是当前登录用户的区域
        if(userRegionLevelNumber>=2)
        {
            RelativeLayout relativeLayout_city=(RelativeLayout)findViewById(R.id.frame_city);
            relativeLayout_city.setVisibility(View.GONE);
            TextView textView_region=(TextView)findViewById(R.id.textview_region);
            textView_region.setText("行政区域");

            if(userRegionLevelNumber>=3){//只能是当前登录用户的区域
                mCounty.setEnabled(false);
            }
            if(userRegionLevelNumber==4){//只能是当前登录用户的区域
                mTown.setEnabled(false);
            }
        }

        // RegionControl fills and links the four spinners. Its root ID is the first two characters
        // of GuestRegionID padded with ten zeros, and the user's (possibly shortened) ID is the
        // starting selection.
        mRegionControl=new RegionControl(MonitorStationListActivity.this,mProvince,mCity,mCounty,mTown,null);
        mRegionControl.InitRegion(
                ConstantDefine.GuestRegionID.substring(0,2)+"0000000000",
                userRegionID,
                true);

        //获取位置
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // The footer is added before any adapter is set, which older ListView versions require.
        // Because it is part of the list, getCount includes it, and the scroll listener uses it as
        // the last position.
        View footView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // 把加载的视图加载进listView中
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview);
        mListView.addFooterView(footView);

        //设置事件监听
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id here comes from ListInfoAdapter.getItemId, which is the row position.
                // Because pages are appended in order and a search replaces the adapter, that
                // position equals the index in mCurrentJSONArry. Tapping the footer gives an id of
                // -1, so the lookup throws and the catch releases the guard.
                if(mIntent==null)
                {
                    try {
                        String sid=mCurrentJSONArry.getJSONObject((int)id).getString("ID");

                        mIntent=new Intent(MonitorStationListActivity.this,MonitorStationInfoActivity.class);//新建意图

                        Bundle data=new Bundle();
                        data.putString("id",mCurrentJSONArry.getJSONObject((int)id).getString("ID"));
                        mIntent.putExtras(data);

                        // Request code 100. The result comes back in onActivityResult, which
                        // clears mIntent.
                        startActivityForResult(mIntent,100);
                    }
                    catch (Exception ex)
                    {
                        mIntent=null;
                        ex.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(MonitorStationListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        });
        mMapDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mIntent==null)
                {
                    try {
                        // The map screen receives the whole filtered array, not just the loaded
                        // pages, through a static field in ConstantDefine rather than through the
                        // Intent.
                        ConstantDefine._transJSONArray=mCurrentJSONArry;
                        mIntent=new Intent(MonitorStationListActivity.this,MonitorStationMapDisplayActivity.class);//新建意图
                        startActivityForResult(mIntent,100);
                    }
                    catch (Exception ex)
                    {
                        mIntent=null;
                        Toast.makeText(MonitorStationListActivity.this,ex.getMessage(),Toast.LENGTH_SHORT).show();
                    }
                }
                else{
                    Toast.makeText(MonitorStationListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        });

        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trailing zero groups are stripped so the region ID can be used as a prefix. For
                // example, "120000000000" becomes "120000000", then "120000", then "1200", then
                // "12". An all-zero ID becomes empty, which means no region filter. If the ID does
                // not end in "000", the full 12 characters are used as the prefix.
                mAdapter=null;
                String skey=mSearchKey.getText().toString();
                String searchRegionID=mRegionControl.GetSelectRegionID();
                //为0部分不能查询
                if(searchRegionID.endsWith("000")){
                    searchRegionID=searchRegionID.substring(0, 9);
                    if(searchRegionID.endsWith("000")){
                        searchRegionID=searchRegionID.substring(0, 6);
                        if(searchRegionID.endsWith("00")){
                            searchRegionID=searchRegionID.substring(0, 4);
                            if(searchRegionID.endsWith("00")){
                                searchRegionID=searchRegionID.substring(0, 2);
                                if(searchRegionID.endsWith("00")){
                                    searchRegionID="";
                                }
                            }
                        }
                    }
                }

                mCurrentJSONArry=new JSONArray();
                // The null check means a search pressed before the reply arrives produces an empty
                // list instead of failing.
                for(int i=0;mJSONArry!=null&&i<mJSONArry.length();i++)
                {
                    try {

                        // The region prefix is checked first against RID; rows outside it are
                        // skipped before any keyword test.
                        if(searchRegionID.length()!=0)
                        {
                            //大于0
                            if(!mJSONArry.getJSONObject(i).getString("RID").startsWith(searchRegionID))
                            {
                                continue;
                            }
                        }

                        // An empty keyword keeps every row in the region. Otherwise the keyword
                        // must be a case-sensitive substring of at least one listed field, tested
                        // in order, and the first match keeps the row. A row missing any field
                        // reached in the chain throws in getString and is dropped by the catch.
                        if(skey.length()>0){

                            if(mJSONArry.getJSONObject(i).getString("Name").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("Location").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("GNo").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("RID").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("BelongCity").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("BelongCounty").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("BelongTown").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("BuildTime").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("MonitorObjectText").indexOf(skey)>=0)
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("MonitorType").indexOf(skey)>=0)
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ConstructUnit").indexOf(skey)>=0)
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ConChargeName").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ConChargeMobile").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ContMCUnit").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ContMCName").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("ContMCMobile").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("MaintainName").indexOf(skey)>=0
                                    )
                            {
                            }
                            else if(mJSONArry.getJSONObject(i).getString("MaintainMobile").indexOf(skey)>=0
                                    )
                            {
                            }
                            else{
                                continue;//不匹配，跳过
                            }

                        }
                        // The same JSONObject instances are shared by both arrays, so the Distance
                        // already added to each row carries over.
                        mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                // Hides the soft keyboard that was opened for the keyword box.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // A null adapter makes refreshMonitorStationList create a new adapter and call
                // setAdapter, so the search result replaces the old rows instead of being appended
                // to them.
                mAdapter=null;
                mCurrentPageIndex=1;
                refreshMonitorStationList();
            }
        });

        Button button_close=(Button) findViewById(R.id.button_close);
        //关闭
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MonitorStationListActivity.this.finish();//结束掉当前Activity
            }
        });
        // Loads the next page when scrolling stops at the bottom. With 75 rows, page 1 shows 0–29,
        // the next stop shows 30–59, then 60–74. After that, 30*3 >= 75 and the early return ends
        // the paging.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState){
                    case SCROLL_STATE_IDLE://空闲状态
                        if(mPerPageCount*mCurrentPageIndex>=mCurrentJSONArry.length())
                        {
                            return;
                        }

                        // The last position is the footer, so this fires only when the footer is
                        // on screen.
                        if (absListView.getLastVisiblePosition() == absListView.getCount()-1) {

                            mCurrentPageIndex++;
                            refreshMonitorStationList();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        //获取数据
        mCurrentPageIndex=1;
        // Starts the station-list request. The URL template is filled with the encrypted login ID
        // and "false", and the reply is handled in mHandler under mGetListOperate.
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETMONITORSTATIONLIST_FUNC_URL, CommonFunction.EncryptLoginID(),"false"));

    }
    /**
     * Runs on the main looper, so handleMessage can update views directly. A negative arg1 marks a
     * failed request whose text is in msg.obj. Otherwise a message whose what is mGetListOperate
     * carries the reply body.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // 默认情况下，Handler是和主线程相关联的。这里使用默认Handler处理异步信息，直接更新UI没有问题
            // 如果要修改为其他线程，那么就要进行线程检测
            if(msg.arg1<0){
                Toast.makeText(MonitorStationListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }

            }
            else if(mGetListOperate==msg.what){
                //获取初始列表数据

                try {
                    if(msg.arg1<0){
                        Toast.makeText(MonitorStationListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }

                    // Converts the stored GCJ-02 position to WGS-84. Index 0 is then used as
                    // latitude and index 1 as longitude.
                    double[] loala=TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude,ConstantDefine._longitude);

                    // MonitorStationRows is read as text and parsed again as a JSON array.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());//json类型
                    mJSONArry=new JSONArray(jsonObject.getString("MonitorStationRows"));


                    for(int i=0;i<mJSONArry.length();i++)
                    {
                        JSONObject multipoledisaster = mJSONArry.getJSONObject(i);

                        double comdistance=0;

                        //距离
                        if(loala[1]>0&&loala[0]>0){
                            LatLng point1= new LatLng(multipoledisaster.getDouble("La"), multipoledisaster.getDouble("Lo"));
                            comdistance=AMapUtils.calculateLineDistance(point1,
                                    new LatLng(loala[0],loala[1]));//利用经纬度计算距离
                        }
                        multipoledisaster.put("Distance",comdistance);
                    }
                    // After sorting, mCurrentJSONArry starts as a full copy, so the first page
                    // shows all stations in distance order.
                    mJSONArry=mAppFunction.JsonSort(mJSONArry,"Distance");//按照距离排序

                    mCurrentJSONArry=new JSONArray();
                    for(int i=0;i<mJSONArry.length();i++)
                    {
                        mCurrentJSONArry.put(mJSONArry.getJSONObject(i));
                    }

                    refreshMonitorStationList();
                    Toast.makeText(MonitorStationListActivity.this,"数据查询完毕",Toast.LENGTH_SHORT).show();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // These steps come after the catch, so the progress dialog is closed even when
                // parsing fails.
                mIsLoading=false;

                //延迟2000毫秒多后关闭加载提示
                final Thread thread=new Thread(new Runnable(){
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(2000);
                            if(mLoadDataProgress.isShow()){
                                mLoadDataProgress.closeProgress();
                            }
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

    @Override
    protected void onDestroy() {
        // Releases the location client. The other references are cleared so that late callbacks
        // find nothing to use.
        super.onDestroy();

        mAdapter=null;
        mAppFunction=null;
        mGuideToMap=null;
        mRegionControl=null;
        mJSONArry=null;
        mCurrentJSONArry=null;

        mLocationClient.onDestroy();
        mLocationClient=null;
        mLocationOption=null;
    }

    //网络请求数据
    protected void GetInterfaceData(int operate,String sURL)  {

        GetRestfulServiceThread threadGet=new GetRestfulServiceThread(mHandler, operate,sURL);
        new Thread(threadGet).start();

    }

    /**
     * Same pattern as GetInterfaceData, but the request runnable also receives a body to send.
     */
    protected void PostInterfaceData(int operate,String sURL,String submitStr)  {
        PostRestfulServiceThread threadPost=new PostRestfulServiceThread(mHandler, operate,sURL,submitStr);
        new Thread(threadPost).start();
    }

    /**
     * Builds ListInfo items for page mCurrentPageIndex from mCurrentJSONArry, stopping early at
     * its end. It then either creates the adapter or appends to it, and updates the title and
     * footer. With an empty filter result the title reads (0/0) and the footer shows no more data.
     * A missing field in any row throws before the adapter step, so that whole page is not shown.
     */
    private void refreshMonitorStationList(){
        try {
            ArrayList<ListInfo> data = new ArrayList<ListInfo>();
            for(int i=(mCurrentPageIndex-1)*mPerPageCount;i<mPerPageCount*mCurrentPageIndex&&i<mCurrentJSONArry.length();i++)
            {
                JSONObject jsonObject=mCurrentJSONArry.getJSONObject(i);

                ListInfo monitorstation=new ListInfo();
                monitorstation.id=jsonObject.getString("ID");
                monitorstation.name=jsonObject.getString("Name");
                monitorstation.location=jsonObject.getString("BelongTown")
                        +jsonObject.getString("Location");
                monitorstation.geono=jsonObject.getString("GNo");
                monitorstation.distince=mCurrentJSONArry.getJSONObject(i).getDouble("Distance");
                monitorstation.lo=jsonObject.getDouble("Lo");
                monitorstation.la=jsonObject.getDouble("La");

                monitorstation.buildtime=jsonObject.getString("BuildTime");
                monitorstation.monitortype=jsonObject.getString("MonitorType");
                // An integer code that getView turns into the station's type icon.
                monitorstation.monitorObject=jsonObject.getInt("MonitorObjectCode");
                monitorstation.constructunit=jsonObject.getString("ConstructUnit");
                monitorstation.conchargename=jsonObject.getString("ConChargeName");
                monitorstation.conchargemobile=jsonObject.getString("ConChargeMobile");
                monitorstation.contmcunit=jsonObject.getString("ContMCUnit");
                monitorstation.contmcname=jsonObject.getString("ContMCName");
                monitorstation.contmcmobile=jsonObject.getString("ContMCMobile");
                monitorstation.maintainname=jsonObject.getString("MaintainName");
                monitorstation.maintainmobile=jsonObject.getString("MaintainMobile");
                data.add(monitorstation);
            }

            if(mAdapter==null){
                mAdapter=new ListInfoAdapter(data);
                mListView.setAdapter(mAdapter);
            }
            else{
                mAdapter.addNewData(data);
            }

            //显示列表进度条
            mTitle.setText("监测一览("+String.valueOf(mAdapter.getCount())+"/"+String.valueOf(mCurrentJSONArry.length())+")");
            //数据加载完,不需要进度条
            if(mPerPageCount*mCurrentPageIndex>=mCurrentJSONArry.length())
            {
                mFootProgressBar.setVisibility(View.GONE);
                mFootTextView.setText("没有更多的数据");
            }
            else{
                mFootProgressBar.setVisibility(View.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 数据显示适配器
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data){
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

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView,ViewGroup parent) {

            final ListInfo info = mData.get(position);

            // A new row view is inflated for every position, and convertView is ignored. Each view
            // therefore gets its own fresh listeners and visibility settings.
            View view = View.inflate(MonitorStationListActivity.this, R.layout.item_monitor_station_list, null);

            final TextView txName = ((TextView) view.findViewById(R.id.textview_name));
            txName.setText(info.name);


            // Codes 1 to 7 select distype00 to distype06 in order; any other code, including the
            // default 0, shows the fallback icon.
            switch (info.monitorObject){//监测对象类型

                case 1:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                    break;
                }
                case 2:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                    break;
                }
                case 3:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                    break;
                }
                case 4:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                    break;
                }
                case 5:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                    break;
                }
                case 6:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                    break;
                }
                case 7:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                    break;
                }
                default:{
                    ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.mine));
                    break;
                }
            }

            ((ImageView) view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mIntent==null)
                    {
                        try {
                            if(info.geono.length()!=12){
                                Toast.makeText(MonitorStationListActivity.this,"暂时无详细信息",Toast.LENGTH_SHORT).show();
                            }
                            else{
                                if(info.geono.substring(6,8).equals("51")){
                                    mIntent=new Intent(MonitorStationListActivity.this,CutslopePositionActivity.class);
                                    Bundle data=new Bundle();
                                    data.putString("geono",info.geono);
                                    mIntent.putExtras(data);

                                    startActivityForResult(mIntent,100);
                                }
                                else{
                                    mIntent=new Intent(MonitorStationListActivity.this,DisasterPositionActivity.class);
                                    Bundle data=new Bundle();
                                    data.putString("geono",info.geono);
                                    mIntent.putExtras(data);

                                    startActivityForResult(mIntent,100);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            mIntent=null;
                            ex.printStackTrace();
                        }
                    }
                    else {
                        Toast.makeText(MonitorStationListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }

                }
            });

            final TextView tvLocation = ((TextView) view.findViewById(R.id.textview_location));
            tvLocation.setText(info.location);

            // Under 1000 the meters are truncated to a whole number, so 856.7 shows as "856 m".
            // Otherwise the value is shown in km with two decimals, so 2345.6 shows as "2.35 km".
            // Rows without a position fix show "0 m".
            double transdistince=info.distince;
            if(transdistince<1000){
                ((TextView) view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)transdistince));
                ((TextView) view.findViewById(R.id.textview_distanceunit)).setText("m");
            }
            else{
                transdistince=transdistince/1000;
                DecimalFormat df=new DecimalFormat("0.00");
                ((TextView) view.findViewById(R.id.textview_distance)).setText(df.format(transdistince));
                ((TextView) view.findViewById(R.id.textview_distanceunit)).setText("km");
            }

            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The array holds latitude then longitude, and StartGuide receives longitude
                    // first, then latitude.
                    double[] loala=new double[]{info.la,info.lo};

                    mGuideToMap.StartGuide(
                            MonitorStationListActivity.this,
                            info.name,
                            loala[1],
                            loala[0]);
                }
            });

            final TextView tvBuildTime = ((TextView) view.findViewById(R.id.textview_buildtime));
            // This expects at least 16 characters with the date parts at fixed positions, like
            // "yyyy-MM-dd HH:mm", where characters 11–15 give the time. A shorter value is shown
            // as it is.
            if(info.buildtime.length()>=16){
                tvBuildTime.setText(info.buildtime.substring(0,4)+"年"
                        +info.buildtime.substring(5,7)+"月"
                        +info.buildtime.substring(8,10)+"日"
                        +info.buildtime.substring(11,16));
            }
            else{
                tvBuildTime.setText(info.buildtime);
            }

            final TextView tvMonitorType = ((TextView) view.findViewById(R.id.textview_monitortype));
            tvMonitorType.setText(info.monitortype);

            final TextView tvConstructUnit = ((TextView) view.findViewById(R.id.textview_constructunit));
            tvConstructUnit.setText(info.constructunit);


            final TextView tvConChargeInfo = ((TextView) view.findViewById(R.id.textview_constructinfo));
            tvConChargeInfo.setText(info.conchargename+"    "+info.conchargemobile);
            // An empty number hides the phone icon with INVISIBLE, which keeps its space in the
            // layout. Otherwise ACTION_DIAL opens the dialer with the number filled in, without
            // placing the call.
            if(info.conchargemobile.length()<1)
            {
                ((ImageView)view.findViewById(R.id.imageview_constructmobile)).setVisibility(View.INVISIBLE);
            }
            else{
                ((ImageView)view.findViewById(R.id.imageview_constructmobile)).setVisibility(View.VISIBLE);
                final String telNum=info.conchargemobile;
                ((ImageView)view.findViewById(R.id.imageview_constructmobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + telNum);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }

            final TextView tvContMCUnit = ((TextView) view.findViewById(R.id.textview_contmcunit));
            tvContMCUnit.setText(info.contmcunit);
            final TextView tvContMCInfo = ((TextView) view.findViewById(R.id.textview_contmcinfo));
            tvContMCInfo.setText(info.contmcname+"    "+info.contmcmobile);
            // The same rule as the construction contact, applied to the contractor number.
            if(info.contmcmobile.length()<1)
            {
                ((ImageView)view.findViewById(R.id.imageview_contmcmobile)).setVisibility(View.INVISIBLE);
            }
            else{
                ((ImageView)view.findViewById(R.id.imageview_contmcmobile)).setVisibility(View.VISIBLE);
                final String telNum=info.contmcmobile;
                ((ImageView)view.findViewById(R.id.imageview_contmcmobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + telNum);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }

            final TextView tvMaintainInfo = ((TextView) view.findViewById(R.id.textview_maintaininfo));
            tvMaintainInfo.setText(info.maintainname+"    "+info.maintainmobile);
            // The same rule, applied to the maintainer number.
            if(info.maintainmobile.length()<1)
            {
                ((ImageView)view.findViewById(R.id.imageview_maintainmobile)).setVisibility(View.INVISIBLE);
            }
            else{
                ((ImageView)view.findViewById(R.id.imageview_maintainmobile)).setVisibility(View.VISIBLE);
                final String telNum=info.maintainmobile;
                ((ImageView)view.findViewById(R.id.imageview_maintainmobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + telNum);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }


            return view;

        }

        /*
        添加数据
         */
        public void addNewData(List<ListInfo> dataInfo){
            // Appends to the same list the adapter already holds, and notifies the ListView so
            // that it reads the new count and shows the added rows below the current ones.
            mData.addAll(dataInfo);

            notifyDataSetChanged();//通知数据集
        }

    }

    /**
     * The display fields for one row, filled by refreshMonitorStationList. Strings default to
     * empty and numbers to zero, and distince is in meters as computed in handleMessage.
     */
    public class ListInfo {
        public String id="";
        public String geono="";
        public String name="";

        public double distince=0;
        public String location="";

        public double lo=0;
        public double la=0;

        public String buildtime="";//建设时间
        public String monitortype="";//监测类别
        public int  monitorObject=0;//编码
        public String constructunit="";//建设单位
        public String conchargename="";//建设负责人
        public String conchargemobile="";//建设负责人联系方式
        public String contmcunit="";//施工单位
        public String contmcname="";//施工负责人
        public String contmcmobile="";//施工负责人联系方式
        public String maintainname="";//维护人
        public String maintainmobile="";//维护人联系方式

    }
}
