/*
 * Shows a paged list of house-visit notification points for a task, sorted by distance from the
 * device, and lets the user open each one to record a notification. A GET request fetches the
 * whole point list; mHandler filters it, attaches distances, sorts it and keeps it in
 * mNotifyJSONArry. Pages of 30 are then turned into rows by POSTing their codes for detail records
 * and merging both replies into NotifyListInfo objects held by NotifyListInfoAdapter. Scrolling to
 * the footer requests the next page, and mIsLoading, mNotifyCurrentPageIndex and mIntent
 * coordinate the scroll, network and child-activity flows.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewHouseNotifyWorkListActivity extends AppCompatActivity  {
    /**
     * Row model built by merging one list entry with its matching detail record; every field
     * starts empty or zero so the adapter can read a partly filled item.
     */
    public  class NotifyListInfo{
        public String id;
        public String geono;
        public String name;
        public String address;
        public String createtime;
        public String endtime;
        public double distince;
        public int alarmgrade;
        public double lo;
        public double la;
        public boolean alreadynotify;
        public String signuser;
        public String signusermobile;

        public NotifyListInfo(){
            id="";
            geono="";
            name="";
            address="";
            createtime="";
            endtime="";
            distince=0;
            alarmgrade=0;
            lo=0;
            la=0;
            alreadynotify=false;
            signuser="";
            signusermobile="";
        }
    }
    TextView mTitle;

    NotifyListInfoAdapter mNotifyAdapter;

    /**
     * Operation codes: the first two tag replies from the request threads so mHandler can tell the
     * list reply from a page-detail reply, and the last is the request code for the notification
     * input screen.
     */
    int mGetListOperate=10;
    int mNotifyGetDetailOperate=20;
    int mBeginNotifyOperate=100;

    LoadDataProgress mLoadDataProgress =null;

    private Intent mIntent=null;
    /**
     * Page state: mNotifyCurrentPageIndex is 1-based, so page n covers indices (n-1)*30 up to
     * n*30-1 of mNotifyJSONArry, e.g. page 2 covers 30 to 59.
     */
    int mNotifyTotalPageCount=0;
    int mNotifyCurrentPageIndex=0;
    int mPerPageCount=30;
    /**
     * Starts true so scrolling cannot request a page before the first list reply arrives; it is
     * set again while a detail request is in flight.
     */
    Boolean mIsLoading=true;
    ListView mNotifyListView=null;
    ProgressBar mNotifyFootProgressBar;
    TextView mNotifyFootTextView;

    AppFunction mAppFunction=new AppFunction(this);
    GuideToMap mGuideToMap=new GuideToMap();
    /**
     * Id of the point whose input screen was opened, matched in onActivityResult to mark that row
     * as notified.
     */
    String mSelectPID="";
    /**
     * Task end and creation times, read from the list reply and copied into every row.
     */
    String mETime="";
    String mCTime="";

    /**
     * Filtered, distance-sorted list entries; pages are sliced from it and its length is the total
     * shown in the title.
     */
    JSONArray mNotifyJSONArry=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_new_house_notify_work_list);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 21 and above the status bar is coloured to match the header; older versions keep
        // the default.
        if (Build.VERSION.SDK_INT >= 21) { // 版本号21是Android 5.0的版本号
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        mLoadDataProgress =new LoadDataProgress(this,this);
        // The progress stays visible until the list reply is handled or fails.
        mLoadDataProgress.showProgress();
        mTitle=(TextView)findViewById(R.id.textview_title);

        mNotifyListView=(ListView)findViewById(R.id.listview_list);
        LayoutInflater inflater=getLayoutInflater();
        View view=inflater.inflate(R.layout.footview_hint, null);
        mNotifyFootProgressBar=(ProgressBar)view.findViewById(R.id.listview_footview_progressBar);
        mNotifyFootTextView=(TextView)view.findViewById(R.id.listview_footview_textview);
        // The footer is added before any adapter is set, as ListView on older platform versions
        // requires, and it holds the spinner and the more-data hint.
        mNotifyListView.addFooterView(view);

        Button btnClose=(Button)findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling stops, no request is pending, not every
                // page has been requested, and the last visible position is the final one, which
                // is the footer because getCount includes it.
                if(scrollState==SCROLL_STATE_IDLE){
                    if(mIsLoading){
                        return;
                    }
                    // Example: with 75 entries, page 3 gives 30*3=90, which is not below 75, so no
                    // further page is requested.
                    if(!(mPerPageCount*mNotifyCurrentPageIndex<mNotifyJSONArry.length())){
                        return;
                    }
                    if(view.getLastVisiblePosition()==view.getCount()-1){
                        mNotifyCurrentPageIndex++;
                        refreshNotifyPointList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,  int position, long id) {
                // The footer row reports a negative id, so taps on it are ignored; for real rows
                // the id equals the position, which getItemId returns.
                if(id<0){
                    return;
                }
                // mIntent doubles as a guard: while it is non-null a child screen is already being
                // opened, and the tap only shows a busy message until onActivityResult clears it.
                if(mIntent==null){
                    try {
                        // The type extra tells the input screen whether this point was already
                        // notified.
                        String status="alreadynotify";
                        if(((NotifyListInfo)mNotifyAdapter.getItem((int)id)).alreadynotify){
                            status="alreadynotify";
                        }
                        else{
                            status="nonotify";
                        }
                        mSelectPID=((NotifyListInfo)mNotifyAdapter.getItem((int)id)).id;
                        mIntent=new Intent(NewHouseNotifyWorkListActivity.this,NotifyInfoInputActivity.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("pid",mSelectPID);
                        bundle.putString("type",status);
                        bundle.putString("geono",((NotifyListInfo)mNotifyAdapter.getItem((int)id)).geono);
                        bundle.putString("name",((NotifyListInfo)mNotifyAdapter.getItem((int)id)).name);
                        bundle.putString("address",((NotifyListInfo)mNotifyAdapter.getItem((int)id)).address);
                        bundle.putString("alarmgrade",String.valueOf(((NotifyListInfo)mNotifyAdapter.getItem((int)id)).alarmgrade));
                        bundle.putString("createtime",((NotifyListInfo)mNotifyAdapter.getItem((int)id)).createtime);
                        bundle.putString("endtime",((NotifyListInfo)mNotifyAdapter.getItem((int)id)).endtime);
                        bundle.putString("lo",String.valueOf(((NotifyListInfo)mNotifyAdapter.getItem((int)id)).lo));
                        bundle.putString("la",String.valueOf(((NotifyListInfo)mNotifyAdapter.getItem((int)id)).la));
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent,mBeginNotifyOperate);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
                else{
                    Toast.makeText(NewHouseNotifyWorkListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Page 1 is set before the list request so the handler's first call to
        // refreshNotifyPointList fetches the first 30 entries.
        mNotifyCurrentPageIndex=1;
        GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), "","","true","true"));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every returning request so taps can open a child screen again.
        mIntent=null;
        // The position screens opened from row icons also use request code 100, the same value as
        // mBeginNotifyOperate, so a RESULT_OK from them reaches this branch as well.
        if(requestCode==mBeginNotifyOperate) {
            if(resultCode==RESULT_OK){
                // Marks only the first row whose id matches mSelectPID and redraws the list so its
                // icons switch to the notified state.
                for(int i=0;i<mNotifyAdapter.getCount();i++){
                    NotifyListInfo notifyListInfo=(NotifyListInfo)mNotifyAdapter.getItem(i);
                    if(notifyListInfo.id.equals(mSelectPID)){
                        notifyListInfo.alreadynotify=true;
                        mNotifyAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to helpers, data and adapter once the screen is gone.
        mAppFunction=null;
        mGuideToMap=null;
        mNotifyJSONArry=null;
        mNotifyAdapter=null;
    }
    /**
     * Runs on the main thread, so reply handling and all view updates happen there; arg1 below
     * zero marks a failed request and obj carries the message or the reply text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage (Message msg) {
            if(msg.arg1<0){
                // A failed page request rolls the page index back and clears mIsLoading so the
                // same page can be requested again by scrolling.
                if(msg.what==mNotifyGetDetailOperate){
                    mNotifyCurrentPageIndex--;
                    mIsLoading=false;
                }
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NewHouseNotifyWorkListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }
            else if(mGetListOperate==msg.what){
                try{
                    if(msg.arg1<0){
                        Toast.makeText(NewHouseNotifyWorkListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // A new list reply replaces everything, so rows from an earlier list are
                    // cleared first.
                    if (mNotifyAdapter!=null){
                        mNotifyAdapter.removeAll();
                    }
                    mNotifyJSONArry =new JSONArray();
                    // The device position is converted with gcj02_To_Gps84 and then read with
                    // index 0 as latitude and index 1 as longitude.
                    double [] mylocation=TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    JSONObject jsonObject=new JSONObject(msg.obj.toString());
                    // Reads the task times from the first task row; an empty task array throws,
                    // and the catch below closes the progress.
                    mETime=jsonObject.getJSONArray("NewHouseNotifyTaskRows").getJSONObject(0).getString("ETime");
                    mCTime=jsonObject.getJSONArray("NewHouseNotifyTaskRows").getJSONObject(0).getString("CTime");
                    JSONArray jsonArray=new JSONArray(jsonObject.getString("NotifyPointInfoRows"));
                    for(int i=0;i<jsonArray.length();i++){

                        JSONObject item=jsonArray.getJSONObject(i);
                        // Skips entries marked with the unassigned label and entries whose notify
                        // time is over 24 hours before now by DateUtil, so only assigned, recent
                        // points are kept.
                        if(item.getString("AlreadySign").equals("未指派")){
                            continue;
                        }
                        String ntime=item.getString("NTime");
                        String curTime=DateUtil.GetCurrentTime();
                        if(DateUtil.IsOver24Hource(ntime,curTime,24)){
                            continue;
                        }
                        mNotifyJSONArry.put(item);
                    }
                    for(int i = 0; i<mNotifyJSONArry.length(); i++) {
                        JSONObject notifyObj=mNotifyJSONArry.getJSONObject(i);
                        double dist = 0;
                        // Distance is computed only when both converted coordinates are positive;
                        // otherwise it stays 0, so every entry ties and the sort order depends
                        // only on JsonSort.
                        if(mylocation[1]>0&&mylocation[0]>0) {
                            dist = AMapUtils.calculateLineDistance(new LatLng(notifyObj.getDouble("La"), notifyObj.getDouble("Lo")), new LatLng(mylocation[0], mylocation[1]));
                        }
                        // Distance is stored on the entry itself so JsonSort can order by it and
                        // the page builder can copy it into each row.
                        notifyObj.put("Distance", dist);
                    }

                    mNotifyJSONArry = mAppFunction.JsonSort(mNotifyJSONArry,"Distance");
                    // Requests details for the current page, page 1 after onCreate.
                    refreshNotifyPointList();
                    // A background thread waits two seconds and then closes the progress, so the
                    // main thread is not blocked while waiting.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try
                            {
                                Thread.sleep(2000);
                                if(mLoadDataProgress.isShow()){
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                catch (Exception ex){
                    ex.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            }

            else if(mNotifyGetDetailOperate==msg.what){
                // Cleared before parsing so a failed parse still lets scrolling retry.
                mIsLoading=false;
                try{
                    if(msg.arg1<0){
                        Toast.makeText(NewHouseNotifyWorkListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        return;
                    }
                    ArrayList data=new ArrayList<NotifyListInfo>();
                    JSONObject jsonObject=new JSONObject(msg.obj.toString());
                    JSONArray dangerPointRow=new JSONArray(jsonObject.getString("DangerPointRows"));
                    // Walks the same slice of mNotifyJSONArry that refreshNotifyPointList posted;
                    // for each entry only the first detail row with the same GNo is used, and
                    // entries with no match produce no row.
                    for(int i=(mNotifyCurrentPageIndex-1)*mPerPageCount;
                        i<mPerPageCount*(mNotifyCurrentPageIndex)&&i<mNotifyJSONArry.length();
                        i++) {
                        String geono=mNotifyJSONArry.getJSONObject(i).getString("GNo");
                        for (int k=0;k<dangerPointRow.length();k++){
                            JSONObject temp = dangerPointRow.getJSONObject(k);
                            String gno=temp.getString("GNo");
                            if (!geono.equals(gno))
                                continue;
                            NotifyListInfo notifyListInfo=new NotifyListInfo();
                            notifyListInfo.id=mNotifyJSONArry.getJSONObject(i).getString("ID");
                            notifyListInfo.geono=geono;
                            notifyListInfo.name=temp.getString("Name");
                            // The address is the county, town, village and group fields joined
                            // with no separator.
                            notifyListInfo.address=temp.getString("BelongCounty")+temp.getString("BelongTown")+temp.getString("BelongVillage")+temp.getString("GroupName");
                            notifyListInfo.distince=mNotifyJSONArry.getJSONObject(i).getDouble("Distance");
                            notifyListInfo.lo=mNotifyJSONArry.getJSONObject(i).getDouble("Lo");
                            notifyListInfo.la=mNotifyJSONArry.getJSONObject(i).getDouble("La");
                            notifyListInfo.alarmgrade=mNotifyJSONArry.getJSONObject(i).getInt("Grade");
                            notifyListInfo.endtime=mETime;
                            notifyListInfo.createtime=mCTime;
                            notifyListInfo.signuser=mNotifyJSONArry.getJSONObject(i).getString("DutyRealName");
                            notifyListInfo.signusermobile=mNotifyJSONArry.getJSONObject(i).getString("DutyMobile");
                            // The notified state comes from the suffix of the AlreadyNotify text
                            // matching the notified label.
                            if(mNotifyJSONArry.getJSONObject(i).getString("AlreadyNotify").endsWith("已通知")){
                                notifyListInfo.alreadynotify=true;
                            }
                            else{
                                notifyListInfo.alreadynotify=false;
                            }
                            data.add(notifyListInfo);
                            break;
                        }
                    }
                    // The first page creates the adapter around this list; later pages are
                    // appended to that same list.
                    if (mNotifyAdapter==null) {
                        mNotifyAdapter=new NotifyListInfoAdapter(data);
                        mNotifyListView.setAdapter(mNotifyAdapter);
                    }
                    else {
                        mNotifyAdapter.addNewData(data);
                    }
                    // The footer shows the no-more-data hint once the page end reaches the total,
                    // otherwise the spinner and loading text.
                    if(!(mPerPageCount*mNotifyCurrentPageIndex<mNotifyJSONArry.length())){
                        mNotifyFootProgressBar.setVisibility(View.GONE);
                        mNotifyFootTextView.setText("没有更多的数据");
                    }
                    else{
                        mNotifyFootProgressBar.setVisibility(View.VISIBLE);
                        mNotifyFootTextView.setText("正在加载数据");
                    }
                    updateTitleCount();
                }catch (Exception ex){
                    Log.e("Tag","detail reply",ex);
                    // A parse failure rolls the page index back so the page can be fetched again.
                    mNotifyCurrentPageIndex--;
                    Toast.makeText(NewHouseNotifyWorkListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    /**
     * Runs GetRestfulServiceThread on a new thread; its reply is matched in mHandler by the
     * operate code in msg.what. The URL is logged first.
     */
    protected void GetInterfaceData(int operate,String url){
        Log.e("Mingle",url);
        new Thread(new GetRestfulServiceThread(mHandler,operate,url)).start();
    }
    /**
     * Same as GetInterfaceData but sends postData in a POST request.
     */
    protected void PostInterfaceData(int operate,String url,String postData) {
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, postData)).start();
    }         
    /**
     * Holds the displayed rows and builds each row view, including the icon, navigation and dial
     * actions.
     */
    private class NotifyListInfoAdapter extends BaseAdapter  {
        private List<NotifyListInfo> mData;
        public NotifyListInfoAdapter(List<NotifyListInfo> mData) {
            super();
            this.mData = mData;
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
            // The position serves as the id, which is why the item click casts the id back to a
            // position.
            return position;
        }
        /**
         * Inflates a new row view for every call and fills it from the item at position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final NotifyListInfo warnInfo=mData.get(position);
            convertView = View.inflate(NewHouseNotifyWorkListActivity.this,R.layout.item_new_house_notify_sign, null);
            // Characters 6 and 7 of geono select the type icon and the label put before the name;
            // any other pair uses the cut-slope icon and label. geono must be at least 8
            // characters or substring throws.
            if(warnInfo.geono.substring(6,8).equals("00")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("不稳定斜坡:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("01")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("滑坡:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("02")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("崩塌:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("03")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("泥石流:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("04")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("地面塌陷:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("05")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("地裂缝:"+warnInfo.name);
            }
            else if(warnInfo.geono.substring(6,8).equals("06")){
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("地面沉降:"+warnInfo.name);
            }
            else{
                ((ImageView)convertView.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)convertView.findViewById(R.id.textview_name)).setText("削坡建房:"+warnInfo.name);
            }

            ((ImageView)convertView.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same mIntent guard as the item click; a failure to start clears it
                    // again so later taps work.
                    if(mIntent==null){
                        try {
                            // A type pair of 51 opens the cut-slope position screen, any other the
                            // general position screen, each passing only geono.
                            if(warnInfo.geono.substring(6,8).equals("51")){
                                mIntent=new Intent(NewHouseNotifyWorkListActivity.this,CutslopePositionActivity.class);
                                Bundle bundle=new Bundle();
                                String itemVule=warnInfo.geono;
                                bundle.putString("geono",itemVule);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent,100);
                            }
                            else{
                                mIntent=new Intent(NewHouseNotifyWorkListActivity.this,DisasterPositionActivity.class);
                                Bundle bundle=new Bundle();
                                String itemVule=warnInfo.geono;
                                bundle.putString("geono",itemVule);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent,100);
                            }
                        }catch (Exception ex){
                            mIntent=null;
                            ex.printStackTrace();
                        }
                    }
                    else{
                        Toast.makeText(NewHouseNotifyWorkListActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((TextView)convertView.findViewById(R.id.textview_endtime)).setText(warnInfo.endtime.substring(0,4)+"年"+warnInfo.endtime.substring(5,7)+"月"+warnInfo.endtime.substring(8,10)+"日"+warnInfo.endtime.substring(11,16));

            ((TextView)convertView.findViewById(R.id.textview_address)).setText(warnInfo.address);
            // Below 1000 shows whole metres, e.g. 999.7 gives 999m; otherwise kilometres to two
            // places, e.g. 1534.2 gives 1.53km.
            if(warnInfo.distince<1000){
                ((TextView)convertView.findViewById(R.id.textview_distance)).setText(String.valueOf((int)warnInfo.distince)+"m");
            }
            else{
                double fdistance=warnInfo.distince/(double)1000;
                DecimalFormat decimalFormat=new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                ((TextView)convertView.findViewById(R.id.textview_distance)).setText(decimalFormat.format(fdistance)+"km");
            }
            ((ImageView)convertView.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Coordinates are stored as latitude then longitude, so StartGuide receives
                    // the longitude first and the latitude second.
                    double loLa[]={warnInfo.la,warnInfo.lo};
                    mGuideToMap.StartGuide(NewHouseNotifyWorkListActivity.this,warnInfo.name,loLa[1],loLa[0]);
                }
            });
            ((ImageView)convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadysignpeople));
            // Grades 1 to 4 each pick their own circle icon; any other grade keeps the layout's
            // default.
            if(warnInfo.alarmgrade==1){
                ((ImageView)convertView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            }
            else if(warnInfo.alarmgrade==2){
                ((ImageView)convertView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            }
            else if(warnInfo.alarmgrade==3){
                ((ImageView)convertView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            }
            else if(warnInfo.alarmgrade==4){
                ((ImageView)convertView.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }

            // Notified rows get the arrow and notified-person icons; rows not yet notified get the
            // notify and signed-person icons.
            if(warnInfo.alreadynotify){
                ((ImageView)convertView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.spinner_drop_right));
                ((ImageView)convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadynotifypeople));
            }
            else{
                ((ImageView)convertView.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.whitenotify));
                ((ImageView)convertView.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadysignpeople));
            }
            ((RelativeLayout)convertView.findViewById(R.id.frame_signuserinfo)).setVisibility(View.GONE);
            ((TextView)convertView.findViewById(R.id.textview_singuser)).setText(warnInfo.signuser+"    "+warnInfo.signusermobile);
            ((ImageView)convertView.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + warnInfo.signusermobile));
                    startActivity(intent);
                }
            });
            return convertView;
        }
        /**
         * Appends a page of rows to the shared list and redraws the list.
         */
        public void addNewData(List<NotifyListInfo> notifyData) {
            mData.addAll(notifyData);
            // 刷新ListView
            this.notifyDataSetChanged();
        }
        /**
         * Removes only the first row with this id; the list is redrawn even when no row matches.
         */
        public void removeItem(String pid){
            for(int i=0;i<mData.size();i++){
                NotifyListInfo notifyData=mData.get(i);
                if(notifyData.id.equals(pid)){
                    mData.remove(i);
                    break;
                }
            }
            this.notifyDataSetChanged();
        }
        /**
         * Empties the list in place, from the end down, so the list object the adapter was built
         * with is kept.
         */
        public void removeAll(){
            for(int i=mData.size()-1;i>=0;i--){
                mData.remove(i);
            }
            this.notifyDataSetChanged();
        }
    }
    /**
     * Shows shown rows over the filtered total, e.g. 30/75; the first number can fall short of the
     * pages requested because entries without a detail match are skipped.
     */
    private void updateTitleCount(){
        String strTitle="入户任务点通知("+String.valueOf(mNotifyAdapter.getCount())+"/"+String.valueOf(mNotifyJSONArry.length())+")";
        mTitle.setText(strTitle);
    }
    /**
     * Builds the GNo codes of the current page into one semicolon-terminated string, e.g. page 2
     * of 45 entries sends the 15 codes of indices 30 to 44, and posts them with the encrypted
     * login id; the reply is handled as mNotifyGetDetailOperate.
     */
    private void refreshNotifyPointList() {
        try{
            mIsLoading=true;
            String loginID= CommonFunction.EncryptLoginID();
            String geoNoList= "";
            for(int i=(mNotifyCurrentPageIndex-1)*mPerPageCount;
                i<mPerPageCount*(mNotifyCurrentPageIndex)&&i<mNotifyJSONArry.length();
                i++) {
                JSONObject notifyJSONObject = mNotifyJSONArry.getJSONObject(i);
                String geono = notifyJSONObject.getString("GNo");
                geoNoList += geono + ";";
            }
            PostInterfaceData(mNotifyGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", loginID, geoNoList));
        }catch (Exception e){
            e.printStackTrace();
            // If the request cannot be built, the loading flag and progress are reset so the
            // screen does not stay locked.
            mIsLoading=false;
            if(mLoadDataProgress.isShow()){
                mLoadDataProgress.closeProgress();
            }
        }
    }
}
