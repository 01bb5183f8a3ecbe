/*
 * Drives the other-inspection list that the home page's OtherInspectList entry opens, against the
 * test server, with the device placed by deviceAt before login. Each test goes home page, then
 * list, then OtherInspectInfoInputActivity, and checks the screens' text, toasts and the records
 * the server keeps. The list is filtered by typing dates straight into the search dialog's
 * buttons; the region tab swaps in other users' records. A new record is traced from the input
 * form to the server's otherInspects and pointMedia data, then reopened from the reloaded list in
 * append mode.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import app.com.getting.gt.online.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;

/** Other (综合) inspections: the list the home page's OtherInspectList opens, and its records. */
public class OtherInspectListActivityTest extends PointTestBase {

    /**
     * Opens the list as the given user and returns it once the title, which carries the counts in
     * brackets, has been filled in by the first load.
     */
    private OtherInspectListActivity open(String user) {
        // The first argument is the longitude: the new record later keeps 116.1052 as its ILo.
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn(user);
        home.new WebJsInteration().OtherInspectList();
        OtherInspectListActivity list = screen(home, OtherInspectListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("综合巡查("));
        return list;
    }

    /**
     * Sets the search dialog's start and end buttons' text directly instead of going through a
     * date picker, then presses OK so the list reloads for that range.
     */
    private static void dates(OtherInspectListActivity list, String from, String to) {
        list.findViewById(R.id.imageview_searchdate).performClick();
        ((Button) dialog().findViewById(R.id.button_startdate)).setText(from);
        ((Button) dialog().findViewById(R.id.button_enddate)).setText(to);
        dialog().findViewById(R.id.button_dateok).performClick();
    }

    /**
     * Counts records past the list's header views, so index 0 is the first record, whatever
     * headers the list has.
     */
    private static View item(ListView rows, int i) {
        return row(rows, rows.getHeaderViewsCount() + i);
    }

    @Test
    public void ownAndRegionRecordsAreListedByDate() {
        OtherInspectListActivity list = open("mzadmin");
        ListView rows = list.findViewById(R.id.listview_list);
        // The first list covers the last six months, which hold the user's record of 26 days ago.
        assertEquals("综合巡查(1/1)", text(list, R.id.textview_title));
        // Start after end is refused with a toast before any request, so the title is asserted at
        // once, without waiting.
        dates(list, "2024-06-01", "2024-05-01");
        assertEquals("开始日期不能大于或等于结束日期", toast());
        // The range from the 10th to the 15th misses the user's one record and gives 0/0; the
        // month's range on the next call brings it back as 1/1.
        dates(list, moved("2024-06-10 00:00:00", "yyyy-MM-dd"), moved("2024-06-15 00:00:00", "yyyy-MM-dd"));
        waitFor(() -> "综合巡查(0/0)".equals(text(list, R.id.textview_title)));
        dates(list, moved("2024-05-01 00:00:00", "yyyy-MM-dd"), moved("2024-05-31 00:00:00", "yyyy-MM-dd"));
        waitFor(() -> "综合巡查(1/1)".equals(text(list, R.id.textview_title)));
        assertEquals("梅江区江北堤岸", text(item(rows, 0), R.id.textview_address));
        assertEquals(moved("2024-05-20 15:00:00", "yyyy年MM月dd日 HH:mm"), text(item(rows, 0), R.id.textview_inspecttime));

        // The region tab: the village's record, not Taishan's.
        list.findViewById(R.id.textview_sign).performClick();
        // The region tab loads asynchronously, so the first row is awaited until it shows the
        // village's address.
        waitFor(() -> text(item(rows, 0), R.id.textview_address).contains("东升村"));
        assertEquals("综合巡查(1/1)", text(list, R.id.textview_title));
        assertEquals("张伟    13800138002", text(item(rows, 0), R.id.textview_userinfo));
        item(rows, 0).findViewById(R.id.imageview_usermobile).performClick();
        // The phone icon on a row starts a dial intent whose tel: number is the mobile shown in
        // that row's user info.
        assertEquals("tel:13800138002", startedAction(list, Intent.ACTION_DIAL).getData().toString());
    }

    @Test
    public void aVillageUserCannotAddRecords() {
        OtherInspectListActivity list = open("mzvillage");
        // The add icon is hidden for a village user, so no input screen can be reached from this
        // list.
        assertEquals(View.GONE, list.findViewById(R.id.imageview_add).getVisibility());
    }

