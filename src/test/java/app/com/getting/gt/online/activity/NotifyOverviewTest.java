/*
 * Covers the overview screens of house notification as county, town and village users see them.
 * These are the dynamics statistics and their map, the statistics by range, region and person, and
 * the task history with its record lists. Each test edits the server's points or tasks first, logs
 * in and opens the screen from the home-page bridge. It then checks the counts, titles, chart URLs
 * and started intents that the server's answers produce. Charts are checked through the asset URL
 * loaded into the screen's web view, built by chart and read by loaded. Date ranges go through
 * range and pickDay, and item and tapItem skip the pull-down header of the history lists.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.com.getting.gt.online.R;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import gtserver.RestServer;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The overview side of house notification: dynamics, statistics and records, reached as the user reaches them. */
public class NotifyOverviewTest extends NotifyTestBase {

    /** The dynamics screen of mzadmin, with the pending disaster task published: 5 points, HNP0004 notified. */
    private NotifyDynamicStatisticsActivity dynamic() throws Exception {
        // StateCode 1 marks the pending disaster task as published before the screen loads, so its
        // points count in the dynamics.
        task("HN202406150001").put("StateCode", 1);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NotifyDynamic();
        NotifyDynamicStatisticsActivity dyn = open(home, NotifyDynamicStatisticsActivity.class);
        waitFor(() -> "5".equals(text(dyn, R.id.textview_totalcount)));
        return dyn;
    }

    @Test
    public void dynamicCountsTheNewestTasksFiltersByTypeAndShowsAFailedRequest() throws Exception {
        NotifyDynamicStatisticsActivity dyn = dynamic();
        // The counters read 4 unassigned and 1 assigned, which add up to the total of 5, then 0
        // not notified and 1 notified.
        assertEquals("4", text(dyn, R.id.textview_nosigncount));
        assertEquals("1", text(dyn, R.id.textview_alreadysigncount));
        assertEquals("0", text(dyn, R.id.textview_nonotifycount));
        assertEquals("1", text(dyn, R.id.textview_alreadynotifycount));
        // The chart URL carries the same four counts in counter order, each pair joined by ";" and
        // the two pairs by "|": 4;1|0;1.
        assertEquals(chart("NotifyStatisticsDynamicChart", "4;1|0;1"), loaded(dyn));

        // The cut-slope filter narrows the total from 5 to 2, both of them unassigned.
        dyn.findViewById(R.id.textview_cutslopefilter).performClick();
        waitFor(() -> "2".equals(text(dyn, R.id.textview_totalcount)));
        assertEquals("2", text(dyn, R.id.textview_nosigncount));

        // With the server stopped, the next request fails into an error toast; String.valueOf
        // turns a null toast text into "null", so the wait keeps polling instead of throwing.
        server.stop();
        dyn.findViewById(R.id.textview_cutslopefilter).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据出错"));
    }

