// Stand-in for the WeChat SDK's API handle (short name com.tencent.b.b.j.a_2); the SDK is not to be had here.
package com.tencent.b.b.j;

import android.content.Intent;

public interface a_2 {

	/** Registers the app id. */
	boolean a(String appId);

	/** Hands an intent to the API; results are given to handler. */
	boolean a(Intent intent, b handler);

	/** Sends a request. */
	boolean a(com.tencent.b.b.f.a_2 req);
}
