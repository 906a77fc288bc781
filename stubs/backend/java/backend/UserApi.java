// Part of the stand-in for the app's own server (backend): users, login, registration, profile and roles.
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves the user routes on an in-memory Db: register binds each path to a handler, and each
 * handler reads request parameters through Req and answers with Resp.ok or Resp.fail carrying one
 * of the numeric codes below. A code made by sendCode is kept in the backend's smsCodes map under
 * the phone number or e-mail it was sent to, and takeCode removes it on a match, so it passes one
 * takeCode check. Handlers that need a signed-in user go through withUser, which looks the user up
 * by id and runs the rest while holding the Db's lock; several handlers that don't use withUser
 * lock the Db themselves. Users are plain maps whose currentRoles list is filled by grant, and out
 * copies a user for replies without password, open_id and mobile_verified.
 */
public final class UserApi {
    static final int MISSING = 1000002;
    static final int BAD_CODE = 2000001;
    static final int EXISTS = 2000002;
    static final int NO_USER = 2000003;
    static final int BAD_PASSWORD = 2000004;
    static final int NO_ROLE = 2000005;
    static final int TOO_FAR = 2000006;
    static final int SESSION = 2000013;
    private static final SecureRandom RANDOM = new SecureRandom();

    private UserApi() {
    }

    static void register(Backend b) {
        b.on("repair/user/sendCode", UserApi::sendCode);
        b.on("repair/appUser/loginByMobileVerifyCode", UserApi::loginByCode);
        b.on("repair/user/register", UserApi::register);
        b.on("repair/user/login", UserApi::login);
        b.on("repair/user/threeLogin", UserApi::threeLogin);
        b.on("repair/user/loginByToken", UserApi::loginByToken);
        b.on("repair/user/findPassword", UserApi::findPassword);
        b.on("repair/user/setPassword", UserApi::setPassword);
        b.on("repair/user/logout", UserApi::logout);
        b.on("repair/user/getUserInfo", r -> withUser(r, r.p("user_id"), u -> Resp.ok(out(r.db, u))));
        b.on("repair/appUser/getUserInfo/", r -> withUser(r, r.p("mechanicCode", r.seg(0)), u -> Resp.ok(out(r.db, u))));
        b.on("repair/appUser/getUserInfo", r -> withUser(r, r.p("mechanicCode"), u -> Resp.ok(out(r.db, u))));
        b.on("repair/user/updateUser", UserApi::updateUser);
        b.on("repair/user/bindMobile", UserApi::bindMobile);
        b.on("repair/user/bindEmail", UserApi::bindEmail);
        b.on("repair/appUser/verifyCode", UserApi::verifyCode);
        b.on("repair/appUser/updateMobile", UserApi::updateMobile);
        b.on("repair/user/isAgreeClause", UserApi::isAgreeClause);
        b.on("repair/user/getCountryList", r -> Resp.ok(r.db.t("countries")));
        b.on("repair/appUser/getRoleList", r -> Resp.ok(r.db.t("roles")));
        b.on("repair/appUser/changeRole", UserApi::changeRole);
        b.on("repair/station/completeSharerInfo/", UserApi::completeSharerInfo);
        b.on("repair/appUser/completePartnerInfo/", UserApi::completePartnerInfo);
        b.on("repair/appUser/completePartnerInfo", UserApi::completePartnerInfo);
        b.on("repair/appUser/completeMechanicInfo", UserApi::completeMechanicInfo);
        b.on("repair/appUser/getPartnerInfo", UserApi::getPartnerInfo);
        b.on("repair/appUser/getProvinceList", r -> Resp.ok(r.db.t("provinces")));
        b.on("repair/appUser/updatePartnerInfo", UserApi::updatePartnerInfo);
        b.on("repair/appUser/update", UserApi::update);
        b.on("repair/appUser/clockIn", UserApi::clockIn);
    }

    interface UserRoute {
        Object handle(Map<String, Object> user) throws Exception;
    }

