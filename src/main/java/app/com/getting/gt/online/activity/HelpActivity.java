/*
 * Shows one help page in a full-screen portrait WebView, loading the address passed in the
 * launching Intent's "url" extra. A progress bar is hidden once a page finishes loading. Both the
 * on-screen return button and the device back key walk back through the WebView history, and they
 * close the screen once it is back at the starting address or no history remains. The WebView is
 * also held in a static field, which onDestroy clears only if it still points at this screen's
 * view.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import java.util.Objects;

import app.com.getting.gt.online.R;

public class HelpActivity extends AppCompatActivity {
    /**
     * Shared static reference to the page's WebView; each new HelpActivity overwrites it in
     * onCreate, and the click and key handlers read it.
     */
    public static WebView  mWebview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_help);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mWebview = (WebView) findViewById(R.id.help_web);
        mWebview.getSettings().setSupportZoom(true); //支持缩放，默认为true。
        mWebview.getSettings().setBuiltInZoomControls(true); //设置内置的缩放控件。若为false，则该WebView不可缩放
        mWebview.getSettings().setDisplayZoomControls(false); //隐藏原生的缩放控件

        WebSettings webSettings = mWebview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        mWebview.setWebChromeClient(new WebChromeClient());
        // Hides the progress bar each time a page finishes; INVISIBLE keeps its layout space, and
        // nothing here makes it visible again.
        mWebview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url)
            {
                ProgressBar progressBar_web = findViewById(R.id.progressBar_web);
                progressBar_web.setVisibility(View.INVISIBLE);
            }
        });
        // Pages are always fetched from the network, not the cache; http resources inside https
        // pages follow the WebView compatibility rules.
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        Intent intent = getIntent();

        // HelpListActivity puts the document address under this key; onKeyDown reads the same
        // extra again to detect the starting page.
        String url = intent.getStringExtra("url");

        mWebview.loadUrl(url);

        Button button_helpReturn = (Button)this.findViewById(R.id.button_helpReturn);
        button_helpReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the starting page, or with no history left, the return button closes the screen.
                // Anywhere else it steps back one entry in the WebView history.
                if(!mWebview.canGoBack() || Objects.equals(mWebview.getUrl(), url))
                    finish();
                else
                    mWebview.goBack();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 回退时，若已在帮助首页则关闭本界面，否则网页后退
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!mWebview.canGoBack() || Objects.equals(mWebview.getUrl(), getIntent().getStringExtra("url")))
                finish();
            else
                mWebview.goBack();
            // Returning true consumes the key, so the default back handling cannot finish the
            // screen while history remains.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Comparing with the static field keeps a newer HelpActivity's WebView reference from
        // being cleared when an older screen is destroyed; this screen's view is destroyed either
        // way.
        WebView webView = (WebView) findViewById(R.id.help_web);
        if (mWebview == webView)
            mWebview = null;
        webView.destroy();
        super.onDestroy();
    }

}
