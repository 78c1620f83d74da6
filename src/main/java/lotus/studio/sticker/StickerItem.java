/*
 * Mutable holder; the array is stored and returned as given, and stays null until setStickers is
 * called.
 */
package lotus.studio.sticker;

/**
 * One page of the sticker pager: the drawable ids of the stickers shown on it.
 */
public class StickerItem {
    private int[] stickers;

    public int[] getStickers() {
        return stickers;
    }

    public void setStickers(int[] stickers) {
        this.stickers = stickers;
    }
}
