/*
 * Shows disaster-inspection records from the last 30 days as status-coloured markers on a map,
 * with a collapsible per-region statistics list that filters them. onCreate starts two background
 * requests, one for the record list and one for the regional statistics, and passes them mHandler,
 * which has one branch per operation code; the same handler also draws the county border and moves
 * the camera. The record branch stores each kept record as the tag object of a marker in
 * mMarkerArray. RefreshMapData then sets each marker's visibility for the chosen region and
 * status, retitles the screen and refits the camera through FullMap. It is called after loading,
 * by the refresh button and by taps on statistics cells.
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
import app.com.getting.gt.online.util.DateUtil;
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

public class DisasterInspectDynamicMapActivity extends AppCompatActivity {
    /**
     * Message code that mHandler's camera-fit branch handles; FullMap sends the literal 1 for the
     * same branch, so changing this value alone would split the two.
     */
    private final int mSetMapCustomFullOperate=1;

    //以下为get方式取得数据的标识
    private final int mGetDisasterInspectListOperate=20;                   //取得数据列表
    /**
     * Message code for the regional statistics reply; the handler turns it into the rows of the
     * statistics list.
     */
    private final int mGetInspectStatisticsOperate=30;              //取得巡检统计信息
    /**
     * Message code that makes the handler draw the county border polylines; onCreate sends it with
     * an empty obj.
     */
    private final int mDrawCountyBorderOperate=40;

    /**
     * Filter modes for RefreshMapData; each one except TOTAL keeps only markers whose record has
     * particular AlreadySign/AlreadyInspect strings.
     */
    public enum REFRESHTYPE{                               //刷新按钮类别
        TOTAL,                                              //刷新按钮-总数
        NOSIGN,                                             //刷新按钮-未分派
        ALREADYSIGN,                                        //刷新按钮-已分派
        NOINSPECT,                                          //刷新按钮-待巡检
        ALREADYINSPECT,                                     //刷新按钮-已巡检
        OUTTIME,                                            //刷新按钮-已过期
    }

    /**
     * Progress dialog helper; the handler closes it only on the error branch, and only when it is
     * showing.
     */
    LoadDataProgress mLoadDataProgress;

    /**
     * Non-null while a detail screen launched from a marker is open; onActivityResult clears it so
     * the next marker tap can launch again.
     */
    private Intent mIntent=null;

    private MapView mMapView=null;
    private AMap mMap=null;

    /**
     * Record array from the last list reply after type filtering, distance tagging and sorting;
     * each element is also the tag object of one marker.
     */
    JSONArray mInspectJSONArray;

    /**
     * One marker per kept record, in sorted order; RefreshMapData and the full-map toggle walk
     * this list, so it must exist before the list reply arrives.
     */
    ArrayList<Marker> mMarkerArray;        //地图上的标志存储
    /**
     * The "type" extra: "1" keeps only 隐患点 records, "2" keeps only 削坡建房点 records, and any other
     * value keeps all of them. It is also sent as a parameter of the statistics request.
     */
    String mDataType="";

    TextView mTitle;
    RelativeLayout mStatisticsFrame;
    ListView mStatisticsListView;
    StatisticsListInfoAdapter mStatisticsListInfoAdapter;
    TextView mUpDownText;
    TextView mNoTaskTitle;
    ImageView mUpDown;
    ImageView mNoTaskBackground;

    AppFunction mAppFunction=new AppFunction(this);
    GuideToMap mGuideToMap=new GuideToMap();                //地图引导协助类实例化

    /**
     * Current basemap mode, cycled 1 to 2 to 3 and back to 1 by the map-type button.
     */
    protected int mMapType=1;
    /**
     * 0 fits the default region box, 1 fits the visible markers; the full-map button flips it.
     */
    protected int mZoomFullType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the layout and map, wires the buttons, then starts both network requests.
        // Markers and the statistics list only appear later, when the replies reach mHandler.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();                                           //移除标题栏
        setContentView(R.layout.activity_disaster_inspect_dynamic_map);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //改变系统状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window=getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mMapView=findViewById(R.id.map);
        mStatisticsListView=findViewById(R.id.listview_list);
        mStatisticsFrame=findViewById(R.id.frame_statistics);
        mUpDown=findViewById(R.id.imageview_updown);
        mNoTaskTitle=findViewById(R.id.textview_notask);
        mNoTaskBackground=findViewById(R.id.image_notask);
        mTitle=findViewById(R.id.textview_title);
        mUpDownText=findViewById(R.id.textview_updown);

        // Read once here; it decides the type filter in the record branch and is part of the
        // statistics request URL.
        mDataType=getIntent().getStringExtra("type");
        mLoadDataProgress=new LoadDataProgress(this,DisasterInspectDynamicMapActivity.this);

        // The map view gets no saved state here, although onSaveInstanceState hands state to it.
        mMapView.onCreate(null);//显示地图
        mMap=mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Marker taps go to markerClickListener, which reads the record JSON stored on each
        // marker.
        mMap.setOnMarkerClickListener(markerClickListener);
        // Only queues a camera message; the camera moves after onCreate returns, when the handler
        // runs.
        FullMap();                                          //全图显示
        mMap.setTrafficEnabled(true);

        // Created before the list request starts, because the record branch appends to it and
        // RefreshMapData iterates it.
        mMarkerArray=new ArrayList<>();
        // The border is drawn through the handler rather than directly, so it runs on the main
        // looper after onCreate returns.
        Message mMessage=mHandler.obtainMessage();
        mMessage.what=mDrawCountyBorderOperate;
        mMessage.obj="";
        mHandler.sendMessage(mMessage);

        Button mOperateButton;              //功能按钮

        mOperateButton=findViewById(R.id.button_refresh);           //刷新数据按钮
        mOperateButton.setOnClickListener(onRefreshDataClickListener);

        mOperateButton=findViewById(R.id.button_switchmaptype);     //切换地图
        mOperateButton.setOnClickListener(onSwitchMapTypeClickListener);

        mOperateButton=findViewById(R.id.button_switchfullmap);     //切换全图显示
        mOperateButton.setOnClickListener(onSwitchFullMapClickListener);

        mOperateButton=findViewById(R.id.button_locatepos);        //定位位置
        mOperateButton.setOnClickListener(onLocatePosClickListener);

        mOperateButton=findViewById(R.id.button_close);            //关闭当前窗口返回到主窗口
        mOperateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RelativeLayout mOperateRelativeLayout=findViewById(R.id.frame_updown);
        mOperateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the statistics panel between collapsed and expanded. The screen metrics
                // are read, but the height that is set does not depend on them.
                DisplayMetrics mMetrics=new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
                int intFrameHeight=mMetrics.heightPixels;
                LinearLayout.LayoutParams layoutParams=(LinearLayout.LayoutParams)mStatisticsFrame.getLayoutParams();
                // Any height under 50 counts as collapsed; the collapsed value of 1 set below
                // always meets that test, so taps alternate between 540 and 1.
                if(layoutParams.height<50) {
                    layoutParams.height =540;//列表展开时的高度
                    mUpDown.setImageDrawable(getDrawable(R.drawable.spread));
                    mUpDownText.setText("点击缩起数据列表");
                }
                else {
                    // Kept at 1 rather than 0, which still passes the under-50 collapsed test on
                    // the next tap.
                    layoutParams.height = 1;                                                    //收缩为最小值（1像素）
                    mUpDown.setImageDrawable(getDrawable(R.drawable.shrink));
                    mUpDownText.setText("点击展开数据列表");
                }
                mStatisticsFrame.setLayoutParams(layoutParams);
            }
        });

        //联网取得数据，并显示在地图上
        GetInterfaceData(mGetDisasterInspectListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),"","","",
                "",DateUtil.AddDay(DateUtil.GetCurrentTime(),-30), "", "1", "999999"));
        //联网取得区域列表统计信息数据
        GetInterfaceData(mGetInspectStatisticsOperate,String.format(ConstantDefine.GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), mDataType,
                DateUtil.AddDay(DateUtil.GetCurrentTime(),-30), ""));
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        mMapView.onDestroy();
        mMap=null;
        mMapView=null;
        mMarkerArray=null;
        mInspectJSONArray=null;
        mStatisticsListInfoAdapter=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时必须调用mMapView. onResume ()
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时必须调用mMapView. onPause ()
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the launch guard for any result, whatever the request code or result, so marker
        // taps can open a detail screen again.
        mIntent=null;
    }

    //marker点击事件显示
    AMap.OnMarkerClickListener markerClickListener=new AMap.OnMarkerClickListener() {
        // marker对象被点击时回调的接口
        // 返回 true 则表示接口已响应事件，否则返回false
        @Override
        public boolean onMarkerClick(Marker marker) {
            // The tag object is the record JSON set in the list branch. A missing key or a
            // non-JSON tag throws, which is caught and printed below.
            try{
                JSONObject mJSONObject=(JSONObject)marker.getObject();
                // Only records whose AlreadySign starts with 已指派 and whose AlreadyInspect starts
                // with 已巡检 open the detail screen; all others get a toast.
                if(mJSONObject.getString("AlreadySign").startsWith("已指派")&&mJSONObject.getString("AlreadyInspect").startsWith("已巡检")){         //仅限于已指派且已巡检的风险点才能弹出显示
                    String strRegionID=mJSONObject.getString("ID");
                    // A second tap before onActivityResult resets mIntent shows the busy toast
                    // instead of starting another detail activity.
                    if(mIntent==null){
                        mIntent=new Intent(DisasterInspectDynamicMapActivity.this, BrowseDisasterInspectInfoActivity.class);
                        Bundle mBundle=new Bundle();        //BUNDLE对象
                        mBundle.putString("pid", strRegionID);
                        mIntent.putExtras(mBundle);                                             //数据传送
                        startActivityForResult(mIntent, 100);
                    }
                    else Toast.makeText(DisasterInspectDynamicMapActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(DisasterInspectDynamicMapActivity.this, "点击数据还未曾开展巡检", Toast.LENGTH_LONG).show();
            }
            catch (Exception mErr) {
                mErr.printStackTrace();
            }
            // Returns true so the tap counts as handled by this listener, whichever branch ran.
            return true;
        }
    };

    //刷新数据按钮点击事件
    View.OnClickListener onRefreshDataClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Resets the filter to all records of the user's own region and refits the camera to
            // that region.
            RefreshMapData(ConstantDefine._userRegionID,"", REFRESHTYPE.TOTAL);
        }
    };

    //地图类型切换处理(MAP_TYPE_NORMAL 普通图 MAP_TYPE_SATELLITE 卫星图 MAP_TYPE_NAVI 导航图 MAP_TYPE_NIGHT 夜景图)
    View.OnClickListener onSwitchMapTypeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycles through 1, 2, 3, then back to 1; cases 2 and 3 both use the satellite basemap
            // and differ only by the traffic layer.
            mMapType++;
            if(mMapType>3)mMapType=1;
            switch(mMapType){                       //返回地图类别
                case 1: {
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    mMap.setTrafficEnabled(true);
                    break;
                }
                case 2:{
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(false);
                    break;
                }
                case 3:{
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(true);
                    break;
                }
            }
        }
    };

    //全范围显示切换
    View.OnClickListener onSwitchFullMapClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Alternates between 0 and 1 on every tap.
            mZoomFullType++;
            if(mZoomFullType>1)mZoomFullType=0;
            LatLngBounds.Builder mBuilder=new LatLngBounds.Builder();
            if(mZoomFullType==0)FullMap();//显示默认范围
            else{
                int  i;
                int  intZonesPointCount=0;
                // Collects only the markers RefreshMapData left visible, so the fit follows the
                // current region and status filter.
                for(i=0;i<mMarkerArray.size();i++) {
                    if(mMarkerArray.get(i).isVisible()) {
                        intZonesPointCount++;
                        mBuilder.include(mMarkerArray.get(i).getPosition() );
                    }
                }

                // The builder is sent to the handler branch for code 1, which fits it with 100 px
                // padding. With no visible markers there are no bounds to build, so the default
                // region box is used instead.
                if(intZonesPointCount>0) {                          //存在可见的点时按可见点的范围缩放
                    Message mMessage = mHandler.obtainMessage();
                    mMessage.what = mSetMapCustomFullOperate;
                    mMessage.obj  = mBuilder;
                    mHandler.sendMessage(mMessage);
                } else FullMap();                           //其它情况均按照默认范围进行显示
            }
        }
    };

    //定位当前位置
    View.OnClickListener onLocatePosClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locatePos();
        }
    };

    //通过指定图标定位当前位置
    private void locatePos(){
        //设置显示小蓝点
        MyLocationStyle mLocationStyle=new MyLocationStyle();                           //初始化位置更多定制
        // Uses a custom icon with a transparent stroke and accuracy fill, so only the icon marks
        // the position; then turns on the location layer.
        mLocationStyle.myLocationType(0);    //设置定位蓝点的Style
        mLocationStyle.strokeColor(Color.TRANSPARENT);
        mLocationStyle.radiusFillColor(Color.TRANSPARENT);
        mLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.locateflag)));
        mMap.setMyLocationType(1);
        mMap.setMyLocationStyle( mLocationStyle);
        mMap.setMyLocationEnabled(true);
    }

    //地图全屏显示全范围
    private void FullMap(String... args){
        String strKey;
        // With an argument, it is used as the key into defaultLoLa. Otherwise the key is the first
        // six characters of the user region plus six zeros, e.g. "123456789012" gives
        // "123456000000".
        if(args!=null&&args.length>0)strKey=args[0];    //存在带入的参数，则用该参数作为地图显示字段
        else strKey=ConstantDefine._userRegionID.substring(0,6)+"000000";//默认为用户所在区域的定位
        // Linear search for the row whose first column equals the key. If no row matches, nothing
        // is sent and the camera stays where it is.
        for(int i=0; i< GuestInfoDefine.defaultLoLa.length; i++){
            if(GuestInfoDefine.defaultLoLa[i][0].equals(strKey)){
                LatLngBounds.Builder mBuilder=new LatLngBounds.Builder();
                // Row layout as read here: column 1 is the south-west longitude, 2 the south-west
                // latitude, 3 the north-east longitude and 4 the north-east latitude. LatLng takes
                // latitude first.
                mBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));//西南角
                mBuilder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));//东北角
                Message mMessage=mHandler.obtainMessage();
                // Literal 1 selects the handler's camera-fit branch, the same value as
                // mSetMapCustomFullOperate.
                mMessage.what=1;
                mMessage.obj=mBuilder;
                mHandler.sendMessage(mMessage);
                break;
            }
        }
    }

    //地图显示与网络数据的消息处理机制
    protected Handler mHandler=new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message mMessage) {
            // A negative arg1 is checked before what, so it takes this branch for any operation
            // code. The obj text is then shown as a toast and the progress dialog is closed if it
            // is showing.
            if(mMessage.arg1<0){
                if(mLoadDataProgress.isShow())mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectDynamicMapActivity.this, mMessage.obj.toString(), Toast.LENGTH_LONG).show();
            }                       //取得数据出现异常
            else if(1== mMessage.what) {                                 //标准地图全屏显示
                // obj must be a LatLngBounds.Builder holding at least one point; the bounds are
                // applied with 100 px padding on every side.
                LatLngBounds.Builder mBuilder= (LatLngBounds.Builder) mMessage.obj;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(mBuilder.build(), 100));//第二个参数为四周留空宽度
            } else if(mGetDisasterInspectListOperate==mMessage.what){
                try {
                    if (mMessage.arg1 < 0) {
                        Toast.makeText(DisasterInspectDynamicMapActivity.this, mMessage.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(mMessage.obj.toString());
                    }

                    // The phone position from ConstantDefine is converted to the GPS84 frame, so
                    // it can be compared with the record La/Lo values, which the code treats as
                    // GPS84 when it converts them for display.
                    double[] gpsLoLa=TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    JSONObject JSONData = new JSONObject(mMessage.obj.toString());
                    mInspectJSONArray = new JSONArray(JSONData.getString("InspectRecordInfoRows"));
                    // Walks backwards so that removing index y does not shift the records that are
                    // still to be visited.
                    for(int y=mInspectJSONArray.length()-1; y>=0; y--){
                        JSONObject mJSONObject=mInspectJSONArray.getJSONObject(y);

                        //mDataType为1则只保留隐患点，为2则只保留削坡建房点，其它则保留所有的
                        if((mDataType.equals("1")&&!mJSONObject.getString("DisType").equals("隐患点"))||(mDataType.equals("2")&&!mJSONObject.getString("DisType").equals("削坡建房点"))){
                            // Removed records never get a marker, so the type filter also bounds
                            // what RefreshMapData can show.
                            mInspectJSONArray.remove(y);
                        }
                        else{
                            //距离计算
                            double dDistance=0;
                            // A zero or negative coordinate skips the distance step and stores 0,
                            // e.g. before any position fix. Those records then all carry a
                            // Distance of 0.
                            if(gpsLoLa[1]>0&&gpsLoLa[0]>0){
                                LatLng mLatLngNow=new LatLng(mJSONObject.getDouble("La"),mJSONObject.getDouble("Lo"));
                                LatLng mLatLngAim=new LatLng(gpsLoLa[0],gpsLoLa[1]);

                                dDistance=AMapUtils.calculateLineDistance(mLatLngNow, mLatLngAim);
                            }
                            // Written into the record itself, so the JsonSort call below and the
                            // marker tag object both see the Distance field.
                            mJSONObject.put("Distance", dDistance);
                        }
                    }

                    // Reorders the records by the Distance field; the marker list below follows
                    // that order.
                    mInspectJSONArray = mAppFunction.JsonSort(mInspectJSONArray, "Distance");//按距离排序
                    for (int i = 0; i < mInspectJSONArray.length(); i++) {
                        JSONObject mJSONObject = (JSONObject) mInspectJSONArray.get(i);

                        double dLo=Double.parseDouble(mJSONObject.getString("Lo"));         //x轴坐标
                        double dLa=Double.parseDouble(mJSONObject.getString("La"));         //y轴坐标
                        // The record coordinates are converted to GCJ-02 for the map; the result
                        // is used as latitude at index 0 and longitude at index 1.
                        double[] arrLoLa = TransLoLaUtil.gps84_To_Gcj02(dLa, dLo);

                        BitmapDescriptor Map_Icon;
                        // Icon choice uses prefix tests. 未指派 gives the no-sign icon; 已指派 with 已巡检
                        // or with 待巡检 gives its own icon; any other combination gets the
                        // out-of-time icon.
                        String strMarkerColor=mJSONObject.getString("AlreadySign");
                        if(strMarkerColor.startsWith("未指派"))
                            Map_Icon= BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.nosign));                   //未分派
                        else if(strMarkerColor.startsWith("已指派")&&mJSONObject.getString("AlreadyInspect").startsWith("已巡检"))
                            Map_Icon= BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.alreadynotify));           //已分派已巡检
                        else if(strMarkerColor.startsWith("已指派")&&mJSONObject.getString("AlreadyInspect").startsWith("待巡检"))
                            Map_Icon= BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.nonotify));              //已分派待巡检
                        else Map_Icon= BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.outtimeinspect));       //已过期了


                        MarkerOptions markerOption=new MarkerOptions();
                        // Centre anchoring and visibility are set after the marker is added.
                        // RefreshMapData below then sets the real visibility.
                        markerOption.icon(Map_Icon).position(new LatLng(arrLoLa[0], arrLoLa[1]));
                        Marker mMarker = mMap.addMarker(markerOption);                          //将点添加到地图上，并返回Marker对象
                        // Links the marker to its record; the click listener and RefreshMapData
                        // read status, RID and ID from this object.
                        mMarker.setObject(mJSONObject);                                         //对应的索引关系
                        mMarker.setAnchor(0.5f, 0.5f);                                          //调整偏移使得中心位于数组位置处（数字意义--0-1，左到右对应，上到下对应）
                        mMarker.setVisible(true);                                               //是显示
                        mMarkerArray.add(mMarker);
                    }

                    // Applies the default filter (user region, all statuses) to the new markers,
                    // sets the title count and fits the camera to the user region.
                    RefreshMapData(ConstantDefine._userRegionID,"", REFRESHTYPE.TOTAL);
                }catch(Exception mErr){
                    mErr.printStackTrace();
                }
            } else if(mGetInspectStatisticsOperate==mMessage.what){
                try {
                    if (mMessage.arg1 < 0) {
                        Toast.makeText(DisasterInspectDynamicMapActivity.this, mMessage.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(mMessage.obj.toString());
                    }

                    JSONObject JSONData=new JSONObject(mMessage.obj.toString());
                    JSONArray mJSONArray=new JSONArray(JSONData.getString("RegionInspectStatisticsRows"));
                    List<StatisticsListInfo> mStatisticsListInfoArrayList=new ArrayList<>();
                    // For a region ID ending in six zeros, a summary row is added first, holding
                    // the user's region ID, an empty name and the sums over all rows. Rows with a
                    // total below 1 are not dropped here, but they add 0 to the sums.
                    if(ConstantDefine._userRegionID.endsWith("000000")){
                        //末尾6位为0的区域，先加入一条所有区域统计的汇总
                        int intTotalCountSum=0,intAlreadySignCountSum=0,intNoFinishCountSum=0,intAlreadyFinishCountSum=0,intOutTimeCountSum=0;
                        for(int k=0; k<mJSONArray.length(); k++){
                            intTotalCountSum+=mJSONArray.getJSONObject(k).getInt("TotalCount");
                            intAlreadySignCountSum+=mJSONArray.getJSONObject(k).getInt("AlreadySignCount");
                            intNoFinishCountSum+=mJSONArray.getJSONObject(k).getInt("NoFinishCount");
                            intAlreadyFinishCountSum+=mJSONArray.getJSONObject(k).getInt("AlreadyFinishCount");
                            intOutTimeCountSum+=mJSONArray.getJSONObject(k).getInt("OutTimeCount");
                        }
                        // Its rname stays empty, so the adapter leaves the region text as the
                        // layout default. Tapping it refreshes with the user's own region ID.
                        StatisticsListInfo mStatisticsListInfo=new StatisticsListInfo();
                        mStatisticsListInfo.rid=ConstantDefine._userRegionID;
                        mStatisticsListInfo.totalcount=intTotalCountSum;
                        mStatisticsListInfo.alreadysigncount=intAlreadySignCountSum;
                        mStatisticsListInfo.noInspectCount=intNoFinishCountSum;
                        mStatisticsListInfo.alreadyInspectCount=intAlreadyFinishCountSum;
                        mStatisticsListInfo.outtimeCount=intOutTimeCountSum;
                        mStatisticsListInfoArrayList.add(mStatisticsListInfo);
                    }

                    for (int i = 0; i < mJSONArray.length(); i++) {
                        StatisticsListInfo mStatisticsListInfo = new StatisticsListInfo();
                        mStatisticsListInfo.rid = mJSONArray.getJSONObject(i).getString("RID");
                        mStatisticsListInfo.rname = mJSONArray.getJSONObject(i).getString("RName");
                        mStatisticsListInfo.totalcount=mJSONArray.getJSONObject(i).getInt("TotalCount");
                        // Rows with a total below 1 are skipped, so a region with no risks gets no
                        // row in the list.
                        if(mStatisticsListInfo.totalcount>=1) {
                            mStatisticsListInfo.alreadysigncount=mJSONArray.getJSONObject(i).getInt("AlreadySignCount");
                            mStatisticsListInfo.noInspectCount=mJSONArray.getJSONObject(i).getInt("NoFinishCount");
                            mStatisticsListInfo.alreadyInspectCount=mJSONArray.getJSONObject(i).getInt("AlreadyFinishCount");
                            mStatisticsListInfo.outtimeCount=mJSONArray.getJSONObject(i).getInt("OutTimeCount");
                            mStatisticsListInfoArrayList.add(mStatisticsListInfo);
                        }
                    }

                    // A new adapter replaces any earlier one on each statistics reply, so rows are
                    // not appended across replies.
                    mStatisticsListInfoAdapter=new StatisticsListInfoAdapter(mStatisticsListInfoArrayList);
                    mStatisticsListView.setAdapter(mStatisticsListInfoAdapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if(mDrawCountyBorderOperate==mMessage.what) {
                try {
                    // Border format as parsed here: parts separated by "$", points in a part
                    // separated by ";", each point "longitude,latitude". Each part becomes its own
                    // polyline.
                    String[] mBorderData= GuestInfoDefine.countyBorder.split("\\$");
                    for(int k=0;k<mBorderData.length;k++){
                        String[] mOnePartBorderData=mBorderData[k].split(";");
                        ArrayList<LatLng> mArrayLatLng = new ArrayList<> ();
                        for(int p=0;p< mOnePartBorderData.length;p++) {
                            String mLong = mOnePartBorderData[p];
                            // Skips empty pieces, such as the one after a trailing ";". A piece
                            // without a comma throws and aborts the remaining parts.
                            if (mLong.length()<1)continue;

                            double dLo=Double.valueOf((mLong.split(","))[0]);
                            double dLa=Double.valueOf((mLong.split(","))[1]);
                            double[] arrLoLa = TransLoLaUtil.gps84_To_Gcj02(dLa, dLo);
                            mArrayLatLng.add(new LatLng(arrLoLa[0], arrLoLa[1]));
                        }

                        // Drawn with width 6 in opaque blue; a part whose points were all empty
                        // gives a polyline with no points.
                        mMap.addPolyline(new PolylineOptions().addAll(mArrayLatLng).width(6).color(Color.argb(255, 6, 46, 242)));
                    }
                }catch(Exception mErr) {
                    mErr.printStackTrace();
                }
            }
        }
    };

    //NET网络请求模式
    protected void GetInterfaceData(final int operateid, final String url){
        // Each call starts its own thread; the list and statistics replies can reach the handler
        // in either order.
        new Thread(new GetRestfulServiceThread(mHandler,operateid,url)).start();//开线程
    }

    //刷新地图数据
    private void RefreshMapData(String strRegionID, String strRegionName, REFRESHTYPE mRefreshType){
        // Builds the RID prefix for the region match. The first nine characters are kept, and a
        // trailing "000" is cut down to six. For example, "123456000000" gives "123456" and
        // "123456789000" gives "123456789". An ID shorter than nine characters makes substring
        // throw.
        String strRegionPrefix=strRegionID.substring(0,9);
        if(strRegionPrefix.endsWith("000"))strRegionPrefix=strRegionPrefix.substring(0,6);

        // Counts only markers that pass both the region prefix and the status filter; this count
        // goes into the title.
        int intZoneTotalCount=0;
        for(int i=0;i<mMarkerArray.size();i++) {                //重新进行标识的可见性处理
            try {
                Marker mMarker=mMarkerArray.get(i);
                JSONObject mJSONObject=(JSONObject)mMarker.getObject();
                String strRID=mJSONObject.getString("RID").trim();
                Boolean booltemp=false;
                // Markers outside the region are hidden whatever the filter. Inside it, visibility
                // follows the chosen mode.
                if(strRID.startsWith(strRegionPrefix)){                                 //先判断所在区域，再根据按钮的模式决定是否显示
                    switch(mRefreshType){
                        case TOTAL:{                                                //该区域的点全部统计并显示
                            booltemp=true;
                            intZoneTotalCount++;
                            break;
                        }
                        case NOSIGN:{
                            if(mJSONObject.getString("AlreadySign").equals("未指派")){
                                booltemp=true;
                                intZoneTotalCount++;
                            }
                            break;
                        }
                        case ALREADYSIGN:{
                            if(mJSONObject.getString("AlreadySign").equals("已指派")){
                                booltemp=true;
                                intZoneTotalCount++;
                            }
                            break;
                        }
                        case NOINSPECT:{
                            if(mJSONObject.getString("AlreadySign").equals("已指派")&&mJSONObject.getString("AlreadyInspect").equals("待巡检")){
                                booltemp=true;
                                intZoneTotalCount++;
                            }
                            break;
                        }
                        case ALREADYINSPECT:{
                            // Unlike the other modes, this one tests only AlreadyInspect. It uses
                            // exact equality, whereas the icon choice uses prefix tests.
                            if(mJSONObject.getString("AlreadyInspect").equals("已巡检")){
                                booltemp=true;
                                intZoneTotalCount++;
                            }
                            break;
                        }
                        case OUTTIME:{
                            if(mJSONObject.getString("AlreadySign").equals("已指派")&&mJSONObject.getString("AlreadyInspect").equals("已过期")){
                                booltemp=true;
                                intZoneTotalCount++;
                            }
                            break;
                        }
                    }

                    // A marker whose JSON lacks RID or a status key throws before this line; it
                    // keeps its previous visibility and the loop goes on.
                    mMarker.setVisible(booltemp);
                }
                else mMarker.setVisible(false);
            }catch(Exception mErr) {
                mErr.printStackTrace();
            }
        }

        // With a name, the region is wrapped in 【】 before the label; e.g. a TOTAL refresh of "X"
        // with 5 markers gives "【X】巡检动态(共5个)".
        String strTitle="";
        if(strRegionName.length()>0)strTitle="【"+strRegionName+"】巡检动态";
        else strTitle="巡检动态";
        // No matching marker gives a toast and a "(无数据)" title, but the camera is still moved to
        // the region.
        if(intZoneTotalCount==0){
            Toast.makeText(DisasterInspectDynamicMapActivity.this, "没有风险巡检数据", Toast.LENGTH_LONG).show();
            mTitle.setText(strTitle+"(无数据)");
        }
        else {
            switch (mRefreshType) {
                case TOTAL: {
                    mTitle.setText(strTitle+"(共" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
                case NOSIGN:{
                    mTitle.setText(strTitle+"(未分派-" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
                case ALREADYSIGN:{
                    mTitle.setText(strTitle+"(已分派-" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
                case NOINSPECT:{
                    mTitle.setText(strTitle+"(待巡检-" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
                case ALREADYINSPECT:{
                    mTitle.setText(strTitle+"(已巡检-" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
                case OUTTIME:{
                    mTitle.setText(strTitle+"(已过期-" + String.valueOf(intZoneTotalCount) + "个)");
                    break;
                }
            }
        }

        // Refits the camera using the full region ID as the defaultLoLa key. An ID with no
        // matching row leaves the camera unchanged.
        FullMap(strRegionID);                   //根据所选区域来进行切换
    }

    //统计列表信息
    public class StatisticsListInfo{
        /**
         * Region ID handed back to RefreshMapData when a cell of this row is tapped.
         */
        public String rid="";
        /**
         * Empty for the summary row; the adapter then leaves the region text as the layout
         * default.
         */
        public String rname="";
        public int totalcount=0;                        //指定部门风险总数
        public int alreadysigncount=0;                  //指定部门风险已分派
        public int alreadyInspectCount=0;               //指定部门风险已巡检
        public int noInspectCount=0;                    //指定部门风险待巡检
        public int outtimeCount=0;                      //指定部门风险已过期
    }

    /**
     * Binds StatisticsListInfo rows to the statistics ListView. Each count cell starts
     * RefreshMapData for that row's region and the matching filter, but only when the count is
     * above zero.
     */
    private class StatisticsListInfoAdapter extends BaseAdapter{
        private List<StatisticsListInfo> mData;

        /**
         * Keeps the caller's list itself, so addNewData appends to that same list.
         */
        public StatisticsListInfoAdapter(List<StatisticsListInfo> mData){
            this.mData=mData;
        }

        @Override
        public int getCount(){//告诉系统有多少个条目
            return mData.size();
        }

        @Override
        public Object getItem(int position){//返回指定位置的条目数据
            return mData.get(position);
        }

        @Override
        public long getItemId(int position){
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Final so the click listeners created below capture this row's data.
            final StatisticsListInfo info = mData.get(position);

            // A new row view is inflated on every call; convertView is not used.
            View mView=View.inflate(DisasterInspectDynamicMapActivity.this, R.layout.item_disaster_inspect_dynamic_statistics_list, null);

            // The summary row has an empty name and keeps the layout's default region text.
            if (info.rname.length() > 0) ((TextView) mView.findViewById(R.id.textview_region)).setText(info.rname);
            ((TextView) mView.findViewById(R.id.textview_totalcount)).setText(String.valueOf(info.totalcount));
            ((TextView) mView.findViewById(R.id.textview_nosigncount)).setText(String.valueOf(info.totalcount-info.alreadysigncount));
            ((TextView) mView.findViewById(R.id.textview_alreadysigncount)).setText(String.valueOf(info.alreadysigncount));
            ((TextView) mView.findViewById(R.id.textview_noinspectcount)).setText(String.valueOf(info.noInspectCount));
            ((TextView) mView.findViewById(R.id.textview_alreadyinspectcount)).setText(String.valueOf(info.alreadyInspectCount));
            ((TextView) mView.findViewById(R.id.textview_outtimecount)).setText((String.valueOf(info.outtimeCount)));

            ((RelativeLayout)mView.findViewById(R.id.frame_total)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap with a zero total does nothing, so empty regions never change the map
                    // or the title.
                    if(info.totalcount>0)RefreshMapData(info.rid, info.rname,REFRESHTYPE.TOTAL);                           //根据传递的id进行数据刷新
                }
            });

            ((RelativeLayout)mView.findViewById(R.id.frame_nosign)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unassigned count is derived as total minus assigned, e.g. 10 total with
                    // 7 assigned gives 3; the same difference is shown in the nosign cell.
                    if(info.totalcount-info.alreadysigncount>0)RefreshMapData(info.rid, info.rname, REFRESHTYPE.NOSIGN);
                }
            });

            ((RelativeLayout)mView.findViewById(R.id.frame_alreadysign)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.alreadysigncount>0)RefreshMapData(info.rid, info.rname,REFRESHTYPE.ALREADYSIGN);                   //根据传递的id进行数据刷新
                }
            });

            ((RelativeLayout)mView.findViewById(R.id.frame_noinspect)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.noInspectCount>0)RefreshMapData(info.rid, info.rname,REFRESHTYPE.NOINSPECT);                               //根据传递的id进行数据刷新
                }
            });

            ((RelativeLayout)mView.findViewById(R.id.frame_alreadyinspect)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.alreadyInspectCount>0)RefreshMapData(info.rid, info.rname,REFRESHTYPE.ALREADYINSPECT);                   //根据传递的id进行数据刷新
                }
            });

            ((RelativeLayout)mView.findViewById(R.id.frame_outtime)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(info.outtimeCount>0)RefreshMapData(info.rid, info.rname, REFRESHTYPE.OUTTIME);
                }
            });
            return mView;
        }

        /**
         * Appends to the shared row list and redraws the list. Any exception, such as a null list,
         * is printed and not rethrown.
         */
        public void addNewData(List<StatisticsListInfo> newList){
            try{
                this.mData.addAll(newList);
                this.notifyDataSetChanged();
            }catch(Exception mErr){
                mErr.printStackTrace();
            }
        }
    }
}
