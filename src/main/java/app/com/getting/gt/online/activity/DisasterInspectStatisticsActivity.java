/*
 * Shows a summary of inspection statistics for a chosen date range. It requests totals from a REST
 * service on a worker thread, adds up the per-region rows that reach mHandler, shows the total and
 * passes the breakdown to a local HTML chart in a WebView. The range starts as the current year up
 * to today and can be changed through a dialog of preset ranges or two date pickers, while two
 * filter toggles choose which kind of record is counted. Every change of range or filter goes
 * through getStatisticsData, which turns the filter tags into a type code and starts the request.
 * Two buttons open region and user breakdown screens with the same type and range, and mIntent
 * stops a second screen from opening until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity whose fields carry the current query (range, filter tags and preset label) between the
 * range dialog, the filter clicks, the request and the reply handler.
 */
public class DisasterInspectStatisticsActivity extends AppCompatActivity {
    /**
     * Operation code given to the request thread and compared with msg.what in mHandler to
     * recognise the statistics reply.
     */
    int mGetInspectStatisticsOperate = 10;

    /**
     * Loading overlay shown before each request and closed on error or three seconds after a
     * reply; isShow is checked first so it is neither opened nor closed twice.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a region or user breakdown screen has been started and has not yet returned;
     * both breakdown buttons refuse to start another while it is set.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);

    //查询时间
    String mStartDate = "";
    /**
     * Query range kept as text. The first ten characters are expected to be yyyy-MM-dd, because
     * the label code and the date pickers cut year, month and day at fixed positions 0-4, 5-7 and
     * 8-10. At first the strings carry a time part; after a dialog choice they hold only the date.
     */
    String mEndDate = "";
    /**
     * Label of the preset range last chosen in the dialog. It is reset to empty each time the
     * dialog opens, and an empty value makes the OK handler use 本段 instead.
     */
    String mTypeText = "";

    TextView mTimeType;
    TextView mSearchTime;
    TextView mSearchCount;
    WebView mWebView;
    /**
     * Range dialog, kept so the OK handler can dismiss it after accepting a range.
     */
    AlertDialog mSearchTimeDialog;

    /**
     * Filter toggles whose tag is "1" when selected and "0" when not; the tags, not the
     * backgrounds, decide the type code sent with each request.
     */
    TextView mDisasterFilter;
    TextView mCutSlopeFilter;
    /**
     * Row holding the two filter toggles; onCreate collapses it to zero height unless the user
     * holds both rights.
     */
    RelativeLayout mFilter;

