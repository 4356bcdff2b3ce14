/*
 * Lists the brands linked to the current user, each with its name and logo. onCreate sends a
 * request that posts Data.userID to the brandlic endpoint and then binds the views in init. The
 * response callback parses a top-level JSON array into Qiyerenzheng items and sets a QiyeAdapter
 * on the list view. The back button closes the screen.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.QiyeAdapter;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.Qiyerenzheng;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiyerenzhengActivity extends Activity implements View.OnClickListener {
	private List<Qiyerenzheng> qyrzList;
	private ListView qyrzListView;
	private ImageView qiyerenzheng_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qiyerenzheng_layout);
		qyrzList = new ArrayList<Qiyerenzheng>();
		// Only the request is sent here; qyrzListView is used by the response callback, which runs
		// after init has bound it.
		getrenzheng();
		init();
	}

	private void getrenzheng() {
		String url = Data.api + "/Api/User/brandlic";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
						// The body must be a bare JSON array rather than an object; anything else
						// lands in the catch, and no adapter is set.
						JSONArray array = new JSONArray(datas);
						Log.v("sasassaa", array.toString());
						for (int i=0;i<array.length();i++) {
							// Each element is parsed again from its string form. An element that
							// is not an object throws, which ends the loop and skips setting the
							// adapter.
							JSONObject jsonObject = new JSONObject(
									array.optString(i));
							
							Qiyerenzheng qy = new Qiyerenzheng();
							qy.setBrand_name(jsonObject
									.optString("brand_name"));
							qy.setBrand_logo(jsonObject.optString("brand_logo"));

							qyrzList.add(qy);
						}
						// The adapter is set once, after every item has been added.
						qyrzListView
								.setAdapter(new QiyeAdapter(qyrzList,
										getLayoutInflater(),
										QiyerenzhengActivity.this));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void init() {
		qyrzListView = (ListView) findViewById(R.id.qiyerenzheng_lv);
		qiyerenzheng_back = (ImageView) findViewById(R.id.qiyerenzheng_back);
		qiyerenzheng_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.qiyerenzheng_back:
			QiyerenzhengActivity.this.finish();
			break;

		default:
			break;
		}
	}

}
