// Stand-in for the async HTTP library's upload callback (com.c.a.a.a.c).
package com.c.a.a.a;

import com.mividor.paybox.bean.base.StoreHolder;

/**
 * Callback of {@link e#a}: b(String) gets the reply text first and returns true when it handled
 * it; otherwise the reply is parsed as the XML envelope and given to b(StoreHolder). a(Exception)
 * reports a failed upload or an unreadable reply.
 */
public abstract class c {

    public abstract void a(Exception e);

    public abstract boolean b(String content);

    public abstract void b(StoreHolder holder);
}
