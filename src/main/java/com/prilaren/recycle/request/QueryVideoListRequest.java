/*
 * Fetches the video list for a code through BaseService.queryVideoList, sending the inherited
 * session fields first.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 查询视频列表
 */

public class QueryVideoListRequest extends RequestBaseApi {


    private String code;

    public QueryVideoListRequest(String code, HttpOnNextListener listener, Context context) {
        super(listener, context);
        // Both base setters run before code is stored, with progress set to true and cache to
        // false; they touch only base-class state.
        setShowProgress(true);
        setCache(false);
        this.code = code;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryVideoList(curMerchantId, curUserId, userToken, curImei, code);
    }
}
