/*
 * Builds and submits a purchase order on a screen that holds one inflated row per cargo item
 * inside mPurchaseLayout. A weight reaches a row in one of three ways: typed by hand, fetched from
 * the server after scanning a device code, or read from a Bluetooth scale whose reader thread
 * posts text to mHandler. Each path writes the gross or tare field of the row at index current,
 * and that row's text watchers then recompute its net weight, its amount and the rounded order
 * total. The total, an optional add or subtract adjustment and the rounding mode in settings all
 * feed the shared money, type and changeAmount fields. Submitting validates every row, turns the
 * rows into JSON with Gson and sends them after a confirmation dialog, then either opens the order
 * list or looks for an online printer to print the new order.
 */
package com.prilaren.recycle.ui;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilaren.recycle.Constants;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.EquipmentWeight;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.PurchaseOrderItem;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.db.CarDbUtil;
import com.prilaren.recycle.db.CarNumberBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.qrcode.MipcaActivityCapture;
import com.prilaren.recycle.request.AddPurchaseRequest;
import com.prilaren.recycle.request.GetEquipmentWeightRequest;
import com.prilaren.recycle.request.GetSupplierListRequest;
import com.prilaren.recycle.request.GetWXCodeInfoRequest;
import com.prilaren.recycle.request.PrintOrderRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.QueryPurchaseDetailRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.MyScrollView;
import com.prilaren.recycle.views.WheelView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * 新采购界面
 *
 */

public class PurchaseActivity2 extends BaseActivity implements View.OnClickListener{

    /**
     * Request codes that startActivityForResult passes out and onActivityResult matches on return;
     * the rounding settings screen uses the literal 4 and the Bluetooth enable request uses the
     * literal 0.
     */
    private int REQUEST_CODE_SUPPLIER=2;
    private int REQUEST_CODE_GOODS=1;
    private int REQUEST_CODE_SCAN=3;
    private ImageView mBackIV; //返回

    private RelativeLayout mSupplierLayout; //选择供应商
    private TextView mSupplierTV; //已选供应商
    private EditText mLienseTV; //车牌号
    private TextView mMoneyTV; //合计金额
    private TextView mPurchaseBtn; //提交按钮
    private TextView mPrintBtn; //提交并打印按钮

    /**
     * Rebuilt from scratch on every submit attempt, one PurchaseOrder per row, then turned into
     * JSON for the add request.
     */
    private List<PurchaseOrder> mList=new ArrayList<>();
    /**
     * Cargo chosen for each row, keyed by the row's position as a string ("0", "1", ...) at the
     * moment it was chosen; submitRequest reads rows back by the same keys.
     */
    private HashMap<String, GoodsBean> goods=new HashMap<>();//货名
    private LinearLayout mPurchaseLayout; //整个容器
    private RelativeLayout mAddLayout;//添加按钮容器
    /**
     * Count of rows added by the no-argument addPurchaseItem, reduced when a row is deleted. It
     * gives the next row its title number and hides the delete button when it is still 0.
     */
    private int size=0; //标题编号
    /**
     * Index in mPurchaseLayout of the row that getWeight, getMoney, cargo selection and incoming
     * scale or scan weights act on. Row focus and click listeners set it before any of these run.
     */
    private int current=0; //当前实例化的view

    private PopupWindow mPopWindow;

    /**
     * Chosen by the gross or tare button on a row before the weight dialog opens. The Bluetooth
     * handler and the scan callback read it to decide which field gets the weight.
     */
    private int weightType=0; //0-毛重 1-皮重
    /**
     * Settlement amount in yuan as a plain decimal string. It is the rounded total, shifted by
     * changeAmount when one is entered, and it is the value submitRequest checks for being above
     * zero and sends.
     */
    private String money="0"; //合计
    private String supplierId; //供应商id
    /**
     * "0" subtracts changeAmount from the total and any other value adds it. Set by the popup from
     * showSelectDialog and sent with the order.
     */
    private String type="0"; //修改类型

    /**
     * Turned off for one call after a suggestion is picked, because setting the plate text fires
     * the watcher that would open the list again.
     */
    private boolean isShowCarDialog=true;
    /**
     * When true, clearing the adjustment leaves isModifyPrice alone instead of resetting it to
     * "0".
     */
    private boolean isModify=false;
    /**
     * Adjustment amount in yuan as typed, re-read from mChangeMoneyET by every method that applies
     * it.
     */
    private String changeAmount; //修改金额

    private LinearLayout mChangeMoneyLayout; //加减金额容器
    private TextView mChangeMoneyBtn; //加减金额按钮
    private EditText mChangeMoneyET; //加减金额输入框
    private EditText mChangeRemarkET; //加减备注
    private TextView mChangeResultTV; //加减后的合计
    private TextView mChangeTypeTV; //加减

    private MyScrollView scrollView;

    private List<EquipmentBean> equipmentList=new ArrayList<>();

    private BluetoothAdapter bluetoothAdapter;
    private List<BluetoothDevice> deviceList=new ArrayList<>();
    private MyReceiver btReceiver=new MyReceiver();
    private MyThread thread;
    /**
     * Written by MyThread when the socket connects or fails, and read on the main thread to choose
     * the dialog text and whether to start another connection.
     */
    private boolean isConnect=false; //蓝牙秤是否已连接
    private BluetoothDevice mDevice;

    private String supplierName; //当前供应商名
    /**
     * Becomes "1" once a valid adjustment is applied and "0" when the adjustment is cleared and
     * isModify is false; it is sent with the order.
     */
    private String isModifyPrice; //是否开启自定义单价
    private String order; //订单编号
    private RelativeLayout mSettingsLayout;
    private TextView mSettingTV;
    /**
     * Rounding mode for the order total: "1" drops the fraction, "2" also zeroes the units digit,
     * and any other value sets the units digit to 5 or 0.
     */
    private String settings;

