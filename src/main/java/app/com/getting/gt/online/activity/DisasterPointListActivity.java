/*
 * Shows the hazard points returned by a list query as a distance-sorted, paged list, and lets the
 * user act on them. The user can dial a point's contacts, start navigation, open one point or all
 * loaded points on a map, send an SMS batch to chosen contact groups, or create an inspection
 * task. Network calls run on worker threads that report back to mHandler, which routes each reply
 * by its operation code and updates the views on the main thread. mJSONArry holds the full sorted
 * result, mAdapter the pages shown so far, and mCurrentPageIndex how many pages are shown. A
 * one-shot location fix writes the global coordinates that the list reply later reads for
 * distances, and mIntent blocks a second child activity until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.func.UserRight.RightName;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterPointListActivity extends AppCompatActivity
{
    Button              mBeginSearch;
    Spinner             mTown;
    Spinner             mCounty;
    Spinner             mTPeople;
    EditText            mSearchKey;
    RelativeLayout      mLayoutList;
    TextView            mTitle;

    TextView            mFootTextView;
    ProgressBar         mFootProgressBar;

    /**
     * Full query result after distance sorting, rebuilt on every list reply. Paging, item clicks,
     * the map export and the SMS batch all index into it, relying on the adapter rows having been
     * taken from it in order starting at index 0.
     */
    JSONArray            mJSONArry;
    /**
     * Rows displayed so far. Null means the next refreshDisasterList call creates a new adapter
     * and attaches it to mListView; otherwise the new page is appended to this one.
     */
    ListInfoAdapter      mAdapter;

    /**
     * Town choices, each stored as a 12-character region ID, a semicolon, the display name and a
     * closing semicolon. The spinner shows field 1 of the split, and the search click finds the ID
     * again by matching ";name;" and taking the first 12 characters.
     */
    ArrayList<String>   mTownRegionArray;

    /**
     * Operation codes sent as Message.what; mHandler compares against them to decide how to read
     * msg.obj.
     */
    int                 mGetListOperate = 10;
    int                 mSendSMSOperate = 20;
    int                 mGetMouldOperate = 30;
    int                 mCreateInspectTaskOperate = 40;
    ListView            mListView = null;

    /**
     * Wait window shared by the search, SMS send and task creation paths; handler branches and
     * refreshDisasterList close it.
     */
    LoadDataProgress    mLoadDataProgress = null;
    /**
     * Non-null while a child activity started from this screen is open; item and map clicks refuse
     * to start another one until onActivityResult resets it.
     */
    private Intent      mIntent = null;

    ImageView           mMapDisplay;
    Button              mDisplaySend;
    Button              mCreateInspectTask;
    Button              mCreateInspectTask1;
    Button              mSendArrow;
    RelativeLayout      mLayoutSend;
    Button              mSendNow;
    Button              mSendCancel;
    EditText            mSMSContent;
    EditText            mSMSNote;
    CheckBox            mRole1;
    CheckBox            mRole2;
    CheckBox            mRole3;

    RelativeLayout      mLayoutMould;
    ListView            mMouldList;

    /**
     * mCurrentPageIndex counts pages shown (1-based after a reply), each page being mPerPageCount
     * rows of mJSONArry. With 75 rows, pages 1, 2 and 3 show rows 0–29, 30–59 and 60–74.
     * mTotalPageCount is copied from the reply, while paging here runs over the rows already
     * downloaded.
     */
    int                 mTotalPageCount    = 0;
    int                 mCurrentPageIndex  = 0;
    int                 mPerPageCount      = 30;
    Boolean             mIsLoading         = false;
    GuideToMap          mGuideToMap        = new GuideToMap();

    /**
     * Inspection task dialog currently open. Its OK and Cancel buttons read this field to hide the
     * keyboard and dismiss it, so it must be assigned from builder.show() before either button is
     * pressed.
     */
    AlertDialog mTaskDialog;

    private AMapLocationClient mLocationClient = null;

    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;

    //声明AMapLocationListener回调函数处理所监听的事件
    AMapLocationListener mAMapLocationListener = new AMapLocationListener()
    {
        // Stores a successful fix in the global ConstantDefine coordinates, which the list reply
        // converts and uses for distances. A fix with a non-positive longitude or latitude is not
        // stored and is only reported as inaccurate, so the globals keep their previous values. A
        // non-zero error code is reported through AMapLocationError, and a null location is
        // ignored.
        @Override
        public void onLocationChanged(AMapLocation aMapLocation)
        {
            if (aMapLocation != null) {
                int errorCode = aMapLocation.getErrorCode();
                if (errorCode == 0) {
                    double la = aMapLocation.getLatitude();
                    double lo = aMapLocation.getLongitude();
                    if (lo > 0 && la > 0)
                    {
                        ConstantDefine._longitude   = lo;
                        ConstantDefine._latitude    = la;
                    }
                    else
                        Toast.makeText(DisasterPointListActivity.this, "获取位置信息不准确", Toast.LENGTH_LONG).show();
                }
                else
                    Toast.makeText(DisasterPointListActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(errorCode), Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Bound to the main looper so replies posted from worker threads can touch views. A negative
     * arg1 marks a failed call, with the error text in msg.obj; otherwise msg.what picks which
     * reply parser runs.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            int iType = msg.arg1;

            if(iType<0)
            {
                Toast.makeText(DisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                // The template request started in onCreate does not open the wait window for
                // itself, so its failure leaves the window alone; every other failure closes it.
                if(msg.what!=mGetMouldOperate)
                {
                    mLoadDataProgress.closeProgress();
                }
            }
            else
            {
                if(mGetListOperate==msg.what)
                {
                    try
                    {
                        if(msg.arg1<0)
                        {
                            Toast.makeText(DisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();

                            throw new Exception(msg.obj.toString());
                        }

                        // Converts the last stored position into the coordinate system used for
                        // the point coordinates; index 0 is latitude and index 1 longitude, as the
                        // LatLng built below shows. Reading it here means distances use whatever
                        // position was stored when the reply arrived, which can be an earlier
                        // value if the current fix has not come in yet.
                        double[] rePos = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);

                        JSONObject resultJson = new JSONObject(msg.obj.toString());

                        mTotalPageCount = resultJson.getInt("TotalPageCount");

                        // A fresh result always starts at page 1. Together with the search click
                        // setting mAdapter to null, refreshDisasterList then builds a new adapter
                        // holding rows 0–29.
                        mCurrentPageIndex = 1;

                        // The rows arrive as a JSON array encoded inside a string field, so they
                        // are parsed a second time.
                        mJSONArry = new JSONArray(resultJson.getString("DisasterPointRows"));

                        for(int i=0;i<mJSONArry.length();i++)
                        {
                            JSONObject item = mJSONArry.getJSONObject(i);

                            double distince = 0;
                            // Distance is only computed when both converted coordinates are
                            // positive; otherwise every point gets 0, the sort keeps the reply
                            // order, and each row shows "0 m". The value is in metres, which the
                            // adapter relies on for its m/km switch.
                            if(rePos[1]>0 && rePos[0]>0) {
                                LatLng s = new LatLng(item.getDouble("La"), item.getDouble("Lo"));
                                LatLng e = new LatLng(rePos[0], rePos[1]);
                                distince = AMapUtils.calculateLineDistance(s, e);
                            }

                            item.put("Distance", distince);
                        }

                        //按距离由近到远排序
                        List lists = new ArrayList();
                        // JSONArray cannot be sorted in place, so its objects are copied to a
                        // list, sorted by the numeric Distance key with JsonComparator, and put
                        // into a new array. Collections.sort is stable, so equal distances keep
                        // the server order; for example, distances 2500, 300 and 300 end up as
                        // 300, 300, 2500.
                        for(int i= 0;i<mJSONArry.length();i++)
                            lists.add(mJSONArry.optJSONObject(i));
                        mJSONArry = null;

                        Collections.sort(lists, new JsonComparator("Distance"));
                        mJSONArry = new JSONArray();
                        for (int i=0;i<lists.size();i++){
                            final JSONObject o = (JSONObject) lists.get(i);
                            mJSONArry.put(o);
                        }

                        refreshDisasterList();

                        Toast.makeText(DisasterPointListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                    }
                    catch(Exception ex)
                    {
                        // Any parse error is only printed. The wait window is still closed and
                        // mIsLoading reset below, and the list keeps whatever rows it showed
                        // before.
                        ex.printStackTrace();
                    }

                    mLoadDataProgress.closeProgress();
                    mIsLoading = false;
                }
                else if(mSendSMSOperate==msg.what)
                {
                    // A successful reply carries the number of messages sent, shown in a dialog
                    // title. The screen then goes back to list mode: search controls re-enabled,
                    // the action strip collapsed, the list shown and the SMS panel hidden. The
                    // wait window is closed whether or not the reply parsed.
                    try
                    {
                        if(msg.arg1<0)
                            Toast.makeText(DisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(DisasterPointListActivity.this);
                            builder.setIcon(R.drawable.systempic);
                            builder.setTitle("成功发送短信【" + msg.obj.toString() + "】条");
                            builder.setPositiveButton("确定", null);
                            builder.show();

                            setSearchConditionEnable(true);

                            mDisplaySend.setVisibility(Button.INVISIBLE);
                            mCreateInspectTask.setVisibility(Button.GONE);
                            mCreateInspectTask1.setVisibility(Button.GONE);

                            if(mSendArrow.getBackground().equals(getDrawable(R.drawable.right)))
                            {

                            }
                            else
                            {

                            }

                            mLayoutList.setVisibility(RelativeLayout.VISIBLE);
                            mLayoutSend.setVisibility(RelativeLayout.INVISIBLE);
                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }

                    mLoadDataProgress.closeProgress();
                }
                else if(msg.what==mGetMouldOperate)
                {
                    try
                    {
                        if(msg.arg1<0)
                            Toast.makeText(DisasterPointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        else
                        {
                            // Template rows also arrive as a JSON array inside a string field.
                            // Each TempLatesContent text becomes one MouldInfo, and a new adapter
                            // replaces whatever the template list showed.
                            JSONObject resultJson = new JSONObject(msg.obj.toString());

                            JSONArray arry = new JSONArray(resultJson.getString("CustomSMSTempLatesRows"));

                            List<MouldInfo> infos = new ArrayList<MouldInfo>();

                            for(int i=0;i<arry.length();i++)
                            {
                                JSONObject item = arry.getJSONObject(i);
                                MouldInfo temp = new MouldInfo();

                                temp.mould = item.getString("TempLatesContent");

                                infos.add(temp);
                            }

                            MouldInfoAdapter adapter = new MouldInfoAdapter(infos);
                            mMouldList.setAdapter(adapter);
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                else if(msg.what==mCreateInspectTaskOperate)
                {
                    // Any non-blank reply body counts as success; a blank body shows the failure
                    // toast.
                    if(msg.obj.toString().trim().length()>0)
                    {
                        Toast.makeText(DisasterPointListActivity.this, "巡检任务创建成功", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(DisasterPointListActivity.this, "信息提交失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }

                    //延时关闭等待窗口
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The wait window is closed from a separate thread after a
                                // one-second sleep, and only if it is still showing, so the toast
                                // above appears before the window goes.
                                Thread.sleep(1000);

                                if(mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
    };

    /**
     * One SMS template text, as shown in the template picker.
     */
    public class MouldInfo
    {
        public String mould = "";
    }

    /**
     * Feeds the template picker. Each getView call inflates a new row, so every template is drawn
     * from scratch; position doubles as the item id.
     */
    private class MouldInfoAdapter extends BaseAdapter
    {
        private List<MouldInfo> mData;

        public MouldInfoAdapter(List<MouldInfo> data)
        {
            this.mData = data;
        }

        @Override
        public int getCount()
        {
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final MouldInfo item = mData.get(position);

            final View view = View.inflate(DisasterPointListActivity.this, R.layout.item_mould, null);

            ((TextView) view.findViewById(R.id.textview_mould)).setText(item.mould);

            return view;
        }

        /**
         * Appends templates and asks the list to redraw.
         */
        public void addNewData(List<MouldInfo> data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * One list row copied from a JSON point by refreshDisasterList. distince is in metres, and lo
     * and la are the point's own coordinates from the reply. Contact fields default to empty
     * strings so the adapter's length checks work on them.
     */
    public class ListInfo
    {
        public String   geono    = "";
        public String   name     = "";
        public double   distince = 0.0;
        public double   lo       = 0.0;
        public double   la       = 0.0;
        public String   dangrade = "";
        public String   supstatus= "";
        public String   tpeople  = "";
        public String   tproperty= "";
        public String   scname   = "";
        public String   sname    = "";
        public String   sctel    = "";
        public String   stel     = "";
        public String   scmobile    = "";
        public String   smobile     = "";
    }

    /**
     * Feeds the hazard point list. Positions match indexes in mJSONArry because rows are appended
     * in the same order they are read from it. getItemId returns the position, which the item
     * click uses to look the point up again.
     */
    private class ListInfoAdapter extends BaseAdapter
    {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data)
        {
            this.mData = data;
        }

        @Override
        public int getCount()
        {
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
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ListInfo item = mData.get(position);

            // A new row view is inflated on every call, so the listeners and icons set below never
            // carry over from another point.
            View view = View.inflate(DisasterPointListActivity.this, R.layout.item_disasterpointlist, null);

            ((TextView)view.findViewById(R.id.textview_name)).setText(item.name);

            // Below 1000 the metres are shown truncated to a whole number, so 856.7 shows "856 m".
            // From 1000 up the value is divided by 1000 and shown with two decimals, so 2500 shows
            // "2.50 km".
            if(item.distince<1000)
            {
                ((TextView) view.findViewById(R.id.textview_distance)).setText(String.valueOf((int) item.distince));
                ((TextView) view.findViewById(R.id.textview_distanceunit)).setText("m");
            }
            else
            {
                double distform = item.distince/1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) view.findViewById(R.id.textview_distance)).setText(df.format(distform));
                ((TextView) view.findViewById(R.id.textview_distanceunit)).setText("km");
            }

            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener()
            {
                // Starts navigation to the point's own coordinates, passing longitude before
                // latitude as StartGuide takes them.
                @Override public void onClick(View v)
                {
                    double[] rePos = {item.la, item.lo};

                    mGuideToMap.StartGuide(DisasterPointListActivity.this, item.name, rePos[1], rePos[0]);
                }
            });

            ((TextView)view.findViewById(R.id.textview_dangrade)).setText(item.dangrade);
            ((TextView)view.findViewById(R.id.textview_supstatus)).setText(item.supstatus);
            ((TextView)view.findViewById(R.id.textview_tpeople)).setText(item.tpeople+"(人)");
            // A numeric TProperty is shown with four decimals, so "1.5" becomes "1.5000(万元)".
            // Any other value is shown as received.
            DecimalFormat df    = new DecimalFormat("0.0000");
            String tproperty;
            try
            {
                // An empty TProperty also lands in the catch, so the label then reads only the
                // unit.
                tproperty = df.format(Double.valueOf(item.tproperty));
            }
            catch(NumberFormatException ex)
            {
                tproperty = item.tproperty;
            }
            ((TextView)view.findViewById(R.id.textview_tproperty)).setText(tproperty+"(万元)");
            ((TextView)view.findViewById(R.id.textview_scname)).setText(item.scname);
            ((TextView)view.findViewById(R.id.textview_sname)).setText(item.sname);

            // The first contact's icon is hidden when it has neither a mobile nor a landline
            // number. Otherwise a mobile number is preferred over the landline, the icon image
            // shows which kind is used, and tapping the icon opens the dialer with that number
            // filled in but not called.
            if(item.sctel.length()<1&&item.scmobile.length()<1)
            {
                ((TextView) view.findViewById(R.id.textview_sctel)).setText("");
                ((ImageView) view.findViewById(R.id.imageview_sctel)).setVisibility(ImageView.INVISIBLE);
            }
            else
            {
                // Declared final so the click listener can capture whichever number is chosen
                // below.
                final String telCode;

                ((ImageView) view.findViewById(R.id.imageview_sctel)).setVisibility(ImageView.VISIBLE);

                if(item.scmobile.length()>0)
                {
                    ((ImageView) view.findViewById(R.id.imageview_sctel)).setBackground(getDrawable(R.drawable.mobile));
                    ((TextView) view.findViewById(R.id.textview_sctel)).setText(item.scmobile);

                    telCode = item.scmobile;
                }
                else
                {
                    ((ImageView) view.findViewById(R.id.imageview_sctel)).setBackground(getDrawable(R.drawable.tel));
                    ((TextView) view.findViewById(R.id.textview_sctel)).setText(item.sctel);

                    telCode = item.sctel;
                }

                ((ImageView) view.findViewById(R.id.imageview_sctel)).setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }

            // Same rules for the second contact: hidden when both numbers are empty, mobile
            // preferred over landline, and the icon opens the dialer with the chosen number.
            if(item.stel.length()<1&&item.smobile.length()<1)
            {
                ((TextView) view.findViewById(R.id.textview_stel)).setText("");
                ((ImageView) view.findViewById(R.id.imageview_stel)).setVisibility(ImageView.INVISIBLE);
            }
            else
            {
                final String telCode;

                ((ImageView) view.findViewById(R.id.imageview_stel)).setVisibility(ImageView.VISIBLE);

                if(item.smobile.length()>0)
                {
                    ((ImageView) view.findViewById(R.id.imageview_stel)).setBackground(getDrawable(R.drawable.mobile));
                    ((TextView) view.findViewById(R.id.textview_stel)).setText(item.smobile);

                    telCode = item.smobile;
                }
                else
                {
                    ((ImageView) view.findViewById(R.id.imageview_stel)).setBackground(getDrawable(R.drawable.tel));
                    ((TextView) view.findViewById(R.id.textview_stel)).setText(item.stel);

                    telCode = item.stel;
                }

                ((ImageView) view.findViewById(R.id.imageview_stel)).setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }


            return view;
        }

        /**
         * Appends the next page's rows and asks the list to redraw; refreshDisasterList calls this
         * for every page after the first of a result.
         */
        public void addNewData(List<ListInfo> data)
        {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Builds the screen and its listeners, fills the town, county and people-count spinners, and
     * adds the paging footer. It then creates the wait window, requests the SMS templates, starts
     * a one-shot location fix and finally runs the first search. Several listeners read fields
     * assigned further down; that works because they only run after onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        getSupportActionBar().hide();

        setContentView(R.layout.activity_disaster_point_list);

        //设置手机屏幕只允许竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //修改状态栏颜色，Android 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTown = (Spinner) findViewById(R.id.spinner_town);
        mCounty = (Spinner) findViewById(R.id.spinner_county);
        mTPeople = (Spinner) findViewById(R.id.spinner_tpeople);
        mSearchKey = (EditText) findViewById(R.id.edittext_key);
        mBeginSearch = (Button) findViewById(R.id.button_search);
        mLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mLayoutSend = (RelativeLayout) findViewById(R.id.frame_send);
        mLayoutMould = (RelativeLayout) findViewById(R.id.frame_mould);

        mSendArrow = (Button) findViewById(R.id.button_arrow);
        // Toggles the action strip. When the send button is visible, the strip collapses and the
        // arrow shows the right image. Otherwise, holders of the SMS right see the send button,
        // plus the inspection button if they also hold the inspection right; anyone else sees only
        // the second inspection button. The left image marks the expanded state, which
        // refreshDisasterList checks when a page is added.
        mSendArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(mDisplaySend.getVisibility()==Button.VISIBLE)
                {
                    mDisplaySend.setVisibility(Button.INVISIBLE);
                    mCreateInspectTask.setVisibility(Button.GONE);
                    mCreateInspectTask1.setVisibility(Button.GONE);

                    mSendArrow.setBackground(getDrawable(R.drawable.right));
                }
                else
                {
                    if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_发送短信))
                    {
                        mDisplaySend.setVisibility(Button.VISIBLE);

                        if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_创建巡检))
                            mCreateInspectTask.setVisibility(Button.VISIBLE);
                    }
                    else
                    {
                        mDisplaySend.setVisibility(Button.GONE);
                        mCreateInspectTask1.setVisibility(Button.VISIBLE);
                    }

                    mSendArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        mDisplaySend = (Button)findViewById(R.id.button_beginsend);
        // Opens the SMS panel with empty text fields and all three recipient groups checked, and
        // hides the list. It also locks the search controls so the result being messaged cannot be
        // replaced; cancel or a successful send unlocks them.
        mDisplaySend.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                mSMSContent.setText("");
                mSMSNote.setText("");
                mRole1.setChecked(true);
                mRole2.setChecked(true);
                mRole3.setChecked(true);

                mLayoutList.setVisibility(LinearLayout.INVISIBLE);
                mLayoutSend.setVisibility(RelativeLayout.VISIBLE);

                setSearchConditionEnable(false);
            }
        });

        mCreateInspectTask = (Button)findViewById(R.id.button_createinspect);
        mCreateInspectTask1 = (Button)findViewById(R.id.button_createinspect1);

        // Creates an inspection task for the rows currently shown in the list, which are only the
        // loaded pages rather than all of mJSONArry. Their numbers are joined with a trailing
        // semicolon each, so points G1 and G2 become "G1;G2;". An empty list only shows a toast;
        // otherwise a dialog collects the end date and the task notes.
        mCreateInspectTask.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String geonoColl = "";

                    for(int i=0;i<mAdapter.getCount();i++)
                    {
                        String tempGNO = ((ListInfo)mAdapter.getItem(i)).geono;

                        geonoColl += tempGNO+";";
                    }

                    if(mAdapter.getCount()<1)
                        Toast.makeText(DisasterPointListActivity.this, "请选择巡检的数据", Toast.LENGTH_SHORT).show();
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DisasterPointListActivity.this);

                        final View dialogview = View.inflate(DisasterPointListActivity.this, R.layout.dialog_disaster_inspect_createtask, null);

                        TextView sdate = (TextView)dialogview.findViewById(R.id.textview_title);
                        sdate.setText("创建风险巡检任务");

                        sdate = (TextView)dialogview.findViewById(R.id.textview_edate);
                        // The default deadline is 30 days from now. The first ten characters of
                        // DateUtil's time string are read as year, month and day at offsets 0, 5
                        // and 8 and rebuilt as year年month月day日. Because 年 and 月 are one character
                        // each, the label keeps the month at 5–7 and the day at 8–10, which the
                        // date picker below relies on when it parses the label back.
                        String tempEDate = DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(0, 4) + "年" + DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(5, 7) + "月" + DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(8, 10) + "日";
                        sdate.setText(tempEDate);

                        final String finalGeonoColl = geonoColl;
                        Button btnsave = (Button)dialogview.findViewById(R.id.button_ok);
                        btnsave.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Hides the soft keyboard from the dialog's focused view before
                                // checking the input.
                                View curFocus = mTaskDialog.getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);

                                // Task notes are required; a blank note keeps the dialog open.
                                if(((EditText)dialogview.findViewById(R.id.edittext_notes)).getText().toString().trim().length()<1)
                                {
                                    Toast.makeText(DisasterPointListActivity.this, "请填写任务说明", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The deadline is sent as the displayed label, while the start
                                // date is DateUtil's current time string.
                                String endDate = ((TextView)dialogview.findViewById(R.id.textview_edate)).getText().toString();

                                String notes = ((EditText)dialogview.findViewById(R.id.edittext_notes)).getText().toString();
                                mLoadDataProgress.showProgress("正在创建任务，请稍等");

                                PostInterfaceData(
                                        mCreateInspectTaskOperate,
                                        ConstantDefine.CREATEDISASTERINSPECTTASK_FUNC_URL,
                                        String.format("id=%s&sdate=%s&edate=%s&gnocoll=%s&remark=%s", CommonFunction.EncryptLoginID(), DateUtil.GetCurrentTime(), endDate, finalGeonoColl, notes));

                                // The dialog is dismissed at once. The outcome arrives later in
                                // mHandler under mCreateInspectTaskOperate, which also closes the
                                // wait window.
                                mTaskDialog.dismiss();
                            }
                        });

                        Button btnCancel = (Button)dialogview.findViewById(R.id.button_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener()
                        {
                            @Override public void onClick(View v)
                            {
                                View curFocus = mTaskDialog.getCurrentFocus();
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(curFocus.getWindowToken(), 0);

                                mTaskDialog.dismiss();
                            }
                        });

                        ((TextView)dialogview.findViewById(R.id.textview_edate)).setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                // Builds the same year年MM月dd日 label the dialog shows. DatePicker
                                // months are 0-based, so 1 is added, and month and day are padded
                                // to two digits, so month index 2 and day 5 give "03月05日". The
                                // midnight time is appended for the comparison with now. When
                                // DateUtil.CompareDate(now, selected) returns true, the pick is
                                // rejected with a toast and the old label stays.
                                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener()
                                {
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                                    {
                                        String tempMonth;
                                        String tempDay;

                                        tempMonth = year + "年";
                                        if(monthOfYear+1<10)
                                            tempMonth = tempMonth + "0" + String.valueOf(monthOfYear+1) + "月";
                                        else
                                            tempMonth = tempMonth + String.valueOf(monthOfYear+1) + "月";

                                        if(dayOfMonth<10)
                                            tempDay = tempMonth + "0" + String.valueOf(dayOfMonth)+"日";
                                        else
                                            tempDay = tempMonth + String.valueOf(dayOfMonth) + "日";

                                        String selectDate = tempDay + "00:00:00";

                                        if(DateUtil.CompareDate(DateUtil.GetCurrentTime(), selectDate))
                                            Toast.makeText(DisasterPointListActivity.this, "任务期限不能小于或等于创建时间", Toast.LENGTH_LONG).show();
                                        else
                                            ((TextView)dialogview.findViewById(R.id.textview_edate)).setText(tempDay);
                                    }
                                };

                                // Opens the picker at the date currently shown, parsing the label
                                // at the same offsets used to build it. The month is reduced by 1
                                // because DatePickerDialog expects 0-based months.
                                String selectDate = ((TextView)dialogview.findViewById(R.id.textview_edate)).getText().toString();

                                DatePickerDialog dialog = new DatePickerDialog(
                                        DisasterPointListActivity.this,
                                        3,
                                        listener,
                                        Integer.valueOf(selectDate.substring(0, 4)),// 传入年份
                                        Integer.valueOf(selectDate.substring(5, 7)) - 1,// 传入月份
                                        Integer.valueOf(selectDate.substring(8, 10))// 传入天数
                                );
                                dialog.show();
                            }
                        });

                        builder.setView(dialogview);
                        // builder.show() returns the dialog, kept so the OK and Cancel handlers
                        // above can dismiss it.
                        mTaskDialog = builder.show();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        // The second inspection button reuses the first one's click handler; callOnClick runs that
        // listener even while the first button is hidden.
        mCreateInspectTask1.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                mCreateInspectTask.callOnClick();
            }
        });


        mListView = (ListView) findViewById(R.id.listview_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The click id equals the adapter position, which is also the row's index in
                // mJSONArry, so the point number is read from there and passed to the detail
                // screen. A click on the footer reports id -1, the lookup throws, and the catch
                // clears mIntent so later clicks still work.
                if (mIntent == null)
                {
                    try
                    {
                        mIntent = new Intent(DisasterPointListActivity.this, DisasterPositionActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("geono", mJSONArry.getJSONObject((int) id).getString("GNo"));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    }
                    catch (Exception ex)
                    {
                        mIntent = null;
                        ex.printStackTrace();
                    }

                }
                else
                    Toast.makeText(DisasterPointListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });

        mRole1 = (CheckBox)findViewById(R.id.checkBox_role1);
        mRole2 = (CheckBox)findViewById(R.id.checkBox_role2);
        mRole3 = (CheckBox)findViewById(R.id.checkBox_role3);

        mSendNow    = (Button)findViewById(R.id.button_send);
        mSendNow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Message text and task note are both required, and at least one of the three
                // recipient groups must be checked. The confirmation title counts every point in
                // mJSONArry, not only the loaded pages, because the batch below is built from the
                // whole array.
                String smscontent = mSMSContent.getText().toString().trim();
                String notes    = mSMSNote.getText().toString().trim();

                if(smscontent.length()<1)
                {
                    Toast.makeText(DisasterPointListActivity.this, "请输入短信内容", Toast.LENGTH_LONG).show();
                    mSMSContent.setFocusable(true);
                    return;
                }

                if(notes.length()<1)
                {
                    Toast.makeText(DisasterPointListActivity.this, "请输入短信任务", Toast.LENGTH_LONG).show();
                    mSMSNote.setFocusable(true);
                    return;
                }

                final boolean sendSC = mRole1.isChecked();
                final boolean sendS = mRole2.isChecked();
                final boolean sendA = mRole3.isChecked();

                if(!sendSC&&!sendS&&!sendA)
                {
                    Toast.makeText(DisasterPointListActivity.this, "请至少选择一个发送对象【分组级别】", Toast.LENGTH_LONG).show();
                    return;
                }

                //弹出发送短信确认对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterPointListActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("隐患点短信发送【" + String.valueOf(mJSONArry.length()) + "处】");
                builder.setMessage("确定要发送本批短信吗？");
                builder.setPositiveButton("发送", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mLoadDataProgress.setmDisplayText("正在发送短信，请稍候");
                        mLoadDataProgress.showProgress();

                        // After a two-second wait the batch is built off the main thread. For each
                        // point and each checked group, the point's RID and the group's mobile
                        // number are appended, so both lists hold one entry per recipient in the
                        // same order. For example, two points with the first two groups checked
                        // give "R1;R1;R2;R2;" and "sc1;s1;sc2;s2;". If reading a field throws, the
                        // loop stops and what was gathered so far is still posted.
                        Thread thread = new Thread()
                        {
                            @Override
                            public void run()
                            {
                                super.run();

                                try
                                {
                                    Thread.sleep(2000);

                                    StringBuilder builderRID    = new StringBuilder();
                                    StringBuilder builderTEL    = new StringBuilder();

                                    try
                                    {
                                        for (int i = 0; i < mJSONArry.length(); i++) {
                                            JSONObject item = mJSONArry.getJSONObject(i);

                                            if (sendSC) {
                                                String rid = item.getString("RID");

                                                builderRID.append(rid + ";");
                                                builderTEL.append(item.getString("SCMobile") + ";");
                                            }

                                            if (sendS) {
                                                String rid = item.getString("RID");

                                                builderRID.append(rid + ";");
                                                builderTEL.append(item.getString("SMobile") + ";");
                                            }

                                            if (sendA) {
                                                String rid = item.getString("RID");

                                                builderRID.append(rid + ";");
                                                builderTEL.append(item.getString("ReportMobile") + ";");
                                            }
                                        }
                                    }
                                    catch(Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }

                                    String postParam = String.format(
                                            "id=%s&ridcoll=%s&codecoll=%s&msg=%s&notes=%s",
                                            CommonFunction.EncryptLoginID(),
                                            builderRID.toString(),
                                            builderTEL.toString(),
                                            smscontent,
                                            notes
                                    );

                                    // PostInterfaceData starts its own worker thread. The reply
                                    // reaches mHandler under mSendSMSOperate, whose success branch
                                    // closes the panel.
                                    PostInterfaceData(mSendSMSOperate, ConstantDefine.SENDDISASTERPOINTSMS_FUNC_URL, postParam);
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }
                        };

                        thread.start();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }
                });
                builder.show();
            }
        });

        mSendCancel = (Button)findViewById(R.id.button_cancel);
        // Leaves the SMS panel without sending: the list returns, the action strip collapses with
        // the arrow on its right image, and the search controls are unlocked.
        mSendCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mLayoutSend.setVisibility(RelativeLayout.INVISIBLE);
                mLayoutList.setVisibility(LinearLayout.VISIBLE);

                mDisplaySend.setVisibility(Button.INVISIBLE);
                mCreateInspectTask.setVisibility(Button.GONE);
                mCreateInspectTask1.setVisibility(Button.GONE);

                mSendArrow.setBackground(getDrawable(R.drawable.right));

                setSearchConditionEnable(true);
            }
        });

        mSMSContent = (EditText)findViewById(R.id.edittext_smscontent);
        mSMSNote    = (EditText)findViewById(R.id.edittext_smsnote);

        mTitle = (TextView) findViewById(R.id.textview_title);

        mMapDisplay = (ImageView) findViewById(R.id.imageview_mapdisplay);
        mMapDisplay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies the rows shown so far, the first getCount() entries of mJSONArry, into
                // the global ConstantDefine._transJSONArray for the map screen to read. It then
                // opens that screen under the same single-child guard as item clicks. Any error is
                // shown as a toast and clears the guard.
                if (mIntent == null)
                {
                    try
                    {
                        ConstantDefine._transJSONArray = new JSONArray();

                        int count = mAdapter.getCount();

                        for(int i=0;i<count;i++)
                            ConstantDefine._transJSONArray.put(mJSONArry.get(i));

                        mIntent = new Intent(DisasterPointListActivity.this, DisasterPointDisplayActivity.class);
                        startActivityForResult(mIntent, 100);
                    }
                    catch(Exception ex)
                    {
                        mIntent = null;
                        Toast.makeText(DisasterPointListActivity.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else
                    Toast.makeText(DisasterPointListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });

        mBeginSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //点击查询按钮的时候，置空mAdapter，否则新数据会加在原列表后面
                mAdapter = null;

                // Maps the people-count choice to the bounds sent to the server, each as a string.
                // Position 1 gives 0–9, position 2 gives 10–99, position 3 gives 100–999, position
                // 4 gives a minimum of 1000 with an empty maximum, and position 0 sends 0 with an
                // empty maximum.
                String minTNum  = "0";
                String maxTNum  = "";
                String regionID = "";
                String fiSearchKeys = mSearchKey.getText().toString();

                //获取选择的隐患规模
                switch (mTPeople.getSelectedItemPosition())
                {
                    case 0:
                        minTNum = "0"; maxTNum = "";
                        break;
                    case 1:
                        minTNum = "0"; maxTNum = "9";
                        break;
                    case 2:
                        minTNum = "10"; maxTNum = "99";
                        break;
                    case 3:
                        minTNum = "100"; maxTNum = "999";
                        break;
                    case 4:
                        minTNum = "1000"; maxTNum = "";
                        break;
                    default:
                        minTNum = ""; maxTNum = "";
                        break;
                }

                //获取选择的乡镇
                if (mTown.getSelectedItemPosition() != 0)
                {
                    // For a chosen town, the ID is found by matching ";name;" against each stored
                    // entry and taking its first 12 characters; if no entry matches, regionID
                    // stays empty. Position 0 sends the user's own region ID.
                    for (int i = 0; i < mTownRegionArray.size(); i++)
                    {
                        String itemText = mTownRegionArray.get(i).toString();

                        if (itemText.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0)
                        {
                            regionID = itemText.substring(0, 12);
                            break;
                        }
                    }
                }
                else
                    regionID = ConstantDefine._userRegionID;

                //隐藏软键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the window's decor view token rather than a particular
                // focused view.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                mLoadDataProgress.showProgress();

                final String fiRegionID = regionID;
                final String fiMinTPeople = minTNum;
                final String fiMaxTPeople = maxTNum;

                // The worker waits two seconds, then GetInterfaceData starts a further thread for
                // the request. The URL template receives the encrypted login ID, region ID,
                // minimum and maximum people count and the search text, in that order. The reply
                // reaches mHandler under mGetListOperate.
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        super.run();

                        try
                        {
                            Thread.sleep(2000);

                            GetInterfaceData(mGetListOperate, String.format(
                                    ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL,
                                    CommonFunction.EncryptLoginID(),
                                    fiRegionID, fiMinTPeople, fiMaxTPeople,
                                    fiSearchKeys
                            ));
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                };

                thread.start();
            }
        });

        Button close = (Button) findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloseActivity();
            }
        });

        //定义起始乡镇列表的所有信息
        mTownRegionArray = new ArrayList<>();
        // A region ID ending in six zeros gets an "all" entry holding that ID, followed by each of
        // its sub-regions; any other ID gets a single entry for itself. The spinner labels are
        // field 1 of each entry, so town position 0 always stands for the user's own region.
        if (ConstantDefine._userRegionID.endsWith("000000"))
        {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");

            ArrayList<String> subArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);

            for (int i = 0; i < subArray.size(); i++)
                mTownRegionArray.add(subArray.get(i).toString() + ";");
        }
        else
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");

        String[] toRegionArray = new String[mTownRegionArray.size()];

        for (int i = 0; i < mTownRegionArray.size(); i++)
            toRegionArray[i] = mTownRegionArray.get(i).toString().split(";")[1];

        ArrayAdapter<String> _Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, toRegionArray);
        _Adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(_Adapter);

        //定义区县列表
        String currentCounty = RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 6) + "000000");
        // The county spinner only ever shows the name for the first six digits of the user's
        // region padded with six zeros, and it is disabled so it cannot change.
        String[] countyArray = {currentCounty};

        ArrayAdapter<String> counyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, countyArray);
        counyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCounty.setAdapter(counyAdapter);
        mCounty.setEnabled(false);

        //短信模板
        ImageView imgBackground = (ImageView)findViewById(R.id.imageview_mould);
        // Opens the template picker overlay after hiding the keyboard; the templates themselves
        // are loaded once when the screen starts.
        imgBackground.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                mLayoutMould.setVisibility(RelativeLayout.VISIBLE);
            }
        });

        mMouldList  = (ListView)findViewById(R.id.listview_mould);
        // Copies the tapped template text into the message field and closes the overlay.
        mMouldList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                try
                {
                    String mould = ((TextView)view.findViewById(R.id.textview_mould)).getText().toString();

                    mLayoutMould.setVisibility(RelativeLayout.INVISIBLE);

                    mSMSContent.setText(mould);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_return)).setOnClickListener(new View.OnClickListener()
        {
           // Closes the template picker without changing the message.
           @Override public void onClick(View v)
            {
               mLayoutMould.setVisibility(RelativeLayout.INVISIBLE);
            }
        });

        //隐患规模列表
        String[] tpeopleArray = {"- 全部 -", "<10人(不含10)", "10~100人(含10不含100)", "100~1000人(含100不含1000)", "≥1000人(含1000)"};

        // Position order must match the switch in the search click, which turns each position into
        // a people-count range.
        ArrayAdapter<String> tpeopleAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tpeopleArray);
        tpeopleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTPeople.setAdapter(tpeopleAdapter);

        //初始化ListView滚动到底部加载更多数据的视图
        View footview = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // Footer under the list; refreshDisasterList switches it between a spinner with a loading
        // text and a plain "no more data" text.
        mFootProgressBar = (ProgressBar)footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)footview.findViewById(R.id.listview_footview_textview);
        mListView.addFooterView(footview);

        // When scrolling stops with the last item visible and rows remain, the next page is shown.
        // getCount() includes the footer, so the last position is the footer itself. With 75 rows,
        // page 1 checks 30 < 75 and loads page 2, page 2 checks 60 < 75 and loads page 3, and page
        // 3 stops at 90.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                //滚动停止的时候，加载更多数据
                if ((scrollState == SCROLL_STATE_IDLE))
                {
                    if(mPerPageCount*mCurrentPageIndex<mJSONArry.length())
                    {
                        // 判断是否滚到底部
                        if (view.getLastVisiblePosition() == view.getCount() - 1)
                        {
                            mCurrentPageIndex++;
                            refreshDisasterList();
                        }
                    }
                    else
                        return;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        //初始化自定义等待窗口
        mLoadDataProgress = new LoadDataProgress(this, this);

        // Template request for the SMS picker; its reply is handled without touching the wait
        // window.
        GetInterfaceData(mGetMouldOperate, String.format(
                ConstantDefine.GETCUSTOMSMSTEMPLATES_FUNC_URL,
                CommonFunction.EncryptLoginID(),
                "2"
        ));

        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位监听
        mLocationClient.setLocationListener(mAMapLocationListener);

        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为Hight_Accuracy高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        //设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

        // Runs the first search with every spinner at position 0. The wait window it shows is
        // created above, so it has to exist before this call. The location fix started above
        // arrives asynchronously, so this first reply may be sorted using coordinates stored
        // before the fix.
        mBeginSearch.callOnClick();
    }

    /**
     * Releases the location client before the activity is torn down.
     */
    @Override
    protected void onDestroy()
    {
        if(mLocationClient != null)
        {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    /**
     * Any return from a child screen clears the guard, whatever the request code or result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mIntent = null;
    }

    /**
     * Back is routed through CloseActivity so an unsent SMS draft asks for confirmation.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            CloseActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before closing only when the SMS panel is open and either text field holds non-blank
     * text; in all other cases the activity finishes at once.
     */
    private void CloseActivity()
    {
        if(mLayoutSend.getVisibility()==LinearLayout.VISIBLE)
        {
            if(mSMSContent.getText().toString().trim().length()>0||mSMSNote.getText().toString().trim().length()>0)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterPointListActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("确定放弃本次隐患点人员短信发送操作吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                finish();
                            }
                        }
                );
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                            }
                        }
                );
                builder.show();
            }
            else
                finish();
        }
        else
            finish();
    }

    //查询条件设置为只读或者可编辑状态
    private void setSearchConditionEnable(Boolean enable)
    {
        // The county spinner is not included here because it is always disabled.
        mTown.setEnabled(enable);
        mTPeople.setEnabled(enable);
        mSearchKey.setEnabled(enable);
        mBeginSearch.setEnabled(enable);
    }

    /**
     * Runs the GET request on a new thread, passing mHandler and the operation code; mHandler
     * picks the reply branch by that code.
     */
    protected void GetInterfaceData(int what, String url)
    {
        new Thread(new GetRestfulServiceThread(mHandler, what, url)).start();
    }

    /**
     * Same as GetInterfaceData but for a POST with form-style parameters.
     */
    protected void PostInterfaceData(int what, String url, String postParam)
    {
        new Thread(new PostRestfulServiceThread(mHandler, what, url, postParam)).start();
    }

    //刷新灾害点列表
    private void refreshDisasterList()
    {
        // Adds the rows for page mCurrentPageIndex: indexes (page-1)*30 up to but not including
        // page*30, capped at the array length, so with 45 rows page 2 adds 30–44. Each row's name
        // joins county, town and point name. Afterwards it updates the "shown/total" title, the
        // footer, and which action buttons show for the user's rights, then closes the wait window
        // if it is open. Any JSON error is printed and skips the remaining view updates.
        try
        {
            List<ListInfo> lists = new ArrayList<ListInfo>();

            for(int i=(mCurrentPageIndex-1)*mPerPageCount;i<mPerPageCount*mCurrentPageIndex && i<mJSONArry.length();i++)
            {
                JSONObject item = mJSONArry.getJSONObject(i);

                String geono = item.getString("GNo");

                ListInfo temp = new ListInfo();
                temp.geono = geono;
                temp.name = item.getString("BelongCounty") + item.getString("BelongTown") + item.getString("Name");
                temp.lo    = item.getDouble("Lo");
                temp.la    = item.getDouble("La");
                temp.supstatus = item.getString("SupStatus");
                temp.dangrade = item.getString("DanGrade");
                temp.tpeople = item.getString("TPeople");
                temp.tproperty = item.getString("TProperty");
                temp.scname = item.getString("SCName");
                temp.scmobile = item.getString("SCMobile");
                temp.sctel = item.getString("SCTel");
                temp.sname = item.getString("SName");
                temp.smobile = item.getString("SMobile");
                temp.stel = item.getString("STel");

                temp.distince = mJSONArry.getJSONObject(i).getDouble("Distance");

                lists.add(temp);
            }

            // A null adapter marks a new result, so a fresh adapter replaces the old list;
            // otherwise the page is appended.
            if (mAdapter == null)
            {
                mAdapter = new ListInfoAdapter(lists);

                mListView.setAdapter(mAdapter);
            }
            else
                mAdapter.addNewData(lists);

            mTitle.setText("隐患点(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mJSONArry.length()) + ")");

            // When the shown count reaches the total, for example 90 ≥ 75 on page 3, the footer
            // switches to its "no more data" text.
            if(mPerPageCount*mCurrentPageIndex>=mJSONArry.length())
            {
                mFootProgressBar.setVisibility(ProgressBar.GONE);
                mFootTextView.setText("没有更多的数据");
            }
            else
            {
                mFootProgressBar.setVisibility(ProgressBar.VISIBLE);
                mFootTextView.setText("正在加载数据");
            }

            // With rows, the map icon follows the map right, and the action arrow shows when
            // either the inspection or the SMS right is held. With no rows, all action controls
            // are hidden.
            if(mAdapter.getCount()>0)
            {
                if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_地图展示))
                    mMapDisplay.setVisibility(ImageView.VISIBLE);
                else
                    mMapDisplay.setVisibility(ImageView.INVISIBLE);

                if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_创建巡检)||UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_发送短信))
                {
                    mSendArrow.setVisibility(Button.VISIBLE);

                    // The arrow's left image means the strip was expanded, so it is laid out again
                    // by rights; with the right image the strip stays collapsed. Drawables are
                    // compared by constant state, which drawables loaded from the same resource
                    // share.
                    if(mSendArrow.getBackground().getConstantState().equals(getDrawable(R.drawable.left).getConstantState()))
                    {
                        if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_发送短信))
                        {
                            mDisplaySend.setVisibility(ImageView.VISIBLE);

                            if(UserRight.HaveRight(RightName.地质灾害点_隐患查询_隐患点列表_创建巡检))
                            {
                                mCreateInspectTask.setVisibility(ImageView.VISIBLE);
                                mCreateInspectTask1.setVisibility(ImageView.GONE);
                            }
                            else
                            {
                                mCreateInspectTask.setVisibility(ImageView.GONE);
                                mCreateInspectTask1.setVisibility(ImageView.GONE);
                            }
                        }
                        else
                        {
                            mDisplaySend.setVisibility(ImageView.GONE);
                            mCreateInspectTask.setVisibility(ImageView.GONE);
                            mCreateInspectTask1.setVisibility(ImageView.VISIBLE);
                        }
                    }
                    else
                    {
                        mDisplaySend.setVisibility(Button.INVISIBLE);
                        mCreateInspectTask.setVisibility(Button.GONE);
                        mCreateInspectTask1.setVisibility(Button.GONE);
                    }
                }
            }
            else
            {
                mSendArrow.setVisibility(Button.INVISIBLE);
                mDisplaySend.setVisibility(ImageView.GONE);
                mMapDisplay.setVisibility(ImageView.INVISIBLE);

                mCreateInspectTask.setVisibility(Button.GONE);
                mCreateInspectTask1.setVisibility(Button.GONE);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if(mLoadDataProgress.isShow())
            mLoadDataProgress.closeProgress();
    }

    /**
     * Orders JSON objects ascending by the numeric value of one key. optDouble returns NaN for a
     * missing or non-numeric value, and Double.compareTo places NaN after every number, so such
     * objects sort last.
     */
    public class JsonComparator implements Comparator<JSONObject>
    {
        /**
         * Key whose numeric value is compared.
         */
        String dateName  = "" ;

        JsonComparator(String dateName){
            this.dateName = dateName;
        }
        @Override
        public int compare(JSONObject o1, JSONObject o2) {
            //按指定字段的数值升序排序
            Double a, b;

            a = o1.optDouble(dateName);
            b = o2.optDouble(dateName);

            if (a.compareTo(b)<0)
                return -1;
            else if (a.compareTo(b)>0)
                return 1;
            else
                return 0;
        }
    }
}
