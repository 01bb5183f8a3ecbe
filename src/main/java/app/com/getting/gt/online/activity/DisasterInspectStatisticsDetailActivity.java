/*
 * Shows three paged lists of inspection points for one region and date range: out of time,
 * awaiting inspection and already inspected, each in its own tab. onCreate reads the region and
 * dates from the launching intent and requests page 1 of each list. Every reply comes back through
 * mHandler on the main thread, and msg.what holds the operate code that was sent with the request.
 * A list reply stores that page's rows, page number and total; refreshInspectPointList then posts
 * the page's GNo values to a detail service, and that reply is joined row by row with the stored
 * page and appended to the tab's adapter. Scrolling to rest fetches the next page while more
 * remain, tapping a row opens a position or record screen, and mIntent blocks further taps until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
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
 * Extends AppCompatActivity so that getSupportActionBar is available. onCreate hides that bar, and
 * the layout supplies its own title text and close button instead.
 */
public class DisasterInspectStatisticsDetailActivity extends AppCompatActivity {

    /**
     * Selects which of the three tabs notifyTabClick shows. Each tab title's click listener passes
     * its own value, and there is one value per frame, list and underline.
     */
    public enum SIGNTAB{
        OUTTIME,
        NOINSPECT,
        ALREADYINSPECT
    }

    /**
     * Chooses which lists refreshInspectPointList requests details for. ALL requests all three;
     * any other value requests only its own list. mHandler passes the value matching the list
     * whose page has just arrived.
     */
    public enum REFRESHTYPE{
        ALL,
        ALREADYINSPECT,
        NOINSPECT,
        OUTTIME
    }

    /**
     * Operate codes travel with each request and come back as msg.what, so mHandler can tell
     * replies apart. All eight values must stay distinct. 10, 20 and 30 mark list pages for out of
     * time, awaiting and already inspected; 40, 50 and 60 mark the matching detail replies.
     */
    int mGetListOperate = 10;
    int mNoInspectGetListOperate = 20;
    int mAlreadyInspectGetListOperate = 30;
    int mGetDetailOperate = 40;
    int mNoInspectGetDetailOperate = 50;
    int mAlreadyInspectGetDetailOperate = 60;

    /**
     * Codes for the single-point fetches started by row taps. A reply with 70 is read as
     * DisasterPointRows and one with 80 as CutSlopePointRows, and each opens a different position
     * screen.
     */
    int mGetSingleDisasterInfoOperate = 70;
    int mGetSingleCutSlopeInfoOperate = 80;

    TextView mTitle;
    /**
     * Progress indicator shown at start and before each next-page or single-point request. It is
     * closed by the delayed thread in refreshInspectPointList, by any failed reply, by a failed
     * list parse, or when a single-point reply arrives.
     */
    LoadDataProgress mLoadDataProgress = null;

    /**
     * Guard against opening two screens at once. Item taps only toast while it is non-null. It is
     * set when a child screen is started and reset to null in onActivityResult or when a
     * single-point reply fails to parse.
     */
    private Intent mIntent = null;

    /**
     * Paging state per tab. Each page index holds the SearchPage the server last returned, and
     * each total holds its TotalRecordCount. A tab has more to load while mPerPageCount times its
     * page index is below its total. Example: with a total of 25, page 2 gives 20 < 25, so page 3
     * is fetched; after that, 30 >= 25 stops paging.
     */
    int mOutTimeTotalRecordCount = 0;
    int mOutTimeCurrentPageIndex = 0;
    int mNoInspectTotalRecordCount = 0;
    int mNoInspectCurrentPageIndex = 0;
    int mAlreadyInspectTotalRecordCount = 0;
    int mAlreadyInspectCurrentPageIndex = 0;
    /**
     * Page size sent with every list request and used in every more-pages check, so the request
     * and the check always agree on it.
     */
    int mPerPageCount = 10;
    Boolean mIsLoading = true;

    /**
     * Views switched per tab by notifyTabClick: the frames hold the lists, the title views act as
     * tab buttons and show counts, and the line images underline the selected tab.
     */
    ListView mAlreadyInspectListView = null;
    ListView mNoInspectListView = null;
    ListView mOutTimeListView = null;

    ImageView mAlreadyInspectLine;
    ImageView mNoInspectLine;
    ImageView mOutTimeLine;

    /**
     * Created only when a tab's first detail reply arrives. Until then they are null and the lists
     * have no adapter.
     */
    OutTimeListInfoAdapter mOutTimeAdapter;
    NoInspectListInfoAdapter mNoInspectAdapter;
    AlreadyInspectListInfoAdapter mAlreadyInspectAdapter;

    /**
     * Footer widgets, one pair per list. While pages remain, the progress bar is visible and the
     * text says data is loading. Once the last page is in, the bar is hidden and the text says
     * there is no more data.
     */
    ProgressBar mNoInspectFootProgressBar;
    TextView mNoInspectFootTextView;
    ProgressBar mAlreadyInspectFootProgressBar;
    TextView mAlreadyInspectFootTextView;
    ProgressBar mOutTimeFootProgressBar;
    TextView mOutTimeFootTextView;

    RelativeLayout mOutTimeFrame;
    RelativeLayout mNoInspectFrame;
    RelativeLayout mAlreadyInspectFrame;

    TextView mOutTimeTitle;
    TextView mNoInspectTitle;
    TextView mAlreadyInspectTitle;

    /**
     * Rows of the most recent list page per tab, replaced on every list reply. Each detail reply
     * is joined with whatever this array holds when the reply is handled, and
     * refreshInspectPointList reads GNo values from it.
     */
    JSONArray mOutTimeJSONArry;
    JSONArray mNoInspectJSONArry;
    JSONArray mAlreadyInspectJSONArry;

    AppFunction mAppFunction = new AppFunction(this);
    /**
     * Starts navigation when a row's guide icon is tapped. The row's name and coordinates are
     * passed in.
     */
    GuideToMap mGuideToMap = new GuideToMap();

    /**
     * Search inputs read from the launching intent in onCreate. They are reused unchanged in every
     * list request, both initial and next-page.
     */
    String mSearchRegionID;
    String mRegionName;
    String mStartStatisticsDate = "";
    String mEndStatisticsDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout carries its own title bar, so the action bar is hidden before the content is
        // set.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_statistics_detail);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Colouring the status bar needs API 21. The window must also draw system bar backgrounds,
        // which is why the flag is added before setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView)findViewById(R.id.textview_title);

