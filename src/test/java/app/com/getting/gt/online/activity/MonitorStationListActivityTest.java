/*
 * Exercises 监测一览. It covers the station list ordered by distance from the fix home() sets, its
 * keyword search, and the error path when the server is stopped. It also covers the station screen
 * with its devices and photo upload, the map of the stations found, and the row icons that open a
 * monitored point or dial a contact. openList returns only once the title shows (4/4), and search
 * types a key and taps the search button. The map test reads AMap's markers and polylines fields
 * by reflection and calls the stored marker listener directly.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import org.robolectric.util.ReflectionHelpers;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** 监测一览 (home entry MonitorStationList), its station map and the station screen it opens. */
public class MonitorStationListActivityTest extends MonitorTestBase {

    /**
     * The title's (4/4) marks the list as loaded.
     */
    private MonitorStationListActivity openList() {
        HomePageActivity home = home();
        home.new WebJsInteration().MonitorStationList();
        MonitorStationListActivity list = openStarted(home);
        waitFor(() -> text(list, R.id.textview_title).equals("监测一览(4/4)"));
        return list;
    }

    /**
     * The title counts what the key matched.
     */
    private void search(MonitorStationListActivity list, String key) {
        ((EditText) list.findViewById(R.id.edittext_key)).setText(key);
        list.findViewById(R.id.button_search).performClick();
    }

    @Test
    public void listsTheRegionsStationsNearestFirstAndSearchesThem() {
        MonitorStationListActivity list = openList();
        ListView rows = list.findViewById(R.id.listview_list);
        View first = row(rows, 0);
        // The fix in home() lies near 三角村, so that station comes first and its distance is given
        // in metres.
        assertEquals("三角村崩塌监测站", text(first, R.id.textview_name));
        assertEquals("三角镇三角村公路边坡", text(first, R.id.textview_location));
        assertEquals("m", text(first, R.id.textview_distanceunit));
        assertEquals(moved("2020-03-02 14:00:00", "yyyy年MM月dd日HH:mm"), text(first, R.id.textview_buildtime));
        // The last of the four rows is the farthest station, 玉水村.
        assertEquals("玉水村削坡建房监测站", text(row(rows, 3), R.id.textview_name));

        search(list, "钟华");
        assertEquals("监测一览(2/2)", text(list, R.id.textview_title));
        // A key that matches nothing leaves (0/0).
        search(list, "没有这个站");
        assertEquals("监测一览(0/0)", text(list, R.id.textview_title));
    }

    @Test
    public void aListThatCannotLoadClosesItsProgressAndSearchesNothing() {
        HomePageActivity home = home();
        // The server is stopped before the entry opens the list, so the list's load fails.
        server.stop();
        home.new WebJsInteration().MonitorStationList();
        MonitorStationListActivity list = openStarted(home);
        // The progress dialog must close on failure; otherwise the error toast would sit under a
        // spinner.
        waitFor(() -> !progressShown(list));
        assertTrue(toast().startsWith("获取数据出错"));
        // Searching a list that never loaded finds nothing instead of failing.
        search(list, "钟华");
        assertEquals("监测一览(0/0)", text(list, R.id.textview_title));
    }

    @Test
    public void aStationOpensWithItsDetailsAndDevices() {
        MonitorStationListActivity list = openList();
        tapRow(list.findViewById(R.id.listview_list), 0);
        MonitorStationInfoActivity station = openStarted(list);
        // The device count and the title come from separate loads, so each is awaited.
        waitFor(() -> text(station, R.id.textview_devicecount).equals("监测设备(3)"));
        waitFor(() -> text(station, R.id.textview_title).equals("站点信息：三角村崩塌监测站"));
        assertEquals("三角镇三角村公路边坡", text(station, R.id.textview_location));
        assertEquals(moved("2020-03-02 14:00:00", "yyyy年MM月dd日 HH:mm"), text(station, R.id.textview_buildtime));
        assertEquals("张伟", text(station, R.id.textview_maintaininfo));
        // The maintainer's dial icon stays invisible for this station.
        assertEquals(View.INVISIBLE, station.findViewById(R.id.imageview_maintainmobile).getVisibility());

        ListView devices = station.findViewById(R.id.listview_devicelist);
        assertEquals("含水率计", text(row(devices, 0), R.id.textview_devicename));
        // Tapping the first device row starts its detail screen with id D0201.
        tapRow(devices, 0);
        Intent device = started(station);
        assertEquals(MonitorDeviceInfoActivity.class.getName(), device.getComponent().getClassName());
        assertEquals("D0201", device.getStringExtra("id"));
    }

