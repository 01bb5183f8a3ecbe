/*
 * Drives the house-notification screens under Robolectric, one job per test, each opened from the
 * home page's JavaScript bridge as a logged-in user would open it. Each test edits the server's
 * point records through the base class where its case needs it, then works the screen with clicks,
 * list taps and confirmations. It then waits for the list counts or toasts that show the server's
 * reply, and checks the fields stored on the point. The main helper opens the publishing screen
 * that three tests start from, and choose selects a spinner item by its label.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;

import gtserver.RestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The jobs of the house-notification screens, each reached as the user reaches it. */
public class NewHouseNotifyJobsTest extends NotifyTestBase {

    /** The publishing screen of mzadmin, who holds both types' rights: one item per task type. */
    private NewHouseNotifyMainActivity main() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NewHouseNotifySign();
        NewHouseNotifyMainActivity main = open(home, NewHouseNotifyMainActivity.class);
        // Callers get the screen only once frame_multiTask is visible, so their clicks land on the
        // screen as mzadmin sees it.
        waitFor(() -> main.findViewById(R.id.frame_multiTask).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void reviewRevokesPointsOfThePendingTaskOneByOneOrSelected() {
        NewHouseNotifyMainActivity main = main();
        // The pending count text opens the review of the pending task's points; it starts at two,
        // which the final wait expects to fall to zero.
        main.findViewById(R.id.text_multinocheckcount1).performClick();
        NewHouseNotifyNoCheckSignActivity review = open(main, NewHouseNotifyNoCheckSignActivity.class);
        ListView list = review.findViewById(R.id.listview_list);
        waitFor(() -> count(list) == 2);

        // rowOf finds the row by its point name, so the test does not depend on the list's order.
        int one = rowOf(list, "三角村崩塌");
        // Two taps on the same row's select image are what revoke that one point here: the list
        // falls from 2 to 1, the toast shows and HNP0003 is gone from the server's points.
        row(list, one).findViewById(R.id.imageview_select).performClick();
        row(list, one).findViewById(R.id.imageview_select).performClick();
        waitFor(() -> count(list) == 1);
        assertEquals("数据已删除", ShadowToast.getTextOfLatestToast());
        assertNull(point("HNP0003"));

        // The remaining row is tapped to select it, and the bottom operate button then revokes the
        // selection once the dialog is confirmed.
        tap(list, 0);
        review.findViewById(R.id.button_operate).performClick();
        confirm(YES);
        waitFor(() -> point("HNP0002") == null);

        // With both points gone, closing and going back must refresh the main screen's pending
        // count: 2 - 2 = 0.
        review.findViewById(R.id.button_close).performClick();
        back(review, main);
        waitFor(() -> "0".equals(text(main, R.id.text_multinocheckcount1)));
    }

    @Test
    public void assignerPicksAVillageThenPointsAndThePersonToNotify() {
        NewHouseNotifyMainActivity main = main();
        main.findViewById(R.id.botton_alreadycheckcount2).performClick();
        NewHouseNotifySignActivity sign = open(main, NewHouseNotifySignActivity.class);
        ListView free = sign.findViewById(R.id.listview_nosignlist);
        // Two points are free for assignment before any region is chosen.
        waitFor(() -> count(free) == 2);
        // Operating with no village chosen is refused by a toast, so the person frame is not
        // opened.
        sign.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("行政区查询条件选择必须选择村", ShadowToast.getTextOfLatestToast());

        // Choosing town, then village, then searching narrows the free list from 2 to 1.
        choose(sign.findViewById(R.id.spinner_town), "西郊街道");
        choose(sign.findViewById(R.id.spinner_village), "东升村");
        sign.findViewById(R.id.button_search).performClick();
        waitFor(() -> count(free) == 1);
        tap(free, 0);
        sign.findViewById(R.id.button_nosignoperate).performClick();
        // With a point selected, the same button opens the person frame instead of refusing.
        assertEquals(View.VISIBLE, sign.findViewById(R.id.frame_signuser).getVisibility());
        ListView people = sign.findViewById(R.id.listview_signuserlist);
        waitFor(() -> count(people) == 1);
        // The one person offered is the chosen village's committee row.
        assertEquals("东升村村委会", text(row(people, 0), R.id.textview_region));
        tap(people, 0);
        sign.findViewById(R.id.button_signok).performClick();
        waitFor(() -> "分派入户通知成功".equals(ShadowToast.getTextOfLatestToast()));
        // The point's DutyUser becomes U0002, the person tapped, and the assigned point leaves the
        // free list.
        assertEquals("U0002", point("HNP0005").optString("DutyUser"));
        waitFor(() -> count(free) == 0);
    }

    @Test
    public void assignerAssignsByVillageThenRevokesOneOrSelectedAssignments() throws Exception {
        // HNP0006 starts assigned to U0001 with SignTime now, so only one point is free and the
        // taken list starts with one.
        point("HNP0006").put("DutyUser", "U0001").put("SignTime", RestServer.now());
        NewHouseNotifyMainActivity main = main();
        main.findViewById(R.id.botton_alreadycheckcount2).performClick();
        NewHouseNotifySignActivity sign = open(main, NewHouseNotifySignActivity.class);
        ListView free = sign.findViewById(R.id.listview_nosignlist);
        waitFor(() -> count(free) == 1);
        sign.findViewById(R.id.button_nosignarrow).performClick();
        // Assignment by village needs no selection: after confirmation the free point HNP0005 goes
        // to U0002, the same village person as in the previous test.
        sign.findViewById(R.id.button_autosign).performClick();
        confirm(YES);
        waitFor(() -> "成功关联分派".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("U0002", point("HNP0005").optString("DutyUser"));

        ListView taken = sign.findViewById(R.id.listview_alreadysignlist);
        // Taken now holds two: the seeded HNP0006 and the just-assigned HNP0005.
        waitFor(() -> count(taken) == 2);
        // Switches to the already-assigned tab before its rows are tapped.
        sign.findViewById(R.id.textview_alreadysign).performClick();
        int one = rowOf(taken, "玉水村张屋削坡建房");
        // As in the review screen, two taps on one row's select image revoke just that assignment,
        // clearing DutyUser to the empty string.
        row(taken, one).findViewById(R.id.imageview_select).performClick();
        row(taken, one).findViewById(R.id.imageview_select).performClick();
        waitFor(() -> count(taken) == 1);
        assertEquals("", point("HNP0006").optString("DutyUser"));

        // Selecting the remaining row and operating revokes it as well, leaving the taken list
        // empty and HNP0005 unassigned.
        tap(taken, 0);
        sign.findViewById(R.id.button_alreadysignoperate).performClick();
        confirm(YES);
        waitFor(() -> "撤销分派成功".equals(ShadowToast.getTextOfLatestToast()) && count(taken) == 0);
        assertEquals("", point("HNP0005").optString("DutyUser"));
    }

    @Test
    public void progressUrgesTheAssigneesOfSelectedPointsBySms() throws Exception {
        // Assigns HNP0005 to U0002 so that the progress screen lists one point still waiting for
        // notification.
        point("HNP0005").put("DutyUser", "U0002").put("SignTime", RestServer.now());
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NewHouseNotifyProgress();
        NewHouseNotifyProgressActivity progress = open(home, NewHouseNotifyProgressActivity.class);
        ListView waiting = progress.findViewById(R.id.listview_nosignlist);
        waitFor(() -> count(waiting) == 1);
        progress.findViewById(R.id.button_nosignarrow).performClick();
        // Urging with nothing selected is refused by a toast.
        progress.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("请选择需要催促短信的数据点", ShadowToast.getTextOfLatestToast());

        tap(waiting, 0);
        progress.findViewById(R.id.button_nosignoperate).performClick();
        confirm(YES);
        waitFor(() -> "成功发送催促短信".equals(ShadowToast.getTextOfLatestToast()));
        // The first SMS the server stored carries the assignee's mobile and name, its EDate, and
        // in Send the logged-in sender's name.
        JSONObject sms = server.arr("workSms").getJSONObject(0);
        assertEquals("13800138002", sms.getString("Mobile"));
        assertEquals("张伟", sms.getString("Name"));
        assertEquals(moved("2024-06-16 20:00:00", "yyyy-MM-dd HH:mm:ss"), sms.getString("EDate"));
        assertEquals("李明", sms.getString("Send"));
    }

    @Test
    public void notificationIsRefusedWithoutAPositionFarFromThePointOrByTheServer() throws Exception {
        // The point is assigned to U0001, the user mzadmin logs in as, so it is the one row of the
        // work list.
        point("HNP0006").put("DutyUser", "U0001").put("SignTime", RestServer.now());
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NewHouseNotifyList();
        NewHouseNotifyWorkListActivity work = open(home, NewHouseNotifyWorkListActivity.class);
        ListView mine = work.findViewById(R.id.listview_list);
        waitFor(() -> count(mine) == 1);

        tap(mine, 0);
        NotifyInfoInputActivity input = open(work, NotifyInfoInputActivity.class);
        // With no position set yet, starting the notification is refused by a toast with the
        // expected opening.
        input.findViewById(R.id.textview_beginwork).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("没有定位"));
        back(input, work);

        // With a position far from the point, the distance shows in kilometres once computed, and
        // starting is refused.
        at(22.25, 112.78);
        tap(mine, 0);
        NotifyInfoInputActivity far = open(work, NotifyInfoInputActivity.class);
        waitFor(() -> text(far, R.id.textview_distance).endsWith("km"));
        far.findViewById(R.id.textview_beginwork).performClick();
        assertEquals("您距离通知点太远，不允许开展入户通知", ShadowToast.getTextOfLatestToast());
        back(far, work);

        // On site, but the point was taken off the user meanwhile: the server refuses the record.
        at(24.335, 116.118);
        tap(mine, 0);
        NotifyInfoInputActivity late = open(work, NotifyInfoInputActivity.class);
        // The reassignment comes after the screen opened, so the screen still offers the start
        // button and only the server's answer refuses the record.
        point("HNP0006").put("DutyUser", "U0002");
        late.findViewById(R.id.textview_beginwork).performClick();
        confirm(YES);
        waitFor(() -> "信息提交失败，错误代码：0".equals(ShadowToast.getTextOfLatestToast()));
        // The failed submit leaves the not-notified frame visible and NTime empty on the server.
        assertEquals(View.VISIBLE, late.findViewById(R.id.frame_nonotify).getVisibility());
        assertEquals("", point("HNP0006").optString("NTime"));
    }

    @Test
    public void aNotifiedPointOfTheWorkListShowsItsSavedRecord() throws Exception {
        // Setting NTime marks HNP0004 as notified; the work list then opens it in its record view,
        // with the not-notified frame gone.
        point("HNP0004").put("DutyUser", "U0001").put("NTime", RestServer.now());
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NewHouseNotifyList();
        NewHouseNotifyWorkListActivity work = open(home, NewHouseNotifyWorkListActivity.class);
        ListView mine = work.findViewById(R.id.listview_list);
        waitFor(() -> count(mine) == 1);
        tap(mine, 0);
        NotifyInfoInputActivity input = open(work, NotifyInfoInputActivity.class);
        assertEquals(View.GONE, input.findViewById(R.id.frame_nonotify).getVisibility());
        // The notes and media are waited for; the distance is checked once the notes show.
        waitFor(() -> text(input, R.id.textview_notifynotes).equals("屋主已知悉，今晚暂住亲戚家"));
        assertEquals("32.5m", text(input, R.id.textview_notifydistance));
        ListView media = input.findViewById(R.id.listview_medialist);
        waitFor(() -> count(media) == 1);
    }

    @Test
    public void recordCopiesThePointShowsItsPhotoDialsAndOpensTheCutSlope() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NewHouseNotifyProgress();
        NewHouseNotifyProgressActivity progress = open(home, NewHouseNotifyProgressActivity.class);
        ListView notified = progress.findViewById(R.id.listview_alreadysignlist);
        // One point is already notified in the data, found on the notified tab.
        waitFor(() -> count(notified) == 1);
        progress.findViewById(R.id.textview_alreadysign).performClick();
        tap(notified, 0);
        BrowseNotifyInfoActivity browse = open(progress, BrowseNotifyInfoActivity.class);
        ListView media = browse.findViewById(R.id.listview_medialist);
        waitFor(() -> count(media) == 1);
        assertEquals("屋主已知悉，今晚暂住亲戚家", text(browse, R.id.edittext_notes));
        assertEquals(moved("2024-06-15 18:10:00", "yyyy年MM月dd日 HH:mm"), text(browse, R.id.textview_notifytime));

        browse.findViewById(R.id.imageview_copy).performClick();
        // Copying puts the point's details on the clipboard as one text item; the assertion passes
        // that text as its message, so a mismatch prints it.
        String copied = ((ClipboardManager) browse.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("统一编号:441402510001\n名称:东升村李屋削坡建房\n位置:梅江区西郊街道东升村\n李屋组\n"));

        row(media, 0).findViewById(R.id.imageview_picture1).performClick();
        // started returns the intent the tap launched; the result is then delivered as cancelled
        // to come back to the browse screen.
        Intent photo = started(browse, PlayPhotoActivity.class);
        assertTrue(photo.getStringExtra("file").endsWith("NM1.jpg"));
        shadowOf(browse).receiveResult(photo, Activity.RESULT_CANCELED, null);

        browse.findViewById(R.id.imageview_mobile).performClick();
        // Dialling uses an intent with tel: data rather than a screen class, so it is read from
        // the next started activity.
        Intent dial = shadowOf(browse).getNextStartedActivity();
        assertEquals("tel:13800138002", dial.getDataString());
        browse.findViewById(R.id.imageview_distype).performClick();
        assertEquals("441402510001", started(browse, CutslopePositionActivity.class).getStringExtra("geono"));
        // The guide opens a dialog, not a screen.
        browse.findViewById(R.id.imageview_guide).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static void choose(Spinner spinner, String name) {
        // Matches each item's toString against the label; the first match is selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(name)) {
                spinner.setSelection(i);
                // The listener is called directly, with the position as both position and id, so
                // that the screen's selection handling runs at once.
                if (spinner.getOnItemSelectedListener() != null) spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                return;
            }
        }
        // A label that is not there fails the test and names it.
        throw new AssertionError("no " + name);
    }
}
