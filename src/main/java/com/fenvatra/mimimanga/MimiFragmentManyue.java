/*
 * Hosts three child tabs in a FragmentTabHost and switches them from a RadioGroup. Each radio id
 * maps to the tab index at the same position in rds, and the tabs are added in that same order.
 * The setCurrentTab(0) call made after the tabs are added is what shows the first tab.
 */
package com.fenvatra.mimimanga;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import android.support.v4.app.FragmentTabHost;

public class MimiFragmentManyue extends Fragment implements RadioGroup.OnCheckedChangeListener {

	private FragmentTabHost mTabHost;
	private RadioGroup main_radiogroup;
	/**
	 * Order matters: positions 0, 1 and 2 must match the order in which onCreateView adds the
	 * tabs.
	 */
	private int[] rds = new int[] { R.id.rb_manyue_mine, R.id.rb_manyue_listening, R.id.rb_manyue_square };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mimi_manyue, container, false);
		mTabHost = (FragmentTabHost) rootView.findViewById(R.id.mytab);
		main_radiogroup = (RadioGroup) rootView.findViewById(R.id.main_radiogroup);
		main_radiogroup.setOnCheckedChangeListener(this);
		main_radiogroup.check(rds[0]);

	
		// The child fragment manager is used because the tab contents are fragments nested inside
		// this fragment.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.mycontent);
		mTabHost.addTab(mTabHost.newTabSpec("manyuemian").setIndicator("manyuemian"), MimiManyueMineFragment.class, null );
		mTabHost.addTab(mTabHost.newTabSpec("listening").setIndicator("listening"), MimiManyueListeningFragment.class, null );
		mTabHost.addTab(mTabHost.newTabSpec("square").setIndicator("square"), MimiManyueSquareFragment.class, null );
		mTabHost.setCurrentTab(0);
		return rootView;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		
		// Any id not listed here leaves the current tab unchanged.
		switch(checkedId) {
		
			case R.id.rb_manyue_mine:
				mTabHost.setCurrentTab(0);
				break;
				
			case R.id.rb_manyue_listening:
				mTabHost.setCurrentTab(1);
				break;
				
			case R.id.rb_manyue_square:
				mTabHost.setCurrentTab(2);
				break;
		}
	}
}
