/*
 * Shows one device exception report as a timeline: the report itself, then each repair recorded
 * against it, then a closing row that lets a permitted user close the report. Network calls run on
 * background threads through GetInterfaceData, and their replies come back to mHandler on the main
 * looper. There, msg.what carries one of the operate codes and a negative msg.arg1 marks a
 * failure. Start-up sends the report request and the device request together. The report reply
 * then sends the repair-list request, and the device reply sends the station request that
 * completes the title. Returning from any child screen, or pulling to refresh, rebuilds the list,
 * while mIntent and mIsLoading keep a second launch or a second refresh from starting while one is
 * pending.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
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
import android.widget.ImageView;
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

/**
 * Implements the refresh listener so that a pull on the RefreshListView calls onReflashData;
 * onAppendData is part of the same interface.
 */
public class DeviceModifyListActivity  extends AppCompatActivity implements RefreshListView.IReflashListener
{
    /**
     * Operate codes passed with each request and returned as msg.what; mHandler picks its branch
     * by comparing against them, so each value must stay distinct.
     */
    int mGetExceptionInfoOperate = 1;
    int mGetModifyListOperate = 10;
    int mUpdateExceptionStatusOperate = 20;
    int mGetMonitorDeviceInfoOperate = 30;
    int mGetMonitorStationInfoOperate =40;

    /**
     * Request code for the add-repair screen; onActivityResult never checks request codes, so this
     * screen and the row screens started with 100 all lead to the same reload.
     */
    int mAddDeviceModifyResultCode = 1001;

    LoadDataProgress mLoadDataProgress = null;
    /**
     * Holds the Intent of the child screen currently open; click handlers refuse to launch another
     * while it is non-null, and onActivityResult sets it back to null.
     */
    private Intent mIntent = null;
    /**
     * Report JSON stored by the first reply; the list builder reads its ID, time, text, status and
     * reporter fields for the first and last rows, so it must be set before a list reply is
     * handled.
     */
    private JSONObject mExceptionReportInfoJson = null;
    RefreshListView mListView = null;
    ListInfoAdapter mListInfoAdapter;
    AppFunction mAppFunction = new AppFunction(this);
    GuideToMap mGuideToMap = new GuideToMap();
    /**
     * Set while a list load is in flight and cleared when its reply, or a failure, is handled;
     * onReflashData ignores pulls while it is true.
     */
    Boolean mIsLoading = false;
    /**
     * Ids read from the starting Intent; getStringExtra gives null for any extra the caller left
     * out. The device and report ids go into the request URLs and into the bundles for child
     * screens.
     */
    String mSelectID = "";
    String mSelectDeviceID = "";
    String mSelectReportID = "";

