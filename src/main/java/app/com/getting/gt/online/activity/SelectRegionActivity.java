/*
 * Lets the user pick one of three fixed regions and returns its 12-character id to the caller.
 * Each of the three image buttons stores its id, shows the matching name from mRegionName and
 * swaps all three images so only the picked button shows its selected drawable. The confirm button
 * returns the id under "selectregionid" with result code 111 and finishes, while the close button
 * finishes without setting a result.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import app.com.getting.gt.online.R;

public class SelectRegionActivity extends AppCompatActivity {
    /**
     * Empty until a region button is tapped, which keeps the confirm button from doing anything
     * before a choice is made.
     */
    String mSelectRegionID = "" ;
    /**
     * One row of names whose columns 0, 1 and 2 match buttons region11, region12 and region13.
     */
    String[][] mRegionName = new String[][]{{"广东省","梅州市","台山市"}} ;
    TextView mAlreadySelect ;
    Button mSelectCommit ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_select_region);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor(getResources().getColor(R.color.systemHead_color));
        }

        mAlreadySelect = (TextView)findViewById(R.id.textview_alreadyselect) ;
        mSelectCommit = (Button)findViewById(R.id.button_select) ;
        Button help = (Button) findViewById(R.id.button_close);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each handler resets the other two buttons to their plain drawables, so the last tap
        // alone decides both the stored id and which image looks selected.
        ImageButton region11 = (ImageButton)findViewById(R.id.button_region11) ;
        region11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectRegionID = "440000000000" ;              //广东省
                mAlreadySelect.setText("当前选择："+mRegionName[0][0]);
                mSelectCommit.setText("请确定区域") ;
                mAlreadySelect.setVisibility(View.VISIBLE);

                ((ImageButton)findViewById(R.id.button_region11)).setImageDrawable(getResources().getDrawable(R.drawable.selectregion11));
                ((ImageButton)findViewById(R.id.button_region12)).setImageDrawable(getResources().getDrawable(R.drawable.region12));
                ((ImageButton)findViewById(R.id.button_region13)).setImageDrawable(getResources().getDrawable(R.drawable.region13));
            }
        });
        ImageButton region12 = (ImageButton)findViewById(R.id.button_region12) ;
        region12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectRegionID = "441400000000" ;              //梅州市
                mAlreadySelect.setText("当前选择："+mRegionName[0][1]);
                mSelectCommit.setText("请确定区域") ;
                mAlreadySelect.setVisibility(View.VISIBLE);

                ((ImageButton)findViewById(R.id.button_region11)).setImageDrawable(getResources().getDrawable(R.drawable.region11));
                ((ImageButton)findViewById(R.id.button_region12)).setImageDrawable(getResources().getDrawable(R.drawable.selectregion12));
                ((ImageButton)findViewById(R.id.button_region13)).setImageDrawable(getResources().getDrawable(R.drawable.region13));
            }
        });
        ImageButton region13 = (ImageButton)findViewById(R.id.button_region13) ;
        region13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectRegionID = "440781000000" ;              //台山市
                mAlreadySelect.setText("当前选择："+mRegionName[0][2]);
                mSelectCommit.setText("请确定区域") ;
                mAlreadySelect.setVisibility(View.VISIBLE);

                ((ImageButton)findViewById(R.id.button_region11)).setImageDrawable(getResources().getDrawable(R.drawable.region11));
                ((ImageButton)findViewById(R.id.button_region12)).setImageDrawable(getResources().getDrawable(R.drawable.region12));
                ((ImageButton)findViewById(R.id.button_region13)).setImageDrawable(getResources().getDrawable(R.drawable.selectregion13));
            }
        });

        Button select = (Button)findViewById(R.id.button_select) ;
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length check accepts any of the three ids, all 12 characters long, and
                // ignores taps while the id is still empty.
                if (mSelectRegionID.length() == 12){
                    Intent intent = new Intent();
                    intent.putExtra("selectregionid",mSelectRegionID);
                    // The caller reads the id from the intent extra; finishing right after
                    // setResult delivers it with code 111.
                    setResult(111,intent);
                    finish();
                }
            }
        });
    }
}
