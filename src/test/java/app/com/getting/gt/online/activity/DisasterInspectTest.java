/*
 * Robolectric tests drive the disaster inspection screens end to end against the test server's
 * JSON data, from task creation and assignment to the inspector's record and the manager's review.
 * Each test seeds tasks and points with liveTask and assigned, signs in as the manager (mzadmin)
 * or the inspector (mzinspect), and opens screens through HomePageActivity's WebJsInteration entry
 * points. It then taps views and checks toasts, titles and the server's arrays (inspectTasks,
 * inspectPoints, inspectMedia, workSms). Tests also edit the seeded point objects between taps to
 * stand for another user's change made in the meantime. The shared state is the shadow GPS fix,
 * the static RegionOperate lists and the static login info, and the helpers reset or wait on each
 * of these.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.RegionOperate;
import app.com.getting.gt.online.define.ConstantDefine;

import gtserver.RestServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DisasterInspectTest extends AppTest {
    /**
     * Matches the server's CTime, ETime and ITime strings, so seeded times can be set relative to
     * now, such as two hours or two days ago.
     */
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /**
     * GNo codes of two hazard points. The GPS fix the tests use lies beside DONGSHENG, and a later
     * test shows SANJIAO's village has no inspector.
     */
    static final String DONGSHENG = "441402010001", SANJIAO = "441402020002";

    /** The region lists a new process would not have yet (AppTest clears the rest). */
    @Before
    @After
    public void freshRegionLists() {
        // These lists are reset both before and after each test, so loginAs waits for a freshly
        // loaded list instead of returning at once on one left from an earlier test.
        RegionOperate.mRegionIDArray = null;
        RegionOperate.mRegionNameArray = null;
        RegionOperate.mRegionBelongArray = null;
    }

    @Test
    public void aTaskGoesFromCreationToItsRecord() throws Exception {
        // Every later distance check depends on this fix. The inspection below is accepted with a
        // Distance under 100.
        setGps(116.1051, 24.2901); // beside the 东升村 landslide
        server.data.put("inspectPoints", new JSONArray()); // no earlier inspections
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectTask();
        DisasterInspectTaskListActivity tasks = openStarted(home);
        // The task list loads asynchronously, so the title count is the first sign that the server
        // answer arrived.
        waitFor(() -> text(tasks, R.id.textview_title).equals("巡检任务(0)"));

        tasks.findViewById(R.id.textview_createtask).performClick();
        DisasterInspectCreateTaskActivity create = openStarted(tasks);
        create.findViewById(R.id.button_operate).performClick(); // before any search
        assertEquals("请选择巡检的数据", ShadowToast.getTextOfLatestToast());
        ((CheckBox) create.findViewById(R.id.checkbox_datatype1)).setChecked(true);
        create.findViewById(R.id.button_search).performClick();
        ListView points = create.findViewById(R.id.listview_list);
        waitFor(() -> points.getAdapter() != null && points.getAdapter().getCount() == 6); // five rows and the footer
        assertEquals("风险隐患点(5/5)", text(create, R.id.textview_title));
        assertEquals("滑坡:东升村后山滑坡", text(points.getAdapter().getView(0, null, points), R.id.textview_name)); // its GNo's type
        points.getAdapter().getView(0, null, points).findViewById(R.id.imageview_distype).performClick();
        Intent position = shadowOf(create).getNextStartedActivity();
        assertEquals(DisasterPositionActivity.class.getName(), position.getComponent().getClassName());
        assertEquals(DONGSHENG, position.getStringExtra("geono")); // the nearest first
        // A search with results but no row chosen is still refused with the same toast.
        create.findViewById(R.id.button_operate).performClick();
        assertEquals("请选择巡检的数据", ShadowToast.getTextOfLatestToast());
        clickRow(points, 0);
        create.findViewById(R.id.button_operate).performClick();
        // The operate button opens a dialog for the task notes, and OK with empty notes is
        // refused.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_ok).performClick();
        assertEquals("请填写任务说明", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.edittext_notes)).setText("汛前巡查");
        dialog.findViewById(R.id.button_ok).performClick();
        // The create screen finishes itself only once the new task has been stored, so waiting for
        // that orders the server checks below after the write.
        waitFor(create::isFinishing);
        // The newest task is the last one in inspectTasks. Because only one row was chosen,
        // point() finds the task's single point, which must be the nearest point, DONGSHENG.
        JSONObject task = server.arr("inspectTasks").getJSONObject(server.arr("inspectTasks").length() - 1);
        assertEquals("汛前巡查", task.getString("Remark"));
        assertEquals(DONGSHENG, point(task.getString("ID")).getString("GNo"));

        // Hands the task list the OK result it would get when the create screen closes, which
        // makes it reload and count the new task.
        shadowOf(tasks).receiveResult(create.getIntent(), Activity.RESULT_OK, new Intent());
        waitFor(() -> text(tasks, R.id.textview_title).equals("巡检任务(1)"));
        String tid = task.getString("ID");

        clickRow(tasks.findViewById(R.id.listview_list), 0);
        DisasterInspectSignActivity sign = openStarted(tasks);
        assertEquals(tid, sign.getIntent().getStringExtra("tid"));
        // A count of 1 means the new task has one unassigned point.
        waitFor(() -> text(sign, R.id.textview_nosign).equals("未分派(1)"));
        // Assigning needs a village chosen first, so the spinners are set town first, then
        // village, before searching.
        sign.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("行政区查询条件选择必须选择村", ShadowToast.getTextOfLatestToast());
        pick(sign, R.id.spinner_town, "西郊街道");
        pick(sign, R.id.spinner_village, "东升村");
        sign.findViewById(R.id.button_search).performClick();
        ListView noSign = sign.findViewById(R.id.listview_nosignlist);
        ListView inspectors = sign.findViewById(R.id.listview_signuserlist);
        waitFor(() -> noSign.getAdapter() != null && noSign.getAdapter().getCount() == 2 && inspectors.getAdapter() != null);
        clickRow(noSign, 0);
        // With a point chosen, the operate button fills the village's inspector list, whose first
        // entry is the one assign() also uses.
        sign.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("刘洋", ((TextView) inspectors.getAdapter().getView(0, null, inspectors).findViewById(R.id.textview_name)).getText().toString());
        clickRow(inspectors, 0);
        sign.findViewById(R.id.button_signok).performClick();
        waitFor(() -> text(sign, R.id.textview_alreadysign).equals("已分派(1)"));
        // U0005 is the user id that assigned() pairs with the same inspector, so the sign screen
        // and the helper agree.
        assertEquals("U0005", point(tid).getString("DutyUser"));

        // the inspector, on the spot, records the inspection with a picture
        HomePageActivity inspectorHome = loginAs("mzinspect");
        // loginAs clears the stored login info, so the same test can switch to the inspector's
        // session.
        inspectorHome.new WebJsInteration().NewDisasterInspectList();
        DisasterInspectWorkListActivity work = openStarted(inspectorHome);
        ListView mine = work.findViewById(R.id.listview_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
        clickRow(mine, 0);
        DisasterInspectInfoInputActivity input = openStarted(work);
        // The list passes noinspect for a point not yet inspected. The next test covers the
        // alreadyinspect case.
        assertEquals("noinspect", input.getIntent().getStringExtra("type"));
        assertEquals("拉张裂缝", text(input, R.id.checkbox_deformation1));
        ((CheckBox) input.findViewById(R.id.checkbox_deformation1)).setChecked(true);
        input.findViewById(R.id.textview_notes).performClick();
        Dialog notes = ShadowDialog.getLatestDialog();
        ((EditText) notes.findViewById(R.id.edittext_notes)).setText("坡脚有新裂缝");
        notes.findViewById(R.id.button_ok).performClick();
        // Starting work asks for confirmation, and this flow goes ahead on the negative button.
        input.findViewById(R.id.textview_beginwork).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // The media controls appear only after the server has recorded the inspection, so the
        // point's fields can be read right after.
        waitFor(() -> input.findViewById(R.id.frame_mediaoperate).getVisibility() == View.VISIBLE);
        JSONObject done = point(tid);
        assertEquals("已巡检", done.getString("AlreadyInspect"));
        assertEquals("拉张裂缝", done.getString("Deform"));
        assertEquals("坡脚有新裂缝", done.getString("Describe"));
        assertTrue(done.getDouble("Distance") < 100);
        // The screen shows the inspection time in its own format, so only the year with its 年
        // suffix is compared against the stored ITime.
        assertTrue(text(input, R.id.textview_inspecttime).startsWith(done.getString("ITime").substring(0, 4) + "年"));
        input.findViewById(R.id.imageview_file).performClick();
        File photo = new File(context().getFilesDir(), "slope.jpg");
        // A real 8×8 JPEG lets the upload and later download carry actual image bytes, compared at
        // the end of the test.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(input).receiveResult(shadowOf(input).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        input.findViewById(R.id.imageview_recordvoice).performClick();
        Intent recorder = shadowOf(input).getNextStartedActivity();
        // The 16 set for the recording here is what the record screen later shows as 16″.
        recorded(recorder, 16);
        shadowOf(input).receiveResult(recorder, Activity.RESULT_OK, null);
        input.findViewById(R.id.imageview_savemedia).performClick();
        // Saving uploads both media. The voice note is stored first, so the picture is entry 1.
        waitFor(() -> server.arr("inspectMedia").length() == 2);
        assertEquals("picture", server.arr("inspectMedia").getJSONObject(1).getString("Type")); // after the voice note

        // the manager sees it done and reads the record
        HomePageActivity managerHome = loginAs("mzadmin");
        managerHome.new WebJsInteration().NewDisasterInspectProgress();
        DisasterInspectProgressActivity progress = openStarted(managerHome);
        waitFor(() -> text(progress, R.id.textview_alreadysign).equals("已巡检(1)"));
        // Tapping the count switches the screen to the inspected list.
        progress.findViewById(R.id.textview_alreadysign).performClick();
        ListView inspected = progress.findViewById(R.id.listview_alreadysignlist);
        waitFor(() -> inspected.getAdapter() != null && inspected.getAdapter().getCount() == 2);
        clickRow(inspected, 0);
        BrowseDisasterInspectInfoActivity record = openStarted(progress);
        waitFor(() -> text(record, R.id.textview_notes).equals("坡脚有新裂缝"));
        assertTrue(((CheckBox) record.findViewById(R.id.checkbox_deformation1)).isChecked());
        ListView media = record.findViewById(R.id.listview_medialist);
        waitFor(() -> media.getAdapter() != null && media.getAdapter().getCount() == 2);
        // The browse list holds the picture at 0 and the voice at 1, the reverse of the server's
        // order.
        assertEquals("16″", text(media.getAdapter().getView(1, null, media), R.id.textview_voiceduration)); // the file's own length
        media.getAdapter().getView(0, null, media).findViewById(R.id.imageview_picture1).performClick();
        Intent play = startedLater(record);
        assertEquals(PlayPhotoActivity.class.getName(), play.getComponent().getClassName());
        // Byte equality shows the picture opened from the record is the one the inspector picked.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(play.getStringExtra("file")).toPath()));
    }

    @Test
    public void theInspectorReopensTodaysRecordButNoOlderOne() throws Exception {
        setGps(116.1051, 24.2901);
        // An inspection made two hours ago counts as today's, so the point reopens with its stored
        // details.
        JSONObject p = assigned(liveTask(DONGSHENG)[0]);
        p.put("AlreadyInspect", "已巡检").put("ITime", LocalDateTime.now().minusHours(2).format(TIME))
                .put("Deform", "树木歪斜").put("Describe", "无新变形").put("Distance", 20.5);
        record("inspectPoints", "ID", "P0001").put("ITime", LocalDateTime.now().minusDays(2).format(TIME)); // data.json's, older
        HomePageActivity home = loginAs("mzinspect");
        home.new WebJsInteration().NewDisasterInspectList();
        DisasterInspectWorkListActivity work = openStarted(home);
        // 1/1 shows that only today's inspection is listed.
        waitFor(() -> text(work, R.id.textview_title).equals("巡检任务点通知(1/1)")); // not the older one
        clickRow(work.findViewById(R.id.listview_list), 0);
        DisasterInspectInfoInputActivity input = openStarted(work);
        assertEquals("alreadyinspect", input.getIntent().getStringExtra("type"));
        waitFor(() -> text(input, R.id.textview_inspectnotes).equals("无新变形"));
        // The stored deformation text is expected to check the sixth inspect-deformation box.
        assertTrue(((CheckBox) input.findViewById(R.id.checkbox_inspectdeformation6)).isChecked());
    }

    @Test
    public void noInspectionIsRecordedFarFromThePointOrForAPointTakenBack() throws Exception {
        setGps(116.30, 24.29); // some 20 km east of the point
        server.data.put("inspectPoints", new JSONArray()); // not data.json's done today
        JSONObject p = assigned(liveTask(DONGSHENG)[0]);
        HomePageActivity home = loginAs("mzinspect");
        home.new WebJsInteration().NewDisasterInspectList();
        DisasterInspectWorkListActivity work = openStarted(home);
        ListView mine = work.findViewById(R.id.listview_list);
        waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() == 2);
        clickRow(mine, 0);
        DisasterInspectInfoInputActivity input = openStarted(work);
        input.findViewById(R.id.textview_beginwork).performClick();
        // The distance check happens on the device, before anything is sent.
        assertEquals("您距离巡检点太远，不允许开展巡检任务", ShadowToast.getTextOfLatestToast());

        setGps(116.1051, 24.2901);
        // Setting a new fix is not enough on its own. Idling past 30 s lets the screen's periodic
        // position update take it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31)); // the next position report
        p.put("AlreadySign", "未指派").put("DutyUser", ""); // the manager took it back meanwhile
        input.findViewById(R.id.textview_beginwork).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        // With the point no longer assigned to this user, the server refuses with -1 and the point
        // stays uninspected.
        waitFor(() -> "信息提交失败，错误代码：-1".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("待巡检", p.getString("AlreadyInspect"));
    }

    @Test
    public void theInspectorClaimsPointsOfTheVillage() throws Exception {
        setGps(116.1051, 24.2901);
        // Each liveTask call creates its own task, so the village has two claimable points in two
        // tasks.
        JSONObject p1 = liveTask(DONGSHENG)[0], p2 = liveTask(DONGSHENG)[0];
        HomePageActivity home = loginAs("mzinspect"); // has the inspection claim right only
        home.new WebJsInteration().DisasterInspectReceive();
        DisasterInspectReceiveActivity receive = openStarted(home);
        ListView rows = receive.findViewById(R.id.listview_nosignlist);
        // Three entries make two rows, one per point.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("to=116.105,24.29", guideTarget(receive, rows));
        receive.findViewById(R.id.button_nosignoperate).performClick();
        assertEquals("请选择需要巡检通知的数据点", ShadowToast.getTextOfLatestToast());

        clickRow(rows, 0);
        clickRow(rows, 1);
        // One of the two chosen points is taken by another user before the claim is sent.
        p2.put("AlreadySign", "已指派").put("DutyUser", "U0001"); // someone else was quicker with one
        receive.findViewById(R.id.button_nosignoperate).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "领取巡检任务失败，错误代码：-2".equals(ShadowToast.getTextOfLatestToast()));
        // The failed claim leaves the other chosen point unclaimed too.
        assertEquals("", p1.getString("DutyUser"));

        receive.findViewById(R.id.button_search).performClick();
        // After searching again, only the still-free point remains.
        waitFor(() -> rows.getAdapter().getCount() == 2);
        clickRow(rows, 0);
        receive.findViewById(R.id.button_nosignoperate).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "U0005".equals(p1.optString("DutyUser")));
        // The claimed point leaves the list, and only the extra entry is left.
        waitFor(() -> rows.getAdapter().getCount() == 1);
    }

    @Test
    public void theManagerUrgesThePendingInspectorsBySms() throws Exception {
        setGps(116.1051, 24.2901);
        JSONObject p = assigned(liveTask(DONGSHENG)[0]);
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().NewDisasterInspectProgress();
        DisasterInspectProgressActivity progress = openStarted(home);
        ListView pending = progress.findViewById(R.id.listview_nosignlist);
        // Three entries are two pending rows plus the extra entry, which the title confirms as
        // 待巡检(2).
        waitFor(() -> pending.getAdapter() != null && pending.getAdapter().getCount() == 3); // with data.json's pending one
        assertEquals("待巡检(2)", text(progress, R.id.textview_nosign));
        assertEquals("to=116.105,24.29", guideTarget(progress, pending));
        progress.findViewById(R.id.button_nosignoperate).performClick();
        // Sending needs at least one row chosen.
        assertEquals("请选择需要催促短信的数据点", ShadowToast.getTextOfLatestToast());
        clickRow(pending, 0);
        progress.findViewById(R.id.button_nosignoperate).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> "成功发送催促短信".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject sms = server.arr("workSms").getJSONObject(0);
        // The SMS goes to the mobile number that assigned() set on the point, and carries the
        // task's due time as EDate.
        assertEquals("13800138005", sms.getString("Mobile"));
        assertEquals(p.getString("ETime"), sms.getString("EDate"));
        assertEquals("李明", sms.getString("Send"));
    }

    @Test
    public void aTaskWithNothingAssignedIsCancelled() throws Exception {
        server.data.put("inspectPoints", new JSONArray()); // not data.json's task of today
        JSONObject kept = liveTask(DONGSHENG)[0];
        liveTask(SANJIAO);
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectTask();
        DisasterInspectTaskListActivity tasks = openStarted(home);
        ListView rows = tasks.findViewById(R.id.listview_list);
        waitFor(() -> text(tasks, R.id.textview_title).equals("巡检任务(2)"));
        // The 三角村 task was seeded last, so its CTime is a minute newer. It has no assigned point,
        // so the second tap deletes it.
        tapTwice(rows, 0, R.id.imageview_detail);  // the newest: the 三角村 one
        waitFor(() -> text(tasks, R.id.textview_title).equals("巡检任务(1)"));
        // Only the deleted task is gone from the server, while the kept task and the data.json
        // task remain.
        assertEquals(2, server.arr("inspectTasks").length()); // data.json's and the one kept

        kept.put("AlreadySign", "已指派").put("DutyUser", "U0005"); // assigned meanwhile
        tapTwice(rows, 0, R.id.imageview_detail);
        // Once a point of the task is assigned, the server refuses deletion with code 0.
        waitFor(() -> "删除任务失败，错误代码：0".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theManagerAssignsByTheVillagesInspectorAndTakesItBack() throws Exception {
        server.data.put("inspectPoints", new JSONArray()); // not data.json's task of today
        JSONObject p = liveTask(DONGSHENG, SANJIAO)[0];
        DisasterInspectSignActivity sign = openSign(p.getString("TID"));
        waitFor(() -> text(sign, R.id.textview_nosign).equals("未分派(2)"));
        // The arrow reveals the auto-assign button, which the check below proves is now visible.
        sign.findViewById(R.id.button_nosignarrow).performClick();
        assertEquals(View.VISIBLE, sign.findViewById(R.id.button_autosign).getVisibility());
        sign.findViewById(R.id.button_autosign).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        waitFor(() -> text(sign, R.id.textview_alreadysign).equals("已分派(1)"));
        // Auto-assign gives each point to its village's inspector, so only the DONGSHENG point is
        // assigned.
        assertEquals("U0005", p.getString("DutyUser")); // 三角村 has no inspector

        sign.findViewById(R.id.textview_alreadysign).performClick();
        ListView assigned = sign.findViewById(R.id.listview_alreadysignlist);
        waitFor(() -> assigned.getAdapter() != null && assigned.getAdapter().getCount() == 2);
        // On the assigned list, the second tap of the select icon takes the point back, so both
        // points are unassigned again.
        tapTwice(assigned, 0, R.id.imageview_select);
        waitFor(() -> text(sign, R.id.textview_nosign).equals("未分派(2)"));
        assertEquals("未指派", p.getString("AlreadySign"));
    }

    @Test
    public void anUnassignedPointIsTakenOffTheTask() throws Exception {
        server.data.put("inspectPoints", new JSONArray()); // not data.json's task of today
        JSONObject p = liveTask(DONGSHENG)[0];
        DisasterInspectSignActivity sign = openSign(p.getString("TID"));
        pick(sign, R.id.spinner_town, "西郊街道");
        pick(sign, R.id.spinner_village, "东升村");
        sign.findViewById(R.id.button_search).performClick();
        ListView unassigned = sign.findViewById(R.id.listview_nosignlist);
        waitFor(() -> unassigned.getAdapter() != null && unassigned.getAdapter().getCount() == 2);
        assertEquals("to=116.105,24.29", guideTarget(sign, unassigned));
        // On the unassigned list, the same double tap removes the point from the task on the
        // server.
        tapTwice(unassigned, 0, R.id.imageview_select);
        waitFor(() -> server.arr("inspectPoints").length() == 0);
        waitFor(() -> text(sign, R.id.textview_nosign).equals("未分派(0)"));
    }

    // ---------------------------------------------------------------- helpers

    /** The sign screen of the task, opened from the manager's task list. */
    DisasterInspectSignActivity openSign(String tid) {
        HomePageActivity home = loginAs("mzadmin");
        home.new WebJsInteration().DisasterInspectTask();
        DisasterInspectTaskListActivity tasks = openStarted(home);
        ListView rows = tasks.findViewById(R.id.listview_list);
        // The task list must hold more than its headers plus the extra entry, meaning at least one
        // task row, before row 0 is opened.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + 1);
        clickRow(rows, 0);
        DisasterInspectSignActivity sign = openStarted(tasks);
        // Callers must make their task the first row. This check fails if another task is listed
        // first.
        assertEquals(tid, sign.getIntent().getStringExtra("tid"));
        return sign;
    }

    /**
     * A task created an hour ago and due in a week, with an unassigned point for each GNo, as
     * CreateDisasterInspectTask makes them.
     */
    JSONObject[] liveTask(String... gnos) throws Exception {
        int n = server.arr("inspectTasks").length();
        // n is the current task count, so with one existing task the new one is T91, created 59
        // minutes ago. Each later call is a minute newer, which puts later tasks first in the
        // newest-first list.
        String tid = "T9" + n, ctime = LocalDateTime.now().minusHours(1).plusMinutes(n).format(TIME);
        String etime = LocalDateTime.now().plusDays(7).format(TIME);
        server.arr("inspectTasks").put(new JSONObject().put("ID", tid).put("CTime", ctime).put("ETime", etime)
                .put("Remark", "巡查" + n).put("Creator", "U0001"));
        JSONObject[] points = new JSONObject[gnos.length];
        for (int i = 0; i < gnos.length; i++) {
            // Each point starts unassigned and uninspected, with zero position and distance. Point
            // ids are the task id plus P and the index, such as T91P0.
            points[i] = new JSONObject().put("ID", tid + "P" + i).put("TID", tid).put("GNo", gnos[i]).put("CTime", ctime)
                    .put("ETime", etime).put("AlreadySign", "未指派").put("DutyUser", "").put("DutyRealName", "")
                    .put("DutyMobile", "").put("STime", "").put("AlreadyInspect", "待巡检").put("ITime", "")
                    .put("ILo", 0).put("ILa", 0).put("Distance", 0).put("Deform", "").put("Describe", "");
            // The returned objects are the ones added to the server's array, and tests edit them
            // to change server state.
            server.arr("inspectPoints").put(points[i]);
        }
        return points;
    }

    /** The point, assigned to the inspector 刘洋 (mzinspect). */
    static JSONObject assigned(JSONObject p) throws Exception {
        // org.json's put returns the same object, so this marks p itself as assigned and returns
        // it for chaining.
        return p.put("AlreadySign", "已指派").put("DutyUser", "U0005").put("DutyRealName", "刘洋").put("DutyMobile", "13800138005");
    }

    /** Taps an icon of row i twice (the first tap marks the row, the second acts). */
    static void tapTwice(ListView list, int i, int iconId) {
        // Row i is counted after the header views, which occupy the list's first adapter
        // positions.
        int position = list.getHeaderViewsCount() + i;
        list.getAdapter().getView(position, null, list).findViewById(iconId).performClick();
        // Each tap uses a newly made row view, so the mark from the first tap must be kept by the
        // adapter, not by the view.
        list.getAdapter().getView(position, null, list).findViewById(iconId).performClick();
    }

    /** Answers the confirmation dialog shown last. */
    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
    }

    /** Where the navigation of row 0 leads, through the web map: "to=lon,lat". */
    static String guideTarget(Activity a, ListView list) {
        // Opens the guide dialog of the first row after the headers, then its web map option, and
        // reads the URL of the activity started.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.imageview_guide).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imageview_mapguide_webbrowse).performClick();
        String url = shadowOf(a).getNextStartedActivity().getDataString();
        // The cut ends at the URL's second comma, which drops whatever follows the latitude.
        return url.substring(url.indexOf("to="), url.indexOf(",", url.indexOf(",") + 1));
    }

    /** Starts the app for a user who logged in before, and waits for the home page's region list. */
    HomePageActivity loginAs(String loginId) {
        // Clearing the login info makes startLoggedIn build a new session, even when a user was
        // already signed in earlier in the test.
        ConstantDefine._loginUserInfo = null;
        HomePageActivity home = startLoggedIn(loginId);
        // The region lists were nulled before the test, so a non-null list means the home page has
        // loaded them for this session.
        waitFor(() -> RegionOperate.mRegionIDArray != null);
        return home;
    }

    static void setGps(double lo, double la) {
        // Longitude is given first, then latitude. The fix is only the last known GPS location,
        // and the app reads it when it next asks.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(lo);
        fix.setLatitude(la);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps row i of the list's own rows (after its headers). */
    static void clickRow(ListView list, int i) {
        int position = list.getHeaderViewsCount() + i;
        // Goes through performItemClick with a newly made row view, so the list's item click
        // listener runs as it would for a real tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /** Chooses the entry with that text in a spinner, as a user would, and lets its listener run. */
    static void pick(Activity a, int spinnerId, String entry) {
        Spinner spinner = a.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
                // Waiting for the selection and then idling gives the spinner's listener time to
                // run, such as one that fills the village spinner after a town is chosen.
                waitFor(() -> spinner.getSelectedItem().toString().equals(entry));
                idleFor(100);
                return;
            }
        }
        // An entry that is not present, for example a village asked for before its town, fails at
        // once instead of leaving a wrong selection.
        throw new AssertionError("no " + entry + " in the spinner");
    }

    /** The point of the task tid (the first one). */
    JSONObject point(String tid) {
        // Returns the first point whose TID matches, or null when the task has none, such as after
        // the point was taken off the task.
        for (JSONObject p : RestServer.list(server.arr("inspectPoints"))) {
            if (p.optString("TID").equals(tid)) {
                return p;
            }
        }
        return null;
    }
}
