// Part of the stand-in for the app's own server: stations (units), work positions, owner management,
// plus the small helpers the station, device and workshop modules share.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class StationApi {
    private StationApi() {
    }

    static void register(Backend b) {
        on(b, "repair/station/selectListForRange", StationApi::range);
        on(b, "repair/station/searchListByKeyword", StationApi::search);
        on(b, "repair/station/getWXCDetail/", StationApi::wxcDetail);
        on(b, "repair/station/getWXCDetail", StationApi::wxcDetail);
        on(b, "repair/unitWork/getDetail", StationApi::workDetail);
        on(b, "repair/device/v162/getDetail", StationApi::deviceCard);
        on(b, "repair/station/update", StationApi::update);
        on(b, "repair/station/delete", StationApi::delete);
        on(b, "repair/unitWork/getPageList", StationApi::workPage);
        on(b, "repair/unitWork/updateIsBusy", StationApi::updateIsBusy);
        on(b, "repair/device/getPageList", StationApi::devicePage);
        on(b, "repair/station/getUnitDevices/", StationApi::unitDevices);
        on(b, "repair/device/updateStatusOrDel/", StationApi::statusOrDel);
        on(b, "repair/order/getList/", StationApi::unitOrders);
        on(b, "repair/station/getAppointListForBusiness/", StationApi::businessAppoints);
        on(b, "repair/unitWork/getGradeAmount", StationApi::gradeAmount);
        on(b, "repair/unitWork/getGradeAmountByProductId", StationApi::gradeByProduct);
        on(b, "repair/deviceType/verifySerialNo", StationApi::verifySerial);
        on(b, "repair/shareDevicePay/upgradeUnitAlipay", StationApi::upgradeAlipay);
        on(b, "repair/unitWork/bandingSerialNo/", StationApi::bindSerial);
        on(b, "repair/station/getUnitById", StationApi::unitById);
    }

    // ---- shared helpers ----

    static void on(Backend b, String path, Route rt) {
        b.on(path, r -> {
            synchronized (r.db) {
                return rt.handle(r);
            }
        });
    }

    static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    static double num(Object o) {
        try {
            return o instanceof Number ? ((Number) o).doubleValue() : Double.parseDouble(s(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int inum(Object o) {
        return (int) num(o);
    }

    static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static String money(double d) {
        return String.format(Locale.US, "%.2f", d);
    }

    /** The signed-in caller (users row by mechanicCode, else user_id / userId), or null. */
    static Map<String, Object> user(Req r) {
        String id = r.p("mechanicCode", r.p("user_id", r.p("userId")));
        return id == null ? null : r.db.find("users", "user_id", id);
    }

    static String uid(Map<String, Object> u) {
        return s(u.get("user_id"));
    }

    static Map<String, Object> needLogin() {
        return Resp.fail(2000013, "please log in again");
    }

    static Map<String, Object> copy(Map<String, Object> src, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            if (src != null && src.get(k) != null) {
                m.put(k, src.get(k));
            }
        }
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    static Map<String, Object> page(Req r, List<?> all) {
        int size = Math.max(1, r.i("pageSize", 10));
        int from = Math.max(0, (Math.max(1, r.i("pageNum", r.i("pageNo", 1))) - 1) * size);
        List<?> part = from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
        return Resp.ok(new ArrayList<>(part), all.size());
    }

    static List<String> ids(String csv) {
        List<String> out = new ArrayList<>();
        for (String x : s(csv).split(",")) {
            if (!x.trim().isEmpty()) {
                out.add(x.trim());
            }
        }
        return out;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Distance in km from the request's latitude/longitude, or -1 when the request has no position. */
    static double distance(Req r, Object lat, Object lng) {
        if (r.p("latitude", "").isEmpty() || r.p("longitude", "").isEmpty()) {
            return -1;
        }
        return round2(km(r.d("latitude", 0), r.d("longitude", 0), num(lat), num(lng)));
    }

    static long millis(String dateTime) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime).getTime();
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static Object cfg(Req r, String key, Object def) {
        List<Map<String, Object>> t = r.db.t("stationSettings");
        Object v = t.isEmpty() ? null : t.get(0).get(key);
        return v == null ? def : v;
    }

    static String orderNo(Req r, String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + r.db.nextId();
    }

    /** The order string handed to the Alipay SDK; nothing here ever marks such an order paid. */
    static String alipayStr(String orderNo, double amount, String subject) {
        // Unlike a real Alipay app-payment order string, this one has no app_id, method, charset,
        // version, biz_content or sign fields; it only carries the order number, amount and
        // subject as plain key=value pairs.
        return "out_trade_no=" + orderNo + "&total_amount=" + money(amount) + "&subject=" + subject
                + "&product_code=QUICK_MSECURITY_PAY&timestamp=" + Db.now();
    }

    static boolean alive(Map<String, Object> row) {
        return row != null && !"1".equals(s(row.get("isDel")));
    }

    static List<Map<String, Object>> ownedUnits(Req r, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : r.db.where("units", "ownerId", userId)) {
            if (alive(u)) {
                out.add(u);
            }
        }
        return out;
    }

    static boolean ownsUnit(Req r, String userId, Object unitId) {
        Map<String, Object> u = r.db.find("units", "id", unitId);
        return alive(u) && s(u.get("ownerId")).equals(userId);
    }

    static List<Map<String, Object>> unitDevicesOf(Req r, Object unitId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : r.db.where("devices", "unitId", unitId)) {
            if (alive(d)) {
                out.add(d);
            }
        }
        return out;
    }

    static String typeName(Req r, Object ttId) {
        Map<String, Object> t = r.db.find("deviceTypes", "ttId", ttId);
        return t == null ? "" : s(t.get("deviceTypeName"));
    }

    // ---- units ----

    private static Map<String, Object> unitCard(Req r, Map<String, Object> u) {
        Map<String, Object> m = copy(u, "id", "name", "location", "latitude", "longitude", "grade", "psId",
                "heartImgUrlSmall", "heartImgUrlBig", "contactsName", "phone");
        m.put("workNum", String.valueOf(r.db.where("unitWorks", "unitId", u.get("id")).size()));
        double d = distance(r, u.get("latitude"), u.get("longitude"));
        // under 1 km in whole metres (unit 0), else in km (unit 1), as UniDeviceDialog reads them
        boolean metres = d >= 0 && d < 1;
        m.put("distance", metres ? Math.round(d * 1000) : Math.max(0, d));
        m.put("distanceUnit", metres ? 0 : 1);
        return m;
    }

    private static List<Map<String, Object>> sortedCards(Req r, List<Map<String, Object>> units) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> near = new ArrayList<>(units);
        near.sort((a, b) -> Double.compare(distance(r, a.get("latitude"), a.get("longitude")), distance(r, b.get("latitude"), b.get("longitude"))));
        for (Map<String, Object> u : near) {
            out.add(unitCard(r, u));
        }
        return out;
    }

    private static Object range(Req r) {
        double rangeKm = num(cfg(r, "rangeKm", 100));
        boolean known = r.d("latitude", 0) != 0 || r.d("longitude", 0) != 0;
        List<Map<String, Object>> in = new ArrayList<>();
        for (Map<String, Object> u : r.db.t("units")) {
            if (alive(u) && (!known || distance(r, u.get("latitude"), u.get("longitude")) <= rangeKm)) {
                in.add(u);
            }
        }
        return Resp.ok(sortedCards(r, in));
    }

    private static Object search(Req r) {
        String k = r.p("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<Map<String, Object>> in = new ArrayList<>();
        for (Map<String, Object> u : r.db.t("units")) {
            if (alive(u) && !k.isEmpty() && (s(u.get("name")).toLowerCase(Locale.ROOT).contains(k)
                    || s(u.get("location")).toLowerCase(Locale.ROOT).contains(k))) {
                in.add(u);
            }
        }
        return Resp.ok(sortedCards(r, in));
    }

    private static Object wxcDetail(Req r) {
        String id = r.seg(0) != null && !r.seg(0).isEmpty() ? r.seg(0) : r.p("unitId", r.p("id"));
        Map<String, Object> u = r.db.find("units", "id", id);
        if (!alive(u)) {
            return Resp.fail(1002001, "station not found");
        }
        Map<String, Object> m = copy(u, "id", "name", "location", "latitude", "longitude", "phone", "contactsName",
                "imageUrl", "avgStar", "grade", "psId", "remark", "businessTimeDesc", "businessScopeDesc", "createTime");
        m.put("appUserId", s(u.get("ownerId")));
        List<Map<String, Object>> images = new ArrayList<>();
        if (!s(u.get("imageUrl")).isEmpty()) {
            images.add(map("type", 3, "url", u.get("imageUrl")));
        }
        m.put("images", images);
        List<Map<String, Object>> works = new ArrayList<>();
        for (Map<String, Object> w : r.db.where("unitWorks", "unitId", u.get("id"))) {
            works.add(copy(w, "id", "name", "imageUrl", "grade", "isBusy", "unitId", "serialNo", "remark"));
        }
        m.put("workList", works);
        m.put("workNum", String.valueOf(works.size()));
        List<Map<String, Object>> devs = new ArrayList<>();
        for (Map<String, Object> d : unitDevicesOf(r, u.get("id"))) {
            Map<String, Object> x = copy(d, "tlId", "tlKey", "ttId", "name", "deviceUrl", "isBusy", "status", "isIot", "unitId");
            x.put("deviceTypeName", typeName(r, d.get("ttId")));
            devs.add(x);
        }
        m.put("deviceList", devs);
        m.put("evaluateCount", "0");
        m.put("evaluates", new ArrayList<>());
        return Resp.ok(m);
    }

    private static Object workDetail(Req r) {
        Map<String, Object> w = r.db.find("unitWorks", "id", r.p("id", ""));
        if (w == null) {
            return Resp.fail(1002002, "work position not found");
        }
        Map<String, Object> u = r.db.find("units", "id", w.get("unitId"));
        Map<String, Object> m = copy(w, "id", "name", "isBusy", "grade", "imageUrl", "unitId", "serialNo", "remark");
        m.put("phone", u == null ? "" : s(u.get("phone")));
        m.put("location", u == null ? "" : s(u.get("location")));
        List<Map<String, Object>> types = new ArrayList<>();
        if (w.get("ttIds") instanceof List) {
            for (Object tt : (List<?>) w.get("ttIds")) {
                types.add(map("deviceTypeId", s(tt), "workId", s(w.get("id")), "deviceTypeName", typeName(r, tt)));
            }
        }
        m.put("deviceTypeList", types);
        List<Map<String, Object>> services = new ArrayList<>();
        if (w.get("services") instanceof List) {
            for (Object sv : (List<?>) w.get("services")) {
                services.add(map("workId", s(w.get("id")), "deviceTypeName", s(sv)));
            }
        }
        m.put("serviceList", services);
        return Resp.ok(m);
    }

    private static Object deviceCard(Req r) {
        Map<String, Object> d = r.db.find("devices", "tlId", r.p("deviceId", ""));
        if (!alive(d)) {
            return Resp.fail(1003001, "device not found");
        }
        Map<String, Object> m = copy(d, "tlId", "tlKey", "ttId", "name", "isBusy", "deviceUrl", "location", "status", "unitId", "isIot");
        Map<String, Object> u = r.db.find("units", "id", d.get("unitId"));
        m.put("phone", u == null ? "" : s(u.get("phone")));
        m.put("deviceTypeName", typeName(r, d.get("ttId")));
        return Resp.ok(m);
    }

    private static Object update(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> u = r.db.find("units", "id", r.p("id", s(me.get("unitId"))));
        if (!alive(u) || !s(u.get("ownerId")).equals(uid(me))) {
            return Resp.fail(1002003, "not your station");
        }
        for (String k : new String[]{"name", "location", "phone", "remark", "imageUrl", "contactsName"}) {
            if (r.p(k) != null) {
                u.put(k, r.p(k));
            }
        }
        if (!r.p("latitude", "").isEmpty() && !r.p("longitude", "").isEmpty()) {
            u.put("latitude", r.d("latitude", 0));
            u.put("longitude", r.d("longitude", 0));
        }
        return Resp.ok(copy(u, "id", "name", "location", "latitude", "longitude", "imageUrl"));
    }

    private static Object delete(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<String> list = ids(r.p("unitIdArr"));
        for (String id : list) {
            if (!ownsUnit(r, uid(me), id)) {
                return Resp.fail(1002003, "not your station: " + id);
            }
        }
        for (String id : list) {
            r.db.find("units", "id", id).put("isDel", "1");
            if (id.equals(s(me.get("unitId")))) {
                me.remove("unitId");
            }
        }
        return Resp.ok(list);
    }

    private static String unitOf(Req r, Map<String, Object> me) {
        String unitId = r.p("unitId", s(me.get("unitId")));
        if (unitId.isEmpty()) {
            List<Map<String, Object>> own = ownedUnits(r, uid(me));
            unitId = own.isEmpty() ? "" : s(own.get(0).get("id"));
        }
        return unitId;
    }

    private static Object workPage(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        Map<String, Object> u = r.db.find("units", "id", unitOf(r, me));
        if (alive(u)) {
            for (Map<String, Object> w : r.db.where("unitWorks", "unitId", u.get("id"))) {
                Map<String, Object> m = copy(w, "id", "name", "grade", "serialNo", "imageUrl", "isBusy", "unitId", "remark", "createTime");
                m.put("appUserId", s(u.get("ownerId")));
                m.put("location", s(u.get("location")));
                m.put("phone", s(u.get("phone")));
                out.add(m);
            }
        }
        return page(r, out);
    }

    private static Object updateIsBusy(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        boolean device = "2".equals(r.p("type"));
        Map<String, Object> row = device ? r.db.find("devices", "tlId", r.p("id", "")) : r.db.find("unitWorks", "id", r.p("id", ""));
        if (!alive(row) || !ownsUnit(r, uid(me), row.get("unitId"))) {
            return Resp.fail(1002004, "not found");
        }
        if (device && row.get("userId") != null) {
            return Resp.fail(1003002, "device is in use");
        }
        row.put("isBusy", r.i("isBusy", 0) == 1 ? 1 : 0);
        return Resp.ok(map("id", r.p("id"), "isBusy", row.get("isBusy")));
    }

    private static Object devicePage(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        String unitId = unitOf(r, me);
        if (ownsUnit(r, uid(me), unitId)) {
            for (Map<String, Object> d : unitDevicesOf(r, unitId)) {
                out.add(ownerDevice(r, d));
            }
        }
        return page(r, out);
    }

    private static Map<String, Object> ownerDevice(Req r, Map<String, Object> d) {
        Map<String, Object> m = DeviceApi.deviceJson(r, d);
        m.put("status", inum(d.get("status")));
        m.put("isDel", s(d.get("isDel")).isEmpty() ? "0" : s(d.get("isDel")));
        m.put("unitId", s(d.get("unitId")));
        m.put("createTime", s(d.get("createTime")));
        return m;
    }

    private static Object unitDevices(Req r) {
        String userId = r.seg(0) == null ? "" : r.seg(0);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> u : ownedUnits(r, userId)) {
            for (Map<String, Object> d : unitDevicesOf(r, u.get("id"))) {
                out.add(ownerDevice(r, d));
            }
        }
        return page(r, out);
    }

    private static Object statusOrDel(Req r) {
        String userId = s(r.seg(0));
        int status;
        try {
            status = Integer.parseInt(s(r.seg(1)));
        } catch (NumberFormatException e) {
            return Resp.fail(1003003, "bad status");
        }
        if (status < 0 || status > 2) {
            return Resp.fail(1003003, "bad status");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : ids(r.p("deviceIds"))) {
            Map<String, Object> d = r.db.find("devices", "tlId", id);
            if (!alive(d) || !ownsUnit(r, userId, d.get("unitId"))) {
                return Resp.fail(1003001, "not your device: " + id);
            }
            if (d.get("userId") != null) {
                return Resp.fail(1003002, "device is in use: " + id);
            }
            list.add(d);
        }
        for (Map<String, Object> d : list) {
            if (status == 2) {
                d.put("isDel", "1");
            } else {
                d.put("status", status);
            }
        }
        return Resp.ok(list.size());
    }

    // ---- grades, serial numbers and upgrade orders ----

    private static Object unitOrders(Req r) {
        String userId = r.seg(0) != null && !r.seg(0).isEmpty() ? r.seg(0) : r.p("mechanicCode", "");
        List<Map<String, Object>> all = new ArrayList<>();
        double income = 0;
        List<Map<String, Object>> rows = r.db.where("unitOrders", "userId", userId);
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> o = rows.get(i);
            Map<String, Object> m = copy(o, "id", "userId", "workId", "unitId", "payWay", "amount", "payTime", "orderNo",
                    "payGrade", "payStatus", "createTime", "startDate", "endDate", "strStartDate", "strEndDate", "serialNo");
            Map<String, Object> w = r.db.find("unitWorks", "id", o.get("workId"));
            m.put("workName", w == null ? "" : s(w.get("name")));
            m.put("workImage", w == null ? "" : s(w.get("imageUrl")));
            m.put("yzcCouponCode", "");
            all.add(m);
            if (inum(o.get("payStatus")) == 1) {
                income += num(o.get("amount"));
            }
        }
        int size = Math.max(1, r.i("pageSize", 10));
        int from = Math.max(0, (Math.max(1, r.i("pageNum", 1)) - 1) * size);
        List<Map<String, Object>> part = from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
        return Resp.ok(map("totalIncome", money(income), "list", part), all.size());
    }

    private static Object businessAppoints(Req r) {
        String userId = s(r.seg(0));
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> rows = r.db.t("appointments");
        for (int i = rows.size() - 1; i >= 0; i--) {
            Map<String, Object> a = rows.get(i);
            Map<String, Object> d = r.db.find("devices", "tlId", a.get("deviceId"));
            if (d == null || !ownsUnit(r, userId, d.get("unitId"))) {
                continue;
            }
            Map<String, Object> m = DeviceApi.appointRow(r, a);
            Map<String, Object> who = r.db.find("users", "user_id", a.get("userId"));
            m.put("nickName", who == null ? "" : s(who.get("nick_name")));
            m.put("userHead", who == null ? "" : s(who.get("url")));
            m.put("deviceName", s(d.get("name")));
            out.add(m);
        }
        return page(r, out);
    }

    private static Map<String, Object> ownedWork(Req r, Map<String, Object> me, String workId) {
        Map<String, Object> w = r.db.find("unitWorks", "id", workId);
        return w != null && ownsUnit(r, uid(me), w.get("unitId")) ? w : null;
    }

    private static List<Map<String, Object>> privileges(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (o instanceof List) {
            for (Object p : (List<?>) o) {
                @SuppressWarnings("unchecked")
                Map<String, Object> pm = (Map<String, Object>) p;
                out.add(new LinkedHashMap<>(pm));
            }
        }
        return out;
    }

    private static Object gradeAmount(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> w = ownedWork(r, me, r.p("workId", ""));
        if (w == null) {
            return Resp.fail(1002002, "work position not found");
        }
        List<Map<String, Object>> grades = new ArrayList<>();
        for (Map<String, Object> g : r.db.t("gradeAmounts")) {
            if (g.get("productId") == null) {
                grades.add(map("grade", inum(g.get("grade")), "amount", money(num(g.get("amount"))),
                        "privilegeList", privileges(g.get("privilegeList"))));
            }
        }
        Map<String, Object> u = r.db.find("units", "id", w.get("unitId"));
        Map<String, Object> work = copy(w, "id", "name", "unitId", "isBusy", "imageUrl", "remark", "serialNo");
        work.put("grade", s(w.get("grade")));
        return Resp.ok(map("work", work, "unit", copy(u, "id", "name", "location", "phone", "imageUrl"), "gradeList", grades));
    }

    private static Object gradeByProduct(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> w = ownedWork(r, me, r.p("workId", ""));
        Map<String, Object> g = r.db.find("gradeAmounts", "productId", r.p("productId", ""));
        if (w == null || g == null) {
            return Resp.fail(1002005, "product not found");
        }
        return Resp.ok(map("work", copy(w, "id", "name", "imageUrl", "serialNo"), "gradeMssage",
                map("productId", s(g.get("productId")), "amount", money(num(g.get("amount"))),
                        "privilegeList", privileges(g.get("privilegeList")))));
    }

    private static Object verifySerial(Req r) {
        Map<String, Object> sn = r.db.find("serials", "serialNo", r.p("serialNo", ""));
        return Resp.ok(map("flag", sn == null ? 1 : 0));
    }

    private static Object upgradeAlipay(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> w = ownedWork(r, me, r.p("workId", ""));
        if (w == null) {
            return Resp.fail(1002002, "work position not found");
        }
        String serial = r.p("serialNo", "");
        if (!serial.isEmpty() && r.db.find("serials", "serialNo", serial) == null) {
            return Resp.fail(1002006, "serial number not found");
        }
        Map<String, Object> g = r.p("productId", "").isEmpty() ? r.db.find("gradeAmounts", "grade", r.p("grade", ""))
                : r.db.find("gradeAmounts", "productId", r.p("productId"));
        if (g == null) {
            return Resp.fail(1002005, "grade not found");
        }
        String no = orderNo(r, "UP");
        String now = Db.now();
        r.db.t("unitOrders").add(map("id", r.db.nextId(), "orderNo", no, "userId", uid(me), "workId", s(w.get("id")),
                "unitId", s(w.get("unitId")), "payGrade", inum(g.get("grade")), "amount", money(num(g.get("amount"))),
                "payWay", "1", "payStatus", 0, "createTime", now, "serialNo", serial));
        return Resp.ok(map("orderNo", no, "orderCreateTime", now,
                "payInfo", map("alipayAPPStr", alipayStr(no, num(g.get("amount")), "grade"))));
    }

    private static Object bindSerial(Req r) {
        String userId = s(r.seg(0));
        String serial = r.seg(1) != null ? r.seg(1) : r.p("serialNo", "");
        String workId = r.seg(2) != null ? r.seg(2) : r.p("workId", "");
        Map<String, Object> sn = r.db.find("serials", "serialNo", serial);
        Map<String, Object> w = r.db.find("unitWorks", "id", workId);
        if (sn == null) {
            return Resp.fail(1002006, "serial number not found");
        }
        if (w == null || !ownsUnit(r, userId, w.get("unitId"))) {
            return Resp.fail(1002002, "work position not found");
        }
        if (!s(sn.get("workId")).isEmpty() && !s(sn.get("workId")).equals(workId)) {
            return Resp.fail(1002007, "serial number already bound");
        }
        sn.put("workId", workId);
        w.put("serialNo", serial);
        return Resp.ok(map("workId", workId, "serialNo", serial));
    }

    private static Object unitById(Req r) {
        Map<String, Object> u = r.db.find("units", "id", r.p("id", r.p("unitId", "")));
        if (!alive(u)) {
            return Resp.fail(1002001, "station not found");
        }
        Map<String, Object> m = copy(u, "id", "name", "psId", "location", "latitude", "longitude", "phone", "grade", "imageUrl", "createTime");
        m.put("appUserId", s(u.get("ownerId")));
        return Resp.ok(m);
    }
}
