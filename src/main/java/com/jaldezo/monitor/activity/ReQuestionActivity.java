/*
 * Changes the account's security question: reads the password, the new question and the answer,
 * and sends them with the account name from the "savedName" extra on a worker thread. The runnable
 * posted through mHandler shows a toast from the edit_question_result array and closes the screen
 * only when the result is 1. Fields filled in onClick are read by the worker, so they must be set
 * before updateQuestion starts it.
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

/**
 * 修改安全问题
 */
public class ReQuestionActivity extends Activity implements OnClickListener{
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private EditText et_password,et_question,et_answer;
	private Button bt_yes;
	private String username,password,question,answer;
	private Thread  updateQuestionThread = null;
	private int updateQuestionResult = -1;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.requestion);
		// The caller must pass the "savedName" extra; it names the account whose question is
		// changed.
		username = getIntent().getExtras().getString("savedName");

		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.NewReQuestion));
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		et_password = findViewById(R.id.et_password);
		et_question = findViewById(R.id.et_question);
		et_answer = findViewById(R.id.et_answer);
		bt_yes = findViewById(R.id.bt_yes);
		bt_yes.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bt_yes:
			// Unlike FindPwdActivity the text is not trimmed; only a completely empty field is
			// refused.
			password = et_password.getText().toString();
			question = et_question.getText().toString();
			answer = et_answer.getText().toString();
			// All three must be non-empty; one toast covers any missing field.
			if(password.equals("") || question.equals("") || answer.equals("")){
				ToastUtil.showToast(getApplicationContext(), getString(R.string.NewReQuestionNotEmpty));
				return;
			}
			updateQuestion();
			break;
		}
	}

	private void updateQuestion() {
		// Taps during a running update are ignored.
		if (updateQuestionThread == null || !updateQuestionThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to updateQuestion");
			updateQuestionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					updateQuestionResult = ProtocolInteractive.getInstance().editSecurityQuestion(username, password, question, answer);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// -1 becomes 0 to index the array; the same adjusted code is then
							// checked for 1, so a -1 never closes the screen.
							if (updateQuestionResult == -1) {
								updateQuestionResult = 0;
							}
							ToastUtil.showToast(getApplicationContext(), getResources().getStringArray(R.array.edit_question_result)[updateQuestionResult]);
							// On success the screen closes; on any other result it stays open with
							// the fields still filled, so the user can try again.
							if(updateQuestionResult==1){
								finish();
							}
						}
					});
				}
			});
			updateQuestionThread.start();
		}
	}
}
