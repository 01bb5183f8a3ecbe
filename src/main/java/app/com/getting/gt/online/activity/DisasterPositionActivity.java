/*
 * Shows one geological hazard point on an AMap map, chosen by the "geono" intent extra, along with
 * its details, thumbnail photos and up to three nearby emergency shelters with driving routes.
 * Network requests run on GetRestfulServiceThread workers, which post results to mHandler on the
 * main looper. There each message's what code advances a chain: the shelter list (kept in shared
 * preferences for up to 31 days) is fetched if needed, then the point detail, which places the
 * marker, draws the shelters and starts route searches, then the thumbnail list, which fills the
 * detail panel. Route-search callbacks post each step's polyline back through the same handler.
 * The point marker, the device location held in ConstantDefine, and the shelter marker, route and
 * visibility lists are shared state that the buttons read once loading has finished.
 */
package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.SharedPreferConfig;
import app.com.getting.gt.online.func.UserRight;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loading starts in onCreate and moves forward only through mHandler messages, so mJSONObject,
 * mDisasterMarker and the three shelter lists stay null until the detail message (what 500) has
 * been handled.
 */
public class DisasterPositionActivity extends AppCompatActivity {
    AlertDialog mCustomDialog;// 对话框
    JSONArray mDisasterPointSmallPicJsonArray;// 隐患点小图列表
    /**
     * Message what codes for worker results and route drawing. The handler also switches on the
     * literal codes 10, 20 and 30, so any new code must differ from all of these and from the
     * fields below.
     */
    int mGetEmergencyShelterListOperate = 100;
    int mDrawEmergencyShelterLine1Operate = 200;
    int mDrawEmergencyShelterLine2Operate = 300;
    int mDrawEmergencyShelterLine3Operate = 400;
    int mGetDisasterPointInfoOperate = 500;
    int mUpdateCityDisasterPosOperate = 600;
    private MapView mMapView = null;
    private AMap mMap = null;
    /**
     * Cycled 1 to 3 by the map-type button: 1 is the normal map with traffic, 2 is satellite
     * without traffic, 3 is satellite with traffic. Starting at 1 matches the traffic layer that
     * onCreate turns on.
     */
    protected int mMapType = 1;
    /**
     * Starts at 3 so that the automatic click made after the detail loads moves it to 4, which
     * frames a 1000 m range around the point.
     */
    protected int mZoomFullType = 3;       /* 1~5 按灾点周围100、200、500、1000、10000米范围缩放 6 灾点与应急避难场所一个屏幕显示 7 灾点与显示中的路径一个屏幕显示 其它 按1000米范围缩放*/
    /**
     * Created only when the detail message arrives. It carries the detail JSONObject as its marker
     * object, which LoadDisasterDetail reads back, and its position is the GCJ-02 point used for
     * every distance, route and zoom.
     */
    Marker mDisasterMarker = null;// 灾害点坐标
    /**
     * Holds the image-viewer intent from launch until onActivityResult clears it.
     */
    Intent mIntent = null;
    /**
     * Kept in a field so the return icon inside the popup can dismiss the dialog that
     * popuDialogMsg created.
     */
    protected Dialog mPopuDialog = null;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Each flag is set false before a downloader thread starts and true when that thread finishes.
     * volatile lets the polling loop in LoadDisasterDetail see writes made on the worker threads.
     */
    volatile Boolean mGetDisasterPointSmallPic1 = false;// 加载隐患点小图状态
    volatile Boolean mGetDisasterPointSmallPic2 = false;// 加载隐患点小图状态
    Boolean mDisasterPointIsLoadFinishLargetImg = false;// 加载隐患点大图
    /**
     * Flat index of the tapped thumbnail across all rows, sent to the image viewer as "index".
     */
    int mDisasterPointClickImgIndex = 0;
    /**
     * Characters 6 and 7 choose the marker icon and the scale label, so the value must be at least
     * 8 characters long. It is also sent with every detail, image and correction request.
     */
    String mGeoNo = "";// 点击隐患点编号
    GuideToMap mGuideToMap = new GuideToMap();// 地图导航
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    private Marker mLocatePos = null; //位置信息
    /**
     * Lets the zoom cycle skip the 10 km view exactly once: the first time the cycle reaches 5 it
     * jumps to 6 and this flag turns false.
     */
    private boolean mFirst = true;
    /**
     * First detail row for the point. It is null until the detail message is handled, so the copy,
     * dial and guide handlers fall into their catch blocks if used earlier.
     */
    JSONObject mJSONObject = null;
    /* 应急避难场所列表 */
    private JSONArray mEmergencyShelterList = null;
    /**
     * Radius in meters. Only shelters whose straight-line distance from the point is at or below
     * this value become candidates for the three nearest.
     */
    private double mDisplayEmergencyDistince = 10000;// 应急避难场所半径
    /* 3个应急避难场所位置信息集合 */
    ArrayList<Marker> mEmergencyPointColl = null;
    /* 应急避难场所路径 */
    ArrayList<ArrayList<Polyline>> mEmergencyLineColl = null;
    /* 应急避难场所路径是否显示标志，依次对应路径1、2、3 */
    ArrayList<Boolean> mEmergencyDisplayColl = null;

