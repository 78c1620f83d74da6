/*
 * Drives the multi-photo picker under Robolectric: each test seeds images into the media store
 * with add, starts the screen with open, then taps grid cells and reads the selection badges, the
 * counter text and the strip of picked copies. The helpers find their views again on every call,
 * and cell runs the main looper first so posted adapter and layout work is done. The selection
 * lives in static AppData and SelectionLimit fields, which setUp clears and one test sets
 * directly. reopensEmpty checks that each way of leaving the screen leaves no selection behind for
 * the next opening.
 */
package lotus.studio.Gallery;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import lotus.studio.TestSupport;
import lotus.studio.minimoviemaker.ImageItem;
import lotus.studio.minimoviemaker.PhotoToVideoActivity;
import lotus.studio.minimoviemaker.R;
import lotus.studio.util.AppData;

@RunWith(RobolectricTestRunner.class)
public class MuiltPhotoSelectActivityTest {
    static String[] PERMS = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    MuiltPhotoSelectActivity a;
    GridView grid;
    File pa, pb;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * The file is named after date, so two calls with the same date in one test write to the same
     * file.
     */
    File add(int color, int bucket, long date) throws Exception {
        File f = TestSupport.photo(date + ".jpg", color, 40, 30);
        TestSupport.addImage(f, bucket, "b" + bucket, date);
        return f;
    }

    /**
     * Permissions are granted before the activity is built, because asksForStorage shows that the
     * screen asks for them as soon as setup returns.
     */
    void open(boolean grant) {
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        a = Robolectric.buildActivity(MuiltPhotoSelectActivity.class).setup().get();
        grid = a.findViewById(R.id.grid_images);
    }

    // Red A above blue B, picked A, A, B.
    void pickAAB() throws Exception {
        // A has the later date, 2 against B's 1, so it sorts above B and becomes cell 0.
        pa = add(Color.RED, 1, 2);
        pb = add(Color.BLUE, 1, 1);
        open(true);
        tap(0);
        tap(0);
        tap(1);
    }

    View cell(int i) {
        // Idling runs posted work so the children exist and are bound. getChildAt counts visible
        // children, which matches the position only while the grid is at the top.
        shadowOf(getMainLooper()).idle();
        return grid.getChildAt(i);
    }

    void tap(int i) {
        grid.performItemClick(cell(i), i, i);
    }

    View badge(int i) {
        return cell(i).findViewById(R.id.txt_selected_item_num);
    }

    static String text(View v) {
        return "" + ((TextView) v).getText();
    }

    ViewGroup strip() {
        return a.findViewById(R.id.ll_scroll_view);
    }

    String count() {
        return text(a.findViewById(R.id.txt_total_count));
    }

    ViewGroup bar() {
        ViewGroup c = a.findViewById(android.R.id.content);
        // The last child of the content frame is taken as the permission bar: child 0 is its
        // message and child 1 is the action that asks again.
        return (ViewGroup) c.getChildAt(c.getChildCount() - 1);
    }

    void close() {
        // Always removes the first strip entry; after pickAAB the strip is A, A, B, so one close
        // takes off a copy of A.
        strip().getChildAt(0).findViewById(R.id.img_scroll_close).performClick();
    }

    void reopensEmpty() {
        open(true);
        tap(0);
        assertEquals("1", text(badge(0)));
        assertEquals("1/ 100 selected", count());
    }

    // Its middle pixel is colour c, give or take JPEG noise.
    static boolean shows(View v, int id, int c) {
        // Anything other than a bitmap drawable, including null, counts as not shown yet, so
        // waitUntil keeps polling.
        if (!(((ImageView) v.findViewById(id)).getDrawable() instanceof BitmapDrawable d)) return false;
        Bitmap b = d.getBitmap();
        // XOR leaves only the bits that differ, and the mask keeps the high four bits of red,
        // green and blue and drops alpha. A channel decoded as 0xFA against 0xFF gives 0x05 and
        // passes; 0x00 against 0xFF gives 0xF0 and fails.
        return ((b.getPixel(b.getWidth() / 2, b.getHeight() / 2) ^ c) & 0xF0F0F0) == 0;
    }

