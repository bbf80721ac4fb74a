/*
 * Shows the security question passed in the extras and, when the user submits an answer, asks the
 * protocol layer on a background thread for the account's password. fetchPwdByAnswer returns a
 * result code and fills a StringBuilder with the password; both are kept in fields and read in a
 * runnable posted to the main-thread Handler. A long centered toast shows the matching
 * get_pwd_result message, with the password appended when the code is 1.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.sharpeye.R;

public class VerifyAnswerActivity extends Activity{
	private ImageButton btn_title_left;
	private TextView tv_verifyquestion;
	private EditText et_answer;
	private String question;
	private String answer;
	private Button btn_get_commit;
	private String username;
	private Thread  getPwdThread = null;
	private Handler mHandler = new Handler();
	private int getPwdResult = -1;
	private String pwdValue="";
	private DialogUtil mPdWait;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.verifyanswer);
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both values come from the launching intent; the username is what fetchPwdByAnswer looks
		// up.
		Bundle bundle = this.getIntent().getExtras();
		question=bundle.getString("question");
		username=bundle.getString("username");
		initView();
		
		
	}

	private void initView() {
		tv_verifyquestion=findViewById(R.id.tv_verifyquestion);
		et_answer=findViewById(R.id.et_answer);
		btn_get_commit=findViewById(R.id.btn_get_commit);
		tv_verifyquestion.setText(question);
		btn_get_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getPwd();
			}
		});
	}
	
	private void getPwd() {
		answer=et_answer.getText().toString();
		// An empty answer stops here with a toast, and no request is sent.
		if(answer.equals("") || answer==null){
			ToastUtil.showToast(getApplicationContext(), getString(R.string.NewverifyAnswerNotEmpty));
			return;
		}else{
			// A second tap while the lookup thread is alive is ignored.
			if (getPwdThread == null || !getPwdThread.isAlive()) {
				LogUtil.v(MonitorApp.tag, "begin to get pwd");
				getPwdThread = new Thread(new Runnable() {
					@Override
					public void run() {
						StringBuilder msgString = new StringBuilder();

						// msgString is an out-parameter: the password text is read from it after
						// the call returns.
						getPwdResult = ProtocolInteractive.getInstance().fetchPwdByAnswer(username, answer, msgString);

						pwdValue = msgString.toString();
						LogUtil.v(MonitorApp.tag, "getPwdResult=" + getPwdResult+" pwdValue length="+pwdValue.length());
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// -1 maps to the first entry of get_pwd_result; for the success
								// code 1, the password follows the localized label and a colon.
								if(getPwdResult == -1) {
									getPwdResult = 0;
								}
								String msg = getResources().getStringArray(R.array.get_pwd_result)[getPwdResult];
								if (getPwdResult == 1) {
									msg += getString(R.string.kPassword) + ":" + pwdValue;
								}
								Toast toast = Toast.makeText(VerifyAnswerActivity.this, msg, Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						});
					}
				});
				getPwdThread.start();
			}
		}
		
	}
	
}
