/*
 * Covers the manager's and the village inspector's overview of disaster inspection: dynamic counts
 * and their map, period statistics by inspector and by region with a paged details screen, and
 * task history with each task's records. Each test builds its tasks and points on the test server
 * through seed(), task() and duty(), logs in with loginAs(), opens a screen through the home
 * page's script bridge, and follows it with openStarted() or nextStarted(). RegionOperate's region
 * arrays are static and shared; they are cleared around every test because loginAs() takes their
 * refilling as the sign that login has finished. Screens load asynchronously, so tests wait on
 * texts, and later() advances the main looper for screens that delay their first request by a
 * second.
 */
package app.com.getting.gt.online.activity;

import static app.com.getting.gt.online.activity.DisasterInspectTest.clickRow;
import static app.com.getting.gt.online.activity.DisasterInspectTest.guideTarget;
import static app.com.getting.gt.online.activity.DisasterInspectTest.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.util.TransLoLaUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The overview side of disaster inspection: dynamics, statistics and records, as managers and inspectors reach them. */
public class DisasterInspectOverviewTest extends AppTest {
    /**
     * The time format the fixtures use for CTime, ETime and ITime.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * Running before and after keeps one test's region lists from carrying over; otherwise
     * loginAs() in the next test would return before its own login finished.
     */
    @Before
    @After
    public void freshRegionLists() {
        RegionOperate.mRegionIDArray = null;
        RegionOperate.mRegionNameArray = null;
        RegionOperate.mRegionBelongArray = null;
    }

    @Test
    public void theDynamicCountsOpenTheMapOfTheirType() throws Exception {
        // Replacing the array removes data.json's points, so the total is 0.
        server.data.put("inspectPoints", new JSONArray()); // none in the last 30 days
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectDynamic();
        DisasterInspectDynamicStatisticsActivity dyn = openStarted(home);
        waitFor(() -> text(dyn, R.id.textview_totalcount).equals("0"));
        // With a total of 0, the map arrow is hidden and tapping its frame starts nothing.
        assertEquals(View.GONE, dyn.findViewById(R.id.imageview_gotomap).getVisibility());
        dyn.findViewById(R.id.frame_gotomap).performClick();
        assertNull(nextStarted(dyn));

        seed();
        dyn.findViewById(R.id.textview_cutslopefilter).performClick(); // hazard points only
        waitFor(() -> text(dyn, R.id.textview_totalcount).equals("2"));
        // A second tap on the same filter turns it off, so all four seeded points count again.
        dyn.findViewById(R.id.textview_cutslopefilter).performClick();
        waitFor(() -> text(dyn, R.id.textview_totalcount).equals("4"));
        // From seed(): one point unassigned, three assigned; among the assigned, one pending, one
        // inspected and one overdue.
        assertEquals("1 3 1 1 1", texts(dyn, R.id.textview_nosigncount, R.id.textview_alreadysigncount,
                R.id.textview_noinspectcount, R.id.textview_alreadyinspectcount, R.id.textview_outtimecount));
        // The chart URL carries the signing counts, then after "|" the pending, inspected and
        // overdue counts.
        assertTrue(url(dyn).endsWith("InspectStatisticsDynamicChart.html?params=1;3|1;1;1"));
        dyn.findViewById(R.id.textview_disasterfilter).performClick(); // cut slopes only
        // The two cut slopes give 1 unassigned and 1 assigned, then 0 pending, 0 inspected and 1
        // overdue.
        waitFor(() -> url(dyn).endsWith("params=1;1|0;0;1"));
        dyn.findViewById(R.id.frame_gotomap).performClick();
        Intent map = nextStarted(dyn);
        assertEquals(DisasterInspectDynamicMapActivity.class.getName(), map.getComponent().getClassName());
        // With the cut-slope filter on, the map is opened with type "2".
        assertEquals("2", map.getStringExtra("type"));
    }

