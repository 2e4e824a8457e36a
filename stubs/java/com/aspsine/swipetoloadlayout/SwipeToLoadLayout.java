/*
 * Small working replacement for com.aspsine.swipetoloadlayout, which no package registry serves:
 * a ViewGroup around a refresh header, a target (the scrolling content) and a load-more footer.
 * Children from a layout are taken by position: three children are header, target and footer in
 * that order, two are header and target, one is the target. setRefreshHeaderView and
 * setLoadMoreFooterView add (or replace) the header and footer in code. Pulling the target down
 * while it is at its top reveals the header and, released past the header's height, starts a
 * refresh; pushing it up while it is at its bottom does the same with the footer and load more.
 */
package com.aspsine.swipetoloadlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_REFRESHING = 1;
    private static final int STATUS_LOADING_MORE = 2;
    /** The content follows the finger at this fraction of its travel. */
    private static final float DRAG_RATE = 0.5f;
    /** Trigger distance used when the header or footer is missing or has no height yet. */
    private static final int DEFAULT_TRIGGER_DP = 64;
    private static final int ANIMATION_MS = 200;

    private View mHeaderView;
    private View mTargetView;
    private View mFooterView;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private int mStatus = STATUS_IDLE;
    /** Vertical shift of the children: above 0 shows the header, below 0 shows the footer. */
    private int mOffset;
    private final int mTouchSlop;
    private final int mDefaultTrigger;
    private float mDownY;
    private int mActivePointerId = -1;
    private boolean mDragging;
    private boolean mPullingDown;
    private ValueAnimator mAnimator;

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDefaultTrigger = (int) (DEFAULT_TRIGGER_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count >= 3) {
            mHeaderView = getChildAt(0);
            mTargetView = getChildAt(1);
            mFooterView = getChildAt(2);
        } else if (count == 2) {
            mHeaderView = getChildAt(0);
            mTargetView = getChildAt(1);
        } else if (count == 1) {
            mTargetView = getChildAt(0);
        }
    }

    public void setRefreshHeaderView(View view) {
        if (view == null || view == mHeaderView) {
            return;
        }
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = view;
        addView(view);
    }

    public void setLoadMoreFooterView(View view) {
        if (view == null || view == mFooterView) {
            return;
        }
        if (mFooterView != null) {
            removeView(mFooterView);
        }
        mFooterView = view;
        addView(view);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    /**
     * true opens the header and calls the refresh listener (unless a refresh or load is already
     * running); false closes the header after a refresh.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (mStatus != STATUS_IDLE) {
                return;
            }
            mStatus = STATUS_REFRESHING;
            animateTo(refreshTrigger());
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        } else if (mStatus == STATUS_REFRESHING) {
            mStatus = STATUS_IDLE;
            animateTo(0);
        }
    }

    /**
     * true opens the footer and calls the load-more listener (unless a refresh or load is already
     * running); false closes the footer after loading.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore) {
            if (mStatus != STATUS_IDLE) {
                return;
            }
            mStatus = STATUS_LOADING_MORE;
            animateTo(-loadMoreTrigger());
            if (mLoadMoreListener != null) {
                mLoadMoreListener.onLoadMore();
            }
        } else if (mStatus == STATUS_LOADING_MORE) {
            mStatus = STATUS_IDLE;
            animateTo(0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mTargetView != null) {
            measureChildWithMargins(mTargetView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) mTargetView.getLayoutParams();
            width = mTargetView.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height = mTargetView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width = resolveSize(Math.max(width + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth()),
                widthMeasureSpec);
        height = resolveSize(Math.max(height + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight()),
                heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mHeaderView != null) {
            measureChildWithMargins(mHeaderView, childWidthSpec, 0, childHeightSpec, 0);
        }
        if (mFooterView != null) {
            measureChildWithMargins(mFooterView, childWidthSpec, 0, childHeightSpec, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        int bottom = getMeasuredHeight() - getPaddingBottom() + mOffset;
        if (mHeaderView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mHeaderView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childBottom = top - lp.bottomMargin;
            mHeaderView.layout(childLeft, childBottom - mHeaderView.getMeasuredHeight(),
                    childLeft + mHeaderView.getMeasuredWidth(), childBottom);
        }
        if (mTargetView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mTargetView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = top + lp.topMargin;
            mTargetView.layout(childLeft, childTop, childLeft + mTargetView.getMeasuredWidth(),
                    childTop + mTargetView.getMeasuredHeight());
        }
        if (mFooterView != null) {
            MarginLayoutParams lp = (MarginLayoutParams) mFooterView.getLayoutParams();
            int childLeft = left + lp.leftMargin;
            int childTop = bottom + lp.topMargin;
            mFooterView.layout(childLeft, childTop, childLeft + mFooterView.getMeasuredWidth(),
                    childTop + mFooterView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canDrag()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfNeeded(ev);
                }
                int index = ev.findPointerIndex(mActivePointerId);
                if (mDragging && index >= 0) {
                    int offset = (int) ((ev.getY(index) - mDownY) * DRAG_RATE);
                    if (mPullingDown) {
                        offset = Math.min(Math.max(offset, 0), 2 * refreshTrigger());
                    } else {
                        offset = Math.max(Math.min(offset, 0), -2 * loadMoreTrigger());
                    }
                    moveTo(offset);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                    if (released && mPullingDown && mOffset >= refreshTrigger()) {
                        setRefreshing(true);
                    } else if (released && !mPullingDown && -mOffset >= loadMoreTrigger()) {
                        setLoadingMore(true);
                    } else {
                        animateTo(0);
                    }
                }
                mActivePointerId = -1;
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    /** A drag may start only when idle, not animating, and with a target to move. */
    private boolean canDrag() {
        return isEnabled() && mTargetView != null && mStatus == STATUS_IDLE
                && (mAnimator == null || !mAnimator.isRunning());
    }

    /**
     * Starts a drag once the finger has moved past the touch slop towards an edge the target
     * cannot scroll further to, and a listener for that direction is set.
     */
    private void startDragIfNeeded(MotionEvent ev) {
        int index = ev.findPointerIndex(mActivePointerId);
        if (index < 0) {
            return;
        }
        float dy = ev.getY(index) - mDownY;
        if (dy > mTouchSlop && mRefreshListener != null && !mTargetView.canScrollVertically(-1)) {
            mPullingDown = true;
        } else if (dy < -mTouchSlop && mLoadMoreListener != null && !mTargetView.canScrollVertically(1)) {
            mPullingDown = false;
        } else {
            return;
        }
        mDragging = true;
        // The drag is measured from where the slop was passed, so the content does not jump.
        mDownY += mPullingDown ? mTouchSlop : -mTouchSlop;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private int refreshTrigger() {
        int height = mHeaderView == null ? 0 : mHeaderView.getMeasuredHeight();
        return height > 0 ? height : mDefaultTrigger;
    }

    private int loadMoreTrigger() {
        int height = mFooterView == null ? 0 : mFooterView.getMeasuredHeight();
        return height > 0 ? height : mDefaultTrigger;
    }

    private void animateTo(int offset) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (offset == mOffset) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, offset);
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    /** Shifts header, target and footer together so that the content is offset by offset. */
    private void moveTo(int offset) {
        int delta = offset - mOffset;
        if (delta == 0) {
            return;
        }
        mOffset = offset;
        if (mHeaderView != null) {
            mHeaderView.offsetTopAndBottom(delta);
        }
        if (mTargetView != null) {
            mTargetView.offsetTopAndBottom(delta);
        }
        if (mFooterView != null) {
            mFooterView.offsetTopAndBottom(delta);
        }
        invalidate();
    }
}