    @Test
    public void aPhotoAddedToAStationIsUploadedAndShownNextTime() throws Exception {
        MonitorStationListActivity list = openList();
        tapRow(list.findViewById(R.id.listview_list), 0);
        // open rather than openStarted, so back() can return to the list later.
        MonitorStationInfoActivity station = open(list);
        waitFor(() -> text(station, R.id.textview_title).startsWith("站点信息："));
        station.findViewById(R.id.imageview_file).performClick();
        Intent pick = shadowOf(station).getNextStartedActivity();
        // The photo is asked for with ACTION_GET_CONTENT and answered with pickedPhoto's file.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(station).receiveResult(pick, Activity.RESULT_OK, pickedPhoto());
        ListView media = station.findViewById(R.id.listview_medialist);
        assertEquals(1, adapter(media).getCount());

        station.findViewById(R.id.imageview_savemedia).performClick();
        // Row 0 is station S002 here, so the media record's owner id is S002.
        waitFor(() -> record("monitorMedia", "OwnerID", "S002") != null);
        assertEquals("picture", record("monitorMedia", "OwnerID", "S002").optString("Type"));
        assertEquals("station", record("monitorMedia", "OwnerID", "S002").optString("Owner"));

        back();
        tapRow(list.findViewById(R.id.listview_list), 0);
        MonitorStationInfoActivity again = openStarted(list);
        ListView mediaAgain = again.findViewById(R.id.listview_medialist);
        // The reopened screen fills its media from the server later, hence the wait.
        waitFor(() -> adapter(mediaAgain).getCount() == 1);
    }

    @Test
    public void theMapShowsTheStationsFoundAndOpensOne() throws Exception {
        MonitorStationListActivity list = openList();
        // 西郊街道 matches two stations, which the map then shows.
        search(list, "西郊街道");
        assertEquals("监测一览(2/2)", text(list, R.id.textview_title));
        list.findViewById(R.id.imageview_mapdisplay).performClick();
        MonitorStationMapDisplayActivity map = openStarted(list);
        assertEquals("监测站点(2)", text(map, R.id.textview_title));

        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        waitFor(() -> {
            try {
                // field throws a checked exception, which the lambda cannot pass on, so it is
                // wrapped in an AssertionError.
                return ((List<?>) field(amap, "markers")).size() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Marker marker = ((List<Marker>) field(amap, "markers")).get(0);
        // The marker must sit where TransLoLaUtil.gps84_To_Gcj02 maps 24.2906, 116.1052, latitude
        // first, to within 1e-9 degrees.
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(24.2906, 116.1052);
        assertEquals(gcj[0], marker.getPosition().latitude, 1e-9);
        assertEquals(gcj[1], marker.getPosition().longitude, 1e-9);
        // The border is drawn as polylines, and at least one must exist before it is checked.
        waitFor(() -> !((List<?>) ReflectionHelpers.getField(amap, "polylines")).isEmpty());
        assertCountyBorderOnGcj02(amap);
        ((AMap.OnMarkerClickListener) field(amap, "onMarkerClickListener")).onMarkerClick(marker);
        Intent station = started(map);
        assertEquals(MonitorStationInfoActivity.class.getName(), station.getComponent().getClassName());
        // The first marker is station S001.
        assertEquals("S001", station.getStringExtra("id"));

        // A configuration change (a new locale, say) builds the map screen again with its stations.
        Activity again = Robolectric.buildActivity(MonitorStationMapDisplayActivity.class, map.getIntent()).setup().recreate().get();
        assertEquals("监测站点(2)", text(again, R.id.textview_title));
    }

    @Test
    public void theMonitoredPointAndTheContactsOpenFromARow() {
        MonitorStationListActivity list = openList();
        ListView rows = list.findViewById(R.id.listview_list);
        // Row 0's point opens a disaster position and row 3's a cut slope, each with its geono;
        // row 2 has no detail, so only a toast shows.
        row(rows, 0).findViewById(R.id.imageview_distype).performClick();
        Intent point = started(list);
        assertEquals(DisasterPositionActivity.class.getName(), point.getComponent().getClassName());
        assertEquals("441402020002", point.getStringExtra("geono"));
        row(rows, 3).findViewById(R.id.imageview_distype).performClick();
        Intent slope = started(list);
        assertEquals(CutslopePositionActivity.class.getName(), slope.getComponent().getClassName());
        assertEquals("441402510003", slope.getStringExtra("geono"));
        row(rows, 2).findViewById(R.id.imageview_distype).performClick();
        assertEquals("暂时无详细信息", toast());

        View first = row(rows, 0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imageview_maintainmobile).getVisibility());
        // ACTION_DIAL only fills in the dialer with the construction contact's number; nothing is
        // called.
        first.findViewById(R.id.imageview_constructmobile).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138001", dial.getDataString());
        first.findViewById(R.id.imageview_guide).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
