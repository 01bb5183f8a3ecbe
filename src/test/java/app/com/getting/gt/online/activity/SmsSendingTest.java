/*
 * Drives the two SMS-sending screens from the home page's JavaScript bridge against the test REST
 * server. Each test opens a screen, checks the per-day counts in its list, then presses a row's
 * resend button, confirms, and checks both the row and the server's task record. task() reads that
 * record back from the server's smsTasks array by TaskID, so assertions on Resends and Receivers
 * see what the resend changed. Each test also runs one request with the server down and expects a
 * toast that starts with the data-fetch error text.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.ConstantDefine;
import app.com.getting.gt.online.func.CommonFunction;
import app.com.getting.gt.online.util.DateUtil;

import gtserver.RestServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Today's alarm SMS and the newest manual SMS, with the resending of failed messages. */
public class SmsSendingTest extends ScreenTest {

    /**
     * Looks up the smsTasks entry by its TaskID, passing the id in string form.
     */
    private JSONObject task(int id) {
        return RestServer.find(server.arr("smsTasks"), "TaskID", String.valueOf(id));
    }

    @Test
    public void alarmSmsOfTheDayAreCountedAndFailedOnesResent() throws Exception {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().AlarmSMS();
        NewAlarmSmsActivity sms = openStarted(home);
        ListView list = loaded(sms, R.id.listview_list);
        // Row 0 carries the fixture's 2024-06-15 after moved has shifted it, so the expected date
        // follows the day the data was moved to rather than a fixed date.
        assertEquals(moved("2024-06-15 00:00:00", "yyyy-MM-dd"), cell(list, 0, R.id.textview_text1));
        assertEquals("3", cell(list, 0, R.id.textview_text2));
        // text3 drops from 2 to 0 and text4 rises from 0 to 2 after the resend below, so text3
        // acts as the failed count and text4 as the resent count.
        assertEquals("2", cell(list, 0, R.id.textview_text3));
        assertEquals("0", cell(list, 0, R.id.textview_text4));

        // A resend the server cannot take is told.
        withServerDown(() -> {
            // Every resend press asks for confirmation, which is why confirm() follows each click;
            // with the server down, only the error toast is awaited.
            row(list, 0).findViewById(R.id.button_repeatsend).performClick();
            confirm();
            settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据出错"));
        });

        row(list, 0).findViewById(R.id.button_repeatsend).performClick();
        confirm();
        // The wait is on the failed column reaching 0 rather than on the toast, because until the
        // resend reply arrives the latest toast is still the earlier error.
        settle(() -> "0".equals(cell(list, 0, R.id.textview_text3)));
        assertEquals("重发短信成功1", ShadowToast.getTextOfLatestToast());
        assertEquals("2", cell(list, 0, R.id.textview_text4));
        // INVISIBLE rather than GONE, so the row keeps its layout once nothing is left to resend.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.button_repeatsend).getVisibility());
        // One resend is recorded on task 1011 although text4 shows 2, and the receiver at index 2
        // now has State 0.
        assertEquals(1, task(1011).getJSONArray("Resends").length());
        assertEquals(0, task(1011).getJSONArray("Receivers").getJSONObject(2).getInt("State"));
    }

    /** An office SMS as the office-SMS screen posts it; returns the server's reply. */
    private static String sendOfficeSms(String mobiles, String text) throws Exception {
        // Posts a form body to the app's office-SMS URL, with the encrypted login id as id and the
        // ';'-separated numbers as codecoll; the message text is sent as UTF-8 bytes.
        HttpURLConnection c = (HttpURLConnection) new URL(ConstantDefine.SENDOFFICEPEOPLESMS_FUNC_URL).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(String.format("id=%s&codecoll=%s&msg=%s", CommonFunction.EncryptLoginID(), mobiles, text)
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The whole reply body becomes the returned string; the test compares it with counts such
        // as "2" and "0".
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void newestOfficeSmsAreListedByDayAndFailedOnesResent() throws Exception {
        task(1008).put("UTime", moved("2024-06-14 16:30:00", "yyyy-MM-dd HH:mm:ss")); // data.json's batch of today, a day back
        HomePageActivity home = startLoggedIn("mzadmin");
        // Two numbers give "2"; an empty message or an empty number list gives "0".
        assertEquals("2", sendOfficeSms("13800138002;1500015", "请值班人员24小时在岗，保持通讯畅通。"));
        assertEquals("0", sendOfficeSms("13800138002", ""));
        assertEquals("0", sendOfficeSms("", "今晚开会"));
        home.new WebJsInteration().OfficeNewestSMSSend();
        NewCustomSmsActivity sms = openStarted(home);
        assertEquals("办公短信最新发送", text(sms, R.id.textview_title));
        ListView list = loaded(sms, R.id.listview_list);
        // Today's one batch: one delivered, one to a malformed number failed.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount());
        // Data rows start after any header views, so first is the adapter position of today's row;
        // for the same reason the count above subtracts header and footer views.
        int first = list.getHeaderViewsCount();
        // This date comes from the clock, not from moved, because sendOfficeSms created the batch
        // during the test.
        assertEquals(DateUtil.GetCurrentTime().substring(0, 10), cell(list, first, R.id.textview_textdate));
        assertEquals("1", cell(list, first, R.id.textview_text2));
        assertEquals("1", cell(list, first, R.id.textview_text3));

        row(list, first).findViewById(R.id.button_repeatsend).performClick();
        confirm();
        settle(() -> "0".equals(cell(list, first, R.id.textview_text3)));
        // After the resend, text4 shows 1 and the failed column is back to 0.
        assertEquals("1", cell(list, first, R.id.textview_text4));
        assertEquals(1, task(1015).getJSONArray("Resends").length());
        assertEquals(5, task(1015).getInt("Template")); // the text came from the duty template

        // Paging back brings the day before that has batches.
        sms.onAppendData();
        // Paging grows the data rows from 1 to 3, and the row for the previous day with batches
        // lands at first + 2.
        settle(() -> list.getAdapter().getCount() - list.getFooterViewsCount() - list.getHeaderViewsCount() == 3);
        assertEquals(moved("2024-06-14 00:00:00", "yyyy-MM-dd"), cell(list, first + 2, R.id.textview_textdate));
        assertEquals("3", cell(list, first + 2, R.id.textview_text2));
        // That day's resend button stays hidden, the same way as a row after a successful resend.
        assertEquals(View.INVISIBLE, row(list, first + 2).findViewById(R.id.button_repeatsend).getVisibility());

        // A reload while the server is unreachable has to end in the error toast.
        withServerDown(() -> {
            sms.onReflashData();
            settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取数据出错"));
        });
    }
}
