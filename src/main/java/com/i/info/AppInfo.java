/*
 * Exposes a static lookup of the market channel name by passing the given Context to c.a.
 */
package com.i.info;

import android.content.Context;

import com.g.a.c.c;

/**
 * APP 信息
 */
public class AppInfo {

	/**
	 * 获取市场渠道名
	 */
	public static String getChannel(Context context) {
		return c.a(context);
	}
}
