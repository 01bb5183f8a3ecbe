package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;

/** The statistics the home page opens: the server counts its own records per town. */
public class PointStatisticsTest extends AppTest {

    private static String cell(ListView list, int row, int id) {
        View v = list.getAdapter().getView(row, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void disasterStatisticsCountEachTownsPointsByType() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterStatistics();
        DisasterStatisticsActivity stats = openStarted(home);
        ListView list = stats.findViewById(R.id.listview_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter() != null);
        // 梅江区's towns: 西郊街道 (a 滑坡 in 东升村 and one in 月梅村), 三角镇 (崩塌, 不稳定斜坡), 城北镇 (崩塌).
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("西郊街道", cell(list, 0, R.id.textview_text1));
        assertEquals("2", cell(list, 0, R.id.textview_text3));
        assertEquals("2", cell(list, 0, R.id.textview_text9));
        assertEquals("1", cell(list, 1, R.id.textview_text2));
        assertEquals("1", cell(list, 1, R.id.textview_text4));
        stats.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.frame_largelist).getVisibility());
        ListView large = stats.findViewById(R.id.listview_largelist);
        assertEquals("城北镇", cell(large, 2, R.id.textview_text1));
    }

    @Test
    public void cutSlopeStatisticsCountSlopesAndHouseholders() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().CutSlopeStatistics();
        CutslopeStatisticsActivity stats = openStarted(home);
        ListView list = stats.findViewById(R.id.listview_list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.getAdapter() != null);
        assertEquals("西郊街道", cell(list, 0, R.id.textview_text1));
        assertEquals("2", cell(list, 0, R.id.textview_text2));
        assertEquals("3", cell(list, 0, R.id.textview_text3));
        assertEquals("1", cell(list, 1, R.id.textview_text2));
    }
}
