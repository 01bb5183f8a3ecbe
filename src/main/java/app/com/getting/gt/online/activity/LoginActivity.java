/*
 * Drives the SMS login screen: one button asks the server to text a verification code and starts a
 * once-a-second countdown, and the other sends phone number plus code and, on success, stores the
 * returned login ID and opens the home page. Both requests run on background threads built by
 * GetInterfaceData and report back through mHandler, which branches on the operation ID in
 * msg.what. The handler also receives the countdown ticks from mTimer, so the button label and its
 * enabled state change only on the main thread. On creation the screen also checks the saved
 * region and opens the region picker when it cannot be loaded.
 */
package app.com.getting.gt.online.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.func.LoadGuestConfigs;
import app.com.getting.gt.online.func.SharedPreferConfig;
import app.com.getting.gt.online.util.FileUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private Timer mTimer;

    /**
     * These IDs tag each Message in msg.what so the one handler can tell server replies from
     * countdown ticks; 111 doubles as both request code and expected result code of the region
     * picker.
     */
    private final int mGetValidateOperate = 10;
    private final int mBeginLoginOperate = 20;
    private final int mEnabledValidateButtonOperate = 100;
    private final int mChangeTimerCount = 200;
    private final int mReturnSelectRegionCodeForStart = 111;

    private EditText mMobile;
    private EditText mValidateCode;
    private Button mGetValidateCode;
    private Button mBeginLogin;

    protected Intent mIntent = null;
    /**
     * Seconds left before the code button may be pressed again; written by the timer thread and
     * read by the handler on the main thread.
     */
    private int mTimerCount = 0;

    View.OnClickListener onGetValidateCodeListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Disabled at once so repeated taps cannot send several SMS requests; each failure
            // path below turns it back on.
            mGetValidateCode.setEnabled(false);

            String mobileCode = mMobile.getText().toString().trim();
            if (CommonFunction.isRightMobileCode(mobileCode)) {
                Toast.makeText(LoginActivity.this, "正在验证手机号，请稍等", Toast.LENGTH_SHORT).show();

                // 请求服务器发送短信验证码
                GetInterfaceData(mGetValidateOperate, String.format(ConstantDefine.GETVALIDATECODE_FUNC_URL, mobileCode, ConstantDefine._deviceID));
            }
            else {
                mGetValidateCode.setEnabled(true);
                Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }
        }
    };

    View.OnClickListener onBeginLoginListener = new View.OnClickListener() {
        public void onClick(View v) {
            String mobileCode = mMobile.getText().toString().trim();
            String validateCode = mValidateCode.getText().toString().trim();

            if (!CommonFunction.isRightMobileCode(mobileCode)) {
                Toast.makeText(LoginActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                return;
            }

            // The code must be exactly 5 characters, so longer input is rejected here too.
            if (validateCode.length() != 5) {
                Toast.makeText(LoginActivity.this, "验证码长度不足5位", Toast.LENGTH_SHORT).show();
                return;
            }

            // The button stays disabled until the handler gets a reply, which turns it back on
            // even after a successful login.
            mBeginLogin.setEnabled(false);
            mBeginLogin.setBackground(getDrawable(R.drawable.nowloginbutton));

            if (null != SplashActivity._instance)
                SplashActivity._instance.finish();

            GetInterfaceData(mBeginLoginOperate, String.format(ConstantDefine.BEGINLOGIN_FUNC_URL, mobileCode, validateCode, ConstantDefine._deviceID));
        }
    };

    // 处理链接Web服务器的返回信息
    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == mGetValidateOperate) {
                //不为负值并且为正值1的时候，身份正确，弹出发送验证码信息
                if (msg.arg1 >= 0 && Integer.valueOf(msg.obj.toString()) == 1) {
                    Toast.makeText(LoginActivity.this, "验证短信已发出", Toast.LENGTH_SHORT).show();

                    // Trace at one tick per second from time 0: counts 120 down to 1 each send a
                    // label update, count 0 sends the re-enable message about 121 seconds in, and
                    // at -1 the timer cancels itself.
                    mTimerCount = 120;

                    mTimer = new Timer("验证码倒计时");
                    mTimer.scheduleAtFixedRate(new TimerTask() {
                        public void run() {
                            if (mTimerCount > 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = mChangeTimerCount;
                                msg.obj = "";
                                msg.arg1 = 1;

                                mHandler.sendMessage(msg);
                            }
                            else if (mTimerCount == 0) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = mEnabledValidateButtonOperate;
                                msg.obj = "";
                                msg.arg1 = 1;

                                mHandler.sendMessage(msg);
                            }
                            else {
                                mTimer.cancel();
                            }

                            // Decremented after sending, so the handler may show the already
                            // reduced value when it runs.
                            mTimerCount--;
                        }
                    }, 0, 1000);
                }
                else {
                    //发送验证码错误时提示用户
                    if (msg.arg1 < 0)
                        Toast.makeText(LoginActivity.this, "无法连接服务器，信息：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                    else {
                        Toast.makeText(LoginActivity.this, "用户名非法，请重新输入", Toast.LENGTH_LONG).show();
                    }

                    mGetValidateCode.setEnabled(true);
                }
            }
            else if (msg.what == mBeginLoginOperate) {
                // Three cases: a failed request, a purely numeric body holding an error code, or a
                // JSON object carrying LoginID.
                if (msg.arg1 < 0)
                    Toast.makeText(LoginActivity.this, "无法验证，信息：" + msg.obj.toString(), Toast.LENGTH_LONG).show();
                else if (CommonFunction.isInteger(msg.obj.toString())) {
                    int errorID = Integer.valueOf(msg.obj.toString());

                    // Both -100 and -110 are reported as a wrong code, and any other number as a
                    // general failure.
                    if (errorID == -100 || errorID == -110) {
                        Toast.makeText(LoginActivity.this, "验证码错误，请重新获取验证码", Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(LoginActivity.this, "登录失败，请重新验证", Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    try {
                        JSONObject obj = new JSONObject(msg.obj.toString());
                        if( obj.length() > 0 )
                        {
                            ConstantDefine._loginID = obj.getString("LoginID").trim();
                            if( ConstantDefine._loginID.length() > 0 )
                            {
                                // Saved under "autologinid" in the "setting" preferences, so the
                                // ID outlives this process.
                                SharedPreferences.Editor ed = getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
                                ed.putString("autologinid", ConstantDefine._loginID);
                                ed.commit();

                                StartMainActivity();
                                LoginActivity.this.finish();
                            }
                            else {
                                Toast.makeText(LoginActivity.this, "用户数据出现意料之外的错误，无法登录", Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(LoginActivity.this,"用户或者验证码不正确",Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                        Toast.makeText(LoginActivity.this, "验证失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }

                mBeginLogin.setEnabled(true);
                mBeginLogin.setBackground(getDrawable(R.drawable.loginbutton));
            }
            else if( msg.what == mEnabledValidateButtonOperate )
            {
                mGetValidateCode.setText("发送验证码");
                mGetValidateCode.setEnabled(true);
            }
            else if( msg.what == mChangeTimerCount )
            {
                // Shows whatever count is current when the message is handled, not the count at
                // sending time.
                mGetValidateCode.setText(String.valueOf(mTimerCount) + "秒");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call cannot move below
        // it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_login);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Status bar colouring needs API 21 or later, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( getResources().getColor(R.color.systemHead_color) );
        }

        mMobile = (EditText) findViewById(R.id.login_edittext_mobile);
        mValidateCode = (EditText) findViewById(R.id.login_edittext_validatecode);
        mGetValidateCode = (Button) findViewById(R.id.login_button_getvalidatecode);
        mBeginLogin = (Button) findViewById(R.id.login_button_beginlogin);

        ImageView backImageView = (ImageView)findViewById(R.id.imageview_login_backgroud);
        // Tapping the background hides the soft keyboard, which also makes the layout listener
        // scroll the form back to the top.
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //请注意InputMethodManager是在android.view.inputmethod.InputMethodManager
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
            }
        });

        // Each hint is wrapped in a 12dp size span so the hint text is smaller than typed text.
        SpannableString ss = new SpannableString("请输入您的手机号码");
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mMobile.setHint(new SpannableString(ss));

        //设置短信验证码EditText的hint
        ss = new SpannableString("请输入短信验证码");
        ass = new AbsoluteSizeSpan(12, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mValidateCode.setHint(new SpannableString(ss));

        mGetValidateCode.setOnClickListener(onGetValidateCodeListener);
        mBeginLogin.setOnClickListener(onBeginLoginListener);

        //邦定软键盘，以动态调整大小
        controlKeyboardLayout((RelativeLayout) findViewById(R.id.frame_main), mBeginLogin);

        ImageView imageViewSelectRegion = (ImageView)findViewById(R.id.imageview_selectregion);
        imageViewSelectRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mIntent is non-null while the picker is open, which stops a second picker from
                // being launched; onActivityResult clears it.
                if( mIntent == null ) {
                    mIntent = new Intent(LoginActivity.this, SelectRegionActivity.class);
                    startActivityForResult(mIntent, mReturnSelectRegionCodeForStart);
                }
                else
                    Toast.makeText(LoginActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
            }
        });

        // The last chosen region is read from a private file; when loadGuest cannot load it, the
        // picker opens straight away.
        ConstantDefine.GuestRegionID = new FileUtil(LoginActivity.this).readPrivateFile("userregion.dat");

        if( LoadGuestConfigs.loadGuest(ConstantDefine.GuestRegionID) == false ) {
            if (mIntent == null) {
                mIntent = new Intent(LoginActivity.this, SelectRegionActivity.class);
                startActivityForResult(mIntent, mReturnSelectRegionCodeForStart);
            }
            else
                Toast.makeText(LoginActivity.this, "服务器忙，请稍候再试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared on any result, including a cancel, so the region icon works again.
        mIntent = null;

        // Only a reply whose result code equals the request code counts as a pick; other results
        // leave the current region unchanged.
        if(requestCode == mReturnSelectRegionCodeForStart && resultCode == mReturnSelectRegionCodeForStart) {
            String nowRegionCode = data.getStringExtra("selectregionid");

            // A region is kept only if loadGuest accepts it; then it is saved to the file, and the
            // cached emergency and region-list JSON are reset to an empty object with an early
            // save date.
            if (LoadGuestConfigs.loadGuest(nowRegionCode)) {
                FileUtil fileUtil = new FileUtil(LoginActivity.this);
                fileUtil.writePrivateFile("userregion.dat", nowRegionCode);

                SharedPreferConfig.SetEmergencyJsonString(this, "{}");
                SharedPreferConfig.SetEmergencySaveDate(this, "1900-01-01 00:00:00");
                SharedPreferConfig.SetRegionListJsonString(this, "{}");
                SharedPreferConfig.SetRegionListSaveDate(this, "1900-01-01 00:00:00");

                ConstantDefine.GuestRegionID = nowRegionCode;
            }
            else {
                // An unusable region reopens the picker at once without setting mIntent.
                Intent intent = new Intent(LoginActivity.this, SelectRegionActivity.class);
                startActivityForResult(intent, mReturnSelectRegionCodeForStart);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if( SplashActivity._instance != null )
            SplashActivity._instance.finish();

        // Cancelling stops the timer thread from posting more ticks once the screen is gone.
        if (mTimer != null)
            mTimer.cancel();

        super.onDestroy();
    }

    /**
     * @param root最外层布局
     * @param scrollToView被键盘遮挡的scrollToView,滚动root,使scrollToView在root可视区域的底部
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener fires on every layout pass, so it checks the visible window frame each time
        // instead of tracking keyboard events.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                //获取root在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //获取root在窗体的不可视区域高度(被遮挡的高度)
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
                //若不可视区域高度大于250，则键盘显示
                if (rootInvisibleHeight > 250) {
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标
                    scrollToView.getLocationInWindow(location);
                    //计算root滚动高度，使scrollToView在可见区域
                    int scrollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;

                    // Scrolls only when not already scrolled, so repeated layout passes do not
                    // keep adding offset.
                    if( root.getScrollY() < 1 )
                        root.scrollTo(0, scrollHeight + 30);
                } else {
                    //键盘隐藏
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    protected void GetInterfaceData(int operateID, String requestURL) {
        // Each call starts a new thread, and the reply comes back through mHandler, which is tied
        // to the main looper.
        new Thread(new GetRestfulServiceThread(mHandler, operateID, requestURL)).start();
    }

    private void StartMainActivity() {
        try {
            Intent intent = new Intent(LoginActivity.this, HomePageActivity.class);
            startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // finish sits in finally, so the login screen closes even if starting the home page
            // throws.
            finish();
        }
    }
}
