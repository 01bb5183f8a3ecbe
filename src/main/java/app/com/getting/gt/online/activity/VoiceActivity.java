/*
 * Records microphone audio into the file named by the launching intent's "path" and "filename"
 * extras, with a 60-second countdown. The first press of the start button configures and starts a
 * MediaRecorder, then schedules a once-per-second TimerTask that posts countdown updates to the UI
 * thread. An accepted second press, the countdown reaching zero, the close button and the back key
 * all go through FinishRecordVoice, which stops and releases the recorder. Only the second-press
 * and countdown paths set RESULT_OK; closing leaves the default cancelled result. onDestroy
 * releases any recorder still held and cancels the timer.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.com.getting.gt.online.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceActivity extends AppCompatActivity {

    /**
     * Non-null only between a start press and FinishRecordVoice. Every stop path checks it for
     * null, so repeated stop calls do nothing after the first.
     */
    MediaRecorder mMediaRecorder = null;
    File mRecordVoiceFile = null;
    String mPath;
    String mFileName;
    Timer mTimer = null;
    TimerTask mTask = null;
    /**
     * Seconds left. Each tick shows the value and then decrements it, so the label reaches 0 about
     * 60 seconds after start, and that ends the recording.
     */
    int mTime = 60;
    TextView mTextView;
    /**
     * Selects the start or stop branch of the start button. It is set only after the recorder and
     * timer are running.
     */
    boolean mStartRecord = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将状态栏设置成全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_voice);

        Intent intent = this.getIntent();
        // These extras give the directory and name of the output file built below.
        mPath = intent.getStringExtra("path");
        mFileName = intent.getStringExtra("filename");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Button button = (Button)findViewById(R.id.button_close);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing stops the recording but calls no setResult, so the caller gets the
                // default RESULT_CANCELED.
                FinishRecordVoice();
                finish();
            }
        });

        mTextView = (TextView)findViewById(R.id.textview_cameratime);

        button = (Button)findViewById(R.id.button_start);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mStartRecord) {
                    ((Button)findViewById(R.id.button_start)).setBackground(getDrawable(R.drawable.stoprecord));
                    mMediaRecorder = new MediaRecorder();

                    try {
                        // createNewFile returns false and changes nothing when the file already
                        // exists.
                        mRecordVoiceFile = new File(mPath,mFileName);
                        mRecordVoiceFile.createNewFile();
                        //设置音频录入源，因为不需要视频，所以没有设置视频的
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                        //设置录入文件格式
                        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                        //设置录入采样率
                        mMediaRecorder.setAudioSamplingRate(44100);
                        //设置编码格式
                        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                        //录入比特率
                        mMediaRecorder.setAudioEncodingBitRate(96000);
                        mMediaRecorder.setOutputFile(mRecordVoiceFile.getAbsolutePath());
                        // MediaRecorder accepts these calls only in order: source before output
                        // format, format before encoder settings and output file, and prepare
                        // before start. Reordering them throws, and the catch below turns that
                        // into a failure toast.
                        mMediaRecorder.prepare();
                        //开始录音
                        mMediaRecorder.start();
                    } catch (Exception ex) {
                        Toast.makeText(VoiceActivity.this, "录音失败，信息：" + ex.getMessage(), Toast.LENGTH_LONG).show();
                        // The recorder that never started is released here, and the screen
                        // closes without RESULT_OK, as no recording exists.
                        mMediaRecorder.release();
                        mMediaRecorder = null;
                        VoiceActivity.this.finish();
                        return;
                    }

                    mTextView.setVisibility(View.VISIBLE);

                    //启动计时器，明确录音时间
                    mTimer = new Timer();
                    mTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the Timer's own thread, so the label update and any finish
                            // are posted to the UI thread.
                            if (mTime >= 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTextView.setText("还剩下" + String.valueOf(mTime) + "秒");
                                        // Trace: the first tick, at start, shows 60 and sets 59.
                                        // The 61st tick, about 60 s later, shows 0 and finishes
                                        // with RESULT_OK, leaving mTime at 0.
                                        if (mTime == 0) {
                                            FinishRecordVoice();
                                            Intent intent = new Intent();
                                            VoiceActivity.this.setResult(RESULT_OK,intent);
                                            VoiceActivity.this.finish();
                                        } else {
                                            mTime --;
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // There is no initial delay and the period is 1000 ms, so the first count
                    // appears at once.
                    mTimer.schedule(mTask, 0, 1000);

                    mStartRecord = true;
                } else {
                    // A stop press is ignored until two ticks have run (60 down to 58), about one
                    // second in. The close button still works during that time.
                    if (mTime <= 58) {
                        FinishRecordVoice();
                        Intent intent = new Intent();
                        VoiceActivity.this.setResult(RESULT_OK, intent);
                        VoiceActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * stop() throws a RuntimeException when it fails. That exception is caught and printed so
     * release() still runs and the field is cleared.
     */
    public void FinishRecordVoice() {
        //判断录音实例是否存在
        if (mMediaRecorder != null) {
            //如果存在就停止录音
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }
            //释放录音实例
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the close button, so it stops the recording and finishes with the
        // cancelled result instead of the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            ((Button)this.findViewById(R.id.button_close)).callOnClick();
            return  true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Covers leaving the screen without any button press, so the microphone is still released.
        if (mMediaRecorder != null) {
            try {
                FinishRecordVoice();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Cancelling ends the schedule, so no further ticks run after the activity is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
