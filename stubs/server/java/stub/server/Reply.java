// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An answer: normally the XML envelope the app parses,
 * {@code <package><header><tradeId/><timeStamp/><succeed/><errCode/><errMsg/></header><body>...</body></package>},
 * or, for the few calls that expect something else (uploads answer JSON), a raw text.
 */
public final class Reply {

    /** errCode of a successful answer. */
    public static final String OK_CODE = "0000";
    /** errCode the app reads as "session timed out, sign in again". */
    public static final String SESSION_TIMEOUT_CODE = "ePos0001";

    private final boolean succeed;
    private final String errCode;
    private final String errMsg;
    private final Map<String, String> header = new LinkedHashMap<String, String>();
    private final StringBuilder body = new StringBuilder();
    private String rawText;
    private String rawType;
    private byte[] rawBytes;

    private Reply(boolean succeed, String errCode, String errMsg) {
        this.succeed = succeed;
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public static Reply ok() {
        return new Reply(true, OK_CODE, "成功");
    }

    public static Reply fail(String errCode, String errMsg) {
        return new Reply(false, errCode, errMsg);
    }

    public static Reply sessionTimeout() {
        return fail(SESSION_TIMEOUT_CODE, "登录超时，请重新登录");
    }

    /** A non-XML answer, sent as is. */
    public static Reply text(String contentType, String text) {
        Reply r = new Reply(true, OK_CODE, "");
        r.rawType = contentType;
        r.rawText = text;
        return r;
    }

    /** An HTML page (the agreements), one paragraph per line of the text. */
    public static Reply page(String text) {
        StringBuilder sb = new StringBuilder("<html><body>\n");
        for (String line : text.split("\n")) {
            sb.append("<p>").append(escape(line)).append("</p>\n");
        }
        return text("text/html; charset=UTF-8", sb.append("</body></html>").toString());
    }

    /** A file's bytes, sent as is (downloads). */
    public static Reply bytes(String contentType, byte[] data) {
        Reply r = text(contentType, "");
        r.rawBytes = data;
        return r;
    }

    /** The bytes of a {@link #bytes} answer, else null. */
    byte[] rawBytes() {
        return rawBytes;
    }

    public boolean isSucceed() {
        return succeed;
    }

    /** Adds a header field after succeed/errCode/errMsg. */
    public Reply header(String tag, String value) {
        header.put(tag, value);
        return this;
    }

    /** Adds {@code <tag>value</tag>} to the body. */
    public Reply put(String tag, Object value) {
        body.append('<').append(tag).append('>')
                .append(escape(value == null ? "" : String.valueOf(value)))
                .append("</").append(tag).append('>');
        return this;
    }

    /**
     * Adds {@code <items id="id"><item k="v" .../>...</items>} to the body, one item per row,
     * the row's entries as attributes (the shape XmlResponse.getItems and the SAX parsers read).
     */
    public Reply items(String id, List<? extends Map<String, ?>> rows) {
        body.append("<items id=\"").append(escape(id)).append("\">");
        for (Map<String, ?> row : rows) {
            body.append("<item");
            for (Map.Entry<String, ?> e : row.entrySet()) {
                body.append(' ').append(e.getKey()).append("=\"")
                        .append(escape(e.getValue() == null ? "" : String.valueOf(e.getValue())))
                        .append('"');
            }
            body.append("/>");
        }
        body.append("</items>");
        return this;
    }

    /** Adds an already well-formed XML fragment to the body. */
    public Reply raw(String xmlFragment) {
        body.append(xmlFragment);
        return this;
    }

    /** One row for {@link #items}: alternating names and values. */
    public static Map<String, Object> row(Object... namesAndValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            m.put(String.valueOf(namesAndValues[i]), namesAndValues[i + 1]);
        }
        return m;
    }

    public static List<Map<String, Object>> rows() {
        return new ArrayList<Map<String, Object>>();
    }

    String contentType() {
        return rawText != null ? rawType : "text/xml; charset=UTF-8";
    }

    String render(String tradeId) {
        if (rawText != null) {
            return rawText;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<package><header>");
        sb.append("<tradeId>").append(escape(tradeId == null ? "" : tradeId)).append("</tradeId>");
        sb.append("<timeStamp>").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
                .append("</timeStamp>");
        sb.append("<succeed>").append(succeed).append("</succeed>");
        sb.append("<errCode>").append(escape(errCode)).append("</errCode>");
        sb.append("<errMsg>").append(escape(errMsg)).append("</errMsg>");
        for (Map.Entry<String, String> e : header.entrySet()) {
            sb.append('<').append(e.getKey()).append('>').append(escape(e.getValue()))
                    .append("</").append(e.getKey()).append('>');
        }
        sb.append("</header><body>").append(body).append("</body></package>");
        return sb.toString();
    }

    public static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
