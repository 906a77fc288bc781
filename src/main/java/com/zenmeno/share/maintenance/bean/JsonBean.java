/*
 * One province for a picker. getPickerViewText shows the province name, and each city carries its
 * name and a list of area names, giving three levels of choice.
 */
package com.zenmeno.share.maintenance.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * One province of assets/province.json with its cities and their areas.
 */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    /**
     * Returns the city field as stored; null or empty means the province has no cities in the
     * data.
     */
    public List<CityBean> getCityList() {
        return city;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
