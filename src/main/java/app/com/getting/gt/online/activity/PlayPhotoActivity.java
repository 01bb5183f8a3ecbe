package app.com.getting.gt.online.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import app.com.getting.gt.online.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the photo in the local file named by the "file" extra, zoomable. Its callers download a
 * remote photo to a file before they open it.
 */
public class PlayPhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_play_photo);

        ((Button) findViewById(R.id.button_close)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });

        String file = getIntent().getStringExtra("file");
        ((PhotoView) findViewById(R.id.photoview)).setImageBitmap(BitmapFactory.decodeFile(file));
    }
}