    /**
     * Builds the screen and wires every control. Then, depending on the shelter cache, it starts
     * the load chain either with a shelter-list request or directly with the point-detail request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar because the layout supplies its own close button.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_position);
        // Fixes the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if(Build.VERSION.SDK_INT>=21){
            Window window=this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        mMapView = (MapView)findViewById(R.id.map);
        // The map view must get its lifecycle calls (onCreate, onResume, onPause,
        // onSaveInstanceState, onDestroy) forwarded; each is done in the matching activity method
        // below.
        mMapView.onCreate(null);

        mMap = mMapView.getMap();

        mMap.getUiSettings().setZoomControlsEnabled(false);// 不显示放大缩小控件
        // Matches map type 1 in the map-type cycle, which also enables traffic.
        mMap.setTrafficEnabled(true);// 显示实时路况图层，aMap是地图控制器对象

        mLoadDataProgress = new LoadDataProgress(this, this, "正在加载数据，请稍候");

        // The progress dialog stays up across the whole chain and is closed after the thumbnail
        // message, or earlier if parsing the detail fails.
        mLoadDataProgress.showProgress();

        // A null extra here would make the later substring calls on mGeoNo throw.
        mGeoNo = getIntent().getStringExtra("geono");

        // Only users with the coordinate-correction right see the frame that opens the correction
        // dialog.
        if(UserRight.HaveRight(UserRight.RightName.地质灾害点_数据查询_隐患点列表_隐患点坐标纠正))
            ((RelativeLayout)findViewById(R.id.frame_disaster_updatelola)).setVisibility(View.VISIBLE);
        else
            ((RelativeLayout)findViewById(R.id.frame_disaster_updatelola)).setVisibility(View.GONE);


        ((Button)findViewById(R.id.button_locatepos)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier client is destroyed before a new one is made, so repeated taps do
                // not leave several clients calling mAMapLocationListener.
                if(null != mLocationClient){
                    mLocationClient.onDestroy();
                    mLocationClient = null;
                }
                //初始化定位
                mLocationClient = new AMapLocationClient(DisasterPositionActivity.this);
                //初始化定位参数
                mLocationOption = new AMapLocationClientOption();
                //设置定位回调监听
                mLocationClient.setLocationListener(mAMapLocationListener);
                //设置定位模式为高精度模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //只定位一次
                mLocationOption.setOnceLocation(true);
                //设置定位参数
                mLocationClient.setLocationOption(mLocationOption);
                //启动定位
                mLocationClient.startLocation();

                Toast.makeText(DisasterPositionActivity.this, "正在获取位置，请稍候", Toast.LENGTH_SHORT).show();
            }
        });

        ((Button)findViewById(R.id.button_switchfullmap)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Advances the zoom mode and wraps 8 back to 1. Traced from the initial value 3:
                // the automatic click gives 4; the next user click gives 5, which becomes 6 while
                // mFirst is true; then 7, 1, 2, 3, 4, 5 (10 km, since mFirst is now false), 6, 7,
                // and so on.
                mZoomFullType++;
                if(mZoomFullType > 7)
                    mZoomFullType = 1;

                // The one-time skip of the 10 km view happens here, before the checks below, so a
                // jump to 6 can still fall back to 1 if no shelter was placed.
                if(mFirst && mZoomFullType == 5) {
                    mFirst = false;
                    mZoomFullType = 6;
                }

                // Mode 6 needs at least one shelter marker to frame; without one it falls back to
                // the 100 m view.
                if(mZoomFullType == 6){
                    if(mEmergencyPointColl == null || mEmergencyPointColl.size() < 1)
                        mZoomFullType = 1;
                }

                // Mode 7 needs at least one route flagged visible. Otherwise it becomes 0, which
                // uses the default 1000 m range, and the next click moves it to 1.
                if(mZoomFullType == 7) {
                    Boolean show = false;
                    for(int i = 0; i < mEmergencyDisplayColl.size(); i++){
                        if(show || mEmergencyDisplayColl.get(i) == true)
                            show = true;
                    }

                    if(show == false)
                        mZoomFullType = 0;
                }

                // lead and lout are degree offsets in latitude and longitude that cover the chosen
                // radius. getCircelPoint finds them by stepping outward from the point.
                double lead = 0;
                double lout = 0;
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                switch (mZoomFullType)
                {
                    case 1:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 100,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 100,false);
                        break;
                    case 2:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 200,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 200,false);
                        break;
                    case 3:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 500,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 500,false);
                        break;
                    case 4:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000,false);
                        break;
                    case 5:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 10000,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 10000,false);
                        break;
                    case 6:
                        // Frames the point together with every shelter marker, whether or not its
                        // route is shown.
                        builder.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude));
                        for(int i = 0; i < mEmergencyPointColl.size(); i++)
                            builder.include(new LatLng(mEmergencyPointColl.get(i).getPosition().latitude, mEmergencyPointColl.get(i).getPosition().longitude));
                        break;
                    case 7:
                        // Frames the point plus every vertex of each route whose flag is true. A
                        // slot that is still null, because no polyline has arrived for it yet, is
                        // skipped.
                        builder.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude));
                        for(int i = 0; i < mEmergencyDisplayColl.size(); i++){
                            if(mEmergencyDisplayColl.get(i) == false || mEmergencyLineColl.get(i) == null)
                                continue;

                            for(int k = 0; k < mEmergencyLineColl.get(i).size(); k++){
                                List<LatLng> ll = mEmergencyLineColl.get(i).get(k).getPoints();
                                for(int j = 0; j < ll.size(); j++)
                                    builder.include(new LatLng(ll.get(j).latitude, ll.get(j).longitude));
                            }
                        }
                        break;
                    default:
                        lead = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000,true);
                        lout = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000,false);
                        break;
                }

                // For the radius modes, four points north, south, east and west of the marker at
                // the found offsets make a box around the chosen circle.
                if(mZoomFullType != 6 && mZoomFullType != 7) {
                    builder.include(new LatLng(mDisasterMarker.getPosition().latitude + lead, mDisasterMarker.getPosition().longitude));
                    builder.include(new LatLng(mDisasterMarker.getPosition().latitude - lead, mDisasterMarker.getPosition().longitude));
                    builder.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude + lout));
                    builder.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude - lout));
                }

                // Fits the box into the map with 100 px of padding on each side.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
        });

        ((Button)findViewById(R.id.button_switchmaptype)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps 4 back to 1. See mMapType for what each value shows.
                mMapType++;
                if(mMapType > 3)
                    mMapType = 1;

                switch (mMapType) {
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
        });

        ((ImageView)findViewById(R.id.imageview_disaster_copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // 隐患点信息复制
                    String copyText = "统一编号:" + mGeoNo + "\n";
                    copyText += "灾点名称:" + mJSONObject.getString("Name") + "\n";
                    copyText += "位置:" + mJSONObject.getString("BelongCounty") + mJSONObject.getString("BelongTown") + mJSONObject.getString("Location") + "\n";
                    copyText += "经纬度:" + mJSONObject.getString("Lo") + "，" + mJSONObject.getString("La");

                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText(null, copyText));

                    Toast.makeText(DisasterPositionActivity.this, "已复制，可通过微信、QQ等方式向他人分享隐患点信息", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 导航
        ((ImageView)findViewById(R.id.imageview_disaster_guide)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // This listener is replaced by the popup-based one that LoadDisasterDetail
                    // sets on the same view, so it applies only until the detail panel has been
                    // filled.
                    mGuideToMap.StartGuide(DisasterPositionActivity.this,
                                            mJSONObject.getString("BelongCounty") + mJSONObject.getString("BelongTown")+ mJSONObject.getString("Name"),
                                            mJSONObject.getDouble("Lo"),
                                            mJSONObject.getDouble("La"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_disaster_sctel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Uses the mobile number when it is non-empty and the landline otherwise.
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call.
                    String telno = mJSONObject.getString("SCMobile").length() > 0 ? mJSONObject.getString("SCMobile") :mJSONObject.getString("SCTel");

                    Intent phoneintent = new Intent("android.intent.action.DIAL");
                    phoneintent.setData(Uri.parse("tel:" + telno));
                    startActivity(phoneintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_disaster_stel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String telno = mJSONObject.getString("SMobile").length() > 0 ? mJSONObject.getString("SMobile") :mJSONObject.getString("STel");

                    Intent phoneintent = new Intent("android.intent.action.DIAL");
                    phoneintent.setData(Uri.parse("tel:" + telno));
                    startActivity(phoneintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_disaster_atel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String telno = mJSONObject.getString("ReportMobile").length() > 0 ? mJSONObject.getString("ReportMobile") :mJSONObject.getString("ReportPhone");

                    Intent phoneintent = new Intent("android.intent.action.DIAL");
                    phoneintent.setData(Uri.parse("tel:" + telno));
                    startActivity(phoneintent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 隐藏和显示应急避难场所1
        ((ImageView)findViewById(R.id.imageview_disaster_emergency1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the visibility flag for route 1 and swaps the icon to match. The shelter
                // marker itself stays visible; only the route polylines are toggled.
                Boolean show = mEmergencyDisplayColl.get(0);
                if(show) {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency1)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(0, false);
                }else {
                    ((ImageView) findViewById(R.id.imageview_disaster_emergency1)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(0, true);
                }

                // The null check covers the case where no polyline for route 1 has been drawn yet;
                // then only the flag and icon change.
                for(int i = 0; mEmergencyLineColl.get(0) != null && i < mEmergencyLineColl.get(0).size(); i++)
                    mEmergencyLineColl.get(0).get(i).setVisible(mEmergencyDisplayColl.get(0));
            }
        });

        // 隐藏和显示应急避难场所2
        ((ImageView)findViewById(R.id.imageview_disaster_emergency2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as route 1, applied to flag and polyline slot 1.
                Boolean show = mEmergencyDisplayColl.get(1);
                if(show) {
                    ((ImageView)findViewById(R.id.imageview_disaster_emergency2)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(1, false);
                }else{
                    ((ImageView)findViewById(R.id.imageview_disaster_emergency2)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(1, true);
                }

                for(int i = 0; mEmergencyLineColl.get(1) != null && i < mEmergencyLineColl.get(1).size(); i++)
                    mEmergencyLineColl.get(1).get(i).setVisible(mEmergencyDisplayColl.get(1));
            }
        });

        // 隐藏和显示应急避难场所3
        ((ImageView)findViewById(R.id.imageview_disaster_emergency3)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle as route 1, applied to flag and polyline slot 2.
                Boolean show = mEmergencyDisplayColl.get(2);
                if(show) {
                    ((ImageView)findViewById(R.id.imageview_disaster_emergency3)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(2, false);
                }else{
                    ((ImageView)findViewById(R.id.imageview_disaster_emergency3)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(2, true);
                }

                for(int i = 0; mEmergencyLineColl.get(2) != null && i < mEmergencyLineColl.get(2).size(); i++)
                    mEmergencyLineColl.get(2).get(i).setVisible(mEmergencyDisplayColl.get(2));
            }
        });

        // 隐患点坐标纠偏
        ((TextView)findViewById(R.id.textview_disaster_updatelola)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a dialog that compares the point's stored position with the device's last
                // fix. Both are converted from GCJ-02 map coordinates back to WGS-84 for display
                // and submission.
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterPositionActivity.this);
                View view2 = View.inflate(DisasterPositionActivity.this, R.layout.dialog_modify_cutslope_lola, null);
                // Each converted array holds latitude at [0] and longitude at [1], which is why
                // the longitude text views get index 1.
                double[] oldlolo = TransLoLaUtil.gcj02_To_Gps84(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude);
                double[] newlolo = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                ((TextView)view2.findViewById(R.id.textview_cutslope_olelo)).setText(String.valueOf(oldlolo[1]));
                ((TextView)view2.findViewById(R.id.textview_cutslope_olela)).setText(String.valueOf(oldlolo[0]));
                ((TextView)view2.findViewById(R.id.textview_cutslope_newlo)).setText(String.valueOf(newlolo[1]));
                ((TextView)view2.findViewById(R.id.textview_cutslope_newla)).setText(String.valueOf(newlolo[0]));

                ((Button)view2.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A coordinate below 1 means no location fix has been stored yet (both
                        // start unset at zero), so nothing is sent.
                        if(ConstantDefine._longitude < 1 || ConstantDefine._latitude < 1)
                            Toast.makeText(DisasterPositionActivity.this, "经纬度不合法", Toast.LENGTH_SHORT).show();
                        else {
                            mLoadDataProgress.showProgress("正在提交数据，请稍候");
                            // Sends the WGS-84 values as shown in the dialog text views. The
                            // result comes back as what 600, whose handler moves the marker and
                            // closes this dialog on success.
                            GetInterfaceData(mUpdateCityDisasterPosOperate, String.format(ConstantDefine.UPDATEDISASTERPOSLOLA_FUNC_URL, CommonFunction.EncryptLoginID(GuestInfoDefine.CITYLOGINID),
                                     DisasterPositionActivity.this.mGeoNo, ((TextView)view2.findViewById(R.id.textview_cutslope_newlo)).getText().toString(),((TextView)view2.findViewById(R.id.textview_cutslope_newla)).getText().toString()));
                        }
                    }
                });

                ((Button)view2.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCustomDialog.dismiss();
                    }
                });

                builder.setView(view2);
                // Stored so that both the cancel button and the success branch of the update
                // handler can dismiss it.
                mCustomDialog = builder.show();
            }
        });

        // 退出
        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 读取本地缓存的应急避难场所列表
         try {
            // A missing or unparsable save date throws into the catch below, which leaves
            // mEmergencyShelterList null and forces a network fetch.
            String savedate = SharedPreferConfig.GetEmergencySaveDate(DisasterPositionActivity.this);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date svdate = formatter.parse(savedate);
            // Age of the cache in milliseconds since it was saved.
            long diff = Calendar.getInstance().getTime().getTime()- svdate.getTime();// 这样得到的差值是毫秒级别
            // 2678400000 ms is 31 × 86400000 ms, so the cache is used only when it is at most 31
            // days old. The other bound is larger and never decides the result.
            if(diff <= 32140800000L && diff <= 2678400000L){// 缓存超过31天就重新获取
                String jsonstring = SharedPreferConfig.GetEmergencyJsonString(DisasterPositionActivity.this);
                JSONObject jsonObject = new JSONObject(jsonstring);
                mEmergencyShelterList = jsonObject.getJSONArray("EmergencyShelterRows");
                // An empty cached array counts as missing, so it is set to null and fetched again.
                if(mEmergencyShelterList.length() > 0);// 判断避难场所列表存在，列表为空就更新
                else
                    mEmergencyShelterList = null;    // 空值重新获取
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取应急避难场所
        if(mEmergencyShelterList == null) {
            // The region parameter is the first four characters of the user's region ID, which
            // must therefore be at least four characters long.
            String url = String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s", ConstantDefine._userRegionID.substring(0, 4).substring(0, 4));
            GetInterfaceData(mGetEmergencyShelterListOperate, url);
        }else
            GetInterfaceData(mGetDisasterPointInfoOperate, String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), mGeoNo));// 获取隐患点明细
    }

    @Override
    protected void onDestroy() {
        // The location client is stopped before the map is destroyed. mMap is set to null so that
        // route messages arriving later fail the mMap != null checks in the handler instead of
        // drawing on a destroyed map.
        super.onDestroy();
        if(mLocationClient != null){
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mMapView.onDestroy();
        mMap = null;
        mMapView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停地图的绘制
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the image viewer just drops the stored intent; the request code and
        // result are not read.
        mIntent = null;
    }

    /**
     * Returns how many degrees the point must be moved north (x true) or east (x false) to get
     * strictly more than radius meters away, in 0.001° steps. Because one degree of latitude is
     * roughly 111 km, radius 100 gives 0.001 (about 111 m) and radius 500 gives 0.005 (0.004 is
     * only about 444 m). Longitude degrees shrink with latitude, so east offsets come out larger
     * away from the equator.
     */
    private double getCircelPoint(double lat, double lng, int radius, boolean x) {

        LatLng center = new LatLng(lat, lng);
        LatLng lld= new LatLng(lat, lng);
        double lle = 0;

        // The loop always runs at least once for a non-negative radius, so the result is never
        // below 0.001, and larger radii cost more iterations (10000 m needs about 90 steps).
        while(AMapUtils.calculateLineDistance(center, lld) <= radius)
        {
            lle += 0.001;
            if(x)
                lld = new LatLng(lat + lle, lng);
            else
                lld = new LatLng(lat, lng + lle);
        }

        return lle;
    }

