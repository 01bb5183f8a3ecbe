/*
 * Shows a paged, filterable list of disaster-point inspection records for one task, plus a panel
 * for picking the inspector whose records are listed. Each search gathers the status filter tag,
 * the chosen town or village ID, the chosen user and the page index into a GET request that runs
 * on a worker thread. The reply reaches mHandler on the main looper, tagged with an operation
 * code, and its JSON rows become InspectListInfo or UserListInfo items for the two BaseAdapters.
 * Page 1 replaces the list and later pages are appended as the RefreshListView asks for more. The
 * listeners and the handler share mIsLoading, mCurrentPageIndex and mIntent to block overlapping
 * loads and double screen launches.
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
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the list's refresh listener: onReflashData reloads page 1 and onAppendData
 * fetches the next page, and mIsLoading gates both.
 */
public class DisasterInspectRecordForTaskListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {
    //获取巡检列表接口
    int mGetDisasterInspectListOperate=1;
    //获取人员列表
    int mGetWorkInspectUserListOperate=10;
    //载入进度框
    LoadDataProgress mLoadDataProgress=null;
    //当前启动其它窗口的意图
    private Intent mIntent =null;
    //分页其信息
    int mTotalPageCount=0;
    /**
     * Holds the page number of the last reply, copied from its SearchPage. Listeners set it to 1
     * before a fresh search and onAppendData increments it, so it is always the page that
     * SearchData sends.
     */
    int mCurrentPageIndex=0;
    /**
     * Number of rows asked for per page, passed as the last argument of the list URL.
     */
    int mPerPageCount=10;
    /**
     * Total reported by the server, shown as the denominator of the title count.
     */
    int mTotalRecordCount=0;
    /**
     * Starts true, so refresh and append gestures are ignored until the first list reply or list
     * failure clears it in mHandler. It is set again whenever a reload or a next page is
     * scheduled.
     */
    Boolean mIsLoading=true;
    //巡检列表
    RefreshListView mInspectListView = null;
    //添加底部提示栏UI对象
    ProgressBar mFootProgressBar;
    /**
     * The footer text switches between a loading hint and a no-more-data notice, depending on
     * whether the last page has been reached.
     */
    TextView mFootTextView;
    //查询人员
    ImageView mSearchUserImage;
    /**
     * Shows the name of the inspector chosen in the user panel; tapping it does the same as
     * tapping mSearchUserImage.
     */
    TextView mSearchRealName;
    //人员列表
    ListView mUserListView = null;
    //标题栏
    TextView mTitle;
    //乡镇下拉框
    Spinner mTown;
    //村庄下拉框
    Spinner mVillage;
    //巡检记录框架
    LinearLayout mInspectFrame;
    //过滤框架
    LinearLayout mFilterFrame;
    //搜索人员框架
    RelativeLayout mUserFrame;
    //过滤按钮
    TextView mAllInspectDataFilter;
    /**
     * The four filter views use their tag as a selection flag. The clicked one holds "1", the
     * others "0", and SearchData maps the set one to a status value.
     */
    TextView mNoInspectFilter;
    TextView mAlreadyInspectFilter;
    TextView mOutTimeFilter;

    //巡检人员列表数据适配器
    UserListInfoAdapter mUserListInfoAdapter;
    //巡检记录列表数据适配器
    InspectListInfoAdapter mInspectAdapter;
    //功能类
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    //巡检任务id
    String mInspectTaskID = "";
    //巡检人员账号
    String mUserName = "";
    //开始时间
    String mStartDate = "";
    //结束时间
    String mEndDate = "";
    //搜索地域ID
    String mSearchRegionID = "";
    //区域列表
    ArrayList<String> mTownRegionArray;
    /**
     * Village spinner entries have the form "regionID;name" and are rebuilt on each town
     * selection. The field stays null until the first town selection, which SearchData checks for.
     * As with the town entries, the first 12 characters are the region ID.
     */
    ArrayList<String> mVillageRegionArray;

