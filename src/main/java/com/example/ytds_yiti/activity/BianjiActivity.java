/*
 * An Android screen for editing one existing record identified by the waterid intent extra, with
 * its brand, type, standard, price and deposit. onCreate reads the current values from the
 * launching intent, binds the views, requests the brand, standard and type lists from the server,
 * and attaches the grid listeners. The server response and the grid taps both write into the
 * static type and standard fields. The recovery toggle writes isrecover. The submit button checks
 * the selections and inputs, then sendwater reads those fields and posts the edit, closing the
 * screen when the server answers with a success flag.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

public class BianjiActivity extends Activity implements View.OnClickListener{
	private GridView leixingGridLayout,guigeGridLayout;
	private MyGallery gallery;
	/**
	 * Deposit and unit price from the intent; init copies them into the two editable fields, so
	 * they must be read before init runs.
	 */
	private String yajin,danjia;
	/**
	 * These fields are static; onCreate starts type, standard and isrecover as the screen shows
	 * them, and type and standard are then set when the intent or server data match, or the
	 * user taps a cell.
	 */
	private static String brandid="",isrecover="1",waterid="",type="",typev="",standard="",standardv="",is_disabled="0";
	private EditText luru_jiage_et,luru_yajin_et;
	private ImageView luru_shoutong_img,luru_shoutong_img_left,luru_shoutong_img_right,luru_back;
	private TextView luru_shoutong_type,luru_tijiao;
	/**
	 * Filled only by the base-data response in getData; a grid position indexes the list its
	 * adapter was built from.
	 */
	private List<PinpailistData> pinpaiList;
	private List<GuigeData> guigeList;
	private List<LeixingData> leixingList;
	private GalleryAdapter galleryAdapter;
	private GuigeAdapter guigeAdapter;
	private LeixingAdapter leixingAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉Activity上面的标题
		setContentView(R.layout.luru_layout);
		Intent intent = this.getIntent();
		waterid = intent.getStringExtra("waterid");
		// Static values survive from an earlier instance of this screen. Resetting them here means
		// type and standard come only from a server match or a tap on this screen.
		type = ""; standard = ""; isrecover = "1";
		brandid = intent.getStringExtra("brandid");
		typev   = intent.getStringExtra("type");
		standardv = intent.getStringExtra("standard");
		yajin	= intent.getStringExtra("yajin");
		danjia	= intent.getStringExtra("danjia");
		pinpaiList = new ArrayList<PinpailistData>();
		guigeList  = new ArrayList<GuigeData>();
		leixingList= new ArrayList<LeixingData>();
		// init must come before getData, because the asynchronous response handler fills adapters
		// into the views that init binds.
		init();
		getData();
		initGallery();
	}
	
	private void initGallery() {
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
         //类型选中后响应点击事件
        leixingGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
            	 //点击后赋值
            	type = leixingList.get(position).getType_id();
            	leixingAdapter.setSeclection(position);
            	leixingAdapter.notifyDataSetChanged();
            }
          }); 
         
        //规格选中后响应事件
        guigeGridLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
	            	 //点击后赋值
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
		luru_tijiao        = (TextView) findViewById(R.id.luru_tijiao_tv);
		luru_back          = (ImageView) findViewById(R.id.luru_back);
		luru_shoutong_img  = (ImageView) findViewById(R.id.luru_shoutong_img);
		luru_shoutong_img_left  = (ImageView) findViewById(R.id.luru_shoutong_img_left);
		luru_shoutong_img_right  = (ImageView) findViewById(R.id.luru_shoutong_img_right);
		leixingGridLayout  = (GridView) findViewById(R.id.leixing_gridview);
		guigeGridLayout    = (GridView) findViewById(R.id.guige_gridview);
		luru_jiage_et.setText(danjia);
		luru_yajin_et.setText(yajin);
		//返回键绑定事件
		luru_back.setOnClickListener(this);
		// The recovery toggle has its own listener; only back and submit go through this
		// activity's onClick.
		luru_shoutong_img.setOnClickListener(new RorLOnClickListener());
		//提交按钮绑定事件
		luru_tijiao.setOnClickListener(this);
	}
	/**
	 * 按钮相关点击事件
	 */
	@Override
	public void onClick(View v) {
		 switch(v.getId()){
		  case R.id.luru_back:
			  //销毁当前页面
			  finish();
			  break;		  
			  
		  case R.id.luru_tijiao_tv:
			  	//提交操作
			  if(type.equals("")||type.equals(null)){
					  Toast.makeText(getApplicationContext(), "请选择类型", Toast.LENGTH_SHORT).show();
			  }else{
				  if(standard.equals("")||standard.equals(null)){
					  Toast.makeText(getApplicationContext(), "请选择规格", Toast.LENGTH_SHORT).show();
				  }else{
					  if(luru_jiage_et.getText().toString().equals("")||luru_jiage_et.getText().toString().equals(null)){
						  Toast.makeText(getApplicationContext(), "请输入价格", Toast.LENGTH_SHORT).show();
					  }else{
						  if(luru_yajin_et.getText().toString().equals("")||luru_yajin_et.getText().toString().equals(null)){
							  Toast.makeText(getApplicationContext(), "请输入押金", Toast.LENGTH_SHORT).show();
						  }else{
							//发送数据
							  sendwater();
						  }
					  }
				  }
			  }
			  break;
			  
		  default:
			  break;
		 }
	}
	/**
	 * 请求基础数据
	 */
	private void getData() {
		String url   = Data.api + "/Api/BaseInfo/Base";
		// Posted with no parameters; only the success callback is handled, so on a failed request
		// the lists stay empty.
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decoded with the platform default charset.
				String datas = new String(responseBody);
				
				try {
					JSONObject object = new JSONObject(datas);
					// Each of brand, standard and type is parsed from its string form. If any key
					// is missing, optString yields an empty string, the parse throws
					// JSONException, and none of the three lists is filled.
					JSONArray  brandArray    = new JSONArray(object.optString("brand"));
					JSONArray  standardArray = new JSONArray(object.optString("standard"));
					JSONArray  typeArray     = new JSONArray(object.optString("type"));
					//赋值品牌
					 for(int i=0;i<brandArray.length();i++){
						 JSONObject  logo = new JSONObject(brandArray.optString(i));
						 PinpailistData  ppl = new PinpailistData();
						 // Only brands whose id equals the intent's brandid reach the gallery, so
						 // it shows just the current record's brand, or nothing if no id matches.
						 if(brandid.equals(logo.optString("brand_id"))){
							 ppl.setBrand_logo(logo.optString("brand_logo"));
							 ppl.setBrand_name(logo.optString("brand_name"));
							 pinpaiList.add(ppl);
						 }
					 }
					galleryAdapter = new GalleryAdapter(BianjiActivity.this,pinpaiList,getLayoutInflater());
					gallery.setAdapter(galleryAdapter);
					//设置规格数据
					for(int i=0;i<standardArray.length();i++){
						JSONObject  standardobj = new JSONObject(standardArray.optString(i));
						GuigeData   gg = new GuigeData();
						gg.setStandard_id(standardobj.optString("standard_id"));
						gg.setStandard_volume(standardobj.optString("standard_volume"));
						if(standardobj.optString("standard_volume").equals(standardv))
						{
							// Preselects the standard whose volume text equals the intent value;
							// if several entries match, the last one's id is kept.
							standard = standardobj.optString("standard_id");
						}
						guigeList.add(gg);
					}
					//规格数据类型设置
					guigeAdapter = new GuigeAdapter(guigeList, getLayoutInflater(),getApplicationContext(), guigeGridLayout,standardv);
					guigeGridLayout.setAdapter(guigeAdapter);
					// Called after setAdapter because the height method reads the grid's adapter
					// and does nothing if it is null.
					setguigegridheight(guigeList.size());
					//设置类型数据
					for(int i=0;i<typeArray.length();i++){
						JSONObject  leixingobj = new JSONObject(typeArray.optString(i));
						LeixingData   lx = new LeixingData();
						lx.setType_id(leixingobj.optString("type_id"));
						lx.setType_name(leixingobj.optString("type_name"));
						if(leixingobj.optString("type_name").equals(typev))
						{
							// Same matching as for standards, but by type name; the last matching
							// entry's id wins.
							type = leixingobj.optString("type_id");
						}
						leixingList.add(lx);
					}
					//类型数据设置
					leixingAdapter = new LeixingAdapter(leixingList, getLayoutInflater(),BianjiActivity.this, leixingGridLayout,typev);
					leixingGridLayout.setAdapter(leixingAdapter);
					setleixinggridheight(leixingList.size());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 设置类型gridview的高度
	 * @param y
	 */
	private void setleixinggridheight(int y)
	{
		// 获取GridView对应的Adapter  
        ListAdapter listAdapter = leixingGridLayout.getAdapter();    
        if (listAdapter != null) {  
            int totalHeight = 0;    
            int col = 4;//gridView的列数       
            // Steps one row at a time with four columns, measuring only the first item of each
            // row. The rows are assumed to share that item's height.
            for (int i = 0; i < y; i+=col) {   
                // 获取gridview的每一个item  
                View listItem = listAdapter.getView(i, null, leixingGridLayout);   
                //计算子项View 的宽高      
                listItem.measure(0, 0);    
                totalHeight += listItem.getMeasuredHeight(); // item的高度累加  
            } 
    
            ViewGroup.LayoutParams params = leixingGridLayout.getLayoutParams();    
              
            // The vertical spacing is added once between each two rows, and the grid's padding.
            params.height = totalHeight + leixingGridLayout.getVerticalSpacing() * ((listAdapter.getCount() - 1) / col)
                    + leixingGridLayout.getPaddingTop() + leixingGridLayout.getPaddingBottom();  
              
            // params.height最后得到整个GridView完整显示需要的高度   
            leixingGridLayout.setLayoutParams(params);    
        }
	}
	
	/**
	 * 设置规格gridview的高度
	 * @param y
	 */
	private void setguigegridheight(int y)
	{
		// 获取GridView对应的Adapter  
        ListAdapter listAdapter = guigeGridLayout.getAdapter();    
        if (listAdapter != null) {  
            int totalHeight = 0;    
            int col = 4;//gridView的列数       
            for (int i = 0; i < y; i+=col) {   
                // 获取gridview的每一个item  
                View listItem = listAdapter.getView(i, null, guigeGridLayout);   
                //计算子项View 的宽高      
                listItem.measure(0, 0);    
                totalHeight += listItem.getMeasuredHeight(); // item的高度累加  
            } 
    
            ViewGroup.LayoutParams params = guigeGridLayout.getLayoutParams();    
              
            // Example: with 10 standards the loop measures items 0, 4 and 8, giving three row
            // heights. (10 - 1) / 4 = 2 adds two spacings. With 0 items no row is measured and (0
            // - 1) / 4 truncates to 0, so the height is only the padding.
            params.height = totalHeight + guigeGridLayout.getVerticalSpacing() * ((listAdapter.getCount() - 1) / col)
                    + guigeGridLayout.getPaddingTop() + guigeGridLayout.getPaddingBottom();  
              
            // params.height最后得到整个GridView完整显示需要的高度   
            guigeGridLayout.setLayoutParams(params);    
        }
	}
	/**
	 * 提交水桶信息
	 */
	private void sendwater() {
		String url = Data.api + "/Api/Biz/wateredit";
		RequestParams params = new RequestParams();
		params.put("userId", Data.userID);
		params.put("brandid", brandid);
		params.put("deposit", luru_yajin_et.getText().toString());
		params.put("isrecover", isrecover);
		// The record's own fields travel as a one-element JSON array string in waterData, while
		// deposit, money, brand and the recovery flag are separate form parameters.
		JSONObject object = new JSONObject();
		JSONArray  array  = new JSONArray();
		// 通过JSON对象生成提交数据，保证字段值被正确转义
		try {
			object.put("waterid", String.valueOf(waterid));
			object.put("type", String.valueOf(type));
			object.put("standard", String.valueOf(standard));
			object.put("is_disabled", String.valueOf(is_disabled));
			array.put(object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String jsonData = array.toString();
		params.put("waterData", jsonData);
		params.put("money", luru_jiage_et.getText().toString());
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				 String datas = new String(responseBody);
				try {
					JSONObject object = new JSONObject(datas);
					// Only a flag of exactly "success" shows the toast and closes the screen; any
					// other reply, or a body that is not JSON, leaves the screen open with no
					// message.
					if(object.optString("flag").equals("success")){
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						//销毁当前页面
						finish();						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Toggles the recovery label and isrecover together. A label of "是" becomes "否" with "0"; any
	 * other text becomes "是" with "1". The flag sent is therefore always the one matching the
	 * visible label.
	 */
	class RorLOnClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			  if(luru_shoutong_type.getText().toString().equals("是")){
				  luru_shoutong_type.setText("否");
				  isrecover = "0";
			  }else{
				  luru_shoutong_type.setText("是");
				  isrecover = "1";
			  }
		}
		
	}
}
