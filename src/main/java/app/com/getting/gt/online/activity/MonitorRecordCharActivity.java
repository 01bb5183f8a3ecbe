/*
 * Draws a device's monitoring history as a chart in a WebView backed by a local asset page, for a
 * day the user picks. onCreate reads the device id, name, type and station name from the launching
 * Intent. If the static ConstantDefine._transStringValue is empty, it is set to the first 10
 * characters of DateUtil.GetCurrentTime(). The request then goes through GetInterfaceData, which
 * runs GetRestfulServiceThread on a new thread and answers through mHandler. Choosing a date in
 * the dialog writes it back into _transStringValue and repeats the request. mHandler turns
 * ConfigValueRows and MonitorInfoRows into one pipe-delimited parameter string, widens the WebView
 * by the number of time points and loads the chart page, or shows a no-data hint.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonitorRecordCharActivity extends AppCompatActivity {

    WebView mWebView;
    ImageView mSelectDate;
    TextView mSelectDateText;
    LoadDataProgress mLoadDataProgress;

    /**
     * Operation key sent with each request and compared with msg.what in mHandler.
     */
    private final int mGetListOperate = 10;
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    private String mDeviceID = "";
    private String mDeviceName = "";
    /**
     * Device type from the Intent; for types 5, 6, 7 and 9 the values are rounded before charting.
     */
    private int mDeviceTypeID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_record_char);
        if  (Build.VERSION.SDK_INT >= 21) {
            // 5.0以上修改状态栏
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mWebView = (WebView) findViewById(R.id.webview_char);
        mSelectDate = (ImageView) findViewById(R.id.imageview_selectdate);
        mSelectDateText = (TextView) findViewById(R.id.textview_selectdate);
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        Intent intent = getIntent();
        mDeviceID = intent.getStringExtra("id");
        mDeviceName = intent.getStringExtra("name");
        // The type extra must be integer text; Integer.valueOf throws on null or non-numeric
        // input, which aborts onCreate.
        mDeviceTypeID = Integer.valueOf(intent.getStringExtra("type"));
        String stationName =  intent.getStringExtra("stationname");
        TextView textStationName = (TextView) findViewById(R.id.textview_title);
        textStationName.setText("监测记录："+stationName);
        // The date lives in a static field, so a date chosen earlier is kept for the next opening
        // of this screen and reset only when empty. The picker parses it at fixed offsets 0-4, 5-7
        // and 8-10, so it must keep a yyyy-MM-dd layout.
        if (ConstantDefine._transStringValue.length() < 1) {
            ConstantDefine._transStringValue = DateUtil.GetCurrentTime().substring(0,10);
        }
        mSelectDateText.setText(ConstantDefine._transStringValue);

        //让WebView支持JavaScript脚本
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled for the local chart page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true); //DOM Storage
        //设置WebChromeClient类
        mWebView.setWebChromeClient(new WebChromeClient());
        // Text zoom is fixed at 100% so the system font-size setting does not rescale the page. No
        // cache is used, so every load reads the page again.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //设置WebView客户端
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        // Returning true consumes long presses, so the WebView's default long-press handling never
        // runs.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View arg0) {
                return true;
            }
        });

        Button btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mSelectDateText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Tapping the date text opens the same picker as tapping the calendar icon.
                mSelectDate.callOnClick();
            }
        });
        mSelectDate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener ListenerDate = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, hence the +1, and month and day are
                        // padded to two digits. For example, monthOfYear 2 and dayOfMonth 5 give
                        // Y-03-05 for year Y.
                        String Date = String.valueOf(year) + "-";
                        if (monthOfYear + 1 < 10)
                            Date += String.format("0" + String.valueOf(monthOfYear + 1));
                        else
                            Date += String.valueOf(monthOfYear + 1);
                        if (dayOfMonth < 10)
                            Date = Date + "-" + String.format("0" + String.valueOf(dayOfMonth));
                        else
                            Date = Date + "-" + String.valueOf(dayOfMonth);
                        mSelectDateText.setText(Date);
                        // The new date also goes into the static field, so the query below and
                        // later openings use it.
                        ConstantDefine._transStringValue = Date;

                        //重新获取监测数据
                        mLoadDataProgress.showProgress();
                        // Same request as in onCreate. The start is DateUtil.AddDay applied with
                        // -300 to the chosen day's 00:00:00; the end is that day's 23:59:59.
                        GetInterfaceData(mGetListOperate
                                , String.format(ConstantDefine.GETMONITORDATAINFO_FUNC_URL
                                        , CommonFunction.EncryptLoginID()
                                        , mDeviceID
                                        , "1"
                                        , DateUtil.AddDay(ConstantDefine._transStringValue + " 00:00:00", -300)
                                        , ConstantDefine._transStringValue + " 23:59:59"
                                        , "100"));
                    }
                };
                // The dialog is seeded from the shown text, with the month made zero-based again;
                // for example, text month 03 becomes 2.
                String sSelectDate = mSelectDateText.getText().toString();
                int year = Integer.valueOf(sSelectDate.substring(0,4)).intValue();
                int month = Integer.valueOf(sSelectDate.substring(5,7)).intValue() - 1;
                int day = Integer.valueOf(sSelectDate.substring(8,10)).intValue();
                DatePickerDialog dlgDate = new DatePickerDialog(MonitorRecordCharActivity.this, DatePickerDialog.THEME_HOLO_LIGHT
                        ,ListenerDate
                        ,year
                        ,month
                        ,day);
                dlgDate.show();

            }
        });

        // Initial load for the stored date; mHandler closes the progress shown above.
        GetInterfaceData(mGetListOperate
                , String.format(ConstantDefine.GETMONITORDATAINFO_FUNC_URL
                        , CommonFunction.EncryptLoginID()
                        , mDeviceID
                        , "1"
                        , DateUtil.AddDay(ConstantDefine._transStringValue + " 00:00:00", -300)
                        , ConstantDefine._transStringValue + " 23:59:59"
                        , "100"));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores any returned result and only clears mIntent.
        mIntent = null;
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Error reply: the progress is closed if it is showing, the error text appears in a
            // long toast and handling stops, so the chart stays as it was.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                Toast.makeText(MonitorRecordCharActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(MonitorRecordCharActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // ConfigValueRows gives one entry per series (label and unit). Each
                    // MonitorInfoRows entry is one time point whose MonitorDataRows are matched to
                    // the series by index.
                    JSONArray JSONRows4Config = new JSONArray(json.getString("ConfigValueRows")) ;
                    JSONArray JSONRows = new JSONArray(json.getString("MonitorInfoRows")) ;
                    if (JSONRows.length() >= 1) {
                        List<String> listValue = new ArrayList<String>();
                        List<String> listData = new ArrayList<String>();
                        String listTime = "";
                        // Both bounds start at opposite extremes, so the first value sets both the
                        // minimum and the maximum.
                        double leftValue = 999999999.000;
                        double rightValue = -999999999.000;
                        // 固定项
                        for (int n = 0; n < JSONRows4Config.length(); n++) {
                            JSONObject row4Config = JSONRows4Config.getJSONObject(n);
                            // There is one slot per config entry: listValue gathers values each
                            // prefixed with ';', and listData holds label$unit.
                            listValue.add("");
                            listData.add(row4Config.getString("DataValueText") + "$" + row4Config.getString("DataValueUnit"));
                        }
                        for (int i = 0; i < JSONRows.length(); i++) {
                            JSONArray JSONRows2 = JSONRows.getJSONObject(i).getJSONArray("MonitorDataRows");
                            // The first 10 characters of each MonitorTime become an x-axis label,
                            // and every label is followed by ';'.
                            listTime += JSONRows.getJSONObject(i).getString("MonitorTime").substring(0,10) + ";";
                            for (int n = 0; n < JSONRows2.length(); n++) {
                                // Values past the number of config entries are ignored; a row with
                                // fewer values leaves the later series shorter.
                                if (n >= JSONRows4Config.length())
                                    break;
                                JSONObject row2 = JSONRows2.getJSONObject(n);

                                double dataValue = row2.getDouble("MValue");
                                // Values are rounded HALF_UP by device type: types 5 and 9 to two
                                // decimals, types 6 and 7 to one. For example, 3.14159 becomes
                                // 3.14 or 3.1. Other types keep the raw double.
                                if (mDeviceTypeID == 5) {
                                    BigDecimal dataValueNumber = new BigDecimal(dataValue);
                                    dataValueNumber = dataValueNumber.setScale(2, dataValueNumber.ROUND_HALF_UP);
                                    dataValue = dataValueNumber.doubleValue();
                                } else if (mDeviceTypeID == 6) {
                                    BigDecimal dataValueNumber = new BigDecimal(dataValue);
                                    dataValueNumber = dataValueNumber.setScale(1, dataValueNumber.ROUND_HALF_UP);
                                    dataValue = dataValueNumber.doubleValue();
                                } else if (mDeviceTypeID == 7) {
                                    BigDecimal dataValueNumber = new BigDecimal(dataValue);
                                    dataValueNumber = dataValueNumber.setScale(1, dataValueNumber.ROUND_HALF_UP);
                                    dataValue = dataValueNumber.doubleValue();
                                } else if (mDeviceTypeID == 9) {
                                    BigDecimal dataValueNumber = new BigDecimal(dataValue);
                                    dataValueNumber = dataValueNumber.setScale(2, dataValueNumber.ROUND_HALF_UP);
                                    dataValue = dataValueNumber.doubleValue();
                                }

                                    // The minimum and maximum are taken after rounding, over all
                                    // series together.
                                    if (dataValue < leftValue)
                                        leftValue = dataValue;
                                    if (dataValue > rightValue)
                                        rightValue = dataValue;
                                // For example, appending 3.1 to an empty slot gives ";3.1", and a
                                // second value 4.0 makes it ";3.1;4.0".
                                listValue.set(n, listValue.get(n).toString() + ";" + String.valueOf(dataValue));
                            }
                        }
                        // With exactly one series, MinValueShow24 replaces the data minimum unless
                        // it equals -9999.0, and MaxValueShow24 replaces the maximum unless it is
                        // 0.
                        if (JSONRows4Config.length() == 1) {
                            double leftValueShow = JSONRows4Config.getJSONObject(0).getDouble("MinValueShow24");
                            double rightValueShow = JSONRows4Config.getJSONObject(0).getDouble("MaxValueShow24");
                            if (leftValueShow != -9999.0)
                                leftValue = leftValueShow;
                            if (rightValueShow != 0)
                                rightValue = rightValueShow;
                        }
                        // 固定参数
                        String urlParam = (leftValue >= 0 ? 0 : leftValue) + "|" + rightValue + "|";
                        // urlParam has the form min|max|series|times. A non-negative minimum is
                        // written as 0.0, because the ternary widens 0 to double. Series are
                        // joined by '@' as label$unit$values, with the leading ';' stripped. For
                        // example, one series Temp in C with values 2.5 and 7 gives
                        // 0.0|7.0|Temp$C$2.5;7.0|t1;t2;.
                        for (int nn = 0; nn < listData.size(); nn++) {
                            if (nn != 0) {
                                urlParam += "@";
                            }
                            String sValue = listValue.get(nn);
                            if (sValue.startsWith(";"))
                                sValue = sValue.substring(1, sValue.length());
                            urlParam += listData.get(nn) + "$" + sValue;
                        }
                        urlParam += "|" + listTime;
                        // split drops the trailing empty piece, so nCount equals the number of
                        // time points; for example, "t1;t2;" gives 2.
                        int nCount = listTime.split(";").length;

                        int nzoomCount = 0; //1轴参数个数
                        // Time points per screen width: 7 in landscape, 4 in portrait.
                        int orientation = getResources().getConfiguration().orientation;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            //修改为横屏
                            nzoomCount = 7; //1轴参数个数
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            nzoomCount = 4; //1轴参数个数
                        } else {
                        }
                        DisplayMetrics dm = new DisplayMetrics();
                        MonitorRecordCharActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
                        // Up to that limit the WebView is one screen wide. Beyond it, the width
                        // grows in whole screen widths by integer division; for example, 10 points
                        // in portrait give 10/4+1 = 3 screen widths.
                        if (nCount <= nzoomCount) {
                            layoutParams.width = screenWidth;
                        } else {
                            layoutParams.width = Integer.valueOf(screenWidth * (nCount / nzoomCount + 1));
                        }
                        mWebView.setLayoutParams(layoutParams);

                        TextView textHint= (TextView) findViewById(R.id.textview_hint);
                        textHint.setVisibility(View.GONE);
                        mWebView.setVisibility(View.VISIBLE);
                        TextView textChartTitle = (TextView) findViewById(R.id.textview_chartitle);
                        textChartTitle.setText(mDeviceName + "：" + mDeviceID);
                        textChartTitle.setVisibility(View.VISIBLE);
                        // urlParam is passed as the params query value of the chart page in the
                        // app's assets.
                        mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/MonitorDynamicChar.html?params=" + urlParam);
                    } else {
                        // No time points: the chart and title are hidden and the no-data hint is
                        // shown.
                        mWebView.setVisibility(View.GONE);
                        TextView textChartTitle = (TextView) findViewById(R.id.textview_chartitle);
                        textChartTitle.setVisibility(View.GONE);
                        TextView textHint= (TextView) findViewById(R.id.textview_hint);
                        textHint.setVisibility(View.VISIBLE);
                        textHint.setText("当前设备没有监测数据");
                    }
                } catch (Exception e) {
                    // Any JSON or number-format error ends here with a generic failure toast; the
                    // timer below still closes the progress.
                    e.printStackTrace();
                    Toast.makeText(MonitorRecordCharActivity.this, "监测数据加载失败", Toast.LENGTH_LONG).show();
                }

                // 3秒后自动关闭加载进度
                Runnable run3SecondClose = new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(3000); //让程序暂停3000ms=3秒后关闭
                            if (mLoadDataProgress.isShow())
                                mLoadDataProgress.closeProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The timer starts for every tagged reply, success or failure, so the progress
                // closes about 3 seconds after the reply instead of at once.
                new Thread(run3SecondClose).start();
            }
        }
    };
    /**
     * Starts GetRestfulServiceThread on a new thread. Its reply reaches mHandler, which handles
     * error replies and messages whose what equals mGetListOperate.
     */
    protected void GetInterfaceData(int operate, String url) {
        Runnable runEnt = new GetRestfulServiceThread(mHandler, operate, url);
        new Thread(runEnt).start();
    }
}
