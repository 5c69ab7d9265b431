/*
 * Stacks its children as full-height pages, one below the other, and moves between the first two
 * by scrolling the whole layout. A vertical drag past the touch slop in the allowed direction is
 * taken from the children in onInterceptTouchEvent, then followed in onTouchEvent. On release it
 * settles open or closed by how far it moved, and slideTo records the new Status and tells the
 * listener. The page shown is the scroll position: 0 is closed and one full height is open.
 */
package com.teltedor.buildmanager.view.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下两页：上拉打开下面的详情页，下拉关闭
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum Status {
        CLOSE, OPEN
    }

    public interface OnSlideDetailsListener {
        void onStatusChanged(Status status);
    }

    /**
     * Smallest move in pixels that counts as a drag, from the platform's scaled touch slop.
     */
    private final int touchSlop;
    private OnSlideDetailsListener listener;
    private Status status = Status.CLOSE;
    /**
     * downY is where the gesture started and decides when dragging begins; lastY is updated on
     * each move so scrolling follows only the change since the last event.
     */
    private float downY;
    private float lastY;
    private boolean dragging;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideDetailsListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child gets exactly the layout's measured width and height, so every page fills the
        // view.
        measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans from i times the height down to i plus 1 times it; with height 800 the
            // second child sits at 800 to 1600.
            child.layout(0, i * getHeight(), getWidth(), (i + 1) * getHeight());
        }
        // Layout can run again after a status change, so the scroll is set back to match it: one
        // height when open, 0 when closed.
        scrollTo(0, status == Status.OPEN ? getHeight() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = event.getY() - downY;
            // A drag starts only past the slop and toward the other page: upward (dy below 0) when
            // closed, downward when open. With slop 8 and closed, dy of -10 starts a drag and +10
            // does not.
            dragging = Math.abs(dy) > touchSlop && (status == Status.CLOSE ? dy < 0 : dy > 0);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up by 30 px adds 30 to scrollY; the result is clamped to 0 to
                // height so the view never scrolls past either page.
                scrollTo(0, (int) Math.max(0, Math.min(getHeight(), getScrollY() + lastY - event.getY())));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Distance from the resting place of the current status; when open the rest point
                // is one full height.
                float moved = Math.abs(getScrollY() - (status == Status.OPEN ? getHeight() : 0));
                // Moving more than a quarter of the height flips the state; with height 800 that
                // is 200 px.
                boolean toggle = moved > getHeight() / 4f;
                // Opens when a closed view moved enough or an open view moved too little; for
                // example, open, scrollY 700, moved 100, no toggle, so it settles open again.
                if (toggle == (status == Status.CLOSE)) {
                    smoothOpen(true);
                } else {
                    smoothClose(true);
                }
                return true;
        }
        // Consumes every event, including ACTION_DOWN, so the later moves of the gesture keep
        // coming here.
        return true;
    }

    public void smoothOpen(boolean smooth) {
        slideTo(Status.OPEN, getHeight(), smooth);
    }

    public void smoothClose(boolean smooth) {
        slideTo(Status.CLOSE, 0, smooth);
    }

    private void slideTo(Status target, int scrollY, boolean smooth) {
        if (smooth) {
            // Animates the scrollY property over 300 ms; status below changes at once, not when
            // the animation ends.
            ObjectAnimator.ofInt(this, "scrollY", getScrollY(), scrollY).setDuration(300).start();
        } else {
            scrollTo(0, scrollY);
        }
        // The listener hears only real changes; settling back to the current state calls nothing.
        if (status != target) {
            status = target;
            if (listener != null) {
                listener.onStatusChanged(target);
            }
        }
    }
}
