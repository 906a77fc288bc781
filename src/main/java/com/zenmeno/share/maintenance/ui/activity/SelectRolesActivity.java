/*
 * Shows the role catalogue in a three-column grid. The user can switch to a role they already hold
 * or open the sign-up screen for one they do not. onCreate loads the catalogue into mData through
 * getRoleList and caches the current user. An item tap checks the tapped id against the user's
 * currentRoles, then either posts changeRole or starts TechnicianActivity, PartnerActivity or
 * SharerActivity for role type 1, 2 or 3. A successful role change stores the returned user and
 * closes the screen.
 */
package com.zenmeno.share.maintenance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.zenmeno.share.maintenance.MyApplication;
import com.zenmeno.share.maintenance.R;
import com.zenmeno.share.maintenance.adapter.SelectRolesAdapter;
import com.zenmeno.share.maintenance.bean.LoginBean;
import com.zenmeno.share.maintenance.bean.ToleListBean;
import com.zenmeno.share.maintenance.bean.UserInfoBean;
import com.zenmeno.share.maintenance.common.BaseActivity;
import com.zenmeno.share.maintenance.http.HttpRequest;
import com.zenmeno.share.maintenance.http.MyStringCallback;
import com.zenmeno.share.maintenance.utils.GoloActivityManager;
import com.zenmeno.share.maintenance.utils.SharedPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：选择角色
 */

