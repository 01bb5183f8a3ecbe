/*
 * Shows the records of one notification task as a paged list, filtered by status and optionally by
 * one assigned user, and lets rows open a detail screen, a hazard map or the phone dialer.
 * onCreate reads the tid, rid and uid extras, wires the filter and user-picker controls, and
 * starts two background GET requests: the first page of records and the users for the picker. Each
 * request carries an operation code, and mHandler gets the reply on the main thread, turns the
 * JSON into NotifyListInfo or UserListInfo objects, and then creates or extends the adapters.
 * Every filter or user change sets mCurrentPageIndex to 1 and nulls mNotifyAdapter so the next
 * reply replaces the list. Pull-to-refresh and scroll-to-end go through onReflashData and
 * onAppendData, and both are gated by mIsLoading. mIntent is shared by every click path that
 * starts a child activity and blocks a second launch until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import app.com.getting.gt.online.util.DateUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements RefreshListView.IReflashListener so the record list calls onReflashData on pull-down
 * and onAppendData when more rows are wanted; both callbacks share the paging fields with
 * mHandler.
 */
public class NotifyRecordForTaskListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {
    /**
     * Operation codes passed with each background request and returned as Message.what, so
     * mHandler can tell a record-page reply (1) from a user-list reply (10); the two values must
     * stay different.
     */
    int mGetHouseNotifyListOperate = 1;
    int mGetWorkNotifyUserListOperate = 10;

    /**
     * Blocking progress indicator, shown at start and on user-filter changes; mHandler closes it
     * after a record reply or on any error reply.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Intent of the child activity being launched; while non-null, further row or icon taps only
     * show a busy toast until onActivityResult resets it.
     */
    private Intent mIntent = null;

    TextView mTitle;
    LinearLayout mNotifyFrame;
    LinearLayout mFilterFrame;
    RelativeLayout mUserFrame;
    /**
     * Paging state. mCurrentPageIndex is 1-based, is sent with each record request, and is then
     * overwritten by the server's SearchPage. mTotalPageCount and mTotalRecordCount come from the
     * same reply and drive the footer text, the title count and whether onAppendData fetches more.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true, so pull and append callbacks are ignored until the first record reply, success
     * or failure, sets it false in mHandler.
     */
    Boolean mIsLoading = true;

    RefreshListView mNotifyListView = null;
    ListView mUserListView = null;
    /**
     * A null mNotifyAdapter tells mHandler that the next record reply must build a new adapter and
     * replace the list, rather than append to it.
     */
    NotifyListInfoAdapter mNotifyAdapter;
    UserListInfoAdapter mUserListInfoAdapter;
    TextView mFootTextView;
    ProgressBar mFootProgressBar;
    TextView mSearchRealName;
    ImageView mSearchUserImage;

