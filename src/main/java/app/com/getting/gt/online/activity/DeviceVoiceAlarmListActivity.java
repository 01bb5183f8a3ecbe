/*
 * Shows a paged list of voice alarm records for one device, read from a REST service and filtered
 * by send status, in either a dynamic mode (last few days, with a send-voice action) or a record
 * mode (half a year, with an end-date picker). Each request runs on its own thread through
 * GetRestfulServiceThread or PostRestfulServiceThread, and its reply comes back through mHandler:
 * msg.what is the operation code, and a negative arg1 means failure. The filter tags,
 * mCurrentPageIndex, mListAdapter and mIsLoading are shared by the click handlers, the
 * pull-to-refresh callbacks and the handler. Before a fresh search, callers set the page to 1 and
 * null the adapter so that the reply replaces the list instead of appending to it.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import app.com.getting.gt.online.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for the list's pull-down refresh and its scroll-to-end append, so both
 * gestures go through onReflashData and onAppendData.
 */
public class DeviceVoiceAlarmListActivity extends AppCompatActivity implements RefreshListView.IReflashListener {

    /**
     * Code for list requests. It starts at 1, so the first SearchData sends 0, the next -1, and so
     * on. These values stay clear of 10 and 20, and the handler accepts a list reply only when its
     * msg.what equals the current value.
     */
    int mGetListOperate = 1;
    /**
     * Code for the status-update GET fired from a row's begin-send text. A reply of "1" reloads
     * the list from page 1.
     */
    int mUpdateDataStatusOperate = 10;
    /**
     * Code for the POST fired from the header send-voice dialog. Its replies are handled exactly
     * like those for mUpdateDataStatusOperate.
     */
    int mSendAlarmVoiceOperate = 20;

    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;

    /**
     * Total page count as last reported by the server. onAppendData compares it with
     * mCurrentPageIndex to decide whether another page exists.
     */
    int mTotalPageCount = 0;
    /**
     * Page number, starting at 1. Each list reply overwrites it with the server's SearchPage
     * value.
     */
    int mCurrentPageIndex = 0;
    /**
     * Page size sent with every list request.
     */
    int mPerPageCount = 10;
    int mTotalRecordCount = 0;
    /**
     * Starts true, so pull gestures are ignored until the first list reply (success or failure)
     * clears it.
     */
    Boolean mIsLoading = true;

    RefreshListView mListView = null;
    /**
     * A null adapter tells the next list reply to build a new adapter and replace the list. A
     * non-null adapter tells it to append the rows instead.
     */
    ListInfoAdapter mListAdapter;
    ProgressBar mFootProgressBar;
    TextView mFootTextView;
    TextView mTitle;
    ImageView mSearchDateImage;
    TextView mSearchDateText;

    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Holds the send-voice dialog so that its own OK and cancel buttons can dismiss it.
     */
    private Dialog mPopuDialog = null;

    String mTitleText = "";
    String mDeviceID = "";
    String mStationName = "";
    /**
     * Lower bound of the queried date range. The upper bound is whatever mSearchDateText shows.
     */
    String mStartDate = "";

    /**
     * The four status tabs. The one whose tag is "1" is the active filter, and SearchData turns it
     * into the sendstatus query value.
     */
    TextView mNoSendFilter;
    TextView mWaitSendFilter;
    TextView mSuccessSendFilter;
    TextView mFailSendFilter;
    ImageView mSendVoiceImage;
    TextView mSendVoiceText;

    /**
     * Becomes true only when the "dynamic" extra equals "1".
     */
    Boolean mIsMonitorDynamic = false;//默认：监测记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_voice_alarm_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window.setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Status bar color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        mTitle = findViewById(R.id.textview_title);
        mListView = findViewById(R.id.listview_list);

