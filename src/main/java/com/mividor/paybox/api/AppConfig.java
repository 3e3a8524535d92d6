/*
 * Holds the app's shared constants: storage and bundle keys, result and error codes, channel names
 * with their numeric codes, and the server endpoint URLs. Each URL field is built during class
 * initialization by appending a path to baseUrl, imgBaseUrl or payBaseUrl, so it keeps whatever
 * host that field held when its initializer ran. switchEnvironment later repoints baseUrl and
 * imgBaseUrl for a recognised code and rebuilds the non-final URL fields it lists. Static
 * initializers run top to bottom, so the base fields and channelName must stay declared above
 * anything built from them.
 */
package com.mividor.paybox.api;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Static strings used throughout the application.
 */
public class AppConfig {

	public static final String guidePay = "guide_pay";
	public static final String guideSettle = "guide_settle";
	public static final String guideTransfer = "guide_transfer";
	public static final String testPwd = "test_pwd";
	public static final String showPwd = "show_pwd";
	public static final String loginPage = "login_page";
	/**
	 * Holds the same string as loginPage, so reading or writing through either key reaches the
	 * same stored entry.
	 */
	public static final String loginPageAlt = "login_page";
	public static final boolean trueFlag = true;
	public static final boolean falseFlag = false;

	public static final String phoneCapturePay = "phone_capture_pay";

	public static final String phoneRecharge = "phone_carge";
	public static final String oneCapturePay = "one_capture_pay";
	/**
	 * 60 * 1000 is evaluated as an int (60000) and then widened to long; secondMillis is the
	 * matching 1000.
	 */
	public static final long minuteMillis = 60 * 1000;
	public static final long secondMillis = 1000;
	public static final String phoneNumKey = "phone_num";
	public static final String captchaKey = "captcha";

	public static final int resultCode1000 = 1000;
	public static final int resultCode1001 = 1001;
	public static final int resultCode1002 = 1002;
	public static final int resultCode1010 = 1010;

	public static final String responseKey = "response";
	public static final String cityNameKey = "cityName";
	public static final String isFirstInKey = "isFirstIn";
	public static final String streetKey = "street";
	public static final String dailyProfitKey = "dailyprofit";
	public static final String autoTransfer = "auto_transfer";
	/**
	 * Comma-separated with no spaces; split on "," it yields nine names, each a key in
	 * channelCodes, and together with secondaryChannels it covers all thirteen keys put into that
	 * map.
	 */
	public static final String primaryChannels = "ssf,ws,pay91,xpzf,tts,jzg,jzg_,ddp,ddp_m";

	public static final String showAll = "show_all";
	public static final String showOneDay = "show_one_day";
	public static final String isStartOpenApp = "is_start_open_app";

	public static final String pubDataInfoKey = "pubDataInfo";
	public static final String pubBankListInfoKey = "pubBankListInfo";
	public static final String pubDrawBankListInfoKey = "pubDrawBankListInfo";
	public static final String pubPhonePriceListInfoKey = "pubPhonePriceListInfo";

	public static final String pubAdListInfoKey = "pubAdListInfo";
	public static final String pubAvailableListInfoKey = "pubAvaiableListInfo";

	public static final String loginKey = "login";
	public static final String signInKey = "signIn";
	public static final String payBankManagerListInfoKey = "payBankManagerListInfo";
	public static final String revenueListInfoKey = "revenueListInfo";
	public static final String payoutListInfoKey = "payoutListInfo";
	public static final String settlementListInfoKey = "settlementListInfo";
	public static final String balanceCheckInfoKey = "banlanceCheckInfo";
	public static final String receiptKey = "receipt";
	public static final String revokeAcquirerKey = "revokeAcquirer";
	public static final String tradeDetailInfoKey = "tradeDetailInfo";

	/**
	 * 32 hex digits, which is 16 bytes once parsed from hex.
	 */
	public static final String ivHex = "31313131313131313131313131313131";

