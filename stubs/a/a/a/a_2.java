package a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Stands in for a rate-this-app library under its shrunk name. It counts launches in
 * SharedPreferences and asks for a rating once enough launches and days have passed. Rate or No
 * ends it for good; Later waits the remind interval.
 */
public class a_2 {
    private static final String PREFS = "rate_prompt";
    private static final String INSTALL_DATE = "install_date";
    private static final String LAUNCH_TIMES = "launch_times";
    private static final String LATER_DATE = "later_date";
    private static final String DONE = "done";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static a_2 instance;

    private SharedPreferences prefs;
    private int installDays;
    private int launchTimes;
    private int remindDays;
    private boolean showLater;
    private c listener;

    public static a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        instance.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return instance;
    }

    public a_2 b(int installDays) {
        this.installDays = installDays;
        return this;
    }

    public a_2 a(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public a_2 c(int remindDays) {
        this.remindDays = remindDays;
        return this;
    }

    public a_2 a(boolean showLater) {
        this.showLater = showLater;
        return this;
    }

    public a_2 a(c listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Records this launch; the install date is stored the first time.
     */
    public void a() {
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(INSTALL_DATE)) {
            editor.putLong(INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(LAUNCH_TIMES, prefs.getInt(LAUNCH_TIMES, 0) + 1).apply();
    }

    /**
     * Shows the rating dialog when its conditions are met.
     */
    public static void a(Activity activity) {
        final a_2 p = instance;
        final SharedPreferences prefs = p.prefs;
        long now = System.currentTimeMillis();
        if (prefs.getBoolean(DONE, false)
                || prefs.getInt(LAUNCH_TIMES, 0) < p.launchTimes
                || now - prefs.getLong(INSTALL_DATE, now) < p.installDays * DAY_MS
                || now - prefs.getLong(LATER_DATE, 0) < p.remindDays * DAY_MS) {
            return;
        }
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEUTRAL) {
                    prefs.edit().putLong(LATER_DATE, System.currentTimeMillis()).apply();
                } else {
                    prefs.edit().putBoolean(DONE, true).apply();
                }
                p.listener.a(which);
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate", click)
                .setNegativeButton("No, thanks", click);
        if (p.showLater) {
            builder.setNeutralButton("Later", click);
        }
        builder.show();
    }
}
