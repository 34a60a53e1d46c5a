/*
 * Shows a two-tab screen whose tabs hold the download fragment and the listened fragment, both
 * placed in the realcontent container. Tab 0 is selected at start. After that, the radio group's
 * checked button picks the tab.
 */
package com.fenvatra.mimimanga;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 我的漫乐音乐
 * */
public class MiMiActivityMineMusic extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	private FragmentTabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity();
	}

	public void initActivity() {
		setContentView(R.layout.mimi_my_music);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before addTab, because the host needs the fragment manager and the
		// container id to attach tab fragments.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);

		setMyTitle("我的漫乐");
		// Tabs are added in a fixed order: index 0 is download and index 1 is listened.
		// onCheckedChanged relies on these indices.
		mTabHost.addTab(
				mTabHost.newTabSpec("download").setIndicator("download"),
				MiMiMyDownloadFragment.class, null);
		mTabHost.addTab(
				mTabHost.newTabSpec("listened").setIndicator("listened"),
				MiMiMyListenedFragment.class, null);

		RadioGroup main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mTabHost.setCurrentTab(0);
		main_radiogroup.setOnCheckedChangeListener(this);
	}

	public void onBack(View v) {
		finish();
	}

	public void setMyTitle(String title) {
		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(title);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each of the two known radio ids maps to its tab index. Any other id leaves the current
		// tab unchanged.
		switch (checkedId) {
		case R.id.rb_download:
			mTabHost.setCurrentTab(0);
			break;
		case R.id.rb_listened:
			mTabHost.setCurrentTab(1);
			break;
		default:
			break;
		}
	}
}
