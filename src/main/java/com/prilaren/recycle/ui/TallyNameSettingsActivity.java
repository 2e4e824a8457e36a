/*
 * Manages the names of one category passed in the intent. The names are shown as chips; the user
 * can add and delete names or pick one to return to the caller. type switches between a normal
 * mode, where tapping a chip returns its TallyNameBean with RESULT_OK, and a delete mode, where
 * each chip shows a delete icon that asks for confirmation. startRequest fetches the names, stores
 * them in mList and redraws through initGoodsView. A successful add or delete calls startRequest
 * again, so mList follows the last server answer. The visibility of the add, delete and save
 * controls depends on type and on whether mList is empty.
 */
package com.prilaren.recycle.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.bean.TallyNameBean;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.AddTallyNameRequest;
import com.prilaren.recycle.request.DeleteTallyNameRequest;
import com.prilaren.recycle.request.QueryTallyNameListRequest;
import com.prilaren.recycle.utils.EditValueFilter;
import com.prilaren.recycle.views.AutoNewLineLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称管理
 */

public class TallyNameSettingsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIV;
    private ImageView mAddIV;
    private ImageView mDelIV;

    private TextView mSaveTV;

    private AutoNewLineLayout mNameLayout;

    //category：营业外收入|营业外支出
    private String category = "";

    /**
     * Read each time initGoodsView builds chips, and by startRequest when it decides whether to
     * show the delete button.
     */
    private int type = 0; // 0: 正常  1:删除

    /**
     * Replaced by each non-null response; the mode buttons redraw from it without a new request.
     */
    private List<TallyNameBean> mList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_settings);
        mNameLayout = findViewById(R.id.tally_name_layout);

        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mAddIV = findViewById(R.id.add_button);
        mAddIV.setOnClickListener(this);

        mDelIV = findViewById(R.id.delete_button);
        mDelIV.setOnClickListener(this);

        mSaveTV = findViewById(R.id.save_button);
        mSaveTV.setOnClickListener(this);

        category = getIntent().getStringExtra("category");

        startRequest();
    }

    /*获取名称列表*/
    private void startRequest() {
        // If the response is empty or null, initGoodsView is not called, so the layout stays
        // empty.
        mNameLayout.removeAllViews();
        QueryTallyNameListRequest request = new QueryTallyNameListRequest(category, new HttpOnNextListener<List<TallyNameBean>>() {
            @Override
            public void onNext(List<TallyNameBean> o) {
                if (o != null) {
                    mList = o;
                    // A non-empty list shows the delete button only in normal mode, because in
                    // delete mode the save button takes its place. An empty list hides it in
                    // either mode.
                    if (mList.size() > 0) {
                        if (type == 0) {
                            mDelIV.setVisibility(View.VISIBLE);
                        }
                        initGoodsView(o);
                    } else {
                        mDelIV.setVisibility(View.GONE);
                    }
                }
            }
        }, mContext);
        httpManager.doHttpDeal(request);
    }

    private void initGoodsView(List<TallyNameBean> list) {
        if (list != null) {
            // Rebuilds every chip from scratch, so a change of type reaches all chips.
            mNameLayout.removeAllViews();
            for (final TallyNameBean bean : list) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_goods, null);
                TextView goodsText = view.findViewById(R.id.goods_text);
                goodsText.setText(bean.getName());
                ImageView delView = view.findViewById(R.id.goods_delete);
                // Normal mode: the whole chip is clickable and hides its delete icon. The bean
                // goes back as the "name" extra, so TallyNameBean must be serializable or
                // parcelable.
                if (type == 0) {
                    delView.setVisibility(View.GONE);
                    view.setBackgroundResource(R.drawable.item_goods_button_bg);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("name",bean);
                            setResult(RESULT_OK,intent);
                            finish();

                        }
                    });
                } else {
                    // Delete mode: only the delete icon has a listener; tapping the chip itself
                    // does nothing.
                    delView.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(R.drawable.item_goods_press_bg);
                    delView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDelDialog(bean.getName(),bean.getId());
                        }
                    });
                }
                mNameLayout.addView(view);
            }
        }
    }

    /*删除项目*/
    private void showDelDialog(String name,final String id) {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message, null);
        ((TextView) view.findViewById(R.id.dialog_message_text)).setText("您确定要删除名称:" + name + "吗？");
        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes by id. A non-null response shows a toast and reloads; since type is
                // unchanged, the page stays in delete mode.
                DeleteTallyNameRequest request = new DeleteTallyNameRequest(id, new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        // A null response gives no toast and no reload, so the shown list stays as
                        // it was.
                        if (o != null) {
                            EplusyunAppState.getInstance().showToast("删除成功");
                            startRequest();
                        }
                    }
                }, mContext);
                httpManager.doHttpDeal(request);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /*添加项目*/
    private void showTipsDialog() {
        final Dialog dialog = new Dialog(mContext, R.style.dialog_bottom_full);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_edit, null);
        ((TextView) view.findViewById(R.id.dialog_title_text)).setText("添加名称");

        final EditText tipsEdit = view.findViewById(R.id.dialog_edit);
        tipsEdit.setHint("请输入要添加的名称");

        // EditValueFilter gets this set of ASCII letters and digits, and LengthFilter caps input
        // at 10 characters.
        String text = "0123456789qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        tipsEdit.setFilters(new InputFilter[]{new EditValueFilter(text),
                new InputFilter.LengthFilter(10)});

        TextView cancelText = view.findViewById(R.id.dialog_cancel_text);
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView okText = view.findViewById(R.id.dialog_ok_text);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty; the dialog then stays
                // open and shows a toast.
                String tipsString = tipsEdit.getText().toString().trim();
                if (TextUtils.isEmpty(tipsString)) {
                    EplusyunAppState.getInstance().showToast("请输入名称");
                } else {
                    // Dismissed before the request is sent, so if the add fails the typed text is
                    // lost.
                    dialog.dismiss();
                    // Added under the current category; a non-null response shows a toast and
                    // triggers a full reload.
                    AddTallyNameRequest request =  new AddTallyNameRequest(category, tipsString, new HttpOnNextListener() {
                        @Override
                        public void onNext(Object o) {
                            if(o != null){
                                EplusyunAppState.getInstance().showToast("添加成功");
                                startRequest();
                            }
                        }
                    }, mContext);
                    httpManager.doHttpDeal(request);
                }
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
            case R.id.delete_button:
                // Enters delete mode by redrawing the existing mList without a new request; add
                // and delete are hidden and save is shown.
                type = 1;
                initGoodsView(mList);
                mSaveTV.setVisibility(View.VISIBLE);
                mAddIV.setVisibility(View.GONE);
                mDelIV.setVisibility(View.GONE);
                break;
            case R.id.save_button:
                // Returns to normal mode. Delete reappears only if names remain; after the last
                // name is deleted it stays hidden.
                type = 0;
                initGoodsView(mList);
                mSaveTV.setVisibility(View.GONE);
                mAddIV.setVisibility(View.VISIBLE);
                if(mList.size()>0){
                    mDelIV.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.add_button:
                showTipsDialog();
                break;
        }
    }
}
