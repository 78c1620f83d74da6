package android.support.v4.b;

import android.app.Activity;
import android.content.Context;

/**
 * Stands in for the support library's permission calls under their shrunk name. Each one is
 * handed on to the framework.
 */
public class a_2 {

    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static boolean a(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void a(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
