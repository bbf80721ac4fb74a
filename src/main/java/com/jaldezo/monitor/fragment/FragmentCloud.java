/*
 * Runs the account screen with two panels: rl_login_first holds the credential form, and
 * rl_login_second holds the password change, security question and exit actions. Remembered state
 * lives in the "Settings" preferences under autoSave, user, pwd and isload. Login and exit each
 * call ProtocolInteractive on a worker thread and store the int result in a field. They then post
 * a Runnable to mHandler, which updates the UI only if the fragment is still attached. A
 * successful login stores the bean in MonitorApp.loginInstance, starts PushService, switches to
 * live view and posts an empty child list. A RegisterSucc event offers to log in with the new
 * account.
 */
package com.jaldezo.monitor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.monitor.MainActivity;
import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.activity.FindPwdActivity;
import com.jaldezo.monitor.activity.ReQuestionActivity;
import com.jaldezo.monitor.activity.RegisterActivity;
import com.jaldezo.monitor.activity.UpdatePasswordActivity;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.interactive.PushService;
import com.jaldezo.monitor.pagerdraggrid.example.Child;
import com.jaldezo.monitor.util.AppPreferences;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.sharpeye.R;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FragmentCloud extends FragmentWithListener implements View.OnClickListener {

	private View				rootView;

	EditText					ce_ezviz_login_account;
	EditText					ce_ezviz_login_pwd;
	ImageView					iv_ezviz_login_auto;
	Button						btn_ezviz_login_login;
	LinearLayout				ll_ezviz_login_reg;
	TextView					tv_ezviz_login_forget;
	private RelativeLayout		rl_login_first;
	private RelativeLayout		rl_login_second;
	private LinearLayout		password_updatepwd;
	private LinearLayout		password_requestion;
	Button						bt_exit;

	private DialogUtil			mPdWait;
	private String				savedName;
	/**
	 * autoSave sets both the checkbox drawable and whether the password is written to preferences
	 * after a successful login.
	 */
	private Boolean				autoSave;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_login, container, false);

		ce_ezviz_login_account = rootView.findViewById(R.id.ce_ezviz_login_account);
		ce_ezviz_login_pwd = rootView.findViewById(R.id.ce_ezviz_login_pwd);
		iv_ezviz_login_auto = rootView.findViewById(R.id.iv_ezviz_login_auto);
		btn_ezviz_login_login = rootView.findViewById(R.id.btn_ezviz_login_login);
		ll_ezviz_login_reg = rootView.findViewById(R.id.ll_ezviz_login_reg);
		tv_ezviz_login_forget = rootView.findViewById(R.id.tv_ezviz_login_forget);
		rl_login_first = rootView.findViewById(R.id.rl_login_first);
		rl_login_second = rootView.findViewById(R.id.rl_login_second);
		this.password_updatepwd = rootView.findViewById(R.id.password_updatepwd);
		this.password_requestion = rootView.findViewById(R.id.password_requestion);
		bt_exit = rootView.findViewById(R.id.bt_exit);

		iv_ezviz_login_auto.setOnClickListener(this);
		btn_ezviz_login_login.setOnClickListener(this);
		ll_ezviz_login_reg.setOnClickListener(this);
		tv_ezviz_login_forget.setOnClickListener(this);
		password_updatepwd.setOnClickListener(this);
		this.password_requestion.setOnClickListener(this);
		bt_exit.setOnClickListener(this);

		autoSave = AppPreferences.getPreferences(getActivity(), "Settings").getBooleanPreferences("autoSave", false);
		if(autoSave) {
			iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			savedName = AppPreferences.getPreferences(getActivity(), "Settings").getStringPreferences("user", "");
			String savedPwd = AppPreferences.getPreferences(getActivity(), "Settings").getStringPreferences("pwd", "");
			ce_ezviz_login_account.setText(savedName);
			ce_ezviz_login_pwd.setText(savedPwd);
		}
		else {
			iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);
		}

		mPdWait = new DialogUtil(getActivity());
		EventBus.getDefault().register(this);

		boolean isload = AppPreferences.getPreferences(getActivity(), "Settings").getBooleanPreferences("isload", false);
		LogUtil.i(MonitorApp.tag, "start isload = " + isload);
		// Trace of panel choice: if isload is true, the logged-in panel is shown whatever autoSave
		// is. If isload is false and autoSave is false, the form is shown. If isload is false and
		// autoSave is true, neither panel is changed, so the layout's own visibility applies.
		if(autoSave) {
			if(isload) {
				rl_login_first.setVisibility(View.GONE);
				rl_login_second.setVisibility(View.VISIBLE);
			}
		}
		else {
			if(isload) {
				rl_login_first.setVisibility(View.GONE);
				rl_login_second.setVisibility(View.VISIBLE);
			}
			else {
				rl_login_first.setVisibility(View.VISIBLE);
				rl_login_second.setVisibility(View.GONE);
			}
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		// 注册
		case R.id.ll_ezviz_login_reg: {
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			startActivity(intent);
		}
			break;
		// The drawable is picked from the old value before the flip. The new value is saved at
		// once, so the choice persists even if no login follows.
		case R.id.iv_ezviz_login_auto:
			if(autoSave) {
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox);
			}
			else {
				iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);
			}
			autoSave = !autoSave;

			AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("autoSave", autoSave);
			break;
		// 忘记密码
		case R.id.tv_ezviz_login_forget:
			startActivity(new Intent(getActivity(), FindPwdActivity.class));
			break;

		// 登陆
		case R.id.btn_ezviz_login_login:
			validInputTryLogin();
			break;

		// 修改密码
		case R.id.password_updatepwd: {
			Intent in = new Intent();
			in.setClass(getActivity(), UpdatePasswordActivity.class);
			Bundle bundle = new Bundle();
			// Hands over the current account field text, not the saved "user" preference, under
			// the key "savedName".
			bundle.putString("savedName", ce_ezviz_login_account.getText().toString());
			in.putExtras(bundle);
			startActivity(in);
		}
			break;

		case R.id.password_requestion: {
			Intent in = new Intent();
			in.setClass(getActivity(), ReQuestionActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("savedName", ce_ezviz_login_account.getText().toString());
			in.putExtras(bundle);
			startActivity(in);
		}
			break;

		// 退出
		case R.id.bt_exit:
			exit();
			break;
		}

	}

	private Thread	loginThread		= null;
	/**
	 * Created when the field is initialised, so posted Runnables run on the looper of the thread
	 * that constructs the fragment.
	 */
	private Handler	mHandler		= new Handler();
	/**
	 * -1 marks a result that is not yet set; both result handlers map it to 0 before use.
	 */
	private int		loginResult		= -1;
	private Thread	exitThread		= null;
	private int		exitResult		= -1;

	private void exit() {
		// At most one exit runs at a time; a tap while the thread is alive is ignored.
		if(exitThread == null || !exitThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to exit");
			exitThread = new Thread(new Runnable() {
				@Override
				public void run() {
					exitResult = ProtocolInteractive.getInstance().exit(ce_ezviz_login_account.getText().toString());
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// The fragment may have been detached while the request was running;
							// with no activity all UI and preference work is skipped.
							if(getActivity() == null) {
								return;
							}
							LogUtil.v(MonitorApp.tag, "exitResult=" + exitResult);
							if(exitResult == -1) {
								exitResult = 0;
							}

							// Only result 1 counts as logged out. It clears isload, brings back
							// the form, drops loginInstance and empties the shared device list.
							// Any other result leaves the screen unchanged.
							if(exitResult == 1) {
								AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("isload", false);
								rl_login_first.setVisibility(View.VISIBLE);
								rl_login_second.setVisibility(View.GONE);
								MonitorApp.loginInstance = null;
								MonitorApp.mBeanCollections.dlist.clear();
							}
						}

					});
				}
			});
			exitThread.start();
		}

	}

	private void validInputTryLogin() {
		String account = ce_ezviz_login_account.getText().toString().trim();
		// The account is trimmed first, so input made only of spaces gets the enter-user-name
		// toast.
		if(account == null || account.length() < 1) {
			Toast.makeText(getActivity(), getString(R.string.NewLoginInputUserName), Toast.LENGTH_SHORT).show();
		}
		else {
			String password = ce_ezviz_login_pwd.getText().toString().trim();
			// The length is checked after trimming and must be 6 to 12 inclusive. For example,
			// "abc12" (5) and "abcdefghijklm" (13) are rejected, and "abc123" passes.
			if(password == null || password.length() < 6 || password.length() > 12) {
				Toast.makeText(getActivity(), getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
			}
			else {
				login(account, password, autoSave);
			}
		}
	}

	public void onEventMainThread(final RegisterActivity.RegisterSucc result) {
		String loginMessage;
		if(MonitorApp.loginInstance == null) {
			loginMessage = getString(R.string.kRegisterSucc_LoginNow);
		}
		else {
			loginMessage = getString(R.string.kRegisterSucc_LoginNow_WithNewAccount);
		}

		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name))
				.setIcon(android.R.drawable.ic_lock_power_off).setMessage(loginMessage)
				.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ce_ezviz_login_account.setText(result.user);
						ce_ezviz_login_pwd.setText(result.pwd);
						iv_ezviz_login_auto.setBackgroundResource(R.drawable.cloud_checkbox_sel);
						// Setting autoSave true here means the success branch of login will store
						// this password in preferences.
						autoSave = true;
						login(result.user, result.pwd, result.autoSave);
					}

				}).setNegativeButton(getString(R.string.kCancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void login(String account, String password, boolean remPassword) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getActivity().getCurrentFocus();
		if(view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

		// Same single-thread guard as exit. The wait dialog is shown only when a new thread
		// actually starts.
		if(loginThread == null || !loginThread.isAlive()) {
			loginThread = new Thread() {
				@Override
				public void run() {
					Date date = new Date();
					final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
					String currentTime = formatter.format(date);

					final BeanCollections.LoginBean bean = new BeanCollections.LoginBean();
					bean.plang = MonitorApp.getLanguage();
					// The bean takes ua and up from the edit fields, not from the account and
					// password arguments, and without trimming. The registration path works
					// because it fills the fields before calling login.
					bean.ua = ce_ezviz_login_account.getText().toString();
					bean.up = ce_ezviz_login_pwd.getText().toString();
					bean.token = "Free" + MonitorApp.getIMEI();
					bean.ptype = MonitorApp.getPhoneType();
					// stoken is the account text followed by the current time in
					// yyyy-MM-dd-HH:mm:ss form.
					bean.stoken = bean.ua + currentTime;
					bean.ugps = "39.123001,116.000312";
					bean.flag = "1";
					loginResult = ProtocolInteractive.getInstance().login(bean);
					// Result 4 triggers one exit for the account and a second login. Whatever that
					// second attempt returns is the final result.
					if(loginResult == 4) {
						Log.v(MonitorApp.tag, "has login ,exit and relogin");
						ProtocolInteractive.getInstance().exit(ce_ezviz_login_account.getText().toString());
						loginResult = ProtocolInteractive.getInstance().login(bean);
					}

					// Cleared before the UI update; it is set again only in the success branch.
					MonitorApp.loginInstance = null;

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if(getActivity() == null) {
								return;
							}
							switch(loginResult) {
							// Results 1 and 5 are both treated as success.
							case 1:
							case 5:
								AppPreferences.getPreferences(getActivity(), "Settings").saveStringPreferences("user", ce_ezviz_login_account.getText().toString());
								// When autoSave is off, an empty string overwrites any earlier
								// saved password.
								AppPreferences.getPreferences(getActivity(), "Settings").saveStringPreferences("pwd", autoSave ? ce_ezviz_login_pwd.getText().toString() : "");
								AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("autoSave", autoSave);
								MonitorApp.loginInstance = bean;

								MainActivity parentActivity = ((MainActivity) getActivity());
								parentActivity.switchLiveShow();

								PushService.getInstance().actionStart(MonitorApp.getContext());
								// After a one-second background pause, an empty child list is
								// posted on the bus to ArrayList subscribers.
								new Thread() {
									public void run() {
										SystemClock.sleep(1000);
										ArrayList<Child> selectedChildren = new ArrayList<Child>();
										EventBus.getDefault().post(selectedChildren);
									};
								}.start();

								AppPreferences.getPreferences(getActivity(), "Settings").saveBooleanPreferences("isload", true);
								rl_login_first.setVisibility(View.GONE);
								rl_login_second.setVisibility(View.VISIBLE);
								break;
							}

							// Reached for every result, success included, so the wait dialog is
							// always dismissed and a result toast is always shown.
							mPdWait.dismiss();
							// Mapping -1 to 0 keeps the index non-negative. For example, result 1
							// shows entry 1 of login_result, and an unset result shows entry 0.
							if(loginResult == -1) {
								loginResult = 0;
							}
							String msg = getResources().getStringArray(R.array.login_result)[loginResult];
							Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					});
				}
			};
			loginThread.start();
			// The dialog appears after the thread starts and is dismissed in the Runnable posted
			// by that thread.
			mPdWait.showDialog();
		}
	}

	private void invalidUserPwdWarning() {
		new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.kPrompt))
				.setIcon(android.R.drawable.ic_lock_power_off).setMessage(getString(R.string.kUserPwdIsNull))
				.setPositiveButton(getString(R.string.kConfirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
