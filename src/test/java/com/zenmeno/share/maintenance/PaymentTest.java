/*
 * Drives the app's deposit, payment, bill, invoice and order screens under Robolectric against the
 * backend from TestServer, then checks both the text on screen and the backend rows. Each test
 * logs in first, because the seeding helpers need the user id. It then writes rows straight into
 * backend.db and opens screens afterwards, so the screens read the seeded data when they load. The
 * helpers hand back the same maps they put into the tables. The tests then read state changes from
 * those maps, such as a deposit state or payStatus. The view-search helpers poll through
 * TestServer.await, because screens fill in after network answers.
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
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
import com.zenmeno.share.maintenance.widget.dialog.DepositDialog;
import com.zenmeno.share.maintenance.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Deposit, payments, bills, invoices and orders against the stand-in; Alipay and WeChat leave everything unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /** The Alipay SDK's answer when it can't reach Alipay: the payment stays unpaid. */
    private static final String UNPAID = "系统繁忙，请稍后再试";
    /**
     * Replaced in every setUp. The tests read backend changes through the maps they seeded, so
     * they expect the backend to update the stored rows in place.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Taken before Ui.newProcess, so every test in the class uses the backend TestServer hands
        // out and starts its screens only after the process state is set up.
        backend = TestServer.get();
        Ui.newProcess();
    }

    // ---- helpers ----

    private String login(String phone) {
        // The user id comes from MyApplication.user, which Ui.login fills, so this must run before
        // any helper that seeds rows for that user.
        Ui.login(phone, 1);
        return MyApplication.user.getUser_id();
    }

    /**
     * Reads keyValues as pairs: even indexes are String keys and odd indexes are values. For
     * example, row("deposits", "userId", "u1") adds {userId=u1}. An odd count throws when reading
     * keyValues[i + 1], a repeated key keeps its last value, and the added map itself is returned.
     */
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
        // All of the times share today's date. The user signs in at 08:00 and out at 10:00, inside
        // a slot that runs from 08:00 to 11:59:59.
        String day = Db.today();
        // The two items cost 20.0 + 5.0 = 25.0, which matches totalFee. The bill test expects
        // ¥25.00 as the total and "费用：5.00元" for the second item.
        List<Map<String, Object>> items = new ArrayList<>(Arrays.asList(
                item("机修工位", 20.0), item("举升机", 5.0)));
        // wsAppointId, orderId and the number in orderSn each come from their own nextId call. The
        // order list is searched by orderSn and payment orders by wsAppointId, so all three must
        // be set.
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
        // payStatus 0 is the due state: the details screen then shows "To be paid" and the list
        // offers a payment button. One unit at price 10.0 gives the 10.0 amount checked on the pay
        // screen.
        return row("sdOrders", "id", backend.db.nextId(), "orderNo", "SD" + backend.db.nextId(), "userId", userId, "tlId", "51",
                "tlKey", "JRA-0001", "priceId", 41L, "price", 10.0, "payStatus", payStatus, "payOrder", 0, "number", 1,
                "createTime", Db.now(), "timeType", 1, "currencyType", 0, "longTime", 1.0, "payItem", 3, "payFrom", "0,1,4",
                "isEvaluate", "0");
    }

    private Map<String, Object> deposit(String userId, int state) {
        // Reuses the user's existing deposit row if there is one, so repeated calls never add a
        // second row. Only state is overwritten. In these tests 0 means unpaid, 1 paid, and 2
        // refund requested.
        Map<String, Object> d = backend.db.find("deposits", "userId", userId);
        if (d == null) {
            d = row("deposits", "userId", userId);
        }
        d.put("state", state);
        return d;
    }

    /** The main screen, its tab fragments made anew (FragmentUtil keeps them per process), once it has read the deposit state. */
    private static MainMapActivity main() throws Exception {
        // Permissions are granted before the screen is built, so startup does not stop at a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConfig.PERMISSIONS);
        // Resetting to -1 makes the await below wait for a value the new screen has just stored.
        // Without it, a stored value could let the wait pass before the deposit state is read.
        SharedPreference.getInstance().saveInt(RuntimeEnvironment.getApplication(), "deposit_state", -1);
        MainMapActivity main = Ui.mainScreen();
        assertTrue(TestServer.await(() -> SharedPreference.getInstance().getInt(main, "deposit_state", -1) != -1));
        return main;
    }

    /** The main screen's "me" tab. */
    private static MainMapActivity me() throws Exception {
        MainMapActivity main = main();
        // Tab index 2 is the "me" tab. The await makes sure its views are in the window before a
        // caller clicks rl_myDeposit.
        main.mTabLayout.getTabAt(2).select();
        assertTrue(TestServer.await(() -> main.findViewById(R.id.rl_myDeposit) != null));
        return main;
    }

    /** A shared device's details, reached by typing its number. */
    private static DeviceDetails2Activity device(String deviceNo) {
        // setup() takes the input screen through create, start and resume, so the typed number and
        // the confirm click reach a live activity.
        SNInputActivity input = Robolectric.buildActivity(SNInputActivity.class).setup().get();
        Ui.type(input, R.id.et_sn, deviceNo);
        input.findViewById(R.id.tv_confirm).performClick();
        return next(input, DeviceDetails2Activity.class);
    }

    /**
     * Clicks the same view several times in a row. The quantity steppers on the pay screen use
     * this.
     */
    private static void click(View view, int times) {
        for (int i = 0; i < times; i++) {
            view.performClick();
        }
    }

    /** Opens the screen the activity starts next, as Android would. */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        // Ui.awaitNext returns the Intent the old screen started. Building the new screen with it
        // gives the new screen the extras the app put in. The old screen stays alive, so tests can
        // go back to it.
        return Robolectric.buildActivity(screen, Ui.awaitNext(from, screen)).setup().get();
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text. A view that is not VISIBLE is skipped together with everything under it, so hidden
     * rows never match.
     */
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

    /** The row (of id rowId) of a list that shows the text. */
    private static View row(Activity screen, String text, int rowId) {
        // Waits until the text appears, then climbs parents until it reaches the view with id
        // rowId. That view is the list row whose click and long-click handlers the tests use. If
        // no ancestor has that id, the climb ends in an exception.
        assertTrue("no row shows " + text, TestServer.await(() -> find(screen.getWindow().getDecorView(), text) != null));
        View row = find(screen.getWindow().getDecorView(), text);
        while (row.getId() != rowId) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Drags the list up by a screenful and lets go without a fling, until the text shows. */
    private static void scrollUntil(Activity screen, View list, String text) {
        assertTrue("no row shows " + text, TestServer.await(() -> {
            // Each await attempt makes one drag through the list's own coordinates. For a 1000 px
            // list the drag starts at y=900 and moves in ten steps 50 ms apart, the fifth at
            // y=500, to y=100. The finger is then lifted at y=100 500 ms after the last move. That
            // makes the lift speed near zero, so there is no fling. Attempts repeat until the text
            // shows, which also loads later pages.
            long t = SystemClock.uptimeMillis();
            float x = list.getWidth() / 2f, from = list.getHeight() * 0.9f, to = list.getHeight() * 0.1f;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, to, 0));
            return find(screen.getWindow().getDecorView(), text) != null;
        }));
    }

    /** Taps the text in the newest showing dialog that has it. */
    private static void tapInDialog(String text) {
        assertTrue("no dialog shows " + text, TestServer.await(() -> {
            // Looks from the newest dialog to the oldest and skips any that are no longer showing.
            // It clicks only the first match, so a dialog still behind the top one does not get
            // the tap.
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
        // Matches a substring of the latest toast. The null check covers the case where no toast
        // has been shown since the last reset.
        return TestServer.await(() -> Ui.toast() != null && Ui.toast().contains(text));
    }

    /** Clicks pay with the clock moved on past the 3 s the Alipay SDK keeps between calls. */
    private static void payWithAlipay(View payButton) {
        // The toast reset means toastSays sees only what this click shows. Moving the clock 4 s
        // forward clears the SDK's 3 s gap, even when tests pay twice in a row.
        ShadowToast.reset();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        payButton.performClick();
    }

    // ---- jobs ----

    @Test
    public void myDepositIsRefundedAfterTheReservationAndTheRefundCancelled() throws Exception {
        // A held deposit (state 1) together with an open reservation (wsInUse 0). The first refund
        // attempt must be refused while the reservation is open.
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
        // The refusal leaves the deposit row untouched.
        assertEquals(1, deposit.get("state"));

        // Changed on the map the backend holds, so the next withdraw request sees the reservation
        // as cancelled.
        open.put("wsInUse", -1); // the reservation is cancelled
        screen.findViewById(R.id.bt_withdraw).performClick();
        tapInDialog("Refund");
        assertTrue(toastSays("Deposit refund requested"));
        // A granted request moves the deposit to state 2 and closes the screen, so it must be
        // opened again from the main screen.
        assertEquals(2, deposit.get("state"));
        assertTrue(screen.isFinishing());

        main.findViewById(R.id.rl_myDeposit).performClick();
        screen = next(main, MyDepositActivity.class);
        // In state 2 the same withdraw button cancels the refund after a confirmation, and the
        // state goes back to 1.
        assertTrue(Ui.shows(screen, "Your deposit refund is being reviewed."));
        screen.findViewById(R.id.bt_withdraw).performClick();
        tapInDialog("Confirm");
        assertTrue(toastSays("Refund cancelled"));
        assertEquals(1, deposit.get("state"));
    }

    @Test
    public void theDepositAndADeviceUseGoToAlipayAndStayUnpaid() throws Exception {
        // State 0 means no deposit, so the deposit row leads to PayDepositActivity rather than
        // MyDepositActivity.
        String userId = login("13711000002");
        deposit(userId, 0);
        MainMapActivity main = me();
        main.findViewById(R.id.rl_myDeposit).performClick();
        PayDepositActivity pay = next(main, PayDepositActivity.class);
        assertTrue(Ui.shows(pay, "¥99.0"));
        assertFalse(Ui.shows(pay, "Promotion"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        // The app keeps the id of the payment order it created in MyApplication. This order holds
        // 99.0 and stays unpaid, and the deposit stays at 0.
        Map<String, Object> order = backend.db.find("payOrders", "orderId", MyApplication.getInstance().getOrderId());
        assertEquals(99.0, order.get("amount"));
        assertEquals(false, order.get("paid"));
        assertEquals(0, backend.db.find("deposits", "userId", userId).get("state"));

        // ShareDeviceFragment hands on a price rule of the device the way the stand-in's getTool answers it
        Intent device = new Intent(main, PayDepositActivity.class).putExtra("from", "devicePay").putExtra("shareDeviceNo", "IOT-71-001")
                .putExtra("shareDeviceCastRule", new Gson().fromJson(new Gson().toJson(backend.db.find("castRules", "id", 111L)), ShareDeviceCastRule.class));
        // The cast rule is the backend's castRules row 111, turned into a ShareDeviceCastRule by a
        // Gson round trip. With "from" set to "devicePay" the screen prices the device use from
        // that rule instead of the deposit.
        pay = Robolectric.buildActivity(PayDepositActivity.class, device).setup().get();
        assertTrue(Ui.shows(pay, "6.0CNY"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        order = backend.db.find("payOrders", "orderId", MyApplication.getInstance().getOrderId());
        // The payment order refers to the rule by its id as a string. A failed payment leaves the
        // pay screen open so the user can try again.
        assertEquals("111", order.get("ref"));
        assertEquals(false, order.get("paid"));
        assertFalse(pay.isFinishing());
    }

    /** What WeChat would send back to the app's pay callback screen. */
    private static WXPayEntryActivity weChatAnswers(Activity app, int errCode) {
        // Builds the message the WeChat SDK delivers to WXPayEntryActivity in this app's package.
        // The PayResp carrying errCode is written into the bundle, and the token marks it as a
        // message. In the WeChat SDK, errCode 0 is success and -2 is a cancel by the user.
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
        // The controller is kept so the pay screen can be paused and resumed later, as if WeChat
        // had covered it.
        ActivityController<PayDepositActivity> payScreen = Robolectric.buildActivity(PayDepositActivity.class, Ui.awaitNext(main, PayDepositActivity.class)).setup();
        PayDepositActivity pay = payScreen.get();
        pay.findViewById(R.id.rl_wxpay).performClick();
        // no WeChat app here: the request that would go to it is kept
        PayReq[] sent = new PayReq[1];
        // The api field is replaced after WeChat is chosen and before pay is clicked, so the pay
        // request reaches this proxy and not the SDK. Boolean methods answer true, and the rest
        // answer null.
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
        // payType 2 marks a WeChat order. The test expects the backend to give back a prepay id
        // made of "wx" plus the order number, and the app to copy it into the request unchanged.
        assertEquals(2, order.get("payType"));
        assertEquals("wx" + order.get("orderNo"), sent[0].prepayId);
        assertEquals("Sign=WXPay", sent[0].packageValue);
        // checkArgs is the SDK's own check that the request has every field it needs.
        assertTrue(sent[0].checkArgs());

        ShadowToast.reset();
        // After the cancel answer, the callback screen finishes and a toast shows, but the pay
        // screen stays open for another try.
        assertTrue(weChatAnswers(pay, -2).isFinishing());
        assertTrue(toastSays("用户取消支付"));
        assertFalse(pay.isFinishing());
        // WeChat covered the screen again; its answer is still handled once
        payScreen.pause().resume();
        // This success answer comes after a pause and resume. It must lead to exactly one start of
        // the main screen, and the loop drains every other started Intent to prove there is no
        // second one.
        weChatAnswers(pay, 0);
        assertTrue(toastSays("支付成功"));
        assertTrue(pay.isFinishing());
        Ui.awaitNext(pay, MainMapActivity.class);
        for (Intent more; (more = Ui.next(pay)) != null; ) {
            assertFalse(more.toString(), more.getComponent().getClassName().equals(MainMapActivity.class.getName()));
        }
        // The client-side answer does not change the backend row, so the order stays unpaid there.
        assertEquals(false, order.get("paid"));
    }

    @Test
    public void theBillListsItsCostsAndGoesToPayment() throws Exception {
        String userId = login("13711000004");
        // A reservation waiting for payment (wsInUse 2) makes the main screen show a dialog with
        // "Pay now" once it has loaded.
        Map<String, Object> bill = reservation(userId, 2);
        MainMapActivity main = main();
        tapInDialog("Pay now");
        SettleAccountActivity settle = next(main, SettleAccountActivity.class);
        // The total ￥25.00 is the sum of the two fee items. No invoice option appears for a bill
        // that has not been paid.
        assertTrue(TestServer.await(() -> Ui.shows(settle, "￥25.00")));
        assertTrue(Ui.shows(settle, "陆家嘴共享工位"));
        assertTrue(Ui.shows(settle, "车牌号码：沪A12345"));
        assertTrue(Ui.shows(settle, "机修工位"));
        assertTrue(Ui.shows(settle, "费用：5.00元"));
        assertFalse(Ui.shows(settle, "Invoice"));

        settle.findViewById(R.id.btn_pay).performClick();
        // The "from" extra totalPay is how the pay screen knows it is settling a bill.
        Intent intent = Ui.awaitNext(settle, PayDepositActivity.class);
        assertEquals("totalPay", intent.getStringExtra("from"));
        PayDepositActivity pay = Robolectric.buildActivity(PayDepositActivity.class, intent).setup().get();
        assertTrue(Ui.shows(pay, "¥25.00"));
        assertFalse(Ui.shows(pay, "Promotion"));
        payWithAlipay(pay.findViewById(R.id.pay));
        assertTrue(toastSays(UNPAID));
        // The payment order is looked up through the reservation id. The reservation stays at
        // wsInUse 2, and MyApplication holds the order id, read as a long.
        Map<String, Object> order = backend.db.find("payOrders", "ref", bill.get("wsAppointId"));
        assertEquals(25.0, order.get("amount"));
        assertEquals(2, bill.get("wsInUse"));
        assertEquals(bill.get("orderId"), (long) MyApplication.getInstance().getOrderId());
    }

    @Test
    public void aPaidOrderGetsAnInvoiceWithARegion() throws Exception {
        String userId = login("13711000005");
        // Only a paid reservation (wsInUse 3) reaches the bill screen with a usable invoice
        // button.
        Map<String, Object> paid = reservation(userId, 3);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        row(orders, "订单编号：" + paid.get("orderSn"), R.id.container).performClick();
        SettleAccountActivity settle = next(orders, SettleAccountActivity.class);
        settle.findViewById(R.id.btn_invoice).performClick();
        InvoiceActivity invoice = next(settle, InvoiceActivity.class);
        Ui.type(invoice, R.id.et_invoice_content, "场地服务费");
        Ui.type(invoice, R.id.et_recipient, "张三");
        Ui.type(invoice, R.id.et_email, "zhang@example.com");
        Ui.type(invoice, R.id.et_address, "1号楼");
        // The first submit has no title and the second has no region. Each one only brings up a
        // dialog that is dismissed, and no invoice row is written.
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        Ui.type(invoice, R.id.et_invoice_title, "上海某汽修有限公司");
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        assertNull(backend.db.find("invoices", "order_id", paid.get("orderId")));

        // The region picker is opened only after MyApplication reports isLoaded.
        assertTrue(TestServer.await(() -> MyApplication.getInstance().isLoaded));
        invoice.findViewById(R.id.tv_address).performClick();
        // Confirming the picker without changes takes its first region, which then shows on the
        // form.
        tapInDialog("确定");
        assertTrue(Ui.shows(invoice, "北京市北京市东城区"));
        invoice.findViewById(R.id.btn_go_invoice).performClick();
        tapInDialog("确定");
        assertTrue(invoice.isFinishing());
        Map<String, Object> sent = backend.db.find("invoices", "order_id", paid.get("orderId"));
        // The stored address is the chosen region joined with the typed detail. The reservation is
        // marked with invoice_state "0".
        assertEquals("北京市北京市东城区1号楼", sent.get("address"));
        assertEquals("上海某汽修有限公司", sent.get("invoice_title"));
        assertEquals("0", paid.get("invoice_state"));
    }

    @Test
    public void aDeviceUseIsPaidByBalanceCashOrAlipay() throws Exception {
        String userId = login("13711000006");
        // This device offers cash and balance but not WeChat. In the backend the user's balance
        // starts at 200, as shown by 200 - 60 = 140 here and 200 - 10 = 190 in the details test.
        DeviceDetails2Activity details = device("JRA-0002");
        details.findViewById(R.id.user_device_btn).performClick();
        PayAcivity pay = next(details, PayAcivity.class);
        assertTrue(Ui.shows(pay, "Pay in cash"));
        assertTrue(Ui.shows(pay, "Balance"));
        assertFalse(Ui.shows(pay, "Pay with WeChat"));
        View confirm = pay.findViewById(R.id.confirm_pay_btn);
        // Each step is 30. Six raises take the amount from 30 to 210, which is more than the
        // balance, so balance payment is refused.
        click(pay.findViewById(R.id.choose_add_tv), 6);
        assertTrue(Ui.shows(pay, "210.00"));
        pay.findViewById(R.id.balance_pay_rl).performClick();
        confirm.performClick();
        assertTrue(toastSays("balance not enough"));

        // Five lowerings take 210 down to 60, which the balance covers.
        click(pay.findViewById(R.id.choose_reduce_tv), 5);
        assertTrue(Ui.shows(pay, "60.00"));
        confirm.performClick();
        PayResultActivity result = next(pay, PayResultActivity.class);
        assertTrue(Ui.shows(result, "Payment successful"));
        assertTrue(Ui.shows(result, "60.00"));
        assertEquals(140.0, backend.db.find("balances", "userId", userId).get("balance"));

        pay.findViewById(R.id.cash_pay_rl).performClick();
        confirm.performClick();
        result = next(pay, PayResultActivity.class);
        assertTrue(Ui.shows(result, "Payment successful"));

        // An Alipay attempt ends on the failure result screen. complete_btn sends the same unpaid
        // order to Alipay again.
        pay.findViewById(R.id.alipay_pay_rl).performClick();
        payWithAlipay(confirm);
        result = next(pay, PayResultActivity.class);
        assertTrue(Ui.shows(result, "Payment failed"));
        payWithAlipay(result.findViewById(R.id.complete_btn));
        // the unpaid order goes to Alipay again (the app logs each request it sends)
        Object orderNo = backend.db.where("sdOrders", "userId", userId).get(2).get("orderNo");
        assertTrue(TestServer.await(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("alipay/unpay?") && log.msg.contains("orderNo=" + orderNo))));
        assertTrue(Ui.shows(result, "Payment failed"));
        assertEquals(0, backend.db.find("sdOrders", "orderNo", orderNo).get("payStatus"));
    }

    @Test
    public void aDeviceThatNeedsADepositHasItPaidByAlipayAndStaysUnpaid() throws Exception {
        String userId = login("13711000007");
        // The main screen is opened first, so the deposit state is known before the device screen
        // asks for a deposit.
        main();
        DeviceDetails2Activity details = device("JRA-0003");
        details.findViewById(R.id.tv_appointment).performClick();
        tapInDialog("Confirm");
        // Confirming the appointment without a deposit brings up a DepositDialog, which asks for
        // the same 99.0 amount.
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() instanceof DepositDialog));
        Dialog deposit = ShadowDialog.getLatestDialog();
        assertTrue(Ui.shows(deposit.getWindow().getDecorView(), "¥99.0"));
        payWithAlipay(deposit.findViewById(R.id.pay_btn));
        assertTrue(toastSays("Payment failed"));
        // The only payment order for the user has payItem 1 and is unpaid, and the deposit state
        // stays at 0.
        Map<String, Object> order = backend.db.where("payOrders", "userId", userId).get(0);
        assertEquals(1, order.get("payItem"));
        assertEquals(false, order.get("paid"));
        assertEquals(0, backend.db.find("deposits", "userId", userId).get("state"));
    }

    @Test
    public void aRefreshThatBringsOrdersHidesTheEmptyText() throws Exception {
        String userId = login("13711000010");
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        View empty = orders.findViewById(R.id.tv_empty);
        // With no orders, the empty text shows first.
        assertTrue(TestServer.await(empty::isShown));
        // Seeded after the list has loaded, so only the refresh below can bring it in.
        Map<String, Object> paid = reservation(userId, 3);
        ((SwipeRefreshLayout.OnRefreshListener) orders.getSupportFragmentManager().findFragmentById(R.id.fl_orders_container)
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
        row(orders, "订单编号：" + paid.get("orderSn"), R.id.container);
        // Once the new row is shown, the empty text must be hidden.
        assertFalse(empty.isShown());
    }

    @Test
    public void ordersArePagedPaidOpenedAndDeleted() throws Exception {
        String userId = login("13711000008");
        List<Map<String, Object>> workshop = new ArrayList<>();
        List<Map<String, Object>> devices = new ArrayList<>();
        // Twelve orders of each kind, more than the ten per page. Workshop order 10 still waits
        // for payment, and device order 11 is the only one due.
        for (int i = 0; i < 12; i++) {
            workshop.add(reservation(userId, i == 10 ? 2 : 3));
            devices.add(deviceOrder(userId, i == 11 ? 0 : 1));
        }
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class).setup().get();
        // Long-clicking the newest paid reservation deletes it after a confirmation, which sets
        // orderDeleted to "1" and removes the row.
        row(orders, "订单编号：" + workshop.get(11).get("orderSn"), R.id.container).performLongClick();
        tapInDialog("Confirm");
        assertTrue(TestServer.await(() -> !Ui.shows(orders, "订单编号：" + workshop.get(11).get("orderSn"))));
        assertEquals("1", workshop.get(11).get("orderDeleted"));
        row(orders, "订单编号：" + workshop.get(10).get("orderSn"), R.id.container).performLongClick();
        tapInDialog("Confirm");
        // The order waiting for payment cannot be deleted, and it stays in the list.
        assertTrue(toastSays("only finished orders can be deleted"));
        assertTrue(Ui.shows(orders, "订单编号：" + workshop.get(10).get("orderSn")));
        // Reaching the oldest reservation by scrolling proves the next page was loaded.
        scrollUntil(orders, orders.findViewById(R.id.listView), "订单编号：" + workshop.get(0).get("orderSn"));

        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(1).select();
        String due = (String) devices.get(11).get("orderNo");
        // Clicking the row opens the details screen with the order number. The payment button
        // inside the row opens the pay screen instead.
        row(orders, due, R.id.root_view).performClick();
        assertEquals(due, Ui.awaitNext(orders, OrderDetailsActivity.class).getStringExtra(OrderDetailsActivity.ORDER_NO));
        row(orders, due, R.id.root_view).findViewById(R.id.payment_btn).performClick();
        PayAcivity pay = next(orders, PayAcivity.class);
        assertTrue(Ui.shows(pay, "10.0"));
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        assertTrue(Ui.shows(next(pay, PayResultActivity.class), "Payment successful"));
        // Paying with the screen's default method sets payStatus to 2.
        assertEquals(2, devices.get(11).get("payStatus"));
        ViewGroup pull = orders.findViewById(R.id.pull_view);
        // The device list is the last child of pull_view, and the drags go to that list.
        scrollUntil(orders, pull.getChildAt(pull.getChildCount() - 1), (String) devices.get(0).get("orderNo"));
        // Coming back to the tab reloads page 1 in place of the list: 10 orders and the footer, none twice.
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(0).select();
        ((TabLayout) orders.findViewById(R.id.tabLayout)).getTabAt(1).select();
        RecyclerView.Adapter<?> shown = ((RecyclerView) pull.getChildAt(pull.getChildCount() - 1)).getAdapter();
        // Ten orders and the footer make 11 items. Any more would mean rows were kept from before
        // the reload.
        assertTrue(TestServer.await(() -> shown.getItemCount() == 11));
    }

    @Test
    public void anOrdersDetailsShowAndItIsPaidByBalance() throws Exception {
        String userId = login("13711000009");
        // A due order (payStatus 0) opened directly through the ORDER_NO extra, without going
        // through the list.
        Map<String, Object> order = deviceOrder(userId, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra(OrderDetailsActivity.ORDER_NO, (String) order.get("orderNo"));
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(details, "To be paid")));
        assertTrue(Ui.shows(details, "JRA-0001"));
        assertTrue(Ui.shows(details, "10.00CNY"));
        details.findViewById(R.id.order_play_btn).performClick();
        PayAcivity pay = next(details, PayAcivity.class);
        pay.findViewById(R.id.balance_pay_rl).performClick();
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        assertTrue(Ui.shows(next(pay, PayResultActivity.class), "Payment successful"));
        // Paying by balance sets payStatus to 1 and takes 10 from the 200 balance, leaving 190.
        assertEquals(1, order.get("payStatus"));
        assertEquals(190.0, backend.db.find("balances", "userId", userId).get("balance"));
    }
}
