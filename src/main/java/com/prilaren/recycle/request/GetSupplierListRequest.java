/*
 * Fetches one page of suppliers through BaseService.getSupplierList, filtered by an int type and a
 * string value. The fields mirror GetMySupplierListRequest, and only the service method differs.
 * No progress or cache flags are set.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class GetSupplierListRequest extends RequestBaseApi {
    private int type;
    private String value;
    private int current;
    private int pagesize;

    public GetSupplierListRequest(int type,int current,int pagesize,String value, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        this.current = current;
        this.pagesize = pagesize;
        this.type = type;
        this.value = value;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Paging goes before the filter (current, pagesize, type, value), not in the constructor's
        // order.
        return retrofit.create(BaseService.class).getSupplierList(curMerchantId,curUserId,userToken,curImei,current,pagesize,type,value);
    }
}
