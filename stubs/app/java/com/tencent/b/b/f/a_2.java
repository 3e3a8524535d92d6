// Stand-in for the WeChat SDK's base request (short name com.tencent.b.b.f.a_2); the SDK is not to be had here.
package com.tencent.b.b.f;

public abstract class a_2 {
}
