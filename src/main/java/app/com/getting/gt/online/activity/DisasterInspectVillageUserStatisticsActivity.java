/*
 * Shows the logged-in user's inspection-record statistics for a date range. On start it shows the
 * user's name, sets the range from the first day of the current year to the end of today, and
 * after a 1000 ms delay requests the record list through GetInterfaceData. A date dialog lets the
 * user pick a range by hand or with preset buttons; each preset fills the two date buttons and
 * then fires the confirm button, which checks the range, stores it in mStartDate and mEndDate and
 * sends the same request again. GetInterfaceData runs GetRestfulServiceThread on a new thread and
 * hands it mHandler. mHandler is bound to the main looper; it sorts the returned rows into
 * pending, done and expired counts and writes them, with their total, to four text views.
 */
package app.com.getting.gt.online.activity;

import android.app.DatePickerDialog;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.DateUtil;

import org.json.JSONArray;
import org.json.JSONObject;

//巡检记录统计
public class DisasterInspectVillageUserStatisticsActivity extends AppCompatActivity {

    /**
     * Holds the dialog from the last tap on the date icon; the confirm listener dismisses it, and
     * because presets can only be tapped after builder.show() has assigned it, the field is set
     * whenever confirm runs.
     */
    AlertDialog mSearchTimeDialog;

    /**
     * Operation code passed to GetInterfaceData for the record list; mHandler counts a reply only
     * when msg.what equals this value, so both request sites and the handler depend on it.
     */
    int mGetListOperate = 10;

    /**
     * Created near the end of onCreate, after the listeners are set but before any request can
     * start; shown before each list request and closed by mHandler, or by the confirm listener's
     * catch block.
     */
    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;

    /**
     * Range bounds sent in the list request. The onCreate defaults carry a time of day, but after
     * confirm both hold only the ten-character date taken from the dialog buttons; the dialog
     * reads them with substring(0,10), which works for both forms.
     */
    String mStartDate = "";         //开始日期
    String mEndDate = "";           //结束日期


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_disaster_inspect_village_user_statistics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // setStatusBarColor exists only from API 21, hence the guard; the color takes effect only
        // while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            //设置系统栏可见，必要时将该行注释掉
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        TextView textview_name = (TextView) findViewById(R.id.textview_name);
        // Reads the shared login info, so ConstantDefine._loginUserInfo must be filled before this
        // activity starts, or this line throws a NullPointerException.
        textview_name.setText(ConstantDefine._loginUserInfo.UName);

        //默认查询本年
        mStartDate = DateUtil.GetCurrentTime().substring(0,4) + "-01-01 00:00:00";
        // Both defaults are cut from DateUtil.GetCurrentTime() and assume its text begins with
        // yyyy-MM-dd: the first four characters give the year for the start, and the first ten
        // give today's date for the end.
        mEndDate = DateUtil.GetCurrentTime().substring(0,10) + " 23:59:59";

