/*
 * Shows one region's points in three tabbed lists: unassigned, assigned but not yet notified, and
 * notified. The lists are built from the shared ConstantDefine._transJSONArray, filtered by the
 * region ID passed in the intent. Each list loads ten items per page. refreshNotifyPointList posts
 * the current page's GNo values to one detail endpoint, and mHandler, on the main looper, joins
 * the reply rows to the local items by GNo and appends them to that list's adapter. Letting a list
 * come to rest advances its page index and requests the next page, guarded by a per-list loading
 * flag. Tapping a row either opens BrowseNotifyInfoActivity or first fetches a single record and
 * opens a position screen, with mIntent blocking further taps until onActivityResult.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives on the activity, and every view update runs on the UI thread: the click and
 * scroll listeners, the delayed page tasks and mHandler. Only the request threads, the one-second
 * tap waits and the three-second progress timer run in the background.
 */
public class NotifyStatisticsDetailActivity extends AppCompatActivity {

    /**
     * Busy flag for opening a detail screen. Non-null means a child screen is open or being
     * opened, and row taps then only show a toast. onActivityResult clears it, as do the
     * single-point fetches and handlers when they fail.
     */
    private Intent mIntent = null;
    /**
     * Region label from the "region" extra. Both onCreate and updateTitleCount put it in brackets
     * at the start of the title.
     */
    String mRegionName;
    TextView mTitle;
    TextView mAlreadyNotifyTitle;
    TextView mNoNotifyTitle;
    TextView mNoSignTitle;
    RelativeLayout mAlreadyNotifyFrame;
    RelativeLayout mNoNotifyFrame;
    RelativeLayout mNoSignFrame;
    ImageView mAlreadyNotifyLine;
    ImageView mNoNotifyLine;
    ImageView mNoSignLine;
    /**
     * Region ID from the "regionID" extra. onCreate trims trailing "000" groups from it to get the
     * RID prefix that selects items from the shared array.
     */
    String mSearchRegionID;

    // 未指派列表
    JSONArray mNoSignJSONArry;
    /**
     * Stays null until the first successful unassigned reply creates it. Until then the list shows
     * only its footer, and later pages are appended through addNewData.
     */
    NoSignListInfoAdapter mNoSignAdapter;
    // 未通知列表
    JSONArray mNoNotifyJSONArry;
    /**
     * Created by the first not-notified reply and attached to mNoNotifyListView. Later replies
     * append to it.
     */
    NoNotifyListInfoAdapter mNoNotifyAdapter;
    // 已通知列表
    JSONArray mAlreadyNotifyJSONArry;
    /**
     * Created by the first notified reply. The notified row tap also reads display fields from it
     * by position.
     */
    AlreadyNotifyListInfoAdapter mAlreadyNotifyAdapter;

    // 标签页类型
    public enum SIGNTAB {NOSIGN , NONOTIFY , ALREADYNOTIFY}
    // 刷新数据的列表类型
    public enum REFRESHTYPE {ALL , ALREADYNOTIFY , NONOTIFY , NOSIGN }

