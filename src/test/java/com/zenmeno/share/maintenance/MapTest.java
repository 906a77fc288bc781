package com.zenmeno.share.maintenance;

import android.app.Application;
import android.app.Dialog;

import com.baidu.mapapi.map.MapView;
import com.zenmeno.share.maintenance.activity.home.MainMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start screen's map: the stations near the user as markers; a tap on one opens its sheet. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    @Test
    public void theNearestStationIsAMarkerThatOpensItsSheet() {
        Ui.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(com.zenmeno.share.maintenance.config.PermissionConfig.PERMISSIONS);
        Ui.here(31.2300, 121.5160);

        MainMapActivity main = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        MapView map = main.findViewById(R.id.baidu_map_view);
        // the map centres on the nearest station; its marker stands just above the centre
        assertTrue(TestServer.await(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && Ui.shows(dialog.getWindow().getDecorView(), "浦东汽修服务站")) {
                    return true;
                }
            }
            Ui.tap(map, map.getWidth() / 2f, map.getHeight() / 2f - 10);
            return false;
        }));
    }
}
