/*
 * Fetches disaster-type counts per region once and shows them in two list layouts, a normal one
 * and a large one, that an image button toggles between. onCreate shows the progress screen and,
 * after a one-second delay, calls GetInterfaceData with op mGetListOperate. The handler turns each
 * row of DisasterTypeStatisticsRows into a ListInfo and gives the same list to both adapters. Each
 * adapter's getView fills eight text columns and a ninth with the sum of the seven count columns.
 * The handler closes the progress screen after success, a parse failure or an error for this
 * request.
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

public class DisasterStatisticsActivity extends AppCompatActivity {
    /**
     * Both adapters are created on the first response; on any later response the new rows go
     * through addNewData instead.
     */
    ListInfoAdapter mAdapter;
    LargeListInfoAdapter mLargeAdapter;
    /**
     * Operation code sent with the request and matched against msg.what in the handler, so its
     * value must stay the same in both places.
     */
    int mGetListOperate = 10;

    ListView mListView = null;
    ListView mLargeListView = null;
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    RelativeLayout mRelativeLayoutLargeList = null;

    //---------------------------------
    // 定义加载画面
    //---------------------------------
    LoadDataProgress mLoadDataProgress = null;

    //---------------------------------
    //		声明Handler对象
    //---------------------------------
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it can touch views. A negative arg1 means msg.obj holds
        // error text, shown as a toast unless what is 102. The progress screen is closed only when
        // the error belongs to the statistics request.
        public void handleMessage(Message msg) {
            //***********************************
            // 接口返回值小于0的，全部弹框提示错误信息
            //***********************************
            if (msg.arg1 < 0 && msg.what != 102) {
                Toast.makeText(DisasterStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if (mGetListOperate == msg.what) {
                    mLoadDataProgress.closeProgress();
                }
            }
            //***********************************
            // 灾害类型统计查询接口
            //***********************************
            else if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 >= 0) {
                        JSONObject jObject = new JSONObject(msg.obj.toString());
                        // The rows come as a JSON array string inside the
                        // DisasterTypeStatisticsRows field and are parsed a second time here.
                        JSONArray jsonArray = new JSONArray(jObject.getString("DisasterTypeStatisticsRows"));

                        ArrayList<ListInfo> listInfo = new ArrayList<ListInfo>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject item = jsonArray.getJSONObject(i);
                            ListInfo listInfoInfo = new ListInfo();

                            // text1 holds RName. text2 to text8 hold SlopeCount, CoastCount,
                            // FallCount, FloodCount, CaveCount, CreviceCount and SubsideCount in
                            // that order. All are kept as strings; the adapters parse the seven
                            // counts when they draw the total column.
                            listInfoInfo.text1 = item.getString("RName");
                            listInfoInfo.text2 = item.getString("SlopeCount");
                            listInfoInfo.text3 = item.getString("CoastCount");
                            listInfoInfo.text4 = item.getString("FallCount");
                            listInfoInfo.text5 = item.getString("FloodCount");
                            listInfoInfo.text6 = item.getString("CaveCount");
                            listInfoInfo.text7 = item.getString("CreviceCount");
                            listInfoInfo.text8 = item.getString("SubsideCount");

                            listInfo.add(listInfoInfo);
                        }


                        // On the first response both adapters wrap the same ArrayList instance, so
                        // the two views show identical rows.
                        if (mAdapter == null) {
                            mAdapter = new ListInfoAdapter(listInfo);
                            //设置显示数据
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.addNewData(listInfo);
                        }

                        if (mLargeAdapter == null) {
                            mLargeAdapter = new LargeListInfoAdapter(listInfo);
                            //设置显示数据
                            mLargeListView.setAdapter(mLargeAdapter);
                        } else {
                            mLargeAdapter.addNewData(listInfo);
                        }
                        // Both list heights are set after their adapters are in place, passing
                        // SetListViewHeight the display width and 1.
                        AppFunction appFunction = new AppFunction(DisasterStatisticsActivity.this);
                        appFunction.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        appFunction.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                    } else {
                        Toast.makeText(DisasterStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after success and after a parse exception, so bad JSON does not leave the
                // progress screen up.
                mLoadDataProgress.closeProgress();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_statistics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // ****************************************
        // 设置系统栏颜色
        // ****************************************
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        //---------------------------------------------
        // 显示列表
        //---------------------------------------------
        mRelativeLayoutList = (RelativeLayout) findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout) findViewById(R.id.frame_largelist);

        //---------------------------------------------
        // 切换按钮事件
        //---------------------------------------------
        mImageChagne = (ImageView) findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swaps whichever layout is shown: the large list showing means switch back to the
                // normal list with icon change1, otherwise show the large list with icon change2.
                // INVISIBLE keeps the hidden layout's space in the view tree.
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

        //---------------------------------------------
        // 关闭按钮事件
        //---------------------------------------------
        Button mClose = (Button) findViewById(R.id.button_close);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DisasterStatisticsActivity.this.finish();
            }
        });

        //---------------------------------------------
        // 初始化列表
        //---------------------------------------------
        mListView = (ListView) findViewById(R.id.listview_list);
        mLargeListView = (ListView) findViewById(R.id.listview_largelist);

        //---------------------------------------------
        // 加载画面
        //---------------------------------------------
        // 定义加载画面
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        // Created in onCreate, this Handler is bound to the main looper. The request therefore
        // starts from the main thread 1000 ms after the progress screen appears, with the URL
        // filled from CommonFunction.EncryptLoginID().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERPOINTSTATISTICS_FUNC_URL, CommonFunction.EncryptLoginID()));
            }
        }, 1000);
    }

    /*****************************************************
     *  Function 从服务器取得服务器数据
     * @param op : 操作标识
     * @param url : 请求Http
     */
    protected void GetInterfaceData(int op, String url) {
        // Each call starts a new thread that carries mHandler and the op code.
        Thread hThread = new Thread(new GetRestfulServiceThread(mHandler, op, url));
        hThread.start();
    }

    /**
     * Holds one region's row as display strings, filled in the order described at the JSON parsing
     * step.
     */
    public class ListInfo {
        public String text1 = "";
        public String text2 = "";
        public String text3 = "";
        public String text4 = "";
        public String text5 = "";
        public String text6 = "";
        public String text7 = "";
        public String text8 = "";
    }

    private class ListInfoAdapter extends BaseAdapter {
        /**
         * This is the list passed in, not a copy; on the first response it is also the large
         * adapter's list.
         */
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListInfo bookCategory = mData.get(position);
            // A new row view is inflated on every call; convertView is not reused.
            convertView = View.inflate(DisasterStatisticsActivity.this, R.layout.item_disasterstatistics, null);

            TextView text1 = (TextView) convertView.findViewById(R.id.textview_text1);
            text1.setText(bookCategory.text1);

            TextView text2 = (TextView) convertView.findViewById(R.id.textview_text2);
            text2.setText(bookCategory.text2);

            TextView text3 = (TextView) convertView.findViewById(R.id.textview_text3);
            text3.setText(bookCategory.text3);

            TextView text4 = (TextView) convertView.findViewById(R.id.textview_text4);
            text4.setText(bookCategory.text4);

            TextView text5 = (TextView) convertView.findViewById(R.id.textview_text5);
            text5.setText(bookCategory.text5);

            TextView text6 = (TextView) convertView.findViewById(R.id.textview_text6);
            text6.setText(bookCategory.text6);

            TextView text7 = (TextView) convertView.findViewById(R.id.textview_text7);
            text7.setText(bookCategory.text7);

            TextView text8 = (TextView) convertView.findViewById(R.id.textview_text8);
            text8.setText(bookCategory.text8);

            // The total column adds the seven counts parsed with Integer.valueOf; counts 3, 0, 2,
            // 1, 0, 0 and 4 give "10". A count that is not an integer string throws
            // NumberFormatException here, while the row is being drawn.
            TextView text9 = (TextView) convertView.findViewById(R.id.textview_text9);
            text9.setText(String.valueOf(Integer.valueOf(bookCategory.text2) +
                    Integer.valueOf(bookCategory.text3) +
                    Integer.valueOf(bookCategory.text4) +
                    Integer.valueOf(bookCategory.text5) +
                    Integer.valueOf(bookCategory.text6) +
                    Integer.valueOf(bookCategory.text7) +
                    Integer.valueOf(bookCategory.text8)));

            return convertView;
        }

        /**
         * 添加补充数据
         *
         * @param add_data
         */
        public void addNewData(List<ListInfo> add_data) {
            // Appends and then notifies, so the ListView redraws. Because the list may be shared
            // with the large adapter, the added rows are in its data as well.
            mData.addAll(add_data);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Matches ListInfoAdapter except that rows are inflated from item_disasterlargestatistics for
     * the large layout.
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
            ListInfo bookCategory = mData.get(position);
            // A new large-layout row is inflated on every call; convertView is not reused.
            convertView = View.inflate(DisasterStatisticsActivity.this, R.layout.item_disasterlargestatistics, null);

            TextView text1 = (TextView) convertView.findViewById(R.id.textview_text1);
            text1.setText(bookCategory.text1);

            TextView text2 = (TextView) convertView.findViewById(R.id.textview_text2);
            text2.setText(bookCategory.text2);

            TextView text3 = (TextView) convertView.findViewById(R.id.textview_text3);
            text3.setText(bookCategory.text3);

            TextView text4 = (TextView) convertView.findViewById(R.id.textview_text4);
            text4.setText(bookCategory.text4);

            TextView text5 = (TextView) convertView.findViewById(R.id.textview_text5);
            text5.setText(bookCategory.text5);

            TextView text6 = (TextView) convertView.findViewById(R.id.textview_text6);
            text6.setText(bookCategory.text6);

            TextView text7 = (TextView) convertView.findViewById(R.id.textview_text7);
            text7.setText(bookCategory.text7);

            TextView text8 = (TextView) convertView.findViewById(R.id.textview_text8);
            text8.setText(bookCategory.text8);

            TextView text9 = (TextView) convertView.findViewById(R.id.textview_text9);
            // Computes the same total as the normal adapter, under the same integer-parsing rule
            // for each count.
            text9.setText(String.valueOf(Integer.valueOf(bookCategory.text2) +
                    Integer.valueOf(bookCategory.text3) +
                    Integer.valueOf(bookCategory.text4) +
                    Integer.valueOf(bookCategory.text5) +
                    Integer.valueOf(bookCategory.text6) +
                    Integer.valueOf(bookCategory.text7) +
                    Integer.valueOf(bookCategory.text8)));

            return convertView;
        }

        /**
         * 添加补充数据
         *
         * @param add_data
         */
        public void addNewData(List<ListInfo> add_data) {
            // Appends and then notifies. The list may be the same instance as the normal
            // adapter's, so rows added here appear in its data too.
            mData.addAll(add_data);
            this.notifyDataSetChanged();
        }
    }
}