    /**
     * Wires up the views, reads the extras, sorts the shared items into the three arrays, sets the
     * tab counts and posts the first page request for every list. notifyTabClick runs only on tab
     * taps, so the tab state shown at first comes from the inflated layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐藏ActionBar
       getSupportActionBar().hide();

        setContentView(R.layout.activity_notify_statistics_detail);

        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 修改状态栏颜色
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)findViewById(R.id.textview_title) ;
        mAlreadyNotifyFrame = (RelativeLayout)findViewById(R.id.frame_alreadynotifylist) ;
        mNoNotifyFrame = (RelativeLayout)findViewById(R.id.frame_nonotifylist) ;
        mNoSignFrame = (RelativeLayout)findViewById(R.id.frame_nosignlist) ;
        mAlreadyNotifyListView = (ListView)findViewById(R.id.listview_alreadynotifylist) ;
        mNoNotifyListView = (ListView)findViewById(R.id.listview_nonotifylist) ;
        mNoSignListView = (ListView)findViewById(R.id.listview_nosignlist) ;
        mAlreadyNotifyTitle = (TextView)findViewById(R.id.textview_alreadynotify) ;
        mNoNotifyTitle = (TextView)findViewById(R.id.textview_nonotify) ;
        mNoSignTitle = (TextView)findViewById(R.id.textview_nosign) ;
        mAlreadyNotifyLine = (ImageView)findViewById(R.id.imageview_alreadynotify) ;
        mNoNotifyLine = (ImageView)findViewById(R.id.imageview_nonotify) ;
        mNoSignLine = (ImageView)findViewById(R.id.imageview_nosign) ;

        // Each list gets its own inflated copy of the same footer layout, because one view can
        // have only one parent. mHandler later switches each footer's spinner and text between the
        // loading and no-more-data states.
        View footView = getLayoutInflater(). inflate(R.layout.footview_hint, null);
        mNoNotifyFootProgressBar = (ProgressBar)footView.findViewById(R.id.listview_footview_progressBar) ;
        mNoNotifyFootTextView = (TextView)footView.findViewById(R.id.listview_footview_textview) ;

        View footView1 = getLayoutInflater(). inflate(R.layout.footview_hint, null);
        mAlreadyNotifyFootProgressBar = (ProgressBar)footView1.findViewById(R.id.listview_footview_progressBar) ;
        mAlreadyNotifyFootTextView = (TextView)footView1.findViewById(R.id.listview_footview_textview) ;

        View footView2 = getLayoutInflater(). inflate(R.layout.footview_hint, null);
        mNoSignFootProgressBar = (ProgressBar)footView2.findViewById(R.id.listview_footview_progressBar) ;
        mNoSignFootTextView = (TextView)footView2.findViewById(R.id.listview_footview_textview) ;

        // 获取传递参数
        Intent it =getIntent();
        // Both extras are read without a default. A missing regionID makes the endsWith call below
        // throw inside the try, which leaves all three arrays empty and the title without counts.
        mSearchRegionID = it.getStringExtra("regionID");
        mRegionName = it.getStringExtra("region");

        // Title without counts. updateTitleCount replaces it once the lists are sorted.
        mTitle.setText("【"+mRegionName+"】入户统计详细");

        // 初始化进度条
        mLoadDataProgress = new LoadDataProgress(this, NotifyStatisticsDetailActivity.this);
        mLoadDataProgress.showProgress();

        // 增加底部试图
        mNoSignListView.addFooterView(footView2);
        mNoNotifyListView.addFooterView(footView);
        mAlreadyNotifyListView.addFooterView(footView1);

        // 关闭
        Button closeButton = (Button) (findViewById(R.id.button_close)) ;
        // The back key also reaches this finish() through onKeyDown, so both exits share this
        // listener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 未指派
        mNoSignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps only change visibility and colors. Nothing is reloaded, and each list
                // keeps the pages it already has.
                notifyTabClick(NotifyStatisticsDetailActivity.SIGNTAB.NOSIGN);
            }
        });
        // 未通知
        mNoNotifyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTabClick(NotifyStatisticsDetailActivity.SIGNTAB.NONOTIFY);
            }
        });
        // 已通知
        mAlreadyNotifyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyTabClick(NotifyStatisticsDetailActivity.SIGNTAB.ALREADYNOTIFY);
            }
        });

        // 选择未指派列表单独点击事件
        mNoSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mIntent is set before the fetch starts, so a second tap during the one-second
                // wait and the request only shows the toast.
                if (mIntent==null)
                {
                    try {
                        // The id is the position returned by getItemId, used directly as the index
                        // into mNoSignJSONArry.
                        JSONObject selectJSON = mNoSignJSONArry.getJSONObject((int) id) ;
                        // The DisType prefix chooses the request: a match fetches a cut-slope
                        // record, handled under mGetSingleCutSlopeInfoOperate, and any other type
                        // fetches a disaster point, handled under mGetSingleDisasterInfoOperate.
                        boolean isCutSlope = selectJSON.getString("DisType").startsWith("削坡建房") ;
                        // A placeholder Intent marks the busy state. The reply handler replaces it
                        // with the Intent it actually launches, so taps stay blocked until
                        // onActivityResult.
                        mIntent = new Intent() ;
                        if (isCutSlope)
                        {
                            // The progress stays up through the one-second wait and the request.
                            // The single-point reply handler closes it.
                            mLoadDataProgress.showProgress();

                            // Copied into a final local so the anonymous thread can read the
                            // selected item.
                            final JSONObject j = selectJSON ;
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    super.run();

                                    try {
                                        Thread.sleep(1000) ;
                                        // Fills the endpoint with the encrypted login ID and the
                                        // point's GNo. GetInterfaceData runs the GET on another
                                        // thread, and the reply reaches mHandler under the
                                        // cut-slope operate code.
                                        String requestURL = String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL ,
                                                CommonFunction.EncryptLoginID(), j.getString("GNo")) ;

                                        GetInterfaceData(mGetSingleCutSlopeInfoOperate , requestURL);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        // Reached when GNo is missing, the URL cannot be built or
                                        // the sleep is interrupted. Clearing mIntent lets the next
                                        // tap through, since no reply will come.
                                        mLoadDataProgress.closeProgress();
                                        mIntent = null ;
                                    }
                                }
                            }.start();
                        }
                        else
                        {
                            mLoadDataProgress.showProgress();

                            final JSONObject j = selectJSON ;
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    super.run();

                                    try {
                                        Thread.sleep(1000) ;
                                        String requestURL = String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL ,
                                                CommonFunction.EncryptLoginID(), j.getString("GNo")) ;

                                        // The reply reaches the disaster branch of mHandler, which
                                        // opens DisasterPositionActivity.
                                        GetInterfaceData(mGetSingleDisasterInfoOperate , requestURL);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        mLoadDataProgress.closeProgress();
                                        mIntent = null ;
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        // An exception before mIntent is assigned, such as a missing DisType,
                        // leaves taps enabled.
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Shown for every tap made while mIntent is non-null, whether a fetch is
                    // running or a child screen has not yet returned.
                    Toast.makeText(NotifyStatisticsDetailActivity.this, "服务器忙，请稍候再试" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 选择未通知列表单独点击事件
        mNoNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIntent==null)
                {
                    try {
                        // Same flow as the unassigned list, but indexing mNoNotifyJSONArry. Which
                        // tab a point is on makes no difference to the detail endpoint chosen.
                        JSONObject selectJSON = mNoNotifyJSONArry.getJSONObject((int) id) ;
                        boolean isCutSlope = selectJSON.getString("DisType").startsWith("削坡建房") ;
                        mIntent = new Intent() ;
                        if (isCutSlope)
                        {
                            // Progress and the one-second wait work the same as in the unassigned
                            // list's cut-slope branch.
                            mLoadDataProgress.showProgress();

                            final JSONObject j = selectJSON ;
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    super.run();

                                    try {
                                        Thread.sleep(1000) ;
                                        String requestURL = String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL ,
                                                CommonFunction.EncryptLoginID(), j.getString("GNo")) ;

                                        GetInterfaceData(mGetSingleCutSlopeInfoOperate , requestURL);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        mLoadDataProgress.closeProgress();
                                        mIntent = null ;
                                    }
                                }
                            }.start();
                        }
                        else
                        {
                            // Disaster-point fetch for a not-notified item. It ends in the same
                            // mHandler branch as the unassigned list.
                            mLoadDataProgress.showProgress();

                            final JSONObject j = selectJSON ;
                            new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    super.run();

                                    try {
                                        Thread.sleep(1000) ;
                                        String requestURL = String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL ,
                                                CommonFunction.EncryptLoginID(), j.getString("GNo")) ;

                                        GetInterfaceData(mGetSingleDisasterInfoOperate , requestURL);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                        mLoadDataProgress.closeProgress();
                                        mIntent = null ;
                                    }
                                }
                            }.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                else
                {
                    Toast.makeText(NotifyStatisticsDetailActivity.this, "服务器忙，请稍候再试" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 选择已通知列表单独点击事件
        mAlreadyNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mIntent==null)
                {
                    try {
                        // The JSON item supplies the ID passed on. The adapter row at the same
                        // position supplies the type, address and grade.
                        JSONObject selectJSON = mAlreadyNotifyJSONArry.getJSONObject((int) id) ;
                        AlreadyNotifyListInfo selectData=(AlreadyNotifyListInfo) mAlreadyNotifyAdapter.getItem(position);

                        // This tab needs no fetch, so mIntent is already the Intent that is
                        // launched, and it blocks taps until the child returns.
                        mIntent=new Intent(NotifyStatisticsDetailActivity.this , BrowseNotifyInfoActivity.class);

                        Bundle data=new Bundle();
                        data.putString("pid" , selectJSON.getString("ID"));
                        data.putString("distype" , selectData.distype);
                        data.putString("address" , selectData.address);
                        // The grade is passed as its decimal string; for example, 2 becomes "2".
                        data.putString("alarmgrade" , String.valueOf(selectData.alarmgrade));

                        mIntent.putExtras(data);

                        // Request code 100 is used for every child screen. onActivityResult does
                        // not read it and only clears mIntent.
                        NotifyStatisticsDetailActivity.this.startActivityForResult(mIntent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Toast.makeText(NotifyStatisticsDetailActivity.this, "服务器忙，请稍候再试" , Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 设置未指派列表到底事件
        mNoSignListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Every change to the idle state runs this check, wherever the list is scrolled
                // to. The in-flight flag and the page-count test decide whether a load follows.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // Worked example with 23 items: at page index 2, 10 * 2 = 20 < 23, so page 3
                    // is scheduled. After it, 10 * 3 = 30 >= 23, and later idle events return
                    // here.
                    if (mNoSignLoading || (mPerPageCount * mNoSignCurrentPageIndex) >= mNoSignJSONArry.length())
                    {
                        return ;
                    }

                    // The page index is incremented inside the delayed task, two seconds later.
                    // Until then the footer keeps showing the loading text, and the flag blocks
                    // another load until the reply arrives.
                    mNoSignLoading = true ;
                    // A Handler created without a looper binds to the UI thread's looper, so the
                    // delayed task and refreshNotifyPointList run on the UI thread.
                    android.os.Handler handle = new android.os.Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mNoSignCurrentPageIndex ++ ;
                            refreshNotifyPointList(REFRESHTYPE.NOSIGN);
                        }
                    }, 2000);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 设置未通知列表到底事件
        mNoNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Same paging test for the not-notified list. An empty array gives 10 * 1 >= 0
                    // and never schedules a load.
                    if (mNoNotifyLoading || (mPerPageCount * mNoNotifyCurrentPageIndex) >= mNoNotifyJSONArry.length()) {
                        return  ;
                    }

                    // Set before the two-second delay so that idle events within that window do
                    // not queue more loads.
                    mNoNotifyLoading = true ;
                    android.os.Handler handle = new android.os.Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Moving from page 1 to page 2 makes refreshNotifyPointList request
                            // indices 10 to 19.
                            mNoNotifyCurrentPageIndex ++ ;
                            refreshNotifyPointList(REFRESHTYPE.NONOTIFY);
                        }
                    }, 2000);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 设置已通知列表到底事件
        mAlreadyNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Same test for the notified list, against its own page index and array.
                    if (mAlreadyNotifyLoading || (mPerPageCount * mAlreadyNotifyCurrentPageIndex) >= mAlreadyNotifyJSONArry.length()) {
                        return ;
                    }

                    mAlreadyNotifyLoading = true ;
                    android.os.Handler handle = new android.os.Handler();
                    handle.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The index is advanced just before the request, as in the other two
                            // lists.
                            mAlreadyNotifyCurrentPageIndex ++ ;
                            refreshNotifyPointList(REFRESHTYPE.ALREADYNOTIFY);
                        }
                    }, 2000);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        try
        {
            // Fresh arrays are created each time onCreate runs, so the lists reflect only the
            // shared array's content at that moment.
            mNoSignJSONArry=new JSONArray();
            mNoNotifyJSONArry=new JSONArray();
            mAlreadyNotifyJSONArry=new JSONArray();

            // 未指派、未通知、已通知
            JSONArray itemArry = ConstantDefine._transJSONArray ;

            // Trailing "000" groups are dropped so that RID prefix matching takes in every
            // sub-region. "123456000000" becomes "123456000" and then "123456", while
            // "123456789000" stops at "123456789". The second test runs on the already-trimmed
            // value.
            String filterID = mSearchRegionID ;
            if (mSearchRegionID.endsWith("000"))
            {
                filterID = filterID.substring(0 , 9) ;
            }
            if (filterID.endsWith("000"))
            {
                filterID = filterID.substring(0 , 6) ;
            }

            // Every item whose RID starts with the prefix lands in exactly one array: notified
            // first, otherwise unassigned, otherwise not-notified.
            for (int items=0;items<itemArry.length();items++)
            {
                JSONObject itemObj=itemArry.getJSONObject(items);

                if ( itemObj.getString("RID").startsWith(filterID) )
                {
                    // Only this exact text counts as notified. Any other AlreadyNotify value falls
                    // through to the AlreadySign test.
                    if (itemObj.getString("AlreadyNotify").equals("已通知"))
                    {
                        mAlreadyNotifyJSONArry.put(itemObj);
                    }
                    else
                    {
                        // Items that are not notified and not unassigned go to the not-notified
                        // list.
                        if (itemObj.getString("AlreadySign").equals("未指派"))
                        {
                            mNoSignJSONArry.put(itemObj) ;
                        }
                        else
                        {
                            mNoNotifyJSONArry.put(itemObj);
                        }
                    }
                }
            }

            // Counts come from the full arrays, not the loaded pages, so the tab labels show
            // totals before any detail reply arrives.
            updateTitleCount();

            // Page indexes start at 1 because each slice is computed from (index - 1) * 10: page 1
            // covers indices 0 to 9.
            mAlreadyNotifyCurrentPageIndex = 1 ;
            mNoNotifyCurrentPageIndex = 1 ;
            mNoSignCurrentPageIndex = 1 ;

            // Posts three requests at once, one per list. Their replies can arrive in any order,
            // and each one is routed by its operate code.
            refreshNotifyPointList(REFRESHTYPE.ALL);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 三秒后关闭进度条
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000) ;

                    if (mLoadDataProgress.isShow())
                    {
                        mLoadDataProgress.closeProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Any result, including a cancelled child, re-enables row taps. requestCode, resultCode and
     * data are not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent=null;
    }

    /**
     * Drops the activity's references to the arrays, adapters and helper objects. The static
     * ConstantDefine fields are left untouched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAppFunction = null ;
        mGuideToMap = null ;

        mNoSignJSONArry = null ;
        mNoNotifyJSONArry = null ;
        mAlreadyNotifyJSONArry = null ;

        mNoSignAdapter = null ;
        mNoNotifyAdapter = null ;
        mAlreadyNotifyAdapter = null ;

        mAppFunction = null ;
        mGuideToMap = null ;
    }

    /**
     * Back is routed through the close button's listener, so it ends in the same finish().
     * Returning true stops the default back handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode==KeyEvent.KEYCODE_BACK)
        {
            Button closeButton = (Button)findViewById(R.id.button_close) ;
            closeButton.callOnClick();

            return true ;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 获取接口数据
    protected  void GetInterfaceData(int operateType , String requestURL)
    {
        // Each call starts its own thread. GetRestfulServiceThread receives mHandler and
        // operateType, and mHandler matches operateType against msg.what.
        new Thread(new GetRestfulServiceThread(mHandler , operateType , requestURL)).start();
    }

    //////////////////////////////////////////////////////////////////////////
    // 请求处理线程对象
    //////////////////////////////////////////////////////////////////////////

    // 提交服务器数据
    protected  void PostInterfaceData( int operateType , String requestURL , String  parames)
    {
        // Used for the three list requests. parames is the form-style body that
        // refreshNotifyPointList builds from the login ID and the page's GNo list.
        new Thread(new PostRestfulServiceThread(mHandler , operateType , requestURL , parames)).start();
    }

    //////////////////////////////////////////////////////////////////////////
    // 请求处理线程消息处理对象
    //////////////////////////////////////////////////////////////////////////
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        // Runs on the main looper, so it can touch views and the list state whichever thread sent
        // the message. msg.what names the request, and a negative msg.arg1 marks a failure whose
        // msg.obj text is shown in a toast.
        @Override
        public void handleMessage(Message msg)
        {
            // On failure, only the guard belonging to the failed request is reset, so the other
            // lists and row taps are unaffected.
            if(msg.arg1 < 0)
            {
                if (mNoSignGetDetailOperate == msg.what)
                {
                    mNoSignLoading = false ;
                }
                else if (mNoNotifyGetDetailOperate == msg.what)
                {
                    mNoNotifyLoading = false ;
                }
                else if (mAlreadyNotifyGetDetailOperate == msg.what)
                {
                    mAlreadyNotifyLoading = false ;
                }
                else if (mGetSingleDisasterInfoOperate == msg.what || mGetSingleCutSlopeInfoOperate == msg.what)
                {
                    mIntent = null ;
                }
                // Called on every failure, whichever request failed.
                mLoadDataProgress.closeProgress();

                Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
            else
            {
                // 获取未指派数据
                if (mNoSignGetDetailOperate == msg.what)
                {
                    // Cleared before parsing, so a parse failure below does not leave the list
                    // locked against further scroll loads.
                    mNoSignLoading = false ;
                    try
                    {
                        if( msg.arg1 >= 0)
                        {
                            JSONObject json = new JSONObject(msg.obj.toString()) ;   // 信息json转为对象

                            // 列表数组
                            ArrayList<NoSignListInfo> newData = new ArrayList<NoSignListInfo>();

                            // 获取响应的待插入对象
                            JSONArray detailJSONArry = new JSONArray(json.getString("DangerPointRows")) ;
                            // Detail rows are matched to local items by GNo, not by position, so
                            // the reply may list them in any order. A local item with no matching
                            // row is left out of the page.
                            String searchGNO = "" ;
                            // Walks the current page slice. With 23 items, page 2 covers indices
                            // 10 to 19 and page 3 covers 20 to 22.
                            for (int curPageIndex = (mNoSignCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mNoSignCurrentPageIndex && curPageIndex < mNoSignJSONArry.length()); curPageIndex++) {
                                searchGNO = mNoSignJSONArry.getJSONObject(curPageIndex).getString("GNo") ;

                                // 按编号查找详细信息
                                for (int detailIndex = 0 ; detailIndex < detailJSONArry.length() ; detailIndex ++)
                                {
                                    JSONObject detailJSON = detailJSONArry.getJSONObject(detailIndex) ;

                                    // The first matching row wins and the break stops the search
                                    // there, so duplicate GNo rows in the reply add nothing.
                                    if (searchGNO.equals(detailJSON.getString("GNo")))
                                    {
                                        NoSignListInfo signinfo=new NoSignListInfo();
                                        // ID, location, distance, type and grade come from the
                                        // local item. Only Name and Address come from the reply.
                                        signinfo.id = mNoSignJSONArry.getJSONObject(curPageIndex).getString("ID") ;
                                        signinfo.name=detailJSON.getString("Name");
                                        signinfo.lo = mNoSignJSONArry.getJSONObject(curPageIndex).getDouble("Lo") ;
                                        signinfo.la = mNoSignJSONArry.getJSONObject(curPageIndex).getDouble("La") ;
                                        signinfo.distince = mNoSignJSONArry.getJSONObject(curPageIndex).getDouble("Distance") ;
                                        signinfo.address = detailJSON.getString("Address") ;
                                        signinfo.distype = mNoSignJSONArry.getJSONObject(curPageIndex).getString("DisType") ;
                                        signinfo.alarmgrade = mNoSignJSONArry.getJSONObject(curPageIndex).getInt("Grade") ;

                                        newData.add(signinfo);

                                        break ;
                                    }
                                }
                            }

                            // The first page creates and attaches the adapter, which keeps newData
                            // as its backing list. Later pages are appended to it.
                            if (mNoSignAdapter == null)
                            {
                                mNoSignAdapter=new NoSignListInfoAdapter(newData);
                                mNoSignListView.setAdapter(mNoSignAdapter);
                            }
                            else
                            {
                                mNoSignAdapter.addNewData(newData) ;
                            }

                            // 修改脚步提醒
                            if ((mPerPageCount * mNoSignCurrentPageIndex) >= mNoSignJSONArry.length())
                            {
                                mNoSignFootProgressBar.setVisibility(View.GONE);
                                mNoSignFootTextView.setText("没有更多的数据");
                            }
                            else
                            {
                                mNoSignFootProgressBar.setVisibility(View.VISIBLE);
                                mNoSignFootTextView.setText("正在加载数据");
                            }
                        }
                        else
                        {
                            Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // 获取未通知数据
                else if (mNoNotifyGetDetailOperate == msg.what)
                {
                    // Same join as the unassigned branch, with the duty person's name and mobile
                    // added from the local item for the dial button.
                    mNoNotifyLoading = false ;
                    try
                    {
                        if( msg.arg1 >= 0)
                        {
                            JSONObject json = new JSONObject(msg.obj.toString()) ;   // 信息json转为对象

                            // 列表数组
                            ArrayList<NoNotifyListInfo> newData = new ArrayList<NoNotifyListInfo>();

                            // 获取响应的待插入对象
                            JSONArray detailJSONArry = new JSONArray(json.getString("DangerPointRows")) ;
                            String searchGNO = "" ;
                            for (int curPageIndex = (mNoNotifyCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mNoNotifyCurrentPageIndex && curPageIndex < mNoNotifyJSONArry.length()); curPageIndex++) {
                                searchGNO = mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("GNo") ;

                                // 按编号查找详细信息
                                for (int detailIndex = 0 ; detailIndex < detailJSONArry.length() ; detailIndex ++)
                                {
                                    JSONObject detailJSON = detailJSONArry.getJSONObject(detailIndex) ;

                                    if (searchGNO.equals(detailJSON.getString("GNo")))
                                    {
                                        NoNotifyListInfo signinfo=new NoNotifyListInfo();
                                        signinfo.id = mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("ID") ;
                                        signinfo.name=detailJSON.getString("Name");
                                        signinfo.lo = mNoNotifyJSONArry.getJSONObject(curPageIndex).getDouble("Lo") ;
                                        signinfo.la = mNoNotifyJSONArry.getJSONObject(curPageIndex).getDouble("La") ;
                                        signinfo.distince = mNoNotifyJSONArry.getJSONObject(curPageIndex).getDouble("Distance") ;
                                        signinfo.address = detailJSON.getString("Address") ;
                                        signinfo.distype = mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("DisType") ;
                                        signinfo.alarmgrade = mNoNotifyJSONArry.getJSONObject(curPageIndex).getInt("Grade") ;
                                        // DutyRealName and DutyMobile must exist on every item in
                                        // the page. If one is missing, getString throws, and the
                                        // catch skips the adapter update for the whole page.
                                        signinfo.signuser = mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("DutyRealName") ;
                                        signinfo.signusermobile = mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("DutyMobile") ;

                                        newData.add(signinfo);

                                        break ;
                                    }
                                }
                            }

                            if (mNoNotifyAdapter == null)
                            {
                                mNoNotifyAdapter=new NoNotifyListInfoAdapter(newData);
                                mNoNotifyListView.setAdapter(mNoNotifyAdapter);
                            }
                            else
                            {
                                mNoNotifyAdapter.addNewData(newData) ;
                            }

                            // 修改脚步提醒
                            if ((mPerPageCount * mNoNotifyCurrentPageIndex) >= mNoNotifyJSONArry.length())
                            {
                                mNoNotifyFootProgressBar.setVisibility(View.GONE);
                                mNoNotifyFootTextView.setText("没有更多的数据");
                            }
                            else
                            {
                                mNoNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mNoNotifyFootTextView.setText("正在加载数据");
                            }
                        }
                        else
                        {
                            Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // 获已通知数据
                else if (mAlreadyNotifyGetDetailOperate == msg.what)
                {
                    // Same flow as the not-notified branch, writing to the notified array, adapter
                    // and footer.
                    mAlreadyNotifyLoading = false ;
                    try
                    {
                        if( msg.arg1 >= 0)
                        {
                            JSONObject json = new JSONObject(msg.obj.toString()) ;   // 信息json转为对象

                            // 列表数组
                            ArrayList<AlreadyNotifyListInfo> newData = new ArrayList<AlreadyNotifyListInfo>();

                            // 获取响应的待插入对象
                            JSONArray detailJSONArry = new JSONArray(json.getString("DangerPointRows")) ;
                            String searchGNO = "" ;
                            for (int curPageIndex = (mAlreadyNotifyCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mAlreadyNotifyCurrentPageIndex && curPageIndex < mAlreadyNotifyJSONArry.length()); curPageIndex++) {
                                searchGNO = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("GNo") ;

                                // 按编号查找详细信息
                                for (int detailIndex = 0 ; detailIndex < detailJSONArry.length() ; detailIndex ++)
                                {
                                    JSONObject detailJSON = detailJSONArry.getJSONObject(detailIndex) ;

                                    if (searchGNO.equals(detailJSON.getString("GNo")))
                                    {
                                        AlreadyNotifyListInfo signinfo=new AlreadyNotifyListInfo();
                                        signinfo.id = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("ID") ;
                                        signinfo.name=detailJSON.getString("Name");
                                        signinfo.lo = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getDouble("Lo") ;
                                        signinfo.la = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getDouble("La") ;
                                        signinfo.distince = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getDouble("Distance") ;
                                        signinfo.address = detailJSON.getString("Address") ;
                                        signinfo.distype = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("DisType") ;
                                        signinfo.alarmgrade = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getInt("Grade") ;
                                        signinfo.signuser = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("DutyRealName") ;
                                        signinfo.signusermobile = mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("DutyMobile") ;

                                        newData.add(signinfo);

                                        break ;
                                    }
                                }
                            }

                            if (mAlreadyNotifyAdapter == null)
                            {
                                // The notified row tap later reads this adapter by position, so it
                                // must be the adapter attached to mAlreadyNotifyListView.
                                mAlreadyNotifyAdapter=new AlreadyNotifyListInfoAdapter(newData);
                                mAlreadyNotifyListView.setAdapter(mAlreadyNotifyAdapter);
                            }
                            else
                            {
                                mAlreadyNotifyAdapter.addNewData(newData) ;
                            }

                            // 修改脚步提醒
                            if ((mPerPageCount * mAlreadyNotifyCurrentPageIndex) >= mAlreadyNotifyJSONArry.length())
                            {
                                mAlreadyNotifyFootProgressBar.setVisibility(View.GONE);
                                mAlreadyNotifyFootTextView.setText("没有更多的数据");
                            }
                            else
                            {
                                mAlreadyNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mAlreadyNotifyFootTextView.setText("正在加载数据");
                            }
                        }
                        else
                        {
                            Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                // 获取单独灾害点数据
                else if (mGetSingleDisasterInfoOperate == msg.what)
                {
                    // Closes the progress that the row tap opened. The list branches leave it to
                    // the startup timer.
                    if (mLoadDataProgress.isShow())
                    {
                        mLoadDataProgress.closeProgress();
                    }

                    try
                    {
                        if( msg.arg1 >= 0)
                        {
                            JSONObject json = new JSONObject(msg.obj.toString()) ;   // 信息json转为对象

                            // Only the first row of DisasterPointRows is used. An empty array
                            // throws here, and the catch clears mIntent.
                            JSONObject transJSON = new JSONArray(json.getString("DisasterPointRows")).getJSONObject(0) ;
                            // Kept in this shared static as well; DisasterPositionActivity finds the
                            // point by the geono extra.
                            ConstantDefine._transJSONObject = transJSON ;

                            // Replaces the placeholder mIntent with the launched Intent, keeping
                            // taps blocked until onActivityResult.
                            mIntent=new Intent(NotifyStatisticsDetailActivity.this, DisasterPositionActivity.class);
                            mIntent.putExtra("geono", transJSON.getString("GNo"));
                            NotifyStatisticsDetailActivity.this.startActivityForResult(mIntent, 100);
                        }
                        else
                        {
                            Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // Resets the guard when the reply cannot be parsed or lacks GNo, so the
                        // user can tap again.
                        mIntent=null;
                    }
                }
                //　获取单独削坡建房信息
                else if (mGetSingleCutSlopeInfoOperate == msg.what)
                {
                    if (mLoadDataProgress.isShow())
                    {
                        mLoadDataProgress.closeProgress();
                    }

                    try
                    {
                        if( msg.arg1 >= 0 )
                        {
                            JSONObject json = new JSONObject(msg.obj.toString()) ;   // 信息json转为对象
                            // As with disaster points, the first row is shared through
                            // ConstantDefine._transJSONObject. The three contact fields are also
                            // passed as extras once trailing semicolons are trimmed, with the geono
                            // CutslopePositionActivity finds the slope by.
                            ConstantDefine._transJSONObject = new JSONArray(json.getString("CutSlopePointRows")).getJSONObject(0) ;

                            mIntent=new Intent(NotifyStatisticsDetailActivity.this , CutslopePositionActivity.class);

                            String hostName = ConstantDefine._transJSONObject.getString("HostName") ;
                            // Trims trailing semicolons but keeps at least one character: "A;B;;"
                            // becomes "A;B", and ";" alone stays as it is.
                            while (hostName.length() > 1 && hostName.endsWith(";"))
                            {
                                hostName = hostName.substring(0 , hostName.length() - 1) ;
                            }
                            String hostPhone = ConstantDefine._transJSONObject.getString("HostPhone") ;
                            while (hostPhone.length() > 1 && hostPhone.endsWith(";"))
                            {
                                hostPhone = hostPhone.substring(0 , hostPhone.length() - 1) ;
                            }
                            String hostMovePhone = ConstantDefine._transJSONObject.getString("HostMovePhone") ;
                            while (hostMovePhone.length() > 1 && hostMovePhone.endsWith(";"))
                            {
                                hostMovePhone = hostMovePhone.substring(0 , hostMovePhone.length() - 1) ;
                            }
                            Bundle data=new Bundle();
                            data.putString("hostname", hostName);
                            data.putString("hostphone", hostPhone);
                            data.putString("hostmovephone", hostMovePhone);
                            // The GNo comes from the shared record just stored, matching what
                            // _transJSONObject holds when the child starts.
                            data.putString("geono", ConstantDefine._transJSONObject.getString("GNo"));
                            mIntent.putExtras(data);

                            NotifyStatisticsDetailActivity.this.startActivityForResult(mIntent, 100);
                        }
                        else
                        {
                            Toast.makeText(NotifyStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();

                        // Reached when CutSlopePointRows is empty or a host or GNo field is
                        // missing. Taps are re-enabled, though _transJSONObject may already hold
                        // the new row.
                        mIntent=null;
                    }
                }
            }
        }
    };

    /**
     * With 3 notified, 5 not notified and 2 unassigned items, the title ends in (10), and the
     * three tab labels show 2, 5 and 3 in parentheses.
     */
    private void updateTitleCount()
    {
        mTitle.setText("【"+mRegionName+"】入户统计详细("+String.valueOf(mAlreadyNotifyJSONArry.length()+mNoNotifyJSONArry.length()+mNoSignJSONArry.length())+")");
        mNoSignTitle.setText("未指派("+String.valueOf(mNoSignJSONArry.length())+")");
        mNoNotifyTitle.setText("未入户("+String.valueOf(mNoNotifyJSONArry.length())+")");
        mAlreadyNotifyTitle.setText("已入户("+String.valueOf(mAlreadyNotifyJSONArry.length())+")");
    }

