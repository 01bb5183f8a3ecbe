package app.com.getting.gt.online.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.define.ConstantDefine;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the point, slope and inspection screens' tests. */
abstract class PointTestBase extends AppTest {

    private long loggedInAt;

    @Override
    protected HomePageActivity startLoggedIn(String loginId) {
        HomePageActivity home = super.startLoggedIn(loginId);
        loggedInAt = System.currentTimeMillis();
        return home;
    }

    /**
     * The home page's timed requests (up to 3 s after login) and the screens' progress closers
     * (threads that sleep a second first) run here, inside the test that caused them. The
     * position and hand-over slots the screens keep in ConstantDefine are cleared, as a new
     * process has them.
     */
    @After
    public void settle() {
        idleFor(Math.max(1500, loggedInAt + 3500 - System.currentTimeMillis()));
        ConstantDefine._latitude = 0;
        ConstantDefine._longitude = 0;
        ConstantDefine._transJSONArray = null;
        ConstantDefine._transJSONObject = null;
        ConstantDefine._getReturnResultJSONString = "";
    }

    /** The phone's GPS fix (WGS-84), as the location stand-ins report it. */
    static void deviceAt(double lo, double la) {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lo);
        fix.setLatitude(la);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** The next intent from started for a screen of class type (others, such as permission requests, skipped). */
    static Intent startedFor(Activity from, Class<?> type) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        return null;
    }

    /** The next intent from started with the given action (a dialler, a picker...). */
    static Intent startedAction(Activity from, String action) {
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity())
            if (action.equals(i.getAction())) return i;
        throw new AssertionError("no " + action + " was started");
    }

    /** The screen of class type that from started, built with its intent as the system would. */
    static <T extends Activity> T screen(Activity from, Class<T> type) {
        Intent i = startedFor(from, type);
        if (i == null) throw new AssertionError(type.getSimpleName() + " was not started");
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** Lets the main looper's clock run on, for the screens' delayed steps. */
    static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** True when a TextView under v shows text (a dialog's title or message, a row's field). */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    static boolean dialogShows(String text) {
        return dialog() != null && dialog().isShowing() && shows(dialog().getWindow().getDecorView(), text);
    }

    /** Row position of list, built as the list would show it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
    }

    /** The SMS task the server kept last. */
    JSONObject sentSms() {
        org.json.JSONArray tasks = server.data.optJSONArray("smsTasks");
        return tasks.optJSONObject(tasks.length() - 1);
    }

    /** The points ("inspectPoints") of inspection task tid, in the order they were made. */
    java.util.List<JSONObject> points(String tid) {
        java.util.List<JSONObject> l = new java.util.ArrayList<>();
        for (int i = 0; i < server.data.optJSONArray("inspectPoints").length(); i++)
            if (server.data.optJSONArray("inspectPoints").optJSONObject(i).optString("TID").equals(tid))
                l.add(server.data.optJSONArray("inspectPoints").optJSONObject(i));
        return l;
    }
}
