/*
 * Drives the account and settings screens end to end under Robolectric. Each test first calls
 * Ui.login with its own phone number, opens screens with Robolectric.buildActivity, taps views and
 * types text. It then waits with TestServer.await for the asynchronous request and checks both
 * what the screen shows and what TestServer stored. The helpers chain the steps: from taps a view
 * and builds the activity from the intent it started, code reads the verification code the server
 * recorded, photo answers a camera request with a generated bitmap, and page fetches the HTML a
 * WebView loaded.
 */
package com.zenmeno.share.maintenance;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.VideoView;

import com.zenmeno.share.maintenance.activity.AboutSoftwareActivity;
import com.zenmeno.share.maintenance.activity.AppVersionActivity;
import com.zenmeno.share.maintenance.activity.ApplyCertificationActivity;
import com.zenmeno.share.maintenance.activity.AuthenticationVideoActivity;
import com.zenmeno.share.maintenance.activity.DeviceCertificationActivity;
import com.zenmeno.share.maintenance.activity.DeviceSignActivity;
import com.zenmeno.share.maintenance.activity.DriveInfoActivity;
import com.zenmeno.share.maintenance.activity.ModifyNameActivity;
import com.zenmeno.share.maintenance.activity.OrderActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.PlayDeviceVideoActivity;
import com.zenmeno.share.maintenance.activity.ReplacePhoneActivity;
import com.zenmeno.share.maintenance.activity.SecurityInformationActivity;
import com.zenmeno.share.maintenance.activity.SoftwareSettingsActivity;
import com.zenmeno.share.maintenance.activity.StationBillingRulesActivity;
import com.zenmeno.share.maintenance.activity.StationCommonProblemActivity;
import com.zenmeno.share.maintenance.activity.StationOperateGuideActivity;
import com.zenmeno.share.maintenance.activity.StationUseProtocolActivity;
import com.zenmeno.share.maintenance.activity.TechnicianCertificationActivity;
import com.zenmeno.share.maintenance.activity.UserInstructionsActivity;
import com.zenmeno.share.maintenance.activity.WsMainNewActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.login.RegisterActivity;
import com.zenmeno.share.maintenance.activity.user.ReplaceEmailActivity;
import com.zenmeno.share.maintenance.activity.user.UserCenterActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkCommonWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account settings and security: the user centre, nickname, phone, e-mail, licence, settings, about and web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        Ui.newProcess();
        // Grants every permission in PermissionConfig.PERMISSIONS and reports external storage as
        // mounted. Permission checks then pass, and the screens can write files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theUserCentreRowsOpenTheirScreens() {
        Ui.login("13710000001", 1);
        WsMainNewActivity main = Robolectric.buildActivity(WsMainNewActivity.class).setup().get();
        main.findViewById(R.id.iv_ws_main_personal).performClick();
        UserCenterActivity centre = open(UserCenterActivity.class, Ui.awaitNext(main, UserCenterActivity.class));
        assertTrue(Ui.shows(centre, "user0001"));
        // rows and screens are parallel arrays: tapping rows[i] on the centre must start
        // screens[i]. Only the last intent, the one for OrderActivity, is kept and opened.
        int[] rows = {R.id.iv_modify_name, R.id.rl_maintenance_certification, R.id.rl_myDeposit, R.id.rl_security_center,
                R.id.rl_software_settings, R.id.rl_mobile, R.id.rl_email, R.id.rl_myOrder};
        Class<?>[] screens = {ModifyNameActivity.class, TechnicianCertificationActivity.class, PayDepositActivity.class,
                SecurityInformationActivity.class, SoftwareSettingsActivity.class, ReplacePhoneActivity.class,
                ReplaceEmailActivity.class, OrderActivity.class};
        Intent next = null;
        for (int i = 0; i < rows.length; i++) {
            centre.findViewById(rows[i]).performClick();
            // asSubclass narrows the element from Class<?> to a Class of Activity, the type
            // awaitNext takes.
            next = Ui.awaitNext(centre, screens[i].asSubclass(Activity.class));
        }
        OrderActivity orders = open(OrderActivity.class, next);
        assertTrue(Ui.shows(orders, orders.getString(R.string.shared_equipment_orders)));
    }

    @Test
    public void theNicknameIsSavedAndShown() {
        Ui.login("13710000002");
        ActivityController<UserCenterActivity> centre = Robolectric.buildActivity(UserCenterActivity.class).setup();
        ModifyNameActivity name = from(centre.get(), R.id.iv_modify_name, ModifyNameActivity.class);
        // A name of only spaces must be refused with a toast and no request.
        Ui.type(name, R.id.et_name, "  ");
        name.findViewById(R.id.bt_update_name).performClick();
        assertEquals("昵称不能为空！", Ui.toast());
        Ui.type(name, R.id.et_name, "王师傅");
        name.findViewById(R.id.bt_update_name).performClick();
        // The screen finishes only after the update request returns, so waiting on isFinishing
        // waits for the server round trip.
        assertTrue(TestServer.await(name::isFinishing));
        assertEquals("王师傅", TestServer.get().db.find("users", "mobile", "13710000002").get("nick_name"));
        // Cycles the centre through pause and resume before checking that it shows the new
        // nickname.
        centre.pause().resume();
        assertTrue(Ui.shows(centre.get(), "王师傅"));
    }

    @Test
    public void thePhoneIsChangedWithACodeToTheOldNumberThenTheNew() {
        Ui.login("13710000003");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ReplacePhoneActivity phone = from(centre, R.id.rl_mobile, ReplacePhoneActivity.class);
        // Waits for the code the server sent to the current number before any box is filled.
        String code = code("13710000003");
        int[] boxes = {R.id.et_vc_replace_mobile, R.id.et_vc_replace_mobile1, R.id.et_vc_replace_mobile2, R.id.et_vc_replace_mobile3};
        // Types a wrong four-digit code first, then the real one. The wrong code is 0000 when the
        // real one starts with 9 and 9999 otherwise, so the two always differ in their first
        // digit. For example, 9123 is paired with 0000 and 1234 with 9999.
        for (String typed : new String[]{code.charAt(0) == '9' ? "0000" : "9999", code}) {
            for (int i = 0; i < boxes.length; i++) {
                // Puts one character in each of the four boxes; substring(i, i + 1) needs the code
                // to have at least four characters.
                Ui.type(phone, boxes[i], typed.substring(i, i + 1));
            }
            // The right code reveals ll_mobile, the step for the new number; the wrong one must
            // end in the wrong-verification-code toast.
            assertTrue(TestServer.await(() -> typed.equals(code) ? phone.findViewById(R.id.ll_mobile).isShown()
                    : "wrong verification code".equals(Ui.toast())));
        }
        // Confirming before a new number is typed must be refused with the empty-phone string.
        phone.findViewById(R.id.btn_confirm).performClick();
        assertEquals(phone.getString(R.string.the_phone_number_can_not_be_empty), Ui.toast());
        Ui.type(phone, R.id.et_mobile, "13710000033");
        phone.findViewById(R.id.tv_send_verification_code).performClick();
        Ui.type(phone, R.id.et_register_verification_code, code("13710000033"));
        Ui.settle(); // the "sent" toast comes before the confirm's
        phone.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestServer.await(phone::isFinishing));
        assertEquals("更换成功", Ui.toast());
        // The user row moves to the new mobile: it is found under 13710000033 and no longer under
        // 13710000003.
        assertNotNull(TestServer.get().db.find("users", "mobile", "13710000033"));
        assertNull(TestServer.get().db.find("users", "mobile", "13710000003"));
    }

    @Test
    public void theEmailIsBoundWithItsCode() {
        Ui.login("13710000004");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        ReplaceEmailActivity email = from(centre, R.id.rl_email, ReplaceEmailActivity.class);
        // An address without an @ must be refused with error_code_1004047.
        Ui.type(email, R.id.et_replace_mobile, "wang.example.com");
        email.findViewById(R.id.btn_replace_mobile_vc).performClick();
        assertEquals(email.getString(R.string.error_code_1004047), Ui.toast());
        Ui.type(email, R.id.et_replace_mobile, "wang13710@example.com");
        // Both buttons are tapped before code() waits, so a code for the address is recorded by
        // the time it is typed.
        email.findViewById(R.id.btn_replace_mobile_vc).performClick();
        email.findViewById(R.id.tv_send_vc_replace_mobile).performClick();
        Ui.type(email, R.id.et_vc_replace_mobile, code("wang13710@example.com"));
        email.findViewById(R.id.btn_replace_mobile_ok).performClick();
        assertTrue(TestServer.await(email::isFinishing));
        // On success the screen returns result code 100 with isChanged set to true.
        assertEquals(100, shadowOf(email).getResultCode());
        assertTrue(shadowOf(email).getResultIntent().getBooleanExtra("isChanged", false));
        assertEquals("wang13710@example.com", TestServer.get().db.find("users", "mobile", "13710000004").get("email"));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        LoginActivity login = Ui.login("13710000006");
        // Writes a 2048-byte file into the cache dir, which the settings screen shows as 2.00KB
        // (2048 / 1024 = 2.00). Tapping tv_cache must bring this down to 0B.
        Files.write(new File(login.getCacheDir(), "page.tmp").toPath(), new byte[2048]);
        SoftwareSettingsActivity settings = Robolectric.buildActivity(SoftwareSettingsActivity.class).setup().get();
        assertTrue(Ui.shows(settings, "2.00KB"));
        settings.findViewById(R.id.tv_cache).performClick();
        assertTrue(Ui.shows(settings, "0B"));
        // The first quit is cancelled in the dialog, and the user must still be set afterwards.
        settings.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        assertNotNull(MyApplication.user);
        // The second quit is confirmed. It must reach LoginActivity, null the user, empty the
        // token and clear the token stored for that user's row.
        settings.findViewById(R.id.btn_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        Ui.awaitNext(settings, LoginActivity.class);
        assertNull(MyApplication.user);
        assertEquals("", MyApplication.token);
        assertNull(TestServer.get().db.find("users", "mobile", "13710000006").get("token"));
    }

    @Test
    public void securityShowsThePhoneAndAddsThenEditsTheLicence() {
        Ui.login("13710000005");
        ActivityController<SecurityInformationActivity> security = Robolectric.buildActivity(SecurityInformationActivity.class).setup();
        // Waits until the page shows the phone number and the licence status label.
        assertTrue(TestServer.await(() -> Ui.shows(security.get(), "13710000005") && Ui.shows(security.get(), "未添加")));
        // Runs two rounds on one licence: C3 adds it, then D edits it. Each type is picked by its
        // index in the list C2 to D, which is 1 for C3 and 4 for D, assuming the spinner lists the
        // types in that order.
        for (String type : new String[]{"C3", "D"}) {
            DriveInfoActivity drive = from(security.get(), R.id.rl_driving_information, DriveInfoActivity.class);
            // Only the first round checks that an empty licence number is refused, and then types
            // the number.
            if (type.equals("C3")) {
                drive.findViewById(R.id.btn_drive_license_submit).performClick();
                assertEquals("驾驶证号不能为空", Ui.toast());
                Ui.type(drive, R.id.et_drive_license, "440101199001011234");
            } else {
                // In the second round the number field is locked and shows the saved number, the
                // C3 type and the edit label.
                assertFalse(drive.findViewById(R.id.et_drive_license).isEnabled());
                assertTrue(Ui.shows(drive, "440101199001011234") && Ui.shows(drive, "修改") && Ui.shows(drive, "C3"));
            }
            ((Spinner) drive.findViewById(R.id.sp_drive_type)).setSelection(Arrays.asList("C2", "C3", "C4", "C5", "D").indexOf(type));
            // Both licence image slots get a photo through the camera helper before submitting.
            drive.findViewById(R.id.iv_drive_license_first).performClick();
            photo(drive);
            drive.findViewById(R.id.iv_drive_license_second).performClick();
            photo(drive);
            drive.findViewById(R.id.btn_drive_license_submit).performClick();
            assertTrue(TestServer.await(drive::isFinishing));
            // Hands DriveInfoActivity's result to the security screen by hand, inside a pause and
            // resume as on a real return. It then waits for the status label to change.
            security.pause();
            shadowOf(security.get()).receiveResult(drive.getIntent(), shadowOf(drive).getResultCode(), shadowOf(drive).getResultIntent());
            security.resume();
            assertTrue(TestServer.await(() -> Ui.shows(security.get(), "已添加")));
        }
        // After both rounds the single record holds type D, and its reverse image id points at a
        // stored file whose name ends in .jpg.
        Map<String, Object> licence = TestServer.get().db.find("drivingInfo", "id_number", "440101199001011234");
        assertEquals("D", licence.get("dri_type"));
        assertTrue(String.valueOf(TestServer.get().db.find("files", "id", licence.get("reverse_img_id")).get("name")).endsWith(".jpg"));
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensRulesAndPrivacy() throws Exception {
        Ui.login("13710000007");
        SoftwareSettingsActivity settings = Robolectric.buildActivity(SoftwareSettingsActivity.class).setup().get();
        AboutSoftwareActivity about = from(settings, R.id.rl_about_software, AboutSoftwareActivity.class);
        AppVersionActivity version = from(about, R.id.rl_version, AppVersionActivity.class);
        // The version page is the local asset version.html, and its text must contain V followed
        // by MyApplication.APP_VERSION.
        String url = shadowOf((WebView) version.findViewById(R.id.wv_web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/version.html", url);
        assertTrue(text(version.getAssets().open("version.html")).contains("V" + MyApplication.APP_VERSION));
        about.findViewById(R.id.rl_version_update).performClick();
        // With no newer version stored, the update check answers with the vision_hight toast.
        assertTrue(TestServer.await(() -> about.getString(R.string.vision_hight).equals(Ui.toast())));
        // Adds a latestVersion setting of 9.9.9, so the next check finds a newer version and shows
        // it in a dialog.
        Map<String, Object> latest = new HashMap<>();
        latest.put("key", "latestVersion");
        latest.put("value", "9.9.9");
        TestServer.get().db.t("settings").add(latest);
        // The finally removes the added setting even when the wait fails, so the row does not
        // outlive this check.
        try {
            about.findViewById(R.id.rl_version_update).performClick();
            assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null && Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "9.9.9")));
        } finally {
            TestServer.get().db.t("settings").remove(latest);
        }
        // Cancel must close the update dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Both the user agreement row and the privacy row open WorkCommonWebActivity, each on a
        // page from the server root whose HTML contains client-h5.
        for (int row : new int[]{R.id.rl_user_protocol, R.id.rl_privacy}) {
            WorkCommonWebActivity page = from(about, row, WorkCommonWebActivity.class);
            assertTrue(page((WebView) page.findViewById(R.id.wv_base_web)).contains("client-h5"));
        }
    }

    @Test
    public void theWebPagesLoadFromTheStandIn() throws Exception {
        Ui.login("13710000008");
        AboutSoftwareActivity about = Robolectric.buildActivity(AboutSoftwareActivity.class).setup().get();
        // Each help page is fetched again from the URL its WebView last loaded and checked for its
        // heading. Several of these screens share the view id wv_ws_billing_rules.
        StationOperateGuideActivity guide = from(about, R.id.rl_operation_guide, StationOperateGuideActivity.class);
        assertTrue(page((WebView) guide.findViewById(R.id.wv_base_web)).contains("Operating guide"));
        StationCommonProblemActivity problems = from(about, R.id.rl_common_problems, StationCommonProblemActivity.class);
        assertTrue(page((WebView) problems.findViewById(R.id.wv_ws_billing_rules)).contains("Common problems"));
        // The user agreement link lives on the register screen, not on the about screen.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        StationUseProtocolActivity protocol = from(register, R.id.tv_user_protocol, StationUseProtocolActivity.class);
        assertTrue(page((WebView) protocol.findViewById(R.id.wv_ws_billing_rules)).contains("User agreement"));
        // The billing rules and user instructions screens are opened directly, without a caller to
        // tap from.
        Activity rules = Robolectric.buildActivity(StationBillingRulesActivity.class).setup().get();
        assertTrue(page((WebView) rules.findViewById(R.id.wv_ws_billing_rules)).contains("Charge rules"));
        Activity instructions = Robolectric.buildActivity(UserInstructionsActivity.class).setup().get();
        assertTrue(page((WebView) instructions.findViewById(R.id.wv_ws_billing_rules)).contains("Operating protocol"));
    }

    @Test
    public void technicianCertificationShowsItsPageAndHandsBackACompressedPhoto() throws Exception {
        Ui.login("13710000009");
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        TechnicianCertificationActivity certification = from(centre, R.id.rl_maintenance_certification, TechnicianCertificationActivity.class);
        WebView web = certification.findViewById(R.id.wv_web);
        // The page for an uncertified user names user0009 and its status.
        assertTrue(page(web).contains("user0009: not certified"));
        // A one-slot holder, because the lambda can only assign to array elements.
        Uri[][] chosen = new Uri[1][];
        // Calls the client's onShowFileChooser directly with null FileChooserParams; the lambda
        // stores whatever Uris the screen hands back.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        photo(certification);
        assertTrue(TestServer.await(() -> chosen[0] != null));
        // The returned Uri must point at an existing file whose path ends in .jpg.
        assertTrue(chosen[0][0].getPath().endsWith(".jpg") && new File(chosen[0][0].getPath()).isFile());
        // the older chooser callback gets the photo too
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Receives the single Uri from the older openFileChooser callback.
        Uri[] legacy = new Uri[1];
        chrome.openFileChooser(uri -> legacy[0] = uri, "image/*", "");
        photo(certification);
        assertTrue(TestServer.await(() -> legacy[0] != null));
        // a camera that brings back nothing, and a picked file that can't be read, answer the page with nothing
        boolean[] empty = new boolean[2];
        // empty[0] and empty[1] record whether the page was answered with null. In the first case
        // the camera returns RESULT_OK with an empty Intent, so no thumbnail comes back.
        chrome.onShowFileChooser(web, uris -> empty[0] = uris == null, null);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph_btn2).performClick();
        shadowOf(certification).receiveResult(shadowOf(certification).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertTrue(empty[0]);
        chrome.onShowFileChooser(web, uris -> empty[1] = uris == null, null);
        // In the second case the gallery returns a file Uri that does not exist. The page must get
        // null, and the latest dialog must no longer be showing.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.localPhotos_btn2).performClick();
        shadowOf(certification).receiveResult(shadowOf(certification).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/gone.png"))));
        assertTrue(TestServer.await(() -> empty[1]));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // started without its page, the screen closes
        ActivityController<TechnicianCertificationActivity> bare = Robolectric.buildActivity(TechnicianCertificationActivity.class).create();
        assertTrue(bare.get().isFinishing());
        bare.destroy();
    }

    @Test
    public void theCertificationFormIsSubmittedWithItsPhotosAndCode() {
        Ui.login("13710000010");
        ApplyCertificationActivity apply = Robolectric.buildActivity(ApplyCertificationActivity.class).setup().get();
        // Each slot pairs an add button with its delete icon, and the icon becomes visible once
        // the compressed photo has been set.
        int[][] slots = {{R.id.iv_add_header, R.id.iv_delete_img_header}, {R.id.iv_add_id_card_front, R.id.iv_delete_img_id_card_front},
                {R.id.iv_add_id_card_back, R.id.iv_delete_img_id_card_back}};
        for (int[] slot : slots) {
            apply.findViewById(slot[0]).performClick();
            photo(apply);
            assertTrue(TestServer.await(() -> apply.findViewById(slot[1]).getVisibility() == View.VISIBLE));
        }
        Ui.type(apply, R.id.et_apply_name_xing, "王");
        Ui.type(apply, R.id.et_apply_name_ming, "师傅");
        Ui.type(apply, R.id.et_apply_mobile, "13710000010");
        apply.findViewById(R.id.btn_get_verification_code).performClick();
        Ui.type(apply, R.id.et_apply_verification_code, code("13710000010"));
        // A ten-digit ID number is refused with a toast, while the 18-character one ending in X is
        // accepted.
        Ui.type(apply, R.id.et_apply_id_card_code, "4401011990");
        apply.findViewById(R.id.btn_submit_apply).performClick();
        assertEquals("请填写正确的身份证号", Ui.toast());
        Ui.type(apply, R.id.et_apply_id_card_code, "44010119900101123X");
        apply.findViewById(R.id.btn_submit_apply).performClick();
        // The current toast is used as the failure message, so a timeout reports what the screen
        // said instead.
        assertTrue(Ui.toast(), TestServer.await(() -> "申请提交成功，敬请等待！".equals(Ui.toast())));
        Map<String, Object> application = TestServer.get().db.find("certifications", "cardnum", "44010119900101123X");
        // The stored card image is a URL under the server root, so the photo was uploaded before
        // the form.
        assertTrue(String.valueOf(application.get("cardimg2")).startsWith(TestServer.get().root()));
        // Applying sets the user's status to "1".
        assertEquals("1", TestServer.get().db.find("users", "mobile", "13710000010").get("status"));
    }

    @Test
    public void aRecordedVideoCertifiesItsDevice() throws Exception {
        Ui.login("13710000011");
        // Also grants audio and internet permissions. It then empties FileProvider's private
        // static sCache through reflection, so file paths are resolved against this test's
        // directories rather than ones cached earlier.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        UserCenterActivity centre = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        centre.findViewById(R.id.rl_device_operate_certification).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Left with back, the popup opens again with an empty code field.
        ((EditText) popup.findViewById(R.id.et_device_certification_code)).setText("12");
        // Dismissing the popup stands in for leaving it with back.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        centre.findViewById(R.id.rl_device_operate_certification).performClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("", ((EditText) popup.findViewById(R.id.et_device_certification_code)).getText().toString());
        ((EditText) popup.findViewById(R.id.et_device_certification_code)).setText("123456");
        // Code 123456 must be refused with the wrong-management-code toast, while 888888 is
        // accepted and starts DeviceCertificationActivity.
        popup.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestServer.await(() -> "wrong management code".equals(Ui.toast())));
        ((EditText) popup.findViewById(R.id.et_device_certification_code)).setText("888888");
        popup.findViewById(R.id.btn_confirm).performClick();
        // Built from the intent the centre started, with setup kept as a controller so it can be
        // paused and resumed later.
        ActivityController<DeviceCertificationActivity> devices = Robolectric.buildActivity(DeviceCertificationActivity.class,
                Ui.awaitNext(centre, DeviceCertificationActivity.class)).setup();
        ListView list = devices.get().findViewById(R.id.lv_device_operate_certification);
        // Waits for the device list to load. Its first row must show its initial upload status,
        // and tapping that row starts the video screen for tt_id 1.
        assertTrue(TestServer.await(() -> list.getAdapter().getCount() > 0));
        assertTrue(Ui.shows(list.getAdapter().getView(0, null, list), "未上传"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.rl_device_certification_state).performClick();
        Intent started = Ui.awaitNext(devices.get(), AuthenticationVideoActivity.class);
        assertEquals("1", started.getStringExtra("tt_id"));
        AuthenticationVideoActivity video = open(AuthenticationVideoActivity.class, started);
        // Registers a camera activity that handles ACTION_VIDEO_CAPTURE in the DEFAULT category,
        // so the record button finds an activity to start.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Camera");
        shadowOf(video.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter records = new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE);
        records.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(video.getPackageManager()).addIntentFilterForActivity(camera, records);
        video.findViewById(R.id.btn_auth_video_record).performClick();
        Intent record = shadowOf(video).getNextStartedActivity();
        // The app names the output through EXTRA_OUTPUT. The test writes 4096 bytes under the same
        // last path segment in the external cache dir to act as the recording.
        Uri output = record.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(video.getExternalCacheDir(), output.getLastPathSegment()).toPath(), new byte[4096]);
        shadowOf(video).receiveResult(record, Activity.RESULT_OK, new Intent());
        video.findViewById(R.id.btn_auth_video_upload).performClick();
        // Upload finishes the screen only after the request returns.
        assertTrue(TestServer.await(video::isFinishing));
        // Cycles the device list through pause and resume, then waits until the first row's tick
        // icon is visible.
        devices.pause().resume();
        assertTrue(TestServer.await(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.iv_device_certification_ok).getVisibility() == View.VISIBLE));
    }

    @Test
    public void aSignatureIsSavedAndUploadedAndTheDeviceVideoPlays() {
        Ui.login("13710000012");
        Application app = RuntimeEnvironment.getApplication();
        // tt_id "2" must come back on the saved signature record.
        DeviceSignActivity sign = open(DeviceSignActivity.class, new Intent(app, DeviceSignActivity.class).putExtra("tt_id", "2"));
        View pad = sign.findViewById(R.id.signView);
        // Draws one stroke from (10, 10) to (120, 60): down at t, a move at t + 50 ms and up at t
        // + 100 ms, so the pad has a drawn line to save.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 120, 60, 0));
        sign.findViewById(R.id.btn_commit).performClick();
        assertTrue(TestServer.await(sign::isFinishing));
        assertTrue(shadowOf(sign).getResultIntent().getBooleanExtra("isChanged", false));
        Map<String, Object> signature = TestServer.get().db.find("userSigns", "userId", MyApplication.user.getUser_id());
        assertEquals("2", signature.get("tt_id"));
        // The signature file linked from the record must hold a non-empty byte array.
        assertTrue(((byte[]) TestServer.get().db.find("files", "id", signature.get("file_id")).get("bytes")).length > 0);
        String videoPath = TestServer.get().root() + "videos/lift.mp4";
        PlayDeviceVideoActivity play = open(PlayDeviceVideoActivity.class, new Intent(app, PlayDeviceVideoActivity.class).putExtra("videoPath", videoPath));
        VideoView player = play.findViewById(R.id.vv_play_video_device_use);
        // The player must be given the path exactly as passed in the videoPath extra.
        assertEquals(videoPath, shadowOf(player).getVideoURIString());
        // Fires the prepared callback by hand with a new MediaPlayer; the player must then be in
        // the START state.
        shadowOf(player).getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs the activity through create, start, resume and visible, so its views are laid
        // out and clickable.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the view and opens the screen it starts, with the intent it starts it with. */
    private static <T extends Activity> T from(Activity caller, int view, Class<T> screen) {
        caller.findViewById(view).performClick();
        // The screen class serves twice: awaitNext uses it to find the matching started intent,
        // and open builds that activity from the intent.
        return open(screen, Ui.awaitNext(caller, screen));
    }

    /** The verification code the stand-in last sent to the phone number or e-mail address. */
    private static String code(String to) {
        // Fails the test if await gives up before a code for the address appears, then reads it.
        assertTrue(TestServer.await(() -> TestServer.get().smsCodes.get(to) != null));
        return TestServer.get().smsCodes.get(to);
    }

    /** Takes a photo through the photo-source sheet the screen shows and the camera, whose thumbnail comes back in "data". */
    private static void photo(Activity screen) {
        // Taps the camera button on the latest popup window, which must be the photo-source sheet
        // the screen just showed.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photograph_btn2).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Fills a 120x90 bitmap with seeded random colours. Seed 7 gives the same pixels on every
        // run, and OR-ing with 0xff000000 forces the alpha to 255.
        Bitmap shot = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 90; y++) {
                shot.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // Luban compresses on its own thread and hands the file back on the main looper
        assertTrue(TestServer.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> "Luban".equals(t.getName()))));
        // Runs what the compression thread posted to the main looper, so the screen holds the file
        // when photo returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page the WebView loaded, as the stand-in serves it. */
    private static String page(WebView web) throws IOException {
        // The URL must lie under the server root, and a failure prints it. The HTML is then
        // fetched again through a plain URL stream.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(TestServer.get().root()));
        return text(new URL(url).openStream());
    }

    private static String text(InputStream in) throws IOException {
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty stream makes next() throw.
            return scanner.useDelimiter("\\A").next();
        }
    }
}
