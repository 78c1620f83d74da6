package lotus.studio.minimoviemaker;

import android.app.Application;
import android.graphics.Bitmap;

/**
 * Holds two bitmaps shared across the app, both null until set.
 */
public class MiniMovieMakerApplication extends Application {
	public Bitmap bitmapOne = null, bitmapTwo = null;

}
