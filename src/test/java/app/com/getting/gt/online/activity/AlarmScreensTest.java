/*
 * Drives the newest-alarm flow under Robolectric: the home page's bridge opens
 * NewestAlarmActivity, its point-list icon opens AlarmDisasterPointListActivity, and a row there
 * opens AlarmDisasterPositionActivity. Tests call each screen's WebJsInteration methods directly,
 * as the page script would. They then read the WebView shadow's last loaded URL or last evaluated
 * JavaScript to see what was sent back to the page. Each next screen is built by openStarted from
 * the activity that started it, so a helper only works right after the click or bridge call that
 * launched that screen. standNearSanjiao must run before the point list loads, because the list's
 * order and distance units depend on the last known GPS fix.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.webkit.WebView;

import app.com.getting.gt.online.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Polyline;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The newest alarm, the hazard points under it and one point's map. */
public class AlarmScreensTest extends ScreenTest {

    /**
     * Logs in as mzadmin, calls AlarmNewestAlarm on the home bridge, and builds the screen that
     * call started. The region code 441402000000 that the later assertions expect belongs to this
     * login.
     */
    private NewestAlarmActivity openNewestAlarm() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().AlarmNewestAlarm();
        return openStarted(home);
    }

    /** The device stands near the Sanjiao rock-fall point (GPS position). */
    private static void standNearSanjiao() {
        // The fix is set on the shadow LocationManager for the GPS provider only. Any later
        // getLastKnownLocation(GPS_PROVIDER) in the app returns this point, so it has to be set
        // before a list computes its distances.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.251);
        here.setLongitude(116.131);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void newestAlarmPageReadsTheAlarmAndOpensItsHazardPoints() {
        NewestAlarmActivity alarm = openNewestAlarm();
        WebView page = alarm.findViewById(R.id.modelfunc_webview_web);
        // The page is a bundled asset with the region code as its query, so this check pins both
        // the asset path and regionID.
        assertEquals("file:///android_asset/appHtml/alarmNewestAlarm/AlarmNewestAlarm.html?regionID=441402000000",
                shadowOf(page).getLastLoadedUrl());
        View pointList = alarm.findViewById(R.id.imageview_disaster_list);
        // The icon becomes visible only after the screen has done its own work, so the test waits
        // on that before it calls the bridge or clicks.
        settle(() -> pointList.getVisibility() == View.VISIBLE);

        // What the page's script does on load: ask the bridge for the alarm with its text.
        alarm.new WebJsInteration().GetNewAlarmResultInfo("441402000000", "true", "false", "false");
        // Replies come back as a call to the page function of the same name, with the result as a
        // quoted string. That is why the JSON inside has escaped quotes, as in \"HighGrade\":2
        // below.
        settle(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        String call = shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(call.startsWith("GetNewAlarmResultInfo(\""));
        assertTrue(call.contains("三角镇风险较高（三级）"));
        assertTrue(call.contains("\\\"HighGrade\\\":2"));
        // The page's rain stations are the stations of the user's region.
        alarm.new WebJsInteration().GetRainStationList("RainStations", "441402000000");
        // The first argument names the callback, so this reply arrives as RainStations(...) and
        // not under the bridge method's name.
        settle(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("RainStations("));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("RainStationRows"));

        pointList.performClick();
        // getNextStartedActivity removes the intent from the shadow's queue; the list is only
        // checked here, not opened.
        assertEquals(AlarmDisasterPointListActivity.class.getName(),
                shadowOf(alarm).getNextStartedActivity().getComponent().getClassName());

        // A request that fails is told to the user, and the page still gets its callback.
        server.stop();
        // The server is stopped after every other request in this test has been made, since each
        // of those requests needs it.
        alarm.new WebJsInteration().GetUserInfo();
        settle(() -> shadowOf(page).getLastEvaluatedJavascript().startsWith("GetUserInfo("));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("访问数据失败"));
    }

    @Test
    public void newestAlarmPageTakesAPhotoAndOpensSubPages() throws Exception {
        NewestAlarmActivity alarm = openNewestAlarm();
        alarm.new WebJsInteration().TakePhoto();
        Intent camera = shadowOf(alarm).getNextStartedActivity();
        // The camera is asked to write to a content uri given as EXTRA_OUTPUT, not to a file uri.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());

        // The camera app writes the photo through the shared uri, to the app's file.
        File photo = new File(Environment.getExternalStorageDirectory(),
                output.getPath().substring(output.getPath().indexOf("/gdAlarmService/")));
        // The file path is rebuilt from the uri path, from /gdAlarmService/ onward, under external
        // storage. A 300x200 JPEG is written through the content resolver, so a real image is in
        // place before the result arrives.
        try (java.io.OutputStream out = alarm.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(alarm).receiveResult(camera, Activity.RESULT_OK, null);
        String js = shadowOf((WebView) alarm.findViewById(R.id.modelfunc_webview_web)).getLastLoadedUrl();
        assertTrue(js.startsWith("javascript:setImage('file://" + photo.getPath() + "','file://"));
        assertTrue(js.endsWith("','0')"));

        // A link of the page opens in a page screen of its own, closed by its back key.
        alarm.new WebJsInteration().LoadUrl("http://www.vendor.example/alarm/notice.html");
        Intent sub = shadowOf(alarm).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), sub.getComponent().getClassName());
        // closeflag is a string extra, so it is compared with "1" rather than read as an int.
        assertEquals("1", sub.getStringExtra("closeflag"));
    }

    /**
     * The location is set before the alarm screen opens, so the list sees it as soon as it loads.
     */
    private AlarmDisasterPointListActivity openPointList() {
        standNearSanjiao();
        return openPointList(openNewestAlarm());
    }

    /**
     * Takes an alarm screen that is already open, so the map test can open the list twice from the
     * same alarm.
     */
    private AlarmDisasterPointListActivity openPointList(NewestAlarmActivity alarm) {
        View pointList = alarm.findViewById(R.id.imageview_disaster_list);
        settle(() -> pointList.getVisibility() == View.VISIBLE);
        pointList.performClick();
        return openStarted(alarm);
    }

    @Test
    public void hazardPointsOfTheAlarmAreListedNearestFirstAndSearched() {
        AlarmDisasterPointListActivity list = openPointList();
        ListView rows = loaded(list, R.id.listview_list);
        // The title has the form shown/total: 2/2 here, and 1/1 once the 东升 keyword filters it.
        // The point nearest the device comes first and its distance is in m; the farther one is in
        // km.
        assertEquals("预警隐患点(2/2)", text(list, R.id.textview_title));
        assertEquals("梅江区三角镇三角村崩塌", cell(rows, 0, R.id.textview_name));
        assertEquals("m", cell(rows, 0, R.id.textview_distanceunit));
        assertEquals("梅江区西郊街道东升村后山滑坡", cell(rows, 1, R.id.textview_name));
        assertEquals("km", cell(rows, 1, R.id.textview_distanceunit));
        // Property values show four decimals followed by the 万元 unit.
        assertEquals("35.0000(万元)", cell(rows, 0, R.id.textview_tproperty));

        ((EditText) list.findViewById(R.id.edittext_key)).setText("东升");
        list.findViewById(R.id.button_search).performClick();
        assertEquals("预警隐患点(1/1)", text(list, R.id.textview_title));
        assertEquals("梅江区西郊街道东升村后山滑坡", cell(rows, 0, R.id.textview_name));

        // A tap on the row calls its reporter (the dialer opens with the number).
        row(rows, 0).findViewById(R.id.imageview_atel).performClick();
        // The row tapped is the only row left after the search, so the dialled number is the
        // searched point's reporter.
        assertEquals("tel:13800138002", shadowOf(list).getNextStartedActivity().getDataString());
    }

    @Test
    public void hazardPointMapShowsDetailsAndRoutesToTheNearestShelters() {
        standNearSanjiao();
        NewestAlarmActivity alarm = openNewestAlarm();
        AlarmDisasterPointListActivity list = openPointList(alarm);
        ListView rows = loaded(list, R.id.listview_list);
        shadowOf(rows).performItemClick(0);
        // peekNextStartedActivity leaves the intent queued, so openStarted(list) on the next lines
        // can still build the map screen from it. getNextStartedActivity would remove it.
        Intent opened = shadowOf(list).peekNextStartedActivity();
        // publishtime is passed as a full timestamp, and the expected value goes through moved
        // with the same pattern.
        assertEquals(moved("2024-06-15 16:00:00", "yyyy-MM-dd HH:mm:ss"), opened.getStringExtra("publishtime"));
        AlarmDisasterPositionActivity map = openStarted(list);

        // The alarm window is shown as its start, formatted MM月dd日HH时-, followed at once by its
        // end formatted MM月dd日HH时.
        assertEquals(moved("2024-06-15 20:00:00", "MM月dd日HH时-") + moved("2024-06-16 20:00:00", "MM月dd日HH时"), text(map, R.id.textview_alarmtime));
        // The geo number appears only after the point's detail has loaded, so the name and grade
        // are checked after it.
        settle(() -> "441402020002".equals(text(map, R.id.textview_disaster_geono)));
        assertEquals("三角村崩塌", text(map, R.id.text_disaster_disastername));
        assertEquals("三级（风险较高）", text(map, R.id.textview_disaster_alarmgrade));

        // The shelters nearest the point (up to three, within 10 km) get a driving route each.
        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The map's polylines are read from its private "polylines" field. Two routes are
        // expected, so only two shelters count here out of the up to three allowed.
        List<Polyline> lines = ReflectionHelpers.getField(amap, "polylines");
        settle(() -> lines.size() == 2);
        assertEquals("三角镇中心小学避难场所", text(map, R.id.textview_disaster_emergency1));
        assertEquals("梅江区人民广场避难场所", text(map, R.id.textview_disaster_emergency2));
        // The location label adds the shelter's distance in km with one decimal.
        assertEquals("梅州市梅江区三角镇中心小学(5.3km)", text(map, R.id.textview_disaster_emergency_locatioin1));

        // Each route can be hidden and shown again.
        map.findViewById(R.id.imageview_disaster_emergency1).performClick();
        // mEmergencyLineColl holds one list of polylines per shelter slot. Tapping the first
        // shelter's icon sets visible to false on slot 0 only, and slot 1 stays visible.
        List<List<Polyline>> slots = ReflectionHelpers.getField(map, "mEmergencyLineColl");
        assertFalse(ReflectionHelpers.<Boolean>getField(slots.get(0).get(0), "visible"));
        assertTrue(ReflectionHelpers.<Boolean>getField(slots.get(1).get(0), "visible"));

        // Back on the alarm, its point list opens again and a point's map still has the alarm's times.
        shadowOf(alarm).receiveResult(list.getIntent(), Activity.RESULT_CANCELED, null);
        AlarmDisasterPointListActivity again = openPointList(alarm);
        shadowOf(loaded(again, R.id.listview_list)).performItemClick(1);
        // A second row's map shows the same window text as the first, so the times come from the
        // alarm and not from the point.
        assertEquals(text(map, R.id.textview_alarmtime), text(openStarted(again), R.id.textview_alarmtime));
    }
}
