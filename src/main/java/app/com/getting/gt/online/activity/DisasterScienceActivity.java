/*
 * Lists disaster-science articles page by page from a REST service and opens a chosen article in
 * WebViewActivity. onCreate wires the views and sends the first request, for page 1 with an empty
 * keyword. GetInterfaceData hands mHandler and op 222 to GetRestfulServiceThread, and the
 * handler's 222 branch reads the page counters and rows and passes them to
 * refreshDisasterScienceList. That method downloads each row's cover and then either builds a new
 * adapter or appends to the current one. Scrolling to the footer asks for the next page, and a
 * search clears the adapter and page index so its results replace the old list.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功    能: 地灾科普
 */
public class DisasterScienceActivity extends AppCompatActivity {

    /**
     * Set while a detail page is being opened, and reset in onActivityResult or when opening
     * throws. While it is non-null, further item taps do not start a second detail page.
     */
    private Intent mIntent = null;
    TextView              mTitle;                  // 标题
    ListView              mListView;               // 科普列表
    TextView              mTextViewSearchKeys;      // 搜索词

    DisasterScienceAdapter mAdapter;

    /**
     * The paging counters are overwritten from each response. mTotalPageCount and
     * mCurrentPageIndex decide whether the footer shows a spinner and whether scrolling to the end
     * asks for page mCurrentPageIndex + 1. With TotalPageCount 3 and SearchPage 1, the next scroll
     * requests page 2; once SearchPage is 3, no more requests are made.
     */
    int mTotalPageCount = 0;            // 总页数
    int mCurrentPageIndex = 0;          // 当前页索引
    /**
     * Sent as the page-size argument of every list request, from the first load, a search or a
     * scroll.
     */
    int mPerPageCount = 8;              // 每页记录数
    int mTotalRecordCount = 0;          // 总记录数

    Button mSearch;                     // 搜索按钮

    /**
     * Set before a scroll-triggered request and cleared by the handler on success or error, so an
     * idle scroll while a page is in flight does not request the same page twice.
     */
    Boolean mIsLoading = false;         // 正在加载标识

    /**
     * Kept from the last search so that later page requests use the same keyword as the first page
     * did.
     */
    String mSearchKeys;                 // 查询的关键词

    /**
     * Holds only the rows of the most recent page; refreshDisasterScienceList converts them and
     * adds them to the adapter.
     */
    JSONArray mJSONArry;                // 科普数据列表

    /**
     * Written by the cover-download thread and polled by refreshDisasterScienceList on another
     * thread. It is volatile so the polling loop sees the write.
     */
    volatile Boolean mGetCoverImage = false;     // 标识是否获取完成封面图片

    LoadDataProgress mLoadDataProgress = null;

    ProgressBar         mFootProgressBar;            // 列表查询进度条
    TextView            mFootTextView;               // 列表查询提示

