/*
 * Shows a month-by-month count of SMS messages sent by one user, in two switchable list layouts
 * over the same rows. onCreate sets up the window and picks the titles from the "type" extra. It
 * then shows a progress indicator and, one second later, starts a worker thread that fetches the
 * statistics URL. The reply comes back through mHandler on the main thread, which parses the JSON
 * rows, appends a total row, binds both adapters and closes the progress. The adapters, the two
 * list views and the progress object are the state these steps share.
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

public class CustomWorkStatisticsActivity extends AppCompatActivity {

    /**
     * Request code handed to the worker thread; mHandler only parses a reply whose msg.what equals
     * this value.
     */
    int mGetListOperate = 10;

    /**
     * Stays null until the first successful reply; mHandler uses that null to tell a first load
     * from a later one.
     */
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;

    ListView mListView = null;
    ListView mLargeListView = null;

    /**
     * Tapping this image toggles which of the two list frames is shown.
     */
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    /**
     * Shown before the delayed request; mHandler closes it on failure or after handling the list
     * reply.
     */
    LoadDataProgress mLoadDataProgress = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_custom_work_statistics);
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

                // Whether the large-list frame is visible decides the direction. If it is, it is
                // hidden and the normal list is shown with the change1 icon; otherwise the reverse
                // happens with change2. After each tap one frame is VISIBLE and the other
                // INVISIBLE.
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

        Intent intent = getIntent();
        // "type" picks the title and is also placed into the request URL; "username" appears only
        // in the footer note.
        String type = intent.getStringExtra("type");
        String username = intent.getStringExtra("username");
        // Only "1" to "4" are handled, and all four set the same footer, differing only in title.
        // Any other value leaves both text views as the layout defines them.
        if(type.equals("1")){
            ((TextView)findViewById(R.id.textview_title)).setText("管理人员工作统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计仅包含【"+username+"】通过云平台发送的短信");
        }else if(type.equals("2")){
            ((TextView)findViewById(R.id.textview_title)).setText("隐患点工作统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计仅包含【"+username+"】通过云平台发送的短信");
        }else if(type.equals("3")){
            ((TextView)findViewById(R.id.textview_title)).setText("削坡建房工作统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计仅包含【"+username+"】通过云平台发送的短信");
        }else if(type.equals("4")){
            ((TextView)findViewById(R.id.textview_title)).setText("办公短信工作统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计仅包含【"+username+"】通过云平台发送的短信");
        }
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // The request is posted to the main thread's queue to start one second after onCreate,
        // with the progress indicator already showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The URL template is filled with the encrypted login ID first and the type
                // second.
                String StrURL1 = String.format(ConstantDefine.GETWORKSMSSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID(),type);
                GetInterfaceData(mGetListOperate, StrURL1);
            }
        }, 1000);
    }

    /**
     * Runs on the main thread, so the worker thread's reply can touch views here. A negative arg1
     * means failure, and msg.obj then carries the text to show. That path closes the progress
     * and returns.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.arg1 < 0) {
                Toast.makeText(CustomWorkStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                mLoadDataProgress.closeProgress();
                return;
            }

            // A message with any other what value falls through without closing the progress.
            if (msg.what == mGetListOperate) {
                try {
                    if (msg.arg1 >= 0) {

                        // The rows arrive as a string field holding a JSON array, so they are read
                        // with getString and parsed a second time.
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        JSONArray jsonArray = new JSONArray(jsonObj.getString("WorkSMSStatisticsRows"));

                        ArrayList<ListInfo> ListdInfo = new ArrayList<ListInfo>();
                        // Each row shows SMSCount as the raw string, while total adds it as an
                        // int. For rows {Month 1, SMSCount 3} and {Month 2, SMSCount 5} the list
                        // becomes "1月"/"3", "2月"/"5", "合计"/"8". An empty array still yields one
                        // "合计"/"0" row.
                        int total = 0;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject row = jsonArray.getJSONObject(i);

                            ListInfo info = new ListInfo();
                            info.text1 = row.getString("Month") + "月";
                            info.text2 = row.getString("SMSCount");
                            ListdInfo.add(info);
                            total = total + row.getInt("SMSCount");
                        }
                        // The total row is added after the loop, so it is always the last row.
                        ListInfo info = new ListInfo();
                        info.text1 = "合计";
                        info.text2 = String.valueOf( total);
                        ListdInfo.add(info);

                        // On the first reply both adapters are built over the same ListdInfo list.
                        // On later replies the new rows go through addNewData and are appended
                        // rather than replacing the old ones.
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

                        // Both list views go to SetListViewHeight with the display width only
                        // after their adapters hold the rows.
                        AppFunction appFunction = new AppFunction(CustomWorkStatisticsActivity.this);
                        appFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        appFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                    }
                    else
                    {
                        Toast.makeText(CustomWorkStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs for every message carrying the list request code, whether parsing succeeded
                // or not.
                mLoadDataProgress.closeProgress();
            }
        }
    };


    /**
     * Each call starts a new thread. Its result reaches mHandler tagged with operateid, so callers
     * must pass the code mHandler checks.
     */
    protected void GetInterfaceData(int operateid, String urlwithparams) {

        new Thread(new GetRestfulServiceThread(mHandler, operateid, urlwithparams)).start();

    }

    /**
     * One displayed row: text1 is the label (a month or "合计") and text2 is the count as text.
     */
    public class ListInfo {
        public String text1 = "";
        public String text2 = "";

    }

    /**
     * Adapter for the normal list frame. It wraps the given list without copying it, so rows added
     * to that list appear after notifyDataSetChanged.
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
            // A fresh row view is inflated on every call; convertView is not reused.
            View view = View.inflate(CustomWorkStatisticsActivity.this, R.layout.item_customworkstatistics, null);

            TextView text1 = (TextView)view.findViewById(R.id.textview_text1);
            text1.setText(info.text1);

            TextView text2 = (TextView)view.findViewById(R.id.textview_text2);
            text2.setText(info.text2);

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
     * Works like ListInfoAdapter but inflates item_customworklargestatistics, the row layout for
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
            View view = View.inflate(CustomWorkStatisticsActivity.this, R.layout.item_customworklargestatistics, null);

            TextView text1 = (TextView)view.findViewById(R.id.textview_text1);
            text1.setText(info.text1);

            TextView text2 = (TextView)view.findViewById(R.id.textview_text2);
            text2.setText(info.text2);

            return view;
        }


        /**
         * Appends to this adapter's wrapped list and redraws.
         */
        public void addNewData(List<ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }
}
