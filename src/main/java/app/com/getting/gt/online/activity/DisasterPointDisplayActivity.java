/*
 * Shows a full-screen map of hazard points, typhoon tracks, a county outline and nearby emergency
 * shelters, and builds a detail pop-up for a tapped marker. onCreate wires the buttons and map
 * listeners, starts background requests and queues drawing messages. Requests hand mHandler and an
 * operation code to GetRestfulServiceThread, and the handler branch for that code parses the reply
 * on the main looper. A tapped marker is identified by the JSON keys it carries, and that choice
 * is stored in mShowInfoWindowType. getInfoWindow reads it to pick a layout, and picture lists
 * fetched after the tap reopen the window so it rebuilds with thumbnails.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.SharedPreferConfig;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects ConstantDefine._transJSONArray to be set before launch: onCreate reads its length for
 * the title, and the hazard-drawing branch of mHandler plots every row in it.
 */
public  class DisasterPointDisplayActivity extends   AppCompatActivity {

    /**
     * Message code for moving the camera to fit a LatLngBounds.Builder carried in msg.obj.
     * FullMap, locateTyphoonPath and the full-map button all send it.
     */
    private final int mSetMapCustomFullOperate=1;

    /**
     * The codes below are distinct 'what' values. The same code goes out with a request and
     * selects the matching branch in mHandler when the reply comes back, so each one must stay
     * unique, including against mSetMapCustomFullOperate.
     */
    private  final int mGetDisasterPointSmallImgOperate=10;
    private  final int mGetDisasterPointLargeImgOperate=20;
    private  final int mGetTyphoonPathOperate=30;
    private  final int mDrawCountyBorderOperate=40;
    private  final int mDrawDisasterPointListOperate=50;

    /**
     * Shelter media and shelter list codes, handled by their own branches in mHandler like the
     * hazard and typhoon codes above.
     */
    private  final  int mGetEmergencyShelterMediaOperate=60;
    private  final int mGetEmergencyShelterListOperate=70;

    private MapView mMapView = null;
    private AMap mMap = null;

    /**
     * Helper shared by the shelter thumbnail threads and the shelter list height; built with this
     * activity at construction.
     */
    AppFunction mAppFunction=new AppFunction(this);
    /**
     * Starts navigation to a shelter from the guide buttons in the hazard and shelter windows.
     */
    GuideToMap mGuideToMap=new GuideToMap();

    /**
     * Markers for every hazard point. They are rebuilt on each hazard draw, and the full-map
     * button fits the camera to their positions.
     */
    protected ArrayList<Marker> mDisasterPoints =null;
    /**
     * Typhoon rows from the last typhoon reply. They stay null until it is handled and are read by
     * the typhoon picker and locateTyphoonPath.
     */
    protected JSONArray  mTyphoonPathJSONArray =null;

    /**
     * Shelter rows, taken from the cached reply in onCreate when it is recent enough, or else from
     * the network. displayNearEmergencyShelter searches it.
     */
    protected JSONArray mEmergencyShelterJSONArray=null;
    ArrayList<Marker> mDisplayEmergencyShelter=null; //地图上显示的最近的三个应急避难所

    /**
     * Circles around the tapped typhoon position. They are cleared and refilled each time a
     * typhoon window is built, so at most one set shows.
     */
    protected ArrayList<Circle>mTyphoonPathRange=null;
    /**
     * The four rings around the tapped hazard point, removed before a new set is drawn.
     */
    protected  ArrayList<Circle>mDisasterRange=null;

    /**
     * Current base-map style, cycled 1, 2, 3 by the map-type button.
     */
    protected  int mMapType=1;
    protected  int mZoomFullType=0; //0-定位当前城市,1-定位地图全部点位
    /**
     * The latest navigation-choice dialog. Each tap on the hazard guide button replaces it with a
     * new one.
     */
    protected Dialog mPopuDialog = null;

    /**
     * Set once the typhoon reply has been handled, even when it failed. The hazard-drawing branch
     * checks it before closing the progress dialog.
     */
    Boolean mIsLoadTyphoonPath = false;

    Boolean mDisasterPointIsLoadFinishLargetImg=false; //加载隐患点大图数据是否完成
    Boolean mIsLoadFinishLargetImg=false; //加载应急避难所大图数据是否完成

    /**
     * Written by the marker click listener before showInfoWindow, so getInfoWindow knows which
     * layout to inflate.
     */
    int mShowInfoWindowType=0; //0-初始化，1-隐患点，2-台风路径，3-应急避难所

    /**
     * Intent last sent to ViewPagerActivity; onActivityResult clears it.
     */
    Intent mIntent=null;

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Marker whose window getInfoWindow built last. A map tap hides it, and the navigation popup
     * reads its position.
     */
    Marker mCurrentMarker;

    /**
     * Picture rows for the tapped hazard point. They are reset to null on each hazard tap and
     * filled when the small-image reply arrives.
     */
    JSONArray mDisasterPointSmallPicJsonArray;
    /**
     * Marker whose pictures are being fetched. The media and small-image branches call
     * showInfoWindow on it again after parsing.
     */
    Marker mClickMarker;

    /**
     * Completion flags for the two thumbnail downloads of one hazard picture row. The window
     * builder spins until both are true, and volatile makes each worker thread's write visible to
     * the waiting thread.
     */
    volatile Boolean mGetDisasterPointSmallPic1=false;
    volatile Boolean mGetDisasterPointSmallPic2=false;

    TextView mTitle;

    /**
     * Position of the tapped hazard thumbnail, passed to ViewPagerActivity as the start index once
     * the large list arrives.
     */
    int mDisasterPointClickImgIndex =0;

    /**
     * Media rows for the tapped shelter. They are reset on tap and filled by the media reply;
     * thumbnails read SmallUrl and the viewer reads LargeUrl.
     */
    JSONArray mEmergencyShelterPicJsonArray;
    /**
     * Same two-flag wait as the hazard thumbnails, for one row of shelter pictures.
     */
    private volatile Boolean mGetSmallPic1 = false;
    private volatile Boolean mGetSmallPic2 = false;
    int mClickImgIndex = 0;

    /**
     * Compared with AMapUtils.calculateLineDistance results in metres, so 10*1000 is the 10 km
     * radius.
     */
    private double mDisplayEmergencyDistince=10*1000; //10公里以内的避难所