    //---------------------------------
    //		声明Handler对象
    //---------------------------------
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it may update views directly. A negative arg1 carries error
        // text in msg.obj, shown as a toast unless what is 102. For the list request the error
        // path also clears the loading flag and the progress screen so paging can resume.
        public void handleMessage(Message msg) {
            //***********************************
            // 接口返回值小于0的，全部弹框提示错误信息
            //***********************************
            if (msg.arg1 < 0 && msg.what != 102) {
                Toast.makeText(DisasterScienceActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (222 == msg.what) {
                    mIsLoading = false;
                    mLoadDataProgress.closeProgress();
                }
            }
            //***********************************
            // 地灾科普列表查询接口
            //***********************************
            else if (222 == msg.what) {
                try {
                    if (msg.arg1 >=0 ) {
                        // 取父级数据
                        JSONObject jObject = new JSONObject(msg.obj.toString());
                        // 获取总页数
                        mTotalPageCount = jObject.getInt("TotalPageCount");
                        // 当前活动页
                        mCurrentPageIndex = jObject.getInt("SearchPage");
                        // 获取总记录数
                        mTotalRecordCount = jObject.getInt("TotalRecordCount");

                        // The footer keeps its spinner while pages remain; on the last page it
                        // shows only the finished text. For example, TotalPageCount 2 with
                        // SearchPage 2 hides the spinner.
                        if (mTotalPageCount > mCurrentPageIndex) {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        } else {
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("数据加载完毕");// 最后一页显示已经加载完的提示
                        }

                        // 获取数据列表
                        mJSONArry = new JSONArray(jObject.getString("DisasterScienceRows"));

                        // 显示地灾科普列表
                        refreshDisasterScienceList();

                    } else {
                        Toast.makeText(DisasterScienceActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after a parse exception, so a malformed response still
                // releases the loading flag and hides the progress screen.
                mIsLoading = false;
                mLoadDataProgress.closeProgress();
            }
        }
    };

    //---------------------------------
    //			启动
    //---------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disasterscience);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);    //设置竖屏

        // ****************************************
        // 设置系统栏颜色
        // ****************************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //---------------------------------------------
        //  返回按钮事件
        //---------------------------------------------
        Button buttonReturn = (Button) findViewById(R.id.button_disasterscienceReturn);
        buttonReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTitle = (TextView) findViewById(R.id.textview_title);

        //--------------------------------
        // 列表单选事件
        //--------------------------------
        mListView = (ListView) findViewById(R.id.list_disasterScience);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //***************************************
                //*  展示文章详情
                //***************************************
                try {
                    // The article URL is read back from the tapped row's url TextView, which
                    // getView fills from DisasterScienceInfo.url.
                    TextView textUrl = (TextView)view.findViewById(R.id.text_disasterScienceUrl);
                    String url = textUrl.getText().toString();
                    // Only one detail page is opened at a time. mIntent stays set until
                    // onActivityResult, so a second tap before returning shows the busy toast
                    // instead.
                    if (mIntent == null) {
                        Bundle bundle = new Bundle();
                        mIntent = new Intent(DisasterScienceActivity.this, WebViewActivity.class);
                        bundle.putString("Url", url);        // 需要查看的网页的url
                        bundle.putString("closeflag", "1");    // 关闭窗口标识
                        bundle.putString("title","地灾科普信息");    // 标题

                        mIntent.putExtras(bundle);
                        // onActivityResult does not check the request code; it clears mIntent for
                        // any result.
                        startActivityForResult(mIntent, 19);
                    } else {
                        Toast.makeText(DisasterScienceActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Resetting here keeps a failed open from leaving every later tap blocked.
                    mIntent = null;
                }
            }
        });

        //结尾加载提示View
        View footView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview);

        // The footer is added before any adapter is set, so it always occupies the last list
        // position.
        mListView.addFooterView(footView);

        //列表滚动到底部的时间监听
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when scrolling has stopped, more pages exist, no
                // request is running and the last visible position is the final one. Because the
                // footer is in place, that means the footer is on screen.
                if (scrollState == SCROLL_STATE_IDLE
                        && mTotalPageCount>mCurrentPageIndex
                        && mIsLoading == false
                        && view.getLastVisiblePosition() == view.getCount()-1) {
                    // 加载下一页数据
                    mIsLoading = true;
                    GetInterfaceData(222, String.format(ConstantDefine.GETDISASTERSCIENCELIST_FUNC_URL, ConstantDefine._userRegionID, mSearchKeys, String.valueOf(mCurrentPageIndex + 1), String.valueOf(mPerPageCount)));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        //---------------------------------------------
        // 查询按钮事件
        //---------------------------------------------
        mSearch = (Button) findViewById(R.id.button_searchDisasterScience);
        mSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mLoadDataProgress.showProgress();

                // The keyword is stored so that later scroll requests repeat it.
                mSearchKeys = mTextViewSearchKeys.getText().toString();
                // Clearing the adapter makes refreshDisasterScienceList create a fresh one, so the
                // results replace the list instead of being appended. Resetting the page index
                // makes this request ask for page 1.
                mAdapter = null;
                mCurrentPageIndex = 0;
                GetInterfaceData(222, String.format(ConstantDefine.GETDISASTERSCIENCELIST_FUNC_URL, ConstantDefine._userRegionID, mSearchKeys, String.valueOf(mCurrentPageIndex + 1), String.valueOf(mPerPageCount)));

                //  关闭输入法
                InputMethodManager manager = ((InputMethodManager) DisasterScienceActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.hideSoftInputFromWindow(DisasterScienceActivity.this.getWindow().getDecorView().getWindowToken(), 0);

                // The request runs on its own thread, so this toast appears as soon as the request
                // has started, before the handler has any results.
                Toast.makeText(DisasterScienceActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
            }
        });

        //***************************************
        //*  软键盘发送、完成、前往键或回车键触发搜索事件
        //***************************************
        mTextViewSearchKeys = (EditText) findViewById(R.id.text_disasterScienceSearch);
        mTextViewSearchKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Sends keyboard submits through the search button so both paths share the
                    // same reset and request. Returning false leaves the event unconsumed.
                    mSearch.callOnClick();
                }
                return false;
            }
        });
        SpannableString span = new SpannableString("请输入关键词搜索");
        // AbsoluteSizeSpan with dip=true sizes only the hint text, at 15 dp, whatever the typed
        // text size is.
        span.setSpan(new AbsoluteSizeSpan(15,true), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewSearchKeys.setHint(new SpannableString(span));

        // 定义加载画面
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        mSearchKeys = "";
        mAdapter = null;
        mCurrentPageIndex = 0;
        // Initial load: page 1 of the user's region with an empty keyword and the page size from
        // mPerPageCount.
        GetInterfaceData(222, String.format(ConstantDefine.GETDISASTERSCIENCELIST_FUNC_URL, ConstantDefine._userRegionID, mSearchKeys, String.valueOf(mCurrentPageIndex + 1), String.valueOf(mPerPageCount)));


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 选择文章后，关闭之后的事件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 详情页关闭后，允许再次打开详情
        mIntent = null;
    }

    /*****************************************************
     *  Function 从服务器取得服务器数据
     * @param op : 操作标识
     * @param url : 请求Http
     */
    protected void GetInterfaceData(int op, String url) {
        // Each call starts a new thread. mHandler and op are passed to GetRestfulServiceThread,
        // and the handler's branches test msg.what against the same op values.
        Thread hThread = new Thread(new GetRestfulServiceThread(mHandler, op, url));
        hThread.start();
    }

    /**
     * 刷新地灾科普列表显示
     */
    private void refreshDisasterScienceList() {
        int i = 0;
        ArrayList<DisasterScienceInfo> listData;
        try {
            listData = new ArrayList<DisasterScienceInfo>();
            for (i = 0; i < mJSONArry.length(); i++) {
                JSONObject item = mJSONArry.getJSONObject(i);

                // Each DisasterScienceInfo is filled from the row's Title, Summary and ContentUrl
                // fields.
                final DisasterScienceInfo seftHelpBookInfo = new DisasterScienceInfo();
                seftHelpBookInfo.title = item.getString("Title");
                seftHelpBookInfo.summary = item.getString("Summary");
                seftHelpBookInfo.url = item.getString("ContentUrl");

                // The flag is cleared before each download so that the wait below stops only when
                // this row's thread has finished. Covers are fetched one after another, each on
                // its own thread, while this loop polls every 10 ms.
                mGetCoverImage = false;
                final String coverUrl = item.getString("ImgUrl");

                Thread getBmpThread = new Thread() {
                    @Override
                    public void run() {
                        seftHelpBookInfo.coverPic = getBitmap(coverUrl);
                        //设置封面图片
                        mGetCoverImage = true;
                    }
                };
                getBmpThread.start();
                //如果还没有获取完成图片等待加载
                while (!mGetCoverImage) {
                    try {
                        Thread.sleep(10);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                listData.add(seftHelpBookInfo);
            }
            // The first page of a listing creates the adapter. Later pages are appended through
            // addNewData, which notifies the list.
            if (mAdapter == null) {
                mAdapter = new DisasterScienceAdapter(listData);
                //设置显示数据
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(listData);
            }

            // The title shows loaded rows over the server total; two pages of 8 with 20 records
            // gives "地灾科普(16/20)".
            mTitle.setText("地灾科普(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount)+")");
        } catch (Exception e) {
            // A JSON error inside the loop jumps here and skips the adapter step, so none of that
            // page's rows are shown.
            e.printStackTrace();
        }
    }

    /*==========================================
     地灾科普信息
     ==========================================*/
    public class DisasterScienceInfo {
        /**
         * Holds one article row. coverPic receives the downloaded cover, and the strings come from
         * the row's JSON fields.
         */
        public Bitmap coverPic = null;
        public String title = "";
        public String url = "";
        public String summary = "";
    }

    /************************************************************
     /*##### 地灾科普 Adapter设置 #####
     ************************************************************/
    private class DisasterScienceAdapter extends BaseAdapter {
        /**
         * This is the list passed in, not a copy, and it grows as pages are appended.
         */
        private List<DisasterScienceInfo> mData;

        public DisasterScienceAdapter(List<DisasterScienceInfo> data) {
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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DisasterScienceInfo list_dis = mData.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            convertView = View.inflate(DisasterScienceActivity.this, R.layout.item_disasterscience, null);

            ImageView coverPic = (ImageView) convertView.findViewById(R.id.imageview_conver);
            coverPic.setImageBitmap(list_dis.coverPic);

            TextView title = (TextView) convertView.findViewById(R.id.text_disasterScienceTitle);
            title.setText(list_dis.title);

            TextView summary = (TextView) convertView.findViewById(R.id.text_summary);
            summary.setText(list_dis.summary);

            TextView url = (TextView) convertView.findViewById(R.id.text_disasterScienceUrl);
            url.setText(list_dis.url);
            return convertView;
        }

        /**
         * 添加补充数据
         * @param add_data
         */
        public void addNewData(List<DisasterScienceInfo> add_data){
            // Appends and then notifies, so the ListView redraws with the extra rows after its
            // existing ones.
            mData.addAll(add_data);
            this.notifyDataSetChanged();
        }
    }

    /******************************************
     * Function 获取图片
     * @param url : 图片链接
     * @return 图片位图
     ******************************************/
    private Bitmap getBitmap(String url) {
        // Builds a new AppFunction for each call and returns whatever its GetBitmap gives for the
        // URL.
        return new AppFunction(this).GetBitmap(url);
    }
}
