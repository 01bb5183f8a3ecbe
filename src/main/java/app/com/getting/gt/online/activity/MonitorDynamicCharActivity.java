/*
 * Shows one monitoring device's data for the last 30 days as a chart in a WebView, and lets the
 * user send a warning SMS to people linked to that device. onCreate reads the device from the
 * Intent extras, wires the views and starts two GET requests on worker threads. Each reply comes
 * back to mHandler on the main looper, and msg.what picks the branch that handles it. The chart
 * branch packs the JSON into one delimited string and loads a local HTML page with it. The
 * people-list branch builds mUserAdapter, which the SMS panel needs before it can open; the
 * visibility of mLayoutSend decides how closing behaves.
 */
package app.com.getting.gt.online.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.app.PostRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.AppFunction;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.UserRight;
import app.com.getting.gt.online.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测动态曲线显示
 */
public class MonitorDynamicCharActivity  extends AppCompatActivity {

    /**
     * These operation codes go to the service threads together with mHandler and come back as
     * msg.what, so handleMessage can route each reply; they must stay distinct.
     */
    private final  int mGetListOperate=10 ;      //获取数据接口调用关联号
    private final  int mSendSMSOperate=20 ;      //发送预警短信接口调用关联号
    private final  int mGetMonitorUserListOperate=30 ;      //监测预警短信人员列表调用关联号

    /**
     * Filled only when the people-list reply is parsed; until then the adapter below stays null
     * and the SMS panel refuses to open.
     */
    ListView mUserList ;                         //用户列表控件
    UserListInfoAdapter mUserAdapter;            //用户信息列表适配器

    /**
     * 用户信息实体
     */
    public class UserListInfo{
        public String name = "";
        public boolean select = false ;        //是否选中
        public String realpost = "";           //项目职务
        public String mobile = "";       //联系电话
    }

    private Intent mIntent = null;
    /**
     * Created with this activity and dropped in onDestroy.
     */
    AppFunction mAppFunction = new AppFunction(this);
    /**
     * Shown in onCreate before the requests start, and closed by the handler on failure, after an
     * SMS reply, or 3 seconds after each GET reply.
     */
    LoadDataProgress mLoadDataProgress;

    /**
     * The chart panel and the SMS panel are always set to opposite states: one VISIBLE, the other
     * INVISIBLE.
     */
    RelativeLayout mLayoutList ;              //动态曲线列表操作控件
    RelativeLayout mLayoutSend ;              //动态曲线短信发送控件
    TextView mTextViewSms;                    //短信提醒控件
    ImageView mImageViewSms;                  //短信提醒图标控件
    WebView mWebView;
    EditText mSMSContent;                    //编辑短信内容控件
    Button mSendNow;
    Button mSendCancel;

