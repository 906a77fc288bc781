/*
 * Robolectric tests that drive the app's shared-device screens against an in-process backend
 * reached through TestServer.get(). Each test logs in, sometimes seeds or edits rows in the
 * backend's db tables, clicks views, and checks the toast or the next started intent with its
 * extras. Helpers chain screens together: scan feeds a generated QR frame to a scanner, details
 * asks NetWork for a device and opens the screen it starts, and open builds whatever activity an
 * intent names. The tests share static state: the CameraManager singleton,
 * Constant.FROM_DEVICE_TYPE, MainMapActivity.appointState and the backend tables. So the tests set
 * these explicitly, close devices they start or remove rows they add.
 */
package com.zenmeno.share.maintenance;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmeno.share.maintenance.activity.CommonWebActivity;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceDetails2Activity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceDetailsActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceListActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.ShareDeviceUseInfoActivity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.WsWebViewActivity;
import com.zenmeno.share.maintenance.activity.appointment.AppointActivity;
import com.zenmeno.share.maintenance.activity.appointment.AppointDetailsActivity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.home.SNInputActivity;
import com.zenmeno.share.maintenance.activity.home.ScanNewActivity;
import com.zenmeno.share.maintenance.activity.home.ServiceCentreActivity;
import com.zenmeno.share.maintenance.activity.home.SharedServicesActivity;
import com.zenmeno.share.maintenance.activity.home.UseDeviceActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.pay.PayAcivity;
import com.zenmeno.share.maintenance.activity.pay.PayResultActivity;
import com.zenmeno.share.maintenance.activity.scan.ScanCodeActivity;
import com.zenmeno.share.maintenance.bean.appointment.AppointInfonBean;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.bean.home.CenterDeviceDetailBean;
import com.zenmeno.share.maintenance.bean.pay.PayBean;
import com.zenmeno.share.maintenance.utils.CameraManager;
import com.zenmeno.share.maintenance.widget.dialog.ChooseDateDialog;
import com.zenmeno.share.maintenance.widget.dialog.DepositDialog;
import com.zenmeno.share.pull.PullBaseView;
import com.zenmeno.share.pull.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared devices: scanning, manual entry, device details, use and booking. */
@RunWith(RobolectricTestRunner.class)
public class SharedDeviceTest {

