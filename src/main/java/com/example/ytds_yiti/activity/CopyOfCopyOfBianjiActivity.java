/*
 * Edits a water product entry: it reads a brand id and preselected type and standard values from
 * the launching Intent, fetches base info from the server, and fills a brand gallery plus two
 * four-column grids of standards and types. Tapping a grid cell stores the chosen type or standard
 * id, and the toggle icon flips the recover flag. The submit button checks that type, standard,
 * price and deposit are all set before posting them. The selection state lives in static fields,
 * so onCreate resets them first. init must run before initGallery and getData, because both use
 * the views it looks up.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.GalleryAdapter;
import com.example.ytds_yiti.adapter.GuigeAdapter;
import com.example.ytds_yiti.adapter.LeixingAdapter;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.GuigeData;
import com.example.ytds_yiti.bean.LeixingData;
import com.example.ytds_yiti.bean.PinpailistData;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.view.MyGallery;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//信息编辑页面
public class CopyOfCopyOfBianjiActivity extends Activity implements
		OnClickListener {
	private ImageView luru_back, luru_shoutong_img, luru_shoutong_img_left,
			luru_shoutong_img_right;
	private MyGallery gallery;
	private EditText luru_jiage_et, luru_yajin_et;
	private TextView luru_shoutong_type;
	/**
	 * Static, so these values are shared by every instance of this activity; onCreate overwrites
	 * all of them except is_disabled, which stays "0" and is sent as it is inside waterData.
	 */
	private static String brandid = "", isrecover = "1", waterid = "",
			type = "", typev = "", standard = "", standardv = "",
			is_disabled = "0";
	private List<LeixingData> leixingList;
	private List<PinpailistData> pinpaiList;
	private List<GuigeData> guigeList;
	private GalleryAdapter galleryAdapter;
	private LeixingAdapter leixingAdapter;
	private GuigeAdapter guigeAdapter;
	private GridView guigeGridLayout, leixingGridLayout;
	private TextView luru_tijiao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.luru_layout);
		Intent intent = getIntent();
		// Reset here because the static fields would otherwise keep the choices from the previous
		// screen; waterid "0" is the value sendwater puts into waterData.
		waterid = "0";
		type = ""; standard = ""; isrecover = "1";
		brandid = intent.getStringExtra("brandid");
		typev = intent.getStringExtra("type");
		standardv = intent.getStringExtra("standard");
		// The lists must exist before getData runs, because its response callback appends to them.
		pinpaiList = new ArrayList<PinpailistData>();
		guigeList = new ArrayList<GuigeData>();
		leixingList = new ArrayList<LeixingData>();
		init();
		getData();
		initGallery();
	}

	private void initGallery() {
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		// A click stores the tapped type's id in the static type field, which onClick requires to
		// be non-empty before submitting. It then marks that cell as selected in the adapter and
		// redraws the grid.
		leixingGridLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				type = leixingList.get(position).getType_id();
				leixingAdapter.setSeclection(position);
				leixingAdapter.notifyDataSetChanged();
			}
		});
		// Same pattern for standards; the stored id becomes the standard value inside waterData.
		guigeGridLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				standard = guigeList.get(position).getStandard_id();
				guigeAdapter.setSeclection(position);
				guigeAdapter.notifyDataSetChanged();
			}
		});

	}

	private void init() {
		gallery = (MyGallery) findViewById(R.id.luru_gv);
		luru_jiage_et = (EditText) findViewById(R.id.luru_jiage_et);
		luru_yajin_et = (EditText) findViewById(R.id.luru_yajin_et);
		luru_shoutong_type = (TextView) findViewById(R.id.luru_shoutong_type);
		luru_tijiao = (TextView) findViewById(R.id.luru_tijiao_tv);
		luru_back = (ImageView) findViewById(R.id.luru_back);
		luru_shoutong_img = (ImageView) findViewById(R.id.luru_shoutong_img);
		luru_shoutong_img_left = (ImageView) findViewById(R.id.luru_shoutong_img_left);
		luru_shoutong_img_right = (ImageView) findViewById(R.id.luru_shoutong_img_right);
		leixingGridLayout = (GridView) findViewById(R.id.leixing_gridview);
		guigeGridLayout = (GridView) findViewById(R.id.guige_gridview);
		// The back and submit views share this activity's onClick, while the toggle icon gets its
		// own listener.
		luru_back.setOnClickListener(this);
		luru_shoutong_img.setOnClickListener(new RorLOnClickListener());
		luru_tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.luru_back:
			finish();
			break;
		case R.id.luru_tijiao_tv:
			// The checks run in this order and only the first missing value gets a toast; the
			// request is sent only when type, standard, price and deposit are all non-empty.
			if (type.equals("") || type.equals(null)) {
				Toast.makeText(getApplicationContext(), "请选择类型",
						Toast.LENGTH_SHORT).show();
			} else if (standard.equals("") || standard.equals(null)) {
				Toast.makeText(getApplicationContext(), "请选择规格",
						Toast.LENGTH_SHORT).show();
			} else if (luru_jiage_et.getText().toString().equals("")
					|| luru_jiage_et.getText().toString().equals(null)) {
				Toast.makeText(getApplicationContext(), "请输入价格",
						Toast.LENGTH_SHORT).show();
			} else if (luru_yajin_et.getText().toString().equals("")
					|| luru_yajin_et.getText().toString().equals(null)) {
				Toast.makeText(getApplicationContext(), "请输入押金",
						Toast.LENGTH_SHORT).show();
			} else {
				sendwater();
			}
			break;
		}
	}

	private void getData() {
		// Posts with no parameters; the response is read as an object holding brand, standard and
		// type arrays, each taken as a string and parsed again.
		String url = Data.api + "/Api/BaseInfo/Base";
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String stringbody = new String(arg2);
				try {
					JSONObject baseInfo = new JSONObject(stringbody);
					JSONArray brandArray = new JSONArray(baseInfo
							.optString("brand"));
					JSONArray standardArray = new JSONArray(baseInfo
							.optString("standard"));
					JSONArray typeArray = new JSONArray(baseInfo.optString("type"));
					for (int i = 0; i < brandArray.length(); i++) {
						JSONObject brandObject = new JSONObject(brandArray
								.optString(i));
						PinpailistData ppl = new PinpailistData();
						// Only brands whose brand_id equals the brandid from the Intent are added,
						// so the gallery shows entries for that brand alone, or nothing if none
						// matches.
						if (brandid.equals(brandObject.optString("brand_id"))) {
							ppl.setBrand_logo(brandObject
									.optString("brand_logo"));
							ppl.setBrand_name(brandObject
									.optString("brand_name"));
						pinpaiList.add(ppl);
						}
					}
					galleryAdapter = new GalleryAdapter(CopyOfCopyOfBianjiActivity.this,
							pinpaiList, getLayoutInflater());
					gallery.setAdapter(galleryAdapter);
					for (int i = 0; i < standardArray.length(); i++) {
						JSONObject standardObject = new JSONObject(standardArray
								.optString(i));
						GuigeData gg = new GuigeData();
						gg.setStandard_id(standardObject.optString("standard_id"));
						gg.setStandard_volume(standardObject
								.optString("standard_volume"));
						guigeList.add(gg);
					}
					// standardv from the Intent is handed to the adapter along with the grid. The
					// height is set after setAdapter because setguigegridheight returns early
					// while the grid has no adapter.
					guigeAdapter = new GuigeAdapter(guigeList, getLayoutInflater(),
							getApplicationContext(), guigeGridLayout,standardv);
					guigeGridLayout.setAdapter(guigeAdapter);
					setguigegridheight(guigeList.size());
					for (int i = 0; i < typeArray.length(); i++) {
						JSONObject typeObject = new JSONObject(typeArray
								.optString(i));
						LeixingData lx = new LeixingData();
						lx.setType_id(typeObject.optString("type_id"));
						lx.setType_name(typeObject.optString("type_name"));
						leixingList.add(lx);
					}
					// Same as the standards grid, with typev from the Intent passed to the
					// adapter.
					leixingAdapter = new LeixingAdapter(leixingList,
							getLayoutInflater(), CopyOfCopyOfBianjiActivity.this,
							leixingGridLayout,typev);
					leixingGridLayout.setAdapter(leixingAdapter);
					setleixinggridheight(leixingList.size());
				} catch (JSONException e) {

					// A parse error stops the filling at that point, so a widget set up before it
					// keeps its data and later grids get no adapter.
					e.printStackTrace();
				}
			}
		});
	}

	// 设置类型table高度
	private void setleixinggridheight(int coll) {
		ListAdapter listAdapter = leixingGridLayout.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Sizes the grid to show every row without scrolling, assuming 4 items per row. One item
		// per row (indices 0, 4, 8, ...) is measured unbounded and the heights are summed, then
		// the vertical spacing between rows and the padding are added. With 10 items, items 0, 4
		// and 8 are measured and (10 - 1) / 4 = 2 gaps are added. With 0 items, (0 - 1) / 4 is 0
		// in integer division, so only the padding remains.
		int col = 4;
		int totalHeight = 0;
		for (int i = 0; i < coll; i += col) {
			View listItem = listAdapter.getView(i, null, leixingGridLayout);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = leixingGridLayout.getLayoutParams();
		params.height = totalHeight + leixingGridLayout.getVerticalSpacing()
				* ((listAdapter.getCount() - 1) / col)
				+ leixingGridLayout.getPaddingTop() + leixingGridLayout.getPaddingBottom();
		leixingGridLayout.setLayoutParams(params);
	}

	// 设置规格table高度
	private void setguigegridheight(int coll) {
		ListAdapter listAdapter = guigeGridLayout.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// Same row-height calculation as setleixinggridheight, applied to the standards grid.
		int col = 4;
		int totalHeight = 0;
		for (int i = 0; i < coll; i += col) {
			View listItem = listAdapter.getView(i, null, guigeGridLayout);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = guigeGridLayout.getLayoutParams();
		params.height = totalHeight + guigeGridLayout.getVerticalSpacing()
				* ((listAdapter.getCount() - 1) / col)
				+ guigeGridLayout.getPaddingTop() + guigeGridLayout.getPaddingBottom();
		guigeGridLayout.setLayoutParams(params);
	}

	// 手动图标监听
	class RorLOnClickListener implements OnClickListener {

		@Override
		public void onClick(View arg0) {
			// The label text itself holds the state: "是" switches to "否" with isrecover "0", and
			// any other text switches to "是" with isrecover "1".
			if (luru_shoutong_type.getText().toString().equals("是")) {
				luru_shoutong_type.setText("否");
				isrecover = "0";
			} else {
				luru_shoutong_type.setText("是");
				isrecover = "1";

			}

		}
	}

	private void sendwater() {
		String url = Data.api + "/Api/Biz/wateredit";
		RequestParams pm = new RequestParams();
		// userId comes from the shared Data; the other values come from the form fields and the
		// static selections.
		pm.put("userId", Data.userID);
		pm.put("brandid", brandid);
		pm.put("deposit", luru_yajin_et.getText().toString());
		pm.put("isrecover", isrecover);
		// waterData is a one-element JSON array built by string concatenation; for type 3 and
		// standard 5 it reads [{"waterid":"0","type":"3","standard":"5","is_disabled":"0"}].
		pm.put("waterData", "[{\"waterid\":\"" + waterid + "\",\"type\":\""
				+ type + "\",\"standard\":\"" + standard
				+ "\",\"is_disabled\":\"" + is_disabled + "\"}]");
		pm.put("money", luru_jiage_et.getText().toString());
		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String stringbody = new String(arg2);
				try {
					JSONObject mainBody = new JSONObject(stringbody);
					String flag = mainBody.optString("flag");
					// Only the flag "success" gives feedback and closes the screen; any other flag
					// leaves the form open with no message.
					if (flag.equals("success")) {
						Toast.makeText(getApplicationContext(), "提交成功",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
