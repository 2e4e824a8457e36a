/*
 * Pairs an order number with a PurchaseOrder object through plain getters and setters; nothing
 * here checks that the two agree.
 */
package com.prilaren.recycle.bean;

/**
 * Result of binding a weighing to an equipment.
 */
public class BindResultBean {
    private String orderNo;
    private PurchaseOrder orderEntity;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public PurchaseOrder getOrderEntity() {
        return orderEntity;
    }

    public void setOrderEntity(PurchaseOrder orderEntity) {
        this.orderEntity = orderEntity;
    }
}
