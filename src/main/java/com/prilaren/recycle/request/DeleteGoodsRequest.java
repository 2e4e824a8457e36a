/*
 * Deletes one goods entry by its String id via BaseService.deleteGoods, passing the id unchanged
 * after the four session fields inherited from RequestBaseApi. Nothing is checked here, so an
 * empty or null id goes to the call as given.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class DeleteGoodsRequest extends RequestBaseApi {

    private String id;

    public DeleteGoodsRequest(String id, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.id = id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.deleteGoods(curMerchantId, curUserId, userToken, curImei, id);
    }
}
