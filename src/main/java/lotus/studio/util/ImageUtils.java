/*
 * Stateless static helpers. The bitmap helpers size everything from the screen width, used as the
 * side of the square editing area, so preview, overlays and thumbnails match on any screen. For
 * export, prepareTempFolder empties the cache temp folder, saveTempImage writes each frame there
 * and mergeLayers composes one frame from its layers. Saved videos are .mp4 files in a folder
 * named after the app at the root of external storage.
 */
package lotus.studio.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lotus.studio.minimoviemaker.R;

/**
 * Static helpers: network and permission checks, screen size, bitmap scaling and merging, and the
 * folders for temp frames and saved videos.
 */
public class ImageUtils {

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, hence the null check.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // True only when there is at least one result and every one is granted.
    public static boolean verifyPermissions(int[] grantResults) {
        // An empty array counts as denied.
        if (grantResults.length < 1) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string when the package info cannot be found.
            return "";
        }
    }

    // Scales by screenWidth / base, so art made for a base-wide screen keeps its share of it.
    public static Bitmap scaleBitmap(Bitmap bitmap, Context context, int base) {
        // Example: base 720 on a 1080px screen gives 1.5, so a 200x100 bitmap becomes 300x150.
        float scale = getScreenWidth(context) / (float) base;
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    // Fits the photo inside the square editing area, as wide as the screen, keeping its aspect.
    public static Bitmap scaleToPreview(Bitmap bitmap, Context context, Activity activity) {
        int side = getScreenWidth(context);
        // Example: a 2000x1000 photo on a 1080px screen gets min(0.54, 1.08) = 0.54 and becomes
        // 1080x540; the max with 1 keeps a very thin side from rounding to 0, which
        // createScaledBitmap rejects.
        float scale = Math.min(side / (float) bitmap.getWidth(), side / (float) bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    // Stretches an overlay over the whole square editing area.
    public static Bitmap scaleToScreen(Bitmap bitmap, Context context) {
        int side = getScreenWidth(context);
        // Aspect ratio is not kept; any overlay becomes an exact square.
        return Bitmap.createScaledBitmap(bitmap, side, side, true);
    }

    // A square a fifth of the screen wide, for the filter list.
    public static Bitmap createThumbnail(Bitmap bitmap, Context context) {
        // 216px on a 1080px screen, whatever the source aspect.
        int side = getScreenWidth(context) / 5;
        return Bitmap.createScaledBitmap(bitmap, side, side, true);
    }

    public static String getVideoFolderPath(Context context) {
        // Not created here; callers that write into it must create it first.
        return new File(Environment.getExternalStorageDirectory(), context.getString(R.string.app_name))
                .getAbsolutePath();
    }

    // Absolute paths of the saved .mp4 files, sorted by name; empty when there are none.
    public static List<String> getVideoPaths(Context context) {
        List<String> paths = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, which is treated as
        // no videos.
        File[] files = new File(getVideoFolderPath(context)).listFiles();
        if (files != null) {
            for (File f : files) {
                // The suffix check is case-sensitive, so files ending in ".MP4" are left out.
                if (f.getName().endsWith(".mp4")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        // Plain string order of the absolute paths, which within one folder is file-name order.
        Collections.sort(paths);
        return paths;
    }

    public static int getVideoCount(Context context) {
        // Lists the folder again on every call.
        return getVideoPaths(context).size();
    }

    public static String getTempFolderPath(Context context) {
        // Lives inside the app's cache directory, which the system may clear.
        return new File(context.getCacheDir(), "temp").getAbsolutePath();
    }

    // Creates the temp folder and empties it, so no frame of an earlier video is encoded again.
    public static void prepareTempFolder(Context context) {
        File folder = new File(getTempFolderPath(context));
        // The mkdirs result is ignored; an existing folder is fine.
        folder.mkdirs();
        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                // Removes plain files and empty folders; a folder that still has contents is left
                // in place.
                f.delete();
            }
        }
    }

    // Writes <temp>/IMG_<name>.jpg, the pattern the encoder reads.
    public static void saveTempImage(Bitmap bitmap, String name, Context context) {
        // A frame saved again under the same name replaces the earlier one.
        File file = new File(getTempFolderPath(context), "IMG_" + name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG quality 90; a write error is only printed, so callers get no sign of it.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A new bitmap the size of the sticker layer: black, the photo centred, then the filter and
     * the frame over the whole square when set, then the stickers.
     */
    public static Bitmap mergeLayers(Bitmap photo, Bitmap filter, Bitmap frame, Bitmap stickers) {
        // The output size comes from the sticker layer, so stickers and photo must both be
        // non-null; filter and frame may be null.
        int w = stickers.getWidth();
        int h = stickers.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        // A 1080x540 photo on a 1080x1080 layer is drawn at top 270, leaving black bands above and
        // below.
        canvas.drawBitmap(photo, (w - photo.getWidth()) / 2f, (h - photo.getHeight()) / 2f, null);
        Rect square = new Rect(0, 0, w, h);
        if (filter != null) {
            // A null source rectangle stretches the whole bitmap over the square.
            canvas.drawBitmap(filter, null, square, null);
        }
        if (frame != null) {
            canvas.drawBitmap(frame, null, square, null);
        }
        // Stickers go last at their own size, so they lie over the frame and filter.
        canvas.drawBitmap(stickers, 0, 0, null);
        return result;
    }

    // Saves a PNG, which keeps transparency, under a fresh name; returns its absolute path.
    public static String saveBitmap(Bitmap bitmap, String prefix, Context context) {
        // The millisecond timestamp in the name keeps repeated saves with the same prefix apart.
        File file = new File(context.getCacheDir(), prefix + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed.
        return file.getAbsolutePath();
    }
}
