/*
 * Lists office contacts by name and mobile number, fetched from a service, and opens the phone
 * dialer for the number in a row when its icon is tapped. onCreate shows the progress box and, one
 * second later, starts GetInterfaceData with the contact-list URL on a background thread. The
 * reply reaches mHandler on the main looper. It turns the "OfficePeopleRows" JSON into ListInfo
 * entries, then either creates ListInfoAdapter or appends to the one that exists, and puts the row
 * count in the title. Every list reply closes the progress box, whether it succeeds or fails.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfficePeopleListActivity extends AppCompatActivity {
    TextView mTitle;
    /**
     * Operation code sent with the request and matched against msg.what to recognize the
     * contact-list reply.
     */
    int mGetListOperate = 10;
    ListView mListView = null;
    ListInfoAdapter mAdapter;
    LoadDataProgress mLoadDataProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_office_people_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mListView = (ListView)findViewById(R.id.listview_list);
        mTitle = (TextView)findViewById(R.id.textview_title);

        Button button = (Button)findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 进度框
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();
        // Runs one second after onCreate on the main thread, once the progress box is showing.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 加载数据请求
                GetInterfaceData(mGetListOperate,
                        String.format(ConstantDefine.GETOFFICEPEOPLELIST_FUNC_URL, CommonFunction.EncryptLoginID()));
            }
        }, 1000);
    }

    // 请求接口数据
    protected void GetInterfaceData(int operate, String url) {
        // Each call starts a new thread, and its reply is delivered to mHandler as a Message.
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        thread.start();
    }

    /**
     * Bound to the main looper so list and title updates happen on the UI thread. When arg1 is
     * below 0, a toast is shown and a failed list request closes the progress box.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            //用于接收Android的多线程
            if(msg.arg1 < 0){
                //显示异常信息
                Toast.makeText(OfficePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                if(mGetListOperate == msg.what){
                    mLoadDataProgress.closeProgress();
                }
            }
            else{
                //没有异常发生
                if(mGetListOperate == msg.what){
                    try {
                        if (msg.arg1 >= 0) {
                            // 显示通讯录列表
                            JSONObject orderJsonObj = new JSONObject(msg.obj.toString());
                            // The rows arrive as a string under "OfficePeopleRows", which is
                            // parsed again as a JSON array; any missing SName or Mobile key throws
                            // and skips the whole list.
                            JSONArray orderArray = new JSONArray(orderJsonObj.getString("OfficePeopleRows"));
                            List<ListInfo> dataList = new ArrayList<ListInfo>();
                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject orderObj = orderArray.getJSONObject(i);

                                ListInfo listInfo = new ListInfo();
                                listInfo.name = orderObj.getString("SName");
                                listInfo.mobile = orderObj.getString("Mobile");
                                dataList.add(listInfo);
                            }

                            // The first reply creates the adapter around dataList itself. Any
                            // later reply appends to that list, so the list grows while the title
                            // counts only the latest reply.
                            if (mAdapter == null) {
                                mAdapter = new ListInfoAdapter(dataList);
                                mListView.setAdapter(mAdapter);
                            } else {
                                mAdapter.addNewData(dataList);
                            }
                            mTitle.setText("通讯录(" + String.valueOf(dataList.size()) + ")");

                        } else {
                            Toast.makeText(OfficePeopleListActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Parse errors are only logged; the progress box is still closed below.
                        e.printStackTrace();
                    }

                    // 关闭进度框
                    mLoadDataProgress.closeProgress();
                }
            }
        }
    };

    /**
     * One contact row. Both fields start as empty strings, so a row that is never filled shows
     * blank text rather than null.
     */
    public class ListInfo {
        public String name;
        public String mobile;

        public ListInfo() {
            name = "";
            mobile = "";
        }
    }

    /**
     * Holds the list it was given and adds to it in place through addNewData.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> data) {
            this.mData = data;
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
            final ListInfo listInfo = mData.get(position);
            // A new row view is inflated for every position, and convertView is never reused.
            View view = View.inflate(OfficePeopleListActivity.this, R.layout.item_officepeoplelist, null);

            TextView textView = (TextView)view.findViewById(R.id.textview_name);
            textView.setText(listInfo.name);

            textView = (TextView)view.findViewById(R.id.textview_mobile);
            textView.setText(listInfo.mobile);

            ImageView imageView = (ImageView)view.findViewById(R.id.imageview_mobile);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 调用拨号界面
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL with a tel: URI opens the dialer with the number filled in; it
                    // does not place the call.
                    Uri data = Uri.parse("tel:" + listInfo.mobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            return view;
        }

        public void addNewData(List<ListInfo> other) {
            mData.addAll(other);
            // Tells the ListView to refresh so that appended rows are shown.
            notifyDataSetChanged();
        }
    }
}