        // Inflated without a parent. It is added as the list footer further down, where it shows
        // either load-more progress or the no-more-data text.
        View footView = getLayoutInflater().inflate(R.layout.footview_hint,null);
        mFootProgressBar = footView.findViewById(R.id.listview_footview_progressBar);
        mFootTextView = footView.findViewById(R.id.listview_footview_textview);
        mSearchDateImage = findViewById(R.id.imageview_searchdate);
        mSearchDateText = findViewById(R.id.textview_searchdate);
        mNoSendFilter = findViewById(R.id.textview_nosend);
        mWaitSendFilter = findViewById(R.id.textview_watisend);
        mSuccessSendFilter = findViewById(R.id.textview_successsend);
        mFailSendFilter = findViewById(R.id.textview_failsend);
        mSendVoiceText = findViewById(R.id.textview_sendvoice);
        mSendVoiceImage = findViewById(R.id.imageview_sendvoice);

        Intent intent = this.getIntent();
        mDeviceID = intent.getStringExtra("id");
        mStationName = intent.getStringExtra("stationname");
        // getStringExtra returns null when the extra is absent, so equals throws
        // NullPointerException. The catch then leaves mIsMonitorDynamic at false, which means
        // record mode.
        try {
            if (intent.getStringExtra("dynamic").equals("1")) {
                mIsMonitorDynamic = true;
            } else {
                mIsMonitorDynamic = false;
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        // Dynamic mode shows the send-voice control, hides the date picker and selects the
        // not-sent tab. Record mode does the opposite, selects the success tab, and is the only
        // branch that sets the tab backgrounds here.
        if (mIsMonitorDynamic) {
            mTitleText = "监测动态";
            mSendVoiceImage.setVisibility(View.VISIBLE);
            mSendVoiceText.setVisibility(View.VISIBLE);
            mSearchDateText.setVisibility(View.GONE);
            mSearchDateImage.setVisibility(View.GONE);

            mNoSendFilter.setTag("1");
            mWaitSendFilter.setTag("0");
            mSuccessSendFilter.setTag("0");
            mFailSendFilter.setTag("0");
        }else {
            mTitleText = "监测记录";
            mSendVoiceImage.setVisibility(View.GONE);
            mSendVoiceText.setVisibility(View.GONE);
            mSearchDateText.setVisibility(View.VISIBLE);
            mSearchDateImage.setVisibility(View.VISIBLE);

            mNoSendFilter.setTag("0");
            mWaitSendFilter.setTag("0");
            mSuccessSendFilter.setTag("1");
            mFailSendFilter.setTag("0");

            mNoSendFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
            mWaitSendFilter.setBackground(null);
            mSuccessSendFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
            mFailSendFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));
        }
        mTitle.setText(mTitleText);

        // Routes pull-down and scroll-to-end gestures to onReflashData and onAppendData.
        mListView.setIReflashListener(this);

        // Shown until the first list reply closes it.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();

        mListView.addFooterView(footView);

