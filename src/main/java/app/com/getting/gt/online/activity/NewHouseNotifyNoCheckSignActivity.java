/*
 * Shows one page at a time of notification task points, filtered by the "type" extra, and lets a
 * user who holds the revoke-task right revoke points one at a time or in bulk. A GET request loads
 * every task point into mListJSONArry, which is filtered, given a distance from the device and
 * sorted. refreshNotifyPointList then POSTs the GNo values of the current page to fetch point
 * details, and those rows are appended to ListInfoAdapter. Each request runs on its own thread.
 * Results come back through mHandler, which dispatches on the operation code. The paging fields,
 * mDeletedCount and the "Select" flags in mListJSONArry are shared state that the handler, the
 * click listeners and updateDeleteCount all read and change.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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

/**
 * mListJSONArry holds the whole filtered result set, while the adapter only holds the pages loaded
 * so far. Selection is therefore stored twice: in each JSON row's "Select" key and in each loaded
 * ListInfo's itemselect flag. Handlers that change one also change the other.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NewHouseNotifyNoCheckSignActivity extends AppCompatActivity {
    // 所有条数、总的页数、当前页数、每页条数
    int mTotalPageCount = 0, mCurrentPageIndex = 0, mTotalRecordCount = 0, mPerPageCount = 30;

    // 定义是否正在加载中或者数据是否加载结束
    Boolean mIsLoading = true;

    // 已加载页中已删除的条数
    int mDeletedCount = 0;

    // 定义数据列表对象
    ListView mListView = null;

    TextView mTitle;

    EditText mSearchKey;
    /**
     * mSearch runs a new query, mArrow shows or hides mOperate, and mOperate opens the
     * confirmation for revoking every row whose JSON "Select" is true.
     */
    Button mSearch, mArrow, mOperate;

    /**
     * mTown is filled once in onCreate. mVillage is rebuilt each time a town is chosen.
     */
    Spinner mTown, mVillage;

    /**
     * mSelectOperate is a popup menu holding three actions: select the loaded rows, clear every
     * selection, and select every row in the result set. Most taps elsewhere hide it again.
     */
    RelativeLayout mSelectOperate, mListAllSelect, mNoAllSelect, mDataAllSelect;

    /**
     * Each entry has the form "regionID;name;". Spinners show the name part, and a selection is
     * mapped back to its ID by searching for ";name;".
     */
    ArrayList<String> mTownRegionArray, mVillageRegionArray;

    // 定义适配器对象
    ListInfoAdapter mListInfoAdapter;

    // 查询数据与删除数据的保存数组
    JSONArray mListJSONArry;

    // 适配器加载时带进度对象
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * Decides whether the selection controls and the revoke button are shown at all. Item clicks
     * are also ignored without this right.
     */
    Boolean mIsHaveDeleteRight = false;

    // 定义接口访问操作值
    int mGetListOperate = 10, mGetListDetailOperate = 20, mDeleteSinglePointOperate = 30, mDeleteMulitPointOperate = 40;

    // 进度对象
    LoadDataProgress mLoadDataProgress = null;
    // 定义新活动加载对象
    private Intent mIntent = null;

    /**
     * Provides the JsonSort used to order rows by their "Distance" key. onDestroy releases it.
     */
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    // 要删除的PID集合
    String mSelectPIDColl = "";

    // 查询的行政区域ID
    String mSearchRIDText = "";

    // 查询的关键字
    String mSearchKeyText = "";

    /**
     * mDataType comes from the "type" extra, and only "1" and "2" let rows through the filter in
     * the handler. mETime is the end time of the first task row, and every list row shows it.
     */
    String mDataType = "", mETime = "";

    /**
     * Builds the UI, wires every listener and then starts the first list request. The progress
     * dialog shown here stays open until the first detail page arrives or a request fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_new_house_notify_nocheck_sign);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 更改状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(NewHouseNotifyNoCheckSignActivity.this.getResources().getColor(R.color.systemHead_color));
        }

        // 进度对象
        mLoadDataProgress = new LoadDataProgress(NewHouseNotifyNoCheckSignActivity.this, this);
        mLoadDataProgress.showProgress();

        // 接收传入的参数
        Intent mIntentGet = getIntent();
        // Read once. A missing extra leaves mDataType null, and the equals calls in the handler's
        // filter depend on it being set.
        mDataType = mIntentGet.getStringExtra("type");

        mTitle = findViewById(R.id.textview_title);
        mListView = findViewById(R.id.listview_list);
        mTown = findViewById(R.id.spinner_town);
        mVillage = findViewById(R.id.spinner_village);

        mSearchKey = findViewById(R.id.edittext_searchkey);
        mSearch = findViewById(R.id.button_search);
        mArrow = findViewById(R.id.button_arrow);
        mOperate = findViewById(R.id.button_operate);
        mSelectOperate = findViewById(R.id.frame_selectoperate);
        mListAllSelect = findViewById(R.id.frame_listallselect);
        mNoAllSelect = findViewById(R.id.frame_noallselect);
        mDataAllSelect = findViewById(R.id.frame_dataallselect);

        // 列表底部视图对象
        View mFootView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // 进度对象
        mFootProgressBar = mFootView.findViewById(R.id.listview_footview_progressBar);
        // 提示文字
        mFootTextView = mFootView.findViewById(R.id.listview_footview_textview);
        // The footer adds one row to the ListView beyond the adapter's count. The scroll
        // listener's bottom check relies on this, and so does the negative-id check in the item
        // click listener.
        mListView.addFooterView(mFootView);

        // 判断有无入户通知_任务分派_任务启动_撤销任务权限
        mIsHaveDeleteRight = UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务启动_撤销任务);
        // Without the right, the header select icon and the arrow are hidden. Each row's select
        // icon is hidden separately in getView.
        if (!mIsHaveDeleteRight) {
            ImageView mSelect = findViewById(R.id.imageview_listselect);
            mSelect.setVisibility(View.GONE);
            mArrow.setVisibility(View.GONE);
        }

        // 定义街道级别
        mTownRegionArray = new ArrayList<>();
        // A user region ID ending in "000000" gets an "all" entry for itself followed by its
        // sub-regions. Any other user region gets only its own entry, named through RegionOperate.
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");// 保存区域ID，区域名称
            // 赋值街道列表
            ArrayList<String> mRegionArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int im = 0; im < mRegionArray.size(); im++) {
                mTownRegionArray.add(mRegionArray.get(im).toString() + ";");
            }
        } else {
            // The trailing semicolon keeps every town entry in the "ID;name;" form that the
            // ";name;" lookups need.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        }
        // Index 1 of split(";") is the name. For "ID;name;", split gives ["ID", "name"], because
        // Java drops trailing empty strings.
        String[] mTownArray = new String[mTownRegionArray.size()];
        for (int im = 0; im < mTownRegionArray.size(); im++) {
            mTownArray[im] = mTownRegionArray.get(im).toString().split(";")[1];
        }
        ArrayAdapter<String> mAdapterT = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mTownArray);
        mAdapterT.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mTown.setAdapter(mAdapterT);

        // 设置返回按钮事件
        final Button buttonClose = findViewById(R.id.button_close);
        // The back key is routed to this same listener, so both paths finish with the same result
        // code and an empty Intent.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // 设置返回状态和业务数据
                setResult(10001, intent);
                // 返回之前的页面
                finish();
            }

        });

        // 弹出隐藏操作按钮
        mArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mSelectOperate.setVisibility(View.INVISIBLE);
                // Tapping hides mOperate if it is showing. It is shown again only with the right,
                // and the arrow icon flips to match.
                if (mOperate.getVisibility() == View.VISIBLE) {
                    mOperate.setVisibility(View.INVISIBLE);
                    mArrow.setBackground(getDrawable(R.drawable.right));
                } else if (mIsHaveDeleteRight) {
                    mOperate.setVisibility(View.VISIBLE);
                    mArrow.setBackground(getDrawable(R.drawable.left));
                }

            }

        });

        // 显示或隐藏选择操作菜单
        ImageView mListselect = findViewById(R.id.imageview_listselect);
        mListselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The menu starts in whatever state the layout gives it and only toggles between
                // INVISIBLE and VISIBLE.
                if (mSelectOperate.getVisibility() == View.INVISIBLE) {
                    mSelectOperate.setVisibility(View.VISIBLE);
                } else {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                }
            }

        });

        // 选中当前页所有数据
        mListAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 选中当前页数据
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        try {
                            // Selects rows loaded so far, marking each adapter row and the JSON
                            // row with the same ID. JSON rows from later pages keep their state.
                            for (int i = 0; i < mListInfoAdapter.getCount(); i++) {
                                // getItem(i) indexes the adapter's own list, so only loaded rows
                                // are touched here. The inner scan stops at the first JSON row
                                // with a matching ID.
                                ListInfo mListItem = (ListInfo) mListInfoAdapter.getItem(i);
                                mListItem.itemselect = true;
                                for (int j = 0; j < mListJSONArry.length(); j++) {
                                    if (mListJSONArry.getJSONObject(j).getString("ID").equals(mListItem.id)) {
                                        mListJSONArry.getJSONObject(j).put("Select", "true");
                                        break;
                                    }
                                }
                            }
                            // This loop runs on the UI thread, so it cannot race the handler
                            // that appends rows.
                            runOnUiThread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                public void run() {
                                    try {
                                        updateDeleteCount();
                                        mListInfoAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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

        // 取消选中所有数据
        mNoAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 取消选中所有数据
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        try {
                            // Unlike select-page, clearing reaches every JSON row, including pages
                            // not loaded yet. The delete count drops to zero afterwards.
                            for (int i = 0; i < mListInfoAdapter.getCount(); i++) {
                                ListInfo mListItem = (ListInfo) mListInfoAdapter.getItem(i);
                                mListItem.itemselect = false;
                            }
                            // Storing the string "false" still works with updateDeleteCount,
                            // because org.json's getBoolean accepts both Boolean values and the
                            // strings "true" and "false".
                            for (int i = 0; i < mListJSONArry.length(); i++) {
                                mListJSONArry.getJSONObject(i).put("Select", "false");
                            }
                            runOnUiThread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                public void run() {
                                    try {
                                        updateDeleteCount();
                                        mListInfoAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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

        // 选中全部数据
        mDataAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 选中全部数据
                runOnUiThread(new Runnable() {
                    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void run() {
                        try {
                            // Marks the loaded rows and then every JSON row. The revoke count
                            // therefore covers the whole result set, not just the rows on screen.
                            for (int i = 0; i < mListInfoAdapter.getCount(); i++) {
                                ListInfo mListItem = (ListInfo) mListInfoAdapter.getItem(i);
                                mListItem.itemselect = true;
                            }
                            for (int i = 0; i < mListJSONArry.length(); i++) {
                                mListJSONArry.getJSONObject(i).put("Select", "true");
                            }
                            runOnUiThread(new Runnable() {
                                @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                                public void run() {
                                    try {
                                        updateDeleteCount();
                                        mListInfoAdapter.notifyDataSetChanged();
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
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

        // Choosing a town rebuilds the village spinner. Setting a new adapter also resets the
        // village selection to its first, "all" entry.
        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // 显示或者隐藏选中操作按钮
                mSelectOperate.setVisibility(View.INVISIBLE);

                String mSRegionID = "";
                for (int im = 0; im < mTownRegionArray.size(); im++) {
                    String mRItem = mTownRegionArray.get(im).toString();
                    // The search wraps the shown name in semicolons so that one name cannot match
                    // inside another. The first 12 characters of the matching entry are taken as
                    // the region ID.
                    int mStringIndex = mRItem.indexOf(";" + mTown.getSelectedItem().toString() + ";");
                    if (mStringIndex >= 0) {
                        mSRegionID = mRItem.substring(0, 12);
                        break;
                    }
                }

                mVillageRegionArray = new ArrayList<>();
                // This first entry ends without a trailing semicolon, so the ";name;" lookup in
                // the search listener never matches it. Choosing it therefore falls back to the
                // town's ID.
                mVillageRegionArray.add(mSRegionID + ";- 全部 -"); // 保存区域ID，区域名称
                // Sub-regions are only listed for a town ID that does not end in "000000". The
                // "all" town entry gets just the single "all" village.
                if (!mSRegionID.endsWith("000000")) {
                    // 赋值街道列表
                    ArrayList<String> mRegionArray = RegionOperate.getSubRegionList(mSRegionID);
                    for (int im = 0; im < mRegionArray.size(); im++) {
                        mVillageRegionArray.add(mRegionArray.get(im).toString() + ";");
                    }
                }
                String[] mVillageArray = new String[mVillageRegionArray.size()];
                for (int im = 0; im < mVillageRegionArray.size(); im++) {
                    mVillageArray[im] = mVillageRegionArray.get(im).toString().split(";")[1];
                }
                ArrayAdapter<String> mAdapterV = new ArrayAdapter<>(NewHouseNotifyNoCheckSignActivity.this, android.R.layout.simple_spinner_item, mVillageArray);
                mAdapterV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mVillage.setAdapter(mAdapterV);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //点击列表项切换选中状态
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row toggles its bulk selection. Rows with no right do nothing, and
                // neither does the footer.
                mSelectOperate.setVisibility(View.INVISIBLE);
                // 判断有无入户通知_任务分派_任务启动_撤销任务权限
                if (!mIsHaveDeleteRight) return;
                //id小于0不响应
                if (id < 0) return;
                try {
                    // getItemId returns the position, so id indexes the adapter list directly. The
                    // footer row reports a negative id and is filtered out above.
                    ListInfo mListItem = (ListInfo) mListInfoAdapter.getItem((int) id);
                    // Toggling bulk selection disarms any single delete that is pending on this
                    // row, so the icon leaves the armed state.
                    mListItem.singleselect = false;
                    mListItem.itemselect = !mListItem.itemselect;
                    for (int i = 0; i < mListJSONArry.length(); i++) {
                        if (mListJSONArry.getJSONObject(i).getString("ID").equals(mListItem.id)) {
                            // The boolean written here and the "true"/"false" strings written
                            // elsewhere are both read correctly by getBoolean.
                            mListJSONArry.getJSONObject(i).put("Select", mListItem.itemselect);
                            break;
                        }
                    }
                    mListInfoAdapter.notifyDataSetChanged();
                    updateDeleteCount();
                } catch (Exception ex) {
                    mIntent = null;
                    ex.printStackTrace();
                }
            }
        });


        // Loads the next page when scrolling stops at the last row. mIsLoading starts as true and
        // blocks this until the first detail response clears it.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 滑动状态改变
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断是否正在加载中，如果是则直接退出
                if (mIsLoading)
                    return;

                // The loaded rows end at index per-page × page − deleted. For example, page 2 with
                // 3 deletions gives 30 × 2 − 3 = 57. If that reaches the JSON length, nothing is
                // left to fetch.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 所有数据已加载完则不再加载
                    if (mPerPageCount * mCurrentPageIndex - mDeletedCount >= mListJSONArry.length())
                        return;

                    // ListView最后一行的位置和适配器的总条数相等则判定已经滑动到了最底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // 当前加载页数+1
                        mIsLoading = true;
                        // The page index is raised before the request is sent. If the detail
                        // request fails, the handler rolls it back and clears mIsLoading so a
                        // later scroll can retry.
                        mCurrentPageIndex = mCurrentPageIndex + 1;
                        // 执行加载
                        refreshNotifyPointList();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // 设置撤销任务按钮事件
        mOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 显示或者隐藏选中操作按钮
                mSelectOperate.setVisibility(View.INVISIBLE);

                try {
                    // Collects the IDs of all selected JSON rows, loaded or not. Two rows with IDs
                    // A and B give "A;B;", and the trailing semicolon is trimmed below.
                    String mPIDColl = "";
                    int mCount = 0;
                    for (int i = 0; i < mListJSONArry.length(); i++) {
                        if (mListJSONArry.getJSONObject(i).getBoolean("Select")) {
                            mPIDColl = mPIDColl + mListJSONArry.getJSONObject(i).getString("ID") + ";";
                            mCount = mCount + 1;
                        }
                    }
                    if (mPIDColl.length() > 0) {
                        // The trimmed list is kept in mSelectPIDColl because the dialog callback
                        // runs later and posts this value.
                        mSelectPIDColl = mPIDColl.substring(0, mPIDColl.length() - 1);

                        AlertDialog.Builder mCheckDialog = new AlertDialog.Builder(NewHouseNotifyNoCheckSignActivity.this);
                        mCheckDialog.setIcon(R.drawable.systempic);
                        mCheckDialog.setTitle("请确认撤销所选中的【" + String.valueOf(mCount) + "】条数据操作");
                        mCheckDialog.setMessage("【撤销】删除任务数据。\n【取消】取消本次操作.");
                        // The negative button carries the revoke label and sends the delete
                        // request. The positive button carries the cancel label and only closes
                        // the dialog.
                        mCheckDialog.setNegativeButton("撤销", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A success reply reruns the search, which closes this progress
                                // through the next detail load. A failure reply closes it in the
                                // handler.
                                mLoadDataProgress.showProgress("正在移除数据，请稍候");
                                String mPostData = "id=" + CommonFunction.EncryptLoginID() + "&" +
                                        "pidcoll=" + mSelectPIDColl;
                                PostInterfaceData(mDeleteMulitPointOperate, ConstantDefine.DELETENOTIFYPOINT_FUNC_URL, mPostData);
                            }
                        });
                        mCheckDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        mCheckDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 设置查询按钮事件
        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 显示或者隐藏选中操作按钮
                mSelectOperate.setVisibility(View.INVISIBLE);

                // A search always restarts at page 1. Clearing the adapter makes the next detail
                // response build a fresh adapter instead of appending rows to the old one.
                mLoadDataProgress.showProgress("正在加载数据，请稍候");
                // 查询数据赋值
                mCurrentPageIndex = 1;
                mSearchKeyText = mSearchKey.getText().toString();
                mSearchRIDText = "";
                mListInfoAdapter = null;
                // The village lookup comes first. When it finds nothing, for example for the "all"
                // village, the town lookup below supplies the region ID.
                for (int im = 0; im < mVillageRegionArray.size(); im++) {
                    String mRItem = mVillageRegionArray.get(im).toString();
                    int mStringIndex = mRItem.indexOf(";" + mVillage.getSelectedItem().toString() + ";");
                    if (mStringIndex >= 0) {
                        mSearchRIDText = mRItem.substring(0, 12);
                        break;
                    }
                }
                if (mSearchRIDText.length() < 1) {
                    for (int im = 0; im < mTownRegionArray.size(); im++) {
                        String mRItem = mTownRegionArray.get(im).toString();
                        int mStringIndex = mRItem.indexOf(";" + mTown.getSelectedItem().toString() + ";");
                        if (mStringIndex >= 0) {
                            mSearchRIDText = mRItem.substring(0, 12);
                            break;
                        }
                    }
                }
                // This and the initial query fill the shared URL template with the encrypted login
                // ID, region ID, keyword, "false" and an empty string. The region, keyword and
                // town selections only change what is sent in these two calls.
                String mCountDataUrl = String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSearchRIDText, mSearchKeyText, "false", "");
                GetInterfaceData(mGetListOperate, mCountDataUrl);
            }

        });

        // 初始加载数据
        mCurrentPageIndex = 1;
        //检索关键字
        mSearchKeyText = "";
        //检索的行政区划
        mSearchRIDText = "";
        // The first query sends an empty region and an empty keyword, whatever the spinners show.
        String mCountDataUrl = String.format(ConstantDefine.GETNEWHOUSENOTIFYPOINTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSearchRIDText, mSearchKeyText, "false", "");
        GetInterfaceData(mGetListOperate, mCountDataUrl);
    }


    // 函数功能：处理接口返回的数据
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it can update views directly. A negative arg1 marks a failed
        // request, and msg.obj carries the text shown in the Toast.
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {
                if (mGetListDetailOperate == msg.what) {
                    // Only a failed detail request rolls back the page index and releases the
                    // scroll lock.
                    mCurrentPageIndex = mCurrentPageIndex - 1;
                    mIsLoading = false;
                }
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                Toast.makeText(NewHouseNotifyNoCheckSignActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                //加载房屋通知点数据
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject Json = new JSONObject(msg.obj.toString());
                            // Converts the stored device location for the distance calculation.
                            // Index 0 is used as latitude and index 1 as longitude.
                            double[] mDoubleArray = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);

                            //添加数据
                            mListJSONArry = new JSONArray();
                            // A fresh list starts with no deletions, so the paging windows begin
                            // at index 0 again.
                            mDeletedCount = 0;
                            JSONArray FailJSonArray = new JSONArray(Json.getString("NotifyPointInfoRows"));
                            for (int im = 0; im < FailJSonArray.length(); im++) {
                                JSONObject fail_struct1 = FailJSonArray.getJSONObject(im);
                                // Type "1" keeps rows whose DisType equals 隐患点, and type "2" keeps
                                // rows whose DisType equals 削坡建房点. Any other type leaves the list
                                // empty.
                                if ((mDataType.equals("1") && fail_struct1.getString("DisType").equals("隐患点")) ||
                                        (mDataType.equals("2") && fail_struct1.getString("DisType").equals("削坡建房点"))) {
                                    fail_struct1.put("Select", false);
                                    mListJSONArry.put(fail_struct1);
                                }
                            }
                            for (int im = 0; im < mListJSONArry.length(); im++) {
                                JSONObject fail_struct1 = mListJSONArry.getJSONObject(im);
                                double mDistance = 0;
                                // Distance stays 0 unless both converted coordinates are positive.
                                // Such rows may sort among the nearest ones.
                                if (mDoubleArray[1] > 0 && mDoubleArray[0] > 0) {
                                    mDistance = AMapUtils.calculateLineDistance(new LatLng(fail_struct1.getDouble("La"), fail_struct1.getDouble("Lo")), new LatLng(mDoubleArray[0], mDoubleArray[1]));
                                }
                                fail_struct1.put("Distance", mDistance);
                                // Resets the selection as the string "false", replacing the
                                // Boolean put above.
                                fail_struct1.put("Select", "false");
                            }
                            //排序
                            mListJSONArry = mAppFunction.JsonSort(mListJSONArry, "Distance");
                            //任务结束时间
                            JSONArray mTaskInfoArray = new JSONArray(Json.getJSONArray("NewHouseNotifyTaskRows").toString());
                            // Reads only the first task row. The same end time is shown on every
                            // list row.
                            mETime = mTaskInfoArray.getJSONObject(0).getString("ETime");
                            // 加载Item对象
                            refreshNotifyPointList();
                            // Runs right after the page-1 detail request starts, so the revoke
                            // button is hidden and shows a count of zero from the beginning.
                            updateDeleteCount();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        mLoadDataProgress.closeProgress();
                    }
                }
                //加载隐患点数据
                else if (mGetListDetailOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject Json = new JSONObject(msg.obj.toString());
                            //添加数据
                            List<ListInfo> listInfo = new ArrayList<ListInfo>();
                            JSONArray FailJSonArray = new JSONArray(Json.getString("DangerPointRows"));
                            // Uses the same window as refreshNotifyPointList. Page 1 with no
                            // deletions covers indexes 0 to 29. Page 2 after 3 deletions covers 27
                            // to 56, because every removal shifted the later JSON rows one place
                            // left.
                            for (int i = (mCurrentPageIndex - 1) * mPerPageCount - mDeletedCount; i < mPerPageCount * mCurrentPageIndex - mDeletedCount; i++) {
                                if (i >= mListJSONArry.length()) break;
                                String mGNo = mListJSONArry.getJSONObject(i).getString("GNo");
                                for (int im = 0; im < FailJSonArray.length(); im++) {
                                    JSONObject fail_struct1 = FailJSonArray.getJSONObject(im);
                                    // Each JSON row is paired with the first detail row that has
                                    // the same GNo. A JSON row with no detail row is skipped, so a
                                    // page can hold fewer than 30 items.
                                    if (!mGNo.equals(fail_struct1.getString("GNo"))) continue;
                                    ListInfo failListInfo = new ListInfo();
                                    failListInfo.id = mListJSONArry.getJSONObject(i).getString("ID");
                                    failListInfo.geono = mGNo;
                                    failListInfo.name = fail_struct1.getString("Name");
                                    // The address is the county, town, village and group names
                                    // joined without separators.
                                    failListInfo.address = failListInfo.address = fail_struct1.getString("BelongCounty") + fail_struct1.getString("BelongTown") + fail_struct1.getString("BelongVillage") + fail_struct1.getString("GroupName");
                                    failListInfo.distince = mListJSONArry.getJSONObject(i).getDouble("Distance");
                                    failListInfo.alarmgrade = mListJSONArry.getJSONObject(i).getInt("Grade");
                                    failListInfo.lo = mListJSONArry.getJSONObject(i).getDouble("Lo");
                                    failListInfo.la = mListJSONArry.getJSONObject(i).getDouble("La");
                                    failListInfo.endtime = mETime;
                                    failListInfo.itemselect = mListJSONArry.getJSONObject(i).getBoolean("Select");
                                    listInfo.add(failListInfo);
                                    break;
                                }
                            }
                            // The adapter is null after a search or on the first load, so a new
                            // one replaces the list. Otherwise the page is appended.
                            if (mListInfoAdapter == null) {
                                mListInfoAdapter = new ListInfoAdapter(listInfo);
                                mListView.setAdapter(mListInfoAdapter);
                            } else {
                                mListInfoAdapter.addNewData(listInfo);
                            }
                            // The title shows rows loaded so far against the total number of
                            // filtered rows.
                            mTitle.setText("入户任务点审核(" + String.valueOf(mListInfoAdapter.getCount()) + "/" + String.valueOf(mListJSONArry.length()) + ")");
                            // The footer text uses the same end-of-data test as the scroll
                            // listener.
                            if (mPerPageCount * mCurrentPageIndex - mDeletedCount >= mListJSONArry.length()) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            } else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Tag", String.valueOf(e.getMessage()), e);
                    }
                    // Runs after success and after a parse error alike, so scrolling is unlocked
                    // and the progress dialog closes in both cases.
                    mIsLoading = false;
                    if (mLoadDataProgress.isShow())
                        mLoadDataProgress.closeProgress();
                }
                //删除单个任务点
                else if (mDeleteSinglePointOperate == msg.what) {
                    // A reply of exactly "1" means success. Any other text is shown as the error
                    // code.
                    if (msg.obj.toString().equals("1")) {
                        try {
                            for (int i = 0; i < mListJSONArry.length(); i++) {
                                String mJsonItem = mListJSONArry.getJSONObject(i).getString("ID");
                                if (mJsonItem.equals(mSelectPIDColl)) {
                                    mListJSONArry.remove(i);
                                    // Counting the removal keeps the page windows aligned with the
                                    // shortened JSON array, so the next page does not skip a row.
                                    mDeletedCount = mDeletedCount + 1;
                                    break;
                                }
                            }
                            // The row is removed by its ID. mSelectPIDColl holds that single ID,
                            // which the row's delete listener set.
                            mListInfoAdapter.removeItem(mSelectPIDColl);
                            mListInfoAdapter.notifyDataSetChanged();
                            mTitle.setText("入户任务点审核(" + String.valueOf(mListInfoAdapter.getCount()) + "/" + String.valueOf(mListJSONArry.length()) + ")");
                            updateDeleteCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(NewHouseNotifyNoCheckSignActivity.this, "数据已删除", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(NewHouseNotifyNoCheckSignActivity.this, "数据删除失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
                //删除多个任务点
                else if (mDeleteMulitPointOperate == msg.what) {
                    // After a bulk revoke, the search is run again from page 1 with the current
                    // filters, which rebuilds both lists and resets mDeletedCount.
                    if (msg.obj.toString().equals("1")) {
                        //重新执行查询
                        mSearch.callOnClick();
                    } else {
                        if (mLoadDataProgress.isShow())
                            mLoadDataProgress.closeProgress();
                        Toast.makeText(NewHouseNotifyNoCheckSignActivity.this, "数据删除失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    };

    // 定义适配器类
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;             //定义数据

        //通过构造方法将数据源与数据适配器关联起来
        //数据源是一个List<ListInfo>
        public ListInfoAdapter(List<ListInfo> data) {
            // Keeps the list it is given. addNewData and removeItem change that same list.
            this.mData = data;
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
            // The position doubles as the item ID, and the item click listener relies on this.
            return position;
        }

        /**
         * Builds each row from a freshly inflated layout, so every listener in it refers to this
         * position's info. The icon and label come from the two characters at index 6 and 7 of
         * geono.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            //取出bean对象
            final ListInfo info = mData.get(position);

            //调用View的静态方法inflate方法将一个布局文件转成View对象
            view = View.inflate(NewHouseNotifyNoCheckSignActivity.this, R.layout.item_new_house_notify_nocheck_sign, null);
            //获取到ImageView对象
            //到布局文件里面定位你想要的信息,然后返回
            //其实你拿到的view对象里面就存在你定义的这些控件了
            // 得到显示标题
            if (info.geono.substring(6, 8).equals("00")) {
                // Codes "00" to "06" each pick their own icon and label.
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype00));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("不稳定斜坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("01")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype01));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("滑坡:" + info.name);
            } else if (info.geono.substring(6, 8).equals("02")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype02));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("崩塌:" + info.name);
            } else if (info.geono.substring(6, 8).equals("03")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype03));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("泥石流:" + info.name);
            } else if (info.geono.substring(6, 8).equals("04")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype04));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("地面塌陷:" + info.name);
            } else if (info.geono.substring(6, 8).equals("05")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype05));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("地裂缝:" + info.name);
            } else if (info.geono.substring(6, 8).equals("06")) {
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.distype06));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("地面沉降:" + info.name);
            } else {
                // Every other code, including "51", is shown as cut-slope house building.
                ImageView mDistype = view.findViewById(R.id.imageview_distype);
                mDistype.setImageDrawable(getDrawable(R.drawable.cutslope));
                TextView mName = view.findViewById(R.id.textview_name);
                mName.setText("削坡建房:" + info.name);
            }

            final ImageView mDisTypeImage = view.findViewById(R.id.imageview_distype);
            mDisTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mIntent is non-null while a detail screen opened from here is still showing.
                    // onActivityResult clears it, and until then further taps only show a busy
                    // Toast.
                    if (mIntent == null) {
                        mSelectOperate.setVisibility(View.INVISIBLE);
                        try {
                            // Code "51" opens the cut-slope screen. Every other code opens the
                            // disaster screen. Both receive geono.
                            if (info.geono.substring(6, 8).equals("51")) {
                                // 信息
                                mIntent = new Intent(NewHouseNotifyNoCheckSignActivity.this, CutslopePositionActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("geono", info.geono);
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                // 信息
                                mIntent = new Intent(NewHouseNotifyNoCheckSignActivity.this, DisasterPositionActivity.class);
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
                        Toast.makeText(NewHouseNotifyNoCheckSignActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });


            //得到显示时间
            TextView mEndTime = view.findViewById(R.id.textview_endtime);
            // Expects endtime to have at least 16 characters in a "yyyy-MM-dd HH:mm" layout, which
            // becomes "yyyy年MM月dd日HH:mm". A shorter string throws here.
            mEndTime.setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5, 7) + "月" + info.endtime.substring(8, 10) + "日" + info.endtime.substring(11, 16));

            //得到显示地址
            TextView mAddress = view.findViewById(R.id.textview_address);
            mAddress.setText(info.address);

            //得到显示距离
            TextView mDistance = view.findViewById(R.id.textview_distance);
            // Below 1000 the distance is truncated to whole metres, so 999.7 shows "999m". From
            // 1000 it is shown in kilometres with two decimals, so 2500 shows "2.50km".
            if (info.distince < 1000) {
                mDistance.setText(String.valueOf((int) info.distince) + "m");
            } else {
                double mKMDistince = info.distince / 1000;
                DecimalFormat df = new DecimalFormat("0.00");
                mDistance.setText(df.format(mKMDistince) + "km");
            }

            //导航到目标地
            ImageView mGuide = view.findViewById(R.id.imageview_guide);
            mGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    double[] mDestLocation = new double[2];
                    mDestLocation[0] = info.la;//纬度
                    mDestLocation[1] = info.lo;//经度
                    // StartGuide takes longitude before latitude, so the array's two entries are
                    // passed in reverse order.
                    mGuideToMap.StartGuide(NewHouseNotifyNoCheckSignActivity.this, info.name, mDestLocation[1], mDestLocation[0]);
                }
            });

            //等级信息处理
            if (info.alarmgrade == 1) {
                // Grades 1 to 4 get their own icons. Any other grade keeps the layout's default
                // image.
                ImageView mAlarmGradeImage = view.findViewById(R.id.imageview_alarmgrade);
                mAlarmGradeImage.setImageDrawable(getDrawable(R.drawable.circlealarm1));
            } else if (info.alarmgrade == 2) {
                ImageView mAlarmGradeImage = view.findViewById(R.id.imageview_alarmgrade);
                mAlarmGradeImage.setImageDrawable(getDrawable(R.drawable.circlealarm2));
            } else if (info.alarmgrade == 3) {
                ImageView mAlarmGradeImage = view.findViewById(R.id.imageview_alarmgrade);
                mAlarmGradeImage.setImageDrawable(getDrawable(R.drawable.circlealarm3));
            } else if (info.alarmgrade == 4) {
                ImageView mAlarmGradeImage = view.findViewById(R.id.imageview_alarmgrade);
                mAlarmGradeImage.setImageDrawable(getDrawable(R.drawable.circlealarm4));
            }

            // 判断有无入户通知_任务分派_任务启动_撤销任务权限
            if (!UserRight.HaveRight(UserRight.RightName.入户通知_任务分派_任务启动_撤销任务)) {
                // Hides the row's select icon when the right is missing. The click listener is
                // still attached below.
                ImageView mSelect = view.findViewById(R.id.imageview_select);
                mSelect.setVisibility(View.GONE);
            }

            //选中状态处理
            if (info.itemselect) {
                // Bulk selection is checked first. A row that is both bulk-selected and armed
                // shows as selected, although the tap handlers clear one flag whenever they set
                // the other.
                ImageView mSelectImage = view.findViewById(R.id.imageview_select);
                mSelectImage.setImageDrawable(getDrawable(R.drawable.select));
            } else if (info.singleselect) {
                ImageView mSelectImage = view.findViewById(R.id.imageview_select);
                mSelectImage.setImageDrawable(getDrawable(R.drawable.seconddelete));
            } else {
                ImageView mSelectImage = view.findViewById(R.id.imageview_select);
                mSelectImage.setImageDrawable(getDrawable(R.drawable.listnoselect));
            }

            //删除该点信息
            ImageView mDeleteImage = view.findViewById(R.id.imageview_select);
            mDeleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mSelectOperate.setVisibility(View.INVISIBLE);
                    // Single delete takes two taps. The first tap arms the row and shows the
                    // delete icon. A second tap while armed posts the delete for this row's ID.
                    if (info.singleselect) {
                        mSelectPIDColl = info.id;
                        String mPostData = "id=" + CommonFunction.EncryptLoginID() + "&" +
                                "pidcoll=" + info.id;
                        PostInterfaceData(mDeleteSinglePointOperate, ConstantDefine.DELETENOTIFYPOINT_FUNC_URL, mPostData);
                    } else {
                        // Arming a single delete clears that row's bulk flag on the ListInfo and
                        // on its JSON Select entry.
                        info.itemselect = false;
                        info.singleselect = true;

                        try {
                            for (int i = 0; i < mListJSONArry.length(); i++) {
                                if (mListJSONArry.getJSONObject(i).getString("ID").equals(info.id)) {
                                    mListJSONArry.getJSONObject(i).put("Select", false);
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Redrawing shows the armed icon, and the recount reflects the cleared
                        // bulk flag.
                        mListInfoAdapter.notifyDataSetChanged();
                        updateDeleteCount();
                    }
                }
            });

            return view;
        }

        //对外提供数据的方法
        public void addNewData(List<ListInfo> info) {
            // Adds the new rows to the end of the current list, so earlier rows keep their
            // positions and selection flags.
            mData.addAll(info);
            notifyDataSetChanged(); //通知适配器数据更新了，需要重新加载
        }

        public void removeItem(String geoNO) {
            for (int im = 0; im < mData.size(); im++) {
                // Matches on the id field, not on geono, despite the parameter's name. Only the
                // first match is removed.
                if (mData.get(im).id.equals(geoNO)) {
                    mData.remove(im);
                    break;
                }
            }
            notifyDataSetChanged(); //通知适配器数据更新了，需要重新加载
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to the helpers and data held by the activity.
        mAppFunction = null;
        mGuideToMap = null;
        mListJSONArry = null;
        mListInfoAdapter = null;
    }


    // 列表对象类
    public class ListInfo {
        // ID
        public String id;
        // 灾害点编号
        public String geono;
        // 隐患点名称
        public String name;
        // 隐患点地址
        public String address;
        // 任务结束时间
        public String endtime;
        // 距离
        public double distince;
        // 预警等级
        public int alarmgrade;
        // 经度
        public double lo;
        // 纬度
        public double la;
        // 是否选中
        public boolean itemselect;
        // 是否单行选中
        public boolean singleselect;

        public ListInfo() {
            this.id = "";
            this.geono = "";
            this.name = "";
            this.address = "";
            this.endtime = "";
            this.distince = 0;
            this.alarmgrade = 0;
            this.lo = 0;
            this.la = 0;
            this.itemselect = false;
            this.singleselect = false;
        }
    }

    // 重写返回按钮事件
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Routes the back key through the close button so that the same result is set, and
        // consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Button mbuttonClose = findViewById(R.id.button_close);
            mbuttonClose.callOnClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 函数功能：设置访问服务器地址加载JSON数据
    protected void GetInterfaceData(int nWhat, String strUrl) {
        // Each call starts a new thread. The reply reaches mHandler, which tells requests apart by
        // comparing msg.what with the operation codes.
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, nWhat, strUrl));
        thread.start();
    }

    // 函数功能：设置访问服务器地址加载JSON数据
    protected void PostInterfaceData(int nWhat, String strUrl, String Postdata) {
        // Same as GetInterfaceData, but sends Postdata as a POST body.
        Thread thread = new Thread(new PostRestfulServiceThread(mHandler, nWhat, strUrl, Postdata));
        thread.start();
    }

    // 活动返回事件处理方法
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning child activity clears the launch guard, whatever the request or result
        // code.
        mIntent = null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void updateDeleteCount() {
        try {
            // Counts selections across the whole JSON array, not only the loaded rows, so
            // select-all-data counts every filtered row.
            int mSelectCount = 0;
            for (int i = 0; i < mListJSONArry.length(); i++) {
                // Every row has a "Select" value by the time this runs. getBoolean reads both the
                // Boolean and the string forms stored in it.
                if (mListJSONArry.getJSONObject(i).getBoolean("Select")) {
                    mSelectCount = mSelectCount + 1;
                }
            }
            // With nothing selected the button is always hidden. With a selection it is shown only
            // to users who have the right.
            if (mSelectCount == 0) {
                mArrow.setBackground(getDrawable(R.drawable.right));
                mOperate.setVisibility(View.INVISIBLE);
            } else if (mIsHaveDeleteRight) {
                mArrow.setBackground(getDrawable(R.drawable.left));
                mOperate.setVisibility(View.VISIBLE);
            }
            // The label is updated even while the button is hidden, so it is current when the
            // arrow reveals it again.
            mOperate.setText("撤销任务(" + String.valueOf(mSelectCount) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 加载当前页任务点的隐患点详情
    private void refreshNotifyPointList() {
        //刷新隐患点数据
        try {
            //计算当前页
            String mGNoColl = "";
            // Collects the GNo values for the current page window. Page 1 covers indexes 0 to 29,
            // and the window is shifted back by the number of deleted rows.
            for (int i = (mCurrentPageIndex - 1) * mPerPageCount - mDeletedCount; i < mPerPageCount * mCurrentPageIndex - mDeletedCount; i++) {
                if (i >= mListJSONArry.length())
                    break;
                // Each GNo is followed by a semicolon, so the request body ends with one. An empty
                // window sends an empty gno value.
                mGNoColl = mGNoColl + mListJSONArry.getJSONObject(i).getString("GNo") + ";";
            }

            //开始加载数据
            String mFunction = String.format("id=%s&gno=%s", CommonFunction.EncryptLoginID(), mGNoColl);
            // The reply is handled in the mGetListDetailOperate branch, which reads
            // mCurrentPageIndex and mDeletedCount again. Changing either one before the reply
            // arrives moves the window the handler uses.
            PostInterfaceData(mGetListDetailOperate, ConstantDefine.GETDANGERPOINTDETAIL_FUNC_URL, mFunction);
        } catch (Exception e) {
            e.printStackTrace();
            if (mLoadDataProgress.isShow())
                mLoadDataProgress.closeProgress();
        }
    }

}
