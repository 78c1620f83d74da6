/*
 * Adds and removes the bar at once, with none of the library Snackbar's slide animation.
 */
package android.support.design.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stands in for the design library's Snackbar: a small bar with a text and an optional action
 * button, shown at the bottom of the screen's content frame.
 */
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;

    private final FrameLayout parent;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(View view, int textRes, int duration) {
        this.duration = duration;
        parent = findFrame(view);
        Context context = view.getContext();
        bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        TextView text = new TextView(context);
        text.setText(textRes);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 24, 24, 24);
        bar.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    public static Snackbar make(View view, int textRes, int duration) {
        return new Snackbar(view, textRes, duration);
    }

    /**
     * Adds an action button. A tap runs the listener and hides the bar.
     */
    public Snackbar setAction(int textRes, final View.OnClickListener listener) {
        Button button = new Button(bar.getContext());
        button.setText(textRes);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                hide();
            }
        });
        // Each call adds another button, whereas the library's Snackbar relabels its single action
        // button.
        bar.addView(button);
        return this;
    }

    /**
     * Shows the bar. A short one hides itself after 1.5 s.
     */
    public void show() {
        parent.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (duration == LENGTH_SHORT) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hide();
                }
            }, 1500);
        }
    }

    private void hide() {
        parent.removeView(bar);
    }

    // The window's content frame, or else the nearest frame above the view.
    private static FrameLayout findFrame(View view) {
        // The library's Snackbar would first take a CoordinatorLayout on the way up; this stub
        // never does.
        View content = view.getRootView().findViewById(android.R.id.content);
        if (content instanceof FrameLayout) {
            return (FrameLayout) content;
        }
        ViewParent p = view.getParent();
        while (p != null && !(p instanceof FrameLayout)) {
            p = p.getParent();
        }
        return (FrameLayout) p;
    }
}
