package com.zenmeno.share.maintenance.bean;

/**
 * Answer of the version check: data is the newest version when there is one.
 */
public class UpdateInfo {
    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String url;
        private String vision_no;
        private String remark;
        /** "1" when the update is mandatory. */
        private String is_force;

        public String getUrl() {
            return url;
        }

        public String getVision_no() {
            return vision_no;
        }

        public String getRemark() {
            return remark;
        }

        public String getIs_force() {
            return is_force;
        }
    }
}
