/*
 * Carries an isDisplay flag and a type in data, without extending BaseData.
 */
package com.zenmeno.share.maintenance.bean.home;

import java.io.Serializable;

public class IsDisplayServiceBean implements Serializable {
    public isShowBean data;

    public class isShowBean implements Serializable{
        public int isDisplay;
        public int type;
    }
}
