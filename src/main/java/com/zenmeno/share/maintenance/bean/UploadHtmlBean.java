/*
 * Carries an upload result on top of BaseBean, holding one returned src string.
 */
package com.zenmeno.share.maintenance.bean;

public class UploadHtmlBean extends BaseBean {

    public ImgBean data;

    public class ImgBean {
        /**
         * 上传文件存放地址
         */
        public String src;

    }
}
