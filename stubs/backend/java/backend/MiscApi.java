// Part of the stand-in for the app's own server (backend): certification, uploads and stored files, shared tools,
// the app's web pages and its update check.
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers path handlers on a Backend: those added with onUnsigned skip the backend's own
 * signing, and several of them then check the signature through signed. Handlers read parameters
 * and uploaded parts from Req, keep rows in tables of r.db and return a Resp result, stored bytes
 * or an HTML string. Uploads go through store, which adds a files row whose url ends in FILES plus
 * the row id, and the file handler serves those bytes back by that id. Starting a shared tool
 * needs a purchase from validPurchase, which adds a rule's duration to the pay time. Settings read
 * the system property named backend plus the key before the settings table.
 */
final class MiscApi {
    static final String FILES = "repair/s_image_inout/file_get_0/";

    private MiscApi() {
    }

    static void register(Backend b) {
        b.onUnsigned("repair/user/setface", MiscApi::setface);
        b.onUnsigned("repair/s_image_inout/uploadHtmlImg", r -> upload(r, "file", "src"));
        b.onUnsigned("repair/technicianAuthentication/uploadFile", r -> upload(r, "name", "url"));
        b.onUnsigned(FILES, MiscApi::file);
        b.onUnsigned("repair/uploadDeviceVideo/uploadVideo", r -> toolFile(r, "toolVideos"));
        b.onUnsigned("repair/uploadDeviceVideo/uploadUserSign", r -> toolFile(r, "userSigns"));
        b.onUnsigned("repair/share_rep_access/upload_driving_information", MiscApi::uploadDriving);
        b.onUnsigned("repair/deviceErrorMessage/save", MiscApi::deviceError);
        b.on("repair/share_rep_access/get_driving_information", MiscApi::getDriving);
        b.on("repair/uploadDeviceVideo/checkPassword", MiscApi::checkPassword);
        b.on("repair/uploadDeviceVideo/getToolTypeList", MiscApi::toolTypeList);
        b.on("repair/technicianAuthentication/sendVerifycode", MiscApi::certCode);
        b.on("repair/technicianAuthentication/validateApply", MiscApi::validateApply);
        b.on("repair/shareTool/getTool", MiscApi::getTool);
        b.on("repair/shareTool/start_tool_use", r -> useTool(r, true));
        b.on("repair/shareTool/start_tool_stop", r -> useTool(r, false));
        b.onUnsigned("wjf_html/", MiscApi::wjfPage);
        b.onUnsigned("client-h5/", MiscApi::h5Page);
        b.onUnsigned("system", MiscApi::systemPage);
        b.onUnsigned("", MiscApi::service);
    }

    static String setting(Req r, String key, String def) {
        String v = System.getProperty("backend." + key);
        if (v != null) {
            return v;
        }
        Map<String, Object> s = r.db.find("settings", "key", key);
        return s == null ? def : String.valueOf(s.get("value"));
    }

    /** Keeps an uploaded file; returns its row (id, name, user, bytes) or null when the part is missing. */
    static Map<String, Object> store(Req r, String part) {
        byte[] data = r.files.get(part);
        if (data == null || data.length == 0) {
            return null;
        }
        Map<String, Object> f = new LinkedHashMap<>();
        long id = r.db.nextId();
        f.put("id", id);
        f.put("name", r.fileNames.get(part));
        f.put("bytes", data);
        f.put("url", r.base() + FILES + id);
        f.put("time", Db.now());
        r.db.t("files").add(f);
        return f;
    }

