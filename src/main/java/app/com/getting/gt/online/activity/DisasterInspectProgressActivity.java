/*
 * Shows a region's inspection points in two paged lists, split by each point's AlreadyInspect
 * field, and lets users holding the send right select points in the NoNotify list and post an SMS
 * request for their duty contacts. onCreate binds the views and listeners, then requests the point
 * list for the user's region. Every network call runs on a new worker thread and reports back
 * through mHandler, which branches on the operate code. A list reply is split into two JSON arrays
 * ordered by distance from the device, and detail requests then fetch one page of 30 rows per list
 * as the user scrolls. The JSON arrays hold the selection flag and the counts, while the adapters
 * hold only the pages loaded so far, and mIntent blocks a second child screen until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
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
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectProgressActivity extends AppCompatActivity {

    /**
     * Request codes handed to the worker threads and compared with message.what in mHandler. They
     * tell the list query, the two per-list detail queries and the SMS send apart, so the values
     * only need to differ from each other.
     */
    int mGetListOperate = 10;
    int mNoNotifyGetDetailOperate = 20;
    int mAlreadyNotifyGetDetailOperate = 30;
    int mSendWorkSMSOperate = 40;

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Holds the Intent of the child activity this screen last launched. Click handlers launch
     * nothing while it is non-null and show a busy toast instead. onActivityResult sets it back to
     * null.
     */
    private Intent mIntent = null;

    int mNoNotifyTotalPageCount = 0;
    /**
     * Page indexes are 1-based, so page n covers JSON rows (n-1)*mPerPageCount up to
     * n*mPerPageCount-1 of the matching array. A new list query resets both indexes to 1.
     */
    int mNoNotifyCurrentPageIndex = 0;
    int mAlreadyNotifyTotalPageCount = 0;
    int mAlreadyNotifyCurrentPageIndex = 0;
    /**
     * Rows per detail request. With 75 NoNotify rows, pages 1, 2 and 3 cover rows 0-29, 30-59 and
     * 60-74. After page 3 the check 30*3 >= 75 marks that list as complete.
     */
    int mPerPageCount = 30;
    Boolean mIsLoading = true;
    /**
     * Each flag is set when a detail request for its list is posted and cleared when the reply or
     * an error reaches mHandler. The scroll listeners check it so they do not ask for the next
     * page while one is still pending.
     */
    boolean mNoNotifyLoading = false;
    boolean mAlreadyNotifyLoading = false;

    ListView mAlreadyNotifyListView = null;
    ProgressBar mAlreadyNotifyFootProgressBar;
    TextView mAlreadyNotifyFootTextView;
    ListView mNoNotifyListView = null;
    ProgressBar mNoNotifyFootProgressBar;
    TextView mNoNotifyFootTextView;
    Button mSearch;
    EditText mSearchKey;
    Button mNoNotifyArrow;
    Button mNoNotifyOperate;
    Spinner mTown;
    Spinner mVillage;
    TextView mTitle;
    RelativeLayout mSignLayout;
    TextView mAlreadyNotifyTitle;
    TextView mNoNotifyTitle;
    ImageView mAlreadyNotifyLine;
    ImageView mNoNotifyLine;
    RelativeLayout mAlreadyNotifyFrame;
    RelativeLayout mNoNotifyFrame;

    RelativeLayout mSelectOperate;
    RelativeLayout mListAllSelect;
    RelativeLayout mNoAllSelect;
    RelativeLayout mDataAllSelect;
    ImageView mListSelectMenu;

    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    /**
     * Spinner backing lists. Entries are read as a 12-character region code followed by
     * ';'-separated text: substring(0, 12) gives the code and split(";")[1] gives the label shown
     * in the spinner.
     */
    ArrayList<String> mTownRegionArray;
    ArrayList<String> mVillageRegionArray;

    /**
     * Full result of the last list query, split by AlreadyInspect. Each object keeps the server
     * fields plus the "Select" and "Distance" fields added in mHandler. Selection and counts are
     * computed from these arrays, not from the adapters.
     */
    JSONArray mNoNotifyJSONArry;
    JSONArray mAlreadyNotifyJSONArry;
    /**
     * Both adapters are created by the first detail reply for their list and then kept. A new list
     * query empties them instead of replacing them.
     */
    AlreadyNotifyListInfoAdapter mAlreadyNotifyAdapter;
    NoNotifyListInfoAdapter mNoNotifyAdapter;

    /**
     * Region and search text of the current query. The search button sets them, and at startup the
     * region is the user's own.
     */
    String mSelectRegionID = "";
    String mSearchKeyText = "";
    /**
     * ';'-joined phone numbers, names and end times of the selected NoNotify rows. They are
     * captured when the send dialog opens and read later by the sending thread. Position k in each
     * string belongs to the same row.
     */
    String mSelectMobileColl = "";
    String mSelectNameColl = "";
    String mSelectEDateColl = "";
    /**
     * Result of the right check made once in onCreate. The item-click and send handlers and
     * signTabClick call UserRight.HaveRight again instead of reading this field.
     */
    Boolean mIsHaveSMSRight = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_disaster_inspect_progress);

        // Display as portrait screen
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21. Older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        // 显示数据加载提示框
        mLoadDataProgress = new LoadDataProgress(this, this);
        // The dialog stays up until the list reply is handled. The catch blocks below close it on
        // failure so the screen is not left blocked.
        mLoadDataProgress.showProgress();

        mTitle = (TextView)findViewById(R.id.textview_title);
        mAlreadyNotifyFrame = (RelativeLayout)findViewById(R.id.frame_alreadysignlist);
        mNoNotifyFrame = (RelativeLayout)findViewById(R.id.frame_nosignlist);
        mAlreadyNotifyListView = (ListView)findViewById(R.id.listview_alreadysignlist);
        mNoNotifyListView = (ListView)findViewById(R.id.listview_nosignlist);
        mSearch = (Button)findViewById(R.id.button_search);
        mSearchKey = (EditText)findViewById(R.id.edittext_searchkey);
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mVillage = (Spinner)findViewById(R.id.spinner_village);

        mSignLayout = (RelativeLayout)findViewById(R.id.frame_sign);
        mAlreadyNotifyTitle = (TextView)findViewById(R.id.textview_alreadysign);
        mNoNotifyTitle = (TextView)findViewById(R.id.textview_nosign);
        mAlreadyNotifyLine = (ImageView)findViewById(R.id.imageview_alreadysign);
        mNoNotifyLine = (ImageView)findViewById(R.id.imageview_nosign);
        mNoNotifyArrow = (Button) findViewById(R.id.button_nosignarrow);
        mNoNotifyOperate = (Button) findViewById(R.id.button_nosignoperate);

        // Footers are attached here, while neither list has an adapter yet. The adapters are set
        // later in mHandler, and on platform versions before KitKat addFooterView after setAdapter
        // throws.
        View noNotifyFootView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mNoNotifyFootProgressBar = (ProgressBar)noNotifyFootView.findViewById(R.id.listview_footview_progressBar);
        mNoNotifyFootTextView = (TextView)noNotifyFootView.findViewById(R.id.listview_footview_textview);
        mNoNotifyListView.addFooterView(noNotifyFootView);

        View alreadyNotifyFootView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mAlreadyNotifyFootProgressBar = (ProgressBar)alreadyNotifyFootView.findViewById(R.id.listview_footview_progressBar);
        mAlreadyNotifyFootTextView = (TextView)alreadyNotifyFootView.findViewById(R.id.listview_footview_textview);
        mAlreadyNotifyListView.addFooterView(alreadyNotifyFootView);

        mSelectOperate = (RelativeLayout)findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout)findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout)findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout)findViewById(R.id.frame_dataallselect);
        mListSelectMenu = (ImageView)findViewById(R.id.imageview_listselect);

        // 根据用户角色设置菜单和展示项
        mIsHaveSMSRight = UserRight.HaveRight(UserRight.RightName.风险巡检_巡检进展_短信催促);
        // Without the send right, the selection menu icon and the arrow that reveals the send
        // button are hidden. Later code shows them again only when the right is present.
        if(!mIsHaveSMSRight){
            mListSelectMenu.setVisibility(View.GONE);
            mNoNotifyArrow.setVisibility(View.GONE);
        }

        // Must run before any search, because the search button and the town listener look up
        // labels in mTownRegionArray and mVillageRegionArray.
        initRegionList();

        // 关闭窗口
        Button bt_close = (Button)findViewById(R.id.button_close);
        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DisasterInspectProgressActivity.this.finish();
            }
        });

        mNoNotifyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signTabClick(SIGNTAB.NONOTIFY);
            }
        });

        mAlreadyNotifyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signTabClick(SIGNTAB.ALREADYNOTIFY);
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the soft keyboard so the progress dialog and the results are not covered.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);

                // 显示数据加载提示框
                mLoadDataProgress.showProgress("正在查询数据，请稍候");

                try{

                    mIsLoading = true;
                    mSelectRegionID = "";
                    mSearchKeyText = mSearchKey.getText().toString();

                    // Looks up the village label as ";label;" in the village list and takes that
                    // entry's 12-character code. The village list's first entry has no ';' after
                    // its label, so it never matches. In that case mSelectRegionID stays empty and
                    // the town lookup below supplies the town's code.
                    for(int i=0; i<mVillageRegionArray.size(); i++){
                        String regionItem = mVillageRegionArray.get(i).toString();
                        if(regionItem.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0){
                            mSelectRegionID = regionItem.substring(0, 12);
                            break;
                        }
                    }
                    // Falls back to the selected town. If the town label matches nothing either,
                    // the query is sent with an empty region ID.
                    if(mSelectRegionID.length() < 1){
                        for(int i=0; i<mTownRegionArray.size(); i++){
                            String regionItem = mTownRegionArray.get(i).toString();
                            if(regionItem.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0){
                                mSelectRegionID = regionItem.substring(0, 12);
                                break;
                            }
                        }
                    }

                    // A new query restarts both lists at page 1. The handler empties both adapters
                    // when the list reply arrives.
                    mNoNotifyCurrentPageIndex = 1;
                    mAlreadyNotifyCurrentPageIndex = 1;

                    String getURL=String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            mSelectRegionID,
                            mSearchKeyText,
                            "false");
                    // The reply reaches mHandler as mGetListOperate, which rebuilds both arrays
                    // and requests page 1 of each list.
                    GetInterfaceData(mGetListOperate, getURL);
                } catch (Exception ex){
                    ex.printStackTrace();
                    if(mLoadDataProgress.isShow()){
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        });

        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The send, done and go IME actions and Enter key-down on a hardware keyboard all
                // act like a tap on the search button. Returning false lets the editor go on with
                // its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (null != event
                        && KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                        && event.getAction() == KeyEvent.ACTION_DOWN)) {

                    mSearch.callOnClick();
                }
                return false;
            }
        });

        mNoNotifyArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles the send button, flipping the arrow drawable to match. Hiding the button
                // needs no check, but showing it requires the send right.
                if (mNoNotifyOperate.getVisibility() == View.VISIBLE) {
                    mNoNotifyOperate.setVisibility(View.INVISIBLE);
                    mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
                } else {
                    if (mIsHaveSMSRight == true) {
                        mNoNotifyOperate.setVisibility(View.VISIBLE);
                        mNoNotifyArrow.setBackground(getDrawable(R.drawable.left));
                    }
                }
            }
        });

        // 列表框选择菜单
        mListSelectMenu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Toggles the selection menu. Other handlers force it to INVISIBLE when the user
                // acts elsewhere on the screen.
                if(mSelectOperate.getVisibility() == View.INVISIBLE){
                    mSelectOperate.setVisibility(View.VISIBLE);
                }else{
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 当前屏幕全选
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Marks every loaded adapter row, and the JSON row with the same ID, as selected,
                // then refreshes on the UI thread. The flag is stored as the string "true".
                // JSONObject.getBoolean also accepts "true" and "false" strings, so later reads
                // still work.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Only rows already loaded into the adapter are marked. Each one is
                            // matched to its JSON row by ID with a linear scan, so rows on pages
                            // not yet loaded stay unselected.
                            for(int i=0; i<mNoNotifyAdapter.getCount(); i++){
                                NoNotifyListInfo info = (NoNotifyListInfo)mNoNotifyAdapter.getItem(i);
                                info.itemselect = true;
                                for(int j=0; j<mNoNotifyJSONArry.length(); j++){
                                    if(mNoNotifyJSONArry.getJSONObject(j).getString("ID").equals(info.id)){
                                        mNoNotifyJSONArry.getJSONObject(j).put("Select", "true");
                                        break;
                                    }
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                // The click already runs on the UI thread, so runOnUiThread runs the runnable at
                // once. The selection is therefore finished before the menu is hidden here.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        // 当前屏幕全不选
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Clears the loaded rows first, then every JSON row, including pages
                            // not yet loaded, so the count on the send button drops to zero.
                            for(int i=0; i<mNoNotifyAdapter.getCount(); i++){
                                ((NoNotifyListInfo)mNoNotifyAdapter.getItem(i)).itemselect = false;
                            }
                            for(int i=0; i<mNoNotifyJSONArry.length(); i++){
                                mNoNotifyJSONArry.getJSONObject(i).put("Select", "false");
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                // Hides the menu after the runnable has already run synchronously on this UI
                // thread.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        // 全部选择
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // Unlike the first menu entry, this one also marks every JSON row.
                            // Pages loaded later therefore arrive selected, because the detail
                            // handler copies "Select" into itemselect, and a send then covers
                            // every NoNotify row of the query.
                            for(int i=0; i<mNoNotifyAdapter.getCount(); i++){
                                ((NoNotifyListInfo)mNoNotifyAdapter.getItem(i)).itemselect = true;
                            }
                            for(int i=0; i<mNoNotifyJSONArry.length(); i++){
                                mNoNotifyJSONArry.getJSONObject(i).put("Select", "true");
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try{
                                        updateNoNotifyCount();
                                        mNoNotifyAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        // 单选点击
        mNoNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Any tap on a row closes the selection menu, even when the user lacks the right
                // to select.
                mSelectOperate.setVisibility(View.INVISIBLE);

                if(UserRight.HaveRight(UserRight.RightName.风险巡检_巡检进展_短信催促) == false){
                    return;
                }

                // A tap on the footer arrives with id -1 from the list's header/footer wrapper and
                // is ignored. For data rows the id equals the row position, because getItemId
                // returns the index.
                if(id < 0){
                    return;
                }

                try{
                    NoNotifyListInfo currentItem = ((NoNotifyListInfo)(mNoNotifyAdapter.getItem((int)id)));
                    // Toggles the row's own flag and writes the new boolean back to the JSON row
                    // with the same ID. The count and the send action read the JSON value, not the
                    // adapter row.
                    currentItem.singleselect = false;
                    currentItem.itemselect = !currentItem.itemselect;

                    for(int i=0; i<mNoNotifyJSONArry.length(); i++){
                        if(mNoNotifyJSONArry.getJSONObject(i).getString("ID").equals(currentItem.id)){
                            mNoNotifyJSONArry.getJSONObject(i).put("Select", currentItem.itemselect);
                            break;
                        }
                    }

                    mNoNotifyAdapter.notifyDataSetChanged();
                    // Recounts selections across the whole array so the send button and its label
                    // follow this tap.
                    updateNoNotifyCount();
                }catch (Exception ex){
                    mIntent = null;
                    ex.printStackTrace();
                }
            }
        });

        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Only users whose region code ends in "000" rebuild the village list here. For
                // other users, initRegionList already set a single fixed village entry.
                if(ConstantDefine._userRegionID.endsWith("000")){

                    // 加载选中乡镇的村级区划
                    String areacode = "";
                    for(int j=0; j<mTownRegionArray.size(); j++){
                        String regionItem = mTownRegionArray.get(j).toString();
                        if(regionItem.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0){
                            areacode = regionItem.substring(0, 12);
                            break;
                        }
                    }

                    mVillageRegionArray = new ArrayList<String>();
                    // The first entry carries the town code and no ';' after its label, so the
                    // search's ";label;" lookup skips it and uses the town instead. A town code
                    // ending in "000000", such as the first town entry of a higher-level user,
                    // lists no villages.
                    mVillageRegionArray.add(areacode + ";- 全部 -");
                    if(!areacode.endsWith("000000")){
                        ArrayList<String> tempArray = RegionOperate.getSubRegionList(areacode);
                        for(int j=0; j<tempArray.size(); j++){
                            // Appends ';' so the ";name;" lookup can match the last label of each
                            // sub-region entry.
                            mVillageRegionArray.add(tempArray.get(j).toString() + ";" );
                        }
                    }

                    String[] spinners1=new String[mVillageRegionArray.size()];
                    for(int j=0; j<mVillageRegionArray.size(); j++){
                        // Index 1 of the split is the label shown in the spinner. The code at
                        // index 0 stays only in mVillageRegionArray.
                        spinners1[j] = mVillageRegionArray.get(j).toString().split(";")[1];
                    }

                    ArrayAdapter aspin1 = new ArrayAdapter(DisasterInspectProgressActivity.this, android.R.layout.simple_spinner_item ,spinners1);
                    aspin1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    mVillage.setAdapter(aspin1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mNoNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滚动到最后一行数据
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
                    //当前查询所有数据显示完成，不往下执行分页查询
                    if (mPerPageCount * mNoNotifyCurrentPageIndex >= mNoNotifyJSONArry.length()) {
                        return;
                    }

                    // getCount includes the footer view, so the last visible position equals
                    // getCount()-1 only when the footer is on screen. That is, the user has
                    // scrolled to the bottom.
                    if (!mNoNotifyLoading && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        mNoNotifyCurrentPageIndex += 1;
                        refreshNotifyPointList(REFRESHTYPE.NONOTIFY);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mAlreadyNotifyListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                //滚动到最后一行数据
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){

                    //当前查询所有数据显示完成，不往下执行分页查询
                    if (mPerPageCount * mAlreadyNotifyCurrentPageIndex >= mAlreadyNotifyJSONArry.length()) {
                        return;
                    }

                    // Same paging rule as the NoNotify list, using the AlreadyNotify index, array
                    // and loading flag.
                    if (!mAlreadyNotifyLoading && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        mAlreadyNotifyCurrentPageIndex += 1;
                        refreshNotifyPointList(REFRESHTYPE.ALREADYNOTIFY);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mNoNotifyOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectOperate.setVisibility(View.INVISIBLE);

                // Checks the right again at send time, even though the button is normally hidden
                // from users without it.
                if(UserRight.HaveRight(UserRight.RightName.风险巡检_巡检进展_短信催促) == false){
                    return;
                }

                try{

                    int counter = 0;
                    String mobilecoll = "";
                    String namecoll = "";
                    String edatecoll = "";
                    // Collects across the whole NoNotify array, not just the loaded rows, so rows
                    // marked through the all-data menu entry are included. getBoolean accepts both
                    // the boolean written on single taps and the "true"/"false" strings written by
                    // the menu entries.
                    for(int i=0; i<mNoNotifyJSONArry.length(); i++){
                        JSONObject item = mNoNotifyJSONArry.getJSONObject(i);
                        if(item.getBoolean("Select")){
                            mobilecoll += (item.getString("DutyMobile") + ";");
                            namecoll += (item.getString("DutyRealName") + ";");
                            edatecoll += (item.getString("ETime") + ";");
                            counter++;
                        }
                    }

                    // Nothing is selected, so only a toast is shown and no dialog opens.
                    if(counter < 1){
                        Toast.makeText(DisasterInspectProgressActivity.this, "请选择需要催促短信的数据点", Toast.LENGTH_SHORT).show();
                    }else{

                        // Stored in fields so the sending thread posts the values captured when
                        // the dialog opened.
                        mSelectMobileColl = mobilecoll;
                        mSelectNameColl = namecoll;
                        mSelectEDateColl = edatecoll;

                        AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectProgressActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("请确认发送催促巡检短信操作");
                        builder.setMessage("【发送】发送催促短信。\n【取消】取消本次操作.");
                        // The send action is wired to the dialog's negative button and cancel to
                        // the positive one. The cancel handler does nothing, so the dialog just
                        // closes.
                        builder.setNegativeButton("发送", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                mLoadDataProgress.setmDisplayText("正在发送催促巡检短信，请稍候");
                                mLoadDataProgress.showProgress();

                                // A worker thread waits one second after showing the progress
                                // dialog, then calls PostInterfaceData, which starts yet another
                                // thread. The result returns to mHandler as mSendWorkSMSOperate,
                                // where the dialog is closed.
                                new Thread(){
                                    public void run(){
                                        super.run();
                                        try {
                                            Thread.sleep(1000);

                                            PostInterfaceData(mSendWorkSMSOperate,
                                                    ConstantDefine.SENDWORKSMS_FUNC_URL,
                                                    String.format("id=%s&send=%s&type=%s&mobilecoll=%s&namecoll=%s&edatecoll=%s",
                                                            CommonFunction.EncryptLoginID(),
                                                            ConstantDefine._loginUserInfo.UName,
                                                            "2",
                                                            mSelectMobileColl,
                                                            mSelectNameColl,
                                                            mSelectEDateColl
                                                    ));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if(mLoadDataProgress.isShow()){
                                                mLoadDataProgress.closeProgress();
                                            }
                                        }
                                    }
                                }.start();
                            }
                        });

                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        mAlreadyNotifyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if(id < 0){
                    return;
                }

                // Opens the browse screen for the tapped AlreadyNotify row, passing its ID as
                // "pid". The id-to-row lookup relies on getItemId returning the position.
                if(mIntent == null){
                    try{
                        mIntent = new Intent(DisasterInspectProgressActivity.this, BrowseDisasterInspectInfoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("pid", ((AlreadyNotifyListInfo)(mAlreadyNotifyAdapter.getItem((int)id))).id);
                        mIntent.putExtras(bundle);
                        // Every child launch in this class uses request code 100. onActivityResult
                        // ignores both request and result codes and only clears mIntent.
                        startActivityForResult(mIntent, 100);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }else{
                    Toast.makeText(DisasterInspectProgressActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }

            }
        });


        // 加载巡检点列表
        mNoNotifyCurrentPageIndex = 1;
        mAlreadyNotifyCurrentPageIndex = 1;
        mSelectRegionID = ConstantDefine._userRegionID;
        String getURL=String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL,
                CommonFunction.EncryptLoginID(),
                ConstantDefine._userRegionID,
                "",
                "false");
        GetInterfaceData(mGetListOperate, getURL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever the child returns, clearing mIntent lets the next row or icon tap launch a
        // screen again.
        switch (resultCode) {
            default:
                mIntent = null;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the data arrays, adapters and helper objects held by the activity once it is
        // destroyed.
        mAppFunction = null;
        mGuideToMap = null;
        mNoNotifyJSONArry = null;
        mAlreadyNotifyJSONArry = null;
        mNoNotifyAdapter = null;
        mAlreadyNotifyAdapter = null;
    }

    /**
     * Runs the GET request on a new thread. The runnable is given mHandler and the operate code,
     * and mHandler matches its reply against the same codes.
     */
    protected void GetInterfaceData(final int operate, String url){
        Thread getDataThread = new Thread(
                new GetRestfulServiceThread(mHandler, operate, url));
        getDataThread.start();
    }

    /**
     * Same as GetInterfaceData for POST requests, with inParameters as the form-style body.
     */
    protected void PostInterfaceData(final int operate, String url, String inParameters){
        Thread postDataThread = new Thread(
                new PostRestfulServiceThread(mHandler, operate, url, inParameters));
        postDataThread.start();
    }

    /**
     * Bound to the main looper, so every branch below runs on the UI thread even though the
     * requests run elsewhere. A negative arg1 marks a failed request: the matching loading flag is
     * cleared so scrolling can ask again, the dialog closes, and message.obj is shown.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message message){
            if (message.arg1 < 0){
                if(mNoNotifyGetDetailOperate == message.what){
                    mNoNotifyLoading = false;
                }else if(mAlreadyNotifyGetDetailOperate == message.what){
                    mAlreadyNotifyLoading = false;
                }
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectProgressActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
            }else{
                if (mGetListOperate == message.what) {
                    try{
                        if (message.arg1 >= 0){

                            // The adapters are emptied rather than replaced, so the page-1 detail
                            // replies append to the adapters already attached to the lists.
                            if(mNoNotifyAdapter != null) {
                                mNoNotifyAdapter.removeAll();
                            }
                            if(mAlreadyNotifyAdapter != null){
                                mAlreadyNotifyAdapter.removeAll();
                            }

                            mNoNotifyJSONArry = new JSONArray();
                            mAlreadyNotifyJSONArry = new JSONArray();
                            // Converts the stored device position from GCJ-02 to WGS-84 before
                            // measuring. Index 0 of the result is latitude and index 1 is
                            // longitude, as used in the LatLng calls below.
                            double[] gpsPoint = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);


                            JSONObject jsonObj = new JSONObject(message.obj.toString());
                            JSONArray newJSONArray = new JSONArray(jsonObj.getString("InspectPointInfoRows"));
                            for(int i=0; i<newJSONArray.length(); i++){
                                JSONObject item = newJSONArray.getJSONObject(i);

                                // Rows whose AlreadySign equals the fixed text checked here are
                                // left out of both lists and all counts. The rest start unselected
                                // and go to the AlreadyNotify array only when AlreadyInspect
                                // equals its fixed text.
                                if(item.getString("AlreadySign").equals("未指派")){
                                    continue;
                                }
                                item.put("Select", false);

                                if(item.getString("AlreadyInspect").equals("已巡检")){
                                    mAlreadyNotifyJSONArry.put(item);
                                }else{
                                    mNoNotifyJSONArry.put(item);
                                }
                            }

                            // 确认是否是无风险巡检任务
                            if((mAlreadyNotifyJSONArry.length() + mNoNotifyJSONArry.length()) < 1){
                                setLayoutStatus(LAYOUTTYPE.NODATA);
                            }else{
                                setLayoutStatus(LAYOUTTYPE.HAVEDATA);
                            }

                            // 将已巡检风险点按距离排序
                            for(int i=0; i<mAlreadyNotifyJSONArry.length(); i++){
                                JSONObject item = mAlreadyNotifyJSONArry.getJSONObject(i);
                                double distince = 0;
                                // Distance stays 0 when either device coordinate is not positive,
                                // for example before a position is known. All rows then share 0,
                                // and the sort has no distance to order by.
                                if((gpsPoint[1] > 0) && (gpsPoint[0] > 0)){
                                    distince = AMapUtils.calculateLineDistance(new LatLng(item.getDouble("La"), item.getDouble("Lo")), new LatLng(gpsPoint[0], gpsPoint[1]));
                                }
                                item.put("Distance", distince);
                            }
                            // JsonSort returns a new array that replaces the field. The page
                            // ranges used by the detail requests index into this sorted order.
                            mAlreadyNotifyJSONArry = mAppFunction.JsonSort(mAlreadyNotifyJSONArry, "Distance");

                            // 将待巡检风险点按距离排序
                            for(int i=0; i<mNoNotifyJSONArry.length(); i++){
                                JSONObject item = mNoNotifyJSONArry.getJSONObject(i);
                                double distince = 0;
                                if((gpsPoint[1] > 0) && (gpsPoint[0] > 0)){
                                    distince = AMapUtils.calculateLineDistance(new LatLng(item.getDouble("La"), item.getDouble("Lo")), new LatLng(gpsPoint[0], gpsPoint[1]));
                                }
                                item.put("Distance", distince);
                            }
                            mNoNotifyJSONArry = mAppFunction.JsonSort(mNoNotifyJSONArry, "Distance");

                            // 刷新分页数据显示
                            updateNoNotifyCount();
                            refreshNotifyPointList(REFRESHTYPE.ALL);

                            // 两秒后关闭加载提示框
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        if(mLoadDataProgress.isShow()){
                                            mLoadDataProgress.closeProgress();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }else{
                            Toast.makeText(DisasterInspectProgressActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(message.obj.toString());
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                        // Parse errors in the list reply end here and close the dialog so the
                        // screen is not left waiting.
                        mLoadDataProgress.closeProgress();
                    }
                }else if(mNoNotifyGetDetailOperate == message.what){
                    // Cleared before parsing, so a reply that fails to parse still lets the next
                    // scroll request a page.
                    mNoNotifyLoading = false;
                    try{
                        if (message.arg1 >= 0){

                            JSONObject jsonObj = new JSONObject(message.obj.toString());
                            ArrayList<NoNotifyListInfo> mListInfoArray = new ArrayList<NoNotifyListInfo>();
                            JSONArray newJSONArry = new JSONArray(jsonObj.getString("DangerPointRows"));

                            // Walks this page's slice of the sorted array and takes the first
                            // detail row with the same GNo. A summary row with no detail match is
                            // left out of the list but still counts toward paging. Name and
                            // address come from the detail row; ID, distance, coordinates, end
                            // time, duty person and selection come from the summary row.
                            for(int i=(mNoNotifyCurrentPageIndex-1)*mPerPageCount; (i<(mPerPageCount * mNoNotifyCurrentPageIndex)) && (i<mNoNotifyJSONArry.length()); i++){
                                String Geono = mNoNotifyJSONArry.getJSONObject(i).getString("GNo");
                                for(int j=0; j<newJSONArry.length(); j++){
                                    JSONObject item = newJSONArry.getJSONObject(j);
                                    if(!Geono.equals(item.getString("GNo"))){
                                        continue;
                                    }

                                    NoNotifyListInfo listItem = new NoNotifyListInfo();
                                    listItem.id = mNoNotifyJSONArry.getJSONObject(i).getString("ID");
                                    listItem.geono = Geono;
                                    listItem.name = item.getString("Name");
                                    listItem.address = item.getString("BelongCounty") + item.getString("BelongTown") +
                                            item.getString("BelongVillage") + item.getString("GroupName");
                                    listItem.distince = mNoNotifyJSONArry.getJSONObject(i).getDouble("Distance");
                                    listItem.lo = mNoNotifyJSONArry.getJSONObject(i).getDouble("Lo");
                                    listItem.la = mNoNotifyJSONArry.getJSONObject(i).getDouble("La");
                                    listItem.endtime = mNoNotifyJSONArry.getJSONObject(i).getString("ETime");
                                    listItem.signuser = mNoNotifyJSONArry.getJSONObject(i).getString("DutyRealName");
                                    listItem.signusermobile = mNoNotifyJSONArry.getJSONObject(i).getString("DutyMobile");
                                    listItem.itemselect = mNoNotifyJSONArry.getJSONObject(i).getBoolean("Select");
                                    mListInfoArray.add(listItem);
                                    break;
                                }
                            }

                            // The first reply wraps this list in a new adapter. Later replies
                            // append to it, so each reply adds at most one page.
                            if(mNoNotifyAdapter == null){
                                mNoNotifyAdapter = new NoNotifyListInfoAdapter((mListInfoArray));
                                mNoNotifyListView.setAdapter(mNoNotifyAdapter);
                            }else{
                                mNoNotifyAdapter.addNewData(mListInfoArray);
                            }

                            // The footer shows a spinner while more pages remain and switches to
                            // its end text once page*30 reaches the array length.
                            if(mPerPageCount*mNoNotifyCurrentPageIndex >= mNoNotifyJSONArry.length()) {
                                mNoNotifyFootProgressBar.setVisibility(View.GONE);
                                mNoNotifyFootTextView.setText("没有更多的数据");
                            }else{
                                mNoNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mNoNotifyFootTextView.setText("正在加载数据");
                            }

                            // The arrow is shown only with the send right and once the list has
                            // rows. An empty list hides both the arrow and the send button.
                            if(mNoNotifyAdapter.getCount() > 0){
                                if(mIsHaveSMSRight == true){
                                    mNoNotifyArrow.setVisibility(View.VISIBLE);
                                }
                            }else{
                                mNoNotifyArrow.setVisibility(View.INVISIBLE);
                                mNoNotifyOperate.setVisibility(View.INVISIBLE);
                            }

                        }else{
                            Toast.makeText(DisasterInspectProgressActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception ex){
                        Log.e("Tag", String.valueOf(ex.getMessage()), ex);
                    }
                }else if(mAlreadyNotifyGetDetailOperate == message.what) {
                    mAlreadyNotifyLoading = false;
                    try{
                        if (message.arg1 >= 0){

                            JSONObject jsonObj = new JSONObject(message.obj.toString());
                            ArrayList<AlreadyNotifyListInfo> mListInfoArray = new ArrayList<AlreadyNotifyListInfo>();
                            JSONArray newJSONArry = new JSONArray(jsonObj.getString("DangerPointRows"));

                            // Same page walk and detail matching as the NoNotify branch, without a
                            // selection flag.
                            for(int i=(mAlreadyNotifyCurrentPageIndex-1)*mPerPageCount; (i<(mPerPageCount * mAlreadyNotifyCurrentPageIndex)) && (i<mAlreadyNotifyJSONArry.length()); i++){
                                String Geono = mAlreadyNotifyJSONArry.getJSONObject(i).getString("GNo");
                                for(int j=0; j<newJSONArry.length(); j++){
                                    JSONObject item = newJSONArry.getJSONObject(j);
                                    if(!Geono.equals(item.getString("GNo"))){
                                        continue;
                                    }

                                    AlreadyNotifyListInfo listItem = new AlreadyNotifyListInfo();
                                    listItem.id = mAlreadyNotifyJSONArry.getJSONObject(i).getString("ID");
                                    listItem.geono = Geono;
                                    listItem.name = item.getString("Name");
                                    listItem.address = item.getString("BelongCounty") + item.getString("BelongTown") +
                                            item.getString("BelongVillage") + item.getString("GroupName");
                                    listItem.distince = mAlreadyNotifyJSONArry.getJSONObject(i).getDouble("Distance");
                                    listItem.lo = mAlreadyNotifyJSONArry.getJSONObject(i).getDouble("Lo");
                                    listItem.la = mAlreadyNotifyJSONArry.getJSONObject(i).getDouble("La");
                                    listItem.signuser = mAlreadyNotifyJSONArry.getJSONObject(i).getString("DutyRealName");
                                    listItem.signusermobile = mAlreadyNotifyJSONArry.getJSONObject(i).getString("DutyMobile");
                                    listItem.endtime = mAlreadyNotifyJSONArry.getJSONObject(i).getString("ETime");
                                    mListInfoArray.add(listItem);
                                    break;
                                }
                            }

                            if(mAlreadyNotifyAdapter == null){
                                mAlreadyNotifyAdapter = new AlreadyNotifyListInfoAdapter((mListInfoArray));
                                mAlreadyNotifyListView.setAdapter(mAlreadyNotifyAdapter);
                            }else{
                                mAlreadyNotifyAdapter.addNewData(mListInfoArray);
                            }

                            if(mPerPageCount * mAlreadyNotifyCurrentPageIndex >= mAlreadyNotifyJSONArry.length()) {
                                mAlreadyNotifyFootProgressBar.setVisibility(View.GONE);
                                mAlreadyNotifyFootTextView.setText("没有更多的数据");
                            }else{
                                mAlreadyNotifyFootProgressBar.setVisibility(View.VISIBLE);
                                mAlreadyNotifyFootTextView.setText("正在加载数据");
                            }

                        }else{
                            Toast.makeText(DisasterInspectProgressActivity.this, message.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }else if(mSendWorkSMSOperate == message.what){
                    // The dialog opened by the send thread is closed here, on the UI thread.
                    if(mLoadDataProgress.isShow()){
                        mLoadDataProgress.closeProgress();
                    }

                    // Success is reported only when the reply is exactly "1". Any other payload is
                    // shown as the error code.
                    if(message.obj.toString().equals("1")){
                        Toast.makeText(DisasterInspectProgressActivity.this, "成功发送催促短信", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(DisasterInspectProgressActivity.this, "发送催促短信失败，错误代码：" + message.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    /**
     * Backs the AlreadyNotify list. Row positions double as item IDs, which the list's click
     * handler uses to fetch the row.
     */
    private class AlreadyNotifyListInfoAdapter extends BaseAdapter {
        private List<AlreadyNotifyListInfo> mData;

        public AlreadyNotifyListInfoAdapter(List<AlreadyNotifyListInfo> mData) {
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
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, ignoring convertView, and binds this row's own
            // click listeners.
            final AlreadyNotifyListInfo info = mData.get(i);
            View view = View.inflate(DisasterInspectProgressActivity.this, R.layout.item_disaster_inspect_sign, null);

            // Characters 6-7 of the GNo choose the icon and the type prefix of the name. Codes 00
            // to 06 have their own drawable, and any other code falls to the cutslope drawable. A
            // GNo shorter than 8 characters throws here.
            if(info.geono.substring(6, 8).equals("00")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            }else if(info.geono.substring(6, 8).equals("01")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            }else if(info.geono.substring(6, 8).equals("02")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            }else if(info.geono.substring(6, 8).equals("03")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            }else if(info.geono.substring(6, 8).equals("04")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            }else if(info.geono.substring(6, 8).equals("05")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            }else if(info.geono.substring(6, 8).equals("06")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            }else{
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            (view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIntent == null){
                        mSelectOperate.setVisibility(View.INVISIBLE);
                        try {
                            // Only code 51 opens CutslopePositionActivity. Every other code,
                            // including others drawn with the cutslope icon, opens
                            // DisasterPositionActivity.
                            if (info.geono.substring(6, 8).equals("51")) {
                                mIntent = new Intent(DisasterInspectProgressActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                mIntent = new Intent(DisasterInspectProgressActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception e) {
                            mIntent = null;
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(DisasterInspectProgressActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "年" +
                    info.endtime.substring(5, 7) + "月" +
                    info.endtime.substring(8, 10) + "日" +
                    info.endtime.substring(11, 16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);

            // 设置距离
            if(info.distince < 1000){
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            }else{
                // Below 1000 m the distance is truncated to whole meters, so 999.8 shows "999m".
                // From 1000 m it is shown in km with two decimals, so 1534 gives "1.53km".
                double distinceResult = info.distince / 1000;
                DecimalFormat dec = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(dec.format(distinceResult) + "km");
            }

            // 设置导航功能
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    // StartGuide receives longitude before latitude: mapPoint[1] is lo and
                    // mapPoint[0] is la.
                    double[] mapPoint = {info.la, info.lo};
                    mGuideToMap.StartGuide(DisasterInspectProgressActivity.this, info.name, mapPoint[1], mapPoint[0]);
                }
            });

            ((ImageView)view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectpeople));
            ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.spinner_drop_right));

            (view.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView)view.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only opens the dialer with the duty person's number, so the user
                    // still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String num = "tel:" + info.signusermobile;
                    intent.setData(Uri.parse(num));
                    startActivity(intent);
                }
            });

            return view;
        }

        /**
         * Appends to the same list object passed to the constructor, then refreshes the attached
         * list view.
         */
        public void addNewData(List<AlreadyNotifyListInfo> addDataArray) {
            mData.addAll(addDataArray);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose ID matches. An unknown ID leaves the list unchanged but
         * still triggers a refresh.
         */
        public void removeItem(String id) {
            for(int i=0; i<mData.size(); i++){
                if(mData.get(i).id.equals(id)){
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeAll(){
            // Removes from the end so the indexes still to visit do not shift. The list object
            // itself stays, so later addNewData calls append to it.
            for(int i=mData.size()-1; i>=0; i--){
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One AlreadyNotify row as displayed. mHandler copies its values from the summary and detail
     * JSON rows.
     */
    public class AlreadyNotifyListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        public double distince = 0;
        public int alarmgrade = 0;
        public double lo = 0;
        public double la = 0;
        public String signuser = "";
        public String signusermobile = "";
    }

    /**
     * Backs the NoNotify list. It has the same row layout and click handling as the AlreadyNotify
     * adapter, plus a selection icon driven by itemselect.
     */
    private class NoNotifyListInfoAdapter extends BaseAdapter {
        private List<NoNotifyListInfo> mData;

        public NoNotifyListInfoAdapter(List<NoNotifyListInfo> mData) {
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
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            // Inflates a new row on every call, so the selection icon always reflects itemselect
            // at the last notifyDataSetChanged.
            final NoNotifyListInfo info = mData.get(i);
            View view = View.inflate(DisasterInspectProgressActivity.this, R.layout.item_disaster_inspect_sign, null);

            // Same GNo type mapping as the AlreadyNotify rows: characters 6-7 choose the icon and
            // name prefix, with the cutslope drawable for any code outside 00 to 06.
            if(info.geono.substring(6, 8).equals("00")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            }else if(info.geono.substring(6, 8).equals("01")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            }else if(info.geono.substring(6, 8).equals("02")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            }else if(info.geono.substring(6, 8).equals("03")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            }else if(info.geono.substring(6, 8).equals("04")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            }else if(info.geono.substring(6, 8).equals("05")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            }else if(info.geono.substring(6, 8).equals("06")){
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            }else{
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            (view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mIntent == null){
                        mSelectOperate.setVisibility(View.INVISIBLE);
                        try {
                            // Only code 51 opens CutslopePositionActivity. All other codes open
                            // DisasterPositionActivity, and mIntent blocks a second launch until
                            // onActivityResult.
                            if (info.geono.substring(6, 8).equals("51")) {
                                mIntent = new Intent(DisasterInspectProgressActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                mIntent = new Intent(DisasterInspectProgressActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception e) {
                            mIntent = null;
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(DisasterInspectProgressActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "年" +
                    info.endtime.substring(5, 7) + "月" +
                    info.endtime.substring(8, 10) + "日" +
                    info.endtime.substring(11, 16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);

            // 设置距离
            if(info.distince < 1000){
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            }else{
                // Same distance format as the AlreadyNotify rows: whole meters below 1000 and km
                // with two decimals from there on.
                double distinceResult = info.distince / 1000;
                DecimalFormat dec = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(dec.format(distinceResult) + "km");
            }

            // 设置导航功能
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    double[] mapPoint = {info.la, info.lo};
                    // Longitude goes first and latitude second, as in the AlreadyNotify adapter.
                    mGuideToMap.StartGuide(DisasterInspectProgressActivity.this, info.name, mapPoint[1], mapPoint[0]);
                }
            });

            ((ImageView)view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectsignpeople));
            // The icon reflects the adapter row's flag, which the tap and menu handlers keep equal
            // to the "Select" field of the JSON row.
            if(info.itemselect == true){
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            }else{
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            }
            (view.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView)view.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    String num = "tel:" + info.signusermobile;
                    intent.setData(Uri.parse(num));
                    startActivity(intent);
                }
            });

            return view;
        }

        public void addNewData(List<NoNotifyListInfo> addDataArray) {
            mData.addAll(addDataArray);
            notifyDataSetChanged();
        }

        public void removeItem(String id) {
            for(int i=0; i<mData.size(); i++){
                NoNotifyListInfo info = mData.get(i);
                if(info.id.equals(id)){
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        public void removeAll(){
            for(int i=mData.size()-1; i>=0; i--){
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * One NoNotify row. itemselect mirrors "Select" in the JSON row with the same id, and every
     * handler that changes one also writes the other.
     */
    public class NoNotifyListInfo {
        public String id = "";
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        public double distince = 0;
        public double lo = 0;
        public double la = 0;
        public boolean itemselect = false;
        public boolean singleselect = false;
        public String signuser = "";
        public String signusermobile = "";
    }

    public enum SIGNTAB {
        NONOTIFY,
        ALREADYNOTIFY
    }

    /**
     * Shows one list, its underline and highlight colour, and hides the other list. The selection
     * menu appears only on the NoNotify list, and only with the right, because selection applies
     * only to those rows.
     */
    private void signTabClick(SIGNTAB tab) {
        if (tab == SIGNTAB.NONOTIFY) {
            mNoNotifyLine.setVisibility(View.VISIBLE);
            mAlreadyNotifyLine.setVisibility(View.INVISIBLE);
            mNoNotifyFrame.setVisibility(View.VISIBLE);
            mAlreadyNotifyFrame.setVisibility(View.GONE);

            mNoNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#1E000000"));

            // 只有具备短信催促权限的用户显示选择菜单
            if (UserRight.HaveRight(UserRight.RightName.风险巡检_巡检进展_短信催促)) {
                mListSelectMenu.setVisibility(View.VISIBLE);
            } else {
                mListSelectMenu.setVisibility(View.GONE);
            }

        } else if (tab == SIGNTAB.ALREADYNOTIFY) {
            mNoNotifyLine.setVisibility(View.INVISIBLE);
            mAlreadyNotifyLine.setVisibility(View.VISIBLE);
            mNoNotifyFrame.setVisibility(View.GONE);
            mAlreadyNotifyFrame.setVisibility(View.VISIBLE);

            mNoNotifyTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadyNotifyTitle.setTextColor(Color.parseColor("#3F51B5"));

            mListSelectMenu.setVisibility(View.GONE);
        }
    }

    public enum LAYOUTTYPE {
        HAVEDATA,
        NODATA
    }

    private void setLayoutStatus(LAYOUTTYPE type) {
        // Starts from the NoNotify frame whatever the outcome. The else branch then routes through
        // signTabClick so both tab titles get their colours.
        mAlreadyNotifyFrame.setVisibility(View.GONE);
        mNoNotifyFrame.setVisibility(View.VISIBLE);

        // 无数据，且当前用户区划为乡镇及以上级别
        if (type == LAYOUTTYPE.NODATA && ConstantDefine._userRegionID.endsWith("000")) {
            mNoNotifyArrow.setVisibility(View.INVISIBLE);
            mNoNotifyOperate.setVisibility(View.INVISIBLE);
            mSignLayout.setVisibility(View.GONE);
            mTitle.setText("风险巡检进展 - 无风险巡检任务");
        } else {
            // Resets the arrow to its closed drawable and hides the send button, since a new list
            // starts with no selection.
            mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
            mSignLayout.setVisibility(View.VISIBLE);
            mNoNotifyLine.setVisibility(View.VISIBLE);
            mAlreadyNotifyLine.setVisibility(View.VISIBLE);
            mNoNotifyOperate.setVisibility(View.INVISIBLE);
            updateTitleCount();
            signTabClick(SIGNTAB.NONOTIFY);
        }
    }

    private void updateTitleCount() {
        // Titles show the array lengths, not the loaded rows. For example, 12 AlreadyNotify and 30
        // NoNotify rows give a total of 42.
        mTitle.setText("风险巡检进展(" + String.valueOf(mAlreadyNotifyJSONArry.length() + mNoNotifyJSONArry.length()) + ")");
        mNoNotifyTitle.setText("待巡检(" + String.valueOf(mNoNotifyJSONArry.length()) + ")");
        mAlreadyNotifyTitle.setText("已巡检(" + String.valueOf(mAlreadyNotifyJSONArry.length()) + ")");
    }

    public void updateNoNotifyCount() {
        // Counts selected rows across the whole NoNotify array, loaded or not. The send button is
        // shown only when at least one row is selected and the user holds the right, but its label
        // is updated even while it stays hidden.
        try {
            int counter = 0;
            for (int i = 0; i < mNoNotifyJSONArry.length(); i++) {
                if (mNoNotifyJSONArry.getJSONObject(i).getBoolean("Select")) {
                    counter++;
                }
            }

            if (counter == 0) {
                mNoNotifyArrow.setBackground(getDrawable(R.drawable.right));
                mNoNotifyOperate.setVisibility(View.INVISIBLE);
            } else {
                if (mIsHaveSMSRight == true) {
                    mNoNotifyArrow.setBackground(getDrawable(R.drawable.left));
                    mNoNotifyOperate.setVisibility(View.VISIBLE);
                }
            }
            mNoNotifyOperate.setText("催促短信(" + counter + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initRegionList(){
        mTownRegionArray = new ArrayList<String>();
        // A region code ending in "000000" lists a first entry with the user's own code, followed
        // by its sub-regions, each with ';' appended so ";label;" lookups can match.
        if(ConstantDefine._userRegionID.endsWith("000000")){
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + "- 全部 -" + ";");
            ArrayList<String> tempArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for(int i=0; i<tempArray.size(); i++){
                mTownRegionArray.add(tempArray.get(i).toString() + ";");
            }
        }else{
            // A code ending in "000" lists only the user's own region as its single town.
            if(ConstantDefine._userRegionID.endsWith("000")){
                mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            }else{
                // Otherwise the town code is the first 9 characters plus "000". For example,
                // 123456789012 gives 123456789000.
                String areacode = ConstantDefine._userRegionID.substring(0, 9) + "000";
                mTownRegionArray.add(areacode + ";" + RegionOperate.getRegionName(areacode) + ";");
            }
        }
        String[] items1 = new String[mTownRegionArray.size()];
        for(int i=0; i<mTownRegionArray.size(); i++){
            // Index 1 of the split is the label shown in the spinner.
            items1[i] = mTownRegionArray.get(i).toString().split(";")[1];
        }
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(DisasterInspectProgressActivity.this, android.R.layout.simple_spinner_item, items1);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(adapter1);

        // Users whose code ends in "000" get their village list from the town listener instead.
        // Here the village spinner is limited to the user's own region.
        if(!ConstantDefine._userRegionID.endsWith("000")){
            mVillageRegionArray = new ArrayList<String>();
            mVillageRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            String[] items2 = new String[mVillageRegionArray.size()];
            for(int i=0; i<mVillageRegionArray.size(); i++){
                items2[i] = mVillageRegionArray.get(i).toString().split(";")[1];
            }
            ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(DisasterInspectProgressActivity.this, android.R.layout.simple_spinner_item, items2);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mVillage.setAdapter(adapter2);
        }
    }

    public enum REFRESHTYPE {
        ALL,
        ALREADYNOTIFY,
        NONOTIFY
    }

    /**
     * For each requested list, builds the ';'-joined GNo values of the current page and posts one
     * detail request. ALL sends both requests.
     */
    private void refreshNotifyPointList(REFRESHTYPE refreshType){
        if((refreshType == REFRESHTYPE.ALL) || (refreshType == REFRESHTYPE.NONOTIFY)){
            try{

                String geonoString = "";
                // For example, page 2 with 45 NoNotify rows sends the GNo of rows 30 to 44, each
                // followed by ';'.
                for(int i=(mNoNotifyCurrentPageIndex-1) * mPerPageCount; (i<(mPerPageCount * mNoNotifyCurrentPageIndex)) && (i<mNoNotifyJSONArry.length()); i++){
                    geonoString += mNoNotifyJSONArry.getJSONObject(i).getString("GNo") + ";";
                }

                PostInterfaceData(mNoNotifyGetDetailOperate,
                        ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonoString));
                // Set after the thread is started. Callers run on the UI thread, and mHandler
                // handles the reply on that same thread, so the reply cannot be processed before
                // this flag is set.
                mNoNotifyLoading = true;
            } catch (Exception e) {
                // A failure while building the request closes the dialog. The loading flag stays
                // false, so scrolling can request the page again.
                e.printStackTrace();
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
            }
        }

        if((refreshType == REFRESHTYPE.ALL) || (refreshType == REFRESHTYPE.ALREADYNOTIFY)){
            try{

                String geonoString = "";
                for(int i=(mAlreadyNotifyCurrentPageIndex-1) * mPerPageCount; (i<(mPerPageCount * mAlreadyNotifyCurrentPageIndex)) && (i<mAlreadyNotifyJSONArry.length()); i++){
                    geonoString += mAlreadyNotifyJSONArry.getJSONObject(i).getString("GNo") + ";";
                }

                PostInterfaceData(mAlreadyNotifyGetDetailOperate,
                        ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL,
                        String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonoString));
                // Same ordering reason as the NoNotify flag: the reply is handled on this UI
                // thread only after this method returns.
                mAlreadyNotifyLoading = true;
            } catch (Exception e) {
                e.printStackTrace();
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    }
}