	/**
	 * Each of these is 16 hex digits, so each is 8 bytes once parsed from hex.
	 */
	public static final String zeroBlockHex = "0000000000000000";
	public static final String fullBlockHex = "FFFFFFFFFFFFFFFF";

	/**
	 * Four more names that are also keys of channelCodes, for example jsb maps to "1" and kfb to
	 * "10".
	 */
	public static final String secondaryChannels = "gongfu,jsb,yzf,kfb";

	public static final String mobileRechargeType = "mobile_recharge";
	public static final String buyTerminal = "buy_terminal";
	public static final String yipaifuType = "yipaifu";
	public static final String wechatType = "wechat";

	public static final String preOrderResponse = "pre_order_response";

	public static final String eChkCode = "eChk0001";

	// Codes that switch the server environment
	public static final String envTestPhone = "7777777777";
	/**
	 * switchEnvironment compares its argument against its own literals equal to these three values
	 * rather than reading these fields, so editing a value here alone does not change which input
	 * it matches.
	 */
	public static final String envTestPhoneAlt = "8888888888";
	public static final String envProdPhone = "9999999999";

	public static final String space = " ";
	public static final String zeroStr = "0";
	public static final String oneStr = "1";
	public static final String letterB = "B";
	public static final String twoStr = "2";
	public static final String threeStr = "3";
	public static final String thirtyStr = "30";
	public static final String thirtyOneStr = "31";
	public static final String fiveStr = "5";
	public static final String cancelCode = "cancelss";
	public static final String trueStr = "true";

	// Server URLs
	public static String baseUrl = "https://m.service.example/";
	/**
	 * baseUrl and imgBaseUrl are non-final so switchEnvironment can repoint them, and they start
	 * out equal; the URL fields below copy the host at initialization, so assigning these directly
	 * does not move any URL until switchEnvironment rebuilds them.
	 */
	public static String imgBaseUrl = "https://m.service.example/";
	/**
	 * payBaseUrl is never reassigned in this class, so partnerPayUrl keeps this host in every
	 * environment.
	 */
	public static String payBaseUrl = "https://gateway.service.example/";

	public static final int pageSize = 500;

	public static final int typeOne = 1;
	public static final int typeTwo = 2;
	// 查询余额
	public static final String queryBalanceKey = "query_balance";
	// 实时代付
	public static final String instantTransferKey = "instant_transfer";
	// 信用卡还款处理结果
	public static final String creditCardRepayKey = "credit_card_repay";

	public static final String zeroCode = "0";

	public static final String pubTrafficPriceListInfoKey = "pubTrafficPriceListInfo";

	/**
	 * Relative folder names that end in a slash, so a file name can be appended directly.
	 */
	public static final String welcomeDir = "welcome/";
	public static final String homeBgDir = "homebg/";

	public static final int errCodeNeg99 = -99;
	public static final int errCodeNeg100 = -100;
	public static final int errCodeNeg101 = -101;
	public static final int errCodeNeg103 = -103;
	public static final int errCodeNeg104 = -104;
	public static final String loginExceptionKey = "LOGIN_EXCEPTION";
	public static final int errCodeNeg105 = -105;
	public static final int errCodeNeg106 = -106;
	public static final int errCodeNeg107 = -107;
	public static final int errCodeNeg108 = -108;

	public static final String appKey = "YOUR_APP_KEY";

	public static final String appVersion = "1.2.1";
	public static final String wechatAppId = "YOUR_WECHAT_APP_ID";

	public static final String payboxFileName = "paybox_file_name";
	public static final String imageName = "image_name";
	public static final String guideBox = "guide_box";
	public static final String guideLogin = "guide_login";
	public static final String guideBuy = "guide_buy";
	/**
	 * Not final, but imageDirPath, imageDirRelative, receiptDirPath and wechatDirPath read it once
	 * during class initialization, so a later assignment does not move those directories.
	 */
	public static String channelName = "ddp";
	// Maps channel names to their numeric codes
	public static final Map<String, String> channelCodes = new HashMap<String, String>();

