// Stand-in for the WeChat SDK's event handler (short name com.tencent.b.b.j.b); the SDK is not to be had here.
package com.tencent.b.b.j;

public interface b {

	/** A request came in. */
	void a(com.tencent.b.b.f.a_2 req);

	/** A response came back. */
	void a(com.tencent.b.b.f.b resp);
}
