/*
 * Tests the rain list and the rain map. Each test logs in a user, calls the bridge's rain-monitor
 * entry, and builds the screen from the intent this starts. The list test reads the cells of the
 * adapter rows and the chart URL, then switches between the 24-hour and 3-hour periods and stops
 * the server to see a failure. The map tests check that the map button depends on the user and
 * that the map shows the station markers, the typhoon points, a station's info window and where
 * the typhoon button moves the camera. The waiting is done by settle, which keeps the main
 * looper's clock running so the screens' delayed requests go out.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import app.com.getting.gt.online.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Rain monitoring: the station list with its chart, and the rain map. */
public class RainScreensTest extends ScreenTest {

    private RainListActivity openRainList(String user) {
        HomePageActivity home = startLoggedIn(user);
        home.new WebJsInteration().RainMonitor();
        // openStarted builds the screen from the intent that the bridge call started on the home
        // page.
        return openStarted(home);
    }

    @Test
    public void rainListShowsTheLatestRainPerStationAndSwitchesPeriod() {
        RainListActivity rain = openRainList("mzadmin");
        ListView list = loaded(rain, R.id.listview_list);
        // 24 hours up to the latest observation, most rain first, only the user's county.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("城北雨量站", cell(list, 0, R.id.textview_text2));
        assertEquals("93.5", cell(list, 0, R.id.textview_text3));
        assertEquals("76.0", cell(list, 1, R.id.textview_text3));
        assertEquals("16.2", cell(list, 2, R.id.textview_text3));
        WebView chart = rain.findViewById(R.id.webview_char);
        // The chart URL lists the rainfall values and then the station names, both in row order.
        // The value 76.0 in the list appears as 76 in the URL.
        assertEquals("file:///android_asset/appHtml/mobileChart/MobileChart.html?rainfall=93.5;76;16.2|城北雨量站;西郊雨量站;三角雨量站",
                shadowOf(chart).getLastLoadedUrl());

        assertEquals("24小时最新雨量", text(rain, R.id.textview_raintype));
        // The period label opens a dialog, and choosing its 3-hour entry relabels the screen and
        // reloads the rows.
        rain.findViewById(R.id.textview_raintype).performClick();
        Dialog periods = ShadowDialog.getLatestDialog();
        periods.findViewById(R.id.textview_rain3).performClick();
        assertEquals("3小时最新雨量", text(rain, R.id.textview_raintype));
        // The reload ends when row 2 reads 2.0, and then the rows above it are checked.
        settle(() -> "2.0".equals(cell(list, 2, R.id.textview_text3)));
        assertEquals("33.5", cell(list, 0, R.id.textview_text3));
        assertEquals("20.5", cell(list, 1, R.id.textview_text3));

        // A failed request is shown.
        server.stop();
        rain.findViewById(R.id.textview_raintype).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_rain24).performClick();
        settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据出错"));
        // After the failed 24-hour request, the list still holds the 3-hour values.
        assertEquals("33.5", cell(list, 0, R.id.textview_text3));
        assertFalse(progressShown(rain));
    }

    @Test
    public void rainMapButtonNeedsTheRainMapRight() {
        RainListActivity rain = openRainList("mzvillage");
        // For this user the map button is INVISIBLE, so it still takes up its space.
        assertEquals(View.INVISIBLE, rain.findViewById(R.id.button_mapDisplay).getVisibility());
    }

    @Test
    public void rainMapShowsTheStationsAndLocatesTheTyphoon() {
        RainListActivity rain = openRainList("mzadmin");
        loaded(rain, R.id.listview_list);
        rain.findViewById(R.id.button_mapDisplay).performClick();
        // The intent is only peeked at, so openStarted can still take it. In the 24-hour state its
        // raintype extra is 4.
        assertEquals("4", shadowOf(rain).peekNextStartedActivity().getStringExtra("raintype"));
        RainMapActivity map = openStarted(rain);
        assertEquals("雨情监测(24小时最新雨量)", text(map, R.id.textview_title));

        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        List<Marker> markers = ReflectionHelpers.getField(amap, "markers");
        View typhoonButton = map.findViewById(R.id.button_visabletyphoonpath);
        // The typhoon button turns visible only once the typhoon reply has arrived, so the markers
        // are counted after that.
        settle(() -> typhoonButton.getVisibility() == View.VISIBLE);
        List<Marker> stations = new ArrayList<>();
        int typhoonPoints = 0;
        // Markers are sorted by the JSON object attached to each one: an SID key marks a station
        // and a WindForce key marks a typhoon point.
        for (Marker m : markers) {
            JSONObject o = (JSONObject) m.getObject();
            if (o != null && o.has("SID")) stations.add(m);
            if (o != null && o.has("WindForce")) typhoonPoints++;
        }
        assertEquals(3, stations.size());
        // Three observed positions and two forecast points of the active typhoon only.
        assertEquals(5, typhoonPoints);
        assertCountyBorderOnGcj02(amap);

        // Tapping a station shows its rain.
        AMap.OnMarkerClickListener click = ReflectionHelpers.getField(amap, "onMarkerClickListener");
        AMap.InfoWindowAdapter window = ReflectionHelpers.getField(amap, "infoWindowAdapter");
        click.onMarkerClick(stations.get(0));
        View info = window.getInfoWindow(stations.get(0));
        assertEquals("24小时最新雨量", ((TextView) info.findViewById(R.id.textview_rain_title)).getText().toString());
        assertEquals("城北雨量站", ((TextView) info.findViewById(R.id.textview_rain_text4)).getText().toString());
        assertEquals("93.5mm", ((TextView) info.findViewById(R.id.textview_rain_text5)).getText().toString());

        // The typhoon button brings its track into view.
        typhoonButton.performClick();
        // Two hundred milliseconds on the looper let the camera move, and the bounds then check
        // that its target lies near the typhoon's track.
        idleFor(200);
        LatLng centre = ReflectionHelpers.getField(amap, "cameraTarget");
        assertTrue(centre.latitude > 18 && centre.latitude < 23);
        assertTrue(centre.longitude > 115 && centre.longitude < 119);
    }
}
