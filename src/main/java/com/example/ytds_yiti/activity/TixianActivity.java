/*
 * Shows the amount available for withdrawal, passed in through the "ketixian" intent extra, and
 * the bank details used for withdrawals, loaded from the bankInfo endpoint. The bank details
 * appear either as read-only TextViews or as editable EditTexts. Editing validates the three
 * fields and posts them to the bank endpoint, closing the screen when the server reports success.
 * A separate request fills the payway/paywayid arrays with the withdrawal payment types. Network
 * callbacks write straight into views, so init() must run before any request is started.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.util.MD5;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.utils.Log;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TixianActivity extends Activity implements OnClickListener {
	
	private TextView ketixianjine;//可提现金额
	/**
	 * money holds the bank name, not an amount: mySetBank sends it as bank_name, myGetBank fills
	 * it from bank_name, and its blank check prompts for the bank.
	 */
	private EditText money,account,cardholder;//金额,银行账号,持卡人
	private TextView tijiao;	//提交点击确定
	private ImageView tixian_back;//返回键
	private ImageView mybagEditallImg;//编辑全部
	private PopupWindow giftPop;//开户行弹框
	private TextView pupTxt1,pupTxt2;//开户行、支行
	private RelativeLayout thewayLayout;//选择套餐
	/**
	 * Parallel arrays filled by getpayway: index i of both comes from the same element of the
	 * response, so payway[i] is the name whose id is paywayid[i]; both stay null until that
	 * response arrives.
	 */
	private String[] payway,paywayid;
	/**
	 * Sent as p_id by getUpload; it starts as null.
	 */
	private String str_paywayid = null;
	/**
	 * Read-only counterparts of money, account and cardholder, shown instead of the EditTexts when
	 * the server already has bank details.
	 */
	private TextView moneyTxt,accountTxt,cardholderTxt;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tixian_layout);
		SysApplication.getInstance().addActivity(this); 

		// Views are bound first because the callbacks of myGetBank write into them.
		init();
		myGetBank();
		getpayway();
		
		Intent intent = getIntent();
		// If the extra is absent, getStringExtra returns null and the TextView shows empty text.
		ketixianjine.setText(intent.getStringExtra("ketixian"));
	}

	private void init() {
		ketixianjine = (TextView) findViewById(R.id.ketixianmoney_tv);	//可提现金额
		tijiao = (TextView) findViewById(R.id.tixian_bt_tv);	//提交
		money = (EditText) findViewById(R.id.money_et);
		account = (EditText) findViewById(R.id.account_et);
		cardholder = (EditText) findViewById(R.id.cardholder_et);
		mybagEditallImg = (ImageView) findViewById(R.id.mybag_editall_img);
		moneyTxt = (TextView) findViewById(R.id.money_txt1);
		accountTxt = (TextView) findViewById(R.id.account_txt1);
		cardholderTxt = (TextView) findViewById(R.id.cardholder_txt1);
		
		tixian_back = (ImageView) findViewById(R.id.tixian_back);
		thewayLayout = (RelativeLayout) findViewById(R.id.theway_layout);
		
		tixian_back.setOnClickListener(this);
		thewayLayout.setOnClickListener(this);
		tijiao.setOnClickListener(this);
		mybagEditallImg.setOnClickListener(new ModifyOnClickListener());
	}
	
	/**
	 * Switches to edit mode with the same visibility set that myGetBank uses when nothing is
	 * saved; the EditTexts already hold the saved values copied in by myGetBank, so the user edits
	 * them rather than retyping.
	 */
	private void modifyOnClick() {
		moneyTxt.setVisibility(View.GONE);
		accountTxt.setVisibility(View.GONE);
		cardholderTxt.setVisibility(View.GONE);
		money.setVisibility(View.VISIBLE);
		account.setVisibility(View.VISIBLE);
		cardholder.setVisibility(View.VISIBLE);
		tijiao.setVisibility(View.VISIBLE);
	}

	class ModifyOnClickListener implements OnClickListener{
		@Override
		public void onClick(View arg0) {
			modifyOnClick();
		}
	}
	
	@Override
	public void onClick(View v) {
		 // Only the back and submit ids trigger an action; any other registered view falls through
		 // to default.
		 switch (v.getId()) {	 
		 case R.id.tixian_back:
			finish();
			break;
		case R.id.tixian_bt_tv:		//提交
			// Fields are checked in the order cardholder, account, bank name, and the first blank
			// one shows its toast and stops; trim() makes input such as "   " count as blank.
			if(cardholder.getText().toString().trim().equals("")||cardholder.getText().equals(null)){
				Toast.makeText(getApplicationContext(), "请输入持卡人", Toast.LENGTH_SHORT).show();
			}else if(account.getText().toString().trim().equals("")||account.getText().toString().equals(null)){
				Toast.makeText(getApplicationContext(), "请输入银行卡号", Toast.LENGTH_SHORT).show();
			}else if(money.getText().toString().trim().equals("")||money.getText().toString().equals(null)){
				Toast.makeText(getApplicationContext(), "请输入开户行", Toast.LENGTH_SHORT).show();
			}else{
			// Reached only when all three fields are non-blank after trimming.
			mySetBank();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化PopWindow
	 */
	private void initPupWindow() {
		
		View contentView = LayoutInflater.from(this).inflate(R.layout.mybag_pop, null);
		
		pupTxt1 = (TextView) contentView.findViewById(R.id.screening_pup1_txt);
		pupTxt2 = (TextView) contentView.findViewById(R.id.screening_pup2_txt);
		
		giftPop = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		giftPop.setBackgroundDrawable(new BitmapDrawable());
		giftPop.setOutsideTouchable(false);
		giftPop.setFocusable(true);//获取焦点  
		
	}
	 
	/**
	 * 提现
	 */
	private void getUpload(){
		String url = Data.api+"/Api/User/withdraw";
		RequestParams params = new RequestParams();
		params.put("company_id", Data.userID);
		params.put("account_name", cardholder.getText().toString());
		params.put("money", money.getText().toString());
		params.put("account", account.getText().toString());
		params.put("p_id", str_paywayid);
		params.put("token", MD5.MD5("YOUR_TOKEN_SECRET"));
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				
				JSONObject object = null;
				try {
					object = new JSONObject(datas);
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
	 * Posts the trimmed bank name, account and cardholder for Data.userID. A "success" flag toasts
	 * and closes the screen; any other flag shows the server's "message" text. Unparseable JSON is
	 * only printed, and HTTP failures reach the handler's default onFailure, so the user sees
	 * nothing in those cases.
	 */
	private void mySetBank(){
		String url = Data.api+"/Api/User/bank";
		RequestParams params = new RequestParams();
		params.put("company_id", Data.userID);
		params.put("bank_name", money.getText().toString().trim());
		params.put("bank_account", account.getText().toString().trim());
		params.put("bank_card_name", cardholder.getText().toString().trim());
		
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Decodes with the platform default charset, which is UTF-8 on Android.
				String datas = new String(responseBody);
				Log.e("yinghangka", datas);
				JSONObject object = null;
				try {
					object = new JSONObject(datas);
					if (object.optString("flag").equals("success")) {
						
						Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						
						Toast.makeText(getApplicationContext(), object.optString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Loads the saved bank details and picks the form mode from them; nothing changes when the
	 * flag is not "success" or the JSON does not parse.
	 */
	private void myGetBank(){
		String url = Data.api+"/Api/User/bankInfo";
		RequestParams params = new RequestParams();
		params.put("company_id", Data.userID);
		
		RequstClient.post(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				
				try {
					JSONObject object = new JSONObject(datas);
					if (object.optString("flag").equals("success")) {
						// "data" is read as a string and parsed again; optString returns a nested
						// object's JSON text, so this works whether data is sent as an object or
						// as an encoded string.
						JSONObject object1 = new JSONObject(object.optString("data"));
						Log.e("object1.optString(bank_name)", object1.optString("bank_name"));
						// A bank_name equal to the prompt text "请输入开户行" is treated as no bank
						// saved, so the form opens in edit mode with the submit button visible.
						if(object1.optString("bank_name").equals("请输入开户行")){
							moneyTxt.setVisibility(View.GONE);
							accountTxt.setVisibility(View.GONE);
							cardholderTxt.setVisibility(View.GONE);
							money.setVisibility(View.VISIBLE);
							account.setVisibility(View.VISIBLE);
							cardholder.setVisibility(View.VISIBLE);
							tijiao.setVisibility(View.VISIBLE);
						}else{
							money.setVisibility(View.GONE);
							account.setVisibility(View.GONE);
							cardholder.setVisibility(View.GONE);
							tijiao.setVisibility(View.GONE);
							moneyTxt.setVisibility(View.VISIBLE);
							accountTxt.setVisibility(View.VISIBLE);
							cardholderTxt.setVisibility(View.VISIBLE);
							moneyTxt.setText(object1.optString("bank_name"));
							accountTxt.setText(object1.optString("bank_account"));
							cardholderTxt.setText(object1.optString("bank_card_name"));
							
							// The EditTexts get the same values as the TextViews so that
							// modifyOnClick reveals pre-filled fields.
							money.setText(object1.optString("bank_name"));
							account.setText(object1.optString("bank_account"));
							cardholder.setText(object1.optString("bank_card_name"));
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Sends no parameters and expects a top-level JSON array; a JSONException partway through
	 * leaves the arrays at full length, with nulls after the element that failed.
	 */
	private void getpayway(){
		String url = Data.api+"/Api/User/withdrawPayType";
		
		RequstClient.post(url, null, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String dataString = new String(responseBody);
				JSONArray array = null ;
				
				try {
					array = new JSONArray(dataString);
					payway = new String[array.length()];
					paywayid = new String[array.length()];
					for(int i=0;i<array.length();i++){
						// Each element is fetched as text and parsed again, so elements that are
						// JSON-encoded strings are read the same as plain objects.
						JSONObject object = new JSONObject(array.optString(i));
						payway[i] = object.optString("name");
						paywayid[i]=object.optString("p_id");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
}
