/*
 * Keeps a user code, an id number, a type string and two integer image ids behind getters and
 * setters, with no checks between them, and is Serializable because every field is a String or an
 * int.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

public class DriveInfoBean implements Serializable{
    private String user_code;
    private String id_number;
    private String dri_type;

    /**
     * The image ids are ints, so an unset id reads as 0 and cannot be told apart from a real id of
     * 0.
     */
    private int positive_img_id;
    private int reverse_img_id;


    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getId_number() {
        return id_number;
    }

    public void setId_number(String id_number) {
        this.id_number = id_number;
    }

    public String getDri_type() {
        return dri_type;
    }

    public void setDri_type(String dri_type) {
        this.dri_type = dri_type;
    }

    public int getPositive_img_id() {
        return positive_img_id;
    }

    public void setPositive_img_id(int positive_img_id) {
        this.positive_img_id = positive_img_id;
    }

    public int getReverse_img_id() {
        return reverse_img_id;
    }

    public void setReverse_img_id(int reverse_img_id) {
        this.reverse_img_id = reverse_img_id;
    }
}
