// Stand-in for the async HTTP library's parsed-reply listener (com.c.a.a.a.b).
package com.c.a.a.a;

import com.mividor.paybox.bean.base.StoreHolder;

/**
 * Listener of {@link d#a}: gets the reply parsed into the record of a new StoreHolder together
 * with the raw reply text, or the exception when the request or the parsing failed.
 */
public interface b {

    void a(StoreHolder holder, String content);

    void a(Exception e);
}