    //巡检记录列表信息类
    public class InspectListInfo{
        /**
         * Row ID from the reply's ID field; the item click passes it on as "pid", and removeItem
         * matches on it.
         */
        public String id="";
        /**
         * Disaster point number from GNo. Characters 6 to 8 pick the icon, the type label and the
         * position screen that opens, so the value must be at least 8 characters long or substring
         * throws.
         */
        public String geono="";
        public String name="";
        /**
         * Built by joining the county, town, village, group and location fields with no
         * separators.
         */
        public String address="";
        /**
         * ITime. For inspected rows its first 16 characters are read as yyyy-MM-dd HH:mm and shown
         * as year, month, day and hour:minute.
         */
        public String inspecttime="";
        /**
         * ETime. It is shown as the deadline for rows that are not inspected, and passed with
         * inspecttime to the duration calculation for inspected ones.
         */
        public String endtime="";
        /**
         * Distance from the reply, shown in metres below 1000 and in kilometres from 1000 up.
         */
        public double distince=0;
        /**
         * Name and phone of the person on duty; the phone builds the tel: URI for the dial button.
         */
        public String user="";
        public String mobile="";
        //-9已过期，-1已指派未巡检，0未指派，1已巡检
        public int type=0;
    }

    //巡检记录列表适配器
    private class InspectListInfoAdapter extends BaseAdapter {

        /**
         * The adapter keeps the caller's list object itself, so addNewData and removeItem change
         * that list in place.
         */
        private List<InspectListInfo> mData;

        public InspectListInfoAdapter(List<InspectListInfo> list){
            this.mData = list;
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
            // The item ID equals the position in mData; the list's item-click listeners use it as
            // the index back into the adapter.
            return position;
        }

        /**
         * Inflates a fresh row layout on every call (the recycled view argument is not reused). It
         * then sets the type icon and label from geono, and the status-dependent fields from type.
         */
        @Override
        public View getView(int position, View mView, ViewGroup arg2) {
            final InspectListInfo info = mData.get(position);
            //使用自定义的item布局代替系统默认的布局
            View view = View.inflate(DisasterInspectRecordForTaskListActivity.this, R.layout.item_disaster_inspect_record_detail, null);

            // Characters 6 to 8 of geono pick one of seven hazard types, coded "00" to "06". Any
            // other code, such as "51", falls through to the cut-slope icon and label.
            if (info.geono.substring(6,8).equals("00")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("01")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("02")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("03")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("04")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("05")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            }
            else if (info.geono.substring(6,8).equals("06")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            }
            else{
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            ((ImageView) view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mIntent also serves as a launch guard. It stays set from the launch until
                    // onActivityResult clears it, so a second tap while another screen is open
                    // shows the busy toast instead of starting a second activity.
                    if (mIntent == null) {
                        try {
                            // Code "51" opens the cut-slope position screen; every other code
                            // opens the disaster position screen. Both receive geono and request
                            // code 100.
                            if(info.geono.substring(6,8).equals("51")){
                                mIntent = new Intent(DisasterInspectRecordForTaskListActivity.this, CutslopePositionActivity.class);
                                Bundle params = new Bundle();
                                params.putString("geono", info.geono);
                                mIntent.putExtras(params);
                                startActivityForResult(mIntent, 100);
                            }
                            else {
                                mIntent = new Intent(DisasterInspectRecordForTaskListActivity.this, DisasterPositionActivity.class);
                                Bundle params = new Bundle();
                                params.putString("geono", info.geono);
                                mIntent.putExtras(params);
                                startActivityForResult(mIntent, 100);
                            }
                        }catch (Exception e){
                            // Clearing the guard after a failed launch lets the next tap try
                            // again, since onActivityResult does not run for a launch that never
                            // started.
                            mIntent = null;
                            e.printStackTrace();
                        }
                    } else{
                        Toast.makeText(DisasterInspectRecordForTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView) view.findViewById(R.id.textview_address)).setText(info.address);

            // Type 1 (inspected) shows the work-info frame, the distance, the duration and the
            // inspection time. Types -1 and -9 show only the deadline and the dial button, and
            // type 0 shows the deadline with "未分派" and no dial button.
            if(info.type==1){
                ((ImageView) view.findViewById(R.id.imageview_allowclick)).setVisibility(View.VISIBLE);
                ((RelativeLayout) view.findViewById(R.id.frame_workinfo)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);

                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadyinspectpeople));
                // Example: 850.7 is cast to 850 and shown as "850m". 12500 becomes 12.5 and is
                // shown as "12.50km" through the two-decimal pattern.
                if(info.distince<1000){
                    ((TextView) view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)(info.distince))+"m");
                }else {
                    double doubleDistance = info.distince/1000;
                    DecimalFormat df = new DecimalFormat("0.00");
                    ((TextView) view.findViewById(R.id.textview_distance)).setText(df.format(doubleDistance) + "km");
                }

