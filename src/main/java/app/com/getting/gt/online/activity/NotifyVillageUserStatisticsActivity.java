/*
 * Shows how many notification records for the logged-in user fall in a date range, split into
 * notified and not notified, with the current year up to today as the starting range. onCreate
 * builds the screen, shows the progress box and, one second later, calls GetInterfaceData, which
 * runs GetRestfulServiceThread on a new thread with mHandler. mHandler runs on the main looper,
 * reads the JSON rows in the reply and fills the three count views. The date icon opens a dialog
 * whose preset buttons fill its start and end buttons and then fire the OK button, which checks
 * the range, stores it in mStartDate and mEndDate and sends the same request again. The handler,
 * the OK button and the delayed request all use mLoadDataProgress, so it must exist before any
 * request goes out.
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

public class NotifyVillageUserStatisticsActivity extends AppCompatActivity {
    /**
     * Operation code passed with every request and compared with msg.what in mHandler to pick out
     * the list reply; the first load and every later query use the same value.
     */
    int mGetListOperate = 10;
    LoadDataProgress mLoadDataProgress = null;
    private Intent mIntent = null;
    /**
     * Start of the queried range. It starts as a full "yyyy-MM-dd HH:mm:ss" timestamp and holds
     * only the 10-character date after the OK button accepts a range; the dialog reads
     * substring(0, 10), which works for both forms.
     */
    String mStartDate = "";
    /**
     * End of the queried range, set in the same way as mStartDate: a timestamp ending at 23:59:59
     * at first, a bare date after a range is chosen.
     */
    String mEndDate = "";
    /**
     * Set by builder.show() each time the range dialog opens, so the OK handler can dismiss the
     * dialog that is currently open.
     */
    AlertDialog mSearchTimeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_notify_village_user_statistics);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        ((TextView)findViewById(R.id.textview_name)).setText(ConstantDefine._loginUserInfo.UName);

        // 默认查年度
        mStartDate = DateUtil.GetCurrentTime().substring(0, 4) + "-01-01 00:00:00";
        // Assumes GetCurrentTime begins with "yyyy-MM-dd". The first 4 characters give the year,
        // so the start becomes January 1 at midnight; the first 10 give today, so the end covers
        // all of today up to 23:59:59.
        mEndDate = DateUtil.GetCurrentTime().substring(0, 10) + " 23:59:59";

        Button button = (Button)findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ImageView imageView = (ImageView)findViewById(R.id.imageview_selectdate);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 选择开始结束日期，弹出提示
                AlertDialog.Builder builder = new AlertDialog.Builder(NotifyVillageUserStatisticsActivity.this);
                // The dialog view is inflated again on every tap, so its listeners are rebuilt and
                // its two date buttons always start from the range most recently accepted.
                final View dialogView = View.inflate(NotifyVillageUserStatisticsActivity.this, R.layout.dialog_statistics_time_select, null);

                // 默认显示时间
                ((Button)dialogView.findViewById(R.id.button_startdate)).setText(mStartDate.substring(0, 10));
                ((Button)dialogView.findViewById(R.id.button_enddate)).setText(mEndDate.substring(0, 10));

                ((Button)dialogView.findViewById(R.id.button_date1)).setOnClickListener(new View.OnClickListener() {
                    // Today preset: start and end are both today. callOnClick on the OK button
                    // then runs the same check and query as a manual tap, and the other presets
                    // end the same way.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date2)).setOnClickListener(new View.OnClickListener() {
                    // Yesterday preset: AddDay with -1 gives the same day for both ends.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -1).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date3)).setOnClickListener(new View.OnClickListener() {
                    // Preset for the day two days back, used as both start and end.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -2).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date4)).setOnClickListener(new View.OnClickListener() {
                    // Month-to-date preset: the "yyyy-MM" prefix plus "-01" gives the first of the
                    // current month, and the end is today.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 7) + "-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date5)).setOnClickListener(new View.OnClickListener() {
                    // Preset for the last 30 days: the start is 30 days before today and the end
                    // is today.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -30).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date6)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Previous-month preset: the year is parsed from positions 0–4 and the
                        // month from 5–7 of the shifted time, and GetMonthLastDay supplies the day
                        // that closes that month.
                        String lastMonth = DateUtil.AddMonth(DateUtil.GetCurrentTime(), -1);
                        int lastDay = DateUtil.GetMonthLastDay(Integer.valueOf(lastMonth.substring(0, 4)), Integer.valueOf(lastMonth.substring(5, 7)));
                        String strLastDay = String.valueOf(lastDay);
                        // Zero-padding keeps the end date at a fixed "yyyy-MM-dd" width, which the
                        // date pickers need because they parse the button text by fixed substring
                        // positions.
                        if (lastDay < 10) {
                            strLastDay = "0" + strLastDay;
                        }

                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(lastMonth.substring(0, 7) + "-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(lastMonth.substring(0, 7) + "-" + strLastDay);
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date7)).setOnClickListener(new View.OnClickListener() {
                    // Year-to-date preset: January 1 of the current year to today, the same range
                    // as the screen's first load.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.GetCurrentTime().substring(0, 4) + "-01-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date8)).setOnClickListener(new View.OnClickListener() {
                    // Preset for the last 183 days, ending today.
                    @Override
                    public void onClick(View view) {
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(DateUtil.AddDay(DateUtil.GetCurrentTime(), -183).substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(DateUtil.GetCurrentTime().substring(0, 10));
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_date9)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Previous-year preset: the first four characters of the shifted time give
                        // the year, and the range runs from its January 1 to its December 31.
                        String lastYear = DateUtil.AddYear(DateUtil.GetCurrentTime(), -1);
                        ((Button)dialogView.findViewById(R.id.button_startdate)).setText(lastYear.substring(0, 4) + "-01-01");
                        ((Button)dialogView.findViewById(R.id.button_enddate)).setText(lastYear.substring(0, 4) + "-12-31");
                        ((Button)dialogView.findViewById(R.id.button_dateok)).callOnClick();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_dateok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Button texts are bare "yyyy-MM-dd" strings, whether set by a preset
                            // or by a picker.
                            String startDate = ((Button)dialogView.findViewById(R.id.button_startdate)).getText().toString();
                            String endDate = ((Button)dialogView.findViewById(R.id.button_enddate)).getText().toString();
                            // Adding 00:00:00 to the start and 23:59:59 to the end makes the
                            // comparison cover whole days. When CompareDate returns true, a toast
                            // is shown and the method returns, so the dialog stays open and the
                            // stored range is unchanged.
                            if (DateUtil.CompareDate(startDate + " 00:00:00", endDate + " 23:59:59")) {
                                Toast.makeText(NotifyVillageUserStatisticsActivity.this, "开始日期不能大于或等于结束日期", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // The range is stored without a time part, so every query after the
                            // first sends bare dates.
                            mStartDate = startDate;
                            mEndDate = endDate;
                            // The dialog is dismissed before the request starts, so a failure in
                            // the request step leaves it closed.
                            mSearchTimeDialog.dismiss();
                            mLoadDataProgress.showProgress();
                            // Same format call and arguments as the first load in onCreate; only
                            // the two range values differ.
                            GetInterfaceData(mGetListOperate,
                                    String.format(ConstantDefine.GETNOTIFYRECORDINFOLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", ConstantDefine._loginUserInfo.UID, "all", mStartDate, mEndDate, "1", "99999"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Closes the progress box if anything in the try block throws after
                            // showProgress, so the screen is not left blocked.
                            mLoadDataProgress.closeProgress();
                        }
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_startdate)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Builds "yyyy-MM-dd" from the picker's values. The month from the picker
                        // is 0-based, so one is added, and month and day are zero-padded; for
                        // example, month 0 and day 5 give "-01-05".
                        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int day)
                            {
                                // 赋值给TextView或别的
                                String str = "";
                                str += String.valueOf(year) + "-";
                                if (month + 1 < 10) {
                                    str += "0" + String.valueOf(month + 1) + "-";
                                } else {
                                    str += String.valueOf(month + 1) + "-";
                                }
                                if (day < 10) {
                                    str += "0" + String.valueOf(day);
                                } else {
                                    str += String.valueOf(day);
                                }

                                ((Button)dialogView.findViewById(R.id.button_startdate)).setText(str);
                            }
                        };
                        // 初始日期
                        String strDate = ((Button)dialogView.findViewById(R.id.button_startdate)).getText().toString();
                        // 月份是从0开始的
                        DatePickerDialog dateDialog = new DatePickerDialog(NotifyVillageUserStatisticsActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, onDateSetListener,
                                Integer.valueOf(strDate.substring(0, 4)), Integer.valueOf(strDate.substring(5, 7)) - 1, Integer.valueOf(strDate.substring(8, 10)));
                        // The picker opens at the button's current date. Its text is parsed at
                        // fixed positions 0–4, 5–7 and 8–10, so it must be exactly "yyyy-MM-dd",
                        // and one is subtracted from the month to make it 0-based again.
                        dateDialog.show();
                    }
                });
                ((Button)dialogView.findViewById(R.id.button_enddate)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same as the start-date picker, except that the result is written to the
                        // end-date button.
                        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker datePicker, int year, int month, int day)
                            {
                                // 赋值给TextView或别的
                                String str = "";
                                str += String.valueOf(year) + "-";
                                if (month + 1 < 10) {
                                    str += "0" + String.valueOf(month + 1) + "-";
                                } else {
                                    str += String.valueOf(month + 1) + "-";
                                }
                                if (day < 10) {
                                    str += "0" + String.valueOf(day);
                                } else {
                                    str += String.valueOf(day);
                                }

                                ((Button)dialogView.findViewById(R.id.button_enddate)).setText(str);
                            }
                        };
                        // 初始日期
                        String strDate = ((Button)dialogView.findViewById(R.id.button_enddate)).getText().toString();
                        // 月份是从0开始的
                        DatePickerDialog dateDialog = new DatePickerDialog(NotifyVillageUserStatisticsActivity.this, android.app.AlertDialog.THEME_HOLO_LIGHT, onDateSetListener,
                                Integer.valueOf(strDate.substring(0, 4)), Integer.valueOf(strDate.substring(5, 7)) - 1, Integer.valueOf(strDate.substring(8, 10)));
                        // Opens the end-date picker at the date currently on the end button.
                        dateDialog.show();
                    }
                });

                builder.setView(dialogView);
                // show() both displays the dialog and returns it; it is kept in mSearchTimeDialog
                // so the OK handler can dismiss it.
                mSearchTimeDialog = builder.show();
            }
        });

        // 进度框
        mLoadDataProgress = new LoadDataProgress(this, this);
        // The progress box is shown now and closed by mHandler once the delayed request replies.
        mLoadDataProgress.showProgress();
        // This Handler is created on the main thread inside onCreate. The request is sent one
        // second later and uses whatever range mStartDate and mEndDate hold at that moment.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 加载数据请求
                GetInterfaceData(mGetListOperate,
                        String.format(ConstantDefine.GETNOTIFYRECORDINFOLIST_FUNC_URL, CommonFunction.EncryptLoginID(), "", "", ConstantDefine._loginUserInfo.UID, "all", mStartDate, mEndDate, "1", "99999"));
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mIntent = null;
    }

    // 请求接口数据
    protected void GetInterfaceData(int operate, String url) {
        // Every call starts a new thread. mHandler reads each reply's operation from msg.what, its
        // status from arg1 (negative means failure) and its text or JSON from obj.
        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, operate, url));
        thread.start();
    }

    /**
     * Runs on the main looper, so the count views can be updated directly. A negative arg1 with
     * any what except 102 closes the progress box and shows obj as a toast. A reply with what 102
     * and a negative arg1 falls to the else branch, where it is ignored because only
     * mGetListOperate is handled there.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper()){
        public void handleMessage(Message msg){
            //用于接收Android的多线程
            if(msg.arg1 < 0 && msg.what != 102){
                // 关闭进度框
                if (mLoadDataProgress.isShow()) {
                    mLoadDataProgress.closeProgress();
                }
                //显示异常信息
                Toast.makeText(NotifyVillageUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
            else{
                //没有异常发生
                if(mGetListOperate == msg.what){
                    try {
                        if (msg.arg1 >= 0) {
                            // 统计已通知和未通知数量
                            JSONObject orderJsonObj = new JSONObject(msg.obj.toString());
                            // The rows arrive as a string under "NotifyRecordInfoRows", which is
                            // parsed again as a JSON array.
                            JSONArray orderArray = new JSONArray(orderJsonObj.getString("NotifyRecordInfoRows"));
                            int nYesNotifyCnt = 0;
                            int nNoNotifyCnt = 0;
                            for (int i = 0; i < orderArray.length(); i++) {
                                JSONObject orderObj = orderArray.getJSONObject(i);
                                // Only an AlreadyNotify value of exactly "已通知" counts as notified;
                                // any other text counts as not notified, so the total always
                                // equals the number of rows.
                                if (orderObj.getString("AlreadyNotify").equals("已通知")) {
                                    nYesNotifyCnt++;
                                } else {
                                    nNoNotifyCnt++;
                                }
                            }
                            ((TextView)findViewById(R.id.textview_totalcount)).setText(String.valueOf(nYesNotifyCnt + nNoNotifyCnt));
                            ((TextView)findViewById(R.id.textview_nonotifycount)).setText(String.valueOf(nNoNotifyCnt));
                            ((TextView)findViewById(R.id.textview_alreadynotifycount)).setText(String.valueOf(nYesNotifyCnt));
                        } else {
                            Toast.makeText(NotifyVillageUserStatisticsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If parsing fails, the three count views keep whatever values they showed
                        // before.
                        Toast.makeText(NotifyVillageUserStatisticsActivity.this, "统计数据解析失败", Toast.LENGTH_LONG).show();
                    }

                    // Runs after both success and parse failure. A new thread waits one second and
                    // then closes the progress box if it is still showing.
                    new Thread(new Runnable() {
                        public void run() {
                            // 延时关闭进度框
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
}
