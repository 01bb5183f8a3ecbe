/*
 * Tests the cut-slope household list that the home bridge's CutSlopeSMSSend opens: searching,
 * opening one household's screen, sending SMS and creating an inspection task. open() places the
 * device, logs in, and waits until the title starts with 削坡建房户(, so every test begins after the
 * first search has answered. Results are checked on screen and also in what the server stored,
 * through sentSms, record and points.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;

import org.json.JSONObject;
import org.junit.Test;

/** The cut-slope household list the home page's CutSlopeSMSSend opens. */
public class CutslopePointListActivityTest extends PointTestBase {

    private CutslopePointListActivity open() {
        // The longitude comes first here. The same 116.1052 later shows up as a slope's Lo in the
        // position test.
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().CutSlopeSMSSend();
        CutslopePointListActivity list = screen(home, CutslopePointListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("削坡建房户("));
        return list;
    }

    @Test
    public void searchListsOneRowAHouseholderAndOpensIt() {
        CutslopePointListActivity list = open();
        ListView rows = list.findViewById(R.id.listview_list);
        // The first search asks for 重大风险 and 稳定性差: three slopes, four householders.
        assertEquals("削坡建房户(4/4)", text(list, R.id.textview_title));
        assertEquals("西郊街道东升村李屋组李国强", text(row(rows, 0), R.id.textview_name));
        assertEquals("西郊街道东升村三组刘建国", text(row(rows, 1), R.id.textview_name));
        assertEquals("西郊街道东升村三组刘建军", text(row(rows, 2), R.id.textview_name));

        // With both grade spinners set to position 0, the search returns 7 rows instead of 4, and
        // the begin-send button shows.
        list.findViewById(R.id.button_arrow).performClick();
        ((Spinner) list.findViewById(R.id.spinner_dgrade)).setSelection(0);
        ((Spinner) list.findViewById(R.id.spinner_sgrade)).setSelection(0);
        list.findViewById(R.id.button_search).performClick();
        waitFor(() -> "削坡建房户(7/7)".equals(text(list, R.id.textview_title)));
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.id.button_beginsend).getVisibility());

        // The row is found by how the householder's name ends, so the check does not depend on the
        // row order after the search is widened.
        int at = 0;
        while (!text(row(rows, at), R.id.textview_name).endsWith("刘建军")) at++;
        tapRow(rows, at);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(CutslopePositionActivity.class.getName(), open.getComponent().getClassName());
        // The tapped row passes its slope's geono, along with its own householder's name and
        // mobile.
        assertEquals("441402510004", open.getStringExtra("geono"));
        assertEquals("刘建军", open.getStringExtra("hostname"));
        assertEquals("13600136002", open.getStringExtra("hostmovephone"));
    }

    @Test
    public void smsGoesToCadresAndHouseholders() throws Exception {
        CutslopePointListActivity list = open();
        list.findViewById(R.id.button_arrow).performClick();
        list.findViewById(R.id.button_beginsend).performClick();
        ((EditText) list.findViewById(R.id.edittext_smscontent)).setText("今晚有暴雨，请注意屋后边坡");
        ((EditText) list.findViewById(R.id.edittext_smsnote)).setText("暴雨提醒");
        // The three role boxes start checked, so clicking them all leaves none selected, and
        // sending is refused with the toast below.
        for (int id : new int[]{R.id.checkBox_role1, R.id.checkBox_role2, R.id.checkBox_role3})
            list.findViewById(id).performClick();
        list.findViewById(R.id.button_send).performClick();
        assertEquals("请至少选择一个发送对象【分组级别】", toast());

        // Re-checking roles 1 and 3 selects the village cadres and the householders: 4 rows give 4
        // cadres plus 4 householders, which is the 8 messages expected.
        list.findViewById(R.id.checkBox_role1).performClick();
        list.findViewById(R.id.checkBox_role3).performClick();
        list.findViewById(R.id.button_send).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Village cadres of the four rows and the four householders.
        waitFor(() -> dialogShows("成功发送短信【8】条"));
        JSONObject sent = sentSms();
        // The stored message has Type 3, and the receivers run in send order; index 1 is checked.
        assertEquals(3, sent.getInt("Type"));
        assertEquals("13700137011", sent.getJSONArray("Receivers").getJSONObject(1).getString("Mobile"));
    }

    @Test
    public void inspectionTaskCoversTheListedSlopes() throws Exception {
        CutslopePointListActivity list = open();
        list.findViewById(R.id.button_arrow).performClick();
        list.findViewById(R.id.button_createinspect).performClick();
        AlertDialog task = (AlertDialog) dialog();
        EditText notes = task.findViewById(R.id.edittext_notes);
        notes.requestFocus();
        notes.setText("削坡建房汛前排查");
        task.findViewById(R.id.button_ok).performClick();
        waitFor(() -> "巡检任务创建成功".equals(toast()));
        // The task is looked up by its Remark. It has 3 points, one per listed slope rather than
        // one per householder, and the third has GNo 441402510005.
        JSONObject made = record("inspectTasks", "Remark", "削坡建房汛前排查");
        assertEquals(3, points(made.getString("ID")).size());
        assertEquals("441402510005", points(made.getString("ID")).get(2).getString("GNo"));
    }
}
