/*
 * Hosts three tab pages in one container and switches between them by showing one fragment and
 * hiding the others, so every page keeps its views and state while hidden. onCreate either builds
 * the three fragments and adds them under the tags "0" to "2", or after recreation looks them up
 * by those tags. The tab clicks and switchLiveShow both go through showPage, which needs pages to
 * be filled first.
 */
package com.jaldezo.monitor;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

import com.jaldezo.monitor.fragment.FragmentAlarm;
import com.jaldezo.monitor.fragment.FragmentCloud;
import com.jaldezo.monitor.fragment.FragmentLive;
import com.jaldezo.sharpeye.R;

/**
 * 帐号, 报警, 实时预览三页; 隐藏的页面仍然挂在Activity上
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Index order 0 account, 1 alarm, 2 live matches both the fragment tags and the indexes the
	 * tabs pass to showPage.
	 */
	private Fragment[]	pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(savedInstanceState == null) {
			pages = new Fragment[] { new FragmentCloud(), new FragmentAlarm(), new FragmentLive() };
			// All three pages are added and the last two hidden in one transaction, so only the
			// first page is visible and every page is attached before any tab is pressed.
			getFragmentManager().beginTransaction().add(R.id.main_content, pages[0], "0").add(R.id.main_content, pages[1], "1")
					.add(R.id.main_content, pages[2], "2").hide(pages[1]).hide(pages[2]).commit();
		}
		else {
			// After recreation the fragment manager has already restored the fragments, so adding
			// new ones would stack duplicates; looking them up by tag links this array to the
			// restored instances.
			pages = new Fragment[3];
			for(int i = 0; i < pages.length; i++) {
				pages[i] = getFragmentManager().findFragmentByTag(String.valueOf(i));
			}
		}
		findViewById(R.id.tab_account).setOnClickListener(this);
		findViewById(R.id.tab_alarm).setOnClickListener(this);
		findViewById(R.id.tab_live).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.tab_account:
			showPage(0);
			break;
		case R.id.tab_alarm:
			showPage(1);
			break;
		case R.id.tab_live:
			showPage(2);
			break;
		}
	}

	/**
	 * Public entry to the live page, index 2.
	 */
	public void switchLiveShow() {
		showPage(2);
	}

	/**
	 * Builds a single transaction that shows the page at index and hides every other one; an index
	 * outside 0..2 hides all three.
	 */
	private void showPage(int index) {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		for(int i = 0; i < pages.length; i++) {
			if(i == index) {
				transaction.show(pages[i]);
			}
			else {
				transaction.hide(pages[i]);
			}
		}
		transaction.commit();
	}
}
