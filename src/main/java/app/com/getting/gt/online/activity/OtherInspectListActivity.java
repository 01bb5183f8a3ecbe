/*
 * Shows a paged, pull-to-refresh list of inspection records fetched from a REST endpoint. Either
 * filter tab, the date-range dialog, pull-down refresh, scroll-to-end and returning from the add
 * screen all set the page index and, for a fresh list, clear the adapter before calling
 * SearchData. SearchData builds the request URL from the filter tag, the date range and the page,
 * then runs it on a worker thread. The worker posts the result to mHandler on the main looper.
 * mHandler parses the rows, creates or extends the adapter, and stores the server's page counters
 * for the next append. mIntent guards against opening a second child screen until onActivityResult
 * clears it.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherInspectListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {

    /**
     * Value matched against msg.what in mHandler, so only list-request replies are parsed as list
     * pages.
     */
    int	mGetListOperate = 1;
    /**
     * Request code for the add screen; onActivityResult reloads the list only when this code comes
     * back.
     */
    int mAddOtherInspectInfoOther = 1001;

    LoadDataProgress            mLoadDataProgress = null;       //数据加载提示框

    private Intent              mIntent = null;                 //跳转意图
    int                         mTotalPageCount = 0;            //总页数
    int                         mCurrentPageIndex = 0;          //当前页码
    int                         mPerPageCount = 10;             //每页记录数
    int                         mTotalRecordCount = 0;          //总记录数

    /**
     * Set to true when a refresh or append is scheduled and back to false once a list reply has
     * been handled.
     */
    Boolean                     mIsLoading = true;
    RefreshListView             mListView = null;               //列表框
    ListInfoAdapter             mListAdapter;                   //列表适配器
    TextView					mTitle;						    //列表标题
    ProgressBar 				mFootProgressBar;
    TextView						mFootTextView;
    ImageView                   mSearchDateImage;           //搜索日期按钮
    ImageView                   mAddInfo;                   //新增信息
    TextView                    mOwnerFilter;
    TextView                    mSignFilter;

    /**
     * Not referenced elsewhere in this class; onDestroy only nulls it.
     */
    AppFunction	                mAppFunction = new AppFunction(this);
    GuideToMap                  mGuideToMap = new GuideToMap();

    /**
     * Starts as the full string from DateUtil; after the dialog's OK it holds only the yyyy-MM-dd
     * date. The dialog's substring(0, 10) works in both cases, as long as the string keeps a
     * yyyy-MM-dd prefix.
     */
    String                      mStartDate = "";                //搜索开始日期
    String                      mEndDate = "";                  //搜索结束日期
    AlertDialog                 mSearchTimeDialog;              //显示时间对话框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar() is dereferenced directly, so the theme must supply an action bar
        // or this line throws.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_other_inspect_list);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置系统状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only exists from API 21, hence the version check around it.
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)findViewById(R.id.textview_title);
        mListView = (RefreshListView)findViewById(R.id.listview_list);
        View footView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)footView.findViewById(R.id.listview_footview_textview);
        mSearchDateImage = (ImageView)findViewById(R.id.imageview_searchdate);
        mAddInfo = (ImageView)findViewById(R.id.imageview_add);
        mOwnerFilter = (TextView)findViewById(R.id.textview_owner);
        mSignFilter = (TextView)findViewById(R.id.textview_sign);
        // Users without the add right never see the add icon, so its click listener below cannot
        // fire for them.
        if(UserRight.HaveRight(UserRight.RightName.金汀服务_综合巡查_新增巡查) == false){
            mAddInfo.setVisibility(View.GONE);
        }

        mListView.setIReflashListener(this);
        mLoadDataProgress = new LoadDataProgress(this, this);
        // The progress dialog opened here is closed by mHandler after the first reply arrives, or
        // on failure.
        mLoadDataProgress.showProgress();

        // The footer is added before any adapter is set, so ListView wraps the adapter and reports
        // the footer with a negative id in item clicks.
        mListView.addFooterView(footView);
        // The tags are the only record of which filter tab is active; SearchData and the item
        // click handler both read mOwnerFilter's tag.
        mOwnerFilter.setTag("1");
        mSignFilter.setTag("0");

        Button closeBtn = (Button)findViewById(R.id.button_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherInspectListActivity.this.finish();
            }
        });

        // The owner tab fills its own background, outlines the other tab and swaps the tags to
        // owner "1" / sign "0". Setting the page to 1 and nulling the adapter makes the next reply
        // replace the list instead of appending.
        mOwnerFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDrawable(int) on Context needs API 21, unlike the status-bar code above,
                // which is version-checked.
                OtherInspectListActivity.this.mOwnerFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                OtherInspectListActivity.this.mSignFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                OtherInspectListActivity.this.mOwnerFilter.setTag("1");
                OtherInspectListActivity.this.mSignFilter.setTag("0");
                mCurrentPageIndex = 1;
                mListAdapter = null;
                SearchData();
            }
        });
        // Mirror of the owner tab: tags become owner "0" / sign "1", so SearchData sends personal
        // "true".
        mSignFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherInspectListActivity.this.mOwnerFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                OtherInspectListActivity.this.mSignFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));
                OtherInspectListActivity.this.mOwnerFilter.setTag("0");
                OtherInspectListActivity.this.mSignFilter.setTag("1");
                mCurrentPageIndex = 1;
                mListAdapter = null;
                SearchData();
            }
        });

        mAddInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null mIntent means a child screen was already started and onActivityResult
                // has not run yet, so the second tap shows a busy toast instead.
                if(mIntent == null) {
                    try {
                        mIntent = new Intent(OtherInspectListActivity.this, OtherInspectInfoInputActivity.class);
                        startActivityForResult(mIntent, mAddOtherInspectInfoOther);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }else{
                    Toast.makeText(OtherInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //弹出统计时间选择框
        mSearchDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh dialog on every tap. All the quick-range buttons below write both
                // date buttons and then fire the OK button's click, so they pass through the same
                // validation and search.
                final AlertDialog.Builder builder = new AlertDialog.Builder(OtherInspectListActivity.this);
                // The two date buttons act as the dialog's state: their text is read back by the
                // OK handler and by the date pickers.
                final View dialogview = View.inflate(OtherInspectListActivity.this, R.layout.dialog_statistics_time_select, null);
                ((Button)dialogview.findViewById(R.id.button_startdate)).setText(mStartDate.substring(0, 10));
                ((Button)dialogview.findViewById(R.id.button_enddate)).setText(mEndDate.substring(0, 10));

                //当日
                Button btn = (Button)dialogview.findViewById(R.id.button_date1);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button) dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button) dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button) dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //昨日
                btn = (Button)dialogview.findViewById(R.id.button_date2);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //前日
                btn = (Button)dialogview.findViewById(R.id.button_date3);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //本月
                btn = (Button)dialogview.findViewById(R.id.button_date4);
                btn.setOnClickListener(new View.OnClickListener() {
                    // This month: the start is built from the yyyy-MM prefix plus "-01", and the
                    // end is today.
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,7) + "-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //最近1月
                btn = (Button)dialogview.findViewById(R.id.button_date5);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -30).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //上月
                btn = (Button)dialogview.findViewById(R.id.button_date6);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Last month: date is the current time moved back one month. Its year and
                        // month are parsed from positions 0–4 and 5–7, and the month's last day is
                        // padded to two digits. A month ending on day 30 gives end "yyyy-MM-30".
                        String date = DateUtil.AddMonth(DateUtil.GetCurrentTime(),-1);
                        int days = DateUtil.GetMonthLastDay(Integer.valueOf(date.substring(0,4)), Integer.valueOf(date.substring(5,7)));
                        String d = String.valueOf(days);
                        if(days < 10){
                            d = "0" + d;
                        }
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(date.substring(0,7) + "-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(date.substring(0,7) + "-" + d);
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //本年
                btn = (Button)dialogview.findViewById(R.id.button_date7);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 4) + "-01-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //最近半年
                btn = (Button)dialogview.findViewById(R.id.button_date8);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -183).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //去年
                btn = (Button)dialogview.findViewById(R.id.button_date9);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Last year: only the year prefix of the shifted date is used, and it
                        // spans 01-01 to 12-31.
                        String date = DateUtil.AddYear(DateUtil.GetCurrentTime(),-1);
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(date.substring(0,4) + "-01-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(date.substring(0,4) + "-12-31");
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                //确定
                btn = (Button)dialogview.findViewById(R.id.button_dateok);
                // Validates the range, stores it, closes the dialog and starts a fresh search from
                // page 1. If anything throws, the progress dialog is closed so it cannot stay
                // open.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            String sdate = ((Button) dialogview.findViewById(R.id.button_startdate)).getText().toString();
                            String edate = ((Button) dialogview.findViewById(R.id.button_enddate)).getText().toString();
                            // Start and end are given full-day bounds, 00:00:00 and 23:59:59,
                            // before comparing. When CompareDate returns true, a toast is shown
                            // and the dialog stays open with the range unchanged.
                            if (DateUtil.CompareDate(sdate + " 00:00:00", edate + " 23:59:59")) {
                                Toast.makeText(OtherInspectListActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                return;
                            }
                            mStartDate = sdate;
                            mEndDate = edate;
                            // mSearchTimeDialog is assigned by builder.show() below when the
                            // dialog opens, so it is set by the time OK can be tapped.
                            mSearchTimeDialog.dismiss();
                            mLoadDataProgress.showProgress();
                            mCurrentPageIndex = 1;
                            // A null adapter tells mHandler to create a new one, so results from
                            // the old range are dropped, not appended.
                            mListAdapter = null;
                            SearchData();  //搜索数据
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });

                //开始日期选择
                btn = (Button)dialogview.findViewById(R.id.button_startdate);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker reports a zero-based month, so 1 is added before
                        // zero-padding. Month index 2 and day 5 give "Y-03-05". Only the button
                        // text changes; nothing is searched until OK.
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int i0, int i1, int i2) {
                                String dateStr = i0 + "-";
                                if ((i1+1) < 10) {
                                    dateStr += "0" + String.valueOf(i1 + 1) + "-";
                                } else {
                                    dateStr += String.valueOf(i1 + 1) + "-";
                                }
                                if (i2 < 10) {
                                    dateStr += "0" + String.valueOf(i2);
                                } else {
                                    dateStr += String.valueOf(i2);
                                }
                                ((Button) dialogview.findViewById(R.id.button_startdate)).setText(dateStr);
                            }
                        };
                        // The picker opens on the date already shown, parsed from fixed yyyy-MM-dd
                        // positions. The month is turned back to the picker's zero-based form.
                        String str = ((Button) dialogview.findViewById(R.id.button_startdate)).getText().toString();
                        int y = Integer.valueOf(str.substring(0,4));
                        int m = Integer.valueOf(str.substring(5,7)) - 1;
                        int d = Integer.valueOf(str.substring(8,10));

                        DatePickerDialog dpd = new DatePickerDialog(OtherInspectListActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,listener, y, m ,d);
                        dpd.show();
                    }
                });

                //结束日期选择
                btn = (Button)dialogview.findViewById(R.id.button_enddate);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same formatting as the start picker, but it writes to the end-date
                        // button.
                        DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int i0, int i1, int i2) {
                                String dateStr = i0 + "-";
                                if ((i1+1) < 10) {
                                    dateStr += "0" + String.valueOf(i1 + 1) + "-";
                                } else {
                                    dateStr += String.valueOf(i1 + 1) + "-";
                                }
                                if (i2 < 10) {
                                    dateStr += "0" + String.valueOf(i2);
                                } else {
                                    dateStr += String.valueOf(i2);
                                }
                                ((Button) dialogview.findViewById(R.id.button_enddate)).setText(dateStr);
                            }
                        };
                        // The end button's text must keep the yyyy-MM-dd layout, or these
                        // substring and valueOf calls throw.
                        String str = ((Button) dialogview.findViewById(R.id.button_enddate)).getText().toString();
                        int y = Integer.valueOf(str.substring(0,4));
                        int m = Integer.valueOf(str.substring(5,7)) - 1;
                        int d = Integer.valueOf(str.substring(8,10));

                        DatePickerDialog dpd = new DatePickerDialog(OtherInspectListActivity.this, DatePickerDialog.THEME_HOLO_LIGHT,listener, y, m ,d);
                        dpd.show();
                    }
                });
                builder.setView(dialogview);
                // Kept so the OK handler can dismiss this dialog instance.
                mSearchTimeDialog = builder.show();
            }
        });

        //列表项点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows come through the wrapping adapter with a negative id.
                // Real rows carry their data index, because getItemId returns the position, so id
                // rather than position is used for lookups.
                if(id < 0){
                    return;
                }
                if(mIntent == null) {
                    try {
                        mIntent = new Intent(OtherInspectListActivity.this, OtherInspectInfoInputActivity.class);
                        Bundle param = new Bundle();    //传递参数
                        param.putString("pid", ((ListInfo) mListAdapter.getItem((int)id)).id); //巡查记录ID
                        // Only on the owner tab can a record open in "append" mode, and only when
                        // IsOver24Hource reports it is still inside the 24-hour window against the
                        // current time. Every other case opens read-only "browse".
                        if(mOwnerFilter.getTag().toString().equals("1")){
                            if(DateUtil.IsOver24Hource(DateUtil.GetCurrentTime(),((ListInfo) mListAdapter.getItem((int)id)).inspecttime,24)){
                                param.putString("type","browse");
                            }else{
                                param.putString("type","append");
                            }
                        }else{
                            param.putString("type","browse");
                        }
                        mIntent.putExtras(param);
                        // Request code 100 is not handled in onActivityResult beyond clearing
                        // mIntent, so viewing a record does not reload the list.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Resets the guard so a failed launch does not block later clicks.
                        mIntent = null;
                    }
                }else{
                    Toast.makeText(OtherInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Default window: the last six months up to now, first page.
        mEndDate = DateUtil.GetCurrentTime();
        mStartDate = DateUtil.AddMonth(mEndDate, -6);
        mCurrentPageIndex = 1;
        SearchData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every request code, which re-enables the add button and item clicks once any
        // child screen returns.
        this.mIntent = null;
        // After the add screen returns, the list reloads from page 1 with the default six-month
        // range, replacing any range chosen in the dialog.
        if(requestCode == mAddOtherInspectInfoOther){
            mListAdapter = null;
            mEndDate = DateUtil.GetCurrentTime();
            mStartDate = DateUtil.AddMonth(mEndDate, -6);
            mCurrentPageIndex = 1;
            SearchData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mAppFunction = null;
        this.mGuideToMap = null;
        this.mListAdapter = null;
        this.mAppFunction = null;
        this.mGuideToMap = null;
    }

    /**
     * Tag "1" on the owner tab sends personal "false"; otherwise "true". The format string takes
     * seven values in order: encrypted login ID, personal flag, the literal "false", start date,
     * end date, page index and page size (10).
     */
    private void SearchData() {
        String personal = "";
        if(mOwnerFilter.getTag().toString().equals("1")) {
            personal = "false";
        }else{
            personal = "true";
        }
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETOTHERINSPECTINFOLIST_FUNC_URL,
                CommonFunction.EncryptLoginID(), personal, "false", mStartDate, mEndDate,
                mCurrentPageIndex, mPerPageCount));
    }

    /**
     * 刷新数据接口
     */
    public void onReflashData() {
        // The reload is delayed one second on a Handler bound to this thread. It resets to page 1
        // and nulls the adapter, so the reply rebuilds the list.
        mIsLoading = true;
        // 在这里添加刷新数据的代码（1秒后执行）
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCurrentPageIndex = 1; //当前页索引从1重新开始计算
                mListAdapter = null;	//列表数据从新开始获取
                SearchData();
            }
        }, 1000);
    }

    /**
     * 加载更多的接口
     */
    public void onAppendData() {
        // An append is scheduled only while the server reported more pages than the current one.
        // With 3 pages and page 3 loaded, nothing happens.
        if(mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;
            // 在这里添加刷新数据的代码（1秒后执行）
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The page is bumped only inside the delayed run, and mHandler later
                    // overwrites it with the server's SearchPage.
                    mCurrentPageIndex ++; //当前页索引加1
                    SearchData();
                }
            }, 1000);
        }
    }


    /**
     * 创建子线程，获取网络数据
     */
    protected void GetInterfaceData(int operate, String url){
        // The worker thread receives mHandler and posts its reply there, tagged with operate as
        // msg.what.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * 创建子线程，提交网络数据
     * @param operate     线程类型
     * @param url         访问接口的 URL
     * @param param       提交的参数
     */
    protected void PostInterfaceData(int operate, String url, String param){
        // Not called in this class; it mirrors GetInterfaceData for POST requests, with param as
        // the request body.
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, param)).start();
    }

    /**
     * 处理线程返回的数据
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        // Bound to the main looper, so list and view updates here run on the UI thread whichever
        // worker sent the message.
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, and msg.obj holds the message to show.
            // Failures skip the list update but still reset the refresh header.
            if(msg.arg1 < 0){
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
                mListView.reflashComplete();
                Toast.makeText(OtherInspectListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else{
                // Replies with any other msg.what are ignored and do not close the refresh header
                // or the progress dialog.
                if(mGetListOperate == msg.what){
                    try{
                        if(msg.arg1 >= 0) {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            // The rows arrive as a JSON array string under "OtherInspectInfoRows"
                            // and are parsed a second time into a JSONArray.
                            JSONArray dataArray = new JSONArray(json.getString("OtherInspectInfoRows"));
                            List<ListInfo> data = new ArrayList<ListInfo>();
                            for (int i = 0; i < dataArray.length(); i++) {
                                ListInfo info = new ListInfo();
                                info.id = dataArray.getJSONObject(i).getString("ID");
                                info.address = dataArray.getJSONObject(i).getString("Location");
                                // The GPS coordinates are converted before measuring, and the
                                // returned pair is read as [latitude, longitude]. The distance is
                                // the straight-line distance in metres from the position held in
                                // ConstantDefine.
                                double[] la = TransLoLaUtil.gps84_To_Gcj02(dataArray.getJSONObject(i).getDouble("ILa"),dataArray.getJSONObject(i).getDouble("ILo"));
                                info.distince = AMapUtils.calculateLineDistance(new LatLng(ConstantDefine._latitude, ConstantDefine._longitude), new LatLng(la[0], la[1]));
                                info.type = dataArray.getJSONObject(i).getString("TypeText");
                                info.inspecttime = dataArray.getJSONObject(i).getString("ITime");
                                // The raw ILo and ILa values are stored unconverted; the guide
                                // button passes them to GuideToMap.
                                info.lo = dataArray.getJSONObject(i).getDouble("ILo");
                                info.la = dataArray.getJSONObject(i).getDouble("ILa");
                                info.user = dataArray.getJSONObject(i).getString("DutyRealName");
                                info.mobile = dataArray.getJSONObject(i).getString("DutyMobile");
                                data.add(info);
                            }
                            // A null adapter starts a new list (filter change, new range, refresh
                            // or return from add); otherwise the page is appended to the existing
                            // rows.
                            if (mListAdapter == null) {
                                mListAdapter = new ListInfoAdapter(data);
                                mListView.setAdapter(mListAdapter);
                            } else {
                                mListAdapter.addNewData(data);
                            }

                            // The server's counters drive onAppendData's more-pages check and the
                            // footer text. SearchPage replaces the local page index.
                            mTotalPageCount = json.getInt("TotalPageCount");
                            mCurrentPageIndex = json.getInt("SearchPage");
                            mTotalRecordCount = json.getInt("TotalRecordCount");

                            // When the last page is loaded, the footer spinner is hidden and the
                            // "no more data" text is shown. Otherwise the spinner stays visible to
                            // indicate more pages.
                            if(mCurrentPageIndex >= mTotalPageCount){
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            }else{
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }
                            // The title shows rows loaded so far over the server's total, such as
                            // 20 of 57 after two pages of 10.
                            mTitle.setText("综合巡查(" + String.valueOf(mListAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount) + ")");
                        }else{
                            Toast.makeText(OtherInspectListActivity.this, msg.obj.toString(),Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Runs even when parsing throws, so the pull-down header always resets after a
                    // list reply.
                    mListView.reflashComplete();
                    mIsLoading = false;

                    //延时关闭等待窗口
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The wait is on a separate thread so the UI thread is not blocked
                                // while the progress dialog stays visible for one more second.
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Backs the list with a mutable list it does not copy; addNewData appends to that same list.
     * getItemId returns the position, which the item click handler uses as a data index.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;
        public ListInfoAdapter(List<ListInfo> data){
            this.mData = data;
        }
        @Override
        public int getCount() {
            return this.mData.size();
        }

        @Override
        public Object getItem(int position) {
            return this.mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListInfo info = this.mData.get(position);
            // Inflates a new row on every call without reusing convertView, so each row's
            // listeners capture that row's own ListInfo.
            View view = View.inflate(OtherInspectListActivity.this, R.layout.item_other_inspect_list, null);
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            ((TextView)view.findViewById(R.id.textview_type)).setText(info.type);
            // Distances under 1000 m are truncated to whole metres, so 856.7 shows as "856m".
            // Larger values are shown in kilometres with two decimals, so 15600 shows as
            // "15.60km".
            if(info.distince < 1000){   //米
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            }else{  //公里
                double temp = info.distince / (double)1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(df.format(temp) + "km");
            }
            ((TextView)view.findViewById(R.id.textview_inspecttime)).setText(
                    info.inspecttime.substring(0,4) + "年"+ info.inspecttime.substring(5,7) + "月" + info.inspecttime.substring(8,10) + "日 " + info.inspecttime.substring(11,16)
            );
            ((TextView)view.findViewById(R.id.textview_userinfo)).setText(info.user + "    " + info.mobile);
            ((ImageView)view.findViewById(R.id.imageview_usermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call itself.
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    Uri data=Uri.parse("tel:"+info.mobile);
                    intent.setData(data);
                    OtherInspectListActivity.this.startActivity(intent);
                }
            });
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] la = {info.la, info.lo};
                    // StartGuide receives the address, then longitude (la[1]), then latitude
                    // (la[0]), using the unconverted values from the server.
                    OtherInspectListActivity.this.mGuideToMap.StartGuide(OtherInspectListActivity.this, info.address, la[1], la[0]);
                }
            });

            return view;
        }

        /**
         * 追加列表数据
         * @param data
         */
        public void addNewData(List<ListInfo> data) {
            // Appends in place and notifies the ListView so the new rows appear below the old
            // ones.
            this.mData.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * 移除指定行的记录数据
         * @param id
         */
        public void removeItem(String id) {
            // Removes only the first row whose id matches. With no match the list is unchanged,
            // but observers are still notified.
            for(int i=0; i<this.mData.size(); i++){
                if(this.mData.get(i).id.equals(id)) {
                    this.mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 列表数据
     */
    public class ListInfo{
        public String id;        //巡查记录ID
        public String address;   //巡查地点
        public String type;      //巡查类型
        public String inspecttime;  //巡查时间
        /**
         * Straight-line distance in metres from the position in ConstantDefine, worked out when
         * the row is parsed.
         */
        public double distince;  //距离
        public String user;      //用户名
        public String mobile;    //用户手机号
        /**
         * Raw longitude and latitude as returned by the server, before any coordinate conversion.
         */
        public double lo;        //经度
        public double la;        //纬度
        /**
         * Every field starts empty or zero so rows built outside mHandler's parser do not hold
         * null strings.
         */
        public  ListInfo(){
            id = "";
            address = "";
            type = "";
            inspecttime = "";
            distince = 0;
            user = "";
            mobile = "";
            lo = 0;
            la = 0;
        }
    }
}
