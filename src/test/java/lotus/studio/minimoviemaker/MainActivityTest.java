/*
 * Covers the home screen: its bound buttons, the settings popup, the rate and privacy links, the
 * rotating promo of other apps and the exit dialog. start builds a fully set-up MainActivity,
 * click taps a view by id, and next reports where the last started intent points. The promo
 * content comes from the JSON given to AppLoader, which reset empties. The rate prompt keeps
 * counting launches across start calls within one test.
 */
package lotus.studio.minimoviemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ads.loader.AppLoader;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

import lotus.studio.Gallery.MuiltPhotoSelectActivity;
import lotus.studio.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String STORE = "http://play.google.com/store/apps/details?id=";
    /**
     * Two apps whose name and package are the same letter and whose short description is that
     * letter with a full stop; the promo assertions depend on this.
     */
    static final String APPS = "[{id:'a',name:'a',shortDesc:'a.',package:'a'},"
            + "{id:'b',name:'b',shortDesc:'b.',package:'b'}]";

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static String next(MainActivity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // An explicit intent gives its target class; any other gives its data, such as a store
        // link.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void startsWithItsButtonsBound() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.btn_photo_frame).hasOnClickListeners());
        assertTrue(activity.findViewById(R.id.btn_my_work).hasOnClickListeners());
        TextView policy = activity.findViewById(R.id.txt_pricy_policy);
        // The privacy text must carry exactly one underline span.
        assertEquals(1, ((Spanned) policy.getText()).getSpans(0, policy.length(), UnderlineSpan.class).length);
        assertTrue(activity.findViewById(R.id.adView) instanceof NativeExpressAdView);
    }

    @Test
    public void opensPhotosAndMyWorkOnlineAndOffline() {
        MainActivity a = start();
        // The second pass runs with no active network, to check that both buttons also work
        // offline.
        for (int k = 0; k < 2; k++) {
            click(a, R.id.btn_photo_frame);
            assertEquals(MuiltPhotoSelectActivity.class.getName(), next(a));
            click(a, R.id.btn_my_work);
            assertEquals(MyWorkActivity.class.getName(), next(a));
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
                    .setActiveNetworkInfo(null);
        }
    }

    @Test
    public void settingsSharesAndShowsAbout() {
        MainActivity a = start();
        click(a, R.id.btn_setting);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener menu = shadowOf(popup).getOnMenuItemClickListener();
        // The listener is taken from the shadow and called with real menu items, instead of
        // touching the popup.
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.share));
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(STORE + a.getPackageName(), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT));
        menu.onMenuItemClick(popup.getMenu().findItem(R.id.about_us));
        Dialog about = ShadowDialog.getLatestDialog();
        assertEquals("V 1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());
        about.findViewById(R.id.txt_dialog_ok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void rateAndPrivacyOpenTheirPages() {
        MainActivity a = start();
        click(a, R.id.txt_pricy_policy);
        assertEquals("http://privacy-policy.example", next(a));
        // From here on, startActivity succeeds only when some activity resolves the intent. Only
        // the store's web link is made resolvable, so rate has to end on the web page.
        shadowOf(a.getApplication()).checkActivities(true);
        String web = STORE + a.getPackageName();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "web";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), info);
        click(a, R.id.btn_rate);
        assertEquals(web, next(a));
    }

    @Test
    public void promoRotatesAndInstalls() {
        assertEquals(View.GONE, start().findViewById(R.id.rl_ads).getVisibility());
        AppLoader.setAppsJson(APPS);
        MainActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_ads).getVisibility());
        TextView name = a.findViewById(R.id.txt_name);
        // The name is read after three seconds and again after three more; a change proves that
        // the promo rotates on a timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String first = name.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(first, name.getText().toString());
        String shown = name.getText().toString();
        // A shown name of b gives the description b., as in APPS.
        assertEquals(shown + ".", ((TextView) a.findViewById(R.id.txt_short_desc)).getText().toString());
        click(a, R.id.img_install);
        // Install opens the market page for the shown app's package, which in APPS is the same as
        // its name.
        assertEquals("market://details?id=" + shown, next(a));
        assertTrue(ShadowLog.getLogsForTag("AppLoader").get(0).msg.startsWith("click on " + shown));
    }

    @Test
    public void backAsksBeforeExit() {
        AppLoader.setAppsJson(APPS);
        var c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // No only dismisses the dialog; the activity keeps running.
        exit.findViewById(R.id.txt_no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        exit = ShadowDialog.getLatestDialog();
        // Idling lets the dialog's grid lay out its two app cells before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = exit.findViewById(R.id.lv_app);
        assertEquals(2, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertEquals("market://details?id=b", next(a));
        exit.findViewById(R.id.txt_ok).performClick();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
        // Once the activity is destroyed, no rotation task may remain pending on its handler.
        assertFalse(a.handler.hasCallbacks(a.rotateTask));
    }

    @Test
    public void ratePromptOnSecondLaunchOnly() {
        // reset cleared the rate singleton only before the test, so launches add up inside it, and
        // the first launch shows no prompt.
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        MainActivity a = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button leads to the store page for this package once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + a.getPackageName(), next(a));
        start();
        // The latest alert dialog is still the one from the second launch, so the third launch
        // shows none.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
