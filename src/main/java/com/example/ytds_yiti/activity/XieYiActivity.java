/*
 * Shows an agreement text. getXieyi sends a GET for content of type "2" from the AboutUs endpoint
 * and renders the returned "content" field as HTML in a TextView. The back icon closes the screen.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class XieYiActivity extends Activity implements OnClickListener {
	private TextView xieyi_web;
	private ImageView imageView_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xieyi);
		init();
		getXieyi();
	}

	/**
	 * 控件初始化
	 */
	private void init() {
		xieyi_web = (TextView) findViewById(R.id.xieyi_web);
		imageView_back = (ImageView) findViewById(R.id.xieyi_back);
		imageView_back.setOnClickListener(this);
	}

	/**
	 * 获取协议
	 */
	private void getXieyi() {
		String url = Data.api + "/Api/AboutUs/findAboutUs";
		RequestParams pm = new RequestParams();
		pm.put("type", "2");

		RequstClient.get(url, pm, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On a network failure, the view shows a fixed notice in place of the agreement.
				xieyi_web.setText("暂时无法获取");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				JSONObject object;
				try {
					// Html.fromHtml turns the markup into styled text, and a missing "content" key
					// renders as empty. An unparsable body is only printed, which leaves the view
					// unchanged.
					object = new JSONObject(datas);
					xieyi_web.setText(Html.fromHtml(object
							.optString("content")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.xieyi_back:
			XieYiActivity.this.finish();
			break;

		default:
			break;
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
