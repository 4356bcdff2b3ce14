/*
 * Runs the second registration step: it gets the phone number, invite code and password from
 * RegisterActivity and loads the list of districts at startup. The district names and ids land in
 * the parallel arrays area and areaid, which the picker dialog reads by the same index. After
 * yanzheng passes, zhuce posts the shop and identity fields, the chosen district id and SHA1.SHA1
 * of the password. A reply with a non-empty userId is copied into the static Data fields and the
 * saveUser preferences. Then a success dialog opens MainActivity.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.example.ytds_yiti.util.SHA1;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册2
 */
public class Register_twoActivity extends Activity implements View.OnClickListener{
	/**邀请码*/
	private String invitecode;
	/**用户名*/
	private String username;
	/**密码*/
	private String password;
	/**水站名*/
	private EditText editText_shopname;
	/**真实姓名*/
	private EditText editText_personname;
	/**身份证*/
	private EditText editText_cardID;
	/**联系方式*/
	private EditText editText_lianxi;
	/**水站地址*/
	private EditText editText_shopaddress;
	/**注册*/
	private TextView textView_zhuce;
	/**地区*/
	private TextView textView_area;
	/**返回*/
	private ImageView imageView_back;
	/**地区*/
	private String[] area;
	/**地区id*/
	private String[] areaid;
	/**dialog*/
	private CustomProgressDialog progressDialog ;
	/**地区id*/
	private String str_areaid = null;
	/**userId*/
	private String userId;
	/**shopname*/
	private String shopname;
	/**starrank*/
	private String starrank;
	/**state*/
	private String state;
	
