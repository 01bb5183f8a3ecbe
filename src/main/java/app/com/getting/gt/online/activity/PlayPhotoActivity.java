package app.com.getting.gt.online.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import app.com.getting.gt.online.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import uk.co.senab.photoview.PhotoView;

/**
 * Shows the photo named by the "file" extra, a local path or an "http:" address, zoomable.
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
        PhotoView photoView = (PhotoView) findViewById(R.id.photoview);
        if (file.toLowerCase().startsWith("http:")) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(this));
            imageLoader.displayImage(file, photoView);
        } else {
            photoView.setImageBitmap(BitmapFactory.decodeFile(file));
        }
    }
}