public class SelectRolesActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Role catalogue from the server; it stays empty until getRoleList succeeds, so earlier
     * lookups find nothing.
     */
    private ArrayList<ToleListBean.ToleBean> mData = new ArrayList<>();
    private SelectRolesAdapter adapter;
    private RecyclerView mRecyclerView;
    /**
     * Heading text, taken from the TITLE extra set by jumpStartActivity.
     */
    private String title;

    /**
     * Entry point for callers: starts this screen with the given heading. PunchActivity passes
     * "选择身份".
     */
    public static void jumpStartActivity(Context context, String title) {
        Intent intent = new Intent(context, SelectRolesActivity.class);
        intent.putExtra("TITLE", title);
        context.startActivity(intent);
    }
    /**
     * Current user cached by initData; while it is null, item taps do nothing.
     */
    private UserInfoBean user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_roles);
        title = getIntent().getStringExtra("TITLE");
        initViews();
        getRoleList();
        initData();

        GoloActivityManager.create().addActivity(this);
    }

    private void initData() {
        user = MyApplication.getInstance().getUser_2();
    }


    private void initViews() {
        findViewById(R.id.tv_technician).setOnClickListener(this);
        findViewById(R.id.tv_partner).setOnClickListener(this);
        findViewById(R.id.tv_sharer).setOnClickListener(this);
        findViewById(R.id.finish_tv).setOnClickListener(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        TextView title_tv = (TextView) findViewById(R.id.tv_title);
        title_tv.setText(title);
        // Roles are laid out three per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SelectRolesAdapter(R.layout.item_select_roles, mData);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                ToleListBean.ToleBean bean = (ToleListBean.ToleBean) adapter.getItem(position);
                if (user != null) {
                    ArrayList<UserInfoBean.CurrentRoles> currentRoles = user.currentRoles;
                    boolean hasroles = false;
                    // The loop checks every held role without breaking, and a single match marks
                    // the tapped role as held. For example, with held ids {"5","8"}, tapping "8"
                    // leads to changeRole("8").
                    for (UserInfoBean.CurrentRoles roles : currentRoles) {
                        if (roles.roleId.equals(bean.id)) {
                            hasroles = true;
                        }
                    }

                    if (!hasroles) {

                        // A type outside 1–3 starts nothing. Each sign-up screen gets the tapped
                        // role's id as ROLE_ID.
                        if (bean.type == 1) {
                            Intent intent = new Intent(SelectRolesActivity.this, TechnicianActivity.class);
                            intent.putExtra("ROLE_ID", bean.id);
                            startActivity(intent);
                        } else if (bean.type == 2) {
                            Intent intent = new Intent(SelectRolesActivity.this, PartnerActivity.class);
                            intent.putExtra("ROLE_ID", bean.id);
                            startActivity(intent);
                        } else if (bean.type == 3) {
                            Intent intent = new Intent(SelectRolesActivity.this, SharerActivity.class);
                            intent.putExtra("ROLE_ID", bean.id);
                            startActivity(intent);
                        }
                    } else {
                        // The role is already held, so the server is asked to make it the active
                        // one.
                        changeRole(bean.id);

                    }

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // These header buttons open the same sign-up screens with the ROLE_ID of the listed role of that type.
        if (v.getId() == R.id.tv_technician) { //技师
            Intent intent = new Intent(SelectRolesActivity.this, TechnicianActivity.class);
            intent.putExtra("ROLE_ID", getRoleIdByType(1));
            startActivity(intent);
        } else if (v.getId() == R.id.tv_partner) { //合伙人
            startActivity(new Intent(SelectRolesActivity.this, PartnerActivity.class).putExtra("ROLE_ID", getRoleIdByType(2)));
        } else if (v.getId() == R.id.tv_sharer) {  //站长
            startActivity(new Intent(SelectRolesActivity.this, SharerActivity.class).putExtra("ROLE_ID", getRoleIdByType(3)));
        } else if (v.getId() == R.id.finish_tv) { //取消
            finish();
        }
    }

    /**
     * Returns the id of the first catalogue entry with this type. It returns null when the list
     * has not loaded or has no such type, and the header button then sends ROLE_ID as null.
     */
    private String getRoleIdByType(int type) {
        for (ToleListBean.ToleBean bean : mData) {
            if (bean.type == type) {
                return bean.id;
            }
        }
        return null;
    }

    /**
     * 获取角色列表
     */
    private void getRoleList() {
        Map<String, String> map = new HashMap<>();
        HttpRequest.get(this, "repair/appUser/getRoleList", map, true, new MyStringCallback() {
            @Override
            public void myResponse(String response) {
                try {
                    ToleListBean bean = new Gson().fromJson(response, ToleListBean.class);

                    if (bean.getCode() == 0) {
                        ArrayList<ToleListBean.ToleBean> data = bean.data;
                        mData.clear();
                        mData.addAll(data);
                        adapter.notifyDataSetChanged();
                        // Saves the type-2 role's id under "partner_role_Id". With several type-2
                        // entries the loop keeps going, so the last one wins.
                        for (ToleListBean.ToleBean userInfoBean : mData) {
                            if (userInfoBean.type == 2) {
                                SharedPreference.getInstance().saveString(context, "partner_role_Id", userInfoBean.id);
                            }
                        }
                    } else if (1 == bean.getCode()) {
                        // Any nonzero code shows the server's busi_msg. Parse failures are only
                        // printed.
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String response) {
                showToast(R.string.net_request_error);
            }
        });

    }

    /**
     * 角色切换
     * mechanicCode  技师编码
     * roleId 角色id
     */
    private void changeRole(String roleId) {
        Map<String, String> map = new HashMap<>();
        // mechanicCode is the logged-in user's id; roleId is the tapped role, already found among
        // currentRoles.
        map.put("mechanicCode", MyApplication.getInstance().getUserId_2());
        map.put("roleId", roleId);
        HttpRequest.post(this, "repair/appUser/changeRole", map, true, new MyStringCallback() {

            @Override
            public void myResponse(String response) {
                try {
                    LoginBean bean = new Gson().fromJson(response, LoginBean.class);

                    if (bean.getCode() == 0) {
                        UserInfoBean userInfoBean = bean.data;
                        // Stores the user object returned by the server, then closes this screen;
                        // on failure the screen stays open.
                        MyApplication.getInstance().setUser(userInfoBean);
                        finish();
                    } else if (1 == bean.getCode()) {
                        showToast(bean.busi_msg);
                    } else {
                        showToast(bean.busi_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void myOnError(String response) {

                // Transport failures get the generic network-error toast.
                showToast(R.string.net_request_error);

            }
        });

    }

}
