/*
 * Exercises the management-staff and office-contact screens, each opened from a home-page entry
 * through open and driven through the shared row, tap, dialog and toast helpers. Staff are
 * filtered by town, role and key, shown on a card, counted per region and sent an SMS batch;
 * office contacts are listed, dialled, chosen and sent one. Results are checked on screen and in
 * the SMS tasks the server keeps. Stopping the server in the middle of a test checks that each
 * screen shows the fetch error and closes its progress.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Management staff (list, card, SMS, statistics) and office contacts (list, SMS), from the home page. */
public class PeopleScreensTest extends PeoplePublicTest {

    /**
     * Reads the title from the window's whole view tree, for screens whose title sits outside the
     * activity's own content lookup.
     */
    private static String title(android.app.Activity a) {
        return text(a.getWindow().getDecorView(), R.id.textview_title);
    }

    @Test
    public void staffAreFoundByTownRoleAndKeyAndShownOnACard() throws Exception {
        HomePageActivity home = home();
        ManagePeopleListActivity list = open(home, () -> home.new WebJsInteration().ManagementSMSSend());
        waitFor(() -> title(list).startsWith("管理人员("));
        // Eight staff in all, matching the statistics total of 8 below.
        assertEquals("管理人员(8/8)", title(list));

        Spinner town = list.findViewById(R.id.spinner_town);
        // Chooses the town by its label; if no entry matches, the spinner keeps its selection, and
        // with duplicate labels the last one wins.
        for (int i = 0; i < town.getCount(); i++) if ("三角镇".equals(town.getItemAtPosition(i))) town.setSelection(i);
        ((CheckBox) list.findViewById(R.id.checkBox_role3)).performClick();
        list.findViewById(R.id.button_search).performClick();
        // Of the three staff in 三角镇, only one also has the role the third check box stands for, so
        // the list drops to 1/1.
        waitFor(() -> "管理人员(1/1)".equals(title(list)));
        ListView rows = list.findViewById(R.id.listview_list);
        assertEquals("吴海", text(row(rows, 0), R.id.textview_name));

        tap(rows, 0);
        ManagePeopleInfoActivity card = openStarted(list);
        assertEquals("梅州市梅江区三角镇", text(card.getWindow().getDecorView(), R.id.textview_region));
        assertEquals("村级防灾责任人", text(card.getWindow().getDecorView(), R.id.textview_role));
        card.findViewById(R.id.imageview_mobile).performClick();
        assertEquals("tel:13900139006", shadowOf(card).getNextStartedActivity().getDataString());

        // Nobody found: nobody to send to, so the send arrow goes.
        ((EditText) list.findViewById(R.id.edittext_key)).setText("无此人");
        list.findViewById(R.id.button_search).performClick();
        waitFor(() -> "管理人员(0/0)".equals(title(list)));
        // With nobody found, the arrow that leads to sending is made invisible.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.button_arrow).getVisibility());

        server.stop();
        list.findViewById(R.id.button_search).performClick();
        waitFor(() -> toast().startsWith("获取数据出错"));
        // With the server stopped, the search ends in an error toast and the progress indicator
        // must be closed rather than left spinning.
        assertFalse(progressShown(list));
    }

