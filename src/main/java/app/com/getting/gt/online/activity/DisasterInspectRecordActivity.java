/*
 * Shows a paged list of disaster inspection tasks for one chosen date. A date picker,
 * pull-to-refresh and scrolling to the end each build the request URL from the date and a page
 * index, then call GetInterfaceData. That method runs the request on a background thread and
 * delivers the reply to mHandler on the main looper. The handler parses the JSON, updates the
 * shared page counters and the footer, and calls refreshTaskList, which either replaces the
 * adapter or appends to it. Tapping a row opens a detail screen for that task's ID, and mIntent
 * blocks a second launch until onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import app.com.getting.gt.online.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisasterInspectRecordActivity extends AppCompatActivity implements RefreshListView.IReflashListener {

    TextView mTitle;
    RefreshListView mTaskListView;
    TextView mSearchTime;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;

    RecordListInfoAdapter mRecordListInfoAdapter;
    /**
     * Operation code given to the request thread and compared with msg.what in the handler, so
     * that only replies to this request are parsed.
     */
    int mGetTaskListOperate = 10;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a detail screen launched from a row tap is open, so taps in the meantime only
     * show a busy toast.
     */
    private Intent mIntent = null;
    /**
     * Paging state taken from each reply. mCurrentPageIndex is set to 1 before first-page
     * requests, then overwritten by the server's SearchPage value.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mTotalRecordCount = 0;
    int mPerPageCount = 10;
    Boolean mIsLoading = true;
    AppFunction mAppFunction = new AppFunction(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_record);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = (TextView) findViewById(R.id.textview_title);
        mTaskListView = (RefreshListView) findViewById(R.id.listview_list);
        mSearchTime = (TextView)findViewById(R.id.textview_searchtime);

        // The footer's spinner and text are switched in handleMessage to show whether more pages
        // remain.
        View footview = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar)footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView)footview.findViewById(R.id.listview_footview_textview);

        mLoadDataProgress = new LoadDataProgress(this, this);
        // The progress indicator stays up until the first reply has been handled.
        mLoadDataProgress.showProgress();

        mTaskListView.addFooterView(footview);

        mTaskListView.setIReflashListener(this);

        // The date picker below parses this text at fixed positions 0-4, 5-7 and 8-10, so the
        // first ten characters must be laid out as yyyy-MM-dd.
        mSearchTime.setText(DateUtil.GetCurrentTime().substring(0, 10));

        Button buttonClose = (Button) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DisasterInspectRecordActivity.this.finish();
            }
        });

        mSearchTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listenerTo = new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // DatePicker months are zero-based, so one is added and single digits are
                        // zero-padded; month index 2 with day 5 becomes "-03-05" after the year.
                        int month = monthOfYear + 1;
                        String time = year + "-";
                        if (month < 10) {
                            time = time + "0" + String.valueOf(month) + "-";
                        } else {
                            time = time + String.valueOf(month) + "-";
                        }

                        if (dayOfMonth < 10) {
                            time = time + "0" + String.valueOf(dayOfMonth);
                        } else {
                            time = time + String.valueOf(dayOfMonth);
                        }
                        mSearchTime.setText(time);
                        // Setting an empty adapter at once clears the previous date's rows while
                        // the new first page loads.
                        mRecordListInfoAdapter = null;

                        List<RecordListInfo> mDataList = new ArrayList<RecordListInfo>();
                        mRecordListInfoAdapter = new RecordListInfoAdapter(mDataList);
                        mTaskListView.setAdapter(mRecordListInfoAdapter);
                        mRecordListInfoAdapter.notifyDataSetChanged();

                        // Page 1 makes refreshTaskList replace the list instead of appending to
                        // it.
                        mCurrentPageIndex = 1;
                        mLoadDataProgress.showProgress();
                        mIsLoading = true;
                        GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", time, mCurrentPageIndex, mPerPageCount));
                    }
                };

                // Reverses the format written by onDateSet: year, month minus one (back to
                // zero-based) and day are cut from the shown text. Text in any other layout throws
                // here.
                String time = mSearchTime.getText().toString();
                DatePickerDialog dialog = new DatePickerDialog(
                        DisasterInspectRecordActivity.this,
                        DatePickerDialog.THEME_HOLO_LIGHT,
                        listenerTo, Integer.valueOf(time.substring(0, 4)), Integer.valueOf(time.substring(5, 7)) - 1, Integer.valueOf(time.substring(8, 10)));
                dialog.show();
            }
        });

        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header and footer rows report a negative id, so taps on them are ignored.
                if (id < 0) return;

                if (mIntent == null) {
                    try {
                        // getItemId returns the position itself, so id is a direct index into the
                        // adapter's data, already offset past the list's header.
                        RecordListInfo item = (RecordListInfo) (mRecordListInfoAdapter.getItem((int) id));

                        mIntent = new Intent(DisasterInspectRecordActivity.this, DisasterInspectRecordForTaskListActivity.class);
                        Bundle data = new Bundle();
                        data.putString("tid", item.tid);
                        mIntent.putExtras(data);
                        // onActivityResult ignores the request code and result, and only clears
                        // mIntent.
                        startActivityForResult(mIntent, 100);
                    } catch (Exception e) {
                        // Clearing mIntent after a failed launch lets the next tap try again.
                        mIntent = null;
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(DisasterInspectRecordActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // First load, for today's date, on page 1.
        String startTime = mSearchTime.getText().toString();
        mCurrentPageIndex = 1;
        GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", startTime, mCurrentPageIndex, mPerPageCount));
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the detail screen re-enables row taps. No result data is read.
        mIntent = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the close button's listener, so both ways out end the activity the
        // same way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ((Button) findViewById(R.id.button_close)).callOnClick();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onReflashData() {
        mIsLoading = true;
        // Waits 1000 ms on the main thread, then reloads page 1 for the shown date. The handler
        // calls reflashComplete when the reply arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mCurrentPageIndex = 1;
                GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", mSearchTime.getText().toString(), mCurrentPageIndex, mPerPageCount));
            }
        }, 1000);
    }

    @Override
    public void onAppendData() {
        // Appends only when the server reported more pages. With 3 total pages and current page 2,
        // page 3 is requested. At page 3 nothing is sent. The index is not raised here but taken
        // from the reply's SearchPage.
        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    GetInterfaceData(mGetTaskListOperate, String.format(ConstantDefine.GETDISASTERINSPECTTASKLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", mSearchTime.getText().toString(), mCurrentPageIndex + 1, mPerPageCount));
                }
            }, 1000);
        }
    }

    /**
     * Bound to the main looper so replies from background request threads can touch views. A
     * negative arg1 is treated as failure, and obj's text is shown as the error.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressLint("DefaultLocale")
        @Override
        public void handleMessage(final Message msg) {
            if (msg.arg1 < 0) {
                Toast.makeText(DisasterInspectRecordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                mTaskListView.reflashComplete();
                mIsLoading = false;
                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
            } else {
                if (mGetTaskListOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(DisasterInspectRecordActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }

                        JSONObject result = new JSONObject(msg.obj.toString());

                        // All three counters come from the reply. A missing key throws, and the
                        // catch below skips the list update.
                        mTotalPageCount = result.getInt("TotalPageCount");
                        mCurrentPageIndex = result.getInt("SearchPage");
                        mTotalRecordCount = result.getInt("TotalRecordCount");

                        // The footer reads "loading" while more pages exist, and "finished" once
                        // the last page has arrived.
                        if (mTotalPageCount > mCurrentPageIndex) {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        } else {
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("数据加载完毕");
                        }

                        JSONArray tasklist = result.getJSONArray("DisasterInspectTaskRows");
                        refreshTaskList(tasklist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing failed, so the pull-to-refresh header and loading
                    // flag are always reset after a reply.
                    mTaskListView.reflashComplete();
                    mIsLoading = false;

                    // Closes the progress indicator one second after the reply, from a separate
                    // thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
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
     * Each call starts a new thread. Its result comes back to mHandler as a message whose what
     * equals operate.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    @SuppressLint("DefaultLocale")
    private void refreshTaskList(JSONArray tasklist) {
        try {
            List<RecordListInfo> mDataList = new ArrayList<RecordListInfo>();
            for (int i = 0; i < tasklist.length(); i++) {
                JSONObject object = tasklist.getJSONObject(i);

                RecordListInfo temp = new RecordListInfo();
                temp.tid = object.getString("ID");
                temp.createtime = object.getString("CTime");
                temp.endtime = object.getString("ETime");
                temp.noinspectcount = object.getInt("NoFinishCount");
                temp.alreadyinspectcount = object.getInt("AlreadyFinishCount");
                temp.outtimecount = object.getInt("OutTimeCount");
                // Signed count is derived as the sum of the three inspection states; 2 unfinished,
                // 3 finished and 1 overdue give 6.
                temp.alreadysigncount = temp.noinspectcount + temp.alreadyinspectcount + temp.outtimecount;
                temp.nosigncount = object.getInt("NoSignCount");
                temp.notes = object.getString("Remark");

                mDataList.add(temp);
            }

            // Page 1 (or no adapter yet) replaces the whole list. Later pages are appended to the
            // existing adapter's data.
            if (mRecordListInfoAdapter == null || mCurrentPageIndex == 1) {
                mRecordListInfoAdapter = new RecordListInfoAdapter(mDataList);
                mTaskListView.setAdapter(mRecordListInfoAdapter);
            } else {
                mRecordListInfoAdapter.addNewData(mDataList);
            }

            // The title shows rows loaded so far, capped at the total. Page 3 with 10 per page and
            // 27 records gives min(30, 27), so "(27/27)".
            int pos = mCurrentPageIndex * mPerPageCount;
            pos = pos > mTotalRecordCount ? mTotalRecordCount : pos;
            mTitle.setText("巡检任务(" + String.valueOf(pos) + "/" + String.valueOf(mTotalRecordCount) + ")");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the list it is given as its data. addNewData appends to that same list and redraws.
     */
    private class RecordListInfoAdapter extends BaseAdapter {

        private List<RecordListInfo> mData;

        public RecordListInfoAdapter(List<RecordListInfo> data) {
            mData = data;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RecordListInfo item = mData.get(position);

            // A fresh row is inflated on every call, and convertView is not reused.
            View view = View.inflate(DisasterInspectRecordActivity.this, R.layout.item_disaster_inspect_record_list, null);

            TextView textViewCreateTime = (TextView)view.findViewById(R.id.textview_createtime);
            TextView textViewEndTime = (TextView)view.findViewById(R.id.textview_endtime);
            TextView textViewTotalCount = (TextView)view.findViewById(R.id.textview_totalcount);
            TextView textViewNoSignCount = (TextView)view.findViewById(R.id.textview_nosigncount);
            TextView textViewAlreadySignCount = (TextView)view.findViewById(R.id.textview_alreadysigncount);
            TextView textViewNoInspectCount = (TextView)view.findViewById(R.id.textview_noinspectcount);
            TextView textViewAlreadyInspectCount = (TextView)view.findViewById(R.id.textview_alreadyinspectcount);
            TextView textViewOutTimeCount = (TextView)view.findViewById(R.id.textview_outtimecount);
            TextView textViewNotes = (TextView)view.findViewById(R.id.textview_notes);

            // Times are cut by character position, so createtime and endtime must be at least 16
            // characters in a yyyy-MM-dd HH:mm layout. A shorter string throws an index exception.
            String show = item.createtime.substring(0, 4) + "年" + item.createtime.substring(5, 7) + "月" + item.createtime.substring(8, 10) + "日 " + item.createtime.substring(11, 16);
            textViewCreateTime.setText(show);

            show = item.endtime.substring(0, 4) + "年" + item.endtime.substring(5, 7) + "月" + item.endtime.substring(8, 10) + "日 " + item.endtime.substring(11, 16);
            textViewEndTime.setText(show);

            // Total is the unsigned count plus the derived signed count.
            textViewTotalCount.setText(String.valueOf(item.nosigncount + item.alreadysigncount));
            textViewNoSignCount.setText(String.valueOf(item.nosigncount));
            textViewAlreadySignCount.setText(String.valueOf(item.alreadysigncount));
            textViewNoInspectCount.setText(String.valueOf(item.noinspectcount));
            textViewAlreadyInspectCount.setText(String.valueOf(item.alreadyinspectcount));
            textViewOutTimeCount.setText(String.valueOf(item.outtimecount));
            textViewNotes.setText(String.valueOf(item.notes));

            ImageView img = (ImageView)view.findViewById(R.id.imageview_detail);
            // The detail arrow shows only when the task has at least one point in total.
            if (item.nosigncount + item.alreadysigncount > 0) {
                img.setVisibility(View.VISIBLE);
            }
            else {
                img.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        public void addNewData(List<RecordListInfo> data) {
            try {
                mData.addAll(data);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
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
        public long getItemId(int id) {
            return id;
        }
    }

    /**
     * One task row as parsed in refreshTaskList. alreadysigncount is computed there from the three
     * inspection counts, not read from the reply.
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
    }
}
