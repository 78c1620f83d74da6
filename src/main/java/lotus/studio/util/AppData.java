/*
 * Global mutable statics that screens read and write with no locking; they live as long as the
 * process and change only when code writes them. The font, color, frame, filter and sticker tables
 * are fixed resources read by index.
 */
package lotus.studio.util;

import android.Manifest;
import android.graphics.Color;

import java.util.ArrayList;

import lotus.studio.Gallery.SelectedItem;
import lotus.studio.minimoviemaker.ImageItem;
import lotus.studio.minimoviemaker.R;
import lotus.studio.minimoviemaker.TextStyle;

/**
 * Static state shared by the screens, and the fonts, colors, frames, filters and stickers they
 * offer.
 */
public class AppData {
    /**
     * Both permissions are listed together so they can be asked for in a single request.
     */
    public static String[] storagePermissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // Gallery: distinct picks with their counts, and the same expanded in pick order.
    public static ArrayList<SelectedItem> selectedItems = new ArrayList<>();
    public static ArrayList<String> selectedImagePaths = new ArrayList<>();

    // Decoded photos in video order; drives the preview and the export.
    public static ArrayList<ImageItem> loadedImages = new ArrayList<>();

    public static boolean isMusicSelected = false;
    public static String selectedMusicPath = null;
    /**
     * The row last tapped in MusicAdapter; 0 is also the start value, which is why MusicAdapter
     * keeps its own chosen flag.
     */
    public static int selectedIndex = 0;

    public static ArrayList<TextStyle> tags = new ArrayList<>();

    /**
     * Paths relative to the app's assets, chosen by index.
     */
    public static String[] fonts = {"fonts/DejaVuSans.ttf", "fonts/DejaVuSerif.ttf",
            "fonts/DejaVuSansMono.ttf"};
    /**
     * A fixed palette, chosen by index.
     */
    public static int[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA};

    // Index 0 of frames and filters is the "none" entry.
    public static int[] frames = {R.drawable.none, R.drawable.frame_1, R.drawable.frame_2};
    public static int[] filters = {R.drawable.none, R.drawable.filter_1, R.drawable.filter_2};

    public static String[] stickerCategoryNames = {"Love", "Smile", "Party", "Nature", "Travel"};
    // Each category is a list of pages, each page a list of stickers.
    public static int[][] categoryStickers0 = {{R.drawable.sticker_1, R.drawable.sticker_2},
            {R.drawable.sticker_3}};
    public static int[][] categoryStickers1 = {{R.drawable.sticker_2, R.drawable.sticker_3}};
    public static int[][] categoryStickers2 = {{R.drawable.sticker_3, R.drawable.sticker_1}};
    public static int[][] categoryStickers3 = {{R.drawable.sticker_1}};
    public static int[][] categoryStickers4 = {{R.drawable.sticker_2}};
}
