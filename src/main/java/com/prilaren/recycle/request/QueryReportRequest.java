/*
 * Loads today's transaction board. It takes nothing beyond the listener and context, passes true
 * to the progress setter, and sends only the inherited session fields to
 * BaseService.queryTodayReport.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 交易看板
 */

public class QueryReportRequest extends RequestBaseApi {


    public QueryReportRequest(HttpOnNextListener listener, Context context) {
        super(listener,context);
        setShowProgress(true);
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryTodayReport( curMerchantId, curUserId, userToken, curImei);
    }
}
