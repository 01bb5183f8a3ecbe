/*
 * Shows per-user counts of finished and unfinished notifications, either for one task (detail
 * mode) or for a type and date range, in two switchable list layouts. onCreate reads the launch
 * extras and wires the toggle, close and item-click handlers. It then shows a progress indicator
 * and, a second later, starts a GetRestfulServiceThread with mHandler and a URL built for the
 * chosen mode. mHandler runs on the main looper, parses the UserNotifyStatisticsRows JSON into
 * DataInfo rows, feeds them to both adapters and closes the indicator another second later. The
 * shared mIntent field is a guard, so that only one record-list activity is launched until
 * onActivityResult clears it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyTaskUserStatisticsActivity extends AppCompatActivity {

    /**
     * Operation code handed to the worker thread and compared with msg.what in mHandler to
     * recognise the list reply.
     */
    int mGetListOperate = 10;

    ListView mListView = null;
    ListView mLargeListView = null;
    ListInfoAdapter mListAdapter;
    LargeInfoAdapter mLargeAdapter;

    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;

    AppFunction mAppFunction = new AppFunction(this);

    /**
     * Filled from the launch extras in onCreate: detail mode sets only the task id and time, the
     * other mode only the start, end and type, so the unused fields stay empty strings.
     */
    String mSelectTID = "";
    String mTaskTime = "";
    String mStartTime = "";
    String mEndTime = "";
    /**
     * Chooses both the request URL and whether rows link to the record list; true means detail
     * mode.
     */
    Boolean mDisplayDetailRecord = true;
    String mDataType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_notify_task_user_statistics);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        Intent intent = getIntent();
        // The detailrecord extra must be present, since toLowerCase is called on it directly; any
        // casing of "true" selects detail mode, and every other value selects the date-range mode.
        if (intent.getStringExtra("detailrecord").toLowerCase().equals("true") == true) {
            mSelectTID = intent.getStringExtra("tid");
            mTaskTime = intent.getStringExtra("time");
            mDisplayDetailRecord = true;
        }
        else {
            mStartTime = intent.getStringExtra("sdate");
            mEndTime = intent.getStringExtra("edate");
            mDataType = intent.getStringExtra("type");
            mDisplayDetailRecord = false;
        }
        // Only detail mode sets mTaskTime, so the title is rewritten only there. The substrings
        // expect at least 16 characters: year at 0–4, month at 5–7, day at 8–10 and hour:minute at
        // 11–16, with single separators between them. A shorter time throws
        // StringIndexOutOfBoundsException.
        if (mTaskTime.length() > 0) {
            TextView title = (TextView) findViewById(R.id.textview_title);
            title.setText("按人员统计：" + mTaskTime.substring(0, 4) + "年" + mTaskTime.substring(5, 7) + "月" + mTaskTime.substring(8, 10) + "日" + mTaskTime.substring(11, 16));
        }

        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);
        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the compact and large frames: whichever is visible is hidden and
                // the other shown. The icon follows, showing change1 while the compact list is up
                // and change2 while the large one is.
                if (mRelativeLayoutLargeList.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }
                else {
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        // Closing just finishes the activity; any request still running delivers to mHandler
        // afterwards.
        Button button = (Button) findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemId returns the position, so id here is the row index into the adapter's
                // list.
                DataInfo info = (DataInfo) mListAdapter.getItem((int)id);
                if (mDisplayDetailRecord == true) {
                    // A non-null mIntent means a record list was started and has not returned yet;
                    // a further tap only shows a busy message instead of launching another
                    // activity.
                    if (mIntent == null) {
                        mIntent = new Intent(NotifyTaskUserStatisticsActivity.this, NotifyRecordForTaskListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", mSelectTID);
                        bundle.putString("rid", "");
                        bundle.putString("uid", info.uid);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 10);
                    }
                    else {
                        Toast.makeText(NotifyTaskUserStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    // Outside detail mode a compact row does not open records. It positions the
                    // large list's scroll view at the same row and calls the toggle listener,
                    // which hides the compact frame and shows the large one.
                    ScrollView sview = (ScrollView) findViewById(R.id.scrollView_largelist);
                    mAppFunction.SetScrollViewPosFromListViewItem(sview, mLargeListView, (int) id, getWindowManager().getDefaultDisplay().getWidth());
                    mImageChagne.callOnClick();
                }
            }
        });

        // The indicator is opened here and closed only by mHandler, either on an error reply or
        // after a list reply has been handled.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // The request starts one second after the indicator appears. String.format fills the
        // detail URL with the encrypted login id and task id, and the range URL with the login id,
        // data type, start date and end date, in that order.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDisplayDetailRecord == true) {
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNOTIFYTASKUSERSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectTID));
                }
                else {
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNOTIFYUSERSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID(), mDataType, mStartTime, mEndTime));
                }
            }
        }, 1000);
    }

    /**
     * Every returning child activity clears the guard, whatever the request or result code, so
     * rows can open the record list again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        mIntent = null;
    }

    /**
     * Each call starts a new thread; its result reaches the activity only through mHandler.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * Bound to the main looper, so the adapter and Toast calls below run on the UI thread even
     * though the message comes from the worker thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {  // 必须实现该函数，否则无法接收消息
            // A negative arg1 is treated as a failure, and msg.obj holds the text to show; a
            // message with what 102 skips this branch.
            if (msg.arg1 < 0 && msg.what != 102) {
                if (mLoadDataProgress.isShow() == true) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(NotifyTaskUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            else if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());

                        // The rows arrive as a string field that holds a JSON array. A missing key
                        // or field makes the parse throw, and the catch below shows a
                        // parse-failure message.
                        JSONArray ja = new JSONArray(jsonObj.getString("UserNotifyStatisticsRows"));
                        JSONObject jo = null;
                        ArrayList<DataInfo> data = new ArrayList<DataInfo>();
                        for(int i = 0; i < ja.length(); i++) {
                            jo = ja.getJSONObject(i);

                            DataInfo info = new DataInfo();
                            info.name = jo.getString("UName");
                            info.uid = jo.getString("UID");
                            info.alreadynotifycount = jo.getInt("AlreadyFinishCount");
                            info.nonotifycount = jo.getInt("NoFinishCount");
                            // The total is not read from the reply but summed: for example,
                            // AlreadyFinishCount 3 and NoFinishCount 2 give totalcount 5.
                            info.totalcount = info.alreadynotifycount + info.nonotifycount;
                            data.add(info);
                        }
                        // The first reply creates the adapters and attaches them; later replies
                        // append through addNewData instead of replacing them.
                        if (mListAdapter == null) {
                            mListAdapter = new ListInfoAdapter(data);
                            mListView.setAdapter(mListAdapter);
                        }
                        else {
                            mListAdapter.addNewData(data);
                        }
                        if (mLargeAdapter == null) {
                            mLargeAdapter = new LargeInfoAdapter(data);
                            mLargeListView.setAdapter(mLargeAdapter);
                        }
                        else {
                            mLargeAdapter.addNewData(data);
                        }
                        // Both lists are re-measured with the screen width after each load, since
                        // their row sets have just changed.
                        mAppFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        mAppFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                    }
                    else {
                        Toast.makeText(NotifyTaskUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(NotifyTaskUserStatisticsActivity.this, "统计数据解析失败", Toast.LENGTH_LONG).show();
                }

                // Runs whether parsing succeeded or failed. The indicator stays up for one more
                // second and is then closed from this background thread if it is still showing.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            if (mLoadDataProgress.isShow() == true) {
                                mLoadDataProgress.closeProgress();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * Backs the large layout; each row shows the name, total, unfinished and finished counts.
     */
    private class LargeInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public LargeInfoAdapter(List<DataInfo> data) {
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

            final DataInfo info = mData.get(position);

            // convertView is not reused, so each call inflates a fresh row, and no colour or
            // listener carries over from an earlier row.
            View view = View.inflate(NotifyTaskUserStatisticsActivity.this, R.layout.item_notify_task_user_large_statistics, null);
            ((TextView) view.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.textview_totalcount)).setText(String.valueOf(info.totalcount));
            ((TextView) view.findViewById(R.id.textview_nonotifycount)).setText(String.valueOf(info.nonotifycount));
            ((TextView) view.findViewById(R.id.textview_alreadynotifycount)).setText(String.valueOf(info.alreadynotifycount));

            // The finished count becomes a coloured link only in detail mode and only when it is
            // above zero. Tapping it opens that user's record list under the same mIntent guard as
            // the compact list.
            if (info.alreadynotifycount > 0 && mDisplayDetailRecord == true) {
                ((TextView) view.findViewById(R.id.textview_alreadynotifycount)).setTextColor(Color.rgb(126, 90, 233));
                ((TextView) view.findViewById(R.id.textview_alreadynotifycount)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIntent == null) {
                            mIntent = new Intent(NotifyTaskUserStatisticsActivity.this, NotifyRecordForTaskListActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("tid", mSelectTID);
                            bundle.putString("rid", "");
                            bundle.putString("uid", info.uid);
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 10);
                        }
                        else {
                            Toast.makeText(NotifyTaskUserStatisticsActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            return view;
        }

        /**
         * Appends to the list given to the constructor and asks the attached list view to redraw.
         */
        public void addNewData(List<DataInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Backs the compact layout. Its rows carry the same four values plus a visible detail icon,
     * and clicks are handled by the list's item listener set in onCreate.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;

        public ListInfoAdapter(List<DataInfo> data) {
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

            DataInfo info = mData.get(position);

            View view = View.inflate(NotifyTaskUserStatisticsActivity.this, R.layout.item_notify_task_user_list_statistics, null);
            ((TextView) view.findViewById(R.id.textview_name)).setText(info.name);
            ((TextView) view.findViewById(R.id.textview_totalcount)).setText(String.valueOf(info.totalcount));
            ((TextView) view.findViewById(R.id.textview_nonotifycount)).setText(String.valueOf(info.nonotifycount));
            ((TextView) view.findViewById(R.id.textview_alreadynotifycount)).setText(String.valueOf(info.alreadynotifycount));

            ((ImageView) view.findViewById(R.id.imageview_detail)).setVisibility(View.VISIBLE);
            return view;
        }

        public void addNewData(List<DataInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * One user's row from the reply. uid identifies the user when the record list is opened, and
     * totalcount is the sum of the other two counts, as set in mHandler.
     */
    public class DataInfo {
        public String name = "";
        public String uid = "";
        public int totalcount = 0;
        public int nonotifycount = 0;
        public int alreadynotifycount = 0;
    }
}
