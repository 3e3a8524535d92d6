package com.mividor.paybox.bean.cache;

import android.app.Activity;

import com.mividor.paybox.util.PubDataManager;
import com.mividor.paybox.bean.PubDataInfo;
import com.mividor.paybox.bean.LoginInfo;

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

	/**
	 * Returns null when nothing is stored under "pubDataInfo". A value of another type throws
	 * ClassCastException.
	 */
	public static PubDataInfo getPubDataInfo() {
		PubDataInfo pubDataInfo = (PubDataInfo) SessionHolder.getInstance().getSession().get("pubDataInfo");
		return pubDataInfo;
	}

	/**
	 * Returns the value read before loading. When it was absent, loadPubData is started but this
	 * still returns null, so callers must read again afterwards.
	 */
	public static PubDataInfo loadPubDataInfo(Activity activity) {
		PubDataInfo pubDataInfo = (PubDataInfo) SessionHolder.getInstance().getSession().get("pubDataInfo");
		if (pubDataInfo == null) {
			PubDataManager.getInstance().loadPubData(activity);
		}
		return pubDataInfo;
	}

	public static LoginInfo getLogin() {
		LoginInfo loginInfo = (LoginInfo) SessionHolder.getInstance().getSession().get("login");
		return loginInfo;
	}

	/**
	 * The cast is unchecked, so a wrong element type only fails when an element is read. The key
	 * spelling must match the writer's exactly.
	 */
	public static ArrayList<String> getAvailableList()
	{
		ArrayList<String> availableList = (ArrayList<String>)SessionHolder.getInstance().getSession().get("pubAvaiableListInfo");
		return availableList;
	}
	
	public static List<PubDataInfo> getBankList()
	{
		List<PubDataInfo> bankList = (List<PubDataInfo>)SessionHolder.getInstance().getSession().get("pubBankListInfo");
		return bankList;
	}
	
	public static List<PubDataInfo> getDrawBankList()
	{
		List<PubDataInfo> bankList = (List<PubDataInfo>)SessionHolder.getInstance().getSession().get("pubDrawBankListInfo");
		return bankList;
	}
}
