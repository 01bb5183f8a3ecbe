package app.com.getting.gt.online;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import app.com.getting.gt.online.activity.HomePageActivity;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.util.FileUtil;

import gtserver.RestServer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app as a user meets it: the REST server of stubs/server runs in-process on a loopback
 * port, and the JVM proxy setting (surefire sets http.proxyHost) sends every request of the app to
 * it. The app's static state is cleared between tests, as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {
    public static final String MEIZHOU = "441402000000";
    public static final String TAISHAN = "440781000000";

    protected RestServer server;

    @Before
    public void startServer() throws Exception {
        // A new process has no region table yet.
        RegionOperate.mRegionIDArray = null;
        RegionOperate.mRegionNameArray = null;
        RegionOperate.mRegionBelongArray = null;
        // nor the file provider's roots, which each test's storage folders replace
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = RestServer.start(0);
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
        // Worker threads of a screen may still post to the main looper after the test: the user
        // fields they read stay, only the login itself is cleared.
        ConstantDefine._loginID = "";
        ConstantDefine._loginUserObject = null;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The region the user chose on an earlier start, and the login id kept by an earlier login. */
    protected static void storeRegionAndLogin(String regionId, String loginId) {
        new FileUtil(context()).writePrivateFile("userregion.dat", regionId);
        context().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putString("autologinid", loginId).commit();
    }

    /** Starts the app (its launcher screen) for a user who logged in before, and waits for the home page. */
    protected HomePageActivity startLoggedIn(String loginId) {
        storeRegionAndLogin(MEIZHOU, loginId);
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        TextView greeting = home.findViewById(R.id.textview_usrinfo);
        waitFor(() -> greeting.getText().length() > 0 && RegionOperate.mRegionIDArray != null);
        return home;
    }

    /**
     * The next screen that {@code from} started (the splash aside), created, started and resumed
     * with its intent.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openStarted(Activity from) {
        Intent intent = nextStarted(from);
        assertNotNull("no screen was started", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next intent {@code from} started, passing over the splash and permission requests. */
    protected static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && (intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")
                || intent.getComponent() != null && intent.getComponent().getClassName().endsWith(".SplashActivity"))) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The server's record with key = value in its data array name, or null. */
    protected JSONObject record(String name, String key, String value) {
        synchronized (server) {
            for (int i = 0; i < server.arr(name).length(); i++) {
                JSONObject o = server.arr(name).optJSONObject(i);
                if (o != null && o.optString(key).equals(value)) return o;
            }
        }
        return null;
    }

    /** A time of data.json (yyyy-MM-dd HH:mm:ss) as the server moved it, from the data's baseDay to today, in pattern. */
    protected static String moved(String time, String pattern) {
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                .plusDays(ChronoUnit.DAYS.between(LocalDate.of(2024, 6, 15), LocalDate.now())).format(DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * What the phone's recorder leaves at the path and file name the app's recorder screen was
     * given: an M4A file of that length, which the phone's player knows too.
     */
    protected static void recorded(Intent recorder, int seconds) throws IOException {
        File file = new File(recorder.getStringExtra("path"), recorder.getStringExtra("filename"));
        Files.write(file.toPath(), mp4(seconds * 1000L));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** An MP4 (M4A) file's start: an ftyp box and a movie header (mvhd) giving its length, in a time scale of 1000. */
    static byte[] mp4(long millis) {
        ByteBuffer mp4 = ByteBuffer.allocate(64).put("\0\0\0\030ftypM4A \0\0\0\0M4A mp42\0\0\0\044mvhd".getBytes(StandardCharsets.ISO_8859_1));
        mp4.putInt(0).putInt(0).putInt(0).putInt(1000).putInt((int) millis); // version, times, scale 1000, length
        return mp4.array();
    }

    /** A private field of a stand-in (the map keeps what is drawn to itself). */
    protected static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Stops the server, lets run what should meet it down, and starts it again with its data file. */
    protected void withServerDown(Runnable run) {
        server.stop();
        run.run();
        try {
            server = RestServer.start(0);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    /** Whether the screen's loading progress (its LoadDataProgress) still shows. */
    protected static boolean progressShown(Activity screen) {
        return ReflectionHelpers.<app.com.getting.gt.online.app.LoadDataProgress>getField(screen, "mLoadDataProgress").isShow();
    }

    /** The screen {@code from} starts from a worker thread, once it tops the started intents. */
    protected static Intent startedLater(Activity from) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null
                && shadowOf(from).peekNextStartedActivity().getComponent() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * The county border of the Meijiang user (assets regionBoundary/441402000000.Dat, whose first
     * point is 116.03,24.27 in WGS-84) is drawn on the map's GCJ-02 frame, like the markers.
     */
    protected static void assertCountyBorderOnGcj02(com.amap.api.maps.AMap amap) {
        double[] gcj = app.com.getting.gt.online.util.TransLoLaUtil.gps84_To_Gcj02(24.27, 116.03);
        java.util.List<com.amap.api.maps.model.Polyline> lines = field(amap, "polylines");
        for (com.amap.api.maps.model.Polyline line : lines) {
            com.amap.api.maps.model.LatLng first = line.getPoints().get(0);
            if (Math.abs(first.latitude - gcj[0]) < 1e-9 && Math.abs(first.longitude - gcj[1]) < 1e-9) {
                return;
            }
        }
        fail("no county border on GCJ-02 among " + lines.size() + " lines");
    }

    /** Runs the main looper, where the app's handlers take the server's replies, until cond holds. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the worker threads and the main looper run for a while (for delayed steps). */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper.idleMainLooper();
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull(Looper.getMainLooper());
    }
}
