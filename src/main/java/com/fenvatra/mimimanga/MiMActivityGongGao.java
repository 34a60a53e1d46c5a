/*
 * Shows the notice screen by setting the shared list layout and a fixed title during base-class
 * initialization.
 */
package com.fenvatra.mimimanga;

import android.view.View;

/**
 * 公告
 * 
 *
 */
public class MiMActivityGongGao extends MiMiBaseActivity {
	@Override
	public void initActivity() {
		
		setContentView(R.layout.mimi_my_list);
		setMyTitle("公告信息");
		// no notices are loaded: the shared list layout's spinner goes
		findViewById(R.id.pb).setVisibility(View.GONE);
	}

}
