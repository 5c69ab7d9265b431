/*
 * Text field that shows a clear icon as its right compound drawable while it holds text, draws a
 * white label over that icon, and empties itself when a touch ends on the icon. A TextWatcher
 * refreshes the icon after every change and notifies the optional listener with which 0, so
 * clearing by touch also hides the icon and fires the listener. The icon exists only after
 * setResID is called.
 */
package com.brasavik.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brasavik.common.R;

/**
 * 有内容时显示清除图标的输入框
 */
public class ErasableEditText extends AppCompatEditText {

    public interface IViewEventListener {
        void onUpdate(View view, short which);
    }

    /**
     * Null until setResID; while null, updateClearIcon removes any right drawable, so no icon,
     * label or clear area appears.
     */
    private Drawable clearDrawable;
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IViewEventListener eventListener;

    public ErasableEditText(Context context) {
        super(context);
        init();
    }

    public ErasableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ErasableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        wordPaint.setColor(Color.WHITE);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
                if (eventListener != null) {
                    eventListener.onUpdate(ErasableEditText.this, (short) 0);
                }
            }
        });
    }

    public void setResID(int resId) {
        clearDrawable = ContextCompat.getDrawable(getContext(), resId);
        // setCompoundDrawables uses the drawable's own bounds, so without these intrinsic bounds
        // the icon would have zero size and stay invisible.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        // Applied at once, so a field that already holds text shows the icon.
        updateClearIcon();
    }

    public void setEventListener(IViewEventListener listener) {
        eventListener = listener;
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        // Keeps the left, top and bottom drawables and swaps only the right one.
        setCompoundDrawables(drawables[0], drawables[1], length() > 0 ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable right = getCompoundDrawables()[2];
        if (right != null) {
            // The label height follows the icon, e.g. a 48 px icon gives 28.8 px text.
            wordPaint.setTextSize(right.getBounds().height() * 0.6f);
            // Adding the scroll offsets cancels the canvas's scroll translation, which keeps the
            // label over the icon while the text scrolls; x is the icon's horizontal centre.
            float x = getScrollX() + getWidth() - getPaddingRight() - right.getBounds().width() / 2f;
            // Centres the label between the compound paddings. ascent is negative, so subtracting
            // half of descent plus ascent moves the baseline down until the glyphs sit centred.
            float y = getScrollY() + (getHeight() + getCompoundPaddingTop() - getCompoundPaddingBottom()) / 2f
                    - (wordPaint.descent() + wordPaint.ascent()) / 2;
            canvas.drawText(getContext().getString(R.string.common_clear), x, y, wordPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable right = getCompoundDrawables()[2];
        // The hit area runs from the icon's left edge to the view's right edge, padding included.
        // For example, with width 400, right padding 20 and a 48 px icon, an up event at x ≥ 332
        // clears. Only ACTION_UP is checked, so the down event still reaches the EditText.
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            setText("");
            // Returning true consumes the up event, so the EditText does not also handle it.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
