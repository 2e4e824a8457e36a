/*
 * Submits payment for purchase orders. The constructor stores the paid amount, order numbers,
 * transfer account, transfer user and voucher, turns the progress flag on and the cache flag off.
 * getObservable sends them to BaseService.purchaseCommit.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//提交采购
public class CommitPurchaseRequest extends RequestBaseApi {

    private String payAmount;//实付金额
    private String orderNoList;//采购单号
    private String transferAccount;//转账账户
    private String transferUser;//转账对象
    private String transferVoucher;//转账凭证

    public CommitPurchaseRequest(String payAmount, String orderNoList, String transferAccount, String transferUser, String transferVoucher,
                                 HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        setCache(false);
        this.payAmount = payAmount;
        this.orderNoList = orderNoList;
        this.transferAccount = transferAccount;
        this.transferUser = transferUser;
        this.transferVoucher = transferVoucher;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // curMerchantId appears twice: once among the session values and once more right after
        // orderNoList. payAmount is sent as given and not checked against the orders here.
        return retrofit.create(BaseService.class)
                .purchaseCommit(curMerchantId, curUserId, userToken, curImei, payAmount, orderNoList, curMerchantId,
                        transferAccount, transferUser, transferVoucher);
    }

}