    //消息处理
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request for any operation: the overlay is closed and
            // obj is shown as the error text. The statistics branch below therefore only runs for
            // a non-negative arg1.
            if(msg.arg1 < 0) {
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if(mGetInspectStatisticsOperate == msg.what) { //统计数据返回
                try {
                    if(msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }

                    // Refreshes the range label from fixed positions of the two date strings,
                    // giving the form YYYY年MM月DD日 至 YYYY年MM月DD日.
                    mSearchTime.setText(mStartDate.substring(0, 4) + "年" + mStartDate.substring(5, 7) + "月" + mStartDate.substring(8, 10) + "日 至 "
                            + mEndDate.substring(0, 4) + "年" + mEndDate.substring(5, 7) + "月" + mEndDate.substring(8, 10) + "日");
                    //繪製圖表
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    // The reply is a JSON object whose RegionInspectStatisticsRows field holds the
                    // per-region rows; the field is read as text and parsed into an array.
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("RegionInspectStatisticsRows"));
                    // Totals across all regions; an empty array leaves every total at 0, which
                    // hides the extra statistics frame below.
                    int currentCount = 0;
                    int receiveCount = 0;
                    int alreadyCount = 0;
                    int unCount = 0;
                    int delayCount = 0;
                    // Each row adds its five counts. A row missing any of these keys makes getInt
                    // throw, which ends in the catch below with the label already updated but no
                    // chart loaded.
                    for(int i=0; i<jsonArray.length(); i++) {
                        currentCount = currentCount + jsonArray.getJSONObject(i).getInt("TotalCount"); //应巡查次数
                        receiveCount = receiveCount + jsonArray.getJSONObject(i).getInt("AlreadySignCount"); //已接收次数
                        alreadyCount = alreadyCount + jsonArray.getJSONObject(i).getInt("AlreadyFinishCount"); //已完成次数
                        unCount = unCount + jsonArray.getJSONObject(i).getInt("NoFinishCount"); //未完成次数
                        delayCount = delayCount + jsonArray.getJSONObject(i).getInt("OutTimeCount"); //超时次数
                    }
                    // The shown total also gates the two breakdown buttons, which parse this text
                    // back into an int.
                    mSearchCount.setText(String.valueOf(currentCount));
                    mWebView.setVisibility(View.VISIBLE);
                    // Chart input is passed as a query string of two groups split by "|": first
                    // not-yet-received;received, then unfinished;finished;overdue. With totals 10,
                    // received 6, unfinished 3, finished 5 and overdue 2, the parameter is
                    // 4;6|3;5;2.
                    mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/InspectStatisticsChart.html" + "?params=" + String.valueOf(currentCount-receiveCount) + ";" + String.valueOf(receiveCount) + "|"
                            + String.valueOf(unCount) + ";" + String.valueOf(alreadyCount) + ";" + String.valueOf(delayCount));
                    // The extra statistics frame is hidden when the range has no expected
                    // inspections and shown otherwise.
                    if(currentCount == 0) {
                        RelativeLayout relativeLayout = DisasterInspectStatisticsActivity.this.findViewById(R.id.frame_otherstatisticsinfo);
                        relativeLayout.setVisibility(View.GONE);
                    } else {
                        RelativeLayout relativeLayout = DisasterInspectStatisticsActivity.this.findViewById(R.id.frame_otherstatisticsinfo);
                        relativeLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    // Any parse failure is reported as a short toast; the overlay is still closed
                    // by the thread below.
                    e.printStackTrace();
                    Toast.makeText(DisasterInspectStatisticsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                }
                //结束本次加载
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the overlay three seconds after the reply on a separate thread,
                        // so the handler returns at once; if the sleep is interrupted, the
                        // exception is printed and the close is skipped.
                        try {
                            Thread.sleep(3000);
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
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the action bar; the screen relies on the close button in its layout.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_statistics);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制为竖屏
        // setStatusBarColor exists only from API 21, so older devices keep the default bar colour.
        // The draw-backgrounds flag is set first so the colour takes effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // Views are looked up once here and reused by the handler and every listener.
        mTimeType = (TextView) findViewById(R.id.textview_datetype);
        mSearchTime = (TextView) findViewById(R.id.textview_time);
        mSearchCount = (TextView) findViewById(R.id.textview_totalcount);
        mWebView = (WebView) findViewById(R.id.webview_char);

        mDisasterFilter = (TextView) findViewById(R.id.textview_disasterfilter);
        mCutSlopeFilter = (TextView) findViewById(R.id.textview_cutslopefilter);
        mFilter = (RelativeLayout) findViewById(R.id.frame_datatypefilter);

        // Both filters start selected, which maps to an empty type code in getStatisticsData.
        mDisasterFilter.setTag("1");
        mCutSlopeFilter.setTag("1");
        updateFilterBackground();

        // Unless the user has both rights, the filter row is collapsed to zero height so it cannot
        // be tapped, and the filter for the kind not granted is cleared. With only 削坡建房 the
        // disaster filter is cleared; otherwise the cut-slope filter is cleared, which also covers
        // users holding neither right.
        if(!(UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) && UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害))) {
            ViewGroup.LayoutParams layoutParams = mFilter.getLayoutParams();
            layoutParams.height = 0;
            mFilter.setLayoutParams(layoutParams);

            if(UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房)) {
                mDisasterFilter.setTag("0");
            } else {
                mCutSlopeFilter.setTag("0");
            }
        }

        // The overlay is shown before the first request at the end of onCreate; getStatisticsData
        // only shows it again if it is hidden.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        //初始化时间
        mStartDate = DateUtil.GetCurrentTime().substring(0, 4) + "-01-01 00:00:00";
        mEndDate = DateUtil.GetCurrentTime().substring(0, 10) + " 23:59:59";
        mSearchTime.setText(mStartDate.substring(0, 4) + "年" + mStartDate.substring(5, 7) + "月" + mStartDate.substring(8, 10) + "日 至 "
                + mEndDate.substring(0, 4) + "年" + mEndDate.substring(5, 7) + "月" + mEndDate.substring(8, 10) + "日");

        // JavaScript and DOM storage are enabled for the local chart page, which gets its numbers
        // from the params query string.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient()); //H5交互支持
        mWebView.getSettings().setTextZoom(100); //字体大小不随系统设置缩放

        //设置 缓存模式
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // The page-finished callback is empty; the chart receives its data only through the URL,
        // so nothing is pushed into the page after it loads.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        // Returning true consumes long presses, so the chart shows no text-selection or context
        // menu.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });

        // Close only finishes the activity; onKeyDown sends the back key through this same
        // handler.
        Button closeButton = (Button)findViewById(R.id.button_close);
        closeButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        DisasterInspectStatisticsActivity.this.finish();
                    }
                }
        );

        // Opens the region breakdown only when the shown total is above zero, passing the same
        // type code and range the summary used.
        Button regionButton = (Button)findViewById(R.id.button_regionstatistics);
        regionButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(Integer.valueOf(mSearchCount.getText().toString()) > 0) {
                            // mIntent works as a lock: it is set here and cleared in
                            // onActivityResult, so a second tap before the child returns shows a
                            // busy toast instead.
                            if(mIntent == null) {
                                String type = "";
                                // Same tag-to-type mapping as getStatisticsData: both selected
                                // gives "", disaster only "1", cut slope only "2".
                                if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1")) {
                                    type = "";
                                } else if(mDisasterFilter.getTag().toString().equals("1")) {
                                    type = "1";
                                } else if(mCutSlopeFilter.getTag().toString().equals("1")) {
                                    type = "2";
                                }
                                mIntent = new Intent(DisasterInspectStatisticsActivity.this, DisasterInspectRegionStatisticsActivity.class);
                                Bundle bundle = new Bundle(); //创建Bundle对象
                                bundle.putString("type", type);
                                bundle.putString("sdate", mStartDate);
                                bundle.putString("edate", mEndDate);
                                mIntent.putExtras(bundle);
                                // Request code 10 is not checked on return; any result clears
                                // mIntent.
                                startActivityForResult(mIntent, 10);
                            } else {
                                Toast.makeText(DisasterInspectStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );

        // Same flow as the region button, but it opens the per-user breakdown screen.
        Button userButton = (Button)findViewById(R.id.button_userstatistics);
        userButton.setOnClickListener(
                new Button.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(Integer.valueOf(mSearchCount.getText().toString()) > 0) {
                            if(mIntent == null) {
                                String type = "";
                                if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1")) {
                                    type = "";
                                } else if(mDisasterFilter.getTag().toString().equals("1")) {
                                    type = "1";
                                } else if(mCutSlopeFilter.getTag().toString().equals("1")) {
                                    type = "2";
                                }
                                mIntent = new Intent(DisasterInspectStatisticsActivity.this, DisasterInspectUserStatisticsActivity.class);
                                Bundle bundle = new Bundle(); //创建Bundle对象
                                bundle.putString("type", type);
                                bundle.putString("sdate", mStartDate);
                                bundle.putString("edate", mEndDate);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 10);
                            } else {
                                Toast.makeText(DisasterInspectStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
        );

        // Tapping the summary area builds a fresh range dialog each time, so its date buttons
        // start from the current range.
        RelativeLayout infoRelativeLayout = (RelativeLayout)findViewById(R.id.frame_statisticsinfo);
        infoRelativeLayout.setOnClickListener(  //选择统计时间
                new RelativeLayout.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //选择时间自定义窗口
                        AlertDialog.Builder dateDailog = new AlertDialog.Builder(DisasterInspectStatisticsActivity.this);
                        // dialogview is final so the nested listeners can read and write its start
                        // and end buttons, which hold the pending range as yyyy-MM-dd text until
                        // OK accepts it.
                        final View dialogview = View.inflate(DisasterInspectStatisticsActivity.this, R.layout.dialog_statistics_time_select, null);

                        //初始化查询时间
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(mStartDate.substring(0, 10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(mEndDate.substring(0, 10));

                        // Cleared so that an OK without a preset gets the generic label.
                        mTypeText = "";
                        // Each preset button stores its own text as the label, writes start and
                        // end into the two date buttons and then runs the OK handler through
                        // callOnClick. Presets therefore pass the same date check as a manual
                        // choice.
                        Button date1Button = (Button)dialogview.findViewById(R.id.button_date1);
                        date1Button.setOnClickListener(  //当日
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date1)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date2Button = (Button)dialogview.findViewById(R.id.button_date2);
                        date2Button.setOnClickListener( //昨日
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Both ends are one day before the current time, so the
                                        // range covers a single day.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date2)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date3Button = (Button)dialogview.findViewById(R.id.button_date3);
                        date3Button.setOnClickListener( //前日
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Both ends are two days back, again giving a one-day
                                        // range.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date3)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date4Button = (Button)dialogview.findViewById(R.id.button_date4);
                        date4Button.setOnClickListener( //本月
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Start is day 01 of the current month, built from the
                                        // yyyy-MM prefix of the current time.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date4)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 7) + "-01");
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date5Button = (Button)dialogview.findViewById(R.id.button_date5);
                        date5Button.setOnClickListener( //最近30天
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Start is thirty days back from today as computed by
                                        // DateUtil.AddDay; end is today.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date5)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -30).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date6Button = (Button)dialogview.findViewById(R.id.button_date6);
                        date6Button.setOnClickListener( //上月
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date6)).getText().toString();
                                        // The previous month comes from AddMonth, then its last
                                        // day from GetMonthLastDay, using year and month parsed
                                        // from positions 0-4 and 5-7. A 30-day month ends at -30,
                                        // and a value below 10 would be zero-padded to keep two
                                        // digits.
                                        String curdate = DateUtil.AddMonth(DateUtil.GetCurrentTime(), -1);
                                        int days = DateUtil.GetMonthLastDay(Integer.valueOf(curdate.substring(0, 4)), Integer.valueOf(curdate.substring(5, 7)));
                                        String daysText= String.valueOf(days);
                                        if(days < 10) {
                                            daysText = "0" + daysText;
                                        }
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(curdate.substring(0, 7) + "-01");
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(curdate.substring(0, 7) + "-" + daysText);
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date7Button = (Button)dialogview.findViewById(R.id.button_date7);
                        date7Button.setOnClickListener( //今年
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Current year from January 1 to today, the same range as
                                        // the initial one.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date7)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 4) + "-01-01");
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date8Button = (Button)dialogview.findViewById(R.id.button_date8);
                        date8Button.setOnClickListener( //最近6个月
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // Start is 183 days back from today; end is today.
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date8)).getText().toString();
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -183).substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button date9Button = (Button)dialogview.findViewById(R.id.button_date9);
                        date9Button.setOnClickListener( //去年
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date9)).getText().toString();
                                        // The previous year is found with AddYear, and only its
                                        // first four characters are used to build a full
                                        // January-to-December range.
                                        String preYearDate = DateUtil.AddYear(DateUtil.GetCurrentTime(), -1);
                                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(preYearDate.substring(0, 4) + "-01-01");
                                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(preYearDate.substring(0, 4) + "-12-31");
                                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                                    }
                                }
                        );

                        Button dateokButton = (Button)dialogview.findViewById(R.id.button_dateok);
                        dateokButton.setOnClickListener(  //确定
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            // The pending range is read from the two date buttons,
                                            // not from the fields, so the query stays unchanged
                                            // unless the check passes.
                                            String sdate = ((Button)dialogview.findViewById(R.id.button_startdate)).getText().toString();
                                            String edate = ((Button)dialogview.findViewById(R.id.button_enddate)).getText().toString();
                                            // Times are appended so the start is compared at
                                            // midnight and the end at 23:59:59. When CompareDate
                                            // returns true, the toast is shown and the dialog
                                            // stays open with the old range still in force.
                                            if(DateUtil.CompareDate(sdate + " 00:00:00", edate + " 23:59:59")) {
                                                Toast.makeText(DisasterInspectStatisticsActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                            if(mTypeText.length() < 1) {
                                                mTypeText = "本段";
                                            }
                                            // Only now are the fields replaced; they then hold
                                            // plain yyyy-MM-dd text, which the reply handler and
                                            // the pickers still cut at the same positions.
                                            mStartDate = sdate;
                                            mEndDate = edate;
                                            mTimeType.setText(mTypeText + "巡检概况");
                                            // Dismisses the dialog and then requests data for the
                                            // new range.
                                            mSearchTimeDialog.dismiss();
                                            getStatisticsData();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            // Any exception while accepting the range is printed
                                            // and the overlay is closed.
                                            mLoadDataProgress.closeProgress();
                                        }
                                    }
                                }
                        );

                        // Start button opens a date picker seeded from its own text.
                        Button startButton = (Button)dialogview.findViewById(R.id.button_startdate);
                        startButton.setOnClickListener( //开始日期
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {  //日期选择
                                            //复写OnDateSet（）方法
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                // DatePicker months are zero-based, so one is added;
                                                // month and day are zero-padded to two digits. For
                                                // example, monthOfYear 2 and day 5 give -03-05 after
                                                // the year.
                                                String dateText = year + "-";
                                                dateText = dateText + (monthOfYear + 1 < 10 ? "0" + String.valueOf(monthOfYear + 1) + "-" : String.valueOf(monthOfYear + 1) + "-");
                                                dateText = dateText + (dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
                                                ((Button) dialogview.findViewById(R.id.button_startdate)).setText(dateText);
                                            }
                                        };

                                        //设置初始化日期
                                        String ori_time = ((Button)dialogview.findViewById(R.id.button_startdate)).getText().toString();
                                        //创建DatePickerDialog对象
                                        DatePickerDialog dpd = new DatePickerDialog(DisasterInspectStatisticsActivity.this,DatePickerDialog.THEME_HOLO_LIGHT,
                                                datePickerListener,Integer.valueOf(ori_time.substring(0, 4)),Integer.valueOf(ori_time.substring(5, 7)) - 1,Integer.valueOf(ori_time.substring(8, 10)));
                                        // The picker was given the parsed month minus one for the
                                        // same zero-based reason.
                                        dpd.show();
                                    }
                                }
                        );

                        // End button mirrors the start button but reads and writes the end date.
                        Button endButton = (Button)dialogview.findViewById(R.id.button_enddate);
                        endButton.setOnClickListener( //结束日期
                                new Button.OnClickListener(){
                                    @Override
                                    public void onClick(View v)
                                    {
                                        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {  //日期选择
                                            //复写OnDateSet（）方法
                                            @Override
                                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                                // Same zero-padding as for the start date, so the
                                                // text keeps the fixed yyyy-MM-dd positions.
                                                String dateText = year + "-";
                                                dateText = dateText + (monthOfYear + 1 < 10 ? "0" + String.valueOf(monthOfYear + 1) + "-" : String.valueOf(monthOfYear + 1) + "-");
                                                dateText = dateText + (dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
                                                ((Button) dialogview.findViewById(R.id.button_enddate)).setText(dateText);
                                            }
                                        };

                                        //设置初始化日期
                                        String ori_time = ((Button)dialogview.findViewById(R.id.button_enddate)).getText().toString();
                                        //创建DatePickerDialog对象
                                        DatePickerDialog dpd = new DatePickerDialog(DisasterInspectStatisticsActivity.this,DatePickerDialog.THEME_HOLO_LIGHT,
                                                datePickerListener,Integer.valueOf(ori_time.substring(0, 4)),Integer.valueOf(ori_time.substring(5, 7)) - 1,Integer.valueOf(ori_time.substring(8, 10)));
                                        dpd.show();
                                    }
                                }
                        );

                        dateDailog.setView(dialogview);
                        // show returns the AlertDialog, which is kept so the OK handler can
                        // dismiss it.
                        mSearchTimeDialog = dateDailog.show();
                    }
                }
        );

        // Clicking an unselected filter selects it. Clicking a selected one clears it only if the
        // other filter is selected, so clicks never leave both tags at "0". Every click redraws
        // the backgrounds and requests data, even when the tag did not change.
        mDisasterFilter.setOnClickListener(
                new TextView.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(mDisasterFilter.getTag().toString().equals("0")) {
                            mDisasterFilter.setTag("1");
                        } else {
                            if(mCutSlopeFilter.getTag().toString().equals("1")) {
                                mDisasterFilter.setTag("0");
                            }
                        }
                        updateFilterBackground();
                        getStatisticsData();
                    }
                }
        );

        // Cut-slope toggle with the same rule, checking the disaster filter before clearing.
        mCutSlopeFilter.setOnClickListener(
                new TextView.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if(mCutSlopeFilter.getTag().toString().equals("0")) {
                            mCutSlopeFilter.setTag("1");
                        } else {
                            if(mDisasterFilter.getTag().toString().equals("1")) {
                                mCutSlopeFilter.setTag("0");
                            }
                        }
                        updateFilterBackground();
                        getStatisticsData();
                    }
                }
        );

        //查询统计数据
        getStatisticsData();
    }

    //Activity销毁
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clears a static array shared through ConstantDefine when this screen is destroyed.
        ConstantDefine._transJSONArray = null;

        // Drops the WebView reference held by this activity.
        mWebView = null;
    }


    //Activity恢复
    @Override
    protected  void onResume()
    {
        super.onResume();
    }

    //Activity暂停
    @Override
    protected  void onPause()
    {
        super.onPause();
    }


    //保存活动状态
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState( outState);
    }

    //子页面返回后允许再次打开
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a breakdown screen, whatever the request or result code, allows the next
        // one to open.
        mIntent = null;
    }

    //判断按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the close button's handler and reports the key as handled; other keys
        // fall through to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Button closeBtn = (Button) findViewById(R.id.button_close);
                closeBtn.callOnClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //刷新过滤器背景图片
    private void updateFilterBackground() {
        // Backgrounds follow the tags: the selected drawable for "1", the unselected one
        // otherwise. Call this after every tag change.
        if(mDisasterFilter.getTag().toString().equals("1")) {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonselect));
        } else {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }
        if(mCutSlopeFilter.getTag().toString().equals("1")) {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonselect));
        } else {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }
    }

    //获取网络接口数据
    protected void GetInterfaceData(int operate, String params) {
        // Runs the REST request on a new thread; GetRestfulServiceThread receives mHandler, and
        // handleMessage matches its reply by msg.what and checks arg1 for failure.
        GetRestfulServiceThread myThread=new GetRestfulServiceThread(mHandler, operate, params);
        new Thread(myThread).start();
    }

    //获取统计数据
    private void getStatisticsData() {
        // Shows the overlay only if it is hidden, since onCreate has already shown it before the
        // first call.
        if(!mLoadDataProgress.isShow()) {
            mLoadDataProgress.showProgress();
        }

        // Maps the filter tags to the service type code; if both tags were "0", the code would
        // stay empty, the same as both selected.
        String type = "";
        if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1")) {
            type = "";
        } else if(mDisasterFilter.getTag().toString().equals("1")) {
            type = "1";
        } else if(mCutSlopeFilter.getTag().toString().equals("1")) {
            type = "2";
        }
        // The URL template from ConstantDefine is filled in order with the encrypted login ID, the
        // type code, the start and the end; the reply comes back to mHandler under
        // mGetInspectStatisticsOperate.
        GetInterfaceData(mGetInspectStatisticsOperate, String.format(ConstantDefine.GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), type, mStartDate, mEndDate));
    }
}
