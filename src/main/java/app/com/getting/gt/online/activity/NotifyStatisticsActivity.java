/*
 * Shows household-notification statistics for a chosen date range and notification type, and draws
 * a chart in a WebView from a local HTML asset. onCreate wires the views, the two type filters
 * (their view tags "1"/"0" hold the selection), the date-range dialog and the navigation buttons,
 * then calls getStatisticsData. getStatisticsData builds a request URL from the encrypted login
 * ID, the type code and mStartDate/mEndDate, then runs it on a GetRestfulServiceThread that is
 * handed mHandler. mHandler runs on the main looper, sums the returned rows, updates the total
 * count and loads the chart. mIntent acts as a guard: it is non-null while a child statistics
 * screen is open, and onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.annotation.SuppressLint;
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
 * 入户通知统计界面
 */
public class NotifyStatisticsActivity extends AppCompatActivity {
    TextView mTimeType;
    TextView mSearchTime;
    TextView mSearchCount;
    RelativeLayout mFilter;
    TextView mDisasterFilter;
    TextView mCutSlopeFilter;
    WebView mWebView;
    /**
     * Passed as the operation code to the request thread; mHandler processes a success message
     * only when its what equals this value.
     */
    int mGetNotifyStatisticsOperate = 10;
    /**
     * Created and shown in onCreate and reshown by getStatisticsData when hidden; mHandler closes
     * it on error, or three seconds after a result is handled.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Set when a child statistics screen is started and reset by onActivityResult; while it is
     * set, both navigation buttons show a busy toast instead of starting another screen.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    /**
     * Assigned from builder.show() each time the range dialog opens, so the OK handler can dismiss
     * that dialog.
     */
    AlertDialog mSearchTimeDialog;
    /**
     * Range sent with each request and shown in mSearchTime; the code reads it with fixed
     * substrings, so both strings must start with a yyyy-MM-dd layout.
     */
    String mStartDate = "";
    String mEndDate = "";
    /**
     * Caption of the last preset range pressed in the dialog; it is cleared on each opening and
     * replaced by "本段" at confirmation when no preset was used.
     */
    String mTypeText = "";

