/*
 * Static readers for values kept in the singleton session store under fixed keys, each cast to its
 * expected type. An absent key returns null, and an object of the wrong type under a key raises
 * ClassCastException at the cast.
 */
package com.mividor.paybox.bean.cache;

import android.app.Activity;

import com.mividor.paybox.common.AppStatus;
import com.mividor.paybox.bean.AppSession;
import com.mividor.paybox.bean.PaymentDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 会话数据读取类
 * 
 * 对SessionHolder 的简单封装
 * 
 */
@SuppressWarnings("unchecked")
public class SessionAccessor {

	public static AppSession getPubDataInfo() {
		AppSession pubDataInfo = (AppSession) SessionHolder.getInstance().getSession().get("pubDataInfo");
		return pubDataInfo;
	}

	/**
	 * When nothing is cached, asks AppStatus to load the public data. It still returns the value
	 * read before that call, which is null in that case.
	 */
	public static AppSession loadPubDataInfo(Activity activity) {
		AppSession pubDataInfo = (AppSession) SessionHolder.getInstance().getSession().get("pubDataInfo");
		if (pubDataInfo == null) {
			AppStatus.getInstance().loadPubData(activity);
		}
		return pubDataInfo;
	}

	public static PaymentDetail getLogin() {
		PaymentDetail loginInfo = (PaymentDetail) SessionHolder.getInstance().getSession().get("login");
		return loginInfo;
	}

	public static ArrayList<String> getAvailableList()
	{
		ArrayList<String> availableList = (ArrayList<String>)SessionHolder.getInstance().getSession().get("pubAvaiableListInfo");
		return availableList;
	}
	
	public static List<AppSession> getBankList()
	{
		List<AppSession> bankList = (List<AppSession>)SessionHolder.getInstance().getSession().get("pubBankListInfo");
		return bankList;
	}
	
	public static List<AppSession> getDrawBankList()
	{
		List<AppSession> bankList = (List<AppSession>)SessionHolder.getInstance().getSession().get("pubDrawBankListInfo");
		return bankList;
	}
}
