/*
 * Lists the inspection points of one task (intent extra "tid") in two tabs, unassigned and
 * assigned, and lets a user with the matching rights assign selected points to a person, cancel
 * assignments, delete a point or run an automatic assignment. Each server call runs on its own
 * worker thread and its reply reaches mHandler, which routes on the operation code in msg.what. A
 * list reply fills mNoSignJSONArry and mAlreadySignJSONArry, adds distances and sorts them. Pages
 * of 30 rows are then detailed by a second request and appended to the adapters as the lists
 * scroll. Selection lives both in adapter items and in each JSON row's "Select" key, and the batch
 * actions read only the JSON.
 */
package app.com.getting.gt.online.activity;

import android.annotation.SuppressLint;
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

// ###########################################################
// Class：风险巡检任务分派
// Detail：风险巡检任务管理业务
// ###########################################################
public class DisasterInspectSignActivity extends AppCompatActivity {
    //JSON请求接口类型
    int mGetListOperate = 10;
    /**
     * Operation codes passed with every request. The reply comes back to mHandler with the same
     * value in msg.what, so each code must stay distinct from the others.
     */
    int mNoSignGetDetailOperate = 20;
    int mAlreadySignGetDetailOperate = 30;
    int mGetUserListOperate = 40;
    int mSignDangerPointOperate = 50;
    int mCancelSignPointOperate = 60;
    int mCancelSignSinglePointOperate = 70;
    int mDeletePointOperate = 80;
    int mAutoSignDataOperate = 90;

    //加载对话框进度
    LoadDataProgress mLoadDataProgress = null;

    /**
     * Guards the detail screens: it is set when a detail activity is started and cleared in
     * onActivityResult, so a second tap on a row icon in between only shows a busy toast.
     */
    private Intent mIntent = null;
    /**
     * Rows of the current query that have no DutyUser, each with added "Select" and "Distance"
     * keys. The adapter only ever holds the pages fetched so far; this array holds every row, and
     * the batch operations and counts are read from it.
     */
    JSONArray mNoSignJSONArry;
    JSONArray mAlreadySignJSONArry;
    /**
     * Full user list from the last user-list reply. The user search box filters from this array
     * each time, so clearing the key brings every user back.
     */
    JSONArray mSignUserJSONArray;
    ArrayList<String> mSignUserBuffer;
    NoSignListInfoAdapter mNoSignAdapter;
    AlreadySignListInfoAdapter mAlreadySignAdapter;
    SignUserListInfoAdapter mSignUserAdapter;
    int mNoSignTotalPageCount = 0;
    /**
     * Page indexes start at 1; page n covers JSON rows (n - 1) * mPerPageCount up to n *
     * mPerPageCount - 1. Each new query or reload resets both to 1 before the list request is
     * sent.
     */
    int mNoSignCurrentPageIndex = 0;
    int mAlreadySignTotalPageCount = 0;
    int mAlreadySignCurrentPageIndex = 0;
    /**
     * Rows per detail request. With 30 and 45 unassigned rows, page 1 asks for rows 0 to 29 and
     * page 2 for rows 30 to 44.
     */
    int mPerPageCount = 30;
    Boolean mIsLoading = true;
    /**
     * True while a detail request for that tab is outstanding. refreshNotifyPointList sets it, and
     * both the detail reply and the error branch of mHandler clear it; the scroll listeners
     * request no new page while it is set.
     */
    Boolean mNoSignDetailLoading = false;
    Boolean mAlreadySignDetailLoading = false;
    ListView mAlreadySignListView = null;
    ListView mNoSignListView = null;
    AppFunction mAppFunction = new AppFunction(this);  //系统函数实例化
    GuideToMap mGuideToMap = new GuideToMap();  //地图导航实例化
    String mSelectTaskID = "";
    /**
     * Set by each list reply when its "AutoSignCode" is 1 and the user has the link-assignment
     * right; the auto-assign button is only shown when this is true.
     */
    Boolean mIsDisplayAutoSign = false;
    /**
     * Region used in the list and user-list requests. Lookups take the first 12 characters of a
     * region entry, and assignment requires exactly 12 characters not ending in "000".
     */
    String mSelectRegionID = "" ;
    String mSearchKeyText = "" ;
    String mStatusText = "";
    String mSignUserName = "";
    String mSignRealName = "";
    String mSignMobile = "";
    String mPID = "";
    /**
     * Holds either a ";"-joined list of row IDs for batch assign or cancel, or one row ID for a
     * single cancel or delete; the single-row reply branches compare IDs against it.
     */
    String mSelectPIDColl = "";
    /**
     * True when the working region does not end in "000". It decides whether the unassigned tab
     * allows selection and whether the user list is fetched.
     */
    Boolean mIsSearchVillage = false ;

    //标题附属控件
    RelativeLayout mAlreadySignFrame;
    RelativeLayout mNoSignFrame;
    RelativeLayout mSignLayout;

    //标题变更
    TextView mTitle;
    TextView mAlreadySignTitle;
    TextView mNoSignTitle;
    ImageView mAlreadySignLine;
    ImageView mNoSignLine;
    Button mNoSignArrow;
    Button mNoSignOperate;
    Button mAutoSign;
    Button mAlreadySignArrow;
    Button mAlreadySignOperate;

    //巡检任务标签
    public static enum SIGNTAB {NOSIGN, ALREADYSIGN};

    //上拉拉取数据
    ProgressBar mNoSignFootProgressBar;
    /**
     * Footer row of the unassigned list; it shows a spinner while more pages remain and a "no more
     * data" text once the last page is in.
     */
    TextView mNoSignFootTextView;

    ProgressBar mAlreadySignFootProgressBar;
    TextView mAlreadySignFootTextView;

    //查询条件搜索
    Button mSearch;
    EditText mSearchKey;
    Spinner mTown;
    Spinner mVillage;
    /**
     * Entries are "ID;name;" strings. The spinners show the second field, and the search lookup
     * finds an entry by ";name;" and takes its first 12 characters as the ID.
     */
    ArrayList<String> mTownRegionArray;
    ArrayList<String> mVillageRegionArray;

    //菜单参数设置
    RelativeLayout mSelectOperate;
    /**
     * Pop-up menu with three selection actions: mark loaded rows, clear every row, mark every row
     * of the query.
     */
    RelativeLayout mListAllSelect;
    RelativeLayout mNoAllSelect;
    RelativeLayout mDataAllSelect;
    ImageView mListSelectMenu;

    //分派人员选择
    RelativeLayout mSignUserFrame;
    ListView mSignUserListView;
    Button mSignCancel;
    Button mSignOK;

