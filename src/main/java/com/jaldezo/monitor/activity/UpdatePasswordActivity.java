/*
 * Changes the password of the account whose name arrives in the savedName extra: the old, new and
 * confirmation fields are checked on the confirm tap, then editAccount runs on a background
 * thread. The result is posted back through a Handler created with the activity on the main thread
 * and shown as a toast from the get_updatepwd array; a result of 1 closes the screen.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.sharpeye.R;

public class UpdatePasswordActivity extends Activity implements OnClickListener{
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private EditText et_old_pwd,et_new_pwd,et_confirm_pwd;
	private Button bt_yes;
	private String conpwd,username,newpwd,oldpwd;
	private Thread  updatePwdThread = null;
	/**
	 * Stays -1 until a request returns; the posted runnable folds -1 into 0 before using it as an
	 * array index.
	 */
	private int updatePwdResult = -1;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updatepwd);
		// getExtras() must be non-null, so the launching intent has to carry the savedName extra.
		username = getIntent().getExtras().getString("savedName");
		
		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.NewUpdatePwd));
		bt_yes=findViewById(R.id.bt_yes);
		et_old_pwd=findViewById(R.id.et_old_pwd);
		et_new_pwd=findViewById(R.id.et_new_pwd);
		et_confirm_pwd=findViewById(R.id.et_confirm_pwd);
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		bt_yes.setOnClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_yes:
			
			oldpwd=et_old_pwd.getText().toString();
			newpwd=et_new_pwd.getText().toString();
			conpwd=et_confirm_pwd.getText().toString();
			if(oldpwd.equals("")){
				LogUtil.v(MonitorApp.tag, "username="+username);
				LogUtil.v(MonitorApp.tag, "oldpwd="+oldpwd);
				ToastUtil.showToast(getApplicationContext(), getString(R.string.NewUpdatePasswordOldPasswordNotEmpty));
				return;
			}
			else{
				if(newpwd.equals("") || conpwd.equals("")){
					ToastUtil.showToast(getApplicationContext(), getString(R.string.NewUpdatePasswordNewpwdEmpty));
					return;
				}else if(newpwd.length()<6||conpwd.length()>20){
					ToastUtil.showToast(getApplicationContext(), getString(R.string.NewUpdatePasswordNewpwdLength));
					return;
				}
				else if(!conpwd.equals(newpwd)){
					LogUtil.v(MonitorApp.tag, "newpwd length="+newpwd.length());
					LogUtil.v(MonitorApp.tag, "conpwd length="+conpwd.length());
					ToastUtil.showToast(getApplicationContext(), getString(R.string.NewUpdatePasswordNoSame));
					return;
				}
			}
			updatepwd();
			break;
		}
	}
	private void updatepwd() {
		// Ignores the tap while an earlier update thread is still alive, so only one request is in
		// flight.
		if (updatePwdThread == null || !updatePwdThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to updatePwd");
			updatePwdThread = new Thread(new Runnable() {
				@Override
				public void run() {
					updatePwdResult = ProtocolInteractive.getInstance().editAccount(username, oldpwd, newpwd);

					// The result is read and the toast shown on the main thread, where mHandler
					// was created; finishing only on 1 leaves the form open so the user can retry.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (updatePwdResult == -1) {
								updatePwdResult = 0;
							}
							String msg = getResources().getStringArray(R.array.get_updatepwd)[updatePwdResult];
							LogUtil.v(MonitorApp.tag, "msg="+msg);
							ToastUtil.showToast(getApplicationContext(), msg);
							if(updatePwdResult==1){
								finish();
							}
						}
					});
					
				}
			});
			updatePwdThread.start();
			
		}
	
	}

}
