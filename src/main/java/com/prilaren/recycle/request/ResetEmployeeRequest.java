/*
 * Builds the call that resets an employee's password, naming the employee by id and sending it
 * after the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//重置员工密码
public class ResetEmployeeRequest extends RequestBaseApi {

    private String id;

    public ResetEmployeeRequest(String id,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        // The id is stored as given, so a null here reaches resetEmployeePassword unchanged.
        this.id=id;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.resetEmployeePassword(curMerchantId,curUserId,userToken,curImei,id);
    }
}
