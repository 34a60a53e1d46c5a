package com.fenvatra.mimimanga;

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
	}

}
