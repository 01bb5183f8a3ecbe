/*
 * Shows a paged, pull-to-refresh list of household notification task records for one chosen day,
 * fetched from a REST endpoint. onCreate fills the date label and requests page 1. A date pick, a
 * pull-down refresh or the list's append callback builds the same URL and hands it to
 * GetInterfaceData, which runs the call on a worker thread. Replies come back through mHandler on
 * the main looper, which stores the paging totals and passes the rows to refreshTaskList. Whether
 * mRecordListInfoAdapter is null when a reply arrives decides whether the rows replace the list or
 * are appended to it, and mIntent lets only one child screen be opened at a time until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyRecordActivity  extends AppCompatActivity implements RefreshListView.IReflashListener {
    /**
     * 声明类全局对象
     */
    TextView mTitle;
    RefreshListView mTaskListView;      // 入户任务列表
    TextView mSearchTime;
    RecordListInfoAdapter mRecordListInfoAdapter;

    /**
     * Request code given to the worker thread and matched against msg.what in mHandler; only
     * messages carrying this value are parsed as task list pages.
     */
    int mGetTaskListOperate = 10;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a screen started from a row has not returned; the row click handlers refuse
     * to start another until onActivityResult clears it.
     */
    private Intent mIntent = null;

    // 页面刷新
    int mTotalPageCount = 0;
    /**
     * Set to 1 for a first load, a date change or a refresh, then overwritten with the server's
     * SearchPage when a reply is parsed; onAppendData asks for the page after it.
     */
    int mCurrentPageIndex = 0;
    int mTotalRecordCount = 0;
    /**
     * Page size sent with every request, and used with mCurrentPageIndex to compute the loaded
     * count shown in the title.
     */
    int mPerPageCount = 10;
    Boolean mIsLoading = true;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    /**
     * 系统功能函数
     */
    AppFunction mAppFunction = new AppFunction(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();   // 隐藏系统自带的标题栏
        setContentView(R.layout.activity_notify_record);

        // 锁定屏幕为竖屏显示
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();   //设置系统栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color)); //更改状态栏颜色
        }

        mTitle = (TextView) findViewById(R.id.textview_title);
        mTaskListView = (RefreshListView) findViewById(R.id.listview_list);
        mSearchTime = (TextView) findViewById(R.id.textview_searchtime);

        // 设置页脚
        View footView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        // The footer holds a spinner and a status text that mHandler switches between the loading
        // and finished states after each page.
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView= (TextView) footView.findViewById(R.id.listview_footview_textview);

        mLoadDataProgress = new LoadDataProgress(this, this);
        // Shown before the first request and closed by mHandler once a reply or a failure arrives.
        mLoadDataProgress.showProgress();
        mTaskListView.addFooterView(footView);
        mTaskListView.setIReflashListener(this);    // 注册刷新回调事件

        // 设置当前显示日期
        String currentyearmonthdate = DateUtil.GetCurrentTime();
        // Only the first ten characters are kept because the date picker below reads this text
        // back at fixed positions 0-4, 5-7 and 8-10, so it must hold a four-digit year, a
        // two-digit month and a two-digit day, each separated by one character.
        mSearchTime.setText(currentyearmonthdate.substring(0, 10));

        Button closebutton = (Button) findViewById(R.id.button_close);
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyRecordActivity.this.finish();
            }
        });

        // 日期选择器
        mSearchTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener DateListener = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String basetick = "-";
                        String selectdate;

                        // monthOfYear is zero-based, so 1 is added, and month and day are padded
                        // to two digits: monthOfYear 2 with dayOfMonth 5 gives month 03 and day
                        // 05, keeping the text in the layout the picker parses on its next
                        // opening.
                        selectdate = String.valueOf(year) + basetick;
                        if (monthOfYear + 1 < 10)
                            selectdate += "0" + String.valueOf(monthOfYear + 1) + basetick;
                        else
                            selectdate += String.valueOf(monthOfYear + 1) + basetick;
                        if (dayOfMonth < 10)
                            selectdate += "0" + String.valueOf(dayOfMonth);
                        else
                            selectdate += String.valueOf(dayOfMonth);
                        mSearchTime.setText(selectdate);

                        // 切换日期后刷新记录数据
                        mRecordListInfoAdapter = null;
                        // An empty adapter is installed rather than null, so the old day's rows
                        // disappear at once, and refreshTaskList later appends the new day's first
                        // page to this empty list.
                        List<RecordListInfo> MlList = new ArrayList<RecordListInfo>();
                        mRecordListInfoAdapter = new RecordListInfoAdapter(MlList);
                        mTaskListView.setAdapter(mRecordListInfoAdapter);
                        mRecordListInfoAdapter.notifyDataSetChanged();

                        mCurrentPageIndex = 1;
                        mLoadDataProgress.showProgress();    // 加载等待资源
                        mIsLoading = true;
                        // 调用获取任务列表接口函数
                        GetInterfaceData(mGetTaskListOperate,
                                String.format(ConstantDefine.GETHOUSEHOTIFYTASKLIST_FUNC_URL,
                                        CommonFunction.EncryptLoginID(), selectdate, mCurrentPageIndex, mPerPageCount));
                    }
                };
                String datetime = mSearchTime.getText().toString();
                // The picker opens at the date currently shown, with the month turned back into
                // the zero-based form by subtracting 1.
                DatePickerDialog datedialog = new DatePickerDialog(NotifyRecordActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, DateListener,
                        Integer.valueOf(datetime.substring(0, 4)),
                        Integer.valueOf(datetime.substring(5, 7)) - 1,
                        Integer.valueOf(datetime.substring(8, 10)));
                datedialog.show();
            }
        });

        // 调用获取任务列表接口函数
        String searchtime = mSearchTime.getText().toString();
        // First load for the current date; mRecordListInfoAdapter is still null here, so
        // refreshTaskList creates and sets the adapter.
        mCurrentPageIndex = 1;
        GetInterfaceData(mGetTaskListOperate,
                String.format(ConstantDefine.GETHOUSEHOTIFYTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                        searchtime, mCurrentPageIndex, mPerPageCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mRecordListInfoAdapter = null;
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
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any returning screen clears mIntent, which re-enables the row tap and both statistics
        // buttons; the result itself is not read.
        mIntent = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is routed through the close button so both paths finish the activity the same
            // way.
            case KeyEvent.KEYCODE_BACK:
                Button closebutton = (Button) findViewById(R.id.button_close);
                closebutton.callOnClick();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReflashData() {
        mIsLoading = true;
        // The request starts one second after the refresh callback.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A pull-down refresh always restarts from page 1 for the date currently shown, in
                // place of the rows shown.
                mCurrentPageIndex = 1;
                // With the adapter null, refreshTaskList builds a new adapter and calls setAdapter
                // instead of appending.
                mRecordListInfoAdapter = null;
                // 调用获取任务列表接口函数
                GetInterfaceData(mGetTaskListOperate,
                        String.format(ConstantDefine.GETHOUSEHOTIFYTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                mSearchTime.getText().toString(), mCurrentPageIndex, mPerPageCount));
            }
        }, 1000);
    }

    @Override
    public void onAppendData() {
        // Another page is fetched only while the server reported more pages than the one last
        // loaded: TotalPageCount 3 with SearchPage 3 requests nothing.
        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // 调用获取任务列表接口函数
                    GetInterfaceData(mGetTaskListOperate,
                            String.format(ConstantDefine.GETHOUSEHOTIFYTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(),
                                    mSearchTime.getText().toString(), mCurrentPageIndex + 1, mPerPageCount));
                }
            }, 1000);
        }
    }

    /**
     * 获取所有任务
     */
    protected void GetInterfaceData(int operate, String url) {
        // The worker gets mHandler and the operate code and reports back through it, so all
        // parsing and view updates happen in mHandler on the main thread.
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        thread.start();
    }

    /**
     * 非UI线程参数解析
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failed call whose obj carries the text shown in the toast;
            // the list's refresh state and the progress indicator are still reset so the user can
            // try again.
            if (msg.arg1 < 0) {
                Toast.makeText(NotifyRecordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                mTaskListView.reflashComplete();
                mIsLoading = false;
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
            } else {
                if (mGetTaskListOperate == msg.what) {
                    JSONObject jsonObject = null;
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(NotifyRecordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw (new Exception(msg.obj.toString()));
                        }
                        jsonObject = new JSONObject(msg.obj.toString());
                        // The page number the server reports, not the one requested, becomes the
                        // current page that onAppendData and the title count build on.
                        mTotalPageCount = jsonObject.getInt("TotalPageCount");
                        mCurrentPageIndex = jsonObject.getInt("SearchPage");
                        mTotalRecordCount = jsonObject.getInt("TotalRecordCount");
                        // More pages remaining keeps the footer in the loading state:
                        // TotalPageCount 3 with SearchPage 1 shows the spinner, while SearchPage 3
                        // hides it and shows the finished text.
                        if (mTotalPageCount > mCurrentPageIndex) {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        } else {
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("数据加载完毕");
                        }
                        JSONArray jsonArray = jsonObject.getJSONArray("HouseNotifyTaskRows");
                        refreshTaskList(jsonArray);
                    } catch (Exception e) {
                        // A reply that fails to parse is only logged; the rows already shown stay,
                        // and the steps below still end the refresh state.
                        e.printStackTrace();      // json转换异常
                    }
                    // Ends the pull-down refresh state whether or not parsing succeeded.
                    mTaskListView.reflashComplete();
                    mIsLoading = false;

                    // 线程休眠后关闭加载等待框
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Waits one second before closing the progress indicator.
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * 根据json数据刷新任务列表数据
     */
    private void refreshTaskList(JSONArray jsonArray) {
        try {
            // Each element of HouseNotifyTaskRows becomes one RecordListInfo; all listed fields
            // must be present with the right types.
            List<RecordListInfo> MlList = new ArrayList<RecordListInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject taskinfo = jsonArray.getJSONObject(i);
                RecordListInfo record = new RecordListInfo();
                record.tid = taskinfo.getString("ID");
                record.createtime = taskinfo.getString("CTime");
                record.endtime = taskinfo.getString("ETime");
                record.alreadysigncount = taskinfo.getInt("AlreadySignCount");
                record.nonotifycount = taskinfo.getInt("NoFinishCount");
                record.alreadynotifycount = taskinfo.getInt("AlreadyFinishCount");
                // TotalCount is not stored; the unsigned count is derived from it, so TotalCount
                // 12 with AlreadySignCount 5 gives nosigncount 7, and getView adds the two back to
                // show 12 as the total.
                record.nosigncount = taskinfo.getInt("TotalCount") - record.alreadysigncount;
                MlList.add(record);
            }
            // A null adapter means a first load or a refresh, so a new adapter replaces the list;
            // otherwise this page is appended after the rows already shown.
            if (null == mRecordListInfoAdapter) {
                mRecordListInfoAdapter = new RecordListInfoAdapter(MlList);
                mTaskListView.setAdapter(mRecordListInfoAdapter);
            } else {
                mRecordListInfoAdapter.addNewData(MlList);
            }

            // The title shows loaded over total as page times page size, capped at the total: with
            // 10 per page and 23 records, page 2 shows 20/23 and page 3 shows 23/23 rather than
            // 30/23.
            int recordCount = mCurrentPageIndex * mPerPageCount;
            if (recordCount > mTotalRecordCount)
                recordCount = mTotalRecordCount;
            mTitle.setText("入户任务(" + String.valueOf(recordCount) + "/" + String.valueOf(mTotalRecordCount) + ")");
        } catch (Exception e) {
            // Any missing field or wrong type drops the whole page; rows parsed before the failure
            // are not added.
            e.printStackTrace();
        }
    }

    /**
     * JSON转化封装类
     */
    public class RecordListInfo {
        public String tid;
        public String createtime;
        public String endtime;
        /**
         * nosigncount is derived in refreshTaskList from TotalCount minus AlreadySignCount, while
         * nonotifycount and alreadynotifycount come straight from NoFinishCount and
         * AlreadyFinishCount.
         */
        public int nosigncount;
        public int alreadysigncount;
        public int nonotifycount;
        public int alreadynotifycount;

        public RecordListInfo() {
            tid = "";
            createtime = "";
            endtime = "";
            nosigncount = 0;
            alreadysigncount = 0;
            nonotifycount = 0;
            alreadynotifycount = 0;
        }
    }


    /**
     * Keeps the list it was built with, not a copy; addNewData appends to that same list object.
     */
    private class RecordListInfoAdapter extends BaseAdapter {

        private List<RecordListInfo> mData;

        public RecordListInfoAdapter(List<RecordListInfo> data) {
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecordListInfo info = mData.get(position);
            // A new row view is inflated on every call and convertView is never reused, so each
            // row's listeners capture the RecordListInfo for its own position.
            convertView = View.inflate(NotifyRecordActivity.this, R.layout.item_notify_record_list, null);

            TextView createtime= (TextView) convertView.findViewById(R.id.textview_createtime);
            // createtime needs at least 16 characters with year, month, day, hour and minute at
            // fixed positions; a value shaped like yyyy-MM-dd HH:mm:ss is shown as yyyy年MM月dd日
            // HH:mm, and endtime below is handled the same way.
            createtime.setText(info.createtime.substring(0,4) + "年" + info.createtime.substring(5,7) + "月" +
            info.createtime.substring(8,10) + "日 " + info.createtime.substring(11,16));

            TextView endtime= (TextView) convertView.findViewById(R.id.textview_endtime);
            endtime.setText(info.endtime.substring(0,4) + "年" + info.endtime.substring(5,7) + "月" +
                    info.endtime.substring(8,10) + "日 " + info.endtime.substring(11,16));

            TextView totalcount= (TextView) convertView.findViewById(R.id.textview_totalcount);
            // The sum of unsigned and signed counts, which equals the server's TotalCount.
            totalcount.setText(String.valueOf(info.nosigncount + info.alreadysigncount));

            TextView nosigncount= (TextView) convertView.findViewById(R.id.textview_nosigncount);
            nosigncount.setText(String.valueOf(info.nosigncount));
            TextView alreadysigncount= (TextView) convertView.findViewById(R.id.textview_alreadysigncount);
            alreadysigncount.setText(String.valueOf(info.alreadysigncount));

            TextView nonotifycount= (TextView) convertView.findViewById(R.id.textview_nonotifycount);
            nonotifycount.setText(String.valueOf(info.nonotifycount));
            TextView alreadynotifycount= (TextView) convertView.findViewById(R.id.textview_alreadynotifycount);
            alreadynotifycount.setText(String.valueOf(info.alreadynotifycount));
            // The detail arrow appears only for records with at least one finished notification,
            // matching the tap handler below; INVISIBLE keeps its space so rows stay aligned.
            if (info.alreadynotifycount>0)
                ((ImageView) convertView.findViewById(R.id.imageview_detail)).setVisibility(View.VISIBLE);
            else
                ((ImageView) convertView.findViewById(R.id.imageview_detail)).setVisibility(View.INVISIBLE);

            TableLayout tablelayout = (TableLayout) convertView.findViewById(R.id.table_list);
            tablelayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (info.alreadynotifycount>0){
                        // A non-null mIntent means a screen opened from this list has not returned
                        // yet, so a second opening is refused with the busy toast.
                        if (null == mIntent) {
                            mIntent = new Intent(NotifyRecordActivity.this, NotifyRecordForTaskListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tid", info.tid);
                            // Only the task ID is passed to the detail screen; rid and uid are
                            // sent empty.
                            bundle.putString("rid","");
                            bundle.putString("uid","");
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 10);
                        } else {
                            Toast.makeText(NotifyRecordActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(NotifyRecordActivity.this, "记录不存在入户数据", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            Button statisticsbutton1 = (Button) convertView.findViewById(R.id.button_regionstatistics);
            statisticsbutton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the region statistics screen for this task with its creation time and
                    // detailrecord set to the string true; onActivityResult ignores request codes,
                    // so 100 and 10 are treated alike.
                    if (null == mIntent) {
                        mIntent = new Intent(NotifyRecordActivity.this, NotifyTaskRegionStatisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", info.tid);
                        bundle.putString("time", info.createtime);
                        bundle.putString("detailrecord", "true");
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(NotifyRecordActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });

            Button statisticsbutton2 = (Button) convertView.findViewById(R.id.button_userstatistics);
            statisticsbutton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works like the region button but opens the per-user statistics screen with
                    // the same extras.
                    if (null == mIntent) {
                        mIntent = new Intent(NotifyRecordActivity.this, NotifyTaskUserStatisticsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", info.tid);
                        bundle.putString("time", info.createtime);
                        bundle.putString("detailrecord", "true");
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else
                        Toast.makeText(NotifyRecordActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            });
            return convertView;
        }

        public void addNewData(List<RecordListInfo> data) {
            try {
                // Appends to the shared list and redraws the rows, so a page from onAppendData
                // extends the list in place.
                this.mData.addAll(data);
                this.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
