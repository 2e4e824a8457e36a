/*
 * Builds the call that changes an employee's status, sending the employee id and the new status
 * string after the inherited session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//修改员工状态
public class UpdateEmployeeRequest extends RequestBaseApi {
    private String id;
    private String status;

    public UpdateEmployeeRequest(String id,String status ,HttpOnNextListener listener, Context context) {
        super(listener, context);
        setCache(false);
        this.id=id;
        // The status is sent as the caller's string, and no set of allowed values is enforced
        // here.
        this.status=status;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService obj=retrofit.create(BaseService.class);
        return obj.changeEmployeeState(curMerchantId,curUserId,userToken,curImei,id,status);
    }
}
