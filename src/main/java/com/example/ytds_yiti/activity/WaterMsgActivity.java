/*
 * Shows one brand's water products. The brand id comes from the launching intent, and getData
 * posts it with the current user id. The response fills in the brand name, the brand image and a
 * shared list of WaterMsgData items. That one list backs two adapters at once: a SlideListView in
 * left slide mode and a plain ListView. The edit icon swaps which of the two is visible, and the
 * add button opens an editing screen for the same brand. Data is fetched again on restart or on a
 * matching result, with a progress dialog shown around each request.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.adapter.NormalWaterMsgAdapter;
import com.example.ytds_yiti.adapter.WaterMsgAdapter;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.bean.WaterMsgData;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.example.ytds_yiti.view.SlideListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class WaterMsgActivity extends Activity implements OnClickListener {
	/**
	 * Each successful response appends to this list, and both adapters hold this same instance, so
	 * clearing it in onRestart empties both lists before the refetch.
	 */
	private List<WaterMsgData> list;
	private SlideListView listView;
	private ListView listView_normal;
	private WaterMsgAdapter adapter;
	/**
	 * Replaced by the "brandid" intent extra in onCreate, then sent with every request and passed
	 * to both adapters and to the add screen.
	 */
	private String brandid = "";
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private CustomProgressDialog progressDialog;
	private String datas_water = "";
	private ImageView imageView_back;
	private ImageView imageView_img;
	private TextView textView_watername;
	private TextView textView_yajin;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	private NormalWaterMsgAdapter nAdapter;
	private ImageView imageView_edit;
	private ImageView editall;
	// 编辑模式的选择
	private int edittype = 0;
	private TextView water_add;
	private ImageView checkBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.watermsg);
		brandid = getIntent().getStringExtra("brandid");
		init();
		getData();
		list = new ArrayList<WaterMsgData>();
		listView.initSlideMode(SlideListView.MOD_LEFT);

	}

	/**
	 * 控件初始化
	 */
	private void init() {
		water_add = (TextView) findViewById(R.id.water_add);
		imageView_back = (ImageView) findViewById(R.id.watermsg_back);
		imageView_img = (ImageView) findViewById(R.id.watermsg_image);
		editall = (ImageView) findViewById(R.id.water_editall_img);
		water_add.setOnClickListener(this);
		editall.setOnClickListener(this);
		imageView_back.setOnClickListener(this);
		textView_watername = (TextView) findViewById(R.id.watermsg_watername);
		listView = (SlideListView) findViewById(R.id.watermsg_listview);
		listView_normal = (ListView) findViewById(R.id.watermsg_list);
		// Loading, empty-URI and failed images all fall back to the launcher icon, drawn with
		// rounded corners of radius 20 and cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(20)).cacheOnDisk(true)
				.considerExifParams(true).build();
		mPreferences = getSharedPreferences("tishi_bylu1", MODE_PRIVATE);
		mEditor = mPreferences.edit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.watermsg_back:
			WaterMsgActivity.this.finish();
			break;
		case R.id.water_editall_img:
			// 0 shows the sliding list and hides the plain one, and 1 does the reverse, so each
			// tap flips between two views of the same data.
			if (edittype == 0) {
				edittype = 1;
				listView_normal.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else if (edittype == 1) {
				edittype = 0;
				listView_normal.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.water_add:
			Intent addIntent = new Intent(WaterMsgActivity.this,
					CopyOfCopyOfBianjiActivity.class);
			addIntent.putExtra("brandid", brandid);
			startActivity(addIntent);
			break;

		default:
			break;
		}

	}

	/**
	 * 品牌水数据解析
	 */
	private void getData() {
		String url = Data.api + "/Api/Biz/water";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		pm.put("brandid", brandid);
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				datas_water = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas_water);
					String brandname = object.optString("brandname");
					textView_watername.setText(brandname);
					String brandimage = object.optString("brandimage");
					// optString yields "" for a missing key, and this check also treats the
					// literal text "null" as no image, so either case shows the launcher icon
					// instead.
					if (brandimage != null && !brandimage.equals("")
							&& !brandimage.equals("null")) {
						imageLoader.displayImage(brandimage, imageView_img,
								options, null);
					} else {
						imageView_img.setImageResource(R.drawable.ic_launcher);
					}
					// Each array element is read back as text and parsed into its own object, then
					// its six string fields are copied into a WaterMsgData and appended to list.
					JSONArray array = new JSONArray(object.optString("waterData"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject waterObject = new JSONObject(
								array.optString(i));
						WaterMsgData wmd = new WaterMsgData();
						wmd.setWaterid(waterObject.optString("waterid"));
						wmd.setType(waterObject.optString("type"));
						wmd.setStandard(waterObject.optString("standard"));
						wmd.setMoney(waterObject.optString("money"));
						wmd.setIsdisabled(waterObject.optString("isdisabled"));
						wmd.setDeposit(waterObject.optString("deposit"));
						list.add(wmd);
					}
					// Fresh adapters are built on every response over the same list, so a refetch
					// replaces the previously attached adapters in both views.
					adapter = new WaterMsgAdapter(list, getLayoutInflater(),
							WaterMsgActivity.this, listView,
							WaterMsgActivity.this, brandid);
					listView.setAdapter(adapter);
					nAdapter = new NormalWaterMsgAdapter(list, getLayoutInflater(),
							WaterMsgActivity.this, listView_normal,
							WaterMsgActivity.this, brandid);
					listView_normal.setAdapter(nAdapter);
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches only when request code 3003 and result code 3002 both match; list is not
		// cleared here before getData runs.
		if (requestCode == 3003 && resultCode == 3002) {
			getData();
		}
	}

	private void startProgressDialog() {
		// The dialog is created lazily and reused while it exists; stopProgressDialog drops the
		// reference, so the next request builds a fresh one.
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
	protected void onRestart() {
		// Clearing before getData keeps the new response from being appended after the items
		// already loaded.
		list.clear();
		getData();
		super.onRestart();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
