/*
 * Tests the photo reorder grid: it opens from the editor, shows the static AppData.loadedImages in
 * three columns, swaps two photos on a drag, deletes one dropped on the delete view and finishes
 * on back. Touches are synthetic MotionEvents sent straight to the GridView, so their coordinates
 * are local to the grid. The main looper is idled after each touch so the grid's posted work
 * settles. order() reads the paths of the list to show the new arrangement.
 */
package lotus.studio.minimoviemaker;

import static android.view.MotionEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import lotus.studio.TestSupport;
import lotus.studio.util.AppData;

@RunWith(RobolectricTestRunner.class)
public class ReArrangeTest {
    ReArrangePositionActivity screen;
    GridView grid;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    private void open(Intent intent) {
        screen = Robolectric.buildActivity(ReArrangePositionActivity.class, intent).setup().get();
        // Lets the work posted during setup run before the grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        grid = screen.gridView;
    }

    /** The grid over three photos, p0 to p2. */
    private void open() {
        // Adds three 8x8 items straight to the static list, so order() spells p0p1p2 before any
        // change. The grid then opens with a null intent.
        for (int i = 0; i < 3; i++) {
            ImageItem item = new ImageItem();
            item.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            item.path = "p" + i;
            AppData.loadedImages.add(item);
        }
        open(null);
    }

    private void touch(int action, float x, float y) {
        // downTime and eventTime are both 0, and x and y are local to the grid. The 1 s idle lets
        // delayed work run before the next event.
        grid.dispatchTouchEvent(obtain(0, 0, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void touch(int action, int cell) {
        View v = grid.getChildAt(cell);
        // Aims at the centre of the cell: a cell at x 120 that is 100 wide is hit at x 170.
        touch(action, v.getX() + v.getWidth() / 2, v.getY() + v.getHeight() / 2);
    }

    private Bitmap shown(int cell) {
        // Each cell must be an ImageView that shows a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) grid.getChildAt(cell)).getDrawable()).getBitmap();
    }

    private String order() {
        String order = "";
        for (ImageItem item : AppData.loadedImages)
            order += item.path;
        return order;
    }

    @Test
    public void addPhotosOpensGrid() throws Exception {
        PhotoToVideoActivity editor = PhotoToVideoActivityTest.open(Color.RED, Color.GREEN, Color.BLUE);
        editor.findViewById(R.id.btn_add_photos).performClick();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(ReArrangePositionActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        assertEquals(3, grid.getNumColumns());
        for (int i = 0; i < 3; i++)
            assertSame(AppData.loadedImages.get(i).bitmap, shown(i));
    }

    @Test
    public void dragSwapsPhotos() {
        open();
        touch(ACTION_DOWN, 0);
        // The dragged copy of the first cell starts where the cell is.
        View cell = grid.getChildAt(0);
        int[] g = new int[2];
        grid.getLocationInWindow(g);
        // The controller's private start field, read by reflection, must equal the cell's bounds
        // in window coordinates. A grid at (0,100) with the cell at (0,0)-(100,100) gives
        // Rect(0,100,100,200). Renaming either field breaks this check at run time.
        assertEquals(new Rect(g[0] + cell.getLeft(), g[1] + cell.getTop(), g[0] + cell.getRight(), g[1] + cell.getBottom()),
                ReflectionHelpers.getField(ReflectionHelpers.getField(grid, "dragController"), "start"));
        touch(ACTION_MOVE, 1);
        touch(ACTION_UP, 1);
        // Dropping cell 0 on cell 1 swaps the first two photos and leaves p2 in place.
        assertEquals("p1p0p2", order());
        assertSame(AppData.loadedImages.get(0).bitmap, shown(0));
    }

    @Test
    public void dropOnDeleteRemovesPhoto() {
        open();
        int[] d = new int[2], g = new int[2];
        screen.deleteView.getLocationOnScreen(d);
        grid.getLocationOnScreen(g);
        // Turns the delete view's screen position into grid-local coordinates, 25 px inside it. A
        // delete view at (300,900) and a grid at (0,100) give (325,825).
        int x = d[0] - g[0] + 25, y = d[1] - g[1] + 25;
        touch(ACTION_DOWN, 1);
        touch(ACTION_MOVE, x, y);
        // Hovering over the delete view sets its drawable's level to 2. The release then removes
        // p1 from both the list and the grid.
        assertEquals(2, screen.deleteView.getDrawable().getLevel());
        touch(ACTION_UP, x, y);
        assertEquals("p0p2", order());
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void backReturns() {
        open();
        screen.findViewById(R.id.btn_main_back).performClick();
        assertTrue(screen.isFinishing());
    }
}
