/*
 * Fetches the detail of one payment order by its number, passing the stored orderno after the
 * inherited session fields to BaseService.getPayOrderDetail.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryPayOrderDetailRequest extends RequestBaseApi {
    /**
     * Order number copied as-is into the call; nothing here checks it for null or empty.
     */
    private String orderno;

    public QueryPayOrderDetailRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.getPayOrderDetail(curMerchantId,curUserId,userToken,curImei,orderno);
    }
}
