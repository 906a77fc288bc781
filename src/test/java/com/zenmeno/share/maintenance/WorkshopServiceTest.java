/*
 * Drives the workshop bay screens against the in-process backend and checks both what they show
 * and what the backend's tables hold afterwards. Helpers from WorkshopTest seed technicians and
 * appointments, open scanners, type codes and tap dialog buttons, while Ui waits for HTTP answers
 * and reads toasts and visible texts. The maps that seedAppoint and db.find return are the
 * backend's own rows, so a test can change a row before a screen asks for it and read it
 * afterwards to see what a request did. Toasts from a local check are read at once; those from a
 * server answer are awaited.
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenmeno.share.maintenance.activity.DeviceCertificationActivity;
import com.zenmeno.share.maintenance.activity.DeviceControlActivity;
import com.zenmeno.share.maintenance.activity.DeviceErrorActivity;
import com.zenmeno.share.maintenance.activity.DeviceGiveBackTipActivity;
import com.zenmeno.share.maintenance.activity.DoorCloseTipActivity;
import com.zenmeno.share.maintenance.activity.InServiceActivity;
import com.zenmeno.share.maintenance.activity.MyWsReserveActivity;
import com.zenmeno.share.maintenance.activity.ScanActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.UseDeviceActivity;
import com.zenmeno.share.maintenance.activity.UsingDeviceActivity;
import com.zenmeno.share.maintenance.activity.ZXingScannerActivity;
import com.zenmeno.share.maintenance.activity.home.ServiceCentreActivity;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.utils.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

import static com.zenmeno.share.maintenance.WorkshopTest.dialog;
import static com.zenmeno.share.maintenance.WorkshopTest.login;
import static com.zenmeno.share.maintenance.WorkshopTest.scanner;
import static com.zenmeno.share.maintenance.WorkshopTest.screen;
import static com.zenmeno.share.maintenance.WorkshopTest.seedAppoint;
import static com.zenmeno.share.maintenance.WorkshopTest.tapInDialog;
import static com.zenmeno.share.maintenance.WorkshopTest.technician;
import static com.zenmeno.share.maintenance.WorkshopTest.typeCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The workshop service at the bay: scanner, in service, device control and use, fault report, service centre. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopServiceTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        // Every test gets the running backend; WorkshopTest.prepare supplies the application used
        // to build intents and read strings.
        backend = TestServer.get();
        app = WorkshopTest.prepare();
    }

    /** The scanner's camera sees a frame with a QR code of text inside its scan window. */
    private static void showCode(ZXingScannerActivity scanner, String text) throws Exception {
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        // Robolectric's fake holder only collects callbacks, so each one is told here that the
        // surface exists, as a real surface would on creation.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        CameraManager cameras = CameraManager.getInstance(scanner);
        // The Camera is held in a private field of CameraManager; reflection reaches it so its
        // shadow can feed a preview frame.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        // The frame has one byte per pixel, size.x wide and size.y high, read as luminance: 0xff
        // is white and 0 is dark.
        Point size = cameras.getCameraResolution();
        // the window in frame coordinates: x from top to bottom, y from left to right (the preview is turned)
        Rect window = cameras.getFramingRectInPreview();
        // The square code takes the smaller side of the window so it fits both ways.
        int side = Math.min(window.bottom - window.top, window.right - window.left);
        // The writer returns a side by side matrix, scaling the modules and leaving a white margin
        // inside it.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.x * size.y];
        Arrays.fill(frame, (byte) 0xff);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Module (x, y) lands at row window.left + y and column window.top + x. With
                    // size.x 1920, window.left 100 and window.top 200, module (3, 5) is byte 105 *
                    // 1920 + 203 = 201803.
                    frame[(window.left + y) * size.x + window.top + x] = 0;
                }
            }
        }
        shadowOf((Camera) field.get(cameras)).invokePreviewCallback(frame);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> feeItems(Map<String, Object> appoint) {
        // This is the appointment map's own list, so items added here reach the backend, and items
        // the backend adds show up here.
        return (List<Map<String, Object>>) appoint.get("feeItems");
    }

    /**
     * Signs in at the bay from the reservation screen, first with typed codes and then with a
     * camera frame. It then scans a device, and finally closes the door on a service that ran
     * over.
     */
    @Test
    public void scannerSignsInOpensADeviceAndClosesAnOvertimeDoor() throws Exception {
        String id = technician("13712000005", true, 1);
        Map<String, Object> held = seedAppoint(id, 0, 120);
        String appointId = String.valueOf(held.get("wsAppointId"));
        // Opens the reservation screen for the seeded appointment; settle lets its loading
        // requests answer before the scan button is used.
        MyWsReserveActivity mine = Robolectric.buildActivity(MyWsReserveActivity.class,
                new Intent(app, MyWsReserveActivity.class).putExtra("appoint_id", appointId)).setup().get();
        Ui.settle();
        mine.findViewById(R.id.btn_ws_reserve_scan).performClick();
        // This sign-in intent is used twice: once for typed codes, once for the camera.
        Intent signIn = Ui.next(mine);
        ZXingScannerActivity typed = scanner(signIn);
        // An empty code is refused on the spot, with no request, so the toast is checked without
        // waiting.
        typeCode(typed, "");
        assertEquals(app.getString(R.string.ws_scanner_input_empty), Ui.toast());
        // A code of another bay goes to the backend, whose refusal arrives as a toast; the screen
        // then finishes.
        typeCode(typed, "WS-001-B");
        assertTrue(TestServer.await(() -> "this is not your reserved work station".equals(Ui.toast())));
        assertTrue(typed.isFinishing());

        ActivityController<ZXingScannerActivity> cameraScreen = Robolectric.buildActivity(ZXingScannerActivity.class, signIn).setup();
        ZXingScannerActivity camera = cameraScreen.get();
        // The code holds this bay's code followed by launchScanType=1.
        showCode(camera, "https://station.example/sign?WS-001-A&launchScanType=1");
        assertTrue(TestServer.await(() -> camera.findViewById(R.id.ll_sign_success).getVisibility() == View.VISIBLE));
        // After the success view shows, two more seconds of clock pass before the screen is
        // expected to open the in-service screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent inService = Ui.awaitNext(camera, InServiceActivity.class);
        assertEquals(appointId, inService.getStringExtra("appoint_id"));
        // The backend changed the very map seedAppoint returned; the expected 1 boxes to Integer,
        // so a Long stored there would not be equal.
        assertEquals(1, held.get("wsInUse"));
        cameraScreen.pause();

        InServiceActivity service = Robolectric.buildActivity(InServiceActivity.class, inService).setup().get();
        Ui.settle();
        // The title bar's scan icon opens a device scanner. A typed device code is handed straight
        // to UseDeviceActivity as toolCode, with no request, so next is read at once.
        service.findViewById(R.id.iv_title_bar_scan).performClick();
        ZXingScannerActivity useDevice = scanner(Ui.next(service));
        typeCode(useDevice, "IOT-71-001");
        Intent use = Ui.next(useDevice);
        assertEquals(UseDeviceActivity.class.getName(), screen(use));
        assertEquals("IOT-71-001", use.getStringExtra("toolCode"));

        // WsMainNewActivity's close-door prompt for a service that ran over
        Map<String, Object> over = seedAppoint(id, 1, -10);
        // is_overtime makes the scanner close the door for the overtime appointment; scanning the
        // bay code there sets its wsInUse to 2.
        Intent overtime = new Intent(app, ZXingScannerActivity.class).putExtra("is_overtime", true)
                .putExtra("appoint_id", String.valueOf(over.get("wsAppointId")));
        ZXingScannerActivity close = scanner(overtime);
        typeCode(close, "WS-001-A");
        Intent overtimeBill = Ui.awaitNext(close, DoorCloseTipActivity.class);
        assertEquals(2, over.get("wsInUse"));
        // ten minutes over: one half hour of overtime, charged once
        SettleAccountActivity bill = Robolectric.buildActivity(SettleAccountActivity.class, overtimeBill).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(bill, "￥10")));
        assertTrue(Ui.shows(bill, "overtime"));
    }

    /**
     * Runs one service from the in-service screen: the countdown, one extension, an end refused
     * while a device is out, then an end that scans the bay, closes the door and bills.
     */
    @Test
    public void inServiceCountsDownExtendsAndEndsOnceEveryDeviceIsBack() {
        String id = technician("13712000007", true, 1);
        Map<String, Object> held = seedAppoint(id, 1, 60);
        // The extra 40.0 item counts toward the 45.00元 the screen shows.
        feeItems(held).add(new HashMap<>(Collections.singletonMap("fee", (Object) 40.0)));
        // Tool 101 is marked in use for this appointment since ten minutes ago (600000 ms),
        // formatted in the default time zone, so the screen counts one device and ending must wait
        // for it.
        Map<String, Object> lift = backend.db.find("wsTools", "toolId", 101L);
        lift.put("state", 1);
        lift.put("beginTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 600000L));
        lift.put("wsAppointId", String.valueOf(held.get("wsAppointId")));
        // as the scanner opens it after signing in
        Intent intent = new Intent(app, InServiceActivity.class).putExtra("useId", "1").putExtra("appoint_id", String.valueOf(held.get("wsAppointId")));
        InServiceActivity service = Robolectric.buildActivity(InServiceActivity.class, intent).setup().get();
        Ui.settle();
        assertTrue(Ui.shows(service, "陆家嘴共享工位"));
        assertTrue(Ui.shows(service, "45.00元"));
        assertTrue(Ui.shows(service, "1台设备正在使用"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A substring match: a countdown just under an hour, such as 00:59:58, contains 00:5.
        assertTrue(Ui.shows(service, "00:5"));

        service.findViewById(R.id.btn_station_continued).performClick();
        assertTrue(TestServer.await(() -> "续时成功，请继续使用！".equals(Ui.toast())));
        assertEquals(2, held.get("ruleNum"));
        // the countdown now runs to the end of the next four-hour period
        TextView left = service.findViewById(R.id.tv_service_last_time);
        // After the extension the countdown's hours are no longer 00.
        assertTrue(TestServer.await(() -> !left.getText().toString().startsWith("00:")));

        service.findViewById(R.id.btn_end_service).performClick();
        tapInDialog(R.id.view_dialog_positive);
        View checklist = shadowOf(app).getLatestPopupWindow().getContentView();
        for (String item : new String[]{"The car has left the bay", "The power is switched off", "The tools are back in place", "I have my belongings with me"}) {
            assertTrue(item, Ui.shows(checklist, item));
        }
        checklist.findViewById(R.id.btn_confirm).performClick();
        // With nothing ticked, the refusal is local, so the toast is read without waiting.
        assertEquals("有未检查的项目", Ui.toast());
        int[] ticks = {R.id.iv_car_out, R.id.iv_electricity_off, R.id.iv_tool_ok, R.id.iv_goods_ok};
        for (int tick : ticks) {
            checklist.findViewById(tick).performClick();
        }
        checklist.findViewById(R.id.btn_confirm).performClick();
        // The lift is still marked in use, so ending leads to the give-back tip, which names it.
        Intent giveBack = Ui.awaitNext(service, DeviceGiveBackTipActivity.class);
        DeviceGiveBackTipActivity tip = Robolectric.buildActivity(DeviceGiveBackTipActivity.class, giveBack).setup().get();
        assertTrue(Ui.shows(tip, "举升机"));

        // With the lift handed back in the backend, the next end goes on to the bay scanner.
        lift.put("state", 0);
        lift.remove("wsAppointId");
        service.findViewById(R.id.btn_end_service).performClick();
        tapInDialog(R.id.view_dialog_positive);
        for (int tick : ticks) {
            checklist.findViewById(tick).performClick();
        }
        checklist.findViewById(R.id.btn_confirm).performClick();
        ZXingScannerActivity end = scanner(Ui.awaitNext(service, ZXingScannerActivity.class));
        typeCode(end, "WS-001-A");
        Intent door = Ui.awaitNext(end, DoorCloseTipActivity.class);
        assertEquals(2, held.get("wsInUse"));
        DoorCloseTipActivity closing = Robolectric.buildActivity(DoorCloseTipActivity.class, door).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Ui.next takes the bill intent that the door tip started. The total is then matched after
        // rounding, so 45.0 shows as ￥45 and 52.5 as ￥53.
        SettleAccountActivity bill = Robolectric.buildActivity(SettleAccountActivity.class, Ui.next(closing)).setup().get();
        // the bay and the extension, as the stand-in billed them
        assertTrue(TestServer.await(() -> Ui.shows(bill, "￥" + Math.round((Double) held.get("totalFee")))));
        assertEquals(View.VISIBLE, bill.findViewById(R.id.btn_pay).getVisibility());
    }

    /** Taps the switch of the device in grid row. */
    private static void tapSwitch(DeviceControlActivity control, int row) {
        // getView with no convert view builds a fresh row. The click works because the adapter
        // binds the switch's listener there, though the row is never attached.
        GridView grid = control.findViewById(R.id.gv_ws_device_control);
        grid.getAdapter().getView(row, null, grid).findViewById(R.id.iv_device_switch).performClick();
    }

    /**
     * Switches the first device on and off from the control grid and checks the fee item this
     * leaves, then goes through the management code that the second device asks for.
     */
    @Test
    public void deviceControlSwitchesADeviceOnAndOffAndAsksForTheCodeOfACertifiedOne() {
        String id = technician("13712000008", true, 1);
        Map<String, Object> held = seedAppoint(id, 1, 60);
        // InServiceActivity's device control, with the appointment state it keeps
        UserAppointStateBean state = new UserAppointStateBean();
        // The screen reads the appointment from the appointState extra; only wsInUse is set, to 1,
        // the value the service centre test lists as in service.
        state.setData(new UserAppointStateBean.Appoint());
        state.getData().setWsInUse(1);
        ActivityController<DeviceControlActivity> screen = Robolectric.buildActivity(DeviceControlActivity.class,
                new Intent(app, DeviceControlActivity.class).putExtra("appointState", state)).setup();
        DeviceControlActivity control = screen.get();
        Ui.settle();
        GridView grid = control.findViewById(R.id.gv_ws_device_control);
        assertEquals(2, grid.getAdapter().getCount());
        tapSwitch(control, 0);
        assertTrue(Ui.shows(dialog(), "举升机？价格为5.0元/30分钟"));
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(TestServer.await(() -> "设备已启动".equals(Ui.toast())));
        // Starting a device opens its running screen.
        assertEquals(UsingDeviceActivity.class.getName(), screen(Ui.next(control)));
        // The screen is paused and resumed, as on coming back from that running screen, and settle
        // lets whatever it then requests answer.
        screen.pause().resume();
        Ui.settle();
        tapSwitch(control, 0);
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(TestServer.await(() -> "设备已停止".equals(Ui.toast())));
        // Stopping the lift leaves one fee item; 5.0 must be a Double in the row to be equal.
        Map<String, Object> fee = feeItems(held).get(0);
        assertEquals("举升机", fee.get("itemName"));
        assertEquals(5.0, fee.get("fee"));

        tapSwitch(control, 1);
        tapInDialog(R.id.view_dialog_positive);
        tapInDialog(R.id.view_dialog_positive);
        View code = shadowOf(app).getLatestPopupWindow().getContentView();
        code.findViewById(R.id.btn_confirm).performClick();
        // An empty code is refused locally; a wrong one below only fails after the backend
        // answers.
        assertEquals("请输入管理识别码", Ui.toast());
        ((EditText) code.findViewById(R.id.et_device_certification_code)).setText("123456");
        code.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestServer.await(() -> "wrong management code".equals(Ui.toast())));
        ((EditText) code.findViewById(R.id.et_device_certification_code)).setText("888888");
        code.findViewById(R.id.btn_confirm).performClick();
        Ui.awaitNext(control, DeviceCertificationActivity.class);
    }

    /**
     * Opens the use-device screen for an unknown code, a broken tool and the lift. It then starts
     * the lift, leaves its screen early, reopens it and ends the use.
     */
    @Test
    public void useADeviceTimesItsCostAndEndsItButRefusesAnUnknownCode() {
        String id = technician("13712000009", true, 1);
        Map<String, Object> held = seedAppoint(id, 1, 60);
        // the scanner hands on the scanned code
        UseDeviceActivity unknown = Robolectric.buildActivity(UseDeviceActivity.class,
                new Intent(app, UseDeviceActivity.class).putExtra("toolCode", "IOT-99-000")).setup().get();
        Ui.settle();
        // Read without waiting, because settle has already let the code lookup answer.
        assertEquals("非本工位设备二维码", Ui.toast());
        assertTrue(unknown.isFinishing());
        // a tool of the bay out of order: the page stays and "use" has nothing to start
        UseDeviceActivity broken = Robolectric.buildActivity(UseDeviceActivity.class,
                new Intent(app, UseDeviceActivity.class).putExtra("toolCode", "IOT-71-003")).setup().get();
        Ui.settle();
        broken.findViewById(R.id.btn_use_device).performClick();

        UseDeviceActivity use = Robolectric.buildActivity(UseDeviceActivity.class,
                new Intent(app, UseDeviceActivity.class).putExtra("toolCode", "IOT-71-001")).setup().get();
        Ui.settle();
        assertTrue(Ui.shows(use, "举升机"));
        assertTrue(Ui.shows(use, "本设备收费为5.0元/30分钟"));
        use.findViewById(R.id.btn_use_device).performClick();
        tapInDialog(R.id.view_dialog_positive);
        Intent using = Ui.awaitNext(use, UsingDeviceActivity.class);
        // The lift's row shows it started; state compares as Integer.
        assertEquals(1, backend.db.find("wsTools", "toolId", 101L).get("state"));
        // While this thread holds the db monitor, backend code that locks the same db cannot
        // answer, so the screen is built and destroyed with its request still pending.
        synchronized (backend.db) { // the screen is left before its answer comes
            Robolectric.buildActivity(UsingDeviceActivity.class, using).setup().pause().stop().destroy();
        }
        // The late answer is delivered after the screen is gone.
        Ui.settle();

        UsingDeviceActivity running = Robolectric.buildActivity(UsingDeviceActivity.class, using).setup().get();
        Ui.settle();
        assertTrue(Ui.shows(running, "5.00元"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Elapsed time counts up, so after three seconds the display reads 00:00:03, which
        // contains 00:00:0.
        assertTrue(Ui.shows(running, "00:00:0"));
        running.findViewById(R.id.btn_ending_use_device).performClick();
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(TestServer.await(() -> "设备已停止".equals(Ui.toast())));
        assertTrue(running.isFinishing());
        assertEquals(0, backend.db.find("wsTools", "toolId", 101L).get("state"));
        assertEquals(5.0, feeItems(held).get(0).get("fee"));
    }

    /** Taps the add-photo cell of the fault report and picks the source. */
    private static void addPhoto(DeviceErrorActivity report, int source) {
        // The last cell of the photo grid is the add-photo cell; tapping it opens a popup whose
        // source button is then picked by id.
        GridView photos = report.findViewById(R.id.gv_device_error_pic);
        photos.getAdapter().getView(photos.getAdapter().getCount() - 1, null, photos).findViewById(R.id.iv_img).performClick();
        shadowOf(report.getApplication()).getLatestPopupWindow().getContentView().findViewById(source).performClick();
    }

    /**
     * Files a fault report. Each missing piece is refused in turn and an unreadable picked file is
     * turned away, then one gallery photo and one camera photo go up with the device code and a
     * description.
     */
    @Test
    public void faultReportChecksThenSendsTwoPhotos() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13712000010");
        // the help sheet's fault report row
        DeviceErrorActivity report = Robolectric.buildActivity(DeviceErrorActivity.class).setup().get();
        report.findViewById(R.id.btn_submit_device_error).performClick();
        assertEquals(app.getString(R.string.scan_code_device_no), Ui.toast());
        report.findViewById(R.id.iv_scan).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), screen(scan.intent));
        // The scan result carries the device code with a launchScanType suffix; the screen is
        // expected to show the code.
        shadowOf(report).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("deviceCode", "IOT-71-002&launchScanType=deviceScan"));
        assertTrue(Ui.shows(report, "IOT-71-002"));
        report.findViewById(R.id.btn_submit_device_error).performClick();
        assertEquals("Please add a photo of the fault", Ui.toast());

        // a picked file that can't be read is refused with a word, and the compress dialog closes
        addPhoto(report, R.id.localPhotos_btn2);
        // The picked image is a path to a file that does not exist.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/gone.png"))));
        assertTrue(TestServer.await(() -> app.getString(R.string.picture_process_fail).equals(Ui.toast())));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File picked = new File(app.getCacheDir(), "fault.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A real 40×30 PNG in the cache directory, so the second pick can be read.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        addPhoto(report, R.id.localPhotos_btn2);
        ShadowActivity.IntentForResult gallery = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(report).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        GridView photos = report.findViewById(R.id.gv_device_error_pic);
        // Two cells: the added photo plus the add-photo cell, so three below means two photos.
        assertTrue(TestServer.await(() -> photos.getAdapter().getCount() == 2));
        addPhoto(report, R.id.photograph_btn2);
        ShadowActivity.IntentForResult camera = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(report).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888)));
        assertTrue(TestServer.await(() -> photos.getAdapter().getCount() == 3));
        report.findViewById(R.id.btn_submit_device_error).performClick();
        assertEquals(app.getString(R.string.fault_device_describe), Ui.toast());

        Ui.type(report, R.id.et_device_error_info, "举升机无法升起");
        report.findViewById(R.id.btn_submit_device_error).performClick();
        Ui.settle();
        assertTrue(Ui.shows(dialog(), app.getString(R.string.feedback)));
        // The backend stored the report under the logged-in user, with the scanned code, the text
        // and both photos.
        Map<String, Object> stored = backend.db.find("deviceErrors", "user_id", MyApplication.user.getUser_id());
        assertEquals("IOT-71-002", stored.get("im_key"));
        assertEquals("举升机无法升起", stored.get("rmark"));
        assertEquals(2, ((List<?>) stored.get("pics")).size());
        tapInDialog(R.id.view_dialog_positive);
        assertTrue(report.isFinishing());
    }

    /**
     * Each of the four service centre rows opens the screen for its appointment's state, passing
     * that appointment's id.
     */
    @Test
    public void serviceCentreRowsOpenTheirScreensWithTheAppointment() {
        String id = technician("13712000011", true, 1);
        // newest first: overtime (3), unpaid (2), in service (1), reserved (0), as the list sorts them
        Object[] held = {seedAppoint(id, 0, 120).get("wsAppointId"), seedAppoint(id, 1, 60).get("wsAppointId"),
                seedAppoint(id, 2, -60).get("wsAppointId"), seedAppoint(id, 1, -10).get("wsAppointId")};
        ServiceCentreActivity centre = Robolectric.buildActivity(ServiceCentreActivity.class).setup().get();
        RecyclerView list = centre.findViewById(R.id.recyclerView);
        assertTrue(TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4));
        Class<?>[] screens = {ZXingScannerActivity.class, SettleAccountActivity.class, InServiceActivity.class, MyWsReserveActivity.class};
        String[] operations = {"扫码关门", "立即支付", "正在服务", "扫码签到"};
        for (int row = 0; row < 4; row++) {
            // Each row is bound into a fresh holder with view type 0, so its click listener can be
            // used without scrolling the list.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, row);
            assertTrue(Ui.shows(holder.itemView, operations[row]));
            holder.itemView.findViewById(R.id.rootView).performClick();
            Intent next = Ui.next(centre);
            assertEquals(screens[row].getName(), screen(next));
            // Rows run newest first, the reverse of seeding: row 1 is held[2], the unpaid
            // appointment, which opens SettleAccountActivity.
            assertEquals(String.valueOf(held[3 - row]), next.getStringExtra("appoint_id"));
        }
    }
}
