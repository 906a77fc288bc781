/*
 * Robolectric tests that drive account screens through their views against the TestServer backend,
 * then check both what the screens show and the rows the backend stored. Each test starts its
 * screens with open, feeds child screens' results back with result, reads the codes the backend
 * recorded through sendCode, and waits on asynchronous replies with TestServer.await. Before each
 * test, setUp takes the backend and the application and calls Ui.newProcess.
 */
package com.zenmeno.share.maintenance;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.webkit.WebView;

import com.zenmeno.share.maintenance.activity.SoftwareSettingsActivity;
import com.zenmeno.share.maintenance.activity.UpdatePasswordActivity;
import com.zenmeno.share.maintenance.activity.login.FindPasswordActivity;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.activity.login.RegisterActivity;
import com.zenmeno.share.maintenance.activity.login.SetNewPasswordActivity;
import com.zenmeno.share.maintenance.activity.register.CountryActivity;
import com.zenmeno.share.maintenance.ui.activity.PartnerActivity;
import com.zenmeno.share.maintenance.ui.activity.RegionActivity;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.ui.activity.SharerActivity;
import com.zenmeno.share.maintenance.ui.activity.TechnicianActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkCommonWebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Map;

import backend.Backend;
import backend.UserApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs: log in, register, reset and change the password, roles and their sign-ups. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Its db and smsCodes are read directly to check what the screens sent.
     */
    private Backend backend;
    private Application app;

    @Before
    public void setUp() {
        backend = TestServer.get();
        app = RuntimeEnvironment.getApplication();
        Ui.newProcess();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps send on the screen and waits for the code the stand-in "sent" to that address. */
    private String sendCode(Activity screen, int sendId, String to) {
        // The old code is dropped first, so the wait below sees only a code sent by this click.
        backend.smsCodes.remove(to);
        screen.findViewById(sendId).performClick();
        assertTrue(TestServer.await(() -> backend.smsCodes.get(to) != null));
        return backend.smsCodes.get(to);
    }

    private static String wrong(String code) {
        // Adds 1 to the last digit, wrapping 9 to 0: 123456 becomes 123457 and 123459 becomes
        // 123450; the code must end in a digit.
        return code.substring(0, code.length() - 1) + (char) ('0' + (code.charAt(code.length() - 1) - '0' + 1) % 10);
    }

    private boolean toastIs(String text) {
        // Server replies arrive later, so the test waits until the latest toast matches.
        return TestServer.await(() -> text.equals(Ui.toast()));
    }

    /** Hands the result a child screen set back to the screen that started it. */
    private static void result(Activity parent, Intent request, Activity child) {
        // The child must have called finish; its result code and intent then reach the parent's
        // onActivityResult as the system would deliver them.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static Map<String, Object> user(String phone) {
        // Looks the user row up in the backend's users table by its mobile column.
        return TestServer.get().db.find("users", "mobile", phone);
    }

    @Test
    public void logInWithPhoneAndCode() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        Ui.type(login, R.id.et_register_name, "13707000001");
        String code = sendCode(login, R.id.tv_send_verification_code, "13707000001");
        Ui.type(login, R.id.et_register_verification_code, code);
        login.findViewById(R.id.btn_login).performClick();
        // The missing agreement tick is caught on the screen itself, so this toast is checked at
        // once without waiting.
        assertEquals("未勾选《隐私协议》", Ui.toast());
        ((CheckBox) login.findViewById(R.id.checkBox)).setChecked(true);
        Ui.type(login, R.id.et_register_verification_code, wrong(code));
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(toastIs("wrong verification code"));
        // A refused code leaves no one logged in.
        assertNull(MyApplication.user);
        Ui.type(login, R.id.et_register_verification_code, code);
        login.findViewById(R.id.btn_login).performClick();
        // The right code logs in and leads to SelectRolesActivity with its title extra.
        Intent roles = Ui.awaitNext(login, SelectRolesActivity.class);
        assertEquals("选择身份", roles.getStringExtra("TITLE"));
        assertEquals("13707000001", MyApplication.user.getMobile());
    }

    @Test
    public void registerWithAPhoneAndWithAnEmailInKorea() {
        RegisterActivity register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        Ui.type(register, R.id.et_register_name, "13707000002");
        Ui.type(register, R.id.et_register_verification_code, sendCode(register, R.id.tv_send_verification_code, "13707000002"));
        Ui.type(register, R.id.et_register_password, "secret7");
        register.findViewById(R.id.btn_register).performClick();
        Ui.awaitNext(register, LoginActivity.class);
        assertEquals(app.getString(R.string.registration_success), Ui.toast());
        // The new users row holds the typed password.
        assertEquals("secret7", user("13707000002").get("password"));

        register = open(RegisterActivity.class, new Intent(app, RegisterActivity.class));
        // Second sign-up: Korea is chosen on CountryActivity, whose rows appear asynchronously,
        // and its result comes back to the register screen.
        register.findViewById(R.id.tv_choose_country).performClick();
        Intent request = Ui.awaitNext(register, CountryActivity.class);
        // The request intent opens the child screen, as the system would.
        CountryActivity country = open(CountryActivity.class, request);
        assertTrue(TestServer.await(() -> Ui.shows(country, "한국 +82")));
        tap(country.findViewById(R.id.root_view), "한국 +82");
        result(register, request, country);
        assertTrue(Ui.shows(register, app.getString(R.string.south_korea)));
        Ui.type(register, R.id.et_register_name, "13707000003");
        register.findViewById(R.id.tv_send_verification_code).performClick();
        // With Korea chosen, a phone number is refused with this toast at once; an email address
        // then registers.
        assertEquals(app.getString(R.string.error_code_1004047), Ui.toast());
        Ui.type(register, R.id.et_register_name, "k7@example.com");
        Ui.type(register, R.id.et_register_verification_code, sendCode(register, R.id.tv_send_verification_code, "k7@example.com"));
        Ui.type(register, R.id.et_register_password, "secret7");
        register.findViewById(R.id.btn_register).performClick();
        Ui.awaitNext(register, LoginActivity.class);
        // reg_zone stores the dialling code of the chosen country.
        assertEquals("82", backend.db.find("users", "email", "k7@example.com").get("reg_zone"));
    }

    @Test
    public void resetThePasswordByCode() {
        // Seeds the user whose password is reset.
        UserApi.newUser(backend.db, "13707000004", "", "86", "");
        FindPasswordActivity find = open(FindPasswordActivity.class, new Intent(app, FindPasswordActivity.class));
        // a mistyped number sends no code and leaves the number open to correct
        Ui.type(find, R.id.et_find_pw_name, "1370700000");
        find.findViewById(R.id.tv_find_pw_send_verification_code).performClick();
        Ui.settle();
        assertTrue(find.findViewById(R.id.et_find_pw_name).isEnabled());
        Ui.type(find, R.id.et_find_pw_name, "13707000004");
        String code = sendCode(find, R.id.tv_find_pw_send_verification_code, "13707000004");
        Ui.type(find, R.id.et_find_pw_verification_code, wrong(code));
        find.findViewById(R.id.btn_find_pw_confirm).performClick();
        assertTrue(toastIs("Wrong verification code"));
        Ui.type(find, R.id.et_find_pw_verification_code, code);
        find.findViewById(R.id.btn_find_pw_confirm).performClick();
        Intent next = Ui.awaitNext(find, SetNewPasswordActivity.class);
        // The checked code travels to the next screen in the vCode extra.
        assertEquals(code, next.getStringExtra("vCode"));

        SetNewPasswordActivity set = open(SetNewPasswordActivity.class, next);
        Ui.type(set, R.id.et_set_new_password, "newpass7");
        Ui.type(set, R.id.et_set_new_password_again, "newpass8");
        set.findViewById(R.id.btn_set_new_password).performClick();
        // A mismatch shows as an error on the confirm field rather than as a toast.
        assertEquals(app.getString(R.string.two_passwords_inconsistent),
                String.valueOf(((TextInputLayout) set.findViewById(R.id.til_confirm_password)).getError()));
        Ui.type(set, R.id.et_set_new_password_again, "newpass7");
        set.findViewById(R.id.btn_set_new_password).performClick();
        // Success finishes the screen once the backend replies.
        assertTrue(TestServer.await(set::isFinishing));
        assertEquals(app.getString(R.string.set_password_successfully), Ui.toast());
        assertEquals("newpass7", user("13707000004").get("password"));
    }

    @Test
    public void changeThePasswordFromTheSettings() {
        Ui.login("13707000005");
        // The old password is set straight in the backend before the screen opens.
        user("13707000005").put("password", "oldpass7");
        SoftwareSettingsActivity settings = open(SoftwareSettingsActivity.class, new Intent(app, SoftwareSettingsActivity.class));
        settings.findViewById(R.id.rl_update_password).performClick();
        UpdatePasswordActivity update = open(UpdatePasswordActivity.class, Ui.awaitNext(settings, UpdatePasswordActivity.class));
        Ui.type(update, R.id.et_old_password, "oldpass8");
        Ui.type(update, R.id.et_new_password, "newpass7");
        Ui.type(update, R.id.et_new_password_again, "newpass7");
        update.findViewById(R.id.btn_modify_password).performClick();
        // The first attempt uses a wrong old password and waits for its toast; the second, with
        // oldpass7, succeeds.
        assertTrue(toastIs("wrong old password"));
        Ui.type(update, R.id.et_old_password, "oldpass7");
        update.findViewById(R.id.btn_modify_password).performClick();
        assertTrue(TestServer.await(update::isFinishing));
        assertEquals(app.getString(R.string.change_password_success), Ui.toast());
        assertEquals("newpass7", user("13707000005").get("password"));
    }

    /** The list once its rows have come and been laid out. */
    private static RecyclerView rows(Activity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.mRecyclerView);
        assertTrue(TestServer.await(() -> {
            // Each try measures and lays the list out at 1080 x 1920 so RecyclerView creates child
            // views for the rows arrived so far, then counts them.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.getChildCount() >= count;
        }));
        return list;
    }

    private static void tap(ViewGroup rows, String text) {
        // Clicks every child showing the text; with none, nothing is clicked.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Ui.shows(rows.getChildAt(i), text)) {
                rows.getChildAt(i).performClick();
            }
        }
    }

    /** A new user logs in and, on SelectRolesActivity where the login leads, taps a role not held: its sign-up opens. */
    private static <T extends Activity> T signUp(String phone, String role, Class<T> screen) {
        // The three rows must be present before a role is tapped.
        SelectRolesActivity roles = open(SelectRolesActivity.class, Ui.next(Ui.login(phone)));
        tap(rows(roles, 3), role);
        return open(screen, Ui.awaitNext(roles, screen));
    }

    @Test
    public void aHeldRoleSwitchesAndANewOneOpensItsSignUp() {
        // One login intent is reused to open SelectRolesActivity twice.
        Intent next = Ui.next(Ui.login("13707000006", 1, 2));
        SelectRolesActivity roles = open(SelectRolesActivity.class, next);
        // 技师 is a held role here: tapping it switches to it, finishes the screen and sets roleType
        // 1.
        tap(rows(roles, 3), "技师");
        assertTrue(TestServer.await(roles::isFinishing));
        assertEquals("1", MyApplication.user.roleType);

        // A fresh screen, since the first one finished.
        roles = open(SelectRolesActivity.class, next);
        tap(rows(roles, 3), "合伙人");
        // 合伙人 is not held, so its sign-up opens with ROLE_ID 3.
        assertEquals("3", Ui.awaitNext(roles, SharerActivity.class).getStringExtra("ROLE_ID"));
        // the header button opens the same sign-up with that role's id
        roles.findViewById(R.id.tv_sharer).performClick();
        assertEquals("3", Ui.awaitNext(roles, SharerActivity.class).getStringExtra("ROLE_ID"));
    }

    @Test
    public void applyAsPartner() throws Exception {
        PartnerActivity partner = signUp("13707000007", "服务伙伴", PartnerActivity.class);
        partner.findViewById(R.id.confirm).performClick();
        // Confirming with no image is refused first.
        assertEquals("请上传图片", Ui.toast());

        partner.findViewById(R.id.rl_images).performClick();
        // The latest dialog is the photo source sheet that rl_images opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.localPhotos_btn2).performClick();
        // a first-time user is asked for storage, and the album opens once it is granted
        ShadowActivity.PermissionsRequest asked = shadowOf(partner).getLastRequestedPermission();
        // Grant results of all zeros mean granted, since PERMISSION_GRANTED is 0.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        partner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent pick = Ui.next(partner);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(app.getCacheDir(), "shop7.png");
        // a noisy photo far over the 500 KB the screen leaves as it is
        int[] pixels = new java.util.Random(7).ints(1200 * 1200).toArray();
        // Seed 7 makes the noise the same on every run; random pixels barely compress, so the PNG
        // is several megabytes.
        Bitmap bitmap = Bitmap.createBitmap(pixels, 1200, 1200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(partner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The row count before the pick marks where the upload will land.
        int files = backend.db.t("files").size();
        assertTrue(TestServer.await(() -> backend.db.t("files").size() > files));
        Map<String, Object> sent = backend.db.t("files").get(files);
        // Fewer bytes than the file shows the screen shrank the photo before uploading it.
        assertTrue(((byte[]) sent.get("bytes")).length < photo.length());

        Ui.type(partner, R.id.ed_name, "Shop Seven");
        Ui.type(partner, R.id.ed_phone, "13707000077");
        Ui.type(partner, R.id.ed_remark, "3#楼 open 8-18");
        partner.findViewById(R.id.rl_location).performClick();
        Intent request = Ui.awaitNext(partner, WorkCommonWebActivity.class);
        WorkCommonWebActivity map = open(WorkCommonWebActivity.class, request);
        // The map page calls the screen through the JavaScript interface registered as duiba_app;
        // the test calls its setLocation directly.
        Object bridge = shadowOf((WebView) map.findViewById(R.id.wv_base_web)).getJavascriptInterface("duiba_app");
        Method setLocation = bridge.getClass().getMethod("setLocation", String.class);
        // setAccessible lets the call go through even if the bridge's class is not public.
        setLocation.setAccessible(true);
        // far from the stations the map tests stand by
        setLocation.invoke(bridge, "113.3/%E5%A4%A9%E6%B2%B3%E5%8C%BA/23.1");
        result(partner, request, map);
        // The district part of the argument, percent-encoded there, is shown decoded.
        assertTrue(Ui.shows(partner, "天河区"));
        partner.findViewById(R.id.confirm).performClick();
        // The unticked agreement box is refused next, checked at once.
        assertEquals("未勾选《平台规则条款》", Ui.toast());
        ((CheckBox) partner.findViewById(R.id.checkBox)).setChecked(true);
        partner.findViewById(R.id.confirm).performClick();
        assertTrue(TestServer.await(partner::isFinishing));
        // The user's unitId points at the new units row, which keeps the form's values and the
        // uploaded file's url.
        Map<String, Object> shop = backend.db.find("units", "id", Long.valueOf(String.valueOf(user("13707000007").get("unitId"))));
        assertEquals("Shop Seven", shop.get("name"));
        assertEquals("天河区", shop.get("location"));
        assertEquals("3#楼 open 8-18", shop.get("remark"));
        assertEquals(sent.get("url"), shop.get("imageUrl"));
        // The application also gives the user roleType 2.
        assertEquals("2", user("13707000007").get("roleType"));
    }

    @Test
    public void applyAsSharerShowsThePartnerNumber() {
        SharerActivity sharer = signUp("13707000008", "合伙人", SharerActivity.class);
        Ui.type(sharer, R.id.et_name, "Sharer Seven");
        // A 17-character ID number is refused; the 18-character one ending in X is accepted.
        Ui.type(sharer, R.id.ed_identityCard, "11010519491231002");
        Ui.type(sharer, R.id.ed_alipayAccount, "s7@example.com");
        Ui.type(sharer, R.id.ed_mobile, "13707000008");
        sharer.findViewById(R.id.confirm).performClick();
        assertEquals("请检查身份证号是否有误", Ui.toast());
        Ui.type(sharer, R.id.ed_identityCard, "11010519491231002X");
        sharer.findViewById(R.id.rl_businessArea).performClick();
        Intent request = Ui.awaitNext(sharer, RegionActivity.class);
        RegionActivity region = open(RegionActivity.class, request);
        // Picks 上海市 once at least four region rows are laid out.
        tap(rows(region, 4), "上海市");
        result(sharer, request, region);
        assertTrue(Ui.shows(sharer, "上海市"));
        ((CheckBox) sharer.findViewById(R.id.checkBox)).setChecked(true);
        sharer.findViewById(R.id.confirm).performClick();
        // The success dialog is awaited by its prefix, then checked against the partnerNum the
        // backend stored, followed by the full-width comma.
        assertTrue(TestServer.await(() -> Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的合伙人编码为：P")));
        Map<String, Object> partner = backend.db.find("partners", "user_id", user("13707000008").get("user_id"));
        assertTrue(Ui.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "您的合伙人编码为：" + partner.get("partnerNum") + "，"));
        // The chosen region is stored as code 310000.
        assertEquals("310000", partner.get("businessArea"));
    }

    @Test
    public void signUpAsTechnician() {
        TechnicianActivity technician = signUp("13707000009", "技师", TechnicianActivity.class);
        Ui.type(technician, R.id.ed_identityCard, "11010519491231002X");
        technician.findViewById(R.id.confirm).performClick();
        // The ID number is typed but the name is missing, so the screen refuses first.
        assertEquals("请输入真实姓名", Ui.toast());
        Ui.type(technician, R.id.et_name, "Tech Seven");
        technician.findViewById(R.id.confirm).performClick();
        assertTrue(TestServer.await(technician::isFinishing));
        // Sign-up sets roleType 1 once the screen finishes.
        assertEquals("1", user("13707000009").get("roleType"));
    }
}
