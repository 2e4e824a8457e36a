/*
 * Sends the full edited form of a pending order to the server through
 * BaseService.confirmPendingOrder. The constructor only stores its twenty-five string values. It
 * also turns the inherited progress flag on and the cache flag off. getObservable then creates the
 * Retrofit service and passes those values after the session fields curMerchantId, curUserId,
 * userToken and curImei from RequestBaseApi. No value is parsed or checked here, so weights,
 * prices and amounts reach the call exactly as the caller formatted them.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class ConfirmPendingOrderRequest extends RequestBaseApi {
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
    private String editScene;
    private String car;
    private String goodsType;
    private String driver;
    private String isModifyPrice;
    private String originalAmount;
    private String type;
    private String changeAmount;
    private String continueOpt;
    private String json;
    private String config;

    public ConfirmPendingOrderRequest(String id, String orderno, String supplierId, String cargoId,
                                      String grossWeight, String tareWeight, String weighingFee,
                                      String netWeight, String discount, String weightDeduction,
                                      String unitPrice, String remark, String supplierName,
                                      String amount, String editScene, String car,
                                      String goodsType, String driver, String isModifyPrice,
                                      String originalAmount, String type, String changeAmount,
                                      String continueOpt, String json, String config,
                                      HttpOnNextListener listener, Context context) {

        super(listener, context);
        // Both flags are set right after super, so they are already in place before getObservable
        // can be called.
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
        this.editScene = editScene;
        this.car = car;
        this.goodsType = goodsType;
        this.driver = driver;
        this.isModifyPrice = isModifyPrice;
        this.originalAmount = originalAmount;
        this.type = type;
        this.changeAmount = changeAmount;
        this.continueOpt = continueOpt;
        this.json = json;
        this.config = config;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        BaseService service = retrofit.create(BaseService.class);
        // The order here is positional and differs from the constructor: the session fields lead,
        // and orderno and id come after amount instead of first. Every value is a String, so a
        // swapped pair would still compile. Any added or moved parameter must be matched against
        // BaseService.confirmPendingOrder argument by argument.
        return service.confirmPendingOrder(curMerchantId, curUserId, userToken, curImei, supplierId, cargoId, grossWeight, tareWeight, weighingFee, netWeight, discount, weightDeduction, unitPrice, remark, supplierName, amount, orderno, id, editScene, car, goodsType, driver, isModifyPrice, originalAmount, type, changeAmount, continueOpt, json, config);
    }
}
