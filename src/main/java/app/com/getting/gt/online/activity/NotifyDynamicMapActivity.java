/*
 * Shows household-notification points for up to two task IDs on an AMap map, with a per-region
 * statistics list below it that filters which markers are visible. onCreate reads the task IDs
 * from the intent and starts two background REST requests through GetInterfaceData. The replies
 * reach mHandler on the main looper, keyed by msg.what. The point reply builds one marker per
 * point, storing the point's JSON on the marker. The statistics reply fills the list, whose cells
 * call RefreshMapData to show, hide and count markers and to retitle the screen. mIntent is shared
 * by the marker and row click paths so that only one child screen is open at a time.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//入户通知动态地图界面
public class NotifyDynamicMapActivity extends AppCompatActivity {
    /**
     * Created only when the statistics reply arrives, so the row click listener depends on that
     * reply having been handled.
     */
    StatisticsListInfoAdapter mStatisticsListInfoAdapter;
    LoadDataProgress mLoadDataProgress;
    /**
     * The four operate codes are the msg.what values mHandler dispatches on; the two request codes
     * are also passed to GetInterfaceData.
     */
    private final int mSetMapCustomFullOperate = 1;
    private final int mGetNewHouseNotifyListOperate = 10;
    private final int mGetGetNotifyStatisticsOperate = 20;
    private final int mDrawCountyBorderOperate = 30;
    /**
     * Non-null while a child screen started from here is open; onActivityResult resets it, and
     * both click paths refuse to start another screen until then.
     */
    private Intent mIntent = null;
    private MapView mMapView = null;
    private AMap mMap = null;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Holds only the points of the two current tasks, after filtering and distance sorting, in the
     * same order as mMarkerArray; row clicks hand it on through ConstantDefine._transJSONArray.
     */
    JSONArray mNotifyJSONArray;
    /**
     * One marker per entry of mNotifyJSONArray; RefreshMapData and the fit-to-markers button walk
     * this list instead of querying the map.
     */
    ArrayList<Marker> mMarkerArray;
    /**
     * Filled from the "disastertaskid" and "cutslopetaskid" extras; points whose TID matches
     * neither are dropped.
     */
    private String mNewDisasterNotifyTaskID = "";
    private String mNewCutSlopeNotifyTaskID = "";
    TextView mTitle;
    ListView mStatisticsListView;
    RelativeLayout mStatisticsFrame;
    ImageView mUpDown;
    ImageView mNoTaskBackground;
    TextView mNoTaskTitle;
    TextView mUpDownText;

    /**
     * Cycles 1, 2, 3 in the map-type button: normal with traffic, satellite without traffic,
     * satellite with traffic.
     */
    protected int mMapType = 1;
    /**
     * 0 means the map is fitted to the region box from FullMap, 1 means it is fitted to the
     * visible markers.
     */
    protected int mZoomFullType = 0;

    /**
     * Marker filters used by RefreshMapData; each value also picks the suffix of the title text.
     */
    public enum REFRESHTYPE{
        TOTAL,
        NOSIGN,
        ALREADYSIGN,
        NONOTIFY,
        ALREADYNOTIFY
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_dynamic_map);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //更改状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            //允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The activity forwards its lifecycle calls (create, resume, pause, save, destroy) to this
        // view.
        mMapView = (MapView) findViewById(R.id.map);
        mStatisticsListView = (ListView)findViewById(R.id.listview_list);
        mStatisticsFrame = (RelativeLayout)findViewById(R.id.frame_statistics);
        mUpDown = (ImageView)findViewById(R.id.imageview_updown);
        mNoTaskTitle = (TextView)findViewById(R.id.textview_notask);
        mNoTaskBackground = (ImageView)findViewById(R.id.image_notask);
        mTitle = (TextView)findViewById(R.id.textview_title);
        mUpDownText = (TextView)findViewById(R.id.textview_updown);

        mLoadDataProgress = new LoadDataProgress(this, this);

        // length() is called on both extras further down, so the caller must supply both, using an
        // empty string for a missing task.
        Intent intent = this.getIntent();
        mNewDisasterNotifyTaskID = intent.getStringExtra("disastertaskid");
        mNewCutSlopeNotifyTaskID = intent.getStringExtra("cutslopetaskid");

        // 初始化地图
        mMapView.onCreate(null);
        //初始化AMap对象
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        //添加Marker被点击的事件监听
        mMap.setOnMarkerClickListener(markerClickListener);
        // Runs before any data loads, so the camera starts on the user's region box; the move
        // itself is posted to mHandler.
        FullMap();
        mMap.setTrafficEnabled(true);

        // Created before any request is sent, because the point reply and RefreshMapData add to
        // and read this list.
        mMarkerArray = new ArrayList();

        //绘制县界范围
        Message msg = mHandler.obtainMessage();
        // Posted instead of drawn inline, so the border polylines are added once mHandler takes
        // the message from the main queue.
        msg.what = mDrawCountyBorderOperate;
        msg.obj = "";
        mHandler.sendMessage(msg);

        //刷新数据
        Button btRefresh = (Button)findViewById(R.id.button_refresh);
        // Refresh reapplies the TOTAL filter for the user's whole region; it does not fetch the
        // data again.
        btRefresh.setOnClickListener(onRefreshDataClickListener);
        Button btSwitchType = (Button)findViewById(R.id.button_switchmaptype);
        btSwitchType.setOnClickListener(onSwitchMapTypeClickListener);
        Button btSwitchAll = (Button)findViewById(R.id.button_switchfullmap);
        btSwitchAll.setOnClickListener(onSwitchFullMapClickListener);
        Button btLocate = (Button)findViewById(R.id.button_locatepos);
        btLocate.setOnClickListener(onLocatePosClickListener);

        //关闭界面
        Button btClose = (Button)findViewById((R.id.button_close));
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //展开或者收起数据列表
        RelativeLayout frameUpDown = (RelativeLayout) findViewById(R.id.frame_updown);
        // Toggles the list frame's height between 450 and 1 pixels; any height under 50 counts as
        // collapsed, so the first tap on a 1-pixel frame opens it to 450.
        frameUpDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取窗口大小
                DisplayMetrics dm = new DisplayMetrics();
                // The screen height read here is not used to compute the new height.
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int height = dm.heightPixels;

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mStatisticsFrame.getLayoutParams();
                if(lp.height<50) {
                    lp.height = 450;
                    mUpDown.setImageDrawable(getDrawable(R.drawable.spread));
                    mUpDownText.setText("点击缩起数据列表");
                }
                else {
                    lp.height = 1;
                    mUpDown.setImageDrawable(getDrawable(R.drawable.shrink));
                    mUpDownText.setText("点击展开数据列表");
                }
                mStatisticsFrame.setLayoutParams(lp);
            }
        });

        //点击区域行，查看该区域入户统计详细
        mStatisticsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen splits the points loaded here, kept in the shared static, by
                // the row's region.
                if (mIntent == null) {
                    // The row's rid and the region text from the row's own view go to the detail
                    // screen, which reports back through onActivityResult and frees mIntent.
                    StatisticsListInfo info = (StatisticsListInfo) mStatisticsListInfoAdapter.getItem(position);
                    ConstantDefine._transJSONArray = mNotifyJSONArray;
                    mIntent = new Intent(NotifyDynamicMapActivity.this, NotifyStatisticsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("regionID", info.rid);
                    bundle.putString("region", ((TextView) view.findViewById(R.id.textview_region)).getText().toString());
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 100);
                } else
                    Toast.makeText(NotifyDynamicMapActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });

        //根据是否有入户任务，来修改界面
        if(mNewDisasterNotifyTaskID.length()<=0 && mNewCutSlopeNotifyTaskID.length()<=0){
            // With neither task ID present, no request is sent, so the map stays empty apart from
            // the county borders and the list stays without an adapter.
            mNoTaskBackground.setVisibility(View.VISIBLE);
            mNoTaskTitle.setVisibility(View.VISIBLE);
            mUpDown.setVisibility(View.GONE);
        }
        else{
            //取得统计信息
            String strCentreTaskList = "";
            // Joins the non-empty IDs with ";" and trims the trailing separator, e.g. "A" and "B"
            // give "A;B;" then "A;B", and only "B" gives "B".
            if(mNewDisasterNotifyTaskID.length()>0) strCentreTaskList = mNewDisasterNotifyTaskID + ";";
            if(mNewCutSlopeNotifyTaskID.length()>0) strCentreTaskList = strCentreTaskList + mNewCutSlopeNotifyTaskID + ";";
            if(strCentreTaskList.startsWith(";")) strCentreTaskList = strCentreTaskList.substring(1,strCentreTaskList.length());
            if(strCentreTaskList.endsWith(";")) strCentreTaskList = strCentreTaskList.substring(0,strCentreTaskList.length()-1);
            // The point request does not take the task IDs; filtering by task happens when the
            // reply is handled.
            GetInterfaceData(mGetNewHouseNotifyListOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", "false", "true"));
            GetInterfaceData(mGetGetNotifyStatisticsOperate, String.format(ConstantDefine.GETNOTIFYTASKREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), strCentreTaskList));
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the references after the map view is destroyed; a handler message that arrives
        // after this point would find them null.
        super.onDestroy();
        mMapView.onDestroy();

        mMap = null;
        mMapView = null;
        mMarkerArray = null;
        mNotifyJSONArray = null;
        mStatisticsListInfoAdapter = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from a child screen, whatever its result, allows the next marker or row click
        // to open a screen again.
        mIntent = null;
    }

    private void FullMap(String... params) {
        // With no argument, uses the first six characters of the user's region ID plus "000000",
        // e.g. "330102123456" becomes "330102000000"; when called with an argument, that ID must
        // match a table row exactly.
        String strRegionID = (params != null && params.length > 0) ? params[0] : ConstantDefine._userRegionID.substring(0, 6) + "000000";

        // Each defaultLoLa row holds a region ID followed by two corner points; if no row matches,
        // the camera does not move.
        for (int i = 0; i < GuestInfoDefine.defaultLoLa.length; i++) {
            if (GuestInfoDefine.defaultLoLa[i][0].equals(strRegionID)) {
                //缩放地图
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // LatLng takes latitude first, so columns 2 and 4 are read as latitudes and
                // columns 1 and 3 as longitudes.
                LatLng leftTop = new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1]));
                LatLng rightBottom = new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3]));
                builder.include(leftTop);
                builder.include(rightBottom);

                // The bounds go through mHandler, which builds them and moves the camera with 100
                // pixels of padding.
                Message msg = mHandler.obtainMessage();
                msg.what = mSetMapCustomFullOperate;
                msg.obj = builder;
                mHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Rebuilds the location style and turns on the map's my-location layer on every tap, drawing
     * the locateflag image with a transparent accuracy circle.
     */
    private void locatePos(){
        //设置定位蓝点的Style
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.strokeColor(Color.TRANSPARENT);  // 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);  // 设置圆形的填充颜色
        //中心点
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.locateflag)));
        // 将自定义的 myLocationStyle 对象添加到地图上
        mMap.setMyLocationType(1);
        mMap.setMyLocationStyle(myLocationStyle);
        //启用定位
        mMap.setMyLocationEnabled(true);
    }

    protected void GetInterfaceData(int operateIndex,String httpUrl){
        // Each request gets its own thread; mHandler handles the result on the main looper and
        // tells requests apart by operateIndex.
        new Thread(new GetRestfulServiceThread(mHandler,operateIndex,httpUrl)).start();
    }

    /**
     * Opens the detail screen only for points that are both assigned and notified; other points
     * just show a toast.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener(){
        // marker 对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false
        @Override
        public boolean onMarkerClick(Marker marker) {
            try {
                // The object was set on the marker when it was created from mNotifyJSONArray, so
                // the "AlreadySign", "AlreadyNotify" and "ID" fields come from the server row.
                JSONObject jsonObject = (JSONObject) marker.getObject();
                //点击已指派、已通知的数据
                if (jsonObject.getString("AlreadySign").startsWith("已指派") && jsonObject.getString("AlreadyNotify").startsWith("已通知")) {
                    // The point's ID is the only value passed to BrowseNotifyInfoActivity, under
                    // the key "pid".
                    String strPid = jsonObject.getString("ID");
                    if (mIntent == null) {
                        mIntent = new Intent(NotifyDynamicMapActivity.this, BrowseNotifyInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", strPid);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(NotifyDynamicMapActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(NotifyDynamicMapActivity.this, "点击数据还未曾入户通知", Toast.LENGTH_LONG).show();
            }catch (Exception innerEx) {
                innerEx.printStackTrace();
            }
            // Returning true in every case, including after an exception, keeps the map from
            // running its own default marker-click handling.
            return true;
        }
    };

    //刷新数据
    View.OnClickListener onRefreshDataClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Passes an empty name, so the title has no region label.
            RefreshMapData(ConstantDefine._userRegionID, "", REFRESHTYPE.TOTAL);
        }
    };

    // 切換地圖類型監聽器
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Wraps from 3 back to 1, so three taps bring the map back to its starting type.
            mMapType++;
            if(mMapType>3) mMapType = 1;
            switch (mMapType){
                // 普通地图 默认显示路况
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    mMap.setTrafficEnabled(true);
                    break;
                //卫星地图 不显示路况
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(false);
                    break;
                //卫星地图 显示路况
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(true);
                    break;
            }
        }
    };

    //切換地圖全屏監聽器
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Flips between 0 and 1; the first tap after start gives 1 and fits the camera to the
            // markers.
            mZoomFullType++;
            if(mZoomFullType>1) mZoomFullType = 0;
            //缩放地图
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if(mZoomFullType==0) {
                FullMap();
            }
            else{
                // Counts only markers that the current RefreshMapData filter left visible, so the
                // fit follows the active filter.
                int nBoundsCount = 0;
                for(int i=0;i<mMarkerArray.size();i++){
                    if(mMarkerArray.get(i).isVisible()){
                        nBoundsCount++;
                        builder.include(mMarkerArray.get(i).getPosition());
                    }
                }
                //有数据
                if(nBoundsCount>0){
                    Message msg = mHandler.obtainMessage();
                    msg.what = mSetMapCustomFullOperate;
                    msg.obj = builder;
                    mHandler.sendMessage(msg);
                }
                //没数据
                else FullMap();

            }
        }
    };

    //定位到当前位置
    View.OnClickListener onLocatePosClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            locatePos();
        }
    };

    /**
     * Bound to the main looper, so marker, polyline, camera and view calls from request replies
     * run on the UI thread.
     */
    protected android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request whatever msg.what is; the progress dialog is
            // closed and the text in msg.obj is shown as a toast.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow())  mLoadDataProgress.closeProgress();
                Toast.makeText(NotifyDynamicMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
            else if (mSetMapCustomFullOperate == msg.what) {
                LatLngBounds.Builder builder = (LatLngBounds.Builder) msg.obj;
                // newLatLngBounds with padding 100 fits both corner points, or all included
                // markers, inside the view with a 100-pixel margin.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
            else if (mGetNewHouseNotifyListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(NotifyDynamicMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // The current position is turned into GPS84 so that it matches the raw La/Lo
                    // of the points when the distance is measured.
                    double[] curLoLa = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    mNotifyJSONArray = new JSONArray(jsonObject.getString("NotifyPointInfoRows"));
                    // Walks backwards, so remove(i) only shifts entries that have already been
                    // visited; a point is kept when its trimmed TID equals either task ID.
                    for (int i = mNotifyJSONArray.length() - 1; i >= 0; i--) {
                        String strTID = mNotifyJSONArray.getJSONObject(i).getString("TID").trim();
                        if (!strTID.equals(mNewDisasterNotifyTaskID) && !strTID.equals(mNewCutSlopeNotifyTaskID)){
                            mNotifyJSONArray.remove(i);
                        }
                        else{
                            JSONObject jb = mNotifyJSONArray.getJSONObject(i);
                            double distanceMeter = 0.000;
                            // When either current coordinate is not positive, no position is taken
                            // as known and the point's Distance is set to 0.
                            if (curLoLa[1] > 0 && curLoLa[0] > 0) {
                                LatLng startLa = new LatLng(jb.getDouble("La"), jb.getDouble("Lo"));
                                LatLng endLa = new LatLng(curLoLa[0], curLoLa[1]);
                                //计算两点的经纬度距离
                                distanceMeter = AMapUtils.calculateLineDistance(startLa, endLa);
                            }
                            jb.put("Distance", distanceMeter);
                        }
                    }
                    // The reordered array replaces the field, so the marker order and the data
                    // passed on to the detail screen follow the sorted order.
                    mNotifyJSONArray = mAppFunction.JsonSort(mNotifyJSONArray,"Distance");
                    //向地图上添加所有的入户点信息
                    for (int i = 0; i < mNotifyJSONArray.length(); i++) {
                        JSONObject jb = (JSONObject) mNotifyJSONArray.get(i);
                        double longitude = Double.parseDouble(jb.getString("Lo"));
                        double latitude = Double.parseDouble(jb.getString("La"));
                        // Points arrive in GPS84 and are moved to GCJ-02, the frame the markers
                        // are drawn in.
                        double[] gcj02_la = TransLoLaUtil.gps84_To_Gcj02(latitude, longitude);
                        BitmapDescriptor bitmapDescriptor;
                        // An unassigned point gets the nosign icon, an assigned and notified point
                        // gets alreadynotify, and every other point gets nonotify.
                        if (jb.getString("AlreadySign").startsWith("未指派")) {
                            //未指派
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.nosign));
                        } else if (jb.getString("AlreadySign").startsWith("已指派") && jb.getString("AlreadyNotify").startsWith("已通知")) {
                            //已指派，已通知
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.alreadynotify));
                        }else{
                            //已指派，未通知
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.nonotify));
                        }
                        MarkerOptions markerOption = new MarkerOptions();
                        LatLng position = new LatLng(gcj02_la[0], gcj02_la[1]);
                        markerOption.icon(bitmapDescriptor).position(position);
                        // Markers are appended to the map and to mMarkerArray; nothing here clears
                        // earlier markers, so a second reply would add another set.
                        Marker marker = mMap.addMarker(markerOption);
                        marker.setObject(jb);
                        marker.setAnchor(0.5f, 0.5f); //设置图标中心点
                        marker.setVisible(true);
                        mMarkerArray.add(marker);
                    }

                    //显示所有入户地标，默认显示所有数据
                    RefreshMapData(ConstantDefine._userRegionID, "", REFRESHTYPE.TOTAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (mGetGetNotifyStatisticsOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(NotifyDynamicMapActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray array = new JSONArray(jsonObject.getString("RegionNotifyStatisticsRows"));

                    List<StatisticsListInfo> dataList = new ArrayList<>();

                    //区域编码以000000结尾时，先汇总所有区域的统计信息
                    if(ConstantDefine._userRegionID.endsWith("000000")) {
                        // The summary row is added only for a user region ending in "000000"; it
                        // sums four counts over every region row, including rows with zero total.
                        int nTotalCount = 0;
                        int nAlreadySignCount = 0;
                        int nNoNotifyCount = 0;
                        int nAlreadyNotifyCount = 0;
                        for (int i = 0; i < array.length(); i++) {
                            nTotalCount += array.getJSONObject(i).getInt("TotalCount");
                            nAlreadySignCount += array.getJSONObject(i).getInt("AlreadySignCount");
                            nNoNotifyCount += array.getJSONObject(i).getInt("NoFinishCount");
                            nAlreadyNotifyCount += array.getJSONObject(i).getInt("AlreadyFinishCount");
                        }
                        // The summary row keeps rname empty, so the adapter leaves its region text
                        // as the layout has it, and the region name read on a row click comes from
                        // that view.
                        StatisticsListInfo info = new StatisticsListInfo();
                        info.rid = ConstantDefine._userRegionID;
                        info.totalcount = nTotalCount;
                        info.alreadysigncount = nAlreadySignCount;
                        info.noNotifyCount = nNoNotifyCount;
                        info.alreadyNotifyCount = nAlreadyNotifyCount;
                        dataList.add(info);
                    }

                    // Regions whose TotalCount is below 1 are skipped; the counts of the other
                    // rows are copied unchanged.
                    for (int i = 0; i < array.length(); i++) {
                        StatisticsListInfo info = new StatisticsListInfo();
                        info.rid = array.getJSONObject(i).getString("RID");
                        info.rname = array.getJSONObject(i).getString("RName");
                        info.totalcount = array.getJSONObject(i).getInt("TotalCount");
                        //没有数据的区域不显示
                        if (info.totalcount < 1) continue;
                        info.alreadysigncount = array.getJSONObject(i).getInt("AlreadySignCount");
                        info.noNotifyCount = array.getJSONObject(i).getInt("NoFinishCount");
                        info.alreadyNotifyCount = array.getJSONObject(i).getInt("AlreadyFinishCount");

                        //将统计信息写入数据集
                        dataList.add(info);
                    }

                    //生成适配器的Item和动态数组对应的元素
                    mStatisticsListInfoAdapter = new StatisticsListInfoAdapter(dataList);

                    //数据集配置到ListView
                    mStatisticsListView.setAdapter(mStatisticsListInfoAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //绘制县界
            else if (mDrawCountyBorderOperate == msg.what) {
                try {
                    // The border text is split on "$" into separate polylines, and each part is
                    // split on ";" into "longitude,latitude" pairs.
                    String[] strContryBorder = GuestInfoDefine.countyBorder.split("\\$");
                    for(int n=0;n<strContryBorder.length;n++) {
                        //分解边界点
                        String[] strBorder = strContryBorder[n].split(";");
                        ArrayList<LatLng> pointList = new ArrayList<>();
                        for (int i = 0; i < strBorder.length; i++) {
                            // Empty pieces, such as the one after a trailing ";", are skipped
                            // rather than parsed.
                            if (strBorder[i].length()<1) continue;
                            // A piece without a comma, or with a value that is not a number,
                            // throws, and the catch ends drawing for this part and every later
                            // part.
                            double longitude = Double.valueOf(strBorder[i].split(",")[0]);
                            double latitude = Double.valueOf(strBorder[i].split(",")[1]);
                            double[] gcj02_la = TransLoLaUtil.gps84_To_Gcj02(latitude, longitude);
                            pointList.add(new LatLng(gcj02_la[0], gcj02_la[1]));
                        }
                        // 绘制边界线
                        mMap.addPolyline(new PolylineOptions()
                                .addAll(pointList)
                                .width(6)
                                .color(Color.argb(255, 6, 46, 242)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //刷新数据
    private void RefreshMapData(String rid, String rname, REFRESHTYPE refreshType){
        // Uses the first nine digits of the region ID and drops a trailing "000", e.g.
        // "330102000000" gives "330102" and "330102005000" gives "330102005"; rid needs at least
        // nine characters.
        String strRegionID = rid.substring(0,9);
        // Matching is by prefix, so a county-level prefix also matches every point in its
        // sub-regions.
        if(strRegionID.endsWith("000"))strRegionID = strRegionID.substring(0,6);
        int nShowCount = 0;
        for (int i=0;i<mMarkerArray.size();i++){
            try {
                Marker marker = mMarkerArray.get(i);
                JSONObject jb = (JSONObject) marker.getObject();
                String strRID = jb.getString("RID").trim();
                Boolean bShowMark = false;
                // Markers outside the region are hidden, and so are markers inside it that fail
                // the filter, so each call fully replaces the previous visibility.
                if (strRID.startsWith(strRegionID)){
                    switch (refreshType){
                        case TOTAL:{
                            //所有数据都显示
                            bShowMark = true;
                            nShowCount++;
                            break;
                        }
                        case NOSIGN:{
                            if(jb.getString("AlreadySign").equals("未指派")){
                                bShowMark = true;
                                nShowCount++;
                            }
                            break;
                        }
                        case ALREADYSIGN:{
                            if(jb.getString("AlreadySign").equals("已指派")){
                                bShowMark = true;
                                nShowCount++;
                            }
                            break;
                        }
                        case NONOTIFY:{
                            if(jb.getString("AlreadySign").equals("已指派")&&jb.getString("AlreadyNotify").equals("未通知")){
                                bShowMark = true;
                                nShowCount++;
                            }
                            break;
                        }
                        case ALREADYNOTIFY:{
                            if(jb.getString("AlreadyNotify").equals("已通知")){
                                bShowMark = true;
                                nShowCount++;
                            }
                            break;
                        }
                    }
                    // nShowCount rises only where bShowMark becomes true, so the title count
                    // equals the number of markers made visible.
                    marker.setVisible(bShowMark);
                }
                else marker.setVisible(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A non-empty rname is wrapped in 【】 in front of the title; an empty name, as from the
        // refresh button or the first load, leaves it out.
        String strTitle;
        if(rname.length()>0) strTitle = "【"+rname+"】"+"入户动态";
        else strTitle = "入户动态";

        // With nothing shown, a toast appears and the title reads "(无数据)"; the camera is still
        // moved by FullMap below.
        if(nShowCount==0) {
            Toast.makeText(this, "没有入户通知数据", Toast.LENGTH_LONG).show();
            mTitle.setText(strTitle + "(无数据)");
        }
        else{
            // Each filter gets its own label before the count, e.g. NONOTIFY with 7 markers gives
            // "(未入户-7户)".
            switch (refreshType){
                case TOTAL:{
                    mTitle.setText(strTitle + "(共" + String.valueOf(nShowCount) + "户)");
                    break;
                }
                case NOSIGN:{
                    mTitle.setText(strTitle + "(未分派-" + String.valueOf(nShowCount) + "户)");
                    break;
                }
                case ALREADYSIGN:{
                    mTitle.setText(strTitle + "(已分派-" + String.valueOf(nShowCount) + "户)");
                    break;
                }
                case NONOTIFY:{
                    mTitle.setText(strTitle + "(未入户-" + String.valueOf(nShowCount) + "户)");
                    break;
                }
                case ALREADYNOTIFY:{
                    mTitle.setText(strTitle + "(已入户-" + String.valueOf(nShowCount) + "户)");
                    break;
                }
            }
        }

        //缩放地图到所选区域
        FullMap(rid);
    }

    /**
     * One row of the statistics list: region ID and name plus the total, assigned, notified and
     * not-notified counts; the unassigned count is derived, not stored.
     */
    public class StatisticsListInfo{
        public String rid = "";
        public String rname = "";
        public int totalcount = 0;
        public int alreadysigncount = 0;
        public int alreadyNotifyCount = 0;
        public int noNotifyCount = 0;
    }

    //配置适配器, 数据源list是List类型
    private class StatisticsListInfoAdapter extends BaseAdapter {

        /**
         * The list passed in is stored as given, so addNewData appends to the caller's list.
         */
        private List<StatisticsListInfo> mData;

        public StatisticsListInfoAdapter(List<StatisticsListInfo> data) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // final so that the click listeners below can use this row's data after getView
            // returns.
            final StatisticsListInfo info = mData.get(position);
            // Inflates a new row on every call instead of reusing convertView, so each row gets
            // its own click listeners.
            View view = View.inflate(NotifyDynamicMapActivity.this, R.layout.item_notify_dynamic_statistics_list, null);
            if(info.rname.length()>0) {
                //区域
                TextView textview_region = (TextView) view.findViewById(R.id.textview_region);
                textview_region.setText(info.rname);
            }

            //总户数
            TextView textview_totalcount = (TextView) view.findViewById(R.id.textview_totalcount);
            textview_totalcount.setText(String.valueOf(info.totalcount));

            //未指派
            TextView textview_nosigncount = (TextView) view.findViewById(R.id.textview_nosigncount);
            // Unassigned is total minus assigned, e.g. 10 total and 4 assigned shows 6.
            textview_nosigncount.setText(String.valueOf(info.totalcount - info.alreadysigncount));

            //已指派
            TextView textview_alreadysigncount = (TextView) view.findViewById(R.id.textview_alreadysigncount);
            textview_alreadysigncount.setText(String.valueOf(info.alreadysigncount));

            //未入户
            TextView textview_nonotifycount = (TextView) view.findViewById(R.id.textview_nonotifycount);
            textview_nonotifycount.setText(String.valueOf(info.noNotifyCount));

            //已入户
            TextView textview_alreadynotifycount = (TextView) view.findViewById(R.id.textview_alreadynotifycount);
            textview_alreadynotifycount.setText(String.valueOf(info.alreadyNotifyCount));

            //点击总户数事件
            RelativeLayout frame_total = (RelativeLayout) view.findViewById(R.id.frame_total);
            // Each cell refreshes the map with its own filter, and only when its count is above
            // zero, so clicking a zero cell changes nothing.
            frame_total.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.totalcount>0) RefreshMapData(info.rid, info.rname, REFRESHTYPE.TOTAL);
                }
            });

            //点击未指派事件
            RelativeLayout frame_nosign = (RelativeLayout) view.findViewById(R.id.frame_nosign);
            frame_nosign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((info.totalcount - info.alreadysigncount)>0) RefreshMapData(info.rid, info.rname, REFRESHTYPE.NOSIGN);
                }
            });

            //点击已指派事件
            RelativeLayout frame_alreadysign = (RelativeLayout) view.findViewById(R.id.frame_alreadysign);
            frame_alreadysign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info.alreadysigncount>0) RefreshMapData(info.rid, info.rname, REFRESHTYPE.ALREADYSIGN);
                }
            });

            //点击未入户事件
            RelativeLayout frame_nonotify = (RelativeLayout) view.findViewById(R.id.frame_nonotify);
            frame_nonotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.noNotifyCount>0) RefreshMapData(info.rid, info.rname, REFRESHTYPE.NONOTIFY);
                }
            });

            //点击已入户事件
            RelativeLayout frame_alreadynotify = (RelativeLayout) view.findViewById(R.id.frame_alreadynotify);
            frame_alreadynotify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.alreadyNotifyCount>0) RefreshMapData(info.rid, info.rname, REFRESHTYPE.ALREADYNOTIFY);
                }
            });

            return view;
        }

        //添加新条目
        public void addNewData(List<StatisticsListInfo> newData) {
            // Appends to the current list and redraws the list view, keeping the rows already
            // shown.
            try {
                //保留原有的数据的基础上刷新
                mData.addAll(newData);
                this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
