/*
 * Time-deposit agreement page. ProtocolTextAct fetches a page under AppConfig.baseUrl with tradeId
 * c_timeDepositAgreement and shows its text.
 */
package com.mividor.paybox.activity.apply.timedeposits;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ProtocolTextAct;
import com.mividor.paybox.api.AppConfig;

/**
 * 定期理财服务协议
 */
public class TimeDepServiceProtocolActivity extends ProtocolTextAct {

	public TimeDepServiceProtocolActivity() {
		super(R.string.time_deposits_protocol_title, AppConfig.baseUrl + "client/agreement/timeDeposit.html?", "c_timeDepositAgreement");
	}
}
