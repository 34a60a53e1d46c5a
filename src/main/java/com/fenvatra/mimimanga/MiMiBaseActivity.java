/*
 * Base for the app's screens. onCreate hands setup to the subclass's initActivity, which must set
 * the content view before setMyTitle is used, because both title methods look up R.id.title in
 * that layout. To shows a toast through aHandler, so it can be called from a background thread.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public abstract class MiMiBaseActivity extends Activity{
	private Handler aHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs right after super.onCreate; the saved state bundle is not passed on.
		initActivity();
	}
	
	public void onBack(View v) {
		finish();
	}
	
	 public void setMyTitle(int id){
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(getResources().getString(id));
	}
	 
	 public void setMyTitle(String text){
			TextView tv = (TextView)findViewById(R.id.title);
			tv.setText(text);
	 }
	 
	 abstract public void initActivity();
	 
	 /**
	  * Posted through aHandler, which is created with the activity, so the toast runs on that
	  * thread whichever thread calls To.
	  */
	 public void To(final String text){
		 aHandler.post(new Runnable() {
		
			@Override
			public void run() {
				Toast.makeText(MiMiBaseActivity.this,text, Toast.LENGTH_SHORT).show();			
			}
		});
	 }
	
}
