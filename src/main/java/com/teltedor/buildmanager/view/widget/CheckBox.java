/*
 * An ImageView that shows one of three checkbox images chosen by a status value. The image changes
 * only through setStatus; nothing here toggles it on click.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.teltedor.buildmanager.R;

public class CheckBox extends ImageView {

    /**
     * The three status values are distinct bit-like shorts, but setStatus compares them only for
     * equality.
     */
    public static final short STATUS_NOT_ENABLE = 0x01;

    public static final short STATUS_DEFAULT = 0x04;

    public static final short STATUS_SELECTED = 0x02;

    /**
     * Starts as default, but no image is set until setStatus is first called.
     */
    private int currentStatus = STATUS_DEFAULT;

    private View.OnClickListener listener;

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    /**
     * The value is stored exactly as given. Any value other than the not-enabled or selected
     * constants shows the default image.
     */
    public void setStatus(int status) {
        this.currentStatus = status;
        if (status == STATUS_NOT_ENABLE) {
            setImageResource(R.mipmap.checkbox_not_enable);
        } else if (status == STATUS_SELECTED) {
            setImageResource(R.mipmap.checkbox_selected);
        } else {
            setImageResource(R.mipmap.checkbox_default);
        }
    }
}
