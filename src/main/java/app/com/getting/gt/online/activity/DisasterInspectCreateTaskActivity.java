/*
 * Lets a user choose risk points and cut-slope building points, then submit the chosen ones as one
 * inspection task with an end date and notes. A search fills mDangerPointJSONArry from up to two
 * list replies, gives each point a distance from the current GPS fix, and reorders the array by
 * that distance. Detail rows are then fetched 30 at a time for the page being shown and turned
 * into DangerListInfo rows for the adapter. Every network call runs on a worker thread and reports
 * back through mHandler on the main looper, and the message code decides which request comes next.
 * Selection is kept in two places: itemselect on loaded rows and the Select key on the full array.
 * Task submission reads only the array.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import android.widget.CheckBox;
import android.widget.DatePicker;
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
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*********************************************************************************************************************
 * 程序描述：创建风险巡检任务
 *********************************************************************************************************************/
public class DisasterInspectCreateTaskActivity extends AppCompatActivity {
    TextView mTitle;
    RelativeLayout mTaskListFrame;
    Button mSearch;
    EditText mSearchKey;
    Spinner mTown;
    Spinner mVillage;
    RelativeLayout mSignLayout;
    Button mArrow;
    Button mOperate;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    RelativeLayout mSelectOperate;
    RelativeLayout mListAllSelect;
    RelativeLayout mNoAllSelect;
    RelativeLayout mDataAllSelect;
    CheckBox mDataType1;
    CheckBox mDataType2;
    /**
     * Kept so the dialog's OK and Cancel handlers can reach the dialog for its focused view and
     * for dismiss; it is replaced each time the task button opens a new dialog.
     */
    AlertDialog mTaskDialog;
    /**
     * Each entry starts with a 12-character region ID, then ';' and the display name. Looked-up
     * entries also end with ';'. Callers take the first 12 characters as the ID and element 1 of
     * split(";") as the spinner text.
     */
    ArrayList<String> mTownRegionArray;
    ArrayList<String> mVillageRegionArray;

    /**
     * These codes come back as the message what value, so handleMessage can tell which request
     * answered. They must stay distinct from each other.
     */
    int mGetDisasterPointListOperate = 10;//获取风险隐患点列表
    int mGetCutSlopeListOperate = 20;//获取削坡建房列表
    int mGetDangerDetailListOperate = 30;//获取风险隐患点详细列表
    int mCreateTaskOperate = 40;//创建隐患点巡检任务
    LoadDataProgress mLoadDataProgress = null;//加载进度条


    /**
     * Non-null only while a position page opened from a row icon is outstanding. It blocks a
     * second open until onActivityResult clears it.
     */
    private Intent mIntent = null;//页面Intent对象
    /**
     * After a search this counts pages from 1. Page p covers array indices 30*(p-1) to 30*p-1, so
     * page 2 is indices 30 to 59.
     */
    int mCurrentPageIndex = 0;//当前页
    int mPerPageCount = 30;//每页数量
    /**
     * Holds one object per point from both list replies, with the keys Select, GNo, RID, Distance,
     * Lo and La. Paging, selection counts and the submitted GNo list all read this array, not the
     * adapter.
     */
    JSONArray mDangerPointJSONArry = new JSONArray();//所有风险隐患点JSON对象数组
    /**
     * Starts true, so the scroll listener requests nothing until the first detail reply sets it
     * false. It is set true again while a further page is pending.
     */
    Boolean mIsLoading = true;//是否正在加载数据
    DangerListInfoAdapter mDangerAdapter;//风险隐患点附加适配器
    ListView mListView = null;//风险隐患点列表控件
    AppFunction mAppFunction = new AppFunction(this);//系统通用方法
    GuideToMap mGuideToMap = new GuideToMap();//导航到地图
    /**
     * This is the 12-character ID found by the last search, or empty when no spinner text matched.
     * The disaster handler reuses it when it chains to the cut-slope request.
     */
    String mSelectRegionID = "";//当前的所选地区
    String mSearchKeyText = "";//当前的搜索关键字
    String mSelectPIDColl = "";//当前所选方案ID集合

