/*
 * Models a province for a picker view, which displays its name; each nested City holds its own
 * list of area name strings.
 */
package com.prilaren.recycle.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class ProvinceBean implements IPickerViewData {
    public String name;
    public List<City> city;

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class City{
        public String name;
        public List<String> area;
    }
}
