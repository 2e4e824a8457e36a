/*
 * Sends a new order weight mode to BaseService.configOrderWeightModel, after the four session
 * fields. The mode is not checked against any set of values here, so whatever string the caller
 * gives is what goes out.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditOrderWeightModeRequest extends RequestBaseApi {
    private String mode;

    public EditOrderWeightModeRequest(String mode, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.mode = mode;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.configOrderWeightModel(curMerchantId, curUserId, userToken, curImei, mode);
    }
}
