/*
 * Robolectric tests that seed TestServer's db with shops, work positions, devices, bookings and
 * orders, then drive the "me" tab's screens and check what their lists, tabs and detail pages
 * show. The static helpers build rows (add, work, device, customer), read a RecyclerView's adapter
 * data (rows), switch a ViewPager page and wait for its fragment's list (tab), and walk lists
 * longer than one page (pages). Logging in, shop setup, opening screens and tapping rows come from
 * MeTest, and cleanUp runs MeTest's own cleanup. Many checks poll with TestServer.await, because
 * the screens load their data after they open.
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmeno.share.maintenance.activity.CommonWebActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.appointment.AppointDetailsActivity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.user.order.OrderDetailsActivity;
import com.zenmeno.share.maintenance.bean.MyOrderAllBean;
import com.zenmeno.share.maintenance.bean.ServiceOrderBusinessBean;
import com.zenmeno.share.maintenance.bean.use.UseDeviceBean;
import com.zenmeno.share.maintenance.ui.activity.BusinessHomepageActivity;
import com.zenmeno.share.maintenance.ui.activity.CustomerAppointmentActivity;
import com.zenmeno.share.maintenance.ui.activity.MeDevicesActivity;
import com.zenmeno.share.maintenance.ui.activity.MeStationActivity;
import com.zenmeno.share.maintenance.ui.activity.MeStoreActivity;
import com.zenmeno.share.maintenance.ui.activity.MyOrderActivity;
import com.zenmeno.share.maintenance.ui.activity.OrderDetailsCustomerActivity;
import com.zenmeno.share.maintenance.ui.activity.ServiceOrderActivity;
import com.zenmeno.share.maintenance.ui.activity.StationOrderActivity;
import com.zenmeno.share.maintenance.ui.activity.UpgradeStationActivity1;
import com.zenmeno.share.maintenance.ui.activity.UpgradeStationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the "me" tab lists for a shop and its customers: work positions, devices, orders, the store, upgrades. */
@RunWith(RobolectricTestRunner.class)
public class MeOrdersTest {

    /**
     * Each test starts in a fresh process with every permission in PermissionConfig.PERMISSIONS
     * already granted, so no permission prompt breaks into a flow.
     */
    @Before
    public void setUp() {
        Ui.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
    }

    @After
    public void cleanUp() throws Exception {
        // MeTest's SHOPS list is static, so a new MeTest instance still sees the shops this class
        // made through MeTest.shop. Its cleanup flags them and their devices as deleted, so they
        // no longer show up for later tests.
        new MeTest().cleanUp();
    }

    /** A row of the stand-in's table, from keys and values. */
    static Map<String, Object> add(String table, Object... keysAndValues) {
        // keysAndValues alternates key, value. An odd count throws ArrayIndexOutOfBoundsException
        // at the last key, and a key that is not a String throws ClassCastException. A repeated
        // key keeps its last value. For example, add("serials", "serialNo", "SN1", "workId", "")
        // stores a two-entry row.
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        // Callers keep the returned map and use it later: one test changes priceId on it, and
        // another reads serialNo back after the bind. Both rely on the table holding this very
        // object.
        TestServer.get().db.t(table).add(row);
        return row;
    }

    static Map<String, Object> work(Map<String, Object> shop, String name) {
        // A work position with grade 0, isBusy 0 and a blank serial, linked to the shop through
        // the shop's id. Its own id comes from db.nextId(), like the other ids in these tests.
        return add("unitWorks", "id", TestServer.get().db.nextId(), "unitId", shop.get("id"), "name", name, "grade", 0, "serialNo", "", "isBusy", 0);
    }

    static Map<String, Object> device(Map<String, Object> shop, String name) {
        // The id serves as tlId and is also appended to tlKey, so the devices of one test get
        // different keys. isDel "0" keeps a device listed until MeTest's cleanup sets it to "1".
        // Every device starts with priceId 41; the prepaid test switches one to 42.
        long id = TestServer.get().db.nextId();
        return add("devices", "tlId", id, "tlKey", "D13709-" + id, "ttId", 1, "unitId", shop.get("id"), "name", name,
                "type", 1, "priceId", 41, "payFrom", "0,1,4", "isDel", "0", "status", 0);
    }

    /**
     * Counts the adapter's data, not the views on screen, so rows that are not laid out are
     * included.
     */
    static List<?> rows(Activity screen) {
        return rows((RecyclerView) screen.findViewById(R.id.mRecyclerView));
    }

