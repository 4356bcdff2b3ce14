/*
 * Lets the user pick one or more images and upload them with Data.userID in a single multipart
 * post. Subclasses only reassign the protected configuration fields in their constructors; those
 * assignments run after the field initializers here but before onCreate. init therefore builds one
 * ImageView and one Uri slot per id in id_imgs. Tapping slot i opens an image picker with request
 * code i + 1, and onActivityResult stores the chosen Uri in slot i. Save checks that every slot is
 * filled, then upload copies each image into the cache directory and posts it under the matching
 * name in parts.
 */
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
 * 营业执照认证：选择图片并上传（身份证 ShenFenActivity 和食品流通许可证 ShiPinActivity
 * 用同样的流程，只换布局、图片格子和接口）
 */
public class YingYeActivity extends Activity implements View.OnClickListener {
	/**
	 * Defaults for this screen; a subclass overwrites them in its constructor, which always
	 * completes before onCreate reads them.
	 */
	protected int layout = R.layout.image_yingye, id_back = R.id.image_yingye_back,
			id_save = R.id.image_yingye_save;
	protected int[] id_imgs = { R.id.image_yingye_img };// 每张要选的图片一格
	/**
	 * parts must be as long as id_imgs, because upload pairs parts[i] with uris[i], which is sized
	 * by id_imgs; ShenFenActivity, for example, has two of each.
	 */
	protected String[] parts = { "image" };// 上传时每张图片的字段名
	protected String noImage = "请选择营业执照照片", path = "/Api/User/upYingye",
			fileName = "yingye";
	private ImageView imageView_back;
	private ImageView[] imageViews;
	private TextView textView_save;
	/**
	 * uris[i] stays null until an image is picked for slot i, and any null entry blocks the
	 * upload.
	 */
	private Uri[] uris;
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		SysApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		imageView_back = (ImageView) findViewById(id_back);
		textView_save = (TextView) findViewById(id_save);
		imageView_back.setOnClickListener(this);
		textView_save.setOnClickListener(this);
		imageViews = new ImageView[id_imgs.length];
		uris = new Uri[id_imgs.length];
		for (int i = 0; i < id_imgs.length; i++) {
			imageViews[i] = (ImageView) findViewById(id_imgs[i]);
			imageViews[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == id_back) {
			finish();
		} else if (v.getId() == id_save) {// 上传
			// One empty slot is enough to show noImage and stop; nothing is sent.
			for (Uri uri : uris) {
				if (uri == null) {
					Toast.makeText(getApplicationContext(), noImage,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			upload();
		} else {
			for (int i = 0; i < id_imgs.length; i++) {
				if (v.getId() == id_imgs[i]) {// 选择第 i 张图片，请求码 i + 1
					// Request code i + 1, for example 2 for the second slot, is mapped back to
					// index 1 in onActivityResult.
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT)
							.setType("image/*"), i + 1);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A code outside 1..uris.length, a cancelled picker or a result without data leaves the
		// slot and its preview unchanged.
		int i = requestCode - 1;
		if (i >= 0 && i < uris.length && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			uris[i] = data.getData();
			imageViews[i].setImageURI(uris[i]);
		}
	}

	private void upload() {
		String url = Data.api + path;
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		try {
			for (int i = 0; i < parts.length; i++) {
				// Each copy is named fileName_part.jpg in the cache directory, for example
				// shenfen_zheng.jpg, so a later upload from the same screen reuses that file.
				pm.put(parts[i], copyToFile(uris[i], fileName + "_" + parts[i] + ".jpg"));
			}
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
					// The message toast is always shown, but the screen closes only when flag is
					// success; otherwise the user can pick again and retry.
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
		// FileOutputStream truncates an existing file of the same name before the copy is written.
		File file = new File(getCacheDir(), name);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until read returns -1 at the end of the stream.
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
