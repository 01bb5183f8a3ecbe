/*
 * Shows inspection-notice statistics for roughly the last 30 days, with two toggle filters that
 * pick the data type, and can open a map screen. onCreate wires the filters and the WebView, then
 * calls getStatisticsData, which starts a background REST request on a worker thread. The result
 * comes back through mHandler on the main thread, which totals the rows, fills the count fields,
 * loads a local HTML chart with those totals, and decides whether the map may be opened. The
 * filter views' tags ("1" selected, "0" not) are the shared state that both the request and the
 * map launch read.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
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

public class DisasterInspectDynamicStatisticsActivity extends AppCompatActivity {

    TextView mDisasterFilter, mCutSlopeFilter;
    WebView mWebView;
    RelativeLayout mFilter;
    LoadDataProgress mLoadDataProgress;

    /**
     * Used both as the message what for the statistics request and as the request code when the
     * map screen is started.
     */
    private final int mGetInspectStatisticsOperate = 10;
    /**
     * Non-null while a map screen started from here has not yet returned a result;
     * onActivityResult resets it to null.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    /**
     * Set only by the statistics handler, to true when the summed total is above zero; until the
     * first result arrives it stays false.
     */
    boolean mAllowGoToMap = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_dynamic_statistics);
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 保持竖屏

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mWebView = (WebView)findViewById(R.id.webview_char);
        mDisasterFilter = (TextView)findViewById(R.id.textview_disasterfilter);
        mCutSlopeFilter = (TextView)findViewById(R.id.textview_cutslopefilter);
        mFilter = (RelativeLayout)findViewById(R.id.frame_datatypefilter);

        // Both filters start selected, so the first request asks for all types (empty filterType).
        mDisasterFilter.setTag("1");
        mCutSlopeFilter.setTag("1");
        updateFilterBackground();

        // If the user lacks either right, the filter bar is collapsed to zero height and one type
        // is deselected for good. A user holding only 削坡建房 gets filterType "2"; any other case,
        // including holding neither right, deselects the cut-slope filter and gets "1".
        if(!UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) || !UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)) {
            ViewGroup.LayoutParams para = mFilter.getLayoutParams();
            para.height = 0;
            mFilter.setLayoutParams(para);
            if(UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房)) {
                mDisasterFilter.setTag("0");
            }
            else {
                mCutSlopeFilter.setTag("0");
            }
        }

        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);  // 告诉JS启用 DOM_STORAGE API
        mWebView.setWebChromeClient(new WebChromeClient());

        //----------设置界面显示的字体大小-----
        mWebView.getSettings().setTextZoom(100);
        //缓存设计
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // onPageFinished is overridden with an empty body, so nothing runs when a chart page
        // finishes loading.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

       // Returning true consumes the long press, so the WebView's default long-press handling does
       // not run.
       mWebView.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View view) {
               return true;
           }
       });


        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisasterInspectDynamicStatisticsActivity.this.finish();
            }
        });

        // Toggles this filter, but only lets it go to "0" while the other filter is "1". This
        // keeps at least one type selected, so filterType is always "", "1" or "2". Each click
        // refetches the statistics.
        mDisasterFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mDisasterFilter.getTag().toString().equals("0")) {
                    mDisasterFilter.setTag("1");
                }
                else {
                    if(mCutSlopeFilter.getTag().toString().equals("1")) {
                        mDisasterFilter.setTag("0");
                    }
                }
                updateFilterBackground();
                getStatisticsData();
            }
        });

        // Mirror of the disaster filter handler: this filter can only be deselected while the
        // disaster filter stays selected.
        mCutSlopeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCutSlopeFilter.getTag().toString().equals("0")) {
                    mCutSlopeFilter.setTag("1");
                }
                else {
                    if(mDisasterFilter.getTag().toString().equals("1")) {
                        mCutSlopeFilter.setTag("0");
                    }
                }
                updateFilterBackground();
                getStatisticsData();
            }
        });

        //---------切换到地图界面-----
        RelativeLayout frameGotoMap = (RelativeLayout)findViewById(R.id.frame_gotomap);
        frameGotoMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored until a result with a non-zero total has arrived. If a map
                // screen is already pending (mIntent not null), a toast is shown instead of
                // starting another one.
                if (mAllowGoToMap) {
                    //---------如果参数为空-----------
                    if (mIntent == null) {
                        String disasterFilterVal = mDisasterFilter.getTag().toString();
                        String cutSlopeFilterVal = mCutSlopeFilter.getTag().toString();
                        String filterType = "";
                        // Same mapping as getStatisticsData, so the map receives the same "type"
                        // value as the last request, e.g. disaster only gives "1".
                        if (disasterFilterVal.equals("1") && cutSlopeFilterVal.equals("1")) {
                            filterType = "";
                        } else if (disasterFilterVal.equals("1")) {
                            filterType = "1";
                        } else {
                            filterType = "2";
                        }

                        mIntent = new Intent(DisasterInspectDynamicStatisticsActivity.this, DisasterInspectDynamicMapActivity.class);
                        Bundle mBundle = new Bundle();
                        mBundle.putString("type", filterType);
                        mIntent.putExtras(mBundle);
                        startActivityForResult(mIntent, mGetInspectStatisticsOperate);
                    } else {
                        Toast.makeText(DisasterInspectDynamicStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        getStatisticsData();
    }

    /**
     * Bound to the main looper, so UI updates here are safe to make from the result posted by the
     * worker thread. A negative arg1 is treated as a failed request and msg.obj as its message
     * text.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {//http访问出错
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectDynamicStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetInspectStatisticsOperate == msg.what) {
                try {
                    if(msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectDynamicStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    JSONObject jObj = new JSONObject(msg.obj.toString());
                    // The payload is a JSON object whose "RegionInspectStatisticsRows" field holds
                    // the row array. Missing fields or bad JSON throw, so the counts and the chart
                    // are left as they were.
                    JSONArray jArray = new JSONArray(jObj.getString("RegionInspectStatisticsRows"));

                    int totalIsSignCount = 0;
                    int totalNoSignCount = 0;
                    int totalNoInspectCount = 0;
                    int totalIsInspectCount = 0;
                    int totalOverTimeCount = 0;
                    for (int i = 0; i < jArray.length(); i++)
                    {
                        totalIsSignCount += jArray.getJSONObject(i).getInt("AlreadySignCount");
                        totalNoInspectCount += jArray.getJSONObject(i).getInt("NoFinishCount");
                        totalIsInspectCount += jArray.getJSONObject(i).getInt("AlreadyFinishCount");
                        totalOverTimeCount += jArray.getJSONObject(i).getInt("OutTimeCount");
                        // The unsigned count is derived per row as TotalCount minus
                        // AlreadySignCount. For example, rows (Total 5, Signed 3) and (Total 2,
                        // Signed 2) give noSign 2 and signed 5, so totalCount becomes 7.
                        totalNoSignCount += jArray.getJSONObject(i).getInt("TotalCount") - jArray.getJSONObject(i).getInt("AlreadySignCount");
                    }

                    int totalCount = totalNoSignCount + totalIsSignCount;
                    ((TextView)findViewById(R.id.textview_totalcount)).setText(String.valueOf(totalCount));
                    ((TextView)findViewById(R.id.textview_nosigncount)).setText(String.valueOf(totalNoSignCount));
                    ((TextView)findViewById(R.id.textview_alreadysigncount)).setText(String.valueOf(totalIsSignCount));
                    ((TextView)findViewById(R.id.textview_noinspectcount)).setText(String.valueOf(totalNoInspectCount));
                    ((TextView)findViewById(R.id.textview_alreadyinspectcount)).setText(String.valueOf(totalIsInspectCount));
                    ((TextView)findViewById(R.id.textview_outtimecount)).setText(String.valueOf(totalOverTimeCount));
                    mWebView.setVisibility(View.VISIBLE);
                    // The chart page reads its data from the params query string as
                    // "noSign;signed|noInspect;inspected;overTime". With the totals above plus 1
                    // unfinished, 3 finished and 0 overdue, the result is "2;5|1;3;0".
                    mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/InspectStatisticsDynamicChart.html?params=" + String.valueOf(totalNoSignCount) + ";" + String.valueOf(totalIsSignCount) + "|" + String.valueOf(totalNoInspectCount) + ";" + String.valueOf(totalIsInspectCount) + ";" + String.valueOf(totalOverTimeCount));

                    // The map shortcut icon and mAllowGoToMap follow whether any notice exists in
                    // the summed data.
                    if (totalCount > 0) {
                        ((ImageView)findViewById(R.id.imageview_gotomap)).setVisibility(View.VISIBLE);
                        // 保存跳转至地图的允许信息
                        mAllowGoToMap = true;
                    } else {
                        ((ImageView)findViewById(R.id.imageview_gotomap)).setVisibility(View.GONE);
                        mAllowGoToMap = false;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                //---延时关闭
                new Thread(new Runnable() {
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
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAppFunction = null;
    }

    /**
     * Any result from the map screen, whatever its request or result code, clears mIntent so the
     * map can be opened again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;
    }

    /**
     * Shows each filter's selected state from its tag. Call it after any tag change so the
     * backgrounds match what the next request will send.
     */
    private void updateFilterBackground() {
        if(mDisasterFilter.getTag().toString().equals("1")) {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonselect));
        }
        else {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }

        if(mCutSlopeFilter.getTag().toString().equals("1")) {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonselect));
        }
        else {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }
    }

    /**
     * Shows the progress indicator only if it is not already visible. It then turns the filter
     * tags into filterType: both selected gives "", disaster only gives "1", cut slope only gives
     * "2".
     */
    private void getStatisticsData() {
        if(!mLoadDataProgress.isShow()) {
            mLoadDataProgress.showProgress();
        }

        String disasterFilterVal = mDisasterFilter.getTag().toString();
        String cutSlopeFilterVal = mCutSlopeFilter.getTag().toString();
        String filterType = "";
        if(disasterFilterVal.equals("1") && cutSlopeFilterVal.equals("1")) {
            filterType = "";
        }
        else if(disasterFilterVal.equals("1")) {
            filterType = "1";
        }
        else {
            filterType = "2";
        }

        // 生成Rest服务的访问地址并调用GetInterfaceData执行获取数据操作
        String transNoArray = "";

        //-----获取巡查统计数据------
        GetInterfaceData(mGetInspectStatisticsOperate, String.format(ConstantDefine.GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), filterType, DateUtil.AddDay(DateUtil.GetCurrentTime(), -30), transNoArray));

    }

    /**
     * 调用线程类执行处理网络访问
     *
     * @param what      操作的标记（请保持每个操作的唯一值）
     * @param ServerUrl 需要访问的网络地址
     */
    protected void GetInterfaceData(int what, String ServerUrl) {
        // Each call starts a new thread; overlapping requests are not cancelled, so each reply is
        // handled by mHandler as it arrives.
        new Thread(new GetRestfulServiceThread(mHandler, what, ServerUrl)).start();
    }
}
