/*
 * Small working replacement for com.aspsine.swipetoloadlayout, which no package registry serves:
 * called by SwipeToLoadLayout when a refresh starts (pulled past the header or setRefreshing(true)).
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {

    void onRefresh();
}
