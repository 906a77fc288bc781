/*
 * Holds one shared list of three fragments, home, shared devices and me, built once on first
 * access. Index 0, 1 and 2 always return the same fragment instances afterwards.
 */
package com.zenmeno.share.maintenance.utils;

import com.zenmeno.share.base.BaseFragment;
import com.zenmeno.share.maintenance.ui.fragment.HomeFragment;
import com.zenmeno.share.maintenance.ui.fragment.MeFragment;
import com.zenmeno.share.maintenance.ui.fragment.SharedDevicesFragment;

import java.util.ArrayList;

/**
 * fragment工具类
 */

public class FragmentUtil {

    private volatile static FragmentUtil mSingleInstance = null;
    /**
     * Fixed order: 0 home, 1 shared devices, 2 me.
     */
    private ArrayList<BaseFragment> fragmentList;

    private FragmentUtil() {
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new HomeFragment());
        fragmentList.add(new SharedDevicesFragment());
        fragmentList.add(new MeFragment());
    }


    //静态工厂方法
    public static FragmentUtil getInstance() {
        if (mSingleInstance == null) {
            // Double-checked locking on the class, with the volatile field, ensures only one
            // instance and one set of fragments is created.
            synchronized (FragmentUtil.class) {
                if (mSingleInstance == null) {
                    mSingleInstance = new FragmentUtil();
                }
            }
        }
        return mSingleInstance;
    }

    /**
     * 通过位置获取fragment
     */
    public BaseFragment getFragment(int position) {
        // A position outside 0 to 2 makes ArrayList throw IndexOutOfBoundsException.
        return fragmentList.get(position);
    }
}
