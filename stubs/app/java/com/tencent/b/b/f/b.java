// Stand-in for the WeChat SDK's base response (short name com.tencent.b.b.f.b); the SDK is not to be had here.
package com.tencent.b.b.f;

public class b {

	/** Error code: 0 done, -1 error, -2 cancelled by the user. */
	public int a;
}
