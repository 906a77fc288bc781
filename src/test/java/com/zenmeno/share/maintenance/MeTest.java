/*
 * Robolectric tests of the main screen's "me" tab and of the screens it opens: role sections,
 * avatar upload, the device code popup, the deposit, and the technician, partner and sharer
 * profiles. The static helpers are shared with MeOrdersTest. shop() seeds a repair shop and
 * records it in SHOPS, so cleanUp can flag it and its devices after each test. meTab logs in and
 * waits for the profile to load. open and edit tap a row, capture the intent it starts and build
 * the target screen from that intent. picture, crop and awaitAction act as the camera, gallery and
 * crop apps. Results go back through shadowOf(...).receiveResult, and the tests check both the
 * screen and the server's rows.
 */
package com.zenmeno.share.maintenance;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zenmeno.share.maintenance.activity.DeviceCertificationActivity;
import com.zenmeno.share.maintenance.activity.MyDepositActivity;
import com.zenmeno.share.maintenance.activity.PayDepositActivity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.ui.activity.EditActivity;
import com.zenmeno.share.maintenance.ui.activity.MePartnerActivity;
import com.zenmeno.share.maintenance.ui.activity.MePartnerIconActivity;
import com.zenmeno.share.maintenance.ui.activity.MeSharerActivity;
import com.zenmeno.share.maintenance.ui.activity.MeTechnicianActivity;
import com.zenmeno.share.maintenance.ui.activity.RegionActivity;
import com.zenmeno.share.maintenance.ui.activity.SharerActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkCommonWebActivity;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab and what it opens: role sections, avatar, codes, deposit, the three profiles. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /**
     * Every permission in PermissionConfig.PERMISSIONS starts granted; the tests that need a
     * prompt deny one permission just before the tap.
     */
    @Before
    public void setUp() {
        Ui.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
    }

    /**
     * Static, so one list is shared by every instance; a MeTest built by MeOrdersTest.cleanUp sees
     * the shops its test added.
     */
    private static final List<Map<String, Object>> SHOPS = new ArrayList<>();

    /** The shops a test made close with it, and their devices, so that the map and lists other tests look at stay as they know them. */
    @After
    public void cleanUp() throws Exception {
        // Shops and devices are flagged with isDel "1", not removed from their tables. The list is
        // then emptied so the next test starts with none.
        for (Map<String, Object> shop : SHOPS) {
            shop.put("isDel", "1");
            TestServer.get().db.where("devices", "unitId", shop.get("id")).forEach(device -> device.put("isDel", "1"));
        }
        SHOPS.clear();
    }

    /** Logs in, opens the main screen afresh on its "me" tab, and waits for the profile to load. */
    static MainMapActivity meTab(String phone, int... roles) throws Exception {
        Ui.login(phone, roles);
        MainMapActivity main = Ui.mainScreen();
        // Tab index 2 is the "me" tab.
        main.mTabLayout.getTabAt(2).select();
        // its profile has come when one role's section alone is left
        int[] sections = {R.id.ll_technician, R.id.ll_partner, R.id.ll_sharer};
        // The null check waits until the tab's layout exists. The count then needs exactly one of
        // the three sections visible; any other count keeps the wait going.
        assertTrue(TestServer.await(() -> main.findViewById(R.id.ll_sharer) != null
                && Arrays.stream(sections).filter(id -> main.findViewById(id).getVisibility() == View.VISIBLE).count() == 1));
        return main;
    }

    /** Signs up as a sharer through SharerActivity, as SelectRolesActivity opens it (role id 3). */
    static void signUpSharer(String phone) {
        Ui.login(phone);
        SharerActivity sharer = Robolectric.buildActivity(SharerActivity.class, new Intent().putExtra("ROLE_ID", "3")).setup().get();
        Ui.type(sharer, R.id.et_name, "赵合伙");
        Ui.type(sharer, R.id.ed_identityCard, "310101199001011234");
        Ui.type(sharer, R.id.ed_alipayAccount, phone);
        Ui.type(sharer, R.id.ed_mobile, phone);
        sharer.findViewById(R.id.rl_businessArea).performClick();
        // The area row starts an activity for a result. The test answers the captured request
        // directly with result code 200 and CODE and NAME extras.
        shadowOf(sharer).receiveResult(Ui.next(sharer), 200, new Intent().putExtra("CODE", "310000").putExtra("NAME", "上海市"));
        ((CheckBox) sharer.findViewById(R.id.checkBox)).setChecked(true);
        sharer.findViewById(R.id.confirm).performClick();
        // The sign-up counts as done once the user row has a non-blank partnerNum. find would
        // throw NullPointerException if no user with this mobile existed.
        assertTrue(TestServer.await(() -> !"".equals(TestServer.get().db.find("users", "mobile", phone).get("partnerNum"))));
    }

    /** Waits for the activity to start an intent with this action (camera, gallery, crop), and hands it back. */
    static Intent awaitAction(Activity activity, String action) {
        Intent[] got = new Intent[1];
        assertTrue("no " + action, TestServer.await(() -> {
            // Each poll takes the next started intent, so intents with another action are consumed
            // and dropped. Only the first match is kept. If none comes, the assertion fails with
            // "no" plus the action.
            Intent i = Ui.next(activity);
            if (i != null && action.equals(i.getAction())) {
                got[0] = i;
            }
            return got[0] != null;
        }));
        return got[0];
    }

    /** Writes a picture where a camera, gallery or crop app would, and hands back the file. */
    static File picture(File file) throws Exception {
        // mkdirs creates any missing folders. A 300×300 ARGB bitmap is written as PNG; PNG is
        // lossless and ignores the quality of 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Crops as the crop app would: writes the picture where the crop intent says, and answers OK. */
    static void crop(Activity activity) throws Exception {
        Intent crop = awaitAction(activity, "com.android.camera.action.CROP");
        // The crop intent names its output file in EXTRA_OUTPUT as a Uri. The picture is written
        // to that path before RESULT_OK is sent, so the file exists when the screen handles the
        // result, which carries no Intent.
        picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
    }

    /** FileProvider keeps its roots per process, and each test has its own storage folders. */
    static void freshStorage() throws Exception {
        // External storage is reported as mounted. FileProvider's private static sCache is reached
        // by reflection and emptied, so the next lookup builds its roots from this test's folders.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Gives the user a repair shop of their own in the stand-in, as PartnerActivity's sign-up leaves it, and logs in. */
    static Map<String, Object> shop(String phone) {
        // Role 2 is used for the owner, and the user id read below comes from this login.
        Ui.login(phone, 2);
        Map<String, Object> shop = new HashMap<>();
        shop.put("id", TestServer.get().db.nextId());
        shop.put("ownerId", MyApplication.user.getUser_id());
        // The text fields start blank, so the partner test sees each edit arrive.
        for (String field : new String[]{"name", "location", "phone", "remark", "imageUrl"}) {
            shop.put(field, "");
        }
        TestServer.get().db.t("units").add(shop);
        SHOPS.add(shop);
        // The user's unitId is stored as a String form of the shop's id, while the shop row keeps
        // the value nextId() returned.
        TestServer.get().db.find("users", "mobile", phone).put("unitId", String.valueOf(shop.get("id")));
        return shop;
    }

    /** Opens the screen the row starts, as the caller starts it. */
    static <T extends Activity> ActivityController<T> open(Activity from, int row, Class<T> screen) {
        // Ui.awaitNext waits for the intent that starts this screen class. Building the screen
        // from that intent gives it the caller's extras, and setup brings it through create, start
        // and resume.
        from.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, Ui.awaitNext(from, screen)).setup();
    }

    /** Edits one field through the EditActivity the row opens; a refused value first, where given, shows its toast. */
    static void edit(Activity screen, int row, String refused, String refusal, String value) {
        // When refused is given, saving it must show refusal and leave the editor open. The valid
        // value is then saved, and the wait ends once the editor finishes. With refused null, that
        // first step is skipped and refusal is unused.
        EditActivity edit = open(screen, row, EditActivity.class).get();
        if (refused != null) {
            Ui.type(edit, R.id.et_edit_value, refused);
            edit.findViewById(R.id.btn_edit_save).performClick();
            assertEquals(refusal, Ui.toast());
            assertFalse(edit.isFinishing());
        }
        Ui.type(edit, R.id.et_edit_value, value);
        edit.findViewById(R.id.btn_edit_save).performClick();
        assertTrue(TestServer.await(edit::isFinishing));
    }

    /** Scrolls the list to the row, once it has one there, and taps it. */
    static void clickRow(RecyclerView list, int position) {
        // The adapter must hold at least position + 1 items before scrolling.
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() > position));
        list.scrollToPosition(position);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // click waits until the scroll has bound it.
        assertTrue(TestServer.await(() -> list.findViewHolderForAdapterPosition(position) != null));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void visible(Activity screen, int id, boolean shown) {
        // INVISIBLE and GONE both count as not shown.
        assertTrue(TestServer.await(() -> (screen.findViewById(id).getVisibility() == View.VISIBLE) == shown));
    }

    @Test
    public void theMeTabShowsTheSectionsOfTheRole() throws Exception {
        // A technician (role 1) sees only the technician section and no partner number.
        MainMapActivity main = meTab("13709000001", 1);
        visible(main, R.id.ll_partner, false);
        visible(main, R.id.ll_technician, true);
        visible(main, R.id.ll_sharer, false);
        visible(main, R.id.tv_partner_num, false);

        // A partner (role 2) sees only the partner section.
        main = meTab("13709000002", 2);
        visible(main, R.id.ll_technician, false);
        visible(main, R.id.ll_partner, true);
        visible(main, R.id.ll_sharer, false);

        // The sharer signs up first, and meTab is then called without roles. The tab shows the
        // sharer section and, after its label, the partnerNum the server assigned.
        signUpSharer("13709000003");
        main = meTab("13709000003");
        visible(main, R.id.ll_sharer, true);
        visible(main, R.id.ll_partner, false);
        String number = (String) TestServer.get().db.find("users", "mobile", "13709000003").get("partnerNum");
        assertTrue(Ui.shows(main, "合伙人编码：" + number));
    }

    @Test
    public void aNewAvatarFromTheGalleryOrTheCameraIsCroppedCompressedAndUploaded() throws Exception {
        freshStorage();
        MainMapActivity main = meTab("13709000031", 1);
        Map<String, Object> user = TestServer.get().db.find("users", "mobile", "13709000031");
        // With camera denied, the gallery tap leads to a permission request, which
        // getLastRequestedPermission reads below.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        main.findViewById(R.id.iv_head_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhotos_btn2).performClick();
        // the album opens once the user grants what was asked
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // The answer is delivered by hand. A zero-filled result array means every permission is
        // PERMISSION_GRANTED, which is 0.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent pick = awaitAction(main, Intent.ACTION_PICK);
        File album = picture(new File(main.getCacheDir(), "album.png"));
        // The gallery result carries the picture as a file Uri in the Intent's data.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(album)));
        crop(main);
        // The first upload is confirmed by the head_image string appearing as a toast. The
        // server's url must be non-blank and match MyApplication.user.
        assertTrue(TestServer.await(() -> main.getString(R.string.head_image).equals(Ui.toast())));
        String first = (String) user.get("url");
        assertFalse(first.isEmpty());
        assertEquals(first, MyApplication.user.getUrl());

        main.findViewById(R.id.iv_head_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photograph_btn2).performClick();
        Intent camera = awaitAction(main, MediaStore.ACTION_IMAGE_CAPTURE);
        // The test writes output.png into the external cache, where the screen looks for the
        // camera's picture, and answers RESULT_OK with no Intent.
        picture(new File(main.getExternalCacheDir(), "output.png"));
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        crop(main);
        // The second upload replaces the url, first on the server and then in the app's user.
        assertTrue(TestServer.await(() -> !first.equals(user.get("url"))));
        assertTrue(TestServer.await(() -> user.get("url").equals(MyApplication.user.getUrl())));
    }

    @Test
    public void theDeviceCodePopupRefusesEmptyAndWrongCodesAndOpensTheCertification() throws Exception {
        MainMapActivity main = meTab("13709000011", 1);
        main.findViewById(R.id.rl_device_operate_certification).performClick();
        // The row opens a PopupWindow, read from the application's shadow.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText code = popup.findViewById(R.id.et_device_certification_code);
        // An empty code is refused at once with a string-resource toast. 123456 is refused once
        // the server answers, and 888888 opens DeviceCertificationActivity.
        popup.findViewById(R.id.btn_confirm).performClick();
        assertEquals(main.getString(R.string.please_input_management_identification_code), Ui.toast());
        code.setText("123456");
        popup.findViewById(R.id.btn_confirm).performClick();
        assertTrue(TestServer.await(() -> "wrong management code".equals(Ui.toast())));
        code.setText("888888");
        popup.findViewById(R.id.btn_confirm).performClick();
        Ui.awaitNext(main, DeviceCertificationActivity.class);
    }

    @Test
    public void theDepositRowOpensPaymentUntilPaidThenMyDeposit() throws Exception {
        MainMapActivity main = meTab("13709000021", 1);
        main.findViewById(R.id.rl_myDeposit).performClick();
        // While no deposit is paid, the row opens PayDepositActivity with from set to payDeposit.
        Intent pay = Ui.awaitNext(main, PayDepositActivity.class);
        assertEquals("payDeposit", pay.getStringExtra("from"));

        // paid (as only a test may mark it), the tab shows the amount and the row opens the deposit
        String user = MyApplication.user.getUser_id();
        // The deposit row exists once the payment screen has been asked for. Its state is set to 1
        // by hand to mark it paid.
        assertTrue(TestServer.await(() -> TestServer.get().db.find("deposits", "userId", user) != null));
        TestServer.get().db.find("deposits", "userId", user).put("state", 1);
        MainMapActivity paid = meTab("13709000021");
        // The fresh main screen stores is_payment_deposit in SharedPreference once it has read the
        // paid deposit.
        assertTrue(TestServer.await(() -> SharedPreference.getInstance().getBoolean(paid, "is_payment_deposit", false)));
        // Switching to tab 0 and back to the "me" tab makes it show the amount, 99.0.
        paid.mTabLayout.getTabAt(0).select();
        paid.mTabLayout.getTabAt(2).select();
        assertTrue(TestServer.await(() -> Ui.shows(paid, "¥99.0")));
        paid.findViewById(R.id.rl_myDeposit).performClick();
        Ui.awaitNext(paid, MyDepositActivity.class);
    }

    @Test
    public void theTechnicianEditsNameAndIdCard() throws Exception {
        MainMapActivity main = meTab("13709000041", 1);
        ActivityController<MeTechnicianActivity> technician = open(main, R.id.rl_me_content, MeTechnicianActivity.class);
        // An empty name and a fourteen-digit id card are each refused before the valid values
        // save.
        edit(technician.get(), R.id.rl_name, "", "内容不能为空", "钱师傅");
        edit(technician.get(), R.id.rl_identityCard, "31010119900101", "请检查身份证号是否有误", "310101199001014321");
        // After pause and resume, the values must show on screen. The id card is masked to its
        // first three and last four of eighteen digits.
        technician.pause().resume();
        assertTrue(Ui.shows(technician.get(), "钱师傅"));
        assertTrue(Ui.shows(technician.get(), "310***********4321"));
        Map<String, Object> user = TestServer.get().db.find("users", "mobile", "13709000041");
        assertEquals("钱师傅", user.get("nick_name"));
        assertEquals("310101199001014321", user.get("identityCard"));
    }

    @Test
    public void thePartnerEditsTheShopItsAddressAndPhoto() throws Exception {
        freshStorage();
        Map<String, Object> shop = shop("13709000051");
        MainMapActivity main = meTab("13709000051");
        ActivityController<MePartnerActivity> partner = open(main, R.id.rl_me_content, MePartnerActivity.class);
        // The name and remark are saved without a refused value; a seven-digit phone is refused
        // first.
        edit(partner.get(), R.id.rl_name, null, null, "孙记汽修");
        edit(partner.get(), R.id.rl_phone, "1370900", "请检查手机号是否有误", "13709000052");
        edit(partner.get(), R.id.rl_remark, null, null, "二楼");
        partner.get().findViewById(R.id.rl_location).performClick();
        Intent map = Ui.awaitNext(partner.get(), WorkCommonWebActivity.class);
        WorkCommonWebActivity page = Robolectric.buildActivity(WorkCommonWebActivity.class, map).setup().get();
        // The location page's duiba_app bridge is called directly with three slash-joined parts,
        // the middle one URL-encoded. The page's result is then handed back to the partner screen
        // through the request it started.
        Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_base_web)).getJavascriptInterface("duiba_app");
        Method setLocation = bridge.getClass().getMethod("setLocation", String.class);
        setLocation.setAccessible(true);
        setLocation.invoke(bridge, "134.30/" + URLEncoder.encode("黑龙江省抚远市通江路1号", "UTF-8") + "/48.37");
        shadowOf(partner.get()).receiveResult(map, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(TestServer.await(() -> Ui.shows(partner.get(), "黑龙江省抚远市通江路1号")));
        // The shop row kept from shop() now holds the new location.
        assertEquals("黑龙江省抚远市通江路1号", shop.get("location"));

        // Storage is asked for first; the album opens once it is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        partner.get().findViewById(R.id.rl_imageUrl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhotos_btn2).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(partner.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        partner.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        Intent pick = awaitAction(partner.get(), Intent.ACTION_PICK);
        File photo = picture(new File(partner.get().getCacheDir(), "shop.png"));
        shadowOf(partner.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked photo is uploaded with no crop step, which sets the shop's imageUrl.
        assertTrue(TestServer.await(() -> !"".equals(shop.get("imageUrl"))));

        // All edits must still show after the screen is stopped and started again.
        partner.stop().start();
        assertTrue(TestServer.await(() -> Ui.shows(partner.get(), "孙记汽修")));
        assertTrue(Ui.shows(partner.get(), "13709000052"));
        assertTrue(Ui.shows(partner.get(), "二楼"));
        // The icon screen receives the server's imageUrl as its IMAGE_URL extra.
        Intent icon = open(partner.get(), R.id.icon_imageUrl, MePartnerIconActivity.class).getIntent();
        assertEquals(shop.get("imageUrl"), icon.getStringExtra("IMAGE_URL"));
    }

    @Test
    public void theSharerEditsNameIdCardAlipayAndRegion() throws Exception {
        signUpSharer("13709000061");
        MainMapActivity main = meTab("13709000061");
        ActivityController<MeSharerActivity> sharer = open(main, R.id.rl_me_content, MeSharerActivity.class);
        // The name entered by signUpSharer shows first.
        assertTrue(TestServer.await(() -> Ui.shows(sharer.get(), "赵合伙")));
        edit(sharer.get(), R.id.rl_name, null, null, "周合伙");
        edit(sharer.get(), R.id.rl_identityCard, null, null, "440101199202025678");
        edit(sharer.get(), R.id.rl_alipayAccount, null, null, "13709000062");
        RegionActivity region = open(sharer.get(), R.id.rl_businessArea, RegionActivity.class).get();
        // Row 2 of RegionActivity is picked. Its result is passed back to the sharer screen
        // through the request the sharer screen started.
        clickRow(region.findViewById(R.id.mRecyclerView), 2);
        shadowOf(sharer.get()).receiveResult(shadowOf(sharer.get()).getNextStartedActivityForResult().intent,
                shadowOf(region).getResultCode(), shadowOf(region).getResultIntent());
        assertTrue(TestServer.await(() -> Ui.shows(sharer.get(), "广东省")));

        sharer.stop().start();
        assertTrue(TestServer.await(() -> Ui.shows(sharer.get(), "周合伙")));
        // The id card and the Alipay account both show masked, each keeping its first three and
        // last four digits.
        assertTrue(Ui.shows(sharer.get(), "440***********5678"));
        assertTrue(Ui.shows(sharer.get(), "137****0062"));
        assertTrue(Ui.shows(sharer.get(), "广东省"));
        // storage is asked for first; the album opens once it is granted
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        sharer.get().findViewById(R.id.rl_userHead).performClick();
        // The gallery button must be on screen in the dialog before it is tapped.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.localPhotos_btn2).isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.localPhotos_btn2).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(sharer.get()).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        sharer.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        // The test ends once the gallery pick starts; no picture is returned.
        awaitAction(sharer.get(), Intent.ACTION_PICK);
    }
}