        mAlreadyInspectFrame = (RelativeLayout)findViewById(R.id.frame_alreadynotifylist);
        mNoInspectFrame = (RelativeLayout)findViewById(R.id.frame_nonotifylist);
        mOutTimeFrame = (RelativeLayout)findViewById(R.id.frame_outtimelist);

        mAlreadyInspectListView = (ListView)findViewById(R.id.listview_alreadynotifylist);
        mNoInspectListView = (ListView)findViewById(R.id.listview_nonotifylist);
        mOutTimeListView = (ListView)findViewById(R.id.listview_outtimelist);

        mAlreadyInspectTitle = (TextView)findViewById(R.id.textview_alreadynotify);
        mNoInspectTitle = (TextView)findViewById(R.id.textview_nonotify);
        mOutTimeTitle = (TextView)findViewById(R.id.textview_outtime);

        mAlreadyInspectLine = (ImageView)findViewById(R.id.imageview_alreadynotify);
        mNoInspectLine = (ImageView)findViewById(R.id.imageview_nonotify);
        mOutTimeLine = (ImageView)findViewById(R.id.imageview_outtime);

        //添加listview footview view
        View noInspectFootVieHint = getLayoutInflater().inflate(R.layout.footview_hint,null);
        // Each list gets its own inflated footer, because a view can have only one parent. All
        // three come from the same layout and are told apart only by the fields that keep their
        // progress bar and text.
        mNoInspectFootProgressBar = (ProgressBar)noInspectFootVieHint.findViewById(R.id.listview_footview_progressBar);
        mNoInspectFootTextView = (TextView)noInspectFootVieHint.findViewById(R.id.listview_footview_textview);

        View alreadyInspectFootVieHint = getLayoutInflater().inflate(R.layout.footview_hint,null);
        mAlreadyInspectFootProgressBar = (ProgressBar)alreadyInspectFootVieHint.findViewById(R.id.listview_footview_progressBar);
        mAlreadyInspectFootTextView = (TextView)alreadyInspectFootVieHint.findViewById(R.id.listview_footview_textview);

        View outTimeFootVieHint = getLayoutInflater().inflate(R.layout.footview_hint,null);
        mOutTimeFootProgressBar = (ProgressBar)outTimeFootVieHint.findViewById(R.id.listview_footview_progressBar);
        mOutTimeFootTextView = (TextView)outTimeFootVieHint.findViewById(R.id.listview_footview_textview);

        // The four extras, regionID, region, sdate and edate, come from the launching screen. A
        // missing extra is returned as null, which would then appear as the text null in the title
        // and in the request URLs.
        Intent intent = getIntent();
        mSearchRegionID = intent.getStringExtra("regionID");
        mRegionName = intent.getStringExtra("region");
        mStartStatisticsDate = intent.getStringExtra("sdate");
        mEndStatisticsDate = intent.getStringExtra("edate");
        // Provisional title. updateTitleCount rewrites it with the combined record count once a
        // list reply has been handled.
        mTitle.setText("【" + mRegionName + "】巡检统计详细");

        // The progress covers the three initial requests below. It is closed by the delayed thread
        // in refreshInspectPointList after a list reply, or by an error reply.
        mLoadDataProgress = new LoadDataProgress(this,this);
        mLoadDataProgress.showProgress();

        // Footers are attached here, before any adapter exists; adapters are only set when the
        // first detail reply arrives. Older Android releases reject addFooterView once an adapter
        // is set.
        mOutTimeListView.addFooterView(outTimeFootVieHint);
        mNoInspectListView.addFooterView(noInspectFootVieHint);
        mAlreadyInspectListView.addFooterView(alreadyInspectFootVieHint);

