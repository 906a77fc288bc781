/*
 * Drives the workshop screens under Robolectric against the in-process Backend that
 * TestServer.get() returns, setting up each case by editing its db tables directly and then
 * checking what the screens wrote back there. setUp runs prepare before every test. The static
 * helpers build the scene in order: login, technician, depositState and seedAppoint; dialog,
 * tapInDialog, scanner and typeCode then work the UI. Screens are not chained for real: each test
 * reads the Intent a screen started through Ui.next or Ui.awaitNext and builds the next activity
 * from it. Each helper that edits backend.db holds its monitor while doing so.
 */
package com.zenmeno.share.maintenance;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenmeno.share.maintenance.activity.BaseWebActivity;
import com.zenmeno.share.maintenance.activity.DeviceErrorActivity;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.ReserveStationActivity;
import com.zenmeno.share.maintenance.activity.SearchStationActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.StationCommonProblemActivity;
import com.zenmeno.share.maintenance.activity.StationOperateGuideActivity;
import com.zenmeno.share.maintenance.activity.SubmitReserveActivity;
import com.zenmeno.share.maintenance.activity.TechnicianCertificationActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.WsWebViewActivity;
import com.zenmeno.share.maintenance.activity.ZXingScannerActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.user.UserCenterActivity;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.config.PermissionConfig;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The workshop flow up to the bay: the workshop main screen, the station page's checks, reserving, my reservation and
 * the walk-in sign-in (WorkshopServiceTest has the service itself); and the helpers both share.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {
    /**
     * Shared with the screens under test, so assertions read its db to see what a screen's
     * requests stored.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestServer.get();
        app = prepare();
    }

    /** The stand-in, no user, no state an earlier screen left in static fields, and the permissions the screens ask for. */
    static Application prepare() {
        Ui.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // Granted on the shadow application so the screens' runtime permission checks pass without
        // a prompt.
        shadowOf(app).grantPermissions(PermissionConfig.PERMISSIONS);
        // CALL_PHONE serves the help dialog's call row and CAMERA the scanner, neither of which is
        // in PermissionConfig.PERMISSIONS here.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.CAMERA);
        return app;
    }

    /** The latest dialog's view, once one shows. */
    static View dialog() {
        // TestServer.await returns false if the condition never holds, so the assertion fails
        // instead of the next line throwing on a null dialog.
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the view id in the showing dialog that holds it (the latest such dialog), once one does. */
    static void tapInDialog(int id) {
        // A one-element array because the lambda below can only capture an effectively final local
        // yet must hand the view back.
        View[] found = new View[1];
        assertTrue("no dialog with the view", TestServer.await(() -> {
            // Every shown dialog is scanned and a later match overwrites an earlier one, so when
            // two dialogs share the id the last in shown order is clicked.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Dismissed dialogs stay in the shown list, so without the isShowing check a
                // closed dialog's button could be clicked.
                View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
                if (v != null) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        }));
        // The click happens once, after await, so a condition checked repeatedly never clicks
        // twice.
        found[0].performClick();
    }

    static String screen(Intent intent) {
        // A missing Intent yields null rather than throwing, so assertEquals against a
        // Class.getName() reports which screen was expected.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Logs in through LoginActivity, leaving no screen it opened to be taken for the next one. */
    static void login(String phone) {
        LoginActivity login = Ui.login(phone, 1);
        // Ui.next returns null once nothing is left, so the loop consumes every Intent the login
        // started and the caller's next Ui.next sees only its own screen.
        while (Ui.next(login) != null) {
            // taken off the list
        }
    }

    /** The deposit state HomeFragment's deposit check leaves where the station page reads it. */
    static void depositState(int state) {
        // Written into the app's preferences directly, so the station page reads this state
        // without the deposit request running first.
        SharedPreference.getInstance().saveInt(RuntimeEnvironment.getApplication(), "deposit_state", state);
    }

    /** A technician (certified or not) logged in, with the stand-in's deposit in the given state; the user id. */
    static String technician(String phone, boolean certified, int deposit) {
        Backend backend = TestServer.get();
        // Login comes first because the user id below is read from MyApplication.user, which only
        // a login fills.
        login(phone);
        String id = MyApplication.user.getUser_id();
        // The monitor is held because the backend may answer the app's requests while these rows
        // change.
        synchronized (backend.db) {
            backend.db.find("users", "mobile", phone).put("status", certified ? "1" : "0");
            // Old deposit rows of this user are dropped so exactly one row, with the given state,
            // remains.
            backend.db.t("deposits").removeIf(d -> id.equals(d.get("userId")));
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("userId", id);
            d.put("state", deposit);
            backend.db.t("deposits").add(d);
        }
        if (certified) {
            // A certified technician logs in again so the session is taken after status became
            // "1"; an uncertified one keeps the first login.
            login(phone);
        }
        // Set last so a preference written by either login cannot overwrite the requested state.
        depositState(deposit);
        return id;
    }

    /** A reservation of the user at bay WS-001-A in state wsInUse, from 2 h ago to endMinutes from now. */
    static Map<String, Object> seedAppoint(String userId, int wsInUse, int endMinutes) {
        Backend backend = TestServer.get();
        // One timestamp feeds every field, so date, beginTime and endTime agree even across a
        // second boundary.
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> a = new LinkedHashMap<>();
        synchronized (backend.db) {
            a.put("wsAppointId", backend.db.nextId());
            a.put("userId", userId);
            a.put("wsId", "81");
            a.put("wpId", "71");
            // The first ten characters of the pattern are yyyy-MM-dd, the date alone.
            a.put("date", f.format(now).substring(0, 10));
            // 7200000 ms is two hours; for a negative endMinutes such as -60 the reservation ran
            // from two hours ago until one hour ago.
            a.put("beginTime", f.format(now - 7200000L));
            // The long literal makes the multiplication long; endMinutes 120 gives 7200000 ms, two
            // hours ahead.
            a.put("endTime", f.format(now + endMinutes * 60000L));
            // The hour divided by four gives a period index from 0 to 5; at 13:00 it is 3.
            a.put("startRuleIndex", LocalTime.now().getHour() / 4);
            a.put("ruleNum", 1);
            a.put("plateNumber", "");
            // 40.0 is what MyWsReserveActivity shows as "40.0元" in
            // myReservationShowsNavigatesAndCancels.
            a.put("feeVal", 40.0);
            a.put("totalFee", 40.0);
            a.put("wsInUse", wsInUse);
            a.put("feeItems", new ArrayList<Map<String, Object>>());
            // The map handed back is the one added here, and tests change it afterwards (wsInUse,
            // plateNumber) to alter the stored reservation.
            backend.db.t("wsAppoints").add(a);
        }
        return a;
    }

    static ZXingScannerActivity scanner(Intent intent) {
        // setup() runs create, start and resume, so the scanner's views and listeners are ready on
        // return.
        return Robolectric.buildActivity(ZXingScannerActivity.class, intent).setup().get();
    }

    /** Types code into the scanner's manual entry. */
    static void typeCode(ZXingScannerActivity scanner, String code) {
        // The manual-entry button opens an AlertDialog, read back as the latest one, whose view is
        // taken to be the EditText.
        scanner.findViewById(R.id.iv_tocode).performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText(code);
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so work the positive button posted runs before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station page as the deep link (HomeFragment, shopType 2) opens it with the first station qryWpShops answers. */
    private static WsWebViewActivity stationPage(String wpKey, String wpId, String name, double lat, double lng) {
        WsInfo station = new WsInfo();
        station.wpKey = wpKey;
        station.wpId = wpId;
        station.wsName = name;
        station.wsLatitude = lat;
        station.wsLongitude = lng;
        WebViewEntity entity = new WebViewEntity();
        // The page URL ends with the station's wpId, the same id that is put into the WsInfo.
        entity.setUrl(HttpConstant.MAINU_TEST + "wjf_html/intro.html?id=" + wpId);
        entity.setTitle(name);
        entity.setMsb(station);
        // The entity is passed under its class name as the extra key, and the page finishes when
        // it is missing, as the second test shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WsWebViewActivity.class).putExtra(WebViewEntity.class.getName(), entity);
        return Robolectric.buildActivity(WsWebViewActivity.class, intent).setup().get();
    }

    /** Taps period ruleIndex of date row dateRow in the reservation's period panel, as its adapters build it. */
    private static void tapPeriod(ReserveStationActivity reserve, int dateRow, int ruleIndex) {
        ListView dates = reserve.findViewById(R.id.lv_reserve_period);
        // Rows are made straight from the adapters with a null convertView, so the views exist and
        // carry the adapters' listeners even when nothing has been laid out.
        View row = dates.getAdapter().getView(dateRow, null, dates);
        GridView periods = row.findViewById(R.id.gv_reserve_period_times);
        periods.getAdapter().getView(ruleIndex, null, periods).findViewById(R.id.tv_reserve_period_time).performClick();
    }

    @Test
    public void workshopMainListsStationsSearchesHelpsAndPromptsTheUnpaidBill() {
        login("13712000001");
        // A reservation in state 2 that ended an hour ago is the unpaid bill this screen prompts
        // for on opening.
        seedAppoint(MyApplication.user.getUser_id(), 2, -60);
        Ui.here(31.171, 121.413);
        // DeviceDetails2Activity opens it on the shared-devices tab
        Intent start = new Intent(app, WsMainNewActivity.class).putExtra("fagment_position", 1);
        ActivityController<WsMainNewActivity> controller = Robolectric.buildActivity(WsMainNewActivity.class, start).setup();
        WsMainNewActivity main = controller.get();
        // the unpaid bill is prompted
        tapInDialog(R.id.view_dialog_positive);
        Intent bill = Ui.awaitNext(main, SettleAccountActivity.class);
        // The settle screen gets "payAmount" under signOut, the same as from the station page in
        // the next test.
        assertEquals("payAmount", bill.getStringExtra("signOut"));

        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(0).select();
        ListView list = main.findViewById(R.id.lv_ws_main);
        // The list fills asynchronously, so the count is awaited; two stations come back without a
        // keyword.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 2));
        // ListView children exist only once laid out, so populateItems is needed before
        // getChildAt.
        shadowOf(list).populateItems();
        assertTrue(Ui.shows(list.getChildAt(0), "漕河泾共享工位"));
        // Ui.here placed the device at 31.171,121.413, which the list shows as 0.1km from the
        // first station.
        assertTrue(Ui.shows(list.getChildAt(0), "0.1km"));

        main.findViewById(R.id.rl_search_window).performClick();
        Intent search = Ui.awaitNext(main, SearchStationActivity.class);
        SearchStationActivity searching = Robolectric.buildActivity(SearchStationActivity.class, search).setup().get();
        Ui.type(searching, R.id.et_search_keyword, "陆家嘴");
        ((EditText) searching.findViewById(R.id.et_search_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search screen finishes on the IME search action rather than starting the list
        // itself.
        assertTrue(searching.isFinishing());
        // Pausing and resuming the main screen makes it reload with the keyword, leaving one
        // station.
        controller.pause().resume();
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 1));
        shadowOf(list).populateItems();
        assertTrue(Ui.shows(list.getChildAt(0), "陆家嘴共享工位"));

        // The row ids and screen classes are matched by index, so the two arrays must stay the
        // same length and order.
        int[] rows = {R.id.rl_operate_instruction, R.id.rl_error_device, R.id.rl_common_question};
        Class<?>[] screens = {StationOperateGuideActivity.class, DeviceErrorActivity.class, StationCommonProblemActivity.class};
        for (int i = 0; i < rows.length; i++) {
            // The help dialog is opened again on every pass before its row is tapped.
            main.findViewById(R.id.iv_ws_main_help).performClick();
            tapInDialog(rows[i]);
            assertEquals(screens[i].getName(), screen(Ui.next(main)));
        }
        main.findViewById(R.id.iv_ws_main_help).performClick();
        tapInDialog(R.id.rl_call_cs);
        // Calling customer service starts a dial Intent, not a call, so the user confirms the
        // number.
        assertEquals(Intent.ACTION_DIAL, Ui.next(main).getAction());
        main.findViewById(R.id.iv_ws_main_personal).performClick();
        assertEquals(UserCenterActivity.class.getName(), screen(Ui.next(main)));
    }

    @Test
    public void stationPageChecksCertificationDepositBillAndDisclaimerBeforeReserving() {
        technician("13712000002", false, 0);
        // started without its station, the page closes
        ActivityController<WsWebViewActivity> bare = Robolectric.buildActivity(WsWebViewActivity.class).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
        WsWebViewActivity page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        // With status "0" the reserve button leads through a dialog to certification.
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertEquals(TechnicianCertificationActivity.class.getName(), screen(Ui.next(page)));

        String id = technician("13712000002", true, 0);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        Intent pay = Ui.next(page);
        // Certified with deposit state 0, reserving leads to paying the deposit, marked as coming
        // from wsMain.
        assertEquals(PayDepositActivity.class.getName(), screen(pay));
        assertEquals("wsMain", pay.getStringExtra("from"));
        depositState(2);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        // Deposit state 2 sends the user to their deposit screen instead.
        assertEquals(MyDepositActivity.class.getName(), screen(Ui.next(page)));

        depositState(1);
        Map<String, Object> unpaid = seedAppoint(id, 2, -60);
        page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        // Ui.settle lets the new page's bill check get its answer before the button is tapped.
        Ui.settle();
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertEquals("payAmount", Ui.awaitNext(page, SettleAccountActivity.class).getStringExtra("signOut"));

        // State 3 no longer counts as unpaid, so reserving reaches the disclaimer.
        unpaid.put("wsInUse", 3);
        page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        assertTrue(Ui.shows(dialog(), "at your own risk"));
        tapInDialog(R.id.confirm);
        // Confirming with the box unticked leaves the disclaimer showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(R.id.tv_user_protocol);
        Intent protocol = Ui.next(page);
        assertEquals(BaseWebActivity.class.getName(), screen(protocol));
        assertTrue(protocol.getStringExtra("web_view_url").endsWith("wjf_html/static/protocol/index_en_us.html"));
        tapInDialog(R.id.iv_checkbox);
        tapInDialog(R.id.confirm);
        Intent reserve = Ui.awaitNext(page, ReserveStationActivity.class);
        assertEquals("WP-SH-001", ((WsInfo) reserve.getSerializableExtra("workStation")).wpKey);
        // Confirming after ticking stores the agreement on the user row as 1.
        assertEquals(1, backend.db.find("users", "mobile", "13712000002").get("is_agree_clause"));
    }

    @Test
    public void reserveAPlateBayAndPeriodsThenASecondReservationIsRefused() {
        String id = technician("13712000003", true, 1);
        // from the station page, with the station it shows
        WsInfo station = new WsInfo();
        station.wpKey = "WP-SH-001";
        station.wpId = "71";
        station.wsName = "陆家嘴共享工位";
        ReserveStationActivity reserve = Robolectric.buildActivity(ReserveStationActivity.class,
                new Intent(app, ReserveStationActivity.class).putExtra("workStation", station)).setup().get();
        Ui.settle();
        reserve.findViewById(R.id.tv_car_number_text).performClick();
        GridView provinces = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_car_attribution);
        // Position 1 of the province grid is the one whose label the screen then shows.
        provinces.performItemClick(null, 1, 1);
        assertTrue(Ui.shows(reserve, "沪"));
        Ui.type(reserve, R.id.et_car_number, "沪A12345");
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        // Typing the province again in the number field makes the plate fail the format check, so
        // the number is retyped without it.
        assertEquals("车牌号格式不正确", Ui.toast());
        Ui.type(reserve, R.id.et_car_number, "A12345");
        reserve.findViewById(R.id.rl_select_hop).performClick();
        ListView bays = reserve.findViewById(R.id.lv_reserve_hop);
        // The second bay type chosen here is stored later as wsId "82".
        bays.performItemClick(null, 1, 1);
        assertTrue(Ui.shows(reserve, "钣喷工位"));

        reserve.findViewById(R.id.tv_ws_reserve_date).performClick();
        // Before 04:00 today's period 0 is still current, so the refused-period check is skipped.
        if (LocalTime.now().getHour() >= 4) {
            tapPeriod(reserve, 0, 0);
            assertEquals("该时段不能被预约，请选择其他时段！", Ui.toast());
        }
        // Tapping period 3 and then period 2 of the same day sets an end earlier than the start,
        // which is refused in a dialog.
        tapPeriod(reserve, 1, 3);
        tapPeriod(reserve, 1, 2);
        assertTrue(Ui.shows(dialog(), "结束时段要晚于开始时段"));
        tapInDialog(R.id.view_dialog_positive);
        // reopened: tomorrow 04:00 to the day after 11:59, eight periods
        reserve.findViewById(R.id.tv_ws_reserve_time).performClick();
        // Tomorrow's period 1 to the next day's period 2 spans eight periods, over the limit of
        // six checked on confirming.
        tapPeriod(reserve, 1, 1);
        tapPeriod(reserve, 2, 2);
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        assertTrue(Ui.shows(dialog(), "at most 6 periods"));
        tapInDialog(R.id.confirm);
        tapPeriod(reserve, 1, 2);
        // Periods 2 and 3 make two periods at 40.0 each, shown as 80.00 and stored as
        // startRuleIndex 2 with ruleNum 2.
        tapPeriod(reserve, 1, 3);
        assertTrue(Ui.shows(reserve, "80.00"));
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        Intent submit = Ui.awaitNext(reserve, SubmitReserveActivity.class);

        SubmitReserveActivity submitting = Robolectric.buildActivity(SubmitReserveActivity.class, submit).setup().get();
        assertTrue(Ui.shows(submitting, "沪A12345"));
        submitting.findViewById(R.id.btn_submit_reserve).performClick();
        Intent mine = Ui.awaitNext(submitting, MyWsReserveActivity.class);
        // The screen passes the id as a String while the db key is a Long, hence the conversion.
        Map<String, Object> held = backend.db.find("wsAppoints", "wsAppointId", Long.valueOf(mine.getStringExtra("appoint_id")));
        assertEquals(id, held.get("userId"));
        assertEquals("82", held.get("wsId"));
        assertEquals("沪A12345", held.get("plateNumber"));
        assertEquals(2, held.get("startRuleIndex"));
        assertEquals(2, held.get("ruleNum"));

        // The same submit Intent is reused, so the second request differs only in that a
        // reservation already exists.
        SubmitReserveActivity again = Robolectric.buildActivity(SubmitReserveActivity.class, submit).setup().get();
        again.findViewById(R.id.btn_submit_reserve).performClick();
        assertTrue(TestServer.await(() -> "you already have a reservation".equals(Ui.toast())));
        // The refusal left no second row for this user.
        assertEquals(1, backend.db.where("wsAppoints", "userId", id).size());
    }

    @Test
    public void myReservationShowsNavigatesAndCancels() {
        String id = technician("13712000004", true, 1);
        // State 0, ending in two hours, is a reservation that can still be cancelled.
        Map<String, Object> held = seedAppoint(id, 0, 120);
        // Set after seeding on the returned map, which is the stored row.
        held.put("plateNumber", "沪B54321");
        // SubmitReserveActivity opens it with the reservation's id
        Intent intent = new Intent(app, MyWsReserveActivity.class).putExtra("appoint_id", String.valueOf(held.get("wsAppointId")));
        MyWsReserveActivity mine = Robolectric.buildActivity(MyWsReserveActivity.class, intent).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(mine, "陆家嘴共享工位")));
        assertTrue(Ui.shows(mine, "机修工位"));
        assertTrue(Ui.shows(mine, "沪B54321"));
        assertTrue(Ui.shows(mine, "40.0元"));

        mine.findViewById(R.id.tv_my_reserve_ws_navigation).performClick();
        Intent navigate = Ui.next(mine);
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The destination is the station's coordinates, the same ones stationPage uses for
        // WP-SH-001.
        assertTrue(navigate.getDataString().contains("destination=latlng:31.235,121.505"));

        mine.findViewById(R.id.tv_my_reserve_cancel).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(TestServer.await(() -> "预约已取消".equals(Ui.toast())));
        assertTrue(mine.isFinishing());
        // Cancelling sets the stored row's state to -1.
        assertEquals(-1, held.get("wsInUse"));
    }

    @Test
    public void walkInSignsInAtAStationWithoutReservations() {
        String id = technician("13712000006", true, 1);
        // Marking the clause agreed and logging in again keeps the disclaimer from showing before
        // the scan.
        backend.db.find("users", "mobile", "13712000006").put("is_agree_clause", 1);
        login("13712000006");
        WsWebViewActivity page = stationPage("WP-SH-002", "72", "漕河泾共享工位", 31.17, 121.412);
        Ui.settle();
        assertTrue(Ui.shows(page, "扫描二维码签到"));
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        Intent scan = Ui.next(page);
        // The scanner is opened with trade_promotion set, the walk-in sign-in mode.
        assertTrue(scan.getBooleanExtra("trade_promotion", false));
        ZXingScannerActivity wrong = scanner(scan);
        // WS-001-A belongs to the other station, so with no reservation this user is refused.
        typeCode(wrong, "WS-001-A");
        assertTrue(TestServer.await(() -> "no reservation to sign in".equals(Ui.toast())));

        ZXingScannerActivity walkIn = scanner(scan);
        typeCode(walkIn, "WS-002-A");
        assertTrue(TestServer.await(() -> walkIn.findViewById(R.id.ll_sign_success).getVisibility() == View.VISIBLE));
        // The success view shows first; two seconds of looper time let the delayed move to the
        // in-service screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent inService = Ui.awaitNext(walkIn, InServiceActivity.class);
        Map<String, Object> held = backend.db.find("wsAppoints", "wsAppointId", Long.valueOf(inService.getStringExtra("appoint_id")));
        assertEquals(id, held.get("userId"));
        assertEquals("83", held.get("wsId"));
        // The walk-in creates a new reservation of its own on bay "83" in state 1.
        assertEquals(1, held.get("wsInUse"));
    }
}
