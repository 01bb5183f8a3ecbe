/*
 * Full-screen pager of zoomable images whose URLs and start position come from the intent.
 * onCreate reads the URL list and index from the "bundle" extra, and SamplePagerAdapter builds one
 * page per URL, loading the picture with Universal Image Loader and labelling it with its 1-based
 * position out of the total.
 */
package app.com.getting.gt.online.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.HackyViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends AppCompatActivity {
    private ViewPager mViewPager;
    private Bundle bundle;
    ArrayList<String> listimg;
    private int index;
    private PhotoView image;
    private TextView indicator;
    /**
     * These hold only the most recently built page, since each instantiateItem call overwrites
     * them.
     */
    private View rootView;
    private int count;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getSupportActionBar().hide();
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }
        setContentView(R.layout.activity_viewpager);
        mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
        bundle=getIntent().getBundleExtra("bundle");
        listimg=bundle.getStringArrayList("list_image");
        index=bundle.getInt("index");
        // The page count is fixed from the list at creation; the adapter never re-reads it.
        count=listimg.size();
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Jumps to the requested picture; index is 0-based, matching the list order.
        mViewPager.setCurrentItem(index);
        Button callback = (Button)this.findViewById(R.id.button_viewpager_close) ;
        callback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish() ;
            }
        });
    }
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh view added to the container and returned as its key object,
            // which is why isViewFromObject compares by identity and destroyItem removes that same
            // view.
            rootView = View.inflate(ViewPagerActivity.this, R.layout.item_viewpager, null);
            image = (PhotoView) rootView.findViewById(R.id.photoview);
            indicator=(TextView) rootView.findViewById(R.id.indicator);

            //使用imageloader制作Pagerview
            ImageLoader imageLoader= ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(ViewPagerActivity.this));
            imageLoader.displayImage(listimg.get(position), image);  //imageView为当前Pager
            // Example: the third of five images passes position+1 = 3 and count = 5 to the
            // indicator format string.
            String indicate = ViewPagerActivity.this.getString(
                    R.string.viewpager_indicator, position+1, count);
            indicator.setText(indicate);

            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return rootView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
