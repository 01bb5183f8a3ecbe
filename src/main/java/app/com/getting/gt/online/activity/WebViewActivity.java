/*
 * Shows a portrait web page with a title bar. The URL, title and close flag come from the
 * launching intent's "Url", "title" and "closeflag" extras. The BaseWebView is configured through
 * InitWebViewSet, loads the URL and hides the progress bar when a page finishes. It exposes
 * WebJsInteration to page scripts as "app", so a page can close the screen or show a toast. The
 * two handlers created last wrap the same web view.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.BaseWebView;

public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout draws its own header with a title and a return button, so the action bar is
        // hidden.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_webview);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // 状态栏设置颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // setStatusBarColor exists only from Lollipop on, and it takes effect only with
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.systemHead_color));
        }

        Intent intent = this.getIntent();
        // mCloseFlag, _webview and the two handler fields are not declared in this class, so they
        // come from BaseActivity.
        mCloseFlag = intent.getStringExtra("closeflag");
        String title = intent.getStringExtra("title");
        ((TextView)this.findViewById(R.id.text_webviewHead)).setText(title);

        Button button;
        button = (Button) this.findViewById(R.id.button_webviewReturn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String url = intent.getStringExtra("Url");

        _webview = (BaseWebView) this.findViewById(R.id.webview_web);
        InitWebViewSet(_webview);
        _webview.loadUrl(url);
        // Setting a WebViewClient also keeps link navigation inside this web view instead of
        // handing it to a browser.
        _webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                ((ProgressBar)findViewById(R.id.progressBar_web)).setVisibility(View.INVISIBLE);
            }
        });

        // Page scripts call these methods as app.CloseWindow() and app.ShowHint(text). From API 17
        // on, only methods marked @JavascriptInterface can be reached from the page.
        _webview.addJavascriptInterface(new WebJsInteration(), "app");

        mSetDataToJsHandler = new SetDataToJsHandler(_webview);
        mGetCoordHandler = new GetCoordHandler(_webview);
    }

    public class WebJsInteration
    {
        @JavascriptInterface
        public void CloseWindow() {
            finish();
        }

        @JavascriptInterface
        public void ShowHint(String data) {
            Toast.makeText(_webview.getContext(), data, Toast.LENGTH_SHORT).show();
        }
    }
}