    @Test
    public void dynamicMapFiltersByRegionAndStateAndOpensANotifiedPointsRecord() throws Exception {
        NotifyDynamicStatisticsActivity dyn = dynamic();
        dyn.findViewById(R.id.frame_gotomap).performClick();
        NotifyDynamicMapActivity map = open(dyn, NotifyDynamicMapActivity.class);
        ListView regions = map.findViewById(R.id.listview_list);
        // Four region rows and a title with the total of 5 show that the map has loaded.
        waitFor(() -> count(regions) == 4 && text(map, R.id.textview_title).equals("入户动态(共5户)"));
        assertEquals("西郊街道", text(row(regions, 1), R.id.textview_region));
        assertEquals("3", text(row(regions, 1), R.id.textview_totalcount));

        // The row's notified filter narrows the title to this town's one notified point.
        row(regions, 1).findViewById(R.id.frame_alreadynotify).performClick();
        assertEquals("【西郊街道】入户动态(已入户-1户)", text(map, R.id.textview_title));
        AMap amap = ((MapView) map.findViewById(R.id.map)).getMap();
        // The markers, the click listener, the camera target, the polylines and the map type are
        // read from the map through field.
        List<Marker> markers = field(amap, "markers");
        Marker notified = null, waiting = null;
        // After the filter only the notified marker is visible; among the hidden ones, the marker
        // whose data marks it as not notified serves as the waiting one.
        for (Marker m : markers) {
            if (m.isVisible()) notified = m;
            else if (((JSONObject) m.getObject()).getString("AlreadyNotify").equals("未通知")) waiting = m;
        }
        AMap.OnMarkerClickListener tap = field(amap, "onMarkerClickListener");
        // Tapping a marker not yet notified only toasts; the notified one opens its record with
        // pid HNP0004.
        tap.onMarkerClick(waiting);
        assertEquals("点击数据还未曾入户通知", ShadowToast.getTextOfLatestToast());
        tap.onMarkerClick(notified);
        assertEquals("HNP0004", started(map, BrowseNotifyInfoActivity.class).getStringExtra("pid"));
        map.findViewById(R.id.button_switchfullmap).performClick();
        // idleFor(0) lets pending main-thread work run before the camera target is read.
        idleFor(0);
        assertEquals(notified.getPosition().latitude, ((LatLng) field(amap, "cameraTarget")).latitude, 1e-6);

        // Refresh restores the full title and leaves one polyline, the county border, which is
        // checked on GCJ-02 coordinates.
        map.findViewById(R.id.button_refresh).performClick();
        assertEquals("入户动态(共5户)", text(map, R.id.textview_title));
        assertEquals(1, ((List<?>) field(amap, "polylines")).size());
        assertCountyBorderOnGcj02(amap);
        // Switching the type and locating leave the map in satellite mode with my-location on.
        map.findViewById(R.id.button_switchmaptype).performClick();
        map.findViewById(R.id.button_locatepos).performClick();
        assertEquals(AMap.MAP_TYPE_SATELLITE, (int) field(amap, "mapType"));
        assertTrue(field(amap, "myLocationEnabled"));
    }

