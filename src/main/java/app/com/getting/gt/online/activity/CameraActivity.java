/*
 * Records a video into a preview surface with a thirty-second countdown, and reports RESULT_OK to
 * the caller when recording ends. The save path and file name come from intent extras and are
 * passed to CameraUtils.startRecord when the record button is pressed. A Timer then posts a
 * once-per-second UI update that counts mTime down, re-enables the button so it can stop the
 * recording, and stops and finishes at zero. Close, the back key and onDestroy all go through
 * CameraUtils.stop, and onDestroy also cancels the timer.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.com.getting.gt.online.R;

import gd.com.getting.gt.util.CameraUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CameraActivity extends AppCompatActivity {
    //定时设置
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Seconds left, counted down on the UI thread from 30. A full recording runs about 30 seconds:
     * the tick at 0 s shows 30, and the tick at 30 s shows 0 and ends it.
     */
    int mTime = 30;
    CameraUtils mCameraUtils = new CameraUtils();
    SurfaceView mSurfaceView;
    String mPath;       //文件保存路径
    String mFileName;       //文件名称
    /**
     * Becomes true once recording starts; after that the record button acts as the stop button.
     */
    boolean mStartRecord = false;

    Button mButtonRecord;
    TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_camera);

        Intent getIntent = getIntent();
        mPath = getIntent.getStringExtra("path");
        mFileName = getIntent.getStringExtra("filename");

        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);

        // The surface is handed to CameraUtils here, before any button below can call startRecord
        // or setCameraDirection.
        mCameraUtils.create(mSurfaceView, this);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        Button btn_close = (Button) findViewById(R.id.button_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This path finishes without setResult, so the caller gets the default
                // RESULT_CANCELED, not RESULT_OK.
                mCameraUtils.stop();
                finish();
            }
        });
        Button btn_camera_change = (Button) findViewById(R.id.button_change);
        btn_camera_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles CameraUtils between directions 0 and 1 and swaps the button image to
                // match.
                if(mCameraUtils.backOrFtont==0)
                {
                    mCameraUtils.setCameraDirection(1);
                    ((Button)findViewById(R.id.button_change)).setBackground(getDrawable(R.drawable.backcamera));
                }
                else
                {
                    mCameraUtils.setCameraDirection(0);
                    ((Button)findViewById(R.id.button_change)).setBackground(getDrawable(R.drawable.fontcamera));
                }
            }
        });

        mTextView = (TextView) findViewById(R.id.textview_cameratime);
        mButtonRecord = (Button) findViewById(R.id.button_start);
        mButtonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mStartRecord == false)
                {
                    // Path and file name are passed on exactly as read from the launching intent,
                    // null included.
                    mCameraUtils.startRecord(mPath, mFileName);
                    ((Button)findViewById(R.id.button_start)).setBackground(getDrawable(R.drawable.stoprecord));
                    ((Button)findViewById(R.id.button_change)).setVisibility(View.INVISIBLE);
                    mTextView.setVisibility(View.VISIBLE);
                    // Disabled so an immediate second press cannot stop the recording; the timer
                    // re-enables it on its third tick.
                    mButtonRecord.setEnabled(false);
                    mTimer = new Timer();
                    mTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (mTime >= 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText("还剩下" + String.valueOf(mTime) + "秒" );
                                        if (mTime == 0) {
                                            mCameraUtils.stop();
                                            Intent result = new Intent();
                                            setResult(RESULT_OK, result );
                                            finish();
                                        }
                                        else
                                        {
                                            // With mTime starting at 30 this first passes on the
                                            // third tick (mTime 28), about two seconds in, which
                                            // matches the stop branch's mTime<=28 test.
                                            if(mTime<29)
                                            {
                                                mButtonRecord.setEnabled(true);
                                            }
                                            mTime -= 1;
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // Delay 0 and period 1000 ms, so the first tick fires at once and shows 30.
                    mTimer.schedule(mTask, 0, 1000);
                    mStartRecord=true;
                }
                else
                {
                    // Once the button is re-enabled mTime is at most 27, so this passes; stopping
                    // by hand returns RESULT_OK, like the timeout path.
                    if(mTime<=28){
                        mCameraUtils.stop();
                        Intent result = new Intent();
                        setResult(RESULT_OK, result );
                        finish();
                    }
                    //如果时间大于28，则录像无效

                }
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 其他按键交给系统处理
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            ((Button)findViewById(R.id.button_close)).callOnClick();
            // Back is routed through the close button's click so it stops and finishes the same
            // way; returning true consumes the key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimer != null) {
            mTime = 0;
            mTimer.cancel();
            mTimer = null;
        }
        try
        {
            mSurfaceView = null;
            // Stop may already have run from close, stop or timeout; anything it throws here is
            // printed and swallowed so destruction completes.
            mCameraUtils.stop();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