	static {
		// The reference is final but the HashMap itself is mutable and unsynchronized; looking up
		// a name not put here returns null. Example: channelCodes.get(channelName) with the
		// default channelName "ddp" gives "100".
		channelCodes.put("ddp", "100");
		channelCodes.put("ddp_m", "101");
		channelCodes.put("jsb", "1");
		channelCodes.put("ws", "2");
		channelCodes.put("pay91", "3");
		channelCodes.put("gongfu", "4");
		channelCodes.put("ssf", "5");
		channelCodes.put("yzf", "6");
		channelCodes.put("tts", "7");
		channelCodes.put("xpzf", "8");
		channelCodes.put("jzg", "9");
		channelCodes.put("kfb", "10");
		channelCodes.put("jzg_", "11");
	}

	// 快捷支付下单
	public static String quickPayOrderUrl = baseUrl + "client/biz/quickPayInsertOrder.html";
	/**
	 * Built from payBaseUrl, not baseUrl, and like quickPayOrderUrl above it is not rebuilt by
	 * switchEnvironment.
	 */
	public static String partnerPayUrl = payBaseUrl + "center/proxy/partner/v1/pay.jsp";
	/**
	 * Declared final, so this and the other final URLs stay on the initial baseUrl for the life of
	 * the process whatever switchEnvironment is later called with.
	 */
	public static final String weChatAppPayUrl = baseUrl + "client/biz/weChatAppPay.html";
	public static final String queryWechatCodeUrl = baseUrl + "client/biz/queryWechatCode.html";
	public static String icUrl = baseUrl + "client/biz/ic.html";
	public static String uploadUrl = imgBaseUrl + "upload/";
	public static String revenueDetailUrl = baseUrl + "client/query/revenueDetail.html";
	public static String revokeTradeUrl = baseUrl + "client/biz/revokeTrade.html";
	public static String receiptUrl = baseUrl + "client/biz/receipt.html";
	public static String queryBalanceUrl = baseUrl + "client/biz/queryBalance.html";
	/**
	 * bankCheckUrl and bankFourResultUrl are non-final but switchEnvironment does not reassign
	 * them, so they keep the startup host.
	 */
	public static String bankCheckUrl = baseUrl + "client/bankCheck/bankCheckResult.html";
	public static String bankFourResultUrl = baseUrl + "client/bankCheck/bankFourResult.html";
	public static String mobileRechargeUrl = baseUrl + "client/biz/mobileRecharge.html";
	public static final String p2pOperactionUrl = baseUrl + "client/biz/p2pOperaction.html";
	public static final String regularTreasureOperactionUrl = baseUrl + "client/biz/regularTreasureOperaction.html";
	public static final String checkPayPwdUrl = baseUrl + "client/base/checkPayPwd.html";
	public static String verifyIdentityUrl = baseUrl + "client/base/verifyIdentity.html";
	public static String userInfoUrl = baseUrl + "client/base/userInfo.html";
	public static String sendSmsUrl = baseUrl + "client/base/sendSms.html";
	public static String setPayPwdUrl = baseUrl + "client/base/setPayPwd.html";
	public static String quickPaySmsUrl = baseUrl + "client/base/quickPaySms.html";
	public static String openQuickPayUrl = baseUrl + "client/base/openQuickPay.html";
	public static String revenueUrl = baseUrl + "client/query/revenue.html";
	public static String payoutUrl = baseUrl + "client/query/payout.html";
	public static String payoutDetailUrl = baseUrl + "client/query/payoutDetail.html";
	public static String quickPayBankDetailUrl = baseUrl + "client/base/quickPayBankDetail.html";
	public static String quickPayBankManagerUrl = baseUrl + "client/base/quickPayBankManager.html";
	public static String pubDataUrl = baseUrl + "client/query/pubData.html";
	/**
	 * Two literals joined into one query string, tradeId=kindEditorUploadToTemp&dir=image;
	 * switchEnvironment rebuilds it with the same text on the new host.
	 */
	public static String pubDataImageUrl = baseUrl + "client/query/pubData.html?tradeId="
			+ "kindEditorUploadToTemp&dir=image";
	/**
	 * Same path as withdrawPageUrl below, but switchEnvironment reassigns only withdrawPageUrl, so
	 * the two can point at different hosts after a switch.
	 */
	public static String withdrawUrl = baseUrl + "client/withdraw/withdraw.html";
	public static String attachmentInfoUrl = baseUrl + "client/base/attachmentInfo.html";
	public static String regSmsCheckUrl = baseUrl + "client/base/regSmsCheck.html";
	public static String isUserExistUrl = baseUrl + "client/base/isUserExist.html";
	public static String signInUrl = baseUrl + "client/biz/signIn.html";
	public static String modifyPayPwdUrl = baseUrl + "client/base/modifyPayPwd.html";
	// 上传签名图片路径
	public static String uploadSignImgUrl = baseUrl + "client/biz/uploadSignImg.html";
	public static String cardReaderBindMobileUrl = baseUrl + "client/base/cardReaderBindMobile.html";
	// 提现
	public static String withdrawPageUrl = baseUrl + "client/withdraw/withdraw.html";
	public static String addPersonRealInfoUrl = baseUrl + "client/base/addPersonRealInfo.html";
	public static String provinceUrl = baseUrl + "client/query/province.html";
	public static String cityUrl = baseUrl + "client/query/city.html";
	public static String cardBinUrl = baseUrl + "client/query/cardBin.html";
	public static String userAgreeUrl = baseUrl + "client/agree/userAgree.html";
	public static String bindCardUrl = baseUrl + "client/agreement/bindCard.html";
	public static String realNameUrl = baseUrl + "client/agreement/realName.html";
	// 找回密码
	public static String findPwdUrl = baseUrl + "client/base/findPwd.html";
	public static String resetLoginPwdUrl = baseUrl + "client/base/resetLoginPwd.html";
	public static String findPayPwdUrl = baseUrl + "client/base/findPayPwd.html";
	public static String resetPayPwdUrl = baseUrl + "client/base/resetPayPwd.html";