    /**
     * Builds the screen and triggers the first load; the filter tags must be set before
     * updateFilterBackground and any request reads them, and the default range must be set before
     * getStatisticsData formats it into the URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_statistics);

        //设置固定为竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();

            // 允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTimeType = findViewById(R.id.textview_datetype);
        mSearchTime = findViewById(R.id.textview_time);
        mSearchCount = findViewById(R.id.textview_totalcount);
        mWebView = findViewById(R.id.webview_char);
        mDisasterFilter = findViewById(R.id.textview_disasterfilter);
        mCutSlopeFilter = findViewById(R.id.textview_cutslopefilter);
        mFilter = findViewById(R.id.frame_datatypefilter);

        // Both type filters start selected ("1"), which getStatisticsData turns into an empty type
        // code covering both types.
        mDisasterFilter.setTag("1");
        mCutSlopeFilter.setTag("1");

        updateFilterBackground();

        //如果缺少削坡建房或地质灾害权限之一，隐藏筛选栏，只保留有权限的类型
        if(!UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) || !UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)) {
            // With the bar collapsed to zero height the user cannot toggle the filters, so the one
            // remaining "1" tag fixes the type for this screen and for the child screens.
            ViewGroup.LayoutParams para = mFilter.getLayoutParams();
            para.height = 0;
            mFilter.setLayoutParams(para);

            // Holding the cut-slope right leaves only cut slope selected (type "2"); otherwise
            // only disaster stays selected (type "1"), and that is also the result when neither
            // right is held.
            if (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房))
                mDisasterFilter.setTag("0");
            else
                mCutSlopeFilter.setTag("0");
        }
        // The progress indicator stays up until mHandler closes it after the first response.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // The default range runs from the first second of the current year to the last second of
        // today; this relies on GetCurrentTime starting "yyyy-MM-dd", so substring(0,4) is the
        // year and substring(0,10) the day.
        mStartDate =DateUtil.GetCurrentTime().substring(0,4)+"-01-01 00:00:00";
        mEndDate = DateUtil.GetCurrentTime().substring(0,10)+" 23:59:59";
        // Characters 0-4, 5-7 and 8-10 are read as year, month and day, giving text of the form
        // "yyyy年MM月dd日 至 yyyy年MM月dd日"; mHandler repeats this formatting after each load.
        mSearchTime.setText(mStartDate.substring(0,4)+"年"+mStartDate.substring(5,7)+"月"+mStartDate.substring(8,10)+"日 至 "+mEndDate.substring(0,4)+"年"+mEndDate.substring(5,7)+"月"+mEndDate.substring(8,10)+"日");

        //WebView加载web资源
        WebSettings webSettings = mWebView.getSettings();
        // The chart page that mHandler loads runs in this WebView, so JavaScript and DOM storage
        // are switched on here, before any page is loaded.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.getSettings().setTextZoom(100);//固定文字缩放比例
        // Caching is off, so every chart load reads the asset page anew rather than reusing a
        // stored copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存：
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);//解决https之间无法加载资源问题

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        //禁用长按事件
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;//禁用掉WebView的长按事件
            }
        });

        // Close finishes the activity; onKeyDown routes the back key through this same listener.
        Button button_close = (Button)findViewById(R.id.button_close);
        button_close.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                NotifyStatisticsActivity.this.finish();
            }
        });
        Button button_regionstatistics = (Button)findViewById(R.id.button_regionstatistics);
        button_regionstatistics.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                // Navigation happens only when the total shown in mSearchCount, parsed as an
                // integer, is above zero; mHandler writes that text from the summed rows.
                if(Integer.valueOf(mSearchCount.getText().toString())>0) {
                    if (mIntent == null) {
                        String type = "";
                        // This uses the same mapping as getStatisticsData: both selected gives "",
                        // disaster only gives "1", and cut slope only gives "2". The child screen
                        // therefore queries the same type as this one.
                        if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1"))//如果都选中，表示传空
                            type = "";
                        else if(mDisasterFilter.getTag().toString().equals("1"))//如果选中地质灾害表示为1
                            type = "1";
                        else if(mCutSlopeFilter.getTag().toString().equals("1"))//如果选中削坡建房表示为2
                            type = "2";

                        // The child receives the current range and type; startActivityForResult
                        // makes onActivityResult run on return, which clears mIntent and
                        // re-enables both buttons.
                        mIntent = new Intent(NotifyStatisticsActivity.this, NotifyTaskRegionStatisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type",type);
                        bundle.putString("sdate",mStartDate);
                        bundle.putString("edate",mEndDate);
                        bundle.putString("detailrecord","false");
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 10);
                    } else
                        Toast.makeText(NotifyStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The user-statistics button uses the same count check, type mapping and mIntent guard as
        // the region button and differs only in the target activity.
        Button button_userstatistics = (Button)findViewById(R.id.button_userstatistics);
        button_userstatistics.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                if(Integer.valueOf(mSearchCount.getText().toString())>0) {
                    if (mIntent == null) {
                        String type = "";
                        if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1"))//如果都选中，表示传空
                            type = "";
                        else if(mDisasterFilter.getTag().toString().equals("1"))//如果选中地质灾害表示为1
                            type = "1";
                        else if(mCutSlopeFilter.getTag().toString().equals("1"))//如果选中削坡建房表示为2
                            type = "2";

                        mIntent = new Intent(NotifyStatisticsActivity.this, NotifyTaskUserStatisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("type",type);
                        bundle.putString("sdate",mStartDate);
                        bundle.putString("edate",mEndDate);
                        bundle.putString("detailrecord","false");
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 10);
                    } else
                        Toast.makeText(NotifyStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Tapping the summary area opens a date-range dialog that is inflated fresh each time, so
        // every listener below captures that dialog's own view.
        RelativeLayout frame_statisticsinfo = findViewById(R.id.frame_statisticsinfo);
        frame_statisticsinfo.setOnClickListener(new RelativeLayout.OnClickListener() {
            public void onClick(View arg0) {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(NotifyStatisticsActivity.this);
                final View dialogview= View.inflate(NotifyStatisticsActivity.this, R.layout.dialog_statistics_time_select, null);

                ((Button)dialogview.findViewById(R.id.button_startdate)).setText(mStartDate.substring(0,10));
                ((Button)dialogview.findViewById(R.id.button_enddate)).setText(mEndDate.substring(0,10));

                // Cleared so that a caption from an earlier opening is not reused when the user
                // picks dates by hand.
                mTypeText = "";
                ((Button)dialogview.findViewById(R.id.button_date1)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // Each preset records its own caption as the label, writes both dates into
                        // the buttons and then clicks OK in code, so the range is validated and
                        // applied at once; this one puts today at both ends.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date1)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date2)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // Both ends are today shifted by -1 day through DateUtil.AddDay.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date2)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date3)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // Both ends are today shifted by -2 days.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date3)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                ((Button)dialogview.findViewById(R.id.button_date4)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // The start is the current yyyy-MM with "-01" appended; the end is today.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date4)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,7)+"-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date5)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // The start is today shifted by -30 days; the end is today.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date5)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-30).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date6)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date6)).getText().toString();

                        // AddMonth shifts back one month, GetMonthLastDay returns that month's
                        // last day from the parsed year (chars 0-4) and month (chars 5-7), and
                        // single digits get a leading zero; for a 30-day month the range becomes
                        // yyyy-MM-01 to yyyy-MM-30.
                        String date = DateUtil.AddMonth(DateUtil.GetCurrentTime(),-1);
                        int day = DateUtil.GetMonthLastDay(Integer.valueOf(date.substring(0,4)),Integer.valueOf(date.substring(5,7)));
                        String sDay = String.valueOf(day);
                        if(day<10)
                            sDay = "0"+sDay;
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(date.substring(0,7)+"-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(date.substring(0,7)+"-"+sDay);
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date7)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // From January 1 of the current year through today, the same range as the
                        // onCreate default.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date7)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0,4)+"-01-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date8)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // The start is today shifted by -183 days; the end is today.
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date8)).getText().toString();

                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-183).substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0,10));
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogview.findViewById(R.id.button_date9)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        mTypeText = ((Button)dialogview.findViewById(R.id.button_date9)).getText().toString();

                        // Only the year is taken from AddYear's result, giving January 1 to
                        // December 31 of that year.
                        String year = DateUtil.AddYear(DateUtil.GetCurrentTime(),-1);
                        ((Button)dialogview.findViewById(R.id.button_startdate)).setText(year.substring(0,4)+"-01-01");
                        ((Button)dialogview.findViewById(R.id.button_enddate)).setText(year.substring(0,4)+"-12-31");
                        ((Button)dialogview.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });

                ((Button)dialogview.findViewById(R.id.button_dateok)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        try {
                            String sSDate = ((Button)dialogview.findViewById(R.id.button_startdate)).getText().toString();
                            String sEDate = ((Button)dialogview.findViewById(R.id.button_enddate)).getText().toString();
                            // If DateUtil.CompareDate returns true for the start at 00:00:00
                            // against the end at 23:59:59, a toast rejects the range and the
                            // dialog stays open with nothing changed.
                            if(DateUtil.CompareDate(sSDate+" 00:00:00",sEDate+" 23:59:59")) {
                                Toast.makeText(NotifyStatisticsActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Dates picked by hand leave the label empty, so "本段" becomes the
                            // title prefix.
                            if(mTypeText.length()<1)
                                mTypeText = "本段";
                            //查询数据
                            mStartDate = sSDate;
                            // From here on, the range fields hold only yyyy-MM-dd with no time
                            // part, unlike the onCreate default; the code elsewhere reads at most
                            // the first ten characters, so both forms are handled.
                            mEndDate = sEDate;
                            mTimeType.setText(mTypeText+"入户概况");
                            // The dialog closes before the request starts; mSearchTime is
                            // refreshed only when mHandler handles the result.
                            mSearchTimeDialog.dismiss();
                            getStatisticsData();
                        }catch (Exception e){
                            // Any exception here is logged and closes the progress indicator; if
                            // it is thrown before the assignments, the previous range stays in
                            // effect.
                            e.printStackTrace();
                            //关闭进度条
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });

                ((Button)dialogview.findViewById(R.id.button_startdate)).setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        // A picked date is written back as yyyy-MM-dd: the picker's month is
                        // zero-based, so month+1 is used, and one-digit months and days get a
                        // leading zero, e.g. month 2 and day 7 become "03" and "07".
                        DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                String sDate = year+"-";
                                if(month+1<10)
                                    sDate += "0"+String.valueOf(month+1)+"-";
                                else
                                    sDate += String.valueOf(month+1)+"-";
                                if(day<10)
                                    sDate += "0"+String.valueOf(day);
                                else
                                    sDate += String.valueOf(day);
                                ((Button)dialogview.findViewById(R.id.button_startdate)).setText(sDate);
                            }
                        };
                        String sStartDate = ((Button)dialogview.findViewById(R.id.button_startdate)).getText().toString();
                        // The picker opens on the button's current date, parsed from characters
                        // 0-4, 5-7 and 8-10, with 1 subtracted from the month to match the
                        // picker's zero-based months.
                        DatePickerDialog dpDialog=new DatePickerDialog(NotifyStatisticsActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, dateListener, Integer.valueOf(sStartDate.substring(0,4)),Integer.valueOf(sStartDate.substring(5,7))-1,Integer.valueOf(sStartDate.substring(8,10)));
                        dpDialog.show();
                    }
                });

                ((Button)dialogview.findViewById(R.id.button_enddate)).setOnClickListener(new Button.OnClickListener() {
                    // The end-date picker works like the start picker but reads from and writes to
                    // the end button.
                    public void onClick(View arg0) {
                        DatePickerDialog.OnDateSetListener dateListener=new DatePickerDialog.OnDateSetListener(){
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                String sDate = year+"-";
                                if(month+1<10)
                                    sDate += "0"+String.valueOf(month+1)+"-";
                                else
                                    sDate += String.valueOf(month+1)+"-";
                                if(day<10)
                                    sDate += "0"+String.valueOf(day);
                                else
                                    sDate += String.valueOf(day);
                                ((Button)dialogview.findViewById(R.id.button_enddate)).setText(sDate);
                            }
                        };
                        String sEndDate = ((Button)dialogview.findViewById(R.id.button_enddate)).getText().toString();
                        DatePickerDialog dpDialog=new DatePickerDialog(NotifyStatisticsActivity.this,android.app.AlertDialog.THEME_HOLO_LIGHT,dateListener,Integer.valueOf(sEndDate.substring(0,4)),Integer.valueOf(sEndDate.substring(5,7))-1,Integer.valueOf(sEndDate.substring(8,10)));
                        dpDialog.show();
                    }
                });

                builder.setView(dialogview);
                // builder.show() both displays the dialog and returns it; keeping the result lets
                // the OK handler dismiss it.
                mSearchTimeDialog = builder.show();
            }
        });

        // A "0" tag becomes "1"; a selected filter is cleared only if the other filter is also
        // selected, so at least one type stays selected. For example, with both at "1", tapping
        // disaster sets it to "0", and a later tap on cut slope leaves its tag unchanged. Each tap
        // repaints and reloads even when no tag changed.
        mDisasterFilter.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                if(mDisasterFilter.getTag().toString().equals("0"))
                    mDisasterFilter.setTag("1");
                else {
                    if(mCutSlopeFilter.getTag().toString().equals("1"))//如果都选中，点击地质灾害则表示不选中
                        mDisasterFilter.setTag("0");
                }
                updateFilterBackground();
                getStatisticsData();
            }
        });
        // Same toggle rule as the disaster filter, with the two filters' roles swapped.
        mCutSlopeFilter.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View arg0) {
                if(mCutSlopeFilter.getTag().toString().equals("0"))
                    mCutSlopeFilter.setTag("1");
                else {
                    if(mDisasterFilter.getTag().toString().equals("1"))
                        mCutSlopeFilter.setTag("0");
                }
                updateFilterBackground();
                getStatisticsData();
            }
        });

        // The first load uses the default range and the filter tags set above.
        getStatisticsData();
    }

    /**
     * Clears the shared static ConstantDefine._transJSONArray and drops the WebView reference when
     * the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ConstantDefine._transJSONArray = null;
        mWebView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Any return from a child screen clears mIntent, whatever its request or result code, so the
     * navigation buttons can start a screen again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mIntent = null;
    }

    /**
     * The back key is consumed and sent through the close button's listener, so both exits take
     * the same path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //捕获返回按键
        if(keyCode==KeyEvent.KEYCODE_BACK){
            Button button_close = (Button)findViewById(R.id.button_close);
            button_close.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Paints each filter from its tag: "1" gets the buttonselect drawable and any other value gets
     * buttonnoselect. It is called after every tag change so the look matches the type
     * getStatisticsData will send.
     */
    private void updateFilterBackground() {
        if(mDisasterFilter.getTag().toString().equals("1"))
            mDisasterFilter.setBackground(NotifyStatisticsActivity.this.getDrawable(R.drawable.buttonselect));
        else
            mDisasterFilter.setBackground(NotifyStatisticsActivity.this.getDrawable(R.drawable.buttonnoselect));

        if(mCutSlopeFilter.getTag().toString().equals("1"))
            mCutSlopeFilter.setBackground(NotifyStatisticsActivity.this.getDrawable(R.drawable.buttonselect));
        else
            mCutSlopeFilter.setBackground(NotifyStatisticsActivity.this.getDrawable(R.drawable.buttonnoselect));

    }

