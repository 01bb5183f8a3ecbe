/*
 * Shows disaster-inspection statistics per region for one period, as a small list, a large list
 * and a web chart that one button cycles through. onCreate reads the type and date extras, sets up
 * the views, shows a progress dialog and, after one second, starts a background request. The reply
 * comes back as a Message on mHandler, which parses the rows into DataInfo objects for both list
 * adapters and packs the same counts into a query string for a chart page bundled in the assets.
 * Tapping a small-list row jumps to the large list, and tapping a large-list row opens the detail
 * screen for that region, blocking further taps until it returns.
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
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectRegionStatisticsActivity extends AppCompatActivity {

    WebView mWebView;
    /**
     * mHandler parses a reply only when msg.what equals this value, which is the operate code
     * handed to GetInterfaceData for the statistics request.
     */
    int mGetListOperate = 10;

    /**
     * Both are null until the first successful reply, when each is built from the parsed rows;
     * until then the lists have no adapter and no rows to tap.
     */
    ListInfoAdapter mListAdapter;
    LargeInfoAdapter mLargeAdapter;

    ListView mListView = null;
    ListView mLargeListView = null;
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutChart = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a detail screen started from the large list is open; onActivityResult sets it
     * back to null.
     */
    private Intent mIntent = null;

    AppFunction mAppFunction = new AppFunction(this);

    /**
     * These defaults are replaced in onCreate, and getStringExtra returns null for an absent
     * extra, so a missing extra becomes null here. The dates are reused in the detail screen's
     * bundle.
     */
    String mStartTime = "";
    String mEndTime = "";
    String mDataType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_region_statistics);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //绘制状态栏背景
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        Intent intent = getIntent();
        mDataType = intent.getStringExtra("type");
        mStartTime = intent.getStringExtra("sdate");
        mEndTime = intent.getStringExtra("edate");

        //图表
        mWebView = (WebView) findViewById(R.id.webview_char);
        //声明WebSettings子类
        WebSettings webSettings = mWebView.getSettings();
        //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);
        //启用DOM存储
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A fixed 100% text zoom keeps the chart page from scaling with the system font size, and
        // LOAD_NO_CACHE makes each load read the page afresh.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Setting a WebViewClient keeps page navigation inside this WebView; the finished callback
        // itself does nothing.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            // 在网页加载完成时会回调
            public void onPageFinished(WebView view, String url) {

            }
        });
        // 增加长按监听
        mWebView.setOnLongClickListener(
                new View.OnLongClickListener() {
                    // 重写长按监听
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the WebView shows no text
                        // selection or context menu.
                        return true; //禁用长按
                    }
                });

        // The chart is forced to the screen width in pixels only when the user's region ID does
        // not end in "000000"; otherwise it keeps the width given by the layout.
        if(!ConstantDefine._userRegionID.endsWith("000000")){
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            ViewGroup.LayoutParams lp = mWebView.getLayoutParams();
            lp.width = width;
            mWebView.setLayoutParams(lp);
        }


        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutChart = (RelativeLayout) findViewById(R.id.frame_chart);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);

        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);
        // Each tap moves list → chart → large list → list, setting change2, change1 or change3 as
        // the button image for the frame it moves to. If none of the three frames is visible, a
        // tap does nothing.
        mImageChagne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mRelativeLayoutList.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutChart.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                } else if (mRelativeLayoutChart.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutChart.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                } else if (mRelativeLayoutLargeList.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change3));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutChart.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }
            }
        });

        Button closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id equals position because getItemId returns the position. The same index is
                // used to scroll the large list's ScrollView (with the screen width) to the
                // matching row. The frame then switches to the large list with the same image as
                // the toggle's chart-to-large step.
                DataInfo _item = (DataInfo) mListAdapter.getItem((int) id);
                ScrollView _scrollView = (ScrollView) findViewById(R.id.scrollView_largelist);
                mAppFunction.SetScrollViewPosFromListViewItem(_scrollView, mLargeListView, (int) id, getWindowManager().getDefaultDisplay().getWidth());

                mImageChagne.setBackground(getDrawable(R.drawable.change1));
                mRelativeLayoutList.setVisibility(View.INVISIBLE);
                mRelativeLayoutChart.setVisibility(View.INVISIBLE);
                mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
            }
        });

        // A row of the large list opens that region's points of the period, by status. mIntent
        // stays set until onActivityResult, so a second tap meanwhile only shows the busy toast.
        mLargeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIntent == null) {
                    DataInfo _item = (DataInfo) mLargeAdapter.getItem((int) id);
                    mIntent = new Intent(DisasterInspectRegionStatisticsActivity.this, DisasterInspectStatisticsDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("regionID", _item.rid);
                    bundle.putString("region", _item.name);
                    bundle.putString("sdate", mStartTime);
                    bundle.putString("edate", mEndTime);
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, 10);
                } else {
                    Toast.makeText(DisasterInspectRegionStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The dialog stays up until a reply is handled: an error reply closes it at once, and a
        // data reply closes it one second after the lists and chart are filled.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        Handler _handler = new Handler();
        // The request starts one second after onCreate. GetInterfaceData then moves the network
        // call onto its own thread. The URL is filled with the encrypted login ID, type, start
        // date and end date, in that order.
        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTREGIONSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(),mDataType,mStartTime,mEndTime));
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are not checked, so any return from the detail screen
        // re-enables large-list taps.
        mIntent = null;
    }

    /**
     * Bound to the main looper, so messages sent from the request thread are handled on the UI
     * thread, where views may be changed.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            // A negative arg1 marks a failed request, and msg.obj carries the text to show. what
            // 102 is kept out of this branch and falls to the else, where it is ignored unless it
            // equals mGetListOperate.
            if (msg.arg1 < 0 && msg.what != 102)//错误
            {
                if (mLoadDataProgress.isShow())//把加载数据等待关闭
                    mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectRegionStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            } else {
                if (mGetListOperate == msg.what) {
                    try {
                        if(msg.arg1 >= 0){
                            JSONObject dataJson = new JSONObject(msg.obj.toString());
                            // getString coerces the value to text, which is then parsed again, so
                            // this accepts the rows either as a JSON array or as a string holding
                            // one.
                            JSONArray jsonArray = new JSONArray(dataJson.getString("RegionInspectStatisticsRows"));

                            List<DataInfo> rows = new ArrayList<>();
                            for(int i = 0;i < jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                DataInfo dataInfo = new DataInfo();
                                dataInfo.name = jsonObject.getString("RName");
                                dataInfo.rid = jsonObject.getString("RID");
                                dataInfo.totalcount = jsonObject.getInt("TotalCount");
                                dataInfo.alreadysigncount = jsonObject.getInt("AlreadySignCount");
                                // The unsigned count is derived rather than read: TotalCount 12
                                // and AlreadySignCount 9 give 3. A missing key or a non-integer
                                // value throws, and the catch below then shows the error instead
                                // of any rows.
                                dataInfo.nosigncount = dataInfo.totalcount - dataInfo.alreadysigncount;
                                dataInfo.alreadyinspectcount = jsonObject.getInt("AlreadyFinishCount");
                                dataInfo.noinspectcount = jsonObject.getInt("NoFinishCount");
                                dataInfo.outtimecount = jsonObject.getInt("OutTimeCount");

                                rows.add(dataInfo);
                            }

                            // On the first reply both adapters wrap the very same rows list
                            // object, so they share one list; later replies go through addNewData
                            // instead of new adapters.
                            if (mListAdapter == null) {
                                mListAdapter = new ListInfoAdapter(rows);
                                mListView.setAdapter(mListAdapter);
                            } else {
                                mListAdapter.addNewData(rows);
                            }

                            if (mLargeAdapter == null) {
                                mLargeAdapter = new LargeInfoAdapter(rows);
                                mLargeListView.setAdapter(mLargeAdapter);
                            } else {
                                mLargeAdapter.addNewData(rows);
                            }

                            mAppFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                            mAppFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);

                            String _characlass = "";
                            String _total = "";
                            String _complete = "";
                            String _incomplete = "";
                            String _injected = "";
                            String _uninjected = "";
                            // A second pass builds six ';'-joined series in row order. _total
                            // holds TotalCount minus AlreadySignCount, _complete AlreadySignCount,
                            // _incomplete NoFinishCount, _injected AlreadyFinishCount, _uninjected
                            // OutTimeCount and _characlass the region names.
                            for(int i = 0;i < jsonArray.length();i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                int _total_count = jsonObject.getInt("TotalCount");
                                int _alreadysign_count = jsonObject.getInt("AlreadySignCount");
                                int _alreadyfinish_count = jsonObject.getInt("AlreadyFinishCount");
                                int _nofinish_count = jsonObject.getInt("NoFinishCount");
                                int _outtime_count = jsonObject.getInt("OutTimeCount");


                                _characlass += jsonObject.getString("RName") + ";";
                                _total += String.valueOf(_total_count- _alreadysign_count) + ";";
                                _complete += String.valueOf(_alreadysign_count) + ";";
                                _incomplete += String.valueOf(_nofinish_count) + ";";
                                _injected += String.valueOf(_alreadyfinish_count) + ";";
                                _uninjected += String.valueOf(_outtime_count) + ";";
                            }

                            // Strips the trailing ';' from each joined string. With zero rows the
                            // strings are empty and are left as they are, so the chart loads
                            // with no data.
                            if (jsonArray.length() > 0) {
                                _characlass = _characlass.substring(0,_characlass.length() - 1);
                                _total = _total.substring(0,_total.length() - 1);
                                _complete = _complete.substring(0,_complete.length() - 1);
                                _incomplete = _incomplete.substring(0,_incomplete.length() - 1);
                                _injected = _injected.substring(0,_injected.length() - 1);
                                _uninjected = _uninjected.substring(0,_uninjected.length() - 1);
                            }

                            // The five count series come first, then the names, joined by '|'.
                            // Example: row A (TotalCount 10, AlreadySignCount 7,
                            // AlreadyFinishCount 5, NoFinishCount 2, OutTimeCount 1) and row B (4,
                            // 4, 3, 1, 0) give 3;0|7;4|2;1|5;3|1;0|A;B.
                            String parms = _total + "|" +_complete + "|" + _incomplete + "|" + _injected + "|" + _uninjected + "|" + _characlass;
                            // The chart page is loaded from the app's assets, with the joined
                            // series as its params query value.
                            mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/DisasterInspectStatisticsRegionChart.html?params=" + parms);
                        }else{
                            Toast.makeText(DisasterInspectRegionStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }

                    }catch(Exception e){
                        // Any parse or view failure shows the exception text. The progress close
                        // below still runs, because it sits outside the try.
                        e.printStackTrace();
                        Toast.makeText(DisasterInspectRegionStatisticsActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    // Closing the dialog waits one second on a separate thread, so it stays up
                    // briefly after the lists and chart are filled.
                    Thread thread=new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow())//把加载数据等待关闭
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            }
        }
    };

    /**
     * Each call starts a new thread running GetRestfulServiceThread with mHandler and operate.
     * Replies are matched in mHandler by msg.what, so operate must be a value mHandler checks for.
     */
    protected void GetInterfaceData(int operate, String url) {
        Thread thread = null;
        thread = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        thread.start();
    }

    /**
     * Large-list rows show the name, totalcount, nosigncount, outtimecount, noinspectcount and
     * alreadyinspectcount; alreadysigncount is shown only in the small list.
     */
    private class LargeInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public LargeInfoAdapter(List<DataInfo> data) {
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
            // The position doubles as the id, which both item click listeners cast back to an
            // index.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Each call inflates a fresh row and fills its text views from the DataInfo at this
            // position.
            DataInfo mItem = mData.get(position);
            contentView = View.inflate(DisasterInspectRegionStatisticsActivity.this, R.layout.item_disaster_inspect_region_large_statistics, null);
            TextView txt = (TextView) contentView.findViewById(R.id.textview_region);
            txt.setText(mItem.name);
            txt = (TextView) contentView.findViewById(R.id.textview_totalcount);
            txt.setText(String.valueOf(mItem.totalcount));
            txt = (TextView) contentView.findViewById(R.id.textview_nosigncount);
            txt.setText(String.valueOf(mItem.nosigncount));
            txt = (TextView) contentView.findViewById(R.id.textview_outtimecount);
            txt.setText(String.valueOf(mItem.outtimecount));
            txt = (TextView) contentView.findViewById(R.id.textview_noinspectcount);
            txt.setText(String.valueOf(mItem.noinspectcount));
            txt = (TextView) contentView.findViewById(R.id.textview_alreadyinspectcount);
            txt.setText(String.valueOf(mItem.alreadyinspectcount));


            return contentView;
        }

        /**
         * Appends to the held list, which after the first reply is the same object the small-list
         * adapter holds, then tells the ListView to redraw.
         */
        public void addNewData(List<DataInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Small-list rows show the name and all six counts, alreadysigncount included.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public ListInfoAdapter(List<DataInfo> data) {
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
            // As in the large-list adapter, returning the position lets the small-list click
            // listener use id as the row index for the large list.
            return position;
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            DataInfo mItem = mData.get(position);
            contentView = View.inflate(DisasterInspectRegionStatisticsActivity.this, R.layout.item_disaster_inspect_region_list_statistics, null);
            TextView txt = (TextView) contentView.findViewById(R.id.textview_region);
            txt.setText(mItem.name);
            txt = (TextView) contentView.findViewById(R.id.textview_totalcount);
            txt.setText(String.valueOf(mItem.totalcount));
            txt = (TextView) contentView.findViewById(R.id.textview_nosigncount);
            txt.setText(String.valueOf(mItem.nosigncount));
            txt = (TextView) contentView.findViewById(R.id.textview_alreadysigncount);
            txt.setText(String.valueOf(mItem.alreadysigncount));
            txt = (TextView) contentView.findViewById(R.id.textview_noinspectcount);
            txt.setText(String.valueOf(mItem.noinspectcount));
            txt = (TextView) contentView.findViewById(R.id.textview_alreadyinspectcount);
            txt.setText(String.valueOf(mItem.alreadyinspectcount));
            txt = (TextView) contentView.findViewById(R.id.textview_outtimecount);
            txt.setText(String.valueOf(mItem.outtimecount));

            return contentView;
        }

        /**
         * Appends to the held list, which is shared with the large-list adapter after the first
         * reply, then refreshes this ListView.
         */
        public void addNewData(List<DataInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * One region's row from the reply: rid and name go to the detail screen, and nosigncount is
     * computed as totalcount minus alreadysigncount rather than read from the reply.
     */
    public class DataInfo{
        public String name = "";
        public String rid = "";
        public int totalcount = 0;
        public int nosigncount = 0;
        public int alreadysigncount = 0;
        public int noinspectcount = 0;
        public int alreadyinspectcount = 0;
        public int outtimecount = 0;
    }
}
