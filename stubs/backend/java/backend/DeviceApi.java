// Part of the stand-in for the app's own server: shared devices, device appointments, device orders and
// payments.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.StationApi.alive;
import static backend.StationApi.copy;
import static backend.StationApi.fmt;
import static backend.StationApi.inum;
import static backend.StationApi.map;
import static backend.StationApi.millis;
import static backend.StationApi.needLogin;
import static backend.StationApi.num;
import static backend.StationApi.on;
import static backend.StationApi.round2;
import static backend.StationApi.s;
import static backend.StationApi.uid;
import static backend.StationApi.user;

final class DeviceApi {
    private static final String SIGN2_SALT = "SIGN_SALT_PLACEHOLDER";

    private DeviceApi() {
    }

    static void register(Backend b) {
        on(b, "repair/common/isShareDevice/", DeviceApi::isShareDevice);
        on(b, "repair/device/isShareOrService", DeviceApi::isShareOrService);
        on(b, "repair/device/getDetail", DeviceApi::detail);
        on(b, "repair/device/getCenterDeviceDetails", DeviceApi::centerDetail);
        on(b, "repair/device/getDeviceTypeList", r -> Resp.ok(types(r)));
        on(b, "repair/device/getList", DeviceApi::list);
        on(b, "repair/device/getUniDeviceList", DeviceApi::uniList);
        on(b, "repair/device/start", DeviceApi::start);
        on(b, "repair/device/close", DeviceApi::close);
        on(b, "repair/shareTool/getDeviceUsingAndHistory", DeviceApi::usingAndHistory);
        on(b, "repair/appoint/getDeviceAppointTimeList", DeviceApi::timeList);
        on(b, "repair/appoint/saveAppointInfo", DeviceApi::saveAppoint);
        on(b, "repair/appoint/getList", DeviceApi::appointList);
        on(b, "repair/appoint/cancelAppoint", DeviceApi::cancelAppoint);
        on(b, "repair/appoint/getShareService", DeviceApi::shareService);
        on(b, "repair/sdOrder/getOrderList", DeviceApi::orderList);
        on(b, "repair/sdOrder/getOrderDetail", r -> orderDetail(r, false));
        on(b, "repair/sdOrder/getOrderDetailForClient", r -> orderDetail(r, true));
        on(b, "repair/sdOrder/getOrderAndAppoint", DeviceApi::orderAndAppoint);
        on(b, "repair/station/getOrderListForBusiness", DeviceApi::businessOrders);
        on(b, "repair/station/getOrderListForBusiness/", DeviceApi::businessOrders);
        on(b, "repair/shareDevicePay/alipay", r -> prepay(r, 1));
        on(b, "repair/shareDevicePay/offlinePay", r -> prepay(r, 0));
        on(b, "repair/shareDevicePay/balancePayFirst", r -> prepay(r, 4));
        on(b, "repair/shareDevicePay/alipay/unpay", r -> payLast(r, 1));
        on(b, "repair/shareDevicePay/offlinePayLast", r -> payLast(r, 0));
        on(b, "repair/shareDevicePay/balancePayLast", r -> payLast(r, 4));
    }

    // ---- device state ----

    static Map<String, Object> device(Req r) {
        Map<String, Object> d = null;
        if (!r.p("deviceNo", "").isEmpty()) {
            d = r.db.find("devices", "tlKey", r.p("deviceNo"));
        }
        if (d == null && !r.p("deviceId", r.p("tlId", "")).isEmpty()) {
            d = r.db.find("devices", "tlId", r.p("deviceId", r.p("tlId")));
        }
        return alive(d) ? d : null;
    }

    static Map<String, Object> rule(Req r, Map<String, Object> d) {
        Map<String, Object> p = r.db.find("priceRules", "priceId", d.get("priceId"));
        return p == null ? new LinkedHashMap<>() : p;
    }

