/*
 * Shows a full-screen `ViewPager` of three `GuideFragment` pages, each given its page index as the
 * string argument "position".
 */
package com.mividor.paybox.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.torrenia.ddp.R;

public class GuideActivity extends BaseActivity {
	
	private ViewPager pager;
	private FragmentPagerAdapter pagerAdapter;
	
	/**
	 * Must not exceed the length of `GuideFragment`'s backgrounds array (three), which is indexed
	 * by this position.
	 */
	private int pageCount = 3;
	
	private void initPager(){
		pager = (ViewPager) findViewById(R.id.guide_view_pager);
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				return GuideActivity.this.pageCount;
			}

			@Override
			public Fragment getItem(int position) {
				Fragment fragment = new GuideFragment();
				Bundle args = new Bundle();
				// Passed as a string; `GuideFragment` reads it back with `Integer.parseInt`.
				args.putString("position", position + "");
				fragment.setArguments(args);
				return fragment;
			}
		};
		pager.setAdapter(pagerAdapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initPager();
		setFullScreen(true);
	}
	
}
