/*
 * Shows the points of a new-house notification task that are not yet notified, not yet assigned
 * and have no duty user, and lets the user select them and claim them in one POST. onCreate builds
 * the region spinners, wires the listeners and sends the first list request. GetInterfaceData and
 * PostInterfaceData start REST threads that reply to mHandler, which routes each reply by
 * msg.what. A list reply fills mNoSignJSONArry with the whole filtered set, sorted with JsonSort
 * on distance, and refreshNotifyPointList then asks for detail on one 30-point page; the detail
 * reply appends rows to NoSignListInfoAdapter. Selection lives in each JSON object's "Select"
 * field and is mirrored in the adapter rows, and a claim reads it from the JSON array.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.func.UserRight.RightName;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All screen state sits in fields shared by the listeners, mHandler and the adapter, and every
 * handler reads and writes them on the main thread, except the short sleep threads started for the
 * claim and for closing the progress window.
 */
public class NewHouseNotifyReceiveActivity extends AppCompatActivity {

    //控件定义
    TextView    mTitle;
    RelativeLayout mNoSignFrame;
    Button mSearch;
    EditText    mSearchKey;
    Spinner mTown,mVillage;
    /**
     * These frames form the pop-up select menu: mSelectOperate holds the three choices (loaded
     * rows, none, all data), and most taps elsewhere hide it again.
     */
    RelativeLayout mSignLayout, mSelectOperate,mListAllSelect,mNoAllSelect,mDataAllSelect;
    Button  mNoSignArrow, mNoSignOperate;
    /**
     * Footer widgets show either a spinner with "loading" or "no more data", switched after each
     * detail reply.
     */
    ProgressBar mNoSignFootProgressBar;
    TextView    mNoSignFootTextView;

    //数据列表定义
    JSONArray   mNoSignJSONArry;
    /**
     * A null adapter tells the next detail reply to build a new adapter and set it on the list; a
     * non-null one gets the new page appended instead.
     */
    NoSignListInfoAdapter   mNoSignAdapter;

    //参数定义
    int     mGetListOperate =10;
    /**
     * These request tags are sent as msg.what and compared in turn in handleMessage, so the three
     * values must stay distinct.
     */
    int     mNoSignGetDetailOperate =20;
    int     mReceiveDataOperate =90;
    /**
     * Shared progress window; it is opened at startup and by search or claim, and closed by the
     * list reply, by errors or by a failed claim.
     */
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a position screen started from a row icon is open; it blocks a second launch
     * until onActivityResult clears it.
     */
    private Intent  mIntent=null;
    /**
     * Page index is 1-based and page n covers array indexes (n-1)*30 up to n*30-1.
     */
    int     mNoSignTotalPageCount=0,mNoSignCurrentPageIndex=0,mPerPageCount=30;
    /**
     * Starts true so a scroll cannot ask for page 2 before the first detail reply has cleared it.
     */
    Boolean mIsLoading=true;

    /**
     * Each entry has the form "id;name;" with a 12-character region ID first; split(";")[1] gives
     * the spinner text and substring(0,12) gives the ID.
     */
    ArrayList<String> mTownRegionArray,mVillageRegionArray;
    ListView   mNoSignListView = null;
    /**
     * Only used here for JsonSort on the distance field.
     */
    AppFunction mAppFunction =new AppFunction(NewHouseNotifyReceiveActivity.this);
    GuideToMap  mGuideToMap = new GuideToMap();
    /**
     * Region ID and search key are kept after a search so a successful claim can reload the same
     * filtered list; mETime is the one end time shown on every row.
     */
    String  mSelectRegionID="", mSearchKeyText="", mSelectPIDColl="", mETime="";

