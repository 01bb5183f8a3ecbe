/*
 * Opens the shelter list, the self-help book and the disaster-science list through the home page's
 * bridge, and drives them as a user would. The tests search, tap rows and scroll to the end to
 * page in more rows. They also switch the test server off to see failures reported. One test
 * follows a shelter onto its map screen and checks the markers, the route line, the info page and
 * the photo page. The last test checks that a cover download from a server that never answers
 * comes back. Most tests read the screens' titles, which show the rows loaded out of the total, as
 * their sign that a load has finished.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.func.AppFunction;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Emergency shelters (list and map), the self-help book and disaster science, from the home page. */
public class PublicInfoScreensTest extends PeoplePublicTest {

    /**
     * Every one of these screens puts its title in a view with the same id, so the lookup starts
     * from the window's decor view.
     */
    private static String title(android.app.Activity a) {
        return text(a.getWindow().getDecorView(), R.id.textview_title);
    }

    /** The device stands by the Meizhou people's square (WGS-84). */
    private static void standAtTheSquare() {
        // Only the location service's last known GPS fix is set. The shelter list measures its
        // distances from this point, which is why the nearest shelter shows a distance in metres.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.2990);
        here.setLongitude(116.1180);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void search(android.app.Activity a, int edit, int button, String key) {
        ((EditText) a.findViewById(edit)).setText(key);
        a.findViewById(button).performClick();
    }

    /** Scrolled to the end and let go: the screen asks for its next page. */
    private static void scrollToEnd(ListView rows) {
        // The list is moved to its last row first, then the screen's registered scroll listener is
        // called with the idle state, just as a finished scroll would call it.
        rows.setSelection(rows.getCount() - 1);
        pass(100);
        shadowOf(rows).getOnScrollListener().onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The region a cloud list request of kind (e.g. GetSeftHelpBookPageList) carries, once the screen runs the search. */
    private String userflagOf(String kind, Runnable search) {
        // A one-element array lets the route handler, a lambda, record the parameter it received.
        String[] userflag = {null};
        server.route(kind, r -> {
            userflag[0] = r.p("userflag");
            return null;
        });
        search.run();
        // The search runs first, and the result is read only after the server has seen a request
        // of that kind.
        waitFor(() -> userflag[0] != null);
        return userflag[0];
    }

    @Test
    public void sheltersOfTheCityAreListedNearestFirstAndSearched() {
        standAtTheSquare();
        HomePageActivity home = home();
        EmergencyShelterListActivity list = open(home, () -> home.new WebJsInteration().EmergencyShelterList());
        waitFor(() -> title(list).startsWith("避险场所("));
        // All four shelters load on one page, so the title reads 4 of 4.
        assertEquals("避险场所(4/4)", title(list));
        ListView rows = list.findViewById(R.id.list_seftHelpBook);
        View first = row(rows, 0);
        assertEquals("梅江区人民广场避难场所", text(first, R.id.textview_name));
        // For a nearby shelter the distance is whole metres with up to three digits; the far one
        // in row 3 switches to Km.
        assertTrue(text(first, R.id.textview_distance).matches("\\d{1,3}m"));
        assertEquals("12000m²", text(first, R.id.textview_area));
        assertEquals("0753-2222001", text(first, R.id.textview_tel1));
        assertEquals("蕉城镇体育馆避难场所", text(row(rows, 3), R.id.textview_name));
        assertTrue(text(row(rows, 3), R.id.textview_distance).endsWith("Km"));
        assertEquals("待调查", text(row(rows, 2), R.id.textview_peoplecount));

        // Searching by town name leaves one shelter, and the title count drops to 1/1.
        search(list, R.id.text_seftHelpBookSearch, R.id.button_searchSeftHelpBook, "三角镇");
        assertEquals("避险场所(1/1)", title(list));
        row(rows, 0).findViewById(R.id.imageview_tel1).performClick();
        assertEquals("tel:13500135002", shadowOf(list).getNextStartedActivity().getDataString());
        row(rows, 0).findViewById(R.id.imageview_guide).performClick();
        // The guide icon opens a dialog, and its web-browse choice starts an intent whose to
        // parameter joins longitude, latitude and name, here 116.08,24.265 and the shelter.
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_mapguide_webbrowse).performClick();
        assertEquals("116.08,24.265,三角镇中心小学避难场所", shadowOf(list).getNextStartedActivity().getData().getQueryParameter("to"));

        // A refresh the server does not answer is shown as failed.
        server.stop();
        list.onReflashData();
        // Lets the looper run a second so the failed refresh can post its toast.
        pass(1000);
        waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));

