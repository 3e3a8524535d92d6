/*
 * Starts `ServerPushService`, then opens `LoadingAct` and finishes itself within `onCreate`.
 */
package com.mividor.paybox.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torrenia.ddp.R;
import com.mividor.paybox.service.ServerPushService;

/**
 *服务器通知界面
 */
public class ServerNotiAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_noti);
		Intent intent=new Intent(this,ServerPushService.class);
		
		startService(intent);
		Intent i = new Intent(this, LoadingAct.class);
		startActivity(i);
		finish();
	}

}
