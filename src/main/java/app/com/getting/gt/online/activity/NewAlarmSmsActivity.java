/*
 * Shows today's alarm-SMS send statistics (date, success, failed and unsent counts) and lets the
 * user resend the failed batch. Each REST call goes through GetInterfaceData, which runs
 * GetRestfulServiceThread on a new thread; the reply comes back to mHandler on the main thread,
 * which picks its action by msg.what. A list load turns the first JSON object into one ListInfo
 * row and shows it in two ListViews, one per layout, which the user can switch between. After a
 * successful resend, both adapters are cleared and the statistics are loaded again. The progress
 * overlay is opened before each request and closed in each handler branch.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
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

public class NewAlarmSmsActivity extends AppCompatActivity {

    //接口操作ID
    int mGetListOperate=10;

    //报警短信补发
    int mRepeatSendAlarmSMS=20;

    //列表显示控件
    ListView mListView = null;

    //大型列表显示控件
    ListView mLargeListView = null;

    //列表适配器
    ListInfoAdapter mAdapter;

    //大型列表适配器
    LargeListInfoAdapter mLargeAdapter;

    //列表切换图标
    ImageView mImageChagne=null;

    //列表图层
    RelativeLayout mRelativeLayoutList=null;

    //大型列表图层
    RelativeLayout mRelativeLayoutLargeList=null;

    //进度信息控件
    LoadDataProgress mLoadDataProgress=null;


    /**
     * 消息接收器
     * 接收访问接口返回的消息,干活的
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so it can touch views even though the requests finish on worker
        // threads.
        @Override
        public void handleMessage(Message msg) {

            // A negative arg1 means a failed request for either operation: obj holds the message
            // to show, and the progress overlay is closed.
            if (msg.arg1 < 0) {
                Toast.makeText(NewAlarmSmsActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                mLoadDataProgress.closeProgress();
            }
            else if(mGetListOperate==msg.what)
            {
                try {

                        // Redundant with the branch at the top of the handler, since a negative
                        // arg1 never reaches here.
                        if(msg.arg1>=0)
                        {
                            JSONArray array=new JSONArray(msg.obj.toString());
                            // Only the first element is used; an empty array makes getJSONObject
                            // throw, and the catch below swallows it, leaving the lists unchanged.
                            JSONObject obj=array.getJSONObject(0);

                            List<ListInfo> listinfo1 = new ArrayList<>();
                            ListInfo newlistinfo1 = new ListInfo();
                            // Keeps the first ten characters of UTime, e.g. "yyyy-MM-dd HH:mm:ss"
                            // becomes "yyyy-MM-dd"; a shorter value throws and is caught below.
                            newlistinfo1.text1=obj.getString("UTime").substring(0,10);
                            newlistinfo1.text2=obj.getString("SuccessSMSCount");
                            newlistinfo1.text3=obj.getString("FailSMSCount");
                            newlistinfo1.text4=obj.getString("NoSendSMSCount");

                            listinfo1.add(newlistinfo1);

                            // On the first load, both adapters are built over the same listinfo1
                            // instance, so they share one backing list.
                            if(null==mAdapter) {
                                mAdapter = new ListInfoAdapter(listinfo1);
                                mListView.setAdapter(mAdapter);
                            }
                            else {

                                // Later loads add rows through addNewData and do not replace the
                                // existing ones.
                                mAdapter.addNewData(listinfo1);
                            }


                            if(null==mLargeAdapter) {
                                mLargeAdapter = new LargeListInfoAdapter(listinfo1);
                                mLargeListView.setAdapter(mLargeAdapter);
                            }
                            else {

                                mLargeAdapter.addNewData(listinfo1);
                            }


                            AppFunction function = new AppFunction(NewAlarmSmsActivity.this);
                            // Called for both ListViews after their adapters are set or updated,
                            // with the current display width.
                            function.SetListViewHeight(mListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                            function.SetListViewHeight(mLargeListView, getWindowManager().getDefaultDisplay().getWidth(), 1);
                        }
                        else {
                            Toast.makeText(NewAlarmSmsActivity.this,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // Closes the overlay whether parsing succeeded or threw.
                mLoadDataProgress.closeProgress();

            }
            else if (mRepeatSendAlarmSMS==msg.what)
            {
                // Closes the resend overlay first; on success it is reopened below for the
                // refresh.
                mLoadDataProgress.closeProgress();
                // The resend endpoint reports success as the exact string "1"; any other value is
                // shown as a failure code.
                if (msg.obj.toString().equals("1"))
                {
                    Toast.makeText(NewAlarmSmsActivity.this,"重发短信成功"+msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    //刷新数据
                    mLoadDataProgress.showProgress("正在刷新数据，请稍候");
                    //清空适配器，重新加载列表
                    mAdapter=null;
                    // Nulling both adapters makes the next list reply take the creation branch,
                    // which sets fresh adapters on the ListViews instead of adding rows to the old
                    // ones.
                    mLargeAdapter=null;
                    //获取报警短信统计
                    GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL,
                            CommonFunction.EncryptLoginID()));
                }
                else {
                    Toast.makeText(NewAlarmSmsActivity.this,"重发短信失败，代码：" +msg.obj.toString(),Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏ActionBar
        ActionBar actionBar = getSupportActionBar();
        // Hides the support action bar; the layout supplies its own header and close button.
        actionBar.hide();

        //显示视图
        setContentView(R.layout.activity_new_alarm_sms);


        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Setting the status bar colour needs API 21, and the system-bar background flag must be
        // set for the colour to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(getResources().getColor( R.color.systemHead_color ));
        }

        mRelativeLayoutList=(RelativeLayout)findViewById(R.id.frame_list);
        mRelativeLayoutLargeList=(RelativeLayout)findViewById(R.id.frame_largelist);

        mImageChagne=(ImageView)findViewById(R.id.imageview_chagne);
        mImageChagne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles which of the two list layers is visible and swaps the icon: change1
                // while the small list shows, change2 while the large list shows.
                if (mRelativeLayoutLargeList.getVisibility()==View.VISIBLE)
                {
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

        Button button_close=(Button)findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without any further action.
                finish();
            }
        });


        //获取报警短信列表
        mListView = (ListView) findViewById(R.id.listview_list);
        //获取报警短信列表（大型）
        mLargeListView = (ListView)findViewById(R.id.listview_largelist);

        //实例化调进度信息控件
        mLoadDataProgress=new LoadDataProgress(NewAlarmSmsActivity.this,NewAlarmSmsActivity.this);
        // The overlay stays up through the one-second delay below until the first reply's handler
        // closes it.
        mLoadDataProgress.showProgress();

        //延迟一秒调用，显示程序的打开效果
        Handler handler = new Handler();
        // The Handler made in onCreate is bound to the main thread, so the first statistics
        // request starts one second after the screen opens.
        handler.postDelayed(new Runnable() {
            public void run() {

                //获取报警短信统计
                GetInterfaceData(mGetListOperate,String.format(ConstantDefine.GETNOWDAYALARMSMSSENDSTATISTICS_FUNC_URL,
                        CommonFunction.EncryptLoginID()));

            }
        }, 1000);



    }


    //列表显示信息
    public class ListInfo {
        /**
         * The fields start as empty strings so getView never sets null text; text1 is the date,
         * text2 the success count, text3 the failed count and text4 the unsent count, as filled in
         * by the handler.
         */
        public String text1="";
        public String text2="";
        public String text3="";
        public String text4="";
    }


    //列表显示对象适配器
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //1. 获取数据
            final ListInfo info = mData.get(position);

            // Inflates a new row view on every call; convertView is ignored.
            View view = View.inflate(NewAlarmSmsActivity.this,R.layout.item_newalarmsmsstatistics,null);
            TextView tv_text1 = (TextView) view.findViewById(R.id.textview_text1);
            tv_text1.setText(info.text1);
            TextView tv_text2 = (TextView) view.findViewById(R.id.textview_text2);
            tv_text2.setText(info.text2);
            TextView tv_text3 = (TextView) view.findViewById(R.id.textview_text3);
            tv_text3.setText(info.text3);
            TextView tv_text4 = (TextView) view.findViewById(R.id.textview_text4);
            tv_text4.setText(info.text4);

            // The resend button shows unless the failed count is exactly the string "0"; an empty
            // or differently formatted value still shows it.
            if (info.text3.equals("0"))
            {
                (view.findViewById(R.id.button_repeatsend)).setVisibility(View.INVISIBLE);
            }
            else
            {
                (view.findViewById(R.id.button_repeatsend)).setVisibility(View.VISIBLE);

                //按钮事件
                (view.findViewById(R.id.button_repeatsend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //提示是否重发短信
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NewAlarmSmsActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        // The dialog title shows the failed count from this row, e.g. text3 "5"
                        // gives "短信重发【5条】".
                        builder.setTitle("短信重发【"+info.text3+"条】");

                        builder.setMessage("确定要对本批失败短信重新发送吗？");

                        builder.setPositiveButton("重发", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //重发失败报警短信
                                mLoadDataProgress.setmDisplayText("正在重发短信，请稍候");
                                // The overlay text is set before it is shown; the reply is handled
                                // by the resend branch of mHandler.
                                mLoadDataProgress.showProgress();
                                // The URL is built from the encrypted login ID and the literal
                                // "0".
                                GetInterfaceData(mRepeatSendAlarmSMS,String.format(ConstantDefine.REPEATALARMSENDFAILSMS_FUNC_URL,
                                        CommonFunction.EncryptLoginID(),"0"));
                            }
                        });

                        // Cancel only dismisses the dialog.
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                        builder.show();

                    }
                });
            }

            return view;
        }

        public void addNewData(List<ListInfo> data)
        {
            // Appends to the backing list and notifies the ListView so it redraws with the new
            // rows.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }

    //大型列表显示对象适配器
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

            //1. 获取数据
            final ListInfo info = mData.get(position);

            // Same row logic as ListInfoAdapter, but uses the large statistics item layout.
            View view = View.inflate(NewAlarmSmsActivity.this,R.layout.item_newalarmsmslargestatistics,null);
            TextView tv_text1 = (TextView) view.findViewById(R.id.textview_text1);
            tv_text1.setText(info.text1);
            TextView tv_text2 = (TextView) view.findViewById(R.id.textview_text2);
            tv_text2.setText(info.text2);
            TextView tv_text3 = (TextView) view.findViewById(R.id.textview_text3);
            tv_text3.setText(info.text3);
            TextView tv_text4 = (TextView) view.findViewById(R.id.textview_text4);
            tv_text4.setText(info.text4);

            // Same rule as the small list: the resend button is hidden only when text3 equals "0".
            if (info.text3.equals("0"))
            {
                (view.findViewById(R.id.button_repeatsend)).setVisibility(View.INVISIBLE);
            }
            else
            {
                (view.findViewById(R.id.button_repeatsend)).setVisibility(View.VISIBLE);

                //按钮事件
                (view.findViewById(R.id.button_repeatsend)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //提示是否重发短信
                        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(NewAlarmSmsActivity.this);
                        builder.setIcon(R.drawable.systempic);
                        // The title shows this row's failed count, as in the small list.
                        builder.setTitle("短信重发【"+info.text3+"条】");

                        builder.setMessage("确定要对本批失败短信重新发送吗？");

                        builder.setPositiveButton("重发", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //重发失败报警短信
                                mLoadDataProgress.setmDisplayText("正在重发短信，请稍候");
                                mLoadDataProgress.showProgress();
                                // Sends the same resend request as the small list, so both layouts
                                // lead to the same handler branch.
                                GetInterfaceData(mRepeatSendAlarmSMS,String.format(ConstantDefine.REPEATALARMSENDFAILSMS_FUNC_URL,
                                        CommonFunction.EncryptLoginID(),"0"));
                            }
                        });

                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {


                            }
                        });

                        builder.show();

                    }
                });
            }

            return view;
        }

        public void addNewData(List<ListInfo> data)
        {
            // Appends to the backing list and refreshes this ListView; on the first load that list
            // is the one the small adapter also holds.
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }


    /**
     * Each call starts its own thread, so concurrent requests are possible; the handler tells
     * replies apart by comparing msg.what with mGetListOperate and mRepeatSendAlarmSMS.
     */
    protected void GetInterfaceData(int operatecode, String request_url)
    {
        new Thread(new GetRestfulServiceThread(mHandler,operatecode,request_url)).start();
    }


}
