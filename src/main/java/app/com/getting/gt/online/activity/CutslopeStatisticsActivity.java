/*
 * Lists cut-slope statistics, one row per record with a name, a cut-slope count and a host count,
 * in two switchable list layouts over the same rows. onCreate sets up the window, the frame toggle
 * and the close button. It then shows a progress indicator and, one second later, starts a worker
 * thread that fetches the statistics URL. The reply returns through mHandler on the main thread,
 * which parses the rows, binds both adapters and closes the progress. The adapters, the list views
 * and the progress object are the state these steps share.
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

public class CutslopeStatisticsActivity extends AppCompatActivity {

    /**
     * Request code handed to the worker thread; only a reply with this msg.what is parsed.
     */
    int mGetListOperate = 10;

    /**
     * Stays null until the first successful reply, which is how a first load is told from a later
     * one.
     */
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;

    ListView mListView = null;
    ListView mLargeListView = null;

    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    /**
     * Opened before the delayed request and closed by mHandler on failure or after the list reply.
     */
    LoadDataProgress mLoadDataProgress = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_cutslope_statistics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Status-bar colouring needs API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= 21) {//Android 5.0
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);
        mImageChagne = (ImageView)findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If the large frame is visible, the normal list is shown instead with the change1
                // icon; otherwise the large frame is shown with change2. One frame is visible
                // after each tap.
                if(mRelativeLayoutLargeList.getVisibility() == View.VISIBLE){
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }else{
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        ((Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);

        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // The request starts one second after onCreate, posted to the main thread's queue while
        // the progress is showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The URL template takes only the encrypted login ID; no intent extras are read.
                String StrURL1 = String.format(ConstantDefine.GETCUTSLOPEPOINTSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID());
                GetInterfaceData(mGetListOperate, StrURL1);
            }
        }, 1000);
    }


    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // A failed reply is shown as a toast and closes the progress. The exception is
            // msg.what 102: that message skips this block and, because 102 is not the list request
            // code, is dropped without closing the progress.
            if ((msg.arg1 < 0) && (msg.what != 102)) {
                Toast.makeText(CutslopeStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                mLoadDataProgress.closeProgress();
                return;
            }

            if (msg.what == mGetListOperate) {
                try {
                    if (msg.arg1 >= 0) {

                        // The rows come as a string field holding a JSON array, so they are parsed
                        // a second time.
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("CutSlopePointStatisticsRows"));

                        ArrayList<ListInfo> ListdInfo = new ArrayList<ListInfo>();
                        // Each record copies RName, CutSlopeCount and HostCount as strings into
                        // text1 to text3. Nothing is summed or parsed as a number, no total row is
                        // added, and an empty array gives an empty list.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);

                            ListInfo info = new ListInfo();
                            info.text1 = row.getString("RName");
                            info.text2 = row.getString("CutSlopeCount");
                            info.text3 = row.getString("HostCount");
                            ListdInfo.add(info);
                        }

                        // On the first reply both adapters wrap the same ListdInfo list. Later
                        // replies append through addNewData.
                        if (mAdapter == null) {
                            mAdapter = new ListInfoAdapter(ListdInfo);
                            mListView.setAdapter(mAdapter);
                        }
                        else
                        {
                            mAdapter.addNewData(ListdInfo);
                        }

                        if (mLargeAdapter == null) {
                            mLargeAdapter = new LargeListInfoAdapter(ListdInfo);
                            mLargeListView.setAdapter(mLargeAdapter);
                        }
                        else
                        {
                            mLargeAdapter.addNewData(ListdInfo);
                        }

                        // Each list view goes to SetListViewHeight with the display width, after
                        // the adapters hold the rows.
                        AppFunction appFunction = new AppFunction(CutslopeStatisticsActivity.this);
                        appFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        appFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                    }
                    else
                    {
                        Toast.makeText(CutslopeStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mLoadDataProgress.closeProgress();
            }
        }
    };
    /**
     * Each call starts a new thread whose result reaches mHandler tagged with operateid.
     */
    protected void GetInterfaceData(int operateid, String urlwithparams) {
        new Thread(new GetRestfulServiceThread(mHandler, operateid, urlwithparams)).start();
    }

    /**
     * One row: text1 is the name, text2 the cut-slope count and text3 the host count, all as text.
     */
    public class ListInfo {
        public String text1 = "";
        public String text2 = "";
        public String text3 = "";
    }

    /**
     * Adapter for the normal list frame. It wraps the given list without copying, so appended rows
     * show after notifyDataSetChanged.
     */
    private class ListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data) {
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

            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ListInfo info = mData.get(position);
            // A new row view is inflated on every call; convertView is ignored.
            View view = View.inflate(CutslopeStatisticsActivity.this, R.layout.item_cutslopestatistics, null);

            TextView text1 = (TextView)view.findViewById(R.id.textview_text1);
            text1.setText(info.text1);

            TextView text2 = (TextView)view.findViewById(R.id.textview_text2);
            text2.setText(info.text2);

            TextView text3 = (TextView)view.findViewById(R.id.textview_text3);
            text3.setText(info.text3);

            return view;
        }


        /**
         * Appends to the wrapped list and tells the list view to redraw.
         */
        public void addNewData(List<ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Works like ListInfoAdapter but inflates the item_cutslopelargestatistics row layout, used by
     * the large-list frame.
     */
    private class LargeListInfoAdapter extends BaseAdapter {

        private List<ListInfo> mData;

        public LargeListInfoAdapter(List<ListInfo> data) {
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

            ListInfo info = mData.get(position);
            // A new row is inflated for each position, as in the normal adapter.
            View view = View.inflate(CutslopeStatisticsActivity.this, R.layout.item_cutslopelargestatistics, null);

            TextView text1 = (TextView)view.findViewById(R.id.textview_text1);
            text1.setText(info.text1);

            TextView text2 = (TextView)view.findViewById(R.id.textview_text2);
            text2.setText(info.text2);

            TextView text3 = (TextView)view.findViewById(R.id.textview_text3);
            text3.setText(info.text3);
            return view;
        }


        public void addNewData(List<ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

}
