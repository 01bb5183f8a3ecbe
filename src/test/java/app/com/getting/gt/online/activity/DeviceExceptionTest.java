/*
 * Walks the device maintenance screens. A station grid (MaintainDeviceListActivity) leads to one
 * device's exception reports (DeviceExceptionListActivity), a report screen
 * (DeviceExceptionInputActivity), a case timeline (DeviceModifyListActivity) and a repair screen
 * (DeviceModifyInputActivity). Each child is built with openStarted and left with returnTo, which
 * delivers RESULT_CANCELED to the parent; the test then waits for the parent's reloaded list
 * before reading rows. Some tests change server records inside synchronized (server) to set up
 * rights or a case already closed by another manager. Results are checked both on screen and in
 * the stored exceptionReports, exceptionModifies and monitorMedia records.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import org.json.JSONObject;
import org.junit.Test;

/** 设备维护: the station grid, a device's exception reports, their repairs and closing. */
public class DeviceExceptionTest extends MonitorTestBase {

    /**
     * grid() sets this field, and reportsOfGps reads it right after to build the screen started
     * from the grid.
     */
    private MaintainDeviceListActivity grid;

    /** The 设备维护 grid from the home page, all four Meizhou stations listed. */
    private MaintainDeviceListActivity grid() {
        HomePageActivity home = home();
        home.new WebJsInteration().MonitorMaintenance();
        grid = openStarted(home);
        // All four stations must be listed before any row is used.
        waitFor(() -> text(grid, R.id.textview_title).equals("设备维护(4/4)"));
        return grid;
    }

    /** The reports of the 东升村 station's GPS device, as its frame in the grid opens them. */
    private DeviceExceptionListActivity reportsOfGps() {
        // Row 0 is the 东升村 station, and its first device frame opens that GPS device's reports.
        row(grid().findViewById(R.id.listview_list), 0).findViewById(R.id.frame_device01).performClick();
        DeviceExceptionListActivity reports = openStarted(grid);
        // A null adapter means the first reply has not arrived yet.
        waitFor(() -> adapter(list(reports)) != null);
        return reports;
    }

