/*
 * Shows a fixed about page whose only action is the back image, which finishes the activity.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutWeActivity extends Activity implements View.OnClickListener {
	private ImageView imageView_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutwe);
		// Registering with SysApplication lets its exit() finish this screen together with every
		// other registered one.
		SysApplication.getInstance().addActivity(this);
		imageView_back = (ImageView) findViewById(R.id.aboutwe_back);
		imageView_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutwe_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume report here is paired with the pause report in onPause, so MobclickAgent
		// sees when this page is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