    /**
     * Order matters here. The map and its listeners are set up before FullMap queues a camera
     * message, and the shelter cache is checked before deciding whether to fetch shelters. The
     * county-border message is queued ahead of the hazard message, so the outline is drawn first.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_point_display);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //设置屏幕不旋转

        // Status-bar colouring needs API 21; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            win.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //获取地图控件引用,只是显示地址点，不需要保存实例
        mMapView = findViewById(R.id.map);
        // Passing null restores no earlier map state, in line with the comment above.
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        //隐藏缩放控件
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // The click listener decides the window type and the adapter builds the view. Both are
        // attached before any marker exists.
        mMap.setOnMarkerClickListener(markerClickListener);
        mMap.setInfoWindowAdapter(infoWindowAdapter);
        //用于隐藏信息窗口
        mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Tapping empty map closes the open window and forgets the marker, so the next
                // window starts fresh.
                if  (mCurrentMarker!=null){
                    mCurrentMarker.hideInfoWindow(); //隐藏窗口
                    mCurrentMarker=null;
                }
            }
        });
        // setMyLocationEnabled is only called from locatePos, so this listener is tied to the
        // locate button.
        mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
        // Queues a camera fit to the user's region; mHandler runs it after onCreate returns.
        FullMap();  //定位到当前区域
        mMap.setTrafficEnabled(true);// 显示地图实时交通图层

        mTitle= findViewById(R.id.textview_title);
        // The title count comes from the shared hazard array, which must be non-null by now.
        mTitle.setText("隐患点("+String.valueOf(ConstantDefine._transJSONArray.length())+")");

        //切换地图
        Button btnSwitchMapType= findViewById(R.id.button_disasterSwitchMapType);
        btnSwitchMapType.setOnClickListener(onSwitchMapTypeClickListener);

        //切换全图
        Button btnSwitchFullMap= findViewById(R.id.button_disasterSwitchFullMap);
        btnSwitchFullMap.setOnClickListener(onSwitchFullMapClickListener);

        //定位当前
        Button btnLocatePos= findViewById(R.id.button_disasterLocatePos);
        btnLocatePos.setOnClickListener(onLocatePosClickListener);

        Button cancel_btn = findViewById(R.id.button_close);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        //定位台风位置
        Button btnTyphoonPath= findViewById(R.id.button_visabletyphoonpath);
        btnTyphoonPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Collects typhoon names. Before the typhoon reply the array is null, the
                // exception is caught and the list stays empty.
                List<String> listData=new ArrayList<String>();
                try {
                    for(int i=0;i<mTyphoonPathJSONArray.length();i++) {
                        listData.add(mTyphoonPathJSONArray.getJSONObject(i).getString("Name"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // With two or more typhoons the user picks one name, or the last entry, which
                // stands for all of them. With one or none, the empty name makes locateTyphoonPath
                // include every typhoon.
                if (listData.size()>1){
                    AlertDialog.Builder builder =new AlertDialog.Builder(DisasterPointDisplayActivity.this);
                    builder.setIcon(R.drawable.typhooncurrentpos);
                    builder.setTitle("选择定位台风");

                    // Appended after the names so it is always the last choice; locateTyphoonPath
                    // treats this label as every typhoon.
                    listData.add("全部");
                    // setItems needs an array, and 'which' indexes it, so names[which] is the
                    // chosen label.
                    final String[] names = new String[listData.size()];
                    for(int i=0;i<listData.size();i++) {
                        names[i]=listData.get(i);
                    }

                    builder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //定位台风位置
                            locateTyphoonPath(names[which]);
                        }
                    });
                    builder.show();

                }else{
                    //定位台风位置
                    locateTyphoonPath("");
                }
            }
        });

        //请求定位权限
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, 1);

        // The typhoon branch of mHandler closes this dialog. The hazard branch also closes it, but
        // only once the typhoon reply has been handled.
        mLoadDataProgress=new LoadDataProgress(this,this,"正在加载数据，请稍候");
        mLoadDataProgress.showProgress();

        // These lists are created before the queued draw messages run, so the handler finds them
        // non-null.
        mDisasterPoints =new ArrayList<Marker>();
        mTyphoonPathRange =new ArrayList<Circle>();
        mDisasterRange=new ArrayList<Circle>();

        mDisplayEmergencyShelter=new ArrayList<Marker>();
        //一个月内保存的避难所数据直接使用，否则重新获取
        String emergencysaveDate="";
        try {
            emergencysaveDate= SharedPreferConfig.GetEmergencySaveDate(this);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date lastDate = format.parse(emergencysaveDate);
            Date todayDate = Calendar.getInstance().getTime();
            long diff1 = todayDate.getTime()-lastDate.getTime();
            // 31 days is 2,678,400,000 ms and 31*12 days is 32,140,800,000 ms. Both branches are
            // empty, so a cache older than 31 days leaves the array null and causes a fetch.
            // Example: a cache saved 40 days ago takes the second branch.
            if(diff1>86400000L*31*12){
                //超过一年重新获取

            }else if (diff1>86400000L*31){
                //超过一月重新获取

            }else{
                // Within 31 days the cached reply is parsed again. An empty row list is treated as
                // missing, so the fetch below still happens.
                String emergencyJsonString=SharedPreferConfig.GetEmergencyJsonString(this);

                JSONObject jsonObject = new JSONObject(emergencyJsonString);
                JSONArray  jsonArray = jsonObject.getJSONArray("EmergencyShelterRows");
                if(jsonArray.length()>0){
                    mEmergencyShelterJSONArray=jsonArray;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The region filter takes the first four characters of the user region ID. The
        // shelter-list branch of mHandler stores the reply and caches it for the check above.
        if (mEmergencyShelterJSONArray==null){
            GetInterfaceData(mGetEmergencyShelterListOperate,String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s",ConstantDefine._userRegionID.substring(0,4)));
        }

        // Requests the first page of up to 100 valid typhoon paths. The reply draws the tracks and
        // can reveal the typhoon button.
        GetInterfaceData(mGetTyphoonPathOperate,String.format("http://203.0.113.10:8071/CloudService/GetTyphoonPathPageList?id=YOUR_SERVICE_ID&valid=true&page=%s&perpagecount=%s","1","100"));

        // Drawing goes through the handler, so it runs after onCreate returns, in queue order:
        // county outline first, then hazard points.
        Message msgCounty = mHandler.obtainMessage();
        msgCounty.what = mDrawCountyBorderOperate;
        msgCounty.obj = "";
        mHandler. sendMessage(msgCounty);

        Message msga = mHandler.obtainMessage();
        msga.what = mDrawDisasterPointListOperate;
        msga.obj = "";
        // arg1 of 0 marks success; the hazard branch treats a negative arg1 as a failed load.
        msga.arg1=0;
        mHandler.sendMessage(msga);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时必须调用mMapView.onDestroy()
        mMapView.onDestroy();

        mMap =null;
        mMapView = null;
        mDisasterPoints =null;
        // The shared hazard array is cleared, so a new instance needs it filled again before its
        // onCreate reads the length.
        ConstantDefine._transJSONArray=null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时必须调用mMapView.onResume ()
        mMapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时必须调用mMapView.onPause ()
        mMapView.onPause();
    }

    // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both startActivityForResult calls open ViewPagerActivity with request 19. On return,
        // only the stored intent is dropped.
        mIntent=null;
    }

    //定位当天台风位置
    private void locateTyphoonPath(String strTyphoonName) {

        // Builds one set of bounds over the observed and forecast points of the chosen typhoons
        // and hands it to mHandler for the camera move. Both position arrays are parsed for each
        // typhoon before the name test, so a malformed row in any typhoon stops the loop and shows
        // the toast.
        try {
            LatLngBounds.Builder b = LatLngBounds.builder();
            for(int i=0;i<mTyphoonPathJSONArray.length();i++){

                JSONObject jsonObject=mTyphoonPathJSONArray.getJSONObject(i);
                JSONArray PositionRowsJsonArray=new JSONArray(jsonObject.getString("PositionRows"));
                JSONArray ForecastPositionRowsJsonArray=new JSONArray(jsonObject.getString("ForecastPositionRows"));
                // A typhoon matches when the label is the all-typhoons entry, the label is empty,
                // or the label ends with its Name.
                if (strTyphoonName.equals("全部") || strTyphoonName.length()<1 || strTyphoonName.endsWith(jsonObject.getString("Name"))) {

                    for (int k = 0; k < PositionRowsJsonArray.length(); k++) {
                        JSONObject positionJSONObject = PositionRowsJsonArray.getJSONObject(k);
                        double _longitude = positionJSONObject.getDouble("Longitude");
                        double _latitude = positionJSONObject.getDouble("Latitude");

                        // gps84_To_Gcj02 takes latitude then longitude, and its result is read as
                        // latitude at 0 and longitude at 1. This is the same reading used for the
                        // drawn markers, so the bounds line up with them.
                        double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(_latitude, _longitude);
                        b.include(new LatLng(LoLa[0], LoLa[1]));
                    }
                    for (int j = 0; j < ForecastPositionRowsJsonArray.length(); j++) {
                        // ForecastPositionRows is an array of arrays, one inner list per forecast
                        // series, and every point of every series is included.
                        JSONArray ForecastRowsJsonArray = ForecastPositionRowsJsonArray.getJSONArray(j);
                        for (int k = 0; k < ForecastRowsJsonArray.length(); k++) {
                            JSONObject forecastJSONObject = ForecastRowsJsonArray.getJSONObject(k);
                            double _longitude = forecastJSONObject.getDouble("Longitude");
                            double _latitude = forecastJSONObject.getDouble("Latitude");

                            double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(_latitude, _longitude);
                            b.include(new LatLng(LoLa[0], LoLa[1]));
                        }
                    }
                }
            }
            // Sent even when no typhoon matched the label. The camera moves when the main looper
            // handles the message.
            Message msg = mHandler.obtainMessage();
            msg.what = mSetMapCustomFullOperate;
            msg.obj = b;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            // Any parse failure ends here, including the null array before the typhoon reply.
            Toast.makeText(this,"读取台风信息失败", Toast.LENGTH_SHORT).show();
        }
    }

    //定位地图
    private void FullMap(){

        // Looks for the first defaultLoLa row whose code starts with the first six characters of
        // the user region ID. It fits the camera to the two corner points in that row: column 2
        // with column 1, and column 4 with column 3, each read as latitude then longitude. When no
        // row matches, nothing is sent and the camera stays where it is.
        LatLngBounds.Builder b = LatLngBounds.builder();
        for(int i=0;i<GuestInfoDefine.defaultLoLa.length;i++){

            if (GuestInfoDefine.defaultLoLa[i][0].startsWith(ConstantDefine._userRegionID.substring(0,6))){

                b.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]),Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                b.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]),Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));

                Message message = mHandler.obtainMessage();
                message.what = mSetMapCustomFullOperate;
                message.obj = b;
                mHandler.sendMessage(message);
                // Only the first matching row is used.
                break;
            }
        }
    }
    //定位当前位置
    private void locatePos(){
        // Sets up a one-time my-location display with a custom icon and an invisible accuracy
        // circle, then turns it on. The fix is delivered to onMyLocationChangeListener, which
        // stores it and moves the camera.
        MyLocationStyle myLocationStyle=new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);// 只定位一次
        // Alpha 0 on both stroke and fill hides the accuracy ring, leaving just the icon.
        myLocationStyle.strokeColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        myLocationStyle.radiusFillColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        BitmapDescriptor bitmapDescriptor =  BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.locateflag));
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mMap.setMyLocationStyle(myLocationStyle);

        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        mMap.setMyLocationEnabled(true);
    }

    /**
     * 显示最近的三个紧急避难所
     */
    private Object[][] displayNearEmergencyShelter(double Lon, double Lat){

        // Returns the shelters within mDisplayEmergencyDistince of the given point, nearest first,
        // and replaces the shelter markers on the map with the nearest three. The array has one
        // row per shelter in range, holding the JSON object and its distance in metres, but only
        // the first three rows are written. With a non-positive coordinate or no shelter list, the
        // search is skipped and an empty array comes back, though the old markers are still
        // removed.
        List<JSONObject> list=new ArrayList<JSONObject>();
        List<Double> listDistance=new ArrayList<Double>();

        // A zero or negative coordinate skips the search; a null shelter list throws inside the
        // try and is caught.
        if (Lon>0 && Lat>0){
            try {
                for (int i = 0; i < mEmergencyShelterJSONArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) mEmergencyShelterJSONArray.get(i);
                    // The local names are the reverse of the keys: Longitude holds La and Latitude
                    // holds Lo. The LatLng below therefore receives La then Lo, compared against
                    // the caller's Lat then Lon.
                    double Longitude = (float) jsonObject.getDouble("La");
                    double Latitude = (float) jsonObject.getDouble("Lo");

                    // Distances use the stored values directly and are in metres.
                    double distance = AMapUtils.calculateLineDistance(new LatLng(Longitude, Latitude), new LatLng(Lat, Lon));
                    if (distance<=mDisplayEmergencyDistince) {
                        list.add(jsonObject);
                        listDistance.add(distance);
                    }
                }
                //按距离从小到大排序
                for (int i = 0; i < list.size()-1; i++) {

                    for (int j = i+1; j < list.size(); j++) {

                        if (listDistance.get(i)>listDistance.get(j)){
                            JSONObject strTemP=list.get(i);

                            double dTemP=listDistance.get(i);
                            list.set(i,list.get(j));
                            listDistance.set(i,listDistance.get(j));
                            list.set(j,strTemP);
                            listDistance.set(j,dTemP);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        //清除地图上的最近三个应急避难所
        for (int i=0;i< mDisplayEmergencyShelter.size();i++){
            mDisplayEmergencyShelter.get(i).remove();
        }

        // Sized by every shelter in range; rows after the third are never written and stay null.
        Object[][] result = new Object[list.size()][2];

        // i<=2 limits the markers and filled rows to three.
        for (int i = 0; i < list.size() && i<=2; i++) {
            JSONObject jsonObject = null;
            try {
                jsonObject = list.get(i);

                // The marker position comes from La and Lo parsed as strings and passed through
                // gps84_To_Gcj02, the same as the hazard markers.
                double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(Double.parseDouble(jsonObject.getString("La")), Double.parseDouble(jsonObject.getString("Lo")));
                Map<Object, Object> objectMap = new HashMap<Object, Object>();
                objectMap.put("EmergencyShelter", jsonObject);

                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(CommonFunction.decodeRawBitmap(getResources(), R.drawable.emergencyshelter));
                final MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.icon(bitmapDescriptor).position(new LatLng(LoLa[0], LoLa[1]));

                Marker marker = mMap.addMarker(markerOptions);
                // The shelter JSON rides on the marker. When tapped, its ID key sends it down the
                // shelter path of the click listener.
                marker.setObject(jsonObject);
                marker.setVisible(true);
                mDisplayEmergencyShelter.add(marker);

                result[i][0] = jsonObject;
                // The distance stays a Double; the hazard window reads it back through toString.
                result[i][1] = listDistance.get(i);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return result;
    }

    //调用接口获取数据
    protected void GetInterfaceData(int mHandlerWhat ,String strUrl) {
        // 创建网络请求的线程并启动
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, mHandlerWhat,strUrl));
        // Each call runs its request on a new thread. Because the threads are separate, replies
        // can reach mHandler in any order.
        thread.start();
    }

    //定位变化回调
    @SuppressLint("HandlerLeak")
    AMap.OnMyLocationChangeListener onMyLocationChangeListener = new AMap.OnMyLocationChangeListener() {
        // Stores a valid fix in the shared ConstantDefine coordinates, which every window uses for
        // its distance line, and centres the camera there at zoom 16.
        @Override
        public void onMyLocationChange(Location location) {
            final Double _longitude = location.getLongitude();
            final Double _latitude = location.getLatitude();

            // Both values must be positive; a zero or negative value shows the failure toast and
            // leaves the stored coordinates unchanged.
            if (_longitude>0 && _latitude>0){

                ConstantDefine._longitude=_longitude;
                ConstantDefine._latitude=_latitude;

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude, _longitude), 16));
            }else{
                Toast.makeText(DisasterPointDisplayActivity.this,"获取定位信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    //切换地图
    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cycles 1→2→3→1: normal with traffic, satellite without traffic, satellite with
            // traffic. Example: at 3 a press gives 4, which wraps to 1.
            mMapType++;
            if (mMapType>3){
                mMapType=1;
            }

            switch (mMapType){
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                    mMap.setTrafficEnabled(true);// 显示实时交通图层
                    break;
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                    mMap.setTrafficEnabled(false);// 不显示实时交通图层
                    break;
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                    mMap.setTrafficEnabled(true);// 显示实时交通图层
                    break;
            }
        }
    };

    //切换全图
    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles between 0, the user's region from FullMap, and 1, the bounds of every hazard
            // marker.
            mZoomFullType++;
            if (mZoomFullType>1){
                mZoomFullType=0;
            }

            //定位到全部点
            LatLngBounds.Builder b =LatLngBounds.builder();
            if (mZoomFullType==0){
                FullMap();

            }else{
                // pos_count ends equal to the marker count. With no markers the region view is
                // used instead, so an empty bounds is never sent from here.
                int pos_count=0;
                for (int i=0;i< mDisasterPoints.size();i++){
                    pos_count++;
                    b.include(mDisasterPoints.get(i).getPosition());
                }

                if (pos_count>0){
                    Message msg = mHandler.obtainMessage();
                    msg.what = mSetMapCustomFullOperate;
                    msg.obj = b;
                    mHandler.sendMessage(msg);
                }else{
                    FullMap();
                }
            }
        }
    };

    //定位当前
    View.OnClickListener onLocatePosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            locatePos();
        }
    };

    //点击事件
    AMap.OnMarkerClickListener markerClickListener =new  AMap.OnMarkerClickListener(){
        // Works out what was tapped from the JSON on the marker. A 12-character GNo marks a hazard
        // point. When GNo is missing, getString throws, and the WindGrade and ID tries run in turn
        // for typhoon and shelter markers.
        @Override
        public boolean onMarkerClick(final Marker marker) {

            // Reset first, so a tap that matches nothing leaves 0 and does not reuse the previous
            // layout.
            mShowInfoWindowType=0;

            try {
                JSONObject jsonObject= (JSONObject) marker.getObject();
                // A missing GNo throws into the catch below. A hazard GNo of any other length does
                // nothing, and the tap is still consumed.
                String strGNo = jsonObject.getString("GNo").trim();
                if (strGNo.length()==12){ //过滤台风标志

                    mClickMarker=marker;
                    // Cleared so the window built just below shows no stale pictures. The
                    // small-image reply fills it and reopens the window.
                    mDisasterPointSmallPicJsonArray=null;

                    //加载隐患点小图
                    String strUrl = String.format(ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL,CommonFunction.EncryptLoginID(),strGNo);

                    GetInterfaceData(mGetDisasterPointSmallImgOperate,strUrl);

                    //marker所在经纬度显示在地图正中位置
                    int tmpHeight = getResources().getDisplayMetrics().heightPixels;
                    // Moves the camera centre north of the marker, so the marker sits below centre
                    // with room for the window above it. Example: a 1920 px tall screen gives
                    // 1920/70000 ≈ 0.0274 degrees of latitude at zoom 14.
                    double offset= Double.valueOf(tmpHeight)/Double.valueOf(70000);
                    LatLng _newMarkerLonLat=new LatLng(marker.getPosition().latitude+offset,marker.getPosition().longitude);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_newMarkerLonLat, 14));
                    //清除隐患范围，如有
                    for (int i=0;i< mDisasterRange.size();i++){
                        mDisasterRange.get(i).remove();
                    }
                    mDisasterRange=new ArrayList<Circle>();

                    //显示隐患点范围
                    Circle circle1 = mMap.addCircle(new CircleOptions()
                            .center(marker.getPosition())
                            .radius(100)
                            .fillColor(Color.argb(0, 0, 0, 0))
                            .strokeColor(Color.argb(255, 255, 0, 0))
                            .strokeWidth(3));
                    mDisasterRange.add(circle1);

                    Circle circle2 = mMap.addCircle(new CircleOptions()
                            .center(marker.getPosition())
                            .radius(200)
                            .fillColor(Color.argb(0, 0, 0, 0))
                            .strokeColor(Color.argb(255, 255, 0, 0))
                            .strokeWidth(3));
                    mDisasterRange.add(circle2);

                    Circle circle3 = mMap.addCircle(new CircleOptions()
                            .center(marker.getPosition())
                            .radius(500)
                            .fillColor(Color.argb(0, 0, 0, 0))
                            .strokeColor(Color.argb(255, 255, 0, 0))
                            .strokeWidth(3));
                    mDisasterRange.add(circle3);

                    Circle circle4 = mMap.addCircle(new CircleOptions()
                            .center(marker.getPosition())
                            .radius(1000)
                            .fillColor(Color.argb(0, 0, 0, 0))
                            .strokeColor(Color.argb(255, 255, 0, 0))
                            .strokeWidth(3));
                    mDisasterRange.add(circle4);

                    // Set before showInfoWindow, which calls getInfoWindow, so the hazard layout
                    // is chosen.
                    mShowInfoWindowType=1;

                    // Title and snippet are blanked; the view from getInfoWindow supplies all the
                    // content.
                    marker.setSnippet("");
                    marker.setTitle("");
                    //显示信息窗口
                    marker.showInfoWindow();
                }
            } catch (Exception e) {
                e.printStackTrace();

                // A marker whose JSON lacks WindGrade throws here. The shelter try below runs
                // whether or not this one succeeds.
                try {
                    JSONObject jsonObject= (JSONObject) marker.getObject();
                    String windgrade = jsonObject.getString("WindGrade").trim();


                    mClickMarker=marker;
                    //marker所在经纬度显示在地图正中位置
                    int tmpHeight = getResources().getDisplayMetrics().heightPixels;
                    // Example: a 1776 px tall screen gives 1776/1776 = 1.0, plus 1.5, so the
                    // centre sits 2.5 degrees north of the marker at zoom 7.
                    double offset= Double.valueOf(tmpHeight)/Double.valueOf(1776);
                    LatLng _newMarkerLonLat=new LatLng(marker.getPosition().latitude+offset+1.5,marker.getPosition().longitude);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_newMarkerLonLat, 7));

                    mShowInfoWindowType=2;

                    marker.setSnippet("");
                    marker.setTitle("");
                    //显示信息窗口
                    marker.showInfoWindow();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs for every marker that reached this catch, even after a typhoon match; JSON
                // without ID throws and is ignored.
                try {
                    JSONObject jsonObject= (JSONObject) marker.getObject();
                    String ID = jsonObject.getString("ID").trim();

                    // The shelter window is not shown here. The media branch of mHandler calls
                    // showInfoWindow once the reply arrives, whether or not it parses.
                    if (ID.length()>0){

                        mClickMarker=marker;
                        mEmergencyShelterPicJsonArray=null;

                        String strUrl = String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterMediaList?id=YOUR_SERVICE_ID&shelterid=%s", ID);
                        GetInterfaceData(mGetEmergencyShelterMediaOperate,strUrl);

                        //marker所在经纬度显示在地图正中位置
                        int tmpHeight = getResources().getDisplayMetrics().heightPixels;
                        // Example: a 1776 px tall screen gives 1776/17760 = 0.1 degrees north of
                        // the marker at zoom 12.
                        double offset= Double.valueOf(tmpHeight)/Double.valueOf(17760);
                        LatLng _newMarkerLonLat=new LatLng(marker.getPosition().latitude+offset,marker.getPosition().longitude);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(_newMarkerLonLat, 12));

                        // Set now and read later, when the media reply reopens the window.
                        mShowInfoWindowType=3;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return true; //返回true,就不会执行默认处理
        }
    };

    /**
     * Builds the whole pop-up for a tapped marker; getInfoContents below returns null.
     */
    AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter(){

        // Picks the layout from mShowInfoWindowType. 1 gives hazard details with the nearest
        // shelters and thumbnails, 2 gives a typhoon position with its wind circles, and 3 gives
        // shelter details with thumbnails; any other value returns null. Every call inflates a new
        // view, so a reopen after a picture reply rebuilds the window from the current fields.
        @SuppressLint("SetTextI18n")
        @Override
        public View getInfoWindow(final Marker marker) {
            View infoWindow = null;


            // Recorded so a map tap can hide this window and the guide popup can read its
            // position.
            mCurrentMarker=marker;

            if (mShowInfoWindowType==1) { //隐患点
                infoWindow = LayoutInflater.from(DisasterPointDisplayActivity.this).inflate(
                        R.layout.infowindow_disaster_dispointinfo, null);

                try {
                    final JSONObject jsonObject = (JSONObject) marker.getObject();
                    // These are the raw La and Lo values, later passed to
                    // displayNearEmergencyShelter as longitude then latitude.
                    final double[] LoLa = {jsonObject.getDouble("La"), jsonObject.getDouble("Lo")};

                    final String GNo = jsonObject.getString("GNo");

                    TextView textview_disaster_infotitle = infoWindow.findViewById(R.id.text_disaster_infotitle);
                    textview_disaster_infotitle.setText("隐患点：" + GNo);

                    TextView text_disaster_disastername = infoWindow.findViewById(R.id.text_disaster_disastername);
                    text_disaster_disastername.setText(jsonObject.getString("Name"));

                    String strLocatioin = jsonObject.getString("BelongCounty") + jsonObject.getString("BelongTown") + jsonObject.getString("Location");
                    // Example: a 25-character place becomes its first 18 characters plus two dots,
                    // 20 in all.
                    if (strLocatioin.length() > 20) {
                        strLocatioin = strLocatioin.substring(0, 18) + "..";
                    }
                    TextView text_disaster_location = infoWindow.findViewById(R.id.text_disaster_location);
                    text_disaster_location.setText(strLocatioin);

                    String strDistance = "无法获取";
                    // Needs a fix stored by onMyLocationChangeListener. Below 1000 m it shows
                    // whole metres, and otherwise kilometres to two places. Example: 1234.5 m
                    // shows as 1.23 and 999.9 m as 999.
                    if (ConstantDefine._latitude > 0 && ConstantDefine._longitude > 0) {
                        float distance = AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                        if (distance < 1000) {
                            strDistance = String.valueOf((int) distance) + "米";
                        } else {
                            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                            strDistance = df.format(distance / 1000) + "千米";
                        }
                    }
                    TextView text_disaster_distance = infoWindow.findViewById(R.id.text_disaster_distance);
                    text_disaster_distance.setText(strDistance);

                    String strSCName = jsonObject.getString("SCName"); //指定防治责任人
                    // The mobile number is preferred and the landline is the fallback. The number
                    // is appended to the name only when one exists.
                    String strSCTel = jsonObject.getString("SCMobile").trim(); //指定防治责任人电话
                    if (strSCTel.length() < 1) {
                        strSCTel = jsonObject.getString("SCTel").trim();
                    }

                    if (strSCTel.length() > 0) {
                        strSCName = strSCName + "：" + strSCTel;
                    }
                    TextView text_disaster_scname = infoWindow.findViewById(R.id.text_disaster_scname);
                    text_disaster_scname.setText(strSCName);

                    // Without a number the icon stays in the layout but becomes invisible. With
                    // one, its picture shows whether the number is a mobile or a landline.
                    if (strSCTel.length() < 1) {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_sctel);
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_sctel);
                        imageView.setVisibility(View.VISIBLE);

                        if (jsonObject.getString("SCMobile").trim().length() > 0) {
                            infoWindow.findViewById(R.id.imageview_disaster_sctel).setBackground(getDrawable(R.drawable.mobile));
                        } else {
                            infoWindow.findViewById(R.id.imageview_disaster_sctel).setBackground(getDrawable(R.drawable.tel));
                        }

                        // Copied into a final local so the click listener can capture it.
                        final String strSCTelCopy = strSCTel;
                        ImageView imageView_disaster_sctel = infoWindow.findViewById(R.id.imageview_disaster_sctel);
                        imageView_disaster_sctel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // ACTION_DIAL opens the dialler with the number filled in; the
                                // user still places the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + strSCTelCopy);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        });
                    }


                    // Same mobile-then-landline rule as above, for the monitoring contact.
                    String strSName = jsonObject.getString("SName"); //监测责任人
                    String strSTel = jsonObject.getString("SMobile").trim(); //监测责任人电话
                    if (strSTel.length() < 1) {
                        strSTel = jsonObject.getString("STel").trim();
                    }

                    if (strSTel.length() > 0) {
                        strSName = strSName + "：" + strSTel;
                    }
                    TextView text_disaster_sname = infoWindow.findViewById(R.id.text_disaster_sname);
                    text_disaster_sname.setText(strSName);

                    if (strSTel.length() < 1) {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_stel);
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_stel);
                        imageView.setVisibility(View.VISIBLE);

                        if (jsonObject.getString("SMobile").trim().length() > 0) {
                            infoWindow.findViewById(R.id.imageview_disaster_stel).setBackground(getDrawable(R.drawable.mobile));
                        } else {
                            infoWindow.findViewById(R.id.imageview_disaster_stel).setBackground(getDrawable(R.drawable.tel));
                        }

                        final String strSTelCopy = strSTel;
                        ImageView imageView_disaster_stel = infoWindow.findViewById(R.id.imageview_disaster_stel);
                        imageView_disaster_stel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + strSTelCopy);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        });
                    }

                    // Same rule again for the reporter, using ReportMobile first and ReportPhone
                    // second.
                    String strReportName = jsonObject.getString("ReportPerson");
                    String strReportTel = jsonObject.getString("ReportMobile").trim();
                    if (strReportTel.length() < 1) {
                        strReportTel = jsonObject.getString("ReportPhone").trim();
                    }

                    if (strReportTel.length() > 0) {
                        strReportName = strReportName + "：" + strReportTel;
                    }
                    TextView text_disaster_reportname = infoWindow.findViewById(R.id.text_disaster_reportname);
                    text_disaster_reportname.setText(strReportName);
                    if (strReportTel.length() < 1) {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_atel);
                        imageView.setVisibility(View.INVISIBLE);
                    } else {
                        ImageView imageView = infoWindow.findViewById(R.id.imageview_disaster_atel);
                        imageView.setVisibility(View.VISIBLE);

                        if (jsonObject.getString("ReportMobile").trim().length() > 0) {
                            infoWindow.findViewById(R.id.imageview_disaster_atel).setBackground(getDrawable(R.drawable.mobile));
                        } else {
                            infoWindow.findViewById(R.id.imageview_disaster_atel).setBackground(getDrawable(R.drawable.tel));
                        }

                        final String strReportTelCopy = strReportTel;
                        ImageView imageView_disaster_atel = infoWindow.findViewById(R.id.imageview_disaster_atel);
                        imageView_disaster_atel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + strReportTelCopy);
                                intent.setData(data);
                                startActivity(intent);
                            }
                        });
                    }


                    TextView text_disaster_reportway = infoWindow.findViewById(R.id.text_disaster_reportway);
                    text_disaster_reportway.setText(jsonObject.getString("ReportWay"));

                    TextView text_disaster_reportsignal = infoWindow.findViewById(R.id.text_disaster_reportsignal);
                    text_disaster_reportsignal.setText(jsonObject.getString("ReportSignal"));

                    TextView text_disaster_tpeople = infoWindow.findViewById(R.id.text_disaster_tpeople);
                    text_disaster_tpeople.setText(jsonObject.getString("TPeople") + "（人）");

                    TextView text_disaster_tproperty = infoWindow.findViewById(R.id.text_disaster_tproperty);
                    text_disaster_tproperty.setText(jsonObject.getString("TProperty") + "（万元）");

                    TextView text_disaster_dimgrade = infoWindow.findViewById(R.id.text_disaster_dimgrade);
                    text_disaster_dimgrade.setText(jsonObject.getString("DimGrade"));

                    String strDMLable = "未确定";
                    // Characters 6–7 of GNo pick the label for the size figure below, and any
                    // other code keeps the default label. The click listener only opens this
                    // layout for a 12-character GNo, so the substring is in range.
                    if (GNo.substring(6, 8).equals("00")) {
                        strDMLable = "隐患体积";
                    } else if (GNo.substring(6, 8).equals("01")) {
                        strDMLable = "滑坡体积";
                    } else if (GNo.substring(6, 8).equals("02")) {
                        strDMLable = "规模";
                    } else if (GNo.substring(6, 8).equals("03")) {
                        strDMLable = "冲出方量";
                    } else if (GNo.substring(6, 8).equals("04")) {
                        strDMLable = "单坑面积";
                    } else if (GNo.substring(6, 8).equals("05")) {
                        strDMLable = "单缝长度";
                    } else if (GNo.substring(6, 8).equals("06")) {
                        strDMLable = "沉降区面积";
                    }

                    TextView text_disaster_dmlable = infoWindow.findViewById(R.id.text_disaster_dmlable);
                    text_disaster_dmlable.setText(strDMLable + "：");

                    TextView text_disaster_dm = infoWindow.findViewById(R.id.text_disaster_dm);
                    text_disaster_dm.setText(jsonObject.getString("DisDn") + "（" + jsonObject.getString("DisDnUnit") + "）");

                    TextView text_disaster_supstatus = infoWindow.findViewById(R.id.text_disaster_supstatus);
                    text_disaster_supstatus.setText(jsonObject.getString("SupStatus"));

                    TextView text_disaster_dangrade = infoWindow.findViewById(R.id.text_disaster_dangrade);
                    text_disaster_dangrade.setText(jsonObject.getString("DanGrade"));

                    TextView text_disaster_distype = infoWindow.findViewById(R.id.text_disaster_distype);
                    text_disaster_distype.setText(jsonObject.getString("DisType"));

                    // The same two views show either the hazard flag or, when the flag is not '是',
                    // the occurrence time.
                    if (jsonObject.getString("IsDangerPoint").equals("是")) {
                        TextView text_disaster_ispointlable = infoWindow.findViewById(R.id.text_disaster_isdangerpointlabel);
                        text_disaster_ispointlable.setText("是否隐患点：");

                        TextView text_disaster_ispointhazards = infoWindow.findViewById(R.id.text_disaster_isdangerpoint);
                        text_disaster_ispointhazards.setText(jsonObject.getString("IsDangerPoint"));
                    } else {
                        String strDate = "调查未确定";
                        String tempOTime = jsonObject.getString("OTime");
                        // Fewer than ten characters, or a year of 1900, keeps the default text.
                        if (tempOTime.trim().length() < 10 || tempOTime.startsWith("1900")) {
                            strDate = "调查未确定";
                        } else {
                            // Fixed offsets assume a yyyy-MM-dd HH:mm layout: year at 0–3, month
                            // 5–6, day 8–9, hour 11–12 and minute 14–15. Hour and minute are read
                            // only when the string is longer than 16 characters.
                            String tempYear = tempOTime.substring(0, 4);
                            String tempMonth = tempOTime.substring(5, 7);
                            String tempDay = tempOTime.substring(8, 10);

                            String tempHour = "";
                            String tempM = "";
                            if (tempOTime.length() > 16) {
                                tempHour = tempOTime.substring(11, 13);
                                tempM = tempOTime.substring(14, 16);

                                // A zero hour or minute is dropped before the tail is rebuilt.
                                // 08:30 gives 08时30分 and 08:00 gives 08时. 00:30 gives 00时30分
                                // through the else branch, and 00:00 leaves only the date.
                                if (tempHour.equals("00")) {
                                    tempHour = "";
                                }
                                if (tempM.equals("00")) {
                                    tempM = "";
                                }
                            }
                            strDate = tempYear + "年" + tempMonth + "月" + tempDay + "日";
                            if (tempHour.length() > 0) {
                                strDate = strDate + tempHour + "时";
                                if (tempM.length() > 0) {
                                    strDate = strDate + tempM + "分";
                                }
                            } else {
                                if (tempM.length() > 0) {
                                    strDate = strDate + "00" + "时" + tempM + "分";
                                }
                            }
                        }

                        TextView text_disaster_ispointlable = infoWindow.findViewById(R.id.text_disaster_isdangerpointlabel);
                        text_disaster_ispointlable.setText("发灾时间：");

                        TextView text_disaster_ispointhazards = infoWindow.findViewById(R.id.text_disaster_isdangerpoint);
                        text_disaster_ispointhazards.setText(strDate);
                    }

                    TextView text_disaster_disgrade = infoWindow.findViewById(R.id.text_disaster_disgrade);
                    text_disaster_disgrade.setText(jsonObject.getString("DisGrade"));

                    TextView text_disaster_dpeople = infoWindow.findViewById(R.id.text_disaster_dpeople);
                    text_disaster_dpeople.setText(jsonObject.getString("DPeople") + "（人）");

                    TextView text_disaster_ddamage = infoWindow.findViewById(R.id.text_disaster_ddamage);
                    text_disaster_ddamage.setText(jsonObject.getString("DDamage") + "（万元）");

                    TextView text_disaster_belongcity = infoWindow.findViewById(R.id.text_disaster_belongcity);
                    text_disaster_belongcity.setText(jsonObject.getString("BelongCity"));

                    TextView text_disaster_belongcounty = infoWindow.findViewById(R.id.text_disaster_belongcounty);
                    text_disaster_belongcounty.setText(jsonObject.getString("BelongCounty"));

                    TextView text_disaster_belongtown = infoWindow.findViewById(R.id.text_disaster_belongtown);
                    text_disaster_belongtown.setText(jsonObject.getString("BelongTown"));

                    TextView text_disaster_searchwords = infoWindow.findViewById(R.id.text_disaster_searchwords);
                    text_disaster_searchwords.setText(jsonObject.getString("SearchWords"));

                    final String targetName = jsonObject.getString("Name");

                    //显示紧急避难所
                    Object[][] nearestEMObjects = displayNearEmergencyShelter(LoLa[1], LoLa[0]);
                    try {

                        // Only rows 0 to 2 have a case. Each fills one prepared frame and makes it
                        // visible, so frames for missing rows keep their layout visibility.
                        for (int i = 0; i < nearestEMObjects.length; i++) {

                            JSONObject jsonObjectEM = (JSONObject) nearestEMObjects[i][0];
                            // Metres are shown as kilometres to two places. Example: 2345.6 gives
                            // 2.35Km.
                            float _distance = Float.valueOf(nearestEMObjects[i][1].toString());
                            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                            final String strEMDistance = df.format(_distance / 1000.0) + "Km";
                            final String strEMTitle = jsonObjectEM.getString("Name");
                            // Raw values; the guide call receives Lo then La.
                            final double[] emloLa = {jsonObjectEM.getDouble("La"), jsonObjectEM.getDouble("Lo")};

                            switch (i) {
                                case 0:
                                    TextView textview_emergency_name1 = infoWindow.findViewById(R.id.textview_emergency_name1);
                                    textview_emergency_name1.setText(jsonObjectEM.getString("Name"));

                                    TextView textview_emergency_address1 = infoWindow.findViewById(R.id.textview_emergency_address1);
                                    textview_emergency_address1.setText(jsonObjectEM.getString("Address") + "(" + strEMDistance + ")");

                                    RelativeLayout frame_emergency1 = infoWindow.findViewById(R.id.frame_emergency1);
                                    frame_emergency1.setVisibility(View.VISIBLE);

                                    ImageView imageview_emergency_guide1 = infoWindow.findViewById(R.id.imageview_emergency_guide1);
                                    imageview_emergency_guide1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mGuideToMap.StartGuide(DisasterPointDisplayActivity.this,strEMTitle,emloLa[1],emloLa[0]);
                                        }
                                    });
                                    break;
                                case 1:
                                    TextView textview_emergency_name2 = infoWindow.findViewById(R.id.textview_emergency_name2);
                                    textview_emergency_name2.setText(jsonObjectEM.getString("Name"));

                                    TextView textview_emergency_address2 = infoWindow.findViewById(R.id.textview_emergency_address2);
                                    textview_emergency_address2.setText(jsonObjectEM.getString("Address") + "(" + strEMDistance + ")");

                                    RelativeLayout frame_emergency2 = infoWindow.findViewById(R.id.frame_emergency2);
                                    frame_emergency2.setVisibility(View.VISIBLE);

                                    ImageView imageview_emergency_guide2 = infoWindow.findViewById(R.id.imageview_emergency_guide2);
                                    imageview_emergency_guide2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mGuideToMap.StartGuide(DisasterPointDisplayActivity.this,strEMTitle,emloLa[1],emloLa[0]);
                                        }
                                    });
                                    break;
                                case 2:
                                    TextView textview_emergency_name3 = infoWindow.findViewById(R.id.textview_emergency_name3);
                                    textview_emergency_name3.setText(jsonObjectEM.getString("Name"));

                                    TextView textview_emergency_address3 = infoWindow.findViewById(R.id.textview_emergency_address3);
                                    textview_emergency_address3.setText(jsonObjectEM.getString("Address") + "(" + strEMDistance + ")");

                                    RelativeLayout frame_emergency3 = infoWindow.findViewById(R.id.frame_emergency3);
                                    frame_emergency3.setVisibility(View.VISIBLE);

                                    ImageView imageview_emergency_guide3 = infoWindow.findViewById(R.id.imageview_emergency_guide3);
                                    imageview_emergency_guide3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            mGuideToMap.StartGuide(DisasterPointDisplayActivity.this,strEMTitle,emloLa[1],emloLa[0]);
                                        }
                                    });
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }



                    final RelativeLayout frame_disaster_detail = infoWindow.findViewById(R.id.frame_disaster_detail);
                    final ImageView imageview_disaster_up1 = infoWindow.findViewById(R.id.imageview_disaster_up1);

                    try {
                        // With no shelters in range, both arrows are hidden and the detail frame
                        // opens expanded. The thumbnail list is built only in the other branch.
                        if (nearestEMObjects.length == 0) {
                            final ImageView imageview_disaster_up1_ = infoWindow.findViewById(R.id.imageview_disaster_up1);
                            imageview_disaster_up1_.setVisibility(View.GONE);

                            final ImageView imageview_disaster_up2 = infoWindow.findViewById(R.id.imageview_disaster_up2);
                            imageview_disaster_up2.setVisibility(View.GONE);

                            frame_disaster_detail.setVisibility(View.VISIBLE);
                            imageview_disaster_up1.setBackground(getDrawable(R.drawable.shrink));
                        } else {
                            // The adapter wraps the same list the loop fills, so rows added here
                            // appear when the list is laid out.
                            List<DisasterPointSmallPic> list = new ArrayList<DisasterPointSmallPic>();
                            DisasterPointSmallPicAdapter adapter = new DisasterPointSmallPicAdapter(list);
                            final ListView listview_disaster_smallpic = infoWindow.findViewById(R.id.listview_disaster_smallpic);
                            listview_disaster_smallpic.setAdapter(adapter);
                            // Two pictures per row, so i steps by two. Example: five pictures give
                            // rows at 0, 2 and 4. The last row's second picture stays null,
                            // because its flag is preset to true.
                            for (int i = 0; i < mDisasterPointSmallPicJsonArray.length(); ) {

                                final DisasterPointSmallPic disasterPointSmallPic = new DisasterPointSmallPic();
                                disasterPointSmallPic.geoNo = GNo;

                                //-------------图片一----------------------
                                final String tmpUrl1 = mDisasterPointSmallPicJsonArray.getJSONObject(i).getString("Url").trim();
                                // Each flag is reset before its thread starts, and the thread sets
                                // it only after storing the bitmap in the shared row object.
                                mGetDisasterPointSmallPic1 = false;
                                new Thread() {
                                    @Override
                                    public void run() {
                                        disasterPointSmallPic.smallimgPic1 = getBitmap(tmpUrl1);
                                        mGetDisasterPointSmallPic1 = true;
                                    }
                                }.start();

                                //-------------图片二----------------------
                                if (i + 1 < mDisasterPointSmallPicJsonArray.length()) {
                                    final String tmpUrl2 = mDisasterPointSmallPicJsonArray.getJSONObject(i + 1).getString("Url").trim();
                                    mGetDisasterPointSmallPic2 = false;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            disasterPointSmallPic.smallimgPic2 = getBitmap(tmpUrl2);
                                            mGetDisasterPointSmallPic2 = true;
                                        }
                                    }.start();
                                } else {
                                    mGetDisasterPointSmallPic2 = true;
                                }
                                //等待图片加载
                                while (mGetDisasterPointSmallPic1 == false || mGetDisasterPointSmallPic2 == false) {
                                    //让出CPU资源
                                    CommonFunction.freeCPU();
                                }
                                // The loop above spins with freeCPU until both flags are true, so
                                // the thread building this window waits for each row's downloads
                                // before moving to the next pair.
                                i = i + 2;
                                list.add(disasterPointSmallPic);
                            }

                            // Height is set only when there are more than two pictures. Rows are
                            // pictures/2, rounded up by adding 0.5 to a fraction: 5 gives 2.5,
                            // then 3.0, while 4 gives 2.0.
                            if (mDisasterPointSmallPicJsonArray.length() > 2) {

                                double tmpRows = Double.valueOf(mDisasterPointSmallPicJsonArray.length()) / 2;
                                if (tmpRows != (int) tmpRows) {
                                    tmpRows = tmpRows + 0.5;
                                }
                                setListViewHeightBasedOnChildren(listview_disaster_smallpic, adapter, (int) tmpRows);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ImageView imageview_disaster_up11 = infoWindow.findViewById(R.id.imageview_disaster_up1);
                    imageview_disaster_up11.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // up1 opens or closes the detail frame and swaps its icon between
                            // shrink and spread; up2 below can only collapse it.
                            if (frame_disaster_detail.isShown()) {
                                frame_disaster_detail.setVisibility(View.GONE);
                                imageview_disaster_up1.setBackground(getDrawable(R.drawable.spread));
                            } else {
                                frame_disaster_detail.setVisibility(View.VISIBLE);
                                imageview_disaster_up1.setBackground(getDrawable(R.drawable.shrink));
                            }
                        }
                    });

                    ImageView imageview_disaster_up22 = infoWindow.findViewById(R.id.imageview_disaster_up2);
                    imageview_disaster_up22.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            frame_disaster_detail.setVisibility(View.GONE);
                            imageview_disaster_up1.setBackground(getDrawable(R.drawable.spread));
                        }
                    });

                    ImageView imageview_disaster_guide = infoWindow.findViewById(R.id.imageview_disaster_guide);
                    imageview_disaster_guide.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Builds a bottom sheet of navigation choices for this hazard's name
                            // and the tapped marker's position.
                            View popuView = View.inflate(DisasterPointDisplayActivity.this, R.layout.popumenu_mapguideselect, null);
                            ImageView imageview_mapguide_return = popuView.findViewById(R.id.imageview_mapguide_return);
                            imageview_mapguide_return.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Dismisses the latest dialog created by popuDialogMsg; every tap
                                    // on the guide button creates a new one.
                                    mPopuDialog.dismiss();
                                }
                            });

                            // The destination is mCurrentMarker's position as plotted, not the raw
                            // La and Lo.
                            final MapToGuide mapToGuide = new MapToGuide(getPackageManager(),targetName,mCurrentMarker.getPosition().latitude,mCurrentMarker.getPosition().longitude);
                            // Each app option is shown and wired only when MapToGuide reports that
                            // app available; the browser option is always wired.
                            if (mapToGuide.haveGaodeMap()){
                                popuView.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
                                ImageView imageview_mapguide_gaode = popuView.findViewById(R.id.imageview_mapguide_gaode);
                                imageview_mapguide_gaode.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        startActivity(mapToGuide.openGaodeMapToGuide());
                                    }
                                });
                            }else{
                                popuView.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);
                            }

                            if (mapToGuide.haveBaiduMap()){
                                popuView.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
                                ImageView imageview_mapguide_baidu = popuView.findViewById(R.id.imageview_mapguide_baidu);
                                imageview_mapguide_baidu.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(mapToGuide.openBaiduMapToGuide());
                                    }
                                });
                            }else{
                                popuView.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);
                            }

                            ImageView imageview_mapguide_webbrowse = popuView.findViewById(R.id.imageview_mapguide_webbrowse);
                            imageview_mapguide_webbrowse.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    startActivity(mapToGuide.openBrowserToGuide());
                                }
                            });

                            // Replaces mPopuDialog, which the return button above then dismisses.
                            popuDialogMsg(DisasterPointDisplayActivity.this, popuView);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                if (mShowInfoWindowType==2){ //台风路径

                    infoWindow = LayoutInflater.from(DisasterPointDisplayActivity.this).inflate(
                            R.layout.infowindow_typhoonpathinfo, null);

                    try {
                        // The JSON is a track position row, to which the typhoon drawing code
                        // added Name and Type.
                        JSONObject jsonObject= (JSONObject) marker.getObject();

                        TextView textview_typhoonpath_name = infoWindow.findViewById(R.id.textview_typhoonpath_name);
                        textview_typhoonpath_name.setText(jsonObject.getString("Name"));

                        //经纬度
                        TextView textview_typhoonpath_lola = infoWindow.findViewById(R.id.textview_typhoonpath_lola);
                        String strLola=jsonObject.getString("Longitude")+"°/"+jsonObject.getString("Latitude")+"°";
                        textview_typhoonpath_lola.setText(strLola);

                        //风力等级信息
                        TextView textview_typhoonpath_windforcegrade = infoWindow.findViewById(R.id.textview_typhoonpath_windforcegrade);
                        // Example: WindSpeed 33, WindForce 12级 and WindGrade 台风 give
                        // 33m/s,12级(台风); empty parts are skipped.
                        String strWindForce=jsonObject.getString("WindSpeed")+"m/s";
                        if (jsonObject.getString("WindForce").length()>0){
                            strWindForce=strWindForce+","+jsonObject.getString("WindForce");
                        }
                        if (jsonObject.getString("WindGrade").length()>0){
                            strWindForce=strWindForce+"("+jsonObject.getString("WindGrade")+")";
                        }
                        textview_typhoonpath_windforcegrade.setText(strWindForce);

                        //中心气压
                        TextView tv = infoWindow.findViewById(R.id.textview_typhoonpath_centerpessure);
                        String strCenterPessure=jsonObject.getString("CenterPessure")+"百帕";
                        tv.setText(strCenterPessure);

                        //移动速度
                        TextView textview_typhoonpath_move = infoWindow.findViewById(R.id.textview_typhoonpath_move);
                        String strMove=jsonObject.getString("MoveSpeed")+"Km/h";
                        if (jsonObject.getString("Direction").length()>0) {
                            strMove = strMove+","+jsonObject.getString("Direction");
                        }
                        textview_typhoonpath_move.setText(strMove);

                        //三种范围
                        List<String> levelArrayList=new ArrayList<String>();
                        List<String> rangArrayList=new ArrayList<String>();
                        if (jsonObject.getString("Level07Radius").length()>0) {
                            levelArrayList.add("七级半径：");
                            rangArrayList.add(jsonObject.getString("Level07Radius")+"Km");
                        }
                        if (jsonObject.getString("Level10Radius").length()>0) {
                            levelArrayList.add("十级半径：");
                            rangArrayList.add(jsonObject.getString("Level10Radius")+"Km");
                        }
                        if (jsonObject.getString("Level12Radius").length()>0) {
                            levelArrayList.add("十二级半径：");
                            rangArrayList.add(jsonObject.getString("Level12Radius")+"Km");
                        }

                        for (int i=0;i<levelArrayList.size();i++){

                            if (i==0){
                                TextView textview_typhoonpath_levelradius1title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius1title);
                                textview_typhoonpath_levelradius1title.setText(levelArrayList.get(i));

                                TextView textview_typhoonpath_levelradius1 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius1);
                                textview_typhoonpath_levelradius1.setText(rangArrayList.get(i));
                            }else if (i==1){
                                TextView textview_typhoonpath_levelradius2title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2title);
                                textview_typhoonpath_levelradius2title.setText(levelArrayList.get(i));

                                TextView textview_typhoonpath_levelradius2 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2);
                                textview_typhoonpath_levelradius2.setText(rangArrayList.get(i));
                            }else if (i==2){
                                TextView textview_typhoonpath_levelradius3title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3title);
                                textview_typhoonpath_levelradius3title.setText(levelArrayList.get(i));

                                TextView textview_typhoonpath_levelradius3 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3);
                                textview_typhoonpath_levelradius3.setText(rangArrayList.get(i));
                            }
                        }
                        // Hides every slot after the ones filled, together with its divider line.
                        if (levelArrayList.size()==0){
                            TextView textview_typhoonpath_levelradius1title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius1title);
                            textview_typhoonpath_levelradius1title.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius1 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius1);
                            textview_typhoonpath_levelradius1.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius1line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius1line);
                            textview_typhoonpath_levelradius1line.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius2title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2title);
                            textview_typhoonpath_levelradius2title.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius2 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2);
                            textview_typhoonpath_levelradius2.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius2line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2line);
                            textview_typhoonpath_levelradius2line.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius3title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3title);
                            textview_typhoonpath_levelradius3title.setVisibility(View.GONE);


                            TextView textview_typhoonpath_levelradius3 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3);
                            textview_typhoonpath_levelradius3.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius3line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3line);
                            textview_typhoonpath_levelradius3line.setVisibility(View.GONE);

                        }else if (levelArrayList.size()==1){

                            TextView textview_typhoonpath_levelradius2title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2title);
                            textview_typhoonpath_levelradius2title.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius2 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2);
                            textview_typhoonpath_levelradius2.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius2line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius2line);
                            textview_typhoonpath_levelradius2line.setVisibility(View.GONE);

                            TextView textview_typhoonpath_levelradius3title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3title);
                            textview_typhoonpath_levelradius3title.setVisibility(View.GONE);


                            TextView textview_typhoonpath_levelradius3 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3);
                            textview_typhoonpath_levelradius3.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius3line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3line);
                            textview_typhoonpath_levelradius3line.setVisibility(View.GONE);

                        }else if (levelArrayList.size()==2){

                            TextView textview_typhoonpath_levelradius3title = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3title);
                            textview_typhoonpath_levelradius3title.setVisibility(View.GONE);


                            TextView textview_typhoonpath_levelradius3 = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3);
                            textview_typhoonpath_levelradius3.setVisibility(View.GONE);

                            ImageView textview_typhoonpath_levelradius3line = infoWindow.findViewById(R.id.textview_typhoonpath_levelradius3line);
                            textview_typhoonpath_levelradius3line.setVisibility(View.GONE);

                        }

                        //时间位置信息
                        String strTime="";
                        // Type 1 marks an observed position, so its CurrentTime is shown; forecast
                        // points use ForecastTime.
                        if (jsonObject.getString("Type").equals("1")){

                            strTime = jsonObject.getString("CurrentTime");
                        }else{
                            strTime = jsonObject.getString("ForecastTime");
                        }

                        // Same fixed offsets and zero-dropping as the hazard time, without the
                        // year. A string shorter than 10 characters throws and skips the rest of
                        // this window's content.
                        String tempYear = strTime.substring(0, 4);
                        String tempMonth = strTime.substring(5, 7);
                        String tempDay = strTime.substring(8, 10);

                        String tempHour = "";
                        String tempM = "";
                        if (strTime.length() > 16) {
                            tempHour = strTime.substring(11, 13);
                            tempM = strTime.substring(14, 16);

                            if (tempHour.equals("00")) {
                                tempHour = "";
                            }
                            if (tempM.equals("00")) {
                                tempM = "";
                            }
                        }
                        strTime=tempMonth+"月"+tempDay+"日";
                        if (tempHour.length() > 0) {
                            strTime= strTime + tempHour + "时";
                            if (tempM.length() > 0) {
                                strTime = strTime + tempM + "分";
                            }
                        } else {
                            if (tempM.length() > 0) {
                                strTime = strTime + "00" + "时" + tempM + "分";
                            }
                        }

                        // Observed points get a position suffix. Forecasts get a prefix from
                        // PublishingOrg, and any code not listed, CN included, gets the last
                        // label.
                        if (jsonObject.getString("Type").equals("1")){
                            strTime=strTime+" 位置";
                        }else{
                            String publishingOrg = jsonObject.getString("PublishingOrg");
                            if (publishingOrg.equals("TW")){
                                strTime="台湾 "+strTime+" 预报";
                            }else if (publishingOrg.equals("HK")){
                                strTime="香港 "+strTime+" 预报";
                            }else if (publishingOrg.equals("JP")){
                                strTime="日本 "+strTime+" 预报";
                            }else if (publishingOrg.equals("US")){
                                strTime="美国 "+strTime+" 预报";
                            }else{
                                strTime="中国 "+strTime+" 预报";
                            }
                        }

                        TextView textview_typhoonpath_title = infoWindow.findViewById(R.id.textview_typhoonpath_title);
                        textview_typhoonpath_title.setText(strTime);

                        //计算距离
                        String strDistance="无法获取";
                        // Same metre and kilometre rule as the hazard window, measured from the
                        // stored fix.
                        if (ConstantDefine._latitude>0 && ConstantDefine._longitude>0){

                            float distance=AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                            if (distance<1000){
                                strDistance=String.valueOf((int)distance)+"米";
                            }else{
                                DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                                strDistance=df.format(distance/1000)+"千米";
                            }
                        }
                        TextView tvDistance = infoWindow.findViewById(R.id.textview_typhoonpath_distance);
                        tvDistance.setText(strDistance);

                        //显示影响范围
                        try {
                            // Old circles are removed in reverse before drawing, so only the
                            // latest typhoon window shows rings.
                            if (mTyphoonPathRange != null) {
                                for (int i = mTyphoonPathRange.size() - 1; i >= 0; i--) {
                                    Circle circle = mTyphoonPathRange.get(i);
                                    circle.remove();//删除一个circle
                                }
                                mTyphoonPathRange = new ArrayList<Circle>();
                            }
                            // A radius is one number, or two joined by '-', in kilometres. With
                            // two parts, the second gives the outer, lighter circle and the first
                            // the inner one; for example 200-300 gives 300000 m and 200000 m. A
                            // non-numeric part throws and skips the remaining rings.
                            if (jsonObject.getString("Level07Radius").length()>0) {

                                String tmp =jsonObject.getString("Level07Radius");
                                String[] splist=tmp.split("-");
                                if (splist.length ==2) {
                                    Circle circle1 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[1])*1000)
                                            .fillColor(Color.argb(30, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 1, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle1);

                                    Circle circle2 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(40, 242, 164, 22) )
                                            .strokeColor(Color.argb(255, 1, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle2);
                                }else{
                                    Circle circle = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(40, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 1, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle);
                                }

                            }

                            // Level-10 rings use a yellow outline and a stronger fill than level
                            // 7.
                            if (jsonObject.getString("Level10Radius").length()>0) {

                                String tmp =jsonObject.getString("Level10Radius");
                                String[] splist=tmp.split("-");
                                if (splist.length ==2) {
                                    Circle circle1 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[1])*1000)
                                            .fillColor(Color.argb(60, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 255, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle1);

                                    Circle circle2 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(80, 242, 164, 22) )
                                            .strokeColor(Color.argb(255, 255, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle2);
                                }else{
                                    Circle circle = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(80, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 255, 255, 1))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle);
                                }

                            }

                            // Level-12 rings use a red outline and the strongest fill of the three
                            // levels.
                            if (jsonObject.getString("Level12Radius").length()>0) {

                                String tmp =jsonObject.getString("Level12Radius");
                                String[] splist=tmp.split("-");
                                if (splist.length ==2) {
                                    Circle circle1 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[1])*1000)
                                            .fillColor(Color.argb(150, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 255, 0, 0))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle1);

                                    Circle circle2 = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(200, 242, 164, 22) )
                                            .strokeColor(Color.argb(255, 255, 0, 0))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle2);
                                }else{
                                    Circle circle = mMap.addCircle(new CircleOptions()
                                            .center(marker.getPosition())
                                            .radius(Double.valueOf(splist[0])*1000)
                                            .fillColor(Color.argb(200, 242, 164, 22))
                                            .strokeColor(Color.argb(255, 255, 0, 0))
                                            .strokeWidth(1));
                                    mTyphoonPathRange.add(circle);
                                }
                            }

                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (mShowInfoWindowType==3) {

                    infoWindow = LayoutInflater.from(DisasterPointDisplayActivity.this).inflate(
                            R.layout.infowindow_disaster_emergencyshelter, null);

                    try {
                        final JSONObject jsonObject= (JSONObject) marker.getObject();

                        double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(jsonObject.getDouble("La"), jsonObject.getDouble("Lo"));
                        // Raw values kept for the guide button, which receives Lo then La.
                        final double[] gpsLoLa = {jsonObject.getDouble("La"), jsonObject.getDouble("Lo")};

                        final String Id=jsonObject.getString("ID");

                        TextView tvName = infoWindow.findViewById(R.id.textview_emergency_name);
                        tvName.setText(jsonObject.getString("Name"));

                        TextView tvAddress = infoWindow.findViewById(R.id.textview_emergency_address);
                        tvAddress.setText(jsonObject.getString("Address"));

                        // Capacity is shown only when non-empty, numeric and above 0.
                        if (jsonObject.getString("CapPeople").length()>0 && CommonFunction.numberOrZero(jsonObject.getString("CapPeople"))>0) {

                            TextView tvCapPeople = infoWindow.findViewById(R.id.textview_emergency_cappeople);
                            tvCapPeople.setText(jsonObject.getString("CapPeople") + "人");
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_cappeople);
                            layout.setVisibility(View.GONE);
                        }
                        if (jsonObject.getString("BuildArea").length()>0 && CommonFunction.numberOrZero(jsonObject.getString("BuildArea"))>0){
                            TextView tvBuildArea = infoWindow.findViewById(R.id.textview_emergency_buildarea);
                            tvBuildArea.setText(jsonObject.getString("BuildArea") + "平方米");
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_buildarea);
                            layout.setVisibility(View.GONE);
                        }
                        // Each remaining field hides its whole row when empty, and the two phone
                        // rows also wire their icon to the dialler.
                        if (jsonObject.getString("CPeople").length()>0) {
                            TextView tvCPeople = infoWindow.findViewById(R.id.textview_emergency_cpeople);
                            tvCPeople.setText(jsonObject.getString("CPeople"));
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_cpeople);
                            layout.setVisibility(View.GONE);
                        }
                        if (jsonObject.getString("ODTel").length()>0) {
                            TextView tvODTel = infoWindow.findViewById(R.id.textview_emergency_odtel);
                            tvODTel.setText(jsonObject.getString("ODTel"));

                            final String tel=jsonObject.getString("ODTel");
                            ImageView imageview = infoWindow.findViewById(R.id.imageview_emergency_odtel);
                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + tel);
                                    intent.setData(data);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_odtel);
                            layout.setVisibility(View.GONE);
                        }
                        if (jsonObject.getString("CMobile").length()>0) {
                            TextView tvCMobile = infoWindow.findViewById(R.id.textview_emergency_cmobile);
                            tvCMobile.setText(jsonObject.getString("CMobile"));

                            final String tel=jsonObject.getString("CMobile");
                            ImageView imageview = infoWindow.findViewById(R.id.imageview_emergency_cmobile);
                            imageview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    Uri data = Uri.parse("tel:" + tel);
                                    intent.setData(data);
                                    startActivity(intent);
                                }
                            });
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_cmobile);
                            layout.setVisibility(View.GONE);
                        }
                        if (jsonObject.getString("Remark").length()>0) {
                            TextView tvRemark = infoWindow.findViewById(R.id.textview_emergency_remark);
                            tvRemark.setText(jsonObject.getString("Remark"));
                        }else{
                            RelativeLayout layout=infoWindow.findViewById(R.id.frame_emergency_remark);
                            layout.setVisibility(View.GONE);
                        }

                        String strDistance="无法获取";
                        if (ConstantDefine._latitude>0 && ConstantDefine._longitude>0){

                            float distance=AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                            if (distance<1000){
                                strDistance=String.valueOf((int)distance)+"米";
                            }else{
                                DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                                strDistance=df.format(distance/1000)+"千米";
                            }
                        }
                        TextView tvDistance = infoWindow.findViewById(R.id.textview_emergency_distance);
                        tvDistance.setText(strDistance);

                        final String targetName = jsonObject.getString("Name");
                        ImageView imageview_emergency_guide = infoWindow.findViewById(R.id.imageview_emergency_guide);
                        imageview_emergency_guide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mGuideToMap.StartGuide(DisasterPointDisplayActivity.this,targetName,gpsLoLa[1],gpsLoLa[0]);
                            }
                        });

                        try {
                            // No pictures are shown when the media reply has not arrived, failed
                            // to parse or was empty.
                            if (mEmergencyShelterPicJsonArray==null){

                            }else {
                                if (mEmergencyShelterPicJsonArray.length()==0){

                                }else {

                                    //加载图片
                                    List<EmergencyShelterSmallPic> list = new ArrayList<EmergencyShelterSmallPic>();
                                    EmergencyShelterSmallPicAdapter adapter = new EmergencyShelterSmallPicAdapter(list);
                                    ListView listview_emergency_smallpic =  infoWindow.findViewById(R.id.listview_emergency_smallpic);
                                    listview_emergency_smallpic.setAdapter(adapter);
                                    for (int i = 0; i < mEmergencyShelterPicJsonArray.length();) {

                                        final EmergencyShelterSmallPic emergencyShelterSmallPic = new EmergencyShelterSmallPic();

                                        //-------------图片一----------------------
                                        final String tmpUrl1 = mEmergencyShelterPicJsonArray.getJSONObject(i).getString("SmallUrl").trim(); //请求小图
                                        mGetSmallPic1 = false;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                emergencyShelterSmallPic.smallimgPic1 = mAppFunction.GetBitmap(tmpUrl1);
                                                mGetSmallPic1 = true;
                                            }
                                        }.start();

                                        //-------------图片二----------------------
                                        if (i + 1 < mEmergencyShelterPicJsonArray.length()) {
                                            final String tmpUrl2 = mEmergencyShelterPicJsonArray.getJSONObject(i + 1).getString("SmallUrl").trim();
                                            mGetSmallPic2 = false;
                                            new Thread() {
                                                @Override
                                                public void run() {
                                                    emergencyShelterSmallPic.smallimgPic2 = mAppFunction.GetBitmap(tmpUrl2);
                                                    mGetSmallPic2 = true;
                                                }
                                            }.start();
                                        } else {
                                            mGetSmallPic2 = true;
                                        }
                                        //等待图片加载
                                        while (mGetSmallPic1 == false || mGetSmallPic2 == false) {
                                            //让出CPU资源
                                            CommonFunction.freeCPU();
                                        }
                                        i = i + 2;
                                        list.add(emergencyShelterSmallPic);
                                    }
                                    // With more than two pictures, the list height is set from the
                                    // screen width, with 2 passed as the per-row count.
                                    if (mEmergencyShelterPicJsonArray.length() > 2) {
                                        mAppFunction.SetListViewHeight(listview_emergency_smallpic,getWindowManager().getDefaultDisplay().getWidth(),2);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Null when mShowInfoWindowType is none of 1, 2 or 3.
            return infoWindow;
        }
        //继承InfoWindowAdapter必须重写此方法，如果有自定义内容直接重写getInfoWindow，无自定义内容可以重写
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    };

    /**
     * Runs on the main looper, so background replies and queued draws all touch the map on the UI
     * thread. The 'what' value selects the branch.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message listmsg) {
            //父类handleMessage（）方法中可以接收不同线程发送过来的消息，并在UI线程中对消息进行处理,也就将接口返回结果更新到UI线程
            if (mSetMapCustomFullOperate == listmsg.what) {


                // 范围对象 传入AMap的moveCamera方法，使地图中心点移动到包括所有经纬度的矩形范围中心，并且缩放等级使这些经纬度均在地图可视范围内
                LatLngBounds.Builder b = (LatLngBounds.Builder)listmsg.obj;
                // 100 px padding keeps the outer points away from the screen edge.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));

            }else if (mDrawDisasterPointListOperate == listmsg.what) {

                // arg1 is 0 when queued from onCreate; a negative value shows the failure toast
                // instead.
                if (listmsg.arg1 < 0) {
                    Toast.makeText(DisasterPointDisplayActivity.this, "加载隐患点失败", Toast.LENGTH_LONG).show();
                } else {

                    try {

                        //加载全局隐患点数据
                        JSONArray jsonArray = ConstantDefine._transJSONArray;

                        //加载点位值具体化图片
                        Bitmap distype00 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
                        Bitmap distype01 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
                        Bitmap distype02 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
                        Bitmap distype03 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
                        Bitmap distype04 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
                        Bitmap distype05 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
                        Bitmap distype06 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));

                        Bitmap disImg;
                        Marker marker;

                        // Old markers are removed and the list rebuilt, so redrawing never
                        // duplicates points.
                        if (mDisasterPoints !=null) {
                            for (int i=0;i< mDisasterPoints.size();i++){
                                mDisasterPoints.get(i).remove();
                            }
                        }

                        mDisasterPoints =new ArrayList<Marker>();

                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                            String strGNo = jsonObject.getString("GNo");
                            double Longitude = Double.parseDouble(jsonObject.getString("Lo"));
                            double Latitude = Double.parseDouble(jsonObject.getString("La"));

                            double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(Latitude, Longitude);

                            disImg = null;
                            // The same GNo characters 6–7 that label the window pick the icon
                            // here; a code outside 00–06 leaves disImg null.
                            if (strGNo.substring(6, 8).equals("00")) {
                                disImg = distype00;
                            } else if (strGNo.substring(6, 8).equals("01")) {
                                disImg = distype01;
                            } else if (strGNo.substring(6, 8).equals("02")) {
                                disImg = distype02;
                            } else if (strGNo.substring(6, 8).equals("03")) {
                                disImg = distype03;
                            } else if (strGNo.substring(6, 8).equals("04")) {
                                disImg = distype04;
                            } else if (strGNo.substring(6, 8).equals("05")) {
                                disImg = distype05;
                            } else if (strGNo.substring(6, 8).equals("06")) {
                                disImg = distype06;
                            }

                            BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(disImg);
                            final MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(bitmapDescriptor).position(new LatLng(LoLa[0], LoLa[1]));


                            marker = mMap.addMarker(markerOptions);
                            marker.setObject(jsonObject);
                            marker.setVisible(true);
                            // Anchor 0.5,0.5 centres the icon on its point, which is also the
                            // centre of the rings drawn on tap.
                            marker.setAnchor(0.5f,0.5f);

                            mDisasterPoints.add(marker);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The dialog closes here only if the typhoon reply was handled first; otherwise
                // the typhoon branch closes it.
                if (mIsLoadTyphoonPath == true) {
                    try {
                        if (mLoadDataProgress.isShow()){
                            mLoadDataProgress.closeProgress(); //全部完成后关闭对话框
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

            }else if (mGetEmergencyShelterMediaOperate == listmsg.what) {

                try {
                    JSONObject jsonObject = new JSONObject(listmsg.obj.toString());
                    // A failed parse leaves the null set on tap; the window reopens either way and
                    // then shows no pictures.
                    mEmergencyShelterPicJsonArray= new JSONArray(jsonObject.getString("MediaInfoRows"));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mClickMarker.setSnippet("");
                mClickMarker.setTitle("");
                //显示信息窗口
                mClickMarker.showInfoWindow();
            }else if (mGetEmergencyShelterListOperate == listmsg.what) {

                try {
                    JSONObject jsonObject = new JSONObject(listmsg.obj.toString());
                    // The raw reply and the current time are cached. onCreate reuses the reply
                    // while the saved time is within 31 days, so this date pattern must match the
                    // one it parses.
                    mEmergencyShelterJSONArray= jsonObject.getJSONArray("EmergencyShelterRows");

                    //保存到本地配置中
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = format.format(new Date());
                    SharedPreferConfig.SetEmergencySaveDate(DisasterPointDisplayActivity.this,date);
                    SharedPreferConfig.SetEmergencyJsonString(DisasterPointDisplayActivity.this,listmsg.obj.toString());

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            } else if (mGetDisasterPointSmallImgOperate == listmsg.what) {

                try {
                    JSONObject jsonObject = new JSONObject(listmsg.obj.toString());
                    // A failed parse leaves the null set on tap; the window reopens without
                    // pictures.
                    mDisasterPointSmallPicJsonArray= new JSONArray(jsonObject.getString("MediaInfoRows"));

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mClickMarker.setSnippet("");
                mClickMarker.setTitle("");
                //显示信息窗口
                mClickMarker.showInfoWindow();
            }else if (mGetDisasterPointLargeImgOperate == listmsg.what) {

                try {

                    // A negative arg1 carries the error text in obj, which is shown as a toast.
                    if (listmsg.arg1 < 0) {
                        Toast.makeText(DisasterPointDisplayActivity.this, listmsg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        List<String> list =new ArrayList<String>();
                        JSONObject jsonObject = new JSONObject(listmsg.obj.toString());
                        JSONArray array = new JSONArray(jsonObject.getString("MediaInfoRows"));

                        for(int i=0;i<array.length();i++){
                            JSONObject  tmpjsonObject= (JSONObject)array.get(i);
                            list.add(tmpjsonObject.getString("Url"));
                        }

                        // The viewer receives the full URL list and the start index as
                        // 'list_image' and 'index' inside the 'bundle' extra.
                        mIntent = new Intent();
                        Bundle  mBundle=new Bundle();
                        mBundle.putStringArrayList("list_image", (ArrayList<String>) list);
                        mBundle.putInt("index",mDisasterPointClickImgIndex);
                        mIntent.putExtra("bundle", mBundle);

                        mIntent.setClass(DisasterPointDisplayActivity.this, ViewPagerActivity.class);
                        startActivityForResult(mIntent, 19);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Closes the dialog opened by showDisDisasterPointLargetPic, on success or
                // failure.
                mLoadDataProgress.closeProgress();
            } else if (mGetTyphoonPathOperate == listmsg.what) {

                // Becomes true once any observed position is drawn, and decides whether the
                // typhoon button appears.
                Boolean hasTyphoon=false;
                if (listmsg.arg1 < 0) {
                    Toast.makeText(DisasterPointDisplayActivity.this, "加载台风信息失败", Toast.LENGTH_LONG).show();
                } else {

                    try {
                        JSONObject jsonObject = new JSONObject(listmsg.obj.toString());
                        mTyphoonPathJSONArray = jsonObject.getJSONArray("TyphoonPathRows");

                        for(int i=0; i<mTyphoonPathJSONArray.length(); i++){

                            JSONObject tmpJSONObject=mTyphoonPathJSONArray.getJSONObject(i);
                            JSONArray  PositionRowsJsonArray=new JSONArray(tmpJSONObject.getString("PositionRows"));
                            JSONArray  ForecastPositionRowsArray=new JSONArray(tmpJSONObject.getString("ForecastPositionRows"));

                            String strTyphoonName=tmpJSONObject.getString("Name");

                            List<LatLng> listLatLng=new ArrayList<LatLng>();
                            for (int j=0;j<PositionRowsJsonArray.length();j++){

                                JSONObject positionJSONObject =PositionRowsJsonArray.getJSONObject(j);
                                double _longitude=positionJSONObject.getDouble("Longitude");
                                double _latitude=positionJSONObject.getDouble("Latitude");
                                String strWindGrade=positionJSONObject.getString("WindGrade");

                                double [] LoLa=TransLoLaUtil.gps84_To_Gcj02(_latitude,_longitude);
                                LatLng latLng=new LatLng(LoLa[0],LoLa[1]);

                                listLatLng.add(latLng);

                                InputStream inputStream;
                                // The first and last observed positions use the windgrade icons
                                // and the rest use the windgradec set. The wind-grade text picks
                                // the icon, and any other text gets the eighth icon.
                                if (j==0 || j==PositionRowsJsonArray.length()-1){

                                    if (strWindGrade.equals("台风生成")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade1);
                                    } else if (strWindGrade.equals("热带风暴")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade2);
                                    } else if (strWindGrade.equals("强热带风暴")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade3);
                                    } else if (strWindGrade.equals("台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade4);
                                    } else if (strWindGrade.equals("强台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade5);
                                    } else if (strWindGrade.equals("超强台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade6);
                                    } else if (strWindGrade.equals("热带低压")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade7);
                                    } else {
                                        inputStream = getResources().openRawResource(R.drawable.windgrade8);
                                    }
                                }else{

                                    if (strWindGrade.equals("台风生成")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec1);
                                    } else if (strWindGrade.equals("热带风暴")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec2);
                                    } else if (strWindGrade.equals("强热带风暴")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec3);
                                    } else if (strWindGrade.equals("台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec4);
                                    } else if (strWindGrade.equals("强台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec5);
                                    } else if (strWindGrade.equals("超强台风")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec6);
                                    } else if (strWindGrade.equals("热带低压")) {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec7);
                                    } else {
                                        inputStream = getResources().openRawResource(R.drawable.windgradec8);
                                    }
                                }

                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(inputStream));
                                // The resource stream is closed once the bitmap is decoded.
                                inputStream.close();
                                final MarkerOptions markerOptions = new MarkerOptions();
                                markerOptions.icon(bitmapDescriptor).position(latLng);
                                markerOptions.anchor(0.6f,0.6f);

                                Marker marker = mMap.addMarker(markerOptions);
                                // Name and Type 1 are written into the row, so the window can
                                // title it and pick CurrentTime.
                                positionJSONObject.put("Name",strTyphoonName);
                                positionJSONObject.put("Type","1");
                                marker.setObject(positionJSONObject);
                                marker.setVisible(true);
                                hasTyphoon=true;
                            }

                            // A solid track needs at least two points.
                            if (listLatLng.size()>1) {
                                mMap.addPolyline(new PolylineOptions()
                                        .addAll(listLatLng)
                                        .width(8)
                                        .color(Color.argb(255, 6, 46, 242)));
                            }

                            // Each inner array is one forecast series. It is drawn as a dashed
                            // line from a chosen observed point through its forecast points.
                            for(int m=0;m<ForecastPositionRowsArray.length();m++){

                                JSONArray tempJSONArray= ForecastPositionRowsArray.getJSONArray(m);
                                List<LatLng>latLngs=new ArrayList<LatLng>();

                                //取当前+12小时的位置，前推
                                if (tempJSONArray.length()>0) {
                                    // Scans observed positions from the newest backwards and
                                    // starts at the first one whose CurrentTime is at least 12
                                    // hours from the series' first ForecastTime; if none is, index
                                    // 0 is used.
                                    String ForecastTime= tempJSONArray.getJSONObject(0).getString("ForecastTime");
                                    int p=0;
                                    for(int q=PositionRowsJsonArray.length()-1;q>=0;q--){
                                        String CurrentTime= PositionRowsJsonArray.getJSONObject(q).getString("CurrentTime");
                                        if(IsOver12Hource(ForecastTime,CurrentTime)){
                                            p=q;
                                            break;
                                        }
                                    }

                                    double _longitude=PositionRowsJsonArray.getJSONObject(p).getDouble("Longitude");
                                    double _latitude=PositionRowsJsonArray.getJSONObject(p).getDouble("Latitude");

                                    double [] LoLa=TransLoLaUtil.gps84_To_Gcj02(_latitude,_longitude);
                                    LatLng latLng=new LatLng(LoLa[0],LoLa[1]);

                                    latLngs.add(latLng);
                                }

                                for(int n=0;n<tempJSONArray.length();n++){
                                    JSONObject positionJSONObject =tempJSONArray.getJSONObject(n);

                                    double _longitude=positionJSONObject.getDouble("Longitude");
                                    double _latitude=positionJSONObject.getDouble("Latitude");
                                    String strWindForce=positionJSONObject.getString("WindForce"); //预报参照强度，如11级台风
                                    // Strips the level suffix so only the number remains; 11级
                                    // becomes 11.
                                    strWindForce=strWindForce.replace("级","");

                                    double [] LoLa=TransLoLaUtil.gps84_To_Gcj02(_latitude,_longitude);
                                    LatLng latLng=new LatLng(LoLa[0],LoLa[1]);
                                    latLngs.add(latLng);

                                    InputStream inputStream ;

                                    // Icon by force: 8–9, 10–11, 12–13, 14–15, 16 or more, then
                                    // 6–7, with the eighth icon for anything else, empty included.
                                    // Example: 5 fails every test and gets the eighth icon. A
                                    // non-numeric value reaching the 16 test throws, and the catch
                                    // below skips the remaining typhoons.
                                    if(strWindForce.equals("8")||strWindForce.equals("9")){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec2);
                                    }else if(strWindForce.equals("10")||strWindForce.equals("11")){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec3);
                                    }else if(strWindForce.equals("12")||strWindForce.equals("13")){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec4);
                                    }else if(strWindForce.equals("14")||strWindForce.equals("15")){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec5);
                                    }else if(strWindForce.length()>0 && Integer.valueOf(strWindForce)>=16){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec6);
                                    }else if(strWindForce.equals("6")||strWindForce.equals("7")){
                                        inputStream =getResources().openRawResource(R.drawable.windgradec7);
                                    } else{
                                        inputStream =getResources().openRawResource(R.drawable.windgradec8);
                                    }

                                    BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(inputStream));
                                    inputStream.close();
                                    final MarkerOptions markerOptions = new MarkerOptions();
                                    markerOptions.icon(bitmapDescriptor).position(latLng);
                                    markerOptions.anchor(0.6f,0.6f);

                                    Marker marker = mMap.addMarker(markerOptions);
                                    positionJSONObject.put("Name",strTyphoonName);
                                    // Type 2 sends these rows down the ForecastTime path of the
                                    // typhoon window.
                                    positionJSONObject.put("Type","2");
                                    marker.setObject(positionJSONObject);
                                    marker.setVisible(true);
                                }

                                if (latLngs.size()>1) {

                                    // Line colour comes from the first point's PublishingOrg;
                                    // unlisted codes keep black.
                                    String PublishingOrg=tempJSONArray.getJSONObject(0).getString("PublishingOrg");
                                    int strColor=Color.argb(255, 0, 0, 0);
                                    if (PublishingOrg.equals("CN")){
                                        strColor=Color.argb(255, 250, 12, 12);
                                    }else if (PublishingOrg.equals("TW")){
                                        strColor=Color.argb(255, 242, 30, 242);
                                    }else if (PublishingOrg.equals("HK")){
                                        strColor=Color.argb(255, 242, 242, 6);
                                    }else if (PublishingOrg.equals("US")){
                                        strColor=Color.argb(255, 0, 192, 192);
                                    }else if (PublishingOrg.equals("JP")){
                                        strColor=Color.argb(255, 80, 218, 80);
                                    }

                                    mMap.addPolyline(new PolylineOptions()
                                            .addAll(latLngs)
                                            .width(8)
                                            .setDottedLine(true)
                                            .color(strColor));
                                }
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // Marked done even after a failed load, so the hazard branch can close the dialog.
                mIsLoadTyphoonPath = true;
                if (hasTyphoon) {

                    Button btnVisableTyphoonPath = findViewById(R.id.button_visabletyphoonpath);
                    btnVisableTyphoonPath.setVisibility(View.VISIBLE);
                }

                if (mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress(); //全部完成后关闭对话框
                }
            }else if (mDrawCountyBorderOperate == listmsg.what) {

                try {
                    // countyBorder holds polylines separated by '$', each a run of
                    // 'longitude,latitude' pairs separated by ';'. Empty pairs, such as after a
                    // trailing ';', are skipped, and each point is converted before plotting.
                    String[] countyBorders= GuestInfoDefine.countyBorder.split("\\$");

                    for(int i=0;i<countyBorders.length;i++) {

                        String[] borders = countyBorders[i].split(";");

                        List<LatLng> listLatLng = new ArrayList<LatLng>();
                        for (String border:borders){
                            if (border.length()<1){
                                continue;
                            }
                            double _longitude = Double.valueOf(border.split(",")[0]);
                            double _latitude = Double.valueOf(border.split(",")[1]);

                            double[] LoLa = TransLoLaUtil.gps84_To_Gcj02(_latitude, _longitude);
                            LatLng latLng = new LatLng(LoLa[0], LoLa[1]);

                            listLatLng.add(latLng);
                        }
                        mMap.addPolyline(new PolylineOptions()
                                .addAll(listLatLng)
                                .width(6)
                                .color(Color.argb(255, 6, 46, 242)));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    //应急避难所图标显示自适应方案
    private class  EmergencyShelterSmallPicAdapter extends BaseAdapter {

        /**
         * The same list the window fills, read live by getCount and getView.
         */
        private List<EmergencyShelterSmallPic> mData;

        public EmergencyShelterSmallPicAdapter(List<EmergencyShelterSmallPic> data){
            mData =data;
        }

        @Override
        public int getCount() {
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

        /**
         * Each call inflates a new row. Tapping the first picture opens index row*2 and the second
         * opens row*2+1; for example row 2 opens 4 or 5, matching the order of the media rows.
         */
        @Override
        public View getView(final int currentRow, View view, ViewGroup viewGroup) {

            EmergencyShelterSmallPic emergencyShelterSmallPic =mData.get(currentRow);

            View itemView = View.inflate(DisasterPointDisplayActivity.this, R.layout.item_emergencysheltersmallpic,null);

            Resources res=getResources();
            //加载具体图片
            ImageView imageview_emergencysheltersmallpic_pic1=itemView.findViewById(R.id.imageview_emergencysheltersmallpic_pic1);
            imageview_emergencysheltersmallpic_pic1.setImageBitmap(emergencyShelterSmallPic.smallimgPic1);
            imageview_emergencysheltersmallpic_pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEmergencyShelterLargetPic(currentRow*2);
                }
            });

            ImageView imageview_emergencysheltersmallpic_pic2=itemView.findViewById(R.id.imageview_emergencysheltersmallpic_pic2);
            imageview_emergencysheltersmallpic_pic2.setImageBitmap(emergencyShelterSmallPic.smallimgPic2);
            imageview_emergencysheltersmallpic_pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showEmergencyShelterLargetPic(currentRow*2+1);
                }
            });
            return itemView;
        }

        /**
         * Appends rows and asks the list to redraw.
         */
        public void addNewData(List<EmergencyShelterSmallPic> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    //定义对象(需考虑初始化问题)，保存查询数据
    public class EmergencyShelterSmallPic{

        /**
         * One row of shelter thumbnails; the second picture stays null when the count is odd.
         */
        public Bitmap smallimgPic1=null;
        public Bitmap smallimgPic2=null;
    }

    //隐患点图标显示自适应方案
    private class  DisasterPointSmallPicAdapter extends BaseAdapter {

        /**
         * The same list the window fills, read live by getCount and getView.
         */
        private List<DisasterPointSmallPic> mData;

        public DisasterPointSmallPicAdapter(List<DisasterPointSmallPic> data){
            mData =data;
        }

        @Override
        public int getCount() {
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

            // geoNo carries the hazard GNo, so the large-image request knows which point to ask
            // for.
            DisasterPointSmallPic disasterPointSmallPic=mData.get(currentRow);

            View itemView = View.inflate(DisasterPointDisplayActivity.this, R.layout.item_disasterpointsmallpic,null);

            Resources res=getResources();
            //加载具体图片
            ImageView imageview_disasterpointsmallpic_pic1=itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic1);
            imageview_disasterpointsmallpic_pic1.setImageBitmap(disasterPointSmallPic.smallimgPic1);
            imageview_disasterpointsmallpic_pic1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDisDisasterPointLargetPic(mData.get(currentRow).geoNo,currentRow*2);
                }
            });

            ImageView imageview_disasterpointsmallpic_pic2=itemView.findViewById(R.id.imageview_disasterpointsmallpic_pic2);
            imageview_disasterpointsmallpic_pic2.setImageBitmap(disasterPointSmallPic.smallimgPic2);
            imageview_disasterpointsmallpic_pic2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDisDisasterPointLargetPic(mData.get(currentRow).geoNo,currentRow*2+1);
                }
            });
            return itemView;
        }

        public void addNewData(List<DisasterPointSmallPic> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    //定义对象(需考虑初始化问题)，保存查询数据
    public class DisasterPointSmallPic{

        /**
         * Set from the tapped hazard's GNo when the row is built.
         */
        public String geoNo="";
        public Bitmap smallimgPic1=null;
        public Bitmap smallimgPic2=null;
    }


    /**
     * Shows the view as a full-width dialog anchored to the bottom with the AnimBottom animation.
     * It is stored in mPopuDialog so the return button can close it.
     */
    protected void popuDialogMsg(Context activity, View view ) {

        mPopuDialog = new Dialog(activity, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window window = mPopuDialog.getWindow();

        //设置弹出宽度充满屏幕
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度持平
        window.setGravity(Gravity.BOTTOM);

        window.setWindowAnimations(R.style.AnimBottom); //添加动画
        mPopuDialog.show();
    }

    //判断时间差是否超过12小时
    private Boolean IsOver12Hource(String dSource,String dLater){

        // Parses both times at fixed offsets of yyyy-MM-dd HH:mm:ss, so each needs at least 19
        // characters, then compares their absolute difference. Anything over one day returns true
        // at once; between one hour and one day, whole hours are counted.
        Calendar calendarSource = Calendar.getInstance();
        calendarSource.set (Integer.valueOf(dSource.substring(0,4)), Integer.valueOf(dSource.substring(5,7))-1, Integer.valueOf(dSource.substring(8,10))
                ,Integer.valueOf(dSource.substring(11,13)), Integer.valueOf(dSource.substring(14,16)),Integer.valueOf(dSource.substring(17,19)));

        Date dateSource=calendarSource.getTime();

        Calendar calendarLater = Calendar.getInstance();
        calendarLater.set (Integer.valueOf(dLater.substring(0,4)), Integer.valueOf(dLater.substring(5,7))-1, Integer.valueOf(dLater.substring(8,10))
                ,Integer.valueOf(dLater.substring(11,13)), Integer.valueOf(dLater.substring(14,16)),Integer.valueOf(dLater.substring(17,19)));

        Date dateLater=calendarLater.getTime();

        // The absolute value makes the order of the two arguments irrelevant.
        long diff = Math.abs(dateLater.getTime() - dateSource.getTime());

        if (diff>86400000L*31*12){ //超过一年大于12小时
            return true;
        }else if (diff>86400000L*31){
            return true;
        }else if (diff>86400000L){ //超过一天认为大于12小时
            return  true;
        }else if (diff>3600000L) {
            // Example: exactly 12 h is 43,200,000 ms, which is 12 whole hours and returns true; 11
            // h 59 min gives 11 and false. A difference of one hour or less returns false.
            int m = (int) (diff / 3600000L);
            if (m >= 12) {
                return true;
            }
        }

        return false;
    }

    /**
     * Downloads through a new AppFunction each time; the hazard thumbnail threads call it.
     */
    private Bitmap getBitmap(String url) {
        return new AppFunction(this).GetBitmap(url);
    }

    //显示隐患点大图
    private void showDisDisasterPointLargetPic(String GNO,int clickImg) {
        // Opens the progress dialog, remembers the tapped index and requests the large list for
        // this GNo. The large-image branch of mHandler starts the viewer and closes the dialog.
        mDisasterPointIsLoadFinishLargetImg=false;

        mLoadDataProgress.showProgress();
        mDisasterPointClickImgIndex =clickImg;
        String strUrl = String.format(ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL,CommonFunction.EncryptLoginID(),GNO);

        GetInterfaceData(mGetDisasterPointLargeImgOperate,strUrl);
    }

    //显示应急避难所大图
    private void showEmergencyShelterLargetPic(int clickImg) {
        // Works from the media rows already fetched, so no request is made. The dialog opens and
        // closes within this call.
        mIsLoadFinishLargetImg=false;

        mLoadDataProgress.showProgress();
        mClickImgIndex =clickImg;
        try {
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < mEmergencyShelterPicJsonArray.length(); i++) {
                JSONObject tmpjsonObject = (JSONObject) mEmergencyShelterPicJsonArray.get(i);
                list.add(tmpjsonObject.getString("LargeUrl"));
            }

            mIntent = new Intent();
            Bundle mBundle = new Bundle();
            mBundle.putStringArrayList("list_image", (ArrayList<String>) list);
            mBundle.putInt("index", mClickImgIndex);
            mIntent.putExtra("bundle", mBundle);

            mIntent.setClass(DisasterPointDisplayActivity.this, ViewPagerActivity.class);
            startActivityForResult(mIntent, 19);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        mLoadDataProgress.closeProgress();
    }

    //dp转px
    private  int Dp2Px(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5 = 28.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //按指定行数设置ListView高度
    private void setListViewHeightBasedOnChildren(ListView listView,BaseAdapter listAdapter,int viewCount) {
        // For the first viewCount rows, sums each row's measured height passed through Dp2Px plus
        // the divider, then sets half that sum as the list height. Example: two rows measuring 100
        // at density 2 with a 1 px divider give (200+1)*2 = 402, so the height is 201.
        int adaptH = 0;
        for (int i = 0; i < viewCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0,0) passes UNSPECIFIED for both dimensions, so each row reports its natural
            // size.
            listItem.measure(0,0);
            adaptH = adaptH +  Dp2Px(getApplicationContext(),listItem.getMeasuredHeight())+listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =adaptH/2;
        listView.setLayoutParams(params);
    }
}
