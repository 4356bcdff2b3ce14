/*
 * Shows the logged-in user's profile page: shop name, real name, phone, district plus address, a
 * five-icon star rating and four verification states. On creation, getarea posts for the district
 * list and fills the static parallel area/areaid arrays, then calls getData. getData posts the
 * user id, fills the views, stores several fields in Data and the "saveUser" preferences, and
 * redraws the stars. onClick routes clicks by view id and reads the status strings that getData
 * set, so those rows only act once that reply has arrived. The edit screen is opened for request
 * 1001, a 1002 reply reloads the profile, and a progress dialog is shown around each request.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @brief 个人中心
 */
public class PersonalMsgActivity extends Activity implements View.OnClickListener {
	// 控件对应布局变量
	private ImageView imageView_back, imageView_shenfen, imageView_yingye,
			imageView_shipin, imageView_bianji, imageView_qiye;
	private TextView textView_tuichu, textView_shopname, textView_realname,
			textView_address, textView_phone;
	private LinearLayout layout_shenfen, layout_yingye, layout_shipin,personalmsg_qiye_layout;
	private RelativeLayout relative_starlook,personalmsg_sharesdk;
	private CustomProgressDialog progressDialog;
	private ImageView imageView1, imageView2, imageView3, imageView4,
			imageView5;
	/**
	 * Static parallel arrays filled by getarea: area[i] is the name of the district whose id is
	 * areaid[i]. Being static, they are shared by every instance of this activity.
	 */
	private static String[] area;
	private static String[] areaid;
	static String YES = "yes";
	static String NO = "no";
	/**
	 * isshenfen, isyingye, isshipin and isqiye start as null and are set only in getData's success
	 * path. qu, dizhi, quid and shenfenid hold values that are later passed to the edit screen.
	 */
	private String isMemory = "", qu = "", dizhi = "", quid = "",
			shenfenid = "", isshenfen, isyingye, isshipin,isqiye;
	/**
	 * Name of the preferences file that both the logout click and getData write to; sp is opened
	 * lazily from it in either place.
	 */
	private String FILE = "saveUser";
	private SharedPreferences sp = null;
	private String str_areaid = null;
	/**
	 * Raw star rank string from the last profile reply, copied into Data.userstar and into the
	 * preferences.
	 */
	private String starrank = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personalmsg);
		// Registers this activity with SysApplication, the same object whose exit() the logout
		// click calls.
		SysApplication.getInstance().addActivity(this);
		init();
	}

	private void init() {
		imageView_back = (ImageView) findViewById(R.id.personalmsg_back);
		imageView_shenfen = (ImageView) findViewById(R.id.personalmsg_shenfen);
		relative_starlook = (RelativeLayout) findViewById(R.id.personalmsg_starlook);
		imageView_bianji = (ImageView) findViewById(R.id.personalmsg_bianji);
		imageView_yingye = (ImageView) findViewById(R.id.personalmsg_yingye);
		imageView_shipin = (ImageView) findViewById(R.id.personalmsg_shipin);
		textView_tuichu = (TextView) findViewById(R.id.personalmsg_tuichu_login);
		layout_shenfen = (LinearLayout) findViewById(R.id.personalmsg_shenfen_layout);
		layout_yingye = (LinearLayout) findViewById(R.id.personalmsg_yingye_layout);
		layout_shipin = (LinearLayout) findViewById(R.id.personalmsg_shipin_layout);
		personalmsg_qiye_layout=(LinearLayout) findViewById(R.id.personalmsg_qiye_layout);
		imageView_qiye=(ImageView) findViewById(R.id.personalmsg_qiye);
		textView_shopname = (TextView) findViewById(R.id.personalmsg_shopname);
		textView_realname = (TextView) findViewById(R.id.personalmsg_realname);
		textView_phone = (TextView) findViewById(R.id.personalmsg_phone);
		textView_address = (TextView) findViewById(R.id.personalmsg_address);
		imageView1 = (ImageView) findViewById(R.id.personalmsg_start1);
		imageView2 = (ImageView) findViewById(R.id.personalmsg_start2);
		imageView3 = (ImageView) findViewById(R.id.personalmsg_start3);
		imageView4 = (ImageView) findViewById(R.id.personalmsg_start4);
		imageView5 = (ImageView) findViewById(R.id.personalmsg_start5);

		// The districts are fetched first; their reply starts getData, which looks the district
		// name up in them.
		getarea();

		imageView_back.setOnClickListener(this);
		layout_shenfen.setOnClickListener(this);
		relative_starlook.setOnClickListener(this);
		imageView_bianji.setOnClickListener(this);
		layout_yingye.setOnClickListener(this);
		layout_shipin.setOnClickListener(this);
		textView_tuichu.setOnClickListener(this);
		personalmsg_qiye_layout.setOnClickListener(this);
		// setStar runs before any reply, so the icons first reflect Data's current value; getData
		// redraws them after its reply.
		setStar();
	}

	/**
	 * @brief 设置星级接口
	 */
	private void setStar() {
		// The part of Data.userstar before the '.' is read as a whole count and the part after it
		// as a tenth. For example "0.7" gives starcount 0 and starban 7; a whole number such as "1"
		// reads as "1.0", and an empty value as "0.0".
		String star = Data.starText();
		int starcount = Integer.parseInt(star.substring(0,
				star.indexOf(".")));
		int starban = Integer.parseInt(star.substring(
				star.indexOf(".") + 1, star.length()));
		// Only starcount 0 and 1 are handled. For 0, starban/2 icons get bg_gerenxinxi_1, an odd
		// starban puts bg_gerenxinxi_1_3 on the next icon, and the rest get bg_gerenxinxi_1_2. For
		// example, starban 7 gives three _1, one _1_3 and one _1_2. Any other starcount leaves the
		// icons unchanged.
		if (starcount == 0) {
			if (starban == 0) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 1) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 2) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 3) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 4) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 5) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 6) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 7) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 8) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			} else if (starban == 9) {
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_3);
			}
		} else if (starcount == 1) {
			imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView5.setImageResource(R.drawable.bg_gerenxinxi_1);
		}
	}

	@Override
	public void onClick(View v) {
		// The status fields stay null until getData succeeds, so clicking a verification row
		// before then throws inside equals. The catch turns that into the "please re-enter" toast
		// instead of a crash.
		try {
			switch (v.getId()) {
			case R.id.personalmsg_back:
				// 5002 is the result code handed back to whichever screen started this one.
				setResult(5002);
				finish();
				break;

			case R.id.personalmsg_bianji:
				Intent intent_bianji = new Intent(PersonalMsgActivity.this,
						EditPersonMsgActivity.class);
				// The edit screen receives the values currently displayed, plus the district name,
				// district id, address and id number kept from the last getData reply.
				intent_bianji.putExtra("shopname", textView_shopname.getText().toString());
				intent_bianji.putExtra("realname", textView_realname.getText().toString());
				intent_bianji.putExtra("phone", textView_phone.getText().toString());
				intent_bianji.putExtra("qu", qu);
				intent_bianji.putExtra("quid", quid);
				intent_bianji.putExtra("dizhi", dizhi);
				intent_bianji.putExtra("shenfenid", shenfenid);
				// 1001 is the request code that onActivityResult checks; when the edit screen
				// answers with 1002, the profile reloads.
				startActivityForResult(intent_bianji, 1001);
				break;
			case R.id.personalmsg_starlook:
				Intent intent_start = new Intent(PersonalMsgActivity.this,
						StarAboutActivity.class);
				startActivity(intent_start);
				break;
			case R.id.personalmsg_qiye_layout:
				// Only company_status "1" opens the company page and finishes this screen. Any
				// other value, including "" when the key is missing, shows a toast.
				if(isqiye.equals("1")){
					Intent qiye_intent=new Intent(PersonalMsgActivity.this,QiyerenzhengActivity.class);
					startActivity(qiye_intent);
					finish();
				}else{
					Toast.makeText(PersonalMsgActivity.this, "还没有企业认证", Toast.LENGTH_SHORT).show();
				}				
				break;
			case R.id.personalmsg_shenfen_layout:
				// All three verification rows use the same scheme. "0" opens the form and finishes
				// this screen, "2" shows an under-review toast, "-1" opens the form but keeps this
				// screen on the back stack, and any other value, such as "1", does nothing.
				if (isshenfen.equals("0")) {
					Intent intent = new Intent(PersonalMsgActivity.this,
							ShenFenActivity.class);
					startActivity(intent);
					finish();
				} else if (isshenfen.equals("2")) {
					Toast.makeText(getApplicationContext(), "正在审核中，请耐心等待。。。",
							Toast.LENGTH_SHORT).show();
				} else if (isshenfen.equals("-1")){
					Intent intent = new Intent(PersonalMsgActivity.this,
							ShenFenActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.personalmsg_yingye_layout:
				if (isyingye.equals("0")) {
					Intent intent_yingye = new Intent(PersonalMsgActivity.this,
							YingYeActivity.class);
					startActivity(intent_yingye);
					finish();
				} else if (isyingye.equals("2")) {
					Toast.makeText(getApplicationContext(), "正在审核中，请耐心等待。。。",
							Toast.LENGTH_SHORT).show();
				} else if (isyingye.equals("-1")){
					Intent intent_yingye = new Intent(PersonalMsgActivity.this,
							YingYeActivity.class);
					startActivity(intent_yingye);
				}
				break;
			case R.id.personalmsg_shipin_layout:
				if (isshipin.equals("0")) {
					Intent intent_shipin = new Intent(PersonalMsgActivity.this,
							ShiPinActivity.class);
					startActivity(intent_shipin);
					finish();
				} else if (isshipin.equals("2")) {
					Toast.makeText(getApplicationContext(), "正在审核中，请耐心等待。。。",
							Toast.LENGTH_SHORT).show();
				} else if (isshipin.equals("-1")){
					Intent intent_shipin = new Intent(PersonalMsgActivity.this,
							ShiPinActivity.class);
					startActivity(intent_shipin);
				}
				break;
			case R.id.personalmsg_tuichu_login:// 退出登录,清空本地数据
				if (sp == null) {
					sp = getSharedPreferences(FILE, MODE_PRIVATE);
				}
				SharedPreferences.Editor edit = sp.edit();
				// Empties every key in saveUser, including the shopname, userstar and isMemory
				// entries that getData wrote. commit writes synchronously, so the cleared data is
				// stored before exit() runs.
				edit.clear().commit();
				SysApplication.getInstance().exit();
				break;
			}
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "加载中，请重新进入", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @brief 获取个人信息接口
	 */
	private void getData() {
		String url = Data.api + "/Api/User/info";
		RequestParams pm = new RequestParams();
		// The user id comes from Data. The reply is one JSON object read with optString, so any
		// missing key becomes "".
		pm.put("userId", Data.userID);

		RequstClient.post(url, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {
					JSONObject json = new JSONObject(datas);
					Log.e("perdatas", datas);
					// The check is on the local Data.userID, not on the response, so any parsable
					// reply is displayed while a user id is set.
					if (!Data.userID.equals("")) {
						shenfenid = json.optString("idnumber");
						textView_shopname.setText(json.optString("shopname"));
						textView_realname.setText(json.optString("realname"));
						textView_phone.setText(json.optString("shopmobile"));
						starrank = json.optString("starrank");
						String areaName = "";
						// Scans every district without breaking, so with duplicate ids the last
						// match wins. With no match, areaName stays "" and quid keeps its previous
						// value, so the edit screen gets the old id with an empty name.
						for (int i = 0; i < areaid.length; i++) {
							if (areaid[i].equals(
									json.optString("shopdistrictid"))) {
								quid = json.optString("shopdistrictid");
								areaName = area[i];
							}
						}
						// The district name and the address are joined with no separator: name "A"
						// and address "B 1" display as "AB 1".
						textView_address
								.setText(areaName + json.optString("shopaddress"));
						qu = areaName;
						dizhi = json.optString("shopaddress");
						isshenfen = json.optString("isshenfen");
						isyingye = json.optString("isyingye");
						isshipin = json.optString("isshipin");
						isqiye=json.optString("company_status");
						// Each flag picks between two drawables, and "1" is the only value that
						// gets the first one; "0", "2", "-1" and a missing key all look the same
						// here.
						if(isqiye.equals("1")){
							imageView_qiye.setImageResource(R.drawable.bt_gerenxinxi_1);
						}else{
							imageView_qiye.setImageResource(R.drawable.bt_gerenxinxi_1_2);
						}
						if (isshenfen.equals("1")) {
							imageView_shenfen
									.setImageResource(R.drawable.bt_gerenxinxi_2);
						} else {
							imageView_shenfen
									.setImageResource(R.drawable.bt_gerenxinxi_2_2);
						}
						if (isyingye.equals("1")) {
							imageView_yingye
									.setImageResource(R.drawable.bt_gerenxinxi_3);
						} else {
							imageView_yingye
									.setImageResource(R.drawable.bt_gerenxinxi_3_2);
						}
						if (isshipin.equals("1")) {
							imageView_shipin
									.setImageResource(R.drawable.icon_gerenxinxi_4);
						} else {
							imageView_shipin
									.setImageResource(R.drawable.gerenziliao_shipin);
						}

						// Data is updated before setStar so the rebuilt icons use the new rank.
						// The same values go to saveUser, with isMemory set to YES.
						Data.shopName = json.optString("shopname");
						Data.userstar = starrank;

						if (sp == null) {
							sp = getSharedPreferences(FILE, MODE_PRIVATE);
						}
						SharedPreferences.Editor edit = sp.edit();
						edit.putString("shopname", json.optString("shopname"));
						edit.putString("userstar", starrank);
						edit.putString("isMemory", YES);
						edit.commit();

						setStar();
					} else {
						Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT)
								.show();
					}
					// The dialog is dismissed here and by a failed request; an exception thrown
					// before this line leaves it showing.
					stopProgressDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed request dismisses the dialog and shows a toast; the profile views keep
				// their previous text.
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getarea() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
		sDateFormat.format(new Date());
		String url = Data.api + "/Api/User/getdistrict";
		RequestParams pm = new RequestParams();
		// The request carries no parameters, and the reply must be a JSON array of objects that
		// each have a name and an id.
		RequstClient.post(url, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String datas = new String(responseBody);
				try {

					JSONArray array = new JSONArray(datas);
					// Both arrays are replaced and sized to the reply, so an empty array leaves
					// them empty and no district is ever matched in getData.
					area = new String[array.length()];
					areaid = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						// Each element is read back as a string and parsed again into its own
						// object; its name and id go to the same index.
						JSONObject item = new JSONObject(array.optString(i));
						area[i] = item.optString("name");
						areaid[i] = item.optString("id");
					}
					// The dialog is dismissed before getData, whose onStart builds and shows a
					// fresh one because stopProgressDialog cleared the field. If parsing throws,
					// getData is never called and the dialog from onStart stays up.
					stopProgressDialog();
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure getData is not started, so the profile stays unfilled and areaid
				// stays null if it was never set.
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1001:
			switch (resultCode) {
			// Only result 1002 on request 1001 reloads. getData reuses the current district
			// arrays, so getarea is not repeated.
			case 1002:
				getData();
				break;
			}
			break;
		}
	}
	

	/**
	 * 开启进度条
	 */
	private void startProgressDialog() {
		 // An existing dialog is reused, so overlapping starts show a single dialog; a new one is
		 // built only after stopProgressDialog clears the field.
		 if (progressDialog == null){
			 progressDialog = CustomProgressDialog.createDialog(this);
			 progressDialog.setMessage("正在加载中...");
		 }
		 progressDialog.show();
	}

	/**
	 * 结束进度条
	 */
	private void stopProgressDialog() {
		 if (progressDialog != null){
			 progressDialog.dismiss();
			 // Clearing the field means the next start builds a new dialog, and a second stop in a
			 // row does nothing.
			 progressDialog = null;
		 }
	}

	public void onResume() {
		super.onResume();
		// Umeng's MobclickAgent session tracking expects onResume and onPause calls in pairs, as
		// done here and below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
