/*
 * Registers an account from a phone number and a password typed twice. onOk checks each field in
 * turn and toasts only the first problem it finds. It then posts the phone number and password on
 * a background thread, and mHandler brings the server's status back to close the dialog. On
 * success it opens the login screen and closes this one.
 */
package com.fenvatra.mimimanga;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvatra.mimimanga.tool.HttpTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MiMiActivityRegister extends MiMiBaseActivity{
	private EditText et_phone,et_password,et_confirm_password;
	private Handler mHandler = new Handler();

	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_rigster);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		et_confirm_password = (EditText)findViewById(R.id.et_confim_password);
	}
	
	/**
	 * A short toast; it must be called on the UI thread, which is why the results below go through
	 * mHandler.
	 */
	private void T(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	
	public void onOk(View v){
		final String phone = et_phone.getText().toString();
		if (phone.equals("")){
			T("请输入您的手机号");
		}else if (phone.length() != 11 || !phone.startsWith("1")){
			T("请输入合法的手机号");
		}else {
			final String password = et_password.getText().toString();
			if (password.equals("")){
				T("请输入密码");
			}else if (password.length() < 6){
				T("密码长度至少6位");
			}else{
				String con_pa = et_confirm_password.getText().toString();
				if (con_pa.equals("")){
					T("请再次输入您的密码");
				}else{
					if (!password.equals(con_pa)){
						T("两次输入密码不一致");
					}else{
						// Cannot be dismissed by the user, so onOk cannot be tapped again until
						// the reply arrives.
						final ProgressDialog pdDialog=ProgressDialog.show(this, null, "注册中...");
						pdDialog.setCancelable(false);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								String url = "http://www.comics.example/?c=info&m=member&type=register";
								List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
								params.add(new BasicNameValuePair("mobile", phone));
								params.add(new BasicNameValuePair("password", password));
								String result = HttpTools.post(url, params);
								Log.e("tag", "===>result = "+result);
								try {
									JSONObject jsonObject = new JSONObject(result);
									 final int status = jsonObject.getInt("stutas");
									 mHandler.post(new Runnable() {
										@Override
										public void run() {
											pdDialog.cancel();
											// Every status other than 1 is reported as an already
											// registered number.
											if (status == 1){
												Intent intent = new Intent(MiMiActivityRegister.this,
														MiMiActivityLogin.class);
												startActivity(intent);
												T("成功注册,请登陆");
												finish();
											}else{
												T("该手机号已注册,请登录");
											}
										}
									});
								} catch (Exception e) {
									 mHandler.post(new Runnable() {				
										@Override
										public void run() {
											pdDialog.cancel();
											T("超时，请检查网络");
										}
									});
								}
							}
						}).start();
					}
				}
			}
		}
	}
}
