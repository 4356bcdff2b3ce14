/*
 * Lets the user pick a brand from a grid that starts with every brand from the base-info endpoint
 * and can be narrowed by a keyword search. Both loaders refill the shared ppxzList and then attach
 * a new GridAdapter over that same list, so a tapped grid position indexes the matching entry.
 * Tapping a cell passes that brand's id to CopyOfBianjiActivity and closes this screen. An empty
 * search box, or a search the server reports as an error, falls back to reloading the full brand
 * list.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.GridAdapter;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.GridViewData;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PpxzActivity extends Activity {
	private ImageView ppxzbackImageView;
	/**
	 * This list is shared by both loaders and the item click handler. It is created in onCreate
	 * before init so the first load has a list to fill.
	 */
	private List<GridViewData> ppxzList;
	private GridView ppxzGridView;
	private GridAdapter ppxzAdapter;
	private EditText ppxz_search_edit;
	private ImageView ppxz_search_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pinpaixuanze);
		ppxzList = new ArrayList<GridViewData>();
		init();
	}

	private void init() {
		ppxz_search_edit = (EditText) findViewById(R.id.ppxz_search_edit);
		ppxz_search_img = (ImageView) findViewById(R.id.ppxz_search_img);
		ppxzbackImageView = (ImageView) findViewById(R.id.ppxuanze_back);
		ppxzGridView = (GridView) findViewById(R.id.ppxuanze_gridview);
		// The full-brand load is started here, and the listeners below are attached while its
		// response is still pending.
		getData();

		ppxzbackImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		ppxzGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int postion, long arg3) {
				// The position indexes ppxzList directly, which works because every adapter is
				// built over this same list.
				Intent intent = new Intent(PpxzActivity.this,
						CopyOfBianjiActivity.class);
				intent.putExtra("brandid", ppxzList.get(postion).getBrandid());
				startActivity(intent);
				// The screen closes after launching, so going back from the edit screen does not
				// return here.
				finish();
			}
		});

		ppxz_search_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A blank box shows a prompt and reloads the full list, undoing any earlier
				// search. Text made only of spaces is not blank here and is sent as a search.
				if (!ppxz_search_edit.getText().toString().equals("")
						&& !ppxz_search_edit.getText().toString().equals(null)) {
					getsearch();
				} else {
					Toast.makeText(getApplicationContext(), "请输入搜索品牌",
							Toast.LENGTH_SHORT).show();
					getData();
				}

			}

		});

		ppxz_search_edit
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Only the keyboard's search action triggers a search here, and unlike the
						// search button this path sends the query without checking for empty text.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							getsearch();
							{
								InputMethodManager imm = (InputMethodManager) v
										.getContext().getSystemService(
												Context.INPUT_METHOD_SERVICE);
								if (imm.isActive()) {
									imm.hideSoftInputFromWindow(
											v.getApplicationWindowToken(), 0);

								}
							}
						}
						// Returning false leaves the action to the default handling as well.
						return false;
					}
				});

	}

	private void getData() {
		// The list is cleared when the response arrives, not when the request is sent, so the
		// grid keeps its brands until then and shows each brand under "brand" once.
		String url = Data.api + "/Api/BaseInfo/Base";
		// No parameters are sent; the full brand list is expected under the key "brand".
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {

			@SuppressWarnings("deprecation")
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
						JSONObject object = new JSONObject(datas);
						// The array is read from its string form; a missing key gives "", which
						// makes the JSONArray constructor throw before the clear, so the grid
						// keeps its old brands.
						JSONArray array = new JSONArray(
								object.optString("brand"));
						ppxzList.clear();
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = new JSONObject(
									array.optString(i));
							GridViewData gvd = new GridViewData();
							gvd.setBrandid(jsonObject.optString("brand_id"));
							gvd.setBrandimage(jsonObject.optString("brand_logo"));
							gvd.setBrandname(jsonObject.optString("brand_name"));
							ppxzList.add(gvd);
						}
						// Each load builds a new adapter rather than notifying the existing one.
						ppxzAdapter = new GridAdapter(ppxzList,
								getLayoutInflater(),PpxzActivity.this);
						ppxzGridView.setAdapter(ppxzAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void getsearch() {
		String url = Data.api + "/Api/Biz/searchList";
		RequestParams pm = new RequestParams();
		// The keyword is sent exactly as typed, without trimming.
		pm.put("keywords", ppxz_search_edit.getText().toString());
		RequstClient.get(url, pm, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String datas = new String(arg2);
				try {
					JSONObject object = new JSONObject(datas);

					// A "success" flag replaces the grid with the matches. An "error" flag shows a
					// no-match toast and reloads all brands, and any other flag leaves the grid
					// unchanged.
					if (object.optString("flag").equals("success")) {
						ppxzList.clear();
						Toast.makeText(getApplicationContext(), "搜索成功",
								Toast.LENGTH_SHORT).show();
						JSONArray jsonArray = new JSONArray(
								object.optString("data"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jo = new JSONObject(
									jsonArray.optString(i));
							GridViewData gvd = new GridViewData();
							gvd.setBrandid(jo.optString("brand_id"));
							gvd.setBrandimage(jo.optString("brand_logo"));
							gvd.setBrandname(jo.optString("brand_name"));
							ppxzList.add(gvd);
						}
						ppxzAdapter = new GridAdapter(ppxzList,
								getLayoutInflater(),PpxzActivity.this);
						ppxzGridView.setAdapter(ppxzAdapter);
					} else if (object.optString("flag").equals("error")) {
						Toast.makeText(getApplicationContext(), "没有当前搜索的品牌",
								Toast.LENGTH_SHORT).show();
						getData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
