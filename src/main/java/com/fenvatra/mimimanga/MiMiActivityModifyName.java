/*
 * Lets the user change their nickname. The field starts with the "name" extra, and onOk checks the
 * new text. It then posts the name with the user's key and id on a background thread. mHandler,
 * created with the activity, carries the server's status back to close the progress dialog and
 * react to it.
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
import com.fenvatra.mimimanga.util.Global;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MiMiActivityModifyName extends MiMiBaseActivity{
	private EditText et_name;
	private String name = "";
	private Handler mHandler = new Handler();
	
	@Override
	public void initActivity() {
		setContentView(R.layout.mimi_modify);
		et_name = (EditText) findViewById(R.id.et_nickname);
		name=getIntent().getStringExtra("name");
		et_name.setText(name);
	}
	
	public void onOk(View v){
		name = et_name.getText().toString();
		// An empty name is rejected first, then any name that contains a space.
		if (name.equals("")){
			Toast.makeText(this, "请输入修改昵称", Toast.LENGTH_SHORT).show();
		}else if(name.contains(" ")){
			Toast.makeText(this, "昵称中不能包含空格", Toast.LENGTH_SHORT).show();
		}else{
			// Cannot be dismissed by the user; only the reply or the error path below closes it.
			final ProgressDialog pd=ProgressDialog.show(this, null, null);
			pd.setCancelable(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://www.comics.example/?c=info&m=member&type=revise";
					List<BasicNameValuePair> params  = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("nikename",name));
					params.add(new BasicNameValuePair("key",Global.getUserKey(MiMiActivityModifyName.this)));
					params.add(new BasicNameValuePair("id", Global.getUserId(MiMiActivityModifyName.this)));
					String result = HttpTools.toUploadFile(null,"",url,params);
					Log.e("tag", "--->result = " + result);
					try {
						JSONObject jsonObject = new JSONObject(result);
						 final int status = jsonObject.getInt("stutas");
						mHandler.post(new Runnable() {			
							@Override
							public void run() {
								pd.cancel();
								// Status 1 returns the new name with result code 200 and closes
								// the screen. Status 0 means the name is taken, and any other
								// value gets the network-failure message.
								if (status == 1){
									Intent intent = new Intent(MiMiActivityModifyName.this,MiMiActivityMine.class);
									intent.putExtra("name", name);
									setResult(200, intent);
									finish();
									Toast.makeText(MiMiActivityModifyName.this, "修改昵称成功", Toast.LENGTH_SHORT).show();
								}else if (status == 0){
									Toast.makeText(MiMiActivityModifyName.this, "用户名已存在,请重新输入", Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(MiMiActivityModifyName.this, "修改失败,请检查网络", Toast.LENGTH_SHORT).show();
								}
							}
						});
					} catch (Exception e) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								pd.cancel();
								Toast.makeText(MiMiActivityModifyName.this, "修改失败,请检查网络", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
		}
	}

}
