// Part of the stand-in for the app's own server: deposit, workshop reservations, workshop tools, invoices and
// the workshop pay calls.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static backend.StationApi.copy;
import static backend.StationApi.fmt;
import static backend.StationApi.inum;
import static backend.StationApi.map;
import static backend.StationApi.millis;
import static backend.StationApi.money;
import static backend.StationApi.needLogin;
import static backend.StationApi.num;
import static backend.StationApi.on;
import static backend.StationApi.round2;
import static backend.StationApi.s;
import static backend.StationApi.uid;
import static backend.StationApi.user;

final class WorkshopApi {
    private static final String P = "repair/appointment_work_shop/";

    private WorkshopApi() {
    }

    static void register(Backend b) {
        on(b, P + "qry_deposit_state", WorkshopApi::depositState);
        on(b, P + "pay_busi", WorkshopApi::payBusi);
        on(b, P + "refound_deposit", r -> depositMove(r, 1, 2));
        on(b, P + "cancelDepositReturn", r -> depositMove(r, 2, 1));
        on(b, "repair/alipay/sdAppPay", WorkshopApi::sdAppPay);
        on(b, P + "qryWpShops", WorkshopApi::wpShops);
        on(b, P + "isAppointment", WorkshopApi::isAppointment);
        on(b, P + "qryWshops", WorkshopApi::wShops);
        on(b, P + "appointment_work_shop", WorkshopApi::reserve);
        on(b, P + "getUserAppointStatus", WorkshopApi::appointStatus);
        on(b, P + "getUserServiceListInfo", WorkshopApi::serviceList);
        on(b, P + "appoint_info", WorkshopApi::appointInfo);
        on(b, P + "cancel_appoint", WorkshopApi::cancel);
        on(b, P + "sign_in", WorkshopApi::signIn);
        on(b, P + "sign_out", r -> signOut(r, false));
        on(b, P + "closeOverTimeDevcie", r -> signOut(r, true));
        on(b, P + "appoint_feeItem_list", WorkshopApi::feeItems);
        on(b, P + "qry_ws_tool_list", WorkshopApi::toolList);
        on(b, P + "start_tool_use", WorkshopApi::startTool);
        on(b, P + "stop_tool_use", WorkshopApi::stopTool);
        on(b, P + "renew_appointment", WorkshopApi::renew);
        on(b, "repair/rfid/offlineByWsId", WorkshopApi::offlineTools);
        on(b, P + "order_info_list", WorkshopApi::orderList);
        on(b, P + "delOrder", WorkshopApi::delOrder);
        on(b, P + "getIsOvertime", WorkshopApi::isOvertime);
        on(b, "repair/share_rep_access/save_invoice_info", WorkshopApi::saveInvoice);
    }

    // ---- deposit and pay orders ----

    private static Map<String, Object> deposit(Req r, String userId) {
        Map<String, Object> d = r.db.find("deposits", "userId", userId);
        if (d == null) {
            d = map("userId", userId, "state", 0);
            r.db.t("deposits").add(d);
        }
        return d;
    }

    private static double depositAmount(Req r) {
        return num(StationApi.cfg(r, "depositAmount", 0));
    }

    private static Object depositState(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        return Resp.ok(map("state", inum(deposit(r, uid(me)).get("state")), "depositAmount", depositAmount(r)));
    }

