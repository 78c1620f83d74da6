package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for an image loader under its shrunk name. Every call is handed on to Picasso 2.5.2.
 */
public class r {

    /**
     * Where a loaded image came from.
     */
    public enum d {
        MEMORY, DISK, NETWORK
    }

    // Picasso holds targets weakly, so each one is kept here until its load ends.
    static final Set<Target> targets = new HashSet<Target>();

    private final Picasso picasso;

    private r(Picasso picasso) {
        this.picasso = picasso;
    }

    public static r a(Context context) {
        return new r(Picasso.with(context));
    }

    public Request a(File file) {
        return new Request(picasso.load(file));
    }

    public Request a(String url) {
        return new Request(picasso.load(url));
    }

    /**
     * One load: size, crop and placeholder, then the view or target that gets the image.
     */
    public static class Request {
        private final RequestCreator creator;

        Request(RequestCreator creator) {
            this.creator = creator;
        }

        public Request a(int width, int height) {
            creator.resize(width, height);
            return this;
        }

        public Request b() {
            creator.centerCrop();
            return this;
        }

        public Request a(int placeholderRes) {
            creator.placeholder(placeholderRes);
            return this;
        }

        public void a(ImageView view) {
            creator.into(view);
        }

        public void a(final y target) {
            Target picassoTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    targets.remove(this);
                    target.a(bitmap, d.valueOf(from.name()));
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    targets.remove(this);
                    target.a();
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                }
            };
            targets.add(picassoTarget);
            creator.into(picassoTarget);
        }
    }
}
