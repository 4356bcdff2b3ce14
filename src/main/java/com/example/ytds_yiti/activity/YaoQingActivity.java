/*
 * Invite screen. On creation, getData asks the server for the current user's invite code and shows
 * it. The save button first has yanzheng confirm that a friend's phone number was entered, then
 * putData sends that code together with the phone. Both requests show a progress dialog from
 * onStart and close it on failure, success and parse error alike, with a toast reporting the
 * outcome.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class YaoQingActivity extends Activity implements OnClickListener {
	private ImageView imageView_back;
	private TextView textView_code;
	private EditText editText_phone;
	private TextView textView_save;
	private CustomProgressDialog progressDialog;
	/**
	 * Set only when getData receives a non-empty invite_code; until then, or after a failed fetch,
	 * putData sends an empty string.
	 */
	private String invitecode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yaoqing);
		init();
		// Fetching at creation means the code is normally already present by the time the user
		// taps save.
		getData();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		imageView_back = (ImageView) findViewById(R.id.yaoqing_back);
		imageView_back.setOnClickListener(this);
		textView_code = (TextView) findViewById(R.id.yaoqing_code);
		textView_save = (TextView) findViewById(R.id.yaoqing_save);
		textView_save.setOnClickListener(this);
		editText_phone = (EditText) findViewById(R.id.yaoqing_friend_phone);
	}

	/**
	 * 获取邀请码
	 */
	private void getData() {
		String url = Data.api + "/Api/User/getInvite";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);

		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(getApplicationContext(), "获取邀请码失败",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				JSONObject object;
				try {
					object = new JSONObject(datas);
					// An empty or missing invite_code counts as failure: the toast appears, and
					// the previous code and label text are kept.
					if (!"".equals(object.optString("invite_code"))) {
						invitecode = object.optString("invite_code");
						textView_code.setText(invitecode);
						Log.e("invitecode", invitecode);
					} else {
						Toast.makeText(getApplicationContext(), "获取邀请码失败",
								Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();

				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "获取邀请码失败",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					e.printStackTrace();
				}
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yaoqing_back:
			YaoQingActivity.this.finish();
			break;
		case R.id.yaoqing_save:
			// yanzheng shows its own toast when it returns false, so this branch only has to start
			// the upload.
			if (yanzheng()) {
				putData();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 上传邀请码及好友信息
	 */
	private void putData() {
		String url = Data.api + "/Api/User/putInvite";
		RequestParams pm = new RequestParams();
		Log.e(invitecode, invitecode);
		pm.put("invitecode", invitecode);
		// The phone is trimmed here, but yanzheng tests the untrimmed text, so input made only of
		// spaces passes the check and is sent as an empty string.
		pm.put("phone", editText_phone.getText().toString().trim());

		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Toast.makeText(getApplicationContext(), "发送失败",
						Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					// Success is judged only by a "flag" field equal to "success"; any other
					// value, or a missing field, shows the failure toast.
					if (object.optString("flag").equals("success")) {
						Toast.makeText(getApplicationContext(), "发送成功",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), "发送失败",
								Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "发送失败",
							Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 非空验证
	 * 
	 * @return
	 */
	private boolean yanzheng() {
		// Returns true only when the phone field is non-empty; it checks presence only, not the
		// number's format.
		boolean lg = false;
		if (editText_phone.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "好友手机号不能为空哦",
					Toast.LENGTH_SHORT).show();
		} else {
			lg = true;
		}
		return lg;
	}

	private void startProgressDialog() {
		// The dialog is built lazily and reused while it exists; stopProgressDialog nulls the
		// reference, so the next onStart creates a new one.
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
