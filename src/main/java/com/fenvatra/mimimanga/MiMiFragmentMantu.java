/*
 * Shows four child fragments through a FragmentTabHost and lets a top RadioGroup choose among
 * them. Each choice also checks the matching button in a bottom RadioGroup, so the two groups stay
 * in step. onPageSelected moves the top group's selection to the pager position, and that in turn
 * fires onCheckedChanged.
 */
package com.fenvatra.mimimanga;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import android.support.v4.app.FragmentTabHost;

public class MiMiFragmentMantu extends Fragment implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener
{

	private RadioGroup main_radiogroup,bottom_rg;
	private FragmentTabHost mTabHost;
	/**
	 * The order matches the tab order added in onCreateView, so index i is tab i; onPageSelected
	 * relies on positions 0 to 3 only.
	 */
	private int[] rds = {R.id.rb_mantu_new,R.id.rb_mantu_hot,R.id.rb_mantu_fashion,R.id.rb_mantu_wall};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.mimi_mantu_new, container, false);
		main_radiogroup = (RadioGroup) view.findViewById(R.id.main_radiogroup);
		bottom_rg = (RadioGroup) view.findViewById(R.id.bottom_rg);
		main_radiogroup.setOnCheckedChangeListener(this);
		
		mTabHost = (FragmentTabHost) view.findViewById(R.id.mytab);
		// setup must precede addTab. The child fragment manager keeps the tab fragments owned by
		// this fragment and placed in the mycontent container.
		mTabHost.setup(getActivity(), getChildFragmentManager(), R.id.mycontent);
		mTabHost.addTab(mTabHost.newTabSpec("lastest").setIndicator("lastest"), MiMiMantuFragmentNew.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("hot").setIndicator("hot"), MiMiMantuFragmentHot.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("fashion").setIndicator("fashion"), MiMiMantuFragmentFashion.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("newwall").setIndicator("newwall"), MiMiMantuFragmentWall.class, null);

		
		
		// Sets the start state directly without checking a top button, so onCheckedChanged does
		// not run for the first tab.
		bottom_rg.check(R.id.rb1);
		mTabHost.setCurrentTab(0);
		return view;
		
	}

	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		
		switch (checkedId)
		{
		case R.id.rb_mantu_new:
			mTabHost.setCurrentTab(0);
			bottom_rg.check(R.id.rb1);
			break;
		case R.id.rb_mantu_hot:
			mTabHost.setCurrentTab(1);
			bottom_rg.check(R.id.rb2);
			break;
		case R.id.rb_mantu_fashion:
			mTabHost.setCurrentTab(2);
			bottom_rg.check(R.id.rb3);
			break;
		case R.id.rb_mantu_wall:
			mTabHost.setCurrentTab(3);
			bottom_rg.check(R.id.rb4);
			break;

		default:
			break;
		}
	}

	
	
	@Override
	public void onPageScrollStateChanged(int arg0)
	{
		
	}



	@Override

	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
		
	}



	@Override
	public void onPageSelected(int position)
	{
		// Checking a top button fires onCheckedChanged, which switches the tab and the bottom
		// indicator as well.
		main_radiogroup.check(rds[position]);
	}

	
	
	
}
