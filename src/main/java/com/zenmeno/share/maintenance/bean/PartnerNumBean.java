/*
 * Wraps one record in data holding an id and a partner number, both Strings.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

public class PartnerNumBean extends BaseData{
    public PartnerBean data;

    public class PartnerBean {
        public String id;
        public String partnerNum;
    }
}
