/*
 * Drives the device detail screen the way a user reaches it. The home page's MonitorDynamic entry
 * starts the station grid, and a device icon in the grid's first row opens the details. The tests
 * read the labels and alarm-value rows, tap the dial and guide icons, and upload a photo. The grid
 * is kept in a field, so a second openGps call after back() taps the icon on the same grid instead
 * of building the home page again. openGps returns only after the media list has an adapter, so
 * callers can read the screen at once.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 监测设备信息, opened from a device icon of the 监测动态 grid: details, contacts, media. */
public class MonitorDeviceInfoActivityTest extends MonitorTestBase {

    /**
     * Null until the first openGps call of a test; JUnit makes a new instance per test, so each
     * test builds its own grid.
     */
    private MonitorDynamicListActivity grid;

    /** The 东升村 station's GPS device, as its icon in the grid opens it. */
    private MonitorDeviceInfoActivity openGps() {
        // Only the first call builds the grid. A later call, after back(), taps the icon again on
        // the grid already open.
        if (grid == null) {
            HomePageActivity home = home();
            home.new WebJsInteration().MonitorDynamic();
            grid = openStarted(home);
        }
        // The title counts stations, so (4/4) means the rows have loaded; tapping before that
        // would find no row to click.
        waitFor(() -> text(grid, R.id.textview_title).equals("监测动态(4/4)"));
        row(grid.findViewById(R.id.listview_list), 0).findViewById(R.id.imageview_devicetype01).performClick();
        // open remembers the grid and the started intent, so that back() can hand a cancelled
        // result to the grid.
        MonitorDeviceInfoActivity device = open(grid);
        ListView media = device.findViewById(R.id.listview_medialist);
        // The adapter is set only when the media query answers; reading earlier would see no media
        // rows.
        waitFor(() -> media.getAdapter() != null);
        return device;
    }

    @Test
    public void showsTheDeviceItsWarningsAndHowToReachIt() {
        MonitorDeviceInfoActivity device = openGps();
        assertEquals("设备信息：GPS监测仪1号", text(device, R.id.textview_title));
        // The bracketed distance depends on the location fix home() sets, so only its shape is
        // checked, for example (1.2km).
        assertTrue(text(device, R.id.textview_name).matches("GPS监测仪1号\\(\\d+\\.\\dkm\\)"));
        assertEquals("GPS位移监测", text(device, R.id.textview_devicetype));
        assertEquals("GNSS-2019-0101", text(device, R.id.textview_equipmentsn));
        assertEquals(moved("2019-09-20 10:00:00", "yyyy年MM月dd日 HH:mm"), text(device, R.id.textview_purchasetime));
        assertEquals("王磊：13900139002", text(device, R.id.textview_contmcinfo));
        assertTrue(text(device, R.id.textview_alarmgradesms2).startsWith("【黄色】"));
        ListView values = device.findViewById(R.id.listview_alarmvaluelist);
        assertEquals("水平位移【实时(采集频率)】", text(row(values, 0), R.id.textview_type));
        assertEquals("垂直位移【24小时】", text(row(values, 1), R.id.textview_type));
        assertEquals("25", text(row(values, 1), R.id.textview_alarmvalue4));

        device.findViewById(R.id.imageview_contmcmobile).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call sees only the
        // starts that follow.
        Intent dial = shadowOf(device).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139002", dial.getDataString());
        device.findViewById(R.id.imageview_guide).performClick();
        // The guide icon opens a dialog, not a screen, so the latest shown dialog is checked.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aPhotoIsUploadedForTheDeviceAndShownNextTime() throws Exception {
        MonitorDeviceInfoActivity device = openGps();
        assertEquals(View.VISIBLE, device.findViewById(R.id.frame_mediaoperate).getVisibility());
        device.findViewById(R.id.imageview_file).performClick();
        Intent pick = shadowOf(device).getNextStartedActivity();
        // No gallery runs here: the pick intent is answered directly with pickedPhoto's file URI,
        // which adds one unsaved row to the media list.
        shadowOf(device).receiveResult(pick, Activity.RESULT_OK, pickedPhoto());
        assertEquals(1, adapter(device.findViewById(R.id.listview_medialist)).getCount());

        device.findViewById(R.id.imageview_savemedia).performClick();
        // The save uploads in the background, so the server's store is polled until a media record
        // owned by D0101 appears.
        waitFor(() -> record("monitorMedia", "OwnerID", "D0101") != null);
        assertEquals("device", record("monitorMedia", "OwnerID", "D0101").optString("Owner"));
        assertEquals("jpg", record("monitorMedia", "OwnerID", "D0101").optString("Extens"));

        // back() returns a cancelled result to the grid; openGps then reopens the device, whose
        // media list now comes from the server.
        back();
        MonitorDeviceInfoActivity again = openGps();
        ListView media = again.findViewById(R.id.listview_medialist);
        assertEquals(1, adapter(media).getCount());
        row(media, 0).findViewById(R.id.imageview_picture1).performClick();
        Intent photo = startedLater(again);
        assertEquals(PlayPhotoActivity.class.getName(), photo.getComponent().getClassName());
        // A non-empty file at the path handed to the viewer shows that real photo bytes reached
        // it.
        assertTrue(new File(photo.getStringExtra("file")).length() > 0);
    }
}
