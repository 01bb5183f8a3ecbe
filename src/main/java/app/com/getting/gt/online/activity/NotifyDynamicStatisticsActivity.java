/*
 * Shows summary counts for household notification tasks, as text and as a chart page loaded from
 * the app's assets. onCreate starts a background request for the newest tasks. The handler stores
 * one task ID per type and then calls getStatisticsData. That method joins the IDs of the types
 * switched on in the two filters and requests per-region statistics. When the statistics arrive,
 * the handler sums them, fills the views and decides whether the map button may be used. The
 * filter tags, the two task IDs, mAllowGoToMap and mIntent are shared between the click listeners
 * and the handler, so statistics can only be fetched once the task response has filled in the IDs.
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

import org.json.JSONArray;
import org.json.JSONObject;

//通知动态统计
public class NotifyDynamicStatisticsActivity extends AppCompatActivity {
    /**
     * Shown from onCreate until a statistics response arrives; error paths close it at once, and
     * successful ones close it through mCloseProgressRunnable.
     */
    LoadDataProgress mLoadDataProgress;
    /**
     * Operation codes travel as Message.what through GetRestfulServiceThread, so the handler can
     * tell the task-list response (10) from the statistics response (30).
     */
    private final int mGetNewHouseNotifyTaskOperate = 10;
    private final int mGetGetNotifyStatisticsOperate = 30;
    WebView mWebView;
    TextView mDisasterFilter;
    TextView mCutSlopeFilter;
    RelativeLayout mFilter;
    /**
     * Doubles as an open-map guard: it is non-null from the moment the map activity is started
     * until onActivityResult clears it, and a tap in between only shows a busy toast.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);
    /**
     * Stays empty if the task response has no row of this type; getStatisticsData then contributes
     * an empty segment that its semicolon trimming may remove.
     */
    private String mNewDisasterNotifyTaskID = "";
    private String mNewCutSlopeNotifyTaskID = "";
    /**
     * Set only by a parsed statistics response, true when that response counts at least one
     * household; until then the map button does nothing.
     */
    boolean mAllowGoToMap = false;  //用于判断是否可以进入地图动态统计界面

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设定当前不显示标题栏ActionBar
        getSupportActionBar().hide();
        //界面所用的布局文件
        setContentView(R.layout.activity_notify_dynamic_statistics);

        //设置只能竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //状态栏设置
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            //由窗口绘制状态栏背景，并设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color)); //设置颜色
        }

        mWebView = findViewById(R.id.webview_char);
        mDisasterFilter = findViewById(R.id.textview_disasterfilter);
        mCutSlopeFilter = findViewById(R.id.textview_cutslopefilter);
        mFilter = findViewById(R.id.frame_datatypefilter);

        // A tag of "1" means the data type is included in queries and map hand-off, "0" means
        // excluded; every check compares these strings with equals.
        mDisasterFilter.setTag("1");
        mCutSlopeFilter.setTag("1");
        updateFilterBackground();

        //如果没有对应数据查看权限，则不显示数据类型过滤器
        if (!UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) || !UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害) ) {
            // Runs when the user lacks either right: the filter row collapses to zero height and
            // one type is switched off. With the cut-slope right only, disaster is turned off; in
            // every other case, including having neither right, cut-slope is turned off.
            ViewGroup.LayoutParams layoutParams = mFilter.getLayoutParams();
            layoutParams.height = 0;
            mFilter.setLayoutParams(layoutParams);
            if  (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房))
                mDisasterFilter.setTag("0");
            else
                mCutSlopeFilter.setTag("0");
        }

        //读取数据过程提示要素
        mLoadDataProgress = new LoadDataProgress(this, this);
        // Shown before the first request so it covers both chained requests; getStatisticsData
        // shows it again only if it was closed.
        mLoadDataProgress.showProgress();

        //启用JS等各种设置
        WebSettings mWebSettings = mWebView.getSettings();
        // JavaScript and DOM storage are enabled for the local chart page that the handler loads
        // with the counts in its query string.
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        //下面代码取消WebView缓冲
        mWebView.getSettings().setTextZoom(100);
        // LOAD_NO_CACHE makes every loadUrl fetch the chart page afresh, so new params are not
        // masked by a cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });
        //防止WebView弹出长按出现的各种菜单
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView shows no selection or
                // context menu.
                return true;
            }
        });

        Button buttonClose = (Button) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mDisasterFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                 // A filter can be switched off only while the other is on, so user clicks can
                 // never leave both types excluded. A refused switch still reloads the data,
                 // because the refresh below runs on every click.
                 if (mDisasterFilter.getTag().toString().equals("0")) {
                     mDisasterFilter.setTag("1");
                }
                 else {
                     if (mCutSlopeFilter.getTag().toString().equals("1")) { //只有另一个条件也打开时才允许关闭
                         mDisasterFilter.setTag("0");
                     }
                }

                //更新标签背景色
                updateFilterBackground();
                //刷新数据
                getStatisticsData();
            }
        });

        mCutSlopeFilter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v){
                if (mCutSlopeFilter.getTag().toString().equals("0")) {
                    mCutSlopeFilter.setTag("1");
                }
                else {
                    if (mDisasterFilter.getTag().toString().equals("1")) { //只有另一个条件也打开时才允许关闭
                        mCutSlopeFilter.setTag("0");
                    }
                }

                //更新标签背景色
                updateFilterBackground();
                //刷新数据
                getStatisticsData();
            }
        });

        //地图动态统计按钮，供查看地图动态统计
        RelativeLayout mGoToMap = (RelativeLayout) findViewById(R.id.frame_gotomap);
        mGoToMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有按钮打开时才允许进入地图动态统计
                if (!mAllowGoToMap) return;

                // Builds and starts the map activity only when none is pending; mIntent stays set
                // until onActivityResult.
                if (mIntent == null) {
                    //跳转到地图动态统计界面
                    mIntent = new Intent(NotifyDynamicStatisticsActivity.this, NotifyDynamicMapActivity.class);
                    //传递数据
                    Bundle bundle = new Bundle();
                    // Each type's task ID is passed only if its filter is on; an excluded type is
                    // sent as an empty string under the same key.
                    if (mDisasterFilter.getTag().toString().equals("1")) {
                        bundle.putString("disastertaskid", mNewDisasterNotifyTaskID);
                    }
                    else {
                        bundle.putString("disastertaskid", "");
                    }
                    if (mCutSlopeFilter.getTag().toString().equals("1")) {
                        bundle.putString("cutslopetaskid", mNewCutSlopeNotifyTaskID);
                    }
                    else {
                        bundle.putString("cutslopetaskid", "");
                    }
                    //把传递数据赋值给intent
                    mIntent.putExtras(bundle);        //绑定所传的数据

                    // Request code 10 is not checked on return; any result simply clears mIntent.
                    startActivityForResult(mIntent, 10);
                }
                else {
                    Toast.makeText(NotifyDynamicStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //获取最新的入户通知任务
        GetInterfaceData(mGetNewHouseNotifyTaskOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYTASKINFO_FUNC_URL, CommonFunction.EncryptLoginID()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending delayed progress close, so it cannot run on the main looper after the
        // activity is gone.
        mHandler.removeCallbacks(mCloseProgressRunnable);
        mAppFunction = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the guard for any request code or result, including a cancelled one, so the map
        // button works again.
        mIntent = null;
    }

    /**
     * Maps each filter's tag to the selected or unselected drawable; it must be called after every
     * tag change to keep the look in step with the query.
     */
    private void updateFilterBackground() {
        if (mDisasterFilter.getTag().toString().equals("1")) {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonselect));
        }
        else {
            mDisasterFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }
        if (mCutSlopeFilter.getTag().toString().equals("1")) {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonselect));
        }
        else {
            mCutSlopeFilter.setBackground(getDrawable(R.drawable.buttonnoselect));
        }
    }

    private void getStatisticsData() {
        // Cancels a close scheduled by the previous response, so the progress stays up for this
        // new request instead of closing 3 seconds after the old one.
        mHandler.removeCallbacks(mCloseProgressRunnable);
        if (!mLoadDataProgress.isShow())
            mLoadDataProgress.showProgress();

        // Joins the included IDs with ";" and trims one separator from each end. Example: disaster
        // on with an empty ID and cut-slope on with "X" gives ";X;", then "X;", then "X". With
        // both IDs set, "A;B;" becomes "A;B".
        String mTaskids = "";
        if (mDisasterFilter.getTag().toString().equals("1")) {
            mTaskids = mNewDisasterNotifyTaskID + ";";
        }
        if (mCutSlopeFilter.getTag().toString().equals("1")) {
            mTaskids = mTaskids + mNewCutSlopeNotifyTaskID + ";";
        }

        if (mTaskids.startsWith(";"))
        {
            mTaskids = mTaskids.substring(1,mTaskids.length());
        }

        if (mTaskids.endsWith(";"))
        {
            mTaskids = mTaskids.substring(0,mTaskids.length() - 1);
        }

        // The encrypted login ID and the joined task IDs fill the URL template; the reply comes
        // back to mHandler as operation 30.
        GetInterfaceData(mGetGetNotifyStatisticsOperate, String.format(ConstantDefine.GETNOTIFYTASKREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), String.valueOf(mTaskids)));
    }

