/*
 * Pages through the caller's bookkeeping records for a year and month. getObservable sends
 * current, pagesize, year and month, in that order, after the session fields to
 * BaseService.queryTallyList.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * 查询我的记账记录
 */
public class QueryTallyListRequest extends RequestBaseApi {

    /**
     * Year and month are strings forwarded as given; nothing here formats or validates them.
     */
    private String year, month;
    private int current, pagesize;


    public QueryTallyListRequest(int current, int pagesize, String year, String month, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.year = year;
        this.current = current;
        this.pagesize = pagesize;
        this.month = month;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryTallyList(curMerchantId, curUserId, userToken, curImei, current, pagesize, year, month);
    }
}
