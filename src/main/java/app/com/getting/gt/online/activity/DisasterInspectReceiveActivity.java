/*
 * Lists inspection points in the user's region that have no duty user yet, and lets the user mark
 * some of them and claim them in one request. A list request returns point summaries, which
 * mHandler filters, tags with distance from the device, sorts by that distance and keeps in
 * mNoSignJSONArry. Each page of 30 summaries is then fetched again as point details and appended
 * as NoSignListInfo rows to NoSignListInfoAdapter. Every network call runs on its own thread and
 * answers through mHandler, keyed by the operation code in msg.what. Selection is kept both in
 * each row's itemselect and in each JSON entry's Select key, and a successful claim reloads from
 * page 1 with the last region and search key.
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
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectReceiveActivity extends AppCompatActivity {
    /**
     * Operation codes handed to the request threads and compared with msg.what in mHandler, to
     * tell apart the three kinds of reply: the point list, the per-page details and the claim
     * result.
     */
    int mGetListOperate = 10;
    int mNoSignGetDetailOperate = 20;
    int mReceiveDataOperate = 90;
    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;
    int mNoSignTotalPageCount = 0;
    /**
     * One-based page number. Page n covers JSON entries (n-1)*mPerPageCount up to
     * n*mPerPageCount-1, so page 2 at 30 per page covers indexes 30 to 59.
     */
    int mNoSignCurrentPageIndex = 0;
    int mPerPageCount = 30;
    /**
     * True while a page request is in flight, and the scroll listener only asks for another page
     * when it is false. It goes back to false on the details reply (success or failure) or when
     * refreshNotifyPointList fails to build its request.
     */
    Boolean mIsLoading = true;
    /**
     * Filtered, distance-sorted point summaries from the last list reply, covering all pages.
     * Displayed rows are built from slices of it, and its Select flags decide what a claim sends.
     */
    JSONArray mNoSignJSONArry;
    ListView mNoSignListView = null;
    NoSignListInfoAdapter mNoSignAdapter;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Region ID and search key of the last query, kept so that the reload after a successful claim
     * repeats the same query.
     */
    String mSelectRegionID = "", mSearchKeyText = "";
    /**
     * Semicolon-joined IDs of the points in the pending claim, set by ReceiveNotifyTask and read
     * by its posting thread.
     */
    String mSelectPIDColl = "";
    RelativeLayout mNoSignFrame;
    TextView mTitle;
    RelativeLayout mSelectOperate;
    RelativeLayout mListAllSelect;
    RelativeLayout mNoAllSelect;
    RelativeLayout mDataAllSelect;
    RelativeLayout mSignLayout;
    Button mNoSignArrow;
    Button mNoSignOperate;
    ProgressBar mNoSignFootProgressBar;
    TextView mNoSignFootTextView;
    Button mSearch;
    EditText mSearchKey;
    Spinner mTown, mVillage;
    /**
     * Spinner backing lists whose entries have the form ID;name; with the ID in the first 12
     * characters. The spinners show only the text after the first semicolon.
     */
    ArrayList<String> mTownRegionArray, mVillageRegionArray;
    /**
     * Builds the screen, wires every control and starts the first list request for the user's own
     * region with an empty search key. The progress indicator shown here stays up until the list
     * reply has turned into the first page, or until a failure closes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_receive);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        mTitle = (TextView)findViewById(R.id.textview_title);
        mNoSignFrame = (RelativeLayout)findViewById(R.id.frame_nosignlist);
        mNoSignListView = (ListView)findViewById(R.id.listview_nosignlist);
        mSearch = (Button)findViewById(R.id.button_search);
        mSearchKey = (EditText)findViewById(R.id.edittext_searchkey);
        mTown = (Spinner)findViewById(R.id.spinner_town);
        mVillage = (Spinner)findViewById(R.id.spinner_village);
        mSignLayout = (RelativeLayout)findViewById(R.id.frame_sign);
        mNoSignArrow = (Button)findViewById(R.id.button_nosignarrow);
        mNoSignOperate = (Button)findViewById(R.id.button_nosignoperate);
        // The footer row under the list shows either a loading spinner or an end-of-data message.
        // As a footer it reports a negative id on click, and the item click handler uses that to
        // ignore it.
        View view = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mNoSignFootProgressBar = (ProgressBar)view.findViewById(R.id.listview_footview_progressBar);
        mNoSignFootTextView = (TextView)view.findViewById(R.id.listview_footview_textview);
        mNoSignListView.addFooterView(view);
        mSelectOperate = (RelativeLayout)findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout)findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout)findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout)findViewById(R.id.frame_dataallselect);
        // Users without this right get no select-menu icon. The row click, the claim button and
        // each row's select icon check the same right.
        if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务领取_任务领取)){
            ((ImageView)findViewById(R.id.imageview_listselect)).setVisibility(View.GONE);
        }
        // Fills the town spinner and, where needed, the village spinner from the user's region
        // before the listeners below are attached.
        initRegionList();

        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //本地关闭键盘
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(DisasterInspectReceiveActivity.this.getWindow().getDecorView().getWindowToken(),0);
                // Search rebuilds the region filter from the spinners and restarts paging. The
                // page index returns to 1 and the adapter is dropped, so the next details reply
                // creates a fresh adapter that replaces the list contents instead of appending to
                // them.
                mLoadDataProgress.showProgress("正在查询数据，请稍候");
                try{
                    mIsLoading = true;
                    mSelectRegionID = "";
                    mSearchKeyText = mSearchKey.getText().toString();
                    // A village match wins. Matching looks for ;name; inside each entry. The
                    // leading village entry has no trailing semicolon, so picking it never
                    // matches, and the code falls through to the town lookup, which yields the
                    // town's ID instead.
                    for (int i = 0; i < mVillageRegionArray.size(); i++){
                        String val = mVillageRegionArray.get(i).toString();
                        if (val.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0){
                            mSelectRegionID = val.substring(0, 12);
                            break;
                        }
                    }
                    // With no village match the selected town's ID is used. Every town entry ends
                    // with a semicolon, so the selected town always matches here.
                    if (mSelectRegionID.length() < 1){
                        for (int i = 0; i < mTownRegionArray.size(); i++){
                            String val = mTownRegionArray.get(i).toString();
                            if (val.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0){
                                mSelectRegionID = val.substring(0, 12);
                                break;
                            }
                        }
                    }
                    mNoSignCurrentPageIndex = 1;
                    mNoSignAdapter = null;
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            mSelectRegionID,
                            mSearchKeyText,
                            "false"));
                }catch (Exception ex){
                    // An exception while building the query only closes the progress indicator.
                    ex.printStackTrace();
                    if(mLoadDataProgress.isShow()){
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        });

        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The Send, Done and Go IME actions and a hardware Enter key-down all run the
                // search button's click handler. The Enter key-up is ignored, so one press
                // searches once.
                if (i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_GO || (keyEvent != null && KeyEvent.KEYCODE_ENTER == keyEvent.getKeyCode() && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
                    mSearch.callOnClick();
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // for the action still runs.
                return false;
            }
        });

        mNoSignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow toggles the claim button by hand and swaps its own image to match.
                // updateNoSignCount sets the same pair of states from the selection count.
                if(mNoSignOperate.getVisibility() == View.VISIBLE){
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                }else{
                    mNoSignOperate.setVisibility(View.VISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        ((ImageView)findViewById(R.id.imageview_listselect)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // The header icon shows or hides the menu that holds the three select actions
                // below.
                if(mSelectOperate.getVisibility() == View.INVISIBLE){
                    mSelectOperate.setVisibility(View.VISIBLE);
                }else{
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks already arrive on the UI thread, so runOnUiThread runs this body at once,
                // and the nested call inside it also runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This selects only rows already loaded into the list. Each
                            // adapter row is matched to its JSON entry by ID. The data-all action
                            // below also marks entries on pages not yet loaded.
                            for(int i = 0; i < mNoSignAdapter.getCount(); i++){
                                NoSignListInfo rowInfo = (NoSignListInfo)mNoSignAdapter.getItem(i);
                                rowInfo.itemselect = true;
                                for(int t = 0; t < mNoSignJSONArry.length(); t++){
                                    if(mNoSignJSONArry.getJSONObject(t).getString("ID").equals(rowInfo.id)){
                                        // Select is stored here as the string "true", while other
                                        // paths store a boolean. org.json's getBoolean accepts
                                        // both, so updateNoSignCount and the claim loop read
                                        // either form.
                                        mNoSignJSONArry.getJSONObject(t).put("Select", "true");
                                        break;
                                    }
                                }
                            }
                            // updateNoSignCount recounts Select over all JSON entries and shows or
                            // hides the claim button to match.
                            DisasterInspectReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception v){
                            v.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        // Clears the mark on every loaded row and on every JSON entry, including pages not loaded
        // yet, so the claim count drops to zero.
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for(int i = 0; i < mNoSignAdapter.getCount(); i++){
                                ((NoSignListInfo)mNoSignAdapter.getItem(i)).itemselect = false;
                            }
                            for(int i = 0; i < mNoSignJSONArry.length(); i++){
                                mNoSignJSONArry.getJSONObject(i).put("Select", "false");
                            }
                            DisasterInspectReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception v){
                            v.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        // Marks every loaded row and then every JSON entry, so a claim made afterwards sends every
        // filtered point ID.
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for(int i = 0; i < mNoSignAdapter.getCount(); i++){
                                ((NoSignListInfo)mNoSignAdapter.getItem(i)).itemselect = true;
                            }
                            for(int i = 0; i < mNoSignJSONArry.length(); i++){
                                mNoSignJSONArry.getJSONObject(i).put("Select", "true");
                            }
                            DisasterInspectReceiveActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateNoSignCount();
                                        mNoSignAdapter.notifyDataSetChanged();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }catch (Exception v){
                            v.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        mNoSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Any row tap first closes the select menu, even for users who cannot select.
                mSelectOperate.setVisibility(View.INVISIBLE);
                if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务领取_任务领取)){
                    return;
                }
                // The footer row reports a negative id and is ignored.
                if(id < 0){
                    return;
                }
                try{
                    // getItemId returns the position, so the id doubles as the adapter index. The
                    // row's mark flips, and the JSON entry with the same ID gets the same value,
                    // keeping both stores in step before the recount.
                    NoSignListInfo selectItemInfo = ((NoSignListInfo)mNoSignAdapter.getItem((int)id));
                    selectItemInfo.singleselect = false;
                    selectItemInfo.itemselect = !selectItemInfo.itemselect;
                    for(int t = 0; t < mNoSignJSONArry.length(); t++){
                        if(mNoSignJSONArry.getJSONObject(t).getString("ID").equals(selectItemInfo.id)){
                            mNoSignJSONArry.getJSONObject(t).put("Select", selectItemInfo.itemselect);
                            break;
                        }
                    }
                    mNoSignAdapter.notifyDataSetChanged();
                    updateNoSignCount();
                }catch (Exception v){
                    mIntent = null;
                    v.printStackTrace();
                }
            }
        });

        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {

                // The village list is rebuilt only for users whose region ID ends in 000. For any
                // other user, initRegionList has already built a fixed village list with the
                // user's village preselected, and returning here keeps it.
                if (!ConstantDefine._userRegionID.endsWith("000")){
                    return;
                }
                String selectTownID = "";
                for (int j = 0; j < mTownRegionArray.size(); j++){
                    String val = mTownRegionArray.get(j).toString();
                    if (val.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0){
                        selectTownID = val.substring(0, 12);
                        break;
                    }
                }
                // The leading entry pairs the town's ID with a label and has no trailing
                // semicolon, so the search lookup never matches it and falls back to the town.
                mVillageRegionArray = new ArrayList<String>();
                mVillageRegionArray.add(selectTownID + ";- 全部 -");
                // A selected ID ending in 000000 is the user's whole region rather than one town,
                // so the village list keeps only the leading entry. For example, choosing the
                // first town entry of such a user gives a one-entry village spinner.
                if (!selectTownID.endsWith("000000")) {
                    ArrayList<String> villageArray = RegionOperate.getSubRegionList(selectTownID);
                    for (int j = 0; j < villageArray.size(); j++) {
                        mVillageRegionArray.add(villageArray.get(j).toString() + ";");
                    }
                }
                // Spinner labels are the text between the first and second semicolons of each
                // entry.
                String[] villageAyyay = new String[mVillageRegionArray.size()];
                for(int k = 0; k < mVillageRegionArray.size(); k++){
                    villageAyyay[k] = mVillageRegionArray.get(k).toString().split(";")[1];

                }
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(DisasterInspectReceiveActivity.this, android.R.layout.simple_spinner_item, villageAyyay);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mVillage.setAdapter(arrayAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mNoSignListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                if (i == SCROLL_STATE_IDLE) {// 不滚动状态
                    //判断滚动到底部
                    if (mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                        // Example: with 45 entries, page 1 gives 30 < 45 and scrolling may
                        // continue, while page 2 gives 60 >= 45 and stops here.
                        return;
                    }
                    // Another page is requested only when no request is in flight and the last
                    // visible position is the final list position, which is the footer row. The
                    // page index is advanced before refreshNotifyPointList reads it.
                    if (!mIsLoading && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        mIsLoading = true;
                        mNoSignCurrentPageIndex++;
                        refreshNotifyPointList();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });

        mNoSignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSelectOperate.setVisibility(View.INVISIBLE);
                // Claiming requires the 风险巡检_任务领取_任务领取 right, as the list-select checks do.
                if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务领取_任务领取)){
                    return;
                }
                try {
                    // The claim is built from the JSON side, so marks on pages not yet displayed
                    // are included. Each ID is followed by a semicolon, so two marked points give
                    // A;B;.
                    int count = 0;
                    String SelectPIDColl = "";
                    for(int i = 0; i < mNoSignJSONArry.length(); i++){
                        JSONObject item = mNoSignJSONArry.getJSONObject(i);
                        if(item.getBoolean("Select")){
                            SelectPIDColl += item.getString("ID") + ";";
                            count++;
                        }
                    }
                    // With nothing marked, a toast is shown and nothing is sent.
                    if(count < 1){
                        Toast.makeText(DisasterInspectReceiveActivity.this, "请选择需要巡检通知的数据点", Toast.LENGTH_SHORT).show();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectReceiveActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("请确认执行任务领取操作");
                        builder.setMessage("【领取】领取巡检通知任务。\n【取消】取消本次操作.");
                        // The ID list is copied into a final local so that the dialog's anonymous
                        // listener can capture it.
                        final String finalSignUserName = SelectPIDColl;
                        // The negative button carries the claim label and starts the claim. The
                        // positive button carries the cancel label and has an empty handler.
                        builder.setNegativeButton("领取", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mLoadDataProgress.setmDisplayText("正在领取任务，请稍候");
                                mLoadDataProgress.showProgress();
                                // The worker waits one second and then calls ReceiveNotifyTask
                                // with the login user's UID. That starts another thread, which
                                // waits a further second before posting, so the request leaves
                                // about two seconds after confirmation.
                                new Thread(){
                                    @Override
                                    public void run() {
                                        super.run();
                                        try{
                                            Thread.sleep(1000);
                                            ReceiveNotifyTask(ConstantDefine._loginUserInfo.UID, finalSignUserName);
                                        } catch (Exception exception) {
                                            exception.printStackTrace();
                                            if(mLoadDataProgress.isShow()){
                                                mLoadDataProgress.closeProgress();
                                            }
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
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // Sets the remembered region for the initial query, so a claim made before any search
        // reloads the same region. The remembered search key stays empty.
        mSelectRegionID = ConstantDefine._userRegionID;

        //加载数据
        mNoSignCurrentPageIndex = 1;
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL,
                CommonFunction.EncryptLoginID(),
                ConstantDefine._userRegionID,
                "",
                "false"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from a position screen clears mIntent, which re-enables the row icons that
        // open those screens.
        mIntent = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to the helpers, the data and the adapter when the screen is destroyed.
        mAppFunction = null;
        mGuideToMap = null;
        mNoSignJSONArry = null;
        mNoSignAdapter = null;
    }

    /**
     * Posts the claim with the body id=<encrypted login ID>&user=<first
     * argument>&pidcoll=<semicolon-joined point IDs>. The ID list travels through the
     * mSelectPIDColl field, which the parameter of the same name shadows, so the thread reads the
     * field through the outer-instance reference. A failure before posting closes the progress
     * indicator, and the reply arrives in mHandler as mReceiveDataOperate.
     */
    private void ReceiveNotifyTask(String finalSignUserName, String mSelectPIDColl){
        this.mSelectPIDColl = mSelectPIDColl;
        new Thread(){
            @Override
            public void run() {
                super.run();
                try{
                    Thread.sleep(1000);
                    PostInterfaceData(mReceiveDataOperate, ConstantDefine.SIGNDISASTERINSPECT_FUNC_URL, String.format("id=%s&user=%s&pidcoll=%s",
                            CommonFunction.EncryptLoginID(),
                            finalSignUserName,
                            DisasterInspectReceiveActivity.this.mSelectPIDColl));
                } catch (Exception exception) {
                    exception.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            }
        }.start();
    }
    /**
     * Runs on the main looper, so every reply from the request threads is handled on the UI thread
     * and may touch views directly. msg.what carries the operation code, and msg.arg1 below zero
     * marks a failed request whose msg.obj holds the text shown in the toast.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg){
            // Any failure, whatever the operation, closes the progress indicator and shows the
            // error text. A failed details request also clears mIsLoading so that scrolling can
            // retry.
            if(msg.arg1 < 0){
                if(msg.what == mNoSignGetDetailOperate){
                    mIsLoading = false;
                }
                if(mLoadDataProgress.isShow()){
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DisasterInspectReceiveActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }else if(mGetListOperate == msg.what){
                try{
                    if(msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectReceiveActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    // A list reply replaces the whole data set. myloc comes from
                    // TransLoLaUtil.gcj02_To_Gps84 and is read as latitude at index 0 and
                    // longitude at index 1, as passed to LatLng below.
                    mNoSignJSONArry = new JSONArray();
                    double[] myloc = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray jsonArray = new JSONArray(jsonObject.getString("InspectPointInfoRows"));
                    for(int i = 0; i < jsonArray.length(); i++){
                        JSONObject item = jsonArray.getJSONObject(i);
                        // An entry is dropped when AlreadySign or AlreadyInspect holds one of the
                        // three status strings checked here. The rest get Select false and are
                        // kept only if DutyUser is empty.
                        if(item.getString("AlreadySign").equals("已指派")){
                            continue;
                        }else if(item.getString("AlreadyInspect").equals("已巡检")){
                            continue;
                        }else if(item.getString("AlreadyInspect").equals("已过期")){
                            continue;
                        }
                        item.put("Select", false);
                        if(item.getString("DutyUser").length() < 1){
                            mNoSignJSONArry.put(item);
                        }
                    }
                    for(int k = 0; k < mNoSignJSONArry.length(); k++){
                        JSONObject item = mNoSignJSONArry.getJSONObject(k);
                        double distence = 0;
                        // Distance in metres from the device is computed only when both converted
                        // coordinates are positive. Otherwise it stays 0, so with no position
                        // every entry ties at 0 before sorting.
                        if(myloc[1] > 0 && myloc[0] > 0){
                            distence = AMapUtils.calculateLineDistance(new LatLng(item.getDouble("La"), item.getDouble("Lo")), new LatLng(myloc[0], myloc[1]));
                        }
                        item.put("Distance", distence);
                    }
                    // After sorting on Distance, the recount hides the claim button, since every
                    // Select is false. refreshNotifyPointList then requests details for the
                    // current page, which every caller of the list request has set to 1.
                    mNoSignJSONArry = mAppFunction.JsonSort(mNoSignJSONArry, "Distance");
                    updateNoSignCount();
                    refreshNotifyPointList();
                    // Closes the progress indicator about a second after the details request
                    // starts, regardless of when that reply arrives.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                Thread.sleep(1000);
                                if(mLoadDataProgress.isShow()){
                                    mLoadDataProgress.closeProgress();
                                }
                            }catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }catch (Exception e){
                    // A reply that fails to parse only closes the progress indicator. By then
                    // mNoSignJSONArry may already have been replaced by the partly built array.
                    e.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            }else if(mNoSignGetDetailOperate == msg.what){
                // This is the details reply for the current page. mIsLoading is cleared first so
                // that later scrolling works even if parsing fails.
                mIsLoading = false;
                try{
                    if(msg.arg1 < 0){
                        Toast.makeText(DisasterInspectReceiveActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }else{
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        List<NoSignListInfo> items= new ArrayList<NoSignListInfo>();
                        JSONArray dataitems = new JSONArray(jsonObject.getString("DangerPointRows"));
                        // Walks the current page's slice of mNoSignJSONArry in sorted order and,
                        // for each entry, searches DangerPointRows for the same GNo. Rows
                        // therefore keep the distance order, and a summary with no detail match is
                        // left out. Example: page 2 of 45 entries walks indexes 30 to 44.
                        for(int i = (mNoSignCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mNoSignCurrentPageIndex && i < mNoSignJSONArry.length(); i++){
                            String gno = mNoSignJSONArry.getJSONObject(i).getString("GNo");
                            for(int j = 0; j < dataitems.length(); j++){
                                jsonObject = dataitems.getJSONObject(j);
                                if(gno.equals(jsonObject.getString("GNo"))){
                                    NoSignListInfo item = new NoSignListInfo();
                                    item.id = mNoSignJSONArry.getJSONObject(i).getString("ID");
                                    item.geono = gno;
                                    item.name = jsonObject.getString("Name");
                                    // The address joins the county, town, village and group fields
                                    // with no separator.
                                    item.address =  item.address = jsonObject.getString("BelongCounty") + jsonObject.getString("BelongTown") + jsonObject.getString("BelongVillage") + jsonObject.getString("GroupName");
                                    item.distince = mNoSignJSONArry.getJSONObject(i).getDouble("Distance");
                                    item.lo = mNoSignJSONArry.getJSONObject(i).getDouble("Lo");
                                    item.la = mNoSignJSONArry.getJSONObject(i).getDouble("La");
                                    item.endtime = mNoSignJSONArry.getJSONObject(i).getString("ETime");
                                    // The row starts with the entry's current Select, so marks
                                    // made by the data-all action appear on pages loaded later.
                                    item.itemselect = mNoSignJSONArry.getJSONObject(i).getBoolean("Select");
                                    items.add(item);
                                    break;
                                }
                            }
                        }
                        // A null adapter means a fresh query at page 1, so a new adapter replaces
                        // the list's current one. Otherwise the page is appended.
                        if(mNoSignAdapter == null){
                            mNoSignAdapter = new NoSignListInfoAdapter(items);
                            mNoSignListView.setAdapter(mNoSignAdapter);
                        }else{
                            mNoSignAdapter.addNewData(items);
                        }

                        updateTitleCount();
                        // The footer follows the same end test as the scroll listener: once the
                        // loaded pages reach the entry count, it shows the end message.
                        if (mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                            mNoSignFootProgressBar.setVisibility(View.GONE);
                            mNoSignFootTextView.setText("没有更多的数据");
                        } else {
                            mNoSignFootProgressBar.setVisibility(View.VISIBLE);
                            mNoSignFootTextView.setText("正在加载数据");
                        }
                        // The arrow appears only when rows exist, and an empty list also hides the
                        // claim button.
                        if(mNoSignAdapter.getCount() > 0){
                            mNoSignArrow.setVisibility(View.VISIBLE);
                        }else{
                            mNoSignArrow.setVisibility(View.INVISIBLE);
                            mNoSignOperate.setVisibility(View.INVISIBLE);
                        }
                    }
                }catch (Exception e){
                    Log.e("Tag", String.valueOf(e.getMessage()), e);
                    Toast.makeText(DisasterInspectReceiveActivity.this, "数据加载失败，请稍候再试", Toast.LENGTH_LONG).show();
                }
            }else if(mReceiveDataOperate == msg.what){
                // A claim reply of "1" means success. The claim controls are hidden, paging
                // restarts at 1 with the adapter dropped, and the last region and search key are
                // queried again. The progress indicator stays up with new text until that reload
                // completes. Any other reply text is shown as an error code.
                if(msg.obj.toString().equals("1")){
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");
                    mNoSignCurrentPageIndex = 1;
                    mNoSignAdapter = null;
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNEWDISASTERINSPECTPOINTINFO_FUNC_URL,
                            CommonFunction.EncryptLoginID(),
                            mSelectRegionID,
                            mSearchKeyText,
                            "false"));
                    Toast.makeText(DisasterInspectReceiveActivity.this, "领取巡检任务成功", Toast.LENGTH_LONG).show();
                }else{
                    if(mLoadDataProgress.isShow()){
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectReceiveActivity.this, "领取巡检任务失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Starts a GET on a new thread, and the reply reaches mHandler tagged with operate.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * Starts a POST with a form-encoded body string on a new thread, and the reply reaches
     * mHandler tagged with operate.
     */
    protected void PostInterfaceData(int operate, String url, String strPostData) {
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, strPostData)).start();
    }

    /**
     * Adapter over the loaded NoSignListInfo rows. It keeps the list it was given and grows it
     * through addNewData as pages arrive.
     */
    private class NoSignListInfoAdapter extends BaseAdapter {
        private List<NoSignListInfo> mData;

        public NoSignListInfoAdapter(List<NoSignListInfo> data){
            mData = data;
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
            // The id is the position, which the row click handler uses as the index back into this
            // adapter.
            return i;
        }

        /**
         * Inflates a fresh row view on every call. Characters 6 and 7 of geono choose the type
         * icon and the label put before the name, and any code outside 00 to 06 gets the last
         * icon. The end time is cut into year, month, day and hour:minute at fixed positions, so
         * it needs at least 16 characters in a yyyy-MM-dd HH:mm layout.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final NoSignListInfo info = mData.get(i);
            View v = View.inflate(DisasterInspectReceiveActivity.this, R.layout.item_disaster_inspect_sign, null);
            if(info.geono.substring(6,8).equals("00")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView)v.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            }else if(info.geono.substring(6,8).equals("01")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView)v.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            }else if(info.geono.substring(6,8).equals("02")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView)v.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            }else if(info.geono.substring(6,8).equals("03")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView)v.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            }else if(info.geono.substring(6,8).equals("04")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView)v.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            }else if(info.geono.substring(6,8).equals("05")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView)v.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            }else if(info.geono.substring(6,8).equals("06")){
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView)v.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            }else{
                ((ImageView)v.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView)v.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            ((ImageView)v.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A non-null mIntent means a position screen is already open, so a second tap
                    // shows a busy toast instead of opening another. onActivityResult clears it.
                    if (mIntent == null) {
                        mSelectOperate.setVisibility(View.INVISIBLE);
                        try {
                            // Code 51 in the same two characters opens CutslopePositionActivity,
                            // and any other code opens DisasterPositionActivity. Both receive
                            // geono.
                            if(info.geono.substring(6, 8).equals("51")){
                                mIntent = new Intent(DisasterInspectReceiveActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }else{
                                mIntent = new Intent(DisasterInspectReceiveActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception e) {
                            mIntent = null;
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DisasterInspectReceiveActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            ((TextView)v.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日" + info.endtime.substring(11, 16));
            TextView tvAddress = (TextView) v.findViewById(R.id.textview_address);
            tvAddress.setText(info.address);
            // Under 1000 m the distance is truncated to whole metres, so 850.7 shows 850m.
            // Otherwise it is shown in km with two decimals, so 1234.5 shows 1.23km.
            if(info.distince < 1000){
                ((TextView)v.findViewById(R.id.textview_distance)).setText(String.valueOf((int) info.distince) + "m");
            }else{
                double dis = info.distince / 1000;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");
                ((TextView)v.findViewById(R.id.textview_distance)).setText(decimalFormat.format(dis) + "km");
            }

            ((ImageView)v.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    // The array is built latitude first, and StartGuide receives longitude before
                    // latitude.
                    double loc[] = {info.la, info.lo};
                    mGuideToMap.StartGuide(DisasterInspectReceiveActivity.this, info.name, loc[1], loc[0]);
                }
            });

            ((ImageView)v.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.noinspectsigpeople));
            // Without the right the select icon is hidden, but the selected or unselected image
            // below is still set on it.
            if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务领取_任务领取)){
                ((ImageView)v.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            }
            if(info.itemselect){
                ((ImageView)v.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            }else{
                ((ImageView)v.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            }
            return v;
        }

        /**
         * Appends a page to the same backing list and refreshes the view.
         */
        public void addNewData(List<NoSignListInfo> infos) {
            mData.addAll(infos);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches. No match leaves the data unchanged but
         * still notifies the list.
         */
        public  void removeItem(String id){
            for(int i = 0; i < mData.size(); i++){
                if(mData.get(i).id.equals(id)){
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
        /**
         * Empties the list from the end backwards, then refreshes.
         */
        public  void removeAll(){
            for(int i = mData.size()-1; i >= 0; i--){
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }
    /**
     * Row model for one point, filled from a JSON summary and its matching detail. itemselect
     * mirrors the entry's Select flag, distince is metres from the device, and lo and la are the
     * point's coordinates.
     */
    public class NoSignListInfo{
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
    }

    /**
     * The title shows loaded rows over total filtered entries, for example 30/45 after the first
     * page of 45.
     */
    private void updateTitleCount(){
        mTitle.setText("巡检任务点领取(" + String.valueOf(mNoSignAdapter.getCount()) + "/" + String.valueOf(mNoSignJSONArry.length()) + ")");
    }

    /**
     * Counts Select over every JSON entry, not only the loaded rows. It then shows the claim
     * button labelled with that count, or hides it at zero, and switches the arrow image to match.
     */
    public void updateNoSignCount() {
        try{
            int selectCount = 0;
            for (int i = 0; i < mNoSignJSONArry.length(); i++) {
                JSONObject jsonObject = mNoSignJSONArry.getJSONObject(i);
                if(jsonObject.getBoolean("Select")){
                    selectCount++;
                }
            }
            if (selectCount == 0) {
                mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                mNoSignOperate.setVisibility(View.INVISIBLE);
            }else{
                mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                mNoSignOperate.setVisibility(View.VISIBLE);
            }
            mNoSignOperate.setText("任务领取(" + String.valueOf(selectCount) + ")");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the spinners according to how the user's region ID ends.
     */
    private void initRegionList() {
        mTownRegionArray = new ArrayList<String>();
        // For an ID ending in 000000, the town spinner lists the region itself first, then its
        // sub-regions, and stays enabled.
        if (ConstantDefine._userRegionID.endsWith("000000")){
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList<String> townArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < townArray.size(); i++){
                mTownRegionArray.add(townArray.get(i).toString() + ";");
            }
        }else if (ConstantDefine._userRegionID.endsWith("000")){
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            mTown.setEnabled(false);
        }else{
            // For any other ID, the town is the first 9 characters plus 000, and both spinners are
            // disabled. Example: ID 123456789012 gives town 123456789000.
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0, 9) + "000;" + RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 9) + "000") + ";");
            mTown.setEnabled(false);
            mVillage.setEnabled(false);
        }
        String[] townayyay = new String[mTownRegionArray.size()];
        for(int i = 0; i < mTownRegionArray.size(); i++){
            townayyay[i] = mTownRegionArray.get(i).toString().split(";")[1];
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(DisasterInspectReceiveActivity.this, android.R.layout.simple_spinner_item, townayyay);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(arrayAdapter);

        //初始化村
        if(!ConstantDefine._userRegionID.endsWith("000")){
            // In this last case the village list is built here. The town listener returns early
            // for these users, so this is the only place it is built.
            mVillageRegionArray = new ArrayList<String>();
            mVillageRegionArray.add(ConstantDefine._userRegionID.substring(0, 9) + "000;- 全部 -");
            ArrayList<String> villageArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID.substring(0, 9) + "000");
            // villageIndex points at the user's own village; the +1 skips the leading entry at
            // position 0. With no match, the leading entry stays selected.
            int villageIndex = 0;
            for (int j = 0; j < villageArray.size(); j++){
                mVillageRegionArray.add(villageArray.get(j).toString() + ";");
                if (villageArray.get(j).toString().indexOf(ConstantDefine._userRegionID) >= 0){
                    villageIndex = j + 1;
                }
            }
            String[] villageAyyay = new String[mVillageRegionArray.size()];
            for(int k = 0; k < mVillageRegionArray.size(); k++){
                villageAyyay[k] = mVillageRegionArray.get(k).toString().split(";")[1];

            }
            ArrayAdapter<String> villageArrayAdapter = new ArrayAdapter<String>(DisasterInspectReceiveActivity.this, android.R.layout.simple_spinner_item, villageAyyay);
            villageArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mVillage.setAdapter(villageArrayAdapter);
            mVillage.setSelection(villageIndex, true);
        }

    }

    /**
     * Requests details for the current page only, sending its GNo values each followed by a
     * semicolon, and the reply is routed as mNoSignGetDetailOperate. Example: page 1 of 45 entries
     * sends indexes 0 to 29.
     */
    private void refreshNotifyPointList() {
        try{
            String geonos = "";
            for(int i = (mNoSignCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mNoSignCurrentPageIndex && i < mNoSignJSONArry.length(); i++){
                geonos += mNoSignJSONArry.getJSONObject(i).getString("GNo") + ";";
            }
            PostInterfaceData(mNoSignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonos));
        } catch (Exception exception) {
            exception.printStackTrace();
            // If building the request fails, loading is cleared so that scrolling can retry, and
            // the progress indicator is closed.
            mIsLoading = false;
            if(mLoadDataProgress.isShow()){
                mLoadDataProgress.closeProgress();
            }
        }
    }
}
