/*
 * Checks the phone and password typed on the login screen, posts them to the login endpoint on a
 * worker thread, and hands the JSON reply back to the main thread through a Handler. A "stutas" of
 * 1 saves the returned key, nickname, image and user id together with the phone through Global and
 * closes the screen. A value of -1 or -2 shows a user-not-found or wrong-password toast. Any other
 * status, or a reply that cannot be parsed, shows a network failure toast.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.mimimanga.tool.HttpTools;
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆界面
 * 
 *
 */
public class MiMiActivityLogin extends Activity {

	private EditText et_name,et_password;
	/**
	 * Created on the main thread while the activity is built, so runnables posted to it from the
	 * worker run on the UI thread.
	 */
	private Handler mHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mimi_login);
		init();
	}
	
	private void init(){
		et_name = (EditText)findViewById(R.id.et_name);
		et_password = (EditText)findViewById(R.id.et_password);
	}
	
	
	public void onBack(View v){
		finish();
	}
	
	private void T(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void onLogin(View v){
		final String phone = et_name.getText().toString();
		// Checks run in order: empty phone, phone format via Global.isMobileNO, then empty
		// password; the first failure shows a toast and stops before any network call.
		if(phone.equals("")){
			T("请输入您的手机号");
			return;
		}
		
		if(!Global.isMobileNO(phone)){
			T("请输入合法手机号");
			return;
		}
		
		final String password = et_password.getText().toString();
		if(password.equals("")){
			T("请输入密码");
			return;
		}
		
		final ProgressDialog pdDialog = ProgressDialog.show(this, null, "登录中...");
		// The dialog cannot be dismissed by the user; only the runnables posted back from the
		// worker close it.
		pdDialog.setCancelable(false);
		Thread thread = new Thread(
				new Runnable() {
					
					@Override
					public void run() {
						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						params.add(new BasicNameValuePair("mobile",phone));
						params.add(new BasicNameValuePair("password",password));
						String url = "http://www.wallpaper.example/?c=info&m=member&type=login";
						String result = HttpTools.post(url, params );
						Log.e("tag", "--result received");
						// Any exception here, such as an unparsable response or a missing "stutas"
						// field, falls to the catch below, which closes the dialog and shows the
						// network message.
						try {
							final JSONObject jsonObject = new JSONObject(result);
							final int status = jsonObject.getInt("stutas");
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									pdDialog.cancel();
									
									if(status == 1){
										// Each field defaults to an empty string; if one is
										// missing, that field and any read after it stay empty,
										// but the user is still saved and the screen still closes.
										String key = "",name = "",image = "",user_id = "";
										try {
											key = jsonObject.getString("key");
											name = jsonObject.getString("nikename");
											image = jsonObject.getString("image");
											user_id = jsonObject.getString("user_id");
										} catch (JSONException e) {
									
										}
										Global.saveUserInfo(MiMiActivityLogin.this, key, phone, name,image,user_id);
										T("登陆成功");
										finish();
									}else if(status == -1){
										T("用户名不存在,请注册");
									}else if(status == -2){
										T("密码错误");
									}else{
										T("登陆失败,检查网络");
									}
								}
							});
							
						} catch (Exception e) {
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									pdDialog.cancel();
									T("登陆失败,请检查网络");
								}
							});
						}
					}
				}
		);
		thread.start();
	}
	
	public void onRegister(View v){
		Intent intent = new Intent(this,MiMiActivityRegister.class);
		startActivity(intent);
		// Finishing here means leaving registration does not return to this login screen.
		finish();
	}
}
