/*
 * Submits an invoice application. The constructor stores title, tax details, delivery address and
 * the orders covered, turns the progress flag on and the cache flag off. getObservable sends all
 * twelve values to BaseService.applyInvoice after the inherited session values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//申请发票
public class ApplyInvoiceRequest extends RequestBaseApi {

    private String type;
    private String title;
    private String duty;
    private String address;
    private String user;
    private String phone;
    private String remark;
    private String amount;
    /**
     * The covered orders travel as one String and are passed on unchanged.
     */
    private String orderList;
    private String province;
    private String city;
    private String area;

    public ApplyInvoiceRequest(String type, String title, String duty, String address, String user, String phone, String remark,
                               String amount, String orderList, String province, String city, String area,
                               HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.type = type;
        this.title = title;
        this.duty = duty;
        this.address = address;
        this.user = user;
        this.phone = phone;
        this.remark = remark;
        this.amount = amount;
        this.orderList = orderList;
        this.province = province;
        this.city = city;
        this.area = area;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The call orders the fields very differently from the constructor: it starts with amount,
        // remark, title and orderList and moves type to the middle. Each argument binds by
        // position, so this order has to follow the applyInvoice declaration, not the constructor.
        return retrofit.create(BaseService.class)
                .applyInvoice(curMerchantId, curUserId, userToken, curImei, amount, remark, title, orderList, duty, type, address, phone, user, province, city, area);
    }

}
