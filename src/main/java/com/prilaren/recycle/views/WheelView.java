/*
 * All state centres on scrollOffset, the number of pixels scrolled, where item i is in the middle
 * row at i times itemHeight. selected is derived from it by rounding. A drag changes the offset
 * directly. On release a snapped target goes to the Scroller, and computeScroll feeds the
 * Scroller's position back until finishScroll pins the offset to the selected item. The scrolling
 * flag marks a touch gesture, so endSelect fires once per gesture and not from setDefault or
 * setData.
 */
package com.prilaren.recycle.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * Vertical wheel picker of string items. The selected item sits in the middle row between two
 * divider lines; dragging or flinging scrolls the items and always settles on a whole item.
 */
public class WheelView extends View {

    /**
     * Selection callbacks: selecting while the middle item changes during a scroll, endSelect once
     * the wheel has come to rest.
     */
    public interface OnSelectListener {
        void endSelect(WheelView view, int id, String text);

        void selecting(WheelView view, int id, String text);
    }

    private static final int VISIBLE_ITEMS = 5;     //可见行数(奇数)

    private ArrayList<String> itemList = new ArrayList<>();
    private int selected = 0;
    private int scrollOffset = 0;   //已滚动的像素, 0 为第一项居中
    /**
     * True from ACTION_DOWN until finishScroll; it gates the single endSelect per gesture.
     */
    private boolean scrolling = false;
    private OnSelectListener onSelectListener;

