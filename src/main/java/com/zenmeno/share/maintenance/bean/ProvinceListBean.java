/*
 * Adds to BaseBean a list of records, each with an int id, a code and a name.
 */
package com.zenmeno.share.maintenance.bean;

import java.util.ArrayList;

public class ProvinceListBean extends BaseBean{
    public ArrayList<ProvinceBean> data;

    public class ProvinceBean {
        public int id;
        public String code;
        public String name;
    }
}
