/*
 * Sends one employee leave record to BaseService.leaveEmployee after the four inherited session
 * values. The constructor sets no progress or cache flags, so both keep RequestBaseApi's defaults.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class LeaveEmployeeRequest extends RequestBaseApi {
    private String id;
    private String date;
    private String desc;

    /**
     * The parameter desc is stored in the field desc. The field is what gets sent.
     */
    public LeaveEmployeeRequest(String id, String date, String desc, HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
        this.id = id;
        this.date = date;
        this.desc = desc;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The caller's three values go in id, date, desc order, the same order the constructor
        // takes them.
        return retrofit.create(BaseService.class).leaveEmployee(curMerchantId,curUserId,userToken,curImei,id,date,desc);
    }
}