    /**
     * Row height in pixels and also the unit of scrollOffset.
     */
    private final int itemHeight;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Scroller scroller;
    /**
     * Obtained on the first event of a gesture and recycled on UP or CANCEL.
     */
    private VelocityTracker velocityTracker;
    private float lastY;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = dp(40);
        normalPaint.setTextSize(sp(16));
        normalPaint.setColor(0xff999999);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        selectedPaint.setTextSize(sp(18));
        selectedPaint.setColor(0xff333333);
        selectedPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(0xffdddddd);
        // Half a dp, rounded down, but never below 1 px; for example, density 3 gives 3 / 2 = 1
        // px.
        linePaint.setStrokeWidth(Math.max(1, dp(1) / 2));
        scroller = new Scroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.onSelectListener = listener;
    }

    /**
     * Shows the given items, keeping the current index when it is still in range.
     */
    public void setData(ArrayList<String> list) {
        // A null list is replaced by an empty one, so the other methods never see null.
        itemList = list != null ? list : new ArrayList<String>();
        // Stops any fling, so computeScroll cannot move the offset over the new data.
        scroller.forceFinished(true);
        scrolling = false;
        // Clamps the kept index to the new size. With an empty list, size - 1 is -1, and the outer
        // max brings the index back to 0.
        selected = Math.max(0, Math.min(selected, itemList.size() - 1));
        scrollOffset = selected * itemHeight;
        invalidate();
    }

    /**
     * Replaces the items; when the old index no longer fits it moves to the last item and the
     * listener is told through endSelect.
     */
    public void refreshData(ArrayList<String> list) {
        int old = selected;
        setData(list);
        // old differs from selected only when the index was clamped. No endSelect is sent for an
        // empty list.
        if (old != selected && onSelectListener != null && !itemList.isEmpty()) {
            onSelectListener.endSelect(this, selected, getSelectedText());
        }
    }

    public ArrayList<String> getData() {
        return itemList;
    }

    /**
     * Moves straight to the item at index; an index out of range is ignored.
     */
    public void setDefault(int index) {
        if (index < 0 || index >= itemList.size()) {
            return;
        }
        scroller.forceFinished(true);
        scrolling = false;
        selected = index;
        scrollOffset = index * itemHeight;
        invalidate();
    }

    /**
     * Index of the middle item, or -1 when there are no items.
     */
    public int getSelected() {
        return itemList.isEmpty() ? -1 : selected;
    }

    /**
     * Text of the middle item, or "" when there are no items.
     */
    public String getSelectedText() {
        return itemList.isEmpty() ? "" : itemList.get(selected);
    }

    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // Asks for five rows plus padding; the width takes the size the parent offers. Example: 40
        // dp rows at density 2 give 400 px plus padding.
        int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
                heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // 中间选中区域的上下分隔线
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
        for (int i = 0; i < itemList.size(); i++) {
            // Item i is drawn i rows below the centre, shifted up by scrollOffset. With
            // scrollOffset 80 and a row height of 40, item 2 sits on the centre line.
            float y = centerY + i * itemHeight - scrollOffset;
            // Items lying more than a row outside the view are skipped; partly visible ones are
            // still drawn.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // The selected paint follows the rounded index during a scroll, not only at rest.
            Paint paint = i == selected ? selectedPaint : normalPaint;
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = y - (fm.ascent + fm.descent) / 2f;
            String text = itemList.get(i);
            // A null entry is drawn as empty text.
            canvas.drawText(text == null ? "" : text, centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An empty wheel consumes touches without scrolling or tracking velocity.
        if (itemList.isEmpty()) {
            return true;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Touching stops a running fling, so the finger takes over from the current
                // offset.
                scroller.forceFinished(true);
                scrolling = true;
                lastY = event.getY();
                if (getParent() != null) {
                    // Stops a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                // Only the whole pixels applied to the offset are added to lastY, so the
                // fractional rest carries into the next move instead of being lost.
                lastY += (int) dy;
                // Dragging down gives a positive dy, which lowers the offset and brings earlier
                // items into the middle.
                setScrollOffset(scrollOffset - (int) dy);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity in pixels per second, capped at the system's maximum fling speed.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // The offset grows as items move up, so the velocity is negated. The bounds 0
                    // to maxOffset keep the fling within the items.
                    scroller.fling(0, scrollOffset, 0, -velocity, 0, 0, 0, maxOffset());
                    // 惯性滚动也停在整项上
                    scroller.setFinalY(snap(scroller.getFinalY()));
                } else {
                    // A slow release settles on the nearest item over 200 ms.
                    int target = snap(scrollOffset);
                    scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 200);
                }
                // Redrawing triggers computeScroll, which advances the Scroller animation.
                invalidate();
                if (scroller.isFinished()) {
                    finishScroll();
                }
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // On the final step computeScrollOffset still returns true with the end position, and
        // isFinished turns true, so finishScroll runs on that step.
        if (scroller.computeScrollOffset()) {
            setScrollOffset(scroller.getCurrY());
            if (scroller.isFinished()) {
                finishScroll();
            } else {
                // Requests another frame so that computeScroll is called again.
                postInvalidateOnAnimation();
            }
        }
    }

    private void finishScroll() {
        // Pins the offset to the selected row, removing any pixels left over from rounding.
        scrollOffset = selected * itemHeight;
        invalidate();
        // Only a scroll that began with a touch reports endSelect.
        if (scrolling) {
            scrolling = false;
            if (onSelectListener != null) {
                onSelectListener.endSelect(this, selected, getSelectedText());
            }
        }
    }

    //更新滚动位置, 中间项变化时回调 selecting
    private void setScrollOffset(int offset) {
        // Clamps the offset to the items' range before deriving the index. Example: with a row
        // height of 40, an offset of 59 rounds to index 1 and 61 rounds to index 2.
        scrollOffset = Math.max(0, Math.min(offset, maxOffset()));
        int index = Math.round(scrollOffset / (float) itemHeight);
        // With no items the min gives -1, and the max brings the index back to 0.
        index = Math.max(0, Math.min(index, itemList.size() - 1));
        if (index != selected) {
            selected = index;
            if (onSelectListener != null) {
                onSelectListener.selecting(this, selected, getSelectedText());
            }
        }
        invalidate();
    }

    /**
     * Example: offset 130 with 40 px rows rounds to index 3, giving 120.
     */
    private int snap(int offset) {
        int index = Math.round(offset / (float) itemHeight);
        index = Math.max(0, Math.min(index, itemList.size() - 1));
        return index * itemHeight;
    }

    /**
     * The offset that centres the last item; it is 0 for one item or none.
     */
    private int maxOffset() {
        return Math.max(0, (itemList.size() - 1) * itemHeight);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value,
                getResources().getDisplayMetrics());
    }
}
