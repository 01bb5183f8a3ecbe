/*
 * Shows per-user inspection statistics for the type and date range passed in the launching intent,
 * in two switchable views: a compact list and a large list inside a scroll view. onCreate reads
 * the extras, wires the toggle, close and row-click handlers, shows a progress indicator and, one
 * second later, starts a GetRestfulServiceThread with the formatted URL. mHandler, handed to that
 * thread, handles its messages on the main looper: it parses the JSON rows into DataInfo objects,
 * feeds both adapters and resizes both list views. Tapping a compact row scrolls the large list to
 * the same row and flips the view to it.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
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

public class DisasterInspectUserStatisticsActivity extends AppCompatActivity {
    /**
     * Request tag given to the worker thread; handleMessage parses a message only when its what
     * equals this value, and other codes are acted on only as errors.
     */
    int mGetListOperate = 10;
    ListView mListView = null;
    ListView mLargeListView = null;
    ImageView mImageChagne = null;
    /**
     * The toggle image keeps one of these two containers visible and the other invisible after
     * each tap.
     */
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;
    ListInfoAdapter mListAdapter;
    LargeInfoAdapter mLargeAdapter;
    LoadDataProgress mLoadDataProgress = null;

    private Intent mIntent = null;

    AppFunction mAppFunction = new AppFunction(this);

    /**
     * Filled from the extras sdate, edate and type, then formatted into the URL after the
     * encrypted login ID in the order type, start, end.
     */
    String mStartTime = "";
    String mEndTime = "";
    String mDataType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_user_statistics);
        //屏幕竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor only exists from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            // A window will draw the system bar backgrounds while this flag is set. Otherwise, the corresponding bar areas are blank.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 设置状态栏，此flag从API 21开始
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        Intent intent = getIntent();
        mDataType = intent.getStringExtra("type");
        mStartTime = intent.getStringExtra("sdate");
        mEndTime = intent.getStringExtra("edate");

        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);
        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);

        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whichever container is showing is hidden and the other shown, with the icon
                // swapped to match, so repeated taps alternate between the two views.
                if (mRelativeLayoutLargeList.getVisibility() == View.VISIBLE) {
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                } else {
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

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
                // getItemId returns the position, so id is the row index and picks the same row in
                // both adapters.
                DataInfo dataInfo = (DataInfo)mListAdapter.getItem((int)id);

                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView_largelist);
                // The row index and screen width go to the helper, which sets the scroll position
                // of the large list's scroll view to that row.
                mAppFunction.SetScrollViewPosFromListViewItem(scrollView, mLargeListView, (int)id, getWindowManager().getDefaultDisplay().getWidth());
                // Runs the same toggle handler as a tap on the image, so the visible view flips;
                // from the compact list this brings up the large list, already scrolled.
                mImageChagne.callOnClick();
            }
        });

        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // This Handler belongs to the main thread, so the runnable runs there a second after
        // creation and only starts the network thread, keeping the request off the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GetInterfaceData(mGetListOperate,
                        String.format(ConstantDefine.GETDISASTERINSPECTUSERSTATISTICS_FUNC_URL,
                                CommonFunction.EncryptLoginID(),
                                mDataType,
                                mStartTime,
                                mEndTime));
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any returning result, whatever its request or result code, only clears mIntent.
        mIntent = null;
    }

    /**
     * Each call starts a new thread; its reply comes back through mHandler tagged with operate.
     */
    protected void GetInterfaceData(int operate, String url) {
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    /**
     * Bound to the main looper, so the views and adapters below are changed on the UI thread even
     * though the messages come from a worker thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A negative arg1 marks a failure whose obj carries the message text; for example what
            // 10 with arg1 -1 closes the progress and toasts that text, while a negative arg1 with
            // what 102 is skipped here.
            if (msg.arg1 < 0 && msg.what != 102) {
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            } else if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject jsonobject = new JSONObject(msg.obj.toString());
                        // The rows field is read with getString and re-parsed, so it is accepted
                        // whether it holds a JSON array or a string containing one.
                        JSONArray jsonarray = new JSONArray(jsonobject.getString("UserInspectStatisticsRows"));

                        List<DataInfo> list = new ArrayList<DataInfo>();
                        for (int i = 0; i < jsonarray.length(); i++) {
                            JSONObject obj = jsonarray.getJSONObject(i);

                            DataInfo data = new DataInfo();
                            data.name = obj.getString("UName");
                            data.uid = obj.getString("UID");
                            data.alreadyinspectcount = obj.getInt("AlreadyFinishCount");
                            data.noinspectcount = obj.getInt("NoFinishCount");
                            data.outtimecount = obj.getInt("OutTimeCount");
                            // The total is computed here rather than read: finished 3, unfinished
                            // 2 and overdue 1 give 6.
                            data.totalcount = data.alreadyinspectcount + data.noinspectcount + data.outtimecount;

                            list.add(data);
                        }

                        // Adapters are only touched after every row has parsed, so a missing key
                        // or wrong type partway through leaves the lists unchanged; the first
                        // reply creates the adapters, later ones append through addNewData.
                        if (null == mListAdapter) {
                            mListAdapter = new ListInfoAdapter(list);
                            mListView.setAdapter(mListAdapter);
                        } else {
                            mListAdapter.addNewData(list);
                        }

                        if (null == mLargeAdapter) {
                            mLargeAdapter = new LargeInfoAdapter(list);
                            mLargeListView.setAdapter(mLargeAdapter);
                        } else
                            mLargeAdapter.addNewData(list);

                        // Both list views are resized from the display width after their data
                        // changes, so the outer scroll containers fit all rows.
                        mAppFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        mAppFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);

                    } else {
                        Toast.makeText(DisasterInspectUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    Toast.makeText(DisasterInspectUserStatisticsActivity.this, ex.toString(), Toast.LENGTH_SHORT).show();
                }

                // The progress is closed about one second after the reply is handled, whether
                // parsing succeeded or failed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);

                            if (mLoadDataProgress.isShow())
                                mLoadDataProgress.closeProgress();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    };

    /**
     * One user's row: the three inspection counts from the server plus their sum in totalcount.
     */
    public class DataInfo {
        public String name = "";
        public String uid = "";
        public int totalcount = 0;
        public int noinspectcount = 0;
        public int alreadyinspectcount = 0;
        public int outtimecount = 0;
    }
    /**
     * Backs the compact list; it holds the list it is given, so addNewData appends to that same
     * list object.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;
        public ListInfoAdapter(List<DataInfo> data){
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

            DataInfo data = mData.get(position);
            // A new row view is inflated on every call and convertView is not reused.
            View view = View.inflate(DisasterInspectUserStatisticsActivity.this, R.layout.item_disaster_inspect_user_list_statistics, null);

            TextView name = (TextView) view.findViewById(R.id.textview_name);
            name.setText(data.name);

            TextView textview_totalcount = (TextView) view.findViewById(R.id.textview_totalcount);
            textview_totalcount.setText(String.valueOf(data.totalcount));

            TextView textview_noinspectcount = (TextView) view.findViewById(R.id.textview_noinspectcount);
            textview_noinspectcount.setText(String.valueOf(data.noinspectcount));

            TextView textview_alreadyinspectcount = (TextView) view.findViewById(R.id.textview_alreadyinspectcount);
            textview_alreadyinspectcount.setText(String.valueOf(data.alreadyinspectcount));

            TextView textview_outtimecount = (TextView) view.findViewById(R.id.textview_outtimecount);
            textview_outtimecount.setText(String.valueOf(data.outtimecount));

            // The detail icon is shown only for users with at least one finished inspection;
            // INVISIBLE keeps its space, so the row layout does not shift.
            if (data.alreadyinspectcount > 0)
                ((ImageView)view.findViewById(R.id.imageview_detail)).setVisibility(View.VISIBLE);
            else
                ((ImageView)view.findViewById(R.id.imageview_detail)).setVisibility(View.INVISIBLE);
            return view;
        }
        /**
         * Appends rather than replaces, then tells the list view to redraw with the larger count.
         */
        public void addNewData(List<DataInfo> list) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Backs the large list and fills the same five values as the compact adapter, but from a
     * different row layout and without the detail icon.
     */
    private class LargeInfoAdapter extends BaseAdapter {
        private List<DataInfo> mData;
        public LargeInfoAdapter(List<DataInfo> data){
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

            DataInfo data = mData.get(position);
            // As in the compact adapter, each row is inflated anew; convertView is ignored.
            View view = View.inflate(DisasterInspectUserStatisticsActivity.this, R.layout.item_disaster_inspect_user_large_statistics, null);

            TextView name = (TextView) view.findViewById(R.id.textview_name);
            name.setText(data.name);

            TextView textview_totalcount = (TextView) view.findViewById(R.id.textview_totalcount);
            textview_totalcount.setText(String.valueOf(data.totalcount));

            TextView textview_noinspectcount = (TextView) view.findViewById(R.id.textview_noinspectcount);
            textview_noinspectcount.setText(String.valueOf(data.noinspectcount));

            TextView textview_alreadyinspectcount = (TextView) view.findViewById(R.id.textview_alreadyinspectcount);
            textview_alreadyinspectcount.setText(String.valueOf(data.alreadyinspectcount));

            TextView textview_outtimecount = (TextView) view.findViewById(R.id.textview_outtimecount);
            textview_outtimecount.setText(String.valueOf(data.outtimecount));

            return view;
        }
        public void addNewData(List<DataInfo> list) {
            mData.addAll(list);
            notifyDataSetChanged();
        }
    }
}
