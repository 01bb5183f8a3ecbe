/*
 * Follows one house-notification point through every stage in a single test. The stages are
 * publishing the pending task, claiming a point, recording the notification with a note and a
 * voice clip, and browsing the record from the progress screen. Each stage opens its screen
 * through the same home-page bridge object and goes back home before the next. Each relies on the
 * server state the stage before left, so the steps cannot be reordered. A second test checks that
 * the village user can also claim a point.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A house-notification task from publishing to its record. */
public class NewHouseNotifyWalkTest extends NotifyTestBase {

    @Test
    public void taskIsPublishedClaimedNotifiedAndItsRecordBrowsed() throws Exception {
        HomePageActivity home = startLoggedIn("mzadmin");
        // One bridge object serves every entry, since each call opens its screen from the same
        // home page.
        HomePageActivity.WebJsInteration page = home.new WebJsInteration();

        // A pending task: the home page's check opens the publishing screen; hold the run button.
        page.NewHouseNotifySign();
        NewHouseNotifyMainActivity main = open(home, NewHouseNotifyMainActivity.class);
        waitFor(() -> main.findViewById(R.id.frame_multiTask).getVisibility() == View.VISIBLE);
        // The two counters read 2 and 3 before publishing.
        assertEquals("2", text(main, R.id.text_multinocheckcount1));
        assertEquals("3", text(main, R.id.botton_alreadycheckcount2));
        // Only ACTION_DOWN is dispatched, with no release, so the button stays held while the ring
        // runs.
        main.findViewById(R.id.button_multiruntask).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> main.findViewById(R.id.frame_multialreadycheck).getVisibility() == View.VISIBLE);
        idleFor(500); // the ring's tick past 360 publishes nothing more
        assertEquals("您可以进行指派任务了", ShadowToast.getTextOfLatestToast());
        // Publishing sets the task's StateCode to 1 on the server.
        assertEquals(1, task("HN202406150001").getInt("StateCode"));
        back(main, home);

        // Nothing pending any more: the same entry opens the assignment screen.
        page.NewHouseNotifySign();
        // The assignment screen is opened and left straight away; only that this entry now leads
        // there is checked.
        back(open(home, NewHouseNotifySignActivity.class), home);

        // Claim the point for oneself; claiming nothing is refused.
        page.NewHouseNotifyReveice();
        NewHouseNotifyReceiveActivity receive = open(home, NewHouseNotifyReceiveActivity.class);
        ListView claimable = receive.findViewById(R.id.listview_nosignlist);
        // Four points of the published task can be claimed.
        waitFor(() -> count(claimable) == 4);
        receive.findViewById(R.id.button_nosignarrow).performClick();
        receive.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("请选择需要入户通知的数据点", ShadowToast.getTextOfLatestToast());
        tap(claimable, rowOf(claimable, "东升村后山滑坡"));
        receive.findViewById(R.id.button_nosignoperate).performClick();
        confirm(YES);
        waitFor(() -> "领取入户任务成功".equals(ShadowToast.getTextOfLatestToast()));
        // U0001 is mzadmin's user id, so the claimed point now sits in mzadmin's work list.
        assertEquals("U0001", point("HNP0002").getString("DutyUser"));
        back(receive, home);

        // On site: the work list opens the point; the notification is recorded with a voice note.
        at(24.29, 116.105);
        page.NewHouseNotifyList();
        NewHouseNotifyWorkListActivity work = open(home, NewHouseNotifyWorkListActivity.class);
        ListView mine = work.findViewById(R.id.listview_list);
        waitFor(() -> count(mine) == 1);
        tap(mine, 0);
        NotifyInfoInputActivity input = open(work, NotifyInfoInputActivity.class);
        // The note dialog opened here gets its text set and is confirmed before the notification
        // starts.
        input.findViewById(R.id.textview_notes).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edittext_notes)).setText("屋主已转移到村委会");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        input.findViewById(R.id.textview_beginwork).performClick();
        confirm(YES);
        // Saving shows the media frame and sets RESULT_OK as the screen's result; the server keeps
        // the note and a distance under 1.
        waitFor(() -> input.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("屋主已转移到村委会", point("HNP0002").getString("Remark"));
        assertTrue(point("HNP0002").getDouble("Distance") < 1);

        input.findViewById(R.id.imageview_recordvoice).performClick();
        Intent recorder = shadowOf(input).getNextStartedActivity();
        // recorded attaches a clip of length 7 to the recorder intent, which is then returned as
        // RESULT_OK.
        recorded(recorder, 7);
        shadowOf(input).receiveResult(recorder, Activity.RESULT_OK, null);
        input.findViewById(R.id.imageview_savemedia).performClick();
        // Saving the media finishes the screen; the server's Media array then holds the one clip
        // with Length 7.
        waitFor(input::isFinishing);
        waitFor(() -> point("HNP0002").optJSONArray("Media").length() == 1);
        assertEquals(7, point("HNP0002").getJSONArray("Media").getJSONObject(0).getInt("Length"));
        back(input, work);
        // Back in the work list, the row's status image is the notified drawable.
        assertEquals(R.drawable.alreadynotifypeople, shadowOf(((ImageView) row(mine, 0).findViewById(R.id.imageview_status)).getDrawable()).getCreatedFromResId());
        back(work, home);

        // The record, from the progress screen's notified tab.
        page.NewHouseNotifyProgress();
        NewHouseNotifyProgressActivity progress = open(home, NewHouseNotifyProgressActivity.class);
        ListView notified = progress.findViewById(R.id.listview_alreadysignlist);
        // There are two notified points now: HNP0004 and the one just recorded.
        waitFor(() -> count(notified) == 2);
        progress.findViewById(R.id.textview_alreadysign).performClick();
        tap(notified, rowOf(notified, "东升村后山滑坡"));
        BrowseNotifyInfoActivity browse = open(progress, BrowseNotifyInfoActivity.class);
        ListView media = browse.findViewById(R.id.listview_medialist);
        waitFor(() -> count(media) == 1);
        assertEquals("屋主已转移到村委会", text(browse, R.id.edittext_notes));
        // The user info is U0001's name and mobile joined by a colon, and the clip's row shows its
        // length as 7″.
        assertEquals("李明:13800138001", text(browse, R.id.textview_userinfo));
        assertEquals("7″", ((android.widget.TextView) row(media, 0).findViewById(R.id.textview_voiceduration)).getText().toString());
    }

    @Test
    public void theVillageUserClaimsAPointOfHisVillage() {
        HomePageActivity home = startLoggedIn("mzvillage");
        home.new WebJsInteration().NewHouseNotifyReveice();
        NewHouseNotifyReceiveActivity receive = open(home, NewHouseNotifyReceiveActivity.class);
        ListView claimable = receive.findViewById(R.id.listview_nosignlist);
        // The test waits only until some point is claimable, then claims the first.
        waitFor(() -> count(claimable) > 0);
        receive.findViewById(R.id.button_nosignarrow).performClick();
        tap(claimable, 0);
        receive.findViewById(R.id.button_nosignoperate).performClick();
        confirm(YES);
        waitFor(() -> "领取入户任务成功".equals(ShadowToast.getTextOfLatestToast()));
    }
}
