/*
 * Checks the home page from start-up on. That covers which index page and rights an auto-login
 * loads for each user level, the splash screen shown while the page starts, a stored id the server
 * no longer knows, the personal centre with avatar upload and logout, the new-version offer, the
 * alarm notification and the download page. Level pages are read through pageOf, which calls the
 * page-finished callback by hand so the rights call loaded after it is recorded too.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import app.com.getting.gt.online.AppTest;
import app.com.getting.gt.online.R;
import app.com.getting.gt.online.define.GuestInfoDefine;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class HomePageActivityTest extends AppTest {

    /**
     * Returns the loaded page URL followed by the last URL loaded after onPageFinished has been
     * called by hand. For a logged-in user that pair is the level's index page and a
     * javascript:SetUserRight call with the user's rights.
     */
    private static String pageOf(HomePageActivity home) {
        WebView web = home.findViewById(R.id.homepage_webview_web);
        ShadowWebView shadow = shadowOf(web);
        String page = shadow.getLastLoadedUrl();
        shadow.getWebViewClient().onPageFinished(web, page);
        return page + " " + shadow.getLastLoadedUrl();
    }

    @Test
    public void autoLoginOpensThePageOfTheUsersLevelWithTheirRights() throws Exception {
        HomePageActivity home = startLoggedIn("mzadmin");
        assertTrue(((TextView) home.findViewById(R.id.textview_usrinfo)).getText().toString().startsWith("李明,"));
        // The first user record's rights string must reach the page unchanged, inside the
        // SetUserRight call.
        String rights = server.data.getJSONArray("users").getJSONObject(0).getString("UserRightCodeColl");
        assertEquals("file:///android_asset/appHtml/homePage/countyindex.html javascript:SetUserRight('" + rights + "')", pageOf(home));

        String village = pageOf(startLoggedIn("mzvillage")), browse = pageOf(startLoggedIn("mzbrowse"));
        assertTrue(village.startsWith("file:///android_asset/appHtml/homePage/villageindex.html javascript:SetUserRight('R100004;"));
        assertTrue(browse.startsWith("file:///android_asset/appHtml/homePage/browseindex.html javascript:SetUserRight('R100005;"));
        // The entries of each level's branch are among the rights its page is given; the browse page's, all.
        String town = pageOf(startLoggedIn("tstown"));
        assertTrue(village.contains("R101213") && pageOf(startLoggedIn("mzinspect")).contains("R101314"));
        // The town user's page must carry all six branch rights listed here. The village and
        // inspect users must each carry their own branch entry.
        for (String right : "R101212 R101213 R101214 R101313 R101314 R101315".split(" ")) assertTrue(right, town.contains(right));
        // Every data-right attribute in the browse page's asset HTML must appear among the browse
        // user's rights. An entry added there without the matching right fails here.
        Matcher entry = Pattern.compile("data-right=\"(\\w+)\"").matcher(
                new String(context().getAssets().open("appHtml/homePage/browseindex.html").readAllBytes(), StandardCharsets.UTF_8));
        while (entry.find()) assertTrue(entry.group(1), browse.contains(entry.group(1)));
    }

    @Test
    public void theSplashShowsWhileTheHomePageStartsAndClosesAfterLogin() {
        storeRegionAndLogin(MEIZHOU, "mzadmin");
        // The page is built directly rather than through startLoggedIn, so the splash start can be
        // observed.
        HomePageActivity home = org.robolectric.Robolectric.buildActivity(HomePageActivity.class).setup().get();
        Intent[] started = new Intent[1];
        // Started intents are polled until one with a component turns up. The one-element array
        // carries it out of the lambda.
        waitFor(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(SplashActivity.class.getName(), started[0].getComponent().getClassName());
        SplashActivity splash = org.robolectric.Robolectric.buildActivity(SplashActivity.class, started[0]).setup().get();
        // The splash registers itself in the static _instance and must then finish on its own
        // after login.
        assertEquals(splash, SplashActivity._instance);
        waitFor(splash::isFinishing);
    }

    @Test
    public void aStoredIdTheServerNoLongerKnowsLeadsToLogin() {
        storeRegionAndLogin(MEIZHOU, "nobody");
        HomePageActivity home = org.robolectric.Robolectric.buildActivity(HomePageActivity.class).setup().get();
        waitFor(home::isFinishing);
        assertEquals("登录信息已改变，请重新验证", ShadowToast.getTextOfLatestToast());
        // The default x would come back if the key were missing, so an empty string proves an
        // empty value was written.
        assertEquals("", home.getSharedPreferences("setting", 0).getString("autologinid", "x"));
        assertTrue(openStarted(home) instanceof LoginActivity);
    }

    @Test
    public void personalCentreShowsTheUserChangesTheAvatarAndLogsOut() throws Exception {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.findViewById(R.id.imageview_person_pic).performClick();
        Dialog centre = ShadowDialog.getLatestDialog();
        assertEquals("李明", ((TextView) centre.findViewById(R.id.textview_personcenter_welcome)).getText().toString());
        ListView info = centre.findViewById(R.id.list_personcenter_userinfo);
        assertEquals("梅江区自然资源局", ((java.util.Map<?, ?>) info.getAdapter().getItem(1)).get("ItemText"));

        // A picture from the gallery is shrunk, sent as BASE64 to UploadUserPic and kept by the server.
        centre.findViewById(R.id.imageview_person_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        // The negative button of the avatar dialog leads to the gallery, so the next intent is
        // ACTION_PICK.
        Intent pick = nextStarted(home);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(home.getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 400×300 JPEG is written to the cache directory, and its file URI is returned as
            // the picked image.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject user = server.data.getJSONArray("users").getJSONObject(0);
        // A non-empty Pic on the server record shows the upload arrived. Its content is not
        // checked.
        assertTrue(user.getString("Pic").length() > 0);

        home.findViewById(R.id.imageview_person_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Logout, like the unknown id, clears autologinid to an empty string and opens the login
        // screen.
        assertEquals("", home.getSharedPreferences("setting", 0).getString("autologinid", "x"));
        assertTrue(openStarted(home) instanceof LoginActivity);
    }

    @Test
    public void versionCheckOffersANewerVersionForDownload() throws Exception {
        // The server's first version record is given a version the app must treat as newer, which
        // makes the offer dialog appear after login.
        server.data.getJSONArray("versions").getJSONObject(0).put("Version", "1.0.2101.0101");
        HomePageActivity home = startLoggedIn("mzadmin");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本，马上下载更新包吗？", shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        Intent download = nextStarted(home);
        // Accepting the offer starts an intent whose data is the package's download address.
        assertEquals("http://www.vendor.example/downloads/GTOnline.apk", download.getDataString());
    }

    @Test
    public void theAlarmAtThePhonesPlaceIsPostedOnTheAppsChannel() {
        // A last-known GPS position is set before login, so the alarm check has a place to look
        // up.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(24.2510);
        here.setLongitude(116.1300);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomePageActivity home = startLoggedIn("mzadmin");
        NotificationManager notices = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(notices).size() > 0);
        // The notification must carry the gtonline channel id, since newer Android versions
        // require a channel to post one.
        assertEquals("gtonline", shadowOf(notices).getAllNotifications().get(0).getChannelId());
    }

    @Test
    public void downloadPageShowsWhereTheAppIsDownloaded() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().Download();
        DownloadActivity download = openStarted(home);
        // downloadUrl must be non-empty. Otherwise the equality below would also pass on an empty
        // view.
        assertTrue(GuestInfoDefine.downloadUrl.length() > 0);
        assertEquals(GuestInfoDefine.downloadUrl, ((TextView) download.findViewById(R.id.textview_url)).getText().toString());
    }
}
