package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 身份认证：选择身份证正反面图片并上传
 */
public class ShenFenActivity extends Activity implements View.OnClickListener {
	private static final int ZHENG = 1;
	private static final int FAN = 2;
	private ImageView imageView_back, imageView_zheng, imageView_fan;
	private TextView textView_save;
	private Uri uri_zheng, uri_fan;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_shenfen);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		imageView_back = (ImageView) findViewById(R.id.image_shenfen_back);
		imageView_zheng = (ImageView) findViewById(R.id.shenfen_zheng);
		imageView_fan = (ImageView) findViewById(R.id.shenfen_fan);
		textView_save = (TextView) findViewById(R.id.image_shenfen_save);
		imageView_back.setOnClickListener(this);
		imageView_zheng.setOnClickListener(this);
		imageView_fan.setOnClickListener(this);
		textView_save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_shenfen_back:
			finish();
			break;
		case R.id.shenfen_zheng:// 选择正面
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
					.setType("image/*"), ZHENG);
			break;
		case R.id.shenfen_fan:// 选择反面
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
					.setType("image/*"), FAN);
			break;
		case R.id.image_shenfen_save:// 上传
			if (uri_zheng == null || uri_fan == null) {
				Toast.makeText(getApplicationContext(), "请选择身份证正反面照片",
						Toast.LENGTH_SHORT).show();
			} else {
				upload();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		switch (requestCode) {
		case ZHENG:
			uri_zheng = data.getData();
			imageView_zheng.setImageURI(uri_zheng);
			break;
		case FAN:
			uri_fan = data.getData();
			imageView_fan.setImageURI(uri_fan);
			break;
		}
	}

	private void upload() {
		String url = Data.api + "/Api/User/upShenfen";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		try {
			pm.put("zheng", copyToFile(uri_zheng, "shenfen_zheng.jpg"));
			pm.put("fan", copyToFile(uri_fan, "shenfen_fan.jpg"));
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片读取失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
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
					Toast.makeText(getApplicationContext(),
							object.optString("message"), Toast.LENGTH_SHORT)
							.show();
					if (object.optString("flag").equals("success")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
			}
		});
	}

	/**
	 * 把选中的图片复制到缓存目录，作为上传的文件
	 */
	private File copyToFile(Uri uri, String name) throws IOException {
		InputStream in = getContentResolver().openInputStream(uri);
		File file = new File(getCacheDir(), name);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
		return file;
	}

	private void startProgressDialog() {
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在上传中...");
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
