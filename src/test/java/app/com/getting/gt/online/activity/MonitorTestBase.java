package app.com.getting.gt.online.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.app.RegionOperate;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;

/** What the monitoring tests share: the logged-in start, the device position, list rows and dialogs. */
abstract class MonitorTestBase extends AppTest {

    /**
     * The region table is static too: cleared as a new process would have it, so that an earlier
     * test's late alarm reply finds no table and skips the step that needs the user's region.
     */
    @Before
    public void noRegionTableYet() {
        RegionOperate.mRegionIDArray = null;
        RegionOperate.mRegionNameArray = null;
        RegionOperate.mRegionBelongArray = null;
    }

    /** mzadmin's home page, with the device near the 三角村 station and the region table loaded. */
    protected HomePageActivity home() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(24.2510);
        fix.setLongitude(116.1300);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        HomePageActivity home = startLoggedIn("mzadmin");
        waitFor(() -> RegionOperate.mRegionBelongArray != null);
        return home;
    }

    /** The list's own adapter (without the header and footer views). */
    protected static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view the list's adapter makes for a position of its own data. */
    protected static View row(ListView list, int position) {
        return adapter(list).getView(position, null, list);
    }

    /** A tap on a row (position counted in the adapter's data, after any header). */
    protected static void tapRow(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        list.performItemClick(row(list, position), at, list.getAdapter().getItemId(at));
    }

    private Activity openedFrom;
    private Intent opened;

    /** Opens the screen a (non-home) screen started, as openStarted does, and remembers it for back(). */
    protected <T extends Activity> T open(Activity from) {
        openedFrom = from;
        opened = shadowOf(from).peekNextStartedActivity();
        return openStarted(from);
    }

    /** Returns from the screen open() opened: the screen under it clears its launch guard. */
    protected void back() {
        shadowOf(openedFrom).receiveResult(opened, Activity.RESULT_CANCELED, null);
    }

    /** The screen started last from this one; its launch guard is cleared as on a return. */
    protected static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return intent;
    }

    /** The alert shown last (progress dialogs aside). */
    protected static AlertDialog lastAlert() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog) return (AlertDialog) shown.get(i);
        }
        return null;
    }

    /** A photo in the device's storage, as the gallery hands it back. */
    protected static Intent pickedPhoto() throws Exception {
        File file = new File(context().getCacheDir(), "slope.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent().setData(Uri.fromFile(file));
    }
}
