/*
 * Asks for several suppliers to be added to the user's supplier list in one call to
 * BaseService.addMySupplierList.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//供应商批量加入用户供应商列表
public class AddMySupplierListRequest extends RequestBaseApi {

    /**
     * All supplier IDs travel in this one String and are passed on unchanged, so how they are
     * joined is up to the caller.
     */
    private String ids;
    /**
     * type stays an int and is passed to the service as an int, with no range check here.
     */
    private int type;

    public AddMySupplierListRequest(String ids, int type, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.ids = ids;
        this.type = type;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(BaseService.class)
                .addMySupplierList(curMerchantId, curUserId, userToken, curImei, ids, type);
    }

}