    TextView mAllNotifyDataFilter;
    TextView mAlreadyNotifyFilter;
    TextView mNoNotifyFilter;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    /**
     * Filters sent with every record request: mUserName holds a user uid, and empty means all
     * users; mNotifyTaskID and mRID come from the tid and rid extras and are also used for the
     * user-list request.
     */
    String mUserName = "";
    String mRID = "";
    String mNotifyTaskID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar; the layout carries its own title text and close button.
        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_record_fortask_list);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older devices
        // keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)this.findViewById(R.id.textview_title);
        mNotifyFrame = (LinearLayout)this.findViewById(R.id.frame_notifylist);
        mFilterFrame = (LinearLayout)this.findViewById(R.id.frame_filter);
        mUserFrame = (RelativeLayout)this.findViewById(R.id.frame_searchuser);
        mNotifyListView = (RefreshListView)this.findViewById(R.id.listview_alreadynotifylist);
        mUserListView = (ListView)this.findViewById(R.id.listview_searchuserlist);

        // The footer is a separately inflated view with a progress bar and hint text; mHandler
        // switches it between the loading hint and the no-more-data hint after each page.
        LayoutInflater layoutInflater = getLayoutInflater();
        View footView = layoutInflater.inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)footView.findViewById(R.id.listview_footview_textview);

        mSearchUserImage = (ImageView)this.findViewById(R.id.imageview_searchuser);
        mSearchRealName = (TextView)this.findViewById(R.id.textview_searchuser);
        mAllNotifyDataFilter = (TextView)this.findViewById(R.id.textview_allfilter);
        mNoNotifyFilter = (TextView)this.findViewById(R.id.textview_nofilter);
        mAlreadyNotifyFilter = (TextView)this.findViewById(R.id.textview_alreadyfilter);

        // Once registered, pull and append gestures reach onReflashData and onAppendData, which
        // stay inert while mIsLoading is true.
        mNotifyListView.setIReflashListener(this);
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // With the footer added, the list wraps the adapter, and footer taps reach the item
        // listener with id -1, which the record click listener filters out.
        mNotifyListView.addFooterView(footView);

        // A tag of "1" marks the active status filter, and SearchData reads only the already and
        // no tags. This start state selects the already-notified filter, so the first request
        // sends alreadyNotify=yes.
        mAllNotifyDataFilter.setTag("0");
        mAlreadyNotifyFilter.setTag("1");
        mNoNotifyFilter.setTag("0");

        // The tid, rid and uid extras seed the task, rid and user filters; a uid extra therefore
        // narrows the first search to that user.
        Intent localIntent = getIntent();
        mNotifyTaskID = localIntent.getStringExtra("tid");
        mRID = localIntent.getStringExtra("rid");
        mUserName = localIntent.getStringExtra("uid");

        Button mCloseButton = (Button)this.findViewById(R.id.button_close);

        // Close works as a two-level back: while the user picker is open it triggers the cancel
        // button to return to the records, and otherwise it finishes the activity. onKeyDown
        // routes the back key here so both act the same.
        mCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUserFrame.getVisibility() == View.VISIBLE) {
                    //返回用户选择页开上级目录页
                    Button mButtonCancel = (Button)findViewById(R.id.button_cancel);

                    mButtonCancel.callOnClick();
                }
                else {
                    finish();
                }
            }

        });

        // Each of the three filter buttons repaints the segmented control, moves the "1" tag to
        // itself and restarts from page 1 with a null adapter, so the next reply replaces the list
        // instead of appending to it.
        mAllNotifyDataFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mAlreadyNotifyFilter.setBackground(null);
                mNoNotifyFilter.setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.shape_right_ellipseborder));

                // SearchData never reads the all filter's own tag; setting the other two to "0" is
                // what makes the request send an empty alreadyNotify value.
                mAllNotifyDataFilter.setTag("1");
                mAlreadyNotifyFilter.setTag("0");
                mNoNotifyFilter.setTag("0");

                mCurrentPageIndex = 1;

                mNotifyAdapter = null;

                SearchData();
            }

        });

        mAlreadyNotifyFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyNotifyFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mNoNotifyFilter.setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.shape_right_ellipseborder));

                mAllNotifyDataFilter.setTag("0");
                mAlreadyNotifyFilter.setTag("1");
                mNoNotifyFilter.setTag("0");

                mCurrentPageIndex = 1;

                mNotifyAdapter = null;

                SearchData();
            }

        });

        mNoNotifyFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyNotifyFilter.setBackground(null);
                mNoNotifyFilter.setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.shape_right_ellipseborder_fill));

                mAllNotifyDataFilter.setTag("0");
                mAlreadyNotifyFilter.setTag("0");
                mNoNotifyFilter.setTag("1");

                mCurrentPageIndex = 1;

                mNotifyAdapter = null;

                SearchData();
            }

        });

        mSearchRealName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the selected user's name behaves like tapping the search icon.
                mSearchUserImage.callOnClick();
            }

        });

        mSearchUserImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker cannot open until the user-list reply has created the adapter, so
                // taps before that are ignored.
                if (mUserListInfoAdapter == null) {
                    return;
                }

                // Clears any earlier tick so the picker always opens with nothing selected; the
                // current mUserName filter is not shown there.
                for (int i = 0; i < mUserListInfoAdapter.getCount(); i++) {
                    ((UserListInfo) mUserListInfoAdapter.getItem(i)).select = false;
                }

                mUserListInfoAdapter.notifyDataSetChanged();

                // Swaps the record view for the picker: the picker frame is shown, and the
                // records, filters and user controls are hidden. Cancel, OK and all restore the
                // opposite state.
                mUserFrame.setVisibility(View.VISIBLE);
                mNotifyFrame.setVisibility(View.GONE);
                mFilterFrame.setVisibility(View.GONE);

                mSearchUserImage.setVisibility(View.GONE);
                mSearchRealName.setVisibility(View.GONE);
            }

        });

        Button mButtonCancel = (Button)this.findViewById(R.id.button_cancel);

        // Cancel only restores the record view; mUserName and the loaded records stay as they
        // were.
        mButtonCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUserFrame.setVisibility(View.GONE);
                mNotifyFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);

                mSearchUserImage.setVisibility(View.VISIBLE);
                mSearchRealName.setVisibility(View.VISIBLE);
            }

        });

        Button mButtonOK = (Button)this.findViewById(R.id.button_ok);

        // OK applies the ticked user (the item listener allows only one), stores its uid as the
        // filter, shows its name and reloads from page 1. With no user ticked it shows a toast
        // asking for a choice and stays in the picker.
        mButtonOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                for (int i = 0; i < mUserListInfoAdapter.getCount(); i++) {
                    UserListInfo info = (UserListInfo) mUserListInfoAdapter.getItem(i);

                    if (info.select == true) {
                        mUserName = info.uid;
                        mUserFrame.setVisibility(View.GONE);
                        mNotifyFrame.setVisibility(View.VISIBLE);
                        mFilterFrame.setVisibility(View.VISIBLE);

                        mSearchUserImage.setVisibility(View.VISIBLE);
                        mSearchRealName.setVisibility(View.VISIBLE);

                        mSearchRealName.setText(info.name);

                        mLoadDataProgress.showProgress();

                        mCurrentPageIndex = 1;

                        mNotifyAdapter = null;

                        SearchData();

                        // Returns right after the first match, so the toast below is reached only
                        // when nothing is ticked.
                        return;
                    }
                }

                Toast.makeText(NotifyRecordForTaskListActivity.this, "请选择入户人员", Toast.LENGTH_LONG).show();
            }

        });

        Button mButtonAll = (Button)this.findViewById(R.id.button_all);

        mButtonAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // All clears the user filter, so the next request sends an empty user parameter
                // and lists records for every user.
                mUserName = "";
                mUserFrame.setVisibility(View.GONE);
                mNotifyFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);

                mSearchUserImage.setVisibility(View.VISIBLE);
                mSearchRealName.setVisibility(View.VISIBLE);

                mSearchRealName.setText("");

                mLoadDataProgress.showProgress();

                mCurrentPageIndex = 1;

                mNotifyAdapter = null;

                SearchData();
            }

        });

        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every row is unticked before the tapped one is ticked.
                // getItemId returns the row index, so id serves as the list index here.
                for (int i = 0; i < mUserListInfoAdapter.getCount(); i++) {
                    ((UserListInfo) mUserListInfoAdapter.getItem(i)).select = false;
                }

                ((UserListInfo) mUserListInfoAdapter.getItem((int) id)).select = true;

                mUserListInfoAdapter.notifyDataSetChanged();
            }
        });

        // Opens the detail screen for a record, passing its id as pid, with request code 100.
        mNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Footer and other rows added by the list itself report a negative id and are
                // ignored; id is used instead of position because position also counts such added
                // rows.
                if (id < 0) {
                    return;
                }

                NotifyListInfo tempInfo = (NotifyListInfo) mNotifyAdapter.getItem((int)id);

                // Only notified records (type 1) have a detail screen; unassigned (0) and
                // assigned-but-unvisited (-1) rows do nothing.
                if (tempInfo.type != 1) {
                    return;
                }

                // While a child activity started from this screen has not returned, the tap only
                // shows a server-busy toast.
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(NotifyRecordForTaskListActivity.this, BrowseNotifyInfoActivity.class);

                        Bundle bundle = new Bundle();

                        bundle.putString("pid", ((NotifyListInfo) mNotifyAdapter.getItem((int)id)).id);

                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent, 100);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(NotifyRecordForTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Page numbering is 1-based: the first request and every reset use 1, and onAppendData
        // counts up from there.
        mCurrentPageIndex = 1;

        // The two requests run in parallel, and their replies may arrive in either order because
        // mHandler routes them by operation code. The user-list request passes an empty final
        // parameter.
        SearchData();
        //获取用户列表
        GetInterfaceData(mGetWorkNotifyUserListOperate, String.format(ConstantDefine.GETHISTORYWORKNOTIFYUSERLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mNotifyTaskID, mRID, ""));
    }

    /**
     * Every child activity uses request code 100, and no result data is read; returning only
     * releases the mIntent guard so another row or icon can be opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;   //清空
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAppFunction = null;
        mGuideToMap = null;

        mNotifyAdapter = null;

        mAppFunction = null;
        mGuideToMap = null;
    }

    /**
     * Back is consumed and sent through the close button, so it first closes the picker and
     * finishes the activity only from the record view.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button mCloseButton = (Button)this.findViewById(R.id.button_close);

            mCloseButton.callOnClick();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Builds the record request from the current filters and page. alreadyNotify is "yes" when the
     * already tag is "1", "no" when the no tag is "1", and empty otherwise. Example: with the no
     * filter active, an empty user and page 3, the request asks for alreadyNotify=no, all users,
     * page 3 of 10 rows. Callers decide replace or append by nulling mNotifyAdapter first.
     */
    private void SearchData() {
        String alreadyNotify = "";

        if (mAlreadyNotifyFilter.getTag().toString().equals("1")) {
            alreadyNotify = "yes";
        }
        else if (mNoNotifyFilter.getTag().toString().equals("1")){
            alreadyNotify = "no";
        }

        GetInterfaceData(mGetHouseNotifyListOperate, String.format(ConstantDefine.GETNOTIFYRECORDINFOLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mNotifyTaskID, mRID, mUserName, alreadyNotify, "", "", mCurrentPageIndex, mPerPageCount));
    }

    /**
     * Pull-to-refresh is ignored while a request is outstanding. Otherwise mIsLoading is set at
     * once, so repeated pulls during the one-second main-thread delay are dropped, and then page 1
     * is reloaded into a fresh adapter.
     */
    @Override
    public void onReflashData() {
        if (mIsLoading) {
            return;
        }

        mIsLoading = true;

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex = 1;

                mNotifyAdapter = null;

                SearchData();
            }

        }, 1000);
    }

    /**
     * Loads the next page when the list reaches its end. Nothing happens while loading or on the
     * last page: with 4 total pages and page 4 loaded, 4 > 4 is false, no request is made, and the
     * footer already shows the no-more-data text.
     */
    @Override
    public void onAppendData()  {
        if (mIsLoading) {
            return;
        }

        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;

            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The adapter is kept, so the reply is appended; the bumped index is then
                    // replaced by the server's SearchPage.
                    mCurrentPageIndex++;

                    SearchData();
                }

            }, 1000);
        }
    }

    /**
     * Each call starts a new thread running GetRestfulServiceThread with mHandler and the
     * operation code. The reply comes back to mHandler as a Message whose what is that code, whose
     * arg1 is negative on failure, and whose obj is the response text or error message.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * Same pattern for POST requests, with postData handed to PostRestfulServiceThread.
     */
    protected void PostInterfaceData(int operate, String url, String postData) {
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, postData)).start();
    }

    /**
     * One row of the record list, filled from a NotifyRecordInfoRows entry in mHandler. getView
     * reads the hazard code at geono characters 6-7 and renders distince as metres. notifytime and
     * endtime must follow a yyyy-MM-dd HH:mm layout, because getView cuts year, month, day and
     * HH:mm at fixed positions 0-4, 5-7, 8-10 and 11-16.
     */
    public class NotifyListInfo {
        public String id = "";
        public String geono = "";

        public String name = "";
        public String address = "";
        public String notifytime = "";
        public String endtime = "";
        public double distince = 0;
        public int alarmgrade = 0;
        public String user = "";
        public String mobile = "";

        public int type = 0;  //0 未指派，1 已入户，-1 已指派未入户
    }

    /**
     * One selectable user in the picker; when chosen, uid becomes mUserName and name is shown as
     * the active filter.
     */
    public class UserListInfo {
        public String uid = "";
        public String name = "";
        public String mobile = "";
        public String unit = "";

        /**
         * Tick state owned by the picker: reset when it opens, set by the item listener and read
         * by the OK button.
         */
        public boolean select = false;
    }

    /**
     * Adapter over the record list. getItemId returns the index, which the item click listener
     * uses to look rows up again.
     */
    private class NotifyListInfoAdapter extends BaseAdapter {
        private List<NotifyListInfo> mData;  //数据源

        //构造函数
        public NotifyListInfoAdapter(List<NotifyListInfo> data){
            this.mData = data;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            final NotifyListInfo info = mData.get(i);

            // Inflates a new row view on every call rather than reusing the passed one, then fills
            // it by hazard type, status and alarm grade.
            view = View.inflate(NotifyRecordForTaskListActivity.this, R.layout.item_notify_record_detail, null);

            // Characters 6-7 of geono pick the icon and label prefix: "00" to "06" map to the
            // seven hazard types, and any other code falls through to the cutslope case. Example:
            // a geono with "02" there gets the distype02 icon and the collapse label. A geono
            // shorter than 8 characters throws StringIndexOutOfBoundsException.
            if (info.geono.substring(6, 8).equals("00")) { //不稳定斜坡
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) { //滑坡
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) { //崩塌
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            }  else if (info.geono.substring(6, 8).equals("03")) { //泥石流
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) { //地面塌陷
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) { //地裂缝
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) { //地面沉降
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else { //削坡建房
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                // Tapping the type icon opens a map screen for the hazard, passing geono. Code
                // "51" at characters 6-7 selects the cutslope map, and every other code selects
                // the hazard map; this shares the mIntent guard with the row click listener.
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        try {
                            if (info.geono.substring(6, 8).equals("51")) { //削坡
                                mIntent = new Intent(NotifyRecordForTaskListActivity.this, CutslopePositionActivity.class);

                                Bundle bundle = new Bundle();

                                bundle.putString("geono", info.geono);

                                mIntent.putExtras(bundle);

                                startActivityForResult(mIntent, 100);
                            } else {
                                mIntent = new Intent(NotifyRecordForTaskListActivity.this, DisasterPositionActivity.class);

                                Bundle bundle = new Bundle();

                                bundle.putString("geono", info.geono);

                                mIntent.putExtras(bundle);

                                startActivityForResult(mIntent, 100);
                            }
                        }
                        catch (Exception ex) {
                            // Releases the guard if building or launching the intent fails, so
                            // later taps are not blocked.
                            mIntent = null;

                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NotifyRecordForTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);

            // Type 1 shows the tap arrow, the work frame, the dial icon, distance, elapsed time
            // and notify time. Type -1 shows the assigned user and the deadline. Any other type
            // shows the deadline and the unassigned text.
            if (info.type == 1) {
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.VISIBLE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.VISIBLE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);

                ((ImageView)view.findViewById(R.id.imageview_status)).setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.alreadynotifypeople));

                // Distances under 1000 are truncated to whole metres, so 856.7 shows 856m. Larger
                // ones are shown in km with two decimals, so 1534 becomes 1.534 and shows 1.53km.
                if (info.distince < 1000) {
                    ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
                }
                else {
                    double currentKm = info.distince / (double)1000;

                    DecimalFormat myformat=new DecimalFormat();

                    myformat.applyPattern("0.00");

                    ((TextView)view.findViewById(R.id.textview_distance)).setText(myformat.format(currentKm) + "km");
                }

                // Minutes from DateUtil.CutTime(endtime, notifytime) are shown in the largest
                // whole unit using integer division: 45 shows 45 minutes, 150 shows 2 hours
                // (150/60), and 3000 shows 2 days (3000/60/24 = 50/24).
                long totalMins = DateUtil.CutTime(info.endtime, info.notifytime);

                if (totalMins < 60) {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(totalMins) + "分钟");
                }
                else if (totalMins < 24*60) {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(totalMins/60) + "小时");
                }
                else {
                    ((TextView)view.findViewById(R.id.textview_efficiency)).setText(String.valueOf(totalMins/60/24) + "天");
                }

                ((TextView)view.findViewById(R.id.textview_notifytimetext)).setText("入户时间:");

                ((TextView)view.findViewById(R.id.textview_notifytime)).setText(info.notifytime.substring(0, 4) + "年" + info.notifytime.substring(5, 7) + "月" + info.notifytime.substring(8, 10) + "日 " + info.notifytime.substring(11, 16));

                ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user + "    " + info.mobile);

                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    // ACTION_DIAL opens the dialer with the duty mobile filled in and places no
                    // call itself.
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(Intent.ACTION_DIAL);

                        intent.setData(Uri.parse("tel:" + info.mobile));

                        startActivity(intent);
                    }
                });
            }
            else if (info.type == -1) { //未入户
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);

                ((ImageView)view.findViewById(R.id.imageview_status)).setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.alreadysignpeople));

                ((TextView)view.findViewById(R.id.textview_notifytimetext)).setText("入户期限:");

                ((TextView)view.findViewById(R.id.textview_notifytime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日 " + info.endtime.substring(11, 16));

                ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user + "    " + info.mobile);

                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent(Intent.ACTION_DIAL);

                        intent.setData(Uri.parse("tel:" + info.mobile));

                        startActivity(intent);
                    }
                });
            }
            else { //未指派
                ((ImageView)view.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout)view.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView)view.findViewById(R.id.imageview_usermobile)).setVisibility(View.GONE);

                ((ImageView)view.findViewById(R.id.imageview_status)).setBackground(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.nosigpeople));

                ((TextView)view.findViewById(R.id.textview_notifytimetext)).setText("入户期限:");

                ((TextView)view.findViewById(R.id.textview_notifytime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日 " + info.endtime.substring(11, 16));

                ((TextView)view.findViewById(R.id.textview_userinfo)).setText("未分派");
            }

            // Grades 1 to 4 pick the alarm circle; any other grade leaves the layout's default
            // image.
            if (info.alarmgrade == 1) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.circlealarm1));
            }
            else if (info.alarmgrade == 2) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ((ImageView)view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.circlealarm4));
            }

            return view;
        }

        //增加数据
        public void addNewData(List<NotifyListInfo> data){
            // Appends a further page to the rows already held and redraws; mHandler uses this when
            // mNotifyAdapter survived from an earlier page.
            mData.addAll(data);
            this.notifyDataSetChanged();
        }

        //删除数据
        public void removeItem(String id) {
            // Removes only the first row with a matching id and then redraws; an unknown id
            // changes nothing.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(id) == true) {
                    mData.remove(i);

                    break;
                }
            }

            this.notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the user picker; each row is inflated anew and shows the tick icon when select
     * is true.
     */
    private class UserListInfoAdapter extends BaseAdapter {
        private List<UserListInfo> mData;  //数据源

        //构造函数
        public UserListInfoAdapter(List<UserListInfo> data){
            this.mData = data;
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            UserListInfo info = mData.get(i);

            view = View.inflate(NotifyRecordForTaskListActivity.this, R.layout.item_searchuserlist, null);

            if (info.select) {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.select));
            }
            else {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(NotifyRecordForTaskListActivity.this.getDrawable(R.drawable.usernoselect));
            }

            ((TextView)view.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView)view.findViewById(R.id.textview_mobile)).setText(info.mobile);
            ((TextView)view.findViewById(R.id.textview_unit)).setText(info.unit);

            return view;
        }

        //增加数据
        public void addNewData(List<UserListInfo> data){
            // Appends users and redraws; mHandler instead builds a new adapter for each user-list
            // reply.
            mData.addAll(data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Bound to the main looper so replies from the request threads can touch views. A negative
     * arg1 is a failure: for a record request it ends the pull animation and clears mIsLoading,
     * and for either request it closes the progress and shows obj as a toast. Any other reply is
     * routed by what.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.arg1 < 0){
                if (mGetHouseNotifyListOperate == msg.what) {
                    mNotifyListView.reflashComplete();

                    mIsLoading = false;
                }

                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }

                Toast.makeText(NotifyRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mGetHouseNotifyListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            // NotifyRecordInfoRows is read as a string and reparsed into an array.
                            // Each element becomes a NotifyListInfo, and its address joins the
                            // county, town, village, group and location fields with no separators.
                            JSONObject jsonObject=new JSONObject(msg.obj.toString());

                            JSONArray objects = new JSONArray(jsonObject.getString("NotifyRecordInfoRows"));

                            List<NotifyListInfo> tempData = new ArrayList<>();

                            for (int i = 0; i < objects.length(); i++) {
                                NotifyListInfo tempInfo = new NotifyListInfo();

                                tempInfo.id = objects.getJSONObject(i).getString("ID");
                                tempInfo.name = objects.getJSONObject(i).getString("Name");
                                tempInfo.geono = objects.getJSONObject(i).getString("GNo");

                                tempInfo.distince = objects.getJSONObject(i).getDouble("Distance");

                                tempInfo.address = objects.getJSONObject(i).getString("BelongCounty") + objects.getJSONObject(i).getString("BelongTown") + objects.getJSONObject(i).getString("BelongVillage") + objects.getJSONObject(i).getString("GroupName") + objects.getJSONObject(i).getString("Location");

                                tempInfo.notifytime = objects.getJSONObject(i).getString("NTime");
                                tempInfo.endtime = objects.getJSONObject(i).getString("ETime");

                                tempInfo.alarmgrade = objects.getJSONObject(i).getInt("Grade");

                                tempInfo.user = objects.getJSONObject(i).getString("DutyRealName");
                                tempInfo.mobile = objects.getJSONObject(i).getString("DutyMobile");

                                // Status precedence: an AlreadyNotify value ending in the notified
                                // text gives 1, whatever AlreadySign says. Otherwise an
                                // AlreadySign value ending in the unassigned text gives 0, and
                                // anything else gives -1.
                                if (objects.getJSONObject(i).getString("AlreadyNotify").endsWith("已通知")) {
                                    tempInfo.type = 1;
                                } else if (objects.getJSONObject(i).getString("AlreadySign").endsWith("未指派")) {
                                    tempInfo.type = 0;
                                } else {
                                    tempInfo.type = -1;
                                }

                                tempData.add(tempInfo);
                            }

                            // A null adapter means a reset (first load, filter change, refresh),
                            // so this page becomes the whole list; otherwise it is appended to the
                            // rows already shown.
                            if(mNotifyAdapter == null) {
                                mNotifyAdapter = new NotifyListInfoAdapter(tempData);

                                mNotifyListView.setAdapter(mNotifyAdapter);
                            }
                            else {
                                mNotifyAdapter.addNewData(tempData);
                            }//添加新的数据

                            // Server values replace the local paging state, so the next
                            // onAppendData compares against what the server reports.
                            mTotalPageCount = jsonObject.getInt("TotalPageCount");
                            mCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            // On the last page, for example SearchPage 3 of 3, the footer hides
                            // its spinner and shows the no-more-data text; before that it shows
                            // the loading text.
                            if (mCurrentPageIndex >= mTotalPageCount) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            }
                            else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }

                            // The title shows loaded rows over the total, for example 20/35 after
                            // two pages of 10 from 35 records.
                            mTitle.setText("入户记录(" + String.valueOf(mNotifyAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount) + ")");
                        } else {
                            Toast.makeText(NotifyRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Runs whether parsing succeeded or threw, so a malformed reply still ends the
                    // pull animation and lets later loads proceed.
                    mNotifyListView.reflashComplete();

                    mIsLoading = false;

                    // The progress indicator is closed from a separate thread after a one-second
                    // sleep rather than immediately.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);

                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } else if (mGetWorkNotifyUserListOperate == msg.what) {
                    // Builds a new picker adapter from SignUserInfoRows on each reply, replacing
                    // any earlier list; until one exists the search icon does nothing.
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NotifyRecordForTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();

                            throw new Exception(msg.obj.toString());
                        }

                        JSONObject jsonObject = new JSONObject(msg.obj.toString());

                        JSONArray array = jsonObject.getJSONArray("SignUserInfoRows");

                        List<UserListInfo> temp = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            UserListInfo info = new UserListInfo();

                            info.select = false;

                            info.uid = array.getJSONObject(i).getString("User");

                            info.name = array.getJSONObject(i).getString("UName");

                            info.mobile = array.getJSONObject(i).getString("Mobile");

                            info.unit = array.getJSONObject(i).getString("Unit");

                            temp.add(info);
                        }

                        mUserListInfoAdapter = new UserListInfoAdapter(temp);

                        mUserListView.setAdapter(mUserListInfoAdapter);
                    }
                    catch (Exception ex) {
                        // A parse failure shows the exception message and closes the progress; any
                        // earlier picker adapter is kept.
                        Toast.makeText(NotifyRecordForTaskListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();

                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        }

    };
}
