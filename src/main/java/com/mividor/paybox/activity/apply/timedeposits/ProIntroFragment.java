/*
 * Static page with no logic. It inflates fragment_time_deposits_intro without attaching it,
 * because the fragment manager adds the returned view to the container.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrenia.ddp.R;

/**
 * 定期理财产品介绍（静态页面）
 */
public class ProIntroFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_time_deposits_intro, container, false);
	}
}
