/*
 * Declares the backend HTTP API of the recycling app as a Retrofit service: each method pairs an
 * endpoint path and verb with its arguments, and returns an RxJava Observable of BaseResultEntity
 * that wraps the typed payload. No state is held here. Callers get an implementation built by
 * Retrofit and subscribe to the Observable it returns. Most arguments travel as query-string
 * parameters, even for POST, PUT and DELETE. Only the multipart upload methods and the tax-rate
 * query send a request body. Nearly every call after sign-in repeats the same session quartet of
 * curMerchantId, curUserId, userToken and curImei.
 */
package com.prilaren.recycle.net;

import com.prilaren.recycle.bean.BindQrcode;
import com.prilaren.recycle.bean.BindResultBean;
import com.prilaren.recycle.bean.BusinessAuthBean;
import com.prilaren.recycle.bean.EmployeeBean;
import com.prilaren.recycle.bean.EmployeePage;
import com.prilaren.recycle.bean.EmployeeVerifyBean;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentModel;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.EquipmentQrCode;
import com.prilaren.recycle.bean.EquipmentWeight;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.InvoiceBean;
import com.prilaren.recycle.bean.InvoicePage;
import com.prilaren.recycle.bean.MerchantPage;
import com.prilaren.recycle.bean.MerchantPhone;
import com.prilaren.recycle.bean.MessageCountBean;
import com.prilaren.recycle.bean.MessagePage;
import com.prilaren.recycle.bean.PayOrder;
import com.prilaren.recycle.bean.PayOrderPage;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderPage;
import com.prilaren.recycle.bean.RateBean;
import com.prilaren.recycle.bean.ReportBean;
import com.prilaren.recycle.bean.ReportPage;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.bean.SupplierRankList;
import com.prilaren.recycle.bean.TallyNameBean;
import com.prilaren.recycle.bean.TallyResult;
import com.prilaren.recycle.bean.UpdateVersion;
import com.prilaren.recycle.bean.UploadResulte;
import com.prilaren.recycle.bean.UserInfo;
import com.prilaren.recycle.bean.VerifyCode;
import com.prilaren.recycle.bean.WalletOrder;
import com.prilaren.recycle.bean.WalletOrderPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

import rx.Observable;

public interface BaseService {

    /**
     * 登陆
     */
    @POST("/prilaren/recycle/app/user/login")
    Observable<BaseResultEntity<UserInfo>> login(@Query("account") String account,
                                                 @Query("password") String password,
                                                 @Query("curImei") String curImei);

    /**
     * 注册
     */
    @POST("/prilaren/recycle/app/user/userRegister")
    Observable<BaseResultEntity<BaseResultEntity>> register(@Query("phone") String account,
                                                            @Query("verifyCode") String verifyCode,
                                                            @Query("password") String password,
                                                            @Query("scene") String scene,
                                                            @Query("userName") String userName);

    /**
     * 请求公钥
     */
    @GET("/prilaren/recycle/app/user/getPK")
    Observable<BaseResultEntity<String>> getPublicKey(@Query("curImei") String curImei);

    /**
     * 请求验证码
     */
    @POST("/prilaren/recycle/sms/sendVerifyCode")
    Observable<BaseResultEntity<VerifyCode>> getCode(@Query("phone") String phone,
                                                     @Query("scene") String scene);

    /**
     * 验证当前验证码是否有效
     */
    @POST("/prilaren/recycle/sms/checkVerifyCode")
    Observable<BaseResultEntity<BaseResultEntity>> checkCode(@Query("phone") String phone,
                                                     @Query("smsCode") String verifyCode,
                                                     @Query("scene") String scene);

    /**
     * 修改密码
     */
    @POST("/prilaren/recycle/app/user/modifyPwd")
    Observable<BaseResultEntity<BaseResultEntity>> modifyPassword(@Query("phone") String phone,
                                                                  @Query("verifyCode") String verifyCode,
                                                                  @Query("password") String password,
                                                                  @Query("scene") String scene);

    /**
     * 获取个人中心用户信息
     */
    @GET("/prilaren/recycle/app/user/getPersonalCenterInfo")
    Observable<BaseResultEntity<UserInfo>> getUserInfo(@Query("curMerchantId") String curMerchantId,
                                                     @Query("curUserId") String curUserId,
                                                     @Query("userToken") String userToken,
                                                     @Query("curImei") String curImei);

    /**
     * 反馈网站管理员
     */
    @POST("/prilaren/recycle/app/user/feedback")
    Observable<BaseResultEntity<BaseResultEntity>> feedback(@Query("curMerchantId") String curMerchantId,
                                                     @Query("curUserId") String curUserId,
                                                     @Query("userToken") String userToken,
                                                     @Query("curImei") String curImei,
                                                     @Query("content") String content);

