/*
 * Small working replacement for com.contrarywind.interfaces, which no package registry serves:
 * an item of an options picker that supplies its own label.
 */
package com.contrarywind.interfaces;

public interface IPickerViewData {

    String getPickerViewText();
}
