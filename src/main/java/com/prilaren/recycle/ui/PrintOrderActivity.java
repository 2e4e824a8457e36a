/*
 * Shows one purchase order's details and prints it as a receipt, either on the device's built-in
 * Sunmi printer or through a server-side print request to a registered printer. onCreate reads the
 * order key from the intent, binds the built-in printer service and sends two independent
 * requests: one fills mPurchaseOrder and the text views, the other collects candidate printers
 * into mList. The print button uses the built-in printer only once the service connection and the
 * order have both arrived. Otherwise it falls back to mList, printing directly when there is one
 * printer or opening a picker when there are several. The printer binding is released in
 * onDestroy.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.PrintOrderRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.WheelView;
import com.sunmi.peripheral.printer.InnerPrinterCallback;
import com.sunmi.peripheral.printer.InnerPrinterException;
import com.sunmi.peripheral.printer.InnerPrinterManager;
import com.sunmi.peripheral.printer.InnerResultCallbcak;
import com.sunmi.peripheral.printer.SunmiPrinterService;

import java.util.ArrayList;
import java.util.List;

public class PrintOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIV;
    private TextView mPrintBtn;

    private TextView mMerchantTV;
    private TextView mOrderTV;
    private TextView mSupplierTV;
    private TextView mTimeTV;
    private TextView mGoodsTV;
    private TextView mRoughTV;
    private TextView mTareTV;
    private TextView mDeductTV;
    private TextView mPercentTV;
    private TextView mWeightTV;
    private TextView mPriceTV;
    private TextView mMoneyTV;
    private TextView mOperationTV;

    /**
     * Order key taken from the "order" intent extra; it is the lookup key for the detail request
     * and for the single-printer print request.
     */
    private String order;
    /**
     * Null until the detail request returns a non-null order. The print button checks it before
     * using the built-in printer, so a press before it loads takes the server-side path.
     */
    private PurchaseOrder mPurchaseOrder;
    /**
     * Set to true in onConnected; together with a non-null sunmiPrinterService it selects the
     * built-in printer path.
     */
    private boolean isConnected = false;

    /**
     * Assigned when the service binds and cleared on disconnect; every built-in print command goes
     * through it.
     */
    private SunmiPrinterService sunmiPrinterService;
    /**
     * Remote printers whose status is "02", filled by getPrinterList. Their order matches the
     * names shown in the picker, so a wheel index maps straight back to an entry here.
     */
    private List<EquipmentBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_order);

        order = getIntent().getStringExtra("order");

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mPrintBtn = findViewById(R.id.print_button);
        mPrintBtn.setOnClickListener(this);

        mMerchantTV = findViewById(R.id.merchant_name);
        mOrderTV = findViewById(R.id.order_number);
        mSupplierTV = findViewById(R.id.order_supplier);
        mTimeTV = findViewById(R.id.order_time);
        mGoodsTV = findViewById(R.id.order_goods);
        mRoughTV = findViewById(R.id.order_rough);
        mTareTV = findViewById(R.id.order_tare);
        mDeductTV = findViewById(R.id.order_deduct);
        mPercentTV = findViewById(R.id.order_percent);
        mWeightTV = findViewById(R.id.order_weight);
        mPriceTV = findViewById(R.id.order_price);
        mMoneyTV = findViewById(R.id.order_money);
        mOperationTV = findViewById(R.id.order_operation);

        // Binding completes asynchronously through innerPrinterCallback.onConnected. A failure
        // here is only logged, and the print button then uses the server-side path.
        try {
            InnerPrinterManager.getInstance().bindService(mContext, innerPrinterCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The two requests may complete in either order; each callback writes only its own fields.
        startRequest();
        getPrinterList();
    }

    /**
     * Fetches the details for order and, on a non-null result, stores it and fills every field on
     * screen; a null result leaves both the screen and mPurchaseOrder unchanged.
     */
    private void startRequest() {
        QueryPurchaseDetailRequest request =
                new QueryPurchaseDetailRequest(order, new HttpOnNextListener<PurchaseOrder>() {
                    @Override
                    public void onNext(PurchaseOrder bean) {
                        if (bean != null) {
                            mPurchaseOrder = bean;
                            mMerchantTV.setText(mPurchaseOrder.getDemandName());
                            mOrderTV.setText(mPurchaseOrder.getOrderNo());
                            mSupplierTV.setText(mPurchaseOrder.getSupplierName());
                            mTimeTV.setText(mPurchaseOrder.getCreateDate());
                            mGoodsTV.setText(mPurchaseOrder.getCargoName());
                            // Weights go through Utils.g2kg, and unit price and amount through
                            // Utils.fen2yuan, while the discount is shown as received. The printed
                            // receipt uses the same conversions, so screen and paper match.
                            mRoughTV.setText(Utils.g2kg(mPurchaseOrder.getGrossWeight()));
                            mTareTV.setText(Utils.g2kg(mPurchaseOrder.getTareWeight()));
                            mDeductTV.setText(Utils.g2kg(mPurchaseOrder.getWeightDeduction()));
                            mPercentTV.setText(mPurchaseOrder.getDiscount());
                            mWeightTV.setText(Utils.g2kg(mPurchaseOrder.getNetWeight()));
                            mPriceTV.setText(Utils.fen2yuan(mPurchaseOrder.getUnitPrice()));
                            mMoneyTV.setText(Utils.fen2yuan(mPurchaseOrder.getAmount()));
                            mOperationTV.setText(mPurchaseOrder.getCreateByName());
                        }
                    }
                }, this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Requests page 1 with up to 99 equipment entries for type "03" and keeps only those with
     * status "02"; entries past the first 99 are never fetched. It appends to mList without
     * clearing it, so each call adds to earlier results.
     */
    private void getPrinterList(){
        QueryEquipmentListRequest request =
                new QueryEquipmentListRequest(1, 99, "03", new HttpOnNextListener<EquipmentPage>() {
                    @Override
                    public void onNext(EquipmentPage bean) {
                        if (bean != null) {
                            List<EquipmentBean> list = bean.getRecords();
                            if (list != null) {
                                for (EquipmentBean b : list) {
                                    if ("02".equals(b.getStatus())) {
                                        mList.add(b);
                                    }
                                }
                            }
                        }
                    }
                }, this);
        httpManager.doHttpDeal(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.print_button:
                // All three conditions must hold: a bound service, the connection flag and a
                // loaded order. If any is missing, the click goes to the server-side branch
                // instead.
                if (isConnected && sunmiPrinterService != null && mPurchaseOrder != null) {
                    try {
                        // Commands run in sequence: reset printer state, center, feed one line,
                        // then print the header. Each text call reports through printCallback, so a
                        // full receipt can raise one toast per line.
                        sunmiPrinterService.printerInit(null);
                        sunmiPrinterService.setAlignment(1, null);
                        sunmiPrinterService.lineWrap(1, null);

                        // Header is the app name in size 35, followed by the merchant name in size
                        // 30, both centered.
                        sunmiPrinterService.printTextWithFont("——" + getString(R.string.app_name) + "——\n", null, 35, printCallback);
                        sunmiPrinterService.printText("\n", printCallback);
                        sunmiPrinterService.printTextWithFont(mPurchaseOrder.getDemandName() + "\n", null, 30, printCallback);
                        sunmiPrinterService.printText("\n", printCallback);

                        // Body lines are left aligned in size 22. The labels are padded with
                        // leading spaces so their colons line up in one column.
                        sunmiPrinterService.setAlignment(0, null);
                        sunmiPrinterService.printTextWithFont("     订单号：" + mPurchaseOrder.getOrderNo() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("     供应商：" + mPurchaseOrder.getSupplierName() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("       时间：" + mPurchaseOrder.getCreateDate() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("       货名：" + mPurchaseOrder.getCargoName() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   毛重(kg)：" + Utils.g2kg(mPurchaseOrder.getGrossWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   皮重(kg)：" + Utils.g2kg(mPurchaseOrder.getTareWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   扣重(kg)：" + Utils.g2kg(mPurchaseOrder.getWeightDeduction()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("    扣率(%)：" + mPurchaseOrder.getDiscount() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   净重(kg)：" + Utils.g2kg(mPurchaseOrder.getNetWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("单价(元/kg)：" + Utils.fen2yuan(mPurchaseOrder.getUnitPrice()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   金额(元)：" + Utils.fen2yuan(mPurchaseOrder.getAmount()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("     采购员：" + mPurchaseOrder.getCreateByName() + "\n", null, 22, printCallback);

                        // A centered dashed separator with blank lines closes the first copy.
                        sunmiPrinterService.setAlignment(1, null);
                        sunmiPrinterService.printText("\n", printCallback);
                        sunmiPrinterService.printText("-------------------------------\n", printCallback);
                        sunmiPrinterService.printText("\n", printCallback);

                        // Second copy, identical to the first, so one click prints two receipts.
                        sunmiPrinterService.printTextWithFont("——" + getString(R.string.app_name) + "——\n", null, 35, printCallback);
                        sunmiPrinterService.printText("\n", printCallback);
                        sunmiPrinterService.printTextWithFont(mPurchaseOrder.getDemandName() + "\n", null, 30, printCallback);
                        sunmiPrinterService.printText("\n", printCallback);

                        sunmiPrinterService.setAlignment(0, null);
                        sunmiPrinterService.printTextWithFont("     订单号：" + mPurchaseOrder.getOrderNo() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("     供应商：" + mPurchaseOrder.getSupplierName() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("       时间：" + mPurchaseOrder.getCreateDate() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("       货名：" + mPurchaseOrder.getCargoName() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   毛重(kg)：" + Utils.g2kg(mPurchaseOrder.getGrossWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   皮重(kg)：" + Utils.g2kg(mPurchaseOrder.getTareWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   扣重(kg)：" + Utils.g2kg(mPurchaseOrder.getWeightDeduction()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("    扣率(%)：" + mPurchaseOrder.getDiscount() + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   净重(kg)：" + Utils.g2kg(mPurchaseOrder.getNetWeight()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("单价(元/kg)：" + Utils.fen2yuan(mPurchaseOrder.getUnitPrice()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("   金额(元)：" + Utils.fen2yuan(mPurchaseOrder.getAmount()) + "\n", null, 22, printCallback);
                        sunmiPrinterService.printTextWithFont("     采购员：" + mPurchaseOrder.getCreateByName() + "\n", null, 22, printCallback);

                        sunmiPrinterService.setAlignment(1, null);
                        sunmiPrinterService.printText("\n", printCallback);
                        sunmiPrinterService.printText("-------------------------------\n", printCallback);
                        sunmiPrinterService.printText("\n", printCallback);

                        // Feeds the paper out after both copies.
                        sunmiPrinterService.autoOutPaper(null);
                    } catch (Exception e) {
                        EplusyunAppState.getInstance().showToast(e.toString());
                        e.printStackTrace();
                    }
                } else {
                    // Server-side path: with no printers it only shows a toast; with exactly one
                    // it prints directly on that printer's equNo; with more it lets the user pick
                    // from a wheel of equipment names.
                    if (mList != null && mList.size() > 0) {
                        if (mList.size() > 1) {
                            ArrayList<String> list = new ArrayList<>();
                            for (EquipmentBean b: mList) {
                                list.add(b.getEquName());
                            }
                            showWheelDialog(mContext, list);
                        } else {
                            // Sends the intent's order key and the only printer's equNo; any
                            // non-null response is reported as success.
                            PrintOrderRequest request =
                                    new PrintOrderRequest(order, mList.get(0).getEquNo(), new HttpOnNextListener() {
                                        @Override
                                        public void onNext(Object o) {
                                            if (o != null) {
                                                EplusyunAppState.getInstance().showToast("打印成功");
                                            }
                                        }
                                    }, this);
                            httpManager.doHttpDeal(request);
                        }
                    } else {
                        EplusyunAppState.getInstance().showToast("当前没有可用的打印机设备");
                    }
                }
                break;
        }
    }

    /**
     * Receives the asynchronous result of bindService. On connect it stores the service and sets
     * the flag; on disconnect it clears the service, which alone is enough to send later clicks
     * down the server-side path, because the print branch also checks for null.
     */
    private InnerPrinterCallback innerPrinterCallback = new InnerPrinterCallback() {
        @Override
        protected void onConnected(SunmiPrinterService service) {
            isConnected = true;
            sunmiPrinterService = service;
            EplusyunAppState.getInstance().showToast("绑定服务成功");
        }

        @Override
        protected void onDisconnected() {
            sunmiPrinterService = null;
        }
    };

    /**
     * Shared by every print call. Each outcome (success, failure, a returned string, an exception
     * or a print result) is surfaced only as a toast.
     */
    private InnerResultCallbcak printCallback = new InnerResultCallbcak() {
        @Override
        public void onRunResult(boolean isSuccess) {
            if (isSuccess) {
                EplusyunAppState.getInstance().showToast("打印成功");
            } else {
                EplusyunAppState.getInstance().showToast("打印失败");
            }
        }

        @Override
        public void onReturnString(String result) {
            EplusyunAppState.getInstance().showToast(result);
        }

        @Override
        public void onRaiseException(int code, String msg) {
            EplusyunAppState.getInstance().showToast(msg);
        }

        @Override
        public void onPrintResult(int code, String msg) {
            EplusyunAppState.getInstance().showToast(msg);
        }
    };

    /**
     * Builds a full-width bottom dialog with a WheelView over the printer names. Back and outside
     * touches cannot close it, only its cancel or ok buttons. The selection listener does nothing;
     * the choice is read only when ok is pressed.
     */
    private void showWheelDialog(Context context, ArrayList<String> list) {
        final Dialog dialog = new Dialog(context, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview, null);
        TextView titleText = view.findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("选择打印机");
        TextView cancelText = view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheelView = view.findViewById(R.id.wheelView);
        wheelView.setData(list);
        wheelView.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheel, int id, String text) {

            }

            @Override
            public void selecting(WheelView wheel, int id, String text) {

            }
        });
        TextView okText = view.findViewById(R.id.ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The names list was built from mList in the same order, so the wheel index picks
                // the matching printer. A request is sent only for a non-negative index.
                int id = wheelView.getSelected();
                if (id >= 0) {
                    final EquipmentBean bean = mList.get(id);
                    // Takes the order number from the loaded mPurchaseOrder rather than from the
                    // intent extra.
                    PrintOrderRequest request =
                            new PrintOrderRequest(mPurchaseOrder.getOrderNo(), bean.getEquNo(), new HttpOnNextListener() {
                                @Override
                                public void onNext(Object o) {
                                    if (o != null) {
                                        EplusyunAppState.getInstance().showToast("打印成功");
                                    }
                                }
                            }, mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });

        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        // Anchors the dialog to the bottom edge at full width, with height fitted to its content.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Unbinds the printer service so the connection does not outlive the activity; a failure is
     * only logged.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            InnerPrinterManager.getInstance().unBindService(mContext, innerPrinterCallback);
        } catch (InnerPrinterException e) {
            e.printStackTrace();
        }
    }
}
