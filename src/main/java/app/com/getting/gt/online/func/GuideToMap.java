/*
 * Shows a full-width dialog, anchored to the bottom of the screen, that lets the user choose how
 * to navigate to a named point: one of two map apps when its check passes, or a browser.
 * StartGuide converts the incoming coordinates, builds a MapToGuide for each option, wires the
 * buttons of the inflated layout and hands the view to popuDialogMsg. popuDialogMsg replaces any
 * open dialog and shows the new one. The dialog is kept in mPopuDialog, which the return button's
 * listener reads when clicked.
 */
package app.com.getting.gt.online.func;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.MapToGuide;
import app.com.getting.gt.online.util.TransLoLaUtil;

public class GuideToMap extends AppCompatActivity {
    /**
     * Set by popuDialogMsg and read by the return button's listener. That listener can only run
     * once the dialog is showing, so the field is set by then.
     */
    protected Dialog mPopuDialog = null;

    public void StartGuide(final Context thisActiviey, final String posName, double lng, double lat) {
        // The converters take latitude first. Each result array is passed to MapToGuide as [0],
        // [1], in the same order as the unconverted {lat, lng} pair used for the browser option.
        double[] lolaGD = TransLoLaUtil.gps84_To_Gcj02(lat, lng);
        double[] lolaBD = TransLoLaUtil.gps84_To_bd09(lat, lng);
        double[] lola = {lat, lng};
        View v = View.inflate(thisActiviey, R.layout.popumenu_mapguideselect, null);
        v.findViewById(R.id.imageview_mapguide_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopuDialog.dismiss();
            }
        });
        final MapToGuide mapToGuideGD = new MapToGuide(thisActiviey.getPackageManager(), posName, lolaGD[0], lolaGD[1]);
        final MapToGuide mapToGuideBD = new MapToGuide(thisActiviey.getPackageManager(), posName, lolaBD[0], lolaBD[1]);
        final MapToGuide mapToWebGuide = new MapToGuide(thisActiviey.getPackageManager(), posName, lola[0], lola[1]);

        //高德
        if (mapToGuideGD.haveGaodeMap()) {
            v.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.VISIBLE);
            v.findViewById(R.id.imageview_mapguide_gaode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActiviey.startActivity(mapToGuideGD.openGaodeMapToGuide());
                }
            });
        } else {
            v.findViewById(R.id.imageview_mapguide_gaode).setVisibility(View.GONE);
        }

        //百度
        if (mapToGuideBD.haveBaiduMap()) {
            v.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.VISIBLE);
            v.findViewById(R.id.imageview_mapguide_baidu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    thisActiviey.startActivity(mapToGuideBD.openBaiduMapToGuide());
                }
            });
        } else {
            v.findViewById(R.id.imageview_mapguide_baidu).setVisibility(View.GONE);
        }

        v.findViewById(R.id.imageview_mapguide_webbrowse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thisActiviey.startActivity(mapToWebGuide.openBrowserToGuide());
            }
        });

        popuDialogMsg(thisActiviey, v);

    }

    protected void popuDialogMsg(Context ctx, View view) {
        // Dismissing the earlier dialog first keeps a single dialog open across repeated calls.
        if (mPopuDialog != null) {
            mPopuDialog.dismiss();
        }
        mPopuDialog = new Dialog(ctx, R.style.dialog);
        mPopuDialog.setContentView(view);
        Window window = mPopuDialog.getWindow();
        // Full width, content height, pinned to the bottom edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // 设置弹出动画
        window.setWindowAnimations(R.style.AnimBottom);
        mPopuDialog.show();
    }
}
