/*
 * Deletes one tally name entry by its String id through BaseService.deleteTallyName. The
 * constructor stores the id, and it is read once when getObservable builds the call, after the
 * four session fields from RequestBaseApi.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeleteTallyNameRequest extends RequestBaseApi{
    private String id;

    public DeleteTallyNameRequest(String id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }


    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.deleteTallyName(curMerchantId, curUserId, userToken, curImei, id);
    }
}
