/*
 * Shows notification statistics per administrative region in three panels that one icon cycles
 * through: a compact list, a chart drawn by a local HTML page in a WebView, and a large list. The
 * launching intent selects the mode: task mode uses a task id and time, and range mode uses a
 * start date, an end date and a type. After a one-second delay a background
 * GetRestfulServiceThread fetches JSON and posts it to mHandler on the main looper. The handler
 * fills both adapters and builds the chart's query string. Clicks in task mode open
 * NotifyRecordForTaskListActivity, and mIntent blocks a second launch until onActivityResult
 * clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

//按行政区划，按时间段通知接口统计
public class NotifyTaskRegionStatisticsActivity extends AppCompatActivity {

    /**
     * Holds the chart page, which is loaded from the app's assets with all of its data passed in
     * the query string.
     */
    WebView mWebView;
    /**
     * Message code given to the loading thread as Message.what; mHandler parses only messages
     * whose what equals this value.
     */
    int mGetListOperate = 10;
    ListView mListView = null;
    ListView mLargeListView = null;
    /**
     * Both adapters stay null until the first successful response creates them.
     */
    ListInfoAdapter mListAdapter;
    LargeInfoAdapter mLargeAdapter;
    /**
     * Its background drawable marks which of the three panels comes next; the click handler
     * changes it at each switch.
     */
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutChart = null;
    RelativeLayout mRelativeLayoutLargeList = null;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Stays non-null while a record screen started from here has not returned, so a second tap
     * shows a toast instead of starting another activity.
     */
    private Intent mIntent = null;
    AppFunction mAppFunction = new AppFunction(this);

    /**
     * mSelectTID and mTaskTime are set only in task mode; in range mode they stay "".
     */
    String mSelectTID = "";
    String mTaskTime = "";
    /**
     * Chosen once in onCreate from the "detailrecord" extra; it picks the URL, the row filter and
     * whether rows can be clicked through to records.
     */
    Boolean mDisplayDetailRecord = true;    //true显示记录，false显示统计数据

    /**
     * Set only in range mode and formatted into the range URL in the order type, start, end.
     */
    String mStartTime = "";
    String mEndTime = "";
    String mDataType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_task_region_statistics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor exists only from API 21, so the status bar is coloured only on those
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);      //5.0机型要加上，Translucent System bars
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //统计图表显示
        mWebView = (WebView) findViewById(R.id.webview_char);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript and DOM storage are turned on for the asset chart page that handleMessage
        // loads later.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // A fixed text zoom of 100 stops the system font size from rescaling the chart, and
        // LOAD_NO_CACHE skips cached resources when the page is loaded.
        mWebView.getSettings().setTextZoom(100);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Setting a WebViewClient keeps page navigation inside this WebView rather than handing
        // URLs to another app; the finish callback itself does nothing.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //禁用复制等功能，返回true
                return true;
            }
        });

        // Accounts whose region id ends in "000000" keep the width that the layout gives the
        // WebView.
        if (!ConstantDefine._userRegionID.endsWith("000000")) {
            //非市级管理员登录，调整下WebView的大小，以适合本屏幕，大小=屏幕宽度
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;
            ViewGroup.LayoutParams linearParams = mWebView.getLayoutParams();
            linearParams.width = screenWidth;
            mWebView.setLayoutParams(linearParams);
        }

        //获取界面传递参数
        Intent intent = getIntent();
        // The "detailrecord" extra must be present, since a null value throws here; "true" in any
        // letter case selects task mode, and any other value selects range mode.
        String detailrecord = intent.getStringExtra("detailrecord");
        if (detailrecord.toLowerCase().equals("true")) {
            mSelectTID = intent.getStringExtra("tid");
            mTaskTime = intent.getStringExtra("time");
            mDisplayDetailRecord = true;
        } else {
            mStartTime = intent.getStringExtra("sdate");
            mEndTime = intent.getStringExtra("edate");
            mDataType = intent.getStringExtra("type");
            mDisplayDetailRecord = false;
        }

        //显示标题中的时间
        if (mTaskTime.length() > 0) {
            TextView textView = (TextView) findViewById(R.id.textview_title);
            textView.setText("按行政区统计：" + mTaskTime.substring(0, 4) + "年" + mTaskTime.substring(5, 7) + "月"
                    + mTaskTime.substring(8, 10) + "日" + mTaskTime.substring(11, 16));
        }

        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);
        mRelativeLayoutChart = (RelativeLayout) findViewById(R.id.frame_chart);
        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);
        // Cycles list → chart → large list → list. Only the first visible panel found is acted on,
        // and if none is visible the click does nothing.
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        //初始化按钮事件
        Button btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //创建List适配器
        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);
        // getItemId returns the position, so the id passed here is used as an index into the
        // compact adapter.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //点击之后显示该行政区下的入户记录
                DataInfo dataInfo = (DataInfo) mListAdapter.getItem((int) id);
                // In task mode, regions with a zero total are dropped when the list is built, so
                // every row that can be tapped here has a total above zero.
                if (mDisplayDetailRecord) {
                    //按任务时间显示，显示具体的未入户用户和已入户用户
                    if (dataInfo.totalcount > 0) {
                        // This check and the one in LargeInfoAdapter share mIntent, so whichever
                        // view launches first blocks the other until the result returns.
                        if (mIntent == null) {
                            mIntent = new Intent(NotifyTaskRegionStatisticsActivity.this, NotifyRecordForTaskListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tid", mSelectTID);
                            bundle.putString("rid", dataInfo.rid);
                            bundle.putString("uid", "");
                            mIntent.putExtras(bundle);
                            // Request code 10; onActivityResult resets mIntent whatever code or
                            // result comes back.
                            startActivityForResult(mIntent, 10);
                        } else {
                            Toast.makeText(NotifyTaskRegionStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(NotifyTaskRegionStatisticsActivity.this, "记录不存在入户数据", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //显示大版本列表
                    mAppFunction.SetScrollViewPosFromListViewItem((ScrollView) findViewById(R.id.scrollView_largelist), mLargeListView, (int) id,
                            getWindowManager().getDefaultDisplay().getWidth());
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutChart.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        //显示进度条
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        //延时1秒后加载
        Handler handler = new Handler();
        // Posted on the main thread with a 1000 ms delay. The runnable only formats the URL and
        // starts the loading thread, so the network call itself runs off the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mDisplayDetailRecord) {
                    //按任务时间显示列表
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNOTIFYTASKREGIONSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(), mSelectTID));
                } else {
                    //按时间段显示列表
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNOTIFYREGIONSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID(), mDataType, mStartTime, mEndTime));
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Clears the launch guard on any return, including a cancelled one, so rows can be opened
        // again.
        mIntent = null;
    }

    //消息传递，展示方法
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 is an error, and obj holds the text that is shown; messages with
            // what 102 skip this branch even when arg1 is negative.
            if (msg.arg1 < 0 && msg.what != 102) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NotifyTaskRegionStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            } else {
                // Messages with any other what are ignored, so neither the progress close nor the
                // toast happens for them.
                if (mGetListOperate == msg.what) {
                    try {
                        //添加列表
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // The rows arrive as a JSON array serialized inside the
                            // "RegionNotifyStatisticsRows" string field, so that field is parsed a
                            // second time.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("RegionNotifyStatisticsRows"));
                            List<DataInfo> mData = new ArrayList<DataInfo>();
                            DataInfo dataInfo;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                dataInfo = new DataInfo();
                                dataInfo.name = jsonObject1.getString("RName");
                                dataInfo.rid = jsonObject1.getString("RID");
                                dataInfo.totalcount = jsonObject1.getInt("TotalCount");
                                // In task mode, regions with a total below 1 are left out of both
                                // lists; in range mode every region is kept, including zero
                                // totals.
                                if (mDisplayDetailRecord && dataInfo.totalcount < 1) {
                                    //显示记录时跳过没有数据的行政区
                                } else {
                                    dataInfo.alreadysigncount = jsonObject1.getInt("AlreadySignCount");
                                    // Unsigned is derived rather than read: a total of 12 with 9
                                    // signed gives 3.
                                    dataInfo.nosigncount = dataInfo.totalcount - dataInfo.alreadysigncount;
                                    dataInfo.alreadynotifycount = jsonObject1.getInt("AlreadyFinishCount");
                                    dataInfo.nonotifycount = jsonObject1.getInt("NoFinishCount");
                                    mData.add(dataInfo);
                                }
                            }
                            // On the first load both adapters are built on the same list object,
                            // so the compact and large lists show identical rows.
                            if (mListAdapter == null) {
                                mListAdapter = new ListInfoAdapter(mData);
                                mListView.setAdapter(mListAdapter);
                            } else {
                                mListAdapter.addNewData(mData);
                            }
                            if (mLargeAdapter == null) {
                                mLargeAdapter = new LargeInfoAdapter(mData);
                                mLargeListView.setAdapter(mLargeAdapter);
                            } else {
                                mLargeAdapter.addNewData(mData);
                            }

                            //设置列表显示高度
                            mAppFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                            mAppFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);

                            //设置图表数据
                            String names = "";
                            String nosigncount = "";
                            String alreadysigncount = "";
                            String nonotifycount1 = "";
                            String alreadynotifycount = "";
                            // Reads every JSON row again, so in task mode the chart also includes
                            // regions that were left out of the lists.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                int totalcount = jsonObject1.getInt("TotalCount");
                                int alreadysigncount1 = jsonObject1.getInt("AlreadySignCount");
                                int alreadynotifycount1 = jsonObject1.getInt("AlreadyFinishCount");
                                int nonotifycount2 = jsonObject1.getInt("NoFinishCount");

                                names = names + jsonObject1.getString("RName") + ";";
                                nosigncount = nosigncount + String.valueOf(totalcount - alreadysigncount1) + ";";
                                alreadysigncount = alreadysigncount + String.valueOf(alreadysigncount1) + ";";
                                nonotifycount1 = nonotifycount1 + String.valueOf(nonotifycount2) + ";";
                                alreadynotifycount = alreadynotifycount + String.valueOf(alreadynotifycount1) + ";";
                            }
                            // Drops the trailing ";" from each series. With no rows the strings
                            // are empty and are left as they are, so the chart loads with no data.
                            if (jsonArray.length() > 0) {
                                names = names.substring(0, names.length() - 1);
                                nosigncount = nosigncount.substring(0, nosigncount.length() - 1);
                                alreadysigncount = alreadysigncount.substring(0, alreadysigncount.length() - 1);
                                nonotifycount1 = nonotifycount1.substring(0, nonotifycount1.length() - 1);
                                alreadynotifycount = alreadynotifycount.substring(0, alreadynotifycount.length() - 1);
                            }
                            // Each series is ";"-joined and the five are joined by "|". For A
                            // (total 5, signed 3, finished 4, unfinished 1) and B (2, 2, 0, 2)
                            // this gives params=2;0|3;2|1;2|4;0|A;B.
                            mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/NotifyStatisticsRegionChart.html?params=" + nosigncount + "|" + alreadysigncount + "|" + nonotifycount1 + "|" + alreadynotifycount + "|" + names);
                        } else {
                            Toast.makeText(NotifyTaskRegionStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Toast.makeText(NotifyTaskRegionStatisticsActivity.this, "统计数据解析失败", Toast.LENGTH_LONG).show();
                    }

                    // Closes the progress indicator two seconds after the response, from a plain
                    // background thread rather than through mHandler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(2000);
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    //调用http获取Json信息
    protected void GetInterfaceData(int what, String URL) {
        // The thread requests URL and posts its outcome to mHandler with the given what, so the
        // handler can tell which request answered.
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, what, URL));
        thread.start();
    }

    //Listview数据
    public class DataInfo {
        public String name = "";
        public String rid = "";
        public int totalcount = 0;
        public int nosigncount = 0;
        public int alreadysigncount = 0;
        public int nonotifycount = 0;
        public int alreadynotifycount = 0;
    }

    //定义适配器小版本
    private class ListInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public ListInfoAdapter(List<DataInfo> mData) {
            this.mData = mData;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //设置Item样式
            DataInfo dataInfo = mData.get(position);
            // A new row view is inflated on every call, so the convertView argument plays no part.
            View view = View.inflate(NotifyTaskRegionStatisticsActivity.this, R.layout.item_notify_task_region_list_statistics, null);
            TextView textView = (TextView) view.findViewById(R.id.textview_region);
            textView.setText(dataInfo.name);
            textView = (TextView) view.findViewById(R.id.textview_totalcount);
            textView.setText(String.valueOf(dataInfo.totalcount));
            textView = (TextView) view.findViewById(R.id.textview_nosigncount);
            textView.setText(String.valueOf(dataInfo.nosigncount));
            textView = (TextView) view.findViewById(R.id.textview_alreadysigncount);
            textView.setText(String.valueOf(dataInfo.alreadysigncount));
            textView = (TextView) view.findViewById(R.id.textview_nonotifycount);
            textView.setText(String.valueOf(dataInfo.nonotifycount));
            textView = (TextView) view.findViewById(R.id.textview_alreadynotifycount);
            textView.setText(String.valueOf(dataInfo.alreadynotifycount));

            return view;
        }

        /**
         * Appends to the list this adapter holds, which on the first load is the same object held
         * by the large adapter, then asks the ListView to redraw.
         */
        public void addNewData(List<DataInfo> mData) {
            this.mData.addAll(mData);
            notifyDataSetChanged();
        }
    }

    //定义适配器大版本
    private class LargeInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public LargeInfoAdapter(List<DataInfo> mData) {
            this.mData = mData;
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //设置Item样式
            final DataInfo listInfo = mData.get(position);
            View view = View.inflate(NotifyTaskRegionStatisticsActivity.this, R.layout.item_notify_task_region_large_statistics, null);
            TextView textView = (TextView) view.findViewById(R.id.textview_region);
            textView.setText(listInfo.name);
            textView = (TextView) view.findViewById(R.id.textview_totalcount);
            textView.setText(String.valueOf(listInfo.totalcount));
            textView = (TextView) view.findViewById(R.id.textview_nosigncount);
            textView.setText(String.valueOf(listInfo.nosigncount));
            textView = (TextView) view.findViewById(R.id.textview_alreadysigncount);
            textView.setText(String.valueOf(listInfo.alreadysigncount));
            textView = (TextView) view.findViewById(R.id.textview_nonotifycount);
            textView.setText(String.valueOf(listInfo.nonotifycount));
            textView = (TextView) view.findViewById(R.id.textview_alreadynotifycount);
            textView.setText(String.valueOf(listInfo.alreadynotifycount));

            // Only in task mode is the already-notified count coloured and made clickable; in
            // range mode the row stays plain.
            if (mDisplayDetailRecord) {
                //按任务记录显示
                textView =  (TextView)view.findViewById(R.id.textview_alreadynotifycount);
                textView.setTextColor(Color.rgb(126, 90, 233));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the same mIntent guard and request code 10 as the compact list's
                        // click, passing this row's region id with an empty uid.
                        if (mIntent == null) {
                            mIntent = new Intent(NotifyTaskRegionStatisticsActivity.this, NotifyRecordForTaskListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tid", mSelectTID);
                            bundle.putString("rid", listInfo.rid);
                            bundle.putString("uid", "");
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 10);
                        } else {
                            Toast.makeText(NotifyTaskRegionStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            return view;
        }

        /**
         * Same append-and-refresh as the compact adapter; the redraw happens on this adapter's
         * ListView.
         */
        public void addNewData(List<DataInfo> mData) {
            this.mData.addAll(mData);
            notifyDataSetChanged();
        }
    }
}
