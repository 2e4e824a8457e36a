/*
 * Represents one purchase order, with its weights, amounts, people, photos and item lines, as a
 * serializable holder of plain fields and accessors with no logic. Every number other than id is a
 * string, so callers parse it and must allow for null or empty text. No field is derived from
 * another: totals, net weight, adjusted amounts and category flags keep whatever was last set, so
 * code that changes one value must update the related ones itself.
 */
package com.prilaren.recycle.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java serialization writes the nested lists with the order, so their element types must be
 * serializable for it to succeed.
 */
public class PurchaseOrder implements Serializable {
    /**
     * Primitive long, so an order that was never given an id reads as 0 rather than null; code
     * that tells new orders from saved ones must test for 0.
     */
    private long id;
    private String orderNo;
    private String orderStatus;
    private String demandName;
    private String demandId;
    /**
     * Holds the single cargo name; allCargoName is a separate field and is never built here from
     * the cargoJsons entries.
     */
    private String cargoName;
    //卖货截图
    private String salesImgId;
    /**
     * averageAmount, average and unitPrice are three independent strings; setting one never
     * changes the others.
     */
    private String averageAmount;
    private String amount;//  Pi

    /**
     * Because the code is a string, a multi-category check is written as "1".equals(categoryType),
     * which also yields false instead of throwing when the field is null.
     */
    private String categoryType;//货物品类  0：单品类货物  1：多品类货物
    /**
     * The getter returns this list itself, so adding or removing lines through it edits the order
     * directly without any total being refreshed.
     */
    private List<PurchaseOrderItem> cargoJsons;//多品类具体单个货物
    private String isDemandScan;//是否需求上扫 0：默认 1：在需求上扫   电子称业务使用
    /**
     * changeAmountModel and changeAmount are set independently; storing an amount does not switch
     * the model flag, so callers set both.
     */
    private String changeAmountModel;//是否独立金额统计
    private String changeAmount;//独立金额

    private String orderAmountSet;   //是否余额支付 0：余额支付  1：非余额支付

    /**
     * Accessors sit among the field declarations; Java allows members in any order, so this
     * placement does not change behaviour.
     */
    public String getOrderAmountSet() {
        return orderAmountSet;
    }

    public void setOrderAmountSet(String orderAmountSet) {
        this.orderAmountSet = orderAmountSet;
    }

    /**
     * These totals are stored values, not sums over cargoJsons; after editing item lines a caller
     * must compute and set them again.
     */
    private String totalAmount; //总金额
    private String allCargoName;//总货物名称
    private String totalTareWeight;//总皮毛重
    private String totalGrossWeight;//总总毛重
    /**
     * Not computed from the totals above: with a gross total of 1000 and a tare total of 200, the
     * caller must set 800 here itself.
     */
    private String totalNetWeight;//总净重


    private String supplierId;//供应商编号
    private String supplierName;//供应商名称
    /**
     * Per-order weights are stored independently of the totals, and nothing here keeps netWeight
     * equal to grossWeight minus tareWeight.
     */
    private String grossWeight;
    private String tareWeight;
    private String netWeight;
    private String weighingFee; //称费
    /**
     * Held as text next to weighingFee; this class applies neither of them to netWeight or to any
     * amount.
     */
    private String weightDeduction; //数量扣除
    private String unitPrice;// Pi
    /**
     * originalAmount, payableAmount and receivableAmount are separate strings, so adjusting the
     * payable amount leaves the original one unchanged.
     */
    private String originalAmount; //原始金额 Pi
    private String payableAmount;//调整后应付款 Pi
    private String receivableAmount;//调整后应收款 Pi
    private String weight;//毛重、皮重、净重 PO-Item  销售 PO-IM
    /**
     * Mode codes are strings such as "2", so they are compared with equals; a numeric comparison
     * would need parsing first.
     */
    private String weighMode;//称重方式 0:网络地磅 1:阿里云地磅 2:手机称重 3:MD地磅 4:智能地磅 5:封装磅站 6:智能包装（不向大系统推送）
    /**
     * discount and extTax are stored as text and are not applied to any amount by this class.
     */
    private String discount; //折扣点
    private String extTax;//其他税费率
    private String average; //单价（参考价格）
    private String remark; //备注
    /**
     * Kept as the text it was set with; no date parsing or format check happens here.
     */
    private String createDate;
    /**
     * Compare with "1".equals(createType) so that an unset, null value simply fails the check
     * instead of throwing.
     */
    private String createType;//单据类型   默认0：正常   1：调拨单
    private String createBy; //采购人员id
    private String createByName; //采购人员姓名
    private String submitMerchant; //submitMerchant: 提交单据商家id
    /**
     * Compare with "T".equals(isAffinity) so that a null value counts as not matching instead of
     * raising a NullPointerException.
     */
    private String isAffinity; //提交单据商家id 是否是亲和力  是="T" 否="F"
    private String transactionRelationship; //交易合同名称 无1——有1 的逻辑判断
    /**
     * A plain flag string; changing unitPrice does not set it, so callers that change a price must
     * update it themselves.
     */
    private String isModifyPrice; //单价是否发生改变
    private String equipmentCode;
    private String driver;
    private String wxImg;
    private String appImg;
    private String carNumber;
    /**
     * grossWeightImg and tareWeightImg are independent of the matching ImgFileId fields, so
     * setting a file id leaves the image value as it was.
     */
    private String grossWeightImg;
    private String tareWeightImg;
    private String grossWeightImgFileId;//拍照历史记录上传图片成功后返回的图片id
    private String tareWeightImgFileId;//拍照历史记录上传图片成功后返回的图片id