	/**
	 * YES is the value written under isMemory after a registration succeeds.
	 */
	static String YES = "yes";
	static String NO = "no";
	/**
	 * 是否记住了密码
	 */
	private String isMemory = "";
	/**
	 * SharedPreferences名字
	 */
	private String FILE = "saveUser";
	/**
	 * Opened lazily in zhuce, the first time a registration succeeds.
	 */
	private SharedPreferences sp = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_two);
		Intent intent=getIntent();
		// These keys must match the putExtra keys used in RegisterActivity; a missing extra gives
		// null.
		username= intent.getStringExtra("username");
		invitecode=intent.getStringExtra("invitecode");
		password=intent.getStringExtra("password");
		//初始化
		init();
		// The district list is requested as soon as the screen opens, so the picker has data
		// before the user taps the area field.
		getarea();
	}
	
	/**
	 * 初始化
	 */
	private void init() {
		editText_shopname=(EditText) findViewById(R.id.register_two_shopname);
		editText_personname=(EditText) findViewById(R.id.register_two_personname);
		editText_cardID=(EditText) findViewById(R.id.register_two_cardID);
		editText_lianxi=(EditText) findViewById(R.id.register_two_lianxi);
		editText_shopaddress=(EditText) findViewById(R.id.register_two_shopaddress);
		textView_zhuce=(TextView) findViewById(R.id.register_two_zhuce);
		textView_area=(TextView) findViewById(R.id.register_two_area);
		imageView_back=(ImageView) findViewById(R.id.register_two_back);
		imageView_back.setOnClickListener(this);
		textView_zhuce.setOnClickListener(this);
		textView_area.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_two_back://返回
			finish();
			break;
		case R.id.register_two_zhuce://注册
			if (yanzheng()) {
				zhuce();
			}
			break;
		case R.id.register_two_area://区域
			dialog(1);
			break;

		default:
			break;
		}
	}
	/**
	 * getarea
	 */
	private void getarea() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		sDateFormat.format(new Date());
		final String url = Data.api+"/Api/User/getdistrict";
		RequestParams pm = new RequestParams();
		// The district request sends no parameters.
		RequstClient.post(url, pm, new AsyncHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					// The reply must be a JSON array; index i of area and areaid describes the
					// same district. For example, [{"id":"3","name":"A"}] gives area[0]="A" and
					// areaid[0]="3".
					final JSONArray object = new JSONArray(datas);
					area=new String[object.length()];
					areaid=new String[object.length()];
					for (int i = 0; i < object.length(); i++) {
						// Each element is read as a string and parsed again. An element that is
						// not an object throws, which stops the loop and leaves later slots null.
						JSONObject tObject = new JSONObject(object.optString(i));
						area[i]=tObject.optString("name");
						areaid[i]=tObject.optString("id");
					}
					stopProgressDialog();
				} catch (JSONException e) {
					// The progress dialog is hidden on a parse error too, not only on success.
					stopProgressDialog();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				startProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 注册
	 */
	private void zhuce() {
		final String url = Data.api+"/Api/User/reg";
		RequestParams pm = new RequestParams();
		pm.put("invitecode", invitecode);
		pm.put("idnumber", editText_cardID.getText().toString().trim());//身份证号
		// The same SHA1.SHA1 value is sent here and stored under userw below, never the typed
		// password.
		pm.put("password", SHA1.SHA1(password));
		pm.put("realname", editText_personname.getText().toString().trim());//真实姓名
		pm.put("shopname", editText_shopname.getText().toString().trim());//店铺名称
		pm.put("shopmobile", editText_lianxi.getText().toString().trim());//联系电话
		pm.put("shopaddress", editText_shopaddress.getText().toString().trim());//地址
		pm.put("username", username);//手机号
		// yanzheng guarantees that a district has been chosen, so this is never null here.
		pm.put("shopdistrictid", str_areaid);
		RequstClient.post(url, pm, new AsyncHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					final JSONObject object = new JSONObject(datas);
					// Success is judged only by a non-empty userId. optString returns an empty
					// string when the key is missing, so a reply without userId counts as failure.
					if (!object.optString("userId").equals("")) {
						userId=object.optString("userId");
						shopname=object.optString("shopname");
						starrank=object.optString("starrank");
						state=object.optString("state");
						// The static Data fields make the new user logged in for other screens
						// without reading preferences.
						Data.islogin=true;
						Data.userID=userId;
						Data.shopName=shopname;
						Data.userstar=starrank;
						Data.userstate=state;
						//存储信息
						if (sp == null) {
							sp = getSharedPreferences(FILE, MODE_PRIVATE);
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("userid", userId);
						edit.putString("shopname", shopname);
						edit.putString("userstar", starrank);
						edit.putString("userstate", state);
						edit.putString("user", username);
						edit.putString("userw", SHA1.SHA1(password));
						edit.putString("isMemory",YES);
						// commit writes to disk before returning, so the saved login exists when
						// MainActivity opens.
						edit.commit();
						// The no-argument dialog shows the success notice; its button leads on to
						// MainActivity.
						dialog();
					} else {
						Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
					}
					stopProgressDialog();
				} catch (Exception e) {
					stopProgressDialog();
					Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
			
			@Override
			public void onStart() {
				startProgressDialog();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "注册失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 弹出提示
	 */
	private void dialog() {
		AlertDialog.Builder builder   = new AlertDialog.Builder( this );
		builder.setMessage("我们将在一个工作日内审核您的信息，审核通过后才能发布水信息，您可在审核期内上传您的认证信息来获取更高星级哦！");
		builder.setTitle("注册成功");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Finishing after starting MainActivity keeps Back from returning to the filled-in
				// form.
				Intent intent=new Intent(Register_twoActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		builder.create().show(); 
	}
	
	/**
	 * 检验
	 * @return
	 */
	private boolean yanzheng() {
		// Fields are checked top to bottom and only the first empty one is reported; the district
		// check accepts a selection made only through the picker.
		boolean flag =false;
		if (editText_shopname.getText().toString().equals("")) {
			dialog("请填写水站名");
		}else if (editText_personname.getText().toString().equals("")) {
			dialog("请填写真实姓名");
		}else if (editText_cardID.getText().toString().equals("")) {
			dialog("请填写身份证号");
		}else if (editText_lianxi.getText().toString().equals("")) {
			dialog("请填写联系方式");
		}else if (editText_shopaddress.getText().toString().equals("")) {
			dialog("请填写水站地址");
		}else if (str_areaid==null||str_areaid.equals("")) {
			dialog("请选择区域");
		}else {
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 弹出提示
	 * @param data
	 */
	private void dialog(String data) {
		AlertDialog.Builder builder   = new AlertDialog.Builder( this );
		builder.setMessage(data);
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();   
	}
	
	/**
	 * 显示进度条对话框
	 */
	private void startProgressDialog(){
		if (progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	
	/**
	 * 隐藏进度条对话框
	 */
	private void stopProgressDialog(){
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog =null;
		}
	}
	
	/**
	 * 选择区域对话框
	 * @param i
	 */
	private void dialog(int i) {
		AlertDialog.Builder builder01 = new AlertDialog.Builder(this);
		// Only case 1, the district picker, is handled; other values build the builder and show
		// nothing.
		switch (i) {
		case 1://地区
			builder01.setTitle("请选择区");
			builder01.setItems(area, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, int which) {
					// which is the tapped row, used for both arrays, so the stored id matches the
					// name shown.
					str_areaid=areaid[which];
					textView_area.setText(area[which]);
					dialog.cancel();
				}
			});
			builder01.create().show();
			break;

		default:
			break;
		}
	
	}
	
	/**
	 * 在你需要计算时间的界面，这个方法要写在onResume中。
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}
	
	/**
	 * 在你需要计算时间的界面，这个方法要写在onPause中。
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
