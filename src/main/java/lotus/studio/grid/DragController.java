/*
 * startDrag draws the cell into a bitmap, wraps it in a half-transparent drawable and adds it to
 * the root view's overlay over the cell's window rectangle. moveDrag offsets that drawable from
 * the start rectangle, and stopDrag removes it. moveDrag and stopDrag use the copy and the root
 * set by startDrag, so they must follow it.
 */
package lotus.studio.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Draws a floating copy of the dragged cell over the window and moves it with the finger.
 */
public class DragController {

    private final Context context;
    private View root;
    private BitmapDrawable copy;
    /**
     * The cell's window rectangle when the drag began; every move is an offset from it, not from
     * the last position.
     */
    private final Rect start = new Rect();

    public DragController(Context context) {
        this.context = context;
    }

    /** Shows a copy of the cell where the cell is. */
    public void startDrag(View cell) {
        Bitmap bitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        // Captures the cell as it looks right now, padding and image included.
        cell.draw(new Canvas(bitmap));
        copy = new BitmapDrawable(context.getResources(), bitmap);
        // 200 of 255, so the grid stays partly visible through the copy.
        copy.setAlpha(200);
        int[] at = new int[2];
        cell.getLocationInWindow(at);
        start.set(at[0], at[1], at[0] + cell.getWidth(), at[1] + cell.getHeight());
        copy.setBounds(start);
        root = cell.getRootView();
        root.getOverlay().add(copy);
    }

    /** Moves the copy by dx, dy from where it started. */
    public void moveDrag(int dx, int dy) {
        copy.setBounds(start.left + dx, start.top + dy, start.right + dx, start.bottom + dy);
        // The overlay is redrawn only when the root is invalidated, so new bounds alone would not
        // show.
        root.invalidate();
    }

    /** Takes the copy away. */
    public void stopDrag() {
        root.getOverlay().remove(copy);
        // Dropping the reference lets the bitmap be collected after the drag.
        copy = null;
    }
}
