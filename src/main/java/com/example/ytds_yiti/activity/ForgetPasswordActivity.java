/*
 * Resets a forgotten password in two steps: request an SMS code for the phone number, then submit
 * the phone, code and new password. A successful code request starts a 60-second countdown on a
 * background TimeThread. Each second it posts a message to handler h, which updates the code
 * button on the main thread. isclick blocks new code requests while the countdown runs, and isgoon
 * ends the loop. time, isclick and isgoon are shared between the two threads. The reset posts the
 * password through SHA1.SHA1 and closes the screen on a "success" flag.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.util.SHA1;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forgetpassword);
		init();
	}

	private EditText editText_phone, editText_code, editText_password,
			editText_password_two;
	private TextView textView_fasong, textView_yanzheng;
	private ImageView imageView_back;

	private void init() {
		editText_phone = (EditText) findViewById(R.id.forgetpassword_edit_phone);
		editText_code = (EditText) findViewById(R.id.forgetpassword_edit_code);
		editText_password = (EditText) findViewById(R.id.forgetpassword_edit_password);
		editText_password_two = (EditText) findViewById(R.id.forgetpassword_edit_password_two);
		textView_fasong = (TextView) findViewById(R.id.forgetpassword_zhaohui);
		textView_fasong.setOnClickListener(this);
		imageView_back = (ImageView) findViewById(R.id.forgetpassword_back);
		imageView_back.setOnClickListener(this);
		textView_yanzheng = (TextView) findViewById(R.id.forgetpassword_text_yanzheng);
		textView_yanzheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forgetpassword_back:
			finish();
			break;
		case R.id.forgetpassword_text_yanzheng:
			// The phone check counts exactly 11 characters of untrimmed text; any other length
			// shows a toast.
			if (editText_phone.getText().toString().length() == 11) {
				// While a countdown runs isclick is false, so taps on the code button are ignored
				// without a message.
				if (isclick) {
					getcode_phone();
				}
			} else {
				Toast.makeText(getApplicationContext(), "请输入正确的手机号",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.forgetpassword_zhaohui:
			if (yanzheng()) {
				next();
			}
			break;
		default:
			break;
		}
	}

	private void next() {
		String Api = Data.api + "/Api/User/passreset";
		RequestParams pm = new RequestParams();
		pm.put("phone", editText_phone.getText().toString().trim());
		pm.put("code", editText_code.getText().toString().trim());
		// The trimmed new password goes through SHA1.SHA1 and only that result is put in the
		// request.
		pm.put("password", SHA1.SHA1(editText_password.getText().toString()
				.trim()));
		RequstClient.post(Api, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					if (new JSONObject(datas).optString("flag").equals("success")){
						Toast.makeText(getApplicationContext(), "新密码设置成功",Toast.LENGTH_SHORT).show();
						finish();
					}else {
						Toast.makeText(getApplicationContext(), "修改密码失败",Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "修改密码失败",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "修改密码失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private boolean yanzheng() {
		boolean is = false;
		if (editText_phone.getText().toString().equals("")) {
			dialog("请填写手机号");
		} else if (editText_code.getText().toString().equals("")) {
			dialog("请填写验证码");
		} else if (editText_password.getText().toString().equals("")) {
			dialog("请填写密码");
		} else if (!editText_password_two.getText().toString()
				.equals(editText_password.getText().toString())) {
			dialog("确认密码要与原密码一致");
		} else {
			is = true;
		}
		return is;
	}

	private void getcode_phone() {
		String Api = Data.api + "/Api/User/codeforget";
		RequestParams pm = new RequestParams();
		pm.put("phone", editText_phone.getText().toString().trim());

		RequstClient.post(Api, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					if (new JSONObject(datas).optString("flag").equals("success")) {
							Toast.makeText(getApplicationContext(), "已将验证码发送您手机",Toast.LENGTH_SHORT).show();
							// isclick is cleared before the thread starts, so a second tap cannot
							// start a second countdown.
							isclick = false;
							time = 60;
							// Shows 60 at once; the thread's first tick then shows 59 a second
							// later.
							textView_yanzheng.setText(time + "");
							new Thread(new TimeThread()).start();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败",Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "发送失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void dialog(String data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(data);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private boolean isclick = true;
	private int time = 60;
	/**
	 * Loop flag for TimeThread: the thread sets it false at zero, and the handler sets it back to
	 * true after restoring the button.
	 */
	private boolean isgoon = true;
	// Shows the countdown and re-enables the code button once it reaches zero
	Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 2014 is the what tag TimeThread sets on each tick; other messages are ignored.
			if (msg.what == 2014) {
				if (isgoon) {
					textView_yanzheng.setText(msg.obj + "");
				} else {
					textView_yanzheng.setText("验证");
					isclick = true;
					isgoon = true;
				}
			}
		}
	};

	class TimeThread implements Runnable {
		@Override
		public void run() {
			// Each pass sleeps 1000 ms, then sends the decremented time. When time is already 0 it
			// clears isgoon and sends one last message. For example, starting at 60 it shows 59
			// down to 0, then one more second passes before the reset.
			while (isgoon) {

				Message msg = Message.obtain();
				try {
					Thread.sleep(1000);
					if (time > 0) {
						time--;
						msg.obj = time;
						msg.what = 2014;
						h.sendMessage(msg);
					} else if (time == 0) {
						isgoon = false;
						msg.obj = time;
						msg.what = 2014;
						h.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Lazily created, and set to null on stop so the next request makes a new one.
	 */
	private CustomProgressDialog progressDialog = null;

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