    @Test
    public void asksForStorage() throws Exception {
        add(Color.RED, 1, 1);
        open(false);
        // Without the grant, the first opening requests permission at once with code 3.
        assertEquals(3, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // When a rationale is due, the new activity makes no request of its own and shows the bar
        // instead.
        open(false);
        assertNull(shadowOf(a).getLastRequestedPermission());
        bar().getChildAt(1).performClick();
        assertArrayEquals(PERMS, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // 0 means granted and -1 denied, so one refusal is enough for the denial message and an
        // empty grid.
        a.onRequestPermissionsResult(3, PERMS, new int[]{0, -1});
        assertEquals("Storage permission was not granted.", text(bar().getChildAt(0)));
        assertNull(grid.getAdapter());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        a.onRequestPermissionsResult(3, PERMS, new int[]{0, 0});
        assertEquals(1, grid.getCount());
    }

    @Test
    public void showsBucketsNewestFirst() throws Exception {
        open(true);
        assertEquals("No media file available", ShadowToast.getTextOfLatestToast());
        final int[] colors = {Color.YELLOW, Color.BLUE, Color.GREEN, Color.RED};
        // Bucket 2 holds dates 400 and 200, and bucket 1 holds 300 and 100. The expected order
        // 400, 200, 300, 100 groups images by bucket, newest first inside each bucket, with the
        // bucket holding 400 placed first.
        File[] f = {add(colors[0], 2, 400), add(colors[1], 2, 200), add(colors[2], 1, 300), add(colors[3], 1, 100)};
        open(true);
        assertEquals(4, grid.getCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(f[i].getPath(), grid.getItemAtPosition(i));
            final int n = i;
            // Thumbnails appear only after work off the main thread, so each cell is polled; n
            // copies i because the anonymous class needs a final value.
            TestSupport.waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return shows(cell(n), R.id.img_gallery_item, colors[n]);
                }
            });
        }
    }

    @Test
    public void sameNamedFoldersShowOnce() throws Exception {
        // Two buckets with different ids share the name DCIM. Two cells for two images means
        // neither image is listed again under the other bucket.
        TestSupport.addImage(TestSupport.photo("x.jpg", Color.RED, 40, 30), 1, "DCIM", 2);
        TestSupport.addImage(TestSupport.photo("y.jpg", Color.BLUE, 40, 30), 2, "DCIM", 1);
        open(true);
        assertEquals(2, grid.getCount());
    }

    @Test
    public void stripDecodesSmallThumbnails() throws Exception {
        TestSupport.addImage(TestSupport.photo("big.jpg", Color.RED, 1600, 1200), 1, "b1", 1);
        open(true);
        tap(0);
        ImageView v = strip().getChildAt(0).findViewById(R.id.img_scroll_selected);
        // With a 1600 by 1200 source, this bound holds only if the strip thumbnail is decoded at a
        // reduced size.
        assertTrue(((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() <= 2 * v.getLayoutParams().width);
    }

    @Test
    public void tapAddsCopies() throws Exception {
        pickAAB();
        // Every tap adds its own strip entry in pick order, so two taps on A show 2 on its badge
        // and three entries in all.
        assertEquals("2", text(badge(0)));
        assertEquals("3/ 100 selected", count());
        assertEquals(3, strip().getChildCount());
        assertTrue(shows(strip().getChildAt(1), R.id.img_scroll_selected, Color.RED));
        assertTrue(shows(strip().getChildAt(2), R.id.img_scroll_selected, Color.BLUE));
        // 96 more real taps would take minutes, so they are set.
        AppData.selectedItems.get(1).count = 97;
        // The counts and the total must agree. A has 2 and the second selected item, B, is set to
        // 97, so the next tap on B makes 2 + 98 = 100, and the counter goes from 99 + 1 to 100.
        SelectionLimit.selectedCount = 99;
        tap(1);
        assertEquals("100/ 100 selected", count());
        tap(0);
        assertEquals("Sorry Max limit is   100 files", ShadowToast.getTextOfLatestToast());
        // 100 entries means the strip is rebuilt from the per-item counts, and the refused 101st
        // tap added nothing.
        assertEquals(100, strip().getChildCount());
    }

    @Test
    public void closeAndClear() throws Exception {
        pickAAB();
        close();
        assertEquals("1", text(badge(0)));
        assertEquals(2, strip().getChildCount());
        assertTrue(count().startsWith("2/"));
        a.findViewById(R.id.img_empty_selected_imgs).performClick();
        assertEquals(View.GONE, badge(0).getVisibility());
        assertEquals(0, strip().getChildCount());
        // A count of 1 after one tap shows that clearing also reset the running total.
        tap(1);
        assertEquals("1/ 100 selected", count());
    }

    @Test
    public void okOpensEditor() throws Exception {
        pickAAB();
        View ok = a.findViewById(R.id.img_selected_items_okay);
        close();
        // Two closes remove both copies of A, leaving only B, so OK is refused.
        close();
        ok.performClick();
        assertEquals("Please select atleast two image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Picking A twice more gives the strip order B, A, A, which is the order of the paths
        // handed to the editor.
        tap(0);
        tap(0);
        // A leftover loaded image is planted so the test can check that OK empties loadedImages
        // before the editor starts.
        AppData.loadedImages.add(new ImageItem());
        ok.performClick();
        assertEquals(PhotoToVideoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List.of(pb.getPath(), pa.getPath(), pa.getPath()), AppData.selectedImagePaths);
        assertTrue(AppData.loadedImages.isEmpty());
        reopensEmpty();
    }

    @Test
    public void longPressAndBack() throws Exception {
        pickAAB();
        // A long press on cell 1 opens B in an external viewer through a file Uri.
        cell(1).performLongClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Uri.fromFile(pb), i.getData());
        assertEquals("image/*", i.getType());
        // The system back and the screen's own back button must each clear the selection.
        a.onBackPressed();
        reopensEmpty();
        a.findViewById(R.id.btn_main_back).performClick();
        assertTrue(a.isFinishing());
        reopensEmpty();
    }
}
