package app.com.getting.gt.online.activity;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** Helpers for the alarm, rain and SMS screens. */
public abstract class ScreenTest extends AppTest {

    private long loggedInAt;
    private HomePageActivity home;

    @Override
    protected HomePageActivity startLoggedIn(String loginId) {
        home = super.startLoggedIn(loginId);
        loggedInAt = System.currentTimeMillis();
        return home;
    }

    /**
     * The home page asks for the newest alarm 2 s (real time) after the login; lets that reply
     * (it sets the page's alarm grade), and any other still under way, reach the screens while the
     * login state is there, so that none lands in the next test.
     */
    @After
    public void drainReplies() {
        while (home != null && System.currentTimeMillis() < loggedInAt + 8000
                && ReflectionHelpers.<Integer>getField(home, "mHeighAlarm") < 0) {
            idleFor(50);
        }
        idleFor(300);
    }

    /**
     * Like waitFor, but lets the main looper's clock run on (100 ms a step), so that the screens'
     * delayed requests and progress closes happen.
     */
    protected static void settle(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The positive button of the dialog shown last, pressed. */
    protected static void confirm() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The list with that id once its adapter is set. */
    protected static ListView loaded(Activity screen, int listId) {
        ListView list = screen.findViewById(listId);
        settle(() -> list.getAdapter() != null);
        return list;
    }

    /** The row view the list's adapter draws at that position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of view id in the row drawn at that position. */
    protected static String cell(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }
}
