/*
 * Response shape for a country or region list; each entry holds the Chinese and English names,
 * display text, abbreviation and dialing code.
 */
package com.zenmeno.share.maintenance.bean.use;

import com.zenmeno.share.maintenance.bean.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 国家/地区信息
 */

public class CountryListBean extends BaseBean {
    public List<CountryBean> data;

    public class CountryBean implements Serializable {
        public String chineseName;//中文名称
        public String englishName;//英文名称
        public String display;
        public String abbr;//缩写
        public String code;//编码（电话区号）
    }
}
