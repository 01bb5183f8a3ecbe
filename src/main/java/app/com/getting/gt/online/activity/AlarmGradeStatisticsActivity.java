/*
 * Shows monthly warning counts for four grades in the user's region as a table, in a compact list
 * and a wide list that the user can switch between. onCreate builds the views and shows a progress
 * indicator. After a one-second delay it starts a background fetch through
 * GetRestfulServiceThread, which reports back to mHandler on the main looper. mHandler parses the
 * JSON rows into ListInfo records, appends a totals row and gives that same list instance to both
 * adapters. The wide adapter adds a sixth column that sums the four grade counts of each row.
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
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 预警级别统计界面
 */
public class AlarmGradeStatisticsActivity  extends AppCompatActivity
{
    //获取列表操作标记
    int mGetListOperate = 10;
    ListView mListView = null;
    ListView mLargeListView = null;
    /**
     * Toggle control whose background image shows which of the two list frames is currently
     * visible.
     */
    ImageView mImageChagne = null;
    /**
     * Frame of the compact five-column list; after each toggle exactly one of the two frames is
     * VISIBLE.
     */
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;
    LoadDataProgress mLoadDataProgress = null;
    /**
     * Both adapters are created on the first successful reply and wrap the same listInfoData
     * instance.
     */
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide(); //隐藏标题栏
        setContentView(R.layout.activity_alarm_grade_statistics);
        //控制竖向
        setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //改变状态栏颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mRelativeLayoutList = (RelativeLayout)findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout)findViewById(R.id.frame_largelist);

