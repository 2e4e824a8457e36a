/*
 * Builds the call that unbinds a merchant by id, sending the id after the inherited session
 * fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//解绑商户
public class UnBindMerchantRequest extends RequestBaseApi {

    private String id;

    public UnBindMerchantRequest(String id,HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id=id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        // The id is an argument separate from the inherited curMerchantId, so the merchant being
        // unbound need not be the current one.
        return obj.unBindMerchant(curMerchantId,curUserId,userToken,curImei,id);
    }
}
