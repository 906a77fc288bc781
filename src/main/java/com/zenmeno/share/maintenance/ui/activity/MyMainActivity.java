/*
 * Main screen with three bottom tabs, each backed by a fragment from FragmentUtil at the same
 * index. Selecting a tab hides the current fragment and adds or shows the chosen one, so each
 * fragment keeps its state. Tabs after the first require a logged-in user; without one the first
 * tab is reselected and the login screen opens. The third tab gets a transparent, full-bleed
 * status bar and the others a white one with dark icons. Pressing back twice within 2000 ms closes
 * the screen.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.activity.login.LoginActivity;
import com.zenmeno.share.maintenance.bean.UserAppointStateBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.utils.FragmentUtil;
import com.zenmeno.share.maintenance.utils.StatusBarUtils;

import java.util.ArrayList;

public class MyMainActivity extends BaseActivity {

    /**
     * TabLayout组件
     */
    private TabLayout mTabLayout;
    /**
     * tab页的标题和未选定的icon
     */
    private final String[] tabs = {"找工位", "共享工位", "我的"};
    private final int[] tabIcons = {R.drawable.selector_tab_home,
            R.drawable.selector_tab_station, R.drawable.selector_tab_me};

    /**
     * Index i holds the fragment for tab position i, so showFragment can look it up by
     * tab.getPosition().
     */
    private ArrayList<BaseFragment> fragmentList = new ArrayList<>();

    /**
     * The fragment now visible; it is null only before the first tab is shown.
     */
    private Fragment currentFragment = null;
    /// 最后一次的点击时间
    private long firstTime = 0;
    boolean isHasShop;

    /**
     * Static helper so other screens can open this activity with just a Context.
     */
    public static void startActivity(Context context){
        context.startActivity(new Intent(context, MyMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        setMapHeadTitle(this,R.string.map_main);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // The listener is registered before initData adds the tabs. TabLayout selects the first
        // tab added and notifies listeners, and that call is what shows the first fragment.
        initEvent();
        initData();
    }

    private void initData() {
        for (int i = 0; i < tabs.length; i++) {        //获得初始状态下的fragment
            // The fragment is added to the list before its tab, so fragmentList.get(0) already
            // exists when adding tab 0 fires onTabSelected.
            BaseFragment item = FragmentUtil.getInstance().getFragment(i);
            fragmentList.add(item);
            mTabLayout.addTab(mTabLayout.newTab().setText(tabs[i]).setIcon(tabIcons[i]));
        }
    }

    private void initEvent() {

        //初始化底部Tab的状态改变时的监听
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() != 0){
                    // Reselecting tab 0 fires onTabSelected again for position 0, which shows the
                    // first fragment. The return then skips the status-bar change meant for the
                    // refused tab.
                    if (MyApplication.getInstance().getUser_2() == null) {
                        mTabLayout.getTabAt(0).select();
                        gotoLogin();
                        return;
                    }else {
                        showFragment(fragmentList.get(tab.getPosition()));
                    }
                }else {
                    showFragment(fragmentList.get(tab.getPosition()));
                }

                // Only position 2 draws under a transparent status bar; positions 0 and 1 switch
                // back to white with dark icons.
                if (tab.getPosition() == 2){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getWindow();
                        View decorView = window.getDecorView();
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                        window.setStatusBarColor(Color.TRANSPARENT);
                    }
                }else {
                    StatusBarUtils statusBarUtils = new StatusBarUtils();
                    statusBarUtils.setColor(MyMainActivity.this,getResources().getColor(R.color.white));
                    statusBarUtils.setTextDark(MyMainActivity.this, true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }


    private void gotoLogin() {
        startActivity(new Intent(context,LoginActivity.class));
    }

    /**
     * 显示选定的fragment，隐藏当前的fragment
     *
     * @param fragment 被选定的fragment
     */
    public void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added to the container the first time it is shown. Later switches only
        // hide and show it, so its view is not rebuilt.
        if (!fragment.isAdded()) {
            if (currentFragment == null) {
                transaction.add(R.id.container, fragment);
            } else {
                transaction.hide(currentFragment).add(R.id.container, fragment);
            }
        } else {
            transaction.hide(currentFragment).show(fragment);
        }
        // Recorded before commit, so the next switch knows which fragment to hide.
        currentFragment = fragment;
        transaction.commit();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // Example: the first press at t=10000 shows the toast and stores 10000. A second press
            // at t=11500 is 1500 ms later, which is not over 2000, so the activity finishes.
            long secondTime = System.currentTimeMillis();
            /// 判断时间间隔
            if (secondTime - firstTime > 2000) {
                Toast.makeText(this,R.string.again_exit, Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                return true;
            } else {
                // After finish the event still reaches super.onKeyDown, which handles the back key
                // as usual.
                finish(); /// 结束activity
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public static UserAppointStateBean appointState;
}
