/*
 * Shows a searchable, distance-sorted list of cut-slope house sites and lets the user text their
 * contacts in bulk or open an inspection task for the listed sites. A search click snapshots the
 * filter spinners into the mSearch fields and fetches every list page from the server,
 * accumulating rows in mJSONArry. Once the last page arrives, each row gets a straight-line
 * distance from the phone's stored position, rows are sorted nearest first, and detail records are
 * fetched thirty at a time as the list is scrolled to its footer. All network work runs on threads
 * started by GetInterfaceData or PostInterfaceData, and each reply comes back through mHandler on
 * the main looper, routed by msg.what to one of the operation codes. Location is requested once at
 * start and written into shared ConstantDefine fields that the list handler reads later.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import app.com.getting.gt.online.func.AMapLocationError;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 削坡建房点列表
 */
public class CutslopePointListActivity extends AppCompatActivity {
    //region 声明网络访问状态常量
    int mGetListOperate = 10;
    /**
     * Each code travels with a request as dataoperate and comes back as msg.what, which is how
     * mHandler routes list, detail, SMS, template and task replies; the values only need to differ
     * from one another.
     */
    int mGetDetailOperate = 20;
    int mSendSMSOperate = 40;
    int mGetMouldOperate = 50;
    int mCreateInspectTaskOperate = 60;
    //endregion

    //数据列表
    ListView mListView = null;
    /**
     * Holds every row from all fetched list pages. It is replaced on a new search and rebuilt in
     * distance order once the last page arrives. View pages, the SMS loop and the footer checks
     * all index into it.
     */
    JSONArray mJSONArry;
    //列表适配器
    ListInfoAdapter mAdapter;

    //列表浏览
    //加载数据进度条
    LoadDataProgress mLoadDataProgress = null;
    //传递参数-数据字典
    private Intent mIntent = null;
    //底部进度加载对象
    ProgressBar mFootProgressBar;
    /**
     * The footer label switches between a loading hint and an end-of-data hint after each detail
     * page is shown.
     */
    TextView mFootTextView;
    //数据总页数
    int mTotalPageCount = 0;
    //当前页面索引号
    int mCurrentPageIndex = 0;
    //每页记录数（视图）
    int mPerPageCount = 30;
    //是否正在处于加载更多数据中
    Boolean mIsLoading = false;
    //每页记录数（接口）
    int mGetPerPageCount = 10000;
    //获取的页索引号（接口）
    int mGetPageIndex = 1;
    //本次搜索支持数据
    String mSearchRegionID = "";
    /**
     * These search fields are a snapshot taken on each search click. The background request and
     * every follow-up page request in mHandler read them, so later pages use the same criteria
     * even if the spinners change meanwhile.
     */
    String mSearchSearchKeys = "";
    String mSearchSGrade = "";
    String mSearchDGrade = "";


    //导航控件
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Kept so the dialog's own OK and Cancel handlers can dismiss it and read its focused view to
     * hide the keyboard.
     */
    AlertDialog mTaskDialog;

