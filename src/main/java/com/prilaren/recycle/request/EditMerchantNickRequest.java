/*
 * Renames a merchant through BaseService.editMerchantNick. The merchantId given to the constructor
 * is a separate argument from the inherited curMerchantId. Both are sent, so they may hold
 * different values. The name is passed unchanged.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditMerchantNickRequest extends RequestBaseApi {
    private String merchantId;
    private String name;


    public EditMerchantNickRequest(String merchantId, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.merchantId = merchantId;
        this.name = name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.editMerchantNick(curMerchantId, curUserId, userToken, curImei, merchantId, name);
    }
}