        Button closeButton = findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tab click repaints all four backgrounds and moves the "1" tag to itself. It then
        // restarts at page 1 with a null adapter, so the reply replaces the rows instead of
        // appending them.
        mNoSendFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoSendFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder_fill));
                mWaitSendFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mSuccessSendFilter.setBackground(null);
                mFailSendFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mNoSendFilter.setTag("1");
                mWaitSendFilter.setTag("0");
                mSuccessSendFilter.setTag("0");
                mFailSendFilter.setTag("0");

                // These two resets must come before SearchData. Without them the request would ask
                // for the next page and append to the old filter's rows.
                mCurrentPageIndex = 1;
                mListAdapter=null;
                SearchData();
            }
        });

        mWaitSendFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoSendFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mWaitSendFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mSuccessSendFilter.setBackground(null);
                mFailSendFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mNoSendFilter.setTag("0");
                mWaitSendFilter.setTag("1");
                mSuccessSendFilter.setTag("0");
                mFailSendFilter.setTag("0");

                mCurrentPageIndex = 1;
                mListAdapter=null;
                SearchData();
            }
        });

        mSuccessSendFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoSendFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mWaitSendFilter.setBackground(null);
                mSuccessSendFilter.setBackground(getDrawable(R.drawable.shape_center_ellipseborder_fill));
                mFailSendFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder));

                mNoSendFilter.setTag("0");
                mWaitSendFilter.setTag("0");
                mSuccessSendFilter.setTag("1");
                mFailSendFilter.setTag("0");

                mCurrentPageIndex = 1;
                mListAdapter=null;
                SearchData();
            }
        });

        mFailSendFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNoSendFilter.setBackground(getDrawable(R.drawable.shape_left_ellipseborder));
                mWaitSendFilter.setBackground(getDrawable(R.drawable.shape_no_ellipseborder));
                mSuccessSendFilter.setBackground(null);
                mFailSendFilter.setBackground(getDrawable(R.drawable.shape_right_ellipseborder_fill));

                mNoSendFilter.setTag("0");
                mWaitSendFilter.setTag("0");
                mSuccessSendFilter.setTag("0");
                mFailSendFilter.setTag("1");

                mCurrentPageIndex = 1;
                mListAdapter=null;
                SearchData();
            }
        });

        // Opens a date picker preset to the current end date. Picking a date rewrites the end date
        // and reloads from page 1.
        mSearchDateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Builds a zero-padded yyyy-MM-dd string. monthOfYear is zero-based, so
                        // monthOfYear 2 and dayOfMonth 5 become "-03-05".
                        String scuddate =String.valueOf(year)+"-";
                        if(monthOfYear+1 < 10){
                            scuddate += "0"+String.valueOf(monthOfYear+1)+"-";
                        }else {
                            scuddate += String.valueOf(monthOfYear+1)+"-";
                        }
                        if(dayOfMonth < 10){
                            scuddate += "0"+String.valueOf(dayOfMonth);
                        }else {
                            scuddate += String.valueOf(dayOfMonth);
                        }

                        mSearchDateText.setText(scuddate);

                        mLoadDataProgress.showProgress();
                        mCurrentPageIndex = 1;
                        mListAdapter=null;
                        SearchData();
                    }
                };
                // Reads year, month and day back from fixed character positions 0-4, 5-7 and 8-10.
                // The text must therefore keep the yyyy-MM-dd shape written here and at startup,
                // and the month is shifted back to zero-based for the picker.
                String selectTime = mSearchDateText.getText().toString();
                DatePickerDialog datePickerDialog = new DatePickerDialog(DeviceVoiceAlarmListActivity.this,DatePickerDialog.THEME_HOLO_LIGHT,datePickerListener,Integer.valueOf(selectTime.substring(0,4)),Integer.valueOf(selectTime.substring(5,7))-1,Integer.valueOf(selectTime.substring(8,10)));
                datePickerDialog.show();
            }
        });

        mSearchDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date text behaves the same as tapping the calendar icon.
                mSearchDateImage.callOnClick();
            }
        });

        // Opens a confirmation dialog. Its OK button posts a fixed alarm message for this device,
        // and the reply arrives at mHandler under mSendAlarmVoiceOperate.
        mSendVoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DeviceVoiceAlarmListActivity.this);
                View mView = View.inflate(DeviceVoiceAlarmListActivity.this, R.layout.dialog_device_send_alarm_voice, null);

                Button btn_ok = mView.findViewById(R.id.button_ok);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The progress text is changed before showing, so the overlay
                                    // names the send. After a successful send, the handler swaps
                                    // it for the refresh text.
                                    mLoadDataProgress.setmDisplayText("正在发送语音报警信息，请稍候");
                                    mLoadDataProgress.showProgress();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(1000);

                                                String sendtxt = "各位街坊请注意，本处地质灾害隐患点存在较大风险，请您注意观察周边情况，及时做好应对措施，远离隐患，切勿靠近。";
                                                // Sends the form body with the encrypted login id,
                                                // the device id and the message text, in that order.
                                                PostInterfaceData(mSendAlarmVoiceOperate, ConstantDefine.SENDALARMINFO_FUNC_URL, String.format("id=%s&didcoll=%s&msg=%s", CommonFunction.EncryptLoginID(), mDeviceID,sendtxt));
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                // On an exception before or during the post there is
                                                // no reply to close the overlay, so it is closed
                                                // here.
                                                if (mLoadDataProgress.isShow()) {
                                                    mLoadDataProgress.closeProgress();
                                                }
                                            }
                                        }
                                    }.start();

                                    // The dialog is dismissed as soon as the worker thread starts,
                                    // without waiting for the reply.
                                    mPopuDialog.dismiss();
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });

                Button btn_cancel = mView.findViewById(R.id.button_cancel);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mPopuDialog.dismiss();
                                }catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });

                builder.setView(mView);
                // builder.show returns the created dialog. It is kept in mPopuDialog so the button
                // handlers above can dismiss it.
                mPopuDialog = builder.show();
            }
        });

        mSendVoiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the send-voice text behaves the same as tapping its icon.
                mSendVoiceImage.callOnClick();
            }
        });

        if (mIsMonitorDynamic) {
            //显示范围为近三天
            mStartDate = DateUtil.AddDay(DateUtil.GetCurrentTime(), -2);
        } else {
            //监测记录为半年（183天）内的数据
            mStartDate = DateUtil.AddDay(DateUtil.GetCurrentTime(), -183);
        }
        // The first 10 characters of the current time become the end date of the query and the
        // initial value of the date picker.
        mSearchDateText.setText(DateUtil.GetCurrentTime().substring(0,10));

        // First load: page 1 with a null adapter, so the first reply builds the list.
        mCurrentPageIndex = 1;
        SearchData();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Reloads from page 1 for every returning result, whatever requestCode or resultCode is.
        mIntent = null;

        mLoadDataProgress.showProgress();
        mCurrentPageIndex = 1;
        mListAdapter=null;
        SearchData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAppFunction=null;
        mGuideToMap = null;
        mListAdapter = null;
        mAppFunction=null;
        mGuideToMap = null;

    }

    /**
     * Turns the selected tab into sendstatus: not sent gives "0", waiting gives "1", success gives
     * "2", failed gives "-1". If no tab is tagged "1", an empty string is sent.
     */
    private void SearchData(){
        String sendstatus = "";
        if (mNoSendFilter.getTag().toString().equals("1")) {
            sendstatus = "0";
        }else if (mWaitSendFilter.getTag().toString().equals("1")) {
            sendstatus = "1";
        }else if (mSuccessSendFilter.getTag().toString().equals("1")) {
            sendstatus = "2";
        }else if (mFailSendFilter.getTag().toString().equals("1")) {
            sendstatus = "-1";
        }
        // Each list request gets its own code, counting down so it never meets the other
        // operations, and replies to older list requests are ignored.
        mGetListOperate--;
        // The arguments must follow the placeholder order of GETDEVICEALARMINFO_FUNC_URL: login
        // id, device, status, start date, end date text, page, page size.
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDEVICEALARMINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mDeviceID, sendstatus, mStartDate, mSearchDateText.getText(), mCurrentPageIndex, mPerPageCount));
    }

    @Override
    public void onReflashData() {
        if (mIsLoading) {
            return;
        }
        mIsLoading = true;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentPageIndex=1;
                mListAdapter=null;
                SearchData();
            }
        },1000);
    }

    @Override
    public void onAppendData() {
        if (mIsLoading) {
            return;
        }

        if (mTotalPageCount > mCurrentPageIndex) {
            mIsLoading = true;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The page index is incremented inside the delayed run, just before SearchData
                    // reads it. The adapter is kept, so the reply appends.
                    mCurrentPageIndex++;
                    SearchData();
                }
            },1000);
        }

    }

    /**
     * Bound to the main looper, so the view updates made here run on the UI thread, even though
     * the replies come from worker threads.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {

            // Failure branch for any operation. Only a failure of the current list request ends
            // the refresh state and clears mIsLoading, but every failure closes the progress
            // overlay and shows msg.obj as a toast.
            if(msg.arg1 < 0){
                if (mGetListOperate == msg.what) {
                    mListView.reflashComplete();
                    mIsLoading = false;
                }
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                Toast.makeText(DeviceVoiceAlarmListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
            }else if (mGetListOperate == msg.what) {

                try {
                    if (msg.arg1 >= 0) {

                        JSONObject js = new JSONObject(msg.obj.toString());

                        // Reads the DeviceAlarmInfoRows field as text and parses it again as an
                        // array. Each row must have all five keys, or getString throws and the
                        // catch below skips the whole reply.
                        JSONArray rows = new JSONArray(js.getString("DeviceAlarmInfoRows"));

                        List<ListInfo> infoList = new ArrayList<ListInfo>();
                        for (int i = 0; i < rows.length(); i++) {

                            ListInfo info = new ListInfo();
                            info.id =  rows.getJSONObject(i).getString("ID");
                            info.sendstatus =  rows.getJSONObject(i).getString("SendStatus");
                            info.alarmtime =  rows.getJSONObject(i).getString("AlarmTime");
                            info.content =  rows.getJSONObject(i).getString("Content");
                            info.failtext =  rows.getJSONObject(i).getString("FailText");
                            infoList.add(info);
                        }
                        // A null adapter means page 1 or a reset, so a new adapter replaces the
                        // list. Otherwise the rows are added to the end.
                        if(mListAdapter == null){
                            mListAdapter = new ListInfoAdapter(infoList);
                            mListView.setAdapter(mListAdapter);
                        }else{
                            mListAdapter.addNewData(infoList);
                        }

                        // The counters come from the reply itself, so mCurrentPageIndex follows
                        // the page the server says it returned.
                        mTotalPageCount = js.getInt("TotalPageCount");
                        mCurrentPageIndex = js.getInt("SearchPage");
                        mTotalRecordCount = js.getInt("TotalRecordCount");
                        // The footer shows no-more-data once the last page is loaded. For example,
                        // SearchPage 3 of TotalPageCount 3 hides the spinner. A result with zero
                        // pages does the same.
                        if (mCurrentPageIndex >= mTotalPageCount) {
                            mFootProgressBar.setVisibility(View.GONE);
                            mFootTextView.setText("没有更多的数据");
                        } else {
                            mFootProgressBar.setVisibility(View.VISIBLE);
                            mFootTextView.setText("正在加载数据");
                        }

                        // The title ends with loaded rows over total rows, for example (10/37)
                        // after the first page of 37 records.
                        mTitle.setText(mTitleText+"："+mStationName+"("+String.valueOf(mListAdapter.getCount())+"/"+String.valueOf(mTotalRecordCount)+")");

                    }else {
                        Toast.makeText(DeviceVoiceAlarmListActivity.this,msg.obj.toString(),Toast.LENGTH_LONG).show();
                    }
                }catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Runs even after a parse failure, so the refresh header resets and gestures work
                // again.
                mListView.reflashComplete();

                mIsLoading = false;
                // The progress overlay is closed about one second after the list is updated.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            if (mLoadDataProgress.isShow()) {
                                mLoadDataProgress.closeProgress();
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();
            }else if (mUpdateDataStatusOperate == msg.what) {
                // "1" means the status change succeeded. The list is reloaded from page 1, and the
                // overlay stays up with the refresh text until that list reply closes it. Any
                // other value is shown as an error code.
                if (msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");
                    mCurrentPageIndex = 1;
                    mListAdapter = null;
                    SearchData();

                    Toast.makeText(DeviceVoiceAlarmListActivity.this, "语音报警发送成功", Toast.LENGTH_LONG).show();
                } else {
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DeviceVoiceAlarmListActivity.this, "语音报警发送失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }else if (mSendAlarmVoiceOperate == msg.what) {
                // Same handling as the status update: "1" reloads the list, and anything else is
                // reported with the returned value as the error code.
                if (msg.obj.toString().equals("1")) {
                    mLoadDataProgress.setmDisplayText("正在刷新数据，请稍候");
                    mCurrentPageIndex = 1;
                    mListAdapter = null;
                    SearchData();

                    Toast.makeText(DeviceVoiceAlarmListActivity.this, "语音报警发送成功", Toast.LENGTH_LONG).show();
                } else {
                    if (mLoadDataProgress.isShow()) {
                        mLoadDataProgress.closeProgress();
                    }
                    Toast.makeText(DeviceVoiceAlarmListActivity.this, "语音报警发送失败，错误代码：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                }
            }
        };
    };

    /**
     * Each call starts a new thread. The reply is delivered to mHandler with operate as msg.what.
     */
    protected void  GetInterfaceData( int operate, String url){
        new Thread(new GetRestfulServiceThread(mHandler, operate,url)).start();
    }

    /**
     * The POST counterpart of GetInterfaceData. The body is sent as given, and the reply is routed
     * by operate in the same way.
     */
    protected void  PostInterfaceData(int operate, String url, String body){
        new Thread(new PostRestfulServiceThread(mHandler, operate,url,body)).start();
    }

    /**
     * One alarm row. All five fields are filled from the reply JSON, and sendstatus uses the same
     * codes as the filter tabs.
     */
    public class ListInfo{
        public String id="";
        public String sendstatus="";
        public String alarmtime="";
        public String content="";
        public String failtext="";
    }

    /**
     * Wraps the list it is given without copying it. addNewData and removeItem change that same
     * list and then notify the view.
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
            return position;
        }


        /**
         * Inflates a new row view on every call instead of reusing convertView, then fills the
         * time, the status frame and the content.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ListInfo info = mData.get(position);
            final View view = View.inflate(DeviceVoiceAlarmListActivity.this, R.layout.item_device_voice_alarm_list, null);

            TextView atime = view.findViewById(R.id.textview_time);
            // Expects alarmtime to have at least 16 characters in yyyy-MM-dd HH:mm order.
            // Characters 11-16 supply the hour and minute after the Chinese year, month and day
            // labels.
            atime.setText(info.alarmtime.substring(0,4)+"年"+info.alarmtime.substring(5,7)+"月"+info.alarmtime.substring(8,10)+"日 "+info.alarmtime.substring(11,16));

            // The status code picks which one of the four frames is visible. A code other than
            // "0", "1", "2" or "-1" leaves the frames as the layout defines them.
            if (info.sendstatus.equals("0")) {
                RelativeLayout fsno = view.findViewById(R.id.frame_sendno);
                fsno.setVisibility(View.VISIBLE);
                RelativeLayout fswait = view.findViewById(R.id.frame_sendwait);
                fswait.setVisibility(View.GONE);
                RelativeLayout fssuccess = view.findViewById(R.id.frame_sendsuccess);
                fssuccess.setVisibility(View.GONE);
                RelativeLayout fsfail = view.findViewById(R.id.frame_sendfail);
                fsfail.setVisibility(View.GONE);

                // Only dynamic mode makes the begin-send text clickable. Record mode relabels it
                // as waiting to send.
                if (mIsMonitorDynamic) {
                    TextView beginsend = view.findViewById(R.id.textview_beginsend);
                    beginsend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceVoiceAlarmListActivity.this);
                            builder.setIcon(R.drawable.systempic);
                            //设置对话框标题
                            builder.setTitle("发送语音报警信息");
                            //设置对话框要显示的消息。
                            builder.setMessage("【报警】确定要立即发送语音报警吗？。\n【取消】取消本次操作.");

                            // The negative button is the alarm action and the positive button is
                            // cancel. Cancel's empty handler simply lets the dialog close.
                            builder.setNegativeButton("报警", new DialogInterface.OnClickListener() {//添加报警按钮
                                public void onClick(DialogInterface dialog, int which) {

                                    mLoadDataProgress.setmDisplayText("正在发送语音报警信息，请稍候");
                                    mLoadDataProgress.showProgress();
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(1000);

                                                // Requests a status change to 1 for this row's id.
                                                // The reply arrives under mUpdateDataStatusOperate,
                                                // and success reloads the list.
                                                GetInterfaceData(mUpdateDataStatusOperate, String.format(ConstantDefine.UPDATEALARMVOICESTATUS_FUNC_URL, CommonFunction.EncryptLoginID(), info.id, 1));

                                            }catch(Exception ex) {
                                                ex.printStackTrace();
                                                // If the request fails to start, no reply will close
                                                // the overlay, so it is closed here.
                                                if (mLoadDataProgress.isShow()) {
                                                    mLoadDataProgress.closeProgress();
                                                }
                                            }
                                        }
                                    }.start();
                                }
                            });

                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {//添加取消
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    });
                }else {
                    TextView beginsend = view.findViewById(R.id.textview_beginsend);
                    beginsend.setText("待发送");
                }
            }else if (info.sendstatus.equals("1")) {
                RelativeLayout fsno = view.findViewById(R.id.frame_sendno);
                fsno.setVisibility(View.GONE);
                RelativeLayout fswait = view.findViewById(R.id.frame_sendwait);
                fswait.setVisibility(View.VISIBLE);
                RelativeLayout fssuccess = view.findViewById(R.id.frame_sendsuccess);
                fssuccess.setVisibility(View.GONE);
                RelativeLayout fsfail = view.findViewById(R.id.frame_sendfail);
                fsfail.setVisibility(View.GONE);
            }else if (info.sendstatus.equals("2")) {
                RelativeLayout fsno = view.findViewById(R.id.frame_sendno);
                fsno.setVisibility(View.GONE);
                RelativeLayout fswait = view.findViewById(R.id.frame_sendwait);
                fswait.setVisibility(View.GONE);
                RelativeLayout fssuccess = view.findViewById(R.id.frame_sendsuccess);
                fssuccess.setVisibility(View.VISIBLE);
                RelativeLayout fsfail = view.findViewById(R.id.frame_sendfail);
                fsfail.setVisibility(View.GONE);
            }else if (info.sendstatus.equals("-1")) {
                RelativeLayout fsno = view.findViewById(R.id.frame_sendno);
                fsno.setVisibility(View.GONE);
                RelativeLayout fswait = view.findViewById(R.id.frame_sendwait);
                fswait.setVisibility(View.GONE);
                RelativeLayout fssuccess = view.findViewById(R.id.frame_sendsuccess);
                fssuccess.setVisibility(View.GONE);
                RelativeLayout fsfail = view.findViewById(R.id.frame_sendfail);
                fsfail.setVisibility(View.VISIBLE);

                TextView fail = view.findViewById(R.id.textview_fail);
                // Prefixes the server's failure text with a send-failed label.
                fail.setText("发送失败："+info.failtext);
            }

            TextView content = view.findViewById(R.id.textview_content);
            content.setText(info.content);

            return view;
        }

        /**
         * Appends a page of rows and redraws the list. mTotalRecordCount and the title are updated
         * by the caller.
         */
        public void addNewData(List<ListInfo> infolist) {
            mData.addAll(infolist);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches. The list is redrawn even when no row
         * matched.
         */
        public void removeItem(String id) {
            for (int i=0;i<mData.size();i++) {
                ListInfo info = mData.get(i);
                if (info.id.equals(id)) {
                    mData.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();
        }
    }

}
