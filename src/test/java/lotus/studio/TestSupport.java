/*
 * Tests call reset from @Before, then build their data with photo and addImage for the gallery, or
 * with choosePhotos and editor for the video editor. editor reads the paths that choosePhotos
 * stored, so the calls must come in that order. waitUntil is the common way to wait for results
 * produced off the main thread: it runs the main looper and sleeps in real time in turns until a
 * condition holds.
 */
package lotus.studio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ads.loader.AppLoader;
import com.android.providers.media.MediaProvider;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import lotus.studio.Gallery.SelectionLimit;
import lotus.studio.minimoviemaker.MusicPlayerHolder;
import lotus.studio.minimoviemaker.PhotoToVideoActivity;
import lotus.studio.util.AppData;

/**
 * Shared set-up for the tests: clears the app's static state, makes photos and enters them into
 * the media-store stand-in, and waits for work that finishes off the main thread.
 */
public class TestSupport {

    /** Static state outlives an activity, and a test, so each test starts from a clean one. */
    public static void reset() {
        AppData.selectedItems.clear();
        AppData.selectedImagePaths.clear();
        AppData.loadedImages.clear();
        AppData.tags.clear();
        AppData.isMusicSelected = false;
        AppData.selectedMusicPath = null;
        AppData.selectedIndex = 0;
        SelectionLimit.selectedCount = 0;
        MusicPlayerHolder.getInstance().mediaPlayer = null;
        // An empty app list keeps the promo area hidden unless a test loads a list of its own.
        AppLoader.setAppsJson("[]");
        // The rate prompt keeps the first test's context in its singleton.
        try {
            // The field is cleared by reflection; if the field cannot be found, the test stops
            // rather than keep the old context.
            Field rate = AppRate.class.getDeclaredField("singleton");
            rate.setAccessible(true);
            rate.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Registers a new media provider under the media authority, so the test's inserts and the
        // screens' queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** A solid-colour JPEG photo of the given size in external storage. */
    public static File photo(String name, int color, int width, int height) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Every pixel gets the colour, so the centre pixel read by the tests carries it, apart
        // from the loss of JPEG compression at quality 90.
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** Chooses square photos of the given colours, as the gallery hands them to the editor. */
    public static void choosePhotos(int size, int... colors) throws IOException {
        // Clearing loadedImages makes the editor load these photos instead of keeping old ones.
        // The names p0.jpg, p1.jpg and so on are reused on each call.
        AppData.loadedImages.clear();
        AppData.selectedImagePaths.clear();
        for (int i = 0; i < colors.length; i++) {
            AppData.selectedImagePaths.add(photo("p" + i + ".jpg", colors[i], size, size).getPath());
        }
    }

    /** Starts the editor on the chosen photos and waits until it has loaded them all. */
    public static ActivityController<PhotoToVideoActivity> editor() throws Exception {
        ActivityController<PhotoToVideoActivity> editor =
                Robolectric.buildActivity(PhotoToVideoActivity.class).setup();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Loading is done when there is one loaded image per chosen path and the latest
                // dialog is no longer showing.
                return AppData.loadedImages.size() == AppData.selectedImagePaths.size()
                        && !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return editor;
    }

    /** Enters a photo into the media store's images under the given bucket. */
    public static void addImage(File file, int bucketId, String bucket, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The bucket and date columns are given by their raw column names.
        values.put("bucket_id", bucketId);
        values.put("bucket_display_name", bucket);
        values.put("datetaken", dateTaken);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Runs the main looper, with real time passing, until the condition holds (10 s at most). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The limit is measured in wall-clock time, since work on other threads does not follow
        // the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            // Each round moves the looper clock on by 100 ms, running any posts that are due, then
            // sleeps 20 ms so other threads can make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // The condition is checked once more, so a timeout fails the test with an assertion
        // instead of returning quietly.
        assertTrue(condition.call());
    }
}
