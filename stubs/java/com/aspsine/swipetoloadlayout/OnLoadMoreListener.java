/*
 * Small working replacement for com.aspsine.swipetoloadlayout, which no package registry serves:
 * called by SwipeToLoadLayout when loading more starts (pushed past the footer or
 * setLoadingMore(true)).
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {

    void onLoadMore();
}
