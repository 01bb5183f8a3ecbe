/*
 * Drives the 运行检查 screens end to end: the home page's script bridge opens the station grid, a
 * device frame in a grid row opens that device's periodic inspections, and rows there open
 * records, exception reports and the input screen. grid() stores the grid it opens in a field, so
 * started(grid) afterwards returns whatever the grid launched; inspectionsOfGps() relies on that
 * by calling grid() first. Loading is asynchronous, so each step waits on a title or text before
 * asserting. The filing test saves a record and a photo to the test server and then reopens the
 * record from the refreshed list.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import app.com.getting.gt.online.R;

import org.json.JSONObject;
import org.junit.Test;

/** 运行检查: the station grid and a device's periodic inspections. */
public class DeviceInspectionTest extends MonitorTestBase {

    /**
     * Set on each call to grid(), so it holds only the latest grid opened, and it is the screen
     * that started(grid) later reads from.
     */
    private ExamineDeviceListActivity grid;

    /** The 运行检查 grid from the home page, all four Meizhou stations listed. */
    private ExamineDeviceListActivity grid() {
        HomePageActivity home = home();
        // WebJsInteration is an inner class, so it is created on this home page; calling
        // MonitorInspection on it does what the page's script would.
        home.new WebJsInteration().MonitorInspection();
        grid = openStarted(home);
        // The title shows shown/total counts; the wait ends once all four stations have loaded.
        waitFor(() -> text(grid, R.id.textview_title).equals("运行检查(4/4)"));
        return grid;
    }

