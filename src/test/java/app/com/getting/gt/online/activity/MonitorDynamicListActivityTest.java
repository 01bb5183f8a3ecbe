/*
 * Exercises the 监测动态 station grid and the screens its device slots lead to: a sensor's live chart,
 * the SMS form on that chart, a camera's video page, and the voice-alarm list with its broadcast
 * dialog. Each test starts from a logged-in home page and opens the grid through openGrid.
 * openGrid stores the grid in the field that openDevice and the DONGSHENG and SANJIAO row indexes
 * then use. Results are checked on the views and on the record arrays of the server the app's
 * requests write to. Loading is awaited with waitFor rather than assumed to be finished.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import org.json.JSONObject;
import org.junit.Test;

/** 监测动态 (home entry MonitorDynamic): the station grid, live curves with the SMS, video and voice alarms. */
public class MonitorDynamicListActivityTest extends MonitorTestBase {

    /**
     * Set by openGrid. openDevice reads it, so openGrid must run first in every test that calls
     * openDevice.
     */
    private MonitorDynamicListActivity grid;

    private MonitorDynamicListActivity openGrid() {
        HomePageActivity home = home();
        home.new WebJsInteration().MonitorDynamic();
        grid = openStarted(home);
        // (4/4) in the title shows that the station rows have arrived.
        waitFor(() -> text(grid, R.id.textview_title).equals("监测动态(4/4)"));
        return grid;
    }

    /** Taps a device slot of a station row; the screen it starts opens. */
    private <T extends android.app.Activity> T openDevice(int station, int frame) {
        // The frame id picks the device slot within the row; the position picks the station.
        row(grid.findViewById(R.id.listview_list), station).findViewById(frame).performClick();
        // The generic return lets the caller name the screen it expects; a different screen fails
        // with a ClassCastException at the assignment.
        return open(grid);
    }

    /** The 东升村 station's row (the grid keeps the server's order). */
    private static final int DONGSHENG = 0, SANJIAO = 1;

    @Test
    public void theGridShowsEachStationsDevicesAndSearches() {
        openGrid();
        ListView rows = grid.findViewById(R.id.listview_list);
        View first = row(rows, DONGSHENG);
        assertEquals("东升村后山滑坡监测站", text(first, R.id.textview_name));
        assertEquals("GPS监测仪1号", text(first, R.id.textview_devicename01));
        assertEquals("后缘裂缝北侧", text(first, R.id.textview_installpos01));
        assertEquals("语音预警广播", text(first, R.id.textview_devicename05));
        // The first station has five devices, so slot 5 is shown and slot 6 is gone.
        assertEquals(View.VISIBLE, first.findViewById(R.id.frame_device05).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.frame_device06).getVisibility());

