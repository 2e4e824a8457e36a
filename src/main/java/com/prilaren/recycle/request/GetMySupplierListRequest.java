/*
 * Fetches one page of the merchant's supplier list through BaseService.getMySupplierList, filtered
 * by an int type and a string value. The constructor only stores the filter and paging numbers and
 * sets no progress or cache flags.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetMySupplierListRequest extends RequestBaseApi {
    private int type;
    private String value;
    private int current;
    private int pagesize;

    public GetMySupplierListRequest(int type,int current,int pagesize,String value, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        this.current = current;
        this.pagesize = pagesize;
        this.type = type;
        this.value = value;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Paging goes before the filter here (current, pagesize, type, value), not in the
        // constructor's type, current, pagesize, value order.
        return retrofit.create(BaseService.class).getMySupplierList(curMerchantId,curUserId,userToken,curImei,current,pagesize,type,value);
    }
}