    @Test
    public void theDynamicMapShowsPointsByRegionAndStatus() throws Exception {
        seed();
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectDynamic();
        DisasterInspectDynamicStatisticsActivity dyn = openStarted(home);
        waitFor(() -> text(dyn, R.id.textview_totalcount).equals("4"));
        dyn.findViewById(R.id.frame_gotomap).performClick();
        DisasterInspectDynamicMapActivity map = openStarted(dyn);
        waitFor(() -> text(map, R.id.textview_title).equals("巡检动态(共4个)"));
        ListView regions = map.findViewById(R.id.listview_list);
        waitFor(() -> regions.getAdapter() != null);
        assertEquals(3, regions.getAdapter().getCount()); // the whole county, 西郊街道, 三角镇 (城北镇 has none)
        // Row 2 is 三角镇, after the whole county and 西郊街道.
        View sanjiao = regions.getAdapter().getView(2, null, regions);
        assertEquals("三角镇", text(sanjiao, R.id.textview_region));
        // 三角镇's only point is assigned but not inspected, so the pending filter shows one point.
        sanjiao.findViewById(R.id.frame_noinspect).performClick();
        assertEquals("【三角镇】巡检动态(待巡检-1个)", text(map, R.id.textview_title));
        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        List<Marker> shown = new ArrayList<>();
        // Marker state is read from the map's fields by reflection; only visible markers count as
        // shown.
        for (Marker m : AppTest.<List<Marker>>field(amap, "markers")) if (m.isVisible()) shown.add(m);
        assertEquals(1, shown.size());
        assertEquals("T91P1", ((JSONObject) shown.get(0).getObject()).getString("ID"));

        AMap.OnMarkerClickListener click = field(amap, "onMarkerClickListener");
        // Calling the listener directly acts as a tap; a pending point has no record, so a toast
        // says so instead.
        click.onMarkerClick(shown.get(0));
        assertEquals("点击数据还未曾开展巡检", ShadowToast.getTextOfLatestToast());
        // Row 0 is the whole county; its inspected filter leaves only T91P0.
        regions.getAdapter().getView(0, null, regions).findViewById(R.id.frame_alreadyinspect).performClick();
        assertEquals("巡检动态(已巡检-1个)", text(map, R.id.textview_title));
        // Only one marker is visible, so the one intent started is that marker's record.
        for (Marker m : AppTest.<List<Marker>>field(amap, "markers")) if (m.isVisible()) click.onMarkerClick(m);
        Intent record = nextStarted(map);
        assertEquals(BrowseDisasterInspectInfoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("T91P0", record.getStringExtra("pid"));

        // the county border lies on the map's GCJ-02 frame, like the markers
        LatLng corner = this.<List<Polyline>>field(amap, "polylines").get(0).getPoints().get(0);
        // gps84_To_Gcj02 takes latitude then longitude and returns them in the same order.
        double[] gcj = TransLoLaUtil.gps84_To_Gcj02(24.27, 116.03);
        assertEquals(gcj[0], corner.latitude, 1e-9);
        assertEquals(gcj[1], corner.longitude, 1e-9);
        map.findViewById(R.id.button_switchmaptype).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, (int) field(amap, "mapType"));
        map.findViewById(R.id.button_switchfullmap).performClick(); // fits the one marker shown
        // The camera moves asynchronously, so this waits until its target latitude matches the one
        // visible marker.
        waitFor(() -> Math.abs(this.<LatLng>field(amap, "cameraTarget").latitude - shownLatitude(amap)) < 1e-6);
        map.findViewById(R.id.button_locatepos).performClick();
        assertTrue(field(amap, "myLocationEnabled"));
    }

