// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.util.Collections;
import java.util.Map;

/**
 * One request as the endpoints see it: path, form parameters (query string, urlencoded body or
 * multipart text parts), uploaded files, and the cookie session.
 */
public final class Request {

    /** Thrown by {@link #requireUser()}; the server answers it with the session-timeout envelope. */
    public static final class NotSignedIn extends RuntimeException {
        NotSignedIn() {
            super("not signed in");
        }
    }

    public final String method;
    public final String path;
    /** Host header without port, e.g. "m.service.example". */
    public final String host;
    public final Map<String, String> params;
    public final Map<String, Store.Upload> files;
    public final Store.Session session;
    public final Store store;

    Request(String method, String path, String host, Map<String, String> params,
            Map<String, Store.Upload> files, Store.Session session, Store store) {
        this.method = method;
        this.path = path;
        this.host = host;
        this.params = Collections.unmodifiableMap(params);
        this.files = Collections.unmodifiableMap(files);
        this.session = session;
        this.store = store;
    }

    public String tradeId() {
        return params.get("tradeId");
    }

    /** The parameter, or null. */
    public String get(String name) {
        return params.get(name);
    }

    /** The parameter trimmed, or "" when absent. */
    public String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** The signed-in user of this session, or null. */
    public Store.User user() {
        return store.user(session.phone);
    }

    /** The signed-in user; when there is none the request ends with the session-timeout reply. */
    public Store.User requireUser() {
        Store.User u = user();
        if (u == null) {
            throw new NotSignedIn();
        }
        return u;
    }
}