	public static String clientBindMobileUrl = baseUrl + "client/base/clientBindMobile.html";
	public static String modifyLoginPwdUrl = baseUrl + "client/base/modifyLoginPwd.html";
	public static String settlementUrl = baseUrl + "client/query/settlement.html";
	public static String sendVoucherUrl = baseUrl + "client/biz/sendVoucher.html";
	public static String userAccountUrl = baseUrl + "client/agree/userAccount.html";
	public static String equipmentUseUrl = baseUrl + "client/agree/equipmentUse.html";
	public static String payBusinessUrl = baseUrl + "client/agree/payBusiness.html";
	public static String returnAndChangeUrl = baseUrl + "client/agree/returnAndChange.html";

	public static String loginUrl = baseUrl + "client/base/login.html";
	public static String regUrl = baseUrl + "client/base/reg.html";
	public static String quickPayBankUnboundUrl = baseUrl + "client/base/quickPayBankUnbound.html";
	public static String quickPayBankEditUrl = baseUrl + "client/base/quickPayBankEdit.html";
	/**
	 * The channel value is fixed at 1 inside the query string.
	 */
	public static final String dynamicAutoUrl = baseUrl + "client/agreement/dynamicAuto.html?channel=1";
	/**
	 * Ends with an empty channel= parameter, so a caller has to append the channel value to
	 * complete the query.
	 */
	public static final String registeUrl = baseUrl + "client/agreement/registe.html?channel=";
	public static String logoutUrl = baseUrl + "client/base/logout.html";

	public static String packageListInitUrl = baseUrl + "client/biz/packageListInit.html";