    TextView mTitle;
    ImageView mAddNew;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_device_modify_list);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置为竖屏，不允许横屏

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//设置状态栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }


        mTitle = (TextView) findViewById(R.id.textview_title);
        mListView = (RefreshListView) findViewById(R.id.listview_list);
        mAddNew = (ImageView)findViewById(R.id.imageview_add);

        Intent intent = getIntent();
        mSelectID = intent.getStringExtra("id");
        mSelectDeviceID = intent.getStringExtra("deviceid");
        mSelectReportID = intent.getStringExtra("reportid");
        //设置刷新监听
        mListView.setIReflashListener(this);
        // The progress shown here stays up until one of the reply branches closes it.
        mLoadDataProgress = new LoadDataProgress(this, this);
        mLoadDataProgress.showProgress();


        // Without the add right the button is removed from the layout; the report reply changes it
        // again, but it only makes it VISIBLE when the same right is held.
        if (!UserRight.HaveRight(UserRight.RightName.监测监控_设备维护_新增修复)) {
            mAddNew.setVisibility(View.GONE);
        }

        Button buttonClose = (Button) findViewById(R.id.button_close);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mIntent acts as a launch guard, so a second tap before the child screen returns
                // shows a busy toast instead of opening a duplicate.
                if (mIntent == null) {
                    mIntent = new Intent(DeviceModifyListActivity.this, DeviceModifyInputActivity.class);
                    Bundle bundle = new Bundle();
                    // An empty id and an empty type are sent here, unlike row clicks, which pass
                    // the row's id and a browse or append mode.
                    bundle.putString("id", "");
                    bundle.putString("deviceid", mSelectDeviceID);
                    bundle.putString("reportid", mSelectReportID);
                    bundle.putString("type", "");
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent,mAddDeviceModifyResultCode);
                } else {
                    Toast.makeText(DeviceModifyListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Set before the first requests so a pull-to-refresh during start-up is ignored.
        mIsLoading = true;

        // The two requests run in parallel and their replies may arrive in either order; the list
        // and the title are filled independently.
        GetInterfaceData(mGetExceptionInfoOperate, String.format(ConstantDefine.GETEXCEPTIONREPORTINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectReportID));
        GetInterfaceData(mGetMonitorDeviceInfoOperate, String.format(ConstantDefine.GETMONITORDEVICEINFO_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectDeviceID));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Runs for every request code and result, including a cancelled child screen. It clears
        // the launch guard and drops the adapter, so the reply builds a new list instead of
        // appending to the old one. It then reloads the repair list using the report JSON already
        // stored, without requesting the report again.
        mIntent = null;
        mIsLoading = true;
        mListInfoAdapter = null;
        SearchData();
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

    private void SearchData() {
        // Only the repair records are fetched; the report row and the closing row are rebuilt from
        // mExceptionReportInfoJson each time.
        GetInterfaceData(mGetModifyListOperate, String.format(ConstantDefine.GETEXCEPTIONMODIFYLIST_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectReportID));
    }

    /**
     * Bound to the main looper, so the reply branches can update views even though the request
     * threads post from the background.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        // 重写handleMessage方法,根据msg中what的值判断是否执行后续操作
        public void handleMessage(Message msg) {
            // Failure path shared by all operations. Only the list and report operations stop the
            // refresh indicator and clear mIsLoading; every failure closes the progress and shows
            // msg.obj as the toast text.
            if (msg.arg1 < 0) {
                if (msg.what == mGetModifyListOperate || msg.what == mGetExceptionInfoOperate) {
                    mListView.reflashComplete();
                    mIsLoading = false;
                }
                if (mLoadDataProgress.isShow())
                    mLoadDataProgress.closeProgress();
                Toast.makeText(DeviceModifyListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                if (mGetExceptionInfoOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            throw new Exception(msg.obj.toString());
                        }
                        mExceptionReportInfoJson = new JSONObject(msg.obj.toString());
                        // A StatusCode of 1 is treated as closed and hides the add button; any
                        // other code shows it only to users holding the add right.
                        if (mExceptionReportInfoJson.getInt("StatusCode") == 1)
                            mAddNew.setVisibility(View.INVISIBLE);
                        else if (UserRight.HaveRight(UserRight.RightName.监测监控_设备维护_新增修复))
                            mAddNew.setVisibility(View.VISIBLE);
                        // The list request is chained here so it cannot be handled before the
                        // report JSON it depends on has been stored.
                        SearchData();
                    } catch (Exception e) {
                        // A parse error or a missing key ends loading and closes the progress, and
                        // the list request is never sent.
                        Toast.makeText(DeviceModifyListActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                        mIsLoading = false;
                        if (mLoadDataProgress.isShow())
                            mLoadDataProgress.closeProgress();
                    }
                } else if (mGetModifyListOperate == msg.what) {
                    try {
                        if (msg.arg1 >= 0) {
                            JSONObject jsonInfo = new JSONObject(msg.obj.toString());
                            // ExceptionModifyRows is read as a string and then parsed again as an
                            // array.
                            JSONArray modifyJson = new JSONArray(jsonInfo.getString("ExceptionModifyRows"));

                            // Rows are built in a fixed order: one report row (type 1), one repair
                            // row (type 0) per record, then one closing row (type 2). For example,
                            // 3 records give 5 rows, with the report at index 0 and the closing
                            // row at index 4; the close reply relies on those two positions.
                            ArrayList<ListInfo> mList = new ArrayList<ListInfo>();
                            ListInfo sInfo = new ListInfo();
                            sInfo.id = mExceptionReportInfoJson.getString("ID");
                            sInfo.type = 1;
                            sInfo.time = mExceptionReportInfoJson.getString("ReportTime");
                            sInfo.description = mExceptionReportInfoJson.getString("Description");
                            sInfo.status = mExceptionReportInfoJson.getString("StatusText");
                            sInfo.statuscode = mExceptionReportInfoJson.getInt("StatusCode");
                            sInfo.reportpeople = mExceptionReportInfoJson.getString("ReportRealName");
                            sInfo.reportmobile = mExceptionReportInfoJson.getString("ReportMobile");

                            mList.add(sInfo);

                            for (int index = 0; index < modifyJson.length(); index++) {
                                ListInfo info = new ListInfo();
                                info.id = modifyJson.getJSONObject(index).getString("ID");
                                info.type = 0;
                                info.time = modifyJson.getJSONObject(index).getString("ModifyTime");
                                info.description = modifyJson.getJSONObject(index).getString("Description");
                                // Repair rows copy the report's status rather than a status of
                                // their own, so their edit mode follows the report's state.
                                info.status = mExceptionReportInfoJson.getString("StatusText");
                                info.statuscode = mExceptionReportInfoJson.getInt("StatusCode");
                                info.reportuser = modifyJson.getJSONObject(index).getString("ModifyUserName");
                                info.reportpeople = modifyJson.getJSONObject(index).getString("ModifyRealName");
                                info.reportmobile = modifyJson.getJSONObject(index).getString("ModifyMobile");
                                mList.add(info);
                            }

                            sInfo = new ListInfo();
                            sInfo.id = mExceptionReportInfoJson.getString("ID");
                            sInfo.type = 2;
                            sInfo.status = mExceptionReportInfoJson.getString("StatusText");
                            sInfo.statuscode = mExceptionReportInfoJson.getInt("StatusCode");
                            // The number of repair records; the closing button is offered only
                            // when this is above zero.
                            sInfo.modifycount = modifyJson.length();
                            mList.add(sInfo);

                            // After onActivityResult or a refresh the adapter is null, so a new
                            // one replaces the whole list; otherwise the new rows are appended to
                            // the current ones.
                            if (mListInfoAdapter == null) {
                                mListInfoAdapter = new ListInfoAdapter(mList);
                                mListView.setAdapter(mListInfoAdapter);
                            } else
                                mListInfoAdapter.addNewData(mList);

                        } else
                            Toast.makeText(DeviceModifyListActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    } catch (Exception e) {
                        // A parse failure is only printed; the steps below still end the refresh.
                        e.printStackTrace();
                    }
                    // Stops the pull indicator and clears mIsLoading whether the reply succeeded,
                    // failed or could not be parsed.
                    mListView.reflashComplete();
                    mIsLoading = false;
                    // The progress is closed about one second later from a separate thread, in
                    // every outcome of this branch.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } else if(mGetMonitorDeviceInfoOperate == msg.what){
                    try {
                        if (msg.arg1 < 0) {
                            throw new Exception(msg.obj.toString());
                        }
                        JSONObject jsonObj = new JSONObject(msg.obj.toString());
                        // The title is first set to the device name; the station reply later
                        // appends to it. That order holds because the station request is only sent
                        // from here.
                        mTitle.setText(jsonObj.getString("Name"));

                        //根据stationid获取站点信息
                        GetInterfaceData(mGetMonitorStationInfoOperate, String.format(ConstantDefine.GETMONITORSTATIONINFO_FUNC_URL, CommonFunction.EncryptLoginID(), jsonObj.getString("StationID")));

                    } catch (Exception e) {
                        // Device or station failures are only printed, and the title keeps
                        // whatever it had.
                        e.printStackTrace();
                    }
                }else if(mGetMonitorStationInfoOperate == msg.what){
                    try {
                        if (msg.arg1 < 0) {
                            throw new Exception(msg.obj.toString());
                        }
                        JSONObject jsonInfo = new JSONObject(msg.obj.toString());
                        String stationName = jsonInfo.getString("Name");
                        String orgTitle = mTitle.getText().toString();
                        // For example, device name A and station name B give the title A(B).
                        mTitle.setText(orgTitle+"("+stationName+")");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if (mUpdateExceptionStatusOperate == msg.what) {
                    if (msg.arg1 >= 0) {
                        // A reply body of "1" after trimming means the report was closed. Index 0
                        // and the last index are marked with statuscode 1 so the report row and
                        // closing row redraw as closed, and the add button is hidden. Repair rows
                        // keep their old statuscode until the next reload.
                        if (msg.obj.toString().trim().equals("1")) {
                            ListInfo startListInfo = (ListInfo) mListInfoAdapter.getItem(0);
                            startListInfo.statuscode = 1;
                            ListInfo endListInfo = (ListInfo) mListInfoAdapter.getItem(mListInfoAdapter.getCount() - 1);
                            endListInfo.statuscode = 1;
                            mListInfoAdapter.notifyDataSetChanged();
                            mAddNew.setVisibility(View.INVISIBLE);
                        } else
                            Toast.makeText(DeviceModifyListActivity.this, "办结出错，请重新尝试", Toast.LENGTH_LONG).show();

                    } else
                        Toast.makeText(DeviceModifyListActivity.this, "办结出错，请重新尝试", Toast.LENGTH_LONG).show();

                    // The progress is closed about one second later in both the success and
                    // failure cases.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                if (mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * One timeline row. getView picks a layout by type, and fields a type does not use keep their
     * defaults; for example, the closing row has an empty time and description.
     */
    public class ListInfo {
        public String id = "";
        public int type = 0;           // 0:修复 1：报告 2：办结信息
        public String time = "";
        public String description = "";
        public String status = "";
        /**
         * Copy of the report's StatusCode on every row; 1 shows the report as closed and forces
         * browse mode.
         */
        public int statuscode = 0;
        /**
         * Set only on repair rows; compared with the logged-in UID to decide whether the record
         * may be appended to.
         */
        public String reportuser = "";
        public String reportpeople = "";
        public String reportmobile = "";
        /**
         * Set only on the closing row, as the count of repair rows built in the same reply.
         */
        public int modifycount = 0;
    }

    /**
     * Adapter适配器
     */
    private class ListInfoAdapter extends BaseAdapter {

        /**
         * Keeps the list passed in rather than a copy, so addNewData and removeItem change that
         * same list.
         */
        private List<DeviceModifyListActivity.ListInfo> mData;


        public ListInfoAdapter(List<DeviceModifyListActivity.ListInfo> data) {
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
            // The position doubles as the id, so ids shift when a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Declared final so the click listeners below capture this row's data.
            final DeviceModifyListActivity.ListInfo info = mData.get(position);

            // A fresh row view is inflated on every call and convertView is not used, so each
            // view's listeners always refer to its own info.
            View layout = View.inflate(DeviceModifyListActivity.this, R.layout.item_device_modify_list, null);

            // Report row. Its time is shown by slicing fixed offsets: characters 0–3 give the
            // year, 5–6 the month, 8–9 the day and 11–15 the hour and minute. A time string
            // shorter than 16 characters throws StringIndexOutOfBoundsException here.
            if (info.type == 1) {
                ((TextView) layout.findViewById(R.id.textview_caption)).setText("报告");
                ((ImageView) layout.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.baogao));
                ((TextView) layout.findViewById(R.id.textview_time)).setText(info.time.substring(0, 4) + "年" + info.time.substring(5, 7) + "月" + info.time.substring(8, 10) + "日 " + info.time.substring(11, 16));

                ((TextView) layout.findViewById(R.id.textview_description)).setText(info.description);
                ((TextView) layout.findViewById(R.id.textview_reportinfo)).setText(info.reportpeople + "    " + info.reportmobile);
                ((ImageView) layout.findViewById(R.id.imageview_reportmobile)).setOnClickListener(new View.OnClickListener() {
                    // Opens the dialer with the reporter's number filled in, without placing the
                    // call.
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + info.reportmobile));
                        startActivity(intent);
                    }
                });

                ((ImageView) layout.findViewById(R.id.imageview_operate)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Uses the same launch guard as the add button and opens the report
                        // read-only with request code 100.
                        if (mIntent == null) {
                            mIntent = new Intent(DeviceModifyListActivity.this, DeviceExceptionInputActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", info.id);
                            bundle.putString("deviceid", mSelectDeviceID);
                            bundle.putString("type", "browse");
                            mIntent.putExtras(bundle);
                            startActivityForResult(mIntent, 100);
                        } else {
                            Toast.makeText(DeviceModifyListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ((RelativeLayout) layout.findViewById(R.id.frame_content)).setVisibility(View.VISIBLE);
            } else if (info.type == 2) {
                ((TextView) layout.findViewById(R.id.textview_caption)).setText("办结");
                ((ImageView) layout.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.jieban));
                // Closing row. A closed report shows a handled label and hides the action; an open
                // one shows a pending label.
                if (info.statuscode == 1) {
                    ((TextView) layout.findViewById(R.id.textview_time)).setText("已处理");
                    ((ImageView) layout.findViewById(R.id.imageview_operate)).setVisibility(View.INVISIBLE);
                } else {
                    ((TextView) layout.findViewById(R.id.textview_time)).setText("待处理");
                    ((ImageView) layout.findViewById(R.id.imageview_operate)).setVisibility(View.VISIBLE);
                    // The action is visible only when at least one repair exists and the user
                    // holds the closing right. The listener is attached in every open case, but an
                    // invisible view receives no taps.
                    if (info.modifycount > 0 && UserRight.HaveRight(UserRight.RightName.监测监控_设备维护_维护办结)) {
                        ((ImageView) layout.findViewById(R.id.imageview_operate)).setImageDrawable(getDrawable(R.drawable.runjieban));
                        ((ImageView) layout.findViewById(R.id.imageview_operate)).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) layout.findViewById(R.id.imageview_operate)).setVisibility(View.INVISIBLE);
                    }
                    ((ImageView) layout.findViewById(R.id.imageview_operate)).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The confirm text sits on the negative button, which performs the
                            // close; the positive button carries the cancel text and does nothing.
                            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceModifyListActivity.this);
                            builder.setIcon(R.drawable.systempic);
                            builder.setTitle("您确定异常设备已修复，需要办结吗？");
                            builder.setMessage("【确定】维护办结。" + "\n" + "【取消】取消本次操作.");
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Changes the progress text for closing and shows it; the
                                    // close-status reply branch closes it again.
                                    mLoadDataProgress.setmDisplayText("正在办结，请稍候");
                                    //显示等待进度条
                                    mLoadDataProgress.showProgress();
                                    // Waits one second on a background thread, then sends the
                                    // status update with "true"; the reply arrives in mHandler
                                    // under mUpdateExceptionStatusOperate.
                                    Thread postThread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                sleep(1000);
                                                GetInterfaceData(mUpdateExceptionStatusOperate, String.format(ConstantDefine.UPDATEEXCEPTIONREPORTSTATUS_FUNC_URL, CommonFunction.EncryptLoginID(), mSelectReportID, "true"));

                                            } catch (Exception ex) {
                                                // If starting the request throws, the stack trace is
                                                // printed and the progress is closed from this
                                                // thread.
                                                ex.printStackTrace();
                                                if (mLoadDataProgress.isShow())
                                                    mLoadDataProgress.closeProgress();
                                            }
                                        }
                                    };
                                    postThread.start();

                                }
                            });
                            // Cancelling only dismisses the dialog.
                            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                }
                            });
                            builder.show();
                        }
                    });
                }
                ((RelativeLayout) layout.findViewById(R.id.frame_content)).setVisibility(View.GONE);
            } else {
                ((ImageView) layout.findViewById(R.id.imageview_status)).setImageDrawable(getDrawable(R.drawable.xiufu));
                ((TextView) layout.findViewById(R.id.textview_caption)).setText("修复");
                ((TextView) layout.findViewById(R.id.textview_time)).setText(info.time.substring(0, 4) + "年" + info.time.substring(5, 7) + "月" + info.time.substring(8, 10) + "日 " + info.time.substring(11, 16));
                ((TextView) layout.findViewById(R.id.textview_description)).setText(info.description);
                ((TextView) layout.findViewById(R.id.textview_reportinfo)).setText(info.reportpeople + "    " + info.reportmobile);
                ((ImageView) layout.findViewById(R.id.imageview_reportmobile)).setOnClickListener(new View.OnClickListener() {
                    // Opens the dialer with the repairer's number filled in.
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + info.reportmobile));
                        startActivity(intent);
                    }
                });

                ((ImageView) layout.findViewById(R.id.imageview_operate)).setOnClickListener(new View.OnClickListener() {
                    // Repair row click, behind the same launch guard as the other child screens.
                    public void onClick(View v) {
                        if (mIntent == null) {
                            mIntent = new Intent(DeviceModifyListActivity.this, DeviceModifyInputActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("id", info.id);
                            bundle.putString("deviceid", mSelectDeviceID);
                            bundle.putString("reportid", mSelectReportID);

                            // A closed report always opens in browse mode. Otherwise append mode
                            // is given only when the record's user equals the logged-in UID and
                            // DateUtil.IsOver24Hource returns false for the current time, the
                            // record time and 24; everyone else browses.
                            if (info.statuscode == 1) {
                                bundle.putString("type", "browse");
                            } else {
                                if (info.reportuser.equals(ConstantDefine._loginUserInfo.UID) &&
                                        !DateUtil.IsOver24Hource(DateUtil.GetCurrentTime(), info.time, 24)) {
                                    bundle.putString("type", "append");
                                } else {
                                    bundle.putString("type", "browse");
                                }
                            }
                            mIntent.putExtras(bundle);
                            // Request code 100 is treated like every other code by
                            // onActivityResult, so the list reloads when this screen returns.
                            startActivityForResult(mIntent, 100);
                        } else {
                            Toast.makeText(DeviceModifyListActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                ((RelativeLayout) layout.findViewById(R.id.frame_content)).setVisibility(View.VISIBLE);
            }

            return layout;
        }

        // 在加载数据时使用
        public void addNewData(List<DeviceModifyListActivity.ListInfo> newData) {
            // Appends to the backing list and redraws.
            mData.addAll(newData);
            notifyDataSetChanged();
        }

        /**
         * Removes only the first row whose id matches, so duplicate ids after it stay; when
         * nothing matches, the list is just redrawn.
         */
        public void removeItem(String itemid) {
            int nIndex = 0;
            int nTotal = mData.size();
            for (nIndex = 0; nIndex < nTotal; nIndex++) {
                DeviceModifyListActivity.ListInfo bin = mData.get(nIndex);
                if (bin.id.equals(itemid)) {
                    mData.remove(nIndex);
                    break;
                }
            }
            notifyDataSetChanged();

        }
    }

    //接口请求，get请求方式
    protected void GetInterfaceData(int operate, String url) {
        // Each request gets its own thread, and the reply is posted to mHandler tagged with the
        // given operate code.
        new Thread(new GetRestfulServiceThread(mHandler, operate, url)).start();
    }

    //接口请求，post请求方式
    protected void PostInterfaceData(int operate, String url, String postDate) {
        // POST variant, with replies routed to mHandler in the same way.
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, postDate)).start();
    }

    @Override
    public void onReflashData() {
        // A pull while a load is pending is dropped rather than queued.
        if (mIsLoading)
            return;

        mIsLoading = true;
        // Waits one second on the calling thread's looper, then drops the adapter so the reply
        // builds a fresh list, and requests the repair records again.
        final Handler reflashData = new Handler();
        reflashData.postDelayed(new Runnable() {
            public void run() {
                mListInfoAdapter = null;
                SearchData();
            }
        }, 1000);
    }

    /**
     * Nothing to do, because each list reply already carries every repair record.
     */
    @Override
    public void onAppendData() {

    }
}
