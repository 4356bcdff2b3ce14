/*
 * Signs a user in. onClick checks that both fields are filled, then denglu posts the trimmed
 * username and the SHA1.SHA1 result of the trimmed password to the login endpoint. A reply with a
 * non-empty userId counts as success: its values are copied into the static Data fields and saved
 * to the saveUser preferences along with the sent credentials and the remember flag, and the app
 * moves to MainActivity. Any other reply shows its message. The other two links open the
 * forgot-password and register screens.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.util.SHA1;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText editText_username, editText_password;
	private CheckBox checkBox_memory;
	private TextView textView_denglu, textView_forget, textView_zhuce;
	private CustomProgressDialog progressDialog = null;

	/**
	 * Values stored under isMemory to record whether the remember box was ticked.
	 */
	static String YES = "yes";
	static String NO = "no";
	/**
	 * Private preferences file that holds the saved login; it is opened lazily in onSuccess.
	 */
	private String FILE = "saveUser";
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		editText_username = (EditText) findViewById(R.id.login_username);
		editText_password = (EditText) findViewById(R.id.login_password);
		checkBox_memory = (CheckBox) findViewById(R.id.login_checkBox1);
		textView_denglu = (TextView) findViewById(R.id.login_denglu);
		textView_forget = (TextView) findViewById(R.id.login_forgetpassword);
		textView_zhuce = (TextView) findViewById(R.id.login_zhuce);
		textView_denglu.setOnClickListener(this);
		textView_forget.setOnClickListener(this);
		textView_zhuce.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_denglu:// 登录
			// A username of only spaces counts as empty because it is trimmed before the check.
			if (editText_username.getText().toString().trim().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入用户名",
						Toast.LENGTH_SHORT).show();
			} else if (editText_password.getText().toString().equals("")) {
				Toast.makeText(getApplicationContext(), "请输入密码",
						Toast.LENGTH_SHORT).show();
			} else {
				denglu();
			}
			break;
		case R.id.login_forgetpassword:// 忘记密码
			Intent intent_forget = new Intent(LoginActivity.this,
					ForgetPasswordActivity.class);
			startActivity(intent_forget);
			break;
		case R.id.login_zhuce:// 注册
			Intent intent_zhuce = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent_zhuce);
			break;
		default:
			break;
		}
	}

	private void denglu() {
		final String username = editText_username.getText().toString().trim();
		// The value sent and later stored as userw is the SHA1.SHA1 output of the trimmed text,
		// not the typed password itself.
		final String password = SHA1.SHA1(editText_password.getText().toString().trim());
		String url = Data.api + "/Api/User/login";
		RequestParams pm = new RequestParams();
		pm.put("username", username);
		pm.put("password", password);
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				stopProgressDialog();
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					// Success is judged only by a non-empty userId; the other fields are read with
					// optString, so any missing one becomes "".
					if (!object.optString("userId").equals("")) {
						// These static Data fields are the session state other screens read; for
						// example, GongGaoListActivity sends Data.userID.
						Data.islogin = true;
						Data.userID = object.optString("userId");
						Data.shopName = object.optString("shopname");
						Data.userstar = object.optString("starrank");
						Data.userstate = object.optString("state");
						// 存储信息，下次启动时WelcomeActivity用user和userw重新登录
						if (sp == null) {
							sp = getSharedPreferences(FILE, MODE_PRIVATE);
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userid", Data.userID);
						edit.putString("shopname", Data.shopName);
						edit.putString("userstar", Data.userstar);
						edit.putString("userstate", Data.userstate);
						// user and userw are written whether or not the remember box is ticked;
						// only isMemory records the box, as yes or no.
						edit.putString("user", username);
						edit.putString("userw", password);
						edit.putString("isMemory", checkBox_memory.isChecked() ? YES : NO);
						// commit writes synchronously, so the saved values are stored before
						// MainActivity starts.
						edit.commit();
						Intent intent = new Intent(LoginActivity.this,
								MainActivity.class);
						startActivity(intent);
						// Finishing removes the login screen from the back stack, so pressing back
						// in MainActivity does not return here.
						finish();
					} else {
						// Without a userId the server's message field is shown; if that field is
						// absent, the toast is empty.
						Toast.makeText(getApplicationContext(),
								object.optString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network failure only hides the dialog; no message is shown, and the user can
				// tap login again.
				stopProgressDialog();
			}
		});
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在登录中...");
		}
		progressDialog.show();
	}

	private void stopProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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
}
