/*
 * Shows monitoring stations on an AMap map. onCreate sets up the map and buttons, then posts two
 * messages to mHandler: one draws county border polylines from GuestInfoDefine.countyBorder, and
 * one draws a marker for each entry of the shared ConstantDefine._transJSONArray. Every camera fit
 * also goes through mHandler as a LatLngBounds.Builder, built either from the user's region row in
 * GuestInfoDefine.defaultLoLa or from the current markers. Clicking a marker opens
 * MonitorStationInfoActivity with that station's ID, and mIntent blocks a second one until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测站点地图
 */
public class MonitorStationMapDisplayActivity extends AppCompatActivity {

    TextView mTitle;

    /**
     * Message codes that handleMessage compares with msg.what: fit the camera to a bounds builder,
     * draw the county border, draw the station markers.
     */
    private final int mSetMapCustomFullOperate = 1;
    private final int mDrawCountyBorderOperate = 10;
    private final int mDrawMonitorStationPointListOperate = 20;

    /**
     * The MapView must receive onCreate, onResume, onPause, onSaveInstanceState and onDestroy from
     * this activity; mMap is taken from it once in onCreate and set to null in onDestroy.
     */
    private MapView          mMapView            = null;
    private AMap             mMap                = null;
    AppFunction              mAppFunction        = new AppFunction(this);
    GuideToMap               mGuideToMap         = new GuideToMap();
    /**
     * Markers currently on the map, in drawing order. The list is replaced on each draw message
     * and is read by the full-map toggle to compute bounds.
     */
    protected ArrayList<Marker> mMonitorStationPoints = null;

    /**
     * Cycles 1 to 2 to 3 and back to 1 on each switch press: 1 is normal with traffic, 2 is
     * satellite without traffic, 3 is satellite with traffic. It starts at 1 to match the traffic
     * setting made in onCreate.
     */
    protected int mMapType = 1;
    /**
     * Alternates between 0 and 1: 0 fits the user's region and 1 fits all station markers. The
     * first press moves it to 1.
     */
    protected int mZoomFullType = 0;

    // 定义Intent
    Intent mIntent = null;

    /**
     * Progress dialog shown in onCreate and closed from a worker thread two seconds after the
     * station markers are drawn.
     */
    LoadDataProgress mLoadDataProgress = null;

    //活动创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_station_map_display);

        //设置竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //沉浸式状态打开（导航栏状态设置背景颜色）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // 需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // 实例化地图控件
        mMapView = (MapView) findViewById(R.id.map);
        // 创建地图
        mMapView.onCreate(null);
        // 实例化AMap对象
        mMap = mMapView.getMap();

