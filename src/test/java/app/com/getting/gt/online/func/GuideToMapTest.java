/*
 * Checks the map-guide dialog that GuideToMap.StartGuide shows for a named destination.
 * startGuideWith registers the given package names with Robolectric's package manager before
 * calling StartGuide, so the dialog's app icons reflect those packages. The tests then click an
 * icon and read the next started intent, expecting the coordinates converted from WGS-84 with
 * TransLoLaUtil into the system each entry uses. The browser entry takes the position unconverted.
 */
package app.com.getting.gt.online.func;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.util.TransLoLaUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GuideToMapTest {

    private Activity startGuideWith(String... installedPackages) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String name : installedPackages) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // StartGuide takes longitude before latitude, while the TransLoLaUtil calls below take
        // latitude first.
        new GuideToMap().StartGuide(activity, "梅江桥", 116.1176, 24.2988);
        return activity;
    }

    @Test
    public void showsInstalledMapAppsAndSendsConvertedCoordinates() {
        Activity activity = startGuideWith("com.autonavi.minimap");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageview_mapguide_gaode).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imageview_mapguide_baidu).getVisibility());

        dialog.findViewById(R.id.imageview_mapguide_gaode).performClick();
        Intent gaode = shadowOf(activity).getNextStartedActivity();
        // Converting the same point here ties the expected dlat and dlon to TransLoLaUtil's GCJ-02
        // output instead of fixed numbers.
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(24.2988, 116.1176);
        assertEquals(String.valueOf(gcj[0]), gaode.getData().getQueryParameter("dlat"));
        assertEquals(String.valueOf(gcj[1]), gaode.getData().getQueryParameter("dlon"));

        // The browser entry is always there and takes the position as given.
        dialog.findViewById(R.id.imageview_mapguide_webbrowse).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        // The to parameter is longitude, latitude and name, in that order.
        assertEquals("116.1176,24.2988,梅江桥", web.getData().getQueryParameter("to"));
    }

    @Test
    public void noAppLeavesTheBrowserAndBaiduGetsBd09Coordinates() {
        startGuideWith();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.imageview_mapguide_gaode).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imageview_mapguide_baidu).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imageview_mapguide_webbrowse).getVisibility());

        // A second startGuideWith builds a new activity and a new dialog, so the latest dialog is
        // read again.
        Activity activity = startGuideWith("com.baidu.BaiduMap");
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.imageview_mapguide_gaode).getVisibility());
        dialog.findViewById(R.id.imageview_mapguide_baidu).performClick();
        double[] bd = TransLoLaUtil.gps84_To_bd09(24.2988, 116.1176);
        // The Baidu entry's URI carries latlng:latitude,longitude in BD-09, converted from the
        // same WGS-84 point.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .contains("latlng:" + bd[0] + "," + bd[1]));
    }
}
