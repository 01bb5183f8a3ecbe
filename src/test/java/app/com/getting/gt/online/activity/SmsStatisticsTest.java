package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.ListView;

import app.com.getting.gt.online.R;

import org.junit.Test;

/** Alarm, SMS and work statistics, opened from the home page. */
public class SmsStatisticsTest extends ScreenTest {

    @Test
    public void alarmStatisticsCountTheRegionsAlarmsPerMonthAndGrade() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().AlarmStatistics();
        AlarmGradeStatisticsActivity screen = openStarted(home);
        ListView list = loaded(screen, R.id.listview_list);
        // May: a grade-3 and a grade-1 alarm; June: a grade-4 and a grade-2 one; the April alarm
        // named only a point in another county.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("5月", cell(list, 0, R.id.textview_text1));
        assertEquals("1", cell(list, 0, R.id.textview_text2));
        assertEquals("1", cell(list, 0, R.id.textview_text4));
        assertEquals("1", cell(list, 1, R.id.textview_text3));
        assertEquals("合计", cell(list, 2, R.id.textview_text1));
        ListView large = screen.findViewById(R.id.listview_largelist);
        assertEquals("4", cell(large, 2, R.id.textview_text6));
    }

    @Test
    public void smsStatisticsCountTheRegionsMessagesPerMonthAndState() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().ManagePeopleSMSStatistics();
        CustomSmsStatisticsActivity screen = openStarted(home);
        assertEquals("管理人员短信统计", text(screen, R.id.textview_title));
        ListView list = loaded(screen, R.id.listview_list);
        // May: 2 delivered and 1 failed; June: 6 delivered, a village officer's batch included.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("5月", cell(list, 0, R.id.textview_text1));
        assertEquals("2", cell(list, 0, R.id.textview_text3));
        assertEquals("1", cell(list, 0, R.id.textview_text4));
        assertEquals("6", cell(list, 1, R.id.textview_text3));
        assertEquals("合计", cell(list, 2, R.id.textview_text1));
        assertEquals("8", cell(list, 2, R.id.textview_text3));
        // The large list adds the delivery rate: 8 of 9 tried.
        assertEquals("88.9%", cell(screen.findViewById(R.id.listview_largelist), 2, R.id.textview_text5));
    }

    @Test
    public void workStatisticsCountOnlyTheUsersOwnMessages() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterWorkStatistics();
        CustomWorkStatisticsActivity screen = openStarted(home);
        assertEquals("隐患点工作统计", text(screen, R.id.textview_title));
        assertEquals("*本统计仅包含【李明】通过云平台发送的短信", text(screen, R.id.textview_bottomtitle));
        ListView list = loaded(screen, R.id.listview_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("6月", cell(list, 0, R.id.textview_text1));
        assertEquals("5", cell(list, 0, R.id.textview_text2));
        assertEquals("5", cell(list, 1, R.id.textview_text2));
    }
}
