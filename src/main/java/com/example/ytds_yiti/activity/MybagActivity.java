/*
 * Shows the company wallet balance, posted for again through comWallet on every onResume. It links
 * to TixianActivity, passing the displayed balance as "ketixian", and to ZijinActivity.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MybagActivity extends Activity implements OnClickListener{
	
	private TextView zijinzongshu;
	
	private RelativeLayout tixianLayout,zijinLayout;
	private ImageView mybag_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mybag_layout);
		SysApplication.getInstance().addActivity(this);
		init();
	}
	
	
	
	
	private void money(){
		Log.e("come", "come0000");
		String url=Data.api+"/Api/User/comWallet";
		RequestParams pm=new RequestParams();
		pm.put("company_id", Data.userID);
		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas=new String(responseBody);
				Log.e("zijinzongshu", datas);
				try {
					JSONObject object=new JSONObject(datas);
					// The text is the raw company_wallet string, or "" when the key is missing.
					zijinzongshu.setText(object.optString("company_wallet"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure the text keeps its previous value.
				Log.e("123", "123123");
			}
		});
	}
	
	private void init(){
		zijinzongshu=(TextView) findViewById(R.id.money_tv);
		tixianLayout=(RelativeLayout) findViewById(R.id.tixian_layout);
		zijinLayout=(RelativeLayout) findViewById(R.id.money_layout);
		mybag_back=(ImageView) findViewById(R.id.mybag_back);
		
		tixianLayout.setOnClickListener(this);
		zijinLayout.setOnClickListener(this);
		mybag_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybag_back:
			finish();
			break;
		case R.id.tixian_layout:
			Intent tixianIntent=new Intent(MybagActivity.this, TixianActivity.class);
			// The balance passed is whatever is on screen. If the fetch has not finished, that is
			// the layout's text or the last result.
			tixianIntent.putExtra("ketixian", zijinzongshu.getText().toString());
			startActivity(tixianIntent);
			break;
		case R.id.money_layout:
			Intent zijinIntent=new Intent(MybagActivity.this, ZijinActivity.class);
			startActivity(zijinIntent);
			break;
		}
	}
	@Override
	protected void onResume() {
		// Runs on every return to the screen, so coming back from TixianActivity refreshes the
		// balance. The request is asynchronous, so the text updates later.
		money();
		super.onResume();
	}
}
