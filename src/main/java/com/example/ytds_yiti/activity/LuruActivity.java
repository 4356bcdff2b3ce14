/*
 * Runs a form where the user picks a brand in a gallery and one type and one standard in two
 * grids, toggles isrecover, enters a price and a deposit, and posts them. onCreate resets the
 * selections, binds views in init, starts the asynchronous getData request and attaches listeners
 * in initGallery. getData's success callback fills the three lists and sets the adapters.
 * Listeners write the chosen ids into static fields, which onClick checks and sendwater reads to
 * build the request. The activity finishes when the server answers with a "success" flag.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class LuruActivity extends Activity implements OnClickListener{
	
	private ImageView luru_back;
	private MyGallery gallery;
	private TextView luru_tijiao;
	
	private GridView leixingGridLayout,guigeGridLayout;
	
	private EditText luru_jiage_et,luru_yajin_et;
	private TextView luru_shoutong_type;
	private ImageView luru_shoutong_img,luru_shoutong_img_left,luru_shoutong_img_right;
	
	/**
	 * These lists are filled once by getData, and their indexes match the gallery and grid
	 * positions, so each listener reads list.get(position) directly.
	 */
	private List<PinpailistData> pinpaiList;
	private List<GuigeData>		guigeList; 
	private List<LeixingData>		leixingList; 
	
	private GalleryAdapter galleryAdapter;
	private GuigeAdapter guigeAdapter;
	private LeixingAdapter leixingAdapter;
	
	/**
	 * These selections are static, so they outlive the activity; onCreate starts waterid, type,
	 * standard and isrecover afresh, as the screen shows them.
	 */
	private static String brandid="";
	/**
	 * isrecover flips between "1" and "0" in step with the text of luru_shoutong_type; see
	 * RorLOnClickListener.
	 */
	private static String isrecover="1";
	private static String waterid="";
	private static String type="";
	private static String standard="";
	/**
	 * is_disabled is only read in this class, so every submission sends "0".
	 */
	private static String is_disabled="0";
	
	/**
	 * Position of the gallery item last reported as selected; onItemClick compares each tap
	 * against it.
	 */
	private static int brandnum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.luru_layout);
		// The statics are reset here rather than trusted from their initializers, because their
		// values persist from an earlier visit to this screen. brandid is not reset; the gallery's
		// selection listener sets it.
		waterid="0";
		type="";standard="";isrecover="1";
		// The lists must exist before getData, because its callback appends to them.
		pinpaiList=new ArrayList<PinpailistData>();
		guigeList=new ArrayList<GuigeData>();
		leixingList=new ArrayList<LeixingData>();
		// init must run first, because getData and initGallery use the view fields it sets. The
		// request is asynchronous, so initGallery attaches listeners before any adapter exists.
		init();
		getData();
		initGallery();
	}
	private void initGallery(){
		gallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a tap on the item already selected opens PpxzActivity and closes this form.
				// Example: with item 2 selected, tapping 2 navigates away; tapping 3 only logs.
				if(position==brandnum){
					Log.v("hualangdianji", "dianzhongla!!!!!"+position);
					Intent xuanzeIntent=new Intent(LuruActivity.this, PpxzActivity.class);
					startActivity(xuanzeIntent);
					finish();
					
				}else{
					Log.v("hualangdianji", "dianzhongla^^^^^^^^");
				}
				
			}
		});
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// The gallery adapter is built on pinpaiList, so the position indexes the same
				// brand.
				brandid=pinpaiList.get(position).getBrand_id();
				brandnum=position;
				Log.v("^^^^^^^", ""+position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		leixingGridLayout.setOnItemClickListener(new OnItemClickListener() {
          
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The type id is stored for submission, and the position goes to the adapter;
				// notifyDataSetChanged then redraws the grid.
				type=leixingList.get(position).getType_id();
				leixingAdapter.setSeclection(position);
				leixingAdapter.notifyDataSetChanged();
				
			}
		});
		
		guigeGridLayout.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				standard=guigeList.get(position).getStandard_id();
				guigeAdapter.setSeclection(position);
				guigeAdapter.notifyDataSetChanged();
			}
		});
	}
	private void init(){
		gallery = (MyGallery) findViewById(R.id.luru_gv);
		luru_jiage_et=(EditText)findViewById(R.id.luru_jiage_et);
		luru_yajin_et=(EditText)findViewById(R.id.luru_yajin_et);
		luru_shoutong_type=(TextView)findViewById(R.id.luru_shoutong_type);
		luru_tijiao=(TextView)findViewById(R.id.luru_tijiao_tv);
		luru_back= (ImageView) findViewById(R.id.luru_back);
		luru_shoutong_img=(ImageView) findViewById(R.id.luru_shoutong_img);
		luru_shoutong_img_left=(ImageView) findViewById(R.id.luru_shoutong_img_left);
		luru_shoutong_img_right=(ImageView) findViewById(R.id.luru_shoutong_img_right);
		leixingGridLayout=(GridView) findViewById(R.id.leixing_gridview);
		guigeGridLayout=(GridView) findViewById(R.id.guige_gridview);
		
		luru_back.setOnClickListener(this);
		// The shoutong image has its own listener rather than this activity's onClick; the left
		// and right images get no listener here.
		luru_shoutong_img.setOnClickListener(new RorLOnClickListener());
		luru_tijiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.luru_back:
			finish();
			break;
		// Checks run in order: type, standard, price, deposit. The first empty one shows a toast
		// and stops. Only when all four are non-empty does sendwater run.
		case R.id.luru_tijiao_tv:
			Log.v("lurudianji", "00000000000000");
			// The equals(null) checks are always false; only the empty string blocks submission.
			if(type.equals("")||type.equals(null)){
				Toast.makeText(LuruActivity.this, "请选择类型", Toast.LENGTH_SHORT).show();
			}else if(standard.equals("")|| standard.equals(null)){
				Toast.makeText(LuruActivity.this, "请选择规格", Toast.LENGTH_SHORT).show();
			}else if(luru_jiage_et.getText().toString().equals("")||luru_jiage_et.getText().toString().equals(null)){
				Toast.makeText(LuruActivity.this, "请输入价格", Toast.LENGTH_SHORT).show();
			}else if(luru_yajin_et.getText().toString().equals("")|| luru_yajin_et.getText().toString().equals(null)){
				Toast.makeText(LuruActivity.this, "请输入押金", Toast.LENGTH_SHORT).show();
			}else{
				sendwater();
			}
			break;
		}
	}
	class RorLOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The state is read from the displayed text. Any text other than "是" counts as the
			// other state, so it becomes "是" with isrecover "1".
			if (luru_shoutong_type.getText().toString().equals("是")) {
				luru_shoutong_type.setText("否");
				isrecover="0";
			} else {
				luru_shoutong_type.setText("是");
				isrecover="1";
			}
		} 
	}
	private void getData(){
		// Posts with no parameters. The reply is one object holding brand, standard and type
		// arrays.
		String url=Data.api+"/Api/BaseInfo/Base";
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // new String(byte[]) decodes with the platform default charset.
            String datas=new String(responseBody);
			
			try {
				JSONObject object=new JSONObject(datas);
				// optString gives "" for a missing key, and new JSONArray("") throws
				// JSONException, so one missing section leaves all three lists empty.
				JSONArray brandArray=new JSONArray(object.optString("brand"));
				JSONArray standardArray=new JSONArray(object.optString("standard"));
				JSONArray typeArray=new JSONArray(object.optString("type"));
				for(int i=0;i<brandArray.length();i++)		{
					// Each element is read as a string and parsed again as an object. A missing
					// key becomes "" via optString. An element that is not an object throws, which
					// ends parsing of every later item.
					JSONObject brandObject=new JSONObject(brandArray.optString(i));
					PinpailistData ppl=new PinpailistData();
					ppl.setBrand_id(brandObject.optString("brand_id"));
					ppl.setBrand_logo(brandObject.optString("brand_logo"));
					ppl.setBrand_name(brandObject.optString("brand_name"));
					pinpaiList.add(ppl);
				}
				// The adapter is created after the loop, so the gallery starts with the full brand
				// list.
				galleryAdapter=new GalleryAdapter(LuruActivity.this, pinpaiList, getLayoutInflater());
				gallery.setAdapter(galleryAdapter);
				
				for(int j=0;j<standardArray.length();j++){
					JSONObject standardObject=new JSONObject(standardArray.optString(j));
					GuigeData gg=new GuigeData();
					gg.setStandard_id(standardObject.optString("standard_id"));
					gg.setStandard_volume(standardObject.optString("standard_volume"));
					guigeList.add(gg);
				}
				guigeAdapter=new GuigeAdapter(guigeList, getLayoutInflater(), getApplicationContext(), guigeGridLayout, null);
				guigeGridLayout.setAdapter(guigeAdapter);
				// This must follow setAdapter, because setguigegridheight reads the adapter back
				// from the grid and leaves the height unchanged when that is null.
				setguigegridheight(guigeList.size());
				
				for(int k=0;k<typeArray.length();k++){
					JSONObject typeObject=new JSONObject(typeArray.optString(k));
					LeixingData lx=new LeixingData();
					lx.setType_id(typeObject.optString("type_id"));
					lx.setType_name(typeObject.optString("type_name"));
					leixingList.add(lx);
				}
				leixingAdapter=new LeixingAdapter(leixingList, getLayoutInflater(), LuruActivity.this, leixingGridLayout, null);
				leixingGridLayout.setAdapter(leixingAdapter);
				setleixinggridheight(leixingList.size());
				
			} catch (JSONException e) {
				// After a parse error, sections already handled keep their adapters, and later
				// grids get none. Example: a bad type element leaves the type grid empty, so no
				// type can be chosen and submission stops at the first check.
				e.printStackTrace();
			}
			}
		});
	}
	/**
	 * Sums one measured item per row of 4 columns. Example: 9 items gives rows at indices 0, 4 and
	 * 8, so three item heights are added, with the vertical spacing once between each two rows and
	 * the grid's own padding.
	 */
	private void setleixinggridheight(int y){
		ListAdapter listAdapter=leixingGridLayout.getAdapter();
		if(listAdapter!=null){
			int col=4;
			int totalHeight=0;
			for(int i=0;i<y;i+=col){
				View listItem=listAdapter.getView(i,null, leixingGridLayout);
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params=leixingGridLayout.getLayoutParams();
			// With 0 items the loop adds nothing and (0 - 1) / 4 is 0 in Java integer division, so
			// the height is the padding alone.
			params.height=totalHeight+leixingGridLayout.getVerticalSpacing()*((listAdapter.getCount()-1)/col)
					+leixingGridLayout.getPaddingTop()+leixingGridLayout.getPaddingBottom();
			leixingGridLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * Same computation as setleixinggridheight for the standard grid. Example: 5 items give rows
	 * at 0 and 4, so two item heights plus one spacing.
	 */
	private void setguigegridheight(int y){
		ListAdapter listAdapter=guigeGridLayout.getAdapter();
		if(listAdapter!=null){
			int col=4;
			int totalHeight=0;
			for(int i=0;i<y;i+=col){
				View listItem=listAdapter.getView(i, null, guigeGridLayout);
				// Both measure specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so each
				// item reports its natural height.
				listItem.measure(0, 0);
				totalHeight+=listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params=guigeGridLayout.getLayoutParams();
			params.height=totalHeight+guigeGridLayout.getVerticalSpacing()*((listAdapter.getCount()-1)/col)
					+guigeGridLayout.getPaddingTop()+guigeGridLayout.getPaddingBottom();
			guigeGridLayout.setLayoutParams(params);
		}
	}
	
	/**
	 * Posts the user id, brand, deposit, isrecover, waterData and money. Note that deposit comes
	 * from luru_yajin_et and money from luru_jiage_et.
	 */
	private void sendwater(){
		String url=Data.api+"/Api/Biz/wateredit";
		RequestParams params=new RequestParams();
		params.put("userId", Data.userID);
		params.put("brandid", brandid);
		params.put("deposit", luru_yajin_et.getText().toString());
		params.put("isrecover", isrecover);
		// This JSON object is built but never sent (only the fields are logged); its type and
		// standard are fixed at "1".
		JSONObject tijiaoJsonObject=new JSONObject();
		JSONArray  tijiaoJsonArray=new JSONArray();
		try {
			Log.v("waterid", waterid);
			Log.v("type", type);
			Log.v("standard", standard);
			Log.v("is_disabled", is_disabled);
			tijiaoJsonObject.put("waterid", waterid);
			tijiaoJsonObject.put("type", "1");
			tijiaoJsonObject.put("standard", "1");
			tijiaoJsonObject.put("is_disabled", is_disabled);
			tijiaoJsonArray.put(tijiaoJsonObject);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// waterData is JSON text built by concatenation, holding one object. Example: type "2" and
		// standard "3" give [{"waterid":"0","type":"2","standard":"3","is_disabled":"0"}].
		params.put("waterData", "[{\"waterid\":\""+waterid+"\",\"type\":\""+type+"\",\"standard\":\""+standard+"\",\"is_disabled\":\""+is_disabled+"\"}]");
		params.put("money",luru_jiage_et.getText().toString() );
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas=new String(responseBody);
				Log.v("woqu", datas);
				try {
					JSONObject object=new JSONObject(datas);
					// Only flag "success" shows the toast and closes the form. Any other flag
					// leaves the form open with no message.
					if(object.optString("flag").equals("success")){
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						Log.v("lurutijiao", object.optString("message").toString());
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
