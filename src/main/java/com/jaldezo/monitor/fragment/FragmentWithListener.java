/*
 * Base for fragments that handle their own view clicks; the default onClick does nothing, so
 * subclasses override it for the views they register.
 */
package com.jaldezo.monitor.fragment;

import android.app.Fragment;
import android.view.View;

/**
 * 自己处理点击的Fragment
 */
public abstract class FragmentWithListener extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }
}
