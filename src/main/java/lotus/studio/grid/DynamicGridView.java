/*
 * A long press stores the dragged position in dragPos and starts the floating copy; while dragPos
 * is set, onTouchEvent handles every event itself instead of GridView. Each move shifts the copy
 * by the distance from the down point, checks the delete view and otherwise swaps the dragged item
 * with the cell under the finger, so the item follows it. Up either removes or ends the drag,
 * cancel cancels it, and both go through endDrag, which resets the state. The listener, the delete
 * view and the drag controller must all be set before a long press.
 */
package lotus.studio.grid;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView whose cells can be dragged after a long press. Dragging over another cell swaps the
 * two; dropping on the delete view removes the cell. Each step is reported to the listener.
 */
public class DynamicGridView extends GridView {

    /** Gets told what the user does with a dragged cell. */
    public interface DynamicGridListener {
        void onDragStart();

        void onItemMoved(int oldPos, int newPos);

        void onDropHover(View v, int position, int childPosition);

        void onDragEnd();

        void onItemRemoved(int position, int pix);

        void onDeleteHover(View v, int position, int childPosition);

        void onDragCancel();

        void onLongPress();

        void onDragLeave();

        void onScrollEnd();
    }

    private DeleteDropView deleteView;
    private DynamicGridListener listener;
    private DragController dragController;
    /**
     * INVALID_POSITION means no drag; otherwise it is the dragged item's current adapter position,
     * updated after each swap.
     */
    private int dragPos = INVALID_POSITION;
    /**
     * Remembers whether the last move was over the delete view, so the level change and the hover
     * and leave callbacks fire once per entry and exit.
     */
    private boolean overDelete;
    /**
     * The long press comes within the same gesture, so the copy's offset is measured from where
     * the finger first went down.
     */
    private float downX, downY;

    public DynamicGridView(Context context) {
        super(context);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dragPos = position;
                listener.onLongPress();
                listener.onDragStart();
                dragController.startDrag(view);
                // True consumes the long click, so no item click follows it.
                return true;
            }
        });
    }

    public void setDeleteView(DeleteDropView deleteView) {
        this.deleteView = deleteView;
    }

    public void setDynGridViewListener(DynamicGridListener listener) {
        this.listener = listener;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Recorded before the drag check, because no drag is active yet at the down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (dragPos == INVALID_POSITION)
            return super.onTouchEvent(ev);
        // The adapter has to be a DynamicGridAdapter for this cast.
        DynamicGridAdapter adapter = (DynamicGridAdapter) getAdapter();
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            int x = (int) ev.getX(), y = (int) ev.getY();
            // Example: a down at (100, 200) and a finger now at (130, 260) shift the copy by (30,
            // 60).
            dragController.moveDrag((int) (x - downX), (int) (y - downY));
            if (isOverDelete(ev)) {
                if (!overDelete) {
                    overDelete = true;
                    deleteView.setImageLevel(2);
                    listener.onDeleteHover(deleteView, dragPos, -1);
                }
                // No swaps happen while the finger is over the delete view.
                break;
            }
            if (overDelete) {
                overDelete = false;
                deleteView.setImageLevel(0);
                listener.onDragLeave();
            }
            // INVALID_POSITION when the finger is over a gap or outside any cell.
            int pos = pointToPosition(x, y);
            if (pos != INVALID_POSITION && pos != dragPos) {
                // Swaps the two items directly, so items in between keep their places: dragging
                // item 0 onto item 3 gives the order 3, 1, 2, 0.
                adapter.swap(dragPos, pos);
                listener.onItemMoved(dragPos, pos);
                dragPos = pos;
                // getChildAt counts from the first visible cell, so the adapter position is
                // shifted by getFirstVisiblePosition.
                int child = pos - getFirstVisiblePosition();
                listener.onDropHover(getChildAt(child), pos, child);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (isOverDelete(ev)) {
                // The index is read before remove, because afterwards dragPos refers to the next
                // item.
                int pix = adapter.getItem(dragPos).index;
                adapter.remove(dragPos);
                listener.onItemRemoved(dragPos, pix);
            } else {
                listener.onDragEnd();
            }
            endDrag();
            break;
        case MotionEvent.ACTION_CANCEL:
            listener.onDragCancel();
            endDrag();
            break;
        }
        // Returns true for every event during a drag so the whole gesture stays here.
        return true;
    }

    /** Whether the event, in this view's coordinates, lies on the delete view. */
    private boolean isOverDelete(MotionEvent ev) {
        // Screen positions are compared because the two views may have different parents; the
        // touch is moved from grid coordinates into delete-view coordinates. Example: grid at (0,
        // 300), delete view at (500, 100), touch at (520, -150) gives (20, 50), inside an 80x80
        // delete view.
        int[] grid = new int[2];
        int[] del = new int[2];
        getLocationOnScreen(grid);
        deleteView.getLocationOnScreen(del);
        float x = grid[0] + ev.getX() - del[0];
        float y = grid[1] + ev.getY() - del[1];
        // The left and top edges count as inside, the right and bottom edges do not.
        return x >= 0 && y >= 0 && x < deleteView.getWidth() && y < deleteView.getHeight();
    }

    private void endDrag() {
        dragController.stopDrag();
        deleteView.setImageLevel(0);
        overDelete = false;
        // Reset last, so following events go back to GridView.
        dragPos = INVALID_POSITION;
    }
}