    /**
     * Not linked to categoryType; the two can disagree unless callers set them together.
     */
    private String isSingleCategory;//是否是单品类

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getAllCargoName() {
        return allCargoName;
    }

    public void setAllCargoName(String allCargoName) {
        this.allCargoName = allCargoName;
    }

    public String getTotalGrossWeight() {
        return totalGrossWeight;
    }

    public void setTotalGrossWeight(String totalGrossWeight) {
        this.totalGrossWeight = totalGrossWeight;
    }

    public String getTotalTareWeight() {
        return totalTareWeight;
    }

    public void setTotalTareWeight(String totalTareWeight) {
        this.totalTareWeight = totalTareWeight;
    }

    public String getTotalNetWeight() {
        return totalNetWeight;
    }

    public void setTotalNetWeight(String totalNetWeight) {
        this.totalNetWeight = totalNetWeight;
    }

    public String getAverageAmount() {
        return averageAmount;
    }

    public void setAverageAmount(String averageAmount) {
        this.averageAmount = averageAmount;
    }

    public String getCreateType() {
        return createType;
    }

    public void setCreateType(String createType) {
        this.createType = createType;
    }

    public List<PurchaseOrderItem> getCargoJsons() {
        return cargoJsons;
    }

    public void setCargoJsons(List<PurchaseOrderItem> cargoJsons) {
        this.cargoJsons = cargoJsons;
    }

    public String getIsDemandScan() {
        return isDemandScan;
    }

    public void setIsDemandScan(String isDemandScan) {
        this.isDemandScan = isDemandScan;
    }

    public String getChangeAmountModel() {
        return changeAmountModel;
    }

    public void setChangeAmountModel(String changeAmountModel) {
        this.changeAmountModel = changeAmountModel;
    }

    public String getChangeAmount() {
        return changeAmount;
    }

    public void setChangeAmount(String changeAmount) {
        this.changeAmount = changeAmount;
    }

    public String getAppImg() {
        return appImg;
    }

    public void setAppImg(String appImg) {
        this.appImg = appImg;
    }

    public String getWxImg() {
        return wxImg;
    }

