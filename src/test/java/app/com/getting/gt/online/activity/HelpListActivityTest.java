/*
 * Signs in as a village-level user and checks three things: the help list holds only the documents
 * that user may read, a video entry opens the video player with its address, and a page entry
 * opens the help web page, which the back key then closes.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;

import org.junit.Test;

public class HelpListActivityTest extends AppTest {

    @Test
    public void helpListShowsTheDocsTheUserMayReadAndOpensThem() {
        HomePageActivity home = startLoggedIn("mzvillage");
        home.new WebJsInteration().SystemHelp();
        HelpListActivity list = openStarted(home);
        ListView rows = list.findViewById(R.id.listview_list);
        // Type 2 docs whose rights the village user has: the two open ones and the notify video.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        // The adapter count includes header and footer views. Three documents are expected once
        // those are taken out.
        assertEquals(3 + rows.getHeaderViewsCount() + rows.getFooterViewsCount(), rows.getAdapter().getCount());

        // Data rows start after the headers, so first is the adapter index of the first document.
        int first = rows.getHeaderViewsCount();
        android.view.View row = rows.getAdapter().getView(first, null, rows);
        assertEquals("入户通知操作视频", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        rows.performItemClick(row, first, rows.getAdapter().getItemId(first));
        android.content.Intent video = shadowOf(list).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://www.vendor.example/downloads/help/notify.mp4", video.getStringExtra("Url"));
        // A cancelled result is handed back for the player, so the list is the screen that handles
        // the next tap.
        shadowOf(list).receiveResult(video, android.app.Activity.RESULT_CANCELED, null);

        row = rows.getAdapter().getView(first + 1, null, rows);
        // The second document is a page, not a video, so it opens HelpActivity and its web view
        // loads that page's address.
        rows.performItemClick(row, first + 1, rows.getAdapter().getItemId(first + 1));
        HelpActivity page = openStarted(list);
        assertEquals("http://www.vendor.example/downloads/help/home.html",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.help_web)).getLastLoadedUrl());
        // On the page it was opened with, the back key closes the help page.
        page.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        org.junit.Assert.assertTrue(page.isFinishing());
    }
}
