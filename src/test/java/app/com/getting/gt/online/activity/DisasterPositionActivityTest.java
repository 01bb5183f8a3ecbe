/*
 * Opens one point's detail screen in two ways, by tapping its row in the point list and through
 * the newest-alarm page's bridge calls. It checks the detail text, the shelter routes drawn on the
 * map, the photo viewer, the copy to the clipboard, the position correction saved to the server,
 * and a point that has gone from the server. Some state is read from private fields of the screen
 * (mIntent, mDisasterMarker, mLoadDataProgress) and of the map (polylines) through the base
 * class's field helper. Renaming those fields breaks these tests.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.LoadDataProgress;
import app.com.getting.gt.online.define.ConstantDefine;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** One disaster point's map and detail, as the point list and the alarm map open it. */
public class DisasterPositionActivityTest extends PointTestBase {

    /** The point list, with the row of gno tapped; the detail screen it starts, built. */
    private DisasterPositionActivity openFromList(String gno) throws Exception {
        // Uses the same device position as the list tests, so the row order and the offered
        // coordinates match.
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterSMSSend();
        DisasterPointListActivity list = screen(home, DisasterPointListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("隐患点("));
        ListView rows = list.findViewById(R.id.listview_list);
        // Walks the adapter until a row's geono equals gno. If gno is not listed, the loop runs
        // past the last row.
        int at = 0;
        while (!((DisasterPointListActivity.ListInfo) rows.getAdapter().getItem(at)).geono.equals(gno)) at++;
        tapRow(rows, at);
        return screen(list, DisasterPositionActivity.class);
    }

