package app.com.getting.gt.online.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.app.RegionOperate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the people and public-information screen tests share: reading rows, dialogs and toasts. */
public abstract class PeoplePublicTest extends AppTest {

    private long loggedInAt;

    /**
     * A new process starts without the region table. Kept from an earlier test, it would let a
     * late reply to that test's home page (whose timed threads outlive it) read the region the
     * teardown cleared.
     */
    @Before
    public void noRegionTable() {
        RegionOperate.mRegionIDArray = null;
        RegionOperate.mRegionNameArray = null;
        RegionOperate.mRegionBelongArray = null;
    }

    /**
     * The home page sends its timed requests from threads that sleep in real time (the newest
     * alarm 2 s after the user's record, the position's alarm grade 3 s after a fix). They are let
     * run and be answered while the login state still holds, so that no reply lands in the next
     * test, whose home page would read the region this test's teardown cleared.
     */
    @After
    public void settle() {
        idleFor(Math.max(500, loggedInAt + 3500 - System.currentTimeMillis()));
    }

    /** Starts the app for mzadmin and waits until the home page holds the region list too. */
    protected HomePageActivity home() {
        HomePageActivity home = startLoggedIn("mzadmin");
        loggedInAt = System.currentTimeMillis();
        waitFor(() -> RegionOperate.getSubRegionList(MEIZHOU).size() > 0);
        return home;
    }

    /** Lets the given time pass on the main looper's clock, so that the screens' delayed steps run. */
    protected static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The view the list shows for data row i (the list's header rows skipped). */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** Taps data row i as the user does. */
    protected static void tap(ListView list, int i) {
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(row(list, i), position, list.getAdapter().getItemId(position));
    }

    /** The number of data rows (footer and header left out). */
    protected static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    protected static AlertDialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    protected static String dialogTitle() {
        AlertDialog d = dialog();
        return d == null ? "" : ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    protected static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Opens the screen a home-page entry starts, as the page's button does. */
    protected <T extends Activity> T open(HomePageActivity home, Runnable entry) {
        entry.run();
        return openStarted(home);
    }

    /**
     * Waits until {@code from} starts a screen of the given class, passing over what it started
     * before (a permission request), and returns its intent, left to be opened with openStarted.
     */
    protected static Intent awaitStart(Activity from, Class<?> screen) {
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(from).peekNextStartedActivity()) != null
                    && (next.getComponent() == null || !next.getComponent().getClassName().equals(screen.getName()))) {
                shadowOf(from).getNextStartedActivity();
            }
            return next != null;
        });
        return shadowOf(from).peekNextStartedActivity();
    }

    /** Closes a screen opened from home and hands home its result, as Back does; home may open another. */
    protected static void close(HomePageActivity home, Activity screen) {
        screen.finish();
        shadowOf(home).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
    }

    /** The server's records under a data key. */
    /** The SMS batch the server kept last. */
    protected JSONObject lastSmsTask() throws Exception {
        JSONArray tasks = data("smsTasks");
        return tasks.getJSONObject(tasks.length() - 1);
    }

    protected JSONArray data(String key) {
        return server.data.optJSONArray(key);
    }
}