    /***
     * onCreate
     */
    @Override
    //加载UI
    protected void onCreate(Bundle savedInstanceState) {
        // Wires every view and listener first. It then starts the template request and the
        // one-shot location request, and finally runs an automatic search through the search
        // button.
        super.onCreate(savedInstanceState);
        //不显示标题栏
        getSupportActionBar().hide();
        setContentView(R.layout.activity_cutslope_point_list);

        // 竖屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 设置状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar coloring is applied only from Lollipop on, where setStatusBarColor
            // exists.
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //获取UI对象
        mTown = (Spinner) findViewById(R.id.spinner_town);
        mVillage = (Spinner) findViewById(R.id.spinner_village);
        mSGrade = (Spinner) findViewById(R.id.spinner_sgrade);
        mDGrade = (Spinner) findViewById(R.id.spinner_dgrade);
        mSearchKey = (EditText) findViewById(R.id.edittext_key);
        mBeginSearch = (Button) findViewById(R.id.button_search);
        mLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mLayoutSend = (RelativeLayout) findViewById(R.id.frame_send);
        mLayoutMould = (RelativeLayout) findViewById(R.id.frame_mould);
        // The arrow toggles the side buttons. Its current background, right or left, is also what
        // the detail handler checks to tell whether the side panel is open.
        mSendArrow = (Button) findViewById(R.id.button_arrow);
        //设置箭头点击事件
        mSendArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //移动开始按钮
                if (mDisplaySend.getVisibility() == View.VISIBLE) {
                    // Closing hides the SMS button but keeps its space (INVISIBLE), removes both
                    // task buttons and flips the arrow back to point right.
                    mDisplaySend.setVisibility(View.INVISIBLE);
                    mCreateInspectTask.setVisibility(View.GONE);
                    mCreateInspectTask1.setVisibility(View.GONE);
                    mSendArrow.setBackground(getDrawable(R.drawable.right));
                } else {
                    // Opening shows the SMS button only with the send-SMS right, plus the main
                    // task button if the task right is also held. Without the SMS right, the SMS
                    // button is removed and the alternate task button mCreateInspectTask1 is shown
                    // instead, without checking the task right.
                    if (UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_发送短信)) {
                        mDisplaySend.setVisibility(View.VISIBLE);

                        //如果有创建任务权限
                        if (UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_创建巡检)) {
                            mCreateInspectTask.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mDisplaySend.setVisibility(View.GONE);
                        mCreateInspectTask1.setVisibility(View.VISIBLE);
                    }
                    mSendArrow.setBackground(getDrawable(R.drawable.left));
                }
            }
        });
        //短信
        mDisplaySend = (Button) findViewById(R.id.button_beginsend);
        // Opening the SMS panel clears both text fields, pre-checks all three recipient roles,
        // swaps the list for the panel and locks the search controls while the panel is up.
        mDisplaySend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化界面
                mSMSContent.setText("");
                mSMSNote.setText("");
                mRole1.setChecked(true);
                mRole2.setChecked(true);
                mRole3.setChecked(true);
                //显示短信界面
                mLayoutList.setVisibility(View.INVISIBLE);
                mLayoutSend.setVisibility(View.VISIBLE);
                //设置查询条件是否可用
                setSearchConditionEnable(false);
            }
        });

        //创建巡检任务点击事件
        mCreateInspectTask = (Button) findViewById(R.id.button_createinspect);
        mCreateInspectTask1 = (Button) findViewById(R.id.button_createinspect1);
        // Builds a task over the rows currently in the adapter. It asks for an end date and a
        // required note before posting.
        mCreateInspectTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    //gno集合
                    String geonocoll = "";
                    // Only rows already loaded into the adapter are included, not every row of
                    // mJSONArry. For example, with 75 results and one view page shown, the task
                    // covers the first 30 sites, each GNo followed by ';'.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        geonocoll += ((ListInfo) mAdapter.getItem(i)).geono + ";";
                    }
                    // The count is checked after the loop, so an empty adapter just yields an
                    // empty string and this toast.
                    if (mAdapter.getCount() < 1) {
                        Toast.makeText(CutslopePointListActivity.this, "请选择巡检的数据", Toast.LENGTH_SHORT).show();
                    } else {
                        final String finalGeonoColl = geonocoll;
                        AlertDialog.Builder builder = new AlertDialog.Builder(CutslopePointListActivity.this);
                        final View dialogview = View.inflate(CutslopePointListActivity.this, R.layout.dialog_disaster_inspect_createtask, null);
                        TextView textViewTitle = (TextView) dialogview.findViewById(R.id.textview_title);
                        textViewTitle.setText("创建风险巡检任务");
                        //结束日期显示为30天以后
                        textViewTitle = (TextView) dialogview.findViewById(R.id.textview_edate);
                        // The default end date is thirty days from now. It is cut from DateUtil's
                        // string at fixed positions 0-4, 5-7 and 8-10 and shown as year, month and
                        // day with the Chinese unit characters. The picker and the post body reuse
                        // this display text.
                        textViewTitle.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(0, 4) + "年" + DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(5, 7) + "月" + DateUtil.AddDay(DateUtil.GetCurrentTime(), 30).substring(8, 10) + "日");
                        //确定按钮
                        Button button = (Button) dialogview.findViewById(R.id.button_ok);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                // Hides the keyboard using the dialog's focused view. This runs
                                // before validation, so the keyboard closes whether or not the
                                // note is accepted.
                                imm.hideSoftInputFromWindow(mTaskDialog.getCurrentFocus().getWindowToken(), 0);

                                // A blank or whitespace-only note keeps the dialog open with a
                                // hint, and nothing is sent.
                                if (((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString().trim().length() < 1) {
                                    Toast.makeText(CutslopePointListActivity.this, "请填写任务说明", Toast.LENGTH_SHORT).show();
                                } else {
                                    String edate = ((TextView) dialogview.findViewById(R.id.textview_edate)).getText().toString();
                                    String notes = ((EditText) dialogview.findViewById(R.id.edittext_notes)).getText().toString();

                                    //提交保存
                                    mLoadDataProgress.showProgress("正在创建任务，请稍等");
                                    // The body carries the encrypted login id, the current time as
                                    // the start, the displayed end-date text, the ';'-joined site
                                    // numbers and the note. The reply arrives in mHandler as
                                    // mCreateInspectTaskOperate, which later closes the progress
                                    // shown just above.
                                    PostInterfaceData(mCreateInspectTaskOperate, ConstantDefine.CREATEDISASTERINSPECTTASK_FUNC_URL,
                                            String.format("id=%s&sdate=%s&edate=%s&gnocoll=%s&remark=%s",
                                                    CommonFunction.EncryptLoginID(),
                                                    DateUtil.GetCurrentTime(),
                                                    edate,
                                                    finalGeonoColl,
                                                    notes));
                                    // The dialog closes as soon as the request thread starts;
                                    // success or failure is reported later by a toast from
                                    // mHandler.
                                    mTaskDialog.dismiss();
                                }
                            }
                        });
                        //取消按钮
                        button = (Button) dialogview.findViewById(R.id.button_cancel);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mTaskDialog.getCurrentFocus().getWindowToken(), 0);
                                mTaskDialog.dismiss();
                            }
                        });
                        //结束日期点击事件
                        textViewTitle = (TextView) dialogview.findViewById(R.id.textview_edate);
                        textViewTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                                    //选择日期后关闭时间界面
                                    @Override
                                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                        //处理时间，格式为：yyyy年MM月DD日
                                        String SelectDate = String.valueOf(year) + "年";
                                        // monthOfYear from the picker is zero-based, hence the +1.
                                        // Month and day are zero-padded to two digits so the text
                                        // keeps the fixed positions the substring parsing reads;
                                        // for example, month index 2 and day 5 become 03月05日.
                                        if (monthOfYear + 1 < 10) {
                                            SelectDate += "0" + String.valueOf(monthOfYear + 1) + "月";
                                        } else {
                                            SelectDate += String.valueOf(monthOfYear + 1) + "月";
                                        }
                                        if (dayOfMonth < 10) {
                                            SelectDate += "0" + String.valueOf(dayOfMonth) + "日";
                                        } else {
                                            SelectDate += String.valueOf(dayOfMonth) + "日";
                                        }
                                        //判断尾时间与当前时间大不大（含等于），不大，提示
                                        if (DateUtil.CompareDate(DateUtil.GetCurrentTime(), SelectDate + "00:00:00")) {
                                            // Reached when CompareDate, given the current time and
                                            // the picked day at midnight, returns true. The toast
                                            // treats that as an end date not later than the
                                            // creation time, and the previously shown date is
                                            // kept.
                                            Toast.makeText(CutslopePointListActivity.this, "任务期限不能小于或等于创建时间", Toast.LENGTH_LONG).show();
                                        } else {
                                            ((TextView) dialogview.findViewById(R.id.textview_edate)).setText(SelectDate);
                                        }
                                    }
                                };

                                //资源巡检任务尾日期-选择日期
                                String enddate = ((TextView) dialogview.findViewById(R.id.textview_edate)).getText().toString();
                                // The picker opens on the currently shown end date, read back from
                                // fixed positions. Characters 0-4 give the year, 5-7 the month
                                // (minus one, since the picker counts months from zero) and 8-10
                                // the day, skipping the unit characters at 4 and 7.
                                DatePickerDialog dialog = new DatePickerDialog(CutslopePointListActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, onDateSetListener,
                                        Integer.valueOf(enddate.substring(0, 4)),
                                        Integer.valueOf(enddate.substring(5, 7)) - 1,
                                        Integer.valueOf(enddate.substring(8, 10)));
                                dialog.show();
                            }
                        });

                        builder.setView(dialogview);
                        // builder.show() returns the dialog, which is kept in mTaskDialog for the
                        // button handlers above.
                        mTaskDialog = builder.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        //创建巡检任务隐藏按钮点击事件
        mCreateInspectTask1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards to the main task button's listener; callOnClick runs that listener even
                // while that button is GONE.
                mCreateInspectTask.callOnClick();
            }
        });


        //数据列表点击事件
        mListView = (ListView) findViewById(R.id.listview_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //上次打开的界面已返回时才允许再次打开
                if (mIntent == null) {
                    // mIntent doubles as a busy flag. It stays set while the position screen is
                    // open and is cleared in onActivityResult, so a second tap meanwhile only
                    // shows the busy toast.
                    try {
                        mIntent = new Intent(CutslopePointListActivity.this, CutslopePositionActivity.class);
                        Bundle bundle = new Bundle();
                        // The row is read from the adapter at the tapped position. A tap on the
                        // footer has no adapter row, so the lookup throws and is only logged.
                        ListInfo info = (ListInfo) mAdapter.getItem(position);
                        bundle.putString("geono", info.geono);
                        bundle.putString("hostname", info.hostname);
                        bundle.putString("hostphone", info.hostcadretel);
                        bundle.putString("hostmovephone", info.hostcadremobile);
                        mIntent.putExtras(bundle);
                        // Started for a result so that onActivityResult fires on return and resets
                        // mIntent; neither the request code nor the result is inspected.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(CutslopePointListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //短信角色（复选框）
        mRole1 = (CheckBox) findViewById(R.id.checkBox_role1);
        mRole2 = (CheckBox) findViewById(R.id.checkBox_role2);
        mRole3 = (CheckBox) findViewById(R.id.checkBox_role3);
        //发送
        mSendNow = (Button) findViewById(R.id.button_send);
        mSendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //第一步要检查输入
                final String smscontent = mSMSContent.getText().toString().trim();
                final String smsnote = mSMSNote.getText().toString().trim();
                // Content is checked before the task name, and the first empty one stops the send
                // with a hint.
                if (smscontent.length() < 1) {
                    Toast.makeText(CutslopePointListActivity.this, "请输入短信内容", Toast.LENGTH_LONG).show();
                    mSMSContent.setFocusable(true);
                } else if (smsnote.length() < 1) {
                    Toast.makeText(CutslopePointListActivity.this, "请输入短信任务", Toast.LENGTH_LONG).show();
                    mSMSNote.setFocusable(true);
                } else {
                    //发送类型
                    final boolean sendTown = mRole1.isChecked();
                    final boolean sendVillage = mRole2.isChecked();
                    final boolean sendHost = mRole3.isChecked();
                    // At least one role must be checked; each checked role adds one recipient per
                    // row in the worker below.
                    if (sendTown || sendVillage || sendHost) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CutslopePointListActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        // The household count in the title is the size of mJSONArry, which is
                        // every search result, including rows not yet scrolled into view; the loop
                        // below texts all of them.
                        builder.setTitle("削坡建房短信发送【" + String.valueOf(mJSONArry.length()) + "户】");
                        builder.setMessage("确定要发送本批短信吗？");
                        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //显示数据加载对话框
                                mLoadDataProgress.setmDisplayText("正在发送短信，请稍候");
                                // Progress is shown on the main thread before the worker starts;
                                // mHandler closes it when the SMS reply arrives.
                                mLoadDataProgress.showProgress();
                                //读数据
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try {
                                            // Waits two seconds before building and posting, as
                                            // the search thread also does.
                                            Thread.sleep(2000);
                                            StringBuilder ridColl = new StringBuilder();
                                            StringBuilder codeColl = new StringBuilder();
                                            try {
                                                // For each row, every checked role appends the row's
                                                // RID and one mobile field: role 1 uses
                                                // VillageMovePhone, role 2 HouseMovePhone and role 3
                                                // SingleHostMovePhone. For example, 2 rows with
                                                // roles 1 and 3 checked give 4 entries in each list,
                                                // ordered row by row. If a key is missing, the loop
                                                // stops there and the partly built lists are still
                                                // posted.
                                                for (int i = 0; i < mJSONArry.length(); i++) {
                                                    JSONObject jsonObject = mJSONArry.getJSONObject(i);
                                                    if (sendTown) {
                                                        ridColl.append(jsonObject.getString("RID") + ";");
                                                        codeColl.append(jsonObject.getString("VillageMovePhone") + ";");
                                                    }
                                                    if (sendVillage) {
                                                        ridColl.append(jsonObject.getString("RID") + ";");
                                                        codeColl.append(jsonObject.getString("HouseMovePhone") + ";");
                                                    }
                                                    if (sendHost) {
                                                        ridColl.append(jsonObject.getString("RID") + ";");
                                                        codeColl.append(jsonObject.getString("SingleHostMovePhone") + ";");
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            // The form body carries the encrypted login id, the
                                            // two ';'-joined lists, the message and the task name.
                                            // PostInterfaceData starts yet another thread, and the
                                            // reply comes back to mHandler as mSendSMSOperate.
                                            String url = String.format("id=%s&ridcoll=%s&codecoll=%s&msg=%s&notes=%s",
                                                    CommonFunction.EncryptLoginID(),
                                                    ridColl.toString(),
                                                    codeColl.toString(),
                                                    smscontent,
                                                    smsnote);
                                            //访问服务器
                                            PostInterfaceData(mSendSMSOperate, ConstantDefine.SENDCUTSLOPEPOINTSMS_FUNC_URL, url);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.show();
                    } else {
                        Toast.makeText(CutslopePointListActivity.this, "请至少选择一个发送对象【分组级别】", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        //取消
        mSendCancel = (Button) findViewById(R.id.button_cancel);
        // Cancelling returns to the list, hides the SMS button, resets the arrow and re-enables
        // the search controls. The typed text stays in the fields until the panel is reopened,
        // which clears it.
        mSendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutSend.setVisibility(View.INVISIBLE);
                mLayoutList.setVisibility(View.VISIBLE);
                //移动开始按钮
                mDisplaySend.setVisibility(View.INVISIBLE);
                mSendArrow.setBackground(getDrawable(R.drawable.right));
                //设置查询条件是否可用
                setSearchConditionEnable(true);
            }
        });

        mSMSContent = (EditText) findViewById(R.id.edittext_smscontent);

        mSMSNote = (EditText) findViewById(R.id.edittext_smsnote);

        //设置标题
        mTitle = (TextView) findViewById(R.id.textview_title);


        //查询
        mBeginSearch.setOnClickListener(new View.OnClickListener() {
            // Starts a fresh search. Clearing mAdapter makes the next detail reply create a new
            // adapter instead of appending, and resetting mGetPageIndex to 1 makes the first list
            // reply replace mJSONArry.
            @Override
            public void onClick(View view) {
                //请求服务
                mAdapter = null;
                mGetPageIndex = 1;
                //获取本次搜索支持数据
                //搜索条件
                mSearchSearchKeys = "";
                mSearchDGrade = "";
                mSearchSGrade = "";
                mSearchRegionID = "";
                //获取查询关键字
                mSearchSearchKeys = mSearchKey.getText().toString();
                //获取灾害等级
                if (mDGrade.getSelectedItemPosition() > 0) {
                    // Risk grade is sent as the spinner position itself, 1 to 4; position 0 (all)
                    // sends an empty value. The default selection of 4 sends "4".
                    mSearchDGrade = String.valueOf(mDGrade.getSelectedItemPosition());
                } else {
                    mSearchDGrade = "";
                }
                //稳定性
                if (mSGrade.getSelectedItemPosition() > 0) {
                    // Stability positions map in reverse: good (1) sends "3", medium (2) sends "2"
                    // and poor (3) sends "1". The default selection of 3 therefore sends "1".
                    switch (mSGrade.getSelectedItemPosition()) {
                        case 1:
                            mSearchSGrade = "3";
                            break;
                        case 2:
                            mSearchSGrade = "2";
                            break;
                        case 3:
                            mSearchSGrade = "1";
                            break;
                    }
                } else {
                    mSearchSGrade = "";
                }
                //地区编号
                //根据选择的地区ID
                //村
                if (mVillageRegionArray != null && mVillage.getSelectedItemPosition() != 0) {
                    // A specific village wins over the town. The entry is found by matching
                    // ';name;' inside the stored 'id;name;' strings, and its first 12 characters
                    // are taken as the region id, so region ids must be exactly 12 characters
                    // long.
                    for (int i = 0; i < mVillageRegionArray.size(); i++) {
                        String regionInfo = mVillageRegionArray.get(i).toString();
                        if (regionInfo.indexOf(";" + mVillage.getSelectedItem().toString() + ";") >= 0) {
                            mSearchRegionID = regionInfo.substring(0, 12);
                            break;
                        }
                    }
                } else if (mTown.getSelectedItemPosition() != 0) {
                    //镇
                    for (int i = 0; i < mTownRegionArray.size(); i++) {
                        // Does the same lookup against the town list when no village is chosen.
                        // With neither chosen, the user's own region id is used.
                        String regionInfo = mTownRegionArray.get(i).toString();
                        if (regionInfo.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                            mSearchRegionID = regionInfo.substring(0, 12);
                            break;
                        }
                    }
                } else {
                    //全部
                    mSearchRegionID = ConstantDefine._userRegionID;
                }
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Hides the keyboard left open by the keyword box before the progress dialog
                // appears.
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                //显示数据加载对话框
                mLoadDataProgress.showProgress();
                //读数据
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // The list request runs on a worker after a two-second pause. The saved
                        // criteria fill the URL template, followed by the page index and a page
                        // size of 10000 rows.
                        try {
                            Thread.sleep(2000);
                            //访问服务器
                            GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL,
                                    CommonFunction.EncryptLoginID(),
                                    "true",
                                    mSearchRegionID,
                                    mSearchSGrade,
                                    mSearchDGrade,
                                    mSearchSearchKeys,
                                    mGetPageIndex,
                                    mGetPerPageCount));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }.start();
            }
        });

        //关闭按钮
        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //如果短信已经输入了，不允许返回了
                CloseActivity();
            }
        });


        // 获取地区下拉列表
        //镇级
        mTownRegionArray = new ArrayList<String>();
        //如果是市级
        if (ConstantDefine._userRegionID.endsWith("000000")) {
            // A user region ending in six zeros is treated as city level: the town list starts
            // with an 'all' entry carrying the city id, followed by its sub-regions. Any other
            // region yields a single entry for that region alone. Every entry is stored as
            // 'id;name;'.
            mTownRegionArray.add(ConstantDefine._userRegionID + ";- 全部 -;");
            ArrayList regionIDArray = RegionOperate.getSubRegionList(ConstantDefine._userRegionID);
            for (int i = 0; i < regionIDArray.size(); i++) {
                mTownRegionArray.add(regionIDArray.get(i).toString() + ";");
            }
        } else {
            //如果是县级
            mTownRegionArray.add(ConstantDefine._userRegionID + ";" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + ";");
        }
        // 将可选内容与ArrayAdapter连接起来
        String[] regionInfoArry = new String[mTownRegionArray.size()];
        for (int i = 0; i < mTownRegionArray.size(); i++) {
            // The spinner shows only the name part, index 1 after splitting on ';', so spinner
            // positions and mTownRegionArray positions match.
            regionInfoArry[i] = mTownRegionArray.get(i).toString().split(";")[1];
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, regionInfoArry);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        mTown.setAdapter(adapter);
        //选择后，将村级不列表联动变更
        mTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Whenever a town is selected, including the initial selection the Spinner reports
            // after setAdapter, the village list is rebuilt for that town.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                //找到要查询的区域ID
                String regionID = "";
                for (int i = 0; i < mTownRegionArray.size(); i++) {
                    String regionInfo = mTownRegionArray.get(i).toString();
                    if (regionInfo.indexOf(";" + mTown.getSelectedItem().toString() + ";") >= 0) {
                        // The selected town is found by name in mTownRegionArray; regionID stays
                        // empty if nothing matches.
                        regionID = regionInfo.substring(0, 12);
                        break;
                    }
                }
                //联动村级
                mVillageRegionArray = new ArrayList<String>();
                // The 'all' village entry carries the town's id and has no trailing ';', so it
                // never matches the ';name;' lookup. The search looks a village up only when
                // something other than position 0 is chosen.
                mVillageRegionArray.add(regionID + ";- 全部 -");
                //本级不是市级
                if (!regionID.endsWith("000000")) {
                    // With the city-wide 'all' town selected, regionID ends in six zeros and the
                    // village list holds only 'all'. Otherwise the town's sub-regions are added.
                    ArrayList regionIDArray = RegionOperate.getSubRegionList(regionID);
                    for (int i = 0; i < regionIDArray.size(); i++) {
                        mVillageRegionArray.add(regionIDArray.get(i).toString() + ";");
                    }
                }
                // 将可选内容与ArrayAdapter连接起来
                String[] regionInfoArry = new String[mVillageRegionArray.size()];
                for (int i = 0; i < mVillageRegionArray.size(); i++) {
                    regionInfoArry[i] = mVillageRegionArray.get(i).toString().split(";")[1];
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(CutslopePointListActivity.this, android.R.layout.simple_spinner_item, regionInfoArry);
                // 设置下拉列表的风格
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // 将adapter 添加到spinner中
                mVillage.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        //短信模板浏览
        ((ImageView) findViewById(R.id.imageview_mould)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                //显示模板框
                mLayoutMould.setVisibility(View.VISIBLE);
            }
        });

        //选择模板
        mMouldList = (ListView) findViewById(R.id.listview_mould);
        // Tapping a template copies its text into the SMS content box, replacing what was typed,
        // and hides the overlay. The text is read from the row view rather than from the adapter.
        mMouldList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    //传递选中的内容到短信内容输入框
                    TextView textView = (TextView) view.findViewById(R.id.textview_mould);
                    String mould = textView.getText().toString();
                    mLayoutMould.setVisibility(View.INVISIBLE);
                    mSMSContent.setText(mould);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        //返回
        ((ImageView) findViewById(R.id.imageview_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutMould.setVisibility(View.INVISIBLE);
            }
        });


        //灾害等级
        String[] strArray = {"- 全部 -", "一般风险", "中度风险", "重度风险", "重大风险"};
        // The order of these labels fixes the values the search sends, since the selected position
        // is sent. The screen opens with position 4 preselected.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strArray);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        mDGrade.setAdapter(adapter);
        mDGrade.setSelection(4);

        //设置稳定性选择框内容
        String[] strSArray = {"- 全部 -", "稳定性 - 好", "稳定性 - 中", "稳定性 - 差"};
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, strSArray);
        // 设置下拉列表的风格
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 将adapter 添加到spinner中
        mSGrade.setAdapter(adapter);
        // Stability opens preselected at poor, position 3, which the search maps to "1".
        mSGrade.setSelection(3);

        //获取数据列表底部布局对象
        View v = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar) v.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) v.findViewById(R.id.listview_footview_textview);
        // The footer becomes one extra row of the ListView, so view.getCount() - 1 in the scroll
        // listener is the footer's position.
        mListView.addFooterView(v);  //设置列表底部视图

        //设置列表滚动监听事件
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {//是当屏幕停止滚动时
                    //如果数据已全部显示，不处理
                    if (mPerPageCount * mCurrentPageIndex >= mJSONArry.length()) {
                        // Nothing more is loaded once view pages cover all rows. For example, with
                        // 75 rows, page 3 reaches 90 >= 75, so scrolling stops loading.
                        return;
                    } else {
                        //判断是否滚动到底部
                        if (!mIsLoading && view.getLastVisiblePosition() == view.getCount() - 1) {
                            // Loads the next view page only when the footer is visible and no load
                            // is in progress. mIsLoading is cleared when a detail reply or failure
                            // reaches mHandler, or in refreshCutslopeList if building the request
                            // fails.
                            mIsLoading = true;
                            mCurrentPageIndex++;
                            refreshCutslopeList();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });


        //加载数据进度条
        mLoadDataProgress = new LoadDataProgress(this, this);

        //<editor-fold desc="初始化时，首先加载模板数据">
        GetInterfaceData(mGetMouldOperate, String.format(ConstantDefine.GETCUSTOMSMSTEMPLATES_FUNC_URL, CommonFunction.EncryptLoginID(), "3"));
        //</editor-fold>

        //定位控件初始化
        //声明AMapLocationClient类对象
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(mAMapLocationListener);
        // Requests one high-accuracy fix. Its result only updates the shared coordinates and does
        // not re-sort a list already shown.
        mLocationOption = new AMapLocationClientOption();

        // 设置定位场景，定位模式，但是仅在high_accuracy下生效
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(true);
        // 给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        // 启动定位
        mLocationClient.startLocation();

        //进入自动查询
        mBeginSearch.callOnClick();
    }

    /**
     * 声明定位回调监听器
     */
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        // Handles the single fix. The list handler reads ConstantDefine._latitude and _longitude
        // when the last list page arrives, so a search that completes before the fix uses whatever
        // those fields held.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (amapLocation != null) {
                // A non-zero error code is turned into a readable message by AMapLocationError and
                // shown, and the stored coordinates are left unchanged.
                int errorCode = amapLocation.getErrorCode();
                if (errorCode == 0) {
                    //可在其中解析amapLocation获取相应内容。
                    double longitude = amapLocation.getLatitude();//获取纬度
                    // The two locals hold each other's named value, and the assignments below swap
                    // them back, so _longitude receives the fix's longitude and _latitude its
                    // latitude.
                    double latitude = amapLocation.getLongitude();//获取经度
                    // Only positive coordinates are kept; zero or negative values give an
                    // inaccuracy toast and leave the stored position as it was.
                    if (latitude > 0 && longitude > 0) {
                        ConstantDefine._longitude = latitude;
                        ConstantDefine._latitude = longitude;
                    } else {
                        Toast.makeText(CutslopePointListActivity.this, "获取位置信息不准确", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //定位失败
                    Toast.makeText(CutslopePointListActivity.this, "定位失败，信息：" + AMapLocationError.GetErrorInfo(errorCode), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明AMapLocationClientOption对象
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onDestroy() {
        // Releases the location client's resources before the activity is torn down.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }


    //获取返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the position screen, whatever its codes, clears mIntent so the list
        // accepts taps again.
        mIntent = null;
    }

    @Override
    //实现返回
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through CloseActivity, so unsent SMS text triggers the same confirmation as
        // the close button; the key event is consumed either way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //如果短信已经输入了，不允许返回了
            CloseActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 子控件定义
     */
    //查询条件
    Spinner mTown, mVillage, mSGrade, mDGrade;
    //镇级地区列表
    ArrayList<String> mTownRegionArray;
    //村级地区列表
    ArrayList<String> mVillageRegionArray;
    //隐患名称关键字输入框
    EditText mSearchKey;
    //搜索按钮
    Button mBeginSearch;
    //左侧箭头
    Button mSendArrow;
    //移动开始按钮
    Button mDisplaySend;
    //创建巡检任务按钮
    Button mCreateInspectTask,mCreateInspectTask1;
    //列表界面
    RelativeLayout mLayoutList;
    //短信界面
    RelativeLayout mLayoutSend;
    //模板选择内容
    RelativeLayout mLayoutMould;
    //短信对象复选框
    CheckBox mRole1, mRole2, mRole3;
    //发送按钮
    Button mSendNow;
    //取消按钮
    Button mSendCancel;
    //短信内容编辑框
    EditText mSMSContent;
    //短信任务名称编辑框
    EditText mSMSNote;
    //短信模板表
    ListView mMouldList;
    //标题
    TextView mTitle;

    /***
     * 私有方法：关闭当前界面
     */
    private void CloseActivity() {
        //如果短信内容不为空，不允许直接退出
        if (mLayoutSend.getVisibility() != View.VISIBLE || (mSMSContent.getText().toString().trim().length() <= 0 && mSMSNote.getText().toString().trim().length() <= 0)) {
            // Closes at once unless the SMS panel is open with text in either field. For example,
            // an open panel with only a task name typed still asks for confirmation.
            finish();
        } else {
            // Confirming finishes the activity; Cancel only dismisses the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.systempic);
            builder.setTitle("确定放弃本次削坡建房点人员短信发送操作吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //返回
                    finish();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }


    /**
     * 设置查询条件是否可用
     *
     * @param enableCondition
     */
    private void setSearchConditionEnable(Boolean enableCondition) {
        // Locks or unlocks all filter controls and the search button together. It is called when
        // the SMS panel opens, when it is cancelled and when a send succeeds.
        mTown.setEnabled(enableCondition);
        mVillage.setEnabled(enableCondition);
        mSGrade.setEnabled(enableCondition);
        mDGrade.setEnabled(enableCondition);
        mSearchKey.setEnabled(enableCondition);
        mBeginSearch.setEnabled(enableCondition);
    }

    /**
     * 基础方法：GET方式获取远程访问数据
     *
     * @param dataoperate
     * @param url
     */
    protected void GetInterfaceData(int dataoperate, String url) {
        // Runs the GET on a new plain thread, handing it mHandler and the operation code. mHandler
        // tells the reply apart by comparing msg.what against the same codes.
        GetRestfulServiceThread thread = new GetRestfulServiceThread(mHandler, dataoperate, url);
        new Thread(thread).start();
    }

    /***
     * 基础方法：POST方式获取远程访问数据
     * @param dataoperate
     * @param url
     * @param poststr
     */
    protected void PostInterfaceData(int dataoperate, String url, String poststr) {
        // Same as GetInterfaceData but sends poststr as the body. It is called both from the main
        // thread and from worker threads.
        PostRestfulServiceThread thread = new PostRestfulServiceThread(mHandler, dataoperate, url, poststr);
        new Thread(thread).start();
    }

    /**
     * 刷新列表
     */
    private void refreshCutslopeList() {

        // Requests details for the current view page only. mCurrentPageIndex must already point at
        // that page, and both callers set it before calling.
        try {
            //获取详细信息
            String geoNo = "";
            // Covers rows (page-1)*30 up to page*30, stopping at the end of mJSONArry. For
            // example, with 75 rows, page 3 covers 60 to 74; the GNo values are joined with
            // trailing ';'.
            for (int i = (mCurrentPageIndex - 1) * mPerPageCount; i < mPerPageCount * mCurrentPageIndex && i < mJSONArry.length(); i++) {
                geoNo += mJSONArry.getJSONObject(i).getString("GNo") + ";";
            }
            // The reply comes back as mGetDetailOperate and is merged there with the same row
            // range.
            GetInterfaceData(mGetDetailOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTDETAIL_FUNC_URL, CommonFunction.EncryptLoginID(), geoNo));
        } catch (Exception ex) {
            // If building the request fails, the progress is closed and mIsLoading cleared here,
            // since no reply will arrive to do it.
            ex.printStackTrace();
            if (mLoadDataProgress.isShow()) {
                mLoadDataProgress.closeProgress();
            }
            mIsLoading = false;
        }
    }

    /**
     * Handler 线程返回数据
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so views can be updated here. Each branch is chosen by
        // msg.what, and a negative arg1 is taken as a failure whose message text is in msg.obj.
        @Override
        //在主线程中处理其他线程返回的消息
        public void handleMessage(Message msg) {
            //将超时与异常合并在一起
            if (msg.arg1 < 0) {
                // Every failure is handled here, before the per-operation branches. Template
                // failures leave the progress alone, since the template load does not show it. A
                // failed detail page clears mIsLoading so scrolling can retry.
                Toast.makeText(CutslopePointListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (msg.what != mGetMouldOperate && mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                if (msg.what == mGetDetailOperate) {
                    mIsLoading = false;
                }
            } else if (mGetListOperate == msg.what) {
                // The phone's stored position is converted from GCJ-02 to WGS-84 up front; index 0
                // is later used as latitude and index 1 as longitude.
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(CutslopePointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    } else {
                        //手机当前位置由GCJ02转WGS84
                        double lat_lon[] = TransLoLaUtil.gcj02_To_Gps84(ConstantDefine._latitude, ConstantDefine._longitude);

                        //显示数据
                        //将返回的数据传递对象分解为String
                        String objStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(objStr);

                        //获取总页数
                        mTotalPageCount = jsonObject.getInt("TotalPageCount");

                        //<editor-fold desc="序列化数据列表字符串为JSONObject对象">
                        //如果是查询结果获取列表
                        if (mGetPageIndex == 1 || mJSONArry == null) {
                            // The first page of a search, or a missing array, replaces the rows;
                            // later pages are appended. mGetPageIndex then advances, and while it
                            // does not exceed TotalPageCount the next page is requested with the
                            // same saved criteria, so several replies can pass through here before
                            // the list is built.
                            mJSONArry = new JSONArray(jsonObject.getString("CutSlopePointListRows"));
                        } else {
                            //如果是加载更多时，数据合并
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("CutSlopePointListRows"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                mJSONArry.put(jsonArray.get(i));
                            }
                        }
                        //</editor-fold>

                        //下一页
                        mGetPageIndex++;
                        //如果还有下一页数据继续请求数据
                        if (mGetPageIndex <= mTotalPageCount) {

                            //访问服务器
                            GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETCUTSLOPEPOINTLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                    "true",
                                    mSearchRegionID,
                                    mSearchSGrade,
                                    mSearchDGrade,
                                    mSearchSearchKeys,
                                    mGetPageIndex,
                                    mGetPerPageCount));
                        } else {

                            // After the last page, viewing restarts at page 1, and each row gets a
                            // Distance in metres before sorting.
                            mCurrentPageIndex = 1;

                            //链接详细信息
                            for (int i = 0; i < mJSONArry.length(); i++) {
                                JSONObject tmpObj = mJSONArry.getJSONObject(i);

                                double distence = 0;
                                //追加计算距离
                                //创建起点
                                if (lat_lon[1] > 0 && lat_lon[0] > 0) {
                                    // Distance is computed only when both converted phone
                                    // coordinates are positive. Otherwise every row keeps 0, and
                                    // the stable sort below leaves the server order unchanged.
                                    double lat = tmpObj.getDouble("La");
                                    double lon = tmpObj.getDouble("Lo");
                                    LatLng start = new LatLng(lat, lon);
                                    //创建终点坐标
                                    LatLng end = new LatLng(lat_lon[0], lat_lon[1]);
                                    //计算距离
                                    distence = AMapUtils.calculateLineDistance(start, end);
                                }
                                tmpObj.put("Distance", distence);
                            }
                            //排序（升序）
                            List<JSONObject> l = new ArrayList<JSONObject>();
                            JsonComparator jsonComparator = null;
                            //动态排序,把单个的json对象放到List集合里面
                            for (int i = 0; i < mJSONArry.length(); i++) {
                                l.add(mJSONArry.optJSONObject(i));
                            }
                            mJSONArry = null;
                            //对json集合进行排序
                            jsonComparator = new JsonComparator("Distance");
                            // Sorting goes through a List because JSONArray cannot be sorted in
                            // place. JsonComparator orders by Distance ascending, nearest first,
                            // and Collections.sort keeps equal distances in their original order.
                            Collections.sort(l, jsonComparator);
                            //重新组装成JsonArray
                            mJSONArry = new JSONArray();
                            // The sorted rows go into a fresh array, then the first view page is
                            // requested; its reply closes the progress.
                            for (int i = 0; i < l.size(); i++) {
                                JSONObject recORG = l.get(i);
                                mJSONArry.put(recORG);
                            }


                            //显示到列表中
                            refreshCutslopeList();
                            Toast.makeText(CutslopePointListActivity.this, "数据查询完毕", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    //判断是还存在进度条是显示状态
                    mLoadDataProgress.closeProgress();
                }
                // Cleared after every list reply, whether or not it succeeded.
                mIsLoading = false;
            } else if (mGetDetailOperate == msg.what) {
                //访问的是基本信息
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(CutslopePointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        //将返回的数据传递对象分解为String
                        String objStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(objStr);

                        //合并数据
                        ArrayList listInfo = new ArrayList();
                        // Detail rows are joined to list rows by GNo, walking the list rows of the
                        // current view page so the output keeps the distance order. A list row
                        // with no matching detail row is skipped, and the first match wins.
                        JSONArray jsonArrayDetail = new JSONArray(jsonObject.getString("CutSlopePointRows"));
                        for (int j = (mCurrentPageIndex - 1) * mPerPageCount; j < mPerPageCount * mCurrentPageIndex && j < mJSONArry.length(); j++) {
                            String jGno = mJSONArry.getJSONObject(j).getString("GNo");
                            for (int i = 0; i < jsonArrayDetail.length(); i++) {
                                JSONObject tmpObj = jsonArrayDetail.getJSONObject(i);
                                if (jGno.equals(tmpObj.getString("GNo"))) {
                                    //合并
                                    ListInfo tmp = new ListInfo();
                                    tmp.geono = jGno;
                                    // The display name joins town, village, group and the host
                                    // name from the list row, with no separators.
                                    tmp.name = tmpObj.getString("BelongTown") + String.valueOf(tmpObj.getString("BelongVillage")) + tmpObj.getString("GroupName") + mJSONArry.getJSONObject(j).getString("SingleHostName");
                                    tmp.lo = tmpObj.getDouble("Lo");
                                    tmp.la = tmpObj.getDouble("La");
                                    tmp.sgrade = tmpObj.getString("SupStatus");
                                    tmp.dgrade = tmpObj.getString("DanGrade");
                                    tmp.homecount = tmpObj.getString("HomeCount");
                                    tmp.population = tmpObj.getString("Population");
                                    tmp.villagecadre = tmpObj.getString("VillageCadre");
                                    tmp.housecadre = tmpObj.getString("HouseCadre");
                                    tmp.managestatus = tmpObj.getString("ManageStatus");
                                    tmp.threatpop = tmpObj.getDouble("ThreatPop");
                                    tmp.villagecadretel = tmpObj.getString("VillagePhone");
                                    tmp.housecadretel = tmpObj.getString("HousePhone");
                                    tmp.villagecadremobile = tmpObj.getString("VillageMovePhone");
                                    tmp.housecadremobile = tmpObj.getString("HouseMovePhone");
                                    tmp.hostname = mJSONArry.getJSONObject(j).getString("SingleHostName");
                                    tmp.hostcadremobile = mJSONArry.getJSONObject(j).getString("SingleHostMovePhone");
                                    tmp.hostcadretel = mJSONArry.getJSONObject(j).getString("SingleHostPhone");
                                    // Host name, host phones and the computed distance come from
                                    // the list row; every other field comes from the detail row.
                                    tmp.distince = mJSONArry.getJSONObject(j).getDouble("Distance");
                                    listInfo.add(tmp);
                                    break;
                                }
                            }
                        }
                        //显示
                        if (mAdapter == null) {
                            // The first detail reply after a search creates the adapter; later
                            // pages are appended to it.
                            mAdapter = new ListInfoAdapter(listInfo);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addNewData(listInfo);
                        }
                        // The title shows rows displayed over total results, e.g. 30/75 after the
                        // first page.
                        mTitle.setText("削坡建房户(" + String.valueOf(mAdapter.getCount()) + "/" + String.valueOf(mJSONArry.length()) + ")");

                        //判断底部状态
                        if (mPerPageCount * mCurrentPageIndex >= mJSONArry.length()) {
                            // The footer reports no more data once view pages cover all rows,
                            // matching the scroll listener's stop condition.
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("没有更多的数据");
                        } else {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        }
                        // With rows shown and either right held, the arrow appears and the side
                        // buttons are set again from the arrow's background. Pointing left means
                        // the panel is open, so the buttons follow the same rights rules as the
                        // arrow click; pointing right keeps them hidden.
                        if (mAdapter.getCount() > 0) {
                            //权限限制
                            if (UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_创建巡检) ||
                                    UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_发送短信)) {

                                //向移动
                                mSendArrow.setVisibility(View.VISIBLE);
                                //移动开始按钮
                                if (mSendArrow.getBackground().getConstantState().equals(getDrawable(R.drawable.left).getConstantState())) {
                                    if (UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_发送短信)) {
                                        mDisplaySend.setVisibility(View.VISIBLE);

                                        //如果有创建任务权限
                                        if (UserRight.HaveRight(UserRight.RightName.削坡建房点_数据查询_削坡点列表_创建巡检)) {
                                            mCreateInspectTask.setVisibility(View.VISIBLE);
                                            mCreateInspectTask1.setVisibility(View.GONE);
                                        }else{
                                            mCreateInspectTask.setVisibility(View.GONE);
                                            mCreateInspectTask1.setVisibility(View.GONE);
                                        }
                                    }else {
                                        mDisplaySend.setVisibility(View.GONE);
                                        mCreateInspectTask.setVisibility(View.GONE);
                                        mCreateInspectTask1.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mDisplaySend.setVisibility(View.INVISIBLE);
                                    mCreateInspectTask.setVisibility(View.GONE);
                                    mCreateInspectTask1.setVisibility(View.GONE);
                                }
                            }
                        }
                        else{
                            // An empty result hides the arrow and every side button.
                            mSendArrow.setVisibility(View.INVISIBLE);
                            mDisplaySend.setVisibility(View.GONE);
                            mCreateInspectTask.setVisibility(View.GONE);
                            mCreateInspectTask1.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Progress is closed and mIsLoading cleared whether the merge succeeded or threw.
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                mIsLoading = false;
            } else if (mSendSMSOperate == msg.what) {
                try {
                    // On a successful send, msg.obj is shown as the number of messages sent, and
                    // the screen returns to the list with the panel closed and search re-enabled.
                    if (msg.arg1 < 0) {
                        Toast.makeText(CutslopePointListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    } else {
                        //显示提示对话框
                        //将返回的数据传递对象分解为String
                        String objStr = msg.obj.toString();
                        AlertDialog.Builder builder = new AlertDialog.Builder(CutslopePointListActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        builder.setTitle("成功发送短信【" + objStr + "】条");
                        builder.setPositiveButton("确定", null);
                        builder.show();

                        //发送成功
                        setSearchConditionEnable(true);
                        //移动开始按钮
                        mDisplaySend.setVisibility(View.INVISIBLE);
                        mCreateInspectTask.setVisibility(View.GONE);
                        mCreateInspectTask1.setVisibility(View.GONE);
                        mSendArrow.setBackground(getDrawable(R.drawable.right));
                        //显示列表界面
                        mLayoutList.setVisibility(View.VISIBLE);
                        mLayoutSend.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The progress is closed on every SMS reply, including failures.
                mLoadDataProgress.closeProgress();
            } else if (msg.what == mGetMouldOperate) {
                try {
                    // Templates come from CustomSMSTempLatesRows. Each row's TempLatesContent
                    // becomes one entry, and a fresh adapter replaces any previous one.
                    if (msg.arg1 < 0) {
                        Toast.makeText(CutslopePointListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } else {
                        //显示数据
                        //将返回的数据传递对象分解为String
                        String objStr = msg.obj.toString();
                        JSONObject jsonObject = new JSONObject(objStr);

                        JSONArray jsonArray = new JSONArray(jsonObject.getString("CustomSMSTempLatesRows"));
                        //声明模板数据列表
                        ArrayList listInfo = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject tmpObj = jsonArray.getJSONObject(i);
                            //获取模板信息
                            MouldInfo tmp = new MouldInfo();
                            tmp.mould = tmpObj.getString("TempLatesContent");
                            listInfo.add(tmp);
                        }
                        //初始化适配器
                        MouldInfoAdapter adapter = new MouldInfoAdapter(listInfo);
                        mMouldList.setAdapter(adapter);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (msg.what == mCreateInspectTaskOperate) {
                //显示任务是否创建成功
                if (msg.obj.toString().trim().length() > 0) {
                    // Any non-empty reply text counts as success, and an empty one gives the
                    // failure toast. Negative arg1 replies never reach here, since the failure
                    // branch above takes them.
                    Toast.makeText(CutslopePointListActivity.this, "巡检任务创建成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(CutslopePointListActivity.this, "信息提交失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
                //运行线程
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The progress shown before posting is closed after a one-second pause
                            // on a separate thread.
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                new Thread(runnable).start();
            }
        }
    };

    /***
     * 列表数据适配器
     */
    private class ListInfoAdapter extends BaseAdapter {
        /*** 添加数据的方法*/
        public void addNewData(List<ListInfo> otherData) {
            // Appends a view page and tells the ListView to redraw. The list passed to the
            // constructor is kept as the backing list and grows with each append.
            mData.addAll(otherData);
            notifyDataSetChanged();
        }

        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> mData) {
            this.mData = mData;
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
            // Ids equal positions.
            return position;
        }

        //此方法返回的是一个view对象,设计一个布局(定义一个xml文件)
        //此方法在什么时候使用呢?当listview需要显示一行数据时
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row view and binds every field of the ListInfo at this position.
            final ListInfo listInfo = mData.get(position);

            View view = View.inflate(CutslopePointListActivity.this, R.layout.item_cutslopepointlist, null);
            //自定义listview中的数据显示
            //名称
            TextView textView = (TextView) view.findViewById(R.id.textview_name);
            textView.setText(listInfo.name);
            //距离
            if (listInfo.distince < 1000) {
                // Under 1000 m the distance is shown as truncated whole metres, e.g. 845.7 shows
                // as 845 m. From 1000 up it is shown in km with two decimals, e.g. 2345.6 shows as
                // 2.35 km. A row with no phone position has distance 0 and shows 0 m.
                textView = (TextView) view.findViewById(R.id.textview_distance);
                textView.setText(String.valueOf((int) listInfo.distince));
                textView = (TextView) view.findViewById(R.id.textview_distanceunit);
                textView.setText("m");
            } else {
                //带数字的为kilometer
                double distkm = listInfo.distince / 1000;
                DecimalFormat decimalFormat = new DecimalFormat("0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                textView = (TextView) view.findViewById(R.id.textview_distance);
                textView.setText(decimalFormat.format(distkm));
                textView = (TextView) view.findViewById(R.id.textview_distanceunit);
                textView.setText("km");
            }
            //导航按钮
            ((ImageView) view.findViewById(R.id.imageview_guide)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double lat_lon[] = {listInfo.la, listInfo.lo};
                    // StartGuide receives the site name, then the longitude and the latitude,
                    // which this array holds at index 1 and 0.
                    mGuideToMap.StartGuide(CutslopePointListActivity.this, listInfo.name, lat_lon[1], lat_lon[0]);
                }
            });

            //稳定性
            textView = (TextView) view.findViewById(R.id.textview_sgrade);
            textView.setText(listInfo.sgrade);
            //灾害等级
            textView = (TextView) view.findViewById(R.id.textview_dgrade);
            textView.setText(listInfo.dgrade);
            //户数
            textView = (TextView) view.findViewById(R.id.textview_homecount);
            textView.setText(listInfo.homecount + "(户)");
            //人数
            textView = (TextView) view.findViewById(R.id.textview_population);
            textView.setText(listInfo.population + "(人)");
            //村联络人
            textView = (TextView) view.findViewById(R.id.textview_villagecadre);
            textView.setText(listInfo.villagecadre);
            //分组联络人
            textView = (TextView) view.findViewById(R.id.textview_housecadre);
            textView.setText(listInfo.housecadre);
            //户主
            textView = (TextView) view.findViewById(R.id.textview_singlehostname);
            textView.setText(listInfo.hostname);
            //管理状态
            textView = (TextView) view.findViewById(R.id.textview_managestatus);
            textView.setText(listInfo.managestatus);
            //威胁财产
            DecimalFormat decimalFormat = new DecimalFormat("0.0000");//构造方法的字符格式这里如果小数不足4位,会以0补足.
            // Threatened property is printed with four decimals and the 万元 unit, e.g. 1.5 shows as
            // 1.5000(万元).
            textView = (TextView) view.findViewById(R.id.textview_threatpop);
            textView.setText(decimalFormat.format(listInfo.threatpop) + "(万元)");

            //接打电话处理
            //村管电话
            if (listInfo.villagecadretel.length() < 1 && listInfo.villagecadremobile.length() < 1) {
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_villagecadretel);
                // With neither number for the village contact, the number text is cleared and the
                // phone icon hidden; INVISIBLE keeps the row layout in place.
                textView.setText("");
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_villagecadretel)).setVisibility(View.INVISIBLE);
            } else {
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_villagecadretel)).setVisibility(View.VISIBLE);
                // The mobile number is preferred and marked with the mobile icon; the landline is
                // used only when no mobile is set.
                String telhm = "";
                //判断是不是直接拨号
                if (listInfo.villagecadremobile.length() > 0) {
                    ((ImageView) view.findViewById(R.id.imageview_villagecadretel)).setBackground(getDrawable(R.drawable.mobile));
                    telhm = listInfo.villagecadremobile;
                } else {
                    ((ImageView) view.findViewById(R.id.imageview_villagecadretel)).setBackground(getDrawable(R.drawable.tel));
                    telhm = listInfo.villagecadretel;
                }
                final String telCode = telhm;
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_villagecadretel);
                textView.setText(telhm);
                //电话图标点击事件
                ((ImageView) view.findViewById(R.id.imageview_villagecadretel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_DIAL opens the dialer with the number filled in and does not
                        // place the call itself.
                        Intent intent = new Intent(Intent.ACTION_DIAL);//直接显示拨号页面
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }

            //户管电话
            if (listInfo.housecadretel.length() < 1 && listInfo.housecadremobile.length() < 1) {
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_housecadretel);
                textView.setText("");
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_housecadretel)).setVisibility(View.INVISIBLE);
            } else {
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_housecadretel)).setVisibility(View.VISIBLE);
                // Makes the same choice for the group contact: hide when both numbers are empty,
                // otherwise use the mobile first and the landline otherwise.
                String telhm = "";
                //判断是不是直接拨号
                if (listInfo.housecadremobile.length() > 0) {
                    ((ImageView) view.findViewById(R.id.imageview_housecadretel)).setBackground(getDrawable(R.drawable.mobile));
                    telhm = listInfo.housecadremobile;
                } else {
                    ((ImageView) view.findViewById(R.id.imageview_housecadretel)).setBackground(getDrawable(R.drawable.tel));
                    telhm = listInfo.housecadretel;
                }
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_housecadretel);
                textView.setText(telhm);
                //点击拨号
                final String telCode = telhm;
                //电话图标点击事件
                ((ImageView) view.findViewById(R.id.imageview_housecadretel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);//直接显示拨号页面
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }

            //户主电话
            if (listInfo.hostcadretel.length() < 1 && listInfo.hostcadremobile.length() < 1) {
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_hostcadretel);
                textView.setText("");
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_hostcadretel)).setVisibility(View.INVISIBLE);

            } else {
                //电话图标
                ((ImageView) view.findViewById(R.id.imageview_hostcadretel)).setVisibility(View.VISIBLE);
                // Makes the same choice for the household head, whose numbers come from the list
                // row rather than from the detail row.
                String telhm = "";
                //判断是不是直接拨号
                if (listInfo.hostcadremobile.length() > 0) {
                    ((ImageView) view.findViewById(R.id.imageview_hostcadretel)).setBackground(getDrawable(R.drawable.mobile));
                    telhm = listInfo.hostcadremobile;
                } else {
                    ((ImageView) view.findViewById(R.id.imageview_hostcadretel)).setBackground(getDrawable(R.drawable.tel));
                    telhm = listInfo.hostcadretel;
                }
                //显示电话
                textView = (TextView) view.findViewById(R.id.textview_hostcadretel);
                textView.setText(telhm);
                //点击拨号
                final String telCode = telhm;
                //电话图标点击事件
                ((ImageView) view.findViewById(R.id.imageview_hostcadretel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);//直接显示拨号页面
                        intent.setData(Uri.parse("tel:" + telCode));
                        startActivity(intent);
                    }
                });
            }

            return view;
        }
    }

    /***
     * 列表数据模型
     */
    public class ListInfo {

        /**
         * Models one displayed row, merging detail fields with the host data and distance from the
         * list row. All strings default to empty, so the phone checks in getView can call length()
         * on unset fields.
         */
        public ListInfo() {
        }

        //id
        public String geono = "";
        /**
         * geono is the GNo used to open the position screen and to build task lists; name is the
         * joined place and host name.
         */
        public String name = "";
        //距离
        public double distince = 0;

        //经度
        public double lo = 0;
        //纬度
        public double la = 0;
        //单点详细信息
        public String dgrade = "";
        /**
         * Grades, counts and status are kept as the server's text and shown as they are.
         */
        public String sgrade = "";
        public String homecount = "";
        public String population = "";
        public String villagecadre = "";
        public String housecadre = "";
        public String hostname = "";
        public String managestatus = "";
        public double threatpop = 0;
        public String villagecadretel = "";
        public String housecadretel = "";
        public String villagecadremobile = "";
        public String housecadremobile = "";
        public String hostcadremobile = "";
        public String hostcadretel = "";
    }

    /***
     * 短信模板数据适配器
     */
    private class MouldInfoAdapter extends BaseAdapter {
        /*** 添加数据的方法*/
        public void addNewData(List<MouldInfo> otherData) {
            mData.addAll(otherData);
            notifyDataSetChanged();
        }

        private List<MouldInfo> mData;

        /**
         * Backs the template list; each template reply builds a new adapter from its rows.
         */
        public MouldInfoAdapter(List<MouldInfo> mData) {
            this.mData = mData;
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

        //此方法返回的是一个view对象,设计一个布局(定义一个xml文件)
        //此方法在什么时候使用呢?当listview需要显示一行数据时
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each template row shows only the text, and the click handler reads it back from this
            // TextView.
            final MouldInfo mouldInfo = mData.get(position);

            View view = View.inflate(CutslopePointListActivity.this, R.layout.item_mould, null);
            //自定义listview中的数据显示
            //模板
            TextView textView = (TextView) view.findViewById(R.id.textview_mould);
            textView.setText(mouldInfo.mould);
            return view;
        }
    }

    /***
     * 短信模板数据模型
     */
    public class MouldInfo {
        /**
         * Holds the template text as returned in TempLatesContent.
         */
        public String mould = "";
    }


    /**
     * 按距离排序规则，升序
     */
    public class JsonComparator implements Comparator<JSONObject> {
        /**
         * Names the numeric key to compare; the only construction here passes Distance.
         */
        String dateName = "";//排序关键字key

        JsonComparator(String dateName) {
            this.dateName = dateName;
        }

        @Override
        public int compare(JSONObject a, JSONObject b) {
            // optDouble yields NaN for a missing or non-numeric value, and Double.compareTo ranks
            // NaN above every number, so such rows would sort last. Equal values return 0, which
            // keeps their order under the stable sort.
            Double valA = a.optDouble(dateName);
            Double valB = b.optDouble(dateName);
            //比较大小
            if (valA.compareTo(valB) < 0) {
                return -1;
            }
            if (valA.compareTo(valB) > 0) {
                return 1;
            }
            return 0;
        }
    }
}
