/*
 * Shows the user's points, rank and a five-image star rating. onCreate binds the views, starts a
 * request for rank data, then draws the stars from the star value Data already holds. The response
 * stores a new starrank in Data.userstar and fills the two text views, but it does not redraw the
 * stars. A progress dialog covers the request, and the screen reports resume and pause to the
 * Umeng analytics library.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.ytds_yiti.R;
import com.example.ytds_yiti.bean.AsyncHandler;
import com.example.ytds_yiti.bean.Data;
import com.example.ytds_yiti.bean.RequstClient;
import com.example.ytds_yiti.dialog.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class StarAboutActivity extends Activity implements OnClickListener{
	private TextView textView_jifen,textView_mingci;
	private ImageView imageView_back,imageView1,imageView2,imageView3,imageView4,imageView5;
	/**
	 * Created lazily; null means no dialog has been built or the last one was dismissed.
	 */
	private CustomProgressDialog progressDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.starabout);
		init();
		// getData only starts the request, and setStar runs right after it, so the stars use the
		// value held before this response.
		getData();
		setStar();
	}
	
	private void init(){
		textView_jifen = (TextView) findViewById(R.id.starabout_jifen);
		textView_mingci = (TextView) findViewById(R.id.starabout_mingci);
		imageView_back = (ImageView) findViewById(R.id.starabout_back);
		imageView_back.setOnClickListener(this);
		imageView1 = (ImageView) findViewById(R.id.starabout_star1);
		imageView2 = (ImageView) findViewById(R.id.starabout_star2);
		imageView3 = (ImageView) findViewById(R.id.starabout_star3);
		imageView4 = (ImageView) findViewById(R.id.starabout_star4);
		imageView5 = (ImageView) findViewById(R.id.starabout_star5);
	}
	
	private void setStar(){
		// Data.userstar is read as "digits.digits", such as "0.7"; a whole number such as "1"
		// reads as "1.0", and an empty value as "0.0".
		String star = Data.starText();
		// starcount is the part before the dot and starban the digits after it. A starban of n
		// sets the first n/2 images to bg_gerenxinxi_1 and, when n is odd, the next image to
		// bg_gerenxinxi_1_3; the rest get bg_gerenxinxi_1_2. For example, "0.5" gives two _1
		// images, a third _1_3 image and two _1_2 images.
		int starcount = Integer.parseInt(star.substring(0, star.indexOf(".")));
		int starban = Integer.parseInt(star.substring(star.indexOf(".")+1, star.length()));
		if(starcount == 0){
			if(starban == 0){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 1){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 2){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 3){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 4){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 5){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 6){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_2);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 7){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1_3);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 8){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_2);
			}else if(starban == 9){
				imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
				imageView5.setImageResource(R.drawable.bg_gerenxinxi_1_3);
			}
		}else if(starcount == 1){
			imageView1.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView2.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView3.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView4.setImageResource(R.drawable.bg_gerenxinxi_1);
			imageView5.setImageResource(R.drawable.bg_gerenxinxi_1);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.starabout_back:
			finish();
			break;

		default:
			break;
		}
	}
	
	private void getData() {
		String url = Data.api + "/Api/User/rank";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		// Posts userId from Data.userID; onStart shows the dialog before the request is sent.
		RequstClient.post(url, pm, new AsyncHandler() {

			@Override
			public void onStart() {
				startProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String datas = new String(responseBody);
				Log.v("jifenchakan ", datas.toString());
				 try {
					 JSONObject object = new JSONObject(datas);
					 // optString returns "" for a missing key, so an absent value shows as empty
					 // text.
					 Data.userstar = object.optString("starrank");
					 textView_jifen.setText(object.optString("jifen"));
					 textView_mingci.setText(object.optString("mingci"));
					 // The dialog closes after a successful parse or a failed request; on a JSON
					 // error it stays shown.
					 stopProgressDialog();
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure the dialog is closed first, then a short toast is shown.
				stopProgressDialog();
				Toast.makeText(getApplicationContext(), "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private void startProgressDialog() {
        // Reuses an existing dialog; the message is set only when the dialog is created.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage("正在加载中...");
        }
        progressDialog.show();
    }

    private void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Setting the field to null makes the next start build a fresh dialog, and a second
            // stop call does nothing.
            progressDialog = null;
        }
    }
    
    @Override
	public void onResume() {
	   super.onResume();
	   // Paired with the onPause call, so the analytics library can track each visit to this
	   // screen.
	   MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	   super.onPause();
	   // Must stay paired with the onResume call.
	   MobclickAgent.onPause(this);
	}
}