        //关闭
        Button button_close = (Button) findViewById(R.id.button_close);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView imageview_selectdate = (ImageView) findViewById(R.id.imageview_selectdate);
        imageview_selectdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog view is inflated on each tap, so the date buttons always start from
                // the last confirmed mStartDate and mEndDate, not from picks that were never
                // confirmed.
                AlertDialog.Builder builder = new AlertDialog.Builder(DisasterInspectVillageUserStatisticsActivity.this);
                // 获取布局
                final View dialogview = View.inflate(DisasterInspectVillageUserStatisticsActivity.this,
                        R.layout.dialog_statistics_time_select,null);
                // 获取自定义Dialog布局中的控件
                Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                button_startdate.setText(mStartDate.substring(0,10));
                Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                button_enddate.setText(mEndDate.substring(0,10));
                //今天
                Button button_date1 = (Button) dialogview.findViewById(R.id.button_date1);
                button_date1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // Start and end are the same day; confirm appends 00:00:00 and 23:59:59
                        // before comparing, so a single day still forms a full-day range.
                        button_startdate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        // Each preset writes both dates as yyyy-MM-dd into the dialog buttons and
                        // then runs the confirm listener through callOnClick, so every preset goes
                        // through the same checks, storing and request as a manual confirm.
                        button_dateok.callOnClick();
                    }
                });
                //昨天
                Button button_date2 = (Button) dialogview.findViewById(R.id.button_date2);
                button_date2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // AddDay shifts the current time back one day, and only its date part is
                        // kept, so both ends fall on yesterday.
                        button_startdate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-1).substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //前天
                Button button_date3 = (Button) dialogview.findViewById(R.id.button_date3);
                button_date3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // The same as yesterday, but two days back.
                        button_startdate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-2).substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //本月
                Button button_date4 = (Button) dialogview.findViewById(R.id.button_date4);
                button_date4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // Start is the first of the current month, built from the year-month
                        // prefix; end is today.
                        button_startdate.setText(DateUtil.GetCurrentTime().substring(0,7) + "-01");
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //最近30天
                Button button_date5 = (Button) dialogview.findViewById(R.id.button_date5);
                button_date5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // Goes back a fixed 30 days from today; end is today.
                        button_startdate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-30).substring(0,10));
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //上月
                Button button_date6 = (Button) dialogview.findViewById(R.id.button_date6);
                button_date6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String temp_date = DateUtil.AddMonth(DateUtil.GetCurrentTime(),-1);
                        // AddMonth(-1) gives a time in the previous month; its year (characters
                        // 0-4) and month (characters 5-7) go to GetMonthLastDay to find that
                        // month's last day.
                        int intmonth = DateUtil.GetMonthLastDay(Integer.valueOf(temp_date.substring(0,4)),Integer.valueOf(temp_date.substring(5,7)));
                        String strmonth = String.valueOf(intmonth);
                        // Pads the day to two digits so the end date stays yyyy-MM-dd: a result of
                        // 30 stays "30", while 9 would become "09".
                        if(intmonth < 10) strmonth = "0" + strmonth;
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        button_startdate.setText(temp_date.substring(0,7) + "-01");
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(temp_date.substring(0,7) + "-" + strmonth);
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //本年
                Button button_date7 = (Button) dialogview.findViewById(R.id.button_date7);
                button_date7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // Start is January 1 of the current year, the same as the onCreate
                        // default; end is today.
                        button_startdate.setText(DateUtil.GetCurrentTime().substring(0,4) + "-01-01");
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //前六个月
                Button button_date8 = (Button) dialogview.findViewById(R.id.button_date8);
                button_date8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        // Steps back a fixed 183 days, not by calendar months, so the start need
                        // not fall on a month boundary.
                        button_startdate.setText(DateUtil.AddDay(DateUtil.GetCurrentTime(),-183).substring(0,10));
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(DateUtil.GetCurrentTime().substring(0,10));
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //去年
                Button button_date9 = (Button) dialogview.findViewById(R.id.button_date9);
                button_date9.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // AddYear(-1) only supplies last year's number; the start and end are
                        // fixed to -01-01 and -12-31 of that year.
                        String temp_date = DateUtil.AddYear(DateUtil.GetCurrentTime(),-1);
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        button_startdate.setText(temp_date.substring(0,4) + "-01-01");
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        button_enddate.setText(temp_date.substring(0,4) + "-12-31");
                        Button button_dateok = (Button) dialogview.findViewById(R.id.button_dateok);
                        button_dateok.callOnClick();
                    }
                });
                //确定
                Button button_dateok = (Button)dialogview.findViewById(R.id.button_dateok);
                button_dateok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                            String strbegintime = button_startdate.getText().toString();
                            Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                            String strendtime = button_enddate.getText().toString();
                            // Both button texts are widened to the first and last second of their
                            // days before DateUtil.CompareDate. When it returns true, the toast
                            // rejects the range and the listener returns at once, so the dialog
                            // stays open and mStartDate and mEndDate keep their old values.
                            if(DateUtil.CompareDate(strbegintime + " 00:00:00",strendtime + " 23:59:59")){
                                Toast.makeText(DisasterInspectVillageUserStatisticsActivity.this, "开始日期不能大于或等于结束日期",Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Only the date strings are stored, with no time of day, and they go
                            // into the request below exactly as stored.
                            mStartDate = strbegintime;
                            mEndDate = strendtime;
                            mSearchTimeDialog.dismiss();
                            mLoadDataProgress.showProgress();
                            // Uses the same format arguments as the initial load in onCreate, only
                            // with the new range; mHandler counts the reply because it arrives
                            // under mGetListOperate.
                            GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL,
                                    CommonFunction.EncryptLoginID(), "", "", ConstantDefine._loginUserInfo.UID, "" ,mStartDate, mEndDate, "1","99999"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception in this listener is printed and the progress is
                            // closed, so the indicator does not stay up; if the exception came
                            // before dismiss, the dialog stays open.
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });
                //开始时间选择
                button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                button_startdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog.OnDateSetListener DatePickerListener = new DatePickerDialog.OnDateSetListener() {
                            //android.app.DatePickerDialog.OnDateSetListener
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                // DatePickerDialog reports a zero-based month (January is 0),
                                // hence month + 1; the test month < 9 pads single-digit results,
                                // so month 8 gives "09" and month 9 gives "10".
                                String strdate = String.valueOf(year) + "-";
                                if (month < 9)
                                    strdate += "0" + String.valueOf(month + 1) + "-";
                                else
                                    strdate += String.valueOf(month + 1) + "-";
                                // Days below 10 get a leading zero, for example 5 becomes "05", so
                                // the text stays yyyy-MM-dd as the substring calls in this dialog
                                // expect.
                                if (dayOfMonth < 10)
                                    strdate += "0" + String.valueOf(dayOfMonth);
                                else
                                    strdate += String.valueOf(dayOfMonth);
                                Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                                button_startdate.setText(strdate);
                            }
                        };
                        // The picker opens on the date shown on the button, parsed from positions
                        // 0-4, 5-7 and 8-10, with the month reduced by 1 to match the picker's
                        // zero-based month; text not in yyyy-MM-dd form makes Integer.valueOf
                        // throw.
                        Button button_startdate = (Button) dialogview.findViewById(R.id.button_startdate);
                        String strdate = button_startdate.getText().toString();
                        new DatePickerDialog(DisasterInspectVillageUserStatisticsActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, DatePickerListener,
                                Integer.valueOf(strdate.substring(0, 4)).intValue(), Integer.valueOf(strdate.substring(5, 7)).intValue() - 1,
                                Integer.valueOf(strdate.substring(8, 10)).intValue()).show();

                    }
                });
                //结束时间选择
                button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                button_enddate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        DatePickerDialog.OnDateSetListener DatePickerListener = new DatePickerDialog.OnDateSetListener() {
                            //android.app.DatePickerDialog.OnDateSetListener
                            public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
                                // Builds the end date the same way as the start picker: month + 1
                                // padded to two digits, then the day padded below 10.
                                String strdate = String.valueOf(year) + "-";
                                if (month < 9)
                                    strdate += "0" + String.valueOf(month + 1) + "-";
                                else
                                    strdate += String.valueOf(month + 1) + "-";
                                if (dayOfMonth < 10)
                                    strdate += "0" + String.valueOf(dayOfMonth);
                                else
                                    strdate += String.valueOf(dayOfMonth);
                                Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                                button_enddate.setText(strdate);
                            }
                        };
                        // The end picker opens on the button's current date, parsed by the same
                        // fixed positions as the start picker.
                        Button button_enddate = (Button) dialogview.findViewById(R.id.button_enddate);
                        String strdate = button_enddate.getText().toString();
                        new DatePickerDialog(DisasterInspectVillageUserStatisticsActivity.this, DatePickerDialog.THEME_HOLO_LIGHT, DatePickerListener,
                                Integer.valueOf(strdate.substring(0, 4)).intValue(), Integer.valueOf(strdate.substring(5, 7)).intValue() - 1,
                                Integer.valueOf(strdate.substring(8, 10)).intValue()).show();

                    }
                });
                // 将自定义的布局文件设置给dialog
                builder.setView(dialogview);
                // builder.show() creates and shows the dialog and returns it; keeping the result
                // lets confirm dismiss this exact instance.
                mSearchTimeDialog = builder.show();
            }
        });

        //初始化进度条
        mLoadDataProgress = new LoadDataProgress(DisasterInspectVillageUserStatisticsActivity.this, this);
        // The progress is shown before the delayed first request and closed by mHandler once a
        // reply or an error message arrives.
        mLoadDataProgress.showProgress();
        // Created on the UI thread in onCreate, this Handler uses the main looper, so the Runnable
        // runs on the UI thread after 1000 ms and reads mStartDate and mEndDate as they are then,
        // not as they were when it was posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //装载巡检记录
                GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETDISASTERINSPECTRECORDLIST_FUNC_URL,
                        CommonFunction.EncryptLoginID(), "", "", ConstantDefine._loginUserInfo.UID, "", mStartDate, mEndDate, "1","99999"));
            }
        },1000);

    }

    /**
     * Does not call super and only clears mIntent, so results from any request code are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        mIntent = null;
    }

    //连接网络数据获取处理，后台自动加载后台数据
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg)
        {
            // A negative arg1 counts as failure: the progress closes and msg.obj is shown as a
            // toast. The one exception is what 102, which falls through to the operate check;
            // because 102 differs from mGetListOperate, that message gets no further handling.
            if(msg.arg1 < 0 && msg.what != 102) {
                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                Toast.makeText(DisasterInspectVillageUserStatisticsActivity.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
                return;
            }

            //消息太多，根据不同类型判断出处理方式，得到一个不错的消息呈现方式
            if(mGetListOperate == msg.what){
                // A parse error or a missing key leaves the text views with their previous values;
                // the delayed progress close below still runs.
                try {
                    if(msg.arg1 >= 0) {

                        JSONObject jsonobject = new JSONObject(msg.obj.toString());

                        // Counters for the three states shown; they start at zero for each reply,
                        // so an empty row array shows 0 everywhere.
                        int nnoinspectcount = 0;    //待巡检数量
                        int nalreadyinspectcount = 0;    //已完成数量
                        int noutime = 0;     //已过期数量

                        // The record rows are read from the InspectRecordInfoRows key of the reply
                        // object.
                        JSONArray jsonarraylist = new JSONArray(jsonobject.getString("InspectRecordInfoRows"));

                        for (int i = 0; i < jsonarraylist.length(); i++) {
                            JSONObject listitem = jsonarraylist.getJSONObject(i);
                            // The first matching test wins: "已巡检" counts as done and "已过期" as
                            // expired; otherwise a row counts as pending only when AlreadySign is
                            // "已指派" and AlreadyInspect is "待巡检". Rows that match none are not
                            // counted, and a missing key makes getString throw, which ends the
                            // loop.
                            if(listitem.getString("AlreadyInspect").equals("已巡检")){
                                nalreadyinspectcount += 1;
                            }
                            else if(listitem.getString("AlreadyInspect").equals("已过期")){
                                noutime += 1;
                            }
                            else if(listitem.getString("AlreadySign").equals("已指派") && listitem.getString("AlreadyInspect").equals("待巡检")){
                                nnoinspectcount += 1;
                            }
                        }

                        TextView textview_totalcount = (TextView) findViewById(R.id.textview_totalcount);
                        // The total is the sum of the three counters, not the array length. For
                        // example, 5 rows with 2 done, 1 expired, 1 assigned pending and 1
                        // unassigned pending show a total of 4.
                        textview_totalcount.setText(String.valueOf(nnoinspectcount + nalreadyinspectcount + noutime));

                        TextView  textview_noinspectcount = (TextView) findViewById(R.id.textview_noinspectcount);
                        textview_noinspectcount.setText(String.valueOf(nnoinspectcount));

                        TextView  textview_alreadyinspectcount = (TextView) findViewById(R.id.textview_alreadyinspectcount);
                        textview_alreadyinspectcount.setText(String.valueOf(nalreadyinspectcount));

                        TextView  textview_outtimecount = (TextView) findViewById(R.id.textview_outtimecount);

                        textview_outtimecount.setText(String.valueOf(noutime));

                    }else {   //查询数据错误
                        Toast.makeText(DisasterInspectVillageUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                } catch(Exception e)
                {
                    e.printStackTrace();
                }
                //延时关闭进度条
                new Thread(new Runnable(){
                    // The wait runs on a new thread so the main-looper handler returns at once;
                    // after 1000 ms the progress is closed if it is still shown, whether or not
                    // parsing succeeded.
                    @Override
                    public void run()
                    {
                        try {
                            Thread.sleep(1000);
                            if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

        }
    };


    /////////////////////后台线程处理
    protected void GetInterfaceData(int operate, String strurl) {
        // Each call starts its own thread and nothing orders the calls, so repeated confirms each
        // send a request, and their replies update the views in the order they reach mHandler.
        new Thread(new GetRestfulServiceThread(mHandler, operate, strurl)).start();
    }

}
