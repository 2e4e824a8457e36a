/*
 * Fetches the list of bookkeeping names for one category, forwarding the stored category after the
 * four inherited session fields to BaseService.queryTallyName.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryTallyNameListRequest extends RequestBaseApi {


    /**
     * The category is sent unchanged and is not checked for null or empty.
     */
    private String category;

    public QueryTallyNameListRequest(String category, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.category = category;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryTallyName(curMerchantId, curUserId, userToken, curImei, category);
    }
}