    /**
     * Created as a field on the main thread, so messages that MyThread posts are handled there and
     * it is allowed to touch views. what=1 carries a raw scale chunk, 0 means connected and -1
     * means the connection failed or ended.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                String value= (String) msg.obj;
                // The reader thread posts every chunk, including blank ones. Whitespace-only
                // chunks are dropped here before any parsing.
                if(!TextUtils.isEmpty(value.trim())){
                    Log.i("lihua",value);
                    // Strips quotes, the unit "kg", line endings, the "T,GS," marker and plus
                    // signs, so a chunk such as "+5.200kg" with CR LF becomes "5.200". A chunk
                    // that holds only part of a reading fails the numeric check below and is
                    // ignored.
                    String cut=value.replaceAll("\"","").replaceAll("kg","")
                            .replaceAll("\n","").replaceAll("\r","").replaceAll("T,GS,","")
                            .replaceAll("\\+","").trim();
                    if(Utils.isNumeric(cut)){
                        BigDecimal weight=new BigDecimal(cut);
                        // Dividing by 1 with scale 3 only rounds. For example 12.3456 becomes
                        // 12.346 under HALF_DOWN, and 5.200 becomes "5.2" after trailing zeros are
                        // stripped.
                        BigDecimal result=weight.divide(new BigDecimal("1"),3, RoundingMode.HALF_DOWN);
                        cut=result.stripTrailingZeros().toPlainString();
                        // Writes into the row chosen last. setText fires that field's textWatcher,
                        // so net weight and amounts update just as they would after typing.
                        View view=mPurchaseLayout.getChildAt(current);
                        final EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
                        final EditText tare= (EditText) view.findViewById(R.id.tare_text); //皮重
                        if(weightType==0){
                            roughWeight.setText(cut);
                        }else if(weightType==1){
                            tare.setText(cut);
                        }
                    }
                }
            }else if(msg.what==-1){
                showMessageDialog();
            }else if(msg.what==0){
                showMessageDialog();
            }

        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Binds the header, the adjustment widgets and the rounding setting, then adds one empty
        // row and asks for a default supplier.
        super.onCreate(savedInstanceState);setContentView(R.layout.activity_purchase2);
        scrollView= (MyScrollView) findViewById(R.id.scrollView);
        mAddLayout= (RelativeLayout) findViewById(R.id.add_purchase_button);
        mAddLayout.setOnClickListener(this);
        mPurchaseLayout= (LinearLayout) findViewById(R.id.purchase_list_layout);

        mBackIV= (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSupplierLayout= (RelativeLayout) findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mSupplierTV= (TextView) findViewById(R.id.supplier_text);
        mLienseTV= (EditText) findViewById(R.id.license_text);
        mMoneyTV= (TextView) findViewById(R.id.total_price_text);
        mPurchaseBtn= (TextView) findViewById(R.id.purchase_button);
        mPurchaseBtn.setOnClickListener(this);
        mPrintBtn= (TextView) findViewById(R.id.purchase_print_button);
        mPrintBtn.setOnClickListener(this);
        // Focus, click and every text change all refresh the suggestions, so the list follows the
        // typed prefix and also opens on a plain tap.
        mLienseTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    queryCarList();
                }
            }
        });
        mLienseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCarList();
            }
        });
        mLienseTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                queryCarList();
            }
        });
        mChangeMoneyLayout= (LinearLayout) findViewById(R.id.change_money_layout);
        mChangeMoneyBtn= (TextView) findViewById(R.id.change_money_button);
        mChangeMoneyBtn.setOnClickListener(this);
        mChangeMoneyET= (EditText) findViewById(R.id.change_money_text);
        // Recomputes the adjusted amount on every keystroke without warnings; the focus listener
        // below repeats it with warnings turned on.
        mChangeMoneyET.addTextChangedListener(textWatcher3); //输入框监听
        mChangeMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the adjustment field is the point where a malformed or non-positive
                // result is reported to the user.
                if(!hasFocus){
                    modifyMoney(true);
                }
            }
        });
        mChangeRemarkET= (EditText) findViewById(R.id.change_remark_text);
        mChangeResultTV= (TextView) findViewById(R.id.change_result_text);
        mChangeTypeTV= (TextView) findViewById(R.id.change_money_type);
        mChangeTypeTV.setOnClickListener(this);

        order=getIntent().getStringExtra("order");
        if(order!=null){
            // A loaded order's rows take positions 0 on, as addPurchaseItem(item, index) keys them.
            startRequest(order);
        }else{
            // A new order starts with one empty row; more are added through the add button.
            addPurchaseItem();
        }

        // The saved rounding mode defaults to "1", so the fraction is dropped when nothing has
        // been stored yet.
        settings=SPUtils.getString(mContext,"orderConfigMoney","1");
        mSettingsLayout= (RelativeLayout) findViewById(R.id.amount_settings_layout);
        mSettingsLayout.setOnClickListener(this);
        mSettingTV= (TextView) findViewById(R.id.amount_settings_text);
        if("1".equals(settings)){
            mSettingTV.setText("抹小数");
        }else if("2".equals(settings)){
            mSettingTV.setText("抹个位");
        }else{
            mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
        }

        // Runs after the views are bound because its callback writes the supplier text view.
        selectSupplier();
    }

    /**
     * 选择默认供应商
     */
    private void selectSupplier(){
        // Asks for a supplier page and takes its first record as the default supplier. Nothing
        // happens when the page or its record list is null.
        GetSupplierListRequest request=new GetSupplierListRequest(1, 1, 1, null,
                new HttpOnNextListener<SupplierPage>() {
                    @Override
                    public void onNext(@Nullable SupplierPage bean) {
                        if(bean!=null&&bean.getRecords()!=null){
                            Supplier supplier=bean.getRecords().get(0);
                            supplierId=supplier.getMerchantId();
                            supplierName=supplier.getMerchantName();
                            // Shows the nickname when there is one and falls back to the merchant
                            // name; the id and the merchant name are what get stored for
                            // submission.
                            if(TextUtils.isEmpty(supplier.getNickName())){
                                mSupplierTV.setText(supplier.getMerchantName());
                            }else{
                                mSupplierTV.setText(supplier.getNickName());
                            }
                            mSupplierTV.setTextColor(0xFF151515);
                        }
                    }
                }
        ,mContext);
        httpManager.doHttpDeal(request);
    }

