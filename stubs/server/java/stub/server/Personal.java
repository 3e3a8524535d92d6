// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.util.ArrayList;
import java.util.List;

/**
 * What the server keeps for the personal centre: the notices it announces to every app (c_notice)
 * and the Weibo shares it has prepared (weiboShare). Held by {@link Store#personal}; endpoints in
 * {@link PersonalApi}. All access is synchronized on this object.
 */
public final class Personal {

    /** One server notice. */
    public static final class Notice {
        public final String id;
        public final String title;
        public final String content;
        /** Still announced; a withdrawn notice is kept but no longer sent. */
        public boolean active = true;

        Notice(String id, String title, String content) {
            this.id = id;
            this.title = title;
            this.content = content;
        }
    }

    /** One prepared Weibo share: who (Weibo account) and the text handed out for it. */
    public static final class WeiboShare {
        public final String sinaId;
        public final String text;

        WeiboShare(String sinaId, String text) {
            this.sinaId = sinaId;
            this.text = text;
        }
    }

    private final List<Notice> notices = new ArrayList<Notice>();
    private final List<WeiboShare> weiboShares = new ArrayList<WeiboShare>();
    private int nextNoticeId;

    /** Publishes a notice; it is announced until withdrawn. */
    public synchronized Notice addNotice(String title, String content) {
        Notice n = new Notice(String.valueOf(++nextNoticeId), title, content);
        notices.add(n);
        return n;
    }

    /** The notices still announced, oldest first. */
    public synchronized List<Notice> activeNotices() {
        List<Notice> out = new ArrayList<Notice>();
        for (Notice n : notices) {
            if (n.active) {
                out.add(n);
            }
        }
        return out;
    }

    synchronized WeiboShare addWeiboShare(String sinaId, String text) {
        WeiboShare s = new WeiboShare(sinaId, text);
        weiboShares.add(s);
        return s;
    }

    public synchronized List<WeiboShare> weiboShares() {
        return new ArrayList<WeiboShare>(weiboShares);
    }

    synchronized void clear() {
        notices.clear();
        weiboShares.clear();
        nextNoticeId = 0;
    }
}
