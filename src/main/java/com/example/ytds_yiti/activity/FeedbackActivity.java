/*
 * Collects free-text feedback and posts it with the user id from Data.userID to the feedback
 * endpoint. Tapping submit runs yanzheng first and sends only if the text is non-empty. On a
 * "success" flag it closes the screen, and otherwise it shows a failure toast. A progress dialog
 * shows while the request is in flight.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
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
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackActivity extends Activity implements View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		init();
	}

	private EditText editText_content;
	private ImageView imageView_back;
	private TextView textView_tijiao;

	private void init() {
		editText_content = (EditText) findViewById(R.id.feedback_content);
		// The back view's id is spelled feekback_back; onClick matches that same id.
		imageView_back = (ImageView) findViewById(R.id.feekback_back);
		textView_tijiao = (TextView) findViewById(R.id.feedback_tijiao);
		imageView_back.setOnClickListener(this);
		textView_tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feekback_back:
			finish();
			break;
		case R.id.feedback_tijiao:
			if (yanzheng()) {
				putData();
			}
			break;
		default:
			break;
		}
	}

	private void putData() {
		String Api = Data.api + "/Api/User/feedback";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		// The content is trimmed when sent, while the emptiness check compares the untrimmed text.
		pm.put("feedback_content", editText_content.getText().toString().trim());
		RequstClient.post(Api, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					// The response must be a JSON object whose flag is exactly "success"; any
					// other value, including a missing flag, counts as failure.
					if (new JSONObject(datas).optString("flag")
							.equals("success")) {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						// finish() runs before the dialog is dismissed; the dismissal below still
						// runs because finish() only schedules the close.
						finish();
					} else {
						Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(getApplicationContext(), "提交失败", Toast.LENGTH_SHORT).show();
				stopProgressDialog();
			}
		});
	}

	private boolean yanzheng() {
		boolean iscango = false;
		// Only an exactly empty field is rejected here, and the toast is the only feedback.
		if (editText_content.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "意见内容不能为空哦",Toast.LENGTH_SHORT).show();
		} else {
			iscango = true;
		}

		return iscango;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume and pause are paired across the visible lifetime of the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Built lazily and cleared on stop, so each request gets a new dialog.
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
