/*
 * Drives a purchase-order form: the user picks a supplier and goods and enters or captures gross
 * and tare weights. From these the screen derives a net weight and a rounded total, then submits,
 * edits or prints the order through HTTP requests. Text watchers and focus listeners chain
 * getWeight into getMoney and then into the adjustment logic. All of these share the weight,
 * money, changeType and settings fields. A Bluetooth scale path pairs with a named device, reads
 * its stream on a worker thread and passes readings to the UI through mHandler and a shared
 * static. When an equipment value is passed in, Bluetooth is skipped and a local draft is kept
 * through OrderDbUtil.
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
import android.provider.Settings;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prilaren.recycle.Constants;
import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.EquipmentBean;
import com.prilaren.recycle.bean.EquipmentPage;
import com.prilaren.recycle.bean.GoodsBean;
import com.prilaren.recycle.bean.MessageEvent;
import com.prilaren.recycle.bean.PurchaseOrder;
import com.prilaren.recycle.bean.RateBean;
import com.prilaren.recycle.bean.Supplier;
import com.prilaren.recycle.bean.SupplierPage;
import com.prilaren.recycle.db.CarDbUtil;
import com.prilaren.recycle.db.CarNumberBean;
import com.prilaren.recycle.db.OrderBean;
import com.prilaren.recycle.db.OrderDbUtil;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddPurchaseRequest;
import com.prilaren.recycle.request.EditPurchaseRequest;
import com.prilaren.recycle.request.GetSupplierListRequest;
import com.prilaren.recycle.request.PrintOrderRequest;
import com.prilaren.recycle.request.QueryEquipmentListRequest;
import com.prilaren.recycle.request.QueryRateInfoRequest;
import com.prilaren.recycle.utils.DigitsValueFilter;
import com.prilaren.recycle.utils.SPUtils;
import com.prilaren.recycle.utils.Utils;
import com.prilaren.recycle.views.MyScrollView;
import com.prilaren.recycle.views.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class PurchaseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult; the Bluetooth enable prompt and the
     * rounding-settings screen use the literals 0 and 3 there instead.
     */
    private int REQUEST_CODE_SUPPLIER = 2;
    private int REQUEST_CODE_GOODS = 1;
    private RelativeLayout mGoodsLayout;
    private TextView mSupplierTV, mGoodsTV;
    private EditText mCostTV,mRoughTV,mTareTV,mDeductTV,mPercenTV,mWeightTV,mPriceTV,mRemarkTV;
    private EditText mLienseTV;
    private TextView mPurchaseBtn;
    private TextView mRoughBtn,mTareBtn;
    private TextView mPrintBtn;
    private ImageView mBackIV;
    private RelativeLayout mSupplierLayout;
    /**
     * Set from a loaded order, the default-supplier lookup or the supplier picker. While it is
     * empty, submission, plate suggestions and the local draft all stop early.
     */
    private String supplierId;
    private String supplierName;
    /**
     * Holds the goods category name taken from GoodsBean or the order's cargo name, and is sent as
     * that name in the requests.
     */
    private String goodsId;
    private RelativeLayout mBluetoothLayout;
    private RelativeLayout mSettingsLayout;
    private TextView mBluetoothTV;
    private BluetoothAdapter bluetoothAdapter;
    private TextView mMoneyTV;
    /**
     * Net weight as a plain decimal string, in kg outside equipment mode. getWeight and getMoney
     * write it; startRequest, saveOrder and the requests read it, so they send the value from the
     * last recalculation.
     */
    private String weight = "0";
    /**
     * Final amount in yuan: the rounded total, or that total after the manual adjustment. It is
     * what the requests send and what startRequest requires to be above zero.
     */
    private String money = "";
    private TextView mChangeMoneyBtn;
    private LinearLayout mChangeMoneyLayout;
    private EditText mChangeMoneyET;
    private TextView mChangeTypeTV;
    /**
     * Adjustment direction chosen in showSelectDialog: "0" subtracts changeAmount from the rounded
     * total, and any other value adds it.
     */
    private String changeType = "0";
    private String changeAmount;
    private TextView mChangeResultTV;
    private RelativeLayout mDriverLayout;
    private EditText mDriverET;
    private String drvier;
    private MyScrollView scrollView;
    private TextView mSettingTV;
    /**
     * Rounding mode for the total, loaded from SPUtils key orderConfigMoney with default "1". "1"
     * drops decimals, "2" also zeroes the units digit, and any other value snaps the units digit
     * to 0 or 5.
     */
    private String settings;
    /**
     * A non-empty value switches the screen to equipment mode. Bluetooth is hidden and not
     * started, loaded order values are shown without unit conversion, and saveOrder keeps a local
     * draft.
     */
    private String equipment = "";
    private String goodsType;
    /**
     * Every device recorded in this session, bonded or found by discovery. scanBluetooth only uses
     * its size, to decide whether to report that nothing was found.
     */
    private List<BluetoothDevice> deviceList = new ArrayList<>();
    private MyReceiver btReceiver = new MyReceiver();
    private MyThread thread;
    /**
     * Set by MyThread once its socket connects and cleared when the thread fails. It gates the
     * capture buttons' Bluetooth path, connectBluetooth and the retry in onRestart.
     */
    private boolean isConnect = false;
    private int type = 0;
    /**
     * Comes from the isFrom extra, default true. False makes gross and tare of a loaded order
     * read-only, hides the Bluetooth row and keeps Bluetooth from starting.
     */
    private boolean isFromEdit = true;//是否可编辑
    /**
     * Copied from the loaded order's gross and tare image fields, then passed unchanged to
     * AddPurchaseRequest and the local draft.
     */
    private String tareTime;
    private String roughTime;
    private BluetoothDevice mDevice;
    /**
     * Set only in onCreate when an order is loaded in equipment mode; saveOrder writes nothing
     * while it is false.
     */
    private boolean isWeight = false;
    /**
     * Comes from the isConfirm extra. It lets a loaded order go through EditPurchaseRequest even
     * when isFromEdit is false.
     */
    private boolean isConfirm = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private PurchaseOrder purchaseOrder;
    /**
     * Sent with AddPurchaseRequest. getMoney sets "0" when no adjustment is entered, and
     * modifyMoney sets "1" once a well-formed adjustment is applied.
     */
    private String isModifyPrice;
    private TextView mRateTV;
    /**
     * Printers from the last printOrder lookup whose status is "02", kept in reply order so a
     * wheel index from showWheelDialog maps straight back to a device.
     */
    private List<EquipmentBean> equipmentList = new ArrayList<>();
    private PopupWindow mPopWindow;
    /**
     * Lets one car-plate popup be skipped. Picking a plate sets it false before writing the text;
     * the watcher call that follows consumes the flag and resets it to true.
     */
    private boolean isShowCarDialog = true;

    /**
     * Handler bound to the thread that builds the activity; it receives MyThread's messages. what
     * 1 carries a raw chunk from the scale, 0 a successful connect with the device address, and -1
     * a failed or closed connection.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String weight = (String) msg.obj;
                if (!TextUtils.isEmpty(weight.trim())) {
                    // A chunk may hold no usable reading, so only a non-null result replaces the
                    // stored value. The reading goes through g2kg into Constants.BLUETOOTH_WEIGHT,
                    // where the capture buttons pick it up on demand instead of filling fields
                    // live.
                    String g = Utils.getWeighbridgeWeight(weight);
                    if (g != null) {
                        Log.i("PurchaseLog","bluetooth weight:" + g);
                        Constants.BLUETOOTH_WEIGHT = Utils.g2kg(g);
                    }
                }
            } else if (msg.what == -1) {
                // A lost connection hides the capture buttons, so the stored reading can no longer
                // be copied into the form.
                mBluetoothTV.setText("未连接蓝牙称");
                mRoughBtn.setVisibility(View.GONE);
                mTareBtn.setVisibility(View.GONE);
            } else if (msg.what == 0) {
                String address = (String) msg.obj;
                EplusyunAppState.getInstance().showToast("蓝牙称连接成功！");
                // On success the capture buttons reappear, letting the user copy the latest stored
                // reading into gross or tare.
                mBluetoothTV.setText("已连接蓝牙称");
                mRoughBtn.setVisibility(View.VISIBLE);
                mTareBtn.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Attached to gross, tare and deduction; it recomputes net weight and then the total.
     * getWeight writes mWeightTV, which also fires totalWatcher, so getMoney runs a second time
     * from there.
     */
    TextWatcher weightWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Attached to net weight, price and weighing fee. Besides refreshing the total, it toggles
     * inputs so that net weight is either typed directly or derived from gross and tare.
     */
    TextWatcher totalWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            getMoney(false);
            String roughWeight = mRoughTV.getText().toString().trim();
            String netWeight = mWeightTV.getText().toString().trim();
            //直接输入净重时禁用毛重、皮重、扣重和扣率
            if (!TextUtils.isEmpty(netWeight) && TextUtils.isEmpty(roughWeight)) {
                mRoughTV.setEnabled(false);
                mTareTV.setEnabled(false);
                mDeductTV.setEnabled(false);
                mPercenTV.setEnabled(false);
            }
            // Clearing net weight unlocks gross and tare again; deduction and percentage keep the
            // state getWeight last gave them.
            if (TextUtils.isEmpty(netWeight)) {
                mRoughTV.setEnabled(true);
                mTareTV.setEnabled(true);
            }
        }
    };

    /**
     * Keeps the deduction percentage from 0 up to, but not including, 100. It remembers the last
     * accepted text and cursor position and restores them when an edit leaves that range.
     */
    TextWatcher percentWatcher = new TextWatcher() {
        private String outStr = "";
        int location = 0;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String text = charSequence.toString();
            // Only a value already in range is recorded, so outStr holds the last in-range text,
            // or is empty before any.
            if (!TextUtils.isEmpty(text) && '.' != text.charAt(0) && Double.parseDouble(text) >= 0 && Double.parseDouble(text) < 100) {
                outStr = text;
                location = mPercenTV.getSelectionStart();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            String text = charSequence.toString();
            if (!TextUtils.isEmpty(text)) {
                if (Utils.isNumeric(text)) {
                    //超出范围时恢复为上一次的有效输入
                    if (Double.parseDouble(text) >= 100 || Double.parseDouble(text) < 0) {
                        // setText re-enters this watcher with outStr, which is in range, so the
                        // reversion does not repeat. For example, with 50 shown, typing another 0
                        // to make 500 restores 50 and its cursor.
                        mPercenTV.setText(outStr);
                        mPercenTV.setSelection(location);
                        EplusyunAppState.getInstance().showToast("请输入范围在1-100之间的数字");
                    }
                } else {
                    // Non-numeric text only triggers the warning; it is not reverted.
                    EplusyunAppState.getInstance().showToast("请输入范围在1-100之间的数字");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            getWeight(false);
            getMoney(false);
        }
    };

    /**
     * Recomputes the adjusted total on every keystroke in the adjustment field. Messages are held
     * back until focus leaves it, where modifyMoney(true) runs.
     */
    TextWatcher changeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            modifyMoney(false);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        scrollView = (MyScrollView) findViewById(R.id.scrollView);
        mRateTV = (TextView) findViewById(R.id.rate_text);
        mBackIV = (ImageView) findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);
        mSupplierLayout = (RelativeLayout) findViewById(R.id.supplier_layout);
        mSupplierLayout.setOnClickListener(this);
        mSupplierTV = (TextView) findViewById(R.id.supplier_text);
        mGoodsTV = (TextView) findViewById(R.id.goods_text);
        mCostTV = (EditText) findViewById(R.id.cost_text);
        mRoughTV = (EditText) findViewById(R.id.rough_weight_text);
        mTareTV = (EditText) findViewById(R.id.tare_text);
        mDeductTV = (EditText) findViewById(R.id.deduct_weight_text);
        mPercenTV = (EditText) findViewById(R.id.deduct_percentage_text);
        mWeightTV = (EditText) findViewById(R.id.weight_text);
        mPriceTV = (EditText) findViewById(R.id.price_text);
        mRemarkTV = (EditText) findViewById(R.id.desc_text);
        mLienseTV = (EditText) findViewById(R.id.license_text);
        mPurchaseBtn = (TextView) findViewById(R.id.purchase_button);
        mPurchaseBtn.setOnClickListener(this);
        mGoodsLayout = (RelativeLayout) findViewById(R.id.goods_layout);
        mGoodsLayout.setOnClickListener(this);
        mBluetoothLayout = (RelativeLayout) findViewById(R.id.bluetooth_layout);
        mBluetoothLayout.setOnClickListener(this);
        mBluetoothTV = (TextView) findViewById(R.id.bluetooth_title);
        mMoneyTV = (TextView) findViewById(R.id.total_price_text);
        mRoughBtn = (TextView) findViewById(R.id.rough_weight_button);
        mRoughBtn.setOnClickListener(this);
        mTareBtn = (TextView) findViewById(R.id.tare_button);
        mTareBtn.setOnClickListener(this);
        mPrintBtn = (TextView) findViewById(R.id.purchase_print_button);
        mPrintBtn.setOnClickListener(this);
        mRoughTV.addTextChangedListener(weightWatcher);
        mTareTV.addTextChangedListener(weightWatcher);
        mWeightTV.addTextChangedListener(totalWatcher);
        mDeductTV.addTextChangedListener(weightWatcher);
        mPercenTV.addTextChangedListener(percentWatcher);
        // Deduction and percentage start disabled; getWeight enables them only once both gross and
        // tare have text.
        mDeductTV.setEnabled(false);
        mPercenTV.setEnabled(false);
        mChangeMoneyLayout = (LinearLayout) findViewById(R.id.change_money_layout);
        mChangeMoneyBtn = (TextView) findViewById(R.id.change_money_button);
        mChangeMoneyBtn.setOnClickListener(this);
        mChangeMoneyET = (EditText) findViewById(R.id.change_money_text);
        mChangeMoneyET.addTextChangedListener(changeWatcher);
        mChangeMoneyET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    modifyMoney(true);
                }
            }
        });
        mChangeResultTV = (TextView) findViewById(R.id.change_result_text);
        mChangeTypeTV = (TextView) findViewById(R.id.change_money_type);
        mChangeTypeTV.setOnClickListener(this);
        mRoughTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        mTareTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        mDeductTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    getWeight(true);
                    getMoney(true);
                }
            }
        });
        mDriverLayout = (RelativeLayout) findViewById(R.id.driver_layout);
        mDriverET = (EditText) findViewById(R.id.driver_text);
        mDeductTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mPercenTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2)});
        mPriceTV.addTextChangedListener(totalWatcher);
        mCostTV.addTextChangedListener(totalWatcher);
        mPriceTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    getMoney(true);
                }
            }
        });
        mPriceTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(3),new InputFilter.LengthFilter(8)});
        mCostTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(8)});

        // Extras: order is an existing PurchaseOrder, or absent for a new one. isFrom defaults to
        // true, isConfirm defaults to false, and equipment is null when not passed.
        purchaseOrder = (PurchaseOrder) getIntent().getSerializableExtra("order");
        isFromEdit = getIntent().getBooleanExtra("isFrom",true);
        equipment = getIntent().getStringExtra("equipment");
        isConfirm = getIntent().getBooleanExtra("isConfirm",false);

        // In equipment mode the loaded order's values go into the fields as stored, with no gram
        // or fen conversion. Gross and tare are disabled for typing, leaving the capture buttons
        // as the way to change them.
        if (!TextUtils.isEmpty(equipment)) {
            mBluetoothLayout.setVisibility(View.GONE);
            mRoughBtn.setVisibility(View.VISIBLE);
            mTareBtn.setVisibility(View.VISIBLE);
            if (purchaseOrder != null) {
                mRoughTV.setText(purchaseOrder.getGrossWeight());
                mTareTV.setText(purchaseOrder.getTareWeight());
                supplierId = purchaseOrder.getSupplierId();
                supplierName = purchaseOrder.getSupplierName();
                goodsId = purchaseOrder.getCargoName();
                weight = purchaseOrder.getNetWeight();
                mSupplierTV.setText(supplierName);
                mSupplierTV.setTextColor(0xFF151515);
                mGoodsTV.setText(goodsId);
                mGoodsTV.setTextColor(0xFF151515);
                mWeightTV.setText(weight);
                mCostTV.setText(purchaseOrder.getWeighingFee());
                mDeductTV.setText(purchaseOrder.getWeightDeduction());
                mPercenTV.setText(purchaseOrder.getDiscount());
                mPriceTV.setText(purchaseOrder.getUnitPrice());
                mRemarkTV.setText(purchaseOrder.getRemark());
                roughTime = purchaseOrder.getGrossWeightImg();
                tareTime = purchaseOrder.getTareWeightImg();
                isWeight = true;
            }
            mRoughTV.setEnabled(false);
            mTareTV.setEnabled(false);
        } else {
            // For a server order, weights arrive in grams and money in fen. g2kg and the fen2yuan
            // helpers convert them to the kg and yuan the form works in, and unit price uses the
            // three-decimal variant.
            if (purchaseOrder != null) {
                supplierId = "" + purchaseOrder.getSupplierId();
                supplierName = purchaseOrder.getSupplierName();
                goodsId = purchaseOrder.getCargoName();
                roughTime = purchaseOrder.getGrossWeightImg();
                tareTime = purchaseOrder.getTareWeightImg();
                weight = Utils.g2kg(purchaseOrder.getNetWeight());
                money = Utils.fen2yuanOther(purchaseOrder.getAmount());

                mSupplierTV.setText(supplierName);
                mSupplierTV.setTextColor(0xFF151515);
                mGoodsTV.setText(goodsId);
                mGoodsTV.setTextColor(0xFF151515);
                mLienseTV.setText(purchaseOrder.getCarNumber());
                if (!TextUtils.isEmpty(purchaseOrder.getDriver())) {
                    drvier = purchaseOrder.getDriver();
                    mDriverLayout.setVisibility(View.VISIBLE);
                    mDriverET.setText(drvier);
                }
                if (!TextUtils.isEmpty(purchaseOrder.getWeighingFee())) {
                    mCostTV.setText(Utils.fen2yuanOther(purchaseOrder.getWeighingFee()));
                }
                mRoughTV.setText(Utils.g2kg(purchaseOrder.getGrossWeight()));
                mTareTV.setText(Utils.g2kg(purchaseOrder.getTareWeight()));
                // A zero deduction or percentage is left blank, because any text there disables
                // the other field and switches getWeight to a different formula.
                if (!TextUtils.isEmpty(purchaseOrder.getWeightDeduction()) && !"0".equals(purchaseOrder.getWeightDeduction()) && !"0.0".equals(purchaseOrder.getWeightDeduction())) {
                    mDeductTV.setText(Utils.g2kg(purchaseOrder.getWeightDeduction()));
                }
                if (!TextUtils.isEmpty(purchaseOrder.getDiscount()) && !"0".equals(purchaseOrder.getDiscount()) && !"0.0".equals(purchaseOrder.getDiscount())) {
                    mPercenTV.setText(purchaseOrder.getDiscount());
                }
                mWeightTV.setText(weight);
                if (!TextUtils.isEmpty(purchaseOrder.getUnitPrice())) {
                    mPriceTV.setText(Utils.fen2yuanScale3(purchaseOrder.getUnitPrice()));
                }
                mMoneyTV.setText("¥" + money);

                // A read-only order (isFromEdit false) locks gross and tare and hides the
                // Bluetooth row and supplier arrow; the remark is copied back only when the order
                // is editable.
                mRoughTV.setEnabled(isFromEdit);
                mTareTV.setEnabled(isFromEdit);
                if (!isFromEdit) {
                    mBluetoothLayout.setVisibility(View.GONE);
                    findViewById(R.id.supplier_icon).setVisibility(View.INVISIBLE);
                } else {
                    mRemarkTV.setText(purchaseOrder.getRemark());
                }
            }
        }
        // These filters are installed after the loaded values are written, so only later input
        // passes through them.
        mRoughTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mTareTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});
        mWeightTV.setFilters(new InputFilter[]{new DigitsValueFilter().setDigits(2),new InputFilter.LengthFilter(10)});

        // Bluetooth is started only in the same case in which onDestroy unregisters btReceiver.
        // When permission has to be requested, the start waits for onRequestPermissionsResult.
        if (isFromEdit && TextUtils.isEmpty(equipment)) {
            if (Build.VERSION.SDK_INT >= 6.0) {
                int permissionCheck = ActivityCompat.checkSelfPermission(mApplicationContext, Manifest.permission.READ_PHONE_STATE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                    startBluetooth();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH},1);
                }
            } else {
                startBluetooth();
            }
        }
        // Focus, click and every text change on the plate field all refresh the suggestion popup
        // from the local plate store.
        mLienseTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    queryCarList();
                }
            }
        });
        mLienseTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryCarList();
            }
        });
        mLienseTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                queryCarList();
            }
        });
        // The label reflects the stored rounding mode, and getMoney applies the same three cases.
        settings = SPUtils.getString(mContext,"orderConfigMoney","1");
        mSettingsLayout = (RelativeLayout) findViewById(R.id.amount_settings_layout);
        mSettingsLayout.setOnClickListener(this);
        mSettingTV = (TextView) findViewById(R.id.amount_settings_text);
        if ("1".equals(settings)) {
            mSettingTV.setText("抹小数");
        } else if ("2".equals(settings)) {
            mSettingTV.setText("抹个位");
        } else {
            mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
        }
        // Only a new order (no supplier yet) takes the first supplier of the list; a loaded order
        // keeps its own.
        if (TextUtils.isEmpty(supplierId)) {
            selectSupplier();
        }
    }

    /**
     * Takes the first record of the supplier-list reply as the default supplier, showing its
     * nickname when it has one and the merchant name otherwise. A null or empty reply leaves the
     * current selection as it is.
     */
    private void selectSupplier() {
        GetSupplierListRequest supplierListRequest = new GetSupplierListRequest(1, 1, 1, null, new HttpOnNextListener<SupplierPage>() {
            @Override
            public void onNext(SupplierPage result) {
                if (result != null) {
                    if (result.getRecords() != null && !result.getRecords().isEmpty()) {
                        Supplier supplier = result.getRecords().get(0);
                        supplierId = supplier.getMerchantId();
                        supplierName = supplier.getMerchantName();
                        if (TextUtils.isEmpty(supplier.getNickName())) {
                            mSupplierTV.setText(supplier.getMerchantName());
                        } else {
                            mSupplierTV.setText(supplier.getNickName());
                        }
                        mSupplierTV.setTextColor(0xFF151515);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(supplierListRequest);
    }

    /**
     * Looks up saved plates for the current supplier that match the typed text. With no supplier
     * there is no lookup, and with no match any open popup is closed.
     */
    private void queryCarList() {
        if (TextUtils.isEmpty(supplierId)) {
            return;
        }
        String lienseText = mLienseTV.getText().toString().trim();
        List<CarNumberBean> list = CarDbUtil.getInstance().queryCarList(lienseText,supplierId);
        if (list == null || list.size() <= 0) {
            if (mPopWindow != null) {
                mPopWindow.dismiss();
            }
            return;
        }
        // A pick from the popup writes the plate, and that text change calls back here. The
        // cleared flag swallows that one call, so the popup does not reopen over the chosen plate.
        if (isShowCarDialog) {
            showCarList(list);
        } else {
            isShowCarDialog = true;
        }
    }

    /**
     * Rebuilds the popup from scratch each time, with one clickable row plus a one-pixel divider
     * per plate, anchored 10 px below the plate field.
     */
    private void showCarList(List<CarNumberBean> list) {
        if (mPopWindow != null) {
            mPopWindow.dismiss();
        }
        mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_car, null);
        final LinearLayout areaLayout = (LinearLayout) view.findViewById(R.id.area_layout);
        if (list.size() > 0) {
            for (final CarNumberBean carNumberBean : list) {
                TextView textView = new TextView(mContext);
                textView.setText(carNumberBean.getCarNumber());
                textView.setTextSize(12);
                textView.setTextColor(0xFF191919);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params1.setMargins(30,0,30,0);
                textView.setLayoutParams(params1);
                textView.setMinHeight(Utils.dp2px(mContext,30));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag must be cleared before setText, because setText runs
                        // afterTextChanged and therefore queryCarList synchronously.
                        mPopWindow.dismiss();
                        isShowCarDialog = false;
                        mLienseTV.setText(carNumberBean.getCarNumber());
                    }
                });
                areaLayout.addView(textView);

                View view1 = new View(mContext);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
                view1.setLayoutParams(params2);
                view1.setBackgroundColor(0xFFD7D7D7);
                areaLayout.addView(view1);
            }
        }

        mPopWindow.setContentView(view);
        mPopWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.showAsDropDown(mLienseTV,0,10);
    }

    /**
     * Derives net weight from gross and tare, minus either the deduction in kg or a percentage,
     * and writes it to mWeightTV and the weight field. Subtraction uses BigDecimal built from the
     * doubles' string forms, and the result is rounded half-up to two decimals. isShow controls
     * whether format errors are toasted: watchers pass false and focus loss passes true.
     */
    private void getWeight(boolean isShow) {
        String roughWeight = mRoughTV.getText().toString().trim();
        String tare = mTareTV.getText().toString().trim();
        String deductWeight = mDeductTV.getText().toString().trim();
        String percent = mPercenTV.getText().toString().trim();

        // Deduction and percentage exclude each other: text in one disables the other. The other
        // is re-enabled only once gross and tare are both filled.
        if (!TextUtils.isEmpty(deductWeight)) {
            mPercenTV.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(roughWeight) && !TextUtils.isEmpty(tare)) {
                mPercenTV.setEnabled(true);
            }
        }
        if (!TextUtils.isEmpty(percent)) {
            mDeductTV.setEnabled(false);
        } else {
            if (!TextUtils.isEmpty(roughWeight) && !TextUtils.isEmpty(tare)) {
                mDeductTV.setEnabled(true);
            }
        }
        if (!TextUtils.isEmpty(roughWeight)) {
            // A leading dot in gross is treated as malformed and skips the calculation. The other
            // fields fall back to 0 under the same rule instead of stopping it.
            if ('.' == roughWeight.charAt(0)) {
                if (isShow) {
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            } else {
                double rough = Double.parseDouble(roughWeight);
                double tar = 0;
                if (!TextUtils.isEmpty(tare) && '.' != tare.charAt(0)) {
                    tar = Double.parseDouble(tare);
                }
                double deduct = 0;
                if (!TextUtils.isEmpty(deductWeight) && '.' != deductWeight.charAt(0)) {
                    deduct = Double.parseDouble(deductWeight);
                }
                double percentDeduct = 0;
                if (!TextUtils.isEmpty(percent) && '.' != percent.charAt(0)) {
                    BigDecimal percentDecimal = new BigDecimal(percent);
                    percentDeduct = percentDecimal.divide(new BigDecimal("100")).doubleValue();
                }
                // A percentage above zero takes precedence. Example: gross 1000, tare 200 and 5
                // percent give 800 minus 40, which rounds to 760.00 and is stripped to 760.
                // Otherwise the formula is gross minus tare minus deduction, e.g. 1000 − 200 −
                // 15.5 = 784.5.
                if (percentDeduct > 0) {//扣率计重方式
                    BigDecimal rd = new BigDecimal(String.valueOf(rough));
                    BigDecimal td = new BigDecimal(String.valueOf(tar));
                    BigDecimal weightBD = rd.subtract(td);
                    BigDecimal percentBD = new BigDecimal(String.valueOf(percentDeduct));
                    BigDecimal deductBD = weightBD.multiply(percentBD);
                    BigDecimal resultBD = weightBD.subtract(deductBD);
                    // Dividing by 1 at scale 2 applies the two-decimal rounding.
                    // stripTrailingZeros then toPlainString turns 760.00 into 760 rather than
                    // 7.6E+2.
                    BigDecimal result = resultBD.divide(new BigDecimal("1"),2,BigDecimal.ROUND_HALF_UP);
                    weight = result.stripTrailingZeros().toPlainString();
                } else {
                    BigDecimal rd = new BigDecimal(String.valueOf(rough));
                    BigDecimal td = new BigDecimal(String.valueOf(tar));
                    BigDecimal dd = new BigDecimal(String.valueOf(deduct));
                    BigDecimal weightBD = rd.subtract(td);
                    BigDecimal totalBD = weightBD.subtract(dd);
                    BigDecimal result = totalBD.divide(new BigDecimal("1"),2,BigDecimal.ROUND_HALF_UP);
                    weight = result.stripTrailingZeros().toPlainString();
                }
                Log.i("PurchaseLog","weight:" + weight);
                // A negative result clears the net field and warns even when isShow is false.
                // Either way, net weight is locked once gross has a value.
                if (Double.parseDouble(weight) >= 0) {
                    mWeightTV.setText(weight);
                } else {
                    mWeightTV.setText("");
                    EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
                }
                mWeightTV.setEnabled(false);
            }
        } else {
            // Without gross, net weight stays editable only when neither deduction nor percentage
            // is set. Its text is cleared either way, which also runs totalWatcher.
            if (TextUtils.isEmpty(deductWeight) && TextUtils.isEmpty(percent)) {
                mWeightTV.setEnabled(true);
            } else {
                mWeightTV.setEnabled(false);
            }
            mWeightTV.setText("");
        }
        // weight keeps its previous value when gross was malformed, so this check can still report
        // a negative figure from an earlier calculation.
        if (!TextUtils.isEmpty(weight) && Double.parseDouble(weight) < 0) {
            if (isShow) {
                EplusyunAppState.getInstance().showToast("当前净重为负数，请重新输入");
            }
        }
    }

    /**
     * Computes the total as unit price times net weight minus weighing fee, then rounds it
     * according to settings and shows it in mMoneyTV. It then applies any adjustment to produce
     * money. Net weight is re-read from mWeightTV, with empty treated as 0, so getWeight must run
     * first whenever gross or tare change.
     */
    private void getMoney(boolean isShow) {
        String price = mPriceTV.getText().toString().trim();
        String cost = mCostTV.getText().toString().trim();
        weight = mWeightTV.getText().toString().trim();
        if (TextUtils.isEmpty(weight) || '.' == weight.charAt(0)) {
            weight = "0";
        }
        if (!TextUtils.isEmpty(price)) {
            if ('.' == price.charAt(0)) {
                if (isShow) {
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            } else {
                double priceValue = Double.parseDouble(price);
                double costValue = 0;
                if (!TextUtils.isEmpty(cost) && '.' != cost.charAt(0)) {
                    costValue = Double.parseDouble(cost);
                }
                BigDecimal priceBD = new BigDecimal(String.valueOf(priceValue));
                BigDecimal weightBD = new BigDecimal(String.valueOf(weight));
                BigDecimal totalBD = priceBD.multiply(weightBD);
                BigDecimal costBD = new BigDecimal(String.valueOf(costValue));
                BigDecimal moneyBD = totalBD.subtract(costBD);
                // Example with price 2.5 and net 790.8, no fee, giving 1977.00. Mode 1 truncates
                // to 1977. Mode 2 truncates and replaces the units digit with 0, giving 1970. The
                // other mode gives 1975, because a units digit of 5 or more becomes 5 and less
                // becomes 0. ROUND_DOWN truncates toward zero, so negative totals move up.
                if (settings == null || "1".equals(settings)) {
                    money = moneyBD.divide(new BigDecimal("1"),0,BigDecimal.ROUND_DOWN).toPlainString();
                } else if ("2".equals(settings)) {
                    money = moneyBD.divide(new BigDecimal("1"),0,BigDecimal.ROUND_DOWN).toPlainString();
                    // With a one-digit total such as 7, the prefix is empty, so mode 2 yields 0
                    // and the 0-or-5 mode yields 5.
                    money = money.substring(0,money.length() - 1) + "0";
                } else {
                    money = moneyBD.divide(new BigDecimal("1"),0,BigDecimal.ROUND_DOWN).toPlainString();
                    if (Integer.parseInt(money.substring(money.length() - 1)) >= 5) {
                        money = money.substring(0,money.length() - 1) + "5";
                    } else {
                        money = money.substring(0,money.length() - 1) + "0";
                    }
                }
                mMoneyTV.setText("¥" + money);
                mChangeMoneyBtn.setVisibility(View.VISIBLE);
                // The adjustment is reapplied to the fresh rounded total, so money and
                // mChangeResultTV follow every change of price, fee or weight.
                changeAmount = mChangeMoneyET.getText().toString().trim();
                if (!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)) {
                    String amount = mMoneyTV.getText().toString();
                    // The amount is read back from the label after the currency sign, e.g. ¥1975
                    // becomes 1975.
                    amount = amount.substring(amount.lastIndexOf("¥") + 1,amount.length());
                    BigDecimal amountBD = new BigDecimal(String.valueOf(amount));
                    if (changeType.equals("0")) {
                        money = amountBD.subtract(new BigDecimal(changeAmount)).toPlainString();
                    } else {
                        money = amountBD.add(new BigDecimal(changeAmount)).toPlainString();
                    }
                    mChangeResultTV.setText("¥" + money);
                } else {
                    String amount = mMoneyTV.getText().toString();
                    money = amount.substring(amount.lastIndexOf("¥") + 1,amount.length());
                    mChangeResultTV.setText("¥" + money);
                    // Without an adjustment, the request is flagged as unadjusted and money equals
                    // the rounded total.
                    isModifyPrice = "0";
                    if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                        if (isShow) {
                            EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                        }
                    }
                }
            }
        }
        // This check also runs when price was empty or malformed, using whatever money held
        // before.
        if (!TextUtils.isEmpty(money) && Double.parseDouble(money) < 0) {
            if (isShow) {
                EplusyunAppState.getInstance().showToast("当前金额为负数，请重新输入");
            }
        }
    }

    /**
     * Reapplies the adjustment after the direction changes in showSelectDialog. Unlike
     * modifyMoney, it toasts a non-positive result unconditionally and leaves isModifyPrice
     * untouched.
     */
    private void changeMoney() {
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if (!TextUtils.isEmpty(changeAmount) && '.' != changeAmount.charAt(0)) {
            String amount = mMoneyTV.getText().toString();
            amount = amount.substring(amount.lastIndexOf("¥") + 1,amount.length());
            BigDecimal amountBD = new BigDecimal(String.valueOf(amount));
            if (changeType.equals("0")) {
                money = amountBD.subtract(new BigDecimal(changeAmount)).toPlainString();
            } else {
                money = amountBD.add(new BigDecimal(changeAmount)).toPlainString();
            }
            mChangeResultTV.setText("¥" + money);
        }
        if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
            EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
        }
    }

    /**
     * Applies the typed adjustment to the rounded total from mMoneyTV. For example, a total of
     * 1975 with 5 subtracted gives 1970, and with 5 added gives 1980. A leading dot skips the
     * calculation and leaves money unchanged. An empty adjustment resets money to the rounded
     * total but does not reset isModifyPrice.
     */
    private void modifyMoney(boolean isShow) {
        changeAmount = mChangeMoneyET.getText().toString().trim();
        if (!TextUtils.isEmpty(changeAmount)) {
            if ('.' == changeAmount.charAt(0)) {
                if (isShow) {
                    EplusyunAppState.getInstance().showToast("输入格式有误，请重新输入");
                }
            } else {
                String amount = mMoneyTV.getText().toString();
                amount = amount.substring(amount.lastIndexOf("¥") + 1,amount.length());
                BigDecimal amountBD = new BigDecimal(String.valueOf(amount));
                if (changeType.equals("0")) {
                    money = amountBD.subtract(new BigDecimal(changeAmount)).toPlainString();
                } else {
                    money = amountBD.add(new BigDecimal(changeAmount)).toPlainString();
                }
                mChangeResultTV.setText("¥" + money);
                isModifyPrice = "1";
            }

            if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                if (isShow) {
                    EplusyunAppState.getInstance().showToast("当前结算金额必须大于0，请重新输入");
                }
            }
        } else {
            String amount = mMoneyTV.getText().toString();
            money = amount.substring(amount.lastIndexOf("¥") + 1,amount.length());
            mChangeResultTV.setText("¥" + money);

            if (!TextUtils.isEmpty(money) && Double.parseDouble(money) <= 0) {
                if (isShow) {
                    EplusyunAppState.getInstance().showToast("当前金额必须大于0，请重新输入");
                }
            }
        }
    }

    /**
     * Keeps the current form as a local draft, but only in equipment mode, with a supplier and
     * once isWeight is set. Field texts are stored as typed, while net weight comes from the
     * weight field. A loaded order is updated under its id; otherwise a new row is saved. A
     * MessageEvent with id 8 is then posted through EventBus.
     */
    private void saveOrder() {
        if (TextUtils.isEmpty(equipment)) {
            return;
        }
        if (TextUtils.isEmpty(supplierId)) {
            return;
        }
        if (!isWeight) {
            return;
        }
        String rough = mRoughTV.getText().toString();
        String tare = mTareTV.getText().toString();
        String desc = mRemarkTV.getText().toString();
        String percent = mPercenTV.getText().toString();
        String deduct = mDeductTV.getText().toString();
        String cost = mCostTV.getText().toString();
        String price = mPriceTV.getText().toString();
        OrderBean bean = new OrderBean();
        bean.setSupplierId(supplierId);
        bean.setSupplierName(supplierName);
        bean.setDemandId(loginUser.getMerchantId());
        bean.setDemandName(loginUser.getMerchantName());
        bean.setIsPurchase(true);
        bean.setEquipment(equipment);
        bean.setGoods(goodsId);
        bean.setRemark(desc);
        bean.setRough(rough);
        bean.setTare(tare);
        bean.setWeight(weight);
        bean.setRoughTime(roughTime);
        bean.setTareTime(tareTime);
        bean.setDiscount(percent);
        bean.setDeduction(deduct);
        bean.setCost(cost);
        bean.setPrice(price);
        if (purchaseOrder == null) {
            OrderDbUtil.getInstance().saveOrder(bean);
        } else {
            bean.setId(purchaseOrder.getId());
            OrderDbUtil.getInstance().updateOrder(bean);
        }
        MessageEvent event = new MessageEvent();
        event.setEventId(8);
        EventBus.getDefault().post(event);
    }

    /**
     * The draft is saved after the default back handling has begun finishing the activity; the
     * views still hold their text at that point.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        saveOrder();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.back_button:
                saveOrder();
                finish();
                break;
            case R.id.supplier_layout:
                // A read-only loaded order keeps its supplier, except in equipment mode.
                if (!isFromEdit && TextUtils.isEmpty(equipment)) {
                    return;
                }
                intent = new Intent(mContext, SelectSupplierActivity.class);
                intent.putExtra("supplier",supplierId);
                startActivityForResult(intent, REQUEST_CODE_SUPPLIER);
                break;
            case R.id.goods_layout:
                intent = new Intent(mContext,SelectGoodsActivity.class);
                intent.putExtra("goods",goodsId);
                startActivityForResult(intent, REQUEST_CODE_GOODS);
                break;
            case R.id.bluetooth_layout:
                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                break;
            case R.id.purchase_button:
                startRequest(false);
                break;
            case R.id.purchase_print_button:
                startRequest(true);
                break;
            case R.id.change_money_button:
                mChangeMoneyLayout.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                },200);
                break;
            case R.id.change_money_type:
                showSelectDialog();
                break;
            // On the Bluetooth path, the last stored scale reading is copied into gross weight,
            // which triggers weightWatcher. Nothing is written if no reading has arrived yet.
            case R.id.rough_weight_button:
                if (!TextUtils.isEmpty(equipment)) {
                    getEquipmentWeight("0");
                } else {
                    if (isConnect) {
                        if (!TextUtils.isEmpty(Constants.BLUETOOTH_WEIGHT)) {
                            mRoughTV.setText(Constants.BLUETOOTH_WEIGHT);
                        }
                    } else {
                        EplusyunAppState.getInstance().showToast("当前蓝牙称未连接");
                    }
                }
                break;
            // Same as the gross button, but fills tare.
            case R.id.tare_button:
                if (!TextUtils.isEmpty(equipment)) {
                    getEquipmentWeight("1");
                } else {
                    if (isConnect) {
                        if (!TextUtils.isEmpty(Constants.BLUETOOTH_WEIGHT)) {
                            mTareTV.setText(Constants.BLUETOOTH_WEIGHT);
                        }
                    } else {
                        EplusyunAppState.getInstance().showToast("当前蓝牙称未连接");
                    }
                }
                break;
            // The rounding screen returns under request code 3, where onActivityResult updates
            // settings and recomputes the total.
            case R.id.amount_settings_layout:
                intent = new Intent(mContext,OrderSettingsMoneyActivity.class);
                intent.putExtra("isSettings",true);
                intent.putExtra("settings",settings);
                startActivityForResult(intent, 3);
                break;
            default:
                break;
        }
    }

    /**
     * Popup with subtract and add choices. Picking one stores changeType ("0" or "1"), copies the
     * choice's label to the type field and reapplies the adjustment through changeMoney. It is
     * focusable and outside-touchable with a transparent background, so tapping elsewhere closes
     * it.
     */
    private void showSelectDialog() {
        final PopupWindow mPopWindow = new PopupWindow();
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_select_change_type, null);
        final TextView subTV = (TextView) view.findViewById(R.id.change_type_subtract);
        subTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType = "0";
                mChangeTypeTV.setText(subTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });
        final TextView addTV = (TextView) view.findViewById(R.id.change_type_add);
        addTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeType = "1";
                mChangeTypeTV.setText(addTV.getText().toString());
                mPopWindow.dismiss();
                changeMoney();
            }
        });

        mPopWindow.setContentView(view);
        mPopWindow.setWidth(Utils.dp2px(mContext,100));
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setTouchable(true);
        mPopWindow.setFocusable(true);
        ColorDrawable background = new ColorDrawable(0x00000000);
        mPopWindow.setBackgroundDrawable(background);
        mPopWindow.showAsDropDown(mChangeTypeTV,0,0);
    }

    /**
     * True only when the logged-in user's approval status is "1".
     */
    private boolean checkAuth() {
        return "1".equals(loginUser.getApproveStatus());
    }

    /**
     * Statuses "2" and "-1" offer to open SelectAuthActivity. Status "0" only shows a waiting
     * message, and its confirm button just closes the dialog. Any other status keeps the layout's
     * default texts.
     */
    private void showAuthDialog(final String status) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        if ("2".equals(status)) {
            messageTV.setText("您当前行业认证未通过，是否立马去重新认证？");
            okTV.setText("立即认证");
        } else if ("-1".equals(status)) {
            messageTV.setText("您当前未进行行业认证，是否立马去认证？");
            okTV.setText("立即认证");
        } else if ("0".equals(status))
            messageTV.setText("您当前行业认证正在认证中，请耐心等待！");

        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if ("-1".equals(status)) {//未认证
                    Intent intent = new Intent(mContext, SelectAuthActivity.class);
                    startActivity(intent);
                } else if ("2".equals(status)) {//认证失败
                    Intent intent = new Intent(mContext, SelectAuthActivity.class);
                    startActivity(intent);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Validates the form in a fixed order and stops at the first failure with a toast. Checks:
     * supplier; goods; fee format; price present, well-formed and strictly between 0 and 100;
     * deduction and percentage not both set and each well-formed; net weight above 0; total above
     * 0. Net weight and total are taken from the weight and money fields computed earlier, not
     * read again from the screen.
     */
    private void startRequest(final boolean isPrint) {
        if (TextUtils.isEmpty(supplierId)) {
            EplusyunAppState.getInstance().showToast("请选择供货商");
            return;
        }
        if (TextUtils.isEmpty(goodsId)) {
            EplusyunAppState.getInstance().showToast("请选择货名");
            return;
        }
        String cost = mCostTV.getText().toString().trim();
        if (!TextUtils.isEmpty(cost) && '.' == cost.charAt(0)) {
            EplusyunAppState.getInstance().showToast("过磅费输入格式有误");
            return;
        }
        final String rough = mRoughTV.getText().toString().trim();
        final String tare = mTareTV.getText().toString().trim();
        final String price = mPriceTV.getText().toString().trim();

        if (TextUtils.isEmpty(price)) {
            EplusyunAppState.getInstance().showToast("请输入单价");
            return;
        }
        if ('.' == price.charAt(0)) {
            EplusyunAppState.getInstance().showToast("单价输入格式有误");
            return;
        }
        if (Double.parseDouble(price) <= 0) {
            EplusyunAppState.getInstance().showToast("单价必须大于0");
            return;
        }
        if (Double.parseDouble(price) >= 100) {
            EplusyunAppState.getInstance().showToast("单价需小于100元");
            return;
        }
        String deduct = mDeductTV.getText().toString().trim();
        String percent = mPercenTV.getText().toString().trim();
        // Both can hold text when an order was loaded with both values non-zero, since only the
        // enabled state keeps them apart while typing.
        if (!TextUtils.isEmpty(deduct) && !TextUtils.isEmpty(percent)) {
            EplusyunAppState.getInstance().showToast("扣重和扣率只能输入一个");
            return;
        }
        if (!TextUtils.isEmpty(deduct) && '.' == deduct.charAt(0)) {
            EplusyunAppState.getInstance().showToast("扣重输入格式有误");
            return;
        }
        if (!TextUtils.isEmpty(percent) && '.' == percent.charAt(0)) {
            EplusyunAppState.getInstance().showToast("扣率输入格式有误");
            return;
        }
        // weight is last written by getMoney, which turns an empty net field into "0", so a
        // missing net weight normally fails the greater-than-zero check below.
        if (TextUtils.isEmpty(weight)) {
            EplusyunAppState.getInstance().showToast("请输入净重");
            return;
        }
        if (Double.parseDouble(weight) <= 0) {
            EplusyunAppState.getInstance().showToast("净重必须大于0");
            return;
        }
        if (Double.parseDouble(money) <= 0) {
            EplusyunAppState.getInstance().showToast("订单合计金额必须大于0");
            return;
        }
        final String finalCost = cost;
        final String desc = mRemarkTV.getText().toString().trim();
        final String car = mLienseTV.getText().toString().trim();

        showConfirmDialog(rough,tare,finalCost,percent,deduct,price,desc,car,isPrint);
    }

    /**
     * Asks for confirmation before sending. A new order goes through AddPurchaseRequest. A loaded
     * order goes through EditPurchaseRequest when it is editable or confirmation was requested;
     * otherwise it is sent as a new order through AddPurchaseRequest. On success the plate is
     * remembered for the supplier, then the order is printed or the screen closes.
     */
    private void showConfirmDialog(final String rough, final String tare, final String finalCost, final String percent, final String deduct, final String price, final String desc, final String car, final boolean isPrint) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message,null);
        TextView messageTV = (TextView) view.findViewById(R.id.dialog_message_text);
        messageTV.setText("是否确认提交？");
        TextView cancelTV = (TextView) view.findViewById(R.id.dialog_cancel_text);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.dialog_ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (purchaseOrder == null) {
                    // money is passed in two positions, and the adjustment flag, direction and
                    // amount travel with the order together with the rounding mode.
                    AddPurchaseRequest request = new AddPurchaseRequest(supplierId,goodsId,rough,tare,finalCost,weight,percent,deduct,price,desc,supplierName,money,goodsType,roughTime,tareTime,equipment,car,null,isModifyPrice,money,changeType,changeAmount,"1",settings, new HttpOnNextListener<PurchaseOrder>() {
                        @Override
                        public void onNext(PurchaseOrder result) {
                            if (result != null) {
                                EplusyunAppState.getInstance().showToast("采购单提交成功");
                                if (!TextUtils.isEmpty(car)) {
                                    CarDbUtil.getInstance().saveOrUpdate(car,supplierId);
                                }
                                // Printing leaves closing the screen to printOrder's callbacks and
                                // uses the order number from the reply.
                                if (isPrint) {
                                    printOrder(result.getOrderNo());
                                } else {
                                    // A completed order that was loaded in equipment mode has its
                                    // local draft removed, and event 8 is posted.
                                    if (!TextUtils.isEmpty(equipment) && purchaseOrder != null) {
                                        OrderBean bean = new OrderBean();
                                        bean.setId(purchaseOrder.getId());
                                        OrderDbUtil.getInstance().deleteOrder(bean);
                                        MessageEvent event = new MessageEvent();
                                        event.setEventId(8);
                                        EventBus.getDefault().post(event);
                                    }
                                    finish();
                                }
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                } else if (isFromEdit || isConfirm) {
                    // The driver field is read and sent only on the edit path.
                    drvier = mDriverET.getText().toString().trim();
                    EditPurchaseRequest editPurchaseRequest = new EditPurchaseRequest(""+purchaseOrder.getId(),purchaseOrder.getOrderNo(), supplierId, goodsId, rough, tare, finalCost, weight, percent, deduct, price, desc, supplierName, money, car, drvier, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object result) {
                            if (result != null) {
                                EplusyunAppState.getInstance().showToast("采购单编辑成功");
                                if (!TextUtils.isEmpty(car)) {
                                    CarDbUtil.getInstance().saveOrUpdate(car,supplierId);
                                }
                                if (isPrint) {
                                    printOrder(purchaseOrder.getOrderNo());
                                } else {
                                    // A successful edit returns RESULT_OK and posts event 0 before
                                    // closing.
                                    setResult(RESULT_OK);
                                    MessageEvent event = new MessageEvent();
                                    event.setEventId(0);
                                    EventBus.getDefault().post(event);
                                    finish();
                                }
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(editPurchaseRequest);
                } else {
                    // Same add request as the new-order branch. Here purchaseOrder is set, so in
                    // equipment mode the draft-removal step can run.
                    AddPurchaseRequest request = new AddPurchaseRequest(supplierId,goodsId,rough,tare,finalCost,weight,percent,deduct,price,desc,supplierName,money,goodsType,roughTime,tareTime,equipment,car,null,isModifyPrice,money,changeType,changeAmount,"1",settings, new HttpOnNextListener<PurchaseOrder>() {
                        @Override
                        public void onNext(PurchaseOrder result) {
                            if (result != null) {
                                EplusyunAppState.getInstance().showToast("采购单提交成功");
                                if (!TextUtils.isEmpty(car)) {
                                    CarDbUtil.getInstance().saveOrUpdate(car,supplierId);
                                }
                                if (isPrint) {
                                    printOrder(result.getOrderNo());
                                } else {
                                    if (!TextUtils.isEmpty(equipment) && purchaseOrder != null) {
                                        OrderBean bean = new OrderBean();
                                        bean.setId(purchaseOrder.getId());
                                        OrderDbUtil.getInstance().deleteOrder(bean);
                                        MessageEvent event = new MessageEvent();
                                        event.setEventId(8);
                                        EventBus.getDefault().post(event);
                                    }
                                    finish();
                                }
                            }
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Fetches the equipment list and keeps entries with status "02" as printers. With none, it
     * toasts and closes with RESULT_OK and event 0; with one, it prints on it directly; with
     * several, the user chooses in showWheelDialog. A null reply also closes the screen.
     */
    private void printOrder(final String order) {
        QueryEquipmentListRequest request = new QueryEquipmentListRequest(1, 99, "03", new HttpOnNextListener<EquipmentPage>() {
            @Override
            public void onNext(EquipmentPage result) {
                if (result != null) {
                    List<EquipmentBean> list = result.getRecords();
                    if (list != null) {
                        equipmentList.clear();
                        for (EquipmentBean bean : list) {
                            if ("02".equals(bean.getStatus())) {
                                equipmentList.add(bean);
                            }
                        }
                        if (equipmentList.size() > 0) {
                            if (equipmentList.size() > 1) {
                                ArrayList<String> nameList = new ArrayList<>();
                                for (EquipmentBean bean : equipmentList) {
                                    nameList.add(bean.getEquName());
                                }
                                showWheelDialog(mContext, nameList, order);
                            } else {
                                // After a print attempt the screen closes with RESULT_OK and event
                                // 0 whether or not the reply was null; only the success toast
                                // depends on it.
                                PrintOrderRequest request = new PrintOrderRequest(order,equipmentList.get(0).getEquNo(), new HttpOnNextListener() {
                                    @Override
                                    public void onNext(Object result) {
                                        if(result != null) {
                                            EplusyunAppState.getInstance().showToast("打印成功");
                                        }
                                        setResult(RESULT_OK);
                                        MessageEvent event = new MessageEvent();
                                        event.setEventId(0);
                                        EventBus.getDefault().post(event);
                                        finish();
                                    }
                                },mContext);
                                httpManager.doHttpDeal(request);
                            }
                        } else {
                            EplusyunAppState.getInstance().showToast("当前没有可用的打印机设备");
                            setResult(RESULT_OK);
                            MessageEvent event = new MessageEvent();
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    }
                } else {
                    setResult(RESULT_OK);
                    MessageEvent event = new MessageEvent();
                    event.setEventId(0);
                    EventBus.getDefault().post(event);
                    finish();
                }
            }

            // Only the base handling runs, so when the lookup fails the already submitted order's
            // screen stays open.
            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    /**
     * Bottom sheet listing printer names; cancel just closes it and leaves the screen open. On
     * confirm, the wheel's selected index picks the matching entry in equipmentList, which lines
     * up with the name list built in printOrder.
     */
    private void showWheelDialog(Context context, ArrayList<String> list, final String order) {
        final Dialog dialog = new Dialog(context,R.style.dialog_bottom_full);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_wheelview,null);
        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText("选择打印机");
        TextView cancelText = (TextView) view.findViewById(R.id.cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final WheelView wheel = (WheelView) view.findViewById(R.id.wheelView);
        wheel.setData(list);
        wheel.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void selecting(WheelView wheelView, int index, String text) {
            }

            @Override
            public void endSelect(WheelView wheelView, int index, String text) {
            }
        });
        TextView okTV = (TextView) view.findViewById(R.id.ok_text);
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                int position = wheel.getSelected();
                // A negative index sends nothing and leaves the screen open.
                if (position >= 0) {
                    EquipmentBean bean = equipmentList.get(position);
                    PrintOrderRequest request = new PrintOrderRequest(order,bean.getEquNo(), new HttpOnNextListener() {
                        @Override
                        public void onNext(Object result) {
                            if(result != null) {
                                EplusyunAppState.getInstance().showToast("打印成功");
                            }
                            setResult(RESULT_OK);
                            MessageEvent event = new MessageEvent();
                            event.setEventId(0);
                            EventBus.getDefault().post(event);
                            finish();
                        }
                    },mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });
        view.setFitsSystemWindows(true);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Requests the tax rate between the logged-in merchant and the current supplier and shows the
     * first entry's rate and name as a notice. A null or empty reply hides the notice.
     */
    private void getRateInfo() {
        List<String> list = new ArrayList<>();
        list.add(supplierId);
        QueryRateInfoRequest request = new QueryRateInfoRequest(loginUser.getMerchantId(), list, new HttpOnNextListener<List<RateBean>>() {
            @Override
            public void onNext(List<RateBean> result) {
                if (result != null && result.size() > 0) {
                    RateBean bean = result.get(0);
                    mRateTV.setVisibility(View.VISIBLE);
                    mRateTV.setText("本次交易将扣除" + bean.getTaxRate() + "%" + bean.getTaxName() + "，您可在发票管理中开具发票！");
                } else {
                    mRateTV.setVisibility(View.GONE);
                }
            }
        },this);
        httpManager.doHttpDeal(request);
    }

    /**
     * resultCode is never checked; only whether data is null decides the outcome. A picker
     * returning no data clears the supplier or goods selection and restores the placeholder text
     * and grey colour.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == REQUEST_CODE_SUPPLIER) {
            if (data != null) {
                Supplier supplier = (Supplier) data.getSerializableExtra("supplier");
                supplierId = supplier.getMerchantId();
                supplierName = supplier.getMerchantName();
                if (TextUtils.isEmpty(supplier.getNickName())) {
                    mSupplierTV.setText(supplier.getMerchantName());
                } else {
                    mSupplierTV.setText(supplier.getNickName());
                }
                mSupplierTV.setTextColor(0xFF151515);
            } else {
                supplierId = "";
                supplierName = "";
                mSupplierTV.setText("请选择供应商");
                mSupplierTV.setTextColor(0xFFCCCCCC);
            }
        } else if (requestCode == REQUEST_CODE_GOODS) {
            if (data != null) {
                GoodsBean bean = (GoodsBean) data.getSerializableExtra("goods");
                goodsId = bean.getCategoryName();
                // goodsType is set only here, and it is sent with AddPurchaseRequest.
                goodsType = bean.getCategoryType();
                mGoodsTV.setText(bean.getCategoryName());
                mGoodsTV.setTextColor(0xFF151515);
            } else {
                goodsId = "";
                mGoodsTV.setText("请选择货品");
                mGoodsTV.setTextColor(0xFFCCCCCC);
            }
        } else if (requestCode == 0) {
            // Result of the enable-Bluetooth prompt: every bonded device is recorded and passed to
            // connectBluetooth, which filters by name. Discovery then starts to find devices that
            // are not yet bonded.
            Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
            if (devices != null && !devices.isEmpty()) {//有已配对的设备
                deviceList.clear();
                for (BluetoothDevice device : devices) {
                    deviceList.add(device);
                    if (TextUtils.isEmpty(device.getName())) {
                        Log.i("PurchaseLog", device.getAddress());
                    } else {
                        Log.i("PurchaseLog", device.getName());
                    }
                    connectBluetooth(device);
                }
            }
            scanBluetooth();//搜索蓝牙设备
        } else if (requestCode == 3) {
            // A new rounding mode updates the label and recomputes the total immediately.
            if (data != null) {
                settings = data.getStringExtra("settings");
                if ("1".equals(settings)) {
                    mSettingTV.setText("抹小数");
                } else if ("2".equals(settings)) {
                    mSettingTV.setText("抹个位");
                } else {
                    mSettingTV.setText("抹个位（大于等于5的取5，小于5的取0）");
                }
                getMoney(false);
            }
        }
    }

    /**
     * Obtains the adapter lazily from BluetoothManager and asks it to switch on if it is off. That
     * request is asynchronous, so the adapter can still report disabled right after it.
     */
    public BluetoothAdapter getBluetooth() {
        if (bluetoothAdapter == null) {
            BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        return bluetoothAdapter;
    }

    /**
     * ACTION_REQUEST_ENABLE is launched under request code 0, whether or not the adapter is on yet;
     * its result in onActivityResult connects to bonded devices and starts discovery.
     */
    private void startBluetooth() {
        bluetoothAdapter = getBluetooth();
        if (bluetoothAdapter == null) {
            EplusyunAppState.getInstance().showToast("当前设备没有蓝牙模块");
        } else {
            Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bluetoothIntent,0);//获取设备上已经配对的蓝牙
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startBluetooth();
            }
        }
    }

    /**
     * Starts discovery and registers btReceiver for discovery and found-device broadcasts. After
     * 20 seconds it cancels discovery and toasts if deviceList is still empty. The timeout runs on
     * mHandler, so onDestroy's removeCallbacksAndMessages drops it.
     */
    private void scanBluetooth() {
        bluetoothAdapter.startDiscovery();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        registerReceiver(btReceiver, filter);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                bluetoothAdapter.cancelDiscovery();
                if (deviceList.size() <= 0) {
                    EplusyunAppState.getInstance().showToast("未搜索到任何蓝牙设备");
                }
            }
        }, 20 * 1000);
    }

    /**
     * Handles only found-device broadcasts and ignores bonded devices, since the bonded set is
     * handled in onActivityResult.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    deviceList.add(device);
                    if (TextUtils.isEmpty(device.getName())) {
                        Log.i("PurchaseLog", device.getAddress());
                    } else {
                        Log.i("PurchaseLog", device.getName());
                    }
                    connectBluetooth(device);
                }
            }
        }
    }

    /**
     * Connects only to devices with one of two fixed names, and only while no connection is up. An
     * earlier worker thread has its socket closed and is interrupted and dropped, bonding is requested and discovery
     * stopped, then a new MyThread opens the socket. isConnect stays false until that thread
     * connects.
     */
    private void connectBluetooth(BluetoothDevice device) {
        if (Constants.BLUETOOTH.equals(device.getName()) || Constants.BLUETOOTH2.equals(device.getName())) {
            if (!isConnect) {
                if (thread != null) {
                    thread.disconnect();
                    thread.interrupt();
                    thread = null;
                }
                //指定配对
                device.createBond();
                bluetoothAdapter.cancelDiscovery();//停止搜索设备

                //连接设置
                thread = new MyThread(device);
                thread.start();
                mDevice = device;
            }

        }
    }

    /**
     * On returning to the screen, for example from the Bluetooth settings page, the Bluetooth
     * start is retried while no scale is connected, in the same case that started it in onCreate.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!isConnect && isFromEdit && TextUtils.isEmpty(equipment)) {
            startBluetooth();
        }
    }

    /**
     * Drops pending handler work and stops discovery, then unregisters the receiver under the same
     * condition that started Bluetooth in onCreate. If connected, it closes the socket so the
     * worker's blocking read ends before the thread is dropped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeCallbacksAndMessages(null);

        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        if (isFromEdit && TextUtils.isEmpty(equipment)) {
            unregisterReceiver(btReceiver);
        }
        if (thread != null) {
            if (isConnect) {
                thread.disconnect();
            }
            thread.interrupt();
            thread = null;
        }
        if (mDevice != null) {
        }
    }

    private void getEquipmentWeight(String type) {
    }

    /**
     * Worker thread owning one RFCOMM client socket. It connects, reports the result to mHandler,
     * then forwards each received chunk as a string until the stream ends or fails.
     */
    private class MyThread extends Thread{
        //蓝牙客户端socket
        private BluetoothSocket socket;
        private BluetoothDevice device;

        public MyThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            // Fixed service UUID used to open the RFCOMM channel.
            UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
            try {
                // From API 10 an insecure socket is used, which does not require authentication or
                // encryption on the link.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
                } else {
                    socket = device.createRfcommSocketToServiceRecord(uuid);
                }
                // connect blocks this thread until it succeeds or throws; a throw lands in the
                // catch and reports -1.
                socket.connect();
                if (socket.isConnected()) {
                    isConnect = true;
                    Message message = new Message();
                    message.what = 0;
                    message.obj = device.getAddress();
                    mHandler.sendMessage(message);
                    //获取数据流
                    InputStream is = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    int bytes;
                    // Each read returns the bytes that have arrived, up to 1024, decoded with the
                    // default charset. A reading can therefore be split across messages, and each
                    // piece reaches the handler separately.
                    while ((bytes = is.read(buffer)) != -1) {
                        String data = new String(buffer,0,bytes);
                        Message message1 = new Message();
                        message1.what = 1;
                        message1.obj = data;
                        mHandler.sendMessage(message1);
                    }
                }
            } catch (Exception e) {
                // Any failure, including the socket being closed by disconnect, resets isConnect
                // and tells the UI the scale is gone.
                isConnect = false;
                mHandler.sendEmptyMessage(-1);
            } finally {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Called on the UI thread from onDestroy and connectBluetooth; closing the socket makes the pending read or connect in run
         * throw, which ends the loop.
         */
        public void disconnect() {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
