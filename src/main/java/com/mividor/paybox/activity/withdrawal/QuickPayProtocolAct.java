package com.mividor.paybox.activity.withdrawal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.activity.apply.p2p.P2pAgreementAct;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * 快捷支付服务协议
 * <p>
 * Like P2pAgreementAct: the agreement page is fetched from the server and shown as plain text.
 */
public class QuickPayProtocolAct extends BaseActivity {
	private static final String TAG = "QuickPayProtocolAct";
	private TextView protocolText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_protocol_text);
		ActivityCollector.addStackedActivity(this);
		setBackBtnOnClick(this, backClickListener);
		setTitleString(this, R.string.quick_pay_protocol_title);
		protocolText = (TextView) findViewById(R.id.protocol_text);
		loadProtocol();
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.head_back) {
				finish();
			}
		}
	};

	private void loadProtocol() {
		DialogManager.getInstance().showMainDialog(this);
		HostHelper.request(this, AppConfig.baseUrl + "server/agreement/serviceAgreement.do", TAG, false, new HostHelper.NoOpCallback() {
			@Override
			public void onResult(final String data) {
				protocolText.setText(P2pAgreementAct.stripHtml(data));
			}
		}, buildRequest());
	}

	private g buildRequest() {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("tradeId", "c_quickPayAgreement");
		return new g(request);
	}
}
