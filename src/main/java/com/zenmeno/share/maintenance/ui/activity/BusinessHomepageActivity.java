package com.zenmeno.share.maintenance.ui.activity;

import com.zenmeno.share.maintenance.activity.CommonWebActivity;

/**
 * The H5 home page of a station (shopHome / merchants).
 */
public class BusinessHomepageActivity extends CommonWebActivity {
}
