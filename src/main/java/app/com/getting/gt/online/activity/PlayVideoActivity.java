/*
 * Plays a video whose location arrives in the intent extra "Url", and hides a loading frame once
 * playback is ready. Standard media controls are attached to the view, and a close button finishes
 * the activity.
 */
package app.com.getting.gt.online.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.com.getting.gt.online.R;

public class PlayVideoActivity extends AppCompatActivity {

    MediaController mMediaController;
    VideoView mVideoView;
    /**
     * Held in a static field, so it is shared by all instances and outlives the activity.
     */
    private static String mMP4Path;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_play_video);

        Button mButtonClose = (Button)findViewById(R.id.button_close);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        mMP4Path = getIntent().getStringExtra("Url");

        mVideoView = (VideoView) this.findViewById(R.id.video_view);
        mMediaController = new MediaController(this);

        // Only a location starting with http:, compared in lower case, is parsed as a URI;
        // anything else, https: included, is handed over as a file path.
        if (mMP4Path.toLowerCase().startsWith("http:"))
            mVideoView.setVideoURI(Uri.parse(mMP4Path));
        else
            mVideoView.setVideoPath(mMP4Path);

        mVideoView.setMediaController(mMediaController);
        // seekTo(0) only sets the start position; playback itself waits for the prepared callback
        // below.
        mVideoView.seekTo(0);
        mVideoView.requestFocus();

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // 当VideoView中的视频流已经加载完成，并且可以开始播放时，就会回调这个方法
                RelativeLayout frameLayout = (RelativeLayout)findViewById(R.id.frame_load);
                // frame_load covers the video until the stream is prepared; GONE also releases its
                // layout space.
                frameLayout.setVisibility(View.GONE);
                mVideoView.start();
            }
        });

    }

    protected void onDestroy() {
        super.onDestroy();
        mVideoView = null;
    }

}
