/*
 * Pairs an image's file path with its loaded bitmap.
 */
package lotus.studio.minimoviemaker;

import android.graphics.Bitmap;

public class ImageItem {
	public String path;
	public Bitmap bitmap;
}
