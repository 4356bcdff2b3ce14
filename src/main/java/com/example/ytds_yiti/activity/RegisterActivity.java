/*
 * Runs the first registration step: it collects a phone number, SMS code, invite code and
 * password, asks the server to send a code, then checks the code before moving on. A code request
 * that succeeds starts a TimeThread, which counts down from 60 and posts each value to handler h
 * on the main thread. The thread and handler share time, isgoon and isclick, which block repeat
 * requests until the countdown ends. After yanzheng passes and the server accepts the code, the
 * trimmed phone, invite code and password go to Register_twoActivity.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends Activity implements View.OnClickListener{
	/**用户名*/
	private EditText editText_uesrname;
	/**验证码*/
	private EditText editText_code;
	/**邀请码*/
	private EditText editText_yaoqingcode;
	/**密码*/
	private EditText editText_password;
	/**密码确认*/
	private EditText editText_password_two;
	/**验证码*/
	private TextView textView_yanzheng;
	/**下一步*/
	private TextView textView_next;
	/**协议*/
	private TextView textView_xieyi;
	/**返回*/
	private ImageView imageView_back;
	/**勾选是否同意协议*/
	private CheckBox checkBox;
	/**dialog*/
	private CustomProgressDialog progressDialog ;  
	/**是否可以点击*/
	private boolean isclick = true;
	/**倒计时*/
	private int time = 60;
	/**是否继续倒计时*/
	private boolean isgoon = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		// init needs the views that setContentView has just inflated.
		init();
	}
	
	/**
	 * 初始化数据
	 */
	private void init() {
		editText_uesrname=(EditText) findViewById(R.id.register_edit_phone);
		editText_code=(EditText) findViewById(R.id.register_edit_code);
		editText_yaoqingcode=(EditText) findViewById(R.id.register_edit_yaoqingcode);
		editText_password=(EditText) findViewById(R.id.register_edit_password);
		editText_password_two=(EditText) findViewById(R.id.register_edit_password_two);
		textView_yanzheng=(TextView) findViewById(R.id.register_text_yanzheng);
		textView_next=(TextView) findViewById(R.id.register_text_next);
		textView_xieyi=(TextView) findViewById(R.id.register_text_xieyi);
		textView_xieyi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		imageView_back=(ImageView) findViewById(R.id.register_back);
		checkBox=(CheckBox) findViewById(R.id.register_checkbox);
		textView_yanzheng.setOnClickListener(this);
		textView_next.setOnClickListener(this);
		textView_xieyi.setOnClickListener(this);
		// The checkbox gets no listener; yanzheng reads its checked state only when Next is
		// tapped.
		imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_back://返回
			finish();
			break;
		case R.id.register_text_yanzheng://验证码
			// Only the length of the text is checked here, not its characters.
			if (editText_uesrname.getText().toString().length()==11) {
				// While a countdown runs, isclick is false, so taps do nothing and show no
				// message.
				if (isclick) {
					getcode_phone();
				}
				
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.register_text_xieyi://协议
			Intent intent =new Intent(RegisterActivity.this,XieYiActivity.class);
			startActivity(intent);
			break;
		case R.id.register_text_next://下一步
			if (yanzheng()) {
				next();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * 获取验证码
	 */
	private void getcode_phone() {
		final String url = Data.api+"/Api/User/code";
		RequestParams pm = new RequestParams();
		pm.put("username",editText_uesrname.getText().toString().trim());
		// onStart shows the progress dialog; both onSuccess and onFailure hide it again.
		RequstClient.post(url, pm, new AsyncHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String flagString = "";
				String datas = new String(responseBody);
				try {
					final JSONObject json = new JSONObject(datas);
					// If the body is not JSON, flagString stays empty, so the else branch below
					// shows the failure toast.
					flagString = json.optString("flag");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					if (flagString.equals("success")) {
						Toast.makeText(getApplicationContext(), "已将验证码发送您手机", Toast.LENGTH_SHORT).show();
						// Clearing isclick blocks new requests, and time is reset before the
						// thread starts, so the label shows 60 at once.
						isclick = false;
						time = 60;
						textView_yanzheng.setText(time+"");
						new Thread(new TimeThread()).start();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				startProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 完成
	 */
	private void next() {
		// Reached only after yanzheng accepts the form, so every field sent is non-empty.
		final String url = Data.api+"/Api/User/codecheck";
		RequestParams pm = new RequestParams();
		pm.put("username",editText_uesrname.getText().toString().trim());
		pm.put("code", editText_code.getText().toString().trim());
		RequstClient.post(url, pm, new AsyncHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String flag = "";
				String datas = new String(responseBody);
				try {
					final JSONObject json = new JSONObject(datas);
					flag = json.optString("flag");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					if (flag.equals("success")) {
						// The password is passed on as typed; the confirmation field is not
						// forwarded.
						Intent intent=new Intent(RegisterActivity.this,Register_twoActivity.class);
						intent.putExtra("username", editText_uesrname.getText().toString().trim());
						intent.putExtra("invitecode", editText_yaoqingcode.getText().toString().trim());
						intent.putExtra("password", editText_password.getText().toString().trim());
						startActivity(intent);
						// Finishing here means Back on the second step does not return to this
						// form.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				startProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "验证失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 检验
	 * @return
	 */
	private boolean yanzheng() {
		// Checks run in order and only the first failure is shown; the invite code is never
		// checked, so it may be empty.
		boolean flag =false;
		if (editText_uesrname.getText().toString().equals("")) {
			dialog("请填写手机号");
		}else if (editText_code.getText().toString().equals("")) {
			dialog("请填写验证码");
		}else if (editText_password.getText().toString().equals("")) {
			dialog("请填写密码");
		}else if (!editText_password_two.getText().toString().equals(editText_password.getText().toString())) {
			dialog("确认密码要与原密码一致");
		}else if (!checkBox.isChecked()) {
			dialog("请阅读并同意《易提水站用户协议》");
		}else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 弹出提示
	 * @param data
	 */
	private void dialog(String data) {
		AlertDialog.Builder builder   = new AlertDialog.Builder( this );
		builder.setMessage(data);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();   
	}
	
	/**
	 * 显示进度条对话框
	 */
	private void startProgressDialog(){
		// The dialog is built lazily; stopProgressDialog sets it to null, so each request builds a
		// new one.
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/**
	 * 隐藏进度条对话框
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog =null;
		}
	}
	
	/**
	 * 倒计时
	 */
	class TimeThread implements Runnable {
		@Override
		public void run() {
			// Each pass sleeps one second, then counts down and posts. From 60 it posts 59 down to
			// 0, then one more 0 after setting isgoon false, which ends the loop.
			while (isgoon) {
				// Message.obtain reuses a pooled message instead of allocating one each second.
				Message msg = Message.obtain();
				try {
					Thread.sleep(1000);
					if (time>0) {
						time=time-1;
						msg.obj=time;
						msg.what=2014;
						// Posting to h instead of touching textView_yanzheng, because only the
						// main thread may change views.
						h.sendMessage(msg);
					}else if (time==0) {
						isgoon=false;
						msg.obj=time;
						msg.what=2014;
						h.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 验证码时间获取
	 */
	Handler h = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 2014) {
				// Once isgoon is false, the final message restores the button text and sets
				// isclick again. It also resets isgoon to true so the next countdown's loop can
				// run.
				if (isgoon) {
					textView_yanzheng.setText(msg.obj + "");
				} else {
					textView_yanzheng.setText("验证");
					isclick=true;
					isgoon=true;
				}
			}
		};
	};
	
	/**
	 * 在你需要计算时间的界面，这个方法要写在onResume中。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics calls must pair with the lifecycle: onResume here and onPause below.
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 在你需要计算时间的界面，这个方法要写在onPause中。
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
