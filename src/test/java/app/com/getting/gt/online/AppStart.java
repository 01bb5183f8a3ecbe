package app.com.getting.gt.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.com.getting.gt.online.activity.HomePageActivity;

import gtserver.RestServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: runs the server of stubs/server on this machine, then the app's launcher screen
 * (HomePageActivity) under Robolectric, and prints what each screen shows. Commands on standard
 * input work the screen as a user would: {@code type ID TEXT}, {@code click ID}, {@code item ID N}
 * (a list row), {@code app METHOD} (a home-page entry), {@code dialog N} (a dialog's button:
 * -1 positive, -2 negative), {@code gps LAT LON} (the device's GPS position), {@code back},
 * {@code show}, {@code quit}.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    private final Deque<Activity> screens = new ArrayDeque<>();
    private Dialog shownDialog;

    public static void main(String[] args) throws Exception {
        // The sandbox loads its own copy of this class, so the reader is handed over through the
        // system properties, which both share.
        System.getProperties().put("gt.stdin", new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        RestServer server = RestServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "18080")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        JUnitCore.runClasses(AppStart.class).getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        server.stop();
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        screens.push(Robolectric.buildActivity(HomePageActivity.class).setup().get());
        BufferedReader in = (BufferedReader) System.getProperties().get("gt.stdin");
        settle();
        show();
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                command(line.trim());
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            show();
        }
    }

    private void command(String line) throws Exception {
        String[] w = line.split(" ", 3);
        Activity top = screens.peek();
        switch (w[0]) {
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "click":
                find(w[1]).performClick();
                break;
            case "item":
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int n = Integer.parseInt(w[2]);
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                break;
            case "app":
                HomePageActivity home = (HomePageActivity) top;
                HomePageActivity.WebJsInteration bridge = home.new WebJsInteration();
                bridge.getClass().getMethod(w[1]).invoke(bridge);
                break;
            case "dialog":
                ((android.app.AlertDialog) shownDialog).getButton(Integer.parseInt(w[1])).performClick();
                break;
            case "gps":
                android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1]));
                fix.setLongitude(Double.parseDouble(w[2]));
                shadowOf((android.location.LocationManager) top.getSystemService(android.content.Context.LOCATION_SERVICE))
                        .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
                break;
            case "back":
                top.onBackPressed();
                break;
            default:
                break;
        }
    }

    private View find(String name) {
        int id = screens.peek().getResources().getIdentifier(name, "id", screens.peek().getPackageName());
        View v = shownDialog != null && shownDialog.isShowing() ? shownDialog.findViewById(id) : null;
        return v != null ? v : screens.peek().findViewById(id);
    }

    /** Lets the app's threads and handlers run, then follows the screens it opened or closed. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // Each screen started in turn is opened; the finished ones are closed, their result handed back.
        for (Intent started; !screens.isEmpty() && (started = AppTest.nextStarted(screens.peek())) != null; ) {
            if (started.getComponent() == null) {
                System.out.println("(opens outside the app: " + started + ")");
                continue;
            }
            Activity opener = screens.peek();
            try {
                Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                screens.push(Robolectric.buildActivity(type, started).setup().get());
            } catch (ClassNotFoundException e) {
                System.out.println("! " + e);
            }
            if (opener.isFinishing()) {
                screens.remove(opener);
            }
            ShadowLooper.idleMainLooper();
        }
        while (screens.size() > 1 && screens.peek().isFinishing()) {
            Activity done = screens.pop();
            shadowOf(screens.peek()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        shownDialog = ShadowDialog.getLatestDialog();
    }

    private void show() {
        if (screens.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        Activity top = screens.peek();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView());
        if (shownDialog != null && shownDialog.isShowing()) {
            System.out.println("-- dialog");
            if (shownDialog instanceof android.app.AlertDialog) {
                CharSequence message = shadowOf((android.app.AlertDialog) shownDialog).getMessage();
                System.out.println("  " + message);
            }
            print(shownDialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.flush();
    }

    private void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            System.out.println("  [" + id + "] page " + web.getLastLoadedUrl());
            printPageEntries(web.getLastLoadedUrl());
        } else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            System.out.println("  [" + id + "] " + ((TextView) v).getText());
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            System.out.println("  [" + id + "] list of " + ((AdapterView<?>) v).getAdapter().getCount());
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** A home page's entries that the user's rights show (as its SetUserRight does): what "app METHOD" opens. */
    private void printPageEntries(String url) {
        String prefix = "file:///android_asset/";
        if (url == null || !url.startsWith(prefix)) {
            return;
        }
        try (java.io.InputStream page = screens.peek().getAssets().open(url.substring(prefix.length()).replaceAll("\\?.*", ""))) {
            Matcher m = Pattern.compile("data-right=\"(\\w+)\" onclick=\"app\\.(\\w+)\\(\\)\">([^<]+)<").matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            String rights = app.com.getting.gt.online.define.ConstantDefine._loginUserObject == null ? ""
                    : app.com.getting.gt.online.define.ConstantDefine._loginUserObject.optString("UserRightCodeColl");
            StringBuilder entries = new StringBuilder();
            while (m.find()) {
                if (rights.contains(m.group(1))) {
                    entries.append(" ").append(m.group(3)).append("=").append(m.group(2));
                }
            }
            System.out.println("    entries:" + entries);
        } catch (java.io.IOException e) {
            System.out.println("    (no page file)");
        }
    }
}