    @Test
    public void aNewRecordIsSavedWithItsPhotoAndCanBeAppendedToToday() throws Exception {
        OtherInspectListActivity list = open("mzadmin");
        list.findViewById(R.id.imageview_add).performClick();
        OtherInspectInfoInputActivity input = screen(list, OtherInspectInfoInputActivity.class);
        Spinner types = input.findViewById(R.id.spinner_type);
        waitFor(() -> types.getAdapter() != null);
        // The type spinner fills after a load; of its four entries, index 2 is chosen below and is
        // saved as the text 河道堤岸巡查.
        assertEquals(4, types.getAdapter().getCount());
        input.findViewById(R.id.textview_save).performClick();
        // With every field empty, the location is the check whose message shows, and nothing is
        // saved.
        assertEquals("请输入巡查地点", toast());

        types.setSelection(2);
        ((EditText) input.findViewById(R.id.edittext_location)).setText("梅江区江南堤岸");
        ((EditText) input.findViewById(R.id.edittext_describe)).setText("堤岸有渗水");
        input.findViewById(R.id.textview_selectphoto).performClick();
        Intent pick = startedAction(input, Intent.ACTION_GET_CONTENT);
        File photo = new File(context().getCacheDir(), "dike.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A small 40 by 30 JPEG is written to the cache and handed back as the picker's result
            // through a file URI, which the form lists as one media entry.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(input).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, ((ListView) input.findViewById(R.id.listview_medialist)).getAdapter().getCount());
        input.findViewById(R.id.textview_save).performClick();
        // The form finishes once the save has gone through, so the server's records are read only
        // after that.
        waitFor(input::isFinishing);

        JSONObject made = record("otherInspects", "Location", "梅江区江南堤岸");
        assertEquals("河道堤岸巡查", made.getString("TypeText"));
        assertEquals(116.1052, made.getDouble("ILo"), 1e-5);
        assertEquals("U0001", made.getString("DutyUser"));
        // The photo is kept as a pointMedia record whose Owner is "other:" plus the new record's
        // ID; it is awaited separately from the inspection record.
        waitFor(() -> record("pointMedia", "Owner", "other:" + made.optString("ID")) != null);
        JSONObject kept = record("pointMedia", "Owner", "other:" + made.getString("ID"));
        assertTrue(kept.getString("Data").length() > 100);
        // Looking the photo up again by its MNo must find the same owner, so that number
        // identifies this photo alone.
        assertEquals(kept.getString("Owner"), record("pointMedia", "MNo", kept.getString("MNo")).getString("Owner")); // its own number

        // Back on the list, which reloads: today's own record opens for appending photos.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // The result handed back above makes the list reload, after which it holds the earlier
        // record and the new one.
        ListView rows = list.findViewById(R.id.listview_list);
        waitFor(() -> "综合巡查(2/2)".equals(text(list, R.id.textview_title)));
        // Position is the header count, so the first record, today's own new one, is tapped; it
        // opens in append mode.
        rows.performItemClick(item(rows, 0), rows.getHeaderViewsCount(), 0);
        OtherInspectInfoInputActivity again = screen(list, OtherInspectInfoInputActivity.class);
        assertEquals("append", again.getIntent().getStringExtra("type"));
        waitFor(() -> ((ListView) again.findViewById(R.id.listview_medialist)).getAdapter().getCount() == 1);
        assertEquals("梅江区江南堤岸", text(again, R.id.textview_browselocation));
        assertEquals("上传照片", text(again, R.id.textview_save));
    }

    @Test
    public void anOldRecordOpensReadOnlyWithItsPhotos() {
        OtherInspectListActivity list = open("mzadmin");
        ListView rows = list.findViewById(R.id.listview_list);
        waitFor(() -> "综合巡查(1/1)".equals(text(list, R.id.textview_title)));
        rows.performItemClick(item(rows, 0), rows.getHeaderViewsCount(), 0);
        OtherInspectInfoInputActivity view = screen(list, OtherInspectInfoInputActivity.class);
        // An older record opens in browse mode, so the photo add and delete frame is hidden and
        // its one photo opens a one-page viewer.
        assertEquals("browse", view.getIntent().getStringExtra("type"));
        ListView photos = view.findViewById(R.id.listview_medialist);
        waitFor(() -> photos.getAdapter().getCount() == 1);
        assertEquals("河道堤岸巡查", text(view, R.id.textview_browsetype));
        assertEquals("李明    13800138001", text(view, R.id.textview_inspectuser));
        assertEquals(View.GONE, view.findViewById(R.id.frame_mediaoperate).getVisibility());
        photos.performItemClick(row(photos, 0), 0, 0);
        ViewPagerActivity pager = screen(view, ViewPagerActivity.class);
        assertEquals(1, ((android.support.v4.view.ViewPager) pager.findViewById(R.id.view_pager)).getAdapter().getCount());
    }
}
