/*
 * A menu screen with an ad area and three entries, each of which starts a different activity
 * through the shared onClick. The inflated view is built once and cached in rootView. As a result,
 * ad setup and the listeners run only on the first onCreateView, and later calls reuse the same
 * view.
 */
package com.fenvatra.mimimanga;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class MimiManyueMineFragment extends MiMiAdFragment implements View.OnClickListener{
	private Activity mActivity;
	private View rootView;

	@Override
	void loadFinish() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			mActivity = getActivity();
			rootView = inflater.inflate(R.layout.mimi_manyue_mine, container, false);
			// Ad setup runs with the "wallpaper" argument before the click listeners are attached.
			initAd(mActivity, rootView, "wallpaper");
			init(rootView);
			
		}
		
		// Detaches a reused view from any earlier parent, because Android refuses to add a view
		// that already has one.
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	private void init(View root){
		RelativeLayout rl_local = (RelativeLayout) root.findViewById(R.id.rl_local);
		RelativeLayout rl_dongman = (RelativeLayout) root.findViewById(R.id.rl_dongman);
		RelativeLayout rl_randomlisten = (RelativeLayout) root.findViewById(R.id.rl_randomlisten);
		
		rl_local.setOnClickListener(this);
		rl_dongman.setOnClickListener(this);
		rl_randomlisten.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, since all three rows share this listener.
		switch(v.getId()) {
			case R.id.rl_local:
				startActivity(new Intent(mActivity,MiMiManyueLocalActivity.class));
				break;
			case R.id.rl_dongman:
				startActivity(new Intent(mActivity,MiMiActivityMineMusic.class));
				break;
			case R.id.rl_randomlisten:
				startActivity(new Intent(mActivity,MiMiManyueRandomListenActivity.class));
				break;
		}
	}
}
