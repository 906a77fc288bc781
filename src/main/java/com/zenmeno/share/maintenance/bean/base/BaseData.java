/*
 * Serves as the common base for response and list-item beans. It carries the envelope fields and a
 * view type, implements IItem, and can work out a time offset from the reported current time.
 */
package com.zenmeno.share.maintenance.bean.base;

import android.text.TextUtils;

import com.zenmeno.share.maintenance.utils.DateUtil;
import com.zenmeno.share.pull.bean.IItem;

import java.io.Serializable;

public class BaseData implements IItem,Serializable {
    //1:Banner,2:Header,3:DeviceBean,4:LoadMore,5:LoadMoreBg,6:HistoryTitle,7:HistoryReal,8:HistoryRequest,9:HomeDa,10:DetailsRl,11:Null
    public int viewType;

    public String name ;
    public String code ;
    public String msg ;
    public String uuid;
    public String currTime;
    public long offsetTime;
    public String busi_code;
    public String busi_msg;

    @Override
    public String toString() {
        return "BaseData={viewType:"+viewType+";name:"+name+";code:"+code+";msg:"+msg+";uuid:"+uuid+";currTime:"+currTime+";";
    }

    /**
     * Passes currTime and the device's current time, formatted with DateUtil.DEFAULT_FORMAT, to
     * DateUtil.getOffset. When currTime is null or empty, offsetTime keeps its prior value, so
     * call this only after currTime is filled.
     */
    public void genOffsetTime(){
        if(!TextUtils.isEmpty(currTime)){
            offsetTime= DateUtil.getOffset(currTime, DateUtil.getNowDate(DateUtil.DEFAULT_FORMAT));
        }
    }
}
