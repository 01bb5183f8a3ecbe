/*
 * Tests the map screen that the manager's hazard-point list opens: the drawn points and county
 * border, each point's info window with its nearest shelters and photos, the typhoon tracks, and a
 * shelter's window. open() places the device, goes from the home page through the point list to
 * the map, and waits until the typhoon path and the shelter list have loaded. The tests then read
 * the screen's and the map's internal state by field name with field(). They tap markers through
 * the map's own click listener, and build info windows with its info window adapter.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.GuestInfoDefine;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The map of the listed points, its typhoon tracks and shelters, as the point list opens it. */
public class DisasterPointDisplayActivityTest extends PointTestBase {

    private DisasterPointDisplayActivity display;
    private AMap map;

    private void open() {
        // The device is put beside the first point, as in the inspection tests.
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().DisasterSMSSend();
        DisasterPointListActivity list = screen(home, DisasterPointListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("隐患点("));
        list.findViewById(R.id.imageview_mapdisplay).performClick();
        display = screen(list, DisasterPointDisplayActivity.class);
        map = ((MapView) display.findViewById(R.id.map)).getMap();
        // The map is ready for the checks only once the typhoon path flag is set and the shelter
        // array is loaded.
        waitFor(() -> (Boolean) field(display, "mIsLoadTyphoonPath") && field(display, "mEmergencyShelterJSONArray") != null);
    }

    /** The map's marker whose object has key = value. */
    private Marker marker(String key, String value) {
        // Iterates over a copy of the marker list and returns the first marker whose JSON object
        // has the given value for the key. Markers without a JSON object are skipped.
        for (Marker m : new ArrayList<Marker>(field(map, "markers")))
            if (m.getObject() instanceof JSONObject && ((JSONObject) m.getObject()).optString(key).equals(value)) return m;
        throw new AssertionError("no marker with " + key + " " + value);
    }

    /** Taps the marker; once its window's data arrived, the window the map then shows. */
    private View tap(Marker m, String loaded) {
        ((AMap.OnMarkerClickListener) field(map, "onMarkerClickListener")).onMarkerClick(m);
        // Point and shelter windows wait until their picture data field is set, so the window is
        // built with it. Typhoon markers pass null and are built at once.
        if (loaded != null) waitFor(() -> field(display, loaded) != null);
        return ((AMap.InfoWindowAdapter) field(map, "infoWindowAdapter")).getInfoWindow(m);
    }

    @Test
    public void aPointsWindowShowsItsDetailNearestSheltersAndPhotos() {
        open();
        assertEquals("隐患点(5)", text(display, R.id.textview_title));
        assertEquals(5, ((List<?>) field(display, "mDisasterPoints")).size());
        // The county border is drawn in the map's coordinates, like the points.
        Polyline border = ((List<Polyline>) field(map, "polylines")).get(0);
        String[] first = GuestInfoDefine.countyBorder.split(";")[0].split(",");
        // The border string holds "lon,lat" pairs, and the conversion takes latitude first and
        // gives latitude at index 0. That converted latitude must match the first drawn border
        // point to within 1e-9.
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(Double.parseDouble(first[1]), Double.parseDouble(first[0]));
        assertEquals(gcj[0], border.getPoints().get(0).latitude, 1e-9);

        View window = tap(marker("GNo", "441402010001"), "mDisasterPointSmallPicJsonArray");
        assertEquals("隐患点：441402010001", text(window, R.id.text_disaster_infotitle));
        assertEquals("东升村后山滑坡", text(window, R.id.text_disaster_disastername));
        // Two of the point's listed nearest shelters are checked, in the first and third places.
        assertEquals("梅江区人民广场避难场所", text(window, R.id.textview_emergency_name1));
        assertEquals("城北镇文化站避难场所", text(window, R.id.textview_emergency_name3));
        ListView pics = window.findViewById(R.id.listview_disaster_smallpic);
        assertEquals(2, pics.getAdapter().getCount());
        // Tapping a picture in the second row should open the photo pager at item 2.
        row(pics, 1).findViewById(R.id.imageview_disasterpointsmallpic_pic1).performClick();
        waitFor(() -> field(display, "mIntent") != null);
        ViewPagerActivity pager = screen(display, ViewPagerActivity.class);
        assertEquals(2, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void typhoonTracksAreDrawnAndFramed() {
        open();
        assertEquals(View.VISIBLE, display.findViewById(R.id.button_visabletyphoonpath).getVisibility());
        display.findViewById(R.id.button_visabletyphoonpath).performClick();
        // Framed on its observed and forecast positions, which lie between 18°N and 23°N.
        later(100);
        LatLng target = field(map, "cameraTarget");
        assertTrue(target.latitude > 18 && target.latitude < 23);
        // Typhoon markers are found by their observation or forecast time, with the time passed
        // through moved().
        View window = tap(marker("CurrentTime", moved("2024-06-15 08:00:00", "yyyy-MM-dd HH:mm:ss")), null);
        assertEquals("2404号台风（艾云尼）", text(window, R.id.textview_typhoonpath_name));
        assertTrue(text(window, R.id.textview_typhoonpath_windforcegrade).contains("台风"));
        View forecast = tap(marker("ForecastTime", moved("2024-06-16 08:00:00", "yyyy-MM-dd HH:mm:ss")), null);
        assertEquals("33m/s,12级(台风)", text(forecast, R.id.textview_typhoonpath_windforcegrade));
    }

    @Test
    public void aShelterShowsItsDetailAndPhotos() {
        open();
        tap(marker("GNo", "441402010001"), "mDisasterPointSmallPicJsonArray");
        // The point is tapped first, so its window is open when the shelter marker is tapped.
        View window = tap(marker("ID", "ES001"), "mEmergencyShelterPicJsonArray");
        assertEquals("梅江区人民广场避难场所", text(window, R.id.textview_emergency_name));
        assertEquals("5000人", text(window, R.id.textview_emergency_cappeople));
        assertEquals(1, ((ListView) window.findViewById(R.id.listview_emergency_smallpic)).getAdapter().getCount());
        // The switch button is expected to change the map to satellite view.
        display.findViewById(R.id.button_disasterSwitchMapType).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, (int) (Integer) field(map, "mapType"));
    }
}