        // A list that could not load at all is scrolled to its end: it stays empty.
        close(home, list);
        // Toasts are cleared first, so the toast waited for below is the new screen's own.
        ShadowToast.reset();
        EmergencyShelterListActivity unloaded = open(home, () -> home.new WebJsInteration().EmergencyShelterList());
        waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));
        scrollToEnd(unloaded.findViewById(R.id.list_seftHelpBook));
        // Two seconds pass after the end scroll, yet the adapter is still null: no page request
        // filled a list that never loaded.
        pass(2000);
        assertNull(((ListView) unloaded.findViewById(R.id.list_seftHelpBook)).getAdapter());
    }

    @Test
    public void aShelterOpensOnTheMapWithItsRouteAndPhotos() throws Exception {
        standAtTheSquare();
        HomePageActivity home = home();
        EmergencyShelterListActivity list = open(home, () -> home.new WebJsInteration().EmergencyShelterList());
        waitFor(() -> "避险场所(4/4)".equals(title(list)));
        tap(list.findViewById(R.id.list_seftHelpBook), 1);
        Intent sent = awaitStart(list, EmergencyshelterPositionActivity.class);
        // The bundle sent to the map screen carries one large-image URL, and the photo page's
        // indicator below matches it.
        assertEquals(1, sent.getBundleExtra("bundle").getStringArrayList("list_LargeImage").size());

        EmergencyshelterPositionActivity map = openStarted(list);
        assertEquals("避险场所：三角镇中心小学避难场所", text(map.getWindow().getDecorView(), R.id.text_head));
        pass(100);
        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The map's markers and polylines are private fields of the map object, so they are read
        // by reflection.
        assertEquals(2, ((List<?>) ReflectionHelpers.getField(amap, "markers")).size());
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(amap, "polylines")).size());

        ViewPager pager = map.findViewById(R.id.view_emergencyinfo);
        // Page 0 of the pager is the info page, with distance, capacity, phone and guide.
        View info = pager.getChildAt(0);
        assertTrue(text(info, R.id.textview_length).endsWith("Km"));
        assertEquals("800人", text(info, R.id.textview_cappeople));
        info.findViewById(R.id.imageview_mobile).performClick();
        assertEquals("tel:13500135002", shadowOf(map).getNextStartedActivity().getDataString());
        info.findViewById(R.id.imageview_guide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_mapguide_webbrowse).performClick();
        assertTrue(shadowOf(map).getNextStartedActivity().getDataString().contains("to=116.08,24.265,"));

        // Toasts are cleared here so that the final assertNull covers only the photo page.
        ShadowToast.reset();
        pager.setCurrentItem(1);
        pass(100);
        View photo = null;
        // The visible page is found by its photo view's visibility, not by child index.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).findViewById(R.id.photoview).getVisibility() == View.VISIBLE) photo = pager.getChildAt(i);
        assertEquals("1/1", text(photo, R.id.indicator));
        photo.findViewById(R.id.photoview).performClick();
        Intent viewer = shadowOf(map).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the large form of the shelter's image.
        assertTrue(viewer.getBundleExtra("bundle").getStringArrayList("list_image").get(0).endsWith("name=es002a&size=large"));
        assertNull(toast());
    }

    @Test
    public void selfHelpBookPagesSearchesAndOpensAnArticle() {
        HomePageActivity home = home();
        SeftHelpBookActivity book = open(home, () -> home.new WebJsInteration().SelftHelpBook());
        // The first page brings 8 of the 10 articles.
        waitFor(() -> "自救宝典(8/10)".equals(title(book)));
        ListView rows = book.findViewById(R.id.list_seftHelpBook);
        assertEquals("灾后返家须知", text(row(rows, 0), R.id.text_seftHelpBookTitle));
        assertNotNull(((ImageView) row(rows, 0).findViewById(R.id.imageview_conver)).getDrawable());

        // A page that fails is told, and the next scroll asks for it again.
        withServerDown(() -> {
            scrollToEnd(rows);
            waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));
        });
        // Scrolled to the end: the next page comes.
        scrollToEnd(rows);
        waitFor(() -> "自救宝典(10/10)".equals(title(book)));

        search(book, R.id.text_seftHelpBookSearch, R.id.button_searchSeftHelpBook, "滑坡");
        waitFor(() -> "自救宝典(2/2)".equals(title(book)));
        assertEquals("滑坡前兆识别", text(row(rows, 0), R.id.text_seftHelpBookTitle));
        tap(rows, 0);
        Intent article = shadowOf(book).getNextStartedActivity();
        assertEquals("自救宝典信息", article.getStringExtra("title"));
        assertTrue(article.getStringExtra("Url").endsWith("GetCloudArticle?kind=selfHelpBooks&id=B09"));
        // The list request of this kind must carry the Meizhou region as its userflag.
        assertEquals(MEIZHOU, userflagOf("GetSeftHelpBookPageList",
                () -> search(book, R.id.text_seftHelpBookSearch, R.id.button_searchSeftHelpBook, "预警")));

        server.stop();
        search(book, R.id.text_seftHelpBookSearch, R.id.button_searchSeftHelpBook, "泥石流");
        waitFor(() -> toast().startsWith("获取数据出错"));
        // Even after the failed search, the progress indicator must be closed.
        assertFalse(progressShown(book));
    }

    @Test
    public void disasterScienceIsSearchedAndAnArticleOpened() {
        HomePageActivity home = home();
        DisasterScienceActivity science = open(home, () -> home.new WebJsInteration().DisasterScience());
        // The first page brings 8 of 9 items, and one scroll completes it below.
        waitFor(() -> "地灾科普(8/9)".equals(title(science)));
        ListView rows = science.findViewById(R.id.list_disasterScience);
        // A page that fails is told, and the next scroll asks for it again.
        withServerDown(() -> {
            scrollToEnd(rows);
            waitFor(() -> toast() != null && toast().startsWith("获取数据出错"));
        });
        scrollToEnd(rows);
        waitFor(() -> "地灾科普(9/9)".equals(title(science)));

        // The search term is a full title, so it matches one item, whose summary is checked.
        search(science, R.id.text_disasterScienceSearch, R.id.button_searchDisasterScience, "滑坡的成因");
        waitFor(() -> "地灾科普(1/1)".equals(title(science)));
        assertEquals("坡体失稳", text(row(rows, 0), R.id.text_summary));
        tap(rows, 0);
        Intent article = shadowOf(science).getNextStartedActivity();
        assertEquals("地灾科普信息", article.getStringExtra("title"));
        assertTrue(article.getStringExtra("Url").endsWith("GetCloudArticle?kind=disasterScience&id=S02"));
        assertEquals(MEIZHOU, userflagOf("GetDisasterSciencePageList",
                () -> search(science, R.id.text_disasterScienceSearch, R.id.button_searchDisasterScience, "预警")));
    }

    @Test
    public void aCoverThatNeverComesIsGivenUp() throws Exception {
        // A server that takes the connection (its backlog does) but never answers.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The download runs on a daemon thread, so a thread that hangs cannot keep the JVM
            // alive.
            Thread download = new Thread(() -> new AppFunction(context()).GetBitmap("http://127.0.0.1:" + silent.getLocalPort() + "/cover.jpg"));
            download.setDaemon(true);
            download.start();
            download.join(20000);
            // GetBitmap must have returned within 20 seconds.
            assertFalse(download.isAlive());
        }
    }
}