    /* 加载灾点明细 */
    private void LoadDisasterDetail(){
        // Fills the detail panel from the marker's JSONObject, loads the thumbnails, and replaces
        // the guide button's listener with a popup of navigation apps. It runs on the main looper
        // from the thumbnail-list message. Any missing key throws and stops filling at that field,
        // because one try/catch wraps the whole panel.
        try {
            View parentView = getWindow().getDecorView();
            JSONObject jSONObject = (JSONObject)mDisasterMarker.getObject();
            String geoNo = jSONObject.getString("GNo");
            ((TextView)parentView.findViewById(R.id.textview_disaster_geono)).setText(geoNo);
            String dname = jSONObject.getString("Name");
            ((TextView)parentView.findViewById(R.id.text_disaster_disastername)).setText(dname);

            String loc = jSONObject.getString("BelongCounty") + jSONObject.getString("BelongTown") + jSONObject.getString("Location");
            // Caps the location text at 20 characters: a longer text keeps its first 18 characters
            // and gets "..", so a 25-character location shows 18 characters plus the two dots.
            loc = loc.length() > 20 ? (loc.substring(0, 18) + "..") : loc;
            ((TextView)parentView.findViewById(R.id.text_disaster_location)).setText(loc);

            String distance0 = "无法获取";
            // A distance is shown only once a positive device location exists in ConstantDefine;
            // otherwise the text stays as the "cannot obtain" placeholder.
            if(ConstantDefine._latitude > 0 && ConstantDefine._longitude > 0) {
                float distance = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                DecimalFormat df = new DecimalFormat("0.00");
                // Below 1000 m the distance shows as whole meters, so 845.7 m shows as 845; from
                // 1000 m it shows as kilometers with two decimals, so 1234.5 m shows as 1.23.
                distance0 = distance < 1000 ? (String.valueOf((int) distance) + "米") : (df.format(distance / 1000f) + "千米");
            }
            ((TextView)parentView.findViewById(R.id.text_disaster_distance)).setText(distance0);

            String scname = jSONObject.getString("SCName");
            String sctel = jSONObject.getString("SCMobile").trim();
            // Falls back to the landline when the trimmed mobile number is empty. The "：number"
            // suffix is added only when one of the two is non-empty, so a contact with no numbers
            // shows just the name.
            sctel = sctel.length() >= 1 ? sctel : jSONObject.getString("SCTel").trim();
            scname = sctel.length() > 0 ? scname + "：" + sctel : scname;
            ((TextView)parentView.findViewById(R.id.text_disaster_scname)).setText(scname);

            String sname = jSONObject.getString("SName");
            String stel = jSONObject.getString("SMobile").trim();
            stel = stel.length() >= 1 ? stel : jSONObject.getString("STel").trim();
            sname = stel.length() > 0 ? sname + "：" + stel : sname;
            ((TextView)parentView.findViewById(R.id.text_disaster_sname)).setText(sname);

            String reportperson = jSONObject.getString("ReportPerson");
            String reporttel = jSONObject.getString("ReportMobile").trim();
            reporttel = reporttel.length() >= 1 ? reporttel : jSONObject.getString("ReportPhone").trim();
            reportperson = reporttel.length() > 0 ? reportperson + "：" + reporttel : reportperson;
            ((TextView)parentView.findViewById(R.id.text_disaster_reportname)).setText(reportperson);

            String reportway = jSONObject.getString("ReportWay");
            ((TextView)parentView.findViewById(R.id.text_disaster_reportway)).setText(reportway);

            String reportsignal = jSONObject.getString("ReportSignal");
            ((TextView)parentView.findViewById(R.id.text_disaster_reportsignal)).setText(reportsignal);

            String rpeople = jSONObject.getString("TPeople");
            ((TextView)parentView.findViewById(R.id.text_disaster_tpeople)).setText(rpeople + "（人）");

            String rproperty = jSONObject.getString("TProperty");
            ((TextView)parentView.findViewById(R.id.text_disaster_tproperty)).setText(rproperty + "（万元）");

            String dimgrade = jSONObject.getString("DimGrade");
            ((TextView)parentView.findViewById(R.id.text_disaster_dimgrade)).setText(dimgrade);

            String issuenumlable = "未确定";
            // Characters 6 and 7 of the number pick the label for the scale value, in the same
            // code order as the marker icons. Any other code keeps the "undetermined" label. A
            // number shorter than 8 characters throws here.
            if(geoNo.substring(6, 8).equals("00"))
                issuenumlable = "隐患体积";
            else if(geoNo.substring(6, 8).equals("01"))
                issuenumlable = "滑坡体积";
            else if(geoNo.substring(6, 8).equals("02"))
                issuenumlable = "规模";
            else if(geoNo.substring(6, 8).equals("03"))
                issuenumlable = "冲出方量";
            else if(geoNo.substring(6, 8).equals("04"))
                issuenumlable = "单坑面积";
            else if(geoNo.substring(6, 8).equals("05"))
                issuenumlable = "单缝长度";
            else if(geoNo.substring(6, 8).equals("06"))
                issuenumlable = "沉降区面积";
            ((TextView)parentView.findViewById(R.id.text_disaster_dmlable)).setText(issuenumlable + "：");

            // The scale value is followed by its unit in full-width parentheses.
            String issuenum = jSONObject.getString("DisDn");
            issuenum = issuenum + "（" + jSONObject.getString("DisDnUnit") + "）";
            ((TextView)parentView.findViewById(R.id.text_disaster_dm)).setText(issuenum);

            String supstatus = jSONObject.getString("SupStatus");
            ((TextView)parentView.findViewById(R.id.text_disaster_supstatus)).setText(supstatus);

            String dangrade = jSONObject.getString("DanGrade");
            ((TextView)parentView.findViewById(R.id.text_disaster_dangrade)).setText(dangrade);

            String distype = jSONObject.getString("DisType");
            ((TextView)parentView.findViewById(R.id.text_disaster_distype)).setText(distype);

            String isdangerpoint = jSONObject.getString("IsDangerPoint");
            // Points flagged as hazard points show that flag; all others show their occurrence
            // time in the same slot, with the label changed to match.
            if(isdangerpoint.equals("是"))
            {
                ((TextView)parentView.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("是否隐患点：");
                ((TextView)parentView.findViewById(R.id.text_disaster_isdangerpoint)).setText(jSONObject.getString("IsDangerPoint"));
            }
            else {
                String occurtime = jSONObject.getString("OTime");
                // A time shorter than 10 characters, or one starting with 1900, is shown as not
                // determined by survey.
                if (occurtime.trim().length() < 10 || occurtime.startsWith("1900"))
                    occurtime = "调查未确定";
                else {
                    String year = occurtime.substring(0, 4);
                    String month = occurtime.substring(5, 7);
                    String day = occurtime.substring(8, 10);
                    String hour = "";
                    String min = "";
                    // The code expects the layout yyyy-MM-dd HH:mm:ss. The hour and minute are
                    // read only when the text is longer than 16 characters, and a value of 00
                    // counts as absent.
                    if(occurtime.length() > 16) {
                        hour = occurtime.substring(11, 13);
                        min = occurtime.substring(14, 16);
                        hour = hour.equals("00") ? "" : hour;
                        min = min.equals("00") ? "" : min;
                    }

                    // The minute is written only after an hour. With hour 00 and minute 30 the
                    // result is the date followed by 00时30分. With hour 08 and minute 00 it is the
                    // date followed by 08时. With both at 00 only the date is shown.
                    occurtime = year + "年" + month + "月" + day + "日";
                    if (hour.length() > 0) {
                        occurtime += hour + "时";
                        if (min.length() > 0)
                            occurtime += min + "分";
                    } else if (min.length() > 0)
                        occurtime += "00时" + min + "分";
                }
                ((TextView) parentView.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("发灾时间：");
                ((TextView) parentView.findViewById(R.id.text_disaster_isdangerpoint)).setText(occurtime);
            }

            String dpeople = jSONObject.getString("DPeople");
            ((TextView)parentView.findViewById(R.id.text_disaster_dpeople)).setText(dpeople + "（人）");

            String edamage = jSONObject.getString("DDamage");
            ((TextView)parentView.findViewById(R.id.text_disaster_ddamage)).setText(edamage + "（万元）");

            String area = jSONObject.getString("BelongCity");
            ((TextView)parentView.findViewById(R.id.text_disaster_belongcity)).setText(area);

            area = jSONObject.getString("BelongCounty");
            ((TextView)parentView.findViewById(R.id.text_disaster_belongcounty)).setText(area);

            area = jSONObject.getString("BelongTown");
            ((TextView)parentView.findViewById(R.id.text_disaster_belongtown)).setText(area);

            String searchwords = jSONObject.getString("SearchWords");
            ((TextView)parentView.findViewById(R.id.text_disaster_searchwords)).setText(searchwords);

            String dpname = jSONObject.getString("Name");
            // 加载隐患点小图
            try {
                // Thumbnails are shown only when the thumbnail-list message produced a non-empty
                // array; on a parse failure the array stays null and the list is left empty.
                if(mDisasterPointSmallPicJsonArray != null && mDisasterPointSmallPicJsonArray.length() != 0){
                    final ArrayList<DisasterPointSmallPic> data = new ArrayList();  //数据源
                    DisasterPointSmallPicAdapter adapter = new DisasterPointSmallPicAdapter(data);
                    ((ListView)parentView.findViewById(R.id.listview_disaster_smallpic)).setAdapter(adapter);
                    // Each list row holds two images, so the array is walked in steps of two.
                    // Entry i goes to the left image and entry i + 1 to the right image.
                    for (int i = 0; i < mDisasterPointSmallPicJsonArray.length(); i = i + 2)
                    {
                        final DisasterPointSmallPic disasterPointSmallPic = new DisasterPointSmallPic();
                        disasterPointSmallPic.geoNo = geoNo;

                        final String url = mDisasterPointSmallPicJsonArray.getJSONObject(i).getString("Url").trim();
                        // The flag is reset before the thread starts, so the wait below cannot see
                        // a true value left over from the previous row.
                        mGetDisasterPointSmallPic1 = false;
                        new Thread(){// 开启线程进行网络请求
                            @Override
                            public void run() {
                                disasterPointSmallPic.smallimgPic1 = getBitmap(url);
                                mGetDisasterPointSmallPic1 = true;
                            }
                        }.start();

                        // With an odd count the last row has no second image. Its flag is set true
                        // at once and smallimgPic2 stays null.
                        if((i + 1) < mDisasterPointSmallPicJsonArray.length()) {
                            final String url2 = mDisasterPointSmallPicJsonArray.getJSONObject(i + 1).getString("Url").trim();
                            mGetDisasterPointSmallPic2 = false;
                            new Thread(){// 开启线程进行网络请求
                                @Override
                                public void run() {
                                    disasterPointSmallPic.smallimgPic2 = getBitmap(url2);
                                    mGetDisasterPointSmallPic2 = true;
                                }
                            }.start();
                        }else
                            mGetDisasterPointSmallPic2 = true;

                        // Waits on the current (main) thread until both downloads for this row
                        // have finished, then adds the row. Rows are therefore downloaded one pair
                        // at a time, and the whole panel waits for every thumbnail.
                        while (mGetDisasterPointSmallPic1 != true || mGetDisasterPointSmallPic2 != true)
                            CommonFunction.freeCPU();

                        data.add(disasterPointSmallPic);
                    }

                    // Rows needed are the image count divided by two, rounded up: 5 images give
                    // 2.5, which becomes 3; 4 images give 2. The explicit height is set only when
                    // there is more than one row.
                    if(mDisasterPointSmallPicJsonArray.length() > 2){
                        double heigh = Double.valueOf(mDisasterPointSmallPicJsonArray.length()) / 2;
                        heigh = (int)heigh == heigh ? heigh : heigh + 0.5;

                        setListViewHeightBasedOnChildren((ListView)parentView.findViewById(R.id.listview_disaster_smallpic), adapter, (int)heigh);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 导航
            ((ImageView)parentView.findViewById(R.id.imageview_disaster_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Builds a bottom popup that offers each installed navigation app plus a
                        // browser option. Every option receives the point name and coordinates
                        // converted for that service.
                        View popuview = View.inflate(DisasterPositionActivity.this, R.layout.popumenu_mapguideselect, null);

                        popuview.findViewById(R.id.imageview_mapguide_return).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mPopuDialog.dismiss();
                            }
                        });

                        // The stored coordinates are WGS-84. They are converted to GCJ-02 for the
                        // Gaode entry and to BD-09 for the Baidu entry, while the browser entry
                        // gets them unchanged. Each array holds latitude at [0].
                        double lola[]  = TransLoLaUtil.gps84_To_Gcj02(mJSONObject.getDouble("La"), mJSONObject.getDouble("Lo"));
                        double lolagaode[]  = TransLoLaUtil.gps84_To_bd09(mJSONObject.getDouble("La"), mJSONObject.getDouble("Lo"));

                        MapToGuide guidetogaodemap = new MapToGuide(getPackageManager(), dpname, lola[0], lola[1]);
                        MapToGuide guidetobaidumap = new MapToGuide(getPackageManager(), dpname, lolagaode[0], lolagaode[1]);
                        MapToGuide guidetowebmap = new MapToGuide(getPackageManager(), dpname, mJSONObject.getDouble("La"), mJSONObject.getDouble("Lo"));

                        // The Gaode and Baidu icons are shown only when MapToGuide reports that
                        // app as installed; otherwise the icon is hidden.
                        if(guidetogaodemap.haveGaodeMap()) {
                            popuview.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
                            popuview.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(guidetogaodemap.openGaodeMapToGuide());
                                }
                            });
                        }else
                            popuview.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);

                        if(guidetobaidumap.haveBaiduMap()) {
                            popuview.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
                            popuview.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(guidetobaidumap.openBaiduMapToGuide());
                                }
                            });
                        }else
                            popuview.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);

                        // The browser option is always offered, so the popup has at least one
                        // choice.
                        popuview.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(guidetowebmap.openBrowserToGuide());
                            }
                        });

                        popuDialogMsg(DisasterPositionActivity.this, popuview);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /* 绘制推荐的3个应急点位置 */
    private void drawEmergencyShelterLine(){
        // Rebuilds the three shelter lists on every call, then places markers for up to three
        // nearest shelters within mDisplayEmergencyDistince and starts one driving-route search
        // for each.
        mEmergencyPointColl = new ArrayList<>();
        mEmergencyLineColl = new ArrayList<>();
        mEmergencyDisplayColl = new ArrayList<>();

        // Three null slots, one per route. Each slot is filled lazily by the handler when that
        // route's first polyline arrives, and readers must allow for null.
        mEmergencyLineColl.add(null);
        mEmergencyLineColl.add(null);
        mEmergencyLineColl.add(null);

        // With no shelter list all three lists stay empty, the route slots stay null, and the zoom
        // cycle then skips modes 6 and 7.
        if(mEmergencyShelterList != null){
            try {
                ArrayList<JSONObject> elist = new ArrayList<>();
                ArrayList<Double> distance = new ArrayList<>();
                double[] loto = new double[2];
                loto[0] = mDisasterMarker.getPosition().latitude;
                loto[1] = mDisasterMarker.getPosition().longitude;

                for(int i = 0; i < mEmergencyShelterList.length(); i++){
                    JSONObject item = (JSONObject)mEmergencyShelterList.get(i);

                    // Shelter coordinates are stored as WGS-84 and are converted to GCJ-02 so they
                    // can be compared with the marker position on the map.
                    double[] shelterCoord = TransLoLaUtil.gps84_To_Gcj02(item.getDouble("La"), item.getDouble("Lo"));
                    double distance0 = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(shelterCoord[0], shelterCoord[1]));
                    Log.e("Tag", String.valueOf(distance0));
                    // elist and distance are filled in step, so index n in one matches index n in
                    // the other.
                    if(distance0 <= mDisplayEmergencyDistince) {
                        elist.add(item);
                        distance.add(distance0);
                    }
                }

                // 按距离由近到远排序
                int i = 0;
                // Exchange sort by ascending distance. Each swap moves the shelter and its
                // distance together so the two lists stay aligned; for example, distances 800,
                // 300, 500 become 300, 500, 800.
                while (i < (elist.size() - 1)){
                    int k = i + 1;
                    while (k < elist.size()) {
                        if(distance.get(i) > distance.get(k)){
                            JSONObject joe = elist.get(i);
                            Double dietance0 = distance.get(i);
                            elist.set(i, elist.get(k));
                            distance.set(i, distance.get(k));
                            elist.set(k, joe);
                            distance.set(k, dietance0);
                        }

                        k++;
                    }

                    i++;
                }

                // Only the first three sorted shelters get markers, so mEmergencyPointColl,
                // mEmergencyDisplayColl and distance share indices 0 to 2, and every placed route
                // starts out flagged visible.
                for (int x = 0; x < elist.size() && x <= 2; x++){
                    double[] lola = TransLoLaUtil.gps84_To_Gcj02(elist.get(x).getDouble("La"), elist.get(x).getDouble("Lo"));
                    Resources res = getResources();
                    Bitmap logpic = BitmapFactory.decodeStream(res.openRawResource(R.drawable.emergencyshelter));
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(logpic);
                    MarkerOptions options = new MarkerOptions();
                    options.icon(bitmap)
                            .position(new LatLng(lola[0], lola[1]));
                    Marker marker = mMap.addMarker(options);
                    // The shelter row is attached to its marker so its Name and Address can be
                    // read back from the marker below.
                    marker.setObject(elist.get(x));
                    marker.setVisible(true);
                    mEmergencyPointColl.add(marker);
                    mEmergencyDisplayColl.add(true);
                }

                // The header rows shown match the number of shelters placed. The line image
                // matching that count gets the highlighted drawable.
                if(mEmergencyPointColl.size() > 0){
                    ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle)).setVisibility(View.VISIBLE);
                    if(mEmergencyPointColl.size() == 1){
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.GONE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.GONE);

                        ((ImageView)findViewById(R.id.imageview_disaster_line1)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView)findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        // Below 1000 m the raw Double is printed followed by m, decimals included.
                        // Otherwise it is divided by 1000 and printed with one decimal, so 2345.6
                        // becomes 2.3km.
                        String distance0 = distance.get(0) < 1000 ? (distance.get(0) + "m") : (new DecimalFormat("0.0").format(distance.get(0) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Address")+ "(" + distance0 + ")");
                    }else if(mEmergencyPointColl.size() == 2){
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.GONE);

                        ((ImageView)findViewById(R.id.imageview_disaster_line2)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView)findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        String distance0 = distance.get(0) < 1000 ? (distance.get(0) + "m") : (new DecimalFormat("0.0").format(distance.get(0) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Address")+ "(" + distance0 + ")");

                        ((TextView)findViewById(R.id.textview_disaster_emergency2)).setText(((JSONObject)mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        distance0 = distance.get(1) < 1000 ? (distance.get(1) + "m") : (new DecimalFormat("0.0").format(distance.get(1) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin2)).setText(((JSONObject)mEmergencyPointColl.get(1).getObject()).getString("Address")+ "(" + distance0 + ")");
                    }else{
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle3)).setVisibility(View.VISIBLE);

                        ((ImageView)findViewById(R.id.imageview_disaster_line3)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView)findViewById(R.id.textview_disaster_emergency1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        String distance0 = distance.get(0) < 1000 ? (distance.get(0) + "m") : (new DecimalFormat("0.0").format(distance.get(0) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin1)).setText(((JSONObject)mEmergencyPointColl.get(0).getObject()).getString("Address")+ "(" + distance0 + ")");

                        ((TextView)findViewById(R.id.textview_disaster_emergency2)).setText(((JSONObject)mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        distance0 = distance.get(1) < 1000 ? (distance.get(1) + "m") : (new DecimalFormat("0.0").format(distance.get(1) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin2)).setText(((JSONObject)mEmergencyPointColl.get(1).getObject()).getString("Address")+ "(" + distance0 + ")");

                        ((TextView)findViewById(R.id.textview_disaster_emergency3)).setText(((JSONObject)mEmergencyPointColl.get(2).getObject()).getString("Name"));
                        distance0 = distance.get(2) < 1000 ? (distance.get(2) + "m") : (new DecimalFormat("0.0").format(distance.get(2) / 1000) + "km");
                        ((TextView)findViewById(R.id.textview_disaster_emergency_locatioin3)).setText(((JSONObject)mEmergencyPointColl.get(2).getObject()).getString("Address")+ "(" + distance0 + ")");
                    }
                }else
                    ((RelativeLayout)findViewById(R.id.frame_disaster_emergencytitle)).setVisibility(View.GONE);

                // Starts one asynchronous driving search per placed shelter, from the point marker
                // to that shelter. Each uses its own listener so that the results land in the
                // matching route slot.
                if(mEmergencyPointColl.size() > 0) {
                    try {
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude), new LatLonPoint(mEmergencyPointColl.get(0).getPosition().latitude, mEmergencyPointColl.get(0).getPosition().longitude));
                        RouteSearch routeSearch = new RouteSearch(this);
                        routeSearch.setRouteSearchListener(onRouteSearchListener1);
                        // Uses the default single-route driving strategy with no waypoints or
                        // avoid areas.
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
                        routeSearch.calculateDriveRouteAsyn(query);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if(mEmergencyPointColl.size() > 1) {
                        try {
                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude), new LatLonPoint(mEmergencyPointColl.get(1).getPosition().latitude, mEmergencyPointColl.get(1).getPosition().longitude));
                            RouteSearch routeSearch = new RouteSearch(this);
                            routeSearch.setRouteSearchListener(onRouteSearchListener2);
                            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
                            routeSearch.calculateDriveRouteAsyn(query);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if(mEmergencyPointColl.size() > 2) {
                            try {
                                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude), new LatLonPoint(mEmergencyPointColl.get(2).getPosition().latitude, mEmergencyPointColl.get(2).getPosition().longitude));
                                RouteSearch routeSearch = new RouteSearch(this);
                                routeSearch.setRouteSearchListener(onRouteSearchListener3);
                                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
                                routeSearch.calculateDriveRouteAsyn(query);
                            } catch (Exception e) {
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

    /* 应急避难场所1驾车路径搜索回调 */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener1 = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult result, int errorCode) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // errorCode 1000 is the AMap search success code. Each step of each path is posted to
            // mHandler as its own what 200 message, so the polylines are drawn and appended to
            // route slot 0 on the main looper. Any other code only shows a toast and leaves the
            // slot null.
            if (errorCode == 1000) {// 解析result获取规划路径
                List<DrivePath> paths = result.getPaths();
                for(int i = 0; i < paths.size(); i++) {
                    List<DriveStep> ds = paths.get(i).getSteps();
                    for (int k = 0; k < ds.size(); k++) {
                        List<LatLonPoint> ls = ds.get(k).getPolyline();
                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine1Operate;
                        message.obj = ls;
                        mHandler.sendMessage(message);
                    }
                }
            } else
                Toast.makeText(DisasterPositionActivity.this, "无法获取通行路径", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        }
    };

    /* 应急避难场所2驾车路径搜索回调 */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener2 = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult result, int errorCode) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // Same as listener 1, but posts what 300 so that the steps land in route slot 1.
            if (errorCode == 1000) {// 解析result获取规划路径
                List<DrivePath> paths = result.getPaths();
                for(int i = 0; i < paths.size(); i++) {
                    List<DriveStep> ds = paths.get(i).getSteps();
                    for (int k = 0; k < ds.size(); k++) {
                        List<LatLonPoint> ls = ds.get(k).getPolyline();

                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine2Operate;
                        message.obj = ls;
                        mHandler.sendMessage(message);
                    }
                }
            } else
                Toast.makeText(DisasterPositionActivity.this, "无法获取通行路径", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        }
    };

    /* 应急避难场所3驾车路径搜索回调 */
    public RouteSearch.OnRouteSearchListener onRouteSearchListener3 = new RouteSearch.OnRouteSearchListener() {
        @Override
        public void onBusRouteSearched(BusRouteResult result, int errorCode) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
            // Same as listener 1, but posts what 400 so that the steps land in route slot 2.
            if (errorCode == 1000) {// 解析result获取规划路径
                List<DrivePath> paths = result.getPaths();
                for(int i = 0; i < paths.size(); i++) {
                    List<DriveStep> ds = paths.get(i).getSteps();
                    for (int k = 0; k < ds.size(); k++) {
                        List<LatLonPoint> ls = ds.get(k).getPolyline();

                        Message message = mHandler.obtainMessage();
                        message.what = mDrawEmergencyShelterLine3Operate;
                        message.obj = ls;
                        mHandler.sendMessage(message);
                    }
                }
            } else
                Toast.makeText(DisasterPositionActivity.this, "无法获取通行路径", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult result, int errorCode) {

        }
    };

    /**
     * Handles the single fix requested by the locate button. The fix is stored in ConstantDefine,
     * where the distance text and the correction dialog read it.
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Error code 0 is success. Any other code is shown through AMapLocationError's message
            // for that code.
            if (amapLocation != null) {
                // 判断定位是否成功
                if (amapLocation.getErrorCode() == 0) {
                    // 定位成功回调信息，设置相关消息
                    double latitude = amapLocation.getLatitude();
                    double longitude = amapLocation.getLongitude();

                    // Only positive latitude and longitude are accepted. A zero or negative value
                    // is reported as inaccurate and the stored location is left unchanged.
                    if(longitude > 0 && latitude > 0) {
                        ConstantDefine._longitude = longitude;
                        ConstantDefine._latitude = latitude;

                        // The previous location marker is removed, so only one is ever on the map.
                        if (mLocatePos != null)
                            mLocatePos.remove();

                        Resources res = getResources();
                        Bitmap logpic = BitmapFactory.decodeStream(res.openRawResource(R.drawable.locateflag));
                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(logpic);
                        MarkerOptions options = new MarkerOptions();
                        options.icon(bitmap)
                                .position(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                        mLocatePos = mMap.addMarker(options);

                        // Centers on the fix at zoom level 12.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude), 12));
                    }else
                        Toast.makeText(DisasterPositionActivity.this, "获取位置信息不准确", Toast.LENGTH_LONG).show();
                }else
                    Toast.makeText(DisasterPositionActivity.this, "定位失败，信息：" +AMapLocationError.GetErrorInfo(amapLocation.getErrorCode()), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Runs on the main looper, so map and view updates from worker threads and search callbacks
     * all happen here. msg.what selects the step, and for worker results a negative arg1 marks a
     * failed request whose obj carries the error text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {// 处理WebService回调消息
        @Override
        public void handleMessage(final Message msg) {
            // what 10 carries a LatLngBounds.Builder in obj and fits the map to it with 100 px of
            // padding.
            if (10 == msg.what)
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(((LatLngBounds.Builder)msg.obj).build(), 100));
            else if(mGetDisasterPointInfoOperate == msg.what) {
                try {
                    // A failed detail request is turned into an exception, so the outer catch
                    // closes the progress dialog and the chain stops.
                    if (msg.arg1 < 0)// 判断get操作是否成功
                        throw new Exception(msg.obj.toString());

                    JSONObject jSONObject = new JSONObject(msg.obj.toString());
                    JSONArray jsonArray = jSONObject.getJSONArray("DisasterPointRows");
                    // Only the first row is used; an empty array throws and ends the chain here.
                    mJSONObject = jsonArray.getJSONObject(0);

                    try {
                        double lo = mJSONObject.getDouble("Lo");// GPS坐标需转换为地图坐标系后再放在地图上
                        double La = mJSONObject.getDouble("La");
                        // The stored coordinates are WGS-84 and are converted to GCJ-02 before the
                        // marker and circles are placed.
                        double[] dlola = TransLoLaUtil.gps84_To_Gcj02(La, lo);

                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(La, lo), 16));
                        Resources res = getResources();

                        Bitmap logpic0 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype00));
                        Bitmap logpic1 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype01));
                        Bitmap logpic2 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype02));
                        Bitmap logpic3 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype03));
                        Bitmap logpic4 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype04));
                        Bitmap logpic5 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype05));
                        Bitmap logpic6 = BitmapFactory.decodeStream(res.openRawResource(R.drawable.distype06));

                        // The icon is picked from characters 6 and 7 of mGeoNo, with codes 00 to
                        // 06 each mapping to its own drawable. All seven bitmaps are decoded on
                        // every call.
                        Bitmap logpics = null;
                        if(mGeoNo.substring(6, 8).equals("00"))
                            logpics = logpic0;
                        else if(mGeoNo.substring(6, 8).equals("01"))
                            logpics = logpic1;
                        else if(mGeoNo.substring(6, 8).equals("02"))
                            logpics = logpic2;
                        else if(mGeoNo.substring(6, 8).equals("03"))
                            logpics = logpic3;
                        else if(mGeoNo.substring(6, 8).equals("04"))
                            logpics = logpic4;
                        else if(mGeoNo.substring(6, 8).equals("05"))
                            logpics = logpic5;
                        else if(mGeoNo.substring(6, 8).equals("06"))
                            logpics = logpic6;

                        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromBitmap(logpics);
                        MarkerOptions options = new MarkerOptions();
                        options.icon(bitmap)
                                .position(new LatLng(dlola[0], dlola[1]));
                        mDisasterMarker = mMap.addMarker(options);
                        // Centers the icon on the point rather than anchoring its bottom edge
                        // there.
                        mDisasterMarker.setAnchor(0.5f, 0.5f);
                        mDisasterMarker.setObject(mJSONObject);
                        mDisasterMarker.setVisible(true);

                        LatLng latLng = new LatLng(dlola[0], dlola[1]);
                        // Five transparent rings (fill alpha 0) with a red 3 px stroke, at 100,
                        // 200, 500, 1000 and 10000 m, the same radii as zoom modes 1 to 5.
                        CircleOptions circleOptions = new CircleOptions().center(latLng).radius(100).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3);
                        CircleOptions circleOptions2 = new CircleOptions().center(latLng).radius(200).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3);
                        CircleOptions circleOptions3 = new CircleOptions().center(latLng).radius(500).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3);
                        CircleOptions circleOptions4 = new CircleOptions().center(latLng).radius(1000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3);
                        CircleOptions circleOptions5 = new CircleOptions().center(latLng).radius(10000).fillColor(Color.argb(0, 1, 1, 1)).strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(3);

                        mMap.addCircle(circleOptions);
                        mMap.addCircle(circleOptions2);
                        mMap.addCircle(circleOptions3);
                        mMap.addCircle(circleOptions4);
                        mMap.addCircle(circleOptions5);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 画线
                    drawEmergencyShelterLine();
                    ((Button)findViewById(R.id.button_switchfullmap)).callOnClick();

                    // 加载隐患点小图
                    mDisasterPointSmallPicJsonArray = null;
                    // At this point drawEmergencyShelterLine has already built the shelter lists
                    // that the programmatic zoom click reads. The thumbnail array is reset so that
                    // a failed parse in the what 20 branch leaves it null, and no stale images
                    // from an earlier load are shown.
                    GetInterfaceData(20, String.format(ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mGeoNo));
                } catch (Exception e) {
                    // If parsing fails, the chain stops before the thumbnail request, so the
                    // progress dialog is closed here.
                    e.printStackTrace();
                    if (mLoadDataProgress.isShow())
                        mLoadDataProgress.closeProgress();
                }
            } else if(20 == msg.what) {
                try {
                    JSONObject jSONObject = new JSONObject(msg.obj.toString());
                    // MediaInfoRows holds the array as a JSON string, so it is parsed a second
                    // time into a JSONArray.
                    mDisasterPointSmallPicJsonArray = new JSONArray(jSONObject.getString("MediaInfoRows"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Runs even if the thumbnail parse failed, so the detail panel is still filled
                    // and only the thumbnails are skipped.
                    LoadDisasterDetail();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The progress dialog is closed after a one-second pause on a separate thread,
                // which ends the loading chain.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mLoadDataProgress.closeProgress();
                    }
                }).start();
            }else if(30 == msg.what) { // 显示隐患点大图
                try {
                    // On failure the error text from obj is shown as a toast and no viewer is
                    // opened.
                    if(msg.arg1 >= 0) {
                        ArrayList<String> imgpathlist = new ArrayList<>();//存放照片的url地址
                        JSONObject jSONObject = new JSONObject(msg.obj.toString());
                        JSONArray jSONArray = new JSONArray(jSONObject.getString("MediaInfoRows"));

                        // Collects the full-size image URLs in server order, which must match the
                        // thumbnail order for the index below to point at the tapped image.
                        for (int i = 0; i < jSONArray.length(); i++)
                            imgpathlist.add(((JSONObject)jSONArray.get(i)).getString("Url"));

                        mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("list_image", imgpathlist);
                        // mDisasterPointClickImgIndex was set by showDisDisasterPointLargetPic
                        // just before the request.
                        bundle.putInt("index", mDisasterPointClickImgIndex);
                        mIntent.putExtra("bundle", bundle);
                        mIntent.setClass(DisasterPositionActivity.this, ViewPagerActivity.class);
                        // Request code 0x13 is not checked on return; onActivityResult only clears
                        // mIntent.
                        startActivityForResult(mIntent, 0x13);
                    }else
                        Toast.makeText(DisasterPositionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mLoadDataProgress.closeProgress();
            }else if(mUpdateCityDisasterPosOperate == msg.what) {
                // The server reply "1" means the position was accepted. Any other reply leaves the
                // marker and dialog as they are.
                if(msg.obj.toString().equals("1")) {
                    Toast.makeText(DisasterPositionActivity.this, "更新市服务器数据成功", Toast.LENGTH_LONG).show();
                    // Moves the marker to the device fix, which is already in GCJ-02 map
                    // coordinates, rather than re-parsing the WGS-84 text that was submitted.
                    mDisasterMarker.setPosition(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                    mCustomDialog.dismiss();
                }else
                    Toast.makeText(DisasterPositionActivity.this, "无法更新市服务器信息", Toast.LENGTH_LONG).show();

                // The progress dialog is closed after a one-second pause, and only if it is still
                // showing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if(mLoadDataProgress.isShow())
                            mLoadDataProgress.closeProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }else if(mGetEmergencyShelterListOperate == msg.what) {
                try {
                    JSONObject jSONObject = new JSONObject(msg.obj.toString());
                    // A missing key throws before the cache is written, so a bad reply never
                    // replaces the saved copy.
                    mEmergencyShelterList = jSONObject.getJSONArray("EmergencyShelterRows");

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The save time uses the same pattern that onCreate parses when checking the
                    // 31-day age.
                    SharedPreferConfig.SetEmergencySaveDate(DisasterPositionActivity.this, formatter.format(new Date()));

                    SharedPreferConfig.SetEmergencyJsonString(DisasterPositionActivity.this, msg.obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The detail is requested even if the shelter reply failed to parse; the point
                // then loads with no shelters.
                GetInterfaceData(mGetDisasterPointInfoOperate, String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), mGeoNo));// 获取隐患点明细
            }else if(mDrawEmergencyShelterLine1Operate == msg.what && mMap != null) {
                // Converts the step's LatLonPoint list to LatLng and draws it as a
                // half-transparent 10 px line, blue for route 1. Routes 2 and 3 use green and red
                // in the branches below.
                List<LatLonPoint> ls = (List<LatLonPoint>)msg.obj;
                List<LatLng> latLng = new ArrayList<LatLng>();
                for (LatLonPoint item:ls)
                    latLng.add(new LatLng(item.getLatitude(), item.getLongitude()));

                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(latLng).width(10).setDottedLine(false).color(Color.argb(255, 1, 1, 255)));

                // The slot is created the first time a step for this route arrives. Later steps
                // append to the same list, which the toggle button and zoom mode 7 walk.
                if(mEmergencyLineColl.get(0) == null)
                    mEmergencyLineColl.set(0, new ArrayList<Polyline>());

                mEmergencyLineColl.get(0).add(polyline);
            }else if(mDrawEmergencyShelterLine2Operate == msg.what && mMap != null) {
                List<LatLonPoint> ls = (List<LatLonPoint>)msg.obj;
                List<LatLng> latLng = new ArrayList<LatLng>();
                for (LatLonPoint item:ls)
                    latLng.add(new LatLng(item.getLatitude(), item.getLongitude()));

                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(latLng).width(10).setDottedLine(false).color(Color.argb(255, 1, 255, 1)));

                if(mEmergencyLineColl.get(1) == null)
                    mEmergencyLineColl.set(1, new ArrayList<Polyline>());

                mEmergencyLineColl.get(1).add(polyline);
            }else if(mDrawEmergencyShelterLine3Operate == msg.what && mMap != null) {
                List<LatLonPoint> ls = (List<LatLonPoint>)msg.obj;
                List<LatLng> latLng = new ArrayList<LatLng>();
                for (LatLonPoint item:ls)
                    latLng.add(new LatLng(item.getLatitude(), item.getLongitude()));

                Polyline polyline = mMap.addPolyline(new PolylineOptions().
                        transparency(0.5f).addAll(latLng).width(10).setDottedLine(false).color(Color.argb(255, 255, 1, 1)));

                if(mEmergencyLineColl.get(2) == null)
                    mEmergencyLineColl.set(2, new ArrayList<Polyline>());

                mEmergencyLineColl.get(2).add(polyline);
            }
        }
    };

    /* 异步请求WebService数据 */
    protected void GetInterfaceData(int operateID, String readurl) {
        // Each request gets its own thread. GetRestfulServiceThread posts the reply to mHandler
        // with what set to operateID, so the caller's operate code decides which handler branch
        // receives it.
        new Thread(new GetRestfulServiceThread(mHandler, operateID, readurl)).start();
    }

    /**
     * Downloads with a 5 s connect timeout and a 5 s read timeout. Any status other than 200, or
     * any error, gives null, which leaves that thumbnail empty.
     */
    private Bitmap getBitmap(String path) {
        return new AppFunction(this).GetBitmap(path);
    }

    /* 显示大图 */
    private void showDisDisasterPointLargetPic(String geono, int index){
        // Records the tapped index and requests the full-size image list. Its reply, what 30,
        // opens the viewer at that index and closes the progress dialog.
        mDisasterPointIsLoadFinishLargetImg = false;
        mLoadDataProgress.showProgress();
        mDisasterPointClickImgIndex = index;
        GetInterfaceData(30, String.format(ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL, CommonFunction.EncryptLoginID(), geono));
    }

    /*
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int Dp2Px(Context context, float dp){
        // 获取当前手机的像素密度（1个dp对应几个px）
        float scale = context.getResources().getDisplayMetrics().density;
        // With a density of 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
        return (int)(dp * scale + 0.5f); // 四舍五入取整
    }

    /* 动态设置listview的高度 */
    private void setListViewHeightBasedOnChildren(ListView listView, BaseAdapter listAdapter, int  row) {
        // Measures the first row items, adding each measured pixel height plus the divider, and
        // sets the sum. row must not exceed the adapter's count.
        int totalHeight = 0;
        // A divider height is added after every measured row, including the last, so the total is
        // row × (row height + divider height) when all rows are the same height.
        for (int i = 0; i < row; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height
            // regardless of the list width.
            listItem.measure(0, 0);
            totalHeight +=  listItem.getMeasuredHeight();
            totalHeight += listView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /* 数据适配器 */
    private class DisasterPointSmallPicAdapter extends BaseAdapter {
        /**
         * Backed by the same list that LoadDisasterDetail fills after calling setAdapter, so rows
         * added there are what getCount and getView see.
         */
        private List<DisasterPointSmallPic> mData;//定义数据。
        public DisasterPointSmallPicAdapter(List<DisasterPointSmallPic> data){//通过构造方法将数据传输进来。
            mData = data;
        }
        @Override
        public int getCount() {
            return mData.size();//返回数据的数量。
        }
        @Override
        public Object getItem(int i) {
            return mData.get(i);//返回指定位置的数据。
        }
        @Override
        public long getItemId(int i) {
            return i;//返回i的值就可以了。
        }
        /**
         * A new row view is inflated on every call; the recycled view argument is ignored.
         */
        @Override
        public View getView(final int i2, View view, ViewGroup viewGroup) {

            final DisasterPointSmallPic disasterPointSmallPic = mData.get(i2);
            View itemView = View.inflate(DisasterPositionActivity.this, R.layout.item_disasterpointsmallpic, null);
            Resources res = getResources();

            ((ImageView)itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setImageBitmap(disasterPointSmallPic.smallimgPic1);
            ((ImageView)itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row i2 holds images 2·i2 and 2·i2 + 1, so the left image maps to the even
                    // flat index; for example, row 1 left is 2 and row 1 right is 3.
                    showDisDisasterPointLargetPic(mData.get(i2).geoNo, i2 * 2);
                }
            });

            ((ImageView)itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setImageBitmap(disasterPointSmallPic.smallimgPic2);
            ((ImageView)itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDisDisasterPointLargetPic(mData.get(i2).geoNo, i2 * 2 + 1);
                }
            });

            return itemView;//返回的数据就是itemView。
        }

        /**
         * Appends to the shared list and asks the list view to redraw.
         */
        public void addNewData(List<DisasterPointSmallPic> newData){//这个方法方便listview的自增。
            mData.addAll(newData);//将新的数据添加到尾部。
            notifyDataSetChanged();//刷新界面。
        }
    }

    /* 弹出提示框 */
    protected void popuDialogMsg(Context context, View view) {
        // A full-width dialog anchored at the bottom of the screen with the slide animation style.
        // It is stored in mPopuDialog so that a view inside it can close it.
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window window = mPopuDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }

    /* 灾点小图 */
    public class DisasterPointSmallPic{
        /**
         * One list row: the hazard point number used for the full-size request and up to two
         * thumbnails. smallimgPic2 stays null for the last row when the image count is odd, and
         * either bitmap stays null when its download fails.
         */
        public String geoNo = "";
        public Bitmap smallimgPic1 = null;
        public Bitmap smallimgPic2 = null;
    }
}
