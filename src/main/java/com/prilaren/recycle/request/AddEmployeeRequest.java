/*
 * Builds an add-employee call. The constructor stores nine employee values and turns on the base
 * class's progress flag. getObservable then passes those values to BaseService.addEmployee, after
 * the inherited merchant, user, token and IMEI values. The fields never change after construction,
 * so an instance always sends the values it was built with.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//添加员工
public class AddEmployeeRequest extends RequestBaseApi {

    private String name;
    private String phone;
    private String function;
    private String gender;
    private String email;
    private String code;
    private String remark;
    private String address;
    private String userId;

    public AddEmployeeRequest(String name, String phone, String gender, String email, String code,
                              String function, String address, String remark, String userId,
                              HttpOnNextListener listener, Context context) {
        super(listener, context);
        // The progress flag can only be set here, after super, because the base constructor has to
        // run first.
        setShowProgress(true);
        this.name = name;
        this.phone = phone;
        this.function = function;
        this.gender = gender;
        this.email = email;
        this.code = code;
        this.remark = remark;
        this.address = address;
        this.userId = userId;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The arguments reach addEmployee in a different order from the constructor: code,
        // function and gender come before address and email. Java binds them by position, so
        // changing the order on either side without the other would put a value in the wrong
        // parameter.
        return retrofit.create(BaseService.class)
                .addEmployee(curMerchantId, curUserId, userToken, curImei, name, phone, code, function, gender, address, email, remark, userId);
    }

}