    //页面初始化
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds all views, wires the listeners, builds the region spinners and finally sends the
        // first list request for the user's own region; everything else is driven by that
        // request's reply.
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_sign);

        //竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //进度条
        mLoadDataProgress = new LoadDataProgress(this, DisasterInspectSignActivity.this);
        // The progress dialog stays up until the list reply path closes it, either at once on
        // failure or two seconds after a good reply.
        mLoadDataProgress.showProgress();

        //标题变更控件
        mTitle = (TextView) findViewById(R.id.textview_title);
        mAlreadySignFrame = (RelativeLayout) findViewById(R.id.frame_alreadysignlist);
        mNoSignFrame = (RelativeLayout) findViewById(R.id.frame_nosignlist);
        mAlreadySignListView = (ListView) findViewById(R.id.listview_alreadysignlist);
        mNoSignListView = (ListView) findViewById(R.id.listview_nosignlist);

        //查询条件控件
        mSearch = (Button) findViewById(R.id.button_search);
        mSearchKey = (EditText) findViewById(R.id.edittext_searchkey);
        mTown = (Spinner) findViewById(R.id.spinner_town);
        mVillage = (Spinner) findViewById(R.id.spinner_village);

        //状态标签控件
        mSignLayout = (RelativeLayout) findViewById(R.id.frame_sign);
        mAlreadySignTitle = (TextView) findViewById(R.id.textview_alreadysign);
        mNoSignTitle = (TextView) findViewById(R.id.textview_nosign);
        mAlreadySignLine = (ImageView) findViewById(R.id.imageview_alreadysign);
        mNoSignLine = (ImageView) findViewById(R.id.imageview_nosign);
        mNoSignArrow = (Button) findViewById(R.id.button_nosignarrow);
        mNoSignOperate = (Button) findViewById(R.id.button_nosignoperate);
        mAutoSign = (Button) findViewById(R.id.button_autosign);
        mAlreadySignArrow = (Button) findViewById(R.id.button_alreadysignarrow);
        mAlreadySignOperate = (Button) findViewById(R.id.button_alreadysignoperate);

        //未签收上拉拉取数据
        View footView1 = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // Each list gets its own inflated footer. Footers count in ListView.getCount, which the
        // scroll listeners use to detect that the footer, and so the end, is visible.
        mNoSignFootProgressBar = (ProgressBar) footView1.findViewById(R.id.listview_footview_progressBar);
        mNoSignFootTextView = (TextView) footView1.findViewById(R.id.listview_footview_textview);
        //添加脚注
        mNoSignListView.addFooterView(footView1);

        //已签收上拉拉取数据
        View footView2 = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mAlreadySignFootProgressBar = (ProgressBar) footView2.findViewById(R.id.listview_footview_progressBar);
        mAlreadySignFootTextView = (TextView) footView2.findViewById(R.id.listview_footview_textview);
        //添加脚注
        mAlreadySignListView.addFooterView(footView2);

        //菜单参数控件
        mSelectOperate = (RelativeLayout) findViewById(R.id.frame_selectoperate);
        mListAllSelect = (RelativeLayout) findViewById(R.id.frame_listallselect);
        mNoAllSelect = (RelativeLayout) findViewById(R.id.frame_noallselect);
        mDataAllSelect = (RelativeLayout) findViewById(R.id.frame_dataallselect);
        mListSelectMenu = (ImageView) findViewById(R.id.imageview_listselect);

        //分派人员控件
        mSignUserFrame = (RelativeLayout) findViewById(R.id.frame_signuser);
        mSignUserListView = (ListView) findViewById(R.id.listview_signuserlist);
        mSignCancel = (Button) findViewById(R.id.button_signcancel);
        mSignOK = (Button) findViewById(R.id.button_signok);

        //获取参数
        mSelectTaskID = getIntent().getStringExtra("tid");

        //关联分派按钮隐藏
        mAutoSign.setVisibility(View.INVISIBLE);

        //行政区不是乡镇级及以上时按村查询
        if(ConstantDefine._userRegionID.endsWith("000")) {
            // A user region ending in "000" starts in town mode; any other region starts in
            // village mode, where points can be selected and assigned.
            mIsSearchVillage = false;
        } else {
            mIsSearchVillage = true;
        }

        //没有分派权限或不是按村查询时隐藏菜单
        if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派) && !UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_撤销分派) || mIsSearchVillage == false) {
            // && binds tighter than ||, so the menu is hidden when the user has neither the assign
            // nor the cancel right, or when not in village mode.
            mListSelectMenu.setVisibility(View.GONE);
        }

        //初始化查询区域控件
        initRegionList();

        //关闭
        Button closeButton = (Button) findViewById(R.id.button_close);
        // The close button and the back key share this handler.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While the user picker is open, close acts as its cancel button, so the spinners
                // are unlocked and the picker hidden instead of leaving the screen.
                if(mSignUserFrame.getVisibility() == View.VISIBLE) {
                    mSignCancel.callOnClick(); //签收取消
                } else {
                    DisasterInspectSignActivity.this.finish();
                }
            }
        });

        //未签收标签切换
        mNoSignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tab clicks only switch visible frames and menu state; no data is reloaded.
                signTabClick(SIGNTAB.NOSIGN);
            }
        });

        //已签收标签切换
        mAlreadySignTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signTabClick(SIGNTAB.ALREADYSIGN);
            }
        });

        //查询条件
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden through the window token, so this works whichever view
                // has focus.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);

                // The menu is hidden with GONE here, not INVISIBLE.
                mLoadDataProgress.showProgress("正在查询数据，请稍候");
                mSelectOperate.setVisibility(View.GONE);

                try {
                    mIsLoading = true;
                    mSelectRegionID = "";
                    // This copy of the key is kept in a field, but the list reply filters on the
                    // edit box text as it is when the reply arrives.
                    mSearchKeyText = mSearchKey.getText().toString();
                    String selectItem = "";
                    // The village spinner is tried first. Its "- 全部 -" entry is stored without a
                    // trailing ";", so it never matches ";- 全部 -;" and the town's ID is used
                    // instead.
                    for(int i = 0; i < mVillageRegionArray.size(); i++) {
                        selectItem = mVillageRegionArray.get(i).toString();
                        if(selectItem.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                            // The region ID is the first 12 characters of the matching entry;
                            // shorter entries would make substring throw and end up in the catch
                            // below.
                            mSelectRegionID = selectItem.substring(0,12);
                            break;
                        }
                    }
                    // Falls back to the town spinner when no village entry matched, which gives a
                    // town-level region and so leaves village mode.
                    if(mSelectRegionID.length() < 1) {
                        for(int i = 0; i < mTownRegionArray.size(); i++) {
                            selectItem = mTownRegionArray.get(i).toString();
                            if(selectItem.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                                mSelectRegionID = selectItem.substring(0,12);
                                break;
                            }
                        }
                    }

                    //区域大于0并且区域不是到镇的时候行政区列表有效
                    if(mSelectRegionID.length() < 0 || mSelectRegionID.endsWith("000")) {
                        // A region ending in "000" turns village mode off, which hides row
                        // selection in the unassigned tab and skips the user-list request.
                        mIsSearchVillage = false;
                    } else {
                        mIsSearchVillage = true;
                    }

                    // Both page indexes go back to 1 before the request, because the detail
                    // replies slice the JSON arrays using these indexes.
                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    // The list request passes the login token, task ID and region, four empty
                    // filters, and page 1 with size 999999, so the whole task comes back in one
                    // reply and paging is done locally.
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTaskID, mSelectRegionID, "", "", "", "", "1", "999999"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                }
            }
        });

        //回车键搜索
        mSearchKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Send, Done, Go, and a hardware Enter key-down all run the same search as the
                // button.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    mSearch.callOnClick();
                }
                // Returning false leaves the editor action to the default handling as well.
                return false;
            }
        });

        //未签收展开/隐藏
        mNoSignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow toggles the assign button; the auto-assign button only appears with it
                // when the last list reply enabled it.
                if(mNoSignOperate.getVisibility() == View.VISIBLE) {
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mAutoSign.setVisibility(View.INVISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                } else {
                    mNoSignOperate.setVisibility(View.VISIBLE);
                    if (mIsDisplayAutoSign)
                        mAutoSign.setVisibility(View.VISIBLE);
                    mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        //已签收展开/隐藏
        mAlreadySignArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same toggle for the cancel-assignment button in the assigned tab.
                if(mAlreadySignOperate.getVisibility() == View.VISIBLE) {
                    mAlreadySignOperate.setVisibility(View.INVISIBLE);
                    mAlreadySignArrow.setBackground(getDrawable(R.drawable.right));
                } else {
                    mAlreadySignOperate.setVisibility(View.VISIBLE);
                    mAlreadySignArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });

        //数据区操作
        mListSelectMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu only opens while the user picker is closed, so menu actions cannot
                // change the selection behind an open picker.
                if(mSelectOperate.getVisibility() == View.INVISIBLE) {

                    if(mSignUserFrame.getVisibility() != View.VISIBLE) {
                        mSelectOperate.setVisibility(View.VISIBLE);
                    }

                } else {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }
        });

        //全选点
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "全选点" marks only the rows already loaded into the adapter, on the UI thread.
                // Rows on pages not yet fetched keep their Select value.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        try {
                            int i;
                            if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                // This loop finds each adapter row's JSON entry by ID. If no page
                                // has loaded yet, the
                                // adapter is null and the exception is swallowed by the catch
                                // below.
                                for(i = 0; i < mNoSignAdapter.getCount(); i++) {
                                    ((NoSignListInfo)mNoSignAdapter.getItem(i)).itemselect = true;
                                    ((NoSignListInfo)mNoSignAdapter.getItem(i)).singleselect = false;
                                    // The string "true" is stored here, while other paths store
                                    // booleans; JSONObject.getBoolean accepts both forms, so the
                                    // counts and batch loops read either.
                                    setJSONSelect(mNoSignJSONArry, ((NoSignListInfo)mNoSignAdapter.getItem(i)).id, "true");
                                }

                                // Already running on the UI thread, runOnUiThread runs this block
                                // at once, so the count and button state are refreshed before the
                                // menu is hidden.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            updateNoSignCount();
                                            mNoSignAdapter.notifyDataSetChanged();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });


                            } else {
                                for(i = 0; i < mAlreadySignAdapter.getCount(); i++) {
                                    ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).itemselect = true;
                                    ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).singleselect = false;
                                    setJSONSelect(mAlreadySignJSONArry, ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).id, "true");
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            updateAlreadySignCount();
                                            mAlreadySignAdapter.notifyDataSetChanged();
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });


                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                );

                // The menu closes once the loaded rows are marked.
                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //全部不选
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing works on two levels: the loaded adapter rows and every JSON row,
                // including pages not yet fetched, so the count drops to zero.
                runOnUiThread(new Runnable(){
                               @Override
                               public void run() {
                                   try {
                                       int i;
                                       if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                           for(i = 0; i < mNoSignAdapter.getCount(); i++) {
                                               ((NoSignListInfo)mNoSignAdapter.getItem(i)).itemselect = false;
                                               ((NoSignListInfo)mNoSignAdapter.getItem(i)).singleselect = false;
                                           }
                                           // getJSONObject throws if the array is null, which
                                           // happens before the first list reply; the catch below
                                           // then ends the action.
                                           for(i = 0; i < mNoSignJSONArry.length(); i++) {
                                               mNoSignJSONArry.getJSONObject(i).put("Select", "false");
                                           }

                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       updateNoSignCount();
                                                       mNoSignAdapter.notifyDataSetChanged();
                                                   } catch (Exception ex) {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           });


                                       } else {
                                           for(i = 0; i < mAlreadySignAdapter.getCount(); i++) {
                                               ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).itemselect = false;
                                               ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).singleselect = false;
                                           }
                                           for(i = 0; i < mAlreadySignJSONArry.length(); i++) {
                                               // The string "false" is stored; getBoolean reads it
                                               // as false.
                                               mAlreadySignJSONArry.getJSONObject(i).put("Select", "false");
                                           }

                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       updateAlreadySignCount();
                                                       mAlreadySignAdapter.notifyDataSetChanged();
                                                   } catch (Exception ex) {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           });


                                       }
                                   } catch (Exception ex) {
                                       ex.printStackTrace();
                                   }
                               }
                           }
                );

                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //全部选择
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //全部选中
                runOnUiThread(new Runnable(){
                               @Override
                               public void run() {
                                   try {
                                       int i;
                                       if(mNoSignFrame.getVisibility() == View.VISIBLE) {
                                           for(i = 0; i < mNoSignAdapter.getCount(); i++) {
                                               ((NoSignListInfo)mNoSignAdapter.getItem(i)).itemselect = true;
                                               ((NoSignListInfo)mNoSignAdapter.getItem(i)).singleselect = false;
                                           }
                                           // Unlike the loaded-rows action, this marks every JSON
                                           // row of the query, so the button count covers rows not
                                           // yet shown, and pages fetched later arrive selected
                                           // because the detail reply copies "Select" into each
                                           // row.
                                           for(i = 0; i < mNoSignJSONArry.length(); i++) {
                                               mNoSignJSONArry.getJSONObject(i).put("Select", "true");
                                           }

                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       updateNoSignCount();
                                                       mNoSignAdapter.notifyDataSetChanged();
                                                   } catch (Exception ex) {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           });


                                       } else {
                                           for(i = 0; i < mAlreadySignAdapter.getCount(); i++) {
                                               ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).itemselect = true;
                                               ((AlreadySignListInfo)mAlreadySignAdapter.getItem(i)).singleselect = false;
                                           }
                                           for(i = 0; i < mAlreadySignJSONArry.length(); i++) {
                                               // Every assigned row is marked, so a batch cancel
                                               // then covers the whole query, loaded or not.
                                               mAlreadySignJSONArry.getJSONObject(i).put("Select", "true");
                                           }

                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   try {
                                                       updateAlreadySignCount();
                                                       mAlreadySignAdapter.notifyDataSetChanged();
                                                   } catch (Exception ex) {
                                                       ex.printStackTrace();
                                                   }
                                               }
                                           });
                                       }
                                   } catch (Exception ex) {
                                       ex.printStackTrace();
                                   }
                               }
                           }
                );

                mSelectOperate.setVisibility(View.INVISIBLE);
            }
        });

        //未签收选择
        mNoSignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //判断是否有区县级权限
                if(!mIsSearchVillage || !UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派)) {
                    // Row clicks in the unassigned tab do nothing outside village mode or without
                    // the assign right, matching the hidden select icon in getView.
                    return;
                }

                // The footer row reports an id of -1 through the list's header/footer wrapper, so
                // this check ignores taps on it.
                if(l < 0) {
                    return;
                }

                try {
                    // Adapter ids are positions, so the id doubles as the index into the adapter
                    // list.
                    NoSignListInfo info = (NoSignListInfo) mNoSignAdapter.getItem((int) l);
                    info.singleselect = false;
                    // A row tap always leaves the two-tap delete state and flips the normal
                    // selection.
                    info.itemselect = !info.itemselect;

                    //更新数据对象中的数据
                    for (int j = 0; j < mNoSignJSONArry.length(); j++) {
                        // The JSON row is found by "ID"; only the first match is updated.
                        if (mNoSignJSONArry.getJSONObject(j).getString("ID").equals(info.id)) {
                            // A boolean is stored here, so the count that follows sees the change
                            // for this row.
                            mNoSignJSONArry.getJSONObject(j).put("Select", info.itemselect);
                            break;
                        }
                    }

                    mNoSignAdapter.notifyDataSetChanged();
                    //统计数据
                    updateNoSignCount();
                } catch (Exception ex) {
                    mIntent = null;
                    ex.printStackTrace();
                }
            }
        });

        //已签收选择
        mAlreadySignListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //判断是否有区县级权限
                if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_撤销分派)) {
                    return;
                }

                if(l < 0) {
                    return;
                }
                try {
                    // Same toggle as in the unassigned tab, gated only by the cancel right.
                    AlreadySignListInfo info = (AlreadySignListInfo) mAlreadySignAdapter.getItem((int) l);
                    info.singleselect = false;
                    info.itemselect = !info.itemselect;

                    //更新数据对象中的数据
                    for (int j = 0; j < mAlreadySignJSONArry.length(); j++) {
                        if (mAlreadySignJSONArry.getJSONObject(j).getString("ID").equals(info.id)) {
                            mAlreadySignJSONArry.getJSONObject(j).put("Select", info.itemselect);
                            break;
                        }
                    }

                    mAlreadySignAdapter.notifyDataSetChanged();
                    //统计数据
                    updateAlreadySignCount();
                } catch (Exception ex) {
                    mIntent = null;
                    ex.printStackTrace();
                }
            }
        });

        //乡镇区域控件选择
        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                //判断如果是行政区用户则内容固定
                if(!ConstantDefine._userRegionID.endsWith("000")) {
                    return;
                }

                // The village list is rebuilt each time a town is chosen. Spinner also reports its
                // initial selection, so for town-level users this fills the village list at
                // startup.
                String searchRegionID = "";
                String selectItem = "";
                for(int i = 0; i < mTownRegionArray.size(); i++) {
                    selectItem = mTownRegionArray.get(i).toString();
                    if(selectItem.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        searchRegionID = selectItem.substring(0,12);
                        break;
                    }
                }

                //区县列表
                mVillageRegionArray = new ArrayList<String>();
                // The first village entry repeats the town ID with the "- 全部 -" label and no
                // trailing ";", which the search lookup treats as no village chosen.
                mVillageRegionArray.add(searchRegionID + ";- 全部 -");
                // A town entry ending in "000000" gets no sub-regions, leaving only the "- 全部 -"
                // village entry.
                if(!searchRegionID.endsWith("000000")) {
                    ArrayList<String> lst = RegionOperate.getSubRegionList(searchRegionID);
                    for (int i = 0; i < lst.size(); i++) {
                        mVillageRegionArray.add(lst.get(i).toString() + ";");
                    }
                }
                String[] villageRegionItem = new String[mVillageRegionArray.size()];
                for(int i = 0; i < mVillageRegionArray.size(); i++) {
                    // split(";")[1] picks the display name; entries need at least one ";" or this
                    // throws.
                    villageRegionItem[i] = mVillageRegionArray.get(i).toString().split(";")[1];
                }

                //Spinner适配器
                ArrayAdapter<String> adapVillage= new ArrayAdapter<String>(DisasterInspectSignActivity.this, android.R.layout.simple_spinner_item, villageRegionItem);
                //设置样式
                adapVillage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                //加载适配器
                mVillage.setAdapter(adapVillage);
            }
            public void onNothingSelected(AdapterView<?> arg0){}
        });

        //未签收列表拉取数据
        mNoSignListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Paging only runs when scrolling stops. With 30 rows per page, page index 2 and
                // 45 rows, 30 * 2 = 60 >= 45, so no further page is fetched.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //加载完毕
                    if (mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                        return;
                    }

                    //滚动条到底部
                    if (!mNoSignDetailLoading && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        //加载下一页
                        mNoSignCurrentPageIndex++;
                        // The index is raised before the request, because the detail reply uses
                        // the current index to pick the rows it fills. No further page is
                        // requested until that reply arrives.
                        refreshNotifyPointList(REFRESHTYPE.NOSIGN);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2){
            }
        });

        //已签收列表拉取数据
        mAlreadySignListView.setOnScrollListener(new AbsListView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Same paging rule for the assigned tab, with its own page index and loading flag.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    //加载完毕
                    if (mPerPageCount * mAlreadySignCurrentPageIndex >= mAlreadySignJSONArry.length()) {
                        return;
                    }

                    //滚动条到底部
                    if (!mAlreadySignDetailLoading && absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                        //加载下一页
                        mAlreadySignCurrentPageIndex++;
                        refreshNotifyPointList(REFRESHTYPE.ALREADYSIGN);
                    }
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2){
            }
        });

        //点击分派
        mNoSignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Assignment needs a 12-character region that does not end in "000", that is, a
                // village chosen in the search.
                if(mSelectRegionID.length() != 12 || mSelectRegionID.endsWith("000")) {
                    Toast.makeText(DisasterInspectSignActivity.this, "行政区查询条件选择必须选择村", Toast.LENGTH_SHORT).show();
                    return;
                }

                mSelectOperate.setVisibility(View.INVISIBLE);
                // The menu closes before the right check, so it is hidden even when the action is
                // refused.
                if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派)) {
                    return;
                }

                try {
                    String selectCollection = "";
                    int selectCount = 0;
                    JSONObject dataJSON;
                    // Collects the "ID" of every JSON row with "Select" true, loaded or not. With
                    // rows A and B selected the result is "A;B;" and the count is 2.
                    for (int i = 0; i < mNoSignJSONArry.length(); i++) {
                        dataJSON = mNoSignJSONArry.getJSONObject(i);
                        if (dataJSON.getBoolean("Select") != true) {
                            continue;
                        }

                        selectCollection += dataJSON.getString("ID") + ";";
                        selectCount++;
                    }

                    if(selectCount < 1) {
                        Toast.makeText(DisasterInspectSignActivity.this, "请选择需要风险巡检的数据点", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The collection is kept for the send step after a user is picked in the
                    // picker.
                    mSelectPIDColl = selectCollection;

                    //区域选择列表不能选择
                    mTown.setEnabled(false);
                    // Both region spinners stay locked while the picker is open, so the region
                    // cannot change between choosing points and sending; cancel and a good reply
                    // unlock them.
                    mVillage.setEnabled(false);

                    //模拟点击事件触发查询
                    EditText editText = (EditText) DisasterInspectSignActivity.this.findViewById(R.id.edittext_signusersearchkey);
                    //数据清理
                    editText.setText("");
                    // Clearing the user search key and firing the search icon rebuilds the picker
                    // list from the full user array, dropping any earlier filter or pick.
                    ImageView imageView = (ImageView) DisasterInspectSignActivity.this.findViewById(R.id.imageview_searchsignuser);
                    imageView.callOnClick();

                    //显示人员列表窗口
                    mSignUserFrame.setVisibility(View.VISIBLE);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //点击撤销分派
        mAlreadySignOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling assignments needs its own right, independent of the assign right.
                if(!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_撤销分派)) {
                    return;
                }

                try {
                    String selectCollection = "";
                    int selectCount = 0;
                    JSONObject dataJSON;
                    // Same collection over every assigned JSON row with "Select" true, giving
                    // "ID;ID;".
                    for (int i = 0; i < mAlreadySignJSONArry.length(); i++) {
                        dataJSON = mAlreadySignJSONArry.getJSONObject(i);
                        if (dataJSON.getBoolean("Select") != true) {
                            continue;
                        }

                        selectCollection += dataJSON.getString("ID") + ";";
                        selectCount++;
                    }

                    if(selectCount < 1) {
                        Toast.makeText(DisasterInspectSignActivity.this, "请选择需要撤销的数据点", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    mSelectPIDColl = selectCollection;

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any JSON failure leaves without showing the dialog.
                    return;
                }

                // The confirm action sits in the negative button slot and the positive button only
                // closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectSignActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("请确认执行撤销分派操作");
                builder.setMessage("【撤销】撤销已选择分派的数据。\n【取消】取消本次操作.");

                //确定按钮
                builder.setNegativeButton("撤销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress text is set before showing; it stays up until a reply
                        // closes it or, on success, until the reload's reply closes it.
                        mLoadDataProgress.setmDisplayText("正在撤销分派，请稍候");
                        mLoadDataProgress.showProgress();

                        //批量撤销分派
                        new Thread() {
                            public void run() {
                                super.run();

                                try {
                                    // The worker waits one second before posting; the wait runs
                                    // off the UI thread.
                                    Thread.sleep(1000);
                                    // Sends the ";"-joined ID collection with the login token; the
                                    // reply arrives as the batch-cancel code and reloads the lists
                                    // on "1".
                                    PostInterfaceData(mCancelSignPointOperate, ConstantDefine.CANCELSIGNDISASTERINSPECTPOINT_FUNC_URL, String.format("id=%s&pidcoll=%s", CommonFunction.EncryptLoginID(), mSelectPIDColl));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    //关闭进度条
                                    if(mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        }.start();
                    }
                });

                //取消按钮
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                //显示框
                builder.show();
            }
        });

        //查询分派人员接收键盘事件
        EditText searchUserKey = (EditText) findViewById(R.id.edittext_signusersearchkey);
        // Enter or an editor action in the user search box runs the same filter as the search
        // icon.
        searchUserKey.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && KeyEvent.ACTION_DOWN == event.getAction())) {
                    ImageView imageView = (ImageView) DisasterInspectSignActivity.this.findViewById(R.id.imageview_searchsignuser);
                    imageView.callOnClick();
                }
                return false;
            }
        });

        //分派人员查询
        ImageView searchSignUserImage = (ImageView) findViewById(R.id.imageview_searchsignuser);
        searchSignUserImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilds the picker list from the full user array. An empty key keeps every
                // user; otherwise a user stays if the key occurs anywhere in the user name, real
                // name, unit, region name or mobile.
                try {
                    EditText editText = (EditText) DisasterInspectSignActivity.this.findViewById(R.id.edittext_signusersearchkey);

                    String searchKeyText = editText.getText().toString().trim();

                    ArrayList<SignUserListInfo> lst = new ArrayList<SignUserListInfo>();

                    for(int i = 0; i < mSignUserJSONArray.length(); i++) {
                        JSONObject jObject = mSignUserJSONArray.getJSONObject(i);
                        //查询条件符合时加入列表
                        if(searchKeyText.length() < 1 || jObject.getString("User").indexOf(searchKeyText) >= 0 || jObject.getString("UName").indexOf(searchKeyText) >= 0  || jObject.getString("Unit").indexOf(searchKeyText) >= 0 || jObject.getString("RName").indexOf(searchKeyText) >= 0 || jObject.getString("Mobile").indexOf(searchKeyText) >= 0) {
                            // Each rebuilt row starts unselected, so a new search drops the
                            // earlier pick.
                            SignUserListInfo info = new SignUserListInfo();
                            info.count = 0;
                            info.select = false;
                            info.uid = jObject.getString("User");
                            info.name = jObject.getString("UName");
                            info.unit = jObject.getString("Unit");
                            info.region = jObject.getString("RName");
                            info.mobile = jObject.getString("Mobile");
                            lst.add(info);
                        }
                    }

                    //数据显示
                    mSignUserAdapter = new SignUserListInfoAdapter(lst);
                    //添加并且显示
                    mSignUserListView.setAdapter(mSignUserAdapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),0);
            }
        });

        //分派人员点击
        mSignUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works like a radio group: the tapped row, found by its id which equals its
                // position, becomes selected and every other row is cleared.
                for(int i= 0; i < mSignUserAdapter.getCount(); i++) {
                    SignUserListInfo info = (SignUserListInfo)mSignUserAdapter.getItem(i);
                    if(i == (int)id) {
                        info.select = true;
                    } else {
                        info.select = false;
                    }
                }
                mSignUserAdapter.notifyDataSetChanged();
            }
        });

        //关联分派
        mAutoSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The auto-assign action sends only the task ID; the server decides the
                // assignments and a reply of "1" reloads the lists.
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectSignActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("请确认执行关联分派操作");
                builder.setMessage("【分派】关联分派，按数据关联自动分派任务。\n【取消】取消本次操作.");

                //确定按钮
                builder.setNegativeButton("分派", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLoadDataProgress.setmDisplayText("正在关联分派，请稍候");
                        mLoadDataProgress.showProgress();

                        //关联分派
                        new Thread() {
                            public void run() {
                                super.run();

                                try {
                                    Thread.sleep(1000);
                                    // The post body carries the login token and task ID.
                                    PostInterfaceData(mAutoSignDataOperate, ConstantDefine.AUTOSIGNDISASTERINSPECT_FUNC_URL, String.format("id=%s&tid=%s", CommonFunction.EncryptLoginID(), mSelectTaskID));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    //关闭进度条
                                    if(mLoadDataProgress.isShow()) {
                                        mLoadDataProgress.closeProgress();
                                    }
                                }
                            }
                        }.start();
                    }
                });

                //取消按钮
                builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                //显示框
                builder.show();
            }
        });

        //人员OK
        mSignOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String useruid = "";
                String username = "";
                String mobile = "";
                // Takes the first selected user; with the radio-style picking there is at most
                // one.
                for(int i = 0; i < mSignUserAdapter.getCount(); i++) {
                    if(((SignUserListInfo)mSignUserAdapter.getItem(i)).select){
                        useruid = ((SignUserListInfo)mSignUserAdapter.getItem(i)).uid;
                        username = ((SignUserListInfo)mSignUserAdapter.getItem(i)).name;
                        mobile = ((SignUserListInfo)mSignUserAdapter.getItem(i)).mobile;
                        break;
                    }
                }

                //校验
                if(useruid.length() > 0) {
                    // A user with an empty ID counts as no choice, and the toast is shown instead.
                    SignNotifyUser(useruid, username, mobile, mSelectPIDColl);
                } else {
                    Toast.makeText(DisasterInspectSignActivity.this, "请选择分派用户", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //人员选择取消
        mSignCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //区域选择列表有效
                mTown.setEnabled(true);
                // Cancel unlocks the region spinners that were locked when the picker opened.
                mVillage.setEnabled(true);
                //关闭人员选择
                mSignUserFrame.setVisibility(View.INVISIBLE);
            }
        });

        //查询数据
        mNoSignCurrentPageIndex = 1;
        mAlreadySignCurrentPageIndex = 1;
        // The first query uses the user's own region, while the spinners only steer later
        // searches.
        mSelectRegionID = ConstantDefine._userRegionID;
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTaskID, mSelectRegionID, "", "", "", "", "1", "999999"));
    }

    /**
     * Only clears the open-detail guard so another detail screen can be opened; the result itself
     * is not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;
    }

    //销毁实例函数
    @Override
    protected void onDestroy() {
        // Drops the references to helpers, data arrays and adapters when the screen is destroyed.
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;

        mNoSignJSONArry = null;
        mAlreadySignJSONArry = null;
        mSignUserJSONArray = null;
        mSignUserBuffer = null;
        mNoSignAdapter = null;
        mAlreadySignAdapter = null;
    }

    //返回键盘控制
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through the close button, so it also closes the user picker first
        // when it is open.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Button closeButton = (Button) findViewById(R.id.button_close);
            closeButton.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    //分派任务给选中用户
    private void SignNotifyUser(String user, String name, String mobile, String pidcoll) {
        // The chosen user and collection are kept in fields for the worker thread that builds the
        // post body.
        mSignUserName = user;
        mSignRealName = name;
        mSignMobile = mobile;
        mSelectPIDColl = pidcoll;

        mLoadDataProgress.setmDisplayText("正在分派风险巡检任务，请稍候");
        mLoadDataProgress.showProgress();

        //批量分派
        new Thread() {
            public void run() {
                super.run();

                try {
                    Thread.sleep(1000);
                    // Sends the login token, chosen user name and ";"-joined ID collection; the
                    // reply arrives as the assign code.
                    PostInterfaceData(mSignDangerPointOperate, ConstantDefine.SIGNDISASTERINSPECT_FUNC_URL, String.format("id=%s&user=%s&pidcoll=%s", CommonFunction.EncryptLoginID(), mSignUserName, mSelectPIDColl));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mLoadDataProgress.closeProgress();
                }
            }
        }.start();
    }

    //数据处理
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler runs on the main looper, so every reply branch may touch views directly. A
        // negative arg1 marks a failed request for any code and is handled before the code is
        // looked at.
        @Override
        public void handleMessage(Message msg) {
            if(msg.arg1 < 0) {
                // On failure the loading flag of a detail request is cleared, so scrolling can ask
                // for that page again.
                if(mNoSignGetDetailOperate == msg.what) {
                    mNoSignDetailLoading = false;
                } else if(mAlreadySignGetDetailOperate == msg.what) {
                    mAlreadySignDetailLoading = false;
                }
                //关闭进度条
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                // msg.obj carries the error text shown to the user.
                Toast.makeText(DisasterInspectSignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if(mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectSignActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }

                    // A new list reply empties both adapters and replaces both JSON arrays, so
                    // nothing from the previous query survives.
                    if(mNoSignAdapter != null) {
                        mNoSignAdapter.removeAll();
                    }
                    if(mAlreadySignAdapter != null) {
                        mAlreadySignAdapter.removeAll();
                    }
                    mNoSignJSONArry = new JSONArray();
                    mAlreadySignJSONArry = new JSONArray();

                    // The current position is converted to GPS84; gps[0] is used as latitude and
                    // gps[1] as longitude below.
                    double[] gps = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);
                    // The reply is a JSON object with "AutoSignCode" and an
                    // "InspectRecordInfoRows" array given as a string.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());

                    //系统是否打开自动分配功能
                    if(jsonObject.getInt("AutoSignCode") == 1 && UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_关联分派)) {
                        mIsDisplayAutoSign = true;
                    } else {
                        mIsDisplayAutoSign = false;
                    }

                    JSONObject dataJSON = null;
                    JSONArray arry = new JSONArray(jsonObject.getString("InspectRecordInfoRows"));
                    for(int i = 0; i < arry.length(); i++) {
                        // Rows already marked "已巡检" are dropped. The rest are kept when the search
                        // box text occurs in any of thirteen fields; an empty key matches every
                        // row, since indexOf("") is 0.
                        dataJSON = arry.getJSONObject(i);

                        //已巡检的数据不显示
                        if(dataJSON.getString("AlreadyInspect").equals("已巡检")) {
                            continue;
                        }

                        //判断是否要过滤数据
                        String searchText = mSearchKey.getText().toString().trim();

                        //查询条件符合时加入列表
                        if(dataJSON.getString("GNo").indexOf(searchText) >= 0 || dataJSON.getString("BelongCity").indexOf(searchText) >= 0 || dataJSON.getString("BelongCounty").indexOf(searchText) >= 0 || dataJSON.getString("BelongTown").indexOf(searchText) >= 0 || dataJSON.getString("BelongVillage").indexOf(searchText) >= 0 || dataJSON.getString("GroupName").indexOf(searchText) >= 0 || dataJSON.getString("Location").indexOf(searchText) >= 0 || dataJSON.getString("Name").indexOf(searchText) >= 0 || dataJSON.getString("RID").indexOf(searchText) >= 0 || dataJSON.getString("DisType").indexOf(searchText) >= 0 || dataJSON.getString("DutyUser").indexOf(searchText) >= 0 || dataJSON.getString("DutyRealName").indexOf(searchText) >= 0 || dataJSON.getString("DutyMobile").indexOf(searchText) >= 0) {
                            //默认未选中
                            dataJSON.put("Select", false);

                            //是否已签收
                            if(dataJSON.getString("DutyUser").length() > 0) {
                                // A non-empty DutyUser puts the row in the assigned list; every
                                // kept row starts with "Select" false.
                                mAlreadySignJSONArry.put(dataJSON);
                            } else {
                                mNoSignJSONArry.put(dataJSON);
                            }
                        }
                    }
                    if(mAlreadySignJSONArry.length() + mNoSignJSONArry.length() < 1) {
                        // With no rows at all, the no-data layout is shown and the later publish
                        // layout call is skipped.
                        setLayoutStatus(LAYOUTTYPE.NODATA);
                    }

                    //给已签收节点数据进行距离计算
                    for(int i = 0; i < mAlreadySignJSONArry.length(); i++) {
                        // Distance from the current position, in metres as AMapUtils returns it,
                        // is stored on each assigned row before sorting.
                        JSONObject linedataJSON = mAlreadySignJSONArry.getJSONObject(i);

                        double gpsdistince = 0;
                        // Both converted coordinates must be above zero; otherwise the distance
                        // stays 0, and every row then sorts with the same key.
                        if(gps[1] > 0 && gps[0] > 0) {
                            gpsdistince = AMapUtils.calculateLineDistance(new LatLng(linedataJSON.getDouble("La"), linedataJSON.getDouble("Lo")), new LatLng(gps[0], gps[1]));
                        }
                        linedataJSON.put("Distance", gpsdistince);
                    }
                    //按照距离排序
                    mAlreadySignJSONArry = mAppFunction.JsonSort(mAlreadySignJSONArry, "Distance");

                    //给未签收节点数据进行距离计算
                    for(int i = 0; i < mNoSignJSONArry.length(); i++) {
                        JSONObject linedataJSON = mNoSignJSONArry.getJSONObject(i);

                        double gpsdistince = 0;
                        if(gps[1] > 0 && gps[0] > 0) {
                            gpsdistince = AMapUtils.calculateLineDistance(new LatLng(linedataJSON.getDouble("La"), linedataJSON.getDouble("Lo")), new LatLng(gps[0], gps[1]));
                        }
                        linedataJSON.put("Distance", gpsdistince);
                    }
                    //按照距离排序
                    mNoSignJSONArry = mAppFunction.JsonSort(mNoSignJSONArry, "Distance");

                    // The counts run before the layout change, so button state matches the fresh
                    // arrays with nothing selected.
                    updateNoSignCount();
                    updateAlreadySignCount();

                    //设置显示状态
                    if(mAlreadySignJSONArry.length() + mNoSignJSONArry.length() > 0) {
                        // The publish layout shows the tabs, updates the title counts and opens
                        // the unassigned tab.
                        setLayoutStatus(LAYOUTTYPE.ALREADYPUBLISH);
                    }

                    //如果用户没有分派任务权限，并且是查询未签收的则屏蔽菜单点
                    if((!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派) && mNoSignFrame.getVisibility() == View.VISIBLE) || (!mIsSearchVillage && mNoSignFrame.getVisibility() == View.VISIBLE)) {
                        // In the unassigned tab the menu is hidden without the assign right or
                        // outside village mode.
                        mListSelectMenu.setVisibility(View.GONE);
                    }

                    //刷新列表
                    refreshNotifyPointList(REFRESHTYPE.ALL);

                    //查询上报分派用户列表
                    if(mIsSearchVillage) {
                        //查询行政区下所有的用户
                        GetInterfaceData(mGetUserListOperate, String.format(ConstantDefine.GETSIGNINSPECTUSERLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectRegionID));
                    }

                    // The progress dialog is closed two seconds after a good list reply, from a
                    // background thread.
                    new Thread(new Runnable(){
                        @Override
                        public void run() {
                            try {

                                Thread.sleep(2000);

                                //关闭进度条
                                if(mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    ).start();
                } catch (Exception ex) {
                    // A failed parse or lookup ends the load and closes the progress dialog.
                    ex.printStackTrace();
                    //关闭进度条
                    mLoadDataProgress.closeProgress();
                }
            } else if(mNoSignGetDetailOperate == msg.what) {
                // The flag is cleared first so a failed parse below still lets scrolling retry.
                mNoSignDetailLoading = false;
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject dataJSON = null;
                        String geono = "";
                        ArrayList<NoSignListInfo> lst = new ArrayList<NoSignListInfo>();

                        JSONArray arry = new JSONArray(jsonObject.getString("DangerPointRows"));
                        // Only the slice of the current page is filled: with page index 2 and 30
                        // per page, rows 30 to 59, cut short at the array's end.
                        for (int index = (mNoSignCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mNoSignCurrentPageIndex && index < mNoSignJSONArry.length(); index++) {
                            dataJSON = mNoSignJSONArry.getJSONObject(index);
                            geono = dataJSON.getString("GNo");

                            // Each page row is matched to the detail array by "GNo". Only the
                            // first match is used, and a row with no match is left out of the
                            // list.
                            for (int i = 0; i < arry.length(); i++) {
                                JSONObject itemobject = arry.getJSONObject(i);
                                if (!geono.equals(itemobject.getString("GNo"))) {
                                    continue;
                                }

                                NoSignListInfo info = new NoSignListInfo();
                                info.id = mNoSignJSONArry.getJSONObject(index).getString("ID");
                                info.geono = geono;
                                info.name = itemobject.getString("Name");
                                // The address joins county, town, village and group name with no
                                // separator.
                                info.address = info.address = itemobject.getString("BelongCounty") + itemobject.getString("BelongTown") + itemobject.getString("BelongVillage") + itemobject.getString("GroupName");
                                // Distance, coordinates, end time and selection come from the list
                                // row, and name and address from the detail row.
                                info.distince = mNoSignJSONArry.getJSONObject(index).getDouble("Distance");
                                info.lo = mNoSignJSONArry.getJSONObject(index).getDouble("Lo");
                                info.la = mNoSignJSONArry.getJSONObject(index).getDouble("La");
                                info.endtime = mNoSignJSONArry.getJSONObject(index).getString("ETime");
                                // Copying "Select" lets rows marked by the mark-every-row action
                                // appear selected when their page arrives.
                                info.itemselect = mNoSignJSONArry.getJSONObject(index).getBoolean("Select");
                                lst.add(info);
                                break;
                            }
                        }

                        //数据显示
                        if (mNoSignAdapter == null) {
                            // The first page creates the adapter and attaches it; later pages are
                            // appended to the same list.
                            mNoSignAdapter = new NoSignListInfoAdapter(lst);
                            //添加并且显示
                            mNoSignListView.setAdapter(mNoSignAdapter);
                        } else {
                            mNoSignAdapter.addNewData(lst);
                        }
                        // The footer text follows the same end test as the scroll listener.
                        if(mPerPageCount * mNoSignCurrentPageIndex >= mNoSignJSONArry.length()) {
                            mNoSignFootProgressBar.setVisibility(View.GONE);
                            mNoSignFootTextView.setText("没有更多的数据");
                        } else {
                            mNoSignFootProgressBar.setVisibility(View.VISIBLE);
                            mNoSignFootTextView.setText("正在加载数据");
                        }

                        //是不是有数据
                        if(mNoSignAdapter.getCount() > 0) {
                            //箭头可视化
                            mNoSignArrow.setVisibility(View.VISIBLE);
                        } else {
                            // An empty unassigned list also hides the arrow and both action
                            // buttons.
                            mNoSignArrow.setVisibility(View.INVISIBLE);
                            mNoSignOperate.setVisibility(View.INVISIBLE);
                            mAutoSign.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        Toast.makeText(DisasterInspectSignActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    Log.e("Tag", String.valueOf(ex.getMessage()), ex);
                }
            } else if(mAlreadySignGetDetailOperate == msg.what) {
                // Same page fill for the assigned tab, with the assignee's real name and mobile
                // added to each row.
                mAlreadySignDetailLoading = false;
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject jsonObject = new JSONObject(msg.obj.toString());
                        JSONObject dataJSON = null;
                        String geono = "";
                        ArrayList<AlreadySignListInfo> lst = new ArrayList<AlreadySignListInfo>();

                        JSONArray arry = new JSONArray(jsonObject.getString("DangerPointRows"));
                        // The slice uses the assigned tab's own page index.
                        for (int index = (mAlreadySignCurrentPageIndex - 1) * mPerPageCount; index < mPerPageCount * mAlreadySignCurrentPageIndex && index < mAlreadySignJSONArry.length(); index++) {
                            dataJSON = mAlreadySignJSONArry.getJSONObject(index);
                            geono = dataJSON.getString("GNo");

                            for (int i = 0; i < arry.length(); i++) {
                                JSONObject itemobject = arry.getJSONObject(i);
                                if (!geono.equals(itemobject.getString("GNo"))) {
                                    continue;
                                }

                                AlreadySignListInfo info = new AlreadySignListInfo();
                                info.id = mAlreadySignJSONArry.getJSONObject(index).getString("ID");
                                info.geono = geono;
                                info.name = itemobject.getString("Name");
                                info.address = info.address = itemobject.getString("BelongCounty") + itemobject.getString("BelongTown") + itemobject.getString("BelongVillage") + itemobject.getString("GroupName");
                                info.distince = mAlreadySignJSONArry.getJSONObject(index).getDouble("Distance");
                                info.lo = mAlreadySignJSONArry.getJSONObject(index).getDouble("Lo");
                                info.la = mAlreadySignJSONArry.getJSONObject(index).getDouble("La");
                                // The assignee name and mobile shown on the row come from the list
                                // row, not the detail reply.
                                info.signuser = mAlreadySignJSONArry.getJSONObject(index).getString("DutyRealName");
                                info.signusermobile = mAlreadySignJSONArry.getJSONObject(index).getString("DutyMobile");
                                info.endtime = mAlreadySignJSONArry.getJSONObject(index).getString("ETime");
                                info.itemselect = mAlreadySignJSONArry.getJSONObject(index).getBoolean("Select");
                                lst.add(info);
                                break;
                            }
                        }

                        //数据显示
                        if (mAlreadySignAdapter == null) {
                            mAlreadySignAdapter = new AlreadySignListInfoAdapter(lst);
                            //添加并且显示
                            mAlreadySignListView.setAdapter(mAlreadySignAdapter);
                        } else {
                            mAlreadySignAdapter.addNewData(lst);
                        }
                        if(mPerPageCount * mAlreadySignCurrentPageIndex >= mAlreadySignJSONArry.length()) {
                            mAlreadySignFootProgressBar.setVisibility(View.GONE);
                            mAlreadySignFootTextView.setText("没有更多的数据");
                        } else {
                            mAlreadySignFootProgressBar.setVisibility(View.VISIBLE);
                            mAlreadySignFootTextView.setText("正在加载数据");
                        }
                    } else {
                        Toast.makeText(DisasterInspectSignActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if(mGetUserListOperate == msg.what) {
                try {
                    // The reply's "SignUserInfoRows" string replaces the user array, and the
                    // picker is rebuilt with every user unselected.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    mSignUserJSONArray = new JSONArray(jsonObject.getString("SignUserInfoRows"));
                    //数据显示
                    ArrayList<SignUserListInfo> lst = new ArrayList<SignUserListInfo>();
                    for(int i = 0; i < mSignUserJSONArray.length(); i++) {
                        JSONObject jObject = mSignUserJSONArray.getJSONObject(i);
                        SignUserListInfo info = new SignUserListInfo();
                        info.count = 0;
                        info.select = false;
                        info.uid = jObject.getString("User");
                        info.name = jObject.getString("UName");
                        info.unit = jObject.getString("Unit");
                        info.region = jObject.getString("RName");
                        info.mobile = jObject.getString("Mobile");
                        lst.add(info);
                    }

                    //数据显示
                    mSignUserAdapter = new SignUserListInfoAdapter(lst);
                    //添加并且显示
                    mSignUserListView.setAdapter(mSignUserAdapter);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            else if(mSignDangerPointOperate == msg.what) {
                // The reply text "1" means success; any other text is shown as an error code.
                if(msg.obj.toString().equals("1")) {
                    //选择框架里面的控件可视化
                    mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                    mNoSignOperate.setVisibility(View.INVISIBLE);
                    mAutoSign.setVisibility(View.INVISIBLE);

                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    // The reload resets both page indexes before requesting, and the progress
                    // dialog, now with the refresh text, stays up until that reply.
                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTaskID, mSelectRegionID, "", "", "", "", "1", "999999"));

                    Toast.makeText(DisasterInspectSignActivity.this, "分派风险巡检成功", Toast.LENGTH_LONG).show();

                    //区域选择列表有效
                    mTown.setEnabled(true);
                    // On success the picker closes and the region spinners unlock, as in the
                    // cancel button.
                    mVillage.setEnabled(true);
                    //关闭人员选择
                    mSignUserFrame.setVisibility(View.INVISIBLE);
                } else {
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectSignActivity.this, "分派风险巡检失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            } else if(mAutoSignDataOperate == msg.what) {
                // A good auto-assign reply reloads the task from page 1, in the same way.
                if(msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTaskID, mSelectRegionID, "", "", "", "", "1", "999999"));

                    Toast.makeText(DisasterInspectSignActivity.this, "成功关联分派", Toast.LENGTH_LONG).show();
                } else {
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectSignActivity.this, "关联分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            } else if(mCancelSignPointOperate == msg.what) {
                // A good batch cancel reloads the task so the cancelled rows move to the
                // unassigned list.
                if(msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");

                    mNoSignCurrentPageIndex = 1;
                    mAlreadySignCurrentPageIndex = 1;
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTaskID, mSelectRegionID, "", "", "", "", "1", "999999"));

                    Toast.makeText(DisasterInspectSignActivity.this, "撤销分派成功", Toast.LENGTH_LONG).show();
                } else {
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectSignActivity.this, "撤销分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            } else if(mCancelSignSinglePointOperate == msg.what) {
                // A single cancel moves one row locally without reloading: it leaves the assigned
                // adapter and array and joins the unassigned array.
                if(msg.obj.toString().equals("1")) {
                    //统计分派数据
                    try {
                        //数据转移
                        mAlreadySignAdapter.removeItem(mSelectPIDColl);
                        // The assigned count is recomputed from the JSON array, which still holds
                        // the row at this point.
                        updateAlreadySignCount();

                        JSONObject removeJsonObject = null;
                        //数据更新
                        for (int j = 0; j < mAlreadySignJSONArry.length(); j++) {
                            // The row is found by the single ID kept in mSelectPIDColl.
                            if (mAlreadySignJSONArry.getJSONObject(j).getString("ID").equals(mSelectPIDColl)) {
                                removeJsonObject = mAlreadySignJSONArry.getJSONObject(j);
                                mAlreadySignJSONArry.remove(j);
                                break;
                            }
                        }
                        if (removeJsonObject != null) {
                            // The moved row is appended and the unassigned array re-sorted by
                            // Distance.
                            removeJsonObject.put("AlreadySign", "未分派");
                            mNoSignJSONArry.put(removeJsonObject);
                            mNoSignJSONArry = mAppFunction.JsonSort(mNoSignJSONArry, "Distance");
                            // Dropping the adapter makes the next detail reply create a new one,
                            // so the unassigned list is rebuilt from page 1 in sorted order.
                            mNoSignAdapter = null;
                            mNoSignCurrentPageIndex = 1;
                            refreshNotifyPointList(REFRESHTYPE.NOSIGN);
                            //刷新标题
                            updateTitleCount();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    Toast.makeText(DisasterInspectSignActivity.this, "撤销分派成功", Toast.LENGTH_LONG).show();
                } else {
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectSignActivity.this, "撤销分派失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            } else if(mDeletePointOperate == msg.what) {
                // A good delete removes the row from the adapter and the unassigned array by the
                // ID in mSelectPIDColl, then updates the title counts.
                if(msg.obj.toString().equals("1")) {
                    try {
                        //数据转移
                        mNoSignAdapter.removeItem(mSelectPIDColl);

                        //数据更新
                        for (int j = 0; j < mNoSignJSONArry.length(); j++) {
                            if (mNoSignJSONArry.getJSONObject(j).getString("ID").equals(mSelectPIDColl)) {
                                mNoSignJSONArry.remove(j);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    //刷新标题
                    updateTitleCount();

                    Toast.makeText(DisasterInspectSignActivity.this, "删除巡检任务成功", Toast.LENGTH_LONG).show();
                } else {
                    //关闭进度条
                    if(mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectSignActivity.this, "删除巡检任务，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    //请求Web数据
    protected void GetInterfaceData(int operateCode, String postData) {
        // Starts a worker with the handler and code. The second argument is the whole request URL,
        // already formatted, despite its name.
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler, operateCode, postData);
        Thread thread = new Thread(getRestfulServiceThread);
        thread.start();
    }

    //请求上传数据
    protected void PostInterfaceData(int operateCode, String funcUrl, String postData) {
        // Starts a worker that posts the form body to the given URL; its reply comes back to
        // mHandler under the same code.
        PostRestfulServiceThread postRestfulServiceThread = new PostRestfulServiceThread(mHandler, operateCode, funcUrl, postData);
        Thread thread = new Thread(postRestfulServiceThread);
        thread.start();
    }

    //页面显示状态枚举变量
    public static enum LAYOUTTYPE {ALREADYPUBLISH, NODATA};
    /**
     * Both states first show the unassigned frame. ALREADYPUBLISH shows the tabs, resets the
     * buttons and titles and opens the unassigned tab; NODATA hides the tabs and action buttons
     * and sets a no-task title.
     */
    private void setLayoutStatus(LAYOUTTYPE layoutType) {
        //参数初始化
        mAlreadySignFrame.setVisibility(View.GONE);
        mNoSignFrame.setVisibility(View.VISIBLE);

        //发布事件下的任务
        if(layoutType == LAYOUTTYPE.ALREADYPUBLISH) {
            mNoSignArrow.setBackground(getDrawable(R.drawable.right));
            mSignLayout.setVisibility(View.VISIBLE);
            mNoSignLine.setVisibility(View.VISIBLE);
            mAlreadySignLine.setVisibility(View.VISIBLE);
            mNoSignOperate.setVisibility(View.INVISIBLE);
            mAutoSign.setVisibility(View.INVISIBLE);
            mStatusText = "已发布";
            //设置标题
            updateTitleCount();
            //默认显示未分派
            signTabClick(SIGNTAB.NOSIGN);

        } else if(layoutType == LAYOUTTYPE.NODATA) {
            mNoSignArrow.setVisibility(View.INVISIBLE);
            mNoSignOperate.setVisibility(View.INVISIBLE);
            mAutoSign.setVisibility(View.INVISIBLE);
            mSignLayout.setVisibility(View.GONE);
            mTitle.setText("巡检任务点分派 - 无风险巡检任务");
        }
    }

    //按ID设置数据对象的选中状态
    private void setJSONSelect(JSONArray arry, String id, Object select) {
        // Sets "Select" on the first row whose "ID" matches. The value is kept as given, a boolean
        // or a string, and any failure is only logged.
        try {
            for (int j = 0; j < arry.length(); j++) {
                if (arry.getJSONObject(j).getString("ID").equals(id)) {
                    arry.getJSONObject(j).put("Select", select);
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新标题文字
    private void updateTitleCount() {
        // Counts come from the JSON arrays, so they cover every row of the query, not just the
        // loaded pages.
        mTitle.setText("巡检任务点分派(" + String.valueOf(mAlreadySignJSONArry.length() + mNoSignJSONArry.length()) + ")");
        mNoSignTitle.setText("未分派(" + String.valueOf(mNoSignJSONArry.length()) + ")");
        mAlreadySignTitle.setText("已分派(" + String.valueOf(mAlreadySignJSONArry.length()) + ")");
    }

    //更新未分派选中数量
    public void updateNoSignCount() {
        // Counts selected rows across the whole unassigned array. Three selected rows show the
        // assign button as "任务分派(3)"; zero hides it and the auto-assign button.
        try {
            //更新按键内容
            int countSelect = 0;
            for(int i = 0; i < mNoSignJSONArry.length(); i++) {
                if(mNoSignJSONArry.getJSONObject(i).getBoolean("Select")) {
                    countSelect++;
                }
            }

            //按钮可视化
            if(countSelect == 0) {
                // With nothing selected the arrow points right and both buttons are hidden.
                mNoSignArrow.setBackground(getDrawable(R.drawable.right));
                mNoSignOperate.setVisibility(View.INVISIBLE);
                mAutoSign.setVisibility(View.INVISIBLE);
            } else {
                mNoSignArrow.setBackground(getDrawable(R.drawable.left));
                mNoSignOperate.setVisibility(View.VISIBLE);
                if (mIsDisplayAutoSign)
                    mAutoSign.setVisibility(View.VISIBLE);
            }

            mNoSignOperate.setText("任务分派(" + String.valueOf(countSelect) + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //更新已分派选中数量
    public void updateAlreadySignCount() {
        // Same count for the assigned array, driving the cancel button text and visibility.
        try {
            //更新按键内容
            int countSelect = 0;
            for(int i = 0; i < mAlreadySignJSONArry.length(); i++) {
                if(mAlreadySignJSONArry.getJSONObject(i).getBoolean("Select")) {
                    countSelect++;
                }
            }

            //按钮可视化
            if(countSelect == 0) {
                mAlreadySignArrow.setBackground(getDrawable(R.drawable.right));
                mAlreadySignOperate.setVisibility(View.INVISIBLE);
            } else {
                mAlreadySignArrow.setBackground(getDrawable(R.drawable.left));
                mAlreadySignOperate.setVisibility(View.VISIBLE);
            }

            mAlreadySignOperate.setText("撤销分派(" + String.valueOf(countSelect) + ")");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //点击选择框架切换函数
    private void signTabClick(SIGNTAB tab) {
        //关闭操作选项
        mSelectOperate.setVisibility(View.GONE);

        // Switching tabs only changes frames, underline, text colours and the menu; it always
        // closes the selection menu first.
        if(tab == SIGNTAB.NOSIGN) {
            mNoSignLine.setVisibility(View.VISIBLE);
            mAlreadySignLine.setVisibility(View.INVISIBLE);
            mNoSignFrame.setVisibility(View.VISIBLE);
            mAlreadySignFrame.setVisibility(View.GONE);
            mNoSignTitle.setTextColor(Color.parseColor("#3F51B5"));
            mAlreadySignTitle.setTextColor(Color.parseColor("#1E000000"));

            //判断是否有区县级权限
            if(UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派) && mIsSearchVillage) {
                // The unassigned tab shows the menu only with the assign right in village mode.
                mListSelectMenu.setVisibility(View.VISIBLE);
            } else {
                mListSelectMenu.setVisibility(View.GONE);
            }
        } else if(tab == SIGNTAB.ALREADYSIGN) {
            mNoSignLine.setVisibility(View.INVISIBLE);
            mAlreadySignLine.setVisibility(View.VISIBLE);
            mNoSignFrame.setVisibility(View.GONE);
            mAlreadySignFrame.setVisibility(View.VISIBLE);
            mNoSignTitle.setTextColor(Color.parseColor("#1E000000"));
            mAlreadySignTitle.setTextColor(Color.parseColor("#3F51B5"));

            //判断是否有区县级权限
            if(UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_撤销分派)) {
                // The assigned tab shows the menu with the cancel right alone.
                mListSelectMenu.setVisibility(View.VISIBLE);
            } else {
                mListSelectMenu.setVisibility(View.GONE);
            }
        }
    }

    //列表刷新类型
    public static enum REFRESHTYPE {ALL, ALREADYSIGN, NOSIGN};

    //初始化行政区域菜单
    private void initRegionList() {
        //乡镇列表
        mTownRegionArray = new ArrayList<String>();
        // Three cases build the town list: a region ending in "000000" lists an "- 全部 -" entry and
        // its sub-regions; one ending in "000" lists only itself; any other region lists its
        // parent.
        if(ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList<String> lst = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < lst.size(); i++) {
                mTownRegionArray.add(lst.get(i).toString() + ";");
            }
        } else if(ConstantDefine._userRegionID.endsWith("000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        } else {
            // The parent is the first nine characters plus "000": a region 123456789012 gives the
            // town entry 123456789000.
            mTownRegionArray.add(ConstantDefine._userRegionID.substring(0,9) + "000;" + RegionOperate.getRegionName(ConstantDefine._userRegionID.substring(0,9) + "000") + ";");
        }
        // Each entry's second ";" field becomes the spinner label.
        String[] townRegionItem = new String[mTownRegionArray.size()];
        for(int i = 0; i < mTownRegionArray.size(); i++) {
            townRegionItem[i] = mTownRegionArray.get(i).toString().split(";")[1];
        }

        //Spinner适配器
        ArrayAdapter<String> adapTown= new ArrayAdapter<String>(DisasterInspectSignActivity.this, android.R.layout.simple_spinner_item, townRegionItem);
        //设置样式
        adapTown.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //加载适配器
        mTown.setAdapter(adapTown);

        // Only users whose region does not end in "000" get a fixed village list holding their own
        // region; town-level users get theirs from the town spinner listener.
        if(!ConstantDefine._userRegionID.endsWith("000")) {
            //区县列表
            mVillageRegionArray = new ArrayList<String>();
            mVillageRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
            String[] villageRegionItem = new String[mVillageRegionArray.size()];
            for(int i = 0; i < mVillageRegionArray.size(); i++) {
                villageRegionItem[i] = mVillageRegionArray.get(i).toString().split(";")[1];
            }

            //Spinner适配器
            ArrayAdapter<String> adapVillage= new ArrayAdapter<String>(DisasterInspectSignActivity.this, android.R.layout.simple_spinner_item, villageRegionItem);
            //设置样式
            adapVillage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            //加载适配器
            mVillage.setAdapter(adapVillage);
        }
    }

    //刷新任务点
    private void refreshNotifyPointList(REFRESHTYPE refreshType) {
        //未分派
        if(refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.NOSIGN) {
            // Sends one detail request per selected tab for the current page's GNo values.
            try {
                //取出要获取拉取数据的GNo
                String geonoCollecton = "";
                JSONObject dataJSON;
                // The page's GNo values are joined as "G1;G2;" in the sorted order of the JSON
                // array.
                for (int i = (mNoSignCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mNoSignCurrentPageIndex && i < mNoSignJSONArry.length(); i++) {
                    dataJSON = mNoSignJSONArry.getJSONObject(i);
                    geonoCollecton += dataJSON.getString("GNo") + ";";
                }

                //发送JSON信息给服务器获取数据
                mNoSignDetailLoading = true;
                // The loading flag is set before posting, so scrolling cannot request the next
                // page until this reply or an error arrives.
                PostInterfaceData(mNoSignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonoCollecton));
            } catch (Exception ex) {
                ex.printStackTrace();
                //关闭进度条
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }

        //已分派
        if(refreshType == REFRESHTYPE.ALL || refreshType == REFRESHTYPE.ALREADYSIGN) {
            // Same request for the assigned tab's current page.
            try {
                //取出要获取拉取数据的GNo
                String geonoCollecton = "";
                JSONObject dataJSON;
                for (int i = (mAlreadySignCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mAlreadySignCurrentPageIndex && i < mAlreadySignJSONArry.length(); i++) {
                    dataJSON = mAlreadySignJSONArry.getJSONObject(i);
                    geonoCollecton += dataJSON.getString("GNo") + ";";
                }

                //发送JSON信息给服务器获取数据
                mAlreadySignDetailLoading = true;
                PostInterfaceData(mAlreadySignGetDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), geonoCollecton));
            } catch (Exception ex) {
                ex.printStackTrace();
                //关闭进度条
                if(mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    }

    //已分派数据信息
    public class AlreadySignListInfo {
        public String id = "";       //定位点ID
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        /**
         * Distance in metres from the current position, used for the m or km text.
         */
        public double distince = 0.00;
        public double lo = 0.00;
        public double la = 0.00;
        public String signuser = "";
        public String signusermobile = "";
        /**
         * itemselect mirrors the JSON "Select" of this row; singleselect marks the first tap of
         * the row's two-tap cancel.
         */
        public boolean itemselect = false;
        public boolean singleselect = false;
    }

    //已分派Adapter数据适配器
    private class AlreadySignListInfoAdapter extends BaseAdapter{
        /**
         * Holds the given list itself, so addNewData and removeItem change that same list.
         */
        private List<AlreadySignListInfo> mData;

        public AlreadySignListInfoAdapter(List<AlreadySignListInfo> data) {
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
            // The id is the position, which the row click handlers use as an index.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call.
            final AlreadySignListInfo info = mData.get(position);

            //布局参数
            View view = View.inflate(DisasterInspectSignActivity.this, R.layout.item_disaster_inspect_sign, null);

            // Characters 6 and 7 of the GNo pick the icon and label prefix; any value outside 00
            // to 06 gets the last icon and label. A GNo shorter than 8 characters makes substring
            // throw.
            if(info.geono.substring(6,8).equals("00")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if(info.geono.substring(6,8).equals("01")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if(info.geono.substring(6,8).equals("02")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if(info.geono.substring(6,8).equals("03")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if(info.geono.substring(6,8).equals("04")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if(info.geono.substring(6,8).equals("05")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if(info.geono.substring(6,8).equals("06")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //防止重复点击
                    if(mIntent == null) {
                        //关闭操作选项
                        mSelectOperate.setVisibility(View.INVISIBLE);

                        try {
                            // The same two characters choose the detail screen: "51" opens the
                            // cutslope screen and every other value the disaster screen, both
                            // given the GNo.
                            String distype = info.geono.substring(6,8);
                            //切坡建房
                            if(distype.equals("51")) {
                                //切坡建房数据进入切坡建房设施模块
                                mIntent = new Intent(DisasterInspectSignActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                // Request code 100 brings control back to onActivityResult, which
                                // clears the guard.
                                startActivityForResult(mIntent, 100);
                            } else {
                                //自然灾害进入灾变信息页面
                                mIntent = new Intent(DisasterInspectSignActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception ex) {
                            mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DisasterInspectSignActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0,4) + "年" + info.endtime.substring(5,7) + "月" + info.endtime.substring(8,10) + "日" + info.endtime.substring(11,16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            // Below 1000 the distance shows whole metres, 850.7 as "850m"; from 1000 on it shows
            // kilometres with two decimals, 2500 as "2.50km".
            if(info.distince < 1000) {
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double db = info.distince/1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(df.format(db) + "km");
            }
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //关闭操作选项
                    mSelectOperate.setVisibility(View.INVISIBLE);

                    // StartGuide takes the name, then longitude, then latitude.
                    double[] gps = new double[2];
                    gps[0] = info.la;
                    gps[1] = info.lo;

                    mGuideToMap.StartGuide(DisasterInspectSignActivity.this, info.name, gps[1], gps[0]);
                }
            });

            ((ImageView) view.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.alreadyinspectsignpeople));

            //判断是否有区县级权限
            if (!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_撤销分派)) {
                ((ImageView) view.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            } else {
                // The select icon has three states: selected, armed for single cancel, and
                // unselected.
                if(info.itemselect) {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
                } else if(info.singleselect) {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.seconddelete));
                } else {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
                }

                ((ImageView) view.findViewById(R.id.imageview_select)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //关闭操作选项
                        mSelectOperate.setVisibility(View.INVISIBLE);

                        // The first tap on the select icon clears the row's selection and arms it;
                        // a second tap sends a cancel for this row alone.
                        if (info.singleselect) {
                            // The single ID is kept so the reply branch can find and move this
                            // row.
                            mSelectPIDColl = info.id;
                            PostInterfaceData(mCancelSignSinglePointOperate, ConstantDefine.CANCELSIGNDISASTERINSPECTPOINT_FUNC_URL, "id=" + CommonFunction.EncryptLoginID() + "&pidcoll=" + info.id);
                        } else {
                            // Arming also clears the row's JSON selection, so the batch count
                            // drops by one.
                            info.itemselect = false;
                            info.singleselect = true;
                            setJSONSelect(mAlreadySignJSONArry, info.id, false);
                            updateAlreadySignCount();

                            mAlreadySignAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            ((RelativeLayout) view.findViewById(R.id.frame_signuserinfo)).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.textview_singuser)).setText(info.signuser + "    " + info.signusermobile);
            ((ImageView)view.findViewById(R.id.imageview_singusermobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call itself.
                    Intent intentMobile=new Intent(Intent.ACTION_DIAL);
                    intentMobile.setData(Uri.parse("tel:"+ info.signusermobile));
                    startActivity(intentMobile);
                }
            });

            return view;
        }

        //添加数据
        public void addNewData(List<AlreadySignListInfo> data) {
            // New page rows are appended after the existing ones.
            mData.addAll(data);
            notifyDataSetChanged();
        }

        //删除单行数据
        public void removeItem(String id) {
            // Removes only the first row with this ID.
            for(int i = 0; i < mData.size(); i++) {
                if(mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        //删除所有
        public void removeAll() {
            // Removing from the end avoids index shifts during the loop.
            for (int i = mData.size()-1; i>=0;  i--) {
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    //未分派数据信息
    public class NoSignListInfo {
        public String id = "";       //定位点ID
        public String geono = "";
        public String name = "";
        public String address = "";
        public String endtime = "";
        public double distince = 0.00;
        public double lo = 0.00;
        public double la = 0.00;
        /**
         * Same selection pair as the assigned rows: itemselect mirrors "Select", singleselect
         * marks the first tap of a two-tap delete.
         */
        public boolean itemselect = false;
        public boolean singleselect = false;
    }

    //未分派Adapter数据适配器
    private class NoSignListInfoAdapter extends BaseAdapter{
        /**
         * Keeps the given list itself; addNewData and removeItem change it in place.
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

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds the unassigned row the same way as the assigned one, with a different status
            // icon and no assignee block.
            final NoSignListInfo info = mData.get(position);

            //布局参数
            View view = View.inflate(DisasterInspectSignActivity.this, R.layout.item_disaster_inspect_sign, null);

            // Same mapping from GNo characters 6 and 7 to icon and label as the assigned rows.
            if(info.geono.substring(6,8).equals("00")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype00));
                ((TextView)view.findViewById(R.id.textview_name)).setText("不稳定斜坡:" + info.name);
            } else if(info.geono.substring(6,8).equals("01")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype01));
                ((TextView)view.findViewById(R.id.textview_name)).setText("滑坡:" + info.name);
            } else if(info.geono.substring(6,8).equals("02")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype02));
                ((TextView)view.findViewById(R.id.textview_name)).setText("崩塌:" + info.name);
            } else if(info.geono.substring(6,8).equals("03")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype03));
                ((TextView)view.findViewById(R.id.textview_name)).setText("泥石流:" + info.name);
            } else if(info.geono.substring(6,8).equals("04")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype04));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面塌陷:" + info.name);
            } else if(info.geono.substring(6,8).equals("05")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype05));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地裂缝:" + info.name);
            } else if(info.geono.substring(6,8).equals("06")) {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.distype06));
                ((TextView)view.findViewById(R.id.textview_name)).setText("地面沉降:" + info.name);
            } else {
                ((ImageView)view.findViewById(R.id.imageview_distype)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.cutslope));
                ((TextView)view.findViewById(R.id.textview_name)).setText("削坡建房:" + info.name);
            }

            ((ImageView)view.findViewById(R.id.imageview_distype)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //防止重复点击
                    if(mIntent == null) {
                        //关闭操作选项
                        mSelectOperate.setVisibility(View.INVISIBLE);

                        try {
                            String distype = info.geono.substring(6,8);
                            //切坡建房
                            if(distype.equals("51")) {
                                //切坡建房数据进入切坡建房设施模块
                                mIntent = new Intent(DisasterInspectSignActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                //自然灾害进入灾变信息页面
                                mIntent = new Intent(DisasterInspectSignActivity.this, DisasterPositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            }
                        } catch (Exception ex) {
                            mIntent = null;
                            ex.printStackTrace();
                        }
                    } else {
                        Toast.makeText(DisasterInspectSignActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            ((TextView)view.findViewById(R.id.textview_endtime)).setText(info.endtime.substring(0,4) + "年" + info.endtime.substring(5,7) + "月" + info.endtime.substring(8,10) + "日" + info.endtime.substring(11,16));
            ((TextView)view.findViewById(R.id.textview_address)).setText(info.address);
            if(info.distince < 1000) {
                ((TextView)view.findViewById(R.id.textview_distance)).setText(String.valueOf((int)info.distince) + "m");
            } else {
                double db = info.distince/1000;
                DecimalFormat df = new DecimalFormat("0.00");
                ((TextView)view.findViewById(R.id.textview_distance)).setText(df.format(db) + "km");
            }
            ((ImageView)view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //关闭操作选项
                    mSelectOperate.setVisibility(View.INVISIBLE);

                    double[] gps = new double[2];
                    gps[0] = info.la;
                    gps[1] = info.lo;

                    mGuideToMap.StartGuide(DisasterInspectSignActivity.this, info.name, gps[1], gps[0]);
                }
            });

            ((ImageView) view.findViewById(R.id.imageview_status)).setImageDrawable(DisasterInspectSignActivity.this.getDrawable(R.drawable.noinspectsigpeople));

            //判断是否有区县级权限
            if (!UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_任务分派) || !mIsSearchVillage) {
                ((ImageView) view.findViewById(R.id.imageview_select)).setVisibility(View.GONE);
            } else {
                // Selection is shown only with the assign right in village mode, matching the row
                // click handler.
                if(info.itemselect) {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
                } else if(info.singleselect) {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.seconddelete));
                } else {
                    ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
                }

                ((ImageView) view.findViewById(R.id.imageview_select)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //关闭操作选项
                        mSelectOperate.setVisibility(View.INVISIBLE);

                        // Here the second tap deletes the point, not cancels it; the reply branch
                        // then removes the row locally by its ID.
                        if (info.singleselect) {
                            mSelectPIDColl = info.id;
                            PostInterfaceData(mDeletePointOperate, ConstantDefine.DELETEDISASTERINSPECTPOINT_FUNC_URL, "id=" + CommonFunction.EncryptLoginID() + "&pidcoll=" + info.id);
                        } else {
                            // Arming clears the row's JSON selection and refreshes the assign
                            // count.
                            info.itemselect = false;
                            info.singleselect = true;
                            setJSONSelect(mNoSignJSONArry, info.id, false);
                            updateNoSignCount();

                            mNoSignAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            return view;
        }

        //添加数据
        public void addNewData(List<NoSignListInfo> data) {
            // Pages are appended in the order they arrive.
            mData.addAll(data);
            notifyDataSetChanged();
        }

        //删除单行数据
        public void removeItem(String id) {
            // Removes the first row whose ID matches, then redraws.
            for(int i = 0; i < mData.size(); i++) {
                if(mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }

        //删除所有
        public void removeAll() {
            // Empties the list from the end and redraws.
            for (int i = mData.size()-1; i>=0;  i--) {
                mData.remove(i);
            }
            notifyDataSetChanged();
        }
    }

    //分派人员信息
    public class SignUserListInfo {
        /**
         * One picker row built from a user-list entry; only uid, name and mobile are read when
         * assigning.
         */
        public String uid;       //用户名
        public String name;      //姓名
        public int count;
        public boolean select;       // 是否选中
        public String unit;
        public String region;
        public String mobile;
        /**
         * All strings start empty, so a row with no data still gives an empty uid, which the OK
         * check rejects.
         */
        public SignUserListInfo(){
            uid = "";
            name = "";
            count = 0;
            select = false;
            unit = "";
            region = "";
            mobile = "";
        }
    }

    //分派人员适配器
    private class SignUserListInfoAdapter extends BaseAdapter{
        /**
         * A fresh adapter is made for each user-list reply and each user search.
         */
        private List<SignUserListInfo> mData;

        public SignUserListInfoAdapter(List<SignUserListInfo> data) {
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
            // Shows name, unit and mobile, and the select icon from the row's select flag.
            final SignUserListInfo info = mData.get(position);

            //布局参数
            View view = View.inflate(DisasterInspectSignActivity.this, R.layout.item_sign_user_list, null);

            //用户名
            ((TextView)view.findViewById(R.id.textview_name)).setText(info.name);

            //人员单位
            ((TextView)view.findViewById(R.id.textview_region)).setText(info.unit);

            //点选择
            if(info.select) {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            } else {
                ((ImageView)view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            }

            //人员电话
            ((TextView)view.findViewById(R.id.textview_mobile)).setText(info.mobile);

            return view;
        }

        //添加数据
        public void addNewData(List<SignUserListInfo> data) {
            // Appends rows and redraws the picker list.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
