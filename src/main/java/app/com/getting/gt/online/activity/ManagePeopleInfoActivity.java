/*
 * Shows one person's details from the shared ConstantDefine._transJSONObject, filling name, sex,
 * phones, role, post, region and unit fields and choosing the sex icon. Phone and landline icons
 * open the dialer with the number filled in, and each icon is shown only when its number is
 * non-empty. All field filling runs in one try block, so a missing key or an absent object stops
 * filling at that point and the remaining fields keep their layout defaults.
 */
package app.com.getting.gt.online.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.ConstantDefine;

public class ManagePeopleInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_manage_people_info);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Status bar colouring needs API 21 or later, hence the version check.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor( getResources().getColor(R.color.systemHead_color) );
        }

        Button closePeopleInfoButton = (Button)findViewById(R.id.button_close);
        closePeopleInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        try{
            TextView textView = (TextView)findViewById(R.id.textview_name);
            textView.setText( ConstantDefine._transJSONObject.getString("Name") );

            textView = (TextView)findViewById(R.id.textview_sex);
            textView.setText( ConstantDefine._transJSONObject.getString("Sex") );

            textView = (TextView)findViewById(R.id.textview_mobile);
            textView.setText( ConstantDefine._transJSONObject.getString("Mobile") );

            textView = (TextView)findViewById(R.id.textview_tel);
            textView.setText( ConstantDefine._transJSONObject.getString("Tel") );

            textView = (TextView)findViewById(R.id.textview_role);
            textView.setText( ConstantDefine._transJSONObject.getString("BelongRole") );

            textView = (TextView)findViewById(R.id.textview_realpost);
            textView.setText( ConstantDefine._transJSONObject.getString("RealPost") );

            textView = (TextView)findViewById(R.id.textview_region);
            // The region line is city, county and town joined with no separator.
            textView.setText( ConstantDefine._transJSONObject.getString("BelongCity") + ConstantDefine._transJSONObject.getString("BelongCounty") +
                    ConstantDefine._transJSONObject.getString("BelongTown"));

            textView = (TextView)findViewById(R.id.textview_unit);
            textView.setText( ConstantDefine._transJSONObject.getString("UnitName") );

            // Only the exact string "女" selects the grid drawable; any other value, including
            // empty, gets the man drawable.
            if( ConstantDefine._transJSONObject.getString("Sex").equals("女") )
                ((ImageView)findViewById(R.id.imageview_sex)).setBackground(getDrawable(R.drawable.grid));
            else
                ((ImageView)findViewById(R.id.imageview_sex)).setBackground(getDrawable(R.drawable.man));

            // The numbers are copied into final locals so the click listeners below can capture
            // them.
            final String mobile = ConstantDefine._transJSONObject.getString("Mobile");
            final String tel = ConstantDefine._transJSONObject.getString("Tel");

            // An empty number gets no listener, and its icon is set INVISIBLE, so it keeps its
            // space in the layout.
            if( mobile.length() > 0 ) {
                ((ImageView)findViewById(R.id.imageview_mobile)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The DIAL action only opens the dialer with the number filled in and does
                        // not place the call.
                        Intent phoneIntent = new Intent("android.intent.action.DIAL");
                        phoneIntent.setData(Uri.parse("tel:" + mobile));
                        startActivity(phoneIntent);
                    }
                });

                ((ImageView) findViewById(R.id.imageview_mobile)).setVisibility(View.VISIBLE);
            }
            else
                ((ImageView)findViewById(R.id.imageview_mobile)).setVisibility(View.INVISIBLE);

            if( tel.length() > 0 ) {
                ((ImageView)findViewById(R.id.imageview_tel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent phoneIntent = new Intent("android.intent.action.DIAL");
                        phoneIntent.setData(Uri.parse("tel:" + tel));
                        startActivity(phoneIntent);
                    }
                });

                ((ImageView)findViewById(R.id.imageview_tel)).setVisibility(View.VISIBLE);
            }
            else
                ((ImageView)findViewById(R.id.imageview_tel)).setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
            // Reached when getString finds no such key or the shared object is null; fields filled
            // before the failure keep their values.
            ex.printStackTrace();
        }
    }
}
