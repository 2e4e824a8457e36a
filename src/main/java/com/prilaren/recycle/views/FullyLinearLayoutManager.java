/*
 * Measures a RecyclerView from all of its items. Unless both specs are EXACTLY, onMeasure takes
 * each adapter position from the Recycler, measures it with its margins and decoration insets, and
 * then returns it to the pool. Sizes are summed along the orientation, and the largest size is
 * taken across it. Auto-measure is turned off so RecyclerView calls this onMeasure instead of its
 * own measuring pass.
 */
package com.prilaren.recycle.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * LinearLayoutManager that measures every item, so a wrap_content RecyclerView inside a scroll
 * view grows to the full height (or width) of its list. With both sizes fixed it measures like the
 * plain manager.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    /**
     * Reused for every child's decoration insets, so measuring does not allocate a Rect per item.
     */
    private final Rect decorInsets = new Rect();

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean vertical = getOrientation() == VERTICAL;
        int paddingH = getPaddingLeft() + getPaddingRight();
        int paddingV = getPaddingTop() + getPaddingBottom();

        int width = 0;
        int height = 0;
        // Each item is bound through the Recycler only to read its size, so measuring costs one
        // bind per adapter item.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child;
            try {
                child = recycler.getViewForPosition(i);
            } catch (IndexOutOfBoundsException e) {
                //数据正在变化, 只量到有效的位置
                break;
            }
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, decorInsets);
            // Space the child may not use: parent padding plus its own margins and decoration
            // insets.
            int usedH = paddingH + lp.leftMargin + lp.rightMargin + decorInsets.left + decorInsets.right;
            int usedV = paddingV + lp.topMargin + lp.bottomMargin + decorInsets.top + decorInsets.bottom;
            // canScroll is true only on the scroll axis, so a wrap_content item gets an unbounded
            // spec there and a bounded one across it.
            child.measure(
                    getChildMeasureSpec(widthSize, widthMode, usedH, lp.width, !vertical),
                    getChildMeasureSpec(heightSize, heightMode, usedV, lp.height, vertical));
            // Padding is subtracted here and added once for the whole list in
            // setMeasuredDimension, so each item counts only its size, margins and insets.
            int cw = child.getMeasuredWidth() + usedH - paddingH;
            int ch = child.getMeasuredHeight() + usedV - paddingV;
            if (vertical) {
                width = Math.max(width, cw);
                height += ch;
            } else {
                width += cw;
                height = Math.max(height, ch);
            }
            recycler.recycleView(child);
        }
        // chooseSize keeps an EXACTLY size, caps the content at an AT_MOST size, and otherwise
        // takes the larger of content and minimum.
        setMeasuredDimension(
                chooseSize(widthSpec, width + paddingH, getMinimumWidth()),
                chooseSize(heightSpec, height + paddingV, getMinimumHeight()));
    }
}
