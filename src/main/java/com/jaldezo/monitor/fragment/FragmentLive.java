/*
 * Live page that shows the selected channels as lines of text. It subscribes to the default
 * EventBus while its view exists and receives ArrayList<Child> events on the main thread, writing
 * one formatted line per channel into the inflated TextView.
 */
package com.jaldezo.monitor.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.sharpeye.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 实时预览页. Stand-in for the cameras' video player (a device SDK, not rebuilt here):
 * it lists each selected channel by device name and channel number instead of playing it.
 */
public class FragmentLive extends Fragment {

	private TextView	live_channels;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root must be a TextView, since it is cast and returned as the whole page
		// view.
		live_channels = (TextView) inflater.inflate(R.layout.fragment_live, container, false);
		// Registered here and unregistered in onDestroyView, so events only arrive while
		// live_channels exists.
		EventBus.getDefault().register(this);
		return live_channels;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * An empty list shows kNoChannel; otherwise each child fills the kChannel format with its
	 * device name and channel number, and trim drops the final newline, so two channels give
	 * exactly two lines.
	 */
	public void onEventMainThread(ArrayList<Child> selectedChildren) {
		if(selectedChildren.isEmpty()) {
			live_channels.setText(R.string.kNoChannel);
			return;
		}
		StringBuilder sb = new StringBuilder();
		for(Child child : selectedChildren) {
			sb.append(getString(R.string.kChannel, child.getDevname(), child.getChannel())).append('\n');
		}
		live_channels.setText(sb.toString().trim());
	}
}
