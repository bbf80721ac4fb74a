/*
 * Typed lookups of child views under a parent; the return type drives findViewById's generic
 * inference, so an id of the wrong view type fails with ClassCastException and a missing id
 * returns null.
 */
package com.jaldezo.monitor.util;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtil {

    public static ImageView getImageViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static TextView getTextViewById(View parent, int id) {
        return parent.findViewById(id);
    }

    public static Button getButtonById(View parent, int id) {
        return parent.findViewById(id);
    }
}
