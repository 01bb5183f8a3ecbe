/*
 * Runs the app on the JVM as an interactive session. main starts RestServer, routes HTTP through
 * it as a proxy, and runs run() under JUnit. run opens the launcher, then calls command, settle
 * and show for each input line. command works views on the top screen of the screens back stack or
 * on its dialog. settle lets real time pass through pass, then pushes started screens and pops
 * finished ones with their results, and show prints the top screen. pendingPicture, recorded and
 * pages carry state between these steps for outside picture requests, recordings and web pages.
 */
package app.com.getting.gt.online;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import app.com.getting.gt.online.activity.HomePageActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import gtserver.RestServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the server of stubs/server on this machine, then the app's launcher screen
 * (HomePageActivity) under Robolectric, and prints what each screen shows. Commands on standard
 * input work the screen as a user would (README lists them). Time passes as on a phone: the main
 * looper's clock moves with the real time while the start waits after each command.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {
    /**
     * Back stack of open screens, newest on top; every command, find and print acts on peek().
     * When it is empty the app has closed and the run loop stops.
     */
    private final Deque<Activity> screens = new ArrayDeque<>();
    /**
     * Wall-clock creation time of each open screen. settle removes the entry when the screen
     * closes, and the time the screen was open becomes the recording length given to record.
     */
    private final Map<Activity, Long> openedAt = new HashMap<>();
    /**
     * Length in milliseconds of each recording written by record, keyed by its data source. The
     * media info provider in run reads it, and any other media gets 1000.
     */
    private final Map<DataSource, Integer> recorded = new HashMap<>();
    /**
     * The outside picture request that is waiting for a "photo" answer. settle sets it together
     * with pictureFor, the screen that asked, and the photo command clears it.
     */
    private Intent pendingPicture;
    private Activity pictureFor;
    /**
     * Keyed by identity: the same String object is printed only once, while a later script with
     * equal text is a new object and is printed again.
     */
    private final java.util.Set<String> scriptsShown = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<>());
    /**
     * Last non-javascript URL each web view loaded, taken during pass. After a script runs,
     * getLastLoadedUrl returns the javascript: URL instead.
     */
    private final Map<WebView, String> pages = new HashMap<>();

    public static void main(String[] args) throws Exception {
        // The sandbox loads its own copy of this class, so the reader is handed over through the
        // system properties, which both share.
        System.getProperties().put("gt.stdin", new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        // The port comes from http.proxyPort, or 18080 when unset. The proxy properties are then
        // pointed at the server's actual port so the app's HTTP requests reach it.
        RestServer server = RestServer.start(Integer.parseInt(System.getProperty("http.proxyPort", "18080")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // runClasses runs run(); each failure's stack trace is printed with a "! " prefix.
        JUnitCore.runClasses(AppStart.class).getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        server.stop();
        // Exits explicitly so that threads the app left running do not keep the process alive.
        System.exit(0);
    }

    @Test
    public void run() throws Exception {
        // The phone's player knows the length of what its recorder made (1 s for other media).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(recorded.getOrDefault(source, 1000), 0));
        // setup() takes the launcher through create, start and resume before it becomes the first
        // screen.
        screens.push(Robolectric.buildActivity(HomePageActivity.class).setup().get());
        openedAt.put(screens.peek(), System.currentTimeMillis());
        BufferedReader in = (BufferedReader) System.getProperties().get("gt.stdin");
        // Follows whatever the launcher starts or finishes on its own before anything is printed.
        settle();
        show();
        // The loop ends when the stack is empty, at end of input, or on "quit".
        for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                command(line.trim());
            } catch (Exception e) {
                // A bridge call made through Method.invoke wraps the app's exception, so the cause
                // is printed instead.
                System.out.println("! " + (e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e));
            }
            // settle and show run even after a failed command, so a partial effect is still
            // followed and printed.
            try {
                settle();
                show();
            } catch (Exception e) {
                System.out.println("! " + e);
            }
        }
    }

    private void command(String line) throws Exception {
        // Split into at most three parts: the verb, a view id or number, and the rest. "type
        // name_field two words" gives the text "two words".
        String[] w = line.split(" ", 3);
        Activity top = screens.peek();
        switch (w[0]) {
            case "type":
                ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : "");
                break;
            case "click":
                find(w[1]).performClick();
                break;
            case "item": {
                AdapterView<?> list = (AdapterView<?>) find(w[1]);
                int n = Integer.parseInt(w[2]);
                // The row view comes fresh from the adapter, not from the laid-out list.
                list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
                break;
            }
            case "row": {
                String[] r = w[2].split(" ");
                // "row LIST N ID" clicks the first view with that id inside row N, skipping views
                // that are not VISIBLE.
                first(row((AdapterView<?>) find(w[1]), Integer.parseInt(r[0])), v -> v.getId() == id(r[1]) && v.getVisibility() == View.VISIBLE).performClick();
                break;
            }
            case "end": {
                // A fling to the list's last row: the list reports the scroll and then its rest.
                AbsListView list = (AbsListView) find(w[1]);
                // The pause lets the list lay out the new position. reportScrollStateChange is not
                // public, so it is called by reflection to fire onScrollStateChanged with FLING
                // and then IDLE.
                list.setSelection(list.getCount() - 1);
                pass(300);
                for (int state : new int[] {AbsListView.OnScrollListener.SCROLL_STATE_FLING, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
                    ReflectionHelpers.callInstanceMethod(list, "reportScrollStateChange", ReflectionHelpers.ClassParameter.from(int.class, state));
                }
                break;
            }
            case "pull": {
                // A finger drawn down on the list, scrolled to its top, and lifted.
                AbsListView list = (AbsListView) find(w[1]);
                list.setSelection(0);
                pass(300);
                // Each pair is an action and a y coordinate at x 10: down at 0, moves to 500 and
                // 1000, up at 1000.
                int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 1000}, {MotionEvent.ACTION_UP, 1000}};
                for (int[] m : moves) {
                    list.onTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
                }
                break;
            }
            case "pick":
                ((AdapterView<?>) find(w[1])).setSelection(Integer.parseInt(w[2]));
                break;
            case "hold": {
                View button = find(w[1]);
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
                // Real time passes between down and up: "hold BUTTON 2.5" waits 2500 ms, so timers
                // and recorders driven by the press run meanwhile.
                pass((long) (Double.parseDouble(w[2]) * 1000));
                button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
                break;
            }
            case "marker": {
                // Uses the first shown MapView of the top screen; N indexes the list shownMarkers
                // gives, which is also the order printMarkers uses.
                AMap map = ((MapView) first(top.getWindow().getDecorView(), v -> v instanceof MapView && v.isShown())).getMap();
                Marker marker = shownMarkers(map).get(Integer.parseInt(w[1]));
                AMap.OnMarkerClickListener listener = AppTest.field(map, "onMarkerClickListener");
                // The app's click listener is read with AppTest.field. When there is none, or it
                // returns false, the info window opens as the map does by default.
                if (listener == null || !listener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                }
                break;
            }
            case "date": {
                String[] monthDay = w[2].split(" ");
                ((DatePickerDialog) dialog()).updateDate(Integer.parseInt(w[1]), Integer.parseInt(monthDay[0]) - 1, Integer.parseInt(monthDay[1]));
                break;
            }
            case "photo": {
                // The camera or gallery app answers the app's request with the named picture.
                File picture = new File(w[1]);
                // A camera request carries EXTRA_OUTPUT, and the picture is copied to that URI
                // with no data in the result. A gallery request has no EXTRA_OUTPUT and gets the
                // file's URI as the result's data.
                Uri output = pendingPicture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    try (OutputStream out = pictureFor.getContentResolver().openOutputStream(output)) {
                        Files.copy(picture.toPath(), out);
                    }
                }
                shadowOf(pictureFor).receiveResult(pendingPicture, Activity.RESULT_OK,
                        output != null ? null : new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
                pendingPicture = null;
                break;
            }
            case "app":
            case "js": {
                // A call of the shown web page's script on the app's bridge.
                WebView web = (WebView) first(top.getWindow().getDecorView(), v -> v instanceof WebView && v.isShown());
                if (web == null) {
                    System.out.println("! no web page is shown");
                    break;
                }
                Object bridge = shadowOf(web).getJavascriptInterface("app");
                // "js NAME a b" passes the space-separated words as arguments; with no third part
                // the method must take none.
                String[] args = w.length < 3 ? new String[0] : w[2].split(" ");
                Method called = null;
                for (Method m : bridge.getClass().getMethods()) {
                    // Every public method with that name and argument count is invoked, so
                    // equal-count overloads all run. Words become int, double or boolean by
                    // parameter type; anything else is passed as a String. Boolean.valueOf("yes")
                    // gives false.
                    if (m.getName().equals(w[1]) && m.getParameterCount() == args.length) {
                        called = m;
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            Class<?> type = m.getParameterTypes()[i];
                            values[i] = type == int.class ? Integer.valueOf(args[i]) : type == double.class ? Double.valueOf(args[i])
                                    : type == boolean.class ? Boolean.valueOf(args[i]) : args[i];
                        }
                        m.invoke(bridge, values);
                    }
                }
                if (called == null) {
                    System.out.println("! the page's bridge has no " + w[1] + " of " + args.length + " arguments");
                }
                break;
            }
            case "dialog": {
                // The number is an AlertDialog button constant, such as -1 for BUTTON_POSITIVE or
                // -2 for BUTTON_NEGATIVE. A dialog of any other kind fails the cast and the error
                // is printed by run.
                int button = Integer.parseInt(w[1]);
                Dialog shownDialog = dialog();
                (shownDialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) shownDialog).getButton(button)
                        : ((android.support.v7.app.AlertDialog) shownDialog).getButton(button)).performClick();
                break;
            }
            case "gps":
                android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(w[1]));
                fix.setLongitude(Double.parseDouble(w[2]));
                // Only sets the last known GPS fix, which the app sees when it next asks
                // LocationManager.
                shadowOf((android.location.LocationManager) top.getSystemService(android.content.Context.LOCATION_SERVICE))
                        .setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
                break;
            case "back": {
                // The phone sends the key to the window in front: a dialog, else the screen.
                Dialog shown = dialog();
                // The key goes down and then up, like a real press.
                for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (shown != null) {
                        shown.dispatchKeyEvent(key);
                    } else {
                        top.dispatchKeyEvent(key);
                    }
                }
                break;
            }
            default:
                // An unknown verb does nothing, but settle and show still run.
                break;
        }
    }

    private int id(String name) {
        // Resolves the name in the app package; an unknown name gives 0, which matches no view's
        // id.
        return screens.peek().getResources().getIdentifier(name, "id", screens.peek().getPackageName());
    }

    /** The shown view of that id: in the dialog over the screen first. */
    private View find(String name) {
        // Returns null when no shown view has the id; the caller's cast or click then fails and
        // run prints the error.
        int id = id(name);
        Predicate<View> shown = v -> v.getId() == id && v.isShown();
        Dialog dialog = dialog();
        View v = dialog != null ? first(dialog.getWindow().getDecorView(), shown) : null;
        return v != null ? v : first(screens.peek().getWindow().getDecorView(), shown);
    }

    /** The newest dialog still showing over the screen on top, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog. Each dialog's context is unwrapped until it reaches the
        // top screen, so dialogs of screens below and dismissed ones are skipped.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (c instanceof ContextWrapper && c != screens.peek()) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (shown.get(i).isShowing() && c == screens.peek()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Row n of the list: its laid-out view where there is one, else the adapter's. */
    private static View row(AdapterView<?> list, int n) {
        // With first visible position 4, n = 6 is child 2 when at least 3 children are laid out;
        // otherwise the adapter builds a detached view.
        int first = list.getFirstVisiblePosition();
        return n >= first && n - first < list.getChildCount() ? list.getChildAt(n - first) : list.getAdapter().getView(n, null, list);
    }

    /** The map's shown markers, numbered as "marker N" taps them. */
    private static List<Marker> shownMarkers(AMap map) {
        List<Marker> shown = new ArrayList<>();
        // Reads the map's marker list with AppTest.field and keeps only the visible markers.
        for (Marker m : AppTest.<List<Marker>>field(map, "markers")) {
            if (m.isVisible()) {
                shown.add(m);
            }
        }
        return shown;
    }

    private static View first(View v, Predicate<View> wanted) {
        // Depth-first, each parent tested before its children. pass also uses it as a visitor with
        // a predicate that always returns false.
        if (wanted.test(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = first(((ViewGroup) v).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets the app's threads run for that real time, the main looper's clock moving with it. */
    private void pass(long millis) throws InterruptedException {
        // Sleeps in 20 ms steps and idles the main looper by the real time elapsed, so posted
        // tasks run as their delays come due while other threads keep running; pass(300) takes
        // about 15 steps.
        long last = System.currentTimeMillis(), end = last + millis;
        while (last < end) {
            Thread.sleep(20);
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // The page each web view shows, as its scripts run later on it.
            for (Activity screen : screens) {
                first(screen.getWindow().getDecorView(), v -> {
                    String url = v instanceof WebView ? shadowOf((WebView) v).getLastLoadedUrl() : null;
                    if (url != null && !url.startsWith("javascript:")) {
                        pages.put((WebView) v, url);
                    }
                    return false;
                });
            }
        }
    }

    /** Lets the app run a while (the longest delay it posts is 2 s), then follows the screens it opened or closed. */
    private void settle() throws Exception {
        // Up to six rounds of 2.2 s each; it stops early after the first round in which nothing
        // moved.
        for (int waits = 0; waits < 6; waits++) {
            pass(2200);
            // A shown progress dialog counts as movement, so a screen still loading gets another
            // round.
            boolean moved = loading();
            // Each screen started in turn is opened; the finished ones are closed, their result handed back.
            for (Intent started; !screens.isEmpty() && (started = AppTest.nextStarted(screens.peek())) != null; moved = true) {
                // An intent with no component leaves the app. It is printed with its extras, and a
                // picture request is kept for "photo".
                if (started.getComponent() == null) {
                    StringBuilder extras = new StringBuilder();
                    for (String k : started.getExtras() == null ? java.util.Collections.<String>emptySet() : started.getExtras().keySet()) {
                        extras.append(" ").append(k).append("=").append(started.getExtras().get(k));
                    }
                    System.out.println("(opens outside the app: " + started.getAction() + " " + started.getDataString() + extras + ")");
                    if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction()) || Intent.ACTION_PICK.equals(started.getAction())
                            || Intent.ACTION_GET_CONTENT.equals(started.getAction())) {
                        pendingPicture = started;
                        pictureFor = screens.peek();
                        System.out.println("(answer with: photo FILE)");
                    }
                    continue;
                }
                Activity opener = screens.peek();
                try {
                    // Builds the started screen with its intent through the whole create-to-resume
                    // setup.
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    screens.push(Robolectric.buildActivity(type, started).setup().get());
                    openedAt.put(screens.peek(), System.currentTimeMillis());
                } catch (ClassNotFoundException e) {
                    System.out.println("! " + e);
                }
                if (opener.isFinishing()) {
                    // A screen that finished itself while starting another is dropped without
                    // handing back a result.
                    screens.remove(opener);
                }
            }
            // Finishing screens are popped from the top, and each one's result goes to the screen
            // beneath it, matched to the intent that opened it.
            while (!screens.isEmpty() && screens.peek().isFinishing()) {
                Activity done = screens.pop();
                Intent asked = done.getIntent();
                long openFor = System.currentTimeMillis() - openedAt.remove(done);
                // A recorder screen is one opened with "path" and "filename" extras that finished
                // with RESULT_OK; the time it stayed open becomes the recording's length.
                if (shadowOf(done).getResultCode() == Activity.RESULT_OK && asked.hasExtra("path") && asked.hasExtra("filename")) {
                    record(new File(asked.getStringExtra("path"), asked.getStringExtra("filename")), openFor);
                }
                if (!screens.isEmpty()) {
                    shadowOf(screens.peek()).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                }
                moved = true;
            }
            if (!moved) {
                break;
            }
        }
    }

    /** A progress dialog is up: the screen is still loading. */
    private boolean loading() {
        // True only when a ProgressBar is shown inside the current dialog.
        Dialog dialog = dialog();
        return dialog != null && first(dialog.getWindow().getDecorView(), v -> v instanceof android.widget.ProgressBar && v.isShown()) != null;
    }

    /**
     * What the phone's voice or video recorder leaves at the path it was given: an MP4 file whose
     * movie header (mvhd) gives the recording's length, which the phone's player knows too, and
     * whose first frame (a grey picture) the phone's retriever gives.
     */
    private void record(File file, long millis) throws Exception {
        // Writes only when the file is missing or empty, both of which give length 0, so a file
        // already written is kept.
        if (file.length() == 0) {
            Files.write(file.toPath(), AppTest.mp4(millis));
            // The cast holds for recordings shorter than about 24 days of milliseconds.
            recorded.put(DataSource.toDataSource(file.getPath()), (int) millis);
            android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            frame.eraseColor(android.graphics.Color.GRAY);
            ShadowMediaMetadataRetriever.addFrame(file.getPath(), 1, frame); // the time getFrameAtTime() asks for here
        }
    }

    private void show() {
        // Prints the top screen's views, then its dialog, then the latest toast. The toast is
        // reset so it is printed only once.
        if (screens.isEmpty()) {
            System.out.println("== the app has closed");
            return;
        }
        Activity top = screens.peek();
        System.out.println("== " + top.getClass().getSimpleName());
        print(top.getWindow().getDecorView(), "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("-- dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("-- toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        System.out.flush();
    }

    private void print(View v, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views with no id print empty brackets.
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        if (v instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) v);
            System.out.println(indent + "[" + id + "] page " + pages.get(v));
            printPageEntries(pages.get(v));
            for (String script : new String[] {web.getLastLoadedUrl(), web.getLastEvaluatedJavascript()}) {
                // A loaded URL is printed only when it is a javascript: URL; the last evaluated
                // script is always a candidate. Each String object is printed only once.
                if (script != null && (script.startsWith("javascript:") || script == web.getLastEvaluatedJavascript()) && scriptsShown.add(script)) {
                    System.out.println(indent + "  the app runs " + script);
                }
            }
        } else if (v instanceof CompoundButton) {
            System.out.println(indent + "[" + id + "] [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText());
        } else if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            System.out.println(indent + "[" + id + "] " + ((TextView) v).getText());
        } else if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            System.out.println(indent + "[" + id + "] list of " + list.getAdapter().getCount()
                    + (list instanceof android.widget.Spinner ? ", chosen " + list.getSelectedItemPosition() : ""));
            // Every row is printed, off-screen rows included via row. The children are not walked
            // again below, so laid-out rows are not printed twice.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + "  row " + i + ":");
                print(row(list, i), indent + "    ");
            }
        } else if (v instanceof android.widget.DatePicker) {
            android.widget.DatePicker date = (android.widget.DatePicker) v;
            // DatePicker months start at 0, so 1 is added for display.
            System.out.println(indent + "[" + id + "] date " + date.getYear() + "-" + (date.getMonth() + 1) + "-" + date.getDayOfMonth());
        } else if (v.hasOnClickListeners() && !id.isEmpty()) {
            // A tappable icon, with the picture it shows (a row's selection, a switch's state).
            String picture = "";
            try {
                // A view that is not an ImageView, or one whose drawable is not from a resource,
                // throws here and prints no picture name.
                picture = " " + v.getResources().getResourceEntryName(shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId());
            } catch (RuntimeException e) {
                // not an icon of the app's resources (a photo, a drawn picture)
            }
            System.out.println(indent + "[" + id + "] (tap)" + picture);
        } else if (v instanceof MapView) {
            printMarkers(((MapView) v).getMap(), indent);
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /** The map's shown markers, and the info window of each the app has opened. */
    private void printMarkers(AMap map, String indent) {
        List<Marker> markers = shownMarkers(map);
        for (int i = 0; i < markers.size(); i++) {
            Marker m = markers.get(i);
            System.out.println(indent + "marker " + i + ": " + AppTest.field(m, "title") + " / " + AppTest.field(m, "snippet"));
            AMap.InfoWindowAdapter adapter = AppTest.field(map, "infoWindowAdapter");
            // An info window is printed only when the marker's infoWindowShown field is true and
            // the app set an adapter. getInfoWindow is tried before getInfoContents.
            if (AppTest.<Boolean>field(m, "infoWindowShown") && adapter != null) {
                View window = adapter.getInfoWindow(m);
                window = window != null ? window : adapter.getInfoContents(m);
                System.out.println(indent + "  info window:");
                if (window != null) {
                    print(window, indent + "    ");
                }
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
            // Matches elements like data-right="R1" onclick="app.openMap()">Map<. With R1 among
            // the user's right codes this prints " Map=openMap".
            Matcher m = Pattern.compile("data-right=\"(\\w+)\" onclick=\"app\\.(\\w+)\\(\\)\">([^<]+)<").matcher(new String(page.readAllBytes(), StandardCharsets.UTF_8));
            // With no logged-in user the rights string is empty and no entry is printed.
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
