/*
 * Shows monthly SMS send statistics for one message type, chosen by the "type" intent extra, in
 * two switchable table layouts. onCreate sets the title and footers for the type and shows a
 * progress window. One second later it starts a GetRestfulServiceThread, whose reply reaches
 * mHandler with msg.what equal to mGetListOperate. The handler parses the JSON into ListInfo rows,
 * appends a totals row, feeds the list to the small and large adapters, then sizes both ListViews.
 * The image toggle swaps which frame is visible, and the large rows add a success percentage.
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
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomSmsStatisticsActivity extends AppCompatActivity {
    /**
     * Main-looper handler for the service thread's replies. It is assigned later in onCreate than
     * the delayed fetch is posted, but that fetch runs on the main thread only after onCreate
     * returns, so it sees the assigned handler.
     */
    protected Handler mHandler;

    /**
     * Operation code sent with the request; handleMessage compares msg.what against it to
     * recognise the list reply.
     */
    int mGetListOperate = 10;   //获取列表页
    ListView mListView = null;
    LargeListInfoAdapter mLargeAdapter;
    ListInfoAdapter mAdapter;
    ListView mLargeListView = null;
    ImageView mImageChagne = null;
    RelativeLayout mRelativeLayoutList = null;
    /**
     * The two frames toggled by mImageChagne; each click leaves exactly one of them VISIBLE and
     * the other INVISIBLE.
     */
    RelativeLayout mRelativeLayoutLargeList = null;
    //载入数据窗体
    LoadDataProgress mLoadDataProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();

        setContentView(R.layout.activity_custom_sms_statistics);
        // 设置竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mRelativeLayoutList = (RelativeLayout)findViewById(R.id.frame_list);
        mRelativeLayoutLargeList = (RelativeLayout)findViewById(R.id.frame_largelist);
        mImageChagne = (ImageView)findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //大
                if(mRelativeLayoutLargeList.getVisibility() == View.VISIBLE)
                {
                    // The large frame was showing, so switch to the small list and swap the toggle
                    // image; the else branch does the reverse.
                    mImageChagne.setBackground(getDrawable(R.drawable.change1));
                    mRelativeLayoutList.setVisibility(View.VISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.INVISIBLE);
                }
                else
                {
                    mImageChagne.setBackground(getDrawable(R.drawable.change2));
                    mRelativeLayoutList.setVisibility(View.INVISIBLE);
                    mRelativeLayoutLargeList.setVisibility(View.VISIBLE);
                }
            }
        });

        ( (Button)findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView=(ListView)findViewById(R.id.listview_list);
        mLargeListView=(ListView)findViewById(R.id.listview_largelist);
        //根据Type传过来的值，设置标题
        Intent getTypeIntent = getIntent();
        // Must be non-null, since equals is called on it, and it is also the second argument of
        // the statistics URL. A value outside 1 to 5 leaves the layout's default title and footer
        // texts.
        final String type = getTypeIntent.getStringExtra("type");
        //管理人员短信_type=1
        //隐患点短信_type=2
        //削坡建房短信_type=3
        //预警短信_type=5
        if(type.equals("1"))
        {
            ((TextView)findViewById(R.id.textview_title)).setText("管理人员短信统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计包含用户【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
            ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计包含用户【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
        }
        else if(type.equals("2"))
        {
            ((TextView)findViewById(R.id.textview_title)).setText("隐患点短信统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
            ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
        }
        else if(type.equals("3"))
        {
            ((TextView)findViewById(R.id.textview_title)).setText("削坡建房短信统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
            ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
        }
        else if(type.equals("4"))
        {
            ((TextView)findViewById(R.id.textview_title)).setText("办公短信统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
            ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计包含【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】所有工作人员利用云平台发送的短信");
        }
        else if(type.equals("5"))
        {
            ((TextView)findViewById(R.id.textview_title)).setText("预警短信统计");
            ((TextView)findViewById(R.id.textview_bottomtitle)).setText("*本统计包含市级预警平台向【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】域内人员分发，县（区）级预警信息云平台发送的短信");
            ((TextView)findViewById(R.id.textview_largebottomtitle)).setText("*本统计包含市级预警平台向【" + RegionOperate.getRegionName(ConstantDefine._userRegionID) + "】域内人员分发，县（区）级预警信息云平台发送的短信");
        }

        //显示数据加载窗体
        mLoadDataProgress = new LoadDataProgress(this,CustomSmsStatisticsActivity.this);
        // Closed in handleMessage after a parsed reply, after a parse failure, or after a
        // negative-arg1 reply whose what equals mGetListOperate.
        mLoadDataProgress.showProgress();

        final Handler mUiHandler = new Handler();
        // The request starts 1000 ms after this post; the URL template is filled with the
        // encrypted login id and then the type.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //获取数据
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETSENDSMSSTATISTICS_FUNC_URL,CommonFunction.EncryptLoginID(),type));
            }
        }, 1000);

        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A negative arg1 marks a failed request whose message text is in obj, and it is
                // shown as a toast; messages with what 102 skip this branch. Only a failure for
                // the list operation closes the progress window.
                if(msg.arg1 < 0 && msg.what != 102)
                {
                    Toast.makeText(CustomSmsStatisticsActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    if(mGetListOperate == msg.what)
                    {
                        mLoadDataProgress.closeProgress();
                    }
                }
                else if(mGetListOperate == msg.what)
                {
                    //获取列表
                    try
                    {
                        if (msg.arg1 >= 0)
                        {
                            JSONObject resultObj = new JSONObject(msg.obj.toString());
                            // The rows are read with getString and parsed again, so the field may
                            // hold the array itself or a JSON string containing it.
                            JSONArray listData = new JSONArray(resultObj.getString("SendSMSStatisticsRows"));
                            List<ListInfo> newList = new ArrayList<ListInfo>();
                            //转换json成适配器需要的
                            int sum0 = 0;
                            int sum1 = 0;
                            int sum2 = 0;
                            // Each element becomes one row: Month plus 月, then the unsent, success
                            // and fail counts as strings, while getInt adds the same fields to the
                            // totals. A missing or non-numeric field throws and jumps to the
                            // catch.
                            for (int i = 0; i < listData.length(); i++) {
                                JSONObject object = listData.getJSONObject(i);

                                ListInfo info = new ListInfo();
                                info.text1 = object.getString("Month") + "月";
                                info.text2 = object.getString("UnsentSMSCount");
                                info.text3 = object.getString("SuccessSMSCount");
                                info.text4 = object.getString("FailSMSCount");
                                newList.add(info);

                                sum0 += object.getInt("UnsentSMSCount");
                                sum1 += object.getInt("SuccessSMSCount");
                                sum2 += object.getInt("FailSMSCount");
                            }
                            // The totals row is appended last; for example, months (1 unsent, 5
                            // success, 2 fail) and (0, 3, 1) give 合计 1, 8, 3.
                            ListInfo info = new ListInfo();
                            info.text1 = "合计";
                            info.text2 = String.valueOf(sum0);
                            info.text3 = String.valueOf(sum1);
                            info.text4 = String.valueOf(sum2);
                            newList.add(info);

                            // On the first load both adapters receive the same newList object, so
                            // they share one backing list; later loads append through addNewData
                            // instead of replacing.
                            if(mAdapter==null)
                            {
                                mAdapter = new ListInfoAdapter(newList);
                                mListView.setAdapter(mAdapter);
                            }
                            else
                            {
                                mAdapter.addNewData(newList);
                            }
                            if(mLargeAdapter==null)
                            {
                                mLargeAdapter = new LargeListInfoAdapter(newList);
                                mLargeListView.setAdapter(mLargeAdapter);
                            }
                            else
                            {
                                mLargeAdapter.addNewData(newList);
                            }

                            AppFunction mAppFunction = new AppFunction(CustomSmsStatisticsActivity.this);
                            int mScrWidth = getWindowManager().getDefaultDisplay().getWidth();
                            // Both ListViews are passed to SetListViewHeight only after their
                            // adapters hold the new rows, together with the current screen width.
                            mAppFunction.SetListViewHeight(mListView, mScrWidth,1);
                            mAppFunction.SetListViewHeight(mLargeListView, mScrWidth,1);
                        }
                        else
                        {
                            Toast.makeText(CustomSmsStatisticsActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch(Exception ex)
                    {
                        ex.printStackTrace();
                    }
                    // Outside the try, so the progress window closes even when parsing throws.
                    mLoadDataProgress.closeProgress();
                }
            }
        };
    }

    //获取数据
    protected void GetInterfaceData(int operate,String url)
    {
        // GetRestfulServiceThread is given mHandler and operate on its own thread; handleMessage
        // matches msg.what against operate to pick out its reply.
        Thread getUserThread = new Thread(new GetRestfulServiceThread(mHandler, operate,url));
        getUserThread.start();
    }

    /**
     * One table row: text1 is the label (a month or 合计), and text2, text3 and text4 hold the
     * unsent, success and fail counts, all kept as strings.
     */
    public class ListInfo{
        public String text1 = "";
        public String text2 = "";
        public String text3 = "";
        public String text4 = "";
    }
    //小页面数据填充
    private class ListInfoAdapter extends BaseAdapter {

        /**
         * Held by reference, not copied, so the large adapter may hold the very same list.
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

            // A fresh row view is inflated on every call; convertView is never reused.
            ListInfo mListData = mData.get(position);
            //1.2 加载子视图Layout
            View mView = View.inflate(CustomSmsStatisticsActivity.this, R.layout.item_customsmsstatistics, null);

            //1.3 找到每个子视图里面的控件，为控件赋值
            TextView text1 = (TextView) mView.findViewById(R.id.textview_text1);
            text1.setText(mListData.text1);

            TextView text2 = (TextView) mView.findViewById(R.id.textview_text2);
            text2.setText(mListData.text2);

            TextView text3 = (TextView) mView.findViewById(R.id.textview_text3);
            text3.setText(mListData.text3);

            TextView text4 = (TextView) mView.findViewById(R.id.textview_text4);
            text4.setText(mListData.text4);

            return mView;
        }

        /**
         * Appends to the existing rows rather than replacing them, then tells the ListView to
         * redraw.
         */
        public void addNewData(List<ListInfo> newData)
        {
            mData.addAll(newData);
            this.notifyDataSetChanged();
        }
    }

    //大页面数据填充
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

            // Same four columns as the small rows, plus a success rate; a fresh view is inflated
            // on every call here too.
            ListInfo mListData = mData.get(position);
            //1.2 加载子视图Layout
            View mView = View.inflate(CustomSmsStatisticsActivity.this, R.layout.item_customsmslargestatistics, null);

            //1.3 找到每个子视图里面的控件，为控件赋值
            TextView text1 = (TextView) mView.findViewById(R.id.textview_text1);
            text1.setText(mListData.text1);

            TextView text2 = (TextView) mView.findViewById(R.id.textview_text2);
            text2.setText(mListData.text2);

            TextView text3 = (TextView) mView.findViewById(R.id.textview_text3);
            text3.setText(mListData.text3);

            TextView text4 = (TextView) mView.findViewById(R.id.textview_text4);
            text4.setText(mListData.text4);

            // text3 and text4 must parse as integers, which holds for rows built in handleMessage.
            // This sum is success plus fail, leaving unsent out.
            int result = Integer.valueOf(mListData.text4) + Integer.valueOf(mListData.text3);
            // With no successful or failed messages the rate frame is hidden, which also avoids a
            // division by zero below.
            if(result==0)
            {
                RelativeLayout frame = (RelativeLayout) mView.findViewById(R.id.frame_success);
                frame.setVisibility(View.INVISIBLE);
            }
            else
            {
                RelativeLayout frame = (RelativeLayout) mView.findViewById(R.id.frame_success);
                frame.setVisibility(View.VISIBLE);

                // Success share of the sent messages; for example, success 8 and fail 3 give 8 /
                // 11 * 100 = 72.72..., shown with one decimal as 72.7%.
                double result2 = Double.valueOf(mListData.text3) / Double.valueOf(result)*100;
                DecimalFormat df = new DecimalFormat("0.0");
                String text5 = df.format(result2) + "%";
                TextView text = (TextView) mView.findViewById(R.id.textview_text5);
                text.setText(text5);
            }

            return mView;
        }

        /**
         * Appends and redraws in the same way as the small adapter.
         */
        public void addNewData(List<ListInfo> newData)
        {
            mData.addAll(newData);
            this.notifyDataSetChanged();
        }
    }
}
