/*
 * Shows toast-style views through WindowManager one at a time, using a static queue that is
 * drained on a shared Handler. show() enqueues the instance and starts the display loop only when
 * pendingCount says that no loop is running. Each loop step peeks at the queue head and attaches
 * its view. The view is detached and dequeued after duration + 500 ms, and the next step runs
 * after duration + 1000 ms. Finding the queue empty ends the loop.
 */
package com.brasavik.common.toast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomToast implements ToastConfig {
    /**
     * Created in the static initializer with the Looper of the thread that first loads this class,
     * so that thread needs a Looper; every show and hide step runs there.
     */
    private static Handler handler;
    private static BlockingQueue<CustomToast> pendingToasts;
    /**
     * Holds 0 while no display loop runs and 1 while one does; show() raises it and showNext()
     * lowers it on an empty queue.
     */
    private static AtomicInteger pendingCount;
    private static final Runnable nextRunnable;
    private View view;
    private long duration;
    private Context context;
    private WindowManager windowManager;
    private final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            CustomToast.this.showView();
        }
    };
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            CustomToast.this.hideView();
        }
    };
    private WindowManager.LayoutParams params;

    static {
        handler = new Handler();
        pendingToasts = new LinkedBlockingDeque<>();
        pendingCount = new AtomicInteger(0);
        nextRunnable = new Runnable() {
            @Override
            public void run() {
                CustomToast.showNext();
            }
        };
    }

    public CustomToast(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

        this.params = new WindowManager.LayoutParams();

        this.params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        this.params.format = PixelFormat.TRANSLUCENT;
        this.params.windowAnimations = android.R.style.Animation_Toast;
        this.params.type = WindowManager.LayoutParams.TYPE_TOAST;
        this.params.setTitle("Toast");
        // 悬浮窗不可触摸，不接受任何事件,同时不影响后面的事件响应。
        //防止弹出的窗口获取焦点
        this.params.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON //保持屏幕常亮
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE //不获取焦点
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE; //不能触摸
        this.params.gravity = Gravity.CENTER;
    }

    public static ToastConfig makeText(Context context, String message, long duration) {
        // makeText places the toast at the bottom, centred horizontally, 30 px up, replacing the
        // centre gravity set by the constructor.
        return new CustomToast(context).setText(message)
                .setDuration(duration)
                .setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 30);
    }

    private void showView() {
        if (this.view != null) {
            // A view that is still attached is removed first, since adding an attached view again
            // fails.
            if (this.view.getParent() != null) {
                this.windowManager.removeView(this.view);
            }

            this.windowManager.addView(this.view, this.params);
        }
    }

    private void hideView() {
        if (this.view != null) {
            if (this.view.getParent() != null) {
                this.windowManager.removeView(this.view);
            }

            this.view = null;
        }
        // Drops the queue head, which showNext left in place while this toast was displayed.
        pendingToasts.poll();
    }

    private static void showNext() {
        CustomToast toast = pendingToasts.peek();

        if (toast == null) {
            // When the queue is empty the loop ends, and the next show() starts a new one.
            pendingCount.decrementAndGet();
        } else {
            handler.post(toast.showRunnable);
            // Example: a 1500 ms toast is hidden at 2000 ms and the next step runs at 2500 ms,
            // leaving a 500 ms gap.
            handler.postDelayed(toast.hideRunnable, toast.duration + 500);
            handler.postDelayed(nextRunnable, toast.duration + 1000);
        }
    }

    @Override
    @TargetApi(17)
    public ToastConfig setGravity(int gravity, int xOffset, int yOffset) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            gravity = Gravity.getAbsoluteGravity(gravity, context.getResources().getConfiguration().getLayoutDirection());
        }

        this.params.gravity = gravity;

        // Fill gravity needs a weight of 1 to stretch the window along that axis.
        if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.FILL_HORIZONTAL) {
            this.params.horizontalWeight = 1.0f;
        }

        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.FILL_VERTICAL) {
            this.params.verticalWeight = 1.0f;
        }

        this.params.y = yOffset;
        this.params.x = xOffset;

        return this;
    }

    @Override
    public ToastConfig setDuration(long duration) {
        // Negative durations become 0, and 0 and 1 (Toast.LENGTH_SHORT and LENGTH_LONG) map to
        // 1500 and 2500 ms; any other value is taken as milliseconds.
        if (duration < 0) {
            this.duration = 0;
        } else if (duration == 0) {	//short
            this.duration = 1500;
        } else if (duration == 1) {	//long
            this.duration = 2500;
        } else {
            this.duration = duration;
        }

        return this;
    }

    public ToastConfig setView(View view) {
        this.view = view;
        return this;
    }

    public ToastConfig setText(String message) {
        // A platform toast is built only for its styled view, and the message is written into that
        // view's standard message TextView.
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        View view = toast.getView();

        // Without a platform view no view is set, so nothing is drawn for this toast.
        if (view != null) {
            TextView messageTextView = (TextView) view.findViewById(android.R.id.message);
            messageTextView.setText(message);
            setView(view);
        }

        return this;
    }

    public void show() {
        pendingToasts.offer(this);

        // Starts the loop only when it is idle; otherwise the running loop reaches this toast in
        // turn.
        if (pendingCount.get() == 0) {
            pendingCount.incrementAndGet();
            handler.post(nextRunnable);
        }
    }
}