    /**
     * 页面创建事件
     *
     * @param savedInstanceState 保存实例
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById below, or every lookup returns null.
        super.onCreate(savedInstanceState);
        //隐藏标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_createtask);
        //改变状态栏颜色
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        //初始化加载进度条
        mLoadDataProgress = new LoadDataProgress(this, this);
        //获取TextView控件--标题
        mTitle = (TextView) findViewById(R.id.textview_title);
        //获取RelativeLayout控件--列表框
        mTaskListFrame = (RelativeLayout) findViewById(R.id.frame_list);
        //获取ListView控件--列表框
        mListView = (ListView) findViewById(R.id.listview_list);
        //获取Button控件--搜索按钮
        mSearch = (Button) findViewById(R.id.button_search);
        //获取EditText控件--搜索关键字
        mSearchKey = (EditText) findViewById(R.id.edittext_searchkey);
        //获取Spinner控件--乡镇
        mTown = (Spinner) findViewById(R.id.spinner_town);
        //获取Spinner控件--村
        mVillage = (Spinner) findViewById(R.id.spinner_village);
        //获取RelativeLayout控件--箭头
        mSignLayout = (RelativeLayout) findViewById(R.id.frame_sign);
        //获取Button控件--箭头
        mArrow = (Button) findViewById(R.id.button_arrow);
        //获取Button控件--批量操作
        mOperate = (Button) findViewById(R.id.button_operate);
        //FootView 滑到底部显示控件初使化
        View v = getLayoutInflater().inflate(R.layout.footview_hint, null);
        //获取ProgressBar控件--滚动进度条
        mFootProgressBar = (ProgressBar) v.findViewById(R.id.listview_footview_progressBar);
        //获取TextView控件--滚动文本
        mFootTextView = (TextView) v.findViewById(R.id.listview_footview_textview);
        //绑定滚动提示到ListView控件
        mListView.addFooterView(v);
        //获取RelativeLayout控件--选择操作框架
        mSelectOperate = (RelativeLayout) findViewById(R.id.frame_selectoperate);
        //获取RelativeLayout控件--列表全选
        mListAllSelect = (RelativeLayout) findViewById(R.id.frame_listallselect);
        //获取RelativeLayout控件--清空选择
        mNoAllSelect = (RelativeLayout) findViewById(R.id.frame_noallselect);
        //获取RelativeLayout控件--所有数据选择
        mDataAllSelect = (RelativeLayout) findViewById(R.id.frame_dataallselect);
        //获取CheckBox控件--地质灾害
        mDataType1 = (CheckBox) findViewById(R.id.checkbox_datatype1);
        //获取CheckBox控件--削坡建房
        mDataType2 = (CheckBox) findViewById(R.id.checkbox_datatype2);
        // With both rights the type checkboxes stay visible and the user picks. Otherwise the
        // frame is hidden and the boxes are fixed by whichever right exists.
        if (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房) && UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)) {
        } else {
            RelativeLayout dataType = (RelativeLayout) findViewById(R.id.frame_datatype);
            dataType.setVisibility(View.GONE);
            if (UserRight.HaveRight(UserRight.RightName.入户通知_地质灾害)) {
                mDataType1.setChecked(true);
                mDataType2.setChecked(false);
            } else if (UserRight.HaveRight(UserRight.RightName.入户通知_削坡建房)) {
                mDataType1.setChecked(false);
                mDataType2.setChecked(true);
            } else {
                // With neither right both boxes stay unchecked, so a search only closes its
                // progress indicator and loads nothing.
                mDataType1.setChecked(false);
                mDataType2.setChecked(false);
            }
        }

        //任务地区表
        initRegionList();
        //绑定关闭按钮事件
        Button closeButton = (Button) findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //绑定查询按钮事件
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取输入法管理器
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                //隐藏输入法
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                //显示加载进度条与提示
                mLoadDataProgress.showProgress("正在查询数据，请稍候");
                try {
                    // The ID is cleared first, so a spinner name that matches nothing leaves it
                    // empty instead of keeping the previous search's region.
                    mSelectRegionID = "";
                    mSearchKeyText = mSearchKey.getText().toString();
                    // The name is searched for wrapped in ';' so that one name cannot match inside
                    // a longer one. A village "- 全部 -" entry has no trailing ';', so it never
                    // matches here. In that case the town loop below supplies the town's ID
                    // instead.
                    for (int i = 0; i < mVillageRegionArray.size(); i++) {
                        String villageString = mVillageRegionArray.get(i).toString();
                        if (villageString.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                            mSelectRegionID = villageString.substring(0, 12);
                            break;
                        }
                    }
                    // The town lookup runs only when no village matched, so a specific village
                    // takes priority over its town.
                    if (mSelectRegionID.length() < 1) {
                        for (int i = 0; i < mTownRegionArray.size(); i++) {
                            String townString = mTownRegionArray.get(i).toString();
                            if (townString.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                                mSelectRegionID = townString.substring(0, 12);
                                break;
                            }
                        }
                    }
                    // All results are reset before a new search. With the adapter null, the next
                    // detail reply builds a fresh adapter instead of appending to the old list,
                    // and paging restarts at page 1.
                    mDangerPointJSONArry = new JSONArray();
                    mDangerAdapter = null;
                    mCurrentPageIndex = 1;
                    // When risk points are wanted, only their list is requested here. That reply's
                    // handler then issues the cut-slope request, so the two lists arrive in a
                    // fixed order.
                    if (mDataType1.isChecked()) {
                        //请求地灾点列表
                        GetInterfaceData(mGetDisasterPointListOperate, String.format(ConstantDefine.GETDISASTERPOINTLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectRegionID, "", "", mSearchKeyText));
                    } else if (mDataType2.isChecked()) {
                        // Only cut-slope points were chosen, so the request goes straight to the
                        // cut-slope list. Its handler then computes distances and loads the first
                        // page.
                        GetInterfaceData(mGetCutSlopeListOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "false", mSelectRegionID, "", "", mSearchKeyText, "1", "999999"));
                    } else {
                        // No type is checked, so nothing is requested and the progress shown above
                        // is closed right away.
                        mLoadDataProgress.closeProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                }
            }
        });
        //绑定搜索关键字键盘事件
        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            /**
             * 事件回调类
             */
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For the Enter key, only the key-down event triggers the search, so one press
                // does not run it twice.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    mSearch.callOnClick();
                }
                // Returning false leaves the editor's own handling of the action in place after
                // the search starts.
                return false;
            }
        });
        //绑定展开、收起箭头事件
        mArrow.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View v) {
                // This only shows or hides the task button. updateDangerPointCount sets the same
                // pair of states again whenever the selection changes.
                if (mOperate.getVisibility() == View.VISIBLE) {
                    mOperate.setVisibility(View.INVISIBLE);
                    mArrow.setBackground(getDrawable(R.drawable.right));
                } else {
                    mOperate.setVisibility(View.VISIBLE);
                    mArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });
        //绑定多选按钮事件
        ImageView listSelect = (ImageView) findViewById(R.id.imageview_listselect);
        listSelect.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View v) {
                // This toggles the batch-selection menu. Most other taps on the page hide it
                // again.
                if (mSelectOperate.getVisibility() == View.INVISIBLE) {
                    mSelectOperate.setVisibility(View.VISIBLE);
                } else {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });
        //绑定全选当前列表事件
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View v) {
                // The loop runs on the UI thread, so it does not race the list and array updates.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This marks the array entry whose GNo equals each loaded row's,
                            // because the row index and the array index need not match.
                            for (int i = 0; i < mDangerAdapter.getCount(); i++) {
                                // If no search has produced an adapter yet, mDangerAdapter is
                                // null. The resulting exception is caught below and nothing is
                                // marked.
                                DangerListInfo item = (DangerListInfo) mDangerAdapter.getItem(i);
                                item.itemselect = true;
                                for (int j = 0; j < mDangerPointJSONArry.length(); j++) {
                                    if (mDangerPointJSONArry.getJSONObject(j).getString("GNo").equals(item.geono)) {
                                        mDangerPointJSONArry.getJSONObject(j).put("Select", "true");
                                        break;
                                    }
                                }
                            }
                            // The count and redraw run only after every loaded row and its array
                            // entry are marked. As a result the task button shows the final total.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDangerPointCount();
                                        mDangerAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Runs once the loaded rows are marked.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        //绑定清空所有选择事件
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike select-list, clearing does not need a GNo match. It resets
                            // every loaded row and every array entry, including pages not yet
                            // loaded.
                            for (int i = 0; i < mDangerAdapter.getCount(); i++) {
                                DangerListInfo item = (DangerListInfo) mDangerAdapter.getItem(i);
                                item.itemselect = false;
                            }
                            for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                                mDangerPointJSONArry.getJSONObject(i).put("Select", "false");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDangerPointCount();
                                        mDangerAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        //绑定所有风险隐患点选择事件
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This marks every point found by the search, including pages not yet
                            // shown. The task button count can therefore exceed the visible rows,
                            // for example 45 while only 30 are loaded.
                            for (int i = 0; i < mDangerAdapter.getCount(); i++) {
                                DangerListInfo item = (DangerListInfo) mDangerAdapter.getItem(i);
                                item.itemselect = true;
                            }
                            for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                                mDangerPointJSONArry.getJSONObject(i).put("Select", "true");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        updateDangerPointCount();
                                        mDangerAdapter.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });
        //绑定列表单击事件
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectOperate.setVisibility(View.INVISIBLE);
                // A tap on the footer row reports id -1 and is ignored. Adapter rows report their
                // position, because getItemId returns it unchanged.
                if (id < 0) return;
                DangerListInfo item = (DangerListInfo) mDangerAdapter.getItem((int) id);
                item.itemselect = !item.itemselect;
                //同步选择状态到隐患点JSON数组
                try {
                    // Only the first array entry with this GNo is updated. The loop stops there.
                    for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                        if (mDangerPointJSONArry.getJSONObject(i).getString("GNo").equals(item.geono)) {
                            if (item.itemselect) {
                                mDangerPointJSONArry.getJSONObject(i).put("Select", "true");
                            } else {
                                mDangerPointJSONArry.getJSONObject(i).put("Select", "false");
                            }
                            break;
                        }
                    }
                    // This redraws the row icon from itemselect. It then recounts Select across
                    // the whole array for the task button.
                    mDangerAdapter.notifyDataSetChanged();
                    updateDangerPointCount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //绑定乡镇选项切换事件
        mTown.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                //当前用户为村级，直接退出
                if (!ConstantDefine._userRegionID.endsWith("000")) return;
                // This is the ID of the town currently shown, found by the same ';'-wrapped name
                // match the search uses.
                String selectTownRegionID = "";
                for (int j = 0; j < mTownRegionArray.size(); j++) {
                    String townString = mTownRegionArray.get(j).toString();
                    if (townString.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        selectTownRegionID = townString.substring(0, 12);
                        break;
                    }
                }
                //村表【空】
                mVillageRegionArray = new ArrayList<String>();
                //第一项为“全部”，编号为所选乡镇编号
                mVillageRegionArray.add(selectTownRegionID + ";- 全部 -");
                // A town ID ending in six zeros is the whole-area "全部" entry. It has no single set
                // of villages, so the village spinner offers only "全部".
                if (!selectTownRegionID.endsWith("000000")) {
                    //填充数据从乡镇行政区库表
                    ArrayList<String> villageArray = RegionOperate.getSubRegionList(selectTownRegionID);
                    for (int j = 0; j < villageArray.size(); j++) {
                        mVillageRegionArray.add(villageArray.get(j).toString() + ";");
                    }
                }
                //绑定村数组
                String[] mListVillage = new String[mVillageRegionArray.size()];
                for (int j = 0; j < mVillageRegionArray.size(); j++) {
                    // Element 1 after splitting on ';' is the display name, so the spinner shows
                    // names while the array keeps the IDs.
                    mListVillage[j] = mVillageRegionArray.get(j).toString().split(";")[1];
                }
                //构造适配器
                ArrayAdapter<String> mListVillageAdapter = new ArrayAdapter<String>(DisasterInspectCreateTaskActivity.this, android.R.layout.simple_spinner_item, mListVillage);
                //设置下拉列表风格
                mListVillageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //将adapter 添加到spinner中
                mVillage.setAdapter(mListVillageAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        //绑定上拉下滑事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // This ignores scrolling while a page request is pending or before the first page
                // has arrived, so one page is never requested twice.
                if (mIsLoading == true) return;
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                    // When all pages are loaded, no more requests are made. For example, with 45
                    // points, page 2 covers up to index 59, so 30*2 >= 45 stops paging.
                    if ((mPerPageCount * mCurrentPageIndex) >= mDangerPointJSONArry.length()) return;
                    // The last position includes the footer row, so the next page loads once the
                    // footer itself comes into view.
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        mIsLoading = true;
                        //显示加载进度条与提示
                        mLoadDataProgress.showProgress("正在加载数据，请稍候");
                        // The page index moves forward before the request. The error path in
                        // handleMessage steps it back if the detail call fails.
                        mCurrentPageIndex = mCurrentPageIndex + 1;
                        refreshNotifyPointList();
                    }
                }
            }
        });
        //绑定风险隐患点操作事件
        mOperate.setOnClickListener(new View.OnClickListener() {
            /**
             * 事件回调类
             */
            @Override
            public void onClick(View view) {
                mSelectOperate.setVisibility(View.INVISIBLE);
                // GNo values are joined with a trailing ';' each, for example "A;B;". This string
                // becomes gnocoll in the task request.
                String geonoColl = "";
                int geonoCount = 0;
                try {
                    for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                        JSONObject object = mDangerPointJSONArry.getJSONObject(i);
                        // Select starts as boolean false and is later written as the string "true"
                        // or "false". org.json getBoolean accepts both forms, so either counts.
                        if (object.getBoolean("Select") == true) {
                            geonoColl = geonoColl + object.getString("GNo") + ";";
                            geonoCount = geonoCount + 1;
                        }
                    }
                    // Without at least one selected point no dialog opens, and only a short hint
                    // is shown.
                    if (geonoCount < 1) {
                        Toast.makeText(DisasterInspectCreateTaskActivity.this, "请选择巡检的数据", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(DisasterInspectCreateTaskActivity.this);
                        View dialogview = View.inflate(DisasterInspectCreateTaskActivity.this, R.layout.dialog_disaster_inspect_createtask, null);
                        //设置对话框标题
                        String titleString = "创建风险巡检任务";
                        ((TextView) dialogview.findViewById(R.id.textview_title)).setText(titleString);
                        // The default end date is 30 days after now. Characters 0–3, 5–6 and 8–9
                        // of DateUtil's result are read as year, month and day and shown as
                        // "YYYY年MM月DD日".
                        String defaultEDate = DateUtil.AddDay(DateUtil.GetCurrentTime(), 30);
                        ((TextView) dialogview.findViewById(R.id.textview_edate)).setText(defaultEDate.substring(0, 4) + "年" + defaultEDate.substring(5, 7) + "月" + defaultEDate.substring(8, 10) + "日");
                        final String geonoCollString = geonoColl;
                        ((Button) dialogview.findViewById(R.id.button_ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    // If nothing in the dialog has focus, getCurrentFocus returns
                                    // null and this throws. The catch absorbs it, so the notes
                                    // check and submission still run.
                                    imm.hideSoftInputFromWindow(mTaskDialog.getCurrentFocus().getWindowToken(), 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                //获取任务说明关键字
                                String notesString = ((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString();
                                // Notes that are empty or only blanks stop the submission here,
                                // and the dialog stays open for correction.
                                if (notesString.trim().length() < 1) {
                                    Toast.makeText(DisasterInspectCreateTaskActivity.this, "请填写任务说明", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                String edateString = ((TextView) dialogview.findViewById(R.id.textview_edate)).getText().toString();
                                // The same notes field supplies the remark sent to the server. The
                                // end date is sent exactly as the label shows it, in the "年月日"
                                // form.
                                String remarkString = ((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString();
                                //显示加载进度条与提示
                                mLoadDataProgress.showProgress("正在创建任务，请稍等");
                                // sdate is the current time at the moment OK is pressed. The reply
                                // comes back to mHandler under mCreateTaskOperate.
                                PostInterfaceData(mCreateTaskOperate, ConstantDefine.CREATEDISASTERINSPECTTASK_FUNC_URL, String.format("id=%s&sdate=%s&edate=%s&gnocoll=%s&remark=%s", CommonFunction.EncryptLoginID(), DateUtil.GetCurrentTime(), edateString, geonoCollString, remarkString));
                            }
                        });
                        ((Button) dialogview.findViewById(R.id.button_cancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //获取输入法管理器
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                //隐藏输入法
                                imm.hideSoftInputFromWindow(mTaskDialog.getCurrentFocus().getWindowToken(), 0);
                                //关闭对话对框
                                mTaskDialog.dismiss();
                            }
                        });
                        //绑定结束时间
                        TextView endDateTextView = ((TextView) dialogview.findViewById(R.id.textview_edate));
                        endDateTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                                    /**
                                     * 事件回调类
                                     */
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int month, int day) {
                                        // The picker's month is 0-based, hence month + 1. Month
                                        // and day are zero-padded so the label keeps fixed
                                        // positions. For example, month 2 and day 7 give "03月07日".
                                        String dateString = year + "年";
                                        if ((month + 1) < 10) {
                                            dateString = dateString + "0" + String.valueOf(month + 1) + "月";
                                        } else {
                                            dateString = dateString + String.valueOf(month + 1) + "月";
                                        }
                                        if (day < 10) {
                                            dateString = dateString + "0" + String.valueOf(day) + "日";
                                        } else {
                                            dateString = dateString + String.valueOf(day) + "日";
                                        }
                                        // When CompareDate returns true for the current time
                                        // against midnight of the chosen day, a warning is shown
                                        // and the label keeps its previous date.
                                        if (DateUtil.CompareDate(DateUtil.GetCurrentTime(), dateString + "00:00:00")) {
                                            Toast.makeText(DisasterInspectCreateTaskActivity.this, "任务期限不能小于或等于创建时间", Toast.LENGTH_LONG).show();
                                            return;
                                        } else {
                                            ((TextView) dialogview.findViewById(R.id.textview_edate)).setText(dateString);
                                        }
                                    }
                                };
                                //从标签中获取初始化日期
                                String dateTimeStr = ((TextView) dialogview.findViewById(R.id.textview_edate)).getText().toString();
                                // This parsing relies on the fixed label layout: the year at 0–3,
                                // '年' at 4, the month at 5–6, '月' at 7 and the day at 8–9.
                                int year = Integer.valueOf(dateTimeStr.substring(0, 4));
                                // Subtracting 1 turns the label's month back into the 0-based
                                // month that DatePickerDialog expects.
                                int month = Integer.valueOf(dateTimeStr.substring(5, 7)) - 1;
                                int day = Integer.valueOf(dateTimeStr.substring(8, 10));
                                new DatePickerDialog(DisasterInspectCreateTaskActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, listener, year, month, day).show();
                            }
                        });
                        dialogBuilder.setView(dialogview);
                        // The shown dialog is stored so the OK and Cancel handlers, which run
                        // later, can reach it.
                        mTaskDialog = dialogBuilder.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a position page clears the guard, whatever the request or result code,
        // so the row icons work again.
        mIntent = null;
    }

    /**
     * 页面销毁事件
     */
    @Override
    protected void onDestroy() {
        // These fields are released when the page closes. Handler callbacks and worker threads
        // that are still running would then see null in them.
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mDangerPointJSONArry = null;
        mDangerAdapter = null;
    }

    /**
     * The worker thread reports through mHandler with operate as the message's what. handleMessage
     * reads arg1 below zero as failure and obj as the reply text.
     */
    protected void GetInterfaceData(int operate, String url) {
        //在子线程中开启请求，得到返回消息控制UI线程
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * This works like GetInterfaceData, but it sends params as the request body of a POST.
     */
    protected void PostInterfaceData(int operate, String url, String params) {
        //在子线程中开启请求，得到返回消息控制UI线程
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, params)).start();
    }

    /******************************************************************
     * 功能描述：页面消息事件句柄
     *******************************************************************/
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // mHandler runs on the main looper, so every branch here can touch views directly. The
        // list replies chain into one another: risk points, then cut-slope points, then page
        // details.
        @Override
        public void handleMessage(Message msg) {
            //判断服务是否出错
            if (msg.arg1 < 0) {
                // A failed page request made after the first one has already built the adapter
                // steps the page index back. It also re-enables scrolling, so the same page can be
                // asked for again.
                if (msg.what == mGetDangerDetailListOperate && mDangerAdapter != null) {
                    mCurrentPageIndex = mCurrentPageIndex - 1;
                    mIsLoading = false;
                }
                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectCreateTaskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                return;
            }
            //根据不同的操作处理返回数据
            if (mGetDisasterPointListOperate == msg.what) {
                // Replies to this request only add points to the array. Distances, sorting and the
                // first page are all done in the cut-slope branch, which this branch always
                // triggers.
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectCreateTaskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    //最新GPS坐标
                    double gpsLatitude = ConstantDefine._latitude;
                    double gpsLongitude = ConstantDefine._longitude;
                    double[] gps84 = TransLoLaUtil.gcj02_To_Gps84(gpsLatitude, gpsLongitude);
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray rows = new JSONArray(jsonObject.getString("DisasterPointRows"));
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject object = rows.getJSONObject(i);
                        JSONObject detailObject = new JSONObject();
                        // Each point starts unselected with a placeholder distance. The cut-slope
                        // branch overwrites Distance once both lists are in.
                        detailObject.put("Select", false);           //选中
                        detailObject.put("GNo", object.getString("GNo"));        //编号
                        detailObject.put("RID", object.getString("RID"));       //行政区编号
                        detailObject.put("Distance", "0");       //距离
                        detailObject.put("Lo", object.getString("Lo")); //经度
                        detailObject.put("La", object.getString("La")); //纬度
                        mDangerPointJSONArry.put(detailObject);
                    }
                    // When cut-slope points are wanted, their real list is requested. Otherwise a
                    // request with fixed placeholder arguments is sent instead, so the cut-slope
                    // branch still runs to compute distances and show the list. Any rows that
                    // reply holds are appended like the others.
                    if (mDataType2.isChecked()) {
                        //请求削坡建房列表
                        GetInterfaceData(mGetCutSlopeListOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "false", mSelectRegionID, "", "", mSearchKeyText, "1", "999999"));
                    } else {
                        //请求削坡建房列表
                        GetInterfaceData(mGetCutSlopeListOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "false", "999999999999", "Soft", "Soft", "Soft", "1", "1"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            } else if (mGetCutSlopeListOperate == msg.what) {
                // This branch runs last in the list chain. Both lists are already in the array by
                // the time distances are computed.
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectCreateTaskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    //最新GPS坐标
                    double gpsLatitude = ConstantDefine._latitude;
                    double gpsLongitude = ConstantDefine._longitude;
                    double[] gps84 = TransLoLaUtil.gcj02_To_Gps84(gpsLatitude, gpsLongitude);
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONArray rows = new JSONArray(jsonObject.getString("CutSlopePointListRows"));
                    for (int i = 0; i < rows.length(); i++) {
                        JSONObject object = rows.getJSONObject(i);
                        JSONObject detailObject = new JSONObject();
                        detailObject.put("Select", false);           //选中
                        detailObject.put("GNo", object.getString("GNo"));        //编号
                        detailObject.put("RID", object.getString("RID"));       //行政区编号
                        detailObject.put("Distance", "0");       //距离
                        detailObject.put("Lo", object.getString("Lo")); //经度
                        detailObject.put("La", object.getString("La")); //纬度
                        mDangerPointJSONArry.put(detailObject);
                    }
                    //计算离当前位置的距离
                    for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                        // Distances are computed for every point in the array, including the risk
                        // points added by the previous reply.
                        JSONObject JO = mDangerPointJSONArry.getJSONObject(i);
                        double distince = 0.00;    //离当前位置的距离
                        // The distance is measured only when both converted coordinates are above
                        // zero. Otherwise every point keeps 0, so all points tie in the sort.
                        if (gps84[1] > 0 && gps84[0] > 0) {
                            distince = AMapUtils.calculateLineDistance(new LatLng(JO.getDouble("La"), JO.getDouble("Lo")), new LatLng(gps84[0], gps84[1]));
                        }
                        JO.put("Distance", distince);
                    }
                    // The array is replaced by the JsonSort result ordered on Distance. Page
                    // slices and the GNo lists sent to the server follow this new order.
                    mDangerPointJSONArry = mAppFunction.JsonSort(mDangerPointJSONArry, "Distance");
                    updateDangerPointCount();
                    // This requests details for page 1 only. The adapter is built when that reply
                    // arrives, which also clears mIsLoading.
                    refreshNotifyPointList();
                    //启动一个延时线程，延时1秒执行
                    Thread delayThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The worker thread waits one second before closing the progress
                                // indicator, so it stays up while the first page request is under
                                // way.
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    delayThread.start();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            } else if (mGetDangerDetailListOperate == msg.what) {
                try {
                    // arg1 is checked again here. This branch builds rows only from a successful
                    // reply and shows the server text otherwise.
                    if (msg.arg1 >= 0) {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        ArrayList<DangerListInfo> listContact = new ArrayList<DangerListInfo>();
                        JSONArray rows = new JSONArray(jsonObject.getString("DangerPointRows"));
                        //填充当前页数据到列表
                        for (int i = mPerPageCount * (mCurrentPageIndex - 1); i < mPerPageCount * mCurrentPageIndex && i < mDangerPointJSONArry.length(); i++) {
                            //隐患点编号
                            String geono = mDangerPointJSONArry.getJSONObject(i).getString("GNo");
                            // Rows follow the distance order of the array, not the order of the
                            // server reply. A GNo that has no detail row is skipped, so a page can
                            // hold fewer than 30 entries.
                            for (int j = 0; j < rows.length(); j++) {
                                JSONObject object = rows.getJSONObject(j);
                                if (!geono.equals(object.getString("GNo"))) continue;
                                DangerListInfo info = new DangerListInfo();
                                info.geono = geono;
                                info.name = object.getString("Name");
                                // The address is the county, town, village and group strings
                                // joined with no separator.
                                info.address = object.getString("BelongCounty") + object.getString("BelongTown") + object.getString("BelongVillage") + object.getString("GroupName");
                                info.distince = mDangerPointJSONArry.getJSONObject(i).getDouble("Distance");
                                info.lo = mDangerPointJSONArry.getJSONObject(i).getDouble("Lo");
                                info.la = mDangerPointJSONArry.getJSONObject(i).getDouble("La");
                                // New rows start unselected even if select-all marked their array
                                // entries earlier. The row icon then shows unselected while the
                                // array still counts the point.
                                info.itemselect = false;
                                listContact.add(info);
                                break;
                            }
                        }
                        RelativeLayout nodataLayout = (RelativeLayout) findViewById(R.id.frame_nodata);
                        nodataLayout.setVisibility(View.GONE);
                        //显示列表框
                        mTaskListFrame.setVisibility(View.VISIBLE);
                        // The adapter is null after a search, so the first page creates it and
                        // binds it to the list. Later pages are appended to the same list.
                        if (mDangerAdapter == null) {
                            mDangerAdapter = new DangerListInfoAdapter(listContact);
                            mListView.setAdapter(mDangerAdapter);
                        } else {
                            mDangerAdapter.addNewData(listContact);
                        }
                        //如果到底了，显示进度条隐藏，否则显示数据加载提示
                        if ((mPerPageCount * mCurrentPageIndex) >= mDangerPointJSONArry.length()) {
                            // This uses the same check as the scroll listener. Once 30*page
                            // reaches the array length, the footer says there is no more data.
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("没有更多的数据");
                        } else {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        }
                        // The title shows loaded rows over total points. For example,
                        // "风险隐患点(30/45)" after the first of two pages.
                        updateTitleCount();
                    } else {
                        Toast.makeText(DisasterInspectCreateTaskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                //加载结束
                mIsLoading = false;
                // mIsLoading is cleared even when parsing failed, so scrolling can try again. The
                // progress indicator closes one second later, if one is showing.
                if (mLoadDataProgress.isShow()) {
                    //启动一个延时线程，延时1秒执行
                    Thread delayThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    delayThread.start();
                }
            } else if (mCreateTaskOperate == msg.what) {
                // A non-empty reply counts as success and sets RESULT_OK for the caller. An empty
                // one shows the failure text instead.
                if (msg.obj.toString().trim().length() > 0) {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                } else {
                    Toast.makeText(DisasterInspectCreateTaskActivity.this, "信息提交失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                //启动一个延时线程，延时1秒执行
                Thread delayThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // In both the success and the failure case, the page closes the
                            // progress indicator and finishes one second later.
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                delayThread.start();
            }
        }
    };

    /******************************************************************
     * 功能描述：更新标题数目
     *******************************************************************/
    private void updateTitleCount() {
        // The adapter must exist before this runs. It is called only right after the detail reply
        // has built or extended the adapter.
        String titleString = "风险隐患点";
        titleString = titleString + "(" + String.valueOf(mDangerAdapter.getCount()) + "/" + String.valueOf(mDangerPointJSONArry.length()) + ")";
        mTitle.setText(titleString);
    }

    /******************************************************************
     * 功能描述：更新风险隐患点
     *******************************************************************/
    public void updateDangerPointCount() {
        // This counts selected points across the whole array, not just loaded rows. Pages not yet
        // shown still count toward the task.
        int count = 0;
        try {
            for (int i = 0; i < mDangerPointJSONArry.length(); i++) {
                JSONObject object = mDangerPointJSONArry.getJSONObject(i);
                if (object.getBoolean("Select") == true) {
                    count = count + 1;
                }
            }
            // With nothing selected, the task button is hidden and the arrow points right. Any
            // selection shows the button with the left arrow.
            if (count == 0) {
                mArrow.setBackground(getDrawable(R.drawable.right));
                mOperate.setVisibility(View.INVISIBLE);
            } else {
                mArrow.setBackground(getDrawable(R.drawable.left));
                mOperate.setVisibility(View.VISIBLE);
            }
            // The button reads "任务创建(n)", where n is the count above. For example, three selected
            // points give "任务创建(3)".
            String titleString = "任务创建";
            mOperate.setText(titleString + "(" + String.valueOf(count) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This builds the town spinner from the user's region level. For a user below town level, it
     * also builds the village spinner here, because the town listener skips those users.
     */
    private void initRegionList() {
        //市或县区域ID区域
        mTownRegionArray = new ArrayList<String>();
        // An ID ending in six zeros is above town level. Such a user gets a "全部" entry carrying
        // their own ID, followed by every sub-region.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            //填充数据从市级行政区库表
            ArrayList<String> townArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < townArray.size(); i++) {
                mTownRegionArray.add(townArray.get(i).toString() + ";");
            }
        } else if (ConstantDefine._userRegionID.endsWith("000")) {
            // An ID ending in three zeros but not six is a town. That user gets only their own
            // town.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        } else {
            // Any other ID is below town level. Its first nine characters plus "000" give the
            // parent town, which is the only town entry shown.
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0, 9) + "000;" + RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0, 9) + "000") + ";");
        }
        //绑定乡镇数组
        String[] mListTown = new String[mTownRegionArray.size()];
        for (int i = 0; i < mTownRegionArray.size(); i++) {
            mListTown[i] = mTownRegionArray.get(i).toString().split(";")[1];
        }
        //构造适配器
        ArrayAdapter<String> mListTownAdapter = new ArrayAdapter<String>(DisasterInspectCreateTaskActivity.this, android.R.layout.simple_spinner_item, mListTown);
        //设置下拉列表风格
        mListTownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        mTown.setAdapter(mListTownAdapter);
        //不是村级用户，直接退出
        if (ConstantDefine._userRegionID.endsWith("000")) return;
        //村表【空】
        mVillageRegionArray = new ArrayList<String>();
        //第一项为“全部”，编号为所属乡镇编号
        mVillageRegionArray.add(ConstantDefine._userRegionID.substring(0, 9) + "000;- 全部 -");
        //填充数据从乡镇行政区库表
        ArrayList<String> villageArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID.substring(0, 9) + "000");
        // Index 0 of the village list is "全部", so a matching sub-region at loop index i sits at
        // spinner position i + 1. If nothing matches, "全部" stays selected.
        int liSelectVillage = 0;
        for (int i = 0; i < villageArray.size(); i++) {
            mVillageRegionArray.add(villageArray.get(i).toString() + ";");
            // A sub-region entry that contains the user's full ID is taken as the user's own
            // village. The last such match wins.
            if (villageArray.get(i).toString().indexOf(ConstantDefine._userRegionID) >= 0) {
                liSelectVillage = i + 1;
            }
        }
        //绑定村数组
        String[] mListVillage = new String[mVillageRegionArray.size()];
        for (int i = 0; i < mVillageRegionArray.size(); i++) {
            mListVillage[i] = mVillageRegionArray.get(i).toString().split(";")[1];
        }
        //构造适配器
        ArrayAdapter<String> mListVillageAdapter = new ArrayAdapter<String>(DisasterInspectCreateTaskActivity.this, android.R.layout.simple_spinner_item, mListVillage);
        //设置下拉列表风格
        mListVillageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //将adapter 添加到spinner中
        mVillage.setAdapter(mListVillageAdapter);
        //设置选中状态
        mVillage.setSelection(liSelectVillage, true);
    }

    /**
     * 刷新风险隐患点详细信息内容列表
     */
    private void refreshNotifyPointList() {
        // This sends the GNo values of the current page as one ';'-joined string. The detail reply
        // then fills in only that page's rows.
        try {
            //隐患点编号集合
            String gnoColl = "";
            //当前页的隐患点编号
            for (int i = mPerPageCount * (mCurrentPageIndex - 1); i < mPerPageCount * mCurrentPageIndex && i < mDangerPointJSONArry.length(); i++) {
                // The range is clamped to the array length. For example, page 2 of 45 points sends
                // indices 30 to 44.
                String geono = mDangerPointJSONArry.getJSONObject(i).getString("GNo");
                gnoColl = gnoColl + geono + ";";
            }
            //向服务器提交获取关联风险隐患点详细信息
            PostInterfaceData(mGetDangerDetailListOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), gnoColl));
        } catch (Exception e) {
            e.printStackTrace();
            mIsLoading = false;
            if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
        }
    }

    /**
     * The adapter wraps the list passed to its constructor, and addNewData grows that same list.
     * Each row's icons open a position page, start navigation or show the selection state.
     */
    private class DangerListInfoAdapter extends BaseAdapter {
        //填充的数据
        private List<DangerListInfo> mData;

        //填充数据的构造器
        public DangerListInfoAdapter(List<DangerListInfo> list) {
            mData = list;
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
        public long getItemId(int i) {
            // The ID is the position. The list's click handler relies on this when it passes the
            // ID back to getItem.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final DangerListInfo info = mData.get(i);
            // A fresh row view is inflated on every call and the passed-in view is not reused.
            // Characters 6–7 of geono choose the icon and label: "00" to "06" map to the hazard
            // kinds named below, and any other code shows as cut-slope building.
            view = View.inflate(DisasterInspectCreateTaskActivity.this, R.layout.item_disaster_inspect_createtask, null);
            //设置隐患点类型和名称
            if (info.geono.substring(6, 8).equals("00")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype00));
                ((TextView) view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype01));
                ((TextView) view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype02));
                ((TextView) view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype03));
                ((TextView) view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype04));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype05));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.distype06));
                ((TextView) view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView) view.findViewById(R.id.imageview_distype)).setImageDrawable(getDrawable(R.drawable.cutslope));
                ((TextView) view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }
            //点击图标查看位置
            ImageView distypeIcon = (ImageView) view.findViewById(R.id.imageview_distype);
            distypeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防止过快的操作
                    if (mIntent != null) {
                        // The guard is still set from an earlier open, so this tap is refused
                        // until that page returns.
                        Toast.makeText(DisasterInspectCreateTaskActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //取消列表选择操作
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    //打开隐患点位置页面
                    try {
                        // Only code "51" at characters 6–7 opens the cut-slope position page.
                        // Every other code, including those shown with the cut-slope icon, opens
                        // the disaster position page.
                        if (info.geono.substring(6, 8).equals("51")) {
                            mIntent = new Intent(DisasterInspectCreateTaskActivity.this, CutslopePositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            // Request code 100 brings control back to onActivityResult, which
                            // clears the guard that was set just above.
                            startActivityForResult(mIntent, 100);
                        } else {
                            mIntent = new Intent(DisasterInspectCreateTaskActivity.this, DisasterPositionActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("geono", info.geono);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        }
                    } catch (Exception e) {
                        // If the launch throws, the guard is cleared so the icons are not locked.
                        mIntent = null;
                        e.printStackTrace();
                    }
                }
            });
            TextView address = (TextView) view.findViewById(R.id.textview_address);
            address.setText(info.address);
            // Distances under 1000 m are cut to whole metres, for example 850.6 gives "850m".
            // Longer ones are shown as kilometres with two decimals, for example 1534.7 gives
            // "1.53km".
            if (info.distince < 1000) {
                TextView distince = (TextView) view.findViewById(R.id.textview_distance);
                distince.setText(String.valueOf((int) info.distince) + "m");
            } else {
                Double value = info.distince / 1000;
                DecimalFormat df = new DecimalFormat("0.00");
                TextView distince = (TextView) view.findViewById(R.id.textview_distance);
                distince.setText(df.format(value) + "km");
            }
            //点击导航弹出地图
            ImageView guide = (ImageView) view.findViewById(R.id.imageview_guide);
            guide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消列表选择操作
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    //启动导航
                    double[] latlng = new double[]{info.la, info.lo};
                    // StartGuide is given the point name, then longitude, then latitude, which is
                    // element 1 and then element 0 of the pair built above.
                    mGuideToMap.StartGuide(DisasterInspectCreateTaskActivity.this, info.name, latlng[1], latlng[0]);
                }
            });
            //显示图标，已选或未选
            if (info.itemselect) {
                // The row icon reflects only itemselect on this row, not the Select key in the
                // array.
                ImageView selectIcon = (ImageView) view.findViewById(R.id.imageview_select);
                selectIcon.setImageDrawable(getDrawable(R.drawable.select));
            } else {
                ImageView selectIcon = (ImageView) view.findViewById(R.id.imageview_select);
                selectIcon.setImageDrawable(getDrawable(R.drawable.listnoselect));
            }
            return view;
        }

        public void addNewData(List<DangerListInfo> newData) {
            // New rows are appended after the existing ones, and notifyDataSetChanged redraws the
            // list with them.
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        public void removeAll() {
            // Removing from the end backwards keeps the remaining indices valid as the list
            // shrinks.
            for (int i = mData.size() - 1; i >= 0; i--) {
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 功能描述：风险隐患点列表信息类
     */
    public class DangerListInfo {
        public String geono = "";    //编号
        public String name = "";    //名称
        public String address = "";    //地址
        /**
         * This is the distance in metres from the converted GPS fix, copied from the array's
         * Distance key. It stays 0 when there was no usable fix.
         */
        public double distince = 0;     //距离
        public double lo = 0;     //经度
        public double la = 0;     //纬度
        public boolean itemselect = false;    //选择状态
    }

}
