/*
 * Robolectric tests of the main map screen and the screens it starts, driven through real views
 * against a test server whose db each test seeds or edits. setUp starts every test as a fresh
 * process at a fixed location, and some tests call it again mid-test to simulate a restart or a
 * move. Helpers build the activity, poll through TestServer.await for dialogs, map sheets and list
 * rows that appear after network replies, and read the intents the screen starts. Started
 * activities are not launched automatically, so each test takes the intent and builds the next
 * activity from it itself.
 */
package com.zenmeno.share.maintenance;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.zenmeno.share.maintenance.activity.CommonWebActivity;
import com.zenmeno.share.maintenance.activity.SettleAccountActivity;
import com.zenmeno.share.maintenance.activity.ShareDevice.DeviceDetails2Activity;
import com.zenmeno.share.maintenance.activity.WebViewEntity;
import com.zenmeno.share.maintenance.activity.WsWebViewActivity;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;
import com.zenmeno.share.maintenance.activity.home.dialog.UniDeviceDialog;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.device.DeviceDetailsBean;
import com.zenmeno.share.maintenance.ui.activity.BusinessHomepageActivity;
import com.zenmeno.share.maintenance.ui.activity.MapActivity;
import com.zenmeno.share.maintenance.ui.activity.PartnerActivity;
import com.zenmeno.share.maintenance.ui.activity.PunchActivity;
import com.zenmeno.share.maintenance.ui.activity.SelectRolesActivity;
import com.zenmeno.share.maintenance.ui.activity.StationSearchActivity;
import com.zenmeno.share.maintenance.ui.activity.UniDeviceActivity;
import com.zenmeno.share.maintenance.ui.activity.UniWorkActivity;
import com.zenmeno.share.maintenance.ui.activity.WorkCommonWebActivity;
import com.zenmeno.share.maintenance.ui.fragment.DevicesFragment;
import com.zenmeno.share.maintenance.ui.fragment.StationFragment;
import com.zenmeno.share.maintenance.utils.FragmentUtil;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import backend.Db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen (MainMapActivity) and what it opens: tabs, start checks, map, station sheet, clock-in, partner tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The Robolectric application, refreshed by every setUp call; pref and the permission grant
     * use it.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Resets process-wide state before anything else, so logins and saved data from an earlier
        // test or an earlier phase of the same test do not carry over.
        Ui.newProcess();
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the screen's start checks do not stop on a permission request.
        shadowOf(app).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
        Ui.here(31.2300, 121.5160); // 浦东汽修服务站 is about 100 m away
        // Clears Robolectric's record of shown dialogs, so latestDialog and dialogShows only see
        // dialogs from this test or from this phase of it.
        ShadowDialog.reset();
    }

    /**
     * setup() runs the activity through create, start and resume, so the start requests have
     * already gone out when this returns; a null intent opens the screen as a plain launch.
     */
    private static MainMapActivity main(Intent intent) {
        return Robolectric.buildActivity(MainMapActivity.class, intent).setup().get();
    }

    private static MainMapActivity main() {
        return main(null);
    }

    /**
     * Returns "" for a missing key, which is why callers test for a saved value with isEmpty.
     */
    private String pref(String key) {
        return SharedPreference.getInstance().getString(app, key, "");
    }

    /**
     * Waits until the newest dialog is actually showing, because dialogs here open after server
     * replies arrive.
     */
    private static Dialog latestDialog() {
        assertTrue(TestServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks every shown dialog, not just the newest, because several can be open at once, for
     * example the unpaid-service prompt over an update dialog.
     */
    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Ui.shows(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    /** Taps the nearest station's marker (just above the map's centre, where the map puts it) until its sheet shows. */
    private static UniDeviceDialog sheet(MainMapActivity main) {
        // The one-element array lets the polling lambda hand its result out, since a lambda can
        // only capture effectively final locals.
        MapView map = main.findViewById(R.id.baidu_map_view);
        UniDeviceDialog[] sheet = new UniDeviceDialog[1];
        assertTrue(TestServer.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof UniDeviceDialog && dialog.isShowing()) {
                    sheet[0] = (UniDeviceDialog) dialog;
                }
            }
            if (sheet[0] == null) {
                // Taps 10 px above the centre only while no sheet is open, repeating on each poll
                // until the marker is hit after the markers load.
                Ui.tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 10);
            }
            return sheet[0] != null;
        }));
        return sheet[0];
    }

    /** The row at position of a laid-out list, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        View[] row = new View[1];
        assertTrue(TestServer.await(() -> {
            // Clamping to the last loaded row makes the list scroll to its end when the position
            // is not loaded yet. For example, with 10 rows and position 10 it scrolls to 9, which
            // asks for the next page, and a later poll finds row 10.
            list.scrollToPosition(Math.min(position, list.getAdapter().getItemCount() - 1));
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            row[0] = holder == null ? null : holder.itemView;
            return row[0] != null;
        }));
        return row[0];
    }

    /**
     * Web screens here get their URL inside a WebViewEntity stored under its class name.
     */
    private static String url(Intent web) {
        return ((WebViewEntity) web.getSerializableExtra(WebViewEntity.class.getName())).getUrl();
    }

    @Test
    public void theTabsAskForALoginAndTheRoleTheyNeed() {
        MainMapActivity main = main();
        main.mTabLayout.getTabAt(1).select();
        Ui.awaitNext(main, LoginActivity.class);
        // Selection falls back to the map tab whenever the tab is refused.
        assertEquals(0, main.mTabLayout.getSelectedTabPosition());

        Ui.login("13708000011");
        main.mTabLayout.getTabAt(2).select();
        Ui.awaitNext(main, SelectRolesActivity.class);
        assertEquals(0, main.mTabLayout.getSelectedTabPosition());

        // after a login LoginActivity opens the role choice, which keeps the partner role's id
        LoginActivity login = Ui.login("13708000012", 1);
        Robolectric.buildActivity(SelectRolesActivity.class, Ui.awaitNext(login, SelectRolesActivity.class)).setup();
        assertTrue(TestServer.await(() -> !pref("partner_role_Id").isEmpty()));
        main.mTabLayout.getTabAt(1).select();
        // The partner tab first asks for confirmation in a dialog; tv_confirm agrees.
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(pref("partner_role_Id"), Ui.awaitNext(main, PartnerActivity.class).getStringExtra("ROLE_ID"));
        assertEquals(0, main.mTabLayout.getSelectedTabPosition());

        Ui.login("13708000013", 2, 1);
        main.mTabLayout.getTabAt(1).select();
        latestDialog().findViewById(R.id.tv_confirm).performClick();
        // A user logged in with role types 2 and 1 ends with roleType "2" and is allowed to stay
        // on tab 1, so no partner screen opens.
        assertTrue(TestServer.await(() -> "2".equals(MyApplication.user.roleType) && main.mTabLayout.getSelectedTabPosition() == 1));
    }

    @Test
    public void aColdStartAfterAnSmsLoginKeepsTheDepositAndPromptsForAnUnpaidService() throws Exception {
        Ui.login("13708000021", 1);
        String id = MyApplication.user.getUser_id();
        main(); // the session saves the user (getUserInfo)
        assertTrue(TestServer.await(() -> !pref("login_bean").isEmpty()));

        // since then the deposit was paid and a service ended unpaid
        Db db = TestServer.get().db;
        // Every edit of db in this class is made inside synchronized (db).
        synchronized (db) {
            db.find("deposits", "userId", id).put("state", 1);
            Map<String, Object> service = new HashMap<>();
            service.put("wsAppointId", db.nextId());
            service.put("userId", id);
            service.put("wsId", "81");
            service.put("wpId", "71");
            service.put("date", Db.today());
            service.put("beginTime", Db.today() + " 08:00:00");
            service.put("endTime", Db.today() + " 09:00:00");
            // With endTime already in the past, this appointment counts as ended and, with
            // totalFee 36.5, unpaid.
            service.put("wsInUse", 2);
            service.put("totalFee", 36.5);
            service.put("feeItems", new ArrayList<>());
            db.t("wsAppoints").add(service);
        }
        // the process ends; a new one starts with what the login saved (no saved password: WelcomeActivity logs in no one)
        MyApplication.setUser(null);
        setUp();
        MyApplication.getInstance().onCreate();
        MainMapActivity main = main();
        // The deposit paid on the server must be read back into the local preferences after the
        // restart.
        assertTrue(TestServer.await(() -> SharedPreference.getInstance().getInt(app, "deposit_state", 0) == 1));
        assertTrue(TestServer.await(() -> dialogShows(app.getString(R.string.tip_content_ws_pay))));
        latestDialog().findViewById(R.id.view_dialog_positive).performClick();
        Intent settle = Ui.awaitNext(main, SettleAccountActivity.class);
        // The positive button opens the bill in "payAmount" mode, and the built bill screen must
        // show the 36.5 fee.
        assertEquals("payAmount", settle.getStringExtra("signOut"));
        SettleAccountActivity bill = Robolectric.buildActivity(SettleAccountActivity.class, settle).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(bill, "36.5")));
    }

    @Test
    public void aNewerVersionBringsTheUpdateDialog() {
        Db db = TestServer.get().db;
        Map<String, Object> latest = new HashMap<>();
        latest.put("key", "latestVersion");
        latest.put("value", "99.0.0");
        synchronized (db) {
            db.t("settings").add(latest);
        }
        // The finally block removes the setting again even if the assertion fails, so the newer
        // version does not reach other tests that use the db TestServer.get() returns.
        try {
            main();
            assertTrue(TestServer.await(() -> dialogShows("99.0.0")));
        } finally {
            synchronized (db) {
                db.t("settings").remove(latest);
            }
        }
        // Storage is unmounted only after the dialog shows, so the update button's click hits the
        // no-SD branch and reports no_sd_error as a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        latestDialog().findViewById(R.id.btn_update).performClick();
        assertEquals(app.getString(R.string.no_sd_error), Ui.toast());
    }

    @Test
    public void backTwiceLeaves() {
        MainMapActivity main = main();
        // The first back press only shows again_exit and keeps the activity; a second press soon
        // after finishes it.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(TestServer.await(() -> app.getString(R.string.again_exit).equals(Ui.toast())));
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** Opens the main screen from a web page's link for the user; a null token is the one the user's login holds. */
    private MainMapActivity link(String id, String token, String query) throws Exception {
        // Each link starts a fresh process, so the screen must log the user in from the link's
        // user_id and token alone.
        setUp();
        // A null token is replaced with the token stored for that user in the server's users
        // table.
        token = token != null ? token : String.valueOf(TestServer.get().db.find("users", "user_id", id).get("token"));
        return main(new Intent(Intent.ACTION_VIEW, Uri.parse("zenmenoshare://maintenance?user_id=" + id + "&token=" + token + "&" + query)));
    }

    @Test
    public void aDeepLinkLogsInAndOpensTheDeviceOrTheWorkshop() throws Exception {
        Ui.login("13708000051", 1);
        String id = MyApplication.user.getUser_id();
        // shopType=1 with a deviceNo opens the device details, and the user from the link must end
        // up logged in.
        MainMapActivity main = link(id, null, "shopType=1&deviceNo=JRA-0001");
        Intent device = Ui.awaitNext(main, DeviceDetails2Activity.class);
        assertEquals("JRA-0001", ((DeviceDetailsBean) device.getSerializableExtra("DeviceDetailsBean")).data.tlKey);
        assertEquals(id, MyApplication.user.getUser_id());

        // shopType=2 opens the workshop intro page for wpId 71.
        main = link(id, null, "shopType=2&wpKey=WP-SH-001&wpName=陆家嘴共享工位&wpId=71");
        assertTrue(url(Ui.awaitNext(main, WsWebViewActivity.class)).endsWith("wjf_html/intro.html?id=71"));

        // A token the server rejects gives the expiry toast instead of a login.
        link(id, "wrong", "shopType=1&deviceNo=JRA-0001");
        assertTrue(TestServer.await(() -> "login expired, please log in again".equals(Ui.toast())));
    }

    @Test
    public void theLocateButtonCentresTheMapOnTheUserAgain() {
        MainMapActivity main = main();
        MapView map = main.findViewById(R.id.baidu_map_view);
        Ui.settle(); // what the start asked for has come back
        long t = SystemClock.uptimeMillis();
        // Drags 200 px right and 300 px down within 100 ms, which pans the map away from the user
        // before the locate button is tried.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 350, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 250, 350, 0));
        assertFalse(nearTheUser(map));
        main.findViewById(R.id.location_iv).performClick();
        assertTrue(TestServer.await(() -> nearTheUser(map)));
    }

    /** The map's centre is within about 100 m of the user (the nearest station, where the map centres, is). */
    private static boolean nearTheUser(MapView map) {
        // 0.001 degrees of latitude is about 111 m. At latitude 31.23, 0.0015 degrees of longitude
        // is about 0.0015 × 111 km × cos 31.23° ≈ 142 m, so both limits are roughly the 100 m to
        // the station.
        return Math.abs(map.getMap().getMapStatus().target.latitude - MyApplication.latitude) < 0.001
                && Math.abs(map.getMap().getMapStatus().target.longitude - MyApplication.longitude) < 0.0015;
    }

    @Test
    public void aSearchedStationShowsOnTheMapWithItsSheet() {
        MainMapActivity main = main();
        main.findViewById(R.id.rl_station_search).performClick();
        Intent search = Ui.awaitNext(main, StationSearchActivity.class);
        StationSearchActivity page = Robolectric.buildActivity(StationSearchActivity.class, search).setup().get();
        // A name that matches nothing must show the empty text before a real search is tried.
        Ui.type(page, R.id.ed_search, "没有这个站");
        assertTrue(TestServer.await(() -> Ui.shows(page, "No stations found")));
        Ui.type(page, R.id.ed_search, "徐汇");
        RecyclerView list = page.findViewById(R.id.mRecyclerView);
        // Waiting for the empty text to disappear as well keeps the click from landing on rows
        // left over from the failed search.
        assertTrue(TestServer.await(() -> list.getAdapter().getItemCount() == 1 && !Ui.shows(page, "No stations found")));
        row(list, 0).performClick();
        assertTrue(page.isFinishing());
        // The search screen finishes with result code 1000 when a row is picked.
        assertEquals(1000, shadowOf(page).getResultCode());
        // Robolectric does not hand the result back by itself, so it is passed to the main screen
        // here. The main screen then opens the station's sheet and centres the map on it, at
        // latitude 31.1880.
        shadowOf(main).receiveResult(search, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(TestServer.await(() -> dialogShows("徐汇快修中心") && dialogShows("快修工位")));
        MapView map = main.findViewById(R.id.baidu_map_view);
        assertEquals(31.1880, map.getMap().getMapStatus().target.latitude, 0.0001);
    }

    @Test
    public void theStationSheetOpensItsWorkPositionDeviceHomepageAndDialer() {
        Ui.login("13708000081", 1);
        MainMapActivity main = main();
        UniDeviceDialog sheet = sheet(main);
        // The sheet loads its work positions after it opens, so the test waits for the first one
        // before clicking rows.
        assertTrue(TestServer.await(() -> Ui.shows(sheet.getWindow().getDecorView(), "1号工位")));

        // The first work-position row opens UniWorkActivity, and the first device row opens
        // UniDeviceActivity; each is built to check it loads its item.
        row(sheet.findViewById(R.id.mWorkRecyclerView), 0).performClick();
        UniWorkActivity work = Robolectric.buildActivity(UniWorkActivity.class, Ui.awaitNext(main, UniWorkActivity.class)).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(work, "1号工位")));
        row(sheet.findViewById(R.id.mDeviceRecyclerView), 0).performClick();
        UniDeviceActivity device = Robolectric.buildActivity(UniDeviceActivity.class, Ui.awaitNext(main, UniDeviceActivity.class)).setup().get();
        assertTrue(TestServer.await(() -> Ui.shows(device, "举升机A")));

        sheet.findViewById(R.id.ll_uni).performClick();
        // The station header opens the business homepage for unit 11 with the user flag set.
        assertTrue(url(Ui.awaitNext(main, BusinessHomepageActivity.class)).contains("shopHome?unitId=11&user=1"));
        sheet.findViewById(R.id.icon_telephone).performClick();
        Intent[] dial = new Intent[1];
        // Ui.next returns null until the next intent has started, so the assignment inside the
        // poll keeps the first non-null one.
        assertTrue(TestServer.await(() -> (dial[0] = Ui.next(main)) != null));
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        // The phone icon starts the dialer with the station's number rather than placing a call.
        assertEquals("tel:13800000011", dial[0].getDataString());
    }

    private PunchActivity punch(MainMapActivity main) {
        // Opens the sheet of the nearest station and taps its location icon, which starts clock-in
        // for that station.
        UniDeviceDialog sheet = sheet(main);
        sheet.findViewById(R.id.icon_location).performClick();
        return Robolectric.buildActivity(PunchActivity.class, Ui.awaitNext(main, PunchActivity.class)).setup().get();
    }

    @Test
    public void aTechnicianClocksInNearAStationOnceADay() throws Exception {
        Ui.login("13708000091", 1);
        PunchActivity punch = punch(main());
        // At about 100 m from the station the page shows the in-range text and not the too-far
        // one.
        assertTrue(Ui.shows(punch, "Within clock-in range"));
        assertFalse(Ui.shows(punch, "Too far"));
        punch.findViewById(R.id.rl_clock).performClick();
        assertTrue(TestServer.await(() -> "打卡成功".equals(Ui.toast())));
        // A second clock-in on the same day is refused by the server.
        punch.findViewById(R.id.rl_clock).performClick();
        assertTrue(TestServer.await(() -> "already clocked in today".equals(Ui.toast())));

        // A fresh process with a new location, about 1.1 km away, shows the too-far state.
        // Clocking in is still tried and is refused with the 200 m limit.
        setUp();
        Ui.here(31.2400, 121.5170); // about 1.1 km away
        punch = punch(main());
        assertTrue(Ui.shows(punch, "Too far"));
        assertFalse(Ui.shows(punch, "Within clock-in range"));
        punch.findViewById(R.id.rl_clock).performClick();
        assertTrue(TestServer.await(() -> "you are more than 200 m from the service station".equals(Ui.toast())));
    }

    @Test
    public void thePartnerTabPagesItsWorkPositionsAndDevices() {
        Ui.login("13708000101", 2);
        String id = MyApplication.user.getUser_id();
        Db db = TestServer.get().db;
        long unitId;
        // The unit is placed far from the other seeded stations. It gets 11 work positions, one
        // more than a first page of 10, so paging can be checked.
        synchronized (db) {
            unitId = db.nextId();
            Map<String, Object> unit = new HashMap<>();
            unit.put("id", unitId);
            unit.put("ownerId", id);
            unit.put("name", "13708 partner station");
            unit.put("latitude", 45.0);
            unit.put("longitude", 126.0);
            db.t("units").add(unit);
            db.find("users", "user_id", id).put("unitId", String.valueOf(unitId));
            for (int i = 1; i <= 11; i++) {
                Map<String, Object> work = new HashMap<>();
                work.put("id", db.nextId());
                work.put("unitId", unitId);
                work.put("name", "work " + i);
                work.put("isBusy", 0);
                db.t("unitWorks").add(work);
            }
            Map<String, Object> device = new HashMap<>();
            device.put("tlId", db.nextId());
            device.put("unitId", unitId);
            device.put("ttId", 1);
            device.put("name", "13708 lift");
            device.put("status", 1); // off the shelf: out of other tests' device lists
            db.t("devices").add(device);
        }
        // The controller is kept so the activity can later be stopped and restarted like a user
        // leaving and returning.
        ActivityController<MainMapActivity> controller = Robolectric.buildActivity(MainMapActivity.class).setup();
        MainMapActivity main = controller.get();
        assertTrue(TestServer.await(() -> String.valueOf(unitId).equals(MyApplication.user.getUnitId())));
        main.mTabLayout.getTabAt(1).select();
        Fragment[] tabs = new Fragment[2];
        // The partner tab's two child fragments come up asynchronously. The station list goes into
        // slot 0 and the other fragment into slot 1, and the test waits until both exist and have
        // views.
        assertTrue(TestServer.await(() -> {
            for (Fragment f : FragmentUtil.getInstance().getFragment(1).getChildFragmentManager().getFragments()) {
                tabs[f instanceof StationFragment ? 0 : 1] = f;
            }
            return tabs[0] != null && tabs[1] instanceof DevicesFragment && tabs[0].getView() != null && tabs[1].getView() != null;
        }));
        RecyclerView works = tabs[0].getView().findViewById(R.id.mRecyclerView);
        RecyclerView devices = tabs[1].getView().findViewById(R.id.mRecyclerView);
        assertTrue(TestServer.await(() -> Ui.shows(works, "work 1") && Ui.shows(devices, "13708 lift")));
        // the end of the first page (10) asks for the next
        assertTrue(TestServer.await(() -> Ui.shows(row(works, 10), "work 11")));

        // Tapping the busy icon must flip isBusy from 0 to 1 on the server and select the icon in
        // the row.
        row(works, 0).findViewById(R.id.icon_is_busy).performClick();
        // The first unitWorks row for the unit is work 1, the one inserted first, which row 0
        // shows.
        Map<String, Object> first = db.where("unitWorks", "unitId", unitId).get(0);
        assertTrue(TestServer.await(() -> "1".equals(String.valueOf(first.get("isBusy"))) && row(works, 0).findViewById(R.id.icon_is_busy).isSelected()));
        row(works, 0).performClick();
        // A row click opens the work position's web page, keyed by its id.
        assertTrue(url(Ui.awaitNext(main, WorkCommonWebActivity.class)).endsWith("id=" + first.get("id")));

        View add = tabs[0].getView().findViewById(R.id.icon_newly_added);
        assertTrue(add.isShown());
        // The add button opens the station web page with the user's id as mechanicCode and the
        // unit id.
        add.performClick();
        assertTrue(url(Ui.awaitNext(main, CommonWebActivity.class)).contains("#/station?mechanicCode=" + id + "&unitId=" + unitId));
        controller.pause().stop(); // the page adds a work position
        Map<String, Object> added = new HashMap<>();
        synchronized (db) {
            added.put("id", db.nextId());
            added.put("unitId", unitId);
            added.put("name", "work 12");
            db.t("unitWorks").add(added);
        }
        // Returning to the activity must reload the list, so the row added while it was stopped
        // shows up at position 11.
        controller.restart().start().resume();
        assertTrue(TestServer.await(() -> Ui.shows(row(works, 11), "work 12")));
    }

    @Test
    public void theMapPageListsTheAddressesOfAPoint() throws Exception {
        MapActivity page = Robolectric.buildActivity(MapActivity.class, new Intent(app, MapActivity.class)).setup().get();
        // Reflection reaches the platform Geocoder inside MapActivity's mSearch field, so its
        // shadow can return one fixed address for any point.
        Field search = MapActivity.class.getDeclaredField("mSearch");
        search.setAccessible(true);
        Object coder = search.get(page);
        Field platform = coder.getClass().getDeclaredField("geocoder");
        platform.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市浦东新区张杨路500号");
        address.setFeatureName("张杨路500号");
        shadowOf((Geocoder) platform.get(coder)).setFromLocation(Collections.singletonList(address));
        MapView map = page.findViewById(R.id.baidu_map_view);
        // Tapping a third of the way across and down picks a point away from the centre, and the
        // page lists the address for it.
        Ui.tap(map, map.getWidth() / 3f, map.getHeight() / 3f);
        assertTrue(TestServer.await(() -> Ui.shows(page.findViewById(R.id.mRecyclerView), "上海市浦东新区张杨路500号")));
        // The page also toasts the address's first line.
        assertEquals("上海市浦东新区张杨路500号", Ui.toast());
    }
}
