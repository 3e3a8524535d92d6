/*
 * Maps transaction type codes and status codes to Chinese labels and back, through a stateless
 * singleton. getTypeText and getFilterLabel both turn codes into text, but the filter labels use
 * other names for 11 and 22 ("即时转帐", "支付宝充值") and map "" to "全部". getTypeCode accepts both
 * spellings, so every filter label maps back to its own code.
 */
package com.mividor.paybox.util2;

/**
 * 交易类型
 * 
 */
public class PayTypeConverter {

	public static final String TYPE_MOBILE_RECHARGE="21";//手机充值

	public static final String TYPE_ONE_PAY="22";//一拍付

	public static final String TYPE_CREDIT_REPAY="10";//信用卡还款

	public static final String TYPE_BANK_TRANSFER="11";//银行卡转账

	public static final String TYPE_CAIFUTONG_RECHARGE="23";//财付通充值

	public static final String TYPE_LOTTERY_RECHARGE="24";//彩票充值

	public static final String TYPE_TRAFFIC_RECHARGE="26";//流量充值

    public static final String TYPE_DAILY_PROFIT = "25";//日日盈买入卖出

	private static final PayTypeConverter INSTANCE = new PayTypeConverter();

	public static PayTypeConverter getInstance() {
		return INSTANCE;
	}

	public String getStatusText(String status) {
		String statusText = "";
		// Null or non-numeric status throws NumberFormatException here. Codes other than 0, 1 and
		// 3, such as 2, yield "".
		int statusCode = Integer.parseInt(status);
		if (0 == statusCode) {
			statusText = "未支付";
		} else if (1 == statusCode) {
			statusText = "交易成功";
		} else if (3 == statusCode) {
			statusText = "已撤单";
		}
		return statusText;
	}
	
	/**
	 * 传入交易类型code，返回交易类型名称
	 * @param type
	 * @return
	 */
	public String getTypeText(String type) {
		String typeText = "";
		if(type!=null){
		// Only null is guarded, so non-numeric text still throws. Because the match is numeric,
		// "021" maps the same as "21".
		int typeCode = Integer.parseInt(type);
		if (10 == typeCode) {
			typeText = "信用卡还款";
		} else if (11 == typeCode) {
			typeText = "银行卡转账";
		} else if (21 == typeCode) {
			typeText = "手机充值";
		} else if (22 == typeCode) {
			typeText = "一拍付";
		} else if (23 == typeCode) {
			typeText = "财付通充值";
		} else if (24 == typeCode) {
			typeText = "彩票充值";
		}else if (26 == typeCode) {
			typeText = "流量充值";
		}else if (25 == typeCode) {
            typeText = "日日盈买入卖出";
        }
		}
		return typeText;
	}
	
	public String getTypeCode(String typeText){
		String typeCode = "";
		// An unknown label also yields "", the same code that "全部" gives.
		if("全部".equals(typeText)){
			typeCode="";
		}else if("信用卡还款".equals(typeText)){
			typeCode = "10";
		}else if("银行卡转账".equals(typeText) || "即时转帐".equals(typeText)){
			typeCode = "11";
		}else if("手机充值".equals(typeText)){
			typeCode = "21";
		}else if("一拍付".equals(typeText) || "支付宝充值".equals(typeText)){
			typeCode = "22";
		}else if("财付通充值".equals(typeText)){
			typeCode = "23";
		}else if("彩票充值".equals(typeText)){
			typeCode = "24";
		}else if("流量充值".equals(typeText)){
			typeCode = "26";
		}else if("日日盈买入卖出".equals(typeText)){
            typeCode = "25";
        }
		return typeCode;
	}
	/**
	 * 传入交易类型code，返回交易类型text
	 * @param typeCode
	 * @return
	 */
	public String getFilterLabel(String typeCode) {
		String label = "";
		// Matching is by exact string, unlike getTypeText, so "021" or null yield "".
		if ("".equals(typeCode)) {
			label = "全部";
		} else if ("10".equals(typeCode)) {
			label = "信用卡还款";
		} else if ("11".equals(typeCode)) {
			label = "即时转帐";
		} else if ("21".equals(typeCode)) {
			label = "手机充值";
		} else if ("22".equals(typeCode)) {
			label = "支付宝充值";
		} else if ("23".equals(typeCode)) {
			label = "财付通充值";
		} else if ("24".equals(typeCode)) {
			label = "彩票充值";
		} else if ("26".equals(typeCode)) {
			label = "流量充值";
		} else if ("25".equals(typeCode)) {
		       label = "日日盈买入卖出";
		 }
		return label;
	}
	
	
}
