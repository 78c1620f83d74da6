/*
 * Loads an image file into an ImageView as a square thumbnail through Picasso. resolvePath passes
 * the first argument through as the path. showImage loads that file, scales and centre-crops it to
 * size by size, and shows a loading drawable until it is ready.
 */
package lotus.studio.Gallery;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

import lotus.studio.minimoviemaker.R;

public class ThumbnailLoader extends BackgroundTask<String, String, String> {

    private Context context;
    private ImageView imageView;

    private int size;

    public ThumbnailLoader(Context context, ImageView imageView, int size) {
        this.imageView = imageView;
        this.context = context;
        this.size = size;

    }

    @Override
    protected String resolvePath(String... params) {
        // Only the first argument is used and any others are ignored; a call with no arguments
        // throws ArrayIndexOutOfBoundsException.
        return params[0];
    }

    @Override
    protected void showImage(String path) {
        File file = new File(path);
        Picasso.with(context)
                .load(file)
                .resize(size, size)
                .centerCrop()
                .placeholder(R.drawable.img_loading)
                .into(imageView);
    }

}
