/*
 * Lets the user edit their shop and personal details, pre-filled from the launching Intent's
 * extras, and saves them to the server. On create it also fetches the district list into the
 * parallel arrays area and areaid, which the area picker dialog later reads. str_areaid starts
 * from the "quid" extra and is replaced when the user picks a district. Saving runs yanzheng
 * first, then baocun posts the trimmed fields. On a "success" flag it sets result 1002 and
 * finishes. Every request shows the shared progress dialog in onStart and closes it in its
 * callbacks.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonMsgActivity extends Activity implements View.OnClickListener {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editpersonmsg);
		Intent intent = getIntent();
		// init must run before the setText calls below, since the view fields stay null until
		// findViewById has assigned them.
		init();
		editText_shopname.setText(intent.getStringExtra("shopname"));
		editText_personname.setText(intent.getStringExtra("realname"));
		editText_lianxi.setText(intent.getStringExtra("phone"));
		editText_shopaddress.setText(intent.getStringExtra("dizhi"));
		// Seeding the id from the extra lets the user save without reopening the picker; if the
		// extra is absent it stays null and yanzheng asks for a district.
		str_areaid = intent.getStringExtra("quid");
		textView_area.setText(intent.getStringExtra("qu"));
		editText_cardID.setText(intent.getStringExtra("shenfenid"));
		getarea();
	}

	private EditText editText_shopname, editText_personname, editText_cardID,
			editText_lianxi, editText_shopaddress;
	private TextView textView_save, textView_area;
	private ImageView imageView_back;
	/**
	 * Parallel arrays: index i of area is the display name and index i of areaid is the id of the
	 * same district.
	 */
	private String[] area, areaid;
	private String str_areaid = null;

	private void init() {
		editText_shopname = (EditText) findViewById(R.id.editpersonmsg_shopname);
		editText_personname = (EditText) findViewById(R.id.editpersonmsg_personname);
		editText_cardID = (EditText) findViewById(R.id.editpersonmsg_cardID);
		editText_lianxi = (EditText) findViewById(R.id.editpersonmsg_lianxi);
		editText_shopaddress = (EditText) findViewById(R.id.editpersonmsg_shopaddress);
		textView_save = (TextView) findViewById(R.id.editpersonmsg_save);
		textView_area = (TextView) findViewById(R.id.editpersonmsg_area);
		imageView_back = (ImageView) findViewById(R.id.editpersonmsg_back);

		imageView_back.setOnClickListener(this);
		textView_save.setOnClickListener(this);
		textView_area.setOnClickListener(this);

	}

	private void getarea() {
		String api = Data.api + "/Api/User/getdistrict";
		RequestParams pm = new RequestParams();
		RequstClient.post(api, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONArray object = new JSONArray(datas);
					// Both arrays are sized to the response length, so an empty JSON array yields
					// an empty picker list.
					area = new String[object.length()];
					areaid = new String[object.length()];
					for (int i = 0; i < object.length(); i++) {
						// Each element is taken as a string and parsed again; optString returns ""
						// for a missing name or id key.
						JSONObject tObject = new JSONObject(object.optString(i));
						area[i] = tObject.optString("name");
						areaid[i] = tObject.optString("id");
					}
					stopProgressDialog();
				} catch (JSONException e) {
					stopProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editpersonmsg_back:
			finish();
			break;
		case R.id.editpersonmsg_area:
			dialog(1);
			break;
		case R.id.editpersonmsg_save:
			if (yanzheng()) {
				baocun();
			}
			break;
		default:
			break;
		}
	}

	private void baocun() {
		String api = Data.api + "/Api/User/infoedit";
		RequestParams pm = new RequestParams();
		// The user id comes from the static Data.userID, not from this screen's input.
		pm.put("userId", Data.userID);
		pm.put("idnumber", editText_cardID.getText().toString().trim());
		pm.put("realname", editText_personname.getText().toString().trim());
		pm.put("shopname", editText_shopname.getText().toString().trim());
		pm.put("shopmobile", editText_lianxi.getText().toString().trim());
		pm.put("shopaddress", editText_shopaddress.getText().toString().trim());
		// The district id is sent as held, without trimming, and may be the value from the extra
		// if no pick was made.
		pm.put("shopdistrictid", str_areaid);
		RequstClient.post(api, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				Log.e("bianji", datas);
				try {
					JSONObject object = new JSONObject(datas);
					// Only a flag of exactly "success" counts; a missing flag reads as "" and
					// falls to the else branch, which shows the server's message.
					if (object.optString("flag").equals("success")) {
						Toast.makeText(getApplicationContext(), "修改成功",Toast.LENGTH_SHORT).show();
						// Result code 1002 tells the calling activity that the profile changed.
						setResult(1002);
						finish();
					} else {
						Toast.makeText(getApplicationContext(),object.optString("message"), Toast.LENGTH_SHORT).show();
					}
					// The dialog is still dismissed after finish(), since finish() does not
					// destroy the activity at once.
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "修改失败",Toast.LENGTH_SHORT).show();
					stopProgressDialog();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "修改失败",Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Checks run in order and stop at the first empty field, showing its prompt; fields are
	 * compared untrimmed with "", and the district is checked last for null or empty.
	 */
	private boolean yanzheng() {
		boolean isgoon = false;
		if (editText_shopname.getText().toString().equals("")) {
			dialog("请填写水站名");
		} else if (editText_personname.getText().toString().equals("")) {
			dialog("请填写真实姓名");
		} else if (editText_cardID.getText().toString().equals("")) {
			dialog("请填写身份证号");
		} else if (editText_lianxi.getText().toString().equals("")) {
			dialog("请填写联系方式");
		} else if (editText_shopaddress.getText().toString().equals("")) {
			dialog("请填写水站地址");
		} else {
			if (str_areaid == null || str_areaid.equals("")) {
				dialog("请选择区域");
			} else {
				isgoon = true;
			}
		}
		return isgoon;
	}

	/**
	 * Shows a single-button message dialog; the button only dismisses it.
	 */
	private void dialog(String data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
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

	/**
	 * The int overload shows a picker; only case 1, the district list, is handled.
	 */
	private void dialog(int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		switch (i) {
		case 1:
			builder.setTitle("请选择区");
			builder.setItems(area,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes both arrays, which getarea keeps aligned, so the
							// chosen name and id always match.
							str_areaid = areaid[which];
							textView_area.setText(area[which]);
							dialog.cancel();
						}
					});
			builder.create().show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent resume and pause calls are paired so the analytics session covers only the
		// time this screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Created on demand and set to null on stop, so the next start builds a fresh dialog.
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