        mImageChagne = (ImageView)findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the wide frame is showing, switch to the compact one with the change1 image;
                // otherwise do the reverse with change2. INVISIBLE keeps each frame's layout
                // space.
                if(mRelativeLayoutLargeList.getVisibility()==View.VISIBLE)
                {
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }
                else{
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        Button closeButton = (Button)findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Both list views get the same data; only their row layouts differ.
        mListView = (ListView)findViewById(R.id.listview_list);
        mLargeListView = (ListView)findViewById(R.id.listview_largelist);
        ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计为市级预警平台发布的【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) +"】区域内预警次数");
        ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计为市级预警平台发布的【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) +"】区域内预警次数");

        // Shown before the request is scheduled and closed by mHandler once a reply tagged
        // mGetListOperate arrives.
        mLoadDataProgress = new LoadDataProgress(this,this);
        mLoadDataProgress.showProgress();

        // A Handler created here binds to the main looper because onCreate runs on it, so the
        // delayed Runnable runs on the UI thread. It only builds the URL; the network work runs in
        // the thread that GetInterfaceData starts.
        Handler startHandle = new Handler();
        startHandle.postDelayed(new Runnable(){
            public void run() {
                //获取预警统计数据
                String _getInterfaceUrl = String.format(ConstantDefine.GETALARMINFOSTATISTICS_FUNC_URL,CommonFunction.EncryptLoginID());
                GetInterfaceData(mGetListOperate,_getInterfaceUrl);
            }
        }, 1000);
    }

    /**
     * Each call starts a new thread. Its result comes back as a Message on mHandler, and mHandler
     * compares msg.what with mGetListOperate to recognise it.
     */
    protected void GetInterfaceData(int operateType,String serviceUrl)
    {
        new Thread(new GetRestfulServiceThread(mHandler,operateType,serviceUrl)).start();
    }

    //主线程
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper. An error with what 102 gets no toast here. Only replies
        // tagged mGetListOperate close the progress indicator.
        @Override
        public void handleMessage(Message msg) {
            //获取数据错误，提示错误信息
            if ((msg.arg1 < 0) && (msg.what!=102)) {
                Toast.makeText(AlarmGradeStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mGetListOperate==msg.what) {
                    mLoadDataProgress.closeProgress();
                }
            }
            else if (mGetListOperate==msg.what) //预警统计记录
            {
                try  {
                    if(msg.arg1>=0)
                    {
                        // The reply is a JSON object whose AlarmInfoStatisticsRows value is read
                        // as a string and parsed again as an array. A missing key or malformed
                        // JSON jumps to the catch, which leaves both lists unchanged, though the
                        // progress is still closed below.
                        JSONObject jObject = new JSONObject(msg.obj.toString());
                        //预警统计数据列表
                        JSONArray jlistArr = new JSONArray(jObject.getString("AlarmInfoStatisticsRows"));
                        List<ListInfo> listInfoData = new ArrayList<ListInfo>();

                        // Running sums per grade, with index 0 to 3 for Grade1 to Grade4. getInt
                        // also accepts numeric strings. For example, rows with Grade1Count 3 and 2
                        // put 5 in the totals row.
                        int[] totalArr = {0,0,0,0};
                        for (int i = 0; i < jlistArr.length(); i++) {
                            JSONObject jResultObj = jlistArr.getJSONObject(i);
                            ListInfo lInfo = new ListInfo();
                            // Each row keeps the raw count strings for display; the month gets the
                            // 月 suffix, so "3" becomes "3月".
                            lInfo.text1 = jResultObj.getString("Month") + "月";
                            lInfo.text2 = jResultObj.getString("Grade1Count");
                            lInfo.text3 = jResultObj.getString("Grade2Count");
                            lInfo.text4 = jResultObj.getString("Grade3Count");
                            lInfo.text5 = jResultObj.getString("Grade4Count");
                            listInfoData.add(lInfo);
                            totalArr[0] = totalArr[0] + jResultObj.getInt("Grade1Count");
                            totalArr[1] = totalArr[1] + jResultObj.getInt("Grade2Count");
                            totalArr[2] = totalArr[2] + jResultObj.getInt("Grade3Count");
                            totalArr[3] = totalArr[3] + jResultObj.getInt("Grade4Count");
                        }
                        // The totals row is always appended last, so the list holds the row count
                        // plus one. With an empty array it holds only 合计 with four zeros.
                        ListInfo lTotalInfo = new ListInfo();
                        lTotalInfo.text1 = "合计";
                        lTotalInfo.text2 = String.valueOf(totalArr[0]);
                        lTotalInfo.text3 = String.valueOf(totalArr[1]);
                        lTotalInfo.text4 = String.valueOf(totalArr[2]);
                        lTotalInfo.text5 = String.valueOf(totalArr[3]);
                        listInfoData.add(lTotalInfo);

                        // The first reply creates the adapters; a later reply appends through
                        // addNewData instead of replacing them.
                        if(mAdapter==null)
                        {
                            mAdapter = new ListInfoAdapter(listInfoData);
                            mListView.setAdapter(mAdapter);
                        }
                        else
                        {
                            mAdapter.addNewData(listInfoData);
                        }
                        if(mLargeAdapter==null)
                        {
                            mLargeAdapter = new LargeListInfoAdapter(listInfoData);
                            mLargeListView.setAdapter(mLargeAdapter);
                        }
                        else
                        {
                            mLargeAdapter.addNewData(listInfoData);
                        }

                        // Heights are set only after both adapters hold the data, and both lists
                        // are sized whether or not they are visible, using the screen width in
                        // pixels.
                        AppFunction appFunc = new AppFunction(AlarmGradeStatisticsActivity.this);
                        appFunc.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(),1);
                        appFunc.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(),1);
                    }
                    else
                    {
                        Toast.makeText(AlarmGradeStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                // Reached after success, after a negative arg1 and after a parse error, so every
                // reply tagged mGetListOperate closes the indicator.
                mLoadDataProgress.closeProgress();
            }
        }
    };

    /**
     * One table row: text1 is the month label or 合计, and text2 to text5 hold the grade 1 to 4
     * counts as strings. The empty defaults keep setText from ever receiving null.
     */
    public class ListInfo
    {
        public String text1 = "";
        public String text2 = "";
        public String text3 = "";
        public String text4 = "";
        public String text5 = "";
    }

    /**
     * Compact adapter: each getView inflates a new item_alarmgradestatistics row and fills its
     * five text views from the ListInfo at that position.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> listInfoData) {
            mData = listInfoData;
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
            ListInfo listMainResult = mData.get(position);
            View view = View.inflate(AlarmGradeStatisticsActivity.this, R.layout.item_alarmgradestatistics, null);

            TextView textviewText1 = (TextView)view.findViewById(R.id.textview_text1);
            textviewText1.setText(listMainResult.text1);

            TextView textviewText2 = (TextView)view.findViewById(R.id.textview_text2);
            textviewText2.setText(listMainResult.text2);
            TextView textviewText3 = (TextView)view.findViewById(R.id.textview_text3);
            textviewText3.setText(listMainResult.text3);
            TextView textviewText4 = (TextView)view.findViewById(R.id.textview_text4);
            textviewText4.setText(listMainResult.text4);
            TextView textviewText5 = (TextView)view.findViewById(R.id.textview_text5);
            textviewText5.setText(listMainResult.text5);

            return view;
        }

        /**
         * Appends to the list given to the constructor. mHandler passes that same instance to the
         * wide adapter, so both adapters see the change. It then refreshes the list.
         */
        public void addNewData(List<ListInfo> newData)
        {
            mData.addAll(newData);
            notifyDataSetChanged();
        }
    }

    /**
     * Wide adapter: same rows as the compact one, laid out with item_alarmgradelargestatistics and
     * an extra total column.
     */
    private class LargeListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public LargeListInfoAdapter(List<ListInfo> listInfoData) {
            mData = listInfoData;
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
            ListInfo listMainResult = mData.get(position);
            View view = View.inflate(AlarmGradeStatisticsActivity.this, R.layout.item_alarmgradelargestatistics, null);

            TextView textviewText1 = (TextView)view.findViewById(R.id.textview_text1);
            textviewText1.setText(listMainResult.text1);

            TextView textviewText2 = (TextView)view.findViewById(R.id.textview_text2);
            textviewText2.setText(listMainResult.text2);
            TextView textviewText3 = (TextView)view.findViewById(R.id.textview_text3);
            textviewText3.setText(listMainResult.text3);
            TextView textviewText4 = (TextView)view.findViewById(R.id.textview_text4);
            textviewText4.setText(listMainResult.text4);
            TextView textviewText5 = (TextView)view.findViewById(R.id.textview_text5);
            textviewText5.setText(listMainResult.text5);

            TextView textviewText6 = (TextView)view.findViewById(R.id.textview_text6);
            // The row total is recomputed from the four display strings, so each one must parse as
            // an int. For example, 3, 1, 0 and 2 give 6. On the 合计 row the column sums add up to
            // the grand total.
            int total_value = Integer.valueOf(listMainResult.text2) + Integer.valueOf(listMainResult.text3)
                    + Integer.valueOf(listMainResult.text4) + Integer.valueOf(listMainResult.text5);
            textviewText6.setText(String.valueOf(total_value));

            return view;
        }

        /**
         * Same append-then-refresh as the compact adapter, on the shared list.
         */
        public void addNewData(List<ListInfo> newData)
        {
            mData.addAll(newData);
            notifyDataSetChanged();
        }
    }
}
