/*
 * Creates a purchase order. The constructor stores twenty-four order values, turns the progress
 * flag on and the cache flag off. getObservable sends the values to BaseService.purchase after the
 * inherited merchant, user, token and IMEI values. Nothing is checked or computed here: weights,
 * prices and amounts travel as the Strings the caller gave.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新增采购
public class AddPurchaseRequest extends RequestBaseApi {

    private String supplierId;//废品回收商家ID
    private String cargoId;//货物ID
    private String grossWeight;//毛重
    private String tareWeight;//皮重
    private String weighingFee;//过磅费
    /**
     * This class does not derive net weight from grossWeight, tareWeight or weightDeduction. The
     * caller supplies it already worked out, and it is sent as given.
     */
    private String netWeight;//净重
    private String discount;//折扣
    private String weightDeduction;//扣重
    private String unitPrice;//单价
    private String remark;//备注
    private String supplierName;//供应商名称
    /**
     * amount is likewise taken as given, not computed from netWeight and unitPrice.
     */
    private String amount;//总金额
    private String categoryType;//货物类型
    private String mseq;//视频索引
    private String pseq;//图片索引
    private String equipment;//设备BOX
    private String car;//车辆
    /**
     * cargoJsons arrives as one String and is passed through untouched, so any JSON in it must
     * already be serialised by the caller.
     */
    private String cargoJsons;//货物明细
    private String isModifyPrice;//是否修改价格
    /**
     * originalAmount and changeAmount go in the same call as amount. Nothing here checks them
     * against each other or against isModifyPrice.
     */
    private String originalAmount;//修改前的金额
    private String type;
    private String changeAmount;
    private String isSingleCategory;//是否客户选择单种类交易
    private String orderAmountSet;

    public AddPurchaseRequest(String supplierId, String cargoId, String grossWeight, String tareWeight, String weighingFee,
                              String netWeight, String discount, String weightDeduction, String unitPrice, String remark, String supplierName,
                              String amount, String categoryType, String mseq, String pseq, String equipment, String car, String cargoJsons,
                              String isModifyPrice, String originalAmount, String type, String changeAmount, String isSingleCategory, String orderAmountSet,
                              HttpOnNextListener listener, Context context) {
        super(listener, context);
        // Both flags can only be set here, after super, because the base constructor runs first.
        // Setting the cache flag to false here replaces whatever value the base class gave it.
        setShowProgress(true);
        setCache(false);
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
        this.categoryType = categoryType;
        this.mseq = mseq;
        this.pseq = pseq;
        this.equipment = equipment;
        this.car = car;
        this.cargoJsons = cargoJsons;
        this.isModifyPrice = isModifyPrice;
        this.originalAmount = originalAmount;
        this.type = type;
        this.changeAmount = changeAmount;
        this.isSingleCategory = isSingleCategory;
        this.orderAmountSet = orderAmountSet;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The service method is purchase, and its twenty-four trailing arguments follow the
        // constructor's order one for one. If a parameter is added or moved in BaseService, the
        // same move is needed here, or values land in the wrong slots.
        return retrofit.create(BaseService.class)
                .purchase(curMerchantId, curUserId, userToken, curImei, supplierId, cargoId, grossWeight, tareWeight, weighingFee,
                        netWeight, discount, weightDeduction, unitPrice, remark, supplierName, amount, categoryType, mseq, pseq,
                        equipment, car, cargoJsons, isModifyPrice, originalAmount, type, changeAmount, isSingleCategory, orderAmountSet);
    }

}
