/*
 * Loads one wallet order's detail by order number through BaseService.queryWalletOrderDetail,
 * sending the session fields first.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class QueryWalletDetailRequest extends RequestBaseApi {
    /**
     * Order number copied as-is into the call; null or empty values are not checked.
     */
    private String orderno;

    public QueryWalletDetailRequest(String orderno, HttpOnNextListener listener, Context context) {
        super(listener,context);
        this.orderno = orderno;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.queryWalletOrderDetail(curMerchantId,curUserId,userToken,curImei,orderno);
    }
}
