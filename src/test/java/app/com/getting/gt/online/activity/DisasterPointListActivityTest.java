/*
 * Opens the disaster point list through the home page's script bridge, with the device placed at a
 * fixed coordinate, and checks several things: that the list is ordered and filtered, that rows
 * start a dial intent and the detail screen, that a group SMS goes out, that an inspection task is
 * created and that the points reach the map screen. Every test starts from open(), so it sees a
 * list that has already loaded. Results are read back from the fake server's records through the
 * base class's sentSms, record and points helpers.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.ConstantDefine;

import org.json.JSONObject;
import org.junit.Test;

/** The disaster point list the home page's DisasterSMSSend opens. */
public class DisasterPointListActivityTest extends PointTestBase {

    /**
     * The device position is set before login, so row distances are measured from that point. The
     * wait needs both the adapter and the counted title, so no test reads rows or counts before
     * either has been set.
     */
    private DisasterPointListActivity open() {
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterSMSSend();
        DisasterPointListActivity list = screen(home, DisasterPointListActivity.class);
        ListView rows = list.findViewById(R.id.listview_list);
        waitFor(() -> rows.getAdapter() != null && text(list, R.id.textview_title).startsWith("隐患点("));
        return list;
    }

    @Test
    public void searchShowsTheRegionsPointsNearestFirstAndDialsTheirContacts() {
        DisasterPointListActivity list = open();
        ListView rows = list.findViewById(R.id.listview_list);
        // All five points are listed. Row 0 is the one nearest the position set in open(), so its
        // distance is given in metres.
        assertEquals("隐患点(5/5)", text(list, R.id.textview_title));
        assertEquals("梅江区西郊街道东升村后山滑坡", text(row(rows, 0), R.id.textview_name));
        assertEquals("m", text(row(rows, 0), R.id.textview_distanceunit));
        assertEquals("150(人)", text(row(rows, 1), R.id.textview_tpeople));

        // The first row's phone icon starts ACTION_DIAL with that point's contact number as a tel:
        // URI. It does not place a call.
        row(rows, 0).findViewById(R.id.imageview_sctel).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700137001", dial.getData().toString());

        // 10~100 people and a key word: 三角村's slope (25 people) only. The send buttons, opened
        // before, stay open over the new result.
        list.findViewById(R.id.button_arrow).performClick();
        ((Spinner) list.findViewById(R.id.spinner_tpeople)).setSelection(2);
        ((EditText) list.findViewById(R.id.edittext_key)).setText("斜坡");
        // Spinner index 2 is the people range named in the comment above. Together with the key
        // word it leaves one point, so the title changes from 5/5 to 1/1.
        list.findViewById(R.id.button_search).performClick();
        waitFor(() -> "隐患点(1/1)".equals(text(list, R.id.textview_title)));
        assertEquals("梅江区三角镇三角村不稳定斜坡", text(row(rows, 0), R.id.textview_name));
        // button_beginsend became visible after the button_arrow click. A new search must leave it
        // visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.button_beginsend).getVisibility());

        // Tapping a row opens DisasterPositionActivity and passes the point's number in the geono
        // extra.
        tapRow(rows, 0);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(DisasterPositionActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("441402000005", detail.getStringExtra("geono"));
    }

    @Test
    public void smsGoesToTheChosenContactsOfEveryPoint() throws Exception {
        DisasterPointListActivity list = open();
        list.findViewById(R.id.button_arrow).performClick();
        list.findViewById(R.id.button_beginsend).performClick();
        assertEquals(View.VISIBLE, list.findViewById(R.id.frame_send).getVisibility());

        // The checks run in a fixed order. Empty content is refused first. Then the first template
        // fills the content, and only after that is the missing task note refused.
        list.findViewById(R.id.button_send).performClick();
        assertEquals("请输入短信内容", toast());
        list.findViewById(R.id.imageview_mould).performClick();
        ListView moulds = list.findViewById(R.id.listview_mould);
        waitFor(() -> moulds.getAdapter() != null);
        moulds.performItemClick(row(moulds, 0), 0, 0);
        assertTrue(text(list, R.id.edittext_smscontent).startsWith("【地灾预警】"));
        list.findViewById(R.id.button_send).performClick();
        assertEquals("请输入短信任务", toast());

        ((EditText) list.findViewById(R.id.edittext_smsnote)).setText("汛前巡查提醒");
        // The checked roles decide which mobiles of each point become receivers.
        list.findViewById(R.id.checkBox_role3).performClick();
        list.findViewById(R.id.button_send).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Five points; the 防治 and 监测 mobiles, one of which (玉水村's monitor) is empty.
        waitFor(() -> dialogShows("成功发送短信【9】条"));
        // Worked count: five points times the two mobiles named above is 10. Less the one empty
        // number, that gives the 9 receivers checked here and in the success dialog.
        JSONObject sent = sentSms();
        assertEquals(2, sent.getInt("Type"));
        assertEquals("汛前巡查提醒", sent.getString("Notes"));
        assertEquals(9, sent.getJSONArray("Receivers").length());
        // A successful send switches the screen from the send frame back to the list frame.
        assertEquals(View.VISIBLE, list.findViewById(R.id.frame_list).getVisibility());
    }

    @Test
    public void inspectionTaskCoversTheListedPoints() throws Exception {
        DisasterPointListActivity list = open();
        list.findViewById(R.id.button_arrow).performClick();
        list.findViewById(R.id.button_createinspect).performClick();
        AlertDialog task = (AlertDialog) dialog();
        EditText notes = task.findViewById(R.id.edittext_notes);
        notes.requestFocus();
        // An empty description is refused with a toast. The dialog stays open, so the second try
        // below uses the same notes field.
        task.findViewById(R.id.button_ok).performClick();
        assertEquals("请填写任务说明", toast());

        notes.setText("汛期隐患点排查");
        task.findViewById(R.id.button_ok).performClick();
        waitFor(() -> "巡检任务创建成功".equals(toast()));
        // The task is found on the fake server by its remark. It links all five listed points, and
        // its first link is still unassigned.
        JSONObject made = record("inspectTasks", "Remark", "汛期隐患点排查");
        assertEquals(5, points(made.getString("ID")).size());
        assertEquals("未指派", points(made.getString("ID")).get(0).getString("AlreadySign"));
        // Only the form of the end time is checked: some day at 23:59:59. The day itself is not
        // compared.
        assertTrue(made.getString("ETime").matches("\\d{4}-\\d\\d-\\d\\d 23:59:59"));
    }

    @Test
    public void mapShowsTheListedPoints() {
        DisasterPointListActivity list = open();
        list.findViewById(R.id.imageview_mapdisplay).performClick();
        // The map button hands the listed points to the next screen through the static
        // ConstantDefine._transJSONArray, not through the intent, so the count is checked there.
        assertNotNull(ConstantDefine._transJSONArray);
        assertEquals(5, ConstantDefine._transJSONArray.length());
        assertEquals(DisasterPointDisplayActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
