/*
 * Quick-pay agreement page. ProtocolTextAct loads a .do path under AppConfig.baseUrl with tradeId
 * c_quickPayAgreement and shows its text.
 */
package com.mividor.paybox.activity.withdrawal;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ProtocolTextAct;
import com.mividor.paybox.api.AppConfig;

/**
 * 快捷支付服务协议
 */
public class QuickPayProtocolAct extends ProtocolTextAct {

	public QuickPayProtocolAct() {
		super(R.string.quick_pay_protocol_title, AppConfig.baseUrl + "server/agreement/serviceAgreement.do", "c_quickPayAgreement");
	}
}
