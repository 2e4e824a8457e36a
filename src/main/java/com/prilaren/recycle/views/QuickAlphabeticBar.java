/*
 * Draws LETTERS in equal-height cells and maps a touch's y position to a cell index. The screen
 * calls init once with its activity to create the overlay TextView. It calls setListView and
 * setAlphaIndexer to supply the list and the map from letter to row. Before those calls the bar
 * still highlights letters, but it shows no overlay and moves no list. The choose field ties touch
 * handling to drawing: onTouchEvent sets it, onDraw colours that letter, and lifting the finger
 * resets it to -1.
 */
package com.prilaren.recycle.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

/**
 * A-Z index bar beside a ListView. Touching or sliding over a letter shows it large in the middle
 * of the screen and jumps the list to the first row of that letter (from setAlphaIndexer).
 */
public class QuickAlphabeticBar extends View {

    /**
     * The cell count and the index clamp in onTouchEvent both derive from this array's length.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private TextView mDialogText;   //屏幕中间显示的字母
    private ListView mList;
    /**
     * Maps a letter to a data row. showLetter looks a letter up as shown and then in lower case;
     * positions exclude list header views.
     */
    private HashMap<String, Integer> alphaIndexer;
    private int mHeight;
    /**
     * Index of the highlighted letter, or -1 while no finger is down.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QuickAlphabeticBar(Context context) {
        this(context, null);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    /**
     * Adds the hidden letter overlay to the activity's content view.
     */
    public void init(Activity ctx) {
        // A second call keeps the first overlay, so repeated init calls do not stack overlays.
        if (mDialogText != null) {
            return;
        }
        // The content root must be a FrameLayout for this cast. The overlay is added last, so it
        // draws above the screen's views.
        FrameLayout content = (FrameLayout) ctx.findViewById(android.R.id.content);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());
        mDialogText = new TextView(ctx);
        mDialogText.setGravity(Gravity.CENTER);
        mDialogText.setTextColor(Color.WHITE);
        mDialogText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0x99000000);
        bg.setCornerRadius(size / 8f);
        mDialogText.setBackground(bg);
        mDialogText.setVisibility(View.GONE);
        content.addView(mDialogText, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    public void setListView(ListView list) {
        mList = list;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    /**
     * Height the letters are spread over; 0 means the view's own height.
     */
    public void setHight(int height) {
        mHeight = height;
    }

    private float letterHeight() {
        // Example: a height of 540 px over 27 letters gives cells of 20 px.
        int h = mHeight > 0 ? mHeight : getHeight();
        return h / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = letterHeight();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? 0xff4e7ad3 : 0xff666666);
            // Vertically centres the glyph in its cell: with ascent -12 and descent 3, the
            // baseline sits 4.5 px below the cell centre.
            float y = cell * i + cell / 2f - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(LETTERS[i], x, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = letterHeight();
        // Before layout the height is 0, so there is no cell to hit; the event is still consumed.
        if (cell <= 0) {
            return true;
        }
        // Touches above or below the bar clamp to the first or last letter, so sliding past an end
        // keeps that letter. Example: with 20 px cells, y = 65 gives index 3, which is C.
        int index = (int) (event.getY() / cell);
        index = Math.max(0, Math.min(index, LETTERS.length - 1));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Only a change of letter updates the overlay and scrolls the list, so sliding
                // within one cell does not repeat setSelection.
                if (index != choose) {
                    choose = index;
                    showLetter(LETTERS[index]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                choose = -1;
                if (mDialogText != null) {
                    mDialogText.setVisibility(View.GONE);
                }
                invalidate();
                break;
        }
        // Always consuming the event keeps the gesture here, so MOVE and UP keep arriving after
        // DOWN.
        return true;
    }

    //显示字母并把列表滚到该字母的第一行
    private void showLetter(String letter) {
        if (mDialogText != null) {
            mDialogText.setText(letter);
            mDialogText.setVisibility(View.VISIBLE);
        }
        if (alphaIndexer == null || mList == null) {
            return;
        }
        Integer position = alphaIndexer.get(letter);
        if (position == null) {
            // Locale.ROOT makes the lower-case fallback key the same whatever the device locale.
            position = alphaIndexer.get(letter.toLowerCase(Locale.ROOT));
        }
        if (position != null) {
            // Indexer positions count data rows only, so header views are added to get the
            // ListView row.
            mList.setSelection(position + mList.getHeaderViewsCount());
        }
    }
}
