/*
 * Wraps one partner record in data, a non-static inner class, so a PartnerBean needs an enclosing
 * PartnerInfoBean; all its fields are Strings, null until set.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

public class PartnerInfoBean extends BaseData{
    public PartnerBean data;

    public class PartnerBean {
        public String name;
        public String alipayAccount;
        public String partnerNum;
        public String userMobile;
        public String partnerMobile;
        public String identityCard;
        public String userHead;
        public String province;
        public String businessArea;
    }
}
