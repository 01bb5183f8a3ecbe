/*
 * Full-screen page with no action bar. On API 21 and above it tints the status bar, shows
 * GuestInfoDefine.downloadUrl in a text view and closes when the return icon is tapped. It keeps
 * no state and sets no result.
 */
package app.com.getting.gt.online.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.GuestInfoDefine;

/**
 * Shows where the app is downloaded (GuestInfoDefine.downloadUrl, set with the region's configs).
 */
public class DownloadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        // setStatusBarColor only takes effect once FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, and
        // both need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        setContentView(R.layout.activity_download);

        ((TextView) findViewById(R.id.textview_url)).setText(GuestInfoDefine.downloadUrl);
        ((ImageView) findViewById(R.id.imageview_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
