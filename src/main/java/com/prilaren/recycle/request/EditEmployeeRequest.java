/*
 * Saves an employee's edited details through BaseService.editEmployee. The constructor stores nine
 * strings and turns the progress flag on but leaves the cache flag alone. getObservable passes the
 * strings after the four session fields.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditEmployeeRequest extends RequestBaseApi {

    private String id;
    private String name;
    private String phone;
    private String function;
    private String gender;
    private String email;
    private String code;
    private String remark;
    private String address;

    public EditEmployeeRequest(String id, String name, String phone, String gender, String email, String code, String function, String address, String remark, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.function = function;
        this.gender = gender;
        this.email = email;
        this.code = code;
        this.remark = remark;
        this.address = address;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // The argument order here (code, function, gender, address, email) is not the
        // constructor's order (gender, email, code, function, address). Every value is a String,
        // so a change must be checked against the service signature position by position.
        return service.editEmployee(curMerchantId, curUserId, userToken, curImei, id, name, phone, code, function, gender, address, email, remark);
    }
}
