/*
 * Sends an employee verification through BaseService.employeeVerify, with three caller-supplied
 * strings after the four session fields. type, param and messageId are forwarded as given, in
 * constructor order, and none of them is checked here.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EmployeeVerifyRequest extends RequestBaseApi {
    private String type;
    private String param;
    private String messageId;

    public EmployeeVerifyRequest(String type, String param, String messageId, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.type = type;
        this.param = param;
        this.messageId = messageId;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        return service.employeeVerify(curMerchantId, curUserId, userToken, curImei, type, param, messageId);
    }
}