    @Test
    public void staffSmsNeedsTextAndTaskAndGoesToEveryoneFound() throws Exception {
        HomePageActivity home = home();
        ManagePeopleListActivity list = open(home, () -> home.new WebJsInteration().ManagementSMSSend());
        waitFor(() -> "管理人员(8/8)".equals(title(list)));

        // The arrow shows the send button, and a new search keeps it shown.
        list.findViewById(R.id.button_arrow).performClick();
        // Clearing earlier toasts makes the wait below match only the toast this search shows.
        ShadowToast.reset();
        list.findViewById(R.id.button_search).performClick();
        waitFor(() -> "数据查询完毕".equals(toast()));
        // The send button, shown by the arrow, stays visible across the new search.
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_beginsend).getVisibility());

        list.findViewById(R.id.button_beginsend).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.frame_send).getVisibility());
        list.findViewById(R.id.button_send).performClick();
        assertEquals("请输入短信内容", toast());

        list.findViewById(R.id.imageview_mould).performClick();
        // Row 1 of the template list fills the SMS text with that template's words.
        tap(list.findViewById(R.id.listview_mould), 1);
        assertEquals("请各级防灾责任人注意：今明两天有强降雨，请做好地质灾害防范工作。",
                ((EditText) list.findViewById(R.id.edittext_smscontent)).getText().toString());
        list.findViewById(R.id.button_send).performClick();
        // Content alone is not enough: a task note is checked next and sending stops until one is
        // given.
        assertEquals("请输入短信任务", toast());

        ((EditText) list.findViewById(R.id.edittext_smsnote)).setText("六月转移演练");
        list.findViewById(R.id.button_send).performClick();
        // The confirmation counts every staff member the current search found, eight here, and the
        // kept batch holds eight receivers.
        assertEquals("管理人员短信发送【8人】", dialogTitle());
        confirm();
        waitFor(() -> dialogTitle().startsWith("成功发送短信"));
        assertEquals("成功发送短信【8】条", dialogTitle());
        JSONObject task = lastSmsTask();
        assertEquals("六月转移演练", task.getString("Notes"));
        assertEquals(8, task.getJSONArray("Receivers").length());
        // After a successful send the screen goes back to showing the list.
        assertEquals(View.VISIBLE, list.findViewById(R.id.frame_list).getVisibility());
    }

    @Test
    public void staffStatisticsCountPerRegionWithATotal() {
        HomePageActivity home = home();
        ManagePeopleStatisticsActivity stats = open(home, () -> home.new WebJsInteration().ManagementStatistics());
        // Moves the main looper's clock so the screen's delayed load runs.
        pass(1000);
        ListView rows = stats.findViewById(R.id.listview_list);
        waitFor(() -> rows.getAdapter() != null);
        // Per-region counts end with the total row: 2 + 2 + 3 + 1 = 8.
        String[] expected = {"梅江区 2", "西郊街道 2", "三角镇 3", "城北镇 1", "合计 8"};
        assertEquals(expected.length, rows(rows));
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], text(row(rows, i), R.id.textview_text1) + " " + text(row(rows, i), R.id.textview_text2));
        // The switch icon swaps to the large list view.
        stats.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.frame_largelist).getVisibility());

        // Reopened while the server is down: the failure is shown.
        close(home, stats);
        server.stop();
        ManagePeopleStatisticsActivity down = open(home, () -> home.new WebJsInteration().ManagementStatistics());
        pass(1000);
        // The reopened screen's load fails with the server down, so it shows the error toast and
        // closes its progress.
        waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));
        assertFalse(progressShown(down));
    }

    @Test
    public void officeContactsAreListedAndDialled() {
        HomePageActivity home = home();
        OfficePeopleListActivity list = open(home, () -> home.new WebJsInteration().OfficePeopleList());
        pass(1000);
        waitFor(() -> "通讯录(4)".equals(title(list)));
        ListView rows = list.findViewById(R.id.listview_list);
        // Index 2 is the third data row, since the shared row helper skips header rows.
        assertEquals("西郊街道责任片长 何军", text(row(rows, 2), R.id.textview_name));
        row(rows, 2).findViewById(R.id.imageview_mobile).performClick();
        assertEquals("tel:13600136003", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void officeSmsGoesToTheChosenContacts() throws Exception {
        HomePageActivity home = home();
        OfficeSmsSendActivity send = open(home, () -> home.new WebJsInteration().OfficeSMSSend());
        pass(1000);
        // No contact starts out chosen, so the count reads 0 of 4 and the arrow is invisible.
        waitFor(() -> "办公联系人(0/4)".equals(title(send)));
        assertEquals(View.INVISIBLE, send.findViewById(R.id.button_arrow).getVisibility());

        // Select-all chooses the four contacts; tapping the first row then unchooses it, leaving
        // three.
        send.findViewById(R.id.imageview_select).performClick();
        assertEquals("办公联系人(4/4)", title(send));
        assertEquals(View.VISIBLE, send.findViewById(R.id.button_beginsend).getVisibility());
        tap(send.findViewById(R.id.listview_list), 0);
        assertEquals("办公联系人(3/4)", title(send));

        send.findViewById(R.id.button_arrow).performClick();
        send.findViewById(R.id.button_beginsend).performClick();
        send.findViewById(R.id.button_send).performClick();
        assertEquals("请输入短信内容", toast());
        ((EditText) send.findViewById(R.id.edittext_smscontent)).setText("今晚值班请保持通讯畅通");
        send.findViewById(R.id.button_send).performClick();
        // The confirmation counts only the three chosen contacts.
        assertEquals("办公短信发送【3人】", dialogTitle());
        confirm();
        waitFor(() -> dialogTitle().startsWith("成功发送短信"));
        assertEquals("成功发送短信【3】条", dialogTitle());
        JSONObject task = lastSmsTask();
        // Office batches are kept with Type "4"; the first receiver is not the contact that was
        // unchosen.
        assertEquals("4", task.getString("Type"));
        assertEquals("13600136002", task.getJSONArray("Receivers").getJSONObject(0).getString("Mobile"));

        // A send the server never answers is shown as failed.
        server.stop();
        // The form is opened again for a second send while the server is stopped.
        send.findViewById(R.id.button_arrow).performClick();
        send.findViewById(R.id.button_beginsend).performClick();
        ((EditText) send.findViewById(R.id.edittext_smscontent)).setText("再发一次");
        send.findViewById(R.id.button_send).performClick();
        confirm();
        waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));
        // After the failed send the send frame is still shown, with its text in place.
        assertTrue(send.findViewById(R.id.frame_send).getVisibility() == View.VISIBLE);
    }

    @Test
    public void officeSmsThatCannotLoadItsContactsClosesItsProgress() {
        HomePageActivity home = home();
        // Stopped before the screen opens, so its contact load fails.
        server.stop();
        OfficeSmsSendActivity send = open(home, () -> home.new WebJsInteration().OfficeSMSSend());
        pass(1000);
        // Waits for both the error toast and the progress to be gone, since the two happen in one
        // failure path.
        waitFor(() -> toast() != null && toast().startsWith("获取数据出错") && !progressShown(send));
        // Select-all with no contacts loaded chooses nobody, so the arrow stays invisible.
        send.findViewById(R.id.imageview_select).performClick(); // nobody to select
        assertEquals(View.INVISIBLE, send.findViewById(R.id.button_arrow).getVisibility());
    }
}
