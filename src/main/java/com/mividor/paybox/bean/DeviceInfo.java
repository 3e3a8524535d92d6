/*
 * Collects device and client details in one Serializable object: hardware identifiers, OS and app
 * versions, network and carrier, locale settings, screen data, battery level, push token, channel
 * and SDK version. Every field is a String with a plain getter and setter, so the object is filled
 * step by step and read back unchanged. No field is derived from another, and no setter checks its
 * input.
 */
package com.mividor.paybox.bean;

import java.io.Serializable;

/**
 * 下单时带上的设备信息
 */
public class DeviceInfo implements Serializable {

	/**
	 * The fixed serialVersionUID lets a stream written by one build be read by another while the
	 * fields stay compatible; changing it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceId;
	private String deviceModel;
	private String osVersion;
	private String appVersion;
	private String imei;
	private String mac;
	private String ipAddress;
	private String userAgent;
	/**
	 * screenSize and resolution are separate fields; setting one does not touch the other, so they
	 * may hold differing values.
	 */
	private String screenSize;
	private String network;
	private String carrier;
	/**
	 * language, timezone and locale are kept as independent strings and are never parsed into
	 * java.util.Locale or TimeZone objects, so a malformed value is stored as given.
	 */
	private String language;
	private String timezone;
	private String locale;
	private String brand;
	private String manufacturer;
	private String resolution;
	/**
	 * batteryLevel is text rather than a number, so a caller comparing levels must parse it, for
	 * example "85" to 85, and must handle null when it was never set.
	 */
	private String batteryLevel;
	/**
	 * uploadTime is a string with no format enforced here, and the class never fills it itself, so
	 * it stays null until setUploadTime is called.
	 */
	private String uploadTime;
	private String pushToken;
	private String channel;
	private String sdkVersion;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getUserAgent() {
		return userAgent;
	}

	public void setUserAgent(String userAgent) {
		this.userAgent = userAgent;
	}

	public String getScreenSize() {
		return screenSize;
	}

	public void setScreenSize(String screenSize) {
		this.screenSize = screenSize;
	}

	public String getNetwork() {
		return network;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(String batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getPushToken() {
		return pushToken;
	}

	public void setPushToken(String pushToken) {
		this.pushToken = pushToken;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(String sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
}
