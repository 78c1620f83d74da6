package com.b.a;

import android.graphics.Bitmap;

/**
 * Stands in for the image loader's target callback under its shrunk name.
 */
public interface y {

    /**
     * The image loaded, from the given source.
     */
    void a(Bitmap bitmap, r.d from);

    /**
     * The load failed.
     */
    void a();
}
