package android.support.v4.b;

import android.support.v4.app.FragmentActivity;

/**
 * Stands in for the support library's FragmentActivity under its shrunk name.
 */
public class n extends FragmentActivity {
}