                // The thresholds read span as minutes. 45 gives "45分钟", 90 gives 90/60 = 1 and
                // "1小时", and 3000 gives 3000/60/24 = 2 and "2天". Integer division drops the
                // remainder in each case.
                long span=  DateUtil.CutTime(info.endtime, info.inspecttime);
                if(span<60){
                    ((TextView) view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(span)+"分钟");
                }
                else if(span<1440){
                    ((TextView) view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(span/60)+"小时");
                }
                else{
                    ((TextView) view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(span/60/24)+"天");
                }

                ((TextView) view.findViewById(R.id.textview_inspecttimetext)).setText("巡检时间:");
                ((TextView) view.findViewById(R.id.textview_inspecttime)).setText(info.inspecttime.substring(0,4)+"年"+info.inspecttime.substring(5,7)+"月"+info.inspecttime.substring(8,10)+"日 "+info.inspecttime.substring(11,16));

                ((TextView) view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + info.mobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
            else if(info.type==-1){
                ((ImageView) view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);

                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadyinspectsignpeople));
                ((TextView) view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView) view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));

                ((TextView) view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + info.mobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }
            else if(info.type==0){
                ((ImageView) view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setVisibility(View.GONE);

                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.noinspectsigpeople));
                ((TextView) view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView) view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));

                ((TextView) view.findViewById(R.id.textview_userinfo)).setText("未分派");
            }
            else{
                ((ImageView) view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout) view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);

                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.inspectouttime));
                ((TextView) view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView) view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));

                ((TextView) view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView) view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + info.mobile);
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            }

            return view;
        }

        /**
         * Appends one more page and tells the list to redraw. mHandler uses it for replies whose
         * SearchPage is not 1 while an adapter exists.
         */
        public void addNewData(List<InspectListInfo> list){
            this.mData.addAll(list);
            this.notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches. If no row matches, the data is unchanged,
         * but the list is still told to redraw.
         */
        public void removeItem(String id){
            for(int i=0;i<this.mData.size();i++){
                if(mData.get(i).id.equals(id)){
                    mData.remove(i);
                    // Stopping right after the removal keeps the loop from reading past the
                    // element that shifts into index i.
                    break;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    //巡检人员记录类
    public class UserListInfo{
        public String uid="";
        public String name="";
        public String mobile="";
        public String unit="";
        /**
         * Selection flag drawn by the user adapter. The item-click listener keeps at most one flag
         * set, and the OK button takes the first set flag it finds.
         */
        public boolean select=false;
    }

    //巡检人员列表数据模型
    private class UserListInfoAdapter extends BaseAdapter {

        /**
         * Holds the caller's list; each user-list reply builds a new adapter in place of the old
         * one.
         */
        private List<UserListInfo> mData;

        public UserListInfoAdapter(List<UserListInfo> list){
            mData = list;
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
            return position;
        }

        /**
         * Inflates a fresh row each time and shows a selected or unselected icon from info.select,
         * followed by the name, mobile and unit.
         */
        @Override
        public View getView(int position, View mView, ViewGroup arg2) {
            final UserListInfo info = mData.get(position);
            //使用自定义的item布局代替系统默认的布局
            View view = View.inflate(
                    DisasterInspectRecordForTaskListActivity.this, R.layout.item_searchuserlist, null);

            if(info.select ) {
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            }
            else{
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.usernoselect));
            }
            ((TextView) view.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.textview_mobile)).setText(info.mobile);
            ((TextView) view.findViewById(R.id.textview_unit)).setText(info.unit);

            return view;
        }

        public void addNewData(List<UserListInfo> list){
            mData.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    //处理接口返回数据的Handler
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {

        // Runs on the main looper, so the UI work below can run here even though the requests
        // finish on worker threads. The handler reads what as the operation code, a negative arg1
        // as failure, and obj as the reply or error text.
        @Override
        public void handleMessage(Message msg) {
            //关闭载入框
            if(msg.arg1<0) {
                // A negative arg1 means the request failed, and obj carries the message to show.
                // This check covers both operations before they are told apart by what; a failed
                // list request also ends the refresh and clears mIsLoading.
                if(mGetDisasterInspectListOperate==msg.what) {
                    mInspectListView.reflashComplete();
                    mIsLoading=false;
                }
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
            else{
                if(mGetDisasterInspectListOperate==msg.what){
                    try {
                        if(msg.arg1>=0) {
                            // The reply is a JSON object whose InspectRecordInfoRows field holds
                            // the rows as a JSON array string, along with SearchPage,
                            // TotalPageCount and TotalRecordCount. A missing field throws, and the
                            // catch below skips the list update for that reply.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                            ArrayList<InspectListInfo> alist = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                InspectListInfo inspectListInfo = new InspectListInfo();

                                inspectListInfo.id=jsonArray.getJSONObject(i).getString("ID");
                                inspectListInfo.name=jsonArray.getJSONObject(i).getString("Name");
                                inspectListInfo.geono=jsonArray.getJSONObject(i).getString("GNo");
                                inspectListInfo.distince=jsonArray.getJSONObject(i).getDouble("Distance");
                                inspectListInfo.address=jsonArray.getJSONObject(i).getString("BelongCounty")+jsonArray.getJSONObject(i).getString("BelongTown")+jsonArray.getJSONObject(i).getString("BelongVillage")+jsonArray.getJSONObject(i).getString("GroupName")+jsonArray.getJSONObject(i).getString("Location");
                                inspectListInfo.inspecttime=jsonArray.getJSONObject(i).getString("ITime");
                                inspectListInfo.endtime=jsonArray.getJSONObject(i).getString("ETime");
                                inspectListInfo.user=jsonArray.getJSONObject(i).getString("DutyRealName");
                                inspectListInfo.mobile=jsonArray.getJSONObject(i).getString("DutyMobile");
                                // Status order: an AlreadySign ending in "未指派" gives 0, whatever
                                // AlreadyInspect says. Only otherwise can the row be 1
                                // (inspected), -9 (expired) or the fallback -1 (assigned but not
                                // inspected).
                                if(jsonArray.getJSONObject(i).getString("AlreadySign").endsWith("未指派")){
                                    inspectListInfo.type=0;
                                }
                                else if(jsonArray.getJSONObject(i).getString("AlreadyInspect").endsWith("已巡检")){
                                    inspectListInfo.type=1;
                                }
                                else if(jsonArray.getJSONObject(i).getString("AlreadyInspect").endsWith("已过期")){
                                    inspectListInfo.type=-9;
                                }
                                else{
                                    inspectListInfo.type=-1;
                                }
                                alist.add(inspectListInfo);
                            }

                            // A first page (a fresh search: every filter, region, user and
                            // refresh action sets the adapter to null) builds a new adapter and
                            // replaces the list contents, also when two searches overlap; later
                            // pages are appended.
                            if (mInspectAdapter == null || jsonObject.getInt("SearchPage") == 1) {
                                mInspectAdapter = new InspectListInfoAdapter(alist);
                                mInspectListView.setAdapter(mInspectAdapter);
                            } else {
                                mInspectAdapter.addNewData(alist);
                            }

                            // The paging counters come from the reply, not from the request, so
                            // the next append continues from the page actually received.
                            mTotalPageCount = jsonObject.getInt("TotalPageCount");
                            mCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            // Example: SearchPage 3 with TotalPageCount 3 hides the footer spinner
                            // and shows no-more-data, while page 1 of 3 keeps the loading hint.
                            if (mCurrentPageIndex >= mTotalPageCount) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            } else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }

                            // The title shows the rows held against the server total, for example
                            // "巡检记录(20/35)" after two pages of 10.
                            mTitle.setText("巡检记录(" + String.valueOf(mInspectAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount) + ")");
                        }
                        else{
                            Toast.makeText(DisasterInspectRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // These lines run whether parsing succeeded or threw, so the refresh header
                    // always closes and later loads are allowed again.
                    mInspectListView.reflashComplete();
                    mIsLoading=false;
                    // Waits one second on a separate thread before closing the loading dialog, so
                    // the sleep does not block the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                else if(mGetWorkInspectUserListOperate==msg.what){
                    try {
                        if(msg.arg1>=0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // User rows come from SignUserInfoRows. An empty array is turned into
                            // an exception, so the catch shows its message and closes the progress
                            // dialog.
                            JSONArray jsonArray = jsonObject.getJSONArray("SignUserInfoRows");
                            if (jsonArray.length() < 1) {
                                throw new Exception("不存在任何巡检记录");
                            }
                            ArrayList<UserListInfo> alist = new ArrayList<UserListInfo>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                UserListInfo useListInfo = new UserListInfo();
                                // Every newly loaded user list starts with nothing selected.
                                useListInfo.select = false;
                                useListInfo.uid = jsonArray.getJSONObject(i).getString("User");
                                useListInfo.name = jsonArray.getJSONObject(i).getString("UName");
                                useListInfo.mobile = jsonArray.getJSONObject(i).getString("Mobile");
                                useListInfo.unit = jsonArray.getJSONObject(i).getString("Unit");
                                alist.add(useListInfo);
                            }

                            // Each reply replaces the adapter, so the panel shows only the latest
                            // user list.
                            mUserListInfoAdapter = new UserListInfoAdapter(alist);

                            mUserListView.setAdapter(mUserListInfoAdapter);
                        }
                        else{
                            Toast.makeText(DisasterInspectRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                    } catch (Exception e) {
                        // Every user-list failure ends here: a toast shows the exception message
                        // and the progress dialog opened in onCreate is closed.
                        Toast.makeText(DisasterInspectRecordForTaskListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        }
    };

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before getSupportActionBar and setContentView, and the
        // findViewById calls below need the layout set here.
        super.onCreate(savedInstanceState);
        // Hides the support action bar; the layout's own mTitle view shows the title and record
        // count instead.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_record_fortask_list);

        // 设置为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)findViewById(R.id.textview_title);

        mTown = (Spinner)findViewById(R.id.spinner_town);
        mVillage =(Spinner)findViewById(R.id.spinner_village);

        // These three frames swap visibility: the record list and filters on one side, the
        // user-picker panel on the other.
        mInspectFrame = (LinearLayout)findViewById(R.id.frame_inspectlist);
        mFilterFrame = (LinearLayout)findViewById(R.id.frame_filter);
        mUserFrame = (RelativeLayout)findViewById(R.id.frame_searchuser);

        mInspectListView = (RefreshListView) findViewById(R.id.listview_alreadyinspectlist);
        mUserListView = (ListView) findViewById(R.id.listview_searchuserlist);

        //添加底部提示栏
        LayoutInflater layoutInflater=getLayoutInflater();
        // Inflated without a parent and attached below as the list footer. It holds the spinner
        // and text that mHandler toggles for each page.
        View footview=layoutInflater.inflate(R.layout.footview_hint,null);
        mFootProgressBar =(ProgressBar)footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView=(TextView)footview.findViewById(R.id.listview_footview_textview);

        mSearchUserImage = (ImageView)  findViewById(R.id.imageview_searchuser);
        mSearchRealName = (TextView) findViewById(R.id.textview_searchuser);

        mAllInspectDataFilter = (TextView)  findViewById(R.id.textview_allfilter);
        mNoInspectFilter= (TextView) findViewById(R.id.textview_nofilter);
        mAlreadyInspectFilter = (TextView) findViewById(R.id.textview_alreadyfilter);
        mOutTimeFilter = (TextView) findViewById(R.id.textview_outtimefilter);

        // Registers this activity for the list's pull-to-refresh and load-more callbacks before
        // any data arrives; mIsLoading keeps them idle until the first reply.
        mInspectListView.setIReflashListener(DisasterInspectRecordForTaskListActivity.this);

        // Task ID passed in by the launching screen under "tid"; it is sent with every list
        // request.
        mInspectTaskID=getIntent().getStringExtra("tid");

        mLoadDataProgress=new LoadDataProgress(DisasterInspectRecordForTaskListActivity.this,DisasterInspectRecordForTaskListActivity.this);
        // The dialog is shown before any request. The first list reply closes it, or the user-list
        // failure path does.
        mLoadDataProgress.showProgress();

        //给Listview添加底部视图
        mInspectListView.addFooterView(footview);

        // These starting tags select the already-inspected filter, so searches send status "1"
        // until another filter is tapped.
        mAllInspectDataFilter.setTag("0");
        mAlreadyInspectFilter.setTag("1");
        mNoInspectFilter.setTag("0");
        mOutTimeFilter.setTag("0");

        mSearchUserImage.setVisibility(View.VISIBLE);
        mUserName="";

        mTownRegionArray = new ArrayList<>();
        // A region ID ending in "000000" gets an "all" entry carrying its own ID, plus one entry
        // per sub-region. Any other ID gets a single entry with its own name, so the town spinner
        // then has exactly one choice.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList<String> temp = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < temp.size(); i++) {
                // The trailing ";" lets the ";name;" lookups below match this entry by its name.
                mTownRegionArray.add(temp.get(i).toString() + ";");
            }
        }
        else{
            mTownRegionArray.add(ConstantDefine._userRegionID+";"+RegionOperate.getRegionName(ConstantDefine._userRegionID)+";");
        }

        //为下拉列表定义一个适配器
        String[] allTownArray= new String[mTownRegionArray.size()];
        for(int i=0;i<mTownRegionArray.size();i++) {
            // The spinner shows only the name, the second ";"-separated field. The ID is recovered
            // later by searching for ";name;" and taking the first 12 characters.
            allTownArray[i]=mTownRegionArray.get(i).toString().split(";")[1];
        }

        ArrayAdapter<String> townAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, allTownArray);
        //第三步：为适配器设置下拉列表下拉时的菜单样式。
        townAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //第四步：将适配器添加到下拉列表上
        mTown.setAdapter(townAdapter);

        //关闭按钮
        Button btn_close = (Button) findViewById(R.id.button_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // While the user panel is open, close acts as cancel and returns to the list;
                // otherwise it finishes the activity.
                if(mUserFrame.getVisibility()==View.VISIBLE){
                    Button btn_cancel = (Button) findViewById(R.id.button_cancel);
                    btn_cancel.callOnClick();
                }
                else {
                    finish();
                }
            }
        });

        mAllInspectDataFilter.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                // Each filter listener follows the same pattern: highlight its own shape, set its
                // own tag to "1" and the others to "0", then search from page 1.
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mAllInspectDataFilter.setTag("1");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("0");

                // Resetting the page and dropping the adapter makes mHandler build a new adapter
                // from the reply instead of appending to the old rows.
                mCurrentPageIndex=1;
                mInspectAdapter=null;
                SearchData();
            }
        });

        mAlreadyInspectFilter.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("1");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("0");

                mCurrentPageIndex=1;
                mInspectAdapter = null;
                SearchData();
            }
        });

        mNoInspectFilter.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("1");
                mOutTimeFilter.setTag("0");

                mCurrentPageIndex=1;
                mInspectAdapter = null;
                SearchData();
            }
        });

        mOutTimeFilter.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {

                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));

                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("1");

                mCurrentPageIndex=1;
                mInspectAdapter = null;
                SearchData();
            }
        });

        mSearchRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the tap on to the image listener, so both views open the panel the same
                // way.
                mSearchUserImage.callOnClick();
            }
        });

        mSearchUserImage.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                //人员列表可能未加载成功
                if(mUserListInfoAdapter != null) {
                    // Clears any earlier selection, so OK needs a fresh pick each time the panel
                    // opens.
                    for(int i=0;i<mUserListInfoAdapter.getCount();i++) {
                        UserListInfo info = (UserListInfo) mUserListInfoAdapter.getItem(i);
                        info.select=false;
                    }
                    mUserListInfoAdapter.notifyDataSetChanged();
                }
                // Opening the panel hides the list, the filters and both search views; cancel, OK
                // and all restore them.
                mUserFrame.setVisibility(View.VISIBLE);
                mInspectFrame.setVisibility(View.GONE);
                mFilterFrame.setVisibility(View.GONE);
                mSearchUserImage.setVisibility(View.GONE);
                mSearchRealName.setVisibility(View.GONE);
            }
        });

        Button btn_cancel = (Button) findViewById(R.id.button_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mUserFrame.setVisibility(View.GONE);
                mInspectFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);

                mSearchUserImage.setVisibility(View.VISIBLE);
                mSearchRealName.setVisibility(View.VISIBLE);
            }
        });

        Button btn_ok= (Button) findViewById(R.id.button_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The null check in the loop condition lets OK work before the user list has
                // arrived: the loop is skipped and the prompt toast shows.
                for(int i=0;mUserListInfoAdapter != null && i<mUserListInfoAdapter.getCount();i++) {
                    UserListInfo info = (UserListInfo) mUserListInfoAdapter.getItem(i);
                    if(info.select){
                        // Stores the user's uid, not the name shown on screen, as the user
                        // argument of the list request.
                        mUserName = info.uid;

                        mUserFrame.setVisibility(View.GONE);
                        mInspectFrame.setVisibility(View.VISIBLE);
                        mFilterFrame.setVisibility(View.VISIBLE);

                        mSearchUserImage.setVisibility(View.VISIBLE);
                        mSearchRealName.setVisibility(View.VISIBLE);

                        mSearchRealName.setText(info.name);
                        //先显示进度条
                        mLoadDataProgress.showProgress();
                        mCurrentPageIndex=1;
                        mInspectAdapter=null;
                        SearchData();
                        // Returning after the first selected user skips the prompt toast below.
                        return;
                    }
                }
                Toast.makeText(DisasterInspectRecordForTaskListActivity.this, "请选择巡检人员", Toast.LENGTH_LONG).show();
            }
        });

        Button btn_all= (Button) findViewById(R.id.button_all);
        btn_all.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // An empty user clears the user filter, so the next search covers every inspector.
                mUserName = "";
                mUserFrame.setVisibility(View.GONE);
                mInspectFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);

                mSearchUserImage.setVisibility(View.VISIBLE);
                mSearchRealName.setVisibility(View.VISIBLE);

                mSearchRealName.setText("");
                //先显示进度条
                mLoadDataProgress.showProgress();
                mCurrentPageIndex=1;
                mInspectAdapter=null;
                SearchData();
            }
        });

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clears every flag first, so exactly one user is selected after each tap.
                for(int i=0;i<mUserListInfoAdapter.getCount();i++) {
                    UserListInfo info = (UserListInfo) mUserListInfoAdapter.getItem(i);
                    info.select=false;
                }

                // id equals the position, because getItemId returns the position.
                UserListInfo info = (UserListInfo) mUserListInfoAdapter.getItem((int) id);
                info.select=true;

                mUserListInfoAdapter.notifyDataSetChanged();
            }
        });

        mInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer rows, such as the hint view added in onCreate, report a negative id, and
                // the adapter is null between a fresh search and its reply. Clicks in either case
                // are ignored.
                if(id<0 || mInspectAdapter==null){
                    return;
                }
                InspectListInfo info = (InspectListInfo) mInspectAdapter.getItem((int) id);
                // Only inspected rows (type 1) open the detail screen, which receives the record
                // id as "pid".
                if(info.type!=1){
                    return;
                }
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(DisasterInspectRecordForTaskListActivity.this, BrowseDisasterInspectInfoActivity.class);
                        Bundle params = new Bundle();
                        params.putString("pid", ((InspectListInfo) mInspectAdapter.getItem((int) id)).id);
                        mIntent.putExtras(params);
                        startActivityForResult(mIntent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectRecordForTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                // Finds the selected town's entry by matching ";name;" and takes its 12-character
                // region ID. If nothing matches, villageRegionID stays empty.
                String villageRegionID = "";
                for (int i = 0; i < mTownRegionArray.size(); i++) {
                    String selectedRegionID = mTownRegionArray.get(i).toString();
                    if (selectedRegionID.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        villageRegionID = selectedRegionID.substring(0, 12);
                        break;
                    }
                }

                mVillageRegionArray=new ArrayList<>();
                // The village "all" entry carries the town's own ID and has no trailing ";". When
                // SearchData sees position 0 it uses the town's ID instead.
                mVillageRegionArray.add(villageRegionID+ ";- 全部 -");
                // When the town spinner's "all" entry is chosen, its ID is the user's own region,
                // which ends in "000000" on that path. The village spinner then gets only its
                // "all" entry.
                if (!villageRegionID.endsWith("000000")) {
                    ArrayList<String> temp = RegionOperate.getSubRegionList(villageRegionID);
                    for (int i = 0; i < temp.size(); i++) {
                        mVillageRegionArray.add(temp.get(i).toString() + ";");
                    }
                }

                //为下拉列表定义一个适配器
                String[] allVillageArray= new String[mVillageRegionArray.size()];
                for(int i=0;i<mVillageRegionArray.size();i++) {
                    allVillageArray[i]=mVillageRegionArray.get(i).toString().split(";")[1];
                }

                // This listener only rebuilds the village choices; searches are started by the
                // village listener below.
                ArrayAdapter<String> villageAdapter = new ArrayAdapter<String>(DisasterInspectRecordForTaskListActivity.this, android.R.layout.simple_spinner_item, allVillageArray);
                //第三步：为适配器设置下拉列表下拉时的菜单样式。
                villageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //第四步：将适配器添加到下拉列表上
                mVillage.setAdapter(villageAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        mVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any village choice, including "all", restarts from page 1 with a fresh adapter.
                mCurrentPageIndex=1;
                mInspectAdapter = null;
                SearchData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // onCreate itself requests only the user list, with the region and both dates still empty.
        // Record searches start from the spinner, filter and user-panel listeners.
        GetInterfaceData(mGetWorkInspectUserListOperate,
                String.format(ConstantDefine.GETHISTORYWORKDISASTERINSPECTUSERLIST_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mSearchRegionID,
                        mStartDate,
                        mEndDate));
    }

    //启动其它窗口后返回的回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a launched screen, whatever its result, clears the launch guard so the
        // next tap can open a screen again.
        mIntent =null;
    }

    @Override
    protected void onDestroy() {
        // After the framework teardown, drops the activity's references to its helper objects and
        // the record adapter.
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap =null;
        mInspectAdapter =null;
        mAppFunction =null;
        mGuideToMap =null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes through the close button, so it closes the user panel first and finishes only
        // from the list view. Returning true consumes the key.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Button btn_close = (Button) findViewById(R.id.button_close);
            btn_close.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void SearchData() {
        // status is "1" for the already-inspected tag, "2" for the not-inspected tag and "3" for
        // the out-of-time tag. It stays "" when only the all filter is set.
        String status = "";
        if(mAlreadyInspectFilter.getTag().toString().equals("1"))  {
            status="1";
        }
        else if(mNoInspectFilter.getTag().toString().equals("1")){
            status="2";
        }
        else if(mOutTimeFilter.getTag().toString().equals("1")){
            status="3";
        }

        // Region order: a chosen village (position above 0) wins, then a chosen town; otherwise ""
        // leaves the region argument empty.
        mSearchRegionID = "";
        if(mVillageRegionArray != null && mVillage.getSelectedItemPosition()!=0) {
            for (int i = 0; i < mVillageRegionArray.size(); i++) {
                String regionID = mVillageRegionArray.get(i).toString();
                if (regionID.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                    // Entries start with a 12-character region ID, which substring(0,12) extracts;
                    // a shorter entry would throw here.
                    mSearchRegionID = regionID.substring(0, 12);
                    break;
                }
            }
        }
        else{
            if(mTown.getSelectedItemPosition()>0) {
                for (int i = 0; i < mTownRegionArray.size(); i++) {
                    String regionID = mTownRegionArray.get(i).toString();
                    if (regionID.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        mSearchRegionID = regionID.substring(0, 12);
                        break;
                    }
                }
            }
        }

        // The argument order must match the placeholders of the URL format string: login ID, task
        // ID, region, user, status, two dates, page index and page size.
        GetInterfaceData(mGetDisasterInspectListOperate,
                String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mInspectTaskID,
                        mSearchRegionID,
                        mUserName,
                        status,
                        mStartDate,
                        mEndDate,
                        mCurrentPageIndex,
                        mPerPageCount));
    }

    /**
     * 刷新数据接口
     */
    @Override
    public void onReflashData() {
        // A load already in flight makes the pull a no-op. Otherwise the flag is set at once, so
        // repeated pulls during the one-second delay are ignored as well.
        if(mIsLoading){
            return;
        }
        mIsLoading=true;
        // new Handler() binds to the looper of the thread that calls onReflashData. The delayed
        // run resets to page 1 and drops the adapter, so the reply replaces the list.
        new Handler().postDelayed(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void run() {
                mCurrentPageIndex=1;
                mInspectAdapter=null;
                SearchData();
            }},1000);
    }

    /**
     * 加载数据接口
     */
    @Override
    public void onAppendData() {
        // Appends only when nothing is loading and pages remain. With TotalPageCount 3 and page 1
        // loaded, the page becomes 2 after a second and SearchData fetches it; mHandler appends it
        // because SearchPage is not 1.
        if(mIsLoading){
            return;
        }
        // 加载的分页没到头
        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading=true;

            new Handler().postDelayed(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                @Override
                public void run() {
                    mCurrentPageIndex++;
                    SearchData();
                }},1000);
        }
    }

    /**
     * Each call starts a new thread that runs the GET request; its result reaches mHandler tagged
     * with operate.
     */
    protected void GetInterfaceData(int operate, String url){
        new Thread(new GetRestfulServiceThread(mHandler,operate,url)).start();
    }

    /**
     * Same pattern for a POST request with a body; the reply reaches mHandler under the given
     * operation code.
     */
    protected void PostInterfaceData(int operate, String url, String data){
        new Thread(new PostRestfulServiceThread(mHandler,operate,url,data)).start();
    }
}
