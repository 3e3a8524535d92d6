/*
 * Shows the failure text passed in the "errorMsg" intent extra. The header back button, the home
 * button and the hardware back key all call goHome, which clears ActivityCollector's stack instead
 * of returning to the previous screen.
 */
package com.mividor.paybox.activity.withdrawal;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.widget.GuideButton;

public class AcquirerFailActivity extends BaseActivity {

	private TextView tradeFailText;
	
	private Button backHomeButton;
	
	private GuideButton headBackButton;
	
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			goHome();
		}

	};
	
	/**
	 * 返回首页
	 */
	private void goHome() {
		ActivityCollector.clearStack();
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquirer_fail);
		
		tradeFailText = (TextView) findViewById(R.id.trade_fail);
		Intent intent = getIntent();
		setTitle(this, R.string.acquirer_fail);
		// If the extra is missing, getStringExtra returns null and the text view is left empty.
		tradeFailText.setText(intent.getStringExtra("errorMsg"));
		backHomeButton = (Button) findViewById(R.id.back_home);
		headBackButton = (GuideButton) findViewById(R.id.head_back);
		backHomeButton.setOnClickListener(clickListener);
		headBackButton.setOnClickListener(clickListener);
		
	    ActivityCollector.addStackedActivity(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled, which consumes it; repeats and all
		// other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goHome();
			return true;
		} else {

			return super.onKeyDown(keyCode, event);
		}

	}
	
}
