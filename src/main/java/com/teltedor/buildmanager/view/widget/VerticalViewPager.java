/*
 * Turns a horizontal ViewPager into a vertical one. A page transformer cancels each page's
 * sideways offset, moves the page vertically and fades it by its distance from the centre. Touch
 * events are handed to the ViewPager with x and y swapped and scaled to the view's size, so a
 * vertical drag acts like a horizontal swipe.
 */
package com.teltedor.buildmanager.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Installed at construction, so every page is placed by DefaultTransformer.
        setPageTransformer(false, new DefaultTransformer());
    }

    class DefaultTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {

            // Alpha goes from 1 at position 0 down to 0 at ±1: position 0.25 gives 0.75 and -0.25
            // gives 0.75; outside (-1, 1] the page is hidden.
            float alpha = 0;
            if (0 <= position && position <= 1) {
                alpha = 1 - position;
            } else if (-1 < position && position < 0) {
                alpha = position + 1;
            }
            view.setAlpha(alpha);
            // Cancels the sideways offset the ViewPager gives each page, so the page stays in
            // place across the width.
            view.setTranslationX(view.getWidth() * -position);
            float yPosition = position * view.getHeight();
            // Places the page one page-height per position unit, so position 1 sits just below the
            // view.
            view.setTranslationY(yPosition);
        }
    }


    /**
     * Changes the event in place: on a 1080x1920 view a touch at (270, 960) becomes (540, 480), so
     * a movement along y becomes a movement along x.
     */
    private MotionEvent swapTouchEvent(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();

        float swappedX = (event.getY() / height) * width;
        float swappedY = (event.getX() / width) * height;

        event.setLocation(swappedX, swappedY);

        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercepted = super.onInterceptTouchEvent(swapTouchEvent(event));
        // Swapping a second time restores the original coordinates, since the swap is its own
        // inverse; child views then get the event unchanged.
        swapTouchEvent(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is not swapped back here; the pager consumes it with the swapped coordinates.
        return super.onTouchEvent(swapTouchEvent(event));
    }
}
