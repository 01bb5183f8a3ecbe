/*
 * Shows a paged, filterable list of periodic inspection records for one device, whose id and name
 * come from the launching intent. Each request builds a URL in SearchData and runs it on a
 * background thread; the reply comes back to mHandler on the main thread. The handler parses the
 * rows, then either creates the adapter or appends to it, and updates the paging state and the
 * title. Filter taps, pull-to-refresh, scrolling to the end and returning from the input screen
 * all reset or advance mCurrentPageIndex before calling SearchData. mIsLoading keeps a refresh or
 * append from starting while another list request is pending.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.app.RefreshListView;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.GuideToMap;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DevicePeriodicInspectListActivity extends AppCompatActivity
        implements RefreshListView.IReflashListener {
    /**
     * The handler applies a list reply only when msg.what equals this value, and each filter tap
     * increments it, so replies carrying an earlier value are no longer treated as list results.
     */
    int mGetListOperate = 1;

    /**
     * Request code used both for adding an inspection and for opening an existing one;
     * onActivityResult reloads from page 1 only for this code.
     */
    int mAddDeviceInspectResultCode = 1001;



    LoadDataProgress mLoadDataProgress = null;


    /**
     * Set while an input screen started from this activity is open and cleared in
     * onActivityResult; while it is non-null, further taps show a toast instead of starting a
     * second screen.
     */
    private Intent mIntent = null;

    /**
     * Paging state taken from the server reply; pages are 1-based, and each request asks for
     * mPerPageCount rows.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true because onCreate issues the first request at once, which blocks refresh and
     * append until that reply arrives.
     */
    Boolean mIsLoading = true;

    RefreshListView mListView = null;
    TextView mAllDataFilter;
    TextView mRemoteFilter;
    TextView mOnsiteFilter;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    ImageView mAddNew;
    TextView mTitle;

    ListInfoAdapter mListInfoAdapter;

    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();

    /**
     * Device id and display name read from the intent extras "id" and "name"; the id is sent with
     * every list request and passed on to the input screens.
     */
    String mSelectID = "";
    String mSelectDeviceName = "";
    /**
     * Runs on the main looper, so the request threads' replies can touch views here; arg1 below
     * zero marks a failed request whose obj carries the message to show.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            //判断返回的数据是否为异常数据
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DevicePeriodicInspectListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                // An error on the list request must still end the pull-to-refresh animation and
                // clear mIsLoading, or later refresh and append calls would return early.
                if (mGetListOperate == msg.what) {
                    mListView.reflashComplete();
                    mIsLoading = false;
                }
            } else {
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject result = new JSONObject(msg.obj.toString());
                            JSONArray rows = new JSONArray(result.getString("PeriodicInspectionRows"));
                            ArrayList<ListInfo> listInfo = new ArrayList<ListInfo>();
                            for (int i = 0; i < rows.length(); i++) {
                                ListInfo info = new ListInfo();
                                info.id = rows.getJSONObject(i).getString("ID");
                                info.deviceid = rows.getJSONObject(i).getString("DeviceID");
                                info.time = rows.getJSONObject(i).getString("InspectionTime");
                                // A record counts as normal only when all six part status codes
                                // equal 1; for example, codes 1,1,2,1,1,1 mark it as needing
                                // handling.
                                if(rows.getJSONObject(i).getInt("PartStatusCode1")==1
                                        &&rows.getJSONObject(i).getInt("PartStatusCode2")==1
                                        &&rows.getJSONObject(i).getInt("PartStatusCode3")==1
                                        &&rows.getJSONObject(i).getInt("PartStatusCode4")==1
                                        &&rows.getJSONObject(i).getInt("PartStatusCode5")==1
                                        &&rows.getJSONObject(i).getInt("PartStatusCode6")==1){
                                    info.status=true;
                                }
                                else
                                    info.status=false;
                                info.reportuser = rows.getJSONObject(i).getString("InspectionUserName");
                                info.reportpeople = rows.getJSONObject(i).getString("InspectionRealName");
                                info.reportmobile = rows.getJSONObject(i).getString("InspectionMobile");

                                listInfo.add(info);
                            }
                            // Every reset path sets the adapter to null, so the first page after a
                            // reset builds a new adapter and replaces the list, while later pages
                            // append to the existing one.
                            if (mListInfoAdapter == null) {
                                mListInfoAdapter = new ListInfoAdapter(listInfo);
                                mListView.setAdapter(mListInfoAdapter);
                            } else {
                                mListInfoAdapter.addNewData(listInfo);
                            }
                            mTotalPageCount = result.getInt("TotalPageCount");
                            mCurrentPageIndex = result.getInt("SearchPage");
                            mTotalRecordCount = result.getInt("TotalRecordCount");
                            // With TotalPageCount 3 and SearchPage 3 the footer reports no more
                            // data; with SearchPage 2 it keeps the loading hint and onAppendData
                            // may request page 3.
                            if (mCurrentPageIndex >= mTotalPageCount) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            } else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }
                            // The title reads name(loaded/total), for example 20 rows loaded out
                            // of 35 records gives name(20/35).
                            mTitle.setText(mSelectDeviceName + "(" + String.valueOf(mListInfoAdapter.getCount())
                                    + "/" + String.valueOf(mTotalRecordCount) + ")");
                        } else {
                            Toast.makeText(DevicePeriodicInspectListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after parsing even if parsing threw, so the list is always released
                    // from the loading state once a matching reply arrives.
                    mListView.reflashComplete();
                    mIsLoading = false;
                    // Closes the progress overlay one second after the reply, off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow()) {
                                    mLoadDataProgress.closeProgress();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Builds the screen, wires the filters and buttons, then loads page 1 with the "all" filter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        this.setContentView(R.layout.activity_device_periodic_inspect_list);
        //设置指定屏幕
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mTitle = findViewById(R.id.textview_title);
        mListView = findViewById(R.id.listview_list);
        // The footer holds the progress bar and hint text that the handler switches between
        // "loading" and "no more data".
        View footview = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = footview.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = footview.findViewById(R.id.listview_footview_textview);

        mAddNew = findViewById(R.id.imageview_add);
        mAllDataFilter = findViewById(R.id.textview_allfilter);
        mRemoteFilter = findViewById(R.id.textview_remotefilter);
        mOnsiteFilter = findViewById(R.id.textview_onsitefilter);

        Intent intent = getIntent();
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceName = intent.getStringExtra("name");

        mListView.setIReflashListener(this);

        mLoadDataProgress = new LoadDataProgress(
                DevicePeriodicInspectListActivity.this,
                DevicePeriodicInspectListActivity.this);
        mLoadDataProgress.showProgress();

        mListView.addFooterView(footview);

        // The tags record which filter is active ("1" means selected); SearchData reads them to
        // pick the status parameter.
        mRemoteFilter.setTag("0");
        mOnsiteFilter.setTag("0");
        mAllDataFilter.setTag("1");

        // Users without the add-inspection right never see the add button.
        if (!UserRight.HaveRight(UserRight.RightName.监测监控_运行检查_新增检查)) {
            mAddNew.setVisibility(View.GONE);
        }

        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {//点击“关闭”按钮
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each filter tap sets its own look and tag, resets to page 1, drops the adapter so the
        // reply builds a fresh list, and increments mGetListOperate before requesting.
        mAllDataFilter.setOnClickListener(new View.OnClickListener() {//点击“全部”筛选
            @Override
            public void onClick(View v) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mRemoteFilter.setBackground(null);
                mOnsiteFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllDataFilter.setTag("1");
                mOnsiteFilter.setTag("0");
                mRemoteFilter.setTag("0");
                mIsLoading = true;
                mCurrentPageIndex=1;
                mListInfoAdapter=null;
                mGetListOperate++;
                SearchData();
            }
        });

        mOnsiteFilter.setOnClickListener(new View.OnClickListener() {//点击“现场”筛选
            @Override
            public void onClick(View v) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mRemoteFilter.setBackground(null);
                mOnsiteFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));
                mAllDataFilter.setTag("0");
                mOnsiteFilter.setTag("1");
                mRemoteFilter.setTag("0");
                mIsLoading = true;
                mCurrentPageIndex=1;
                mListInfoAdapter=null;
                mGetListOperate++;
                SearchData();
            }
        });

        mRemoteFilter.setOnClickListener(new View.OnClickListener() {//点击“远程”筛选
            @Override
            public void onClick(View v) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mRemoteFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mOnsiteFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
                mAllDataFilter.setTag("0");
                mOnsiteFilter.setTag("0");
                mRemoteFilter.setTag("1");
                mIsLoading = true;
                mCurrentPageIndex=1;
                mListInfoAdapter=null;
                mGetListOperate++;
                SearchData();
            }
        });

        // Opens the input screen empty, with only the device id, to add a new inspection.
        mAddNew.setOnClickListener(new View.OnClickListener() {//点击新增按钮
            @Override
            public void onClick(View view) {
                if (mIntent == null) {
                    mIntent = new Intent(DevicePeriodicInspectListActivity.this, DevicePeriodicInspectInputActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "");
                    bundle.putString("deviceid", mSelectID);
                    bundle.putString("type", "");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, mAddDeviceInspectResultCode);
                } else {
                    Toast.makeText(DevicePeriodicInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });


        mCurrentPageIndex=1;
        SearchData();
    }

    /**
     * Any returning screen clears mIntent so new screens can be opened; only the inspection
     * request code triggers a reload from page 1, so the exception screen started with code 100
     * does not reload the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        mIntent = null;
        if (requestCode == mAddDeviceInspectResultCode) {
            mIsLoading = true;
            mCurrentPageIndex = 1;
            mListInfoAdapter = null;
            SearchData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mAppFunction = null;
        mGuideToMap = null;
        mListInfoAdapter = null;
        mAppFunction = null;
        mGuideToMap = null;
    }

    /**
     * Maps the active filter to the status argument: "onsite", "remote", or an empty string for
     * all records. The formatted URL takes the encrypted login id, device id, status, page index
     * and page size in that order.
     */
    private void SearchData() {
        String status="";
        if(mOnsiteFilter.getTag().toString().equals("1")){
            status="onsite";
        }
        else if(mRemoteFilter.getTag().toString().equals("1")){
            status="remote";
        }
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETPERIODICINSPECTIONLIST_FUNC_URL,
                CommonFunction.EncryptLoginID(),
                mSelectID,
                status,
                mCurrentPageIndex,
                mPerPageCount
        ));
    }

    /**
     * Pull-to-refresh: ignored while a request is pending; otherwise, after a one-second delay, it
     * reloads from page 1 with a new adapter.
     */
    @Override
    public void onReflashData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                SearchData();
            }
        }, 1000);
    }

    /**
     * Called at the end of the list; it requests only while more pages remain, for example with 4
     * total pages and page 2 loaded it fetches page 3.
     */
    @Override
    public void onAppendData() {
        if (mIsLoading) {
            return;
        }
        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    mCurrentPageIndex = mCurrentPageIndex + 1;
                    SearchData();
                }
            }, 1000);
        }
    }

    /**
     * Starts the GET on a new thread, which reports back through mHandler using operateCode.
     */
    protected void GetInterfaceData(int operateCode, String baseUrl) {
        new Thread(new GetRestfulServiceThread(mHandler, operateCode, baseUrl)).start();
    }

    /**
     * POST counterpart of GetInterfaceData, reporting back through mHandler in the same way.
     */
    protected void PostInterfaceData(int operateCode, String baseUrl, String postdata) {
        new Thread(new PostRestfulServiceThread(mHandler, operateCode, baseUrl, postdata)).start();
    }


    /**
     * 自定义适配器
     */
    private class ListInfoAdapter extends BaseAdapter {
        /**
         * Holds the list passed in by the handler; addNewData and removeItem change it in place.
         */
        private List<ListInfo> mData;

        //通过构造方法将数据源与数据适配器关联起来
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

            // Row position serves as the id, since records have string ids.
            return position;
        }

        /**
         * Inflates a new row on every call without reusing convertView, and binds the time, the
         * reporter and the status with their click actions.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ListInfo info = mData.get(position);
            // The time text is split by fixed positions: characters 0–4 are the year, 5–7 the
            // month, 8–10 the day and 11–16 hour:minute, so it needs at least 16 characters in
            // that layout or substring throws.
            View rowView = View.inflate(DevicePeriodicInspectListActivity.this, R.layout.item_device_periodic_inspect_list, null);
            ((TextView) rowView.findViewById(R.id.textview_time)).setText(
                    info.time.substring(0,4)+"年"+info.time.substring(5,7)+"月"+info.time.substring(8,10)+"日 "+info.time.substring(11,16));
            ((TextView) rowView.findViewById(R.id.textview_reportinfo)).setText(info.reportpeople + "    " + info.reportmobile);
            ((ImageView) rowView.findViewById(R.id.imageview_reportmobile)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL opens the dialer with the reporter's number filled in but does
                    // not place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + info.reportmobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            // Normal records hide the add-exception icon; abnormal ones show it only to users with
            // the add-report right.
            if(info.status){
                ((TextView) rowView.findViewById(R.id.textview_status)).setText("正常");
                ((ImageView) rowView.findViewById(R.id.imageview_addexception)).setVisibility(View.INVISIBLE);
            }
            else
            {
                ((TextView) rowView.findViewById(R.id.textview_status)).setText("不正常，需要处理");
                if (UserRight.HaveRight(UserRight.RightName.监测监控_运行检查_新增报告)) {
                    ((ImageView) rowView.findViewById(R.id.imageview_addexception)).setVisibility(View.VISIBLE);
                    ((ImageView) rowView.findViewById(R.id.imageview_addexception)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same mIntent guard as the other buttons, so only one input
                            // screen can be open at a time.
                            if (mIntent == null) {
                                mIntent = new Intent(DevicePeriodicInspectListActivity.this, DeviceExceptionInputActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("id", "");
                                bundle.putString("deviceid", mSelectID);
                                bundle.putString("type", "");
                                mIntent.putExtras(bundle);
                                startActivityForResult(mIntent, 100);
                            } else {
                                Toast.makeText(DevicePeriodicInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    ((ImageView) rowView.findViewById(R.id.imageview_addexception)).setVisibility(View.INVISIBLE);
                }
            }

            ((RelativeLayout)rowView.findViewById(R.id.frame_browse)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIntent == null) {
                        mIntent = new Intent(DevicePeriodicInspectListActivity.this, DevicePeriodicInspectInputActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", info.id);
                        bundle.putString("deviceid", info.deviceid);
                        // Opens in "append" mode only when the current user is the reporter and
                        // DateUtil.IsOver24Hource returns false for the current time, the record
                        // time and 24; every other case opens read-only "browse".
                        if(info.reportuser.equals(ConstantDefine._loginUserInfo.UID)&&!DateUtil.IsOver24Hource(DateUtil.GetCurrentTime(),info.time,24)){
                            bundle.putString("type", "append");
                        }
                        else
                            bundle.putString("type", "browse");
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, mAddDeviceInspectResultCode);
                    } else {
                        Toast.makeText(DevicePeriodicInspectListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return rowView;
        }

        /**
         * 添加一组元素
         */
        public void addNewData(List<ListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

        /**
         * 移除指定ID的元素
         */
        public void removeItem(String id) {
            for (int index = 0; index < mData.size(); index++) {
                if (mData.get(index).id.equals(id)) {
                    mData.remove(index);
                    break;
                }
            }
            notifyDataSetChanged();
        }

    }


    /**
     * One parsed inspection row; status is true only when all six part codes were 1.
     */
    public class ListInfo {
        public String id = "";
        public String deviceid = "";
        public String time = "";
        public Boolean status = true;
        public String reportuser = "";
        public String reportpeople = "";
        public String reportmobile = "";
    }
}