    private static Object upload(Req r, String part, String key) {
        Map<String, Object> f = store(r, part);
        if (f == null) {
            return Resp.fail(UserApi.MISSING, "no file uploaded");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(key, f.get("url"));
        data.put("id", f.get("id"));
        return Resp.ok(data);
    }

    private static Object file(Req r) {
        Map<String, Object> f = r.db.find("files", "id", r.seg(0));
        return f == null ? Resp.fail(UserApi.MISSING, "no such file") : f.get("bytes");
    }

    static boolean signed(Req r) {
        return Backend.signOk(r.params);
    }

    private static Object setface(Req r) throws Exception {
        if (!signed(r)) {
            return Resp.fail(1000001, "sign error");
        }
        return UserApi.withUser(r, r.p("user_id"), u -> {
            Map<String, Object> f = store(r, "pic");
            if (f == null) {
                return Resp.fail(UserApi.MISSING, "no picture uploaded");
            }
            u.put("url", f.get("url"));
            u.put("set_face_time", Db.now());
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("url", f.get("url"));
            return Resp.ok(data);
        });
    }

    /** Certification video (videos) or signature (userSigns) of a tool type by a user. */
    private static Object toolFile(Req r, String table) throws Exception {
        if (!signed(r)) {
            return Resp.fail(1000001, "sign error");
        }
        return UserApi.withUser(r, r.p("mechanicCode"), u -> {
            if (r.db.find("deviceTypes", "ttId", r.p("tt_id")) == null) {
                return Resp.fail(UserApi.MISSING, "unknown tool type");
            }
            Map<String, Object> f = store(r, "file");
            if (f == null) {
                return Resp.fail(UserApi.MISSING, "no file uploaded");
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("userId", u.get("user_id"));
            row.put("tt_id", r.p("tt_id"));
            row.put("videoState", 1);
            row.put("file_id", f.get("id"));
            row.put("url", f.get("url"));
            row.put("time", Db.now());
            r.db.t(table).add(row);
            return Resp.ok(row);
        });
    }

    private static Object checkPassword(Req r) throws Exception {
        return UserApi.withUser(r, r.p("mechanicCode"), u -> {
            if (!setting(r, "managePassword", "").equals(r.p("password"))) {
                return Resp.fail(UserApi.BAD_PASSWORD, "wrong management code");
            }
            return Resp.ok(null);
        });
    }

    private static Object toolTypeList(Req r) throws Exception {
        return UserApi.withUser(r, r.p("mechanicCode"), u -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> t : r.db.t("deviceTypes")) {
                boolean done = false;
                for (Map<String, Object> v : r.db.where("toolVideos", "tt_id", t.get("ttId"))) {
                    done |= u.get("user_id").equals(v.get("userId"));
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("tt_id", t.get("ttId"));
                m.put("tt_name", t.get("deviceTypeName"));
                m.put("videoState", done ? 1 : 0);
                out.add(m);
            }
            return Resp.ok(out);
        });
    }

    private static Object certCode(Req r) throws Exception {
        return UserApi.withUser(r, r.p("user_id"), u -> {
            String mobile = r.p("mobile", "").trim();
            if (mobile.isEmpty()) {
                return Resp.fail(UserApi.MISSING, "phone number is required");
            }
            String code = UserApi.code();
            r.backend.smsCodes.put(mobile, code);
            u.put("cert_mobile", mobile);
            System.out.println("backend: code " + code + " sent to " + mobile);
            return Resp.ok(null);
        });
    }

    private static Object validateApply(Req r) throws Exception {
        return UserApi.withUser(r, r.p("user_id"), u -> {
            for (String k : new String[]{"surname", "firstname", "cardnum", "cardimg", "cardimg2", "headimg"}) {
                if (r.p(k, "").isEmpty()) {
                    return Resp.fail(UserApi.MISSING, k + " is required");
                }
            }
            if (!UserApi.takeCode(r.backend, String.valueOf(u.get("cert_mobile")), r.p("vcode"))) {
                return Resp.fail(UserApi.BAD_CODE, "wrong verification code");
            }
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("id", r.db.nextId());
            a.put("user_id", u.get("user_id"));
            for (String k : new String[]{"surname", "firstname", "cardnum", "cardimg", "cardimg2", "headimg"}) {
                a.put(k, r.p(k));
            }
            a.put("mobile", u.get("cert_mobile"));
            a.put("time", Db.now());
            r.db.t("certifications").add(a);
            u.put("status", "1");
            return Resp.ok(null);
        });
    }

    private static Object uploadDriving(Req r) throws Exception {
        if (!signed(r)) {
            return Resp.fail(1000001, "sign error");
        }
        return UserApi.withUser(r, r.p("user_code"), u -> {
            if (r.p("id_number", "").isEmpty() || r.p("dri_type", "").isEmpty()) {
                return Resp.fail(UserApi.MISSING, "licence number and type are required");
            }
            if (!r.files.containsKey("positiveImg") || !r.files.containsKey("reverseImg")) {
                return Resp.fail(UserApi.MISSING, "both sides of the licence are required");
            }
            Map<String, Object> front = store(r, "positiveImg");
            Map<String, Object> back = store(r, "reverseImg");
            Map<String, Object> d = r.db.find("drivingInfo", "user_code", u.get("user_id"));
            if (d == null) {
                d = new LinkedHashMap<>();
                d.put("user_code", u.get("user_id"));
                r.db.t("drivingInfo").add(d);
            }
            d.put("id_number", r.p("id_number"));
            d.put("dri_type", r.p("dri_type"));
            d.put("positive_img_id", front.get("id"));
            d.put("reverse_img_id", back.get("id"));
            return Resp.ok(d);
        });
    }

    private static Object getDriving(Req r) throws Exception {
        return UserApi.withUser(r, r.p("user_code"), u -> Resp.ok(r.db.where("drivingInfo", "user_code", u.get("user_id"))));
    }

    private static Object deviceError(Req r) throws Exception {
        if (!signed(r)) {
            return Resp.fail(1000001, "sign error");
        }
        return UserApi.withUser(r, r.p("mechanicCode"), u -> {
            if (r.p("im_key", "").isEmpty()) {
                return Resp.fail(UserApi.MISSING, "device code is required");
            }
            List<Object> pics = new ArrayList<>();
            for (String part : new String[]{"file1", "file2", "file3"}) {
                Map<String, Object> f = store(r, part);
                if (f != null) {
                    pics.add(f.get("url"));
                }
            }
            if (pics.isEmpty()) {
                return Resp.fail(UserApi.MISSING, "a photo is required");
            }
            Map<String, Object> e = new LinkedHashMap<>();
            e.put("id", r.db.nextId());
            e.put("user_id", u.get("user_id"));
            e.put("im_key", r.p("im_key"));
            e.put("rmark", r.p("rmark", ""));
            e.put("pics", pics);
            e.put("time", Db.now());
            r.db.t("deviceErrors").add(e);
            return Resp.ok(e);
        });
    }

    // ---- shared tools (iotSn): bought by cast rule (repair/alipay/sdAppPay, payItem 3), then started and stopped ----

    /** The user's paid, unused purchase for the tool with the latest end time still ahead: {order, end}, or null. */
    static Map<String, Object> validPurchase(Req r, Object userId, Map<String, Object> tool) throws Exception {
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int[] fields = {java.util.Calendar.MINUTE, java.util.Calendar.HOUR, java.util.Calendar.DATE, java.util.Calendar.MONTH, java.util.Calendar.YEAR};
        Map<String, Object> best = null;
        for (Map<String, Object> o : r.db.where("payOrders", "userId", userId)) {
            Map<String, Object> rule = r.db.find("castRules", "id", o.get("ref"));
            if (!"3".equals(String.valueOf(o.get("payItem"))) || !"true".equals(String.valueOf(o.get("paid")))
                    || rule == null || !String.valueOf(tool.get("iotSn")).equals(rule.get("iotSn")) || o.get("usedAt") != null) {
                continue;
            }
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(f.parse(String.valueOf(o.get(o.get("payTime") != null ? "payTime" : "createTime"))));
            int tt = Integer.parseInt(String.valueOf(rule.get("timeType")));
            c.add(fields[Math.max(0, Math.min(4, tt))], (int) Math.ceil(Double.parseDouble(String.valueOf(rule.get("longTime")))));
            String end = f.format(c.getTime());
            if (end.compareTo(Db.now()) > 0 && (best == null || end.compareTo(String.valueOf(best.get("end"))) > 0)) {
                best = new LinkedHashMap<>();
                best.put("order", o);
                best.put("end", end);
            }
        }
        return best;
    }

    private static Object getTool(Req r) throws Exception {
        Map<String, Object> t = r.db.find("wsTools", "iotSn", r.p("iotSn", ""));
        if (t == null) {
            return Resp.fail(1004042, "device not found");
        }
        Map<String, Object> u = UserApi.user(r);
        Map<String, Object> p = u == null ? null : validPurchase(r, u.get("user_id"), t);
        String end = p == null ? null : String.valueOf(p.get("end"));
        Map<String, Object> data = new LinkedHashMap<>();
        for (String k : new String[]{"toolId", "toolName", "toolRemark", "iotSn", "deviceUrl"}) {
            data.put(k, t.get(k));
        }
        data.put("isValid", end == null ? 0 : 1);
        data.put("endTime", end == null ? "" : end);
        List<Map<String, Object>> ci = new ArrayList<>();
        List<Map<String, Object>> shi = new ArrayList<>();
        for (Map<String, Object> rule : r.db.where("castRules", "iotSn", t.get("iotSn"))) {
            ("ci".equals(rule.get("kind")) ? ci : shi).add(rule);
        }
        Map<String, Object> cr = new LinkedHashMap<>();
        cr.put("listCi", ci);
        cr.put("listShi", shi);
        data.put("crMap", cr);
        return Resp.ok(data);
    }

    private static Object useTool(Req r, boolean start) throws Exception {
        return UserApi.withUser(r, r.p("mechanicCode"), u -> {
            Map<String, Object> t = r.db.find("wsTools", "iotSn", r.p("iotSn", ""));
            if (t == null || "2".equals(String.valueOf(t.get("state")))) {
                return Resp.fail(1004042, "the device is offline");
            }
            boolean mine = u.get("user_id").equals(t.get("shareUserId"));
            if (!start) {
                if (!mine) {
                    return Resp.fail(UserApi.MISSING, "you are not using this device");
                }
                Map<String, Object> o = r.db.find("payOrders", "orderId", t.get("shareOrderId"));
                Map<String, Object> rule = o == null ? null : r.db.find("castRules", "id", o.get("ref"));
                if (rule != null && "ci".equals(rule.get("kind"))) {
                    o.put("usedAt", Db.now());
                }
                t.put("state", 0L);
                t.remove("shareUserId");
                t.remove("shareOrderId");
                t.remove("beginTime");
                return Resp.ok(null);
            }
            if (mine) {
                return Resp.ok(null);
            }
            if ("1".equals(String.valueOf(t.get("state")))) {
                return Resp.fail(1004046, "the device is in use by someone else");
            }
            Map<String, Object> p = validPurchase(r, u.get("user_id"), t);
            if (p == null) {
                return Resp.fail(3000009, "not paid");
            }
            t.put("shareOrderId", ((Map<?, ?>) p.get("order")).get("orderId"));
            t.put("state", 1L);
            t.put("shareUserId", u.get("user_id"));
            t.put("beginTime", Db.now());
            return Resp.ok(null);
        });
    }

    // ---- web pages ----

    static String esc(Object o) {
        return String.valueOf(o == null ? "" : o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String lang(String path) {
        return path.contains("_ko_kr") ? "ko" : path.contains("_en_us") ? "en" : "zh";
    }

    private static Object wjfPage(Req r) {
        String p = r.path;
        String l = lang(p);
        if (p.startsWith("wjf_html/intro")) {
            Map<String, Object> w = r.db.find("workshops", "wpId", r.p("id", ""));
            if (w == null) {
                return page("Workshop", "<p>No workshop " + esc(r.p("id")) + ".</p>");
            }
            return page(String.valueOf(w.get("wsName")), "<p>" + esc(w.get("address")) + "</p><p>"
                    + esc(w.get("remark")) + "</p>" + ("1".equals(r.p("source")) ? "<p>shared</p>" : ""));
        }
        if (p.startsWith("wjf_html/charge_rules")) {
            StringBuilder sb = new StringBuilder("<ul>");
            for (Map<String, Object> rule : r.db.t("priceRules")) {
                sb.append("<li>").append(esc(rule.get("price"))).append(" / ").append(esc(rule.get("longTime")))
                        .append(" (").append(esc(rule.get("timeType"))).append(")</li>");
            }
            return page("Charge rules", sb.append("</ul>").toString());
        }
        if (p.startsWith("wjf_html/static/version/ver")) {
            String latest = setting(r, "latestVersion", "");
            return page(title("version", l), "<p>" + esc(r.p("v")) + " (" + esc(r.p("sys")) + ", " + esc(r.p("lan"))
                    + ")</p><p>" + (latest.isEmpty() || !newer(latest, r.p("v", "")) ? "up to date" : "latest: " + esc(latest)) + "</p>");
        }
        String[] kinds = {"agreement", "guide", "common_problem", "protocol"};
        for (String k : kinds) {
            if (p.startsWith("wjf_html/static/" + k)) {
                return page(title(k, l), "<p>" + esc(title(k, l)) + "</p>"
                        + "<script>function h5CloseDetail(){history.back();}</script>");
            }
        }
        return Resp.fail(UserApi.MISSING, "no such page");
    }

    private static String title(String kind, String l) {
        Map<String, String[]> t = new LinkedHashMap<>();
        t.put("agreement", new String[]{"用户协议", "User agreement", "이용 약관"});
        t.put("guide", new String[]{"操作指南", "Operating guide", "사용 안내"});
        t.put("common_problem", new String[]{"常见问题", "Common problems", "자주 묻는 질문"});
        t.put("protocol", new String[]{"使用协议", "Operating protocol", "사용 협약"});
        t.put("version", new String[]{"版本说明", "Version", "버전"});
        return t.get(kind)["zh".equals(l) ? 0 : "en".equals(l) ? 1 : 2];
    }

    /** The single-page H5 client: the route is the URL fragment, so the page picks its view in the browser. */
    private static Object h5Page(Req r) {
        if (r.path.startsWith("client-h5/location")) {
            return page("Location", "<p id=\"loc\">" + esc(r.p("LOCATION")) + "</p>");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>client-h5</title></head><body><h1 id=\"t\"></h1><div id=\"b\"></div><script>\n"
                + "var h=location.hash.replace(/^#\\//,''),route=h.split('?')[0],q=h.indexOf('?')<0?'':h.substring(h.indexOf('?')+1);\n"
                + "document.getElementById('t').textContent=route||'home';document.title=route||'home';\n"
                + "if(route==='map'){document.getElementById('b').innerHTML='<input id=lng placeholder=lng><input id=lat placeholder=lat>"
                + "<input id=addr placeholder=address><button id=ok>OK</button>';\n"
                + "document.getElementById('ok').onclick=function(){var v=document.getElementById('lng').value+'/'"
                + "+encodeURIComponent(document.getElementById('addr').value)+'/'+document.getElementById('lat').value;\n"
                + "if(window.duiba_app&&duiba_app.setLocation){duiba_app.setLocation(v);}else{location.href='location.html?LOCATION='+encodeURIComponent(v);}};}\n"
                + "else{document.getElementById('b').textContent=decodeURIComponent(q.replace(/&/g,' '));}\n"
                + "</script></body></html>";
    }

    private static Object systemPage(Req r) {
        Map<String, Object> u = r.db.find("users", "user_id", r.p("user_id", ""));
        if (u == null) {
            return page("Technician certification", "<p>Please log in first.</p>");
        }
        return page("Technician certification", "<p>" + esc(u.get("nick_name")) + ": "
                + ("1".equals(u.get("status")) ? "certified" : "2".equals(u.get("status")) ? "rejected" : "not certified") + "</p>");
    }

    /** The ?action=... services of the server root: the update check, the code check and the nickname change. */
    private static Object service(Req r) throws Exception {
        String action = r.p("action", "");
        if ("vision_service.latest".equals(action)) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("code", 0);
            m.put("msg", "success");
            String latest = setting(r, "latestVersion", "");
            Map<String, Object> data = new LinkedHashMap<>();
            if (!latest.isEmpty() && newer(latest, r.p("ver", r.p("vision_no", "")))) {
                data.put("vision_no", latest);
                data.put("url", setting(r, "updateUrl", r.base() + "wjf_html/static/version/ver.html?v=" + latest));
                data.put("remark", setting(r, "updateRemark", ""));
                data.put("is_force", setting(r, "updateForce", "0"));
            }
            m.put("data", data);
            return m;
        }
        if ("verifycode_service.verify".equals(action)) {
            return UserApi.verifyCodeService(r);
        }
        if ("userinfo_service.set_base".equals(action)) {
            return UserApi.withUser(r, r.p("user_id"), u -> {
                if (r.p("name", "").trim().isEmpty()) {
                    return Resp.fail(UserApi.MISSING, "nickname is required");
                }
                u.put("nick_name", r.p("name").trim());
                return Resp.ok(null);
            });
        }
        return Resp.fail(UserApi.MISSING, "unknown action");
    }

    /** Whether version a ("1.2.10") is after b, comparing dot-separated numbers. */
    static boolean newer(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q;
            }
        }
        return false;
    }
}
