/*
 * Carries a list of entries on top of BaseBean. Each entry has an id, an int type, a name, a
 * description and a creation time.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.ArrayList;

public class ToleListBean extends BaseBean {

    public ArrayList<ToleBean> data;

    public class ToleBean {
        public String id;
        /**
         * 类型
         */
        public int type;
        /**
         * 名称
         */
        public String name;
        /**
         * 描述
         */
        public String remark;
        /**
         * 创建时间
         */
        public String createTime;
    }
}
