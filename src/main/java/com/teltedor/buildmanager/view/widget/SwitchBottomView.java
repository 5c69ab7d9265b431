/*
 * Turns each child of this LinearLayout into a bottom tab: a click finds the child's index and
 * switchPosition marks that tab selected, colors tab text, and reports the index to the listener.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltedor.buildmanager.R;

/**
 * 底部导航，每个子视图是一个标签
 */
public class SwitchBottomView extends LinearLayout implements View.OnClickListener {

    public interface OnSwitchChangeListener {
        void onSwitchChange(int position);
    }

    private OnSwitchChangeListener listener;

    public SwitchBottomView(Context context) {
        super(context);
    }

    public SwitchBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only children present when inflation ends get the click listener; views added later are
        // not tabs.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The clicked child's index is the tab position, so tabs count from 0 in layout order.
        switchPosition(indexOfChild(v));
    }

    public void switchPosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            // Exactly one tab, the one at position, ends up selected; every other tab is cleared.
            tab.setSelected(i == position);
            // Only TextView tabs change color: gen_bg_title for the selected tab, gen_color_text
            // for the rest.
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(getResources().getColor(i == position ? R.color.gen_bg_title : R.color.gen_color_text));
            }
        }
        // The listener is called even when the position is already selected, and also when
        // switchPosition is called from code.
        if (listener != null) {
            listener.onSwitchChange(position);
        }
    }
}
