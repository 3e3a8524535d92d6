/*
 * Prepares shared services when the app process starts. `onCreate` opens the `CityDatabase`,
 * initializes `AppUtils` and the global `ImageLoader`, and passes the `DEBUG` constant, which is
 * false, to `FileLogger`. It also offers static helpers for `ImageLoader` setup and permission
 * checks. Per-process state is held in plain fields: an activity map, a drawable, string
 * properties with getters and setters, and the `appValues` map keyed by fixed strings. None of
 * this state is synchronized, and all of it lasts only as long as the process.
 */
package com.mividor.paybox.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.multidex.MultiDexApplication;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mividor.paybox.api.AppConfig;
import com.mividor.paybox.util2.AppUtils;
import com.mividor.paybox.util2.FileLogger;
import com.mividor.paybox.widget.CityDatabase;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 应用入口
 */
public class ZFTApp extends MultiDexApplication {

	public static final boolean DEBUG = false;
	public static final String TAG_NAME = "ZFTApp";
	/**
	 * Separate from `ActivityCollector.activities`; `setActivities` replaces this reference
	 * instead of copying entries into it.
	 */
	Map<String, Activity> activities = new HashMap<String, Activity>();
	private CityDatabase appHelper;
	private Drawable appDrawable;

	/**
	 * Images are cached on disk with no size limit, in the app's own cache directory under
	 * `AppConfig.imageDirRelative`, with MD5-hashed file names. Queued requests load newest first
	 * (LIFO) on threads of priority 3. The `ImageLoader` calls in `LoadingAct` rely on this init
	 * having run.
	 */
	public static void initImageLoader(Context context) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, AppConfig.imageDirRelative);
		ImageLoaderConfiguration enableConfig = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCache(new UnlimitedDiskCache(cacheDir)).build();
		ImageLoader.getInstance().init(enableConfig);
	}

	/**
	 * On API 23 and later, `Context.checkSelfPermission` is called through reflection, and any
	 * exception leaves the result false. Earlier versions ask `PackageManager.checkPermission` for
	 * this package; only `PERMISSION_GRANTED` yields true.
	 */
	public static boolean hasPermission(Context context, String permission) {
		boolean hasPermission = false;
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			try {
				Method checkSelfPermission = Class.forName("android.content.Context").getMethod("checkSelfPermission", String.class);
				int result = (Integer) checkSelfPermission.invoke(context, permission);
				hasPermission = PackageManager.PERMISSION_GRANTED == result;
			} catch (Exception e) {

			}
		} else {
			hasPermission = PackageManager.PERMISSION_GRANTED == context.getPackageManager().checkPermission(permission, context.getPackageName());
		}
		return hasPermission;
	}
	public static void disableLogs() {
		com.e.a.f.a("ZFTApp")
				.a(com.e.a.e.NONE);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appHelper = new CityDatabase(this);
		// Opened here, before any activity is created, and kept in `appHelper`.
		appHelper.open(); // 打开数据库

		AppUtils.init(this);

		ZFTApp.initImageLoader(getApplicationContext());
		FileLogger.setEnabled2(DEBUG);
		disableLogs();
	}

	public Map<String, Activity> getActivities() {
		return activities;
	}

	public void setAppDrawable(Drawable appDrawable) {
		this.appDrawable = appDrawable;
	}

	/**
	 * Plain properties that stay null until their setters are called.
	 */
	private String channelNo;
	private String betaVersionNo;
	private String mobileNumbers;
	private String userPoints;
	private String quickPayUrl;
	private String quickPayKey;
	private String merchantFlag;
	private String settlementDate;
	private String serialNo;
	private String smsNumber;
	private String updateUrl;
	private String loginButtonImageUrl;
	private String merchantAddress;
	private String welcomeImageUrl;
	private String title;

	public void setChannelNo(String channelNo) {
		this.channelNo = channelNo;
	}

	public void setActivities(Map<String, Activity> activities) {
		this.activities = activities;
	}

	public void setBetaVersionNo(String betaVersionNo) {
		this.betaVersionNo = betaVersionNo;
	}

	public String getChannelNo() {
		return channelNo;
	}

	public void setMobileNumbers(String mobileNumbers) {
		this.mobileNumbers = mobileNumbers;
	}

	public String getBetaVersionNo() {
		return betaVersionNo;
	}

	public void setUserPoints(String userPoints) {
		this.userPoints = userPoints;
	}

	public String getMobileNumbers() {
		return mobileNumbers;
	}

	public void setQuickPayUrl(String quickPayUrl) {
		this.quickPayUrl = quickPayUrl;
	}

	public String getUserPoints() {
		return userPoints;
	}

	public void setQuickPayKey(String quickPayKey) {
		this.quickPayKey = quickPayKey;
	}

	public String getQuickPayUrl() {
		return quickPayUrl;
	}

	public void setMerchantFlag(String merchantFlag) {
		this.merchantFlag = merchantFlag;
	}

	public String getQuickPayKey() {
		return quickPayKey;
	}

	public void setSettlementDate(String settlementDate) {
		this.settlementDate = settlementDate;
	}

	public String getMerchantFlag() {
		return merchantFlag;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public Drawable getAppDrawable() {
		return appDrawable;
	}

	public void setSmsNumber(String smsNumber) {
		this.smsNumber = smsNumber;
	}

	public String getSettlementDate() {
		return settlementDate;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public String getSerialNo() {
		return serialNo;
	}

	public void setLoginButtonImageUrl(String loginButtonImageUrl) {
		this.loginButtonImageUrl = loginButtonImageUrl;
	}

	public String getSmsNumber() {
		return smsNumber;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setWelcomeImageUrl(String welcomeImageUrl) {
		this.welcomeImageUrl = welcomeImageUrl;
	}

	public String getLoginButtonImageUrl() {
		return loginButtonImageUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public String getWelcomeImageUrl() {
		return welcomeImageUrl;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Each `setAppValue` method stores its argument under the fixed key in its name, so a repeated
	 * call replaces the earlier value; null values are accepted by the `HashMap`.
	 */
	private final Map<String, Object> appValues = new HashMap<String, Object>();

	public void setAppValueE3(Object value) { appValues.put("E3", value); }
	public void setAppValueF3(Object value) { appValues.put("F3", value); }
	public void setAppValueG3(Object value) { appValues.put("G3", value); }
	public void setAppValueH(Object value) { appValues.put("H", value); }
	public void setAppValueI2(Object value) { appValues.put("I2", value); }
	public void setAppValueJ(Object value) { appValues.put("J", value); }
	public void setAppValueK(Object value) { appValues.put("K", value); }
	public void setAppValueL(Object value) { appValues.put("L", value); }
}