    @Test
    public void theStatisticsOfAPeriodAndTypeGoOnToTheInspectors() throws Exception {
        seed();
        // The four seeded points make this year's total "4".
        DisasterInspectStatisticsActivity stats = openStatistics("4");
        assertTrue(url(stats).endsWith("InspectStatisticsChart.html?params=1;3|1;1;1"));

        Dialog period = choosePeriod(stats);
        ((Button) period.findViewById(R.id.button_startdate)).setText("2099-01-01"); // as the date picker sets it
        // A start date after the end date is refused with a toast and the period is left as it
        // was.
        period.findViewById(R.id.button_dateok).performClick();
        assertEquals("开始日期不能大于或等于结束日期", ShadowToast.getTextOfLatestToast());
        // All seeded tasks were created an hour ago, so the day before yesterday has none.
        period.findViewById(R.id.button_date3).performClick(); // the day before yesterday: none
        waitFor(() -> text(stats, R.id.textview_totalcount).equals("0"));
        assertEquals("前日巡检概况", text(stats, R.id.textview_datetype));
        // With a total of 0, the other statistics are hidden and the inspector button starts
        // nothing.
        assertEquals(View.GONE, stats.findViewById(R.id.frame_otherstatisticsinfo).getVisibility());
        stats.findViewById(R.id.button_userstatistics).performClick();
        assertNull(nextStarted(stats));
        choosePeriod(stats).findViewById(R.id.button_date5).performClick(); // the last 30 days
        waitFor(() -> text(stats, R.id.textview_totalcount).equals("4"));

        stats.findViewById(R.id.textview_cutslopefilter).performClick(); // hazard points only
        // The hazard-point filter leaves the 东升村 and 三角村 points, so the total is 2.
        waitFor(() -> text(stats, R.id.textview_totalcount).equals("2"));
        stats.findViewById(R.id.button_userstatistics).performClick();
        DisasterInspectUserStatisticsActivity users = openStarted(stats);
        // The inspector screen receives the active filter as type "1".
        assertEquals("1", users.getIntent().getStringExtra("type"));
        // The inspector statistics screen holds its first request for a second.
        later();
        ListView list = users.findViewById(R.id.listview_list);
        waitFor(() -> list.getAdapter() != null);
        // Each of the two inspectors holds one hazard point.
        assertEquals(2, list.getAdapter().getCount());
        View liu = list.getAdapter().getView(1, null, list);
        assertEquals("刘洋 1 0 1 0", texts(liu, R.id.textview_name, R.id.textview_totalcount, R.id.textview_noinspectcount,
                R.id.textview_alreadyinspectcount, R.id.textview_outtimecount)); // the overdue one is a cut slope
        // Tapping a row switches to the large list; the change icon switches back to the plain
        // list.
        clickRow(list, 1);
        assertEquals(View.VISIBLE, users.findViewById(R.id.frame_largelist).getVisibility());
        users.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, users.findViewById(R.id.frame_list).getVisibility());
    }

    @Test
    public void aRegionsRowOpensItsPointsByStatus() throws Exception {
        seed();
        DisasterInspectStatisticsActivity stats = openStatistics("4");
        stats.findViewById(R.id.button_regionstatistics).performClick();
        DisasterInspectRegionStatisticsActivity regions = openStarted(stats);
        later();
        ListView list = regions.findViewById(R.id.listview_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // 西郊街道 holds three points: one unassigned and two assigned, of which none pending, one
        // inspected and one overdue.
        assertEquals("西郊街道 3 1 2 0 1 1", texts(list.getAdapter().getView(0, null, list), R.id.textview_region, R.id.textview_totalcount,
                R.id.textview_nosigncount, R.id.textview_alreadysigncount, R.id.textview_noinspectcount,
                R.id.textview_alreadyinspectcount, R.id.textview_outtimecount));
        // Five count series follow, one per status, each with one value per region in the order of
        // the trailing names; for example, unassigned is "1;0;0".
        assertTrue(url(regions).endsWith("params=1;0;0|2;1;0|0;1;0|1;0;0|1;0;0|西郊街道;三角镇;城北镇"));
        // The change icon cycles through views: one tap from the list shows the chart, and two
        // more bring the list back.
        regions.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, regions.findViewById(R.id.frame_chart).getVisibility());
        regions.findViewById(R.id.imageview_chagne).performClick();
        regions.findViewById(R.id.imageview_chagne).performClick();
        assertEquals(View.VISIBLE, regions.findViewById(R.id.frame_list).getVisibility());
        clickRow(list, 0);
        assertEquals(View.VISIBLE, regions.findViewById(R.id.frame_largelist).getVisibility());

        clickRow(regions.findViewById(R.id.listview_largelist), 0);
        DisasterInspectStatisticsDetailActivity detail = openStarted(regions);
        // The region's ID travels as "regionID".
        assertEquals("441402004000", detail.getIntent().getStringExtra("regionID"));
        waitFor(() -> text(detail, R.id.textview_title).equals("【西郊街道】巡检统计详细(2)"));
        // The title counts 2, not the region's 3, because the unassigned point falls in none of
        // the three tabs.
        assertEquals("已过期(1) 待巡检(0) 已巡检(1)", texts(detail, R.id.textview_outtime, R.id.textview_nonotify, R.id.textview_alreadynotify));
        ListView late = detail.findViewById(R.id.listview_outtimelist);
        waitFor(() -> late.getAdapter() != null && late.getAdapter().getCount() == 2); // the row and the footer
        View row = late.getAdapter().getView(0, null, late);
        assertEquals("东升村黄屋削坡建房 刘洋    13800138005", texts(row, R.id.textview_name, R.id.textview_singuser));
        row.findViewById(R.id.imageview_singusermobile).performClick();
        assertEquals("tel:13800138005", nextStarted(detail).getDataString());

        detail.findViewById(R.id.textview_alreadynotify).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frame_alreadynotifylist).getVisibility());
        ListView done = detail.findViewById(R.id.listview_alreadynotifylist);
        waitFor(() -> done.getAdapter() != null && done.getAdapter().getCount() == 2);
        // Distance 36.8 shows as "36", cut down rather than rounded.
        assertEquals("36 m", texts(done.getAdapter().getView(0, null, done), R.id.textview_distance, R.id.textview_distanceunit));
        // guideTarget reads the navigation target, longitude first.
        assertEquals("to=116.105,24.29", guideTarget(detail, done));
        clickRow(done, 0);
        Intent record = nextStarted(detail);
        assertEquals(BrowseDisasterInspectInfoActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("T91P0", record.getStringExtra("pid"));
    }

    @Test
    public void theDetailsTabPagesOnWhenScrolled() throws Exception {
        // Eleven cut slopes in one task created an hour ago and due a minute ago, all assigned to
        // one inspector, so all eleven are overdue.
        String[] slopes = new String[11];
        Arrays.fill(slopes, "441402510002");
        for (JSONObject p : task("T93", LocalDateTime.now().minusHours(1), LocalDateTime.now().minusMinutes(1), slopes)) {
            duty(p, "U0005", "刘洋", "13800138005");
        }
        DisasterInspectStatisticsActivity stats = openStatistics("13"); // with data.json's two of today
        stats.findViewById(R.id.button_regionstatistics).performClick();
        DisasterInspectRegionStatisticsActivity regions = openStarted(stats);
        later();
        ListView list = regions.findViewById(R.id.listview_list);
        waitFor(() -> list.getAdapter() != null);
        clickRow(list, 0);
        clickRow(regions.findViewById(R.id.listview_largelist), 0);
        DisasterInspectStatisticsDetailActivity detail = openStarted(regions);
        ListView late = detail.findViewById(R.id.listview_outtimelist);
        // The first page holds 10 rows while the footer says more is loading.
        waitFor(() -> late.getAdapter() != null && rows(late) == 10);
        assertEquals("正在加载数据", text(detail, R.id.listview_footview_textview));
        // An idle scroll state fetches the next page, which brings the 11th row and a footer
        // saying there is no more.
        shadowOf(late).getOnScrollListener().onScrollStateChanged(late, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(late) == 11);
        assertEquals("没有更多的数据", text(detail, R.id.listview_footview_textview));
    }

    @Test
    public void theVillageInspectorSeesOwnTotalsOfAPeriod() throws Exception {
        seed();
        HomePageActivity home = loginAs("mzinspect");
        home.new WebJsInteration().DisasterInspectStatistics();
        DisasterInspectVillageUserStatisticsActivity mine = openStarted(home);
        assertEquals("刘洋", text(mine, R.id.textview_name));
        later();
        waitFor(() -> text(mine, R.id.textview_totalcount).equals("2"));
        assertEquals("0 1 1", texts(mine, R.id.textview_noinspectcount, R.id.textview_alreadyinspectcount, R.id.textview_outtimecount));
        mine.findViewById(R.id.imageview_selectdate).performClick();
        Dialog period = ShadowDialog.getLatestDialog();
        ((Button) period.findViewById(R.id.button_enddate)).setText("2000-01-01");
        period.findViewById(R.id.button_dateok).performClick();
        assertEquals("开始日期不能大于或等于结束日期", ShadowToast.getTextOfLatestToast());
        period.findViewById(R.id.button_date3).performClick();
        waitFor(() -> text(mine, R.id.textview_totalcount).equals("0"));
    }

    @Test
    public void theTaskHistoryPagesToADateAndATaskWithoutInspectorsSaysSo() throws Exception {
        server.data.put("inspectPoints", new JSONArray());
        for (int i = 0; i < 12; i++) {
            // Task i is created i days ago and due in a week; only i = 5 has more than one point.
            String[] gnos = new String[i == 5 ? 11 : 1]; // T815 has 11 points
            Arrays.fill(gnos, SANJIAO);
            task("T8" + (10 + i), LocalDateTime.now().minusDays(i), LocalDateTime.now().plusDays(7), gnos);
        }
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectRecord();
        DisasterInspectRecordActivity history = openStarted(home);
        ListView list = history.findViewById(R.id.listview_list);
        // 12 tasks, shown in pages of 10.
        waitFor(() -> text(history, R.id.textview_title).equals("巡检任务(10/12)"));
        history.onAppendData(); // what the list calls when scrolled to its end
        later();
        waitFor(() -> text(history, R.id.textview_title).equals("巡检任务(12/12)"));
        assertEquals(12, rows(list));
        pullDown(list);
        later();
        waitFor(() -> text(history, R.id.textview_title).equals("巡检任务(10/12)"));
        assertEquals(10, rows(list)); // page 1 again, not added to the 12

        history.findViewById(R.id.textview_searchtime).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDateTime day = LocalDateTime.now().minusDays(5);
        // DatePickerDialog months run from 0, so one is taken off.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks created on or before the chosen day are i = 5 to 11, which makes seven.
        waitFor(() -> text(history, R.id.textview_title).equals("巡检任务(7/7)"));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The first of them is T815; its 11 points are all unassigned.
        assertEquals("11 11 0", texts(first, R.id.textview_totalcount, R.id.textview_nosigncount, R.id.textview_alreadysigncount));
        clickRow(list, 0);
        DisasterInspectRecordForTaskListActivity records = openStarted(history);
        assertEquals("T815", records.getIntent().getStringExtra("tid"));
        waitFor(() -> "不存在任何巡检记录".equals(ShadowToast.getTextOfLatestToast())); // nobody was assigned anything
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(0/0)")); // the first list, of the inspected
        records.findViewById(R.id.textview_allfilter).performClick();
        // The all filter lists T815's 11 points, the first page holding 10.
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(10/11)"));
        records.onAppendData();
        later();
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(11/11)"));
    }

    @Test
    public void aTasksRecordsFilterByStatusPlaceAndInspector() throws Exception {
        seed();
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectRecord();
        DisasterInspectRecordActivity history = openStarted(home);
        // T91 was created a minute after T92 and is listed first.
        waitFor(() -> text(history, R.id.textview_title).equals("巡检任务(2/2)"));
        clickRow(history.findViewById(R.id.listview_list), 0);
        DisasterInspectRecordForTaskListActivity records = openStarted(history);
        assertEquals("T91", records.getIntent().getStringExtra("tid"));
        ListView list = records.findViewById(R.id.listview_alreadyinspectlist);
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(1/1)")); // the inspected ones first
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The stored distance 36.8 shows as "36m".
        assertEquals("36m 刘洋    13800138005", texts(row, R.id.textview_distance, R.id.textview_userinfo));
        row.findViewById(R.id.imageview_distype).performClick();
        Intent position = nextStarted(records);
        assertEquals(DONGSHENG, position.getStringExtra("geono"));
        // A canceled result brings the records screen back to the front before the next tap.
        shadowOf(records).receiveResult(position, Activity.RESULT_CANCELED, null);
        row.findViewById(R.id.imageview_usermobile).performClick();
        assertEquals("tel:13800138005", nextStarted(records).getDataString());
        clickRow(list, 0);
        assertEquals("T91P0", nextStarted(records).getStringExtra("pid"));

        records.findViewById(R.id.textview_allfilter).performClick();
        // T91 has three points; choosing 西郊街道 drops the 三角村 one, leaving two.
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(3/3)"));
        pick(records, R.id.spinner_town, "西郊街道");
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(2/2)"));
        records.findViewById(R.id.imageview_searchuser).performClick();
        // OK with no inspector chosen is refused with a toast.
        records.findViewById(R.id.button_ok).performClick();
        assertEquals("请选择巡检人员", ShadowToast.getTextOfLatestToast());
        ListView inspectors = records.findViewById(R.id.listview_searchuserlist);
        // Row 1 is the second inspector; row 0 is 李明.
        assertEquals("刘洋", text(inspectors.getAdapter().getView(1, null, inspectors), R.id.textview_name));
        clickRow(inspectors, 0); // 李明, who holds the 三角村 point only
        records.findViewById(R.id.button_ok).performClick();
        // 李明's only point is in 三角镇, which the town filter already removed, so nothing remains.
        waitFor(() -> text(records, R.id.textview_title).equals("巡检记录(0/0)"));
        assertEquals("李明", text(records, R.id.textview_searchuser));
    }

    @Test
    public void theVillageInspectorReadsOwnRecordsOfAPeriod() throws Exception {
        seed();
        HomePageActivity home = loginAs("mzinspect");
        home.new WebJsInteration().DisasterInspectRecord();
        // A village inspector's record link opens the town/village list rather than the task
        // history.
        DisasterInspectRecordTownVillageListActivity mine = openStarted(home);
        ListView list = mine.findViewById(R.id.listview_alreadyinspectlist);
        waitFor(() -> text(mine, R.id.textview_title).equals("巡检记录(1/1)"));
        // Inspectors cannot search by inspector, so the icon is hidden.
        assertEquals(View.GONE, mine.findViewById(R.id.imageview_searchuser).getVisibility());
        clickRow(list, 0);
        assertEquals("T91P0", nextStarted(mine).getStringExtra("pid"));
        // The overdue filter shows T92's one cut slope.
        mine.findViewById(R.id.textview_outtimefilter).performClick();
        waitFor(() -> rows(list) == 1 && text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.textview_name)
                .equals("削坡建房:东升村黄屋削坡建房"));
        mine.findViewById(R.id.textview_allfilter).performClick();
        // The inspector holds T91P0 and T92P0, hence two.
        waitFor(() -> text(mine, R.id.textview_title).equals("巡检记录(2/2)")); // not the others' points of the village

        mine.findViewById(R.id.imageview_searchdate).performClick();
        // Nothing was created the day before yesterday, so the list empties.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_date3).performClick();
        waitFor(() -> text(mine, R.id.textview_title).equals("巡检记录(0/0)"));
    }

    // ---------------------------------------------------------------- helpers

    static final String DONGSHENG = "441402010001", SANJIAO = "441402020002";

    /**
     * Two tasks created an hour ago in 梅江区. T91 (due in a week): 东升村's landslide inspected by 刘洋,
     * 三角村's rockfall assigned to 李明, a 东升村 cut slope nobody holds. T92 (due a minute ago):
     * another 东升村 cut slope 刘洋 did not inspect in time. data.json's points are taken away.
     */
    void seed() throws Exception {
        // Clears data.json's points so that only the points below exist.
        server.data.put("inspectPoints", new JSONArray());
        LocalDateTime now = LocalDateTime.now();
        JSONObject[] live = task("T91", now.minusHours(1), now.plusDays(7), DONGSHENG, SANJIAO, "441402510001");
        // T92 is due a minute ago, so its only point is overdue.
        JSONObject late = task("T92", now.minusHours(1).minusMinutes(1), now.minusMinutes(1), "441402510002")[0];
        // Assigns and marks inspected half an hour ago, 36.8 m from the point.
        duty(live[0], "U0005", "刘洋", "13800138005").put("AlreadyInspect", "已巡检").put("ITime", now.minusMinutes(30).format(TIME))
                .put("Distance", 36.8);
        // Assigned but left pending.
        duty(live[1], "U0001", "李明", "13800138001");
        duty(late, "U0005", "刘洋", "13800138005");
    }

    /** A task with an unassigned point for each GNo, as CreateDisasterInspectTask makes them. */
    JSONObject[] task(String tid, LocalDateTime created, LocalDateTime due, String... gnos) throws Exception {
        String ctime = created.format(TIME), etime = due.format(TIME);
        // The task is appended to the server's task array.
        server.arr("inspectTasks").put(new JSONObject().put("ID", tid).put("CTime", ctime).put("ETime", etime)
                .put("Remark", "巡查" + tid).put("Creator", "U0001"));
        JSONObject[] points = new JSONObject[gnos.length];
        for (int i = 0; i < gnos.length; i++) {
            // Point IDs are the task ID, "P" and the index, for example T91P0.
            points[i] = new JSONObject().put("ID", tid + "P" + i).put("TID", tid).put("GNo", gnos[i]).put("CTime", ctime)
                    .put("ETime", etime).put("STime", "").put("ITime", "").put("ILo", 0).put("ILa", 0).put("Distance", 0)
                    .put("Deform", "").put("Describe", "").put("AlreadyInspect", "待巡检");
            // The stored object is also returned, so later duty() calls on it change what the
            // server serves.
            server.arr("inspectPoints").put(duty(points[i], "", "", ""));
        }
        return points;
    }

    static JSONObject duty(JSONObject p, String uid, String name, String mobile) throws Exception {
        // An empty user ID marks the point 未指派, any other 已指派; returns the same object for
        // chaining.
        return p.put("AlreadySign", uid.isEmpty() ? "未指派" : "已指派").put("DutyUser", uid).put("DutyRealName", name).put("DutyMobile", mobile);
    }

    HomePageActivity loginAs(String loginId) {
        // Clears the logged-in user so that startLoggedIn signs in as loginId afresh.
        ConstantDefine._loginUserInfo = null;
        HomePageActivity home = startLoggedIn(loginId);
        // The region arrays, emptied before each test, are filled once login completes.
        waitFor(() -> RegionOperate.mRegionIDArray != null);
        return home;
    }

    /** The county manager's statistics screen, once this year's total is shown. */
    DisasterInspectStatisticsActivity openStatistics(String total) {
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectStatistics();
        DisasterInspectStatisticsActivity stats = openStarted(home);
        waitFor(() -> text(stats, R.id.textview_totalcount).equals(total));
        return stats;
    }

    static Dialog choosePeriod(Activity stats) {
        // Tapping the statistics frame raises the period dialog, which is the latest dialog.
        stats.findViewById(R.id.frame_statisticsinfo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the screen's delayed first request go (they wait a second). */
    static void later() {
        // Advances the main looper's clock by a second and runs whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Drags the list down from its top and lets go, as a user pulls it to refresh. */
    static void pullDown(ListView list) {
        // Each pair gives an action and a y position: press at 10, drag to 600, release there.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
        // x stays at 10; down and event times are 0, which the list's touch handling accepts.
        for (int[] m : moves) list.onTouchEvent(MotionEvent.obtain(0, 0, m[0], 10, m[1], 0));
    }

    static int rows(ListView list) {
        // Counts data rows only, leaving out header and footer views such as the pull-to-refresh
        // header and the loading footer.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String url(Activity a) {
        // The chart is a WebView; its last loaded URL carries the counts as params.
        return shadowOf((WebView) a.findViewById(R.id.webview_char)).getLastLoadedUrl();
    }

    /** The texts of the views, joined by spaces. */
    static String texts(Object in, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) {
            // Accepts either an Activity or a View to search in.
            View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
            // A space is added only when something is already written, so an empty first text adds
            // no separator before the second.
            b.append(b.length() > 0 ? " " : "").append(((TextView) v).getText());
        }
        return b.toString();
    }

    static String text(Object in, int id) {
        // With one id, texts returns that view's text alone.
        return texts(in, id);
    }

    /** The latitude of the one marker shown. */
    double shownLatitude(AMap amap) {
        // Returns the first visible marker, or NaN if none is visible, in which case the wait
        // above never succeeds.
        for (Marker m : AppTest.<List<Marker>>field(amap, "markers")) if (m.isVisible()) return m.getPosition().latitude;
        return Double.NaN;
    }
}