    /**
     * 采购订单列表查询
     */
    @GET("/prilaren/recycle/app/purchase/list")
    Observable<BaseResultEntity<PurchaseOrderPage>> queryPurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId,
                                                                       @Query("userToken") String userToken,
                                                                       @Query("curImei") String curImei,
                                                                       @Query("orderStatus") String orderStatus,
                                                                       @Query("current") int current,
                                                                       @Query("pageSize") int pageSize,
                                                                       @Query("searchParam") String searchParam,
                                                                       @Query("startDate") String startDate,
                                                                       @Query("endDate") String endDate,
                                                                       @Query("orderStatusJson") String orderStatusJson,
                                                                       @Query("generateTypeJson") String generateTypeJson);
    /***
     * xcx 微信Id查询设备信息绑定小程序
     */
    @GET("/prilaren/recycle/app/equipment/queryEquimentInfoByXCXCode")
    Observable<BaseResultEntity<EquipmentBean>> getWXcodeInfo(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId , @Query("userToken")
                                                              String userToken, @Query("curImei") String curImei,
                                                              @Query("code") String code);


    /**
     * 新增采购订单
     */
    @POST("/prilaren/recycle/app/purchase/add")
    Observable<BaseResultEntity<PurchaseOrder>>  purchase(@Query("curMerchantId") String curMerchantId,
                                                @Query("curUserId") String curUserId, @Query("userToken")
                                                String userToken, @Query("curImei") String curImei,
                                                @Query("supplierId") String supplierId,
                                                @Query("cargoName") String garbageCodes,
                                                @Query("grossWeight") String weight,
                                                @Query("tareWeight") String tare,
                                                @Query("weighingFee") String weighingFee,
                                                @Query("netWeight") String netWeight,
                                                @Query("discount") String discount,
                                                @Query("weightDeduction") String weightDeduction,
                                                @Query("unitPrice") String cargoPrice,
                                                @Query("remark") String remark,
                                                @Query("supplierName") String supplierName,
                                                @Query("amount") String amount,
                                                @Query("categoryType") String categoryType,
                                                @Query("mseq") String mseq,
                                                @Query("pseq") String pseq,
                                                @Query("equipmentCode") String equipmentCode,
                                                @Query("carNumber") String carNumber,
                                                @Query("cargoJsons") String cargoJsons,
                                                @Query("isModifyPrice") String isModifyPrice,
                                                @Query("originalAmount") String originalAmount,
                                                @Query("changeAmountModel") String changeAmountModel,
                                                @Query("changeAmountYuan") String changeAmountYuan,
                                                @Query("isSingleCategory") String isSingleCategory,
                                                @Query("orderAmountSet") String orderAmountSet);

    /**
     * 采购订单  对应货物查询
     */
    @GET("/prilaren/recycle/app/category/list")
    Observable<BaseResultEntity<Map<String,List<GoodsBean>>>> queryGoodsList(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                              String userToken, @Query("curImei") String curImei,
                                                              @Query("merchantId") String merchantId);
    /**
     * 采购订单详情查询
     */
    @GET("/prilaren/recycle/app/order/orderDetails")
    Observable<BaseResultEntity<PurchaseOrder>> queryPurchaseDetail(@Query("curMerchantId") String curMerchantId,
                                                        @Query("curUserId") String curUserId, @Query("userToken")
                                                                    String userToken, @Query("curImei") String curImei,
                                                                    @Query("orderNo") String orderNo);

    /**
     * 采购订单修改
     */
    @PUT("/prilaren/recycle/app/purchase/edit")
    Observable<BaseResultEntity<BaseResultEntity>> purchaseEdit(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId, @Query("userToken")
                                                                 String userToken, @Query("curImei") String curImei,
                                                                 @Query("supplierId") String supplierId,
                                                                 @Query("cargoName") String garbageCodes,
                                                                 @Query("grossWeight") String weight,
                                                                 @Query("tareWeight") String tare,
                                                                 @Query("weighingFee") String weighingFee,
                                                                 @Query("netWeight") String netWeight,
                                                                 @Query("discount") String discount,
                                                                 @Query("weightDeduction") String weightDeduction,
                                                                 @Query("unitPrice") String cargoPrice,
                                                                 @Query("remark") String remark,
                                                                 @Query("supplierName") String supplierName,
                                                                 @Query("amount") String amount,
                                                                 @Query("orderNo") String orderNo,
                                                                 @Query("id")String id,
                                                                 @Query("carNumber")String carNumber,
                                                                 @Query("driver")String driver);
    /**
     * 采购订单作废
     */
    @DELETE("/prilaren/recycle/app/purchase/delete")
    Observable<BaseResultEntity<BaseResultEntity>> deletePurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                            @Query("curUserId") String curUserId, @Query("userToken")
                                                                    String userToken, @Query("curImei") String curImei,
                                                                    @Query("orderNo") String orderNo);
    /**
     * 采购订单撤回
     */
    @PUT("/prilaren/recycle/app/purchase/withdrawOrder")
    Observable<BaseResultEntity<BaseResultEntity>> recallPurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId, @Query("userToken")
                                                                               String userToken, @Query("curImei") String curImei,
                                                                       @Query("orderNo") String orderNo,
                                                                       @Query("reasons") String reasons);
    /**
     * 采购订单打印
     */
    @GET("/prilaren/recycle/app/purchase/printOrder")
    Observable<BaseResultEntity<BaseResultEntity>> printOrder(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                                      String userToken, @Query("curImei") String curImei,
                                                              @Query("orderNo") String orderNo,
                                                              @Query("equNo") String equNo);
    /**
     * 采购订单退回
     */
    @PUT("/prilaren/recycle/app/purchase/repulseOrder")
    Observable<BaseResultEntity<BaseResultEntity>> returnPurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                                      String userToken, @Query("curImei") String curImei,
                                                              @Query("orderNo") String orderNo,
                                                              @Query("reasons") String reasons);
    /**
     * 采购订单确认
     */
    @PUT("/prilaren/recycle/app/purchase/affirm")
    Observable<BaseResultEntity<BaseResultEntity>> confirmPurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId, @Query("userToken")
                                                                     String userToken, @Query("curImei") String curImei,
                                                             @Query("orderNo") String orderNo);


    /**
     * 今日统计查询
     */
    @GET("/prilaren/recycle/app/report/getInfo")
    Observable<BaseResultEntity<ReportBean>> queryTodayReport(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                                      String userToken, @Query("curImei") String curImei);

    /**
     * 销售统计查询
     */
    @GET("/prilaren/recycle/app/report/salesList")
    Observable<BaseResultEntity<ReportPage>> querySellReport(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId, @Query("userToken")
                                                             String userToken, @Query("curImei") String curImei,
                                                             @Query("startDate") String startDate,
                                                             @Query("endDate") String endDate,
                                                             @Query("current") int current,
                                                             @Query("pageSize") int pageSize);
    /**
     * 采购订单统计查询
     */
    @GET("/prilaren/recycle/app/report/purchaseList")
    Observable<BaseResultEntity<ReportPage>> queryPurchaseReport(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId, @Query("userToken")
                                                                         String userToken, @Query("curImei") String curImei,
                                                                 @Query("startDate") String startDate,
                                                                 @Query("endDate") String endDate,
                                                                 @Query("current") int current,
                                                                 @Query("pageSize") int pageSize);

    /**
     * 个人信息查询
     */
    @GET("/prilaren/recycle/app/authentication/queryRealName")
    Observable<BaseResultEntity<UserInfo>> queryPersonAuth(@Query("curMerchantId") String curMerchantId,
                                                           @Query("curUserId") String curUserId, @Query("userToken")
                                                                   String userToken, @Query("curImei") String curImei);
    /**
     * 个人信息认证
     */
    @POST("/prilaren/recycle/app/authentication/realName")
    Observable<BaseResultEntity<BaseResultEntity>> personAuth(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                                      String userToken, @Query("curImei") String curImei,
                                                              @Query("userName") String userName,
                                                              @Query("phone") String phone,
                                                              @Query("identityNo") String identityNo,
                                                              @Query("bankCardNo") String bankCardNo,
                                                              @Query("bankOfDeposit") String bankOfDeposit,
                                                              @Query("identityCardFront") String idCardFront,
                                                              @Query("identityCardReverse") String idCardReverse,
                                                              @Query("smsCode") String verifyCode,
                                                              @Query("scene") String scene);
    /**
     * 企业认证信息查询
     */
    @GET("/prilaren/recycle/app/authentication/getIndustryCertificationDetail")
    Observable<BaseResultEntity<BusinessAuthBean>> queryBussinessAuth(@Query("curMerchantId") String curMerchantId,
                                                           @Query("curUserId") String curUserId, @Query("userToken")
                                                                   String userToken, @Query("curImei") String curImei);

    /**
     * 企业认证信息
     */
    @POST("/prilaren/recycle/app/authentication/industryCertification")
    Observable<BaseResultEntity<BaseResultEntity>> businessAuth(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId, @Query("userToken")
                                                                        String userToken, @Query("curImei") String curImei,
                                                                @Query("merchantType") String merchantType,
                                                                @Query("merchantName") String merchantName,
                                                                @Query("contact") String contact,
                                                                @Query("contactNumber") String contactNum,
                                                                @Query("businessLicense") String businessLicense,
                                                                @Query("recycleCategory") String recycleCategory,
                                                                @Query("shopPhoto") String shopPhoto,
                                                                @Query("businessScope") String businessScope,
                                                                @Query("province") String province,
                                                                @Query("city") String city,
                                                                @Query("district") String district,
                                                                @Query("address") String address,
                                                                @Query("lat") double lat,
                                                                @Query("lng") double lng);

    /**
     * 修改手机号
     */
    @POST("/prilaren/recycle/app/user/modifyPhone")
    Observable<BaseResultEntity<BaseResultEntity>> modifyPhone(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId, @Query("userToken")
                                                                      String userToken, @Query("curImei") String curImei,
                                                              @Query("newPhone") String newPhone);



    /**
     * 解绑秤
     */
    @GET("/prilaren/recycle/app/bluetoothScale/unbind")
    Observable<BaseResultEntity<BaseResultEntity>> unBindEquipment(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId, @Query("userToken") String userToken
            , @Query("curImei") String curImei, @Query("imei") String imei);
    /**
     * 提交请求耗时
     */
    @PUT("/prilaren/recycle/system/submitRequestDuration")
    Observable<BaseResultEntity<BaseResultEntity>> submitRequestDuration(@Query("requestNo") String requestNo,
                                                                   @Query("durationFull") long durationFull);

    /**
     * 绑定子账户
     */
    @POST("/prilaren/recycle/app/employee/add")
    Observable<BaseResultEntity<BaseResultEntity>> addEmployee(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId, @Query("userToken") String userToken
            , @Query("curImei") String curImei, @Query("userName") String userName,
                                                               @Query("phone") String phone,
                                                               @Query("identityNo") String identityno,
                                                               @Query("responsibilities") String responsibilities,
                                                               @Query("gender") String gender,
                                                               @Query("address") String address,
                                                               @Query("email") String email,
                                                               @Query("desc") String desc,
                                                               @Query("userId4Exist") String userId4Exist);
    /**
     * 修改子账户
     */
    @PUT("/prilaren/recycle/app/employee/edit")
    Observable<BaseResultEntity<BaseResultEntity>> editEmployee(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId, @Query("userToken") String userToken
            , @Query("curImei") String curImei, @Query("userId") String userId,
                                                                @Query("userName") String userName,
                                                                @Query("phone") String phone,
                                                                @Query("identityNo") String identityno,
                                                                @Query("responsibilities") String responsibilities,
                                                                @Query("gender") String gender,
                                                                @Query("address") String address,
                                                                @Query("email") String email,
                                                                @Query("desc") String desc);
    /**
     * 员工列表
     */
    @GET("/prilaren/recycle/app/employee/list")
    Observable<BaseResultEntity<EmployeePage>> getEmployeeList(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken")String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("current") int current,
                                                               @Query("pageSize") int pageSize);

    /**
     * 员工离职
     */
    @PUT("/prilaren/recycle/app/employee/leaveOffice")
    Observable<BaseResultEntity<BaseResultEntity>> leaveEmployee(@Query("curMerchantId") String curMerchantId,
                                                                  @Query("curUserId") String curUserId, @Query("userToken") String userToken
            , @Query("curImei") String curImei, @Query("userId") String userId,
                                                                  @Query("leaveDate") String leaveDate,
                                                                 @Query("leaveDesc") String desc);
    /**
     * 重置员工密码
     */
    @PUT("/prilaren/recycle/app/employee/restPwd")
    Observable<BaseResultEntity<BaseResultEntity>> resetEmployeePassword(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId, @Query("userToken") String userToken
            , @Query("curImei") String curImei, @Query("userId") String userId);
    /**
     * 设置员工状态
     */
    @PUT("/prilaren/recycle/app/employee/changeEmployeeState")
    Observable<BaseResultEntity<BaseResultEntity>> changeEmployeeState(@Query("curMerchantId") String curMerchantId,
                                                                      @Query("curUserId") String curUserId,
                                                                      @Query("userToken") String userToken,
                                                                      @Query("curImei") String curImei,
                                                                      @Query("userId") String userId,
                                                                       @Query("state") String state);

    /**
     * 添加员工前检查手机号
     */
    @GET("/prilaren/recycle/app/employee/checkOfBeforeAdd")
    Observable<BaseResultEntity<EmployeeBean>> checkPhone(@Query("curMerchantId") String curMerchantId,
                                                          @Query("curUserId") String curUserId,
                                                          @Query("userToken") String userToken,
                                                          @Query("curImei") String curImei,
                                                          @Query("phone") String phone);

    /**
     * 添加供应商
     */
    @POST("/prilaren/recycle/app/contacts/add")
    Observable<BaseResultEntity<String>> addMySupplier(@Query("curMerchantId") String curMerchantId,
                                                       @Query("curUserId") String curUserId,
                                                       @Query("userToken") String userToken,
                                                       @Query("curImei") String curImei,
                                                       @Query("id") String id,
                                                       @Query("type") int type);
    /**
     * 批量添加供应商
     */
    @POST("/prilaren/recycle/app/contacts/addBatch")
    Observable<BaseResultEntity<String>> addMySupplierList(@Query("curMerchantId") String curMerchantId,
                                                       @Query("curUserId") String curUserId,
                                                       @Query("userToken") String userToken,
                                                       @Query("curImei") String curImei,
                                                       @Query("addIdList") String addIdList,
                                                       @Query("type") int type);

    /**
     * 供应商搜索--自定义输入搜索
     */
    @GET("/prilaren/recycle/app/contacts/searchAll")
    Observable<BaseResultEntity<SupplierPage>> getAllSupplierList(@Query("curMerchantId") String curMerchantId,
                                                           @Query("curUserId") String curUserId,
                                                           @Query("userToken") String userToken,
                                                           @Query("curImei") String curImei,
                                                                  @Query("searchContent") String phone,
                                                           @Query("current") int current,
                                                           @Query("pageSize") int pageSize);
    /**
     * 供应商搜索--手机联系人中搜索
     */
    @Multipart
    @POST("/prilaren/recycle/app/contacts/searchByPhoneList")
    Observable<BaseResultEntity<List<MerchantPhone>>> getPhoneSupplierList(@Part MultipartBody.Part curMerchantId,
                                                  @Part MultipartBody.Part curUserId,
                                                  @Part MultipartBody.Part userToken,
                                                  @Part MultipartBody.Part curImei,
                                                         @Part MultipartBody.Part phoneList,
                                                  @Part MultipartBody.Part searchContent);



    /**
     * 删除供应商
     */
    @DELETE("/prilaren/recycle/app/contacts/del")
    Observable<BaseResultEntity<String>> deleteMySupplier(@Query("curMerchantId") String curMerchantId,
                                                          @Query("curUserId") String curUserId,
                                                          @Query("userToken") String userToken,
                                                          @Query("curImei") String curImei,
                                                          @Query("id") String id);

    /**
     * 员工添加申请回复
     */
    @POST("/prilaren/recycle/app/employee/addEmployeeReply")
    Observable<BaseResultEntity<EmployeeVerifyBean>> employeeVerify(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("agree") String agree,
                                                               @Query("userInfoJson") String userInfoJson,
                                                               @Query("messageId") String messageId);
    /**
     * 获取供应商信息
     */
    @GET("/prilaren/recycle/app/contacts/getDetails")
    Observable<BaseResultEntity<Supplier>> getSupplierDetail(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("merchantId") String merchantId);

    /**
     * 获取供应商列表
     */
    @GET("/prilaren/recycle/app/contacts/list")
    Observable<BaseResultEntity<SupplierPage>> getMySupplierList(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId,
                                                                 @Query("userToken") String userToken,
                                                                 @Query("curImei") String curImei,
                                                                 @Query("current") int current,
                                                                 @Query("pageSize") int pageSize,
                                                                 @Query("type") int type,
                                                                 @Query("searchContent") String searchContent);

    /**
     * 发送邀请短信
     */
    @GET("/prilaren/recycle/app/contacts/sendInvitationSms")
    Observable<BaseResultEntity<BaseResultEntity>> sendInvitationSms(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId,
                                                                     @Query("userToken") String userToken,
                                                                     @Query("curImei") String curImei,
                                                                     @Query("phone") String phone,
                                                                     @Query("merchantName") String merchantName);
    /**
     * 供应商列表
     */
    @GET("/prilaren/recycle/app/contacts/supplierList")
    Observable<BaseResultEntity<SupplierPage>> getSupplierList(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("current") int current,
                                                               @Query("pageSize") int pageSize,
                                                               @Query("type") int type,
                                                               @Query("searchContent") String searchContent);

    /**
     * 供应商搜索
     */
    @GET("/prilaren/recycle/app/supplier/list")
    Observable<BaseResultEntity<SupplierPage>> querySupplierList(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId,
                                                                 @Query("userToken") String userToken,
                                                                 @Query("curImei") String curImei,
                                                                 @Query("searchParam") String searchParam,
                                                                 @Query("current") int current,
                                                                 @Query("pageSize") int pageSize);

    /**
     * 添加联系人备注名
     */
    @POST("/prilaren/recycle/app/contacts/addNickName")
    Observable<BaseResultEntity<BaseResultEntity>> addMerchantNick(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("otherId") String otherId,
                                                                   @Query("nickName") String nickName);

    /**
     * 修改联系人备注名
     */
    @PUT("/prilaren/recycle/app/contacts/editNickName")
    Observable<BaseResultEntity<BaseResultEntity>> editMerchantNick(@Query("curMerchantId") String curMerchantId,
                                                                    @Query("curUserId") String curUserId,
                                                                    @Query("userToken") String userToken,
                                                                    @Query("curImei") String curImei,
                                                                    @Query("otherId") String otherId,
                                                                    @Query("nickName") String nickName);

    /**
     * 生成设备编号
     */
    @GET("/prilaren/recycle/app/equipment/createEquNo")
    Observable<BaseResultEntity<EquipmentQrCode>> createEquipmentCode(@Query("curMerchantId") String curMerchantId,
                                                                      @Query("curUserId") String curUserId,
                                                                      @Query("userToken") String userToken,
                                                                      @Query("curImei") String curImei);

    /**
     * 创建秤设备
     */
    @POST("/prilaren/recycle/app/equipment/add")
    Observable<BaseResultEntity<BaseResultEntity>> addEquipment(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("equName") String equName,
                                                                @Query("equModel") String equModel,
                                                                @Query("manufacturer") String manufacturer,
                                                                @Query("equNo") String equNo,
                                                                @Query("remark") String remark,
                                                                @Query("extEquNo") String extEquNo,
                                                                @Query("equType") String equType,
                                                                @Query("channelList") String channelList,
                                                                @Query("channelIdList") String channelIdList,
                                                                @Query("key") String key,
                                                                @Query("printContentCfg") String printContentCfg,
                                                                @Query("printNumbers") String printNumbers,
                                                                @Query("secret") String secret,
                                                                @Query("nightModeList") String nightModeList);

    /**
     * 删除秤设备
     */
    @DELETE("/prilaren/recycle/app/equipment/del")
    Observable<BaseResultEntity<BaseResultEntity>> delEquipment(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("primaryKey") int primaryKey);


    /**
     * 修改秤设备
     */
    @PUT("/prilaren/recycle/app/equipment/edit")
    Observable<BaseResultEntity<BaseResultEntity>> editEquipment(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("equName") String equName,
                                                                @Query("equModel") String equModel,
                                                                @Query("manufacturer") String manufacturer,
                                                                @Query("id") int id,
                                                                @Query("remark") String remark,
                                                                @Query("extEquNo") String extEquNo,
                                                                @Query("equType") String equType,
                                                                @Query("channelList") String channelList,
                                                                @Query("channelIdList") String channelIdList,
                                                                @Query("printContentCfg") String printContentCfg,
                                                                @Query("printNumbers") String printNumbers,
                                                                @Query("secret") String secret,
                                                                @Query("key") String key,
                                                                @Query("equNo") String equNo,
                                                                 @Query("nightModeList") String nightModeList);

    /**
     * 修改设备状态
     */
    @PUT("/prilaren/recycle/app/equipment/changeStatus")
    Observable<BaseResultEntity<BaseResultEntity>> updateEquipment(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("equNo") String equNo,
                                                                   @Query("status") String status);


    /**
     * 秤设备列表
     */
    @GET("/prilaren/recycle/app/equipment/list")
    Observable<BaseResultEntity<EquipmentPage>> queryEquipmentList(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("current") int current,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("equType") String equType);

    /**
     * 设备型号查询
     */
    @GET("/prilaren/recycle/app/equipment/queryModelList")
    Observable<BaseResultEntity<List<EquipmentModel>>> queryEquipmentModel(@Query("curMerchantId") String curMerchantId,
                                                                           @Query("curUserId") String curUserId,
                                                                           @Query("userToken") String userToken,
                                                                           @Query("curImei") String curImei,
                                                                           @Query("equType") String equType);

    /**
     * 视频设备信息查询
     */
    @GET("/prilaren/recycle/app/equipment/queryVideoList")
    Observable<BaseResultEntity<List<EquipmentBean>>> queryVideoList(@Query("curMerchantId") String curMerchantId,
                                                                           @Query("curUserId") String curUserId,
                                                                           @Query("userToken") String userToken,
                                                                           @Query("curImei") String curImei,
                                                                           @Query("curEquNo") String equNo);

    /**
     * 绑定画秤设备绑定订单号
     */
    @POST("/prilaren/recycle/app/bluetoothScale/bind")
    Observable<BaseResultEntity<BindResultBean>> bindEquipment(@Query("curMerchantId") String curMerchantId,
                                                    @Query("curUserId") String curUserId,
                                                    @Query("userToken") String userToken,
                                                    @Query("curImei") String curImei,
                                                               @Query("imei") String imei,
                                                               @Query("weight") String weight,
                                                               @Query("fileId") String fileId,
                                                               @Query("demandId") String demandId,
                                                               @Query("wType") String wType,
                                                               @Query("requestNo") String requestNo,
                                                               @Query("clinetNetworkMode") String clinetNetworkMode,
                                                               @Query("clinetNetworkSignal") String clinetNetworkSignal,
                                                               @Query("orderNo") String orderNo);

    /**
     * 绑定公众号二维码
     */
    @PUT("/prilaren/recycle/app/equipment/bindQrcode")
    Observable<BaseResultEntity<BaseResultEntity>> bindQrcode(@Query("curMerchantId") String curMerchantId,
                                                                    @Query("curUserId") String curUserId,
                                                                    @Query("userToken") String userToken,
                                                                    @Query("curImei") String curImei,
                                                              @Query("qrcode") String qrcode,
                                                              @Query("equNo") String equNo
    );
    /**
     * 取消绑定公众号二维码
     */
    @PUT("/prilaren/recycle/app/equipment/unbindQrcode")
    Observable<BaseResultEntity<BaseResultEntity>> unbindQrcode(@Query("curMerchantId") String curMerchantId,
                                                              @Query("curUserId") String curUserId,
                                                              @Query("userToken") String userToken,
                                                              @Query("curImei") String curImei,
                                                              @Query("equNo") String equNo
    );
    /**
     * 公众号二维码信息查询
     */
    @GET("/prilaren/recycle/app/equipment/getQrcodeInfo")
    Observable<BaseResultEntity<BindQrcode>> getQrcodeInfo(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei,
                                                             @Query("qrcode") String qrcode
    );

    /**
     * 获取设备重量
     */
    @GET("/prilaren/recycle/app/bluetoothScale/getWeight")
    Observable<BaseResultEntity<EquipmentWeight>> getEquipmentWeight(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId, @Query
                                                                             ("userToken") String userToken,
                                                                     @Query("curImei") String curImei, @Query
                                                                             ("imei") String imei, @Query
                                                                             ("requestNo") String requestNo,
                                                                     @Query("clinetNetworkMode") String
                                                                             clinetNetworkMode, @Query
                                                                             ("clinetNetworkSignal") String
                                                                             clinetNetworkSignal, @Query("wType")
                                                                             String wType,@Query("capturePicture")
                                                                             String capturePicture);
    /**
     * 获取测试画秤设备重量
     */
    @GET("/prilaren/recycle/app/bluetoothScale/getTestWeight")
    Observable<BaseResultEntity<String>> getTestWeight(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId, @Query
                                                                             ("userToken") String userToken,
                                                                     @Query("curImei") String curImei, @Query
                                                                             ("imei") String imei);
    /**
     * 获取设备测试图
     */
    @GET("/prilaren/recycle/app/bluetoothScale/catchTestImage")
    Observable<BaseResultEntity<HashMap>> getTestImage(@Query("curMerchantId") String curMerchantId,
                                                                  @Query("curUserId") String curUserId, @Query
                                                                          ("userToken") String userToken,
                                                                  @Query("curImei") String curImei,
                                                       @Query ("equNo") String equNo,
                                                       @Query ("channlNoList") String channlNoList,
                                                       @Query ("key") String key,
                                                       @Query ("secret") String secret);
    /**
     * 修改待处理订单
     */
    @POST("/prilaren/recycle/app/order/edit")
    Observable<BaseResultEntity<BaseResultEntity>> confirmPendingOrder(
                                                                       @Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId,
                                                                       @Query("userToken") String userToken,
                                                                       @Query("curImei") String curImei,
                                                                       @Query("supplierId") String merchantId,
                                                                       @Query("cargoName") String garbageCodes,
                                                                       @Query("grossWeight") String weight,
                                                                       @Query("tareWeight") String tare,
                                                                       @Query("weighingFee") String weighingFee,
                                                                       @Query("netWeight") String netWeight,
                                                                       @Query("discount") String discount,
                                                                       @Query("weightDeduction") String
                                                                               weightDeduction,
                                                                       @Query("unitPrice") String cargoPrice,
                                                                       @Query("remark") String remark,
                                                                       @Query("supplierName") String
                                                                                     supplierName,
                                                                       @Query("amount") String amount,
                                                                       @Query("orderNo") String orderNo,
                                                                       @Query("id") String id,
                                                                       @Query("editScene") String editScene,
                                                                       @Query("carNumber") String carNumber,
                                                                       @Query("categoryType") String categoryName,
                                                                       @Query("driver")String driver,
                                                                       @Query("isModifyPrice") String
                                                                                isModifyPrice,
                                                                       @Query("originalAmount") String
                                                                                originalAmount,
                                                                       @Query("changeAmountModel") String
                                                                                changeAmountModel,
                                                                       @Query("changeAmountYuan") String
                                                                                changeAmountYuan,
                                                                       @Query("continueOpt") String continueOpt,
                                                                       @Query("cargoJsons") String cargoJsons,
                                                                       @Query("orderAmountSet") String orderAmountSet);



    /**
     * 退回待检订单
     */
    @DELETE("/prilaren/recycle/app/weighingmanage/backPendingInspection")
    Observable<BaseResultEntity<BaseResultEntity>> deletePendingOrder(
            @Query("curMerchantId") String curMerchantId,
            @Query("curUserId") String curUserId,
            @Query("userToken") String userToken,
            @Query("curImei") String curImei,
            @Query("orderNo") String orderNo);

    /**
     * 查询待检订单列表
     */
    @GET("/prilaren/recycle/app/weighingmanage/pendingInspection")
    Observable<BaseResultEntity<PurchaseOrderPage>> queryPendingOrder(@Query("curMerchantId") String curMerchantId,
                                                                      @Query("curUserId") String curUserId,
                                                                      @Query("userToken") String userToken,
                                                                      @Query("curImei") String curImei,
                                                                      @Query("current") int current,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query ("scene") String scene
                                                                      );
    /**
     * 批量查询订单详情
     */
    @GET("/prilaren/recycle/app/order/batchOrderDetails")
    Observable<BaseResultEntity<List<PurchaseOrder>>> batchPurchaseOrder(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("orderNoList") String orderNoList);
    /**
     * 查询采购订单结算中心
     */
    @GET("/prilaren/recycle/app/purchase/receivables")
    Observable<BaseResultEntity<PurchaseOrderPage>> proceedsOrder(@Query("curMerchantId") String curMerchantId,
                                                                  @Query("curUserId") String curUserId,
                                                                  @Query("userToken") String userToken,
                                                                  @Query("curImei") String curImei,
                                                                  @Query("orderStatus") String orderStatus,
                                                                  @Query("current") int current,
                                                                  @Query("pageSize") int pageSize);

    /**
     * 申请开票
     */
    @POST("/prilaren/recycle/app/invoice/apply")
    Observable<BaseResultEntity<BaseResultEntity>> applyInvoice(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("invoiceAmount") String invoiceAmount,
                                                                @Query("invoiceContent") String invoiceContent,
                                                                @Query("invoiceTitle") String invoiceTitle,
                                                                @Query("orderNoList") String orderNoList,
                                                                @Query("dutyNumber") String dutyNumber,
                                                                @Query("invoiceTitleType") String invoiceTitleType,
                                                                @Query("address") String address,
                                                                @Query("invoicePhone") String invoicePhone,
                                                                @Query("contact") String contact,
                                                                @Query("province") String province,
                                                                @Query("city") String city,
                                                                @Query("district") String district);

    /**
     * 查询可开票订单
     */
    @GET("/prilaren/recycle/app/order/canApply")
    Observable<BaseResultEntity<PurchaseOrderPage>> queryApplyInvoice(@Query("curMerchantId") String curMerchantId,
                                                                      @Query("curUserId") String curUserId,
                                                                      @Query("userToken") String userToken,
                                                                      @Query("curImei") String curImei,
                                                                      @Query("current") int current,
                                                                      @Query("pageSize") int pageSize,
                                                                      @Query("startDate") String startDate,
                                                                      @Query("endDate") String endDate,
                                                                      @Query("startAmount") String startAmount,
                                                                      @Query("endAmount") String endAmount);

    /**
     * 发票列表
     */
    @GET("/prilaren/recycle/app/invoice/list")
    Observable<BaseResultEntity<InvoicePage>> queryInvoiceList(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("current") int current,
                                                               @Query("pageSize") int pageSize);

    /**
     * 发票详情
     */
    @GET("/prilaren/recycle/app/invoice/invoiceDetails")
    Observable<BaseResultEntity<InvoiceBean>> getInvoiceDetail(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("invoiceNo") String invoiceNo);

    /**
     * 完成开票
     */
    @PUT("/prilaren/recycle/app/invoice/complete")
    Observable<BaseResultEntity<BaseResultEntity>> completeInvoice(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("invoiceNo") String invoiceNo);

    /**
     * 查询订单称重
     */
    @GET("/prilaren/recycle/app/weighingmanage/tareWeight")
    Observable<BaseResultEntity<PurchaseOrderPage>> queryVerifiedOrder(@Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId,
                                                                       @Query("userToken") String userToken,
                                                                       @Query("curImei") String curImei,
                                                                       @Query("current") int current,
                                                                       @Query("pageSize") int pageSize,
                                                                       @Query("scene") String scene);
    /**
     * 查询等待中的订单
     */
    @GET("/prilaren/recycle/app/weighingmanage/queryWaitOrder")
    Observable<BaseResultEntity<List<PurchaseOrder>>> queryWaitOrder(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId,
                                                                     @Query("userToken") String userToken,
                                                                     @Query("curImei") String curImei);



    /**
     * 修改订单金额调整模式
     */
    @POST("/prilaren/recycle/app/user/updateOrderConfigureSet")
    Observable<BaseResultEntity<BaseResultEntity>> updateOrderMoney(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("orderConfigure") String orderConfigure);

    /**
     * 查询称重模式
     */
    @GET("/prilaren/recycle/app/merchant/getWeighMode")
    Observable<BaseResultEntity<String>> getOrderWeightModel(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei);

    /**
     * 设置称重模式
     */
    @PUT("/prilaren/recycle/app/merchant/editWeighMode")
    Observable<BaseResultEntity<BaseResultEntity>> configOrderWeightModel(@Query("curMerchantId") String curMerchantId,
                                                                          @Query("curUserId") String curUserId,
                                                                          @Query("userToken") String userToken,
                                                                          @Query("curImei") String curImei,
                                                                          @Query("weighMode") String weighMode);

    /**
     * 上传文件
     */
    @Multipart
    @POST("/prilaren/recycle/uploadFile/addAndDelUploadFile")
    Observable<BaseResultEntity<BaseResultEntity>> updateFile(@Part() MultipartBody.Part file0,
                                                                 @Part() MultipartBody.Part file1,
                                                                 @Part() MultipartBody.Part file2,
                                                                 @Part() MultipartBody.Part file3,
                                                                 @Part() MultipartBody.Part file4,
                                                                 @Part() MultipartBody.Part file5,
                                                                 @PartMap Map<String, RequestBody> info);


    /**
     * 上传图片 上传文件使用id 图集使用
     */
    @Multipart
    @POST("/prilaren/recycle/uploadFile/upload")
    Observable<BaseResultEntity<List<UploadResulte>>> uploadImage(@Part() MultipartBody.Part image0,
                                                     @Part() MultipartBody.Part image1,
                                                     @Part() MultipartBody.Part image2,
                                                     @Part() MultipartBody.Part image3,
                                                     @Part() MultipartBody.Part image4,
                                                     @PartMap Map<String, RequestBody> info);

    /**
     * 上传个人头像 上传文件使用id 图集使用
     */
    @POST("/prilaren/recycle/app/user/uploadHeadPortrait")
    Observable<BaseResultEntity<BaseResultEntity>> uploadUserImage(@Query("curMerchantId") String curMerchantId, @Query("curUserId") String curUserId, @Query("userToken") String userToken, @Query("curImei") String curImei, @Query("fileId") String fileId);


    /**
     * 个人中心获取检查最新版本接口
     */
    @GET("/prilaren/recycle/app/version/checkUpdate")
    Observable<BaseResultEntity<UpdateVersion>> checkUpdate(
            @Query("curMerchantId") String curMerchantId,
            @Query("curUserId") String curUserId,
            @Query("userToken") String userToken,
            @Query("curImei") String curImei,
            @Query("appName") String appName,
            @Query("appCode") String appCode);

    /**
     * 绑定用户
     */
    @POST("/prilaren/recycle/app/contacts/addAffinity")
    Observable<BaseResultEntity<BaseResultEntity>> bindMerchant(@Query("curMerchantId") String curMerchantId,
                                                                    @Query("curUserId") String curUserId,
                                                                    @Query("userToken") String userToken,
                                                                    @Query("curImei") String curImei,
                                                                    @Query("id") String id);


    /**
     * 解绑用户
     */
    @DELETE("/prilaren/recycle/app/contacts/delAffinity")
    Observable<BaseResultEntity<BaseResultEntity>> unBindMerchant(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("id") String id);


    /**
     * 发送认证验证码
     */
    @POST("/prilaren/recycle/app/user/sendAuthenticationCode")
    Observable<BaseResultEntity<VerifyCode>> getAuthCode(@Query("phone") String phone,
                                                       @Query("curUserId") String curUserId,
                                                       @Query("userToken") String userToken);


    /**
     * 添加品类
     */
    @POST("/prilaren/recycle/app/category/add")
    Observable<BaseResultEntity<BaseResultEntity>> addGoods(@Query("curMerchantId") String curMerchantId,
                                                            @Query("curUserId") String curUserId,
                                                            @Query("userToken") String userToken,
                                                            @Query("curImei") String curImei,
                                                            @Query("merchantId") String merchantId,
                                                            @Query("categoryType") String categoryType,
                                                            @Query("categoryName") String categoryName);


    /**
     * 删除品类
     */
    @DELETE("/prilaren/recycle/app/category/del")
    Observable<BaseResultEntity<BaseResultEntity>> deleteGoods(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("primaryKey") String  primaryKey);


    /**
     * 注册营里人接口
     */
    @POST("/prilaren/recycle/app/user/diyRegisterUser")
    Observable<BaseResultEntity<BaseResultEntity>> diyRegisterUser(@Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId,
                                                                       @Query("userToken") String userToken,
                                                                       @Query("curImei") String curImei,
                                                                        @Query("userName") String nickName,
                                                                    @Query("phone") String phone);


    /**
     * 注册营里人接口
     */
    @POST("/prilaren/recycle/app/user/diyRegisterUser4Sms")
    Observable<BaseResultEntity<BaseResultEntity>> diyRegisterUser(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("userName") String nickName,
                                                                   @Query("phone") String phone,
                                                                   @Query("verifyCode") String verifyCode);

    /**
     * 新增销售订单
     */
    @POST("/prilaren/recycle/app/sales/add")
    Observable<BaseResultEntity<BaseResultEntity>> addSellOrder(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("demandId") String demandId,
                                                                @Query("categoryType") String categoryType,
                                                                @Query("grossWeight") String grossWeight,
                                                                @Query("tareWeight") String tareWeight,
                                                                @Query("netWeight") String netWeight,
                                                                @Query("remark") String remark,
                                                                @Query("salesImgId") String salesImgId,
                                                                @Query("mseq") String mseq,
                                                                @Query("pseq") String pseq);

    /**
     * 销售订单列表查询
     */
    @GET("/prilaren/recycle/app/purchase/querySalesOrderList")
    Observable<BaseResultEntity<PurchaseOrderPage>> querySellOrder(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("orderStatus") String orderStatus,
                                                                   @Query("payStatus") String payStatus,
                                                                   @Query("current") int current,
                                                                   @Query("pageSize") int pageSize,
                                                                   @Query("searchParam") String searchParam,
                                                                   @Query("startDate") String startDate,
                                                                   @Query("endDate") String endDate,
                                                                   @Query("orderStatusJson") String orderStatusJson);

    /**
     * 销售订单删除
     */
    @DELETE("/prilaren/recycle/app/sales/delete")
    Observable<BaseResultEntity<BaseResultEntity>> deleteSellOrder(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("orderNo") String orderNo);

    /**
     * 销售订单重新提交
     */
    @PUT("/prilaren/recycle/app/sales/resubmit")
    Observable<BaseResultEntity<BaseResultEntity>> editSellOrder(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId,
                                                                 @Query("userToken") String userToken,
                                                                 @Query("curImei") String curImei,
                                                                 @Query("orderNo") String orderNo);

    /**
     * 销售订单撤回
     */
    @PUT("/prilaren/recycle/app/sales/withdrawOrder")
    Observable<BaseResultEntity<BaseResultEntity>> repealSellOrder(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("orderNo") String orderNo,
                                                                   @Query("reasons") String reasons);

    /**
     * 销售订单退回
     */
    @PUT("/prilaren/recycle/app/sales/repulseOrder")
    Observable<BaseResultEntity<BaseResultEntity>> returnSellOrder(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("orderNo") String orderNo,
                                                                   @Query("reasons") String reasons);

    /**
     * 采购报表导出
     */
    @GET("/prilaren/recycle/app/report/purchaseExport")
    Observable<BaseResultEntity<String>> purchaseReport(@Query("curMerchantId") String curMerchantId,
                                                        @Query("curUserId") String curUserId,
                                                        @Query("userToken") String userToken,
                                                        @Query("curImei") String curImei,
                                                        @Query("startDate") String startDate,
                                                        @Query("endDate") String endDate);

    /**
     * 销售报表导出
     */
    @GET("/prilaren/recycle/app/report/saleExport")
    Observable<BaseResultEntity<String>> sellReport(@Query("curMerchantId") String curMerchantId,
                                                    @Query("curUserId") String curUserId,
                                                    @Query("userToken") String userToken,
                                                    @Query("curImei") String curImei,
                                                    @Query("startDate") String startDate,
                                                    @Query("endDate") String endDate);

    /**
     * 采购订单列表导出
     */
    @GET("/prilaren/recycle/pc/orderExport/appPurchaseListExport")
    Observable<BaseResultEntity<String>> purchaseOrderExport(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei,
                                                             @Query("orderStatus") String orderStatus,
                                                             @Query("searchParam") String searchParam,
                                                             @Query("startDate") String startDate,
                                                             @Query("endDate") String endDate,
                                                             @Query("orderStatusJson") String orderStatusJson,
                                                             @Query("generateTypeJson") String generateTypeJson);

    /**
     * 供应商排行查询
     */
    @GET("/prilaren/recycle/pc/orderReport/querySuppliersRank")
    Observable<BaseResultEntity<SupplierRankList>> querySupplierRank(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId,
                                                                     @Query("userToken") String userToken,
                                                                     @Query("curImei") String curImei,
                                                                     @Query("startDate") String startDate,
                                                                     @Query("endDate") String endDate,
                                                                     @Query("orderBy") String orderBy,
                                                                     @Query("current") int current,
                                                                     @Query("pageSize") int pageSize);

    /**
     * 应付单列表查询
     */
    @GET("/prilaren/recycle/app/payable/list")
    Observable<BaseResultEntity<PayOrderPage>> queryPayOrder(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei,
                                                             @Query("payStatus") String payStatus,
                                                             @Query("current") int current,
                                                             @Query("pageSize") int pageSize);

    /**
     * 支付单详情
     */
    @GET("/prilaren/recycle/app/pay/payDetails")
    Observable<BaseResultEntity<PayOrder>> getPayOrderDetail(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei,
                                                             @Query("payNo") String payNo);

    /**
     * 应付单提交
     */
    @POST("/prilaren/recycle/app/payable/commit")
    Observable<BaseResultEntity<BaseResultEntity>> purchaseCommit(@Query("curMerchantId") String curMerchantId,
                                                                  @Query("curUserId") String curUserId,
                                                                  @Query("userToken") String userToken,
                                                                  @Query("curImei") String curImei,
                                                                  @Query("payAmount") String payAmount,
                                                                  @Query("orderNoList") String orderNoList,
                                                                  @Query("paymentId") String paymentId,
                                                                  @Query("transferAccount") String transferAccount,
                                                                  @Query("transferUser") String transferUser,
                                                                  @Query("transferVoucher") String transferVoucher);

    /**
     * 应付单线下支付提交
     */
    @POST("/prilaren/recycle/app/payable/offlineCommit")
    Observable<BaseResultEntity<BaseResultEntity>> purchaseOfflineCommit(@Query("curMerchantId") String curMerchantId,
                                                                         @Query("curUserId") String curUserId,
                                                                         @Query("userToken") String userToken,
                                                                         @Query("curImei") String curImei,
                                                                         @Query("payAmount") String payAmount,
                                                                         @Query("orderNoList") String orderNoList,
                                                                         @Query("paymentId") String paymentId,
                                                                         @Query("transferAccount") String transferAccount,
                                                                         @Query("transferUser") String transferUser,
                                                                         @Query("transferVoucher") String transferVoucher);

    /**
     * 钱包流水列表
     */
    @GET("/prilaren/recycle/app/wallet/list")
    Observable<BaseResultEntity<WalletOrderPage>> queryWalletOrder(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("expenditureStatus") String expenditureStatus,
                                                                   @Query("queryMonth") String queryMonth,
                                                                   @Query("current") int current,
                                                                   @Query("pageSize") int pageSize);

    /**
     * 钱包流水详情
     */
    @GET("/prilaren/recycle/app/wallet/queryDetails")
    Observable<BaseResultEntity<WalletOrder>> queryWalletOrderDetail(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId,
                                                                     @Query("userToken") String userToken,
                                                                     @Query("curImei") String curImei,
                                                                     @Query("orderNo") String orderNo);

    /**
     * 钱包充值
     */
    @POST("/prilaren/recycle/app/wallet/recharge")
    Observable<BaseResultEntity<BaseResultEntity>> rechargeOrder(@Query("curMerchantId") String curMerchantId,
                                                                 @Query("curUserId") String curUserId,
                                                                 @Query("userToken") String userToken,
                                                                 @Query("curImei") String curImei,
                                                                 @Query("bankCardNo") String bankCardNo,
                                                                 @Query("cardholder") String cardholder,
                                                                 @Query("tradeMoney") String tradeMoney,
                                                                 @Query("fileId") String fileId);

    /**
     * 钱包提现
     */
    @POST("/prilaren/recycle/app/wallet/cashout")
    Observable<BaseResultEntity<BaseResultEntity>> depositOrder(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("tradeMoney") String tradeMoney);

    /**
     * 消息列表
     */
    @GET("/prilaren/recycle/app/message/list")
    Observable<BaseResultEntity<MessagePage>> getMsgList(@Query("curMerchantId") String curMerchantId,
                                                         @Query("curUserId") String curUserId,
                                                         @Query("userToken") String userToken,
                                                         @Query("curImei") String curImei,
                                                         @Query("messageType") String messageType,
                                                         @Query("current") int current,
                                                         @Query("pageSize") int pageSize);

    /**
     * 未读消息数
     */
    @GET("/prilaren/recycle/app/message/unreadCount")
    Observable<BaseResultEntity<MessageCountBean>> getMsgCount(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("messageType") String messageType);

    /**
     * 设置消息已读
     */
    @PUT("/prilaren/recycle/app/message/updateState")
    Observable<BaseResultEntity<BaseResultEntity>> updateMsgState(@Query("curMerchantId") String curMerchantId,
                                                                  @Query("curUserId") String curUserId,
                                                                  @Query("userToken") String userToken,
                                                                  @Query("curImei") String curImei,
                                                                  @Query("messageId") String messageId);

    /**
     * 按类型批量设置消息已读
     */
    @PUT("/prilaren/recycle/app/message/batchUpdateState")
    Observable<BaseResultEntity<BaseResultEntity>> updateMsgStateBatch(@Query("curMerchantId") String curMerchantId,
                                                                       @Query("curUserId") String curUserId,
                                                                       @Query("userToken") String userToken,
                                                                       @Query("curImei") String curImei,
                                                                       @Query("messageType") int messageType);

    /**
     * 商户地图查询
     */
    @GET("/prilaren/recycle/app/merchant/merchantMap")
    Observable<BaseResultEntity<MerchantPage>> queryMerchantMap(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("city") String city,
                                                                @Query("district") String district,
                                                                @Query("searchParam") String searchParam,
                                                                @Query("categoryName") String categoryName,
                                                                @Query("current") int current,
                                                                @Query("pageSize") int pageSize);

    /**
     * 税率查询，请求体为JSON
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("/prilaren/recycle/app/taxRate/list")
    Observable<BaseResultEntity<List<RateBean>>> queryRateInfo(@Query("curMerchantId") String curMerchantId,
                                                               @Query("curUserId") String curUserId,
                                                               @Query("userToken") String userToken,
                                                               @Query("curImei") String curImei,
                                                               @Query("demandId") String demandId,
                                                               @Body RequestBody body);

    /**
     * 添加收支类型
     */
    @POST("/prilaren/recycle/app/incomeAndExpenditure/addType")
    Observable<BaseResultEntity<BaseResultEntity>> addTallyName(@Query("curMerchantId") String curMerchantId,
                                                                @Query("curUserId") String curUserId,
                                                                @Query("userToken") String userToken,
                                                                @Query("curImei") String curImei,
                                                                @Query("category") String category,
                                                                @Query("name") String name);

    /**
     * 删除收支类型
     */
    @POST("/prilaren/recycle/app/incomeAndExpenditure/deleteType")
    Observable<BaseResultEntity<BaseResultEntity>> deleteTallyName(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("typeId") String typeId);

    /**
     * 收支类型列表
     */
    @GET("/prilaren/recycle/app/incomeAndExpenditure/queryTypeList")
    Observable<BaseResultEntity<List<TallyNameBean>>> queryTallyName(@Query("curMerchantId") String curMerchantId,
                                                                     @Query("curUserId") String curUserId,
                                                                     @Query("userToken") String userToken,
                                                                     @Query("curImei") String curImei,
                                                                     @Query("category") String category);

    /**
     * 添加收支记录
     */
    @POST("/prilaren/recycle/app/incomeAndExpenditure/addRecorde")
    Observable<BaseResultEntity<BaseResultEntity>> addTallyRecords(@Query("curMerchantId") String curMerchantId,
                                                                   @Query("curUserId") String curUserId,
                                                                   @Query("userToken") String userToken,
                                                                   @Query("curImei") String curImei,
                                                                   @Query("costCategory") String costCategory,
                                                                   @Query("typeId") String typeId,
                                                                   @Query("amount") String amount,
                                                                   @Query("opratorName") String opratorName,
                                                                   @Query("fileId") String fileId,
                                                                   @Query("remark") String remark,
                                                                   @Query("date") String date,
                                                                   @Query("typeName") String typeName);

    /**
     * 修改收支记录
     */
    @Multipart
    @POST("/prilaren/recycle/app/incomeAndExpenditure/editRecorde")
    Observable<BaseResultEntity<BaseResultEntity>> editTallyRecord(@Part() MultipartBody.Part part0,
                                                                   @Part() MultipartBody.Part part1,
                                                                   @Part() MultipartBody.Part part2,
                                                                   @Part() MultipartBody.Part part3,
                                                                   @Part() MultipartBody.Part part4,
                                                                   @Part() MultipartBody.Part part5,
                                                                   @Part() MultipartBody.Part part6,
                                                                   @Part() MultipartBody.Part part7,
                                                                   @Part() MultipartBody.Part part8,
                                                                   @Part() MultipartBody.Part part9,
                                                                   @Part() MultipartBody.Part part10,
                                                                   @Part() MultipartBody.Part part11,
                                                                   @Part() MultipartBody.Part part12,
                                                                   @Part() MultipartBody.Part part13,
                                                                   @PartMap Map<String, RequestBody> info,
                                                                   @Part() MultipartBody.Part part15);

    /**
     * 收支记录列表
     */
    @GET("/prilaren/recycle/app/incomeAndExpenditure/queryRecordes")
    Observable<BaseResultEntity<TallyResult>> queryTallyList(@Query("curMerchantId") String curMerchantId,
                                                             @Query("curUserId") String curUserId,
                                                             @Query("userToken") String userToken,
                                                             @Query("curImei") String curImei,
                                                             @Query("current") int current,
                                                             @Query("pageSize") int pageSize,
                                                             @Query("year") String year,
                                                             @Query("month") String month);

}
