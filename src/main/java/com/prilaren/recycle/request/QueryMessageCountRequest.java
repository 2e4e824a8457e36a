/*
 * Asks for the unread message count of one type through BaseService.getMsgCount, using the
 * inherited session fields plus the stored type.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 获取未读消息数
 */

public class QueryMessageCountRequest  extends RequestBaseApi {

    private String type;

    public QueryMessageCountRequest(String type, HttpOnNextListener listener, Context context) {
        super(listener,context);
        // Passes false to the base cache and progress setters before the type is stored. These
        // calls touch only base-class state, so the order of these three lines does not matter.
        setCache(false);
        setShowProgress(false);
        this.type = type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.getMsgCount(curMerchantId, curUserId, userToken, curImei, type);
    }
}