        // The listener fields declared below are already initialised when onCreate runs, because
        // field initialisers run when the instance is constructed.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(markerClickListener);
        mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);

        // 设置地图为自适应模式
        FullMap();
        // Traffic starts on, which corresponds to mMapType 1.
        mMap.setTrafficEnabled(true);

        // 设置标题
        mTitle = (TextView) findViewById(R.id.textview_title);
        // ConstantDefine._transJSONArray must be filled and non-null before this activity starts,
        // since both the title count and the marker drawing read it.
        mTitle.setText("监测站点(" + String.valueOf(ConstantDefine._transJSONArray.length())+")");

        ((Button) findViewById(R.id.button_disasterSwitchMapType)).setOnClickListener(onSwitchMapTypeClickListener);
        ((Button) findViewById(R.id.button_disasterSwitchFullMap)).setOnClickListener(onSwitchFullMapClickListener);
        ((Button) findViewById(R.id.button_disasterLocatePos)).setOnClickListener(onLocatePosClickListener);
        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Requests fine and coarse location with request code 1 so that the locate button can
        // later show the user's position.
        ActivityCompat.requestPermissions(this, new
                String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},1);

        // 加载进度条
        mLoadDataProgress = new LoadDataProgress(this, MonitorStationMapDisplayActivity.this, "正在加载数据，请稍候");
        // 显示进度条
        mLoadDataProgress.showProgress();

        // Created before the draw message is handled, so the removal loop in the handler has a
        // list to iterate on the first draw.
        mMonitorStationPoints = new ArrayList<Marker>();

        // 绘制区域边界
        Message msg = mHandler.obtainMessage();
        // Both messages go to the main-looper handler and run after onCreate returns, in the order
        // sent, so the border is drawn before the markers. Neither code reads the empty obj.
        msg.what = mDrawCountyBorderOperate;
        msg.obj = "";
        mHandler.sendMessage(msg);

        // 绘制监测站点
        msg = mHandler.obtainMessage();
        msg.what = mDrawMonitorStationPointListOperate;
        msg.obj = "";
        // arg1 of 0 means success; the handler treats a negative arg1 as a load failure and shows
        // a toast instead of drawing.
        msg.arg1 = 0;
        mHandler.sendMessage(msg);
    }

    //活动销毁
    @Override
    protected void onDestroy() {

        super.onDestroy();
        mMapView.onDestroy();
        mMap = null;
        mMapView = null;
        mMonitorStationPoints = null;
        // The shared station array is cleared only when the activity is finishing, so a recreation
        // after a configuration change keeps the data that the title and markers read.
        if (isFinishing()) ConstantDefine._transJSONArray = null;
    }

    //活动唤醒
    @Override
    protected void onResume() {

        super.onResume();
        mMapView.onResume();
    }

    //活动暂停
    @Override
    protected void onPause() {

        super.onPause();
        mMapView.onPause();
    }

    //活动状态保存
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the info screen resets mIntent so the next marker click can open it
        // again; the request code, result and data are not checked.
        mIntent = null;
    }

    //设置地图自适应模式
    private void FullMap(){

        // Uses the first defaultLoLa row whose column 0 starts with the region prefix. Columns 1
        // to 4 hold two corners with longitude before latitude, so a row {id, lo1, la1, lo2, la2}
        // gives LatLng(la1, lo1) and LatLng(la2, lo2). If no row matches, nothing is sent and the
        // camera stays where it is.
        String region = "";
        for (int i = 0; i < GuestInfoDefine.defaultLoLa.length; i++) {
            // _userRegionID needs at least six characters, otherwise substring throws
            // StringIndexOutOfBoundsException.
            region = ConstantDefine._userRegionID.substring(0, 6);
            if (GuestInfoDefine.defaultLoLa[i][0].startsWith(region)) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // These corners are used as stored and are not passed through gps84_To_Gcj02,
                // unlike station and border points.
                builder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                builder.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));

                // The bounds are sent to mHandler instead of moving the camera directly, so every
                // camera fit runs in one place on the main thread.
                Message msg = mHandler.obtainMessage();
                msg.what = mSetMapCustomFullOperate;
                msg.obj = builder;
                mHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Turns on AMap's location layer with a custom icon and a transparent accuracy circle.
     * Position fixes then arrive through onMyLocationChangeListener, which moves the camera.
     * Pressing the button again reapplies the style and decodes the icon again.
     */
    private void locatePos(){

        // 设置定位参数
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);// 只显示定位点
        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag)));
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
    }

    AMap.OnMyLocationChangeListener onMyLocationChangeListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {

            // Each fix with positive longitude and latitude is stored in ConstantDefine._longitude
            // and _latitude and centres the camera at zoom 16. A zero or negative value in either,
            // as in the western or southern hemisphere, is treated as a failed fix and shows a
            // toast.
            Double lon = location.getLongitude();
            Double lat = location.getLatitude();

            if (lon > 0 && lat > 0) {
                // 更新经纬度
                ConstantDefine._longitude = lon;
                ConstantDefine._latitude = lat;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 16f));
            } else {
                Toast.makeText(MonitorStationMapDisplayActivity.this, "获取定位信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    // 切换地图类型点击事件
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mMapType++;
            if(mMapType > 3)
                mMapType = 1;

            // Satellite appears twice in the cycle: once without traffic in case 2 and once with
            // traffic in case 3.
            switch (mMapType){
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    mMap.setTrafficEnabled(true);
                    break;
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(false);
                    break;
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                    mMap.setTrafficEnabled(true);
                    break;
            }
        }
    };

    // 切换地图全屏点击事件
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mZoomFullType++;
            if(mZoomFullType > 1)
                mZoomFullType = 0;

            // The builder is filled and used only in the marker branch; mode 0 goes through
            // FullMap's own builder.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if(mZoomFullType == 0) {
                // 自适应地图
                FullMap();
            } else {
                int iCount = 0;
                // iCount ends equal to the marker count. With no markers, for example before the
                // first draw succeeds, the code falls back to the region bounds instead of sending
                // an empty builder.
                for (int i = 0; i < mMonitorStationPoints.size(); i++) {
                    iCount++;
                    builder.include(mMonitorStationPoints.get(i).getPosition());
                }

                if (iCount > 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = mSetMapCustomFullOperate;
                    msg.obj = builder;
                    mHandler.sendMessage(msg);
                } else {
                    // 自适应地图
                    FullMap();
                }
            }

        }
    };

    View.OnClickListener onLocatePosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locatePos();
        }
    };

    // 点击事件
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {

            try {
                // The marker's object is the station JSONObject attached when it was drawn. A
                // marker without one, or an entry without ID, ends in the outer catch and the
                // click does nothing.
                JSONObject monitorInfo = (JSONObject) marker.getObject();
                String id = monitorInfo.getString("ID").trim();

                // 显示站点信息
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(MonitorStationMapDisplayActivity.this, MonitorStationInfoActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        mIntent.putExtras(bundle);

                        // Request code 100; onActivityResult clears mIntent whatever the code is.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        // If starting the activity fails, mIntent is reset so that later clicks
                        // are not blocked.
                        mIntent = null;
                        ex.printStackTrace();
                    }
                }
                else {
                    Toast.makeText(MonitorStationMapDisplayActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Returning true marks the click as handled by this listener.
            return true;
        }
    };

    //触发接口
    protected void GetInterfaceData(int iOperator, String sData){
        // 多线程
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, iOperator, sData));
        thread.start();
    }

    /**
     * Runs on the main looper, so every map change happens on the UI thread whether the message
     * comes from onCreate, FullMap or a button. It dispatches on msg.what to one of the three
     * operation codes and ignores any other code.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            if (mSetMapCustomFullOperate == msg.what) {
                // 自适应整个地图
                LatLngBounds.Builder builder = (LatLngBounds.Builder) msg.obj;
                // The padding of 100 keeps points at the edge of the bounds away from the screen
                // border.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            } else if (mDrawMonitorStationPointListOperate == msg.what) {
                if (msg.arg1 < 0) {
                    Toast.makeText(MonitorStationMapDisplayActivity.this, "加载监测站点失败", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Each entry needs GNo, MonitorObjectCode, and Lo and La as numeric
                        // strings, otherwise a JSON or parse exception stops the loop at that
                        // entry, and the markers already drawn stay on the map.
                        JSONArray allMonitorStationRiskInfo = ConstantDefine._transJSONArray;

                        // Each icon is decoded once per draw and reused for every marker of that
                        // type.
                        Bitmap markerTypeBitmap00 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
                        Bitmap markerTypeBitmap01 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
                        Bitmap markerTypeBitmap02 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
                        Bitmap markerTypeBitmap03 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
                        Bitmap markerTypeBitmap04 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
                        Bitmap markerTypeBitmap05 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
                        Bitmap markerTypeBitmap06 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));
                        Bitmap markerTypeBitmap10 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.mine));

                        // 绘制站点
                        if (mMonitorStationPoints != null) {
                            for (int i = 0; i < mMonitorStationPoints.size(); i++) {
                                mMonitorStationPoints.get(i).remove();
                            }
                        }

                        mMonitorStationPoints = new ArrayList<Marker>();
                        for (int i = 0; i < allMonitorStationRiskInfo.length(); i++) {
                            JSONObject monitorInfo = (JSONObject) allMonitorStationRiskInfo.get(i);
                            monitorInfo.getString("GNo");
                            int pointType = monitorInfo.getInt("MonitorObjectCode");
                            double lon = Double.parseDouble(monitorInfo.getString("Lo"));
                            double lat = Double.parseDouble(monitorInfo.getString("La"));
                            // Latitude is passed first. Index 0 of the result is used as latitude
                            // and index 1 as longitude in the LatLng below.
                            double[] lonLat = TransLoLaUtil.gps84_To_Gcj02(lat, lon);

                            // Codes 1 to 7 select distype00 to distype06; any other code,
                            // including 0, keeps the mine icon. For example, MonitorObjectCode 3
                            // gives distype02.
                            Bitmap bitMarkerType = markerTypeBitmap10;
                            switch (pointType) {
                                case 1:
                                    bitMarkerType = markerTypeBitmap00;
                                    break;
                                case 2:
                                    bitMarkerType = markerTypeBitmap01;
                                    break;
                                case 3:
                                    bitMarkerType = markerTypeBitmap02;
                                    break;
                                case 4:
                                    bitMarkerType = markerTypeBitmap03;
                                    break;
                                case 5:
                                    bitMarkerType = markerTypeBitmap04;
                                    break;
                                case 6:
                                    bitMarkerType = markerTypeBitmap05;
                                    break;
                                case 7:
                                    bitMarkerType = markerTypeBitmap06;
                                    break;
                            }

                            BitmapDescriptor markerType = BitmapDescriptorFactory.fromBitmap(bitMarkerType);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(markerType).position(new LatLng(lonLat[0], lonLat[1]));
                            Marker marker = mMap.addMarker(markerOptions);
                            // Attaching the station JSON lets the click listener read its ID
                            // without a lookup.
                            marker.setObject(monitorInfo);

                            // 设置可见
                            marker.setVisible(true);
                            // An anchor of 0.5, 0.5 centres the icon on the station position.
                            marker.setAnchor(0.5f, 0.5f);
                            mMonitorStationPoints.add(marker);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 新建线程，关闭进度条
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Thread.sleep(2000);
                                // Closes the dialog only if LoadDataProgress reports that it is
                                // still showing.
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else if(mDrawCountyBorderOperate == msg.what) {
                try {
                    // Holds polylines separated by '$', each a ';'-separated list of "lon,lat"
                    // pairs. For example, "a,b;c,d$e,f" gives two lines, the second with a single
                    // point. Empty items, such as one left by a trailing ';', are skipped.
                    String points = GuestInfoDefine.countyBorder;
                    String[] pointList = points.split("\\$");

                    for (String group : pointList) {
                        String[] gPoints = group.split(";");
                        ArrayList<LatLng> latLngList = new ArrayList<LatLng>();
                        for (String point : gPoints) {
                            if (point.length() < 1) {
                                continue;
                            }
                            double _tLon = Double.valueOf(point.split(",")[0]);
                            double _tLat = Double.valueOf(point.split(",")[1]);
                            // Longitude comes first in the string, but latitude is passed first to
                            // the converter, the same as for stations.
                            double[] gcjLatLon = TransLoLaUtil.gps84_To_Gcj02(_tLat, _tLon);
                            latLngList.add(new LatLng(gcjLatLon[0], gcjLatLon[1]));
                        }

                        // Each group becomes its own opaque blue polyline 6 wide. A parse error
                        // stops drawing at that group and keeps the lines already added.
                        mMap.addPolyline((new PolylineOptions())
                                .addAll(latLngList)
                                .width(6)
                                .color(Color.argb(255, 6, 46, 242)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    };
}
