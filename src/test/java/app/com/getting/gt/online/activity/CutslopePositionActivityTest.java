/*
 * Opens CutslopePositionActivity the way a user does, through the household list, and checks its
 * detail fields, its photo pager and two edits written back to the city server. openFromList waits
 * until the fill time is shown and the mLoadDataProgress indicator has closed, so no dialog is
 * clicked while the screen is still loading. The server records read afterwards show what each
 * edit stored.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;

import app.com.getting.gt.online.R;
import app.com.getting.gt.online.app.LoadDataProgress;

import org.json.JSONObject;
import org.junit.Test;

/** One cut-slope household's map and detail, as the household list opens it. */
public class CutslopePositionActivityTest extends PointTestBase {

    /** The household list, with the row of host tapped; the detail screen it starts, built. */
    private CutslopePositionActivity openFromList(String host) {
        // The longitude comes first; the position-correction test expects that same 116.1052 to
        // become the slope's Lo.
        deviceAt(116.1052, 24.2902);
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().CutSlopeSMSSend();
        CutslopePointListActivity list = screen(home, CutslopePointListActivity.class);
        waitFor(() -> text(list, R.id.textview_title).startsWith("削坡建房户("));
        ListView rows = list.findViewById(R.id.listview_list);
        int at = 0;
        while (!text(row(rows, at), R.id.textview_name).endsWith(host)) at++;
        tapRow(rows, at);
        CutslopePositionActivity pos = screen(list, CutslopePositionActivity.class);
        LoadDataProgress progress = field(pos, "mLoadDataProgress");
        // The progress indicator is read reflectively, and the screen counts as ready only when
        // the fill time is non-empty and the indicator is closed.
        waitFor(() -> text(pos, R.id.textview_cutslope_filltime).length() > 0 && !progress.isShow());
        return pos;
    }

    @Test
    public void detailShowsTheHouseholderTheSlopeAndItsPhoto() {
        CutslopePositionActivity pos = openFromList("刘建军");
        assertEquals("西郊街道东升村三组刘建军", text(pos, R.id.textview_cutslope_name));
        assertEquals("刘建军:13600136002", text(pos, R.id.textview_cutslope_host));
        assertEquals("刘村长:13500135001", text(pos, R.id.textview_cutslope_villagecadre));
        // This field shows a property value with four decimals in 万元.
        assertEquals("35.5000(万元)", text(pos, R.id.textview_cutslope_threatpop));
        assertEquals(moved("2019-03-15 00:00:00", "yyyy年MM月dd日"), text(pos, R.id.textview_cutslope_filltime));
        assertEquals("梅江区人民广场避难场所", text(pos, R.id.textview_cutslope_emergency1));
        ListView pics = pos.findViewById(R.id.listview_disaster_smallpic);
        assertEquals(1, pics.getAdapter().getCount());
        row(pics, 0).findViewById(R.id.imageview_disasterpointsmallpic_pic1).performClick();
        // mIntent has to be set before the pager screen can be built from pos.
        waitFor(() -> field(pos, "mIntent") != null);
        ViewPagerActivity pager = screen(pos, ViewPagerActivity.class);
        // The first page's indicator reads 1/1, matching the single picture in the list.
        assertEquals("1/1", text(((android.support.v4.view.ViewPager) pager.findViewById(R.id.view_pager)).getChildAt(0), R.id.indicator));
    }

    @Test
    public void correctingThePositionMovesTheSlopeOnTheCityServer() throws Exception {
        CutslopePositionActivity pos = openFromList("曾秀英");
        pos.findViewById(R.id.textview_cutslope_updatelola).performClick();
        // Confirming the dialog sends the device's current position, so the stored Lo becomes
        // 116.1052, checked to 1e-5.
        dialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "更新市服务器数据成功".equals(toast()));
        JSONObject slope = record("cutSlopePoints", "GNo", "441402510005");
        assertEquals(116.1052, slope.getDouble("Lo"), 1e-5);
    }

    @Test
    public void editingAHouseholderUpdatesTheCityServer() throws Exception {
        CutslopePositionActivity pos = openFromList("刘建国");
        pos.findViewById(R.id.textview_cutslope_updatehostinfo).performClick();
        // The title (1/2) shows the first of this slope's two householders; the right arrow moves
        // to the second one, whose mobile then fills the field.
        assertTrue(dialogShows("请修改户主信息(1/2)"));
        EditText mobile = dialog().findViewById(R.id.edittext_cutslope_mobile);
        mobile.requestFocus();
        dialog().findViewById(R.id.imageview_cutslope_right).performClick();
        assertEquals("13600136002", mobile.getText().toString());
        // A 7-digit number is refused with a toast and nothing is sent; the 11-digit one is
        // accepted.
        mobile.setText("1360013");
        dialog().findViewById(R.id.button_ok).performClick();
        assertEquals("手机号码不合法", toast());

        mobile.setText("13600136009");
        dialog().findViewById(R.id.button_ok).performClick();
        waitFor(() -> "更新市服务器数据成功".equals(toast()));
        JSONObject slope = record("cutSlopePoints", "GNo", "441402510004");
        // HostName and HostMovePhone store the householders as lists joined by ';', in the same
        // order, and only the second mobile changed.
        assertEquals("刘建国;刘建军", slope.getString("HostName"));
        assertEquals("13600136001;13600136009", slope.getString("HostMovePhone"));
    }
}