    /**
     * Builds the screen, wires every listener and sends the first list request for the user's own
     * region; the reply arrives later through mHandler.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题栏
        getSupportActionBar().hide();

        //窗口初始化
        setContentView(R.layout.activity_new_house_notify_receive);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        //设置状态栏的颜色跟随系统走
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //定义请求数据进度窗口
        mLoadDataProgress = new LoadDataProgress(NewHouseNotifyReceiveActivity.this,NewHouseNotifyReceiveActivity.this);
        // The progress window stays up until the list reply closes it after a one-second delay, or
        // until an error closes it.
        mLoadDataProgress.showProgress();

        mTitle = (TextView) findViewById(R.id.textview_title);
        mNoSignFrame = (RelativeLayout) findViewById(R.id.frame_nosignlist);
        mNoSignListView = (ListView)findViewById(R.id.listview_nosignlist);
        mSearch = (Button)findViewById(R.id.button_search);
        mSearchKey = (EditText)findViewById(R.id.edittext_searchkey);
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mVillage = (Spinner)findViewById(R.id.spinner_village);
        mSignLayout = (RelativeLayout)findViewById(R.id.frame_sign);
        mNoSignArrow = (Button)findViewById(R.id.button_nosignarrow);
        mNoSignOperate = (Button)findViewById(R.id.button_nosignoperate);
        // Adding a footer makes the ListView count one higher than the adapter, which is why the
        // item click skips id < 0 and the scroll check compares against getCount() - 1.
        View mFootHintView = getLayoutInflater().inflate(R.layout.footview_hint,null);
        mNoSignFootProgressBar = (ProgressBar) mFootHintView.findViewById(R.id.listview_footview_progressBar);
        mNoSignFootTextView = (TextView)mFootHintView.findViewById(R.id.listview_footview_textview);
        mNoSignListView.addFooterView(mFootHintView);
        mSelectOperate = (RelativeLayout)findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout)findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout)findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout)findViewById(R.id.frame_dataallselect);

        //判断是否拥有权限
        if(!UserRight.HaveRight(RightName.入户通知_任务领取_任务领取))
            ((ImageView)findViewById(R.id.imageview_listselect)).setVisibility(View.GONE);

        // Must run after mTown and mVillage are found, because it sets their adapters and may
        // disable them.
        initRegionList();

        //点击关闭
        Button mClosePage = (Button)findViewById(R.id.button_close);
        mClosePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewHouseNotifyReceiveActivity.this.finish();
            }
        });

        //点击执行查询
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭软键盘
                InputMethodManager imm = (InputMethodManager) NewHouseNotifyReceiveActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard before the query so the list is not covered.
                imm.hideSoftInputFromWindow(NewHouseNotifyReceiveActivity.this.getWindow().getDecorView().getWindowToken(), 0);
                mLoadDataProgress.showProgress("正在查询数据，请稍候");
                try {
                    // Setting the flag blocks scroll paging while the new query is in flight; the
                    // detail reply clears it.
                    mIsLoading = true;
                    mSelectRegionID ="";
                    mSearchKeyText = mSearchKey.getText().toString();
                    //获得地址编码
                    for(int i=0;i<mVillageRegionArray.size();i++)
                    {
                        // Village entries are matched by ";name;" with a trailing semicolon. The
                        // "- 全部 -" village entry is stored without one, so picking it never
                        // matches and the search falls back to the town below. For example, a
                        // village entry "id;Name;" selected as "Name" yields the first 12
                        // characters of that entry as the region ID.
                        String mRegionItemString = mVillageRegionArray.get(i).toString();
                        if(mRegionItemString.indexOf(";"+mVillage.getSelectedItem().toString()+";")>=0)
                        {
                            mSelectRegionID = mRegionItemString.substring(0,12);
                            break;
                        }
                    }

                    // No village match means "all villages" was chosen, so the town entry's ID is
                    // used; the town "- 全部 -" entry does end in ";" and so resolves to the user's
                    // own region ID.
                    if(mSelectRegionID.length()<1)
                    {
                        for(int i=0;i<mTownRegionArray.size();i++)
                        {
                            String mRegionItemString = mTownRegionArray.get(i).toString();
                            if(mRegionItemString.indexOf(";"+mTown.getSelectedItem().toString()+";")>=0)
                            {
                                mSelectRegionID = mRegionItemString.substring(0,12);
                                break;
                            }
                        }
                    }
                    // Resetting to page 1 and dropping the adapter makes the next detail reply
                    // build a fresh list rather than append to the old one.
                    mNoSignCurrentPageIndex=1;
                    mNoSignAdapter=null;
                    //开始请求数据，并专变为JSON数据
                    GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(),mSelectRegionID,mSearchKeyText,"false","true"));
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        });

        //监听查询框的键盘回撤键
        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                // Any of the send, done or go actions, or an Enter key-down, runs the search;
                // returning false lets the IME keep its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND //发送按钮
                        || actionId == EditorInfo.IME_ACTION_DONE //完成按钮
                        || actionId == EditorInfo.IME_ACTION_GO //前往按钮
                        || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && KeyEvent.ACTION_DOWN == keyEvent.getAction())//软键盘的确定
                )
                {
                    mSearch.callOnClick();
                }
                return false;
            }
        });

        //点击选取操作
        mNoSignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow only toggles the claim button; updateNoSignCount sets the same two
                // views from the selection count and overrides this on the next change.
                if(mNoSignOperate.getVisibility()==View.VISIBLE)
                {
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                }
                else
                {
                    mNoSignOperate.setVisibility(View.VISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        //选择列表操作
        ImageView mImageViewOperate = (ImageView)findViewById(R.id.imageview_listselect);
        mImageViewOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the select menu between visible and invisible.
                if(mSelectOperate.getVisibility()==View.INVISIBLE)
                    mSelectOperate.setVisibility(View.VISIBLE);
                else
                    mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //当前列表所有
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在主线程执行，避免与列表数据的更新冲突
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // run() is called directly rather than start(), so this loop executes
                            // on the UI thread before onClick returns, and runOnUiThread then runs
                            // its block at once. If no detail page has arrived yet the adapter is
                            // null and the exception is caught and printed with nothing changed.
                            for(int i=0;i<mNoSignAdapter.getCount();i++)
                            {
                                NoSignListInfo item = (NoSignListInfo)mNoSignAdapter.getItem(i);
                                item.itemselect=true;
                                // This marks only rows already loaded into the adapter. Each row
                                // is matched back to the array by ID, because points without a
                                // detail row are left out of the adapter.
                                for(int j=0;j<mNoSignJSONArry.length();j++)
                                {
                                    if(mNoSignJSONArry.getJSONObject(j).getString("ID").equals(item.id))
                                    {
                                        mNoSignJSONArry.getJSONObject(j).put("Select","true");
                                        break;
                                    }
                                }
                            }
                            NewHouseNotifyReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).run();
                // The menu is hidden after the selection has been applied, since the work above
                // runs inline.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //取消列表所有
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在主线程执行，避免与列表数据的更新冲突
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clears every loaded row and every JSON entry, including pages not
                            // yet loaded; "false" is stored as a string, which getBoolean still
                            // reads as false.
                            for (int i = 0; i < mNoSignAdapter.getCount(); i++) {
                                NoSignListInfo item = (NoSignListInfo)mNoSignAdapter.getItem(i);
                                item.itemselect = false;
                            }
                            for (int i = 0; i < mNoSignJSONArry.length(); i++)
                                mNoSignJSONArry.getJSONObject(i).put("Select", "false");

                            NewHouseNotifyReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).run();
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //选择所有资料
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //在主线程执行，避免与列表数据的更新冲突
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Marks every JSON entry as selected, not just loaded rows. With 75
                            // points and 30 loaded, the claim button then reads "任务领取(75)" and a
                            // claim sends all 75 IDs.
                            for (int i = 0; i < mNoSignAdapter.getCount(); i++) {
                                NoSignListInfo item = (NoSignListInfo)mNoSignAdapter.getItem(i);
                                item.itemselect = true;
                            }
                            for (int i = 0; i < mNoSignJSONArry.length(); i++)
                                mNoSignJSONArry.getJSONObject(i).put("Select", "true");

                            NewHouseNotifyReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).run();
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //绑定监听器
        mNoSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A row tap toggles that point's selection; users without the claim right see no
                // select icon and taps do nothing.
                mSelectOperate.setVisibility(View.INVISIBLE);
                //判断是否拥有权限
                if(!UserRight.HaveRight(RightName.入户通知_任务领取_任务领取))
                    return;

                // The footer view reports a negative id, so tapping it is ignored.
                if (id<0)
                    return;
                try {
                    // getItemId returns the position, so the id doubles as the adapter index.
                    NoSignListInfo item =(NoSignListInfo)mNoSignAdapter.getItem((int)id);
                    item.singleselect=false;
                    item.itemselect=!item.itemselect;

                    // The JSON entry is found by ID and given the row's new boolean, keeping the
                    // two stores in step for the count and the claim.
                    for(int i=0;i<mNoSignJSONArry.length();i++)
                    {
                        if(mNoSignJSONArry.getJSONObject(i).getString("ID").equals(item.id))
                        {
                            mNoSignJSONArry.getJSONObject(i).put("Select",item.itemselect);
                            break;
                        }
                    }
                    mNoSignAdapter.notifyDataSetChanged();
                    // Recounts across the whole array to update the claim button text and
                    // visibility.
                    updateNoSignCount();
                } catch (Exception e) {
                    mIntent=null;
                    e.printStackTrace();
                }
            }
        });

        //绑定监听器
        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Rebuilds the village spinner from the chosen town; only runs for region IDs ending
            // in "000", since street-level users get a fixed list from initRegionList.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                //如果是街道
                if(!ConstantDefine._userRegionID.endsWith("000"))
                    return;

                String mCurSelectRegionID="";
                //获得地址编码
                for(int j=0;j<mTownRegionArray.size();j++)
                {
                    // Finds the town entry whose name matches the selection and takes its
                    // 12-character ID.
                    String mRegionItemString = mTownRegionArray.get(j).toString();
                    if(mRegionItemString.indexOf(";"+mTown.getSelectedItem().toString()+";")>=0)
                    {
                        mCurSelectRegionID = mRegionItemString.substring(0,12);
                        break;
                    }
                }
                //获得下级行政区
                mVillageRegionArray = new ArrayList<>();
                // The "all" entry is added without a trailing ";" so the search's ";name;" match
                // skips it and uses the town instead.
                mVillageRegionArray.add(mCurSelectRegionID+";- 全部 -");
                // An ID ending in "000000" is the top "all" town entry, so the village list holds
                // only the "all" choice with no sub-regions.
                if(!mCurSelectRegionID.endsWith("000000")) {
                    //初始化区县列表
                    ArrayList sRegionList = RegionOperate.getSubRegionList(mCurSelectRegionID);

                    for(int j=0;j<sRegionList.size();j++)
                        mVillageRegionArray.add(sRegionList.get(j).toString()+";");
                }
                //创建ArrayAdapter对象
                String[] mVillageList =new String[mVillageRegionArray.size()];
                // Spinner text is the name part of each "id;name;" entry.
                for(int j=0;j<mVillageRegionArray.size();j++)
                    mVillageList[j] = mVillageRegionArray.get(j).toString().split(";")[1];

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewHouseNotifyReceiveActivity.this,android.R.layout.simple_spinner_item, mVillageList);
                //设置下拉菜单样式
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //将adapter添加到spinner中
                mVillage.setAdapter(adapter);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // OnScrollLinstener监听listView的滚动事件，滚动到底部时加载更多数据
        mNoSignListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Loads the next page only when scrolling stops at the very bottom of the list.
            @Override
            //onScrollStateChanged()在滚动的状态改变的时候，其中scrollState 有三个常量：
            // SCROLL_STATE_FLING //滚动的时候，用户手指离开的瞬间。 它表示的是，用户以一个初速度去滑动列表项，当离开列表项那一瞬间的状态
            // SCROLL_STATE_IDLE  //当前停止滚动
            // SCROLL_STATE_TOUCH_SCROLL //滚动的时候，用户的手指还在屏幕上
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging stops once the pages requested cover the array. With 75 points, page 3
                // gives 30*3 = 90 >= 75, so no further request is sent.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否是否已加载完了总的数据
                    if(mPerPageCount*mNoSignCurrentPageIndex>=mNoSignJSONArry.length())
                        return;
                    // 判断是否滚动到底部
                    if (!mIsLoading && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        //加载更过数据啊
                        mIsLoading = true;
                        // The page index is raised before the request; the detail reply lowers it
                        // again if parsing fails so the page can be retried.
                        mNoSignCurrentPageIndex++;
                        refreshNotifyPointList();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        //点击执行操作
        mNoSignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the checked IDs and asks for confirmation before claiming them; needs
                // the claim right.
                mSelectOperate.setVisibility(View.INVISIBLE);
                //判断是否拥有权限
                if(!UserRight.HaveRight(RightName.入户通知_任务领取_任务领取))
                    return;

                try {
                    int mCount=0;
                    String mSelectPIDColl = "";
                    // Reads the JSON array rather than the adapter, so points selected by "all
                    // data" on pages never loaded are included. IDs are joined as "id1;id2;" with
                    // a trailing separator.
                    for(int i=0;i<mNoSignJSONArry.length();i++)
                    {
                        JSONObject mItem = mNoSignJSONArry.getJSONObject(i);
                        //判断是否选中
                        if(mItem.getBoolean("Select"))
                        { mCount++; mSelectPIDColl+=mItem.getString("ID")+";"; }
                    }
                    // With nothing checked only a toast is shown and no request is made.
                    if(mCount<1)
                        Toast.makeText(NewHouseNotifyReceiveActivity.this,"请选择需要入户通知的数据点",Toast.LENGTH_SHORT).show();
                    else
                    {
                        // The local copy is final so the dialog listener and worker thread can
                        // capture it.
                        final String finalSelectPIDColl = mSelectPIDColl;

                        AlertDialog.Builder builder = new AlertDialog.Builder(NewHouseNotifyReceiveActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("请确认执行任务领取操作");
                        builder.setMessage("【领取】领取入户通知任务。\n【取消】取消本次操作.");
                        // The negative button, labelled 领取, performs the claim; the positive one,
                        // labelled 取消, only closes the dialog.
                        builder.setNegativeButton("领取", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //提交领取任务
                                mLoadDataProgress.setmDisplayText("正在领取任务，请稍候");        //修改提示
                                // The progress text is changed before showing so the claim wait is
                                // labelled correctly.
                                mLoadDataProgress.showProgress();
                                //启动子线程领取任务
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            // Waits one second, then ReceiveNotifyTask starts
                                            // another thread that waits a further second before
                                            // posting, so the POST goes out about two seconds
                                            // after the tap.
                                            Thread.sleep(1000);
                                            ReceiveNotifyTask(ConstantDefine._loginUserInfo.UID,finalSelectPIDColl);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (mLoadDataProgress.isShow())
                                                mLoadDataProgress.closeProgress();
                                        }
                                    }
                                }.start();
                            }
                        });

                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        //开始发出请求数据
        mSelectRegionID = ConstantDefine._userRegionID;
        // Sets the stored region to the user's own before the first request, so a claim made
        // before any search reloads this same region with an empty key.
        mNoSignCurrentPageIndex=1;
        GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL,CommonFunction.EncryptLoginID(),ConstantDefine._userRegionID,"","false","true"));
    }

    /**
     * Any return from the position screen clears the launch guard so another row icon can be
     * opened; result data is not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //返回结果处理
        mIntent=null;
    }

    //当Activity完全退出时，活动结束时调用
    @Override
    protected void onDestroy() {
        // Fields are dropped on exit.
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mNoSignJSONArry = null;
        mNoSignAdapter = null;
    }

    /**
     * Stores the ID list in the mSelectPIDColl field and posts the claim from a new thread; the
     * reply comes to mHandler tagged mReceiveDataOperate.
     */
    private void ReceiveNotifyTask(String finalSignUserName,String finalSelectPIDColl) {
        mSelectPIDColl = finalSelectPIDColl;
        //启动子线程提交领取请求
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                    // Form body carries the encrypted login ID, the user ID and the ";"-joined
                    // point IDs.
                    PostInterfaceData(mReceiveDataOperate,ConstantDefine.SIGNHOUSENOTIFY_FUNC_URL,String.format("id=%s&user=%s&pidcoll=%s",CommonFunction.EncryptLoginID(),finalSignUserName,mSelectPIDColl));
                } catch (Exception e) {
                    e.printStackTrace();
                    // On a failure before the POST starts, the progress window is closed here
                    // because no reply will arrive.
                    mLoadDataProgress.closeProgress();
                }
            }
        }.start();
    }

    //***********************************************************************************
    //获取接口地址路径方法
    //***********************************************************************************
    protected  void  GetInterfaceData(int nRequestType,String url)
    {
        //启动线程并访问网络
        Thread getRestfulServiceThread = new Thread(new GetRestfulServiceThread(mHandler,nRequestType,url));
        // The worker thread gets mHandler, so its reply is delivered on the main looper tagged
        // with nRequestType.
        getRestfulServiceThread.start();
    }

    //***********************************************************************************
    //使用Post的方式获取网络数据方法
    //***********************************************************************************
    protected void PostInterfaceData(int nRequestType,String url,String params){
        //启动线程并访问网络
        Thread m_getRestfulServiceThread = new Thread(new PostRestfulServiceThread(mHandler,nRequestType,url,params));
        // Same as GetInterfaceData but sends params as a POST body.
        m_getRestfulServiceThread.start();
    }
    //***************************************************************************************
    //异步线程用于处理结果
    //***************************************************************************************
    protected Handler mHandler = new Handler(Looper.getMainLooper())
    {
        // A negative arg1 marks a failed request: paging is unblocked, the progress is closed and
        // the text in obj is shown. Otherwise the tag in msg.what picks the list, detail or claim
        // branch.
        @Override
        public void handleMessage(Message msg) // handle message
        {
             if(msg.arg1<0)
            {
                // Clearing the flag here lets a failed page be asked for again by scrolling.
                mIsLoading = false;
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                //输出错误信息
                Toast.makeText(NewHouseNotifyReceiveActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }
            else {
                //判断是否为获得点信息
                if (mGetListOperate == msg.what) {
                    try {
                        //判断是否请求正常，不正常，提示错误，正常，继续处理
                        if (msg.arg1 < 0) {
                            Toast.makeText(NewHouseNotifyReceiveActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }
                        // The array is rebuilt from scratch on every list reply, dropping all
                        // earlier selections.
                        mNoSignJSONArry = new JSONArray();
                        //获取现在的经纬度
                        double[] mLoLaInfo = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                        //获得预警列表数据
                        JSONArray mAlarmList;
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        //获得预警信息建议结束时间
                        mETime = jsonObject.getJSONArray("NewHouseNotifyTaskRows").getJSONObject(0).getString("ETime");
                        mAlarmList = new JSONArray(jsonObject.getString("NotifyPointInfoRows"));
                        for (int i = 0; i < mAlarmList.length(); i++) {
                            JSONObject mItem = mAlarmList.getJSONObject(i);

                            // A point is kept only when it is not already notified, not already
                            // assigned and has an empty DutyUser; the others never reach the list
                            // or the count.
                            if(mItem.getString("AlreadyNotify").equals("已通知"))
                                continue;
                            if(mItem.getString("AlreadySign").equals("已指派"))
                                continue;

                            //增加是否选择
                            mItem.put("Select", false);
                            //加入到JSONArray中
                            if (mItem.getString("DutyUser").length() < 1)
                                mNoSignJSONArry.put(mItem);
                        }
                        //计算据现在距离
                        for(int i=0;i<mNoSignJSONArry.length();i++)
                        {
                            JSONObject mPointItem = mNoSignJSONArry.getJSONObject(i);
                            double mDistance=0.00;
                            // Distance stays 0 when either converted coordinate is not positive,
                            // such as before a location fix. AMapUtils gives the straight-line
                            // distance in metres.
                            if(mLoLaInfo[1]>0 && mLoLaInfo[0]>0)
                                mDistance = AMapUtils.calculateLineDistance(new LatLng(mPointItem.getDouble("La"), mPointItem.getDouble("Lo")), new LatLng(mLoLaInfo[0], mLoLaInfo[1]));
                            mPointItem.put("Distance",mDistance);
                        }
                        //按距离排序
                        mNoSignJSONArry = mAppFunction.JsonSort(mNoSignJSONArry,"Distance");
                        // Every entry is unselected at this point, so this hides the claim button.
                        // The page request then uses the index the caller set, which is 1 for
                        // every list request here.
                        updateNoSignCount();
                        //获得每一次的数据
                        refreshNotifyPointList();
                        //延时关闭进度窗口
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Closes the progress window one second later from a separate
                                    // thread so the detail request has a moment to start.
                                    Thread.sleep(1000);
                                    if (mLoadDataProgress.isShow())
                                        mLoadDataProgress.closeProgress();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        thread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse error, such as a missing field, closes the progress window;
                        // the list is left unchanged.
                        mLoadDataProgress.closeProgress();
                    }
                } else if (mNoSignGetDetailOperate == msg.what) {
                    // The flag is cleared first so that even a failed parse lets scrolling ask for
                    // a page again.
                    mIsLoading = false;
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NewHouseNotifyReceiveActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        } else {
                            //获得查询JSON数据
                            JSONObject jsonObject = new JSONObject(msg.obj.toString());
                            ArrayList<NoSignListInfo> mItemList = new ArrayList<NoSignListInfo>();
                            JSONArray mAlarmList = new JSONArray(jsonObject.getString("DangerPointRows"));
                            // Walks the current page only. For page 2 with 45 points, j runs from
                            // 30 to 44.
                            for (int j = (mNoSignCurrentPageIndex - 1) * mPerPageCount; j < mPerPageCount * mNoSignCurrentPageIndex && j < mNoSignJSONArry.length(); j++) {

                                String mGNo = mNoSignJSONArry.getJSONObject(j).getString("GNo");

                                // Each point takes the first detail row with the same GNo; points
                                // with no match are skipped, so a page can add fewer than 30 rows.
                                for (int i = 0; i < mAlarmList.length(); i++) {
                                    JSONObject mItem = mAlarmList.getJSONObject(i);
                                    if(!mGNo.equals(mItem.getString("GNo")))
                                        continue;

                                        NoSignListInfo listitem = new NoSignListInfo();
                                        listitem.id = mNoSignJSONArry.getJSONObject(j).getString("ID");
                                        listitem.geono = mGNo;
                                        listitem.name = mItem.getString("Name");
                                        // Address is county, town, village and group name joined
                                        // with no separator.
                                        listitem.address = mItem.getString("BelongCounty") + mItem.getString("BelongTown") + mItem.getString("BelongVillage") + mItem.getString("GroupName");
                                        listitem.distince = mNoSignJSONArry.getJSONObject(j).getDouble("Distance");
                                        listitem.alarmgrade = mNoSignJSONArry.getJSONObject(j).getInt("Grade");
                                        listitem.lo = mNoSignJSONArry.getJSONObject(j).getDouble("Lo");
                                        listitem.la = mNoSignJSONArry.getJSONObject(j).getDouble("La");
                                        listitem.endtime = mETime;
                                        // Copies the JSON selection, so rows loaded after an "all
                                        // data" select appear checked.
                                        listitem.itemselect = mNoSignJSONArry.getJSONObject(j).getBoolean("Select");
                                        mItemList.add(listitem);
                                        break;
                                }
                            }
                            // The first page creates the adapter around mItemList; later pages are
                            // appended to it.
                            if (mNoSignAdapter == null) {
                                mNoSignAdapter = new NoSignListInfoAdapter(mItemList);
                                mNoSignListView.setAdapter(mNoSignAdapter);
                            } else//刷新列表数据即可
                                mNoSignAdapter.addNewData(mItemList);

                            // Title shows loaded rows over total points, e.g. "入户任务点领取(30/75)".
                            updateTitleCount();
                            //判断是否已经超过总数
                            if (mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                                mNoSignFootProgressBar.setVisibility(View.GONE);
                                mNoSignFootTextView.setText("没有更多的数据");
                            } else {
                                mNoSignFootProgressBar.setVisibility(View.VISIBLE);
                                mNoSignFootTextView.setText("正在加载数据");
                            }
                            // The arrow is shown whenever rows exist; with none, both the arrow
                            // and the claim button are hidden.
                            if (mNoSignAdapter.getCount() > 0)
                                mNoSignArrow.setVisibility(View.VISIBLE);
                            else {
                                mNoSignArrow.setVisibility(View.INVISIBLE);
                                mNoSignOperate.setVisibility(View.INVISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("Tag", String.valueOf(ex.getMessage()), ex);
                        // Steps the page back so the same page is requested again on the next
                        // scroll to the bottom; page 1 is never lowered.
                        if (mNoSignCurrentPageIndex > 1)
                            mNoSignCurrentPageIndex--;
                    }
                } else if (mReceiveDataOperate == msg.what) {
                    // Only the reply text "1" counts as success; any other value is shown as the
                    // error code.
                    if (msg.obj.toString().equals("1")) {
                        mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                        mNoSignOperate.setVisibility(View.INVISIBLE);
                        //正在刷新数据
                        mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");
                        // Reloads from page 1 with the last region and key, so claimed points drop
                        // out of the list through the list filters.
                        mNoSignCurrentPageIndex = 1;
                        mNoSignAdapter = null;
                        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectRegionID, mSearchKeyText, "false", "true"));
                        Toast.makeText(NewHouseNotifyReceiveActivity.this, "领取入户任务成功", Toast.LENGTH_LONG).show();
                    } else {
                        if (mLoadDataProgress.isShow())
                            mLoadDataProgress.closeProgress();
                        Toast.makeText(NewHouseNotifyReceiveActivity.this, "领取入户任务失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    //***************************************************************************************
    //更新加载的数据量
    //***************************************************************************************
    private void    updateTitleCount() {
        // The loaded count comes from the adapter and the total from the JSON array; both must be
        // non-null when called.
        mTitle.setText("入户任务点领取("+String.valueOf(mNoSignAdapter.getCount())+"/"+String.valueOf(mNoSignJSONArry.length())+")");
    }

    //***************************************************************************************
    //根据选中情况，显示指派情况
    //***************************************************************************************
    public void updateNoSignCount() {
        // Counts selections across the whole array, loaded or not. getBoolean accepts both real
        // booleans and the strings "true"/"false" written by the select menu.
        try {
            int mCount=0;
            for (int i = 0; i < mNoSignJSONArry.length(); i++)
            {
                if (mNoSignJSONArry.getJSONObject(i).getBoolean("Select"))
                    mCount++;
            }
            // No selection hides the claim button and points the arrow right; any selection shows
            // it with the count.
            if (mCount == 0)
            {
                mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                mNoSignOperate.setVisibility(View.INVISIBLE);
            }
            else
            {
                mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                mNoSignOperate.setVisibility(View.VISIBLE);
            }
            mNoSignOperate.setText("任务领取(" + String.valueOf(mCount) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //***************************************************************************************
    //根据权限，加载行政区域列表
    //***************************************************************************************
    private void    initRegionList(){
        //获得地址编码
        mTownRegionArray = new ArrayList<String>();
        // Builds the town list by how the user's region ID ends: six zeros gives "all" plus
        // sub-regions, three zeros gives only the user's own region, and anything else gives the
        // parent ID made from its first 9 characters plus "000".
        if(ConstantDefine._userRegionID.endsWith("000000")) //公司和局
        {
            // The "all" entry ends in ";" so the search's town match resolves it to the user's own
            // region ID.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -" + ";");
            //添加下级
            ArrayList sRegionList = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < sRegionList.size(); i++) {
                mTownRegionArray.add(sRegionList.get(i).toString() + ";");
            }
        }
        else if(ConstantDefine._userRegionID.endsWith("000"))   //所
        {
            mTownRegionArray.add(ConstantDefine._userRegionID+";"+RegionOperate.getRegionName(ConstantDefine._userRegionID)+";");
            // With a single town entry the town spinner is disabled so the choice cannot change.
            mTown.setEnabled(false);
        }
        else                                                //街道
        {
            // A street-level user sees the parent region as the town and cannot change either
            // spinner.
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0,9)+"000;"+RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0,9)+"000")+";");
            mTown.setEnabled(false);
            mVillage.setEnabled(false);
        }

        //创建ArrayAdapter对象
        String[] mTownList =new String[mTownRegionArray.size()];
        // Spinner text is the name part of each entry.
        for(int i=0;i<mTownRegionArray.size();i++)
            mTownList[i] = mTownRegionArray.get(i).toString().split(";")[1];

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mTownList);
        //设置下拉菜单样式
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter添加到spinner中
        mTown.setAdapter(adapter);

        // Position 0 is the "all" village entry, used unless the user's own ID is found below.
        int mDefaultIndex=0;
        //如果只是街道
        if(!ConstantDefine._userRegionID.endsWith("000"))
        {
            //获得下级行政区
            mVillageRegionArray = new ArrayList<String>();
            // Street-level users get the village list here, because the town listener returns
            // early for their IDs.
            mVillageRegionArray.add(ConstantDefine._userRegionID.substring(0,9)+"000;- 全部 -");
            //初始化区县列表
            ArrayList sRegionList = RegionOperate.getSubRegionList(ConstantDefine._userRegionID.substring(0,9)+"000");

            for(int i=0;i<sRegionList.size();i++)
            {
                mVillageRegionArray.add(sRegionList.get(i).toString()+";");
                // A match at sub-region i is spinner position i+1, since "all" takes position 0.
                if(sRegionList.get(i).toString().indexOf(ConstantDefine._userRegionID)>=0)
                    mDefaultIndex = i+1;
            }
            //创建ArrayAdapter对象
            String[] mVillageList =new String[mVillageRegionArray.size()];
            for(int i=0;i<mVillageRegionArray.size();i++)
                mVillageList[i] = mVillageRegionArray.get(i).toString().split(";")[1];

            adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, mVillageList);
            //设置下拉菜单样式
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //将adapter添加到spinner中
            mVillage.setAdapter(adapter);
            //设置默认值
            mVillage.setSelection(mDefaultIndex, true);
        }
    }

    //************************************************************************
    //刷新要通知的点
    //************************************************************************
    private void refreshNotifyPointList() {
        // Posts a detail request for the GNo values of the current page, joined as "G1;G2;" with a
        // trailing separator; an empty page sends an empty list.
        try {

            String mGNOList = "";
            for (int j = (mNoSignCurrentPageIndex - 1) * mPerPageCount; j < mPerPageCount * mNoSignCurrentPageIndex && j < mNoSignJSONArry.length(); j++) {
                JSONObject jsonObject = mNoSignJSONArry.getJSONObject(j);
                mGNOList += jsonObject.getString("GNo") + ";";
            }
            PostInterfaceData(mNoSignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), mGNOList));
        }
        catch ( Exception ex)
        {
            ex.printStackTrace();
            // If building the request fails, paging is unblocked and the progress closed, since no
            // reply will come.
            mIsLoading = false;
            if(mLoadDataProgress.isShow())
                mLoadDataProgress.closeProgress();
        }
    }

    //*****************************************************************************
    //更新的地质灾害的列表对象
    //*****************************************************************************
    public class NoSignListInfo {
        /**
         * One row of the list built from a point and its detail record; distince is in metres and
         * lo/la are the point's own coordinates.
         */
        public String id = "", geono="", name="",address="",endtime="";
        public double distince=0.00;
        public int alarmgrade = 0;
        public double lo = 0;
        public double la = 0;
        public boolean itemselect=false,singleselect=false;
    }

    //*****************************************************************************
    //提醒列表记录适配器
    //*****************************************************************************
    private class NoSignListInfoAdapter extends BaseAdapter {
        /**
         * Holds the list passed in without copying, so addNewData grows that same list.
         */
        private List<NoSignListInfo> mData;               //return a list

        public NoSignListInfoAdapter(List<NoSignListInfo> data) {
            mData = data;
        }

        @Override
        public long getItemId(int position) {
            // Returning the position lets the item-click handler use the id as the row index.
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        /**
         * Inflates a new row on every call and fills it from the item: the type icon and label
         * come from characters 6 and 7 of geono, with any other code shown as cut slope. The end
         * time is sliced as positions 0-3, 5-6, 8-9 and 11-15, so it needs at least 16 characters.
         * Grades 1 to 4 pick an alarm icon, and other grades keep the layout's default.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            //装载每一项数据
            final NoSignListInfo info = mData.get(position);
            //装载指定的adapter内容
            view = View.inflate(NewHouseNotifyReceiveActivity.this, R.layout.item_new_house_notify_sign, null);

            //设置Icon及相关显示的内容
            if(info.geono.substring(6,8).equals("00"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) view.findViewById(R.id.textview_name)).setText("不稳定斜坡:"+info.name);
            }
            else if(info.geono.substring(6,8).equals("01"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) view.findViewById(R.id.textview_name)).setText("滑坡:"+info.name);
            }
            else if(info.geono.substring(6,8).equals("02"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) view.findViewById(R.id.textview_name)).setText("崩塌:"+info.name);
            }
            else if(info.geono.substring(6,8).equals("03"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) view.findViewById(R.id.textview_name)).setText("泥石流:"+info.name);
            }
            else  if(info.geono.substring(6,8).equals("04"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面塌陷:"+info.name);
            }
            else if(info.geono.substring(6,8).equals("05"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地裂缝:"+info.name);
            }
            else if(info.geono.substring(6,8).equals("06"))
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面沉降:"+info.name);
            }
            else
            {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) view.findViewById(R.id.textview_name)).setText("削坡建房:"+info.name);
            }
            ((ImageView) view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only one position screen is launched at a time; a tap while mIntent is set
                    // shows a busy toast instead.
                    if (mIntent == null) {
                        mSelectOperate.setVisibility(View.INVISIBLE);
                        try {
                            // Type code "51" opens the cut-slope position screen; every other code
                            // opens the disaster position screen, both with request code 100.
                            if (info.geono.substring(6, 8).equals("51"))
                            {
                                mIntent = new Intent(NewHouseNotifyReceiveActivity.this, CutslopePositionActivity.class);
                                Bundle mInfoBundle = new Bundle();
                                mInfoBundle.putString("geono", info.geono);
                                mIntent.putExtras(mInfoBundle);
                                startActivityForResult(mIntent, 100);
                            }
                            else
                            {
                                mIntent = new Intent(NewHouseNotifyReceiveActivity.this, DisasterPositionActivity.class);
                                Bundle mInfoBundle = new Bundle();
                                mInfoBundle.putString("geono", info.geono);
                                mIntent.putExtras(mInfoBundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception e) {
                            // A failed launch clears the guard so the icon can be tapped again.
                            mIntent=null;
                            e.printStackTrace();
                        }
                    }
                    else
                        Toast.makeText(NewHouseNotifyReceiveActivity.this,"服务器忙，请稍候再试",Toast.LENGTH_SHORT ).show();
                }
            });

            //显示结束时间
            ((TextView) view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日" + info.endtime.substring(11, 16));

            ((TextView) view.findViewById(R.id.textview_address)).setText(info.address);
            //显示据离
            if (info.distince < 1000)
                ((TextView) view.findViewById(R.id.textview_distance)).setText(String.valueOf((int) info.distince) + "m");
            else {
                // Distances of 1000 m or more are shown in kilometres with two decimals, e.g. 2500
                // becomes "2.50km"; shorter ones are cut to whole metres, e.g. 856.7 becomes
                // "856m".
                double distince = info.distince / 1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView) view.findViewById(R.id.textview_distance)).setText(df.format(distince) + "km");
            }

            //进行导航
            ((ImageView) view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes longitude before latitude to StartGuide, together with the point
                    // name.
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    double[] glolaInfo = new double[2];
                    glolaInfo[0] = info.la;
                    glolaInfo[1] = info.lo;
                    mGuideToMap.StartGuide(NewHouseNotifyReceiveActivity.this, info.name, glolaInfo[1], glolaInfo[0]);
                }
            });

            //设置状态列表图标
            ((ImageView) view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.nosigpeople));
            //显示预警图标
            if (info.alarmgrade == 1)
                ((ImageView) view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm1));
            else if (info.alarmgrade == 2)
                ((ImageView) view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm2));
            else if (info.alarmgrade == 3)
                ((ImageView) view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm3));
            else if (info.alarmgrade == 4)
                ((ImageView) view.findViewById(R.id.imageview_alarmgrade)).setImageDrawable(getDrawable(R.drawable.circlealarm4));

            //----------------------------------------------------------------------------------
            //是否有领取任务的权限，如果没有隐藏
            //----------------------------------------------------------------------------------
            //判断是否拥有权限
            if(!UserRight.HaveRight(RightName.入户通知_任务领取_任务领取))
                ((ImageView) view.findViewById(R.id.imageview_select)).setVisibility(View.GONE);

            //设置列表选项
            if(info.itemselect)
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            else
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));

            // The select icon shows checked or unchecked from itemselect and is hidden for users
            // without the claim right.
            return view;
        }

        //增加个数据方法
        public void addNewData(List<NoSignListInfo> info)
        {
            // Appends a page and redraws the list.
            mData.addAll(info);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row with a matching ID; the list is redrawn even when none
         * matches.
         */
        public void removeItem(String id) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        //删除所有记录
        public void removeAll() {
            // Removes from the end so the indexes still to be visited do not shift.
            for (int i = mData.size() - 1; i >= 0; i--)
                mData.remove(i);
            notifyDataSetChanged();
        }
    }
}
