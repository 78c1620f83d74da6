/*
 * Draws one bitmap through a Matrix that maps bitmap pixels onto the view, and edits that matrix
 * from touches. ACTION_DOWN picks a mode by testing the touch against the three corner controls
 * (only in edit mode) and then the bitmap itself. ACTION_MOVE either shifts the matrix or rebuilds
 * it from the snapshot taken at the down. ACTION_UP reports delete or edit to the
 * OperationListener. The listener is called on a touch of the bitmap and on releasing a control,
 * so it has to be set before that.
 */
package lotus.studio.PhotoView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A sticker or text bitmap laid over the whole editing area. One finger moves it; the corner
 * handle resizes and rotates it about its centre. In edit mode it shows a border, a delete
 * control, an edit control and the handle. A touch outside the bitmap and its controls is not
 * consumed, so a sticker underneath or the parent gets it.
 */
public class StickerView extends View {

    /**
     * Touch modes chosen at ACTION_DOWN; the initial value 0 matches none of them, so moves and
     * ups do nothing until a down picks one.
     */
    private static final int MOVE = 1, TURN = 2, DELETE = 3, EDIT = 4;

    /**
     * Null until setBitmap; drawing and touch handling do nothing while it is null.
     */
    private Bitmap bitmap;
    /**
     * All drawing, hit tests and control positions derive from this one matrix.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Snapshot taken when the turn handle is grabbed; each move rebuilds from it, so scale and
     * rotation never compound across moves.
     */
    private final Matrix startMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Control circle radius and hit distance in pixels, 14dp (28px at density 2); it also sets the
     * letter size and border width.
     */
    private final float radius;
    private boolean inEdit;
    private OperationListener listener;
    private int mode;
    /**
     * lastX/lastY hold the previous touch for move deltas; the centre and the start distance and
     * angle stay fixed for a whole turn gesture.
     */
    private float lastX, lastY, centreX, centreY, startDistance, startAngle;

    public StickerView(Context context) {
        super(context);
        radius = 14 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius);
    }

    /** Texts and stickers are moved and drawn alike, so the flag changes nothing here. */
    public void setIsText(boolean isText) {
    }

    /** Places the bitmap centred, at most half the view's size; waits for the size if not known. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A width of 0 means the view is not laid out yet; onSizeChanged places the bitmap once it
        // is.
        if (getWidth() > 0) {
            place();
        }
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldw is 0 only on the first layout, so later size changes keep the position the user
        // gave the sticker.
        if (bitmap != null && oldw == 0) {
            place();
        }
    }

    private void place() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // The min with 1 keeps small bitmaps from being enlarged; for example an 800x400 bitmap in
        // a 1080x1080 view gets min(540/800, 540/400) = 0.675.
        float scale = Math.min(1, Math.min(getWidth() / 2f / w, getHeight() / 2f / h));
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: the 800x400 example becomes 540x270 with its top-left at
        // (270, 405).
        matrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
        invalidate();
    }

    /** The bitmap's corners (top-left, top-right, bottom-right, bottom-left) and centre on the view. */
    private float[] points() {
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        // Pairs in the order documented above, so indices 8 and 9 hold the centre.
        float[] p = {0, 0, w, 0, w, h, 0, h, w / 2, h / 2};
        matrix.mapPoints(p);
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, null);
        if (!inEdit) {
            return;
        }
        float[] p = points();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 6);
        paint.setColor(Color.WHITE);
        // Joins each corner to the next; the modulo wraps bottom-left back to top-left, so the
        // border follows any rotation.
        for (int i = 0; i < 8; i += 2) {
            canvas.drawLine(p[i], p[i + 1], p[(i + 2) % 8], p[(i + 3) % 8], paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Controls sit on the corners: delete at top-left, edit at top-right, turn at
        // bottom-right.
        drawControl(canvas, p[0], p[1], Color.rgb(211, 47, 47), "X");
        drawControl(canvas, p[2], p[3], Color.rgb(25, 118, 210), "E");
        drawControl(canvas, p[4], p[5], Color.rgb(56, 142, 60), "R");
    }

    private void drawControl(Canvas canvas, float x, float y, int color, String letter) {
        paint.setColor(color);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.WHITE);
        // The text is centred horizontally; moving the baseline down by a third of the radius puts
        // the letter roughly in the middle of the circle.
        canvas.drawText(letter, x, y + radius / 3, paint);
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.hypot(x - px, y - py) <= radius;
    }

    private boolean onBitmap(float x, float y) {
        // Maps the touch back through the inverse matrix so a rotated or scaled bitmap is tested
        // against its own pixel bounds.
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] p = points();
                // Controls are tested before the bitmap, so a control lying over the bitmap wins;
                // among controls the order is delete, edit, turn.
                if (inEdit && near(x, y, p[0], p[1])) {
                    mode = DELETE;
                } else if (inEdit && near(x, y, p[2], p[3])) {
                    mode = EDIT;
                } else if (inEdit && near(x, y, p[4], p[5])) {
                    // Resizes and rotates about the centre, relative to where the handle was taken.
                    mode = TURN;
                    startMatrix.set(matrix);
                    centreX = p[8];
                    centreY = p[9];
                    // Example: a handle grabbed 100px from the centre that is dragged out to 150px
                    // gives a scale of 1.5 on the next move.
                    startDistance = (float) Math.hypot(x - centreX, y - centreY);
                    startAngle = (float) Math.atan2(y - centreY, x - centreX);
                } else if (onBitmap(x, y)) {
                    mode = MOVE;
                    lastX = x;
                    lastY = y;
                    listener.onBringToFront(this);
                    listener.onSelect(this);
                    setInEdit(true);
                } else {
                    // Not consuming the down lets a sticker below or the parent take the gesture;
                    // this view then gets no more of its events.
                    return false;
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    // Applied after the existing transform, so the shift is in screen pixels
                    // whatever the scale or rotation.
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == TURN) {
                    // Both the scale and the angle are taken relative to the grab point and
                    // applied about the fixed centre, so the result depends only on where the
                    // finger is now.
                    float scale = (float) Math.hypot(x - centreX, y - centreY) / startDistance;
                    float angle = (float) Math.atan2(y - centreY, x - centreX) - startAngle;
                    matrix.set(startMatrix);
                    matrix.postScale(scale, scale, centreX, centreY);
                    matrix.postRotate((float) Math.toDegrees(angle), centreX, centreY);
                    invalidate();
                }
                return true;

            case MotionEvent.ACTION_UP:
                // Delete and edit fire on release, after the press landed on that control; where
                // the finger lifts is not checked.
                if (mode == DELETE) {
                    listener.onDelete(this);
                } else if (mode == EDIT) {
                    listener.onEdit(this);
                }
        }
        // Once this view has taken a down, the rest of that gesture stays here.
        return true;
    }

    /** What the screen does when a sticker is deleted, raised, selected or opened for editing. */
    public interface OperationListener {
        void onDelete(StickerView view);

        void onBringToFront(StickerView view);

        void onSelect(StickerView view);

        void onEdit(StickerView view);
    }
}
