/*
 * RelativeLayout base with the same hooks: onInit after XML inflation, setData forwarded to
 * onSetData, and onClose on each detach from the window. It also holds a ShortUpdateListener field
 * for subclasses.
 */
package com.brasavik.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.brasavik.common.callback.ShortUpdateListener;

/**
 * 布局模板：onInit（加载完成）→ onSetData → onClose（移除）
 */
public abstract class AbsRelativeLayout extends RelativeLayout {
    protected Context mContext;
    protected boolean isInited;
    protected ShortUpdateListener eventListener;

    public AbsRelativeLayout(Context context) {
        super(context);
        mContext = context;
    }

    public AbsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public AbsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    protected abstract void onInit();

    protected abstract void onSetData(Object data);

    protected abstract void onClose();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A view built with a constructor in code skips onFinishInflate, so isInited stays false
        // and onInit is never called.
        isInited = true;
        onInit();
    }

    public void setData(Object data, int which) {
        onSetData(data);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A view can be removed and added again, so onClose may run more than once over its life.
        onClose();
    }
}
