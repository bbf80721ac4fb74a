/*
 * First step of password recovery: reads the account name, fetches its security question on a
 * worker thread and, when the server answers 1, opens VerifyAnswerActivity with the question and
 * the name as extras. Every other result is shown as a toast picked from the get_question_result
 * array. The worker and the runnable it posts to the main thread share username, the question
 * builder and getQuestionResult.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.content.Intent;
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
 * 忘记密码: 输入帐号, 取得安全问题后进入VerifyAnswerActivity
 */
public class FindPwdActivity extends Activity implements OnClickListener{
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private EditText et_user_name;
	private Button btn_get_commit;
	/**
	 * Trimmed account name, set in onClick and read by the worker and when the intent extras are
	 * built.
	 */
	private String username;
	private Thread  getQuestionThread = null;
	private int getQuestionResult = -1;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.findpwd);

		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.NewFindPwd));
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		et_user_name = findViewById(R.id.et_user_name);
		btn_get_commit = findViewById(R.id.btn_get_commit);
		btn_get_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.btn_get_commit:
			username = et_user_name.getText().toString().trim();
			// Input of only spaces becomes empty after trim and is refused here.
			if(username.equals("")){
				ToastUtil.showToast(getApplicationContext(), getString(R.string.NewLoginInputUserName));
				return;
			}
			getQuestion();
			break;
		}
	}

	private void getQuestion() {
		// Taps while a fetch is running are ignored.
		if (getQuestionThread == null || !getQuestionThread.isAlive()) {
			LogUtil.v(MonitorApp.tag, "begin to get question");
			getQuestionThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// fetchSecurityQuestion writes the question into this builder as an output
					// argument; it is final so the posted runnable can read it.
					final StringBuilder question = new StringBuilder();

					getQuestionResult = ProtocolInteractive.getInstance().fetchSecurityQuestion(username, question);

					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// 1 means the question was found; returning here skips the toast and
							// leaves this screen under the new one.
							if (getQuestionResult == 1) {
								Intent intent = new Intent(FindPwdActivity.this, VerifyAnswerActivity.class);
								intent.putExtra("question", question.toString());
								intent.putExtra("username", username);
								startActivity(intent);
								return;
							}
							// -1 becomes 0 so it can index the string array.
							if (getQuestionResult == -1) {
								getQuestionResult = 0;
							}
							ToastUtil.showToast(getApplicationContext(), getResources().getStringArray(R.array.get_question_result)[getQuestionResult]);
						}
					});
				}
			});
			getQuestionThread.start();
		}
	}
}
