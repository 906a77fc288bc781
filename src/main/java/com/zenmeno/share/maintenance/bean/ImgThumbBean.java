/*
 * Pairs an image path with a thumbnail path and a flag marking whether the image is local.
 */
package com.zenmeno.share.maintenance.bean;

import java.io.Serializable;

public class ImgThumbBean implements Serializable{
    private String img;
    private String imgthumb;
    /**
     * Starts as true, so an instance counts as local until setIslocal(false) is called.
     */
    private boolean islocal=true;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getImgthumb() {
        return imgthumb;
    }

    public void setImgthumb(String imgthumb) {
        this.imgthumb = imgthumb;
    }

    public boolean islocal() {
        return islocal;
    }

    public void setIslocal(boolean islocal) {
        this.islocal = islocal;
    }
}
