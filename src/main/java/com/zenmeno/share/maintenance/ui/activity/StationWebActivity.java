package com.zenmeno.share.maintenance.ui.activity;

import com.zenmeno.share.maintenance.activity.CommonWebActivity;

/**
 * The work-position privilege page (stationapply) of MeStationActivity.
 */
public class StationWebActivity extends CommonWebActivity {
}
