package app.com.getting.gt.online.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import app.com.getting.gt.online.R;

/**
 * The splash shown while the home page starts. HomePageActivity and LoginActivity close it
 * through _instance, which holds it only while it is open.
 */
public class SplashActivity extends AppCompatActivity {
    public static SplashActivity _instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (_instance == this) {
            _instance = null;
        }
    }
}