    /** The inspections of the 东升村 station's GPS device, as its frame in the grid opens them. */
    private DevicePeriodicInspectListActivity inspectionsOfGps() {
        // Row 0 is the 东升村 station, and its first device frame belongs to its GPS device.
        row(list(grid()), 0).findViewById(R.id.frame_device01).performClick();
        DevicePeriodicInspectListActivity inspections = openStarted(grid);
        // The list's adapter is only set once the inspections have arrived, so a null adapter
        // means loading is still under way.
        waitFor(() -> adapter(list(inspections)) != null);
        return inspections;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview_list);
    }

    @Test
    public void theGridIsSearchedAndItsIconsOpenTheDeviceAndTheStation() {
        ((EditText) grid().findViewById(R.id.edittext_key)).setText("三角");
        grid.findViewById(R.id.button_search).performClick();
        // Searching by "三角" narrows the four stations to one, which the title shows as 1/1.
        waitFor(() -> text(grid, R.id.textview_title).equals("运行检查(1/1)"));
        View station = row(list(grid), 0);
        assertEquals("三角村崩塌监测站", text(station, R.id.textview_name));
        assertEquals("含水率计", text(station, R.id.textview_devicename01));
        // This station has fewer than four devices, so its fourth device frame is hidden.
        assertEquals(View.GONE, station.findViewById(R.id.frame_device04).getVisibility());
        station.findViewById(R.id.imageview_devicetype02).performClick();
        // The device type icon opens device info, carrying the device's ID as the "id" extra.
        Intent device = started(grid);
        assertEquals(MonitorDeviceInfoActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("D0202", device.getStringExtra("id"));
        // The station's type icon opens station info with the station ID instead.
        station.findViewById(R.id.imageview_distype).performClick();
        Intent info = started(grid);
        assertEquals(MonitorStationInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("S002", info.getStringExtra("id"));
    }

    @Test
    public void aDevicesInspectionsByKindAndAnAbnormalOneLeadToAnExceptionReport() {
        DevicePeriodicInspectListActivity inspections = inspectionsOfGps();
        assertEquals("GPS监测仪1号(2/2)", text(inspections, R.id.textview_title));
        // Row 0 is the abnormal inspection and row 1 the normal one; the normal row's
        // add-exception icon is INVISIBLE rather than GONE.
        View abnormal = row(list(inspections), 0);
        assertEquals("不正常，需要处理", text(abnormal, R.id.textview_status));
        assertEquals("正常", text(row(list(inspections), 1), R.id.textview_status));
        assertEquals(View.INVISIBLE, row(list(inspections), 1).findViewById(R.id.imageview_addexception).getVisibility());
        abnormal.findViewById(R.id.imageview_addexception).performClick();
        Intent report = started(inspections);
        assertEquals(DeviceExceptionInputActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("D0101", report.getStringExtra("deviceid"));
        // An empty "id" goes with the device ID when the report is opened from a list row.
        assertEquals("", report.getStringExtra("id"));

        // The on-site filter leaves only the abnormal inspection (1/1); the remote filter then
        // leaves the normal one.
        inspections.findViewById(R.id.textview_onsitefilter).performClick();
        waitFor(() -> text(inspections, R.id.textview_title).equals("GPS监测仪1号(1/1)"));
        assertEquals("不正常，需要处理", text(row(list(inspections), 0), R.id.textview_status));
        inspections.findViewById(R.id.textview_remotefilter).performClick();
        waitFor(() -> text(row(list(inspections), 0), R.id.textview_status).equals("正常"));

        // another inspector's record, read only, with the device's parts
        inspections.findViewById(R.id.textview_allfilter).performClick();
        waitFor(() -> text(inspections, R.id.textview_title).equals("GPS监测仪1号(2/2)"));
        row(list(inspections), 0).findViewById(R.id.frame_browse).performClick();
        DevicePeriodicInspectInputActivity record = openStarted(inspections);
        // The record screen takes its mode from the "type" extra.
        assertEquals("browse", record.getIntent().getStringExtra("type"));
        // The kind, first part and station load asynchronously, so all three are awaited together.
        waitFor(() -> text(record, R.id.textview_browsereporttype).equals("现场检查")
                && text(record, R.id.textview_browsepartname1).equals("安装墩")
                && text(record, R.id.textview_browsename).equals("东升村后山滑坡监测站"));
        assertEquals("蓄电池电压偏低", text(record, R.id.textview_browsedescribe));
        assertEquals("不正常", text(record, R.id.textview_browsestatus2));
        assertEquals("供电", text(record, R.id.textview_browsepartname2));
        // The device has three parts, so the fourth part frame is hidden.
        assertEquals(View.GONE, record.findViewById(R.id.frame_browsepart4).getVisibility());
        assertEquals("不正常，需要处理", text(record, R.id.textview_browsereportstatus));
        assertEquals("刘洋：13800138005", text(record, R.id.textview_browsereportuser));
        // In browse mode the media controls are hidden.
        assertEquals(View.GONE, record.findViewById(R.id.frame_mediaoperate).getVisibility());
        record.findViewById(R.id.imageview_add_exceptonreportinfo).performClick();
        Intent fromRecord = started(record);
        assertEquals(DeviceExceptionInputActivity.class.getName(), fromRecord.getComponent().getClassName());
        assertEquals("D0101", fromRecord.getStringExtra("deviceid"));
    }

    @Test
    public void anInspectionIsFiledWithItsPartsAndAPhotoAndOpensAgainToTakeMore() throws Exception {
        DevicePeriodicInspectListActivity inspections = inspectionsOfGps();
        inspections.findViewById(R.id.imageview_add).performClick();
        DevicePeriodicInspectInputActivity input = openStarted(inspections);
        // Waits for both the third part's name and the station name, since they arrive separately.
        waitFor(() -> text(input, R.id.textview_partname3).equals("物联网卡") && text(input, R.id.textview_name).equals("东升村后山滑坡监测站"));
        assertEquals(View.GONE, input.findViewById(R.id.frame_part4).getVisibility());
        input.findViewById(R.id.textview_onsitetype).performClick();
        ((Switch) input.findViewById(R.id.switch_partstatus3)).setChecked(false);
        assertEquals("不正常", text(input, R.id.textview_partstatus3));
        ((EditText) input.findViewById(R.id.edittext_describe)).setText("物联网卡欠费停机");
        input.findViewById(R.id.textview_beginwork).performClick();
        // The alert raised by beginwork is answered with its negative button; after that the
        // record is saved and the media panel appears.
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> input.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);

        // Looks up the saved inspection on the test server by its Description.
        JSONObject saved = record("periodicInspections", "Description", "物联网卡欠费停机");
        String id = saved.getString("ID");
        // On-site is saved as type code 1; the untouched fourth part is saved as 1 (normal) even
        // though the device has only three parts.
        assertEquals(1, saved.getInt("InspectionTypeCode"));
        assertEquals(-1, saved.getInt("PartStatusCode3"));
        assertEquals(1, saved.getInt("PartStatusCode4"));
        assertEquals("现场检查", text(input, R.id.textview_browsereporttype));
        assertEquals("不正常，需要处理", text(input, R.id.textview_browsereportstatus));
        input.findViewById(R.id.imageview_file).performClick();
        // Answers the file picker's intent with a picked photo, as if the user chose one.
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivity(), Activity.RESULT_OK, pickedPhoto());
        input.findViewById(R.id.imageview_savemedia).performClick();
        // The media record is tied to the inspection through OwnerID, so waiting for it confirms
        // the upload.
        waitFor(() -> record("monitorMedia", "OwnerID", id) != null);
        assertEquals("examine", record("monitorMedia", "OwnerID", id).getString("Owner"));
        waitFor(input::isFinishing);

        // Hands the list a canceled result for the input screen's intent; the list still reloads
        // and shows 3/3.
        shadowOf(inspections).receiveResult(input.getIntent(), Activity.RESULT_CANCELED, null);
        waitFor(() -> text(inspections, R.id.textview_title).equals("GPS监测仪1号(3/3)"));
        row(list(inspections), 0).findViewById(R.id.frame_browse).performClick();
        DevicePeriodicInspectInputActivity own = openStarted(inspections);
        // The inspector's own record opens in "append" mode, which lists the one photo and keeps
        // the media controls visible.
        assertEquals("append", own.getIntent().getStringExtra("type"));
        waitFor(() -> adapter(own.findViewById(R.id.listview_medialist)).getCount() == 1);
        assertEquals("物联网卡欠费停机", text(own, R.id.textview_browsedescribe));
        assertEquals(View.VISIBLE, own.findViewById(R.id.frame_mediaoperate).getVisibility());
    }
}
