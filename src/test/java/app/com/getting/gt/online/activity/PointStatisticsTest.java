/*
 * Checks the two statistics screens that the home page opens through its JavaScript bridge, both
 * as the mzadmin user. Each test reads the rows that the list adapter draws and compares the
 * per-town counts with the test server's records.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import org.junit.Test;

/** The statistics the home page opens: the server counts its own records per town. */
public class PointStatisticsTest extends PointTestBase {

    @Test
    public void disasterStatisticsCountEachTownsPointsByType() {
        HomePageActivity home = startLoggedIn("mzadmin");
        // The bridge is an inner class, so it is created on this home page and called directly;
        // the screen it asks for is only started, and screen() builds it from the next matching
        // intent.
        home.new WebJsInteration().DisasterStatistics();
        DisasterStatisticsActivity stats = screen(home, DisasterStatisticsActivity.class);
        ListView list = stats.findViewById(R.id.listview_list);
        // Moves the main looper's clock on by a second so the screen's delayed request can go out;
        // waitFor then blocks until the reply has set an adapter.
        later(1000);
        waitFor(() -> list.getAdapter() != null);
        // 梅江区's towns: 西郊街道 (a 滑坡 in 东升村 and one in 月梅村), 三角镇 (崩塌, 不稳定斜坡), 城北镇 (崩塌).
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 is the town with two records, so two of its count columns read 2.
        assertEquals("西郊街道", text(row(list, 0), R.id.textview_text1));
        assertEquals("2", text(row(list, 0), R.id.textview_text3));
        assertEquals("2", text(row(list, 0), R.id.textview_text9));
        assertEquals("1", text(row(list, 1), R.id.textview_text2));
        assertEquals("1", text(row(list, 1), R.id.textview_text4));
        // The change icon swaps in the large-list frame. Its third row is again 城北镇, so both lists
        // keep the same town order.
        stats.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.frame_largelist).getVisibility());
        assertEquals("城北镇", text(row(stats.findViewById(R.id.listview_largelist), 2), R.id.textview_text1));
    }

    @Test
    public void cutSlopeStatisticsCountSlopesAndHouseholders() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().CutSlopeStatistics();
        CutslopeStatisticsActivity stats = screen(home, CutslopeStatisticsActivity.class);
        ListView list = stats.findViewById(R.id.listview_list);
        later(1000);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("西郊街道", text(row(list, 0), R.id.textview_text1));
        assertEquals("4", text(row(list, 0), R.id.textview_text2));
        assertEquals("5", text(row(list, 0), R.id.textview_text3));
        assertEquals("1", text(row(list, 1), R.id.textview_text2));
    }
}