    /** The first page holds ten rows; scrolling to its end brings the rest. */
    static void pages(Activity screen, int total) {
        // The first wait needs at least ten rows, so the first page has loaded. Scrolling to
        // position 10 reaches that page's end and starts the next load. The second wait needs the
        // exact total: with total 12 the list goes from 10 to 12. A total under ten never passes
        // the first wait, so the assertion fails.
        assertTrue(TestServer.await(() -> rows(screen).size() >= 10));
        ((RecyclerView) screen.findViewById(R.id.mRecyclerView)).scrollToPosition(10);
        assertTrue(TestServer.await(() -> rows(screen).size() == total));
    }

    /** A customer (technician) with a booking for tomorrow and two orders, paid and unpaid, on the device; their order numbers. */
    static String[] customer(String phone, Map<String, Object> device) {
        // Role 1 logs the customer in as a technician. The rows below read their user id from
        // MyApplication.user, so this login must come first. The customer is still logged in when
        // the method returns.
        Ui.login(phone, 1);
        String id = MyApplication.user.getUser_id();
        // The booking is dated tomorrow, so its slot has not begun. The orders test later moves it
        // to today to see the other case.
        add("appointments", "id", TestServer.get().db.nextId(), "appointNo", "AP" + phone, "userId", id, "deviceId", device.get("tlId"),
                "deviceNo", device.get("tlKey"), "appointDate", LocalDate.now().plusDays(1).toString(), "appointTimeNumber", "1",
                "status", 0, "createTime", "2024-01-03 10:00:00");
        // paid runs 0 then 1. orders[0] is unpaid with a blank payTime, and orders[1] is paid and
        // has a payTime. The createTime day is paid + 1, so the paid order is created a day after
        // the unpaid one.
        String[] orders = {"SD" + phone + "1", "SD" + phone + "2"};
        for (int paid = 0; paid < 2; paid++) {
            add("sdOrders", "id", TestServer.get().db.nextId(), "orderNo", orders[paid], "userId", id, "tlId", device.get("tlId"),
                    "tlKey", device.get("tlKey"), "priceId", 41, "price", 10.0, "payStatus", paid, "payOrder", 0, "payItem", 3,
                    "timeType", 1, "longTime", 1.0, "currencyType", 0, "payFrom", "0,1,4", "isEvaluate", "0",
                    "createTime", "2024-01-0" + (paid + 1) + " 10:00:00", "payTime", paid == 1 ? "2024-01-02 11:00:00" : "");
        }
        return orders;
    }

