/*
 * Opens the three statistics screens through the home page's JavaScript bridge and checks their
 * month tables against the test server's data. Each table has one row per month and a final 合计
 * (total) row. The expected row counts are worked out at run time by months(), which keeps only
 * the fixture times that, once moved, fall in the same year as the moved 2024-06-15. The last test
 * checks that, for each screen, a failed load ends in an error toast with the progress indicator
 * gone.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Alarm, SMS and work statistics, opened from the home page. */
public class SmsStatisticsTest extends ScreenTest {

    @Test
    public void alarmStatisticsCountTheRegionsAlarmsPerMonthAndGrade() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().AlarmStatistics();
        AlarmGradeStatisticsActivity screen = openStarted(home);
        ListView list = loaded(screen, R.id.listview_list);
        // Alarms of grade 3, 1, 4 and 2 (today's); the oldest alarm named only a point in another county.
        List<String> months = months("2024-05-08 16:00:00", "2024-05-21 16:00:00", "2024-06-10 16:00:00", "2024-06-15 16:00:00");
        // Distinct months in order give the row count. With the times unmoved, the four alarms
        // span May and June and give 2 rows; a moved May time that falls into last year is dropped
        // and leaves fewer.
        int rows = new LinkedHashSet<>(months).size();
        // The +1 is the total row.
        assertEquals(rows + 1, list.getAdapter().getCount());
        assertEquals(months.get(0), cell(list, 0, R.id.textview_text1));
        assertEquals("1", cell(list, rows - 1, R.id.textview_text3));
        assertEquals("合计", cell(list, rows, R.id.textview_text1));
        ListView large = screen.findViewById(R.id.listview_largelist);
        // The total row of the wide list, column 6, counts every kept alarm, which is
        // months.size() before de-duplication: 4 when none is dropped.
        assertEquals(String.valueOf(months.size()), cell(large, rows, R.id.textview_text6));
    }

    @Test
    public void smsStatisticsCountTheRegionsMessagesPerMonthAndState() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().ManagePeopleSMSStatistics();
        CustomSmsStatisticsActivity screen = openStarted(home);
        assertEquals("管理人员短信统计", text(screen, R.id.textview_title));
        ListView list = loaded(screen, R.id.listview_list);
        // A month earlier 2 delivered and 1 failed; today 6 delivered, a village officer's batch included.
        List<String> months = months("2024-05-12 09:30:00", "2024-06-15 08:05:00");
        // delivered = 2 * rows + 4: with both months kept this is 2 + 6 = 8; with only today's
        // month it is 6.
        int rows = months.size(), delivered = 2 * rows + 4;
        assertEquals(rows + 1, list.getAdapter().getCount());
        assertEquals(months.get(0), cell(list, 0, R.id.textview_text1));
        // The last month row is today's month, holding its 6 delivered messages.
        assertEquals("6", cell(list, rows - 1, R.id.textview_text3));
        assertEquals("合计", cell(list, rows, R.id.textview_text1));
        assertEquals(String.valueOf(delivered), cell(list, rows, R.id.textview_text3));
        // The large list adds the delivery rate: 8 of 9 tried (6 of 6 when the earlier month is last year's).
        assertEquals(rows == 2 ? "88.9%" : "100.0%", cell(screen.findViewById(R.id.listview_largelist), rows, R.id.textview_text5));
    }

    @Test
    public void workStatisticsCountOnlyTheUsersOwnMessages() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterWorkStatistics();
        CustomWorkStatisticsActivity screen = openStarted(home);
        assertEquals("隐患点工作统计", text(screen, R.id.textview_title));
        assertEquals("*本统计仅包含【李明】通过云平台发送的短信", text(screen, R.id.textview_bottomtitle));
        ListView list = loaded(screen, R.id.listview_list);
        // 2 messages five days ago and 3 today.
        List<String> months = months("2024-06-10 19:00:00", "2024-06-15 18:00:00");
        // Two times five days apart usually share a month (rows = 1), but they give 2 rows when
        // they straddle a month boundary.
        int rows = new LinkedHashSet<>(months).size();
        assertEquals(rows + 1, list.getAdapter().getCount());
        assertEquals(months.get(0), cell(list, 0, R.id.textview_text1));
        // The total row's text2 is 2 per kept time plus 1: 5 (2 + 3) when both are kept, 3 when
        // only today's is.
        assertEquals(String.valueOf(2 * months.size() + 1), cell(list, rows, R.id.textview_text2));
    }

    @Test
    public void statisticsThatCannotLoadCloseTheirProgress() {
        HomePageActivity home = startLoggedIn("mzadmin");
        HomePageActivity.WebJsInteration page = home.new WebJsInteration();
        withServerDown(() -> {
            // The toast count is taken before each entry, so a toast left over from the previous
            // screen cannot satisfy the wait.
            for (Runnable entry : new Runnable[] {page::AlarmStatistics, page::ManagePeopleSMSStatistics, page::DisasterWorkStatistics}) {
                int toasts = ShadowToast.shownToastCount();
                entry.run();
                Activity screen = openStarted(home);
                // Both conditions are needed: a screen that shows the error toast but leaves its
                // progress indicator open does not pass.
                settle(() -> ShadowToast.shownToastCount() > toasts && !progressShown(screen));
                assertTrue(toast().startsWith("获取数据出错"));
                // Hands RESULT_CANCELED back to home for this screen's intent before the next
                // entry opens another screen.
                shadowOf(home).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
            }
        });
    }

    /** The months ("M月") of data.json's times once moved, leaving out the ones moved into last year. */
    private static List<String> months(String... times) {
        List<String> in = new ArrayList<>();
        // Compares the year of each moved time with the year of the moved 2024-06-15, and formats
        // the kept ones as a month number without a leading zero plus 月; for example, 2024-05-12
        // unmoved gives "5月".
        for (String t : times) if (moved(t, "yyyy").equals(moved("2024-06-15 00:00:00", "yyyy"))) in.add(moved(t, "M月"));
        return in;
    }
}
