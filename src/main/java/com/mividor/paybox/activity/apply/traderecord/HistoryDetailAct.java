/*
 * Shows the trade history detail screen by loading the history_detail_layout layout when it is
 * created.
 */
package com.mividor.paybox.activity.apply.traderecord;

import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.BaseFragmentActivity;

public class HistoryDetailAct extends BaseFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_detail_layout);
	}
}
