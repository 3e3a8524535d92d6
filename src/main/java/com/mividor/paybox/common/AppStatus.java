/*
 * Process-wide holder for a busy flag and two background loads. loadPubData sends one public-data
 * query at a time, guarded by loadingPubData, and hands each non-null reply to PubDataParser.
 * loadUserInfo reads the login from SessionAccessor, posts a user-info request without a wait
 * dialog, parses a successful reply with UserInfoParser2 and then forwards every outcome to the
 * caller's callback. reset drops the singleton, so the next getInstance starts with both flags
 * false.
 */
package com.mividor.paybox.common;

import android.content.Context;

import com.c.a.a.c;
import com.c.a.a.g;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.bean.PaymentDetail;
import com.mividor.paybox.bean.cache.SessionAccessor;
import com.mividor.paybox.util2.ServiceApi;
import com.mividor.paybox.xml.PubDataParser;
import com.mividor.paybox.xml.UserInfoParser2;

import java.util.HashMap;

/**
 * 应用运行状态（单例）：是否已登录，以及公共数据、登录用户信息的重新加载。
 * 加载结果由各解析器存入会话（"pubDataInfo" 等、"login"）。
 */
public class AppStatus {

	private static AppStatus instance;

	/** 已登录 */
	private boolean busy;

	/** 公共数据请求正在进行 */
	private boolean loadingPubData;

	private AppStatus() {
	}

	/**
	 * Synchronized together with reset, so the null check and the creation cannot interleave with
	 * a reset on another thread.
	 */
	public static synchronized AppStatus getInstance() {
		if (instance == null) {
			instance = new AppStatus();
		}
		return instance;
	}

	/**
	 * 退出登录或清空会话后丢弃当前状态，下次 getInstance 得到新的状态
	 */
	public static synchronized void reset() {
		instance = null;
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * 向服务器请求公共数据（版本、银行列表、费率等），解析后存入会话。已有请求在进行时不重复发送。
	 */
	public void loadPubData(Context context) {
		// The flag is cleared only in the callback's b method; until b runs, later calls return
		// here without sending anything.
		if (loadingPubData) {
			return;
		}
		loadingPubData = true;
		ServiceApi.queryPublicData(context, new c() {
			@Override
			public void a(String content) {
				if (content != null) {
					PubDataParser.getInstance().parsePubData(content);
				}
			}

			@Override
			public void b() {
				loadingPubData = false;
			}
		});
	}

	/**
	 * 重新加载登录用户信息（余额、绑卡、密码状态等），结果存入会话 "login"。未登录时不请求。
	 */
	public void refreshUserInfo(Context context) {
		loadUserInfo(context, new HostHelper.NoOpCallback());
	}

	/**
	 * 重新加载登录用户信息，完成后回调 callback。未登录时不请求也不回调。
	 */
	public void loadUserInfo(Context context, final HostHelper.NoOpCallback callback) {
		PaymentDetail login = SessionAccessor.getLogin();
		if (login == null) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tradeId", "c_userInfo");
		params.put("user_mobile", login.getMerchantName());
		// showDialog is false, and the overridden b below skips the default dismissMainDialog, so
		// this background refresh neither opens nor closes the shared wait dialog.
		HostHelper.request(context, AppConfig.userInfoUrl, "AppStatus", false,
				new HostHelper.NoOpCallback() {
					@Override
					public void onSuccess(String content) {
						UserInfoParser2.getInstance().parse(content);
						callback.onSuccess(content);
					}

					@Override
					public void onResult(String content) {
						callback.onResult(content);
					}

					@Override
					public void onError(Context context, String errCode, String errMsg) {
						callback.onError(context, errCode, errMsg);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						callback.onFailure(error, content);
					}

					@Override
					public void b() {
						// 后台刷新，不关闭页面自己的等待框
					}
				}, new g(params));
	}
}
