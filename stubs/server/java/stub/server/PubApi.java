// Part of the backend stand-in (stubs/server): the app's server can't be had here.
package stub.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

/**
 * Public data (client/query/pubData.html): c_pubData, read by PubDataParser (header fields,
 * body settings, items "bank", "drawBankList", "mob", "avaiableFunction"); and the image upload
 * kindEditorUploadToTemp (multipart), answered in JSON; and the version check c_verifyVersion.
 */
final class PubApi {

    private PubApi() {
    }

    static void register(StubServer s) {
        s.register("c_pubData", PubApi::pubData);
        s.register("kindEditorUploadToTemp", PubApi::uploadToTemp);
        s.register("c_verifyVersion", PubApi::verifyVersion);
    }

    static Reply pubData(Request r) {
        Store st = r.store;
        Reply reply = Reply.ok();
        synchronized (st) {
            reply.put("version", st.appVersion)
                    .put("down_flag", st.updateFlag)
                    .put("ver_desc", st.updateDesc)
                    .put("download_url", "https://" + host(r) + "/download/app.apk")
                    .put("upload_html_path", "https://" + host(r) + "/upload/")
                    .put("t0_draw_max_amout", st.drawMaxAmount.toPlainString())
                    .put("web_draw_min_amount", st.drawMinAmount.toPlainString())
                    .put("pos_risk_control_stage1_amount", st.riskPhotoAmount.toPlainString())
                    .put("pos_risk_control_bankcard_max_checkcount_day", st.riskCheckCount)
                    .put("wechat_pay_min_amount", st.szt.wechatPayMinAmount)
                    .put("wechat_pay_max_amount", st.szt.wechatPayMaxAmount)
                    .put("include_debit_card", st.savings.includeDebitCard)
                    .put("include_credit_card", st.savings.includeCreditCard);

            List<Map<String, Object>> banks = Reply.rows();
            for (Store.Bank b : st.banks) {
                banks.add(Reply.row("bank_no", b.bankNo, "bank_code", b.code, "bank_name", b.name,
                        "abname", b.name));
            }
            reply.items("bank", banks);
            reply.items("drawBankList", banks);

            List<Map<String, Object>> mob = Reply.rows();
            for (Integer value : st.phoneTopUpValues) {
                BigDecimal pay = st.phoneTopUpRate.multiply(new BigDecimal(value)).setScale(2, RoundingMode.HALF_UP);
                mob.add(Reply.row("price", value, "amount", pay.toPlainString(), "mob_flag", "1"));
            }
            reply.items("mob", mob);

            List<Map<String, Object>> functions = Reply.rows();
            for (String f : st.availableFunctions) {
                functions.add(Reply.row("avaiableFunction", f));
            }
            reply.items("avaiableFunction", functions);
        }
        return reply;
    }

    /**
     * Keeps the uploaded file and answers {"error":"0","datas":name,"fileName":name,"url":...};
     * {"error":"1","message":...} when no file came.
     */
    static Reply uploadToTemp(Request r) {
        if (r.files.isEmpty()) {
            return Reply.text("application/json; charset=UTF-8",
                    "{\"error\":\"1\",\"message\":\"没有收到上传的文件\"}");
        }
        Store.Upload f = r.files.values().iterator().next();
        String name = r.store.addUpload(f.originalName, f.contentType, f.data);
        String url = "https://" + host(r) + "/upload/" + name;
        return Reply.text("application/json; charset=UTF-8",
                "{\"error\":\"0\",\"datas\":\"" + name + "\",\"fileName\":\"" + name
                        + "\",\"url\":\"" + url + "\"}");
    }

    /**
     * Compares the "version" sent with {@link Store#appVersion}: a newer one is offered as
     * newVersion with its down_flag, description and download address; otherwise the answer
     * fails with "already the latest version". The same tradeId on the firmware path is the
     * bracelet's firmware check ({@link BraceletApi#verifyFirmware}).
     */
    static Reply verifyVersion(Request r) {
        if (r.path.contains("/firmware/")) {
            return BraceletApi.verifyFirmware(r);
        }
        String version = r.text("version");
        if (version.isEmpty()) {
            return Reply.fail("E201", "缺少版本号");
        }
        Store st = r.store;
        synchronized (st) {
            if (compareVersions(st.appVersion, version) <= 0) {
                return Reply.fail("E202", "当前已是最新版本");
            }
            return Reply.ok().put("newVersion", st.appVersion)
                    .put("down_flag", st.updateFlag)
                    .put("ver_desc", st.updateDesc)
                    .put("download_url", "https://" + host(r) + "/download/app.apk");
        }
    }

    /** Dotted versions part by part as numbers ("1.10" > "1.9"); a missing part counts as 0. */
    static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            long x = i < pa.length ? number(pa[i]) : 0;
            long y = i < pb.length ? number(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static long number(String part) {
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String host(Request r) {
        return r.host == null ? "m.service.example" : r.host;
    }
}
