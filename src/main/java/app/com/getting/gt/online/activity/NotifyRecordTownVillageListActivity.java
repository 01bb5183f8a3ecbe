/*
 * Shows a paged, pull-to-refresh list of household notification records fetched from a REST
 * service. Filters for notified, not notified or all records, a person picker and a date-range
 * dialog narrow the list. Every search goes through SearchData, which builds the list URL from
 * shared state (filter tags, mUserName, mStartDate, mEndDate, mCurrentPageIndex) and starts a
 * background request; the reply comes back in mHandler keyed by the operation code in msg.what.
 * Setting mCurrentPageIndex to 1 and mNotifyAdapter to null before SearchData makes the reply
 * replace the list, while keeping the adapter makes the next page append to it.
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
import android.view.LayoutInflater;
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

/**
 * Implements IReflashListener so the RefreshListView calls onReflashData on pull-down and
 * onAppendData when the end of the list is reached.
 */
public class NotifyRecordTownVillageListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {

    TextView mTitle;
    TextView mAllNotifyDataFilter;      //全部入户按钮
    TextView mAlreadyNotifyFilter;      //已通知按钮
    TextView mNoNotifyFilter;           //未通知按钮
    ImageView mSearchUserImage;         //查询人员入户按钮
    ImageView mSearchDateImage;         //查询日期按钮

    LinearLayout mNotifyFrame;          //已通知列表框
    RelativeLayout mUserFrame;          //选择人员列表框
    LinearLayout mFilterFrame;          //过滤条件框

    NotifyListInfoAdapter mNotifyAdapter;   //已入户列表数据类

    UserListInfoAdapter mUserListInfoAdapter;   //人员列表数据

    /**
     * Both codes travel as msg.what through the request thread back to mHandler, which uses them
     * to tell a record-list reply from a user-list reply, so they must stay distinct.
     */
    int mGetHouseNotifyListOperate = 1;                 //获取已入户列表数据命令
    int mGetWorkNotifyUserListOperate = 10;             //获取曾经下载入户的用户列表

    LoadDataProgress mLoadDataProgress = null;

    private Intent mIntent = null;

    /**
     * Paging state: mTotalPageCount and mTotalRecordCount come from each list reply, and
     * mCurrentPageIndex is overwritten with the reply's SearchPage, so after a reply it holds the
     * page actually returned.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    /**
     * Page size sent with every list request.
     */
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true, so pull-to-refresh and load-more are ignored until the first list reply,
     * success or failure, reaches mHandler and sets it false.
     */
    Boolean mIsLoading = true;

    RefreshListView mNotifyListView = null;     //下拉刷新列表控件
    ProgressBar mFootProgressBar;               //列表底部显示加载动画进度条
    TextView mFootTextView;                     //列表底部显示的文本
    ListView mUserListView = null;              //选择人员列表控件

    /**
     * Kept so the dialog's OK handler can dismiss it; it is assigned from builder.show() before
     * any button in the dialog can be pressed.
     */
    AlertDialog mSearchTimeDialog;

