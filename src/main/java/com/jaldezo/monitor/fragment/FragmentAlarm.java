/*
 * Shows the app-wide alarm message list from MonitorApp.mBeanCollections in a ListView and hides
 * the empty-state layout once that list has entries. The fragment registers with EventBus when its
 * view is created and unregisters when the view is destroyed. In between, every AlarmMessage
 * posted on the bus refreshes the list on the main thread. The adapter holds the same LinkedList
 * object as the fragment, so entries added elsewhere appear after a notify call. Each row's view
 * button switches the main activity to live view and, one second later, posts a list holding the
 * device that matches the alarm.
 */
package com.jaldezo.monitor.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.AlarmSettingActivity;
import com.jaldezo.monitor.interactive.AlarmMessage;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ViewUtil;
import com.jaldezo.sharpeye.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.LinkedList;

public class FragmentAlarm extends FragmentWithListener implements AdapterView.OnItemClickListener {

	ListView								listView;
	MessageAdapter							msgAdapter;
	/**
	 * Set in initView to the application-wide list object itself, so this fragment and the adapter
	 * read the same entries that other code adds.
	 */
	LinkedList<AlarmMessage>				alarList	= null;

	TextView								show_alarm_setting_list_textview;
	LinearLayout							no_info_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
		initView(rootView);
		// Registration comes after initView, so an AlarmMessage delivered right away already finds
		// alarList, no_info_layout and msgAdapter set.
		EventBus.getDefault().register(this);
		return rootView;
	}

	private void initView(View rootView) {
		alarList = MonitorApp.mBeanCollections.alarList;
		msgAdapter = new MessageAdapter(getActivity(), alarList);
		listView = rootView.findViewById(R.id.alarm_list);
		listView.setAdapter(msgAdapter);
		listView.setOnItemClickListener(this);

		show_alarm_setting_list_textview = rootView.findViewById(R.id.show_alarm_setting_list_textview);
		show_alarm_setting_list_textview.setOnClickListener(this);

		no_info_layout = rootView.findViewById(R.id.no_info_layout);
		// The empty-state layout is only ever hidden in this class and never shown again. Its
		// starting visibility therefore comes from the layout file.
		if(alarList.size() > 0) {
			no_info_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the register call in onCreateView; without it the bus would keep delivering
		// events to a fragment whose views are gone.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.show_alarm_setting_list_textview:
			Intent intent = new Intent(getActivity(), AlarmSettingActivity.class);
			startActivity(intent);
			LogUtil.v(MonitorApp.tag, "onClick");
			break;

		}
	}

	/**
	 * EventBus calls methods with this name on the UI thread for each posted AlarmMessage. The
	 * parameter itself is not read; the method checks the shared list's size again and redraws the
	 * rows.
	 */
	public void onEventMainThread(AlarmMessage alarm) {
		if(alarList.size() > 0) {
			no_info_layout.setVisibility(View.GONE);
		}
		msgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// On every resume the ListView rebuilds all rows from the list's current contents,
		// including alarms added while the fragment was paused.
		msgAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	class MessageAdapter extends BaseAdapter {
		private final String		TAG	= getClass().getSimpleName();
		LinkedList<AlarmMessage>	mData;
		private Context				mContext;

		public MessageAdapter(Context ctx, LinkedList<AlarmMessage> data) {
			mContext = ctx;
			mData = data;
			// With a null list the adapter shows zero rows instead of failing in getCount.
			if(mData == null) {
				mData = new LinkedList<AlarmMessage>();
			}
		}

		@Override
		public int getCount() {

			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so ids are not stable when entries are inserted
			// before a row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;

			// Standard view recycling: a new row is inflated and its child views are cached in a
			// ViewHolder tag only when the ListView offers no reusable view.
			if(convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_news_alarm_list, null);
				vh = new ViewHolder();

				vh.ivIcon = ViewUtil.getImageViewById(convertView, R.id.iv_icon);
				vh.tvComeFrom = ViewUtil.getTextViewById(convertView, R.id.tv_come_from);
				vh.tvName = ViewUtil.getTextViewById(convertView, R.id.tv_name);
				vh.tvTime = ViewUtil.getTextViewById(convertView, R.id.tv_time);
				vh.btnView = ViewUtil.getButtonById(convertView, R.id.btn_view);
				convertView.setTag(vh);
			}
			else
				vh = (ViewHolder) convertView.getTag();

			// Declared final so that the click listener below captures the alarm shown in this row
			// at bind time.
			final AlarmMessage item = mData.get(position);
			vh.tvComeFrom.setText(item.recordName());
			vh.tvName.setText(item.type());
			vh.tvTime.setText(item.alarmTime());

			vh.btnView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cast requires the hosting activity to be MainActivity; any other host
					// throws ClassCastException on tap.
					MainActivity parentActivity = ((MainActivity) getActivity());
					parentActivity.switchLiveShow();

					LogUtil.v(MonitorApp.tag, "gid=" + item.gid());
					final ArrayList<Child> selectedChildren = new ArrayList<Child>();
					Child child = new Child();

					// Linear search for the first device whose devno equals the alarm's gid. If no
					// device matches, the posted list is empty.
					for(BeanCollections.DeviceBean device : MonitorApp.mBeanCollections.dlist) {
						if(device.devno.equals(item.gid())) {
							// Integer.valueOf throws NumberFormatException if channelId is not a
							// decimal integer string.
							child.setChannel(Integer.valueOf(item.channelId()));
							child.setDevname(device.devname);
							child.setDevuser(device.devuser);
							child.setDevpwd(device.devpwd);
							child.setDevno(device.devno);
							child.setGidtype(device.gidtype);
							selectedChildren.add(child);
							LogUtil.v(MonitorApp.tag, "devname=" + child.getDevname() + " devno = " + child.getDevno());
							break;
						}
					}

					// The post runs on a new thread after a one-second sleep, so the UI thread
					// never blocks; subscribers to ArrayList events receive selectedChildren.
					new Thread() {
						public void run() {
							SystemClock.sleep(1000);
							EventBus.getDefault().post(selectedChildren);
						};
					}.start();

				}
			});
			return convertView;
		}

		private class ViewHolder {
			public ImageView	ivIcon;
			public TextView		tvComeFrom;
			public TextView		tvName;
			public TextView		tvTime;
			public Button		btnView;
		}
	}

}
