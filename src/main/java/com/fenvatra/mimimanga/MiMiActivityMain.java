/*
 * Hosts four tab fragments in a FragmentTabHost that is switched by a RadioGroup, and keeps the
 * title bar in step with the selected tab. On creation it records the install through Global,
 * starts PlayerService and runs an update check before it builds the tabs. Page and session events
 * go to Umeng's MobclickAgent on resume and pause. The back key must be pressed twice within two
 * seconds to exit.
 */
package com.fenvatra.mimimanga;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatra.mimimanga.lrc.PlayerService;
import com.fenvatra.mimimanga.update.UpdateManager;
import com.fenvatra.mimimanga.util.Global;
import android.support.v4.app.FragmentTabHost;
import com.umeng.analytics.MobclickAgent;

public class MiMiActivityMain extends FragmentActivity implements RadioGroup.OnCheckedChangeListener{
	
	private long mExitTime;
	
	private FragmentTabHost mTabHost;
	private RadioGroup main_radiogroup;
	private TextView tvTitle;
	private Resources res;
	private final String mPageName = "mimimain";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_main);
		initMiMi();
		initActivity();
	}

	/**
	 * Does not call super, so neither view nor fragment state is written to the bundle.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
	
	private void initActivity(){
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// realcontent is the container the tab fragments are placed in; setup must run before any
		// addTab call.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realcontent);
		res = getResources();
		main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		tvTitle = (TextView) findViewById(R.id.title);

		// Tab indices follow insertion order (home 0, manxun 1, mantu 2, manyue 3), and
		// onCheckedChanged relies on that order.
		mTabHost.addTab(mTabHost.newTabSpec("home").setIndicator(getString(R.string.home)),MiMiFragmentHome.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("manxun").setIndicator(getString(R.string.manxun)),MiMiFragmentManxun.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("mantu").setIndicator(getString(R.string.mantu)),MiMiFragmentMantu.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("manyue").setIndicator(getString(R.string.manyue)),MimiFragmentManyue.class, null);
		tvTitle.setText("ManMi动漫壁纸");
		main_radiogroup.setOnCheckedChangeListener(this);
		
	}
	
	private void initMiMi(){
		Global.updateInstall(this);
		startService(new Intent(this, PlayerService.class));
		UpdateManager manager = new UpdateManager(this);
		manager.checkUpdate();
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to the tab index added in initActivity and shows the same string
		// resource as the title; an unknown id does nothing.
		switch (checkedId) {
		case R.id.rb_home:
			mTabHost.setCurrentTab(0);
			tvTitle.setText(res.getString(R.string.home));
			break;
			
		case R.id.rb_manxun:
			mTabHost.setCurrentTab(1);
			tvTitle.setText(res.getString(R.string.manxun));
			break;
			
		case R.id.rb_mantu:
			mTabHost.setCurrentTab(2);
			tvTitle.setText(res.getString(R.string.mantu));
			break;
			
		case R.id.rb_manyue:
			mTabHost.setCurrentTab(3);
			tvTitle.setText(res.getString(R.string.manyue));
			break;


		default:
			break;
		}
	}
	
	public void onPerson(View v){
		Intent intent = new Intent(this,MiMiActivityMine.class);
		startActivity(intent);
	}
	
	public void onSearch(View v){
		Intent intent = new Intent(this,MiMiSearchActivity.class);
		startActivity(intent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// mExitTime starts at 0, so the first press always shows the hint and records the
			// time. A second press within 2000 ms, for example at 1500 ms, reports the process
			// kill to Umeng and finishes. Both branches return false without calling super, so the
			// default back handling never runs.
			if (System.currentTimeMillis() - mExitTime > 2000) {
				Toast.makeText(this, res.getString(R.string.exit_two), Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
				return false;
			} else {
				MobclickAgent.onKillProcess(this);
				finish();
				return false;
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	
}