    /**
     * 请求采购单详情
     * @param orderNo 采购单号
     */
    private void startRequest(String orderNo){
        QueryPurchaseDetailRequest request=new QueryPurchaseDetailRequest(orderNo, new HttpOnNextListener<PurchaseOrder>() {
            @Override
            public void onNext(@Nullable PurchaseOrder bean) {
                if(bean!=null){
                    purchaseOrder=bean;
                    supplierId=purchaseOrder.getSupplierId()+"";
                    supplierName=purchaseOrder.getSupplierName();
                    money=Utils.fen2yuanOther(purchaseOrder.getAmount());
                    mLienseTV.setText(purchaseOrder.getCarNumber());
                    List<PurchaseOrderItem> list=purchaseOrder.getCargoJsons();
                    mMoneyTV.setText("¥"+money);

                    isModifyPrice=purchaseOrder.getIsModifyPrice();
                    if("1".equals(isModifyPrice)){
                        mChangeMoneyLayout.setVisibility(View.VISIBLE);
                        mChangeMoneyBtn.setVisibility(View.GONE);
                        mChangeResultTV.setText("¥"+money);
                        mLienseTV.setEnabled(false); //车牌不可编辑
                        mLienseTV.setHint(""); //去掉hint
                        isModify=true;
                        if(!TextUtils.isEmpty(purchaseOrder.getChangeAmountModel())){
                            type=purchaseOrder.getChangeAmountModel();
                            if(type.equals("0")){
                                mChangeTypeTV.setText("-（减）");
                            }else if(type.equals("1")){
                                mChangeTypeTV.setText("+（加）");
                            }
                        }
                        if(!TextUtils.isEmpty(purchaseOrder.getChangeAmount())){
                            changeAmount=Utils.fen2yuanOther(purchaseOrder.getChangeAmount());
                            mChangeMoneyET.setText(changeAmount);
                        }
                    }else{
                        isModify=false;
                    }

                    if(list!=null){
                        for (int i=0;i<list.size();i++){
                            PurchaseOrderItem item=list.get(i);
                            addPurchaseItem(item, i);
                        }
                    }
                }else{
                    showMessageDialog();
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Reports the scale connection result. Called from mHandler for both what=0 and what=-1.
     */
    private void showMessageDialog(){
        // A failure message can arrive while the screen is closing; a dialog is not shown on a
        // finishing activity.
        if(!PurchaseActivity2.this.isFinishing()){
            final Dialog dialog=new Dialog(mContext, R.style.dialog_bottom_full);
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
            TextView message= (TextView) view.findViewById(R.id.dialog_message_text);
            if(isConnect){
                message.setText("蓝牙秤连接成功，请称重！");
            }else{
                message.setText("蓝牙秤连接失败，请重试！");
            }
            TextView cancelBtn= (TextView) view.findViewById(R.id.dialog_cancel_text);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Only the OK button stays visible, so this works as a notice rather than a question.
            cancelBtn.setVisibility(View.GONE);
            TextView okBtn= (TextView) view.findViewById(R.id.dialog_ok_text);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            // Not cancelable by the back key or an outside touch, so only OK closes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setLayout(params.width, params.height);
            dialog.show();
        }
    }

    /**
     * 添加信息
     */
    private void addPurchaseItem(){
        // Inflates a blank row and appends it to mPurchaseLayout. Every listener closes over the
        // row view and works out the row's current index when it fires, because deletions shift
        // the positions.
        final View view= LayoutInflater.from(mContext).inflate(R.layout.item_purchase_layout,null);
        TextView titleText= (TextView) view.findViewById(R.id.item_title_text);
        TextView deleteText= (TextView) view.findViewById(R.id.item_delete_text);
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up when the click happens so the dialog names the row by its
                // present position, for example "货名二" for the second row.
                int index=mPurchaseLayout.indexOfChild(view);
                removeItemDialog(view, "货名"+Utils.int2chineseNum(index+1));
            }
        });
        titleText.setText("货名"+Utils.int2chineseNum(size+1));
        // The row added while size is 0 gets no delete button, which keeps one row on the screen.
        if(size==0){
            deleteText.setVisibility(View.GONE);
        }else{
            deleteText.setVisibility(View.VISIBLE);
        }
        RelativeLayout goodsLayout= (RelativeLayout) view.findViewById(R.id.goods_layout);
        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets current before opening the cargo picker so onActivityResult writes the
                // choice into this row. The earlier choice is passed so the picker can show it.
                current=mPurchaseLayout.indexOfChild(view);
                GoodsBean goodsBean=goods.get(current+"");
                Intent intent=new Intent(mContext,SelectGoodsActivity.class);
                if(goodsBean!=null){
                    intent.putExtra("goods",goodsBean.getCategoryName());
                }
                startActivityForResult(intent,REQUEST_CODE_GOODS);
            }
        });
        // As in a loaded order's row, the gross and tare buttons record the row and the weight
        // field before opening the source dialog.
        View.OnClickListener weightListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current=mPurchaseLayout.indexOfChild(view);
                weightType=v.getId()==R.id.tare_button?1:0;
                showWeightDialog();
            }
        };
        view.findViewById(R.id.rough_weight_button).setOnClickListener(weightListener); //毛重获取方式
        view.findViewById(R.id.tare_button).setOnClickListener(weightListener); //皮重获取方式

        EditText weightText= (EditText) view.findViewById(R.id.weight_text); //净重
        EditText priceText= (EditText) view.findViewById(R.id.price_text); //单价
        EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
        EditText tare= (EditText) view.findViewById(R.id.tare_text); //皮重
        // Price is limited by DigitsValueFilter set to 3 plus a length cap of 8 characters; net
        // weight by the same filter set to 2 plus a cap of 10.
        priceText.setFilters(new InputFilter[] {new DigitsValueFilter().setDigits(3), new InputFilter.LengthFilter(8)});
        weightText.setFilters(new InputFilter[] {new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(10)});
        // Gross and tare changes recompute both net weight and amount; net weight and price
        // changes only recompute the amount.
        roughWeight.addTextChangedListener(textWatcher);
        tare.addTextChangedListener(textWatcher);
        weightText.addTextChangedListener(textWatcher1);
        // Every input keeps current on this row, so the shared watchers, which have no row
        // reference of their own, compute the row being edited.
        weightText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
            }
        });
        roughWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
                // Losing focus repeats the computation with warnings turned on, so format and sign
                // problems are reported once the user leaves the field and not on every keystroke.
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        tare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        priceText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
            }
        });
        priceText.addTextChangedListener(textWatcher1);
        // size rises only after the row is attached, so the title above was built from the old
        // count.
        mPurchaseLayout.addView(view);
        size++;
    }

    /**
     * Shared by the gross and tare fields of every row. getWeight must run first because getMoney
     * reads the net weight that getWeight writes.
     */
    TextWatcher textWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Shared by the price fields and the hand-typed net weight fields; recomputes the current
     * row's amount and the totals.
     */
    TextWatcher textWatcher1=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            getMoney(false);
        }
    };

    /**
     * Reapplies the adjustment to the total as the adjustment text changes.
     */
    TextWatcher textWatcher3=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            modifyMoney(false);
        }
    };

    private PurchaseOrder purchaseOrder;
    /**
     * 修改采购信息
     * 需要请求接口，获取原数据
     * @param bean
     */
    private void addPurchaseItem(final PurchaseOrderItem bean, int index){
        // Builds a row already filled from an existing order item. The cargo is stored in goods
        // under the given index first, so submitRequest finds it without a new pick.
        GoodsBean goodsBean=new GoodsBean();
        goodsBean.setCategoryName(bean.getCargoName());
        goodsBean.setCategoryType(bean.getCategoryType());
        goods.put(index+"",goodsBean);
        final View view= LayoutInflater.from(mContext).inflate(R.layout.item_purchase_layout,null);
        TextView titleText= (TextView) view.findViewById(R.id.item_title_text);
        TextView deleteText= (TextView) view.findViewById(R.id.item_delete_text);
        deleteText.setVisibility(View.INVISIBLE);
        titleText.setText("货名"+Utils.int2chineseNum(index+1));
        RelativeLayout goodsLayout= (RelativeLayout) view.findViewById(R.id.goods_layout);
        goodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With custom pricing on ("1"), the cargo can't be changed from this row.
                if(!"1".equals(isModifyPrice)) {
                    current = mPurchaseLayout.indexOfChild(view);
                    GoodsBean goodsBean = goods.get(current + "");
                    Intent intent = new Intent(mContext, SelectGoodsActivity.class);
                    if (goodsBean != null) {
                        intent.putExtra("goods", goodsBean.getCategoryName());
                    }
                    startActivityForResult(intent, REQUEST_CODE_GOODS);
                }
            }
        });
        TextView goods= (TextView) view.findViewById(R.id.goods_text);
        goods.setText(bean.getCargoName());
        goods.setTextColor(0xFF151515);
        // Both buttons record the row and which weight field to fill before opening the source
        // dialog, which the Bluetooth handler and the scan callback rely on.
        TextView roughWeightBtn= (TextView) view.findViewById(R.id.rough_weight_button); //毛重获取方式
        roughWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current=mPurchaseLayout.indexOfChild(view);
                weightType=0;
                showWeightDialog();
            }
        });
        TextView tareBtn= (TextView) view.findViewById(R.id.tare_button); //皮重获取方式
        tareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                current=mPurchaseLayout.indexOfChild(view);
                weightType=1;
                showWeightDialog();
            }
        });

        EditText weightText= (EditText) view.findViewById(R.id.weight_text); //净重
        EditText priceText= (EditText) view.findViewById(R.id.price_text); //单价
        EditText desc= (EditText) view.findViewById(R.id.desc_text); //备注
        EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
        EditText tare= (EditText) view.findViewById(R.id.tare_text); //皮重
        TextView totalMoney= (TextView) view.findViewById(R.id.purchase_price_text); //每个货品的采购总额

        // Stored values are converted to display units through Utils: weights by g2kg, unit price
        // with 3 decimals and amount with 0.
        roughWeight.setText(Utils.g2kg(bean.getGrossWeight()));
        tare.setText(Utils.g2kg(bean.getTareWeight()));
        weightText.setText(Utils.g2kg(bean.getNetWeight()));
        priceText.setText(Utils.fen2yuanScale3(bean.getUnitPrice()));
        desc.setText(bean.getRemark());
        totalMoney.setText("¥"+Utils.fen2yuanScale0(bean.getAmount()));

        priceText.setFilters(new InputFilter[] {new DigitsValueFilter().setDigits(3), new InputFilter.LengthFilter(8)});
        roughWeight.setFilters(new InputFilter[] {new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(10)});
        tare.setFilters(new InputFilter[] {new DigitsValueFilter().setDigits(2), new InputFilter.LengthFilter(10)});
        roughWeight.addTextChangedListener(textWatcher);
        tare.addTextChangedListener(textWatcher);
        roughWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        tare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                current=mPurchaseLayout.indexOfChild(view);
                if(!hasFocus){
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        priceText.addTextChangedListener(textWatcher1);
        // With custom pricing on, price, weights and remark are locked and their hints cleared, so
        // the row shows read-only values.
        if("1".equals(isModifyPrice)){ //开启了自定义
            priceText.setEnabled(false);
            roughWeight.setEnabled(false);
            tare.setEnabled(false);
            desc.setEnabled(false);
            priceText.setHint("");
            roughWeight.setHint("");
            tare.setHint("");
            desc.setHint("");
        }
        mPurchaseLayout.addView(view);
    }

    /**
     * 删除货名弹窗
     * @param view
     */
    private void removeItemDialog(final View view,String goods){
        // Asks before removing a row. On confirm the row count drops, the view is removed and the
        // remaining titles are renumbered.
        final Dialog dialog=new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageTV= (TextView) contentView.findViewById(R.id.dialog_message_text); //信息
        messageTV.setText("是否确认要删除"+goods+"？");
        TextView cancelBtn= (TextView) contentView.findViewById(R.id.dialog_cancel_text); //取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn= (TextView) contentView.findViewById(R.id.dialog_ok_text); //确定按钮
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                size--;
                mPurchaseLayout.removeView(view);
                clearItem();
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width,params.height);
        dialog.show();
    }

    /**
     * 清空重新排序
     */
    private void clearItem(){
        // Titles come from position, so after a removal they run 1..n again; only the title text
        // changes.
        for(int i=0;i<mPurchaseLayout.getChildCount();i++){
            TextView titleText= (TextView) (mPurchaseLayout.getChildAt(i)).findViewById(R.id.item_title_text);
            titleText.setText("货名"+Utils.int2chineseNum(i+1));
        }
    }

    /**
     * 计算毛重皮重和净重
     * validate 是否需要进行非法判断
     */
    private void getWeight(boolean validate){
        // Computes net weight = gross - tare for row current, rounded HALF_UP to 2 places. For
        // example gross 50.5 and tare 10.25 give "40.25", while gross 5 and tare 8 give "-3".
        View view=mPurchaseLayout.getChildAt(current);
        final EditText weightText= (EditText) view.findViewById(R.id.weight_text); //净重
        final EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
        final EditText tare= (EditText) view.findViewById(R.id.tare_text); //皮重

        String rough=roughWeight.getText().toString().trim();
        String weight="";
        String t=tare.getText().toString().trim();
        if(!TextUtils.isEmpty(rough)){
            // A value that starts with "." is not parsed; it is reported only when validate is true,
            // and the net weight is left unchanged.
            if('.'!=rough.charAt(0)){ //第一位不是小数点
                // Going through String.valueOf(double) gives BigDecimal the short decimal form, so
                // "50.5" does not pick up binary fraction digits. An empty or "."-led tare counts
                // as 0.
                BigDecimal bigRough=new BigDecimal(String.valueOf(Double.parseDouble(rough)));
                BigDecimal bigTare=new BigDecimal(String.valueOf(0));
                if(!TextUtils.isEmpty(t)&&'.'!=t.charAt(0)){
                    bigTare=new BigDecimal(String.valueOf(Double.parseDouble(t)));
                }
                BigDecimal bigBack=new BigDecimal(String.valueOf(0));
                BigDecimal result=bigRough.subtract(bigTare).subtract(bigBack);
                result=result.divide(new BigDecimal("1"),2, RoundingMode.HALF_UP);
                weight=result.stripTrailingZeros().toPlainString();
                Log.i("lihua","weight:"+weight);
                // The plain decimal text is written, so getMoney can parse it back in any locale.
                weightText.setText(weight);
                // Once a gross weight is present the net weight is derived and can't be typed; it
                // becomes editable again only when the gross field is emptied.
                weightText.setEnabled(false);
            }else if(validate){
                EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
            }
        }else{
            weightText.setEnabled(true);
        }
        if(!TextUtils.isEmpty(weight)){
            // A negative net weight is still written to the field; the warning only appears on a
            // validating call.
            if(Double.parseDouble(weight)<0&&validate){
                EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
            }
        }
    }

    /**
     * 计算采购总计
     * validate 是否需要进行非法判断
     */
    private void getMoney(boolean validate){
        // Recomputes row current's amount as price × net weight, then sums all rows, rounds the
        // sum by settings and applies the adjustment. The result goes to mMoneyTV, mChangeResultTV
        // and money.
        View view=mPurchaseLayout.getChildAt(current);
        EditText priceText= (EditText) view.findViewById(R.id.price_text); //单价
        TextView totalMoney= (TextView) view.findViewById(R.id.purchase_price_text); //每个货品的采购总额
        EditText weightText= (EditText) view.findViewById(R.id.weight_text); //净重

        String price=priceText.getText().toString().trim();
        String weight=weightText.getText().toString().trim();
        // An empty or "."-led net weight counts as 0, so entering a price alone gives an amount
        // of "¥0".
        if(TextUtils.isEmpty(weight)||'.'==weight.charAt(0)){
            weight="0";
        }
        String result="";
        if(!TextUtils.isEmpty(price)){
            if('.'!=price.charAt(0)){ //第一位不是小数点
                // Example: price 2.5 and weight 40.25 give 100.625, which is cut with DOWN to 2
                // places and stored as "¥100.62".
                result=new BigDecimal(String.valueOf(Double.parseDouble(price))).multiply(new BigDecimal(String.valueOf(weight))).
                        subtract(new BigDecimal(String.valueOf(0))).toPlainString();
                result=new BigDecimal(result).divide(new BigDecimal("1"),2, RoundingMode.DOWN).stripTrailingZeros().toPlainString();
                totalMoney.setText("¥"+result);
            }else if(validate){
                EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
            }
        }

        if(!TextUtils.isEmpty(result)){
            if(Double.parseDouble(result)<0&&validate){
                EplusyunAppState.getInstance().showToast("当前金额为负数，请重新输入");
            }
        }
        // Every row's amount text starts with "¥", which substring(1) removes before adding. Rows
        // whose amount text is still empty are skipped.
        money="0";
        for(int i=0;i<mPurchaseLayout.getChildCount();i++){
            TextView textView= (TextView) mPurchaseLayout.getChildAt(i).findViewById(R.id.purchase_price_text);
            String text=textView.getText().toString();
            if(!TextUtils.isEmpty(text)){
                money=new BigDecimal(money).add(new BigDecimal(text.substring(1))).toPlainString();
            }
        }
        BigDecimal bigDecimal=new BigDecimal(money);
        if(settings!=null&&!"1".equals(settings)){ //抹个位
            if("2".equals(settings)){ //直接抹个位
                money=bigDecimal.divide(new BigDecimal("1"),0,RoundingMode.DOWN).toPlainString(); //去掉后面的小数点
                // Mode "2" cuts the fraction and then replaces the last digit with 0, so 137.9
                // becomes "130". A one-digit total such as 7 becomes "0".
                money=money.substring(0,money.length()-1)+"0";
            }else{ //大于等于5取5，小于5取0
                money=bigDecimal.divide(new BigDecimal("1"),0,RoundingMode.DOWN).toPlainString(); //去掉后面的小数点
                // The last digit of the truncated total picks 5 or 0: 137 becomes "135" and 132
                // becomes "130".
                int endNum=Integer.parseInt(money.substring(money.length()-1));
                if(endNum>=5){
                    money=money.substring(0,money.length()-1)+"5";
                }else{
                    money=money.substring(0,money.length()-1)+"0";
                }
            }
        }else{ //抹小数
            // Mode "1" keeps the whole yuan only: 100.62 becomes "100".
            money=bigDecimal.divide(new BigDecimal("1"),0,RoundingMode.DOWN).toPlainString(); //去掉后面的小数点
        }

        mMoneyTV.setText("¥"+money);
        // The adjust button appears once there is a total to adjust.
        mChangeMoneyBtn.setVisibility(View.VISIBLE);
        // Applies the same adjustment as modifyMoney to the freshly rounded total. For example
        // total 135, changeAmount 10 and type "0" give 125.
        changeAmount=mChangeMoneyET.getText().toString().trim();
        if(!TextUtils.isEmpty(changeAmount)&&'.'!=changeAmount.charAt(0)){
            String temp=mMoneyTV.getText().toString();
            String str=temp.substring(temp.lastIndexOf("¥")+1,temp.length());
            BigDecimal changeResult=new BigDecimal(String.valueOf(str));
            // this.type is used because the parameter validate here is only the flag that turns
            // warnings on.
            if(this.type.equals("0")){ //减
                money=changeResult.subtract(new BigDecimal(changeAmount)).toPlainString();
            }else{ //加
                money=changeResult.add(new BigDecimal(changeAmount)).toPlainString();
            }
            mChangeResultTV.setText("¥"+money);
        }else{ //changeAmount为空
            String temp=mMoneyTV.getText().toString();
            money=temp.substring(temp.lastIndexOf("¥")+1);
            mChangeResultTV.setText("¥"+money);
            // With no adjustment, the settlement equals the rounded total, and it must be above 0
            // on a validating call.
            if(!isModify){
                isModifyPrice="0";
            }
            if(!TextUtils.isEmpty(money)){
                if(Double.parseDouble(money)<=0&&validate){
                    EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                }
            }
        }
    }

    /**
     * 车牌号经常联想
     */
    private void queryCarList(){
        // Fills the plate suggestion list from the local car database, filtered by the typed text
        // and the current supplier. Without a supplier nothing is looked up.
        if(TextUtils.isEmpty(supplierId)){
            return;
        }
        String carNo=mLienseTV.getText().toString().trim();
        List<CarNumberBean> list= CarDbUtil.getInstance().queryCarList(carNo,supplierId);
        if(list!=null&&list.size()>0){
            // After a suggestion is picked, the text change skips showing the list once and turns
            // the flag back on.
            if(isShowCarDialog){ //点击了item，不需要再显示
                showCarList(list);
            }else{
                isShowCarDialog=true;
            }
        }else{ //为空
            // No matches closes any open list, so stale plates are not left on screen.
            if(mPopWindow!=null){
                mPopWindow.dismiss();
            }
        }
    }

    /**
     * 显示车牌号联想列表
     */
    private void showCarList(List<CarNumberBean> list){
        // Replaces any open list with a new popup below the plate field, one row per plate with a
        // 1 px divider under each.
        if(mPopWindow!=null){
            mPopWindow.dismiss();
        }
        mPopWindow=new PopupWindow();
        View contentView=LayoutInflater.from(mContext).inflate(R.layout.dialog_select_car,null);
        LinearLayout carLayout= (LinearLayout) contentView.findViewById(R.id.area_layout);
        if(list.size()>0){
            for (int i=0;i<list.size();i++){
                final CarNumberBean bean=list.get(i);
                final TextView text=new TextView(mContext);
                text.setText(bean.getCarNumber());
                text.setTextSize(12);
                text.setTextColor(0xFF191919);
                LinearLayout.LayoutParams params1=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(30,0,30,0);
                text.setLayoutParams(params1);
                text.setMinHeight(Utils.dp2px(mContext,30));
                text.setGravity(Gravity.CENTER_VERTICAL);
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPopWindow.dismiss();
                        // Clearing the flag before setText matters: setText fires the plate
                        // watcher straight away, and the flag stops the list from opening again.
                        isShowCarDialog=false;
                        mLienseTV.setText(bean.getCarNumber());
                    }
                });
                carLayout.addView(text);
                View view=new View(mContext);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,1));
                view.setBackgroundColor(0xFFD7D7D7);
                carLayout.addView(view);
            }
        }
        mPopWindow.setContentView(contentView);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.showAsDropDown(mLienseTV, 0,10);
    }

    private void showSelectDialog(){
        // Uses its own local popup, separate from the mPopWindow field used for plate suggestions.
        // Choosing an option sets type and recomputes right away.
        final PopupWindow mPopWindow=new PopupWindow();
        View contentView= LayoutInflater.from(mContext).inflate(R.layout.dialog_select_change_type,null);
        final TextView subTV= (TextView) contentView.findViewById(R.id.change_type_subtract);
        subTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="0";
                mChangeTypeTV.setText(subTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });
        final TextView addTV= (TextView) contentView.findViewById(R.id.change_type_add);
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type="1";
                mChangeTypeTV.setText(addTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });
        mPopWindow.setContentView(contentView);
        mPopWindow.setWidth(Utils.dp2px(mContext,100));
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopWindow.showAsDropDown(mChangeTypeTV, 0, 0);
    }

    /**
     * 自定义数值点击弹窗（毛重和皮重）
     */
    private void  showWeightDialog(){
        // Lets the user choose the weight source for the row and field already stored in current
        // and weightType: a device code scan or the Bluetooth scale.
        final Dialog dialog=new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_weight, null);
        ImageView cancelBtn= (ImageView) contentView.findViewById(R.id.purchase_close_button); //关闭弹窗按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView scanBtn= (TextView) contentView.findViewById(R.id.purchase_scan_button); //二维码扫描按钮
        scanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result comes back in onActivityResult under REQUEST_CODE_SCAN and is
                // written into the field chosen before this dialog opened.
                dialog.dismiss();
                Intent intent=new Intent(mContext, MipcaActivityCapture.class);
                startActivityForResult(intent,REQUEST_CODE_SCAN);
            }
        });
        TextView bluetoothBtn= (TextView) contentView.findViewById(R.id.purchase_bluetooth_button); //蓝牙连接按钮
        bluetoothBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // When the scale is already connected, readings flow into the chosen field through
                // mHandler, so only a prompt to weigh is shown.
                if(isConnect){
                    EplusyunAppState.getInstance().showToast("蓝牙秤已连接，请称重");
                }else{
                    EplusyunAppState.getInstance().showToast("蓝牙秤正在连接，请稍候");
                    if(Build.VERSION.SDK_INT>=6.0){ //动态权限申请
                        if(ActivityCompat.checkSelfPermission(mApplicationContext,Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
                            startBluetooth();
                        }else{
                            ActivityCompat.requestPermissions(PurchaseActivity2.this, new String[]{Manifest.permission.BLUETOOTH_ADMIN,Manifest.permission.BLUETOOTH}, 1);
                        }
                    }else{
                        startBluetooth();
                    }
                }
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width,params.height);
        dialog.show();
    }

    /**
     * 切换加减类型后重新计算结算金额
     */
    private void changeMoney(){
        // Reapplies the adjustment after the add or subtract choice changes. It always warns when
        // the result is not above 0 and skips an adjustment that starts with ".".
        changeAmount=mChangeMoneyET.getText().toString().trim();
        if(!TextUtils.isEmpty(changeAmount)&&'.'!=changeAmount.charAt(0)){
            String temp=mMoneyTV.getText().toString();
            String str=temp.substring(temp.lastIndexOf("¥")+1,temp.length());
            BigDecimal changeResult=new BigDecimal(String.valueOf(str));
            if(type.equals("0")){ //减
                money=changeResult.subtract(new BigDecimal(changeAmount)).toPlainString();
            }else{ //加
                money=changeResult.add(new BigDecimal(changeAmount)).toPlainString();
            }
            mChangeResultTV.setText("¥"+money);
        }
        if(!TextUtils.isEmpty(money)){
            if(Double.parseDouble(money)<=0){
                EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
            }
        }
    }

    /**
     * 更改金额
     * validate 是否需要进行非法判断
     */
    private void modifyMoney(boolean validate){
        // Applies the typed adjustment to the rounded total shown in mMoneyTV and writes the
        // result to mChangeResultTV and money. validate here only turns on the warnings.
        changeAmount=mChangeMoneyET.getText().toString().trim();
        if(!TextUtils.isEmpty(changeAmount)){
            // A value starting with "." is not applied, and money keeps its last value.
            if('.'!=changeAmount.charAt(0)){ //第一位不是小数点
                String temp=mMoneyTV.getText().toString();
                String str=temp.substring(temp.lastIndexOf("¥")+1,temp.length());
                BigDecimal changeResult=new BigDecimal(String.valueOf(str));
                if(this.type.equals("0")){ //减
                    money=changeResult.subtract(new BigDecimal(changeAmount)).toPlainString();
                }else{ //加
                    money=changeResult.add(new BigDecimal(changeAmount)).toPlainString();
                }
                mChangeResultTV.setText("¥"+money);
                // A valid adjustment marks the order as custom priced; the flag is sent in the add
                // request.
                isModifyPrice="1";
            }else if(validate){
                EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
            }
            if(!TextUtils.isEmpty(money)){
                if(Double.parseDouble(money)<=0&&validate){
                    EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
                }
            }
        }else{ //changeAmount为空
            // An empty adjustment makes the settlement equal to the displayed total again.
            String temp=mMoneyTV.getText().toString();
            money=temp.substring(temp.lastIndexOf("¥")+1);
            mChangeResultTV.setText("¥"+money);
            if(!isModify){
                isModifyPrice="0";
            }
            if(!TextUtils.isEmpty(money)){
                if(Double.parseDouble(money)<=0&&validate){
                    EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Sends each returning screen back to its handler: supplier, cargo for row current, a
        // scanned device weight, the Bluetooth enable result and the rounding mode.
        if(requestCode == REQUEST_CODE_SUPPLIER){ //选择供应商返回
            if(data!=null){
                Supplier supplier= (Supplier) data.getSerializableExtra("supplier");
                supplierId=supplier.getMerchantId();
                supplierName=supplier.getMerchantName();
                if(TextUtils.isEmpty(supplier.getNickName())){
                    mSupplierTV.setText(supplier.getMerchantName());
                }else{
                    mSupplierTV.setText(supplier.getNickName());
                }
                mSupplierTV.setTextColor(0xFF151515);
            }else{ //为空，清空供应商
                supplierId="";
                supplierName="";
                mSupplierTV.setText("请选择供应商");
                mSupplierTV.setTextColor(0xFFCCCCCC);
            }
        }else if(requestCode==REQUEST_CODE_GOODS){ //选择货名
            // current still holds the row whose cargo picker was opened, so the choice lands in
            // that row and under that row's key in goods.
            View view=mPurchaseLayout.getChildAt(current);
            TextView goods= (TextView) view.findViewById(R.id.goods_text);
            if(data!=null){
                GoodsBean goodsBean= (GoodsBean) data.getSerializableExtra("goods");
                goods.setText(goodsBean.getCategoryName());
                goods.setTextColor(0xFF151515);
                this.goods.put(current+"",goodsBean);
            }else{ //为空，清空货名
                // A cancelled pick removes the row's cargo, and submitRequest will then stop at
                // this row.
                if(this.goods.containsKey(current+"")){
                    this.goods.remove(current+"");
                }
                goods.setText("请选择货名");
                goods.setTextColor(0xFFCCCCCC);
            }
        }else if(requestCode==REQUEST_CODE_SCAN){ //二维码扫描
            if(data!=null){
                String code=data.getStringExtra("result");
                // Only codes containing "weixin" are accepted. The part after the last "/" is sent
                // to the server to identify the device.
                if(!TextUtils.isEmpty(code)&&code.contains("weixin")){ //设备二维码
                    int index=code.lastIndexOf("/");
                    String temp=code.substring(index+1,code.length());
                    Log.i("lihua",temp);
                    GetWXCodeInfoRequest request=new GetWXCodeInfoRequest(temp, new HttpOnNextListener<EquipmentBean>() {
                        @Override
                        public void onNext(EquipmentBean bean) {
                            if(bean!=null){
                                // Two chained requests: the code lookup returns the device, whose
                                // equNo is then used to fetch its current weight.
                                GetEquipmentWeightRequest request1=new GetEquipmentWeightRequest(bean.getEquNo(),null,
                                        null,null,null,"0", new HttpOnNextListener<EquipmentWeight>() {
                                    @Override
                                    public void onNext(@Nullable EquipmentWeight bean) {
                                        if(bean!=null){
                                            // current and weightType are read when the weight
                                            // arrives, not when the scan began, so the field is
                                            // whatever is selected at that moment.
                                            View view=mPurchaseLayout.getChildAt(current);
                                            final EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
                                            final EditText tare= (EditText) view.findViewById(R.id.tare_text); //皮重
                                            if(weightType==0){
                                                roughWeight.setText(bean.getWeight());
                                            }else{
                                                tare.setText(bean.getWeight());
                                            }
                                        }
                                    }
                                },mContext);
                                httpManager.doHttpDeal(request1);
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                }else{
                    EplusyunAppState.getInstance().showToast("无法识别当前二维码");
                }

            }
        }else if(requestCode==0){ //打开蓝牙
            // Tries every paired device first; connectBluetooth ignores the ones that don't have
            // an accepted scale name. Discovery then starts for unpaired devices.
            Set<BluetoothDevice> sets = bluetoothAdapter.getBondedDevices();
            if(sets!=null&&!sets.isEmpty()){ //已匹配设备不为空
                deviceList.clear();
                for(BluetoothDevice bluetoothDevice:sets){
                    deviceList.add(bluetoothDevice);
                    if(TextUtils.isEmpty(bluetoothDevice.getName())){
                        Log.i("lihua",bluetoothDevice.getAddress());
                    }else{
                        Log.i("lihua",bluetoothDevice.getName());
                    }
                    connectBluetooth(bluetoothDevice);
                }
            }
            scanBluetooth();
        }else if(requestCode==4){
            if(data!=null){
                // The new rounding mode takes effect at once, because getMoney recomputes the
                // total with it.
                settings =data.getStringExtra("settings");
                if("1".equals(settings)){
                    mSettingTV.setText("抹小数");
                }else if("2".equals(settings)){
                    mSettingTV.setText("抹个位");
                }else{
                    mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
                }
                getMoney(false);
            }
        }
    }

    /**
     * 提交请求
     */
    private void submitRequest(final boolean isPrint){
        // Checks the supplier, a positive settlement amount and every row in order. The first
        // failure shows a toast naming the row and stops; only a full pass reaches the
        // confirmation dialog.
        mList.clear();
        if(TextUtils.isEmpty(supplierId)){
            EplusyunAppState.getInstance().showToast("请选择供应商");
            return;
        }

        // money is the adjusted settlement, so an adjustment that brings the total to 0 or below
        // stops the submit here.
        if(Double.parseDouble(money)<=0){
            EplusyunAppState.getInstance().showToast("订单合计金额必须大于0");
            return;
        }
        for(int i=0;i<mPurchaseLayout.getChildCount();i++){
            PurchaseOrder order=new PurchaseOrder();
            GoodsBean goodsBean=goods.get(i+"");
            // The row label in messages uses the 1-based position, for example "货名三" for the third
            // row.
            String n="货名"+Utils.int2chineseNum(i+1);
            if(goodsBean==null){
                EplusyunAppState.getInstance().showToast(n+"请选择货名");
                return;
            }
            order.setCargoName(goodsBean.getCategoryName());
            order.setCategoryType(goodsBean.getCategoryType());
            View view=mPurchaseLayout.getChildAt(i);
            EditText weightText= (EditText) view.findViewById(R.id.weight_text); //净重
            String weight=weightText.getText().toString().trim();
            if(TextUtils.isEmpty(weight)){ //净重为空
                EplusyunAppState.getInstance().showToast(n+"净重为必填项");
                return;
            }
            if('.'==weight.charAt(0)||Double.parseDouble(weight)<=0){
                EplusyunAppState.getInstance().showToast(n+"净重必须大于0");
                return;
            }
            EditText priceText= (EditText) view.findViewById(R.id.price_text); //单价
            String price=priceText.getText().toString().trim();
            if(TextUtils.isEmpty(price)){
                EplusyunAppState.getInstance().showToast(n+"请输入单价");
                return;
            }
            if('.'==price.charAt(0)){
                EplusyunAppState.getInstance().showToast(n+"单价输入格式有误");
                return;
            }
            // Unit price must lie in the open range 0 to 100: 99.999 passes, 100 is rejected.
            if(Double.parseDouble(price)<=0){
                EplusyunAppState.getInstance().showToast(n+"单价必须大于0");
                return;
            }
            if(Double.parseDouble(price)>=100){
                EplusyunAppState.getInstance().showToast(n+"单价需小于100元");
                return;
            }
            EditText desc= (EditText) view.findViewById(R.id.desc_text); //备注
            String remark=desc.getText().toString().trim();
            EditText roughWeight= (EditText) view.findViewById(R.id.rough_weight_text); //毛重
            String rough=roughWeight.getText().toString().trim();
            EditText tareET= (EditText) view.findViewById(R.id.tare_text); //皮重
            String tare=tareET.getText().toString().trim();
            TextView totalMoney= (TextView) view.findViewById(R.id.purchase_price_text); //每个货品的采购总额
            String itemMoney=totalMoney.getText().toString();
            order.setGrossWeight(rough);
            order.setUnitPrice(price);
            order.setNetWeight(weight);
            order.setTareWeight(tare);
            order.setRemark(remark);
            // The row amount is sent without its leading "¥". Gross and tare may be empty strings.
            order.setAmount(itemMoney.substring(1));
            mList.add(order);
        }

        String car=mLienseTV.getText().toString().trim();
        Gson gson=new Gson();
        // The rows go to the server as one JSON array string together with the plate.
        String json=gson.toJson(mList);
        showConfirmDialog(car, json,isPrint);
    }

    /**
     * 显示是否确认提交弹窗
     * @param car 车牌号
     * @param json 货名详情
     */
    private void showConfirmDialog(final String car, final String json, final boolean isPrint){
        final Dialog dialog=new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        TextView messageTV= (TextView) contentView.findViewById(R.id.dialog_message_text); //信息
        messageTV.setText("是否确认提交？");
        TextView cancelBtn= (TextView) contentView.findViewById(R.id.dialog_cancel_text); //取消按钮
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView okBtn= (TextView) contentView.findViewById(R.id.dialog_ok_text); //确定按钮
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Arguments are positional: the supplier id and name, the plate, the rows JSON,
                // the custom pricing flag, the settlement amount, the adjustment type and amount,
                // a literal "0" and the rounding mode.
                AddPurchaseRequest request=new AddPurchaseRequest(supplierId, null, null,
                null, null, null, null, null, null, null,
                        supplierName, null, null, null, null,
                null, car, json, isModifyPrice,
                money, type, changeAmount, "0",settings,new HttpOnNextListener<PurchaseOrder>() {
                            @Override
                            public void onNext(@Nullable PurchaseOrder bean) {
                                if(bean!=null){
                                    EplusyunAppState.getInstance().showToast("采购单提交成功");
                                    // Saving the plate under this supplier is what makes it appear
                                    // later in queryCarList suggestions.
                                    if(!TextUtils.isEmpty(car)) {
                                        CarDbUtil.getInstance().saveOrUpdate(car, supplierId);
                                    }
                                    // Printing needs the order number the server gives back, so it
                                    // begins only after a successful add.
                                    if(isPrint){
                                        printOrder(bean.getOrderNo());
                                    }else{
                                        finish();
                                        Intent intent = new Intent(mContext,PurchaseOrderActivity.class);
                                        startActivity(intent);
                                    }
                                }
                            }
                        },mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(contentView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width,params.height);
        dialog.show();
    }

    private void printOrder(final String order){
        // Lists up to 99 devices of kind "03" and keeps those with status "02". One device is
        // printed to directly, several open a picker, and none ends with a toast.
        QueryEquipmentListRequest request=new QueryEquipmentListRequest(1, 99, "03",
                new HttpOnNextListener<EquipmentPage>() {
                    @Override
                    public void onNext(@Nullable EquipmentPage bean) {
                        if(bean!=null){
                            List<EquipmentBean> list=bean.getRecords();
                            if(list!=null){
                                equipmentList.clear();
                                for (EquipmentBean equipmentBean:list){
                                    // Only devices with status "02" are kept; the picker and the
                                    // print request both index this filtered list.
                                    if("02".equals(equipmentBean.getStatus())){ //设备状态正常
                                        equipmentList.add(equipmentBean);
                                    }
                                }

                                if(equipmentList.size()>0){ //设备列表不为空
                                    // The names are added in the same order as equipmentList, so
                                    // the picker's selected index also indexes that list.
                                    if(equipmentList.size()>1){ //多于1台设备，弹窗选择
                                        ArrayList<String> nameList=new ArrayList<>();
                                        for (EquipmentBean e:equipmentList){
                                            nameList.add(e.getEquName());
                                        }
                                        showWheelDialog(PurchaseActivity2.this.mContext,nameList,order);
                                    }else{ //只有1台设备，直接使用
                                        PrintOrderRequest request1=new PrintOrderRequest(order, equipmentList.get(0).getEquNo(),
                                                new HttpOnNextListener() {
                                                    @Override
                                                    public void onNext(@Nullable Object bean) {
                                                        if(bean!=null){
                                                            EplusyunAppState.getInstance().showToast("打印成功");
                                                        }
                                                        // Once the print request returns, with or without a
                                                        // result, the screen opens the order list and
                                                        // closes.
                                                        setResult(RESULT_OK);
                                                        Intent intent = new Intent(mContext,PurchaseOrderActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                },PurchaseActivity2.this.mContext);
                                        httpManager.doHttpDeal(request1);
                                    }
                                }else{ //设备列表为空
                                    // The order is already saved, so a missing printer does not
                                    // block leaving the screen.
                                    EplusyunAppState.getInstance().showToast("当前没有可用的打印机设备");
                                    setResult(RESULT_OK);
                                    Intent intent = new Intent(mContext,PurchaseOrderActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }else{ //列表为空
                            setResult(RESULT_OK);
                            Intent intent = new Intent(mContext,PurchaseOrderActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                }
        ,this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Bottom sheet with a wheel of printer names. OK prints to the device at the selected index;
     * cancel only closes the sheet and the screen stays open.
     */
    private void showWheelDialog(Context mContext, ArrayList<String> stringList, final String order){
        final Dialog dialog=new Dialog(mContext, R.style.dialog_bottom_full);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_wheelview, null);
        TextView title= (TextView) contentView.findViewById(R.id.title_text);
        title.setVisibility(View.VISIBLE);
        title.setText("选择打印机");
        TextView cancelText= (TextView) contentView.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wv= (WheelView) contentView.findViewById(R.id.wheelView);
        wv.setData(stringList);
        wv.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(WheelView wheelView,int id, String text) {

            }

            @Override
            public void selecting(WheelView wheelView,int id, String text) {

            }
        });
        TextView okText= (TextView) contentView.findViewById(R.id.ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // A negative index means nothing is selected, and then no print request is sent.
                int index=wv.getSelected();
                if(index>=0){
                    final EquipmentBean bean=equipmentList.get(index);
                    PrintOrderRequest request1=new PrintOrderRequest(order, bean.getEquNo(),
                            new HttpOnNextListener() {
                                @Override
                                public void onNext(@Nullable Object bean) {
                                    if(bean!=null){
                                        EplusyunAppState.getInstance().showToast("打印成功");
                                    }
                                    setResult(RESULT_OK);
                                    Intent intent = new Intent(PurchaseActivity2.this.mContext,PurchaseOrderActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            },PurchaseActivity2.this.mContext);
                    httpManager.doHttpDeal(request1);
                }
            }
        });

        contentView.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        ViewGroup.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(params.width,params.height);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        // Row level clicks have their own listeners; only the header, footer and adjustment
        // controls come through here.
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            case R.id.add_purchase_button:
                addPurchaseItem();
                break;
            case R.id.supplier_layout:
                Intent intent1=new Intent(mContext,SelectSupplierActivity.class);
                intent1.putExtra("supplier",supplierId);
                startActivityForResult(intent1,REQUEST_CODE_SUPPLIER);
                break;
            case R.id.change_money_button: //点击加减按钮
                mChangeMoneyLayout.setVisibility(View.VISIBLE);
                // The adjustment area has only just become visible. The 200 ms delay gives it time
                // to be laid out before scrolling to the bottom.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                },200);
                break;
            case R.id.purchase_button: //提交采购单据
                submitRequest(false);
                break;
            case R.id.purchase_print_button: //提交并打印
                submitRequest(true);
                break;
            case R.id.amount_settings_layout:
                // The settings screen gets the current mode and its result comes back under
                // request code 4.
                Intent intent=new Intent(mContext,OrderSettingsMoneyActivity.class);
                intent.putExtra("isSettings",true);
                intent.putExtra("settings", settings);
                startActivityForResult(intent,4);
                break;
            case R.id.change_money_type:
                showSelectDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 蓝牙秤连接及数据读取线程
     */
    private class MyThread extends Thread{
        /**
         * Connects to one scale over RFCOMM and forwards every block it reads to mHandler as text
         * until the stream ends or fails, then closes the socket.
         */
        private BluetoothDevice device;
        private BluetoothSocket socket;

        public MyThread(BluetoothDevice device) {
            this.device=device;
        }

        @Override
        public void run() {

            // Fixed RFCOMM service UUID used both for the insecure socket and for the secure one.
            UUID uuid=UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                } else {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                }
                // connect() blocks, which is why this runs on its own thread.
                socket.connect();
                if(socket.isConnected()){
                    // Set before the connected message is posted, so the dialog shown by the
                    // handler reads the success text.
                    isConnect=true;

                    Message message=new Message();
                    message.what=0;
                    message.obj=device.getAddress();
                    mHandler.sendMessage(message);

                    InputStream is=socket.getInputStream();
                    byte[] buffer=new byte[1024];
                    int len=-1;
                    // Each read can hold part of a reading or several at once; the handler parses
                    // each chunk on its own and keeps only those that are numeric after cleanup.
                    while((len=is.read(buffer))!=-1){
                        String str=new String(buffer,0,len);
                        Message message1=new Message();
                        message1.what=1;
                        message1.obj=str;
                        mHandler.sendMessage(message1);
                    }
                }
            }catch (Exception e){
                isConnect=false;
                mHandler.sendEmptyMessage(-1);
            }finally {
                if(socket!=null){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Closing from another thread unblocks the read or connect in run(), which then ends
         * through the catch and finally blocks.
         */
        public void disconnect(){
            if(socket!=null){
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Stops pending scale and discovery callbacks, discovery itself and the reader thread when
        // the screen goes away.
        super.onDestroy();
        // Drops queued readings and the 20 s discovery timeout, so none of them run against views
        // that no longer exist.
        mHandler.removeCallbacksAndMessages(null);
        if(bluetoothAdapter!=null){
            bluetoothAdapter.cancelDiscovery();
        }
        if(isConnect){
            unregisterReceiver(btReceiver);
        }
        if(thread!=null){
            if(isConnect){
                thread.disconnect();
            }
            // interrupt alone does not unblock a socket read; closing the socket through
            // disconnect is what ends the loop.
            thread.interrupt();
            thread=null;
        }
    }

    /**
     * 蓝牙
     */
    public BluetoothAdapter getBluetooth(){
        // Gets the adapter once and keeps it in the field, and turns Bluetooth on when it is off.
        if(bluetoothAdapter==null){
            bluetoothAdapter=((BluetoothManager) this.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        }
        if(!bluetoothAdapter.isEnabled()){
            bluetoothAdapter.enable();
        }
        return bluetoothAdapter;
    }

    private void startBluetooth(){
        bluetoothAdapter=getBluetooth();
        if(bluetoothAdapter==null){
            EplusyunAppState.getInstance().showToast("当前设备没有蓝牙模块");
        }else{
            Intent intent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(intent,0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 is the permission request from the weight dialog; a grant continues into
        // startBluetooth.
        if(requestCode==1){
            if(grantResults.length>0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                startBluetooth();
            }
        }
    }

    /**
     * 搜索其他设备
     */
    private void scanBluetooth(){
        // Starts discovery and registers btReceiver for it. After 20 s discovery is cancelled, and
        // a toast appears if neither paired nor found devices were collected.
        bluetoothAdapter.startDiscovery();
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(btReceiver,intentFilter);
        // Posted through mHandler, so onDestroy's removeCallbacksAndMessages also drops this
        // timeout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.cancelDiscovery();
                if(deviceList.size()<=0){
                    EplusyunAppState.getInstance().showToast("未搜索到任何蓝牙设备");
                }
            }
        },20000);

    }

    /**
     * 连接蓝牙设备
     */
    private void connectBluetooth(BluetoothDevice device){
        // Only devices named "HC-06" or "WXL-Q10" are used, and only while no scale is connected.
        // The first matching device starts a new reader thread, and any older thread has its
        // socket closed and is interrupted first.
        if(Constants.BLUETOOTH.equals(device.getName())||Constants.BLUETOOTH2.equals(device.getName())){
            if(!isConnect){
                if(thread!=null){
                    thread.disconnect();
                    thread.interrupt();
                    thread=null;
                }
                device.createBond();
                // Discovery is stopped before connecting, since the new MyThread starts its socket
                // connect right away.
                bluetoothAdapter.cancelDiscovery();
                thread=new MyThread(device);
                thread.start();
                mDevice=device;
            }
        }
    }

    /**
     * 广播
     */
    private class MyReceiver extends BroadcastReceiver{

        /**
         * Handles discovery broadcasts; only ACTION_FOUND is acted on, while the started and
         * finished actions are received and ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if(BluetoothDevice.ACTION_FOUND.equals(action)){ //找到设备了
                BluetoothDevice device= intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices were already tried in onActivityResult, so only unpaired ones are
                // recorded here and passed to connectBluetooth.
                if(device!=null&&device.getBondState()!= BluetoothDevice.BOND_BONDED){ //设备不为空，没有绑定过
                    deviceList.add(device);
                    if(TextUtils.isEmpty(device.getName())){
                        Log.i("lihua",device.getAddress());
                    }else{
                        Log.i("lihua",device.getName());
                    }
                    connectBluetooth(device);
                }
            }

        }
    }

}
