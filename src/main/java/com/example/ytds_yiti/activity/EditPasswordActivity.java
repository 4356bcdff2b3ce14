/*
 * Changes the user's password. The save button first runs yanzheng, which checks that all three
 * fields are filled and that the new and confirmation entries match. Only then does setData post
 * the old and new passwords through SHA1.SHA1. A progress dialog is shown when the request starts
 * and is dismissed on every outcome, and MobclickAgent is notified on each resume and pause.
 */
package com.example.ytds_yiti.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.apache.http.Header;
import org.json.JSONObject;

//修改密码界面
public class EditPasswordActivity extends Activity implements OnClickListener {
	private EditText editText_old,editText_new,editText_queren;
	private ImageView imageView_back;
	private TextView textView_save;
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.editpassword);
		init();
	}
	private void init(){
		editText_old=(EditText)findViewById(R.id.editpassword_old);
		editText_new=(EditText)findViewById(R.id.editpassword_new);
		editText_queren=(EditText)findViewById(R.id.editpassword_queren);
		imageView_back=(ImageView)findViewById(R.id.editpassword_back);
		textView_save=(TextView)findViewById(R.id.editpassword_save);
		imageView_back.setOnClickListener(this);
		textView_save.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editpassword_back:
			finish();
			break;
		case R.id.editpassword_save:
			if (yanzheng()) {
				setData();
			}
			break;
		default:
			break;
		}
	}
	//验证数据
	private boolean yanzheng(){
		// Stays false unless every check passes; the checks stop at the first failure, in the
		// order old, new, confirm, match, and each shows its own dialog.
		boolean fa = false;
		if (editText_old.getText().toString().equals("")) {
			dialog("请填写原密码");
		}else if (editText_new.getText().toString().equals("")) {
			dialog("请填写新密码");
		}else if (editText_queren.getText().toString().equals("")) {
			dialog("请填写确认密码");
		}else if (!editText_new.getText().toString().equals(editText_queren.getText().toString())) {
			dialog("确认密码要与新密码一致");
		}else{
			fa = true;
		}
		return fa;
	}
	//弹出dialog
		private void dialog(final String data){
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setMessage(data);
			dialog.setTitle("提示");
			dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.create().show();
		}
	//提交密码修改
	private void setData(){
		String url = Data.api+"/Api/User/passmodify";
		RequestParams pm = new RequestParams();
		pm.put("userId", Data.userID);
		// Both passwords are trimmed before hashing, so leading or trailing spaces are not part of
		// what is sent.
		pm.put("oldpassword", SHA1.SHA1(editText_old.getText().toString().trim()));
		pm.put("newpassword", SHA1.SHA1(editText_new.getText().toString().trim()));
		RequstClient.post(url, pm, new AsyncHandler() {
			@Override
			public void onStart() {
				// onStart fires before the request goes out, so the dialog covers the whole wait.
				startProgressDialog();
			}
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String stringbody = new String(arg2);
				try {
					JSONObject mainBody = new JSONObject(stringbody);
					String flag = mainBody.optString("flag");
					if (flag.equals("success")) {
						Toast.makeText(getApplicationContext(), "密码修改成功",Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(getApplicationContext(), "修改失败",Toast.LENGTH_SHORT).show();
					}
					// The dialog is stopped in both flag branches and in the error path below, so
					// a bad response does not leave it on screen.
					stopProgressDialog();
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "修改失败",Toast.LENGTH_SHORT).show();
					stopProgressDialog();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// A network or HTTP failure only closes the dialog; no message is shown.
				stopProgressDialog();
			}
		});
	}
	//修改密码   开启加载等待框
	private void startProgressDialog() {
		// Created lazily because stopProgressDialog discards the instance after dismissing it.
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}
	//修改密码   结束加载等待框
	private void stopProgressDialog(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			// Clearing the field makes a repeated stop call do nothing and forces a fresh dialog
			// on the next start.
			progressDialog = null;
		}
	}
	 public void onResume() {
	        super.onResume();
	        // MobclickAgent is told here when this screen becomes visible, and in onPause when it
	        // stops being so.
	        MobclickAgent.onResume(this);
	    }
	    
	    public void onPause() {
	        super.onPause();
	        MobclickAgent.onPause(this);
	    }
}
