/*
 * Commits an offline-paid purchase through BaseService.purchaseOfflineCommit. The caller supplies
 * the amount, an order-number list and the transfer account, user and voucher, all kept as plain
 * strings with no parsing. Progress is shown and caching is off.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

public class OfflineCommitPurchaseRequest extends RequestBaseApi {
    private String payAmount;
    private String orderNoList;
    private String transferAccount;
    private String transferUser;
    private String transferVoucher;

    public OfflineCommitPurchaseRequest(String payAmount,String orderNoList,String transferAccount,String transferUser,String transferVoucher,HttpOnNextListener onNextListener, Context context) {
        super(onNextListener, context);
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
        // The order is the four session values, then payAmount and orderNoList, then curMerchantId
        // a second time, then the three transfer fields. The merchant id therefore fills two slots
        // in one call.
        return retrofit.create(BaseService.class).purchaseOfflineCommit(curMerchantId,curUserId,userToken,curImei,payAmount,orderNoList,curMerchantId,transferAccount,transferUser,transferVoucher);
    }
}
