/*
 * Shows the auto-transfer service agreement as plain text. onCreate builds the agreement URL from
 * AppConfig.baseUrl, triggers a user info refresh and calls loadAgreement. loadAgreement shows a
 * progress dialog and requests the page through HostHelper with the form built by buildRequest.
 * The returned HTML is reduced by stripHtml and normalizeNewlines before it is placed in the
 * TextView.
 */
package com.mividor.paybox.activity.apply.p2p;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.c.a.a.g;
import com.torrenia.ddp.R;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.activity.ActivityCollector;
import com.mividor.paybox.activity.BaseActivity;
import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.common.HostHelper;
import com.mividor.paybox.widget.dialog.DialogManager;

import java.util.HashMap;

/**P2p自动转入协议Activity
 * 
 */
public class P2pAgreementAct  extends BaseActivity {
	private TextView titleText;
	private TextView agreementText;
	/**
	 * Passed to HostHelper.request as the request tag.
	 */
	private String tag = "DaydayProfitAutoTransferProtocolAct";
	private String protocolUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daydayprofit_agreement_layout);
		ActivityCollector.addStackedActivity(this);
		setBackBtnOnClick(this, backClickListener);
		protocolUrl = AppConfig.baseUrl + "client/agreement/dynamic.html?";
		titleText = (TextView) findViewById(R.id.head_title);
		titleText.setText("活期宝服务协议");
		agreementText = (TextView) findViewById(R.id.agreement_webview);
		initUserInfo();
		Log.i("协议URL", "protocalURL:" + protocolUrl);
		loadAgreement();
	}
	
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_back:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	private void initUserInfo(){
        AppStatus.getInstance().refreshUserInfo(P2pAgreementAct.this);
	}
	
	private void loadAgreement() {
		DialogManager.getInstance().showMainDialog(this);
		HostHelper.request(this, protocolUrl, tag, false, new HostHelper.NoOpCallback() {
            @Override
            public void onResult(final String data) {
            	// The response is converted to plain text before display, because a TextView would
            	// otherwise show the raw markup.
            	agreementText.setText(stripHtml(data));
            }
        }, buildRequest());
	}
	
	/**
	 * Blank input yields an empty string. Entities of one to ten letters are deleted rather than
	 * replaced, then tags are deleted, then any stray angle brackets; for example, <p>A&amp;B</p>
	 * becomes AB.
	 */
	public static String stripHtml(String content) {
		if (content == null || content.trim().equals(""))
			return "";
		content = content.replaceAll("\\&[a-zA-Z]{1,10};", "").replaceAll(
				"<[^>]*>", "");
		content = content.replaceAll("[<>]", "");
		return normalizeNewlines(content);
	}

	private static String normalizeNewlines(String content) {
		if (content != null){
			// Collapses a run of the same line break, with whitespace between the breaks, into one
			// break, then drops one leading break; for example, a\n  \n\nb becomes a\nb.
			content = content.replaceAll("((\r\n)|\n)[\\s\t ]*(\\1)+", "$1")
					.replaceAll("^((\r\n)|\n)", "");
		}
		return content;
	}

	public g buildRequest() {
        final HashMap<String, String> request = new HashMap<String, String>();
        request.put("tradeId", "c_dynamicAgreement");
        // The single tradeId entry is wrapped in g for HostHelper.request.
        return new g(request);
    }
	
}
