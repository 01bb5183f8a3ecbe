/*
 * Plays a monitoring device's video in a full-screen landscape WebView. onCreate loads a page
 * built from the encrypted login ID and the "id" extra, and at the same time starts
 * GetRestfulServiceThread to fetch a video URL. When mHandler receives a non-negative reply for
 * mGetListOperate, it loads that URL into the same WebView and replaces the first page. The
 * WebView is kept in a static field, which onDestroy clears only if it still refers to this
 * activity's view.
 */
package app.com.getting.gt.online.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.GetRestfulServiceThread;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;

/**
 * 监站点视频播放
 */
public class MonitorVideoPlayActivity extends AppCompatActivity {

    public static WebView mWebview;

    private final int mGetListOperate = 10;

    private String mDeviceID = "";

    //活动创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_monitor_video_play);

        // 设置横屏显示
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mDeviceID = getIntent().getStringExtra("id");

        mWebview = (WebView) findViewById(R.id.help_web);
        mWebview.getSettings().setSupportZoom(true);//支持缩放
        mWebview.getSettings().setBuiltInZoomControls(true);//启用内置缩放装置
        mWebview.getSettings().setDisplayZoomControls(false);//隐藏原生的缩放控件
        // Lets media start without a tap, so the video can play as soon as the page loads.
        mWebview.getSettings().setMediaPlaybackRequiresUserGesture(false);

        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        WebChromeClient wvcc = new WebChromeClient();
        mWebview.setWebChromeClient(wvcc);
        mWebview.setWebViewClient(new WebViewClient() {
            // The progress bar is hidden after the first page load finishes, and nothing shows it
            // again for later loads.
            @Override
            public void onPageFinished(WebView view, String url) {
                ((ProgressBar) findViewById(R.id.progressBar_web)).setVisibility(View.INVISIBLE);
            }
        });
        // Without the cache every load is fetched fresh, and compatibility mode lets some
        // plain-http content load inside https pages.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        ((Button) findViewById(R.id.button_webviewReturn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loaded immediately, before the service reply arrives; the login ID and the device ID
        // fill the two %s slots in that order.
        String url = String.format("http://192.168.10.234:8050?loginid=%s&did=%s",
                                    CommonFunction.EncryptLoginID(),
                                    mDeviceID);
        mWebview.loadUrl(url);
        GetInterfaceData(mGetListOperate, String.format(ConstantDefine.GETMONITORVIEOURL_FUNC_URL, CommonFunction.EncryptLoginID(), mDeviceID));
    }

    //活动销毁
    @Override
    protected void onDestroy() {

        // Looks the view up again instead of reading the static field, so this instance's WebView
        // is stopped and destroyed even if another instance has replaced mWebview.
        WebView webview = (WebView) findViewById(R.id.help_web);
        if (webview != null) {
            webview.stopLoading();
            webview.destroy();
            if (mWebview == webview) {
                mWebview = null;
            }
        }
        super.onDestroy();
    }

    //触发接口
    protected void GetInterfaceData(int iOperator, String sData){

        Thread thread = new Thread(new GetRestfulServiceThread(mHandler, iOperator, sData));
        thread.start();
    }

    protected Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            // A negative arg1 means failure for any operation, and the text of msg.obj is shown as
            // a toast.
            if (msg.arg1 < 0) {
                Toast.makeText(MonitorVideoPlayActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            } else if (mGetListOperate == msg.what) {
                try {
                    if (msg.arg1 < 0) {
                        Toast.makeText(MonitorVideoPlayActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        throw new Exception(msg.obj.toString());
                    } else {
                        // On success obj holds the URL returned by the service. The null check
                        // covers a reply that arrives after onDestroy has cleared mWebview.
                        String url = msg.obj.toString();
                        if (mWebview != null) {
                            mWebview.loadUrl(url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };
}