    /**
     * Shows one frame and its underline, hides the other frames with GONE and the other underlines
     * with INVISIBLE, and gives the selected title the accent color. The other two titles get the
     * inactive color.
     */
    private void notifyTabClick(SIGNTAB tabIndex)
    {
        if (tabIndex==SIGNTAB.NOSIGN)
        {
            mNoNotifyLine.setVisibility(View.INVISIBLE);
            mAlreadyNotifyLine.setVisibility(View.INVISIBLE);
            mNoSignLine.setVisibility(View.VISIBLE);

            mNoNotifyFrame.setVisibility(View.GONE);
            mAlreadyNotifyFrame.setVisibility(View.GONE);
            mNoSignFrame.setVisibility(View.VISIBLE);

            mNoNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mNoSignTitle.setTextColor(Color.parseColor("#3F51B5"));
        }
        else if (tabIndex == SIGNTAB.NONOTIFY)
        {
            mNoNotifyLine.setVisibility(View.VISIBLE);
            mAlreadyNotifyLine.setVisibility(View.INVISIBLE);
            mNoSignLine.setVisibility(View.INVISIBLE);

            mNoNotifyFrame.setVisibility(View.VISIBLE);
            mAlreadyNotifyFrame.setVisibility(View.GONE);
            mNoSignFrame.setVisibility(View.GONE);

            mNoNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mNoSignTitle.setTextColor(Color.parseColor("#1E000000"));
        }
        else if (tabIndex == SIGNTAB.ALREADYNOTIFY)
        {
            mNoNotifyLine.setVisibility(View.INVISIBLE);
            mAlreadyNotifyLine.setVisibility(View.VISIBLE);
            mNoSignLine.setVisibility(View.INVISIBLE);

            mNoNotifyFrame.setVisibility(View.GONE);
            mAlreadyNotifyFrame.setVisibility(View.VISIBLE);
            mNoSignFrame.setVisibility(View.GONE);

            mNoNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));
            mNoSignTitle.setTextColor(Color.parseColor("#1E000000"));
        }
    }

    /**
     * Requests the current page for the chosen list, or for all three. It must run on the UI
     * thread: the loading flag is set after the request thread starts, and only because mHandler
     * also runs on the main looper can a reply not clear the flag before it is set.
     */
    private void refreshNotifyPointList(REFRESHTYPE refreshType)
    {
        // 未指派
        if (refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.NOSIGN)
        {
            try
            {
                // Builds a GNo list with a semicolon after each entry, such as "G1;G2;G3;". An
                // empty page yields "", and the request is still posted.
                String gnoList = "" ;
                for (int curPageIndex = (mNoSignCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mNoSignCurrentPageIndex && curPageIndex < mNoSignJSONArry.length()); curPageIndex++) {
                    gnoList += mNoSignJSONArry.getJSONObject(curPageIndex).getString("GNo") + ";";
                }

                // The encrypted login ID and the GNo list are posted as the body. Every list request
                // uses the same endpoint and differs only in operate code.
                // 获取灾害点经纬度估计接口
                PostInterfaceData(mNoSignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnoList));
                mNoSignLoading = true ;
            }
            catch (Exception e)
            {
                // A failure such as a missing GNo leaves no request in flight, so the flag is
                // cleared to allow another scroll load.
                e.printStackTrace();
                mNoSignLoading = false ;
            }
        }
        // 未通知
        if (refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.NONOTIFY)
        {
            try
            {
                String gnoList = "" ;
                // Same slice and list format for the not-notified list, sent under its own operate
                // code.
                for (int curPageIndex = (mNoNotifyCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mNoNotifyCurrentPageIndex && curPageIndex < mNoNotifyJSONArry.length()); curPageIndex++) {
                    gnoList += mNoNotifyJSONArry.getJSONObject(curPageIndex).getString("GNo") +  ";";
                }

                // 获取灾害点经纬度估计接口
                PostInterfaceData(mNoNotifyGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnoList));
                mNoNotifyLoading = true ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mNoNotifyLoading = false ;
            }
        }
        // 已通知
        if (refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.ALREADYNOTIFY)
        {
            try
            {
                String gnoList = "" ;
                // The notified list uses the same endpoint and body format. Only the operate code
                // sends its reply to the notified branch.
                for (int curPageIndex = (mAlreadyNotifyCurrentPageIndex - 1) * mPerPageCount; (curPageIndex < mPerPageCount * mAlreadyNotifyCurrentPageIndex && curPageIndex < mAlreadyNotifyJSONArry.length()); curPageIndex++) {
                    gnoList += mAlreadyNotifyJSONArry.getJSONObject(curPageIndex).getString("GNo") + ";" ;
                }

                // 获取灾害点经纬度估计接口
                PostInterfaceData(mAlreadyNotifyGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnoList));
                mAlreadyNotifyLoading = true ;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                mAlreadyNotifyLoading = false ;
            }
        }
    }

    /**
     * Lists and footer widgets assigned in onCreate. The scroll listeners and mHandler use them to
     * append pages and update the footers.
     */
    ListView mAlreadyNotifyListView = null ;
    ListView mNoNotifyListView = null ;
    ListView mNoSignListView = null ;
    ProgressBar mAlreadyNotifyFootProgressBar ;
    TextView mAlreadyNotifyFootTextView ;
    ProgressBar mNoNotifyFootProgressBar ;
    TextView mNoNotifyFootTextView ;
    ProgressBar mNoSignFootProgressBar ;
    TextView mNoSignFootTextView ;

    // 获取服务器响应的索引标示
    int mNoSignGetDetailOperate = 10 ;
    /**
     * The operate codes here and above are sent with each request and compared with msg.what in
     * mHandler. They must stay distinct for each reply to reach the right branch.
     */
    int mNoNotifyGetDetailOperate = 20 ;
    int mAlreadyNotifyGetDetailOperate = 30 ;
    int mGetSingleDisasterInfoOperate = 40 ;
    int mGetSingleCutSlopeInfoOperate = 50 ;

    /**
     * Created in onCreate and shared by the startup timer, the row-tap threads and mHandler.
     */
    LoadDataProgress mLoadDataProgress = null ;

    int mNoSignTotalPageCount = 0 ;
    /**
     * Page index for the unassigned list. The scroll task advances it, and the slice and
     * no-more-data tests read it. Page n covers items (n - 1) * 10 to n * 10 - 1.
     */
    int mNoSignCurrentPageIndex = 0 ;
    int mNoNotifyTotalPageCount = 0 ;
    int mNoNotifyCurrentPageIndex = 0 ;
    int mAlreadyNotifyTotalPageCount = 0 ;
    int mAlreadyNotifyCurrentPageIndex = 0 ;

    /**
     * Page size for all three lists. The request slice, the reply join and every no-more-data test
     * depend on it.
     */
    int mPerPageCount = 10 ;
    Boolean mIsLoading = true ;
    /**
     * In-flight flags, one per list. They are set when a page load is scheduled or posted, cleared
     * by the matching reply or failure, and checked by the scroll listeners before scheduling
     * another load.
     */
    boolean mNoSignLoading = false ;
    boolean mNoNotifyLoading = false ;
    boolean mAlreadyNotifyLoading = false ;

    AppFunction mAppFunction = new AppFunction(this) ;
    /**
     * Used by the rows' guide icons to start navigation to a point.
     */
    GuideToMap mGuideToMap = new GuideToMap() ;
    /**
     * Display row for the unassigned list, built by mHandler from a local item and a detail row.
     * getView treats distince as meters.
     */
    public class NoSignListInfo
    {
        public String id = "" ;
        public String name = "" ;
        public double distince = 0 ;
        public double lo = 0 ;
        public double la = 0 ;
        public boolean select = false ;
        public String distype = "" ;
        public String address = "" ;
        public int alarmgrade = 0 ;
    }

    /**
     * Adds the duty person's name and mobile, which the not-notified rows show next to a dial
     * button.
     */
    public class NoNotifyListInfo
    {
        public String id = "" ;
        public String name = "" ;
        public double distince = 0 ;
        public double lo = 0 ;
        public double la = 0 ;
        public boolean select = false ;
        public String distype = "" ;
        public String address = "" ;
        public int alarmgrade = 0 ;
        public String signuser = "" ;
        public String signusermobile = "" ;
    }

    /**
     * Same fields as the not-notified row. The notified adapter shows signuser under its own
     * label, and a tap passes distype, address and alarmgrade on to BrowseNotifyInfoActivity.
     */
    public class AlreadyNotifyListInfo
    {
        public String id = "" ;
        public String name = "" ;
        public double distince = 0 ;
        public double lo = 0 ;
        public double la = 0 ;
        public boolean select = false ;
        public String distype = "" ;
        public String address = "" ;
        public int alarmgrade = 0 ;
        public String signuser = "" ;
        public String signusermobile = "" ;
    }

    // 未指派适配器
    private class NoSignListInfoAdapter extends BaseAdapter {
        /**
         * Backing list handed over by mHandler. addNewData and removeItem change it in place.
         */
        private List<NoSignListInfo> mData;

        public NoSignListInfoAdapter(List<NoSignListInfo> data) {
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

        /**
         * Row ids are positions, which the tap listeners use as indexes into the source JSON
         * arrays.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh row on every call and fills it from the info at position. convertView
         * is not read.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取对象
            final NoSignListInfo signinfo = mData.get(position);

            // 获取列表项界面
            View itemView=View.inflate(NotifyStatisticsDetailActivity.this, R.layout.item_notifystatisticsdetaillist, null);
            // 显示名称
            TextView nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
            nameTextView.setText(signinfo.name);
            // 显示距离
            if (signinfo.distince < 1000) {
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(String.valueOf((int) signinfo.distince));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("m");
            } else {
                double dis = signinfo.distince / 1000.0;
                DecimalFormat df = new DecimalFormat("0.00");
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(df.format(dis));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("km");
            }
            // 引导
            ImageView guideImageView = (ImageView) itemView.findViewById(R.id.imageview_guide) ;
            guideImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The array holds latitude then longitude, so index 1 passes the longitude
                    // before index 0 passes the latitude to StartGuide.
                    double[] latLng_84 = new double[]{signinfo.la , signinfo.lo};

                    mGuideToMap.StartGuide(NotifyStatisticsDetailActivity.this , signinfo.name , latLng_84[1] , latLng_84[0]    );
                }
            });
            TextView distypeText = (TextView)itemView.findViewById(R.id.textview_distype) ;
            distypeText.setText(signinfo.distype);
            TextView alarmgradeText = (TextView)itemView.findViewById(R.id.textview_alarmgrade) ;
            // Grades 1 to 4 get the four warning labels. Any other value, including the default 0,
            // shows the no-warning text.
            if (signinfo.alarmgrade == 1)
            {
                alarmgradeText.setText("一级(红色预警)");
            }
            else if (signinfo.alarmgrade == 2)
            {
                alarmgradeText.setText("二级(橙色预警)");
            }
            else if (signinfo.alarmgrade == 3)
            {
                alarmgradeText.setText("三级(黄色预警)");
            }
            else if (signinfo.alarmgrade == 4)
            {
                alarmgradeText.setText("四级(蓝色预警)");
            }
            else
            {
                alarmgradeText.setText("无预警");
            }
            TextView addressText = (TextView)itemView.findViewById(R.id.textview_address) ;
            addressText.setText(signinfo.address);

            RelativeLayout signuserinfoRelativelayout = (RelativeLayout)itemView.findViewById(R.id.frame_signuserinfo) ;
            // Unassigned items have no duty person, so the sign-user frame is hidden.
            signuserinfoRelativelayout.setVisibility(View.GONE);

            // 返回项
            return itemView;
        }

        /**
         * Appends a page in reply order and redraws the list.
         */
        public void addNewData(List<NoSignListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches. An unknown id changes nothing but still
         * triggers a redraw.
         */
        public void removeItem(String taskid)
        {
            for (int i = 0 ; i <mData.size() ; i ++)
            {
                if (mData.get(i).id.equals(taskid))
                {
                    mData.remove(i) ;

                    break ;
                }
            }

            notifyDataSetChanged();
        }
    }

    // 未通知适配器
    private class NoNotifyListInfoAdapter extends BaseAdapter {
        private List<NoNotifyListInfo> mData;

        public NoNotifyListInfoAdapter(List<NoNotifyListInfo> data) {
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
         * Same layout and fields as the unassigned row, with the sign-user frame shown and a dial
         * action on its icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取对象
            final NoNotifyListInfo signinfo = mData.get(position);

            // 获取列表项界面
            View itemView=View.inflate(NotifyStatisticsDetailActivity.this, R.layout.item_notifystatisticsdetaillist, null);
            // 显示名称
            TextView nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
            nameTextView.setText(signinfo.name);
            // 显示距离
            if (signinfo.distince < 1000) {
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(String.valueOf((int) signinfo.distince));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("m");
            } else {
                double dis = signinfo.distince / 1000.0;
                DecimalFormat df = new DecimalFormat("0.00");
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(df.format(dis));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("km");
            }
            // 引导
            ImageView guideImageView = (ImageView) itemView.findViewById(R.id.imageview_guide) ;
            guideImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] latLng_84 = new double[]{signinfo.la , signinfo.lo};

                    mGuideToMap.StartGuide(NotifyStatisticsDetailActivity.this , signinfo.name , latLng_84[1] , latLng_84[0]    );
                }
            });
            TextView distypeText = (TextView)itemView.findViewById(R.id.textview_distype) ;
            distypeText.setText(signinfo.distype);
            TextView alarmgradeText = (TextView)itemView.findViewById(R.id.textview_alarmgrade) ;
            if (signinfo.alarmgrade == 1)
            {
                alarmgradeText.setText("一级(红色预警)");
            }
            else if (signinfo.alarmgrade == 2)
            {
                alarmgradeText.setText("二级(橙色预警)");
            }
            else if (signinfo.alarmgrade == 3)
            {
                alarmgradeText.setText("三级(黄色预警)");
            }
            else if (signinfo.alarmgrade == 4)
            {
                alarmgradeText.setText("四级(蓝色预警)");
            }
            else
            {
                alarmgradeText.setText("无预警");
            }
            TextView addressText = (TextView)itemView.findViewById(R.id.textview_address) ;
            addressText.setText(signinfo.address);

            RelativeLayout signuserinfoRelativelayout = (RelativeLayout)itemView.findViewById(R.id.frame_signuserinfo) ;
            signuserinfoRelativelayout.setVisibility(View.VISIBLE);
            TextView signuserText = (TextView)itemView.findViewById(R.id.textview_singuser) ;
            // Name and mobile share one text view, separated by four spaces.
            signuserText.setText(signinfo.signuser+"    "+signinfo.signusermobile);
            ImageView singusermobileImageView = (ImageView)itemView.findViewById(R.id.imageview_singusermobile) ;
            singusermobileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    Uri data=Uri.parse("tel:" + signinfo.signusermobile);
                    intent.setData(data);

                    NotifyStatisticsDetailActivity.this.startActivity(intent);
                }
            });

            // 返回项
            return itemView;
        }

        public void addNewData(List<NoNotifyListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * Same first-match removal as in the unassigned adapter.
         */
        public void removeItem(String taskid)
        {
            for (int i = 0 ; i <mData.size() ; i ++)
            {
                if (mData.get(i).id.equals(taskid))
                {
                    mData.remove(i) ;

                    break ;
                }
            }

            notifyDataSetChanged();
        }
    }

    // 已通知适配器
    private class AlreadyNotifyListInfoAdapter extends BaseAdapter {
        private List<AlreadyNotifyListInfo> mData;

        public AlreadyNotifyListInfoAdapter(List<AlreadyNotifyListInfo> data) {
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
         * Same as the not-notified row, except that the sign-user label text is replaced.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取对象
            final AlreadyNotifyListInfo signinfo = mData.get(position);

            // 获取列表项界面
            View itemView=View.inflate(NotifyStatisticsDetailActivity.this, R.layout.item_notifystatisticsdetaillist, null);
            // 显示名称
            TextView nameTextView = (TextView) itemView.findViewById(R.id.textview_name);
            nameTextView.setText(signinfo.name);
            // 显示距离
            if (signinfo.distince < 1000) {
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(String.valueOf((int) signinfo.distince));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("m");
            } else {
                double dis = signinfo.distince / 1000.0;
                DecimalFormat df = new DecimalFormat("0.00");
                TextView distenceText = (TextView) itemView.findViewById(R.id.textview_distance);
                distenceText.setText(df.format(dis));
                TextView distanceunitText = (TextView)itemView.findViewById(R.id.textview_distanceunit);
                distanceunitText.setText("km");
            }
            // 引导
            ImageView guideImageView = (ImageView) itemView.findViewById(R.id.imageview_guide) ;
            guideImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double[] latLng_84 = new double[]{signinfo.la , signinfo.lo};

                    mGuideToMap.StartGuide(NotifyStatisticsDetailActivity.this , signinfo.name , latLng_84[1] , latLng_84[0]    );
                }
            });
            TextView distypeText = (TextView)itemView.findViewById(R.id.textview_distype) ;
            distypeText.setText(signinfo.distype);
            TextView alarmgradeText = (TextView)itemView.findViewById(R.id.textview_alarmgrade) ;
            if (signinfo.alarmgrade == 1)
            {
                alarmgradeText.setText("一级(红色预警)");
            }
            else if (signinfo.alarmgrade == 2)
            {
                alarmgradeText.setText("二级(橙色预警)");
            }
            else if (signinfo.alarmgrade == 3)
            {
                alarmgradeText.setText("三级(黄色预警)");
            }
            else if (signinfo.alarmgrade == 4)
            {
                alarmgradeText.setText("四级(蓝色预警)");
            }
            else
            {
                alarmgradeText.setText("无预警");
            }
            TextView addressText = (TextView)itemView.findViewById(R.id.textview_address) ;
            addressText.setText(signinfo.address);

            RelativeLayout signuserinfoRelativelayout = (RelativeLayout)itemView.findViewById(R.id.frame_signuserinfo) ;
            signuserinfoRelativelayout.setVisibility(View.VISIBLE);
            TextView signtextText=(TextView)itemView.findViewById(R.id.textview_singtext);
            // Replaces the layout's label text so the person is shown as the notifier on this tab.
            signtextText.setText("通  知  人:");
            TextView signuserText = (TextView)itemView.findViewById(R.id.textview_singuser) ;
            signuserText.setText(signinfo.signuser+"    "+signinfo.signusermobile);
            ImageView singusermobileImageView = (ImageView)itemView.findViewById(R.id.imageview_singusermobile) ;
            singusermobileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dials the notifier's mobile the same way as the not-notified list.
                    Intent intent=new Intent(Intent.ACTION_DIAL);
                    Uri data=Uri.parse("tel:" + signinfo.signusermobile);
                    intent.setData(data);

                    NotifyStatisticsDetailActivity.this.startActivity(intent);
                }
            });

            // 返回项
            return itemView;
        }

        /**
         * Appends a later page. The notified tap reads rows from this list by position.
         */
        public void addNewData(List<AlreadyNotifyListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

        public void removeItem(String taskid)
        {
            for (int i = 0 ; i <mData.size() ; i ++)
            {
                if (mData.get(i).id.equals(taskid))
                {
                    mData.remove(i) ;

                    break ;
                }
            }

            notifyDataSetChanged();
        }
    }
}
