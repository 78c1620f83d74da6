/*
 * Tests the editor's sticker layer and its text editor. Stickers are picked from the category
 * panel, then dragged, selected, scaled, turned and deleted by touch. Text stickers are made in
 * TextActivity, whose PNG result comes back to the editor. Checks read pixels of the layer drawn
 * into a bitmap at fixed points, so they depend on sticker sizes and on new stickers being centred
 * at (160,160). The text editor is built as its own activity from the intent the editor started
 * for result, and back hands its result to the editor by hand.
 */
package lotus.studio.minimoviemaker;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import lotus.studio.TestSupport;
import lotus.studio.util.AppData;
import lotus.studio.util.ImageUtils;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    PhotoToVideoActivity e;
    ViewGroup layer;
    Intent request;

    @Before
    public void editor() throws Exception {
        // One blue photo is enough. Every test starts from an editor showing it, with layer as the
        // view that stickers are added to.
        TestSupport.reset();
        TestSupport.choosePhotos(100, Color.BLUE);
        e = TestSupport.editor().get();
        layer = e.findViewById(R.id.fl_stickerview);
    }

    static Bitmap draw(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        // Paints the view and its children into a new ARGB bitmap of the view's size. A view that
        // has not been laid out, with a width or height of 0, makes createBitmap throw.
        v.draw(new Canvas(b));
        return b;
    }

    static boolean touch(View v, int action, int x, int y) {
        // Coordinates are local to v. The return value tells whether v took the event, which the
        // tests use as a hit test.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    /** Taps a cell of a text editor grid. */
    static void cell(TextActivity t, int grid, int i) {
        View v = ((ViewGroup) t.findViewById(grid)).getChildAt(i);
        // Cells that are groups are tapped through their first child.
        click(v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v);
    }

    /** The stickers on the pager's current page. */
    ArrayList<View> stickers() {
        ArrayList<View> views = new ArrayList<>();
        // Collects the clickable views under the pager in child order, so index 0 is the page's
        // first sticker.
        e.findViewById(R.id.viewPagger).addTouchables(views);
        return views;
    }

    boolean marked(ViewGroup n, int i) {
        // Drawables loaded from the same resource share one ConstantState, so == tells whether the
        // label's background is the selected one.
        return n.getChildAt(i).findViewById(R.id.txt_sticker_category_name).getBackground().getConstantState()
                == e.getDrawable(R.drawable.sticker_type_name_bg_selected).getConstantState();
    }

    TextActivity texter() {
        // Takes the intent the editor started for result, and keeps it in request for back. Throws
        // a NullPointerException if no such start is queued.
        request = shadowOf(e).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TextActivity.class, request).setup().get();
    }

    /** Hands the text editor's result back. */
    void back(TextActivity t) {
        // Delivers the text editor's result code and intent to the editor's onActivityResult, then
        // lets the looper run what that posts.
        shadowOf(e).receiveResult(request, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        idle();
    }

    @Test
    public void panelAddsSticker() {
        click(e, R.id.btn_stickers);
        ViewGroup names = e.findViewById(R.id.ll_sticker_type);
        for (int i = 0; i < 5; i++) {
            assertEquals(AppData.stickerCategoryNames[i], ((TextView) names.getChildAt(i)
                    .findViewById(R.id.txt_sticker_category_name)).getText().toString());
        }
        // Only the tapped category's label carries the selected background.
        assertTrue(marked(names, 0));
        click(names.getChildAt(1));
        assertTrue(marked(names, 1));
        assertFalse(marked(names, 0));
        assertEquals(1, ((ViewGroup) e.findViewById(R.id.circularindicator)).getChildCount());
        click(stickers().get(0));
        // A picture sticker's tag starts with S, and a text sticker's with T.
        assertTrue(layer.getChildAt(0).getTag().toString().startsWith("S"));
        // The category's first sticker, a purple triangle, centred, with its delete control.
        assertEquals(Color.rgb(156, 39, 176), draw(layer).getPixel(168, 160));
        assertEquals(Color.rgb(211, 47, 47), draw(layer).getPixel(128, 118));
    }

    @Test
    public void stickerMovesTurnsGoesAndShowsInVideo() throws Exception {
        click(e, R.id.btn_stickers);
        ArrayList<View> s = stickers();
        click(s.get(0));
        click(s.get(1));
        View a = layer.getChildAt(0);
        // b, on top, is dragged from (128,128)-(192,192) to (168,148)-(232,212); its edit control shows.
        touch(layer, ACTION_DOWN, 160, 160);
        touch(layer, MotionEvent.ACTION_MOVE, 200, 180);
        touch(layer, ACTION_UP, 200, 180);
        assertEquals(Color.rgb(25, 118, 210), draw(layer).getPixel(232, 138));
        View main = e.findViewById(R.id.fl_main);
        // A tap on fl_main at (20,300), away from both stickers, deselects b, so the edit
        // control's pixel turns transparent.
        touch(main, ACTION_DOWN, 20, 300);
        touch(main, ACTION_UP, 20, 300);
        idle();
        assertEquals(0, draw(layer).getPixel(232, 138));
        // a alone is at (140,140): touched, it comes to the front.
        assertTrue(touch(layer, ACTION_DOWN, 140, 140));
        // Coming to the front moves a to the last child index, where it is drawn over b.
        assertSame(a, layer.getChildAt(1));
        // Its handle, pulled from (192,192) to (160,224), doubles its area and turns it 45 degrees.
        touch(layer, ACTION_DOWN, 192, 192);
        touch(layer, MotionEvent.ACTION_MOVE, 160, 224);
        touch(layer, ACTION_UP, 160, 224);
        // Seen from the centre (160,160), the handle moves from (32,32) to (0,64). Its length
        // grows from 45 to 64, so each side grows by about 1.41, the area doubles and the angle
        // goes from 45 to 90 degrees. The 64 px square becomes a diamond with vertices 64 px from
        // the centre. (100,160) gives |dx|+|dy| = 60 and hits; (118,118) gives 84 and misses.
        assertTrue(touch(layer, ACTION_DOWN, 100, 160));
        assertFalse(touch(layer, ACTION_DOWN, 118, 118));
        // (160,96) is the diamond's top vertex, where one of a's turned corners now lies. Tapping
        // it removes a and leaves only b.
        touch(layer, ACTION_DOWN, 160, 96);
        touch(layer, ACTION_UP, 160, 96);
        assertEquals(1, layer.getChildCount());
        click(e, R.id.btn_done);
        TestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(e).peekNextStartedActivity() != null;
            }
        });
        // The video's frame: the photo where a was, b (purple) at its new place.
        Bitmap frame = BitmapFactory.decodeFile(ImageUtils.getTempFolderPath(e) + "/IMG_000.jpg");
        // (208,180) lies inside b's new square, (168..232, 148..212). The tolerance of 12 covers
        // JPEG loss.
        assertEquals(255, Color.blue(frame.getPixel(160, 160)), 12);
        assertEquals(156, Color.red(frame.getPixel(208, 180)), 12);
    }

    @Test
    public void textEditorStylesAndReturnsPng() {
        click(e, R.id.btn_texts);
        TextActivity t = texter();
        TextView preview = t.findViewById(R.id.textview_preview);
        EditText input = t.findViewById(R.id.text_preview);
        input.setText("Hi");
        // The preview mirrors the input as it is typed.
        assertEquals("Hi", preview.getText().toString());
        float w = preview.getPaint().measureText("Hi");
        click(t, R.id.text_style);
        cell(t, R.id.text_grid, 2);
        // Style cell 2 must change the typeface, which shows up as a different width when the same
        // text is measured.
        assertNotEquals(w, preview.getPaint().measureText("Hi"), 0);
        click(t, R.id.text_color);
        cell(t, R.id.grid_colors, 2);
        ((SeekBar) t.findViewById(R.id.seekbar_opacity)).setProgress(5);
        // Colour cell 2 is red, and opacity progress 5 gives the preview an alpha of 0.5.
        assertEquals(Color.RED, preview.getCurrentTextColor());
        assertEquals(0.5f, preview.getAlpha(), 0);
        click(t, R.id.text_shadow);
        cell(t, R.id.grid_shadow_colors, 4);
        ((SeekBar) t.findViewById(R.id.seekbar_shadow_distance)).setProgress(6);
        // Shadow colour cell 4 is blue, and distance progress 6 sets a shadow x offset of 6.
        assertEquals(Color.BLUE, preview.getShadowColor());
        assertEquals(6, preview.getShadowDx(), 0);
        click(t, R.id.text_keyboard);
        // The keyboard tab hides the shadow panel.
        assertEquals(View.GONE, t.findViewById(R.id.rl_text_shadow).getVisibility());
        input.setText(" ");
        click(t, R.id.text_done);
        // Text that is only spaces is refused with a toast.
        assertEquals("Please, enter the text", ShadowToast.getTextOfLatestToast());
        input.setText("Hi");
        click(t, R.id.text_done);
        Bitmap png = BitmapFactory.decodeFile(shadowOf(t).getResultIntent().getStringExtra("ImagePath"));
        // The corner of the PNG is fully transparent. In the loop below, ±1 allows for rounding: a
        // full alpha of 255 expects 126 to 128. The loop runs over the PNG's size, so the PNG must
        // be no larger than the drawn preview.
        assertEquals(0, png.getPixel(0, 0));
        // The preview at the opacity it shows: half of each pixel's alpha.
        Bitmap full = draw(preview);
        for (int x = 0; x < png.getWidth(); x++)
            for (int y = 0; y < png.getHeight(); y++)
                assertEquals(Color.alpha(full.getPixel(x, y)) / 2, Color.alpha(png.getPixel(x, y)), 1);
        back(t);
        assertTrue(layer.getChildAt(0).getTag().toString().startsWith("T"));
        click(e, R.id.btn_texts);
        t = texter();
        // Leaving the text editor by its back button must add nothing, so the layer still holds
        // one child.
        click(t, R.id.text_back);
        back(t);
        assertEquals(1, layer.getChildCount());
    }

    @Test
    public void textStickerReopensAndIsReplaced() {
        click(e, R.id.btn_texts);
        TextActivity t = texter();
        ((EditText) t.findViewById(R.id.text_preview)).setText("Hi");
        ((SeekBar) t.findViewById(R.id.seekbar_shadow_distance)).setProgress(5);
        click(t, R.id.text_done);
        back(t);
        View old = layer.getChildAt(0);
        // The text's image (160x60) is centred: its edit control is at (240,130).
        touch(layer, ACTION_DOWN, 240, 130);
        touch(layer, ACTION_UP, 240, 130);
        t = texter();
        EditText input = t.findViewById(R.id.text_preview);
        // Reopened, the text editor restores the sticker's text and shadow distance.
        assertEquals("Hi", input.getText().toString());
        assertEquals(5, ((TextView) t.findViewById(R.id.textview_preview)).getShadowDx(), 0);
        input.setText("Yo");
        click(t, R.id.text_done);
        back(t);
        // Editing replaces the sticker: there is still one child, and it is a new view, but it
        // keeps the same tag, which ties it to the old sticker.
        assertEquals(1, layer.getChildCount());
        assertNotSame(old, layer.getChildAt(0));
        assertEquals(old.getTag(), layer.getChildAt(0).getTag());
        // Edited again, it still shows once.
        touch(layer, ACTION_DOWN, 240, 130);
        touch(layer, ACTION_UP, 240, 130);
        t = texter();
        ((EditText) t.findViewById(R.id.text_preview)).setText("Go");
        click(t, R.id.text_done);
        back(t);
        assertEquals(1, layer.getChildCount());
    }
}
