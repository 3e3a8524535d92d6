/*
 * Holds the prepay reply fields as Strings. PrepayXmlParser creates a new instance at each
 * document start and fills a field whenever a matching XML tag carries text. WXPayEntryActivity
 * then copies the fields into the pay request. A field whose tag is absent from the reply stays
 * null.
 */
package com.torrenia.ddp.wxapi;

public class PrepayInfo {

    private String state;
    private String appId;
    private String nonceStr;
    private String sign;
    /**
     * Filled from the package tag; when this is empty the activity sends Sign=WXPay instead.
     */
    private String packageValue;
    private String timestamp;
    private String partnerId;
    private String prepayId;
    /**
     * Filled from the order_id tag; the activity saves it in the session under order_id before
     * sending the request.
     */
    private String orderId;

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
