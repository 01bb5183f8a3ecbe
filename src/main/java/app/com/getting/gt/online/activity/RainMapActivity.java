/*
 * Shows a rain-monitoring map. It draws rain station markers coloured by the rainfall for the
 * window picked by mRainType, typhoon tracks with forecast lines, county borders, hazard points
 * the user can toggle, and the shelters near a tapped hazard point. onCreate starts background
 * requests through GetInterfaceData, and every result comes back to mHandler on the main looper as
 * a Message whose what field is one of the operation codes, so all drawing happens there. A tapped
 * marker is routed by the keys its attached JSON holds: markerClickListener stores the kind in
 * mShowInfoWindowType, and infoWindowAdapter builds a layout for that kind. Shared state lives in
 * fields: marker lists that are removed and rebuilt on each load, the typhoon and shelter JSON
 * arrays, the picture lists fetched for each tap, and the static ConstantDefine values for the
 * user's region, last position and rain rows.
 */
package app.com.getting.gt.online.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import app.com.getting.gt.online.func.UserRight;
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RainMapActivity extends AppCompatActivity {
    /**
     * Operation codes passed to GetInterfaceData or set as Message.what. mHandler compares
     * msg.what against each of them to pick a branch, so every value must stay distinct.
     */
    private final int
            mSetMapCustomFullOperate = 1;
    private final int
            mGetDisasterPointSmallImgOperate = 10;
    private final int
            mGetDisasterPointLargeImgOperate = 20;
    private final int
            mGetTyphoonPathOperate = 30;
    private final int
            mDrawCountyBorderOperate = 40;
    private final int
            mDrawDisasterPointListOperate = 50;
    private final int
            mGetEmergencyShelterMediaOperate = 60;
    private final int
            mGetEmergencyShelterListOperate = 70;
    private final int
            mGetRainfallOperate = 80;
    /**
     * mMapView forwards the activity lifecycle to the map and mMap is its AMap. Both are set in
     * onCreate and set to null in onDestroy.
     */
    private MapView mMapView = null;
    private AMap mMap = null;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * mClickMarker is the last tapped marker; the picture-list branches of mHandler reopen its
     * window. mCurrentMarker is the marker whose window was built last; a map tap clears it and
     * the navigation dialog uses it as the target.
     */
    Marker mClickMarker;
    Marker mCurrentMarker;
    TextView mTitle;
    /**
     * Hazard markers built by the mDrawDisasterPointListOperate branch. They start hidden, the
     * toggle button shows or hides them, and the full-map button can fit the camera around them.
     */
    protected ArrayList<Marker> mDisasterPoints = null;
    protected JSONArray mTyphoonPathJSONArray = null;//台风虚拟点列表
    protected JSONArray mEmergencyShelterJSONArray = null;//避难所虚拟点列表
    ArrayList<Marker> mDisplayEmergencyShelter =null;//同时显示n个避难所信息
    protected ArrayList<Circle> mTyphoonPathRange = null;//台风影响的范围
    protected ArrayList<Circle> mDisasterRange = null;//隐患点影响的范围
    /**
     * Rain station markers, removed and rebuilt every time the mGetRainfallOperate branch runs.
     */
    protected ArrayList<Marker> mRainStationPoints = null;//雨量点Marker
    /**
     * Map style step from 1 to 3, cycled by onSwitchMapTypeClickListener.
     */
    protected int mMapType = 1;
    /**
     * 0 fits the camera to the region box and 1 to the hazard markers;
     * onSwitchFullMapClickListener toggles it.
     */
    protected int mZoomFullType = 0;
    /**
     * Bottom dialog for choosing a navigation target. It is kept in a field so the return button
     * inside it can dismiss it.
     */
    protected Dialog mPopuDialog = null;
    Boolean mIsLoadTyphoonPath = false;//是否完成台风加载，以便隐患点加载工作动画与台风共用同一个
    Boolean mDisasterPointIsLoadFinishLargetImg = false;
    Boolean mIsLoadFinishLargetImg = false;
    Boolean mIsVisableDisaster = false;
    /**
     * Kind of window getInfoWindow builds: 0 none, 1 hazard point, 2 typhoon position, 3 shelter,
     * 4 rain station. markerClickListener sets it before calling showInfoWindow.
     */
    int mShowInfoWindowType = 0;
    Intent mIntent = null;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Completion flags written by the picture download threads and polled by the loop that builds
     * the window. volatile makes each write visible to the polling loop.
     */
    volatile Boolean mGetDisasterPointSmallPic1 = false;
    volatile Boolean mGetDisasterPointSmallPic2 = false;
    private volatile Boolean mGetSmallPic1 = false;
    private volatile Boolean mGetSmallPic2 = false;
    /**
     * Index of the tapped thumbnail. It is passed to ViewPagerActivity as the start page once the
     * full-size list is ready.
     */
    int mDisasterPointClickImgIndex = 0;
    int mClickImgIndex = 0;
    /**
     * Picture lists for the tapped hazard point and the tapped shelter. Each is set to null before
     * its request and filled by its mHandler branch.
     */
    JSONArray mDisasterPointSmallPicJsonArray;
    JSONArray mEmergencyShelterPicJsonArray;
    int mRainType = 0; //1:3小时雨量;2:6小时雨量;3:12小时雨量;4:24小时雨量
    private double mDisplayEmergencyDistince = 10000;//默认10000米范围内紧急避难所
    private double mDisplayRainStationDistince = 10000;//默认10000米范围内雨量点
    /**
     * Sets up the map, the buttons and the listeners, then starts the loads: shelters (from the
     * cache or the network), typhoon tracks, county borders, hazard points and rain stations.
     * Replies arrive later on mHandler, so the order of the calls here fixes only the order of the
     * requests, not of the replies.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_rain_map);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Colouring the status bar needs API 21 or later; older versions keep the default bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        // The caller passes the rain window as a decimal string extra. Values 1 to 4 choose the 3,
        // 6, 12 or 24 hour titles and colour scales. A missing or non-numeric extra makes
        // Integer.valueOf throw here.
        mRainType= Integer.valueOf(getIntent().getStringExtra("raintype"));

        mMapView=(MapView)findViewById(R.id.map);
        // MapView gets its lifecycle calls from this activity, starting here. null passes no saved
        // map state.
        mMapView.onCreate(null);
        mMap =mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.setOnMarkerClickListener(markerClickListener);
        mMap.setInfoWindowAdapter(infoWindowAdapter);
        // Tapping empty map closes the open info window and forgets mCurrentMarker.
        mMap.setOnMapClickListener(new AMap.OnMapClickListener(){
            public void onMapClick(LatLng point){
                if (mCurrentMarker != null){
                    mCurrentMarker.hideInfoWindow();
                    mCurrentMarker = null;
                }
            }
        });

        // Location updates only arrive after locatePos turns on my-location, which happens when
        // the locate button is pressed.
        mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);
        //自定义全图范围
        FullMap();
        mMap.setTrafficEnabled(true);

        mTitle=(TextView)findViewById(R.id.textview_title);

        ((Button)findViewById(R.id.button_disasterSwitchMapType)).setOnClickListener(onSwitchMapTypeClickListener);
        ((Button)findViewById(R.id.button_disasterSwitchFullMap)).setOnClickListener(onSwitchFullMapClickListener);
        ((Button)findViewById(R.id.button_disasterLocatePos)).setOnClickListener(onLocatePosClickListener);
        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without the hazard-overlay right the toggle is hidden and gets no listener, so hazard
        // markers stay invisible for that user.
        if(!UserRight.HaveRight(UserRight.RightName.预警预报_雨情监测_雨情地图_隐患叠加)){
            ((ImageView)findViewById(R.id.button_visabledisaster)).setVisibility(View.INVISIBLE);
        }else{
            ((ImageView)findViewById(R.id.button_visabledisaster)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the shared visibility flag and swaps the eye icon. Every hazard marker
                    // then follows the flag, and the large z-index draws hazard markers above the
                    // other layers.
                    mIsVisableDisaster =!mIsVisableDisaster;
                    Bitmap bm;
                    if(mIsVisableDisaster){
                        bm= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.display));
                        ((ImageView)findViewById(R.id.button_visabledisaster)).setImageBitmap(bm);
                    }else{
                        bm= BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.hidden));
                        ((ImageView)findViewById(R.id.button_visabledisaster)).setImageBitmap(bm);
                    }

                    // mDisasterPoints is created in onCreate before any tap can happen, so a tap
                    // before the hazard list arrives only changes the icon.
                    for (Marker disasterPoint : mDisasterPoints) {
                        disasterPoint.setVisible(mIsVisableDisaster);
                        disasterPoint.setZIndex(99999);
                    }
                }
            });
        }

        ((ImageView)findViewById(R.id.button_visabletyphoonpath)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects typhoon names from the loaded track rows. If the track list is still
                // null the loop throws, and the catch leaves the name list empty.
                ArrayList<String> typhoonNames = new ArrayList<String>();
                try {
                    for (int i = 0; i < mTyphoonPathJSONArray.length(); i++) {
                        JSONObject patherJSobject = mTyphoonPathJSONArray.getJSONObject(i);
                        typhoonNames.add(patherJSobject.getString("Name"));
                    }
                }catch(Exception e){e.printStackTrace();}

                // With two or more typhoons the user picks one name or the appended 全部 entry,
                // which locateTyphoonPath treats as every typhoon. With one or none, the empty
                // name also selects every track.
                if(typhoonNames.size() > 1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(RainMapActivity.this);
                    builder.setIcon(R.drawable.typhooncurrentpos);
                    builder.setTitle("选择定位台风");

                    typhoonNames.add("全部");
                    final String[] names = new String[typhoonNames.size()];
                    for(int i=0;i<typhoonNames.size();i++){
                        names[i]=typhoonNames.get(i);
                    }
                    builder.setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // names keeps the same order as the dialog items, so which indexes it
                            // directly.
                            locateTyphoonPath(names[which]);
                        }
                    });

                    builder.show();
                }else{
                    locateTyphoonPath("");
                }
            }
        });

        // Asks for both location permissions with request code 1. The request is asynchronous, and
        // the loads below start without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        // The progress dialog stays open until the typhoon branch of mHandler closes it, or until
        // the hazard branch closes it once typhoons have loaded.
        mLoadDataProgress = new LoadDataProgress(this,this,"正在加载数据，请稍候");
        mLoadDataProgress.showProgress();

        // These lists exist before any reply can arrive, so the handler branches and the buttons
        // can iterate them. mRainStationPoints is created later, in its own branch.
        mDisasterPoints = new ArrayList<Marker>();
        mTyphoonPathRange = new ArrayList<Circle>();
        mDisasterRange = new ArrayList<Circle>();
        mDisplayEmergencyShelter = new ArrayList<Marker>();

        // Reuses the shelter rows cached by the mGetEmergencyShelterListOperate branch when they
        // are recent enough. A missing or unparsable date or JSON lands in the catch and leaves
        // mEmergencyShelterJSONArray null, which triggers a fresh request below.
        try {
            String saveDate = SharedPreferConfig.GetEmergencySaveDate(this);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(saveDate);
            Date nowDate = Calendar.getInstance().getTime();
            long diffTime = nowDate.getTime() - date.getTime();

            // Both age checks only fall through to a refetch. Data older than 31 days
            // (31×24×60×60×1000 = 2,678,400,000 ms) is ignored, and the 372-day bound lies inside
            // that case. A saved time in the future gives a negative age, so the cache is used.
            if (diffTime > 12L * 31 * 24 * 60 * 60 * 1000) {
                //本地数据已过期，稍后重新获取
            }
            else if (diffTime > 31L * 24 * 60 * 60 * 1000) {
                //本地数据已过期，稍后重新获取
            }
            else {
                //将本地保存的避难所数据转换为json对象
                String jsonStr = SharedPreferConfig.GetEmergencyJsonString(this);
                JSONObject jsonObject = new JSONObject(jsonStr);
                JSONArray json = jsonObject.getJSONArray("EmergencyShelterRows");
                // An empty cached array is treated like no cache.
                if (json.length() > 0) {
                    mEmergencyShelterJSONArray = json;
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Only the first four characters of the user's region ID go into the shelter request,
        // while FullMap matches on six.
        if (mEmergencyShelterJSONArray == null) {
            //请求获取市级避难所
            String url = String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s",ConstantDefine._userRegionID.substring(0, 4));
            GetInterfaceData(mGetEmergencyShelterListOperate, url);
        }

        // Requests the first page of up to 100 typhoon tracks, with the valid flag set.
        String url = String.format("http://203.0.113.10:8071/CloudService/GetTyphoonPathPageList?id=YOUR_SERVICE_ID&valid=true&page=%s&perpagecount=%s",
                "1", "100");
        GetInterfaceData(mGetTyphoonPathOperate, url);

        // County borders come from a static string, so a local message is enough. Posting it lets
        // the drawing run on the main looper after onCreate returns.
        Message message = mHandler.obtainMessage();
        message.what = this.mDrawCountyBorderOperate;
        message.obj = "";
        mHandler.sendMessage(message);
        //获取隐患点信息
        String geologyID = CommonFunction.EncryptLoginID();
        String regionID = ConstantDefine._userRegionID;
        url = String.format(ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL, geologyID, regionID,"","","");
        GetInterfaceData(mDrawDisasterPointListOperate, url);

        // Sets the title for the rain window. Values outside 1 to 4 keep the layout's own title.
        switch (mRainType){
            case 1:
                mTitle.setText("雨情监测(3小时最新雨量)");
                break;
            case 2:
                mTitle.setText("雨情监测(6小时最新雨量)");
                break;
            case 3:
                mTitle.setText("雨情监测(12小时最新雨量)");
                break;
            case 4:
                mTitle.setText("雨情监测(24小时最新雨量)");
                break;
        }

        //获取雨量点信息
        Message msg = this.mHandler.obtainMessage();
        msg.what = this.mGetRainfallOperate;
        msg.obj = "";
        msg.arg1 = 0;
        mHandler.sendMessage(msg);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map and clears the shared rain rows, so ConstantDefine._transJSONArray must
        // be filled again before another screen of this kind can draw rainfall.
        mMapView.onDestroy();
        mMap=null;
        mMapView =null;
        mDisasterPoints =null;
        ConstantDefine._transJSONArray=null;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the resume, pause and save-state calls forwarded so its rendering stays in
        // step with the activity.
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
        // Returning from ViewPagerActivity (request code 19) only drops the stored intent; no
        // result data is read.
        mIntent =null;
    }
    /**
     * Fits the camera to the observed and forecast positions of the named typhoon, or of every
     * typhoon when the name is 全部 or empty. A track matches when the given name ends with its
     * Name. Each point passes through gps84_To_Gcj02, whose result is read as [lat, lon], and the
     * bounds go to mHandler for the camera move. Any JSON error shows a toast and leaves the
     * camera where it is.
     */
    private void locateTyphoonPath(String typhoonName)    {
        try {
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            for (int i = 0; i < mTyphoonPathJSONArray.length(); i++) {
                JSONObject patherJSobject = mTyphoonPathJSONArray.getJSONObject(i);

                // PositionRows and ForecastPositionRows arrive as JSON text inside string fields,
                // so they are parsed again. ForecastPositionRows holds one array of points per
                // forecast line.
                JSONArray jarray = new JSONArray(patherJSobject.getString("PositionRows"));
                JSONArray jarray2 = new JSONArray(patherJSobject.getString("ForecastPositionRows"));
                // The test on the name comes after both arrays are parsed, so a malformed
                // non-matching track still ends in the catch.
                if (typhoonName.equals("全部") || typhoonName.length() < 1 || typhoonName.endsWith(patherJSobject.getString("Name"))) {
                    for (int j = 0; j < jarray.length(); j++) {
                        JSONObject typhoonJSobject = jarray.getJSONObject(j);
                        double longitude = typhoonJSobject.getDouble("Longitude");
                        double latitude = typhoonJSobject.getDouble("Latitude");

                        // Only the converted values are added to the bounds, which keeps the fit
                        // consistent with where the markers were drawn.
                        double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                        longitude = latlng[1];
                        latitude = latlng[0];

                        b.include(new LatLng(latitude, longitude));
                    }
                    for (int m = 0; m < jarray2.length(); m++) {
                        JSONArray fjarray = jarray2.getJSONArray(m);

                        for (int n = 0; n < fjarray.length(); n++) {
                            JSONObject ftyjectedJSobject = fjarray.getJSONObject(n);
                            double longitude = ftyjectedJSobject.getDouble("Longitude");
                            double latitude = ftyjectedJSobject.getDouble("Latitude");

                            double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                            longitude = latlng[1];
                            latitude = latlng[0];

                            b.include(new LatLng(latitude, longitude));
                        }
                    }
                }
            }

            //全图显示台风点

            Message message = mHandler.obtainMessage();
            // The builder travels in msg.obj and is consumed by the mSetMapCustomFullOperate
            // branch.
            message.what = mSetMapCustomFullOperate;
            message.obj = b;
            mHandler.sendMessage(message);
        }catch(Exception e){
            Toast.makeText(RainMapActivity.this, "读取台风信息失败", Toast.LENGTH_SHORT).show();
        }
    }
    /*自定义全图*/
    private void FullMap()    {
        // Uses the first defaultLoLa row whose code starts with the first six characters of the
        // user's region ID, and fits the camera to the box between its two corners. Columns 2 and
        // 1 give one latitude and longitude, and columns 4 and 3 give the other. If no row
        // matches, the camera stays where it is.
        for(int i=0;i<GuestInfoDefine.defaultLoLa.length;i++){
            if(GuestInfoDefine.defaultLoLa[i][0].startsWith(ConstantDefine._userRegionID.substring(0,6))){
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                b.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][2]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][1])));
                b.include(new LatLng(Double.valueOf(GuestInfoDefine.defaultLoLa[i][4]), Double.valueOf(GuestInfoDefine.defaultLoLa[i][3])));
                //全图显示默认区域
                Message message = mHandler.obtainMessage();
                // The camera move goes through mHandler like every other fit, so it runs on the
                // main looper after the current work finishes.
                message.what = mSetMapCustomFullOperate;
                message.obj = b;
                mHandler.sendMessage(message);
                // Only the first matching row is used.
                break;
            }
        }
    }

    /*
    *定位到当前位置
    */
    private void locatePos()    {
        // Shows the user's position with the locateflag icon and no accuracy circle (transparent
        // stroke and fill). LOCATION_TYPE_LOCATE centres the map on it, and each fix then arrives
        // through onMyLocationChangeListener.
        MyLocationStyle myLocationStyle=new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        BitmapDescriptor bitmapDescriptor= BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag)));
        myLocationStyle.myLocationIcon(bitmapDescriptor);
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mMap.setMyLocationStyle(myLocationStyle);
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Keeps the latest fix in ConstantDefine so info windows can show distances, and zooms to
     * level 16 on it.
     */
    AMap.OnMyLocationChangeListener onMyLocationChangeListener = new AMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            Double longitude=location.getLongitude();
            Double latitude=location.getLatitude();
            // Only a positive latitude and longitude are stored. Anything else shows a failure
            // toast and keeps the previous values, which the distance labels check with the same
            // greater-than-zero test.
            if((longitude>0)&&(latitude>0)){
                ConstantDefine._longitude=longitude;
                ConstantDefine._latitude=latitude;
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
            }else{
                Toast.makeText(RainMapActivity.this, "获取定位信息失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener onSwitchMapTypeClickListener = new View.OnClickListener(){
        public void onClick(View v){
            // Cycles 1 → 2 → 3 → 1: normal map with traffic, satellite without traffic, satellite
            // with traffic.
            mMapType = mMapType + 1;
            if(mMapType >3)
                mMapType = 1;
            switch(mMapType){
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

    View.OnClickListener onSwitchFullMapClickListener = new View.OnClickListener(){
        public void onClick(View v){
            // Alternates between the region box (0) and a box around all hazard markers (1),
            // hidden ones included. With no hazard markers it falls back to the region box.
            mZoomFullType = mZoomFullType + 1;
            if(mZoomFullType >1)
                mZoomFullType = 0;
            LatLngBounds.Builder b = new LatLngBounds.Builder();
            if(mZoomFullType == 0){
                FullMap();
            }else{
                // count only records whether any position was added, because building empty bounds
                // is not attempted.
                int count = 0;
                for(int i=0;i<mDisasterPoints.size();i++){
                    count+=1;
                    b.include(mDisasterPoints.get(i).getPosition());
                }

                if (count > 0) {
                    //全图显示隐患点
                    Message message = mHandler.obtainMessage();
                    message.what = mSetMapCustomFullOperate;
                    message.obj = b;
                    mHandler.sendMessage(message);
                }
                else{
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

    /**
     * Works out a marker's kind from the keys in its attached JSON. A 12-character GNo marks a
     * hazard point. Otherwise the catch tries WindGrade (typhoon point), then ID (shelter), then
     * Rainfall (rain station). Each kind moves the camera so the marker sits below the centre,
     * records mShowInfoWindowType, and opens or requests the window. Returning true consumes the
     * tap, so AMap's default handling for the tap is skipped.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener(){
        public boolean onMarkerClick(Marker marker){
            // Reset first so a tap that matches no kind leaves no stale window type.
            mShowInfoWindowType = 0;
            //判断是隐患点或台风点
            try {
                JSONObject dataJSobject = (JSONObject) marker.getObject();
                String geologyNumber = dataJSobject.getString("GNo").trim();
                // A GNo of any other length leaves the try without an exception, so the tap does
                // nothing more.
                if (geologyNumber.length() == 12) {
                    mClickMarker=marker;
                    /*******************隐患点图片显示部分*******************/
                    //根据GetMedias中传来的地质编码获取对应隐患点的图片加载图片并显示到infowindow上
                    mDisasterPointSmallPicJsonArray = null;
                    String geologyID = CommonFunction.EncryptLoginID();
                    String url = String.format(ConstantDefine.GETDISASTERPOINTSMALLIMGLIST_FUNC_URL, geologyID, geologyNumber);
                    GetInterfaceData(mGetDisasterPointSmallImgOperate, url);

                    // Moves the camera target north by screen height / 70000 degrees at zoom 14,
                    // so the marker sits below the centre and the window above it fits. A
                    // 1920-pixel screen gives 0.0274°.
                    double mapheight = Double.valueOf(getResources().getDisplayMetrics().heightPixels);
                    double h = mapheight/70000.0;
                    LatLng latlng = new LatLng(marker.getPosition().latitude+h, marker.getPosition().longitude);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 14));

                    // Removes the rings of the previously tapped hazard point, then draws four red
                    // outline rings of 100, 200, 500 and 1000 m around this one.
                    for (int k = 0; k < mDisasterRange.size(); k++) {
                        mDisasterRange.get(k).remove();
                    }
                    mDisasterRange = new ArrayList<Circle>();

                    Circle circle = mMap.addCircle(new CircleOptions().
                            center(marker.getPosition()).
                            radius(100).
                            fillColor(Color.argb(0, 0, 0, 0)).
                            strokeColor(Color.argb(255, 255, 0, 0)).
                            strokeWidth(3));
                    mDisasterRange.add(circle);
                    circle = mMap.addCircle(new CircleOptions().
                            center(marker.getPosition()).
                            radius(200).
                            fillColor(Color.argb(0, 0, 0, 0)).
                            strokeColor(Color.argb(255, 255, 0, 0)).
                            strokeWidth(3));
                    mDisasterRange.add(circle);
                    circle = mMap.addCircle(new CircleOptions().
                            center(marker.getPosition()).
                            radius(500).
                            fillColor(Color.argb(0, 0, 0, 0)).
                            strokeColor(Color.argb(255, 255, 0, 0)).
                            strokeWidth(3));
                    mDisasterRange.add(circle);
                    circle = mMap.addCircle(new CircleOptions().
                            center(marker.getPosition()).
                            radius(1000).
                            fillColor(Color.argb(0, 0, 0, 0)).
                            strokeColor(Color.argb(255, 255, 0, 0)).
                            strokeWidth(3));
                    mDisasterRange.add(circle);

                    mShowInfoWindowType = 1;
                    // Title and snippet are empty because getInfoWindow supplies the whole view.
                    marker.setSnippet("");
                    marker.setTitle("");
                    marker.showInfoWindow();
                }
            }catch(Exception e){
                e.printStackTrace();
                // Reached when the object has no GNo or is not a JSONObject. A WindGrade key marks
                // an observed or forecast typhoon point.
                try {
                    //是否为台风点
                    String strWindGrade = "";
                    JSONObject json = (JSONObject) marker.getObject();
                    strWindGrade = json.getString("WindGrade").trim();
                    mClickMarker=marker;
                    double mapheight = Double.valueOf(getResources().getDisplayMetrics().heightPixels);
                    // Zoom 7 with a larger lift: screen height / 1776 plus 1.5 degrees, so a
                    // 1776-pixel screen moves the target 2.5° north.
                    double h = mapheight / 1776.0;
                    LatLng latlng = new LatLng(marker.getPosition().latitude + h + 1.5, marker.getPosition().longitude);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 7));

                    mShowInfoWindowType = 2;
                    marker.setSnippet("");
                    marker.setTitle("");
                    marker.showInfoWindow();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // This check runs even after the typhoon try succeeded. An object without an ID
                // key throws and falls through. Any object with an ID key returns here, so the
                // rain station check runs only for objects without ID.
                try {
                    //是否为避难所点
                    JSONObject json = (JSONObject) marker.getObject();
                    String id = json.getString("ID").trim();
                    if(id.length()>0){
                        mClickMarker=marker;
                        //获取避难所图片列表
                        mEmergencyShelterPicJsonArray = null;
                        String url = String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterMediaList?id=YOUR_SERVICE_ID&shelterid=%s", id);
                        GetInterfaceData(mGetEmergencyShelterMediaOperate, url);
                        // Lift of screen height / 17760 degrees at zoom 12; a 1776-pixel screen
                        // gives 0.1°.
                        double mapheight = Double.valueOf(getResources().getDisplayMetrics().heightPixels);
                        double h = mapheight/17760.0;
                        LatLng latlng = new LatLng(marker.getPosition().latitude+h, marker.getPosition().longitude);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));


                        mShowInfoWindowType = 3;
                    }
                    return true;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                // Rain stations carry a Rainfall value and their window needs no extra request, so
                // it opens at once.
                try {
                    //是否为雨量点
                    JSONObject json = (JSONObject) marker.getObject();
                    String id = json.getString("Rainfall").trim();
                    if(id.length()>0){
                        mClickMarker=marker;

                        double mapheight = Double.valueOf(getResources().getDisplayMetrics().heightPixels);
                        double h = mapheight/17760.0;
                        LatLng latlng = new LatLng(marker.getPosition().latitude+h, marker.getPosition().longitude);
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 12));

                        mShowInfoWindowType = 4;
                        marker.setSnippet("");
                        marker.setTitle("");
                        marker.showInfoWindow();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            return true;
        }
    };

    /**
     * Builds the whole info window for the kind stored in mShowInfoWindowType, reading every field
     * from the marker's JSON. getInfoContents returns null, so AMap uses this view as it is. Each
     * kind sits in its own try, so a missing key stops filling at that point and the partly filled
     * view is still returned. Kind 0 returns null.
     */
    AMap.InfoWindowAdapter infoWindowAdapter = new AMap.InfoWindowAdapter(){
        public View getInfoWindow(Marker marker){
            // Remembered so a map tap can close this window and the navigation dialog can use its
            // position.
            mCurrentMarker = marker;
            View view = null;
            if(mShowInfoWindowType == 1){
                // Hazard point window: contacts, survey fields, the three nearest shelters and
                // rain stations, thumbnails, and a navigation button.
                view = LayoutInflater.from(RainMapActivity.this).inflate(R.layout.infowindow_rainmap_dispointinfo, null);
                try {
                    JSONObject dataJSobject = (JSONObject)marker.getObject();
                    // Raw La and Lo, not converted, feed the nearby shelter and rain station
                    // searches below. Those searches compare them with the equally raw coordinates
                    // in their own lists.
                    double[] d = {dataJSobject.getDouble("La"),dataJSobject.getDouble("Lo")};
                    String geologyNumber = dataJSobject.getString("GNo");
                    ((TextView)view.findViewById(R.id.text_disaster_infotitle)).setText("隐患点："+geologyNumber);
                    ((TextView)view.findViewById(R.id.text_disaster_disastername)).setText(dataJSobject.getString("Name"));
                    // County, town and location are joined. Once longer than 20 characters, the
                    // text is cut to 18 characters plus .., so the line never passes 20
                    // characters.
                    String location = dataJSobject.getString("BelongCounty")+dataJSobject.getString("BelongTown")+dataJSobject.getString("Location");
                    if (location.length() > 20)
                    {
                        location = location.substring(0, 18) + "..";
                    }
                    ((TextView)view.findViewById(R.id.text_disaster_location)).setText(location);
                    // Distance from the last location fix. Under 1000 m it is shown as whole
                    // metres (742.6 → 742米), otherwise as kilometres with two decimals (1534.7 →
                    // 1.53千米). Without a positive fix the text stays 无法获取.
                    String txtDistance = "无法获取";
                    if((ConstantDefine._latitude > 0)&&(ConstantDefine._longitude > 0)){
                        float distance = AMapUtils.calculateLineDistance(marker.getPosition(),new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
                        if(distance<1000.0f){
                            txtDistance = String.valueOf((int)distance) + "米";
                        }else{
                            DecimalFormat df = new DecimalFormat("0.00");
                            txtDistance = df.format(distance/1000.0f) + "千米";
                        }
                    }
                    ((TextView)view.findViewById(R.id.text_disaster_distance)).setText(txtDistance);

                    // The first contact line prefers the mobile number and falls back to the
                    // landline. The phone icon is hidden when both are empty, and otherwise shows
                    // the mobile or landline picture according to which one was used.
                    String scname = dataJSobject.getString("SCName");
                    String sctel = dataJSobject.getString("SCMobile").trim();
                    if(sctel.length()<1){
                        sctel = dataJSobject.getString("SCTel").trim();
                    }
                    String schearsay = scname;
                    if(sctel.length()>0){
                        schearsay = scname + "：" +sctel;
                    }
                    ((TextView)view.findViewById(R.id.text_disaster_scname)).setText(schearsay);
                    if(sctel.length()<1){
                        ((ImageView)view.findViewById(R.id.imageview_disaster_sctel)).setVisibility(View.INVISIBLE);
                    }else{
                        ((ImageView)view.findViewById(R.id.imageview_disaster_sctel)).setVisibility(View.VISIBLE);
                        if(dataJSobject.getString("SCMobile").trim().length()>0){
                            ((ImageView)view.findViewById(R.id.imageview_disaster_sctel)).setBackground(getDrawable(R.drawable.mobile));
                        }else{
                            ((ImageView)view.findViewById(R.id.imageview_disaster_sctel)).setBackground(getDrawable(R.drawable.tel));
                        }
                        // Captured for the click listener, which opens the dialler with the number
                        // filled in but does not place the call.
                        final String callTel = sctel;
                        ((ImageView)view.findViewById(R.id.imageview_disaster_sctel)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                phoneIntent.setData(Uri.parse("tel:"+callTel));
                                startActivity(phoneIntent);
                            }
                        });
                    }

                    // The second contact follows the same mobile-then-landline rule with its own
                    // icon.
                    String sname = dataJSobject.getString("SName");
                    String stel = dataJSobject.getString("SMobile").trim();
                    if(stel.length()<1){
                        stel = dataJSobject.getString("STel").trim();
                    }
                    String shearsay = sname;
                    if(stel.length()>0){
                        shearsay = sname + "：" +stel;
                    }
                    ((TextView)view.findViewById(R.id.text_disaster_sname)).setText(shearsay);
                    if(stel.length()<1){
                        ((ImageView)view.findViewById(R.id.imageview_disaster_stel)).setVisibility(View.INVISIBLE);
                    }else{
                        ((ImageView)view.findViewById(R.id.imageview_disaster_stel)).setVisibility(View.VISIBLE);
                        if(dataJSobject.getString("SMobile").trim().length()>0){
                            ((ImageView)view.findViewById(R.id.imageview_disaster_stel)).setBackground(getDrawable(R.drawable.mobile));
                        }else{
                            ((ImageView)view.findViewById(R.id.imageview_disaster_stel)).setBackground(getDrawable(R.drawable.tel));
                        }
                        final String callTel = stel;
                        ((ImageView)view.findViewById(R.id.imageview_disaster_stel)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                phoneIntent.setData(Uri.parse("tel:"+callTel));
                                startActivity(phoneIntent);
                            }
                        });
                    }

                    // The reporter line uses the same rule with ReportMobile and ReportPhone.
                    String areportname = dataJSobject.getString("ReportPerson");
                    String areportmobile = dataJSobject.getString("ReportMobile").trim();
                    if(areportmobile.length()<1){
                        areportmobile = dataJSobject.getString("ReportPhone").trim();
                    }
                    areportname = areportmobile.length()>0?areportname + "：" +areportmobile:areportname;
                    ((TextView)view.findViewById(R.id.text_disaster_reportname)).setText(areportname);
                    if(areportmobile.length()<1){
                        ((ImageView)view.findViewById(R.id.imageview_disaster_atel)).setVisibility(View.INVISIBLE);
                    }else{
                        ((ImageView)view.findViewById(R.id.imageview_disaster_atel)).setVisibility(View.VISIBLE);
                        if(dataJSobject.getString("ReportMobile").trim().length()>0){
                            ((ImageView)view.findViewById(R.id.imageview_disaster_atel)).setBackground(getDrawable(R.drawable.mobile));
                        }else{
                            ((ImageView)view.findViewById(R.id.imageview_disaster_atel)).setBackground(getDrawable(R.drawable.tel));
                        }
                        final String callTel = areportmobile;
                        ((ImageView)view.findViewById(R.id.imageview_disaster_atel)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                phoneIntent.setData(Uri.parse("tel:"+callTel));
                                startActivity(phoneIntent);
                            }
                        });
                    }

                    ((TextView)view.findViewById(R.id.text_disaster_reportway)).setText(dataJSobject.getString("ReportWay"));
                    ((TextView)view.findViewById(R.id.text_disaster_reportsignal)).setText(dataJSobject.getString("ReportSignal"));
                    ((TextView)view.findViewById(R.id.text_disaster_tpeople)).setText(dataJSobject.getString("TPeople") + "（人）");
                    ((TextView)view.findViewById(R.id.text_disaster_tproperty)).setText(dataJSobject.getString("TProperty") + "（万元）");
                    ((TextView)view.findViewById(R.id.text_disaster_dimgrade)).setText(dataJSobject.getString("DimGrade"));
                    // Characters 6–7 of the 12-character GNo pick the label for the size value.
                    // The same code picks the marker icon in mHandler, and any other code shows
                    // 未确定.
                    String strdmlable = "未确定";
                    if(geologyNumber.substring(6,8).equals("00")){
                        strdmlable = "隐患体积";
                    }else if(geologyNumber.substring(6,8).equals("01")){
                        strdmlable = "滑坡体积";
                    }else if(geologyNumber.substring(6,8).equals("02")){
                        strdmlable = "规模";
                    }else if(geologyNumber.substring(6,8).equals("03")){
                        strdmlable = "冲出方量";
                    }else if(geologyNumber.substring(6,8).equals("04")){
                        strdmlable = "单坑面积";
                    }else if(geologyNumber.substring(6,8).equals("05")){
                        strdmlable = "单缝长度";
                    }else if(geologyNumber.substring(6,8).equals("06")){
                        strdmlable = "沉降区面积";
                    }
                    ((TextView)view.findViewById(R.id.text_disaster_dmlable)).setText(strdmlable + "：");
                    ((TextView)view.findViewById(R.id.text_disaster_dm)).setText(dataJSobject.getString("DisDn") + "（" + dataJSobject.getString("DisDnUnit") + "）");
                    ((TextView)view.findViewById(R.id.text_disaster_supstatus)).setText(dataJSobject.getString("SupStatus"));
                    ((TextView)view.findViewById(R.id.text_disaster_dangrade)).setText(dataJSobject.getString("DanGrade"));
                    ((TextView)view.findViewById(R.id.text_disaster_distype)).setText(dataJSobject.getString("DisType"));

                    // When IsDangerPoint is 是, that flag fills the slot; otherwise the same slot
                    // shows the formatted OTime under a different label.
                    if(dataJSobject.getString("IsDangerPoint").equals("是")) {
                        ((TextView) view.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("是否隐患点：");
                        ((TextView) view.findViewById(R.id.text_disaster_isdangerpoint)).setText(dataJSobject.getString("IsDangerPoint"));
                    }
                    else {
                        String otime = dataJSobject.getString("OTime");
                        int trimLenth = otime.trim().length();
                        String formateOTime = "调查未确定";
                        // OTime needs at least ten characters and is read by fixed positions,
                        // starting with yyyy-MM-dd. Values starting with 1900 keep 调查未确定. Hour and
                        // minute are read only when the text is longer than 16 characters, and a
                        // 00 part is dropped: hour 08 minute 00 gives …日08时, hour 00 minute 30
                        // gives …日00时30分, and both 00 gives only the date.
                        if (trimLenth >= 10) {
                            if (!otime.startsWith("1900")) {
                                String OTimeYear = otime.substring(0, 4);
                                String OTimeMonth = otime.substring(5, 7);
                                String OTimeDay = otime.substring(8, 10);
                                String OTimeHour = "";
                                String OTimeMinute = "";
                                if (otime.length() > 16) {
                                    OTimeHour = otime.substring(11, 13);
                                    OTimeMinute = otime.substring(14, 16);
                                    if (OTimeHour.equals("00")) {
                                        OTimeHour = "";
                                    }
                                    if (OTimeMinute.equals("00")) {
                                        OTimeMinute = "";
                                    }
                                }
                                formateOTime = OTimeYear + "年" + OTimeMonth + "月" + OTimeDay + "日";
                                if (OTimeHour.length() > 0) {
                                    formateOTime = formateOTime + OTimeHour + "时";
                                    if (OTimeMinute.length() > 0) {
                                        formateOTime = formateOTime + OTimeMinute + "分";
                                    }
                                }
                                else {
                                    if (OTimeMinute.length() > 0) {
                                        formateOTime = formateOTime + "00时" + OTimeMinute + "分";
                                    }
                                }
                            }
                        }
                        ((TextView) view.findViewById(R.id.text_disaster_isdangerpointlabel)).setText("发灾时间：");
                        ((TextView) view.findViewById(R.id.text_disaster_isdangerpoint)).setText(formateOTime);
                    }

                    ((TextView)view.findViewById(R.id.text_disaster_disgrade)).setText(dataJSobject.getString("DisGrade"));
                    ((TextView)view.findViewById(R.id.text_disaster_dpeople)).setText(dataJSobject.getString("DPeople") + "（人）");
                    ((TextView)view.findViewById(R.id.text_disaster_ddamage)).setText(dataJSobject.getString("DDamage") + "（万元）");
                    ((TextView)view.findViewById(R.id.text_disaster_belongcity)).setText(dataJSobject.getString("BelongCity"));
                    ((TextView)view.findViewById(R.id.text_disaster_belongcounty)).setText(dataJSobject.getString("BelongCounty"));
                    ((TextView)view.findViewById(R.id.text_disaster_belongtown)).setText(dataJSobject.getString("BelongTown"));
                    ((TextView)view.findViewById(R.id.text_disaster_searchwords)).setText(dataJSobject.getString("SearchWords"));

                    // Captured for the navigation dialog, which runs after this method has
                    // returned.
                    final String targetName = dataJSobject.getString("Name");
                    //获取并显示最近的紧急避难所
                    Object[][] shelterDistances = displayNearEmergencyShelter(d[1], d[0]);
                    //显示最近的紧急避难所信息
                    try {
                        // The switch fills one of three layout slots for rows 0 to 2.
                        // displayNearEmergencyShelter leaves any later rows null, and the catch
                        // ends the loop there.
                        for (int i = 0; i < shelterDistances.length; i++) {
                            JSONObject eshCur = (JSONObject) shelterDistances[i][0];
                            float distance = Float.valueOf(shelterDistances[i][1].toString());

                            DecimalFormat df = new DecimalFormat("0.00");
                            // Kilometres with two decimals, e.g. 2345.6 m → 2.35Km.
                            String txtDis = df.format(distance / 1000) + "Km";
                            final String name = eshCur.getString("Name");
                            final double[] gps = {eshCur.getDouble("La"), eshCur.getDouble("Lo")};
                            switch (i) {
                                case 0:
                                    ((TextView)view.findViewById(R.id.textview_emergency_name1)).setText(eshCur.getString("Name"));
                                    ((TextView)view.findViewById(R.id.textview_emergency_address1)).setText(eshCur.getString("Address")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_emergency1)).setVisibility(View.VISIBLE);
                                    ((ImageView)view.findViewById(R.id.imageview_emergency_guide1)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // StartGuide takes the name, then longitude, then
                                            // latitude, so gps[1] comes before gps[0].
                                            mGuideToMap.StartGuide(RainMapActivity.this,name,gps[1],gps[0]);
                                        }
                                    });
                                    break;
                                case 1:
                                    ((TextView)view.findViewById(R.id.textview_emergency_name2)).setText(eshCur.getString("Name"));
                                    ((TextView)view.findViewById(R.id.textview_emergency_address2)).setText(eshCur.getString("Address")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_emergency2)).setVisibility(View.VISIBLE);
                                    ((ImageView)view.findViewById(R.id.imageview_emergency_guide2)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mGuideToMap.StartGuide(RainMapActivity.this,name,gps[1],gps[0]);
                                        }
                                    });
                                    break;
                                case 2:
                                    ((TextView)view.findViewById(R.id.textview_emergency_name3)).setText(eshCur.getString("Name"));
                                    ((TextView)view.findViewById(R.id.textview_emergency_address3)).setText(eshCur.getString("Address")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_emergency3)).setVisibility(View.VISIBLE);
                                    ((ImageView)view.findViewById(R.id.imageview_emergency_guide3)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mGuideToMap.StartGuide(RainMapActivity.this,name,gps[1],gps[0]);
                                        }
                                    });
                                    break;
                            }
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                    // The same search over rain stations, but it adds no markers. Each slot shows
                    // the rainfall with one decimal and the station name with its distance.
                    Object[][] rainstationDistances = displayNearRainStation(d[1], d[0]);
                    //获取并显示最近的雨量点
                    try {
                        for (int i = 0; i < rainstationDistances.length; i++) {
                            JSONObject eshCur = (JSONObject) rainstationDistances[i][0];
                            float distance = Float.valueOf(rainstationDistances[i][1].toString());

                            DecimalFormat df = new DecimalFormat("0.00");
                            String txtDis = df.format(distance / 1000) + "Km";
                            String name = eshCur.getString("Name");
                            final double[] gps = {eshCur.getDouble("La"), eshCur.getDouble("Lo")};
                            switch (i) {
                                case 0:
                                    DecimalFormat df1=new DecimalFormat("0.0");
                                    ((TextView)view.findViewById(R.id.textview_rain_name1)).setText("降雨量："+df1.format(eshCur.getDouble("Rainfall")));
                                    ((TextView)view.findViewById(R.id.textview_rain_address1)).setText("站点："+eshCur.getString("Name")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_rain1)).setVisibility(View.VISIBLE);
                                    break;
                                case 1:
                                    DecimalFormat df2=new DecimalFormat("0.0");
                                    ((TextView)view.findViewById(R.id.textview_rain_name2)).setText("降雨量："+df2.format(eshCur.getDouble("Rainfall")));
                                    ((TextView)view.findViewById(R.id.textview_rain_address2)).setText("站点："+eshCur.getString("Name")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_rain2)).setVisibility(View.VISIBLE);
                                    break;
                                case 2:
                                    DecimalFormat df3=new DecimalFormat("0.0");
                                    ((TextView)view.findViewById(R.id.textview_rain_name3)).setText("降雨量："+df3.format(eshCur.getDouble("Rainfall")));
                                    ((TextView)view.findViewById(R.id.textview_rain_address3)).setText("站点："+eshCur.getString("Name")+"("+txtDis+")");
                                    ((RelativeLayout)view.findViewById(R.id.frame_rain3)).setVisibility(View.VISIBLE);
                                    break;
                            }
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }

                    /*******************隐患点图片显示部分*******************/
                    try {
                        // rl is the collapsible detail panel and ivUpDetail the arrow that shows
                        // its state; both are captured by the listeners below.
                        final RelativeLayout rl=(RelativeLayout)view.findViewById(R.id.frame_disaster_detail);
                        final ImageView ivUpDetail=(ImageView)view.findViewById(R.id.imageview_disaster_up1);
                        try {
                            // When either nearby list is empty, both fold arrows are hidden and
                            // the detail panel is forced open. Thumbnails load only when both
                            // lists have entries.
                            if((rainstationDistances.length==0)||(shelterDistances.length==0)){
                                ivUpDetail.setVisibility(View.GONE);
                                ((ImageView)view.findViewById(R.id.imageview_disaster_up2)).setVisibility(View.GONE);
                                rl.setVisibility(View.VISIBLE);
                                ivUpDetail.setBackground(getDrawable(R.drawable.shrink));
                            }else {
                                //根据GetMedias中传来的地质编码加载图片并显示到infowindow上
                                List<DisasterPointSmallPic> arrayList = new ArrayList<DisasterPointSmallPic>();
                                // The adapter is attached to the list before any rows are added.
                                // Rows are added to the same list object, and the view is measured
                                // later.
                                final DisasterPointSmallPicAdapter adapter = new DisasterPointSmallPicAdapter(arrayList);
                                ((ListView) view.findViewById(R.id.listview_disaster_smallpic)).setAdapter(adapter);

                                // Pictures are paired two per list row. Each row starts one
                                // download thread per picture and spins on the two volatile flags
                                // until both finish, so the row is added with its bitmaps already
                                // set. A final odd picture marks the second flag done at once and
                                // leaves smallimgPic2 null.
                                for (int i = 0; i < mDisasterPointSmallPicJsonArray.length(); i += 2) {
                                    RainMapActivity.DisasterPointSmallPic disasterPointSmallPic = new RainMapActivity.DisasterPointSmallPic();
                                    disasterPointSmallPic.geoNo = geologyNumber;

                                    String imageUrl1 = mDisasterPointSmallPicJsonArray.getJSONObject(i).getString("Url").trim();
                                    mGetDisasterPointSmallPic1 = false;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            disasterPointSmallPic.smallimgPic1 = getBitmap(imageUrl1);
                                            mGetDisasterPointSmallPic1 = true;
                                        }
                                    }.start();
                                    //如果有第2张照片
                                    if (i + 1 < mDisasterPointSmallPicJsonArray.length()) {
                                        String imageUrl2 = mDisasterPointSmallPicJsonArray.getJSONObject(i + 1).getString("Url").trim();
                                        mGetDisasterPointSmallPic2 = false;
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                disasterPointSmallPic.smallimgPic2 = getBitmap(imageUrl2);
                                                mGetDisasterPointSmallPic2 = true;
                                            }
                                        }.start();
                                    } else {
                                        mGetDisasterPointSmallPic2 = true;
                                    }
                                    // freeCPU runs on each pass while waiting; both flags were
                                    // reset to false before their threads started, so the wait
                                    // covers this row's downloads only.
                                    while (!mGetDisasterPointSmallPic1 || !mGetDisasterPointSmallPic2) {
                                        CommonFunction.freeCPU();
                                    }
                                    arrayList.add(disasterPointSmallPic);
                                }
                                // Sizes the list to its rows when there are more than two
                                // pictures: rows = ceil(count / 2), e.g. 5 pictures → 2.5 → 3
                                // rows.
                                if (mDisasterPointSmallPicJsonArray.length() > 2) {
                                    double aa = Double.valueOf(mDisasterPointSmallPicJsonArray.length()) / 2.0;
                                    if (aa != (int) aa) {
                                        aa += 0.5;
                                    }
                                    setListViewHeightBasedOnChildren((ListView) view.findViewById(R.id.listview_disaster_smallpic), adapter, (int) aa);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                        ((ImageView)view.findViewById(R.id.imageview_disaster_up1)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                if (rl.isShown()){
                                    rl.setVisibility(View.GONE);
                                    ivUpDetail.setBackground(getDrawable(R.drawable.spread));
                                }else{
                                    rl.setVisibility(View.VISIBLE);
                                    ivUpDetail.setBackground(getDrawable(R.drawable.shrink));
                                }
                            }
                        });
                        ((ImageView)view.findViewById(R.id.imageview_disaster_up2)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                rl.setVisibility(View.GONE);
                                ivUpDetail.setBackground(getDrawable(R.drawable.spread));

                            }
                        });
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    ((ImageView)view.findViewById(R.id.imageview_disaster_guide)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v){
                            final View guideview =  View.inflate(RainMapActivity.this,R.layout.popumenu_mapguideselect, null);
                            guideview.findViewById(R.id.imageview_mapguide_return).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v){
                                    mPopuDialog.dismiss();
                                }
                            });

                            // Uses mCurrentMarker's map position, which was set when this window
                            // was built.
                            MapToGuide mapToGuide = new MapToGuide(getPackageManager(),targetName,mCurrentMarker.getPosition().latitude,mCurrentMarker.getPosition().longitude);
                            if(mapToGuide.haveGaodeMap()){
                                guideview.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
                                guideview.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v){
                                        startActivity(mapToGuide.openGaodeMapToGuide());
                                    }
                                });
                            }else{
                                guideview.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);
                            }

                            if(mapToGuide.haveBaiduMap()){
                                guideview.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
                                guideview.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v){
                                        startActivity(mapToGuide.openBaiduMapToGuide());
                                    }
                                });
                            }else{
                                guideview.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);
                            }
                            guideview.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v){
                                    startActivity(mapToGuide.openBrowserToGuide());
                                }
                            });
                            // popuDialogMsg stores the dialog in mPopuDialog, which the return
                            // button above dismisses.
                            popuDialogMsg(RainMapActivity.this,guideview);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                }
            }else if(mShowInfoWindowType == 2){
                // Typhoon position window: wind, pressure, movement, up to three wind-radius rows,
                // a time title and range circles drawn on the map.
                view = LayoutInflater.from(RainMapActivity.this).inflate(R.layout.infowindow_typhoonpathinfo, null);
                try {
                    JSONObject dataJSobject = (JSONObject)marker.getObject();

                    ((TextView)view.findViewById(R.id.textview_typhoonpath_name)).setText(dataJSobject.getString("Name"));
                    // Raw longitude and latitude from the JSON, shown as stored.
                    String lola = dataJSobject.getString("Longitude") + "°/" + dataJSobject.getString("Latitude") + "°";
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_lola)).setText(lola);

                    // Speed in m/s, followed by ,force and (grade) only when those fields are not
                    // empty.
                    String strWindSpeedForce = dataJSobject.getString("WindSpeed") + "m/s";
                    if(dataJSobject.getString("WindForce").length() > 0){
                        strWindSpeedForce = strWindSpeedForce + "," + dataJSobject.getString("WindForce") ;
                    }
                    if(dataJSobject.getString("WindGrade").length() > 0){
                        strWindSpeedForce = strWindSpeedForce + "(" + dataJSobject.getString("WindGrade") + ")";
                    }
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_windforcegrade)).setText(strWindSpeedForce);
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_centerpessure)).setText(dataJSobject.getString("CenterPessure") + "百帕");
                    // Movement speed in km/h, followed by the direction when there is one.
                    String strMove = dataJSobject.getString("MoveSpeed") + "Km/h" ;
                    if(dataJSobject.getString("Direction").length() > 0){
                        strMove = strMove + "," + dataJSobject.getString("Direction") ;
                    }
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_move)).setText(strMove);

                    // Collects only the non-empty radius levels, in the order 7, 10, 12, and puts
                    // them in the first free rows. The unused rows (all three when there are none)
                    // are hidden together with their separator lines.
                    ArrayList<String> strLevels = new ArrayList<String>();
                    ArrayList<String> strLevelRadius = new ArrayList<String>();
                    if(dataJSobject.getString("Level07Radius").length() > 0){
                        strLevels.add("七级半径：");
                        strLevelRadius.add(dataJSobject.getString("Level07Radius") + "Km");
                    }
                    if(dataJSobject.getString("Level10Radius").length() > 0){
                        strLevels.add("十级半径：");
                        strLevelRadius.add(dataJSobject.getString("Level10Radius") + "Km");
                    }
                    if(dataJSobject.getString("Level12Radius").length() > 0){
                        strLevels.add("十二级半径：");
                        strLevelRadius.add(dataJSobject.getString("Level12Radius") + "Km");
                    }
                    for(int i=0;i<strLevels.size();i++){
                        if(i == 0){
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius1title)).setText(strLevels.get(i));
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius1)).setText(strLevelRadius.get(i));
                        }else if(i == 1){
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2title)).setText(strLevels.get(i));
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2)).setText(strLevelRadius.get(i));
                        }else if(i == 2){
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3title)).setText(strLevels.get(i));
                            ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3)).setText(strLevelRadius.get(i));
                        }
                    }
                    if(strLevels.size() == 0){
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius1title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius1)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius1line)).setVisibility(View.GONE);

                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius2line)).setVisibility(View.GONE);

                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius3line)).setVisibility(View.GONE);
                    }
                    if(strLevels.size() == 1){
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius2)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius2line)).setVisibility(View.GONE);

                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius3line)).setVisibility(View.GONE);
                    }
                    if(strLevels.size() == 2){
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3title)).setVisibility(View.GONE);
                        ((TextView)view.findViewById(R.id.textview_typhoonpath_levelradius3)).setVisibility(View.GONE);
                        ((ImageView)view.findViewById(R.id.textview_typhoonpath_levelradius3line)).setVisibility(View.GONE);
                    }
                    // Type 1 marks an observed point (CurrentTime) and anything else a forecast
                    // (ForecastTime); both keys were added to the JSON when the track was drawn.
                    // The title keeps only month and day, drops a 00 hour or minute as the OTime
                    // formatting does, and adds 位置 or the forecasting source.
                    String strCurrentTime = "";
                    if(dataJSobject.getString("Type").equals("1")){
                        strCurrentTime =  dataJSobject.getString("CurrentTime");
                    }else{
                        strCurrentTime =  dataJSobject.getString("ForecastTime");
                    }
                    // Fixed positions of yyyy-MM-dd HH:mm; a time shorter than ten characters
                    // throws and ends this window's filling.
                    String year = strCurrentTime.substring(0,4);
                    String month = strCurrentTime.substring(5,7);
                    String day = strCurrentTime.substring(8,10);
                    String hour = "";
                    String minute = "";
                    if (strCurrentTime.length() > 16) {
                        hour = strCurrentTime.substring(11, 13);
                        minute = strCurrentTime.substring(14, 16);
                        if (hour.equals("00")) {
                            hour = "";
                        }
                        if (minute.equals("00")) {
                            minute = "";
                        }
                    }
                    strCurrentTime = month + "月" + day + "日";
                    if (hour.length() > 0) {
                        strCurrentTime = strCurrentTime + hour  + "时";
                        if (minute.length() > 0) {
                            strCurrentTime = strCurrentTime + minute + "分";
                        }
                    }
                    else {
                        if (minute.length() > 0) {
                            strCurrentTime = strCurrentTime + "00时" + minute + "分";
                        }
                    }
                    if(dataJSobject.getString("Type").equals("1")){
                        strCurrentTime =  strCurrentTime + " 位置";
                    }else{
                        // TW, HK, JP and US get their own labels; any other source, CN included,
                        // is labelled 中国.
                        if (dataJSobject.getString("PublishingOrg").equals("TW")) {
                            strCurrentTime = "台湾 " + strCurrentTime + " 预报";
                        }
                        else if (dataJSobject.getString("PublishingOrg").equals("HK")) {
                            strCurrentTime = "香港 " + strCurrentTime + " 预报";
                        }
                        else if (dataJSobject.getString("PublishingOrg").equals("JP")) {
                            strCurrentTime = "日本 " + strCurrentTime + " 预报";
                        }
                        else if (dataJSobject.getString("PublishingOrg").equals("US")) {
                            strCurrentTime = "美国 " + strCurrentTime + " 预报";
                        }
                        else {
                            strCurrentTime = "中国 " + strCurrentTime + " 预报";
                        }
                    }
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_title)).setText(strCurrentTime);

                    // Same distance text as the hazard window: whole metres under 1000, otherwise
                    // kilometres with two decimals.
                    String txtDistance = "无法获取";
                    if((ConstantDefine._latitude > 0)&&(ConstantDefine._longitude > 0)){
                        float distance = AMapUtils.calculateLineDistance(marker.getPosition(),new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
                        if(distance<1000.0f){
                            txtDistance = String.valueOf((int)distance) + "米";
                        }else{
                            DecimalFormat df = new DecimalFormat("0.00");
                            txtDistance = df.format(distance/1000.0f) + "千米";
                        }
                    }
                    ((TextView)view.findViewById(R.id.textview_typhoonpath_distance)).setText(txtDistance);

                    // Rings of the previously opened typhoon point are removed first, so only one
                    // point's rings are on the map.
                    if(mTyphoonPathRange != null){
                        for(int i = mTyphoonPathRange.size()-1;i>=0;i--){
                            mTyphoonPathRange.get(i).remove();
                        }
                        mTyphoonPathRange = new ArrayList<Circle>();
                    }

                    // A radius such as 300-350 draws two rings: the outer one from the second
                    // number with a lighter fill, and the inner one from the first number with a
                    // stronger fill, both converted from km to metres (350 → 350000 m). A single
                    // number draws one ring. Green outlines mark the 7-level rings.
                    if(dataJSobject.getString("Level07Radius").length() > 0){
                        String[] circleRadius = dataJSobject.getString("Level07Radius").split("-");
                        if(circleRadius.length == 2) {
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[1])*1000.0).
                                    fillColor(Color.argb(30, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 1, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                            circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(40, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 1, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }else{
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(40, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 1, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }
                    }
                    // Same ring rule for the 10-level radius, with yellow outlines and fill alpha
                    // 60 and 80.
                    if(dataJSobject.getString("Level10Radius").length() > 0){
                        String[] circleRadius = dataJSobject.getString("Level10Radius").split("-");
                        if(circleRadius.length == 2) {
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[1])*1000.0).
                                    fillColor(Color.argb(60, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                            circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(80, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }else{
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(80, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 255, 1)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }
                    }
                    // Same ring rule for the 12-level radius, with red outlines and the strongest
                    // fill, alpha 150 and 200, so stronger wind shows darker.
                    if(dataJSobject.getString("Level12Radius").length() > 0){
                        String[] circleRadius = dataJSobject.getString("Level12Radius").split("-");
                        if(circleRadius.length == 2) {
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[1])*1000.0).
                                    fillColor(Color.argb(150, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                            circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(200, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }else{
                            Circle circle = mMap.addCircle(new CircleOptions().
                                    center(marker.getPosition()).
                                    radius(Double.valueOf(circleRadius[0])*1000.0).
                                    fillColor(Color.argb(200, 242, 164, 22)).
                                    strokeColor(Color.argb(255, 255, 0, 0)).strokeWidth(1));
                            mTyphoonPathRange.add(circle);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(mShowInfoWindowType == 3){
                // Shelter window. Capacity and area rows are hidden unless numberOrZero gives a
                // positive value. Contact, phone and remark rows are hidden when empty, and the
                // phone icons open the dialler.
                view = LayoutInflater.from(RainMapActivity.this).inflate(R.layout.infowindow_disaster_emergencyshelter, null);
                try {
                    JSONObject dataJSobject = (JSONObject)marker.getObject();
                    double[] gcjlatlng = TransLoLaUtil.gps84_To_Gcj02(dataJSobject.getDouble("La"),dataJSobject.getDouble("Lo"));
                    final double[] gps = {dataJSobject.getDouble("La"), dataJSobject.getDouble("Lo")};
                    String id = dataJSobject.getString("ID");
                    ((TextView)view.findViewById(R.id.textview_emergency_name)).setText(dataJSobject.getString("Name"));
                    ((TextView)view.findViewById(R.id.textview_emergency_address)).setText(dataJSobject.getString("Address"));
                    // The empty check comes first so numberOrZero only sees text that is present.
                    if((dataJSobject.getString("CapPeople").length()>0)&&CommonFunction.numberOrZero(dataJSobject.getString("CapPeople"))>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_cappeople)).setText(dataJSobject.getString("CapPeople")+"人");
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_cappeople)).setVisibility(View.GONE);
                    }
                    if((dataJSobject.getString("BuildArea").length()>0)&&CommonFunction.numberOrZero(dataJSobject.getString("BuildArea"))>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_buildarea)).setText(dataJSobject.getString("BuildArea")+"平方米");
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_buildarea)).setVisibility(View.GONE);
                    }
                    if(dataJSobject.getString("CPeople").length()>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_cpeople)).setText(dataJSobject.getString("CPeople"));
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_cpeople)).setVisibility(View.GONE);
                    }
                    if(dataJSobject.getString("ODTel").length()>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_odtel)).setText(dataJSobject.getString("ODTel"));
                        // Captured for the click listener, which opens the dialler with the number
                        // filled in but does not place the call.
                        final String tel = dataJSobject.getString("ODTel");
                        ((ImageView)view.findViewById(R.id.imageview_emergency_odtel)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                phoneIntent.setData(Uri.parse("tel:"+tel));
                                startActivity(phoneIntent);
                            }
                        });
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_odtel)).setVisibility(View.GONE);
                    }
                    if(dataJSobject.getString("CMobile").length()>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_cmobile)).setText(dataJSobject.getString("CMobile"));
                        final String tel = dataJSobject.getString("CMobile");
                        ((ImageView)view.findViewById(R.id.imageview_emergency_cmobile)).setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v){
                                Intent phoneIntent = new Intent("android.intent.action.DIAL");
                                phoneIntent.setData(Uri.parse("tel:"+tel));
                                startActivity(phoneIntent);
                            }
                        });
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_cmobile)).setVisibility(View.GONE);
                    }

                    if(dataJSobject.getString("Remark").length()>0){
                        ((TextView)view.findViewById(R.id.textview_emergency_remark)).setText(dataJSobject.getString("Remark"));
                    }else{
                        ((RelativeLayout)view.findViewById(R.id.frame_emergency_remark)).setVisibility(View.GONE);
                    }

                    // Same distance text as the other windows, measured from the last positive
                    // location fix.
                    String txtDistance = "无法获取";
                    if((ConstantDefine._latitude > 0)&&(ConstantDefine._longitude > 0)){
                        float distance = AMapUtils.calculateLineDistance(marker.getPosition(),new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
                        if(distance<1000.0f){
                            txtDistance = String.valueOf((int)distance) + "米";
                        }else{
                            DecimalFormat df = new DecimalFormat("0.00");
                            txtDistance = df.format(distance/1000.0f) + "千米";
                        }
                    }
                    ((TextView)view.findViewById(R.id.textview_emergency_distance)).setText(txtDistance);

                    // Navigation uses the raw La and Lo captured in gps, passed as longitude then
                    // latitude.
                    final String targetName = dataJSobject.getString("Name");
                    ((ImageView)view.findViewById(R.id.imageview_emergency_guide)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v){
                            mGuideToMap.StartGuide(RainMapActivity.this,targetName,gps[1],gps[0]);
                        }
                    });
                }catch(Exception e){
                    e.printStackTrace();
                    // If the basic fields fail, the picture section is skipped and the partly
                    // filled view is returned.
                    return view;
                }
                try {
                    // Without pictures the window is returned with an empty list. The picture
                    // reply arrives before this window first opens, because its branch is what
                    // opens it.
                    if (mEmergencyShelterPicJsonArray == null || mEmergencyShelterPicJsonArray.length() == 0) {
                        return view;
                    }

                    //根据GetMedias中传来的分割加载图片并显示到infowindow上
                    List<EmergencyShelterSmallPic> arrayList = new ArrayList<EmergencyShelterSmallPic>();
                    final RainMapActivity.EmergencyShelterSmallPicAdapter adapter = new RainMapActivity.EmergencyShelterSmallPicAdapter(arrayList);
                    ((ListView)view.findViewById(R.id.listview_emergency_smallpic)).setAdapter(adapter);

                    // The same two-per-row loading as for hazard points, using each entry's
                    // SmallUrl and a separate pair of volatile flags.
                    for (int i = 0; i < mEmergencyShelterPicJsonArray.length(); i+=2) {
                        final RainMapActivity.EmergencyShelterSmallPic emergencyShelterSmallPic = new RainMapActivity.EmergencyShelterSmallPic();

                        final String imageUrl1 = mEmergencyShelterPicJsonArray.getJSONObject(i).getString("SmallUrl").trim();
                        mGetSmallPic1 = false;
                        new Thread(){
                            @Override
                            public void run(){
                                emergencyShelterSmallPic.smallimgPic1 = mAppFunction.GetBitmap(imageUrl1);
                                mGetSmallPic1 = true;
                            }
                        }.start();
                        //如果有第2张照片
                        if(i+1 < mEmergencyShelterPicJsonArray.length()){
                            final String imageUrl2 = mEmergencyShelterPicJsonArray.getJSONObject(i+1).getString("SmallUrl").trim();
                            mGetSmallPic2 = false;
                            new Thread(){
                                @Override
                                public void run(){
                                    emergencyShelterSmallPic.smallimgPic2 = mAppFunction.GetBitmap(imageUrl2);
                                    mGetSmallPic2 = true;
                                }
                            }.start();
                        }else{
                            mGetSmallPic2 = true;
                        }
                        while((!mGetSmallPic1)||(!mGetSmallPic2)){
                            CommonFunction.freeCPU();
                        }
                        arrayList.add(emergencyShelterSmallPic);
                    }
                    // More than two pictures set the list height through
                    // AppFunction.SetListViewHeight, given the screen width and 2.
                    if(mEmergencyShelterPicJsonArray.length() > 2){
                        mAppFunction.SetListViewHeight((ListView)view.findViewById(R.id.listview_emergency_smallpic), getWindowManager().getDefaultDisplay().getWidth(),2);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            else if(mShowInfoWindowType == 4){
                // Rain station window: a title for the rain window, the station ID, coordinates to
                // two decimals, the distance from the last fix, the name, and the rainfall to one
                // decimal in mm.
                view = LayoutInflater.from(RainMapActivity.this).inflate(R.layout.infowindow_rainstationinfo, null);
                try {
                    JSONObject dataJSobject = (JSONObject) marker.getObject();

                    switch (mRainType){
                        case 1:
                            ((TextView)view.findViewById(R.id.textview_rain_title)).setText("3小时最新雨量");
                            break;
                        case 2:
                            ((TextView)view.findViewById(R.id.textview_rain_title)).setText("6小时最新雨量");
                            break;
                        case 3:
                            ((TextView)view.findViewById(R.id.textview_rain_title)).setText("12小时最新雨量");
                            break;
                        case 4:
                            ((TextView)view.findViewById(R.id.textview_rain_title)).setText("24小时最新雨量");
                            break;
                    }
                    ((TextView)view.findViewById(R.id.textview_rain_text1)).setText(dataJSobject.getString("SID"));
                    DecimalFormat df = new DecimalFormat("0.00");
                    // Longitude first, then latitude, each with two decimals, e.g. 113.456 →
                    // 113.46°.
                    String lola = df.format(dataJSobject.getDouble("Lo")) + "°/" + df.format(dataJSobject.getDouble("La")) + "°";
                    ((TextView)view.findViewById(R.id.textview_rain_text2)).setText(lola);

                    String txtDistance = "无法获取";
                    if ((ConstantDefine._latitude > 0) && (ConstantDefine._longitude > 0)) {
                        float distance = AMapUtils.calculateLineDistance(marker.getPosition(), new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                        if (distance < 1000.0f) {
                            txtDistance = String.valueOf((int) distance) + "米";
                        } else {
                            DecimalFormat df1 = new DecimalFormat("0.00");
                            txtDistance = df1.format(distance / 1000.0f) + "千米";
                        }
                    }
                    ((TextView)view.findViewById(R.id.textview_rain_text3)).setText(txtDistance);
                    ((TextView) view.findViewById(R.id.textview_rain_text4)).setText(dataJSobject.getString("Name"));
                    DecimalFormat df1 = new DecimalFormat("0.0");
                    ((TextView) view.findViewById(R.id.textview_rain_text5)).setText(df1.format(dataJSobject.getDouble("Rainfall")) + "mm");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            return view;
        }
        public View getInfoContents(Marker marker){
            return null;
        }
    };

    /**
     * Runs on the main looper and receives both local messages and replies from
     * GetRestfulServiceThread. msg.what selects the branch; where a branch checks it, a negative
     * msg.arg1 marks a failed load. msg.obj carries the reply text or, for camera moves, a
     * LatLngBounds.Builder.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            //移动镜头到当前的视角。
            if (mSetMapCustomFullOperate == msg.what) {
                LatLngBounds.Builder builder = (LatLngBounds.Builder) msg.obj;
                // Fits the camera to the builder's points with 100 px padding. Builders from
                // FullMap, locateTyphoonPath and the full-map button all end here.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
            }
            else if(mGetRainfallOperate == msg.what){
                int iResult = msg.arg1;

                //-1：加载雨量点失败
                if(iResult < 0 ){
                    Toast.makeText(RainMapActivity.this, "加载雨量点失败", Toast.LENGTH_LONG).show();
                }
                else {
                    try {
                        // Rain rows come from the shared ConstantDefine._transJSONArray, not from
                        // msg.obj. The local message from onCreate carries arg1 0, so this branch
                        // takes the success path.
                        JSONArray rs_jsonArray = ConstantDefine._transJSONArray;

                        Bitmap btpRain = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.rainstation));

                        // Existing station markers are removed so a repeated message does not
                        // stack duplicates.
                        if (mRainStationPoints != null) {
                            for (int i = 0; i < mRainStationPoints.size(); i++) {
                                mRainStationPoints.get(i).remove();
                            }
                        }
                        mRainStationPoints = new ArrayList<Marker>();

                        if (rs_jsonArray.length() >= 1) {
                            for (int i = 0; i < rs_jsonArray.length(); i++) {
                                JSONObject json = (JSONObject) rs_jsonArray.get(i);

                                double longitude = Double.parseDouble(json.getString("Lo"));
                                double latitude = Double.parseDouble(json.getString("La"));

                                // Station coordinates go through gps84_To_Gcj02 before placing,
                                // and the result is read as [lat, lon].
                                double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude, longitude);
                                longitude = latlng[1];
                                latitude = latlng[0];

                                MarkerOptions md = new MarkerOptions();


                                // Each marker icon is a rendered custom_rainfallmarker view whose
                                // label background is the colour for the rain level.
                                View v = View.inflate(RainMapActivity.this, R.layout.custom_rainfallmarker, null);
                                TextView txtTitle = (TextView) v.findViewById(R.id.textview_rainfalltitle);
                                double doubleRain = json.getDouble("Rainfall");
                                // Seven colour levels per window, with thresholds that grow with
                                // the window length. Below 0.1 mm is level 0 in every window, and
                                // the top level starts at 70, 120, 140 or 250 mm for the 3, 6, 12
                                // and 24 hour windows. For example, 30 mm over 24 hours is under
                                // 50 and gets level 3, while 30 mm over 3 hours is under 50 and
                                // gets level 4.
                                switch(mRainType){
                                    case 1:
                                        if (doubleRain < 0.1) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel0));
                                        } else
                                        if (doubleRain < 3.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel1));
                                        } else
                                        if (doubleRain < 10.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel2));
                                        } else
                                        if (doubleRain < 20.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel3));
                                        } else
                                        if (doubleRain < 50.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel4));
                                        } else
                                        if (doubleRain < 70.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel5));
                                        } else
                                        if (doubleRain >= 70.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel6));
                                        }
                                        break;
                                    case 2:
                                        if (doubleRain < 0.1) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel0));
                                        } else
                                        if (doubleRain < 4.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel1));
                                        } else
                                        if (doubleRain < 13.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel2));
                                        } else
                                        if (doubleRain < 25.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel3));
                                        } else
                                        if (doubleRain < 60.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel4));
                                        } else
                                        if (doubleRain < 120.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel5));
                                        } else
                                        if (doubleRain >= 120.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel6));
                                        }
                                        break;
                                    case 3:
                                        if (doubleRain < 0.1) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel0));
                                        } else
                                        if (doubleRain < 5.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel1));
                                        } else
                                        if (doubleRain < 15.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel2));
                                        } else
                                        if (doubleRain < 30.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel3));
                                        } else
                                        if (doubleRain < 70.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel4));
                                        } else
                                        if (doubleRain < 140.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel5));
                                        } else
                                        if (doubleRain >= 140.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel6));
                                        }
                                        break;
                                    case 4:
                                        if (doubleRain < 0.1) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel0));
                                        } else
                                        if (doubleRain < 10.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel1));
                                        } else
                                        if (doubleRain < 25.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel2));
                                        } else
                                        if (doubleRain < 50.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel3));
                                        } else
                                        if (doubleRain < 100.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel4));
                                        } else
                                        if (doubleRain < 250.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel5));
                                        } else
                                        if (doubleRain >= 250.0) {
                                            txtTitle.setBackground(getDrawable(R.color.custom_RainLevel6));
                                        }
                                        break;
                                }
                                // One decimal with a trailing .0 removed: 12.0 → 12mm, while 12.3
                                // stays 12.3mm.
                                String strRainfall = new DecimalFormat("0.0").format(doubleRain);
                                if(strRainfall.endsWith(".0")){
                                    strRainfall = strRainfall.replace(".0","");
                                }
                                txtTitle.setText(strRainfall + "mm");
                                // The view is captured as a bitmap here, so later changes to v do
                                // not reach the marker.
                                final BitmapDescriptor bitmapDescriptor =BitmapDescriptorFactory.fromView(v);

                                md.position(new LatLng(latlng[0],latlng[1])).icon(bitmapDescriptor);
                                Marker mrRainStation = mMap.addMarker(md);
                                // The attached JSON lets the tap handler recognise the station by
                                // its Rainfall key and lets the station window read its fields.
                                mrRainStation.setObject(json);

                                mRainStationPoints.add(mrRainStation);

                            }
                        }
                        else {
                            // An empty row list shows a no-data toast rather than an error.
                            Toast.makeText(RainMapActivity.this, "没有收集最新雨量",Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            else if (mDrawDisasterPointListOperate == msg.what) {
                int iResult = msg.arg1;
                //-1：加载隐患点失败
                if (iResult < 0) {
                    Toast.makeText(RainMapActivity.this, "加载隐患点失败", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        // Hazard rows arrive as a JSON string inside DisasterPointRows, so that
                        // field is parsed again.
                        String jsonStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        JSONArray rs_jsonArray = new JSONArray(jsonObject.getString("DisasterPointRows"));

                        // Seven icons are decoded once per load and reused for every row.
                        Bitmap btp00 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype00));
                        Bitmap btp01 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype01));
                        Bitmap btp02 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype02));
                        Bitmap btp03 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype03));
                        Bitmap btp04 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype04));
                        Bitmap btp05 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype05));
                        Bitmap btp06 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.distype06));

                        // Markers from an earlier load are removed before the list is replaced.
                        if (mDisasterPoints != null) {
                            for (int i=0; i<mDisasterPoints.size(); i++) {
                                mDisasterPoints.get(i).remove();
                            }
                        }
                        mDisasterPoints = new ArrayList<Marker>();
                        for (int i = 0; i < rs_jsonArray.length(); i++) {
                            JSONObject json = (JSONObject) rs_jsonArray.get(i);
                            String geologyNumber = json.getString("GNo");

                            double longitude = Double.parseDouble(json.getString("Lo"));
                            double latitude = Double.parseDouble(json.getString("La"));

                            double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                            longitude = latlng[1];
                            latitude = latlng[0];

                            // Characters 6–7 of GNo pick the icon, matching the labels in the
                            // hazard window.
                            String strKindCode = geologyNumber.substring(6, 8);
                            Bitmap btp = null;
                            BitmapDescriptor bitmapDescriptor;

                            if (strKindCode.equals("00")){
                                btp = btp00;
                            }
                            else if (strKindCode.equals("01")){
                                btp = btp01;
                            }
                            else if (strKindCode.equals("02")){
                                btp = btp02;
                            }
                            else if (strKindCode.equals("03")){
                                btp = btp03;
                            }
                            else if (strKindCode.equals("04")){
                                btp = btp04;
                            }
                            else if (strKindCode.equals("05")){
                                btp = btp05;
                            }
                            else if (strKindCode.equals("06")){
                                btp = btp06;
                            }
                            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(btp);

                            MarkerOptions md = new MarkerOptions().icon(bitmapDescriptor).position(new LatLng(latlng[0], latlng[1]));

                            Marker mrDisasterPoint = mMap.addMarker(md);
                            mrDisasterPoint.setObject(json);
                            // Markers start hidden and are anchored at their centre. The toggle
                            // button in onCreate shows them.
                            mrDisasterPoint.setVisible(false);
                            mrDisasterPoint.setAnchor(0.5f, 0.5f);
                            mDisasterPoints.add(mrDisasterPoint);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The progress dialog closes here only when typhoons have already loaded;
                // otherwise the typhoon branch closes it.
                if(mIsLoadTyphoonPath){
                    try{
                        if(mLoadDataProgress.isShow()){
                            mLoadDataProgress.closeProgress();
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }
            else if (mGetDisasterPointSmallImgOperate == msg.what) {
                try{
                    String jsonStr = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    mDisasterPointSmallPicJsonArray = new JSONArray(jsonObject.getString("MediaInfoRows"));
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Reopening the window rebuilds it through getInfoWindow, now with the picture
                // list. This also runs when parsing failed, which leaves the list null.
                mClickMarker.setSnippet("");
                mClickMarker.setTitle("");
                mClickMarker.showInfoWindow();
            }
            else if (mGetEmergencyShelterMediaOperate == msg.what) {
                try{
                    String jsonStr = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    mEmergencyShelterPicJsonArray = new JSONArray(jsonObject.getString("MediaInfoRows"));
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Opens the shelter window for the first time, once the picture reply has been
                // parsed or has failed.
                mClickMarker.setSnippet("");
                mClickMarker.setTitle("");
                mClickMarker.showInfoWindow();
            }
            else if (mGetDisasterPointLargeImgOperate == msg.what) {
                try{
                    // On failure, msg.obj is shown as the toast text. On success, the Url of each
                    // entry goes, together with the tapped index, to ViewPagerActivity under
                    // request code 19.
                    if(msg.arg1 < 0){
                        Toast.makeText(RainMapActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }else{
                        ArrayList<String> list_Image = new ArrayList<String>();
                        String jsonStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("MediaInfoRows"));
                        for(int i=0;i<jsonArray.length();i++){
                            JSONObject json = (JSONObject)jsonArray.get(i);
                            String imageUrl = json.getString("Url");
                            list_Image.add(imageUrl);
                        }
                        mIntent  = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("list_image", list_Image);
                        bundle.putInt("index", mDisasterPointClickImgIndex);
                        mIntent.putExtra("bundle",bundle);
                        mIntent.setClass(RainMapActivity.this, ViewPagerActivity.class);
                        startActivityForResult(mIntent, 19);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Closes the progress dialog opened by showDisDisasterPointLargetPic, whether or
                // not the list loaded.
                mLoadDataProgress.closeProgress();
            }
            else if (mGetTyphoonPathOperate == msg.what) {
                // Draws each typhoon: a marker for each observed position with a solid blue line
                // through them, and for each forecast group a dotted line in the colour of the
                // forecasting source, starting from an observed point. Each marker's JSON gets
                // Name and Type (1 observed, 2 forecast) so the info window can title it.
                boolean haveTyphoon = false;
                if (msg.arg1 < 0) {
                    Toast.makeText(RainMapActivity.this, "加载台风信息失败", Toast.LENGTH_LONG).show();
                } else {
                    try {
                        String jsonStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        // Kept for locateTyphoonPath and the typhoon picker in onCreate.
                        mTyphoonPathJSONArray = jsonObject.getJSONArray("TyphoonPathRows");
                        for (int i = 0; i < mTyphoonPathJSONArray.length(); i++) {
                            JSONObject patherJSobject = mTyphoonPathJSONArray.getJSONObject(i);

                            JSONArray jarray = new JSONArray(patherJSobject.getString("PositionRows"));
                            JSONArray jarray2 = new JSONArray(patherJSobject.getString("ForecastPositionRows"));
                            String patherName = patherJSobject.getString("Name");
                            ArrayList<LatLng> piontLatLngs = new ArrayList<LatLng>();
                            for (int j = 0; j < jarray.length(); j++) {
                                JSONObject typhoonJSobject = jarray.getJSONObject(j);
                                double longitude = typhoonJSobject.getDouble("Longitude");
                                double latitude = typhoonJSobject.getDouble("Latitude");

                                double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                                longitude = latlng[1];
                                latitude = latlng[0];

                                String windGradeName = typhoonJSobject.getString("WindGrade");
                                piontLatLngs.add(new LatLng(latitude,longitude));

                                //起点与终点使用不同的图标
                                int windGradeRes;
                                // The first and last observed points use the windgrade icons, and
                                // the points between use the windgradec icons. A grade name not in
                                // the list gets icon 8.
                                if (j != 0 && j != jarray.length() - 1) {
                                    if (windGradeName.equals("台风生成")) {
                                        windGradeRes = R.drawable.windgradec1;
                                    } else if (windGradeName.equals("热带风暴")) {
                                        windGradeRes = R.drawable.windgradec2;
                                    } else if (windGradeName.equals("强热带风暴")) {
                                        windGradeRes = R.drawable.windgradec3;
                                    } else if (windGradeName.equals("台风")) {
                                        windGradeRes = R.drawable.windgradec4;
                                    } else if (windGradeName.equals("强台风")) {
                                        windGradeRes = R.drawable.windgradec5;
                                    } else if (windGradeName.equals("超强台风")) {
                                        windGradeRes = R.drawable.windgradec6;
                                    } else if (windGradeName.equals("热带低压")) {
                                        windGradeRes = R.drawable.windgradec7;
                                    } else {
                                        windGradeRes = R.drawable.windgradec8;
                                    }
                                } else {
                                    if (windGradeName.equals("台风生成")) {
                                        windGradeRes = R.drawable.windgrade1;
                                    } else if (windGradeName.equals("热带风暴")) {
                                        windGradeRes = R.drawable.windgrade2;
                                    } else if (windGradeName.equals("强热带风暴")) {
                                        windGradeRes = R.drawable.windgrade3;
                                    } else if (windGradeName.equals("台风")) {
                                        windGradeRes = R.drawable.windgrade4;
                                    } else if (windGradeName.equals("强台风")) {
                                        windGradeRes = R.drawable.windgrade5;
                                    } else if (windGradeName.equals("超强台风")) {
                                        windGradeRes = R.drawable.windgrade6;
                                    } else if (windGradeName.equals("热带低压")) {
                                        windGradeRes = R.drawable.windgrade7;
                                    } else {
                                        windGradeRes = R.drawable.windgrade8;
                                    }
                                }
                                Bitmap windGrade = BitmapFactory.decodeStream(getResources().openRawResource(windGradeRes));

                                BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(windGrade);
                                MarkerOptions md = new MarkerOptions();

                                md.icon(bitmapDescriptor).position(new LatLng(latitude,longitude));
                                md.anchor(0.6f,0.6f);
                                Marker mrTyphoonPoint = mMap.addMarker(md);
                                // Name and Type are written into the row object itself, which the
                                // marker then holds as its data.
                                typhoonJSobject.put("Name", patherName);
                                typhoonJSobject.put("Type", "1");
                                mrTyphoonPoint.setObject(typhoonJSobject);
                                mrTyphoonPoint.setVisible(true);
                                haveTyphoon = true;
                            }

                            // A line needs at least two points.
                            if(piontLatLngs.size() > 1){
                                PolylineOptions polylineOptions = new PolylineOptions()
                                        .addAll(piontLatLngs).width(8).color(Color.argb(255, 6, 46,242));
                                mMap.addPolyline(polylineOptions);
                            }

                            for (int k = 0; k < jarray2.length(); k++) {
                                JSONArray forecastJSobject = jarray2.getJSONArray(k);
                                ArrayList<LatLng> forecastPiontLatLngs = new ArrayList<LatLng>();
                                if(forecastJSobject.length() > 0) {
                                    String forecastTime = forecastJSobject.getJSONObject(0).getString("ForecastTime");

                                    // Finds where the forecast line starts: walking back from the
                                    // latest observed point, it stops at the first one whose
                                    // CurrentTime is at least 12 hours from the group's first
                                    // ForecastTime. If none qualifies, l ends at -1 and is set to
                                    // 0, the earliest observed point.
                                    int l = jarray.length() - 1;
                                    for (; l >= 0; l--) {
                                        String currentTime = jarray.getJSONObject(l).getString("CurrentTime");

                                        if (IsOver12Hource(forecastTime, currentTime)) {
                                            break;
                                        }
                                    }
                                    if (l < 0) {
                                        l = 0;
                                    }
                                    double longitude = jarray.getJSONObject(l).getDouble("Longitude");
                                    double latitude = jarray.getJSONObject(l).getDouble("Latitude");

                                    double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                                    longitude = latlng[1];
                                    latitude = latlng[0];

                                    forecastPiontLatLngs.add(new LatLng(latitude,longitude));
                                }
                                for (int m = 0; m < forecastJSobject.length(); m++) {
                                    JSONObject forecastTyphoonJSobject = forecastJSobject.getJSONObject(m);

                                    double longitude = forecastTyphoonJSobject.getDouble("Longitude");
                                    double latitude = forecastTyphoonJSobject.getDouble("Latitude");

                                    double[] latlng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);
                                    longitude = latlng[1];
                                    latitude = latlng[0];

                                    // The forecast icon comes from the wind force with 级 removed.
                                    // Forces 8–9, 10–11, 12–13, 14–15 and 16 or more map to icons
                                    // c2 to c6, 6–7 maps to c7, and anything else to c8. The check
                                    // for 16 or more comes before the check for 6–7, but 6 and 7
                                    // parse below 16 and fall through to their own branch.
                                    String windForce = forecastTyphoonJSobject.getString("WindForce").replace("级", "");
                                    forecastPiontLatLngs.add(new LatLng(latitude,longitude));

                                    BitmapDescriptor bitmapDescriptor = null;
                                    Bitmap windGrade = null;
                                    if(windForce.equals("8") || windForce.equals("9")) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec2));
                                    }else if(windForce.equals("10") || windForce.equals("11")) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec3));
                                    }else if(windForce.equals("12") || windForce.equals("13")) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec4));
                                    }else if(windForce.equals("14") || windForce.equals("15")) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec5));
                                    }else if(windForce.length()>0 && Integer.valueOf(windForce).intValue() >= 16) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec6));
                                    }else if(windForce.equals("6") || windForce.equals("7")) {
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec7));
                                    }else{
                                        windGrade = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.windgradec8));
                                    }

                                    bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(windGrade);
                                    MarkerOptions md = new MarkerOptions();

                                    md.icon(bitmapDescriptor).position(new LatLng(latitude,longitude));
                                    md.anchor(0.6f, 0.6f);
                                    Marker mrTyphoonPoint = mMap.addMarker(md);

                                    forecastTyphoonJSobject.put("Name", patherName);
                                    forecastTyphoonJSobject.put("Type", "2");
                                    mrTyphoonPoint.setObject(forecastTyphoonJSobject);
                                    mrTyphoonPoint.setVisible(true);
                                }
                                // Line colour comes from the group's first PublishingOrg. CN, TW,
                                // HK, US and JP have their own colours; any other source is drawn
                                // in black.
                                if(forecastPiontLatLngs.size() > 1){
                                    int lineColor = Color.argb(255, 0, 0,0);
                                    String publishingOrg = forecastJSobject.getJSONObject(0).getString("PublishingOrg");
                                    if(publishingOrg.equals("CN")){
                                        lineColor = Color.argb(255, 250, 12, 12);
                                    }else if(publishingOrg.equals("TW")){
                                        lineColor = Color.argb(255, 242, 30, 242);
                                    }else if(publishingOrg.equals("HK")){
                                        lineColor = Color.argb(255, 242, 242, 6);
                                    }else if(publishingOrg.equals("US")){
                                        lineColor = Color.argb(255, 0, 192, 192);
                                    }else if(publishingOrg.equals("JP")){
                                        lineColor = Color.argb(255, 80, 218, 80);
                                    }
                                    PolylineOptions polylineOptions = new PolylineOptions()
                                            .addAll(forecastPiontLatLngs).width(8).setDottedLine(true).color(lineColor);
                                    mMap.addPolyline(polylineOptions);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Set even after a failed load, so the hazard branch can still close the progress
                // dialog.
                mIsLoadTyphoonPath = true;
                // The typhoon locate button appears only when at least one observed position was
                // drawn.
                if(haveTyphoon) {
                    ((ImageView) findViewById(R.id.button_visabletyphoonpath)).setVisibility(View.VISIBLE);
                }
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
            }
            else if (mDrawCountyBorderOperate == msg.what) {
                try{
                    // The border string holds lines separated by $, each a ;-separated list of
                    // lon,lat pairs. Empty pairs are skipped, points are converted like the other
                    // layers, and each line becomes a blue polyline.
                    String[] countyBorderArr = GuestInfoDefine.countyBorder.split("\\$");
                    for(String line : countyBorderArr){
                        String[] pointArr = line.split(";");
                        ArrayList<LatLng> pointLatLngs = new ArrayList<LatLng>();
                        for(String latlng : pointArr){
                            if(latlng.length()<1){
                                continue;
                            }
                            double longitude = Double.valueOf(latlng.split(",")[0]);
                            double latitude = Double.valueOf(latlng.split(",")[1]);

                            double[] gcjLatLng = TransLoLaUtil.gps84_To_Gcj02(latitude,longitude);

                            pointLatLngs.add(new LatLng(gcjLatLng[0],gcjLatLng[1]));
                        }
                        PolylineOptions borderLine = new PolylineOptions()
                                .addAll(pointLatLngs).width(6).color(Color.argb(255, 6, 46,242));
                        mMap.addPolyline(borderLine);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            else if (mGetEmergencyShelterListOperate == msg.what) {
                try{
                    String jsonStr = msg.obj.toString();
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // Keeps the rows, then caches the raw reply with the current time. onCreate
                    // reads both to skip this request for up to 31 days.
                    mEmergencyShelterJSONArray = jsonObject.getJSONArray("EmergencyShelterRows");

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String sysDate = formatter.format(new Date());
                    SharedPreferConfig.SetEmergencySaveDate(RainMapActivity.this,sysDate);
                    SharedPreferConfig.SetEmergencyJsonString(RainMapActivity.this,msg.obj.toString());
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Runs one request per call on a new thread; the reply comes back to mHandler under the given
     * operation code.
     */
    protected void GetInterfaceData(int operation, String url) {
        Thread thread = new Thread(
                new GetRestfulServiceThread(mHandler,operation, url));
        thread.start();
    }
    /**
     * Shows the view in a full-width dialog anchored to the bottom with the AnimBottom animation.
     * The dialog is kept in mPopuDialog so its return button can dismiss it.
     */
    protected void popuDialogMsg(Context context,View view){
        mPopuDialog = new Dialog(context,R.style.dialog);
        mPopuDialog.setContentView(view);
        Window dialogWindow=mPopuDialog.getWindow();
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.BOTTOM);
        //设置进入退出动画效果
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
    /**
     * Parses two yyyy-MM-dd HH:mm:ss strings by fixed positions and returns true when they are at
     * least 12 hours apart in either direction. The longer checks (over 372 days, 31 days, one
     * day) all return true, and the last one needs at least 12 whole hours, so the result is just
     * |difference| ≥ 43,200,000 ms: 11 h 59 min gives false and exactly 12 h gives true.
     */
    private Boolean IsOver12Hource(String s1,String s2){
        Calendar c1 = Calendar.getInstance();
        c1.set(Integer.valueOf(s1.substring(0,4)).intValue(),
                Integer.valueOf(s1.substring(5,7)).intValue() - 1,
                Integer.valueOf(s1.substring(8,10)).intValue(),
                Integer.valueOf(s1.substring(11,13)).intValue(),
                Integer.valueOf(s1.substring(14,16)).intValue(),
                Integer.valueOf(s1.substring(17,19)).intValue());
        Date d1 =c1.getTime();
        // Reusing one Calendar keeps the same millisecond field for both dates, so it cancels out
        // of the difference.
        c1.set(Integer.valueOf(s2.substring(0,4)).intValue(),
                Integer.valueOf(s2.substring(5,7)).intValue() - 1,
                Integer.valueOf(s2.substring(8,10)).intValue(),
                Integer.valueOf(s2.substring(11,13)).intValue(),
                Integer.valueOf(s2.substring(14,16)).intValue(),
                Integer.valueOf(s2.substring(17,19)).intValue());
        Date d2 =c1.getTime();
        long diffTime = Math.abs(d2.getTime() - d1.getTime());
        if (diffTime > 12L*31*24*60*60*1000) {
            return true;
        }
        else if (diffTime > 31L*24*60*60*1000) {
            return true;
        }
        else if (diffTime > 24L*60*60*1000) {
            return true;
        }
        else if (diffTime > 60L*60*1000 && (diffTime / 60 / 60 / 1000) >= 12  ) {
            return true;
        }
        return false;
    }
    /**
     * Downloads a picture through AppFunction.GetBitmap. It is called only from the thumbnail
     * download threads.
     */
    private Bitmap getBitmap(String imgUrl)    {
        return mAppFunction.GetBitmap(imgUrl);
    }

    /**
     * Shows progress and requests the full-size picture list for a hazard point. The reply branch
     * opens ViewPagerActivity at clickPicIndex and closes the progress dialog.
     */
    private void showDisDisasterPointLargetPic(String geologyNumber, int clickPicIndex)   {
        mDisasterPointIsLoadFinishLargetImg = false;
        mLoadDataProgress.showProgress();
        this.mDisasterPointClickImgIndex = clickPicIndex;
        String geologyID = CommonFunction.EncryptLoginID();
        String url = String.format(ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL, geologyID, geologyNumber);
        GetInterfaceData(mGetDisasterPointLargeImgOperate, url);
    }
    /**
     * Builds the full-size list from the LargeUrl of the already loaded shelter pictures and opens
     * ViewPagerActivity at clickPicIndex directly, so the progress dialog opens and closes within
     * this call.
     */
    private void showEmergencyShelterLargetPic(int clickPicIndex)   {
        mIsLoadFinishLargetImg = false;
        mLoadDataProgress.showProgress();
        this.mClickImgIndex = clickPicIndex;
        try {
            ArrayList<String> list_Image = new ArrayList<String>();
            for(int i=0;i<mEmergencyShelterPicJsonArray.length();i++){
                JSONObject json = (JSONObject)mEmergencyShelterPicJsonArray.get(i);
                String imageUrl = json.getString("LargeUrl");
                list_Image.add(imageUrl);
            }
            mIntent  = new Intent();
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("list_image", list_Image);
            bundle.putInt("index", mClickImgIndex);
            mIntent.putExtra("bundle",bundle);
            mIntent.setClass(this, ViewPagerActivity.class);
            startActivityForResult(mIntent, 19);
        }catch(Exception e){
            e.printStackTrace();
        }
        mLoadDataProgress.closeProgress();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel: 10 dp at density 2.75 → 27.5 + 0.5 →
     * 28 px.
     */
    private int Dp2Px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    /**
     * Sets the list height to the measured heights of the first row items plus one divider each,
     * so that many rows show without scrolling. row must not exceed the adapter count, because
     * getView reads mData at each index.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,BaseAdapter listAdapter,int row) {

        int totalHeight = 0;
        for (int i = 0, len = row; i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);

            // 累加子项高度与分隔线高度
            totalHeight += listItem.getMeasuredHeight() + listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }

    /*这是一个自定义的Adapter类：EmergencyShelterSmallPicAdapter*/
    private class EmergencyShelterSmallPicAdapter extends BaseAdapter {
        /**
         * Rows of two shelter thumbnails. Tapping picture 1 or 2 in row i opens full-size picture
         * i*2 or i*2+1, which matches the order of the JSON entries (row 1 → 2 and 3).
         */
        private List<EmergencyShelterSmallPic> mData;

        public EmergencyShelterSmallPicAdapter(List<EmergencyShelterSmallPic> mData) {
            this.mData = mData;
        }
        @Override
        public int getCount(){
            return mData.size();
        }
        @Override
        public Object getItem(int i)
        {
            return mData.get(i);
        }
        @Override
        public long getItemId(int i)
        {
            return i;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewgroup)
        {
            //获得图像资源
            EmergencyShelterSmallPic emergencyShelterSmallPic= mData.get(i);
            //创建一个视图作为条目
            view = View.inflate(RainMapActivity.this, R.layout.item_emergencysheltersmallpic, null);
            getResources();

            ((ImageView)view.findViewById(R.id.imageview_emergencysheltersmallpic_pic1)).setImageBitmap(emergencyShelterSmallPic.smallimgPic1);
            ((ImageView)view.findViewById(R.id.imageview_emergencysheltersmallpic_pic1)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showEmergencyShelterLargetPic(i * 2);
                }
            });

            ((ImageView)view.findViewById(R.id.imageview_emergencysheltersmallpic_pic2)).setImageBitmap(emergencyShelterSmallPic.smallimgPic2);
            ((ImageView)view.findViewById(R.id.imageview_emergencysheltersmallpic_pic2)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showEmergencyShelterLargetPic(i * 2 + 1);
                }
            });
            return view;
        }
        /**
         * Appends rows and tells the list to redraw.
         */
        public void addNewData(List<EmergencyShelterSmallPic> addInfo) {
            mData.addAll(addInfo);
            notifyDataSetChanged();
        }
    }

    /*用于 ListView 的数据类：EmergencyShelterSmallPic*/
    public class EmergencyShelterSmallPic {
        /**
         * Thumbnails for one row; the second stays null when the row holds the last picture of an
         * odd count.
         */
        public Bitmap smallimgPic1 = null;
        public Bitmap smallimgPic2 = null;
    }

    /*这是一个自定义的Adapter类：DisasterPointSmallPicAdapter*/
    private class DisasterPointSmallPicAdapter extends BaseAdapter {
        /**
         * The same two-per-row layout for hazard thumbnails. Each row also carries the GNo, so the
         * full-size request knows which point to load.
         */
        private List<DisasterPointSmallPic> mData;

        public DisasterPointSmallPicAdapter(List<DisasterPointSmallPic> mData) {
            this.mData = mData;
        }
        @Override
        public int getCount(){
            return mData.size();
        }
        @Override
        public Object getItem(int i)
        {
            return mData.get(i);
        }
        @Override
        public long getItemId(int i)
        {
            return i;
        }
        @Override
        public View getView(final int i, View view, ViewGroup viewgroup)
        {
            //获得图像资源
            DisasterPointSmallPic disDisasterPointSmallPic = mData.get(i);
            //创建一个视图作为条目
            view = View.inflate(RainMapActivity.this, R.layout.item_disasterpointsmallpic, null);
            getResources();

            ((ImageView)view.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setImageBitmap(disDisasterPointSmallPic.smallimgPic1);
            ((ImageView)view.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDisDisasterPointLargetPic(mData.get(i).geoNo,i * 2);
                }
            });

            ((ImageView)view.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setImageBitmap(disDisasterPointSmallPic.smallimgPic2);
            ((ImageView)view.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    showDisDisasterPointLargetPic(mData.get(i).geoNo,i * 2 + 1);
                }
            });
            return view;
        }
        public void addNewData(List<DisasterPointSmallPic> addInfo) {
            mData.addAll(addInfo);
            notifyDataSetChanged();
        }
    }

    /*用于 ListView 的数据类：DisasterPointSmallPic*/
    public class DisasterPointSmallPic {
        /**
         * GNo of the hazard point these thumbnails belong to.
         */
        public String geoNo = "";
        public Bitmap smallimgPic1 = null;
        public Bitmap smallimgPic2 = null;
    }

    /**
     * Finds shelters within mDisplayEmergencyDistince (10000 m) of the given raw longitude and
     * latitude and sorts them nearest first. It replaces the shelter markers on the map with the
     * nearest three and returns rows of [shelter JSON, distance in m]. A non-positive coordinate
     * skips the search and only clears the markers, and a null shelter list ends the scan in the
     * catch with an empty result.
     */
    private Object[][] displayNearEmergencyShelter(double lo,double la){
        ArrayList<JSONObject> dataobjs = new ArrayList<JSONObject>();
        ArrayList<Double> segments = new ArrayList<Double>();
        if((lo > 0) && (la > 0)) {
            try {
                for (int i = 0; i < mEmergencyShelterJSONArray.length(); i++) {
                    JSONObject dataJSobject = (JSONObject) mEmergencyShelterJSONArray.get(i);
                    // Shelter coordinates are narrowed to float before measuring, which keeps
                    // about seven significant digits.
                    Double d1 = (double)(float)dataJSobject.getDouble("La");
                    Double d2 = (double)(float)dataJSobject.getDouble("Lo");
                    LatLng latLng = new LatLng(d1,d2); //位置坐标
                    float segment = AMapUtils.calculateLineDistance(latLng, new LatLng(la, lo));
                    // The limit is inclusive, so a shelter exactly 10000 m away is kept.
                    if(segment <= mDisplayEmergencyDistince) {
                        dataobjs.add(dataJSobject);
                        segments.add((double) segment);
                    }
                }

                //对空间距离进行冒泡排序
                for (int i = 0; i < dataobjs.size() - 1; i++) {
                    for (int j = i + 1; j < dataobjs.size(); j++) {
                        if (segments.get(i) > segments.get(j)) {    //交换两数的位置
                            JSONObject temJSONObject = dataobjs.get(i);
                            Double tem = segments.get(i);
                            dataobjs.set(i, dataobjs.get(j));
                            segments.set(i, segments.get(j));
                            dataobjs.set(j, temJSONObject);
                            segments.set(j, tem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //删除显示的避难所Marker
        for(int i=mDisplayEmergencyShelter.size()-1;i>=0;i--){
            mDisplayEmergencyShelter.get(i).remove();
        }
        // The array has a row for every match, but only the first three are filled; later rows
        // stay null.
        Object[][] result = new Object[dataobjs.size()][2];
        for (int i = 0; i < dataobjs.size(); i++) {
            try {
               if(i > 2){
                   break;
               }
                JSONObject dataJSobject = dataobjs.get(i);

                // The markers use the converted position, while the distances above were measured
                // on the raw coordinates.
                double[] gcj_latlng = TransLoLaUtil.gps84_To_Gcj02(Double.parseDouble(dataJSobject.getString("La")), Double.parseDouble(dataJSobject.getString("Lo")));
                BitmapDescriptor bitmapDescriptor = null;
                MarkerOptions md = null;

                HashMap<String, Object> szstation = new HashMap<String, Object>();
                szstation.put("EmergencyShelter", dataJSobject);
                Bitmap btpescpace = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.emergencyshelter));
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(btpescpace);

                md = new MarkerOptions().icon(bitmapDescriptor).position(new LatLng(gcj_latlng[0], gcj_latlng[1]));

                Marker mrEmergencyShelter = mMap.addMarker(md);
                // The attached JSON has an ID key, so tapping this marker opens the shelter
                // window.
                mrEmergencyShelter.setObject(dataJSobject);
                mrEmergencyShelter.setVisible(true);
                mDisplayEmergencyShelter.add(mrEmergencyShelter);
                result[i][0]=dataJSobject;
                result[i][1]=segments.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    /**
     * The same search and ordering over the rain rows in ConstantDefine._transJSONArray within
     * 10000 m, but without touching the map. A null row list gives an empty result through the
     * catch.
     */
    private Object[][] displayNearRainStation(double lo,double la){
        ArrayList<JSONObject> dataobjs = new ArrayList<JSONObject>();
        ArrayList<Double> segments = new ArrayList<Double>();
        if((lo > 0) && (la > 0)) {
            try {
                for (int i = 0; i < ConstantDefine._transJSONArray.length(); i++) {

                    JSONObject dataJSobject = (JSONObject) ConstantDefine._transJSONArray.get(i);
                    Double d1 = (double) (float) dataJSobject.getDouble("La");
                    Double d2 = (double) (float) dataJSobject.getDouble("Lo");
                    LatLng latLng = new LatLng(d1, d2); //位置坐标
                    float segment = AMapUtils.calculateLineDistance(latLng, new LatLng(la, lo));
                    if (segment <= mDisplayRainStationDistince) {
                        dataobjs.add(dataJSobject);
                        segments.add((double) segment);
                    }
                }

                //对空间距离进行冒泡排序
                for (int i = 0; i < dataobjs.size() - 1; i++) {
                    for (int j = i + 1; j < dataobjs.size(); j++) {
                        if (segments.get(i) > segments.get(j)) {    //交换两数的位置
                            JSONObject temJSONObject = dataobjs.get(i);
                            Double tem = segments.get(i);
                            dataobjs.set(i, dataobjs.get(j));
                            segments.set(i, segments.get(j));
                            dataobjs.set(j, temJSONObject);
                            segments.set(j, tem);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // As with shelters, only the first three rows are filled and the rest stay null.
        Object[][] result = new Object[dataobjs.size()][2];
        for (int i = 0; i < dataobjs.size(); i++) {
            try {
                if(i > 2){
                    break;
                }
                JSONObject dataJSobject = dataobjs.get(i);


                result[i][0]=dataJSobject;
                result[i][1]=segments.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