    public void setWxImg(String wxImg) {
        this.wxImg = wxImg;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(String originalAmount) {
        this.originalAmount = originalAmount;
    }

    public String getIsModifyPrice() {
        return isModifyPrice;
    }

    public void setIsModifyPrice(String isModifyPrice) {
        this.isModifyPrice = isModifyPrice;
    }

    public String getDriver() {
        return driver;
    }

    public void setDriver(String driver) {
        this.driver = driver;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getAverage() {
        return average;
    }

    public void setAverage(String average) {
        this.average = average;
    }

    public String getTransactionRelationship() {
        return transactionRelationship;
    }

    public void setTransactionRelationship(String transactionRelationship) {
        this.transactionRelationship = transactionRelationship;
    }

    public String getIsAffinity() {
        return isAffinity;
    }

    public void setIsAffinity(String isAffinity) {
        this.isAffinity = isAffinity;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getGrossWeightImg() {
        return grossWeightImg;
    }

    public void setGrossWeightImg(String grossWeightImg) {
        this.grossWeightImg = grossWeightImg;
    }

    public String getTareWeightImg() {
        return tareWeightImg;
    }

    public void setTareWeightImg(String tareWeightImg) {
        this.tareWeightImg = tareWeightImg;
    }

    public String getCreateByName() {
        return createByName;
    }

    public void setCreateByName(String createByName) {
        this.createByName = createByName;
    }

    public String getEquipmentCode() {
        return equipmentCode;
    }

    public void setEquipmentCode(String equipmentCode) {
        this.equipmentCode = equipmentCode;
    }

    public String getCreateBy() {
        return createBy;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public String getUpdateBy() {
        return updateBy;
    }

    public void setUpdateBy(String updateBy) {
        this.updateBy = updateBy;
    }

    /**
     * Declared below its accessors, which compile the same either way.
     */
    private String updateBy;

    public String getSubmitMerchant() {
        return submitMerchant;
    }

    public void setSubmitMerchant(String submitMerchant) {
        this.submitMerchant = submitMerchant;
    }

    public String getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(String payableAmount) {
        this.payableAmount = payableAmount;
    }

    public String getReceivableAmount() {
        return receivableAmount;
    }

    public void setReceivableAmount(String receivableAmount) {
        this.receivableAmount = receivableAmount;
    }

    public ArrayList<PurchaseOrderExt> getOrderDetailList() {
        return orderDetailList;
    }

    /**
     * Takes an ArrayList rather than any List and stores the caller's list itself, so later
     * changes the caller makes to it show up in the order.
     */
    public void setOrderDetailList(ArrayList<PurchaseOrderExt> orderDetailList) {
        this.orderDetailList = orderDetailList;
    }

    private ArrayList<PurchaseOrderExt> orderDetailList;
    public String getExtTax() {
        return extTax;
    }

    public void setExtTax(String extTax) {
        this.extTax = extTax;
    }

    public String getDemandName() {
        return demandName;
    }

    public void setDemandName(String demandName) {
        this.demandName = demandName;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public List<OrderBusiness> getBusinessLogList() {
        return businessLogList;
    }

    public void setBusinessLogList(List<OrderBusiness> businessLogList) {
        this.businessLogList = businessLogList;
    }

    /**
     * Like every reference field here it stays null until set, so callers check for null before
     * iterating.
     */
    private List<OrderBusiness> businessLogList;//新增订单后端不传

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSupplierId() {
        return supplierId;
    }

    public void setSupplierId(String supplierId) {
        this.supplierId = supplierId;
    }

    public String getSupplierName() {
        return supplierName;
    }

    public void setSupplierName(String supplierName) {
        this.supplierName = supplierName;
    }

    public String getCargoName() {
        return cargoName;
    }

    public void setCargoName(String cargoName) {
        this.cargoName = cargoName;
    }

    public String getWeighingFee() {
        return weighingFee;
    }

    public void setWeighingFee(String weighingFee) {
        this.weighingFee = weighingFee;
    }

    public String getGrossWeight() {
        return grossWeight;
    }

    public void setGrossWeight(String grossWeight) {
        this.grossWeight = grossWeight;
    }

    public String getWeightDeduction() {
        return weightDeduction;
    }

    public void setWeightDeduction(String weightDeduction) {
        this.weightDeduction = weightDeduction;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getNetWeight() {
        return netWeight;
    }

    public void setNetWeight(String netWeight) {
        this.netWeight = netWeight;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getTareWeight() {
        return tareWeight;
    }

    public void setTareWeight(String tareWeight) {
        this.tareWeight = tareWeight;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSalesImgId() {
        return salesImgId;
    }

    public void setSalesImgId(String salesImgId) {
        this.salesImgId = salesImgId;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getWeighMode() {
        return weighMode;
    }

    public void setWeighMode(String weighMode) {
        this.weighMode = weighMode;
    }

    public String getGrossWeightImgFileId() {
        return grossWeightImgFileId;
    }

    public void setGrossWeightImgFileId(String grossWeightImgFileId) {
        this.grossWeightImgFileId = grossWeightImgFileId;
    }

    public String getTareWeightImgFileId() {
        return tareWeightImgFileId;
    }

    public void setTareWeightImgFileId(String tareWeightImgFileId) {
        this.tareWeightImgFileId = tareWeightImgFileId;
    }

    public String getIsSingleCategory() {
        return isSingleCategory;
    }

    public void setIsSingleCategory(String isSingleCategory) {
        this.isSingleCategory = isSingleCategory;
    }
}
