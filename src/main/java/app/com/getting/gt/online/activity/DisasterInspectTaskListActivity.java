/*
 * Shows the inspection tasks of the last 30 days and lets the user open a task, create one, or
 * delete one. onCreate wires the views, shows a progress dialog and asks for page 1 through
 * GetInterfaceData, which runs GetRestfulServiceThread on a worker thread. The reply comes back to
 * mHandler on the main looper, with msg.what set to the operation id. The list branch parses the
 * JSON and hands the rows to refreshTaskList, which filters them and either builds a new
 * TaskListInfoAdapter or appends to the current one. A successful delete and a successful create
 * both reload from page 1 with the adapter reset to null. mIntent blocks a second child activity
 * until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectTaskListActivity extends AppCompatActivity implements RefreshListView.IReflashListener{

    TextView mTitle;
    RefreshListView mTaskListView;
    TextView mCreateTask;
    ImageView mCreateTaskImage;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * Operation ids are passed to GetRestfulServiceThread and come back as msg.what, which is how
     * mHandler tells a list reply from a delete reply.
     */
    int mGetTaskListOperate = 10;
    int mCancelTaskOperate = 20;

    /**
     * Request code for the create screen; onActivityResult reloads the list only for this code.
     */
    int mCreateTaskOperate = 1001;

    TaskListInfoAdapter mTaskListInfoAdapter;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a child activity launch is pending; both launchers refuse to start another
     * until onActivityResult or a failed launch sets it back to null.
     */
    private Intent mIntent = null;

    /**
     * Paging state is overwritten from each list reply; the request always asks for page "1".
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mTotalRecordCount = 0;
    /**
     * Passed as the page size, so one request normally returns every task in the 30-day window.
     */
    int mPerPageCount = 999999;
    Boolean mIsLoading = true;

    AppFunction mAppFunction = new AppFunction(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_disaster_inspect_task_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = findViewById(R.id.textview_title);
        mTaskListView = findViewById(R.id.listview_list);
        mCreateTask = findViewById(R.id.textview_createtask);
        mCreateTaskImage = findViewById(R.id.imageview_createtask);

        // Footer row shows whether more pages exist; its text and spinner are set in mHandler
        // after each list reply.
        View footview =  getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = footview.findViewById(R.id.listview_footview_textview);
        mLoadDataProgress = new LoadDataProgress(this, this);
        // Stays visible until mHandler closes it, either on a failure or about one second after a
        // list reply.
        mLoadDataProgress.showProgress();
        mTaskListView.addFooterView(footview);
        mTaskListView.setIReflashListener(this);

        // Without the create-task right, both the text and the icon are hidden, so neither click
        // path below can be reached.
        if (UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_创建任务) == false) {
            mCreateTask.setVisibility(View.GONE);
            mCreateTaskImage.setVisibility(View.GONE);
        }

        Button close = findViewById(R.id.button_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mCreateTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text forwards to the icon so both share the single launch path and its
                // mIntent guard.
                mCreateTaskImage.callOnClick();
            }
        });

        mCreateTaskImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIntent == null) {
                    try {
                        mIntent = new Intent(DisasterInspectTaskListActivity.this, DisasterInspectCreateTaskActivity.class);
                        startActivityForResult(mIntent, mCreateTaskOperate);
                    } catch (Exception e) {
                        mIntent = null;
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // l comes from getItemId, which is the row's index in mData, so it is used instead
                // of i, which also counts any rows the list adds around the data. Rows added with
                // addFooterView report a negative id, so taps on the footer are ignored.
                if (l < 0) {
                    return;
                }
                if (mIntent == null) {
                    try {
                        RecordListInfo info = (RecordListInfo)mTaskListInfoAdapter.getItem((int)l);
                        mIntent = new Intent(DisasterInspectTaskListActivity.this, DisasterInspectSignActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", info.tid);
                        mIntent.putExtras(bundle);
                        // Returning from this screen only clears mIntent, because onActivityResult
                        // reloads only for mCreateTaskOperate.
                        startActivityForResult(mIntent, 10);
                    } catch (Exception e) {
                        mIntent = null;
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectTaskListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mCurrentPageIndex = 1;
        // URL arguments, in order: encrypted login id, start time 30 days before now, current
        // time, page "1" and the page size.
        GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), DateUtil.AddDay(DateUtil.GetCurrentTime(), -30), DateUtil.GetCurrentTime(), "1", mPerPageCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTaskListInfoAdapter = null;
        mAppFunction = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every result, including a cancelled one, so the launchers work again after
        // any return.
        mIntent = null;
        if (requestCode == mCreateTaskOperate && resultCode == RESULT_OK) {
            mLoadDataProgress.showProgress();
            mCurrentPageIndex = 1;
            // With the adapter null, refreshTaskList builds a fresh adapter instead of appending
            // the reloaded rows to the old ones.
            mTaskListInfoAdapter = null;
            GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), DateUtil.AddDay(DateUtil.GetCurrentTime(), -30), DateUtil.GetCurrentTime(), "1", mPerPageCount));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Button close = findViewById(R.id.button_close);
                // Back is routed through the close button so both exits go through its finish()
                // call.
                close.callOnClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 加载新数据
    @Override
    public void onReflashData() {
        mIsLoading = true;
        // The reload starts one second after the pull. The Handler is created here on the main
        // thread, so the Runnable also runs on it.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex = 1;
                // Resetting the adapter makes the reply replace the list; otherwise every refresh
                // would append the same tasks again.
                mTaskListInfoAdapter = null;
                GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), DateUtil.AddDay(DateUtil.GetCurrentTime(), -30), DateUtil.GetCurrentTime(), "1", mPerPageCount));
            }
        }, 1000);
    }

    // 追加新数据
    @Override
    public void onAppendData() {
    }

    /**
     * 获取数据
     * @param operateID 操作ID
     * @param url 接口地址
     */
    protected void GetInterfaceData(final int operateID, String url) {
        // Each call starts its own thread. The result is delivered to mHandler with what set to
        // operateID, so replies can arrive in any order.
        new Thread(new GetRestfulServiceThread(mHandler, operateID, url)).start();
    }

    /**
     * Bound to the main looper, so the view and Toast calls in handleMessage run on the UI thread
     * even though the requests run on worker threads.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed request, with the message in obj. The refresh and
            // progress are closed here, and no branch below runs in that case.
            if (msg.arg1 < 0) {
                Toast.makeText(DisasterInspectTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                mTaskListView.reflashComplete();
                mIsLoading = false;
                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                return;
            }
            if (mGetTaskListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(DisasterInspectTaskListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    }
                    JSONObject json = new JSONObject(msg.obj.toString());
                    // The response reports the total page count, the page returned and the record
                    // count; these drive the footer text below.
                    mTotalPageCount = json.getInt("TotalPageCount");
                    mCurrentPageIndex = json.getInt("SearchPage");
                    mTotalRecordCount = json.getInt("TotalRecordCount");

                    // More pages exist only when the total exceeds the returned page. For example,
                    // TotalPageCount 1 and SearchPage 1 give "数据加载完毕".
                    if (mTotalPageCount > mCurrentPageIndex) {
                        mFootProgressBar.setVisibility(View.VISIBLE);
                        mFootTextView.setText("正在加载数据");
                    } else {
                        mFootProgressBar.setVisibility(View.GONE);
                        mFootTextView.setText("数据加载完毕");
                    }

                    JSONArray rows = json.getJSONArray("DisasterInspectTaskRows");
                    refreshTaskList(rows);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                mTaskListView.reflashComplete();
                mIsLoading = false;

                // Waits one second on a separate thread before closing the progress dialog, so the
                // dialog stays up briefly after the list is drawn.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            } else if (mCancelTaskOperate == msg.what) {
                // A reply of "1" means the delete succeeded. The list is then reloaded from
                // scratch, and the progress dialog shown by the delete tap stays up until that
                // list reply closes it.
                if (msg.obj.toString().trim().equals("1")) {
                    mCurrentPageIndex = 1;
                    mTaskListInfoAdapter = null;
                    GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), DateUtil.AddDay(DateUtil.GetCurrentTime(), -30), DateUtil.GetCurrentTime(), "1", mPerPageCount));
                } else {
                    // On any other reply, the progress dialog is closed here, because no reload
                    // follows, and the reply text is shown as the error code.
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DisasterInspectTaskListActivity.this, "删除任务失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Turns the JSON rows into RecordListInfo objects, keeps only the ones that still need
     * attention, and feeds them to the adapter.
     */
    private void refreshTaskList(JSONArray autoCheckRows) {
        try {
            List<RecordListInfo> resultCode = new ArrayList<>();
            for (int i = 0; i < autoCheckRows.length(); i++) {
                JSONObject object = autoCheckRows.getJSONObject(i);
                RecordListInfo info = new RecordListInfo();
                info.tid = object.getString("ID");
                info.createtime = object.getString("CTime");
                info.endtime = object.getString("ETime");
                info.noinspectcount = object.getInt("NoFinishCount");
                info.alreadyinspectcount = object.getInt("AlreadyFinishCount");
                info.outtimecount = object.getInt("OutTimeCount");
                // The signed count is not sent by the server; it is the sum of unfinished,
                // finished and overdue counts. For example, 2 + 3 + 1 gives 6.
                info.alreadysigncount = info.noinspectcount + info.alreadyinspectcount + info.outtimecount;
                info.nosigncount = object.getInt("NoSignCount");
                info.notes = object.getString("Remark");

                // Tasks with no signed and no unsigned members are dropped.
                if ((info.alreadysigncount + info.nosigncount) != 0) {
                    // Drops tasks where nobody is left unsigned and every signed member has
                    // finished. For example, nosign 0 with finished 5 and the other two counts 0
                    // gives signed 5 == 5 and is hidden, while one unfinished member makes signed
                    // 6 and keeps it shown.
                    if (!((info.alreadysigncount + info.nosigncount) > 0 && info.nosigncount < 1 && info.alreadysigncount == info.alreadyinspectcount)) {
                        if (DateUtil.CompareDate(DateUtil.GetCurrentTime(), info.endtime) == false) { // 任务还有效的情况下，才显示
                            resultCode.add(info);
                        }
                    }
                }
            }

            // A null adapter, on first load or after any reset, gets a new adapter; otherwise the
            // rows are appended to the existing list.
            if (mTaskListInfoAdapter == null) {
                mTaskListInfoAdapter = new TaskListInfoAdapter(resultCode);
                mTaskListView.setAdapter(mTaskListInfoAdapter);
            } else {
                mTaskListInfoAdapter.addNewData(resultCode);
            }

            // The count is the number of rows kept in this call, not the adapter's running total
            // after an append.
            mTitle.setText("巡检任务(" + String.valueOf(resultCode.size()) + ")");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the list with RecordListInfo rows. getItemId returns the position, which the item
     * click handler uses as the index into getItem.
     */
    private class TaskListInfoAdapter extends BaseAdapter {

        private List<RecordListInfo> mData;

        public TaskListInfoAdapter(List<RecordListInfo> data) {
            // Keeps the caller's list itself, so addNewData grows the same list that
            // refreshTaskList built.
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
            final RecordListInfo info = mData.get(position);

            View v;
            // A new row view is inflated on every call and convertView is ignored, so the icon and
            // listener below are set fresh each time.
            v = View.inflate(DisasterInspectTaskListActivity.this, R.layout.item_disaster_inspect_task_list, null);

            TextView createTime = v.findViewById(R.id.textview_createtime);
            // Assumes a timestamp with the year at 0-3, month at 5-6, day at 8-9 and time at
            // 11-15. A string shorter than 16 characters throws StringIndexOutOfBoundsException
            // inside getView.
            createTime.setText(info.createtime.substring(0, 4) + "年" + info.createtime.substring(5,7) + "月" + info.createtime.substring(8, 10) + "日 " + info.createtime.substring(11, 16));

            TextView endTime = v.findViewById(R.id.textview_endtime);
            endTime.setText(info.endtime.substring(0, 4) + "年" + info.endtime.substring(5,7) + "月" + info.endtime.substring(8, 10) + "日 " + info.endtime.substring(11, 16));

            TextView totalCount = v.findViewById(R.id.textview_totalcount);
            // The total is unsigned plus signed, the same sum the filter in refreshTaskList tests
            // against zero.
            totalCount.setText(String.valueOf(info.nosigncount + info.alreadysigncount));

            TextView noSignedCount = v.findViewById(R.id.textview_nosigncount);
            noSignedCount.setText(String.valueOf(info.nosigncount));

            TextView alreadySignedCount = v.findViewById(R.id.textview_alreadysigncount);
            alreadySignedCount.setText(String.valueOf(info.alreadysigncount));

            TextView noInspectCount = v.findViewById(R.id.textview_noinspectcount);
            noInspectCount.setText(String.valueOf(info.noinspectcount));

            TextView alreadyInspectCount = v.findViewById(R.id.textview_alreadyinspectcount);
            alreadyInspectCount.setText(String.valueOf(info.alreadyinspectcount));

            TextView outTimeCount = v.findViewById(R.id.textview_outtimecount);
            outTimeCount.setText(String.valueOf(info.outtimecount));

            TextView notes = v.findViewById(R.id.textview_notes);
            notes.setText(String.valueOf(info.notes));

            // singleselect marks a row whose delete icon has been tapped once; that row shows the
            // delete image in place of the arrow.
            if (info.singleselect) {
                ((ImageView)v.findViewById(R.id.imageview_detail)).setImageDrawable(getDrawable(R.drawable.seconddelete));
            } else {
                ((ImageView)v.findViewById(R.id.imageview_detail)).setImageDrawable(getDrawable(R.drawable.spinner_drop_right));
            }

            // Delete is offered only with the delete right and while no member has signed. The
            // first tap sets singleselect and redraws the row with the delete icon; the second tap
            // sends the cancel request, whose reply is handled in mHandler.
            if (UserRight.HaveRight(UserRight.RightName.风险巡检_任务分派_删除任务) && info.alreadysigncount == 0) {
                ((ImageView)v.findViewById(R.id.imageview_detail)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (info.singleselect) {
                            mLoadDataProgress.showProgress();
                            GetInterfaceData(mCancelTaskOperate, String.format(ConstantDefine.CANCELDISASTERINSPECTTASK_FUNC_URL, CommonFunction.EncryptLoginID(), info.tid));
                        } else {
                            info.singleselect = true;
                            mTaskListInfoAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            return v;
        }

        public void addNewData(List<RecordListInfo> data) {
            try {
                // Appends into the list passed to the constructor and redraws. Duplicate rows are
                // not filtered, which is why reloads reset the adapter first.
                mData.addAll(data);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One task row as parsed in refreshTaskList. Every count except alreadysigncount comes
     * straight from the server fields.
     */
    public class RecordListInfo {
        public String tid = "";
        public String createtime = "";
        public String endtime = "";
        public int nosigncount = 0;
        public int alreadysigncount = 0;
        public int noinspectcount = 0;
        public int alreadyinspectcount = 0;
        public int outtimecount = 0;
        public String notes = "";
        /**
         * UI state only, never read from the server. It becomes true on the first tap of the
         * delete icon and is lost when the list is rebuilt.
         */
        public boolean singleselect = false;
    }

}
