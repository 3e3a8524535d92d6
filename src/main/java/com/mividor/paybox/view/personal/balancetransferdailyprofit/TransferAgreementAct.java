/*
 * A protocol screen whose constructor gives ProtocolTextAct a title resource, the URL in
 * AppConfig.dynamicAutoUrl and a fixed key string; it adds nothing else.
 */
package com.mividor.paybox.view.personal.balancetransferdailyprofit;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ProtocolTextAct;
import com.mividor.paybox.api.AppConfig;

/**
 * 余额自动转入活期宝协议
 */
public class TransferAgreementAct extends ProtocolTextAct {

	public TransferAgreementAct() {
		super(R.string.auto_transfer_protocol_title, AppConfig.dynamicAutoUrl, "c_dynamicAutoAgreement");
	}
}
