/*
 * Shows a per-category count table in two alternative layouts, a normal list and a large-print
 * list, which the user swaps with a toggle image. onCreate shows a progress indicator. After a
 * 1000 ms delay it calls GetInterfaceData, which runs GetRestfulServiceThread on a new thread for
 * the statistics URL built with the encrypted login ID. The reply comes back to mHandler on the
 * main looper, tagged with mGetListOperate. The handler parses the rows, appends a 合计 total row,
 * gives the same list to both adapters and closes the progress. The two adapters read ListInfo
 * items and differ only in the item layout they inflate.
 */
package app.com.getting.gt.online.activity;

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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class ManagePeopleStatisticsActivity extends AppCompatActivity {

    /**
     * Operation key sent with the request; handleMessage processes a non-error message only when
     * its what equals this value.
     */
    int mGetListOperate = 10;
    ListView mListView = null;
    ListView mLargeListView = null;
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;
    LoadDataProgress mLoadDataProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_manage_people_statistics);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 21 and up, Window.setStatusBarColor is available;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the colour to be drawn.
        if  (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);
        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Exactly one frame is visible after each tap: the icon becomes change1 while the
                // normal list shows and change2 while the large list shows.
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
        Button btnClose = (Button) findViewById(R.id.button_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);

        mLoadDataProgress = new LoadDataProgress(this, this);
        // The indicator stays up until mHandler receives either an error reply or a reply tagged
        // with mGetListOperate.
        mLoadDataProgress.showProgress();
        // This Handler is created on the main thread, so the delayed Runnable runs there too; it
        // only starts the background request.
        Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETMANAGEPEOPLESTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID()));
            }
        };
        handler.postDelayed(run, 1000);// 打开定时器，执行操作
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // A negative arg1 means obj holds an error text, shown as a toast; the progress is
            // closed and this returns.
            if (msg.arg1 < 0) {
                Toast.makeText(ManagePeopleStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                mLoadDataProgress.closeProgress();
                return;
            }
            // Replies carrying another what value are ignored and leave the progress open.
            if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject json = new JSONObject(msg.obj.toString());
                        // The ManagePeopleStatisticsRows field is read as text and parsed into a
                        // JSONArray of rows carrying RName and Count.
                        JSONArray JSONRows = new JSONArray(json.getString("ManagePeopleStatisticsRows")) ;
                        List<ManagePeopleStatisticsActivity.ListInfo> list = new ArrayList<>();
                        int sum = 0;
                        for (int i = 0; i < JSONRows.length(); i++) {
                            JSONObject row = JSONRows.getJSONObject(i);
                            ManagePeopleStatisticsActivity.ListInfo info = new ManagePeopleStatisticsActivity.ListInfo();
                            info.text1 = row.getString("RName");
                            // Count is kept as display text and is also read with getInt for the
                            // total. A non-numeric Count throws JSONException before any adapter
                            // changes, so the lists stay as they were.
                            info.text2 = row.getString("Count");
                            list.add(info);

                            sum = sum + row.getInt("Count");
                        }
                        // The total row goes last. For example, rows with Count 3 and 5 give a
                        // final 合计 row of 8; with no rows the list holds only 合计 with 0.
                        ManagePeopleStatisticsActivity.ListInfo info = new ManagePeopleStatisticsActivity.ListInfo();
                        info.text1 ="合计";
                        info.text2 = String.valueOf(sum);
                        list.add(info);

                        // The first reply builds both adapters on the same list object; later
                        // replies go through addNewData instead.
                        if (mAdapter == null) {
                            mAdapter = new ListInfoAdapter(list);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addNewData(list);
                        }
                        if (mLargeAdapter == null) {
                            mLargeAdapter = new LargeListInfoAdapter(list);
                            mLargeListView.setAdapter(mLargeAdapter);
                        } else {
                            mLargeAdapter.addNewData(list);
                        }

                        AppFunction appFun = new AppFunction(ManagePeopleStatisticsActivity.this);
                        // After the adapters are attached, both ListViews are resized through
                        // AppFunction.SetListViewHeight with the display width.
                        appFun.SetListViewHeight(mListView,  getWindowManager().getDefaultDisplay().getWidth(), 1);
                        appFun.SetListViewHeight(mLargeListView,  getWindowManager().getDefaultDisplay().getWidth(), 1);
                    } else {
                        Toast.makeText(ManagePeopleStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse error is only logged; the progress is still closed below.
                    e.printStackTrace();
                }
                mLoadDataProgress.closeProgress();
            }
        }
    };

    /**
     * The request runs off the main thread; mHandler matches the reply by comparing msg.what with
     * operateKey.
     */
    protected void GetInterfaceData(int operateKey, String requestUrl) {
        Runnable runnable = new GetRestfulServiceThread(mHandler, operateKey, requestUrl);
        new Thread(runnable).start();
    }

    /**
     * One table row: text1 is the label (RName or 合计), text2 the count as text.
     */
    public class ListInfo {

        public String text1 = "";
        public String text2 = "";
    }

    /**
     * Adapter for the large list. getView inflates a new item_managepeoplelargestatistics view for
     * every position without reusing convertView, and fills text1 and text2.
     */
    private class LargeListInfoAdapter extends BaseAdapter {

        private List<ManagePeopleStatisticsActivity.ListInfo> mData;
        public LargeListInfoAdapter(List<ManagePeopleStatisticsActivity.ListInfo> data) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View viewList;
            final ManagePeopleStatisticsActivity.ListInfo infoList = mData.get(position);
            viewList = View.inflate(ManagePeopleStatisticsActivity.this, R.layout.item_managepeoplelargestatistics, null);
            TextView textview1 = (TextView) viewList.findViewById(R.id.textview_text1);
            textview1.setText(infoList.text1);
            TextView textview2 = (TextView) viewList.findViewById(R.id.textview_text2);
            textview2.setText(infoList.text2);
            return viewList;
        }

        /**
         * Appends to the list this adapter was built with and tells the ListView to redraw.
         */
        public void addNewData(List<ManagePeopleStatisticsActivity.ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Adapter for the normal list; it matches LargeListInfoAdapter except that it inflates
     * item_managepeoplestatistics.
     */
    private class ListInfoAdapter extends BaseAdapter {

        private List<ManagePeopleStatisticsActivity.ListInfo> mData;
        public ListInfoAdapter(List<ManagePeopleStatisticsActivity.ListInfo> data) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View viewList;
            final ManagePeopleStatisticsActivity.ListInfo infoList = mData.get(position);
            viewList = View.inflate(ManagePeopleStatisticsActivity.this, R.layout.item_managepeoplestatistics, null);
            TextView textview1 = (TextView) viewList.findViewById(R.id.textview_text1);
            textview1.setText(infoList.text1);
            TextView textview2 = (TextView) viewList.findViewById(R.id.textview_text2);
            textview2.setText(infoList.text2);
            return viewList;
        }

        public void addNewData(List<ManagePeopleStatisticsActivity.ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
