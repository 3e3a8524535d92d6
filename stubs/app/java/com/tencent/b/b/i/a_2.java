// Stand-in for the WeChat SDK's pay request (short name com.tencent.b.b.i.a_2); the SDK is not to be had here.
package com.tencent.b.b.i;

public class a_2 extends com.tencent.b.b.f.a_2 {

	/** App id. */
	public String c;
	/** Partner (merchant) id. */
	public String d;
	/** Prepay id. */
	public String e;
	/** Nonce. */
	public String f;
	/** Time stamp. */
	public String g;
	/** Package value. */
	public String h;
	/** Sign. */
	public String i;
	/** Extra data. */
	public String j;
}
