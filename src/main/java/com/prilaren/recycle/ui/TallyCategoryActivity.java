/*
 * Lets the user pick one of two fixed categories and returns the choice to the caller with
 * RESULT_OK. The category text goes under "category", and "1" or "2", as a string, goes under
 * "index".
 */
package com.prilaren.recycle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.recycle.R;

/**
 * 选择类别
 */

public class TallyCategoryActivity extends BaseActivity implements View.OnClickListener{

    private ImageView mBackIV;

    private RelativeLayout mCategoryOne;

    private RelativeLayout mCategoryTwo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tally_category);
        mBackIV = findViewById(R.id.back_button);
        mBackIV.setOnClickListener(this);

        mCategoryOne = findViewById(R.id.tally_category_one);
        mCategoryOne.setOnClickListener(this);

        mCategoryTwo = findViewById(R.id.tally_category_two);
        mCategoryTwo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back_button:
                finish();
                break;
            // Each choice sets the result before finish so the caller receives it. Back finishes
            // without setting one, so the caller sees RESULT_CANCELED.
            case R.id.tally_category_one:{
                Intent intent = new Intent();
                intent.putExtra("category", "营业外收入");
                intent.putExtra("index", "1");
                setResult(RESULT_OK,intent);
                finish();
            }
            break;
            case R.id.tally_category_two:{
                Intent intent = new Intent();
                intent.putExtra("category", "营业外支出");
                intent.putExtra("index", "2");
                setResult(RESULT_OK,intent);
                finish();
            }
            break;
        }
    }
}
