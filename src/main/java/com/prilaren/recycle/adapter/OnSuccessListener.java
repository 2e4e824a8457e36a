/*
 * Callback the merchant phone adapter fires after a successful favourite request.
 */
package com.prilaren.recycle.adapter;

public interface OnSuccessListener {

    void onSuccess();
}
