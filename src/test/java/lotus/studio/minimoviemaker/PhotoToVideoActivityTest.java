/*
 * Drives the photo-to-video editor under Robolectric. Each test picks coloured photos through
 * TestSupport, opens the editor, taps its views and checks the preview, overlays, dialogs and
 * exported videos. The static helpers at the bottom are shared, and ReArrangeTest reuses open from
 * here. Exports are checked end to end: export polls until the next screen is started, then
 * measures the written file with the ffprobe program, which must be on the PATH. Colours are
 * compared with near, not equality, so small shifts such as JPEG loss in exported frames pass.
 */
package lotus.studio.minimoviemaker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import lotus.studio.TestSupport;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class PhotoToVideoActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void opensWithThePhotos() throws Exception {
        // Holding AsyncTask work in a paused executor freezes the photo load. That lets the test
        // see the screen before loading finishes: the latest dialog is up, and the preview already
        // shows the red first photo.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        PhotoToVideoActivity a = start(Color.RED, Color.BLUE);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        near(Color.RED, preview(a).getPixel(5, 5));
        // runAll runs the held background work on this thread. Idling the main looper then
        // delivers what that work posted back, which must close the dialog and leave both photos
        // in AppData.loadedImages.
        loader.runAll();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, AppData.loadedImages.size());
    }

    @Test
    public void playCyclesEveryCustomTime() throws Exception {
        PhotoToVideoActivity a = open(Color.RED, Color.BLUE, Color.GREEN);
        // The manual-time dialog must refuse an empty value. The first create tap leaves it open,
        // and only after 1 is typed does it close.
        a.findViewById(R.id.txt_manual).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.txt_new_playlist_create).performClick();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.edt_txt_new_playlist)).setText("1");
        d.findViewById(R.id.txt_new_playlist_create).performClick();
        assertFalse(d.isShowing());
        View play = a.findViewById(R.id.btn_play_pause);
        // The assertSame checks below need the preview to hold this very Bitmap object, not a copy
        // of it.
        Bitmap second = AppData.loadedImages.get(1).bitmap;
        // With a 1 s slide time, the second photo must appear between 900 ms and 1600 ms after
        // play. After pausing, 1500 ms more must not move it on.
        play.performClick();
        run(900);
        assertNotSame(second, preview(a));
        run(700);
        assertSame(second, preview(a));
        play.performClick();
        run(1500);
        assertSame(second, preview(a));
    }

    @Test
    public void panelsShowAndRemoveOverlays() throws Exception {
        PhotoToVideoActivity a = open(Color.RED);
        // In both panels, child 0 clears its overlay, while the frame at index 1 and the filter at
        // index 2 each set one.
        a.framesContainer.getChildAt(1).performClick();
        assertNotNull(a.frameImage.getDrawable());
        a.framesContainer.getChildAt(0).performClick();
        assertNull(a.frameImage.getDrawable());
        a.filtersContainer.getChildAt(2).performClick();
        assertNotNull(a.filterImage.getDrawable());
        a.filtersContainer.getChildAt(0).performClick();
        assertNull(a.filterImage.getDrawable());
    }

    @Test
    public void backAsksFirst() throws Exception {
        PhotoToVideoActivity a = open(Color.RED);
        // Back opens a three-button alert. Negative only closes it, neutral leaves the editor with
        // no next screen, and positive, used in doneAndSaveExportVideos, exports.
        back(a, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());
        back(a, AlertDialog.BUTTON_NEUTRAL);
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void doneAndSaveExportVideos() throws Exception {
        PhotoToVideoActivity a = open(Color.BLUE, Color.GREEN);
        // The exported frame is checked for the choices made here: txt_1, filter 1, frame 1 and
        // the first sticker of the sticker pager.
        a.findViewById(R.id.txt_1).performClick();
        a.filtersContainer.getChildAt(1).performClick();
        a.framesContainer.getChildAt(1).performClick();
        a.findViewById(R.id.btn_stickers).performClick();
        final ViewGroup pager = a.viewPager;
        // The sticker pages fill in later, so the test polls until the pager has a page before
        // tapping the first child of the first child of page 0.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() > 0;
            }
        });
        ((ViewGroup) ((ViewGroup) pager.getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.btn_done).performClick();
        String dir = Environment.getExternalStorageDirectory() + "/" + a.getString(R.string.app_name);
        assertEquals(dir + "/VID_1.mp4", export(a));
        Bitmap f = BitmapFactory.decodeFile(ImageUtils.getTempFolderPath(a) + "/IMG_000.jpg");
        // With filter 1 and frame 1, the blue photo must come out near rgb(176,60,144) at the
        // corner, and the sticker's colour must show at the centre.
        near(Color.rgb(176, 60, 144), f.getPixel(5, 5));
        near(0xffffd600, f.getPixel(f.getWidth() / 2, f.getHeight() / 2));

        // A second export counts on, so the name moves from VID_1 to VID_2, and the back dialog's
        // positive button saves just as done does.
        a = open(Color.RED);
        back(a, AlertDialog.BUTTON_POSITIVE);
        assertEquals(dir + "/VID_2.mp4", export(a));
    }

    @Test
    public void failedExportStaysInEditor() throws Exception {
        PhotoToVideoActivity a = open(Color.RED, Color.BLUE);
        // A music file that does not exist must make the export fail: the editor shows a toast and
        // neither starts the final screen nor finishes.
        a.musicPath = "/missing.mp3";
        a.findViewById(R.id.btn_done).performClick();
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    static PhotoToVideoActivity start(int... colors) throws Exception {
        TestSupport.choosePhotos(64, colors);
        // Runs the whole Robolectric setup, from create to resume and visible, with no intent.
        // With a paused executor, the load is still pending when this returns.
        return Robolectric.buildActivity(PhotoToVideoActivity.class).setup().get();
    }

    static PhotoToVideoActivity open(int... colors) throws Exception {
        TestSupport.choosePhotos(64, colors);
        return TestSupport.editor().get();
    }

    static Bitmap preview(PhotoToVideoActivity a) {
        // Throws if the preview holds no drawable, or one that is not a BitmapDrawable.
        return ((BitmapDrawable) a.previewImage.getDrawable()).getBitmap();
    }

    static void near(int expected, int actual) {
        // Compares blue, green and red (shifts 0, 8 and 16), each within 20, and ignores alpha; >>
        // binds tighter than &. For example, expected 0xffffd600 accepts 0xfff0e010, whose bytes
        // differ by 15, 10 and 16.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(expected >> shift & 255, actual >> shift & 255, 20);
        }
    }

    static void back(PhotoToVideoActivity a, int button) {
        // The latest alert dialog must be the one back opened. Idling afterwards runs whatever the
        // button posted.
        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void run(long ms) throws Exception {
        // Loops on the real clock, so work on other threads also sees ms go by. Each pass also
        // runs main-looper tasks due within 100 ms, then sleeps 20 ms.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100);
            Thread.sleep(20);
        }
    }

    /** Waits for the final screen; its video must last 2 s. */
    static String export(final PhotoToVideoActivity a) throws Exception {
        // peek leaves the started intent queued, so getNextStartedActivity below can still take
        // it.
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(a).peekNextStartedActivity() != null;
            }
        });
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        String path = next.getStringExtra("path");
        // ffprobe prints only the duration in seconds. Reading stdout to its end waits for the
        // process to close it, and parseDouble trims the trailing newline. If ffprobe is not
        // installed, start throws IOException.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", path).start();
        assertEquals(2, Double.parseDouble(new String(p.getInputStream().readAllBytes())), 0.3);
        return path;
    }
}
