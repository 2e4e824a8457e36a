/*
 * Callback the merchant phone adapter fires after each tick toggle.
 */
package com.prilaren.recycle.adapter;

public interface OnSelectedListener {

    void changeSelected();
}
