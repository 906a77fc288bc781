/*
 * Wraps a BaseData response whose data is a single record carrying tlId, tlKey and a string type.
 */
package com.zenmeno.share.maintenance.bean.home;

import com.zenmeno.share.maintenance.bean.base.BaseData;

import java.io.Serializable;

public class IsShareRoServiceBean extends BaseData implements Serializable {
    public ShareServiceBean data;

    public class ShareServiceBean implements Serializable {
        public String tlId;
        public String tlKey;
        public String type;
    }
}