    /**
     * Returns the map behind the MapView with id map on any activity passed in, not only on this
     * screen.
     */
    static AMap map(Activity screen) {
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    @Test
    public void detailShowsThePointRoutesToTheNearestSheltersAndItsPhotos() throws Exception {
        DisasterPositionActivity pos = openFromList("441402010001");
        // The wait is on the photo list's adapter, so both the text checks and the photo checks
        // below run after it has been set.
        waitFor(() -> ((ListView) pos.findViewById(R.id.listview_disaster_smallpic)).getAdapter() != null);
        assertEquals("441402010001", text(pos, R.id.textview_disaster_geono));
        assertEquals("东升村后山滑坡", text(pos, R.id.text_disaster_disastername));
        assertEquals("刘强：13700137001", text(pos, R.id.text_disaster_scname));
        assertEquals("是", text(pos, R.id.text_disaster_isdangerpoint));
        // The three shelters within 10 km, nearest first, each with its drive route.
        assertEquals("梅江区人民广场避难场所", text(pos, R.id.textview_disaster_emergency1));
        assertEquals("城北镇文化站避难场所", text(pos, R.id.textview_disaster_emergency3));
        // The three routes are read from the map's private polylines list. Tapping the second
        // shelter's icon hides the second line, which is index 1.
        List<?> lines = field(map(pos), "polylines");
        assertEquals(3, lines.size());
        pos.findViewById(R.id.imageview_disaster_emergency2).performClick();
        assertFalse((Boolean) field(lines.get(1), "visible"));

        // Three photos, two to a row; the second opens the viewer at the second large photo.
        ListView pics = pos.findViewById(R.id.listview_disaster_smallpic);
        // Three photos at two to a row make two rows: 3 / 2, rounded up.
        assertEquals(2, pics.getAdapter().getCount());
        row(pics, 0).findViewById(R.id.imageview_disasterpointsmallpic_pic2).performClick();
        // The viewer intent is kept in the screen's mIntent field. The test waits for that field
        // and reads the large-photo list from its bundle.
        waitFor(() -> field(pos, "mIntent") != null);
        Intent viewer = field(pos, "mIntent");
        Bundle photos = viewer.getBundleExtra("bundle");
        assertEquals(3, photos.getStringArrayList("list_image").size());
        assertTrue(photos.getStringArrayList("list_image").get(1).contains("PM0002&size=large"));
        // pic2 of row 0 is the second photo, so the pager opens at index 1 of the three pages.
        ViewPagerActivity pager = screen(pos, ViewPagerActivity.class);
        android.support.v4.view.ViewPager pages = pager.findViewById(R.id.view_pager);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());

        // The copied text starts with the number line and then the name line, separated by a
        // newline.
        pos.findViewById(R.id.imageview_disaster_copy).performClick();
        ClipboardManager clip = (ClipboardManager) pos.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().startsWith("统一编号:441402010001\n灾点名称:东升村后山滑坡"));
    }

    @Test
    public void correctingThePositionMovesThePointOnTheCityServer() throws Exception {
        // This point's detail shows the position-correction frame. The new longitude offered is
        // the device position set in openFromList.
        DisasterPositionActivity pos = openFromList("441402010003");
        waitFor(() -> "441402010003".equals(text(pos, R.id.textview_disaster_geono)));
        assertEquals(View.VISIBLE, pos.findViewById(R.id.frame_disaster_updatelola).getVisibility());
        pos.findViewById(R.id.textview_disaster_updatelola).performClick();
        // Only the first eight characters are compared, because the dialog may show more decimals
        // than the value that was set.
        assertEquals("116.1052", ((android.widget.TextView) dialog().findViewById(R.id.textview_cutslope_newlo)).getText().toString().substring(0, 8));
        dialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "更新市服务器数据成功".equals(toast()));
        // The server record must now hold the device coordinates to within 1e-5.
        JSONObject point = record("disasterPoints", "GNo", "441402010003");
        assertEquals(116.1052, point.getDouble("Lo"), 1e-5);
        assertEquals(24.2902, point.getDouble("La"), 1e-5);
        Marker marker = field(pos, "mDisasterMarker");
        // The marker must have moved to the app's current latitude in ConstantDefine._latitude.
        assertEquals(ConstantDefine._latitude, marker.getPosition().latitude, 1e-9);
    }

    @Test
    public void aPointGoneFromTheServerLeavesNoProgressOpen() throws Exception {
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterSMSSend();
        DisasterPointListActivity list = screen(home, DisasterPointListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("隐患点("));
        // Removing the first server record after the list has loaded leaves the first row's point
        // unknown to the detail request. The test relies on the first record being the first row.
        server.data.getJSONArray("disasterPoints").remove(0);
        tapRow(list.findViewById(R.id.listview_list), 0);
        DisasterPositionActivity pos = screen(list, DisasterPositionActivity.class);
        LoadDataProgress progress = field(pos, "mLoadDataProgress");
        // Even with no point found, the progress indicator must close and the number must stay
        // empty.
        waitFor(() -> !progress.isShow());
        assertEquals("", text(pos, R.id.textview_disaster_geono));
    }

    @Test
    public void theAlarmMapOpensAPointOfItsList() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().AlarmNewestAlarm();
        NewestAlarmActivity alarm = screen(home, NewestAlarmActivity.class);
        NewestAlarmActivity.WebJsInteration page = alarm.new WebJsInteration();
        // The shared result string is cleared first, so the wait below can only succeed on this
        // call's result.
        ConstantDefine._getReturnResultJSONString = "";
        page.GetDisasterPointList("441402000000", "", "", "");
        waitFor(() -> ConstantDefine._getReturnResultJSONString.contains("441402020004"));
        page.OpenDisasterPos("441402020004");
        DisasterPositionActivity pos = screen(alarm, DisasterPositionActivity.class);
        waitFor(() -> "441402020004".equals(text(pos, R.id.textview_disaster_geono)));
        // A point opened from the alarm map shows an occurrence-time label and value in the label
        // and field that show the danger flag for a listed point.
        assertEquals("发灾时间：", text(pos, R.id.text_disaster_isdangerpointlabel));
        // The expected text is built by the moved helper from the stored time string, in a
        // year-month-day-hour-minute pattern.
        assertEquals(moved("2021-07-03 08:30:00", "yyyy年MM月dd日HH时mm分"), text(pos, R.id.text_disaster_isdangerpoint));
    }
}