    /**
     * These three come from the "id", "name" and "type" Intent extras; the id goes into both
     * request URLs, and the type picks the SMS template and the value rounding.
     */
    private String mDeviceID = "";           //设备ID
    private String mDeviceName = "";        //设备名称
    private int mDeviceTypeID = 0 ;         //设备类型ID


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_monitor_dynamic_char);
        // Status bar colouring uses APIs that exist only from API 21 on, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mWebView = (WebView) findViewById(R.id.webview_char);
        mTextViewSms = (TextView)findViewById(R.id.textview_sms);
        mImageViewSms = (ImageView)findViewById(R.id.imageview_sms);
        mLayoutList =(RelativeLayout) findViewById(R.id.frame_chart);
        mLayoutSend =(RelativeLayout) findViewById(R.id.frame_sms);
        mSendNow = (Button)findViewById(R.id.button_send);
        mSendCancel = (Button)findViewById(R.id.button_cancel);
        mSMSContent = (EditText)findViewById(R.id.edittext_smscontent) ;
        mUserList =(ListView) findViewById(R.id.listview_userlist);
        mLoadDataProgress = new LoadDataProgress(this,this);
        mLoadDataProgress.showProgress();

        Intent e = this.getIntent();
        mDeviceID = e.getStringExtra("id");
        mDeviceName = e.getStringExtra("name");
        // The "type" extra must be a decimal integer string; Integer.valueOf throws
        // NumberFormatException for null or non-numeric text, which would abort onCreate.
        mDeviceTypeID = Integer.valueOf(e.getStringExtra("type"));
        String stationName = e.getStringExtra("stationname") ;
        ((TextView)findViewById(R.id.textview_title)).setText(new StringBuilder("监测动态：").append(stationName ).toString());


        // The chart is a local HTML page that runs scripts, so JavaScript and DOM storage must be
        // on.
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = mWebView.getSettings();
        // Fixing text zoom at 100 keeps the chart's text from scaling with the system font size
        // setting.
        webSettings.setTextZoom(100);
        //不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //允许混合内容
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Setting any WebViewClient makes the WebView load URLs itself instead of handing them to
        // an external browser; the page-finished hook does nothing.
        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
            }
        });

        // 设置WebView长按无反应
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no text selection or context menu
                // appears on the chart.
                return true;
            }
        });

        Button closeWeb = (Button)findViewById(R.id.button_close);
        closeWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through CloseActivity so that unsent SMS text prompts for confirmation.
                CloseActivity();
            }
        });

        mTextViewSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the SMS panel is already open, the text and selections are left as they are.
                if(mLayoutSend.getVisibility()== View.VISIBLE){
                    return;
                }
                String SMSText = "";
                // Device types 1 to 11 each get a fixed warning template; any other type leaves
                // the text empty, and the send button rejects it until the user types something.
                switch (mDeviceTypeID){
                    case 1:
                        SMSText = "GPS监测到位移变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 2:
                        SMSText = "倾斜仪监测到累积倾斜大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 3:
                        SMSText = "渗压计监测到水温水压变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 4:
                        SMSText = "雨量计监测到降雨量大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 5:
                        SMSText = "水位计监测到水位变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 6:
                        SMSText = "含水率计监测到含水量变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 7:
                        SMSText = "激光物位计监测到位移变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 8:
                        SMSText = "雷达物位计监测到泥位值变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 9:
                        SMSText = "次声传感器监测到泥石流次声波的声压值，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 10:
                        SMSText = "土壤湿度计监测到土壤湿度变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    case 11:
                        SMSText = "土壤温度计监测到土壤温度变化大，请您注意观察【监测站】的实际情况，及时做出应对措施。" ;
                        break;
                    default:
                        break;
                }

                mSMSContent.setText(SMSText);
                // The people list has not arrived or failed to parse, so the panel is not opened.
                if (mUserAdapter == null) {
                    return;
                }
                // Every opening clears earlier selections, so each batch starts with no
                // recipients.
                for (int i = 0; i < mUserAdapter.getCount(); i++) {
                    ((UserListInfo)mUserAdapter.getItem(i)).select = false;;
                }
                mUserAdapter.notifyDataSetChanged();

                mLayoutSend.setVisibility(View.VISIBLE);
                mLayoutList.setVisibility(View.INVISIBLE);
            }
        });


        mImageViewSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon does the same as the text label.
                mTextViewSms.callOnClick();
            }
        });

        mUserList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Item ids equal positions, because getItemId returns its index, so l is used as
                // the list index below; a negative id is not an adapter row.
                if (l < 0) {
                    return;
                }
                try{
                    // Toggles the row's selection and redraws, so getView swaps the tick icon.
                    UserListInfo selectmodel =  ( UserListInfo)(mUserAdapter.getItem((int)l));
                    selectmodel.select = !selectmodel.select;
                    mUserAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        mSendNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Content is trimmed, so whitespace-only text counts as empty.
                String content = mSMSContent.getText().toString().trim();
                if(content.length()<1){
                    Toast.makeText(MonitorDynamicCharActivity.this, "请输入短信内容", Toast.LENGTH_LONG).show();
                    mSMSContent.setFocusable(true);
                    return;
                }

                //短信接收者列表循环
                String phonearray = "";
                // Joins the mobiles of all selected rows with ';'. For example, selected mobiles A
                // and B give "A;B;", and the trailing ';' is cut below to "A;B".
                int sendcnt = 0;
                for (int i = 0; i < mUserAdapter.getCount(); i++) {
                    UserListInfo selectmodel =  ( UserListInfo)(mUserAdapter.getItem(i));
                    if(selectmodel.select)
                    {
                        sendcnt++;
                        phonearray = phonearray + selectmodel.mobile + ";";;
                    }
                }

                if(sendcnt < 1){
                    Toast.makeText(MonitorDynamicCharActivity.this, "请选择发送对象", Toast.LENGTH_LONG).show();
                    return;
                }
                // Safe because sendcnt of at least 1 means at least one ';' was appended.
                final String PhoneArray = phonearray.substring(0,phonearray.length() - 1);

                AlertDialog.Builder builder = new AlertDialog.Builder(MonitorDynamicCharActivity.this);
                builder.setIcon(R.drawable.systempic);
                // The title shows the recipient count, for example 2 gives "短信发送【2人】".
                builder.setTitle("短信发送【"+String.valueOf(sendcnt)+"人】");
                builder.setMessage("确定要发送本批预警短信吗？");
                builder.setPositiveButton("发送",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                mLoadDataProgress.setmDisplayText("正在发送短信，请稍候");
                                mLoadDataProgress.showProgress();
                                // A thread waits 2000 ms and then starts the POST thread. The form
                                // body carries the encrypted login id, the phone list and the
                                // content, and the reply arrives as mSendSMSOperate.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        try{
                                            Thread.sleep(2000);
                                            PostInterfaceData(mSendSMSOperate,
                                                    ConstantDefine.SENDMONITORSMS_FUNC_URL,
                                                    String.format("id=%s&codecoll=%s&msg=%s",
                                                            CommonFunction.EncryptLoginID(),
                                                            PhoneArray,
                                                            content));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface paramDialogInterface,
                                    int paramInt) {
                            }
                        });
                // Cancelling the dialog does nothing, so the panel and the selections stay as they
                // were.
                builder.show();

            }
        });

        // The text is not cleared here; the next opening of the panel overwrites it with the
        // template anyway.
        mSendCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayoutSend.setVisibility(View.INVISIBLE);
                mLayoutList.setVisibility(View.VISIBLE);
            }
        });


        // 异步获取近30天的监测数据
        GetInterfaceData(mGetListOperate,
                String.format(ConstantDefine.GETMONITORDATAINFO_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mDeviceID,
                        "0",
                        DateUtil.AddDay(DateUtil.GetCurrentTime(), -30),
                        DateUtil.GetCurrentTime(),
                        "30"));

        // Both GETs run at the same time and their replies can arrive in either order. Each reply
        // schedules its own progress close, so the spinner may close 3 seconds after the first
        // reply.
        GetInterfaceData(mGetMonitorUserListOperate,
                String.format(ConstantDefine.GETMONITORSMSPEOPLELIST_FUNC_URL,
                        CommonFunction.EncryptLoginID(),
                        mDeviceID));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the helper's reference to this activity when the activity is destroyed.
        mAppFunction = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The only effect is clearing mIntent; results are otherwise ignored.
        mIntent = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so only CloseActivity decides whether the activity
        // finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CloseActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 关闭窗口
     */
    private void CloseActivity(){
        // It asks for confirmation only when the SMS panel is open and holds non-blank text. An
        // open panel with blank text, or the chart panel, finishes at once.
        if(mLayoutSend.getVisibility()== View.VISIBLE) {
            if (mSMSContent.getText().toString().trim().length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MonitorDynamicCharActivity.this);
                builder.setIcon(R.drawable.systempic);
                builder.setTitle("确定放弃本次短信预警发送操作吗？");
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                // Confirming discards the typed SMS and closes the activity.
                                finish();
                            }
                        });
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface paramDialogInterface,
                                    int paramInt) {
                            }
                        });
                builder.show();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    /**
     * 异步请求GET型接口数据
     */
    protected void GetInterfaceData(int operate, String url) {
        //创建线程
        GetRestfulServiceThread getRestfulServiceThread = new GetRestfulServiceThread(mHandler, operate, url);
        //启动线程
        new Thread(getRestfulServiceThread).start();
    }

    /**
     * 异步请求POST型接口数据
     */
    protected void PostInterfaceData(int operate, String url, String params) {
        // The worker posts its result to mHandler. handleMessage reads msg.what as the operation
        // code, a negative arg1 as failure and obj as the payload or error text.
        new Thread(new PostRestfulServiceThread(mHandler, operate, url, params)).start();
    }

    //****************************************接口服务处理消息循环 begin******************************************//
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        // The handler is bound to the main looper, so the UI work below runs on the UI thread even
        // though the messages come from worker threads.
        @Override
        public void handleMessage(Message msg) {
            // Failures of all three operations end here: the spinner closes and obj's text is
            // shown. Because of this, the arg1 checks inside the branches below are never reached
            // with a negative value.
            if (msg.arg1 < 0) //小于0调用失败
            {
                if(mLoadDataProgress.isShow()) mLoadDataProgress.closeProgress();
                Toast.makeText(MonitorDynamicCharActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else {
                //异步获取。获取监测数据并生成曲线
                if (mGetListOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(MonitorDynamicCharActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }

                        String strMonitorInfo = msg.obj.toString();
                        // The reply object holds "ConfigValueRows", with one entry per data
                        // series, and "MonitorInfoRows", with one entry per time point. Each is
                        // read as a string and parsed again as a JSON array.
                        JSONObject fristobjson = new JSONObject(strMonitorInfo);

                        JSONArray configvalue = new JSONArray(fristobjson.getString("ConfigValueRows"));
                        JSONArray secondmonitorinfo = new JSONArray(fristobjson.getString("MonitorInfoRows"));
                        // When there are no time points, the chart and its title are hidden, a
                        // hint is shown, and the SMS entry points are hidden, since there is
                        // nothing to warn about.
                        if(secondmonitorinfo.length() < 1){
                            mWebView.setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.textview_chartitle)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.textview_hint)).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.textview_hint)).setText("当前设备没有监测数据");
                            mTextViewSms.setVisibility(View.INVISIBLE);
                            mImageViewSms.setVisibility(View.INVISIBLE);
                        }else {
                            ArrayList<String> posteventlist = new ArrayList<String>();
                            ArrayList<String> serieslist = new ArrayList<String>();
                            String xlistText = "";
                            // Series i gets an empty value accumulator and a label of the form
                            // "DataValueText$DataValueUnit", for example "雨量$mm".
                            for (int i = 0; i < configvalue.length(); i++) {
                                JSONObject indexJson = configvalue.getJSONObject(i);
                                posteventlist.add("");
                                serieslist.add(new StringBuilder(indexJson.getString("DataValueText"))
                                        .append("$").append(indexJson.getString("DataValueUnit")).toString());
                            }

                            // The extreme starting values mean the first reading replaces both
                            // bounds. With readings 1.2 and 5.0, min becomes 1.2 and max becomes
                            // 5.0.
                            double yminvalue = 9.99999999E08;
                            double ymaxvalue = -9.99999999E08;
                            // Each time point appends "MonitorTime;" to the x list. Its j-th
                            // MonitorDataRows value feeds series j, and values beyond the number
                            // of configured series are dropped.
                            for (int i = 0; i < secondmonitorinfo.length(); i++) {
                                JSONArray darray = secondmonitorinfo.getJSONObject(i).getJSONArray("MonitorDataRows");
                                xlistText = xlistText + secondmonitorinfo.getJSONObject(i).getString("MonitorTime") + ";";
                                for (int j = 0; j < darray.length(); j++) {
                                    if (j >= configvalue.length())
                                        break;
                                    double curmvalue = darray.getJSONObject(j).getDouble("MValue");
                                    // Values are rounded HALF_UP, to 2 decimals for types 5 and 9
                                    // and to 1 decimal for types 6 and 7; for example 3.14159
                                    // becomes 3.14 for type 5. new BigDecimal(double) uses the
                                    // exact binary value, so 2.675 becomes 2.67, not 2.68.
                                    if(mDeviceTypeID==5){
                                        BigDecimal bigDecimal = new BigDecimal(curmvalue);
                                        BigDecimal newBigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        curmvalue = newBigDecimal.doubleValue();
                                    }else if(mDeviceTypeID==6){
                                        BigDecimal bigDecimal = new BigDecimal(curmvalue);
                                        BigDecimal newBigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                                        curmvalue = newBigDecimal.doubleValue();
                                    }else if(mDeviceTypeID==7){
                                        BigDecimal bigDecimal = new BigDecimal(curmvalue);
                                        BigDecimal newBigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
                                        curmvalue = newBigDecimal.doubleValue();
                                    }else if(mDeviceTypeID==9){
                                        BigDecimal bigDecimal = new BigDecimal(curmvalue);
                                        BigDecimal newBigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
                                        curmvalue = newBigDecimal.doubleValue();
                                    }

                                    if(curmvalue < yminvalue){
                                        yminvalue = curmvalue;
                                    }
                                    if(curmvalue > ymaxvalue){
                                        ymaxvalue = curmvalue;
                                    }

                                    // Every value is prefixed with ';', so the readings 1.5 then
                                    // 2.0 build ";1.5;2.0", and the leading ';' is stripped when
                                    // the string is assembled.
                                    posteventlist.set(j, posteventlist.get(j).toString() + ";" + String.valueOf(curmvalue));
                                }
                            }

                            //获取指定监测点显示上下限值
                            if(configvalue.length()==1){
                                // With exactly one series, the configured display bounds replace
                                // the computed ones. A minimum of -9999 or a maximum of 0 counts
                                // as unset and keeps the data's own extreme.
                                double miny = configvalue.getJSONObject(0).getDouble("MinValueShow00");
                                double maxy = configvalue.getJSONObject(0).getDouble("MaxValueShow00");
                                if(miny != -9999)
                                    yminvalue = miny;
                                if(maxy != 0)
                                    ymaxvalue = maxy;
                            }

                            // The format is "ymin|ymax|label$unit$v1;v2@label2$unit2$...|t1;t2;".
                            // A non-negative minimum becomes 0, but numeric promotion makes it a
                            // double, so it prints "0.0". For example:
                            // "0.0|5.0|雨量$mm$1.2;5.0|T1;T2;".
                            String returnstr = String.valueOf(yminvalue >= 0 ? 0 : yminvalue) + "|" + String.valueOf(ymaxvalue) + "|";
                            for (int i = 0; i < serieslist.size(); i++) {
                                if(i != 0)
                                    returnstr = returnstr + "@";
                                String mValue = posteventlist.get(i);
                                if(mValue.startsWith(";"))
                                    mValue = mValue.substring(1, mValue.length());
                                returnstr = returnstr + serieslist.get(i) + "$" + mValue;
                            }

                            // The x list keeps its trailing ';'.
                            returnstr = returnstr + "|" + xlistText;

                            //根据当前方向，显示
                            int xfullcount = 4;
                            // xfullcount is the number of time points that fit in one screen
                            // width: 4 in portrait, 7 in landscape, 0 for any other orientation.
                            int nowOrientation = getResources().getConfiguration().orientation;
                            if(nowOrientation == Configuration.ORIENTATION_LANDSCAPE){
                                xfullcount = 7;
                            }else if(nowOrientation != Configuration.ORIENTATION_PORTRAIT){
                                xfullcount = 0;
                            }

                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(dm);
                            int screenWidth = dm.widthPixels;

                            // split drops the trailing empty string, so xstrings.length is the
                            // number of time points. More points than fit widen the WebView by
                            // whole screens using integer division: 10 points in portrait give
                            // 10/4+1 = 3 screen widths.
                            ViewGroup.LayoutParams params = mWebView.getLayoutParams();
                            String[] xstrings = xlistText.split(";");
                            if(xstrings.length <= xfullcount)
                                params.width = screenWidth;
                            else
                                params.width = Integer.valueOf(screenWidth * ((xstrings.length / xfullcount) + 1));

                            mWebView.setLayoutParams(params);

                            ((TextView) findViewById(R.id.textview_hint)).setVisibility(View.GONE);
                            // After sizing, the chart is shown and the local asset page is loaded
                            // with returnstr appended as its "params" query value.
                            mWebView.setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.textview_chartitle)).setText(new StringBuilder(mDeviceName).append("：").append(mDeviceID).toString());
                            ((TextView) findViewById(R.id.textview_chartitle)).setVisibility(View.VISIBLE);

                            // 加载本地曲线页面
                            mWebView.loadUrl("file:///android_asset/appHtml/mobileChart/MonitorDynamicChar.html?params=" + returnstr);

                            // The SMS label and icon appear only for users holding the SMS-warning
                            // right; otherwise they keep their layout default.
                            if (UserRight.HaveRight(UserRight.RightName.监测监控_监测动态_短信提醒)) {
                                mTextViewSms.setVisibility(View.VISIBLE);
                                mImageViewSms.setVisibility(View.VISIBLE);
                            }
                        }
                     }catch (Exception ex){
                        // Any JSON key missing or of the wrong type lands here, and the chart is
                        // left in whatever state it had reached.
                        ex.printStackTrace();
                        Toast.makeText(MonitorDynamicCharActivity.this, "监测动态数据加载失败", Toast.LENGTH_LONG).show();
                    }
                    // The progress close is delayed by 3 seconds on a worker thread, giving the
                    // WebView time to render before the spinner goes away.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //让程序睡眠3秒钟
                                Thread.sleep(3000);
                                if(mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else if (mSendSMSOperate == msg.what) {
                    // On success obj is shown as the number of messages sent; the text is cleared
                    // and the chart panel comes back. The spinner closes at once, with no delay.
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(MonitorDynamicCharActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MonitorDynamicCharActivity.this);
                            builder.setIcon(R.drawable.systempic);
                            builder.setTitle(new StringBuilder("成功发送短信【").append(msg.obj.toString()).append("】条").toString());

                            builder.setPositiveButton("确定", null);

                            builder.show();

                            mSMSContent.setText("");
                            mLayoutList.setVisibility(View.VISIBLE);
                            mLayoutSend.setVisibility(View.INVISIBLE);
                         }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mLoadDataProgress.closeProgress();
                } else if (mGetMonitorUserListOperate == msg.what) {
                    try {
                        if (msg.arg1 < 0) {
                            Toast.makeText(MonitorDynamicCharActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                            throw new Exception(msg.obj.toString());
                        }

                        String strMonitorInfo = msg.obj.toString();
                        JSONObject fristobjson = new JSONObject(strMonitorInfo);

                        // Each entry supplies "PName", "Post" and "Mobile". A missing key throws,
                        // the exception is caught, and mUserAdapter keeps its previous value,
                        // which is null on the first load.
                        JSONArray userarray = new JSONArray(fristobjson.getString("MonitorPeopleRows"));
                        List<UserListInfo> userslist = new ArrayList<UserListInfo>();
                        for (int i = 0; i < userarray.length(); i++) {
                            JSONObject iObject = userarray.getJSONObject(i) ;
                            UserListInfo userlistinfo = new UserListInfo();
                            userlistinfo.select = false ;
                            userlistinfo.name = iObject.getString("PName");
                            userlistinfo.realpost = iObject.getString("Post");
                            userlistinfo.mobile = iObject.getString("Mobile");

                            userslist.add(userlistinfo);
                        }
                        // From here on the SMS label can open the panel.
                        mUserAdapter = new UserListInfoAdapter(userslist);
                        mUserList.setAdapter(mUserAdapter);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // Closes the spinner 3 seconds later, the same way as the chart reply.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                //让程序睡眠3秒钟
                                Thread.sleep(3000);
                                if(mLoadDataProgress.isShow())
                                    mLoadDataProgress.closeProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    };
    //****************************************接口服务处理消息循环 end******************************************//


    /**
     * 用户信息列表适配器
     */
    private class UserListInfoAdapter extends BaseAdapter {

        /**
         * The constructor stores the caller's list itself, so addNewData appends to that same
         * list.
         */
        private List<UserListInfo> mData;

        public UserListInfoAdapter(List<UserListInfo> data) {
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public long getItemId(int i) {
            // The id equals the position; the item click listener relies on this and uses the id
            // as an index.
            return i;
        }

        @Override
        public Object getItem(int i) {
            return mData.get(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            UserListInfo it = mData.get(position);
            // A new row is inflated on every call, without reusing convertView, and the icon is
            // picked from the row's select flag.
            View view = View.inflate(MonitorDynamicCharActivity.this, R.layout.item_monitor_sms_user_list, null);
            ((TextView) view.findViewById(R.id.textview_name)).setText(it.name);
            ((TextView) view.findViewById(R.id.textview_realpost)).setText(it.realpost);
            // Activity.getDrawable(int) exists only from API 21 on.
            if(it.select)
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.select));
            else
                ((ImageView) view.findViewById(R.id.imageview_select)).setImageDrawable(getDrawable(R.drawable.listnoselect));
            ((TextView) view.findViewById(R.id.textview_mobile)).setText(it.mobile);

            return view;

        }

        /**
         * Appends the rows to the backing list and redraws the list view.
         */
        public void addNewData(List<UserListInfo> data) {
            mData.addAll(data);
            notifyDataSetChanged();
        }

    }
}