    /** An Alipay (1) or WeChat (2) pay order: answers what the app hands to the SDK; it stays unpaid. */
    private static Object payOrder(Req r, String userId, int payItem, int payType, double amount, String ref) {
        if (payType != 1 && payType != 2) {
            return Resp.fail(1005001, "unsupported payment type");
        }
        long orderId = r.db.nextId();
        String no = StationApi.orderNo(r, "WS");
        String now = Db.now();
        r.db.t("payOrders").add(map("orderId", orderId, "orderNo", no, "userId", userId, "payItem", payItem, "payType", payType,
                "amount", round2(amount), "ref", ref, "paid", false, "createTime", now));
        Map<String, Object> data = map("orderId", orderId, "orderNo", no, "orderCreateTime", now, "amount", money(amount));
        if (payType == 1) {
            data.put("payInfo", map("alipayAPPStr", StationApi.alipayStr(no, amount, "item" + payItem)));
        } else {
            String nonce = Backend.md5(no + now).substring(0, 16);
            String ts = String.valueOf(System.currentTimeMillis() / 1000);
            // The prepay id is made here from the order number. WeChat issues prepay ids only
            // through its own order call, so the id handed to the app's SDK is one WeChat never
            // issued.
            String prepay = "wx" + no;
            Map<String, Object> pi = map("appid", s(StationApi.cfg(r, "wxApp", "")), "partnerid", s(StationApi.cfg(r, "wxPartner", "")),
                    "prepayid", prepay, "noncestr", nonce, "timestamp", ts, "package", "Sign=WXPay");
            // The sign is an MD5 of the fields in key order with nothing added after the
            // timestamp. WeChat's MD5 signing appends the merchant key as "&key=…" before hashing,
            // so WeChat would not accept this sign.
            pi.put("sign", Backend.md5("appid=" + pi.get("appid") + "&noncestr=" + nonce + "&package=Sign=WXPay&partnerid="
                    + pi.get("partnerid") + "&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase(Locale.ROOT));
            data.put("payInfo", pi);
        }
        return Resp.ok(data);
    }

    private static Object payBusi(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        int item = r.i("payItem", 0);
        int type = r.i("payType", 1);
        if (item == 1) {
            if (inum(deposit(r, uid(me)).get("state")) != 0) {
                return Resp.fail(1005002, "the deposit is already paid");
            }
            return payOrder(r, uid(me), 1, type, depositAmount(r), "");
        }
        if (item == 4) {
            Map<String, Object> a = r.p("wsAppointId", "").isEmpty() ? latest(r, uid(me), 2) : mine(r, me, r.p("wsAppointId"));
            if (a == null || inum(a.get("wsInUse")) != 2) {
                return Resp.fail(1005003, "no service waiting for payment");
            }
            Object out = payOrder(r, uid(me), 4, type, num(a.get("totalFee")), s(a.get("wsAppointId")));
            @SuppressWarnings("unchecked")
            Map<String, Object> data = (Map<String, Object>) ((Map<String, Object>) out).get("data");
            if (data != null) {
                data.put("orderId", inum(a.get("orderId")));
            }
            return out;
        }
        return Resp.fail(1005004, "unknown pay item");
    }

    private static Object depositMove(Req r, int from, int to) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> d = deposit(r, uid(me));
        if (inum(d.get("state")) != from) {
            return Resp.fail(1005005, from == 1 ? "no paid deposit to refund" : "no refund in progress");
        }
        if (to == 2) {
            for (Map<String, Object> a : r.db.where("wsAppoints", "userId", uid(me))) {
                int st = inum(a.get("wsInUse"));
                if (st == 0 || st == 1 || st == 2) {
                    return Resp.fail(1005006, "finish your reservation first");
                }
            }
            if (!r.db.where("devices", "userId", uid(me)).isEmpty()) {
                return Resp.fail(1005006, "finish using the device first");
            }
        }
        d.put("state", to);
        return Resp.ok(map("state", to));
    }

    private static Object sdAppPay(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> rule = r.db.find("castRules", "id", r.p("toolCostId", ""));
        if (rule == null) {
            return Resp.fail(1005007, "price rule not found");
        }
        return payOrder(r, uid(me), 3, r.i("payType", 1), num(rule.get("price")), s(rule.get("id")));
    }

    // ---- workshops ----

    private static Map<String, Object> wsCard(Req r, Map<String, Object> wp) {
        Map<String, Object> m = copy(wp, "wpId", "wpKey", "wsName", "regionId", "regionName", "address", "wsImgUrl");
        m.put("wpId", s(wp.get("wpId")));
        m.put("wsLongitude", num(wp.get("wsLongitude")));
        m.put("wsLatitude", num(wp.get("wsLatitude")));
        m.put("distance", Math.max(0, StationApi.distance(r, wp.get("wsLatitude"), wp.get("wsLongitude"))));
        List<String> tools = new ArrayList<>();
        for (Map<String, Object> t : r.db.where("wsTools", "wpId", wp.get("wpId"))) {
            if (!tools.contains(s(t.get("toolName")))) {
                tools.add(s(t.get("toolName")));
            }
        }
        m.put("tools", tools);
        return m;
    }

    private static Object wpShops(Req r) {
        String key = r.p("wpKey", "");
        String word = r.p("keyWord", "").toLowerCase(Locale.ROOT);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> wp : r.db.t("workshops")) {
            if ((key.isEmpty() || key.equals(s(wp.get("wpKey")))) && (word.isEmpty()
                    || s(wp.get("wsName")).toLowerCase(Locale.ROOT).contains(word) || s(wp.get("address")).toLowerCase(Locale.ROOT).contains(word))) {
                out.add(wsCard(r, wp));
            }
        }
        if (!key.isEmpty() && out.isEmpty()) {
            return Resp.fail(1006001, "workshop not found");
        }
        return Resp.ok(out);
    }

    private static Object isAppointment(Req r) {
        Map<String, Object> wp = r.db.find("workshops", "wpKey", r.p("wpKey", ""));
        if (wp == null) {
            return Resp.fail(1006001, "workshop not found");
        }
        return Resp.ok(map("isAppointment", inum(wp.get("isAppointment")) == 1));
    }

