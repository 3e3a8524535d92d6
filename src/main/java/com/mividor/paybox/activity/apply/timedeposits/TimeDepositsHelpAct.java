/*
 * Hosts the time deposit help screen, where a radio group switches between a product introduction
 * fragment and a frequently asked questions fragment. Fragments are tracked in a map keyed by
 * their tags. Any that the fragment manager has restored are found by tag and put in the map, so
 * they can be hidden later. A non-empty switchType extra starts on the questions page by checking
 * its radio button, which goes through onCheckedChanged; otherwise the introduction is shown
 * directly. showFragment hides the other mapped fragments and adds or shows the chosen one in a
 * single transaction.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class TimeDepositsHelpAct extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private RadioGroup helpRadioGroup;
	private ProIntroFragment proIntroFragment;
	private FreAskQueFragment freqAskedFragment;
	private Map<String, Fragment> fragments;
	private String switchType;//显示哪个页面的标识，当其有值的时候，表示显示常见问题，否则显示产品介绍
	private String switchChild;

	private void initViews() {
		setTitleString(this, R.string.time_deposits_help_text);
		setBackBtnOnClick(this, this);
		helpRadioGroup = (RadioGroup) findViewById(R.id.deposits_help_rg);
		helpRadioGroup.setOnCheckedChangeListener(this);
		fragments = new HashMap<>();
		FragmentManager fm = getSupportFragmentManager();
		proIntroFragment = (ProIntroFragment) fm.findFragmentByTag("ProduIntroFragment");
		freqAskedFragment = (FreAskQueFragment) fm.findFragmentByTag("FreAskQueFragment");
		if (proIntroFragment != null) {
			fragments.put("ProduIntroFragment", proIntroFragment);
		}
		if (freqAskedFragment != null) {
			fragments.put("FreAskQueFragment", freqAskedFragment);
		}
		switchType = getIntent().getStringExtra("switchType");
		switchChild = getIntent().getStringExtra("switchChild");

		if (!TextUtils.isEmpty(switchType)) {
			if (freqAskedFragment == null) {
				freqAskedFragment = new FreAskQueFragment();
			}
			// Arguments are attached only while the fragment is not yet added, passing switchChild
			// on to the questions fragment.
			if (!TextUtils.isEmpty(switchChild) && !freqAskedFragment.isAdded()) {
				Bundle bundle = new Bundle();
				bundle.putString("switchChild", switchChild);
				freqAskedFragment.setArguments(bundle);
			}
			RadioButton freqAskedFragBtn = (RadioButton) helpRadioGroup.findViewById(R.id.frequ_asked_quest);
			// Checking this button fires onCheckedChanged, which reuses the fragment prepared
			// above and shows it through showFragment.
			freqAskedFragBtn.setChecked(true);
		} else {
			if (proIntroFragment == null) {
				proIntroFragment = new ProIntroFragment();
			}
			showFragment(proIntroFragment, "ProduIntroFragment");
		}
	}

	/**
	 * 显示当前Fragment，隐藏其他的
	 *
	 * @param fragment   当前显示的fragment
	 * @param currentTag 当前fragment的tag
	 */
	private void showFragment(Fragment fragment, String currentTag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		hideOtherFragments(currentTag, ft);
		// A fragment not yet added is registered in the map and added under its tag, so
		// findFragmentByTag can recover it when the activity is recreated.
		if (!fragment.isAdded()) {
			fragments.put(currentTag, fragment);
			ft.add(R.id.deposits_help_content, fragment, currentTag).commit();
		} else {
			ft.show(fragment).commit();
		}
	}

	/**
	 * 隐藏除当前显示之外的所有fragment
	 *
	 * @param currentTag 需要显示的fragment的tag
	 * @param ft         FragmentTransaction
	 */
	private void hideOtherFragments(String currentTag, FragmentTransaction ft) {
		// Only fragments in the map are hidden. Every entry other than currentTag is hidden, even
		// one already hidden.
		for (Map.Entry<String, Fragment> entity : fragments.entrySet()) {
			if (!currentTag.equals(entity.getKey())) {
				ft.hide(entity.getValue());
			}
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.produ_intro:
				if (proIntroFragment == null) {
					proIntroFragment = new ProIntroFragment();
				}
				showFragment(proIntroFragment, "ProduIntroFragment");
				break;
			case R.id.frequ_asked_quest:
				if (freqAskedFragment == null) {
					freqAskedFragment = new FreAskQueFragment();
				}
				showFragment(freqAskedFragment, "FreAskQueFragment");
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_deposits_help);
		initViews();
		ActivityCollector.addStackedActivity(this);
	}
}