        ((EditText) grid.findViewById(R.id.edittext_key)).setText("三角");
        grid.findViewById(R.id.button_search).performClick();
        // Both numbers in the title follow the search: only one station matches 三角.
        assertEquals("监测动态(1/1)", text(grid, R.id.textview_title));
        assertEquals("三角村崩塌监测站", text(row(rows, 0), R.id.textview_name));
    }

    @Test
    public void theIconsOpenTheDeviceAndTheStation() {
        openGrid();
        View first = row(grid.findViewById(R.id.listview_list), DONGSHENG);
        first.findViewById(R.id.imageview_devicetype02).performClick();
        // started removes the intent and returns a cancelled result, which clears the grid's
        // launch guard so the second icon tap below can start its screen.
        Intent device = started(grid);
        assertEquals(MonitorDeviceInfoActivity.class.getName(), device.getComponent().getClassName());
        // The second device icon carries the row's second device, D0102.
        assertEquals("D0102", device.getStringExtra("id"));
        first.findViewById(R.id.imageview_distype).performClick();
        Intent station = started(grid);
        assertEquals(MonitorStationInfoActivity.class.getName(), station.getComponent().getClassName());
        assertEquals("S001", station.getStringExtra("id"));
    }

    @Test
    public void aSensorOpensItsRecentCurve() {
        openGrid();
        MonitorDynamicCharActivity chart = openDevice(DONGSHENG, R.id.frame_device01);
        assertEquals("监测动态：东升村后山滑坡监测站", text(chart, R.id.textview_title));
        WebView web = chart.findViewById(R.id.webview_char);
        // The web view becomes visible only once the readings have arrived, so the URL is read
        // after that.
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.startsWith("file:///android_asset/appHtml/mobileChart/MonitorDynamicChar.html?params="));
        // The text after params= is split on '|'. In this test parts[2] holds the series as
        // name$unit$ entries joined by '@', and parts[3] holds labels separated by ';'.
        String[] parts = url.substring(url.indexOf("=") + 1).split("\\|");
        assertTrue(parts[2].startsWith("X方向位移$mm$"));
        // The GPS device gives three '@'-separated series.
        assertEquals(3, parts[2].split("@").length);
        // split drops the empty string after the trailing ';', so 30 means 30 labels.
        assertEquals(30, parts[3].split(";").length);
        assertEquals("GPS监测仪1号：D0101", text(chart, R.id.textview_chartitle));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.textview_sms).getVisibility());

        back();
        // The first device of 三角村 has no readings: the hint replaces the chart, and the SMS link
        // stays invisible.
        MonitorDynamicCharActivity empty = openDevice(SANJIAO, R.id.frame_device01);
        waitFor(() -> text(empty, R.id.textview_hint).equals("当前设备没有监测数据"));
        assertEquals(View.GONE, empty.findViewById(R.id.webview_char).getVisibility());
        assertEquals(View.INVISIBLE, empty.findViewById(R.id.textview_sms).getVisibility());
    }

    @Test
    public void anSmsGoesToTheChosenMonitoringPeople() {
        openGrid();
        MonitorDynamicCharActivity chart = openDevice(DONGSHENG, R.id.frame_device01);
        ListView people = chart.findViewById(R.id.listview_userlist);
        // The people list loads apart from the chart, so it is awaited before the SMS form is
        // used.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 3);
        waitFor(() -> chart.findViewById(R.id.textview_sms).getVisibility() == View.VISIBLE);
        chart.findViewById(R.id.textview_sms).performClick();
        assertEquals(View.VISIBLE, chart.findViewById(R.id.frame_sms).getVisibility());
        EditText content = chart.findViewById(R.id.edittext_smscontent);
        // The SMS body is filled in beforehand with the device's alarm text.
        assertTrue(content.getText().toString().startsWith("GPS监测到位移变化大"));

        // With the body filled in and nobody selected, sending is refused with a toast.
        chart.findViewById(R.id.button_send).performClick();
        assertEquals("请选择发送对象", toast());
        String message = content.getText().toString();
        // Nobody is selected here either, yet the toast now asks for content, so the content check
        // runs first; a lone space counts as no content.
        content.setText(" ");
        chart.findViewById(R.id.button_send).performClick();
        assertEquals("请输入短信内容", toast());

        content.setText(message);
        // Rows 0 and 2 are selected, so two messages are expected.
        tapRow(people, 0);
        tapRow(people, 2);
        chart.findViewById(R.id.button_send).performClick();
        // Sending asks for confirmation; the positive button goes ahead.
        lastAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One log record is written per recipient: 2 selected people give 2 records.
        waitFor(() -> server.arr("monitorSmsLog").length() == 2);
        JSONObject sms = record("monitorSmsLog", "Mobile", "13900139002");
        assertEquals(message, sms.optString("Msg"));
        // The first log record has a different mobile number from the one looked up above, so both
        // chosen people were sent to.
        assertEquals("13700137001", server.arr("monitorSmsLog").optJSONObject(0).optString("Mobile"));
        // Once sending ends, the form hides and the result alert reports the count, 【2】.
        waitFor(() -> chart.findViewById(R.id.frame_sms).getVisibility() == View.INVISIBLE);
        assertEquals("成功发送短信【2】条", text(lastAlert().getWindow().getDecorView(), R.id.alertTitle));
    }

    @Test
    public void aCameraShowsTheVideoTheServerNames() {
        openGrid();
        MonitorVideoPlayActivity video = openDevice(DONGSHENG, R.id.frame_device04);
        WebView web = video.findViewById(R.id.help_web);
        // The video page loads the live URL the server names for this device, which ends in its
        // id, D0104.
        waitFor(() -> "http://192.168.10.234:8050/live?did=D0104".equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void anUnsentVoiceAlarmIsSentFromTheLastThreeDays() {
        openGrid();
        DeviceVoiceAlarmListActivity alarms = openDevice(DONGSHENG, R.id.frame_device05);
        // The title joins the source screen's name, the station and a count.
        waitFor(() -> text(alarms, R.id.textview_title).equals("监测动态：东升村后山滑坡监测站(2/2)"));
        // Opened from 监测动态, the list has no date search.
        assertEquals(View.GONE, alarms.findViewById(R.id.textview_searchdate).getVisibility());
        ListView rows = alarms.findViewById(R.id.listview_list);
        View newest = row(rows, 0);
        assertTrue(text(newest, R.id.textview_content).contains("GPS位移超过黄色预警值"));
        newest.findViewById(R.id.textview_beginsend).performClick();
        // The test confirms with the dialog's negative button, then waits until the server marks
        // alarm A0001 with SendStatus 1.
        lastAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "1".equals(record("deviceAlarms", "ID", "A0001").optString("SendStatus")));
        // After the send the list reloads with one row.
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(1/1)"));
        assertEquals("语音报警发送成功", toast());

        // The textview_watisend tab reloads the list with two rows, and its first row shows the
        // waiting frame.
        alarms.findViewById(R.id.textview_watisend).performClick();
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(2/2)"));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.frame_sendwait).getVisibility());
    }

    @Test
    public void aVoiceWarningIsBroadcastThroughTheDevice() {
        openGrid();
        DeviceVoiceAlarmListActivity alarms = openDevice(DONGSHENG, R.id.frame_device05);
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(2/2)"));
        // The broadcast icon opens a dialog with its own OK button, which creates alarm A0009 for
        // device D0105 as sent.
        alarms.findViewById(R.id.imageview_sendvoice).performClick();
        lastAlert().findViewById(R.id.button_ok).performClick();
        waitFor(() -> record("deviceAlarms", "ID", "A0009") != null);
        JSONObject sent = record("deviceAlarms", "ID", "A0009");
        assertEquals("D0105", sent.optString("DeviceID"));
        assertEquals("1", sent.optString("SendStatus"));
        assertTrue(sent.optString("Content").startsWith("各位街坊请注意"));
        // The toast comes after the server answers, so it is polled.
        waitFor(() -> "语音报警发送成功".equals(toast()));
    }
}
