package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zenmeno.share.maintenance.activity.BaseWebActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.SubmitReserveActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.ReserveStationActivity;
import com.zenmeno.share.maintenance.activity.SearchStationActivity;
import com.zenmeno.share.maintenance.activity.TechnicianCertificationActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.WsWebViewActivity;
import com.zenmeno.share.maintenance.bean.WsInfo;
import com.zenmeno.share.maintenance.http.HttpConstant;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.StationCommonProblemActivity;
import com.zenmeno.share.maintenance.activity.StationOperateGuideActivity;
import com.zenmeno.share.maintenance.activity.DeviceErrorActivity;
import com.zenmeno.share.maintenance.activity.DoorCloseTipActivity;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.UseDeviceActivity;
import com.zenmeno.share.maintenance.activity.ZXingScannerActivity;
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.user.UserCenterActivity;
import com.zenmeno.share.maintenance.config.PermissionConfig;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import java.util.Map;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workshop flow: main list, station page, reservation, scanner, service, devices, fault report, service centre. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestServer.get();
        MyApplication.setUser(null);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionConfig.PERMISSIONS);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE, android.Manifest.permission.CAMERA);
    }

    /** The latest dialog's view, once one shows. */
    private static View dialog() {
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void locate(Application app, double lat, double lng) {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
    }

    /** A reservation of the user in the stand-in, in state wsInUse, that ran from 2 h ago to endMinutes from now. */
    private Map<String, Object> seedAppoint(String userId, int wsInUse, int endMinutes) {
        long now = System.currentTimeMillis();
        java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, Object> a = new java.util.LinkedHashMap<>();
        synchronized (backend.db) {
            a.put("wsAppointId", backend.db.nextId());
            a.put("userId", userId);
            a.put("wsId", "81");
            a.put("wpId", "71");
            a.put("date", f.format(now).substring(0, 10));
            a.put("beginTime", f.format(now - 7200000L));
            a.put("endTime", f.format(now + endMinutes * 60000L));
            a.put("startRuleIndex", 2);
            a.put("ruleNum", 1);
            a.put("plateNumber", "");
            a.put("feeVal", 40.0);
            a.put("totalFee", 40.0);
            a.put("wsInUse", wsInUse);
            a.put("feeItems", new java.util.ArrayList<>());
            backend.db.t("wsAppoints").add(a);
        }
        return a;
    }


    /** Clicks the view id in the showing dialog that holds it (the latest such dialog). */
    private static void tapInDialog(int id) {
        View[] found = new View[1];
        assertTrue("no dialog with the view", TestServer.await(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                View v = d.isShowing() ? d.getWindow().getDecorView().findViewById(id) : null;
                if (v != null) {
                    found[0] = v;
                }
            }
            return found[0] != null;
        }));
        found[0].performClick();
    }

    /** Lets every HTTP call and what its answer starts finish. */
    private static void settle() {
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getOkHttpClient().dispatcher();
        do {
            assertTrue(TestServer.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0));
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
    }

    private static String screen(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** The station page as the deep link (HomeFragment, shopType 2) opens it: the first station qryWpShops answers for wpKey. */
    private static WsWebViewActivity stationPage(String wpKey, String wpId, String name, double lat, double lng) {
        WsInfo station = new WsInfo();
        station.wpKey = wpKey;
        station.wpId = wpId;
        station.wsName = name;
        station.wsLatitude = lat;
        station.wsLongitude = lng;
        WebViewEntity entity = new WebViewEntity();
        entity.setUrl(HttpConstant.MAINU_TEST + "wjf_html/intro.html?id=" + wpId);
        entity.setTitle(name);
        entity.setMsb(station);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WsWebViewActivity.class).putExtra(WebViewEntity.class.getName(), entity);
        return Robolectric.buildActivity(WsWebViewActivity.class, intent).setup().get();
    }

    /** The deposit state HomeFragment's deposit check leaves where the station page reads it. */
    private static void depositState(int state) {
        SharedPreference.getInstance().saveInt(RuntimeEnvironment.getApplication(), "deposit_state", state);
    }

    /** A technician (certified or not) logged in, with the stand-in's deposit in the given state. */
    private String technician(String phone, boolean certified, int deposit) {
        Ui.login(phone, 1);
        String id = MyApplication.user.getUser_id();
        synchronized (backend.db) {
            backend.db.find("users", "mobile", phone).put("status", certified ? "1" : "0");
            backend.db.t("deposits").removeIf(d -> id.equals(d.get("userId")));
            Map<String, Object> d = new java.util.LinkedHashMap<>();
            d.put("userId", id);
            d.put("state", deposit);
            backend.db.t("deposits").add(d);
        }
        if (certified) {
            Ui.login(phone, 1);
        }
        depositState(deposit);
        return id;
    }


    /** Taps period ruleIndex of date row dateRow in the reservation's period panel, as the adapters build it. */
    private static void tapPeriod(ReserveStationActivity reserve, int dateRow, int ruleIndex) {
        ListView dates = reserve.findViewById(R.id.lv_reserve_period);
        View row = dates.getAdapter().getView(dateRow, null, dates);
        GridView periods = row.findViewById(R.id.gv_reserve_period_times);
        periods.getAdapter().getView(ruleIndex, null, periods).findViewById(R.id.tv_reserve_period_time).performClick();
    }

    private static ReserveStationActivity reserveScreen() {
        WsInfo station = new WsInfo();
        station.wpKey = "WP-SH-001";
        station.wpId = "71";
        station.wsName = "陆家嘴共享工位";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReserveStationActivity.class).putExtra("workStation", station);
        return Robolectric.buildActivity(ReserveStationActivity.class, intent).setup().get();
    }


    /** Types code into the scanner's manual entry. */
    private static void typeCode(ZXingScannerActivity scanner, String code) {
        scanner.findViewById(R.id.iv_tocode).performClick();
        AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(entry).getView()).setText(code);
        entry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scanner's camera sees a frame with a QR code of text inside its scan window. */
    private static void showCode(ZXingScannerActivity scanner, String text) throws Exception {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        CameraManager cameras = CameraManager.getInstance(scanner);
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Point size = cameras.getCameraResolution();
        // the window in frame coordinates: x from top to bottom, y from left to right (the preview is turned)
        Rect window = cameras.getFramingRectInPreview();
        int side = Math.min(window.bottom - window.top, window.right - window.left);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.x * size.y];
        java.util.Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(window.left + y) * size.x + window.top + x] = 0;
                }
            }
        }
        shadowOf((Camera) field.get(cameras)).invokePreviewCallback(frame);
    }

    @Test
    public void workshopMainListsStationsSearchesHelpsAndPromptsTheUnpaidBill() {
        Ui.login("13712000001", 1);
        seedAppoint(MyApplication.user.getUser_id(), 2, -60);
        locate(app, 31.171, 121.413);
        // DeviceDetails2Activity opens it on the shared-devices tab
        Intent start = new Intent(app, WsMainNewActivity.class).putExtra("fagment_position", 1);
        ActivityController<WsMainNewActivity> controller = Robolectric.buildActivity(WsMainNewActivity.class, start).setup();
        WsMainNewActivity main = controller.get();
        // the unpaid bill is prompted
        View prompt = dialog();
        prompt.findViewById(R.id.view_dialog_positive).performClick();
        Intent bill = Ui.awaitNext(main, SettleAccountActivity.class);
        assertEquals("payAmount", bill.getStringExtra("signOut"));

        ((TabLayout) main.findViewById(R.id.tab_main)).getTabAt(0).select();
        ListView list = main.findViewById(R.id.lv_ws_main);
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 2));
        shadowOf(list).populateItems();
        assertTrue(Ui.shows(list.getChildAt(0), "漕河泾共享工位"));
        assertTrue(Ui.shows(list.getChildAt(0), "0.1km"));

        main.findViewById(R.id.rl_search_window).performClick();
        Intent search = Ui.awaitNext(main, SearchStationActivity.class);
        SearchStationActivity searching = Robolectric.buildActivity(SearchStationActivity.class, search).setup().get();
        Ui.type(searching, R.id.et_search_keyword, "陆家嘴");
        ((android.widget.EditText) searching.findViewById(R.id.et_search_keyword)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue(searching.isFinishing());
        controller.pause().resume();
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() == 1));
        shadowOf(list).populateItems();
        assertTrue(Ui.shows(list.getChildAt(0), "陆家嘴共享工位"));

        int[] rows = {R.id.rl_operate_instruction, R.id.rl_error_device, R.id.rl_common_question};
        Class<?>[] screens = {StationOperateGuideActivity.class, DeviceErrorActivity.class, StationCommonProblemActivity.class};
        for (int i = 0; i < rows.length; i++) {
            main.findViewById(R.id.iv_ws_main_help).performClick();
            dialog().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), Ui.next(main).getComponent().getClassName());
        }
        main.findViewById(R.id.iv_ws_main_help).performClick();
        dialog().findViewById(R.id.rl_call_cs).performClick();
        assertEquals(Intent.ACTION_DIAL, Ui.next(main).getAction());
        main.findViewById(R.id.iv_ws_main_personal).performClick();
        assertEquals(UserCenterActivity.class.getName(), Ui.next(main).getComponent().getClassName());
    }

    @Test
    public void stationPageChecksCertificationDepositBillAndDisclaimerBeforeReserving() {
        technician("13712000002", false, 0);
        WsWebViewActivity page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertEquals(TechnicianCertificationActivity.class.getName(), screen(Ui.next(page)));

        String id = technician("13712000002", true, 0);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        Intent pay = Ui.next(page);
        assertEquals(PayDepositActivity.class.getName(), screen(pay));
        assertEquals("wsMain", pay.getStringExtra("from"));
        depositState(2);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertEquals(MyDepositActivity.class.getName(), screen(Ui.next(page)));

        depositState(1);
        Map<String, Object> unpaid = seedAppoint(id, 2, -60);
        page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        settle();
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertEquals("payAmount", Ui.awaitNext(page, SettleAccountActivity.class).getStringExtra("signOut"));

        unpaid.put("wsInUse", 3);
        page = stationPage("WP-SH-001", "71", "陆家嘴共享工位", 31.235, 121.505);
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        assertTrue(Ui.shows(dialog(), "at your own risk"));
        tapInDialog(R.id.confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        tapInDialog(R.id.tv_user_protocol);
        Intent protocol = Ui.next(page);
        assertEquals(BaseWebActivity.class.getName(), screen(protocol));
        assertTrue(protocol.getStringExtra("web_view_url").endsWith("wjf_html/static/protocol/index_en_us.html"));
        tapInDialog(R.id.iv_checkbox);
        tapInDialog(R.id.confirm);
        Intent reserve = Ui.awaitNext(page, ReserveStationActivity.class);
        assertEquals("WP-SH-001", ((WsInfo) reserve.getSerializableExtra("workStation")).wpKey);
        assertEquals(1, backend.db.find("users", "mobile", "13712000002").get("is_agree_clause"));
    }

    @Test
    public void reserveAPlateBayAndPeriodsThenASecondReservationIsRefused() {
        String id = technician("13712000003", true, 1);
        ReserveStationActivity reserve = reserveScreen();
        settle();
        reserve.findViewById(R.id.tv_car_number_text).performClick();
        GridView provinces = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gv_car_attribution);
        provinces.performItemClick(null, 1, 1);
        assertTrue(Ui.shows(reserve, "沪"));
        Ui.type(reserve, R.id.et_car_number, "沪A12345");
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        assertEquals("车牌号格式不正确", Ui.toast());
        Ui.type(reserve, R.id.et_car_number, "A12345");
        reserve.findViewById(R.id.rl_select_hop).performClick();
        ListView bays = reserve.findViewById(R.id.lv_reserve_hop);
        bays.performItemClick(null, 1, 1);
        assertTrue(Ui.shows(reserve, "钣喷工位"));

        reserve.findViewById(R.id.tv_ws_reserve_date).performClick();
        if (java.time.LocalTime.now().getHour() >= 4) {
            tapPeriod(reserve, 0, 0);
            assertEquals("该时段不能被预约，请选择其他时段！", Ui.toast());
        }
        tapPeriod(reserve, 1, 3);
        tapPeriod(reserve, 1, 2);
        assertTrue(Ui.shows(dialog(), "结束时段要晚于开始时段"));
        tapInDialog(R.id.view_dialog_positive);
        // reopened: tomorrow 04:00 to the day after 11:59, eight periods
        reserve.findViewById(R.id.tv_ws_reserve_time).performClick();
        tapPeriod(reserve, 1, 1);
        tapPeriod(reserve, 2, 2);
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        assertTrue(Ui.shows(dialog(), "at most 6 periods"));
        tapInDialog(R.id.confirm);
        tapPeriod(reserve, 1, 2);
        tapPeriod(reserve, 1, 3);
        assertTrue(Ui.shows(reserve, "80.00"));
        reserve.findViewById(R.id.btn_confirm_reserve).performClick();
        tapInDialog(R.id.view_dialog_positive);
        Intent submit = Ui.awaitNext(reserve, SubmitReserveActivity.class);

        SubmitReserveActivity submitting = Robolectric.buildActivity(SubmitReserveActivity.class, submit).setup().get();
        assertTrue(Ui.shows(submitting, "沪A12345"));
        submitting.findViewById(R.id.btn_submit_reserve).performClick();
        Intent mine = Ui.awaitNext(submitting, MyWsReserveActivity.class);
        Map<String, Object> held = backend.db.find("wsAppoints", "wsAppointId", Long.valueOf(mine.getStringExtra("appoint_id")));
        assertEquals(id, held.get("userId"));
        assertEquals("82", held.get("wsId"));
        assertEquals("沪A12345", held.get("plateNumber"));
        assertEquals(2, held.get("startRuleIndex"));
        assertEquals(2, held.get("ruleNum"));

        SubmitReserveActivity again = Robolectric.buildActivity(SubmitReserveActivity.class, submit).setup().get();
        again.findViewById(R.id.btn_submit_reserve).performClick();
        assertTrue(TestServer.await(() -> "you already have a reservation".equals(Ui.toast())));
        assertEquals(null, Ui.next(again));
    }

    @Test
    public void myReservationShowsNavigatesAndCancels() {
        String id = technician("13712000004", true, 1);
        Map<String, Object> held = seedAppoint(id, 0, 120);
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
        assertTrue(navigate.getDataString().contains("destination=latlng:31.235,121.505"));

        mine.findViewById(R.id.tv_my_reserve_cancel).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(TestServer.await(() -> "预约已取消".equals(Ui.toast())));
        assertTrue(mine.isFinishing());
        assertEquals(-1, held.get("wsInUse"));
    }

    private static ZXingScannerActivity scanner(Intent intent) {
        return Robolectric.buildActivity(ZXingScannerActivity.class, intent).setup().get();
    }

    @Test
    public void scannerSignsInOpensADeviceEndsTheServiceAndClosesAnOvertimeDoor() throws Exception {
        String id = technician("13712000005", true, 1);
        Map<String, Object> held = seedAppoint(id, 0, 120);
        String appointId = String.valueOf(held.get("wsAppointId"));
        MyWsReserveActivity mine = Robolectric.buildActivity(MyWsReserveActivity.class,
                new Intent(app, MyWsReserveActivity.class).putExtra("appoint_id", appointId)).setup().get();
        settle();
        mine.findViewById(R.id.btn_ws_reserve_scan).performClick();
        Intent signIn = Ui.next(mine);
        ZXingScannerActivity typed = scanner(signIn);
        typeCode(typed, "");
        assertEquals(app.getString(R.string.ws_scanner_input_empty), Ui.toast());
        typeCode(typed, "WS-001-B");
        assertTrue(TestServer.await(() -> "this is not your reserved work station".equals(Ui.toast())));
        assertTrue(typed.isFinishing());

        ActivityController<ZXingScannerActivity> cameraScreen = Robolectric.buildActivity(ZXingScannerActivity.class, signIn).setup();
        ZXingScannerActivity camera = cameraScreen.get();
        showCode(camera, "https://station.example/sign?WS-001-A&launchScanType=1");
        assertTrue(TestServer.await(() -> camera.findViewById(R.id.ll_sign_success).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent inService = Ui.awaitNext(camera, InServiceActivity.class);
        assertEquals(appointId, inService.getStringExtra("appoint_id"));
        assertEquals(1, held.get("wsInUse"));
        cameraScreen.pause();

        InServiceActivity service = Robolectric.buildActivity(InServiceActivity.class, inService).setup().get();
        settle();
        service.findViewById(R.id.iv_title_bar_scan).performClick();
        ZXingScannerActivity useDevice = scanner(Ui.next(service));
        typeCode(useDevice, "IOT-71-001");
        Intent use = Ui.next(useDevice);
        assertEquals(UseDeviceActivity.class.getName(), screen(use));
        assertEquals("IOT-71-001", use.getStringExtra("toolCode"));

        // InServiceActivity ends the service through the scanner once every device is back
        Intent endService = new Intent(app, ZXingScannerActivity.class).putExtra("target", "endService").putExtra("from", "inService");
        ZXingScannerActivity end = scanner(endService);
        typeCode(end, "WS-001-A");
        Intent door = Ui.awaitNext(end, DoorCloseTipActivity.class);
        assertEquals(appointId, door.getStringExtra("appoint_id"));
        assertEquals(2, held.get("wsInUse"));
        DoorCloseTipActivity closing = Robolectric.buildActivity(DoorCloseTipActivity.class, door).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertEquals("payAmount", Ui.next(closing).getStringExtra("signOut"));

        // WsMainNewActivity's close-door prompt for a service that ran over
        Map<String, Object> over = seedAppoint(id, 1, -10);
        Intent overtime = new Intent(app, ZXingScannerActivity.class).putExtra("is_overtime", true)
                .putExtra("appoint_id", String.valueOf(over.get("wsAppointId")));
        ZXingScannerActivity close = scanner(overtime);
        typeCode(close, "WS-001-A");
        Ui.awaitNext(close, DoorCloseTipActivity.class);
        assertEquals(2, over.get("wsInUse"));
    }

    @Test
    public void walkInSignsInAtAStationWithoutReservations() {
        String id = technician("13712000006", true, 1);
        backend.db.find("users", "mobile", "13712000006").put("is_agree_clause", 1);
        Ui.login("13712000006", 1);
        WsWebViewActivity page = stationPage("WP-SH-002", "72", "漕河泾共享工位", 31.17, 121.412);
        settle();
        assertTrue(Ui.shows(page, "扫描二维码签到"));
        page.findViewById(R.id.btn_ws_info_reserve).performClick();
        Intent scan = Ui.next(page);
        assertTrue(scan.getBooleanExtra("trade_promotion", false));
        ZXingScannerActivity wrong = scanner(scan);
        typeCode(wrong, "WS-001-A");
        assertTrue(TestServer.await(() -> "no reservation to sign in".equals(Ui.toast())));

        ZXingScannerActivity walkIn = scanner(scan);
        typeCode(walkIn, "WS-002-A");
        assertTrue(TestServer.await(() -> walkIn.findViewById(R.id.ll_sign_success).getVisibility() == View.VISIBLE));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent inService = Ui.awaitNext(walkIn, InServiceActivity.class);
        Map<String, Object> held = backend.db.find("wsAppoints", "wsAppointId", Long.valueOf(inService.getStringExtra("appoint_id")));
        assertEquals(id, held.get("userId"));
        assertEquals("83", held.get("wsId"));
        assertEquals(1, held.get("wsInUse"));
    }
}
