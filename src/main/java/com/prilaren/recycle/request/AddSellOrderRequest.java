/*
 * Creates a sales order by passing the merchant, goods, weights, remark, file and the two index
 * values to BaseService.addSellOrder, after the inherited session values. The constructor stores
 * the nine values and turns on the progress flag.
 */
package com.prilaren.recycle.request;

import android.content.Context;

import com.prilaren.recycle.net.BaseService;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.net.RequestBaseApi;

import retrofit2.Retrofit;

import rx.Observable;

//新建销售订单
public class AddSellOrderRequest extends RequestBaseApi {

    private String merchant;
    private String goods;
    /**
     * rough, tare and weight are separate Strings. weight comes from the caller and is not
     * computed from the other two.
     */
    private String rough;
    private String tare;
    private String weight;
    private String remark;
    private String file;
    private String mseq;
    private String pseq;

    public AddSellOrderRequest(String merchant, String goods, String rough, String tare, String weight,
                               String remark, String file, String mseq, String pseq, HttpOnNextListener listener, Context context) {
        super(listener, context);
        setShowProgress(true);
        this.merchant = merchant;
        this.goods = goods;
        this.rough = rough;
        this.tare = tare;
        this.weight = weight;
        this.remark = remark;
        this.file = file;
        this.mseq = mseq;
        this.pseq = pseq;
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The arguments follow constructor order and bind by position to addSellOrder.
        return retrofit.create(BaseService.class)
                .addSellOrder(curMerchantId, curUserId, userToken, curImei, merchant, goods, rough, tare, weight,
                        remark, file, mseq, pseq);
    }

}
