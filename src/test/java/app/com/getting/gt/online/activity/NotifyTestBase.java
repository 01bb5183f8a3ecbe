package app.com.getting.gt.online.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.define.ConstantDefine;

import gtserver.RestServer;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Helpers for the house-notification screens: server records, the device position, dialogs. */
public abstract class NotifyTestBase extends AppTest {

    @After
    public void forgetPosition() {
        ConstantDefine._latitude = 0;
        ConstantDefine._longitude = 0;
    }

    /** Waits until {@code from} starts a {@code type} screen, then builds it with that intent. */
    protected static <T extends Activity> T open(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }

    /** Waits until {@code from} starts a {@code type} screen and returns the intent it used. */
    protected static Intent started(Activity from, Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Closes {@code screen} and hands its result to {@code to}, as returning from it does. */
    protected void back(Activity screen, Activity to) {
        screen.finish();
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected JSONObject task(String id) {
        return RestServer.find(server.arr("houseNotifyTasks"), "ID", id);
    }

    protected JSONObject point(String id) {
        return RestServer.find(server.arr("houseNotifyPoints"), "ID", id);
    }

    /** Sets the device's GPS fix (WGS-84), which the location stand-in reports. */
    protected static void at(double lat, double lon) {
        Application app = (Application) context();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Presses a button of the confirmation dialog shown last. */
    protected static void confirm(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    protected static final int YES = DialogInterface.BUTTON_NEGATIVE;

    /** The row view of list position i, built by the list's adapter as the list shows it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps list position i. */
    protected static void tap(ListView list, int i) {
        list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
    }

    /** The number of rows the list's own adapter holds (0 before it has one), footers aside. */
    protected static int count(ListView list) {
        android.widget.ListAdapter a = list.getAdapter();
        if (a instanceof android.widget.HeaderViewListAdapter) a = ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter();
        return a == null ? 0 : a.getCount();
    }

    /** The list position whose row shows this name. */
    protected static int rowOf(ListView list, String name) {
        for (int i = 0; i < count(list); i++) {
            View v = row(list, i).findViewById(app.com.getting.gt.online.R.id.textview_name);
            if (v != null && ((TextView) v).getText().toString().endsWith(":" + name)) return i;
        }
        throw new AssertionError("no row " + name);
    }
}
