/*
 * Shows a merchant's personal center. It posts the user ID to the user-center API, fills the shop
 * name and four check badges from the JSON reply, draws a five-image star row from Data.userstar,
 * and routes taps on each row to other screens, the share panel or an update check. init must run
 * first, because it creates mController and finds every view that the other methods and the
 * response handler write to. The shared state is the static Data fields: api and userID build the
 * request, userstar is written by the response and read by initStar, and shopName is reread when a
 * child screen returns result 5002. Sharing is set up in init and initshare, and onActivityResult
 * hands SSO results back to the share service.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.ShareSdkUtil;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.application.SysApplication;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心
 * 
 */
public class PersonalActivity extends Activity implements View.OnClickListener {
	/**
	 * Created in init. It opens the share panel in onClick and looks up SSO handlers in
	 * onActivityResult, so it must be set before either of those runs.
	 */
	private UMSocialService mController;
	/**
	 * appID and appSecret are passed to both WeChat handlers in initshare.
	 */
	private String appID = "YOUR_WECHAT_APP_ID"; // 你在微信开发平台注册应用的AppID
	private String appSecret = "YOUR_WECHAT_APP_SECRET"; // 微信开发平台应用的AppSecret
	private RelativeLayout rLayout_aboutwe, rLayout_editpassword, rLayout_yijian,
			rLayout_banbenclean, rLayout_xieyi, rLayout_yaoqingma,
			rLayout_mybag, rLayout_onoff, rLayout_personal, personal_share,personal_gonggaolist;
	private LinearLayout layout_msg;
	private TextView textView_shopname;
	/**
	 * The first four views are badges set from the response's check flags; imageView1 to
	 * imageView5 are the star row that initStar draws.
	 */
	private ImageView personal_qiye_img, personal_shenfen_img, personal_yingye_img,
			personal_shipin_img, imageView1, imageView2, imageView3, imageView4,
			imageView5;
	private ShareSdkUtil sdk;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal);
		SysApplication.getInstance().addActivity(this);
		// init must come before the next calls, since the response handler and initStar both write
		// to views that it looks up.
		init();
		getPersonalmsg();
		initshare();
		// The stars are drawn from whatever Data.userstar holds at this moment. Before any
		// response has stored a value it is null, and all five get the empty image.
		initStar();
	}

	@Override
	protected void onStart() {
		// onStart also runs after onCreate and onRestart. So each time the screen comes back into
		// view, the info is requested again and the stars are redrawn.
		super.onStart();
		getPersonalmsg();
		initStar();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		getPersonalmsg();
		initStar();
	}

	/**
	 * Registers QQ, QZone, WeChat and WeChat moments handlers with the share SDK, each with the
	 * same jump URL. The two WeChat handlers share appID and appSecret and differ only by
	 * setToCircle.
	 */
	private void initshare() {
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this,
				"YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.ytds_yiti");
		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		// 设置分享内容跳转url
		qZoneSsoHandler
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.ytds_yiti");
		// 添加QZone平台到分享列表
		qZoneSsoHandler.addToSocialSDK();

		// 添加qq平台到分享列表
		qqSsoHandler.addToSocialSDK();

		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appID,
				appSecret);
		wxHandler.setTitle("易提订水");
		// 分享跳转url
		wxHandler
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.ytds_yiti");
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this,
				appID, appSecret);
		wxCircleHandler.setTitle("易提订水");
		wxCircleHandler
				.setTargetUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.example.ytds_yiti");
		// This flag is the only thing that sets the moments handler apart from wxHandler.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * Maps the star string to the five images: the part before the dot becomes starcount and the
	 * part after it becomes starban. With starcount 0, the first starban/2 images get
	 * bg_gerenxinxi_1, an odd starban gives the next one bg_gerenxinxi_1_3, and the rest get
	 * bg_gerenxinxi_1_2. A starcount of 1 gives all five bg_gerenxinxi_1. A starcount of 2 or
	 * more, or a starban above 9, matches no branch and leaves the images as they were.
	 */
	private void initStar() {
		// Both values stay 0 while Data.userstar is null, which draws all five as
		// bg_gerenxinxi_1_2.
		int starcount = 0, starban = 0;
		// Reads the form "digits.digits"; a whole number such as "1" reads as "1.0", and an empty
		// string, which optString returns when the key is absent, as "0.0".
		if (Data.userstar != null) {
			String star = Data.starText();
			starcount = Integer.parseInt(star.substring(0,
					star.indexOf(".")));
			// Takes every digit after the dot. For example, "0.5" gives starcount 0 and starban 5:
			// two bg_gerenxinxi_1, then one bg_gerenxinxi_1_3, then two bg_gerenxinxi_1_2. "0.75"
			// gives starban 75, which no branch handles.
			starban = Integer.parseInt(star.substring(
					star.indexOf(".") + 1, star.length()));
		}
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
			// The fraction is ignored here, so "1.0" and "1.5" both draw five bg_gerenxinxi_1.
			imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView5.setImageResource(R.drawable.bg_gerenxinxi_1);
		}
	}

	private void init() {
		// Sets the text, image and platform list that the share panel shows when the share row is
		// tapped; Renren and Douban are removed from that list.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		mController.setShareContent("快速下载易提订水APP");
		mController.setShareMedia(new UMImage(PersonalActivity.this,
				R.drawable.icon_small));
		mController.getConfig().removePlatform(SHARE_MEDIA.RENREN,
				SHARE_MEDIA.DOUBAN);
		textView_shopname = (TextView) findViewById(R.id.personal_shopname);
		layout_msg = (LinearLayout) findViewById(R.id.personal_linear_msg);
		rLayout_aboutwe = (RelativeLayout) findViewById(R.id.personal_aboutwe);
		personal_share = (RelativeLayout) findViewById(R.id.personal_share);
		personal_gonggaolist = (RelativeLayout) findViewById(R.id.personal_gonggaolist);
		rLayout_editpassword = (RelativeLayout) findViewById(R.id.personal_editpassword);
		rLayout_yijian = (RelativeLayout) findViewById(R.id.personal_yijian);
		rLayout_banbenclean = (RelativeLayout) findViewById(R.id.personal_banbenclean);
		rLayout_xieyi = (RelativeLayout) findViewById(R.id.personal_xieyi);
		rLayout_yaoqingma = (RelativeLayout) findViewById(R.id.personal_yaoqingma);
		rLayout_mybag = (RelativeLayout) findViewById(R.id.personal_mybag_layout);
		rLayout_onoff = (RelativeLayout) findViewById(R.id.personal_onoff_layout);
		rLayout_personal = (RelativeLayout) findViewById(R.id.personal_personal_layout);
		personal_qiye_img = (ImageView) findViewById(R.id.personal_qiye_img);
		personal_shenfen_img = (ImageView) findViewById(R.id.personal_shenfen_img);
		personal_yingye_img = (ImageView) findViewById(R.id.personal_yingye_img);
		personal_shipin_img = (ImageView) findViewById(R.id.personal_shipin_img);
		// Every row shares this activity as its listener, and onClick tells them apart by view id.
		layout_msg.setOnClickListener(this);
		rLayout_aboutwe.setOnClickListener(this);
		rLayout_editpassword.setOnClickListener(this);
		rLayout_yijian.setOnClickListener(this);
		rLayout_banbenclean.setOnClickListener(this);
		rLayout_xieyi.setOnClickListener(this);
		rLayout_yaoqingma.setOnClickListener(this);
		rLayout_mybag.setOnClickListener(this);
		rLayout_onoff.setOnClickListener(this);
		rLayout_personal.setOnClickListener(this);
		personal_share.setOnClickListener(this);
		personal_gonggaolist.setOnClickListener(this);
		// The star views are looked up here as well, which is why initStar must not run before
		// init.
		imageView1 = (ImageView) findViewById(R.id.personal_start1);
		imageView2 = (ImageView) findViewById(R.id.personal_start2);
		imageView3 = (ImageView) findViewById(R.id.personal_start3);
		imageView4 = (ImageView) findViewById(R.id.personal_start4);
		imageView5 = (ImageView) findViewById(R.id.personal_start5);
	}

	@Override
	public void onClick(View v) {
		// Most rows open another screen. The share row opens the panel configured in init, and the
		// version row runs an update check; any other id does nothing.
		switch (v.getId()) {
		case R.id.personal_personal_layout:
			Intent intent_personal = new Intent(PersonalActivity.this,
					PersonalMsgActivity.class);
			// Uses request code 5001, as the open/close screen below does. onActivityResult
			// updates the shop name only when this code comes back with result 5002.
			startActivityForResult(intent_personal, 5001);

			break;
		case R.id.personal_mybag_layout:
			Intent intent_mybag = new Intent(PersonalActivity.this,
					MybagActivity.class);
			startActivity(intent_mybag);
			break;
		case R.id.personal_onoff_layout:// 点击跳转到更改营业状态界面
			Intent intent_onoff = new Intent(PersonalActivity.this,
					OnoffActivity.class);
			startActivityForResult(intent_onoff, 5001);
			break;
		case R.id.personal_aboutwe:// 点击跳转到关于我们界面
			Intent intent_aboutwe = new Intent(PersonalActivity.this,
					AboutWeActivity.class);
			startActivity(intent_aboutwe);
			break;
		case R.id.personal_gonggaolist:// 点击跳转到公告列表界面
			Intent intent_gonggao = new Intent(PersonalActivity.this,
					GongGaoListActivity.class);
			startActivity(intent_gonggao);
			break;
		case R.id.personal_editpassword:// 点击跳转到修改密码界面
			Intent intent_editpassword = new Intent(PersonalActivity.this,
					EditPasswordActivity.class);
			startActivity(intent_editpassword);
			break;
		case R.id.personal_share:// 点击分享
			mController.openShare(PersonalActivity.this, false);
			break;
		case R.id.personal_yijian:// 点击跳转到爱心反馈界面
			Intent intent_yijian = new Intent(PersonalActivity.this,
					FeedbackActivity.class);
			startActivity(intent_yijian);
			break;
		case R.id.personal_banbenclean:// 点击检测新版本
			// Auto popup is turned off so that the listener below decides what to show, and checks
			// are allowed without WiFi. The listener is set before update so it receives this
			// check's result.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {
					// Status 0 shows the SDK's update dialog and statuses 1 to 3 each show a
					// toast; any other value shows nothing.
					switch (updateStatus) {
					case 0: // has update
						UmengUpdateAgent.showUpdateDialog(PersonalActivity.this,
								updateInfo);
						break;
					case 1: // has no update
						Toast.makeText(PersonalActivity.this, "没有更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 2: // none wifi
						Toast.makeText(PersonalActivity.this, "没有wifi连接， 只在wifi下更新",
								Toast.LENGTH_SHORT).show();
						break;
					case 3: // time out
						Toast.makeText(PersonalActivity.this, "超时",
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
			});
			UmengUpdateAgent.update(PersonalActivity.this);
			break;
		case R.id.personal_xieyi:// 点击跳转到易提商家服务协议界面
			Intent intent_xieyi = new Intent(PersonalActivity.this,
					XieYiActivity.class);
			startActivity(intent_xieyi);
			break;
		case R.id.personal_yaoqingma:// 点击跳转到邀请码界面
			Intent intent_yaoqingma = new Intent(PersonalActivity.this,
					YaoQingActivity.class);
			startActivity(intent_yaoqingma);
			break;
		default:
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the SSO handler registered for this request code, which completes a
		// share login. When no handler matches the code, this step is skipped.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		// Both the profile screen and the open/close screen start with 5001. Only a 5002 result
		// makes the label reread Data.shopName, which holds whatever the child screen left there.
		if (requestCode == 5001) {
			if (resultCode == 5002) {
				textView_shopname.setText(Data.shopName);
			}
		}
	}

	public void onResume() {
		super.onResume();
		// Umeng analytics pairs this call with the one in onPause to track each session on this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取商户信息
	 */
	private void getPersonalmsg() {
		// Posts company_id from Data.userID. The handler below sets the shop name, stores the star
		// string in Data.userstar and sets each badge.
		String url = Data.api + "/Api/User/usercenter";
		RequestParams pm = new RequestParams();
		pm.put("company_id", Data.userID);
		// Only success is handled, so after a failed request the views keep their previous
		// content. The handler does not call initStar, so a new star value shows only on the next
		// initStar call, for example on the next onStart.
		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The byte array is decoded with the platform's default charset.
				String datas = new String(responseBody);
				try {
					// Only this constructor can throw here, because optString returns "" for a
					// missing key instead of throwing. A body that is not a JSON object therefore
					// leaves every view and Data.userstar unchanged.
					JSONObject object = new JSONObject(datas);
					textView_shopname.setText(object
							.optString("company_title"));
					Data.userstar = object.optString("compa_star");
					Log.v("xingxing", object.optString("compa_star").toString());
					// Each flag must be exactly the string "1" to get the first image. A missing
					// key reads as "" and, like "0" or any other value, gets the second image.
					if (object.optString("company_status").equals("1")) {
						personal_qiye_img
								.setImageResource(R.drawable.bt_gerenxinxi_1);
					} else {
						personal_qiye_img
								.setImageResource(R.drawable.bt_gerenxinxi_1_2);
					}
					if (object.optString("company_idimg_check").equals("1")) {
						personal_shenfen_img
								.setImageResource(R.drawable.bt_gerenxinxi_2);
					} else {
						personal_shenfen_img
								.setImageResource(R.drawable.bt_gerenxinxi_2_2);
					}
					if (object.optString("company_bizlicimg_check").equals("1")) {
						personal_yingye_img
								.setImageResource(R.drawable.bt_gerenxinxi_3);
					} else {
						personal_yingye_img
								.setImageResource(R.drawable.bt_gerenxinxi_3_2);
					}
					if (object.optString("company_foodlicimg_check").equals(
							"1")) {
						personal_shipin_img
								.setImageResource(R.drawable.icon_gerenxinxi_4);
					} else {
						personal_shipin_img
								.setImageResource(R.drawable.gerenziliao_shipin);
					}
				} catch (JSONException e) {
					// A parse failure is only logged; the screen keeps whatever it showed before.
					Log.e("zzzzzzzzzzzzzz", "shime?");
					e.printStackTrace();
				}
			}
		});
	}
}