    @Test
    public void mapRegionRowOpensItsPointsByStateWithTheirRecordsAndMaps() throws Exception {
        NotifyDynamicStatisticsActivity dyn = dynamic();
        dyn.findViewById(R.id.frame_gotomap).performClick();
        NotifyDynamicMapActivity map = open(dyn, NotifyDynamicMapActivity.class);
        ListView regions = map.findViewById(R.id.listview_list);
        waitFor(() -> count(regions) == 4 && text(map, R.id.textview_title).startsWith("入户动态(共"));
        // Tapping row 1, the town with three points, opens its detail: 2 unassigned and 1
        // notified.
        tap(regions, 1);
        NotifyStatisticsDetailActivity detail = open(map, NotifyStatisticsDetailActivity.class);
        assertEquals("【西郊街道】入户统计详细(3)", text(detail, R.id.textview_title));
        assertEquals("未指派(2)", text(detail, R.id.textview_nosign));
        ListView free = detail.findViewById(R.id.listview_nosignlist), done = detail.findViewById(R.id.listview_alreadynotifylist);
        waitFor(() -> count(free) == 2 && count(done) == 1);
        assertEquals("梅江区西郊街道东升村李屋组李屋后山坡脚", text(row(done, 0), R.id.textview_address));

        // The notified tab shows its list; tapping the row opens HNP0004's record, whose cancelled
        // result returns to the detail.
        detail.findViewById(R.id.textview_alreadynotify).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.frame_alreadynotifylist).getVisibility());
        tap(done, 0);
        Intent browse = started(detail, BrowseNotifyInfoActivity.class);
        assertEquals("HNP0004", browse.getStringExtra("pid"));
        shadowOf(detail).receiveResult(browse, Activity.RESULT_CANCELED, null);

        detail.findViewById(R.id.textview_nosign).performClick();
        // The disaster row is picked by its type text, so the test holds whichever order the two
        // free rows come in.
        int disaster = text(row(free, 0), R.id.textview_distype).equals("隐患点") ? 0 : 1;
        tap(free, disaster);
        // A second tap while the first point's request is still running is refused by the busy
        // toast.
        tap(free, disaster); // again, while the point is being fetched
        assertEquals("服务器忙，请稍候再试", toast());
        assertEquals("441402010001", started(detail, DisasterPositionActivity.class).getStringExtra("geono"));
    }

    @Test
    public void statisticsCountTheChosenRangeByTypeAndOpenByRegionAndByPerson() throws Exception {
        // HNP0005 assigned to U0002 with a fixed SignTime feeds the per-person counts below.
        point("HNP0005").put("DutyUser", "U0002").put("SignTime", "2024-06-15 17:10:00");
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NotifyStatistics();
        NotifyStatisticsActivity stats = open(home, NotifyStatisticsActivity.class);
        waitFor(() -> loaded(stats) != null);
        assertFalse(loaded(stats).endsWith("=0;0|0;0")); // this year's tasks, today's at least
        // The default range starts on 1 January of the current year, taken from the first four
        // characters of the server's now.
        assertTrue(text(stats, R.id.textview_time).startsWith(RestServer.now().substring(0, 4) + "年01月01日"));
        assertEquals(View.VISIBLE, stats.findViewById(R.id.frame_otherstatisticsinfo).getVisibility());

        // A start after the end is refused by a toast; the same dialog is then corrected to 30
        // days back through today and confirmed.
        Dialog range = range(stats.findViewById(R.id.frame_statisticsinfo), LocalDate.now(), LocalDate.now().minusDays(30));
        assertEquals("开始日期不能大于或等于结束日期", ShadowToast.getTextOfLatestToast());
        pickDay(range.findViewById(R.id.button_startdate), LocalDate.now().minusDays(30));
        pickDay(range.findViewById(R.id.button_enddate), LocalDate.now());
        range.findViewById(R.id.button_dateok).performClick();
        String from = LocalDate.now().minusDays(30).format(DateTimeFormatter.ofPattern("yyyy年MM月dd日"));
        // The time text must start with the new start day and the total must read 4 over the last
        // 30 days.
        waitFor(() -> text(stats, R.id.textview_time).startsWith(from) && "4".equals(text(stats, R.id.textview_totalcount)));
        assertEquals(chart("NotifyStatisticsMainChart", "1;3|1;2"), loaded(stats));

        // The disaster filter lowers the total to 3, and the region screen then receives type "2".
        stats.findViewById(R.id.textview_disasterfilter).performClick();
        waitFor(() -> "3".equals(text(stats, R.id.textview_totalcount)));
        stats.findViewById(R.id.button_regionstatistics).performClick();
        NotifyTaskRegionStatisticsActivity byRegion = open(stats, NotifyTaskRegionStatisticsActivity.class);
        assertEquals("2", byRegion.getIntent().getStringExtra("type"));
        later(1);
        ListView regions = byRegion.findViewById(R.id.listview_list);
        waitFor(() -> count(regions) == 3);
        // The region chart's params hold four groups of three counts, one count per region, and
        // then the three region names in the same order.
        assertEquals(chart("NotifyStatisticsRegionChart", "0;0;1|2;0;0|1;0;0|1;0;0|西郊街道;三角镇;城北镇"), loaded(byRegion));
        tap(regions, 0);
        // Tapping a region shows the large list frame.
        assertEquals(View.VISIBLE, byRegion.findViewById(R.id.frame_largelist).getVisibility());
        back(byRegion, stats);

        stats.findViewById(R.id.button_userstatistics).performClick();
        NotifyTaskUserStatisticsActivity byPerson = open(stats, NotifyTaskUserStatisticsActivity.class);
        later(1);
        ListView people = byPerson.findViewById(R.id.listview_list);
        waitFor(() -> count(people) == 1);
        // U0002's row shows 2 points in total, 1 of them notified.
        assertEquals("张伟", text(row(people, 0), R.id.textview_name));
        assertEquals("2", text(row(people, 0), R.id.textview_totalcount));
        assertEquals("1", text(row(people, 0), R.id.textview_alreadynotifycount));
    }

    /** The task history of mzadmin (county level): both published tasks, newest first. */
    private NotifyRecordActivity taskHistory() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().NotifyRecord();
        NotifyRecordActivity record = open(home, NotifyRecordActivity.class);
        // Two listed tasks mark the history as loaded.
        waitFor(() -> count(record.findViewById(R.id.listview_list)) == 2);
        return record;
    }

    @Test
    public void taskHistoryListsTasksUpToTheChosenDayAndOpensATasksRecords() throws Exception {
        // Clearing NTime leaves the newest task with no notified point, so tapping its row only
        // toasts.
        point("HNP0004").put("NTime", "");
        NotifyRecordActivity record = taskHistory();
        ListView tasks = record.findViewById(R.id.listview_list);
        assertEquals("入户任务(2/2)", text(record, R.id.textview_title));
        // The list is newest first: row 0 is the later task, with three points.
        assertEquals(moved("2024-06-15 16:30:00", "yyyy年MM月dd日 HH:mm"), text(item(tasks, 0), R.id.textview_createtime));
        assertEquals("3", text(item(tasks, 0), R.id.textview_totalcount));
        item(tasks, 0).findViewById(R.id.table_list).performClick();
        assertEquals("记录不存在入户数据", ShadowToast.getTextOfLatestToast());

        // A pull sets mIsLoading until the reload ends; the list then holds the same two tasks,
        // and still two after another 300 ms, so a refresh does not append duplicates.
        pull(tasks);
        assertTrue(record.mIsLoading);
        later(1);
        waitFor(() -> count(tasks) == 2 && record.mIsLoading == false);
        idleFor(300);
        assertEquals(2, count(tasks));

        record.findViewById(R.id.textview_searchtime).performClick();
        DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate before = LocalDate.now().minusDays(3);
        day.updateDate(before.getYear(), before.getMonthValue() - 1, before.getDayOfMonth());
        day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A day three days back keeps only the older task, shown as 1/1 in the title.
        waitFor(() -> count(tasks) == 1 && text(record, R.id.textview_title).equals("入户任务(1/1)"));
        assertEquals(moved("2024-06-10 16:30:00", "yyyy年MM月dd日 HH:mm"), text(item(tasks, 0), R.id.textview_createtime));
        item(tasks, 0).findViewById(R.id.table_list).performClick();
        Intent records = started(record, NotifyRecordForTaskListActivity.class);
        assertEquals("HN202406100001", records.getStringExtra("tid"));
        // Opened from the task row, the records screen gets the task's tid and an empty uid.
        assertEquals("", records.getStringExtra("uid"));
    }

    @Test
    public void aTasksStatisticsByRegionAndByPersonOpenTheirRecords() throws Exception {
        NotifyRecordActivity record = taskHistory();
        ListView tasks = record.findViewById(R.id.listview_list);
        item(tasks, 0).findViewById(R.id.button_regionstatistics).performClick();
        NotifyTaskRegionStatisticsActivity byRegion = open(record, NotifyTaskRegionStatisticsActivity.class);
        // The title appends the task's create time, without the space used in the list.
        assertEquals("按行政区统计：" + moved("2024-06-15 16:30:00", "yyyy年MM月dd日HH:mm"), text(byRegion, R.id.textview_title));
        later(1);
        ListView regions = byRegion.findViewById(R.id.listview_list);
        waitFor(() -> count(regions) == 2);
        // Row 1 is the second town; tapping it opens this task's records limited to that region
        // through rid.
        assertEquals("城北镇", text(row(regions, 1), R.id.textview_region));
        tap(regions, 1);
        Intent inTown = started(byRegion, NotifyRecordForTaskListActivity.class);
        assertEquals("HN202406150002", inTown.getStringExtra("tid"));
        assertEquals("441402105000", inTown.getStringExtra("rid"));
        back(byRegion, record);

        item(tasks, 0).findViewById(R.id.button_userstatistics).performClick();
        NotifyTaskUserStatisticsActivity byPerson = open(record, NotifyTaskUserStatisticsActivity.class);
        later(1);
        ListView people = byPerson.findViewById(R.id.listview_list);
        waitFor(() -> count(people) == 1);
        tap(people, 0);
        Intent hers = started(byPerson, NotifyRecordForTaskListActivity.class);
        // Tapping the one person opens the same task's records limited to uid U0002.
        assertEquals("U0002", hers.getStringExtra("uid"));
        assertEquals("HN202406150002", hers.getStringExtra("tid"));
    }

    @Test
    public void aTasksRecordsFilterByStateAndPersonAndOpenANotifiedOne() throws Exception {
        // Assigning HNP0006 to U0001 adds a not-notified record beside the notified one.
        point("HNP0006").put("DutyUser", "U0001").put("SignTime", "2024-06-15 17:20:00");
        NotifyRecordActivity record = taskHistory();
        item(record.findViewById(R.id.listview_list), 0).findViewById(R.id.table_list).performClick();
        NotifyRecordForTaskListActivity list = open(record, NotifyRecordForTaskListActivity.class);
        ListView rows = list.findViewById(R.id.listview_alreadynotifylist);
        // The default filter shows only the notified record, with one footer under the rows.
        waitFor(() -> count(rows) == 1 && text(list, R.id.textview_title).equals("入户记录(1/1)"));
        assertEquals(1, rows.getFooterViewsCount());
        assertEquals("削坡建房:东升村李屋削坡建房", text(item(rows, 0), R.id.textview_name));
        assertEquals("32m", text(item(rows, 0), R.id.textview_distance));
        // The type image opens the point's cut-slope position with its geono.
        item(rows, 0).findViewById(R.id.imageview_distype).performClick();
        Intent place = started(list, CutslopePositionActivity.class);
        assertEquals("441402510001", place.getStringExtra("geono"));
        shadowOf(list).receiveResult(place, Activity.RESULT_CANCELED, null);

        // The all filter shows three records from two people.
        list.findViewById(R.id.textview_allfilter).performClick();
        ListView people = list.findViewById(R.id.listview_searchuserlist);
        waitFor(() -> count(rows) == 3 && count(people) == 2);
        list.findViewById(R.id.imageview_searchuser).performClick();
        list.findViewById(R.id.button_ok).performClick();
        // Confirming the person search without a pick is refused.
        assertEquals("请选择入户人员", ShadowToast.getTextOfLatestToast());
        // U0001's name row is picked wherever it sits, which narrows the records to the one
        // assigned to U0001.
        tap(people, text(row(people, 0), R.id.textview_name).equals("李明") ? 0 : 1);
        list.findViewById(R.id.button_ok).performClick();
        waitFor(() -> count(rows) == 1 && text(item(rows, 0), R.id.textview_name).endsWith("玉水村张屋削坡建房"));
        assertEquals("李明", text(list, R.id.textview_searchuser));

        list.findViewById(R.id.imageview_searchuser).performClick();
        // The all button drops the person filter and brings back all three records.
        list.findViewById(R.id.button_all).performClick();
        waitFor(() -> count(rows) == 3);
        // The notified filter leaves HNP0004's row; tapItem skips the header row to open it.
        list.findViewById(R.id.textview_alreadyfilter).performClick();
        waitFor(() -> count(rows) == 1 && text(item(rows, 0), R.id.textview_name).endsWith("李屋削坡建房"));
        tapItem(rows, 0);
        assertEquals("HNP0004", started(list, BrowseNotifyInfoActivity.class).getStringExtra("pid"));
    }

    @Test
    public void townRecordsCoverTheChosenRangeAndFilterByPerson() throws Exception {
        // Two copies of existing points get new IDs and another GNo: HNP0101 assigned to U0003,
        // and HNP0102 moved to the older task.
        JSONArray points = server.arr("houseNotifyPoints");
        points.put(new JSONObject(point("HNP0001").toString()).put("ID", "HNP0101").put("GNo", "440781010001").put("DutyUser", "U0003"));
        points.put(new JSONObject(point("HNP0002").toString()).put("ID", "HNP0102").put("TID", "HN202406100001").put("GNo", "440781010001"));
        HomePageActivity home = startLoggedIn("tstown");
        home.new WebJsInteration().NotifyRecord();
        NotifyRecordTownVillageListActivity list = open(home, NotifyRecordTownVillageListActivity.class);
        ListView rows = list.findViewById(R.id.listview_alreadynotifylist);
        waitFor(() -> "入户记录(1/1)".equals(text(list, R.id.textview_title))); // the last six months
        // A range from 60 to 10 days back holds none of the town's records.
        range(list.findViewById(R.id.imageview_searchdate), LocalDate.now().minusDays(60), LocalDate.now().minusDays(10));
        waitFor(() -> "入户记录(0/0)".equals(text(list, R.id.textview_title)));

        Dialog range = range(list.findViewById(R.id.imageview_searchdate), LocalDate.now().minusDays(30), LocalDate.now());
        // Confirming a valid range closes the dialog.
        assertFalse(range.isShowing());
        waitFor(() -> count(rows) == 1);
        // The all filter shows two records and one assignee.
        list.findViewById(R.id.textview_allfilter).performClick();
        ListView people = list.findViewById(R.id.listview_searchuserlist);
        waitFor(() -> count(rows) == 2 && count(people) == 1);

        list.findViewById(R.id.imageview_searchuser).performClick();
        assertEquals("陈芳", text(row(people, 0), R.id.textview_name));
        tap(people, 0);
        list.findViewById(R.id.button_ok).performClick();
        waitFor(() -> count(rows) == 1);
        tapItem(rows, 0);
        // The person filter keeps U0003's point, HNP0101.
        assertEquals("HNP0101", started(list, BrowseNotifyInfoActivity.class).getStringExtra("pid"));
    }

    @Test
    public void villageRecordsAreTheUsersOwnOnly() throws Exception {
        // Setting the newer task's CTime to now also puts its records inside the default range.
        task("HN202406150002").put("CTime", RestServer.now());
        HomePageActivity home = startLoggedIn("mzvillage");
        home.new WebJsInteration().NotifyRecord();
        NotifyRecordTownVillageListActivity list = open(home, NotifyRecordTownVillageListActivity.class);
        // The village user gets no person search.
        assertEquals(View.GONE, list.findViewById(R.id.imageview_searchuser).getVisibility());
        ListView rows = list.findViewById(R.id.listview_alreadynotifylist);
        waitFor(() -> count(rows) == 2); // with the one of five days ago
        // The user info is the name and the mobile joined by four spaces.
        assertEquals("张伟    13800138002", text(item(rows, 0), R.id.textview_userinfo));
    }

    @Test
    public void villageStatisticsCountTheUsersOwnPointsOverTheChosenRange() throws Exception {
        // HNP0005 is assigned to U0002, the village user logged in here.
        point("HNP0005").put("DutyUser", "U0002").put("SignTime", "2024-06-15 17:10:00");
        HomePageActivity home = startLoggedIn("mzvillage");
        home.new WebJsInteration().NotifyStatistics();
        NotifyVillageUserStatisticsActivity mine = open(home, NotifyVillageUserStatisticsActivity.class);
        assertEquals("张伟", text(mine, R.id.textview_name));
        later(1);
        // this year's, today's at least; its progress closed, so that only the range's reply closes the next
        waitFor(() -> !"0".equals(text(mine, R.id.textview_totalcount)) && !progressShown(mine));

        range(mine.findViewById(R.id.imageview_selectdate), LocalDate.now().minusDays(30), LocalDate.now());
        // Over the last 30 days there are 3 points in total, 1 not notified and 2 notified: 1 + 2
        // = 3.
        waitFor(() -> "3".equals(text(mine, R.id.textview_totalcount)) && !progressShown(mine));
        assertEquals("1", text(mine, R.id.textview_nonotifycount));
        assertEquals("2", text(mine, R.id.textview_alreadynotifycount));
    }

    // ------------------------------------------------------------------ helpers

    private static String chart(String page, String params) {
        // Builds the chart page URL that the screens load from the app's assets, with the counts
        // in the params query.
        return "file:///android_asset/appHtml/mobileChart/" + page + ".html?params=" + params;
    }

    private static String loaded(Activity a) {
        // Reads the last URL the screen's chart web view loaded; the statistics test waits for it
        // to be non-null.
        return shadowOf((WebView) a.findViewById(R.id.webview_char)).getLastLoadedUrl();
    }

    /** Opens the date-range dialog with {@code opener}, picks the two days and confirms; returns the dialog. */
    private static Dialog range(View opener, LocalDate from, LocalDate to) {
        opener.performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        pickDay(range.findViewById(R.id.button_startdate), from);
        pickDay(range.findViewById(R.id.button_enddate), to);
        range.findViewById(R.id.button_dateok).performClick();
        return range;
    }

    /** Picks a day in the date picker that tapping {@code button} opens. */
    private static void pickDay(View button, LocalDate day) {
        button.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, hence the minus one, here and in the day picked
        // directly in the history test.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the pick's callbacks run before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of a list with a pull-down header (RefreshListView), as its own adapter builds it. */
    private static View item(ListView list, int i) {
        return row(list, i + list.getHeaderViewsCount());
    }

    private static void tapItem(ListView list, int i) {
        tap(list, i + list.getHeaderViewsCount());
    }

    /** Drags the list down past its header and lets go, as a pull-to-refresh does. */
    private static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 20, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 1000, 0));
    }

    /** Lets the main looper's clock run on, for the screens' delayed first requests. */
    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