	// urls for bracelet
	public static String sztCreateOrderUrl = baseUrl + "client/bracelet/sztCreateOrder.html";
	/**
	 * These bracelet URLs, and the firmware and voice pay URLs further down, are non-final but not
	 * reassigned by switchEnvironment.
	 */
	public static String activationStatesUrl = baseUrl + "client/bracelet/activationStates.html";
	public static String braceletTransNumUrl = baseUrl + "client/bracelet/braceletTransNum.html";
	public static String sztQueryUnfinishedOrderUrl = baseUrl + "client/bracelet/sztQueryUnfinishedOrder.html";
	public static String sztPayOrderUrl = baseUrl + "client/bracelet/sztPayOrder.html";
	public static String sztRechargeRequestUrl = baseUrl + "client/bracelet/sztRechargeRequest.html";
	public static String sztRechargeInitResponseUrl = baseUrl + "client/bracelet/sztRechargeInitResponse.html";
	public static String sztRechargeResultUrl = baseUrl + "client/bracelet/sztRechargeResult.html";
	public static String sztActivateRequestUrl = baseUrl + "client/bracelet/sztActivateRequest.html";
	public static String sztActivateInitResponseUrl = baseUrl + "client/bracelet/sztActivateInitResponse.html";
	public static String sztActivateResponseUrl = baseUrl + "client/bracelet/sztActivateResponse.html";

	public static String bindBraceletUrl = baseUrl + "client/bracelet/bindBracelet.html";
	public static String unbindBraceletUrl = baseUrl + "client/bracelet/unbindBracelet.html";

	// 查询订单充值结果
	public static String sztQueryRechargeResultUrl = baseUrl + "client/bracelet/sztQueryRechargeResult.html";
	// 申请退款
	public static String sztRefundUrl = baseUrl + "client/bracelet/sztRefund.html";

	// 验证固件版本是否需要升级
	public static String verifyFirmwareVersionUrl = baseUrl + "client/firmware/verifyfirmwareVersion.html";
	// 获取固件版本
	public static String firmwareVersionUrl = baseUrl + "client/firmware/firmwareVersion.html";
	public static String voicePayUrl = baseUrl + "client/bracelet/voicePay.html";

	/**
	 * final fixes only the array reference; any caller can still overwrite its ten elements.
	 */
	public static final String[] buyTypes = { "BuyIB", "BuyZFTP", "BuySign", "BuyRI", "BuyBI", "BuyPw", "BuyRL",
			"BuyOQ", "BuyOP", "BuyBS" };

	/**
	 * Evaluated once at class load as the external storage root, then channelName, then img, with
	 * a trailing separator; with channelName "ddp" it reads <root>/ddp/img/.
	 */
	public static final String imageDirPath = Environment.getExternalStorageDirectory() + File.separator + channelName
			+ File.separator + "img" + File.separator;
	/**
	 * The same folder without the storage root or trailing separator, for example ddp/img with the
	 * default channelName.
	 */
	public static final String imageDirRelative = channelName + File.separator + "img";
	/**
	 * Same shape as imageDirPath with receipt_img as the last segment; wechatDirPath below uses
	 * wechat_img instead.
	 */
	public static final String receiptDirPath = Environment.getExternalStorageDirectory() + File.separator + channelName
			+ File.separator + "receipt_img" + File.separator;
	public static final String wechatDirPath = Environment.getExternalStorageDirectory() + File.separator + channelName
			+ File.separator + "wechat_img" + File.separator;

