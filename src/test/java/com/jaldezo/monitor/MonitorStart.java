/*
 * Prints the first screen's visible texts so the app can be seen running without a device. The
 * server starts first, so the monitor.server property it sets exists before MainActivity is
 * created. print then walks the window's view tree depth first.
 */
package com.jaldezo.monitor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ServerStandIn;

/**
 * The app's start here, no test: Robolectric, as the host, launches MainActivity from the manifest against
 * the server stand-in from stubs/, and this prints what its first screen shows.
 * Run it with: mvn -q test -Dtest=MonitorStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorStart {

    @Test
    public void start() throws Exception {
        System.out.println("server stand-in at " + ServerStandIn.start());
        // setup runs create, start, resume and makes the window visible, so the view tree is laid
        // out before printing.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getTitle() + " (" + activity.getApplication().getClass().getSimpleName() + ") shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint in brackets, or "[null]" when it has no hint.
            System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
