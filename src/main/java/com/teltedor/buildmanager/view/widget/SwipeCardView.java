/*
 * Stacks cards in a FrameLayout, where the last child is drawn on top. leftTranslation and
 * rightTranslation fling that top card out sideways and remove it when the animation ends, while
 * the animating flag lets callers check isNextOperating before starting the next card.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 叠放的卡片，最后一个子视图在最上面；左右滑出后移除
 */
public class SwipeCardView extends FrameLayout {
    /**
     * True from the start of a slide until its end action removes the card.
     */
    private boolean animating;

    public SwipeCardView(Context context) {
        super(context);
    }

    public SwipeCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 没有动画进行且还有卡片时才能操作下一张
     */
    public boolean isNextOperating() {
        return !animating && getChildCount() > 0;
    }

    public View rightTranslation() {
        return slideOut(1);
    }

    public View leftTranslation() {
        return slideOut(-1);
    }

    /**
     * direction is 1 for right and -1 for left; it sets both the sign of the move and of the
     * rotation.
     */
    private View slideOut(int direction) {
        if (getChildCount() == 0) {
            // With no cards left, nothing is animated and null is returned.
            return null;
        }
        // The last child is the one drawn on top in a FrameLayout, so it is the card the user
        // sees.
        final View top = getChildAt(getChildCount() - 1);
        animating = true;
        // Moves the card one full view width sideways and turns it 15 degrees over 300 ms, so it
        // ends fully outside.
        top.animate().translationX(direction * getWidth()).rotation(direction * 15).setDuration(300)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The card is removed only when the animation ends, so it stays a child,
                        // and is counted, while it moves.
                        removeView(top);
                        animating = false;
                    }
                }).start();
        // Returned at once while still moving, so callers get the card before it is removed.
        return top;
    }
}