    @Before
    public void setUp() {
        // Runs before every test. The camera permission is granted up front so the scanner screens
        // can reach the camera without waiting on a permission request.
        Ui.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Opens the scanner from the caller's intent, lets the surface come up and shows the camera a QR code of text. */
    private static <T extends Activity> T scan(Class<T> screen, Intent intent, String text) throws Exception {
        // CameraManager keeps a static instance. Clearing it makes getInstance build a manager for
        // this scanner instead of handing back one tied to an earlier activity and its camera.
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        // setup() takes the activity through create, start and resume. The caller's intent is
        // passed along, so extras such as scanMode or PayBean reach the scanner.
        T scanner = Robolectric.buildActivity(screen, intent).setup().get();
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric never creates a real surface, so every callback registered on the fake
        // holder is told that the surface exists. The camera field read next is only expected to
        // be populated after this step.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The private camera field is read so its shadow can receive a preview frame and, in one
        // test, have its parameters changed.
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(scanner), "camera");
        // A null text opens the scanner without delivering any frame. Tests use this to reach the
        // scanner's buttons.
        if (text != null) {
            Point size = CameraManager.getInstance(scanner).getCameraResolution();
            // The frame holds one luminance byte per preview pixel, width times height, and starts
            // all white (255). Only the luminance plane is filled, which is enough for the dark
            // and light modules to be told apart.
            byte[] frame = new byte[size.x * size.y];
            Arrays.fill(frame, (byte) 255);
            // The 200 by 200 matrix is drawn with its top-left corner at pixel (300, 150). For
            // example, module (0, 0) goes to index 150 * size.x + 300. This only fits a resolution
            // at least 500 wide and 350 tall; a smaller one would wrap across rows or overrun the
            // array.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (code.get(x, y)) {
                        frame[(y + 150) * size.x + x + 300] = 0;
                    }
                }
            }
            // The frame is delivered to the preview callback. Idling the main looper then runs
            // whatever the scanner posts in reaction, so the next intent or toast is in place when
            // scan returns.
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scanner;
    }

    @Test
    public void scanOpensWhatTheCodeNames() throws Exception {
        // Every test logs in with a different number, so devices, bookings and reservations left
        // by another test's user do not belong to this one.
        Ui.login("13713000001");
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.scan_code_ll).performClick();
        // The scanner intent captured here is reused below. This lets each code be scanned in a
        // fresh scanner started exactly as the device list starts it.
        Intent toScanner = Ui.awaitNext(list, ScanNewActivity.class);

        // A code whose query starts with the device number and carries
        // launchScanType=SharedDeviceScan is expected to open the shared-device details for
        // JRA-0001.
        ScanNewActivity scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/d?JRA-0001&launchScanType=SharedDeviceScan");
        assertEquals("JRA-0001", deviceNo(Ui.awaitNext(scanner, DeviceDetails2Activity.class)));
        // The deviceScan type leads instead to the service-window screen. The number is expected
        // in the CenterDeviceDetailBean extra.
        scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/d?SVC-0001&launchScanType=deviceScan");
        assertEquals("SVC-0001", ((CenterDeviceDetailBean) Ui.awaitNext(scanner, SharedServicesActivity.class).getSerializableExtra("device_details_bean")).data.deviceNo);
        // The serial_no query form of a JRA device also ends on the details screen. The same form
        // for an SVC device, at the next scan, is expected to open the scanned URL itself in a web
        // page.
        scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/q?serial_no=JRA-0002");
        assertEquals("JRA-0002", deviceNo(Ui.awaitNext(scanner, DeviceDetails2Activity.class)));
        scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/q?serial_no=SVC-0001");
        assertEquals("https://x.example/q?serial_no=SVC-0001", ((WebViewEntity) Ui.awaitNext(scanner, CommonWebActivity.class).getSerializableExtra(WebViewEntity.class.getName())).getUrl());
        // Text that is not a recognised URL yields an error toast, and the scanner finishes
        // itself.
        scanner = scan(ScanNewActivity.class, toScanner, "hello");
        assertEquals("二维码错误", Ui.toast());
        assertTrue(scanner.isFinishing());
        // a pause that keeps the preview surface (the camera permission prompt) opens the camera again on resume
        ReflectionHelpers.setStaticField(CameraManager.class, "cameraManager", null);
        ActivityController<ScanNewActivity> prompted = Robolectric.buildActivity(ScanNewActivity.class, toScanner).setup();
        SurfaceHolder holder = ((SurfaceView) prompted.get().findViewById(R.id.preview_view)).getHolder();
        // The surface callbacks are called directly with a 480 by 640 size. Pause and resume then
        // happen while that surface still exists, and the camera must be open again afterwards.
        prompted.get().surfaceCreated(holder);
        prompted.get().surfaceChanged(holder, 0, 480, 640);
        prompted.pause().resume();
        assertTrue(CameraManager.getInstance(prompted.get()).isOpen());
        scanner = scan(ScanNewActivity.class, toScanner, null);
        // Shadow camera parameters start with no supported flash modes, so the first click is
        // expected to fail with a toast.
        scanner.findViewById(R.id.rl_flashlight).performClick();
        assertEquals("暂时无法开启闪光灯", Ui.toast());
        Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(scanner), "camera");
        // Once FLASH_MODE_TORCH is listed as supported, the same click is expected to switch the
        // camera into torch mode.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        scanner.findViewById(R.id.rl_flashlight).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) throws Exception {
        // The activity class is looked up from the intent's component name. The unchecked cast
        // means a caller expecting the wrong type fails with a ClassCastException only where the
        // result is assigned.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    /** The details of a device, as the scanners, code entry and lists open them. */
    private static DeviceDetails2Activity details(Activity from, String deviceNo) throws Exception {
        // The test expects this request to start DeviceDetails2Activity from the given activity.
        // The awaited intent is then built into that screen, so callers get the details the same
        // way a scan or a list row opens them.
        NetWork.getDeviceDetailsData(from, deviceNo);
        return open(Ui.awaitNext(from, DeviceDetails2Activity.class));
    }

    private static String deviceNo(Intent toDetails) {
        // The device number is carried in the tlKey field of the details bean, not in a field
        // named after the number.
        return ((DeviceDetailsBean) toDetails.getSerializableExtra("DeviceDetailsBean")).data.tlKey;
    }

    private static String text(int id) {
        // Expected texts are read from the app's resources, so assertions follow the strings the
        // screens actually show.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void manualEntryRefusesEmptyAndUnknownAndOpensADevice() throws Exception {
        Ui.login("13713000003");
        // The scanner is opened with a plain intent and no code, only to reach its manual-entry
        // button.
        ScanNewActivity scanner = scan(ScanNewActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScanNewActivity.class), null);
        scanner.findViewById(R.id.iv_tocode).performClick();
        Intent toInput = Ui.awaitNext(scanner, SNInputActivity.class);
        SNInputActivity input = open(toInput);
        // With the field empty, the check happens before any request: the toast shows at once and
        // the entry screen stays open.
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入设备编号", Ui.toast());
        assertFalse(input.isFinishing());
        Ui.type(input, R.id.et_sn, "NOPE-13713");
        input.findViewById(R.id.tv_confirm).performClick();
        // An unknown number needs a backend reply before the error toast appears, so the test
        // polls for it instead of asserting immediately.
        assertTrue(TestServer.await(() -> "二维码错误".equals(Ui.toast())));
        // A fresh entry screen is built from the same intent for the next number, rather than
        // reusing the one that just reported the error.
        input = open(toInput);
        Ui.type(input, R.id.et_sn, "JRA-0002");
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals("JRA-0002", deviceNo(Ui.awaitNext(input, DeviceDetails2Activity.class)));
    }

    @Test
    public void scanToUseRefusesAnotherDeviceStartsPayAfterAndPaysPrepaid() throws Exception {
        LoginActivity login = Ui.login("13713000004");
        // FROM_DEVICE_TYPE is a static field that the details screen reads to choose what its use
        // button does. Its value persists across tests, so each test sets it explicitly.
        Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE; // as a row of the device list leaves it
        // JRA-0001 is the device this test treats as pay-after. The use button is expected to lead
        // to the scanner in mode 1 rather than start the device directly.
        DeviceDetails2Activity payAfter = details(login, "JRA-0001");
        payAfter.findViewById(R.id.user_device_btn).performClick();
        Intent toScan = Ui.awaitNext(payAfter, ScanActivity.class);
        assertEquals(1, toScan.getIntExtra("scanMode", 0));
        // Scanning a device other than the one whose details are shown is refused with
        // scan_no_to_device, and the scanner finishes.
        ScanActivity scanner = scan(ScanActivity.class, toScan, "https://x.example/d?JRA-0002&launchScanType=SharedDeviceScan");
        assertEquals(text(R.string.scan_no_to_device), Ui.toast());
        assertTrue(scanner.isFinishing());
        // the number typed instead of scanned is refused the same way, and can be typed again
        scanner = scan(ScanActivity.class, toScan, null);
        scanner.findViewById(R.id.iv_tocode).performClick();
        SNInputActivity input = open(Ui.awaitNext(scanner, SNInputActivity.class));
        Ui.type(input, R.id.et_sn, "JRA-0002");
        input.findViewById(R.id.tv_confirm).performClick();
        assertEquals(text(R.string.scan_no_to_device), Ui.toast());
        assertFalse(input.isFinishing());
        // Scanning the matching device starts it. The app returns to the map with the
        // device_start_use toast.
        scanner = scan(ScanActivity.class, toScan, "https://x.example/d?JRA-0001&launchScanType=SharedDeviceScan");
        Ui.awaitNext(scanner, MainMapActivity.class);
        assertEquals(text(R.string.device_start_use), Ui.toast());
        // For the prepaid JRA-0002, the matching scan is expected to lead to payment with that
        // device's PayBean instead of starting it.
        DeviceDetails2Activity prepaid = details(login, "JRA-0002");
        prepaid.findViewById(R.id.user_device_btn).performClick();
        scanner = scan(ScanActivity.class, Ui.awaitNext(prepaid, ScanActivity.class), "https://x.example/d?JRA-0002&launchScanType=SharedDeviceScan");
        assertEquals("JRA-0002", ((PayBean) Ui.awaitNext(scanner, PayAcivity.class).getSerializableExtra("PayBean")).deviceNo);
        // Only JRA-0001 was started in this test; JRA-0002 went to payment.
        close(login, "JRA-0001");
    }

    /** Ends a device's use through the app's own request, so later tests find it free. */
    private static void close(Activity from, String deviceNo) {
        // A one-element array lets the callback lambda set a flag, because a captured local
        // variable must be effectively final.
        boolean[] done = new boolean[1];
        // The callback sets the flag whatever the result is. The wait therefore proves only that a
        // reply arrived, not that the device was closed.
        NetWork.getCloseDevice(from, deviceNo, (result, mark) -> done[0] = true);
        assertTrue(TestServer.await(() -> done[0]));
    }

    @Test
    public void deviceDetailsCallUseEndUseAndDepositFirst() throws Exception {
        LoginActivity login = Ui.login("13713000005");
        // The phone permission is granted so the telephone icon can produce a tel: intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With this value, the details screen's use button starts the device directly. At the same
        // button in scanToUse..., FROM_OTHER_DEVICE sends it to the scanner instead.
        Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_SCAN_DEVICE; // as the scanner and code entry leave it
        DeviceDetails2Activity device = details(login, "JRA-0001");
        assertTrue(Ui.shows(device, text(R.string.hour) + " 起"));
        device.findViewById(R.id.icon_telephone).performClick();
        // Ui.next is used rather than awaitNext because the call intent is started right away,
        // with no request in between.
        assertEquals("tel:13800000011", Ui.next(device).getDataString());
        device.findViewById(R.id.user_device_btn).performClick();
        Ui.awaitNext(device, MainMapActivity.class);
        assertEquals(text(R.string.device_start_use), Ui.toast());
        // Fetching the details again after starting shows the device as in use, so the same button
        // now reads end_used.
        device = details(login, "JRA-0001");
        Button end = device.findViewById(R.id.user_device_btn);
        assertEquals(text(R.string.end_used), end.getText().toString());
        end.performClick();
        // Ending use leads to payment. The bill is expected to carry an order number prefixed SD
        // and a price of 10.0.
        PayBean bill = (PayBean) Ui.awaitNext(device, PayAcivity.class).getSerializableExtra("PayBean");
        assertEquals("JRA-0001", bill.deviceNo);
        assertTrue(bill.orderNo.startsWith("SD"));
        assertEquals(10.0, bill.price, 0.001);

        // the older details screen (started by nothing), with the same extras
        Intent older = new Intent(login, DeviceDetailsActivity.class);
        NetWork.getDeviceDetailsData(login, "JRA-0004");
        // The older details screen takes the same extras as DeviceDetails2Activity, so the intent
        // produced for the newer screen is copied into one aimed at DeviceDetailsActivity.
        older.putExtras(Ui.awaitNext(login, DeviceDetails2Activity.class));
        DeviceDetailsActivity old = open(older);
        // The first click starts JRA-0004. Its details are fetched again so the reopened screen
        // sees the device in use.
        old.findViewById(R.id.device_detail_btn).performClick();
        Ui.awaitNext(old, MainMapActivity.class);
        NetWork.getDeviceDetailsData(login, "JRA-0004");
        old = open(older.putExtras(Ui.awaitNext(login, DeviceDetails2Activity.class)));
        assertEquals(text(R.string.end_used), ((Button) old.findViewById(R.id.device_detail_btn)).getText().toString());
        old.findViewById(R.id.device_detail_btn).performClick();
        // Ending from the older screen is expected to go to the main screen with fagment_position
        // 1, not to payment.
        assertEquals(1, Ui.awaitNext(old, WsMainNewActivity.class).getIntExtra("fagment_position", 0));

        // a device that asks a deposit first
        device = details(login, "JRA-0003");
        // This user has no deposit row, unlike the one bookASlotThenUseOrCancel seeds for its own
        // user. Booking JRA-0003 is therefore expected to ask first and then show the
        // DepositDialog.
        device.findViewById(R.id.tv_appointment).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.txt_right_tv).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DepositDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void confirmBeforeUseDisabledWhenEmptyStartsTheDevice() throws Exception {
        LoginActivity login = Ui.login("13713000006");
        // FROM_OTHER_DEVICE makes the older screen send the user to a confirmation screen where
        // the device number is typed, instead of starting the device.
        Constant.FROM_DEVICE_TYPE = Constant.FromDevice.FROM_OTHER_DEVICE;
        NetWork.getDeviceDetailsData(login, "JRA-0004");
        DeviceDetailsActivity old = open(new Intent(login, DeviceDetailsActivity.class).putExtras(Ui.awaitNext(login, DeviceDetails2Activity.class)));
        old.findViewById(R.id.device_detail_btn).performClick();
        ScanCodeActivity confirm = open(Ui.awaitNext(old, ScanCodeActivity.class));
        // The commit button is expected to be non-clickable while the code field is empty, and
        // clickable once text is typed.
        assertFalse(confirm.findViewById(R.id.device_commit_btn).isClickable());
        Ui.type(confirm, R.id.device_code_et, "JRA-0001");
        assertTrue(confirm.findViewById(R.id.device_commit_btn).isClickable());
        confirm.findViewById(R.id.device_commit_btn).performClick();
        // A typed number that differs from the shown device is refused with the same toast as a
        // mismatched scan.
        assertEquals(text(R.string.scan_no_to_device), Ui.toast());
        Ui.type(confirm, R.id.device_code_et, "JRA-0004");
        confirm.findViewById(R.id.device_commit_btn).performClick();
        Ui.awaitNext(confirm, MainMapActivity.class);
        assertEquals(text(R.string.device_start_use), Ui.toast());
        // JRA-0004 is closed so the tests that start it later find it free.
        close(login, "JRA-0004");
    }

    /** A workshop reservation of the user at 陆家嘴共享工位 (work station WS-001-A) covering now, in wsInUse state. */
    private static Map<String, Object> reservation(int wsInUse) {
        // The row is added straight into the backend's wsAppoints table. It is returned as the
        // same map, so a test can read or change it afterwards, as at the wsInUse checks.
        Backend backend = TestServer.get();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        Map<String, Object> reservation = new LinkedHashMap<>();
        // nextId gives the row an id unused by other rows in the db.
        reservation.put("wsAppointId", backend.db.nextId());
        reservation.put("userId", MyApplication.user.getUser_id());
        // wpId 71 is the value the service-window test later expects in the intro page URL,
        // intro.html?id=71.
        reservation.put("wsId", "81");
        reservation.put("wpId", "71");
        // The first ten characters of the pattern are the date part, yyyy-MM-dd.
        reservation.put("date", format.format(new Date(now)).substring(0, 10));
        // The window starts 600000 ms (10 minutes) before now and ends 3600000 ms (1 hour) after
        // it, so the current time falls inside the reservation.
        reservation.put("beginTime", format.format(new Date(now - 600000)));
        reservation.put("endTime", format.format(new Date(now + 3600000)));
        reservation.put("ruleNum", 1);
        reservation.put("feeVal", 40.0);
        reservation.put("deposit", "99.00");
        // Callers pass 0 for a reservation not yet signed in. The tests treat 1 as in use.
        reservation.put("wsInUse", wsInUse);
        reservation.put("feeItems", new ArrayList<Map<String, Object>>());
        backend.db.t("wsAppoints").add(reservation);
        return reservation;
    }

    @Test
    public void signInCodeWithAReservationSignsIn() throws Exception {
        Ui.login("13713000002");
        // The main screen is opened and the test waits for MainMapActivity.appointState to load.
        // The sign-in scans are only checked once that static state holds a value.
        Ui.mainScreen();
        assertTrue(TestServer.await(() -> MainMapActivity.appointState != null));
        Intent toScanner = new Intent(RuntimeEnvironment.getApplication(), ScanNewActivity.class);
        scan(ScanNewActivity.class, toScanner, "https://x.example/s?WS-001-A&launchScanType=signScan");
        // With no reservation, the signScan code is expected to show a dialog whose text tells the
        // user to reserve first.
        assertTrue(Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "You have no reservation. Please reserve a work position first."));

        Map<String, Object> reservation = reservation(0);
        // The static state is cleared and the main screen opened again, so the reservation added
        // just before is loaded.
        MainMapActivity.appointState = null;
        Ui.mainScreen();
        assertTrue(TestServer.await(() -> MainMapActivity.appointState != null));
        // A station other than WS-001-A is refused. The scanner finishes and shows the
        // wrong-station toast.
        ScanNewActivity scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/s?WS-002-A&launchScanType=signScan");
        assertTrue(TestServer.await(scanner::isFinishing));
        assertEquals("this is not your reserved work station", Ui.toast());
        scanner = scan(ScanNewActivity.class, toScanner, "https://x.example/s?WS-001-A&launchScanType=signScan");
        ScanNewActivity signed = scanner;
        assertTrue(TestServer.await(() -> signed.findViewById(R.id.ll_sign_success).getVisibility() == View.VISIBLE));
        // A successful sign-in is expected to change the very map added to the table, setting
        // wsInUse from 0 to 1.
        assertEquals(1, ((Number) reservation.get("wsInUse")).intValue());
        // The clock is advanced two seconds before the in-service screen is expected, with useId
        // "1".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("1", Ui.awaitNext(scanner, InServiceActivity.class).getStringExtra("useId"));
    }

    @Test
    public void serviceWindowReservesOrOpensTheReservation() throws Exception {
        LoginActivity login = Ui.login("13713000007");
        // The static state is cleared so the service window sees only this user's reservations.
        MainMapActivity.appointState = null;
        NetWork.getCenterDeviceDetails(login, "55");
        SharedServicesActivity window = open(Ui.awaitNext(login, SharedServicesActivity.class));
        window.findViewById(R.id.user_device_btn).performClick();
        // Without a reservation, the button shows a dialog. Its positive button is expected to
        // open the workshop intro page for wpId 71.
        ShadowDialog.getLatestDialog().findViewById(R.id.view_dialog_positive).performClick();
        WebViewEntity page = (WebViewEntity) Ui.awaitNext(window, WsWebViewActivity.class).getSerializableExtra(WebViewEntity.class.getName());
        assertTrue(page.getUrl().endsWith("wjf_html/intro.html?id=71"));

        Map<String, Object> reservation = reservation(0);
        NetWork.getCenterDeviceDetails(login, "55");
        window = open(Ui.awaitNext(login, SharedServicesActivity.class));
        window.findViewById(R.id.user_device_btn).performClick();
        Ui.awaitNext(window, MyWsReserveActivity.class);
        // Setting wsInUse to 1 on the same row turns the reservation into one in use. The window's
        // button then leads to the in-service screen instead of the reservation list.
        reservation.put("wsInUse", 1);
        NetWork.getCenterDeviceDetails(login, "55");
        window = open(Ui.awaitNext(login, SharedServicesActivity.class));
        window.findViewById(R.id.user_device_btn).performClick();
        Ui.awaitNext(window, InServiceActivity.class);
    }

    private static RecyclerView rows(View list) {
        ViewGroup pull = (ViewGroup) list;
        // Only the direct children of the pull view are searched, and the first RecyclerView found
        // is returned. A layout without one fails the test with an AssertionError.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof RecyclerView) {
                return (RecyclerView) pull.getChildAt(i);
            }
        }
        throw new AssertionError("no rows");
    }

    private static void frame() {
        // The main looper is advanced 100 ms so layout and posted work run before child views are
        // read or clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void deviceListByTypePagedRefreshedOpensARow() throws Exception {
        Ui.login("13713000008");
        Backend backend = TestServer.get();
        List<Map<String, Object>> extra = new ArrayList<>();
        for (int i = 0; i < 10; i++) { // more devices than a page holds
            // Each extra device is a copy of JRA-0004's row with a new id and key T13713-0 to
            // T13713-9. The copy leaves the original row untouched.
            Map<String, Object> device = new LinkedHashMap<>(backend.db.find("devices", "tlKey", "JRA-0004"));
            device.put("tlId", backend.db.nextId());
            device.put("tlKey", "T13713-" + i);
            extra.add(device);
        }
        backend.db.t("devices").addAll(extra);
        // The finally block removes the extra devices even when an assertion fails, so later tests
        // see the original device list.
        try {
            DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
            RecyclerView rows = rows(list.findViewById(R.id.pull_view));
            // The first load is expected to show 11 rows, and the type tabs are expected to have
            // been added, more than four children.
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 11 && ((ViewGroup) list.findViewById(R.id.tab_ll)).getChildCount() > 4));
            frame();
            // Scrolling far past the end triggers loading of the next page, which brings the list
            // to 16 rows.
            rows.scrollBy(0, 10000);
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 16));
            ViewGroup tabs = list.findViewById(R.id.tab_ll);
            // Tabs are matched by their visible text, and every tab showing that text is clicked.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (Ui.shows(tabs.getChildAt(i), "汽车诊断仪")) { // 11 of this type: the second page follows the first
                    tabs.getChildAt(i).performClick();
                }
            }
            // Switching tabs reloads from the first page, 11 rows, and scrolling again appends the
            // rest for 12. onRefresh then brings the list back to the first page's 11 rows.
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 11));
            frame();
            rows.scrollBy(0, 10000);
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 12));
            ((PullBaseView) list.findViewById(R.id.pull_view)).onRefresh();
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 11));
            for (int i = 0; i < tabs.getChildCount(); i++) {
                if (Ui.shows(tabs.getChildAt(i), "轮胎拆装机")) {
                    tabs.getChildAt(i).performClick();
                }
            }
            // The second tab holds a single device. Its row is expected to open JRA-0003 and to
            // leave FROM_DEVICE_TYPE at FROM_OTHER_DEVICE.
            assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 1));
            frame();
            rows.getChildAt(0).findViewById(R.id.root_view).performClick();
            assertEquals("JRA-0003", deviceNo(Ui.awaitNext(list, DeviceDetails2Activity.class)));
            assertEquals(Constant.FromDevice.FROM_OTHER_DEVICE, Constant.FROM_DEVICE_TYPE);
        } finally {
            backend.db.t("devices").removeAll(extra);
        }
    }

    /** Starts a device through the app's own request and waits until the stand-in has it in use. */
    private static void start(Activity from, String deviceNo) {
        // The row is looked up before the request, so the wait watches the same map for its userId
        // to become set.
        Map<String, Object> device = TestServer.get().db.find("devices", "tlKey", deviceNo);
        NetWork.getDeviceStart(from, deviceNo, false);
        assertTrue(TestServer.await(() -> device.get("userId") != null));
    }

    @Test
    public void sharedDeviceTabInUseHistoryCodeEntryEndUseAndAppointments() throws Exception {
        LoginActivity login = Ui.login("13713000009");
        // Starting and closing JRA-0004 gives the user a usage history. JRA-0001 is then started
        // and left running for the in-use list.
        start(login, "JRA-0004");
        close(login, "JRA-0004");
        start(login, "JRA-0001");
        Map<String, String> booking = new HashMap<>();
        booking.put("deviceNo", "SVC-0001");
        // The booking is placed 86400000 ms (24 hours) ahead, in slot number 2, through the app's
        // generic request method.
        booking.put("appointDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L)));
        booking.put("appointTimeNumber", "2");
        Object[] booked = new Object[1];
        NetWork.getNetworkRequest(login, "repair/appoint/saveAppointInfo", booking, AppointInfonBean.class, (result, mark) -> booked[0] = result);
        assertTrue(TestServer.await(() -> booked[0] != null));

        WsMainNewActivity main = Robolectric.buildActivity(WsMainNewActivity.class,
                new Intent(login, WsMainNewActivity.class).putExtra("fagment_position", 1)).setup().get();
        ExpandableListView tab = main.findViewById(R.id.lv_share_device_using_device);
        // The test waits until the in-use device is listed and the appointment entry is visible,
        // since both arrive from separate requests.
        assertTrue(TestServer.await(() -> Ui.shows(tab, "举升机") && main.findViewById(R.id.appoint_list_tv).getVisibility() == View.VISIBLE));
        TextView timer = tab.findViewById(R.id.use_time_tv);
        String shown = timer.getText().toString();
        // After two seconds of clock time, the use timer must show a different text than before.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown.equals(timer.getText().toString()));
        tab.findViewById(R.id.end_use_tv).performClick();
        assertEquals("JRA-0001", ((PayBean) Ui.awaitNext(main, PayAcivity.class).getSerializableExtra("PayBean")).deviceNo);

        // Group 1 of the expandable list holds the history. Its buy-again button is expected to
        // reopen JRA-0004's details.
        tab.setSelectedGroup(1);
        frame();
        tab.findViewById(R.id.tv_buy_again).performClick();
        assertEquals("JRA-0004", deviceNo(Ui.awaitNext(main, DeviceDetails2Activity.class)));
        // Committing with an empty code field is refused with a toast before any request is made.
        main.findViewById(R.id.btn_share_device_commit).performClick();
        assertEquals("请扫描或输入设备号码", Ui.toast());
        Ui.type(main, R.id.et_share_device_code, "JRA-0002");
        main.findViewById(R.id.btn_share_device_commit).performClick();
        assertEquals("JRA-0002", deviceNo(Ui.awaitNext(main, DeviceDetails2Activity.class)));
        main.findViewById(R.id.appoint_list_tv).performClick();
        Ui.awaitNext(main, ServiceCentreActivity.class);
    }

    @Test
    public void serviceInUseTimesEndsAndPaysByCash() throws Exception {
        LoginActivity login = Ui.login("13713000012");
        start(login, "JRA-0001");
        ServiceCentreActivity centre = Robolectric.buildActivity(ServiceCentreActivity.class).setup().get();
        // The shared-device tab shows its list inside the fragment tagged "china". It is expected
        // to hold one row, the device started above.
        centre.findViewById(R.id.share_device_ll).performClick();
        frame();
        RecyclerView rows = rows(centre.getSupportFragmentManager().findFragmentByTag("china").getView().findViewById(R.id.pull_view));
        assertTrue(TestServer.await(() -> rows.getAdapter().getItemCount() == 1));
        frame();
        rows.getChildAt(0).findViewById(R.id.root_view).performClick();
        UseDeviceActivity use = open(Ui.awaitNext(centre, UseDeviceActivity.class));
        TextView timer = use.findViewById(R.id.use_time_tv);
        String shown = timer.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shown.equals(timer.getText().toString()));
        use.findViewById(R.id.end_use_tv).performClick();
        PayAcivity pay = open(Ui.awaitNext(use, PayAcivity.class));
        pay.findViewById(R.id.cash_pay_rl).performClick();
        // Cash is chosen before confirming. The backend order named by the PayBean is then
        // expected to have payStatus 2.
        pay.findViewById(R.id.confirm_pay_btn).performClick();
        Ui.awaitNext(pay, PayResultActivity.class);
        Map<String, Object> order = TestServer.get().db.find("sdOrders", "orderNo", ((PayBean) pay.getIntent().getSerializableExtra("PayBean")).orderNo);
        assertEquals(2, ((Number) order.get("payStatus")).intValue());
    }

    @Test
    public void toolInUseStartsCountsDownAndStops() throws Exception {
        LoginActivity login = Ui.login("13713000010");
        // The purchase row is added directly to payOrders with paid set to true, so the tool
        // screen finds the hour already paid for.
        Map<String, Object> purchase = new LinkedHashMap<>(); // an hour of the tool, paid (only a test marks paid)
        purchase.put("orderId", TestServer.get().db.nextId());
        purchase.put("userId", MyApplication.user.getUser_id());
        purchase.put("payItem", 3);
        purchase.put("ref", "111");
        purchase.put("paid", true);
        purchase.put("createTime", Db.now());
        TestServer.get().db.t("payOrders").add(purchase);
        ShareDeviceUseInfoActivity tool = Robolectric.buildActivity(ShareDeviceUseInfoActivity.class,
                new Intent(login, ShareDeviceUseInfoActivity.class).putExtra("shareDeviceNo", "IOT-71-001")).setup().get();
        // Opening the tool screen for IOT-71-001 is expected to start the device by itself. The
        // test waits for the device_started toast.
        assertTrue(TestServer.await(() -> text(R.string.device_started).equals(Ui.toast())));
        TextView countdown = tool.findViewById(R.id.tv_end_time);
        String left = countdown.getText().toString();
        // After two seconds of clock time, the countdown text must change. The fab then stops the
        // device and closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(left.equals(countdown.getText().toString()));
        tool.findViewById(R.id.fab).performClick();
        assertTrue(TestServer.await(tool::isFinishing));
        assertEquals(text(R.string.device_stopped), Ui.toast());
    }

    @Test
    public void bookASlotThenUseOrCancel() throws Exception {
        LoginActivity login = Ui.login("13713000011");
        Map<String, Object> deposit = new LinkedHashMap<>(); // a paid deposit (only a test marks paid)
        deposit.put("userId", MyApplication.user.getUser_id());
        deposit.put("state", 1);
        TestServer.get().db.t("deposits").add(deposit);
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
        // Another user's booking of tomorrow's slot number 1 on device 53 lets the test check that
        // a taken slot is refused.
        Map<String, Object> taken = new LinkedHashMap<>(); // tomorrow's first slot, booked by someone else
        taken.put("id", TestServer.get().db.nextId());
        taken.put("userId", "9001");
        taken.put("deviceId", "53");
        taken.put("appointDate", tomorrow);
        taken.put("appointTimeNumber", "1");
        taken.put("status", 0);
        TestServer.get().db.t("appointments").add(taken);

        DeviceDetails2Activity device = details(login, "JRA-0003");
        device.findViewById(R.id.tv_appointment).performClick();
        AppointActivity book = open(Ui.awaitNext(device, AppointActivity.class));
        // The date row is clicked inside the polling loop until the ChooseDateDialog is showing,
        // because the slot data may still be loading when the first click happens.
        assertTrue(TestServer.await(() -> {
            book.findViewById(R.id.appointment_date_rl).performClick();
            return ShadowDialog.getLatestDialog() instanceof ChooseDateDialog && ShadowDialog.getLatestDialog().isShowing();
        }));
        Dialog choose = ShadowDialog.getLatestDialog();
        frame();
        ListView days = choose.findViewById(R.id.choose_date_list);
        // Row 1 is tomorrow and index 0 is its first slot, the one booked by the other user, so a
        // no_appointment toast is expected.
        slot(days, 1, 0).performClick();
        assertEquals(text(R.string.no_appointment), Ui.toast());
        // Dividing the hour by 6 gives an index from 0 to 3; at 14:00, for example, it is 2.
        // Choosing a free slot closes the dialog.
        slot(days, 0, Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 6).performClick();
        assertFalse(choose.isShowing());
        book.findViewById(R.id.appointment_btn).performClick();
        AppointDetailsActivity booked = open(Ui.awaitNext(book, AppointDetailsActivity.class));
        booked.findViewById(R.id.appoint_used_device_btn).performClick();
        Intent toScan = Ui.awaitNext(booked, ScanActivity.class);
        // Using the booked device leads to the scanner with a PayBean for JRA-0003.
        assertEquals("JRA-0003", ((PayBean) toScan.getSerializableExtra("PayBean")).deviceNo);
        booked.findViewById(R.id.appoint_cancel_tv).performClick();
        // Cancelling hides the cancel button and removes the user's appointment from the backend.
        // The other user's row is then removed by hand.
        assertTrue(TestServer.await(() -> booked.findViewById(R.id.appoint_cancel_tv).getVisibility() == View.GONE));
        assertTrue(TestServer.get().db.where("appointments", "userId", MyApplication.user.getUser_id()).isEmpty());
        TestServer.get().db.t("appointments").remove(taken);
    }

    /** The time slot at index of the day at row in the date picker. */
    private static View slot(ListView days, int row, int index) {
        // getChildAt counts only the child views currently laid out, so the list must have been
        // laid out, with frame() called, before a row or slot is looked up.
        ViewGroup times = days.getChildAt(row).findViewById(R.id.choose_time_gv);
        return times.getChildAt(index).findViewById(R.id.choose_time_tv);
    }
}
