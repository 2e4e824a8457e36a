/*
 * Result of handling a scanned code: a success flag, text to show, and the order, weigh mode and
 * weigh type it refers to, with every code kept as a string.
 */
package com.prilaren.recycle.bean;

public class QrcodeMessage {
    /**
     * getIsSuccess and setIsSuccess give a bean property named isSuccess, matching the field; a
     * boolean isSuccess() getter would instead be read as the property success.
     */
    private boolean isSuccess;
    private String showMessage;
    private String wType;//0:毛重  1：皮重  2：付拍照  3：视屏排程  4：生物称重  5：包装识别
    private String orderNo;
    private String weighMode;//0:网络地磅 1:阿里云地磅 2:手机称重 3:MD地磅 4:智能地磅 5:封装磅站 6:智能包装（不向大系统推送） 7手机扫码  8 升鲜宝地磅 9 车来了地磅

    private String isSameDemandSupplier;// 是否是同一需求供应商   T:同    F：不同

    public String getIsSameDemandSupplier() {
        return isSameDemandSupplier;
    }

    public void setIsSameDemandSupplier(String isSameDemandSupplier) {
        this.isSameDemandSupplier = isSameDemandSupplier;
    }

    public String getWeighMode() {
        return weighMode;
    }

    public void setWeighMode(String weighMode) {
        this.weighMode = weighMode;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getShowMessage() {
        return showMessage;
    }

    public void setShowMessage(String showMessage) {
        this.showMessage = showMessage;
    }

    /**
     * The lowercase w keeps the bean property name wType, matching the field.
     */
    public String getwType() {
        return wType;
    }

    public void setwType(String wType) {
        this.wType = wType;
    }

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }
}