    AppFunction mAppFunction = new AppFunction(this);        //APP特有功能
    GuideToMap mGuideToMap = new GuideToMap();               //导航到地图类
    /**
     * Empty means records of all users; otherwise it is the uid sent as the user filter, set in
     * onCreate from the login info or by the person picker.
     */
    String mUserName = "";
    /**
     * onCreate stores full time strings from DateUtil here, while the date dialog later stores
     * only yyyy-MM-dd; the dialog reads back substring(0, 10), so both forms must start with the
     * date.
     */
    String mStartDate = "";
    String mEndDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_record_townvillage_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor exists only from API 21, hence the version check; the flag is
            // added so the window draws the system bar background in the chosen color.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)findViewById(R.id.textview_title);
        mNotifyFrame = (LinearLayout)findViewById(R.id.frame_notifylist);
        mFilterFrame = (LinearLayout)findViewById(R.id.frame_filter);
        mUserFrame = (RelativeLayout)findViewById(R.id.frame_searchuser);
        mNotifyListView = (RefreshListView)findViewById(R.id.listview_alreadynotifylist);
        mUserListView = (ListView)findViewById(R.id.listview_searchuserlist);
        LayoutInflater inflater = getLayoutInflater();
        // The footer is inflated without a parent and added below the list; mHandler later
        // switches its spinner and text between the loading and end-of-data states.
        View listFootView = inflater.inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar)listFootView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)listFootView.findViewById(R.id.listview_footview_textview);

        mSearchUserImage = (ImageView)findViewById(R.id.imageview_searchuser);
        mSearchDateImage = (ImageView)findViewById(R.id.imageview_searchdate);
        mAllNotifyDataFilter = (TextView)findViewById(R.id.textview_allfilter);
        mNoNotifyFilter = (TextView)findViewById(R.id.textview_nofilter);
        mAlreadyNotifyFilter = (TextView)findViewById(R.id.textview_alreadyfilter);

        mNotifyListView.setIReflashListener(this);
        mLoadDataProgress = new LoadDataProgress(this, this);    //读取 数据的进度条
        // Shown before the first request; mHandler closes it once the first reply has been
        // handled.
        mLoadDataProgress.showProgress();

        mNotifyListView.addFooterView(listFootView);

        //设置默认过滤为已通知
        mAllNotifyDataFilter.setTag("0");
        // Exactly one of the three tags holds "1", and SearchData reads them to choose the notify
        // filter, so this start state sends "yes" on the first request.
        mAlreadyNotifyFilter.setTag("1");
        mNoNotifyFilter.setTag("0");

        // Without the 村级界面 right the user may pick any person and starts with all users; with it,
        // the picker icon stays hidden and every search is fixed to the logged-in UID.
        if(!UserRight.HaveRight(UserRight.RightName.村级界面)) {
            mSearchUserImage.setVisibility(View.VISIBLE);
            mUserName = "";
        }
        else {
            mSearchUserImage.setVisibility(View.GONE);
            mUserName = ConstantDefine._loginUserInfo.UID;
        }

        //返回键
        Button closeButton = findViewById(R.id.button_close);
        // Close also serves as back navigation: when the person picker is open it acts like the
        // picker's Cancel button and returns to the list, otherwise it finishes the activity;
        // onKeyDown routes the hardware back key here as well.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mUserFrame.getVisibility()==View.VISIBLE)
                {
                    Button cancelButton = findViewById(R.id.button_cancel);
                    cancelButton.callOnClick();
                }
                else
                {
                    finish();
                }
            }
        });

        //全部入户列表
        mAllNotifyDataFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter button repaints all three segment backgrounds, moves the "1" tag to
                // itself, and restarts from page 1 with a null adapter so the reply replaces the
                // list instead of appending.
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mAlreadyNotifyFilter.setBackground(null);
                mNoNotifyFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                // With neither of the other two tags set, SearchData sends an empty notify filter,
                // which requests every record.
                mAllNotifyDataFilter.setTag("1");
                mAlreadyNotifyFilter.setTag("0");
                mNoNotifyFilter.setTag("0");
                mCurrentPageIndex = 1;
                mNotifyAdapter = null;
                SearchData();
            }
        });

        //显示已通知入户
        mAlreadyNotifyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset pattern as the all filter; this tag makes SearchData send "yes".
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyNotifyFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mNoNotifyFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllNotifyDataFilter.setTag("0");
                mAlreadyNotifyFilter.setTag("1");
                mNoNotifyFilter.setTag("0");
                mCurrentPageIndex = 1;
                mNotifyAdapter = null;
                SearchData();
            }
        });

        //显示未通知入户
        mNoNotifyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reset pattern; this tag makes SearchData send "no".
                mAllNotifyDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyNotifyFilter.setBackground(null);
                mNoNotifyFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));
                mAllNotifyDataFilter.setTag("0");
                mAlreadyNotifyFilter.setTag("0");
                mNoNotifyFilter.setTag("1");
                mCurrentPageIndex = 1;
                mNotifyAdapter = null;
                SearchData();
            }
        });

        //显示人员选择框
        mSearchUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user list arrives asynchronously from onCreate's second request, so until it
                // does the picker cannot open; each opening clears earlier selections so OK needs
                // a fresh choice.
                if (mUserListInfoAdapter == null)
                    return;
                for (int index = 0; index < mUserListInfoAdapter.getCount(); index++) {
                    UserListInfo temp = (UserListInfo) mUserListInfoAdapter.getItem(index);
                    temp.select = false;
                }
                mUserListInfoAdapter.notifyDataSetChanged();

                // The picker replaces the list, the filter bar and both header icons; Cancel, OK
                // and All restore them, re-showing the picker icon only for users without the 村级界面
                // right.
                mUserFrame.setVisibility(View.VISIBLE);
                mNotifyFrame.setVisibility(View.GONE);
                mFilterFrame.setVisibility(View.GONE);
                mSearchDateImage.setVisibility(View.GONE);
                mSearchUserImage.setVisibility(View.GONE);
            }
        });

        //人员选择框的取消按钮
        Button btn = (Button) findViewById(R.id.button_cancel);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserFrame.setVisibility(View.GONE);
                mNotifyFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);
                mSearchDateImage.setVisibility(View.VISIBLE);
                if(!UserRight.HaveRight(UserRight.RightName.村级界面))
                    mSearchUserImage.setVisibility(View.VISIBLE);
            }
        });

        //选择指定人员之后的确定按钮
        btn = (Button) findViewById(R.id.button_ok);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean select = false;
                // Takes the first selected user (the item click keeps at most one selected),
                // closes the picker and reloads page 1 for that uid; with none selected the picker
                // stays open and a toast asks for a choice.
                for (int index = 0; index < mUserListInfoAdapter.getCount(); index++) {
                    UserListInfo temp = (UserListInfo) mUserListInfoAdapter.getItem(index);
                    if (temp.select) {
                        select = true;
                        mUserName = temp.uid;
                        mUserFrame.setVisibility(View.GONE);
                        mNotifyFrame.setVisibility(View.VISIBLE);
                        mFilterFrame.setVisibility(View.VISIBLE);
                        mSearchDateImage.setVisibility(View.VISIBLE);
                        if(!UserRight.HaveRight(UserRight.RightName.村级界面))
                            mSearchUserImage.setVisibility(View.VISIBLE);
                        mLoadDataProgress.showProgress();
                        mCurrentPageIndex = 1;
                        mNotifyAdapter = null;
                        SearchData();
                        break;
                    }
                }
                if (!select) {
                    Toast.makeText(NotifyRecordTownVillageListActivity.this, "请选择入户人员", Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });

        //显示所有人员入户记录的按钮
        btn = (Button) findViewById(R.id.button_all);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing mUserName removes the user filter, so the reload lists the records of
                // every user.
                mUserName = "";
                mUserFrame.setVisibility(View.GONE);
                mNotifyFrame.setVisibility(View.VISIBLE);
                mFilterFrame.setVisibility(View.VISIBLE);
                mSearchDateImage.setVisibility(View.VISIBLE);
                if(!UserRight.HaveRight(UserRight.RightName.村级界面))
                    mSearchUserImage.setVisibility(View.VISIBLE);
                mLoadDataProgress.showProgress();
                mCurrentPageIndex = 1;
                mNotifyAdapter = null;
                SearchData();
            }
        });

        //监听列表选择，主要用于列表中选择人员后
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection: every flag is cleared, then only the tapped row is set;
                // because getItemId returns the position, id indexes the adapter directly.
                for (int index = 0; index < mUserListInfoAdapter.getCount(); index++) {
                    UserListInfo temp = (UserListInfo) mUserListInfoAdapter.getItem(index);
                    temp.select = false;
                }
                UserListInfo userInfo = (UserListInfo) mUserListInfoAdapter.getItem((int) id);
                userInfo.select = true;
                mUserListInfoAdapter.notifyDataSetChanged();
            }
        });

        //查询日期
        mSearchDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //按照时段查询
                //修改开始和结束时间
                AlertDialog.Builder builder = new AlertDialog.Builder(NotifyRecordTownVillageListActivity.this);
                // The dialog view is inflated fresh on every open, so all the listeners below are
                // registered again each time and find their buttons through this view.
                final View dialogview = View.inflate(NotifyRecordTownVillageListActivity.this, R.layout.dialog_statistics_time_select, null);

                Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                // Shows only the yyyy-MM-dd part of the current filter bounds.
                startDateBtn.setText(mStartDate.substring(0, 10));

                Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                endDateBtn.setText(mEndDate.substring(0, 10));

                // Each of the nine preset buttons writes a start and an end date into the two date
                // buttons and then clicks OK, so every preset goes through the same validation and
                // search as a manual choice.
                Button btn = (Button) dialogview.findViewById(R.id.button_date1);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: today to today.
                        startDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date2);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: yesterday only, through AddDay with -1.
                        startDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date3);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: the day before yesterday only.
                        startDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date4);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: the first day of the current month, built from the yyyy-MM
                        // prefix, up to today.
                        startDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 7) + "-01");

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date5);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: the last 30 days up to today.
                        startDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -30).substring(0, 10));

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date6);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preset: the previous month in full; the month comes from one month back,
                        // and its last day from GetMonthLastDay padded to two digits, so a 30-day
                        // month ends at yyyy-MM-30.
                        String monthTime = DateUtil.AddMonth(DateUtil.GetCurrentTime(), -1);
                        int day = DateUtil.GetMonthLastDay(Integer.valueOf(monthTime.substring(0, 4)), Integer.valueOf(monthTime.substring(5, 7)));
                        String strDay = String.valueOf(day);
                        if (day < 10)
                            strDay = "0" + strDay;

                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        startDateBtn.setText(monthTime.substring(0, 7) + "-01");

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(monthTime.substring(0, 7) + "-" + strDay);

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date7);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: the first of January of the current year up to today.
                        startDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 4) + "-01-01");

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date8);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        // Preset: 183 days back up to today.
                        startDateBtn.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -183).substring(0, 10));

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(DateUtil.GetCurrentTime().substring(0, 10));

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_date9);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Preset: the previous calendar year, from the first of January to 31
                        // December, built from the year of the time one year back.
                        String yearTime = DateUtil.AddYear(DateUtil.GetCurrentTime(), -1);

                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        startDateBtn.setText(yearTime.substring(0, 4) + "-01-01");

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        endDateBtn.setText(yearTime.substring(0, 4) + "-12-31");

                        Button okBtn = dialogview.findViewById(R.id.button_dateok);
                        okBtn.callOnClick();
                    }
                });

                btn = (Button) dialogview.findViewById(R.id.button_dateok);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                            String searchStartDate = startDateBtn.getText().toString();

                            Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                            String searchEndDate = endDateBtn.getText().toString();

                            // Start is taken at 00:00:00 and end at 23:59:59, so a single-day
                            // range covers the whole day; when DateUtil.CompareDate returns true
                            // for this pair the range is rejected and the dialog stays open.
                            if (DateUtil.CompareDate(searchStartDate + " 00:00:00", searchEndDate + " 23:59:59")) {
                                Toast.makeText(NotifyRecordTownVillageListActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Only after validation are the bounds stored, the dialog closed and
                            // page 1 reloaded into a new adapter.
                            mStartDate = searchStartDate;
                            mEndDate = searchEndDate;
                            mSearchTimeDialog.dismiss();
                            mLoadDataProgress.showProgress();
                            mCurrentPageIndex = 1;
                            mNotifyAdapter = null;
                            SearchData();
                        } catch (Exception ex) {
                            // Any exception is printed and the progress indicator closed, and the
                            // current list stays as it was.
                            ex.printStackTrace();
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });

                startDateBtn = (Button) dialogview.findViewById(R.id.button_startdate);
                startDateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                // DatePicker months are zero-based, so month + 1 is written; month
                                // and day are zero-padded to keep the yyyy-MM-dd layout, e.g.
                                // month 2 and day 5 become -03-05.
                                String str = year + "-";
                                if (month + 1 < 10)
                                    str = str + "0" + String.valueOf(month + 1) + "-";
                                else
                                    str = str + String.valueOf(month + 1) + "-";
                                if (day < 10)
                                    str = str + "0" + String.valueOf(day);
                                else
                                    str = str + String.valueOf(day);

                                Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                                startDateBtn.setText(str);
                            }
                        };

                        Button startDateBtn = dialogview.findViewById(R.id.button_startdate);
                        String tmpDateTime = startDateBtn.getText().toString();

                        // The picker opens at the date already on the button, read from fixed
                        // positions of yyyy-MM-dd, with the month turned back to zero-based by
                        // subtracting 1.
                        DatePickerDialog dp = new DatePickerDialog(NotifyRecordTownVillageListActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, dateListener, Integer.valueOf(tmpDateTime.substring(0, 4)), Integer.valueOf(tmpDateTime.substring(5, 7)) - 1, Integer.valueOf(tmpDateTime.substring(8, 10)));
                        dp.show();
                    }
                });

                // The end-date button reuses the startDateBtn variable, but its listener reads and
                // writes only the end-date button.
                startDateBtn = (Button) dialogview.findViewById(R.id.button_enddate);
                startDateBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                String str = year + "-";
                                if (month + 1 < 10)
                                    str = str + "0" + String.valueOf(month + 1) + "-";
                                else
                                    str = str + String.valueOf(month + 1) + "-";
                                if (day < 10)
                                    str = str + "0" + String.valueOf(day);
                                else
                                    str = str + String.valueOf(day);

                                Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                                endDateBtn.setText(str);
                            }
                        };

                        Button endDateBtn = dialogview.findViewById(R.id.button_enddate);
                        String tmpDateTime = endDateBtn.getText().toString();

                        DatePickerDialog dp = new DatePickerDialog(NotifyRecordTownVillageListActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, dateListener, Integer.valueOf(tmpDateTime.substring(0, 4)), Integer.valueOf(tmpDateTime.substring(5, 7)) - 1, Integer.valueOf(tmpDateTime.substring(8, 10)));
                        dp.show();
                    }
                });

                builder.setView(dialogview);
                mSearchTimeDialog = builder.show();
            }
        });

        //监听列表选择项目
        mNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Header and footer rows report a negative id, so taps on them are ignored; for
                // data rows id equals the adapter position because getItemId returns the position.
                if (id < 0)
                    return;

                NotifyListInfo temp = (NotifyListInfo) mNotifyAdapter.getItem((int)id);
                if (temp.type != 1) //只有已通知的记录可以查看详情
                    return;

                // mIntent works as an open-screen guard: while it is non-null a child screen
                // counts as open and another tap only shows a busy toast; onActivityResult resets
                // it.
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(NotifyRecordTownVillageListActivity.this, BrowseNotifyInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", ((NotifyListInfo) mNotifyAdapter.getItem((int)id)).id);
                        mIntent.putExtras(bundle);
                        // Request code 100 is also used by the map screens started from list rows,
                        // which share the same mIntent guard.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(NotifyRecordTownVillageListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Default filter runs from six months before now up to now, on page 1; the record list and
        // the picker's user list are requested at the same time, and their replies may arrive in
        // either order.
        mEndDate = DateUtil.GetCurrentTime();
        mStartDate = DateUtil.AddMonth(mEndDate, -6);
        mCurrentPageIndex = 1;
        SearchData();
        GetInterfaceData(mGetWorkNotifyUserListOperate, String.format(ConstantDefine.GETHISTORYWORKNOTIFYUSERLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", ""));
    }

    //回到该界面，取消已经跳转标识，防止下次不能打开新界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the open-screen guard whenever any child started with startActivityForResult
        // returns, whatever the request or result code.
        mIntent = null;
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to the close button, so an open person picker closes
        // first instead of the whole screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button closeButton = findViewById(R.id.button_close);
            closeButton.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps the active filter tag to the notify parameter: "yes" for already notified, "no" for not
     * notified, empty for all. The ConstantDefine template receives, in order, the encrypted login
     * id, two empty strings, mUserName, this filter, the date bounds, the page index and the page
     * size.
     */
    private void SearchData() {
        String isNotify = "";
        if (mAlreadyNotifyFilter.getTag().toString().equals("1"))
            isNotify = "yes";
        else if (mNoNotifyFilter.getTag().toString().equals("1"))
            isNotify = "no";
        GetInterfaceData(mGetHouseNotifyListOperate, String.format(ConstantDefine.GETNOTIFYRECORDINFOLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", mUserName, isNotify, mStartDate, mEndDate, mCurrentPageIndex, mPerPageCount));
    }

    @Override
    public void onReflashData() {
        // Ignored while a request is in flight; after a 1 s delay on the calling thread's looper
        // it restarts at page 1 with a null adapter, so the reply replaces the list.
        if (mIsLoading)
            return;
        mIsLoading = true;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex = 1;
                mNotifyAdapter = null;
                SearchData();
            }
        }, 1000);
    }

    @Override
    public void onAppendData() {
        if (mIsLoading)
            return;

        // Appends only when the last reply reported more pages than the current one, e.g. with
        // TotalPageCount 4 and the current page 1, pages 2 to 4 are fetched one per scroll to the
        // end; the adapter is kept so the reply is appended.
        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCurrentPageIndex++;
                    SearchData();
                }
            }, 1000);
        }
    }

    //定义主线程消息对象，处理返回的主线程消息
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so views can be touched here. Replies carry the operation code
        // in what, a negative arg1 on failure, and in obj either the error text or the JSON reply.
        // On a failed list request the refresh indicator is stopped and mIsLoading cleared so the
        // user can try again.
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {
                if (mGetHouseNotifyListOperate == msg.what) {
                    mNotifyListView.reflashComplete();
                    mIsLoading = false;
                }
                if(mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                Toast.makeText(NotifyRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mGetHouseNotifyListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // NotifyRecordInfoRows is read as text and parsed into an array; a
                            // missing field in any row throws and drops the whole page through the
                            // catch below.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("NotifyRecordInfoRows"));

                            List<NotifyListInfo> tempAlarmList = new ArrayList<>();
                            NotifyListInfo tempListInfo;
                            for (int index = 0; index < jsonArray.length(); index++) {
                                tempListInfo = new NotifyListInfo();
                                tempListInfo.id = jsonArray.getJSONObject(index).getString("ID");
                                tempListInfo.name = jsonArray.getJSONObject(index).getString("Name");
                                tempListInfo.geono = jsonArray.getJSONObject(index).getString("GNo");
                                tempListInfo.distince = jsonArray.getJSONObject(index).getDouble("Distance");
                                // The address joins county, town, village, group name and location
                                // with no separators.
                                tempListInfo.address = jsonArray.getJSONObject(index).getString("BelongCounty") +
                                        jsonArray.getJSONObject(index).getString("BelongTown") +
                                        jsonArray.getJSONObject(index).getString("BelongVillage") +
                                        jsonArray.getJSONObject(index).getString("GroupName") +
                                        jsonArray.getJSONObject(index).getString("Location");
                                tempListInfo.notifytime = jsonArray.getJSONObject(index).getString("NTime");
                                tempListInfo.endtime = jsonArray.getJSONObject(index).getString("ETime");
                                tempListInfo.alarmgrade = jsonArray.getJSONObject(index).getInt("Grade");
                                tempListInfo.user = jsonArray.getJSONObject(index).getString("DutyRealName");
                                tempListInfo.mobile = jsonArray.getJSONObject(index).getString("DutyMobile");
                                // Row status: 1 when AlreadyNotify ends with 已通知, 0 when
                                // AlreadySign ends with 未指派, otherwise -1; getView and the item
                                // click both branch on this value.
                                if (jsonArray.getJSONObject(index).getString("AlreadyNotify").endsWith("已通知"))
                                    tempListInfo.type = 1;
                                else if (jsonArray.getJSONObject(index).getString("AlreadySign").endsWith("未指派"))
                                    tempListInfo.type = 0;
                                else
                                    tempListInfo.type = -1;
                                tempAlarmList.add(tempListInfo);
                            }
                            // A null adapter, left by every reset, means a fresh list; otherwise
                            // the page is appended to the existing rows.
                            if (mNotifyAdapter == null) {
                                mNotifyAdapter = new NotifyListInfoAdapter(tempAlarmList);
                                mNotifyListView.setAdapter(mNotifyAdapter);
                            } else {
                                mNotifyAdapter.addNewData(tempAlarmList);
                            }
                            mTotalPageCount = jsonObject.getInt("TotalPageCount");
                            // The page index is taken from the reply, so onAppendData continues
                            // from the page that was actually returned.
                            mCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            // On the last page the footer shows the end-of-data text, otherwise a
                            // spinner; e.g. page 4 of 4 shows 没有更多的数据.
                            if (mCurrentPageIndex >= mTotalPageCount) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            } else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }

                            // Title shows loaded rows over the total, e.g. 20 loaded of 35 gives
                            // 入户记录(20/35).
                            mTitle.setText("入户记录(" + String.valueOf(mNotifyAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount) + ")");
                        } else {
                            Toast.makeText(NotifyRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Runs even when parsing failed, so the pull indicator always stops and
                    // further refresh or append requests are allowed again.
                    mNotifyListView.reflashComplete();
                    mIsLoading = false;

                    // The progress indicator is closed from a separate thread about one second
                    // after the list has been filled.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } else if (mGetWorkNotifyUserListOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NotifyRecordTownVillageListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        } else {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Each row of SignUserInfoRows becomes an unselected picker entry, and
                            // the adapter is replaced as a whole, so a later reply would discard
                            // any selection.
                            JSONArray jsonArray = jsonObject.getJSONArray("SignUserInfoRows");

                            List<UserListInfo> tempUserList = new ArrayList<>();
                            UserListInfo tempListInfo;
                            for (int index = 0; index < jsonArray.length(); index++) {
                                tempListInfo = new UserListInfo();
                                tempListInfo.select = false;
                                tempListInfo.uid = jsonArray.getJSONObject(index).getString("User");
                                tempListInfo.name = jsonArray.getJSONObject(index).getString("UName");
                                tempListInfo.mobile = jsonArray.getJSONObject(index).getString("Mobile");
                                tempListInfo.unit = jsonArray.getJSONObject(index).getString("Unit");
                                tempUserList.add(tempListInfo);
                            }
                            mUserListInfoAdapter = new UserListInfoAdapter(tempUserList);
                            mUserListView.setAdapter(mUserListInfoAdapter);
                        }
                    } catch (Exception ex) {
                        // Errors here, JSON errors included, only show a toast; if no user list
                        // was loaded before, mUserListInfoAdapter stays null and the picker icon
                        // does nothing.
                        Toast.makeText(NotifyRecordTownVillageListActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    };

    //获取后台返回数据
    protected void GetInterfaceData(int operatorID, String url) {
        // Each call starts a new thread, and replies come back through mHandler tagged with
        // operatorID, so several requests can be in flight at once.
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler, operatorID, url);
        Thread thread = new Thread(getRestfulServiceThread);
        thread.start();
    }

    //post方式获取后台数据
    protected void PostInterfaceData(int operatorID, String url, String param) {
        // Works like GetInterfaceData but also passes param to PostRestfulServiceThread.
        PostRestfulServiceThread getRestfulServiceThread = new PostRestfulServiceThread(mHandler, operatorID, url, param);
        Thread thread = new Thread(getRestfulServiceThread);
        thread.start();
    }

    //定义入户记录列表对象
    public class NotifyListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        /**
         * notifytime and endtime are cut at fixed positions in getView, so they must follow a
         * yyyy-MM-dd HH:mm layout.
         */
        public String notifytime = "";
        public String endtime = "";
        /**
         * Distance in metres as getView reads it: below 1000 it is shown as whole metres,
         * otherwise as kilometres.
         */
        public double distince = 0;
        public int alarmgrade = 0;
        public String user = "";
        public String mobile = "";
        /**
         * Status set in mHandler: 1 notified, 0 not assigned, -1 otherwise.
         */
        public int type = 0;
    }

    /**
     * Wraps the list passed in and grows that same list through addNewData; getItemId returns the
     * position, which the item click uses as an index.
     */
    private class NotifyListInfoAdapter extends BaseAdapter {
        private List<NotifyListInfo> mData;

        public NotifyListInfoAdapter(List<NotifyListInfo> data) {
            mData = data;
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

        public void addNewData(List<NotifyListInfo> tempAlarmList) {
            mData.addAll(tempAlarmList);
            this.notifyDataSetChanged();
        }

        //删除指定记录
        public void removeItem(String pid) {
            // Removes only the first row whose id matches, then refreshes; with no match the list
            // is unchanged but observers are still notified.
            for(int index=0;index<mData.size();index++)
            {
                if(mData.get(index).id.equals(pid)) {
                    mData.remove(index);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final NotifyListInfo info = (NotifyListInfo) getItem(position);
            // A new row is inflated on every call and convertView is not reused, so listeners and
            // visibility never carry over from another record.
            View v = View.inflate(NotifyRecordTownVillageListActivity.this, R.layout.item_notify_record_detail, null);

            // Characters at index 6 and 7 of geono pick the icon and label for codes 00 to 06; any
            // other code falls to the cutslope row, and a geono shorter than 8 characters makes
            // substring throw.
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) v.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) v.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) v.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) v.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) v.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) v.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) v.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView) v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) v.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            ((ImageView) v.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        try {
                            // Code 51 opens the cutslope map and any other code the disaster map,
                            // both receiving the geono; the catch resets mIntent so a failed
                            // launch does not block later taps.
                            if (info.geono.substring(6, 8).equals("51")) {      //跳转到削坡建房界面
                                mIntent = new Intent(NotifyRecordTownVillageListActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                mIntent = new Intent(NotifyRecordTownVillageListActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception ex) {
                            mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(NotifyRecordTownVillageListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView) v.findViewById(R.id.textview_address)).setText(info.address);
            // Row layout by status: 1 shows the work info frame, distance, time taken and dial
            // icon; -1 hides the work frame but keeps the dial icon and shows the deadline; any
            // other status hides both and shows 未分派.
            if (info.type == 1) {
                ((ImageView) v.findViewById(R.id.imageview_allowclick)).setVisibility(View.VISIBLE);
                ((RelativeLayout) v.findViewById(R.id.frame_workinfo)).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadynotifypeople));
                // Example: 850.7 gives 850m, and 1534.0 gives 1.53km.
                if (info.distince < 1000) {
                    ((TextView) v.findViewById(R.id.textview_distance)).setText(String.valueOf((int) info.distince) + "m");
                } else {
                    double dis = info.distince / 1000;
                    DecimalFormat format = new DecimalFormat("0.00");
                    ((TextView) v.findViewById(R.id.textview_distance)).setText(format.format(dis) + "km");
                }
                // The DateUtil.CutTime result is shown as minutes, whole hours or whole days;
                // integer division truncates, so 90 gives 1小时 and 3000 gives 2天.
                long minutes = DateUtil.CutTime(info.endtime, info.notifytime);
                if (minutes < 60) {
                    ((TextView) v.findViewById(R.id.textview_efficiency)).setText(String.valueOf(minutes) + "分钟");
                } else if (minutes < 1440) {
                    ((TextView) v.findViewById(R.id.textview_efficiency)).setText(String.valueOf(minutes / 60) + "小时");
                } else {
                    ((TextView) v.findViewById(R.id.textview_efficiency)).setText(String.valueOf(minutes / 60 / 24) + "天");
                }
                ((TextView) v.findViewById(R.id.textview_notifytimetext)).setText("入户时间:");
                ((TextView) v.findViewById(R.id.textview_notifytime)).setText(info.notifytime.substring(0, 4) + "年" + info.notifytime.substring(5, 7) + "月" + info.notifytime.substring(8, 10) + "日 " + info.notifytime.substring(11, 16));
                ((TextView) v.findViewById(R.id.textview_userinfo)).setText(info.user + "    " + info.mobile);
                ((ImageView) v.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + info.mobile); //打开拨号界面，不直接拨出
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            } else if (info.type == -1) {
                ((ImageView) v.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout) v.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.imageview_usermobile)).setVisibility(View.VISIBLE);
                ((ImageView) v.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.alreadysignpeople));
                ((TextView) v.findViewById(R.id.textview_notifytimetext)).setText("入户期限:");
                ((TextView) v.findViewById(R.id.textview_notifytime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日 " + info.endtime.substring(11, 16));
                ((TextView) v.findViewById(R.id.textview_userinfo)).setText(info.user + "    " + info.mobile);
                ((ImageView) v.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        Uri data = Uri.parse("tel:" + info.mobile); //打开拨号界面，不直接拨出
                        intent.setData(data);
                        startActivity(intent);
                    }
                });
            } else {
                ((ImageView) v.findViewById(R.id.imageview_allowclick)).setVisibility(View.GONE);
                ((RelativeLayout) v.findViewById(R.id.frame_workinfo)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.imageview_usermobile)).setVisibility(View.GONE);
                ((ImageView) v.findViewById(R.id.imageview_status)).setBackground(getDrawable(R.drawable.nosigpeople));
                ((TextView) v.findViewById(R.id.textview_notifytimetext)).setText("入户期限:");
                ((TextView) v.findViewById(R.id.textview_notifytime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日 " + info.endtime.substring(11, 16));
                ((TextView) v.findViewById(R.id.textview_userinfo)).setText("未分派");
            }
            // Grades 1 to 4 choose the alarm circle; any other grade keeps the layout's default
            // image.
            if (info.alarmgrade == 1)
                ((ImageView) v.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            else if (info.alarmgrade == 2)
                ((ImageView) v.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            else if (info.alarmgrade == 3)
                ((ImageView) v.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            else if (info.alarmgrade == 4)
                ((ImageView) v.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));
            return v;
        }
    }

    //定义人员列表对象
    public class UserListInfo {
        public String uid = "";
        public String name = "";
        public String mobile = "";
        public String unit = "";
        public boolean select = false;
    }

    /**
     * Picker adapter over the list passed in; each entry's select flag decides whether getView
     * shows the selected or unselected icon.
     */
    private class UserListInfoAdapter extends BaseAdapter {
        private List<UserListInfo> mData;

        public UserListInfoAdapter(List<UserListInfo> data) {
            mData = data;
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

        public void addNewData(List<UserListInfo> tempAlarmList) {
            mData.addAll(tempAlarmList);
            this.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final UserListInfo info = (UserListInfo) getItem(position);
            // Inflates a new row each time without reusing convertView, so the icon always
            // reflects the current select flag after notifyDataSetChanged.
            View v = View.inflate(NotifyRecordTownVillageListActivity.this, R.layout.item_searchuserlist, null);

            if (info.select)
                ((ImageView) v.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            else
                ((ImageView) v.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.usernoselect));

            ((TextView) v.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) v.findViewById(R.id.textview_mobile)).setText(info.mobile);
            ((TextView) v.findViewById(R.id.textview_unit)).setText(info.unit);
            return v;
        }
    }
}
