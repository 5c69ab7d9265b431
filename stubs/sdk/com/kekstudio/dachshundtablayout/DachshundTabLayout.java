// Stand-in for DachshundTabLayout (not served by any registry): only the members this app calls.
package com.kekstudio.dachshundtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.kekstudio.dachshundtablayout.indicators.AnimatedIndicatorInterface;

public class DachshundTabLayout extends TabLayout {
    private AnimatedIndicatorInterface animatedIndicator;
    private int tabChildWidth = -1;

    public DachshundTabLayout(Context context) {
        super(context);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DachshundTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unlike the library, which draws this indicator under the selected tab and animates it while
     * paging, this stub only stores it and redraws, so no indicator appears.
     */
    public void setAnimatedIndicator(AnimatedIndicatorInterface animatedIndicator) {
        this.animatedIndicator = animatedIndicator;
        invalidate();
    }

    /** Gives every tab view (current and later ones) this width, in pixels. */
    public void setTabChildWidth(int px) {
        tabChildWidth = px;
        applyTabChildWidth();
    }

    @Override
    public void addTab(Tab tab, int position, boolean setSelected) {
        super.addTab(tab, position, setSelected);
        applyTabChildWidth();
    }

    private void applyTabChildWidth() {
        if (tabChildWidth < 0 || getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup strip = (ViewGroup) getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            tabView.setMinimumWidth(tabChildWidth);
            ViewGroup.LayoutParams lp = tabView.getLayoutParams();
            if (lp != null) {
                lp.width = tabChildWidth;
                tabView.setLayoutParams(lp);
            }
        }
        strip.requestLayout();
    }
}
