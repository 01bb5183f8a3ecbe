/*
 * Shows a paged list of exception reports for one device, whose id and name come from the starting
 * intent. The user can filter the list with a three-way tab, pull to refresh, scroll to load more,
 * and open child screens to add, view, append to or repair a report. Every load goes through
 * SearchData, which builds the request URL from the selected tab and the paging fields and starts
 * a background GET thread. The reply returns to mHandler on the main thread, which parses the JSON
 * rows and either creates the adapter or appends to it. mGetListOperate tags requests so replies
 * from an older filter are dropped, mIsLoading blocks overlapping refresh or append requests, and
 * mIntent allows only one child screen to be launched at a time.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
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

public class DeviceExceptionListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {

    /**
     * Request tag sent with every list fetch and compared against msg.what in mHandler; each
     * filter tap increments it, so a reply to a query made under the previous filter no longer
     * matches and is ignored instead of being mixed into the new list.
     */
    int mGetListOperate = 1;
    /**
     * Request code for the report input screen; onActivityResult reloads the list only for this
     * code, while the repair screens launched with 100 just release the launch guard.
     */
    int mAddDeviceExceptionResultCode = 1001;

    ImageView mAddNew;
    TextView mTitle;
    TextView mAllDataFilter;
    TextView mNoFilter;
    TextView mAlreadyFilter;
    ListInfoAdapter mListInfoAdapter;

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Non-null while a child activity started from this screen is open; every launch path checks
     * it and shows a busy toast instead of starting a second screen, and onActivityResult sets it
     * back to null for any request code.
     */
    private Intent mIntent = null;

    /**
     * Paging state: mCurrentPageIndex is 1-based, is reset to 1 for every fresh query and is
     * overwritten by the server's SearchPage after each reply; mTotalPageCount and
     * mTotalRecordCount also come from the reply and drive the footer text and the title count.
     */
    int mTotalPageCount = 0;
    int mCurrentPageIndex = 0;
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true, so pull-to-refresh and scroll-append are ignored until the first reply arrives;
     * mHandler sets it false on each success or error reply whose tag matches the current request.
     */
    Boolean mIsLoading = true;
    RefreshListView mListView = null;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Device id and display name from the launching intent; the id is sent in every list query and
     * used as deviceid for new reports and new repairs, and the name prefixes the title count.
     */
    String mSelectID = "";
    String mSelectDeviceName = "";

    /**
     * One report row as parsed from the ExceptionReportRows array; statuscode 1 marks a report
     * already turned into a repair, which the row treats as browse-only and without the add-repair
     * button.
     */
    public class ListInfo {
        public String id = "";
        public String deviceid = "";
        public String time = "";
        public String description = "";
        public String status = "";
        public int statuscode = 0;

        public String reportuser = "";
        public String reportpeople = "";
        public String reportmobile = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        setContentView(R.layout.activity_device_exception_list);

        //添加这一句强制竖屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The status bar colour call exists only from Lollipop on, so older devices keep their
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        Button close = (Button) findViewById(R.id.button_close);
        mTitle = (TextView) findViewById(R.id.textview_title);
        mListView = (RefreshListView) findViewById(R.id.listview_list);
        View footView = getLayoutInflater().inflate(R.layout.footview_hint, null);
        mFootProgressBar = (ProgressBar) footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = (TextView) footView.findViewById(R.id.listview_footview_textview);
        mAddNew = (ImageView) findViewById(R.id.imageview_add);
        mAllDataFilter = (TextView) findViewById(R.id.textview_allfilter);
        mNoFilter = (TextView) findViewById(R.id.textview_nofilter);
        mAlreadyFilter = (TextView) findViewById(R.id.textview_alreadyfilter);

        // Both extras are expected from the caller; a missing one comes back as null from
        // getStringExtra.
        Intent intent = getIntent();
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceName = intent.getStringExtra("name");

        mListView.setIReflashListener(this);

        mLoadDataProgress = new LoadDataProgress(this, DeviceExceptionListActivity.this);
        mLoadDataProgress.showProgress();

        mListView.addFooterView(footView);

        // Tags mark the selected filter tab, with "1" on the active one; the no-filter tab starts
        // selected, so the first load asks for type "false".
        mNoFilter.setTag("1");
        mAlreadyFilter.setTag("0");
        mAllDataFilter.setTag("0");

        // Users without the add-report right never see the add button.
        if (!UserRight.HaveRight(UserRight.RightName.监测监控_设备维护_新增报告)) {
            mAddNew.setVisibility(View.GONE);
        }

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each of the three tab listeners repaints the tab backgrounds, moves the "1" tag to the
        // tapped tab and restarts from page 1 with no adapter, so the reply builds a new list;
        // incrementing mGetListOperate discards any reply still in flight for the old tab.
        mAllDataFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mAlreadyFilter.setBackground(null);
                mNoFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mAllDataFilter.setTag("1");
                mAlreadyFilter.setTag("0");
                mNoFilter.setTag("0");

                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                mGetListOperate++;
                SearchData();
            }
        });

        mAlreadyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mNoFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mAllDataFilter.setTag("0");
                mAlreadyFilter.setTag("1");
                mNoFilter.setTag("0");

                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                mGetListOperate++;
                SearchData();
            }
        });

        mNoFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAllDataFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mAlreadyFilter.setBackground(null);
                mNoFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));

                mAllDataFilter.setTag("0");
                mAlreadyFilter.setTag("0");
                mNoFilter.setTag("1");

                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                mGetListOperate++;
                SearchData();
            }
        });

        // Opens the input screen with an empty id and type plus the current device id; the result
        // comes back through onActivityResult under mAddDeviceExceptionResultCode.
        mAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIntent == null) {
                    mIntent = new Intent(DeviceExceptionListActivity.this, DeviceExceptionInputActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", "");
                    bundle.putString("deviceid", mSelectID);
                    bundle.putString("type", "");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, mAddDeviceExceptionResultCode);
                } else {
                    Toast.makeText(DeviceExceptionListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // First load, using the default no-filter tab.
        mCurrentPageIndex = 1;
        SearchData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared before the request-code check so that returning from any child screen, including
        // the repair screens started with code 100, allows the next launch.
        mIntent = null;
        if (requestCode == mAddDeviceExceptionResultCode) {
            // Reloads from page 1 only when the all or no-filter tab is shown; with the
            // already-handled filter the list is left as it is.
            if (mNoFilter.getTag().toString().trim().equals("1") ||
                    mAllDataFilter.getTag().toString().trim().equals("1")) {

                mIsLoading = true;
                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                SearchData();
            }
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
     * Maps the selected tab to the type query value: already-handled gives "true", no-filter gives
     * "false", and the all tab leaves it empty because neither checked tag is "1". Arguments go to
     * the format string as encrypted login id, device id, type, page and page size; for example,
     * the already-handled tab on the first page sends "true", 1 and 10.
     */
    private void SearchData() {
        String type = "";
        if (mAlreadyFilter.getTag().toString().equals("1")) {
            type = "true";
        } else if (mNoFilter.getTag().toString().equals("1")) {
            type = "false";
        }
        String sUrl = String.format(ConstantDefine.GETEXCEPTIONREPORTLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectID, type, mCurrentPageIndex, mPerPageCount);
        GetInterfaceData(mGetListOperate, sUrl);
    }

    /**
     * Bound to the main looper so replies from the worker threads can touch views; it dispatches
     * on the sign of arg1 and ignores success replies whose what is not the current
     * mGetListOperate.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Worker threads report failure with a negative arg1 and the error text in obj; this
            // branch closes the progress dialog, ends the list's loading state and shows that text.
            if (msg.arg1 < 0) {
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                // Only an error for the current request ends the list's loading state; a stale
                // error still closes the dialog and shows its toast.
                if (mGetListOperate == msg.what) {
                    mListView.reflashComplete();
                    mIsLoading = false;
                }
                Toast.makeText(DeviceExceptionListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject object = new JSONObject(msg.obj.toString());
                            JSONArray jsonArray = new JSONArray(object.getString("ExceptionReportRows"));

                            // Each row is read field by field; a missing key makes getString or
                            // getInt throw JSONException, which the catch below only logs, so none
                            // of that page's rows are shown but loading still ends.
                            ArrayList<ListInfo> mDataArr = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                ListInfo item = new ListInfo();
                                item.id = jsonArray.getJSONObject(i).getString("ID");
                                item.deviceid = jsonArray.getJSONObject(i).getString("DeviceID");
                                item.time = jsonArray.getJSONObject(i).getString("ReportTime");
                                item.description = jsonArray.getJSONObject(i).getString("Description");
                                item.status = jsonArray.getJSONObject(i).getString("StatusText");
                                item.statuscode = jsonArray.getJSONObject(i).getInt("StatusCode");

                                item.reportuser = jsonArray.getJSONObject(i).getString("ReportUserName");
                                item.reportpeople = jsonArray.getJSONObject(i).getString("ReportRealName");
                                item.reportmobile = jsonArray.getJSONObject(i).getString("ReportMobile");
                                mDataArr.add(item);
                            }

                            // A null adapter means a fresh query (first load, tab change, refresh
                            // or return from adding), so a new adapter replaces the list;
                            // otherwise the page is appended to the rows already shown.
                            if (mListInfoAdapter == null) {
                                mListInfoAdapter = new ListInfoAdapter(mDataArr);
                                mListView.setAdapter(mListInfoAdapter);
                            } else {
                                mListInfoAdapter.addNewData(mDataArr);
                            }
                            // The page index takes the server's SearchPage rather than the page
                            // that was requested.
                            mTotalPageCount = object.getInt("TotalPageCount");
                            mCurrentPageIndex = object.getInt("SearchPage");
                            mTotalRecordCount = object.getInt("TotalRecordCount");

                            // Example: with TotalPageCount 3 and SearchPage 1 the footer keeps its
                            // spinner and loading text, so onAppendData may ask for page 2; at
                            // SearchPage 3 the spinner hides and the footer says there is no more
                            // data, as it also does when TotalPageCount is 0.
                            if (mCurrentPageIndex >= mTotalPageCount) {
                                mFootProgressBar.setVisibility(View.GONE);
                                mFootTextView.setText("没有更多的数据");
                            } else {
                                mFootProgressBar.setVisibility(View.VISIBLE);
                                mFootTextView.setText("正在加载数据");
                            }
                            // The title shows rows loaded over the total, e.g. 20 rows of 35 for a
                            // device named Pump gives "Pump(20/35)".
                            mTitle.setText(mSelectDeviceName+"("+String.valueOf(mListInfoAdapter.getCount()) + "/" + String.valueOf(mTotalRecordCount)+")");
                        } else {
                            Toast.makeText(DeviceExceptionListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs even when parsing failed, so the list does not stay in its loading
                    // state.
                    mListView.reflashComplete();
                    mIsLoading = false;

                    // The progress dialog is closed one second after a matching reply, from a
                    // separate thread that sleeps before checking isShow.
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
     * Pull-to-refresh callback from RefreshListView; it is ignored while a request is pending,
     * otherwise after a one-second delay it restarts from page 1 with a new adapter, keeping the
     * current tab and request tag.
     */
    @Override
    public void onReflashData() {
        if (mIsLoading) return;

        mIsLoading = true;

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex = 1;
                mListInfoAdapter = null;
                SearchData();
            }
        };
        handler.postDelayed(r, 1000);
    }

    /**
     * Scroll-to-end callback; it asks for the next page only when more pages remain, e.g. page 2
     * of 3 becomes a request for page 3 after one second, and on the last page nothing is sent and
     * mIsLoading stays false.
     */
    @Override
    public void onAppendData() {
        if (mIsLoading) return;

        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;

            Handler handler = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    mCurrentPageIndex++;
                    SearchData();
                }
            };
            handler.postDelayed(r, 1000);
        }
    }

    /**
     * Runs the GET on a new thread; the reply reaches mHandler, which compares its what with
     * mGetListOperate, so operate should be the current tag for the reply to be used.
     */
    protected void GetInterfaceData(int operate, String url) {
        Thread getRestfulServiceThread = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        getRestfulServiceThread.start();
    }

    /**
     * Runs a POST with the given body on a new thread; its reply is handled by the same mHandler
     * as the list fetches.
     */
    protected void PostInterfaceData(int operate, String url, String body) {
        Thread postRestfulServiceThread = new Thread(new PostRestfulServiceThread(mHandler, operate, url, body));
        postRestfulServiceThread.start();
    }

    /**
     * Keeps the list it is given, without copying it, and appends later pages into that same list;
     * getItemId simply returns the position.
     */
    private class ListInfoAdapter extends BaseAdapter {
        private List<ListInfo> mData;

        public ListInfoAdapter(List<ListInfo> mDataArr) {
            super();
            this.mData = mDataArr;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int posion) {
            return mData.get(posion);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A new row view is inflated on every call and the recycled view is ignored, so
            // listeners and the add-repair visibility set below never carry over from another row.
            final ListInfo item = mData.get(position);

            view = View.inflate(DeviceExceptionListActivity.this, R.layout.item_device_exception_list, null);

            TextView textview_time = view.findViewById(R.id.textview_time);
            // Reads fixed positions of the report time: characters 0–3, 5–6, 8–9 and 11–15 become
            // year, month, day and hour:minute, so the time must have at least 16 characters in
            // that layout or substring throws.
            textview_time.setText(item.time.substring(0, 4) + "年" + item.time.substring(5, 7) + "月" + item.time.substring(8, 10) + "日 " + item.time.substring(11, 16));

            TextView textview_description = view.findViewById(R.id.textview_description);
            textview_description.setText(item.description);

            TextView textview_reportinfo = view.findViewById(R.id.textview_reportinfo);
            textview_reportinfo.setText(item.reportpeople+"    "+item.reportmobile);

            TextView textview_status = view.findViewById(R.id.textview_status);
            textview_status.setText(item.status);

            ImageView imageview_reportmobile = view.findViewById(R.id.imageview_reportmobile);
            imageview_reportmobile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ACTION_DIAL only fills the dialer with the reporter's number; the user still
                    // places the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + item.reportmobile);
                    intent.setData(data);
                    startActivity(intent);
                }
            });

            ImageView imageview_browse = view.findViewById(R.id.imageview_browse);
            imageview_browse.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(DeviceExceptionListActivity.this, DeviceExceptionInputActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", item.id);
                        bundle.putString("deviceid", item.deviceid);

                        // Chooses the input screen's mode: "append" only when the report is not
                        // yet a repair, was reported by the logged-in user, and
                        // DateUtil.IsOver24Hource with limit 24 returns false for the current time
                        // against the report time; every other case opens it as "browse".
                        if (item.statuscode != 1) {  //状态为1表示已经转修复，只能浏览
                            if (item.reportuser.equals(ConstantDefine._loginUserInfo.UID) && !DateUtil.IsOver24Hource(DateUtil.GetCurrentTime(), item.time, 24)) {
                                bundle.putString("type", "append");
                            } else {
                                bundle.putString("type", "browse");
                            }
                        } else {
                            bundle.putString("type", "browse");
                        }
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, mAddDeviceExceptionResultCode);
                    } else {
                        Toast.makeText(DeviceExceptionListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Tapping the report body opens the repair list for this report under request code
            // 100, which onActivityResult uses only to release mIntent.
            RelativeLayout frame_reportcontent1 = view.findViewById(R.id.frame_reportcontent1);
            frame_reportcontent1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIntent == null) {
                        mIntent = new Intent(DeviceExceptionListActivity.this, DeviceModifyListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", "");
                        bundle.putString("deviceid", item.deviceid);
                        bundle.putString("reportid", item.id);
                        mIntent.putExtras(bundle);
                        startActivityForResult(mIntent, 100);
                    } else {
                        Toast.makeText(DeviceExceptionListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The second content area forwards its click to the first, so both open the same
            // repair list.
            RelativeLayout frame_reportcontent2 = view.findViewById(R.id.frame_reportcontent2);
            frame_reportcontent2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    frame_reportcontent1.callOnClick();
                }
            });

            // The add-repair button shows only for reports not yet turned into repairs and for
            // users with the add-repair right; INVISIBLE rather than GONE keeps the row layout
            // unchanged, and a new repair uses the screen's device id with the row's report id.
            if (item.statuscode != 1 && UserRight.HaveRight(UserRight.RightName.监测监控_设备维护_新增修复)) {
                ImageView imageview_addmodify = view.findViewById(R.id.imageview_addmodify);
                imageview_addmodify.setVisibility(View.VISIBLE);
                imageview_addmodify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mIntent == null) {
                            mIntent = new Intent(DeviceExceptionListActivity.this, DeviceModifyInputActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", "");
                            bundle.putString("deviceid", mSelectID);
                            bundle.putString("reportid", item.id);
                            bundle.putString("type", "");
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        } else {
                            Toast.makeText(DeviceExceptionListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                ImageView imageview_addmodify = view.findViewById(R.id.imageview_addmodify);
                imageview_addmodify.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        //在数据集末尾追加数据
        public void addNewData(List<ListInfo> newLst) {
            mData.addAll(newLst);
            //通知程序数据集已经改变
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches, then refreshes the list even when nothing
         * matched.
         */
        public void removeItem(String id) {
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

}
