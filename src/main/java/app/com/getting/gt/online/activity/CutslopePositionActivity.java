/*
 * Shows one cut-slope building point on an AMap map, fills a detail panel from the server record,
 * and lets the user correct the point's coordinates or edit its householder list. onCreate wires
 * the buttons and requests the detail record. Every network reply comes back through mHandler,
 * keyed by the integer code given to GetInterfaceData. The detail reply places the marker and
 * range rings, loads the nearby shelter list from a cache of up to 31 days or from the server, and
 * then requests the thumbnail list. drawEmergencyShelterLine starts up to three route searches,
 * and their listeners post each route step back to mHandler to be drawn. The record in mJSONObject
 * and the shelter collections are shared by the map, the panel and the click listeners.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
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
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.DriveStep;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.RouteSearch.OnRouteSearchListener;
import com.amap.api.services.route.WalkRouteResult;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//削坡建房点位置
public class CutslopePositionActivity extends AppCompatActivity
{
    //方法参数定义
    int mGetCutSlopeInfoOperate = 1;
    /**
     * Codes used as Message.what to route replies in mHandler. The literal codes 10, 20 and 30 are
     * also handled there, so any new code must differ from all of these and from the codes above.
     */
    int mGetEmergencyShelterListOperate = 100;
    int mDrawEmergencyShelterLine1Operate = 200;
    int mDrawEmergencyShelterLine2Operate = 300;
    int mDrawEmergencyShelterLine3Operate = 400;
    int mUpdateCityCutSlopePosOperate = 600;//更新市服务器削坡点位置信息
    int mUpdateCityCutSlopeHostinfoOperate = 700;//更新市服务器点户主信息

    //定位显示变量定义
    private MapView mMapView = null;
    /**
     * Map controller taken from mMapView in onCreate. onDestroy sets it to null, and the
     * route-drawing branches check for null before adding polylines.
     */
    private AMap mMap = null;
    protected int mMapType = 1;	//地图类型(1为道路图,2为卫星图,3为卫星图加路况)
    protected int mZoomFullType = 3;//地图缩放类型(1为100米,2为200米,3为500米,4为1公里,5为10公里,6为应急避难所,7为疏散路线)
    Marker mDisasterMarker = null;//存储削坡建房点
    Intent mIntent = null;
    protected Dialog mPopuDialog = null;
    /**
     * Progress overlay opened in onCreate and again before each submit or large-image request.
     * Several handler branches close it, some after a one-second delay on a worker thread.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Thumbnail records from the media-list reply. LoadSmallPic reads them in pairs, so the even
     * entry goes to a row's left image and the odd entry to its right image.
     */
    JSONArray mDisasterPointSmallPicJsonArray;
    /**
     * Completion flags set by the two download threads of the current thumbnail row. They are
     * volatile so the waiting loop in LoadSmallPic sees the writes made by those threads.
     */
    volatile Boolean mGetDisasterPointSmallPic1 = false;
    volatile Boolean mGetDisasterPointSmallPic2 = false;
    Boolean mDisasterPointIsLoadFinishLargetImg = false;
    /**
     * Zero-based index of the tapped thumbnail. It is passed to the image viewer so the viewer
     * opens at the same picture in the large-image list.
     */
    int mDisasterPointClickImgIndex = 0;
    /**
     * Householder fields taken from the launching intent. They win over the server record, which
     * is only used when the intent gave no name. Several host names are joined with ';'.
     */
    String mHostName = "";
    String mHostPhone = "";
    String mHostMovePhone = "";
    /**
     * Point number from the intent. It is put into every detail, media and update URL this screen
     * builds.
     */
    String mGeoNo = "";
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * The edit dialog that is currently open, for either coordinates or householder. Success
     * replies and cancel buttons dismiss whatever this holds.
     */
    AlertDialog mCustomDialog;

    //地图定位信息
    private AMapLocationClient mLocationClient = null;
    //定位参数
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Marker for the device's last one-shot location. It is replaced, not added to, each time a
     * fix arrives.
     */
    private Marker mLocatePos = null;

    //放大地图变量
    private boolean mFirst = true;
    /**
     * Shelter rows from the cache or the server. While this is null, the detail branch fetches the
     * list instead of drawing it.
     */
    private JSONArray mEmergencyShelterList = null;//存储应急避难所列表信息
    /**
     * Radius in metres around the point. Shelters farther away than this are dropped before the
     * three nearest are chosen.
     */
    private double mDisplayEmergencyDistince = 10000;//默认显示距离为10000

    //修改户主信息缓存
    int mModifyHostInfoPos = 0;
    /**
     * Householder entries being edited, in the form "name;mobile;tel" joined by '#'.
     * mModifyHostInfoPos is the 1-based index of the entry shown in the dialog.
     */
    String mHostInfoBuffer = "";
    /**
     * Column strings sent in the last householder update. They are written into mJSONObject only
     * after the server answers "1".
     */
    String mCommitHostName = "";
    String mCommitHostMobile = "";
    String mCommitHostTel = "";

    //存储应急疏散路线线的变量
    ArrayList<Marker> mEmergencyPointColl = null;
    /**
     * Route polylines per shelter rank. Index 0 is the nearest shelter. A slot stays null until
     * its first route step is drawn.
     */
    ArrayList<ArrayList<Polyline>> mEmergencyLineColl = null;
    ArrayList<Boolean> mEmergencyDisplayColl = null;//下标和EmergencyPointColl相同
    /**
     * The point's detail record from the server. Listeners that read it before the detail reply
     * arrives throw, and their catch blocks swallow the error.
     */
    JSONObject mJSONObject = null;
    //应急疏散路线搜索回调事件
    public OnRouteSearchListener onRouteSearchListener1 = new OnRouteSearchListener()
    {
        @Override
        public void onBusRouteSearched(BusRouteResult arg0, int rCode){}
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode)
        {
            // A drive route can have several paths, and each path several steps. Every step's
            // polyline is posted as its own message, so the handler draws it on the main looper
            // and adds it to slot 0 (the nearest shelter).
            if (rCode == AMapException.CODE_AMAP_SUCCESS)
            {
                List<DrivePath> paths = result.getPaths();
                for(int i = 0 ; i < paths.size();i++)
                {
                    List<DriveStep> steps = paths.get(i).getSteps();
                    for(int j = 0 ; j < steps.size();j++)
                    {
                        //经过点集合
                        List<LatLonPoint> points = steps.get(j).getPolyline();
                        Message msg = mHandler.obtainMessage();
                        msg.what = mDrawEmergencyShelterLine1Operate;
                        msg.obj = points;
                        mHandler.sendMessage(msg);
                    }
                }
            } else{
                // Any non-success code only shows a toast. No lines are drawn for that shelter, so
                // its slot in mEmergencyLineColl stays null.
                Toast.makeText(CutslopePositionActivity.this, "无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onWalkRouteSearched(WalkRouteResult arg0, int rCode){}
        @Override
        public void onRideRouteSearched(RideRouteResult result, int rCode){}
    };
    //应急疏散路线搜索回调事件
    public OnRouteSearchListener onRouteSearchListener2 = new OnRouteSearchListener()
    {
        @Override
        public void onBusRouteSearched(BusRouteResult arg0, int rCode){}
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode)
        {
            // Same step-by-step posting as the first listener, but with code 300 so the handler
            // puts the lines in slot 1, the second-nearest shelter.
            if (rCode == AMapException.CODE_AMAP_SUCCESS)
            {
                List<DrivePath> paths = result.getPaths();
                for(int i = 0 ; i < paths.size();i++)
                {
                    List<DriveStep> steps = paths.get(i).getSteps();
                    for(int j = 0 ; j < steps.size();j++)
                    {
                        //经过点集合
                        List<LatLonPoint> points = steps.get(j).getPolyline();
                        Message msg = mHandler.obtainMessage();
                        msg.what = mDrawEmergencyShelterLine2Operate;
                        msg.obj = points;
                        mHandler.sendMessage(msg);
                    }
                }
            }else{
                Toast.makeText(CutslopePositionActivity.this, "无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onWalkRouteSearched(WalkRouteResult arg0, int rCode){}
        @Override
        public void onRideRouteSearched(RideRouteResult result, int rCode){}
    };
    //应急疏散路线搜索回调事件
    public OnRouteSearchListener onRouteSearchListener3 = new OnRouteSearchListener()
    {
        @Override
        public void onBusRouteSearched(BusRouteResult arg0, int rCode){}
        @Override
        public void onDriveRouteSearched(DriveRouteResult result, int rCode)
        {
            // Same as the other two listeners, but with code 400 so the handler puts the lines in
            // slot 2, the third-nearest shelter.
            if (rCode == AMapException.CODE_AMAP_SUCCESS)
            {
                List<DrivePath> paths = result.getPaths();
                for(int i = 0 ; i < paths.size();i++)
                {
                    List<DriveStep> steps = paths.get(i).getSteps();
                    for(int j = 0 ; j < steps.size();j++)
                    {
                        //经过点集合
                        List<LatLonPoint> points = steps.get(j).getPolyline();
                        Message msg = mHandler.obtainMessage();
                        msg.what = mDrawEmergencyShelterLine3Operate;
                        msg.obj = points;
                        mHandler.sendMessage(msg);
                    }
                }
            }else{
                Toast.makeText(CutslopePositionActivity.this, "无法获取通行路径",Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onWalkRouteSearched(WalkRouteResult arg0, int rCode){}
        @Override
        public void onRideRouteSearched(RideRouteResult result, int rCode){}
    };
    //地图定位点回调处理
    AMapLocationListener mAMapLocationListener = new AMapLocationListener()
    {
        @Override
        public void onLocationChanged(AMapLocation loc)
        {
            if (null != loc)
            {
                //解析定位结果
                int errCode = loc.getErrorCode();
                // Error code 0 means a fix was obtained. Any other code is turned into readable
                // text by AMapLocationError for the toast.
                if (errCode == 0)
                {
                    double La = loc.getLatitude();//纬度
                    double Lo = loc.getLongitude();//经度
                    // Coordinates that are zero or negative are treated as inaccurate. Only a fix
                    // where both are positive is stored in the shared ConstantDefine fields, which
                    // the distance label and the coordinate-correction dialog read later.
                    if(Lo>0&&La>0){
                        ConstantDefine._longitude = Lo;
                        ConstantDefine._latitude = La;
                        //移除上次的定位标记
                        if(mLocatePos !=null){mLocatePos.remove();}
                        // The locate-flag icon is decoded from a raw resource each time a fix
                        // arrives.
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.locateflag)));
                        //设置标记
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.icon(bitmapDescriptor)
                                .position(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                        mLocatePos = mMap.addMarker(markerOption);
                        // Zoom 12 shows the wider area around the device, not the point.
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(ConstantDefine._latitude,ConstantDefine._longitude), 12));
                    }else{
                        Toast.makeText(CutslopePositionActivity.this,"获取位置信息不准确",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(CutslopePositionActivity.this,"定位失败，信息："+AMapLocationError.GetErrorInfo(errCode),Toast.LENGTH_LONG).show();
                }
            }

        }
    };
    //UI线程管理接口
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A negative arg1 marks a failed request for every code, and obj then holds the error
            // text. This check comes before the code checks, so failures never reach the per-code
            // branches.
            if(msg.arg1<0)
            {
                if(mLoadDataProgress.isShow()){mLoadDataProgress.closeProgress();}
                Toast.makeText(CutslopePositionActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }
            else if(10 == msg.what)
            {
                // The sender passes a ready LatLngBounds.Builder as obj. The map is fitted to it
                // with 100 px padding.
                LatLngBounds.Builder b = (LatLngBounds.Builder)msg.obj;
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
            }
            else if(mGetCutSlopeInfoOperate == msg.what)
            {
                try
                {
                    if(msg.arg1<0){throw new Exception(msg.obj.toString());}
                    JSONObject jsonArr = new JSONObject(msg.obj.toString());
                    JSONArray pointList = jsonArr.getJSONArray("CutSlopePointRows");
                    // Only the first row of CutSlopePointRows is used. An empty array throws here,
                    // which skips the rest of this branch, including the thumbnail request.
                    mJSONObject = pointList.getJSONObject(0);
                    // The intent's householder values are kept when present. The record supplies
                    // them only when the intent name is null or empty.
                    if(mHostName==null||mHostName.length()<1)
                    {
                        mHostName = mJSONObject.getString("HostName");
                        mHostPhone = mJSONObject.getString("HostPhone");
                        mHostMovePhone = mJSONObject.getString("HostMovePhone");
                        // More than one ';'-separated host name means there is no single number to
                        // dial, so the host dial icon is removed from the layout.
                        if(mHostName.split(";").length>1){((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setVisibility(View.GONE);}
                    }
                    try
                    {
                        double Lo = mJSONObject.getDouble("Lo");
                        double La = mJSONObject.getDouble("La");
                        // The record holds WGS-84 coordinates. The marker and rings use the GCJ-02
                        // pair returned here as [lat, lon].
                        double[] dts = TransLoLaUtil.gps84_To_Gcj02(La,Lo);
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(La, Lo),16));
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.cutslope)));
                        //设置标记
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.icon(bitmapDescriptor)
                                .position(new LatLng(dts[0], dts[1]));
                        mDisasterMarker = mMap.addMarker(markerOption);
                        // A 0.5/0.5 anchor centres the icon on the point, so it sits in the middle
                        // of the rings.
                        mDisasterMarker.setAnchor(0.5f,0.5f);
                        mDisasterMarker.setObject(mJSONObject);
                        mDisasterMarker.setVisible(true);

                        LatLng center = new LatLng(dts[0], dts[1]);
                        // The five rings at 100, 200, 500, 1000 and 10000 m match zoom presets 1
                        // to 5 of the full-map button. A fill alpha of 0 leaves them hollow, with
                        // only a red 3 px outline.
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(100)
                                .fillColor(Color.argb(0, 1, 1, 1))
                                .strokeColor(Color.argb(255, 255, 0, 0))
                                .strokeWidth(3));
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(200)
                                .fillColor(Color.argb(0, 1, 1, 1))
                                .strokeColor(Color.argb(255, 255, 0, 0))
                                .strokeWidth(3));
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(500)
                                .fillColor(Color.argb(0, 1, 1, 1))
                                .strokeColor(Color.argb(255, 255, 0, 0))
                                .strokeWidth(3));
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(1000)
                                .fillColor(Color.argb(0, 1, 1, 1))
                                .strokeColor(Color.argb(255, 255, 0, 0))
                                .strokeWidth(3));
                        mMap.addCircle(new CircleOptions()
                                .center(center)
                                .radius(10000)
                                .fillColor(Color.argb(0, 1, 1, 1))
                                .strokeColor(Color.argb(255, 255, 0, 0))
                                .strokeWidth(3));

                        ((TextView)findViewById(R.id.textview_cutslope_name)).setText(mJSONObject.getString("BelongTown") + mJSONObject.getString("BelongVillage") + mJSONObject.getString("GroupName") + mHostName);
                        // The distance needs a stored device fix, so the label keeps its fallback
                        // text until the locate button has produced positive coordinates.
                        String strDistance = "无法获取";
                        if(ConstantDefine._latitude>0&&ConstantDefine._longitude>0)
                        {
                            float distance = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(ConstantDefine._latitude,ConstantDefine._longitude));
                            // Distances under 1000 m are shown as whole metres. Larger ones are
                            // divided by 1000 with two decimals, so 1534.7 m is shown as 1.53
                            // kilometres.
                            if(distance<1000)
                            {
                                strDistance = String.valueOf((int)distance) + "米";
                            }
                            else
                            {
                                DecimalFormat df = new DecimalFormat("0.00");
                                strDistance = df.format(distance/1000)+ "千米";
                            }
                        }
                        ((TextView)findViewById(R.id.textview_cutslope_distance)).setText(strDistance);
                        String villageCadreData = mJSONObject.getString("VillageCadre");
                        // The mobile number is preferred over the landline. The dial icon shows
                        // which one is used, and it is hidden, though still taking space, when
                        // neither number exists.
                        if(mJSONObject.getString("VillageMovePhone").length()>0){villageCadreData += ":"+mJSONObject.getString("VillageMovePhone");((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setBackground(getDrawable(R.drawable.mobile));}
                        else if(mJSONObject.getString("VillagePhone").length()>0){villageCadreData += ":"+mJSONObject.getString("VillagePhone");((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setBackground(getDrawable(R.drawable.tel));}
                        else{((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setVisibility(View.INVISIBLE);}
                        ((TextView)findViewById(R.id.textview_cutslope_villagecadre)).setText(villageCadreData);
                        String houseCadreData = mJSONObject.getString("HouseCadre");
                        if(mJSONObject.getString("HouseMovePhone").length()>0){houseCadreData += ":"+mJSONObject.getString("HouseMovePhone");((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setBackground(getDrawable(R.drawable.mobile));}
                        else if(mJSONObject.getString("HousePhone").length()>0){houseCadreData += ":"+mJSONObject.getString("HousePhone");((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setBackground(getDrawable(R.drawable.tel));}
                        else{((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setVisibility(View.INVISIBLE);}
                        ((TextView)findViewById(R.id.textview_cutslope_housecadre)).setText(houseCadreData);
                        String hostData = mHostName;
                        if(mHostMovePhone.length()>0){hostData += ":"+mHostMovePhone;((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setBackground(getDrawable(R.drawable.mobile));}
                        else if(mHostPhone.length()>0){hostData += ":"+mHostPhone;((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setVisibility(View.VISIBLE);((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setBackground(getDrawable(R.drawable.tel));}
                        else{((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setVisibility(View.INVISIBLE);}
                        // Runs again after the phone checks, because they may have made the icon
                        // visible. With several hosts it must stay gone.
                        if(mHostName.split(";").length>1){((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setVisibility(View.GONE);}
                        ((TextView)findViewById(R.id.textview_cutslope_host)).setText(hostData);
                        ((TextView)findViewById(R.id.textview_cutslope_dangrade)).setText(mJSONObject.getString("DanGrade"));
                        ((TextView)findViewById(R.id.textview_cutslope_supstatus)).setText(mJSONObject.getString("SupStatus"));
                        ((TextView)findViewById(R.id.textview_cutslope_homecount)).setText(mJSONObject.getString("HomeCount")+"(户)");
                        ((TextView)findViewById(R.id.textview_cutslope_population)).setText(mJSONObject.getString("Population")+"(人)");
                        ((TextView)findViewById(R.id.textview_cutslope_totalpeo)).setText(mJSONObject.getString("TotalPeo")+"(人)");
                        // ThreatPop is shown with four decimals, and the area, height and width
                        // fields below with two or one.
                        DecimalFormat df = new DecimalFormat("0.0000");
                        ((TextView)findViewById(R.id.textview_cutslope_threatpop)).setText(df.format(mJSONObject.getDouble("ThreatPop"))+"(万元)");
                        ((TextView)findViewById(R.id.textview_cutslope_managestatus)).setText(mJSONObject.getString("ManageStatus"));
                        ((TextView)findViewById(R.id.textview_cutslope_floorscount)).setText(mJSONObject.getString("FloorsCount")+"(层)");
                        ((TextView)findViewById(R.id.textview_cutslope_houseframe)).setText(mJSONObject.getString("HouseFrame"));
                        df = new DecimalFormat("0.00");
                        ((TextView)findViewById(R.id.textview_cutslope_housearea)).setText(df.format(mJSONObject.getDouble("HouseArea"))+"(平方米)");
                        df = new DecimalFormat("0.0");
                        ((TextView)findViewById(R.id.textview_cutslope_borderslopeheight)).setText(df.format(mJSONObject.getDouble("BorderSlopeHeight"))+"(米)");
                        ((TextView)findViewById(R.id.textview_cutslope_borderslopewidth)).setText(df.format(mJSONObject.getDouble("BorderSlopeWidth"))+"(米)");
                        ((TextView)findViewById(R.id.textview_cutslope_borderslopegrade)).setText(mJSONObject.getString("BorderSlopeGrade")+"°");
                        ((TextView)findViewById(R.id.textview_cutslope_disatercase)).setText(mJSONObject.getString("DisaterCase"));
                        df = new DecimalFormat("0.0");
                        ((TextView)findViewById(R.id.textview_cutslope_slopespace)).setText(df.format(mJSONObject.getDouble("SlopeSpace"))+"(米)");
                        ((TextView)findViewById(R.id.textview_cutslope_saveslopeheight)).setText(df.format(mJSONObject.getDouble("SaveSlopeHeight"))+"(米)");
                        ((TextView)findViewById(R.id.textview_cutslope_preventionsug)).setText(mJSONObject.getString("PreventionSug"));
                        ((TextView)findViewById(R.id.textview_cutslope_surveyhead)).setText(mJSONObject.getString("SurveyHead"));
                        ((TextView)findViewById(R.id.textview_cutslope_filler)).setText(mJSONObject.getString("Filler"));
                        ((TextView)findViewById(R.id.textview_cutslope_checkperson)).setText(mJSONObject.getString("CheckPerson"));
                        ((TextView)findViewById(R.id.textview_cutslope_surveyorganize)).setText(mJSONObject.getString("SurveyOrganize"));
                        ((TextView)findViewById(R.id.textview_cutslope_filltime)).setText(mJSONObject.getString("FillTime").substring(0,4)+"年"+mJSONObject.getString("FillTime").substring(5,7)+"月"+mJSONObject.getString("FillTime").substring(8,10)+"日");

                        ((TextView)findViewById(R.id.textview_cutslope_belongcity)).setText(mJSONObject.getString("BelongCity"));
                        ((TextView)findViewById(R.id.textview_cutslope_belongcounty)).setText(mJSONObject.getString("BelongCounty"));
                        ((TextView)findViewById(R.id.textview_cutslope_belongtown)).setText(mJSONObject.getString("BelongTown"));
                        ((TextView)findViewById(R.id.textview_cutslope_belongvillage)).setText(mJSONObject.getString("BelongVillage"));
                        ((TextView)findViewById(R.id.textview_cutslope_groupname)).setText(mJSONObject.getString("GroupName"));

                        //读取本地缓存的应急避难所列表
                        try
                        {
                            // A missing or unparsable save date throws and is caught, which leaves
                            // mEmergencyShelterList null and forces a server fetch.
                            String strDate = SharedPreferConfig.GetEmergencySaveDate(CutslopePositionActivity.this);
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date oldTime = sdf.parse(strDate);
                            Date nowTime = Calendar.getInstance().getTime();
                            long diff = nowTime.getTime() - oldTime.getTime();

                            // Both limits are in milliseconds. The L suffix makes the products
                            // long: 31*24*60*60*1000 is 2,678,400,000, which is more than an int
                            // can hold. Because the inner 31-day test is the stricter one, a cache
                            // older than 31 days is never used.
                            if(diff<=12*31*24*60*60*1000L){
                                if(diff<=31*24*60*60*1000L){
                                    String jsondata = SharedPreferConfig.GetEmergencyJsonString(CutslopePositionActivity.this);
                                    JSONObject jsonLocalArr = new JSONObject(jsondata);
                                    JSONArray localArr = jsonLocalArr.getJSONArray("EmergencyShelterRows");
                                    if(localArr.length()>0)
                                    {
                                        mEmergencyShelterList = localArr;
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // An empty cached list also leaves the field null, so a fresh list is
                        // requested.
                        if(mEmergencyShelterList==null)
                        {
                            // Only the first four characters of the user's region ID are sent as
                            // the region filter.
                            GetInterfaceData(mGetEmergencyShelterListOperate, String.format("http://203.0.113.10:8071/CloudService/GetEmergencyShelterList?id=YOUR_SERVICE_ID&rid=%s", ConstantDefine._userRegionID.substring(0, 4)));
                        }
                        else
                        {
                            //绘制应急避难所
                            drawEmergencyShelterLine();
                        }

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Simulates a tap on the full-map button to set the first view. The preset
                    // counter starts at 3, so this tap moves it to 4 and fits the map to the 1 km
                    // ring.
                    findViewById(R.id.button_switchfullmap).callOnClick();
                    mDisasterPointSmallPicJsonArray = null;
                    // The thumbnail array is cleared first, so that LoadSmallPic returns early if
                    // the reply cannot be parsed.
                    GetInterfaceData(20, String.format(ConstantDefine.GETCUTSLOPEPOINTSMALLIMGLIST_FUNC_URL,CommonFunction.EncryptLoginID(), mGeoNo));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    if(mLoadDataProgress.isShow()){mLoadDataProgress.closeProgress();}
                }
            }
            else if(20 == msg.what)
            {
                // MediaInfoRows holds the array as a string, so it is read with getString and
                // parsed a second time.
                String jsondata = msg.obj.toString();
                try
                {
                    JSONObject jsonArr = new JSONObject(jsondata);
                    mDisasterPointSmallPicJsonArray = new JSONArray(jsonArr.getString("MediaInfoRows"));
                }
                catch (Exception e){e.printStackTrace();}
                try
                {
                    // Downloads the thumbnails on this thread. Each row waits until both of its
                    // images are fetched.
                    LoadSmallPic();//加载削坡点的小图片
                }catch (Exception e){e.printStackTrace();}
                // Closes the progress overlay one second later from a worker thread. The UI thread
                // is not held during this wait.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                        mLoadDataProgress.closeProgress();
                    }
                }).start();
            }
            else if(30 == msg.what)
            {
                try
                {
                    if(msg.arg1>=0)
                    {
                        // Builds the list of full-size image URLs in reply order. This order must
                        // match the thumbnail order, because the clicked index is used as a
                        // position in it.
                        ArrayList<String> al = new ArrayList<>();
                        JSONObject jsonArr = new JSONObject(msg.obj.toString());
                        JSONArray jsonarray = new JSONArray(jsonArr.getString("MediaInfoRows"));
                        for(int i =0;i<jsonarray.length();i++)
                        {
                            al.add(((JSONObject)jsonarray.get(i)).getString("Url"));
                        }
                        mIntent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("list_image", al);
                        bundle.putInt("index", mDisasterPointClickImgIndex);
                        mIntent.putExtra("bundle", bundle);
                        mIntent.setClass(CutslopePositionActivity.this, ViewPagerActivity.class);
                        // Request code 19 is not checked: onActivityResult only clears mIntent for
                        // any result.
                        startActivityForResult(mIntent, 19);
                    }
                    else{Toast.makeText(CutslopePositionActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();}
                }catch (Exception e){e.printStackTrace();}
                mLoadDataProgress.closeProgress();
            }
            else if(mGetEmergencyShelterListOperate == msg.what)
            {
                try
                {
                    JSONObject jsonArr = new JSONObject(msg.obj.toString());
                    // The server reply is saved with the current time, so a later visit can use it
                    // for up to 31 days without fetching.
                    mEmergencyShelterList = jsonArr.getJSONArray("EmergencyShelterRows");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String currentTime = sdf.format(new Date());
                    SharedPreferConfig.SetEmergencySaveDate(CutslopePositionActivity.this, currentTime);
                    SharedPreferConfig.SetEmergencyJsonString(CutslopePositionActivity.this,msg.obj.toString());
                }
                catch (Exception e){e.printStackTrace();}
                // Runs even if parsing failed. In that case the previous list, or null, is drawn,
                // and null leaves the map without shelters.
                drawEmergencyShelterLine();
            }
            else if(mDrawEmergencyShelterLine1Operate == msg.what&&mMap!=null)
            {
                // Converts one route step's LatLonPoints to LatLng and draws them as a
                // half-transparent, 10 px solid polyline.
                List<LatLonPoint> points = (List<LatLonPoint>)msg.obj;
                List<LatLng> mPointsLatlng = new ArrayList<>();
                for(LatLonPoint llp : points){mPointsLatlng.add(new LatLng(llp.getLatitude(), llp.getLongitude()));}
                Polyline mPolyLine = mMap.addPolyline(new PolylineOptions().transparency(0.5f).addAll(mPointsLatlng).width(10).setDottedLine(false).color(Color.argb(255, 1, 1, 255)));//1蓝色 2绿色 3红色
                // The slot list is created on the first step, so a slot is non-null only once at
                // least one segment of that route exists.
                if(mEmergencyLineColl.get(0)==null){mEmergencyLineColl.set(0,new ArrayList<Polyline>());}
                mEmergencyLineColl.get(0).add(mPolyLine);
            }
            else if(mDrawEmergencyShelterLine2Operate == msg.what&&mMap!=null)
            {
                // Same drawing as above, but for the second-nearest shelter's route, stored in
                // slot 1.
                List<LatLonPoint> points = (List<LatLonPoint>)msg.obj;
                List<LatLng> mPointsLatlng = new ArrayList<>();
                for(LatLonPoint llp : points){mPointsLatlng.add(new LatLng(llp.getLatitude(), llp.getLongitude()));}
                Polyline mPolyLine = mMap.addPolyline(new PolylineOptions().transparency(0.5f).addAll(mPointsLatlng).width(10).setDottedLine(false).color(Color.argb(255, 1, 255, 1)));//1蓝色 2绿色 3红色
                if(mEmergencyLineColl.get(1)==null){mEmergencyLineColl.set(1,new ArrayList<Polyline>());}
                mEmergencyLineColl.get(1).add(mPolyLine);
            }
            else if(mDrawEmergencyShelterLine3Operate == msg.what&&mMap!=null)
            {
                // Same drawing as above, but for the third-nearest shelter's route, stored in slot
                // 2.
                List<LatLonPoint> points = (List<LatLonPoint>)msg.obj;
                List<LatLng> mPointsLatlng = new ArrayList<>();
                for(LatLonPoint llp : points){mPointsLatlng.add(new LatLng(llp.getLatitude(), llp.getLongitude()));}
                Polyline mPolyLine = mMap.addPolyline(new PolylineOptions().transparency(0.5f).addAll(mPointsLatlng).width(10).setDottedLine(false).color(Color.argb(255, 255, 1, 1)));//1蓝色 2绿色 3红色
                if(mEmergencyLineColl.get(2)==null){mEmergencyLineColl.set(2,new ArrayList<Polyline>());}
                mEmergencyLineColl.get(2).add(mPolyLine);
            }
            else if(mUpdateCityCutSlopePosOperate == msg.what)
            {
                String rsp = msg.obj.toString();
                // The update service replies with the literal "1" on success. Any other body
                // counts as failure and keeps the dialog open.
                if(rsp.equals("1"))
                {
                    Toast.makeText(CutslopePositionActivity.this,"更新市服务器数据成功",Toast.LENGTH_LONG).show();
                    // The new position is the current GCJ-02 device fix, which is the same fix the
                    // dialog converted and submitted.
                    mDisasterMarker.setPosition(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude));
                    mCustomDialog.dismiss();
                }
                else
                {
                    Toast.makeText(CutslopePositionActivity.this,"无法更新市服务器信息",Toast.LENGTH_LONG).show();
                }
                // The overlay closes one second after the toast, whatever the result.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(1000);
                            if(mLoadDataProgress.isShow()){mLoadDataProgress.closeProgress();}
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                }).start();
            }
            else if(mUpdateCityCutSlopeHostinfoOperate == msg.what)
            {
                String rsp = msg.obj.toString();
                if(rsp.equals("1"))
                {
                    Toast.makeText(CutslopePositionActivity.this,"更新市服务器数据成功",Toast.LENGTH_LONG).show();
                    try
                    {
                        // The edited columns are written into the cached record, so reopening the
                        // householder dialog starts from the saved values.
                        mJSONObject.put("HostName",mCommitHostName);
                        mJSONObject.put("HostMovePhone",mCommitHostMobile);
                        mJSONObject.put("HostPhone",mCommitHostTel);
                    }catch (Exception e){e.printStackTrace();}
                    mCustomDialog.dismiss();
                }
                else
                {
                    Toast.makeText(CutslopePositionActivity.this,"无法更新市服务器信息",Toast.LENGTH_LONG).show();
                }
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            Thread.sleep(1000);
                            if(mLoadDataProgress.isShow()){mLoadDataProgress.closeProgress();}
                        }
                        catch (Exception e){e.printStackTrace();}
                    }
                }).start();
            }
        }
    };
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Layout must be set before any findViewById call below. Portrait orientation is forced,
        // and on API 21+ the status bar uses the app's header colour.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cutslope_position);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= 21)
        {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mMapView = (MapView)findViewById(R.id.map);
        // MapView needs onCreate before getMap returns a usable map. Null is passed here, so no
        // saved map state is restored.
        mMapView.onCreate(null);
        mMap = mMapView.getMap();
        mMap.getUiSettings().setZoomControlsEnabled(false);
        // Traffic starts enabled to match map type 1 (road map with traffic).
        mMap.setTrafficEnabled(true);
        Intent it = getIntent();
        // These extras are needed: mGeoNo builds every URL, and the host strings have length()
        // called on them later.
        mGeoNo = it.getStringExtra("geono");
        mHostName = it.getStringExtra("hostname");
        mHostPhone = it.getStringExtra("hostphone");
        mHostMovePhone = it.getStringExtra("hostmovephone");
        // The coordinate-correction and householder-edit entries are shown only when the user
        // holds the matching right. Otherwise they are removed from the layout.
        if(UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_削坡建房坐标纠正)){((RelativeLayout)findViewById(R.id.frame_cutslope_updatelola)).setVisibility(View.VISIBLE);}else{((RelativeLayout)findViewById(R.id.frame_cutslope_updatelola)).setVisibility(View.GONE);}
        if(UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_削坡建房户主修改)){((RelativeLayout)findViewById(R.id.frame_cutslope_updatehostinfo)).setVisibility(View.VISIBLE);}else{((RelativeLayout)findViewById(R.id.frame_cutslope_updatehostinfo)).setVisibility(View.GONE);}

        mLoadDataProgress = new LoadDataProgress(CutslopePositionActivity.this,CutslopePositionActivity.this,"正在加载数据，请稍候");
        // Kept open until the thumbnail step closes it, or until the detail branch fails.
        mLoadDataProgress.showProgress();

        ((Button)findViewById(R.id.button_locatepos)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Any previous client is destroyed first, so only one location client is ever
                // alive. The new one is set to high accuracy and a single fix.
                if(mLocationClient !=null)
                {
                    mLocationClient.onDestroy();//销毁定位客户端。
                    mLocationClient = null;
                }
                mLocationClient = new AMapLocationClient(CutslopePositionActivity.this);
                mLocationOption = new AMapLocationClientOption();
                //设置定位回调监听
                mLocationClient.setLocationListener(mAMapLocationListener);
                //设置定位模式为高精度模式
                mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                //设置为单次定位
                mLocationOption.setOnceLocation(true);
                // The option object must be applied before startLocation. The result arrives in
                // mAMapLocationListener.
                mLocationClient.setLocationOption(mLocationOption);
                mLocationClient.startLocation();

                Toast.makeText(CutslopePositionActivity.this,"正在获取位置，请稍候",Toast.LENGTH_SHORT).show();
            }
        });
        ((Button)findViewById(R.id.button_switchfullmap)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each tap moves to the next preset: 1 to 5 are the 100 m to 10 km rings, 6 frames
                // the shelters and 7 frames the shown routes. After 7 it wraps back to 1.
                mZoomFullType++;
                if(mZoomFullType>7){mZoomFullType = 1;}
                // On the first pass through the cycle, the 10 km preset is skipped and the view
                // jumps straight to the shelters. From then on, 5 is shown normally.
                if(mFirst)
                {
                    if(mZoomFullType==5)
                    {
                        mFirst = false;
                        mZoomFullType=6;
                    }
                }
                // With no shelter markers there is nothing to frame, so the view goes back to the
                // 100 m ring.
                if(mZoomFullType==6){if(mEmergencyPointColl==null||mEmergencyPointColl.size()<1){mZoomFullType = 1;}}
                if(mZoomFullType==7)
                {
                    // Stays at 7 only if at least one route group is switched on. Otherwise 0 is
                    // used, which falls to the default 1 km case and makes the next tap start
                    // again at 1.
                    boolean hidden = false;
                    for(int i=0;i<mEmergencyDisplayColl.size();i++){if(hidden||mEmergencyDisplayColl.get(i)){hidden=true;}}
                    if(!hidden){mZoomFullType = 0;}
                }
                // Presets 1 to 5 store half-extents in degrees in dLa and dLo, and the four edge
                // points are added after the switch. Presets 6 and 7 add their points directly.
                LatLngBounds.Builder b = new LatLngBounds.Builder();
                double dLa = 0;
                double dLo = 0;
                switch (mZoomFullType)
                {
                    case 1:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 100, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 100, false);
                    }
                    break;
                    case 2:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 200, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 200, false);
                    }
                    break;
                    case 3:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 500, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 500, false);
                    }
                    break;
                    case 4:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000, false);
                    }
                    break;
                    case 5:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 10000, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 10000, false);
                    }
                    break;
                    case 6:
                    {
                        // The point itself is included, so the framed area always covers both the
                        // point and the shelters.
                        b.include(new LatLng(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude));
                        for(int i =0;i<mEmergencyPointColl.size();i++){b.include(new LatLng(mEmergencyPointColl.get(i).getPosition().latitude,mEmergencyPointColl.get(i).getPosition().longitude));}
                    }
                    break;
                    case 7:
                    {
                        b.include(new LatLng(mDisasterMarker.getPosition().latitude,mDisasterMarker.getPosition().longitude));
                        for(int i =0;i<mEmergencyDisplayColl.size();i++)
                        {
                            // Only routes whose toggle is on and that already have drawn segments
                            // add their vertices to the bounds.
                            if(mEmergencyDisplayColl.get(i)&&mEmergencyLineColl.get(i)!=null)
                            {
                                for(int j = 0;j<mEmergencyLineColl.get(i).size();j++)
                                {
                                    List<LatLng> points = mEmergencyLineColl.get(i).get(j).getPoints();
                                    for(int k=0;k<points.size();k++){b.include(new LatLng(points.get(k).latitude,points.get(k).longitude));}
                                }
                            }
                        }
                    }
                    break;
                    // Also reached with 0 from the route check, and frames the 1 km extent.
                    default:
                    {
                        dLa = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000, true);
                        dLo = getCircelPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude, 1000, false);
                    }
                }
                // Edge points north, south, east and west of the point make a box that holds the
                // chosen ring.
                if(mZoomFullType!=6&&mZoomFullType!=7)
                {
                    b.include(new LatLng(mDisasterMarker.getPosition().latitude+dLa, mDisasterMarker.getPosition().longitude));
                    b.include(new LatLng(mDisasterMarker.getPosition().latitude-dLa, mDisasterMarker.getPosition().longitude));
                    b.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude+dLo));
                    b.include(new LatLng(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude-dLo));
                }
                // 100 px padding keeps the ring or markers clear of the screen edges.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 100));
            }
        });
        ((Button)findViewById(R.id.button_switchmaptype)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycles 1, 2, 3: road map with traffic, then satellite without traffic, then
                // satellite with traffic, then back to 1.
                mMapType++;
                if(mMapType>3){mMapType = 1;}
                switch (mMapType)
                {
                    case 1:
                    {
                        mMap.setMapType(AMap.MAP_TYPE_NORMAL);
                        mMap.setTrafficEnabled(true);
                    }
                    break;
                    case 2:
                    {
                        mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        mMap.setTrafficEnabled(false);
                    }
                    break;
                    case 3:
                    {
                        mMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                        mMap.setTrafficEnabled(true);
                    }
                    break;
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_copy)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The mobile number is preferred over the landline for the copied text, the
                    // same rule the panel uses.
                    String tmpHostData = mHostName;
                    if(mHostPhone.length()>0||mHostMovePhone.length()>0)
                    {
                        if(mHostMovePhone.length()>0)
                        {
                            tmpHostData +="，"+mHostMovePhone;
                        }
                        else
                        {
                            tmpHostData +="，"+mHostPhone;
                        }
                    }
                    String shareText = "";
                    shareText+="统一编号:"+mJSONObject.getString("GNo")+"\n";
                    shareText+="削坡点位置:"+mJSONObject.getString("BelongCounty")+mJSONObject.getString("BelongTown") + mJSONObject.getString("BelongVillage") + mJSONObject.getString("GroupName")+"\n";
                    shareText+="户主:"+tmpHostData+"\n";
                    shareText+="经纬度:"+mJSONObject.getString("Lo")+"，"+mJSONObject.getString("La");
                    // Lines are joined with "\n" and the coordinates are copied as stored in the
                    // record (WGS-84), not the converted marker position.
                    ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText(null,shareText);
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(CutslopePositionActivity.this,"已复制，可通过微信、QQ等方式向他人分享削坡建房点信息",Toast.LENGTH_SHORT).show();
                }catch (Exception e){e.printStackTrace();}
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_guide)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The place name and the record's raw longitude and latitude are passed to the
                    // guide helper.
                    String prevposName = mJSONObject.getString("BelongCounty")+mJSONObject.getString("BelongTown") + mJSONObject.getString("BelongVillage") + mJSONObject.getString("GroupName");
                    mGuideToMap.StartGuide(CutslopePositionActivity.this,prevposName,mJSONObject.getDouble("Lo"),mJSONObject.getDouble("La"));
                }catch (Exception e){e.printStackTrace();}
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_villagetel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // Uses the same mobile-first rule as the panel, so the number dialled matches
                    // the number shown.
                    String tel = "";
                    if(mJSONObject.getString("VillageMovePhone").length()>0){tel = mJSONObject.getString("VillageMovePhone");}
                    else{tel = mJSONObject.getString("VillagePhone");}

                    // ACTION_DIAL opens the dialler with the number filled in. The call itself is
                    // left for the user to start.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + tel);
                    intent.setData(data);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_housetel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String tel = "";
                    if(mJSONObject.getString("HouseMovePhone").length()>0){tel = mJSONObject.getString("HouseMovePhone");}
                    else{tel = mJSONObject.getString("HousePhone");}

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + tel);
                    intent.setData(data);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_hosttel)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String tel = "";
                    if(mHostMovePhone.length()>0){tel = mHostMovePhone;}
                    else{tel = mHostPhone;}

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + tel);
                    intent.setData(data);
                    startActivity(intent);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_emergency1)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Flips the display flag and icon for the nearest shelter, then applies the new
                // flag to every polyline already drawn for it. Segments that arrive later are
                // drawn visible, whatever the flag.
                if(mEmergencyDisplayColl.get(0))
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency1)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(0, false);
                }
                else
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency1)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(0, true);
                }
                for(int i =0;mEmergencyLineColl.get(0)!=null&&i<mEmergencyLineColl.get(0).size();i++)
                {
                    mEmergencyLineColl.get(0).get(i).setVisible(mEmergencyDisplayColl.get(0));
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_emergency2)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mEmergencyDisplayColl.get(1))
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency2)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(1, false);
                }
                else
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency2)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(1, true);
                }
                for(int i =0;mEmergencyLineColl.get(1)!=null&&i<mEmergencyLineColl.get(1).size();i++)
                {
                    mEmergencyLineColl.get(1).get(i).setVisible(mEmergencyDisplayColl.get(1));
                }
            }
        });
        ((ImageView)findViewById(R.id.imageview_cutslope_emergency3)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mEmergencyDisplayColl.get(2))
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency3)).setBackground(getDrawable(R.drawable.noemergencyshelter));
                    mEmergencyDisplayColl.set(2, false);
                }
                else
                {
                    ((ImageView) findViewById(R.id.imageview_cutslope_emergency3)).setBackground(getDrawable(R.drawable.emergencyshelter));
                    mEmergencyDisplayColl.set(2, true);
                }
                for(int i =0;mEmergencyLineColl.get(2)!=null&&i<mEmergencyLineColl.get(2).size();i++)
                {
                    mEmergencyLineColl.get(2).get(i).setVisible(mEmergencyDisplayColl.get(2));
                }
            }
        });
        ((TextView)findViewById(R.id.textview_cutslope_updatelola)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Shows the old and new coordinates side by side before the user submits anything.
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(CutslopePositionActivity.this);
                final View dialogview = View.inflate(CutslopePositionActivity.this, R.layout.dialog_modify_cutslope_lola, null);
                // The map works in GCJ-02 while the server stores WGS-84, so both the marker and
                // the device fix are converted back to WGS-84 for display and upload.
                double[] dts = TransLoLaUtil.gcj02_To_Gps84(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude);
                double olelo = dts[1];
                double olela = dts[0];
                dts = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                ((TextView)dialogview.findViewById(R.id.textview_cutslope_olelo)).setText(String.valueOf(olelo));
                ((TextView)dialogview.findViewById(R.id.textview_cutslope_olela)).setText(String.valueOf(olela));
                ((TextView)dialogview.findViewById(R.id.textview_cutslope_newlo)).setText(String.valueOf(dts[1]));
                ((TextView)dialogview.findViewById(R.id.textview_cutslope_newla)).setText(String.valueOf(dts[0]));
                ((Button)dialogview.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Values below 1 mean no usable fix has been stored yet, so nothing is
                        // sent.
                        if(ConstantDefine._longitude<1||ConstantDefine._latitude<1)
                        {
                            Toast.makeText(CutslopePositionActivity.this,"经纬度不合法",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        mLoadDataProgress.showProgress("正在提交数据，请稍候");
                        // The new coordinates are read back from the dialog's text views, so the
                        // upload is exactly what the user saw.
                        GetInterfaceData(mUpdateCityCutSlopePosOperate,String.format(ConstantDefine.UPDATECUTSLOPEPOSLOLA_FUNC_URL,CommonFunction.EncryptLoginID(GuestInfoDefine.CITYLOGINID),mGeoNo,((TextView)dialogview.findViewById(R.id.textview_cutslope_newlo)).getText().toString(),((TextView)dialogview.findViewById(R.id.textview_cutslope_newla)).getText().toString()));
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        mCustomDialog.dismiss();
                    }
                });
                customizeDialog.setView(dialogview);
                mCustomDialog=customizeDialog.show();
            }
        });
        ((TextView)findViewById(R.id.textview_cutslope_updatehostinfo)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Rebuilds the editable buffer from the cached record each time the dialog opens,
                // which drops any edits left from an earlier dialog.
                AlertDialog.Builder customizeDialog = new AlertDialog.Builder(CutslopePositionActivity.this);
                final View dialogview = View.inflate(CutslopePositionActivity.this, R.layout.dialog_modify_cutslope_hostinfo, null);

                try
                {
                    // The three fields are parallel ';'-separated lists, matched by position.
                    String [] hostNameArr = mJSONObject.getString("HostName").split(";");
                    String [] hostMobileArr = mJSONObject.getString("HostMovePhone").split(";");
                    String [] hostTelArr = mJSONObject.getString("HostPhone").split(";");
                    mHostInfoBuffer = "";
                    // Empty names are skipped, but the mobile and tel lists are still read at the
                    // same index. For example, names "A;B", mobiles "111;222" and tels "x" give
                    // "A;111;x#B;222;#", which is then trimmed to "A;111;x#B;222;".
                    for(int i=0;i<hostNameArr.length;i++)
                    {
                        if(hostNameArr[i].length()>0)
                        {//HostName格式：name;name;name HostMovePhone格式：mobile;mobile;mobile HostPhone格式:tel;tel;tel
                            mHostInfoBuffer+=hostNameArr[i]+";";
                            if(i<hostMobileArr.length){mHostInfoBuffer+=hostMobileArr[i]+";";}else{mHostInfoBuffer+=";";}
                            if(i<hostTelArr.length){mHostInfoBuffer+=hostTelArr[i]+"#";}else{mHostInfoBuffer+="#";}
                        }
                    }
                    // Drops the trailing '#' so that split("#") gives exactly one element per
                    // entry.
                    if(mHostInfoBuffer.length()>0){mHostInfoBuffer = mHostInfoBuffer.substring(0,mHostInfoBuffer.length()-1);}
                    // Always opens at the first entry. DisplayHostInfo sets the title, the fields
                    // and the arrow visibility.
                    DisplayHostInfo(dialogview,mHostInfoBuffer,1);
                }
                catch (Exception e){e.printStackTrace();}
                ((Button)dialogview.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard using whichever view in the dialog has focus.
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        String name = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_name)).getText().toString().trim();
                        String mobile = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_mobile)).getText().toString().trim();
                        String tel = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_tel)).getText().toString().trim();
                        // The edited entry must have a name and an 11-character mobile number
                        // before anything is saved. The tel field may be empty.
                        if(name.length()<1){Toast.makeText(CutslopePositionActivity.this,"户主姓名不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()<1){Toast.makeText(CutslopePositionActivity.this,"手机号码不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()!=11){Toast.makeText(CutslopePositionActivity.this,"手机号码不合法",Toast.LENGTH_LONG).show();return;}
                        // Rebuilds the buffer, replacing only the entry at the shown 1-based
                        // position with the text in the edit fields.
                        String [] hostInfoArr = mHostInfoBuffer.split("#");
                        mHostInfoBuffer = "";
                        for(int i =0;i<hostInfoArr.length;i++)
                        {
                            if(i!=mModifyHostInfoPos-1){mHostInfoBuffer += hostInfoArr[i]+"#";}
                            else
                            {
                                if(mHostInfoBuffer.length()>0){if(!mHostInfoBuffer.endsWith("#")){mHostInfoBuffer += "#";}}
                                mHostInfoBuffer += name+";"+mobile+";"+tel+"#";
                            }
                        }
                        if(mHostInfoBuffer.length()>0){mHostInfoBuffer = mHostInfoBuffer.substring(0,mHostInfoBuffer.length()-1);}
                        // Converts the rows back into three columns. For example, "A;111;x#B;222;"
                        // gives "A;B", "111;222" and "x;", which are sent joined by '|'.
                        String [] tmpHostInfoArr = mHostInfoBuffer.split("#");
                        String commitName = ""; String commitMobile = ""; String commitTel = "";
                        for(int i =0;i<tmpHostInfoArr.length;i++)
                        {
                            // The -1 limit keeps trailing empty fields, so an entry with an empty
                            // tel still has three parts and the columns stay aligned.
                            String [] tmpArr = tmpHostInfoArr[i].split(";", -1);
                            commitName+=tmpArr[0]+";";commitMobile+=tmpArr[1]+";";
                            if(tmpArr.length>2){commitTel+=tmpArr[2]+";";}else{commitTel+=";";}
                        }
                        commitName = commitName.substring(0,commitName.length()-1);
                        commitMobile = commitMobile.substring(0,commitMobile.length()-1);
                        if(commitTel.length()>0){commitTel = commitTel.substring(0,commitTel.length()-1);}
                        mCommitHostName = commitName;
                        mCommitHostMobile = commitMobile;
                        mCommitHostTel = commitTel;
                        mLoadDataProgress.showProgress("正在提交数据，请稍候");
                        // The columns are kept in mCommit* fields and written into the record only
                        // when the server replies "1".
                        GetInterfaceData(mUpdateCityCutSlopeHostinfoOperate,String.format(ConstantDefine.UPDATECUTSLOPEHOSTINFO_FUNC_URL,CommonFunction.EncryptLoginID(GuestInfoDefine.CITYLOGINID),mGeoNo,commitName+"|"+commitMobile+"|"+commitTel));
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        mCustomDialog.dismiss();
                    }
                });
                ((ImageView)dialogview.findViewById(R.id.imageview_cutslope_left)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        // Saves the current fields into the buffer with the same validation as OK,
                        // so an invalid entry blocks navigation.
                        String name = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_name)).getText().toString().trim();
                        String mobile = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_mobile)).getText().toString().trim();
                        String tel = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_tel)).getText().toString().trim();
                        if(name.length()<1){Toast.makeText(CutslopePositionActivity.this,"户主姓名不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()<1){Toast.makeText(CutslopePositionActivity.this,"手机号码不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()!=11){Toast.makeText(CutslopePositionActivity.this,"手机号码不合法",Toast.LENGTH_LONG).show();return;}
                        String [] hostInfoArr = mHostInfoBuffer.split("#");
                        mHostInfoBuffer = "";
                        for(int i =0;i<hostInfoArr.length;i++)
                        {
                            if(i!=mModifyHostInfoPos-1){mHostInfoBuffer += hostInfoArr[i]+"#";}
                            else
                            {
                                if(mHostInfoBuffer.length()>0){if(!mHostInfoBuffer.endsWith("#")){mHostInfoBuffer += "#";}}
                                mHostInfoBuffer += name+";"+mobile+";"+tel+"#";
                            }
                        }
                        if(mHostInfoBuffer.length()>0){mHostInfoBuffer = mHostInfoBuffer.substring(0,mHostInfoBuffer.length()-1);}
                        // Moves to the previous entry. DisplayHostInfo refreshes the title and
                        // arrows.
                        DisplayHostInfo(dialogview,mHostInfoBuffer,mModifyHostInfoPos-1);
                    }
                });
                ((ImageView)dialogview.findViewById(R.id.imageview_cutslope_right)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        // Saves the shown entry in the same way before moving on, so edits are not
                        // lost when paging.
                        String name = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_name)).getText().toString().trim();
                        String mobile = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_mobile)).getText().toString().trim();
                        String tel = ((EditText)dialogview.findViewById(R.id.edittext_cutslope_tel)).getText().toString().trim();
                        if(name.length()<1){Toast.makeText(CutslopePositionActivity.this,"户主姓名不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()<1){Toast.makeText(CutslopePositionActivity.this,"手机号码不能为空",Toast.LENGTH_LONG).show();return;}
                        if(mobile.length()!=11){Toast.makeText(CutslopePositionActivity.this,"手机号码不合法",Toast.LENGTH_LONG).show();return;}
                        String [] hostInfoArr = mHostInfoBuffer.split("#");
                        mHostInfoBuffer = "";
                        for(int i =0;i<hostInfoArr.length;i++)
                        {
                            if(i!=mModifyHostInfoPos-1){mHostInfoBuffer += hostInfoArr[i]+"#";}
                            else
                            {
                                if(mHostInfoBuffer.length()>0){if(!mHostInfoBuffer.endsWith("#")){mHostInfoBuffer += "#";}}
                                mHostInfoBuffer += name+";"+mobile+";"+tel+"#";
                            }
                        }
                        if(mHostInfoBuffer.length()>0){mHostInfoBuffer = mHostInfoBuffer.substring(0,mHostInfoBuffer.length()-1);}
                        // Moves to the next entry. The right arrow is hidden on the last entry, so
                        // the position stays in range.
                        DisplayHostInfo(dialogview,mHostInfoBuffer,mModifyHostInfoPos+1);
                    }
                });
                ((ImageView)dialogview.findViewById(R.id.imageview_cutslope_addhostinfo)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        ((EditText)dialogview.findViewById(R.id.edittext_cutslope_name)).setText("");
                        ((EditText)dialogview.findViewById(R.id.edittext_cutslope_mobile)).setText("");
                        ((EditText)dialogview.findViewById(R.id.edittext_cutslope_tel)).setText("");
                        // Appends an empty "name;mobile;tel" entry and shows it as the last one.
                        // With "A;111;x" the buffer becomes "A;111;x#;;" and the title reads 2 of
                        // 2.
                        mHostInfoBuffer += "#;;";
                        DisplayHostInfo(dialogview,mHostInfoBuffer,mHostInfoBuffer.split("#").length);
                    }
                });
                ((ImageView)dialogview.findViewById(R.id.imageview_cutslope_removehostinfo)).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mCustomDialog.getCurrentFocus().getWindowToken(), 0);

                        // Removing is refused when the buffer has one character or fewer. The
                        // button is also hidden when only one entry remains.
                        String [] hostInfoArr = mHostInfoBuffer.split("#");
                        if(mHostInfoBuffer.length()<=1){return;}
                        mHostInfoBuffer = "";
                        for(int i =0;i<hostInfoArr.length;i++)
                        {
                            if(i!=mModifyHostInfoPos-1){mHostInfoBuffer += hostInfoArr[i]+"#";}
                        }
                        if(mHostInfoBuffer.length()>0){mHostInfoBuffer = mHostInfoBuffer.substring(0,mHostInfoBuffer.length()-1);}
                        // After removal, the same position is shown if an entry still exists
                        // there, otherwise the one before it. Removing entry 3 of 3 shows entry 2,
                        // and removing entry 1 of 3 shows the former second entry.
                        if(mModifyHostInfoPos<hostInfoArr.length)
                        {
                            DisplayHostInfo(dialogview,mHostInfoBuffer,mModifyHostInfoPos);
                        }
                        else
                        {
                            DisplayHostInfo(dialogview,mHostInfoBuffer,mModifyHostInfoPos-1);
                        }
                    }
                });

                customizeDialog.setView(dialogview);
                mCustomDialog=customizeDialog.show();
            }
        });
        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Started after all listeners are set up. The reply, code 1, starts the chain that draws
        // the point, loads shelters and requests thumbnails.
        GetInterfaceData(mGetCutSlopeInfoOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), mGeoNo));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops any location client still running, then releases the map view, whose lifecycle
        // this activity forwards.
        if(mLocationClient !=null){mLocationClient.onDestroy();mLocationClient = null;}
        mMapView.onDestroy();
        mMap = null;
        mMapView = null;
        mAppFunction = null;
        mGuideToMap = null;
    }
    @Override
    protected void onResume()
    {
        super.onResume();
        // MapView must receive the activity's resume and pause calls to start and stop rendering.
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
        // Lets the map view store its own state next to the activity's.
        mMapView.onSaveInstanceState(outState);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only clears the stored viewer intent. No result from the image viewer is read.
        mIntent = null;
    }

    /**
     * Loads entry modifyHostInfoPos (1-based) from the buffer into the edit fields and sets the
     * "n/total" title. It also hides the left arrow on the first entry, the right arrow on the
     * last, and the remove icon when only one entry exists. A position out of range throws, the
     * exception is caught, and the dialog and mModifyHostInfoPos are left as they were.
     */
    private void DisplayHostInfo(View view,String hostInfoBuffer,int modifyHostInfoPos)
    {
        String [] hostInfoArr = hostInfoBuffer.split("#");
        modifyHostInfoPos = modifyHostInfoPos-1;
        try
        {
            // Without a limit, split drops trailing empty fields, so ";;" gives an empty array.
            // The length checks then clear the missing fields.
            String [] tmpArr = hostInfoArr[modifyHostInfoPos].split(";");
            if(tmpArr.length>0){((EditText)view.findViewById(R.id.edittext_cutslope_name)).setText(tmpArr[0]);}else{((EditText)view.findViewById(R.id.edittext_cutslope_name)).setText("");}
            if(tmpArr.length>1){((EditText)view.findViewById(R.id.edittext_cutslope_mobile)).setText(tmpArr[1]);}else{((EditText)view.findViewById(R.id.edittext_cutslope_mobile)).setText("");}
            if(tmpArr.length>2){((EditText)view.findViewById(R.id.edittext_cutslope_tel)).setText(tmpArr[2]);}else{((EditText)view.findViewById(R.id.edittext_cutslope_tel)).setText("");}
            ((TextView)view.findViewById(R.id.textview_title)).setText("请修改户主信息("+String.valueOf(modifyHostInfoPos+1)+"/"+String.valueOf(hostInfoArr.length)+")");

            // Stored 1-based, which is the form the OK, arrow and remove handlers use.
            mModifyHostInfoPos = modifyHostInfoPos+1;
            if(mModifyHostInfoPos==1){((ImageView)view.findViewById(R.id.imageview_cutslope_left)).setVisibility(View.INVISIBLE);}else{((ImageView)view.findViewById(R.id.imageview_cutslope_left)).setVisibility(View.VISIBLE);}
            if(mModifyHostInfoPos==hostInfoArr.length){((ImageView)view.findViewById(R.id.imageview_cutslope_right)).setVisibility(View.INVISIBLE);}else{((ImageView)view.findViewById(R.id.imageview_cutslope_right)).setVisibility(View.VISIBLE);}
            if(hostInfoArr.length==1){((ImageView)view.findViewById(R.id.imageview_cutslope_removehostinfo)).setVisibility(View.INVISIBLE);}else{((ImageView)view.findViewById(R.id.imageview_cutslope_removehostinfo)).setVisibility(View.VISIBLE);}
        }
        catch (Exception e){e.printStackTrace();}
    }

    /**根据经纬度和半径计算经纬度范围*/
    private double getCircelPoint(double lat,double lon,int r,boolean bigornot)
    {
        // Walks north (bigornot true) or east in steps of 0.001 degrees until the straight-line
        // distance passes r. For r = 100, the first step is about 111 m in latitude, so 0.001 is
        // returned. The result is always a multiple of 0.001, just past r.
        LatLng base = new LatLng(lat,lon);
        double tmparcLatlng = 0;
        LatLng arc = new LatLng(lat,lon);
        while (true)
        {
            if(AMapUtils.calculateLineDistance(base, arc)>r){break;}else{tmparcLatlng+=0.001;}
            if(bigornot){arc = new LatLng(lat+tmparcLatlng,lon);}else{arc = new LatLng(lat,lon+tmparcLatlng);}
        }

        // Returns the degree offset, not a coordinate. The caller adds it to and subtracts it from
        // the point's position.
        return tmparcLatlng;
    }

    /**
     * Rebuilds the shelter collections, chooses the three nearest shelters within
     * mDisplayEmergencyDistince, places their markers, fills the shelter panel and starts one
     * route search per chosen shelter. Markers and lines from an earlier call are not removed
     * here.
     */
    private void drawEmergencyShelterLine()
    {
        mEmergencyPointColl = new ArrayList<Marker>();
        mEmergencyLineColl = new ArrayList<ArrayList<Polyline>>();
        mEmergencyDisplayColl = new ArrayList<Boolean>();
        mEmergencyLineColl.add(null);//按距离由近到远依次对应0、1、2
        mEmergencyLineColl.add(null);
        mEmergencyLineColl.add(null);
        if(mEmergencyShelterList!=null)
        {
            try
            {
                ArrayList<JSONObject> tmpArr = new ArrayList<JSONObject>();
                ArrayList<Double> distanceArr = new ArrayList<Double>();

                double La = mDisasterMarker.getPosition().latitude;
                double Lo = mDisasterMarker.getPosition().longitude;
                // Shelter coordinates are converted to GCJ-02 before measuring, so they are
                // compared in the same system as the marker.
                for(int i =0;i<mEmergencyShelterList.length();i++)
                {
                    JSONObject tmp_obj = (JSONObject)mEmergencyShelterList.get(i);
                    double[] shelterCoord = TransLoLaUtil.gps84_To_Gcj02(tmp_obj.getDouble("La"),tmp_obj.getDouble("Lo"));
                    float distance = AMapUtils.calculateLineDistance(mDisasterMarker.getPosition(), new LatLng(shelterCoord[0],shelterCoord[1]));
                    if(distance<=mDisplayEmergencyDistince)
                    {
                        tmpArr.add(tmp_obj);
                        distanceArr.add((double)distance);
                    }
                }

                // Sorts the kept shelters by distance from the point, nearest first, swapping the
                // distance list in step so the two lists stay paired.
                for(int i =0;i<tmpArr.size()-1;i++)
                {
                    for(int j = i+1;j<tmpArr.size();j++)
                    {
                        if(distanceArr.get(i)>distanceArr.get(j))
                        {
                            JSONObject tmp_obj = tmpArr.get(i);
                            double tmp_distance = distanceArr.get(i);
                            tmpArr.set(i,tmpArr.get(j));
                            distanceArr.set(i,distanceArr.get(j));
                            tmpArr.set(j,tmp_obj);
                            distanceArr.set(j,tmp_distance);
                        }
                    }
                }

                for(int i =0;i<tmpArr.size();i++)
                {
                    // Only the first three sorted shelters get markers, which fixes the rank slots
                    // 0, 1 and 2 used by the route lists and toggles.
                    if(i>2){break;}else
                    {
                        double[] dts = TransLoLaUtil.gps84_To_Gcj02(tmpArr.get(i).getDouble("La"),tmpArr.get(i).getDouble("Lo"));
                        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.emergencyshelter)));
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.icon(bitmapDescriptor)
                                .position(new LatLng(dts[0], dts[1]));
                        Marker mEmergencyPoint = mMap.addMarker(markerOption);
                        mEmergencyPoint.setObject(tmpArr.get(i));
                        mEmergencyPoint.setVisible(true);
                        mEmergencyPointColl.add(mEmergencyPoint);
                        mEmergencyDisplayColl.add(true);
                    }
                }
                // The panel shows one, two or three rows, matching the number of markers. It is
                // hidden entirely when no shelter is within range.
                if(mEmergencyPointColl.size()>0)
                {
                    ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle)).setVisibility(View.VISIBLE);
                    if(mEmergencyPointColl.size()==1)
                    {
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle2)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle3)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.imageview_cutslope_line1)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView) findViewById(R.id.textview_cutslope_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        // Distances under 1000 m use Double's default text with an "m" suffix.
                        // Larger ones are shown in km with one decimal, so 2345 m becomes "2.3km".
                        String strtmpDst = distanceArr.get(0)<1000?(distanceArr.get(0)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(0)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address")+"(" +strtmpDst +")");
                    }
                    else if(mEmergencyPointColl.size()==2)
                    {
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle3)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.imageview_cutslope_line2)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView) findViewById(R.id.textview_cutslope_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        String strtmpDst = distanceArr.get(0)<1000?(distanceArr.get(0)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(0)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address")+"(" +strtmpDst +")");

                        ((TextView) findViewById(R.id.textview_cutslope_emergency2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        strtmpDst = distanceArr.get(1)<1000?(distanceArr.get(1)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(1)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Address")+"(" +strtmpDst +")");
                    }
                    else
                    {
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle1)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle2)).setVisibility(View.VISIBLE);
                        ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle3)).setVisibility(View.VISIBLE);
                        ((ImageView) findViewById(R.id.imageview_cutslope_line3)).setBackground(getDrawable(R.drawable.highdarkline));
                        ((TextView) findViewById(R.id.textview_cutslope_emergency1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Name"));
                        String strtmpDst = distanceArr.get(0)<1000?(distanceArr.get(0)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(0)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin1)).setText(((JSONObject) mEmergencyPointColl.get(0).getObject()).getString("Address")+"(" +strtmpDst +")");

                        ((TextView) findViewById(R.id.textview_cutslope_emergency2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Name"));
                        strtmpDst = distanceArr.get(1)<1000?(distanceArr.get(1)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(1)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin2)).setText(((JSONObject) mEmergencyPointColl.get(1).getObject()).getString("Address")+"(" +strtmpDst +")");

                        ((TextView) findViewById(R.id.textview_cutslope_emergency3)).setText(((JSONObject) mEmergencyPointColl.get(2).getObject()).getString("Name"));
                        strtmpDst = distanceArr.get(2)<1000?(distanceArr.get(2)+"m"):((new DecimalFormat("0.0")).format(distanceArr.get(2)/1000.0)+"km");
                        ((TextView) findViewById(R.id.textview_cutslope_emergency_locatioin3)).setText(((JSONObject) mEmergencyPointColl.get(2).getObject()).getString("Address")+"(" +strtmpDst +")");
                    }
                }
                else
                {
                    ((RelativeLayout) findViewById(R.id.frame_cutslope_emergencytitle)).setVisibility(View.GONE);
                }

                //绘制疏散线路
                if(mEmergencyPointColl.size()>0)
                {
                    try
                    {
                        // Each route runs from the point's marker to one shelter marker, both in
                        // GCJ-02. The listener given determines which slot the drawn lines go
                        // into.
                        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),new LatLonPoint(mEmergencyPointColl.get(0).getPosition().latitude, mEmergencyPointColl.get(0).getPosition().longitude));
                        RouteSearch routeSearch = new RouteSearch(CutslopePositionActivity.this);
                        routeSearch.setRouteSearchListener(onRouteSearchListener1);
                        // Single default drive mode, with no waypoints, no avoid areas and no
                        // avoided road. The search is asynchronous and answers through the
                        // listener.
                        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT,null, null, "");
                        routeSearch.calculateDriveRouteAsyn(query);
                    }
                    catch (Exception e){e.printStackTrace();}
                    if(mEmergencyPointColl.size()>1)
                    {
                        try
                        {
                            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),new LatLonPoint(mEmergencyPointColl.get(1).getPosition().latitude, mEmergencyPointColl.get(1).getPosition().longitude));
                            RouteSearch routeSearch = new RouteSearch(CutslopePositionActivity.this);
                            routeSearch.setRouteSearchListener(onRouteSearchListener2);
                            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
                            routeSearch.calculateDriveRouteAsyn(query);
                        }
                        catch (Exception e){e.printStackTrace();}
                        if(mEmergencyPointColl.size()>2)
                        {
                            try
                            {
                                RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(mDisasterMarker.getPosition().latitude, mDisasterMarker.getPosition().longitude),new LatLonPoint(mEmergencyPointColl.get(2).getPosition().latitude, mEmergencyPointColl.get(2).getPosition().longitude));
                                RouteSearch routeSearch = new RouteSearch(CutslopePositionActivity.this);
                                routeSearch.setRouteSearchListener(onRouteSearchListener3);
                                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DRIVING_SINGLE_DEFAULT, null, null, "");
                                routeSearch.calculateDriveRouteAsyn(query);
                            }
                            catch (Exception e){e.printStackTrace();}
                        }
                    }
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
    }

    /**
     * Builds one list row per pair of thumbnails. For each row it starts two download threads and
     * waits on the calling thread until both flags are set before adding the row. An odd total
     * leaves the last row's second image null.
     */
    private void LoadSmallPic()
    {
        try
        {
            View tmpContentView = getWindow().getDecorView();
            try
            {
                if (mDisasterPointSmallPicJsonArray == null || mDisasterPointSmallPicJsonArray.length() == 0) {return;}
                ArrayList<DisasterPointSmallPic> data = new ArrayList<>();
                DisasterPointSmallPicAdapter listviewdataAdapter = new DisasterPointSmallPicAdapter(data);
                ((ListView) tmpContentView.findViewById(R.id.listview_disaster_smallpic)).setAdapter(listviewdataAdapter);
                // The loop moves two entries at a time: entry i goes to pic1 and i+1 to pic2,
                // which matches the index arithmetic in the adapter's click handlers.
                for (int i = 0; i < mDisasterPointSmallPicJsonArray.length(); i = i + 2)
                {
                    final DisasterPointSmallPic disasterPointSmallPic = new DisasterPointSmallPic();
                    disasterPointSmallPic.geoNo = mGeoNo;
                    {
                        final String url1 = mDisasterPointSmallPicJsonArray.getJSONObject(i).getString("Url").trim();
                        mGetDisasterPointSmallPic1 = false;
                        // The thread writes into the row object it captured, so each row gets its
                        // own images even though the flags are shared.
                        new Thread()
                        {
                            public void run()
                            {
                                disasterPointSmallPic.smallimgPic1 = getBitmap(url1);
                                mGetDisasterPointSmallPic1 = true;
                            }
                        }.start();
                    }
                    // When no second entry exists, the flag is set to done at once, so the wait
                    // loop does not stall.
                    if ((i + 1) < mDisasterPointSmallPicJsonArray.length())
                    {
                        final String url2 = mDisasterPointSmallPicJsonArray.getJSONObject(i + 1).getString("Url").trim();
                        mGetDisasterPointSmallPic2 = false;
                        new Thread()
                        {
                            public void run()
                            {
                                disasterPointSmallPic.smallimgPic2 = getBitmap(url2);
                                mGetDisasterPointSmallPic2 = true;
                            }
                        }.start();
                    } else {mGetDisasterPointSmallPic2 = true;}

                    // Loops until both downloads finish, calling CommonFunction.freeCPU on each
                    // pass.
                    while (true)
                    {
                        if (mGetDisasterPointSmallPic1 && mGetDisasterPointSmallPic2) {break;} else {CommonFunction.freeCPU();}
                    }
                    data.add(disasterPointSmallPic);
                }
                // The list is resized only when there are more than two images, which means more
                // than one row.
                if (mDisasterPointSmallPicJsonArray.length() > 2)
                {
                    double tmprows = Double.valueOf(mDisasterPointSmallPicJsonArray.length()) / 2;
                    // Rounds half rows up: 5 images give 2.5, which becomes 3.0 and then 3 rows,
                    // while 4 images give exactly 2 rows.
                    if(tmprows!=(int)tmprows){tmprows+=0.5;}
                    setListViewHeightBasedOnChildren((ListView) tmpContentView.findViewById(R.id.listview_disaster_smallpic),listviewdataAdapter,(int)tmprows);
                }
            }
            catch (Exception e){e.printStackTrace();}
        }
        catch (Exception e){e.printStackTrace();}
    }
    /**
     * Runs the request on a new thread. GetRestfulServiceThread posts the result to mHandler,
     * which branches on interfaceFlag, so each flag used here needs a matching handler branch.
     */
    protected void GetInterfaceData(int interfaceFlag, String url)
    {
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler, interfaceFlag,url);
        new Thread(getRestfulServiceThread).start();
    }
    /**
     * A new AppFunction is created for each call, so concurrent download threads do not share one
     * instance.
     */
    private Bitmap getBitmap(String path)
    {
        return new AppFunction(this).GetBitmap(path);
    }
    /**
     * Saves the tapped index, shows the progress overlay and requests the full-size list. The code
     * 30 branch opens the viewer and closes the overlay.
     */
    private void showDisDisasterPointLargetPic(String geoNo, int position)
    {
        mDisasterPointIsLoadFinishLargetImg = false;
        mLoadDataProgress.showProgress();
        mDisasterPointClickImgIndex = position;
        GetInterfaceData(30, String.format(ConstantDefine.GETCUTSLOPEPOINTLARGELIST_FUNC_URL, CommonFunction.EncryptLoginID(),geoNo));
    }
    private int HostDp2Px(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)dp;
    }
    /**
     * Adds together the measured heights plus one divider height for the first rows items and sets
     * that sum as the list height. The adapter must have at least rows items, or getView fails.
     */
    private void setHostListViewHeightBasedOnChildren(ListView listView,BaseAdapter listviewdataAdapter,int rows)
    {
        int totalHeight = 0;
        for(int i = 0; i < rows; i++)
        {
            View listItem = listviewdataAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight +=  (HostDp2Px(getApplicationContext(),listItem.getMeasuredHeight()) + listView.getDividerHeight());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
    /**
     * Converts dp to pixels using screen density. For example, 10 dp at density 2.0 gives 20 px,
     * truncated toward zero.
     */
    private int Dp2Px(Context context, float dp)
    {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int)(dp*scale);
    }
    /**
     * Sets the list height to the sum of the first rows item heights, each plus one divider, so
     * the list shows every row without scrolling. Three 200 px rows with 2 px dividers give 606
     * px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView,BaseAdapter listviewdataAdapter,int rows)
    {
        int totalHeight = 0;
        for(int i = 0; i < rows; i++)
        {
            View listItem = listviewdataAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight +=  (listItem.getMeasuredHeight() + listView.getDividerHeight());
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        listView.setLayoutParams(params);
    }
    /**
     * Shows the given view in a full-width dialog at the bottom of the screen with the bottom
     * animation style, and keeps it in mPopuDialog.
     */
    protected void popuDialogMsg(Context context,View view)
    {
        mPopuDialog = new Dialog(context, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window dialog_win = mPopuDialog.getWindow();
        dialog_win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        dialog_win.setGravity(Gravity.BOTTOM);
        dialog_win.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
    /**
     * Adapter over the thumbnail rows. It shares its data list with LoadSmallPic, so rows added
     * there show up on the next layout pass.
     */
    private class DisasterPointSmallPicAdapter extends BaseAdapter
    {
        private List<DisasterPointSmallPic> mData;
        public DisasterPointSmallPicAdapter(List<DisasterPointSmallPic> data){mData = data;}
        @Override
        public int getCount(){return mData.size();}
        @Override
        public Object getItem(int position){return mData.get(position);}
        @Override
        public long getItemId(int position){return position;}
        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final DisasterPointSmallPic data = mData.get(position);
            // A new row view is inflated on every call, and convertView is ignored, so row views
            // are not reused.
            convertView = View.inflate(CutslopePositionActivity.this, R.layout.item_disasterpointsmallpic, null);
            getResources();
            ((ImageView)convertView.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setImageBitmap(data.smallimgPic1);
            ((ImageView)convertView.findViewById(R.id.imageview_disasterpointsmallpic_pic1)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Row position p holds thumbnails 2p and 2p+1. For example, the second image
                    // in row 1 opens index 3 in the viewer.
                    showDisDisasterPointLargetPic(mData.get(position).geoNo, position*2);
                }
            });
            ((ImageView)convertView.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setImageBitmap(data.smallimgPic2);
            ((ImageView)convertView.findViewById(R.id.imageview_disasterpointsmallpic_pic2)).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    showDisDisasterPointLargetPic(mData.get(position).geoNo, position*2+1);
                }
            });
            return convertView;
        }
        /**
         * Appends rows and notifies the list so it redraws with the new data.
         */
        public void addNewData(List<DisasterPointSmallPic> data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
    /**
     * One list row: the point number and up to two downloaded thumbnails. pic2 stays null when the
     * total count is odd.
     */
    public class DisasterPointSmallPic
    {
        public String geoNo = "";
        public Bitmap smallimgPic1 = null;
        public Bitmap smallimgPic2 = null;
    }
}
