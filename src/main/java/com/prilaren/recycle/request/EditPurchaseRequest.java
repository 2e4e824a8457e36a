/*
 * Saves an edited purchase order through BaseService.purchaseEdit. The constructor stores sixteen
 * String values and turns progress on and the cache flag off. getObservable forwards the values
 * after the session fields. Nothing here derives one value from another: netWeight and amount are
 * sent exactly as the caller computed them, alongside the gross, tare, deduction and price values.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class EditPurchaseRequest extends RequestBaseApi {

    private String id;
    private String orderno;
    private String supplierId;
    private String cargoId;
    private String grossWeight;
    private String tareWeight;
    private String weighingFee;
    private String netWeight;
    private String discount;
    private String weightDeduction;
    private String unitPrice;
    private String remark;
    private String supplierName;
    private String amount;
    private String car;
    private String driver;

    public EditPurchaseRequest(String id, String orderno, String supplierId, String cargoId, String grossWeight, String tareWeight, String weighingFee, String netWeight, String discount, String weightDeduction, String unitPrice, String remark, String supplierName, String amount, String car, String driver, HttpOnNextListener listener, Context context) {
        super(listener, context);
        this.setShowProgress(true);
        this.setCache(false);
        this.id = id;
        this.orderno = orderno;
        this.supplierId = supplierId;
        this.cargoId = cargoId;
        this.grossWeight = grossWeight;
        this.tareWeight = tareWeight;
        this.weighingFee = weighingFee;
        this.netWeight = netWeight;
        this.discount = discount;
        this.weightDeduction = weightDeduction;
        this.unitPrice = unitPrice;
        this.remark = remark;
        this.supplierName = supplierName;
        this.amount = amount;
        this.car = car;
        this.driver = driver;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // Positional order differs from the constructor: orderno and id follow amount instead of
        // leading, and car and driver come last. All values are Strings, so a swap of two would
        // still compile. Check BaseService.purchaseEdit by position when editing this line.
        return service.purchaseEdit(curMerchantId, curUserId, userToken, curImei, supplierId, cargoId, grossWeight, tareWeight, weighingFee, netWeight, discount, weightDeduction, unitPrice, remark, supplierName, amount, orderno,id,car,driver);
    }
}
