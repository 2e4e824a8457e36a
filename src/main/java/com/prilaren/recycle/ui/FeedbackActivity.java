/*
 * Collects free-text feedback, checks it locally and submits it with FeedbackRequest, closing the
 * screen on a successful reply.
 */
package com.prilaren.recycle.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilaren.recycle.EplusyunAppState;
import com.prilaren.recycle.R;
import com.prilaren.recycle.net.HttpOnNextListener;
import com.prilaren.recycle.request.FeedbackRequest;

public class FeedbackActivity extends BaseActivity {

    private EditText mContentTV;
    private TextView mFeedBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        mContentTV= (EditText) findViewById(R.id.content_text);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mFeedBtn= (TextView) findViewById(R.id.feedback_button);
        mFeedBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed before the checks, so input that is only whitespace counts
                // as empty, and leading or trailing spaces do not count toward the length.
                String  content=mContentTV.getText().toString().trim();
                if(TextUtils.isEmpty(content)){
                    EplusyunAppState.getInstance().showToast("请输入你要反馈的内容");
                    return;
                }
                // The minimum is counted in characters of the trimmed text: 14 are rejected and 15
                // pass.
                if(content.length()<15){
                    EplusyunAppState.getInstance().showToast("您输入的内容长度少于15个字");
                    return;
                }
                // The button is disabled before sending so repeated taps cannot submit duplicates;
                // a null result or an error re-enables it, and success closes the screen instead.
                mFeedBtn.setEnabled(false);
                FeedbackRequest request=new FeedbackRequest(content,new HttpOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        if(o!=null){
                            EplusyunAppState.getInstance().showToast("您的意见反馈提交成功");
                            finish();
                        }else {
                            mFeedBtn.setEnabled(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mFeedBtn.setEnabled(true);
                    }
                },mContext);
                httpManager.doHttpDeal(request);
            }
        });
    }
}
