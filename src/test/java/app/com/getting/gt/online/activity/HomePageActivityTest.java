package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.GuestInfoDefine;

import org.junit.Test;

public class HomePageActivityTest extends AppTest {

    @Test
    public void autoLoginWithTheStoredIdShowsTheUser() {
        HomePageActivity home = startLoggedIn("mzadmin");
        assertTrue(((TextView) home.findViewById(R.id.textview_usrinfo)).getText().toString().startsWith("李明,"));
    }

    @Test
    public void downloadPageShowsWhereTheAppIsDownloaded() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().Download();
        DownloadActivity download = openStarted(home);
        assertEquals(GuestInfoDefine.downloadUrl, ((TextView) download.findViewById(R.id.textview_url)).getText().toString());
        assertTrue(GuestInfoDefine.downloadUrl.length() > 0);
    }
}
