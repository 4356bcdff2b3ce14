/*
 * Splash screen that decides where the app starts. isLogin restores the cached user fields into
 * the shared Data holder when the saved "isMemory" flag is "yes". After a 2000 ms delay it either
 * logs in again with the saved credentials through denglu or opens LoginActivity. denglu opens
 * MainActivity when the server returns a non-empty userId, after writing the returned fields back
 * to the same preferences file. An empty userId or a network failure sends the user to
 * LoginActivity instead.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.json.SetGetJson;
import com.example.ytds_yiti.util.MD5;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
	private String isMemory = "";
	/**
	 * Preferences file shared by isLogin and denglu, holding the keys isMemory, userid, shopname,
	 * userstar, userstate, user and userw.
	 */
	private String FILE = "saveUser";
	private SharedPreferences sp = null;
	static String to = "0";
	/**
	 * Stored values of the isMemory key; any value other than YES, including a missing key that
	 * defaults to NO, counts as logged out.
	 */
	static String YES = "yes";
	static String NO = "no";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		SysApplication.getInstance().addActivity(this);
		isLogin();
	}

	/**
	 * 判断登录状态
	 */
	private void isLogin() {
		sp = getSharedPreferences(FILE, Activity.MODE_PRIVATE);
		isMemory = sp.getString("isMemory", NO);
		if (isMemory.equals(YES)) {
			Data.islogin = true;
			Data.userID = sp.getString("userid", "");
			Data.shopName = sp.getString("shopname", "");
			Data.userstar = sp.getString("userstar", "");
			Data.userstate = sp.getString("userstate", "");
		} else {
			Data.islogin = false;
		}
		// The Handler is created on the main thread, so run executes there after 2000 ms and
		// branches on Data.islogin as set just above.
		new Handler().postDelayed(new Runnable() { // 使用 handler 的 postDelayed
													// 实现延时跳转
					public void run() {
						if (Data.islogin) {
							denglu();
						} else {

							Intent intent = new Intent(WelcomeActivity.this,
									LoginActivity.class);
							startActivity(intent);
							WelcomeActivity.this.finish();
						}
					}
				}, 2000);
	}

	/**
	 * 程序初始化
	 */
	private void getData() {
		String url = "http://www.app-host.example/Api/User/index";
		RequestParams pm = new RequestParams();
		pm.put("login", "YOUR_APP_LOGIN");
		pm.put("token", MD5.MD5("YOUR_APP_TOKEN_SECRET"));
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					// The body is first checked by SetGetJson.getMsg; when that check fails, the
					// text from SetGetJson.getfaild is shown as a toast, and any exception is only
					// printed.
					if (SetGetJson.getMsg(datas)) {
						try {
							JSONObject object = new JSONObject(datas);

						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(),
								SetGetJson.getfaild(datas), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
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

	public void getNotice() {

	}

	private void denglu() {
		String url = Data.api + "/Api/User/login";
		RequestParams pm = new RequestParams();
		// Credentials are read from the "user" and "userw" preference keys, and an absent key
		// sends an empty string.
		pm.put("username", sp.getString("user", ""));
		pm.put("password", sp.getString("userw", ""));
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
				WelcomeActivity.this.finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					if (!object.optString("userId").equals("")) {
						userId = object.optString("userId");
						shopname = object.optString("shopname");
						starrank = object.optString("starrank");
						state = object.optString("state");
						Data.islogin = true;
						Data.userID = userId;
						Data.shopName = shopname;
						Data.userstar = starrank;
						Data.userstate = state;
						// sp is normally already set by isLogin before this callback runs;
						// otherwise the same file is opened again here.
						if (sp == null) {
							sp = WelcomeActivity.this.getSharedPreferences(
									FILE, Activity.MODE_PRIVATE);
						}
						Editor editor = sp.edit();
						editor.putString("userid", userId);
						editor.putString("shopname", shopname);
						editor.putString("userstar", starrank);
						editor.putString("userstate", state);
						editor.putString("isMemory", YES);
						// commit writes synchronously, so the fields and isMemory = yes are stored
						// before MainActivity starts and are restored by isLogin on the next
						// launch.
						editor.commit();
						Intent inte = new Intent(WelcomeActivity.this,
								MainActivity.class);
						startActivity(inte);
						WelcomeActivity.this.finish();
					} else {
						Toast.makeText(getApplicationContext(),
								object.optString("message"), Toast.LENGTH_SHORT)
								.show();
						startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
						WelcomeActivity.this.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Last values from a successful login response, copied into Data and into the preferences by
	 * denglu.
	 */
	private String shopname;
	private String starrank;
	private String state;
	private String userId;
}
