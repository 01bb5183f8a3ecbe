/*
 * Exercises the 监测记录 screens: the station grid filtered by town and keyword, a sensor's history
 * chart up to a chosen day, and the voice-alarm records browsed by send status and day. openGrid
 * stores the grid for the tests. pickDay drives whichever date picker was shown last and returns
 * the same day as yyyy-MM-dd text, to compare with what the app shows or stores. The chart test
 * writes ConstantDefine._transStringValue before opening the chart, and later reads it to find the
 * picked day there.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.ConstantDefine;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** 监测记录 (home entry MonitorRecord): the station grid by town, history curves and voice alarm records. */
public class MonitorRecordListActivityTest extends MonitorTestBase {

    private MonitorRecordListActivity grid;

    private MonitorRecordListActivity openGrid() {
        HomePageActivity home = home();
        home.new WebJsInteration().MonitorRecord();
        grid = openStarted(home);
        waitFor(() -> text(grid, R.id.textview_title).equals("监测记录(4/4)"));
        return grid;
    }

    /**
     * Position of the 东升村 station in the server's order.
     */
    private static final int DONGSHENG = 0;

    /** Picks the day daysAgo in the date picker the screen shows last. */
    private static String pickDay(int daysAgo) {
        // Counts back from the current date; Calendar rolls over months and years, so pickDay(5)
        // on the 3rd of a month picks a day in the month before.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the OK click posted to the main thread, so the screen has handled the new
        // date before pickDay returns.
        shadowOf(Looper.getMainLooper()).idle();
        // Uses the same pattern as the date text the screens show, so callers can compare the two
        // directly.
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    @Test
    public void theGridIsFilteredByTownAndKeyAndItsIconsOpenDeviceAndStation() {
        openGrid();
        Spinner town = grid.findViewById(R.id.spinner_town);
        // Position 0 is the all-towns entry and position 2 is 三角镇; choosing it and searching
        // leaves one station.
        assertEquals("- 全部 -", town.getItemAtPosition(0));
        assertEquals("三角镇", town.getItemAtPosition(2));
        town.setSelection(2);
        grid.findViewById(R.id.button_search).performClick();
        ListView rows = grid.findViewById(R.id.listview_list);
        assertEquals("监测记录(1/1)", text(grid, R.id.textview_title));
        assertEquals("三角村崩塌监测站", text(row(rows, 0), R.id.textview_name));

        // All towns again, so only the keyword 采石场 filters.
        town.setSelection(0);
        ((EditText) grid.findViewById(R.id.edittext_key)).setText("采石场");
        grid.findViewById(R.id.button_search).performClick();
        assertEquals("监测记录(1/1)", text(grid, R.id.textview_title));
        View quarry = row(rows, 0);
        assertEquals("雨量计", text(quarry, R.id.textview_devicename01));
        quarry.findViewById(R.id.imageview_devicetype01).performClick();
        // started also clears the grid's launch guard, so the station icon tap that follows can
        // start its screen.
        Intent device = started(grid);
        assertEquals(MonitorDeviceInfoActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("D0401", device.getStringExtra("id"));
        quarry.findViewById(R.id.imageview_distype).performClick();
        assertEquals("S004", started(grid).getStringExtra("id"));
    }

    @Test
    public void aSensorsHistoryIsChartedByDayUpToAChosenDay() {
        openGrid();
        // An old day is stored before the chart opens, yet the date text below must still read
        // today.
        ConstantDefine._transStringValue = "2020-01-01";
        // In this grid the 东升村 row's third slot is the rain gauge, D0103.
        row(grid.findViewById(R.id.listview_list), DONGSHENG).findViewById(R.id.frame_device03).performClick();
        MonitorRecordCharActivity chart = open(grid);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        assertEquals(today, text(chart, R.id.textview_selectdate));
        WebView web = chart.findViewById(R.id.webview_char);
        waitFor(() -> web.getVisibility() == View.VISIBLE);
        String url = shadowOf(web).getLastLoadedUrl();
        String[] parts = url.substring(url.indexOf("=") + 1).split("\\|");
        // The first two '|' parts are 0.0 and 50.0 for this gauge, and parts[2] starts with the
        // series name and unit.
        assertEquals("0.0", parts[0]);
        assertEquals("50.0", parts[1]);
        assertTrue(parts[2].startsWith("降雨量$mm$"));
        // The newest reading is the one an hour old. Its day, the first 10 characters of
        // MonitorTime, must be the last label, which is followed by ';'.
        String newestDay = record("monitorReadings", "HoursAgo", "1").optString("MonitorTime").substring(0, 10);
        assertTrue(parts[3].endsWith(newestDay + ";"));
        assertEquals("雨量计：D0103", text(chart, R.id.textview_chartitle));

        chart.findViewById(R.id.imageview_selectdate).performClick();
        // Twenty days back has no readings, so the hint replaces the chart.
        String day = pickDay(20);
        // The picked day is written to the static field the test preset above.
        assertEquals(day, ConstantDefine._transStringValue);
        waitFor(() -> text(chart, R.id.textview_hint).equals("当前设备没有监测数据"));
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void voiceAlarmRecordsAreBrowsedByStatusAndDay() {
        openGrid();
        // In this grid the fourth slot of the row opens the voice-alarm records.
        row(grid.findViewById(R.id.listview_list), DONGSHENG).findViewById(R.id.frame_device04).performClick();
        DeviceVoiceAlarmListActivity alarms = open(grid);
        waitFor(() -> text(alarms, R.id.textview_title).equals("监测记录：东升村后山滑坡监测站(2/2)"));
        // Opened from 监测记录, the list offers no broadcast.
        assertEquals(View.GONE, alarms.findViewById(R.id.imageview_sendvoice).getVisibility());
        ListView rows = alarms.findViewById(R.id.listview_list);
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.frame_sendsuccess).getVisibility());

        // The failed-send tab holds one alarm, with its failure reason.
        alarms.findViewById(R.id.textview_failsend).performClick();
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(1/1)"));
        assertEquals("发送失败：设备离线", text(row(rows, 0), R.id.textview_fail));

        alarms.findViewById(R.id.textview_successsend).performClick();
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(2/2)"));
        // Picking a day five back narrows the success list to the one alarm from that day.
        alarms.findViewById(R.id.imageview_searchdate).performClick();
        String day = pickDay(5);
        assertEquals(day, text(alarms, R.id.textview_searchdate));
        waitFor(() -> text(alarms, R.id.textview_title).endsWith("(1/1)"));
        assertTrue(text(row(rows, 0), R.id.textview_content).contains("GPS位移超过蓝色预警值"));
    }
}
