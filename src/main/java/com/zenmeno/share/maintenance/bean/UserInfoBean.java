/*
 * Holds the user's profile. Identity, contact data, certification status, avatar url, unit and
 * binding flags sit in private fields with accessors. The clause flag, role type, role list,
 * partner number and identity card are public fields. user_name, sex, reg_source, reg_zone, roles
 * and set_face_time have only setters, so they are read back only through toString.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.ArrayList;

/**
 * The user as the server returns it (login, getUserInfo, changeRole); also the session user.
 */
public class UserInfoBean {
    /**
     * The user id, which is kept as a String.
     */
    private String user_id;
    private String user_name;
    private String nick_name;
    private String sex;
    private String mobile;
    private String email;
    /** Certification: "0" uncertified, "1" certified, "2" rejected. */
    private String status;
    private String url;
    /**
     * unitId and isBusiness are kept as the server's strings, with no conversion here.
     */
    private String unitId;
    private String isBusiness;
    private String is_bind_email;
    private String is_bind_mobile;
    private String reg_source;
    private String reg_zone;
    private String roles;
    private String set_face_time;

    /**
     * An int, while the other flags in this class are strings; it stays 0 when not set.
     */
    public int is_agree_clause;
    /** "1" technician, "2" partner, "3" sharer. */
    public String roleType;
    /**
     * One entry per role the user holds, each with its own roleId and roleType. Null unless the
     * reply sets it.
     */
    public ArrayList<CurrentRoles> currentRoles;
    public String partnerNum;
    public String identityCard;

    /**
     * A plain holder whose public fields are read directly.
     */
    public static class CurrentRoles {
        public String roleId;
        public String roleType;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Returns the certification code as a String, so compare it with e.g. "1".equals(getStatus())
     * rather than as a number.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getIsBusiness() {
        return isBusiness;
    }

    public void setIsBusiness(String isBusiness) {
        this.isBusiness = isBusiness;
    }

    /**
     * Both binding flags are strings, so compare them with equals, not as booleans.
     */
    public String getIs_bind_email() {
        return is_bind_email;
    }

    public void setIs_bind_email(String is_bind_email) {
        this.is_bind_email = is_bind_email;
    }

    public String getIs_bind_mobile() {
        return is_bind_mobile;
    }

    public void setIs_bind_mobile(String is_bind_mobile) {
        this.is_bind_mobile = is_bind_mobile;
    }

    public void setReg_source(String reg_source) {
        this.reg_source = reg_source;
    }

    public void setReg_zone(String reg_zone) {
        this.reg_zone = reg_zone;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public void setSet_face_time(String set_face_time) {
        this.set_face_time = set_face_time;
    }

    /**
     * Joins the fields for logging. It covers every field except identityCard and currentRoles,
     * and shows mobile and email as stored.
     */
    @Override
    public String toString() {
        return "UserInfoBean{user_id='" + user_id + "', user_name='" + user_name + "', nick_name='" + nick_name
                + "', sex='" + sex + "', mobile='" + mobile + "', email='" + email + "', status='" + status
                + "', url='" + url + "', unitId='" + unitId + "', isBusiness='" + isBusiness
                + "', is_bind_email='" + is_bind_email + "', is_bind_mobile='" + is_bind_mobile
                + "', reg_source='" + reg_source + "', reg_zone='" + reg_zone + "', roles='" + roles
                + "', set_face_time='" + set_face_time + "', is_agree_clause=" + is_agree_clause
                + ", roleType='" + roleType + "', partnerNum='" + partnerNum + "'}";
    }
}
