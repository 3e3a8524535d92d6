/*
 * Requests an SMS verification code and reports the result with toasts. sendSmsCode stores the
 * context and tag in static fields and packs mobile, trade id and code type into a g. It then
 * calls postSmsRequest, which reads and clears the static context before posting through a_2.a, so
 * the two calls must run in that order.
 */
package com.mividor.paybox.activity.login;

import android.content.Context;

import com.c.a.a.c;
import com.c.a.a.g;
import com.c.a.a.a.a_2;
import com.torrenia.ddp.R;
import com.mividor.paybox.bean.ToastUtils;
import com.mividor.paybox.xml.TradeResultParser;

import java.util.HashMap;
import java.util.Map;

public class SmsCodeSender {

	private static Context context;

	private static String tag;

	public static void sendSmsCode(Context activity, String toPerson, String tradeID, String smsCodeType, String httpBusyTag) {
		context = activity;
		tag = httpBusyTag;

		String mobile = toPerson;

		Map<String, String> valuePairs = new HashMap<String, String>();
		valuePairs.put("mobile", mobile);
		valuePairs.put("tradeId", tradeID);
		valuePairs.put("sms_code_type", smsCodeType);
        g params = new g(valuePairs);
		postSmsRequest(params);
	}

	private static void postSmsRequest(g params) {
		final Context context = SmsCodeSender.context;
		// The callback keeps the local copy, so clearing the static field drops its hold on the
		// Activity once the request is posted.
		SmsCodeSender.context = null;
		a_2.a(context, tag, params, new c() {

			@Override
			public void a(String content) {
				if (content != null) {
					Map<String, String> map = TradeResultParser.getInstance()
							.parse(content);
					// A response that parses to nothing shows the generic data error; otherwise
					// the succeed key chooses between the confirmation toast and errMsg.
					if (map.isEmpty()) {
						ToastUtils.showToast(context,context.getResources()
								.getString(R.string.exception_data));
						return;
					}
					if (map.get("succeed")
							.toString()
							.equals("true")) {
					    ToastUtils.showToast(context,"短信验证码已发送至你手机！");
					}else{
						 ToastUtils.showToast(context,map.get("errMsg")
								 .toString());
					}
				}
			}

			@Override
			public void a(Throwable error, String content) {
				a(context,error,content);
			}



			@Override
			public void b() {
				a_2.a(context, true);
			}
			
		});
	}


}
