/*
 * Lets the user pick a date range plus either a price range or a brand as a filter, checks the
 * input, and hands the choice back to the calling activity as result extras. onCreate first sets
 * today's date as the default range. It then binds the views, starts the brand-name request, wires
 * the listeners, and finally builds the popup that switches between price and brand mode. The
 * chosen mode is held only as the text of screeningTxt, which both the confirm check and dataBack
 * compare against the two labels. Dates are kept as eight-digit yyyyMMdd strings so they can be
 * compared as integers.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.Format;
import java.util.Calendar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreeningDialogActivity extends Activity {
	private ImageView cancelImg, enterImg, screeningImg;
	private RelativeLayout screeningLayout;
	private TextView screeningTxt, lowestPriceTxt, highestPriceTxt,
			startDataTxt, endDataTxt;
	private EditText lowestPriceEdit, highestPriceEdit,PinpaiEdit;
	/**
	 * Today's calendar fields from initData; Calendar.MONTH is zero-based, and none of these three
	 * fields changes after a date is picked.
	 */
	private int day, month, year;
	private Format format;
	/**
	 * startdate and enddate hold zero-padded yyyyMMdd text. brand_name stays null until the brand
	 * request in getpinpai succeeds.
	 */
	private String startdate, enddate, startprice, endprice, condition,brand_name[];
	private Boolean shaixuanBoolean = false;
	/**
	 * Popup that offers the price and brand modes; it is shown below screeningLayout.
	 */
	private PopupWindow giftPop;
	private TextView pupTxt1, pupTxt2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screening_dialog);
		// initData must run before initOnClick, because the date labels are built from year, month
		// and day.
		initData();
		init();
		// This only starts the request; brand_name is filled later, in its callback.
		getpinpai();
		initOnClick();
		// giftPop is created last; the layout listener set earlier reads it only when clicked.
		initPupWindow();
	}

	private void init() {
		screeningTxt = (TextView) findViewById(R.id.screening_txt);
		lowestPriceTxt = (TextView) findViewById(R.id.lowest_price_text);
		highestPriceTxt = (TextView) findViewById(R.id.highest_price_text);
		lowestPriceEdit = (EditText) findViewById(R.id.lowest_price_edit);
		PinpaiEdit = (EditText) findViewById(R.id.lowest_pinpai_edit);
		highestPriceEdit = (EditText) findViewById(R.id.highest_price_edit);
		startDataTxt = (TextView) findViewById(R.id.start_data_txt);
		endDataTxt = (TextView) findViewById(R.id.end_data_txt);
		enterImg = (ImageView) findViewById(R.id.enter_img);
		cancelImg = (ImageView) findViewById(R.id.cancel_img);
		screeningImg = (ImageView) findViewById(R.id.imageView2);
		screeningLayout = (RelativeLayout) findViewById(R.id.screening_layout);
	}

	private void initOnClick() {
		// Shows month + 1 because the field is zero-based. The label is not padded, so month index
		// 0 and day 5 show as 1月5日, unlike the padded strings.
		startDataTxt.setText(year + "年" + (month + 1) + "月" + day + "日");
		endDataTxt.setText(year + "年" + (month + 1) + "月" + day + "日");
		enterImg.setOnClickListener(new ImgOnClickListener());
		cancelImg.setOnClickListener(new ImgOnClickListener());
		screeningLayout.setOnClickListener(new PupWindowOnClickListener());
		startDataTxt.setOnClickListener(new DataOnClickListener());
		endDataTxt.setOnClickListener(new DataOnClickListener());
	}

	private void initPupWindow() {
		View pupView = LayoutInflater.from(this).inflate(
				R.layout.screening_popupwindow, null);
		pupTxt1 = (TextView) pupView.findViewById(R.id.screening_sxpup1_txt);
		pupTxt2 = (TextView) pupView.findViewById(R.id.screening_sxpup2_txt);

		pupTxt1.setOnClickListener(new PriceOnClickListener());
		pupTxt2.setOnClickListener(new BrandOnClickListener());

		// 实例化PopupWindow
		// 第二个参数和第三个参数指定了pop的长和宽
		giftPop = new PopupWindow(pupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// 设置pop可以关闭
		giftPop.setBackgroundDrawable(new BitmapDrawable());
		// 设置点击非pop处并不能关闭pop
		giftPop.setOutsideTouchable(false);
		// 设置能否获取焦点
		giftPop.setFocusable(true);
	}

	/**
	 * Sets both startdate and enddate to today, so confirming without picking any date sends a
	 * one-day range. For example, month index 2 and day 7 give "03" and "07".
	 */
	private void initData() {
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		String tempmonth, tempday;
		if (month < 9) {
			tempmonth = "0" + (month + 1);
		} else {
			tempmonth = "" + (month + 1);
		}
		if (day < 10) {
			tempday = "0" + day;
		} else {
			tempday = "" + day;
		}
		startdate = year + tempmonth + tempday;
		enddate = year + tempmonth + tempday;
	}

	private void dataBack() {
		Intent intent = new Intent();
		intent.putExtra("shaixuanBoolean", true);
		intent.putExtra("startdate", startdate);
		intent.putExtra("enddate", enddate);
		// Condition "2" marks a price filter and "1" a brand filter. When screeningTxt shows
		// neither label, only the flag and the two dates are put.
		if (screeningTxt.getText().equals("价格")) {
			intent.putExtra("condition", "2");
			intent.putExtra("startprice", lowestPriceEdit.getText().toString());
			intent.putExtra("endprice", highestPriceEdit.getText().toString());
		} else if (screeningTxt.getText().equals("品牌")) {
			intent.putExtra("condition", "1");
			intent.putExtra("brand_name", PinpaiEdit.getText().toString());
		}

		// The caller reads these extras in onActivityResult.
		setResult(RESULT_OK, intent);
	}

	class DataOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.start_data_txt:
				// The picker opens on the year, month and day fields from initData, not on the
				// last date chosen, because those fields never change. The listener's own
				// parameters shadow them only inside onDateSet.
				DatePickerDialog startdatePicker = new DatePickerDialog(
						ScreeningDialogActivity.this, AlertDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String tempmonth, tempday;
								// monthOfYear is zero-based, so the padding test compares it with 9
								// while the text shows monthOfYear + 1; month 8 gives "09",
								// month 9 gives "10".
								if (monthOfYear < 9) {
									tempmonth = "0" + (monthOfYear + 1);
								} else {
									tempmonth = "" + (monthOfYear + 1);
								}
								if (dayOfMonth < 10) {
									tempday = "0" + dayOfMonth;
								} else {
									tempday = "" + dayOfMonth;
								}
								startDataTxt.setText(year + "年"
										+ (monthOfYear + 1) + "月" + dayOfMonth
										+ "日");
								// For example, year y with month index 0 and day 3 gives y + "01"
								// + "03".
								startdate = year + tempmonth + tempday;
							}
						}, year, month, day);
				startdatePicker.show();
				break;
			case R.id.end_data_txt:
				// Same flow as the start picker, but the result goes to endDataTxt and enddate.
				DatePickerDialog enddatePicker = new DatePickerDialog(
						ScreeningDialogActivity.this, AlertDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								String tempmonth, tempday;
								if (monthOfYear < 9) {
									tempmonth = "0" + (monthOfYear + 1);
								} else {
									tempmonth = "" + (monthOfYear + 1);
								}
								if (dayOfMonth < 10) {
									tempday = "0" + dayOfMonth;
								} else {
									tempday = "" + dayOfMonth;
								}
								endDataTxt.setText(year + "年"
										+ (monthOfYear + 1) + "月" + dayOfMonth
										+ "日");
								enddate = year + tempmonth + tempday;
							}
						}, year, month, day);
				enddatePicker.show();
				break;
			default:
				break;
			}
		}
	}

	class ImgOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel_img:
				finish();
				break;
			case R.id.enter_img:
				// Both strings have eight digits, so numeric order matches date order, and an
				// equal start and end passes. Checks run in order: date range, then price fields,
				// then brand. Only when all pass does dataBack set the result, before finish
				// closes the screen.
				if (Integer.parseInt(startdate) > Integer.parseInt(enddate)) {
					Toast.makeText(getApplicationContext(), "开始时间大于结束时间了",
							Toast.LENGTH_SHORT).show();
				} else if (screeningTxt.getText().equals("价格")) {
					// Both price fields must be non-empty; their values are not compared with each
					// other.
					if (lowestPriceEdit.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请输入最低价格",
								Toast.LENGTH_SHORT).show();
					} else if (highestPriceEdit.getText().toString().equals("")) {
						Toast.makeText(getApplicationContext(), "请输入最高价格",
								Toast.LENGTH_SHORT).show();
					} else {
						if (screeningTxt.getText().equals("品牌") && lowestPriceEdit.getText().equals("")) {
							Toast.makeText(getApplicationContext(), "请输入品牌",
									Toast.LENGTH_SHORT).show();
						} else {
							dataBack();
							finish();
						}
					}
				} else if (screeningTxt.getText().equals("品牌") && PinpaiEdit.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入品牌",
							Toast.LENGTH_SHORT).show();
				} else {
					dataBack();
					finish();
				}
				break;
			}
		}
	}

	class PupWindowOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// 在筛选栏下方弹出选择框
			giftPop.showAsDropDown(screeningLayout);
		}
	}

	class PriceOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Price mode hides the brand field with GONE. It clears the lowest price and removes
			// any click listener on it, so tapping it no longer opens a list. The highest price
			// text is left as it was.
			PinpaiEdit.setVisibility(View.GONE);
			lowestPriceEdit.setVisibility(View.VISIBLE);
			screeningTxt.setText("价格");
			lowestPriceTxt.setText("最低价格");
			lowestPriceEdit.setOnClickListener(null);
			lowestPriceEdit.setText("");
			lowestPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			highestPriceEdit.setVisibility(View.VISIBLE);
			highestPriceEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			highestPriceTxt.setVisibility(View.VISIBLE);
			// 关闭
			giftPop.dismiss();
		}
	}

	class BrandOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Brand mode makes the price views INVISIBLE, so they keep their layout space. Tapping
			// PinpaiEdit then opens the brand list built by pinpai.
			PinpaiEdit.setVisibility(View.VISIBLE);
			highestPriceEdit.setVisibility(View.INVISIBLE);
			highestPriceTxt.setVisibility(View.INVISIBLE);
			lowestPriceEdit.setVisibility(View.INVISIBLE);
			screeningTxt.setText("品牌");
			lowestPriceTxt.setText("品牌选择");
			PinpaiEdit.setText("");
			PinpaiEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			PinpaiEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pinpai();
				}
			});

			// 关闭
			giftPop.dismiss();
		}
	}

	/**
	 * Lists brand_name; the tapped index writes that name into PinpaiEdit, then the dialog is
	 * cancelled.
	 */
	private void pinpai() {
		  new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setTitle("请选择品牌").setItems(brand_name, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
              PinpaiEdit.setText((brand_name[which]));
              dialog.cancel();
          }
      }).create().show();
	}

	private void getpinpai() {
		// Posts company_id from Data.userID and expects a JSON array of objects, each with a
		// brand_name key. The array length sets the size of brand_name, and a missing key gives ""
		// through optString.
		String url = Data.api + "/Api/Biz/selectBrandname";
		RequestParams pm = new RequestParams();
		pm.put("company_id", Data.userID);
		RequstClient.post(url, pm, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datasString = new String(responseBody);
				try {
					JSONArray array = new JSONArray(datasString);
					brand_name = new String[array.length()];
					for (int i = 0; i < array.length(); i++) {
						// Each element is read as a string and then parsed again as an object.
						JSONObject object = new JSONObject(array.optString(i));
						brand_name[i] =object.optString(
								"brand_name");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
