/*
 * Adds a user info payload, data, to the fields BaseBean already carries.
 */
package com.zenmeno.share.maintenance.bean;

public class LoginBean extends BaseBean {
    public UserInfoBean data;
}