    /** The device as the app reads it (device details and cards). */
    static Map<String, Object> deviceJson(Req r, Map<String, Object> d) {
        Map<String, Object> p = rule(r, d);
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"tlId", "tlKey", "ttId", "tlRemark", "deviceUrl", "location", "payFrom", "isIot", "name"}) {
            m.put(k, s(d.get(k)));
        }
        m.put("type", inum(d.get("type")));
        m.put("countryCode", inum(d.get("countryCode")));
        m.put("currencyType", inum(p.get("currencyType")));
        m.put("payOrder", inum(p.get("payOrder")));
        m.put("isCashPledge", inum(d.get("isCashPledge")));
        m.put("isAppoint", inum(d.get("isAppoint")));
        m.put("isBusy", busy(r, d) ? 1 : 0);
        m.put("isDel", "0");
        m.put("deviceTypeName", StationApi.typeName(r, d.get("ttId")));
        m.put("priceId", (long) num(d.get("priceId")));
        m.put("timeType", inum(p.get("timeType")));
        m.put("longTime", num(p.get("longTime")));
        m.put("price", num(p.get("price")));
        m.put("chooseType", inum(p.get("chooseType")));
        m.put("exceedMinute", inum(p.get("exceedMinute")));
        m.put("exceedMinutePrice", num(p.get("exceedMinutePrice")));
        m.put("latitude", num(d.get("latitude")));
        m.put("longitude", num(d.get("longitude")));
        m.put("appointDayForward", inum(d.get("appointDayForward")));
        Map<String, Object> u = r.db.find("units", "id", d.get("unitId"));
        m.put("phone", u == null ? "" : s(u.get("phone")));
        double dist = StationApi.distance(r, d.get("latitude"), d.get("longitude"));
        m.put("distance", Math.max(0, dist));
        m.put("distanceUnit", 1);
        return m;
    }

    static boolean busy(Req r, Map<String, Object> d) {
        return d.get("userId") != null || inum(d.get("isBusy")) == 1 || currentAppoint(r, d) != null;
    }

    private static List<Map<String, Object>> slots(Req r) {
        return r.db.t("appointTimes");
    }

    private static Map<String, Object> slot(Req r, Object number) {
        return r.db.find("appointTimes", "number", number);
    }

    private static long[] span(Req r, Map<String, Object> a) {
        Map<String, Object> sl = slot(r, a.get("appointTimeNumber"));
        if (sl == null) {
            return new long[]{0, 0};
        }
        String day = s(a.get("appointDate"));
        return new long[]{millis(day + " " + sl.get("startTime")), millis(day + " " + sl.get("endTime"))};
    }

    /** Status with expiry applied: a booking whose slot has ended without use counts as expired (3). */
    private static int status(Req r, Map<String, Object> a) {
        int st = inum(a.get("status"));
        return st == 0 && span(r, a)[1] <= System.currentTimeMillis() ? 3 : st;
    }

    /** The booked appointment whose slot covers now, if any. */
    private static Map<String, Object> currentAppoint(Req r, Map<String, Object> d) {
        long now = System.currentTimeMillis();
        for (Map<String, Object> a : r.db.where("appointments", "deviceId", d.get("tlId"))) {
            long[] sp = span(r, a);
            if (inum(a.get("status")) == 0 && sp[0] <= now && now < sp[1]) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> validOrder(Req r, String userId, Map<String, Object> d) {
        String now = Db.now();
        for (Map<String, Object> o : r.db.where("sdOrders", "userId", userId)) {
            int ps = inum(o.get("payStatus"));
            if (s(o.get("tlId")).equals(s(d.get("tlId"))) && inum(o.get("payOrder")) == 1 && (ps == 1 || ps == 2)
                    && s(o.get("endTime")).compareTo(now) > 0) {
                return o;
            }
        }
        return null;
    }

    static boolean depositPaid(Req r, String userId) {
        Map<String, Object> dep = r.db.find("deposits", "userId", userId);
        return dep != null && inum(dep.get("state")) == 1;
    }

    private static Map<String, Object> use(Req r, String userId, Map<String, Object> d) {
        for (Map<String, Object> x : r.db.where("deviceUses", "tlId", d.get("tlId"))) {
            if ("using".equals(x.get("state")) && s(x.get("userId")).equals(userId)) {
                return x;
            }
        }
        return null;
    }

    private static Object isShareDevice(Req r) {
        String no = s(r.seg(0));
        String day = Backend.md5(Backend.md5(SIGN2_SALT + no) + Db.today());
        if (!day.equalsIgnoreCase(s(r.seg(1)))) {
            return Resp.fail(1000001, "sign error");
        }
        Map<String, Object> d = r.db.find("devices", "tlKey", no);
        return Resp.ok(map("isShareDevice", alive(d) && inum(d.get("type")) == 1));
    }

    private static Object isShareOrService(Req r) {
        Map<String, Object> d = device(r);
        if (d == null) {
            return Resp.fail(1003001, "device not found");
        }
        return Resp.ok(map("type", inum(d.get("type")) == 1 ? "1" : "0", "tlId", s(d.get("tlId")), "tlKey", s(d.get("tlKey"))));
    }

    private static Object detail(Req r) {
        Map<String, Object> d = device(r);
        if (d == null) {
            return Resp.fail(1003001, "device not found");
        }
        Map<String, Object> me = user(r);
        String userId = me == null ? "" : uid(me);
        Map<String, Object> m = deviceJson(r, d);
        Map<String, Object> cur = currentAppoint(r, d);
        m.put("onlineStatus", inum(d.get("onlineStatus")));
        m.put("isMyselfUsing", userId.equals(s(d.get("userId"))) ? 1 : 0);
        m.put("isReachAppointTime", cur != null && userId.equals(s(cur.get("userId"))) ? 1 : 0);
        m.put("isValidity", me != null && validOrder(r, userId, d) != null ? 1 : 0);
        m.put("isAlreadyCashPledge", me != null && depositPaid(r, userId) ? 1 : 0);
        m.put("depositAmount", StationApi.money(num(StationApi.cfg(r, "depositAmount", 0))));
        m.put("status", inum(d.get("status")));
        return Resp.ok(m);
    }

    private static Object centerDetail(Req r) {
        Map<String, Object> d = device(r);
        if (d == null) {
            return Resp.fail(1003001, "device not found");
        }
        Map<String, Object> me = user(r);
        Map<String, Object> m = prices(r, d);
        Map<String, Object> wp = r.db.find("workshops", "wpId", d.get("wpId"));
        m.put("tlId", s(d.get("tlId")));
        m.put("wpId", wp == null ? 0 : inum(wp.get("wpId")));
        m.put("wpKey", wp == null ? "" : s(wp.get("wpKey")));
        m.put("wpName", wp == null ? "" : s(wp.get("wsName")));
        m.put("shopType", wp == null ? 0 : 1);
        m.put("remark", s(d.get("tlRemark")));
        m.put("isAppoint", inum(d.get("isAppoint")));
        m.put("appointStatus", me == null || wp == null ? "" : WorkshopApi.appointStatusAt(r, uid(me), wp.get("wpId")));
        m.put("isUsing", busy(r, d) ? 1 : 0);
        m.put("deviceNo", s(d.get("tlKey")));
        m.put("deviceName", s(d.get("name")));
        m.put("deviceUrl", s(d.get("deviceUrl")));
        m.put("isIot", inum(d.get("isIot")));
        return Resp.ok(m);
    }

    /** A device's price rule as the app reads it. */
    private static Map<String, Object> prices(Req r, Map<String, Object> d) {
        Map<String, Object> p = rule(r, d);
        return map("price", StationApi.money(num(p.get("price"))), "timeType", inum(p.get("timeType")),
                "longTime", s(p.get("longTime")), "exceedMinute", inum(p.get("exceedMinute")),
                "exceedMinutePrice", num(p.get("exceedMinutePrice")), "chooseType", inum(p.get("chooseType")),
                "payOrder", inum(p.get("payOrder")), "currencyType", inum(p.get("currencyType")));
    }

    private static List<Map<String, Object>> types(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : r.db.t("deviceTypes")) {
            out.add(map("ttId", s(t.get("ttId")), "deviceTypeName", s(t.get("deviceTypeName"))));
        }
        return out;
    }

    private static Object list(Req r) {
        String tt = r.p("ttId", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : r.db.t("devices")) {
            if (alive(d) && inum(d.get("status")) == 0 && (tt.isEmpty() || tt.equals(s(d.get("ttId"))))) {
                Map<String, Object> m = deviceJson(r, d);
                m.put("tlUid", s(d.get("unitId")));
                m.put("ufId", "");
                m.put("stolenState", "0");
                m.put("createTime", s(d.get("createTime")));
                m.put("status", 0);
                out.add(m);
            }
        }
        out.sort((a, b) -> Double.compare(num(a.get("distance")), num(b.get("distance"))));
        return StationApi.page(r, out);
    }

    private static Object uniList(Req r) {
        String tt = r.p("ttId", "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : StationApi.unitDevicesOf(r, r.p("unitId", ""))) {
            if (inum(d.get("status")) == 0 && (tt.isEmpty() || tt.equals(s(d.get("ttId"))))) {
                Map<String, Object> m = prices(r, d);
                m.put("tlId", s(d.get("tlId")));
                m.put("deviceNo", s(d.get("tlKey")));
                m.put("deviceName", s(d.get("name")));
                m.put("deviceUrl", s(d.get("deviceUrl")));
                out.add(m);
            }
        }
        return Resp.ok(out);
    }

    // ---- use ----

    private static Object start(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        String userId = uid(me);
        Map<String, Object> d = device(r);
        if (d == null || inum(d.get("type")) != 1) {
            return Resp.fail(1003001, "device not found");
        }
        if (inum(d.get("status")) != 0) {
            return Resp.fail(1003004, "device is off the shelf");
        }
        if (inum(d.get("onlineStatus")) == 0) {
            return Resp.fail(1003005, "device is offline");
        }
        if (userId.equals(s(d.get("userId")))) {
            return Resp.fail(1003006, "you are already using this device");
        }
        Map<String, Object> cur = currentAppoint(r, d);
        boolean mine = cur != null && userId.equals(s(cur.get("userId")));
        if (d.get("userId") != null || inum(d.get("isBusy")) == 1 || (cur != null && !mine)) {
            return Resp.fail(1003002, "device is busy");
        }
        if (inum(d.get("isAppoint")) == 1 && !mine) {
            return Resp.fail(1003007, "please book this device first");
        }
        if (inum(d.get("isCashPledge")) == 1 && !depositPaid(r, userId)) {
            return Resp.fail(1003008, "deposit not paid");
        }
        if (inum(rule(r, d).get("payOrder")) == 1 && validOrder(r, userId, d) == null) {
            return Resp.fail(3000009, "please pay first");
        }
        String now = Db.now();
        d.put("userId", userId);
        if (mine) {
            cur.put("status", 1);
        }
        Map<String, Object> u = map("id", r.db.nextId(), "userId", userId, "tlId", s(d.get("tlId")), "tlKey", s(d.get("tlKey")),
                "startTime", now, "state", "using", "appointId", mine ? s(cur.get("id")) : null);
        r.db.t("deviceUses").add(u);
        return Resp.ok(map("tlId", s(d.get("tlId")), "startTime", now));
    }

    static long unitMinutes(int timeType) {
        switch (timeType) {
            case 0: return 1;
            case 1: return 60;
            case 2: return 60 * 24;
            case 3: return 60 * 24 * 30;
            case 4: return 60 * 24 * 365;
            default: return 0;
        }
    }

    /** Price of a use: the base price, plus each started overtime step beyond the rule's time. */
    static double usePrice(Map<String, Object> p, long minutes) {
        int timeType = inum(p.get("timeType"));
        if (timeType == -1 || inum(p.get("payOrder")) == -1) {
            return 0;
        }
        double price = num(p.get("price"));
        if (inum(p.get("chooseType")) == 1 && timeType == 1) {
            return price;
        }
        long over = minutes - (long) Math.ceil(num(p.get("longTime")) * unitMinutes(timeType));
        int step = inum(p.get("exceedMinute"));
        if (over > 0 && step > 0) {
            price += Math.ceil(over / (double) step) * num(p.get("exceedMinutePrice"));
        }
        return round2(price);
    }

    static String hms(long millis) {
        long sec = Math.max(0, millis / 1000);
        return String.format("%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    private static Object close(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        String userId = uid(me);
        Map<String, Object> d = device(r);
        Map<String, Object> u = d == null ? null : use(r, userId, d);
        if (u == null) {
            return Resp.fail(1003009, "you are not using this device");
        }
        long startMs = millis(s(u.get("startTime")));
        long endMs = System.currentTimeMillis();
        long minutes = Math.max(1, (long) Math.ceil((endMs - startMs) / 60000.0));
        Map<String, Object> p = rule(r, d);
        String useTime = hms(endMs - startMs);
        String now = fmt(endMs);
        u.put("state", "closed");
        u.put("endTime", now);
        d.remove("userId");
        Map<String, Object> a = r.db.find("appointments", "id", u.get("appointId"));
        if (a != null) {
            a.put("status", 3);
        }
        int payOrder = inum(p.get("payOrder"));
        String orderNo = "";
        double price = 0;
        if (payOrder == 1) {
            Map<String, Object> valid = validOrder(r, userId, d);
            orderNo = valid == null ? "" : s(valid.get("orderNo"));
        } else if (payOrder == 0) {
            price = usePrice(p, minutes);
            Map<String, Object> o = newOrder(r, userId, d, p, price, 1);
            o.put("payOrder", 0);
            o.put("startTime", u.get("startTime"));
            o.put("endTime", now);
            o.put("useTime", useTime);
            if (price <= 0) {
                o.put("payStatus", 1);
                o.put("payTime", now);
            }
            orderNo = s(o.get("orderNo"));
        }
        u.put("orderNo", orderNo);
        u.put("useTime", useTime);
        return Resp.ok(map("orderNo", orderNo, "useTime", useTime, "price", price));
    }

    private static Map<String, Object> newOrder(Req r, String userId, Map<String, Object> d, Map<String, Object> p, double price, int number) {
        String now = Db.now();
        Map<String, Object> o = map("id", r.db.nextId(), "orderNo", StationApi.orderNo(r, "SD"), "userId", userId,
                "tlId", s(d.get("tlId")), "tlKey", s(d.get("tlKey")), "priceId", (long) num(d.get("priceId")),
                "price", price, "payStatus", 0, "payOrder", inum(p.get("payOrder")), "number", number,
                "createTime", now, "timeType", inum(p.get("timeType")), "currencyType", inum(p.get("currencyType")),
                "longTime", num(p.get("longTime")), "payItem", 3, "payFrom", s(d.get("payFrom")), "isEvaluate", "0");
        r.db.t("sdOrders").add(o);
        return o;
    }

    private static Map<String, Object> usingRow(Req r, Map<String, Object> u, Map<String, Object> d) {
        Map<String, Object> m = deviceJson(r, d);
        m.put("startTime", s(u.get("startTime")));
        Map<String, Object> valid = validOrder(r, s(u.get("userId")), d);
        m.put("endTime", valid == null ? s(u.get("endTime")) : s(valid.get("endTime")));
        m.put("recentUseDate", s(u.get("endTime")).isEmpty() ? s(u.get("startTime")) : s(u.get("endTime")));
        m.put("time", s(u.get("useTime")));
        m.put("createTime", s(u.get("startTime")));
        return m;
    }

    private static Object usingAndHistory(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> using = new ArrayList<>();
        List<Map<String, Object>> history = new ArrayList<>();
        List<String> seen = new ArrayList<>();
        List<Map<String, Object>> uses = r.db.where("deviceUses", "userId", uid(me));
        for (int i = uses.size() - 1; i >= 0; i--) {
            Map<String, Object> u = uses.get(i);
            Map<String, Object> d = r.db.find("devices", "tlId", u.get("tlId"));
            if (!alive(d)) {
                continue;
            }
            if ("using".equals(u.get("state"))) {
                using.add(usingRow(r, u, d));
            } else if (!seen.contains(s(u.get("tlId")))) {
                seen.add(s(u.get("tlId")));
                history.add(usingRow(r, u, d));
            }
        }
        return Resp.ok(map("currentDate", Db.now(), "usingList", using, "historyList", history));
    }

    // ---- appointments ----

    private static Object timeList(Req r) {
        Map<String, Object> d = device(r);
        if (d == null) {
            return Resp.fail(1003001, "device not found");
        }
        Map<String, Object> m = deviceJson(r, d);
        Map<String, Object> days = new LinkedHashMap<>();
        int forward = Math.max(1, inum(d.get("appointDayForward")));
        long now = System.currentTimeMillis();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        for (int i = 0; i < forward; i++) {
            String day = df.format(new Date(now + i * 86400000L));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> sl : slots(r)) {
                boolean ok = millis(day + " " + sl.get("endTime")) > now && booking(r, d, day, sl.get("number")) == null;
                list.add(map("id", s(sl.get("id")), "type", s(sl.get("type")), "number", s(sl.get("number")),
                        "startTime", s(sl.get("startTime")), "endTime", s(sl.get("endTime")), "isMayAppoint", ok ? "1" : "0"));
            }
            days.put(day, list);
        }
        m.put("appointTimeMap", days);
        return Resp.ok(m);
    }

    private static Map<String, Object> booking(Req r, Map<String, Object> d, String day, Object number) {
        for (Map<String, Object> a : r.db.where("appointments", "deviceId", d.get("tlId"))) {
            int st = inum(a.get("status"));
            if ((st == 0 || st == 1) && day.equals(s(a.get("appointDate"))) && s(number).equals(s(a.get("appointTimeNumber")))) {
                return a;
            }
        }
        return null;
    }

    private static Object saveAppoint(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> d = device(r);
        if (d == null || inum(d.get("status")) != 0) {
            return Resp.fail(1003001, "device not found");
        }
        String day = r.p("appointDate", "");
        Map<String, Object> sl = slot(r, r.p("appointTimeNumber", ""));
        if (sl == null || day.isEmpty()) {
            return Resp.fail(1003010, "no such time slot");
        }
        long start = millis(day + " " + sl.get("startTime")), end = millis(day + " " + sl.get("endTime"));
        long last = millis(Db.today() + " 00:00:00") + Math.max(1, inum(d.get("appointDayForward"))) * 86400000L;
        if (start == 0 || end <= System.currentTimeMillis() || start >= last) {
            return Resp.fail(1003010, "this time slot can't be booked");
        }
        if (booking(r, d, day, sl.get("number")) != null) {
            return Resp.fail(1003011, "this time slot is already booked");
        }
        if (inum(d.get("isCashPledge")) == 1 && !depositPaid(r, uid(me))) {
            return Resp.fail(1003008, "deposit not paid");
        }
        Map<String, Object> a = map("id", r.db.nextId(), "appointNo", StationApi.orderNo(r, "AP"), "userId", uid(me),
                "deviceId", s(d.get("tlId")), "deviceNo", s(d.get("tlKey")), "appointDate", day,
                "appointTimeNumber", s(sl.get("number")), "status", 0, "createTime", Db.now());
        r.db.t("appointments").add(a);
        Map<String, Object> out = new LinkedHashMap<>(a);
        out.put("status", "0");
        out.put("latitude", num(d.get("latitude")));
        out.put("longitude", num(d.get("longitude")));
        return Resp.ok(out);
    }

    static Map<String, Object> appointRow(Req r, Map<String, Object> a) {
        Map<String, Object> d = r.db.find("devices", "tlId", a.get("deviceId"));
        Map<String, Object> sl = slot(r, a.get("appointTimeNumber"));
        Map<String, Object> m = copy(a, "id", "appointNo", "userId", "deviceId", "deviceNo", "appointDate", "appointTimeNumber", "createTime");
        m.put("status", status(r, a));
        m.put("startTime", sl == null ? "" : s(sl.get("startTime")));
        m.put("endTime", sl == null ? "" : s(sl.get("endTime")));
        m.put("deviceUrl", d == null ? "" : s(d.get("deviceUrl")));
        m.put("location", d == null ? "" : s(d.get("location")));
        m.put("deviceTypeName", d == null ? "" : StationApi.typeName(r, d.get("ttId")));
        m.put("latitude", d == null ? 0 : num(d.get("latitude")));
        m.put("longitude", d == null ? 0 : num(d.get("longitude")));
        return m;
    }

    private static List<Map<String, Object>> myAppoints(Req r, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = r.db.where("appointments", "userId", userId);
        for (int i = all.size() - 1; i >= 0; i--) {
            if (status(r, all.get(i)) == 0) {
                out.add(all.get(i));
            }
        }
        return out;
    }

    private static Object appointList(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> a : myAppoints(r, uid(me))) {
            out.add(appointRow(r, a));
        }
        return StationApi.page(r, out);
    }

    private static Object cancelAppoint(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = r.db.find("appointments", "id", r.p("appointId", ""));
        if (a == null || !uid(me).equals(s(a.get("userId")))) {
            return Resp.fail(1003012, "appointment not found");
        }
        if (inum(a.get("status")) != 0) {
            return Resp.fail(1003013, "this appointment can no longer be cancelled");
        }
        r.db.t("appointments").remove(a);
        return Resp.ok(map("id", s(a.get("id"))));
    }

    private static Map<String, Object> serviceItem(Req r, Map<String, Object> d) {
        Map<String, Object> m = deviceJson(r, d);
        m.put("deviceId", s(d.get("tlId")));
        m.put("deviceNo", s(d.get("tlKey")));
        Map<String, Object> u = r.db.find("units", "id", d.get("unitId"));
        m.put("unitName", u == null ? "" : s(u.get("name")));
        m.put("unitUrl", u == null ? "" : s(u.get("imageUrl")));
        return m;
    }

    private static Object shareService(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> lists = serviceLists(r, uid(me));
        Map<String, Object> out = Resp.ok(map("usingList", lists.get("using"), "appointList", lists.get("appoint")));
        out.put("currentDate", Db.now());
        return out;
    }

    private static Map<String, Object> serviceLists(Req r, String userId) {
        List<Map<String, Object>> using = new ArrayList<>();
        for (Map<String, Object> u : r.db.where("deviceUses", "userId", userId)) {
            Map<String, Object> d = r.db.find("devices", "tlId", u.get("tlId"));
            if ("using".equals(u.get("state")) && d != null) {
                Map<String, Object> m = serviceItem(r, d);
                Map<String, Object> valid = validOrder(r, userId, d);
                m.put("id", s(u.get("id")));
                m.put("status", 1);
                m.put("userId", userId);
                m.put("appointDate", "");
                m.put("startTime", s(u.get("startTime")));
                m.put("endTime", valid == null ? "" : s(valid.get("endTime")));
                m.put("createTime", s(u.get("startTime")));
                using.add(m);
            }
        }
        List<Map<String, Object>> appoint = new ArrayList<>();
        for (Map<String, Object> a : myAppoints(r, userId)) {
            Map<String, Object> d = r.db.find("devices", "tlId", a.get("deviceId"));
            if (d != null) {
                Map<String, Object> m = serviceItem(r, d);
                m.putAll(appointRow(r, a));
                appoint.add(m);
            }
        }
        return map("using", using, "appoint", appoint);
    }

    // ---- orders ----

    private static Map<String, Object> orderItem(Req r, Map<String, Object> o) {
        Map<String, Object> d = r.db.find("devices", "tlId", o.get("tlId"));
        Map<String, Object> m = copy(o, "id", "orderNo", "userId", "payTime", "createTime", "payFrom", "timeType", "currencyType", "longTime", "isEvaluate", "payStatus", "payItem");
        m.put("price", StationApi.money(num(o.get("price"))));
        m.put("deviceName", d == null ? "" : s(d.get("name")));
        m.put("deviceTypeName", d == null ? "" : StationApi.typeName(r, d.get("ttId")));
        m.put("deviceUrl", d == null ? "" : s(d.get("deviceUrl")));
        m.put("deviceNo", s(o.get("tlKey")));
        m.put("type", d == null ? 1 : inum(d.get("type")));
        m.put("costRuleId", s(o.get("priceId")));
        Map<String, Object> u = d == null ? null : r.db.find("units", "id", d.get("unitId"));
        m.put("unitName", u == null ? "" : s(u.get("name")));
        m.put("unitUrl", u == null ? "" : s(u.get("imageUrl")));
        return m;
    }

    private static List<Map<String, Object>> myOrders(Req r, String userId) {
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = r.db.where("sdOrders", "userId", userId);
        for (int i = all.size() - 1; i >= 0; i--) {
            out.add(all.get(i));
        }
        return out;
    }

    private static Object orderList(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> o : myOrders(r, uid(me))) {
            out.add(orderItem(r, o));
        }
        return StationApi.page(r, out);
    }

    /** Orders on the devices of the caller's stations, newest first. */
    /** The owner's device orders; path segment {userId}; payStatus 1 = unpaid only, 2 = paid only. */
    private static Object businessOrders(Req r) {
        Map<String, Object> me = r.seg(0) == null ? user(r) : r.db.find("users", "user_id", r.seg(0));
        int want = r.i("payStatus", 0);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = r.db.t("sdOrders");
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> o = all.get(i);
            Map<String, Object> d = r.db.find("devices", "tlId", o.get("tlId"));
            boolean paid = inum(o.get("payStatus")) != 0;
            if (d != null && StationApi.ownsUnit(r, uid(me), d.get("unitId")) && (want == 0 || (want == 2) == paid)) {
                Map<String, Object> m = orderItem(r, o);
                Map<String, Object> who = r.db.find("users", "user_id", o.get("userId"));
                m.put("nickName", who == null ? "" : s(who.get("nick_name")));
                m.put("userHead", who == null ? "" : s(who.get("url")));
                out.add(m);
            }
        }
        return StationApi.page(r, out);
    }

    private static Object orderDetail(Req r, boolean forClient) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> o = r.db.find("sdOrders", "orderNo", r.p("orderNo", ""));
        Map<String, Object> d = o == null ? null : r.db.find("devices", "tlId", o.get("tlId"));
        boolean owner = d != null && StationApi.ownsUnit(r, uid(me), d.get("unitId"));
        if (o == null || !(uid(me).equals(s(o.get("userId"))) || (forClient && owner))) {
            return Resp.fail(1003014, "order not found");
        }
        Map<String, Object> m = copy(o, "orderNo", "createTime", "payTime", "useTime", "payStatus", "orderPayFrom", "payOrder",
                "startTime", "endTime", "timeType", "currencyType", "priceId", "payItem", "tlKey", "tlId", "userId");
        m.put("price", StationApi.money(num(o.get("price"))));
        m.put("orderCreateTime", s(o.get("createTime")));
        m.put("number", s(o.get("number")));
        m.put("payFrom", s(o.get("payFrom")));
        m.put("orderPayFrom", o.get("orderPayFrom") == null ? -1 : inum(o.get("orderPayFrom")));
        m.put("status", s(o.get("payStatus")));
        if (d != null) {
            m.put("ttId", s(d.get("ttId")));
            m.put("deviceTypeName", StationApi.typeName(r, d.get("ttId")));
            m.put("deviceUrl", s(d.get("deviceUrl")));
            m.put("location", s(d.get("location")));
            m.put("isAppoint", s(d.get("isAppoint")));
            m.put("countryCode", s(d.get("countryCode")));
            m.put("type", s(d.get("type")));
        }
        return Resp.ok(m);
    }

    private static Object orderAndAppoint(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        int type = r.i("type", 0);
        Map<String, Object> lists = serviceLists(r, uid(me));
        List<Map<String, Object>> orders = new ArrayList<>();
        for (Map<String, Object> o : myOrders(r, uid(me))) {
            int ps = inum(o.get("payStatus"));
            boolean paid = ps == 1 || ps == 2;
            if (type == 0 || (type == 3 && ps == 0) || (type == 4 && paid && "0".equals(s(o.get("isEvaluate"))))) {
                orders.add(orderItem(r, o));
            }
        }
        return Resp.ok(map("usingList", type == 0 || type == 2 ? lists.get("using") : new ArrayList<>(),
                "orderList", orders, "appointList", type == 0 || type == 1 ? lists.get("appoint") : new ArrayList<>()));
    }

    // ---- payments ----

    static boolean allows(Object payFrom, int payType) {
        return StationApi.ids(s(payFrom)).contains(String.valueOf(payType));
    }

    /** Takes amount from the caller's balance; false when it isn't enough. */
    static boolean charge(Req r, String userId, double amount) {
        Map<String, Object> b = r.db.find("balances", "userId", userId);
        if (b == null) {
            b = map("userId", userId, "balance", num(StationApi.cfg(r, "initialBalance", 0)));
            r.db.t("balances").add(b);
        }
        if (num(b.get("balance")) + 1e-9 < amount) {
            return false;
        }
        b.put("balance", round2(num(b.get("balance")) - amount));
        return true;
    }

    /** Marks an order paid (offline or balance); a prepaid order then opens its period of use. */
    private static void settle(Req r, Map<String, Object> o, int payType) {
        o.put("payStatus", payType == 0 ? 2 : 1);
        o.put("orderPayFrom", payType);
        o.put("payTime", Db.now());
        Map<String, Object> d = r.db.find("devices", "tlId", o.get("tlId"));
        if (inum(o.get("payOrder")) == 1 && d != null) {
            Map<String, Object> valid = validOrder(r, s(o.get("userId")), d);
            long from = Math.max(System.currentTimeMillis(), valid == null ? 0 : millis(s(valid.get("endTime"))));
            long span = (long) (inum(o.get("number")) * num(o.get("longTime")) * unitMinutes(inum(o.get("timeType")))) * 60000L;
            o.put("startTime", fmt(from));
            o.put("endTime", fmt(from + span));
        }
    }

    private static Map<String, Object> payAnswer(Map<String, Object> o, int payType) {
        Map<String, Object> m = map("orderNo", s(o.get("orderNo")), "orderCreateTime", s(o.get("createTime")));
        if (payType == 1) {
            m.put("payInfo", map("alipayAPPStr", StationApi.alipayStr(s(o.get("orderNo")), num(o.get("price")), "device")));
        }
        return Resp.ok(m);
    }

    private static Object prepay(Req r, int payType) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> d = device(r);
        if (d == null) {
            return Resp.fail(1003001, "device not found");
        }
        Map<String, Object> p = rule(r, d);
        if (!s(d.get("priceId")).equals(r.p("priceId", s(d.get("priceId")))) || inum(p.get("payOrder")) != 1) {
            return Resp.fail(1003015, "this device is not paid in advance");
        }
        if (!allows(d.get("payFrom"), payType)) {
            return Resp.fail(1003016, "this payment type is not accepted for this device");
        }
        int number = r.i("number", 1);
        if (number < 1) {
            return Resp.fail(1003017, "bad number");
        }
        double amount = round2(num(p.get("price")) * number);
        if (payType == 4 && !charge(r, uid(me), amount)) {
            return Resp.fail(1003018, "balance not enough");
        }
        Map<String, Object> o = newOrder(r, uid(me), d, p, amount, number);
        o.put("payItem", r.i("payItem", 3));
        if (payType != 1) {
            settle(r, o, payType);
        }
        return payAnswer(o, payType);
    }

    private static Object payLast(Req r, int payType) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> o = r.db.find("sdOrders", "orderNo", r.p("orderNo", ""));
        if (o == null || !uid(me).equals(s(o.get("userId")))) {
            return Resp.fail(1003014, "order not found");
        }
        if (inum(o.get("payStatus")) != 0) {
            return Resp.fail(1003019, "this order is not waiting for payment");
        }
        if (!allows(o.get("payFrom"), payType)) {
            return Resp.fail(1003016, "this payment type is not accepted for this device");
        }
        if (payType == 4 && !charge(r, uid(me), num(o.get("price")))) {
            return Resp.fail(1003018, "balance not enough");
        }
        if (payType != 1) {
            settle(r, o, payType);
        }
        return payAnswer(o, payType);
    }
}
