package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenmeno.share.maintenance.activity.InvoiceActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.OrderActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceDetails2Activity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.home.SNInputActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.activity.pay.PayResultActivity;
import com.zenmeno.share.maintenance.activity.user.order.OrderDetailsActivity;
import com.zenmeno.share.maintenance.bean.device.ShareDeviceCastRule;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.utils.FragmentUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.zenmeno.share.maintenance.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit, payments, bills, invoices and orders against the stand-in; Alipay and WeChat leave everything unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private static final String UNPAID = "系统繁忙，请稍后再试";
    private static int alipayCalls;
    private Backend backend;

    @Before
    public void setUp() {
        backend = TestServer.get();
        MyApplication.setUser(null);
    }

    // ---- helpers ----

    private String login(String phone) {
        Ui.login(phone, 1);
        return MyApplication.user.getUser_id();
    }

    private Map<String, Object> row(String table, Object... keyValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.put((String) keyValues[i], keyValues[i + 1]);
        }
        backend.db.t(table).add(row);
        return row;
    }

    /** A workshop reservation of the user in state wsInUse (2 waiting for payment, 3 paid), with its bill. */
    private Map<String, Object> reservation(String userId, int wsInUse) {
        String day = Db.today();
        List<Map<String, Object>> items = new ArrayList<>(Arrays.asList(
                item("机修工位", 20.0), item("举升机", 5.0)));
        return row("wsAppoints", "wsAppointId", backend.db.nextId(), "userId", userId, "wsId", "81", "wpId", "71",
                "date", day, "beginTime", day + " 08:00:00", "endTime", day + " 11:59:59", "signInTime", day + " 08:00:00",
                "signOutTime", day + " 10:00:00", "startRuleIndex", 2, "ruleNum", 1, "plateNumber", "沪A12345", "feeVal", 20.0,
                "deposit", "99.00", "wsInUse", wsInUse, "createTime", Db.now(), "feeItems", items, "totalFee", 25.0,
                "orderId", backend.db.nextId(), "orderSn", "WO" + backend.db.nextId());
    }

    private static Map<String, Object> item(String name, double fee) {
        Map<String, Object> m = new HashMap<>();
        m.put("imgUrl", "");
        m.put("payTime", Db.now());
        m.put("itemName", name);
        m.put("duration", "01:00:00");
        m.put("fee", fee);
        return m;
    }

    /** A device order of the user on JRA-0001 (pay after use, 10 CNY). */
    private Map<String, Object> deviceOrder(String userId, int payStatus) {
        return row("sdOrders", "id", backend.db.nextId(), "orderNo", "SD" + backend.db.nextId(), "userId", userId, "tlId", "51",
                "tlKey", "JRA-0001", "priceId", 41L, "price", 10.0, "payStatus", payStatus, "payOrder", 0, "number", 1,
                "createTime", Db.now(), "timeType", 1, "currencyType", 0, "longTime", 1.0, "payItem", 3, "payFrom", "0,1,4",
                "isEvaluate", "0");
    }

    private Map<String, Object> deposit(String userId, int state) {
        Map<String, Object> d = backend.db.find("deposits", "userId", userId);
        if (d == null) {
            d = row("deposits", "userId", userId);
        }
        d.put("state", state);
        return d;
    }

    /** The main screen, its tab fragments made anew (FragmentUtil keeps them per process). */
    private static MainMapActivity main() throws Exception {
        Field single = FragmentUtil.class.getDeclaredField("mSingleInstance");
        single.setAccessible(true);
        single.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS);
        return Robolectric.buildActivity(MainMapActivity.class).setup().get();
    }

    /** The main screen's "me" tab, once the main screen has read the deposit state. */
    private static MainMapActivity me() throws Exception {
        SharedPreference.getInstance().saveInt(RuntimeEnvironment.getApplication(), "deposit_state", -1);
        MainMapActivity main = main();
        assertTrue(TestServer.await(() -> SharedPreference.getInstance().getInt(main, "deposit_state", -1) != -1));
        main.mTabLayout.getTabAt(2).select();
        assertTrue(TestServer.await(() -> main.findViewById(R.id.rl_myDeposit) != null));
        return main;
    }

    /** Opens the screen the activity starts next, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, Ui.awaitNext(from, screen)).setup().get();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the row of a list that shows the text. */
    private static void tapRow(Activity screen, String text, int rowId) {
        assertTrue("no row shows " + text, TestServer.await(() -> find(screen.getWindow().getDecorView(), text) != null));
        View row = find(screen.getWindow().getDecorView(), text);
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    /** Taps the text in the newest showing dialog that has it. */
    private static void tapInDialog(String text) {
        assertTrue("no dialog shows " + text, TestServer.await(() -> {
            List<Dialog> dialogs = ShadowDialog.getShownDialogs();
            for (int i = dialogs.size() - 1; i >= 0; i--) {
                View found = dialogs.get(i).isShowing() ? find(dialogs.get(i).getWindow().getDecorView(), text) : null;
                if (found != null) {
                    found.performClick();
                    return true;
                }
            }
            return false;
        }));
    }

    private static boolean toastSays(String text) {
        return TestServer.await(() -> Ui.toast() != null && Ui.toast().contains(text));
    }

    /** Clicks pay with the clock moved on: the Alipay SDK refuses a call within 3 s of the last one (its clock is static). */
    private static void payWithAlipay(View payButton) {
        ShadowToast.reset();
        alipayCalls++;
        ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(0, 3600_000L + alipayCalls * 4000L - SystemClock.elapsedRealtime())));
        payButton.performClick();
    }

    // ---- jobs ----

    @Test
    public void myDepositIsRefundedAfterTheReservationAndTheRefundCancelled() throws Exception {
        String userId = login("13711000001");
        Map<String, Object> deposit = deposit(userId, 1);
        Map<String, Object> open = reservation(userId, 0);
        MainMapActivity main = me();
        main.findViewById(R.id.rl_myDeposit).performClick();
        MyDepositActivity screen = next(main, MyDepositActivity.class);
        assertTrue(Ui.shows(screen, "¥99.0"));
        assertTrue(Ui.shows(screen, "Withdraw deposit"));

        screen.findViewById(R.id.bt_withdraw).performClick();
        tapInDialog("Refund");
        assertTrue(toastSays("finish your reservation first"));
        assertEquals(1, deposit.get("state"));

        open.put("wsInUse", -1);
        screen.findViewById(R.id.bt_withdraw).performClick();
        tapInDialog("Refund");
        assertTrue(toastSays("Deposit refund requested"));
        assertEquals(2, deposit.get("state"));
        assertTrue(screen.isFinishing());

        main.findViewById(R.id.rl_myDeposit).performClick();
        screen = next(main, MyDepositActivity.class);
        assertTrue(Ui.shows(screen, "Your deposit refund is being reviewed."));
        screen.findViewById(R.id.bt_withdraw).performClick();
        tapInDialog("Confirm");
        assertTrue(toastSays("Refund cancelled"));
        assertEquals(1, deposit.get("state"));
    }

    @Test
    public void theDepositAndADeviceUseGoToAlipayAndStayUnpaid() throws Exception {
        String userId = login("13711000002");
        deposit(userId, 0);
        MainMapActivity main = me();
        main.findViewById(R.id.rl_myDeposit).performClick();
        PayDepositActivity pay = next(main, PayDepositActivity.class);
        assertTrue(Ui.shows(pay, "¥99.0"));
        assertFalse(Ui.shows(pay, "Promotion"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        Map<String, Object> order = backend.db.find("payOrders", "orderId", MyApplication.getInstance().getOrderId());
        assertEquals(99.0, order.get("amount"));
        assertEquals(false, order.get("paid"));
        assertEquals(0, backend.db.find("deposits", "userId", userId).get("state"));

        // ShareDeviceFragment hands on a price rule of the device the way the stand-in's getTool answers it
        Intent device = new Intent(main, PayDepositActivity.class).putExtra("from", "devicePay").putExtra("shareDeviceNo", "IOT-71-001")
                .putExtra("shareDeviceCastRule", new Gson().fromJson(new Gson().toJson(backend.db.find("castRules", "id", 111L)), ShareDeviceCastRule.class));
        pay = Robolectric.buildActivity(PayDepositActivity.class, device).setup().get();
        assertTrue(Ui.shows(pay, "6.0CNY"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        order = backend.db.find("payOrders", "orderId", MyApplication.getInstance().getOrderId());
        assertEquals("111", order.get("ref"));
        assertEquals(false, order.get("paid"));
        assertFalse(pay.isFinishing());
    }

    /** What WeChat would send back to the app's pay callback screen. */
    private static WXPayEntryActivity weChatAnswers(Activity app, int errCode) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.send(app, args);
        return next(app, WXPayEntryActivity.class);
    }

    @Test
    public void weChatGetsThePayRequestAndItsAnswerComesBack() throws Exception {
        String userId = login("13711000003");
        deposit(userId, 0);
        MainMapActivity main = me();
        main.findViewById(R.id.rl_myDeposit).performClick();
        PayDepositActivity pay = next(main, PayDepositActivity.class);
        pay.findViewById(R.id.rl_wxpay).performClick();
        // no WeChat app here: the request that would go to it is kept
        PayReq[] sent = new PayReq[1];
        Field api = PayDepositActivity.class.getDeclaredField("api");
        api.setAccessible(true);
        api.set(pay, Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent[0] = (PayReq) args[0];
            }
            return method.getReturnType() == boolean.class ? true : null;
        }));
        pay.findViewById(R.id.pay).performClick();
        assertTrue(TestServer.await(() -> sent[0] != null));
        Map<String, Object> order = backend.db.find("payOrders", "orderId", MyApplication.getInstance().getOrderId());
        assertEquals(2, order.get("payType"));
        assertEquals("wx" + order.get("orderNo"), sent[0].prepayId);
        assertEquals("Sign=WXPay", sent[0].packageValue);
        assertTrue(sent[0].checkArgs());

        ShadowToast.reset();
        assertTrue(weChatAnswers(pay, -2).isFinishing());
        assertTrue(toastSays("用户取消支付"));
        assertFalse(pay.isFinishing());
        weChatAnswers(pay, 0);
        assertTrue(toastSays("支付成功"));
        assertTrue(pay.isFinishing());
        Ui.awaitNext(pay, MainMapActivity.class);
        assertEquals(false, order.get("paid"));
    }

    @Test
    public void theBillListsItsCostsAndGoesToPayment() throws Exception {
        String userId = login("13711000004");
        Map<String, Object> bill = reservation(userId, 2);
        MainMapActivity main = main();
        tapInDialog("Pay now");
        SettleAccountActivity settle = next(main, SettleAccountActivity.class);
        assertTrue(TestServer.await(() -> Ui.shows(settle, "￥25.00")));
        assertTrue(Ui.shows(settle, "陆家嘴共享工位"));
        assertTrue(Ui.shows(settle, "车牌号码：沪A12345"));
        assertTrue(Ui.shows(settle, "机修工位"));
        assertTrue(Ui.shows(settle, "费用：5.00元"));
        assertFalse(Ui.shows(settle, "Invoice"));

        settle.findViewById(R.id.btn_pay).performClick();
        Intent intent = Ui.awaitNext(settle, PayDepositActivity.class);
        assertEquals("totalPay", intent.getStringExtra("from"));
        PayDepositActivity pay = Robolectric.buildActivity(PayDepositActivity.class, intent).setup().get();
        assertTrue(Ui.shows(pay, "¥25.00"));
        assertFalse(Ui.shows(pay, "Promotion"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        Map<String, Object> order = backend.db.find("payOrders", "ref", bill.get("wsAppointId"));
        assertEquals(25.0, order.get("amount"));
        assertEquals(2, bill.get("wsInUse"));
        assertEquals(bill.get("orderId"), (long) MyApplication.getInstance().getOrderId());
    }

    @Test
    public void aPaidOrderGetsAnInvoiceWithARegion() throws Exception {
        String userId = login("13711000005");
        Map<String, Object> paid = reservation(userId, 3);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        tapRow(orders, "订单编号：" + paid.get("orderSn"), R.id.container);
        SettleAccountActivity settle = next(orders, SettleAccountActivity.class);
        settle.findViewById(R.id.btn_invoice).performClick();
        InvoiceActivity invoice = next(settle, InvoiceActivity.class);
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        Ui.type(invoice, R.id.et_invoice_title, "上海某汽修有限公司");
        Ui.type(invoice, R.id.et_invoice_content, "场地服务费");
        Ui.type(invoice, R.id.et_recipient, "张三");
        Ui.type(invoice, R.id.et_email, "zhang@example.com");
        Ui.type(invoice, R.id.et_address, "1号楼");
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        assertNull(backend.db.find("invoices", "order_id", paid.get("orderId")));

        assertTrue(TestServer.await(() -> MyApplication.getInstance().isLoaded));
        invoice.findViewById(R.id.tv_address).performClick();
        tapInDialog("确定");
        assertTrue(Ui.shows(invoice, "北京市北京市东城区"));
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        assertTrue(invoice.isFinishing());
        Map<String, Object> sent = backend.db.find("invoices", "order_id", paid.get("orderId"));
        assertEquals("北京市北京市东城区1号楼", sent.get("address"));
        assertEquals("上海某汽修有限公司", sent.get("invoice_title"));
        assertEquals("0", paid.get("invoice_state"));
    }
}
