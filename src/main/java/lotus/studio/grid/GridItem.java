/*
 * Plain data holder with public fields that DynamicGridAdapter reads to size and fill each cell.
 * The constructor keeps only the size, padding, bitmap, index and path. The index does not change
 * when the grid reorders items, and it is what DynamicGridView reports when the item is removed.
 */
package lotus.studio.grid;

import android.graphics.Bitmap;

/**
 * One cell of the rearrange grid: a picture of a given size and padding, the index it had when
 * the grid was built, and its file path. The title, drawables and flags are not used here.
 */
public class GridItem {

    public Bitmap bitmap;
    public int width;
    public int height;
    public int padding;
    public int index;
    public String path;

    public GridItem(String title, int width, int height, int padding, int drawable1, int drawable2,
            int drawable3, boolean b1, boolean b2, Bitmap bitmap, int index, String path) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.bitmap = bitmap;
        this.index = index;
        this.path = path;
    }
}
