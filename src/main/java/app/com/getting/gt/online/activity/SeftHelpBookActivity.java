/*
 * Shows a paged, searchable list of self-help book entries and opens a tapped entry's content URL
 * in WebViewActivity. Every list request runs GetInterfaceData on a worker thread, and the reply
 * comes back to mHandler on the main looper as what 222. The handler stores the paging counters
 * and the page's rows, then refreshSeftHelpBookList turns the rows into SeftHelpBookInfo items,
 * fetching each cover image before it appends them to the adapter or builds a new one. A search,
 * and the first load in onCreate, reset mAdapter to null and the page index to 0, so the next
 * reply replaces the list, while scrolling to the footer asks for the next page and appends it.
 * mIsLoading stops scroll-driven requests while one is pending.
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

public class SeftHelpBookActivity extends AppCompatActivity {
    ListView mListView ;
    TextView mTextViewSearchKeys ;
    Button mSearch ;
    ProgressBar mFootProgressBar ;
    TextView mFootTextView ;
    JSONArray mJSONArry ;
    SeftHelpBookAdapter mAdapter ;
    TextView mTitle ;
    /**
     * Non-null while a WebViewActivity started from this list is open; taps during that time show
     * a toast instead of opening a second page, and onActivityResult or a failed launch clears it.
     */
    private Intent mIntent = null;

    /**
     * Paging state as last reported by the server: total pages and the 1-based page now loaded (0
     * before any reply); mPerPageCount is the page size sent with every request.
     */
    int mTotalPageCount = 0 ;
    int mCurrentPageIndex = 0 ;
    int mPerPageCount = 8 ;
    int mTotalRecordCount = 0 ;

    /**
     * Set before a scroll-driven request and cleared by mHandler when the 222 reply arrives,
     * whether it succeeded or failed.
     */
    Boolean mIsLoading = false ;
    /**
     * Handshake flag between refreshSeftHelpBookList and its cover-fetch thread; volatile so the
     * main thread's polling loop sees the worker's write.
     */
    volatile Boolean mGetCoverImage = false ;
    String mSearchKeys ;

    LoadDataProgress mLoadDataProgress = null ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_sefthelpbook);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        Button callback = (Button)this.findViewById(R.id.button_helpReturn) ;
        callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish() ;
            }
        });
        mTitle = (TextView) findViewById(R.id.textview_title);
        mListView = (ListView)this.findViewById(R.id.list_seftHelpBook) ;
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The row's URL text view carries the entry's ContentUrl, set in getView, so
                    // the click reads the target page back from the view rather than from the
                    // adapter data.
                    TextView getText = (TextView)view.findViewById(R.id.text_seftHelpBookUrl);
                    String seftHelpContentUrl = getText.getText().toString() ;

                    if (null == mIntent) {
                        mIntent = new Intent(SeftHelpBookActivity.this, WebViewActivity.class);
                        // 将值放到Bundle中，并只这个Bundle给到Intent
                        Bundle bundle = new Bundle();
                        bundle.putString("Url", seftHelpContentUrl);
                        bundle.putString("closeflag", "1");
                        bundle.putString("title", "自救宝典信息");
                        mIntent.putExtras(bundle);

                        startActivityForResult(mIntent, 19);
                    }
                    else
                    {
                        Toast.makeText(SeftHelpBookActivity.this, "服务器忙，请稍候再试",Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    mIntent = null ;
                }
            }
        });

        // The footer is both the paging hint (spinner plus text set by mHandler) and the last row
        // that the scroll listener watches for; it is added before any adapter is set.
        View footView =  getLayoutInflater().inflate(R.layout.footview_hint,null);
        mFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar) ;
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview) ;
        mListView.addFooterView(footView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==SCROLL_STATE_IDLE){
                    if (mTotalPageCount > mCurrentPageIndex)
                    {
                        if (mIsLoading == false)
                        {
                            //2. 判断当前可视的是否是最后一条，如果是，则加载新的数据
                            //view.getLastVisiblePosition()--获取ListView当前可见的最后一个条目的位置。
                            //getCount() -1
                            if(view.getLastVisiblePosition() == view.getCount() -1){

                                // Marking loading before the request keeps further idle events at
                                // the bottom from sending the same page again. getCount includes
                                // the footer, so the check holds once the footer row is visible;
                                // e.g. after page 1 of 3 with 8 rows the count is 9, and reaching
                                // position 8 requests page 2.
                                mIsLoading = true ;
                                GetInterfaceData(222,
                                        String.format(ConstantDefine.GETSEFTHELPBOOKLIST_FUNC_URL,ConstantDefine._userRegionID,mSearchKeys,String.valueOf(mCurrentPageIndex + 1),String.valueOf(mPerPageCount)));

                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mSearch = (Button) findViewById(R.id.button_searchSeftHelpBook) ;
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadDataProgress.showProgress();
                mSearchKeys = mTextViewSearchKeys.getText().toString() ;
                // Clearing mAdapter and the page index makes refreshSeftHelpBookList build a fresh
                // adapter from the reply instead of appending to the old results.
                mAdapter = null ;
                mCurrentPageIndex = 0 ;
                // The template is filled with the region id, the typed keys, the 1-based page
                // number (here always 1) and the page size of 8.
                GetInterfaceData(222,
                        String.format(ConstantDefine.GETSEFTHELPBOOKLIST_FUNC_URL,ConstantDefine._userRegionID,mSearchKeys,String.valueOf(mCurrentPageIndex + 1),String.valueOf(mPerPageCount)));

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);        //强制隐藏键盘

                Toast.makeText(SeftHelpBookActivity.this, "数据查询完毕",Toast.LENGTH_SHORT).show();
            }
        });

        mTextViewSearchKeys = (EditText) findViewById(R.id.text_seftHelpBookSearch) ;
        mTextViewSearchKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    // Enter and the send, done or go actions all reuse the search button's
                    // handler; returning false leaves the event to the default handling as well.
                    mSearch.callOnClick();                      //搜索
                }

                return false;
            }
        });

        SpannableString ss = new SpannableString("请输入关键词搜索");//定义hint的值
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);//设置字体大小 true表示单位是sp
        ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewSearchKeys.setHint(new SpannableString(ss));

        // The progress helper is created before the first load and closed by mHandler when the 222
        // reply comes in.
        mLoadDataProgress = new LoadDataProgress(this,SeftHelpBookActivity.this) ;
        mLoadDataProgress.showProgress();
        // First load uses empty keys and starts from page 1 into a new adapter.
        mSearchKeys = "" ;
        mAdapter = null ;
        mCurrentPageIndex = 0 ;
        GetInterfaceData(222,
                String.format(ConstantDefine.GETSEFTHELPBOOKLIST_FUNC_URL,ConstantDefine._userRegionID,mSearchKeys,String.valueOf(mCurrentPageIndex + 1),String.valueOf(mPerPageCount)));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the WebViewActivity, whatever its code or data, frees the guard so
        // another entry can be opened.
        mIntent = null;
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, and obj carries the message to show. Replies
            // with what 102 stay silent. Only what 222 updates the list; a failed 222 also ends
            // the loading, so the next scroll or search asks again.
            if (msg.arg1 < 0) {
                if (msg.what != 102)
                    Toast.makeText(SeftHelpBookActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (222 == msg.what) {
                    mIsLoading = false ;
                    mLoadDataProgress.closeProgress() ;
                }
            } else {
                // Trace of a success: a reply with TotalPageCount 3 and SearchPage 1 keeps the
                // footer spinner showing; once SearchPage reaches 3 the spinner is hidden, the
                // text says loading is finished, and the scroll listener stops asking because 3 >
                // 3 is false.
                if (222 == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            mTotalPageCount = jsonObject.getInt("TotalPageCount");
                            mCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mTotalRecordCount = jsonObject.getInt("TotalRecordCount");
                            if (mTotalPageCount > mCurrentPageIndex) {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            } else {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("数据加载完毕");
                            }
                            // The rows arrive as a JSON string inside the reply and are parsed a
                            // second time; any missing key or parse error drops into the catch,
                            // and the loading flag and progress are still reset below.
                            mJSONArry = new JSONArray(jsonObject.getString("SeftHelpBookRows"));
                            refreshSeftHelpBookList();
                        } else {
                            Toast.makeText(SeftHelpBookActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mIsLoading = false ;
                    mLoadDataProgress.closeProgress() ;
                }
            }
        }
    };

    protected void GetInterfaceData(int id,String urlGetReservedList)
    {
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler,id,urlGetReservedList));
        thread.start() ;
    }

    /**
     * Adapter over the in-memory SeftHelpBookInfo list; it keeps the list it is given and grows it
     * in place through addNewData.
     */
    private class SeftHelpBookAdapter extends BaseAdapter {

        private List<SeftHelpBookInfo> mData;

        public SeftHelpBookAdapter(List<SeftHelpBookInfo> data) {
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

        /**
         * Each call inflates a new row and fills the cover, title, summary and content URL; a
         * cover that failed to load is null and leaves the image view empty.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SeftHelpBookInfo info = mData.get(position);
            View subview = View.inflate(SeftHelpBookActivity.this, R.layout.item_sefthelpbook, null);
            ImageView imageView = (ImageView) subview.findViewById(R.id.imageview_conver);
            imageView.setImageBitmap(info.coverPic);
            TextView title = (TextView) subview.findViewById(R.id.text_seftHelpBookTitle);
            title.setText(info.title);
            TextView summary = (TextView) subview.findViewById(R.id.text_summary);
            summary.setText(info.summary);
            TextView url = (TextView) subview.findViewById(R.id.text_seftHelpBookUrl);
            url.setText(info.url);

            return subview;
        }

        /**
         * Appends a later page to the same backing list and tells the ListView to redraw.
         */
        public void addNewData(List<SeftHelpBookInfo> list) {
            mData.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Converts the rows in mJSONArry into items, fetches each cover, then hands the whole page to
     * the adapter at once. Because items reach the adapter only after the loop, a missing key in
     * any row throws and drops the entire page.
     */
    private void refreshSeftHelpBookList()
    {
        try
        {
            ArrayList<SeftHelpBookInfo> seftHelpBookInfos = new ArrayList<SeftHelpBookInfo>();
            for (int i = 0; i < mJSONArry.length(); i++) {
                JSONObject jsonObject = mJSONArry.getJSONObject(i);
                final SeftHelpBookInfo seftHelpBookInfo = new SeftHelpBookInfo();
                seftHelpBookInfo.title = jsonObject.getString("Title");
                seftHelpBookInfo.summary = jsonObject.getString("Summary");
                seftHelpBookInfo.url = jsonObject.getString("ContentUrl");
                // Covers are fetched one row at a time: the flag is reset, a thread loads the
                // bitmap and sets the flag, and the loop below polls every 10 ms until it does, so
                // coverPic is filled before the item is added. As the volatile flag is written
                // after coverPic, reading true also makes the bitmap visible here.
                mGetCoverImage = false ;
                final String coverUrl = jsonObject.getString("ImgUrl") ;
                Thread UpdatePicThread = new Thread() {
                    public void run() {
                        seftHelpBookInfo.coverPic = getBitmap(coverUrl) ;
                        mGetCoverImage = true ;
                    }
                };
                UpdatePicThread.start();
                while(mGetCoverImage == false)                  //必须阻塞一下，否则可能线程未工作完
                {
                    try
                    {
                        Thread.sleep(10) ;
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
                seftHelpBookInfos.add(seftHelpBookInfo);
            }
            // A null adapter means a new search or the first load, so this page becomes the whole
            // list; otherwise it is appended.
            if (mAdapter == null) {
                mAdapter = new SeftHelpBookAdapter(seftHelpBookInfos);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.addNewData(seftHelpBookInfos);
            }
            // The title shows loaded count over the server's total, e.g. 16/20 after two pages of
            // 8 out of 20 records.
            mTitle.setText("自救宝典("+String.valueOf(mAdapter.getCount())+"/"+String.valueOf(mTotalRecordCount)+")");
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null on any status other than 200 or on any exception. A connect timeout and a
     * read timeout of 5000 ms each are set.
     */
    private Bitmap getBitmap(String imageUrl)             //根据网址返回bitmap
    {
        return new AppFunction(this).GetBitmap(imageUrl);
    }

    /**
     * Holder for one list row; fields default to empty strings and a null cover until
     * refreshSeftHelpBookList fills them.
     */
    public class SeftHelpBookInfo
    {
        public Bitmap coverPic = null ;
        public String title = "" ;
        public String url = "" ;
        public String summary = "" ;
    }
}