    private static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview_list);
    }

    /** Returns from child to parent, as the back key does. */
    private static void returnTo(Activity parent, Activity child) {
        // Delivers the result for the child's own intent, so the parent handles it exactly as a
        // back key would.
        shadowOf(parent).receiveResult(child.getIntent(), Activity.RESULT_CANCELED, null);
    }

    private static void confirm() {
        // In these screens the confirming button of the latest alert is the negative one; save and
        // closing a case both depend on this.
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Types a description and saves a new report or repair, as its input screen asks. */
    private static void save(Activity input, String describe) {
        ((EditText) input.findViewById(R.id.edittext_describe)).setText(describe);
        // textview_beginwork submits the input, and the alert it raises has to be confirmed before
        // anything is sent.
        input.findViewById(R.id.textview_beginwork).performClick();
        confirm();
    }

    @Test
    public void theGridLeadsToADevicesReportsByStatusAndToClosedCases() {
        DeviceExceptionListActivity reports = reportsOfGps();
        assertEquals("GPS监测仪1号", reports.getIntent().getStringExtra("name"));
        View open = row(list(reports), 0);
        // With no filter tapped, the list holds only the open report, shown as 1/1 and 待处理, with
        // the add-repair icon visible.
        assertEquals("GPS监测仪1号(1/1)", text(reports, R.id.textview_title));
        assertEquals("太阳能板被树枝遮挡", text(open, R.id.textview_description));
        assertEquals("待处理", text(open, R.id.textview_status));
        // Reporter name and phone are joined by four spaces.
        assertEquals("刘洋    13800138005", text(open, R.id.textview_reportinfo));
        assertEquals(View.VISIBLE, open.findViewById(R.id.imageview_addmodify).getVisibility());

        reports.findViewById(R.id.textview_allfilter).performClick();
        waitFor(() -> text(reports, R.id.textview_title).equals("GPS监测仪1号(2/2)"));
        reports.findViewById(R.id.textview_alreadyfilter).performClick();
        // The pending list was also 1/1, so the title alone cannot show that the handled filter
        // has answered; the status check is what tells.
        waitFor(() -> text(reports, R.id.textview_title).equals("GPS监测仪1号(1/1)")
                && text(row(list(reports), 0), R.id.textview_status).equals("已处理"));
        View closed = row(list(reports), 0);
        // A closed report no longer offers a new repair.
        assertEquals(View.INVISIBLE, closed.findViewById(R.id.imageview_addmodify).getVisibility());

        // the closed report, read only
        closed.findViewById(R.id.imageview_browse).performClick();
        DeviceExceptionInputActivity report = openStarted(reports);
        // A closed report opens as browse: the media panel is GONE and no repair can be added from
        // it.
        assertEquals("browse", report.getIntent().getStringExtra("type"));
        waitFor(() -> text(report, R.id.textview_browsedescribe).equals("GPS数据中断，平台两天无数据"));
        assertEquals("已处理", text(report, R.id.textview_browsereportstatus));
        assertEquals("刘洋：13800138005", text(report, R.id.textview_browsereportuser));
        assertEquals(View.GONE, report.findViewById(R.id.frame_mediaoperate).getVisibility());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.imageview_add_modifyinfo).getVisibility());
        returnTo(reports, report);

        // its timeline: the report, the repair, closed; the repair opens read only
        row(list(reports), 0).findViewById(R.id.frame_reportcontent1).performClick();
        DeviceModifyListActivity timeline = openStarted(reports);
        waitFor(() -> adapter(list(timeline)) != null && text(timeline, R.id.textview_title).equals("GPS监测仪1号(东升村后山滑坡监测站)"));
        // The three rows are the report, the repair and the case's end; the end row's time field
        // shows its status.
        assertEquals(3, adapter(list(timeline)).getCount());
        assertEquals("已处理", text(row(list(timeline), 2), R.id.textview_time));
        assertEquals(View.INVISIBLE, timeline.findViewById(R.id.imageview_add).getVisibility());
        row(list(timeline), 1).findViewById(R.id.imageview_operate).performClick();
        DeviceModifyInputActivity repair = openStarted(timeline);
        assertEquals("browse", repair.getIntent().getStringExtra("type"));
        waitFor(() -> text(repair, R.id.textview_browsedescribe).equals("更换通讯模块，数据恢复"));
        assertEquals("李明：13800138001", text(repair, R.id.textview_browsereportuser));
        assertEquals(View.GONE, repair.findViewById(R.id.frame_mediaoperate).getVisibility());
    }

    @Test
    public void aFilterTappedBeforeTheLastReplyShowsOnlyItsOwnReports() {
        DeviceExceptionListActivity reports = reportsOfGps();
        reports.findViewById(R.id.textview_allfilter).performClick();
        // The handled filter is tapped before the all filter's reply arrives. After 500 ms idle, a
        // late reply for the all filter must not have replaced the single handled row.
        reports.findViewById(R.id.textview_alreadyfilter).performClick();
        waitFor(() -> text(row(list(reports), 0), R.id.textview_status).equals("已处理"));
        idleFor(500);
        assertEquals("GPS监测仪1号(1/1)", text(reports, R.id.textview_title));
        assertEquals(1, adapter(list(reports)).getCount());
    }

    @Test
    public void aRepairIsNotOfferedWithoutTheRepairRight() throws Exception {
        synchronized (server) {
            // The right code is removed before reportsOfGps logs in, under the server lock.
            // Without R102013 the timeline shows no add icon.
            JSONObject admin = record("users", "LoginID", "mzadmin");
            admin.put("UserRightCodeColl", admin.getString("UserRightCodeColl").replace("R102013;", ""));
        }
        DeviceExceptionListActivity reports = reportsOfGps();
        row(list(reports), 0).findViewById(R.id.frame_reportcontent2).performClick();
        DeviceModifyListActivity timeline = openStarted(reports);
        waitFor(() -> adapter(list(timeline)) != null && adapter(list(timeline)).getCount() == 2);
        assertNotEquals(View.VISIBLE, timeline.findViewById(R.id.imageview_add).getVisibility());
    }

    @Test
    public void theGridsIconsOpenTheDeviceAndTheStation() {
        View station = row(grid().findViewById(R.id.listview_list), 0);
        station.findViewById(R.id.imageview_devicetype01).performClick();
        Intent device = started(grid);
        // Each icon starts its own screen with the id of that device (D0101) or that station
        // (S001).
        assertEquals(MonitorDeviceInfoActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("D0101", device.getStringExtra("id"));
        station.findViewById(R.id.imageview_distype).performClick();
        Intent info = started(grid);
        assertEquals(MonitorStationInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("S001", info.getStringExtra("id"));
    }

    @Test
    public void anExceptionGoesFromItsReportThroughARepairToClosed() throws Exception {
        DeviceExceptionListActivity reports = reportsOfGps();
        reports.findViewById(R.id.imageview_add).performClick();
        DeviceExceptionInputActivity input = openStarted(reports);
        waitFor(() -> text(input, R.id.textview_name).equals("东升村后山滑坡监测站"));
        assertEquals("GPS监测仪1号", text(input, R.id.textview_devicename));

        // An empty description fails with a 信息提交失败 toast, and the save frame stays visible so the
        // user can try again.
        save(input, "");
        waitFor(() -> toast() != null && toast().startsWith("信息提交失败"));
        assertEquals(View.VISIBLE, input.findViewById(R.id.frame_save).getVisibility());

        ((EditText) input.findViewById(R.id.edittext_notes)).setText("已断电");
        save(input, "设备箱进水");
        // The media panel shows only after the report is saved, and media are uploaded against the
        // stored ID.
        waitFor(() -> input.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);
        JSONObject report = record("exceptionReports", "Description", "设备箱进水");
        String id = report.getString("ID");
        // The stored report carries ReportUserName U0001, and the notes field is saved as Remark.
        assertEquals("U0001", report.getString("ReportUserName"));
        assertEquals("已断电", report.getString("Remark"));
        input.findViewById(R.id.imageview_file).performClick();
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivity(), Activity.RESULT_OK, pickedPhoto());
        input.findViewById(R.id.imageview_recordvoice).performClick();
        Intent recorder = shadowOf(input).getNextStartedActivity();
        // 16 is the length given to the recording; it shows again below as 16″ in the media list.
        recorded(recorder, 16);
        shadowOf(input).receiveResult(recorder, Activity.RESULT_OK, null);
        input.findViewById(R.id.imageview_savemedia).performClick();
        waitFor(() -> record("monitorMedia", "OwnerID", id) != null);
        // Media are tied to their record by OwnerID, with Owner "exception" for reports and
        // "excepmodify" for repairs.
        assertEquals("exception", record("monitorMedia", "OwnerID", id).getString("Owner"));
        waitFor(input::isFinishing);

        // the list shows it; its reporter may still add to it, and sees the photo
        returnTo(reports, input);
        waitFor(() -> text(reports, R.id.textview_title).equals("GPS监测仪1号(2/2)"));
        assertEquals("设备箱进水", text(row(list(reports), 0), R.id.textview_description));
        row(list(reports), 0).findViewById(R.id.imageview_browse).performClick();
        DeviceExceptionInputActivity own = openStarted(reports);
        // The reporter's own report opens as append, not browse, so the media panel stays open and
        // both saved items are listed.
        assertEquals("append", own.getIntent().getStringExtra("type"));
        waitFor(() -> adapter(own.findViewById(R.id.listview_medialist)).getCount() == 2);
        assertEquals("16″", text(row(own.findViewById(R.id.listview_medialist), 1), R.id.textview_voiceduration)); // the file's own length
        assertEquals(View.VISIBLE, own.findViewById(R.id.frame_mediaoperate).getVisibility());
        returnTo(reports, own);

        // a repair, from the report's row
        waitFor(() -> text(reports, R.id.textview_title).equals("GPS监测仪1号(2/2)"));
        row(list(reports), 0).findViewById(R.id.imageview_addmodify).performClick();
        DeviceModifyInputActivity repair = openStarted(reports);
        waitFor(() -> text(repair, R.id.textview_devicename).equals("GPS监测仪1号"));
        save(repair, "更换密封圈，重新通电");
        waitFor(() -> repair.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);
        // The repair is linked to its report through ReportID.
        String repairId = record("exceptionModifies", "ReportID", id).getString("ID");
        assertEquals("更换密封圈，重新通电", record("exceptionModifies", "ID", repairId).getString("Description"));
        repair.findViewById(R.id.imageview_file).performClick();
        shadowOf(repair).receiveResult(shadowOf(repair).getNextStartedActivity(), Activity.RESULT_OK, pickedPhoto());
        repair.findViewById(R.id.imageview_savemedia).performClick();
        waitFor(() -> record("monitorMedia", "OwnerID", repairId) != null);
        assertEquals("excepmodify", record("monitorMedia", "OwnerID", repairId).getString("Owner"));
        waitFor(repair::isFinishing);
        returnTo(reports, repair);

        // the timeline closes the case
        row(list(reports), 0).findViewById(R.id.frame_reportcontent1).performClick();
        DeviceModifyListActivity timeline = openStarted(reports);
        waitFor(() -> adapter(list(timeline)) != null && adapter(list(timeline)).getCount() == 3);
        assertEquals("更换密封圈，重新通电", text(row(list(timeline), 1), R.id.textview_description));
        View end = row(list(timeline), 2);
        // Before closing, the end row reads 待处理; its operate icon closes the case once the alert
        // is confirmed.
        assertEquals("待处理", text(end, R.id.textview_time));
        end.findViewById(R.id.imageview_operate).performClick();
        confirm();
        waitFor(() -> text(row(list(timeline), 2), R.id.textview_time).equals("已处理"));
        // Closing sets the report's StatusCode to 1 and hides the timeline's add icon.
        assertEquals(1, record("exceptionReports", "ID", id).getInt("StatusCode"));
        assertEquals(View.INVISIBLE, timeline.findViewById(R.id.imageview_add).getVisibility());

        returnTo(reports, timeline);
        reports.findViewById(R.id.textview_alreadyfilter).performClick();
        waitFor(() -> text(row(list(reports), 0), R.id.textview_status).equals("已处理"));
        // The handled list now holds both closed reports, with the new one in row 0.
        assertEquals("GPS监测仪1号(2/2)", text(reports, R.id.textview_title));
        assertEquals("设备箱进水", text(row(list(reports), 0), R.id.textview_description));
    }

    @Test
    public void theTimelineTakesRepairsAndRefusesToCloseACaseClosedMeanwhile() throws Exception {
        DeviceExceptionListActivity reports = reportsOfGps();
        row(list(reports), 0).findViewById(R.id.frame_reportcontent2).performClick();
        DeviceModifyListActivity timeline = openStarted(reports);
        waitFor(() -> adapter(list(timeline)) != null && adapter(list(timeline)).getCount() == 2);
        assertEquals("太阳能板被树枝遮挡", text(row(list(timeline), 0), R.id.textview_description));
        // With no repair yet, the end row (index 1) offers no operate icon; after a repair is
        // added it moves to index 2 and can be closed.
        assertEquals(View.INVISIBLE, row(list(timeline), 1).findViewById(R.id.imageview_operate).getVisibility());

        timeline.findViewById(R.id.imageview_add).performClick();
        DeviceModifyInputActivity repair = openStarted(timeline);
        // A repair started from the timeline carries the case's report id.
        assertEquals("E0002", repair.getIntent().getStringExtra("reportid"));
        save(repair, "修剪遮挡树枝");
        waitFor(() -> repair.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);
        returnTo(timeline, repair);
        waitFor(() -> adapter(list(timeline)).getCount() == 3);
        View added = row(list(timeline), 1);
        // The new repair goes between the report and the end row, captioned 修复.
        assertEquals("修复", text(added, R.id.textview_caption));
        assertEquals("李明    13800138001", text(added, R.id.textview_reportinfo));

        // the repairer's own new repair opens to take more media
        added.findViewById(R.id.imageview_operate).performClick();
        DeviceModifyInputActivity again = openStarted(timeline);
        // The repairer's own repair opens as append, titled 修复记录, with its media panel visible.
        assertEquals("append", again.getIntent().getStringExtra("type"));
        waitFor(() -> text(again, R.id.textview_browsedescribe).equals("修剪遮挡树枝"));
        assertEquals("修复记录", text(again, R.id.textview_title));
        assertEquals(View.VISIBLE, again.findViewById(R.id.frame_mediaoperate).getVisibility());
        returnTo(timeline, again);
        waitFor(() -> adapter(list(timeline)).getCount() == 3);

        // the report row opens the report; the start of a repair there carries the report
        row(list(timeline), 0).findViewById(R.id.imageview_operate).performClick();
        DeviceExceptionInputActivity report = openStarted(timeline);
        assertEquals("E0002", report.getIntent().getStringExtra("id"));
        // The add-repair icon appears only after the report has loaded, so the test waits before
        // clicking it.
        waitFor(() -> report.findViewById(R.id.imageview_add_modifyinfo).getVisibility() == View.VISIBLE);
        report.findViewById(R.id.imageview_add_modifyinfo).performClick();
        Intent next = started(report);
        assertEquals(DeviceModifyInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("E0002", next.getStringExtra("reportid"));
        returnTo(timeline, report);
        waitFor(() -> adapter(list(timeline)).getCount() == 3);

        // another manager closes the case first
        synchronized (server) {
            // The case is closed on the server while the timeline still shows it open.
            record("exceptionReports", "ID", "E0002").put("StatusCode", 1);
        }
        row(list(timeline), 2).findViewById(R.id.imageview_operate).performClick();
        confirm();
        // Closing an already closed case fails with a retry toast, and the end row keeps 待处理.
        waitFor(() -> "办结出错，请重新尝试".equals(toast()));
        assertEquals("待处理", text(row(list(timeline), 2), R.id.textview_time));
    }
}
