/*
 * Displays one alarmed disaster point on an AMap map, together with its details, photos and the
 * routes to the nearest emergency shelters. onCreate reads the point from the shared
 * ConstantDefine._transJSONObject and the alarm period from the Intent. It draws a marker and five
 * range rings, then starts background requests whose replies return through mHandler on the main
 * looper. Reply 20 fills the detail panel and thumbnail list, reply 30 opens the large-image
 * pager, and the shelter list (from the server or a cache under 31 days old) feeds
 * drawEmergencyShelterLine. That method marks up to three nearest shelters and starts drive-route
 * searches; their step polylines come back as messages 200/300/400 and are stored for the toggle
 * and zoom buttons.
 */
package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.MapToGuide;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.SharedPreferConfig;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmDisasterPositionActivity extends AppCompatActivity {
    //
    int mGetEmergencyShelterListOperate = 100;
    /**
     * Message codes used both to start requests and to dispatch in mHandler. 100 is the
     * shelter-list reply; 200, 300 and 400 each carry one drive-step polyline for the first,
     * second and third nearest shelter. They must stay distinct from the literal codes 10, 20 and
     * 30 that the handler also checks.
     */
    int mDrawEmergencyShelterLine1Operate = 200;
    int mDrawEmergencyShelterLine2Operate = 300;
    int mDrawEmergencyShelterLine3Operate = 400;
    //
    private MapView mMapView = null;                // 地图视图
    /**
     * Set from mMapView in onCreate and nulled in onDestroy. The three route-drawing handler
     * branches test it for null, so route steps that arrive after destroy are dropped instead of
     * drawn.
     */
    private AMap mMap = null;                     // 地图实体
    //
    protected int mMapType = 1;                     // 1标准+交通，2卫星，3卫星+交通
    //
    protected int mZoomFullType = 3;                // 1离灾点100米 2离灾点200米 3离灾点500米 4离灾点1000米 5离灾点10000米 6灾点与避难所全范围 7灾点与疏散路径
    /**
     * Stays null if reading the point in onCreate throws; the zoom button then returns at once.
     * Its attached object is the point JSON that LoadDisasterDetail reads.
     */
    Marker mDisasterMarker = null;
    /**
     * Holds the pager Intent built when reply 30 arrives; onActivityResult clears it again.
     */
    Intent mIntent = null;
    /**
     * Keeps the last dialog built by popuDialogMsg so that the return button inside the map-choice
     * menu can dismiss it.
     */
    protected Dialog mPopuDialog = null;
    /**
     * Shown in onCreate and before a large-image request. Closed one second after reply 20, after
     * reply 30, or at once in onCreate when there is no GNo to request thumbnails for.
     */
    LoadDataProgress mLoadDataProgress = null;
    //
    JSONArray mDisasterPointSmallPicJsonArray;
    //
    volatile Boolean mGetDisasterPointSmallPic1 = false;
    /**
     * The two volatile flags are set by the worker threads that download one thumbnail pair in
     * LoadDisasterDetail. The main thread spins until both are true; volatile makes each worker's
     * write visible to that waiting loop.
     */
    volatile Boolean mGetDisasterPointSmallPic2 = false;
    /**
     * Reset to false each time a large-image request starts.
     */
    Boolean mDisasterPointIsLoadFinishLargetImg = false;
    //
    int mDisasterPointClickImgIndex = 0;
    /**
     * The point's GNo. Characters 6 and 7 (substring(6,8)) pick the marker icon and the size
     * label. If it stays empty, no thumbnail request is sent.
     */
    String mGeoNo = "";
    // 引导
    GuideToMap mGuideToMap = new GuideToMap();
    // 定位
    private AMapLocationClient mLocationClient = null;
    /**
     * Rebuilt on every tap of the locate button, together with a fresh client.
     */
    private AMapLocationClientOption mLocationOption = null;
    /**
     * The single "my position" marker. It is removed before a new one is added, so only the latest
     * fix is shown.
     */
    private Marker mLocatePos = null;
    // 避难所
    private boolean mFirst = true;
    /**
     * Filled from the SharedPreferences cache in onCreate or from the shelter reply. While it is
     * null, onCreate asks the server for the list.
     */
    private JSONArray mEmergencyShelterList = null;
    /**
     * Straight-line limit in meters. Only shelters this close to the disaster marker can be
     * chosen.
     */
    private double mDisplayEmergencyDistince = 10000;
    /**
     * Shelter markers sorted nearest first, at most three. Index i matches route slot i in
     * mEmergencyLineColl and flag i in mEmergencyDisplayColl.
     */
    ArrayList<Marker> mEmergencyPointColl = null;//Marker 1 2 3
    /**
     * Always has three slots. A slot stays null until the first step of that route arrives, then
     * holds one Polyline per drive step.
     */
    ArrayList<ArrayList<Polyline>> mEmergencyLineColl = null;//0 1 2 即三条缩进线
    /**
     * One flag per shelter marker, true when created. The three shelter icons toggle them, and
     * zoom level 7 frames only routes whose flag is true.
     */
    ArrayList<Boolean> mEmergencyDisplayColl = null;// 三条线是否显示

    //TODO:: 路径规划 最多三条  蓝--绿--红
    public RouteSearch.OnRouteSearchListener onRouteSearchListener1 = new RouteSearch.OnRouteSearchListener() {
        // Bus, ride and walk results are ignored here and in the other two listeners, because only
        // drive queries are issued.
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rcode){}
        // For the first shelter's route. Every step of every returned path is posted as its own
        // message 200, so the handler draws one blue Polyline per step in slot 0. Posting through
        // mHandler keeps the map work on the main looper, whatever thread delivers this callback.
        public void onDriveRouteSearched(DriveRouteResult result, int rcode) {
            // The code treats 1000 as success. Any other code shows a toast and draws nothing for
            // this route, so its slot in mEmergencyLineColl stays null.
            if (rcode == 1000) {
                List<DrivePath> paths = result.getPaths();
                // All returned paths are walked, not only the first, so alternative paths are
                // drawn in the same color and slot.
                for (int i = 0; i < paths.size(); i++) {
                    List<DriveStep> drivestep = paths.get(i).getSteps();
                    for(int j = 0; j < drivestep.size(); j++) {
                        List<LatLonPoint> latlngList = drivestep.get(j).getPolyline();
                        //
                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine1Operate;
                        message.obj = latlngList;
                        mHandler.sendMessage(message);
                    }
                }
                //
            } else {
                // The toast is the only feedback on failure; the shelter marker and its title row
                // stay in place.
                Toast.makeText(AlarmDisasterPositionActivity.this,"无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }
    };
    /**
     * Same as listener 1, but it posts 300, which the handler draws green into slot 1 for the
     * second nearest shelter.
     */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener2 = new RouteSearch.OnRouteSearchListener() {
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rcode){}
        // Success is again code 1000, with one message per step of every path.
        public void onDriveRouteSearched(DriveRouteResult result, int rcode) {
            if (rcode == 1000) {
                List<DrivePath> paths = result.getPaths();
                for (int i = 0; i < paths.size(); i++) {
                    List<DriveStep> drivestep = paths.get(i).getSteps();
                    for(int j = 0; j < drivestep.size(); j++) {
                        List<LatLonPoint> latlngList = drivestep.get(j).getPolyline();
                        //
                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine2Operate;
                        message.obj = latlngList;
                        mHandler.sendMessage(message);
                    }
                }
                //
            } else {
                Toast.makeText(AlarmDisasterPositionActivity.this,"无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }
    };
    /**
     * Same again for the third nearest shelter: it posts 400, which the handler draws red into
     * slot 2.
     */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener3 = new RouteSearch.OnRouteSearchListener() {
        public void onBusRouteSearched(BusRouteResult busRouteResult, int rcode){}
        // The handler adds each step as it arrives, so a route may appear piece by piece.
        public void onDriveRouteSearched(DriveRouteResult result, int rcode) {
            if (rcode == 1000) {
                List<DrivePath> paths = result.getPaths();
                for (int i = 0; i < paths.size(); i++) {
                    List<DriveStep> drivestep = paths.get(i).getSteps();
                    for(int j = 0; j < drivestep.size(); j++) {
                        List<LatLonPoint> latlngList = drivestep.get(j).getPolyline();
                        //
                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine3Operate;
                        message.obj = latlngList;
                        mHandler.sendMessage(message);
                    }
                }
                //
            } else {
                Toast.makeText(AlarmDisasterPositionActivity.this,"无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }
    };

    /**
     * Handles the one fix asked for by the locate button. A fix is used only when the error code
     * is 0 and both latitude and longitude are positive; any other fix shows a toast. An accepted
     * fix is written to ConstantDefine._longitude/_latitude, the shared position that
     * LoadDisasterDetail uses for its distance line.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener(){
        @Override
        public void onLocationChanged(AMapLocation location){
            // A null location is ignored without any message.
            if(location != null) {
                int errorCode = location.getErrorCode();
                if(errorCode == 0) {
                    double La = location.getLatitude();
                    double Lo = location.getLongitude();
                    // A zero or negative coordinate is treated as inaccurate, so a fix west of
                    // Greenwich or south of the equator is rejected as well.
                    if(Lo > 0 && La > 0) {
                        ConstantDefine._longitude = Lo;
                        ConstantDefine._latitude = La;
                        //
                        if (mLocatePos != null)
                            mLocatePos.remove();
                        // The icon is decoded from the raw locateflag resource each time, and the
                        // new marker replaces the old one.
                        BitmapDescriptor markIcon3 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag)));
                        MarkerOptions markOption3 = new MarkerOptions();
                        markOption3.icon(markIcon3).position(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                        // After adding the marker, the camera centers on the fix at zoom 12. This
                        // overrides whatever range the zoom button last framed.
                        mLocatePos = mMap.addMarker(markOption3);
                        //
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude), 12));
                    }else
                        Toast.makeText(AlarmDisasterPositionActivity.this,"获取位置信息不准确",Toast.LENGTH_LONG).show();
                }else {
                    // The error text comes from AMapLocationError.GetErrorInfo for this error
                    // code.
                    Toast.makeText(AlarmDisasterPositionActivity.this,"定位失败，信息：" + AMapLocationError.GetErrorInfo(errorCode),Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * onCreate wires everything in a fixed order. The marker must exist before the zoom button is
     * used and before drawEmergencyShelterLine runs, since both read mDisasterMarker. The final
     * callOnClick raises mZoomFullType from 3 to 4, so the first view frames the 1000 m ring.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden; the layout supplies its own close button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_alarm_disaster_position);
        // Locks the screen to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //TODO:: 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, the status bar takes systemHead_color.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //
        Intent intentObject = this.getIntent();
        // The publish time is shown as received.
        String publishTime = intentObject.getStringExtra("publishtime");
        String beginAlarmTime = intentObject.getStringExtra("beginalarmtime");
        // Both alarm times are cut at fixed offsets 5–7, 8–10 and 11–13 (month, day, hour), so
        // each must follow a yyyy-MM-dd HH layout and be at least 13 characters long. These lines
        // are outside any try block, so a missing extra stops onCreate.
        String endAlarmTime = intentObject.getStringExtra("endalarmtime");
        ((TextView) findViewById(R.id.textview_publishtime)).setText(publishTime);
        ((TextView) findViewById(R.id.textview_alarmtime)).setText(beginAlarmTime.substring(5,7) + "月" + beginAlarmTime.substring(8,10) + "日" + beginAlarmTime.substring(11,13) + "时" + "-" +
                                                                    endAlarmTime.substring(5,7) + "月" + endAlarmTime.substring(8,10) + "日" + endAlarmTime.substring(11,13) + "时");
        //
        mMapView = ((MapView) findViewById(R.id.map));
        // The map view gets null instead of savedInstanceState, so it always starts from a fresh
        // camera.
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // The traffic layer starts on, matching map type 1 (standard plus traffic).
        mMap.setTrafficEnabled(true);
        //
        mLoadDataProgress = new LoadDataProgress(AlarmDisasterPositionActivity.this, AlarmDisasterPositionActivity.this, "正在加载数据，请稍候");
        // The progress shows before any request starts; a handler branch or the empty-GNo path
        // later closes it.
        mLoadDataProgress.showProgress();
        //
        try {
            // A missing GNo, Lo or La throws into the catch below. That skips the marker and the
            // rings, leaves mDisasterMarker null, and may leave mGeoNo empty.
            mGeoNo = ConstantDefine._transJSONObject.getString("GNo");
            double Lo = ConstantDefine._transJSONObject.getDouble("Lo");
            // The marker and rings use the converted GCJ-02 coordinates. The first camera move
            // uses the stored La/Lo at zoom 16; the zoom button's callOnClick at the end of
            // onCreate then reframes the view.
            double La = ConstantDefine._transJSONObject.getDouble("La");
            //
            double[] gcj2Coord = TransLoLaUtil.gps84_To_Gcj02(La, Lo);
            //
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(La, Lo), 16));

            // Seven type icons are decoded. The ternary chain picks one by mGeoNo characters 6–7,
            // "00" through "06"; any other code passes null to fromBitmap.
            Bitmap defaultBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
            Bitmap largeclideBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
            Bitmap cmBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
            Bitmap crfBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
            Bitmap csmBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
            Bitmap rmBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
            Bitmap sbBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));
            //
            BitmapDescriptor markIcon3 = BitmapDescriptorFactory.fromBitmap(
                                                                            mGeoNo.substring(6,8).equals("00") ? defaultBitmap :
                                                                                    ( mGeoNo.substring(6,8).equals("01") ? largeclideBitmap :
                                                                                            ( mGeoNo.substring(6,8).equals("02") ? cmBitmap :
                                                                                                    ( mGeoNo.substring(6,8).equals("03") ? crfBitmap :
                                                                                                            ( mGeoNo.substring(6,8).equals("04") ? csmBitmap :
                                                                                                                    ( mGeoNo.substring(6,8).equals("05") ? rmBitmap :
                                                                                                                            ( mGeoNo.substring(6,8).equals("06") ? sbBitmap : null )
                                                                                                                    )
                                                                                                            )))));
            //
            MarkerOptions markOption3 = new MarkerOptions();
            // The marker sits at the GCJ-02 point, with latitude first in gcj2Coord as returned by
            // gps84_To_Gcj02.
            markOption3.icon(markIcon3).position(new LatLng(gcj2Coord[0], gcj2Coord[1]));
            //
            mDisasterMarker = mMap.addMarker(markOption3);
            // The point JSON is attached to the marker, and LoadDisasterDetail reads every detail
            // field from it.
            mDisasterMarker.setObject(ConstantDefine._transJSONObject);
            // Centers the icon on the point so it lines up with the ring centers.
            mDisasterMarker.setAnchor(0.5f, 0.5f);
            mDisasterMarker.setVisible(true);
            //
            LatLng pointPos = new LatLng(gcj2Coord[0], gcj2Coord[1]);
            //
            mMap.addCircle(new CircleOptions().center(pointPos).radius(100).fillColor(Color.argb(0,1,1,1)).strokeColor(Color.argb(255,255,0,0)).strokeWidth(3));
            // The five rings are 100, 200, 500, 1000 and 10000 m. Each has a fill with alpha 0 and
            // a 3 px red outline, and they match zoom levels 1–5.
            mMap.addCircle(new CircleOptions().center(pointPos).radius(200).fillColor(Color.argb(0,1,1,1)).strokeColor(Color.argb(255,255,0,0)).strokeWidth(3));
            mMap.addCircle(new CircleOptions().center(pointPos).radius(500).fillColor(Color.argb(0,1,1,1)).strokeColor(Color.argb(255,255,0,0)).strokeWidth(3));
            mMap.addCircle(new CircleOptions().center(pointPos).radius(1000).fillColor(Color.argb(0,1,1,1)).strokeColor(Color.argb(255,255,0,0)).strokeWidth(3));
            mMap.addCircle(new CircleOptions().center(pointPos).radius(10000).fillColor(Color.argb(0,1,1,1)).strokeColor(Color.argb(255,255,0,0)).strokeWidth(3));
        } catch (Exception e) {
            // Errors are only printed; the screen continues without a marker.
            e.printStackTrace();
        }

        //
        if(mGeoNo.length() > 0) {
            // Clears any old thumbnail list and requests op 20 with the encrypted login ID and the
            // GeoNo. Branch 20 of mHandler then parses the list, fills the details and closes the
            // progress.
            mDisasterPointSmallPicJsonArray = null;
            GetInterfaceData(20, String.format(ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mGeoNo));
        }else
            mLoadDataProgress.closeProgress();
        //
        ((Button)findViewById(R.id.button_locatepos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //
                if(mLocationClient != null) {
                    // Any previous client is destroyed first, so only one client and listener are
                    // live at a time.
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                }
                //
                mLocationClient = new AMapLocationClient(AlarmDisasterPositionActivity.this);
                mLocationOption = new AMapLocationClientOption();
                mLocationClient.setLocationListener(mAMapLocationListener);
                // High-accuracy mode with setOnceLocation(true) asks for a single fix, which is
                // delivered to mAMapLocationListener.
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                mLocationOption.setOnceLocation(true);
                mLocationClient.setLocationOption(mLocationOption);
                // Returns at once; the toast below covers the wait until the listener runs.
                mLocationClient.startLocation();
                Toast.makeText(AlarmDisasterPositionActivity.this,"正在获取位置，请稍候",Toast.LENGTH_SHORT).show();
            }
        });
        ((Button)findViewById(R.id.button_switchfullmap)).setOnClickListener(new View.OnClickListener() {
            // Cycles mZoomFullType 1→7 and back to 1. Levels 1–5 frame a square of 100, 200, 500,
            // 1000 or 10000 m around the marker, 6 frames the marker and the shelters, and 7
            // frames the marker and the visible routes. Starting from 4, taps go 6 (5 is skipped
            // once), 7, 1, 2, 3, 4, 5, 6 and so on. Level 6 falls to 1 when there are no shelter
            // markers.
            @Override
            public void onClick(View view) {
                //TODO:: 切换详细地图范围(1_离灾点100米), (2_离灾点200米), (3_离灾点500米), (4_离灾点1000米)， (5_离灾点10000米), (6_灾点与避难所范围), (7_灾点与疏散路径)
                if(mDisasterMarker == null)
                    return;
                // The counter only ever moves forward; after 7 it wraps to 1.
                mZoomFullType+=1;
                //
                if(mZoomFullType > 7)
                    mZoomFullType = 1;
                //
                if(mFirst) {
                    // Only the first arrival at 5 is swapped for 6, and mFirst is then cleared for
                    // good.
                    if(mZoomFullType == 5) {//默认显示最大
                        mFirst = false;
                        mZoomFullType = 6;
                    }
                }
                //TODO::
                if(mZoomFullType == 6 && !(mEmergencyPointColl!= null && mEmergencyPointColl.size() >= 1))
                    mZoomFullType = 1;
                //TODO::
                if(mZoomFullType == 7) {
                    // Level 7 is kept only if at least one shelter flag is true; once hasChose
                    // becomes true it stays true. If none are on, the level becomes 0 and falls
                    // into the default case, which frames 1000 m, and the next tap moves to 1.
                    boolean hasChose = false;
                    for (int i = 0; i < mEmergencyDisplayColl.size(); i++) {
                        if (hasChose || mEmergencyDisplayColl.get(i))
                            hasChose = true;
                    }
                    if (!hasChose)
                        mZoomFullType = 0;
                }
                //
                LatLngBounds.Builder bounds = new LatLngBounds.Builder();
                // For radius levels these hold the degree offsets from getCircelPoint; levels 6
                // and 7 leave them at 0 and use the points collected in the switch.
                double disLa = 0;
                double disLo = 0;
                switch (mZoomFullType) {
                    // Frames the disaster marker and every shelter marker, at most four points.
                    case 6://灾点-避难所
                        bounds.include(new LatLng(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude));
                        //
                        for(int i = 0; i < mEmergencyPointColl.size(); i++) {
                            bounds.include(new LatLng(mEmergencyPointColl.get(i).getPosition().latitude, mEmergencyPointColl.get(i).getPosition().longitude));
                        }
                        //
                        break;
                    // Only routes whose flag is on and whose slot has already received steps are
                    // included. Every vertex of every step polyline is added to the bounds.
                    case 7://灾点-疏散路径
                        bounds.include(new LatLng(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude));
                        //
                        for(int i = 0; i < mEmergencyLineColl.size() && i < mEmergencyDisplayColl.size(); i++) {
                            if(mEmergencyDisplayColl.get(i) && mEmergencyLineColl.get(i) != null) {
                                for (int j = 0; j < mEmergencyLineColl.get(i).size(); j++) {
                                    List<LatLng> latlngList = mEmergencyLineColl.get(i).get(j).getPoints();
                                    for (int k = 0; k < latlngList.size(); k++) {
                                        bounds.include(new LatLng(latlngList.get(k).latitude, latlngList.get(k).longitude));
                                    }
                                }
                            }
                        }
                        //
                        break;
                    // Latitude and longitude offsets are found separately, because away from the
                    // equator a degree of longitude covers fewer meters than a degree of latitude.
                    case 5://灾点-半径10000米范围
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 10000, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 10000, false);
                        break;
                    case 4://灾点-半径1000米范围
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 1000, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 1000, false);
                        break;
                    case 3://灾点-半径500米范围
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 500, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 500, false);
                        break;
                    case 2://灾点-半径200米范围
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 200, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 200, false);
                        break;
                    case 1://灾点-半径100米范围
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 100, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 100, false);
                        break;
                    // Reached with level 0, when level 7 had no visible route; it frames the same
                    // range as level 4.
                    default:
                        disLa = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 1000, true);
                        disLo = getCircelPoint(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude, 1000, false);
                        break;
                }
                //

                if(mZoomFullType != 6 && mZoomFullType != 7) {
                    // For radius levels, the points north, south, east and west of the marker at
                    // the found offsets make the bounds. The camera then fits these bounds with
                    // 100 px padding.
                    bounds.include(new LatLng(mDisasterMarker.getPosition().latitude + disLa, mDisasterMarker.getPosition().longitude));
                    bounds.include(new LatLng(mDisasterMarker.getPosition().latitude - disLa, mDisasterMarker.getPosition().longitude));
                    bounds.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude + disLo));
                    bounds.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude - disLo));
                }
                //
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
            }
        });
        ((Button)findViewById(R.id.button_switchmaptype)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //TODO:: 切换卫星 标准 交通地图三者互切
                mMapType+=1;
                //
                if(mMapType > 3)
                    mMapType = 1;
                //
                switch (mMapType) {
                    // mMapType cycles 1→2→3→1: standard with traffic, satellite without traffic,
                    // and satellite with traffic.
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
                    default:
                        break;
                }
            }
        });
        //
        ((ImageView)findViewById(R.id.imageview_disaster_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Builds a plain-text summary: number, name, county + town + location, and the
                    // stored Lo and La strings. A missing key throws, and nothing is copied.
                    String contentBuffer = "统一编号:" + mGeoNo + "\n";
                    //
                    contentBuffer += "灾点名称:" + ConstantDefine._transJSONObject.getString("Name") + "\n";
                    //
                    contentBuffer += "位置:" + ConstantDefine._transJSONObject.getString("BelongCounty") + ConstantDefine._transJSONObject.getString("BelongTown") +
                            ConstantDefine._transJSONObject.getString("Location") + "\n";
                    //
                    contentBuffer += "经纬度:" + ConstantDefine._transJSONObject.getString("Lo") + "，" + ConstantDefine._transJSONObject.getString("La");
                    //
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    //
                    ClipData clip = ClipData.newPlainText(null, contentBuffer);
                    // Replaces the current clipboard content with the summary, which has no label.
                    cmb.setPrimaryClip(clip);
                    //
                    Toast.makeText(AlarmDisasterPositionActivity.this, "已复制，可通过微信、QQ等方式向他人分享隐患点信息", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_guide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Passes county + town + name and the stored Lo/La to GuideToMap.StartGuide.
                    // LoadDisasterDetail sets a new listener on the same view ID, so once reply 20
                    // has been handled, a tap opens the map-choice menu instead.
                    mGuideToMap.StartGuide(AlarmDisasterPositionActivity.this, ConstantDefine._transJSONObject.getString("BelongCounty") + ConstantDefine._transJSONObject.getString("BelongTown") +
                                                                               ConstantDefine._transJSONObject.getString("Name"),
                                                                               ConstantDefine._transJSONObject.getDouble("Lo"),
                                                                               ConstantDefine._transJSONObject.getDouble("La"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_sctel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The mobile number is used when it is non-empty, otherwise the landline.
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    String Tel = ConstantDefine._transJSONObject.getString("SCMobile").length() > 0 ? ConstantDefine._transJSONObject.getString("SCMobile") : ConstantDefine._transJSONObject.getString("SCTel");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + Tel);
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_stel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same rule for the second contact: SMobile first, then STel.
                    String Tel = ConstantDefine._transJSONObject.getString("SMobile").length() > 0 ? ConstantDefine._transJSONObject.getString("SMobile") : ConstantDefine._transJSONObject.getString("STel");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + Tel);
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_atel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Same rule for the reporter: ReportMobile first, then ReportPhone.
                    String Tel = ConstantDefine._transJSONObject.getString("ReportMobile").length() > 0 ? ConstantDefine._transJSONObject.getString("ReportMobile") : ConstantDefine._transJSONObject.getString("ReportPhone");
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + Tel);
                    intent.setData(data);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //
        ((ImageView)findViewById(R.id.imageview_disaster_emergency1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO:: 显隐 第一条 路径
                if(mEmergencyDisplayColl.get(0)) {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency1)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    // Flips flag 0 and its icon, then applies the new flag to every step polyline
                    // in slot 0. If the route has not arrived yet, the slot is null and the loop
                    // does nothing.
                    mEmergencyDisplayColl.set(0, false);
                }else {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency1)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(0, true);
                }
                //
                for(int i = 0; mEmergencyLineColl.get(0) != null && i < mEmergencyLineColl.get(0).size(); i++) {
                    mEmergencyLineColl.get(0).get(i).setVisible(mEmergencyDisplayColl.get(0));
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_emergency2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO:: 显隐 第二条 路径
                if(mEmergencyDisplayColl.get(1)) {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency2)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(1, false);
                }else {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency2)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(1, true);
                }
                //
                for(int i = 0; mEmergencyLineColl.get(1) != null && i < mEmergencyLineColl.get(1).size(); i++) {
                    mEmergencyLineColl.get(1).get(i).setVisible(mEmergencyDisplayColl.get(1));
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_disaster_emergency3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TODO:: 显隐 第三条 路径
                if(mEmergencyDisplayColl.get(2)) {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency3)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(2, false);
                }else {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency3)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(2, true);
                }
                //
                for(int i = 0; mEmergencyLineColl.get(2) != null && i < mEmergencyLineColl.get(2).size(); i++) {
                    mEmergencyLineColl.get(2).get(i).setVisible(mEmergencyDisplayColl.get(2));
                }
            }
        });
        //TODO:: 一个月内，若已加载最近可用的避难所信息，可直接用，超过一个月再检索
        try {
            //避难所数据不存在, 或更新时间距今日大于31天,
            String saveDateString = SharedPreferConfig.GetEmergencySaveDate(this);
            //
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // A missing or malformed save date throws into the catch, leaves mEmergencyShelterList
            // null, and so triggers a fresh server request below.
            Date saveDate = sdf.parse(saveDateString);
            Date dateNow = Calendar.getInstance().getTime();
            //
            long diffMillis = dateNow.getTime() - saveDate.getTime();

            // Either test is true exactly when the cache is more than 31 days old (31 × 86,400,000
            // = 2,678,400,000 ms). Only a younger cache is read.
            if(diffMillis > 86400000L * 372 || diffMillis > 86400000L * 31) {
                //过期不处理
            }else{
                //
                String emergencyListString = SharedPreferConfig.GetEmergencyJsonString(this);
                //
                JSONObject jsonObject;
                // The cache holds the whole server reply, and the list is read from its
                // EmergencyShelterRows array.
                jsonObject = new JSONObject(emergencyListString);
                //
                JSONArray tempEmergencyShelterList = jsonObject.getJSONArray("EmergencyShelterRows");
                // An empty cached array is not used, so the server is asked again.
                if (tempEmergencyShelterList.length() > 0)
                    mEmergencyShelterList = tempEmergencyShelterList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //
        if(mEmergencyShelterList == null) {//
            //TODO:: 6、获取避难所信息，结果大于0，限位3，存储本地 （存成 String + Date）
            GetInterfaceData(mGetEmergencyShelterListOperate, String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s", ConstantDefine._userRegionID.substring(0, 4)));
        }else {
            // Without a usable cache, op 100 requests the shelter list for the first four
            // characters of _userRegionID, and drawing waits for that reply in the handler. With a
            // cache, drawing happens here, after mDisasterMarker has been set.
            drawEmergencyShelterLine();
        }
        //
        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closing runs onDestroy, which releases the location client and the map.
                AlarmDisasterPositionActivity.this.finish();
            }
        });
        ((Button)findViewById(R.id.button_switchfullmap)).callOnClick();
    }

    @Override
    protected void onDestroy() {
        // Destroys the location client and the map view. It then nulls mMap so that late route
        // messages skip their drawing branches.
        super.onDestroy();
        if(mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        // The MapView must get every lifecycle call; here and in the three methods below the
        // activity forwards them.
        mMapView.onDestroy();
        mMap = null;
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes map rendering along with the activity.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The pager's result is not read; only the stored Intent is cleared.
        mIntent = null;
    }

    /**
     * Steps 0.001° along latitude (calLaActivity true) or longitude until the straight-line
     * distance exceeds minDistince, and returns that offset. So the result is the first step past
     * the radius, never below it. A 0.001° step of latitude is about 111 m, so 100 m gives 0.001
     * and 500 m gives 0.005 (about 555 m). A radius of 0 still returns 0.001, because the test
     * uses <=.
     */
    private double getCircelPoint(double La, double Lo, int minDistince, boolean calLaActivity) {
        double changeValue = 0;
        LatLng centerPoint = new LatLng(La, Lo);
        LatLng movePoint = new LatLng(La, Lo);
        //
        while (AMapUtils.calculateLineDistance(centerPoint, movePoint) <= minDistince) {
            // With this step size, the 10000 m level needs about 90 iterations, and each one
            // computes a distance.
            changeValue += 0.001;
            //
            if(calLaActivity)
                movePoint = new LatLng(La + changeValue, Lo);
            else
                movePoint = new LatLng(La, Lo + changeValue);
        }
        // The caller adds and subtracts this offset around the marker, so the framed square is
        // twice the radius across.
        return changeValue;
    }

    // 加载灾点详细信息
    private void LoadDisasterDetail() {
        // Fills the detail panel from the JSON attached to mDisasterMarker, then builds the
        // thumbnail list and replaces the guide button's listener. It runs inside mHandler branch
        // 20 on the main looper. Any failure in the outer block stops filling at that field.
        try {
            View view = getWindow().getDecorView();
            //
            JSONObject disasterPointJO = (JSONObject) mDisasterMarker.getObject();
            // geoNo comes from the marker's JSON, not from mGeoNo; both were read from the same
            // object in onCreate.
            String geoNo = disasterPointJO.getString("GNo");
            ((TextView) view.findViewById(R.id.textview_disaster_geono)).setText(geoNo);
            ((TextView) view.findViewById(R.id.text_disaster_disastername)).setText(disasterPointJO.getString("Name"));
            String temp = disasterPointJO.getString("BelongCounty") + disasterPointJO.getString("BelongTown") + disasterPointJO.getString("Location");
            // Text longer than 20 characters is cut to its first 18 plus "..", for example 25
            // characters become 20.
            temp = temp.length() > 20 ? temp.substring(0, 18) + ".." : temp;
            ((TextView) view.findViewById(R.id.text_disaster_location)).setText(temp);
            //
            switch (disasterPointJO.getInt("Grade")) {
                // Grades 1–4 set their text and colored circle; any other grade leaves both as the
                // layout defines them.
                case 1:
                    ((TextView) view.findViewById(R.id.textview_disaster_alarmgrade)).setText("一级（风险很高）");
                    ((ImageView) view.findViewById(R.id.imageview_disaster_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm1));
                    break;
                case 2:
                    ((TextView) view.findViewById(R.id.textview_disaster_alarmgrade)).setText("二级（风险高）");
                    ((ImageView) view.findViewById(R.id.imageview_disaster_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm2));
                    break;
                case 3:
                    ((TextView) view.findViewById(R.id.textview_disaster_alarmgrade)).setText("三级（风险较高）");
                    ((ImageView) view.findViewById(R.id.imageview_disaster_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm3));
                    break;
                case 4:
                    ((TextView) view.findViewById(R.id.textview_disaster_alarmgrade)).setText("四级（有一定风险）");
                    ((ImageView) view.findViewById(R.id.imageview_disaster_alarmgrade)).setBackground(getDrawable(R.drawable.circlealarm4));
                    break;
            }

            //
            String distance = "无法获取";//米
            if(ConstantDefine._latitude > 0 && ConstantDefine._longitude > 0) {
                //换算距离
                float dis = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                // The distance is shown only when a positive shared position exists. Below 1000 it
                // is truncated to whole meters, for example 856.7 → "856米". From 1000 up it is
                // shown in kilometers with two decimals, for example 12500 → "12.50千米". Without a
                // position the text is "无法获取".
                distance = dis < 1000 ? String.valueOf((int)dis) + "米" : new DecimalFormat("0.00").format(dis/1000) + "千米";
            }
            ((TextView) view.findViewById(R.id.text_disaster_distance)).setText(distance);
            //
            String SCName = disasterPointJO.getString("SCName");
            String SCTel = disasterPointJO.getString("SCMobile").trim();
            //
            SCTel = (SCTel.length() < 1 ? disasterPointJO.getString("SCTel").trim() : SCTel);
            SCName += (SCTel.length() > 0 ? "：" + SCTel : "");
            ((TextView) view.findViewById(R.id.text_disaster_scname)).setText(SCName);
            //
            String SName = disasterPointJO.getString("SName");
            String STel = disasterPointJO.getString("SMobile").trim();
            //
            STel = (STel.length() < 1 ? disasterPointJO.getString("STel").trim() : STel);
            SName += (STel.length() > 0 ? "：" + STel : "");
            ((TextView) view.findViewById(R.id.text_disaster_sname)).setText(SName);
            //
            String ReportPerson = disasterPointJO.getString("ReportPerson");
            String ReportTel = disasterPointJO.getString("ReportMobile").trim();
            //
            ReportTel = (ReportTel.length() < 1 ? disasterPointJO.getString("ReportPhone").trim() : ReportTel);
            ReportPerson += (ReportTel.length() > 0 ? "：" + ReportTel : "");
            ((TextView) view.findViewById(R.id.text_disaster_reportname)).setText(ReportPerson);
            //
            ((TextView) view.findViewById(R.id.text_disaster_reportway)).setText(disasterPointJO.getString("ReportWay"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_reportsignal)).setText(disasterPointJO.getString("ReportSignal"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_tpeople)).setText(disasterPointJO.getString("TPeople") + "（人）");
            //
            ((TextView) view.findViewById(R.id.text_disaster_tproperty)).setText(disasterPointJO.getString("TProperty") + "（万元）");
            //
            ((TextView) view.findViewById(R.id.text_disaster_dimgrade)).setText(disasterPointJO.getString("DimGrade"));
            //
            String DMLabel = "未确定";
            //
            if(geoNo.substring(6,8).equals("00"))
                DMLabel = "隐患体积";
            else if(geoNo.substring(6,8).equals("01"))
                DMLabel = "滑坡体积";
            else if(geoNo.substring(6,8).equals("02"))
                DMLabel = "规模";
            else if(geoNo.substring(6,8).equals("03"))
                DMLabel = "冲出方量";
            else if(geoNo.substring(6,8).equals("04"))
                DMLabel = "单坑面积";
            else if(geoNo.substring(6,8).equals("05"))
                DMLabel = "单缝长度";
            else if(geoNo.substring(6,8).equals("06"))
                DMLabel = "沉降区面积";
            //
            ((TextView) view.findViewById(R.id.text_disaster_dmlable)).setText(DMLabel + "：");
            //
            ((TextView) view.findViewById(R.id.text_disaster_dm)).setText(disasterPointJO.getString("DisDn") + "（" + disasterPointJO.getString("DisDnUnit") + "）");
            //
            ((TextView) view.findViewById(R.id.text_disaster_supstatus)).setText(disasterPointJO.getString("SupStatus"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_dangrade)).setText(disasterPointJO.getString("DanGrade"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_distype)).setText(disasterPointJO.getString("DisType"));
            //
            if(disasterPointJO.getString("IsDangerPoint").equals("是")) {
                ((TextView) view.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("是否隐患点：");
                ((TextView) view.findViewById(R.id.text_disaster_isdangerpoint)).setText(disasterPointJO.getString("IsDangerPoint"));
            }else{
                // For a point that is not a danger point, the label becomes an occurrence time
                // built from OTime.
                String OTime =  disasterPointJO.getString("OTime");
                String timeBuffer = "";
                // A value under 10 characters, or one starting with "1900", counts as unknown.
                if (OTime.trim().length() < 10 || OTime.startsWith("1900")) {
                    timeBuffer = "调查未确定";
                } else {
                    // Year, month and day are cut at offsets 0–4, 5–7 and 8–10; hour and minute
                    // only when the string is longer than 16 characters.
                    timeBuffer = OTime.substring(0, 4);
                    String Month = OTime.substring(5, 7);
                    String Day = OTime.substring(8, 10);
                    String Hour = "";
                    String Minute = "";
                    if (OTime.length() > 16) {
                        Hour = OTime.substring(11, 13);
                        Minute = OTime.substring(14, 16);
                        //
                        Hour = (Hour.equals("00") ? "" : Hour);
                        Minute = (Minute.equals("00") ? "" : Minute);
                    }
                    timeBuffer = timeBuffer + "年" + Month + "月" + Day + "日";
                    //
                    if (Hour.length() > 0) {
                        // The minute is shown only together with an hour here; the else branch
                        // restores "00时" when only the minute is non-zero.
                        timeBuffer += Hour + "时";
                        if (Minute.length() > 0)
                            timeBuffer += Minute + "分";
                    } else {
                        if (Minute.length() > 0)
                            timeBuffer = timeBuffer + "00时" + Minute + "分";
                    }
                }
                ((TextView) view.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("发灾时间：");
                ((TextView) view.findViewById(R.id.text_disaster_isdangerpoint)).setText(timeBuffer);
            }
            //
            ((TextView) view.findViewById(R.id.text_disaster_dpeople)).setText(disasterPointJO.getString("DPeople") + "（人）");
            //
            ((TextView) view.findViewById(R.id.text_disaster_ddamage)).setText(disasterPointJO.getString("DDamage") + "（万元）");
            //
            ((TextView) view.findViewById(R.id.text_disaster_belongcity)).setText(disasterPointJO.getString("BelongCity"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_belongcounty)).setText(disasterPointJO.getString("BelongCounty"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_belongtown)).setText(disasterPointJO.getString("BelongTown"));
            //
            ((TextView) view.findViewById(R.id.text_disaster_searchwords)).setText(disasterPointJO.getString("SearchWords"));
            //
            String disasterName = disasterPointJO.getString("Name");
            // 缩略图
            try {
                // Thumbnails are shown two per row. For each pair, two threads fetch the bitmaps,
                // and the main thread spins on the volatile flags through CommonFunction.freeCPU
                // until both finish. The panel therefore completes only after every thumbnail
                // download has returned.
                if(mDisasterPointSmallPicJsonArray != null && mDisasterPointSmallPicJsonArray.length() != 0) {
                    //
                    List<DisasterPointSmallPic> list = new ArrayList<DisasterPointSmallPic>();
                    // The adapter wraps the same list that the loop below fills, so the rows it
                    // shows are the ones added here.
                    DisasterPointSmallPicAdapter disasterPointSmallPicAdapter = new DisasterPointSmallPicAdapter(list);
                    ((ListView) view.findViewById(R.id.listview_disaster_smallpic)).setAdapter(disasterPointSmallPicAdapter);
                    //
                    for (int i = 0; i < mDisasterPointSmallPicJsonArray.length(); i+=2) {
                        // With 5 entries, rows start at indexes 0, 2 and 4. The third row has no
                        // second URL, so its smallimgPic2 stays null.
                        DisasterPointSmallPic disasterPointSmallPic = new DisasterPointSmallPic();
                        //
                        disasterPointSmallPic.geoNo = geoNo;
                        //第一张图片
                        final String url1 = mDisasterPointSmallPicJsonArray.getJSONObject(i).getString("Url").trim();
                        // The flag is reset before the thread starts, so the wait loop cannot pass
                        // on the previous pair's value.
                        mGetDisasterPointSmallPic1 = false;
                        new Thread(){
                            @Override
                            public void run() {
                                // getBitmap returns null on failure, which leaves an empty image
                                // in that cell.
                                disasterPointSmallPic.smallimgPic1 = getBitmap(url1);
                                //
                                mGetDisasterPointSmallPic1 = true;
                            }
                        }.start();
                        //第二张图片
                        final String url2 = !(i+1 < mDisasterPointSmallPicJsonArray.length()) ? "" : mDisasterPointSmallPicJsonArray.getJSONObject(i+1).getString("Url").trim();
                        //
                        if(url2.length() > 0) {
                            // With no second URL, the flag is set true at once so the loop waits
                            // only for the first image.
                            mGetDisasterPointSmallPic2 = false;
                            new Thread() {
                                @Override
                                public void run() {
                                    disasterPointSmallPic.smallimgPic2 = getBitmap(url2);
                                    //
                                    mGetDisasterPointSmallPic2 = true;
                                }
                            }.start();
                        }else
                            mGetDisasterPointSmallPic2 = true;

                        // 等待两张图片都加载完
                        while (!mGetDisasterPointSmallPic1 || !mGetDisasterPointSmallPic2)
                            CommonFunction.freeCPU();
                        //
                        list.add(disasterPointSmallPic);
                    }
                    // The list height is set only when there are more than two images; otherwise
                    // the layout's own height applies.
                    if(mDisasterPointSmallPicJsonArray.length() > 2) {
                        double lineCount = Double.valueOf(mDisasterPointSmallPicJsonArray.length()) / 2;
                        // Rounds up by adding 0.5 to a fractional count: 5 images give 2.5 → 3
                        // rows, and 4 give 2.
                        double floorLineCount = (lineCount) != ((int) lineCount) ? (lineCount + 0.5) : lineCount;
                        setListViewHeightBasedOnChildren((ListView) view.findViewById(R.id.listview_disaster_smallpic), disasterPointSmallPicAdapter, (int) floorLineCount);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ImageView) view.findViewById(R.id.imageview_disaster_guide)).setOnClickListener(new View.OnClickListener() {
                // Replaces the listener set in onCreate. A tap now opens a bottom menu with one
                // option per installed map app, plus a browser option.
                @Override
                public void onClick(View view) {
                    try {
                        // A fresh menu view is inflated on every tap.
                        final View v = View.inflate(AlarmDisasterPositionActivity.this, R.layout.popumenu_mapguideselect, null);
                        //
                        v.findViewById(R.id.imageview_mapguide_return).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Dismisses the dialog stored by popuDialogMsg, which holds this
                                // menu once it is shown.
                                mPopuDialog.dismiss();
                            }
                        });
                        //
                        double Lo = ConstantDefine._transJSONObject.getDouble("Lo");
                        double La = ConstantDefine._transJSONObject.getDouble("La");
                        // Each target gets the coordinate system it expects: GCJ-02 for the Gaode
                        // app, BD-09 for the Baidu app, and the stored values for the browser.
                        double[] gcs02Coord = TransLoLaUtil.gps84_To_Gcj02(La, Lo);
                        double[] bds09Coord = TransLoLaUtil.gps84_To_bd09(La, Lo);
                        final MapToGuide mapToGDGuide = new MapToGuide(AlarmDisasterPositionActivity.this.getPackageManager(), disasterName, gcs02Coord[0], gcs02Coord[1]);
                        final MapToGuide mapToBDGuide = new MapToGuide(AlarmDisasterPositionActivity.this.getPackageManager(), disasterName, bds09Coord[0], bds09Coord[1]);
                        final MapToGuide mapToWEBGuide = new MapToGuide(AlarmDisasterPositionActivity.this.getPackageManager(), disasterName, La, Lo);
                        //
                        if(mapToGDGuide.haveGaodeMap()) {
                            // This option is shown only when haveGaodeMap reports the app
                            // installed; the Baidu option below follows the same rule.
                            v.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(mapToGDGuide.openGaodeMapToGuide());
                                }
                            });
                        }else
                            v.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);
                        //
                        if(mapToBDGuide.haveBaiduMap()) {
                            v.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
                            v.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(mapToBDGuide.openBaiduMapToGuide());
                                }
                            });
                        }else
                            v.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);
                        //
                        v.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(new View.OnClickListener() {
                            // The browser option is always offered, so the menu has at least one
                            // choice.
                            @Override
                            public void onClick(View view) {
                                //
                                startActivity(mapToWEBGuide.openBrowserToGuide());
                            }
                        });
                        //
                        popuDialogMsg(AlarmDisasterPositionActivity.this, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            //
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the shelter state from mEmergencyShelterList. It keeps shelters within
     * mDisplayEmergencyDistince of the marker, sorts them by distance, adds markers for the
     * nearest three, and fills one title row per marker. It then starts one drive-route search per
     * marker. It needs mDisasterMarker and mMap, and each call replaces all three collections.
     */
    private void drawEmergencyShelterLine() {
        //得到离灾点最近的3个点
        mEmergencyPointColl = new ArrayList<>();//Marker 1 2 3
        mEmergencyLineColl = new ArrayList<>();//0 1 2 即三条缩进线
        mEmergencyDisplayColl = new ArrayList<>();// 三条线是否显示
        // 三条缩进路线
        mEmergencyLineColl.add(null);
        // The three null slots are filled in advance so that the handler can set a route's slot by
        // index, whatever order the route replies arrive in.
        mEmergencyLineColl.add(null);
        mEmergencyLineColl.add(null);

        // With no list, the collections stay empty, so zoom level 6 turns into 1 and level 7 into
        // 0.
        if (mEmergencyShelterList != null) {
            try {
                // Two parallel lists keep each shelter and its distance at the same index through
                // filtering and sorting.
                ArrayList<JSONObject> emergencyShelterArrayList = new ArrayList<>();
                ArrayList<Double> emergencyShelterDistanceArrayList = new ArrayList<>();
                double diff;
                //
                double La = mDisasterMarker.getPosition().latitude;
                double Lo = mDisasterMarker.getPosition().longitude;
                //
                for (int i = 0; i < mEmergencyShelterList.length(); i++) {
                    final JSONObject emergencyShelterJO = (JSONObject) mEmergencyShelterList.get(i);
                    //
                    double[] shelterCoord = TransLoLaUtil.gps84_To_Gcj02(emergencyShelterJO.getDouble("La"), emergencyShelterJO.getDouble("Lo"));
                    // Distance from the marker to the shelter after converting the shelter to
                    // GCJ-02, the same system the marker uses.
                    diff = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(shelterCoord[0], shelterCoord[1]));
                    //
                    if (diff <= mDisplayEmergencyDistince) {
                        // Shelters exactly at the limit are kept, because the test is <=.
                        emergencyShelterArrayList.add(emergencyShelterJO);
                        emergencyShelterDistanceArrayList.add(diff);
                    }
                }
                //排序
                for (int i = 0; i < emergencyShelterArrayList.size() - 1; i++) {
                    // An exchange sort, ascending by distance, that swaps both lists together.
                    // Distances [900, 300, 600] become [300, 900, 600] after i=0 and [300, 600,
                    // 900] after i=1. Equal distances are never swapped.
                    for (int j = i + 1; j < emergencyShelterArrayList.size(); j++) {
                        if (emergencyShelterDistanceArrayList.get(i) > emergencyShelterDistanceArrayList.get(j)) {
                            JSONObject emergencyShelterJO = emergencyShelterArrayList.get(i);
                            Double EmergencyShelterDistance = emergencyShelterDistanceArrayList.get(i);
                            //
                            emergencyShelterArrayList.set(i, emergencyShelterArrayList.get(j));
                            emergencyShelterDistanceArrayList.set(i, emergencyShelterDistanceArrayList.get(j));
                            //
                            emergencyShelterArrayList.set(j, emergencyShelterJO);
                            emergencyShelterDistanceArrayList.set(j, EmergencyShelterDistance);
                        }
                    }
                }
                //最多显示3个，有多少显示多少，不能显示多也不能没有
                for (int i = 0; i < emergencyShelterArrayList.size() && i <= 2; i++) {
                    //
                    double[] gcs02Coord = TransLoLaUtil.gps84_To_Gcj02(emergencyShelterArrayList.get(i).getDouble("La"), emergencyShelterArrayList.get(i).getDouble("Lo"));

                    // At most the first three sorted shelters get a marker, because of i <= 2;
                    // fewer are shown if fewer passed the filter.
                    BitmapDescriptor markIcon3 = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.emergencyshelter)));
                    MarkerOptions markOption3 = new MarkerOptions();
                    markOption3.icon(markIcon3).position(new LatLng(gcs02Coord[0], gcs02Coord[1]));
                    //
                    Marker tempEmergency = mMap.addMarker(markOption3);
                    // The shelter JSON on the marker supplies the Name and Address for the title
                    // rows below.
                    tempEmergency.setObject(emergencyShelterArrayList.get(i));
                    tempEmergency.setVisible(true);
                    //
                    mEmergencyPointColl.add(tempEmergency);
                    //
                    mEmergencyDisplayColl.add(true);
                }

                // The title area appears only when at least one shelter was marked. The count
                // chooses how many rows show and which line image (1, 2 or 3) is highlighted.
                if (mEmergencyPointColl.size() > 0) {
                    ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle)).setVisibility(View.VISIBLE);
                    // 1条线路
                    if (mEmergencyPointColl.size() == 1) {
                        //显示1个title，另2不显示
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.GONE);
                        //点图
                        ((ImageView) findViewById(R.id.imageview_disaster_line1)).setBackground(getDrawable(R.drawable.highdarkline));

                        ((TextView) findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));

                        // Below 1000 the Double's own string form is followed by "m". From 1000 up
                        // the value becomes kilometers with one decimal, for example 2460 →
                        // "2.5km".
                        String distance = (double) emergencyShelterDistanceArrayList.get(0) < 1000 ? emergencyShelterDistanceArrayList.get(0) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(0) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address") + "(" + distance + ")");
                        // 2条线路
                    } else if (mEmergencyPointColl.size() == 2) {
                        //显示2个title，另1不显示
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.GONE);
                        //点图
                        ((ImageView) findViewById(R.id.imageview_disaster_line2)).setBackground(getDrawable(R.drawable.highdarkline));
                        //
                        ((TextView) findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        //
                        String distance = (double) emergencyShelterDistanceArrayList.get(0) < 1000 ? emergencyShelterDistanceArrayList.get(0) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(0) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address") + "(" + distance + ")");
                        //
                        ((TextView) findViewById(R.id.textview_disaster_emergency2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        //
                        distance = (double) emergencyShelterDistanceArrayList.get(1) < 1000 ? emergencyShelterDistanceArrayList.get(1) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(1) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Address") + "(" + distance + ")");
                        // 3条线路
                    } else {
                        //显示3个title
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.VISIBLE);
                        //点图
                        ((ImageView) findViewById(R.id.imageview_disaster_line3)).setBackground(getDrawable(R.drawable.highdarkline));
                        //
                        ((TextView) findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        //
                        String distance = (double) emergencyShelterDistanceArrayList.get(0) < 1000 ? emergencyShelterDistanceArrayList.get(0) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(0) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address") + "(" + distance + ")");
                        //
                        ((TextView) findViewById(R.id.textview_disaster_emergency2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        //
                        distance = (double) emergencyShelterDistanceArrayList.get(1) < 1000 ? emergencyShelterDistanceArrayList.get(1) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(1) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Address") + "(" + distance + ")");
                        //
                        ((TextView) findViewById(R.id.textview_disaster_emergency3)).setText(((JSONObject) mEmergencyPointColl.get(2).getObject()).getString("Name"));
                        //
                        distance = (double) emergencyShelterDistanceArrayList.get(2) < 1000 ? emergencyShelterDistanceArrayList.get(2) + "m" : new DecimalFormat("0.0").format((double) emergencyShelterDistanceArrayList.get(2) / 1000) + "km";
                        ((TextView) findViewById(R.id.textview_disaster_emergency_locatioin3)).setText(((JSONObject) mEmergencyPointColl.get(2).getObject()).getString("Address") + "(" + distance + ")");
                    }
                } else {
                    ((RelativeLayout) findViewById(R.id.frame_disaster_emergencytitle)).setVisibility(View.GONE);
                }

                //TODO:: 路径规划 最多三条  蓝--绿--红
                if(mEmergencyPointColl.size() > 0) {
                    // One asynchronous drive query per marked shelter, from the disaster marker to
                    // that shelter. Each query uses the listener with the same index, so replies
                    // land in the matching slot and color.
                    try {
                        // Both ends use the marker positions, which are already GCJ-02.
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                                new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),
                                new LatLonPoint(mEmergencyPointColl.get(0).getPosition().latitude, mEmergencyPointColl.get(0).getPosition().longitude));
                        // Each query gets its own RouteSearch so that each can carry its own
                        // listener.
                        RouteSearch routeSearch = new RouteSearch(AlarmDisasterPositionActivity.this);
                        routeSearch.setRouteSearchListener(onRouteSearchListener1);
                        // Mode 0, with no waypoints, avoid areas or avoided road.
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                        routeSearch.calculateDriveRouteAsyn(query);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The second and third queries are nested, so each is sent only when that many
                    // shelters were marked.
                    if(mEmergencyPointColl.size() > 1) {
                        try {
                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                                    new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),
                                    new LatLonPoint(mEmergencyPointColl.get(1).getPosition().latitude, mEmergencyPointColl.get(1).getPosition().longitude));
                            RouteSearch routeSearch = new RouteSearch(AlarmDisasterPositionActivity.this);
                            routeSearch.setRouteSearchListener(onRouteSearchListener2);
                            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                            routeSearch.calculateDriveRouteAsyn(query);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The red third route exists only when three shelters were marked.
                        if(mEmergencyPointColl.size() > 2) {
                            try {
                                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                                        new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),
                                        new LatLonPoint(mEmergencyPointColl.get(2).getPosition().latitude, mEmergencyPointColl.get(2).getPosition().longitude));
                                RouteSearch routeSearch = new RouteSearch(AlarmDisasterPositionActivity.this);
                                routeSearch.setRouteSearchListener(onRouteSearchListener3);
                                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");
                                routeSearch.calculateDriveRouteAsyn(query);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //网络接口请求
    protected void GetInterfaceData(final int operate, final String url) {
        // Runs GetRestfulServiceThread on a new thread, with the handler, the op code and the URL.
        // The branches of mHandler below are keyed by the same op codes passed here.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    //
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Code 10 carries a ready LatLngBounds.Builder and fits the camera to it with 100 px
            // padding.
            if(10 == msg.what) {
                LatLngBounds.Builder bounds = (LatLngBounds.Builder)msg.obj;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 100));
            }else if(20 == msg.what) {
                //取得缩略图列表
                try {
                    // Code 20 is the thumbnail list. A parse failure leaves the array null; the
                    // details still load, only without photos.
                    JSONObject smallImgListJO = new JSONObject(msg.obj.toString());
                    // The rows are stored as a string field inside the reply, so the string is
                    // parsed a second time as an array.
                    mDisasterPointSmallPicJsonArray = new JSONArray(smallImgListJO.getString("MediaInfoRows"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //加载灾点详细信息
                try {
                    LoadDisasterDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //
                new Thread(new Runnable() { //延时关闭进度条
                    @Override
                    public void run() {
                        try {
                            // The progress closes one second after the details are filled, on a
                            // separate thread.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mLoadDataProgress.closeProgress();
                    }
                }).start();
            }else if(30 == msg.what) {//查看灾点大图
                try {
                    // A non-negative arg1 means the large-image list arrived. Otherwise obj is
                    // shown as a toast.
                    if (msg.arg1 >= 0) {
                        List<String> imagelist = new ArrayList<String>();
                        JSONObject largeImgListJO = new JSONObject(msg.obj.toString());
                        JSONArray ja = new JSONArray(largeImgListJO.getString("MediaInfoRows"));
                        //
                        for (int i = 0; i < ja.length(); i++) {
                            imagelist.add(((JSONObject) ja.get(i)).getString("Url"));
                        }

                        // Kept in mIntent until onActivityResult clears it.
                        mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        // The pager receives every large-image URL and starts at the tapped
                        // thumbnail's index, which is the thumbnail's position in its own list.
                        bundle.putStringArrayList("list_image", (ArrayList<String>) imagelist);
                        bundle.putInt("index", mDisasterPointClickImgIndex);
                        mIntent.putExtra("bundle", bundle);
                        mIntent.setClass(AlarmDisasterPositionActivity.this, ViewPagerActivity.class);
                        // Request code 19; onActivityResult ignores the code.
                        AlarmDisasterPositionActivity.this.startActivityForResult(mIntent, 19);
                    } else {
                        Toast.makeText(AlarmDisasterPositionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Closed on both success and failure, because showDisDisasterPointLargetPic showed
                // it.
                mLoadDataProgress.closeProgress();
            }else if(mGetEmergencyShelterListOperate == msg.what) {
                //TODO:: 3、获取避难所信息，存储本地 （存成 String + Date）
                try {
                    // Code 100 is the shelter reply. The whole reply string is saved together with
                    // a timestamp in the same yyyy-MM-dd HH:mm:ss format that onCreate parses for
                    // its 31-day check.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    mEmergencyShelterList = jsonObject.getJSONArray("EmergencyShelterRows");
                    //TODO:: 存储本地
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String saveDate = sdf.format(new Date());
                    SharedPreferConfig.SetEmergencySaveDate(AlarmDisasterPositionActivity.this, saveDate);
                    // Saved only if parsing above succeeded, because an exception skips the rest
                    // of the try block.
                    SharedPreferConfig.SetEmergencyJsonString(AlarmDisasterPositionActivity.this, msg.obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Called even if parsing failed; with a null list it only resets the collections.
                drawEmergencyShelterLine();
                //TODO::end获取避难所信息
            }else if(mDrawEmergencyShelterLine1Operate == msg.what && mMap != null) {
                // One drive step of the first route: it is converted to LatLng, drawn 10 px wide
                // and half transparent in blue, and stored in slot 0.
                List<LatLonPoint> latlngList = (List<LatLonPoint>) msg.obj;
                List<LatLng> list = new ArrayList<>();
                for(int j = 0; j < latlngList.size(); j++)
                    list.add(new LatLng(latlngList.get(j).getLatitude(), latlngList.get(j).getLongitude()));

                // The Polyline returned by the map is kept, so the toggle buttons and zoom level 7
                // can change it and read it later.
                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(list).width(10)
                        .setDottedLine(false).color(Color.argb(255, 1, 1, 255)));
                //new 1级
                if(mEmergencyLineColl.get(0) == null)
                    mEmergencyLineColl.set(0, new ArrayList<Polyline>());
                // Slot 0 is created on the first step, which is why the toggles and zoom level 7
                // test the slot for null.
                mEmergencyLineColl.get(0).add(polyline);
            } else if(mDrawEmergencyShelterLine2Operate == msg.what && mMap != null) {
                // Second route: same steps, drawn green into slot 1.
                List<LatLonPoint> latlngList = (List<LatLonPoint>) msg.obj;
                List<LatLng> list = new ArrayList<>();
                for(int j = 0; j < latlngList.size(); j++) {
                    list.add(new LatLng(latlngList.get(j).getLatitude(), latlngList.get(j).getLongitude()));
                }
                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(list).width(10)
                        .setDottedLine(false).color(Color.argb(255, 1, 255, 1)));
                //new 2级
                if(mEmergencyLineColl.get(1) == null)
                    mEmergencyLineColl.set(1, new ArrayList<Polyline>());
                mEmergencyLineColl.get(1).add(polyline);
            }else if(mDrawEmergencyShelterLine3Operate == msg.what && mMap != null) {
                // Third route: same steps, drawn red into slot 2.
                List<LatLonPoint> latlngList = (List<LatLonPoint>) msg.obj;
                List<LatLng> list = new ArrayList<>();
                for(int j = 0; j < latlngList.size(); j++) {
                    list.add(new LatLng(latlngList.get(j).getLatitude(), latlngList.get(j).getLongitude()));
                }
                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(list).width(10)
                        .setDottedLine(false).color(Color.argb(255, 255, 1, 1)));
                //new 3级
                if(mEmergencyLineColl.get(2) == null)
                    mEmergencyLineColl.set(2, new ArrayList<Polyline>());
                mEmergencyLineColl.get(2).add(polyline);
            }
        }
    };

    /**
     * Returns null for any status other than 200 or on any exception. A 5 s connect timeout and
     * a 5 s read timeout are set.
     */
    private Bitmap getBitmap(String vurl) {
        // A new AppFunction is created for each call; this runs on the thumbnail worker threads.
        return new AppFunction(this).GetBitmap(vurl);
    }

    // 适配
    private class DisasterPointSmallPicAdapter extends BaseAdapter {
        /**
         * The same list that LoadDisasterDetail fills; one entry is one row of two images.
         */
        private List<DisasterPointSmallPic> mData;

        public DisasterPointSmallPicAdapter(List<DisasterPointSmallPic> mData) {
            this.mData = mData;
        }

        @Override
        public int getCount() {
            // Each row holds up to two images, so 5 images make 3 rows.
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
        public View getView(final int currentRow, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call, ignoring the recycled view.
            final DisasterPointSmallPic disasterPointSmallPic = mData.get(currentRow);
            //
            View viewTemp = View.inflate(AlarmDisasterPositionActivity.this, R.layout.item_disasterpointsmallpic, null);
            //
            AlarmDisasterPositionActivity.this.getResources();

            ((ImageView) viewTemp.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setImageBitmap(disasterPointSmallPic.smallimgPic1);
            ((ImageView) viewTemp.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String geoNo = mData.get(currentRow).geoNo;
                    // The left image maps to index row × 2, so row 2 gives 4. This index becomes
                    // the starting page in the large-image pager.
                    int index = currentRow * 2;
                    //
                    showDisDisasterPointLargetPic(geoNo, index);
                }
            });
            ((ImageView) viewTemp.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setImageBitmap(disasterPointSmallPic.smallimgPic2);
            ((ImageView) viewTemp.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String geoNo = mData.get(currentRow).geoNo;
                    // The right image maps to row × 2 + 1, so row 2 gives 5.
                    int index = currentRow * 2 + 1;
                    //
                    showDisDisasterPointLargetPic(geoNo, index);
                }
            });

            return viewTemp;
        }

        /**
         * Appends rows and refreshes the list so the new rows are drawn.
         */
        public void addNewData(List<DisasterPointSmallPic> listnewitems) {
            //
            mData.addAll(listnewitems);
            //刷新
            notifyDataSetChanged();
        }
    }

    /**
     * Row holder: smallimgPic2 stays null for the last row when the image count is odd, and either
     * bitmap is null after a failed download.
     */
    public class DisasterPointSmallPic {
        public String geoNo = "";
        public Bitmap smallimgPic1 = null;
        public Bitmap smallimgPic2 = null;
    }

    private void showDisDisasterPointLargetPic(String geoNo, int index) {
        // Shows the progress and remembers the tapped index for branch 30. It then requests the
        // large-image list (op 30) for the given GeoNo.
        mDisasterPointIsLoadFinishLargetImg = false;
        //
        mLoadDataProgress.showProgress();
        //
        mDisasterPointClickImgIndex = index;
        // The list reply arrives in mHandler branch 30, which builds the pager Intent.
        GetInterfaceData(30, String.format(ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL, CommonFunction.EncryptLoginID(), geoNo));
    }

    private int Dp2Px(Context context, float dp) {
        // Rounds dp × density to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 → 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * This sums lineCount rows, taking each measured height in pixels and adding one divider per
     * row, then sets the total. For example, two 150 px rows with a 2 px divider give 304.
     */
    private void setListViewHeightBasedOnChildren(ListView listView, BaseAdapter baseAdapter, int lineCount) {
        // lineCount must not exceed the adapter's row count, since getView(i) reads mData.get(i).
        // The rows are measured on the calling thread.
        int totalHeight = 0;
        int singleChildHeight = 0;
        for (int i = 0; i < lineCount; i++) {
            // Each row is inflated fresh just for measuring and is not attached to the list.
            View listItem = baseAdapter.getView(i, null, listView);
            //获取当前行高
            listItem.measure(0, 0);  // 计算子项View 的宽高
            //
            singleChildHeight = listItem.getMeasuredHeight();
            //
            totalHeight += singleChildHeight;
            //
            totalHeight += listView.getDividerHeight();  // 计算子项之间的分割线
        }
        // The new height replaces the list's layout height, so it shows all rows without scrolling
        // inside itself.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    protected void popuDialogMsg(Context context, View view) {
        // Each call builds a new dialog and stores it in mPopuDialog, so the menu's return button
        // dismisses the latest one.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);

        // The window is set to full width, content height and bottom gravity, with the AnimBottom
        // animation; all of this is done before show.
        Window dialogWindow = mPopuDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        //
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        //
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        //
        mPopuDialog.show();
    }
}