    /**
     * Bound to the main looper, so the view updates below run on the UI thread even though the
     * request runs on a worker thread. A negative arg1 is treated as an error: the progress closes
     * and the obj text is shown as a toast. Otherwise only messages whose what equals
     * mGetNotifyStatisticsOperate are handled.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1<0){
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NotifyStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
            else {
                if (mGetNotifyStatisticsOperate == msg.what) {
                    try {

                        if (msg.arg1 < 0){
                            Toast.makeText(NotifyStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                        // The range label is refreshed here, after data arrives, so it changes
                        // together with the numbers.
                        mSearchTime.setText(mStartDate.substring(0,4)+"年"+mStartDate.substring(5,7)+"月"+mStartDate.substring(8,10)+"日 至 "+mEndDate.substring(0,4)+"年"+mEndDate.substring(5,7)+"月"+mEndDate.substring(8,10)+"日");

                        // obj must be JSON whose RegionNotifyStatisticsRows field is an array
                        // string. The four counts are summed over all rows, and an empty array
                        // leaves every sum at zero. A missing field or malformed JSON jumps to the
                        // catch and shows a parse-failure toast.
                        JSONObject entityJSONObject = new JSONObject(msg.obj.toString());
                        JSONArray rowJSONArray = new JSONArray(entityJSONObject.getString("RegionNotifyStatisticsRows"));
                        int totalCount = 0;
                        int alreadySignCount = 0;
                        int alreadyFinishCount = 0;
                        int noFinishCount = 0;
                        for(int i=0; i<rowJSONArray.length(); i++) {
                            totalCount += rowJSONArray.getJSONObject(i).getInt("TotalCount");
                            alreadySignCount += rowJSONArray.getJSONObject(i).getInt("AlreadySignCount");
                            alreadyFinishCount += rowJSONArray.getJSONObject(i).getInt("AlreadyFinishCount");
                            noFinishCount += rowJSONArray.getJSONObject(i).getInt("NoFinishCount");
                        }
                        mSearchCount.setText(String.valueOf(totalCount));

                        //加载统计图
                        mWebView.setVisibility(View.VISIBLE);
                        // The chart receives two pairs, unsigned;signed|unfinished;finished, where
                        // unsigned is the total minus signed; for example, total 10, signed 4,
                        // unfinished 3 and finished 5 give params=6;4|3;5.
                        mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/NotifyStatisticsMainChart.html?params="+String.valueOf(totalCount-alreadySignCount)+";"+String.valueOf(alreadySignCount) + "|"+String.valueOf(noFinishCount)+";"+String.valueOf(alreadyFinishCount));

                        // The secondary info frame is hidden when there are no records and shown
                        // when there are.
                        if(totalCount==0){
                            RelativeLayout frame_statisticsinfo = findViewById(R.id.frame_otherstatisticsinfo);
                            frame_statisticsinfo.setVisibility(View.GONE);
                        }
                        else{
                            RelativeLayout frame_statisticsinfo = findViewById(R.id.frame_otherstatisticsinfo);
                            frame_statisticsinfo.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(NotifyStatisticsActivity.this, "统计数据解析失败", Toast.LENGTH_LONG).show();
                    }
                    //延迟3秒后关闭进度条
                    new Thread(new Runnable() {
                        // This thread starts after the try/catch, so the progress closes whether
                        // parsing succeeded or failed.
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(3000);
                                if (mLoadDataProgress.isShow()) {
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
     * Each call starts its own worker thread with mHandler as the target; nothing here cancels
     * earlier requests, so quick filter taps can leave several requests running, and their results
     * are applied as they arrive.
     */
    protected void GetInterfaceData(int operate,String s_url){
        new Thread(new GetRestfulServiceThread(mHandler, operate, s_url)).start();
    }

    /**
     * Shows the progress if hidden, maps the filter tags to a type code, then fills the
     * ConstantDefine URL template, in order, with the encrypted login ID, the type, the start and
     * the end.
     */
    private void getStatisticsData() {
        //开启进度条
        if(!mLoadDataProgress.isShow())
            mLoadDataProgress.showProgress();
        String type = "";
        if(mDisasterFilter.getTag().toString().equals("1") && mCutSlopeFilter.getTag().toString().equals("1"))//如果都选中，表示传空
            type = "";
        else if(mDisasterFilter.getTag().toString().equals("1"))//如果选中地质灾害表示为1
            type = "1";
        else if(mCutSlopeFilter.getTag().toString().equals("1"))//如果选中削坡建房表示为2
            type = "2";
        // With only cut slope selected the type is "2"; with both selected an empty string goes
        // into the template.
        String requestURL = String.format(ConstantDefine.GETNOTIFYREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(),type,mStartDate,mEndDate);
        GetInterfaceData(mGetNotifyStatisticsOperate,requestURL);
    }
}
