/*
 * Collects an account name, password, confirmation and a security question with its answer, checks
 * lengths and the match, then sends a register request on a background thread. The thread posts
 * the integer result on the default EventBus, which this activity joins in onCreate and hears in
 * onEventMainThread on the main thread. Success posts a RegisterSucc carrying the credentials and
 * closes the screen; any other code shows a message from the register_result array. The SMS SDK is
 * started with a callback that forwards its events as handler messages, and both listeners are
 * dropped in onDestroy.
 */
package com.jaldezo.monitor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.jaldezo.monitor.MonitorApp;
import com.jaldezo.monitor.interactive.BeanCollections;
import com.jaldezo.monitor.interactive.ProtocolInteractive;
import com.jaldezo.monitor.util.DialogUtil;
import com.jaldezo.monitor.util.LogUtil;
import com.jaldezo.monitor.util.ToastUtil;
import com.jaldezo.sharpeye.R;

import de.greenrobot.event.EventBus;

public class RegisterActivity extends Activity implements OnClickListener,Callback{
	private TextView tv_top_title;
	private ImageButton btn_title_left;
	private Button bto_regist,btn_title_right;
	private EditText et_user_name, et_verify,et_password, et_password_confirm,et_question,et_answer;
	private TextView btn_send_code,tv_region_modify,tv_reg_reget;
	
	
	private Thread registerThread = null;
	private Handler mHandler = new Handler();
	private DialogUtil mPdWait;
	private String account;
	private String pwd;
	private String question;
	private String answer;
	private EventHandler eh;
	
	public static final int VERFIED_ERR = 100;
	public static final int REGION_SELECT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initView();
		// 注册 this,才能收到EventBus的事件 :
        EventBus.getDefault().register(this);
		mPdWait = new DialogUtil(this);
		initSDK();
	}

	private void initView() {
		tv_top_title = findViewById(R.id.textview_title);
		tv_top_title.setText(getString(R.string.kAccountRegister));
		btn_title_left = findViewById(R.id.button_back);
		btn_title_left.setOnClickListener(this);
		bto_regist = findViewById(R.id.bto_regist);
		bto_regist.setOnClickListener(this);
		et_user_name = findViewById(R.id.et_user_name);
		et_password = findViewById(R.id.et_password);
		et_password_confirm = findViewById(R.id.et_password_confirm);
		et_question = findViewById(R.id.et_question);
		et_answer = findViewById(R.id.et_answer);
		tv_reg_reget=findViewById(R.id.tv_reg_reget);
	}
	
	private void initSDK() {
		// 初始化短信SDK
		SMSSDK.initSDK(this, MonitorApp.APPKEY, MonitorApp.APPSECRET);
		// Built on the main thread with this activity as its Callback, so SMS SDK results arriving
		// through afterEvent are handed to handleMessage on the main thread.
		final Handler handler = new Handler(this);
		eh=new EventHandler(){
			
			@Override
			public void afterEvent(int event, int result, Object data) {
				// Packs one SDK callback into a message: arg1 carries the event, arg2 the result
				// and obj the payload.
				Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
			}
			
		};
		// 注册一个事件回调监听，用于处理SMSSDK接口请求的结果
		SMSSDK.registerEventHandler(eh); 
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every forwarded SMS SDK message unhandled, so the Handler falls
		// through to its own handleMessage.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		case R.id.bto_regist:
			validInputTryRegist();
			break;
		default:
			break;
		}
	}
	
	private void validInputTryRegist() {
		String username = et_user_name.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		
		// Accepted names are 3 to 18 characters after trimming: a 2-character name fails the first
		// test and a 19-character one the second; passwords likewise must be 6 to 12 characters.
		if(username.length()<=2 || username.length()>=19){
			ToastUtil.showToast(getApplicationContext(), getString(R.string.NewLoginUsernamelength));
			return;
		}else if(password.length()<=5 || password.length()>=13){
			Toast.makeText(getApplicationContext(), getString(R.string.kSP7PasswordLengthLimit), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The confirmation is trimmed the same way, so trailing spaces in either password field do
		// not cause a mismatch.
		String password_confirm = et_password_confirm.getText().toString().trim();
		if (!password_confirm.equals(password)) {
			Toast.makeText(getApplicationContext(), getString(R.string.kErrorApplicationPasswordNotMatch), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Kept in fields because the register thread reads them, and onEventMainThread reuses
		// account and pwd for the success event; question and answer are not trimmed.
		account = username;
		pwd = password;
		question = et_question.getText().toString();
		answer=et_answer.getText().toString();
		register();
	}

	private void register() {
		// Only one request runs at a time: a tap while the previous thread is alive is ignored and
		// no second wait dialog opens.
		if(registerThread==null || !registerThread.isAlive()){
			LogUtil.v(MonitorApp.tag, "begin to register");
			registerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					BeanCollections.RegisterBean bean=new BeanCollections.RegisterBean();
					bean.plang=MonitorApp.getLanguage();
					bean.ua=account;
					bean.up=pwd;
					// The token is the literal prefix Free followed by the device IMEI from
					// MonitorApp.
					bean.token="Free"+MonitorApp.getIMEI();
					bean.ptype=MonitorApp.getPhoneType();
					bean.securityQu=question;
					bean.securityAn=answer;
					int result=ProtocolInteractive.getInstance().register(bean);
					
					// 发射事件
		            EventBus.getDefault().post(result);
					LogUtil.v(MonitorApp.tag, "result=" + result);
				}
			});
			
			registerThread.start();
			// The wait dialog opened here is dismissed only when the result event arrives.
			mPdWait.showDialog();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		 //注销EventBus
		EventBus.getDefault().unregister(this);
		SMSSDK.unregisterEventHandler(eh);
	}
	
	// Receives the register result posted by the register thread, on the main thread
	public void onEventMainThread(Integer result) {
		
		mPdWait.dismiss();
		// 1 means success; -1 is folded into 0, so a -1 from the protocol layer shows the first
		// entry of register_result, and any other code picks the entry at that index.
		switch (result) {
		case 1:
			RegisterSucc registerSucc=new RegisterSucc();
			registerSucc.user = account;
			registerSucc.pwd=pwd;
			// Subscribers to RegisterSucc receive the new credentials, with autoSave defaulting to
			// true, before this screen finishes.
			EventBus.getDefault().post(registerSucc);
			finish();
			break;

		default:
			if(result==-1){
				result=0;
			}
			String msg = getResources().getStringArray(R.array.register_result)[result];
			MonitorApp.showMessage(msg);
			break;
		}
	}
	
	public static class RegisterSucc{
		public String user;
		public String pwd;
		public boolean autoSave=true;
	}
}