        // Closing just finishes the activity. onKeyDown routes the back key through this same
        // listener.
        Button closeButton = (Button)findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each title works as a tab button and calls notifyTabClick with its own SIGNTAB value.
        mOutTimeTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyTabClick(SIGNTAB.OUTTIME);
            }
        });
        mNoInspectTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyTabClick(SIGNTAB.NOINSPECT);
            }
        });
        mAlreadyInspectTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyTabClick(SIGNTAB.ALREADYINSPECT);
            }
        });

        // Taps are refused with a busy toast while mIntent is set. The id l equals the row
        // position because the adapter's getItemId returns the position. A tap on the footer gives
        // an id outside the data, and the exception that follows is caught and printed below.
        mOutTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mIntent == null) {
                    try {
                        final OutTimeListInfo info = (OutTimeListInfo)mOutTimeAdapter.getItem((int)l);
                        // Points whose DisType begins with the cut-slope prefix are fetched from
                        // the cut-slope detail URL with code 80; all others use the disaster
                        // detail URL with code 70. Both requests are keyed by the row's GNo and
                        // the encrypted login id.
                        if (info.distype.startsWith("削坡建房")) {
                            mLoadDataProgress.showProgress();
                            // Runs off the main thread and pauses one second before passing the
                            // request to GetInterfaceData, which starts another thread of its own.
                            // mHandler then closes the progress and opens the position screen.
                            final Thread getSingleCutSlopeInfoThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // 把线程挂起来
                                        Thread.sleep(1000);

                                        GetInterfaceData(mGetSingleCutSlopeInfoOperate,
                                                String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL,
                                                        CommonFunction.EncryptLoginID(), info.geono));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // If the pause or the request setup throws, no reply will
                                        // arrive to close the progress, so it is closed here.
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            getSingleCutSlopeInfoThread.start();
                        } else {
                            mLoadDataProgress.showProgress();
                            final Thread getSingleDisasterInfoThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // 把线程挂起来
                                        Thread.sleep(1000);

                                        GetInterfaceData(mGetSingleDisasterInfoOperate,
                                                String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL,
                                                        CommonFunction.EncryptLoginID(), info.geono));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            getSingleDisasterInfoThread.start();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // mIntent is assigned only when a reply starts the next screen, so this toast
                    // appears while that screen is open or a failed reply has not yet reset it.
                    Toast.makeText(DisasterInspectStatisticsDetailActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same flow as the out-of-time list, except that rows are read as NoInspectListInfo from
        // mNoInspectAdapter and the lookup again relies on id equalling position.
        mNoInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mIntent == null) {
                    try {
                        final NoInspectListInfo info = (NoInspectListInfo)mNoInspectAdapter.getItem((int)l);
                        // The cut-slope prefix check, the one-second pause and the codes 80 and 70
                        // match the out-of-time handler. Both tabs therefore open the same
                        // position screens.
                        if (info.distype.startsWith("削坡建房")) {
                            mLoadDataProgress.showProgress();
                            final Thread getSingleCutSlopeInfoThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // 把线程挂起来
                                        Thread.sleep(1000);

                                        GetInterfaceData(mGetSingleCutSlopeInfoOperate,
                                                String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL,
                                                        CommonFunction.EncryptLoginID(), info.geono));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            getSingleCutSlopeInfoThread.start();
                        } else {
                            mLoadDataProgress.showProgress();
                            final Thread getSingleDisasterInfoThread = new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    try {
                                        // 把线程挂起来
                                        Thread.sleep(1000);

                                        GetInterfaceData(mGetSingleDisasterInfoOperate,
                                                String.format(ConstantDefine.GETDISASTERPOINTDETAIL_FUNC_URL,
                                                        CommonFunction.EncryptLoginID(), info.geono));
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            };
                            getSingleDisasterInfoThread.start();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectStatisticsDetailActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Already-inspected rows need no fetch. The record screen starts at once with the row's ID
        // as pid, plus its DisType and address. mIntent is set before the start, so a second tap
        // toasts instead of opening a second screen.
        mAlreadyInspectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (mIntent == null) {
                    try {
                        final AlreadyInspectListInfo info = (AlreadyInspectListInfo)mAlreadyInspectAdapter.getItem((int)l);
                        mIntent = new Intent(DisasterInspectStatisticsDetailActivity.this, BrowseDisasterInspectInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", info.id);
                        bundle.putString("distype", info.distype);
                        bundle.putString("address", info.address);
                        mIntent.putExtras(bundle);
                        // The result serves only as a signal. onActivityResult clears mIntent
                        // whatever the request or result code.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectStatisticsDetailActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // onScrollStateChanged reports each time scrolling comes to rest, wherever the list stops.
        // Each such stop requests the next page while the more-pages check allows it.
        mOutTimeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滚动停止时加载下一页
                if (i == SCROLL_STATE_IDLE) {
                    //已加载全部数据，直接退出
                    if(mPerPageCount * mOutTimeCurrentPageIndex >= mOutTimeTotalRecordCount) {
                        return;
                    }

                    //加载下一页
                    mLoadDataProgress.showProgress();
                    // This requests the page after the one last reported by the server. The
                    // arguments after the login ID are: task (none), region, user (none), the list
                    // type (3 here), the start and end dates, the page number and the page size.
                    // In this class, type 1 is already inspected, 2 is awaiting inspection and 3
                    // is out of time.
                    GetInterfaceData(mGetListOperate,
                            String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                    "", mSearchRegionID, "", 3, mStartStatisticsDate, mEndStatisticsDate,
                                    mOutTimeCurrentPageIndex + 1, mPerPageCount));
                }
            }

            // Scroll positions are not used. Paging reacts only to the idle state above.
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Same paging as the out-of-time list, using list type 2 and code 20. The page index
        // advances only when mHandler stores the reply's SearchPage, so until then a stop asks for
        // the same next page again.
        mNoInspectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滚动停止时加载下一页
                if (i == SCROLL_STATE_IDLE) {
                    //已加载全部数据，直接退出
                    if(mPerPageCount * mNoInspectCurrentPageIndex >= mNoInspectTotalRecordCount) {
                        return;
                    }

                    //加载下一页
                    mLoadDataProgress.showProgress();
                    GetInterfaceData(mNoInspectGetListOperate,
                            String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                    "", mSearchRegionID, "", 2, mStartStatisticsDate, mEndStatisticsDate,
                                    mNoInspectCurrentPageIndex + 1, mPerPageCount));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        // Same paging, using list type 1 and code 30 for the already-inspected tab.
        mAlreadyInspectListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滚动停止时加载下一页
                if (i == SCROLL_STATE_IDLE) {
                    //已加载全部数据，直接退出
                    if(mPerPageCount * mAlreadyInspectCurrentPageIndex >= mAlreadyInspectTotalRecordCount) {
                        return;
                    }

                    //加载下一页
                    mLoadDataProgress.showProgress();
                    GetInterfaceData(mAlreadyInspectGetListOperate,
                            String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                    "", mSearchRegionID, "", 1, mStartStatisticsDate, mEndStatisticsDate,
                                    mAlreadyInspectCurrentPageIndex + 1, mPerPageCount));
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        //获取已巡检隐患列表
        mAlreadyInspectCurrentPageIndex = 1;
        // The page index is set to 1 first so that the request asks for page 1; the reply then
        // overwrites it with the server's SearchPage. The three initial requests run on separate
        // threads, so their replies may be handled in any order.
        GetInterfaceData(mAlreadyInspectGetListOperate,
                String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                        "", mSearchRegionID, "", 1, mStartStatisticsDate, mEndStatisticsDate,
                        mAlreadyInspectCurrentPageIndex, mPerPageCount));

        //获取待巡检隐患列表
        mNoInspectCurrentPageIndex = 1;
        GetInterfaceData(mNoInspectGetListOperate,
                String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                        "", mSearchRegionID, "", 2, mStartStatisticsDate, mEndStatisticsDate,
                        mNoInspectCurrentPageIndex, mPerPageCount));

        //获取过期隐患列表
        mOutTimeCurrentPageIndex = 1;
        GetInterfaceData(mGetListOperate,
                String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                        "", mSearchRegionID, "", 3, mStartStatisticsDate, mEndStatisticsDate,
                        mOutTimeCurrentPageIndex, mPerPageCount));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child screen clears the guard and re-enables row taps. The request code,
        // the result code and the data are not inspected.
        mIntent = null;
    }

    @Override
    protected void onDestroy(){
        // After the base teardown, references to the helpers, row arrays and adapters are dropped.
        super.onDestroy();

        mAppFunction = null;
        mGuideToMap = null;

        mOutTimeJSONArry = null;
        mNoInspectJSONArry = null;
        mAlreadyInspectJSONArry = null;
        mOutTimeAdapter = null;
        mNoInspectAdapter = null;
        mAlreadyInspectAdapter = null;

        mAppFunction = null;
        mGuideToMap = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is routed through the close button so that both exits share one path. Returning
        // true stops the default back handling.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            Button closeButton = (Button)findViewById(R.id.button_close);
            closeButton.callOnClick();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Bound to the main looper, so replies posted from worker threads are handled on the UI
     * thread, where views may be changed. arg1 carries a status, and a negative value means
     * failure with the error text in obj. Otherwise obj holds the reply body as text and what
     * holds the operate code sent with the request.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //如果返回的状态少于0，则表明发生异常
            if (msg.arg1 < 0) {
                // A failed reply of any kind closes the progress if it is showing, then shows the
                // error text as a long toast.
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mAlreadyInspectGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            // List reply. InspectRecordInfoRows is read with getString and parsed
                            // into a JSONArray, which accepts either an embedded array or a string
                            // holding one. SearchPage becomes the tab's page index and
                            // TotalRecordCount its total; both drive the footer and the next-page
                            // check.
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            mAlreadyInspectJSONArry = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                            mAlreadyInspectCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mAlreadyInspectTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            // Requests details only for this list. The other tabs keep their
                            // current rows and counts.
                            refreshInspectPointList(REFRESHTYPE.ALREADYINSPECT);
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // A malformed reply leaves the previous page data in place and only closes
                        // the progress.
                        ex.printStackTrace();

                        if (mLoadDataProgress.isShow()) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                } else if (mNoInspectGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            // Awaiting-inspection page, stored the same way into its own array,
                            // page index and total.
                            mNoInspectJSONArry = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                            mNoInspectCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mNoInspectTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            refreshInspectPointList(REFRESHTYPE.NOINSPECT);
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        if (mLoadDataProgress.isShow()) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                } else if (mGetListOperate == msg.what) {//获取过期隐患列表
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());

                            // Out-of-time page, stored into its own array, page index and total
                            // before its details are requested.
                            mOutTimeJSONArry = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                            mOutTimeCurrentPageIndex = jsonObject.getInt("SearchPage");
                            mOutTimeTotalRecordCount = jsonObject.getInt("TotalRecordCount");

                            refreshInspectPointList(REFRESHTYPE.OUTTIME);
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();

                        if (mLoadDataProgress.isShow()) {
                            mLoadDataProgress.closeProgress();
                        }
                    }
                } else if (mGetDetailOperate == msg.what) {//获取过期记录
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObjectDetail = new JSONObject(msg.obj.toString());
                            ArrayList<OutTimeListInfo> list = new ArrayList<OutTimeListInfo>();

                            // DangerPointRows holds the details for the GNo list that
                            // refreshInspectPointList posted for this tab.
                            JSONArray jsonArrayList = new JSONArray(jsonObjectDetail.getString("DangerPointRows"));

                            // Join step. For each row of the stored page, the first detail row
                            // with an equal GNo supplies Name and Address, and every other field
                            // comes from the page row. Page rows with no match are skipped, so the
                            // list can grow by less than a page, and page order is kept. Example:
                            // page GNo values A, B and C with details for C and A yield two items,
                            // A then C.
                            for (int index = 0; index < mOutTimeJSONArry.length(); index++) {
                                String geono = mOutTimeJSONArry.getJSONObject(index).getString("GNo");
                                for (int listIndex = 0; listIndex < jsonArrayList.length(); listIndex++) {
                                    JSONObject jsonObject = jsonArrayList.getJSONObject(listIndex);
                                    if (geono.equals(jsonObject.getString("GNo"))) {
                                        OutTimeListInfo info = new OutTimeListInfo();

                                        info.id = mOutTimeJSONArry.getJSONObject(index).getString("ID");
                                        info.name = jsonObject.getString("Name");
                                        info.lo = mOutTimeJSONArry.getJSONObject(index).getDouble("Lo");
                                        info.la = mOutTimeJSONArry.getJSONObject(index).getDouble("La");
                                        info.distince = mOutTimeJSONArry.getJSONObject(index).getDouble("Distance");
                                        info.address = jsonObject.getString("Address");
                                        info.geono = mOutTimeJSONArry.getJSONObject(index).getString("GNo");
                                        info.distype = mOutTimeJSONArry.getJSONObject(index).getString("DisType");
                                        info.signuser = mOutTimeJSONArry.getJSONObject(index).getString("DutyRealName");
                                        info.signusermobile = mOutTimeJSONArry.getJSONObject(index).getString("DutyMobile");
                                        info.endtime = mOutTimeJSONArry.getJSONObject(index).getString("ETime");

                                        list.add(info);
                                        break;
                                    }
                                }
                            }

                            // The first detail reply creates the adapter around its list. Later
                            // pages are appended to that same list and the view is notified.
                            if (mOutTimeAdapter == null) {
                                mOutTimeAdapter = new OutTimeListInfoAdapter(list);
                                mOutTimeListView.setAdapter(mOutTimeAdapter);
                            } else {
                                mOutTimeAdapter.addNewData(list);
                            }

                            //更新底部提示控件
                            if (mPerPageCount * mOutTimeCurrentPageIndex >= mOutTimeTotalRecordCount) {
                                mOutTimeFootProgressBar.setVisibility(View.GONE);
                                mOutTimeFootTextView.setText("没有更多的数据");
                            } else {
                                mOutTimeFootProgressBar.setVisibility(View.VISIBLE);
                                mOutTimeFootTextView.setText("正在加载数据");
                            }
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        // Unlike list replies, a failed detail parse only prints the error.
                        // Closing the progress is left to the delayed thread started by
                        // refreshInspectPointList.
                        ex.printStackTrace();
                    }
                } else if (mNoInspectGetDetailOperate == msg.what) {//待巡检隐患
                    // Awaiting-inspection details, joined with mNoInspectJSONArry by the same
                    // first-match-by-GNo rule and appended to mNoInspectAdapter.
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObjectDetail = new JSONObject(msg.obj.toString());
                            ArrayList<NoInspectListInfo> list = new ArrayList<NoInspectListInfo>();

                            JSONArray jsonArrayList = new JSONArray(jsonObjectDetail.getString("DangerPointRows"));

                            for (int index = 0; index < mNoInspectJSONArry.length(); index++) {
                                String geono = mNoInspectJSONArry.getJSONObject(index).getString("GNo");
                                for (int listIndex = 0; listIndex < jsonArrayList.length(); listIndex++) {
                                    JSONObject jsonObject = jsonArrayList.getJSONObject(listIndex);
                                    if (geono.equals(jsonObject.getString("GNo"))) {
                                        NoInspectListInfo info = new NoInspectListInfo();

                                        info.id = mNoInspectJSONArry.getJSONObject(index).getString("ID");
                                        info.name = jsonObject.getString("Name");
                                        info.lo = mNoInspectJSONArry.getJSONObject(index).getDouble("Lo");
                                        info.la = mNoInspectJSONArry.getJSONObject(index).getDouble("La");
                                        info.distince = mNoInspectJSONArry.getJSONObject(index).getDouble("Distance");
                                        info.address = jsonObject.getString("Address");
                                        info.geono = mNoInspectJSONArry.getJSONObject(index).getString("GNo");
                                        info.distype = mNoInspectJSONArry.getJSONObject(index).getString("DisType");
                                        info.signuser = mNoInspectJSONArry.getJSONObject(index).getString("DutyRealName");
                                        info.signusermobile = mNoInspectJSONArry.getJSONObject(index).getString("DutyMobile");
                                        info.endtime = mNoInspectJSONArry.getJSONObject(index).getString("ETime");

                                        list.add(info);
                                        break;
                                    }
                                }
                            }

                            // As with the other tabs, the adapter keeps this first list and later
                            // pages are appended to it.
                            if (mNoInspectAdapter == null) {
                                mNoInspectAdapter = new NoInspectListInfoAdapter(list);
                                mNoInspectListView.setAdapter(mNoInspectAdapter);
                            } else {
                                mNoInspectAdapter.addNewData(list);
                            }

                            //更新底部提示控件
                            if (mPerPageCount * mNoInspectCurrentPageIndex >= mNoInspectTotalRecordCount) {
                                mNoInspectFootProgressBar.setVisibility(View.GONE);
                                mNoInspectFootTextView.setText("没有更多的数据");
                            } else {
                                mNoInspectFootProgressBar.setVisibility(View.VISIBLE);
                                mNoInspectFootTextView.setText("正在加载数据");
                            }
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (mAlreadyInspectGetDetailOperate == msg.what) {//已巡检隐患
                    // Already-inspected details, using the same join. It also copies ITime into
                    // inspecttime, which only this tab displays.
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObjectDetail = new JSONObject(msg.obj.toString());
                            ArrayList<AlreadyInspectListInfo> list = new ArrayList<AlreadyInspectListInfo>();

                            JSONArray jsonArrayList = new JSONArray(jsonObjectDetail.getString("DangerPointRows"));

                            for (int index = 0; index < mAlreadyInspectJSONArry.length(); index++) {
                                String geono = mAlreadyInspectJSONArry.getJSONObject(index).getString("GNo");
                                for (int listIndex = 0; listIndex < jsonArrayList.length(); listIndex++) {
                                    JSONObject jsonObject = jsonArrayList.getJSONObject(listIndex);
                                    if (geono.equals(jsonObject.getString("GNo"))) {
                                        AlreadyInspectListInfo info = new AlreadyInspectListInfo();

                                        info.id = mAlreadyInspectJSONArry.getJSONObject(index).getString("ID");
                                        info.name = jsonObject.getString("Name");
                                        info.lo = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("Lo");
                                        info.la = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("La");
                                        info.distince = mAlreadyInspectJSONArry.getJSONObject(index).getDouble("Distance");
                                        info.address = jsonObject.getString("Address");
                                        info.geono = mAlreadyInspectJSONArry.getJSONObject(index).getString("GNo");
                                        info.distype = mAlreadyInspectJSONArry.getJSONObject(index).getString("DisType");
                                        info.signuser = mAlreadyInspectJSONArry.getJSONObject(index).getString("DutyRealName");
                                        info.signusermobile = mAlreadyInspectJSONArry.getJSONObject(index).getString("DutyMobile");
                                        info.endtime = mAlreadyInspectJSONArry.getJSONObject(index).getString("ETime");
                                        info.inspecttime = mAlreadyInspectJSONArry.getJSONObject(index).getString("ITime");

                                        list.add(info);
                                        break;
                                    }
                                }
                            }

                            if (mAlreadyInspectAdapter == null) {
                                mAlreadyInspectAdapter = new AlreadyInspectListInfoAdapter(list);
                                mAlreadyInspectListView.setAdapter(mAlreadyInspectAdapter);
                            } else {
                                mAlreadyInspectAdapter.addNewData(list);
                            }

                            //更新底部提示控件
                            if (mPerPageCount * mAlreadyInspectCurrentPageIndex >= mAlreadyInspectTotalRecordCount) {
                                mAlreadyInspectFootProgressBar.setVisibility(View.GONE);
                                mAlreadyInspectFootTextView.setText("没有更多的数据");
                            } else {
                                mAlreadyInspectFootProgressBar.setVisibility(View.VISIBLE);
                                mAlreadyInspectFootTextView.setText("正在加载数据");
                            }
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (mGetSingleDisasterInfoOperate == msg.what) {//获取单个隐患
                    // Single-point replies close the progress first, whether the parse then
                    // succeeds or fails.
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }

                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Only the first row of DisasterPointRows is used. An empty array
                            // makes getJSONObject throw, and the catch clears mIntent so taps work
                            // again.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("DisasterPointRows"));
                            // The row is left in the static ConstantDefine._transJSONObject before
                            // the position screen starts. Only its GNo is passed as an extra.
                            ConstantDefine._transJSONObject = jsonArray.getJSONObject(0);
                            mIntent = new Intent(DisasterInspectStatisticsDetailActivity.this, DisasterPositionActivity.class);
                            mIntent.putExtra("geono", ConstantDefine._transJSONObject.getString("GNo"));
                            startActivityForResult(mIntent, 100);
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Clearing the guard here matters: no screen was started, so
                        // onActivityResult would never run to clear it.
                        mIntent = null;
                    }
                } else if (mGetSingleCutSlopeInfoOperate == msg.what) {//获取单个削坡建房
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }

                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            // Cut-slope reply. Only the first row of CutSlopePointRows is used,
                            // and an empty array ends in the catch that clears mIntent.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("CutSlopePointRows"));
                            ConstantDefine._transJSONObject = jsonArray.getJSONObject(0);
                            // The point's GNo, the trimmed host name and both phone fields go to
                            // the next screen as extras.
                            mIntent = new Intent(DisasterInspectStatisticsDetailActivity.this, CutslopePositionActivity.class);

                            // Trailing semicolons are stripped from each host field while more
                            // than one character remains. For example, 12;34;; becomes 12;34.
                            // Inner semicolons stay, and a lone semicolon is kept because of the
                            // length check.
                            String hostname = ConstantDefine._transJSONObject.getString("HostName");
                            while (hostname.length() > 1 && hostname.endsWith(";")) {
                                hostname = hostname.substring(0, hostname.length() - 1);
                            }

                            String hostphone = ConstantDefine._transJSONObject.getString("HostPhone");
                            while (hostphone.length() > 1 && hostphone.endsWith(";")) {
                                hostphone = hostphone.substring(0, hostphone.length() - 1);
                            }

                            String hostmovephone = ConstantDefine._transJSONObject.getString("HostMovePhone");
                            while (hostmovephone.length() > 1 && hostmovephone.endsWith(";")) {
                                hostmovephone = hostmovephone.substring(0, hostmovephone.length() - 1);
                            }

                            Bundle bundle = new Bundle();
                            bundle.putString("geono", ConstantDefine._transJSONObject.getString("GNo"));
                            bundle.putString("hostname", hostname);
                            bundle.putString("hostphone", hostphone);
                            bundle.putString("hostmovephone", hostmovephone);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        } else {
                            Toast.makeText(DisasterInspectStatisticsDetailActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // As in the disaster case, clearing mIntent re-enables taps, since no
                        // child screen will return to do it.
                        mIntent = null;
                    }
                }
            }
        }
    };

    /**
     * Each call starts its own thread running GetRestfulServiceThread, which is given mHandler and
     * the operate code to reply with. The call returns at once, and replies from several calls may
     * arrive in any order.
     */
    protected void GetInterfaceData(int operate, String interfaceurl) {
        Thread t = new Thread(new GetRestfulServiceThread(mHandler, operate, interfaceurl));
        t.start();
    }

    /**
     * POST counterpart of GetInterfaceData, used for the detail requests. The body is passed
     * through as given.
     */
    protected void PostInterfaceData(int operate, String interfaceurl, String postdata) {
        Thread t = new Thread(new PostRestfulServiceThread(mHandler, operate, interfaceurl, postdata));
        t.start();
    }

    /**
     * Sums the three totals for the main title and writes each total into its tab title. For
     * example, 3, 12 and 5 give a header count of 20. The total of any list whose reply has not
     * arrived yet is still 0.
     */
    private void updateTitleCount() {
        int totalcount = mAlreadyInspectTotalRecordCount +
                mNoInspectTotalRecordCount +
                mOutTimeTotalRecordCount;

        mTitle.setText("【" + mRegionName + "】巡检统计详细(" + String.valueOf(totalcount) + ")");
        mOutTimeTitle.setText("已过期(" + String.valueOf(mOutTimeTotalRecordCount) + ")");
        mNoInspectTitle.setText("待巡检(" + String.valueOf(mNoInspectTotalRecordCount) + ")");
        mAlreadyInspectTitle.setText("已巡检(" + String.valueOf(mAlreadyInspectTotalRecordCount) + ")");
    }

    /**
     * Shows one tab. Its frame becomes visible and the other two GONE. Its underline becomes
     * visible and the others INVISIBLE, so the tab row keeps its spacing. Its title takes the
     * highlight colour and the others the dim colour.
     */
    private void notifyTabClick(SIGNTAB tab) {
        if (tab == SIGNTAB.OUTTIME) {
            mNoInspectLine.setVisibility(View.INVISIBLE);
            mAlreadyInspectLine.setVisibility(View.INVISIBLE);
            mOutTimeLine.setVisibility(View.VISIBLE);

            mNoInspectFrame.setVisibility(View.GONE);
            mAlreadyInspectFrame.setVisibility(View.GONE);
            mOutTimeFrame.setVisibility(View.VISIBLE);

            mNoInspectTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyInspectTitle.setTextColor(Color.parseColor("#1E000000"));
            mOutTimeTitle.setTextColor(Color.parseColor("#3F51B5"));
        } else if (tab == SIGNTAB.NOINSPECT) {
            mNoInspectLine.setVisibility(View.VISIBLE);
            mAlreadyInspectLine.setVisibility(View.INVISIBLE);
            mOutTimeLine.setVisibility(View.INVISIBLE);

            mNoInspectFrame.setVisibility(View.VISIBLE);
            mAlreadyInspectFrame.setVisibility(View.GONE);
            mOutTimeFrame.setVisibility(View.GONE);

            mNoInspectTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadyInspectTitle.setTextColor(Color.parseColor("#1E000000"));
            mOutTimeTitle.setTextColor(Color.parseColor("#1E000000"));
        } else if (tab == SIGNTAB.ALREADYINSPECT) {
            mNoInspectLine.setVisibility(View.INVISIBLE);
            mAlreadyInspectLine.setVisibility(View.VISIBLE);
            mOutTimeLine.setVisibility(View.INVISIBLE);

            mNoInspectFrame.setVisibility(View.GONE);
            mAlreadyInspectFrame.setVisibility(View.VISIBLE);
            mOutTimeFrame.setVisibility(View.GONE);

            mNoInspectTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyInspectTitle.setTextColor(Color.parseColor("#3F51B5"));
            mOutTimeTitle.setTextColor(Color.parseColor("#1E000000"));
        }
    }

    /**
     * For each selected list, builds a semicolon-terminated GNo list from the stored page and
     * posts it, with the encrypted login id, under the tab's detail code. For example, rows A and
     * B give A;B;. An exception in one list is caught so the remaining lists are still requested.
     */
    private void refreshInspectPointList(REFRESHTYPE type) {
        if (type == REFRESHTYPE.ALL || type == REFRESHTYPE.OUTTIME) {//刷新已过期
            try {
                String geolist = "";
                for (int index = 0; index < mOutTimeJSONArry.length(); index++){
                    geolist += mOutTimeJSONArry.getJSONObject(index).getString("GNo") + ";";
                }

                PostInterfaceData(mGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geolist));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (type == REFRESHTYPE.ALL || type == REFRESHTYPE.NOINSPECT) {
            try {
                String geolist = "";
                for (int index = 0; index < mNoInspectJSONArry.length(); index++){
                    geolist += mNoInspectJSONArry.getJSONObject(index).getString("GNo") + ";";
                }

                PostInterfaceData(mNoInspectGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geolist));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (type == REFRESHTYPE.ALL || type == REFRESHTYPE.ALREADYINSPECT) {
            try {
                String geolist = "";
                for (int index = 0; index < mAlreadyInspectJSONArry.length(); index++){
                    geolist += mAlreadyInspectJSONArry.getJSONObject(index).getString("GNo") + ";";
                }

                PostInterfaceData(mAlreadyInspectGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geolist));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Titles are refreshed from the totals just stored, before the detail reply arrives.
        updateTitleCount();

        // The progress is closed three seconds later on a separate thread, whether or not the
        // detail reply has been handled by then.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Backs the out-of-time list. It keeps the list it was built with as mData and appends later
     * pages to that same list, so the list belongs to the adapter from then on.
     */
    private class OutTimeListInfoAdapter extends BaseAdapter {
        //数据
        private List<OutTimeListInfo> mData;

        //通过构造方法，传入数据
        public OutTimeListInfoAdapter(List<OutTimeListInfo> mData){
            super();
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id equals the position. The item click listeners rely on this when they look
            // up rows by id.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            // A new row view is inflated on every call and convertView is ignored, so no row
            // reuses a recycled view's state or listeners.
            final OutTimeListInfo info = mData.get(i);
            View view = View.inflate(DisasterInspectStatisticsDetailActivity.this, R.layout.item_disasterinspectstatisticsdetaillist, null);

            TextView name = (TextView)view.findViewById(R.id.textview_name);
            name.setText(info.name);
            TextView distance = (TextView)view.findViewById(R.id.textview_distance);
            TextView distanceunit = (TextView)view.findViewById(R.id.textview_distanceunit);
            // Distances below 1000 are shown in whole metres, truncated by the int cast, so 850.7
            // shows as 850 m. From 1000 up they are shown in kilometres with two decimals, so 1500
            // shows as 1.50 km.
            if (info.distince < 1000) {
                distance.setText(String.valueOf((int)info.distince));
                distanceunit.setText("m");
            } else {
                double tmp = info.distince / 1000;
                DecimalFormat df=new DecimalFormat("0.00");
                distance.setText(df.format(tmp));
                distanceunit.setText("km");
            }
            ImageView imageViewGPS = (ImageView) view.findViewById(R.id.imageview_guide);
            imageViewGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The array holds la then lo. StartGuide receives the name, then lo, then la.
                    double[] bd09_to_gcj02 = new double[]{info.la, info.lo};
                    mGuideToMap.StartGuide(DisasterInspectStatisticsDetailActivity.this, info.name, bd09_to_gcj02[1], bd09_to_gcj02[0]);
                }
            });

            TextView distype = (TextView)view.findViewById(R.id.textview_distype);
            distype.setText(info.distype);
            TextView endtime = (TextView)view.findViewById(R.id.textview_endtime);
            // Only the first ten characters of ETime are shown. A shorter string throws here.
            endtime.setText(info.endtime.substring(0, 10));
            TextView address = (TextView)view.findViewById(R.id.textview_address);
            address.setText(info.address);

            // This tab hides the inspection-time block and shows the assignee block with name and
            // mobile.
            RelativeLayout framestatus = (RelativeLayout)view.findViewById(R.id.frame_inspecttime);
            framestatus.setVisibility(View.GONE);

            RelativeLayout signuserinfo = (RelativeLayout)view.findViewById(R.id.frame_signuserinfo);
            signuserinfo.setVisibility(View.VISIBLE);

            TextView singuser = (TextView)view.findViewById(R.id.textview_singuser);
            singuser.setText(info.signuser + "    " + info.signusermobile);

            ImageView imageViewPhone = (ImageView) view.findViewById(R.id.imageview_singusermobile);
            imageViewPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the number filled in. The user places the
                    // call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + info.signusermobile));
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Appends a page and redraws. mData is the constructor's list, so that list grows as well.
         */
        public void addNewData(List<OutTimeListInfo> lst){
            mData.addAll(lst);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches, then redraws. An unknown id changes
         * nothing, but the view is still notified.
         */
        public void removeItem(String id) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(id)) {
                    mData.remove(index);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * One merged row of the out-of-time tab. Name and address come from the detail row; id, GNo,
     * DisType, coordinates, distance, assignee name and mobile, and ETime come from the page row.
     * Fields start as empty strings and zeros.
     */
    public class OutTimeListInfo {
        public String id = "";
        public String name = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean select = false;
        public String geono = "";
        public String distype = "";
        public String address = "";
        public String signuser = "";
        public String signusermobile = "";
        public String endtime = "";
    }

    /**
     * Same behaviour as the out-of-time adapter, but over NoInspectListInfo rows for the
     * awaiting-inspection tab.
     */
    private class NoInspectListInfoAdapter extends BaseAdapter {
        //数据
        private List<NoInspectListInfo> mData;

        //通过构造方法，传入数据
        public NoInspectListInfoAdapter(List<NoInspectListInfo> mData){
            super();
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // As in the other adapters, the id equals the position, which the awaiting-tab click
            // listener relies on.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final NoInspectListInfo info = mData.get(i);
            View view = View.inflate(DisasterInspectStatisticsDetailActivity.this, R.layout.item_disasterinspectstatisticsdetaillist, null);

            TextView name = (TextView)view.findViewById(R.id.textview_name);
            name.setText(info.name);
            TextView distance = (TextView)view.findViewById(R.id.textview_distance);
            TextView distanceunit = (TextView)view.findViewById(R.id.textview_distanceunit);
            // Same distance formatting: whole metres below 1000, kilometres with two decimals from
            // 1000 up.
            if (info.distince < 1000) {
                distance.setText(String.valueOf((int)info.distince));
                distanceunit.setText("m");
            } else {
                double tmp = info.distince / 1000;
                DecimalFormat df=new DecimalFormat("0.00");
                distance.setText(df.format(tmp));
                distanceunit.setText("km");
            }
            ImageView imageViewGPS = (ImageView) view.findViewById(R.id.imageview_guide);
            imageViewGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double[] bd09_to_gcj02 = new double[]{info.la, info.lo};
                    mGuideToMap.StartGuide(DisasterInspectStatisticsDetailActivity.this, info.name, bd09_to_gcj02[1], bd09_to_gcj02[0]);
                }
            });

            TextView distype = (TextView)view.findViewById(R.id.textview_distype);
            distype.setText(info.distype);
            TextView endtime = (TextView)view.findViewById(R.id.textview_endtime);
            // ETime must have at least ten characters here too, or getView throws.
            endtime.setText(info.endtime.substring(0, 10));
            TextView address = (TextView)view.findViewById(R.id.textview_address);
            address.setText(info.address);

            RelativeLayout framestatus = (RelativeLayout)view.findViewById(R.id.frame_inspecttime);
            framestatus.setVisibility(View.GONE);

            RelativeLayout signuserinfo = (RelativeLayout)view.findViewById(R.id.frame_signuserinfo);
            signuserinfo.setVisibility(View.VISIBLE);

            TextView singuser = (TextView)view.findViewById(R.id.textview_singuser);
            singuser.setText(info.signuser + "    " + info.signusermobile);

            ImageView imageViewPhone = (ImageView) view.findViewById(R.id.imageview_singusermobile);
            imageViewPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + info.signusermobile));
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Appends to the list first passed in by mHandler and redraws.
         */
        public void addNewData(List<NoInspectListInfo> lst){
            mData.addAll(lst);
            notifyDataSetChanged();
        }

        public void removeItem(String id) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(id)) {
                    mData.remove(index);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Same fields and sources as OutTimeListInfo, for the awaiting-inspection tab.
     */
    public class NoInspectListInfo {
        public String id = "";
        public String name = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean select = false;
        public String geono = "";
        public String distype = "";
        public String address = "";
        public String signuser = "";
        public String signusermobile = "";
        public String endtime = "";
    }

    /**
     * Differs from the other two adapters only in getView, which also shows the inspection time
     * and labels the person line as the inspector.
     */
    private class AlreadyInspectListInfoAdapter extends BaseAdapter {
        //数据
        private List<AlreadyInspectListInfo> mData;

        //通过构造方法，传入数据
        public AlreadyInspectListInfoAdapter(List<AlreadyInspectListInfo> mData){
            super();
            this.mData = mData;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id equals the position; the already-inspected click listener uses it to find
            // the row whose ID becomes pid.
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            final AlreadyInspectListInfo info = mData.get(i);
            View view = View.inflate(DisasterInspectStatisticsDetailActivity.this, R.layout.item_disasterinspectstatisticsdetaillist, null);

            TextView name = (TextView)view.findViewById(R.id.textview_name);
            name.setText(info.name);
            TextView distance = (TextView)view.findViewById(R.id.textview_distance);
            TextView distanceunit = (TextView)view.findViewById(R.id.textview_distanceunit);
            // Same metre and kilometre formatting as the other two adapters.
            if (info.distince < 1000) {
                distance.setText(String.valueOf((int)info.distince));
                distanceunit.setText("m");
            } else {
                double tmp = info.distince / 1000;
                DecimalFormat df=new DecimalFormat("0.00");
                distance.setText(df.format(tmp));
                distanceunit.setText("km");
            }
            ImageView imageViewGPS = (ImageView) view.findViewById(R.id.imageview_guide);
            imageViewGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    double[] bd09_to_gcj02 = new double[]{info.la, info.lo};
                    mGuideToMap.StartGuide(DisasterInspectStatisticsDetailActivity.this, info.name, bd09_to_gcj02[1], bd09_to_gcj02[0]);
                }
            });

            TextView distype = (TextView)view.findViewById(R.id.textview_distype);
            distype.setText(info.distype);
            TextView endtime = (TextView)view.findViewById(R.id.textview_endtime);
            endtime.setText(info.endtime.substring(0, 10));
            TextView address = (TextView)view.findViewById(R.id.textview_address);
            address.setText(info.address);

            // This tab reveals the inspection-time block, filled from the row's ITime, and
            // relabels the person line as the inspector.
            RelativeLayout framestatus = (RelativeLayout)view.findViewById(R.id.frame_inspecttime);
            framestatus.setVisibility(View.VISIBLE);

            TextView singtext = (TextView)view.findViewById(R.id.textview_singtext);
            singtext.setText("巡  检  人:");

            RelativeLayout signuserinfo = (RelativeLayout)view.findViewById(R.id.frame_signuserinfo);
            signuserinfo.setVisibility(View.VISIBLE);

            TextView inspecttime = (TextView)view.findViewById(R.id.textview_inspecttime);
            inspecttime.setText(info.inspecttime);

            TextView singuser = (TextView)view.findViewById(R.id.textview_singuser);
            singuser.setText(info.signuser + "    " + info.signusermobile);

            ImageView imageViewPhone = (ImageView) view.findViewById(R.id.imageview_singusermobile);
            imageViewPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + info.signusermobile));
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Appends a page to the list first given by mHandler and redraws.
         */
        public void addNewData(List<AlreadyInspectListInfo> lst){
            mData.addAll(lst);
            notifyDataSetChanged();
        }

        /**
         * Removes the first row with a matching id and redraws, as the other adapters do.
         */
        public void removeItem(String id) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(id)) {
                    mData.remove(index);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Adds inspecttime, which mHandler copies from the page row's ITime. Every other field has the
     * same source as in OutTimeListInfo.
     */
    public class AlreadyInspectListInfo {
        public String id = "";
        public String name = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean select = false;
        public String geono = "";
        public String distype = "";
        public String address = "";
        public String signuser = "";
        public String signusermobile = "";
        public String endtime = "";
        public String inspecttime = "";
    }
}
