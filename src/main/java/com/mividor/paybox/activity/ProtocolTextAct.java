/*
 * Shows a titled page whose text is fetched from url. onCreate sets the layout, back button and
 * title, then calls loadProtocol. loadProtocol shows the main dialog and sends the request with
 * tradeId. The callback puts the reply, after P2pAgreementAct.stripHtml, into the TextView.
 * Subclasses only supply the three constructor values.
 */
package com.mividor.paybox.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.activity.apply.p2p.P2pAgreementAct;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

/**
 * 协议页面基类
 * <p>
 * Like P2pAgreementAct: the agreement page is fetched from the server and shown as plain text.
 */
public abstract class ProtocolTextAct extends BaseActivity {
	private final int titleRes;
	private final String url;
	private final String tradeId;
	private TextView protocolText;

	/**
	 * Subclasses such as QuickPayProtocolAct call this from their no-argument constructors, so
	 * title, URL and tradeId are fixed per page class.
	 */
	protected ProtocolTextAct(int titleRes, String url, String tradeId) {
		this.titleRes = titleRes;
		this.url = url;
		this.tradeId = tradeId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_protocol_text);
		ActivityCollector.addStackedActivity(this);
		setBackBtnOnClick(this, backClickListener);
		setTitleString(this, titleRes);
		// protocolText has to be found before loadProtocol runs, because the request callback
		// writes the reply into it.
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
		HostHelper.request(this, url, getClass().getSimpleName(), false, new HostHelper.NoOpCallback() {
			@Override
			public void onResult(final String data) {
				protocolText.setText(P2pAgreementAct.stripHtml(data));
			}
		}, buildRequest());
	}

	/**
	 * tradeId is the only parameter sent, for example c_quickPayAgreement for QuickPayProtocolAct.
	 * It goes to HostHelper.request wrapped in a g.
	 */
	private g buildRequest() {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("tradeId", tradeId);
		return new g(request);
	}
}
