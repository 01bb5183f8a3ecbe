/*
 * Shows one emergency shelter, read from the shared ConstantDefine._transJSONObject, on an AMap
 * map next to the user's stored position, and requests a driving route between them. onCreate
 * places both markers and starts an asynchronous route search. Its callback adds up distance and
 * duration, queues each step's polyline for mHandler to draw, and collects every point into
 * mBoundsPoint. It then refreshes the pager, whose first page lists shelter details, route totals
 * and guide and dial actions, while the remaining pages show the small images. Map buttons cycle
 * map type and camera framing, and photo taps open ViewPagerActivity with the large-image list.
 */
package app.com.getting.gt.online.activity;

import android.app.Dialog;
import android.content.Context;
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import app.com.getting.gt.online.app.HackyViewPager;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.MapToGuide;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class EmergencyshelterPositionActivity extends AppCompatActivity {

    /**
     * The page views below are overwritten by every instantiateItem call, so they refer to
     * whichever page was built last.
     */
    private RelativeLayout mEmergencyInfo;
    private View mRootView;
    private PhotoView mPhotoImage;
    private TextView mImgIndicator;

    private MapView mMapView = null;
    private AMap mMap = null;
    /**
     * Cycles 1, 2, 3 through the map-type button; each click advances it before applying, so the
     * first click selects 2.
     */
    protected int mMapType = 1;
    /**
     * Stays 0 until the full-map button is first clicked, then cycles 1 to 3 to choose how the
     * camera frames the map.
     */
    protected int mZoomFullType = 0;

    protected Dialog mPopuDialog = null;

    Marker mEmergencyMarker;
    Marker mCurrentPosMarker;
    /**
     * Points used to frame the whole view: the stored position (added twice in onCreate), the
     * shelter, and every route step point.
     */
    ArrayList<LatLng> mBoundsPoint;
    protected ArrayList<Marker> mDisasterPoints = null;
    RouteSearch mGDRouteSearch;
    /**
     * Page count for the pager: one details page plus one page per small image.
     */
    private int mImageCount;
    SamplePagerAdapter mViewPagerAdapter;


    private ViewPager mViewPager;
    TextView mHeadTitle=null;

    /**
     * Non-null while a ViewPagerActivity launch is pending; onActivityResult clears it, which lets
     * a photo tap launch again.
     */
    Intent mIntent=null;

    ArrayList<String> mListSmallImg;
    ArrayList<String> mListLargeImg ;

    LoadDataProgress mLoadDataProgress=null;

    Boolean mGetDisasterPointSmallPic1 =false;
    Boolean mGetDisasterPointSmallPic2 =false;
    /**
     * Start index handed to the viewer by message branch 21, set by showDisDisasterPointLargetPic.
     */
    int mDisasterPointClickImgIndex=0;
    Boolean mDisasterPointIsLoadFinishLargetImg =false;

    /**
     * Route length and time summed over every returned step, in metres and seconds, as the details
     * page formats them.
     */
    private double mDistance=0;
    private double mDurSecond=0;
    JSONArray mDisasterPointSmallPicJsonArray;

    /**
     * Seconds counted by the info-window timer since the window was last rendered; at 3 the
     * shelter's window is hidden.
     */
    int mTimeInfoCount=0;
    TimerTask mTaskInfo;
    Timer mTimerInfo;


    protected  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().hide();

        setContentView(R.layout.activity_emergencyshelter_position);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = EmergencyshelterPositionActivity.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // The caller must supply a "bundle" extra holding both image lists; a missing bundle or
        // small list fails here, and mImageCount below reads the small list's size.
        Bundle bundle=getIntent().getBundleExtra("bundle");
        this.mListSmallImg=bundle.getStringArrayList("list_SmallImage");
        this.mListLargeImg=bundle.getStringArrayList("list_LargeImage");

        mBoundsPoint=new ArrayList<LatLng>();
        mBoundsPoint.add(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(null);

        mMap=mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);    //隐藏高德地图自带的缩放按钮
        mMap.setOnMarkerClickListener(markerClickListener);
        mMap.setInfoWindowAdapter(infoWindowAdapter);
        mMap.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if(mEmergencyMarker!=null)
                    mEmergencyMarker.hideInfoWindow();
            }
        });

        Button btn;
        btn = (Button) findViewById(R.id.button_switchMapType);
        btn.setOnClickListener(onSwitchMapTypeClickListener);
        btn = (Button) findViewById(R.id.button_switchFullMap);
        btn.setOnClickListener(onSwitchFullMapClickListener);
        btn = (Button) findViewById(R.id.button_locatePos);
        btn.setOnClickListener(onLocatePosClickListener);

        btn = (Button)findViewById(R.id.button_close);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyshelterPositionActivity.this.finish();
            }
        });
        mViewPagerAdapter=new SamplePagerAdapter();
        mViewPager=(HackyViewPager) findViewById(R.id.view_emergencyinfo);

        // For example, 4 small images give 5 pages: page 0 holds the details and pages 1 to 4 show
        // images 0 to 3.
        mImageCount=mListSmallImg.size()+1;

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.setCurrentItem(0);
        try {
            TextView textview =(TextView)findViewById(R.id.text_head);
            // getString throws when "Name" is absent; the catch leaves the header text unchanged.
            textview.setText("避险场所："+ConstantDefine._transJSONObject.getString("Name"));

        } catch (Exception e) {
            e.printStackTrace();
        }

        mLoadDataProgress=new LoadDataProgress(this,this,"正在加载数据，请稍候");
        mLoadDataProgress.showProgress();

        double original_lle;
        double[] gcj_lle;

        try {
            // The value is discarded, but getString throws if "ID" is missing, which skips
            // creating the shelter marker.
            ConstantDefine._transJSONObject.getString("ID");
            original_lle=ConstantDefine._transJSONObject.getDouble("Lo");
            // The result is used as [0] latitude and [1] longitude; the source fields are La and
            // Lo.
            gcj_lle= TransLoLaUtil.gps84_To_Gcj02(ConstantDefine._transJSONObject.getDouble("La"),original_lle);
            BitmapDescriptor disasterPointBD= BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(
                    R.drawable.emergencyshelter)));

            MarkerOptions options=new MarkerOptions();
            options.icon(disasterPointBD).position(new LatLng(gcj_lle[0],gcj_lle[1]));

            mEmergencyMarker=mMap.addMarker(options);
            // The JSON attached here is what markerClickListener and infoWindowAdapter cast back
            // to read address and contacts.
            mEmergencyMarker.setObject(ConstantDefine._transJSONObject);
            mEmergencyMarker.setVisible(true);

            mBoundsPoint.add(mEmergencyMarker.getPosition());

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            LatLng latTopLnf=new LatLng(ConstantDefine._latitude,ConstantDefine._longitude);
            mCurrentPosMarker=mMap.addMarker(new MarkerOptions().position(latTopLnf).title("您的位置").snippet(
                    "DefaultMarker"));
            // A String, not a JSONObject, so casting it in the click listener throws and the catch
            // skips showing an info window for this marker.
            mCurrentPosMarker.setObject("1");
            mCurrentPosMarker.setVisible(true);
            mBoundsPoint.add(mCurrentPosMarker.getPosition());

        } catch (Exception e) {
            e.printStackTrace();
        }
        mLoadDataProgress.closeProgress();
        // Without a shelter marker, the location listener, camera move, permission request and
        // route search are all skipped.
        if(mEmergencyMarker==null)
            return;
        //移动地图到当前地理位置
        mMap.setOnMyLocationChangeListener(onMyLocationChangeListener);

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mEmergencyMarker.getPosition(),12));

        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);

        //画图
        try {
            // Route runs from the stored position to the shelter marker's converted position.
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(ConstantDefine._latitude,ConstantDefine._longitude),
                    new LatLonPoint(mEmergencyMarker.getPosition().latitude,mEmergencyMarker.getPosition().longitude));

            mGDRouteSearch = new RouteSearch(this);
            mGDRouteSearch.setRouteSearchListener(onRouteSearchListener);
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mGDRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }catch(Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // The timer keeps firing every second until cancelled here, so it must be stopped before
        // the map and markers go away.
        if(mTimerInfo!=null)
            mTimerInfo.cancel();
        if(mPopuDialog!=null)
            mPopuDialog.dismiss();
        mMapView.onDestroy();
        // Nulling these lets late callbacks detect teardown: the route listener checks
        // mViewPagerAdapter and mHandler checks mMap.
        mMap=null;
        mMapView=null;
        mDisasterPoints =null;
        mViewPagerAdapter=null;
        mViewPager=null;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        mMapView.onResume();

    }
    @Override
    protected void onPause()
    {
        super.onPause();

        mMapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /* 设置定位信息*/
    AMap.OnMyLocationChangeListener onMyLocationChangeListener=new AMap.OnMyLocationChangeListener() {
        // Fires after locatePos enables location. A fix with a positive longitude and latitude
        // replaces the shared ConstantDefine coordinates and recentres at zoom 12; any other fix,
        // such as zero or a southern or western coordinate, only shows the failure toast.
        @Override
        public void onMyLocationChange(Location location) {
            Double _longitude=location.getLongitude();
            Double _latitude=location.getLatitude();

            //配置经纬度值
            if(_longitude>0 && _latitude >0) {
                ConstantDefine._longitude=_longitude;
                ConstantDefine._latitude=_latitude;

                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_latitude,
                        _longitude), 12));

            }
            else
                Toast.makeText(EmergencyshelterPositionActivity.this, "获取定位信息失败",
                        Toast.LENGTH_SHORT).show();
        }
    };
    //画线路
    public RouteSearch.OnRouteSearchListener onRouteSearchListener=new RouteSearch.OnRouteSearchListener() {
        // Only the driving callback has work to do, because onCreate issues only a drive query.
        @Override
        public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

        }

        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
            // The adapter is null only after onDestroy, so a result arriving after teardown is
            // ignored.
            if(mViewPagerAdapter==null)
                return;
            // 1000 is the only code this branch treats as success; every other code shows the "no
            // route" toast.
            if(rCode==1000) {
                final List<DrivePath> paths = result.getPaths();

                // Totals add up over every returned path, not only the first, and each step's
                // polyline is posted separately as message 100.
                for (int j=0;j<paths.size();j++) {
                    List<DriveStep> steps = paths.get(j).getSteps();
                    for (int i = 0; i < steps.size(); i++) {
                        mDistance+=steps.get(i).getDistance();
                        mDurSecond+=steps.get(i).getDuration();

                        final List<LatLonPoint> latlngpoints = steps.get(i).getPolyline();
                        Message msg=mHandler.obtainMessage();
                        msg.what=100;
                        msg.obj=latlngpoints;
                        mHandler.sendMessage(msg);

                        for (LatLonPoint llp:latlngpoints) {
                            mBoundsPoint.add(new LatLng(llp.getLatitude(),llp.getLongitude()));
                        }
                    }
                }

                // getItemPosition returns POSITION_NONE, so this rebuilds the pages and page 0
                // picks up the new distance and time.
                mViewPagerAdapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(EmergencyshelterPositionActivity.this, "无法获取通行路径",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

        }

        @Override
        public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Clears the pending-launch guard for every result, whatever the request code.
        mIntent=null;
    }

    //点击避险场所,显示信息窗
    AMap.OnMarkerClickListener markerClickListener=new AMap.OnMarkerClickListener() {
        // The cast throws for the position marker, whose object is a String, so only the shelter
        // marker reaches showInfoWindow. Returning true marks the click as handled.
        @Override
        public boolean onMarkerClick(Marker marker) {

            try {
                JSONObject jsonObject=(JSONObject) marker.getObject();
                marker.setSnippet("");
                marker.setTitle("");
                marker.showInfoWindow();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return  true;
        }
    };

    /**
     * Builds the whole info window, so getInfoContents is unused and returns null.
     */
    AMap.InfoWindowAdapter infoWindowAdapter=new AMap.InfoWindowAdapter() {
        @Override
        public View getInfoWindow(Marker marker) {
            View infoWindow=null;

            // Inflated on each render; if the marker object is not a JSONObject the catch returns
            // it without text.
            infoWindow=LayoutInflater.from(EmergencyshelterPositionActivity.this).inflate(R.layout.infowindow_emergencyinfo, null);

            try {
                JSONObject jsonObject=(JSONObject) marker.getObject();
                String address="",connectPeopleName="",connectPeopleMobile="",connectPeopleTele="";

                address=jsonObject.getString("Address").trim();

                connectPeopleName=jsonObject.getString("CPeople").trim();
                connectPeopleMobile=jsonObject.getString("CMobile").trim();
                connectPeopleTele=jsonObject.getString("ODTel").trim();

                String infocontext="",strspace="  ";
                // Joins the non-empty parts with two spaces, mobile last: name "A", tel "", mobile
                // "B" gives "A  B".
                if(connectPeopleName.length()>0)
                    infocontext=connectPeopleName+strspace;

                if(connectPeopleTele.length()>0)
                    infocontext+=connectPeopleTele+strspace;

                infocontext +=connectPeopleMobile;

                TextView textView=(TextView)infoWindow.findViewById(R.id.textview_address);
                textView.setText(address);
                textView=(TextView)infoWindow.findViewById(R.id.textview_connectinfo);
                textView.setText(infocontext);

                // 信息窗显示约3秒后自动隐藏
                mTimeInfoCount=0;
                // The task and timer are created once and reused; every render resets the counter,
                // so the window hides about 3 one-second ticks after the latest render. Once the
                // count reaches 3, each later tick calls hideInfoWindow again until the next
                // render.
                if(mTaskInfo==null)
                {
                    mTaskInfo=new TimerTask() {
                        @Override
                        public void run() {
                            EmergencyshelterPositionActivity.this.runOnUiThread(new Runnable(){
                                @Override
                                public void run() {

                                    if(mTimeInfoCount>=3)
                                        mEmergencyMarker.hideInfoWindow();
                                    else
                                        mTimeInfoCount++;

                                }
                            });

                        }
                    };
                }
                if(mTimerInfo==null)
                {
                    mTimerInfo=new Timer();
                    mTimerInfo.schedule(mTaskInfo,0,1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return infoWindow;
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }

    };



    View.OnClickListener onSwitchMapTypeClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cycle: 2 is satellite without traffic, 3 is satellite with traffic, and 1 is normal
            // with traffic.
            mMapType+=1;
            if(mMapType>3)
                mMapType=1;

            switch (mMapType)
            {
                case 1:
                    mMap.setMapType(AMap.MAP_TYPE_NORMAL);// 矢量地图模式
                    mMap.setTrafficEnabled(true);// 显示实时路况图层
                    break;
                case 2:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                    mMap.setTrafficEnabled(false);// 关闭实时路况图层
                    break;
                case 3:
                    mMap.setMapType(AMap.MAP_TYPE_SATELLITE);// 卫星地图模式
                    mMap.setTrafficEnabled(true);// 显示实时路况图层
                    break;
            }
        }
    };
    View.OnClickListener onSwitchFullMapClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Also guards mEmergencyMarker below; mCurrentPosMarker is read in mode 1.
            if(mEmergencyMarker==null)
                return;
            mZoomFullType+=1;
            if(mZoomFullType>3)
                mZoomFullType =1;

            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Mode 1 frames the shelter and the user's marker; mode 2 frames every point in
            // mBoundsPoint, route included; mode 3 centres on the shelter at zoom 12. Bounds are
            // applied through mHandler as message 10.
            if(mZoomFullType ==1)
            {
                builder.include(mEmergencyMarker.getPosition());
                builder.include(mCurrentPosMarker.getPosition());

                Message msg=mHandler.obtainMessage();
                msg.what=10;
                msg.obj=builder;
                mHandler.sendMessage(msg);
            }
            else if(mZoomFullType ==2)
            {

                for(int i=0;i<mBoundsPoint.size();i++) {
                    builder.include(mBoundsPoint.get(i));
                }

                // mBoundsPoint always holds at least the stored position, so this test does not
                // skip the move once onCreate has run.
                if(mBoundsPoint.size()>0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 10;
                    msg.obj = builder;
                    mHandler.sendMessage(msg);
                }
            }
            else
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mEmergencyMarker.getPosition(),12));
        }
    };
    View.OnClickListener onLocatePosClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            locatePos();
        }
    };

    //处理界面数据
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        // Runs on the main looper. 10 applies bounds with 100 px padding; 20 stores a
        // MediaInfoRows array and reopens the shelter's window; 21 opens the large-image viewer;
        // 100 draws one route step.
        @Override
        public void handleMessage(Message msg)
        {
            if (10 == msg.what) {
                LatLngBounds.Builder builder=(LatLngBounds.Builder)msg.obj;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),100));
            }
            else if (20 == msg.what) {
                try {
                    // msg.obj is expected to be JSON text whose MediaInfoRows field is itself a
                    // JSON array string.
                    JSONObject result= new JSONObject(msg.obj.toString());
                    mDisasterPointSmallPicJsonArray=new JSONArray(result.getString("MediaInfoRows"));

                    mEmergencyMarker.setSnippet("");
                    mEmergencyMarker.setTitle("");
                    mEmergencyMarker.showInfoWindow();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (21 == msg.what) {
                try {
                    // A negative arg1 marks failure, and msg.obj then carries the text for the
                    // toast. The progress dialog is closed either way.
                    if (msg.arg1 >= 0) {
                        ArrayList<String> disasterPointlistPicName = new ArrayList<String>();

                        JSONObject result = new JSONObject(msg.obj.toString());
                        JSONArray jsonarray = new JSONArray(result.getString("MediaInfoRows"));

                        JSONObject mediainfo;
                        String strUrl;
                        for (int i = 0; i < jsonarray.length(); i++) {
                            mediainfo = (JSONObject) jsonarray.get(i);
                            strUrl = mediainfo.getString("Url");

                            disasterPointlistPicName.add(strUrl);
                        }
                        // Setting mIntent also sets the guard that blocks photo taps until
                        // onActivityResult clears it.
                        mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("list_image", disasterPointlistPicName);
                        bundle.putInt("index", mDisasterPointClickImgIndex);

                        mIntent.putExtra("bundle", bundle);
                        mIntent.setClass(EmergencyshelterPositionActivity.this, ViewPagerActivity.class);


                        EmergencyshelterPositionActivity.this.startActivityForResult(mIntent, 19);

                    } else
                        Toast.makeText(EmergencyshelterPositionActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLoadDataProgress.closeProgress();
            }
            else if(100==msg.what && mMap!=null)
            {
                List<LatLonPoint> latlngpoints=(List<LatLonPoint>) msg.obj;

                List<LatLng> allLLP=new ArrayList<LatLng>();
                for(LatLonPoint llp:latlngpoints) {
                    allLLP.add(new LatLng(llp.getLatitude(),llp.getLongitude()));
                }

                // Half-transparent, 10 px wide, solid blue line for one step.
                mMap.addPolyline((new PolylineOptions())
                        .transparency(0.5f)
                        .addAll(allLLP)
                        .width(10)
                        .setDottedLine(false)
                        .color(Color.argb(255, 1, 1, 255)));
            }
        }
    };

    //定位当前位置
    private void locatePos()
    {
        // The accuracy circle's stroke and fill are made transparent so only the custom icon
        // shows. The fix is delivered to onMyLocationChangeListener, which was registered in
        // onCreate only if the shelter marker exists.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);

        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag))));
        mMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE); // 定位一次，且将视角移动到地图中心点
        mMap.setMyLocationStyle(myLocationStyle);   //设置定位蓝点的Style
        mMap.setMyLocationEnabled(true);
    }

    /**
     * Runs GetRestfulServiceThread on a new thread and passes it mHandler and the interface type.
     * showDisDisasterPointLargetPic passes 21, the code mHandler's branch 21 handles.
     */
    protected void GetInterfaceData(int interfacetype,String methodurl)
    {
        Thread gr = new Thread(new GetRestfulServiceThread(mHandler,interfacetype,methodurl));
        gr.start();
    }
    //显示弹出提示信息
    protected void popuDialogMsg(Context context,View view)
    {
        // A new dialog replaces mPopuDialog on each call. The return button dismisses it.
        if(mPopuDialog!=null)
            mPopuDialog.dismiss();
        mPopuDialog = new Dialog(context,R.style.dialog);

        //设置弹出框的界面
        mPopuDialog.setContentView(view);
        Window window = mPopuDialog.getWindow();

        //设置显示位置
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);

        //设置显示动画
        window.setWindowAnimations(R.style.AnimBottom);

        //设置显示
        mPopuDialog.show();
    }
    /**
     * This does network I/O, so calling it on the main thread makes Android throw, which is caught
     * here. It returns null on any non-200 status or exception. The connect and read timeouts
     * are 5 s each.
     */
    private Bitmap getBitmap(String path) {
        // Builds a new AppFunction for each call.
        return new AppFunction(this).GetBitmap(path);
    }

    /**
     * Records the tapped index for branch 21, shows progress, which branch 21 closes, and requests
     * the large-image list for the given ID.
     */
    private void showDisDisasterPointLargetPic(String disasterPointID,int selectImgIndex){
        mDisasterPointIsLoadFinishLargetImg =false;
        mLoadDataProgress.showProgress();

        mDisasterPointClickImgIndex=selectImgIndex;
        GetInterfaceData(21,String.format(ConstantDefine.GETDISASTERPOINTLARGELIST_FUNC_URL,disasterPointID));

    }

    //dp转像素
    private int Dp2Px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 15 dp at density 1.5 gives
        // 22.5 + 0.5 = 23 px instead of 22.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Page 0 is the details page and page p ≥ 1 shows small image p-1; getCount reads mImageCount,
     * fixed in onCreate.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, which is how route
            // totals reach page 0.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            mRootView = View.inflate(EmergencyshelterPositionActivity.this, R.layout.item_emergencyinfo, null);

            mPhotoImage=(PhotoView)mRootView.findViewById(R.id.photoview);
            mImgIndicator=(TextView)mRootView.findViewById(R.id.indicator);
            mEmergencyInfo =(RelativeLayout)mRootView.findViewById(R.id.frame_emergencyinfo);

            // Only page 0 shows the info frame; the photo and indicator stay inflated but
            // invisible.
            if(position<1)
            {
                mEmergencyInfo.setVisibility(View.VISIBLE);
                mPhotoImage.setVisibility(View.INVISIBLE);
                mImgIndicator.setVisibility(View.INVISIBLE);

                try {
                    ImageView imageView=(ImageView)mRootView.findViewById(R.id.imageview_guide);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                // Builds the guide chooser popup. The return button dismisses
                                // mPopuDialog, which popuDialogMsg sets before any click can
                                // occur.
                                View view = View.inflate(EmergencyshelterPositionActivity.this, R.layout.popumenu_mapguideselect, null);

                                View viewback=view.findViewById(R.id.imageview_mapguide_return);
                                viewback.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mPopuDialog.dismiss();
                                    }
                                });

                                double original_lle,original_lla;
                                double[] gcj_lle,bd09_lle;
                                original_lle=ConstantDefine._transJSONObject.getDouble("Lo");
                                original_lla=ConstantDefine._transJSONObject.getDouble("La");
                                gcj_lle= TransLoLaUtil.gps84_To_Gcj02(original_lla,original_lle);
                                bd09_lle= TransLoLaUtil.gps84_To_bd09(original_lla,original_lle);


                                // Each app gets its own coordinate form: Gaode gets the GCJ-02
                                // result, Baidu the BD-09 result, and the browser the unconverted
                                // La and Lo.
                                final MapToGuide mapToGDGuide=new MapToGuide(EmergencyshelterPositionActivity.this.getPackageManager(), ConstantDefine._transJSONObject.getString("Name"),gcj_lle[0],gcj_lle[1]);
                                final MapToGuide mapToBDGuide=new MapToGuide(EmergencyshelterPositionActivity.this.getPackageManager(), ConstantDefine._transJSONObject.getString("Name"),bd09_lle[0],bd09_lle[1]);
                                final MapToGuide mapToWEBGuide=new MapToGuide(EmergencyshelterPositionActivity.this.getPackageManager(), ConstantDefine._transJSONObject.getString("Name"),original_lla,original_lle);

                                // App entries show only when haveGaodeMap or haveBaiduMap reports
                                // the app; the browser entry is always wired.
                                if(mapToGDGuide.haveGaodeMap())
                                {
                                    view.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);

                                    view.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(mapToGDGuide.openGaodeMapToGuide());
                                        }
                                    });
                                }
                                else
                                    view.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);

                                if(mapToBDGuide.haveBaiduMap())
                                {
                                    view.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);

                                    view.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            startActivity(mapToBDGuide.openBaiduMapToGuide());
                                        }
                                    });
                                }
                                else
                                    view.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);

                                view.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(mapToWEBGuide.openBrowserToGuide());
                                    }
                                });

                                popuDialogMsg(EmergencyshelterPositionActivity.this,view);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });


                    TextView textView=(TextView)mRootView.findViewById(R.id.textview_name);
                    String disPointName=ConstantDefine._transJSONObject.getString("Name");
                    textView.setText(disPointName);

                    textView=(TextView)mRootView.findViewById(R.id.textview_address);
                    String address=ConstantDefine._transJSONObject.getString("Address");
                    textView.setText(address);

                    String disLength="0m",disTime="";
                    // Below 1000 the metres are truncated, so 850.7 gives "850m"; otherwise two
                    // decimals of km, so 12340 gives "12.34Km". Before the route arrives this
                    // shows "0m".
                    if(mDistance<1000) {
                        disLength = String.valueOf((int) mDistance)+"m";
                    }
                    else
                    {
                        Double length=mDistance/1000;
                        DecimalFormat df=new DecimalFormat("0.00");
                        disLength=df.format(length)+"Km";
                    }

                    textView=(TextView)mRootView.findViewById(R.id.textview_length);
                    textView.setText(disLength);

                    int distime,disdurMin,dissec;
                    // Split into hours, minutes and seconds: 3725 s gives 1, 2 and 5, so "1时2分5秒".
                    // Minutes show whenever hours do, so 3605 s gives "1时0分5秒"; 45 s gives "45秒";
                    // 0 s gives an empty string.
                    distime=(int)(mDurSecond/60/60);
                    disdurMin=(int)(mDurSecond/60)-distime*60;
                    dissec=(int)(mDurSecond-distime*60*60-disdurMin*60);
                    if(distime>0)
                        disTime+=distime+"时";
                    if(distime>0 || disdurMin>0)
                        disTime+=disdurMin+"分";
                    if(dissec>0)
                        disTime+=dissec+"秒";

                    textView=(TextView)mRootView.findViewById(R.id.textview_time);
                    textView.setText(disTime);

                    String buildArea=ConstantDefine._transJSONObject.getString("BuildArea");
                    // An empty value, a numeric zero or a non-numeric value shows 待调查.
                    if(buildArea.length()>=1 && CommonFunction.numberOrZero(buildArea)!=0)
                        ((TextView)mRootView.findViewById(R.id.textview_buildarea)).setText(buildArea+"m²");
                    else
                        ((TextView)mRootView.findViewById(R.id.textview_buildarea)).setText("待调查");

                    String cappople=ConstantDefine._transJSONObject.getString("CapPeople");
                    // Same rule as BuildArea, with a 人 suffix.
                    if(cappople.length()>=1 && CommonFunction.numberOrZero(cappople)!=0)
                        ((TextView)mRootView.findViewById(R.id.textview_cappeople)).setText(cappople+"人");
                    else
                        ((TextView)mRootView.findViewById(R.id.textview_cappeople)).setText("待调查");


                    String cPeople=ConstantDefine._transJSONObject.getString("CPeople");
                    final String mobile=ConstantDefine._transJSONObject.getString("CMobile");
                    final String tel=ConstantDefine._transJSONObject.getString("ODTel");
                    ((TextView)mRootView.findViewById(R.id.textview_cpeople)).setText(cPeople);
                    ((TextView)mRootView.findViewById(R.id.textview_mobile)).setText(mobile);
                    ((TextView)mRootView.findViewById(R.id.textview_tel)).setText(tel);

                    // The contact heading hides only when all three fields are empty.
                    if(cPeople.length()<1 && mobile.length()<1 && tel.length()<1)
                        ((TextView)mRootView.findViewById(R.id.textview_cpeopletitle)).setVisibility(View.INVISIBLE);

                    // ACTION_DIAL opens the dialer with the number filled in; the user must still
                    // place the call.
                    if(mobile.length()<1) {
                        ((TextView)mRootView.findViewById(R.id.textview_mobiletitle)).setVisibility(View.INVISIBLE);
                        ((ImageView)mRootView.findViewById(R.id.imageview_mobile)).setVisibility(View.INVISIBLE);
                    }
                    else
                        ((ImageView)mRootView.findViewById(R.id.imageview_mobile)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + mobile));
                                startActivity(intent);
                            }
                        });

                    if(tel.length()<1) {
                        ((TextView)mRootView.findViewById(R.id.textview_teltitle)).setVisibility(View.INVISIBLE);
                        ((ImageView)mRootView.findViewById(R.id.imageview_tel)).setVisibility(View.INVISIBLE);
                    }
                    else
                        ((ImageView)mRootView.findViewById(R.id.imageview_tel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + tel));
                                startActivity(intent);
                            }
                        });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                mEmergencyInfo.setVisibility(View.INVISIBLE);
                mPhotoImage.setVisibility(View.VISIBLE);
                mImgIndicator.setVisibility(View.VISIBLE);

                // The loader is initialised on every photo page build, before the small image for
                // this page is displayed.
                ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(EmergencyshelterPositionActivity.this));
                ImageLoader.getInstance().displayImage(mListSmallImg.get(position-1),mPhotoImage);

                // The indicator shows the page number over the image count: page 2 of 5 pages
                // shows 2 and 4.
                String text = getString(R.string.viewpager_indicator, position, mImageCount-1);
                mImgIndicator.setText(text);

                mPhotoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // mIntent is the guard against launching the viewer twice. The viewer
                        // gets the large list starting at the tapped image, position-1.
                        if(mIntent==null)
                        {
                            mIntent=new Intent(EmergencyshelterPositionActivity.this,ViewPagerActivity.class);
                            Bundle bundle=new Bundle();
                            bundle.putStringArrayList("list_image",mListLargeImg);
                            bundle.putInt("index", position-1);

                            mIntent.putExtra("bundle", bundle);
                            mIntent.setClass(EmergencyshelterPositionActivity.this,
                                    ViewPagerActivity.class);

                            // Request code 100; onActivityResult clears mIntent regardless of the
                            // code.
                            EmergencyshelterPositionActivity.this.startActivityForResult(mIntent, 100);

                        }
                        else
                        {
                            Toast.makeText(EmergencyshelterPositionActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // The returned view is also the key, which isViewFromObject compares and destroyItem
            // removes.
            container.addView(mRootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return mRootView;
        }

    }

    /**
     * Measures the first count items with fresh views and passes each measured height through
     * Dp2Px before adding the divider. It then sets the list to half the total: two items of 40 at
     * density 2 with divider 1 give 81 + 81 = 162, so the height is 81. The count must not exceed
     * the adapter's item count.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,BaseAdapter adapter,int mDisPointResultJSONArrayTotalCount) {
        int totalHeight = 0;
        for (int i = 0; i < mDisPointResultJSONArrayTotalCount; i++) {
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight +=Dp2Px(getApplicationContext(),listItem.getMeasuredHeight())+listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height =totalHeight/2;
        listView.setLayoutParams(params);
    }


}
