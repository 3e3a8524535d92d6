/*
 * Shows the static real_name_auth_layout screen; it holds no state, loads no data and handles no
 * clicks.
 */
package com.mividor.paybox.activity.personal;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

/**
 * 实名认证
 */
public class RealNameAuthAct extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.real_name_auth_layout);
	}
	
}
