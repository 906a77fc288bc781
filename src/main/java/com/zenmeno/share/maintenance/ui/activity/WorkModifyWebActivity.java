package com.zenmeno.share.maintenance.ui.activity;

/**
 * Editing page of a work position; started for result 201 and answers like WorkCommonWebActivity.
 */
public class WorkModifyWebActivity extends WorkCommonWebActivity {
}
