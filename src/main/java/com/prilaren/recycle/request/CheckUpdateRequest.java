/*
 * Checks for an update by sending a code and a name to BaseService.checkUpdate after the inherited
 * session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//检查更新
public class CheckUpdateRequest extends RequestBaseApi {

    private String code;
    private String name;

    public CheckUpdateRequest(String code, String name, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.code = code;
        this.name = name;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // name goes before code, the reverse of the constructor's order. Reordering them to match
        // the constructor would send each value in the other's slot.
        return retrofit.create(BaseService.class).checkUpdate(curMerchantId, curUserId, userToken, curImei, name, code);
    }

}