    /**
     * Throws ClassCastException for any list whose adapter is not a BaseQuickAdapter.
     */
    static List<?> rows(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The list of the pager's fragment whose argument key has this value, once it has rows. */
    static RecyclerView tab(FragmentActivity screen, String key, int value, int list) {
        ((ViewPager) screen.findViewById(R.id.viewpager)).setCurrentItem(value);
        // The one-element array lets the lambda pass the found list out.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(TestServer.await(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // The int argument under key must equal value, so value serves as both the page
                // index and the fragment's argument. When several fragments match, the last one
                // wins. A fragment with no arguments would throw NullPointerException here.
                if (f.getArguments().getInt(key) == value && f.getView() != null) {
                    found[0] = f.getView().findViewById(list);
                }
            }
            // The wait also needs rows, so a tab that is expected to be empty would time out.
            return found[0] != null && !rows(found[0]).isEmpty();
        }));
        return found[0];
    }

    static String page(Intent web) {
        // The web screens receive a serialized WebViewEntity stored under its class name. The
        // tests check only the end of its URL.
        return ((WebViewEntity) web.getSerializableExtra(WebViewEntity.class.getName())).getUrl();
    }

    @Test
    public void myStoreListsCustomerAppointmentsServiceOrdersByPaymentAndItsPages() throws Exception {
        // The shop owner is made first. customer() then logs in as the customer and books the
        // shop's device, and meTab logs back in as the owner, so the store screens see that
        // customer's booking and orders.
        Map<String, Object> shop = MeTest.shop("13709000091");
        customer("13709000092", device(shop, "举升机"));
        MainMapActivity main = MeTest.meTab("13709000091");
        MeStoreActivity store = MeTest.open(main, R.id.rl_me_store, MeStoreActivity.class).get();
        CustomerAppointmentActivity appointments = MeTest.open(store, R.id.rl_customer_appointment, CustomerAppointmentActivity.class).get();
        // Waits for the appointment list to show the customer's row; one booking gives exactly one
        // row.
        assertTrue(TestServer.await(() -> Ui.shows(appointments, "user0092")));
        assertEquals(1, rows(appointments).size());

        ServiceOrderActivity orders = MeTest.open(store, R.id.rl_service_order, ServiceOrderActivity.class).get();
        // PAY_STATUS page 0 lists both orders, page 1 only the unpaid one (payStatus 0), and page
        // 2 only the paid one. So on the filtered pages the page index is not the payStatus value.
        assertEquals(2, rows(tab(orders, "PAY_STATUS", 0, R.id.rv_service_order)).size());
        List<?> unpaid = rows(tab(orders, "PAY_STATUS", 1, R.id.rv_service_order));
        assertEquals(0, ((ServiceOrderBusinessBean.OrderBusinessBean) unpaid.get(0)).payStatus);
        assertEquals(1, unpaid.size());
        assertEquals(1, rows(tab(orders, "PAY_STATUS", 2, R.id.rv_service_order)).size());

        // The title button opens the merchant page by the shop's unitId, and the data row opens
        // the message page by the owner's user id; both are checked by the end of their URL.
        store.findViewById(R.id.right_title_ll).performClick();
        assertTrue(page(Ui.awaitNext(store, BusinessHomepageActivity.class)).endsWith("#/merchants?unitId=" + shop.get("id")));
        store.findViewById(R.id.rl_data).performClick();
        assertTrue(page(Ui.awaitNext(store, CommonWebActivity.class)).endsWith("#/message?mechanicCode=" + MyApplication.user.getUser_id()));
    }

    @Test
    public void myOrdersByTypeOpenTheirDetailsAndTheShopSeesACustomersOrder() throws Exception {
        Map<String, Object> shop = MeTest.shop("13709000101");
        String[] orders = customer("13709000102", device(shop, "举升机"));
        // Built while the customer is still logged in from customer(). TYPE page 0 lists the
        // booking and both orders, three rows in all.
        MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        RecyclerView all = tab(mine, "TYPE", 0, R.id.mRecyclerView);
        assertEquals(3, rows(all).size());
        // Row 0 is the booking, so the tap starts AppointDetailsActivity with a UseDeviceBean
        // extra. Row 1 is the paid order, orders[1], and opens OrderDetailsActivity.
        MeTest.clickRow(all, 0);
        Intent appointment = Ui.awaitNext(mine, AppointDetailsActivity.class);
        assertEquals("AP13709000102", ((UseDeviceBean) appointment.getSerializableExtra("UseDeviceBean")).appointNo);
        // The captured intent is used to build the details screen for real, so its display of
        // tomorrow's date can be checked.
        AppointDetailsActivity appointDetails = Robolectric.buildActivity(AppointDetailsActivity.class, appointment).setup().get();
        assertTrue(Ui.shows(appointDetails, LocalDate.now().plusDays(1).toString()));
        MeTest.clickRow(all, 1);
        OrderDetailsActivity details = Robolectric.buildActivity(OrderDetailsActivity.class, Ui.awaitNext(mine, OrderDetailsActivity.class)).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(details, orders[1])));

        // TYPE page 1 lists only the booking, and page 3 only the unpaid order. Page 2, devices in
        // use, is covered by the next test.
        List<?> booked = rows(tab(mine, "TYPE", 1, R.id.mRecyclerView));
        assertEquals(1, booked.size());
        assertEquals("AP13709000102", ((MyOrderAllBean.OrderAllBean) booked.get(0)).appointNo);
        List<?> toPay = rows(tab(mine, "TYPE", 3, R.id.mRecyclerView));
        assertEquals(1, toPay.size());
        assertEquals(orders[0], ((MyOrderAllBean.OrderAllBean) toPay.get(0)).orderNo);
        // once its slot has begun (by the server's clock) the booking opens ready for use
        Map<String, Object> booking = TestServer.get().db.find("appointments", "appointNo", "AP13709000102");
        // The stored booking is edited in place. hour / 6 + 1 gives a slot from 1 to 4 over the
        // day; at 14:00, 14 / 6 + 1 = 3. A fresh MyOrderActivity reloads it, and the bean handed
        // to the details screen must have isReachAppointTime set.
        booking.put("appointDate", LocalDate.now().toString());
        booking.put("appointTimeNumber", String.valueOf(LocalTime.now().getHour() / 6 + 1));
        MyOrderActivity again = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
        MeTest.clickRow(tab(again, "TYPE", 1, R.id.mRecyclerView), 0);
        assertTrue(((UseDeviceBean) Ui.awaitNext(again, AppointDetailsActivity.class).getSerializableExtra("UseDeviceBean")).isReachAppointTime);

        // The customer's id is saved first because the next login replaces MyApplication.user. The
        // owner then opens the customer's paid order by order number and USER_ID.
        String customer = MyApplication.user.getUser_id();
        Ui.login("13709000101");
        Intent intent = new Intent().putExtra(OrderDetailsCustomerActivity.ORDER_NO, orders[1]).putExtra("USER_ID", customer);
        OrderDetailsCustomerActivity customerOrder = Robolectric.buildActivity(OrderDetailsCustomerActivity.class, intent).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(customerOrder, orders[1])));
    }

    @Test
    public void aPrepaidDeviceInUseShowsNoEstimatedCost() throws Exception {
        Map<String, Object> shop = MeTest.shop("13709000103");
        Map<String, Object> prepaid = device(shop, "举升机");
        // Changed through the kept map after the row was added, so the server sees priceId 42 for
        // this device.
        prepaid.put("priceId", 42);
        Ui.login("13709000104", 1);
        // The other device is added first. The test relies on the list keeping this order: row 0
        // is the other device, row 1 is the prepaid one.
        for (Map<String, Object> d : new Map[]{device(shop, "扳手"), prepaid}) {
            add("deviceUses", "id", TestServer.get().db.nextId(), "userId", MyApplication.user.getUser_id(), "tlId", d.get("tlId"),
                    "state", "using", "startTime", "2024-01-01 10:00:00");
        }
        // TYPE page 2 lists the devices in use.
        RecyclerView using = tab(Robolectric.buildActivity(MyOrderActivity.class).setup().get(), "TYPE", 2, R.id.mRecyclerView);
        BaseQuickAdapter<?, BaseViewHolder> adapter = (BaseQuickAdapter<?, BaseViewHolder>) using.getAdapter();
        // One holder is created with view type 0 and bound by hand to each row in turn, so no
        // layout or scrolling is needed.
        BaseViewHolder row = adapter.createViewHolder(using, 0);
        adapter.bindViewHolder(row, 0);
        // The first device's row shows text in payTime. Binding the prepaid row to the same holder
        // hides that field entirely (GONE).
        assertTrue(((TextView) row.getView(R.id.payTime)).getText().length() > 0);
        adapter.bindViewHolder(row, 1);
        assertEquals(View.GONE, row.getView(R.id.payTime).getVisibility());
    }

    @Test
    public void myWorkPositionsAndDevicesComeInPagesAndRefresh() throws Exception {
        Map<String, Object> shop = MeTest.shop("13709000071");
        // Twelve of each, two more than a page of ten, so both lists need a second page.
        for (int i = 1; i <= 12; i++) {
            work(shop, "工位" + i);
            device(shop, "设备" + i);
        }
        MainMapActivity main = MeTest.meTab("13709000071");
        MeStationActivity stations = MeTest.open(main, R.id.rl_me_station, MeStationActivity.class).get();
        pages(stations, 12);
        // A thirteenth position is added after the list has loaded. After onRefresh, pages() needs
        // exactly 13 rows, so a refresh that kept the old rows alongside new ones fails.
        work(shop, "工位13");
        stations.onRefresh();
        pages(stations, 13);

        MeDevicesActivity devices = MeTest.open(main, R.id.rl_me_devices, MeDevicesActivity.class).get();
        pages(devices, 12);
        device(shop, "设备13");
        devices.onRefresh();
        pages(devices, 13);
    }

    @Test
    public void stationOrdersComeInPagesWithThePaidTotal() throws Exception {
        Ui.login("13709000081", 1);
        String user = MyApplication.user.getUser_id();
        // Eleven orders of 980.00, of which the first two are paid (payStatus 1). The createTime
        // day cycles through i % 9 + 1, so it stays a single digit from 1 to 9.
        for (int i = 1; i <= 11; i++) {
            add("unitOrders", "id", TestServer.get().db.nextId(), "orderNo", "UP13709" + i, "userId", user, "amount", "980.00",
                    "payGrade", 1, "payWay", "1", "payStatus", i <= 2 ? 1 : 0, "createTime", "2024-01-0" + (i % 9 + 1) + " 10:00:00");
        }
        MainMapActivity main = MeTest.meTab("13709000081");
        StationOrderActivity orders = MeTest.open(main, R.id.rl_paid, StationOrderActivity.class).get();
        pages(orders, 11);
        // The shown total, 2 × 980.00 = 1960.00, counts only the paid orders.
        assertTrue(Ui.shows(orders, "1960.00"));
    }

    /** Empty, short and unknown serial numbers are refused before any payment. */
    static void refusesSerials(Activity screen) {
        // An empty field is refused on the tap itself.
        View pay = screen.findViewById(R.id.payment);
        pay.performClick();
        assertEquals("请输入诊断仪的序列号", Ui.toast());
        // A seven-character serial is refused for its length, also on the tap.
        Ui.type(screen, R.id.serial_no, "SN13709");
        pay.performClick();
        assertEquals("请输入12位的序列号", Ui.toast());
        // A twelve-character serial the server does not know is refused as soon as it is typed,
        // without a tap. After the toasts are cleared, the tap shows the same refusal again, so
        // payment stays blocked.
        Ui.type(screen, R.id.serial_no, "SN0000000000");
        assertTrue(TestServer.await(() -> "诊断序列号不存在".equals(Ui.toast())));
        ShadowToast.reset();
        pay.performClick();
        assertEquals("诊断序列号不存在", Ui.toast());
    }

    /** Types a known serial number and taps the button once the stand-in has confirmed it (no refusal shows). */
    static void withSerial(Activity screen, String serial, int button) {
        // Each poll clears the toasts and taps again. The wait ends at the first tap that raises
        // no toast, which is once the server has accepted the serial.
        Ui.type(screen, R.id.serial_no, serial);
        assertTrue(TestServer.await(() -> {
            ShadowToast.reset();
            screen.findViewById(button).performClick();
            return Ui.toast() == null;
        }));
    }

    @Test
    public void upgradingAWorkPositionChecksTheSerialPaysTheGradeUnpaidAndBindsTheSerial() throws Exception {
        RuntimeEnvironment.setQualifiers("h800dp"); // a phone tall enough for the whole screen, grades included
        Map<String, Object> work = work(MeTest.shop("13709000111"), "升级工位");
        // A serial the server knows, with a blank workId, so it is not bound to a work position
        // yet.
        add("serials", "serialNo", "SN1370900111", "workId", "");
        Intent intent = new Intent().putExtra("unitId", String.valueOf(work.get("id")));
        UpgradeStationActivity upgrade = Robolectric.buildActivity(UpgradeStationActivity.class, intent).setup().get();
        // The default grade asks for 980.00. Row 1 of the amount list switches it to 1980.00.
        assertTrue(TestServer.await(() -> Ui.shows(upgrade, "支付 ￥980.00 升级工位")));
        refusesSerials(upgrade);
        MeTest.clickRow(upgrade.findViewById(R.id.mRecyclerViewAmount), 1);
        assertTrue(Ui.shows(upgrade, "支付 ￥1980.00 升级工位"));
        withSerial(upgrade, "SN1370900111", R.id.payment);
        // putAll collects every order row for this work position, with later rows overwriting
        // earlier keys. The wait ends once the payment tap has created one. It must carry the
        // chosen 1980.00 and still have payStatus 0.
        Map<String, Object> order = new HashMap<>();
        assertTrue(TestServer.await(() -> {
            for (Map<String, Object> o : TestServer.get().db.where("unitOrders", "workId", work.get("id"))) {
                order.putAll(o);
            }
            return !order.isEmpty();
        }));
        assertEquals("1980.00", order.get("amount"));
        assertEquals(0, order.get("payStatus"));
        assertTrue(TestServer.await(() -> Ui.toast() != null)); // the Alipay SDK's answer lands before the bind's

        // A second screen built from the same intent binds the serial with btn_determine.
        // Afterwards serialNo is read back from the map work() returned.
        UpgradeStationActivity bind = Robolectric.buildActivity(UpgradeStationActivity.class, intent).setup().get();
        withSerial(bind, "SN1370900111", R.id.btn_determine);
        assertTrue(TestServer.await(() -> "绑定成功".equals(Ui.toast())));
        assertEquals("SN1370900111", work.get("serialNo"));

        // UpgradeStationActivity1 reads its order as a JSON string in the "parameter" extra: grade
        // 2 and productId P2 for this work position. The screen must ask for 1580.00, show the
        // expected grade text, and refuse serials the same way.
        String parameter = "{\"mechanicCode\":\"" + MyApplication.user.getUser_id() + "\",\"grade\":2,\"productId\":\"P2\",\"workId\":\"" + work.get("id") + "\"}";
        UpgradeStationActivity1 product = Robolectric.buildActivity(UpgradeStationActivity1.class, new Intent().putExtra("parameter", parameter)).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(product, "支付 ￥1580.00 升级工位")));
        assertTrue(Ui.shows(product, "金卡工位特权"));
        refusesSerials(product);
    }
}