	/**
	 * Switch the server hosts for the given environment code and rebuild the
	 * dependent URLs.
	 */
	public static void switchEnvironment(String string) {
		// A null argument throws NullPointerException here because equals is called on it. A
		// string matching none of the three branches leaves both hosts unchanged, yet every URL
		// below is still rebuilt from the current hosts.
		if (string.equals("7777777777")) {
			imgBaseUrl = "https://test.service.example:1080/";
			baseUrl = "https://test.service.example:1080/";
		} else if (string.equals("8888888888")) {
			imgBaseUrl = "https://mtest.service.example/";
			baseUrl = "https://mtest.service.example/";
		} else if (string.equals("9999999999")) {
			imgBaseUrl = "https://m.service.example/";
			baseUrl = "https://m.service.example/";
		}
		// Only the fields assigned from here on follow the new host; final URLs, URLs built on
		// payBaseUrl and non-final fields not listed here keep the value they got at class
		// initialization, so a new endpoint that must switch needs its own assignment in this
		// method.
		pubDataImageUrl = baseUrl + "client/query/pubData.html?tradeId=" + "kindEditorUploadToTemp&dir=image";
		icUrl = baseUrl + "client/biz/ic.html";
		// uploadUrl is the one field here rebuilt from imgBaseUrl; each branch above sets both
		// hosts to the same value, so it moves in step with the rest.
		uploadUrl = imgBaseUrl + "upload/";
		revenueDetailUrl = baseUrl + "client/query/revenueDetail.html";
		revokeTradeUrl = baseUrl + "client/biz/revokeTrade.html";
		receiptUrl = baseUrl + "client/biz/receipt.html";
		queryBalanceUrl = baseUrl + "client/biz/queryBalance.html";
		mobileRechargeUrl = baseUrl + "client/biz/mobileRecharge.html";
		verifyIdentityUrl = baseUrl + "client/base/verifyIdentity.html";
		userInfoUrl = baseUrl + "client/base/userInfo.html";
		sendSmsUrl = baseUrl + "client/base/sendSms.html";
		setPayPwdUrl = baseUrl + "client/base/setPayPwd.html";
		quickPaySmsUrl = baseUrl + "client/base/quickPaySms.html";
		openQuickPayUrl = baseUrl + "client/base/openQuickPay.html";
		revenueUrl = baseUrl + "client/query/revenue.html";
		payoutUrl = baseUrl + "client/query/payout.html";
		payoutDetailUrl = baseUrl + "client/query/payoutDetail.html";
		quickPayBankDetailUrl = baseUrl + "client/base/quickPayBankDetail.html";
		quickPayBankManagerUrl = baseUrl + "client/base/quickPayBankManager.html";
		pubDataUrl = baseUrl + "client/query/pubData.html";
		regSmsCheckUrl = baseUrl + "client/base/regSmsCheck.html";
		isUserExistUrl = baseUrl + "client/base/isUserExist.html";
		signInUrl = baseUrl + "client/biz/signIn.html";
		modifyPayPwdUrl = baseUrl + "client/base/modifyPayPwd.html";
		cardReaderBindMobileUrl = baseUrl + "client/base/cardReaderBindMobile.html";
		findPwdUrl = baseUrl + "client/base/findPwd.html";
		resetLoginPwdUrl = baseUrl + "client/base/resetLoginPwd.html";
		findPayPwdUrl = baseUrl + "client/base/findPayPwd.html";
		resetPayPwdUrl = baseUrl + "client/base/resetPayPwd.html";

		clientBindMobileUrl = baseUrl + "client/base/clientBindMobile.html";
		modifyLoginPwdUrl = baseUrl + "client/base/modifyLoginPwd.html";
		settlementUrl = baseUrl + "client/query/settlement.html";
		sendVoucherUrl = baseUrl + "client/biz/sendVoucher.html";
		userAccountUrl = baseUrl + "client/agree/userAccount.html";
		equipmentUseUrl = baseUrl + "client/agree/equipmentUse.html";
		payBusinessUrl = baseUrl + "client/agree/payBusiness.html";
		returnAndChangeUrl = baseUrl + "client/agree/returnAndChange.html";
		loginUrl = baseUrl + "client/base/login.html";
		regUrl = baseUrl + "client/base/reg.html";
		quickPayBankUnboundUrl = baseUrl + "client/base/quickPayBankUnbound.html";
		quickPayBankEditUrl = baseUrl + "client/base/quickPayBankEdit.html";
		logoutUrl = baseUrl + "client/base/logout.html";

		withdrawPageUrl = baseUrl + "client/withdraw/withdraw.html";
		addPersonRealInfoUrl = baseUrl + "client/base/addPersonRealInfo.html";
		provinceUrl = baseUrl + "client/query/province.html";
		cityUrl = baseUrl + "client/query/city.html";
		cardBinUrl = baseUrl + "client/query/cardBin.html";
		// packageListInitUrl is the last field rebuilt; the bracelet, firmware and voice pay URLs
		// declared above are not among those reassigned in this method.
		packageListInitUrl = baseUrl + "client/biz/packageListInit.html";

	}

}
