/*
 * Loads the notices for the logged-in user and lists them as title and time rows; tapping a row
 * opens a MessageDialog with that notice's title, time and full content. getData posts Data.userID
 * to the noticeList endpoint. Its callback refills the shared list field, which both the
 * SimpleAdapter and the item click listener read, so a click indexes the same map that row
 * displays. A progress dialog is shown from the start of the request until it succeeds or fails.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.dialog.MessageDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告列表，点击一条弹出公告内容
 */
public class GongGaoListActivity extends Activity implements View.OnClickListener {
	private ImageView imageView_back;
	private ListView listView;
	/**
	 * One map per notice with the keys title, time and content; the adapter shows only title and
	 * time, and content is read only by the click handler.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gonggao_list);
		SysApplication.getInstance().addActivity(this);
		init();
		getData();
	}

	private void init() {
		imageView_back = (ImageView) findViewById(R.id.back_img);
		listView = (ListView) findViewById(R.id.listView);
		imageView_back.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list directly, which holds because the adapter is built over
				// this same list with no header rows.
				Map<String, String> item = list.get(position);
				new MessageDialog(GongGaoListActivity.this, item.get("title"),
						item.get("time"), item.get("content")).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		default:
			break;
		}
	}

	private void getData() {
		String url = Data.api + "/Api/User/noticeList";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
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
					// The body must be a bare JSON array of notice objects; anything else throws
					// before the list is cleared, so a bad reply keeps what was loaded before and
					// the error is only printed.
					JSONArray array = new JSONArray(datas);
					list.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						Map<String, String> item = new HashMap<String, String>();
						// optString gives "" for a missing key, so every map has all three keys
						// even when the server omits one.
						item.put("title", object.optString("title"));
						item.put("time", object.optString("time"));
						item.put("content", object.optString("content"));
						list.add(item);
					}
					SimpleAdapter adapter = new SimpleAdapter(
							GongGaoListActivity.this, list,
							R.layout.item_gonggao,
							new String[] { "title", "time" }, new int[] {
									R.id.title, R.id.time });
					listView.setAdapter(adapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request only hides the progress dialog; the list is left as it was and
				// no message is shown.
				stopProgressDialog();
			}
		});
	}

	private void startProgressDialog() {
		// The dialog is created lazily with the loading text; stopProgressDialog nulls it, so each
		// request builds a fresh one.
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
