/*
 * Registration agreement page. Its URL is AppConfig.registeUrl followed by the entry of
 * AppConfig.channelCodes for AppConfig.channelName, read when the activity is constructed.
 */
package com.mividor.paybox.activity.login;

import com.torrenia.ddp.R;
import com.mividor.paybox.activity.ProtocolTextAct;
import com.mividor.paybox.api.AppConfig;

/**
 * 用户注册服务协议
 */
public class NewPayRegisterProtocolAct extends ProtocolTextAct {

	public NewPayRegisterProtocolAct() {
		super(R.string.register_protocol_title, AppConfig.registeUrl + AppConfig.channelCodes.get(AppConfig.channelName), "c_registeAgreement");
	}
}
