/*
 * Carries one int flag in data, which reads 0 if it was never set.
 */
package com.zenmeno.share.maintenance.bean;

import com.zenmeno.share.maintenance.bean.base.BaseData;

public class VerifySerialBean extends BaseData {

    public VerifyBean data;

    public class VerifyBean {
        public int flag;
    }
}