    /** Runs route with the user named by id, or answers "session invalid" (2000013) when there is none. */
    static Object withUser(Req r, String id, UserRoute route) throws Exception {
        Map<String, Object> u = id == null || id.isEmpty() ? null : r.db.find("users", "user_id", id);
        if (u == null) {
            return Resp.fail(SESSION, "login expired, please log in again");
        }
        synchronized (r.db) {
            return route.handle(u);
        }
    }

    /** The user for the usual identifying parameters (mechanicCode, user_id, userId, user_code). */
    static Map<String, Object> user(Req r) {
        for (String k : new String[]{"mechanicCode", "user_id", "userId", "user_code"}) {
            String id = r.p(k);
            if (id != null && !id.isEmpty()) {
                Map<String, Object> u = r.db.find("users", "user_id", id);
                if (u != null) {
                    return u;
                }
            }
        }
        return null;
    }

    /** A copy of the user as the app reads it: the password and token stay inside. */
    static Map<String, Object> out(Db db, Map<String, Object> u) {
        Map<String, Object> m = new LinkedHashMap<>(u);
        m.remove("password");
        m.remove("open_id");
        m.remove("mobile_verified");
        m.put("currentRoles", new ArrayList<>(roles(u)));
        StringBuilder types = new StringBuilder();
        for (Map<String, Object> cr : roles(u)) {
            types.append(types.length() == 0 ? "" : ",").append(cr.get("roleType"));
        }
        m.put("roles", types.toString());
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> roles(Map<String, Object> u) {
        Object l = u.get("currentRoles");
        if (!(l instanceof List)) {
            l = new ArrayList<Map<String, Object>>();
            u.put("currentRoles", l);
        }
        return (List<Map<String, Object>>) l;
    }

    /** The unit (service station) with this id unless deleted. */
    static Map<String, Object> unit(Db db, Object id) {
        Map<String, Object> u = db.find("units", "id", id);
        return u == null || "1".equals(String.valueOf(u.get("isDel"))) ? null : u;
    }

    static String code() {
        return String.format("%04d", RANDOM.nextInt(10000));
    }

    /** Checks and uses up the code last sent to key. */
    static boolean takeCode(Backend b, String key, String code) {
        if (key == null || code == null || code.isEmpty()) {
            return false;
        }
        return b.smsCodes.remove(key, code);
    }

    static Map<String, Object> byLogin(Db db, String key) {
        if (key == null || key.isEmpty()) {
            return null;
        }
        Map<String, Object> u = db.find("users", "mobile", key);
        if (u == null) {
            u = db.find("users", "email", key);
        }
        if (u == null) {
            u = db.find("users", "user_name", key);
        }
        return u;
    }

    public static Map<String, Object> newUser(Db db, String mobile, String email, String zone, String source) {
        Map<String, Object> u = new LinkedHashMap<>();
        String id = String.valueOf(db.nextId());
        String login = mobile.isEmpty() ? email : mobile;
        u.put("user_id", id);
        u.put("user_name", login);
        u.put("nick_name", mobile.length() >= 4 ? "user" + mobile.substring(mobile.length() - 4) : "user" + id);
        u.put("sex", "0");
        u.put("mobile", mobile);
        u.put("email", email);
        u.put("status", "0");
        u.put("isBusiness", "0");
        u.put("url", "");
        u.put("is_bind_mobile", mobile.isEmpty() ? "0" : "1");
        u.put("is_bind_email", email.isEmpty() ? "0" : "1");
        u.put("is_agree_clause", 0);
        u.put("roleType", "");
        u.put("currentRoles", new ArrayList<Map<String, Object>>());
        u.put("partnerNum", "");
        u.put("reg_zone", zone);
        u.put("reg_source", source);
        u.put("set_face_time", "");
        u.put("reg_time", Db.now());
        db.t("users").add(u);
        return u;
    }

    /** Gives the user a fresh login token (read back by loginByToken) and answers with the user. */
    static Object loggedIn(Db db, Map<String, Object> u) {
        u.put("token", UUID.randomUUID().toString().replace("-", ""));
        u.put("login_time", Db.now());
        return Resp.ok(out(db, u));
    }

    private static Object sendCode(Req r) {
        String to = r.p("req_info", "").trim();
        if (to.isEmpty()) {
            return Resp.fail(MISSING, "phone number or e-mail is required");
        }
        String check = r.p("is_check", "");
        Map<String, Object> u = r.db.find("users", to.contains("@") ? "email" : "mobile", to);
        if ("1".equals(check) && u != null) {
            return Resp.fail(EXISTS, "this phone number or e-mail is already registered");
        }
        if ("2".equals(check) && u == null) {
            return Resp.fail(NO_USER, "this phone number or e-mail is not registered");
        }
        String code = code();
        r.backend.smsCodes.put(to, code);
        System.out.println("backend: code " + code + " sent to " + to);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_send", "1");
        return Resp.ok(data);
    }

    private static Object loginByCode(Req r) {
        String phone = r.p("login_key", "").trim();
        if (phone.isEmpty()) {
            return Resp.fail(MISSING, "phone number is required");
        }
        if (!takeCode(r.backend, phone, r.p("verify_code"))) {
            return Resp.fail(BAD_CODE, "wrong verification code");
        }
        synchronized (r.db) {
            Map<String, Object> u = r.db.find("users", "mobile", phone);
            if (u == null) {
                u = newUser(r.db, phone, "", "86", r.p("source", ""));
            }
            return loggedIn(r.db, u);
        }
    }

    private static Object register(Req r) {
        String mobile = r.p("login_mobile", "").trim();
        String email = r.p("login_email", "").trim();
        String key = mobile.isEmpty() ? email : mobile;
        if (key.isEmpty() || r.p("password", "").isEmpty()) {
            return Resp.fail(MISSING, "account and password are required");
        }
        synchronized (r.db) {
            if (byLogin(r.db, key) != null) {
                return Resp.fail(EXISTS, "this phone number or e-mail is already registered");
            }
            if (!takeCode(r.backend, key, r.p("verify_code"))) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            Map<String, Object> u = newUser(r.db, mobile, email, r.p("countryCode", "86"), r.p("source", ""));
            u.put("password", r.p("password"));
            return Resp.ok(out(r.db, u));
        }
    }

    private static Object login(Req r) {
        synchronized (r.db) {
            Map<String, Object> u = byLogin(r.db, r.p("login_key", "").trim());
            if (u == null) {
                return Resp.fail(NO_USER, "account does not exist");
            }
            if (u.get("password") == null || !u.get("password").equals(r.p("password"))) {
                return Resp.fail(BAD_PASSWORD, "wrong password");
            }
            if (r.p("device_token") != null) {
                u.put("device_token", r.p("device_token"));
            }
            return loggedIn(r.db, u);
        }
    }

    private static Object threeLogin(Req r) {
        String openId = r.p("open_id", "");
        if (openId.isEmpty() || r.p("access_token", "").isEmpty()) {
            return Resp.fail(MISSING, "open_id and access_token are required");
        }
        synchronized (r.db) {
            Map<String, Object> u = r.db.find("users", "open_id", openId);
            if (u == null) {
                u = newUser(r.db, "", "", "86", "wx" + r.p("type", "1"));
                u.put("open_id", openId);
            }
            return loggedIn(r.db, u);
        }
    }

    private static Object loginByToken(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            String token = r.p("token", "");
            if (token.isEmpty() || !token.equals(u.get("token"))) {
                return Resp.fail(SESSION, "login expired, please log in again");
            }
            return loggedIn(r.db, u);
        });
    }

    private static Object findPassword(Req r) {
        String mobile = r.p("login_mobile", "").trim();
        String key = mobile.isEmpty() ? r.p("login_email", "").trim() : mobile;
        synchronized (r.db) {
            Map<String, Object> u = byLogin(r.db, key);
            if (u == null) {
                return Resp.fail(NO_USER, "account does not exist");
            }
            if (r.p("password", "").isEmpty()) {
                return Resp.fail(MISSING, "password is required");
            }
            if (!takeCode(r.backend, key, r.p("verify_code"))) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            u.put("password", r.p("password"));
            return Resp.ok(null);
        }
    }

    /** The ucenter code check before a password reset: checks its sign (md5 of the query + HASH) and the code, which stays for findPassword; the app reads code as an error code. */
    static Object verifyCodeService(Req r) {
        String to = r.p("req_info", "").trim();
        String code = r.p("verify_code", "");
        String sign = Backend.md5("action=verifycode_service.verify&communicate_id=" + r.p("communicate_id", "") + "&req_info=" + to
                + "&verify_code=" + code + "&version=" + r.p("version", "") + System.getProperty("maintenance.hash", "YOUR_HASH"));
        if (!sign.equalsIgnoreCase(r.p("sign", ""))) {
            return Resp.fail(1000001, "sign error");
        }
        if (code.isEmpty() || !code.equals(r.backend.smsCodes.get(to))) {
            Map<String, Object> m = Resp.fail(BAD_CODE, "wrong verification code");
            m.put("code", BAD_CODE);
            return m;
        }
        return Resp.ok(null);
    }

    private static Object setPassword(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            Object old = u.get("password");
            if (old != null && !old.equals(r.p("pw"))) {
                return Resp.fail(BAD_PASSWORD, "wrong old password");
            }
            if (r.p("chpw", "").isEmpty()) {
                return Resp.fail(MISSING, "new password is required");
            }
            u.put("password", r.p("chpw"));
            return Resp.ok(null);
        });
    }

    private static Object logout(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            u.remove("token");
            return Resp.ok(null);
        });
    }

    private static Object updateUser(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            String name = r.p("name", "").trim();
            if (name.isEmpty()) {
                return Resp.fail(MISSING, "nickname is required");
            }
            u.put("nick_name", name);
            return Resp.ok(out(r.db, u));
        });
    }

    private static Object bindMobile(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            String mobile = r.p("mobile", "").trim();
            if (mobile.isEmpty()) {
                return Resp.fail(MISSING, "phone number is required");
            }
            Map<String, Object> other = r.db.find("users", "mobile", mobile);
            if (other != null && other != u) {
                return Resp.fail(EXISTS, "this phone number is already bound to another account");
            }
            String code = r.p("verify_code");
            if (!takeCode(r.backend, mobile, code) && !takeCode(r.backend, String.valueOf(u.get("mobile")), code)) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            u.put("mobile", mobile);
            u.put("is_bind_mobile", "1");
            return Resp.ok(out(r.db, u));
        });
    }

    private static Object bindEmail(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            String email = r.p("email", "").trim();
            if (email.isEmpty()) {
                return Resp.fail(MISSING, "e-mail is required");
            }
            Map<String, Object> other = r.db.find("users", "email", email);
            if (other != null && other != u) {
                return Resp.fail(EXISTS, "this e-mail is already bound to another account");
            }
            if (!takeCode(r.backend, email, r.p("verify_code"))) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            u.put("email", email);
            u.put("is_bind_email", "1");
            return Resp.ok(out(r.db, u));
        });
    }

    private static Object verifyCode(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            String mobile = r.p("mobile", "");
            if (!mobile.equals(u.get("mobile"))) {
                return Resp.fail(NO_USER, "this is not the phone number of the account");
            }
            if (!takeCode(r.backend, mobile, r.p("verifyCode"))) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            u.put("mobile_verified", Db.now());
            return Resp.ok(null);
        });
    }

    private static Object updateMobile(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            String mobile = r.p("mobile", "").trim();
            if (mobile.isEmpty()) {
                return Resp.fail(MISSING, "phone number is required");
            }
            if (r.db.find("users", "mobile", mobile) != null) {
                return Resp.fail(EXISTS, "this phone number is already registered");
            }
            if (!String.valueOf(u.get("mobile")).isEmpty() && u.get("mobile_verified") == null) {
                return Resp.fail(BAD_CODE, "please verify the current phone number first");
            }
            if (!takeCode(r.backend, mobile, r.p("verifyCode"))) {
                return Resp.fail(BAD_CODE, "wrong verification code");
            }
            u.remove("mobile_verified");
            u.put("mobile", mobile);
            u.put("is_bind_mobile", "1");
            if (String.valueOf(u.get("user_name")).matches("\\d+")) {
                u.put("user_name", mobile);
            }
            return Resp.ok(out(r.db, u));
        });
    }

    private static Object isAgreeClause(Req r) throws Exception {
        return withUser(r, r.p("user_id"), u -> {
            u.put("is_agree_clause", "1".equals(r.p("is_agree_clause")) ? 1 : 0);
            return Resp.ok(out(r.db, u));
        });
    }

    public static Map<String, Object> role(Db db, String roleId, int type) {
        if (roleId != null && !roleId.isEmpty() && !"null".equals(roleId)) {
            return db.find("roles", "id", roleId);
        }
        return db.find("roles", "type", type);
    }

    /** Adds the role to the user (once) and makes it the current one. */
    public static void grant(Map<String, Object> u, Map<String, Object> role) {
        String id = String.valueOf(role.get("id"));
        String type = String.valueOf(role.get("type"));
        boolean has = false;
        for (Map<String, Object> cr : roles(u)) {
            has |= id.equals(cr.get("roleId"));
        }
        if (!has) {
            Map<String, Object> cr = new LinkedHashMap<>();
            cr.put("roleId", id);
            cr.put("roleType", type);
            roles(u).add(cr);
        }
        u.put("roleType", type);
    }

    private static Object changeRole(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            String roleId = r.p("roleId", "");
            for (Map<String, Object> cr : roles(u)) {
                if (roleId.equals(cr.get("roleId"))) {
                    u.put("roleType", cr.get("roleType"));
                    return Resp.ok(out(r.db, u));
                }
            }
            return Resp.fail(NO_ROLE, "you have not signed up for this role yet");
        });
    }

    /** Path .../{lng}/{address...}/{lat}/{uid}/{name}/{phone}[/{remark}]/{roleId}: becomes a repair shop (role type 2). */
    private static Object completeSharerInfo(Req r) throws Exception {
        String uid = r.p("mechanicCode", "");
        List<String> s = new ArrayList<>();
        for (int i = 0; r.seg(i) != null; i++) {
            s.add(r.seg(i));
        }
        int at = s.lastIndexOf(uid);
        if (at < 3 || s.size() - at < 4 || s.size() - at > 5) {
            return Resp.fail(MISSING, "address, name and phone are required");
        }
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(s.get(0));
            lat = Double.parseDouble(s.get(at - 1));
        } catch (NumberFormatException e) {
            return Resp.fail(MISSING, "please pick the address on the map");
        }
        String address = String.join("/", s.subList(1, at - 1));
        String name = s.get(at + 1);
        String phone = s.get(at + 2);
        String remark = s.size() - at == 5 ? s.get(at + 3) : "";
        String roleId = s.get(s.size() - 1);
        return withUser(r, uid, u -> {
            if (unit(r.db, u.get("unitId")) != null) {
                return Resp.fail(EXISTS, "you already have a repair shop");
            }
            Map<String, Object> role = role(r.db, roleId, 2);
            if (role == null) {
                return Resp.fail(NO_ROLE, "unknown role");
            }
            long id = r.db.nextId();
            Map<String, Object> unit = new LinkedHashMap<>();
            unit.put("id", id);
            unit.put("name", name);
            unit.put("location", address);
            unit.put("longitude", lng);
            unit.put("latitude", lat);
            unit.put("phone", phone);
            unit.put("contactsName", name);
            unit.put("remark", remark);
            unit.put("imageUrl", r.p("url", ""));
            unit.put("ownerId", uid);
            unit.put("grade", 0);
            unit.put("workNum", 0);
            unit.put("createTime", Db.now());
            r.db.t("units").add(unit);
            u.put("unitId", String.valueOf(id));
            u.put("isBusiness", "1");
            grant(u, role);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", id);
            return Resp.ok(data);
        });
    }

    /** The sharer ("partner number") sign-up, role type 3; values as form fields or path segments. */
    private static Object completePartnerInfo(Req r) throws Exception {
        String[] keys = {"alipayAccount", "businessArea", "identityCard", "mechanicCode", "mobile", "name", "roleId"};
        Map<String, String> v = new LinkedHashMap<>();
        for (int i = 0; i < keys.length; i++) {
            v.put(keys[i], r.p(keys[i], r.seg(i) == null ? "" : r.seg(i)));
        }
        for (String k : new String[]{"alipayAccount", "businessArea", "identityCard", "mobile", "name"}) {
            if (v.get(k).isEmpty() || "null".equals(v.get(k))) {
                return Resp.fail(MISSING, k + " is required");
            }
        }
        if (v.get("identityCard").length() < 15) {
            return Resp.fail(MISSING, "invalid identity card number");
        }
        if (r.db.find("provinces", "code", v.get("businessArea")) == null) {
            return Resp.fail(MISSING, "unknown business area");
        }
        return withUser(r, v.get("mechanicCode"), u -> {
            Map<String, Object> role = role(r.db, v.get("roleId"), 3);
            if (role == null) {
                return Resp.fail(NO_ROLE, "unknown role");
            }
            Map<String, Object> p = r.db.find("partners", "user_id", u.get("user_id"));
            if (p == null) {
                long id = r.db.nextId();
                p = new LinkedHashMap<>();
                p.put("id", String.valueOf(id));
                p.put("user_id", u.get("user_id"));
                p.put("partnerNum", "P" + id);
                p.put("createTime", Db.now());
                r.db.t("partners").add(p);
            }
            p.put("name", v.get("name"));
            p.put("alipayAccount", v.get("alipayAccount"));
            p.put("identityCard", v.get("identityCard"));
            p.put("businessArea", v.get("businessArea"));
            p.put("partnerMobile", v.get("mobile"));
            u.put("partnerNum", p.get("partnerNum"));
            u.put("identityCard", v.get("identityCard"));
            grant(u, role);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("id", p.get("id"));
            data.put("partnerNum", p.get("partnerNum"));
            return Resp.ok(data);
        });
    }

    /** The technician sign-up, role type 1: mechanicCode, roleId and the profile fields it names. */
    private static Object completeMechanicInfo(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            Map<String, Object> role = role(r.db, r.p("roleId"), 1);
            if (role == null) {
                return Resp.fail(NO_ROLE, "unknown role");
            }
            Object bad = applyUserFields(r, u);
            if (bad != null) {
                return bad;
            }
            grant(u, role);
            return Resp.ok(out(r.db, u));
        });
    }

    private static Object applyUserFields(Req r, Map<String, Object> u) {
        String card = r.p("identityCard", "");
        if (!card.isEmpty() && card.length() < 15) {
            return Resp.fail(MISSING, "invalid identity card number");
        }
        if (!card.isEmpty()) {
            u.put("identityCard", card);
        }
        if (!r.p("name", "").isEmpty()) {
            u.put("nick_name", r.p("name"));
        }
        for (String k : new String[]{"nick_name", "sex"}) {
            if (!r.p(k, "").isEmpty()) {
                u.put(k, r.p(k));
            }
        }
        return null;
    }

    static Map<String, Object> partnerOut(Db db, Map<String, Object> u, Map<String, Object> p) {
        Map<String, Object> m = new LinkedHashMap<>(p);
        Map<String, Object> area = db.find("provinces", "code", p.get("businessArea"));
        m.put("province", area == null ? "" : area.get("name"));
        m.put("userMobile", u.get("mobile"));
        m.put("userHead", u.get("url"));
        return m;
    }

    private static Object getPartnerInfo(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            Map<String, Object> p = r.db.find("partners", "user_id", u.get("user_id"));
            if (p == null) {
                return Resp.fail(NO_ROLE, "you are not a partner yet");
            }
            return Resp.ok(partnerOut(r.db, u, p));
        });
    }

    private static Object updatePartnerInfo(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            Map<String, Object> p = r.db.find("partners", "user_id", u.get("user_id"));
            if (p == null) {
                return Resp.fail(NO_ROLE, "you are not a partner yet");
            }
            Object bad = updatePartner(r, u, p);
            return bad != null ? bad : Resp.ok(partnerOut(r.db, u, p));
        });
    }

    private static Object updatePartner(Req r, Map<String, Object> u, Map<String, Object> p) {
        String area = r.p("businessArea", "");
        if (!area.isEmpty() && r.db.find("provinces", "code", area) == null) {
            return Resp.fail(MISSING, "unknown business area");
        }
        String card = r.p("identityCard", "");
        if (!card.isEmpty() && card.length() < 15) {
            return Resp.fail(MISSING, "invalid identity card number");
        }
        for (String k : new String[]{"businessArea", "name", "alipayAccount", "identityCard"}) {
            if (!r.p(k, "").isEmpty()) {
                p.put(k, r.p(k));
            }
        }
        if (!card.isEmpty()) {
            u.put("identityCard", card);
        }
        return null;
    }

    /** Profile edit (name, identity card, alipay account, shop phone/remark ...) for the role type given, else the technician fields (what the app sends here). */
    private static Object update(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            String type = r.p("roleType", "1");
            Object bad;
            if ("3".equals(type)) {
                Map<String, Object> p = r.db.find("partners", "user_id", u.get("user_id"));
                bad = p == null ? Resp.fail(NO_ROLE, "you are not a partner yet") : updatePartner(r, u, p);
            } else if ("2".equals(type)) {
                Map<String, Object> unit = unit(r.db, u.get("unitId"));
                bad = unit == null ? Resp.fail(NO_ROLE, "you have no repair shop") : null;
                for (String k : new String[]{"name", "phone", "remark"}) {
                    if (unit != null && !r.p(k, "").isEmpty()) {
                        unit.put(k, r.p(k));
                    }
                }
            } else {
                bad = applyUserFields(r, u);
            }
            return bad != null ? bad : Resp.ok(out(r.db, u));
        });
    }

    private static Object clockIn(Req r) throws Exception {
        return withUser(r, r.p("mechanicCode"), u -> {
            if (r.p("unit_id", "").isEmpty() || r.p("longitude", "").isEmpty() || r.p("latitude", "").isEmpty()) {
                return Resp.fail(MISSING, "unit and location are required");
            }
            Map<String, Object> unit = unit(r.db, r.p("unit_id"));
            if (unit == null) {
                return Resp.fail(MISSING, "unknown service station");
            }
            if (StationApi.distance(r, unit.get("latitude"), unit.get("longitude")) > 0.2) {
                return Resp.fail(TOO_FAR, "you are more than 200 m from the service station");
            }
            for (Map<String, Object> c : r.db.where("clockIns", "user_id", u.get("user_id"))) {
                if (r.p("unit_id").equals(c.get("unit_id")) && String.valueOf(c.get("time")).startsWith(Db.today())) {
                    return Resp.fail(EXISTS, "already clocked in today");
                }
            }
            Map<String, Object> c = new LinkedHashMap<>();
            c.put("id", r.db.nextId());
            c.put("user_id", u.get("user_id"));
            c.put("unit_id", r.p("unit_id"));
            c.put("longitude", r.d("longitude", 0));
            c.put("latitude", r.d("latitude", 0));
            c.put("time", Db.now());
            r.db.t("clockIns").add(c);
            return Resp.ok(null);
        });
    }
}
