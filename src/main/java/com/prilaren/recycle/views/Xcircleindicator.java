package com.prilaren.recycle.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.prilaren.recycle.R;

/**
 * 简单圆点显示
 */

public class Xcircleindicator extends View {
    /**
     * Default radius in pixels; a radius set in XML replaces it, and also sets the gap unless the
     * gap is given too.
     */
    private float radius = 2f;

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int currentScroll = 0;
    private int flowWidth = 0;

    //总页数
    private int pageTotalCount = 1;
    //当前页数
    private int currentPage = 0;
    //圆点间间隔
    private float circleInterval = radius;
    //圆点间距中半径的倍数
    private float density = 2f;

    public Xcircleindicator(Context context) {
        super(context);
        initColors(Color.WHITE, Color.WHITE);
    }

    public Xcircleindicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XCircleIndicator);
        try {

            int fillColor = ta.getColor(R.styleable.XCircleIndicator_ci_fillColor, Color.WHITE);
            int strokeColor = ta.getColor(R.styleable.XCircleIndicator_ci_strokeColor, 0x80FFFFFF);
            radius = ta.getDimension(R.styleable.XCircleIndicator_ci_radius, radius);
            // The gap defaults to the radius just read, not the 2px field default, so a custom
            // radius also widens the spacing.
            circleInterval = ta.getDimension(R.styleable.XCircleIndicator_ci_circleInterval, radius);

            initColors(fillColor, strokeColor);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ta.recycle();
        }
    }

    /**
     * 初始化布局
     * @param pageTotalCount 总页数
     * @param greenWidth 宽度
     */
    public void initData(int pageTotalCount,int greenWidth){
        this.pageTotalCount = pageTotalCount;
        this.flowWidth = greenWidth;
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前页
     * @param currentPage
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    /**
     * 设置总页数
     * @param pageCount
     */
    public void setPageTotalCount(int pageCount){
        // Asks for layout, so the width is measured again for the new count, and for a redraw in
        // case the size stays the same.
        pageTotalCount = pageCount;
        requestLayout();
        invalidate();
    }

    /**
     * Paint object used to draw.
     * @param fillColor
     * @param strokeColor
     */
    private void initColors(int fillColor, int strokeColor) {
        mPaintStroke.setStyle(Paint.Style.FILL);
        mPaintStroke.setColor(strokeColor);
        
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(fillColor);
    }

    /**
     * Sets the fill color.
     * @param fillColor
     * @attr ref R.styleable#XCircleIndicator_ci_fillColor
     */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * set stroke color
     * @param strokeColor
     * @attr ref R.styleable#XCircleIndicator_ci_strokeColor
     */
    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    /**
     * Sets the circle interval.
     * @param circleInterval
     * @attr ref R.styleable#XCircleIndicator_ci_circleInterval
     */
    public void setCircleInterval(int circleInterval) {
        this.circleInterval = circleInterval;
        requestLayout();
        invalidate();
    }

    /**
     * Sets the radius of the circles.
     * @param radius
     * @attr ref R.styleable#XCircleIndicator_ci_radius
     */
    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < pageTotalCount; i++) {
            if(i == currentPage){
                // The pixel step is kept as a float before it is multiplied, so the filled circle
                // sits at the same x as the outlined circle for that page.
                float scroll = radius * density + circleInterval;
                scroll = scroll * currentPage;
                canvas.drawCircle(getPaddingLeft() + radius + scroll, getPaddingTop() + radius, radius, mPaintFill);
            }else {
                // Every circle is drawn at one y, radius below the top padding, so the view's
                // height only needs 2 * radius plus padding.
                canvas.drawCircle(getPaddingLeft() + radius + i * (radius * density + circleInterval), getPaddingTop() + radius, radius, mPaintStroke);
            }
        }
    }

    /**
     * Determines the width of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Calculate the width according the views count
            result = (int)(getPaddingLeft() + getPaddingRight() + (pageTotalCount * 2 * radius) + (pageTotalCount - 1) * circleInterval);
            if (specMode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else {
            // Measure the height
            result = (int)(2 * radius + getPaddingTop() + getPaddingBottom());
            // Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }
    
    /**
     * Only keeps dx and redraws; onDraw does not read currentScroll, and the other arguments are
     * ignored.
     */
    public void onScrolled(int dx, int dy,int pageCount,int flowWidth) {
        this.currentScroll = dx;
        invalidate();
    }
}
