/*
 * Exercises the media screens. The video player is reached from the help list. The voice and video
 * recorders are started directly with path and filename extras, and the photo viewer with a file
 * extra. Each recorder test checks the result code the screen finishes with: RESULT_OK after a
 * stop, and RESULT_CANCELED when recording cannot start or the screen is closed.
 */
package app.com.getting.gt.online.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.VideoView;

import app.com.getting.gt.online.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import uk.co.senab.photoview.PhotoView;

/**
 * The media screens. The voice and video recorders and the photo player are opened by the
 * inspection and device screens with these extras; the video player is also opened by the help
 * list, which is how it is reached here.
 */
public class MediaScreensTest extends PointTestBase {

    /**
     * Reads the varargs as key, value pairs. A trailing key without a value is dropped because the
     * loop needs k + 1 inside the array, so with(X, "a", "1", "b") puts only a=1.
     */
    private static Intent with(Class<?> screen, String... kv) {
        Intent i = new Intent(context(), screen);
        for (int k = 0; k + 1 < kv.length; k += 2) i.putExtra(kv[k], kv[k + 1]);
        return i;
    }

    @Test
    public void aHelpVideoPlaysInThePlayer() {
        HomePageActivity home = startLoggedIn("mzadmin");
        home.new WebJsInteration().SystemHelp();
        HelpListActivity help = screen(home, HelpListActivity.class);
        ListView rows = help.findViewById(R.id.listview_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        int at = rows.getHeaderViewsCount();
        while (!shows(row(rows, at), "notify") && !shows(row(rows, at), "通知")) at++;
        rows.performItemClick(row(rows, at), at, rows.getAdapter().getItemId(at));
        PlayVideoActivity player = screen(help, PlayVideoActivity.class);
        VideoView video = player.findViewById(R.id.video_view);
        // The player must be given the entry's video address as its URI.
        assertEquals("http://www.vendor.example/downloads/help/notify.mp4", shadowOf(video).getVideoURIString());
    }

    @Test
    public void voiceIsRecordedIntoTheGivenFileUntilStopped() {
        File dir = context().getCacheDir();
        // The cache directory exists, so the recorder can create note.mp4 there.
        ActivityController<VoiceActivity> controller = Robolectric.buildActivity(VoiceActivity.class,
                with(VoiceActivity.class, "path", dir.getPath(), "filename", "note.mp4")).setup();
        Activity voice = controller.get();
        voice.findViewById(R.id.button_start).performClick();
        // The countdown showing 60 seconds left marks that recording has begun, and the file must
        // already exist.
        waitFor(() -> text(voice, R.id.textview_cameratime).equals("还剩下60秒"));
        assertTrue(new File(dir, "note.mp4").exists());
        // A stop in the first two seconds is not taken.
        voice.findViewById(R.id.button_start).performClick();
        assertFalse(voice.isFinishing());
        // At 58 seconds left, two seconds in, the next stop is accepted and the screen finishes
        // with RESULT_OK.
        waitFor(() -> text(voice, R.id.textview_cameratime).equals("还剩下58秒"));
        voice.findViewById(R.id.button_start).performClick();
        assertTrue(voice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
        controller.pause().stop().destroy(); // as the finish ends it: its countdown stops
    }

    @Test
    public void aRecordingThatCannotStartReturnsNoRecording() {
        // This directory was never created, so the recorder cannot start and finishes with
        // RESULT_CANCELED.
        File dir = new File(context().getCacheDir(), "gone");
        Activity voice = Robolectric.buildActivity(VoiceActivity.class,
                with(VoiceActivity.class, "path", dir.getPath(), "filename", "note.mp4")).setup().get();
        voice.findViewById(R.id.button_start).performClick();
        assertTrue(voice.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(voice).getResultCode());
    }

    @Test
    public void videoIsRecordedUntilStoppedAndClosingCancels() {
        File dir = context().getCacheDir();
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class,
                with(CameraActivity.class, "path", dir.getPath(), "filename", "clip.mp4")).setup();
        Activity camera = controller.get();
        // button_change is pressed before start. The countdown reaching 28 seconds left marks
        // recording under way.
        camera.findViewById(R.id.button_change).performClick();
        camera.findViewById(R.id.button_start).performClick();
        waitFor(() -> text(camera, R.id.textview_cameratime).equals("还剩下28秒"));
        later(10);
        camera.findViewById(R.id.button_start).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        controller.pause().stop().destroy();

        Activity again = Robolectric.buildActivity(CameraActivity.class,
                with(CameraActivity.class, "path", dir.getPath(), "filename", "clip2.mp4")).setup().get();
        // A second recorder closed before recording returns RESULT_CANCELED.
        again.findViewById(R.id.button_close).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    @Test
    public void aPhotoFileIsShown() throws Exception {
        File photo = new File(context().getCacheDir(), "shown.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64×48 JPEG is written to the cache directory. A drawable width of 64 shows the
            // viewer decoded the file at full size.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        Activity player = Robolectric.buildActivity(PlayPhotoActivity.class,
                with(PlayPhotoActivity.class, "file", photo.getPath())).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((PhotoView) player.findViewById(R.id.photoview)).getDrawable();
        assertNotNull(shown);
        assertEquals(64, shown.getBitmap().getWidth());
    }
}
