/*
 * Lists every device in MonitorApp.mBeanCollections.dlist as a checkbox bound to its pushflag and,
 * on confirm, sends the whole list to the server on a worker thread. Ticking a box writes straight
 * into the shared DeviceBean, so the change is visible elsewhere before it is saved and stays even
 * if the save fails. The result code comes back to the main thread through mHandler and picks a
 * message from the alarm_setting_result array.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.sharpeye.R;

/**
 * 报警推送设置: 每个设备的推送开关, 保存到服务器
 */
public class AlarmSettingActivity extends Activity implements OnClickListener{
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private LinearLayout device_list;
	private Button bt_yes;
	private Thread  alarmSettingThread = null;
	/**
	 * Server result, -1 until a request answers; written on the worker thread and read in the
	 * runnable posted to the main thread.
	 */
	private int alarmSettingResult = -1;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarm_setting);

		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kAlarmSetting));
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		bt_yes = findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(this);

		device_list = findViewById(R.id.device_list);
		for (final BeanCollections.DeviceBean device : MonitorApp.mBeanCollections.dlist) {
			CheckBox checkBox = new CheckBox(this);
			checkBox.setText(device.devname);
			// Only the exact string "1" counts as on; null or any other value leaves the box
			// unticked.
			checkBox.setChecked("1".equals(device.pushflag));
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Writes into the bean held in the shared list, so saveSetting later sends
					// this value.
					device.pushflag = isChecked ? "1" : "0";
				}
			});
			device_list.addView(checkBox);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_yes:
			// Without a login there is no ua or token to send, so no request is started.
			if (MonitorApp.loginInstance == null) {
				ToastUtil.showToast(getApplicationContext(), getString(R.string.kPleaseLogin));
				return;
			}
			saveSetting();
			break;
		}
	}

	private void saveSetting() {
		// A tap while a save is still running is ignored, so at most one request from this screen
		// is in flight.
		if (alarmSettingThread == null || !alarmSettingThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to save alarm setting");
			// Captured once, so the request uses the login present at tap time even if
			// loginInstance changes meanwhile.
			final BeanCollections.LoginBean login = MonitorApp.loginInstance;
			alarmSettingThread = new Thread(new Runnable() {
				@Override
				public void run() {
					alarmSettingResult = ProtocolInteractive.getInstance().alarmSetting(login.ua, login.token, MonitorApp.mBeanCollections.dlist);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// -1 is mapped to 0 so it can index the string array; other codes are
							// used as indexes directly, so 1 shows the second entry.
							if (alarmSettingResult == -1) {
								alarmSettingResult = 0;
							}
							ToastUtil.showToast(getApplicationContext(), getResources().getStringArray(R.array.alarm_setting_result)[alarmSettingResult]);
						}
					});
				}
			});
			alarmSettingThread.start();
		}
	}
}
