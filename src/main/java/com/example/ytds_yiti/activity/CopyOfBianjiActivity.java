/*
 * Screen for entering a water product's type, standard, price, deposit and recover flag for one
 * brand, then posting it to the server. onCreate reads the brand and preselected values from the
 * Intent, binds views in init, starts the async base-info request in getData and wires the grid
 * taps in initGallery. getData fills the brand, standard and type lists from one JSON response,
 * builds their adapters and sizes both grids to fit. Grid taps and the recover toggle write the
 * shared static fields, and the submit button validates them before sendwater posts everything.
 * The back button and the back key both open PpxzActivity and finish this screen.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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

public class CopyOfBianjiActivity extends Activity implements View.OnClickListener{

	private ImageView luru_back;
	private MyGallery gallery;
	private ImageView luru_shoutong_img;
	private EditText luru_jiage_et;
	private ImageView luru_shoutong_img_left;
	private ImageView luru_shoutong_img_right;
	private TextView luru_shoutong_type;
	private EditText luru_yajin_et;
	private TextView luru_tijiao;//提交
	private GridView leixingGridLayout;
	private GridView guigeGridLayout;
	private GuigeAdapter guigeAdapter;
	private LeixingAdapter leixingAdapter;
	private GalleryAdapter galleryAdapter;
	private List<PinpailistData> pinpaiList;//品牌列表
	/**
	 * Standard entries in server order; a grid position is used directly as an index here, so this
	 * list and guigeAdapter must hold the same items in the same order.
	 */
	private List<GuigeData> guigeList;
	/**
	 * Type entries, indexed by grid position in the same way as guigeList.
	 */
	private List<LeixingData> leixingList;
	/**
	 * These selection values are static, so they are shared by every instance; onCreate starts
	 * type, standard and isrecover as the screen shows them, while is_disabled keeps its value.
	 */
	private static String brandid="";
	private static String isrecover="1";
	private static String waterid="";
	private static String type="";
	private static String typev="";
	private static String standard="";
	private static String standardv="";
	private static String is_disabled="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.luru_layout);
		Intent intent=getIntent();
		// Nothing else in this class assigns waterid, so every submission sends "0".
		waterid="0";
		// type and standard are only ever set by grid taps, so submit is rejected until the user
		// taps both grids, whatever the adapters do with typev and standardv.
		type="";standard="";isrecover="1";
		// The Intent must carry brandid, because getData calls equals on it.
		brandid=intent.getStringExtra("brandid");
		typev=intent.getStringExtra("type");
		standardv=intent.getStringExtra("standard");
		pinpaiList=new ArrayList<PinpailistData>();
		guigeList=new ArrayList<GuigeData>();
		leixingList=new ArrayList<LeixingData>();
		// init must run first because getData and initGallery use the bound views; getData returns
		// before its response arrives, so the adapters are still null here and the grid listeners
		// only read them when tapped.
		init();
		getData();
		initGallery();
	}
	/**
	 * The gallery listeners do nothing; only the two grid listeners record a choice.
	 */
	private void initGallery() {
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		leixingGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped type's id for submission, then marks that position selected
				// and redraws the grid so the highlight moves.
				type=leixingList.get(position).getType_id();
				leixingAdapter.setSeclection(position);
				leixingAdapter.notifyDataSetChanged();
			}
		});
		guigeGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same pattern as the type grid, storing the standard id.
				standard=guigeList.get(position).getStandard_id();
				guigeAdapter.setSeclection(position);
				guigeAdapter.notifyDataSetChanged();
			}
		});
		
	}
	/**
	 * The recover image gets its own toggle listener, while back and submit are routed to this
	 * activity's onClick.
	 */
	private void init() {
		gallery=(MyGallery) findViewById(R.id.luru_gv);
		luru_jiage_et=(EditText) findViewById(R.id.luru_jiage_et);
		luru_yajin_et=(EditText) findViewById(R.id.luru_yajin_et);
		luru_shoutong_type=(TextView) findViewById(R.id.luru_shoutong_type);
		luru_tijiao=(TextView) findViewById(R.id.luru_tijiao_tv);
		
		luru_back=(ImageView) findViewById(R.id.luru_back);
		luru_shoutong_img=(ImageView) findViewById(R.id.luru_shoutong_img);
		luru_shoutong_img_left=(ImageView) findViewById(R.id.luru_shoutong_img_left);
		luru_shoutong_img_right=(ImageView) findViewById(R.id.luru_shoutong_img_right);
		leixingGridLayout=(GridView) findViewById(R.id.leixing_gridview);
		guigeGridLayout=(GridView) findViewById(R.id.guige_gridview);
		
		luru_back.setOnClickListener(this);
		luru_shoutong_img.setOnClickListener(new RorLOnClickListener());
		luru_tijiao.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.luru_back:
			Intent intent = new Intent(this,PpxzActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.luru_tijiao_tv:
			// The checks run in order: type, standard, price, then deposit. The first failure
			// shows its toast and stops, and sendwater runs only when all four pass; for example,
			// with the price filled but the deposit empty, the user sees the deposit prompt.
			if (type.equals("")||type.equals(null)) {
				Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
			}else if (standard.equals("")||standard.equals(null)) {
				Toast.makeText(getApplicationContext(), "请选择规格", Toast.LENGTH_SHORT).show();
			}else if (luru_jiage_et.getText().toString().equals("")||luru_jiage_et.getText().toString().equals(null)) {
				Toast.makeText(getApplicationContext(), "请输入价格", Toast.LENGTH_SHORT).show();
			}else if (luru_yajin_et.getText().toString().equals("")||luru_yajin_et.getText().toString().equals(null)) {
				Toast.makeText(getApplicationContext(), "请输入押金", Toast.LENGTH_SHORT).show();
			}else {
				sendwater();
			}
			break;
		}
	}
	/**
	 * The response is one JSON object whose brand, standard and type keys each hold an array,
	 * which is read as a string and parsed again. The lists are appended to, not cleared, in this
	 * callback.
	 */
	private void getData(){
		String url=Data.api+"/Api/BaseInfo/Base";
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas=new String(responseBody);
				try {
					JSONObject object=new JSONObject(datas);
					JSONArray brandArray=new JSONArray(object.optString("brand"));
					JSONArray standardArray=new JSONArray(object.optString("standard"));
					JSONArray typeArray=new JSONArray(object.optString("type"));
					for (int i = 0; i < brandArray.length(); i++) {
						// Only brand entries whose brand_id equals brandid are kept, so the
						// gallery shows just the matching brand, or nothing if none match.
						JSONObject brandObject=new JSONObject(brandArray.optString(i));
						PinpailistData ppl=new PinpailistData();
						if (brandid.equals(brandObject.optString("brand_id"))) {
							ppl.setBrand_logo(brandObject.optString("brand_logo"));
							ppl.setBrand_name(brandObject.optString("brand_name"));
							pinpaiList.add(ppl);
						}
					}
					galleryAdapter=new GalleryAdapter(CopyOfBianjiActivity.this,pinpaiList,getLayoutInflater());
					gallery.setAdapter(galleryAdapter);
					//规格
					for (int i = 0; i < standardArray.length(); i++) {
						JSONObject standardObject=new JSONObject(standardArray.optString(i));
						GuigeData gg=new GuigeData();
						
						gg.setStandard_id(standardObject.optString("standard_id"));
						gg.setStandard_volume(standardObject.optString("standard_volume"));
						
						guigeList.add(gg);
					}
					guigeAdapter=new GuigeAdapter(guigeList,getLayoutInflater(),getApplicationContext(),guigeGridLayout,standardv);
					guigeGridLayout.setAdapter(guigeAdapter);
					// Sizing must come after setAdapter, because the height method reads the
					// adapter back from the grid.
					setguigegridheight(guigeList.size());
					//类型
					for (int i = 0; i < typeArray.length(); i++) {
						JSONObject typeObject=new JSONObject(typeArray.optString(i));
						LeixingData lx=new LeixingData();
						
						lx.setType_id(typeObject.optString("type_id"));
						lx.setType_name(typeObject.optString("type_name"));
						
						leixingList.add(lx);
					}
					leixingAdapter=new LeixingAdapter(leixingList,getLayoutInflater(),CopyOfBianjiActivity.this,leixingGridLayout,typev);
					leixingGridLayout.setAdapter(leixingAdapter);
					setleixinggridheight(leixingList.size());
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Gives the grid a fixed height so it shows every row without scrolling. It assumes four
	 * columns, measures the first item of each row as that row's height, and adds row spacing and
	 * padding. For 10 items, the items at 0, 4 and 8 are measured and spacing is added (10-1)/4 =
	 * 2 times; for 0 items, (0-1)/4 is 0 in integer division, so only padding remains.
	 */
	private void setleixinggridheight(int y) {
		ListAdapter listAdapter=leixingGridLayout.getAdapter();
		//获取GridView的适配器
		int totalHeight=0;
		if (listAdapter!=null) {
			int col=4;//列数
			for (int i = 0; i < y; i=i+col) {
				View listItem=listAdapter.getView(i, null, leixingGridLayout);
				//获取GridView的每一项
				listItem.measure(0, 0);
				totalHeight=totalHeight+listItem.getMeasuredHeight();
			}
			//获取第一列的每一项的高度
			ViewGroup.LayoutParams layoutParams=leixingGridLayout.getLayoutParams();
			layoutParams.height=totalHeight+leixingGridLayout.getVerticalSpacing()*((listAdapter.getCount()-1)/col)
					+leixingGridLayout.getPaddingTop()+leixingGridLayout.getPaddingBottom();
			leixingGridLayout.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Same calculation as setleixinggridheight, applied to the standard grid.
	 */
	private void setguigegridheight(int y) {
		ListAdapter listAdapter=guigeGridLayout.getAdapter();
		//获取GridView的适配器
		int totalHeight=0;
		if (listAdapter!=null) {
			int col=4;//列数
			for (int i = 0; i < y; i=i+col) {
				View listItem=listAdapter.getView(i, null, guigeGridLayout);
				//获取GridView的每一项
				listItem.measure(0, 0);
				totalHeight=totalHeight+listItem.getMeasuredHeight();
			}
			//获取第一列的每一项的高度
			ViewGroup.LayoutParams layoutParams=guigeGridLayout.getLayoutParams();
			layoutParams.height=totalHeight+guigeGridLayout.getVerticalSpacing()*((listAdapter.getCount()-1)/col)
					+guigeGridLayout.getPaddingTop()+guigeGridLayout.getPaddingBottom();
			guigeGridLayout.setLayoutParams(layoutParams);
		}
	}
	/**
	 * Sends the form fields plus waterData, a one-element JSON array built by string
	 * concatenation. For example, type "2" and standard "5" give
	 * [{"waterid":"0","type":"2","standard":"5","is_disabled":"0"}].
	 */
	private void sendwater() {
		String url=Data.api+"/Api/Biz/wateredit";
		RequestParams params=new RequestParams();
		params.put("userId", Data.userID);
		params.put("brandid", brandid);
		params.put("deposit", luru_yajin_et.getText().toString());
		params.put("isrecover", isrecover);
		params.put("waterData", "[{\"waterid\":\""+waterid+"\","
				+ "\"type\":\""+type+"\","
				+ "\"standard\":\""+standard+"\","
				+ "\"is_disabled\":\""+is_disabled+"\"}]");
		params.put("money", luru_jiage_et.getText().toString());
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas=new String(responseBody);
				try {
					JSONObject object=new JSONObject(datas);
					// Only a flag of "success" shows the toast and closes the screen; any other
					// reply leaves it open with no message.
					if (object.optString("flag").equals("success")) {
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}
						
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Flips the label between 是 and 否 and keeps isrecover in step: 是 means "1" and 否 means "0".
	 * Any label other than 是 is treated as 否 and switched to 是.
	 */
	class RorLOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (luru_shoutong_type.getText().toString().equals("是")) {
				luru_shoutong_type.setText("否");
				isrecover="0";
			}else {
				luru_shoutong_type.setText("是");
				isrecover="1";
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button; the method returns false for every key.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(CopyOfBianjiActivity.this,PpxzActivity.class);
				startActivity(intent);
				finish();
			break;
		}
		return false;
	}
	
}
