/*
 * Shows a paged list of inspection records fetched from a REST service, with status filter tabs, a
 * user picker and a date-range dialog that narrow the query. SearchData builds the list URL from
 * the active filter tab, mUserName, mStartDate, mEndDate and mCurrentPageIndex, and
 * GetInterfaceData sends it on a new thread together with mHandler and an operate code. mHandler
 * runs on the main looper and matches msg.what against the two operate codes. List responses
 * either create a new adapter or append a page to the current one, then update the paging
 * counters, the footer and the title. Callers set mCurrentPageIndex to 1 and null mInspectAdapter
 * before a new search, so the next response replaces the rows instead of adding to them.
 * mIsLoading gates pull-to-refresh and paging, and mIntent blocks a second child activity until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectRecordTownVillageListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {
    /**
     * Operate code for list requests. It starts at 1 and SearchData bumps it on every page-1
     * search, skipping the user-list code. A response tagged with an older value then matches
     * neither branch of the handler's success path. Example: the first search from onCreate makes
     * it 2. A later new search that would reach 10 moves on to 11.
     */
    int mGetDisasterInspectListOperate = 1;
    /**
     * Fixed operate code for the single user-list request that onCreate sends.
     */
    int mGetWorkInspectUserListOperate = 10;
    /**
     * Progress overlay shared by all searches. onCreate and the user, all-users and date searches
     * show it, and the handler closes it.
     */
    LoadDataProgress mLoadDataProgress = null;
    RefreshListView mInspectListView = null;
    /**
     * A null value means the next list response builds a fresh adapter and sets it on the list,
     * dropping the old rows. A non-null value means the next response appends its page.
     */
    InspectListInfoAdapter mInspectAdapter;
    ListView mUserListView = null;
    /**
     * Stays null until the user-list response arrives. Until then, tapping the user search icon
     * does nothing.
     */
    UserListInfoAdapter mUserListInfoAdapter;
    LinearLayout mInspectFrame;
    LinearLayout mFilterFrame;
    /**
     * While the user picker frame is visible, the inspect list frame and the filter frame are
     * hidden, and the reverse.
     */
    RelativeLayout mUserFrame;
    /**
     * mFootProgressBar and mFootTextView belong to the footer view that onCreate inflates. The
     * handler switches them between "loading" and "no more data".
     */
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    /**
     * The four filter tabs keep their selected state in their tags: "1" marks the active tab and
     * "0" the others. SearchData reads only the last three tabs.
     */
    TextView mAllInspectDataFilter;
    TextView mAlreadyInspectFilter;
    TextView mNoInspectFilter;
    TextView mOutTimeFilter;
    ImageView mSearchUserImage;
    ImageView mSearchDateImage;
    TextView mTitle;
    /**
     * Non-null while a child activity started from this screen is open. Taps that would start
     * another one show a busy toast instead, until onActivityResult sets it back to null.
     */
    private Intent mIntent = null;
    /**
     * mTotalPageCount, mCurrentPageIndex and mTotalRecordCount are overwritten from each list
     * response. mPerPageCount is the page size sent with every request.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true because onCreate sends the first list request at once. The handler clears it,
     * and onReflashData and onAppendData set it again.
     */
    Boolean mIsLoading = true;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * User filter sent with the list request. An empty string asks for all users; otherwise it
     * holds a user's uid.
     */
    String mUserName = "";
    /**
     * onCreate fills mStartDate and mEndDate from DateUtil, and the date dialog's OK replaces them
     * with "yyyy-MM-dd" texts. The dialog cuts the first 10 characters, so both values need at
     * least that many.
     */
    String mStartDate = "";
    String mEndDate = "";
    /**
     * Kept so the dialog's OK handler can dismiss the dialog after a valid range is chosen.
     */
    AlertDialog mSearchTimeDialog;

    /**
     * Bound to the main looper, so the UI updates in handleMessage run on the UI thread even
     * though the requests run on worker threads.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, and msg.obj then carries the error text.
            // This is checked before msg.what, so a failure of either request closes the
            // progress and shows the text, and a failed list request also finishes the refresh.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                if (mGetDisasterInspectListOperate == msg.what) {
                    mInspectListView.reflashComplete();
                    mIsLoading = false;
                }
            } else if (mGetDisasterInspectListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        // The list response carries InspectRecordInfoRows, TotalPageCount,
                        // SearchPage and TotalRecordCount. The rows are read with getString and
                        // then parsed, so this works whether the server sends the array itself or
                        // a string containing it.
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                        List<InspectListInfo> listPut = new ArrayList<InspectListInfo>();
                        // Rows are gathered into listPut and handed to the adapter only after the
                        // loop. A missing key in any row throws into the catch below, and the
                        // whole page is dropped.
                        for (int i = 0; i<jsonArray.length(); i++)
                        {
                            InspectListInfo info=new InspectListInfo();
                            info.id = jsonArray.getJSONObject(i).getString("ID");
                            info.name = jsonArray.getJSONObject(i).getString("Name");
                            info.geono = jsonArray.getJSONObject(i).getString("GNo");
                            info.distince = jsonArray.getJSONObject(i).getDouble("Distance");
                            // Joins the five location fields with no separator between them.
                            info.address = jsonArray.getJSONObject(i).getString("BelongCounty") +
                                    jsonArray.getJSONObject(i).getString("BelongTown") +
                                    jsonArray.getJSONObject(i).getString("BelongVillage") +
                                    jsonArray.getJSONObject(i).getString("GroupName") +
                                    jsonArray.getJSONObject(i).getString("Location");
                            info.inspecttime = jsonArray.getJSONObject(i).getString("ITime");
                            info.endtime = jsonArray.getJSONObject(i).getString("ETime");
                            info.user = jsonArray.getJSONObject(i).getString("DutyRealName");
                            info.mobile = jsonArray.getJSONObject(i).getString("DutyMobile");
                            // Status is chosen in order: an AlreadySign ending in 未指派 gives 0
                            // before AlreadyInspect is checked. Then 已巡检 gives 1 and 已过期 gives -9,
                            // and anything else gives -1. Matching uses endsWith, so a value with
                            // extra text in front still matches.
                            if (jsonArray.getJSONObject(i).getString("AlreadySign").endsWith("未指派")) {
                                info.type = 0;
                            }
                            else if (jsonArray.getJSONObject(i).getString("AlreadyInspect").endsWith("已巡检")) {
                                info.type = 1;
                            }
                            else if (jsonArray.getJSONObject(i).getString("AlreadyInspect").endsWith("已过期")) {
                                info.type = -9;
                            }
                            else {
                                info.type = -1;
                            }
                            listPut.add(info);
                        }
                        // After a page-1 reset, a new adapter is set on the list and the old rows
                        // are gone. On later pages, the rows are appended and notifyDataSetChanged
                        // refreshes the list.
                        if (mInspectAdapter == null) {
                            mInspectAdapter = new InspectListInfoAdapter(listPut);
                            mInspectListView.setAdapter(mInspectAdapter);
                        } else {
                            mInspectAdapter.addNewData(listPut);
                        }
                        mTotalPageCount = jsonObject.getInt("TotalPageCount");
                        // Takes the page index from the server's SearchPage, not from the local
                        // counter. onAppendData then asks for the page after the one actually
                        // returned.
                        mCurrentPageIndex = jsonObject.getInt("SearchPage");
                        mTotalRecordCount = jsonObject.getInt("TotalRecordCount");
                        // Example: with TotalPageCount 3 and SearchPage 3, the footer shows "no
                        // more data" and hides the spinner. onAppendData then also stops asking,
                        // because mTotalPageCount <= mCurrentPageIndex.
                        if (mCurrentPageIndex >= mTotalPageCount) {
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("没有更多的数据");
                        }
                        else {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        }
                        // Title shows loaded rows out of the total. Example: after two pages of 10
                        // out of 57 records, it reads 20/57.
                        mTitle.setText("巡检记录("+String.valueOf(mInspectAdapter.getCount())+"/"+String.valueOf(mTotalRecordCount)+")");
                    } else {
                        Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try, even when parsing failed, so the refresh header finishes and
                // paging is allowed again.
                mInspectListView.reflashComplete();
                mIsLoading = false;
                // Waits one second on a separate thread before closing the progress overlay, so
                // the main thread is not held by the sleep.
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
            else if (mGetWorkInspectUserListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        // The user-list response holds SignUserInfoRows. Every user starts
                        // unselected.
                        JSONArray jsonArray = new JSONObject(msg.obj.toString()).getJSONArray("SignUserInfoRows");
                        List<UserListInfo> listPut = new ArrayList<UserListInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            UserListInfo info = new UserListInfo();
                            info.select = false;
                            info.uid = jsonArray.getJSONObject(i).getString("User");
                            info.name = jsonArray.getJSONObject(i).getString("UName");
                            info.mobile = jsonArray.getJSONObject(i).getString("Mobile");
                            info.unit = jsonArray.getJSONObject(i).getString("Unit");
                            listPut.add(info);
                        }
                        // Always replaces the adapter. The user list is requested only once, from
                        // onCreate, with the dates in force at that time.
                        mUserListInfoAdapter = new UserListInfoAdapter(listPut);
                        mUserListView.setAdapter(mUserListInfoAdapter);
                    } else {
                        Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                } catch (Exception e) {
                    // Also shows JSON parse errors, such as a missing key in a user row.
                    Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Closes the progress overlay whatever the outcome of the user-list request.
                mLoadDataProgress.closeProgress();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden because the layout draws its own title bar in mTitle.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_record_townvillage_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        mTitle=(TextView)findViewById(R.id.textview_title);
        mInspectFrame=(LinearLayout)findViewById(R.id.frame_inspectlist);
        mFilterFrame=(LinearLayout)findViewById(R.id.frame_filter);
        mUserFrame=(RelativeLayout)findViewById(R.id.frame_searchuser);
        mInspectListView = (RefreshListView) findViewById(R.id.listview_alreadyinspectlist);
        mUserListView = (ListView) findViewById(R.id.listview_searchuserlist);
        // The footer is inflated apart from the layout, attached to the list below, and updated by
        // the handler.
        View view=getLayoutInflater().inflate(R.layout.footview_hint,null);
        mFootProgressBar=(ProgressBar)view.findViewById(R.id.listview_footview_progressBar);
        mFootTextView=(TextView)view.findViewById(R.id.listview_footview_textview);
        mSearchUserImage=(ImageView)findViewById(R.id.imageview_searchuser);
        mSearchDateImage=(ImageView)findViewById(R.id.imageview_searchdate);
        mAllInspectDataFilter=(TextView)findViewById(R.id.textview_allfilter);
        mNoInspectFilter=(TextView)findViewById(R.id.textview_nofilter);
        mAlreadyInspectFilter =(TextView)findViewById(R.id.textview_alreadyfilter);
        mOutTimeFilter =(TextView)findViewById(R.id.textview_outtimefilter);
        // Registers this activity, so the list calls onReflashData on pull-down and onAppendData
        // for the next page.
        mInspectListView.setIReflashListener(this);
        mLoadDataProgress = new LoadDataProgress(this, this);
        // Stays visible until the first list response is handled; it then closes after the
        // handler's one-second delay.
        mLoadDataProgress.showProgress();
        mInspectListView.addFooterView(view);
        // With these initial tags, the already-inspected tab is active, so the first search sends
        // filter "1".
        mAllInspectDataFilter.setTag("0");
        mAlreadyInspectFilter.setTag("1");
        mNoInspectFilter.setTag("0");
        mOutTimeFilter.setTag("0");
        // Holders of the 村级界面 right are fixed to their own UID and get no user search icon.
        // Everyone else starts with an empty user filter, which means all users, and can pick a
        // user.
        if (!(UserRight.HaveRight(UserRight.RightName.村级界面))) {
            mSearchUserImage.setVisibility(View.VISIBLE);
            mUserName = "";
        }
        else {
            mSearchUserImage.setVisibility(View.GONE);
            mUserName = ConstantDefine._loginUserInfo.UID;
        }
        Button btnClose = (Button) findViewById(R.id.button_close);
        // Close acts as Cancel while the user picker is open and finishes the activity otherwise.
        // onKeyDown sends the back key through this same button.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserFrame.getVisibility()==View.VISIBLE) {
                    Button btnCancel= (Button)findViewById(R.id.button_cancel);
                    btnCancel.callOnClick();
                }
                else {
                    finish();
                }
            }
        });
        // Each filter tab paints itself as filled, resets the others' backgrounds and tags, and
        // starts a page-1 search. These tab searches show no progress overlay. The all tab's tag
        // is never read by SearchData, so it sends an empty filter.
        mAllInspectDataFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllInspectDataFilter.setTag("1");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("0");
                mCurrentPageIndex = 1;
                mInspectAdapter = null;
                SearchData();
            }
        });
        // SearchData maps this tab to filter "1".
        mAlreadyInspectFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("1");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("0");
                mCurrentPageIndex = 1;
                mInspectAdapter = null;
                SearchData();
            }
        });
        // SearchData maps this tab to filter "2".
        mNoInspectFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("1");
                mOutTimeFilter.setTag("0");
                mCurrentPageIndex = 1;
                mInspectAdapter = null;
                SearchData();
            }
        });
        // SearchData maps this tab to filter "3".
        mOutTimeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllInspectDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mNoInspectFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mOutTimeFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));
                mAllInspectDataFilter.setTag("0");
                mAlreadyInspectFilter.setTag("0");
                mNoInspectFilter.setTag("0");
                mOutTimeFilter.setTag("1");
                mCurrentPageIndex = 1;
                mInspectAdapter = null;
                SearchData();
            }
        });
        // Opens the user picker with every previous selection cleared, and hides the list, the
        // filters and both search icons. It does nothing until the user list has loaded.
        mSearchUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mUserListInfoAdapter == null) {
                    return;
                }
                for(int i=0;i<mUserListInfoAdapter.getCount();i++) {
                    UserListInfo info=(UserListInfo)mUserListInfoAdapter.getItem(i);
                    info.select=false;
                }
                mUserListInfoAdapter.notifyDataSetChanged();
                mUserFrame.setVisibility(View.VISIBLE);
                mInspectFrame.setVisibility(View.GONE);
                mFilterFrame.setVisibility(View.GONE);
                mSearchDateImage.setVisibility(View.GONE);
                mSearchUserImage.setVisibility(View.GONE);
            }
        });
        Button btnCancel = (Button) findViewById(R.id.button_cancel);
        // Cancel only restores the frames. mUserName stays as it was and no new search is sent.
        // The user search icon comes back only for users without the 村级界面 right.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserFrame.setVisibility(View.GONE);
                mInspectFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);
                mSearchDateImage.setVisibility(View.VISIBLE);
                if (!(UserRight.HaveRight(UserRight.RightName.村级界面))) {
                    mSearchUserImage.setVisibility(View.VISIBLE);
                }
            }
        });
        Button btnOk = (Button) findViewById(R.id.button_ok);
        // OK takes the first selected user as the filter and starts a page-1 search. If no user is
        // selected, a toast asks for one and the picker stays open. The adapter is non-null here
        // because the picker opens only after the user list has loaded.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for(int i=0;i<mUserListInfoAdapter.getCount();i++) {
                    UserListInfo info=(UserListInfo)mUserListInfoAdapter.getItem(i);
                    if (info.select) {
                        mUserName=info.uid;
                        mUserFrame.setVisibility(View.GONE);
                        mInspectFrame.setVisibility(View.VISIBLE);
                        mFilterFrame.setVisibility(View.VISIBLE);
                        mSearchDateImage.setVisibility(View.VISIBLE);
                        if (!(UserRight.HaveRight(UserRight.RightName.村级界面))) {
                            mSearchUserImage.setVisibility(View.VISIBLE);
                        }
                        mLoadDataProgress.showProgress();
                        mCurrentPageIndex = 1;
                        mInspectAdapter = null;
                        SearchData();
                        return;
                    }
                }
                Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, "请选择巡检人员", Toast.LENGTH_LONG).show();
            }
        });
        Button btnAll = (Button) findViewById(R.id.button_all);
        // All clears the user filter to the empty string and searches page 1 for every user.
        btnAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mUserName="";
                mUserFrame.setVisibility(View.GONE);
                mInspectFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);
                mSearchDateImage.setVisibility(View.VISIBLE);
                if (!(UserRight.HaveRight(UserRight.RightName.村级界面))) {
                    mSearchUserImage.setVisibility(View.VISIBLE);
                }
                mLoadDataProgress.showProgress();
                mCurrentPageIndex=1;
                mInspectAdapter=null;
                SearchData();
            }
        });
        // Single selection: every flag is cleared and then the tapped row is set. l is used as the
        // index because the adapter's getItemId returns the position.
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for(int j=0;j<mUserListInfoAdapter.getCount();j++) {
                    UserListInfo info=(UserListInfo)mUserListInfoAdapter.getItem(j);
                    info.select=false;
                }
                UserListInfo info=(UserListInfo)mUserListInfoAdapter.getItem((int)l);
                info.select=true;
                mUserListInfoAdapter.notifyDataSetChanged();
            }
        });
        // Builds a new date dialog on each tap. Its start and end buttons are pre-filled with the
        // first 10 characters of the current range.
        mSearchDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectRecordTownVillageListActivity.this);
                final View dialogView = View.inflate(DisasterInspectRecordTownVillageListActivity.this, R.layout.dialog_statistics_time_select, null);
                ((Button)dialogView.findViewById(R.id.button_startdate)).setText(mStartDate.substring(0, 10));
                ((Button)dialogView.findViewById(R.id.button_enddate)).setText(mEndDate.substring(0,10));
                // Each preset button writes both dates into the dialog and then clicks OK. Presets
                // therefore go through the same check and search as dates picked by hand. This one
                // is today to today.
                Button btnSelectDate1 = (Button) dialogView.findViewById(R.id.button_date1);
                btnSelectDate1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // Yesterday to yesterday.
                Button btnSelectDate2 = (Button) dialogView.findViewById(R.id.button_date2);
                btnSelectDate2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // The day before yesterday, for both start and end.
                Button btnSelectDate3 = (Button) dialogView.findViewById(R.id.button_date3);
                btnSelectDate3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // From the first day of the current month ("yyyy-MM" plus "-01") to today.
                Button btnSelectDate4 = (Button) dialogView.findViewById(R.id.button_date4);
                btnSelectDate4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,7) + "-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // The last 30 days, from DateUtil.AddDay with -30 to today.
                Button btnSelectDate5 = (Button) dialogView.findViewById(R.id.button_date5);
                btnSelectDate5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -30).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // The whole previous month. GetMonthLastDay gets the year and month parsed from
                // AddMonth's result, and its day count becomes the end day, zero-padded below 10.
                // Example: a 28-day month gives an end of "yyyy-MM-28".
                Button btnSelectDate6 = (Button) dialogView.findViewById(R.id.button_date6);
                btnSelectDate6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String lastMonth = DateUtil.AddMonth(DateUtil.GetCurrentTime(), -1);
                        int lastDayInt = DateUtil.GetMonthLastDay(Integer.valueOf(lastMonth.substring(0, 4)), Integer.valueOf(lastMonth.substring(5, 7)));
                        String lastDayStr = String.valueOf(lastDayInt);
                        if (lastDayInt<10) {
                            lastDayStr = "0" + lastDayStr;
                        }
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(lastMonth.substring(0,7)+"-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(lastMonth.substring(0,7)+"-"+lastDayStr);
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // From the first of January of the current year to today.
                Button btnSelectDate7 = (Button) dialogView.findViewById(R.id.button_date7);
                btnSelectDate7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,4)+"-01-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // The last 183 days, up to today.
                Button btnSelectDate8 = (Button) dialogView.findViewById(R.id.button_date8);
                btnSelectDate8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -183).substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                // The whole previous calendar year, from the first of January to the thirty-first
                // of December.
                Button btnSelectDate9 = (Button) dialogView.findViewById(R.id.button_date9);
                btnSelectDate9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String lastYear = DateUtil.AddYear(DateUtil.GetCurrentTime(), -1);
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(lastYear.substring(0,4)+"-01-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(lastYear.substring(0,4)+"-12-31");
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                Button btnDateOK = (Button) dialogView.findViewById(R.id.button_dateok);
                // OK compares the start at 00:00:00 with the end at 23:59:59, and rejects the
                // range when DateUtil.CompareDate returns true. A valid range is stored, the
                // dialog closes, and a page-1 search runs with the progress overlay. If an
                // exception is thrown before dismiss, the dialog stays open and the overlay is
                // closed.
                btnDateOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            String tmpStartDate = ((Button)dialogView.findViewById(R.id.button_startdate)).getText().toString();
                            String tmpEndDate = ((Button)dialogView.findViewById(R.id.button_enddate)).getText().toString();
                            if (DateUtil.CompareDate(tmpStartDate + " 00:00:00", tmpEndDate + " 23:59:59")) {
                                Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mStartDate=tmpStartDate;
                            mEndDate=tmpEndDate;
                            mSearchTimeDialog.dismiss();
                            mLoadDataProgress.showProgress();
                            mCurrentPageIndex = 1;
                            mInspectAdapter = null;
                            SearchData();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });
                Button btnStartDate = (Button) dialogView.findViewById(R.id.button_startdate);
                // Opens a date picker on the date shown on the button, which must read
                // "yyyy-MM-dd". DatePickerDialog counts months from zero, so the month is lowered
                // by one here and raised by one in the listener. Month and day are zero-padded:
                // picker month 2, day 5 gives "yyyy-03-05".
                btnStartDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String strNewDate = String.valueOf(year)+"-";
                                if ((month+1)<10){
                                    strNewDate = strNewDate + "0"+String.valueOf(month + 1)+"-";
                                }
                                else
                                {
                                    strNewDate = strNewDate + String.valueOf(month + 1)+"-";
                                }
                                if (dayOfMonth<10){
                                    strNewDate = strNewDate + "0"+String.valueOf(dayOfMonth);
                                }
                                else {
                                    strNewDate = strNewDate + String.valueOf(dayOfMonth);
                                }
                                ((Button)dialogView.findViewById(R.id.button_startdate)).setText(strNewDate);
                            }
                        };
                        String strNowDate = ((Button)dialogView.findViewById(R.id.button_startdate)).getText().toString();
                        DatePickerDialog mDatePickerDialog = new DatePickerDialog(DisasterInspectRecordTownVillageListActivity.this,
                                android.app.AlertDialog.THEME_HOLO_LIGHT, listener, Integer.valueOf(strNowDate.substring(0, 4)), Integer.valueOf(strNowDate.substring(5, 7)) - 1, Integer.valueOf(strNowDate.substring(8, 10)));
                        mDatePickerDialog.show();
                    }
                });
                Button btnEndDate = (Button) dialogView.findViewById(R.id.button_enddate);
                // Same as the start-date picker, but reads and writes the end-date button.
                btnEndDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                String strNewDate = String.valueOf(year)+"-";
                                if ((month+1)<10){
                                    strNewDate = strNewDate + "0"+String.valueOf(month + 1)+"-";
                                }
                                else
                                {
                                    strNewDate = strNewDate + String.valueOf(month + 1)+"-";
                                }
                                if (dayOfMonth<10){
                                    strNewDate = strNewDate + "0"+String.valueOf(dayOfMonth);
                                }
                                else {
                                    strNewDate = strNewDate + String.valueOf(dayOfMonth);
                                }
                                ((Button)dialogView.findViewById(R.id.button_enddate)).setText(strNewDate);
                            }
                        };
                        String strNowDate = ((Button)dialogView.findViewById(R.id.button_enddate)).getText().toString();
                        DatePickerDialog mDatePickerDialog = new DatePickerDialog(DisasterInspectRecordTownVillageListActivity.this,
                                android.app.AlertDialog.THEME_HOLO_LIGHT, listener, Integer.valueOf(strNowDate.substring(0, 4)), Integer.valueOf(strNowDate.substring(5, 7)) - 1, Integer.valueOf(strNowDate.substring(8, 10)));
                        mDatePickerDialog.show();
                    }
                });
                builder.setView(dialogView);
                // builder.show returns the dialog, which is stored so that OK can dismiss it.
                mSearchTimeDialog = builder.show();
            }
        });
        // Only rows with type 1 (inspected) open the detail screen. Header and footer rows report
        // a negative id and are ignored. l is used rather than i because i counts any header
        // views, while l is the adapter index.
        mInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (l < 0 || mInspectAdapter == null) {
                    return;
                }
                if (((InspectListInfo)(mInspectAdapter.getItem((int)l))).type != 1) {
                    return;
                }
                // The record id goes to the detail screen as "pid". Request code 100 comes back to
                // onActivityResult, which clears mIntent.
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(DisasterInspectRecordTownVillageListActivity.this, BrowseDisasterInspectInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", ((InspectListInfo) (mInspectAdapter.getItem((int) l))).id);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Default range: the end is the current time and the start is six months earlier. Page 1
        // is requested before the user list.
        mEndDate = DateUtil.GetCurrentTime();
        mStartDate = DateUtil.AddMonth(mEndDate,-6);
        mCurrentPageIndex=1;
        SearchData();
        // The user list is requested once with the default range. Later date changes do not reload
        // it.
        this.GetInterfaceData(mGetWorkInspectUserListOperate, String.format(ConstantDefine.GETHISTORYWORKDISASTERINSPECTUSERLIST_FUNC_URL,
                CommonFunction.EncryptLoginID(), "", mStartDate, mEndDate));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mInspectAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button btnClose = (Button) findViewById(R.id.button_close);
            btnClose.callOnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the filter code from the tab tags, checked in the order already, no, out-of-time.
     * With none of these tabs active, for example the all tab, the filter is empty. Callers set
     * mCurrentPageIndex, and null mInspectAdapter for page 1, before calling.
     */
    private void SearchData() {
        String filter="";
        if (mAlreadyInspectFilter.getTag().toString().equals("1")) {
            filter = "1";
        }
        else if (mNoInspectFilter.getTag().toString().equals("1")) {
            filter = "2";
        }
        else if (mOutTimeFilter.getTag().toString().equals("1")) {
            filter = "3";
        }
        // Page 1 starts a new search, which takes a fresh operate code so that responses of
        // earlier searches no longer match and are ignored.
        if (mCurrentPageIndex == 1) {
            mGetDisasterInspectListOperate++;
            if (mGetDisasterInspectListOperate == mGetWorkInspectUserListOperate) {
                mGetDisasterInspectListOperate++;
            }
        }
        // The arguments must follow the placeholder order of the URL constant: encrypted login id,
        // two empty strings, user, filter, start, end, page, page size.
        this.GetInterfaceData(mGetDisasterInspectListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "",
                mUserName, filter, mStartDate, mEndDate, mCurrentPageIndex, mPerPageCount));

    }

    @Override
    public void onReflashData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex=1;
                mInspectAdapter=null;
                SearchData();
            }
        }, 1000);
    }

    @Override
    public void onAppendData() {
        if (mIsLoading) {
            return;
        }
        if (mTotalPageCount <= mCurrentPageIndex) {
            return;
        }
        mIsLoading = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Incremented inside the delayed runnable. The handler later overwrites it with
                // the server's SearchPage.
                mCurrentPageIndex++;
                SearchData();
            }
        }, 1000);
    }

    protected void GetInterfaceData(int operate, String url) {
        // Each call starts its own thread with no way to cancel it, so responses may arrive in any
        // order. The handler's operate-code check exists for this reason.
        Thread thread = new Thread(new GetRestfulServiceThread(this.mHandler, operate, url));
        thread.start();
    }

    protected void PostInterfaceData(int operate, String url, String data) {
        // Same as GetInterfaceData, but passes a request body to the POST runnable.
        Thread thread = new Thread(new PostRestfulServiceThread(this.mHandler, operate, url, data));
        thread.start();
    }

    /**
     * One list row as parsed by the handler. type is set only from the status fields, with the
     * values listed beside it.
     */
    public class InspectListInfo {
        public String id = "";  //ID
        public String geono = ""; //巡检点编号
        public String name = "";    //巡检点名称
        public String address = "";    //地址
        public String inspecttime = ""; //巡检时间
        public String endtime = ""; //限期
        public double distince = 0; //距离
        public String user = "";    //巡检人
        public String mobile = "";    //手机号码
        public int type = 0;  //0=未指派、1=已巡检、-1=未巡检、-9=已过期
    }

    private class InspectListInfoAdapter extends BaseAdapter {
        /**
         * Keeps the list it is given rather than a copy, so addNewData grows that same list.
         */
        private List<InspectListInfo> mData = new ArrayList<>();

        public InspectListInfoAdapter(List<InspectListInfo> mData) {
            this.mData = mData;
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
            // Ids equal positions; the click listeners use the id as the index into mData.
            return i;
        }

        public void addNewData(List<InspectListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches pid, then refreshes the list.
         */
        public void removeItem(String pid)
        {
            for(int i=0;i<mData.size();i++) {
                if (mData.get(i).id.equals(pid)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final InspectListInfo info = mData.get(i);
            view = View.inflate(DisasterInspectRecordTownVillageListActivity.this, R.layout.item_disaster_inspect_record_detail, null);
            if (info.geono.substring(6,8).equals("00")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("01")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("02")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("03")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("04")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("05")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:"+info.name);
            }
            else if (info.geono.substring(6,8).equals("06")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:"+info.name);
            }
            else {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:"+info.name);
            }
            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                // Tapping the type icon opens a position screen for this geono. Code "51" at
                // characters 6 and 7 goes to CutslopePositionActivity, and any other code goes to
                // DisasterPositionActivity. mIntent is cleared again if starting fails.
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        try {
                            if (info.geono.substring(6,8).equals("51")) {
                                mIntent = new Intent(DisasterInspectRecordTownVillageListActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                            else {
                                mIntent = new Intent(DisasterInspectRecordTownVillageListActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        }
                        catch (Exception e) {
                            mIntent=null;
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DisasterInspectRecordTownVillageListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            // Only inspected rows show the click arrow, the work info block, the distance and the
            // efficiency. The other types show the deadline instead of the inspection time.
            if (info.type==1) {
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.VISIBLE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadyinspectpeople));
                // Below 1000, the distance is shown in whole meters, truncated: 856.7 becomes
                // "856m". From 1000 up it is shown in kilometers with two decimals: 1234 becomes
                // "1.23km".
                if (info.distince < 1000) {
                    ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int) info.distince) + "m");
                }
                else {
                    DecimalFormat format = new DecimalFormat("0.00");
                    ((TextView)view.findViewById(R.id.textview_distance)).setText(format.format(info.distince / 1000) + "km");
                }
                // DateUtil.CutTime's result is shown as minutes below 60, as whole hours below
                // 1440, and as whole days otherwise, each by integer division. Example: 90 gives 1
                // hour and 3000 gives 2 days. The time text after this needs at least "yyyy-MM-dd
                // HH:mm", 16 characters.
                long efficiency = DateUtil.CutTime(info.endtime,info.inspecttime);
                if (efficiency<60) {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(efficiency)+"分钟");
                }
                else if (efficiency<1440 ) {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(efficiency/60)+"小时");
                }
                else {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(efficiency/60/24)+"天");
                }
                ((TextView)view.findViewById(R.id.textview_inspecttimetext)).setText("巡检时间:");
                ((TextView)view.findViewById(R.id.textview_inspecttime)).setText(info.inspecttime.substring(0,4)+"年"+info.inspecttime.substring(5,7)+"月"+info.inspecttime.substring(8,10)+"日 "+info.inspecttime.substring(11,16));
                ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent phoneIntent = new  Intent("android.intent.action.DIAL");
                        phoneIntent.setData(Uri.parse("tel:" + info.mobile));
                        startActivity(phoneIntent);
                    }
                });
            }
            else if (info.type==-1) {
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadyinspectsignpeople));
                ((TextView)view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView)view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));
                ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent phoneIntent = new  Intent("android.intent.action.DIAL");
                        phoneIntent.setData(Uri.parse("tel:" + info.mobile));
                        startActivity(phoneIntent);
                    }
                });
            }
            else if (info.type==0) {
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.GONE);
                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.noinspectsigpeople));
                ((TextView)view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView)view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));
                ((TextView)view.findViewById(R.id.textview_userinfo)).setText("未分派");
            }
            else {
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.inspectouttime));
                ((TextView)view.findViewById(R.id.textview_inspecttimetext)).setText("巡检期限:");
                ((TextView)view.findViewById(R.id.textview_inspecttime)).setText(info.endtime.substring(0,4)+"年"+info.endtime.substring(5,7)+"月"+info.endtime.substring(8,10)+"日 "+info.endtime.substring(11,16));
                ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user+"    "+info.mobile);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent phoneIntent = new  Intent("android.intent.action.DIAL");
                        phoneIntent.setData(Uri.parse("tel:" + info.mobile));
                        startActivity(phoneIntent);
                    }
                });
            }
            return view;
        }
    }

    /**
     * One entry of the user picker. select is a screen-only flag, reset each time the picker
     * opens.
     */
    public class UserListInfo {
        public String uid = "";//用户ID
        public String name = "";//姓名
        public String mobile = "";//手机号码
        public String unit = "";//单位
        public boolean select = false;
    }

    /**
     * Serves the user picker. Like the record adapter, it returns positions as ids and inflates a
     * new view for each row.
     */
    private class UserListInfoAdapter extends BaseAdapter {
        private List<UserListInfo> mData = new ArrayList<>();

        public UserListInfoAdapter(List<UserListInfo> mData) {
            this.mData = mData;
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

        public void addNewData(List<UserListInfo> newData) {
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The selection lives in the model rather than in the view, so it survives rows being
            // re-inflated when notifyDataSetChanged runs.
            final UserListInfo userListInfo = mData.get(i);
            view = View.inflate(DisasterInspectRecordTownVillageListActivity.this, R.layout.item_searchuserlist, null);
            if (userListInfo.select) {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            }
            else {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.usernoselect));
            }
            ((TextView)view.findViewById(R.id.textview_name)).setText(userListInfo.name);
            ((TextView)view.findViewById(R.id.textview_mobile)).setText(userListInfo.mobile);
            ((TextView)view.findViewById(R.id.textview_unit)).setText(userListInfo.unit);
            return view;
        }
    }
}