    private static List<String> days(Req r) {
        List<String> out = new ArrayList<>();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        int n = Math.max(1, inum(StationApi.cfg(r, "wsDaysForward", 3)));
        for (int i = 0; i < n; i++) {
            out.add(df.format(new Date(System.currentTimeMillis() + i * 86400000L)));
        }
        return out;
    }

    private static List<Map<String, Object>> rules(Req r) {
        return r.db.t("wsRules");
    }

    private static Map<String, Object> ruleAt(Req r, int index) {
        return r.db.find("wsRules", "ruleIndex", index);
    }

    /** The day n days after day ("yyyy-MM-dd"). */
    private static String shift(String day, int n) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis(day + " 12:00:00") + n * 86400000L));
    }

    /** Position of period index on day counted over all days, so a reservation may run into the next day. */
    private static long pos(Req r, String day, int index) {
        return millis(day + " 12:00:00") / 86400000L * Math.max(1, rules(r).size()) + index;
    }

    private static boolean taken(Req r, Object wsId, String day, int index) {
        long at = pos(r, day, index);
        for (Map<String, Object> a : r.db.where("wsAppoints", "wsId", wsId)) {
            int st = inum(a.get("wsInUse"));
            if (st == 0 || st == 1) {
                long first = pos(r, s(a.get("date")), inum(a.get("startRuleIndex")));
                if (at >= first && at < first + inum(a.get("ruleNum"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The id the app books by: one per work station, day and period. */
    private static long slotId(Req r, Object wsId, String day, int index) {
        for (Map<String, Object> sl : r.db.where("wsSlots", "wsId", wsId)) {
            if (day.equals(s(sl.get("date"))) && inum(sl.get("ruleIndex")) == index) {
                return (long) num(sl.get("id"));
            }
        }
        long id = r.db.nextId();
        r.db.t("wsSlots").add(map("id", id, "wsId", s(wsId), "date", day, "ruleIndex", index));
        return id;
    }

    private static Object wShops(Req r) {
        Map<String, Object> wp = r.db.find("workshops", "wpKey", r.p("wpKey", ""));
        if (wp == null) {
            return Resp.fail(1006001, "workshop not found");
        }
        long now = System.currentTimeMillis();
        List<Map<String, Object>> hops = new ArrayList<>();
        for (Map<String, Object> ws : r.db.where("workStations", "wpId", wp.get("wpId"))) {
            List<Map<String, Object>> dates = new ArrayList<>();
            for (String day : days(r)) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Map<String, Object> ru : rules(r)) {
                    int idx = inum(ru.get("ruleIndex"));
                    boolean allow = millis(day + " " + ru.get("endTime")) > now && !taken(r, ws.get("wsId"), day, idx);
                    list.add(map("ruleId", slotId(r, ws.get("wsId"), day, idx), "ruleIndex", idx, "date", day, "timeState", allow ? 2 : 1,
                            "beginTime", s(ru.get("beginTime")), "endTime", s(ru.get("endTime")),
                            "feeVal", num(ru.get("feeVal")), "allowOrder", allow));
                }
                dates.add(map("date", day, "dateState", 1, "rules", list));
            }
            Map<String, Object> h = copy(ws, "wsId", "wsKey", "workTypeName", "wsType");
            h.put("wsId", s(ws.get("wsId")));
            h.put("wpId", s(wp.get("wpId")));
            h.put("deposit", money(depositAmount(r)));
            h.put("wsAppointmentInfos", dates);
            hops.add(h);
        }
        return Resp.ok(map("wsName", s(wp.get("wsName")), "address", s(wp.get("address")), "wsImgUrl", s(wp.get("wsImgUrl")),
                "wpId", s(wp.get("wpId")), "wpKey", s(wp.get("wpKey")), "wshopInfos", hops));
    }

    // ---- reservations ----

    private static Map<String, Object> mine(Req r, Map<String, Object> me, String wsAppointId) {
        Map<String, Object> a = r.db.find("wsAppoints", "wsAppointId", wsAppointId);
        return a != null && uid(me).equals(s(a.get("userId"))) ? a : null;
    }

    /** The caller's newest reservation in one of the given wsInUse states (none given: any live one). */
    private static Map<String, Object> latest(Req r, String userId, int... states) {
        List<Map<String, Object>> all = r.db.where("wsAppoints", "userId", userId);
        for (int i = all.size() - 1; i >= 0; i--) {
            int st = inum(all.get(i).get("wsInUse"));
            for (int want : states.length == 0 ? new int[]{1, 0, 2} : states) {
                if (st == want) {
                    return all.get(i);
                }
            }
        }
        return null;
    }

    /** The reservation named by wsAppointId, or the caller's current one. */
    private static Map<String, Object> target(Req r, Map<String, Object> me) {
        return r.p("wsAppointId", "").isEmpty() ? latest(r, uid(me)) : mine(r, me, r.p("wsAppointId"));
    }

    private static Object reserve(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        if (!"1".equals(s(me.get("status")))) {
            return Resp.fail(1006002, "technician certification required");
        }
        if (inum(deposit(r, uid(me)).get("state")) != 1) {
            return Resp.fail(1006003, "please pay the deposit first");
        }
        if (latest(r, uid(me)) != null) {
            return Resp.fail(1006004, "you already have a reservation");
        }
        Map<String, Object> slot = r.db.find("wsSlots", "id", r.p("ruleId", ""));
        Map<String, Object> ws = slot == null ? null : r.db.find("workStations", "wsId", slot.get("wsId"));
        String day = r.p("appointDate", "");
        int first = r.i("startRuleIndex", -1);
        int n = Math.max(1, r.i("ruleNum", 1));
        if (ws == null) {
            return Resp.fail(1006005, "work station not found");
        }
        int per = Math.max(1, rules(r).size());
        String lastDay = shift(day, (first + n - 1) / per);
        if (!day.equals(s(slot.get("date"))) || first != inum(slot.get("ruleIndex")) || !days(r).contains(lastDay)) {
            return Resp.fail(1006006, "this time can't be reserved");
        }
        double fee = 0;
        for (int k = first; k < first + n; k++) {
            String d = shift(day, k / per);
            Map<String, Object> ru = ruleAt(r, k % per);
            if (ru == null || taken(r, ws.get("wsId"), d, k % per) || millis(d + " " + ru.get("endTime")) <= System.currentTimeMillis()) {
                return Resp.fail(1006006, "this time can't be reserved");
            }
            fee += num(ru.get("feeVal"));
        }
        long id = r.db.nextId();
        Map<String, Object> a = map("wsAppointId", id, "userId", uid(me), "wsId", s(ws.get("wsId")), "wpId", s(ws.get("wpId")),
                "date", day, "beginTime", day + " " + ruleAt(r, first).get("beginTime"),
                "endTime", lastDay + " " + ruleAt(r, (first + n - 1) % per).get("endTime"), "startRuleIndex", first, "ruleNum", n,
                "plateNumber", r.p("plateNumber", ""), "feeVal", round2(fee), "deposit", money(depositAmount(r)),
                "wsInUse", 0, "createTime", Db.now(), "feeItems", new ArrayList<Map<String, Object>>());
        r.db.t("wsAppoints").add(a);
        return Resp.ok(map("wsAppointId", String.valueOf(id)));
    }

    private static Map<String, Object> station(Req r, Map<String, Object> a) {
        Map<String, Object> ws = r.db.find("workStations", "wsId", a.get("wsId"));
        return ws == null ? new LinkedHashMap<>() : ws;
    }

    private static Map<String, Object> shop(Req r, Map<String, Object> a) {
        Map<String, Object> wp = r.db.find("workshops", "wpId", a.get("wpId"));
        return wp == null ? new LinkedHashMap<>() : wp;
    }

    private static boolean overtime(Map<String, Object> a) {
        return inum(a.get("wsInUse")) == 1 && millis(s(a.get("endTime"))) < System.currentTimeMillis();
    }

    static String appointStatusAt(Req r, String userId, Object wpId) {
        Map<String, Object> a = latest(r, userId, 1, 0);
        return a != null && s(a.get("wpId")).equals(s(wpId)) ? s(a.get("wsInUse")) : "";
    }

    private static Object appointStatus(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = latest(r, uid(me));
        if (a == null) {
            return Resp.ok(null);
        }
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId")), "wsInUse", inum(a.get("wsInUse")),
                "deposit", s(a.get("deposit")), "feeVal", inum(a.get("wsInUse")) == 2 ? num(a.get("totalFee")) : num(a.get("feeVal"))));
    }

    private static Object serviceList(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = r.db.where("wsAppoints", "userId", uid(me));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> a = all.get(i);
            int st = inum(a.get("wsInUse"));
            if (st < 0 || st > 2) {
                continue;
            }
            Map<String, Object> wp = shop(r, a);
            out.add(map("wsAppointId", inum(a.get("wsAppointId")), "date", s(a.get("date")), "startTime", s(a.get("beginTime")),
                    "endTime", s(a.get("endTime")), "workShopName", s(wp.get("wsName")),
                    "workTypeName", s(station(r, a).get("workTypeName")), "stationImg", s(wp.get("wsImgUrl")),
                    "state", overtime(a) ? 3 : st, "mills", millis(s(a.get("beginTime")))));
        }
        return Resp.ok(out, out.size());
    }

    private static String minutesText(Object dateTime) {
        String t = s(dateTime);
        return t.length() >= 16 ? t.substring(0, 16) : t;
    }

    private static Object appointInfo(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = target(r, me);
        if (a == null) {
            return Resp.fail(1006007, "reservation not found");
        }
        Map<String, Object> wp = shop(r, a);
        Map<String, Object> ws = station(r, a);
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId")), "wsName", s(wp.get("wsName")), "address", s(wp.get("address")),
                "wsLongitude", num(wp.get("wsLongitude")), "wsLatitude", num(wp.get("wsLatitude")), "date", s(a.get("date")),
                "beginTime", minutesText(a.get("beginTime")), "endTime", minutesText(a.get("endTime")),
                "plateNumber", s(a.get("plateNumber")), "feeVal", num(a.get("feeVal")), "deposit", s(a.get("deposit")),
                "wsType", s(ws.get("wsType")), "workTypeName", s(ws.get("workTypeName")), "wsImgUrl", s(wp.get("wsImgUrl")),
                "wsInUse", inum(a.get("wsInUse"))));
    }

    private static Object cancel(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = target(r, me);
        if (a == null || inum(a.get("wsInUse")) != 0) {
            return Resp.fail(1006008, "no reservation to cancel");
        }
        a.put("wsInUse", -1);
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId"))));
    }

    private static Object signIn(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> ws = r.db.find("workStations", "wsKey", r.p("wsKey", ""));
        Map<String, Object> wp = ws == null ? null : r.db.find("workshops", "wpId", ws.get("wpId"));
        Map<String, Object> a = wp != null && inum(wp.get("isAppointment")) == 0 && latest(r, uid(me)) == null ? walkIn(r, me, ws)
                : "0".equals(r.p("wsAppointId", "0")) ? latest(r, uid(me), 0) : mine(r, me, r.p("wsAppointId"));
        if (a == null || inum(a.get("wsInUse")) != 0) {
            return Resp.fail(1006007, "no reservation to sign in");
        }
        if (!r.p("wsKey", "").equals(s(station(r, a).get("wsKey")))) {
            return Resp.fail(1006009, "this is not your reserved work station");
        }
        long now = System.currentTimeMillis();
        long early = (long) num(StationApi.cfg(r, "signInEarlyMinutes", 30)) * 60000L;
        if (now < millis(s(a.get("beginTime"))) - early || now >= millis(s(a.get("endTime")))) {
            return Resp.fail(1006010, "not within the reserved time");
        }
        a.put("wsInUse", 1);
        a.put("signInTime", Db.now());
        items(a).add(map("imgUrl", s(shop(r, a).get("wsImgUrl")), "payTime", Db.now(), "itemName", s(station(r, a).get("workTypeName")),
                "duration", s(a.get("ruleNum")), "fee", num(a.get("feeVal"))));
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId"))));
    }

    /**
     * A walk-in at a station that takes no reservations (the app's scan with trade_promotion): a reservation of the
     * period running now, which the sign-in then starts (for a caller who holds no other); none while the bay is taken.
     */
    private static Map<String, Object> walkIn(Req r, Map<String, Object> me, Map<String, Object> ws) {
        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        for (Map<String, Object> ru : rules(r)) {
            int idx = inum(ru.get("ruleIndex"));
            if (millis(day + " " + ru.get("beginTime")) <= now && now < millis(day + " " + ru.get("endTime")) + 1000
                    && !taken(r, ws.get("wsId"), day, idx)) {
                Map<String, Object> a = map("wsAppointId", r.db.nextId(), "userId", uid(me), "wsId", s(ws.get("wsId")),
                        "wpId", s(ws.get("wpId")), "date", day, "beginTime", fmt(now), "endTime", day + " " + ru.get("endTime"),
                        "startRuleIndex", idx, "ruleNum", 1, "plateNumber", "", "feeVal", num(ru.get("feeVal")),
                        "deposit", money(depositAmount(r)), "wsInUse", 0, "createTime", Db.now(), "feeItems", new ArrayList<Map<String, Object>>());
                r.db.t("wsAppoints").add(a);
                return a;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> items(Map<String, Object> a) {
        Object l = a.get("feeItems");
        if (!(l instanceof List)) {
            l = new ArrayList<Map<String, Object>>();
            a.put("feeItems", l);
        }
        return (List<Map<String, Object>>) l;
    }

    private static List<Map<String, Object>> toolsInUse(Req r, Map<String, Object> a) {
        return r.db.where("wsTools", "wsAppointId", a.get("wsAppointId"));
    }

    /** Running fee of a tool in use: its fee per period for each started period. */
    private static double toolFee(Map<String, Object> t) {
        long ms = System.currentTimeMillis() - millis(s(t.get("beginTime")));
        int per = Math.max(1, inum(t.get("feeMinutes")));
        return round2(Math.max(1, Math.ceil(ms / 60000.0 / per)) * num(t.get("feeVal")));
    }

    private static double overtimeFee(Req r, Map<String, Object> a, long until) {
        long over = until - millis(s(a.get("endTime")));
        if (over <= 0) {
            return 0;
        }
        return round2(Math.ceil(over / 1800000.0) * num(StationApi.cfg(r, "overtimeFeePer30Min", 0)));
    }

    private static double total(Req r, Map<String, Object> a) {
        double sum = 0;
        for (Map<String, Object> it : items(a)) {
            sum += num(it.get("fee"));
        }
        for (Map<String, Object> t : toolsInUse(r, a)) {
            sum += toolFee(t);
        }
        if (inum(a.get("wsInUse")) == 1 && s(a.get("signOutTime")).isEmpty()) { // signOut has added it as an item
            sum += overtimeFee(r, a, System.currentTimeMillis());
        }
        return round2(sum);
    }

    private static Object signOut(Req r, boolean forOvertime) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = r.p("wsAppointId", "").isEmpty() ? latest(r, uid(me), 1) : mine(r, me, r.p("wsAppointId"));
        if (a == null || inum(a.get("wsInUse")) != 1) {
            return Resp.fail(1006011, "you are not signed in");
        }
        if (!r.p("wsKey", "").isEmpty() && !r.p("wsKey").equals(s(station(r, a).get("wsKey")))) {
            return Resp.fail(1006009, "this is not your work station");
        }
        if (forOvertime && !overtime(a)) {
            return Resp.fail(1006012, "the reservation has not run over");
        }
        if (!toolsInUse(r, a).isEmpty()) {
            return Resp.fail(1006013, "return the tools in use first");
        }
        long now = System.currentTimeMillis();
        double over = overtimeFee(r, a, now);
        if (over > 0) {
            items(a).add(map("imgUrl", "", "payTime", fmt(now), "itemName", "overtime",
                    "duration", DeviceApi.hms(now - millis(s(a.get("endTime")))), "fee", over));
        }
        a.put("signOutTime", fmt(now));
        a.put("totalFee", total(r, a));
        a.put("orderId", r.db.nextId());
        a.put("orderSn", StationApi.orderNo(r, "WO"));
        a.put("wsInUse", num(a.get("totalFee")) > 0 ? 2 : 3);
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId")), "totalFee", num(a.get("totalFee")), "orderId", inum(a.get("orderId"))));
    }

    private static Object feeItems(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = r.p("wsAppointId", "").isEmpty() ? latest(r, uid(me), 1, 2) : mine(r, me, r.p("wsAppointId"));
        if (a == null) {
            return Resp.fail(1006007, "reservation not found");
        }
        Map<String, Object> wp = shop(r, a);
        Map<String, Object> ws = station(r, a);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> it : items(a)) {
            list.add(new LinkedHashMap<>(it));
        }
        for (Map<String, Object> t : toolsInUse(r, a)) {
            list.add(map("imgUrl", s(t.get("deviceUrl")), "payTime", s(t.get("beginTime")), "itemName", s(t.get("toolName")),
                    "duration", DeviceApi.hms(System.currentTimeMillis() - millis(s(t.get("beginTime")))), "fee", toolFee(t)));
        }
        String begin = s(a.get("signInTime")).isEmpty() ? s(a.get("beginTime")) : s(a.get("signInTime"));
        long end = s(a.get("signOutTime")).isEmpty() ? System.currentTimeMillis() : millis(s(a.get("signOutTime")));
        return Resp.ok(map("wsImgUrl", s(wp.get("wsImgUrl")), "wsName", s(wp.get("wsName")), "workTypeName", s(ws.get("workTypeName")),
                "wsKey", s(ws.get("wsKey")), "wsId", s(ws.get("wsId")), "date", s(a.get("date")), "beginTime", begin,
                "endTime", s(a.get("endTime")), "totalFee", inum(a.get("wsInUse")) == 1 ? total(r, a) : num(a.get("totalFee")),
                "toolInUseNum", String.valueOf(toolsInUse(r, a).size()), "plate_no", s(a.get("plateNumber")),
                "wsLatitude", num(wp.get("wsLatitude")), "wsLongitude", num(wp.get("wsLongitude")), "address", s(wp.get("address")),
                "duration", DeviceApi.hms(end - millis(begin)), "feeType", 0, "feeItemList", list,
                "wsAppointId", s(a.get("wsAppointId")), "wsInUse", inum(a.get("wsInUse"))));
    }

    // ---- workshop tools ----

    private static Map<String, Object> toolRow(Map<String, Object> t) {
        Map<String, Object> m = copy(t, "toolName", "toolRemark", "iotSn", "deviceUrl", "videoUrl");
        m.put("toolId", inum(t.get("toolId")));
        m.put("state", inum(t.get("state")));
        boolean using = inum(t.get("state")) == 1;
        m.put("beginTime", using ? s(t.get("beginTime")) : "");
        m.put("usedTime", using ? DeviceApi.hms(System.currentTimeMillis() - millis(s(t.get("beginTime")))) : "00:00:00");
        m.put("custFee", using ? toolFee(t) : 0.0);
        String per = s(t.get("feeMinutes"));
        m.put("feeRuleDesc", num(t.get("feeVal")) + "元/" + (per.length() == 1 ? "0" + per : per) + "分钟");
        return m;
    }

    private static Object toolList(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = latest(r, uid(me), 1);
        String sn = r.p("iotSn", "");
        List<Map<String, Object>> out = new ArrayList<>();
        if (a != null) {
            for (Map<String, Object> t : r.db.where("wsTools", "wpId", a.get("wpId"))) {
                boolean visible = inum(t.get("state")) != 1 || s(a.get("wsAppointId")).equals(s(t.get("wsAppointId")));
                if (visible && (sn.isEmpty() || sn.equals(s(t.get("iotSn"))))) {
                    out.add(toolRow(t));
                }
            }
        }
        return Resp.ok(out);
    }

    private static boolean certified(Req r, String userId, Object ttId) {
        for (Map<String, Object> v : r.db.where("toolVideos", "userId", userId)) {
            if (s(v.get("tt_id")).equals(s(ttId)) && inum(v.get("videoState")) == 1) {
                return true;
            }
        }
        return false;
    }

    private static Object startTool(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = latest(r, uid(me), 1);
        Map<String, Object> t = r.db.find("wsTools", "toolId", r.p("tl_id", ""));
        if (a == null) {
            return Resp.fail(1006011, "you are not signed in");
        }
        if (t == null || !s(t.get("wpId")).equals(s(a.get("wpId")))) {
            return Resp.fail(1006014, "tool not found in this workshop");
        }
        if (inum(t.get("state")) != 0) {
            return Resp.fail(1006015, "the tool is not free");
        }
        if (inum(t.get("needAuth")) == 1 && !certified(r, uid(me), t.get("ttId"))) {
            return Resp.fail(1004060, "certification required for this tool");
        }
        t.put("state", 1);
        t.put("beginTime", Db.now());
        t.put("wsAppointId", s(a.get("wsAppointId")));
        return Resp.ok(toolRow(t));
    }

    private static Object stopTool(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = latest(r, uid(me), 1);
        Map<String, Object> t = r.db.find("wsTools", "toolId", r.p("tl_id", ""));
        if (a == null || t == null || inum(t.get("state")) != 1 || !s(a.get("wsAppointId")).equals(s(t.get("wsAppointId")))) {
            return Resp.fail(1006016, "you are not using this tool");
        }
        double fee = toolFee(t);
        items(a).add(map("imgUrl", s(t.get("deviceUrl")), "payTime", Db.now(), "itemName", s(t.get("toolName")),
                "duration", DeviceApi.hms(System.currentTimeMillis() - millis(s(t.get("beginTime")))), "fee", fee));
        t.put("state", 0);
        t.remove("beginTime");
        t.remove("wsAppointId");
        return Resp.ok(map("toolId", inum(t.get("toolId")), "fee", fee));
    }

    private static Object renew(Req r) {
        Map<String, Object> me = user(r);
        // InServiceActivity sends the appointment id alone
        Map<String, Object> a = me != null ? target(r, me) : r.db.find("wsAppoints", "wsAppointId", r.p("wsAppointId", ""));
        if (a == null || inum(a.get("wsInUse")) != 1) {
            return Resp.fail(1004033, "you are not signed in");
        }
        int per = Math.max(1, rules(r).size());
        int next = inum(a.get("startRuleIndex")) + inum(a.get("ruleNum"));
        String day = shift(s(a.get("date")), next / per);
        Map<String, Object> ru = ruleAt(r, next % per);
        if (ru == null || taken(r, a.get("wsId"), day, next % per)) {
            return Resp.fail(1004034, "the next period is not free");
        }
        a.put("ruleNum", inum(a.get("ruleNum")) + 1);
        a.put("endTime", day + " " + ru.get("endTime"));
        a.put("feeVal", round2(num(a.get("feeVal")) + num(ru.get("feeVal"))));
        items(a).add(map("imgUrl", "", "payTime", Db.now(), "itemName", "renew", "duration", "1", "fee", num(ru.get("feeVal"))));
        return Resp.ok(map("wsAppointId", s(a.get("wsAppointId")), "endTime", s(a.get("endTime"))));
    }

    /** Tools still out (in use) on the work station wsId. */
    private static Object offlineTools(Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : r.db.t("wsTools")) {
            Map<String, Object> a = r.db.find("wsAppoints", "wsAppointId", t.get("wsAppointId"));
            if (inum(t.get("state")) == 1 && a != null && s(a.get("wsId")).equals(r.p("wsId", ""))) {
                out.add(map("tool_name", s(t.get("toolName")), "img_url", s(t.get("deviceUrl"))));
            }
        }
        return Resp.ok(out);
    }

    private static Map<String, Object> orderRow(Req r, Map<String, Object> a) {
        Map<String, Object> wp = shop(r, a);
        Map<String, Object> ws = station(r, a);
        long end = millis(s(a.get("endTime")));
        long left = end - System.currentTimeMillis();
        return map("wsAppointId", inum(a.get("wsAppointId")), "wsName", s(wp.get("wsName")), "wsId", s(a.get("wsId")),
                "orderId", inum(a.get("orderId")), "appointDateTime", s(a.get("createTime")), "date", s(a.get("date")),
                "beginTime", s(a.get("beginTime")), "endTime", s(a.get("endTime")), "feeVal", num(a.get("feeVal")),
                "deposit", s(a.get("deposit")), "wsInUse", inum(a.get("wsInUse")), "address", s(wp.get("address")),
                "wsLongitude", num(wp.get("wsLongitude")), "wsLatitude", num(wp.get("wsLatitude")),
                "invoice_state", a.get("invoice_state"), "orderSn", s(a.get("orderSn")), "wsType", s(ws.get("wsType")),
                "totalFee", inum(a.get("wsInUse")) == 1 ? total(r, a) : num(a.get("totalFee")),
                "workTypeName", s(ws.get("workTypeName")), "wsImgUrl", s(wp.get("wsImgUrl")),
                "wsSverplusTime", (left < 0 ? "-" : "") + DeviceApi.hms(Math.abs(left)));
    }

    private static Object orderList(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        String only = r.p("wsInUse", "");
        List<Map<String, Object>> out = new ArrayList<>();
        List<Map<String, Object>> all = r.db.where("wsAppoints", "userId", uid(me));
        for (int i = all.size() - 1; i >= 0; i--) {
            Map<String, Object> a = all.get(i);
            if (!"1".equals(s(a.get("orderDeleted"))) && (only.isEmpty() || only.equals(s(a.get("wsInUse"))))) {
                out.add(orderRow(r, a));
            }
        }
        return StationApi.page(r, out);
    }

    private static Object delOrder(Req r) {
        Map<String, Object> a = r.db.find("wsAppoints", "orderSn", r.p("orderSn", ""));
        Map<String, Object> me = user(r);
        if (a == null || s(a.get("orderSn")).isEmpty() || (me != null && !uid(me).equals(s(a.get("userId"))))) {
            return Resp.fail(1006017, "order not found");
        }
        int st = inum(a.get("wsInUse"));
        if (st != 3 && st != -1) {
            return Resp.fail(1006018, "only finished orders can be deleted");
        }
        a.put("orderDeleted", "1");
        return Resp.ok(map("orderSn", s(a.get("orderSn"))));
    }

    private static Object isOvertime(Req r) {
        Map<String, Object> me = user(r);
        if (me == null) {
            return needLogin();
        }
        Map<String, Object> a = latest(r, uid(me), 1);
        long over = a == null ? 0 : System.currentTimeMillis() - millis(s(a.get("endTime")));
        return Resp.ok(map("isOvertime", a != null && over > 0, "overtime", Math.max(0, over / 1000),
                "wsAppointId", a == null ? 0 : inum(a.get("wsAppointId"))));
    }

    private static Object saveInvoice(Req r) {
        Map<String, Object> a = r.db.find("wsAppoints", "orderId", r.p("order_id", ""));
        if (a == null || inum(a.get("wsInUse")) != 3) {
            return Resp.fail(1006019, "no paid order to invoice");
        }
        if (!s(a.get("invoice_state")).isEmpty()) {
            return Resp.fail(1006020, "an invoice was already requested for this order");
        }
        String userType = r.p("user_type", "1");
        for (String k : new String[]{"invoice_title", "invoice_content", "invoice_type", "email", "rec_name", "address"}) {
            if (r.p(k, "").isEmpty()) {
                return Resp.fail(1006021, k + " is required");
            }
        }
        if ("2".equals(userType) && r.p("tax_code", "").isEmpty()) {
            return Resp.fail(1006021, "tax_code is required");
        }
        Map<String, Object> inv = new LinkedHashMap<>(r.params);
        inv.remove("sign");
        inv.put("id", r.db.nextId());
        inv.put("createTime", Db.now());
        r.db.t("invoices").add(inv);
        a.put("invoice_state", "0");
        return Resp.ok(map("id", inv.get("id")));
    }
}