//处理Restful共通部分 BEGIN ----------------------------------------------------------------------------------------------
    /**
     * 通过URL访问Rest服务
     *
     * @param kind 操作类型，返回时作为消息的what
     * @param url  服务地址
     */
    protected void GetInterfaceData(int kind, String url) {
        //建立线程
        new Thread(new GetRestfulServiceThread(mHandler, kind, url)).start();
    }

    /**
     * Checks isShow first, so it does no harm when an error path has already closed the progress.
     */
    private final Runnable mCloseProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLoadDataProgress.isShow())
                mLoadDataProgress.closeProgress();
        }
    };

    /**
     * Bound to the main looper, so messages posted from the request thread update views on the UI
     * thread. arg1 below zero marks a failure, with obj holding the error text; otherwise obj
     * holds the JSON response.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any failure, for either operation, closes the progress and shows the server's text.
            // A failed task request therefore never triggers the statistics request.
            if (msg.arg1 < 0) {
                //如果读取过程中出现错误影响正常执行
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();

                Toast toast = Toast.makeText(NotifyDynamicStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
                toast.show();
            } else {
                if (mGetNewHouseNotifyTaskOperate == msg.what) {
                    try {
                        //如果读取失败
                        if (msg.arg1 < 0) {
                            Toast toast = Toast.makeText(NotifyDynamicStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
                            toast.show();

                            throw new Exception(msg.obj.toString());
                        }

                        // Rows whose TaskTypeCode is 1 set the disaster ID, and rows with any
                        // other code set the cut-slope ID. When several rows share a type, the
                        // last one wins.
                        JSONObject mGetDataJSONObject = new JSONObject(msg.obj.toString());
                        JSONArray mQueryResultJsa = mGetDataJSONObject.getJSONArray("HouseNotifyTaskRows"); //查询结果
                        for (int disasterIndex = 0; disasterIndex < mQueryResultJsa.length(); disasterIndex++) {
                            if (mQueryResultJsa.getJSONObject(disasterIndex).getInt("TaskTypeCode") == 1) {
                                mNewDisasterNotifyTaskID = mQueryResultJsa.getJSONObject(disasterIndex).getString("ID").trim();
                            }
                            else {
                                mNewCutSlopeNotifyTaskID = mQueryResultJsa.getJSONObject(disasterIndex).getString("ID").trim();
                            }
                        }

                        // Statistics are requested only after the IDs are known; a parse error
                        // skips this and closes the progress instead.
                        getStatisticsData();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        if (mLoadDataProgress.isShow())
                            mLoadDataProgress.closeProgress();
                    }
                }
                else if (mGetGetNotifyStatisticsOperate == msg.what) {
                    try {
                        //如果读取失败
                        if (msg.arg1 < 0) {
                            Toast toast = Toast.makeText(NotifyDynamicStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_LONG);
                            toast.show();

                            throw new Exception(msg.obj.toString());
                        }

                        JSONObject mGetDataJSONObject = new JSONObject(msg.obj.toString());
                        // The rows field is read as text and parsed into an array before summing.
                        JSONArray mQueryResultJsa = new JSONArray(mGetDataJSONObject.getString("RegionNotifyStatisticsRows")); //查询结果
                        int mAlreadySignCount = 0;
                        int mNoSignCount = 0;
                        int mAlreadyFinishCount = 0;
                        int mNoFinishCount = 0;

                        // Sums every region; unsigned is TotalCount minus AlreadySignCount per
                        // region. Example: regions (Total 10, Signed 4) and (Total 5, Signed 5)
                        // give signed 9 and unsigned 6.
                        for (int regionIndex = 0; regionIndex < mQueryResultJsa.length(); regionIndex++) {
                            mAlreadySignCount = mAlreadySignCount + mQueryResultJsa.getJSONObject(regionIndex).getInt("AlreadySignCount");
                            mNoFinishCount = mNoFinishCount + mQueryResultJsa.getJSONObject(regionIndex).getInt("NoFinishCount");
                            mAlreadyFinishCount = mAlreadyFinishCount + mQueryResultJsa.getJSONObject(regionIndex).getInt("AlreadyFinishCount");
                            mNoSignCount = mNoSignCount + mQueryResultJsa.getJSONObject(regionIndex).getInt("TotalCount") - mQueryResultJsa.getJSONObject(regionIndex).getInt("AlreadySignCount");
                        }
                        TextView mTotalCount = (TextView) findViewById(R.id.textview_totalcount);
                        // Unsigned plus signed equals the sum of TotalCount, 15 in the example
                        // above.
                        mTotalCount.setText(String.valueOf(mNoSignCount + mAlreadySignCount));
                        TextView mNoSignTotalCount = (TextView) findViewById(R.id.textview_nosigncount);
                        mNoSignTotalCount.setText(String.valueOf(mNoSignCount));
                        TextView mAlreadySignTotalCount = (TextView) findViewById(R.id.textview_alreadysigncount);
                        mAlreadySignTotalCount.setText(String.valueOf(mAlreadySignCount));
                        TextView mNoFinishAmount = (TextView) findViewById(R.id.textview_nonotifycount);
                        mNoFinishAmount.setText(String.valueOf(mNoFinishCount));
                        TextView mAlreadyFinishAmount = (TextView) findViewById(R.id.textview_alreadynotifycount);
                        mAlreadyFinishAmount.setText(String.valueOf(mAlreadyFinishCount));

                        mWebView.setVisibility(View.VISIBLE);
                        // The chart receives "unsigned;signed|unfinished;finished", for example
                        // "6;9|2;7" with 2 unfinished and 7 finished.
                        mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/NotifyStatisticsDynamicChart.html?params=" + String.valueOf(mNoSignCount) + ";" + String.valueOf(mAlreadySignCount) + "|" + String.valueOf(mNoFinishCount) + ";" + String.valueOf(mAlreadyFinishCount));

                        // The map icon and map entry are enabled only when at least one household
                        // is counted, so an empty selection cannot open the map.
                        if (mNoSignCount + mAlreadySignCount > 0) {
                            ((ImageView)findViewById(R.id.imageview_gotomap)).setVisibility(View.VISIBLE);
                            mAllowGoToMap = true;
                        }
                        else {
                            ((ImageView)findViewById(R.id.imageview_gotomap)).setVisibility(View.GONE);
                            mAllowGoToMap = false;
                        }
                    } catch (Exception ex) {
                        // A parse failure leaves the previous counts, chart and mAllowGoToMap as
                        // they were; only the delayed progress close below still runs.
                        ex.printStackTrace();
                    }

                    // Runs after both a successful and a failed parse, so the progress always
                    // closes, 3 seconds after the response arrives; the close is posted to the
                    // main looper with a delay, and a new request cancels it.
                    mHandler.removeCallbacks(mCloseProgressRunnable);
                    mHandler.postDelayed(mCloseProgressRunnable, 3000);
                }
            }
        }
    };
//处理Restful共通部分 END ----------------------------------------------------------------------------------------------
}
